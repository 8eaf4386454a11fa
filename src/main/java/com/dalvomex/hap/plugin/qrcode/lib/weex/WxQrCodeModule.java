/*
 * Exposes QR code scanning and generation to Weex JavaScript as a module. Generation is
 * synchronous: QrCode renders the text to a Bitmap, which is then JPEG-compressed, Base64-encoded
 * without line breaks, and returned under the data key of a single callback map. Scanning is
 * asynchronous: openQrCodeScanner stores the callback and starts the scanner. The outcome arrives
 * later in onActivityResult, which reads the returned Intent and invokes the stored callback once.
 * Permission results go to both the base module and QrCode.
 */
package com.dalvomex.hap.plugin.qrcode.lib.weex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;

import com.dalvomex.hap.plugin.qrcode.lib.QrCode;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 扫二维码插件
 */

public class WxQrCodeModule extends WXModule {
    /**
     * Holds the callback of the most recent openQrCodeScanner call, and onActivityResult answers
     * through it. A second scan started before the first returns replaces the first caller's
     * callback.
     */
    private JSCallback mCallback;

    /**
     * The Weex instance context must be an Activity, or the cast throws. The scan result comes
     * back through onActivityResult, not through this call.
     */
    @JSMethod
    public void openQrCodeScanner(JSCallback callback) {
        this.mCallback = callback;
        QrCode.openQrScanner((Activity)mWXSDKInstance.getContext());
    }

    @JSMethod
    public void createQrCode(String textContent, int w, int h, JSCallback callback) {
        Bitmap bitmap = QrCode.createQrCode(textContent, w, h);
        // Base64.DEFAULT wraps its output into lines, so the newlines are removed to hand
        // JavaScript a single-line string.
        String base64 = bitmapToBase64(bitmap).replace("\n", "");

        Map<String, Object> map = new HashMap<>();
        map.put("data", base64);
        callback.invoke(map);
    }

    /**
     * Works like createQrCode, except the logo arrives as Base64 image bytes and is decoded to a
     * Bitmap before QrCode draws it into the code.
     */
    @JSMethod
    public void createQrCodeWithLogo(String textContent, int w, int h, String logo64, JSCallback callback){
        Bitmap logo = base64ToBitmap(logo64);
        Bitmap bitmap = QrCode.createQrCode(textContent, w, h, logo);
        String base64 = bitmapToBase64(bitmap).replace("\n", "");

        Map<String, Object> map = new HashMap<>();
        map.put("data", base64);
        callback.invoke(map);
    }


    /**
     * Passes the permission result to the base module first and then to QrCode.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        QrCode.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_SCAN is handled. Under RESULT_OK, RESULT_SUCCESS reports success with
        // RESULT_STRING and RESULT_FAILED reports failure. Any other type, or missing extras,
        // sends nothing.
        if (requestCode == QrCode.REQUEST_SCAN) {
            if(resultCode == Activity.RESULT_OK){
                Map<String, Object> returnData;
                if(data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        if(bundle.getInt(QrCode.RESULT_TYPE) == QrCode.RESULT_SUCCESS) {
                            String result = bundle.getString(QrCode.RESULT_STRING);
                            returnData = new HashMap<>();
                            returnData.put("result", "success");
                            returnData.put("msg", "扫描成功");
                            returnData.put("data", result);
                            mCallback.invoke(returnData);
                        }
                        else if (bundle.getInt(QrCode.RESULT_TYPE) == QrCode.RESULT_FAILED) {
                            returnData = new HashMap<>();
                            returnData.put("result", "failed");
                            returnData.put("msg", "扫描失败");
                            returnData.put("data", "");
                            mCallback.invoke(returnData);
                        }
                    }
                }
            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                Map<String, Object> returnData = new HashMap<>();
                returnData.put("result", "cancel");
                returnData.put("msg", "扫描取消");
                returnData.put("data", "");
                mCallback.invoke(returnData);
            }
        }
    }

    /**
     * Compresses at JPEG quality 100 into memory and Base64-encodes the bytes. Returns null when
     * bitmap is null or when an IOException is caught.
     */
    private String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();

                // toByteArray still works after close, because closing a ByteArrayOutputStream has
                // no effect.
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Decodes the Base64 text to bytes and then to a Bitmap. BitmapFactory returns null when the
     * bytes are not a supported image.
     */
    private Bitmap base64ToBitmap(String base64Data) {
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
