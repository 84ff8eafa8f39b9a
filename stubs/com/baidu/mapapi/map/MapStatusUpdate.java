// Stand-in for the Baidu map SDK's MapStatusUpdate: a new centre or zoom, which no renderer here shows.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
}
