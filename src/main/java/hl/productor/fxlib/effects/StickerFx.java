/*
 * Draws one sticker image as a textured, blended quad over a video frame, configured through
 * string key/value pairs. setShaderParam stores each changed setting and sets dirty, and the "end"
 * key then calls loadBitmap, which decodes a still image from a resource id or a file path into
 * the bitmap field through per-instance caches. On each frame, drawFrame calls updateFrame, which
 * for the "gif" type picks the animation frame for the current time, and refreshTexture, which
 * uploads bitmap into the texture while dirty is set. drawFrame then takes a position from
 * posX/posY or from a move keyframe, scales sizes and passes everything as uniforms to the custom
 * shader. releaseAll recycles every cached bitmap and decoded GIF frame.
 */
package hl.productor.fxlib.effects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.entity.GifData;
import com.syvirel.lyricalvideomaker.gifdecoder.GifFrame;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.util.GifLoader;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;
import hl.productor.player.DisplayConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 贴纸
 * 目前实现方法：
 * 1.png 直接显示图像,可设置移动的关键帧动作
 * 2.gif 通过遍历加载图像
 */
public class StickerFx extends FxEffect {
    private static String TAG = "StickerFx";
    /**
     * Current image to upload; written by loadBitmap for stills and by updateFrame for GIF frames,
     * read by refreshTexture. It points into a cache map, so recycling a cache also invalidates
     * it.
     */
    Bitmap bitmap = null;// 临时位图变量
    Canvas canvas = null;// 画布
    Rect rect = null;// 边界矩形

    float timeOffset = 0;
    // 贴纸的字符串内容
    String text = "";
    //属性
    String name;
    String path;// 文件路径
    int resId;// 图片id
    String moveStr;// 移动字符串（以，分割关键帧，每个关键帧以_分割属性：开始时间，结束时间，x坐标，y坐标）

    //文件材质
    FxFrame texture = null;

    //// 使用四边型作为渲染目标
    Quad quad = null;
    /**
     * Custom program built in the constructor and used for every draw; it positions, rotates and
     * moves the quad and fades or softens its alpha.
     */
    ShaderProgram shader = null;
    ShaderProgram defaultShader = null;

    /**
     * Set whenever setShaderParam changes a value and on every updateFrame call for a GIF; cleared
     * only when refreshTexture uploads successfully, so a failed upload is retried on the next
     * frame.
     */
    boolean dirty = false;// 脏数据标志
    // 路径
    Path clipPath = null;
    String type = null;// 类型
    float anchor = 0.5f;// 默认中心位置
    float rotation = 0;// 图片旋转角度
    float posX = 0;// 图片出现初始x坐标
    float posY = 0;// 图片出现初始y坐标
    /**
     * One row per keyframe in the form {start, end, x, y}, parsed from moveStr; null when there
     * are no keyframes.
     */
    float[][] moveKeys = null;// 移动的关键帧
    float width2 = 0;// 图片宽度
    float height2 = 0;// 图片高度
    float startTime = 0;// 开始时间
    float endTime = 0;// 结束时间
    int fadeShow = 0; //是否渐显
    int doodle = 0;//是否涂鸦
    /**
     * Passed to the shader as speedx and multiplied by time there, so the quad drifts in clip
     * space by speedX per unit of time on top of its computed position.
     */
    float speedX = 0; //X方向的初始速度
    float speedY = 0; //Y方向上的初始速度

    /**
     * Decoded still images keyed by resource id; entries stay until releaseAll, so one image per
     * id is decoded for the life of this object.
     */
    HashMap<Integer, Bitmap> resBitmaps = new HashMap<>();// 解析过的资源id图像缓存
    HashMap<String, Bitmap> pathBitmaps = new HashMap<>();// 解析后的路径图像缓存
    HashMap<String, Bitmap> nameBitmaps = new HashMap<>();
    /**
     * Frame lists for GIFs keyed by resource id or by path; a GifData is filled by a GifLoader and
     * its frame bitmaps are recycled only by releaseAll.
     */
    HashMap<Integer, GifData> resGifs = new HashMap<>();
    HashMap<String, GifData> pathGifs = new HashMap<>();
    /**
     * Render time passed to drawFrame; updateFrame reads it in seconds and converts it to
     * milliseconds to select a GIF frame.
     */
    float time = 0;// 当前渲染时间
    /**
     * Static, so every StickerFx shares one screen size and the most recent constructor or
     * setScreenSize call wins.
     */
    static int screenWidth = 0;//屏幕宽
    static int screenHeight = 0;//屏幕高


    /**
     * The vertex shader scales the quad vertex by half of size, rotates it, then adds move with y
     * flipped (view_size.y - move.y) because move is measured from the top. It maps the result to
     * clip space as (p / view_size - 0.5) * 2. For example, with view 1280x720 and move (640,
     * 360), the quad centre lands at (640, 360) and then at (0, 0) in clip space. fadeAlpha stays
     * 1.0 unless isFadeEnable is non-zero, in which case it ramps up over the first fade_time and
     * down over the last fade_time of duration.
     */
    public StickerFx(int w, int h) {
        // 计算边界长宽高
        setScreenSize(w, h);

        // 创建四边型对象
        quad = new Quad(2, 2);

        // 创建着色器对象
        shader = new ShaderProgram(
                "uniform float speedx;\n" +
                        "uniform float speedy;\n" +
                        "uniform vec2 move;\n" +
                        "uniform vec2 size;\n" +
                        "uniform vec2 view_size;\n" +
                        "uniform float rotation;" +
                        "vec2 rotate(vec2 pos,float r){\n" +
                        "vec2 tuv=vec2(0,0);\n" +
                        "float cs=cos(r);\n" +
                        "float si=sin(r);\n" +
                        "\ttuv.x=pos.x*cs-pos.y*si;\n" +
                        "\ttuv.y=pos.x*si+pos.y*cs;\n" +
                        "return tuv;\n" +
                        "}\n" +
                        "uniform int isFadeEnable;\n" +
                        "varying float fadeAlpha;\n" +
                        "uniform float fade_time;\n" +
                        "void main(){\n" +
                        "fadeAlpha = 1.0;\n" +
                        "if(isFadeEnable != 0){\n" +
                        "   if(time < fade_time){\n" +
                        "       fadeAlpha = time / fade_time;\n" +
                        "   }else if(time > duration - fade_time){\n" +
                        "       fadeAlpha = (duration - time) / fade_time;\n" +
                        "   }\n" +
                        "}\n" +
                        "vec4 pos=vec4(hlv_position.xyz,1);\n" +
                        "pos.z*=0.001;\n" +
                        "pos.x*=size.x*0.5;\n" +
                        "pos.y*=size.y*0.5;\n" +
                        "pos.xy=rotate(pos.xy,rotation);\n" +
                        "pos.xy+=vec2(move.x,(view_size.y-move.y));\n" +
                        "pos.x=((pos.x/view_size.x)-0.5)*2.0;\n" +
                        "pos.y=((pos.y/view_size.y)-0.5)*2.0;\n" +

                        "float uvx=hlv_texcoord.x;\n" +
                        "float uvy=hlv_texcoord.y;\n" +
                        "gl_Position=pos + vec4(speedx * time, speedy * time, 0.0, 0.0);\n" +
                        "hlf_texcoord=vec2(uvx,1.0-uvy);\n}\n",
                "// WaterMarkEffect;\n" +
                        "varying float fadeAlpha;\n" +
                        "uniform int doodleOrNot;\n" +
                        " \t\tfloat gauss_fuzzy(int Rank, sampler2D s1, vec2 tex, float dis_offset_x, float dis_offset_y){\n" +
                        "\t\t  float resultAlpha = 0.0;\n\n" +
                        "\t\t  for(int i = -2; i <= 2; i++){\n" +
                        "\t\t  \tfor(int j = -2; j <= 2; j++){\n" +
                        "\t\t  \t\tif(i==0&&j==0)continue;\n" +
                        "\t\t  \t\n\t\t  \t\tvec2 texOffset;\n" +
                        "\t\t  \t\ttexOffset.x = tex.x + float(i)*dis_offset_x;\n" +
                        "\t\t  \t\ttexOffset.y = tex.y + float(j)*dis_offset_y;\n" +
                        "\t\t  \t\t\n\t\t  \t\tresultAlpha += texture2D(s1, texOffset).w;\n" +
                        "\t\t  \t}\n\t\t  }\n" +
                        "\t\t  \n\t\t  float R2= float((2*2+1)*(2*2+1));\n" +
                        "\t\t  resultAlpha/=(R2 - 1.0);\n\t\t  float s=0.9;\n" +
                        "\t\t  resultAlpha=(resultAlpha-s)*2.0+s;\n\t\t" +
                        "  if(resultAlpha>1.0)resultAlpha=1.0;\n" +
                        "\t\t  if(resultAlpha<0.0)resultAlpha=0.0;\n\n" +
                        "\t\t  return resultAlpha;\n" +
                        "\t\t}\n" +
                        "\t\tvoid main(){\n" +
                        "\t\t\tvec4 c2 = texture2D(hl_images[0], hlf_texcoord);\n" +
                        "\t\t\t\n" +
                        "\t\t\tif(doodleOrNot == 1){\n" +
                        "\t\t\t\tfloat alp = gauss_fuzzy(1, hl_images[0], hlf_texcoord, 0.001, 0.001);\n" +
                        "\t\t\t\tc2.w = alp;\n" +
                        "\t\t\t}\n" +
                        "\t\t\t\n" +
                        "\t\t\tc2.w *= fadeAlpha;\n" +
                        "\t\t\tgl_FragColor = c2;\n" +
                        "\t\t}\n");

        // The fragment shader above samples the image and, when doodleOrNot is 1, replaces alpha
        // with gauss_fuzzy: the mean alpha of the 24 neighbours in a 5x5 grid at 0.001 texcoord
        // spacing, stretched as (a - 0.9) * 2 + 0.9 and clamped to 0..1. A mean of 0.8 becomes
        // 0.7, and 1.0 becomes 1.1, which is clamped to 1.0. The result is multiplied by
        // fadeAlpha.
        defaultShader = new ShaderProgram();
        texture = new FxFrame();
        // Puts the texture in slot 1 of the inherited textures array; drawFrame binds the same
        // object to shader image 0.
        textures[1] = texture;
    }

    /**
     * Recycles the frame bitmaps of every resource GIF and empties the map.
     */
    private void recycleResGifs() {
        if (resGifs != null && resGifs.size() > 0) {
            Iterator iterator = resGifs.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, GifData> entry = (Map.Entry) iterator.next();
                GifData gifData = entry.getValue();
                if (gifData != null) {
                    ArrayList<GifFrame> frames = gifData.frames;
                    if (frames != null) {
                        // 释放图像
                        int size = frames.size();
                        for (int i = 0; i < size; i++) {
                            // Only the first decodedCount frames are recycled; frames past that
                            // count are skipped.
                            if (i < gifData.decodedCount) {
                                Bitmap tmp = frames.get(i).bitmap;
                                if (tmp != null && !tmp.isRecycled()) {
                                    tmp.recycle();
                                }
                            }
                        }
                    }
                }

                // Removing through the iterator empties the map without a
                // ConcurrentModificationException, so the next updateFrame reloads the GIF from
                // scratch.
                iterator.remove();
            }
        }
    }

    /**
     * Same release as recycleResGifs, applied to GIFs cached by path.
     */
    private void recyclePathGifs() {
        if (pathGifs != null && pathGifs.size() > 0) {
            Iterator iterator = pathGifs.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, GifData> entry = (Map.Entry) iterator.next();
                GifData gifData = entry.getValue();
                if (gifData != null) {
                    ArrayList<GifFrame> frames = gifData.frames;
                    if (frames != null) {
                        // 释放图像
                        int size = frames.size();
                        for (int i = 0; i < size; i++) {
                            if (i < gifData.decodedCount) {
                                Bitmap tmp = frames.get(i).bitmap;
                                if (tmp != null && !tmp.isRecycled()) {
                                    tmp.recycle();
                                }
                            }
                        }
                    }
                }

                iterator.remove();
            }
        }
    }

    /**
     * Recycles every cached resource still image and empties the map; bitmap may still point at
     * one of these afterwards.
     */
    private void recycleResBitmaps() {
        if (resBitmaps != null && resBitmaps.size() > 0) {
            Iterator iterator = resBitmaps.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, Bitmap> entry = (Map.Entry) iterator.next();
                Bitmap bitmap = entry.getValue();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                iterator.remove();
            }
        }
    }


    /**
     * Recycles every cached path still image and empties the map, so a later loadBitmap decodes
     * and feathers the file again.
     */
    private void recyclePathBitmaps() {
        if (pathBitmaps != null && pathBitmaps.size() > 0) {
            Iterator iterator = pathBitmaps.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Bitmap> entry = (Map.Entry) iterator.next();
                Bitmap bitmap = entry.getValue();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                iterator.remove();
            }
        }
    }

    /**
     * Clears all four caches and then asks the VM for a collection.
     */
    public void releaseAll() {
        recycleResBitmaps();
        recyclePathBitmaps();
        recycleResGifs();
        recyclePathGifs();
        System.gc();
    }

    // 设置屏幕大小
    public static void setScreenSize(int w, int h) {
        // Sets the shared static size that drawFrame uses for view_size in every instance.
        screenWidth = w;// 屏幕宽
        screenHeight = h;// 屏幕高
    }

    // 将bitmap 刷到缓存
    void refreshTexture() {
        // 如果是脏数据就刷一次文件
        if (dirty) {
            // 刷新一次缓存
            dirty = !texture.updateFromBitmap(bitmap, false);
        }
    }

    // 更新当前帧的索引
    void updateFrame() {
        // A positive resId takes precedence over path. Only the "gif" type is handled here; still
        // images are loaded once by loadBitmap and are not touched per frame.
        if (resId > 0) // 如果是resid
        {
            // 如果当前图像是动态图
            if (type != null && type.equals("gif")) {
                // 如果当前resid中包含过
                if (resGifs != null) {
                    if (resGifs.containsKey(resId)) {
                        GifData data = resGifs.get(resId);
                        if (data != null) {
                            ArrayList<GifFrame> list = data.frames;

                            // Seconds become milliseconds and wrap by the GIF duration. With a
                            // duration of 300 ms, a time of 1.42 s gives 1420 % 300 = 220. A
                            // duration of 0 leaves the time unwrapped.
                            int renderTime = (int) (time * 1000);
                            int curTime = (data.duration == 0) ? renderTime : renderTime % data.duration;
                            int listSize = list.size();

                            int renderIndex = 0, maxCurTime = 0;
                            // Walks cumulative delays and picks the first frame whose end passes
                            // curTime. With delays of 100/100/100 and curTime 220, the sums are
                            // 100, 200 and 300, so index 2 is chosen. If no sum passes curTime,
                            // the last index is kept.
                            for (int i = 0; i < listSize; i++) {
                                int delay = list.get(i).delay;
                                maxCurTime += delay;
                                if (maxCurTime > curTime) {
                                    renderIndex = i;
                                    break;
                                } else {
                                    renderIndex = i;
                                }
                            }

                            DebugLog.logInfo(null, "stickerFX size:" + listSize + " duration:" + data.duration
                                    + " curRenderIndex:" + renderIndex + " delay:" + list.get(renderIndex).delay);

                            // A frame with no bitmap leaves the previously shown image in place.
                            Bitmap tmp = data.frames.get(renderIndex).bitmap;
                            if (tmp != null) {
                                DebugLog.logInfo(null, "stickerFX tmp is not null~");
                                bitmap = tmp;
                            } else {
                                DebugLog.logInfo(null, "stickerFX tmp is null~");
                            }
                        }

                    } else {
                        // First use of this id: creates an empty frame list, starts loading into
                        // it, and caches it at once so later frames take the lookup branch.
                        GifData data = new GifData();
                        data.frames = new ArrayList<GifFrame>();
                        // Only the resource branch copies the sticker's start and end times into
                        // the GifData.
                        data.startTime = startTime;
                        data.endTime = endTime;

                        GifLoader loader = new GifLoader(VideoEditorApplication.getInstance(), data);
                        loader.loadResource(resId);

                        resGifs.put(resId, data);

                        // Blocks the render thread, polling every 20 ms until the loader has added
                        // at least one frame, so frames.get(0) below has something to return.
                        while (data.frames.size() == 0) {
                            try {
                                // 等待20ms
                                Thread.sleep(20);
                            } catch (Exception s) {
                                // 捕获非法异常，打印调用信息
                                s.printStackTrace();
                            }
                        }

                        bitmap = data.frames.get(0).bitmap;
                    }

                }

                // 标记脏数据
                dirty = true;
            }
        } else if (path != null) // 如果是图像路径
        {
            // 如果当前图像是动态图
            if (type != null && type.equals("gif")) {
                // 如果包含pathgif
                if (pathGifs != null) {
                    // Same frame selection as the resource branch, keyed by file path.
                    if (pathGifs.containsKey(path)) {
                        GifData data = pathGifs.get(path);

                        if (data != null) {
                            ArrayList<GifFrame> list = data.frames;

                            int renderTime = (int) (time * 1000);
                            int curTime = (data.duration == 0) ? renderTime : renderTime % data.duration;
                            int listSize = list.size();

                            int renderIndex = 0, maxCurTime = 0;
                            for (int i = 0; i < listSize; i++) {
                                int delay = list.get(i).delay;
                                maxCurTime += delay;
                                if (maxCurTime > curTime) {
                                    renderIndex = i;
                                    break;
                                } else {
                                    renderIndex = i;
                                }
                            }

                            DebugLog.logInfo(null, "stickerFX size:" + listSize + " duration:" + data.duration
                                    + " curRenderIndex:" + renderIndex + " delay:" + list.get(renderIndex).delay);

                            Bitmap tmp = data.frames.get(renderIndex).bitmap;
                            if (tmp != null) {
                                DebugLog.logInfo(null, "stickerFX tmp is not null~");
                                bitmap = tmp;
                            } else {
                                DebugLog.logInfo(null, "stickerFX tmp is null~");
                            }
                        }
                    } else {
                        // The path branch creates the GifData without copying startTime or
                        // endTime.
                        GifData data = new GifData();
                        data.frames = new ArrayList<GifFrame>();

                        GifLoader loader = new GifLoader(VideoEditorApplication.getInstance(), data);

                        loader.loadPath(path);

                        pathGifs.put(path, data);

                        // Waits, as in the resource branch, until the first frame exists.
                        while (data.frames.size() == 0) {
                            try {
                                // 等待20ms
                                Thread.sleep(20);
                            } catch (Exception s) {
                                // 捕获非法异常，打印调用信息
                                s.printStackTrace();
                            }
                        }

                        // 初始化第一张
                        bitmap = data.frames.get(0).bitmap;
                    }
                }

                // 标记脏数据
                dirty = true;
            }

        }
    }

    // 加载位图
    void loadBitmap() {
        // Decodes a still image once per resource id or path and caches it. The "gif" type is
        // skipped here because updateFrame supplies its frames.
        if (resId > 0) // 如果资源id存在
        {
            // 如果当前图像是png图
            if (type == null || !type.equals("gif")) {
                if (resBitmaps != null) {
                    if (resBitmaps.containsKey(resId)) {
                        bitmap = resBitmaps.get(resId);
                    } else {
                        // The result is cached even if it is null, so a failed decode is not
                        // retried for this id.
                        Bitmap tmp = StoragePaths.decodeResBitmap(resId);
                        resBitmaps.put(resId, tmp);
                        bitmap = tmp;
                    }
                }
            }

        } else if (path != null) // 如果是文件路径
        {
            // isFind records a cache hit so that edge feathering, which edits pixels in place,
            // runs only once per decoded image.
            Bitmap tmp = null;
            boolean isFind = false;
            // 如果当前图像是png图
            if (type == null || !type.equals("gif")) {
                // 如果包含pathBitmaps
                if (pathBitmaps != null) {
                    if (pathBitmaps.containsKey(path)) {
                        tmp = pathBitmaps.get(path);
                        isFind = true;
                    } else {
                        // A mutable bitmap is requested because the feathering below calls
                        // setPixel on it.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inMutable = true;
                        Bitmap src = StoragePaths.decodeBitmap(path, options);
                        // On a failed decode, bitmap keeps its previous value and nothing is
                        // cached, so the next "end" tries again.
                        if (src == null) {
                            return;
                        }
                        // 宽度为奇数时缩放为偶数宽度
                        int w = src.getWidth();
                        // Odd widths are shrunk by one column without filtering, for example from
                        // 301 to 300, and only the even-width copy is kept.
                        if (w % 2 != 0) {
                            int h = src.getHeight();
                            boolean filter = false;
                            tmp = Bitmap.createScaledBitmap(src, w - 1, h, filter);
                            // The source is recycled because only the scaled copy is cached and
                            // used.
                            if (!src.isRecycled()) {
                                src.recycle();
                            }
                            if (null != tmp) {
                                DebugLog.logInfo(null, "StickerFx.DrawContent w:" + w + " h:" + h +
                                        " w2:" + tmp.getWidth() + " h2:" + tmp.getHeight());
                            }
                        } else {
                            tmp = src;
                        }
                        pathBitmaps.put(path, tmp);
                    }

                    bitmap = tmp;
                    // 新加载的图像对边缘做透明渐变处理
                    if (tmp != null && !isFind) {
                        // Feathers a 3-pixel border on new images: the outermost pixels become
                        // fully transparent, the next ring gets alpha 0x54, and the third ring
                        // gets alpha 0xa8. RGB is kept, and pixels that are exactly 0 are left
                        // alone.
                        int right = tmp.getWidth();
                        int bottom = tmp.getHeight();
                        try {
                            for (int i = 0; i < right; i++) {
                                // Row 0 is cleared where the pixel in row 1 below it is non-zero;
                                // the bottom row is cleared where it is non-zero itself.
                                if (tmp.getPixel(i, 1) != 0) {
                                    tmp.setPixel(i, 0, 0);
                                }
                                if (tmp.getPixel(i, bottom - 1) != 0) {
                                    tmp.setPixel(i, bottom - 1, 0);
                                }
                                // Keeps RGB and replaces the alpha byte, for example 0xFF336699
                                // becomes 0x54336699.
                                int color = tmp.getPixel(i, 1);
                                if (color != 0) {
                                    color = (color & 0x00ffffff) | 0x54000000;
                                    tmp.setPixel(i, 1, color);
                                }
                                color = tmp.getPixel(i, bottom - 2);
                                if (color != 0) {
                                    color = (color & 0x00ffffff) | 0x54000000;
                                    tmp.setPixel(i, bottom - 2, color);
                                }
                                color = tmp.getPixel(i, 2);
                                if (color != 0) {
                                    color = (color & 0x00ffffff) | 0xa8000000;
                                    tmp.setPixel(i, 2, color);
                                }
                                color = tmp.getPixel(i, bottom - 3);
                                if (color != 0) {
                                    color = (color & 0x00ffffff) | 0xa8000000;
                                    tmp.setPixel(i, bottom - 3, color);
                                }
                            }
                            // The left and right columns are cleared for rows 1 to bottom - 2; the
                            // corner rows were already handled by the loop above.
                            for (int i = 1; i < bottom - 1; i++) {
                                if (tmp.getPixel(0, i) != 0) {
                                    tmp.setPixel(0, i, 0);
                                }
                                if (tmp.getPixel(right - 1, i) != 0) {
                                    tmp.setPixel(right - 1, i, 0);
                                }
                            }
                            // Second-ring columns start at row 2, so the rows already set by the
                            // first loop are not overwritten.
                            for (int i = 2; i < bottom - 2; i++) {
                                int color = tmp.getPixel(1, i);
                                if (color != 0) {
                                    color = (color & 0x00ffffff) | 0x54000000;
                                    tmp.setPixel(1, i, color);
                                }
                                color = tmp.getPixel(right - 2, i);
                                if (color != 0) {
                                    color = (color & 0x00ffffff) | 0x54000000;
                                    tmp.setPixel(right - 2, i, color);
                                }
                            }
                            // Third-ring columns start at row 3 for the same reason.
                            for (int i = 3; i < bottom - 3; i++) {
                                int color = tmp.getPixel(2, i);
                                if (color != 0) {
                                    color = (color & 0x00ffffff) | 0xa8000000;
                                    tmp.setPixel(2, i, color);
                                }
                                color = tmp.getPixel(right - 3, i);
                                if (color != 0) {
                                    color = (color & 0x00ffffff) | 0xa8000000;
                                    tmp.setPixel(right - 3, i, color);
                                }
                            }
                        } catch (IllegalStateException e) {
                            // An image under three pixels in either dimension makes getPixel go
                            // out of range (for a height of 2, bottom - 3 is -1). The exception is
                            // printed and the image is kept with whatever edits were made before
                            // it.
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns a whole keyframe row, with no interpolation. Before the first start it returns the
     * first row, and at or after the last end it returns the last row. Otherwise it returns the
     * first row whose end is after time. For rows {0,2,10,20} and {2,5,100,200}, a time of 3
     * returns the second row. It returns null when there are no keyframes.
     */
    private float[] findKeyFrame(float time) {
        if (moveKeys != null) {
            int size = moveKeys.length;
            if (size > 0) {
                // 判断start时间与moveKeys[0][0]和moveKeys[size-1][1]的关系
                float[] ret = moveKeys[0];
                // A time equal to the first start also returns the first row.
                if (time <= ret[0]) {
                    return ret;
                }
                float start = ret[0];
                ret = moveKeys[size - 1];
                if (time >= ret[1]) {
                    return ret;
                }

                // Time is already above the first start here, so in effect the end value alone
                // selects the row.
                for (float[] it : moveKeys) {
                    if (time >= start && time < it[1]) {
                        return it;
                    }
                }
            }
        }
        return null;
    }

    // 绘制
    @Override
    protected void drawFrame(float time) {
        // Stored so updateFrame can read it without a parameter.
        this.time = time;

        // The frame choice must come first so that refreshTexture uploads the bitmap that belongs
        // to this time.
        updateFrame();
        refreshTexture();

        // Blending is enabled only for this draw so the sticker's alpha shows the video through,
        // and it is disabled again at the end.
        GLES20.glEnable(GLES20.GL_BLEND);

        // 使用着色器
        shader.apply();
        // 计算位置
        float x = posX;
        float y = posY;

        // Keyframes use the sticker's start plus the frame time; with no keyframes, posX/posY are
        // used.
        float[] keyFrame = findKeyFrame(startTime + time);

        if(keyFrame!=null){
            x = keyFrame[2];
            y = keyFrame[3];
        }


        float w = width2;
        float h = height2;
        int t_w = screenWidth;
        int t_h = screenHeight;
        // In scale mode, sizes and positions are multiplied by the display scale factors. A
        // non-pro "WaterMark" sticker is enlarged by a further 1.5.
        if (FxConfig.enableScale) {

            float scale = 1.0f;
            if(null!=name&&name.equalsIgnoreCase("WaterMark")&&!VideoEditorApplication.isProVersion()){
                scale = 1.5f;
            }
            w = width2 * (DisplayConfig.widthScale * scale);
            h = scale * DisplayConfig.heightScale * height2;
            x = x * DisplayConfig.widthScale;
            y = y * DisplayConfig.heightScale;
            // Shifts the enlarged quad back by half of its extra size. With width2 100, widthScale
            // 1 and scale 1.5, w is 150 and x moves by -25.
            x -= (w - width2 * DisplayConfig.widthScale) / 2.0f;
            y -= (h - height2 * DisplayConfig.heightScale) / 2.0f;
            t_w *= DisplayConfig.widthScale;
            t_h *= DisplayConfig.heightScale;

        } else {
            // Otherwise every size and coordinate is divided by a cache level other than 1. With
            // level 2, a 1280x720 view becomes 640x360 and x, y, w and h all halve, so the sticker
            // keeps the same relative place.
            int cacheLevel = FxConfig.getCacheLevel();
            if (cacheLevel != 1) {
                h /= cacheLevel;
                t_w /= cacheLevel;
                t_h /= cacheLevel;
                w /= cacheLevel;
                y /= cacheLevel;
                x /= cacheLevel;
            }
        }
        // All uniforms are set after apply(), which needs the program to be active.
        shader.setUniform("move", x, y);
        shader.setUniform("view_size", t_w, t_h);
        shader.setUniform("size", w, h);
        // Rotation is multiplied by 0.017477 before the shader's sin/cos, so 90 becomes about
        // 1.573.
        shader.setUniform("rotation", 0.017477f * rotation);
        // Hard-wired to 0, so fadeAlpha stays 1.0 whatever fadeShow holds.
        shader.setUniform("isFadeEnable", 0);
        shader.setTime(time);

        //是否有初速度
        shader.setUniform("speedx", speedX);
        shader.setUniform("speedy", speedY);

        //是否为涂鸦
        shader.setUniform("doodleOrNot", doodle);

        // The texture filled by refreshTexture is bound as shader image 0 before the quad is
        // drawn, and the program is unbound afterwards.
        shader.bindTexture(0, texture);
        quad.draw();
        shader.unbind();

        GLES20.glDisable(GLES20.GL_BLEND);
    }


    /**
     * Each key updates its field only when the value differs and then sets dirty, so repeating a
     * value costs nothing. Callers send all the keys and then "end". Number parsing throws
     * NumberFormatException on text that is not a number.
     */
    @Override
    public void setShaderParam(String key, String value) {
        if (key == "stickerName") { // 设置shader参数
            if (name == null || !name.equals(value)) {
                name = value;
                dirty = true;
            }
        } else if (key == "stickerPath") { // 设置shader参数
            if (path == null || !path.equals(value)) {
                path = value;
                dirty = true;
            }
        } else if (key == "stickerResId") { // 设置shader参数
            if (resId != Integer.parseInt(value)) {
                resId = Integer.parseInt(value);
                dirty = true;
            }
        } else if (key == "stickerRotation") {
            if (rotation != Float.parseFloat(value)) {
                rotation = Float.parseFloat(value);
                dirty = true;
            }
        } else if (key == "stickerPosX") {
            if (posX != Float.parseFloat(value)) {
                posX = Float.parseFloat(value);
                dirty = true;
            }
        } else if (key == "stickerPosY") {
            if (posY != Float.parseFloat(value)) {
                posY = Float.parseFloat(value);
                dirty = true;
            }
        } else if (key == "stickerMoveStr") {
            if (moveStr == null || !moveStr.equals(value)) {
                moveStr = value;

                // 在这里解析数值，减少这一步骤的运算
                // 以，来分割不同的关键帧，然后将每一个关键帧数据解析成数组，放入一个大数组中
                if (TextUtils.isEmpty(moveStr)) {
                    moveKeys = null;
                } else {
                    // Keyframes are separated by commas and fields by underscores.
                    // "0_2_10_20,2_5_100_200" gives two rows, {0,2,10,20} and {2,5,100,200}.
                    String[] frames = moveStr.split(",");
                    moveKeys = new float[frames.length][4];
                    for (int i = 0; i < frames.length; i++) {
                        String item = frames[i];
                        String[] frame = item.split("_");
                        // Fields that are left out stay 0, so "1_3" becomes {1,3,0,0}. More than
                        // four fields in one keyframe throws ArrayIndexOutOfBoundsException.
                        float[] arr = {0, 0, 0, 0};
                        for (int j = 0; j < frame.length; j++) {
                            arr[j] = Float.parseFloat(frame[j]);
                        }
                        moveKeys[i] = arr;
                    }
                }
                dirty = true;
            }
        } else if (key == "stickerWidth") {
            if (width2 != Float.parseFloat(value)) {
                width2 = Float.parseFloat(value);
                dirty = true;
            }
        } else if (key == "stickerHeight") {
            if (height2 != Float.parseFloat(value)) {
                height2 = Float.parseFloat(value);
                dirty = true;
            }
        } else if (key == "stickerStartTime") { // 设置shader参数
            if (startTime != Float.parseFloat(value)) {
                startTime = Float.parseFloat(value);
                dirty = true;
            }
        } else if (key == "stickerEndTime") {
            if (endTime != Float.parseFloat(value)) {
                endTime = Float.parseFloat(value);
                dirty = true;
            }
        } else if (key == "stickerType") {
            if (type == null || !type.equals(value)) {
                type = value;
                dirty = true;
            }
        } else if (key == "isFadeShow") {
            if (fadeShow != Integer.parseInt(value)) {
                fadeShow = Integer.parseInt(value);
                dirty = true;
            }
        } else if (key == "doodleOrNot") {
            if (doodle != Integer.parseInt(value)) {
                doodle = Integer.parseInt(value);
                dirty = true;
            }
        } else if (key == "end") {
            // Only "end" loads the image, and only after some value has changed since the last
            // successful upload.
            if (dirty) {
                // 加载bitmap
                loadBitmap();
            }
        }
    }

}
