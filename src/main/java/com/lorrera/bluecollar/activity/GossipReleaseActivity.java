/*
 * Lets the user write a gossip post of 10 to 500 characters, with an optional image, and publish
 * it. Text-only posts go through NetWorkRequestUtils as "gossip_add". Posts with an image are sent
 * by uploadGossipWithImage as a hand-built multipart POST on a new thread. Both paths report
 * through handler with code 2113 for success, 2114 for a false success flag and 2115 for an error,
 * and handler then updates the loading dialog. On success the screen either opens
 * GossipMyPostActivity or returns the new post's data to its caller, depending on the page named
 * in the intent.
 */
package com.lorrera.bluecollar.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.basic.tools.album.BasicPictureHandle;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppConfig;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.ImageLoader;
import com.lorrera.bluecollar.utils.ImageUtils;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.PhotoSelectAndUploadUtils;
import com.lorrera.bluecollar.utils.ToastUtils;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GossipReleaseActivity extends BaseActivity implements View.OnClickListener {

    private EditText contentEdit;// 文本框

    private Button saveButton;// 保存按钮

    private HashMap<String, String> requestParams = new HashMap<>();

    private LinearLayout addArea;//添加图片区域

    private RelativeLayout imageArea;//上传图片

    private ImageView imageView;

    private ImageView deleteImageView;//删除按钮

    /**
     * Chooses the publish path: true sends the multipart upload and false sends the plain request.
     * showImage sets it, and the delete button clears it.
     */
    private boolean hasImage = false;

    /**
     * Local file path of the chosen image, taken from the intent params or the picker; the upload
     * thread reads it directly.
     */
    private String imagePath = "";

    private String fromPage;//那个页面跳转过来的

    /**
     * Sent only in the image upload's query string, together with gossipType.
     */
    private String paramIds = "";

    /**
     * The default type, kept when no intent params are present.
     */
    private String gossipType = "0";
    /**
     * 获取intent数据.
     */
    private HashMap<String, String> intentParams;


    /**
     * Built with the constructing thread's Looper, so messages posted from the upload thread or
     * the network callback are handled on the activity's thread. msg.what selects success (2113),
     * rejection (2114) or error (2115).
     */
    Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            if (msg.what == 2113) {
                try {
                    String result = (String) msg.obj;
                    JSONObject jsonObject = new JSONObject(result);
                    boolean isSucess = jsonObject.optBoolean("success");
                    if (isSucess) {
                        //跳入的页面是详情页前.
                        if (!TextUtils.isEmpty(fromPage)
                                && (fromPage.equals("JobDetailFragment") || fromPage.equals("CompanyDetailActivity"))) {
                            //跳入to my 八卦列表页面
                            Intent intent = new Intent(GossipReleaseActivity.this, GossipMyPostActivity.class);
                            // Tells GossipMyPostActivity which page opened it; any value other
                            // than FindFragmentGossip stays in that fragment's parameters.
                            intent.putExtra("whichPage", "GossipReleaseActivity");
                            startActivity(intent);
                        } else {
                            //不是从职位详情页和企业详情页跳入的,直接返回data
                            Intent intent = new Intent();
                            // The caller receives the server's data object as a JSON string under
                            // gossip_data.
                            intent.putExtra("gossip_data", jsonObject.optJSONObject("data").toString());
                            setResult(Activity.RESULT_OK, intent);

                        }
                        setLoadingDialogResult("发布成功", true, true);
                    } else {
                        setLoadingDialogResult(jsonObject.optString("msg"), false, false);
                    }

                } catch (JSONException e) {
                    e.getLocalizedMessage();
                }
            }

            if (msg.what == 2114) {
                // A rejection marks the dialog as failed, then shows the server's msg as a toast.
                setLoadingDialogResult("发布失败", false, false);
                try {
                    String result = (String) msg.obj;
                    JSONObject jsonObject = new JSONObject(result);
                    ToastUtils.showShortToast(jsonObject.optString("msg"));

                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
            }

            if (msg.what == 2115) {
                // Errors carry no response body, so only the dialog result is set.
                setLoadingDialogResult("发布失败", false, false);
            }
            return false;
        }
    });


    //加载传递过来的数据.
    private void loadIntentData() {
        //从bundle中读取数据
        intentParams = AppUtils.getIntentParams(this);

        if (intentParams != null) {
            // Each value comes from the map passed in the launch intent and replaces the field's
            // default.
            imagePath = AppUtils.getMapValue(intentParams, "imagePath");
            fromPage = AppUtils.getMapValue(intentParams, "whichPage");
            gossipType = AppUtils.getMapValue(intentParams, "gossip_type");
            paramIds = AppUtils.getMapValue(intentParams, "param_ids");
        }
        // The delete button is shown only when no intent params arrived, so an image passed in by
        // the caller offers no delete control.
        deleteImageView.setVisibility(intentParams == null ? View.VISIBLE : View.GONE);
        // showImage does nothing when imagePath is empty.
        showImage();


    }

    /**
     * 点击发布完成按钮
     */
    private void postGossip() {
        // The plain request carries only the content; the gossip type and ids are not sent on this
        // path.
        requestParams.clear();
        requestParams.put("content", contentEdit.getText().toString());

        NetWorkRequestUtils.sendRequest(GossipReleaseActivity.this,
                "gossip_add", requestParams, new NetWorkRequestUtils.ResultCallback() {
                    @Override
                    public void onResult(String result) {

                        try {

                            JSONObject jsonObject = new JSONObject(result);

                            // getBoolean throws if success is missing or cannot be read as a
                            // boolean, which sends error code 2115.
                            boolean success = jsonObject.getBoolean("success");

                            if (success) {
                                Message message = new Message();
                                message.obj = result;
                                message.what = 2113;
                                handler.sendMessage(message);


                            } else {
                                Message message = new Message();
                                message.what = 2114;
                                message.obj = result;
                                handler.sendMessage(message);
                            }

                        } catch (JSONException e) {
                            Message message = new Message();
                            message.what = 2115;
                            handler.sendMessage(message);
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 显示图片以及刷新界面
     */
    private void showImage() {

        // Switches the form to image mode only for a non-empty path: it hides the add area and
        // loads the file with a placeholder.
        if (!TextUtils.isEmpty(imagePath)) {
            hasImage = true;
            addArea.setVisibility(View.GONE);
            imageArea.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().load((Context) this, imagePath, imageView, R.mipmap.morentupianx1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancal_btn:// 取消按钮
                hideSoftInput();
                finish();
                setResult(Activity.RESULT_OK);//结果码-1
                break;
            case R.id.save_btn:// 保存按钮
                String content = contentEdit.getText().toString().trim();
                // The trimmed text must be 10 to 500 characters, or control falls through to the
                // warning toast below. Example: nine letters padded with spaces fail, while ten
                // letters pass.
                if (!TextUtils.isEmpty(content) && content.length() >= 10 && content.length() <= 500) {
                    if (!AppUtils.isNetworkAvailable()) {
                        ToastUtils.showShortToast("网络不给力,请检查网络后重试");
                        // break leaves the switch without the length toast, because the text has
                        // already passed that check.
                        break;
                    }
                    showLoadingDialog("发布中...");

                    if (hasImage) {
                        uploadGossipWithImage();
                    } else {
                        postGossip();
                    }
                    break;
                }

                ToastUtils.showShortToast("请输入10-500字的内容");

                break;
            case R.id.iv_del:// 删除图片
                // Deleting returns the form to the add area and clears hasImage so saving uses the
                // text-only path; imagePath keeps its value.
                addArea.setVisibility(View.VISIBLE);
                hasImage = false;
                imageView.setImageBitmap(null);
                imageArea.setVisibility(View.GONE);
                break;
            case R.id.tv_gossipRelease:
            case R.id.fabu_img:
                // The two ids share one case: tapping the shown image opens it full size, and
                // tapping the text opens the picker.
                if (v.getId() == R.id.fabu_img) {
                    LookAtTheBigPictureActivity.startSingle(this, imagePath, "");
                } else {
                    PhotoSelectAndUploadUtils.photoSelect(this, new BasicPictureHandle.SimpleResultCallback() {
                        @Override
                        public void onResult(boolean isSuc, String filepath) {

                            // A failed or empty pick leaves the current image unchanged.
                            if (isSuc && !TextUtils.isEmpty(filepath)) {
                                try {
                                    imagePath = filepath;

                                    showImage();
                                } catch (Exception e) {
                                    e.getLocalizedMessage();
                                }
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bagua_fabu);

        // Asks for the keyboard to open along with the screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Views must exist before loadIntentData, which uses deleteImageView and the image area.
        initViews();

        loadIntentData();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onResume() {

        // Gives the text field focus each time the screen resumes, so typing can start at once.
        contentEdit.setFocusable(true);
        contentEdit.setFocusableInTouchMode(true);
        contentEdit.requestFocus();

        super.onResume();

    }

    /**
     * 初始化
     */
    public void initViews() {

        //--------------------------------------------文本框输入
        contentEdit = (EditText) findView(R.id.et_content);
        //-----------------------------------------------图片区域
        addArea = (LinearLayout) findView(R.id.ll_faBuArea);
        imageArea = (RelativeLayout) findView(R.id.rl_faBuImage_area);

        //------------------------------------------------两个按钮
        saveButton = (Button) findViewWithClick(R.id.save_btn, true);

        //------------------------------------------------发布图片
        imageView = (ImageView) findViewWithClick(R.id.fabu_img, true);

        //-------------------------------------------------删除按钮
        deleteImageView = (ImageView) findViewWithClick(R.id.iv_del, true);

        //-------------------------------------------------图片按钮
        findViewWithClick(R.id.tv_gossipRelease, true);

        //-------------------------------------------------取消按钮
        findViewWithClick(R.id.cancal_btn, true);

        //-------------------------------------------------完成按钮显示出来
        saveButton.setVisibility(View.VISIBLE);

    }

    /**
     * Runs the upload on a new thread and passes every outcome to handler, which applies it on the
     * activity's thread.
     */
    public void uploadGossipWithImage() {

        new Thread() {

            public void run() {

                super.run();


                String lineEnd = "\r\n";
                String twoHyphens = "--";
                String boundary = "*****";
                try {
                    // Type, ids and content go in the query string, and only content is
                    // URL-encoded; the body carries just the file.
                    String path = AppConfig.buildApiUrl() + "gossip_add&gossip_type=" + gossipType + "&param_ids="
                            + paramIds + "&content=" + URLEncoder.encode(contentEdit.getText().toString(), "UTF-8");
                    URL url = new URL(path);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("POST");
                    // 设置连接的超时时间
                    conn.setConnectTimeout(15000);
                    /* 设置维持长连接 */
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    /* 设置文件字符集:*/
                    conn.setRequestProperty("Charset", "UTF-8");

                    /* 设置contentType为multipart/form-data; */
                    conn.setRequestProperty("Content-Type",
                            "multipart/form-data;" + "boundary=" + boundary);


                    // The body is one part named file1, whose filename is the full imagePath,
                    // followed by the raw file bytes and the closing boundary. With boundary *****
                    // the opening line is --***** and the last line is --*****--.
                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                    // ------------------------------------------------图像1
                    dos.writeBytes(twoHyphens + boundary + lineEnd);
                    dos.writeBytes("Content-Disposition: form-data; name=\"file1\";"
                            + "filename=\"" + imagePath + "\"" + lineEnd);
                    dos.writeBytes(lineEnd);
                    FileInputStream fis = new FileInputStream(imagePath);
                    fis.available();
                    // 创建a byte array.
                    byte[] buffer = new byte[1024];
                    int length = -1;
                    // Copies the file in 1024-byte chunks until read returns -1.
                    while ((length = fis.read(buffer)) != -1) {
                        dos.write(buffer, 0, length);
                    }
                    dos.writeBytes(lineEnd);
                    dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
                    fis.close();

                    dos.flush();


                    dos.close();


                    // Waits for the server's reply; the whole body is read and decoded as UTF-8
                    // before parsing.
                    InputStream is = conn.getInputStream();

                    byte[] result = ImageUtils.readBytes(is);

                    String st = new String(result, "utf-8");

                    JSONObject jsonObject = new JSONObject(st);

                    boolean success = jsonObject.getBoolean("success");

                    if (success) {
                        Message message = new Message();
                        message.obj = st;
                        message.what = 2113;
                        handler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 2114;
                        message.obj = st;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // Any failure from the connection, the file or the JSON, including a missing
                    // success field, is reported as code 2115 with no details.
                    Message message = new Message();
                    message.what = 2115;
                    handler.sendMessage(message);
                }

            }
        }.start();
    }
}
