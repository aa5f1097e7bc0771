/*
 * Hosts a single-image picker. After checking storage permission it loads images grouped by folder
 * and shows the all-images folder in a four-column grid; tapping the title opens a folder popup
 * that swaps the grid content. The adapter reports selection changes through onImageSelected,
 * which stores the chosen Uri and enables submit. Submit returns that Uri as a result extra with
 * RESULT_OK, while back returns RESULT_CANCELED.
 */
package com.basic.tools.album.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.basic.permission.PermissionHelper;
import com.basic.util.ToastUtils;
import com.basic.tools.basic.BasicActivity;
import com.basic.utils.system.BasicIntentBuilder;
import com.lorrera.basic.R;

import java.util.LinkedHashMap;
import java.util.List;

public class BasicAlbumActivity extends BasicActivity implements BasicAlbumAdapter.OnImageSelectListener {

    private RecyclerView recyclerView;
    private BasicAlbumAdapter adapter;
    private TextView titleView, submitView, noDataView;
    private AlbumFolderPopup folderPopup;
    /**
     * Shared with the folder popup, which receives this same map when it is created; after
     * grouping, its first key is the all-images entry, followed by the other folders.
     */
    private LinkedHashMap<String, List<BasicMediaFileInfo>> folderMap;

    /**
     * Uri of the image the adapter last reported as selected, or null; this is what submit
     * returns.
     */
    private Uri selectedUri = null;


    /**
     * Divider thickness and colour resource ids; the adapter also reads dividerSize for its item
     * margins, so cell spacing and divider lines use the same size.
     */
    static final int dividerSize = R.dimen.dimen_1_5dp, dividerColor = R.color.color_000000;

    // ------------------- 初始化资料 -------------------
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.basic_activity_album);

        // Without storage permission the screen closes before any view or query is set up.
        if (!PermissionHelper.arePermissionsGranted(PermissionHelper.getStoragePermissions())) {
            ToastUtils.showToast(getResources().getString(R.string.basic_request_storage_setting));
            finish();
            return;
        }

        // 初始化控件
        initViews();

        // 加载数据
        loadAlbums();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        // Four columns match the adapter, which sizes each cell to a quarter of the screen width.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        // 0：横竖分割线都绘制
        recyclerView.addItemDecoration(new BasicAlbumDivider(this, 0, dividerSize, dividerColor));
        titleView = (TextView) findView(R.id.tv_title, true);
        submitView = (TextView) findView(R.id.tv_submit, true);
        noDataView = findViewById(R.id.tv_noData);
        adapter = new BasicAlbumAdapter(this, recyclerView, this);
        recyclerView.setAdapter(adapter);
        findView(R.id.tv_back, true);
        setSubmitEnabled(false);
    }

    private void loadAlbums() {
        // A null or empty result means no matching images, or no resolver or cursor, so the empty
        // view replaces the grid.
        folderMap = MediaFileQuery.queryMediaFiles("所有图片");
        if (folderMap == null || folderMap.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }

        for (String s : folderMap.keySet()) {
            //展示“所有图片”文件夹
            if (TextUtils.equals(s, "所有图片")) {
                showFolder(s, folderMap.get(s));
                break;
            }
        }
    }

    /**
     * 显示文件夹内容
     */
    private void showFolder(String folderName, List<BasicMediaFileInfo> files) {
        titleView.setText(folderName);
        adapter.setItems(files);
        // setItems clears the adapter's selection without calling the listener, so submit is
        // disabled here to match.
        setSubmitEnabled(false);
    }


    // ------------------- 内置点击事件 -------------------
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.tv_submit) {
            BasicIntentBuilder.createFromActivity(this).putExtra("selectedImageUri", selectedUri).setResultOk();
            finish();
        } else if (viewId == R.id.tv_back) {
            onBackPressed();
        } else if (viewId == R.id.tv_title) {
            // The popup is created lazily on the first title tap with the current folderMap and
            // shown below the title bar; later taps toggle it between shown and dismissed.
            if (folderPopup == null) {
                folderPopup = new AlbumFolderPopup(this, (folderName, files) -> showFolder(folderName, files), folderMap);
                folderPopup.showAsDropDown(findViewById(R.id.rl_titleBar));
            } else if (folderPopup.isShowing()) {
                folderPopup.dismiss();
            } else {
                folderPopup.showAsDropDown(findViewById(R.id.rl_titleBar));
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }


    // ------------------- 控件状态管理 -------------------

    public void setSubmitEnabled(boolean state){
        submitView.setClickable(state);
        submitView.setTextColor(ContextCompat.getColor(this, state ? R.color.white : R.color.color_a9a9a9));
    }

    @Override
    public void onImageSelected(BasicMediaFileInfo info) {
        // A null info means the selection was cleared, which clears the Uri and disables submit.
        selectedUri = info == null ? null : info.getUri();
        setSubmitEnabled(info != null);

    }


}
