// Stand-in for the Baidu search SDK's PoiIndoorResult (no search here produces one).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
