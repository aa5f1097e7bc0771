// Stand-in for the Baidu map SDK's polyline overlay (the type its click listener names).
package com.baidu.mapapi.map;

public final class Polyline extends Overlay {
}
