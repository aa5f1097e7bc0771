package com.lorrera.bluecollar;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.lorrera.bluecollar.entity.RequestQueueHolder;
import com.lorrera.bluecollar.utils.ImManager;
import com.lorrera.bluecollar.utils.PreferenceUtils;
import com.lorrera.stub.server.BackendServer;
import com.netease.nimlib.sdk.RequestCallback;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Base of the job-seeker app's tests: the app from its Application, against the backend replacement on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static BackendServer server;
    /** The screens open() started; a test class may close them once it is over. */
    protected static final List<ActivityController<?>> opened = new ArrayList<>();
    /** The start each screen open() built came from, with the request code its result goes back under. */
    private static final Map<Activity, IntentForResult> requests = new HashMap<>();
    private static AtomicInteger inFlight = new AtomicInteger();
    private static int phones;

    @Before
    public void startHost() {
        if (server == null) server = BackendServer.start(0);
        System.setProperty("bluecollar.api.host", "http://127.0.0.1:" + server.port());
        // a device answers the ANDROID_ID that DeviceInfo reads through Settings.System; Robolectric does not
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric");
        // the app's CrashHandler ends the process on any uncaught exception, also one that Robolectric's stand-in
        // for a device causes in a library's worker thread (Glide decoding): here it only prints, as the JVM does
        Thread.setDefaultUncaughtExceptionHandler(null);
        // the preferences are new for each test; the caches in front of them are static
        PreferenceUtils.setLoginToken("");
        PreferenceUtils.setLoginType(false);
        opened.clear();
        requests.clear();
        // the app's requests in flight, for settle(); each test's application has new queues
        AtomicInteger count = inFlight = new AtomicInteger();
        for (RequestQueue q : new RequestQueue[]{RequestQueueHolder.getMainQueue(), RequestQueueHolder.getImageQueue()}) {
            q.addRequestEventListener((request, event) -> {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) count.incrementAndGet();
                if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) count.decrementAndGet();
            });
        }
    }

    /**
     * Once a test is over its answers are in and its windows close: a picture Glide decodes later on its own threads
     * then lays out nothing while the next test starts (Robolectric's start fails on a stale window's layout).
     */
    @After
    public void closeWindows() {
        settle();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (View window : windows.getWindowViews()) windows.removeView(window, true);
    }

    /** Lets Volley deliver: idles the main looper until done, a few seconds at most. */
    protected static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets every request the app has sent (and those their answers send) be answered and delivered. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        idleUntil(() -> inFlight.get() == 0);
    }

    /** Runs the main looper's clock on: what the app posts for later runs. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The view with this id in an Activity, a Dialog or under a View. */
    protected static View view(Object in, int id) {
        View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView()
                : in instanceof Dialog ? ((Dialog) in).getWindow().getDecorView() : (View) in;
        return root.findViewById(id);
    }

    protected static String text(Object in, int id) {
        return ((TextView) view(in, id)).getText().toString();
    }

    protected static void type(Object in, int id, String text) {
        ((EditText) view(in, id)).setText(text);
    }

    /** Taps a view: the nearest one up its parents that listens to clicks (a list row for a view in it); then settles. */
    protected static void click(View view) {
        View v = view;
        while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        if (v == null) throw new AssertionError("nothing to click at " + view);
        v.performClick();
        settle();
    }

    protected static void click(Object in, int id) {
        click(view(in, id));
    }

    /** The screen started last (by any activity), taken off Robolectric's lists, with its request code. */
    protected static IntentForResult started(Activity from) {
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        if (started != null && shadowOf(from).peekNextStartedActivity() == started.intent) shadowOf(from).getNextStartedActivity();
        return started;
    }

    /** The last start of that screen, past others started after it; null if there is none. */
    protected static IntentForResult started(Activity from, Class<? extends Activity> screen) {
        for (IntentForResult next; (next = started(from)) != null; ) {
            if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(screen.getName())) return next;
        }
        return null;
    }

    /** Starts a screen as the system would and settles. */
    protected static <T extends Activity> T open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            ActivityController<T> screen = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
            opened.add(screen);
            settle();
            return screen.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        return open(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Starts the screen asked for, keeping the request code its result goes back under. */
    protected static <T extends Activity> T open(IntentForResult started) {
        T screen = open(started.intent);
        requests.put(screen, started);
        return screen;
    }

    /** Starts the screen `from` started last. */
    protected static <T extends Activity> T next(Activity from) {
        IntentForResult started = started(from);
        assertNotNull(started);
        return open(started);
    }

    /** Clicks the view with this id and starts the screen it asked for. */
    protected static <T extends Activity> T open(Activity from, int id) {
        click(from, id);
        return next(from);
    }

    /** Once the opened screen has finished, hands its result to the one that started it, as the system would. */
    protected static void back(Activity caller, Activity screen) {
        idleUntil(screen::isFinishing);
        assertTrue(screen.isFinishing());
        shadowOf(caller).internalCallDispatchActivityResult(null, requests.get(screen).requestCode,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        settle();
    }

    /** The dialog shown last, which is showing. */
    protected static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        return d;
    }

    /** The text of this view in the dialog shown last, if it is showing and holds one; else null. */
    protected static String dialogText(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        View v = d == null || !d.isShowing() ? null : d.findViewById(id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** Taps OK in the dialog shown. */
    protected static void confirm() {
        click(dialog().findViewById(R.id.tv_ok));
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The row a list shows at this position, as its adapter binds it. */
    protected static View bind(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** WeChat is installed, genuine as its SDK checks it: a share goes to it. */
    protected static void weChatInstalled() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        Field genuine = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        genuine.setAccessible(true);
        wechat.signatures = new Signature[]{new Signature((String) genuine.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** A user's tap: a touch down and up, so a disabled view does nothing. */
    protected static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The backend replacement's state, for what reaches it from outside the programs (the company's desk, a release). */
    protected static JSONObject serverState() throws Exception {
        Field db = BackendServer.class.getDeclaredField("db");
        db.setAccessible(true);
        return (JSONObject) db.get(server);
    }

    /** A phone number no test has signed in with yet. */
    protected static String newPhone() {
        return String.format("1361010%04d", ++phones);
    }

    /** Signs in as the app does after an SMS login: a code from the server, the token of its reply stored. */
    protected static String loginAs(String phone) throws Exception {
        post("getvcode", "mobile=" + phone);
        JSONObject data = new JSONObject(post("login", "mobile_phone=" + phone + "&validate_code=" + server.lastCode(phone))).getJSONObject("data");
        PreferenceUtils.setLoginToken(data.getString("token"));
        PreferenceUtils.setLoginUserName(phone);
        PreferenceUtils.setNeteaseIMUserId(data.getJSONObject("rong_data").getString("qcloud_identifier"));
        PreferenceUtils.setNeteaseIMUserSig(data.getJSONObject("rong_data").optString("qcloud_usersig"));
        return data.getString("token");
    }

    /** Signs in as the SMS login leaves it: token, IM account, IM logged in. */
    protected static void signIn(String phone) throws Exception {
        loginAs(phone);
        ImManager.getInstance().login();
    }

    /** The signed-in user's resume as the server now holds it. */
    protected static JSONObject person() throws Exception {
        return new JSONObject(post("get_person", "")).getJSONObject("data");
    }

    protected static String post(String apiName, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/?token="
                + PreferenceUtils.getLoginToken() + "&apiname=" + apiName).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** An IM call's answer handed to a consumer; failures are left to the test's checks. */
    protected static class Done<T> implements RequestCallback<T> {
        private final Consumer<T> then;

        public Done(Consumer<T> then) {
            this.then = then;
        }

        @Override
        public void onSuccess(T result) {
            then.accept(result);
        }

        @Override
        public void onFailed(int code) {
        }

        @Override
        public void onException(Throwable exception) {
        }
    }
}
