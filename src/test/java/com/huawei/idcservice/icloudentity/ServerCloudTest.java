package com.huawei.idcservice.icloudentity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;

import com.huawei.idcservice.entity.DownloadFileInfo;
import com.huawei.idcservice.entity.UploadFileInfo;
import com.huawei.idcservice.global.AppContext;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.util.CRCUtils;
import com.huawei.idcservice.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import stubs.cloud.CloudStandIn;

/** Cloud commands through Server and the app's own client against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerCloudTest {
    private CloudStandIn cloud;
    private Server server;

    @Before
    public void setUp() throws Exception {
        File seed = File.createTempFile("projects", ".json");
        Files.write(seed.toPath(), ("[{\"projectID\":\"P1\",\"projectProjectName\":\"Demo\",\"businessGroup\":\"BG\","
                + "\"projectAreaNameCN\":\"a\",\"projectAreaNameEN\":\"a\",\"officeCn\":\"o\",\"officeEn\":\"o\"}]").getBytes());
        cloud = CloudStandIn.start(seed);
        Context context = RuntimeEnvironment.getApplication();
        AppContext.init(context);
        // the screen in front, as the launcher leaves it
        GlobalStore.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
        // the app's own server choice, pointed at the stand-in
        SharedPreferencesUtil.getInstance().putString("sdtrpServeraddress", "https://127.0.0.1:" + cloud.port());
        SystemInfoService.useHttps(context);
        File cer = new File(GlobalConstant.HTTPS_CERT_PATH);
        cer.getParentFile().mkdirs();
        Files.copy(CloudStandIn.SERVER_CER.toPath(), cer.toPath(), StandardCopyOption.REPLACE_EXISTING);
        server = Server.getInstance(context);
    }

    @After
    public void tearDown() throws Exception {
        cloud.close();
    }

    @Test
    public void commandFamiliesGoThroughTheCloudClient() throws Exception {
        Result projects = server.getProjectList();
        assertEquals("P1", projects.getSites().get(0).getProjectId());

        assertEquals(0, server.registerTerminal("Li_13800000000_sub_Company_li01_电工证证书编号: E1"
                + "_华为证书有效截止日期: 2030-01-01_电工证有效截止日期: 2030-01-01", "P1").getCode());

        File report = File.createTempFile("report", ".txt");
        Files.write(report.toPath(), "hello".getBytes());
        UploadFileInfo up = new UploadFileInfo();
        up.setFile(report);
        up.setFileName("report.txt");
        up.setFileId("RegisterTerminal");
        up.setFileType(report.getName());
        up.setFilePath(CRCUtils.computeCrc32Hex(report));
        assertEquals(0, server.upload(up, "P1").getCode());
        Result list = server.getFileList("P1");
        assertEquals(0, list.getCode());

        DownloadFileInfo down = new DownloadFileInfo();
        // as the cloud files screen fills it: the chosen name travels as the version
        down.setFileUrl("");
        down.setFileVersion("report.txt");
        down.setFileName("UpsUpagrdePackage");
        Result file = server.download(down, "P1");
        assertNotNull(file.getInputStream());

        assertEquals(30, server.downloadTerminalLicense("P1").getCode());
    }
}
