/*
 * Binds an effect to a time span and up to MAX_TEXTURES input frames and draws it with GLES20.
 * render feeds the inputs straight to the effect. renderPipeline first sends input 0 and input 1
 * each through an optional pre-effect, filter list and post-effect, drawing into rotating
 * off-screen targets, then composes both results with the main effect. Parameters queued by
 * addParam are pushed to their owning effects by stage before the passes that use them, and the
 * rendering flag lets setOnlyShow wait briefly for a pass in progress.
 */
package hl.productor.fxlib;

import android.opengl.GLES20;

import com.syvirel.lyricalvideomaker.tool.DebugLog;

import java.util.Vector;

public class FxNode {

    protected static String TAG = "FxNodeBase";

    protected static int MAX_TEXTURES = 8;

    /**
     * Shared by all nodes, together with quad; renderPipeline uses the pair for the copy that
     * precedes each filter list.
     */
    static ShaderProgram shaderProgram = new ShaderProgram();

    static Quad quad = new Quad(2.0f, 2.0f);

    protected Vector<Param> params = new Vector<>();

    protected float startTime = 0.0f;

    protected float endTime = 0.0f;

    protected FxEffect effect = null;

    protected FxEffect currentEffect = null;

    protected FxEffect auxEffect = null;

    protected FxEffect preEffectA = null;

    protected FxEffect preEffectB = null;

    protected FxEffect postEffectA = null;

    protected FxEffect postEffectB = null;

    protected Vector<FxEffect> effectsA = new Vector<>();

    protected Vector<FxEffect> effectsB = new Vector<>();

    protected FxFrame outputFrame = null;

    protected FxFrame[] textures = new FxFrame[FxNode.MAX_TEXTURES];

    protected boolean hidden = false;

    /**
     * -1 until setTexture succeeds; afterwards the highest slot ever set, never lowered, and
     * render passes slots 0 through it to the effect.
     */
    protected int maxTextureIndex = -1;

    protected int nodeType = 0;

    protected int layer = 0;

    /**
     * -1 uses every input; 0 or more sends that one input to all slots, and it takes effect only
     * when maxTextureIndex is above 0.
     */
    protected int onlyShow = -1;

    protected int index = 0;

    /**
     * Set for the length of a render or renderPipeline pass that gets past its early returns;
     * setOnlyShow polls it.
     */
    private boolean rendering = false;

    /**
     * An end before the start is raised to the start, giving an empty span: (effect, 5, 3) makes
     * both times 5, and isInRange is then false for every time.
     */
    public FxNode(FxEffect fxEffect, float startTime, float endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        if (endTime < this.startTime) {
            this.endTime = this.startTime;
        }
        this.effect = fxEffect;
        this.currentEffect = this.effect;
    }

    /**
     * Clamps the span like the other constructor and also records index.
     */
    public FxNode(FxEffect fxEffect, float startTime, float endTime, int index) {
        this.startTime = startTime;
        this.endTime = endTime;
        if (endTime < this.startTime) {
            this.endTime = this.startTime;
        }
        this.effect = fxEffect;
        this.currentEffect = this.effect;
        this.index = index;
    }

    public boolean hasTextures() {
        // True both before any slot is set (-1) and once a slot above 0 is set; false only when
        // slot 0 is the highest set.
        return this.maxTextureIndex != 0;
    }

    // Waits briefly for an ongoing render to finish before switching
    public void setOnlyShow(int onlyShowIndex) {
        // Polls the rendering flag up to 10 times, 10 ms apart, so it waits about 100 ms at most,
        // then sets onlyShow whether or not the pass has ended; an interrupted sleep is ignored.
        int i = 0;
        DebugLog.logDebug("FxNodeBase", "setOnlyShow index:" + onlyShowIndex + " only_show:" + this.onlyShow + " isRendering:" + this.rendering);
        while (this.rendering && (i = i + 1) <= 10) {
            try {
                DebugLog.logDebug("FxNodeBase", "setOnlyShow maxTime:" + i);
                Thread.sleep(10L);
            } catch (Exception e) {
            }
        }
        this.onlyShow = onlyShowIndex;
    }

    public int getNodeType() {
        return this.nodeType;
    }

    public void setNodeType(int type) {
        this.nodeType = type;
    }

    public void setPreEffect(int which, FxEffect fxEffect) {
        // 0 selects input 0's chain and 1 input 1's; other values are ignored, and null removes
        // the effect.
        if (which == 0) {
            this.preEffectA = fxEffect;
        }
        if (which == 1) {
            this.preEffectB = fxEffect;
        }
    }

    public void setPostEffect(int which, FxEffect fxEffect) {
        // Same selection rule as setPreEffect.
        if (which == 0) {
            this.postEffectA = fxEffect;
        }
        if (which == 1) {
            this.postEffectB = fxEffect;
        }
    }

    /**
     * Adds a filter to the chain of texture 0 or texture 1; filters run in the order added.
     */
    public void addFilter(int which, FxEffect fxEffect) {
        // Null filters and a which other than 0 or 1 are dropped.
        if (fxEffect == null) {
            return;
        }
        if (which == 0) {
            this.effectsA.add(fxEffect);
        }
        if (which == 1) {
            this.effectsB.add(fxEffect);
        }
    }

    public float getStartTime() {
        return this.startTime;
    }

    public float getEndTime() {
        return this.endTime;
    }

    public boolean isInRange(float currentTime) {
        // Start inclusive, end exclusive: a node spanning 2 to 5 is in range at 2 but not at 5.
        return currentTime >= this.startTime && currentTime < this.endTime;
    }

    public FxEffect getEffect() {
        return this.effect;
    }

    public FxEffect getCurrentEffect() {
        return this.currentEffect;
    }

    public void setBaseEffect(FxEffect fxEffect) {
        // Replaces effect only; currentEffect keeps the one from the constructor, and null is
        // ignored.
        if (fxEffect != null) {
            this.effect = fxEffect;
        }
    }

    public void setTexture(int index, FxFrame fxFrame) {
        // An index of 8 or more is logged and dropped; a negative index reaches the array and
        // throws ArrayIndexOutOfBoundsException.
        if (index >= MAX_TEXTURES) {
            DebugLog.logDebug(TAG, String.format("index参数超过界限：%d", Integer.valueOf(MAX_TEXTURES)));
        } else {
            this.textures[index] = fxFrame;
            this.maxTextureIndex = Math.max(this.maxTextureIndex, index);
        }
    }

    public FxFrame getTexture(int index) {
        // No bounds check; a slot never set returns null.
        return this.textures[index];
    }

    public void addParam(FxEffect effect, int index, String key, String value) {
        // index is the stage the parameter is applied at: 0 and 1 for input 0's pre- and
        // post-effect, 10 and 11 for input 1's, 1000 + i and 2000 + i for the i-th filter of each
        // list. Entries are kept in the order added and none is removed in this class, so each
        // call adds one more.
        StringParam stringParam = new StringParam(key, value);
        stringParam.setOwner(effect);
        stringParam.setIndex(index);
        this.params.add(stringParam);
    }

    // A negative stage applies every parameter
    void applyParams(int stage) {
        int size = this.params.size();
        for (int i = 0; i < size; i++) {
            Param param = this.params.get(i);
            FxEffect owner = param.getOwner();
            // Owner-less entries are skipped, and of the rest only String-typed ones reach
            // setShaderParam; with stage 10 only entries indexed 10 apply.
            if (owner != null && (param.getIndex() == stage || stage < 0)) {
                if (param.getType() == ParamType.String) {
                    StringParam stringParam = (StringParam) param;
                    owner.setShaderParam(stringParam.getName(), stringParam.getValue());
                }
            }
        }
        if (this.effect == null) {
        }
    }

    /**
     * Pushes every queued parameter, then gives the effect slots 0 through maxTextureIndex and
     * renders at the time since startTime, passing the span's length through setHeight. Example: a
     * node from 2 to 6 rendered at 3.5 passes height 4 and time 1.5. Parameters are applied even
     * when no effect is set.
     */
    public void render(float time) {
        if (this.hidden) {
            return;
        }
        applyParams(-1);
        if (this.effect == null) {
            return;
        }
        this.rendering = true;
        float elapsed = time - this.startTime;
        float duration = this.endTime - this.startTime;
        // With onlyShow set, every slot gets the chosen input and the effect is drawn at time 0
        // whatever the current time.
        if (this.onlyShow >= 0 && this.maxTextureIndex > 0) {
            for (int i = 0; i <= this.maxTextureIndex; i++) {
                this.effect.setTexture(i, this.textures[this.onlyShow]);
            }
            this.effect.setHeight(duration);
            this.effect.render(0.0f);
        } else {
            for (int i = 0; i <= this.maxTextureIndex; i++) {
                this.effect.setTexture(i, this.textures[i]);
            }
            this.effect.setHeight(duration);
            this.effect.render(elapsed);
        }
        this.rendering = false;
    }

    // Runs both texture chains through their effects, then composes them; returns which of the first three targets holds the result
    public int renderPipeline(float time, FrameEncoder fxRenderMgr1, FrameEncoder fxRenderMgr2, FrameEncoder fxRenderMgr3, FrameEncoder fxRenderMgr4, FrameEncoder fxRenderMgr5, FrameEncoder fxRenderMgr6) {
        if (this.hidden) {
            return -1;
        }
        if (this.effect == null) {
            return -1;
        }
        // Each pass gets the elapsed time through setWidth and the span's length through
        // setHeight; pre-, filter and post-passes render at the absolute time, and only the final
        // compose at elapsed.
        this.rendering = true;
        float elapsed = time - this.startTime;
        float duration = this.endTime - this.startTime;
        FxFrame firstTexture = this.textures[0];
        FxFrame secondTexture = this.textures[1];
        if (this.onlyShow >= 0 && this.maxTextureIndex > 0) {
            firstTexture = this.textures[this.onlyShow];
            secondTexture = this.textures[this.onlyShow];
        }
        // Input 1's chain rotates through fxRenderMgr1..3 and input 0's through fxRenderMgr4..6;
        // every pass draws into slot 0 of its array, then rotates it out, so each pass draws into
        // a different target from the one it reads.
        FrameEncoder[] targets = {fxRenderMgr1, fxRenderMgr2, fxRenderMgr3};
        FrameEncoder[] firstTargets = {fxRenderMgr4, fxRenderMgr5, fxRenderMgr6};
        Vector<FxEffect> effects = this.effectsA;
        FxEffect preEffect = this.preEffectA;
        FxEffect postEffect = this.postEffectA;
        // With onlyShow set, input 0's chain takes input 1's pre-effect when 1 is chosen, and
        // post-effects are skipped.
        if (this.onlyShow >= 0 && this.maxTextureIndex > 0) {
            if (this.onlyShow == 1) {
                preEffect = this.preEffectB;
                postEffect = this.postEffectB;
            }
            postEffect = null;
        }
        int passCount = 0;
        FrameEncoder lastTarget = null;
        if (preEffect != null) {
            applyParams(0);
            // Each pass clears its target first, since the targets are reused from pass to pass.
            firstTargets[0].bind(false);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            preEffect.setHeight(duration);
            preEffect.setWidth(elapsed);
            preEffect.setTexture(0, firstTexture);
            preEffect.render(time);
            firstTargets[0].unbind();
            lastTarget = firstTargets[0];
            firstTargets[0] = firstTargets[1];
            firstTargets[1] = firstTargets[2];
            firstTargets[2] = lastTarget;
            firstTexture = lastTarget.getTexture();
            passCount = 1;
        }
        if (effects.size() > 0) {
            // The input is first copied into a fresh target, so the list effects have a base to
            // draw over and never draw into the texture they read.
            firstTargets[0].bind(false);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            shaderProgram.apply();
            shaderProgram.bindTexture(0, firstTexture);
            quad.draw();
            shaderProgram.unbind();
            // Every filter reads the same firstTexture, not the previous filter's output; all draw
            // over the copy in one target, so their results stack there and the whole list counts
            // as one pass.
            for (int i = 0; i < effects.size(); i++) {
                // Stage 1000 + i picks the parameters added for the i-th filter of input 0's list.
                applyParams(i + 1000);
                FxEffect fxEffect = effects.get(i);
                fxEffect.setHeight(duration);
                fxEffect.setWidth(elapsed);
                fxEffect.setTexture(0, firstTexture);
                fxEffect.render(time);
            }
            firstTargets[0].unbind();
            lastTarget = firstTargets[0];
            firstTargets[0] = firstTargets[1];
            firstTargets[1] = firstTargets[2];
            firstTargets[2] = lastTarget;
            firstTexture = lastTarget.getTexture();
            passCount++;
        }
        if (postEffect != null) {
            applyParams(1);
            firstTargets[0].bind(false);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            postEffect.setHeight(duration);
            postEffect.setWidth(elapsed);
            postEffect.setTexture(0, firstTexture);
            postEffect.render(time);
            firstTargets[0].unbind();
            lastTarget = firstTargets[0];
            firstTargets[0] = firstTargets[1];
            firstTargets[1] = firstTargets[2];
            firstTargets[2] = lastTarget;
            firstTexture = lastTarget.getTexture();
            passCount++;
        }
        Vector<FxEffect> secondEffects = this.effectsB;
        FxEffect secondPreEffect = this.preEffectB;
        FxEffect secondPostEffect = this.postEffectB;
        // Mirror of the choice above: with onlyShow 0, input 1's chain takes input 0's pre-effect,
        // and post-effects are skipped.
        if (this.onlyShow >= 0 && this.maxTextureIndex > 0) {
            if (this.onlyShow == 0) {
                secondPreEffect = this.preEffectA;
                secondPostEffect = this.postEffectA;
            }
            secondPostEffect = null;
        }
        int secondPassCount = 0;
        if (secondPreEffect != null) {
            applyParams(10);
            targets[0].bind(false);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            secondPreEffect.setHeight(duration);
            secondPreEffect.setWidth(elapsed);
            secondPreEffect.setTexture(0, secondTexture);
            secondPreEffect.render(time);
            targets[0].unbind();
            // lastTarget now points into the second chain's targets.
            lastTarget = targets[0];
            // The pre and filter passes in this chain swap only its first two targets, while the
            // post pass rotates all three, as traced at the compose below.
            targets[0] = targets[1];
            targets[1] = lastTarget;
            secondTexture = lastTarget.getTexture();
            secondPassCount = 1;
        }
        if (secondEffects.size() > 0) {
            // As in the first chain, the input is first copied into a fresh target for the list
            // effects to draw over.
            targets[0].bind(false);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            shaderProgram.apply();
            shaderProgram.bindTexture(0, secondTexture);
            quad.draw();
            shaderProgram.unbind();
            for (int i = 0; i < secondEffects.size(); i++) {
                // Stage 2000 + i picks the parameters for the i-th filter of input 1's list.
                applyParams(i + 2000);
                FxEffect fxEffect = secondEffects.get(i);
                fxEffect.setHeight(duration);
                fxEffect.setWidth(elapsed);
                fxEffect.setTexture(0, secondTexture);
                fxEffect.render(time);
            }
            targets[0].unbind();
            FrameEncoder swapped = targets[0];
            targets[0] = targets[1];
            targets[1] = swapped;
            secondTexture = swapped.getTexture();
            secondPassCount++;
        }
        if (secondPostEffect != null) {
            applyParams(11);
            targets[0].bind(false);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            secondPostEffect.setHeight(duration);
            secondPostEffect.setWidth(elapsed);
            secondPostEffect.setTexture(0, secondTexture);
            secondPostEffect.render(time);
            targets[0].unbind();
            FrameEncoder swapped = targets[0];
            targets[0] = targets[1];
            targets[1] = targets[2];
            targets[2] = swapped;
            secondTexture = swapped.getTexture();
            int totalPasses = secondPassCount + 1;
        }
        // The compose target is targets[0], which the rotations keep apart from the one holding
        // secondTexture: with pre, filters and post all set, the passes write fxRenderMgr1,
        // fxRenderMgr2, fxRenderMgr1 and the compose goes to fxRenderMgr2; with none set it goes
        // to fxRenderMgr1.
        targets[0].bind(false);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Slots 0 and 1 get the two chains' outputs and slots 2 upward the raw inputs.
        this.effect.setTexture(0, firstTexture);
        this.effect.setTexture(1, secondTexture);
        for (int i = 2; i <= this.maxTextureIndex; i++) {
            this.effect.setTexture(i, this.textures[i]);
        }
        this.effect.setHeight(duration);
        this.effect.render(elapsed);
        targets[0].unbind();
        this.rendering = false;
        // Maps the compose target back to its position among the first three arguments.
        if (targets[0] == fxRenderMgr1) {
            return 0;
        }
        if (targets[0] == fxRenderMgr2) {
            return 1;
        }
        if (targets[0] == fxRenderMgr3) {
            return 2;
        }
        return -1;
    }
}
