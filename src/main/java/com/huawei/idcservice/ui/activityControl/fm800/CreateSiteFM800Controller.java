/*
 * Opens the FM800 boot wizard screen from a site-creation screen, passing the site info under the
 * extra "site" and the serial number under "sn", then finishes the launching screen. The activity
 * is held through a weak reference, so once it has been collected the launch silently does
 * nothing.
 */
package com.huawei.idcservice.ui.activityControl.fm800;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.huawei.idcservice.domain.check.CreateSiteInfo;
import com.huawei.idcservice.ui.activity.fm800.FM800BootWizardActivity;

import java.lang.ref.WeakReference;

public class CreateSiteFM800Controller implements Handler.Callback {

    private Handler handler = new Handler(this);

    private WeakReference<Activity> activityRef;

    public CreateSiteFM800Controller(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public void startBootWizard(CreateSiteInfo createSiteInfo, String fm800SerialNum) {
        if (activityRef.get() == null) {
            return;
        }
        // The activity is read from the reference several times in a row; the null check above
        // runs only once, before these reads.
        Intent intent = new Intent(activityRef.get(), FM800BootWizardActivity.class);
        intent.putExtra("site",createSiteInfo);
        intent.putExtra("sn",fm800SerialNum);
        activityRef.get().startActivity(intent);
        // Finishing right after starting takes the creation screen off the back stack, so pressing
        // back in the wizard does not return to it.
        activityRef.get().finish();
    }

    /**
     * Called by CreateSiteActivity once the FM800 site is created; opens the boot wizard for it.
     */
    public void createSite(CreateSiteInfo createSiteInfo, String fm800SerialNum) {
        startBootWizard(createSiteInfo, fm800SerialNum);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false lets the Handler fall back to its own handleMessage for every message.
        return false;
    }
}
