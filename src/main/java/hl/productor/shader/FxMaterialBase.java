/*
 * Base of the theme layer shaders: it fixes the vertex stage and puts the colour uniform in front
 * of each subclass's fragment body. The setters only forward to ShaderProgram's uniform and
 * texture calls by name. A caller applies the program with useProgram first, then sets mvp,
 * tex0_matrix, flip and color and binds the main texture at slot 0 and a mask at slot 1.
 */
package hl.productor.shader;

import hl.productor.animation.Color2;
import hl.productor.animation.Mat4;
import hl.productor.animation.Texture;
import hl.productor.fxlib.ShaderProgram;

/**
 * A theme layer's shader: positions come through the model-view-projection matrix "mvp",
 * texture coordinates through "tex0_matrix" (and are turned upside down unless flip is 1), the
 * layer colour is "color". Subclasses give the fragment stage.
 */
public class FxMaterialBase extends ShaderProgram {
	static final String VERTEX = "uniform mat4 mvp;\n"
			+ "uniform mat4 tex0_matrix;\n"
			+ "uniform int flip;\n"
			+ "void main(){\n"
			+ "gl_Position=mvp*vec4(hlv_position.xyz,1.0);\n"
			+ "vec2 uv=hlv_texcoord;\n"
			+ "if(flip==0)uv.y=1.0-uv.y;\n"
			+ "hlf_texcoord=(tex0_matrix*vec4(uv,0.0,1.0)).xy;\n"
			+ "}\n";

	static final String COLOR = "uniform vec4 color;\n";

	public FxMaterialBase(String fragment) {
		// The colour declaration is prepended, so every subclass fragment can use color without
		// declaring it.
		super(VERTEX, COLOR + fragment);
	}

	public void useProgram() {
		apply();
	}

	public void setTex0Matrix(Mat4 matrix) {
		setUniformMatrix("tex0_matrix", matrix.values);
	}

	public void setMvp(Mat4 matrix) {
		setUniformMatrix("mvp", matrix.values);
	}

	public void setFlip(int flip) {
		setUniform("flip", flip);
	}

	public void setColor(Color2 color) {
		setUniform("color", color.x, color.y, color.z, color.w);
	}

	public void bindMainTexture(Texture texture) {
		bindTexture(0, texture.getTextureId());
	}

	public void bindMaskTexture(Texture texture) {
		bindTexture(1, texture.getTextureId());
	}
}
