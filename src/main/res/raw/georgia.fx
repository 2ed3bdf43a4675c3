HL Fx 100
PixelShader<<<
void main(){
vec4 a=texture2D(hl_images[0],hlf_texcoord);
vec3 c=(a.rgb-vec3(0.5))*1.15+vec3(0.52,0.5,0.46);
gl_FragColor=vec4(clamp(c,0.0,1.0),1.0);
}
>>>PixelShader
Scene<<<
>>>Scene
