/*
 * Scans for Wi-Fi networks and connects to a chosen one through the platform WifiManager, using
 * one shared instance that initWifiUtils must set up before any other call. connectWifi runs each
 * attempt on a new thread. The attempt builds or reuses a saved network configuration, enables it,
 * and arms a ten-second timeout on a main-looper Handler, which retries until the attempt limit is
 * reached. The broadcast receiver and the Handler decide the outcome from network, supplicant and
 * timeout events, and the isConnectReported flag lets only the first success or failure of each
 * attempt reach the registered WifiStateListener. Scanning is a Handler loop: it starts a scan,
 * waits for results or a three-second timeout, and hands converted WifiItemInfo lists to the scan
 * delegate on the main thread.
 */
package com.huawei.networkenergy.appplatform.link.wifi;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.ErrCode;
import com.huawei.networkenergy.appplatform.common.utils.StringUtil;
import com.huawei.secure.android.common.intent.SafeBroadcastReceiver;
import com.huawei.secure.android.common.intent.SafeIntent;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class WifiLinkUtils {
    private static final String TAG = "WifiLinkUtils";

    /**
     * Milliseconds the Handler waits after enabling a network before it checks the result; every
     * retry arms it again.
     */
    private static final int TRY_CONNECT_TIMEOUT = 10 * 1000;

    /**
     * ApHandler message codes 0 to 4 must stay distinct, because hasMessages and removeMessages
     * select pending messages by this code alone.
     */
    private static final int HANDLE_WIFI_TIME_OUT = 0;

    private static final int HANDLE_WIFI_CONNECT_ERROR = 1;

    private static final int HANDLE_SCAN_WIFI = 2;

    private static final int HANDLE_SCAN_WIFI_TIME_OUT = 3;

    private static final int HANDLE_PSW_ERR_DELAY_REPORT = 4;

    /**
     * The timeout handler increments the retry count and retries while the count is below this
     * value, so 3 means the first attempt plus two retries before CONNECT_TIME_OUT is reported.
     */
    private static final int MAX_TRY_CONNECT_TIME = 3;

    /**
     * Passed to registerReceiver, so mReceiver only gets broadcasts from senders that hold this
     * permission.
     */
    private static final String PERMISSION_BROADCAST = "com.pinnet.solar.permission.broadcast";

    /**
     * Used when startScan is given an interval of 0.
     */
    private static final int DEFAULT_SCAN_INTERVAL_TIME = 5 * 1000;

    /**
     * If no scan-results broadcast arrives within this many milliseconds of starting a scan, the
     * results are read anyway.
     */
    private static final int DEFAULT_SCAN_TIMEOUT = 3000;

    /**
     * Number of levels passed to calculateSignalLevel, so reported strengths range from 0 to 99.
     */
    public static final int MAX_SIGNAL_STRENGTH = 100;

    /**
     * Created lazily by getWifiUtils.
     */
    private static WifiLinkUtils mWifiUtils = null;

    private Application mApp;
    private WifiManager mWifiManager;

    private WifiStateListener mWifiStateChgListener;
    private WifiScanResultListDelegate mScanResultListDelegate = null;

    /**
     * Target SSID without quotes; it is wrapped in double quotes before being compared with the
     * connection SSID.
     */
    private String mSsidToConnected;
    /**
     * Kept so timeout retries can resend the password; it is set to null on success and on final
     * failure.
     */
    private String mPwd;

    /**
     * SSID of the latest attempt, whose saved configuration is removed after an authentication
     * error.
     */
    private String mConnectSSID;

    private WifiCipherType mEncType;
    /**
     * Reset to 0 by connectWifi and counted up by the timeout handler.
     */
    private int mRetryCount;
    /**
     * Bound to the main looper, so timeouts, scan steps and listener callbacks all run on the main
     * thread.
     */
    private Handler mHandler = new ApHandler(Looper.getMainLooper());

    /**
     * Set when a scan is requested and cleared when its results are taken or by stopScan;
     * getScanResult ignores results while it is false.
     */
    private boolean mIsStartScan;
    /**
     * Delay between scans; scan count 0 means scan without end, otherwise mScanTimeCnt counts
     * completed scans up to mScanTimes.
     */
    private int mScanInterval = 0;
    private int mScanTimeCnt = 0;
    private int mScanTimes = 0;

    /**
     * True whenever no outcome is pending; connectWifi sets it false and the first report sets it
     * true again, so later success or failure events are ignored. Its initial value keeps stray
     * events from being reported before any connect.
     */
    private boolean isConnectReported = true;

    private BroadcastReceiver mReceiver = new SafeBroadcastReceiver() {
        @Override
        public void onReceiveIntent(Context context, Intent rawIntent) {
            SafeIntent intent = new SafeIntent(rawIntent);
            String action = intent.getAction();

            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                getScanResult();

            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                // Only the settled enabled and disabled states reach the listener; the
                // transitional enabling and disabling states are dropped.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);

                if ((wifiState == WifiManager.WIFI_STATE_DISABLED) || (wifiState == WifiManager.WIFI_STATE_ENABLED)) {
                    exeWifiStatusChange(wifiState);
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) { //网络状态已变化执行的逻辑
                NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

                if (null == info) {
                    return;
                }

                Log.i(TAG, "WIFI STATE: " + info.getState());

                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    String ssid = getSSID();

                    // The connection SSID is compared in quoted form, so target MyAp matches
                    // "MyAp" with its quotes. A connection to any other network is ignored and the
                    // timeout keeps running.
                    if (!(("\"" + mSsidToConnected + "\"").equals(ssid))) {
                        Log.i(TAG, mSsidToConnected + " vs " + ssid);
                        Log.i(TAG, "connected network not match"); // 保证连接到了指定的网络

                        return;
                    }

                    mPwd = null;
                    exeWifiConnected();
                    // exeWifiConnected already removes the timeout unless this attempt was
                    // reported earlier; removing it here covers that case too.
                    mHandler.removeMessages(HANDLE_WIFI_TIME_OUT);
                } else {
                    Log.i(TAG, "WIFI STATE: " + info.getState());
                }
            } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {  // supplicant状态已变化执行的逻辑
                SupplicantState supplicantState = (SupplicantState) intent.getParcelableExtra(
                        WifiManager.EXTRA_NEW_STATE);

                Log.i(TAG, "WIFI SUPPLICANT STATE:" + supplicantState);

                int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);

                // Only an authentication error counts as a wrong password; other supplicant
                // changes are logged and otherwise ignored.
                if (error == WifiManager.ERROR_AUTHENTICATING) {
                    Log.i(TAG, "pwd err");

                    // The one-second delay, and the check for a pending message, turn a burst of
                    // authentication errors into one CONNECT_WRONG_PWD report; connectWifi drops a
                    // pending report when a new attempt starts.
                    if (!mHandler.hasMessages(HANDLE_PSW_ERR_DELAY_REPORT)) {
                        mHandler.sendEmptyMessageDelayed(HANDLE_PSW_ERR_DELAY_REPORT, 1000); // 密码错误延迟1秒上报错误
                    }

                    mHandler.removeMessages(HANDLE_WIFI_TIME_OUT);

                    // The saved configuration with the rejected password is removed, so a later
                    // attempt will not reuse it.
                    forgetNetworkBySSID(mConnectSSID);
                }
            }
        }
    };

    /**
     * createWifiInfo returns null for WIFICIPHER_INVALID.
     */
    public enum WifiCipherType {
        WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID;
    }

    /**
     * Gets the converted scan list, or null when the platform returned no results; it is called on
     * the main thread.
     */
    public interface WifiScanResultListDelegate {
        void procWifiList(List<WifiItemInfo> list);
    }

    /**
     * All three callbacks arrive on the main thread, from the receiver or from the Handler.
     */
    public interface WifiStateListener {
        void wifiStatusChange(int wifiState);

        void wifiConnected();

        void wifiConnectFail(int reason);
    }

    // android M 连接wifi.
    private int addNetWorkAndConnectOnAndroidM(String ssid, String password, WifiCipherType type) {
        // Returns 0 when an attempt is under way or the target is already connected, otherwise an
        // ErrCode value. A null password with a secured type selects the saved configuration;
        // otherwise a new configuration is added and enabled.
        int ret;

        if (TextUtils.isEmpty(ssid)) {
            return ErrCode.INVALID_SSID;
        }

        mConnectSSID = ssid;

        if (isWifiConnect()) {
            Log.i(TAG, "当前连接的wifi与想要连接的wifi是一致的" + ssid + "/" + getSSID());
            mHandler.removeMessages(HANDLE_WIFI_TIME_OUT);
            // Success is posted, so it is reported on the main thread after this call returns, not
            // from the worker thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    exeWifiConnected();
                }
            });

            return 0;
        }

        if ((null == password) && (type != WifiCipherType.WIFICIPHER_NOPASS)) { // 使用对应的配置连接
            // Returns INVALID_SSID when nothing is saved for this SSID.
            ret = useExsitCfgConnect(ssid);

            return ret;
        }

        WifiConfiguration wcg;

        // createWifiInfo also removes every saved network of the same SSID before the new one is
        // added.
        wcg = createWifiInfo(ssid, password, type);

        if (wcg == null) {
            return ErrCode.INVALID_SSID;
        }

        int netId;

        netId = mWifiManager.addNetwork(wcg);

        // When addNetwork fails with -1, the method falls back to any saved configuration for the
        // SSID.
        if (netId == -1) {
            ret = useExsitCfgConnect(ssid);

            return ret;
        }

        Log.i(TAG, "add netwokrd ok, network id:" + netId);

        boolean bEnable;

        bEnable = connectWifiNew(netId);
        // reconnect() is called inside the log text, so it runs whether or not enabling succeeded.
        Log.i(TAG, "enableNetwork, result:" + bEnable + "connected:" + mWifiManager.reconnect());

        if (true == bEnable) {
            // The timeout is armed only when enabling succeeded. A failed enable returns
            // ErrCode.CONNECT_NETWORK_FAIL, and connectWifi reports it at once.
            mHandler.sendEmptyMessageDelayed(HANDLE_WIFI_TIME_OUT, TRY_CONNECT_TIMEOUT);
            ret = 0;
        } else {
            ret = ErrCode.CONNECT_NETWORK_FAIL;
        }

        return ret;
    }

    private Method connectWifiByReflectMethod(final int netId) {
        // On API 17 through 28, looks for a declared WifiManager method named connect whose first
        // parameter is an int; the last match wins. It calls that method with netId and a proxy
        // ActionListener. Returns the method when the call was made, and null on other API levels,
        // when no method matches, or when the call throws.
        Method connectMethod = null;

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            //Reflection to `mWifiManager.connect` method
            //反射的当前实例的类信息
            Method[] methods = mWifiManager.getClass().getDeclaredMethods();

            for (Method name : methods) {
                if ("connect".equalsIgnoreCase(name.getName())) {
                    Class paramTypes[] = name.getParameterTypes();

                    if (paramTypes == null || paramTypes.length <= 0) {
                        continue;
                    }

                    if (!"int".equalsIgnoreCase(paramTypes[0].getName())) {
                        continue;
                    }

                    connectMethod = name;
                }
            }

            if (connectMethod == null) {
                return null;
            }

            InvocationHandler handler = new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    // The proxy handles both listener callbacks: on success it only logs; on
                    // failure args[0] holds the reason, and the network is enabled directly
                    // instead.
                    if (method.getName().equals("onSuccess")) {
                        Log.i(TAG, "reflect connect success");
                    } else {
                        Log.i(TAG, "reflect connect err: " + args[0]);
                        mWifiManager.enableNetwork(netId, true);
                    }

                    return null;
                }
            };

            try {
                Class[] listenerClazz = new Class[1];
                listenerClazz[0] = Class.forName("android.net.wifi.WifiManager$ActionListener");

                //生成代理类
                Object proxyObj = Proxy.newProxyInstance(this.getClass().getClassLoader(), listenerClazz, handler);

                // The outcome arrives later through the proxy; returning from invoke only means
                // the request was made.
                connectMethod.invoke(mWifiManager, netId, proxyObj);

            } catch (Throwable e) {
                e.printStackTrace();

                Log.e(TAG, "invokeConnectMethod Android " + Build.VERSION.SDK_INT + " error!", e);
                // A null result makes connectWifiNew fall back to enableNetwork.
                connectMethod = null;
            }
        }

        return connectMethod;
    }

    private boolean connectWifiNew(int netId) {
        // The current network is dropped before netId is enabled.
        mWifiManager.disconnect();

        boolean result = false;

        Method connectMethod;

        connectMethod = this.connectWifiByReflectMethod(netId);

        if (null == connectMethod) {
            result = mWifiManager.enableNetwork(netId, true);
        } else {
            // A reflective call counts as success at once; the connect timeout and the broadcasts
            // decide the real outcome.
            result = true;
        }

        return result;
    }

    // 创建netwrok信息
    private WifiConfiguration createWifiInfo(String ssid, String password, WifiCipherType type) {
        WifiConfiguration wcg;

        // SSID and keys are wrapped in double quotes, the form WifiConfiguration uses for
        // plain-text values.
        wcg = new WifiConfiguration();

        wcg.allowedAuthAlgorithms.clear();
        wcg.allowedGroupCiphers.clear();
        wcg.allowedKeyManagement.clear();
        wcg.allowedPairwiseCiphers.clear();
        wcg.allowedProtocols.clear();
        wcg.SSID = "\"" + ssid + "\"";
        Log.i(TAG, "Wifitype :" + type);

        // 先遗忘已保存的同名网络
        this.forgetNetworkBySSID(ssid);

        if (type == WifiCipherType.WIFICIPHER_NOPASS) {
            // Open network: no key management, and an empty first WEP key.
            wcg.wepKeys[0] = "";
            wcg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wcg.wepTxKeyIndex = 0;
        } else if (type == WifiCipherType.WIFICIPHER_WEP) {
            // hiddenSSID is set for WEP and WPA, which makes the platform probe for the network
            // even when it is not broadcasting its name.
            wcg.wepKeys[0] = "\"" + password + "\"";

            wcg.hiddenSSID = true;
            wcg.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            wcg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wcg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wcg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            wcg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            wcg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wcg.wepTxKeyIndex = 0;
        } else if (type == WifiCipherType.WIFICIPHER_WPA) {
            // WPA and WPA2 personal: a pre-shared key, with TKIP and CCMP allowed as both group
            // and pairwise ciphers.
            wcg.preSharedKey = "\"" + password + "\"";
            wcg.hiddenSSID = true;
            wcg.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);

            wcg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

            wcg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

            wcg.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);

            wcg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wcg.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        } else {
            // WIFICIPHER_INVALID yields null, and the caller returns ErrCode.INVALID_SSID.
            return null;
        }

        return wcg;
    }

    private boolean doConnectWifi(String ssid, String password, WifiCipherType type) {
        // Called on the connectWifi worker thread and also, for retries, from the Handler on the
        // main thread.
        if (!isWifiEnabled()) {
            Log.i(TAG, "connect fail for wifi not enabled");

            return false;
        }

        // 如果wifi正在开启，则需要等待开启完成
        while (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
            try {
                Thread.sleep(500); //毫秒
            } catch (InterruptedException e) {
                Log.e(TAG, "sleep", e);
            }
        }

        boolean success = false;

        Log.i(TAG, "android 版本：" + Build.VERSION.SDK_INT);
        int errCode = addNetWorkAndConnectOnAndroidM(ssid, password, type);

        if (errCode != 0) {
            Log.i(TAG, "connect " + ssid + " fail：" + errCode);
        }
        // reconnect is requested whatever the outcome.
        mWifiManager.reconnect();

        // connectWifi turns false into an immediate CONNECT_NETWORK_FAIL; timeout retries ignore
        // this result.
        success = (errCode == 0);

        return success;
    }

    private void exeScanResultListDelegate(final List<WifiItemInfo> list) {
        // The delegate is read when the Runnable runs, so a delegate replaced by startScan in the
        // meantime gets this list.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mScanResultListDelegate != null) {
                    mScanResultListDelegate.procWifiList(list);
                }
            }
        });
    }

    private void exeWifiConnectFail(int reason) {
        // Only the first outcome of an attempt is reported; a success after a failure, or the
        // reverse, is dropped.
        if (isConnectReported) {
            Log.i("TAG", "wifiConnectFail has report: " + reason);

            return;
        }

        isConnectReported = true;
        Log.i("TAG", "wifiConnectFail: " + reason);

        mHandler.removeMessages(HANDLE_WIFI_TIME_OUT);

        if (mWifiStateChgListener == null) {
            return;
        }

        mWifiStateChgListener.wifiConnectFail(reason);
    }

    private void exeWifiConnected() {
        // Same rule as exeWifiConnectFail: one report per attempt.
        if (isConnectReported) {
            Log.i("TAG", "wifiConnected has report");

            return;
        }

        isConnectReported = true;
        Log.i("TAG", "wifiConnected");

        mHandler.removeMessages(HANDLE_WIFI_TIME_OUT);

        if (mWifiStateChgListener == null) {
            return;
        }

        mWifiStateChgListener.wifiConnected();
    }

    private void exeWifiStatusChange(int wifiState) {
        Log.i("TAG", "wifiStatusChange");

        if (mWifiStateChgListener == null) {
            return;
        }

        mWifiStateChgListener.wifiStatusChange(wifiState);
    }

    private void getScanResult() {
        // Reached from the results broadcast and from the scan timeout; the first caller clears
        // mIsStartScan, so the other returns without reporting.
        final List<ScanResult> results = mWifiManager.getScanResults();

        if (!mIsStartScan) { //扫描请求可能会被取消
            return;
        }

        mIsStartScan = false;
        mHandler.removeMessages(HANDLE_SCAN_WIFI_TIME_OUT);

        // 一次扫描或者 有设置重复
        if (mScanTimes == 0) {
            //继续扫描
        } else if (++mScanTimeCnt >= mScanTimes) {
            //结束扫描
            mHandler.removeMessages(HANDLE_SCAN_WIFI);

            reportScanResult(results);

            return;
        }

        mHandler.removeMessages(HANDLE_SCAN_WIFI);
        mHandler.sendEmptyMessageDelayed(HANDLE_SCAN_WIFI, mScanInterval);

        reportScanResult(results);
    }

    private WifiCipherType getWifiCipher(ScanResult result) {
        // Null or empty capabilities default to WEP. The check for "wpa" comes first and ignores
        // case, so "[WPA2-PSK-CCMP][ESS]" gives WPA and "[ESS]" gives NOPASS.
        WifiCipherType cipher = WifiCipherType.WIFICIPHER_WEP;

        if (result == null) {
            Log.i(TAG, "ap is null");
            return cipher;
        }

        String encryption = result.capabilities;

        if (!TextUtils.isEmpty(encryption)) {
            if (encryption.toLowerCase().contains("wpa")) {
                cipher = WifiCipherType.WIFICIPHER_WPA;
            } else if (encryption.toLowerCase().contains("wep")) {
                cipher = WifiCipherType.WIFICIPHER_WEP;
            } else {
                cipher = WifiCipherType.WIFICIPHER_NOPASS;
            }
        }

        return cipher;
    }

    public static WifiLinkUtils getWifiUtils() {
        // The second check inside the lock means callers racing on the first call all get the same
        // instance.
        if (mWifiUtils == null) {
            synchronized (WifiLinkUtils.class) {
                if (mWifiUtils == null) {
                    mWifiUtils = new WifiLinkUtils();
                }
            }
        }

        return mWifiUtils;
    }

    private void initBroadcast() {
        // Listens for Wi-Fi state, network state, supplicant state and scan results, the four
        // actions mReceiver handles.
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);

        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

        // With no scheduler Handler given, onReceive runs on the main thread.
        mApp.registerReceiver(mReceiver, intentFilter, PERMISSION_BROADCAST, null);
    }

    private WifiConfiguration isExsits(String SSID) {
        // Returns the first saved configuration whose SSID equals the quoted argument, or null for
        // an empty SSID, an unavailable list, or no match.
        if (TextUtils.isEmpty(SSID)) {
            Log.i(TAG, "ssid is empty");
            return null;
        }

        List<WifiConfiguration> existingConfigs = mWifiManager.getConfiguredNetworks();

        if (null == existingConfigs) {
            Log.e(TAG, "existingConfigs is null");
            return null;
        }

        for (WifiConfiguration existingConfig : existingConfigs) {
            if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
                Log.i(TAG, "系统已保存wifi信息中找到相关配置信息：" + existingConfig.SSID);
                return existingConfig;
            }
        }

        return null;
    }

    private void reportScanResult(final List<ScanResult> results) {
        // The list is built on a new thread because each access point triggers a lookup of the
        // configured networks; the result goes back to the main thread through
        // exeScanResultListDelegate.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<WifiItemInfo> list;

                if (results != null) {
                    list = new ArrayList<WifiItemInfo>();

                    for (ScanResult ap : results) {
                        WifiItemInfo item = new WifiItemInfo();

                        item.setssid(ap.SSID);

                        // Maps RSSI in dBm to a level from 0 to 99.
                        int signalLevel = WifiManager.calculateSignalLevel(ap.level, MAX_SIGNAL_STRENGTH);
                        WifiLinkUtils.WifiCipherType cipher = getWifiCipher(ap);
                        WifiConfiguration wifiConfig = isWifiConfigurationSaved(ap.SSID);
                        item.setSignalStrength(signalLevel);
                        item.setCipherType(cipher);
                        // Marked as saved when a configuration with the same SSID exists, whatever
                        // its password.
                        item.setIsPasswordSaved(wifiConfig != null);
                        item.setScanResult(ap);
                        list.add(item);
                    }

                    exeScanResultListDelegate(list);
                } else {
                    exeScanResultListDelegate(null);
                }
            }
        }).start();
    }

    private int useExsitCfgConnect(String ssid) {
        // Returns 0 after arming a fresh timeout, CONNECT_NETWORK_FAIL when enabling fails, or
        // INVALID_SSID when no saved configuration exists.
        WifiConfiguration wcg;

        wcg = isExsits(ssid);

        if (wcg != null) { // 发现了已存在的网络
            Log.i(TAG, "enable existing network:" + ssid);

            boolean bEnable = connectWifiNew(wcg.networkId);

            if (true == bEnable) {
                //移除以前发送的timeout
                mHandler.removeMessages(HANDLE_WIFI_TIME_OUT);

                mHandler.sendEmptyMessageDelayed(HANDLE_WIFI_TIME_OUT, TRY_CONNECT_TIMEOUT);
                return 0;
            } else {
                return ErrCode.CONNECT_NETWORK_FAIL;
            }
        } else { // 不存在的网络，直接报错
            return ErrCode.INVALID_SSID;
        }
    }

    /**
     * <Public Method> <Description> connect wifi with scan result record
     *
     * @param ssid     SSID
     * @param password wifi密码
     * @param ap       扫描结果
     */
    public void connectWifi(String ssid, String password, ScanResult ap) {
        // The cipher comes from the scan result's capabilities; a null result gives WEP.
        connectWifi(ssid, password, getWifiCipher(ap));
    }

    /**
     * <Public Method> <Description> 通过ssid遗忘已保存的network
     *
     * @param SSID SSID
     */
    public void forgetNetworkBySSID(String SSID) {
        // Removes every saved configuration with a matching quoted SSID, not only the first.
        if (TextUtils.isEmpty(SSID)) {
            Log.i(TAG, "ssid is empty");

            return;
        }

        List<WifiConfiguration> existingConfigs = mWifiManager.getConfiguredNetworks();

        if (null == existingConfigs) {
            Log.e(TAG, "existingConfigs is null");

            return;
        }

        for (WifiConfiguration existingConfig : existingConfigs) {
            if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
                Log.i(TAG, "忘记已保存wifi信息：" + existingConfig.SSID + " result:"
                        + mWifiManager.removeNetwork(existingConfig.networkId));
            }
        }
    }

    /**
     * <Public Method> <Description> get BSSID
     *
     * @return BSSID
     */
    public String getBSSID() {
        return mWifiManager.getConnectionInfo().getBSSID();
    }

    /**
     * <Public Method> <Description> get host ip address
     *
     * @return host IP address
     */
    public String getHostIp() {
        // The platform gives the address as an int, which StringUtil.intToIp turns into text.
        return StringUtil.intToIp(mWifiManager.getConnectionInfo().getIpAddress());
    }

    /**
     * <Public Method> <Description> get SSID
     *
     * @return SSID
     */
    public String getSSID() {
        return mWifiManager.getConnectionInfo().getSSID();
    }

    /**
     * <Public Method> <Description> initialize wifi utils
     *
     * @param app android app instance
     */
    public void initWifiUtils(Application app) {
        // Every other method uses mApp or mWifiManager, so this must run first.
        mApp = app;

        mWifiManager = (WifiManager) mApp.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        initBroadcast();
    }

    /**
     * <Public Method> <Description> check whether the ssid is saved in system
     *
     * @param ssid SSID
     * @return null if not saved, or return saved WifiConfiguration
     */
    public WifiConfiguration isWifiConfigurationSaved(String ssid) {
        // Like isExsits, but it skips null entries and entries with an empty SSID.
        if (TextUtils.isEmpty(ssid)) {
            return null;
        }

        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();

        if (configs == null) {
            Log.e(TAG, "InverterInfo Object is null");
            return null;
        }

        for (WifiConfiguration config : configs) {
            if (config != null && !TextUtils.isEmpty(config.SSID) && config.SSID.equals("\"" + ssid + "\"")) {
                return config;
            }
        }

        return null;
    }

    /**
     * <Public Method> <Description> check whether wifi is connected
     *
     * @return true if wifi is connected, or return false
     */
    public boolean isWifiConnect() {
        // True only when Wi-Fi is connected and the current SSID equals the quoted target of the
        // latest connectWifi call.
        return this.isWifiStatConnected() && ("\"" + mSsidToConnected + "\"").equals(getSSID());
    }

    /**
     * <Public Method> <Description> check whether wifi is enabled
     *
     * @return true if wifi is enabled
     */
    public boolean isWifiEnabled() {
        return mWifiManager.isWifiEnabled();
    }

    //判断wifi状态是否连接
    public boolean isWifiStatConnected() {
        // Reads the Wi-Fi NetworkInfo from ConnectivityManager; false when the platform has none.
        ConnectivityManager con = (ConnectivityManager) mApp.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (null == mWifi) {
            return false;
        }

        return mWifi.isConnected();
    }

    /**
     * <Public Method> <Description> register wifi listener
     *
     * @param listener WifiStateListener instance
     */
    public void regWifiStateListener(WifiStateListener listener) {
        Log.i("", "reg wifi listener: " + listener);
        // Holds one listener; registering replaces the previous one.
        mWifiStateChgListener = listener;
    }

    /**
     * <Public Method> <Description> start to scan wifi。 scanTimes为0则长时间循环扫描。
     *
     * @param intervalTimeMs     扫描间隔
     * @param scanTimes          扫描次数，0为一直扫描
     * @param delegateList       扫描结果监听
     */
    public void startScan(int intervalTimeMs, int scanTimes, WifiScanResultListDelegate delegateList) {
        // An interval of 0 becomes 5000 ms; other values are used unchanged.
        if (intervalTimeMs == 0) {
            intervalTimeMs = DEFAULT_SCAN_INTERVAL_TIME;
        }

        // Resets the count, so a new startScan restarts the loop even while one is running.
        mScanTimeCnt = 0;
        mScanTimes = scanTimes;
        mScanInterval = intervalTimeMs;
        this.mScanResultListDelegate = delegateList;

        mHandler.removeMessages(HANDLE_SCAN_WIFI);
        // The first scan is started right away through the Handler, on the main thread.
        mHandler.sendEmptyMessage(HANDLE_SCAN_WIFI);

        Log.i(TAG, "startScan " + scanTimes);

    }

    /**
     * <Public Method> <Description> stop scanning
     */
    public void stopScan() {
        // Results still in flight are ignored because getScanResult checks this flag; a pending
        // scan timeout then finds nothing to report.
        mIsStartScan = false;
        mHandler.removeMessages(HANDLE_SCAN_WIFI);
        Log.i(TAG, "stopScan");

    }

    /**
     * <Public Method> <Description> unregister wifi listener
     */
    public void unRegWifiStateListener() {
        Log.i("", "unreg wifi listener");
        mWifiStateChgListener = null;
    }

    /**
     * <Public Method> <Description> connect wifi with wifi type
     *
     * @param ssid SSID
     * @param pwd  wifi密码
     * @param type wifi加密类型
     */
    public void connectWifi(final String ssid, final String pwd, final WifiCipherType type) {

        // Drops a wrong-password report still pending from an earlier attempt, so it cannot fail
        // the new one.
        mHandler.removeMessages(HANDLE_PSW_ERR_DELAY_REPORT);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The attempt state is set on the worker thread before doConnectWifi, which reads
                // it through the timeout retries.
                isConnectReported = false;
                mSsidToConnected = ssid;
                mPwd = pwd;
                mEncType = type;
                mRetryCount = 0;

                boolean success = doConnectWifi(ssid, pwd, type);
                Log.i(TAG, "doConnectWifi1" + ssid);

                if (!success) {  // 直接报错
                    Log.i(TAG, "doConnectWifi3" + ssid + "fail");
                    // An immediate failure is sent to the Handler so the listener hears of it on
                    // the main thread.
                    mHandler.sendEmptyMessage(HANDLE_WIFI_CONNECT_ERROR);
                }
            }
        }).start();
    }

    class ApHandler extends Handler {

        public ApHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the main looper, so it shares attempt and scan state with the receiver
            // without locking.
            switch (msg.what) {
                case HANDLE_WIFI_TIME_OUT: {
                    // 看看是否wifi连接上了
                    if (isWifiConnect()) {
                        exeWifiConnected();
                        return;
                    }

                    // 正常连接超时
                    mRetryCount++;

                    if (mRetryCount < MAX_TRY_CONNECT_TIME) { // 最多尝试三次
                        Log.i("", "retry connect:" + mRetryCount);
                        // The retry runs on the main thread with the stored SSID, password and
                        // cipher type.
                        doConnectWifi(mSsidToConnected, mPwd, mEncType);
                        // 重连超时
                        removeMessages(HANDLE_WIFI_TIME_OUT);
                        // Arms the next timeout for this retry.
                        sendEmptyMessageDelayed(msg.what, TRY_CONNECT_TIMEOUT);
                    } else {  // 告诉上层用户，wifi连接失败
                        mPwd = null;
                        // Gives up once the attempt limit is reached.
                        exeWifiConnectFail(ErrCode.CONNECT_TIME_OUT);
                    }

                    break;
                }

                case HANDLE_WIFI_CONNECT_ERROR: {
                    // 立马执行错误报告
                    mPwd = null;
                    mHandler.removeMessages(HANDLE_WIFI_TIME_OUT);
                    exeWifiConnectFail(ErrCode.CONNECT_NETWORK_FAIL);

                    break;
                }

                case HANDLE_SCAN_WIFI: {
                    // Marks a scan as requested and arms a three-second timeout in case no results
                    // broadcast arrives.
                    mWifiManager.startScan();
                    mIsStartScan = true;

                    //3秒超时
                    mHandler.removeMessages(HANDLE_SCAN_WIFI_TIME_OUT);
                    mHandler.sendEmptyMessageDelayed(HANDLE_SCAN_WIFI_TIME_OUT, DEFAULT_SCAN_TIMEOUT);

                    break;
                }

                case HANDLE_SCAN_WIFI_TIME_OUT: {
                    // On timeout, whatever results the platform holds now are reported.
                    getScanResult(); // 超时就直接拿结果返回

                    break;
                }

                case HANDLE_PSW_ERR_DELAY_REPORT: {
                    // The delayed wrong-password report is dropped if the attempt has already been
                    // reported.
                    exeWifiConnectFail(ErrCode.CONNECT_WRONG_PWD);

                    break;
                }

                default:
                    break;
            }
        }
    }
}
