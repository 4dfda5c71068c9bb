/*
 * Runs CertificationCopyService.onHandleIntent once with a null intent and checks two outcomes. No
 * upsclient.cer file appears in the UPS5000 folder under GlobalConstant.cerDir. The copyCer
 * preference is nonetheless set to true, so a run with nothing to copy still counts as done.
 */
package com.huawei.idcservice.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CertificationCopyServiceTest {
    @Test
    public void withoutBundledCertificatesNothingIsCopiedAndTheFlagIsSet() {
        // A current activity is placed in GlobalStore before the service is created, and the test
        // keeps that order.
        GlobalStore.setCurrentActivity(Robolectric.buildActivity(Activity.class).create().get());
        CertificationCopyService service = Robolectric.buildService(CertificationCopyService.class).create().get();

        // The build bundles no certificate of the app's own: every copy is skipped and the run goes on.
        service.onHandleIntent(null);

        assertFalse(new File(GlobalConstant.cerDir + File.separator + "UPS5000", "upsclient.cer").exists());
        // The default here is false, so the assertion passes only if the run actually wrote the
        // flag.
        assertTrue(SharedPreferencesUtil.getInstance().getBoolean("copyCer", false));
    }
}
