HL Fx 100
PixelShader<<<
void main(){
float p=duration>0.0?clamp(time/duration,0.0,1.0):0.0;
vec4 a=texture2D(hl_images[0],hlf_texcoord);
vec4 b=texture2D(hl_images[1],hlf_texcoord);
vec4 k=vec4(0.0,0.0,0.0,1.0);
gl_FragColor=p<0.5?mix(a,k,p*2.0):mix(k,b,(p-0.5)*2.0);
}
>>>PixelShader
Scene<<<
>>>Scene
