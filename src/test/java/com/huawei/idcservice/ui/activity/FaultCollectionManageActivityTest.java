package com.huawei.idcservice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.FaultCollectionDao;
import com.huawei.idcservice.domain.FaultCollection;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import stubs.cloud.CloudStandIn;

/**
 * Collected fault files: a stored collection is listed, uploaded to the cloud stand-in (which then
 * holds it for the project) and swipe-deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class FaultCollectionManageActivityTest {

    private CloudStandIn cloud;

    @After
    public void tearDown() throws Exception {
        if (cloud != null) {
            cloud.close();
        }
    }

    @Test
    public void collectedFileIsListedUploadedAndDeleted() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Field prefs = SharedPreferencesUtil.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        GlobalStore.setContext(app);
        GlobalStore.setCurrentActivity(Robolectric.buildActivity(Activity.class).create().get());
        cloud = CloudStandIn.start(null);
        app.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE).edit()
                .putString("sdtrpServeraddress", "https://127.0.0.1:" + cloud.port()).commit();
        File cer = new File(GlobalConstant.HTTPS_CERT_PATH);
        cer.getParentFile().mkdirs();
        Files.copy(CloudStandIn.SERVER_CER.toPath(), cer.toPath(), StandardCopyOption.REPLACE_EXISTING);

        File log = File.createTempFile("fault", ".tar.gz");
        Files.write(log.toPath(), new byte[] {1, 2, 3, 4});
        FaultCollection collection = new FaultCollection();
        collection.setFileName(log.getName());
        collection.setFilePath(log.getAbsolutePath());
        collection.setDevSN("SN-1");
        collection.setDevices("UPS5000");
        collection.setProtectId("p-1");
        FaultCollectionDao dao = new FaultCollectionDao(app);
        dao.addCollection(collection);

        FaultCollectionManageActivity activity = Robolectric.buildActivity(FaultCollectionManageActivity.class)
                .create().start().resume().get();
        ListView list = activity.findViewById(R.id.lv_fault_collection);
        waitFor(() -> list.getAdapter().getCount() == 1);

        activity.onClick(0);
        waitFor(() -> dao.getAllCollections().get(0).isUpLoadCloud());
        assertEquals(1, cloud.uploadedFiles("p-1").size());

        activity.onMenuItemClick(0, null, 0);
        waitFor(() -> dao.getAllCollections().isEmpty());
        assertTrue(dao.getAllCollections().isEmpty());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }
}
