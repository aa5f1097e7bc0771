package com.lorrera.bluecollar.utils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

/**
 * 用于页面之间数据传递与状态刷新提醒
 */
public class ViewModelStateUtils extends ViewModel {


    private MutableLiveData intData = new MutableLiveData();
    MutableLiveStringData stringData = new MutableLiveStringData();

    public MutableLiveData getIntData() {
        return intData;
    }

    public MutableLiveStringData getStringData() {
        return stringData;
    }

    /**
     * LiveData's postValue and setValue are protected, and these overrides make them public. As
     * inner classes, each instance holds a reference to the enclosing ViewModel.
     */
    public class MutableLiveData extends LiveData<Integer> {
        @Override
        public void postValue(Integer value) {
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
