/*
 * Checks that the version screen offers the devices and versions of its knowledge file and shows a
 * version's details. The test builds the screen, reads its private lists by reflection and fires
 * the device picker's callback, then the version picker's callback, the way a user's taps would.
 * After each pick it checks what the screen shows.
 */
package com.huawei.idcservice.ui.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.ui.activity.fm800.CommonPopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * Version knowledge base: the devices and versions of assets/knowledge/ups5000.xml are offered, and
 * a chosen version shows its details.
 */
@RunWith(RobolectricTestRunner.class)
public class Ups5000VersionActivityTest {

    @Test
    public void showsVersionsOfTheXml() throws Exception {
        Ups5000VersionActivity activity = Robolectric.buildActivity(Ups5000VersionActivity.class).setup().get();
        // The list must hold exactly these two names in this order, so editing the knowledge asset
        // changes this expectation.
        assertEquals(Arrays.asList("UPS5000-A", "UPS5000-E"), field(activity, "deviceNames"));

        ((CommonPopupWindow.Callback) field(activity, "deviceCallback")).onItemClick(null, 0);
        assertEquals("UPS5000-A", text(activity, R.id.ups_device_tv));
        // The device pick must come first, because only after it does versionNames hold that
        // device's versions.
        assertEquals(Arrays.asList("V100R001C10", "V100R001C20"), field(activity, "versionNames"));

        ((CommonPopupWindow.Callback) field(activity, "versionCallback")).onItemClick(null, 1);
        // Index 1 is the second version in versionNames, so the release label shows its name and
        // the two labels below show its details.
        assertEquals("V100R001C20", text(activity, R.id.release_version_tv));
        assertEquals("2019-09", text(activity, R.id.time_tv));
        assertEquals("Monitoring board", text(activity, R.id.device_tv));
    }

    /**
     * getDeclaredField looks only at Ups5000VersionActivity itself, so a field moved to a
     * superclass makes this throw NoSuchFieldException.
     */
    private static Object field(Object target, String name) throws Exception {
        Field f = Ups5000VersionActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /**
     * The cast fails with ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(Ups5000VersionActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
