/*
 * Drives the job-seeker flows around one job through the real activities under Robolectric. Each
 * test signs in a fresh account through seeker, which can also seed resume parts, and then opens
 * MainActivity. It reaches the job detail through openJob or a list and goes on to applying,
 * reporting, calling, sharing, the company page and route planning. Results are checked against
 * server state with post calls such as apply_list and jobs_collection, not only on screen. The
 * route tests run inside inShanghai, which rewrites the shared location cache and restores it in a
 * finally block so later tests see the original values.
 */
package com.lorrera.bluecollar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.RouteLine;
import com.basic.BasicTools;
import com.basic.utils.map.LocationInfo;
import com.basic.utils.map.MapUtils;
import com.lorrera.bluecollar.AppTest;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.adapter.AddressRouteAdapter;
import com.lorrera.bluecollar.utils.DateUtils;
import com.lorrera.bluecollar.utils.PreferenceUtils;
import com.lorrera.bluecollar.widget.NavigationDialog;

import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGeocoder;

/** Job detail, applying, company detail and routes, from the app's main screen against the backend replacement. */
public class JobDetailJobsTest extends AppTest {
    /**
     * Resume fragments written as single-quoted JSON members; seeker joins whichever it is given
     * with commas inside braces, so each must be a complete 'key':{...} member. With BASIC, EXPECT
     * and WORK together the apply goes straight through; leaving out WORK or EXPECT brings up the
     * tip dialogs tested below.
     */
    private static final String BASIC = "'basic':{'user_name':'李娜','sex':'2','birthday':'1996-05-01','degree_id':'02'}";
    private static final String EXPECT = "'basic_expect':{'jobsorts':[{'code':'1001','name':'普工'}],'areas':[{'code':'310115','name':'浦东新区'}]}";
    private static final String WORK = "'work':{'company_name':'昆山电子厂','start_time':'2019-01','end_time':'2021-01','jobsort_id':'1001'}";
    /**
     * Set by seeker and used by openJob as the starting activity, so seeker must run first in
     * every test.
     */
    private MainActivity main;

    /** Signs in a new job seeker whose resume holds the parts given, and opens the app's main screen. */
    private void seeker(String... parts) throws Exception {
        // A new phone number for each test keeps favourites and applications from other tests out
        // of the server lists checked here.
        loginAs(newPhone());
        // With no parts nothing is posted; otherwise, for example, seeker(BASIC, WORK) posts
        // json={'basic':{...},'work':{...}} URL-encoded as UTF-8, so the braces and Chinese values
        // survive the form body.
        if (parts.length > 0) post("save_person_part", "json=" + URLEncoder.encode("{" + String.join(",", parts) + "}", "UTF-8"));
        main = open(MainActivity.class);
    }

    /** Opens a job as the app's lists do. */
    private JobDetailsSlideActivity openJob(String flag) throws Exception {
        // Uses the same static starter the app's lists call, so the detail page gets the intent it
        // gets in normal use.
        JobDetailsSlideActivity.startDetailsList(main, null, flag);
        return next(main);
    }

    /**
     * Returns up to 50 of the signed-in seeker's applications as raw text; tests look for job
     * flags with contains, so the order of entries does not matter.
     */
    private static String applied() throws Exception {
        return post("apply_list", "page_pagesize=50");
    }

    @Test
    public void openJobFromListAndPageToNext() throws Exception {
        seeker();
        // The one-key list for j101 supplies a row whose click opens the detail page, as a user
        // would reach it from a list.
        OneKeyDeliverActivity.start(main, "j101");
        OneKeyDeliverActivity list = next(main);
        RecyclerView rows = list.findViewById(R.id.rv_deliverSuccess);
        click(rows.findViewHolderForAdapterPosition(0).itemView, R.id.rl_item);
        JobDetailsSlideActivity detail = next(list);
        assertEquals("叉车司机", text(detail, R.id.tv_positionName));
        ViewPager pager = detail.findViewById(R.id.viewPager);
        // Page 0 holds the job from the row; moving to item 1 and settling lets the pager build
        // the next page, so its own position name can be read.
        pager.setCurrentItem(1);
        settle();
        assertEquals("电焊工", text(pager.getChildAt(1), R.id.tv_positionName));
    }

    @Test
    public void favouriteAndUnfavouriteJob() throws Exception {
        seeker();
        JobDetailsSlideActivity detail = openJob("j101");
        // One icon toggles both ways: the first click favourites and the second unfavourites, and
        // each state is checked in the server's jobs_collection list as well as by its toast.
        click(detail, R.id.iv_collectionPosition);
        assertEquals("收藏成功!", toast());
        assertTrue(post("jobs_collection", "").contains("j101"));
        click(detail, R.id.iv_collectionPosition);
        assertEquals("取消收藏成功!", toast());
        assertFalse(post("jobs_collection", "").contains("j101"));
    }

    @Test
    public void applyJobThenDeliverSimilarJobsInOneKey() throws Exception {
        seeker(BASIC, EXPECT, WORK);
        JobDetailsSlideActivity detail = openJob("j101");
        // With a complete resume the apply needs no dialog: the button label changes to 已投递 and
        // the one-key page opens with similar jobs.
        click(detail, R.id.tv_jobDetailSendResume);
        assertEquals("已投递", text(detail, R.id.tv_jobDetailSendResume));
        OneKeyDeliverActivity oneKey = next(detail);
        // Two similar jobs are offered; confirming delivers them together, so apply_list then
        // holds j101 as well as j102 and j103.
        assertEquals(2, ((RecyclerView) oneKey.findViewById(R.id.rv_deliverSuccess)).getAdapter().getItemCount());
        click(oneKey, R.id.btn_deliverSuccessSure);
        assertEquals("投递成功", toast());
        assertTrue(oneKey.isFinishing());
        for (String flag : new String[]{"j101", "j102", "j103"}) assertTrue(applied().contains(flag));
    }

    @Test
    public void applyConfirmsResumeMismatchFirst() throws Exception {
        seeker(BASIC, EXPECT, WORK);
        // j102 has a requirement the seeded resume does not meet, so the apply stops at a
        // confirmation dialog and nothing is sent until confirm(), as the apply_list checks before
        // and after it show.
        JobDetailsSlideActivity detail = openJob("j102");
        click(detail, R.id.tv_jobDetailSendResume);
        assertTrue(text(dialog(), R.id.tv_hintMessage).contains("性别要求：男"));
        assertFalse(applied().contains("j102"));
        confirm();
        assertTrue(applied().contains("j102"));
        // Once confirmed, the flow goes on to the one-key page just as an apply without a mismatch
        // does.
        assertEquals(OneKeyDeliverActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void applyWithoutWorkExperienceAsksThenDeliversWithoutSimilarJobs() throws Exception {
        seeker(BASIC, EXPECT);
        // Without WORK the apply asks for work experience; choosing to continue delivers j301 on
        // its own and reports it with a toast.
        JobDetailsSlideActivity detail = openJob("j301");
        click(detail, R.id.tv_jobDetailSendResume);
        assertEquals("添加工作经历", text(dialog(), R.id.tv_resumeTipTitle));
        click(dialog(), R.id.tv_resumeTipContinue);
        assertEquals("投递成功", toast());
        assertTrue(applied().contains("j301"));
    }

    @Test
    public void applyWithIncompleteResumeOffersCompleteResumePage() throws Exception {
        seeker(BASIC, WORK);
        // Without EXPECT the resume counts as incomplete: the tip offers the complete-resume page,
        // which is opened with fromPageJobDetail set, and no application is made yet.
        JobDetailsSlideActivity detail = openJob("j101");
        click(detail, R.id.tv_jobDetailSendResume);
        assertEquals("完善简历信息", text(dialog(), R.id.tv_resumeTipTitle));
        click(dialog(), R.id.tv_resumeTipComplete);
        CompleteResumeActivity complete = next(detail);
        assertTrue(complete.getIntent().getBooleanExtra("fromPageJobDetail", false));
        assertFalse(applied().contains("j101"));
    }

    @Test
    public void applyWithIncompleteResumeThroughCompleteResumePage() throws Exception {
        // Basic and expectation parts with no user name, so the send button opens the
        // complete-resume page directly and that page's first submit asks for a name.
        seeker("'basic':{'sex':'1','birthday':'1990-01-01','degree_id':'01','stature':'172','weight':'68','cur_area_id':'310115'}",
                "'basic_expect':{'job_state_id':'1','jobsorts':[{'code':'3001','name':'服务员'}],'areas':[{'code':'310115','name':'浦东新区'}],'exp_salary':'5000','exp_salary_text':'5000-6000元'}");
        JobDetailsSlideActivity detail = openJob("j101");
        CompleteResumeActivity complete = open(detail, R.id.tv_jobDetailSendResume);
        // a job sort with labels: the labels come back through the shared ViewModel, and the page settles
        PositionCategoryListActivity sorts = open(complete, R.id.ll_completeResumeJobIntentionPosition);
        type(sorts, R.id.et_searchKey, "叉车");
        ListView found = sorts.findViewById(R.id.listView);
        // Search results fill the list asynchronously, so the test idles until a row exists before
        // it clicks row 0.
        idleUntil(() -> found.getAdapter().getCount() > 0);
        found.getAdapter().getView(0, null, found).performClick();
        SelectedPositionCategoryExtraActivity labels = open(sorts, R.id.btn_positionCategorySure);
        // The label views are built after the screen opens, so the label is looked up by its view
        // tag only once it exists.
        idleUntil(() -> labels.getWindow().getDecorView().findViewWithTag("1002l1") != null);
        labels.getWindow().getDecorView().findViewWithTag("1002l1").performClick();
        labels.findViewById(R.id.btn_submit).performClick();
        // Runs main-looper tasks one at a time, at most 100, so a page that keeps posting work to
        // itself fails the assertion below instead of hanging the test.
        for (int i = 0; i < 100 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle()); // what the page posts to itself ends
        assertEquals("有叉车证", text(complete, R.id.tv_completeResumeJobIntentionPositionTag));
        // Leaves the label screen and then the sort list, in the reverse of the order they were
        // opened.
        back(sorts, labels);
        back(complete, sorts);
        // The first submit is refused because the seeded basic part has no name.
        click(complete, R.id.tv_completeResumeSendResume);
        assertEquals("请输入姓名", toast());
        type(complete, R.id.et_completeResumeName, "王强");
        click(complete, R.id.tv_completeResumeSendResume);
        assertTrue(complete.isFinishing());
        String resume = post("get_person", "");
        // The saved resume must still hold the seeded weight next to the typed name and the chosen
        // job sort, so submitting from this page may not drop fields it did not show.
        assertTrue(resume.contains("王强") && resume.contains("\"weight\":\"68\"") && resume.contains("叉车工"));
        assertTrue(applied().contains("j101"));
        back(detail, complete);
        // Back on the detail page, the button shows the job as already applied.
        assertEquals("已投递", text(detail, R.id.tv_jobDetailSendResume));
    }

    @Test
    public void reportJobNeedsReason() throws Exception {
        seeker();
        JobDetailsSlideActivity detail = openJob("j101");
        JobReportActivity report = open(detail, R.id.iv_reportPosition);
        assertTrue(text(report, R.id.tv_jobName).contains("电子厂普工"));
        click(report, R.id.btn_submit);
        // Submitting with no reason type is refused; picking the first reason in the report area
        // lets the next submit through.
        assertEquals("请选择举报的类型", toast());
        ((ViewGroup) report.findViewById(R.id.ll_reportArea)).getChildAt(0).findViewById(R.id.tv_reportFirst).performClick();
        click(report, R.id.btn_submit);
        assertEquals("举报成功", text(dialog(), R.id.tv_loadingMessage));
        // The success message shows in the loading dialog, and the page is expected to finish
        // within about a second of idle time.
        idleFor(1000);
        assertTrue(report.isFinishing());
    }

    @Test
    public void callEmployer() throws Exception {
        seeker(BASIC);
        JobDetailsSlideActivity detail = openJob("j101");
        click(detail, R.id.tv_jobDetailCallPhone);
        // Calling needs a confirmation first; the number then goes out with ACTION_DIAL, which
        // opens the dialer and places no call by itself.
        confirm();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02158880000", dial.getDataString());
    }

    @Test
    public void shareJobToWeChatAndQq() throws Exception {
        seeker();
        JobDetailsSlideActivity detail = openJob("j101");
        // WeChat is made available before the share dialog opens and QQ is not, so the QQ choice
        // below ends in a toast.
        weChatInstalled();
        click(detail, R.id.iv_sharePosition);
        Dialog share = dialog();
        click(share, R.id.iv_weChat);
        Intent sent = shadowOf(detail).getNextStartedActivity();
        // The share intent targets the WeChat package; its extras carry a title made from the job
        // name and salary, and a link ending in the job's page with its flag.
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        assertEquals("电子厂普工 5000-7000元/月", sent.getStringExtra("_wxobject_title"));
        assertTrue(sent.getStringExtra("_wxwebpageobject_webpageUrl").endsWith("/apppart/?apiname=job&job_flag=j101")); // the job's own page
        click(share, R.id.iv_qq);
        assertEquals("未检测到QQ,请安装后分享", toast());
    }

    @Test
    public void openCompanyItsJobsPerSortAndPhotosAndFollowIt() throws Exception {
        seeker();
        JobDetailsSlideActivity detail = openJob("j101");
        CompanyDetailActivity company = open(detail, R.id.rl_companyInfo);
        assertEquals("上海蓝海电子科技有限公司", text(company, R.id.tv_companyName));
        // Tapping the position title shows the company's jobs; the counts include a load-more row,
        // so 3 jobs make 4 items, and the second sort entry narrows the list to 1 job, or 2 items.
        click(company, R.id.tv_companyPositionTitle);
        RecyclerView jobs = company.findViewById(R.id.recyclerView_position);
        assertEquals(3 + 1, jobs.getAdapter().getItemCount()); // the jobs and the load-more row
        click(((ViewGroup) company.findViewById(R.id.ll_companyDetailActiveJobSort)).getChildAt(1));
        assertEquals(1 + 1, jobs.getAdapter().getItemCount());
        click(((ViewGroup) company.findViewById(R.id.ll_addCompanyPhoto)).getChildAt(1));
        // Tapping the second photo opens the viewer on it, so the indicator reads 2/2.
        LookAtTheBigPictureActivity photos = next(company);
        assertEquals("2/2", text(photos, R.id.tv_indicator));
        ImageView shown = ((ViewPager) photos.findViewById(R.id.viewpager)).getChildAt(1).findViewById(R.id.iv_image);
        // Waits until 2 × width equals 3 × height, i.e. a 3:2 image: for 300×200, 2×300 = 600 and
        // 3×200 = 600, while a square image never passes.
        idleUntil(() -> 2 * shown.getDrawable().getIntrinsicWidth() == 3 * shown.getDrawable().getIntrinsicHeight());
        // the served 3:2 photo, not the square placeholder
        assertEquals(3 * shown.getDrawable().getIntrinsicHeight(), 2 * shown.getDrawable().getIntrinsicWidth());
        // Following the company is checked in the server's company_collection list, which must
        // then hold c1.
        click(company, R.id.iv_collectionCompany);
        assertEquals("关注成功", toast());
        assertTrue(post("company_collection", "").contains("c1"));
    }

    /**
     * Lets inShanghai take lambdas and method references that throw checked exceptions, which
     * Runnable does not allow.
     */
    private interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps with the device in central Shanghai: the library's one location cache for the process (getProvince() reads the district). */
    private static void inShanghai(Steps steps) throws Exception {
        // Saves the four fields first, because the object is shared for the whole process; the
        // finally block puts them back even when an assertion inside the steps fails.
        LocationInfo here = MapUtils.getCurrentLocation();
        String district = here.getProvince(), city = here.getCity();
        double lat = here.getLatitude(), lng = here.getLongitude();
        here.setDistrict("上海市");
        here.setCity("上海市");
        // 31.230 is the starting latitude the route assertions below compare against.
        here.setLatitude(31.230);
        here.setLongitude(121.473);
        try {
            steps.run();
        } finally {
            here.setDistrict(district);
            here.setCity(city);
            here.setLatitude(lat);
            here.setLongitude(lng);
        }
    }

    @Test
    public void planRouteToJobByEachTravelMode() throws Exception {
        seeker();
        // The route steps live in their own method and are passed as a method reference, so they
        // still run inside the Shanghai location.
        inShanghai(this::planRouteFromHere);
    }

    private void planRouteFromHere() throws Exception {
        JobDetailsSlideActivity detail = openJob("j101");
        AddressRouteActivity route = open(detail, R.id.ll_addressInfo);
        int[] modes = {R.id.ll_Bus, R.id.ll_cycling, R.id.ll_walk, R.id.ll_drive};
        int[] times = {R.id.tv_busTime, R.id.tv_cyclingTime, R.id.tv_walkTime, R.id.tv_driveTime};
        // Each mode button is paired with its time label by index, e.g. ll_Bus with tv_busTime;
        // each must give exactly one line that starts at latitude 31.230, with a label equal to
        // that line's duration formatted by DateUtils.
        for (int i = 0; i < modes.length; i++) {
            click(route, modes[i]);
            RecyclerView lines = route.findViewById(R.id.rl_addressRoute);
            assertEquals(1, lines.getAdapter().getItemCount());
            // each mode shows the time of the line its search found, from here
            RouteLine<?> line = ((AddressRouteAdapter) lines.getAdapter()).getItem(0);
            assertEquals(DateUtils.formatDuration(line.getDuration()), text(route, times[i]));
            assertEquals(31.230, line.getStarting().getLocation().latitude, 1e-9);
        }
    }

    @Test
    public void searchPickAndSaveHomeAddressThenRouteStartsFromIt() throws Exception {
        seeker();
        inShanghai(() -> {
            AddressRouteActivity route = open(openJob("j101"), R.id.ll_addressInfo);
            ModifyHomeAddressActivity home = open(route, R.id.tv_myLocation);
            RecyclerView places = home.findViewById(R.id.rl_addressMatch);
            // The geocoder the location client uses is shadowed, so its search results are
            // scripted: empty for the first search and one address for the second.
            ShadowGeocoder device = shadowOf(LocationClient.geocoder(RuntimeEnvironment.getApplication()));
            device.setFromLocation(List.of()); // the device's geocoder finds no such place
            type(home, R.id.et_addressKeywords, "张江高科99号");
            settle();
            // When nothing is found the list still has one row, a placeholder reading 暂无数据.
            assertEquals(1, places.getAdapter().getItemCount());
            assertEquals("暂无数据", ((TextView) ((ViewGroup) places.findViewHolderForAdapterPosition(0).itemView).getChildAt(0)).getText().toString());

            Address found = new Address(Locale.CHINA);
            found.setFeatureName("张江高科技园区");
            found.setAddressLine(0, "上海市浦东新区张江路");
            found.setLocality("上海市");
            found.setLatitude(31.215);
            found.setLongitude(121.560);
            device.setFromLocation(List.of(found));
            type(home, R.id.et_addressKeywords, "张江高科");
            settle();
            // This time the match sits at position 1, after a leading row, and shows its address
            // line as the detail.
            View row = places.findViewHolderForAdapterPosition(1).itemView;
            assertEquals("上海市浦东新区张江路", text(row, R.id.tv_addressDetail));
            click(row);
            back(route, home);
            // Clicking the match saves it as the home address with the geocoder's feature name and
            // coordinates.
            PoiInfo saved = PreferenceUtils.getHomeAddress();
            assertEquals("张江高科技园区", saved.name);
            assertEquals(31.215, saved.location.latitude, 1e-9);
            // the route now starts from home
            RouteLine<?> line = ((AddressRouteAdapter) ((RecyclerView) route.findViewById(R.id.rl_addressRoute)).getAdapter()).getItem(0);
            assertEquals(31.215, line.getStarting().getLocation().latitude, 1e-9);
            assertEquals(DateUtils.formatDuration(line.getDuration()), text(route, R.id.tv_busTime));
            // and still does once a new location fix comes in
            BasicTools.updateLocation(MapUtils.getCurrentLocation());
            settle();
            line = ((AddressRouteAdapter) ((RecyclerView) route.findViewById(R.id.rl_addressRoute)).getAdapter()).getItem(0);
            assertEquals(31.215, line.getStarting().getLocation().latitude, 1e-9);
        });
    }

    @Test
    public void navigateWithBaiduMapNotInstalledOnDeviceWithoutAppStore() throws Exception {
        seeker();
        AddressRouteActivity route = open(openJob("j101"), R.id.ll_addressInfo);
        // With checkActivities on, starting an intent that no activity resolves throws, so the
        // app's install request for Baidu Map meets a device with no store.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // nothing answers market://, as on such a device
        click(route, R.id.tv_navigation);
        // Baidu Map is not installed, so choosing it asks to install; confirming must neither
        // crash nor close the route page, and no dialog may remain showing.
        click(dialog(), R.id.tv_baiDuMap);
        assertEquals("检测到手机尚未安装百度地图,是否现在安装", text(dialog(), R.id.tv_hintMessage));
        confirm();
        assertFalse(route.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void showCompanyPlaceOnMap() throws Exception {
        seeker();
        JobDetailsSlideActivity detail = openJob("j101");
        CompanyDetailActivity company = open(detail, R.id.rl_companyInfo);
        BaiDuNavigationActivity map = open(company, R.id.tv_companyAddress);
        // The map view is the first child of ll_mapArea, and its map must be centred on the
        // company's coordinates, 31.205 and 121.590.
        LatLng centre = ((MapView) ((ViewGroup) map.findViewById(R.id.ll_mapArea)).getChildAt(0)).getMap().getMapStatus().target;
        assertEquals(31.205, centre.latitude, 1e-9);
        assertEquals(121.590, centre.longitude, 1e-9);
        assertEquals("上海蓝海电子科技有限公司", text(map, R.id.tv_companyName));
        click(map, R.id.btn_navigation);
        // The navigation button on the map page must open a NavigationDialog.
        assertTrue(dialog() instanceof NavigationDialog);
    }
}
