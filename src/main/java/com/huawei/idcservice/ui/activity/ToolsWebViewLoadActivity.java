/*
 * Shows one of the Tools web pages in a WebView, chosen by the TYPE extra of the starting intent,
 * with a matching header title. initViews reads the intent and binds the views. initEvents then
 * configures the WebView, registers the AndroidWebView bridge, loads the page and installs a
 * client. That client shows a loading dialog while pages load, swaps to the no-data layout on
 * error and reroutes link clicks over https. Built-in page URLs come from string templates filled
 * with the file host from GlobalStore, while the SHOW_RES type loads a URL handed in by the
 * caller, and onDestroy tears the WebView down.
 */
package com.huawei.idcservice.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.huawei.idcservice.R;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.dialog.ProgressUtil;
import com.huawei.idcservice.util.LanguageUtils;

import java.util.Locale;

/**
 * Tools模块Webview管理
 *
 */
public class ToolsWebViewLoadActivity extends BaseActivity {
    /**
     * Intent extra key whose value selects the page in loadPageContent, such as "power" or
     * SHOW_RES.
     */
    public static final String TYPE = "type";

    /**
     * Intent extra key for the URL that is loaded as given when the type is SHOW_RES.
     */
    public static final String RESOURCE_ID = "RESOURCE_ID";

    /**
     * Intent extra key for the header title of a SHOW_RES page; built-in pages take their title
     * from string resources instead.
     */
    public static final String TITLE_NAME = "TITLE_NAME";

    public static final String SHOW_RES = "assets_res";

    private WebView webView;

    private RelativeLayout noDataLayout;

    private TextView tipTv;

    private TextView titleTv;

    private ImageView backBtn;

    /**
     * Overwritten in initViews with the TYPE extra; loadPageContent calls equals on it, so the
     * starting intent is expected to carry TYPE.
     */
    private String pageType = "nothing";

    private String country = Locale.getDefault().getCountry();

    private Intent intent;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_tools_webview_loading;
    }

    @Override
    protected int getScreenViewId() {
        return R.id.activity_tools_webview;
    }

    /**
     * Relies on initViews having run first, since it uses webView, titleTv and pageType, which are
     * set there.
     */
    @Override
    protected void initEvents() {
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);

        //设置不能访问文件
        setting.setAllowFileAccess(false);
        //设置不能从文件url访问其他文件
        setting.setAllowFileAccessFromFileURLs(false);
        //设置file:// url中的JavaScript不能访问任意来源的内容
        setting.setAllowUniversalAccessFromFileURLs(false);
        //设置不允许使用GPS定位
        setting.setGeolocationEnabled(false);
        //设置支持缩放，默认为true,是下面缩放控制的父开关
        setting.setSupportZoom(true);
        //设置使用内置缩放控件
        setting.setBuiltInZoomControls(true);
        //获取焦点
        webView.requestFocusFromTouch();

        //支持viewport宽视窗
        setting.setUseWideViewPort(true);
        //页面缩小至适合屏幕宽度
        setting.setLoadWithOverviewMode(true);

        //设置是否允许WebView使用ContentProvider
        //ContentProvider如果不安全，则容易暴露本地信息，造成安全问题
        setting.setAllowContentAccess(false);

        // The tools pages ask this bridge for the hosts and the language.
        webView.addJavascriptInterface(new JsInterface(), "AndroidWebView");

        // The first page load starts only after every setting above and the bridge are in place.
        loadPageContent();

        webView.setWebViewClient(new WebViewClient() {

            // Each page start opens the loading dialog; onPageFinished closes it and cancels its
            // timeout only while the dialog is still showing.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                ProgressUtil.showLoading(getResources().getString(R.string.progress_bar_text), true, null);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (ProgressUtil.isDialogActive()) {
                    ProgressUtil.dismissLoading();
                    ProgressUtil.cancelTimeout();
                }
            }

            // 页面出错时，去掉WebView，显示无数据界面
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                webView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url.replaceFirst("http://", "https://"));
                return true;
            }
        });
    }

    @Override
    protected void initViews() {
        intent = getIntent();
        pageType = intent.getStringExtra(TYPE);
        webView = findViewById(R.id.tools_webView);
        webView.onResume();
        backBtn = findViewById(R.id.back_bt);
        noDataLayout = findViewById(R.id.tools_no_data);
        titleTv = findViewById(R.id.head_tital_tv);
    }

    @Override
    protected void loadScreenData() {
        backBtn.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // webView is set to null after destroy, so a second call finds null and skips the
        // teardown.
        if (webView != null) {
            webView.loadUrl(null);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Each known type sets the title and loads its templated URL. SHOW_RES loads the RESOURCE_ID
     * extra as given, and only when that extra is non-empty; otherwise the WebView stays blank and
     * the title unchanged.
     */
    private void loadPageContent() {
        if (pageType.equals("power")) {
            titleTv.setText(R.string.tools_power);
            webView.loadUrl(getFormattedUrl(R.string.tools_url_power));
        } else if (pageType.equals("battery")) {
            titleTv.setText(R.string.tools_battery);
            webView.loadUrl(getFormattedUrl(R.string.tools_url_battery));
        } else if (pageType.equals("air_charging")) {
            titleTv.setText(R.string.tools_air_charging);
            webView.loadUrl(getFormattedUrl(R.string.tools_url_air_charging));
        } else if (pageType.equals("module_layout")) {
            titleTv.setText(R.string.tools_module_layout);
            webView.loadUrl(getFormattedUrl(R.string.tools_url_module_layout));
        } else if (pageType.equals("module_pedestal")) {
            titleTv.setText(R.string.tools_module_pedestal);
            webView.loadUrl(getFormattedUrl(R.string.tools_url_module_pedestal));
        } else if (pageType.equals("air_pedestal")) {
            titleTv.setText(R.string.tools_air_pedestal);
            webView.loadUrl(getFormattedUrl(R.string.tools_url_air_pedestal));
        } else if (pageType.equals("ups_wiring")) {
            titleTv.setText(R.string.tools_ups_wiring);
            webView.loadUrl(getFormattedUrl(R.string.tools_url_ups_wiring));
        } else if (pageType.equals("bat_setting")) {
            titleTv.setText(R.string.tools_bat_setting);
            webView.loadUrl(getFormattedUrl(R.string.tools_url_bat_setting));
        } else if (pageType.equals("bat_holder")) {
            titleTv.setText(R.string.tools_bat_holder);
            webView.loadUrl(getFormattedUrl(R.string.tools_url_bat_holder));
        } else if (pageType.equals("pdu_tool")) {
            titleTv.setText(R.string.tools_pdu_tool);
            webView.loadUrl(getFormattedUrl(R.string.tools_url_pdu_tool));
        } else if (pageType.equals("query_tool")) {
            titleTv.setText(R.string.tools_query_tool);
            webView.loadUrl(getFormattedUrl(R.string.tools_url_query));
        } else if (pageType.equals(SHOW_RES)) {
            String urlResourceID = intent.getStringExtra(RESOURCE_ID);
            if (urlResourceID != null && urlResourceID.length() > 0) {
                titleTv.setText(intent.getStringExtra(TITLE_NAME));
                webView.loadUrl(urlResourceID);
            }
        } else if (tipTv != null) {
            tipTv.setVisibility(View.VISIBLE);
        }
    }

    //根据资源id，获取带参数的URL
    private String getFormattedUrl(@StringRes int resId) {
        String urlTemplate = getString(resId);
        String serviceHost = GlobalStore.Domain.getFileHost();
        // Locale.ENGLISH keeps the formatting the same under any device locale; a template
        // "%s/power" with host H gives "H/power".
        return String.format(Locale.ENGLISH, urlTemplate, serviceHost);
    }

    private static class JsInterface {
        public String getHuawei() {
            return GlobalStore.Domain.getApiHost();
        }

        public String getEuropa() {
            return GlobalStore.Domain.getLoginHost();
        }

        public String getFeedbackEmail() {
            return GlobalStore.Domain.getUploadHost();
        }

        @JavascriptInterface
        public String getCn() {
            return GlobalStore.Domain.getPrimaryHost();
        }

        @JavascriptInterface
        public String getDe() {
            return GlobalStore.Domain.getSecondaryHost();
        }

        @JavascriptInterface
        public String sendInfoToJs() {
            String language = "zh";

            if (LanguageUtils.getLanguageIndex() == 0) {
                language = "en";
            }

            return language;
        }
    }
}
