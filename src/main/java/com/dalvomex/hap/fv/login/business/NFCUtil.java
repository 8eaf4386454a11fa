/*
 * Reads an NFC tag's uid for an Activity. It turns on NFC foreground dispatch aimed at
 * NFCActivity, then waits for a local broadcast that carries the result. read() resets any earlier
 * session, registers the local receiver, fetches the default adapter and posts the dispatch
 * enable. The receiver passes the broadcast's JSON data to cbGetNFCData, which ends the session
 * and hands the "uid" field to the listener. stop() and destroy() undo the registration and the
 * dispatch, and every dispatch call is guarded by isForeground, because it casts the held context
 * to Activity.
 */
package com.dalvomex.hap.fv.login.business;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalvomex.hap.plugin.weex.nfc.NFCActivity;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.utils.WXLogUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NFCUtil {

    private static final String TAG = "ncfReader";

    Context context;
    private NfcAdapter mNfcAdapter;

    private LocalBroadcastManager mLocalBroadcastManager;
    private onNfcReadListener readCallback;
    private EUExNFCLocalReceiver mLocalReceiver;
    private IntentFilter mIntentFilter;
    /**
     * Tracks whether mLocalReceiver is registered, so registering and unregistering each happen at
     * most once per session.
     */
    private boolean isRegister = false;


    private boolean termination = true;
    private PendingIntent mPendingIntent;

    public interface onNfcReadListener {
        void onRead(String uid);
    }

    public void setOnNfcReadListener(onNfcReadListener readCallback) {
        this.readCallback = readCallback;

    }

    public NFCUtil(Context context) {
        this.context = context;
    }

    /**
     * If a session is already open, stop(null) runs first, so the receiver is registered again and
     * dispatch is enabled again rather than stacked.
     */
    public void read() {
        if (mNfcAdapter != null) {
            stop(null);
        }
        registerLocalReceiver();
        if (mNfcAdapter == null) {
            mNfcAdapter = getDefaultAdapter(context);
        }

        enableNfcDispatch();
    }

    /**
     * Ends a session: it unregisters the receiver, disables dispatch when the Activity is in
     * front, and drops the adapter so the next read() fetches it again; the callback, if given, is
     * invoked with null afterwards.
     */
    @JSMethod
    public void stop(JSCallback callback) {
        unRegisterLocalReceiver();
        disableNfcDispatch();
        mNfcAdapter = null;
        if (callback != null) {
            callback.invoke(null);
        }
    }

    /**
     * Full teardown: it also drops the broadcast manager, receiver, filter and pending intent, so
     * a later registerLocalReceiver() rebuilds them from scratch.
     */
    public void destroy() {
        WXLogUtils.i(TAG, "WXNFCModule-->destroy");
        unRegisterLocalReceiver();

        if (mLocalBroadcastManager != null) {
            mLocalBroadcastManager = null;
        }
        if (mLocalReceiver != null) {
            mLocalReceiver = null;
        }
        if (mIntentFilter != null) {
            mIntentFilter = null;
        }
        if (mNfcAdapter != null) {
            if (isForeground(context)) {
                disableNfcDispatch();
            }
            mNfcAdapter = null;
        }
        if (mPendingIntent != null) {
            mPendingIntent = null;
        }
    }

    private void enableNfcDispatch() {
        if (mNfcAdapter != null) {
            // The enable is posted with zero delay through a Handler on the calling thread's
            // Looper, so it runs on a later pass of that loop; the checks are repeated inside
            // because stop() or a result may have cleared mNfcAdapter by then.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    if (mNfcAdapter != null && isForeground(context)) {
                        Intent intent = new Intent(context, NFCActivity.class);
                        // SINGLE_TOP lets tag intents reach an NFCActivity already on top instead
                        // of stacking a new one; request code 0 with FLAG_UPDATE_CURRENT reuses
                        // one PendingIntent across reads.
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        mPendingIntent = PendingIntent.getActivity(context, 0,
                                intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        // Null filters and null tech lists ask the adapter to send every
                        // discovered tag to this pending intent.
                        mNfcAdapter.enableForegroundDispatch((Activity) context,
                                mPendingIntent, null, null);
                    }
                }
            }, 0);
        }
    }

    private void disableNfcDispatch() {
        if (mNfcAdapter != null && isForeground(context)) {
            mNfcAdapter.disableForegroundDispatch((Activity) context);
        }
    }

    private NfcAdapter getDefaultAdapter(Context context) {
        NfcManager manager = (NfcManager) context
                .getSystemService(Context.NFC_SERVICE);
        // Returns null on devices without NFC, which makes every later mNfcAdapter check fail.
        return manager.getDefaultAdapter();
    }


    /**
     * Ends the session on the first result: with the receiver unregistered and the adapter
     * dropped, later broadcasts are ignored until read() runs again.
     */
    private void cbGetNFCData(String data) {
        unRegisterLocalReceiver();
        mNfcAdapter = null;
        if (readCallback != null)
            try {
                // Malformed JSON or a missing "uid" key only prints the stack trace, and the
                // listener is not called.
                JSONObject json = new JSONObject(data);
                readCallback.onRead(json.getString("uid"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }


    /**
     * Listens for the local NFC result broadcast and forwards only the success action's "data"
     * extra.
     */
    class EUExNFCLocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            WXLogUtils.i(TAG, "【onReceive】\t\taction = " + action);
            if (action.equals("org.zywx.wbpalmstar.plugin.uexnfc.GET_NFC_INFO_SUCCESS")) {
                String data = intent.getStringExtra("data");
                cbGetNFCData(data);
            }
        }

    }

    /**
     * The manager, receiver and filter are created lazily, so they are rebuilt after destroy();
     * isRegister stops a repeated read() from registering the same receiver twice.
     */
    private void registerLocalReceiver() {
        if (mLocalBroadcastManager == null){
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
        }
        if (mLocalReceiver == null){
            mLocalReceiver = new EUExNFCLocalReceiver();
        }
        if (mIntentFilter ==  null){
            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("org.zywx.wbpalmstar.plugin.uexnfc.GET_NFC_INFO_SUCCESS");
        }
        if (!isRegister){
            mLocalBroadcastManager.registerReceiver(mLocalReceiver,mIntentFilter);
            isRegister = true;
        }
    }

    private void unRegisterLocalReceiver() {
        if (isRegister) {
            mLocalBroadcastManager.unregisterReceiver(mLocalReceiver);
            isRegister = false;
        }
    }


    /**
     * True only when the context is an Activity whose class name matches the top Activity; any
     * instance of that class counts.
     */
    private boolean isForeground(Context context) {
        return termination && context instanceof Activity
                && NFCUtil.isForegroundActivity(context,
                ((Activity) context).getClass().getName());
    }

    /**
     * Looks only at the most recent task and compares its top Activity's class name; a null
     * context, an empty name or no task gives false.
     */
    public static boolean isForegroundActivity(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            if (className.equals(list.get(0).topActivity.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when an adapter exists and NFC is switched on; it fetches its own adapter and
     * leaves mNfcAdapter untouched.
     */
    public boolean isNFCAdapterEnable() {
        NfcAdapter nfcAdapter = getDefaultAdapter(context);
        return !(nfcAdapter == null || !nfcAdapter.isEnabled());
    }

}
