/*
 * Adapter item carrying an int view type, a payload, an optional tag and an extras map created on
 * first put.
 */
package com.lorrera.bluecollar.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.HashMap;
import java.util.Map;

public class MultiItemData<T> implements MultiItemEntity {
    private T data;
    private int itemType;
    private String tag;
    private Map<String,Object> extras;

    public MultiItemData(int type,T data){
        this.data=data;
        this.itemType=type;
    }

    public void putExtra(String key,Object value){
        if(extras==null){
            extras=new HashMap<>();
        }
        extras.put(key,value);
    }

    public String getTag() {
        return tag;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public MultiItemData(int type, T data, String tag){
        this.data=data;
        this.itemType=type;
        this.tag=tag;
    }

    /**
     * This T is the method's own type parameter and shadows the class's T; the unchecked cast
     * fails only at the caller's assignment, and a missing key or no extras gives null.
     */
    public <T> T getExtra(String key){
        if(extras==null){
            return null;
        }
        return (T)extras.get(key);
    }

    public T getData() {
        return data;
    }
}
