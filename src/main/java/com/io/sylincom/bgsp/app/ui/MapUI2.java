/*
 * Shows a vehicle's last reported position and the device's own position on a map, and offers
 * nearby place searches, an in-app driving route and hand-off to external navigation apps.
 * setControlBasis sets up the map, location client, geocoder and route search, then asks the
 * presenter for the vehicle GPS. Either the presenter reply or the first location fix may arrive
 * first, so setMap and onLocationChanged each draw the two base markers only once the other's data
 * is present. Overlay state lives in flags: isVill once the vehicle is drawn, jxstrue/wxdtrue for
 * search markers and isLine for a route, and most actions clear the map and redraw the base
 * markers before adding their own layer. The address popup and the navigation chooser share the
 * single pop field.
 */
package com.io.sylincom.bgsp.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.io.sylincom.bgsp.app.AppConfig;
import com.io.sylincom.bgsp.app.MyApplication;
import com.io.sylincom.bgsp.app.R;
import com.io.sylincom.bgsp.app.bean.HisGpsBean;
import com.io.sylincom.bgsp.app.bean.LoginBean;
import com.io.sylincom.bgsp.app.bean.MapMarker;
import com.io.sylincom.bgsp.app.bean.NewMapBean;
import com.io.sylincom.bgsp.app.utils.SpUtil;
import com.io.sylincom.bgsp.app.views.AppProgressDialog;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives presenter callbacks (MapUIP for vehicle GPS, LogInP for logout), location fixes, marker
 * clicks, reverse-geocode replies and place-search replies; route results come through the inner
 * OnRouteSearchListener instead.
 */
@ContentView(R.layout.activity_new_map2)
public class MapUI2 extends BaseUI  implements MapUIP.MapPface, LogInP.LogInPPface,LocationSource, AMapLocationListener, AMap.OnMarkerClickListener,GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener{
    private static final String TAG = "MapUI";
@ViewInject(R.id.gaode_map)
private MapView gaode_map;
    @ViewInject(R.id.map_location)
    private ImageView map_location;
    @ViewInject(R.id.map_trajectory)
    private ImageView map_trajectory;

    @ViewInject(R.id.rlDqcl)
    private RelativeLayout rlDqcl;
    @ViewInject(R.id.rlGd)
    private RelativeLayout rlGd;
    @ViewInject(R.id.rlJxs)
    private RelativeLayout rlJxs;
    @ViewInject(R.id.rlWxd)
    private RelativeLayout rlWxd;

    private MapUIP mapUIP;
    /**
     * Filled asynchronously by onRegeocodeSearched for carLatLng. It stays null until the first
     * successful reply, and a failed later lookup keeps the old value.
     */
    private String address;//逆向获取到的地址
    private String cityCode;//城市编码
    /**
     * lat/longitude hold the vehicle's raw GPS values from the server as strings. carLatLng holds them
     * converted. mLocLat/mLocLon are the device fix in map coordinates.
     */
    private String lat,longitude;
    private double mLocLat;
    private double mLocLon;
    private double zhLat;
    private double zhLon;
    /**
     * Destination for the open popup, the navigation hand-off and the drive route. It is set from
     * the vehicle or from a tapped search marker before showPop or checkMapPop runs, and
     * initSearch reads it again later.
     */
    private double endlat;
    private double endlon;
    private String markerAddress;//当前Marker点位获取到的地址
    //地图相关
    private AMap aMap;
    /**
     * markerOption is rebuilt by each base redraw; onPoiSearched then reuses it and overwrites
     * position, title, snippet, icon and draggable for each result.
     */
    private MarkerOptions markerOption,markerOption1;
    LatLng carLatLng;
    private Marker carMarker,mLocmarker,startMarker,endMarker;
    List<LatLng> points = new ArrayList<LatLng>();

    /******高德定位***/
    private AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    private LocationSource.OnLocationChangedListener mListener = null;
    /**
     * The client reports a fix every 2000 ms, but onLocationChanged acts only on the first good
     * fix while this is true. onMapLocation sets it back to true to take one fresh fix.
     */
    private boolean isFirstLoc = true;
    /**
     * "1" sends the next first fix to addMarkersToMap2, which then sets "0". Any other value takes
     * the vehicle-centered path, and only when vehicle GPS is present.
     */
    private String isDw="-1";
    private AppProgressDialog progressDialog;
    private GeocodeSearch geocodeSearch;

    private List<MapMarker> markers = new ArrayList<>();
    private LogInP logInP;
    private PopupWindow pop;
    /**
     * Read by onPoiSearched to pick the marker title and icon; any value other than 1 or 2 leaves
     * the title empty and the icon 0.
     */
    private int ifjxs = 0;//1 搜索经销商 2 搜索维修点
    PoiSearch.Query query;
    ArrayList<PoiItem> pois;
    PoiSearch search;
    LatLonPoint point;
    private boolean jxstrue,wxdtrue,isVill,isLine;//jxstrue/wxdtrue 已显示经销商/维修点 isVill 页面已正常显示 isLine 已显示路线

    // 路线规划
    private RouteSearch mRouteSearch;
    RouteSearch.FromAndTo fromAndTo;
    RouteSearch.DriveRouteQuery linequery ;

    /**
     * Static and public, so code outside this instance can post to it. It is created in
     * setControlBasis and cleared in onDestroy, and it handles the what values 0 to 3.
     */
    public static Handler mHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //高德地图
        gaode_map.onCreate(savedInstanceState);
        // Used by setMap to log out when the GPS request answers with 401.
        logInP = new LogInP(this,getActivity());
    }
    @Override
    protected void back() {
        exit();
    }

    @Override
    protected void menu() {

    }

    @Override
    public void logIn(LoginBean message) {

    }

    @Override
    public void logOut() {
        // Called back by LogInP once loginOut has finished.
        settingLoginOut();
    }

    @Override
    protected void PersonalInformation() {

    }

    @Override
    protected void prepareData() {

    }

    @Override
    protected void setControlBasis() {
        setTitleleft("位置信息");
        leftsetImagemain();
        setTitleRightImg();
        if (progressDialog == null) {
            progressDialog = new AppProgressDialog();
        }
        // geocodeSearch must exist before the GPS request below: the reply reaches
        // addMarkersToMap, which starts a reverse-geocode with it.
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
        mapUIP = new MapUIP(this, getActivity());

        //高德地图
        aMap = gaode_map.getMap();
        setUpMap();
        location();
        // The dialog opened here is closed by setMap or setFailure when the presenter answers.
        showDiolog();
        mapUIP.getappGetGpsData();
        // 路线规划
        mRouteSearch = new RouteSearch(this);
        mRouteSearch.setRouteSearchListener(new OnRouteSearchListener());

         mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Search request for the "wxd" layer. When the vehicle is drawn, it searches
                    // only if that layer is not already shown, because onMapWxd would otherwise
                    // toggle the layer off. When the vehicle is not drawn, it shows the dialog and
                    // checks again in 3000 ms as message 1.
                    case 0:
                        if(isVill){
                            if(!wxdtrue){
                                onMapWxd(null);
                            }
                        }else{
                            if (isDlgDiss()) {
                                showDiolog();
                            }
                            mHandler.sendEmptyMessageDelayed(1, 3000);
                        }
                        break;
                    case 1:
                        // Second and last check. It either runs the search or gives up with a
                        // toast; no further retry is scheduled.
                        if(isVill){
                            dissDiolog();
                            onMapWxd(null);
                        }else{
                            dissDiolog();
                            Toast.makeText(MapUI2.this, "获取维修点信息失败,请重试", Toast.LENGTH_SHORT).show();
                        }
                        break;
                     case 2:
                         // Vehicle navigation request. isVill guarantees carLatLng is set, so the
                         // chooser opens for the vehicle with its reverse-geocoded address, which
                         // is still null if the lookup has not returned yet.
                         if(isVill){
                             endlat = carLatLng.latitude;
                             endlon = carLatLng.longitude;
                             markerAddress = address;
                             checkMapPop(endlat,endlon,markerAddress);
                         }else{
                             if (isDlgDiss()) {
                                 showDiolog();
                             }
                             mHandler.sendEmptyMessageDelayed(3, 3000);
                         }
                         break;
                     case 3:
                         // Single retry for message 2. It behaves like case 1: it opens the
                         // chooser or shows a toast.
                         if(isVill){
                             dissDiolog();
                             endlat = carLatLng.latitude;
                             endlon = carLatLng.longitude;
                             markerAddress = address;
                             checkMapPop(endlat,endlon,markerAddress);
                         }else{
                             dissDiolog();
                             Toast.makeText(MapUI2.this, "寻车导航启动失败,请重试", Toast.LENGTH_SHORT).show();
                         }
                         break;
                }
            }
        };
    }
    /**
     * Fixes arrive through onLocationChanged until onDestroy stops the client; the option object
     * is kept in a public field.
     */
    private void location() {
        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(this);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        //持续定位
        mLocationOption.setOnceLocation(false);

        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置是否强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
        //设置不允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }
    private void setUpMap() {
        // Marker taps go to onMarkerClick, which tells markers apart only by title.
        aMap.setOnMarkerClickListener(this);

        //是否显示缩放按钮
        aMap.getUiSettings().setZoomControlsEnabled(false);
        //是否显示指南针
        aMap.getUiSettings().setCompassEnabled(true);
        //禁用旋转手势
        aMap.getUiSettings().setRotateGesturesEnabled(false);
    }
    /**
     * 在地图上添加marker
     */
    private void addMarkersToMap() {
        //添加覆盖物之前清除地图
        aMap.clear();
        // Precondition: lat and longitude hold numeric strings, else Double.valueOf throws
        // NumberFormatException. mLocLat/mLocLon should hold a fix, which setMap and
        // onLocationChanged each check before calling this.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(14f));
        CoordinateConverter converter  = new CoordinateConverter(getApplicationContext());
        // Server values are raw GPS coordinates and must be converted into the map's coordinate
        // system, or the marker would sit offset from the map tiles.
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(new LatLng(Double.valueOf(lat), Double.valueOf(longitude)));
        carLatLng = converter.convert();
        // The address reply fills the address field later; the marker is drawn now without waiting
        // for it.
        getAddressByLatlng(carLatLng);

        markerOption = new MarkerOptions();
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.wzxx_dqcllogo));
        markerOption.position(carLatLng);
        // onMarkerClick matches the title "dqcl" to treat this marker as the vehicle.
        markerOption.title("dqcl");
        carMarker = aMap.addMarker(markerOption);

        // Centers on the vehicle; addMarkersToMap2 centers on the device instead.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(carLatLng));

        //定位点
        LatLng latLng = new LatLng(mLocLat, mLocLon);
        final MarkerOptions locMarkerOption = new MarkerOptions();
        locMarkerOption.position(latLng);
        locMarkerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.wzxx_dwtblogo));
        mLocmarker = aMap.addMarker(locMarkerOption);

        // isVill becomes true only here, after carLatLng is set. mHandler checks it before reading
        // carLatLng.
        isVill = true;
    }

    @Override
    public void setMap(String errCode, String msg, NewMapBean.GpsBean gpsBean) {
        dissDiolog();
        // A 401 shows the message, logs out with the stored phone and token, and leaves the map
        // untouched.
        if(errCode.equals("401")){
            makeText(msg);
            logInP.loginOut(SpUtil.getInstance().getStringValue("phone"), AppConfig.getInstance().getmToken());
            return;
        }
        longitude = gpsBean.getLongitude();
        lat = gpsBean.getLat();

            // Draws only if a device fix has already arrived; otherwise onLocationChanged draws
            // once it does. Example: the reply comes first while mLocLat is 0.0, so nothing is
            // drawn here; the first fix then finds lat non-empty and draws. A latitude of 0 or
            // below counts as no fix.
            if(mLocLat>0.0){
                addMarkersToMap();
            }
    }

    @Override
    public void setHisMap(String errCode, String msg, HisGpsBean gpsBean) {

    }

    @Override
    public void setFailure() {
        // Only closes the dialog; the map keeps whatever it showed.
        dissDiolog();

    }
    /**
     * 坐标转地址
     */
    private void getAddressByLatlng(LatLng latLonPoint) {
        LatLonPoint point = new LatLonPoint(latLonPoint.latitude, latLonPoint.longitude);
        // 200 is the search radius in metres. carLatLng is already in map coordinates, hence
        // GeocodeSearch.AMAP.
        RegeocodeQuery query = new RegeocodeQuery(point, 200, GeocodeSearch.AMAP);
        // The answer arrives in onRegeocodeSearched, which stores it in address.
        geocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        gaode_map.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        gaode_map.onPause();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView. onSaveInstanceState (outState)，实现地图生命周期管理
        gaode_map.onSaveInstanceState(outState);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView. onDestroy ()，实现地图生命周期管理
        gaode_map.onDestroy();
        // Stopping and destroying the client ends the periodic fixes. Clearing isVill and removing
        // handler messages keeps a pending retry (1 or 3) from acting on this destroyed activity.
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
        isVill = false;
        mHandler.removeCallbacksAndMessages(null);
    }
    /********点击事件*********/
    @OnClick(R.id.map_trajectory)
    private void setMapTrajectory(View view) {
        // Each tap handler returns at once while MyApplication.isWifiProxy() is true; otherwise it
        // acts only when verifyClickTime() returns true.
        if(MyApplication.isWifiProxy()){
            return;
        }
        if(verifyClickTime()){
            // Opens CalendarUI2 with request code 1.
            startActivityForResult(new Intent(this,CalendarUI2.class),1);
        }
    }
    @OnClick(R.id.map_location)
    private void onMapLocation(View view) {
        if(MyApplication.isWifiProxy()){
            return;
        }
        if(verifyClickTime()){
            progressDialog.show(this);
            // Together with isFirstLoc, "1" makes the next good fix run addMarkersToMap2, and
            // onLocationChanged then closes the dialog. jxstrue and wxdtrue are reset because that
            // redraw clears any search markers.
            isDw ="1";
            isFirstLoc = true;
            jxstrue = false;
            wxdtrue = false;
            mLocationClient.startLocation();
        }
    }
    @OnClick(R.id.rlDqcl)
    private void onMapDqcl(View view) {
        if(MyApplication.isWifiProxy()){
            return;
        }
        if(verifyClickTime()){
            // Reset because the new reply redraws through addMarkersToMap, which clears search
            // markers; the presenter answers in setMap.
            jxstrue = false;
            wxdtrue = false;
            mapUIP.getappGetGpsData();
        }
    }
    @OnClick(R.id.rlGd)
    private void onMapGd(View view) {
        makeText("更多精彩、敬请期待");
    }
    @OnClick(R.id.rlJxs)
    private void onMapJxs(View view) {
        if(MyApplication.isWifiProxy()){
            return;
        }
        if(verifyClickTime()){
            // Toggle for the "jxs" layer. A shown route or shown "wxd" markers are cleared first.
            // If "jxs" markers are not shown it searches, else it clears them. Example: the first
            // tap searches and onPoiSearched sets jxstrue; a second tap takes the else branch and
            // redraws only the base markers.
            if(isLine){
                setlocationAndCarinfo();
                isLine = false;
            }
            if(wxdtrue){
                setlocationAndCarinfo();
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng((mLocLat), (mLocLon))));
                wxdtrue=false;
            }
            if(!jxstrue){
                this.setlocationAndCarinfo();
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng((mLocLat), (mLocLon))));
                aMap.moveCamera(CameraUpdateFactory.zoomTo(13f));
                // Tells onPoiSearched to title the results "jxs" and use the matching icon.
                ifjxs = 1;
                // The city filter comes from the device fix, so it is null until a fix has
                // arrived.
                query = new PoiSearch.Query("电动车", "", cityCode);
                query.setPageSize(5);//设置每页最多返回多少条poiitem
                search = new PoiSearch(this, query);
                // Search circle centered on the device with a radius of 10000 m; with page size 5,
                // at most five markers are added.
                search.setBound(new PoiSearch.SearchBound(new LatLonPoint((mLocLat), (mLocLon)), 10000));//设置周边搜索的中心点以及半径
                search.setOnPoiSearchListener(this);//设置数据返回的监听器
                search.searchPOIAsyn();//开始搜索
            }else{
                jxstrue=false;
                setlocationAndCarinfo();
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng((mLocLat), (mLocLon))));
            }
        }
    }
    @OnClick(R.id.rlWxd)
    private void onMapWxd(View view) {
        if(MyApplication.isWifiProxy()){
            return;
        }
        // A null view is the hand-over from tab 2, whose tap has just used the click window.
        if(view == null || verifyClickTime()){
            // Mirror of onMapJxs with ifjxs 2 and title "wxd". A tap while "wxd" markers are shown
            // clears them, which is why handler case 0 calls this only when wxdtrue is false.
            if(isLine){
                setlocationAndCarinfo();
                isLine = false;
            }
            if(jxstrue){
                setlocationAndCarinfo();
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng((mLocLat), (mLocLon))));
                jxstrue=false;
            }
            if(!wxdtrue){
                this.setlocationAndCarinfo();
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng((mLocLat), (mLocLon))));
                aMap.moveCamera(CameraUpdateFactory.zoomTo(13f));
                ifjxs = 2;
                query = new PoiSearch.Query("电动车维修", "", cityCode);
                query.setPageSize(5);//设置每页最多返回多少条poiitem
                search = new PoiSearch(this, query);
                search.setBound(new PoiSearch.SearchBound(new LatLonPoint((mLocLat), (mLocLon)), 10000));//设置周边搜索的中心点以及半径
                search.setOnPoiSearchListener(this);//设置数据返回的监听器
                search.searchPOIAsyn();//开始搜索
            }else{
                wxdtrue=false;
                setlocationAndCarinfo();
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng((mLocLat), (mLocLon))));
            }
        }
    }
    private void setlocationAndCarinfo(){

        // Clears every overlay, POI markers and route included, and redraws only the vehicle and
        // the device. carLatLng must already be set.
        aMap.clear();
        aMap.moveCamera(CameraUpdateFactory.zoomTo(14f));

        markerOption = new MarkerOptions();//初始化marker的坐标
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.wzxx_dqcllogo));//图标，坐标，标题都需要设置
        markerOption.title("dqcl");
        markerOption.position(carLatLng);
        aMap.addMarker(markerOption);

        LatLng latLng = new LatLng(mLocLat, mLocLon);
        // The device marker reuses the same MarkerOptions with a new position and icon; its title
        // stays "dqcl".
        markerOption.position(latLng);
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.wzxx_dwtblogo));
        aMap.addMarker(markerOption);
    }
   /*******地图信息*********/
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void deactivate() {
        mListener = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Fixes with a non-zero error code are ignored. isFirstLoc stays true, so the next good
        // fix is still used.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            if (isFirstLoc) {
                mLocLat = aMapLocation.getLatitude();
                mLocLon = aMapLocation.getLongitude();
                cityCode = aMapLocation.getCityCode();
                // "1" means the user asked to relocate. Otherwise it draws only once vehicle GPS
                // has come from setMap, shown by lat being non-empty.
                if(isDw.equals("1")){
                    addMarkersToMap2();
                    progressDialog.dismissDialog();
                }else{
                    if(!TextUtils.isEmpty(lat)){
                        addMarkersToMap();
                    }
                }
                // Cleared after the first good fix, so later periodic fixes change nothing on
                // screen.
                isFirstLoc = false;
            }
        }
    }
    /**
     * 在地图上添加marker
     */
    private void addMarkersToMap2() {
        // This redraws with the existing carLatLng instead of converting again, so addMarkersToMap must
        // have run before. Unlike that method, it centers on the device.
        aMap.clear();
        aMap.moveCamera(CameraUpdateFactory.zoomTo(14f));
        markerOption = new MarkerOptions();
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.wzxx_dqcllogo));
        markerOption.position(carLatLng);
        markerOption.title("dqcl");
        carMarker = aMap.addMarker(markerOption);

        //定位点
        LatLng latLng = new LatLng(mLocLat, mLocLon);
        final MarkerOptions locMarkerOption = new MarkerOptions();
        locMarkerOption.position(latLng);
        locMarkerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.wzxx_dwtblogo));
        mLocmarker = aMap.addMarker(locMarkerOption);
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        // Returns later first fixes to the vehicle-centered path.
        isDw="0";
    }
    private void showPop(final double mLat, final double mLon, final String mAddress) {
        // Bottom popup showing the given address, with one action that opens the navigation
        // chooser for the same point.
        View view = View.inflate(this, R.layout.layout_wzxx_bottom_dialog, null);
        final TextView tv_address = (TextView) view.findViewById(R.id.tv_address);
        final TextView tv_cklx = (TextView) view.findViewById(R.id.tv_cklx);
        //生成PopWindow，然后将布局添加到PopWindow中
        pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background lets setOutsideTouchable dismiss the popup on older Android
        // versions.
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//透明背景
        pop.setOutsideTouchable(true);//实现点击PopupWindow外部，让其消失
        pop.setFocusable(true);
        //2. 让屏幕变暗
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Dims the whole window while the popup shows; the dismiss listener sets alpha back to
        // 1.0.
        attrs.alpha = 0.5f;
        getWindow().setAttributes(attrs);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //1. 让屏幕重新变得明亮
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.alpha = 1.0f;
                getWindow().setAttributes(attrs);
            }
        });
        pop.setAnimationStyle(R.style.main_menu_photo_anim);
        //设置PopWindow显示位置
        pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_cklx:
                        // Closes this popup before checkMapPop replaces pop. In the other order,
                        // closePopupWindow would dismiss the new chooser, since both use the same
                        // field.
                        closePopupWindow();
                        checkMapPop(mLat,mLon,mAddress);
                        break;
                }
            }
        };
        tv_address.setText(mAddress);
        tv_cklx.setOnClickListener(onClickListener);
    }
    //关闭弹窗
    public void closePopupWindow() {
        // pop is set to null after dismissal, so a second call does nothing.
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
            pop = null;
        }
    }

    /**
     * 对marker标注点点击响应事件
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
            // "dqcl" marks the vehicle, which uses carLatLng and the reverse-geocoded address. "jxs"
            // and "wxd" mark POI markers from onPoiSearched, which use their own position and
            // snippet.
            if ("dqcl".equals(marker.getTitle())) {
                endlat = carLatLng.latitude;
                endlon = carLatLng.longitude;
                markerAddress = address;
                showPop(endlat, endlon, markerAddress);
            }
            if ("jxs".equals(marker.getTitle())) {
                endlat = marker.getPosition().latitude;
                endlon = marker.getPosition().longitude;
                markerAddress = marker.getSnippet();
                showPop(endlat, endlon, markerAddress);
            }
            if ("wxd".equals(marker.getTitle())) {
                endlat = marker.getPosition().latitude;
                endlon = marker.getPosition().longitude;
                markerAddress = marker.getSnippet();
                showPop(endlat, endlon, markerAddress);
            }
        // Returning true consumes every marker click, including those with other titles, so the
        // map's default marker handling does not run.
        return true;
    }

    //高德坐标转百度坐标后打开百度地图
    private void qqMapTransBMap(double latitude,double longitude,String address) {
        // Applies a fixed transform before handing off to openBaiduMap. The polar radius gets a
        // correction of at most 0.00002 and the angle one of at most 0.000003 rad, then 0.0065 is
        // added to longitude and 0.006 to latitude. Example: a point at latitude 30, longitude 120
        // leaves about 0.006 higher and 0.0065 further east.
        double X_PI = Math.PI * 3000.0 / 180.0;
        double x = longitude;
        double y = latitude;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        double bd_lng = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
        openBaiduMap(bd_lat,bd_lng,address);
    }

    /**
     * Navigation chooser with four actions. Three hand mLat, mLon and mAddress to external apps.
     * The fourth draws an in-app driving route to endlat/endlon rather than to the parameters, and
     * every caller sets those fields to the same point first.
     */
    private void checkMapPop(final double mLat, final double mLon, final String mAddress) {
        View view = View.inflate(this, R.layout.layout_mapdaohang_dialog, null);
        final TextView tv_bdmap= (TextView) view.findViewById(R.id.tv_bdmap);
        final TextView tv_gdmap= (TextView) view.findViewById(R.id.tv_gdmap);
        final TextView tv_txmap= (TextView) view.findViewById(R.id.tv_txmap);
        final TextView tv_xslx= (TextView) view.findViewById(R.id.tv_xslx);
        //生成PopWindow，然后将布局添加到PopWindow中
        pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//透明背景
        pop.setOutsideTouchable(true);//实现点击PopupWindow外部，让其消失
        pop.setFocusable(true);
        //2. 让屏幕变暗
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.alpha = 0.5f;
        getWindow().setAttributes(attrs);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //1. 让屏幕重新变得明亮
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.alpha = 1.0f;
                getWindow().setAttributes(attrs);
            }
        });
        pop.setAnimationStyle(R.style.main_menu_photo_anim);
        //设置PopWindow显示位置
        pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_bdmap:
                        qqMapTransBMap(mLat,mLon,mAddress);
                        // Each action runs before closePopupWindow, which only dismisses pop and
                        // restores brightness.
                        closePopupWindow();
                        break;
                    case R.id.tv_gdmap:
                        openGaoDeMap(mLat,mLon,mAddress);
                        closePopupWindow();
                        break;
                    case R.id.tv_txmap:
                        openTencent(mLat, mLon, mAddress);
                        closePopupWindow();
                        break;
                    case R.id.tv_xslx:
                        initSearch();
                        closePopupWindow();
                        break;
                }
            }
        };
        tv_bdmap.setOnClickListener(onClickListener);
        tv_gdmap.setOnClickListener(onClickListener);
        tv_txmap.setOnClickListener(onClickListener);
        tv_xslx.setOnClickListener(onClickListener);
    }

    //初始化路线规划
    private void initSearch() {
        // Start is the current device fix and end is endlat/endlon, both already in map
        // coordinates; the result arrives in onDriveRouteSearched.
        LatLonPoint mFrom = new LatLonPoint((mLocLat), (mLocLon));//起点
        LatLonPoint mTo = new LatLonPoint(endlat,endlon);//终点
        fromAndTo = new RouteSearch.FromAndTo(mFrom, mTo);
        // 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
        linequery = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, "");
        mRouteSearch.calculateDriveRouteAsyn(linequery);// 异步路径规划驾车模式查询
    }
   class OnRouteSearchListener implements RouteSearch.OnRouteSearchListener {


        /**
         * 驾车路线结果回调 rCode为1000说明路线规划返回成功，其他返回结果可查看错误码说明。
         */
        @Override
        public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
            // Any other code leaves the map and isLine unchanged and shows the user nothing.
            if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                isLine = true;
                List<DrivePath> paths = result.getPaths();
                List<LatLng> mRides = new ArrayList<LatLng>();
                // Points from every step of every returned path go into one list and are drawn as
                // a single polyline.
                for (DrivePath path : paths) {
                    List<DriveStep> steps = path.getSteps();
                    for (DriveStep step : steps) {
                        List<LatLonPoint> polyline = step.getPolyline();
                        for (LatLonPoint p : polyline) {
                            mRides.add(new LatLng(p.getLatitude(), p.getLongitude()));
                        }
                    }
                }
                // Clearing removes the vehicle, device and search markers; the next jxs or wxd tap
                // sees isLine and redraws the base markers first.
                aMap.clear();
                aMap.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.dibiao_start))
                        .position(new LatLng(mLocLat,mLocLon)));
                aMap.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.dibiao_end))
                        .position(new LatLng(endlat,endlon)));
                aMap.addPolyline(new PolylineOptions().addAll(mRides)
                        .width(10).color(getResources().getColor(R.color.color_showline))); // 划线

                LatLngBounds.Builder b = new LatLngBounds.Builder();
                for (int i = 0; i < mRides.size(); i++) {
                    b.include(mRides.get(i));
                }
                // Fits the camera to every route point with 200 px of padding.
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 200));
            }
        }

        @Override
        public void onBusRouteSearched(BusRouteResult result, int rCode) {
        }

        @Override
        public void onRideRouteSearched(RideRouteResult result, int rCode) {
        }

        @Override
        public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
        }
    }

    private void openBaiduMap(double mlat, double mlog,String mAddress) {
        // The destination carries both the encoded address as its name and the coordinates; the
        // origin is fixed text for the device position.
        boolean isInstallBaiduMaps = checkMapAppsIsExist(MapUI2.this, "com.baidu.BaiduMap");
        if (isInstallBaiduMaps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("baidumap://map/direction?origin=" + "我的位置" + "&" + "destination=" + "name:"+Uri.encode(mAddress)+"|latlng:" + mlat + "," + mlog + "&mode=transit&sy=" + 3 + "&index=0&target=1"));
            startActivity(intent);
        } else {
            makeText("百度地图未安装");
        }
    }

    private void openBaiduMapPOI(String title) {
        boolean isInstallBaiduMaps = checkMapAppsIsExist(MapUI2.this, "com.baidu.BaiduMap");
        if (isInstallBaiduMaps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Keyword search in the external app; when the app is missing, a toast is shown
            // instead.
            intent.setData(Uri.parse("baidumap://map/place/nearby?query="+title+"&src=andr.baidu.openAPIdemo"));
            startActivity(intent);
        } else {
            makeText("百度地图未安装");
        }
    }
    private void openGaoDeMap(double lat, double lon, String address) {
        boolean amapInstalled = checkMapAppsIsExist(this, "com.autonavi.minimap");
        if (amapInstalled) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // setPackage limits the intent to the checked package, so no app chooser appears.
            intent.setPackage("com.autonavi.minimap");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            Uri uri = Uri.parse("androidamap://route?sourceApplication=" + getString(R.string.app_name) + "&sname=" + "我的位置"//起点信息位置
                    + "&dlat=" + lat + "&dlon=" + lon + "&dname=" + Uri.encode(address) + "&dev=0&m=0&t=1");
            intent.setData(uri);
            startActivity(intent);
        } else {
            makeText("高德地图未安装");
        }
    }

    private void openGaoDeMapPOI(String title){
        boolean amapInstalled = checkMapAppsIsExist(this, "com.autonavi.minimap");
        if (amapInstalled) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.autonavi.minimap");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            Uri uri = Uri.parse("androidamap://poi?sourceApplication="+ getString(R.string.app_name)+"&keywords="+title+"&dev=0");
            intent.setData(uri);
            startActivity(intent);
        } else {
            makeText("高德地图未安装");
        }
    }

    private void openTencent(double lat, double lon, String address) {
        boolean checkTencentInstalled = checkMapAppsIsExist(this, "com.tencent.map");
        if (checkTencentInstalled) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The destination is given by encoded address and coordinates; the origin is fixed
            // text with fromcoord 0,0.
            intent.setData(Uri.parse("qqmap://map/routeplan?type=bus&from="+"我的位置"+"&fromcoord=0,0&to="
                    +Uri.encode(address)+"&tocoord="+lat+","+lon+"&policy=1&referer=myapp"));
            startActivity(intent);
        } else {
            makeText("腾讯地图未安装");
        }
    }
   private void openTencentPOI(String title){
       boolean checkTencentInstalled = checkMapAppsIsExist(this, "com.tencent.map");
       if (checkTencentInstalled) {
           Intent intent = new Intent(Intent.ACTION_VIEW);
           intent.setData(Uri.parse("qqmap://map/search?keyword="+title+"&region=&referer=myapp"));
           startActivity(intent);
       } else {
           makeText("腾讯地图未安装");
       }
    }
    /**判断应用是否已安装
     */
    public boolean checkMapAppsIsExist(Context context, String packageName) {
        // getPackageInfo throws when the package is not installed. The catch leaves packageInfo
        // null, so that case and any other exception both yield false.
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(
                    packageName, 0);
        } catch (Exception e) {
            // 抛出找不到的异常，说明没有安装
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    /**
     * 逆向地理编码回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            // Only success updates address; other codes keep the previous value, which may be
            // null.
            address  = regeocodeResult.getRegeocodeAddress().getFormatAddress();
        }
    }
    /**
     * 地理编码查询回调
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // A failed search leaves flags and markers as they are, so jxstrue/wxdtrue stay false and
        // the next tap searches again.
        if (rCode != AMapException.CODE_AMAP_SUCCESS) {
            return;
        }
        pois = poiResult.getPois();
        String title = "";
        int icon = 0;
        // The layer flag is set here, when results arrive, and not in the tap handler, so the
        // toggle only flips after a successful search.
        if (ifjxs ==1)
        {
            jxstrue=true;
            title = "jxs";
            icon = R.drawable.wzxx_jxslogo;
        }else if(ifjxs ==2){
            wxdtrue=true;
            title = "wxd";
            icon = R.drawable.wzxx_wxdlogo;
        }

        // Markers are added on top of the base redraw done just before the search started.
        for(PoiItem temp:pois)
        {
            point  = temp.getLatLonPoint();
            markerOption.position(new LatLng(point.getLatitude(),point.getLongitude()));
            markerOption.draggable(false);
            markerOption.title(title);
            // The snippet holds the place name and its address text on two lines; onMarkerClick
            // passes it to showPop as the address.
            markerOption.snippet(temp.getTitle()+"\n"+temp.getSnippet());
            markerOption.icon(BitmapDescriptorFactory.fromResource(icon));
            aMap.addMarker(markerOption);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onLoadOver() {
    }
    public void showDiolog() {
        // Uses the activity when there is one, else the application context; with neither it does
        // nothing.
        if(getActivity()==null&&getApplicationContext()==null){
            return;
        }else if(getActivity()!=null){
            progressDialog.show(getActivity());
        }else{
            progressDialog.show(getApplicationContext());
        }
    }

    public void dissDiolog() {
        if(getActivity()==null&&getApplicationContext()==null){
            return;
        }else if (progressDialog != null&&progressDialog.isShowing()) {
            progressDialog.dismissDialog();
        }
    }
    private boolean isDlgDiss(){
        // True only when the dialog exists and is hidden; the handler checks it so it does not
        // call showDiolog on a dialog that is already open.
        if (progressDialog != null&&!progressDialog.isShowing()){
            return true;
        }
        return false;
    }
}
