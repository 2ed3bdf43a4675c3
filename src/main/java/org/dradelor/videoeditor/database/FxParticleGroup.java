/*
 * Manages a set of particles for a theme effect: it builds FxParticleEntity objects from a JSON
 * config file, loads the particle image into an FxFrame texture, and builds a shader from vertex
 * and fragment shader files. produceParticles reads the config and returns the group's particles
 * vector, which getParticles hands out again. renderPrepare can be called repeatedly; isModified
 * makes the image upload repeat until FxFrame accepts it, and again after particleChange stores a
 * new path. The shader paths must be set before the renderPrepare call that should build the
 * shader.
 */
package org.dradelor.videoeditor.database;

import android.graphics.Bitmap;

import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.file.TextFileUtils;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.ShaderProgram;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FxParticleGroup {

    /**
     * Static, so the rotating color and scale picks in the second SineUPParticleProduce carry on
     * across all groups and calls instead of restarting at 0.
     */
    static int index = 0;
    ShaderProgram particleShader;
    /**
     * Starts true so the first renderPrepare uploads the image; particleChange sets it again, and
     * it is cleared once FxFrame accepts the bitmap.
     */
    boolean isModified = true;
    boolean isShaderLoadSucceed = false;
    Bitmap particleBitmap=null;
    FxFrame particleFrame = null;
    /**
     * These hold file paths until renderPrepare first builds the shader, and after that hold the
     * shader source read from those files.
     */
    private String particleVS = "";
    private String particleFS = "";
    private String particlePath = "";
    /**
     * Filled from the config's moveFactorDirectionControl string; the group only stores and
     * returns it.
     */
    String moveFactorDirectionControl = "";
    /**
     * Tables cycled by the static index in the second SineUPParticleProduce: colors are 0-255 RGB
     * triples and scales are fixed sizes.
     */
    int color[][] = new int[][]{{255, 255, 0}, {254, 127, 127}, {166, 223, 28}, {223, 170, 28}, {213, 144, 255}};
    float scale[] = new float[]{0.06f, 0.06f, 0.06f, 0.04f, 0.04f, 0.04f, 0.03f};
    public enum Mode{SINEUP,NONE};
    Mode mode = Mode.NONE;
    public enum Color{};

    private Vector<FxParticleEntity> particles = new Vector<FxParticleEntity>();

    public FxParticleGroup(String particlePath)
    {
        particleFrame = new FxFrame();
        this.particlePath = particlePath;
    }

    public boolean particleChange(String particlePath)
    {
        // Compares string contents and stores the new path when it differs. The method always
        // returns true.
        if(particlePath == null ? this.particlePath != null : !particlePath.equals(this.particlePath))
        {
            this.particlePath = particlePath;
            isModified = true;
        }


        return true;
    }

    public Mode getParticleMode()
    {
        return mode;
    }

    /**
     * Returns the group's own vector, so a later call replaces its contents for anyone still
     * holding it.
     */
    public Vector<FxParticleEntity> produceParticles(String particelPath)
    {
        particleProduce(particelPath);
        return particles;
    }

    /**
     * @param count 要获得的粒子数量
     * @param useColor 是否使用多种颜色
     * @param minScale 范围0-1
     * @param minSpeedX X轴能达到的最小速度
     * @param minSpeedY Y轴能达到的最小速度
     */
    private void SineUPParticleProduce(int count, boolean useColor, float minScale, float maxScale, float minSpeedX, float
            maxSpeedX, float minSpeedY, float maxSpeedY) {
        particles.clear();
        particles.clear();
        for (int i = 0; i < count; i++) {
            float positionX = (float) Math.random();
            float positionY = (float) Math.random();
            float speedY = 0.2f * (float) Math.random();
            FxParticleEntity particleEntity = new FxParticleEntity(positionX, positionY, 0, speedY, true);
            if (useColor) {
                particleEntity.setRandomColor();
            }
            particleEntity.setRandomScale(minScale, maxScale);
            // Overwrites both the 0 x speed and the random speedY passed to the constructor, so
            // only the given ranges decide the velocity.
            particleEntity.setRandomSpeed(minSpeedX, maxSpeedX, minSpeedY, maxSpeedY);
            particles.add(particleEntity);
        }
    }

    /**
     * @param count 要获得的粒子数量
     * @param useColor 是否使用多种颜色
     * @param useScale 是否缩小
     * @param minSpeedX X轴能达到的最小速度
     * @param minSpeedY Y轴能达到的最小速度
     */
    private void SineUPParticleProduce(int count, boolean useColor, boolean useScale, float minSpeedX, float maxSpeedX, float minSpeedY, float maxSpeedY) {
        particles.clear();
        particles.clear();
        for (int i = 0; i < count; i++) {
            float positionY = (float) Math.random();
            float speedY = 0.2f * (float) Math.random();
            // Spreads x evenly from 0 to 1: with count 5, i/(count-1) gives 0, 0.25, 0.5, 0.75 and
            // 1. With count 1 this is 0f/0, which is NaN.
            FxParticleEntity particleEntity = new FxParticleEntity((float) i / (count - 1), positionY, 0f, speedY, true);
            if (useColor) {
                // The shared index advances once per particle, so a new batch does not restart at
                // the first color; with 5 colors and 7 scales, index 12 picks color 2 and scale 5.
                int colorIndex = index % color.length;
                particleEntity.setColor(color[colorIndex]);
            }
            if (useScale) {
                int scaleIndex = index % scale.length;
                particleEntity.setScale(scale[scaleIndex]);
            }
            index++;
            particleEntity.setRandomSpeed(minSpeedX, maxSpeedX, minSpeedY, maxSpeedY);
            particles.add(particleEntity);
        }
    }

    /**
     * Reads the numeric array named valueItemName, then shapes it by the mode string under
     * controlItemName. "array" returns the values as given, "randomArea" treats the first two as a
     * range and draws count uniform values in it, and "lineArray" steps count values up from the
     * first toward the second. Any other mode returns the raw array. Both range modes need at
     * least two values, and a missing key throws JSONException.
     */
    private float[] fillArrayFloat(JSONObject objectconfig, String controlItemName, String valueItemName, int count) throws JSONException {
        JSONArray controlArray = objectconfig.getJSONArray(valueItemName);
        float[] results = new float[controlArray.length()];
        for (int i = 0; i < controlArray.length(); i++) {
            float pos = (float) controlArray.getDouble(i);
            results[i] = pos;
        }

        String modelInfo = objectconfig.getString(controlItemName);
        if (modelInfo.equals("array")) {
            // 直接使用数组中的值
            return results;
        }else if (modelInfo.equals("randomArea")) {
            float near = results[0];
            float far = results[1];
            results = new float[count];
            for (int i = 0; i < count; i++) {
                float diff = (far - near) * (float) Math.random();
                results[i] = near + diff;
            }
            return results;
        }else if (modelInfo.equals("lineArray")) {
            float near = results[0];
            float far = results[1];
            float len = far - near;
            // The step divides by count, not count-1, so the last value stops one step short of
            // far.
            float itemLen = len / count;
            results = new float[count];
            for (int i = 0; i < count; i++) {
                // Each value is near + itemLen * i. With near 0.2, far 1.0 and count 4 the values
                // are 0.2, 0.4, 0.6 and 0.8.
                results[i] = near + itemLen * i;
            }
            return results;
        }
        return results;
    }

    /**
     * Parses each entry as a base-16 string, so "FF8000" becomes 0xFF8000 for
     * FxParticleEntity.setColor(int). A non-hex entry throws NumberFormatException, which passes
     * through the JSONException handler in particleProduce.
     */
    private int[] fillArrayInt(JSONObject objectconfig, String controlItemName, String valueItemName, int count) throws JSONException {
        JSONArray controlArray = objectconfig.getJSONArray(valueItemName);
        int[] results = new int[controlArray.length()];
        for (int i = 0; i < controlArray.length(); i++) {
            results[i] = Integer.parseInt(controlArray.getString(i), 16);
        }

        String modelInfo = objectconfig.getString(controlItemName);
        if (modelInfo.equals("array")) {
            // 直接使用数组中的值
            return results;
        }else if (modelInfo.equals("randomArea")) {
            // 随机生成值尚未处理
            return null;
        }
        return results;
    }

    /**
     * Builds one particle per index from parallel config arrays for start position, speed, area
     * (used as scale), color and move factor. If the file text is null, the existing particles are
     * left as they are. Because clear comes after all parsing, a JSONException prints its trace
     * and also leaves the previous particles in place.
     */
    private void particleProduce(String particleConfigPath)
    {
        int num = 0;

        float[] positionXes;
        float[] positionYes;
        int[] colors;
        float[] areas;
        float[] speedXes;
        float[] speedYes;
        float[] moveFactorSpeeds;

        String particleinfo = TextFileUtils.readFileText(particleConfigPath);
        if(particleinfo != null)
        {
            try {
                JSONObject configjson = new JSONObject(particleinfo);
                // num is stored as a string and parsed below; a non-numeric value throws
                // NumberFormatException.
                String numstr = configjson.getString("num");
                moveFactorDirectionControl = configjson.getString("moveFactorDirectionControl");
                num = Integer.parseInt(numstr);

                positionXes = fillArrayFloat(configjson, "positionXControl", "positionX", num);
                positionYes = fillArrayFloat(configjson, "positionYControl", "positionY", num);
                colors = fillArrayInt(configjson, "colorControl", "color", num);
                areas = fillArrayFloat(configjson, "areaControl", "area", num);
                speedXes = fillArrayFloat(configjson, "speedXControl", "speedX", num);
                speedYes = fillArrayFloat(configjson, "speedYControl", "speedY", num);
                moveFactorSpeeds = fillArrayFloat(configjson, "moveFactorSpeedControl", "moveFactorSpeed", num);
                // num is cut to the shortest array so every index below is in range. Example: num
                // 10 with a two-entry "array" color list leaves num at 2.
                if (positionXes.length < num) {
                    num = positionXes.length;
                }
                if (positionYes.length < num) {
                    num = positionYes.length;
                }
                if (colors.length < num) {
                    num = colors.length;
                }
                if (areas.length < num) {
                    num = areas.length;
                }
                if (speedXes.length < num) {
                    num = speedXes.length;
                }
                if (speedYes.length < num) {
                    num = speedYes.length;
                }
                if (moveFactorSpeeds.length < num) {
                    num = moveFactorSpeeds.length;
                }

                // The config's particles replace the group's, so reading it again does not add to them.
                particles.clear();
                for (int i = 0; i < num; i++) {
                    FxParticleEntity particleEntity = new FxParticleEntity(positionXes[i], positionYes[i], speedXes[i], speedYes[i], true);
                    particleEntity.setScale(areas[i]);
                    particleEntity.setColor(colors[i]);
                    particleEntity.moveFactor = moveFactorSpeeds[i];
                    particles.add(particleEntity);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void sineupParticleProcess(float speed) {

    }

    public boolean renderPrepare() {
        // Runs only while both shader paths are non-empty and no shader has been built. It reads
        // the files into the same fields and sets the flag, which keeps this block from running
        // again.
        if(!isShaderLoadSucceed && particleVS != null && !particleVS.equals("") && particleFS != null && !particleFS.equals(""))
        {
            particleVS = TextFileUtils.readFileText(particleVS);
            particleFS = TextFileUtils.readFileText(particleFS);
            particleShader = new ShaderProgram(particleVS,particleFS);
            particleShader.onCreateObject();
            isShaderLoadSucceed = true;
        }

        // A loaded bitmap is kept when an upload fails and is retried on the next call. Only after
        // FxFrame accepts it is the bitmap recycled and dropped and isModified cleared. The method
        // returns true either way.
        if (isModified && particlePath != null && !particlePath.equals("")) {
            if (particleBitmap == null) {
                particleBitmap = StoragePaths.loadBitmap(particlePath);
            }
            if (particleBitmap != null) {
                if (particleFrame.updateFromBitmap(particleBitmap, false)) {
                    isModified = false;
                    if (!particleBitmap.isRecycled()) {
                        particleBitmap.recycle();
                        particleBitmap = null;
                    }
                }
            }
        }
        return true;
    }

    public FxFrame getParticleFrame() {
        return particleFrame;
    }

    public Vector<FxParticleEntity> getParticles() {
        return particles;
    }

    /**
     * Null until renderPrepare has built the shader.
     */
    public ShaderProgram getParticleShader() {
        return particleShader;
    }

    public String getParticleVS() {
        return particleVS;
    }

    public void setParticleVS(String particleVS) {
        this.particleVS = particleVS;
    }

    public String getParticleFS() {
        return particleFS;
    }

    public void setParticleFS(String particleFS) {
        this.particleFS = particleFS;
    }

    public String getParticlePath() {
        return particlePath;
    }

    /**
     * Unlike particleChange, this leaves isModified unchanged, so a path set here is loaded only
     * if an upload is still pending.
     */
    public void setParticlePath(String particlePath) {
        this.particlePath = particlePath;
    }

    public String getMoveFactorDirectionControl() {
        return moveFactorDirectionControl;
    }

    public void setMoveFactorDirectionControl(String moveFactorDirectionControl) {
        this.moveFactorDirectionControl = moveFactorDirectionControl;
    }


}
