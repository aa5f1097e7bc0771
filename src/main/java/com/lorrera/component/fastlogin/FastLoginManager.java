/*
 * Keeps one process-wide login coordinator around OneKeyLoginHelper and a single FastLoginView.
 * startLogin wires the view's click callback to the registered interceptors and asks the helper
 * for a login. It passes two lambdas that fan the auth and login results out to the registered
 * listeners. The view reports mode switches back through onModeSwitched, which reaches the
 * view-created listeners. The listener lists only grow, since no method here removes an entry.
 */
package com.lorrera.component.fastlogin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.basic.onekey.OneKeyLoginHelper;

import java.util.ArrayList;
import java.util.List;

public class FastLoginManager implements FastLoginView.OnModeSwitchListener {
    private static FastLoginManager instance;
    /**
     * This field is declared before sdkHelper, so it is already assigned when it is passed to the
     * helper as its view factory.
     */
    private final FastLoginView loginView = new FastLoginView();
    private final OneKeyLoginHelper sdkHelper = new OneKeyLoginHelper(true, loginView);
    /**
     * The handler is bound to the main looper, so posted auth results run on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<OnViewClickInterceptor> clickInterceptors = new ArrayList<>();
    private List<OnViewCreatedListener> viewCreatedListeners = new ArrayList<>();
    private List<OnAuthListener> authListeners = new ArrayList<>();
    private List<OnLoginListener> loginListeners = new ArrayList<>();

    private FastLoginManager(){
        // Registering here means every mode change the view applies reaches onModeSwitched.
        loginView.setModeSwitchListener(this);
    }

    private void dispatchAuthResult(Activity activity, int resultCode, String json, boolean showJobSeekerMode, int entrance) {
        // Auth results are posted to the main thread. The listener list is read when the post
        // runs, not when the result arrives.
        mainHandler.post(() -> {
            for(OnAuthListener listener : authListeners){
                listener.onAuth(activity, resultCode, json, showJobSeekerMode, entrance);
            }
        });
    }

    private void dispatchLoginResult(Activity activity, int resultCode, String json, boolean showJobSeekerMode, int entrance){
        // Login results are delivered directly, on whatever thread invokes the lambda passed in
        // startLogin.
        for(OnLoginListener listener : loginListeners){
            listener.onLogin(activity, resultCode, json, showJobSeekerMode, entrance);
        }
    }

    public static FastLoginManager getInstance() {
        // Creation is double-checked, so the lock is taken only while instance is still null.
        if(instance == null){
            synchronized (FastLoginManager.class){
                if(instance == null){
                    instance = new FastLoginManager();
                }
            }
        }
        return instance;
    }

    public void startLogin(Activity activity, boolean showJobSeekerMode, int entrance){
        // Both callbacks are replaced on every startLogin, so they capture the latest activity,
        // mode and entrance.
        loginView.setAuthCallback(new LoginAuthCallback(this, activity, showJobSeekerMode, entrance));
        loginView.setClickCallback(v -> {
            // Interceptors run in registration order, and the first one that returns true keeps
            // the rest from seeing the click.
            for(OnViewClickInterceptor interceptor : clickInterceptors){
                if(interceptor.onViewClick(activity, v, showJobSeekerMode, entrance)){
                    return;
                }
            }
        });
        sdkHelper.requestLogin(activity, showJobSeekerMode, entrance, (code, json) -> dispatchAuthResult(activity, code, json, showJobSeekerMode, entrance), (code, json) -> dispatchLoginResult(activity, code, json, showJobSeekerMode, entrance));
    }

    public boolean isJobSeekerMode(){
        return loginView.isJobSeekerMode();
    }

    public FastLoginView getLoginView() {
        return loginView;
    }

    /**
     * The view calls this from showEmployerMode and showJobSeekerMode, and each view-created
     * listener gets the same context, view and mode.
     */
    @Override
    public void onModeSwitched(Context context, FastLoginView loginView, boolean jobSeekerMode) {
        for(OnViewCreatedListener listener : viewCreatedListeners){
            listener.onViewCreated(context, loginView, jobSeekerMode);
        }
    }

    public void addLoginListener(OnLoginListener listener){
        loginListeners.add(listener);
    }

    public void addAuthListener(OnAuthListener listener){
        authListeners.add(listener);
    }

    public void addViewCreatedListener(OnViewCreatedListener listener){
        viewCreatedListeners.add(listener);
    }

    public void addClickInterceptor(OnViewClickInterceptor interceptor){
        clickInterceptors.add(interceptor);
    }

    /**
     * Closes the auth page through the helper, leaving the listeners and the view as they are.
     */
    public void release(){
        sdkHelper.closeAuthPage();
    }

    public void setAgreementChecked(boolean checked){
        sdkHelper.setAgreementChecked(checked);
    }

    public interface OnLoginListener{
        void onLogin(Activity activity, int resultCode, String json, boolean showJobSeekerMode, int entrance);
    }

    public interface OnAuthListener{
        void onAuth(Activity activity, int resultCode, String json, boolean showJobSeekerMode, int entrance);
    }

    public interface OnViewCreatedListener{
        void onViewCreated(Context context, FastLoginView loginView, boolean jobSeekerMode);
    }

    public interface OnViewClickInterceptor{
        boolean onViewClick(Activity activity, View v, boolean showJobSeekerMode, int entrance);
    }
}
