// Stand-in for the Baidu map SDK's WalkingRouteResult (only driving routes are searched).
package com.baidu.mapapi.search.route;

public class WalkingRouteResult {
}
