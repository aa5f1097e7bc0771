/*
 * Collects the ids of list items that become fully visible in RecyclerViews and uploads them in
 * batches as a "job_export" request. One lazily created instance keeps a Builder per executor key.
 * Callers register ids by adapter position with putItemId and then call reportVisibleItems. That
 * call queues each id the Builder has not seen before into the shared uploadData list and starts a
 * Timer. The timer sends the queued ids every 5 seconds and puts them back when the reply is not
 * successful. It stops when the queue is empty or its countdown runs out. A Builder tied to a
 * FragmentActivity or Fragment removes itself on ON_DESTROY.
 */
package com.lorrera.bluecollar.utils;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.basic.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * 页面曝光数据统计工具
 * p.s. 若业务复杂，请使用AOP方案
 */
public class ScreenExposureStatisticsUtils {

    private static class SingletonHolder {
        /**
         * The holder class delays creating the instance until getBuilder is first called.
         */
        private static ScreenExposureStatisticsUtils instance = new ScreenExposureStatisticsUtils();
    }

    public static Builder getBuilder(Object executor, RecyclerView recyclerView) {
        return SingletonHolder.instance.getOrCreateBuilder(executor, recyclerView);
    }

    //是否启用
    private boolean enabled = true;
    private Timer timer = null;
    private int countdown = 60;
    // 上传类型数组
    private CopyOnWriteArrayList<String> uploadData = new CopyOnWriteArrayList<>();
    private HashMap<Object, Builder> builders = new HashMap<>();

    /**
     * Used only by postDelayed in refresh. It runs on the looper of the thread that first calls
     * getBuilder.
     */
    private Handler handler = new Handler(msg -> false);

    private ScreenExposureStatisticsUtils() {
    }

    // 上传埋点数据
    private void uploadData() {
        LogUtils.logVerbose("ScreenExposureStatisticsUtils", "uploadData-开始上传" + uploadData.size());
        StringBuilder typeStr = new StringBuilder();
        if (uploadData.size() > 0) {
            List<String> temp = new ArrayList<>();
            // The loop walks a snapshot, so removing each id inside it empties the list. Ids added
            // during the loop stay queued for the next run.
            for (String type : uploadData) {
                // Every id gets a trailing comma: ids "a" and "b" are sent as
                // "job_export&jobs=a,b,".
                typeStr.append(type).append(",");
                temp.add(type);
                uploadData.remove(type);
            }
            LogUtils.logVerbose("ScreenExposureStatisticsUtils", "uploadData-开始上传---2--" + uploadData.size() + "-temp-" + temp.size());
            Log.i("job exposure", "jobs==" + typeStr);
            if (!TextUtils.isEmpty(typeStr)) {
                // A null activity means no lifecycle cancel and no login redirect. Null params
                // send no form fields.
                NetWorkRequestUtils.sendRequest(null, "job_export&jobs=" + typeStr, null, result -> {

                    try {
                        LogUtils.logVerbose("ScreenExposureStatisticsUtils", "uploadData-开始上传---3--" + uploadData.size() + "-temp-" + temp.size());
                        JSONObject resultObject = new JSONObject(result);
                        // Network failures also arrive here, as the error JSON with success false,
                        // so those ids are queued again as well.
                        if (resultObject.optBoolean("success")) {
                            //上传成功，已统计的数据无需放回集合
                        } else {
                            //失败后，将上传的所有岗位/宜工位类型添加回集合中
                            uploadData.addAll(temp);
                        }
                    } catch (Exception e) {
                        e.getLocalizedMessage();
                        // An unparseable reply also puts the batch back in the queue.
                        uploadData.addAll(temp);
                    }

                });
            }

        } else {
            // An empty queue stops the timer before the countdown ends.
            stopTimer();
        }
    }

    private synchronized void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        countdown = 60;
        // The first run happens at once (delay 0), then every 5000 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                uploadData();
                // Starting at 60 and losing 10 per run, the countdown reaches -10 on the 7th run,
                // about 30 s in, unless reportVisibleItems resets it first.
                countdown -= 10;
                if (countdown < 0) {
                    stopTimer();
                }
            }
        }, 0, 5000);
    }

    private void stopTimer() {
        if (timer != null) {
            // A cancelled Timer cannot schedule new tasks, so it is set to null and the next
            // startTimer creates a new one.
            timer.cancel();
            timer.purge();
            timer = null;
        }
        LogUtils.logVerbose("ScreenExposureStatisticsUtils", "destroyTimer--");
    }

    private Builder getOrCreateBuilder(Object executor, RecyclerView recyclerView) {
        if (!enabled) {
            return null;
        }
        Builder builder = null;
        // A null executor or null recyclerView makes getBuilder return null.
        if (executor != null && recyclerView != null) {
            builder = builders.get(executor);
            if (builder == null) {
                builder = new Builder(executor, recyclerView);
                builders.put(executor, builder);
            } else {
                // A reused Builder keeps its ids and its record of ids already seen; only the
                // RecyclerView is replaced.
                builder.recyclerView = recyclerView;
            }
        }
        return builder;
    }

    public class Builder implements LifecycleObserver {

        private RecyclerView recyclerView;
        //需要回传转换岗位/宜工位类型
        private HashMap<Integer, String> itemIds = new HashMap<>();

        // 上传记录,去重
        private HashSet<String> addedUploadData = new HashSet<>();
        /**
         * -1 means no id has been queued since creation or the last refresh. Otherwise it holds
         * the size of addedUploadData after the last queued id.
         */
        private int lastUploadDataSize = -1;
        private String tag;
        private Object executor;

        private Builder(Object executor, RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            this.executor = executor;

            if (executor instanceof FragmentActivity) {
                ((FragmentActivity) executor).getLifecycle().addObserver(this);
            } else if (executor instanceof Fragment) {
                ((Fragment) executor).getLifecycle().addObserver(this);
            }
        }

        public void putItemId(int position, String itemId) {
            itemIds.put(position, itemId);
        }

        private void addUploadData(String type) {
            LogUtils.logVerbose("ScreenExposureStatisticsUtils", "addUploadData--" + type + "-uploadData.size-" + uploadData.size());
            if (!TextUtils.isEmpty(type)) {
                // The set only grows for an id it has not held before, so comparing its size with
                // lastUploadDataSize decides whether to queue. The ids "7", "7", "9" queue "7" and
                // then "9".
                addedUploadData.add(type);
                int uploadSize = addedUploadData.size();
                if (lastUploadDataSize == -1) {
                    uploadData.add(type);
                    lastUploadDataSize = uploadSize;
                    return;
                } else {
                    if (lastUploadDataSize < uploadSize) {
                        uploadData.add(type);
                        lastUploadDataSize = uploadSize;
                    }
                }


            }
            LogUtils.logVerbose("ScreenExposureStatisticsUtils", "addUploadData--" + type + "-uploadData.size-" + uploadData.size());
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return this.tag;
        }

        public void reportVisibleItems() {
            // Each report resets the shared countdown, so the timer keeps running while lists keep
            // reporting.
            countdown = 60;
            int first = 0;
            int last = -1;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Other layout managers leave last at -1, so nothing is reported.
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                //可见顶部位置
                first = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                //可见底部位置
                last = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            }
            if (last != -1) {
                for (int i = first; i <= last; i++) {
                    // A position without a putItemId entry gives null, which addUploadData
                    // ignores.
                    String itemId = itemIds.get(i);
                    addUploadData(itemId);
                }
                if (timer == null) {
                    startTimer();
                }
            }

        }

        public void refresh() {
            itemIds.clear();
            addedUploadData.clear();
            lastUploadDataSize = -1;
            // Clears the ids and the seen set so the same ids can be queued again, then reports
            // after 1000 ms. Any ids not registered again with putItemId by then are not found.
            handler.postDelayed(this::reportVisibleItems, 1000);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public void onResume() {
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onStop() {
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {
            itemIds.clear();
            addedUploadData.clear();
            // Removing this entry lets the next getBuilder call for the same executor create a
            // fresh Builder.
            builders.remove(executor);
            executor = null;
        }

    }

}
