// Stand-in for the Baidu search SDK's biking route result.
package com.baidu.mapapi.search.route;

public class BikingRouteResult extends RouteResult<BikingRouteLine> {
}
