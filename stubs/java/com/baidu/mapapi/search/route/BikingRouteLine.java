// Stand-in for the Baidu search SDK's biking route line.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;

public class BikingRouteLine extends RouteLine<Object> {
}
