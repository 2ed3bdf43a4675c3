HL Fx 100
PixelShader<<<
void main(){
float p=duration>0.0?clamp(time/duration,0.0,1.0):0.0;
vec4 a=texture2D(hl_images[0],hlf_texcoord);
vec4 b=texture2D(hl_images[1],hlf_texcoord);
float n=fract(sin(dot(hlf_texcoord,vec2(12.9898,78.233)))*43758.5453);
gl_FragColor=n<p?b:a;
}
>>>PixelShader
Scene<<<
>>>Scene
