/*
 * Walks a user's taps from the splash screen through home and the screens it opens within three
 * taps, and on each screen checks every visible clickable control. touch sends a down and an up
 * through the window at a control's middle, and open also takes the activity that tap started.
 * checkControl asserts that the control has a size, lies on the screen and is the view a touch
 * there reaches, as found by reachedBy. Before the studio step, the test writes a video file and
 * registers its metadata and a frame with the shadow media retriever, so My Studio has a row to
 * show.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.syvirel.lyricalvideomaker.AppStart;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The screens within three touches of home, on a phone of 360 by 740 dp, each reached by a touch on the control a user taps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class ScreenWalkTest {

    /**
     * Holds the photo picked in the photo picker and is removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void everyControlNearHomeIsOnTheScreenAndTakesATouch() throws Exception {
        Activity splash = AppStart.launchFromManifest();
        // Grants the permissions the splash asks for.
        AppStart.answerPermissions(splash, true);
        // Lets the splash run its delayed work so that it starts home.
        AppStart.waitOnMainThread(Duration.ofSeconds(6));
        Activity home = AppStart.start(shadowOf(splash).getNextStartedActivity());
        checkControls(home.getWindow().getDecorView());

        Activity picker = AppStart.start(open(home, home.findViewById(R.id.btn_home_new_video)));
        checkControls(picker.getWindow().getDecorView());
        checkControls(AppStart.start(open(picker, picker.findViewById(R.id.btn_choose_camera))).getWindow().getDecorView());
        // The picker is handed the result the system picker would return, since no system picker
        // runs under Robolectric.
        File photo = EditorStart.photo(folder.getRoot(), "beach.png");
        ((EditorChooseActivityTab) picker).onActivityResult(EditorChooseActivityTab.REQUEST_SYSTEM_PICKER, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        Activity editor = EditorStart.open(open(picker, picker.findViewById(R.id.btn_choose_next))).get();
        for (int tab : new int[]{R.id.toolbox_theme, R.id.toolbox_preset_music, R.id.toolbox_edit, R.id.toolbox_setting}) {
            touch(editor.findViewById(tab));
            // A tab counts as opened only if it is checked after the touch.
            assertTrue("a touch on " + name(editor.findViewById(tab)) + " left its tab unchosen", ((Checkable) editor.findViewById(tab)).isChecked());
            checkControls(editor.getWindow().getDecorView());
        }

        // A video made before, in the output folder; the device decodes its frames.
        File made = new File(StoragePaths.getOutputDirPath(1), "trip.mp4");
        // The file only has to exist; the metadata and frame below are what the shadow retriever
        // returns for its path.
        Files.write(made.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        DataSource source = DataSource.toDataSource(made.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "8");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "8");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // The frame sits at 1,000,000 µs, one second into the 2000 ms video.
        ShadowMediaMetadataRetriever.addFrame(source, 1000000L, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        Activity studio = AppStart.start(open(home, home.findViewById(R.id.btn_home_studio)));
        ListView videos = (ListView) studio.findViewById(R.id.draftbox_listview);
        // Waits up to 100 ms for the list to load its rows.
        assertTrue("My Studio lists no video", AppStart.waitUntil(Duration.ofMillis(100), () -> videos.getChildCount() > 0));
        checkControls(studio.getWindow().getDecorView());
        touch(studio.findViewById(R.id.btn_studio_tab_drafts));
        checkControls(studio.getWindow().getDecorView());
        Activity store = AppStart.start(open(home, home.findViewById(R.id.btn_home_materials)));
        checkControls(store.getWindow().getDecorView());
        ViewGroup categories = (ViewGroup) store.findViewById(R.id.lv_material_category);
        // Each category row opens its own screen; only the first one's manage action is followed.
        for (int row = 0; row < categories.getChildCount(); row++) {
            Activity category = AppStart.start(open(store, categories.getChildAt(row)));
            checkControls(category.getWindow().getDecorView());
            if (row == 0) {
                checkControls(AppStart.start(open(category, category.findViewById(R.id.action_material_manage))).getWindow().getDecorView());
            }
        }

        // The settings list is opened afresh on each pass and its row-th row is followed; the pass
        // with row equal to the row count only checks the list and stops.
        for (int row = 0; ; row++) {
            touch(home.findViewById(R.id.btn_home_settings));
            AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue("a touch on btn_home_settings showed no list", settings.isShowing());
            checkControls(settings.getWindow().getDecorView());
            if (row == settings.getListView().getCount()) {
                break;
            }
            Activity screen = AppStart.start(open(home, settings.getListView().getChildAt(row)));
            checkControls(screen.getWindow().getDecorView());
            View tips = screen.findViewById(R.id.setting_edit_skill_listview);
            // Only settings screens with a tips list have a next step, which is the list's first
            // row.
            if (tips != null) {
                checkControls(AppStart.start(open(screen, ((ViewGroup) tips).getChildAt(0))).getWindow().getDecorView());
            }
        }
    }

    /** The screen a user's touch on the view opens. */
    private static Intent open(Activity from, View view) {
        touch(view);
        // Takes, and so removes, the activity the touch started, so an older start cannot pass for
        // this one.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("a touch on " + name(view) + " opened nothing", next);
        return next;
    }

    /** A user's tap at the middle of the view: down and up through its window, then the press's short wait. */
    private static void touch(View view) {
        // Checked first, so a control that is covered or off the screen fails here rather than
        // silently missing the touch.
        checkControl(view.getRootView(), view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up share one time and one point, so the view sees a tap, not a drag or a long
        // press.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        AppStart.waitOnMainThread(Duration.ofMillis(500));
    }

    private static void checkControls(View view) {
        // An invisible view's whole subtree is skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.isClickable()) {
            checkControl(view.getRootView(), view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                checkControls(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** A control is more than 0 px each way; unless it scrolls into view, its middle is on the screen and a touch there reaches it. */
    private static void checkControl(View root, View view) {
        // Runs pending main-thread work so that sizes and positions are current.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(name(view) + " is " + view.getWidth() + " x " + view.getHeight() + " px",
                view.getWidth() > 0 && view.getHeight() > 0);
        // Inside a list, pager or scroll view a control may lie off the screen, so for such a
        // control only its size is checked.
        for (View parent = view; parent != root; parent = (View) parent.getParent()) {
            if (parent instanceof AdapterView || parent instanceof ScrollView || parent instanceof HorizontalScrollView
                    || parent.getClass().getSimpleName().matches(".*(ViewPager|RecyclerView)")) {
                return;
            }
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        assertTrue(name(view) + " is off the screen, at " + at[0] + ", " + at[1],
                x >= 0 && y >= 0 && x < root.getWidth() && y < root.getHeight());
        View reached = reachedBy(root, x, y);
        // Walks up from the reached view; the check passes when the control is that view or one of
        // its ancestors, and fails when reached is null or the walk passes the top of the window.
        for (View inside = reached; inside != view; inside = (View) inside.getParent()) {
            assertNotNull("a touch on " + name(view) + " reaches " + name(reached), inside);
            if (!(inside.getParent() instanceof View)) {
                throw new AssertionError("a touch on " + name(view) + " reaches " + name(reached));
            }
        }
    }

    /** The view a touch at (x, y) goes to, as a window hands it down: the topmost child under it that takes touches. */
    private static View reachedBy(View view, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Uses window coordinates, as the touch does, so positions of nested views compare
        // directly.
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            // The last child is drawn on top, so it is tried first.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View reached = reachedBy(((ViewGroup) view).getChildAt(i), x, y);
                if (reached != null) {
                    return reached;
                }
            }
        }
        // An AdapterView counts even if it is not clickable, since it takes touches for its rows.
        return view.isClickable() || view.isLongClickable() || view instanceof AdapterView ? view : null;
    }

    private static String name(View view) {
        if (view == null) {
            return "nothing";
        }
        // A view without an id is named by its class.
        return view.getId() == View.NO_ID ? view.getClass().getSimpleName() : view.getResources().getResourceEntryName(view.getId());
    }
}
