/*
 * Base for activities. In onCreate it adds itself to the activity pool, registers a Wi-Fi
 * broadcast receiver, sets the layout, applies screen scaling and creates the loading dialog. It
 * then calls the subclass hooks initViews, loadScreenData and initEvents, in that order. Groups of
 * synonymous hooks delegate to one another, so a subclass can override whichever name it prefers.
 * Wi-Fi and network broadcasts become boolean callbacks, and both the back key and the back_bt
 * button defer to canGoBack. onDestroy removes the pool entry and unregisters the receiver.
 */
package com.huawei.idcservice.ui.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import androidx.annotation.StringRes;

import com.huawei.idcservice.R;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.mst.MultiScreenTool;
import com.huawei.idcservice.ui.dialog.LoadingDialog;
import com.huawei.idcservice.ui.view.StatusBarCompat;
import com.huawei.idcservice.util.ActivitysPool;

/**
 * activity的基类
 */
public abstract class BaseActivity extends Activity
        implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * Scaling helper chosen in onCreate from the requested orientation; onStart depends on it
     * being set. It is set to null again in onDestroy.
     */
    public MultiScreenTool mst = null;

    public WifiStateReceiver wifiStateReceiver;

    private LoadingDialog loadingDialog;

    /**
     * 注册wifi改变监听
     */
    private void registerWifiReceiver() {
        wifiStateReceiver = new WifiStateReceiver();
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Only broadcasts from senders holding the app's custom permission are delivered. The null
        // handler makes onReceive run on the main thread.
        registerReceiver(wifiStateReceiver, wifiFilter,
                "com.huawei.idcservice.permission.idc", null);
    }

    /**
     * 显示加载消息
     *
     * @param message
     */
    protected void showLoadingMessage(final String message) {
        // Has no null check, so it may only be called once onCreate has created the dialog.
        // Posting to the UI thread lets worker threads call it.
        runOnUiThread(() -> loadingDialog.setLoadingMessage(message));
    }

    /**
     * 设置加载框是否可取消
     *
     * @param cancelable
     */
    protected void setLoadingCancelable(boolean cancelable) {
        runOnUiThread(() -> {
            loadingDialog.setDismissible(cancelable);
            loadingDialog.setCanceledOnTouchOutside(cancelable);
        });
    }

    protected void applyStatusBarColor() {
        // Called from onResume, so the colour is applied again each time the activity returns to
        // the front.
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#00C854"));
    }

    /**
     * 获取字符串资源
     *
     * @return 字符串资源
     */
    public String getResourceString(int resId) {
        try {
            // Returns null instead of throwing when resId is not a valid string resource.
            return getResources().getString(resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * wifi改变监听
     */
    private class WifiStateReceiver extends BroadcastReceiver {

        /**
         * Only WIFI_STATE_ENABLED sets this to true. An unlisted state keeps the previous value,
         * and that value is still reported.
         */
        private boolean wifiEnabled;// wifi是否可用

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == WifiManager.WIFI_STATE_CHANGED_ACTION) {
                switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_UNKNOWN)) {
                    case WifiManager.WIFI_STATE_ENABLING:
                        // Enabling counts as not enabled until the ENABLED broadcast arrives.
                        wifiEnabled = false;
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        wifiEnabled = true;
                        break;
                    case WifiManager.WIFI_STATE_DISABLING:
                        wifiEnabled = false;
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        wifiEnabled = false;
                        break;
                    case WifiManager.WIFI_STATE_UNKNOWN:
                        wifiEnabled = false;
                        break;
                    default:
                        break;
                }

                onWifiStateChanged(wifiEnabled);
            }
            else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                final NetworkInfo.State state;
                Parcelable parcelableExtra = intent
                    .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Network broadcasts without network info are ignored. Only CONNECTED maps to
                // true; every other state reports false.
                if (null != parcelableExtra) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    state = networkInfo.getState();
                    final boolean isConnected = state == NetworkInfo.State.CONNECTED;
                    onNetworkStateChanged(isConnected);
                }
            }
        }

    }

    // 各种『按下按钮』事件的处理
    @Override
    public void onClick(View v) {
        // Only back_bt is handled, so a subclass that overrides onClick must call super to keep
        // back-button behaviour.
        switch (v.getId()) {
            case R.id.back_bt:
                if (canGoBack()) {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitysPool.addActivity(this);
        registerWifiReceiver();
        setContentView(getLayoutId());
        GlobalStore.setCurrentActivity(this);
        // Only the exact SCREEN_ORIENTATION_LANDSCAPE value selects the landscape tool; sensor and
        // reverse landscape values get the portrait tool.
        if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            mst = MultiScreenTool.getLandscapeTool();
        } else {
            mst = MultiScreenTool.getPortraitTool();
        }
        int screenViewId = getScreenViewId();
        // With the default hook chain the id is View.NO_ID, so findViewById returns null and
        // adjustView receives null unless a subclass overrides one of the id hooks.
        mst.adjustView(findViewById(screenViewId));
        // Created before initViews, loadScreenData and initEvents run, so subclasses may show loading
        // from them.
        loadingDialog = new LoadingDialog(this, true);

        // These run after setContentView and scaling so subclasses can find their views. Views are
        // set up first, then data is loaded, then listeners are attached.
        initViews();
        loadScreenData();
        initEvents();
        Window window = getWindow();
        // Keeps the screen on while this activity's window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 获得布局Id
     *
     * @return 布局Id
     */
    protected abstract int getLayoutId();

    /**
     * 获得需按屏幕适配的根View的Id。子类可改写此方法，或改写下面同义的某一个。
     *
     * @return 根View的Id
     */
    protected int getScreenViewId() {
        // Each default delegates to the next: getScreenViewId, getRootViewId, getRootLayoutId,
        // getMainLayoutId, getLayoutRootId, then getContentViewId, which returns View.NO_ID.
        // Overriding any one of them ends the chain at that point.
        return getRootViewId();
    }

    protected int getRootViewId() {
        return getRootLayoutId();
    }

    protected int getRootLayoutId() {
        return getMainLayoutId();
    }

    protected int getMainLayoutId() {
        return getLayoutRootId();
    }

    protected int getLayoutRootId() {
        return getContentViewId();
    }

    protected int getContentViewId() {
        return View.NO_ID;
    }

    /**
     * 初始化事件。默认依次调用同义的各个钩子。
     */
    protected void initEvents() {
        // Four synonymous hooks, all empty here, called in this fixed order.
        initListener();
        initListeners();
        bindListeners();
        setListener();
    }

    protected void initListener() {
    }

    protected void initListeners() {
    }

    protected void bindListeners() {
    }

    protected void setListener() {
    }

    /**
     * 初始化View。默认调用initView。
     */
    protected void initViews() {
        initView();
    }

    protected void initView() {
    }

    /**
     * 加载数据。默认先initContent再initData。
     */
    protected void loadScreenData() {
        // initContent always runs before initData.
        initContent();
        initData();
    }

    protected void initContent() {
    }

    protected void initData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivitysPool.removeActivity(this);
        // Once this is null, onStart would fail if it ran again on this instance.
        mst = null;
        if (wifiStateReceiver != null) {
            unregisterReceiver(wifiStateReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When canGoBack is false the back key is consumed and nothing else happens. Otherwise the
        // first press finishes the activity; repeat events from a held key do not finish it again,
        // and the event still goes on to super.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (!canGoBack()) {
                return true;
            }
            if (event.getRepeatCount() == 0) {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 是否可以返回。默认为可以返回
     *
     * @return 是否可以返回
     */
    protected boolean canGoBack() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on resume as well as in onCreate, so the global current activity follows
        // whichever activity is in front.
        GlobalStore.setCurrentActivity(this);
        applyStatusBarColor();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Do nothing
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Do nothing
    }

    @Override
    protected void onStart() {
        super.onStart();
        mst.updateMetrics();
    }

    protected void showLoadingById(@StringRes int id) {
        showLoadingMessage(getString(id));
    }

    protected void showDefaultLoading() {
        // Dismisses the dialog if it is showing and resets the default loading text, but does not
        // show it; showLoadingDialog does that.
        runOnUiThread(() -> {
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loadingDialog.setLoadingMessage(getString(R.string.loading_msg));
            }
        });
    }

    protected void showLoadingDialog() {
        // Dismissing before show restarts a dialog that is already visible. The null check covers
        // calls made before onCreate creates the dialog.
        runOnUiThread(() -> {
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loadingDialog.show();
            }
        });
    }

    /**
     * By default Wi-Fi availability is forwarded to onLinkStateChanged and connection state to
     * onConnectionStateChanged, so a subclass may override either level.
     */
    protected void onWifiStateChanged(boolean enabled) {
        onLinkStateChanged(enabled);
    }

    protected void onNetworkStateChanged(boolean isConnected) {
        onConnectionStateChanged(isConnected);
    }

    /**
     * wifi可用状态变化，默认由onWifiStateChanged调用
     */
    protected void onLinkStateChanged(boolean linked) {
    }

    /**
     * 网络连接状态变化，默认由onNetworkStateChanged调用
     */
    protected void onConnectionStateChanged(boolean connected) {
    }
}
