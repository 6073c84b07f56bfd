package com.landelia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the part of Android's host for the app under Robolectric: it starts each activity the app
 * asks for (explicit intents of this app and of the stand-ins), keeps the back stack with its
 * lifecycle, hands a finished activity's result back to the one that asked for it, and runs the
 * main looper with its clock. Intents for other apps (store, browser, dialer) are only recorded.
 */
public class AppHost {

    /** An activity of the back stack, with what started it for a result. */
    public static class Entry {
        public final ActivityController<? extends Activity> controller;
        public final Entry caller;
        public final Intent intent;
        public final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Entry caller, Intent intent, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /** Answers another app gives instead of running the screen an intent names, when not null. */
    public java.util.function.Function<Intent, Intent> answers = intent -> null;
    public final List<Entry> stack = new ArrayList<>();
    /** Intents the app sent to other apps. */
    public final List<Intent> outside = new ArrayList<>();

    public Activity launch(Intent intent) {
        return start(intent, null, -1);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        Activity top = top();
        return type.isInstance(top) ? (T) top : null;
    }

    /** Runs the host for the given time of the app's clock, in steps of 50 ms. */
    public void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            step();
        }
    }

    /** Runs the host until the condition holds, for up to 10 s of real time. */
    public void runUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there; top screen: " + top());
            }
            step();
        }
    }

    /** One turn: the main looper runs 50 ms of its clock, then the host answers what the app asked. */
    public void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(5);
        boolean changed = true;
        while (changed) {
            changed = false;
            ShadowActivity.IntentForResult next;
            while (top() != null && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
                Intent answer = answers.apply(next.intent);
                if (answer != null) {
                    shadowOf(top()).receiveResult(next.intent, Activity.RESULT_OK, answer);
                } else {
                    start(next.intent, stack.get(stack.size() - 1), next.requestCode);
                }
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).controller.get().isFinishing()) {
                    finish(i);
                    changed = true;
                    break;
                }
            }
        }
    }

    private Activity start(Intent intent, Entry caller, int requestCode) {
        Class<? extends Activity> type = activityClass(intent);
        if (type == null) {
            outside.add(intent);
            return null;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                stack.remove(stack.size() - 1).controller.pause().stop().destroy();
            }
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (type.isInstance(stack.get(i).controller.get())) {
                    while (stack.size() > i) {
                        stack.remove(stack.size() - 1).controller.pause().stop().destroy();
                    }
                    break;
                }
            }
        }
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            below.controller.pause();
        }
        Entry entry = new Entry(Robolectric.buildActivity(type, intent).setup(), requestCode >= 0 ? caller : null, intent, requestCode);
        stack.add(entry);
        if (below != null) {
            below.controller.stop();
        }
        return entry.controller.get();
    }

    private void finish(int index) {
        boolean wasTop = index == stack.size() - 1;
        Entry done = stack.remove(index);
        if (wasTop) {
            done.controller.pause();
        }
        if (done.caller != null && stack.contains(done.caller)) {
            ShadowActivity finished = shadowOf(done.controller.get());
            shadowOf(done.caller.controller.get()).receiveResult(done.intent, finished.getResultCode(), finished.getResultIntent());
        }
        if (wasTop && !stack.isEmpty()) {
            stack.get(stack.size() - 1).controller.restart().start().resume();
        }
        done.controller.stop().destroy();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        if (intent.getComponent() == null) {
            return null;
        }
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    // --- what a screen shows --------------------------------------------------------------------

    /** The screen's title: its action bar's, else its toolbar's, else the activity's. */
    public static String title(Activity activity) {
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                && ((AppCompatActivity) activity).getSupportActionBar().getTitle() != null) {
            return ((AppCompatActivity) activity).getSupportActionBar().getTitle().toString();
        }
        Toolbar toolbar = find(activity.getWindow().getDecorView(), Toolbar.class);
        if (toolbar != null && toolbar.getTitle() != null) {
            return toolbar.getTitle().toString();
        }
        return String.valueOf(activity.getTitle());
    }

    /** The texts shown on the screen, its showing dialog's included, in drawing order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() == 0 && view instanceof EditText ? text.getHint() : text.getText();
            if (shown != null && shown.length() > 0) {
                texts.add(shown.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Gives the device an H.264 video decoder, as a phone has (Robolectric's device has none). */
    public static void addVideoDecoder() {
        android.media.MediaCodecInfo.CodecProfileLevel baseline = new android.media.MediaCodecInfo.CodecProfileLevel();
        baseline.profile = android.media.MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
        baseline.level = android.media.MediaCodecInfo.CodecProfileLevel.AVCLevel41;
        org.robolectric.shadows.ShadowMediaCodecList.addCodec(org.robolectric.shadows.MediaCodecInfoBuilder.newBuilder()
                .setName("device.avc.decoder")
                .setCapabilities(org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(android.media.MediaFormat.createVideoFormat(android.media.MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                        .setProfileLevels(new android.media.MediaCodecInfo.CodecProfileLevel[] {baseline})
                        .setColorFormats(new int[] {android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build());
    }

    /** Taps the item at the position of a laid-out list, as a finger would. */
    public static void tap(androidx.recyclerview.widget.RecyclerView list, int position) {
        View item = list.getLayoutManager().findViewByPosition(position);
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
