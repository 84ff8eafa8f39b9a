/*
 * Draws a driving route as a single polyline on a Baidu map and moves the map center onto it.
 * setData must run before addToMap or zoomToSpan, since both read the stored route.
 */
package dranora.cn.taiji.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.List;

/**
 * 在地图上画出驾车路线
 */
public class DrivingRouteOverlay {

    private BaiduMap mBaiduMap;
    private DrivingRouteLine mRouteLine;

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    public void setData(DrivingRouteLine routeLine) {
        mRouteLine = routeLine;
    }

    public void addToMap() {
        mBaiduMap.addOverlay(new PolylineOptions().points(mRouteLine.getWayPoints()));
    }

    /**
     * 把地图中心移到路线范围的中心
     */
    public void zoomToSpan() {
        List<LatLng> points = mRouteLine.getWayPoints();
        // The bounds start at the opposite extremes, so the first waypoint replaces all four. With
        // no waypoints they are never replaced and cancel out, and the center becomes (0, 0).
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (LatLng point : points) {
            minLat = Math.min(minLat, point.latitude);
            maxLat = Math.max(maxLat, point.latitude);
            minLng = Math.min(minLng, point.longitude);
            maxLng = Math.max(maxLng, point.longitude);
        }
        // The center is the midpoint of each range. For example, waypoints (30, 120) and (32, 121)
        // give (31, 120.5). newLatLng changes only the center and leaves the zoom as it is.
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2)));
    }
}
