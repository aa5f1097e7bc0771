/*
 * Static slots for a main and an image Volley queue; each getter returns null until its setter has
 * run, and nothing here creates a queue.
 */
package com.lorrera.bluecollar.entity;

import com.android.volley.RequestQueue;

/**
 * App中的请求队列
 */
public class RequestQueueHolder {

    private static RequestQueue mainQueue;
    private static RequestQueue imageQueue;


    public static RequestQueue getMainQueue() {
        return mainQueue;
    }

    public static RequestQueue getImageQueue() {
        return imageQueue;
    }

    public static void setMainQueue(RequestQueue mainQueue) {
        RequestQueueHolder.mainQueue = mainQueue;
    }

    public static void setImageQueue(RequestQueue imageQueue) {
        RequestQueueHolder.imageQueue = imageQueue;
    }
}
