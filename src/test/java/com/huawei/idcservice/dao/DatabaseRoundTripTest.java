package com.huawei.idcservice.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.huawei.idcservice.domain.AcceptanceStep;
import com.huawei.idcservice.domain.AcceptanceTask;
import com.huawei.idcservice.domain.Device;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.domain.SiteRegion;
import com.huawei.idcservice.domain.Task;
import com.huawei.idcservice.global.GlobalConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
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

    /**
     * Databases of older versions are upgraded when the app opens them: a region table without
     * serviceName (version 100) and a fault collection table without devSN (version 4) get their
     * columns before the first query.
     */
    @Test
    public void olderDatabasesGetTheirMissingColumns() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try {
            // Version 100: no create-site tables yet, a region table without serviceName.
            SQLiteDatabase db = currentSchema(context);
            for (String table : new String[] {"tbl_createsiteinfo", "tbl_createsitetstep", "tbl_createsitetpdf",
                    "tbl_copysigature", "tbl_createsiteinfo_one", "tbl_parallelTask"}) {
                db.execSQL("DROP TABLE `" + table + "`");
            }
            dropColumns(db, "tbl_region", "serviceName");
            reopenAt(context, db, 100);
            SiteRegion region = new SiteRegion();
            region.setName("Hall 2");
            region.setBelongSitename("Site A");
            region.setServiceName("server");
            SiteRegionDao regionDao = new SiteRegionDao(context);
            regionDao.add(region);
            List<SiteRegion> regions = regionDao.queryByBelongSiteAndService("Site A", "server");
            assertNotNull(regions);
            assertEquals(1, regions.size());

            // Version 4: the photo tables of version 5 missing, the devSN and site columns too.
            db = currentSchema(context);
            db.execSQL("DROP TABLE `tbl_basicparameterstepphotoinfo`");
            db.execSQL("DROP TABLE `tbl_healthsettingphotoinfo`");
            dropColumns(db, "tbl_site", "subContractor", "subContractorCompany", "userAccount", "userName",
                    "phoneno", "remark");
            for (String table : new String[] {"tbl_task", "tbl_surveytask", "tbl_netcolfaultcollection",
                    "tbl_healthpatroltask", "tbl_faultcollection", "tbl_acceptancetask", "tbl_startuppatroltask"}) {
                dropColumns(db, table, "devSN");
            }
            reopenAt(context, db, 4);
            Cursor columns = DatabaseHelper.getInstance(context).getReadableDatabase()
                    .rawQuery("PRAGMA table_info(`tbl_faultcollection`)", null);
            List<String> names = new ArrayList<>();
            while (columns.moveToNext()) {
                names.add(columns.getString(columns.getColumnIndex("name")));
            }
            columns.close();
            assertTrue(names.toString(), names.contains("devSN"));
        } finally {
            resetHelper();
        }
    }

    /** A new helper on an empty file: the current schema, as a fresh install makes it. */
    private static SQLiteDatabase currentSchema(Context context) throws Exception {
        resetHelper();
        File file = TextUtils.isEmpty(GlobalConstant.appRootDir) ? context.getDatabasePath("idcservice.db")
                : new File(GlobalConstant.dbDir, "idcservice.db");
        file.delete();
        return DatabaseHelper.getInstance(context).getWritableDatabase();
    }

    /** Marks the database as the given version and opens it again through a new helper. */
    private static void reopenAt(Context context, SQLiteDatabase db, int version) throws Exception {
        db.setVersion(version);
        resetHelper();
        DatabaseHelper.getInstance(context).getWritableDatabase();
    }

    private static void resetHelper() throws Exception {
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        DatabaseHelper helper = (DatabaseHelper) instance.get(null);
        if (helper != null) {
            helper.close();
        }
        instance.set(null, null);
    }

    /** Builds the (empty) table again from its own CREATE statement without the given columns. */
    private static void dropColumns(SQLiteDatabase db, String table, String... dropped) {
        Cursor c = db.rawQuery("SELECT sql FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[] {table});
        assertTrue(table, c.moveToFirst());
        String sql = c.getString(0);
        c.close();
        int open = sql.indexOf('(');
        List<String> kept = new ArrayList<>();
        for (String column : sql.substring(open + 1, sql.lastIndexOf(')')).split(",")) {
            boolean drop = false;
            for (String name : dropped) {
                drop |= column.trim().startsWith("`" + name + "`");
            }
            if (!drop) {
                kept.add(column);
            }
        }
        db.execSQL("DROP TABLE `" + table + "`");
        db.execSQL(sql.substring(0, open + 1) + TextUtils.join(",", kept) + ")");
    }
}
