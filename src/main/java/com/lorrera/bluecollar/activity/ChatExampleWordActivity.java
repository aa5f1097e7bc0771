/*
 * Lists shared chat phrases from the server and lets the user add new ones, up to ten. Entries
 * live in the public static phraseList, and the adapter is given that list after every load and
 * every successful add. New phrases are entered in a ChatExampleDialog. After the server accepts
 * one, an entry is built locally from the returned id and the typed text instead of reloading the
 * list.
 */
package com.lorrera.bluecollar.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.adapter.ExampleWordAdapter;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.lorrera.bluecollar.widget.ChatExampleDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 *  聊天常用语
 */
public class ChatExampleWordActivity extends BaseActivity {
  /**
   * Static, so the entries outlive any single instance of this activity; loadPhrases clears the
   * list only when the server reports success.
   */
  public static List<JSONObject> phraseList = new ArrayList<>();
  private ExampleWordAdapter adapter;
  private ListView listView;

  @Override
  protected void onCreate(Bundle saveInstanceState) {
    super.onCreate(saveInstanceState);
    setContentView(R.layout.activity_chat_example_word);
    initViews();
  }

  private void initViews() {
    initTitleBar();
    initLoadFailViews();
    initLoadingViews();
    setTitleText("选择常用语");
    setRightTitle(true, "添加");
    initList();
    showStateOnly(2311);
    loadPhrases();
  }

  private void initList() {
    listView = (ListView) findView(R.id.listView);
    adapter = new ExampleWordAdapter(this);
    listView.setAdapter(adapter);
  }

  /**
   * 加载常用语
   */
  private void loadPhrases() {
    NetWorkRequestUtils.sendRequest(this, "get_qroud_template_msg", null, new NetWorkRequestUtils.ResultCallback() {
      @Override
      public void onResult(String response) {
        try {
          JSONObject json = new JSONObject(response);
          boolean suc = json.optBoolean("success");
          // On failure the previous entries are kept; if any remain they are shown with a toast,
          // otherwise the error state shows the server's msg.
          if (suc) {
            phraseList.clear();
            JSONArray array = json.optJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
              phraseList.add(array.optJSONObject(i));
            }
          }
          if (phraseList.size() > 0) {
            showStateOnly(2312);
            if (!suc) {
              ToastUtils.showShortToast("数据加载失败!");
            }
          } else {
            // Success with an empty data array gives showState(2313, "暂无数据"), while failure with
            // no entries shows the server's msg.
            showState(2313, (suc ? "暂无数据" : json.optString("msg")));
          }
        } catch (JSONException e) {
          showState(2313, "对不起，没找到您要的信息");
          e.printStackTrace();
        } finally {
          // In finally so the adapter gets phraseList even after a parse error.
          adapter.setWords(phraseList);
        }
      }
    });
  }

  @Override
  public void showStateOnly(int show) {
    super.showStateOnly(show);
    // The list view is visible only for state 2312; every other state hides it.
    listView.setVisibility((show == 2312) ? View.VISIBLE : View.GONE);
  }

  @Override
  public void onRetry() {
    super.onRetry();
    showStateOnly(2311);
    loadPhrases();
  }

  @Override
  public void onBackClick() {
    super.onBackClick();
    finish();
  }

  /**
   * 添加常用语
   */
  @Override
  public void onRightClick() {
    super.onRightClick();
    // The limit of 10 is checked against the local list, so it counts every entry loaded or added
    // while the process runs.
    if (phraseList.size() < 10) {
      showAddDialog();
    } else {
      ToastUtils.showShortToast("常用语最多保存10条");
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    finish();
  }

  private void showAddDialog() {
    final ChatExampleDialog dialog = new ChatExampleDialog(this);
    dialog.setListener(new ChatExampleDialog.ExampleWordListener() {
      @Override
      public void onSubmit(final String val) {
        showLoadingDialog("设置中...");
        // The text is URL-encoded with Uri.encode and appended to the action string instead of
        // going in params, so spaces or "&" in it do not break the query.
        NetWorkRequestUtils.sendRequest(ChatExampleWordActivity.this, "add_qroud_template_msg&content=" + Uri.encode(val), null, new NetWorkRequestUtils.ResultCallback() {
          @Override
          public void onResult(String response) {
            try {
              JSONObject obj = new JSONObject(response);
              if (obj.optBoolean("success")) {
                // The new entry uses the same id and content keys as loaded entries, so the
                // adapter can show it without a reload.
                JSONObject msg = new JSONObject();
                msg.put("id", obj.optJSONObject("data").optString("id"));
                msg.put("content", val);
                phraseList.add(msg);
                // The dialog stays open after a refusal, so the text can be submitted again.
                dialog.dismiss();
                adapter.setWords(phraseList);
              } else {
                ToastUtils.showShortToast(obj.optString("msg"));
              }
            } catch (JSONException e) {
              e.printStackTrace();
            } finally {
              dismissLoadingDialog();
            }
          }
        });
      }
    });
    dialog.show();
  }
}
