HL Fx 100
PixelShader<<<
void main(){
float p=duration>0.0?clamp(time/duration,0.0,1.0):0.0;
vec4 a=texture2D(hl_images[0],hlf_texcoord);
vec4 b=texture2D(hl_images[1],hlf_texcoord);
gl_FragColor=hlf_texcoord.x<p?b:a;
}
>>>PixelShader
Scene<<<
>>>Scene
