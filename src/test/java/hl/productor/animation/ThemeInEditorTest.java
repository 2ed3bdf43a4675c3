/*
 * Drives the real editor screen. A theme folder and a download record are put where the store
 * would leave them, the editor is opened on photos from a temp folder, and a theme is tapped in
 * its list. The test then polls the preview's track or player until the theme's result appears.
 * Each poll idles the main looper and sleeps briefly, because the player builds nodes on more than
 * one thread. Polling gives up after EditorStart.LIMIT, leaving null for the assert to report.
 */
package hl.productor.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.adapter.SlidingFxAdapter;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.material2.DownloadTask;
import com.syvirel.lyricalvideomaker.model.EffectEntity;
import com.syvirel.lyricalvideomaker.model.FxMediaDatabase;
import com.syvirel.lyricalvideomaker.slideshow.activity.EditorActivity;
import com.syvirel.lyricalvideomaker.slideshow.activity.EditorStart;
import com.syvirel.lyricalvideomaker.view.HorizontalListView;

import hl.productor.fxlib.FxNode;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.FxSurfaceView;
import hl.productor.player.DisplayConfig;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.List;

/** Themes picked in the editor's theme tab (downloaded, built-in), played by the preview's player. */
@RunWith(RobolectricTestRunner.class)
public class ThemeInEditorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The theme as the store leaves it: unpacked in the theme folder under its id, and recorded as downloaded. */
    public static File downloadedTheme(int id) throws Exception {
        // The folder name is the id followed by "material", so id 77 unpacks to 77material under
        // the theme path. The theme itself sits in its scene subfolder.
        File material = new File(StoragePaths.getThemePath(), id + "material");
        File scene = new File(material, "scene");
        scene.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(scene, "card.png"))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder screens = new StringBuilder();
        // One screen per listed aspect, from 0.5625 (9/16) to 1.7778 (16/9), so a screen matches
        // whatever aspect the editor's output has.
        for (String aspect : new String[]{"0.5625", "0.75", "1.0", "1.3333", "1.7778"}) {
            screens.append(String.format(VideoThemeTest.SCREEN, aspect, aspect));
        }
        try (FileWriter w = new FileWriter(new File(scene, "theme.xml"))) {
            // The same scene as VideoThemeTest's folder: 10 frames a second for 2 s, one texture,
            // one quad mesh, sprite id 7 and one texture material.
            w.write("<theme><scene frame_rate='10' duration='2' play_mode='0'/>"
                    + "<textures><texture id='0' file='card.png' wrap='clamp'/></textures>"
                    + "<meshes><mesh vertex_count='4' triangle_count='2'><vertices>-1,-1,0,1,-1,0,-1,1,0,1,1,0</vertices>"
                    + "<uvs>0,0,1,0,0,1,1,1</uvs><triangles>0,1,2,1,3,2</triangles></mesh></meshes>"
                    + "<sprites><sprite name='glow' id='7' texture='0'><vertices>0,0,0,1,0,0,0,1,0</vertices>"
                    + "<uv>0,0,1,0,0,1</uv><triangle>0,1,2</triangle></sprite></sprites>"
                    + "<materials><material shader='texture' texture_id='0' offset='0,0' scale='1,1' color='1,1,1,1'/></materials>"
                    + "<screens>" + screens + "</screens></theme>");
        }
        try (FileWriter w = new FileWriter(new File(material, "config.json"))) {
            // One effect spanning 0 to 2000 ms whose path points at the scene subfolder. The test
            // later expects the project's effect path to equal the parsed theme's folder.
            w.write("{\"effectList\":[{\"type\":1,\"duration\":2000,\"start_time\":0,\"end_time\":2000,\"path\":\"scene/\"}]}");
        }
        // The download record is saved to the download manager's database. sFileName is the id,
        // matching the prefix of the unpacked folder's name.
        DownloadTask task = new DownloadTask();
        task.materialID = "" + id;
        task.materialType = 5;
        task.materialName = "Sunrise";
        task.sFilePath = StoragePaths.getThemeSavePath();
        task.sFileName = "" + id;
        task.state = 3;
        VideoEditorApplication.getInstance().getDownloadManager().database.saveDownload(task);
        // Returns the scene folder, which is the path the parsed VideoTheme is expected to report.
        return scene;
    }

    EditorActivity editorWithPickedPhoto() throws Exception {
        return EditorStart.fromPicker(EditorStart.photo(tmp.getRoot(), "beach.png")).get();
    }

    /** Taps the theme of that id in the editor's theme list, as the user does. */
    public static void pickTheme(Activity editor, int id) {
        HorizontalListView themes = (HorizontalListView) editor.findViewById(R.id.ln_editor_theme);
        SlidingFxAdapter adapter = (SlidingFxAdapter) themes.getAdapter();
        int position = 0;
        // The loop has no bound, so the caller must pass an id the list holds.
        while (adapter.getItemAt(position).id != id) {
            position++;
        }
        // getView with a null convertView builds the row view that performItemClick passes to the
        // click listener, as a real tap would.
        themes.performItemClick(adapter.getView(position, null, themes), position, position);
    }

    /** The theme the preview's track draws, once the player has built it. */
    public static VideoTheme themeOnTrack(Activity editor) throws Exception {
        // The preview's FxSurfaceView is the first child of the GL container view.
        FxSurfaceView view = (FxSurfaceView) ((ViewGroup) editor.findViewById(R.id.rl_fx_openglview)).getChildAt(0);
        long end = System.currentTimeMillis() + EditorStart.LIMIT.toMillis();
        while (System.currentTimeMillis() < end) {
            // Idling first runs any messages the player has posted before the node list is read.
            shadowOf(Looper.getMainLooper()).idle();
            // canvasNodes is read by reflection and copied into an array before the loop, so nodes
            // added meanwhile by another thread do not disturb the iteration.
            List<FxNode> canvas = ReflectionHelpers.getField(view.getVideoTrack(), "canvasNodes");
            for (FxNode node : canvas.toArray(new FxNode[0])) {
                if (node.getEffect() instanceof VideoTheme) {
                    return (VideoTheme) node.getEffect();
                }
            }
            // The short sleep gives worker threads time between passes. Once LIMIT passes the loop
            // ends, and null tells the caller no theme was built.
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void themePickedInTheEditorIsDrawnByThePreview() throws Exception {
        File scene = downloadedTheme(77);
        EditorActivity editor = editorWithPickedPhoto();
        FxRenderer renderer = EditorStart.renderer(editor);

        pickTheme(editor, 77);

        VideoTheme theme = themeOnTrack(editor);
        assertNotNull(theme);
        // The project keeps the theme read from its folder.
        MediaDatabase project = ReflectionHelpers.getField(editor, "mediaDatabase");
        assertEquals(77, project.getFxThemeU3DEntity().fxThemeId);
        assertEquals(theme.path, project.getFxThemeU3DEntity().u3dThemeEffectArr.get(0).u3dEffectPath);
        assertEquals(scene.getPath(), new File(theme.path).getPath());
        // Not drawn yet: the card still waits for its upload, the object at its first key.
        assertNotNull(theme.data.textures[0].bitmap);
        assertEquals(0f, theme.data.screens[0].items[0].position.x, 0f);

        // drawFrames moves the renderer to at least 1.0 s. At 10 frames a second that is frame 10
        // of the position.x curve 0,1,2,3,4, which holds its last value, 4, past frame 4.
        EditorStart.drawFrames(renderer, 1.0f);
        assertTrue(renderer.getCurrentTime() >= 1.0f);
        // Drawn through the theme's scene: the card went up to GL and the object followed its curve.
        assertNull(theme.data.textures[0].bitmap);
        assertEquals(4f, theme.data.screens[0].items[0].position.x, 1e-4);
    }

    @Test
    public void theBuiltInFadeThemeDissolvesBetweenTheClipsInThePreviewAndAddsItsSong() throws Exception {
        EditorActivity editor = EditorStart.fromPicker(EditorStart.photo(tmp.getRoot(), "a.png"),
                EditorStart.photo(tmp.getRoot(), "b.png")).get();

        pickTheme(editor, 1);

        // The preview plays the theme's transition, dissolve, from the first photo into the second.
        EffectEntity between = null;
        long end = System.currentTimeMillis() + EditorStart.LIMIT.toMillis();
        // Loops until the preview holds an effect with id 2010 whose clipEntity1 is the second
        // clip. The player's database is read again on each pass, and its list is copied to an
        // array while a worker may still be filling it.
        while (between == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            FxMediaDatabase preview = ReflectionHelpers.<DisplayConfig>getField(editor, "player").getMediaDatabase();
            for (EffectEntity effect : preview.getEffectList().toArray(new EffectEntity[0])) {
                if (effect.effectID == 2010 && effect.clipEntity1 == preview.getClipList().get(1)) {
                    between = effect;
                }
            }
            Thread.sleep(20);
        }
        assertNotNull(between);
        // The transition is expected to span one second, the same fixed length EffectChainTest
        // sees between photo clips.
        assertEquals(1.0f, between.endTime - between.startTime, 1e-4);
        // Its song, bundled with the app, plays under the whole project.
        MediaDatabase project = ReflectionHelpers.getField(editor, "mediaDatabase");
        assertEquals(1, project.getFxThemeU3DEntity().fxThemeId);
        File song = new File(project.getSoundList().get(0).path);
        // The song is expected at a fixed name in the preload music folder, and non-empty, so a
        // real file is in place.
        assertEquals(new File(StoragePaths.getPreloadMusicDir(), "music_new_york_love.aac"), song);
        assertTrue(song.length() > 0);
        // gVideoEndTime equal to the project's total duration means the song runs under the whole
        // timeline, not just one clip.
        assertEquals(project.getTotalDuration(), project.getSoundList().get(0).gVideoEndTime);
    }
}
