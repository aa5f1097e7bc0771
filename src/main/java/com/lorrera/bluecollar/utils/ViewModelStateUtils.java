/*
 * A ViewModel holding an Integer LiveData and a String LiveData that screens share to pass values
 * and refresh signals. shared() returns the instance scoped to MainActivity.currentInstance when
 * that is set, and otherwise one kept in a static ViewModelStore, so the two cases give separate
 * instances. The nested LiveData subclasses make postValue and setValue public, which LiveData
 * keeps protected.
 */
package com.lorrera.bluecollar.utils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.ViewModelStore;

import com.lorrera.bluecollar.activity.MainActivity;

/**
 * 用于页面之间数据传递与状态刷新提醒
 */
public class ViewModelStateUtils extends ViewModel {

    private static final ViewModelStore store = new ViewModelStore();

    /**
     * 页面之间共享的实例：MainActivity 存活时属于它，否则保存在这里
     */
    public static ViewModelStateUtils shared() {
        return MainActivity.currentInstance != null ? ViewModelProviders.of(MainActivity.currentInstance).get(ViewModelStateUtils.class)
                : new ViewModelProvider(store, new ViewModelProvider.NewInstanceFactory()).get(ViewModelStateUtils.class);
    }


    private MutableLiveData intData = new MutableLiveData();
    MutableLiveStringData stringData = new MutableLiveStringData();

    public MutableLiveData getIntData() {
        return intData;
    }

    public MutableLiveStringData getStringData() {
        return stringData;
    }

    public class MutableLiveData extends LiveData<Integer> {
        @Override
        public void postValue(Integer value) {
            // postValue may be called from any thread and delivers on the main thread. setValue
            // must be called on the main thread.
            super.postValue(value);
        }
        @Override
        public void setValue(Integer value) {
            super.setValue(value);
        }
    }


    public class MutableLiveStringData extends LiveData<String> {

        @Override
        public void postValue(String value) {
            super.postValue(value);
        }
        @Override
        public void setValue(String value) {
            super.setValue(value);
        }
    }
}
