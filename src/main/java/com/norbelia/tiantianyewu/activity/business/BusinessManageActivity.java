/*
 * Shows the user's position on a Baidu map together with numbered markers for stores fetched from
 * the server. onCreate builds the map view in code, sets zoom 15 and creates the location client,
 * and initLocation then configures the client and the map listeners. Each onResume starts location
 * updates and fetches the stores again, while onPause stops the updates. The location listener
 * moves the my-location dot on every fix and centres the map only on the first one. The map status
 * listener records the zoom that marker clicks reuse.
 */
package com.norbelia.tiantianyewu.activity.business;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.wolf.GetDataCallBack;
import com.ab.util.JsonUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norbelia.tiantianyewu.CommonActivity;
import com.norbelia.tiantianyewu.R;
import com.norbelia.tiantianyewu.activity.salemanage.AddManageActivity;
import com.norbelia.tiantianyewu.bean.ShopListData;
import com.norbelia.tiantianyewu.bean.ShopUser;
import com.norbelia.tiantianyewu.constant.Constant;
import com.norbelia.tiantianyewu.http.HttpUtil;

import java.util.ArrayList;

public class BusinessManageActivity extends CommonActivity {

	@ViewInject(R.id.title_center)
	private TextView mTitle;
	@ViewInject(R.id.title_right_text)
	private TextView mRightTitle;
	@ViewInject(R.id.mapView_rel)
	private RelativeLayout mMapRel;
	
	private BaiduMap mBaiduMap;// 地图对象
    /**
     * It is created in onCreate, started in onResume and stopped in onPause.
     */
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListener();
	private MapView mMapView;// 地图控件
    /**
     * These hold the last fix and are written by the location listener.
     */
    private double lat,lon;
    /**
     * mCurrentZoom is the zoom after the last map movement finished, and it stays 0 until the
     * first movement ends.
     */
    private float radius,mCurrentZoom;
    /**
     * The index in this list matches the marker numbers: entry i is drawn as marker i+1.
     */
    private ArrayList<ShopUser> list=new ArrayList<ShopUser>();
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_business_manage);
		ViewUtils.inject(this);
		mTitle.setText(R.string.business_manage);
		mTitle.setVisibility(View.VISIBLE);
		mRightTitle.setText(R.string.business_list);
		mRightTitle.setVisibility(View.VISIBLE);

		BaiduMapOptions options = new BaiduMapOptions();
		// The built-in zoom controls are turned off, and the minus_zoom and add_zoom buttons take
		// their place.
		options.zoomControlsEnabled(false);
		// The options go to the constructor, so the map view is built in code and added to the
		// container instead of being inflated from the layout.
		mMapView = new MapView(BusinessManageActivity.this, options);
		RelativeLayout.LayoutParams params_map = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mMapRel.addView(mMapView, params_map);

		mBaiduMap = mMapView.getMap();
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
		mBaiduMap.setMapStatus(msu);
		// Without the my-location layer, the data passed to setMyLocationData in the listener
		// would not be drawn.
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		
		initLocation();
	}

	@OnClick(R.id.title_right_text)
	private void onRightClick(View v){
		Intent intent=new Intent(this, AddManageActivity.class);
		intent.putExtra("from","BusinessList");
		startActivity(intent);
	}
	
	@OnClick(R.id.minus_zoom)
	private void onMinusZoomClick(View v){
		// Each tap steps one zoom level from the current one, for example from 15 to 14.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(mBaiduMap.getMapStatus().zoom-1.0f));
	}
	
	@OnClick(R.id.add_zoom)
	private void onAddZoomClick(View v){
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(mBaiduMap.getMapStatus().zoom+1.0f));
	}
	
	@OnClick(R.id.add_business)
	private void onAddBusinessClick(View v){
		startActivity(new Intent(this,BusinessAddActivity.class));
	}
	
	@OnClick(R.id.title_left)
	private void onBackClick(View v) {
		finish();
	}
	
	/**
	 * It is cleared after the first fix, so the later fixes, about one per second, move only the
	 * dot and no longer recentre the map.
	 */
	private boolean isFirstLoc = true; // 是否首次定位

	class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fixes that arrive with no location, or with no map view, are ignored.
			if (location == null || mMapView == null)
				return;

			lat = location.getLatitude();
			lon = location.getLongitude();
			radius = location.getRadius();

			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(radius)
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(-1).latitude(lat).longitude(lon).build();
			mBaiduMap.setMyLocationData(locData);
			// Only the first fix animates the map onto the user at zoom 17.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll,
						17f);
				mBaiduMap.animateMapStatus(u);
			}

		}

		
	}

	private void initLocation() {

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
		int span = 1000;
		// With a 1000 ms span, the listener keeps firing about once per second for as long as the
		// client is started.
		option.setScanSpan(span);// 设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(false);// 不需要地址信息
		option.setOpenGps(true);// 打开GPS
		option.setLocationNotify(true);
		option.setIgnoreKillProcess(true);
		mLocationClient.setLocOption(option);

		mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// 移动到标记位置
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(
						marker.getPosition(), mCurrentZoom);
				mBaiduMap.animateMapStatus(u);
				return false;
			}

		});

		// Null keeps the default location icon, and true lets the dot show a direction.
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, true, null));

		// 缩放监听
		mBaiduMap.setOnMapStatusChangeListener(new OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus status) {

			}

			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				// Only the finished state is recorded, so the zoom read by marker clicks never
				// reflects a gesture that is still in progress.
				mCurrentZoom = status.zoom;
			}

			@Override
			public void onMapStatusChange(MapStatus status) {

			}
		});
	}

	 @Override
     protected void onDestroy() {
         super.onDestroy();
         // 退出时销毁地图
         mMapView.onDestroy();
     }
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        if (mLocationClient != null)
			mLocationClient.start();
        
        // The stores are fetched on every resume, so coming back from the add screens redraws the
        // markers.
        getData();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        if (mLocationClient != null)
			mLocationClient.stop();
    }
    
    /**
     * The marker image is a TextView with the number i drawn on the mark background and turned
     * into a bitmap by fromView; i starts at 1.
     */
    private void addBusiness(double lat,double lon,int i){
		LatLng llA = new LatLng(lat, lon);
		TextView infoWindow = new TextView(this);
		infoWindow.setBackgroundResource(R.drawable.mark);
		infoWindow.setText(i+"");
		infoWindow.setPadding(0, 5, 0, 0);
		infoWindow.setTextColor(0xffffffff);
		TextPaint tp = infoWindow.getPaint(); 
		tp.setFakeBoldText(true);
		infoWindow.setTextSize(14);
		infoWindow.setGravity(Gravity.CENTER_HORIZONTAL);
		OverlayOptions ooA = new MarkerOptions().position(llA)
				.icon(BitmapDescriptorFactory.fromView(infoWindow)).zIndex(4)
				.draggable(true).title("第"+i+"个");
		mBaiduMap.addOverlay(ooA);
    }
	
    
    private void getData(){
    	showProgressDialog("请稍后..");
    	// The request sends no parameters.
    	HttpUtil.sendRequest(Constant.GOODS_BUSINESS, null,new GetDataCallBack() {
    		@Override
    		public void success(String content) {
    			super.success(content);
    			closeProgressDialog();
    			// Any exception here is swallowed. A reply that does not parse leaves the list and
    			// the map empty.
    			try {
    				ShopListData data=JsonUtil.toObject(content, ShopListData.class);
    				// The list and the markers are cleared before refilling, so numbering restarts
    				// at 1 on each fetch.
    				list.clear();
    				// The list and the markers are both cleared before they are refilled, so the
    				// numbering restarts at 1 on each fetch.
    				mBaiduMap.clear();
    				list.addAll(data.getStores());
    				for (int i = 0; i < list.size(); i++) {
						// Each store is placed at its own getLat and getLng, with its one-based
						// position as the label.
						addBusiness(list.get(i).getLat(), list.get(i).getLng(), i+1);
					}
    			} catch (Exception e) {
    				
    			}
    			
    		}

    		@Override
    		public void failure() {
    			super.failure();
    			// A failed request only closes the dialog, so the markers from the previous fetch
    			// stay on the map.
    			closeProgressDialog();
    		}
    	});
    	
    }
}
