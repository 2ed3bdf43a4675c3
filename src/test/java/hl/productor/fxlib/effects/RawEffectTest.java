package hl.productor.fxlib.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.syvirel.lyricalvideomaker.R;

import hl.productor.fxlib.FxLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The raw effects FxManager asks for are read by FxLoader into scene effects. */
@RunWith(RobolectricTestRunner.class)
public class RawEffectTest {

    @Test
    public void rawFileGivesItsPixelShader() {
        RawEffect effect = new FxLoader().loadRawEffect(RuntimeEnvironment.getApplication(), R.raw.dissolve);
        assertNotNull(effect);
        assertTrue(effect.shaderSource.startsWith("void main(){\n"));
        assertTrue(effect.shaderSource.contains("gl_FragColor=n<p?b:a;\n"));
        // Its scene has no nodes: it draws one quad over both pictures.
        assertEquals(0, effect.tracks.size());
        effect.setHeight(2f);
        effect.render(1f);
    }

    @Test
    public void blurDrawsFramesInItsAnimatedMode() {
        BlurEffect blur = new BlurEffect();
        blur.setHeight(2f);
        blur.render(0.5f);
        // Going back in time rebuilds the blur from the picture.
        blur.render(0.25f);
        assertEquals(0.25f, blur.lastTime, 0f);
    }
}
