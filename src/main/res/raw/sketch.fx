HL Fx 100
PixelShader<<<
void main(){
vec2 d=vec2(0.002,0.002);
float c=dot(texture2D(hl_images[0],hlf_texcoord).rgb,vec3(0.333));
float e=dot(texture2D(hl_images[0],hlf_texcoord+d).rgb,vec3(0.333));
float l=1.0-clamp(abs(c-e)*6.0,0.0,1.0);
gl_FragColor=vec4(l,l,l,1.0);
}
>>>PixelShader
Scene<<<
>>>Scene
