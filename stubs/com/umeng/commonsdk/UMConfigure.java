// Stand-in for the UMeng common SDK's UMConfigure (the SDK is not served by any registry, and
// analytics services are not rebuilt). preInit and init keep the app key and channel and send
// nothing; state reports the activity's state and count to the log only. getOaid answers on the
// main looper with the device's ANDROID_ID or, where there is none, a random id stored on first
// use.
package com.umeng.commonsdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.umeng.commonsdk.listener.OnGetOaidListener;

import java.util.UUID;

public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static final String TAG = "UMConfigure";

    private UMConfigure() {
    }

    public static void preInit(Context context, String appKey, String channel) {
        Log.d(TAG, "preInit key=" + appKey + " channel=" + channel);
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.d(TAG, "init key=" + appKey + " channel=" + channel + " deviceType=" + deviceType);
    }

    public static void state(Activity activity, int state, int count) {
        Log.d(TAG, activity.getClass().getSimpleName() + " state=" + state + " count=" + count);
    }

    public static void getOaid(Context context, OnGetOaidListener listener) {
        // UMeng answers with the device's OAID, which is not ANDROID_ID, so the id handed on here
        // won't match an OAID that other code reads from the device.
        String oaid = context == null ? null : deviceId(context);
        new Handler(Looper.getMainLooper()).post(() -> listener.onGetOaid(oaid));
    }

    private static String deviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null && !androidId.isEmpty()) {
            return androidId;
        }
        SharedPreferences prefs = context.getSharedPreferences("um_device", Context.MODE_PRIVATE);
        String stored = prefs.getString("oaid", null);
        if (stored == null) {
            stored = UUID.randomUUID().toString();
            prefs.edit().putString("oaid", stored).apply();
        }
        return stored;
    }
}
