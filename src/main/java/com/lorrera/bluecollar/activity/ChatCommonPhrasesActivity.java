/*
 * Shows the user's two personal greeting phrases and lets them edit either one, mark one as the
 * default, and switch automatic sending on or off. At startup the switch icon is set from the
 * saved preference flag, and then both phrases are fetched from the server. Each phrase TextView
 * keeps its server id in its tag, and each set-default view keeps a "1" or "0" tag that marks the
 * default. All three kinds of change post to the same update action, told apart by a "type"
 * parameter ("1" content, "2" default, "3" auto-send), and all reuse one params map. sflag mirrors
 * the auto-send switch and is written to preferences whenever it changes.
 */
package com.lorrera.bluecollar.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.PreferenceUtils;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.lorrera.bluecollar.widget.ChatExampleDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常用语设置
 */

public class ChatCommonPhrasesActivity extends BaseActivity {
    private LinearLayout phrasesLayout;
    private ImageView switchIcon;
    private TextView phraseOne, setDefaultOne, phraseTwo, setDefaultTwo;
    /**
     * Reused by every update request; each caller clears it first, so a key such as content from a
     * type "1" request is not carried into a type "2" or "3" request.
     */
    private HashMap<String, String> params = new HashMap<>();
    /**
     * Read from the local preference when the activity object is constructed; loadPhrases may
     * later replace it with the server's is_auto value for the default phrase.
     */
    private boolean sflag = PreferenceUtils.isAutoPhrasesFlag();

    private void initViews() {
        initTitleBar();
        initLoadFailViews();
        initLoadingViews();
        setTitleText("打招呼设置");
        setRightTitleVisible(false);
        phrasesLayout = (LinearLayout) findView(R.id.ll_showPhrases);
        switchIcon = (ImageView) findViewWithClick(R.id.iv_switch, true);
        phraseOne = (TextView) findView(R.id.tv_phrasesOne);
        setDefaultOne = (TextView) findViewWithClick(R.id.tv_setDefaultOne, true);
        findViewWithClick(R.id.tv_editPhrasesOne, true);
        phraseTwo = (TextView) findView(R.id.tv_phrasesTwo);
        setDefaultTwo = (TextView) findViewWithClick(R.id.tv_setDefaultTwo, true);
        findViewWithClick(R.id.tv_editPhrasesTwo, true);
        if (sflag) {
            switchIcon.setImageResource(R.mipmap.switch_on_external);
        } else {
            switchIcon.setImageResource(R.mipmap.switch_off_external);
        }
        // The showStateOnly override keeps phrasesLayout hidden for any state other than 2312, so
        // the rows stay hidden until loading succeeds.
        showStateOnly(2311);
        loadPhrases();
    }

    /**
     * 获取常用语
     */
    private void loadPhrases() {
        // No parameters are sent; the data array is read by position, with index 0 filling the
        // first row and index 1 the second, so the code relies on the server returning two
        // entries.
        NetWorkRequestUtils.sendRequest(this, "get_person_template_msg", null, response -> {
            try {
                JSONObject json = new JSONObject(response);
                if (json.optBoolean("success")) {
                    JSONArray array = json.optJSONArray("data");
                    JSONObject obj = array.optJSONObject(0);
                    phraseOne.setText(obj.optString("content"));
                    // The tag holds the server id, which savePhrase and setDefaultPhrase read back
                    // as the id to send.
                    phraseOne.setTag(obj.optString("id"));
                    // is_default "1" marks this row as the default; is_auto is passed along but is
                    // only applied if this row is the default.
                    applyPhraseState(true, obj.optString("is_default").equals("1"), obj.optString("is_auto"));
                    obj = array.optJSONObject(1);
                    phraseTwo.setText(obj.optString("content"));
                    phraseTwo.setTag(obj.optString("id"));
                    applyPhraseState(false, obj.optString("is_default").equals("1"), obj.optString("is_auto"));
                    // 2312 makes phrasesLayout visible through the override below.
                    showStateOnly(2312);
                } else {
                    showState(2313, json.optString("msg"));
                }
            } catch (JSONException e) {
                showState(2313, "对不起，没找到您要的信息");
                e.printStackTrace();
            }
        });
    }

    /**
     * 切换自动开关
     */
    private void toggleAutoReply() {
        showLoadingDialog("设置中...");
        params.clear();
        params.put("type", "3");
        // Sends the opposite of the current flag. sflag itself is flipped only after the server
        // reports success, so a refused request leaves the icon and the preference unchanged.
        params.put("is_auto", sflag ? "0" : "1");
        NetWorkRequestUtils.sendRequest(this, "update_person_template_msg", params, response -> {
            try {
                JSONObject obj = new JSONObject(response);
                if (obj.optBoolean("success")) {
                    sflag = !sflag;
                    if (sflag) {
                        switchIcon.setImageResource(R.mipmap.switch_on_external);
                    } else {
                        switchIcon.setImageResource(R.mipmap.switch_off_external);
                    }
                    // Saved so the next launch shows the same switch state before the network
                    // reply arrives.
                    PreferenceUtils.setAutoPhrasesFlag(sflag);
                    ToastUtils.showShortToast("设置成功");
                } else {
                    ToastUtils.showShortToast("设置失败");
                }
            } catch (Exception exx) {
                exx.getLocalizedMessage();
            } finally {
                // In finally so the loading dialog closes on success, on refusal and on a parse
                // error alike.
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // A retry repeats the startup sequence: the rows are hidden, then reloaded.
        showStateOnly(2311);
        loadPhrases();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_switch:
                toggleAutoReply();
                break;

            case R.id.tv_editPhrasesOne:
                // The dialog is prefilled with the current text; onSubmit hands the edited text to
                // savePhrase with isFirst true.
                final ChatExampleDialog dialog = new ChatExampleDialog(this, phraseOne.getText().toString());
                dialog.setListener(new ChatExampleDialog.ExampleWordListener() {
                    @Override
                    public void onSubmit(String word) {
                        savePhrase(true, word, dialog);
                    }
                });
                dialog.show();
                break;

            case R.id.tv_editPhrasesTwo:
                final ChatExampleDialog dialog1 = new ChatExampleDialog(this, phraseTwo.getText().toString());
                dialog1.setListener(new ChatExampleDialog.ExampleWordListener() {
                    @Override
                    public void onSubmit(String word) {
                        savePhrase(false, word, dialog1);
                    }
                });
                dialog1.show();
                break;

            case R.id.tv_setDefaultOne:
                // A tag of "1" means this row is already the default, so tapping it again sends no
                // request.
                if (!AppUtils.getTagText(setDefaultOne).equals("1")) {
                    setDefaultPhrase(AppUtils.getTagText(phraseOne));
                }
                break;

            case R.id.tv_setDefaultTwo:
                if (!AppUtils.getTagText(setDefaultTwo).equals("1")) {
                    setDefaultPhrase(AppUtils.getTagText(phraseTwo));
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_common_phrases);
        // initViews looks views up by id, so the layout must be set first.
        initViews();
    }

    /**
     * 保存常用语
     */
    private void savePhrase(final boolean isFirst, final String content, final ChatExampleDialog dialog) {
        showLoadingDialog("设置中...");
        params.clear();
        // Type "1" replaces the content of the phrase whose id is read from the row's tag.
        params.put("type", "1");
        params.put("content", content);
        params.put("id", AppUtils.getTagText(isFirst ? phraseOne : phraseTwo));
        NetWorkRequestUtils.sendRequest(this, "update_person_template_msg", params, new NetWorkRequestUtils.ResultCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.optBoolean("success")) {
                        if (isFirst) {
                            // Only the text changes locally; the tag keeps the same id because the
                            // same record was edited.
                            phraseOne.setText(content);
                        } else {
                            phraseTwo.setText(content);
                        }
                        // The dialog is dismissed only on success, so after a refusal the user can
                        // correct the text and submit again.
                        dialog.dismiss();
                        ToastUtils.showShortToast("设置成功");
                    } else {
                        ToastUtils.showShortToast("设置失败");
                    }
                } catch (Exception exx) {
                    exx.getLocalizedMessage();
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * 设置默认常用语
     */
    private void setDefaultPhrase(final String id) {
        showLoadingDialog("设置中...");
        params.clear();
        // Type "2" makes the phrase with this id the default.
        params.put("type", "2");
        params.put("id", id);
        NetWorkRequestUtils.sendRequest(this, "update_person_template_msg", params, new NetWorkRequestUtils.ResultCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.optBoolean("success")) {
                        // The reply only confirms success, so both markers are recomputed locally.
                        // For example, if id equals phraseOne's tag, row one gets the selected
                        // icon and tag "1", and row two gets the unselected icon and tag "0".
                        boolean isOne = AppUtils.getTagText(phraseOne).equals(id);
                        refreshDefaultIcons(true, isOne);
                        refreshDefaultIcons(false, !isOne);
                        refreshDefaultIcons(AppUtils.getTagText(phraseOne).equals(id), true);
                        ToastUtils.showShortToast("设置成功");
                    } else {
                        ToastUtils.showShortToast("设置失败");
                    }
                } catch (Exception exx) {
                    exx.getLocalizedMessage();
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * 刷新显示
     */
    private void applyPhraseState(boolean isFirst, boolean isDefault, String flag) {
        // Sets the marker icon and the "1"/"0" tag that onClick checks to skip re-selecting the
        // default.
        if (isFirst) {
            setDefaultOne.setCompoundDrawablesRelativeWithIntrinsicBounds(isDefault ? R.mipmap.data_selected_icon : R.mipmap.data_unselected_icon, 0, 0, 0);
            setDefaultOne.setTag(isDefault ? "1" : "0");
        } else {
            setDefaultTwo.setCompoundDrawablesRelativeWithIntrinsicBounds(isDefault ? R.mipmap.data_selected_icon : R.mipmap.data_unselected_icon, 0, 0, 0);
            setDefaultTwo.setTag(isDefault ? "1" : "0");
        }
        // Only the default phrase's is_auto drives the switch, and an empty value leaves sflag and
        // the preference as they are. For example, a default row with is_auto "0" turns the switch
        // icon off and saves false.
        if (isDefault && !TextUtils.isEmpty(flag)) {
            sflag = TextUtils.equals(flag, "1");
            PreferenceUtils.setAutoPhrasesFlag(sflag);
            if (sflag) {
                switchIcon.setImageResource(R.mipmap.switch_on_external);
            } else {
                switchIcon.setImageResource(R.mipmap.switch_off_external);
            }
        }
    }

    @Override
    public void showStateOnly(int show) {
        // phrasesLayout is visible only for state 2312, which loadPhrases sets after a successful
        // load; every other state hides it.
        phrasesLayout.setVisibility((show == 2312) ? View.VISIBLE : View.GONE);
        super.showStateOnly(show);
    }

    /**
     * Applies the same marker update as the first half of applyPhraseState, without touching the
     * auto-send switch.
     */
    private void refreshDefaultIcons(boolean isFirst, boolean isDefault) {
        if (isFirst) {
            setDefaultOne.setCompoundDrawablesRelativeWithIntrinsicBounds(isDefault ? R.mipmap.data_selected_icon : R.mipmap.data_unselected_icon, 0, 0, 0);
            setDefaultOne.setTag(isDefault ? "1" : "0");
        } else {
            setDefaultTwo.setCompoundDrawablesRelativeWithIntrinsicBounds(isDefault ? R.mipmap.data_selected_icon : R.mipmap.data_unselected_icon, 0, 0, 0);
            setDefaultTwo.setTag(isDefault ? "1" : "0");
        }
    }
}
