/*
 * Shows a Baidu map where the user picks a place, then hands that place back to the calling
 * activity. The location client's first fix centers the map. Reverse-geocoding that fix, each map
 * touch-up and the locate-me button fills selectedPoi and poiList, and the handler turns those
 * into the nearby list and an avatar marker. Pressing send does one of two things. It either puts
 * the place's JSON into an activity result, or, in the bill flow, snapshots the map, saves and
 * uploads the image, posts the place to the server and finishes through the handler's msgFinish
 * message. showLocation must run before the view is created, and showLocationLabel and
 * handleLocation supply the bill and host data that the send paths read.
 */
package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapTouchListener;
import com.baidu.mapapi.map.BaiduMap.SnapshotReadyCallback;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zenvitor.android.bean.ChooseHostProfle;
import com.zenvitor.android.bean.HostModel;
import com.zenvitor.android.bean.HostingInfoBean;
import com.zenvitor.android.bean.RequestHandlerBean;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.models.IconListener;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.common.ui.interfaces.IFragmentLoaction;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.messages.AvatarLoader;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.util.HashHelper;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.map.AdapterNearLocation;
import com.zenvitor.android.map.TPLocationBean;
import com.zenvitor.android.map.LocationBeanConverter;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.UploadRequest;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.servers.central.TextCallback;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.activities.ActivityAddHost;
import com.zenvitor.android.ui.activities.ActivityEditHostingThirdNew;
import com.zenvitor.android.ui.activities.ActivityHostPendingInvite;
import com.zenvitor.android.ui.activities.ActivityHostPendingRequest;
import com.zenvitor.android.ui.activities.ActivityInvitationBooking;
import com.zenvitor.android.ui.activities.ActivityInviteWithAccommodation;
import com.zenvitor.android.ui.activities.ActivityMyInvitationBooking;
import com.zenvitor.android.ui.activities.ActivityMyRequestBooking;
import com.zenvitor.android.ui.activities.ActivityRequestBooking;
import com.zenvitor.android.ui.activities.ActivityTravelPendingInvite;
import com.zenvitor.android.ui.activities.ActivityTravelPendingRequest;
import com.zenvitor.android.ui.custom.travel_view.CircleImageView;
import com.zenvitor.travel.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;
import okhttp3.Request;

/**
 * 百度定位界面
 */
public class FragmentBaiDuLocation extends HPFragment implements OnClickListener, IFragmentLoaction {
    /**
     * These codes are compared with Message.arg1 in the handler. Code 1 shows the nearby list,
     * msgFinish returns the result and closes the activity, and msgError stops the loading
     * spinner.
     */
    private final int msgShowList = 1;
    private final int msgFinish = 2;
    private final int msgRequestFailed = 4;
    private final int msgRequestFailed2 = 4;
    private final int msgAvatarReady = 1;
    private final int msgCancel = 2;
    private final int msgError = 4;
    /**
     * Default map center, used by moveToDefaultPosition until the first fix arrives. defaultLatLng
     * is built from these two values when the fragment is constructed, so changing them later does
     * not move it.
     */
    protected double latitude = 39.90960456049752;
    protected double longitude = 116.3972282409668;
    protected LatLng defaultLatLng = new LatLng(latitude, longitude);
    /**
     * Sent back only when returning to ActivityInviteWithAccommodation. Its value 1 differs from
     * Activity.RESULT_OK, which is -1, so that caller has to test for 1.
     */
    private int resultCode = 1;
    /**
     * Created without a Looper argument, so it runs on the thread that constructs the fragment.
     * Geocode results, network callbacks and the avatar loader reach the views only through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                // The switch reads arg1, not what. Only 1 (msgShowList), msgFinish and msgError
                // have cases. Any other arg1 reaches only the marker step below. Several
                // constants share the values 1, 2 and 4, so a new code must not reuse one of them
                // by accident.
                switch (msg.arg1) {
                    // refreshNearList runs only once a reverse-geocode has filled poiList. While
                    // the list is empty, whatever the adapter last showed stays on screen.
                    case 1:
                        if (poiList != null && poiList.size() > 0) {
                            refreshNearList();
                        }
                        break;
                    case msgFinish:
                        // The bill id, bill user id and locationTag stored by showLocationLabel
                        // are echoed back, so the caller can match the result to its bill.
                        Intent intent = new Intent();
                        intent.putExtra("bill_id", billId);
                        intent.putExtra("bill_user_id", billUserId);
                        intent.putExtra("locationTag", locationTag);
                        // sourceActivity is compared with simple class names and must be non-null
                        // here. When no name matches, the intent still goes back as the result,
                        // only without a target class.
                        if (sourceActivity.equals(ActivityMyRequestBooking.class.getSimpleName())) {
                            intent.setClass(getActivity(), ActivityMyRequestBooking.class);
                        } else if (sourceActivity.equals(ActivityInvitationBooking.class.getSimpleName())) {
                            intent.setClass(getActivity(), ActivityInvitationBooking.class);
                        } else if (sourceActivity.equals(ActivityMyInvitationBooking.class.getSimpleName())) {
                            intent.setClass(getActivity(), ActivityMyInvitationBooking.class);
                        } else if (sourceActivity.equals(ActivityRequestBooking.class.getSimpleName())) {
                            intent.setClass(getActivity(), ActivityRequestBooking.class);
                        } else if (sourceActivity.equals(ActivityHostPendingInvite.class.getSimpleName())) {
                            intent.setClass(getActivity(), ActivityHostPendingInvite.class);
                        } else if (sourceActivity.equals(ActivityHostPendingRequest.class.getSimpleName())) {
                            intent.setClass(getActivity(), ActivityHostPendingRequest.class);
                        } else if (sourceActivity.equals(ActivityTravelPendingInvite.class.getSimpleName())) {
                            intent.setClass(getActivity(), ActivityTravelPendingInvite.class);
                        } else if (sourceActivity.equals(ActivityTravelPendingRequest.class.getSimpleName())) {
                            intent.setClass(getActivity(), ActivityTravelPendingRequest.class);

                        }
                        // Reached from sendTravelRequest or sendHostRequest once the server
                        // reports status "7". This ends the snapshot-and-upload chain started by
                        // the send button.
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                        break;
                    case msgError:
                        // rotateAnimation is null unless the send button started the spinner,
                        // hence the check. Clearing the image animation and hiding loadingFrame
                        // happen either way.
                        if (rotateAnimation != null) {
                            rotateAnimation.cancel();
                        }
                        travelImage.clearAnimation();
                        loadingFrame.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }

            // Both branches need locationReady and a non-null selectedPoi, so the marker moves to
            // selectedPoi whether or not the avatar has loaded. Before the first fix this step
            // draws nothing.
            if (locationReady && avatarLoaded) {
                if (selectedPoi != null) {
                    showMyMarker(selectedPoi.location);
                }
            } else if (!avatarLoaded && locationReady && selectedPoi != null) {
                showMyMarker(selectedPoi.location);
            }
        }

    };
    /**
     * 用户选择的地址
     */
    private PoiInfo selectedPoi;
    /**
     * GPS定位的地址
     */
    private PoiInfo locationPoi;
    private LinearLayout titleLayout;
    private LinearLayout locationLayout;
    /**
     * Screen point of the map center, read from the map status in initMap and again on each
     * touch-up. uploadLocationImage sends the location request only while it is non-null.
     */
    Point targetPoint = null;
    /**
     * 地址搜索服务
     */
    GeoCoder geoCoder = null;
    /**
     * 是否自动定位到用户的当前位置
     */
    boolean firstLocate = true;
    private boolean mapMoved = false;
    private boolean mapScrolling = false;
    private boolean mapDragging = false;
    /**
     * 用户的位置
     */
    private LatLng myLocation;
    private LatLng myLatLng;
    private float locationRadius;
    /**
     * 正在请求地址和附近的位置列表
     */
    private boolean requestingAddress = false;
    /**
     * Set by loadAvatar once the bitmap for avatarUrl is on avatarView. Only the handler's marker
     * step reads it.
     */
    private boolean avatarLoaded = false;
    /**
     * Set by the first location fix and never cleared, so from then on every handler message can
     * move the marker.
     */
    private boolean locationReady = false;
    /**
     * True between stopLocating and the next onResume. onResume uses it to re-register the
     * listener and restart the same client.
     */
    private boolean locatingStopped = false;
    private Marker myMarker;
    private ImageView travelImage;
    private FrameLayout loadingFrame;
    private RotateAnimation rotateAnimation;
    private View markerView;
    private CircleImageView avatarView;
    /**
     * Bitmap rendered from markerView. The single marker made by showMyMarker is created with
     * whatever this holds at that moment.
     */
    private BitmapDescriptor markerIcon;
    /**
     * Simple class name of the caller, set by showLocation. It selects which activity and which
     * extras the send button and msgFinish return.
     */
    private String sourceActivity;
    private String hostId;
    private int pageIndex;
    private String avatarUrl;
    private String sourceType;
    private String billId;
    private String billUserId;
    private HostModel hostModel;
    private ChooseHostProfle.ChooseHost chooseHost;
    /**
     * "travel" or "host", set by showLocationLabel. It chooses between sendTravelRequest and
     * sendHostRequest after the upload.
     */
    private String locationTag;
    private String tagValue;
    private HostingInfoBean.HostingProfile hostingProfile;

    /**
     * Copied from every successful reverse-geocode result. buildLocationBean maps 0 to location
     * type 1 and anything else to 0, and the other send paths pass it to LocationBeanConverter.
     */
    public int countryCode;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Only mapView is looked up here, because initMap needs its map. The other views are found
        // later in onViewCreated through getView().
        View view = View.inflate(getActivity(), R.layout.fragment_baidu_map, null);

        mapView = (MapView) view.findViewById(R.id.mapView);
        initMap();
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views and poiList have to exist before startLocating, because the first fix and its
        // geocode result touch nearListView, the handler's views and poiList.
        initViews();
        bindListeners();

        poiList = new ArrayList<PoiInfo>();

        startLocating();
        // The map jumps to the default center right after the client starts. The first fix later
        // animates away from it because firstLocate is still true.
        moveToDefaultPosition();
    }

    /**
     * Each call rebinds the adapter to poiList and selects row 0, which is always the place
     * resolved by the latest reverse-geocode. It then caps the list's height at four rows.
     */
    private void refreshNearList() {
        if (nearLocationAdapter == null) {
            nearLocationAdapter = new AdapterNearLocation(ProgramHelper.getContext());
        }
        nearListView.setAdapter(nearLocationAdapter);
        nearLocationAdapter.setItems(poiList);
        nearLocationAdapter.setSelectedPosition(0);
        nearLocationAdapter.notifyDataSetChanged();
        setListHeight(nearListView, 4);

        // The click listener is replaced on every refresh. A click makes that row's PoiInfo the
        // selection, pans the map to it and moves the marker without a new geocode.
        nearListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                nearLocationAdapter.setSelectedPosition(position);
                nearLocationAdapter.notifyDataSetChanged();
                PoiInfo poi = (PoiInfo) nearLocationAdapter.getItem(position);
                if (poi != null) {
                    selectedPoi = poi;
                    LatLng ptCenter = poi.location;
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ptCenter);
                    baiduMap.animateMapStatus(u);
                    showMyMarker(ptCenter);
                }
            }
        });
    }

    /**
     * Baidu map.
     */
    private MapView mapView;
    /**
     * 百度地图对象
     */
    private BaiduMap baiduMap;
    /**
     * 用于定位用户位置的服务组件
     */
    private LocationClient locationClient;
    /**
     * 定位监听器
     */
    private BaiduLocationListener locationListener;
    /**
     * 定位设置，包括频率、地址等
     */
    private LocationClientOption locationOption;

    OnGetGeoCoderResultListener geoCodeListener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            if (result == null
                    || result.error != SearchResult.ERRORNO.NO_ERROR) {
            }
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // Failed or empty results are dropped, leaving selectedPoi, poiList and the visible
            // list as they were.
            if (result == null
                    || result.error != SearchResult.ERRORNO.NO_ERROR) {
                return;
            }
            // requestingAddress is true from startLocating until the first map touch, so only
            // results from before that touch are stored as the GPS place. selectedPoi then points
            // at the same object as locationPoi.
            if (requestingAddress) {
                if (locationPoi == null) {
                    locationPoi = new PoiInfo();
                }

                locationPoi.address = result.getAddress();
                locationPoi.location = result.getLocation();
                countryCode = result.getAddressDetail().countryCode;
                locationPoi.name = trimAddress(result.getSematicDescription());

                selectedPoi = locationPoi;
            }

            // selectedPoi is written in place, so any object it still points at takes the new
            // address, whether that is locationPoi or a list row. Example: after
            // moveToCurrentLocation sets selectedPoi to locationPoi, that geocode result rewrites
            // locationPoi's fields.
            if (selectedPoi == null) {
                selectedPoi = new PoiInfo();
            }

            selectedPoi.address = result.getAddress();
            selectedPoi.location = result.getLocation();
            countryCode = result.getAddressDetail().countryCode;
            selectedPoi.name = trimAddress(result.getSematicDescription());

            // With the new selection already filled in, this message moves the marker before the
            // list is rebuilt.
            handler.sendEmptyMessage(0);

            // The list is rebuilt from scratch: the resolved place first, then the nearby POIs
            // from the same result. When there are no nearby POIs, the list view is hidden
            // instead.
            poiList.clear();
            poiList.add(selectedPoi);

            if (result.getPoiList() != null && result.getPoiList().size() > 0) {
                poiList.addAll(result.getPoiList());
                nearListView.setVisibility(View.VISIBLE);
            } else {
                nearListView.setVisibility(View.GONE);
            }

            // Posting msgShowList defers refreshNearList to the handler's thread, where the
            // adapter and the list layout are changed.
            Message msg = new Message();
            msg.arg1 = msgShowList;
            handler.sendMessage(msg);
        }
    };
    /**
     * 附近位置列表项适配器
     */
    private AdapterNearLocation nearLocationAdapter;
    private TextView sendView;
    private ListView nearListView;
    private TextView selectLocationText;
    private ImageView locationButton;
    private ImageView backView;
    private List<PoiInfo> poiList;


    /**
     * Called from onCreateView, while markerView is still unset, because initViews inflates it
     * later. showMyMarker builds the icon again whenever markerIcon is null.
     */
    private void initMap() {
        baiduMap = mapView.getMap();
        // The zoom level is fixed at 15 before any center is set. Later moves change only the
        // center, so this zoom remains until the user changes it.
        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(15);
        baiduMap.setMapStatus(u);
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);

        targetPoint = baiduMap.getMapStatus().targetScreen;
        mapView.removeViewAt(1);

        markerIcon = createMarkerBitmap();
    }

    /**
     * Reads avatarUrl and sourceType, so showLocation must have been called before the view is
     * created. A null sourceType throws at the first equals.
     */
    private void initViews() {
        backView = (ImageView) getView().findViewById(R.id.iv_back);
        locationButton = (ImageView) getView().findViewById(R.id.iv_location);
        sendView = (TextView) getView().findViewById(R.id.tv_send);
        nearListView = (ListView) getView().findViewById(R.id.lv_near);
        selectLocationText = (TextView) getView().findViewById(R.id.tv_select_location);
        titleLayout = (LinearLayout) getView().findViewById(R.id.ll_title);
        locationLayout = (LinearLayout) getView().findViewById(R.id.ll_location);
        travelImage = (ImageView) getView().findViewById(R.id.travel);
        loadingFrame = (FrameLayout) getView().findViewById(R.id.ft_show);
        loadingFrame.setVisibility(View.GONE);

        markerView = View.inflate(ProgramHelper.getContext(), R.layout.layout_baidu_marker, null);
        avatarView = (CircleImageView) markerView.findViewById(R.id.civ_avatar_location);
        // The URL is stored as the view's tag so that loadAvatar can ignore a bitmap that arrives
        // for a different URL.
        if (avatarUrl != null) {
            avatarView.setTag(avatarUrl);
            loadAvatar(avatarUrl);
        } else {
            avatarView.setImageResource(R.drawable.default_male);
        }
        // The three source types differ here only in the button label and whether the locate-me
        // button shows. Any other value keeps the layout's defaults.
        if (sourceType.equals("from_edit_host")) {
            sendView.setText(ProgramHelper.getString(R.string.botton_sure));
            locationButton.setVisibility(View.GONE);
        } else if (sourceType.equals("from_bill")) {
            sendView.setText(ProgramHelper.getString(R.string.send));
            locationButton.setVisibility(View.VISIBLE);
        } else if (sourceType.equals("from_bill_adress")) {
            sendView.setText(ProgramHelper.getString(R.string.botton_sure));
            locationButton.setVisibility(View.GONE);
        }

    }

    private void bindListeners() {
        backView.setOnClickListener(this);
        sendView.setOnClickListener(this);
        locationButton.setOnClickListener(this);
    }

    /**
     * 获取定位参数设置
     */
    public LocationClientOption getLocationOption() {
        // Built once and cached. The 3000 ms scan span makes the client deliver a fix about every
        // three seconds until stopLocating, though only the first one moves the map.
        if (locationOption == null) {
            locationOption = new LocationClientOption();
            locationOption.setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式
            locationOption.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
            locationOption.setScanSpan(3000);// 设置发起定位请求的间隔时间为3000ms
            locationOption.setIsNeedAddress(true);// 返回的定位结果包含地址信息
            locationOption.setIsNeedLocationDescribe(true);// 返回的定位结果包含地址描述
            locationOption.setNeedDeviceDirect(false);// 不需要手机机头的方向
            locationOption.setLocationNotify(false);
            locationOption.setIgnoreKillProcess(true);// stop的时候不杀死定位进程
            locationOption.setIsNeedLocationDescribe(true);// 是否需要位置描述
            locationOption.setIsNeedLocationPoiList(true);// 是否需要周边POI列表
            locationOption.SetIgnoreCacheException(false);
            locationOption.setIsNeedAltitude(false);// 不需要高度信息
        }
        return locationOption;
    }

    /**
     * 强制定位到默认的位置
     */
    private void moveToDefaultPosition() {
        // setMapStatus moves at once without animation, unlike the animateMapStatus calls used for
        // fixes and list clicks.
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(defaultLatLng);
        baiduMap.setMapStatus(u);
    }

    /**
     * 启动百度定位
     */
    private void startLocating() {
        // The location layer stays disabled, yet onReceiveLocation still hands every fix to
        // setMyLocationData.
        baiduMap.setMyLocationEnabled(false);
        // Client and listener are created once and reused. onResume restarts this same client
        // after stopLocating.
        if (locationClient == null) {
            locationClient = new LocationClient(ProgramHelper.getContext());
            locationListener = new BaiduLocationListener();
            locationClient.registerLocationListener(locationListener);
            locationClient.setLocOption(getLocationOption());
        }
        locationClient.start();

        // 初始化地址编码（反编码）服务
        requestingAddress = true;
        // onStop destroys the geocoder and nulls the field, so it is created again whenever it is
        // missing.
        if (geoCoder == null)
            geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(geoCodeListener);
    }

    /**
     * 停止百度定位
     */
    private void stopLocating() {
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
            locatingStopped = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        mapView.onResume();

        // The touch listener is attached here, so map drags resolve addresses only while the
        // fragment is resumed. On the first resume locatingStopped is false, which keeps the
        // client started in onViewCreated from being started twice.
        baiduMap.setOnMapTouchListener(mapTouchListener);
        if (geoCoder == null)
            geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(geoCodeListener);
        if (locationClient != null && locatingStopped) {
            locatingStopped = false;
            locationClient.registerLocationListener(locationListener);
            locationClient.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // The geocoder is destroyed on every stop. stopLocating also unregisters the listener, so
        // no fix can reach the destroyed geocoder until onResume recreates both.
        geoCoder.destroy();
        geoCoder = null;
        stopLocating();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mapView.onDestroy();
    }

    /**
     * 百度地图相关的事件处理
     */
    OnMapTouchListener mapTouchListener = new OnMapTouchListener() {

        @Override
        public void onTouch(MotionEvent event) {
            // Only the finger-up event counts, so a drag causes one reverse-geocode of wherever
            // the map center ends up, not one per move.
            if( (baiduMap == null) || (event.getAction() != MotionEvent.ACTION_UP)) {
                return;
            }

            targetPoint = baiduMap.getMapStatus().targetScreen;

            // Clearing requestingAddress means this result and all later ones no longer overwrite
            // locationPoi. Only selectedPoi changes from then on.
            requestingAddress = false;
            if (targetPoint == null) {
                return;
            }
            // targetScreen is converted to coordinates, so the address is looked up for the point
            // under the screen's map center after the drag.
            LatLng center = baiduMap.getProjection().fromScreenLocation(targetPoint);
            if(center != null && geoCoder != null) {
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(center));
            }
            mapDragging = false;
            mapScrolling = false;
        }
    };

    /**
     * 定位事件监听
     */
    private class BaiduLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if(location == null || mapView == null) {
                return;
            }
            MyLocationData locData = new MyLocationData.Builder()// 声明MyLocationData类，生成location实例
                    .accuracy(location.getRadius()).latitude(location.getLatitude())// 设置经纬度
                    .longitude(location.getLongitude()).build();

            /**
             * 设置自己身所处位置
             */
            baiduMap.setMyLocationData(locData);

            double mLatitude = location.getLatitude();
            double mLongitude = location.getLongitude();
            locationRadius = location.getRadius();

            // myLocation is refreshed on every fix, not only the first, so moveToCurrentLocation
            // always goes to the latest reported position.
            myLocation = new LatLng(mLatitude, mLongitude);
            myLatLng = new LatLng(mLatitude, mLongitude);

            // Only the first fix centers the map, sets locationReady and asks for its address.
            // Later fixes update the location data without moving the map, so it stays wherever
            // the user panned it.
            if (firstLocate == true) {
                firstLocate = false;
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(myLocation);
                baiduMap.animateMapStatus(u);

                locationReady = true;


                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(myLocation));
            }
        }

        public void onConnectHotSpotMessage(String message, int state) {

        }
    }

    @Override
    public void showLocation(String sourceActivity, String hostId, int pageIndex, String avatarUrl, String sourceType, String tagValue) {
        // Stores the caller's context. initViews and onClick read these fields, so this has to run
        // before onViewCreated.
        this.sourceActivity = sourceActivity;
        this.hostId = hostId;
        this.pageIndex = pageIndex;
        this.avatarUrl = avatarUrl;
        this.sourceType = sourceType;
        this.tagValue = tagValue;
    }

    @Override
    public void showLocationLabel(String billId, String billUserId, String locationTag) {
        // Bill fields read by sendTravelRequest, sendHostRequest and the msgFinish result.
        // locationTag decides which request follows the upload.
        this.billId = billId;
        this.billUserId = billUserId;
        this.locationTag = locationTag;
    }

    @Override
    public void handleLocation(Object info, Object hostingInfo) {
        // Only the from_edit_host flow keeps the info. A HostModel is filled in for the edit and
        // add host callers, a ChooseHost is passed on to ActivityInviteWithAccommodation, and
        // hostingInfo must be a HostingProfile or the cast throws.
        if (info != null && sourceType != null) {
            if (sourceType.equals("from_edit_host")) {
                if (info instanceof HostModel) {
                    this.hostModel = (HostModel) info;
                } else if (info instanceof ChooseHostProfle.ChooseHost) {
                    this.chooseHost = (ChooseHostProfle.ChooseHost) info;
                }
                if (hostingInfo != null) {
                    hostingProfile = (HostingInfoBean.HostingProfile) hostingInfo;
                }
            }
        }
    }

    /**
     * Keeps the text before the first dash, or, when there is none, before the first comma.
     * Example: "Park-North Gate" gives "Park", "Mall, Level 2" gives "Mall", and null or empty
     * input gives "".
     */
    private String trimAddress(String address) {
        if (address == null || TextUtils.isEmpty(address)) {
            return "";
        }
        if (address.contains("-")) {
            return address.split("-")[0];
        } else if (address.contains(",")) {
            return address.split(",")[0];
        } else {
            return address;
        }
    }

    /**
     * 在地图的指定位置显示一个标识　
     */
    private void showMyMarker( LatLng mLatLng ) {
        if( mLatLng == null ) {
            return;
        }
        // One marker is created on first use with the current markerIcon. Later calls only move it
        // to the new position.
        if(myMarker == null) {
            MarkerOptions option = new MarkerOptions();
            if(markerIcon == null) {
                markerIcon = createMarkerBitmap();
            }
            option.position(mLatLng).icon(markerIcon).draggable(false).title("Me");
            myMarker = (Marker) baiduMap.addOverlay(option);
        }
        myMarker.setPosition(mLatLng);
    }

    private BitmapDescriptor createMarkerBitmap() {
        // The icon is rendered from markerView as it looks at call time, with the avatar or the
        // default picture it shows then.
        return BitmapDescriptorFactory.fromView(markerView);
    }

    private void loadAvatar(final String url) {

        // Two paths can show the avatar: the loader's callback, or a drawable the loader already
        // holds right after loadIcon returns.
        AvatarLoader avatarLoader = new AvatarLoader(url);
        avatarLoader.loadIcon(new IconListener() {
            @Override
            public void onIconLoaded(final BitmapDrawable drawable) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The tag check drops a bitmap whose URL no longer matches avatarView.
                        // Both paths run on the handler's thread because they change the view.
                        if (avatarView.getTag() != null) {
                            if (url.equals(avatarView.getTag())) {
                                avatarView.setImageBitmap(drawable.getBitmap());
                                avatarLoaded = true;

                                // An empty message lets the handler's marker step place the marker
                                // now that the avatar is set.
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }
                });
            }
        });

        final BitmapDrawable avatarDrawable = avatarLoader.getDrawable();
        if (avatarDrawable != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (avatarView.getTag() != null) {
                        if (url.equals(avatarView.getTag())) {
                            avatarView.setImageBitmap(avatarDrawable.getBitmap());
                            avatarLoaded = true;

                            handler.sendEmptyMessage(0);
                        }
                    }
                }
            });
        } else {
            // Without an immediate drawable, the default picture stays until the callback, if it
            // comes, replaces it.
            avatarView.setImageResource(R.drawable.default_male);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == backView.getId()) {
            getActivity().finish();
        } else if(v.getId() == locationButton.getId()) {
            moveToCurrentLocation();
        } else if(v.getId() == sendView.getId()) {
            // from_edit_host returns the place as the JSON of LocationBeanConverter's bean. The
            // extras sent back depend on sourceActivity, and the edit and add host paths need a
            // HostModel stored by handleLocation.
            if (sourceType.equals("from_edit_host")) {
                if (selectedPoi != null || sourceActivity != null) {
                    if (sourceActivity.equals(ActivityEditHostingThirdNew.class.getSimpleName())) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();

                        hostModel.setMapAddress(LocationBeanConverter.toLocationBean(selectedPoi, countryCode).toJson().toString());

                        bundle.putParcelable("hostModel", hostModel);
                        bundle.putParcelable("mHostingProfile", hostingProfile);
                        intent.putExtras(bundle);
                        getActivity().setResult(Activity.RESULT_OK, intent);

                        getActivity().finish();
                    } else if (sourceActivity.equals(ActivityAddHost.class.getSimpleName())) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        hostModel.setMapAddress(LocationBeanConverter.toLocationBean(selectedPoi, countryCode).toJson().toString());

                        bundle.putParcelable("hostModel", hostModel);
                        intent.putExtras(bundle);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    } else if (sourceActivity.equals(ActivityInviteWithAccommodation.class.getSimpleName())) {
                        Intent intent = new Intent(getActivity(), ActivityInviteWithAccommodation.class);
                        intent.putExtra("tag", tagValue);

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("info", chooseHost);
                        intent.putExtra("address", LocationBeanConverter.toLocationBean(selectedPoi, countryCode).toJson().toString());
                        intent.putExtras(bundle);
                        // Unlike the other return paths, this one uses the resultCode field rather
                        // than RESULT_OK.
                        getActivity().setResult(resultCode, intent);
                        getActivity().finish();
                    }
                }
            } else if (sourceType.equals("from_bill")) {
                // Nothing happens without a selected place. Otherwise the spinner starts before
                // the snapshot so that it covers the whole upload chain until msgFinish or
                // msgError.
                if (selectedPoi != null) {
                    rotateAnimation = AppUtils.startRotation(travelImage);
                    loadingFrame.setVisibility(View.VISIBLE);

                    rotateAnimation.start();

                    // Sending from a bill runs as a chain: map snapshot, then a saved file, then
                    // an upload, then the bill request, then msgFinish returns the result. A
                    // null snapshot ends the chain with the loading spinner still shown.
                    baiduMap.snapshotScope(getMapRect(), new SnapshotReadyCallback() {
                        @Override
                        public void onSnapshotReady(Bitmap bitmap) {
                            if (bitmap != null) {
                                File file = saveBitmap(bitmap);
                                if (file != null && file.exists()) {
                                    uploadLocationImage(file);
                                }
                            }
                        }
                    });
                }
            } else if (sourceType.equals("from_bill_adress")) {
                if (selectedPoi != null || sourceActivity != null) {

                    // from_bill_adress returns the address and bill id only when the caller is
                    // ActivityHostPendingRequest. Other callers get no result from this button.
                    if (sourceActivity.equals(ActivityHostPendingRequest.class.getSimpleName())) {
                        Intent intent = new Intent(getActivity(), ActivityHostPendingRequest.class);
                        intent.putExtra("address", LocationBeanConverter.toLocationBean(selectedPoi, countryCode).toJson().toString());
                        intent.putExtra("bill_id", billId);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                }
            }
        }
    }

    /**
     * The snapshot area keeps the map's full height and drops one eighth of its width from each
     * side. Example: a map spanning 0 to 1080 px gives bit 135 and a rect from 135 to 945, 810 px
     * wide.
     */
    private Rect getMapRect() {
        int left = mapView.getLeft();
        int top = mapView.getTop();
        int right = mapView.getRight();
        int bottom = mapView.getBottom();

        int width = mapView.getMeasuredWidth();
        int height = mapView.getMeasuredHeight();

        int bit = width / 8;

        left += bit;
        right = right - bit;

        Rect rect = new Rect( left, top, right, bottom );
        return rect;
    }

    /**
     * 定位地图到用户的当前位置
     */
    private void moveToCurrentLocation() {
        // Does nothing until a fix has set myLocation. selectedPoi becomes locationPoi at once,
        // which may still be null before its address returns. The new reverse-geocode then fills
        // whichever object selectedPoi points to.
        if (myLocation != null) {
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(myLocation);
            baiduMap.animateMapStatus(u);
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
                    .location(myLocation));
            selectedPoi = locationPoi;
        }
    }

    /**
     * Sets the list's height to its first col rows plus the dividers between them. Example: 6
     * items of 120 px, col 4 and a 2 px divider give 4 × 120 + 2 × 3 = 486 px.
     */
    public static void setListHeight( ListView listView, int col ) {
        ListAdapter adapter = listView.getAdapter();
        if( adapter == null ) {
            return;
        }
        int totalHeight = 0;
        int count = adapter.getCount();
        if( count > col) {
            count = col;
        }
        for( int i = 0; i < count; i++ ) {
            // Each row is built as a fresh view and measured without constraints, so it reports
            // its natural height.
            View item = adapter.getView(i, null, listView);
            // 计算子项View 的宽高
            item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The divider term counts only the measured rows.
        params.height = totalHeight
                + (listView.getDividerHeight() * (count - 1));

        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Writes the snapshot under the external storage root in travelPal/location, named by a hash
     * of the current time. Any exception returns null and sends msgError as arg1, which stops the
     * spinner.
     */
    private File saveBitmap(final Bitmap bitmap){
        String savePath = null;
        File file = null;
        String filePath = null;
        try{
            savePath = getStoragePath() + "/travelPal/location";
            File dir = new File(savePath);
            filePath = savePath + "/"+ HashHelper.hash("" + System.currentTimeMillis()) + ".png";
            file = new File(filePath);
            if( !dir.exists()) {
                dir.mkdirs();
            }
            if( !file.exists() ) {
                file.createNewFile();
            }

            FileOutputStream out = new FileOutputStream(file);
            if( out != null ) {
                // The bitmap is encoded as JPEG at quality 90 whatever the file name's extension.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
            }
        } catch(Exception e) {
            e.printStackTrace();
            file = null;
            handler.sendMessage(handler.obtainMessage(0, msgError, 0));
        }
        return file;
    }

    /**
     * Returns the external storage directory when it is mounted. Otherwise sdDir stays null and
     * toString throws, which saveBitmap's catch turns into msgError.
     */
    private String getStoragePath(){
        String state = Environment.getExternalStorageState();
        File sdDir = null;
        boolean sdCardExist = state.equals(Environment.MEDIA_MOUNTED);
        if(sdCardExist)
        {
            sdDir = Environment.getExternalStorageDirectory();
        }
        return sdDir.toString();
    }

    private void sendTravelRequest(TPLocationBean locationBean){

        // Returns without a request, and without a handler message, when checkSession(true)
        // returns true or billId is empty.
        if (ProgramHelper.getProgramController().checkSession(true)) {
            return;
        }
        if (billId == null || "".equals(billId)) {
            return;
        }
        // The signature is built from the profile and the action name, which is also sent as the
        // action parameter.
        String signature = DisplayFormatter.buildSignature(getProfile(), "TravelerHandleRequest");
        RequestParams httpParams = new RequestParams();
        String bundleID = My.Application.getBundleId();
        httpParams.put("BundleID", bundleID);
        if (AppUtils.getSessionId(ProgramHelper.getContext()) != null && !"".equals(AppUtils.getSessionId(ProgramHelper.getContext()))) {
            httpParams.put("session", AppUtils.getSessionId(ProgramHelper.getContext()));
        }
        HttpClientManager.getInstance().addCommonHeaders(httpParams);

        // The request carries the account, user id, bill id, operation 7 and the location bean's
        // JSON as the message.
        UploadRequest uploadRequest = HttpClientManager.<UploadRequest>url(AppUtils.getApiBaseUrl()).tag(this)
                .params("signature", signature, new boolean[0])
                .params("action", "TravelerHandleRequest", new boolean[0])
                .params("AuthToken", DisplayFormatter.getAccountName(getProfile()), new boolean[0])
                .params("UserId", DisplayFormatter.getUserId(getProfile()), new boolean[0])
                .params("TravelBillId", billId, new boolean[0])
                .params("operation", 7, new boolean[0])
                .params("message", locationBean.toJson().toString(), new boolean[0]);
        uploadRequest.mode(RequestMode.DEFAULT)
                .execute(new JsonCallback<RequestHandlerBean>(RequestHandlerBean.class) {
                    @Override
                    public void onResponse(boolean isFromCache, RequestHandlerBean bean, Request request, Response response) {
                        // A null response is ignored and sends nothing to the handler.
                        if (response == null) {
                            return;
                        }
                        if (response.isSuccessful()) {
                            if (bean == null || bean.list == null) {
                                Message msg = new Message();
                                msg.arg1 = msgError;

                                handler.sendMessage(msg);
                                return;
                            }
                            AnalyticsTracker.logEvent("Finish Request");
                            final ArrayList<RequestHandlerBean.BillStatusInfo> resultList = bean.list;
                            if (resultList.size() > 0) {
                                // Success means the first entry's bill_status is "7", matching the
                                // operation sent. Any other status, an empty list, a null body or
                                // an HTTP failure posts msgError.
                                if ("7".equals(resultList.get(0).bill_status)) {
                                    Message msg = new Message();
                                    msg.arg1 = msgFinish;
                                    handler.sendMessage(msg);
                                } else {
                                    Message msg = new Message();
                                    msg.arg1 = msgError;
                                    handler.sendMessage(msg);
                                }

                            } else {
                                Message msg = new Message();
                                msg.arg1 = msgError;
                                handler.sendMessage(msg);
                            }

                        } else {
                            Message msg = new Message();
                            msg.arg1 = msgError;
                            handler.sendMessage(msg);
                        }
                    }
                });

    }

    private void sendHostRequest(TPLocationBean locationBean){

        // Same request and reply handling as sendTravelRequest, but with action
        // HosterHandleRequest, an isSessionExpired check and no billId check. It logs "Accept
        // Request" instead of "Finish Request".
        if (ProgramHelper.getProgramController().isSessionExpired()) {
            return;
        }
        String signature = DisplayFormatter.buildSignature(getProfile(), "HosterHandleRequest");
        RequestParams httpParams = new RequestParams();
        String bundleID = My.Application.getBundleId();
        httpParams.put("BundleID", bundleID);
        if (AppUtils.getSessionId(ProgramHelper.getContext()) != null && !"".equals(AppUtils.getSessionId(ProgramHelper.getContext()))) {
            httpParams.put("session", AppUtils.getSessionId(ProgramHelper.getContext()));
        }
        HttpClientManager.getInstance().addCommonHeaders(httpParams);

        UploadRequest uploadRequest = HttpClientManager.<UploadRequest>url(AppUtils.getApiBaseUrl()).tag(this)
                .params("signature", signature, new boolean[0])
                .params("action", "HosterHandleRequest", new boolean[0])
                .params("AuthToken", DisplayFormatter.getAccountName(getProfile()), new boolean[0])
                .params("UserId", DisplayFormatter.getUserId(getProfile()), new boolean[0])
                .params("TravelBillId", billId, new boolean[0])
                .params("operation", 7, new boolean[0])
                .params("message", locationBean.toJson().toString(), new boolean[0]);

        uploadRequest.mode(RequestMode.DEFAULT)
                .execute(new JsonCallback<RequestHandlerBean>(RequestHandlerBean.class) {
                    @Override
                    public void onResponse(boolean isFromCache, RequestHandlerBean bean, Request request, Response response) {
                        if (response == null) {
                            return;
                        }
                        if (response.isSuccessful()) {
                            if (bean == null || bean.list == null) {
                                Message msg = new Message();
                                msg.arg1 = msgError;

                                handler.sendMessage(msg);
                                return;
                            }
                            AnalyticsTracker.logEvent("Accept Request");
                            final ArrayList<RequestHandlerBean.BillStatusInfo> resultList = bean.list;
                            if (resultList.size() > 0) {
                                if ("7".equals(resultList.get(0).bill_status)) {
                                    Message msg = new Message();
                                    msg.arg1 = msgFinish;
                                    handler.sendMessage(msg);
                                } else {
                                    Message msg = new Message();
                                    msg.arg1 = msgError;
                                    handler.sendMessage(msg);
                                }

                            } else {
                                Message msg = new Message();
                                msg.arg1 = msgError;
                                handler.sendMessage(msg);
                            }

                        } else {
                            Message msg = new Message();
                            msg.arg1 = msgError;
                            handler.sendMessage(msg);
                        }
                    }
                });
    }


    /**
     * 上传图片
     */
    private void uploadLocationImage(final File file) {
        // Uploads the saved snapshot through SessionManager.uploadAvatar with the number 4 paired
        // with the file. A non-empty reply text becomes the image URL in the location bean.
        SessionManager.uploadAvatar(new Pair<File, Integer>(file, 4), new TextCallback() {
            @Override
            public void onTextReceived(String text) {
                if (!TextUtils.isEmpty(text)) {
                    // The local file is deleted only after a successful upload, so the retry
                    // dialog can upload the same file again.
                    file.delete();
                    if (targetPoint != null) {
                        TPLocationBean locationBean = buildLocationBean(selectedPoi, text);
                        // locationTag from showLocationLabel picks the request. Any other value,
                        // or null, sends nothing.
                        if (locationTag != null) {
                            if (locationTag.equals("travel")) {
                                sendTravelRequest(locationBean);
                            } else if (locationTag.equals("host")) {
                                sendHostRequest(locationBean);
                            }
                        }
                    }

                } else {
                    //显示重试
                    showUploadRetry(file);
                }
            }
        }, getProfile());
    }

    /**
     * 构造上传的地址信息
     */
    private TPLocationBean buildLocationBean(PoiInfo info, String addressUrl) {
        // info and info.location must be non-null. Coordinates are stored as decimal strings, type
        // is always 2, and location type is 1 when countryCode is 0 and 0 otherwise.
        TPLocationBean locationBean = new TPLocationBean();
        locationBean.setName(info.name);
        locationBean.setAddress(info.address);
        locationBean.setType(2);
        locationBean.setLatitude("" + info.location.latitude);
        locationBean.setLongitude("" + info.location.longitude);
        locationBean.setAddressUrl(addressUrl);
        if (countryCode == 0) {
            locationBean.setLocationType(1);
        } else {
            locationBean.setLocationType(0);
        }
        return locationBean;
    }

    /**
     * 图片上传失败的时候，提示重试
     */
    private void showUploadRetry(final File file) {
        // The dialog is shown on whichever activity is current, and its retry button uploads the
        // same file again. Without a current activity nothing is shown.
        Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
        if (activity != null) {
            Dialogs.show(activity, null, ProgramHelper.getProgramController().getString(R.string.cant_upload_avatar),
                    ProgramHelper.getProgramController().getString(R.string.retry),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            uploadLocationImage(file);
                        }
                    }, ProgramHelper.getProgramController().getString(R.string.ok), null, null, null);
        }
    }

}
