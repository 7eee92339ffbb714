/*
 * Builds a device identifier once per process and caches it in a static field. It takes the
 * telephony device id, or a hash code of the build manufacturer, brand, device, model and product
 * when that is null, and appends the secure ANDROID_ID. It then hashes the UTF-8 bytes with
 * Crypto.hash and returns the result as single-line Base64.
 */
package com.albedor.android.girders.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.albedor.android.girders.core.crypto.Crypto;

import java.nio.charset.Charset;

/** Tries to obtain the unique identifier of the device. */
public final class DeviceIdentifier {
    private static String cachedId;
    private static String superuserPath = "/system/app/Superuser.apk";

    public static String getDeviceId() {

        // The default implementation is based on IMEI, hashCode and android_id
        if (cachedId == null) {
            Context context = GirdersApplication.getInstance();
            String deviceId = null;
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                deviceId = telephonyManager.getDeviceId();
            }

            if (deviceId == null) {
                // The fallback is the decimal hashCode of the concatenated build fields, which is
                // the same on devices sharing those values.
                deviceId = String.valueOf((Build.MANUFACTURER + Build.BRAND + Build.DEVICE + Build.MODEL + Build.PRODUCT).hashCode());
            }

            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId == null) {
                androidId = "";
            }

            cachedId = Base64.encodeToString(Crypto.hash((deviceId + androidId).getBytes(Charset.forName("UTF-8"))), Base64.NO_WRAP);
        }
        return cachedId;
    }
}
