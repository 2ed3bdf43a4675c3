package hl.productor.fxlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;

import com.syvirel.lyricalvideomaker.FxDataManager;
import com.syvirel.lyricalvideomaker.effect.FxManager;
import com.syvirel.lyricalvideomaker.model.FxFilterEntity;
import com.syvirel.lyricalvideomaker.slideshow.activity.ConfigTransActivity;
import com.syvirel.lyricalvideomaker.slideshow.activity.EditorStart;

import hl.productor.player.DisplayConfig;

import org.dradelor.videoeditor.database.FxTransEntityNew;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A filter on a clip and a transition into the next, as the editor's tools leave them in the project, built by the
 * player into its track and stepped through time by its renderer.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectChainTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    String photo(String name) throws Exception {
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Draws one frame at the given time, as the GL thread does with the preview paused there. */
    static void drawAt(DisplayConfig player, FxRenderer renderer, float time) {
        player.seekTo(time);
        renderer.onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void filterAndTransitionRunOverTheirClipsAsThePlayerSteps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaDatabase project = new MediaDatabase();
        project.addClip(photo("a.png"), "image", true);
        project.addClip(photo("b.png"), "image", true);
        // The filter tab's pick on the first clip, the transition screen's on the second.
        FxFilterEntity filter = new FxFilterEntity();
        filter.index = 1;
        filter.filterId = FxManager.getFxIdByPosition(1);
        filter.endTime = 1E10f;
        project.getClip(0).setFxFilter(filter);
        FxTransEntityNew transition = new FxTransEntityNew();
        transition.index = 1;
        transition.transId = ConfigTransActivity.transitionIds[1];
        project.getClip(1).fxTransEntityNew = transition;

        // The editor's set-up of its preview, then its reload of the project (message 8).
        Handler editor = new Handler(Looper.getMainLooper());
        FxConfig.backgroundCode = 2;
        FxManager.init();
        DisplayConfig player = new DisplayConfig(app, editor);
        FxManager.setScreenSize(320, 320);
        player.setRenderRange(0, project.getClipArray().size() - 1);
        FxDataManager manager = new FxDataManager(app, player, editor);
        manager.setMediaDatabase(project);
        manager.resetData(true, 0);
        FxRenderer renderer = ((FxSurfaceView) player.getView()).getRender();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 320);

        // The range builds the first clip at once and the rest on a worker thread: clip, transition, clip.
        VideoTrack track = ((FxSurfaceView) player.getView()).getVideoTrack();
        long end = System.currentTimeMillis() + EditorStart.LIMIT.toMillis();
        while (track.getNodeCount() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(3, track.getNodeCount());
        FxEffect filterFx = FxManager.getFx(app, filter.filterId);
        FxEffect transitionFx = FxManager.getFx(app, transition.transId);
        FxNode first = track.getNode(0);
        FxNode mix = track.getNode(1);
        FxNode second = track.getNode(2);
        assertSame(transitionFx, mix.getEffect());
        // Photo clips give the transition its own second between them.
        float clip = project.getClip(0).duration / 1000f;
        assertEquals(clip, mix.getStartTime(), 1e-4);
        assertEquals(clip + 1f, mix.getEndTime(), 1e-4);
        assertEquals(clip + 1f, second.getStartTime(), 1e-4);
        assertEquals(2 * clip + 1f, player.getTotalOutputTime(), 1e-4);
        assertSame(first.getTexture(0), mix.getTexture(0));
        assertSame(second.getTexture(0), mix.getTexture(1));

        player.pausePlayback();
        // Within the first clip the picture is placed by the move pass, then filtered at the time into the clip.
        drawAt(player, renderer, 0.5f);
        assertSame(first.getTexture(0), first.preEffectA.textures[0]);
        assertNotSame(first.getTexture(0), filterFx.textures[0]);
        assertEquals(0.5f, filterFx.width, 1e-4);
        assertEquals(clip, filterFx.height, 1e-4);
        // The filter draws into a target of its own: it reads the placed picture from another.
        assertNotSame(filterFx.textures[0], first.getEffect().textures[0]);

        // Halfway into the transition: it mixes the placed, filtered first picture with the placed second one,
        // over its own second.
        drawAt(player, renderer, clip + 0.5f);
        assertEquals(0.5f, filterFx.width, 1e-4);
        assertEquals(1f, transitionFx.height, 1e-4);
        assertSame(second.getTexture(0), mix.preEffectB.textures[0]);
        assertNotSame(first.getTexture(0), transitionFx.textures[0]);
        assertNotSame(second.getTexture(0), transitionFx.textures[1]);

        // The second clip has no filter: the first clip's filter is not run again.
        drawAt(player, renderer, clip + 1.75f);
        assertEquals(0.5f, filterFx.width, 1e-4);
        assertTrue(mix.isInRange(clip + 0.5f) && !mix.isInRange(clip + 1.75f));
        // The background the editor set stays black under the pictures.
        assertEquals(2, FxConfig.backgroundCode);
    }

    /** Robolectric's GLES20, also noting which program was in use when a projection matrix was sent. */
    @Implements(GLES20.class)
    public static class ProgramInUse {
        static int inUse, projectionTo;

        @Implementation
        protected static void glUseProgram(int program) {
            inUse = program;
        }

        @Implementation
        protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
            projectionTo = inUse;
        }
    }

    @Test
    @Config(shadows = ProgramInUse.class)
    public void aProgramSendsItsProjectionToItselfWhileAnotherIsStillInUse() {
        ShaderProgram first = new ShaderProgram();
        ShaderProgram second = new ShaderProgram();
        // As linked on the GL thread.
        first.program = 1;
        second.program = 2;
        // The last draw left the first program in use.
        first.apply();
        second.apply();
        assertEquals(second.program, ProgramInUse.projectionTo);
    }

    @Test
    public void aParticleGroupReadAgainHoldsItsConfigsParticlesOnce() throws Exception {
        File config = tmp.newFile("particle.json");
        try (java.io.FileWriter w = new java.io.FileWriter(config)) {
            w.write("{\"num\":\"2\",\"moveFactorDirectionControl\":\"up\",\"positionXControl\":\"array\",\"positionX\":[0.1,0.9],"
                    + "\"positionYControl\":\"array\",\"positionY\":[0.2,0.8],\"colorControl\":\"array\",\"color\":[\"FF0000\",\"00FF00\"],"
                    + "\"areaControl\":\"array\",\"area\":[0.05,0.05],\"speedXControl\":\"array\",\"speedX\":[0,0],"
                    + "\"speedYControl\":\"array\",\"speedY\":[0.1,0.1],\"moveFactorSpeedControl\":\"array\",\"moveFactorSpeed\":[1,1]}");
        }
        org.dradelor.videoeditor.database.FxParticleGroup group = new org.dradelor.videoeditor.database.FxParticleGroup("spark.png");
        group.produceParticles(config.getPath());
        assertEquals(2, group.produceParticles(config.getPath()).size());
    }
}
