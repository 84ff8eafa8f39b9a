// Stand-in for the Baidu map SDK's TransitRouteResult (only driving routes are searched).
package com.baidu.mapapi.search.route;

public class TransitRouteResult {
}
