/*
 * Static queue slot set at application start and read by every request; releaseQueue has an empty
 * body and leaves the slot as it is.
 */
package com.lorrera.bluecollar.recruit.network;

import com.android.volley.RequestQueue;

public class RecruitRequestQueue {
    private static RequestQueue queue;

    public static RequestQueue getQueue() {
        return queue;
    }

    public static void setQueue(RequestQueue q) {
        queue = q;
    }

    public static void releaseQueue(RequestQueue q) {
    }
}
