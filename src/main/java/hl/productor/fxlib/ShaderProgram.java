/*
 * Wraps an OpenGL ES 2 program built from shared vertex and fragment headers plus a body.
 * Constructors only register the object with ShaderRegistry; the GL program is created later by
 * onCreateObject on the GL thread, and it is rebuilt whenever a source setter resets program.
 * apply makes the program current and loads per-frame uniforms; the other setters must follow it,
 * look up each location per call and skip uniforms the program lacks. The default body samples
 * hl_images[0] with texcoords scaled by target_fix, optionally rotated 90 degrees.
 */
package hl.productor.fxlib;

import android.opengl.GLES20;

import com.syvirel.lyricalvideomaker.tool.DebugLog;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class ShaderProgram implements Drawable2 {
    static String tag = "HLShader";

    /**
     * Both headers declare the same time, duration, target size and target_fix uniforms, so custom
     * bodies can use them and must not redeclare them.
     */
    static String vertexHeader = "#version 100\n"
            + "precision mediump float;\n"
            + "attribute vec3 hlv_position;\n"
            + "attribute vec2 hlv_texcoord;\n"
            + "uniform mat4 projectionMat;\n"
            + "uniform float time;\n"
            + "uniform float duration;\n"
            + "uniform vec2 target_fix;\n"
            + "uniform vec2 hl_target_size;"
            + "varying vec2 hlf_texcoord;\n";

    static String fragmentHeader = "#version 100\n"
            + "precision mediump float;\n"
            + "varying vec2 hlf_texcoord;\n"       // texture coord
            + "uniform sampler2D hl_images[4];\n"    // input image
            + "uniform float time;\n"               // running time
            + "uniform float duration;\n"
            + "uniform vec2 hl_target_size;"       // target size
            + "uniform vec2 target_fix;\n";

    /**
     * Program handle; any value not above 0 counts as not built, which keeps isObjectCreated
     * false.
     */
    int program = -1;
    int vertexShader = -1;
    int fragmentShader = -1;
    String vertexSource = vertexHeader

            + "uniform float rotate;\n"

            + "void main(){\n"

            + "vec4 pos=vec4(hlv_position.xyz,1);\n"
            + "pos.z*=0.001;\n"

            + "float uvx=hlv_texcoord.x*target_fix.x;\n"
            + "float uvy=hlv_texcoord.y*target_fix.y;\n"

            + "gl_Position=pos;\n"
            + "if(rotate==90.0){\n"
            + "hlf_texcoord=vec2(1.0-uvy,uvx);\n"
            + "}\n"
            + "else{\n"
            + "hlf_texcoord=vec2(uvx,uvy);\n"
            + "}\n"
            + "}\n";

    String fragmentSource = fragmentHeader
            + "void main(){\n"
            + "vec2 uv=hlf_texcoord;\n"

            + "gl_FragColor=texture2D(hl_images[0],uv);\n"

            + "}\n";

    /**
     * The array index is used both as the texture unit and to pick the sampler name; indexes past
     * 9 throw.
     */
    String[] textureUniforms = {"hl_images[0]", "hl_images[1]",
            "hl_images[2]", "hl_images[3]", "hl_images[4]", "hl_images[5]",
            "hl_images[6]", "hl_images[7]", "hl_images[8]", "hl_images[9]",};

    public ShaderProgram() {
        ShaderRegistry.register(this);
    }

    /**
     * A given body is appended after the shared header and replaces the default body for that
     * stage.
     */
    public ShaderProgram(String vsource, String fsource) {
        if (vsource != "") {
            vertexSource = vertexHeader + vsource;
        }
        if (fsource != "") {
            fragmentSource = fragmentHeader + fsource;
        }

        ShaderRegistry.register(this);
    }

    @Override
    public void onCreateObject() {
        // Returns early once a program exists, so repeated buildPending calls do not rebuild it.
        if (program > 0)
            return;

        // create shader program
        program = GLES20.glCreateProgram();
        // Attribute locations bind at link time, so this must come before glLinkProgram; position
        // uses slot 1 and texcoord uses slot 2.
        bindAttributes();

        // Compile errors are only logged; the shader is still attached, and the failure then shows
        // up in the link status.
        vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER,fragmentSource);

        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);

        GLES20.glLinkProgram(program);
        ByteBuffer bb = ByteBuffer.allocateDirect(4);
        IntBuffer ib = bb.asIntBuffer();
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, ib);
        int error = ib.get(0);
        // On link failure the log is written and program is set to -1, so isObjectCreated stays
        // false and the next buildPending tries again.
        if (ib.get(0) == 0) {
            String s = GLES20.glGetProgramInfoLog(program);
            DebugLog.logInfo(tag, s);
            program = -1;
        }

    }

    /**
     * Replaces the entire source without adding the header, and marks the program for rebuilding
     * on the next buildPending.
     */
    public void setFragmentSource(String source) {
        fragmentSource = source;
        program = -1;
    }

    public void setVertexSource(String source) {
        vertexSource = source;
        program = -1;
    }

    public void setUniformMatrix(String name, float[] values) {
        int loc = GLES20.glGetUniformLocation(program, name);
        if (loc >= 0) {
            GLES20.glUniformMatrix4fv(loc, 1, false, values, 0);
        }
    }

    /**
     * glUniform acts on the current program, so these setters work only between apply and unbind;
     * a missing or optimized-out uniform gives location -1 and is skipped without error.
     */
    public void setUniform(String name, float value) {
        int loc = GLES20.glGetUniformLocation(program, name);
        if (loc >= 0) {
            GLES20.glUniform1f(loc, value);
        }
    }

    public void setUniform(String name, int value) {
        int loc = GLES20.glGetUniformLocation(program, name);
        if (loc >= 0) {
            GLES20.glUniform1i(loc, value);
        }
    }

    public void setUniform(String name, float x, float y) {
        int loc = GLES20.glGetUniformLocation(program, name);
        if (loc >= 0) {
            GLES20.glUniform2f(loc, x, y);
        }
    }

    public void setUniform(String name, float x, float y, float z) {
        int loc = GLES20.glGetUniformLocation(program, name);
        if (loc >= 0) {
            GLES20.glUniform3f(loc, x, y, z);
        }
    }

    public void setUniform(String name, float x, float y, float z, float w) {
        int loc = GLES20.glGetUniformLocation(program, name);
        if (loc >= 0) {
            GLES20.glUniform4f(loc, x, y, z, w);
        }
    }

    /**
     * A null frame is ignored; otherwise the texture is bound to unit index and that unit is
     * assigned to hl_images[index].
     */
    public void bindTexture(int index, FxFrame texture) {
        if (texture == null)
            return;
        String name = textureUniforms[index];
        int loc = GLES20.glGetUniformLocation(program, name);
        if (loc >= 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTextureId());
            GLES20.glUniform1i(loc, index);
        }

    }

    public void bindTexture(int index, int id) {
        // Ids that GL does not report as texture names are ignored.
        if (!GLES20.glIsTexture(id))
            return;

        String name = textureUniforms[index];
        int loc = GLES20.glGetUniformLocation(program, name);
        if (loc >= 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
            GLES20.glUniform1i(loc, index);
        }

    }

    public void setTime(float time) {
        int loc = GLES20.glGetUniformLocation(program, "time");
        if (loc >= 0) {
            GLES20.glUniform1f(loc, time);
        }
    }

    public void setDuration(float duration) {
        int loc = GLES20.glGetUniformLocation(program, "duration");
        if (loc >= 0) {
            GLES20.glUniform1f(loc, duration);
        }
    }

    public void setObjectId(int id) {
        int loc = GLES20.glGetUniformLocation(program, "object_id");
        if (loc >= 0) {
            GLES20.glUniform1i(loc, id);
        }
    }

    public void resetProjection() {
        int loc = GLES20.glGetUniformLocation(program, "projectionMat");
        float    znear  = -1000.0f;
        float    zfar   = 1000.0f;
        float[] m     = new float[16];
        // With znear -1000 and zfar 1000, m[11] is 0 and m[10] ends at 1, so the uploaded matrix
        // is the identity.
        m[0]  = 1.0f; m[5]  = 1.0f; m[10] = -2.0f / (zfar - znear); m[11] = (zfar + znear) /(zfar - znear); m[10] = 1.0f;
        m[15] = 1.0f;

        GLES20.glUniformMatrix4fv(loc, 1, false, m, 0);

    }

    /**
     * Puts this program in use, then sets its projection uniform. hl_target_size is taken from
     * the current viewport.
     */
    public void apply() {
        GLES20.glUseProgram(program);
        resetProjection();
        IntBuffer vp = IntBuffer.allocate(16);
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, vp);

        setUniform("target_fix", GLState.targetFixX, GLState.targetFixY);

        // GL_VIEWPORT fills x, y, width and height; for example, a 540x960 viewport gives
        // hl_target_size (540, 960).
        int tw = vp.get(2);
        int th = vp.get(3);
        int loc = GLES20.glGetUniformLocation(program, "hl_target_size");

        if (loc >= 0) {
            GLES20.glUniform2f(loc, tw, th);
        }
    }

    public void unbind() {
        GLES20.glUseProgram(0);
    }

    private void bindAttributes() {
        GLES20.glBindAttribLocation(program, 1, "hlv_position");
        GLES20.glBindAttribLocation(program, 2, "hlv_texcoord");
    }

    private int compileShader(int type, String code) {
        int shader = GLES20.glCreateShader(type);

        GLES20.glShaderSource(shader, code);
        GLES20.glCompileShader(shader);

        ByteBuffer bb = ByteBuffer.allocateDirect(4);
        IntBuffer ib = bb.asIntBuffer();
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, ib);
        int error = ib.get(0);
        if (error == 0) {
            String s = GLES20.glGetShaderInfoLog(shader);
            DebugLog.logInfo(tag, s);
        }

        return shader;
    }

    /**
     * These aliases keep the same behaviour as the setters they forward to, including skipping
     * absent uniforms.
     */
    public void setFloat(String name, float value) {
        setUniform(name, value);
    }

    public void setInt(String name, int value) {
        setUniform(name, value);
    }

    public void setMatrix(String name, float[] values) {
        setUniformMatrix(name, values);
    }

    public void setTexture(int index, int id) {
        bindTexture(index, id);
    }

    public void setFrameTexture(int index, FxFrame texture) {
        bindTexture(index, texture);
    }

    public void setFragmentShader(String source) {
        setFragmentSource(source);
    }

    /**
     * Effects keep their duration in their height field; this hands it to the duration uniform.
     */
    public void setHeight(float height) {
        setDuration(height);
    }

    /**
     * begin and end must be called in pairs, since end leaves program 0 current.
     */
    public void begin() {
        apply();
    }

    public void end() {
        unbind();
    }

    @Override
    public boolean isObjectCreated() {
        // Stays false before the first build, after a failed link, and after a source setter
        // resets program.
        return program > 0;
    }

}
