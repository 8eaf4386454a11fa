/*
 * Process-wide bridge between script listeners and a BluetoothManager that runs the low-energy
 * scans. scanDevice first checks coarse location permission. The manager posts its results as
 * Handler messages, and these are fanned out to every registered JSCallback. The manager is built
 * lazily on first use with the context from init, so init must run first.
 */
package com.dalvomex.hap.plugin.weex.bluetoothel;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Bluetoothel{
	
	private BluetoothManager bluetoothManager;
	private Handler handler = null;
	private Context context;
	/**
	 * Callbacks keyed by the type passed to addListener; reusing a key replaces the earlier
	 * callback.
	 */
	private Map<String,JSCallback> listCallBack = new HashMap<>();
	private Bluetoothel(){
	}
	/**
	 * The holder class is loaded on the first getInstance call, so Java class initialization
	 * creates the instance lazily and once.
	 */
	public static Bluetoothel getInstance(){
		return BlueInstance.bluetoothel;
	}
	private static class BlueInstance{
		public static Bluetoothel bluetoothel = new Bluetoothel();
	}
	/** The latest screen to start the scanner asks for its permission. */
	public void init(Context context){
		this.context = context;
	}
	/**
	 * 请求APP粗略位置权限
	 * 如果APP未获取到位置权限，则无法获取低功耗蓝牙设备信息
	 * @param ctx
	 * @return
	 */
	private boolean requestCoarseLocation(Context ctx){
		// Below API 23 permissions are granted at install, so the check is skipped; ctx must be an
		// Activity because it is cast to one for the request.
		if (Build.VERSION.SDK_INT >= 23 && !PermissionsUtil.hasPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION)) {
			PermissionsUtil.requestPermission((Activity) ctx, new PermissionListener() {
				@Override
				public void permissionGranted(@NonNull String[] permissions) {
					// The blocked scan starts here once the user grants the permission; a denial
					// leaves scanning off with no message to script.
					getBluetoothManager(ctx).scanLeDevice(true);
				}
				@Override
				public void permissionDenied(@NonNull String[] permissions) {}
			}, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},true,
					new PermissionsUtil.TipInfo("帮助", "应用缺少必要授权，无法使用蓝牙。\n\n " + "请点击 设置->权限->位置信息 打开所需权限", "取消", "设置"));
			return false;
		}else{
			return true;
		}
	}
	/**
	 * 手机是否开启蓝牙
	 * @return
	 */
	public boolean isEnable(){
		return getBluetoothManager(context).isEnabled();
	}
	/**
	 * 开始扫描设备
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void scanDevice() {
		if(!requestCoarseLocation(context))
			return;
		getBluetoothManager(context).scanLeDevice(true);
	}
	/**
	 * 监听器方式接收消息
	 * @param type
	 * @param jsCallback
	 */
	public void addListener(String type,JSCallback jsCallback){
		listCallBack.put(type, jsCallback);
	}
	public void removeListener(String id){
		listCallBack.remove(id);
		// The scan stops only when this was the last listener, as stopScanDevice checks.
		stopScanDevice();
	}
	/**
	 * 停止扫描设备
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void stopScanDevice() {
		if(listCallBack.size() == 0){
			getBluetoothManager(context).scanLeDevice(false);
		}
	}
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private BluetoothManager getBluetoothManager(final Context context){
		// Built once; later calls return the cached manager and ignore their context argument.
		if (bluetoothManager == null) {
			// A Handler made without a Looper binds to the looper of the thread making this first
			// call, and its messages are handled on that thread.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						// Message what 1 carries a DeviceEntity in obj, which is flattened into a
						// map and sent with result success.
						case 1:{
							if(listCallBack != null){
								DeviceEntity device = (DeviceEntity)msg.obj;

								Map<String, Object> data = new HashMap<>();
								data.put("name", device.getName());
								data.put("address", device.getAddress());
								data.put("rssi", device.getRssi());
								data.put("uuid", device.getUuid());
								data.put("major", device.getMajor());
								data.put("minor", device.getMinor());
								data.put("power", device.getPower());

								Map<String, Object> params = new HashMap<>();
								params.put("result","success");
								params.put("data",data);

                                Iterator<Map.Entry<String, JSCallback>> iter = listCallBack.entrySet().iterator();
                                while (iter.hasNext()) {
                                    Map.Entry<String, JSCallback> entry = iter.next();
                                    JSCallback callback = entry.getValue();
                                    // invokeAndKeepAlive lets one JS callback fire again for later
                                    // devices.
                                    callback.invokeAndKeepAlive(params);
                                }
							}
						}
						break;
						// Message what 2 carries no payload and reports failure to every listener.
						case 2:{
							if(listCallBack != null){
								Map<String, Object> params = new HashMap<>();
								params.put("result","failed");
								params.put("msg","蓝牙不可用");

                                Iterator<Map.Entry<String, JSCallback>> iter = listCallBack.entrySet().iterator();
                                while (iter.hasNext()) {
                                    Map.Entry<String, JSCallback> entry = iter.next();
                                    JSCallback callback = entry.getValue();
                                    callback.invokeAndKeepAlive(params);
                                }
							}
						}
						break;
						default:
							break;
					}
				};
			};
			bluetoothManager = new BluetoothManager(context,handler);
		}
		return bluetoothManager;
	}
}
