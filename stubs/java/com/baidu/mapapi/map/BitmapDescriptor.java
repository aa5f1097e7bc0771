// Stand-in for the Baidu map SDK's marker image (no renderer draws it).
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
