package com.huawei.idcservice.ui.activity;

import android.view.View;

import com.huawei.idcservice.ui.dialog.CheckUpdateDialog;
import com.huawei.idcservice.ui.dialog.LoadingDialog;

/**
 * 强制升级确认后显示加载对话框的回调
 */
class MainFragmentActivity$3 implements CheckUpdateDialog.OnDialogConfirmedListener {

    MainFragmentActivity activity;

    @Override
    public void onForcedConfirmed(View view) {
        // Closes any loading dialog still open so that only one is shown after confirming.
        if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }

        activity.loadingDialog = new LoadingDialog(activity, false);
        activity.loadingDialog.show();
    }
}
