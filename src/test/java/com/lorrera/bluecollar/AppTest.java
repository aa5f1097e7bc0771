package com.lorrera.bluecollar;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.lorrera.bluecollar.utils.PreferenceUtils;
import com.lorrera.stub.server.BackendServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Base of the job-seeker app's tests: the app from its Application, against the backend replacement on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static BackendServer server;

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
}
