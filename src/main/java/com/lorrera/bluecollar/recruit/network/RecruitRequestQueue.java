package com.lorrera.bluecollar.recruit.network;

import b.b.a.m;

public class RecruitRequestQueue {
    /**
     * Null until setQueue runs.
     */
    private static m queue;

    public static m getQueue() {
        return queue;
    }

    public static void setQueue(m q) {
        queue = q;
    }

    /**
     * Does nothing; the stored queue is left as it is.
     */
    public static void releaseQueue(m q) {
    }
}
