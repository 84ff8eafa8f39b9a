// Stand-in for the Baidu map SDK's RoutePlanSearch: a driving search answers its listener, on the main thread,
// with a straight route of a few points between the two nodes and its length from the coordinates.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RoutePlanSearch {
    private static final int POINTS = 5;
    private OnGetRoutePlanResultListener mListener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        mListener = listener;
    }

    public void destroy() {
        mListener = null;
    }

    /**
     * Baidu asks its route service for roads; here the route is five evenly spaced points on the
     * straight line, and the distance is the haversine length on a 6371 km sphere, rounded to
     * metres.
     */
    public boolean drivingSearch(DrivingRoutePlanOption option) {
        LatLng from = option.from.getLocation();
        LatLng to = option.to.getLocation();
        List<LatLng> points = new ArrayList<>();
        for (int i = 0; i < POINTS; i++) {
            double f = (double) i / (POINTS - 1);
            points.add(new LatLng(from.latitude + (to.latitude - from.latitude) * f,
                    from.longitude + (to.longitude - from.longitude) * f));
        }
        double dLat = Math.toRadians(to.latitude - from.latitude);
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(from.latitude))
                * Math.cos(Math.toRadians(to.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        int distance = (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
        final DrivingRouteResult result = new DrivingRouteResult(
                Collections.singletonList(new DrivingRouteLine(points, distance)));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }
}
