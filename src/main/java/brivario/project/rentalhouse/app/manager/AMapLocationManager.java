/*
 * Wraps the AMap location client to get a single high-accuracy fix with address details. init
 * builds and starts the client. The listener then copies country, province, city and district into
 * Config, caches city and coordinates in static fields for the static getters, and announces
 * success or failure through a local broadcast on mContext. Until a successful fix arrives, the
 * getters return an empty city and 0.0 coordinates. sHA1 is a separate helper that formats the
 * app's signing-certificate digest.
 */
package brivario.project.rentalhouse.app.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import brivario.project.rentalhouse.app.common.Config;

public class AMapLocationManager {
    public AMapLocationClient mLocationClient = null;
    public AMapLocationListener mLocationListener = new MyAMapLocationListener();
    public AMapLocationClientOption mLocationOption = null;
    private Context mContext;
    /**
     * Static, so the last fix is shared by every instance and readable without a reference to the
     * manager.
     */
    private static String city = "";
    private static double longitude;
    private static double latitude;

    public void init(Context context) {
        mContext = context;
        mLocationClient = new AMapLocationClient(mContext);
        // The listener is registered before the options are applied and location starts, so the
        // one-shot result reaches it.
        mLocationClient.setLocationListener(mLocationListener);//设置定位监听
        // 设置定位参数
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // One fix per init; another fix needs another init call, which builds a new client.
        mLocationOption.setOnceLocation(true); //设置为单次定位
        mLocationOption.setOnceLocationLatest(false);
        mLocationOption.setNeedAddress(true); //设置是否返回地址信息
        mLocationOption.setMockEnable(false); //是否允许模拟位置
        mLocationOption.setLocationCacheEnable(true); //开启缓存
        mLocationClient.setLocationOption(mLocationOption); //给定位客户端对象设置定位参数
        mLocationClient.startLocation(); //启动定位

    }

    private class MyAMapLocationListener implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // A null location is ignored, so receivers get neither broadcast in that case.
            if (aMapLocation != null) {
                // Error code 0 is success. Any other code only triggers the failure broadcast and
                // leaves the cached values untouched.
                if (aMapLocation.getErrorCode() == 0) {
                    Config.setCountry(aMapLocation.getCountry());//国家
                    Config.setProvince(aMapLocation.getProvince());//省份
                    Config.setCity(aMapLocation.getCity());//城市
                    Config.setDistrict(aMapLocation.getDistrict());//区(县)
                    city = aMapLocation.getCity();
                    longitude = aMapLocation.getLongitude();
                    latitude = aMapLocation.getLatitude();
                    Intent intent = new Intent("brivario.project.rentalhouse.app.fragment.me.common.Constants.AMapSuccess");
                    // The whole location object goes along as an extra so receivers can read more
                    // than the cached fields.
                    intent.putExtra("aMapLocation", aMapLocation);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                } else {
                    Intent intent = new Intent("brivario.project.rentalhouse.app.fragment.me.common.Constants.AMapFaile");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Returns the SHA-1 fingerprint of the first signing certificate as uppercase hex pairs joined
     * by colons, or null if the package or algorithm lookup fails.
     */
    public static String sHA1(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            byte[] cert = info.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert);
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < publicKey.length; i++) {
                // Masking with 0xFF turns a negative byte into 0–255, and single digits are
                // zero-padded: byte -1 becomes FF and byte 10 becomes 0A.
                String appendString = Integer.toHexString(0xFF & publicKey[i])
                        .toUpperCase(Locale.US);
                if (appendString.length() == 1)
                    hexString.append("0");
                hexString.append(appendString);
                hexString.append(":");
            }
            String result = hexString.toString();
            // Drops the trailing colon, so a 20-byte digest yields 59 characters.
            return result.substring(0, result.length() - 1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getCity() {
        return city;
    }

    public static double getLongitude() {
        return longitude;
    }

    public static double getLatitude() {
        return latitude;
    }
}
