package hl.productor.fxlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/** A clip's transition with a filter on its first picture, stepped through time on the track. */
@RunWith(RobolectricTestRunner.class)
public class EffectChainTest {

    /** Records what the chain hands it at each render. */
    static class Recorder extends FxEffect {
        final List<float[]> renders = new ArrayList<float[]>();
        final List<FxFrame[]> inputs = new ArrayList<FxFrame[]>();
        final List<String> params = new ArrayList<String>();

        @Override
        protected void drawFrame(float time) {
            renders.add(new float[]{time, height, width});
            inputs.add(new FxFrame[]{textures[0], textures[1]});
        }

        @Override
        public void setShaderParam(String name, String value) {
            params.add(name + "=" + value);
        }
    }

    @Test
    public void transitionRunsOverItsClipWithTheFilteredPicture() {
        FxFrame first = new FxFrame(11);
        FxFrame second = new FxFrame(12);
        Recorder transition = new Recorder();
        Recorder filter = new Recorder();

        FxNode node = new FxNode(transition, 1.0f, 3.0f);
        node.setTexture(0, first);
        node.setTexture(1, second);
        node.addFilter(0, filter);
        node.addParam(filter, 1000, "strength", "0.5");

        VideoTrack track = new VideoTrack();
        track.addFxNode(node);
        track.setBufferSize(64, 36);
        assertEquals(3.0f, track.getMaxEndTime(), 1e-4);

        // Before the clip nothing of it is drawn.
        track.drawFrame(0.5f);
        assertTrue(transition.renders.isEmpty());

        track.drawFrame(2.0f);
        // The filter sees the clip's own picture at the track time, after its parameter.
        assertEquals(1, filter.renders.size());
        assertSame(first, filter.inputs.get(0)[0]);
        assertEquals(2.0f, filter.renders.get(0)[0], 1e-4);
        assertEquals("strength=0.5", filter.params.get(0));
        // The transition runs on the time into the clip over the clip's length, mixing the
        // filtered first picture with the untouched second one.
        assertEquals(1, transition.renders.size());
        assertEquals(1.0f, transition.renders.get(0)[0], 1e-4);
        assertEquals(2.0f, transition.renders.get(0)[1], 1e-4);
        assertNotSame(first, transition.inputs.get(0)[0]);
        assertSame(second, transition.inputs.get(0)[1]);

        // The clip ends at 3 s: the end is not part of it.
        Vector<FxNode> in = new Vector<FxNode>();
        Vector<FxNode> out = new Vector<FxNode>();
        track.splitByTime(3.0f, in, out);
        assertTrue(in.isEmpty());
        assertSame(node, out.get(0));
        track.drawFrame(3.0f);
        assertEquals(1, transition.renders.size());
    }
}
