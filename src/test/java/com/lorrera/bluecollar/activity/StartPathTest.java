/*
 * Launches WelcomeActivity as the launcher would and follows each branch of the start path. The
 * branches are the privacy dialog, the permission prompts answered through answerPermissions, and
 * the delayed move to the guide, login or MainActivity, which nextScreen and nextAfterDelay read
 * from the started intents. Preference flags set before launch (privacy accepted, guide seen,
 * logged in) choose the branch, so they must be in place before launch is called. The last test
 * watches the main request queue to check two things: a failed install report is sent again on the
 * next launch, and once one has succeeded none is sent again.
 */
package com.lorrera.bluecollar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.lorrera.bluecollar.AppTest;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.entity.RequestQueueHolder;
import com.lorrera.bluecollar.utils.PreferenceUtils;
import com.lorrera.bluecollar.widget.PrivacyDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The launcher path: privacy consent, permissions, then guide, login or the main screen; the install report. */
public class StartPathTest extends AppTest {

    private static WelcomeActivity launch() {
        // The MAIN action and LAUNCHER category mirror the intent the home screen sends.
        return Robolectric.buildActivity(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    /** Answers the permission prompt the screen shows now, as a user would. */
    private static void answerPermissions(WelcomeActivity welcome, boolean grant) {
        ShadowActivity.PermissionsRequest asked = shadowOf(welcome).getLastRequestedPermission();
        // Every permission in the request gets the same answer. On a grant, the application is
        // granted them as well, so later permission checks agree with the callback.
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        welcome.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        // The main looper is idled so whatever the callback schedules, such as the next prompt,
        // runs before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen started, past the system's permission prompts. */
    private static String nextScreen(WelcomeActivity welcome) {
        // Intents without a component, such as the system's permission prompts, are skipped; the
        // first intent that names a class is the next screen.
        for (Intent next; (next = shadowOf(welcome).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) return next.getComponent().getClassName();
        }
        return null;
    }

    /** Privacy accepted and every permission granted: the screen goes straight on after its delay. */
    private static Intent nextAfterDelay() {
        PreferenceUtils.setPrivacyPolicy(true);
        // With these permissions granted beforehand and privacy accepted, launch shows neither the
        // dialog nor a prompt, and only the one-second delay remains.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        WelcomeActivity welcome = launch();
        idleFor(1000);
        return shadowOf(welcome).getNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsPrivacyDialog_decliningClosesTheApp() {
        WelcomeActivity welcome = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());
        // Refusing finishes the screen, and the privacy flag stays unaccepted.
        dialog.findViewById(R.id.tv_refuse).performClick();
        assertTrue(welcome.isFinishing());
        assertFalse(PreferenceUtils.isPrivacyPolicyAccepted());
    }

    @Test
    public void acceptingAsksForPermissionsThenOpensTheGuide() {
        WelcomeActivity welcome = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Storage is the first permission asked for once privacy is accepted.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(welcome).getLastRequestedPermission().requestedPermissions[0]);
        answerPermissions(welcome, true);
        // The first prompt is granted and the second denied, and the path still goes on. Nothing
        // starts until the one-second delay has passed.
        answerPermissions(welcome, false);
        assertNull(nextScreen(welcome));
        idleFor(1000);
        assertEquals(GuideActivity.class.getName(), nextScreen(welcome));
        assertTrue(welcome.isFinishing());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // The guide's pager holds three pages.
        assertEquals(3, ((ViewPager) guide.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void deniedStorageGoesNoFurther() {
        WelcomeActivity welcome = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        // Denying the storage prompt stops the path: even after the delay, no screen is started.
        answerPermissions(welcome, false);
        idleFor(1000);
        assertNull(nextScreen(welcome));
    }

    @Test
    public void guideSeenWithoutTokenOpensLogin() {
        PreferenceUtils.setGuideFlag(true);
        assertEquals(LoginActivity.class.getName(), nextAfterDelay().getComponent().getClassName());
    }

    @Test
    public void withTokenOpensMainScreenWhoseTabsSwitch() throws Exception {
        PreferenceUtils.setGuideFlag(true);
        loginAs("13800138000");
        Intent next = nextAfterDelay();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        int[] tabs = {R.id.tv_tabHome, R.id.tv_tabMessage, R.id.tv_tabJobFair, R.id.tv_tabResume, R.id.tv_tabStudy, R.id.tv_tabMine};
        Class<?>[] pages = {HomePageFragment.class, MessageFragment.class, JobFairFragment.class, ResumeFragment.class,
                StudyKillsFragment.class, MyCenterFragment.class};
        // The tabs are walked from last to first, so every click leaves a different page than the
        // one it opens. Each time, exactly one visible fragment must be of the tab's class, and
        // the tab must be selected.
        for (int i = tabs.length - 1; i >= 0; i--) {
            main.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            List<Fragment> shown = new ArrayList<>();
            for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f.isVisible()) shown.add(f);
            assertTrue(shown.size() == 1 && pages[i].isInstance(shown.get(0)) && main.findViewById(tabs[i]).isSelected());
        }
    }

    @Test
    public void installReportIsSentUntilItSucceeded() {
        List<Integer> events = new ArrayList<>();
        // Only install-report requests are recorded; their events show whether a report was queued
        // and finished.
        RequestQueueHolder.getMainQueue().addRequestEventListener((request, event) -> {
            if (request.getUrl().contains("add_install_log")) events.add(event);
        });
        String host = System.getProperty("bluecollar.api.host");
        // Port 1 on localhost refuses the connection, so the first report fails and the
        // installed-and-opened flag stays unset.
        System.setProperty("bluecollar.api.host", "http://127.0.0.1:1");
        launch();
        idleUntil(() -> events.contains(RequestQueue.RequestEvent.REQUEST_FINISHED));
        assertFalse(PreferenceUtils.isInstallOpenedApp());
        // With the host restored, the second launch sends the report again, and the flag is set
        // once it succeeds.
        System.setProperty("bluecollar.api.host", host);
        launch();
        idleUntil(PreferenceUtils::isInstallOpenedApp);
        assertTrue(PreferenceUtils.isInstallOpenedApp());
        // A third launch after success queues nothing, so exactly two reports were queued in all.
        launch();
        assertEquals(2, Collections.frequency(events, RequestQueue.RequestEvent.REQUEST_QUEUED));
    }
}
