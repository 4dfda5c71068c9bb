package com.huawei.idcservice.ui.activity.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.check.CreateSiteInfo;
import com.huawei.idcservice.global.GlobalStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start-up checklist and site data screens open on their layouts and take input as a user
 * gives it: a checklist item answered on its input screen shows its result in the list, and a
 * value typed in the site data screen's dialog lands in its field.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateSiteChecklistTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        GlobalStore.setCurrentActivity(Robolectric.buildActivity(Activity.class).create().get());
    }

    @Test
    public void checklistItemAnsweredOnItsScreenShowsItsResult() {
        CreateSiteTestActivity list =
                Robolectric.buildActivity(CreateSiteTestActivity.class, siteIntent(CreateSiteTestActivity.class)).setup().get();
        answer(list, R.id.ll_charged_check_content_one, R.id.ll_check_result_pass);

        assertEquals(app.getString(R.string.charged_check_pass),
                ((TextView) list.findViewById(R.id.tv_charged_check_isPass_one)).getText().toString());
    }

    @Test
    public void savedChecklistResultsAfterTheModelAreShownAgain() {
        Intent site = siteIntent(CreateSiteTestActivity.class);
        CreateSiteTestActivity list = Robolectric.buildActivity(CreateSiteTestActivity.class, site).setup().get();
        // a dust check answered before the UPS model is chosen, then saved with the create button
        answer(list, R.id.ll_dust_and_foreign_body_inspection_one, R.id.ll_check_result_not_involving);
        list.findViewById(R.id.bt_create).performClick();

        CreateSiteTestActivity again = Robolectric.buildActivity(CreateSiteTestActivity.class, site).setup().get();
        assertEquals(app.getString(R.string.charged_check_Irrelevant),
                ((TextView) again.findViewById(R.id.tv_dust_and_foreign_isPass_one)).getText().toString());
    }

    @Test
    public void siteDataScreenTakesAValueThroughItsDialog() {
        CreateSiteFiveActivity five =
                Robolectric.buildActivity(CreateSiteFiveActivity.class, siteIntent(CreateSiteFiveActivity.class)).setup().get();
        five.findViewById(R.id.ll_main_input_one).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_child_value)).setText("63");
        dialog.findViewById(R.id.btn_complete).performClick();

        assertEquals("63 A", ((TextView) five.findViewById(R.id.et_main_input_one)).getText().toString());
    }

    /** An approval that arrives after the user has left the audit screen shows no notice on it. */
    @Test
    public void approvalAfterLeavingTheAuditScreenShowsNoNotice() {
        Intent intent = siteIntent(CreateSiteThreeStepActivity.class);
        ((CreateSiteInfo) intent.getSerializableExtra("site")).setPass(true);
        CreateSiteThreeStepActivity three = Robolectric.buildActivity(CreateSiteThreeStepActivity.class, intent).setup().get();
        three.findViewById(R.id.back_layout).performClick();
        // the status request's answer: approved
        ((Handler) ReflectionHelpers.getField(three, "statusHandler")).sendEmptyMessage(3);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Taps a checklist row, picks a result on the input screen it opens and hands that result back to the list. */
    private static void answer(CreateSiteTestActivity list, int rowId, int resultId) {
        list.findViewById(rowId).performClick();
        Intent item = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(CreateSiteInputMsgActivity.class.getName(), item.getComponent().getClassName());

        CreateSiteInputMsgActivity input = Robolectric.buildActivity(CreateSiteInputMsgActivity.class, item).setup().get();
        input.findViewById(resultId).performClick();
        input.findViewById(R.id.counter_complete_btn).performClick();
        shadowOf(list).receiveResult(item, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
    }

    private Intent siteIntent(Class<?> screen) {
        CreateSiteInfo site = new CreateSiteInfo();
        site.setSncode("2102311000SN31");
        site.setSiteName("Site C");
        site.setStandard("UPS5000");
        site.setProductType("UPS5000");
        Intent intent = new Intent(app, screen);
        intent.putExtra("site", site);
        return intent;
    }
}
