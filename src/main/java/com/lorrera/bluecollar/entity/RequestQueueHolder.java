package com.lorrera.bluecollar.entity;

import b.b.a.m;

/**
 * App中的请求队列
 */
public class RequestQueueHolder {

    /**
     * Both queues stay null until their setters run. Getters return whatever was last set.
     */
    private static m mainQueue;
    private static m imageQueue;


    public static m getMainQueue() {
        return mainQueue;
    }

    public static m getImageQueue() {
        return imageQueue;
    }

    public static void setMainQueue(m mainQueue) {
        RequestQueueHolder.mainQueue = mainQueue;
    }

    public static void setImageQueue(m imageQueue) {
        RequestQueueHolder.imageQueue = imageQueue;
    }
}
