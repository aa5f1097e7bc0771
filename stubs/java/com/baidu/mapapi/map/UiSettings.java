// Stand-in for the Baidu map SDK's gesture settings (a plain view has no map gestures).
package com.baidu.mapapi.map;

public final class UiSettings {

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
