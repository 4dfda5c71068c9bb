/*
 * Checks that LocationManagerUtil.isGpsEnabled follows the GPS provider flag of Robolectric's
 * shadow LocationManager.
 */
package com.huawei.idcservice.util.gps;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationManagerUtilTest {

    @Test
    public void reportsTheGpsProviderState() {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager system = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The util is created before either flag change, so the test passes only if it reads the
        // provider state on each call rather than once at construction.
        LocationManagerUtil util = new LocationManagerUtil(app);

        shadowOf(system).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertFalse(util.isGpsEnabled());

        shadowOf(system).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(util.isGpsEnabled());
    }
}
