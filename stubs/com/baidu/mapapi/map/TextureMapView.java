// Stand-in for the Baidu map SDK's TextureMapView: a plain FrameLayout holding the map area and the logo.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TextureMapView extends FrameLayout {
    private final BaiduMap mBaiduMap = new BaiduMap();

    public TextureMapView(Context context) {
        this(context, null);
    }

    /**
     * Draws no map, unlike Baidu's view: a blank view stands for it, beside a text logo.
     */
    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(new View(context));
        TextView logo = new TextView(context);
        logo.setText("百度地图");
        addView(logo);
    }

    public BaiduMap getMap() {
        return mBaiduMap;
    }

    public void showScaleControl(boolean show) {
    }

    public void showZoomControls(boolean show) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
