// Stand-in for the Baidu search SDK's transit route result.
package com.baidu.mapapi.search.route;

public class TransitRouteResult extends RouteResult<TransitRouteLine> {
}
