/*
 * Turns NIM chat messages into MultiItemData list items typed 1 to 5, using direction and the
 * remote extension fields chatType, chatTypeData and inviteInfo. While resolving, it records the
 * highest step seen for each invite id or exchange id in one map held by the singleton. getStep
 * and getStepOrZero read that map, putStep overwrites it, and clear empties it. Parsing only ever
 * raises a stored step, so the order in which messages are parsed cannot lower a recorded value.
 */
package com.lorrera.bluecollar.utils;

import android.text.TextUtils;

import com.lorrera.bluecollar.entity.MultiItemData;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 类描述：聊天消息类型解析
 * <p>
 */
public class MessageTypeResolver {
    private static final MessageTypeResolver instance = new MessageTypeResolver();

    /**
     * Invite ids and exchange ids share this one map.
     */
    private Map<String, Integer> steps;

    private MessageTypeResolver() {
        steps = new HashMap<>();
    }

    public static MessageTypeResolver getInstance() {
        return instance;
    }

    public void clear() {
        if (steps != null) {
            steps.clear();
        }
    }

    private MultiItemData<IMMessage> wrapMessage(int type, IMMessage message) {
        return new MultiItemData<>(type, message);
    }

    /**
     * 包装消息，并将chatTypeData中的值放入附加数据
     *
     * @param key 要取的key，为空时取全部
     * @return 包装后的消息
     */
    private MultiItemData<IMMessage> wrapMessageWithExtras(int type, IMMessage message, List<String> key) {
        // A null key list copies every chatTypeData entry, converted with String.valueOf. A list
        // copies only those keys with their raw values, which may be null for absent keys. The
        // chatTypeData value must be a Map or the cast throws.
        MultiItemData<IMMessage> item = new MultiItemData<>(type, message);
        Map<String, Object> map = message.getRemoteExtension();
        if (map != null) {
            Map<String, Object> chatTypeData = (Map<String, Object>) map.get("chatTypeData");
            if (chatTypeData != null) {
                if (key == null) {
                    Set<Map.Entry<String, Object>> set = chatTypeData.entrySet();
                    for (Map.Entry<String, Object> entry : set) {
                        item.putExtra(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                } else {
                    for (String k : key) {
                        item.putExtra(k, chatTypeData.get(k));
                    }
                }
            }
        }
        return item;
    }

    /**
     * 解析邀请信息
     *
     * @param message IMMessage
     * @return 邀请信息，没有时为null
     */
    public JSONObject parseInviteInfo(IMMessage message) {
        // Only a non-empty HashMap under "inviteInfo" is parsed. A step is stored only if it is
        // above 0 and the id is non-empty, and only if it beats the stored one. With "a"->2
        // stored, step 3 updates it to 3 and step 1 leaves 2. The JSON is returned even when no
        // step was stored.
        Map<String, Object> map = message.getRemoteExtension();
        JSONObject o = null;
        if (map != null) {
            Object obj = map.get("inviteInfo");
            if (obj instanceof HashMap) {
                HashMap inviteInfo = (HashMap) obj;
                if (inviteInfo.size() > 0) {
                    o = new JSONObject(inviteInfo);
                    int step = o.optInt("inviteStep", 0);
                    String id = o.optString("inviteId");
                    if (step > 0 && !TextUtils.isEmpty(id)) {
                        if (steps.containsKey(id)) {
                            int tempStep = steps.get(id);
                            if (tempStep < step) {
                                steps.put(id, step);
                            }
                        } else {
                            steps.put(id, step);
                        }
                    }
                }
            }
        }
        return o;
    }

    /**
     * Returns 0 for an empty or unknown id.
     */
    public int getStep(String inviteId) {
        if (!TextUtils.isEmpty(inviteId) && steps.containsKey(inviteId)) {
            return steps.get(inviteId);
        } else {
            return 0;
        }
    }

    public int getStepOrZero(String id) {
        if (!TextUtils.isEmpty(id) && steps.containsKey(id)) {
            return steps.get(id);
        } else {
            return 0;
        }
    }

    /**
     * Overwrites unconditionally, so unlike parsing it can lower a step.
     */
    public void putStep(String id, int step) {
        steps.put(id, step);
    }

    /**
     * optInt defaults to 0, so a missing exchangeStatus is never stored. Otherwise the same
     * keep-the-highest rule as invites applies.
     */
    private void recordExchangeStatus(Object obj) {
        try {
            if (obj instanceof HashMap) {
                HashMap chatTypeData = (HashMap) obj;
                JSONObject object = new JSONObject(chatTypeData);
                int step = object.optInt("exchangeStatus");
                String key = object.optString("exchangeId");
                if (step > 0 && !TextUtils.isEmpty(key)) {
                    if (steps.containsKey(key)) {
                        int tempStep = steps.get(key);
                        if (tempStep < step) {
                            steps.put(key, step);
                        }
                    } else {
                        steps.put(key, step);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No extension gives 2 for outgoing and 1 for incoming. A missing chatType becomes the string
     * "null" and falls through the switch. Exchange status is recorded for every message that has
     * an extension, before its type is chosen.
     */
    public MultiItemData<IMMessage> resolveMessage(IMMessage message) {

        Map<String, Object> map = message.getRemoteExtension();
        AppLog.logDefault("map--" + map + "\n--" + message.getContent());
        if (map == null) {
            return wrapMessage(message.getDirect() == MsgDirectionEnum.Out ? 2 : 1, message);
        }

        String type = String.valueOf(map.get("chatType"));
        recordExchangeStatus(map.get("chatTypeData"));
        switch (type) {
            case "12":
                // chatType 12 gives type 5 and chatType 13 gives type 2, both carrying all
                // chatTypeData values as extras.
                return wrapMessageWithExtras(5, message, null);
            case "13":
                return wrapMessageWithExtras(2, message, null);
                default:
                    break;

        }
        JSONObject object = parseInviteInfo(message);
        String id = "";
        int step = 0;
        if (object != null) {
            step = object.optInt("inviteStep");
            id = object.optString("inviteId");
        }
        // Outgoing messages with step 4 or more become type 4 with the invite id; step 5 also
        // gives 4. Lower steps give 2.
        if (message.getDirect() == MsgDirectionEnum.Out) {
            if (4 == step) {
                return new MultiItemData<IMMessage>(4, message, id);
            } else {
                return step < 4 ? new MultiItemData<IMMessage>(2, message) : new MultiItemData<IMMessage>(4, message, id);
            }

        } else if (message.getDirect() == MsgDirectionEnum.In) {
            // Incoming messages become type 3 with the invite id only at step 1, and type 1
            // otherwise.
            if (1 == step) {

                return new MultiItemData<IMMessage>(3, message, id);

            } else {
                return new MultiItemData<IMMessage>(1, message);
            }
        }

        // Reached for any direction other than In or Out.
        return new MultiItemData<IMMessage>(2, message);

    }

}
