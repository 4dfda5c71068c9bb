/*
 * Shows one of four bundled UPS data-entry pages in a WebView and stores what the page submits in
 * the CreateSitePdf record for the site serial number passed as "siteSn". The page is chosen from
 * the "requestCode" extra and from DeviceConnectStore.isNewUps(). The record's four stored texts
 * are handed to the page through the JavaScript bridge "AndroidWebView". When the page submits, a
 * bridge method posts a message to the main-thread handler, which writes the text into the
 * matching field, saves the record and finishes with the text as the "extraData" result.
 * loadSitePdf must run before initWebView, so that the record and the four texts exist before page
 * script can call the bridge.
 */
package com.huawei.idcservice.ui.activity.check;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.CreateSitePdfDao;
import com.huawei.idcservice.domain.check.CreateSitePdf;
import com.huawei.idcservice.global.DeviceConnectStore;
import com.huawei.idcservice.util.ActivitysPool;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 数据采集页面
 */
public class InformationCollectionActivity extends Activity {
    // 系统调测数据控件
    private WebView webView;

    // 系统调测数据消息
    private String systemDebugParams;

    // 电池调测数据消息
    private String batteryDebugParams;

    // 工作参数测量消息
    private String operatingParams;

    // 系功能测试消息
    private String systemFunctionTestParams;

    private String siteSn;

    private CreateSitePdf sitePdf;

    private CreateSitePdfDao pdfDao;

    /**
     * Bridge methods are called by the WebView on a background thread, so they only post a
     * message, and all record updates and finish() run here on the main looper.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String string;

            // The codes come from the bridge methods: 16 system debug, 32 battery, 48 operating
            // parameters, 64 function test. A null payload fails the instanceof check, so nothing
            // is saved and the page stays open.
            switch (msg.what) {
                case 16:
                    // 从子 webView 界面系统调测数据页面返回数据
                    if (msg.obj instanceof String) {
                        string = (String) msg.obj;
                        // Only the field for this page is replaced, and the other three keep the
                        // values read in loadSitePdf, so saving does not erase data entered on the
                        // other pages.
                        sitePdf.setDebugData(string);
                        saveSitePdf();
                        // The activity closes after the first successful submit, so each visit
                        // records at most one page's data.
                        finishWithResult(string);
                    }
                    break;

                case 32:
                    // 从子 webView 界面电池调测数据页面返回数据
                    if (msg.obj instanceof String) {
                        string = (String) msg.obj;
                        sitePdf.setBatteryData(string);
                        saveSitePdf();
                        finishWithResult(string);
                    }
                    break;

                case 48:
                    // 从子 webView 界面工作参数页面返回数据
                    if (msg.obj instanceof String) {
                        string = (String) msg.obj;
                        sitePdf.setOperationalData(string);
                        saveSitePdf();
                        finishWithResult(string);

                    }
                    break;

                case 64:
                    // 从子 webView 界面系统功能测试页面返回数据
                    if (msg.obj instanceof String) {
                        string = (String) msg.obj;
                        sitePdf.setDeviceFuctionTest(string);
                        saveSitePdf();
                        finishWithResult(string);
                    }
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration is paired with removeActivity in onDestroy so the pool does not keep a
        // destroyed activity.
        ActivitysPool.addActivity(this);
        setContentView(R.layout.activity_information_collection);
        // This must come first: initWebView starts loading the page, and the bridge getters read
        // the fields that loadSitePdf fills.
        loadSitePdf();
        initWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivitysPool.removeActivity(this);
    }

    /**
     * 初始化webView，根据从父页面传递合法参数加载相应子页面
     */
    private void initWebView() {
        webView = (WebView) findViewById(R.id.wv_sys_params);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setGeolocationEnabled(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setAllowContentAccess(false);
        webView.setWebChromeClient(new WebChromeClient() {
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false keeps every navigation inside this WebView instead of handing it
                // to another app.
                return false;
            }
        });
        // A missing extra gives -1, which matches none of the page codes 1 to 4.
        int requestCode = getIntent().getIntExtra("requestCode", -1);
        webView.loadUrl(getPageUrl(requestCode));

        // Script on the page reaches the getters and confirm methods below through the global
        // object named "AndroidWebView".
        webView.addJavascriptInterface(new JsInterface(new WeakReference<Context>(this)), "AndroidWebView");
    }

    /**
     * The sncode query runs again on each save to choose update or insert. A record first created
     * in loadSitePdf is therefore inserted on its first save and updated on later saves.
     */
    private void saveSitePdf() {
        List<CreateSitePdf> alCreateSitePdfs = pdfDao.queryByField("sncode", siteSn);
        if (null != alCreateSitePdfs && alCreateSitePdfs.size() > 0) {
            pdfDao.saveOrUpdate(sitePdf);
        } else {
            pdfDao.insert(sitePdf);
        }
    }

    /**
     * If several records share the serial number, only the first one is used. With none, a new
     * record carrying just the serial number is created, and the four text fields stay null, so
     * the page's getters return null.
     */
    private void loadSitePdf() {
        siteSn = getIntent().getStringExtra("siteSn");
        pdfDao = new CreateSitePdfDao(this);
        List<CreateSitePdf> alCreateSitePdfs = pdfDao.queryByField("sncode", siteSn);
        if (null != alCreateSitePdfs && alCreateSitePdfs.size() > 0) {
            sitePdf = alCreateSitePdfs.get(0);
            operatingParams = sitePdf.getOperationalData();
            systemDebugParams = sitePdf.getDebugData();
            batteryDebugParams = sitePdf.getBatteryData();
            systemFunctionTestParams = sitePdf.getDeviceFuctionTest();
        } else {
            sitePdf = new CreateSitePdf();
            sitePdf.setSncode(siteSn);
        }
    }

    /**
     * 完成当前页面
     */
    private void finishWithResult(String result) {
        Intent intent = new Intent();
        // The caller reads the submitted text from the "extraData" extra when it receives
        // RESULT_OK.
        intent.putExtra("extraData", result);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 根据requestCode获取相应页面
     * 
     * @param requestCode 子webView请求
     * @return webView url
     */
    private String getPageUrl(int requestCode) {
        // A new-protocol UPS selects the "_new" variant of the same four pages.
        if (DeviceConnectStore.isNewUps()) {
            // 使用新界面
            if (requestCode == 1) {
                // 系统调测数据
                return "file:///android_asset/ups/system_debug_data_record_new.html";
            } else if (requestCode == 2) {
                // 电池调测数据
                return "file:///android_asset/ups/battery_debug_data_new.html";
            } else if (requestCode == 3) {
                // 工作参数
                return "file:///android_asset/ups/operating_parameter_measurement_new.html";
            } else if (requestCode == 4) {
                // 系统功能测试
                return "file:///android_asset/ups/system_function_test_new.html";
            }
        } else {
            // Classic pages, for a UPS where isNewUps() is false. They use the same request codes
            // as the new variants.
            if (requestCode == 1) {
                // 系统调测数据
                return "file:///android_asset/ups/system_debug_data_record.html";
            } else if (requestCode == 2) {
                // 电池调测数据
                return "file:///android_asset/ups/battery_debug_data.html";
            } else if (requestCode == 3) {
                // 工作参数
                return "file:///android_asset/ups/operating_parameter_measurement.html";
            } else if (requestCode == 4) {
                // 系统功能测试
                return "file:///android_asset/ups/system_function_test.html";
            }
        }

        // Any code outside 1 to 4, including the -1 default, reaches this return.
        return "";
    }

    /**
     * js 提供的 <code>java</code>调用接口
     */
    private class JsInterface {
        public JsInterface(WeakReference<Context> context) {
        }

        /**
         * 提交系统调测数据
         */
        @JavascriptInterface
        public void onConfirm(String parameter) {
            // This posts the same code as onSystemDebugParamsConfirm, so a page calling either one
            // ends up saving system debug data.
            Message msg = handler.obtainMessage(16);
            msg.obj = parameter;
            msg.sendToTarget();
        }

        @JavascriptInterface
        public String getSystemDebugParams() {
            // The getters return the values captured once in loadSitePdf. They are not refreshed
            // after a save, because the activity finishes at that point.
            return systemDebugParams;
        }

        @JavascriptInterface
        public void onSystemDebugParamsConfirm(String params) {
            Message msg = handler.obtainMessage(16);
            msg.obj = params;
            msg.sendToTarget();
        }

        @JavascriptInterface
        public String getBatteryDebugParams() {
            return batteryDebugParams;
        }

        @JavascriptInterface
        public void onBatteryDebugParamsConfirm(String params) {
            Message msg = handler.obtainMessage(32);
            msg.obj = params;
            msg.sendToTarget();
        }

        @JavascriptInterface
        public String getOperatingParams() {
            return operatingParams;
        }

        @JavascriptInterface
        public void onOperatingParamsConfirm(String params) {
            Message msg = handler.obtainMessage(48);
            msg.obj = params;
            msg.sendToTarget();
        }

        @JavascriptInterface
        public String getSystemFunctionTestParams() {
            return systemFunctionTestParams;
        }

        @JavascriptInterface
        public void onSystemFunctionTestParamsConfirm(String params) {
            Message msg = handler.obtainMessage(64);
            msg.obj = params;
            msg.sendToTarget();
        }
    }
}
