/*
 * Drives the app's screens under Robolectric into the state a device would leave them in, and then
 * steps the preview's rendering by hand. The entry points chain together: fromPicker walks the
 * home screen and the picker to the intent the picker starts. open grants storage and audio
 * permissions, binds the three services to binders from real service instances, builds the screen
 * and gives it focus. renderer finds the GL view's renderer and feeds it the surface callbacks.
 * The draw loops then alternate one rendered frame with advancing the main looper by as much time
 * as that frame played, bounded by a wall-clock limit.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.service.AudioClipService;
import com.syvirel.lyricalvideomaker.service.FxSoundService;
import com.syvirel.lyricalvideomaker.service.VoiceClipService;

import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.FxSurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Opens the editor as Android does for the intent its caller sends: storage granted, its services bound to their
 * binders, the window focused. Android's GL thread is the device: {@link #drawFrames} calls the preview's renderer
 * as that thread would.
 */
public final class EditorStart {
    /** The wall-clock limit of a wait on the app's threads: minutes, which a busy machine does not reach. */
    public static final Duration LIMIT = Duration.ofMinutes(5);

    private EditorStart() {
    }

    /** A small photo file, as a camera or gallery leaves one. */
    public static File photo(File folder, String name) throws IOException {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 64x48 ARGB bitmap is written as PNG at quality 100, so the file decodes as a real
            // image whatever extension the name carries.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The editor as the app opens it: home, new video, the files picked in the system picker (one pick), next. */
    public static ActivityController<EditorActivity> fromPicker(File... files) {
        // setup() runs the activity through create, start and resume, so the home screen's views
        // exist before the click.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_home_new_video).performClick();
        // The click only records the started intent in the activity's shadow;
        // getNextStartedActivity hands it on, and gives null if the click started nothing.
        return fromPicker(shadowOf(home).getNextStartedActivity(), files);
    }

    /** The editor as the picker that intent opens leads to it (the store's theme opens one): the files picked, next. */
    public static ActivityController<EditorActivity> fromPicker(Intent chooser, File... files) {
        // The picker is built from the chooser intent it is given, so any extras the caller put
        // there reach it.
        EditorChooseActivityTab picker = Robolectric.buildActivity(EditorChooseActivityTab.class, chooser).setup().get();
        // Needs at least one file, because files[0] is read unconditionally and an empty array
        // throws. A single file comes back as the intent's data URI, as one pick does.
        Intent picked = new Intent().setData(Uri.fromFile(files[0]));
        // Several files replace that intent with one carrying only ClipData, with the first file
        // as its first item and the rest appended in order. For example, three files give a clip
        // of three items and no data URI.
        if (files.length > 1) {
            ClipData clips = new ClipData("picked", new String[]{"image/png"}, new ClipData.Item(Uri.fromFile(files[0])));
            for (int i = 1; i < files.length; i++) {
                clips.addItem(new ClipData.Item(Uri.fromFile(files[i])));
            }
            picked = new Intent();
            picked.setClipData(clips);
        }
        // The result goes straight to onActivityResult with the picker's own request code, in
        // place of the system picker's answer.
        picker.onActivityResult(EditorChooseActivityTab.REQUEST_SYSTEM_PICKER, Activity.RESULT_OK, picked);
        picker.findViewById(R.id.btn_choose_next).performClick();
        return open(shadowOf(picker).getNextStartedActivity());
    }

    public static ActivityController<EditorActivity> open(Intent intent) {
        return open(EditorActivity.class, intent);
    }

    /** Opens the given editor screen (the editor, the old editor, the full-screen preview) the same way. */
    public static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        // Permissions are granted before the screen is built, so checks made while it is created
        // already pass.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        for (Class<? extends Service> type : new Class[]{AudioClipService.class, VoiceClipService.class, FxSoundService.class}) {
            Intent bind = new Intent(app, type);
            // Each service is really created and asked for its binder. Registering that binder for
            // the matching intent makes the screen's bindService calls connect to it rather than
            // to nothing.
            IBinder binder = Robolectric.buildService(type, bind).create().get().onBind(bind);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), binder);
        }
        ActivityController<T> editor = Robolectric.buildActivity(screen, intent).setup();
        // The first idle runs what create, start and resume posted. Focus is given afterwards, and
        // the second idle runs whatever the screen does on gaining focus before the controller is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        editor.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /** The renderer of the GL view a screen put in its GL container: the editor's preview, the export's output. */
    public static FxRenderer renderer(Activity screen) {
        return renderer(screen, R.id.rl_fx_openglview);
    }

    /** The renderer of the GL view in the given container (a tool's preview). */
    public static FxRenderer renderer(Activity screen, int containerId) {
        return renderer(screen.getWindow().getDecorView(), containerId);
    }

    /** The renderer of the GL view in the window a service added last over other apps (the background export's). */
    public static FxRenderer overlayRenderer() {
        // Robolectric's window manager shadow keeps the views added through it in order. The last
        // one is taken, so the overlay must be the most recently added window when this is called.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE))).getViews();
        return renderer(windows.get(windows.size() - 1), R.id.rl_fx_openglview);
    }

    private static FxRenderer renderer(View window, int containerId) {
        ViewGroup container = (ViewGroup) window.findViewById(containerId);
        // The GL view must be the container's first child; otherwise the cast or the lookup fails
        // here.
        FxRenderer renderer = ((FxSurfaceView) container.getChildAt(0)).getRender();
        // The GL thread's surface callbacks are called once with null GL arguments. The width
        // falls back to 320 when the container has not been laid out, and the height is always
        // 320.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, container.getWidth() > 0 ? container.getWidth() : 320, 320);
        return renderer;
    }

    /** Draws frames as the GL thread does, letting the main thread take the player's messages, until the preview's clock passes the given second (a preview held while the engine builds goes on once it is built) or {@link #LIMIT} is reached. */
    public static void drawFrames(FxRenderer renderer, float untilSecond) {
        // The preview clock is read before every frame, so a clock already at or past untilSecond
        // draws nothing.
        drawUntil(renderer, () -> renderer.getCurrentTime() >= untilSecond, LIMIT);
    }

    /** Draws frames as the GL thread does, letting the main thread take the engine's messages, until the condition holds or the wall-clock limit is reached. */
    public static void drawUntil(FxRenderer renderer, BooleanSupplier done, Duration limit) {
        long end = System.currentTimeMillis() + limit.toMillis();
        // The condition is checked before each frame, so one that already holds draws no frame.
        // Reaching the limit returns without failing, which leaves the caller's assertions to
        // catch it.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            drawFrame(renderer);
        }
    }

    /** Draws frames as the GL thread does, letting the main thread take the engine's messages, until the screen starts another or the wall-clock limit is reached; gives that screen's intent. */
    public static Intent drawUntilNextScreen(Activity screen, FxRenderer renderer, Duration limit) {
        long end = System.currentTimeMillis() + limit.toMillis();
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            drawFrame(renderer);
            // getNextStartedActivity takes the intent off the shadow's queue, so a later call will
            // not see it. Null comes back if the limit passes first.
            next = shadowOf(screen).getNextStartedActivity();
        }
        return next;
    }

    /**
     * One frame of the GL thread, then the main thread's messages for as long as the frame moved the preview's clock on
     * (40 ms where it stands), so that the app's timers keep pace with the preview however fast or slowly the machine draws.
     */
    private static void drawFrame(FxRenderer renderer) {
        float before = renderer.getCurrentTime();
        renderer.onDrawFrame(null);
        float played = renderer.getCurrentTime() - before;
        // Example: a clock moving from 1.20 to 1.3234 s gives played 0.1234 and idles round(123.4)
        // = 123 ms. A clock that goes back counts like one that stands.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(played > 0 ? Math.round(played * 1000) : 40));
    }

    /** Waits, the main thread running nothing, until the app's other threads make the condition hold or {@link #LIMIT} is reached. */
    public static void spinUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + LIMIT.toMillis();
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // The main looper is never idled here, so messages posted to it wait, and only the
            // app's other threads can make the condition hold.
            Thread.onSpinWait();
        }
    }
}
