HL Fx 100
PixelShader<<<
void main(){
float p=duration>0.0?clamp(time/duration,0.0,1.0):0.0;
vec2 uv=(hlf_texcoord-vec2(0.5))/(1.0+p)+vec2(0.5);
vec4 a=texture2D(hl_images[0],uv);
vec4 b=texture2D(hl_images[1],hlf_texcoord);
gl_FragColor=mix(a,b,p);
}
>>>PixelShader
Scene<<<
>>>Scene
