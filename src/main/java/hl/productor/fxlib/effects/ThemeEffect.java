/*
 * Draws a theme made of timed pictures and an optional particle group over a full-screen quad.
 * setTheme must be called before the first drawFrame. drawFrame prepares the theme and its
 * particle group, then draws each particle with the group's own shader. After that it draws the
 * picture active at the current point of the theme's cycle, all with blending and face culling
 * enabled. The picture shader flips texture rows and can soften the picture's alpha edge.
 */
package hl.productor.fxlib.effects;

import android.opengl.GLES20;

import java.util.Vector;

import org.dradelor.videoeditor.database.FxParticleEntity;
import org.dradelor.videoeditor.database.FxParticleGroup;
import org.dradelor.videoeditor.database.FxPictureEntity;
import org.dradelor.videoeditor.database.FxThemeEntity;

import com.syvirel.lyricalvideomaker.tool.LogUtil;
import com.syvirel.lyricalvideomaker.util.TimeUtil;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.GLState;
import hl.productor.fxlib.ShaderProgram;

public class ThemeEffect extends StickerFx {
    //特效shader
    ShaderProgram shader = null;
    //对象buffer
    FxFrame buffer = null;
    //用来存放主题的数据
    FxThemeEntity theme;

    /**
     * When gaussFuzzy is 1, the fragment shader flips v and replaces alpha by the mean alpha of
     * the 8 neighbours 0.001 apart, stretched as (a - 0.9) * 2 + 0.9 and clamped to 0..1. A mean
     * of 0.5 gives 0.1, and a mean of 1.0 gives 1.1, which is clamped to 1.
     */
    public ThemeEffect(int w, int h) {
        super(w, h);
        sourceIndex = 0;
        //创建精灵shader
        shader = new ShaderProgram(
                // vertex shader
                "",

                // fragment shader
                "// WaterMarkEffect;\n" +
                        "varying float fadeAlpha;\n" +
                        "uniform int gaussFuzzy;\n" +
                        " \t\tfloat gauss_fuzzy(int Rank, sampler2D s1, vec2 tex, float dis_offset_x, float dis_offset_y){\n" +
                        "\t\t  float resultAlpha = 0.0;\n" +
                        "\n" +
                        "\t\t  for(int i = -1; i <= 1; i++){\n" +
                        "\t\t  \tfor(int j = -1; j <= 1; j++){\n" +
                        "\t\t  \t\tif(i==0&&j==0)continue;\n" +
                        "\t\t  \t\n" +
                        "\t\t  \t\tvec2 texOffset;\n" +
                        "\t\t  \t\ttexOffset.x = tex.x + float(i)*dis_offset_x;\n" +
                        "\t\t  \t\ttexOffset.y = tex.y + float(j)*dis_offset_y;\n" +
                        "\t\t  \t\t\n" +
                        "\t\t  \t\tresultAlpha += texture2D(s1, texOffset).w;\n" +
                        "\t\t  \t}\n" +
                        "\t\t  }\n" +
                        "\t\t  \n" +
                        "\t\t  float R2= float((2*1+1)*(2*1+1));\n" +
                        "\t\t  resultAlpha/=(R2 - 1.0);\n" +
                        "\t\t  float s=0.9;\n" +
                        "\t\t  resultAlpha=(resultAlpha-s)*2.0+s;\n" +
                        "\t\t  if(resultAlpha>1.0)resultAlpha=1.0;\n" +
                        "\t\t  if(resultAlpha<0.0)resultAlpha=0.0;\n" +
                        "\n" +
                        "\t\t  return resultAlpha;\n" +
                        "\t\t}\n" +
                        "\t\tvoid main(){\n" +
                        "\t\t\tvec2 uv = hlf_texcoord;\n" +
                        "\t\t\tuv.y = 1.0 - uv.y;\n" +
                        "\t\t\tvec4 c2 = texture2D(hl_images[0], uv);\n" +
                        "\t\t\t\n" +
                        "\t\t\tif(gaussFuzzy == 1){\n" +
                        "\t\t\t\tfloat alp = gauss_fuzzy(1, hl_images[0], uv, 0.001, 0.001);\n" +
                        "\t\t\t\tc2.w = alp;\n" +
                        "\t\t\t}\n" +
                        "\t\t\t\n" +
                        "\t\t\tgl_FragColor = c2;\n" +
                        "\t\t}\n");
        //创建缓存
        buffer = new FxFrame();
    }

    @Override
    protected void drawFrame(float time) {
        // Both prepare steps dereference theme, so calling drawFrame with a null theme throws a
        // NullPointerException here.
        recycleResGifs();
        recyclePathGifs();
        //打开混合
        GLES20.glEnable(GLES20.GL_BLEND);
        //打开面剔除
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        //当前位置存在粒子组
        if (theme.getParticleGroup() != null) {
            // Particles are drawn before the picture, so with blending on, the picture is laid
            // over them.
            findKeyFrame(time);
        }
        //画的逻辑
        drawPictures(time);
        //关闭抛面剔除，打开正反面
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        //关闭混合
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    private void drawPictures(float time){
        shader.apply();

        // TimeUtil maps the timeline time into a position within the theme's cycle length. The
        // loop then picks the latest picture whose start time is not after it: with pictures at 0,
        // 2 and 4 and a local time of 3, index 1 is chosen.
        float localCycleTime = TimeUtil.getLocalTime(time, theme.getCycleTime());
        Vector<FxPictureEntity> pictures = theme.getPictures();
        FxPictureEntity picture = null;
        //找到对应的照片
        for (int i = pictures.size() - 1; i >= 0; --i) {
            if (localCycleTime >= pictures.get(i).getTime()) {
                LogUtil.log("", "FRAME--localTime = " + localCycleTime + ", ---" + i);
                picture = pictures.get(i);
                break;
            }
        }
        //为绑定的纹理图片赋值
        shader.bindTexture(0, picture.getFrame());
        int w = GLState.viewportWidth;
        int h = GLState.viewportHeight;
        // Always 1 here, so the alpha smoothing in the shader runs on every frame.
        shader.setUniform("gaussFuzzy", 1);
        quad.draw();
        shader.unbind();
    }

    //绘制粒子组中的每个粒子
    protected void findKeyFrame(float time) {
        for (FxParticleEntity kframe : theme.getParticleGroup().getParticles()) {
            drawParticle(time, kframe);
        }
    }

    protected void drawParticle(float time, FxParticleEntity kFrame) {
        // Maps positions from the 0..1 range to clip coordinates -1..1, so 0.25 becomes -0.5 and
        // 0.5 becomes the centre.
        float originX = kFrame.currentPositionX * 2.0f - 1.0f;
        float originY = kFrame.currentPositionY * 2.0f - 1.0f;
        float size = kFrame.scale;

        // The group's particle shader is applied and unbound once per particle. Each particle sets
        // its own size, origin, color, speed and move-factor uniforms.
        theme.getParticleGroup().getParticleShader().apply();
        theme.getParticleGroup().getParticleShader().setUniform("particleSize", size, size);
        theme.getParticleGroup().getParticleShader().setUniform("particleOriginPosition", originX, originY);
        theme.getParticleGroup().getParticleShader().setUniform("particleColor", kFrame.colorr, kFrame.colorg, kFrame.colorb);
        theme.getParticleGroup().getParticleShader().setUniform("speedxy", kFrame.speedx, kFrame.speedy);
        theme.getParticleGroup().getParticleShader().setUniform("aspect", FxRenderer.aspectRatio);
        theme.getParticleGroup().getParticleShader().setDuration(height);
        theme.getParticleGroup().getParticleShader().setTime(time);
        theme.getParticleGroup().getParticleShader().bindTexture(0, theme.getParticleGroup().getParticleFrame());
        theme.getParticleGroup().getParticleShader().setUniform("randomDeltaTime", kFrame.moveFactor);
        theme.getParticleGroup().getParticleShader().setUniform("time", time);
        //绘制
        quad.draw();
        theme.getParticleGroup().getParticleShader().unbind();
    }

    /*设置主题*/
    public void setTheme(FxThemeEntity theme) {
        this.theme = theme;
    }

    private void recycleResGifs() {
        theme.themeInit();
    }

    private void recyclePathGifs() {
        FxParticleGroup particleGroup = theme.getParticleGroup();
        if (particleGroup != null) {
            particleGroup.renderPrepare();
        }

    }


    //设置shader的参数
    @Override
    public void setShaderParam(String paramName, String paramValue) {
        super.setShaderParam(paramName, paramValue);
    }

    /** Called by FxManager when it drops this effect: lets go of its frame buffer and theme. */
    public void release() {
        buffer = null;
        theme = null;
    }
}
