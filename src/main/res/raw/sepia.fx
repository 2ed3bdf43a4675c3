HL Fx 100
PixelShader<<<
void main(){
vec4 a=texture2D(hl_images[0],hlf_texcoord);
vec3 c=vec3(dot(a.rgb,vec3(0.393,0.769,0.189)),dot(a.rgb,vec3(0.349,0.686,0.168)),dot(a.rgb,vec3(0.272,0.534,0.131)));
gl_FragColor=vec4(clamp(c,0.0,1.0),1.0);
}
>>>PixelShader
Scene<<<
>>>Scene
