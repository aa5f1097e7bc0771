// Stand-in for the Baidu map SDK's polyline overlay (no renderer draws it).
package com.baidu.mapapi.map;

public final class Polyline extends Overlay {
}
