/*
 * Shows a Baidu map centred on the device, draws a driving route from the device's first location
 * fix to a site whose coordinates come from the launching Intent, and offers a bottom popup that
 * hands the same trip to an installed Baidu or Gaode map app. initData reads the extras, sets up
 * the map and configures the location client, which onStart then starts. MyLocationListener
 * receives each fix. The first fix stores the start point, recentres the map, clears isFirstIn and
 * calls initRoadLine. isFirstIn also blocks the popup until a start point exists. Popup and
 * title-bar taps are switched on in dealOhterClick, and the lifecycle callbacks pass through to
 * the map view, the location client and the route search.
 */
package dranora.cn.taiji.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;

import dranora.cn.taiji.R;
import dranora.cn.taiji.overlayutil.DrivingRouteOverlay;
import dranora.cn.taiji.utils.GPSUtil;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class BoxingSiteNanigaActivity extends BaseActivity {

    private LocationClient mLocationClient;
    private MyLocationListener mLocationListener;
    private TextureMapView mMapView;
    private BaiduMap mBaiduMap;
    private MyLocationConfiguration.LocationMode mLocationMode;
    private LinearLayout mLlRoot;

    private PopupWindow mPopupWindow;
    private TextView mTvBaiDu;
    private TextView mTvGaoDe;
    private TextView mTvCancel;
    private RelativeLayout mRlRight;
    private TextView mTvTitlte;
    private TextView mTvRight;
    /**
     * Stays true until the first location fix arrives; while true, showNavigaPop refuses to open
     * the popup and the listener still does its one-time recentre and route request.
     */
    private boolean isFirstIn = true;
    /**
     * Destination coordinates, read once from the "lat"/"lng" extras; a missing extra leaves 0.
     */
    private double boxingSiteLat;
    private double boxingSiteLng;
    /**
     * Start coordinates, taken only from the first fix, in the bd09ll system requested in
     * initLocation.
     */
    private double locationLat;
    private double locationLng;
    private RoutePlanSearch mSearch;

    @Override
    public int getLayoutID() {
        return R.layout.activity_boxing_site_naviga;
    }

    @Override
    public void initView() {
        mTvTitlte = (TextView) findViewById(R.id.tv_title);
        mTvRight = (TextView) findViewById(R.id.tv_right);
        mRlRight = (RelativeLayout) findViewById(R.id.rl_right);

        mMapView = (TextureMapView) findViewById(R.id.baidu_map);
        mBaiduMap = mMapView.getMap();
        initPopuWindow();
        mLlRoot = (LinearLayout) findViewById(R.id.ll_root);
    }

    private void initPopuWindow() {
        View popView = View.inflate(mContext, R.layout.view_popup_window_boxing_site_naviga, null);
        // The popup spans the screen width and wraps its height; showNavigaPop anchors it to the
        // bottom of mLlRoot.
        mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        // A background drawable is set so that, together with setOutsideTouchable, a touch outside
        // the popup dismisses it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mTvBaiDu = (TextView) popView.findViewById(R.id.tv_baidu);
        mTvGaoDe = (TextView) popView.findViewById(R.id.tv_gaode);
        mTvCancel = (TextView) popView.findViewById(R.id.tv_cancel);

        // The activity itself is the click listener, so these three ids are handled in
        // dealOhterClick.
        mTvBaiDu.setOnClickListener(this);
        mTvGaoDe.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
    }

    @Override
    public void initTitle() {
        mTvTitlte.setText("路线导航");
        mTvRight.setText("导航");
    }

    @Override
    public void initData() {
        getIntentData();
        initMap();
        initLocation();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        boxingSiteLat = intent.getDoubleExtra("lat", 0);
        boxingSiteLng = intent.getDoubleExtra("lng", 0);
        LogUtils.showLog("mrrlb", "武馆的经度>>>" + boxingSiteLat + "武馆的纬度>>>" + boxingSiteLng);
    }


    @Override
    public void initListener() {
        mRlRight.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        switch (view.getId()) {
            case R.id.rl_right:
                showNavigaPop();
                break;
            case R.id.tv_cancel:
                if (null != mPopupWindow && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                break;
            case R.id.tv_baidu://使用百度地图导航
                // Both navigation cases pass the first-fix start point; the popup holding these
                // buttons only opens after that fix has been stored.
                goBaiDuMapApp(locationLat, locationLng, boxingSiteLat, boxingSiteLng);
                break;
            case R.id.tv_gaode://使用高德地图导航
                goGaoDeMapApp(locationLat, locationLng, boxingSiteLat, boxingSiteLng);
                break;
            default:
                break;
        }
    }

    /**
     * 使用高德地图导航
     */
    private void goGaoDeMapApp(double locationLat, double locationLng, double boxingSiteLat, double boxingSiteLng) {
        // The app is launched only if its package is installed; otherwise a toast asks the user to
        // install it.
        if (isAvilible(this, "com.autonavi.minimap")) {
            // Both points go through the same BD-09 to GCJ-02 helper; element 0 of each result is
            // used as latitude and element 1 as longitude in the URI.
            double[] locations = GPSUtil.bd09_To_Gcj02(locationLat, locationLng);
            double[] boxingSites = GPSUtil.bd09_To_Gcj02(boxingSiteLat, boxingSiteLng);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The URI carries the converted start (slat/slon) and destination (dlat/dlon) plus
            // fixed dname, dev and t values, and is opened with ACTION_VIEW.
            String url = "androidamap://route?sourceApplication=amap&slat=" + locations[0] + "&slon=" + locations[1]
                    + "&dlat=" + boxingSites[0] + "&dlon=" + boxingSites[1] + "&dname=终点&dev=0&t=1";
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            startActivity(intent);
        } else {
            ToastUtils.showToast(mContext, "请先安装高德地图APP");
        }
    }

    /**
     * 使用百度地图导航
     */
    private void goBaiDuMapApp(double beginLat, double beginLng, double arriveLat, double arriveLng) {
        LatLng pt1 = new LatLng(beginLat, beginLng);

        LatLng pt2 = new LatLng(arriveLat, arriveLng);

        // The navigation options are built before the install check, so they are discarded when
        // the app is missing.
        NaviParaOption para = new NaviParaOption().startPoint(pt1).endPoint(pt2);

        if (isAvilible(this, "com.baidu.BaiduMap")) {

            BaiduMapNavigation.openBaiduMapNavi(para, this);
        } else {
            ToastUtils.showToast(mContext, "请先安装百度地图APP");
        }
    }


    /**
     * Builds a list of every installed package name and checks it for packageName; for example,
     * "com.baidu.BaiduMap" yields true only if that exact name is in the list, and a null package
     * list gives an empty list and false.
     */
    private boolean isAvilible(Context context, String packageName) {

        // 获取packagemanager
        final PackageManager packageManager = context.getPackageManager();

        // 获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);

        // 用于存储所有已安装程序的包名
        List<String> packageNames = new ArrayList<String>();

        // 从packageInfos中将包名字逐一取出，压入packageNames中
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }

        // 判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
        return packageNames.contains(packageName);
    }

    private void showNavigaPop() {
        // Without a fix, locationLat/locationLng are still 0, so the popup is withheld and a
        // "locating" toast is shown.
        if (isFirstIn) {
            ToastUtils.showToast(mContext, "正在定位，请稍后");
            return;
        }
        // The isShowing check keeps repeated taps on the title button from showing the popup again
        // while it is open.
        if (null != mPopupWindow && !mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation(mLlRoot, Gravity.BOTTOM, 0, 0);
        }
    }

    private void initMap() {
        //隐藏比例尺
        mMapView.showScaleControl(false);
        //隐藏缩放控件
        mMapView.showZoomControls(false);
        //去掉标识
        mMapView.removeViewAt(1);
        // Zoom level 15 is applied here; the first fix later only moves the centre, keeping this
        // zoom until zoomToSpan fits the route.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.animateMapStatus(msu);
    }

    private void initLocation() {
        mLocationMode = MyLocationConfiguration.LocationMode.NORMAL;
        mBaiduMap.setMyLocationEnabled(true);
        mLocationClient = new LocationClient(this);
        mLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mLocationListener);
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setOpenGps(true);// 打开gps
        // A 1000 ms scan span asks for a fix about every second; each fix updates the location
        // marker, but only the first one stores coordinates and requests a route.
        option.setScanSpan(1000);
        mLocationClient.setLocOption(option);
    }

    /**
     * Creates the route search, sends one driving request from the stored start to the site, then
     * attaches the listener that draws the result.
     */
    private void initRoadLine() {
        // 初始化搜索模块，注册事件监听
        mSearch = RoutePlanSearch.newInstance();
        DrivingRoutePlanOption drivingRoutePlanOption = new DrivingRoutePlanOption();

        // 设置起终点信息
        PlanNode stNode = PlanNode.withLocation(new LatLng(locationLat, locationLng));
        // PlanNodes use the raw stored coordinates: the BD-09 fix as start and the Intent extras
        // as end.
        PlanNode enNode = PlanNode.withLocation(new LatLng(boxingSiteLat, boxingSiteLng));
        drivingRoutePlanOption.from(stNode);
        drivingRoutePlanOption.to(enNode);

        mSearch.drivingSearch(drivingRoutePlanOption);
        mSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

            }

            @Override
            public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

            }

            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
                // Any exception while drawing, such as a missing or empty route list, is caught
                // and reported as "no recommended route".
                try {
                    DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(mBaiduMap);
                    // Only the first returned driving route is drawn.
                    DrivingRouteLine drivingRouteLine = drivingRouteResult.getRouteLines().get(0);
                    drivingRouteOverlay.setData(drivingRouteLine);
                    drivingRouteOverlay.addToMap();
                    // Fits the camera to the whole drawn route, replacing the zoom set in initMap.
                    drivingRouteOverlay.zoomToSpan();
                } catch (Exception e) {
                    ToastUtils.showToast(mContext, "暂无推荐路线");
                }

            }

            @Override
            public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The isStarted check avoids a second start when onStart runs again.
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Updates stop while the activity is not visible; onStart restarts them, but isFirstIn is
        // already false, so no new route is requested.
        mLocationClient.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mSearch stays null if no fix ever arrived, because only initRoadLine creates it.
        if (mSearch != null) {
            mSearch.destroy();
        }
        // The map view's own lifecycle calls are passed through here and in onResume/onPause.
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Each fix moves the location marker, with the fix radius as its accuracy circle.
            mBaiduMap.setMyLocationData(new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build());
            if (isFirstIn) {

                LatLng latLng = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
                mBaiduMap.animateMapStatus(msu);
                isFirstIn = false;
                // An address is available because initLocation set setIsNeedAddress(true); it is
                // only logged.
                Address address = location.getAddress();
                LogUtils.showLog("mrrlb", "获取到的定位参数地址>>>" + address.address);
                LogUtils.showLog("mrrlb", "获取到的定位经度>>>" + location.getLongitude());
                LogUtils.showLog("mrrlb", "获取到的定位纬度>>>" + location.getLatitude());
                locationLat = location.getLatitude();
                locationLng = location.getLongitude();
                initRoadLine();
            }
        }
    }
}
