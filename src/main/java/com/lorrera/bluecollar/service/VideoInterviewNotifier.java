package com.lorrera.bluecollar.service;

import android.content.Context;
import android.content.Intent;

import com.lorrera.bluecollar.activity.CompanyVideoInterviewActivity;
import com.lorrera.bluecollar.activity.VideoInterviewActivity;
import com.lorrera.bluecollar.entity.AppContextHolder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 收到的IM消息分发：交给各监听者（聊天页），告知正在进行的面试页（对方取消/拒绝），
 * 远程扩展中带有面试数据 "data"（频道与加入参数、company_name、company_logo、station、invite_word、
 * channel_time）的消息即视频面试邀请，打开 VideoInterviewActivity 响铃。
 */
public class VideoInterviewNotifier {

    public interface MessageListener {
        void onMessagesReceived(List<IMMessage> messages, boolean fast);
    }

    private static final VideoInterviewNotifier instance = new VideoInterviewNotifier();
    private final List<MessageListener> listeners = new ArrayList<>();

    public static VideoInterviewNotifier getInstance() {
        return instance;
    }

    public void setListener(MessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(MessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * ImManager 的收消息观察者调用
     */
    public void dispatch(List<IMMessage> messages) {
        for (MessageListener listener : new ArrayList<>(listeners)) {
            listener.onMessagesReceived(messages, false);
        }
        for (IMMessage message : messages) {
            if (VideoInterviewActivity.instance != null) {
                VideoInterviewActivity.instance.onInterviewCancelled(message);
            }
            if (CompanyVideoInterviewActivity.instance != null) {
                CompanyVideoInterviewActivity.instance.onIMMessage(message);
            }
            Map<String, Object> extension = message.getRemoteExtension();
            Object data = extension == null ? null : extension.get("data");
            if (data != null && VideoInterviewActivity.instance == null) {
                Context context = AppContextHolder.getContext();
                Intent intent = new Intent(context, VideoInterviewActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("data", data instanceof Map ? new JSONObject((Map) data).toString() : String.valueOf(data));
                intent.putExtra("im_targetUserId", message.getSessionId());
                intent.putExtra("timCustomElemData", (Serializable) extension);
                context.startActivity(intent);
            }
        }
    }
}
