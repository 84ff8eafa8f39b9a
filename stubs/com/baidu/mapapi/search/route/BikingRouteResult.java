// Stand-in for the Baidu map SDK's BikingRouteResult (only driving routes are searched).
package com.baidu.mapapi.search.route;

public class BikingRouteResult {
}
