/*
 * Robolectric tests that drive MainActivity's resume tab and the editor screens it starts,
 * checking both the text shown and the person record that person() reads back from the server
 * side. Each test seeds a signed-in job seeker with newSeeker, opens main with startMain or
 * resumeTab, follows started screens with next and hands results back with back or backToMain. The
 * mainScreen and main fields are set only by startMain, so next and backToMain work only after it
 * has run. MainActivity.currentInstance is cleared before each test.
 */
package com.lorrera.bluecollar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.basic.file.FileUtils;
import com.lorrera.bluecollar.AppTest;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.PreferenceUtils;
import com.lorrera.bluecollar.widget.date.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The resume tab and the editors behind it, from MainActivity against the backend replacement. */
public class ResumeJobsTest extends AppTest {
    /**
     * The controller is kept so that next can pause and stop main and backToMain can restart and
     * resume it, as the system would when a child screen covers main and then closes.
     */
    private ActivityController<MainActivity> mainScreen;
    private MainActivity main;

    @Before
    public void forgetMain() {
        // The static currentInstance lives across tests in the same JVM, so without this reset a
        // MainActivity from an earlier test would still be reachable from this one.
        MainActivity.currentInstance = null;
    }

    /**
     * Signs in a new job seeker with a resume the home page asks nothing more of (basic info, current area, a job
     * sort without labels, an area), then saves the given parts over it.
     */
    private static void newSeeker(String... parts) throws Exception {
        loginAs(newPhone());
        // degree_id 02 is what viewResume later sees rendered as 高中, and cur_area_id 310115 is
        // what it sees as 浦东新区.
        post("save_person", "part=basic&user_name=李秀兰&sex=2&birthday=1990&degree_id=02&stature=162&weight=50&cur_area_id=310115");
        post("save_person", "part=expect&job_state_id=1&jobsorts=[{\"code\":\"2001\",\"name\":\"快递员\"}]"
                + "&areas=[{\"code\":\"310115\",\"name\":\"浦东新区\"}]&exp_salary=07&exp_salary_text=5000及以上");
        // The extra parts are posted after the seeded ones, in the order given, so they can
        // override a seeded section; for example, "part=expect&jobsorts=[]" empties the job sorts,
        // which makes main open the guide.
        for (String part : parts) post("save_person", part);
    }

    /** MainActivity on its resume tab, loaded. */
    private void resumeTab() {
        startMain();
        main.findViewById(R.id.tv_tabResume).performClick();
        // Checking only for the view would pass before the resume has loaded, so the wait also
        // needs the basic-info text to be non-empty.
        idleUntil(() -> main.findViewById(R.id.tv_basicInfo) != null && text(main, R.id.tv_basicInfo).length() > 0);
    }

    private void startMain() {
        // setup() takes main through create, start and resume, so it is in the foreground when
        // tests click its views.
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainScreen.get();
    }

    /** Opens the screen of type cls started last (other starts on the way are left); main goes to the back. */
    private <T extends Activity> T next(Class<T> cls) {
        IntentForResult started;
        do {
            // The loop waits for any pending start and then takes it. Starts of other classes, and
            // implicit intents that have no component, are consumed and dropped until a start of
            // cls arrives.
            idleUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
            started = started(main);
        } while (started.intent.getComponent() == null || !cls.getName().equals(started.intent.getComponent().getClassName()));
        // Chained screens, such as cities and then districts, call next while main is already
        // stopped, so main is paused and stopped only if it is still resumed.
        if (main.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) mainScreen.pause().stop();
        return open(started);
    }

    /** Hands the child's result back to main, which comes to the front again. */
    private void backToMain(Activity child) {
        back(main, child);
        // Restarting and then resuming brings main back to the front the way the system would, and
        // settle lets any reload that main starts on resume finish.
        mainScreen.restart().resume();
        settle();
    }

    /** Turns the first wheel of the picker shown last to item (-1 keeps its default) and confirms. */
    private static void pick(int item) {
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Date pickers have wheelYear rather than wheelView1, so the wheel is chosen by which id
        // the popup holds.
        WheelView wheel = picker.findViewById(picker.findViewById(R.id.wheelView1) != null ? R.id.wheelView1 : R.id.wheelYear);
        if (item >= 0) wheel.setCurrentItem(item);
        picker.findViewById(R.id.btn_submit).performClick();
    }

    /** Taps the first job sort the category screen's search finds for keyword. */
    private static void search(PositionCategoryListActivity sorts, String keyword) {
        type(sorts, R.id.et_searchKey, keyword);
        ListView list = sorts.findViewById(R.id.listView);
        // Search results arrive asynchronously, so the first row is tapped only once the adapter
        // holds at least one row.
        idleUntil(() -> list.getAdapter().getCount() > 0);
        list.getAdapter().getView(0, null, list).performClick();
    }

    private static void searchAndPick(PositionCategoryListActivity sorts, String keyword) {
        search(sorts, keyword);
        // The sure button confirms the job sort tapped in the search, and the label screen
        // follows.
        click(sorts, R.id.btn_positionCategorySure);
    }

    @Test
    public void viewResume() throws Exception {
        // With job sort 2001, this work entry is what tv_name renders as 快递员/顺达快运.
        newSeeker("part=work&company_name=顺达快运&start_time=2018-03&end_time=2020-05&jobsort_id=2001&summary=派件");
        resumeTab();
        assertEquals("李秀兰", text(main, R.id.tv_userName));
        assertTrue(text(main, R.id.tv_basicInfo).endsWith("高中 · 162cm · 50kg"));
        assertEquals("快递员", text(main, R.id.tv_hopePosition));
        assertEquals("5000及以上", text(main, R.id.tv_hopeSalary));
        // The label text carries a leading full-width colon before the area name.
        assertEquals("：浦东新区", text(main, R.id.tv_liveAddress));
        assertEquals("快递员/顺达快运", text(main, R.id.tv_name));
    }

    @Test
    public void editBasicInfo() throws Exception {
        newSeeker();
        resumeTab();
        click(main, R.id.rl_basicInfo);
        ResumeBasicActivity basic = next(ResumeBasicActivity.class);
        type(basic, R.id.et_userName, "王小明");
        click(basic, R.id.ll_sex);
        // The wheel positions map to the values checked below: sex item 0 saves "1", birthday item
        // 45 saves 1995, education item 4 saves "06" and height item 75 saves 175.
        pick(0);
        click(basic, R.id.ll_birthday);
        pick(45);
        click(basic, R.id.ll_edu);
        pick(4);
        click(basic, R.id.ll_height);
        pick(75);
        type(basic, R.id.et_weight, "65");
        click(basic, R.id.rl_liveAddress);
        CommonCodeMultiSelectActivity cities = next(CommonCodeMultiSelectActivity.class);
        ViewGroup rows = cities.findViewById(R.id.ll_addDataLayout);
        idleUntil(() -> rows.getChildCount() > 0);
        // Tapping the first city row opens a second picker with that city's districts. In that
        // picker, the second row is saved as 310112, which main shows as 闵行区.
        rows.getChildAt(0).performClick();
        CommonCodeMultiSelectActivity districts = next(CommonCodeMultiSelectActivity.class);
        ViewGroup districtRows = districts.findViewById(R.id.ll_addDataLayout);
        idleUntil(() -> districtRows.getChildCount() > 0);
        districtRows.getChildAt(1).performClick();
        // Results go back innermost first: districts to cities, then cities to the basic screen.
        back(cities, districts);
        back(basic, cities);
        click(basic, R.id.btn_completeBasicInfoSave);
        idleUntil(basic::isFinishing);
        JSONObject saved = person().getJSONObject("basic");
        assertEquals("王小明 1 1995 06 175 65 310112", saved.getString("user_name") + " " + saved.getString("sex") + " " + saved.getString("birthday")
                + " " + saved.getString("degree_id") + " " + saved.getString("stature") + " " + saved.getString("weight") + " " + saved.getString("cur_area_id"));
        backToMain(basic);
        assertEquals("王小明", text(main, R.id.tv_userName));
        idleUntil(() -> text(main, R.id.tv_liveAddress).equals("：闵行区")); // the result's "上海-闵行区", then the reload's
        assertEquals("：闵行区", text(main, R.id.tv_liveAddress));
    }

    @Test
    public void basicInfoRefusesAnEmptyOrShortName() throws Exception {
        newSeeker();
        resumeTab();
        click(main, R.id.rl_basicInfo);
        ResumeBasicActivity basic = next(ResumeBasicActivity.class);
        type(basic, R.id.et_userName, "");
        // An empty name is refused before any length check, so each case gives its own toast.
        click(basic, R.id.btn_completeBasicInfoSave);
        assertEquals("请填写姓名", toast());
        type(basic, R.id.et_userName, "王");
        click(basic, R.id.btn_completeBasicInfoSave);
        assertEquals("姓名为2-6个中文", toast());
        // Running pending work once means that any save the refused clicks might have sent would
        // have landed before the server record is checked.
        idleUntil(() -> true);
        assertFalse(basic.isFinishing());
        assertEquals("李秀兰", person().getJSONObject("basic").getString("user_name"));
    }

    /** Crops the photo the crop screen opened on, uploads it and comes back: the resume photo's url. */
    private String cropAndUpload() throws Exception {
        EditPicturesActivity crop = next(EditPicturesActivity.class);
        View screen = crop.getWindow().getDecorView();
        // The whole window is drawn into a throwaway bitmap, which gives the crop screen a draw
        // pass before it sends, as it would have on a device.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        click(crop, R.id.btn_send);
        idleUntil(() -> shadowOf(crop).getResultIntent() != null);
        // More time is allowed after the result is set, so work still running on the crop screen
        // can finish before main takes the result.
        idleFor(2000);
        backToMain(crop);
        String url = person().getJSONObject("basic").getString("photo_url");
        assertTrue(url.endsWith(".jpg"));
        // The uploaded url is both saved to the server's basic section and stored in preferences
        // as the user's head image.
        assertEquals(url, PreferenceUtils.getUserHead());
        return url;
    }

    @Test
    public void changePhoto() throws Exception {
        newSeeker();
        resumeTab();
        click(main, R.id.iv_userHead);
        click(dialog(), R.id.tv_album);
        IntentForResult album = started(main);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The album result is delivered straight to main, with the 600×600 PNG as
        // selectedImageUri, and main then starts the crop screen.
        shadowOf(main).callOnActivityResult(album.requestCode, Activity.RESULT_OK, new Intent().putExtra("selectedImageUri", Uri.fromFile(photo)));
        String fromAlbum = cropAndUpload();

        // the camera (granted) writes its photo to the output the app hands it. FileUtils resolved its folders once,
        // in the files dir of this sandbox's first test; Robolectric gives each test its own (a device has one), and
        // the output's FileProvider takes only this test's: the folders move here
        File libs = new File(FileUtils.rootDir), here = new File(RuntimeEnvironment.getApplication().getFilesDir(), libs.getName());
        if (!libs.equals(here)) {
            Files.move(libs.toPath(), here.toPath());
            // The symlink keeps the old rootDir path working for code that still holds it, while
            // files land under this test's files dir.
            Files.createSymbolicLink(libs.toPath(), here.toPath());
        }
        // The camera permission is granted first so that tapping the camera option starts the
        // capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(main, R.id.iv_userHead);
        click(dialog(), R.id.tv_camera);
        IntentForResult camera = started(main);
        // The camera is played by writing an 800×600 JPEG to the EXTRA_OUTPUT uri through the
        // content resolver; the result intent is null because the photo travels through that file.
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        // The second crop and upload must produce a url different from the album photo's.
        assertNotEquals(fromAlbum, cropAndUpload());
    }

    @Test
    public void setJobIntention() throws Exception {
        newSeeker();
        resumeTab();
        click(main, R.id.rl_jobIntent);
        ResumeJobIntentActivity intention = next(ResumeJobIntentActivity.class);
        click(intention, R.id.ll_hopePositionJobStateLayout);
        // Job state item 2 is saved as "3", and salary item 9 is saved as "10", which main shows
        // as 8000及以上.
        pick(2);
        click(intention, R.id.ll_hopeSalary);
        pick(9);
        click(intention, R.id.ll_hopePosition);
        PositionCategoryListActivity sorts = next(PositionCategoryListActivity.class);
        searchAndPick(sorts, "叉车");
        SelectedPositionCategoryExtraActivity labels = next(SelectedPositionCategoryExtraActivity.class);
        // Label views are tagged with the job sort code followed by the label key, such as 1002
        // and l1, so the wait holds until the labels for 叉车工 have been built.
        idleUntil(() -> labels.getWindow().getDecorView().findViewWithTag("1002l1") != null);
        labels.getWindow().getDecorView().findViewWithTag("1002l2").performClick();
        labels.getWindow().getDecorView().findViewWithTag("1002l1").performClick(); // a single choice: 无叉车证 goes
        click(labels, R.id.btn_submit);
        back(sorts, labels);
        assertEquals("有叉车证", text(intention, R.id.tv_hopePositionLabel));
        click(intention, R.id.ll_hopeWorkAddress);
        JobIntentionSelectAreaActivity areas = next(JobIntentionSelectAreaActivity.class);
        ((RecyclerView) areas.findViewById(R.id.rv_selectAreaLeft)).getChildAt(0).performClick();
        // Running pending work lets the right-hand list fill for the left row tapped above; its
        // third row is the district that main later shows as 丰台区.
        idleUntil(() -> true);
        ((RecyclerView) areas.findViewById(R.id.rv_selectAreaRight)).getChildAt(2).performClick();
        click(areas, R.id.btn_selectAreaSure);
        back(intention, areas);
        click(intention, R.id.btn_saveJobIntentData);
        idleUntil(intention::isFinishing);
        JSONObject expect = person().getJSONObject("expect");
        assertTrue(expect.getJSONArray("jobsorts").toString().contains("叉车工"));
        // The single label l1 left after the switch is stored as the custom field's input value.
        assertEquals("l1 3 10", expect.getJSONArray("custom_field").getJSONObject(0).getJSONArray("custom_field_data").getJSONObject(0).getString("person_input_value")
                + " " + expect.getString("job_state_id") + " " + expect.getString("exp_salary"));
        backToMain(intention);
        assertTrue(text(main, R.id.tv_hopePosition).contains("叉车工"));
        assertEquals("8000及以上", text(main, R.id.tv_hopeSalary));
        assertTrue(text(main, R.id.tv_hopeWorkAddress).contains("丰台区"));
    }

    @Test
    public void setJobSortsThroughTheGuide() throws Exception {
        newSeeker("part=expect&jobsorts=[]");
        // Because the job sorts are empty, main starts the guide on launch, so the tab is never
        // opened.
        startMain();
        PositionCategoryGuideActivity guide = next(PositionCategoryGuideActivity.class);
        RecyclerView grid = guide.findViewById(R.id.rv_positionGuide);
        // The first two grid cells are saved, in tap order, as 普工 and then 快递员.
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        click(guide, R.id.btn_positionGuideNext);
        SelectedPositionCategoryExtraActivity labels = next(SelectedPositionCategoryExtraActivity.class);
        click(labels, R.id.btn_submit);
        // Submitting is refused until a shift is chosen; tapping the label tagged 1001l5 satisfies
        // it.
        assertEquals("可接受班次未选择", toast());
        labels.getWindow().getDecorView().findViewWithTag("1001l5").performClick();
        click(labels, R.id.btn_submit);
        back(guide, labels);
        // The guide finishes once the label screen's result reaches it.
        assertTrue(guide.isFinishing());
        JSONObject expect = person().getJSONObject("expect");
        assertEquals("普工,快递员", expect.getJSONArray("jobsorts").getJSONObject(0).getString("name") + ","
                + expect.getJSONArray("jobsorts").getJSONObject(1).getString("name"));
        assertEquals("l5", expect.getJSONArray("custom_field").getJSONObject(0).getJSONArray("custom_field_data").getJSONObject(0).getString("person_input_value"));
    }

    @Test
    public void addEditAndDeleteWorkExperience() throws Exception {
        newSeeker();
        resumeTab();
        click(main, R.id.ll_noWorkLayout);
        ResumeWorkExperienceActivity work = next(ResumeWorkExperienceActivity.class);
        click(work, R.id.ll_positionCategory);
        PositionCategoryListActivity sorts = next(PositionCategoryListActivity.class);
        searchAndPick(sorts, "叉车");
        SelectedPositionCategoryExtraActivity labels = next(SelectedPositionCategoryExtraActivity.class);
        labels.getWindow().getDecorView().findViewWithTag("1002l1").performClick();
        click(labels, R.id.btn_submit);
        back(sorts, labels);
        back(work, sorts);
        type(work, R.id.et_companyName, "顺达快运");
        click(work, R.id.ll_startWorkTime);
        pick(68);
        click(work, R.id.ll_endWorkTime);
        // The extra option on the end-time picker leaves end_time empty, which is why the
        // assertion below ends in a space.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_extraOption).performClick();
        click(work, R.id.ll_workContent);
        EditWorkContentActivity content = next(EditWorkContentActivity.class);
        type(content, R.id.et_editWorkContentText, "派件、揽收");
        // The title bar's right button is what returns the typed content to the work editor.
        click(content, R.id.tv_titleBarRight);
        back(work, content);
        click(work, R.id.btn_submit);
        idleUntil(work::isFinishing);
        JSONObject saved = person().getJSONArray("work").getJSONObject(0);
        assertEquals("顺达快运 1002 派件、揽收 ", saved.getString("company_name") + " " + saved.getString("jobsort_id") + " "
                + saved.getString("summary") + " " + saved.getString("end_time"));
        backToMain(work);
        assertEquals("叉车工/顺达快运", text(main, R.id.tv_name));
        assertEquals("有叉车证", text(main.findViewById(R.id.autoLineFeedWidget_label), R.id.tv_label)); // the save's labels of this work

        ((ViewGroup) main.findViewById(R.id.ll_addWorkItem)).getChildAt(0).performClick();
        // Tapping the first row of the work list reopens the editor on that entry; changing only
        // the company keeps its job sort 叉车工.
        work = next(ResumeWorkExperienceActivity.class);
        type(work, R.id.et_companyName, "顺达物流");
        click(work, R.id.btn_submit);
        idleUntil(work::isFinishing);
        backToMain(work);
        assertEquals("叉车工/顺达物流", text(main, R.id.tv_name));

        ((ViewGroup) main.findViewById(R.id.ll_addWorkItem)).getChildAt(0).performClick();
        work = next(ResumeWorkExperienceActivity.class);
        click(work, R.id.btn_del);
        // Deleting asks for confirmation first; confirm() accepts it, and the work list on the
        // server ends empty.
        confirm();
        backToMain(work);
        assertEquals(0, person().getJSONArray("work").length());
        // With no work entries left, the no-work row is shown again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_noWorkLayout).getVisibility());
    }

    @Test
    public void workExperienceWantsOneJobSort() throws Exception {
        newSeeker();
        resumeTab();
        click(main, R.id.ll_noWorkLayout);
        ResumeWorkExperienceActivity work = next(ResumeWorkExperienceActivity.class);
        click(work, R.id.btn_submit);
        // Submitting with no job sort chosen is refused before any save.
        assertEquals("请选择岗位名称", toast());
        click(work, R.id.ll_positionCategory);
        PositionCategoryListActivity sorts = next(PositionCategoryListActivity.class);
        search(sorts, "快递");
        search(sorts, "叉车");
        // The work editor allows only one job sort, so tapping a second search result is refused
        // with a toast, and that toast is shown centred.
        assertEquals("最多选1个岗位", toast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
    }

    @Test
    public void codePickerWithoutParamsCloses() {
        // Started with no extras, the picker finishes itself during setup.
        assertTrue(Robolectric.buildActivity(CommonCodeMultiSelectActivity.class).setup().get().isFinishing());
    }

    @Test
    public void addAndDeleteCertificate() throws Exception {
        newSeeker();
        // An empty certificateData opens the screen in add mode.
        ResumeCertificateActivity add = open(new Intent(RuntimeEnvironment.getApplication(), ResumeCertificateActivity.class).putExtra("certificateData", ""));
        type(add, R.id.et_certificate, "叉车证");
        click(add, R.id.ll_certificateTime);
        pick(-1);
        click(add, R.id.btn_submit);
        idleUntil(add::isFinishing);
        // The add result carries the certificate as JSON with operation "add". Once operation is
        // removed, passing that JSON back opens the screen on an existing certificate that can be
        // deleted.
        JSONObject certificate = new JSONObject(shadowOf(add).getResultIntent().getStringExtra("certificateData"));
        assertEquals("add", certificate.getString("operation"));
        certificate.remove("operation");
        ResumeCertificateActivity delete = open(new Intent(RuntimeEnvironment.getApplication(), ResumeCertificateActivity.class)
                .putExtra("certificateData", certificate.toString()));
        assertEquals("叉车证", text(delete, R.id.et_certificate));
        click(delete, R.id.btn_del);
        confirm();
        idleUntil(delete::isFinishing);
        assertTrue(delete.isFinishing());
        // After the delete, the server's certificate list is empty.
        assertEquals(0, person().getJSONArray("certificate").length());
    }

    @Test
    public void switchOpenModeAndPutOnTop() throws Exception {
        newSeeker("part=work&company_name=顺达快运&start_time=2018-03&end_time=2020-05&jobsort_id=2001");
        resumeTab();
        click(main, R.id.tv_hideResume);
        // Hiding the resume asks for confirmation. Once hidden, open_mode becomes "0" and the
        // put-on-top button is hidden, while reopening in the next step needs no confirmation and
        // sets "1".
        confirm();
        idleUntil(() -> main.findViewById(R.id.tv_topResume).getVisibility() == View.GONE);
        assertEquals("0", person().getJSONObject("basic").getString("open_mode"));
        assertEquals(View.GONE, main.findViewById(R.id.tv_topResume).getVisibility());
        click(main, R.id.tv_hideResume);
        idleUntil(() -> main.findViewById(R.id.tv_topResume).getVisibility() == View.VISIBLE);
        assertEquals("1", person().getJSONObject("basic").getString("open_mode"));
        click(main, R.id.tv_topResume);
        // Putting the resume on top changes the button's text and sets is_top on the server.
        idleUntil(() -> text(main, R.id.tv_topResume).equals("今日已置顶"));
        assertTrue(person().getJSONObject("basic").getBoolean("is_top"));
    }

    @Test
    public void topIsRefusedForAnIncompleteResume() throws Exception {
        newSeeker();
        resumeTab();
        click(main, R.id.tv_topResume);
        // String.valueOf is used because the dialog text is not yet available before the hint
        // dialog appears.
        idleUntil(() -> String.valueOf(dialogText(R.id.tv_hintMessage)).contains("工作经历"));
        assertTrue(dialogText(R.id.tv_hintMessage).contains("请完善简历工作经历全部信息"));
        // The refusal leaves is_top false, because the seeded resume has no work experience.
        assertFalse(person().getJSONObject("basic").getBoolean("is_top"));
    }

    /** The resume editor of an older version (nothing starts it): its work-area picker's chips. */
    @Test
    public void olderAreaPickerChipShowsItsWordAndATapDropsIt() throws Exception {
        newSeeker();
        // The seeded work area 浦东新区 is expected to come up as an already-selected chip on the area
        // picker.
        CommonCodeMultipleSelectActivity areas = open(open(ResumeEditActivity.class), R.id.ll_hopeWorkAddress);
        ViewGroup chips = areas.findViewById(R.id.addOrDelSelectDataLayout);
        // A short idle lets the picker build its chips before they are read.
        idleFor(100);
        ViewGroup chip = (ViewGroup) chips.getChildAt(0);
        assertEquals("浦东新区", ((TextView) chip.getChildAt(chip.getChildCount() - 1)).getText().toString()); // the one on top
        tap(chip);
        settle();
        assertEquals(0, chips.getChildCount());
    }

    @Test
    public void olderAreaPickerChipOfTheFirstDistrictLeavesTheOtherTicked() throws Exception {
        newSeeker();
        CommonCodeMultipleSelectActivity areas = open(open(ResumeEditActivity.class), R.id.ll_hopeWorkAddress);
        idleFor(100);
        click(((ViewGroup) areas.findViewById(R.id.ll_addDataLayout)).getChildAt(0)); // 上海: its districts
        // This next, which takes the parent screen, is not the private next above, which follows
        // only main.
        CommonCodeMultipleSelectActivity districts = next(areas);
        idleFor(100);
        ViewGroup rows = districts.findViewById(R.id.ll_addDataLayout); // 浦东新区 (picked already), 闵行区, 徐汇区
        click(rows.getChildAt(1));
        ViewGroup chip = (ViewGroup) ((ViewGroup) districts.findViewById(R.id.addOrDelSelectDataLayout)).getChildAt(0);
        assertEquals("浦东新区", ((TextView) chip.getChildAt(chip.getChildCount() - 1)).getText().toString());
        tap(chip);
        settle();
        // A row's isselect tag holds "1" when ticked, so removing the 浦东新区 chip must leave 闵行区 at
        // "1".
        assertEquals("1", rows.getChildAt(1).getTag(R.id.isselect)); // 闵行区 stays picked
    }
}
