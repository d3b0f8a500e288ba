/*
 * Collects device facts for callers through static getters, keeping cached battery, network and
 * location values in static fields that broadcast receivers and a location listener update. init
 * must run first: it publishes the instance that getNetWorkType, getNetWorkName and the permission
 * callback reach through getInstance, and it registers the battery and connectivity receivers that
 * onDestroy later unregisters. Network getters refresh the cache on each call, while battery
 * getters only return what the last broadcast stored. Location is lazy: the first coordinate read
 * asks for fine-location permission, and only a grant starts updates. getUUID reuses a key stored
 * in the app's files directory, or derives and saves one.
 */
package org.cocos2dx.lib;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.mylhyl.acp.AcpListener;
import com.snail.antifake.jni.EmulatorDetectUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.cocos2dx.lib.service.SDKClass;

public class DeviceInfo extends SDKClass {
    private static String TAG = "DeviceInfo";
    /**
     * Set by init; getInstance returns null until then, so getNetWorkType, getNetWorkName and the
     * location permission callback need init to have run.
     */
    private static DeviceInfo gInstance;
    
    public static int gBattery; // 剩余电量 0-100
    public static boolean gIsCharge; // 是否在充电
    public static String gNetworkName = "NONE"; // 网络分类 NONE/WIFI/MOBILE/2G/3G/4G/5G
    public static int gNetworkType = -1; // 网络类型 NONE=-1/0=Mobile/1=WIFI
    private final List<BroadcastReceiver> mReceivers = new ArrayList<>(); // unregistered in onDestroy
    
    public static DeviceInfo getInstance() {
        return gInstance;
    }
    
    @Override
    public void init(Context context) {
        super.init(context);
        gInstance = this;
        // Makes sure the app's files directory exists; getUUID reads and writes its key file
        // there.
        String path = this.getContext().getFilesDir().getAbsolutePath();
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        
        // 启动时获取并监控电池信息
        initBattery();
        
        // 初始化检测一下网络类型和强度
        initNetWorkSignal();
    }
    
    @Override
    public void onDestroy() {
        // Stops the location listener requested in initGPSLocation and unregisters every receiver
        // collected in mReceivers; removeUpdates is called whether or not updates were ever
        // requested.
        LocationManager locationManager = (LocationManager)getContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            locationManager.removeUpdates(mLocationListener);
        }
        for (BroadcastReceiver receiver : mReceivers) {
            getContext().unregisterReceiver(receiver);
        }
    }
    
    // 申请权限成功后，由权限检测回调调用
    public void initGPSLocation() {
        
        // Coordinates are zeroed first, so readers see 0,0 until a last-known location or the
        // first update arrives.
        gLongitude = 0;
        gLatitude = 0;
        // 开启定位
        AppActivity.getInstance().runOnUiThread(new Runnable() {
            @SuppressLint("MissingPermission")
            public void run() {
                try {
                    LocationManager locationManager = (LocationManager) AppActivity.getInstance().getSystemService(Context.LOCATION_SERVICE);
                    if (locationManager == null) {
                        return;
                    }
                    //获取所有可用的位置提供器
                    List<String> providers = locationManager.getProviders(true);
                    // With no enabled provider nothing is requested and the coordinates stay 0.
                    if (providers.size() == 0) {
                        return;
                    }
                    // Takes the first enabled provider in the list's order, with no ranking by
                    // accuracy.
                    String provider = providers.get(0);
                    //监视地理位置变化
                    locationManager.requestLocationUpdates(provider, 10000, 10, mLocationListener);
                    
                    //获取上次已知位置（开始位置）
                    Location location = locationManager.getLastKnownLocation(provider);
                    // The last known fix seeds the values at once; it is null when the provider
                    // has none yet.
                    if (location != null) {
                        gLongitude = location.getLongitude();
                        gLatitude = location.getLatitude();
                    }
                }
                catch (SecurityException e) {
                    e.printStackTrace();
                    Log.e(TAG, "没有授权定位权限");
                }
            }
        });
    }
    
    /**
     * The same object is registered in initGPSLocation and removed in onDestroy. Each fix
     * overwrites the static coordinates; the other callbacks do nothing.
     */
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                gLongitude = location.getLongitude();
                gLatitude = location.getLatitude();
                Log.d(TAG, String.valueOf(gLongitude) + "_" + String.valueOf(gLatitude));
            }
        }
        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }
        @Override
        public void onProviderEnabled(String provider) {
        }
        @Override
        public void onProviderDisabled(String provider) {
        }
    };
    
    /**
     * Keeps checkLocationPermission from asking again while a request is pending or after a grant;
     * a denial clears it so the next coordinate read asks again.
     */
    private static boolean gIsCheckLocationPermission = false;
    private static double gLongitude;
    private static double gLatitude;
    
    private static void checkLocationPermission() {
        if (gIsCheckLocationPermission) {
            return;
        }
        // Set before the request so repeated coordinate reads made before the answer do not stack
        // up more requests.
        gIsCheckLocationPermission = true;
        // 获取位置权限
        String permissions = Manifest.permission.ACCESS_FINE_LOCATION;
        AppActivity.getInstance().checkPermission(permissions, new AcpListener() {
            @Override
            public void onGranted() {
                // A grant starts location updates through the instance published by init.
                DeviceInfo.getInstance().initGPSLocation();
            }
            
            @Override
            public void onDenied(List<String> permissions) {
                // 下次再申请权限
                gIsCheckLocationPermission = false;
            }
        }, org.cocos2dx.qp.R.string.permission_location);
    }
    
    /**
     * 初始化电池信息
     */
    
    public void initBattery() {
        // Each receiver is kept in mReceivers so onDestroy can unregister it.
        BatteryReceiver receiver = new BatteryReceiver();
        AppActivity.getInstance().registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        mReceivers.add(receiver);
        receiver = new BatteryReceiver();
        AppActivity.getInstance().registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        mReceivers.add(receiver);
    }
    
    /**
     * 初始化网络类型
     */
    
    public void initNetwork() {
        // The cache is reset first, so any early return (no ConnectivityManager, no active or
        // connected network) leaves type -1 and name NONE.
        gNetworkType = -1;
        gNetworkName = "NONE";
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            // A connected network that is neither WIFI nor MOBILE, such as ethernet, also stays
            // -1/NONE.
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                gNetworkType = 1;
                gNetworkName = "WIFI";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                gNetworkType = 0;
                // Maps the radio subtype to a generation label; for example NETWORK_TYPE_HSPAP
                // gives 3G and NETWORK_TYPE_LTE gives 4G, while an unlisted code falls to the name
                // check below.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_NR:
                        gNetworkName = "5G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        gNetworkName = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        gNetworkName = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        gNetworkName = "4G";
                        break;
                    default:
                        // 以下几种视为3G：TD-SCDMA，WCDMA，CDMA2000
                        String subtypeName = info.getSubtypeName();
                        // The match ignores case, so a subtype name of wcdma also gives 3G; any
                        // other name gives MOBILE.
                        if (subtypeName.equalsIgnoreCase("TD-SCDMA") || subtypeName.equalsIgnoreCase("WCDMA") || subtypeName.equalsIgnoreCase("CDMA2000")) {
                            gNetworkName = "3G";
                        } else {
                            gNetworkName = "MOBILE";
                        }
                        break;
                }
            }
        }
    }
    
    /**
     * 刷新网络类型，与当前连接不一致时重置
     */
    
    public void refreshNetWork() {
        // A cleared cache (-1) is re-read first, so the comparison below sees current values.
        if (gNetworkType == -1) {
            initNetwork();
        }
        boolean isWifi = false;
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    isWifi = true;
                }
            }
        }
        
        // Cached 0 (mobile) while on WIFI, or cached 1 (WIFI) while not on WIFI, is a mismatch; a
        // cached -1 matches neither side and is left as is.
        boolean isNetworkMismatch = (gNetworkType == (isWifi ? 0 : 1));
        // A mismatch only clears the cache: the caller gets -1/NONE this time, and the next call
        // re-reads through initNetwork.
        if (isNetworkMismatch) {
            gNetworkType = -1;
            gNetworkName = "NONE";
        }
    }
    
    /**
     * 初始化网络变化广播监听
     */
    
    public void initNetWorkSignal() {
        // Each connectivity change goes to SignalReceiver, which clears the cache and refreshes
        // it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); //注册广播接收
        SignalReceiver signalReceiver = new SignalReceiver();
        AppActivity.getInstance().registerReceiver(signalReceiver, intentFilter);
        mReceivers.add(signalReceiver);
    }
    
    
    /**
     * 获取 wifi 信号强度，0-4
     */
    
    public static int getWifiSignal() { // 获取 wifi 强度
        // Uses the cached type without refreshing it, so it gives 0 unless the last refresh
        // recorded WIFI.
        if (gNetworkType != 1) {
            return 0;
        }
        WifiManager wifiManager = (WifiManager) AppActivity.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return 0;
        }
        
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // A null BSSID, meaning no associated access point, gives 0.
        if (wifiInfo.getBSSID() == null) {
            return 0;
        }
        
        // calculateSignalLevel maps the RSSI onto 5 levels, 0 to 4, with a less negative RSSI
        // giving a higher level.
        return WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5); // 强度范围 0~4，0：无信号
    }
    
    public static int getMobileSignal() {
        // Relies on the cached type without refreshing it and gives 0 unless it is 0 (mobile).
        if (gNetworkType != 0) {
            return 0;
        }
        TelephonyManager tm = (TelephonyManager) AppActivity.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        int simState = tm.getSimState();
        // No SIM or an unknown SIM state gives 0 before any cell is read.
        if (simState == TelephonyManager.SIM_STATE_ABSENT || simState == TelephonyManager.SIM_STATE_UNKNOWN) {
            return 0;
        }
        
        // Start value for the strongest reading; if no cell can be read it stays -100 and the
        // mapping below gives level 1.
        int signalMax = -100;
        // 一个手机能识别出来的基站可能有 N 个（注意是一个手机，不是一个基站）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // A null list leaves signalMax at -100.
            List<CellInfo> cellInfos = tm.getAllCellInfo();
            if (cellInfos != null) {
                for (CellInfo cellInfo : cellInfos) {
                    // Sentinel below every bucket, so a cell of an unhandled type, or a WCDMA cell
                    // below JELLY_BEAN_MR2, never raises signalMax.
                    int signal = -1000;
                    try {
                        if (cellInfo instanceof CellInfoGsm) {
                            signal = ((CellInfoGsm) cellInfo).getCellSignalStrength().getDbm(); // GSM（2G）
                        } else if (cellInfo instanceof CellInfoCdma) {
                            signal = ((CellInfoCdma) cellInfo).getCellSignalStrength().getDbm(); // CDMA（2G）
                        } else if (cellInfo instanceof CellInfoWcdma) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                signal = ((CellInfoWcdma) cellInfo).getCellSignalStrength().getDbm(); // WCDMA（3G）
                            }
                        } else if (cellInfo instanceof CellInfoLte) {
                            signal = ((CellInfoLte) cellInfo).getCellSignalStrength().getDbm(); // LTE（4G）
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cellInfo instanceof CellInfoNr) {
                            signal = ((CellInfoNr) cellInfo).getCellSignalStrength().getDbm(); // NR（5G SA）
                        }
                        // Keeps the strongest dBm across all cells; cells at -98 and -82 leave
                        // -82.
                        if (signalMax < signal) {
                            signalMax = signal;
                        }
                    } catch (Exception e) {
                        // A cell whose reading throws is logged and skipped, and the loop goes on.
                        Log.d(TAG, e.toString());
                    }
                }
            }
        }
        
        // signalMax < -105: 0
        // -105 <= signalMax < -95: 1
        // -95 <= signalMax < -85: 2
        // -85 <= signalMax < -75: 3
        // -75 <= signalMax < -65: 4
        // -65 <= signalMax : 5
        int signal = 0;
        // Checks thresholds from the top down; tracing -82, it fails >= -65 and >= -75 but passes
        // >= -85, giving 3.
        if (signalMax >= -65) {
            signal = 5;
        } else if (signalMax >= -75) {
            signal = 4;
        } else if (signalMax >= -85) {
            signal = 3;
        } else if (signalMax >= -95) {
            signal = 2;
        } else if (signalMax >= -105) {
            signal = 1;
        }
        return signal;
    }
    
    /**
     * Returns what the last battery broadcast stored, 0 before any has arrived.
     */
    public static int getBattery() {
        return gBattery;
    }
    
    public static boolean isCharge() {
        return gIsCharge;
    }
    
    public static int getNetWorkType() {
        // Refreshes before reading, so a changed connection reads as -1 once and as the new type
        // on the next call.
        getInstance().refreshNetWork();
        return gNetworkType;
    }
    
    public static String getNetWorkName() {
        getInstance().refreshNetWork();
        return gNetworkName;
    }
    
    /**
     * Returns the key stored in the package-named .uuid file; a missing, unreadable or empty file
     * leads to hashing device identifiers with MD5 into a new key that is then saved.
     */
    public static String getUUID() {
        // 获取包名，作为文件名
        String fileName = AppActivity.getInstance().getPackageName() + ".uuid";
        String filePath = AppActivity.getInstance().getFilesDir().getAbsolutePath();
        
        // Default that the file contents or the derived hash replace below.
        String uuid = UUID.randomUUID().toString().replace("-", "");
        // 1.获取指定文件信息
        try {
            String dir = filePath + "/" + fileName;
            File file = new File(dir);
            // Any exception here, including a missing file, falls through to deriving a new key.
            FileInputStream is = new FileInputStream(file);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            uuid = new String(buffer, "UTF-8");
            // 内容为空时，按照下面的逻辑重新生成uuid
            if (!uuid.isEmpty()) {
                return uuid;
            }
        } catch (Exception e) { // 本地没有创建过 uuid 文件，直接从系统获取
        }
        
        StringBuilder sb = new StringBuilder();
        // 获取IMEI码；IMEI（International Mobile Equipment Identity）是国际移动设备身份码的缩写，国际移动装备辨识码，是由15位数字组成的”电子串号”，它与每台手机一一对应，而且该码是全世界唯一的。 其组成为： 8位数(TAC(6)+FAC(2)) + 6位数(SNR) + 1位数(SP)
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) AppActivity.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception leaves deviceId empty, and it is then left out of the seed.
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // 设备的64位 Android ID
        String androidId = "";
        try {
            ContentResolver contentResolver = AppActivity.getInstance().getContentResolver();
            androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // SerialNo
        String serialNo = getSerialNo();
        
        // devIdShort，由 Build 信息拼出的一串数字，同一款型号的手机理论上都是一样的
        String devIdShort = "";
        try {
            // A fixed prefix plus eight digits, each a Build string's length mod 10; a MODEL of 12
            // characters adds 2. That string's hash and SERIAL's hash form a UUID, used as hex
            // without dashes.
            devIdShort = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                    Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 +
                    Build.ID.length() % 10 + Build.MODEL.length() % 10 +
                    Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
            UUID deviceUuid = new UUID(devIdShort.hashCode(), Build.SERIAL.hashCode());
            devIdShort = deviceUuid.toString().replace("-", "");
        } catch (Exception e) {
            e.printStackTrace();
            // On failure this part is left out of the seed.
            devIdShort = "";
        }
        
        // 拼接字符串
        if (deviceId != null && deviceId.length() > 0) {
            sb.append(deviceId);
            sb.append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            sb.append(androidId);
            sb.append("|");
        }
        if (serialNo != null && serialNo.length() > 0) {
            sb.append(serialNo);
            sb.append("|");
        }
        if (devIdShort != null && devIdShort.length() > 0) {
            sb.append(devIdShort);
        }
        
        try {
            String seed = "";
            if (sb.length() > 0) {
                seed = sb.toString();
            } else { // 避免所有信息都获取不到的情况，做出判断并给个值
                // With every identifier empty the seed is random, so the key then differs each
                // time it has to be derived.
                seed = UUID.randomUUID().toString().replace("-", "");
            }
            
            // MD5 gives 16 bytes, written below as 32 lowercase hex characters.
            byte[] hash = MessageDigest.getInstance("MD5").digest(seed.getBytes("UTF-8"));
            sb = new StringBuilder(hash.length * 2);
            
            for (byte b : hash) {
                // Pads single-digit values: byte 0x0A gives 0a, and byte -1 is masked to 255 and
                // gives ff.
                if ((b & 0xFF) < 0x10) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(b & 0xFF));
            }
            
            uuid = sb.toString();
            // Saves the key so later calls read it from the file; if writing fails the computed
            // key is still returned but not saved.
            String dir = filePath + "/" + fileName;
            File file = new File(dir);
            FileOutputStream os = new FileOutputStream(file);
            os.write(uuid.getBytes("UTF-8"));
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return uuid;
    }
    
    public static float getLongitude() {
        // Asks for permission on first use but returns the cached value at once, so early calls
        // get 0 until a fix arrives; the double is narrowed to float.
        checkLocationPermission();
        return (float)gLongitude;
    }
    
    public static float getLatitude() {
        checkLocationPermission();
        return (float)gLatitude;
    }
    
    /**
     * 获取系统属性 SystemProperties 的值
     */
    
    public static String getSystemProperties(String propName) {
        // A null or empty name returns the empty string without touching reflection.
        if (propName == null || propName.equals("")) {
            return "";
        }
        
        try {
            // SystemProperties is not public API, so it is reached by reflection. Any failure
            // returns "". get is static, so no instance is needed.
            Class<?> classType = Class.forName("android.os.SystemProperties");
            Method getMethod = classType.getMethod("get", String.class, String.class);
            // 读取属性值，默认值为空
            return (String) getMethod.invoke(null, propName, "");
        } catch (Exception e) {
            Log.v(TAG, "getSystemProperties " + propName + " 异常 " + e.getMessage());
        }
        
        return "";
    }
    
    /**
     * 获取SerialNo
     */
    
    public static String getSerialNo() {
        // A serial of unknown is reported as empty, so getUUID leaves it out of the seed.
        String serialNo = Build.SERIAL;
        if (!serialNo.equals("") && !serialNo.equals("unknown")) {
            return serialNo;
        }
        
        return "";
    }
    
    /**
     * 获取macAddress
     */
    
    public static String getMacAddress() {
        String address = "";
        try {
            String interfaceName = "wlan0";
            // With no interface of that name this is null, and the exception that follows is
            // caught, so the empty string is returned.
            NetworkInterface ni = NetworkInterface.getByName(interfaceName);
            byte[] mac = ni.getHardwareAddress();
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                if (sb.length() > 0) {
                    sb.append(":");
                }
                // Each byte as two lowercase hex digits joined by colons; bytes 0x0A and -1 give
                // 0a:ff.
                sb.append(String.format("%02x", b));
            }
            address = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return address;
    }
    
    /**
     * 是否模拟器
     * @return true是模拟器，false不是模拟器
     */
    
    public static boolean isSimulator() {
        return EmulatorDetectUtil.isEmulator(AppActivity.getInstance());
    }
    
    /**
     * 获得当前的apk版本号
     */
    
    public static String getAppVersion() {
        String versionName = "0.0";
        try {
            versionName = AppActivity.getInstance().getPackageManager().getPackageInfo(AppActivity.getInstance().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be found reports 0.0.
            return "0.0";
        }
        return versionName;
    }
    
    /**
     * 获取系统版本
     */
    
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
    
    /**
     * 获取手机型号
     */
    
    public static String getSystemModel() {
        return Build.MODEL;
    }
    
    /**
     * 获取手机品牌
     */
    
    public static String getDeviceBrand(){
        return Build.BRAND;
    }
    
    /**
     * Writes the level and charging state into the static fields read by getBattery and isCharge.
     */
    class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive (Context context, Intent intent){
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // Missing extras give level 0 and an unknown status, so battery reads 0 and not
                // charging.
                int battery = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                // Integer percentage of the raw level; level 45 of scale 50 gives 90, and a
                // missing scale counts as 100.
                battery = battery * 100 / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // 同步数据供其它 API 使用
                gBattery = battery;
                // A full battery reads as not charging.
                gIsCharge = status == BatteryManager.BATTERY_STATUS_CHARGING;
            }
        }
    }
    
    /**
     * Clears the cache so that refreshNetWork re-reads it through initNetwork on each connectivity
     * change.
     */
    class SignalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive (Context context, Intent intent){
            // 监听到网络变化时刷新网络类型
            gNetworkType = -1;
            gNetworkName = "NONE";
            DeviceInfo.getInstance().refreshNetWork();
        }
    };
    
}
