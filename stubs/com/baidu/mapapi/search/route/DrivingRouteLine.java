// Stand-in for the Baidu map SDK's DrivingRouteLine: the points of one route and its length in metres.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class DrivingRouteLine {
    private final List<LatLng> wayPoints;
    private final int distance;

    DrivingRouteLine(List<LatLng> wayPoints, int distance) {
        this.wayPoints = wayPoints;
        this.distance = distance;
    }

    public List<LatLng> getWayPoints() {
        return wayPoints;
    }

    public int getDistance() {
        return distance;
    }
}
