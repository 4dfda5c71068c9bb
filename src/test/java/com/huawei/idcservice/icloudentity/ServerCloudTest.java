package com.huawei.idcservice.icloudentity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.huawei.idcservice.entity.DownloadFileInfo;
import com.huawei.idcservice.entity.RefreshCheckStatus;
import com.huawei.idcservice.entity.SubmitCheck;
import com.huawei.idcservice.entity.UploadFileInfo;
import com.huawei.idcservice.global.AppContext;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.service.CheckVersionService;
import com.huawei.idcservice.util.CRCUtils;
import com.huawei.idcservice.util.SharedPreferencesUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import stubs.cloud.CloudStandIn;

/** Cloud commands through Server and the app's own client against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerCloudTest {
    // one stand-in for the class: the app's https client is created once per process
    private static CloudStandIn cloud;
    private Server server;

    @BeforeClass
    public static void startCloud() throws Exception {
        // The seed is a one-element JSON array; the first test expects its projectID, P1, as the
        // first site returned.
        File seed = File.createTempFile("projects", ".json");
        Files.write(seed.toPath(), ("[{\"projectID\":\"P1\",\"projectProjectName\":\"Demo\",\"businessGroup\":\"BG\","
                + "\"projectAreaNameCN\":\"a\",\"projectAreaNameEN\":\"a\",\"officeCn\":\"o\",\"officeEn\":\"o\"}]").getBytes());
        cloud = CloudStandIn.start(seed);
    }

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppContext.init(context);
        // the screen in front, as the launcher leaves it
        GlobalStore.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
        // the app's own server choice, pointed at the stand-in
        SharedPreferencesUtil.getInstance().putString("sdtrpServeraddress", "https://127.0.0.1:" + cloud.port());
        SystemInfoService.useHttps(context);
        CloudStandIn.installCertificate(GlobalConstant.HTTPS_CERT_PATH);
        server = Server.getInstance(context);
    }

    @AfterClass
    public static void stopCloud() throws Exception {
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
        // The type field carries the temp file's name and the path field carries the CRC-32 hex of
        // the five bytes "hello"; upload is expected to return code 0 with these values.
        up.setFileType(report.getName());
        up.setFilePath(CRCUtils.computeCrc32Hex(report));
        assertEquals(0, server.upload(up, "P1").getCode());
        // Only the result code is checked, not which files are listed.
        Result list = server.getFileList("P1");
        assertEquals(0, list.getCode());

        DownloadFileInfo down = new DownloadFileInfo();
        // as the cloud files screen fills it: the chosen name travels as the version
        down.setFileUrl("");
        down.setFileVersion("report.txt");
        down.setFileName("UpsUpagrdePackage");
        Result file = server.download(down, "P1");
        // Only the presence of a stream is checked, not its bytes.
        assertNotNull(file.getInputStream());

        assertEquals(30, server.downloadTerminalLicense("P1").getCode());
    }

    /** A submitted check and its refresh both name the project, so the audit of it is read back. */
    @Test
    public void checkRefreshReadsTheAuditOfTheProjectsCheck() throws Exception {
        SubmitCheck check = new SubmitCheck();
        check.setSncode("SN01");
        check.setStandard("UPS5000");
        check.setSiteName("Site A");
        // Customer number and owner account are sent empty.
        check.setCustomerNumber("");
        // the site form's other fields, as the submit screen copies them
        check.setAreaCode("620000");
        check.setAreaName("Area 1");
        check.setRepCode("620100");
        check.setRepresentativeOffice("Office 1");
        check.setOwnerAccount("");
        check.setSiteOwner("Owner 1");
        check.setAddress("Road 1");
        check.setClient("Client 1");
        check.setMaintain("Warranty");
        assertEquals(0, server.commitSitePermitFile(check, "P1").getCode());
        assertTrue(cloud.audit("P1", "SN01", "UPS5000", true, "Auditor 1", "Checked"));

        RefreshCheckStatus refresh = new RefreshCheckStatus();
        refresh.setSncode("SN01");
        refresh.setStandard("UPS5000");
        // The refresh names the same serial number and standard, so it reads back the audited
        // check, whose status is expected to be "7".
        assertEquals("7", server.getApproversInfos(refresh, "P1").getStatus());
    }

    @Test
    public void versionCheckOffersOnlyANewerVersion() throws Exception {
        cloud.addAppVersion("2.0", "20", false, "apk".getBytes());
        Intent older = checkVersion("10");
        assertEquals("20", older.getStringExtra("code"));
        assertEquals("0", older.getStringExtra("flag"));
        // With local code 20, equal to the offered code, the broadcast has no code extra.
        assertFalse(checkVersion("20").hasExtra("code"));
    }

    /** Runs CheckVersionService for the local version code and returns the intent it broadcasts. */
    private Intent checkVersion(String localCode) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both queues are cleared so that the next started service and broadcast number 0 belong
        // to this run only.
        shadowOf(app).clearBroadcastIntents();
        shadowOf(app).clearStartedServices();
        CheckVersionService.start(app, "1.0", "imei", localCode, "P1", "upgrade");
        // The started intent is replayed into a real IntentService instance; startCommand runs its
        // work.
        Robolectric.buildIntentService(CheckVersionService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        // Polls for up to 250 × 20 ms, that is 5 s. If nothing was broadcast, the get(0) below
        // throws.
        for (int i = 0; i < 250 && shadowOf(app).getBroadcastIntents().isEmpty(); i++) {
            Thread.sleep(20);
        }
        return shadowOf(app).getBroadcastIntents().get(0);
    }
}
