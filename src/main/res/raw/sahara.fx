HL Fx 100
PixelShader<<<
void main(){
vec4 a=texture2D(hl_images[0],hlf_texcoord);
vec3 c=a.rgb*vec3(1.12,1.0,0.78)+vec3(0.05,0.02,0.0);
gl_FragColor=vec4(clamp(c,0.0,1.0),1.0);
}
>>>PixelShader
Scene<<<
>>>Scene
