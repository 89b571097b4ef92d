/*
 * Wraps the platform Wi-Fi and connectivity services so the app can read the current network,
 * scan, save and enable Wi-Fi configurations, and join a device hotspot. Older devices join
 * through saved WifiConfiguration entries (createWifiConfiguration, then addNetwork). Android 10
 * and later use a WifiNetworkSpecifier request whose callback binds the whole process to the
 * joined network. That binding and callback are held in instance fields, so the matching
 * unregister method must run on the same instance. Some reads depend on call order: getIPAddress
 * reads the WifiInfo that getSSID or getNetWorkId last cached.
 */
package com.quadanex.cleanrobot.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Message;
import android.os.PatternMatcher;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.callback.RConnectCallBack;
import com.mivevo.utils.LogUtils;

import java.util.List;

public class NetworkUtil {
    private static final String TAG = "NetworkUtil";
    public static final int NETWORK_TYPE_NONE = 0;
    public static final int NETWORK_TYPE_MOBILE = 1;
    public static final int NETWORK_TYPE_WIFI = 2;
    /**
     * Taken from the application context, so it does not depend on the lifetime of the context
     * passed in.
     */
    private final WifiManager mWifiManager;
    private final Context context;
    /**
     * Cached by getSSID and getNetWorkId and read again by getIPAddress.
     */
    private WifiInfo mWifiInfo;
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * One-shot guard: setDiscountAnfConectWifi toggles Wi-Fi only on its first call per instance.
     */
    private boolean isDistCountWifi = true;

    public NetworkUtil(Context context) {
        this.context = context;
        mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        mWifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
    }

    private final ConnectivityManager mConnectivityManager;


    public boolean isEnable() {
        return mWifiManager.isWifiEnabled();// 判断wifi是否开启
    }

    public String getSSID() {
        // Refreshes the cached WifiInfo as a side effect, which getIPAddress relies on.
        mWifiInfo = mWifiManager.getConnectionInfo();
        int wifiState = mWifiManager.getWifiState();
        String ssid = "";
        if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
            ssid = mWifiInfo == null ? "" : mWifiInfo.getSSID();
            // The platform returns a named SSID wrapped in double quotes, so the first and last
            // characters are dropped: "Robot_01" (with quotes) becomes Robot_01.
            if (ssid.contains("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1).trim();
            }
            // The platform's placeholder for an undisclosed name is mapped to "", so callers see
            // one value for "no SSID".
            if (TextUtils.equals(ssid, "<unknown ssid>")) return "";
        }
        return ssid;
    }

    public int getIPAddress() {
        // Returns 0 until getSSID or getNetWorkId has cached a WifiInfo, and otherwise returns the
        // value from that last cached read.
        return mWifiInfo == null ? 0 : mWifiInfo.getIpAddress();
    }

    /**
     * Reads the int low byte first, so the lowest byte becomes the first octet: 0x0100A8C0 gives
     * 192.168.0.1.
     */
    public static String intToIp(int addr) {
        return (addr & 0xFF) + "." +
                ((addr >> 8) & 0xFF) + "." +
                ((addr >> 16) & 0xFF) + "." +
                (addr >> 24 & 0xFF);
    }

    public int getNetworkType() {
        NetworkInfo networkInfo;
        // From Android 6 the active Network handle is queried first, and the older
        // getActiveNetworkInfo call is the fallback when no handle exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = mConnectivityManager.getActiveNetwork();
            if (network != null) {
                LogUtils.i(TAG, "network : " + network.toString());
                networkInfo = mConnectivityManager.getNetworkInfo(network);
            } else {
                LogUtils.i(TAG, "network is null ! getActiveNetworkInfo");
                networkInfo = mConnectivityManager.getActiveNetworkInfo();
            }
        } else {
            networkInfo = mConnectivityManager.getActiveNetworkInfo();
        }
        if (networkInfo == null) {
            LogUtils.i(TAG, "networkInfo is null !");
            return NETWORK_TYPE_NONE;
        }
        LogUtils.i(TAG, "networkInfo : " + networkInfo.toString());
        NetworkInfo.State state = networkInfo.getState();
        // A network that exists but is still connecting or is disconnected counts as no network.
        if (!networkInfo.isConnected()) {
            LogUtils.i(TAG, "Network state = " + state);
            return NETWORK_TYPE_NONE;
        }
        int nType = networkInfo.getType();
        LogUtils.i(TAG, "networkInfo.getType() : " + nType);
        return getDeviceNetType(nType);
    }

    /**
     * Maps a ConnectivityManager type onto this class's three constants, and any type not listed
     * becomes mobile.
     */
    private int getDeviceNetType(int nType) {
        int netType;
        switch (nType) {
            case ConnectivityManager.TYPE_MOBILE:
                netType = NETWORK_TYPE_MOBILE;
                break;

            case ConnectivityManager.TYPE_WIFI:
                netType = NETWORK_TYPE_WIFI;
                break;

            // A VPN hides the underlying transport, so a non-empty Wi-Fi SSID is taken as meaning
            // the VPN runs over Wi-Fi.
            case ConnectivityManager.TYPE_VPN:
                String ssid = getSSID();
                if (!TextUtils.isEmpty(ssid)) {
                    netType = NETWORK_TYPE_WIFI;
                } else {
                    netType = NETWORK_TYPE_MOBILE;
                }
                break;
            case -1: // no network
                netType = NETWORK_TYPE_NONE;
                break;

            default:
                netType = NETWORK_TYPE_MOBILE;
                break;
        }
        return netType;
    }

    public void startScan() {
        LogUtils.i(TAG, "startScan");
        mWifiManager.startScan();
    }

    public List<ScanResult> getScanResults() {
        List<ScanResult> scanResults = mWifiManager.getScanResults();// 得到扫描结果
        LogUtils.i(TAG, "getScanResult : " + scanResults);
        return scanResults;
    }

    public int getNetWorkId() {
        mWifiInfo = mWifiManager.getConnectionInfo(); // 得到连接信息
        return mWifiInfo == null ? -1 : mWifiInfo.getNetworkId(); // 得到连接的ID
    }

    /**
     * 添加执行 WifiConfiguration 信息的网络并连接
     */
    public boolean addNetwork(WifiConfiguration wcg) {
        boolean enableNetwork = false;
        try {
            int wcgID = mWifiManager.addNetwork(wcg);
            LogUtils.i(TAG, "addNetwork Id : " + wcgID);
            // -1 means the platform did not add the entry, for example when that SSID is already
            // saved. The existing id is then looked up. wcg.SSID must be in the quoted form the
            // saved list uses, as createWifiConfiguration produces.
            if (wcgID == -1) {
                wcgID = getAddedNetWorkId(wcg.SSID);
                LogUtils.i(TAG, "getAddedNetWorkId Id : " + wcgID);
            }
            boolean saved = mWifiManager.saveConfiguration();
            LogUtils.i(TAG, "saveConfiguration save : " + saved);
            // If the lookup also gave -1, enabling fails and false is returned. Any exception also
            // leaves the result false.
            enableNetwork = mWifiManager.enableNetwork(wcgID, true);
            LogUtils.i(TAG, "enableNetwork enable : " + enableNetwork);
        } catch (Exception e) {
            LogUtils.e(TAG, "addNetwork Exception : ", e);
        }
        return enableNetwork;
    }

    private int getAddedNetWorkId(String ssid) {
        // Without fine-location permission the saved list is not read and -1 is reported as "not
        // found".
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return -1;
        }
        List<WifiConfiguration> networksList = mWifiManager.getConfiguredNetworks();
        if (networksList != null && !networksList.isEmpty()) {
            for (WifiConfiguration wifiConfig : networksList) {
                // Returns the first saved entry whose quoted SSID matches, or -1 if none does.
                if (TextUtils.equals(wifiConfig.SSID, ssid)) {
                    return wifiConfig.networkId;
                }
            }
        }
        return -1;
    }

    public void enableNetworkId(int netWorkId) {
        try {
            boolean enableNetwork = mWifiManager.enableNetwork(netWorkId, true);
            LogUtils.i(TAG, "enableNetwork enable : " + enableNetwork);
        } catch (Exception e) {
            LogUtils.e(TAG, "enableNetworkId Exception:", e);
        }
    }

    /**
     * 创建WifiConfiguration
     */
    public WifiConfiguration createWifiConfiguration(String SSID) {
        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        wifiConfiguration.allowedAuthAlgorithms.clear();
        wifiConfiguration.allowedGroupCiphers.clear();
        wifiConfiguration.allowedKeyManagement.clear();
        wifiConfiguration.allowedPairwiseCiphers.clear();
        wifiConfiguration.allowedProtocols.clear();
        // Saved configurations store SSIDs in double quotes, and the SSID is quoted here to match
        // that form.
        wifiConfiguration.SSID = "\"" + SSID + "\"";
        // Builds an open network with no key management, so the result suits only hotspots without
        // a password.
        wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        // Up to Android 7.1 an empty WEP key is also set in slot 0.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            wifiConfiguration.wepKeys[0] = "\"" + "\"";
            wifiConfiguration.wepTxKeyIndex = 0;
        }
        return wifiConfiguration;
    }

    /**
     * 打开或关闭wifi
     */
    public void setWifiEnabled(boolean flag) {
        // Calls the platform only when the requested state differs from the current one, so a
        // repeated call is a no-op.
        if (flag && !mWifiManager.isWifiEnabled()) {
            LogUtils.i(TAG, "setWifiEnabled true");
            mWifiManager.setWifiEnabled(true);
        } else if (!flag && mWifiManager.isWifiEnabled()) {
            LogUtils.i(TAG, "setWifiEnabled false");
            mWifiManager.setWifiEnabled(false);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void connectDeviceApAboveQ(Context context, String SSID, String pwd, RConnectCallBack callBack) {
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
        // From Android 10 an app cannot switch Wi-Fi on itself, so if it is still off the user is
        // sent to the system connectivity panel.
        if (!mWifiManager.isWifiEnabled()) {
            Log.i(TAG, "用户需要打开wifi开关");
            Intent panelIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
            context.startActivity(panelIntent);
        }
        final WifiNetworkSpecifier specifier = new WifiNetworkSpecifier.Builder()
                .setSsidPattern(new PatternMatcher(SSID, PatternMatcher.PATTERN_PREFIX))
                .setWpa2Passphrase(pwd)
                .build();
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_FOREGROUND)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING)
                .setNetworkSpecifier(specifier).build();
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reset on every call so that each new request reports success once.
        isGoToConnect = true;
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                Log.e(TAG, "onAvailable success");
                Log.e(TAG, "network : " + network.toString());
                // onAvailable can fire again for the same request, and the flag limits the bind
                // and the doConnect(true) call to the first time.
                if (isGoToConnect) {
                    // Routes all of this process's traffic through the hotspot until
                    // unregisterNetworkCallback unbinds it.
                    connectivityManager.bindProcessToNetwork(network);
                    callBack.doConnect(true);
                    isGoToConnect = false;
                }
            }

            @Override
            public void onUnavailable() {
                Log.e(TAG, "onUnavailable fail");
                // Reported every time the system gives up on the request.
                callBack.doConnect(false);
            }
        };
        if (connectivityManager != null) {
            connectivityManager.requestNetwork(request, networkCallback);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void unregisterNetworkCallback() {
        // Unbinds the process before dropping the callback. The fields stay set, so a later call
        // repeats both steps on the same callback.
        if (connectivityManager != null) {
            connectivityManager.bindProcessToNetwork(null);
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
    }

    private boolean isGoToConnect = true;

    @SuppressLint("NewApi")
    public void setDeviceWifi(Context mContext, String SSID, String pwd, WeakHandler handler, int targetSdkVersion) {
        // Saved for showTipConnectRunnable, which reads both fields when it runs.
        this.mContext = mContext;
        mSSID = SSID;
        // Acts only when both the device and the given target SDK are Android 10 or later.
        // Otherwise the call only stores the context and SSID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && targetSdkVersion >= Build.VERSION_CODES.Q) {
            final WifiNetworkSpecifier specifier = new WifiNetworkSpecifier.Builder()
                    .setSsidPattern(new PatternMatcher(SSID, PatternMatcher.PATTERN_PREFIX))
                    .setWpa2Passphrase(pwd)
                    .build();
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .setNetworkSpecifier(specifier).build();
            connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(@NonNull Network network) {
                    // A successful or failed join cancels any pending "connect to the hotspot"
                    // toast.
                    handler.removeCallbacks(showTipConnectRunnable);
                    connectivityManager.bindProcessToNetwork(network);
                    if (network != null) {
                        Message message = new Message();
                        message.obj = SSID;
                        // The handler receives what = 2 with the requested SSID in obj.
                        message.what = 2;
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onUnavailable() {
                    handler.removeCallbacks(showTipConnectRunnable);
                }
            };
            connectivityManager.requestNetwork(request, networkCallback);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void unregisterConnectivityManager() {
        // Both fields are cleared below, so a second call does nothing until a new request is
        // made.
        if (connectivityManager != null && networkCallback != null) {
            connectivityManager.bindProcessToNetwork(null);
            connectivityManager.unregisterNetworkCallback(networkCallback);
            connectivityManager = null;
            networkCallback = null;
            //激活WIFI
            mWifiManager.setWifiEnabled(false);
            // Blocks the calling thread for 1.5 seconds between switching Wi-Fi off and on again.
            sleepCurrentThread(1500);
            mWifiManager.setWifiEnabled(true);
        }
    }

    public boolean removeWifiConfig(String SSID) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> wifiConfigurationList = mWifiManager.getConfiguredNetworks();
        // Wi-Fi off or the saved networks unreadable: nothing can be removed.
        if (wifiConfigurationList == null) {
            return false;
        }
        // Quoted to match the stored form, as createWifiConfiguration does.
        SSID = "\"" + SSID + "\"";
        Log.i("info", "removeWifiConfig  SSID:" + SSID);
        boolean isRemoveFlag = false;
        for (WifiConfiguration config : wifiConfigurationList) {
            Log.i("info", "removeWifiConfig  config.SSID:" + config.SSID);
            // Only the first matching entry is removed. The method returns that removal's result,
            // or false when no entry matches.
            if (SSID.equals(config.SSID)) {
                boolean result = wifiManager.removeNetwork(config.networkId);
                Log.i("info", "removeWifiConfig  result:" + result);
                wifiManager.saveConfiguration();
                isRemoveFlag = result;
                break;
            }
        }
        return isRemoveFlag;
    }

    public void setDiscountAnfConectWifi() {
        if (isDistCountWifi) {
            isDistCountWifi = false;
            //激活WIFI
            mWifiManager.setWifiEnabled(false);
            // Like unregisterConnectivityManager, this blocks the caller for 1.5 seconds.
            sleepCurrentThread(1500);
            mWifiManager.setWifiEnabled(true);
        }
    }

    private Context mContext;
    private String mSSID;
    /**
     * Reads mContext and mSSID, which setDeviceWifi must have set before this runs.
     */
    private final Runnable showTipConnectRunnable = new Runnable() {
        @Override
        public void run() {
            RobotToast.getInstance(mContext).show(mContext.getString(R.string.please_click_connect_devicxxe_hot_spot) + mSSID);
        }
    };


    private void sleepCurrentThread(int time) {
        try {
            // An interrupted sleep is only logged, so the caller goes on early without an error.
            Thread.sleep(time);
        } catch (Exception e) {
            LogUtils.i(TAG, "Thread.sleep Exception : " + e);
        }
    }


}
