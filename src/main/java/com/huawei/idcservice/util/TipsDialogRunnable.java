/*
 * When run, shows a TipsDialog with the message field over the current activity.
 */
package com.huawei.idcservice.util;

import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.ui.dialog.TipsDialog;

final class TipsDialogRunnable implements Runnable {
    String message;

    @Override
    public void run() {
        new TipsDialog(GlobalStore.getCurrentActivity(), message).show();
    }
}
