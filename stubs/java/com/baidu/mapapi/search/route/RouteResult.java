// Shared part of the route result stand-ins: the route lines found, and no address suggestions.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

abstract class RouteResult<L> extends SearchResult {

    List<L> lines;

    public List<L> getRouteLines() {
        return lines;
    }

    /**
     * Always null, unlike the SDK, which suggests ends for ambiguous addresses.
     */
    public SuggestAddrInfo getSuggestAddrInfo() {
        return null;
    }
}
