/*
 * Checks RecognizeActivity started with registerFace set. A preview frame in which no face is
 * found leaves the unlock_failed tip shown and the screen open, and the fragment's back button
 * then finishes the screen with RESULT_CANCELED.
 */
package com.huawei.idcservice.common.face_recognize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.huawei.idcservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RecognizeActivityTest {
    @Test
    public void enrolmentRejectsFrameWithoutEngineAndBackCancels() throws Exception {
        // The extra is set before setup, so the activity has it when it is created.
        Intent intent = new Intent().putExtra("registerFace", true);
        RecognizeActivity activity = Robolectric.buildActivity(RecognizeActivity.class, intent).setup().get();
        FaceScanFragment fragment =
                (FaceScanFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);

        // A preview frame goes to the face SDK stand-in, which finds no face (code 3).
        fragment.onPreviewFrame(new byte[640 * 480 * 3 / 2], null);
        // Fifty rounds of a 20 ms sleep followed by a main-looper idle allow about one second for
        // the frame's background result to be posted back and shown.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        TextView tip = fragment.getView().findViewById(R.id.tv_tip);
        assertEquals(activity.getString(R.string.unlock_failed), tip.getText().toString());
        assertTrue(!activity.isFinishing());

        fragment.getView().findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(activity).getResultCode());
    }
}
