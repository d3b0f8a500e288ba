/*
 * Checks the device queries that Lua reaches through LuaInterface and DeviceInfo, against
 * Robolectric's shadow system services. These cover battery, connection type and signal, the
 * stored UUID, location with its permission flow, clipboard, locale and currency, window settings,
 * installed SDK modules, manifest metadata and emulator detection. connect() changes the active
 * network and broadcasts CONNECTIVITY_ACTION, so the app's receiver updates what it reports. Most
 * checks read the value straight after a broadcast plus idle(), because the app's receivers run on
 * the main thread.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

public class DeviceTest extends AppTestBase {
    private void connect(int type, int subtype) {
        // A negative type stands for no connection: the active network info becomes null.
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is only handled once the main thread runs its tasks.
        idle();
    }

    @Test
    public void batteryBroadcastGivesPercentAndCharging() {
        // Level 45 of scale 50 must read as 45 * 100 / 50 = 90 percent; status 2 is
        // BatteryManager.BATTERY_STATUS_CHARGING.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50).putExtra("status", 2));
        idle();
        assertEquals(90, LuaInterface.getBattery());
        assertTrue(LuaInterface.isCharge());
        // With no scale extra, level 100 must still read as 100 percent. Status 5,
        // BATTERY_STATUS_FULL, must count as not charging.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 100).putExtra("status", 5));
        idle();
        assertEquals(100, LuaInterface.getBattery());
        assertFalse(LuaInterface.isCharge());
    }

    @Test
    public void networkTypeAndNameFollowTheConnection() {
        connect(ConnectivityManager.TYPE_WIFI, 0);
        // Wi-Fi reads as type 1 and name "WIFI".
        assertEquals(1, LuaInterface.getNetWorkType());
        assertEquals("WIFI", LuaInterface.getNetWorkName());

        // Without a broadcast the stale Wi-Fi value is first reset, then looked up again.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                        TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals(-1, LuaInterface.getNetWorkType());
        assertEquals(0, LuaInterface.getNetWorkType());
        // Once looked up again, LTE on mobile reads as type 0 and name "4G".
        assertEquals("4G", LuaInterface.getNetWorkName());

        connect(-1, 0);
        // With no active network, the broadcast path gives type -1 and name "NONE" straight away.
        assertEquals(-1, LuaInterface.getNetWorkType());
        assertEquals("NONE", LuaInterface.getNetWorkName());
    }

    @Test
    public void signalLevels() {
        // Before any connection is set up, the Wi-Fi signal level is 0.
        assertEquals(0, LuaInterface.getWifiSignal());
        connect(ConnectivityManager.TYPE_WIFI, 0);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setBSSID("00:11:22:33:44:55");
        shadowOf(wifi).setRssi(-50);
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // An RSSI of -50 on a Wi-Fi connection must read as level 4, while the mobile level stays
        // 0.
        assertEquals(4, LuaInterface.getWifiSignal());
        assertEquals(0, LuaInterface.getMobileSignal());

        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setAllCellInfo(Arrays.asList(
                CellInfoGsmBuilder.newBuilder().setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-110).build()).build(),
                CellInfoLteBuilder.newBuilder().setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-80).build()).build()));
        // The mobile level is expected to be 3 with these two cells, on a mobile connection and
        // with a ready SIM.
        assertEquals(3, LuaInterface.getMobileSignal());
        // Off Wi-Fi, the Wi-Fi level falls back to 0.
        assertEquals(0, LuaInterface.getWifiSignal());
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // Without a SIM, the mobile level is 0 even though cells are still listed.
        assertEquals(0, LuaInterface.getMobileSignal());
    }

    @Test
    public void uuidIsCachedInItsFile() throws Exception {
        String uuid = LuaInterface.getUUID();
        // The UUID is 32 lowercase hex characters and stays the same between calls.
        assertTrue(uuid.matches("[0-9a-f]{32}"));
        assertEquals(uuid, LuaInterface.getUUID());
        File file = new File(activity.getFilesDir(), activity.getPackageName() + ".uuid");
        // The file in the app's files directory holds exactly the UUID text and nothing else.
        assertEquals(uuid, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        Files.write(file.toPath(), "cached".getBytes("UTF-8"));
        // Whatever the file holds is returned as it stands, so the value is read back from the
        // file and not checked for form.
        assertEquals("cached", LuaInterface.getUUID());
    }

    @Test
    public void locationIsAskedAgainAfterDenialAndFilledAfterGrant() {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(116.5);
        fix.setLatitude(39.5);
        // Every provider gets the same fix, whichever one the app asks for.
        for (String provider : lm.getAllProviders()) shadowOf(lm).setLastKnownLocation(provider, fix);

        // Without permission the first query gives 0 and leaves a rationale dialog for
        // answerPermissions to tap.
        assertEquals(0f, LuaInterface.getLongitude(), 0f);
        answerPermissions(activity, false);
        // After a denial the app shows the permission_denied message.
        assertEquals(activity.getString(org.cocos2dx.qp.R.string.permission_denied),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Still 0 after the denial; the permission must be asked for again, which the next
        // answerPermissions grants.
        assertEquals(0f, LuaInterface.getLatitude(), 0f);
        answerPermissions(activity, true);
        // Values such as 116.5, 39.5, 2.25 and 48.75 are exact in float, so a delta of 0 works.
        assertEquals(116.5f, LuaInterface.getLongitude(), 0f);
        assertEquals(39.5f, LuaInterface.getLatitude(), 0f);

        Location update = new Location(LocationManager.GPS_PROVIDER);
        update.setLongitude(2.25);
        update.setLatitude(48.75);
        // A simulated update reaches only listeners that are already registered, so after the
        // grant the app must be listening for updates, not only reading the last fix.
        shadowOf(lm).simulateLocation(update);
        idle();
        assertEquals(2.25f, LuaInterface.getLongitude(), 0f);
        assertEquals(48.75f, LuaInterface.getLatitude(), 0f);
    }

    @Test
    public void clipboardRoundTripAndEmpty() {
        // An empty clipboard gives "", not null.
        assertEquals("", LuaInterface.getClipboard());
        assertTrue(LuaInterface.copyToClipboard("room 8"));
        assertEquals("room 8", LuaInterface.getClipboard());
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).clearPrimaryClip();
        // A cleared clip also gives "".
        assertEquals("", LuaInterface.getClipboard());
    }

    @Test
    public void sysInfoGivesLocaleAndCurrency() throws Exception {
        Locale.setDefault(Locale.US);
        // getSysInfo returns URL-encoded JSON whose fields follow the default locale, here set to
        // Locale.US.
        JSONObject info = new JSONObject(URLDecoder.decode(LuaInterface.getSysInfo(), "utf-8"));
        assertEquals("en_US", info.getString("NSLocaleIdentifier"));
        assertEquals("US", info.getString("NSLocaleCountryCode"));
        assertEquals("en", info.getString("NSLocaleLanguageCode"));
        assertEquals("USD", info.getString("NSLocaleCurrencyCode"));
        assertEquals("$", info.getString("NSLocaleCurrencySymbol"));
    }

    @Test
    public void windowCalls() {
        LuaInterface.setIsLandscape(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        LuaInterface.setIsLandscape(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        LuaInterface.setEditLayout(true);
        idle();
        // The change is posted to the main thread, hence the idle(). Only the adjust bits of
        // softInputMode are compared.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
                activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
        LuaInterface.goHome();
        // goHome starts an activity with the HOME category rather than finishing this one.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(LuaInterface.getIsSupportPortrait());
    }

    @Test
    public void installedSdkMetaDataAndVersion() {
        assertTrue(LuaInterface.isInstallSdk("SDKMob"));
        assertFalse(LuaInterface.isInstallSdk("SDKAws"));
        // A metadata key that is missing gives "", not null.
        assertEquals("ta-app-id", activity.getMetaData("TA_APP_ID", false));
        assertEquals("", activity.getMetaData("NO_SUCH_KEY", false));
        assertEquals("1.0.0", LuaInterface.getAppVersion());
        assertNotEquals("", LuaInterface.getSystemVersion());
        // getSystemProperties reads the named system property; the SDK level property must match
        // Build.VERSION.SDK_INT.
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), DeviceInfo.getSystemProperties("ro.build.version.sdk"));
        assertFalse(LuaInterface.isSimulator());
        ShadowBuild.setFingerprint("generic/sdk_gphone64/emu64:15/AE3A/1:userdebug/dev-keys");
        // The default Robolectric fingerprint must not count as a simulator; an emulator-style
        // fingerprint must.
        assertTrue(LuaInterface.isSimulator());
    }
}
