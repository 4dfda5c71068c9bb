package com.huawei.idcservice.ui.activity;

import com.huawei.idcservice.ui.dialog.ConfirmDialog;

/**
 * activity must be set before okClick runs. It supplies both the control and the handler.
 */
class StartupParamActivity$2 extends ConfirmDialog {
    StartupParamActivity activity;

    @Override
    public void cancelClick() {
        super.cancelClick();
    }

    @Override
    public void okClick() {
        // The handler from the activity receives the submission result.
        this.activity.activityControl.submitConfirm(this.activity.handler);

        super.okClick();
    }

    protected StartupParamActivity$2() {
        super(null, null, false);
    }
}
