/*
 * Wraps ArcFaceView as a Weex component. The host view is created paused, and page properties and
 * a script method then start, configure and switch it. Each feature list the view reports back is
 * forwarded to script as a faceRecognize event. Every property setter writes through to the view
 * only once initComponentHostView has created it.
 */
package com.dalvomex.hap.plugin.weex.arcfaceview;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dalvomex.hap.plugin.android.arcfaceview.widget.ArcFaceView;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WXArcFaceViewComponent extends WXComponent<ArcFaceView> implements ArcFaceView.OnRegisterListener {
	private ArcFaceView arcFaceView;
	private Context context;
	/**
	 * Counts changeCamera calls; the running total, not a fixed index, is what the view receives.
	 */
	private int times = 0;

	public WXArcFaceViewComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
		super(instance, dom, parent);
	}

	@Override
	protected ArcFaceView initComponentHostView(@NonNull Context context) {
		this.context = context;
		arcFaceView = new ArcFaceView(context);
		// Starting paused means capture begins only after the start property is set to true.
		arcFaceView.pause();
		arcFaceView.setOnRegisterListener(this);
		return arcFaceView;
	}

	@WXComponentProp(name = "start")
	public void start(boolean start) {
		if (arcFaceView != null) {
			if (start) {
				this.arcFaceView.start();
			} else {
				this.arcFaceView.pause();
			}
		}
	}

	@WXComponentProp(name = "isphoto")
	public void isphoto(boolean isphoto) {
		if (arcFaceView != null) {
			arcFaceView.setisReturnPhoto(isphoto);
		}
	}

	@WXComponentProp(name = "path")
	public void path(String path) {
		if (arcFaceView != null) {
			arcFaceView.setpath(path);
		}
	}

	@WXComponentProp(name = "imgname")
	public void imgname(String imgname) {
		if (arcFaceView != null) {
			arcFaceView.setimgname(imgname);
		}
	}

	@WXComponentProp(name = "isdel")
	public void isdel(boolean isdel) {
		if (arcFaceView != null) {
			arcFaceView.setisdel(isdel);
		}
	}

	/**
	 * Runs on the UI thread because it touches the view; times goes from 0 to 1 on the first call,
	 * to 2 on the second, and so on.
	 */
	@JSMethod(uiThread = true)
	public void changeCamera() {
		if (arcFaceView != null) {
			times = times +1;
			arcFaceView.setCameraIndex(times);
		}
	}

	@WXComponentProp(name = "livenessDetect")
	public void livenessDetect(boolean livenessDetect) {
		if (arcFaceView != null) {
			arcFaceView.setLivenessDetect(livenessDetect);
		}
	}
	/**
	 * Called by the view with its feature data; the list goes to script under the key faceFeature
	 * in a faceRecognize event.
	 */
	@Override
	public void onRegister(ArrayList<Object> featureData) {
		Map<String, Object> result = new HashMap<String, Object>(1);
		result.put("faceFeature",featureData);
		fireEvent("faceRecognize", result);
	}
}
