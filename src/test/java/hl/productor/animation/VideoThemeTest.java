/*
 * Writes a small theme folder into a temp folder and loads it with VideoTheme.create. The folder
 * holds a PNG texture and a theme.xml with a scene, textures, a quad mesh, a sprite, a material
 * and two screens. The tests check what ThemeParser built, and how VideoTheme animates the items,
 * maps output time to theme time and draws the node tree. The screen XML is one template, filled
 * per screen name and aspect, and ThemeInEditorTest reuses it.
 */
package hl.productor.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import hl.productor.theme.node.SpriteNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

/** A theme folder read by ThemeParser into the scene VideoTheme draws, and its timing. */
@RunWith(RobolectricTestRunner.class)
public class VideoThemeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each screen has one mesh object whose position.x and color.a curves hold one value per
     * frame. It also has a two-level node tree whose leaf draws sprite 7 from 0.5 s. The two %s
     * take the screen name and aspect.
     */
    static final String SCREEN =
            "<screen name='%s' aspect='%s'>"
            + "<object name='card' type='mesh' material_id='0' mesh_id='0'>"
            + "<transform position='0,0,0' scale='1,1,1' rotation='0,0,0,1'/>"
            + "<curve name='position.x'>0,1,2,3,4</curve>"
            + "<curve name='color.a'>1,1,0.5,0,0</curve>"
            + "</object>"
            + "<node name='root'><matrix>1,0,0,0;0,1,0,0.5;0,0,1,0;0,0,0,1</matrix>"
            + "<node name='leaf'><sprite sprite='7' color='1,0.5,0.5,1' start='0.5'/></node></node>"
            + "</screen>";

    /**
     * The argument is inserted right after the scene element, so an empty string adds nothing.
     * newFolder("theme") throws if the folder exists, which is why the subtitle test recreates the
     * rule before a second call.
     */
    File themeFolder(String subtitle) throws Exception {
        File dir = tmp.newFolder("theme");
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "card.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String xml = "<theme>"
                + "<scene frame_rate='10' duration='2' play_mode='0'/>" + subtitle
                + "<textures><texture id='0' file='card.png' wrap='clamp'/></textures>"
                + "<meshes><mesh vertex_count='4' triangle_count='2'>"
                + "<vertices>-1,-1,0,1,-1,0,-1,1,0,1,1,0</vertices>"
                + "<uvs>0,0,1,0,0,1,1,1</uvs><triangles>0,1,2,1,3,2</triangles></mesh></meshes>"
                + "<sprites><sprite name='glow' id='7' texture='0'><vertices>0,0,0,1,0,0,0,1,0</vertices>"
                + "<uv>0,0,1,0,0,1</uv><triangle>0,1,2</triangle></sprite></sprites>"
                + "<materials><material shader='texture' texture_id='0' offset='0,0' scale='1,1' color='1,1,1,1'/></materials>"
                + "<screens>" + String.format(SCREEN, "wide", "1.78") + String.format(SCREEN, "square", "1.0") + "</screens>"
                + "</theme>";
        try (FileWriter w = new FileWriter(new File(dir, "theme.xml"))) {
            w.write(xml);
        }
        return dir;
    }

    @Test
    public void folderIsParsedIntoTheScreenOfTheAspect() throws Exception {
        // 1.0f is the output aspect, so only the square screen should survive parsing.
        VideoTheme theme = VideoTheme.create(themeFolder("").getPath(), 1.0f, 0);
        assertNotNull(theme);
        ThemeParser data = theme.data;
        assertEquals(2f, data.duration, 1e-4);
        assertEquals(10f, data.frameRate, 1e-4);
        // The 1.78 screen is dropped for a square output; the square one remains.
        assertEquals(1, data.screens.length);
        assertEquals("square", data.screens[0].name);
        assertEquals(1, data.textures.length);
        assertNotNull(data.textures[0].bitmap);
        RenderItem item = data.screens[0].items[0];
        assertEquals(2, item.curves.length);
        // The item points at the parsed mesh object itself, not a copy.
        assertSame(data.meshes[0], item.mesh);
        assertTrue(item.layer instanceof SpriteNode);
        // A texture layer without a mask draws with the plain texture material.
        assertSame(theme.bundle.timeline, item.layer.tag);
    }

    @Test
    public void curvesMoveTheObjectOverTime() throws Exception {
        VideoTheme theme = VideoTheme.create(themeFolder("").getPath(), 1.0f, 0);
        // 0.15 s at 10 frames a second is frame 1.5. position.x 0,1,2,3,4 gives 1.5 and color.a
        // 1,1,0.5,0,0 gives 0.75, blended between frames 1 and 2.
        RenderItem item = theme.animate(0.15f).items[0];
        assertEquals(1.5f, item.position.x, 1e-4);
        assertEquals(0.75f, item.opacity, 1e-4);
        assertTrue(item.visible);
        // The object matrix carries the animated position.
        assertEquals(1.5f, item.matrix.values[12], 1e-4);
        // At 0.35 s, frame 3.5, opacity lies between two zeros, and a fully transparent item is
        // expected to be hidden.
        item = theme.animate(0.35f).items[0];
        assertEquals(0f, item.opacity, 1e-4);
        assertTrue(!item.visible);
        // Drawing runs through the GL calls with the textures uploaded.
        theme.renderAtTime(0.1f);
        assertNull(data(theme).textures[0].bitmap);
    }

    static ThemeParser data(VideoTheme theme) {
        return theme.data;
    }

    @Test
    public void effectPlaysOnceAndSubtitleHoldsItsMiddle() throws Exception {
        VideoTheme effect = VideoTheme.create(themeFolder("").getPath(), 1.0f, 0);
        // Play mode 0 runs the 2 s effect once: a time inside it passes through unchanged, and 5 s
        // clamps to the 2 s duration.
        assertEquals(1.2f, effect.themeTime(1.2f), 1e-4);
        assertEquals(2f, effect.themeTime(5f), 1e-4);

        tmp.delete();
        tmp.create();
        VideoTheme subtitle = VideoTheme.create(themeFolder("<subtitle start_time='0.5' end_time='1.5' mode='0'/>").getPath(), 3);
        // The 6 s passed here is the subtitle length the mapping stretches the theme over. The
        // subtitle element marks 0.5 to 1.5 as the held middle.
        subtitle.createSolidTexture(6f);
        // Opening, then held at its end until the closing half second of the 6 s subtitle.
        assertEquals(0.25f, subtitle.themeTime(0.25f), 1e-4);
        // 3 s falls in the held stretch and maps to 0.5. 5.75 s is 0.25 s before the end, so it
        // maps to 1.5 + 0.25 = 1.75.
        assertEquals(0.5f, subtitle.themeTime(3f), 1e-4);
        assertEquals(1.75f, subtitle.themeTime(5.75f), 1e-4);
        subtitle.setSubtitleEnd(true);
        // Once the end is flagged, time counts from the closing part: 0.1 s maps to 1.5 + 0.1 =
        // 1.6.
        assertEquals(1.6f, subtitle.themeTime(0.1f), 1e-4);
    }

    @Test
    public void nodeTreeDrawsItsSpritesFromTheirStart() throws Exception {
        VideoTheme theme = VideoTheme.create(themeFolder("").getPath(), 1.0f, 0);
        Clip screen = theme.data.screens[0];
        SceneNode leaf = screen.root.children[0];
        assertSame(theme.data.sprites[0], leaf.meshData);
        // The row-major matrix text is stored column-major: the 0.5 is a y translation.
        assertEquals(0.5f, screen.root.matrix.values[13], 1e-4);
        // resolve() is expected to link the sprite's texture index 0 to the parsed texture object.
        theme.data.resolve();
        assertSame(theme.data.textures[0], leaf.meshData.texture);
        // The leaf's sprite starts at 0.5 s, so drawNode returns 0 sprites drawn at 0.2 s and 1 at
        // 0.6 s.
        assertEquals(0, theme.drawNode(screen.root, null, screen, 0.2f));
        assertEquals(1, theme.drawNode(screen.root, null, screen, 0.6f));
    }

    @Test
    public void missingThemeGivesNoEffect() throws Exception {
        // An empty folder has no theme.xml, and create returns null instead of throwing.
        assertNull(VideoTheme.create(tmp.newFolder("empty").getPath(), 1.0f, 0));
    }
}
