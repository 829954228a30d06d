/*
 * Shows one destination on a Baidu map with an avatar marker, tracks the device position, and
 * hands a route to an installed map app. A caller passes display arguments through showLocation
 * and the destination through handleLocation, which fills poiInfo. onResume then centers the map
 * on it, shows its name and address and enables re-geocoding on map drags. The location client
 * reports fixes every 3000 ms to BaiduLocationListener, whose first fix may pan to the user and
 * reverse-geocodes that spot into geoInfo, later used as the route origin name. Avatar loading
 * posts to the handler, which rebuilds the marker icon and places the marker. onStop releases the
 * location client and geocoder, and the next onResume creates them again.
 */
package com.zenvitor.android.ui.fragments;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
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
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.models.IconListener;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogExtended;
import com.zenvitor.android.common.ui.interfaces.IFragmentLoaction;
import com.zenvitor.android.messages.AvatarLoader;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.map.AdapterMaps;
import com.zenvitor.android.map.CoordinateConverter;
import com.zenvitor.android.map.Coordinates;
import com.zenvitor.android.map.TPLocationBean;
import com.zenvitor.android.ui.custom.travel_view.CircleImageView;
import com.zenvitor.travel.android.R;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class FragmentBaiDuLocationOther extends HPFragment implements
		View.OnClickListener, IFragmentLoaction {

	/**
	 * Type value in handleLocation whose coordinates go through gcj02ToBd09 before use; type 2
	 * coordinates are used as stored, and any other type leaves poiInfo with no location.
	 */
	final private int modeOne = 1;
	final private int modeThree = 3;
	/**
	 * Package names probed by getInstalledMapApps and compared with the chooser pick. Baidu and
	 * Tencent routes also need the user's fix as their origin.
	 */
	final private String baiduPackage = "com.baidu.BaiduMap";// 百度地图的包名
	final private String autonaviPackage = "com.autonavi.minimap";// 高德地图的包名
	final private String tencentPackage = "com.tencent.map";// 腾讯地图的包名
	final private String googlePackage = "com.google.android.apps.maps";// 谷歌地图的包名

	private MapView mapView;
	private BaiduMap baiduMap;
	private ImageView backButton;
	private ImageView locationButton;
	private ImageView navigationButton;

	private LocationClient locationClient;
	private BaiduLocationListener locationListener;

	private TextView nameView;
	private TextView contextView;

	private String argTitle;
	private String argName;
	private int argType;
	private String fromSource;
	private LocationClientOption locationOption;

	/**
	 * Fallback center applied at startup, and the destination used when a type-1 or type-2
	 * location has a null or empty coordinate string.
	 */
	protected double defaultLatitude = 39.90960456049752; // 默认地址经纬度
	protected double defaultLongitude = 116.3972282409668;
	protected LatLng defaultLatLng = new LatLng(defaultLatitude, defaultLongitude);// 默认经纬度

	private float accuracy;
	/**
	 * Latest fix from the location listener. It stays null until the first fix arrives, and while
	 * null the location button starts locating and the chooser skips Baidu and Tencent routes.
	 */
	private LatLng userLatLng;
	/**
	 * Destination built by handleLocation. The marker, the name and address text, and every route
	 * URL read it.
	 */
	private PoiInfo poiInfo;
	/**
	 * Filled only by the first successful reverse-geocode result and never replaced afterwards;
	 * its name becomes the origin label in the Baidu and Tencent URLs.
	 */
	private PoiInfo geoInfo;

	private LinearLayout locationLayout;
	private LinearLayout parentLayout;

	/**
	 * Inflated once in initViews and rendered into the marker bitmap, so a new avatar image shows
	 * on the map only after createMarkerIcon runs again.
	 */
	private View markerView;
	private CircleImageView avatarView;
	private String avatarUrl;
	private boolean avatarLoaded;
	private Marker marker;
	/**
	 * Stays null until moveToPoi runs; the touch listener does nothing while it is null.
	 */
	Point targetPoint = null;
	GeoCoder geoCoder = null;
	/**
	 * firstLocate limits the camera move and the reverse geocode to the first fix. moveToUser
	 * decides whether that first fix pans the map.
	 */
	boolean firstLocate = true;
	boolean moveToUser = false;
	private BitmapDescriptor markerIcon;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = View.inflate(getActivity(),
				R.layout.fragment_baidu_other, null);
		// initMap runs here, before onViewCreated, so it reads fromSource only as set by a
		// showLocation call made earlier.
		mapView = (MapView) rootView.findViewById(R.id.mapView);
		initMap();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
		bindClickListeners();
		// Starts locating without panning, then centers on the default point; the map stays there
		// until the first fix, or until onResume moves it to the destination.
		onLoading(false);
		moveToDefaultLocation();
	}

	private void initMap() {
		baiduMap = mapView.getMap();
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
		baiduMap.setMapStatus(msu);
		mapView.showScaleControl(false);
		mapView.showZoomControls(false);
		// For the bill-address source the blue my-location dot is switched off, although fixes are
		// still received and stored.
		if (fromSource != null
				&& fromSource.equals("from_bill_adress")) {
			baiduMap.setMyLocationEnabled(false);
		} else {
			baiduMap.setMyLocationEnabled(true);
		}
		markerIcon = null;
	}

	private void initViews() {
		backButton = (ImageView) getView().findViewById(R.id.iv_back);
		locationButton = (ImageView) getView().findViewById(R.id.iv_location);
		navigationButton = (ImageView) getView().findViewById(
				R.id.iv_navigation);
		nameView = (TextView) getView().findViewById(R.id.tv_name);
		contextView = (TextView) getView().findViewById(R.id.tv_context);
		locationLayout = (LinearLayout) getView().findViewById(
				R.id.ll_location);
		parentLayout = (LinearLayout) getView().findViewById(R.id.ll_parent);

		markerView = View.inflate(ProgramHelper.getContext(),
				R.layout.layout_baidu_marker, null);
		avatarView = (CircleImageView) markerView
				.findViewById(R.id.civ_avatar_location);

		if (avatarUrl != null) {
			avatarView.setTag(avatarUrl);
			loadAvatar(avatarUrl);
		} else {
			avatarView.setImageResource(R.drawable.default_male);
		}
		// With a null fromSource both buttons keep their layout visibility.
		if (fromSource != null) {
			if (fromSource.equals("from_edit_host")
					|| fromSource.equals("from_bill_adress")) {
				navigationButton.setVisibility(View.GONE);
				locationButton.setVisibility(View.GONE);
			} else {
				navigationButton.setVisibility(View.VISIBLE);
				locationButton.setVisibility(View.VISIBLE);
			}
		}
	}

	private void bindClickListeners() {
		backButton.setOnClickListener(this);
		locationButton.setOnClickListener(this);
		navigationButton.setOnClickListener(this);
	}

	/**
	 * Built lazily on the first call and then reused, so later changes to these settings do not
	 * reach a client that is already configured.
	 */
	public LocationClientOption getLocationOption() {
		if (locationOption == null) {
			locationOption = new LocationClientOption();
			// 设置定位模式
			locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			// 返回的定位结果是百度经纬度
			locationOption.setCoorType("bd09ll");
			// 设置发起定位请求的间隔时间为3000ms
			locationOption.setScanSpan(3000);
			// 返回的定位结果包含地址信息
			locationOption.setIsNeedAddress(true);
			// 返回位置语义化描述
			locationOption.setIsNeedLocationDescribe(true);
			// 不返回手机机头方向
			locationOption.setNeedDeviceDirect(false);
			locationOption.setLocationNotify(false);
			locationOption.setIgnoreKillProcess(true);
			// 返回位置语义化描述
			locationOption.setIsNeedLocationDescribe(true);
			// 返回周边poi信息
			locationOption.setIsNeedLocationPoiList(true);
			locationOption.SetIgnoreCacheException(false);
			// 不需要海拔高度
			locationOption.setIsNeedAltitude(false);
		}
		return locationOption;
	}

	private void moveToDefaultLocation() {
		MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(defaultLatLng);
		baiduMap.setMapStatus(msu);
	}

	private void moveToPoi() {
		MapStatusUpdate msu = MapStatusUpdateFactory
				.newLatLng(poiInfo.location);
		baiduMap.setMapStatus(msu);
		// Recording the screen target here arms the touch listener, which returns early while
		// targetPoint is null.
		targetPoint = baiduMap.getMapStatus().targetScreen;
	}

	private void onLoading(boolean moveDirectly) {
		// Stored before start so the listener can read it when the first fix arrives; it has an
		// effect only if that fix is still pending.
		moveToUser = moveDirectly;

		// The client and its listener are created and registered when no client exists. Other
		// calls only start the client again.
		if (locationClient == null) {
			locationClient = new LocationClient(ProgramHelper.getContext());
			locationListener = new BaiduLocationListener();
			locationClient.registerLocationListener(locationListener);
			locationClient.setLocOption(getLocationOption());
		}
		locationClient.start();

		if (geoCoder == null) {
			geoCoder = GeoCoder.newInstance();
		}
		// The listener is set on every call, so a geocoder created after onStop also delivers its
		// results to geoListener.
		geoCoder.setOnGetGeoCodeResultListener(geoListener);
	}

	private class BaiduLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// mapView is assigned in onCreateView, so fixes arriving before the view exists are
			// dropped.
			if (location == null || mapView == null) {
				return;
			}

			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// Runs on every fix, about every 3000 ms, keeping the blue dot current even after the
			// first-fix branch is done.
			baiduMap.setMyLocationData(locData);

			double targetLatitude = location.getLatitude();
			double targetLongitude = location.getLongitude();
			accuracy = location.getRadius();
			userLatLng = new LatLng(targetLatitude, targetLongitude);
			if (firstLocate) {
				firstLocate = false;
				if (moveToUser) {
					MapStatusUpdate update = MapStatusUpdateFactory
							.newLatLng(userLatLng);
					baiduMap.animateMapStatus(update);
				}
				// Reverse-geocodes the user's first fix; geoListener stores the result in geoInfo.
				geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
						.location(userLatLng));
			}

		}

		public void onConnectHotSpotMessage(String s, int i) {

		}
	}

	private void stopLocating() {
		if (locationClient != null) {
			// The client is set to null so onResume and onLoading see it as absent and build and
			// register a new one.
			locationClient.unRegisterLocationListener(locationListener);
			locationClient.stop();
			locationClient = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		// After onStop the client is null, so returning to the fragment restarts locating without
		// panning.
		if (locationClient == null) {
			onLoading(false);
		}
		// The destination must be delivered by handleLocation before resume for it to be shown; a
		// later delivery is not displayed until the next resume.
		if (poiInfo != null) {
			moveToPoi();
			showPoiInfo(poiInfo);
			baiduMap.setOnMapTouchListener(touchListener);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (geoCoder != null) {
			// Destroyed here rather than in onDestroy; onLoading creates a new one when locating
			// restarts.
			geoCoder.destroy();
			geoCoder = null;
		}
		stopLocating();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * Only stores the arguments. fromSource and avatarUrl are read in initMap and initViews, so
	 * this has to run before the view is created.
	 */
	@Override
	public void showLocation(String title, String name, int type,
                             String avatarUrl, String fromSource, String activity) {
		this.argTitle = title;
		this.argName = name;
		this.argType = type;
		this.avatarUrl = avatarUrl;
		this.fromSource = fromSource;
	}

	@Override
	public void showLocationLabel(String title, String name, String avatarUrl) {
	}

	@Override
	public void handleLocation(Object newLocation, Object extra) {

		// A null location leaves any earlier poiInfo in place; any other value replaces it with a
		// new PoiInfo.
		if (newLocation != null) {
			poiInfo = new PoiInfo();
			// A non-TPLocationBean object fails this cast with a ClassCastException.
			TPLocationBean newTPLocationBean = (TPLocationBean) newLocation;
			if (newTPLocationBean.getType() == modeOne) {
				if (newTPLocationBean.getLatitude() != null
						&& !"".equals(newTPLocationBean.getLatitude())
						&& newTPLocationBean.getLongitude() != null
						&& !"".equals(newTPLocationBean.getLongitude())) {
					// Double.parseDouble turns "39.9" into 39.9 and throws NumberFormatException
					// for non-numeric text, which nothing here catches.
					Coordinates latLng2 = CoordinateConverter
							.gcj02ToBd09(Double.parseDouble(newTPLocationBean
									.getLatitude()), Double
									.parseDouble(newTPLocationBean
											.getLongitude()));
					poiInfo.location = new LatLng(latLng2.getLatitude(),
							latLng2.getLongitude());
					poiInfo.address = newTPLocationBean.getAddress();
					poiInfo.name = newTPLocationBean.getName();
				} else {
					// In this case name and address stay null, so the text views and route names
					// receive null.
					poiInfo.location = defaultLatLng;
				}
			} else if (newTPLocationBean.getType() == 2) {
				if (newTPLocationBean.getLatitude() != null
						&& !"".equals(newTPLocationBean.getLatitude())
						&& newTPLocationBean.getLongitude() != null
						&& !"".equals(newTPLocationBean.getLongitude())) {
					double latitude = Double.parseDouble(newTPLocationBean
							.getLatitude());
					double longitude = Double.parseDouble(newTPLocationBean
							.getLongitude());
					poiInfo.location = new LatLng(latitude, longitude);
					poiInfo.address = newTPLocationBean.getAddress();
					poiInfo.name = newTPLocationBean.getName();
				} else {
					poiInfo.location = defaultLatLng;
				}
			}
		}

	}

	/**
	 * The list order is Baidu, Google, Tencent, Autonavi; the chooser rows follow this order, and
	 * the click handler maps a position back through it.
	 */
	private List<String> getInstalledMapApps() {
		List<String> installedPackages = new ArrayList<String>();
		if (isAppInstalled(baiduPackage)) {
			installedPackages.add(baiduPackage);
		}
		if (isAppInstalled(googlePackage)) {
			installedPackages.add(googlePackage);
		}
		if (isAppInstalled(tencentPackage)) {
			installedPackages.add(tencentPackage);
		}
		if (isAppInstalled(autonaviPackage)) {
			installedPackages.add(autonaviPackage);
		}
		return installedPackages;
	}

	/* 判断应用是否已安装 */
	private boolean isAppInstalled(String uri) {
		// Treats a package as installed when the package manager knows it.
		return My.Device.isAppInstalled(uri, ProgramHelper.getContext());
	}

	/**
	 * The marker is added once with the current icon; later calls only move it. A null position is
	 * ignored.
	 */
	private void showMarker(LatLng latLng) {
		if (latLng != null) {
			if (marker == null) {
				MarkerOptions markerOptions = new MarkerOptions();
				if (markerIcon == null) {
					markerIcon = createMarkerIcon();
				}
				markerOptions.position(latLng).icon(markerIcon)
						.draggable(false).title("Other");
				// The overlay is kept so the handler can swap its icon after the avatar loads.
				marker = (Marker) (baiduMap.addOverlay(markerOptions));
			}
			marker.setPosition(latLng);
			mapView.invalidate();
		}
	}


	/**
	 * Keeps the part before the first dash, or if there is none the part before the first comma.
	 * For example "Park-North Gate" gives "Park", "A,B" gives "A", and "A,B-C" gives "A,B" because
	 * the dash is checked first. Null or empty input gives "".
	 */
	private String trimSemanticName(String name) {
		if (name == null || TextUtils.isEmpty(name)) {
			name = "";
		} else {
			if (name.contains("-")) {
				String[] split = name.split("-");
				name = split[0];
			} else if (name.contains(",")) {
				String[] split = name.split(",");
				name = split[0];
			}
		}
		return name;
	}

	/**
	 * Snapshots markerView as it looks at this moment, including the avatar image currently set.
	 */
	private BitmapDescriptor createMarkerIcon() {
		return BitmapDescriptorFactory.fromView(markerView);
	}

	/**
	 * Both paths compare the view tag with this URL, so an image for a URL that is no longer the
	 * tagged one is not applied.
	 */
	private void loadAvatar(final String url) {
		AvatarLoader loader = new AvatarLoader(url);
		loader.loadIcon(new IconListener() {

			@Override
			public void onIconLoaded(final BitmapDrawable drawable) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (avatarView.getTag() != null && url.equals(avatarView.getTag())) {
							avatarView.setImageBitmap(drawable.getBitmap());
							avatarLoaded = true;
							// Message 0 asks the handler to rebuild the marker icon from the
							// updated avatar view.
							handler.sendEmptyMessage(0);
						}
					}
				});
			}
		});
		final BitmapDrawable cached = loader.getDrawable();
		if (cached != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (avatarView.getTag() != null && url.equals(avatarView.getTag())) {
						avatarView.setImageBitmap(cached.getBitmap());
						avatarLoaded = true;
						handler.sendEmptyMessage(0);
					}
				}
			});
		} else {
			// On a cache miss the default image is shown at once and the marker is drawn with it;
			// the listener above replaces the image when it arrives.
			avatarView.setImageResource(R.drawable.default_male);
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Created in a field initializer, so it runs on the looper of the thread that built the
	 * fragment. It ignores the message content and does nothing until poiInfo exists.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (poiInfo != null) {
				markerIcon = createMarkerIcon();
				if (marker != null) {
					marker.setIcon(markerIcon);
				}
				// Also creates the marker the first time, using the icon just built.
				showMarker(poiInfo.location);
			}
		}
	};

	OnGetGeoCoderResultListener geoListener = new OnGetGeoCoderResultListener() {
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if (result != null) {
				if (result.error != SearchResult.ERRORNO.NO_ERROR) {
				}
			}
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result != null) {
				if (result.error != SearchResult.ERRORNO.NO_ERROR) {
				} else {
					// Only the first successful result is kept, so later results, including those
					// from map drags, leave geoInfo unchanged.
					if (geoInfo == null) {
						geoInfo = new PoiInfo();
						geoInfo.address = result.getAddress();
						geoInfo.location = result.getLocation();
						geoInfo.name = trimSemanticName(result.getSematicDescription());
					}
				}
			}
		}
	};

	private void showPoiInfo(PoiInfo info) {
		if (info != null) {
			// Views are bound in onViewCreated, so earlier calls change nothing.
			if (nameView != null && contextView != null) {
				nameView.setText(info.name);
				contextView.setText(info.address);
			}
		}
	}

	BaiduMap.OnMapTouchListener touchListener = new BaiduMap.OnMapTouchListener() {

		@Override
		public void onTouch(MotionEvent event) {
			// Reacts only when the finger lifts, then reverse-geocodes the point now under the map
			// center.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (targetPoint == null) {
					return;
				}
				targetPoint = baiduMap.getMapStatus().targetScreen;
				LatLng latLng = baiduMap.getProjection().fromScreenLocation(
						targetPoint);
				geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
						.location(latLng));
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == backButton.getId()) {
			getActivity().finish();
		} else if (v.getId() == locationButton.getId()) {
			// With no fix yet, this restarts locating and asks for a pan on the first fix; with a
			// fix, it animates straight to it.
			if (userLatLng == null) {
				onLoading(true);
			} else {
				moveToUserLocation();
			}
		} else if (v.getId() == navigationButton.getId()) {
			List<String> installedPackages = getInstalledMapApps();
			if (installedPackages != null && installedPackages.size() > 0) {
				showMapChooser(installedPackages);
			} else {
				Toast.makeText(ProgramHelper.getContext(),
						ProgramHelper.getString(R.string.no_map), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	private void moveToUserLocation() {
		if (userLatLng != null) {
			MapStatusUpdate update = MapStatusUpdateFactory
					.newLatLng(userLatLng);
			baiduMap.animateMapStatus(update);
		}
	}

	/**
	 * Measures the first `item` rows with unspecified size, but adds a divider for every gap in
	 * the full adapter. For example, three 100 px rows, 2 px dividers and a count of 3 give 300 +
	 * 2 × 2 = 304.
	 */
	public static void setListViewHeight(ListView listView, int item) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int count = listAdapter.getCount();
		if (count > item) {
			count = item;
		}
		for (int i = 0; i < count; i++) {
			// getView is called with no convertView, so each row is inflated fresh only for
			// measuring.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	/**
	 * 
	 * <b>function:</b> 用户选择对话框地图应用软件
	 */
	private void showMapChooser(final List<String> packages) {
		DialogExtended dialog = new DialogExtended(getActivity(),
				R.style.MyDialogTheme);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.layout_dialog_maps, null);
		dialog.setContentView(view);
		ListView mapListView = (ListView) view.findViewById(R.id.lv_maps);
		Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
		AdapterMaps adapter = new AdapterMaps(ProgramHelper.getContext());
		mapListView.setAdapter(adapter);
		adapter.setPackages(packages);
		adapter.notifyDataSetChanged();
		// Passing the list size means every row is measured, so the dialog list shows all entries
		// without scrolling.
		setListViewHeight(mapListView, packages.size());
		Display d = getActivity().getWindowManager().getDefaultDisplay();

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM);
		// The dialog spans the display width minus 50 pixels and is anchored to the bottom.
		attributes.width = d.getWidth() - 50;
		dialogWindow.setAttributes(attributes);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		final DialogContainer container = new DialogContainer(dialog);
		container.show();

		mapListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {

						String pack = packages.get(position);
						// With no destination, or no user fix for the apps that need an origin,
						// the dialog closes without launching anything.
						if (poiInfo == null || poiInfo.location == null
								|| (userLatLng == null && (pack.equals(baiduPackage) || pack.equals(tencentPackage)))) {
							container.dismiss();
							return;
						}

						if (pack.equals(baiduPackage)) {
							try {
								// Coordinates go out unconverted, as the map uses them. The origin
								// name is empty when no reverse-geocode result has arrived yet.
								Intent intent = Intent
										.getIntent("intent://map/direction?"
												+ "origin=latlng:"
												+ userLatLng.latitude
												+ ","
												+ userLatLng.longitude
												+ "|name:"

												+ Uri.encode(geoInfo != null ? geoInfo.name : "")
												+ "&destination=latlng:"
												+ poiInfo.location.latitude
												+ ","
												+ poiInfo.location.longitude
												+ "|name:"
												+ Uri.encode(poiInfo.name)
												+ "&mode=driving" + "&referer="
												+ "Autohome|GasStation"
												+ "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");

								if (isAppInstalled(baiduPackage)
										&& intent != null) {
									startActivity(intent);
								}
							} catch (URISyntaxException e) {
								// A malformed URI is only logged, and the dialog still closes
								// below.
								e.printStackTrace();
							}
						} else if (pack.equals(googlePackage)) {

							// Google, Tencent and Autonavi receive coordinates after bd09ToGcj02
							// conversion.
							Coordinates latLng2 = CoordinateConverter.bd09ToGcj02(
									poiInfo.location.latitude,
									poiInfo.location.longitude);

							String FORMAT = "google.navigation:q=%s,%s";
							// %s formats each double with Double.toString, so 39.9 and 116.4 give
							// "google.navigation:q=39.9,116.4".
							Uri uri = Uri.parse(String.format(FORMAT,
									latLng2.getLatitude(),
									latLng2.getLongitude()));
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							intent.setPackage(googlePackage);
							startActivity(intent);

						} else if (pack.equals(tencentPackage)) {
							try {

								Coordinates fromLatLng2 = CoordinateConverter
										.bd09ToGcj02(userLatLng.latitude,
												userLatLng.longitude);

								Coordinates toLatLng2 = CoordinateConverter
										.bd09ToGcj02(poiInfo.location.latitude,
												poiInfo.location.longitude);

								// An http URL in an ACTION_VIEW-style intent, so whichever
								// installed app handles the link opens it.
								Intent intent = Intent
										.getIntent(

												"http://apis.map.qq.com/uri/v1/routeplan?"
														+ "type=bus"
														+ "&from="
														+ Uri.encode(geoInfo != null ? geoInfo.name : "")
														+ "&fromcoord="
														+ fromLatLng2
																.getLatitude()
														+ ","
														+ fromLatLng2
																.getLongitude()
														+ "&to="
														+ Uri.encode(poiInfo.name)
														+ "&tocoord="
														+ toLatLng2
																.getLatitude()
														+ ","
														+ toLatLng2
																.getLongitude()
														+ "&policy=1"
														+ "&referer=myapp");
								if (intent != null) {
									startActivity(intent);
								}
							} catch (URISyntaxException e) {
								e.printStackTrace();
							}
						} else if (pack.equals(autonaviPackage)) {

							try {

								// The destination is converted once and used by both branches
								// below, which differ only in the callnative value.
								Coordinates latLng2 = CoordinateConverter
										.bd09ToGcj02(poiInfo.location.latitude,
												poiInfo.location.longitude);

								Intent intent;

								// This URL puts longitude before latitude in "to". callnative is 1
								// when the package is installed and 0 otherwise. The chooser
								// lists only packages found installed, so 0 happens only if the
								// app disappears between listing and click.
								if (isAppInstalled(autonaviPackage)) {
									intent = Intent
											.getIntent(

													"http://uri.amap.com/navigation?"
															+ "from=" + ","
															+ "," + ""
															+ "&to="
															+ latLng2
																	.getLongitude()
															+ ","
															+ latLng2
																	.getLatitude()
															+ ","
															+ Uri.encode(poiInfo.name)
															+ "&mode=car"
															+ "&policy=1"
															+ "&src=mypage"
															+ "&coordinate=gaode"
															+ "&callnative=1");
								} else {
									intent = Intent
											.getIntent(

													"http://uri.amap.com/navigation?"
															+ "from=" + ","
															+ "," + ""
															+ "&to="
															+ latLng2
																	.getLongitude()
															+ ","
															+ latLng2
																	.getLatitude()
															+ ","
															+ Uri.encode(poiInfo.name)
															+ "&mode=car"
															+ "&policy=1"
															+ "&src=mypage"
															+ "&coordinate=gaode"
															+ "&callnative=0");
								}
								if (intent != null) {
									startActivity(intent);
								}
							} catch (URISyntaxException e) {
								e.printStackTrace();
							}
						}
						// Closes the dialog after every handled pick, including after a logged URI
						// error.
						container.dismiss();
					}
				});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling only closes the dialog; no intent is sent.
				container.dismiss();
			}
		});
	}
}
