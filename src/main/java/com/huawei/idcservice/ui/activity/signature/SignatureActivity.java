/*
 * Collects a signature and hands back only an encrypted copy of it. When the user presses complete
 * after drawing, the view's bitmap is saved as a cropped PNG with a 10 px margin. It is then
 * encrypted into a second file with a random AES key, and that key is itself encrypted with a
 * project token. The plain file is deleted. The encrypted path, the wrapped key and the caller's
 * flag are returned with result code 100.
 */
package com.huawei.idcservice.ui.activity.signature;

import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.idcservice.R;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.icloudutil.FileUtils;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.util.CryptUtils;
import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.secure.android.common.encrypt.aes.AesCbc;

import java.io.File;

public class SignatureActivity extends BaseActivity {
    private LinePathView signatureView;

    private TextView titleView;

    /**
     * Replaced with a timestamped name in the resignature directory before anything is saved.
     */
    private String savedFilePath = GlobalConstant.appRootDir + File.separator + System.currentTimeMillis() + "startup.png";

    /**
     * Echoed back unchanged in the result, so the caller can tell which request it came from. It
     * stays -1 when the intent or extra is missing.
     */
    private int requestFlag = -1;

    @Override
    protected void initEvents() {
        // titleView is assigned in initViews, so that must already have run.
        titleView.setText(getResources().getString(R.string.qianming));
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        requestFlag = intent.getIntExtra("flag", -1);

    }

    @Override
    protected void initViews() {
        signatureView = (LinePathView) findViewById(R.id.lpv_sigature);
        titleView = (TextView) findViewById(R.id.title_view);
    }

    @Override
    protected void loadScreenData() {
        findViewById(R.id.bt_complete).setOnClickListener(v -> {
            // Saving is blocked until at least one stroke has been drawn; otherwise a toast is
            // shown and the screen stays open.
            if (signatureView.getTouched()) {
                // 生成文件
                String fileName = System.currentTimeMillis() + "signature.png";
                savedFilePath = GlobalConstant.resignatureDir + File.separator + fileName;
                File file = new File(GlobalConstant.resignatureDir + File.separator);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // 加密文件
                String encryptedFileName = System.currentTimeMillis() + "signature1.png";
                String encryptedFilePath = GlobalConstant.resignatureDir + File.separator + encryptedFileName;
                String psw = null;
                try {
                    // Each step needs the one before it: the plain file must exist to be
                    // encrypted, and the plain key is needed to produce psw. If any step throws,
                    // the exception is logged and the rest are skipped. The result is still sent,
                    // with psw null if the key was never wrapped.
                    signatureView.save(savedFilePath, true, 10);
                    String aesKey = CryptUtils.generateRandomToken();
                    CryptUtils.encryptToFile(savedFilePath, encryptedFilePath, aesKey);
                    String projectToken = CryptUtils.generateProjectToken();
                    psw = AesCbc.encrypt(aesKey, projectToken);
                    // 删除未加密的签名文件
                    FileUtils.deleteFile(this, savedFilePath);
                } catch (Exception e) {
                    Log.d("", e.getMessage());
                }

                // 传递值
                Intent intent = new Intent();
                intent.putExtra("path", encryptedFilePath);
                intent.putExtra("psw", psw);
                intent.putExtra("flag", requestFlag);
                // Code 100 with extras "path", "psw" and "flag" is what the caller receives.
                setResult(100, intent);
                finish();
            } else {
                Toast.makeText(SignatureActivity.this, "您没有签名~", Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.back_layout).setOnClickListener(v -> finish());

        findViewById(R.id.bt_clear).setOnClickListener(v -> signatureView.clear());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_signature;
    }

    @Override
    protected int getScreenViewId() {
        return R.id.ll_signature;
    }
}
