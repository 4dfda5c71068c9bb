package com.huawei.idcservice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.util.AppConfigUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import stubs.cloud.CloudStandIn;

/**
 * Refrigerant check: a pressure within 0.2 MPa of the table value for the temperature is genuine,
 * one further off is not.
 */
@RunWith(RobolectricTestRunner.class)
public class GenuineRefrigerantValidationActivityTest {

    @Test
    public void verdictForGoodAndBadPair() {
        GenuineRefrigerantValidationActivity activity =
                Robolectric.buildActivity(GenuineRefrigerantValidationActivity.class).setup().get();
        // Ticking the keep-still box is what reveals the input container, so it comes before any
        // check.
        CheckBox still = (CheckBox) activity.findViewById(R.id.keep_still_24h);
        still.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_container2).getVisibility());

        // 25 °C: table value 1.56 MPa.
        assertEquals(activity.getString(R.string.genuine_refrigerant_result) + "\n", check(activity, "25", "1.60"));
        assertTrue(((TextView) activity.findViewById(R.id.textDetailPressure)).getText().toString().endsWith("1.56MPa"));
        assertEquals(activity.getString(R.string.fake_refrigerant_result) + "\n", check(activity, "25", "1.10"));
    }

    /**
     * Engineering calculator: the "support" host of the local app_config.json (the setting) points
     * at the stand-in, the power row opens the page screen, whose WebView loads the stand-in's page.
     */
    @Test
    public void calculatorPageFromConfiguredFileHost() throws Exception {
        try (CloudStandIn cloud = CloudStandIn.start(null)) {
            String host = "127.0.0.1:" + cloud.port();
            String config;
            // Starts from the bundled config, so that only the support host differs from it.
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("projectsConfig/app_config.json")) {
                config = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            File local = new File(GlobalConstant.appConfigPath);
            local.getParentFile().mkdirs();
            Files.write(local.toPath(), config.replace("support.cloud.example", host).getBytes(StandardCharsets.UTF_8));
            // as the launcher applies the domain config
            GlobalStore.Domain.setSupport(new AppConfigUtil().getAppConfig().getDomain().getSupport());

            ToolsWebViewActivity tools = Robolectric.buildActivity(ToolsWebViewActivity.class).setup().get();
            tools.findViewById(R.id.relative_tools_power).performClick();
            // The power row must start ToolsWebViewLoadActivity; that intent is then used to build
            // the page screen.
            Intent pageIntent = shadowOf(tools).getNextStartedActivity();
            assertEquals(ToolsWebViewLoadActivity.class.getName(), pageIntent.getComponent().getClassName());
            ToolsWebViewLoadActivity page = Robolectric.buildActivity(ToolsWebViewLoadActivity.class, pageIntent)
                    .setup().get();
            String url = shadowOf((WebView) page.findViewById(R.id.tools_webView)).getLastLoadedUrl();
            // The page URL is the configured host with https and the path /tools/power/index.html.
            assertEquals("https://" + host + "/tools/power/index.html", url);

            // the stand-in serves that page
            KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
            trust.load(null, null);
            try (InputStream in = Files.newInputStream(CloudStandIn.SERVER_CER.toPath())) {
                trust.setCertificateEntry("cloud", CertificateFactory.getInstance("X.509").generateCertificate(in));
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trust);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, tmf.getTrustManagers(), null);
            HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
            connection.setSSLSocketFactory(ssl.getSocketFactory());
            connection.setHostnameVerifier((name, session) -> "127.0.0.1".equals(name));
            try (InputStream in = connection.getInputStream()) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>power</h1>"));
            }
        }
    }

    /** A tools page asks the app for the hosts through the bridge its script names. */
    @Test
    public void toolsPageReachesTheHostBridge() throws Exception {
        GlobalStore.Domain.setCn("cn.example");
        // The TYPE extra "power" selects the page, as the power row does.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToolsWebViewLoadActivity.class)
                .putExtra(ToolsWebViewLoadActivity.TYPE, "power");
        ToolsWebViewLoadActivity page = Robolectric.buildActivity(ToolsWebViewLoadActivity.class, intent).setup().get();
        // The bridge is found under the name AndroidWebView, the name the page script uses.
        Object bridge = shadowOf((WebView) page.findViewById(R.id.tools_webView)).getJavascriptInterface("AndroidWebView");
        Method getCn = bridge.getClass().getMethod("getCn");
        // Without this, the reflective call fails if the bridge class is not public.
        getCn.setAccessible(true);
        assertEquals("cn.example", getCn.invoke(bridge));
    }

    private static String check(GenuineRefrigerantValidationActivity activity, String temp, String pressure) {
        EditText tempEdit = (EditText) activity.findViewById(R.id.editTemp);
        EditText pressureEdit = (EditText) activity.findViewById(R.id.editPressure);
        tempEdit.setText(temp);
        pressureEdit.setText(pressure);
        pressureEdit.requestFocus();
        // The inspect button must already be enabled with both fields filled, and the result
        // container must be visible after the click.
        View inspect = activity.findViewById(R.id.inspectBtn);
        assertTrue(inspect.isEnabled());
        inspect.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_container3).getVisibility());
        return ((TextView) activity.findViewById(R.id.textResult)).getText().toString();
    }
}
