package com.huawei.idcservice.ui.activity;

import com.huawei.idcservice.protocol.https.UPSDataRequest;

/**
 * Logs the UPS session out, creating the activity's shared request on first use so later calls
 * reuse it.
 */
class BasicParameterAcceptenceActivity$7 implements Runnable {
    BasicParameterAcceptenceActivity activity;

    BasicParameterAcceptenceActivity$7(BasicParameterAcceptenceActivity basicParameterAcceptenceActivity) {
        this.activity = basicParameterAcceptenceActivity;
    }

    @Override
    public void run() {
        if (this.activity.upsRequest == null) {
            this.activity.upsRequest = new UPSDataRequest(this.activity);
        }
        this.activity.upsRequest.logout();
    }
}
