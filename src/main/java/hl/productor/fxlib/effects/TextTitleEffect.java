/*
 * Renders a text title by drawing the title string as vector paths onto a canvas-sized bitmap. The
 * bitmap is uploaded into textTexture, and a custom shader draws a quad that keeps the texture's
 * alpha and paints it in textColor. setShaderParam records value changes and raises needsRedraw.
 * drawFrame also redraws when the position taken from the move keyframes differs from the last
 * drawn target. Each redraw runs renderText first and then updateTexture, which keeps needsRedraw
 * set until the upload succeeds. When the given canvas size is not positive, the constructor falls
 * back through several app-wide size values.
 */
package hl.productor.fxlib.effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.text.TextPaint;
import android.text.TextUtils;

import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.slideshow.activity.ConfigTextActivity;
import com.syvirel.lyricalvideomaker.slideshow.activity.EditorActivity;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;
import hl.productor.player.DisplayConfig;

public class TextTitleEffect extends FxEffect {
    // for text rendering
    Bitmap textBitmap=null;
    Canvas canvas=null;
    Rect bounds=null;
    float baseline=0;
    String title="";
    FxFrame textTexture=null;
    Quad quadMesh=null;
    // for shader render
    ShaderProgram textShader=null;
    ShaderProgram passShader=null;

    /**
     * Set by any parameter change or position change; updateTexture clears it only after a
     * successful upload, so a failed upload repeats on the next frame.
     */
    boolean needsRedraw=false;

    int alpha=255;
    int outlineWidth=0;
    int outlineColor=0;
    int shadowOffset=0;
    int textColor=0;
    int resolution=256;
    String fontType ="0";
    Path glyphPath=null;
    float targetWidth=0;
    float targetHeight=0;
    float textSizeRatio=0.5f;
    float textPosX=0,textPosY=0,rotation=0;
    float scale=0;
    float speedX=0,speedY=0;
    String moveString;
    int textHeight = 0;
    float fontSize = 50.0f;
    int fadeShow = 0;
    float startTime=0;
    /**
     * One row per textMoveStr entry, four floats each; findKeyframe reads index 0 and 1 as a time
     * range and drawFrame uses index 2 and 3 as x and y.
     */
    float[][] moveKeyframes=null;
    int canvasWidth,canvasHeight;
    /**
     * Position last drawn into the bitmap; drawFrame compares it with the current keyframe
     * position to decide whether to render again.
     */
    float targetX;
    float targetY;

    public TextTitleEffect(int width, int height) {
        canvasWidth=width;
        canvasHeight=height;
        // Each fallback runs only while a side is still zero or negative, and it replaces both
        // sides together; for example, width 0 with height 720 still takes both preview values.
        if (canvasWidth<=0||canvasHeight<=0){
            canvasWidth= EditorActivity.previewPosition;
            canvasHeight= EditorActivity.previewOffset;
        }
        if (canvasWidth<=0||canvasHeight<=0){
            canvasWidth= DisplayConfig.screenMaxWidth;
            canvasHeight= DisplayConfig.screenMaxHeight;
        }
        if (canvasWidth<=0||canvasHeight<=0){
            canvasWidth=ConfigTextActivity.glViewWidth;
            canvasHeight=ConfigTextActivity.glViewHeight;
        }
        if (canvasWidth<=0||canvasHeight<=0){
            // Last resort is a square of the screen width.
            canvasWidth= VideoEditorApplication.screenWidth;
            canvasHeight=canvasWidth;
        }
        // ARGB_8888 uses 4 bytes per pixel, so a 1080 by 1080 canvas costs about 4.7 MB for this
        // one bitmap.
        textBitmap=Bitmap.createBitmap(canvasWidth,canvasHeight, Bitmap.Config.ARGB_8888);
        quadMesh=new Quad(2.0f,2.0f);
        // The vertex stage computes fadeAlpha as a linear ramp at both ends of the duration, for
        // example duration 5, fade_time 1 and time 4.5 give (5-4.5)/1 = 0.5, and flips v for
        // textUV. The fragment stage keeps only the texture alpha times fadeAlpha and takes its
        // colour from cr, cg, cb.
        textShader=new ShaderProgram(
                "uniform float speedx;\n"+
                        "uniform float speedy;\n"+
                        "uniform float fade_time;\n"+
                        "uniform float tw;\n" +
                        "uniform float th;" +
                        "uniform float tsize;\n"+
                        "uniform float rot;\n"+
                        "uniform vec2 text_pos;\n"+
                        "varying vec2 textUV;\n" +
                        "varying float fadeAlpha;\n"+
                        "vec2 rotate(vec2 pos,float r){\n" +
                        "vec2 tuv=vec2(0,0);\n" +
                        "float cs=cos(r);\n" +
                        "float si=sin(r);\n"+
                        "   tuv.x=pos.x*cs-pos.y*si;\n" +
                        "   tuv.y=pos.x*si+pos.y*cs;\n"+
                        "return tuv;\n"+
                        "}\n"+
                        "uniform int isFadeEnable;\n"+
                        "void main(){\n"+
                        "   fadeAlpha = 1.0;\n"+
                        "   if(isFadeEnable != 0){\n"+
                        "      if(time < fade_time){\n"+
                        "          fadeAlpha = time / fade_time;\n"+
                        "      }else if(time > duration - fade_time){\n"+
                        "          fadeAlpha = (duration - time) / fade_time;\n"+
                        "      }\n"+
                        "   }\n"+
                        "   vec4 pos=vec4(hlv_position.xyz,1.0);\n"+
                        "   pos.z*=0.001;\n"+
                        "   float uvx=hlv_texcoord.x*target_fix.x;\n"+
                        "   float uvy=hlv_texcoord.y*target_fix.y;\n"+
                        "   pos.x*=hl_target_size.x*tsize;\n"+
                        "   pos.y*=hl_target_size.y*tsize*th/tw;\n"+
                        "   pos.xy=rotate(pos.xy,rot);" +
                        "pos.x/=hl_target_size.x;\n"+
                        "   pos.y/=hl_target_size.y;\n"+
                        "   pos.xy+=text_pos;\n"+
                        "   gl_Position=vec4(hlv_position.xyz,1.0) + vec4(speedx * time, speedy * time, 0.0, 0.0);\n"+
                        "   hlf_texcoord=vec2(uvx,uvy);\n"+
                        "   uvx=hlv_texcoord.x*tw;\n"+
                        "   uvy=(1.0-hlv_texcoord.y)*th;\n"+
                        "   textUV=vec2(hlv_texcoord.x,1.0-hlv_texcoord.y);\n"+
                        "}\n",
                "varying vec2 textUV;\n"+
                        "varying float fadeAlpha;\n" +
                        "uniform float cr;" +
                        "uniform float cb;" +
                        "uniform float cg;" +
                        "void main(){\n"+
                        "vec4 c2=texture2D(hl_images[0],textUV);\n"+
                        "c2=vec4(cr,cg,cb,c2.w * fadeAlpha);" +
                        "gl_FragColor=c2;\n"+
                        "}\n");
        passShader=new ShaderProgram();
        canvas=new Canvas(textBitmap);
        canvas.drawColor(Color.TRANSPARENT);
        textTexture=new FxFrame();
        // The text texture is also placed in slot 1 of the inherited textures array.
        textures[1]=textTexture;

    }

    /**
     * Only the bitmap is freed; renderText builds a new one on the next redraw because it checks
     * for null.
     */
    public void release(){
        if (textBitmap!=null&&!textBitmap.isRecycled()){
            textBitmap.recycle();
            textBitmap=null;
        }
        System.gc();
    }

    // Upload the text bitmap to the texture
    void updateTexture(){
        if (needsRedraw) {
            needsRedraw = !textTexture.updateFromBitmap(textBitmap, false);
        }
    }

    /**
     * Clears the bitmap, then joins all lines of title into one Path so the whole block can be
     * scaled and rotated about its own centre and moved so that centre lands on (targetX,
     * targetY).
     */
    void renderText(){
        if (textBitmap==null){
            if (canvasWidth<=0||canvasHeight<=0||textShader==null) return;
            textBitmap=Bitmap.createBitmap(canvasWidth,canvasHeight, Bitmap.Config.ARGB_8888);
            quadMesh=new Quad(2.0f,2.0f);
            canvas=new Canvas(textBitmap);
            canvas.drawColor(Color.TRANSPARENT);
        }
        textBitmap.eraseColor(Color.TRANSPARENT);

        TextPaint textPaint = new TextPaint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(VideoEditorApplication.getTypeface(fontType));
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(fontSize);
        textPaint.setColor(textColor);

        // A single line is centred on x = 0; several lines are left-aligned and pushed down by an
        // offset built from the font descent. The local textPosY here is only that offset, not the
        // field.
        String[] strings = title.split("\n");
        float textPosY = 0;
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        if (strings.length==1){
            textPaint.setTextAlign(Paint.Align.CENTER);
        } else {
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPosY = fontMetrics.descent+fontSize/10+5;
        }
        // Line spacing is half the font's top-to-bottom height plus the offset. For example,
        // height 60, descent 13 and fontSize 50 give an offset of 23 and spacing of 30 + 23 = 53,
        // with line i drawn at y = 53*i.
        textHeight = (int) (fontMetrics.bottom - fontMetrics.top)/2;
        textHeight = (int) (textPosY+textHeight);

        Path textPath = new Path();
        for (int i = 0; i < strings.length; i++){
            Path textPath1 = new Path();
            textPaint.getTextPath(strings[i], 0, strings[i].length(), 0, textHeight*i, textPath1);
            textPath.addPath(textPath1);
        }

        RectF computeBound = new RectF();
        textPath.computeBounds(computeBound, false);
        float mx = computeBound.centerX();
        float my = computeBound.centerY();
        Matrix m = new Matrix();
        m.reset();
        // Scale and rotate about the block centre before translating, so the centre ends up at the
        // target; rotation is in degrees, as Matrix expects. A scale of 0, the field default,
        // collapses the path so nothing shows.
        m.postScale(scale, scale, mx, my);
        m.postRotate(rotation, mx, my);
        m.postTranslate(targetX - mx, targetY - my);
        Path textPath2 = new Path();
        textPath.transform(m, textPath2);
        canvas.drawPath(textPath2, textPaint);
    }

    /**
     * Returns null without keyframes, the first row when time is at or before its start, the last
     * row when time is at or past its end, and otherwise the first row whose end exceeds time. For
     * example, rows [0,2,…] and [2,5,…] with time 3 return the second row.
     */
    private float[] findKeyframe(float time){
        if (moveKeyframes==null) return null;
        int len=moveKeyframes.length;
        float last=0.0f;
        float[] frame;
        if (len<=0) return null;
        frame=moveKeyframes[0];
        if (time<=frame[0]) return frame;
        last=frame[0];
        frame=moveKeyframes[len-1];
        if (time>=frame[1]) return frame;
        for (float[] fp : moveKeyframes){
            frame=fp;
            if (time>=last&&time<frame[1]){
                return frame;
            }
        }
        return null;
    }

    @Override
    protected void drawFrame(float time) {
        float[] frame;
        // Position from the move keyframes, if any
        float xvalue=textPosX;
        float yvalue=textPosY;
        // Keyframe times are measured with textStartTime added to the frame time.
        frame=findKeyframe(time+startTime);
        if (frame!=null){
            xvalue=frame[2];
            yvalue=frame[3];
        }


        // If anything changed, re-draw the text to a bitmap
        if (needsRedraw|| xvalue!= targetX || yvalue!= targetY){
            targetX=xvalue;
            targetY=yvalue;

            renderText();

            needsRedraw=true;
        }
        updateTexture();

        // Blending is on only around this draw, so the transparent parts of the text texture leave
        // the frame behind it visible.
        GLES20.glEnable(GLES20.GL_BLEND);
        textShader.apply();
        textShader.setUniform("tw",targetWidth);
        textShader.setUniform("th",targetHeight);
        textShader.setUniform("isFadeEnable", fadeShow);
        textShader.setUniform("isFadeEnable", 0);
        textShader.setTime(time);
        textShader.setUniform("speedx",speedX);
        textShader.setUniform("speedy",speedY);
        textShader.setUniform("text_pos",xvalue,yvalue);
        textShader.setUniform("tsize",textSizeRatio);
        textShader.setUniform("rot",rotation);
        // RGB is unpacked from the ARGB int and the alpha byte is dropped; for example, 0xFF336699
        // gives r = 51/255 = 0.2, g = 102/255 = 0.4 and b = 153/255 = 0.6.
        float r=(float)((textColor&0x00FF0000)>>16)/255.0f;
        float g=(float)((textColor&0x0000FF00)>>8)/255.0f;
        float b=((float)(textColor&0x000000FF))/255.0f;
        textShader.setUniform("cr",r);
        textShader.setUniform("cg",g);
        textShader.setUniform("cb",b);
        textShader.bindTexture(0,textTexture);
        quadMesh.draw();
        textShader.unbind();
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    @Override
    public void setShaderParam(String paramName, String path) {
        if(paramName =="title"){
            if (title != path) {
                title = path;
                needsRedraw = true;
            }
        }else if(paramName =="rotation"){
            if(rotation != Float.parseFloat(path)) {
                rotation = Float.parseFloat(path);
                needsRedraw = true;
            }
        } else if(paramName =="textSize"){
            if(textSizeRatio != Float.parseFloat(path)) {
                textSizeRatio = Float.parseFloat(path);
                needsRedraw = true;
            }
        } else if(paramName =="color"){
            // The colour arrives as a signed decimal int, for example "-16776961", which is
            // 0xFF0000FF.
            if(textColor != Integer.parseInt(path)) {
                textColor = Integer.parseInt(path);
                needsRedraw = true;
            }
        } else if(paramName =="textPosX"){
            if(textPosX != Float.parseFloat(path)){
                textPosX=Float.parseFloat(path);
                needsRedraw=true;
            }
        }else if(paramName =="textPosY"){
            if(textPosY != Float.parseFloat(path)){
                textPosY=Float.parseFloat(path);
                needsRedraw=true;
            }
        }else if(paramName =="definition"){
            if(resolution != Integer.parseInt(path)){
                resolution=Integer.parseInt(path);
                needsRedraw=true;
            }
        }else if(paramName =="textFontType"){
            if(fontType != path){
                fontType =path;
                needsRedraw=true;
            }
        } else if(paramName =="scale"){
            if(scale != Float.parseFloat(path)){
                scale=Float.parseFloat(path);
                needsRedraw=true;
            }
        } else if(paramName =="textFontSize"){
            if(fontSize != Float.parseFloat(path)){
                fontSize=Float.parseFloat(path);
                needsRedraw=true;
            }
        } else if(paramName =="isFadeShow"){
            if(fadeShow != Integer.parseInt(path)) {
                fadeShow=Integer.parseInt(path);
                needsRedraw=true;
            }
        } else if(paramName =="textStartTime"){
            if(startTime != Float.parseFloat(path)) {
                startTime=Float.parseFloat(path);
                needsRedraw=true;
            }
        } else if(paramName =="textMoveStr"){
            // Rebuilt only when the text differs from the previous one; null or empty clears the
            // keyframes, so drawFrame falls back to textPosX and textPosY.
            if (moveString==null||!moveString.equals(path)){
                moveString=path;
                if (TextUtils.isEmpty(moveString)){
                    moveKeyframes=null;
                } else {
                    // Keyframes are separated by "," and their values by "_"
                    String[] frames=moveString.split(",");
                    moveKeyframes=new float[frames.length][4];
                    for (int i=0;i<frames.length;++i){
                        String[] frame=frames[i].split("_");
                        // An entry with fewer than four values leaves zeros in the rest; more than
                        // four overflows the row and throws ArrayIndexOutOfBoundsException.
                        float[] values=new float[4];
                        for (int j=0;j<frame.length;++j){
                            values[j]=Float.parseFloat(frame[j]);
                        }
                        moveKeyframes[i]=values;
                    }
                }
                needsRedraw=true;
            }
        } else if(paramName =="end"){
            if (needsRedraw){
            }
        }
    }

}
