/*
 * Runs a program's launcher screen under Robolectric at a 360x640 dp xhdpi screen against a fresh
 * local BackendServer. It follows each screen the current one starts until none is started. Then
 * it prints the visible text of the last screen and of a showing dialog, and saves the last
 * screen's decor view as a PNG. The two tests differ only in launcher and, for the enterprise
 * program, the Application class.
 */
package com.lorrera.bluecollar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrera.bluecollar.recruit.BlueCollarEnpApplication;
import com.lorrera.stub.server.BackendServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start of each program (README): the host's part only. Starts the backend replacement on loopback, runs the
 * program from its Application and launcher activity under Robolectric, prints what the screen shows and saves
 * its screenshot to target/screenshots/. Not part of the test run: `mvn test -Dtest=ProgramStart#jobSeeker`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProgramStart {

    @Test
    public void jobSeeker() throws Exception {
        start(com.lorrera.bluecollar.activity.WelcomeActivity.class, "job-seeker");
    }

    @Test
    @Config(application = BlueCollarEnpApplication.class)
    public void enterprise() throws Exception {
        // Runs under BlueCollarEnpApplication, set through the method's Config, instead of the
        // default application.
        start(com.lorrera.bluecollar.recruit.view.activity.MainActivity.class, "enterprise");
    }

    private static void start(Class<? extends Activity> launcher, String name) throws Exception {
        // A new server per run, with the host property pointed at its port before the launcher is
        // built; it is stopped at the end.
        BackendServer server = BackendServer.start(0);
        System.setProperty("bluecollar.api.host", "http://127.0.0.1:" + server.port());
        // a device answers the ANDROID_ID that the programs read; Robolectric does not
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric");
        Activity activity = Robolectric.buildActivity(launcher).setup().get();
        // Gives worker threads about two seconds of real time, and each round runs what they
        // posted to the main looper.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(40);
        }
        Activity shown = activity;
        // Each screen is built from the start the previous one recorded, until one starts nothing
        // or its class cannot be loaded.
        for (Activity next; (next = startedNext(shown)) != null; ) shown = next;
        System.out.println("== " + shown.getClass().getName());
        print(shown.getWindow().getDecorView());
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
        View root = shown.getWindow().getDecorView();
        // The decor view's laid-out size sets the image; at xhdpi, 360 dp is 720 px wide.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/" + name + ".png");
        // Creates the screenshots folder when it is missing.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("== screenshot: " + out.getPath());
        server.stop();
    }

    /** Follows the screen a screen opened, as the system would. */
    private static Activity startedNext(Activity activity) {
        // Takes the recorded start off the list, so a later call sees the next one.
        android.content.Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) return null;
        try {
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static void print(View view) {
        // Skips the whole subtree of a view that is invisible or gone; otherwise it prints
        // non-empty texts depth-first in layout order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
