// Stand-in for the Baidu search SDK's suggested route ends for ambiguous addresses (never produced here).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class SuggestAddrInfo {

    List<PoiInfo> startNodes;
    List<PoiInfo> endNodes;

    public List<PoiInfo> getSuggestStartNode() {
        return startNodes;
    }

    public List<PoiInfo> getSuggestEndNode() {
        return endNodes;
    }
}
