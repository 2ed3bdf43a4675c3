HL Fx 100
PixelShader<<<
void main(){
vec4 a=texture2D(hl_images[0],hlf_texcoord);
vec3 c=a.rgb*0.85*vec3(1.04,1.0,0.9)+vec3(0.08,0.07,0.06);
gl_FragColor=vec4(clamp(c,0.0,1.0),1.0);
}
>>>PixelShader
Scene<<<
>>>Scene
