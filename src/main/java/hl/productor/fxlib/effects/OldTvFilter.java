/*
 * Imitates a scanline display: the frame height is cut into 1000 rows grouped in fours, and each
 * row in a group shows either black or a single averaged color channel.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

public class OldTvFilter extends FxEffect{
	ShaderProgram program = null;
	Quad quad = null;
	FxFrame bufferA = null;
	FxFrame bufferB = null;
	public OldTvFilter(){
		sourceCount = 0;
		quad = new Quad(2.0f,2.0f);
		// The row index is int(y*1000), and pos_mod is that index mod 4: y=0.4567 gives row 456,
		// mod 0, black; y=0.4575 gives row 457, mod 1, blue only. The four averaged samples start
		// at the group's first row. Because pos_mod/1000 is a scalar subtracted from a vec2, it
		// also moves x left by the same amount. Alpha comes from the unshifted sample in every
		// branch.
		program = new ShaderProgram("",""
				+ "vec4 oldTVFilter(sampler2D s1, vec2 tex){\n"
				+ "\tfloat colorx = 0.0;\n"
				+ "\tfloat colory = 0.0;\n"
				+ "\tfloat colorz = 0.0;\n"
				+ "\tfloat sampleDis = 0.001;\n"
				+ "\tvec4 tempColor = vec4(0.0, 0.0, 0.0, 0.0);\n"
				+ "\t\n"
				+ "\tint totalNum = 1000;\n"
				+ "\tint dis = 4;\n"
				+ "\tfloat tempIndex = tex.y * float(totalNum);\n"
				+ "\tint index = int(tempIndex);\n"
				+ "\t\n"
				+ "\tint pos = index / dis;//0\n"
				+ "\tint pos_mod = index - pos * dis;//1:0\n"
				+ "\t//textureCoordinates.y = float(pos * dis) / float(totalNum);\n"
				+ "\n"
				+ "\tfor(int i = 0; i < dis; i++){\n"
				+ "\t\tvec2 texuv = tex.xy - float(pos_mod) / float(totalNum) + vec2(0.0, float(i) / float(totalNum));\n"
				+ "\t\ttempColor += texture2D(s1, texuv);\n"
				+ "\t}\n"
				+ "\t\n"
				+ "\ttempColor = tempColor / float(dis);\n"
				+ "\t\n"
				+ "\tvec4 originColor = texture2D(s1, tex);\n"
				+ "\t\n"
				+ "\tif(pos_mod == 0){\n"
				+ "\t\treturn vec4(0.0, 0.0, 0.0, originColor.a);\n"
				+ "\t}else if(pos_mod == 1){\n"
				+ "\t\treturn vec4(0.0, 0.0, tempColor.b, originColor.a);\n"
				+ "\t}else if(pos_mod == 2){\n"
				+ "\t\treturn vec4(0.0, tempColor.g, 0.0, originColor.a);\n"
				+ "\t}else if(pos_mod == 3){\n"
				+ "\t\treturn vec4(tempColor.r, 0.0, 0.0, originColor.a);\n"
				+ "\t}\n"
				+ "}\n"
				+ "\n"
				+ "void main(){\n"
				+ "\tvec2 textureCoordinates = vec2(hlf_texcoord.x, hlf_texcoord.y);\n"
				+ "\tgl_FragColor = oldTVFilter(hl_images[0], textureCoordinates);\n"
				+ "}\n");
		bufferA = new FxFrame();
		bufferB = new FxFrame();
	}

	@Override
	public void setShaderParam(String var, String val) {
	}

	@Override
	protected void drawFrame(float ts) {
		program.apply();
		program.setDuration(height);
		program.setTime(ts);
		program.bindTexture(0, textures[0]);
		quad.draw();
		program.unbind();
	}
	
}
