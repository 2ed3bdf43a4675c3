HL Fx 100
PixelShader<<<
void main(){
vec4 a=texture2D(hl_images[0],hlf_texcoord);
float l=dot(a.rgb,vec3(0.299,0.587,0.114));
vec3 c=mix(vec3(l),a.rgb,0.6)*vec3(1.08,0.98,0.82)+vec3(0.04,0.03,0.0);
gl_FragColor=vec4(clamp(c,0.0,1.0),1.0);
}
>>>PixelShader
Scene<<<
>>>Scene
