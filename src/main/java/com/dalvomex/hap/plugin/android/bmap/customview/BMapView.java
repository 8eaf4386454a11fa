/*
 * Wraps a Baidu map and a Baidu location client into one view that follows the device's position
 * and lets a point be picked from the map centre. The constructors build the map, set its zoom and
 * start location updates at once, and each fix is stored in shared fields that later code reads.
 * setType switches between a fixed centre pin, whose map centre is reported through LatLngListener
 * and kept within mRadius metres of the last fix, and a read-only mode with no pin. The host must
 * forward its resume, pause and destroy calls to the matching onActivity methods.
 */
package com.dalvomex.hap.plugin.android.bmap.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.growingio.android.sdk.agent.VdsAgent;
import com.dalvomex.hap.plugin.android.bmap.R;

public class BMapView extends FrameLayout {


  private MapView mapView;
  private BaiduMap mBaiduMap;
  public boolean isFirstLoc = true;// 是否首次定位
  private LocationClient mLocationClient;
  private double mLatitude;
  private double mLongtitude;
  private LatLng mLoactionLatLng;
  private float mRadius = 0;
  private Context context;
  private ImageView imgCenter;
  private Point mCenterPoint;
  /**
   * Only the values 1 and 2 change anything in setType; any other value is just stored.
   */
  private int type = -1;// type==-1默认显示定位点和圆圈（用于定位），type==1 显示中心图标，可以编辑（用于选择），type==2不可编辑（用于展示）
  private int zoom = 15;// 地图内容放大的比例
  private BaiduMap.OnMapStatusChangeListener mapStatusChangeListener;
  private LatLng currentLatLng;
  private BDLocation location;
  private LatLng targetLatLng;
  private int targetRadius;
  /**
   * Receives both the device's fixes and the picked centre coordinate; may stay null, and every
   * call site checks for that.
   */
  private LatLngListener latLngListener;

  public interface LatLngListener {

    void onCurrentLocationLatLngChange(LatLng currentLatLng);

    void onScreenCenterLatLngChange(LatLng screenCenterLatLng);
  }

  /**
   * Switching to 1 shows the pin and starts centre tracking; switching to 2 removes both; -1 or
   * any other value leaves the map as it is.
   */
  public void setType(int type) {
    this.type = type;
    if (this.type == 2) {
      clearCenterMarker();
    } else if (this.type == 1) {
      showCenterMarker();
    }
  }

  private void clearCenterMarker() {
    // Removal is posted so it runs after any add still queued by showCenterMarker on the same
    // view, and it removes the marker that add made.
    mapView.post(new Runnable() {
      @Override
      public void run() {
        if (imgCenter != null) {
          ((ViewGroup) (mapView.getParent())).removeView(imgCenter);
          imgCenter = null;
        }
      }
    });
    // A zero radius makes the location layer's ring vanish and disables the distance limit the
    // status listener applies.
    setRadius(0);
    mBaiduMap.setOnMapStatusChangeListener(null);
    mapStatusChangeListener = null;
  }

  private void showCenterMarker() {
    // Removes every map overlay, including a circle and marker from drawTarget.
    mBaiduMap.clear();
    if (imgCenter == null) {
      // Posted so the map has been laid out and targetScreen holds the real centre pixel before
      // the pin is placed.
      mapView.post(new Runnable() {
        @Override
        public void run() {
          mCenterPoint = mBaiduMap.getMapStatus().targetScreen;
          int centerX = mCenterPoint.x;
          int centerY = mCenterPoint.y;
          imgCenter = new ImageView(context);
          Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
              R.mipmap.ic_location_chatbox);
          imgCenter.setImageBitmap(bitmap);
          // Shifting left by half the width and up by the full height puts the pin's bottom tip on
          // the centre point, e.g. a 40x60 bitmap at centre (540, 800) lands at (520, 740).
          imgCenter.setX(centerX - (bitmap.getWidth() / 2));
          imgCenter.setY(centerY - bitmap.getHeight());
          ((ViewGroup) (mapView.getParent()))
              .addView(imgCenter, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
      });
    }
    if (latLngListener != null) {
      // Waits so the posted runnable above has set mCenterPoint and a first fix may have moved the
      // map before the centre is reported.
      new Handler().postDelayed(new Runnable() {
        public void run() {
          latLngListener.onScreenCenterLatLngChange(getScreenCenterLatLng());
        }
      }, 1000);
    }
    // The guard keeps repeated setType(1) calls from building a second listener.
    if (mapStatusChangeListener == null) {
      mapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {

        }

        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {

        }

        @Override
        public void onMapStatusChange(MapStatus mapStatus) {

        }

        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
          // Until the posted pin runnable has run there is no centre pixel to project.
          if (mCenterPoint == null) {
            return;
          }
          currentLatLng = getScreenCenterLatLng();
          double distance = getDistance(mLongtitude, mLatitude, currentLatLng.longitude,
              currentLatLng.latitude);
          // If the centre ends up more than mRadius metres from the last fix, the map snaps back
          // to the fix at the current zoom. With mRadius 0, any move away from the fix snaps back.
          // Before the first fix there is nothing to measure from.
          if (location != null && distance > mRadius) {
            // Snaps back, e.g. with mRadius 500, a drag ending 620 m from the fix returns the map
            // to the fix.
            Toast toast = Toast.makeText(context, "已经超出可选区域范围", Toast.LENGTH_LONG);
            VdsAgent.showToast(toast);
            LatLng point = new LatLng(mLatitude, mLongtitude);
            MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().target(point).zoom(zoom).build());
            mBaiduMap.setMapStatus(update);
          }
          // Reports the centre after any snap-back, so a listener sees the corrected point.
          if (latLngListener != null) {
            latLngListener.onScreenCenterLatLngChange(getScreenCenterLatLng());
          }
        }
      };
      mBaiduMap.setOnMapStatusChangeListener(mapStatusChangeListener);
    }
  }

  public BMapView(@NonNull Context context) {
    super(context);
    initView(context);
  }

  public BMapView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public BMapView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public BMapView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initView(context);
  }

  /**
   * Runs from every constructor, so location updates begin as soon as the view is created, before
   * it is attached.
   */
  private void initView(Context context) {
    this.context = context;
    mapView = new MapView(context);
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.
        MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    mapView.setLayoutParams(layoutParams);
    // The map becomes this layout's child, so its parent used for the pin is this view.
    addView(mapView);
    initSettingMapView();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
  }

  /**
   * Also caps how far the picked centre may stray from the fix; before the first fix the value is
   * only stored and applied by the listener.
   */
  public void setRadius(float radius) {
    this.mRadius = radius;
    setMyLocationData(radius);
  }

  private void initSettingMapView() {
    initMapView();
    initLocationOption();
    // Until the first fix arrives, getCurrentLocationLatLng returns the map's starting centre.
    mLoactionLatLng = mBaiduMap.getMapStatus().target;
  }

  public void setLatLngListener(LatLngListener latLngListener) {
    this.latLngListener = latLngListener;
  }


  /**
   * The given radius is passed as the accuracy value, so the ring around the fix shows the
   * selectable area rather than the fix's real accuracy; without a fix nothing is drawn.
   */
  private void setMyLocationData(float radius) {
    if (location != null) {
      MyLocationData data = new MyLocationData.Builder()
          .accuracy(radius)
          .direction(location.getDirection())
          .latitude(location.getLatitude())
          .longitude(location.getLongitude()).build();
      //设置定位数据
      if (mBaiduMap != null) {
        mBaiduMap.setMyLocationData(data);
      }
    }
  }

  private void initMapView() {
    mapView.showZoomControls(true);
    // mBaiduMap must be set here before initLocationOption and the read in initSettingMapView use
    // it.
    mBaiduMap = mapView.getMap();
    mBaiduMap.setMyLocationEnabled(true);
    //设置地图内容放大的比例
    MapStatus.Builder builder = new MapStatus.Builder();
    builder.zoom(zoom);
    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
  }

  /**
   * The stored zoom is also the one used when the centre is snapped back to the fix.
   */
  public void setZoom(int zoom) {
    this.zoom = zoom;
    if (mBaiduMap != null) {
      MapStatus.Builder builder = new MapStatus.Builder();
      builder.zoom(zoom);
      mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }
  }

  private void initLocationOption() {
    mLocationClient = new LocationClient(context);
    LocationClientOption option = new LocationClientOption();
    // The listener is registered before start so no fix is missed.
    mLocationClient.registerLocationListener(new MyBDLocationListner());

    //可选，设置定位模式，默认高精度
    //LocationMode. 高精度定位模式：这种定位模式下，会同时使用网络定位和GPS定位，优先返回最高精度的定位结果；
    //LocationMode. Device_Sensors：仅使用设备定位模式：这种定位模式下，不需要连接网络，只使用GPS进行定位，这种模式下不支持室内环境的定位。
    //LocationMode. Battery_Saving：低功耗定位模式：这种定位模式下，不会使用GPS，只会使用网络定位（Wi-Fi和基站定位）
    option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

    //可选，设置返回经纬度坐标类型，默认gcj02
    //gcj02：国测局坐标；
    //bd09ll：百度经纬度坐标；
    //bd09：百度墨卡托坐标；
    option.setCoorType("bd09ll");
    //可选，设置发起定位请求的间隔，int类型，单位ms
    //如果设置为0，则代表单次定位，即仅定位一次，默认为0
    //如果设置非0，需设置1000ms以上才有效
    option.setScanSpan(1000);

    //可选，设置是否需要设备方向
    option.setNeedDeviceDirect(false);

    //可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false
    option.setLocationNotify(true);

    //可选，定位SDK内部是一个service，并放到了独立进程。
    //设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
    option.setIgnoreKillProcess(true);

    //可选，设置是否收集Crash信息，默认收集，即参数为false
    option.SetIgnoreCacheException(false);

    //可选，设置是否使用gps
    //使用高精度和仅用设备两种定位模式的，参数必须设置为true
    option.setOpenGps(true);

    //可选，是否需要海拔信息
    option.setIsNeedAltitude(false);

    //开启位置变化时的自动回调
    option.setOpenAutoNotifyMode();

    option.setOpenAutoNotifyMode(3000, 1, 1);

    // With a 1000 ms scan span, fixes keep arriving until onActivityDestroy stops the client.
    mLocationClient.setLocOption(option);
    mLocationClient.start();
  }

  private class MyBDLocationListner extends BDAbstractLocationListener {

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
      VdsAgent.onReceiveLocation(this, bdLocation);
      // After onActivityDestroy sets mapView to null, late fixes end here.
      if (bdLocation == null || mapView == null) {
        return;
      }

      // Stored before setMyLocationData, which reads this field.
      location = bdLocation;
      setMyLocationData(mRadius);
      mLatitude = location.getLatitude();//获取纬度信息
      mLongtitude = location.getLongitude();//获取经度信息

      mLoactionLatLng = new LatLng(mLatitude, mLongtitude);
      if (latLngListener != null) {
        latLngListener.onCurrentLocationLatLngChange(mLoactionLatLng);
      }

      // Only the first fix moves the camera; later fixes update the location dot without
      // recentring, unless a caller sets isFirstLoc back to true.
      if (isFirstLoc) {
        isFirstLoc = false;
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(mLoactionLatLng));
      }

    }

  }

  /**
   * Projects the pixel cached by showCenterMarker, not the live map centre, so it needs that
   * posted runnable to have run first.
   */
  public LatLng getScreenCenterLatLng() {
    return mBaiduMap.getProjection().fromScreenLocation(mCenterPoint);
  }

  public LatLng getCurrentLocationLatLng() {
    return mLoactionLatLng;
  }

  /**
   * Spherical law of cosines; each factor turns degrees into radians, e.g. two points on one
   * meridian one degree apart give an angle of 0.01745 rad, about 111,195 m.
   */
  public static double getDistance(double longitude1, double latitude1, double longitude2,
      double latitude2) {
    // 纬度
    double lat1 = latitude1 * 0.017453292519943295;
    double lat2 = latitude2 * 0.017453292519943295;
    // 球面余弦公式计算两点所夹的圆心角
    double s = Math.acos(Math.sin(lat1) * Math.sin(lat2)
        + Math.cos(lat1) * Math.cos(lat2)
        * Math.cos(longitude2 * 0.017453292519943295 - longitude1 * 0.017453292519943295));
    // 弧长乘地球半径, 返回单位: 米
    s = s * 6371.0 * 1000;
    return s;
  }

  private void drawCircle(LatLng loc, int radius) {
    CircleOptions ooCircle = new CircleOptions().center(loc)
        .radius(radius).fillColor(0x4D87CEEB).stroke(new Stroke(1, 0xFF87CEEB));
    mBaiduMap.addOverlay(ooCircle);
  }

  private void drawMarker(LatLng loc) {
    BitmapDescriptor bitmap = BitmapDescriptorFactory.
        fromResource(R.mipmap.ic_location_chatbox);
    MarkerOptions option = new MarkerOptions()
        .position(loc)
        .zIndex(10000)
        .icon(bitmap);
    mBaiduMap.addOverlay(option);
  }

  public void drawTarget(LatLng loc, int radius) {
    this.targetLatLng = loc;
    this.targetRadius = radius;
    // Clearing first means only the latest target is shown and any location-mode overlays are
    // dropped.
    mBaiduMap.clear();
    drawCircle(loc, radius);
    drawMarker(loc);
  }

  public void onActivityResume() {
    if (mapView != null) {
      mapView.onResume();
    }
  }

  public void onActivityPause() {
    if (mapView != null) {
      mapView.onPause();
    }
  }

  /**
   * Stops location first so no further fix reaches a map that is being destroyed.
   */
  public void onActivityDestroy() {
    // 停止定位服务
    if (mLocationClient != null) {
      mLocationClient.stop();
    }
    // 关闭定位图层
    if (mBaiduMap != null) {
      mBaiduMap.setMyLocationEnabled(false);
    }
    if (mapView != null) {
      mapView.onDestroy();
      // Nulling the map makes later resume, pause and location callbacks skip it.
      mapView = null;
    }
  }

}
