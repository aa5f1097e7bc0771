// Stand-in for the Baidu search SDK's driving route result.
package com.baidu.mapapi.search.route;

public class DrivingRouteResult extends RouteResult<DrivingRouteLine> {
}
