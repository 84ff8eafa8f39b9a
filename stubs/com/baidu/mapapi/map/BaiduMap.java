// Stand-in for the Baidu map SDK's BaiduMap (no renderer): records the map type, status, own location and overlays set on it.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private int mMapType = MAP_TYPE_NORMAL;
    private MapStatus mMapStatus = new MapStatus(null, 12f);
    private final List<OverlayOptions> mOverlays = new ArrayList<>();
    private MyLocationData mLocationData;

    public void setMapType(int mapType) {
        mMapType = mapType;
    }

    public int getMapType() {
        return mMapType;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        mMapStatus = new MapStatus(update.target != null ? update.target : mMapStatus.target,
                Float.isNaN(update.zoom) ? mMapStatus.zoom : update.zoom);
    }

    public MapStatus getMapStatus() {
        return mMapStatus;
    }

    public void setMyLocationData(MyLocationData data) {
        mLocationData = data;
    }

    public MyLocationData getLocationData() {
        return mLocationData;
    }

    public void addOverlay(OverlayOptions options) {
        mOverlays.add(options);
    }

    public List<OverlayOptions> getOverlays() {
        return mOverlays;
    }
}
