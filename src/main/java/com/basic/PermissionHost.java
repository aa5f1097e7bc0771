/*
 * Per-host tool object that lazily builds a PermissionRequester for its activity or fragment and
 * hands out album handles. Page results go first to AlbumManager and then to a one-shot callback.
 * Set the callback before starting the page whose result it should receive, since any result that
 * arrives first consumes it.
 */
package com.basic;

import android.content.Intent;

import androidx.annotation.Nullable;

import com.basic.permission.PermissionRequester;
import com.basic.tools.album.AlbumManager;
import com.basic.tools.album.BasicPictureHandle;
import com.basic.tools.basic.BasicActivity;
import com.basic.tools.basic.BasicFragment;

import java.util.HashSet;
import java.util.Set;

/**
 * 每个 BasicActivity / BasicFragment 的工具：权限请求、选图、页面结果分发。
 */
public class PermissionHost {

    /**
     * When created through BasicTools.getTools, the host is either a BasicActivity or a
     * BasicFragment.
     */
    private final Object host;
    private final Set<Integer> viewIds = new HashSet<>();
    private PermissionRequester requester;
    private Callback resultCallback;

    public interface Callback {
        void onResult(int requestCode, int resultCode, @Nullable Intent data);
    }

    PermissionHost(Object host) {
        this.host = host;
    }

    public void registerViewIds(int[] ids) {
        for (int id : ids) viewIds.add(id);
    }

    public PermissionRequester.PermissionRequest createRequest() {
        if (requester == null) {
            // Built on first use and kept, so repeated requests share one requester; any host that
            // is not a fragment is cast to BasicActivity.
            requester = host instanceof BasicFragment ? new PermissionRequester((BasicFragment) host) : new PermissionRequester((BasicActivity) host);
        }
        return requester.createRequest();
    }

    public BasicPictureHandle getAlbumHandle() {
        return AlbumManager.createHandle(host);
    }

    /**
     * 下一次页面结果的回调，回调一次后清除
     */
    public void setResultCallback(Callback callback) {
        this.resultCallback = callback;
    }

    public void onStoragePermissionDenied() {
    }

    public PermissionHost getResultHandler() {
        return this;
    }

    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        AlbumManager.dispatchResult(requestCode, resultCode, data);
        Callback callback = resultCallback;
        // Clearing the field before invoking lets the callback register a replacement for the next
        // result without it being wiped.
        resultCallback = null;
        if (callback != null) callback.onResult(requestCode, resultCode, data);
    }
}
