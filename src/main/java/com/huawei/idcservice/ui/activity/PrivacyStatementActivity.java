/*
 * Screen with accept and decline buttons for the privacy statement. It joins ActivitysPool on
 * create and leaves it on destroy, so a pool-wide finish also reaches it while it is open.
 */
package com.huawei.idcservice.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.huawei.idcservice.R;
import com.huawei.idcservice.util.ActivitysPool;
import com.huawei.idcservice.util.SharedPreferencesUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;

/**
 * 隐私声明界面：首次安装（或升级后）启动时显示 <br>
 * Accepting records isShowPrivacyStatement and restarts LauncherActivity, which goes on with its
 * routing; declining closes the app.
 */
public class PrivacyStatementActivity extends Activity implements View.OnClickListener
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ActivitysPool.addActivity(this);
        // requestWindowFeature must come before setContentView; the platform throws once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_privacy_statement);
        findViewById(R.id.privacy_statement_accept_btn).setOnClickListener(this);
        findViewById(R.id.privacy_statement_decline_btn).setOnClickListener(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        ActivitysPool.removeActivity(this);
    }

    @Override
    public void onClick(View view)
    {
        if (R.id.privacy_statement_accept_btn == view.getId())
        {
            accept();
        }
        else if (R.id.privacy_statement_decline_btn == view.getId())
        {
            decline();
        }
    }

    /**
     * 同意隐私声明，回到启动页继续启动流程
     */
    private void accept()
    {
        // The flag is written before LauncherActivity is started, so it is already stored when the
        // launcher runs.
        SharedPreferencesUtil.getInstance().putBoolean("isShowPrivacyStatement", true);
        Log.i("", "privacy statement accepted");
        Intent intent = new Intent();
        intent.setClass(PrivacyStatementActivity.this, LauncherActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 不同意隐私声明，退出应用
     */
    private void decline()
    {
        Log.i("", "privacy statement declined");
        // This screen is in the pool since onCreate; the finish() that follows ends it whatever
        // finishAll does.
        ActivitysPool.finishAll();
        finish();
    }
}
