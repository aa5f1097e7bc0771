/*
 * Shows a Baidu map in one of two modes chosen by an intent parameter. In info mode it centres on
 * a company's stored or geocoded location, shows an info window with name, address and a
 * navigation button, and exits freely. In pick mode the user moves a marker by tapping the map,
 * tapping a POI or dragging, and the "确定" button reverse-geocodes the chosen point and returns
 * address, mapX (latitude) and mapY (longitude) as the activity result. The latitude and longitude
 * fields are shared by both modes and are rewritten by the map listeners and by geocoding. Leaving
 * pick mode asks for confirmation first.
 */
package com.lorrera.bluecollar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.basic.utils.map.MapUtils;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.widget.CommonHintDialog;
import com.lorrera.bluecollar.widget.NavigationDialog;

import java.util.HashMap;

public class BaiDuNavigationActivity extends BaseActivity  {
	private String address, companyName;
	private double longitude, latitude ; //经纬度
	private Marker marker;
	private MapView mapView;
	/**
	 * Overwritten in readIntentData from the parameter named by SHOW_WHICH_MAP_LAYOUT_KEY: the
	 * value "1" selects info mode, anything else pick mode.
	 */
	private boolean infoOnlyMode = true;
	private LinearLayout mapContainer;
	public static String SHOW_WHICH_MAP_LAYOUT_KEY = "showWhichMapLayout";
	private HashMap<String, Integer> markerMap = new HashMap<>();

	/**
	 * The confirm button appears only in pick mode and only while the 2312 state is shown.
	 */
	@Override
	public void showState(int whichState, String message) {
		super.showState(whichState, message);
		setRightTitleVisible(!infoOnlyMode && whichState == 2312);
	}

	@Override
	public void onBackClick() {
		super.onBackClick();

		confirmExit();
	}

	@Override
	public void onRightClick() {
		super.onRightClick();
		if (!infoOnlyMode) {
			showLoadingDialog("获取中...");

			// Reverse-geocodes the current marker position; the lambda's address parameter shadows
			// the field, so the returned address is the geocoded one.
			MapUtils.reverseGeocode(latitude, longitude, (success, lat, lng, address, result) -> {
				dismissLoadingDialog();
				if (success) {

					Intent intent = new Intent();
					intent.putExtra("address", address);
					intent.putExtra("mapX", String.valueOf(latitude));
					intent.putExtra("mapY", String.valueOf(longitude));

					setResult(RESULT_OK, intent);
				}
				// Finishes whether or not geocoding succeeded; on failure no result is set, so the
				// caller sees the default result.
				finish();
			});
		} else {
			finish();
		}
	}

	/**
	 * Doesn't call super, so back always goes through confirmExit, which decides whether to
	 * finish.
	 */
	@Override
	public void onBackPressed() {
		confirmExit();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reverse_geocode_map);

		initViews();
		readIntentData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// mapView stays null when the map was never built, for example when info mode had neither
		// an address nor coordinates.
		if (mapView != null) {
			mapView.onDestroy();
		}
	}

	/**
	 * Builds the pick-mode map at zoom 20 with one draggable marker; the click listeners move the
	 * marker and update latitude and longitude immediately, while dragging updates them only when
	 * the drag ends.
	 */
	private void initPickMap() {
		//设定百度地图中心点位置
		LatLng latLng = new LatLng(latitude,longitude);
		mapView = new MapView(BaiDuNavigationActivity.this,
				new BaiduMapOptions()
						.mapStatus(new MapStatus.Builder().target(latLng)
								.zoom(20)
								.build()));
		mapContainer.addView(mapView);

		//地图类型:普通、卫星、空白
		mapView.getMap().setMapType(BaiduMap.MAP_TYPE_NORMAL);

		Bitmap bitmap= BitmapFactory.decodeResource(getResources(), R.mipmap.dituzuobiaox);

		BitmapDescriptor bitmapDescriptor= BitmapDescriptorFactory.fromBitmap(bitmap);
		MarkerOptions markerOptions=new MarkerOptions()
				.position(latLng)
				.icon(bitmapDescriptor)
				.zIndex(9).
						draggable(true);

		//根据自定义图层设定好的参数绘制Marker
		marker = (Marker) mapView.getMap().addOverlay(markerOptions);

		//地图触摸事件的回调接口
		mapView.getMap().setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				//点击地图获取当前点击位置的经纬度
				latitude = latLng.latitude;
				longitude = latLng.longitude;
				//重新设置选中的Marker的位置
				marker.setPosition(latLng);
			}
			@Override
			public void onMapPoiClick(MapPoi mapPoi) {
				//点击POI获取POI信息的经纬度
				latitude = mapPoi.getPosition().latitude;
				longitude = mapPoi.getPosition().longitude;

				marker.setPosition(mapPoi.getPosition());
			}
		});

		//拖动Marker后更新经纬度
		mapView.getMap().setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
			@Override
			public void onMarkerDrag(Marker m) {
			}
			// Only the end of a drag is recorded; positions during the drag are ignored.
			@Override
			public void onMarkerDragEnd(Marker m) {
				latitude = m.getPosition().latitude;
				longitude = m.getPosition().longitude;
			}
			@Override
			public void onMarkerDragStart(Marker m) {
			}
		});
	}

	/**
	 * Parameters map_x and map_y are read as latitude and longitude respectively; a missing or
	 * empty value leaves that coordinate at 0, which showMap treats as unknown.
	 */
	private void readIntentData() {
		showState(2311, "地图加载中...");
		HashMap<String, String> params = AppUtils.getIntentParams(this);
		address = AppUtils.getValue(params, "address");
		companyName = AppUtils.getValue(params, "company_name");
		AppUtils.getValue(params, "job_flag");

		infoOnlyMode =AppUtils.getValue(params, SHOW_WHICH_MAP_LAYOUT_KEY).equals("1");

		if(!TextUtils.isEmpty(params.get("map_x"))){
			latitude = Double.valueOf(params.get("map_x"));
		}
		if(!TextUtils.isEmpty(params.get("map_y"))){
			longitude= Double.valueOf(params.get("map_y"));
		}


		// The title shows the passed address, not the company name.
		setTitleText(address);

		setRightTitleText("确定");

		showMap();
	}

	private void initViews() {
		initTitleBar();
		initLoadFailViews();
		initLoadingViews();

		mapContainer = findView(R.id.ll_mapArea);
	}

	/**
	 * Info-mode map at zoom 17 with a fixed marker and an info window holding the company name,
	 * address and a navigation button that opens NavigationDialog for the address.
	 */
	private void showInfoMap() {
		//设定百度地图中心点位置
		LatLng latLng = new LatLng(latitude,longitude);
		mapView = new MapView(BaiDuNavigationActivity.this,
				new BaiduMapOptions()
						.mapStatus(new MapStatus.Builder().target(latLng)
								.zoom(17)
								.build()));

		//用于百度地图特定的标记物
		View contentView = LayoutInflater.from(BaiDuNavigationActivity.this).inflate(R.layout.item_reverse_geocode_map_marker, null);
		// An alpha of 160 out of 255 leaves the info window background partly transparent.
		contentView.findViewById(R.id.rl_map).getBackground().setAlpha(160);
		TextView tv_companyName = contentView.findViewById(R.id.tv_companyName);
		TextView tv_address = contentView.findViewById(R.id.tv_address);
		tv_companyName.setText(companyName);
		tv_address.setText(address);

		//导航
		contentView.findViewById(R.id.btn_navigation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NavigationDialog dialog = new NavigationDialog(BaiDuNavigationActivity.this, address);
				dialog.show();
			}
		});
		mapContainer.addView(mapView);

		//地图类型:普通、卫星、空白
		mapView.getMap().setMapType(BaiduMap.MAP_TYPE_NORMAL);

		Bitmap bitmap= BitmapFactory.decodeResource(getResources(), R.mipmap.dituzuobiaox);
		BitmapDescriptor bitmapDescriptor= BitmapDescriptorFactory.fromBitmap(bitmap);
		MarkerOptions markerOptions=new MarkerOptions()
				.position(latLng)
				.icon(bitmapDescriptor)
				.zIndex(9).draggable(true);
		// The y offset is minus the icon height plus 20, placing the window relative to the marker
		// icon; an icon 60 pixels tall gives an offset of -80.
		InfoWindow infoWindow = new InfoWindow(contentView,latLng,-(bitmap.getHeight()+20));
		mapView.getMap().showInfoWindow(infoWindow);

		//绘制Marker
		marker = (Marker) mapView.getMap().addOverlay(markerOptions);
	}

	private void showMap() {
		if (!infoOnlyMode) {
			initPickMap();
		} else {
			// Info mode fails only when the address is empty and at least one coordinate is 0; an
			// address alone is enough to continue.
			if (TextUtils.isEmpty(address) && (latitude == 0 || longitude == 0)) {
				showState(2313, "地图加载失败");
				return;
			}

				// A coordinate of exactly 0 is taken as unknown, so a location with latitude 0 but
				// longitude 116 and an address is still geocoded from the address.
				if (latitude == 0 || longitude == 0) {
					MapUtils.geocode(address, (success, lat, lng, city, result) -> {
						if (success) {
							this.latitude= lat;
							this.longitude  = lng;
							showInfoMap();
						} else {
							showState(2313, "地图定位失败");
						}
					});
				} else {
					showInfoMap();
				}
			}
		// Runs right after geocoding is started, so the loading overlay is hidden before the
		// callback; a later geocode failure switches the screen to 2313.
		showStateOnly(2312);
	}

	/**
	 * Info mode exits at once; pick mode asks first, because leaving without pressing the confirm
	 * button returns no new location. Cancelling the dialog leaves the activity open.
	 */
	public void confirmExit() {
		if (infoOnlyMode) {
			finish();
		} else {
			CommonHintDialog hintDialog = new CommonHintDialog(this, "点击确定后才能保存新地点，是否直接退出？");
			// The dialog can only be closed through its buttons.
			hintDialog.setCanceledOnTouchOutside(false);
			hintDialog.show();

			hintDialog.setCallback(new CommonHintDialog.ConfirmCallback() {
				@Override
				public void onConfirm() {
					finish();
				}

				@Override
				public void onCancel() {

				}
			});
		}
	}

}
