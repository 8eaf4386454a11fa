/*
 * Shows a local document inside a Weex page with a TbsReaderView, which the constructor creates
 * and which also serves as the host view. The "src" property and show both pass the path to
 * loadUrl. loadUrl makes sure the reader's temp folder exists, asks the reader whether it can open
 * the file's extension, and opens the file unless it is the one already shown. Destroying the
 * component stops the reader.
 */
package com.dalvomex.hap.plugin.weex.office_view;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXLogUtils;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class WXOfficeViewComponent extends WXComponent implements TbsReaderView.ReaderCallback {

	protected TbsReaderView mTbsReaderView;
	protected String mpathfile;

	/**
	 * After an open, this map holds only the path last opened, mapped to 1.
	 */
	private Map<String, Integer> urlMap = new HashMap<String, Integer>();

	public WXOfficeViewComponent(WXSDKInstance instance, WXDomObject node, WXVContainer parent, String instanceId, boolean lazy) {
		super(instance, node, parent, instanceId, lazy);
		this.getTbsReaderView(this.getContext());
	}

	public WXOfficeViewComponent(WXSDKInstance instance, WXDomObject dom,
								 WXVContainer parent, boolean lazy) {
		super(instance, dom, parent, lazy);
		this.getTbsReaderView(this.getContext());
	}

	/**
	 * Ignores an empty path and any value set before the host view exists.
	 */
	@WXComponentProp(name = "src")
	public void setUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		if (getHostView() == null) {
			return;
		}
		loadUrl(url);
	}

	@JSMethod
	public void show(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		if (getHostView() == null) {
			return;
		}
		loadUrl(url);
	}

	/**
	 * Treats url as a local file path. If the temp folder cannot be created, an "error" event is
	 * fired but the file is still opened.
	 */
	private void loadUrl(String url) {
		File sourceFile = new File(url);
		if(TextUtils.isEmpty(sourceFile.toString())){
			WXLogUtils.v("tag","文件路径无效！");
			return;
		}
		// the same folder as the viewer's tempPath below
		File file = new File(Environment.getExternalStorageDirectory() + "/" + "TbsReaderTemp");
		if (!file.exists()) {
			boolean flag = file.mkdir();
			if (!flag) {
				fireEvent("","创建" + file + "失败！！！！！");
				WXLogUtils.v("tag","创建" + file + "失败！！！！！");
			}
		}

		Bundle localBundle = new Bundle();
		localBundle.putString("filePath", sourceFile.toString());
		localBundle.putString("tempPath", Environment.getExternalStorageDirectory() + "/" + "TbsReaderTemp");

		if (this.mTbsReaderView == null) {
			this.mTbsReaderView = this.getTbsReaderView(this.getContext());
		}
		String fileType = this.getFileType(sourceFile.toString());
		// preOpen gets only the extension, so "report.docx" gives "docx"; if it returns false,
		// nothing is opened and the map is left unchanged.
		boolean canOpen = this.mTbsReaderView.preOpen(fileType, false);
		Integer opened = this.urlMap.get(url);
		// Only the file shown now is marked, so showing an earlier one opens it again.
		if (canOpen && (opened == null || opened.intValue() == 0)) {
			this.urlMap.clear();
			this.urlMap.put(url, 1);
			this.mTbsReaderView.openFile(localBundle);
		}
	}

	/**
	 * Returns the reader made in the constructor, so the host view and mTbsReaderView are the same
	 * object.
	 */
	@Override
	protected TbsReaderView initComponentHostView(Context context) {
		if (this.mTbsReaderView == null) {
			this.mTbsReaderView = this.getTbsReaderView(this.getContext());
		}
		return this.mTbsReaderView;
	}

	/**
	 * Stops the reader after the base class has torn the component down.
	 */
	@Override
	public void destroy() {
		super.destroy();
		if (this.getOfficeView() != null) {
			this.getOfficeView().onStop();
		}
	}

	@Override
	public void onCallBackAction(Integer actionType, Object args, Object extra) { }

	private TbsReaderView getOfficeView() {
		return this.mTbsReaderView;
	}

	private TbsReaderView getTbsReaderView(Context context) {
		if (this.mTbsReaderView == null) {
			this.mTbsReaderView = new TbsReaderView(context, this);
		}
		return this.mTbsReaderView;
	}

	/**
	 * Fires "error" with type and errorMsg only when the page has bound that event; otherwise the
	 * message is dropped.
	 */
	private void fireEvent(String code, Object msg) {
		if (this.getDomObject().getEvents().contains("error")) {
			Map<String, Object> detail = new HashMap<>();
			detail.put("type", code);
			detail.put("errorMsg", msg);
			this.fireEvent("error", detail);
		}
	}

	/**
	 * Returns the text after the last dot, or "" for an empty path or one with no dot.
	 */
	private String getFileType(String filePath) {

		if (TextUtils.isEmpty(filePath)) {
			return "";
		}
		int idx = filePath.lastIndexOf('.');
		if (idx > -1) {
			return filePath.substring(idx + 1);
		}
		return "";

	}

}
