/*
 * Builds and fires an Intent toward a target class from a BasicActivity or BasicFragment host,
 * with chainable extras and flags. The host is bound at construction. The start methods call
 * prepare, set the component from the host's context and launch through that host; when an
 * activity hosts the call, an optional result callback is first registered on the activity's
 * tools. An instance made from an activity alone carries no target and is meant to hand itself
 * back as an OK result through setResultOk.
 */
package com.basic.utils.system;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.basic.BasicTools;
import com.basic.PermissionHost;
import com.basic.tools.basic.BasicActivity;
import com.basic.tools.basic.BasicFragment;
import com.basic.util.Preconditions;

import java.io.Serializable;

public class BasicIntentBuilder extends Intent {

    /**
     * bindHost sets only one of this field and fragment; startInternal prefers this field whenever
     * it is set.
     */
    private BasicActivity activity;

    private BasicFragment fragment;

    private Class targetClass;

    /**
     * The extra records the host's simple class name, e.g. "MainActivity", so the started screen
     * can see which host opened it.
     */
    public BasicIntentBuilder(Object object, Class cs) {
        this.bindHost(object);
        Preconditions.requireNonNull(cs);
        targetClass = cs;
        putExtra("COME_FROM_THAT_ACTIVITY_FRAGMENT", object.getClass().getSimpleName());
    }

    public static BasicIntentBuilder create(Object object, Class cs) {
        return new BasicIntentBuilder(object, cs);
    }

    /**
     * targetClass stays null here, so starting from this instance fails the non-null check in
     * startInternal; pair it with setResultOk.
     */
    public BasicIntentBuilder(BasicActivity activity) {
        Preconditions.requireNonNull(activity);
        this.activity = activity;
    }

    public static BasicIntentBuilder createFromActivity(BasicActivity activity) {
        return new BasicIntentBuilder(activity);
    }

    /**
     * Each override narrows the return type to this builder so calls chain, e.g. create(this,
     * X.class).putExtra("id", 3).startForResult(1).
     */
    @Override
    public BasicIntentBuilder putExtra(String name, String value) {
        super.putExtra(name, value);
        return this;
    }

    @Override
    public BasicIntentBuilder putExtra(String name, boolean value) {
        super.putExtra(name, value);
        return this;
    }

    @Override
    public BasicIntentBuilder putExtra(String name, int value) {
        super.putExtra(name, value);
        return this;
    }

    @Override
    public BasicIntentBuilder putExtra(String name, float value) {
        super.putExtra(name, value);
        return this;
    }

    @Override
    public BasicIntentBuilder putExtra(String name, Parcelable value) {
        super.putExtra(name, value);
        return this;
    }

    @Override
    public BasicIntentBuilder putExtra(String name, Serializable value) {
        super.putExtra(name, value);
        return this;
    }

    @Override
    public BasicIntentBuilder addFlags(int i) {
        super.addFlags(i);
        return this;
    }

    /**
     * The fragment test runs first, and a host that is neither type is rejected with
     * IllegalArgumentException.
     */
    private void bindHost(Object obj) {
        BasicTools.checkNotNull(obj);
        if (obj instanceof BasicFragment) {
            fragment = (BasicFragment) obj;
        } else if (obj instanceof BasicActivity) {
            activity = (BasicActivity) obj;
        } else {
            throw new IllegalArgumentException("tool config activity or fragment instance Illegal");
        }
    }

    // Hook invoked before the intent is started.
    public void prepare() {
    }

    /**
     * Does nothing for a fragment-bound builder, because only the activity field is checked.
     */
    public void setResultOk() {
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, this);
        }
    }

    public void startForResult(int requestCode) {
        startInternal(requestCode, true, null);
    }

    public void startForResultWithCallback(int requestCode, PermissionHost.Callback callback) {
        startInternal(requestCode, true, callback);
    }

    /**
     * The callback is stored on the activity's tools before launching, so it is in place when the
     * result arrives; the fragment path does not use it. A fragment whose getActivity() is null
     * makes the call return without starting anything.
     */
    private void startInternal(int requestCode, boolean forResult, PermissionHost.Callback callback) {
        prepare();
        Preconditions.requireNonNull(targetClass);
        if (activity != null) {
            setClass(activity, targetClass);
            if (forResult) {
                this.activity.getTools().setResultCallback(callback);
                this.activity.startActivityForResult(this, requestCode);
            } else {
                this.activity.startActivity(this);
            }
        } else if (fragment != null && fragment.getActivity() != null) {
            setClass(fragment.getActivity(), targetClass);
            if (forResult) {
                fragment.startActivityForResult(this, requestCode);
            } else {
                fragment.startActivity(this);
            }
        }
    }
}
