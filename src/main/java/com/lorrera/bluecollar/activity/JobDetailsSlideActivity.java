/*
 * Shows one or more jobs in a swipeable pager, with one JobDetailsFragment for each map in the
 * "data" extra, starting at the entry whose "job_flag" matches the "job_flag" extra. onCreate runs
 * initData to read the extras and pick the start index, then initViews wires the title-bar buttons
 * and the pager. The pager callbacks record each visited job flag in jobFlags and show a one-time
 * "no more" toast at the last page. The adapter keeps detailsFragment pointed at the page on
 * screen, and the collect, report and share clicks are forwarded to it. On back, the visited flags
 * are returned as the result, unless the entry came from OneKeyDeliverActivity, in which case
 * MainActivity is brought to the front instead.
 */
package com.lorrera.bluecollar.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class JobDetailsSlideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private JobDetailsFragment detailsFragment;
    private ArrayList<HashMap<String, String>> dataList = new ArrayList<>();
    /**
     * Index into dataList of the page to open first; set in initData and passed to setCurrentItem.
     */
    private int currentIndex = 0;           //当前的索引
    /**
     * X of the first MOVE event in the current gesture; 0 means not yet recorded, and ACTION_UP
     * resets it to 0.
     */
    private int touchDownX = 0;             //开始触摸的 X 位置
    private TextView titleBarNameView;
    private ImageView collectionIcon;       //收藏图标

    /**
     * Set by onPageSelected when the last page is selected, and cleared by the next onPageScrolled
     * at that position, so arriving there does not itself raise the toast.
     */
    private boolean lastPageFlag = false;   //是否为最后一页
    /**
     * Keeps the toast to one per drag; cleared when the scroll state returns to idle.
     */
    private boolean noMoreToastShown = false; //标记"没有更多..."提示是否已经显示
    /**
     * Taken from the start entry's "whichPage" value; onBackClick uses it to choose between
     * returning a result and going to MainActivity.
     */
    private String whichPage;
    /**
     * 是否访问过
     */
    private boolean hasVisited = false;

    /**
     * Reads the "data" list and the optional "job_flag" from the extras, and finishes when there
     * are no extras or no entries. If "job_flag" matches no entry, the index stays at 0.
     */
    private void initData() {
        // jobFlags is set up by its field initialiser at construction, so it is ready here even
        // though it is declared at the end of the class.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // 获取数据
            dataList = (ArrayList) bundle.getSerializable("data");

            // 如果列表/单个职位为空，则关闭页面
            if (dataList == null || dataList.size() <= 0) {
                finish();
                return;
            }

            // 存储当前需要展示职位的索引
            String position_flag = bundle.getString("job_flag", "");
            if (!TextUtils.isEmpty(position_flag)) {
                for (int i = 0; i < dataList.size(); i++) {
                    // Entries are compared by their "job_flag" value and the first match wins;
                    // with flags a, b, a and "a" requested, index 0 is used.
                    if (position_flag.equals(dataList.get(i).get("job_flag"))) {
                        currentIndex = i;
                        break;
                    }
                }
            } else {
                currentIndex = 0;
            }
            // The start job counts as visited without any swipe; onPageSelected skips flags
            // already in the list, so it is not added twice.
            jobFlags.add(dataList.get(currentIndex).get("job_flag"));
            whichPage = dataList.get(currentIndex).get("whichPage");
        } else {
            finish();
        }
    }

    public boolean isVisited() {
        return hasVisited;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        titleBarNameView = (TextView) findView(R.id.tv_titleBarName);
        // Kept in a field so that setCollected can swap its image later.
        collectionIcon = (ImageView) findViewWithClick(R.id.iv_collectionPosition, true);
        findViewWithClick(R.id.iv_back, true);
        findViewWithClick(R.id.iv_reportPosition, true);
        findViewWithClick(R.id.iv_sharePosition, true);

        ViewPager viewPager = (ViewPager) findView(R.id.viewPager);
        DetailsPagerAdapter detailsPagerAdapter = new DetailsPagerAdapter(getSupportFragmentManager());

        // Registered before the adapter and start item are set, so a selection made by
        // setCurrentItem is reported to onPageSelected.
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(detailsPagerAdapter);
        viewPager.setCurrentItem(currentIndex);

        // 在第一页向右滑动超过 150 像素时关闭页面
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_UP:
                        touchDownX = 0;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // The start point comes from the first MOVE, not DOWN; e.g. a first move
                        // at x=40 and a later move at x=200 give 160 > 150, which closes the
                        // screen when the first item is showing.
                        if (touchDownX == 0) {
                            touchDownX = (int) event.getX();
                        }

                        if (touchDownX != 0) {
                            float moveX = event.getX();
                            if (moveX - touchDownX > 150) {
                                if (viewPager.getCurrentItem() == 0) {
                                    finish();
                                }
                            }
                        }
                        break;
                }
                // Returning false leaves the event to the ViewPager, so normal paging still works
                // on every page.
                return false;
            }
        });
    }

    @Override
    protected void setTitleText(String titleTextContent) {
        // Empty titles are ignored, and the title bar keeps the text it already shows.
        if (!TextUtils.isEmpty(titleTextContent)) {
            titleBarNameView.setText(titleTextContent);
        }
    }

    // 设置是否已收藏
    public void setCollected(boolean isCollected) {
        collectionIcon.setImageResource(isCollected ?
                R.mipmap.job_navigation_collection : R.mipmap.job_navigation_collection_off);
    }

    // 一旦标记为已访问便不再改变
    public void setVisited(boolean visited) {
        // One-way latch: once true, a later call with false cannot reset it.
        if (hasVisited) {
            return;
        }
        hasVisited = visited;
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through onBackClick, so it returns the visited-job result or
        // opens MainActivity just as that method does.
        onBackClick();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // An entry opened from OneKeyDeliverActivity sends the user to MainActivity with
        // "backHomePage" set; CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and
        // removes the activities above it.
        if (!TextUtils.isEmpty(whichPage) &&
                OneKeyDeliverActivity.class.getSimpleName().equals(whichPage)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("backHomePage", true);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            // Returns every job flag viewed in this session, without duplicates, under
            // "hasVisitJobList".
            intent.putExtra("hasVisitJobList", jobFlags);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_collectionPosition: // 收藏职位
                // detailsFragment is the page currently on screen, as tracked by
                // DetailsPagerAdapter.setPrimaryItem.
                detailsFragment.toggleFavourite();
                break;

            case R.id.iv_reportPosition: // 举报
                detailsFragment.reportJob();
                break;

            case R.id.iv_sharePosition: // 分享职位
                detailsFragment.share();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_details_slide);
        initData();
        // initData may already have called finish for missing or empty data; returning here keeps
        // initViews from building a pager with nothing to show.
        if (isFinishing()) return;
        initViews();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // 页面状态发生变化时重置标记
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            noMoreToastShown = false;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // 如果到达最后一页并且还没有显示过"没有更多..."提示，则显示轻提示
        if (dataList.size() > 1 && position == dataList.size() - 1) {
            if (!lastPageFlag) {
                if (!noMoreToastShown) {
                    ToastUtils.showOnce("没有更多职位了");
                    noMoreToastShown = true;
                }
            } else {
                lastPageFlag = false;
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Marks arrival at the last page; e.g. with 4 jobs, selecting position 3 sets it, the next
        // onPageScrolled at 3 clears it instead of toasting, and only a further drag at that page
        // shows the toast.
        lastPageFlag = position == dataList.size() - 1;

        // 缓存访问过的职位
        String flag = dataList.get(position).get("job_flag");
        // The contains check keeps the list free of duplicates and in first-visit order.
        if (!jobFlags.contains(flag)) {
            jobFlags.add(flag);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels any showing toast so that it does not stay over the next screen.
        ToastUtils.cancelToast();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 对外提供的开启详情的接口
     *
     * @param position_flag 职位的id
     */
    public static void startDetails(Activity activity, String whichPage, String position_flag) {
        // Returns without starting anything when the job id is empty or no activity is given.
        if (TextUtils.isEmpty(position_flag) || activity == null) {
            return;
        }

        ArrayList<HashMap<String, String>> data = new ArrayList<>();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("job_flag", position_flag);
        hashMap.put("whichPage", whichPage);
        data.add(hashMap);

        Intent intent = new Intent(activity, JobDetailsSlideActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        intent.putExtras(bundle);

        // Delegates to startDetailsForResult with -1, which selects request code 273.
        startDetailsForResult(activity, whichPage, position_flag, -1);

    }

    /**
     * 对外提供的开启详情的接口【带返回结果】
     *
     * @param position_flag 职位的id
     */
    public static void startDetailsForResult(Activity activity, String whichPage, String position_flag, int requestCode) {
        if (TextUtils.isEmpty(position_flag) || activity == null) {
            return;
        }

        ArrayList<HashMap<String, String>> data = new ArrayList<>();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("job_flag", position_flag);
        hashMap.put("whichPage", whichPage);
        data.add(hashMap);

        Intent intent = new Intent(activity, JobDetailsSlideActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        intent.putExtras(bundle);
        // Any request code other than -1 is passed through unchanged.
        activity.startActivityForResult(intent, requestCode == -1 ? 273 : requestCode);

    }


    /**
     * 调起职位详情
     *
     * @param position_flag 需要展示的职位的id
     */
    public static void startDetailsWithRecash(Activity activity, String whichPage, String position_flag, String resume_id) {
        if (TextUtils.isEmpty(position_flag) || activity == null) {
            return;
        }

        ArrayList<HashMap<String, String>> data = new ArrayList<>();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("job_flag", position_flag);
        // Adds the resume id under "recash_id" next to the job id and source page.
        hashMap.put("recash_id", resume_id);
        hashMap.put("whichPage", whichPage);
        data.add(hashMap);

        Intent intent = new Intent(activity, JobDetailsSlideActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 273);
    }

    /**
     * 调起职位详情(只能查看单个职位)
     *
     * @param position_flag 需要展示的职位的id
     * @param dataHashMap 职位信息
     * @param requestCode 请求码
     */
    public static void startDetailsWithData(Activity activity,
                                            String position_flag,
                                            HashMap<String, String> dataHashMap, int requestCode) {
        if (TextUtils.isEmpty(position_flag) || activity == null || dataHashMap == null) {
            return;
        }

        Intent intent = new Intent(activity, JobDetailsSlideActivity.class);
        Bundle bundle = new Bundle();
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        list.add(dataHashMap);
        bundle.putSerializable("data", list);
        // The "job_flag" extra makes initData search the single-entry list; the caller's map
        // supplies the fragment's data and whichPage.
        bundle.putString("job_flag", position_flag);
        intent.putExtras(bundle);
        // A request code of zero or below starts the activity without expecting a result.
        if (requestCode <= 0) activity.startActivity(intent);
        else activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 调起职位详情
     *
     * @param position_flag 需要展示的职位的id
     */
    public static void startDetailsByFlag(Activity activity,
                                          String position_flag) {
        if (TextUtils.isEmpty(position_flag) || activity == null) {
            return;
        }

        ArrayList<HashMap<String, String>> data = new ArrayList<>();
        HashMap<String, String> hashMap = new HashMap<>();
        // No "whichPage" is set, so for this entry point onBackClick always returns the
        // visited-job result.
        hashMap.put("job_flag", position_flag);
        data.add(hashMap);

        Intent intent = new Intent(activity, JobDetailsSlideActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 273);

    }

    /**
     * 调起职位详情
     * 可以看到全部职位
     *
     * @param list_data 需要查看的职位的集合
     * @param id_flag   需要展示的职位的id
     */
    public static void startDetailsList(Activity activity,
                                        ArrayList<HashMap<String, String>> list_data,
                                        String id_flag) {
        if (TextUtils.isEmpty(id_flag) || activity == null) {
            return;
        }

        // A missing or empty list is replaced by one entry built from id_flag, tagged with the
        // calling activity's class name as its source page.
        if (list_data == null || list_data.size() == 0) {
            list_data = new ArrayList<>();
            HashMap<String, String> hs = new HashMap<>();
            hs.put("job_flag", id_flag);
            hs.put("whichPage", activity.getClass().getSimpleName());
            list_data.add(hs);
        }

        Intent intent = new Intent(activity, JobDetailsSlideActivity.class);
        Bundle bundle = new Bundle();

        // initData opens at the entry whose "job_flag" equals id_flag, or at index 0 if none
        // matches.
        bundle.putString("job_flag", id_flag);
        bundle.putSerializable("data", list_data);

        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 273);

    }

    /**
     * Supplies one JobDetailsFragment for each entry in dataList; a state adapter can destroy
     * off-screen pages and build them again through getItem.
     */
    class DetailsPagerAdapter extends FragmentStatePagerAdapter {

        public DetailsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each fragment gets the map for its position.
            return new JobDetailsFragment(dataList.get(position));
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Keeps detailsFragment pointed at the page the pager treats as current, so the
            // title-bar actions act on that page.
            detailsFragment = (JobDetailsFragment) object;
            super.setPrimaryItem(container, position, object);
        }
    }

    //缓存访问过详情页职位列表
    private ArrayList<String> jobFlags = new ArrayList<>();
}
