/*
 * Shows a pager of pictures passed in the intent, lets the user mark at most one of them, and
 * returns that picture's Uri and page index as the activity result. onCreate runs readIntentArgs
 * first, which reads three type codes and uses loadImageArg to fill the selected image, the image
 * list and the thumbnail list; initViews then builds the pager, whose page count and start page
 * come from those fields. Each page is a BasicPreviewPictureFragment that calls back into
 * setSelectedImage and setSelectChecked, so the selection and the shared select button belong to
 * the activity. The adapter keeps currentFragment on the page now on screen, and select-button
 * clicks are sent to it.
 */
package com.basic.widget.preview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.basic.utils.log.LogUtils;
import com.basic.tools.album.ui.BasicAlbumActivity;
import com.basic.tools.album.ui.BasicMediaFileInfo;
import com.basic.tools.basic.BasicActivity;
import com.basic.utils.system.BasicIntentBuilder;
import com.lorrera.basic.R;

import java.util.ArrayList;

/**
 * 放大看图，并选择当前图片。
 * 包含image-list和thumbnail-list两组路径，其中thumbnail-list只允许不传，有传必须保证与image-list一致
 * 支持的类型1：Uri(String)，2：Uri，3：MediaFileInfo。
 * 支持传一张或多张
 */
public class BasicPicturePreview extends BasicActivity implements ViewPager.OnPageChangeListener {

    /******************************************全局*********************************************/
    private ArrayList<?> imageList = null;      //原图列表
    /**
     * Element type follows the type code: String for code 1, Parcelable (Uri or
     * BasicMediaFileInfo) for codes 2 and 3.
     */
    private ArrayList<?> thumbnailList = null;  //缩略图列表

    /**
     * Page shown first, read from "imageIndex".
     */
    private int currentIndex = 0;

    /**
     * Holds the element as passed (String, Uri or BasicMediaFileInfo), or null when nothing is
     * chosen; pages compare against it to decide their checked state.
     */
    private Object selectedImage;               //当前选中的图片
    private boolean showSelectButton;           //是否显示选择按钮和提交按钮

    /*
    默认-2，
    提交时未选中图片则返回-1，
    大于等于0：选中图片时所在页面的下标
     */
    private int selectedPosition = -2;            //选中图片所在的下标
    /******************************************视图*********************************************/
    private ViewPager pager;
    private TextView indexText, submitButton;    //标题索引栏，提交按钮
    private ImageView selectButton;              //选择按钮

    private int imageCount = 0;                 //图片数量
    private String comeFrom = "";
    /**
     * Set by the adapter's setPrimaryItem to the page on screen.
     */
    private BasicPreviewPictureFragment currentFragment;

    private void readIntentArgs() {
        Intent intent = getIntent();
        if (intent == null) {
            LogUtils.logInfo("intent is null");
            finish();
            return;
        }

        // Three codes in order: selected image, image list, thumbnail list.
        ArrayList<Integer> imageTypes = intent.getIntegerArrayListExtra("imageType");
        if (imageTypes == null || imageTypes.size() != 3) {
            LogUtils.logInfo("预览图片获取的参数类型错误");
            finish();
            return;
        }

        //选择的图片，图片列表，缩略图列表
        loadImageArg(imageTypes, 0);
        loadImageArg(imageTypes, 1);
        loadImageArg(imageTypes, 2);
        if (imageList == null && thumbnailList == null) {
            finish();
            return;
        }

        int imageListSize = (imageList == null ? 0 : imageList.size());
        int thumbnailListSize = (thumbnailList == null ? 0 : thumbnailList.size());
        // Lists that are present but empty also end the activity, since no page could be shown.
        if (imageListSize == 0 && thumbnailListSize == 0) {
            finish();
            return;
        }

        //当前选中项
        currentIndex = intent.getIntExtra("imageIndex", 0);
        // Taking the larger size gives a page for each index of either list, e.g. 5 images and 3
        // thumbnails give 5 pages, and pages 3 and 4 get a null thumbnail.
        imageCount = (imageListSize > thumbnailListSize ? imageListSize : thumbnailListSize);
        // An index at or past the count falls back to the first page, e.g. 7 with 5 pages becomes
        // 0.
        if (currentIndex >= imageCount) {
            currentIndex = 0;
        }

        //是否展示提交按钮
        comeFrom = intent.getStringExtra("COME_FROM_THAT_ACTIVITY_FRAGMENT");
        showSelectButton = intent.getBooleanExtra("showSelectedButton", false);
        if (!showSelectButton) {
            // A caller whose COME_FROM value equals BasicAlbumActivity's simple name gets the
            // select and submit buttons without the flag.
            showSelectButton = TextUtils.equals(comeFrom, BasicAlbumActivity.class.getSimpleName());
        }

    }

    private void initViews() {
        // The three views fetched through findView with true are the ones onClick handles.
        selectButton = (ImageView) findView(R.id.iv_selectButton, true);
        submitButton = (TextView) findView(R.id.tv_submit, true);
        indexText = findViewById(R.id.tv_index);
        pager = findViewById(R.id.viewPager);

        pager.addOnPageChangeListener(this);
        pager.setAdapter(new PicturePagerAdapter(getSupportFragmentManager()));
        // Set after the adapter, because the pager needs the page count to move to this index.
        pager.setCurrentItem(currentIndex);

        // Drawable alpha runs 0 to 255, so 150 leaves both bars partly see-through over the
        // picture.
        findViewById(R.id.rl_titleBar).getBackground().setAlpha(150);
        findViewById(R.id.rl_bottom).getBackground().setAlpha(150);
        findView(R.id.iv_back, true);

        submitButton.setVisibility(showSelectButton ? View.VISIBLE : View.GONE);
        // Starts unchecked; the resumed page's onResume then sets the real state.
        setSelectChecked(false);
        updateIndexText(currentIndex);
    }

    public Object getSelectedImage() {
        return selectedImage;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (R.id.iv_selectButton == id) {
            if (currentFragment != null) {
                currentFragment.onSelectClick();
            }
        } else if (R.id.tv_submit == id) {
            Uri selectedUri = null;
            // The selection is turned into a Uri by its type; a String is parsed, and any other
            // type leaves the Uri null.
            if (selectedImage != null) {
                if (selectedImage instanceof BasicMediaFileInfo) {
                    selectedUri = ((BasicMediaFileInfo) selectedImage).getUri();
                } else if (selectedImage instanceof Uri) {
                    selectedUri = (Uri) selectedImage;
                } else if (selectedImage instanceof String) {
                    selectedUri = Uri.parse((String) selectedImage);
                }
            }
            //未选中图片时返回空Uri和下标-1
            BasicIntentBuilder.createFromActivity(this)
                    .putExtra("imageSelectedUri", selectedUri)
                    .putExtra("imageSelectedUriIndex", (selectedUri == null ? -1 : selectedPosition))
                    .setResultOk();
            finish();

        } else if (R.id.iv_back == id) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.basic_activity_preview_picture);

        // Must come before initViews, which reads imageCount, currentIndex and showSelectButton.
        readIntentArgs();
        initViews();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updateIndexText(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Position is zero-based, so the first of 4 pages shows "1/4"; with a single picture the text
     * is hidden.
     */
    private void updateIndexText(int position) {
        if (imageCount > 1) {
            indexText.setVisibility(View.VISIBLE);
            indexText.setText((position + 1) + "/" + imageCount);
        } else {
            indexText.setVisibility(View.GONE);
        }
    }

    //遍历加载三个参数
    private void loadImageArg(ArrayList<Integer> imageTypes, int index) {
        // Codes 2 and 3 read Parcelable extras and code 1 reads String extras under the same keys;
        // any other code, such as 0, leaves the field null.
        int type = imageTypes.get(index);
        if (type == 3 || type == 2) {
            if (index == 0) {
                selectedImage = getIntent().getParcelableExtra("imageSelectedUri");
            } else if (index == 1) {
                imageList = getIntent().getParcelableArrayListExtra("imageList");
            } else if (index == 2) {
                thumbnailList = getIntent().getParcelableArrayListExtra("imageThumbnailList");
            }
        }
        if (type == 1) {
            if (index == 0) {
                selectedImage = getIntent().getStringExtra("imageSelectedUri");
            } else if (index == 1) {
                imageList = getIntent().getStringArrayListExtra("imageList");
            } else if (index == 2) {
                thumbnailList = getIntent().getStringArrayListExtra("imageThumbnailList");
            }
        }
    }

    //更新原图选择状态
    public void setSelectChecked(boolean selected) {
        // With selection turned off the button stays hidden whatever the argument.
        if (!showSelectButton) {
            selectButton.setVisibility(View.GONE);
        } else {
            selectButton.setVisibility(View.VISIBLE);
            selectButton.setImageResource(selected ? R.mipmap.basic_album_check : R.mipmap.basic_album_uncheck);
        }
    }

    //选中的图片
    public void setSelectedImage(Object imageSelectedUri) {
        selectedImage = imageSelectedUri;
        // The index comes from the pager, so it is the page on screen when the page's select
        // button was pressed.
        selectedPosition = pager.getCurrentItem();
    }

    /**
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT brings only the page on screen to resumed, so each
     * page's onResume refreshes the shared select button just as it becomes current.
     */
    class PicturePagerAdapter extends FragmentStatePagerAdapter {
        public PicturePagerAdapter(FragmentManager fm) {
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return imageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // An index past a list's end, or a missing list, gives that page a null source.
            Object image = (imageList == null || position >= imageList.size() ? null : imageList.get(position));
            Object thumbnail = (thumbnailList == null || position >= thumbnailList.size() ? null : thumbnailList.get(position));
            //传递原图和缩略图
            return new BasicPreviewPictureFragment(image, thumbnail, BasicPicturePreview.this);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Called with the page becoming current, so the select button always acts on what is
            // shown.
            currentFragment = (BasicPreviewPictureFragment) object;
            super.setPrimaryItem(container, position, object);
        }
    }

}
