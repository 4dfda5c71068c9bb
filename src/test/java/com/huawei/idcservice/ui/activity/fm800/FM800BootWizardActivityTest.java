package com.huawei.idcservice.ui.activity.fm800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.check.CreateSiteInfo;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.ui.activityControl.fm800.CreateSiteFM800Controller;
import com.huawei.idcservice.ui.fragment.fm800.InstallCabinetFragment;
import com.huawei.idcservice.ui.fragment.fm800.SmartLockFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FM800BootWizardActivityTest {

    @Test
    public void createSiteRouteOpensTheWizardAndNextMovesToTheFollowingStep() throws Exception {
        // CreateSiteActivity hands a created FM800 site to its controller, which opens the wizard.
        Activity createSite = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalStore.setCurrentActivity(createSite);
        new CreateSiteFM800Controller(createSite).createSite(new CreateSiteInfo(), "FM800-TEST-SN");
        Intent started = shadowOf(createSite).getNextStartedActivity();
        assertEquals(FM800BootWizardActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(createSite.isFinishing());

        FM800BootWizardActivity wizard = Robolectric.buildActivity(FM800BootWizardActivity.class, started)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("FM800-TEST-SN", wizard.getSn());
        // The step config gives each step its progress = position in R.array.fm800_step_name.
        assertEquals(1, InstallCabinetFragment.sProgress);
        assertEquals(23, SmartLockFragment.sProgress);
        Fragment cabinet = wizard.getSupportFragmentManager()
                .findFragmentByTag(InstallCabinetFragment.class.getName());
        assertNotNull(cabinet);
        TextView title = wizard.findViewById(R.id.tv_title);
        assertEquals("Install cabinets", title.getText().toString());

        // Next saves the step on the executor, then shows the smart lock step.
        cabinet.getView().findViewById(R.id.btn_next).performClick();
        Fragment smartLock = null;
        for (int i = 0; i < 250 && (smartLock == null || smartLock.isHidden()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            smartLock = wizard.getSupportFragmentManager().findFragmentByTag(SmartLockFragment.class.getName());
        }
        assertNotNull(smartLock);
        assertTrue(cabinet.isHidden());
        assertEquals("Install smart locks", title.getText().toString());
        CircleLineView progress = wizard.findViewById(R.id.clv_progress);
        assertEquals(25, progress.getMaxProgress());
    }
}
