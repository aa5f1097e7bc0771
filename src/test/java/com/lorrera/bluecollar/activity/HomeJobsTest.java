/*
 * Exercises the home tab and the job list screens it leads to, against the test backend. Each test
 * logs in a seeker with saved intentions and a home area, opens a screen, then drives filters,
 * pickers, search and rows. It checks the stations listed, the condition maps the screens build,
 * the intents they start and what the server saved. All waiting goes through await, which advances
 * the main looper in small steps while real time passes. The location service singleton, its fix
 * and the code tables' loaded flag outlive a test in the JVM, so freshStart resets them by
 * reflection and locate plants a new fix.
 */
package com.lorrera.bluecollar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.location.LocationClient;
import com.basic.utils.map.LocationInfo;
import com.google.android.material.tabs.TabLayout;
import com.lorrera.bluecollar.AppTest;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.adapter.CommonHomePagFragmentAdapter;
import com.lorrera.bluecollar.utils.CommonDataManager;
import com.lorrera.bluecollar.utils.PreferenceUtils;
import com.lorrera.bluecollar.widget.CustomTextImageMix;
import com.lorrera.bluecollar.widget.DoubleSideSeekBar;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** The home tab, its job lists, filters and search, from MainActivity against the backend replacement. */
@Config(qualifiers = "w360dp-h900dp")
public class HomeJobsTest extends AppTest {
    /**
     * The stations the seed keeps open. Lists with no condition (all jobs, an empty search, nearby
     * jobs) must hold exactly these, in any order.
     */
    static final String[] OPEN_JOBS = {"电子厂普工", "叉车司机", "电焊工", "快递分拣员", "仓库管理员", "货车司机", "餐厅服务员"};

    /** The user lets the app use the location; what outlives a test in this JVM starts afresh. */
    @Before
    public void freshStart() throws Exception {
        // Granting both location permissions lets the app's location path run in every test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // the location service's client reported on the last test's looper, its fix is the last test's
        locationClient().stop();
        set(locationService(), "cachedLocation", new LocationInfo());
        set(locationService(), "lastPoi", null);
        set(CommonDataManager.getInstance(), "loaded", false); // code tables load once a process
    }

    /** Lets requests come back and frames run (lists lay out their rows) until done, a few seconds at most. */
    static void await(BooleanSupplier done) {
        // Runs up to 200 rounds of 20 ms of looper time plus a 10 ms real sleep, so about 4 s of
        // looper time. The sleep gives work on other threads time to finish. await returns
        // silently on timeout, so callers assert afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt is rethrown unchecked because await declares no exceptions.
                throw new RuntimeException(e);
            }
        }
    }

    /** Clicks the view showing this text (or its nearest clickable parent), once it shows. */
    static void click(View root, String text) {
        // If the text never shows, find returns null after the wait and the click fails.
        await(() -> find(root, text) != null);
        click(find(root, text));
    }

    static View find(View root, String text) {
        // Unlike the gossip tests' matcher, this needs the exact text and ignores visibility, so a
        // hidden view can match. The search is depth-first, and the first match in child order
        // wins.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        // CustomTextImageMix is compared through its own getText. The check comes before the
        // descent into children, so the view itself is returned as the match.
        if (root instanceof CustomTextImageMix && text.equals(((CustomTextImageMix) root).getText())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    /** The stations of the job rows a list holds. */
    static List<String> stations(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Reads the adapter's data rather than the views, so rows not yet laid out still count.
        // Only entries with data_type 1 are jobs; data_type 2 is the promo row used in
        // rewardJobsListSearchesAndOpensAJob.
        for (JSONObject job : ((CommonHomePagFragmentAdapter) list.getAdapter()).getData()) if (job.optInt("data_type") == 1) out.add(job.optString("station"));
        return out;
    }

    /** The home tab's list pages, one per tab. */
    static List<HomePageJobListFragment> listPages(MainActivity main) {
        List<HomePageJobListFragment> out = new ArrayList<>();
        // The home tab's fragment is tagged "tab0". Its child fragments include the list pages in
        // the order the manager holds them, so get(0) is the recommended page and get(1) is the
        // first intention's page once that tab has been selected.
        for (Object f : main.getSupportFragmentManager().findFragmentByTag("tab0").getChildFragmentManager().getFragments()) {
            if (f instanceof HomePageJobListFragment) out.add((HomePageJobListFragment) f);
        }
        return out;
    }

    /** Waits until the list holds these jobs (in any order) and checks it does. */
    static void awaitRows(RecyclerView list, String... expected) {
        List<String> want = List.of(expected);
        // Both size and membership must hold, so extras and duplicates fail. For example, wanting
        // {A, B} against [A, A] has the right size but lacks B. The asserts repeat the check
        // because await does not fail on timeout.
        await(() -> stations(list).size() == want.size() && stations(list).containsAll(want));
        assertEquals(want.size(), stations(list).size());
        assertTrue(stations(list).containsAll(want));
    }

    /** A seeker of these tests' own (the seeded one is shared): intentions 普工 and 叉车工, living in Pudong. */
    static void seeker() throws Exception {
        loginAs("13900139009");
        // These two sorts become the intention tabs "普工" and "叉车工". The area 310115 is the one
        // saved and shown as 浦东新区 later in these tests.
        post("save_jobsorts", "save_jobsorts=[{\"code\":\"1001\",\"name\":\"普工\"},{\"code\":\"1002\",\"name\":\"叉车工\"}]");
        post("alter_curarea", "cur_area_id=310115");
    }

    /** The seeker's home tab, its first list page loaded. */
    static MainActivity home() throws Exception {
        seeker();
        MainActivity main = open(MainActivity.class);
        // The first list page has loaded once at least one job row is in its adapter. Ads or other
        // rows alone do not count.
        await(() -> main.findViewById(R.id.recycleView) != null && stations(main.findViewById(R.id.recycleView)).size() > 0);
        return main;
    }

    /** The screen a view of the home tab opens. */
    static <T extends Activity> T fromHome(int viewId) throws Exception {
        return open(home(), viewId);
    }

    /** "随便看看": all open jobs. */
    static AllPositionActivity allJobs() throws Exception {
        AllPositionActivity all = fromHome(R.id.tv_searchHomeCasualWalk);
        // The all-jobs screen is ready only when it holds exactly the open jobs, so filter tests
        // start from the full set.
        awaitRows(all.findViewById(R.id.recycleView), OPEN_JOBS);
        return all;
    }

    static List<String> tabTitles(MainActivity main) {
        TabLayout tabs = main.findViewById(R.id.tl_homePosition);
        List<String> titles = new ArrayList<>();
        // Titles are read from each tab's custom view in tab order, so assertions also check the
        // order.
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(text(tabs.getTabAt(i).getCustomView(), R.id.tv_tabTitle));
        return titles;
    }

    /** Clicks a filter tab, taps these texts in the popup it opens. */
    static void filter(Activity host, int tabId, String... texts) {
        host.findViewById(tabId).performClick();
        // The popup opens only after the bar has collapsed, so the latest popup is awaited before
        // it is read.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null); // opens once the bar has collapsed
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Texts are tapped in order, for example a line, then a station, then "确定".
        for (String t : texts) click(popup.getContentView(), t);
    }

    /** Opens the screen a view starts for a result, taps these texts there, and hands the result back. */
    static void pick(Activity caller, int viewId, String... texts) throws Exception {
        // open starts the screen the view asks for a result from. back then returns the picker's
        // result to the caller, which reloads with it.
        Activity picker = open(caller, viewId);
        for (String t : texts) click(picker.getWindow().getDecorView(), t);
        back(caller, picker);
    }

    /** Clicks the row showing this text and returns what it opened. */
    static IntentForResult openRow(Activity host, String text) {
        click(host.findViewById(R.id.recycleView), text);
        // The intent started by clicking the row is returned without launching it, so tests can
        // check its extras or open it themselves.
        return started(host);
    }

    static void assertOpensJob(IntentForResult started, String jobFlag) {
        assertEquals(JobDetailsSlideActivity.class.getName(), started.intent.getComponent().getClassName());
        @SuppressWarnings("unchecked") List<Map<String, String>> pages = (List<Map<String, String>>) started.intent.getSerializableExtra("data");
        String first = started.intent.getStringExtra("job_flag"); // the page shown first (else page 0)
        // Without a job_flag extra, the slide screen shows the first page of its data list, so
        // that page's job_flag is compared instead.
        assertEquals(jobFlag, first != null ? first : pages.get(0).get("job_flag"));
    }

    /** The device's fix: Pudong, by the seeded electronics plant. */
    static void locateAtPudong() throws Exception {
        locate(31.207, 121.593, "上海市", "上海市", "浦东新区");
    }

    static void locate(double lat, double lng, String province, String city, String district) throws Exception {
        // The fix is stamped with the current time.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        // the location client was made with the first test's app and asks that app's LocationManager
        for (Context c : List.of(RuntimeEnvironment.getApplication(), (Context) get(locationClient(), "context"))) {
            // The fix is set on both LocationManagers, the application's and the one the client
            // holds. Setting only one would leave the client reading a missing or old fix.
            shadowOf(c.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        }
        Address at = new Address(Locale.CHINA);
        at.setAdminArea(province);
        at.setLocality(city);
        at.setSubLocality(district);
        at.setAddressLine(0, province + district);
        // The geocoder's result gives the province, city and district that the app reads back for
        // this fix.
        shadowOf(LocationClient.geocoder(RuntimeEnvironment.getApplication())).setFromLocation(List.of(at));
    }

    static Object locationService() throws Exception {
        // The singleton is reached by reflection, so renaming the class or its getInstance method
        // breaks these tests at run time, not at compile time.
        Method service = Class.forName("com.basic.utils.map.LocationService").getDeclaredMethod("getInstance");
        service.setAccessible(true);
        return service.invoke(null);
    }

    static LocationClient locationClient() throws Exception {
        return (LocationClient) get(locationService(), "locationClient");
    }

    static Object get(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class. A field declared in a
        // superclass throws NoSuchFieldException here.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    static int salaryColor(View list, String station) {
        // Walks up from the station's text to its row (rl_item), whose salary text colour marks
        // whether the job has been seen. A missing station fails with a NullPointerException.
        View row = find(list, station);
        while (row.getId() != R.id.rl_item) row = (View) row.getParent();
        return ((TextView) row.findViewById(R.id.tv_salary)).getCurrentTextColor();
    }

    @Test
    public void homeTabShowsOnePagePerIntentionSortAndPagesOnScroll() throws Exception {
        MainActivity main = home();
        // The recommended tab comes first, then one tab per saved intention in the order saved.
        assertEquals(List.of("推荐岗位", "普工", "叉车工"), tabTitles(main));
        RecyclerView list = main.findViewById(R.id.recycleView);
        // Jobs of the seeker's intentions come first in the recommended list.
        assertEquals(List.of("电子厂普工", "叉车司机"), stations(list).subList(0, 2)); // the intentions' jobs first
        // four rows a page (the seed holds seven open jobs): a second tap on the home tab reloads, scrolling down loads on
        listPages(main).get(0).pageSize = 4;
        // With the page size cut to four, a second tap on the home tab reloads the first page.
        main.findViewById(R.id.tv_tabHome).performClick();
        await(() -> stations(list).size() == 4);
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // Scrolling to the end loads the next page: 4 + 3 = 7, the whole seed.
        await(() -> stations(list).size() == 7);
        assertEquals(7, stations(list).size());
    }

    @Test
    public void savedIntentionsRebuildTheTabs() throws Exception {
        MainActivity main = home();
        // the intention screen saves one sort and asks the home tab to reload them
        post("save_jobsorts", "save_jobsorts=[{\"code\":\"1002\",\"name\":\"叉车工\"}]");
        // The static flag tells the home tab to rebuild its tabs. Leaving for the me tab and
        // coming back is what makes the home tab read it.
        MainActivity.pendingRefresh = true;
        main.findViewById(R.id.tv_tabMine).performClick();
        main.findViewById(R.id.tv_tabHome).performClick();
        await(() -> tabTitles(main).size() == 2);
        assertEquals(List.of("推荐岗位", "叉车工"), tabTitles(main));

        // then more sorts than the first row of tabs had: a new tab selects
        post("save_jobsorts", "save_jobsorts=[{\"code\":\"1001\",\"name\":\"普工\"},{\"code\":\"1002\",\"name\":\"叉车工\"},"
                + "{\"code\":\"1003\",\"name\":\"电焊工\"},{\"code\":\"2001\",\"name\":\"快递员\"}]");
        MainActivity.pendingRefresh = true;
        main.findViewById(R.id.tv_tabMine).performClick();
        main.findViewById(R.id.tv_tabHome).performClick();
        // Four intention sorts give 1 + 4 = 5 tabs.
        await(() -> tabTitles(main).size() == 5);
        assertEquals(List.of("推荐岗位", "普工", "叉车工", "电焊工", "快递员"), tabTitles(main));
        TabLayout tabs = main.findViewById(R.id.tl_homePosition);
        tabs.getTabAt(4).select();
        // The last tab, added by the rebuild, can be selected.
        assertEquals(4, tabs.getSelectedTabPosition());
    }

    @Test
    public void homeListFiltersByMoreConditionsAndArea() throws Exception {
        MainActivity main = home();
        RecyclerView list = main.findViewById(R.id.recycleView);
        pick(main, R.id.rl_recommendSelectOther, "3年以上", "确定");
        // "3年以上" leaves two jobs.
        await(() -> stations(list).size() == 2);
        // "清除" drops it; "筛选" lists the server's code tables, which MainActivity loaded (长白班 is not in the built-in file)
        pick(main, R.id.rl_recommendSelectOther, "清除", "长白班", "确定");
        // Clearing the experience condition and choosing 长白班 leaves five jobs.
        await(() -> stations(list).size() == 5);
        assertEquals(List.of("叉车司机", "电焊工", "仓库管理员", "货车司机", "餐厅服务员"), stations(list));
        pick(main, R.id.rl_recommendSelectAddress, "上海", "浦东新区", "确定");
        await(() -> stations(list).size() == 1);
        // Adding the 浦东新区 area narrows the five jobs to one.
        assertEquals(List.of("叉车司机"), stations(list));
        // the area picked is offered as an expected area, saved under its code, and not offered again
        assertTrue(text(dialog(), R.id.tv_dialogExpectMessage).contains("\"浦东新区\""));
        // Confirming saves the area to the seeker's expected areas.
        click(dialog(), R.id.tv_dialogExpectSure);
        assertEquals("[{\"code\":\"310115\",\"name\":\"浦东新区\"}]", person().getJSONObject("expect").getJSONArray("areas").toString());
        pick(main, R.id.rl_recommendSelectAddress, "确定");
        // Confirming the same area again offers no dialog, because it is already saved.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void intentionTabFilterShowsTheSortsLabels() throws Exception {
        MainActivity main = home();
        ((TabLayout) main.findViewById(R.id.tl_homePosition)).getTabAt(1).select(); // 普工
        click(listPages(main).get(1).getView().findViewById(R.id.rl_recommendSelectOther));
        HomePageOtherSelectActivity filter = next(main);
        // The labels sit in the same group as their "可接受班次" title.
        View shifts = (View) find(filter.getWindow().getDecorView(), "可接受班次").getParent();
        ViewGroup labels = shifts.findViewById(R.id.autoLineFeedWidget);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < labels.getChildCount(); i++) shown.add(text(labels.getChildAt(i), R.id.tv_label));
        // The labels shown are the 普工 sort's own, in their listed order.
        assertEquals(List.of("长白班", "两班倒", "都可以"), shown);
    }

    @Test
    public void metroFilterNarrowsAllJobs() throws Exception {
        AllPositionActivity all = allJobs();
        filter(all, R.id.rl_areaCondition, "2号线", "张江高科", "确定");
        // The filter stores the station picked under "metro" in the condition map.
        assertEquals("m2_2", all.getConditionMap().get("metro"));
        awaitRows(all.findViewById(R.id.recycleView), "电子厂普工");
    }

    @Test
    public void salaryAndWelfareFilterNarrowsAllJobs() throws Exception {
        AllPositionActivity all = allJobs();
        filter(all, R.id.rl_salaryCondition, "周末双休");
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((DoubleSideSeekBar) popup.findViewById(R.id.salary_seekBar)).setValues(9, 18); // dragged to 6000 ~ 不限
        click(popup, "确定");
        // The minimum salary is "6000" and the welfare tick is "w4"; both together leave two jobs.
        assertEquals("6000", all.getConditionMap().get("min_salary"));
        assertEquals("w4", all.getConditionMap().get("reward_id"));
        awaitRows(all.findViewById(R.id.recycleView), "叉车司机", "仓库管理员");
    }

    @Test
    public void sortFilterNarrowsAllJobs() throws Exception {
        AllPositionActivity all = allJobs();
        filter(all, R.id.rl_positionCategory, "物流/仓储", "仓库管理员", "确定");
        // Picking a category and then a job puts that job's sort code into search_jobsorts.
        assertEquals("2002", all.getConditionMap().get("search_jobsorts"));
        awaitRows(all.findViewById(R.id.recycleView), "仓库管理员");
    }

    @Test
    public void moreConditionsFilterNarrowsAllJobs() throws Exception {
        AllPositionActivity all = allJobs();
        filter(all, R.id.rl_moreCondition, "3年以上", "确定");
        assertEquals("e3", all.getConditionMap().get("job_work_experience"));
        awaitRows(all.findViewById(R.id.recycleView), "电焊工", "货车司机");
        filter(all, R.id.rl_moreCondition, "清除", "长白班", "确定");
        // "清除" sets the experience condition to an empty string rather than removing the key.
        assertEquals("", all.getConditionMap().get("job_work_experience"));
        awaitRows(all.findViewById(R.id.recycleView), "叉车司机", "电焊工", "仓库管理员", "货车司机", "餐厅服务员");
    }

    @Test
    public void distanceFilterNarrowsNearbyJobs() throws Exception {
        // The fix must be set before the screen opens, so the list can be sorted by distance.
        locateAtPudong();
        NearWorkListActivity near = open(NearWorkListActivity.class);
        RecyclerView list = near.findViewById(R.id.recycleView);
        await(() -> stations(list).size() > 2);
        assertEquals(List.of("电子厂普工", "叉车司机", "电焊工"), stations(list).subList(0, 3)); // the nearest first
        filter(near, R.id.rl_areaCondition, "1公里以内");
        // "1公里以内" becomes distance "s1" in the request parameters and leaves two jobs.
        assertEquals("s1", near.getRequestParams().get("distance"));
        await(() -> stations(list).size() == 2);
        assertEquals(List.of("电子厂普工", "叉车司机"), stations(list));
    }

    @Test
    public void cityTipSwitchesCurrentCity() throws Exception {
        // A fix in a different city from the seeker's home area makes the home tab show a tip
        // naming the located district.
        locate(31.262, 120.632, "江苏省", "苏州市", "吴中区"); // the seeker lives in Pudong
        MainActivity main = home();
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(text(tip, R.id.tv_dialogExpectMessage).contains("\"吴中区\""));
        // "定位有误? 手动变更": the city picker, two levels deep
        click(tip, R.id.tv_updateLiveAddressManual);
        Activity cities = next(main);
        click(cities.getWindow().getDecorView(), "北京");
        Activity districts = next(cities);
        click(districts.getWindow().getDecorView(), "朝阳区");
        // Going back through both pickers hands the district to the main screen, which saves it;
        // the server then holds its code.
        back(cities, districts);
        back(main, cities);
        await(() -> "保存成功".equals(toast()));
        assertEquals("110105", person().getJSONObject("basic").getString("cur_area_id"));
    }

    @Test
    public void searchByKeywordListsMatchingJobs() throws Exception {
        HomeSearchActivity search = fromHome(R.id.tv_search);
        EditText key = search.findViewById(R.id.et_inputSearchKey);
        key.setText("司机");
        // The keyboard's search action, not a button, starts the search.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchPositionActivity found = next(search);
        assertEquals("司机", text(found, R.id.tv_search));
        awaitRows(found.findViewById(R.id.recycleView), "叉车司机", "货车司机");
        // The keyword is kept as the search history.
        assertEquals("司机", PreferenceUtils.getHomeSearchHistory());
    }

    @Test
    public void emptyKeywordListsAllJobsAndIsNotKept() throws Exception {
        HomeSearchActivity search = fromHome(R.id.tv_search);
        ((EditText) search.findViewById(R.id.et_inputSearchKey)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchPositionActivity found = next(search);
        // An empty search shows the hint, lists every open job and keeps no history.
        assertEquals("搜索职位名称/公司名称", text(found, R.id.tv_search));
        awaitRows(found.findViewById(R.id.recycleView), OPEN_JOBS);
        assertEquals("", PreferenceUtils.getHomeSearchHistory());
    }

    @Test
    public void allJobsListOpensAJob() throws Exception {
        AllPositionActivity all = allJobs();
        // The list is shuffled, so the station and job_flag come from its first data entry rather
        // than fixed values.
        JSONObject first = ((CommonHomePagFragmentAdapter) ((RecyclerView) all.findViewById(R.id.recycleView)).getAdapter()).getData().get(0); // shuffled
        assertOpensJob(openRow(all, first.getString("station")), first.getString("job_flag"));
    }

    @Test
    public void newJobsListOpensAJob() throws Exception {
        NewPositionActivity fresh = open(NewPositionActivity.class);
        awaitRows(fresh.findViewById(R.id.recycleView), "电子厂普工", "快递分拣员", "货车司机");
        assertOpensJob(openRow(fresh, "快递分拣员"), "j201");
    }

    @Test
    public void nearbyJobsListOpensAJob() throws Exception {
        locateAtPudong();
        NearWorkListActivity near = open(NearWorkListActivity.class);
        RecyclerView list = near.findViewById(R.id.recycleView);
        // Every open job is listed; the stopped job is not.
        awaitRows(list, OPEN_JOBS); // not the stopped 中餐厨师
        assertEquals("电子厂普工", stations(list).get(0));
        // The seeded electronics plant job is nearest to the Pudong fix, so it comes first.
        assertOpensJob(openRow(near, "电子厂普工"), "j101");
    }

    @Test
    public void recommendedJobsFollowTheIntentions() throws Exception {
        seeker();
        // The seeker is logged in without opening the home tab first.
        RecommendPositionActivity recommended = open(RecommendPositionActivity.class);
        View list = recommended.findViewById(R.id.recycleView);
        await(() -> find(list, "叉车司机") != null);
        assertNotNull(find(list, "电子厂普工"));
        // Jobs outside the seeker's intentions are not recommended.
        assertNull(find(list, "餐厅服务员"));
        assertOpensJob(openRow(recommended, "叉车司机"), "j102");
    }

    @Test
    public void rewardJobsListSearchesAndOpensAJob() throws Exception {
        MainActivity main = home();
        RecyclerView home = main.findViewById(R.id.recycleView);
        List<JSONObject> rows = ((CommonHomePagFragmentAdapter) home.getAdapter()).getData();
        // bind lays out the promo row at its adapter index, because it may not be on screen yet.
        click(bind(home, rows.indexOf(rows.stream().filter(row -> row.optInt("data_type") == 2).findFirst().get()))); // the cash-back promo row
        CashBackActivity reward = open(started(main, CashBackActivity.class));
        RecyclerView list = reward.findViewById(R.id.recycleView);
        awaitRows(list, "电子厂普工", "快递分拣员", "餐厅服务员");
        type(reward, R.id.et_cashBackSearch, "快递");
        // Typing in the search box narrows the cash-back list to the matching job.
        awaitRows(list, "快递分拣员");
        IntentForResult job = openRow(reward, "快递分拣员");
        assertOpensJob(job, "j201");
        // The job opened from the cash-back list shows that job's own cash-back terms and work
        // type.
        View detail = open(job).getWindow().getDecorView(); // the job's own cash-back terms and work type
        await(() -> find(detail, "快递分拣员") != null);
        assertNotNull(find(detail, "通过平台投递入职，在职满15天且无旷工"));
        assertNotNull(find(detail, "入职—在职满15天—提交申请—审核后发放"));
        assertNotNull(find(detail, "临时工"));
        click(reward, R.id.iv_cashBackLookOver);
        // The look-over icon starts the explanation screen.
        assertEquals(CashBackExplainActivity.class.getName(), started(reward).intent.getComponent().getClassName());
    }

    @Test
    public void famousCompaniesListOpensACompany() throws Exception {
        FamousCompanyActivity famous = open(FamousCompanyActivity.class);
        View list = famous.findViewById(R.id.recycleView);
        await(() -> find(list, "味源餐饮") != null);
        assertNotNull(find(list, "蓝海电子"));
        // The list holds some companies and leaves others out.
        assertNull(find(list, "迅达物流"));
        IntentForResult company = openRow(famous, "味源餐饮");
        assertEquals(CompanyDetailActivity.class.getName(), company.intent.getComponent().getClassName());
        // Clicking a company starts its detail screen with its company_id.
        assertEquals("c3", company.intent.getStringExtra("company_id"));
    }

    @Test
    public void directRecruitJobsListOpensAJob() throws Exception {
        CompanyDirectRecruitmentActivity direct = open(CompanyDirectRecruitmentActivity.class);
        awaitRows(direct.findViewById(R.id.recycleView), "电子厂普工", "叉车司机", "电焊工", "快递分拣员", "仓库管理员", "货车司机");
        assertOpensJob(openRow(direct, "叉车司机"), "j102");
    }

    @Test
    public void agentCompanyShowsItsInformation() throws Exception {
        // The agent's name and text come from the server's job j301 and are passed as extras, the
        // way the job screen would pass them.
        JSONObject agent = new JSONObject(post("get_job_info", "job_flag=j301")).getJSONObject("data").getJSONObject("agent_company_info");
        AgentCompanyActivity page = open(new Intent(RuntimeEnvironment.getApplication(), AgentCompanyActivity.class)
                .putExtra("agentCompanyName", agent.getString("agent_company_name")).putExtra("agentCompanyInfo", agent.getString("agent_company_info")));
        assertEquals("北京味源餐饮管理有限公司", text(page, R.id.tv_titleBarName));
        assertEquals("连锁餐饮品牌，门店遍布京城。", text(page, R.id.tv_agentCompanyInfo));
    }

    @Test
    public void seenJobShowsAsVisited() throws Exception {
        MainActivity main = home();
        RecyclerView list = main.findViewById(R.id.recycleView);
        JobDetailsSlideActivity detail = open(openRow(main, "叉车司机"));
        await(() -> find(detail.getWindow().getDecorView(), "叉车司机") != null); // the detail has loaded
        // Leaving the detail and handing its result back lets the home list mark the job as seen.
        detail.onBackPressed();
        back(main, detail);
        // A seen job's salary is drawn in color_999999.
        int grey = main.getColor(R.color.color_999999);
        await(() -> salaryColor(list, "叉车司机") == grey);
        assertEquals(grey, salaryColor(list, "叉车司机"));
        // the server keeps it: the home list of the next start shows it seen
        assertEquals(grey, salaryColor(home().findViewById(R.id.recycleView), "叉车司机"));
    }

    @Test
    public void untickedJobTagNoLongerFilters() throws Exception {
        MainActivity main = home();
        ((TabLayout) main.findViewById(R.id.tl_homePosition)).getTabAt(1).select(); // 普工
        HomePageJobListFragment page = listPages(main).get(1);
        // The 普工 page's own list is used, not the recommended page's.
        RecyclerView list = page.getView().findViewById(R.id.recycleView);
        await(() -> stations(list).size() > 0);
        List<String> all = stations(list);
        click(page.getView().findViewById(R.id.rl_recommendSelectOther));
        HomePageOtherSelectActivity filter = next(main);
        click(filter.getWindow().getDecorView(), "长白班");
        click(filter.getWindow().getDecorView(), "确定");
        back(main, filter);
        // Ticking 长白班 on this tab leaves no jobs.
        await(() -> stations(list).isEmpty());
        assertTrue(stations(list).isEmpty());
        // the tag ticked off again: the whole list is back
        click(page.getView().findViewById(R.id.rl_recommendSelectOther));
        filter = next(main);
        click(filter.getWindow().getDecorView(), "长白班");
        click(filter.getWindow().getDecorView(), "确定");
        back(main, filter);
        await(() -> stations(list).size() == all.size());
        // After the tag is ticked off again, the list returns to exactly the jobs it held before,
        // in the same order.
        assertEquals(all, stations(list));
    }
}
