/*
 * Manual screen that calls UPSDataRequest2 against a UPS at a fixed address and prints the raw
 * results. Each public method takes a View, the signature Android uses for layout onClick
 * handlers, runs its request on a ten-thread pool, and posts the outcome to contentView on the UI
 * thread. login stores its reply in loginResponse, and userState reads the user ID from it,
 * sending an empty ID when no login has succeeded yet. Several requests can be in flight at once,
 * since each click submits a separate task.
 */
package com.huawei.idcservice.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.ups5000.UPSLoginResponse;
import com.huawei.idcservice.global.DeviceConnectStore;
import com.huawei.idcservice.protocol.https2.HttpsUtil;
import com.huawei.idcservice.protocol.https2.UPSDataRequest2;
import com.huawei.idcservice.util.LanguageUtils;
import com.huawei.idcservice.util.Write;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TestActivity extends Activity {

    private TextView contentView;
    private ImageView imageView;

    private UPSDataRequest2 request;
    private HttpsUtil httpsUtil;

    /**
     * Ten threads, so repeated clicks run in parallel instead of queuing behind one another.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(10);
    /**
     * Written on a pool thread by login and read on another by userState and by login's posted UI
     * update.
     */
    private UPSLoginResponse loginResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        initViews();
        initData();
    }

    private void initViews() {
        contentView = findViewById(R.id.tv_content);
        imageView = findViewById(R.id.iv_img);
    }

    private void initData() {
        // The address is stored before the request object is built.
        DeviceConnectStore.setUpsAddress("172.17.9.100");
        request = new UPSDataRequest2();
        httpsUtil = HttpsUtil.getInstance();
    }

    public void verifyCodeState(View view) {
        executor.submit(() -> {
            boolean res = request.isVerifyCodeRequired();
            // Views may only be changed on the UI thread, so the result is handed over through
            // post.
            contentView.post(() -> {
                if (res) {
                    contentView.setText("需要验证码");
                } else {
                    contentView.setText("不需要验证码");
                }
            });
        });
    }

    public void verifyCode(View view) {
        executor.submit(() -> {
            byte[] bytes = request.fetchVerifyCodeImage();
            contentView.post(() -> {
                // null means the request failed, an empty array means no code is needed, and
                // anything else is treated as image bytes.
                if (bytes == null) {
                    contentView.setText("请求失败");
                } else if (bytes.length == 0) {
                    contentView.setText("不需要验证码");
                } else {
                    // The same bytes are shown as a decimal list and then as UTF-8 text;
                    // decodeByteArray returns null for data that is not an image, which clears the
                    // ImageView.
                    contentView.setText(Arrays.toString(bytes));
                    try {
                        String s = new String(bytes, "utf-8");
                        contentView.append(s);
                    } catch (UnsupportedEncodingException e) {
                        Write.logDebug(e.getMessage());
                    }
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    imageView.setImageBitmap(bitmap);
                }
            });
        });
    }

    public void login(View view) {
        executor.submit(() -> {
            String password = "Changeme";
            // An empty verify code is sent, so this works only when the device asks for none.
            loginResponse = request.login("admin", password, LanguageUtils.getLanguageCode(), "");
            contentView.post(() -> {
                contentView.setText(loginResponse.toString());
            });
        });
    }

    public void logout(View view) {
        executor.submit(() -> {
            String logout = request.logout(LanguageUtils.getLanguageCode());
            contentView.post(() -> {
                contentView.setText(logout);
            });
        });
    }

    public void userState(View view) {
        executor.submit(() -> {
            // Before any login, loginResponse is null and an empty user ID is sent.
            String result = request.requestUserState("admin", loginResponse == null ? "" : loginResponse.getUserId());
            contentView.post(() -> {
                contentView.setText(result);
            });
        });
    }
}
