package com.huawei.idcservice.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.huawei.idcservice.domain.AcceptanceStep;
import com.huawei.idcservice.domain.AcceptanceTask;
import com.huawei.idcservice.domain.Device;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.domain.SiteRegion;
import com.huawei.idcservice.domain.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Stores and reads back through the app's own Dao classes on the real SQLite database that
 * DatabaseHelper creates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseRoundTripTest {

    @Test
    public void taskWithStepsSiteAndRegionDeviceComeBack() {
        Context context = RuntimeEnvironment.getApplication();

        // A task and its acceptance task with one step that has one sub-step.
        Task task = new Task("ACCEPTANCE", "Site A", "UPS5000", "Room 1", "SN0001");
        task.setCreateTime(1000L);
        task.setState("UNDONE");
        TaskDao taskDao = new TaskDao(context);
        taskDao.saveTask(task);
        assertTrue(task.getTaskId() > 0);

        AcceptanceTask acceptanceTask = new AcceptanceTask();
        acceptanceTask.fillType("ACCEPTANCE");
        acceptanceTask.setDevices("UPS5000");
        acceptanceTask.setTask(task);
        AcceptanceStep step = new AcceptanceStep();
        step.setName("step_one");
        AcceptanceStep subStep = new AcceptanceStep();
        subStep.setName("step_one_sub");
        step.addSubSteps(subStep);
        acceptanceTask.addAcceptanceStep(step);
        new AcceptanceTaskDao(context).saveTask(acceptanceTask);

        AcceptanceTask loaded = new AcceptanceTaskDao(context).queryTaskById(task.getTaskId());
        assertNotNull(loaded);
        assertEquals("Room 1", loaded.getTask().getTaskName());
        assertEquals("SN0001", loaded.getTask().getDevSN());
        assertEquals(1, loaded.getAcceptanceStep().size());
        AcceptanceStep loadedStep = loaded.getAcceptanceStep().iterator().next();
        assertEquals(1, loadedStep.getSubSteps().size());

        List<Task> found = taskDao.findTasksByDetails("ACCEPTANCE", "Site A", "UPS5000", "Room 1", "SN0001");
        assertEquals(1, found.size());
        assertEquals(1000L, found.get(0).getCreateTime());

        // A site.
        Site site = new Site();
        site.setProjectId("P-1");
        site.setProjectName("Site A");
        SiteDao siteDao = new SiteDao(context);
        siteDao.add(site);
        List<Site> sites = siteDao.queryByField("projectName", "Site A");
        assertEquals(1, sites.size());
        assertEquals("P-1", sites.get(0).getProjectId());

        // A stock device in a region of that site.
        SiteRegion region = new SiteRegion();
        region.setName("Hall 2");
        region.setBelongSitename("Site A");
        region.setServiceName("server");
        SiteRegionDao regionDao = new SiteRegionDao(context);
        regionDao.add(region);
        assertEquals(1, regionDao.queryByBelongSiteAndService("Site A", "server").size());

        Device device = new Device();
        device.setData("Site A", "UPS5000", "UPS", 2000L, "Hall 2");
        device.setSiteRegionName("Hall 2");
        DeviceDao deviceDao = new DeviceDao(context);
        deviceDao.addDevice(device);
        List<Device> devices = deviceDao.findBySiteRegionName("Hall 2");
        assertEquals(1, devices.size());
        assertEquals("Site A", devices.get(0).getBelongSitename());
    }
}
