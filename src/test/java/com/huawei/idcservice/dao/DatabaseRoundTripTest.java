/*
 * Exercises the app's Dao classes on the SQLite file that DatabaseHelper opens under Robolectric.
 * The first test saves linked rows and reads them back through the Dao queries. The second builds
 * the current schema, removes tables and columns so the file matches an older version, sets its
 * version and reopens it so that the helper's upgrade runs. The third checks that addItemStep
 * leaves a step's photos stored. DatabaseHelper's static singleton is reset by reflection, so each
 * reopen gets a new helper and the file on disk is the only state carried over.
 */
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
import com.huawei.idcservice.domain.Counter;
import com.huawei.idcservice.domain.Counters;
import com.huawei.idcservice.domain.Device;
import com.huawei.idcservice.domain.HealthCounterPhotoInfo;
import com.huawei.idcservice.domain.HealthPatrolStep;
import com.huawei.idcservice.domain.HealthPatrolTask;
import com.huawei.idcservice.domain.MaintainPatrolStep;
import com.huawei.idcservice.domain.MaintainPatrolTask;
import com.huawei.idcservice.domain.PhotoInfo;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.domain.SiteRegion;
import com.huawei.idcservice.domain.Task;
import com.huawei.idcservice.global.GlobalConstant;
import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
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
        // saveTask must assign the generated id to the task (checked as > 0), because the
        // acceptance task links to the task and is later looked up by that id.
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
        // One saveTask call has to store the whole tree: the loaded step must still hold its one
        // sub-step.
        new AcceptanceTaskDao(context).saveTask(acceptanceTask);

        AcceptanceTask loaded = new AcceptanceTaskDao(context).queryTaskById(task.getTaskId());
        assertNotNull(loaded);
        // The Task constructor's fourth argument is read back as taskName and its fifth as devSN.
        assertEquals("Room 1", loaded.getTask().getTaskName());
        assertEquals("SN0001", loaded.getTask().getDevSN());
        assertEquals(1, loaded.getAcceptanceStep().size());
        AcceptanceStep loadedStep = loaded.getAcceptanceStep().iterator().next();
        assertEquals(1, loadedStep.getSubSteps().size());

        // All five constructor values are used for the lookup, and exactly one row must match,
        // still carrying createTime 1000.
        List<Task> found = taskDao.findTasksByDetails("ACCEPTANCE", "Site A", "UPS5000", "Room 1", "SN0001");
        assertEquals(1, found.size());
        assertEquals(1000L, found.get(0).getCreateTime());

        // A site.
        Site site = new Site();
        site.setProjectId("P-1");
        site.setProjectName("Site A");
        SiteDao siteDao = new SiteDao(context);
        siteDao.add(site);
        // queryByField takes the column name, here projectName.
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
        // The region must match on both its belongSitename and its serviceName.
        assertEquals(1, regionDao.queryByBelongSiteAndService("Site A", "server").size());

        Device device = new Device();
        device.setData("Site A", "UPS5000", "UPS", 2000L, "Hall 2");
        device.setSiteRegionName("Hall 2");
        DeviceDao deviceDao = new DeviceDao(context);
        deviceDao.addDevice(device);
        // The device is found through the region name it was given, and the site passed to setData
        // comes back as belongSitename.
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
        // The finally block resets the singleton, so later tests do not reuse the helper opened on
        // the altered file.
        try {
            // Version 100: no create-site tables yet, a region table without serviceName.
            SQLiteDatabase db = currentSchema(context);
            // These tables are dropped so the file matches version 100.
            for (String table : new String[] {"tbl_createsiteinfo", "tbl_createsitetstep", "tbl_createsitetpdf",
                    "tbl_copysigature", "tbl_createsiteinfo_one", "tbl_parallelTask"}) {
                db.execSQL("DROP TABLE `" + table + "`");
            }
            dropColumns(db, "tbl_region", "serviceName");
            // A version below the helper's own makes the new helper's open run its upgrade from
            // 100.
            reopenAt(context, db, 100);
            SiteRegion region = new SiteRegion();
            region.setName("Hall 2");
            region.setBelongSitename("Site A");
            region.setServiceName("server");
            SiteRegionDao regionDao = new SiteRegionDao(context);
            // add and the query both use serviceName, so they succeed only once the upgrade has
            // added that column back.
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
        // The open helper is closed before the file is deleted, so no handle stays on the old
        // file.
        resetHelper();
        // The file lies in the context's database folder when GlobalConstant.appRootDir is empty,
        // and in GlobalConstant.dbDir otherwise.
        File file = TextUtils.isEmpty(GlobalConstant.appRootDir) ? context.getDatabasePath("idcservice.db")
                : new File(GlobalConstant.dbDir, "idcservice.db");
        // delete returns false when no file exists yet, and that result is ignored.
        file.delete();
        // A new helper opening a missing file creates it with the full current schema.
        return DatabaseHelper.getInstance(context).getWritableDatabase();
    }

    /** Marks the database as the given version and opens it again through a new helper. */
    private static void reopenAt(Context context, SQLiteDatabase db, int version) throws Exception {
        // The version is written through the old handle before resetHelper closes it, so the new
        // helper reads it when it opens the file.
        db.setVersion(version);
        resetHelper();
        DatabaseHelper.getInstance(context).getWritableDatabase();
    }

    private static void resetHelper() throws Exception {
        // Clears DatabaseHelper's private static field instance so that getInstance builds a new
        // helper. The old helper is closed first so its connection ends; a null instance is
        // skipped.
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
        // Reads the table's own CREATE statement from sqlite_master; the assertion fails with the
        // table's name when the table does not exist.
        Cursor c = db.rawQuery("SELECT sql FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[] {table});
        assertTrue(table, c.moveToFirst());
        String sql = c.getString(0);
        c.close();
        // Column definitions are the text between the first '(' and the last ')', split on commas.
        // For CREATE TABLE `t` (`id` INTEGER , `devSN` VARCHAR ) with devSN dropped, the result is
        // CREATE TABLE `t` (`id` INTEGER ).
        int open = sql.indexOf('(');
        List<String> kept = new ArrayList<>();
        for (String column : sql.substring(open + 1, sql.lastIndexOf(')')).split(",")) {
            boolean drop = false;
            for (String name : dropped) {
                // A definition is dropped when its trimmed text starts with the backquoted name,
                // so `devSN` does not match a column named `devSNx`.
                drop |= column.trim().startsWith("`" + name + "`");
            }
            if (!drop) {
                kept.add(column);
            }
        }
        // Rows are not copied; the table is rebuilt empty, so this is only used on a freshly
        // created schema.
        db.execSQL("DROP TABLE `" + table + "`");
        db.execSQL(sql.substring(0, open + 1) + TextUtils.join(",", kept) + ")");
    }

    /**
     * Adding an instance of a patrol step copies it; the stored step keeps its photos and its
     * counter's photos.
     */
    @Test
    public void addingAStepInstanceKeepsThePhotosOfTheStep() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HealthPatrolStep health = new HealthPatrolStep();
        health.setName("1 Check the fans");
        PhotoInfo photo = new PhotoInfo();
        photo.setPhotoOne("fan.jpg");
        health.addPhotoInfos(photo);
        Counters counters = new Counters();
        Counter counter = new Counter();
        counter.setName("Fan speed");
        counters.addCounter(counter);
        health.addCounters(counters);
        // addStep stores the step with its photo and counters, so the counter has an id before the
        // counter photo that points to it is added.
        new HealthPatrolStepDao(context).addStep(health);
        HealthCounterPhotoInfo counterPhoto = new HealthCounterPhotoInfo();
        counterPhoto.setFatherStep(counter);
        counterPhoto.setPhotoOne("speed.jpg");
        new HealthCounterPhotoInfoDao(context).add(counterPhoto);

        Dao<HealthPatrolStep, Integer> healthSteps = DatabaseHelper.getInstance(context).getDao(HealthPatrolStep.class);
        // extractId reads the id from the saved object. The step is read again from the database,
        // so the task works on a stored copy and not on the object in memory.
        HealthPatrolStep stored = healthSteps.queryForId(healthSteps.extractId(health));
        HealthPatrolTask healthTask = new HealthPatrolTask();
        healthTask.setHealthPathrolStepList(Collections.singletonList(stored));
        // After addItemStep(0, …) runs on the task holding the one stored step, the original step
        // and its counter are read again to check that their photos are still attached.
        healthTask.addItemStep(0, context);
        stored = healthSteps.queryForId(healthSteps.extractId(health));
        assertEquals(1, stored.getPhotoInfos().size());
        Dao<Counter, Integer> counterDao = DatabaseHelper.getInstance(context).getDao(Counter.class);
        Counter storedCounter = counterDao.queryForId(counter.getId());
        assertEquals(1, storedCounter.getHealthcounterPhotoInfo().size());

        MaintainPatrolStep maintain = new MaintainPatrolStep();
        maintain.setName("1 Clean the filter");
        PhotoInfo filter = new PhotoInfo();
        filter.setPhotoOne("filter.jpg");
        maintain.addPhotoInfos(filter);
        new MaintainPatrolStepDao(context).addStep(maintain);
        Dao<MaintainPatrolStep, Integer> maintainSteps = DatabaseHelper.getInstance(context).getDao(MaintainPatrolStep.class);
        MaintainPatrolStep storedStep = maintainSteps.queryForId(maintainSteps.extractId(maintain));
        MaintainPatrolTask maintainTask = new MaintainPatrolTask();
        maintainTask.setMaintainPathrolStepList(Collections.singletonList(storedStep));
        // The same check for a maintenance step, which carries photos but no counters.
        maintainTask.addItemStep(0, context);
        storedStep = maintainSteps.queryForId(maintainSteps.extractId(maintain));
        assertEquals(1, storedStep.getPhotoInfos().size());
    }
}
