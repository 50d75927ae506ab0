package tv.standin;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inspector.WindowInspector;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.Toast;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import server.standin.ServerStandIn;

/**
 * Stand-in for the TV box, which isn't here: it starts the server stand-in on a loopback port,
 * points the app at it and launches the manifest's launcher activity under Robolectric (a 1920x1080
 * television screen, native graphics, no touch mode). Then it reads remote-control lines from the
 * file named as its argument, or from standard input: a key name (DPAD_UP, DPAD_CENTER, ENTER,
 * BACK, MENU: any KeyEvent.KEYCODE_ name without its prefix), "text ..." (typed into the focused
 * view), "wait ms" (the app's clock moves on that much, and as much real time passes) or
 * "shot name" (target/tv/name.png), or "launch" (the launcher again, once the app has left the
 * screen; preferences and files stay). After each line it prints the foreground activity, the
 * focused view, the texts on screen and a showing toast. Activities the app starts are launched,
 * finished ones closed, and a result goes back to the activity that asked for it before it
 * resumes (printed). Frames come only as the clock moves on. As the TV's decoder, every media
 * source the app plays lasts MEDIA_MS.
 * Run by main() through JUnitCore (not a test: surefire doesn't pick up this name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi", shadows = {TvStandIn.TvResources.class, TvStandIn.TvVideoView.class})
public class TvStandIn {

    /** Clock time the launcher runs after it starts, before the first remote line. */
    static final long START_MS = 5000;
    /** Clock time after each key or text, for the app to react. */
    static final long REACT_MS = 200;
    static final long STEP_MS = 50;
    /** Length of every media source the app plays. */
    static final int MEDIA_MS = 30000;

    private final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Each activity started for a result: the activity that asked and the intent it started. */
    private final Map<Activity, Map.Entry<Activity, Intent>> requests = new HashMap<>();
    /** Each VideoView whose source was set since it was last prepared, and how long each has played. */
    private static final Set<VideoView> unprepared = Collections.newSetFromMap(new WeakHashMap<>());
    private final Map<VideoView, Long> videoPlayed = new WeakHashMap<>();
    private Application app;
    private Toast toast;
    private long toastUntil;

    /**
     * A TV's framework starts out of touch mode: a view not yet attached reads this setting, true in
     * Robolectric's framework, so a focus asked for in onCreate would be refused.
     */
    @Implements(Resources.class)
    public static class TvResources extends ShadowResources {
        @RealObject
        private Resources resources;

        @Implementation
        protected boolean getBoolean(int id) {
            return id != com.android.internal.R.bool.config_defaultInTouchMode && reflector(Framework.class, resources).getBoolean(id);
        }

        @ForType(Resources.class)
        interface Framework {
            @Direct
            boolean getBoolean(int id);
        }
    }

    /** Android's VideoView: a TV prepares each source the app sets, also the same one again after stopPlayback. */
    @Implements(VideoView.class)
    public static class TvVideoView extends ShadowVideoView {
        @RealObject
        private VideoView view;

        @Implementation
        protected void setVideoPath(String path) {
            super.setVideoPath(path);
            unprepared.add(view);
        }

        @Implementation
        protected void setVideoURI(Uri uri) {
            super.setVideoURI(uri);
            unprepared.add(view);
        }
    }

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("tv.keys", args[0]);
        }
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = JUnitCore.runClasses(TvStandIn.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(MEDIA_MS, 100));
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        ShadowChoreographer.setPaused(true);
        ServerStandIn server = new ServerStandIn(0);
        server.pointApp(app);
        out.println("server stand-in at " + server.url());
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null);
        advance(START_MS);
        out.println("> (start)");
        report();
        String file = System.getProperty("tv.keys");
        InputStream input = file == null ? System.in : new FileInputStream(file);
        BufferedReader lines = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
        for (String line; (line = lines.readLine()) != null; ) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                out.println("> " + line);
                command(line);
                report();
            }
        }
        server.stop();
    }

    private void command(String line) throws Exception {
        String[] parts = line.split("\\s+", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        if (parts[0].equals("wait")) {
            advance(Long.parseLong(arg));
        } else if (parts[0].equals("launch")) {
            if (stack.isEmpty()) {
                launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null);
            } else {
                out.println("  (the app is still on the screen)");
            }
            advance(REACT_MS);
        } else if (stack.isEmpty()) {
            return;
        } else if (parts[0].equals("shot")) {
            File png = new File("target/tv", arg + ".png");
            png.getParentFile().mkdirs();
            try (OutputStream file = new FileOutputStream(png)) {
                screen().compress(Bitmap.CompressFormat.PNG, 100, file);
            }
            out.println("  saved    " + png.getPath());
        } else if (parts[0].equals("text")) {
            View focused = window().findFocus();
            Editable text = focused instanceof TextView ? ((TextView) focused).getEditableText() : null;
            if (text == null) {
                out.println("  (the focused view takes no text)");
            } else {
                TextView view = (TextView) focused;
                int start = Math.max(0, Math.min(view.getSelectionStart(), view.getSelectionEnd()));
                text.replace(start, Math.max(start, view.getSelectionEnd()), arg);
            }
            advance(REACT_MS);
        } else {
            try {
                press(KeyEvent.class.getField("KEYCODE_" + parts[0]).getInt(null));
            } catch (NoSuchFieldException unknown) {
                out.println("  (no such key or command: " + parts[0] + ")");
            }
            advance(REACT_MS);
        }
    }

    /** A remote's key: down and up to the foreground window; an arrow no view takes moves the focus. */
    private void press(int code) {
        View window = window();
        long now = SystemClock.uptimeMillis();
        boolean handled = window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
        int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        View focused = window.findFocus();
        if (!handled && direction != 0 && focused != null) {
            View next = focused.focusSearch(direction);
            if (next != null) {
                next.requestFocus(direction);
            }
        } else if (!handled && direction != 0) {
            window.restoreDefaultFocus();
        }
    }

    /** Runs the app's clock on in steps, real time alongside, following the activities it starts and finishes. */
    private void advance(long millis) throws Exception {
        for (long t = 0; t < millis; t += STEP_MS) {
            Thread.sleep(STEP_MS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(STEP_MS, millis - t)));
            for (ShadowActivity.IntentForResult next; !stack.isEmpty()
                    && (next = shadowOf(top().get()).getNextStartedActivityForResult()) != null; ) {
                launch(next.intent, next.requestCode >= 0 ? Map.entry(top().get(), next.intent) : null);
            }
            if (!stack.isEmpty()) {
                for (View window : windows()) {
                    play(window);
                }
            }
            Toast latest = ShadowToast.getLatestToast();
            if (latest != toast) {
                toast = latest;
                toastUntil = SystemClock.uptimeMillis() + (latest.getDuration() == Toast.LENGTH_LONG ? 3500 : 2000);
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> controller = stack.get(i);
                if (controller.get().isFinishing()) {
                    stack.remove(i);
                    boolean shown = i == stack.size();
                    if (shown) {
                        controller.pause();
                    }
                    if (shown && !stack.isEmpty()) {
                        top().restart();
                    }
                    Map.Entry<Activity, Intent> request = requests.remove(controller.get());
                    if (request != null && !request.getKey().isFinishing() && !request.getKey().isDestroyed()) {
                        ShadowActivity finished = shadowOf(controller.get());
                        shadowOf(request.getKey()).receiveResult(request.getValue(), finished.getResultCode(), finished.getResultIntent());
                        out.println("  result   " + finished.getResultCode() + " to " + request.getKey().getClass().getName());
                    }
                    if (shown && !stack.isEmpty()) {
                        top().resume();
                    }
                    if (shown) {
                        controller.stop();
                    }
                    controller.destroy();
                }
            }
        }
    }

    /**
     * Android's VideoView, which Robolectric's shadow never plays: as the TV's decoder, each source set
     * is prepared at the next step and completes after MEDIA_MS of playing.
     */
    private void play(View view) {
        if (view instanceof VideoView) {
            ShadowVideoView video = shadowOf((VideoView) view);
            String source = video.getVideoURIString() != null ? video.getVideoURIString() : video.getVideoPath();
            if (source != null && unprepared.remove(view)) {
                videoPlayed.put((VideoView) view, 0L);
                if (video.getOnPreparedListener() != null) {
                    video.getOnPreparedListener().onPrepared(new MediaPlayer());
                }
            } else if (source != null && video.getCurrentVideoState() == ShadowVideoView.START
                    && videoPlayed.merge((VideoView) view, STEP_MS, Long::sum) == MEDIA_MS && video.getOnCompletionListener() != null) {
                video.getOnCompletionListener().onCompletion(new MediaPlayer());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                play(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void launch(Intent intent, Map.Entry<Activity, Intent> request) throws Exception {
        ComponentName component = intent.getComponent();
        ResolveInfo found = component == null ? app.getPackageManager().resolveActivity(intent, 0) : null;
        if (found != null) {
            component = new ComponentName(found.activityInfo.packageName, found.activityInfo.name);
        }
        if (component == null) {
            out.println("  (no activity on this TV for " + intent + ")");
            return;
        }
        ActivityController<? extends Activity> previous = stack.isEmpty() ? null : top().pause();
        Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        if (request != null) {
            requests.put(controller.get(), request);
        }
        stack.add(controller.setup());
        if (previous != null) {
            previous.stop();
        }
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /** The shown windows of the foreground activity, its own first, then its dialogs and pop-ups. */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        Activity activity = top().get();
        IBinder token = activity.getWindow().getAttributes().token;
        for (View root : WindowInspector.getGlobalWindowViews()) {
            IBinder owner = ((WindowManager.LayoutParams) root.getLayoutParams()).token;
            if (root.isShown() && (owner == token || owner == activity.getWindow().getDecorView().getWindowToken())) {
                windows.add(root);
            }
        }
        return windows;
    }

    /** The foreground activity's windows drawn one over the other where they stand, dimmed behind a dialog. */
    private Bitmap screen() {
        List<View> windows = windows();
        Bitmap screen = Bitmap.createBitmap(windows.get(0).getWidth(), windows.get(0).getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        Rect at = new Rect();
        for (View window : windows) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
            }
            Gravity.apply(params.gravity, window.getWidth(), window.getHeight(), new Rect(0, 0, screen.getWidth(), screen.getHeight()),
                    params.x, params.y, at);
            canvas.save();
            canvas.translate(at.left, at.top);
            window.draw(canvas);
            canvas.restore();
        }
        return screen;
    }

    private View window() {
        List<View> windows = windows();
        return windows.get(windows.size() - 1);
    }

    private void report() {
        if (stack.isEmpty()) {
            out.println("  (no activity: the app has left the screen)");
            return;
        }
        View focused = window().findFocus();
        out.println("  activity " + top().get().getClass().getName());
        out.println("  focus    " + (focused == null ? "none" : focused.getClass().getSimpleName() + name(focused)));
        StringBuilder texts = new StringBuilder();
        for (View window : windows()) {
            texts(window, texts);
        }
        out.println("  texts   " + texts);
        if (toast != null && !shadowOf(toast).isCancelled() && SystemClock.uptimeMillis() < toastUntil) {
            out.println("  toast    \"" + ShadowToast.getTextOfLatestToast() + '"');
        }
    }

    private String name(View view) {
        try {
            return " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException noName) {
            return "";
        }
    }

    private void texts(View view, StringBuilder texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
