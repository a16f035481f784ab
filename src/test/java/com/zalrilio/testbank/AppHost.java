/*
 * As a JUnit rule, it starts the replacement server on port 18080 and marks external storage as
 * mounted before each test. Afterwards it stops the server and clears the app's singletons by
 * reflection, even when the test failed. Activities are kept as a stack of Robolectric controllers
 * alongside a parallel list of request codes. settle repeatedly idles the main looper and calls
 * step, which starts requested activities and services and removes finished activities, until
 * nothing changes for a quiet spell. click, back and frame each end by settling, while type does
 * not.
 */
package com.zalrilio.testbank;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrilio.testbank.data.DataProvider;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part under Robolectric: starts the activities and services the app asks for,
 * keeps the back stack, delivers results and runs the main looper while the network answers.
 * As a rule it runs the replacement server around each test and ends the app's "process" after
 * it, so the next test starts with the app's singletons fresh.
 */
public class AppHost implements TestRule {
    public ReplacementServer server;
    /**
     * This list and requestCodes always have the same length. Entry i of one belongs to entry i of
     * the other, and -1 means no result is expected.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    /**
     * Services are public so tests can inspect the instances the app started.
     */
    public final List<Service> services = new ArrayList<>();

    @Override
    public Statement apply(final Statement base, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                server = ReplacementServer.start(18080);
                ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
                try {
                    base.evaluate();
                } finally {
                    server.stop();
                    // This runs after the server stops, whether the test passed or threw, so no
                    // singleton built during one test reaches the next.
                    endProcess();
                }
            }
        };
    }

    /** What a new process would give the next test: the app's singletons dropped. */
    private static void endProcess() {
        // DataProvider is destroyed through its own method, not only nulled like the fields listed
        // below.
        if (DataProvider.getInstance() != null) {
            DataProvider.getInstance().destroy();
        }
        String[][] singletons = {
                {"com.zalrilio.testbank.utils.net.HttpManager", "mInstance"},
                {"com.zalrilio.testbank.utils.data.ContextUtils", "instance"},
                {"com.zalrilio.testbank.utils.aes.AESCryptManager", "mWxBizeMsgCrypt"},
                {"com.zalrilio.testbank.utils.CollectHelper", "instance"},
                {"com.zalrilio.testbank.utils.RxBus", "defaultInstance"},
                {"com.zalrilio.testbank.utils.UserBehavior.UserBehaviorAspect", "sInstance"},
                {"com.zalrilio.testbank.third.model.WeChatModel", "sInstance"},
                {"com.zalrilio.testbank.third.model.AliModel", "sInstance"},
                {"org.greenrobot.eventbus.EventBus", "defaultInstance"}};
        for (String[] s : singletons) {
            try {
                // Each listed static field is set to null. A class that cannot be found fails the
                // teardown with IllegalStateException rather than being skipped.
                ReflectionHelpers.setStaticField(Class.forName(s[0]), s[1], null);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Logs in through the app's own screens: start, welcome page, password login, home. */
    public Activity login(String mobile, String password) {
        // The app is launched only if no activity is up yet, so login can also continue from a
        // screen a test already reached.
        if (current() == null) {
            launch();
            settle();
        }
        // The welcome screen's login button is tapped only if that screen is on top.
        if (current() instanceof com.zalrilio.testbank.login.activity.WelcomeActivity) {
            click(R.id.btn_login);
        }
        type(R.id.et_user, mobile);
        type(R.id.et_passwd, password);
        click(R.id.login_btn);
        // Throws AssertionError, listing the visible texts, unless the login ends on
        // JuniorActivity.
        return current(com.zalrilio.testbank.question.activity.JuniorActivity.class);
    }

    public Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    public <T extends Activity> T start(Intent intent) {
        // A request code of -1 means the started screen returns no result to anyone.
        return start(intent, -1);
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T start(Intent intent, int requestCode) {
        try {
            // The intent must name a component. Its class is loaded by name and cast unchecked.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty()) {
                // The current top is paused and stopped before the new activity is pushed, as it
                // would be when a new screen covers it.
                top().pause().stop();
            }
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
            stack.add(controller);
            requestCodes.add(requestCode);
            // Robolectric's setup drives the new activity through create, start and resume, so it
            // is on top and visible when returned.
            controller.setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private ActivityController<? extends Activity> top() {
        // Throws on an empty stack. Callers check isEmpty first.
        return stack.get(stack.size() - 1);
    }

    public Activity current() {
        return stack.isEmpty() ? null : top().get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T current(Class<T> cls) {
        Activity a = current();
        if (!cls.isInstance(a)) {
            // The message names the screen actually showing and its texts, so a wrong turn can be
            // read straight from the failure.
            throw new AssertionError("expected " + cls.getSimpleName() + " but on " + (a == null ? "nothing" : a.getClass().getSimpleName()) + " " + texts());
        }
        return (T) a;
    }

    /** Runs the app until nothing new happened for quietMs of real time (at most maxMs). */
    public void settle(long quietMs, long maxMs) {
        long start = System.currentTimeMillis();
        long lastChange = start;
        // Each pass advances the looper clock by 50 ms and runs step. Only changes reported by
        // step reset the quiet timer. With settle(), that means 1.5 s of real time without any, or
        // 30 s at most.
        while (System.currentTimeMillis() - start < maxMs) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (step()) {
                lastChange = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - lastChange >= quietMs) {
                return;
            }
            try {
                // A real-time pause lets background threads, such as network replies from the
                // replacement server, make progress between passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends settling early without rethrowing.
                return;
            }
        }
    }

    public void settle() {
        settle(1500, 30000);
    }

    /** One round of host work: started activities and services, then finished activities. */
    private boolean step() {
        boolean changed = false;
        ShadowActivity.IntentForResult next = nextActivity();
        while (next != null) {
            ComponentName c = next.intent.getComponent();
            // Only activities in the app's own package are started. Others, such as system
            // settings, are taken off the queue and dropped.
            if (c != null && c.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                int requestCode = next.requestCode;
                if ((next.intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0 && !stack.isEmpty()) {
                    // the starter hands its own caller's request on to the new screen
                    requestCode = requestCodes.set(stack.size() - 1, -1);
                }
                start(next.intent, requestCode);
                changed = true;
            }
            next = nextActivity();
        }
        Intent service;
        // Service starts are drained from the application's queue until none are left.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            startService(service);
            changed = true;
        }
        // The loop walks from the top down, so removing entry i never shifts an entry that is
        // still to be checked.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (a.isFinishing() || a.isDestroyed()) {
                finish(i);
                changed = true;
            }
        }
        return changed;
    }

    private ShadowActivity.IntentForResult nextActivity() {
        if (stack.isEmpty()) {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return i == null ? null : new ShadowActivity.IntentForResult(i, -1);
        }
        // Reading from the top activity also yields the request code passed to
        // startActivityForResult.
        return shadowOf(top().get()).getNextStartedActivityForResult();
    }

    private void startService(Intent intent) {
        try {
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0).serviceInfo.name;
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
            // The service gets onCreate and then onStartCommand with flags 0 and start id 1.
            Service s = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
            services.add(s);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void finish(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        int requestCode = requestCodes.remove(index);
        Activity a = controller.get();
        // After the removal, an index equal to the new size means the removed entry was the top.
        boolean wasTop = index == stack.size();
        // An activity that is already destroyed is removed without driving its lifecycle again.
        if (!a.isDestroyed()) {
            if (wasTop) {
                controller.pause().stop();
            }
            controller.destroy();
        }
        if (wasTop && !stack.isEmpty()) {
            Activity below = top().get();
            // A result goes down only when the finished activity was the top and had a request
            // code of 0 or more. onActivityResult is protected, so it is called by reflection with
            // the shadow's recorded code and data.
            if (requestCode >= 0) {
                ShadowActivity sa = shadowOf(a);
                ReflectionHelpers.callInstanceMethod(Activity.class, below, "onActivityResult",
                        ClassParameter.from(int.class, requestCode),
                        ClassParameter.from(int.class, sa.getResultCode()),
                        ClassParameter.from(Intent.class, sa.getResultIntent()));
            }
            // The activity below runs restart and resume, as when a covering screen goes away.
            top().restart().resume();
        }
    }

    /** Presses back on the top activity. */
    public void back() {
        current().onBackPressed();
        // Settling lets any finish caused by the back press be picked up by step.
        settle();
    }

    public void click(int id) {
        View v = current().findViewById(id);
        // Fails with the numeric id and the current screen if the view is absent.
        if (v == null) {
            throw new AssertionError("no view " + id + " on " + current().getClass().getSimpleName());
        }
        v.performClick();
        settle();
    }

    /**
     * Only the text is set. Nothing settles, so text watchers run but no started screen is picked
     * up until the next click or settle.
     */
    public void type(int id, String text) {
        ((EditText) current().findViewById(id)).setText(text);
    }

    /** The texts a user sees on the top activity, in layout order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        if (current() != null) {
            collect(current().getWindow().getDecorView(), out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // An empty field contributes its hint, so unfilled inputs still show up in the list.
            // Buttons are TextViews, so their labels are listed too.
            if (t == null || t.length() == 0) {
                t = ((TextView) v).getHint();
            }
            // Text is trimmed, and anything that is blank after trimming is left out.
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Draws a frame of the top activity, as the screen would: a pager's scroll to a new page completes. */
    public void frame() {
        View root = current().getWindow().getDecorView();
        // Each side is at least 1 px, because createBitmap rejects a zero width or height before
        // the window is laid out.
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
        // A shorter settle, with a 300 ms quiet spell and 5 s at most, follows the drawn frame.
        settle(300, 5000);
    }

    /** Draws the top activity's window into a PNG file. */
    public File picture(File file) throws Exception {
        View root = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Missing parent directories are created before the PNG is written at full quality.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
