/*
 * Starts a local cloud server and points the app's server-address preference at it over HTTPS. It
 * then writes a log with a hyphen-separated name into the boot folder under the files directory
 * and runs UploadBootInfofileToYunService once. Afterwards the log, and any file named after its
 * last name part, must be gone locally. Server.download must also return the upload when given the
 * name's parts as device key, file URL and file version.
 */
package com.huawei.idcservice.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;

import com.huawei.idcservice.entity.DownloadFileInfo;
import com.huawei.idcservice.global.AppContext;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.Server;
import com.huawei.idcservice.icloudentity.SystemInfoService;
import com.huawei.idcservice.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import stubs.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UploadBootInfofileToYunServiceTest {
    private CloudStandIn cloud;

    @After
    public void tearDown() throws Exception {
        // Closes the server the test started, freeing its port.
        cloud.close();
    }

    @Test
    public void storedBootLogIsUploadedToTheCloudAndRemoved() throws Exception {
        cloud = CloudStandIn.start(null);
        Context context = RuntimeEnvironment.getApplication();
        AppContext.init(context);
        GlobalStore.setCurrentActivity(Robolectric.buildActivity(Activity.class).create().get());
        // The server address is stored and the certificate installed before any request is made by
        // the service or by the download below.
        SharedPreferencesUtil.getInstance().putString("sdtrpServeraddress", "https://127.0.0.1:" + cloud.port());
        SystemInfoService.useHttps(context);
        CloudStandIn.installCertificate(GlobalConstant.HTTPS_CERT_PATH);

        File bootDir = new File(GlobalStore.getContext().getFilesDir(), "boot");
        bootDir.mkdirs();
        // The name's hyphen-separated parts are the values the download below asks for: the first
        // as the device key, the second as the file URL, and the last with its extension as the
        // file version.
        File log = new File(bootDir, "ESN1-HW1-CRC1-20200414.xls");
        Files.write(log.toPath(), "start-up report".getBytes());

        UploadBootInfofileToYunService service =
                Robolectric.buildService(UploadBootInfofileToYunService.class).create().get();
        service.onHandleIntent(null);

        assertFalse(log.exists());
        // No local file named after the last part of the name is left behind either.
        assertFalse(new File(bootDir, "20200414.xls").exists());
        DownloadFileInfo down = new DownloadFileInfo();
        // the download command sends the file version as FileName
        down.setFileVersion("20200414.xls");
        down.setFileName("ActivateLog");
        down.setFileUrl("HW1");
        // A non-null stream shows that the cloud stored the upload under these keys.
        assertNotNull(Server.getInstance(context).download(down, "ESN1").getInputStream());
    }
}
