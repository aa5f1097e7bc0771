/*
 * Requests runtime permissions through RxPermissions and reports the outcome to a
 * PermissionCallback. A caller builds a PermissionRequest with createRequest, sets the permissions
 * and whether to show the settings dialog on denial, and then calls request. Permissions that are
 * already granted are reported at once without a system prompt. Otherwise the prompt's result
 * either goes straight to the callback or, after a denial, goes through
 * PermissionHelper.showPermissionDialog and a fresh grant check when that dialog closes.
 * Subscriptions are kept in a shared CompositeDisposable so that dispose can stop pending results.
 */
package com.basic.permission;

import com.basic.tools.basic.BasicActivity;
import com.basic.tools.basic.BasicFragment;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * 权限请求的处理者
 */
public class PermissionRequester {

    private BasicActivity activity;
    private RxPermissions rxPermissions = null;

    /**
     * Created on the first subscription and set back to null by dispose, so a later request starts
     * a new container.
     */
    protected CompositeDisposable disposables;

    public PermissionRequester(BasicActivity activity) {
        if (rxPermissions == null) {
            rxPermissions = new RxPermissions(activity);
        }
        this.activity = activity;
    }

    public PermissionRequester(BasicFragment fragment) {
        if (rxPermissions == null) {
            rxPermissions = new RxPermissions(fragment);
        }
        // The fragment's host must be a BasicActivity, or the cast throws ClassCastException; it
        // is the activity used to show the denial dialog.
        this.activity = (BasicActivity) fragment.getActivity();
    }

    public void dispose() {
        if (disposables != null) {
            // Disposed subscriptions stop reaching their callbacks, because onNext checks
            // isDisposed before calling back.
            disposables.dispose();
            disposables = null;
        }
    }

    public PermissionRequest createRequest() {
        return new PermissionRequest();
    }

    /**
     * 获取未授权的权限列表.
     */
    private List<String> getDeniedPermissions(String[] permissions) {
        // Returns null rather than an empty list when every permission is granted, and callers
        // treat null as all granted.
        List<String> deniedList = null;
        if (permissions != null && permissions.length > 0) {
            for (String permission : permissions) {
                if (!PermissionHelper.isPermissionGranted(permission)) {
                    if (deniedList == null) {
                        deniedList = new ArrayList<>();
                    }
                    deniedList.add(permission);
                }
            }
        }
        return deniedList;
    }

    /**
     * 权限申请的处理回调
     */
    public interface PermissionCallback {
        /**
         * @param allGranted 是否全部授权
         * @param permissions 全部授权时为申请的权限列表,否则为未授权的权限列表
         */
        void onResult(boolean allGranted, List<String> permissions);
    }

    /**
     * An inner class, not a static one, so each request uses the enclosing requester's
     * RxPermissions, activity and disposables.
     */
    public class PermissionRequest {

        /**
         * True by default, so a denial shows the settings dialog unless this is turned off.
         */
        boolean showRationale = true;
        String[] permissions = null;

        public PermissionRequest setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public PermissionRequest setShowRationale(boolean showRationale) {
            this.showRationale = showRationale;
            return this;
        }

        public void request(PermissionCallback resultCallback) {
            // Nothing to ask for counts as success, reported with an empty list.
            if (permissions == null || permissions.length == 0) {
                if (resultCallback != null) {
                    resultCallback.onResult(true, new ArrayList<>());
                }
                return;
            }
            if (PermissionHelper.arePermissionsGranted(permissions)) {
                if (resultCallback != null) {
                    // Everything is already granted, so the callback gets the requested list and
                    // no system prompt appears.
                    resultCallback.onResult(true, Arrays.asList(permissions));
                }
                return;
            }
            rxPermissions
                    .request(permissions)
                    .subscribe(new Observer<Boolean>() {

                        Disposable disposable = null;

                        @Override
                        public void onSubscribe(Disposable d) {
                            this.disposable = d;
                            if (disposables == null) {
                                disposables = new CompositeDisposable();
                            }
                            // Added to the shared container so that dispose cancels this request
                            // too.
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            if (disposable != null && !disposable.isDisposed()) {
                                // RxPermissions emits a single true here only when every requested
                                // permission was granted.
                                if (aBoolean) {
                                    if (resultCallback != null) {
                                        resultCallback.onResult(true, Arrays.asList(permissions));
                                    }
                                } else {
                                    if (showRationale) {
                                        // After a denial the callback waits for the settings
                                        // dialog to close. It then reports true with the requested
                                        // list if the user granted everything in settings, or
                                        // false with the permissions that are still denied.
                                        PermissionHelper.showPermissionDialog(activity, () -> {
                                            if (resultCallback != null) {
                                                List<String> denied = getDeniedPermissions(permissions);
                                                resultCallback.onResult(denied == null,
                                                        denied == null ? Arrays.asList(permissions) : denied);
                                            }
                                        }, permissions);
                                    } else {
                                        if (resultCallback != null) {
                                            // Without the dialog the callback gets false and the
                                            // permissions that are denied at this moment.
                                            resultCallback.onResult(false, getDeniedPermissions(permissions));
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }
}
