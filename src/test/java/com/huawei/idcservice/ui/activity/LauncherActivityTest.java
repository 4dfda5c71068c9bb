/*
 * Walks a first launch under Robolectric: the permission request, then the privacy statement, then
 * a second launch that goes on to server selection. Permissions are granted in the shadow
 * application and also passed to onRequestPermissionsResult directly, which is what moves the
 * launcher on. Each step reads the next started intent and builds that activity from it, so the
 * screens follow one another exactly as they would in use.
 */
package com.huawei.idcservice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.huawei.idcservice.R;
import com.huawei.idcservice.global.GlobalStore;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /**
     * A fresh install asks for the permissions, shows the privacy statement first and, once it is
     * accepted, the server choice.
     */
    @Test
    public void freshInstallShowsPrivacyStatementThenServerChoice() {
        Application app = RuntimeEnvironment.getApplication();
        // no activity of an earlier test counts as running
        GlobalStore.setCurrentActivity(null);

        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The request the launcher made in setup; it is null if no permission was asked for.
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        assertNotNull("the launcher asks for its permissions", request);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // One PERMISSION_GRANTED result per requested permission, in the same order.
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // Runs the posted work so that the privacy statement is started.
        shadowOf(Looper.getMainLooper()).idle();

        Intent privacy = shadowOf(app).getNextStartedActivity();
        assertNotNull(privacy);
        assertEquals(PrivacyStatementActivity.class.getName(), privacy.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        Activity statement = Robolectric.buildActivity(PrivacyStatementActivity.class, privacy).setup().get();
        // Accepting starts the launcher again and finishes the statement screen.
        statement.findViewById(R.id.privacy_statement_accept_btn).performClick();
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(statement.isFinishing());

        // The second launch, built from the intent that acceptance started, must go straight to
        // server selection.
        Robolectric.buildActivity(LauncherActivity.class, again).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent server = shadowOf(app).getNextStartedActivity();
        assertNotNull(server);
        assertEquals(SeleteIdcServerActivity.class.getName(), server.getComponent().getClassName());
        // fromLaunch tells server selection that it was opened from the launcher.
        assertTrue(server.getBooleanExtra("fromLaunch", false));
        // the device ID the first cloud request carries was made at start
        assertFalse(GlobalStore.getStoredDeviceId().isEmpty());
    }
}
