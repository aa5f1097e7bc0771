/*
 * Routes a notification tap to the right screen without a layout of its own. It tells an app push
 * apart from an IM notification, then finishes. An app push carries value (JSON) and whichPage: it
 * is cached, sent to the server through set_one_msg_watch, and then opens MainActivity if it is
 * alive, otherwise WelcomeActivity. An IM notification opens WelcomeActivity when no login token
 * is stored; otherwise ImPushManager parses it, and it opens ChatActivity for the message's
 * session or falls back to MainActivity. MainActivity.currentInstance is the shared state both
 * paths use to tell whether the app is already running.
 */
package com.lorrera.bluecollar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.basic.push.ImPushManager;
import com.lorrera.bluecollar.utils.AppCache;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.PreferenceUtils;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.json.JSONObject;

public class PushMessageActivity extends Activity {

    /**
     * Both fields start as "", so when no extras arrive both stay empty and the IM path is taken.
     */
    private String whichPage = "";
    private String pushValue = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        try {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Only value and whichPage are read; key_message and any other keys are ignored.
                for (String key : bundle.keySet()) {
                    if (!"key_message".equals(key)) {
                        if ("value".equals(key)) {
                            this.pushValue = bundle.getString(key);
                        } else if ("whichPage".equals(key)) {
                            this.whichPage = bundle.getString(key);
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
        } finally {
            // Runs even if reading the extras failed. Without the app push's value and whichPage
            // it is an IM notification; everything else is handled as an app push.
            if (TextUtils.isEmpty(whichPage) && TextUtils.isEmpty(pushValue)) {
                handleNotifyIntent(intent);
            } else {
                handlePushMessage(whichPage, pushValue);
            }
        }
    }

    private void handlePushMessage(String whichPage, String pushValue) {
        if (!TextUtils.isEmpty(whichPage)) {
            // Stored only when whichPage is non-empty, with whichPage as the key.
            AppCache.setUserInfo(whichPage, pushValue);
        }
        try {
            // pushValue must be JSON; a non-JSON or null value throws and is caught, so no request
            // is sent but navigation still happens.
            JSONObject jsonObject = new JSONObject(pushValue);
            String originJobId = jsonObject.optString("interaction_msg");
            String app_push_log_id = jsonObject.optString("app_push_log_id");
            if (TextUtils.isEmpty(app_push_log_id)) {
                app_push_log_id = "";
            }
            // Sent without a context, params or callback, so its reply is not used.
            NetWorkRequestUtils.sendRequest(null, "set_one_msg_watch&interaction_msg=" + originJobId + "&app_push_log_id=" + app_push_log_id, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isMainActivityAlive()) {
            Intent intent = new Intent(this, MainActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP brings the running MainActivity forward and closes the
            // activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            AppUtils.launchActivity(this, WelcomeActivity.class);
        }
        finish();
    }


    private void handleNotifyIntent(Intent intent) {
        if (TextUtils.isEmpty(PreferenceUtils.getLoginToken())) {
            AppUtils.launchActivity(this, WelcomeActivity.class);
            finish();
        } else {
            // The activity stays open until this callback runs, which is where it finishes.
            ImPushManager.getInstance().parseIntent(intent, new ImPushManager.IntentCallback() {
                @Override
                public void handle(Intent intent) {
                    // A null intent from the parser skips navigation; the activity still finishes.
                    if (intent != null) {
                        IMMessage imMessage = (IMMessage) intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
                        String sessionId = "";
                        if (imMessage != null) {
                            sessionId = imMessage.getSessionId();
                        }
                        // Chat opens only when the main screen is alive and a session id was
                        // found. Otherwise the same intent, with its extras, is retargeted to
                        // MainActivity.
                        if (isMainActivityAlive() && !TextUtils.isEmpty(sessionId)) {
                            intent.setClass(PushMessageActivity.this, ChatActivity.class);
                            intent.putExtra("im_targetUserId", sessionId);
                            intent.putExtra("fromPushClick", true);
                        } else {
                            intent.setClass(PushMessageActivity.this, MainActivity.class);
                        }
                        startActivity(intent);
                    }
                    finish();
                }
            });
        }
    }

    /**
     * Reads the static MainActivity.currentInstance; it returns false when that is null or
     * finishing.
     */
    private boolean isMainActivityAlive() {
        Activity mainActivity = MainActivity.currentInstance;
        return mainActivity != null && !mainActivity.isFinishing();
    }
}
