/*
 * Shows a Tencent map as a Flutter platform view, linked to Dart over a per-view channel. The
 * constructor builds the map, search and location objects, then init() asks for one location fix
 * and makes the view its own location source. onLocationChanged moves the camera and sends city,
 * coordinate and address to Dart. onMethodCall lets Dart draw start and end markers joined by a
 * line, show a start point with candidate points whose taps come back as endPoint, or request a
 * new fix. Map taps run reverse geocoding, returned as search, only while no points are set.
 */
package com.example.ysairplane2

import android.content.Context
import android.location.Location
import android.os.Looper
import android.util.Log
import android.view.View
import com.tencent.lbssearch.TencentSearch
import com.tencent.lbssearch.httpresponse.BaseObject
import com.tencent.lbssearch.httpresponse.HttpResponseListener
import com.tencent.lbssearch.`object`.param.Geo2AddressParam
import com.tencent.lbssearch.`object`.result.Geo2AddressResultObject
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.LocationSource
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.TextureMapView
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptor
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import com.tencent.tencentmap.mapsdk.maps.model.Marker
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions
import com.tencent.tencentmap.mapsdk.maps.model.MyLocationStyle
import com.tencent.tencentmap.mapsdk.maps.model.Polyline
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

/**
 * One object serves as the platform view, the channel's call handler, the location listener and
 * the map's location source, so all four roles share the same fields.
 */
class MyMapView (context: Context, messenger: BinaryMessenger, viewId: Int, args: Map<String, Any?>?) : PlatformView,
    MethodChannel.MethodCallHandler, TencentLocationListener, LocationSource {
    //需要“显示”的原生View对象
    lateinit var mapView: TextureMapView;

    //腾讯地图
    lateinit var tencentMap: TencentMap;

    //定位管理
    var locationManager: TencentLocationManager? = null;

    //定位请求
    lateinit var request: TencentLocationRequest;

    //搜索
    lateinit var search: TencentSearch;

    //设置定位回调
    private var listener: LocationSource.OnLocationChangedListener? = null;

    /**
     * Created in the init block with a name ending in the view id, so several maps on screen each
     * talk to Dart on their own channel.
     */
    private lateinit var methodChannel: MethodChannel;

    /**
     * Scratch list rebuilt from lineDict on every setLocation call, holding start then end, and
     * fed to the polyline.
     */
    private val chooseList:MutableList<LatLng> = mutableListOf<LatLng>();
    /**
     * Holds the setLocation markers under "startCity" and "endCity"; the old marker for a key is
     * removed before the new one is stored, so at most one of each stays on the map.
     */
    private val markerDict:MutableMap<String, Marker> = mutableMapOf<String, Marker>();
    //setPoints的起飞点与目的地标记
    private val pointMarkers:MutableList<Marker> = mutableListOf<Marker>();
    /**
     * Last start and end coordinates from setLocation under "startLine" and "endLine"; they
     * persist across calls so the line can join a start set earlier with an end set later.
     */
    private val lineDict:MutableMap<String, LatLng> = mutableMapOf<String, LatLng>();

    //绘制路径
    var line:Polyline?=null;

    //绘制当前航空公司

    private var points:List<Map<String, Any?>> = ArrayList();

    /**
     * PlatformView中返回的原生View对象，类似于widget中的build方法，
     * 原生端的实现创建代码被放在了create里。
     *
     * @return 原生View对象
     */
    override fun getView(): View {
        return mapView;
    }

    /**
     * Order matters: the map, location manager, search and request must exist before init() uses
     * them, and the call handler is attached last so Dart calls only arrive once the map is
     * configured.
     */
    init {
        //初始化mapView
        mapView = TextureMapView(context);
        //获取到map
        tencentMap = mapView.map;
        //获取定位管理
        locationManager = TencentLocationManager.getInstance(context);
        //获取到search管理
        search = TencentSearch(context);
        //创建flutter和原生的回调
        methodChannel =  MethodChannel(messenger, "com.flutter.guide.MyFlutterView_$viewId");
        //获取定位请求
        request = TencentLocationRequest.create();
        //初始化数据
        points = ArrayList()
        //初始化地图
        init();

        //设置Flutter与原生的数据互传监听
        methodChannel.setMethodCallHandler(this);
    }

    /**
     * 当PlatformView中不再显示原生View时的回调，用来释放一些资源，必须实现。
     * 通知 View 自己已经被销毁了，清除掉 Channel 的 handler，然后自己也释放掉所有资源。
     */
    override fun dispose() {
        // Detaching the handler first stops further Dart calls from reaching a map that is about
        // to be destroyed.
        methodChannel.setMethodCallHandler(null);
        mapView.onDestroy();
    }

    //双向通信
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Places a start (type 0) or end (type 1) marker and redraws the line between them.
        // Example: type 0 then type 1 gives chooseList [start, end], while after only type 0 the
        // line has one point. Any other type changes no marker but still redraws the line and
        // moves the camera.
        if (call.method == "setLocation") {
            val lat = call.argument<String?>("lat");
            val lng = call.argument<String?>("lng");
            val title = call.argument<String?>("title");
            val content = call.argument<String?>("content");
            val type = call.argument<Int?>("type");

            val position = LatLng(lat!!.toDouble(), lng!!.toDouble());
            // The old polyline is removed because a new one is added further down on every call.
            if (line != null){
                line!!.remove();
            }
            //清除
            chooseList.clear()
            //起飞
            if (type == 0) {
                lineDict["startLine"] = position;
                // Removing the previous start marker first keeps only one on the map.
                markerDict["startCity"]?.remove();
                markerDict["startCity"] = tencentMap.addMarker(
                        MarkerOptions(position)
                                .title(title)
                                .snippet(content)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.cf))
                )
            } else if (type == 1) {//到达
                lineDict["endLine"] = position;
                markerDict["endCity"]?.remove();
                markerDict["endCity"] = tencentMap.addMarker(
                        MarkerOptions(position)
                                .title(title)
                                .snippet(content)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.fj))
                )
            }

            // Start is added before end so the polyline runs from departure to arrival.
            if (lineDict["startLine"] != null) {
                chooseList.add(lineDict["startLine"]!!);
            }
            if (lineDict["endLine"] != null) {
                chooseList.add(lineDict["endLine"]!!);
            }


            //添加多个线端点与颜色值,将线条，绘制到地图上
            line = tencentMap.addPolyline(
                    PolylineOptions()
                            .addAll(chooseList)
                            .lineCap(true)
                            .color(0xffF68F50.toInt())
                            .width(10f)
                            .borderColor(0xffF68F50.toInt())
                            .borderWidth(1f)
            )

            //移动视角
            tencentMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                    CameraPosition(position,
                            16f,
                            45f,
                            45f)))
            result.success(null);

        } else if (call.method == "getLocation") {
            //获取
            locationManager?.requestSingleFreshLocation(request, this, Looper.getMainLooper());
            // Replies at once; the fix itself reaches Dart later through onLocationChanged as
            // city, coordinate and address calls.
            result.success(null);
        } else if(call.method == "setPoints"){
            // Replacing points also governs map taps: once this list is non-empty, onMapClick
            // stops running reverse geocoding.
            points = call.argument<Any?>("points") as List<Map<String, Any?>>;

            val startPoint = call.argument<Map<String, Any?>?>("startPoint");

            val startLatLng = LatLng(startPoint?.get("lat").toString().toDouble(), startPoint?.get("lng").toString().toDouble());
            // range picks the zoom below in bands with inclusive upper bounds: 300 falls in (200,
            // 500] and gives 5, 5000 gives 2, 5001 gives 1, and 1 or less gives 14.
            val range = startPoint?.get("range").toString().toDouble();
            //当比例尺+1时，视野将放大两倍；当比例尺-1时，视野将放大一半
          var zoom = if (range > 5000) {
                1f;
            } else if (range > 2000 && range <= 5000) {
                2f;
            } else if (range > 1000 && range <= 2000) {
                3f;
            } else if (range > 500 && range <= 1000) {
                4f;
            } else if (range > 200 && range <= 500) {
                5f;
            } else if (range > 100 && range <= 200) {
                6f;
            } else if (range > 50 && range <= 100) {
                7f;
            } else if (range > 25 && range <= 50) {
                8f;
            } else if (range > 20 && range <= 25) {
                9f;
            } else if (range > 10 && range <= 20) {
                10f;
            } else if (range > 5 && range <= 10) {
                11f;
            } else if (range > 2 && range <= 5) {
                12f;
            } else if (range > 1 && range <= 2) {
                13f;
            } else { //range <= 1
                14f;
            }

            //移动视角
            tencentMap.moveCamera(
                    CameraUpdateFactory.newCameraPosition(
                    CameraPosition(startLatLng,
                                   zoom,
                                   45f,
                                   45f)
                    )
            );
            //清除上次的标记
            pointMarkers.forEach { it.remove() };
            // pointMarkers is kept apart from markerDict, so clearing here leaves the setLocation
            // markers and line in place.
            pointMarkers.clear();
            //起飞点
            pointMarkers += tencentMap.addMarker(
                    MarkerOptions(startLatLng)
                            .title(startPoint?.get("title").toString())
                            .snippet(startPoint?.get("content").toString())
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.cf))
            );
            //获取点
            for (point in points) {
                // Each point needs lat and lng that parse as numbers; its id is stored in
                // contentDescription so a tap can report it back.
                val lat = point["lat"].toString().toDouble();
                val lng = point["lng"].toString().toDouble();
                val position = LatLng(lat, lng);
                pointMarkers += tencentMap.addMarker(
                        MarkerOptions(position)
                                .title(point["title"].toString())
                                .snippet(point["content"].toString())
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.fj))
                                .contentDescription(point["id"].toString())
                )
            }

            //设置标记点的击击事件
            tencentMap.setOnMarkerClickListener(
                    object : TencentMap.OnMarkerClickListener {
                        // Replaced on every setPoints call, this listener compares against that
                        // call's startLatLng; a marker at exactly those coordinates is treated as
                        // the start and reports nothing.
                        override fun onMarkerClick(marker : Marker) : Boolean {
                            if(marker.getOptions().getPosition().latitude == startLatLng.latitude && marker.getOptions().getPosition().longitude == startLatLng.longitude){
                                return true;
                            }
                            //传递选中和点击点信息
                            val map = mutableMapOf<String, Any>();
                            // Sends the tapped marker's position, title, snippet and the id kept
                            // in contentDescription to Dart as endPoint.
                            map["lat"] = marker.getOptions().getPosition().latitude;
                            map["lng"] = marker.getOptions().getPosition().longitude;
                            map["title"] = marker.getOptions().getTitle();
                            map["content"] = marker.getOptions().getSnippet();
                            map["id"] = marker.contentDescription;
                            methodChannel.invokeMethod("endPoint", map);
                            return true;
                        }
                    }
            )
            result.success(null);

        } else {
            // Any other method name gets a not-implemented reply, so the Dart call ends with an
            // error.
            result.notImplemented();
        }
    }

    /**
     * 初始化定位请求与地图配置
     */
    private fun init(){
        //请求定位
        request.setRequestLevel(3);
        // These settings must be in place before the request below, and the same request object is
        // reused by getLocation.
        request.setIndoorLocationMode(true);
        request.setAllowGPS(true);
        locationManager?.requestSingleFreshLocation(request, this, Looper.getMainLooper());

        //地图基础配置
        tencentMap.mapType = 1000;
        // onLocationChanged only forwards a fix once activate has stored the listener this source
        // receives.
        tencentMap.setLocationSource(this);
        tencentMap.isMyLocationEnabled = true;

        val locationStyle = MyLocationStyle();
        // The dw drawable replaces the default my-location icon.
        val ptBmp: BitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.dw);
        locationStyle.icon(ptBmp);
        tencentMap.setMyLocationStyle(locationStyle);

        tencentMap.setOnMapClickListener(
                object : TencentMap.OnMapClickListener {
                    // Taps trigger reverse geocoding only while setPoints has supplied no points;
                    // a null position is ignored.
                    override fun onMapClick(latLng: LatLng?) {
                        //点击获取
                        if((latLng != null) && points.size==0){
                            reGeocoder(latLng);
                        }
                    }
                }
        );
    }

    /**
     * 定位回调
     */
    override fun onLocationChanged(tencentLocation: TencentLocation, errorNo: Int, reason: String?) {
        // A fix is forwarded only when it succeeded and activate has supplied a listener;
        // otherwise Dart gets an empty city and the fixed coordinate "40,116".
        if (errorNo == TencentLocation.ERROR_OK && listener != null) {
            // Copies the Tencent fix into an Android Location, the type the map's listener takes,
            // keeping provider, position and bearing.
            val location = Location(tencentLocation.getProvider());
            location.setLatitude(tencentLocation.getLatitude());
            location.setLongitude(tencentLocation.getLongitude());
            location.setBearing(tencentLocation.getBearing());
            val cameraUpdate = CameraUpdateFactory.newCameraPosition(CameraPosition(LatLng(location.latitude, location.longitude), 16f, 45f, 45f));
            tencentMap.moveCamera(cameraUpdate);
            listener!!.onLocationChanged(location);
            // Dart receives three calls per fix: city from the map's own lookup, coordinate as
            // "lat,lng" text, and address as a map.
            methodChannel.invokeMethod("city", tencentMap.getCityName(LatLng(tencentLocation.getLatitude(),tencentLocation.getLongitude())).toString());
            methodChannel.invokeMethod("coordinate", tencentLocation.getLatitude().toString()+","+tencentLocation.getLongitude().toString());

            //传递信息
            var map = mutableMapOf<String, Any?>();
            map["lat"] = tencentLocation.getLatitude().toString();
            map["lng"] = tencentLocation.getLongitude().toString();
            map["title"] = tencentLocation.getName();
            map["content"] = tencentLocation.getAddress();
            // airplaneName carries the same address string as content.
            map["airplaneName"] = tencentLocation.getAddress();
            methodChannel.invokeMethod("address", map);
        } else {
            methodChannel.invokeMethod("city","");
            methodChannel.invokeMethod("coordinate","40,116");
        }
    }

    /**
     * 定位状态回调
     */
    override fun onStatusUpdate(name: String?, status: Int, desc: String?) {
    }

    /**
     * 激活定位
     */
    override fun activate(onLocationChangedListener: LocationSource.OnLocationChangedListener) {
        listener = onLocationChangedListener;
    }

    /**
     * 注销定位
     */
    override fun deactivate() {
        // After the manager is dropped, the safe calls in getLocation no longer request anything.
        locationManager?.removeUpdates(this);
        locationManager = null;
    }

    /**
     * 逆地址解析
     */
    fun reGeocoder(latLng: LatLng){
        // Searches for nearby places of the listed categories within radius 1000 of the tapped
        // point, 20 per page.
        val param: Geo2AddressParam = Geo2AddressParam(latLng).getPoi(true).setPoiOptions(Geo2AddressParam.PoiOptions().setRadius(1000).setCategorys("酒店,广场,公交站,大学").setPolicy(1).setPageSize(20));
        search.geo2address(param, object : HttpResponseListener<BaseObject?> {
            override fun onSuccess(statusCode: Int, baseObject: BaseObject?) {
                if (baseObject == null) {
                    return;
                }
                val result = baseObject as Geo2AddressResultObject
                val poiList = ArrayList<Map<String, String?>>();

                // Every value is sent as a string, coordinates included, the same form setLocation
                // reads its lat and lng in.
                for (poi in result.result.pois) {
                    val map = mutableMapOf<String, String?>();
                    map["title"] = poi.title;
                    map["content"] = poi.address;
                    map["lat"] = poi.latLng.latitude.toString();
                    map["lng"] = poi.latLng.longitude.toString();
                    poiList.add(map);
                }
                // With no places found, one placeholder entry with the tapped coordinates is sent,
                // so a non-null result always yields a non-empty list.
                if (poiList.size == 0) {
                    val map = mutableMapOf<String, String?>();
                    map["title"] = "未知区域";
                    map["content"] = "所选位置未获取到任何位置信息";
                    map["lat"] = latLng.latitude.toString();
                    map["lng"] = latLng.longitude.toString();
                    poiList.add(map);
                }
                methodChannel.invokeMethod("search", poiList);
            }

            // Failures are only logged; Dart receives no search call for this tap.
            override fun onFailure(statusCode: Int, responseString: String, throwable: Throwable?) {
                Log.e("test", "error code:$statusCode, msg:$responseString")
            }
        }
        );
    }
}
