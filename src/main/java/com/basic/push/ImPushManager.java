/*
 * Builds the push payload attached to outgoing IM messages and turns the intents from tapped
 * notifications back into one common form. PushPayloadBuilder fills a payload map with the session
 * id and type, extra parameters and the message's remote extension. It adds a block under
 * oppoField and a block under hwField, whose click intent carries the same parameters as URI query
 * text, and sets the map on the message. IntentResolver reverses this by reading a data URI, a
 * NOTIFY_CONTENT extra or a parameterMap string. It then hands the callback a new intent holding
 * the session message and parameter map, or null. ImPushManager is a lazily created singleton that
 * exposes both.
 */
package com.basic.push;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.basic.component.push.PushTokenManager;
import com.basic.core.BasicParameterBridge;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * im推送管理类
 */
public class ImPushManager {

    /**
     * The holder class delays creating the instance until the first call, and JVM class
     * initialisation makes that thread-safe.
     */
    public static ImPushManager getInstance() {
        return ImPushManager.SingletonHolder.INSTANCE;
    }

    private ImPushManager() {
    }

    public PushPayloadBuilder createPayloadBuilder(IMMessage message, String sessionId) {
        return new PushPayloadBuilder(message, sessionId);
    }

    /**
     * All the work happens in the IntentResolver constructor, so the callback runs before this
     * returns, and it does not run at all when callback is null.
     */
    public IntentResolver parseIntent(Intent intent, IntentCallback callback) {
        return new IntentResolver(intent, callback);
    }

    public interface IntentCallback {
        void handle(Intent intent);
    }

    /**
     * build() clears and refills payload, so calling it again rebuilds from the current fields
     * instead of adding to the last result. appType is the empty string wherever it is written.
     */
    public static class PushPayloadBuilder {

        private String sessionId;
        private String appType;

        private Map<String, Object> payload;
        private Map<String, Object> oppoPayload;
        private HashMap<String,String> oppoParams;
        private IMMessage message;
        private Map<String, String> extraParams;
        private String extraKey;
        private String extraValue;
        private String pushContent;

        public PushPayloadBuilder(IMMessage message, String sessionId) {
            appType = "";

            this.message = message;
            payload = new HashMap<>();
            oppoPayload = new HashMap<>();
            oppoParams = new HashMap<>();
            this.sessionId = sessionId;
        }

        private void putHuaweiPayload() {
            int sessionType = message.getSessionType().getValue();

            Intent intent = new Intent(Intent.ACTION_VIEW);
            String intentStr = "" + BasicParameterBridge.getInstance().getAppConfig().key;
            Map<String,String> parameterMap = new HashMap<>();
            parameterMap.put("sessionid", sessionId);
            parameterMap.put("sessionType", String.valueOf(sessionType));
            parameterMap.put("fromImPushFlag", String.valueOf(true));
            parameterMap.put("appType",appType);
            intentStr += joinParams(parameterMap);
            if (!TextUtils.isEmpty(extraKey))
                intentStr += "&" + extraKey + "=" + extraValue;
            intentStr += joinParams(extraParams);
            Log.v("pushPayload--","intentStr=" + intentStr);
            intent.setData(Uri.parse(intentStr));

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The intent, with its data URI and CLEAR_TOP flag, becomes intent-scheme text stored
            // as click_action.intent under hwField.
            String legacyUri = intent.toUri(Intent.URI_INTENT_SCHEME);

            JSONObject actionObject = new JSONObject();
            JSONObject json = new JSONObject();
            try {
                //click_action：消息点击动作。
                //type: 启动应用内某个Activity，固定为1
                //intent：通过intent启动一个应用组件。
                actionObject.putOpt("type", 1).putOpt("intent", legacyUri);
                json.putOpt("click_action", actionObject);
                payload.put("hwField", json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        /**
         * Empties oppoPayload and oppoParams on each call. oppoParams takes the base parameters,
         * then extraParams, then extraKey, so later entries override earlier ones. The map goes
         * into a JSON object under parameterMap, whose text is stored as action_parameters next to
         * click type 4 and the activity from the app config value.
         */
        private void putOppoPayload() {
            int sessionType = message.getSessionType().getValue();
            if (oppoPayload == null)
                oppoPayload = new HashMap<>();
            oppoPayload.clear();
            oppoPayload.put("click_action_type", 4);
            oppoPayload.put("click_action_activity", BasicParameterBridge.getInstance().getAppConfig().value);

            JSONObject json = new JSONObject();
            try {
                if (oppoParams == null)
                    oppoParams = new HashMap<>();
                oppoParams.clear();
                oppoParams.put("sessionid", sessionId);
                oppoParams.put("sessionType", String.valueOf(sessionType));
                oppoParams.put("fromImPushFlag", String.valueOf(true));
                oppoParams.put("appType",appType);
                if (extraParams != null)
                    oppoParams.putAll(extraParams);
                if (!TextUtils.isEmpty(extraKey))
                    oppoParams.put(extraKey,extraValue);

                json.putOpt("parameterMap", oppoParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            oppoPayload.put("action_parameters", json.toString());

            Log.v("pushPayload--","oppoField==" + oppoPayload);

            payload.put("oppoField", oppoPayload);
        }

        public PushPayloadBuilder setExtraParams(Map<String, String> extraParams) {
            this.extraParams = extraParams;
            return this;
        }

        /**
         * sessionId must be non-empty, or this throws IllegalArgumentException before anything
         * changes. The order matters: base keys come first, extraParams and extraKey overwrite
         * them, imRemoteExt, oppoField and hwField are added last, and only then is the map set on
         * the message.
         */
        public void build() {
            if (TextUtils.isEmpty(sessionId))
                throw new IllegalArgumentException("you must pass parameter that sender of sessionId");
            if (payload == null)
                payload = new HashMap<>();
            payload.clear();
            payload.put("sessionid", sessionId);
            payload.put("sessionType", message.getSessionType().getValue());
            payload.put("fromImPushFlag", String.valueOf(true));
            payload.put("appType",appType);
            //远程扩展
            Map<String, Object> remoteExtension = message.getRemoteExtension();
            if (remoteExtension == null)
                remoteExtension = new HashMap<>();
            remoteExtension.put("appType", appType);
            message.setRemoteExtension(remoteExtension);
            if (!TextUtils.isEmpty(pushContent))
                message.setPushContent(pushContent);
            //显示参数
            if (extraParams != null && extraParams.size() != 0)
                payload.putAll(extraParams);
            if (!TextUtils.isEmpty(extraKey))
                payload.put(extraKey, extraValue);
            //远程扩展
            Map<String, Object> imRemoteExt = message.getRemoteExtension();
            if (imRemoteExt != null && !imRemoteExt.isEmpty())
                payload.put("imRemoteExt", imRemoteExt);
            //oppo推送扩展
            putOppoPayload();

            //华为推送扩展
            putHuaweiPayload();
            message.setPushPayload(payload);
        }

        /**
         * Null or empty input gives "". Otherwise each entry becomes &key=value with no URL
         * encoding; for example {a=1} gives "&a=1". Values therefore must not contain '&', '=' or
         * '#'.
         */
        private String joinParams(Map<String,String> parameterMap) {
            if (parameterMap == null || parameterMap.isEmpty())
                return "";
            StringBuilder builder = new StringBuilder();
            Set<String> strings = parameterMap.keySet();
            for (String string : strings) {
                String param = parameterMap.get(string);
                builder.append("&");
                builder.append(string);
                builder.append("=");
                builder.append(param);
            }
            return builder.toString();
        }

    }

    public static class IntentResolver {
        public IntentResolver(Intent intent, IntentCallback callback) {
            if (callback != null) {
                Intent result = resolveIntent(intent);
                callback.handle(result);
            }
        }

        /**
         * With no data URI, a NOTIFY_CONTENT extra holding at least one message goes to
         * buildBackgroundIntent; without that extra, a pushChannel of "oppo" goes to
         * resolveOppoIntent. An extra that is present but null or empty returns null without the
         * channel check. A data URI has its query parameters collected for buildHuaweiIntent.
         */
        private Intent resolveIntent(Intent intent) {
            Uri uri = intent.getData();
            Log.v("IM_PUSH---", "uri: " + uri);
            if (uri == null) {
                Log.v("IM_PUSH---", "其他机型处理 --- getData null");
                if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
                    ArrayList<IMMessage> messages = (ArrayList<IMMessage>) intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
                    Log.v("IM_PUSH---", "messages=" + (messages == null ? "message is null" : messages.size()));
                    if (messages != null && messages.size() != 0) {
                        Log.v("IM_PUSH-----", "OPPO、华为之外机型 执行聊天消息推送跳转逻辑----------");
                        IMMessage message = messages.get(0);
                        Log.v("IM_PUSH-----", "IM退到后台点击通知栏---消息扩展信息------" + message.getRemoteExtension());
                        return buildBackgroundIntent(intent,message);
                    }
                }
                else if (PushTokenManager.pushChannel.equals("oppo")) {
                    Log.v("IM_PUSH---", "OPPO 执行聊天消息推送跳转逻辑----------");
                    return resolveOppoIntent(intent);
                }

                return null;
            }

            Set<String> queryParameterNames = uri.getQueryParameterNames();
            // Capacity is twice the name count; for example, 5 names give 10, which holds them
            // without resizing at the default 0.75 load factor.
            HashMap<String, String> map = new HashMap<>(queryParameterNames.size() << 1);
            for (String key : queryParameterNames) {
                String value = uri.getQueryParameter(key);
                if (value != null)
                    map.put(key, value);
            }
            Log.v("IM_PUSH---", "华为逻辑处理 --- map: " + map);
            return buildHuaweiIntent(map);
        }

        /**
         * Returns null when the parameterMap string extra is absent or when sessionid or
         * sessionType is empty; a non-numeric sessionType throws NumberFormatException.
         */
        private Intent resolveOppoIntent(Intent intent) {
            String parameterMapString = intent.getStringExtra("parameterMap");
            if (parameterMapString == null)
                return null;
            HashMap<String, String> map = parseParameterMap(parameterMapString);
            Log.v("IM_PUSH---", "OPPO --- map: " + map);

            String enterpriseId = map.get("sessionid");
            String sessionTypeString = map.get("sessionType");
            if (!TextUtils.isEmpty(enterpriseId) &&
                    !TextUtils.isEmpty(sessionTypeString)) {
                int sessionType = Integer.parseInt(sessionTypeString);
                IMMessage message = MessageBuilder.createEmptyMessage(enterpriseId, SessionTypeEnum.typeOfValue(sessionType), 0);
                return buildIntent(message, map);
            }
            return null;
        }

        /**
         * Only sessionid is checked; a missing sessionType makes Integer.parseInt(null) throw
         * NumberFormatException.
         */
        private Intent buildHuaweiIntent(HashMap<String,String> map) {
            String enterpriseId = map.get("sessionid");
            if (TextUtils.isEmpty(enterpriseId))
                return null;

            IMMessage message = MessageBuilder.createEmptyMessage(enterpriseId, SessionTypeEnum.typeOfValue(Integer.parseInt(map.get("sessionType"))), 0);
            return buildIntent(message, map);
        }


        /**
         * A HashMap extra under parameterMap that has a sessionid, as
         * AbstractMixPushHandler.onNotificationClicked puts there, is used as is. Otherwise the
         * map is rebuilt from the message's remote extension, and a missing extension gives null.
         */
        private Intent buildBackgroundIntent(Intent intent,IMMessage message) {
            HashMap<String, String> map = (HashMap<String, String>) intent.getSerializableExtra("parameterMap");
            if (map != null && !TextUtils.isEmpty(map.get("sessionid"))) {
                //说明app在离线状态
                Log.v("IM_PUSH---", "离线 --- map: " + map);
                return buildIntent(message, map);
            }

            Map<String, Object> remoteExtension = message.getRemoteExtension();
            if (remoteExtension==null)
                return null;
            // A missing cardInfo gives an empty base. Its entries form the base, top-level
            // extension keys overwrite them, and non-string values become String.valueOf text.
            HashMap<String, String> cardInfo =  (HashMap<String, String>) remoteExtension.get("cardInfo");
            HashMap<String, String> allMap = cardInfo == null ? new HashMap<String, String>() : new HashMap<>(cardInfo);
            Set<Map.Entry<String, Object>> entries = remoteExtension.entrySet();
            for (Map.Entry<String, Object> entry:entries) {
                Object value = entry.getValue();
                if (value instanceof String)
                    allMap.put(entry.getKey(), ((String) value));
                else
                    allMap.put(entry.getKey(), String.valueOf(value));
            }

            Log.v("IM_PUSH---", "后台 --- map: " + cardInfo);
            return buildIntent(message, allMap);
        }

        /**
         * Parses map text: strips the first and last character, then splits on ',' and then on
         * '='. Example: "{sessionid=42, sessionType=0, appType=}" gives sessionid→42, sessionType→0
         * and appType→"". Keys and values must not contain ',' or '='.
         */
        private HashMap<String, String> parseParameterMap(String parameterMapString) {
            parameterMapString = parameterMapString.substring(1, parameterMapString.length() - 1);
            String[] array = parameterMapString.split(",");

            HashMap<String, String> map = new HashMap<>();
            for (String string : array) {
                // The -1 limit keeps the empty string after a trailing '=', so "appType=" splits
                // into two elements; without it, array1[1] would throw
                // ArrayIndexOutOfBoundsException.
                String[] array1 = string.split("=", -1);
                map.put(array1[0].trim(), array1[1].trim());
            }
            return map;
        }


        /**
         * The result holds a single IMMessage, not a list, plus parameterMap, and has no component
         * or action; the callback decides where to send it.
         */
        private Intent buildIntent(IMMessage message, HashMap<String, String> map) {
            Intent newIntent = new Intent();
            newIntent.putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", message);
            newIntent.putExtra("parameterMap", map);
            return newIntent;
        }
    }

    private static class SingletonHolder {
        private static final ImPushManager INSTANCE = new ImPushManager();
    }
}
