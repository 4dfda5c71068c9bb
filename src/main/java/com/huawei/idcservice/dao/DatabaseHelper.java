/*
 * Opens the app's single SQLite database through ORMLite, creates every entity table on a fresh
 * install, and brings older schemas up to date step by step. getInstance builds one shared helper
 * whose schema version comes from a string resource. Android then calls onCreate for a new file,
 * or onUpgrade when the stored version is lower. Most upgrade steps add columns with raw ALTER
 * TABLE statements, run through DAOs from getDao, which caches one DAO per entity class under the
 * same lock as getInstance. Every step catches SQLException, logging some and dropping others, so
 * SQL errors in a step do not propagate out of onUpgrade.
 */
package com.huawei.idcservice.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.AcceptanceStep;
import com.huawei.idcservice.domain.AcceptanceTask;
import com.huawei.idcservice.domain.AcceptencePhotoInfo;
import com.huawei.idcservice.domain.AcceptenceStepPhotoInfo;
import com.huawei.idcservice.domain.AlarmInfo;
import com.huawei.idcservice.domain.Counter;
import com.huawei.idcservice.domain.Counters;
import com.huawei.idcservice.domain.Device;
import com.huawei.idcservice.domain.DeviceAlarmInfo;
import com.huawei.idcservice.domain.FaultCollection;
import com.huawei.idcservice.domain.HealthCounterPhotoInfo;
import com.huawei.idcservice.domain.HealthPatrolStep;
import com.huawei.idcservice.domain.HealthPatrolTask;
import com.huawei.idcservice.domain.HealthPhotoInfo;
import com.huawei.idcservice.domain.HealthSettingPhotoInfo;
import com.huawei.idcservice.domain.MaintainCounterPhotoInfo;
import com.huawei.idcservice.domain.MaintainPatrolStep;
import com.huawei.idcservice.domain.MaintainPatrolTask;
import com.huawei.idcservice.domain.MaintainPhotoInfo;
import com.huawei.idcservice.domain.MaintainSettingPhotoInfo;
import com.huawei.idcservice.domain.NetColFaultCollection;
import com.huawei.idcservice.domain.Option;
import com.huawei.idcservice.domain.PhotoInfo;
import com.huawei.idcservice.domain.QualityCounterPhotoInfo;
import com.huawei.idcservice.domain.QualityPatrolStep;
import com.huawei.idcservice.domain.QualityPatrolTask;
import com.huawei.idcservice.domain.QualityPhotoInfo;
import com.huawei.idcservice.domain.QualitySettingPhotoInfo;
import com.huawei.idcservice.domain.Report;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.domain.SiteRegion;
import com.huawei.idcservice.domain.StartUpCounterPhotoInfo;
import com.huawei.idcservice.domain.StartUpPatrolStep;
import com.huawei.idcservice.domain.StartUpPatrolTask;
import com.huawei.idcservice.domain.StartUpPhotoInfo;
import com.huawei.idcservice.domain.StartUpSettingPhotoInfo;
import com.huawei.idcservice.domain.StockExport;
import com.huawei.idcservice.domain.Survey;
import com.huawei.idcservice.domain.SurveyPhotoInfo;
import com.huawei.idcservice.domain.SurveyStep;
import com.huawei.idcservice.domain.SurveyTask;
import com.huawei.idcservice.domain.Task;
import com.huawei.idcservice.domain.check.CopySignature;
import com.huawei.idcservice.domain.check.CreateSiteInfo;
import com.huawei.idcservice.domain.check.CreateSiteInfoOne;
import com.huawei.idcservice.domain.check.CreateSitePdf;
import com.huawei.idcservice.domain.check.CreateSiteTwoStep;
import com.huawei.idcservice.domain.check.ParallelTaskBean;
import com.huawei.idcservice.domain.fm800.FM800SiteStep;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.networkenergy.appplatform.common.log.Log;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * The constructor is private, so getInstance is the only way to get a helper.
 */
public final class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Set once on the first getInstance call and returned to every later caller; the Context given
     * by later calls is ignored.
     */
    private static DatabaseHelper instance;

    /**
     * One monitor guards both the lazy creation of instance and every read and write of daoCache.
     */
    private static final Object lock = new Object();

    /**
     * Keyed by the entity class's simple name, and filled the first time getDao is asked for that
     * class; HashMap is not synchronized, so access goes through lock.
     */
    private final Map<String, Dao> daoCache = new HashMap<>();

    private DatabaseHelper(Context context, String databaseName) {
        // Integer.parseInt throws NumberFormatException if the DATABASE_VERSION resource is not a
        // decimal integer. The null argument is the cursor factory, so the default cursors are
        // used. Android compares this number with the version stored in the file: with 116 here
        // and 113 stored, onUpgrade runs addTaskAndSiteColumns and addNewUpsColumns.
        super(context, databaseName, null, Integer.parseInt(context.getResources().getString(R.string.DATABASE_VERSION)));
    }

    public static DatabaseHelper getInstance(Context context) {
        // Both the null check and the assignment happen under lock, so two threads calling at once
        // still get the same helper.
        synchronized (lock) {
            if (instance != null) {
                return instance;
            }

            // This is a full path under GlobalConstant.dbDir rather than a bare name, so the file
            // sits in that directory. When the app data directory is not known, the bare name puts
            // the file in the context's own database directory.
            String databaseName = "idcservice.db"; // 获取数据库名称
            // appRootDir only decides which branch is taken; the path itself is built from dbDir.
            if (!TextUtils.isEmpty(GlobalConstant.appRootDir)) {
                databaseName = GlobalConstant.dbDir + File.separator + databaseName;
                // SQLite creates the file but not missing parent directories.
                new File(GlobalConstant.dbDir).mkdirs();
            }
            // Constructing the helper does not open the file; onCreate or onUpgrade runs later,
            // when the database is first opened for reading or writing.
            instance = new DatabaseHelper(context, databaseName);

            return instance;
        }
    }
    /**
     * Runs for stored versions up to 107. The error from a column that already exists is caught
     * and not logged.
     */
    private void addSiteRemarkColumn() {
        try {
            // The DAO only carries the raw SQL; the table named in the statement is the one that
            // changes.
            Dao dao = getDao(Site.class);
            String cmd = "ALTER TABLE `tbl_site` ADD COLUMN remark VARCHAR DEFAULT '';";
            dao.executeRaw(cmd);
        } catch (SQLException e) {

        }
    }

    /**
     * Every statement goes through executeAlterStatement, so a column that already exists only logs
     * and the next statement still runs.
     */
    private void addCreateSiteColumns() {
        executeAlterStatement(CreateSitePdf.class, "ALTER TABLE `tbl_createsitetpdf` ADD COLUMN versionV VARCHAR DEFAULT '';");
        executeAlterStatement(CreateSitePdf.class, "ALTER TABLE `tbl_createsitetpdf` ADD COLUMN versionR VARCHAR DEFAULT '';");
        executeAlterStatement(CreateSitePdf.class, "ALTER TABLE `tbl_createsitetpdf` ADD COLUMN versionC VARCHAR DEFAULT '';");
        executeAlterStatement(CreateSitePdf.class, "ALTER TABLE `tbl_createsitetpdf` ADD COLUMN versionOther VARCHAR DEFAULT '';");
        executeAlterStatement(CreateSitePdf.class, "ALTER TABLE `tbl_createsitetpdf` ADD COLUMN debugUser VARCHAR DEFAULT '';");

        // These two columns go on the create-site step table, not the PDF table that the
        // statements above change.
        executeAlterStatement(CreateSiteTwoStep.class, "ALTER TABLE `tbl_createsitetstep` ADD COLUMN isSame VARCHAR DEFAULT '';");
        executeAlterStatement(CreateSiteTwoStep.class, "ALTER TABLE `tbl_createsitetstep` ADD COLUMN isIntegratedUps VARCHAR DEFAULT '';");

        executeAlterStatement(SiteRegion.class, "ALTER TABLE `tbl_region` ADD COLUMN serviceName VARCHAR DEFAULT '';");
    }

    /**
     * Adds flag and time columns to the generic task table and to each of the six per-type task
     * tables, adds three columns to tbl_site, and then creates two tables. Each ALTER goes through
     * executeAlterStatement, so one failure is logged and the rest still run. Runs for stored
     * versions up to 113.
     */
    private void addTaskAndSiteColumns(ConnectionSource connectionSource) {
        String createSiteTwoStep="tbl_createsitetstep";
        // The table name is concatenated between backticks, which quote it as an identifier in
        // SQLite.
        executeAlterStatement(CreateSiteTwoStep.class, "ALTER TABLE `"+createSiteTwoStep+"` ADD COLUMN rackCapacity VARCHAR DEFAULT '';");
        executeAlterStatement(CreateSiteTwoStep.class, "ALTER TABLE `"+createSiteTwoStep+"` ADD COLUMN moduleCapacity VARCHAR DEFAULT '';");
        executeAlterStatement(CreateSiteTwoStep.class, "ALTER TABLE `"+createSiteTwoStep+"` ADD COLUMN modulesNumber VARCHAR DEFAULT '';");

        String createSiteInfo="tbl_createsiteinfo";
        executeAlterStatement(CreateSiteInfo.class, "ALTER TABLE `"+createSiteInfo+"` ADD COLUMN itemId VARCHAR DEFAULT '';");
        executeAlterStatement(CreateSiteInfo.class, "ALTER TABLE `"+createSiteInfo+"` ADD COLUMN areaCode VARCHAR DEFAULT '';");
        executeAlterStatement(CreateSiteInfo.class, "ALTER TABLE `"+createSiteInfo+"` ADD COLUMN repCode VARCHAR DEFAULT '';");
        executeAlterStatement(CreateSiteInfo.class, "ALTER TABLE `"+createSiteInfo+"` ADD COLUMN ownerAccount VARCHAR DEFAULT '';");
        executeAlterStatement(CreateSiteInfo.class, "ALTER TABLE `"+createSiteInfo+"` ADD COLUMN isParalleTask VARCHAR DEFAULT '';");

        String task="tbl_task";
        // These are the same three columns (isUPS, isParallelTask, submitTime) that the statements
        // below add to the six per-type task tables.
        executeAlterStatement(Task.class, "ALTER TABLE `" + task + "` ADD COLUMN isUPS VARCHAR DEFAULT '';");
        executeAlterStatement(Task.class, "ALTER TABLE `" + task + "` ADD COLUMN isParallelTask VARCHAR DEFAULT '';");
        executeAlterStatement(Task.class, "ALTER TABLE `" + task + "` ADD COLUMN submitTime VARCHAR DEFAULT '';");

        String acceptanceTask="tbl_acceptancetask";
        executeAlterStatement(AcceptanceTask.class, "ALTER TABLE `" + acceptanceTask + "` ADD COLUMN isUPS VARCHAR DEFAULT '';");
        String qualityPatrolTask="tbl_qualitypatroltask";
        executeAlterStatement(QualityPatrolTask.class, "ALTER TABLE `"+qualityPatrolTask+"` ADD COLUMN isUPS VARCHAR DEFAULT '';");
        String maintainPatrolTask="tbl_maintainpatroltask";
        executeAlterStatement(MaintainPatrolTask.class, "ALTER TABLE `"+maintainPatrolTask+"` ADD COLUMN isUPS VARCHAR DEFAULT '';");
        String startUpPatrolTask="tbl_startuppatroltask";
        executeAlterStatement(StartUpPatrolTask.class, "ALTER TABLE `"+startUpPatrolTask+"` ADD COLUMN isUPS VARCHAR DEFAULT '';");
        String surveyTask="tbl_surveytask";
        executeAlterStatement(SurveyTask.class, "ALTER TABLE `"+surveyTask+"` ADD COLUMN isUPS VARCHAR DEFAULT '';");
        String healthPatrolTask="tbl_healthpatroltask";
        executeAlterStatement(HealthPatrolTask.class, "ALTER TABLE `"+healthPatrolTask+"` ADD COLUMN isUPS VARCHAR DEFAULT '';");
        executeAlterStatement(AcceptanceTask.class, "ALTER TABLE `"+acceptanceTask+"` ADD COLUMN isParallelTask VARCHAR DEFAULT '';");
        executeAlterStatement(QualityPatrolTask.class, "ALTER TABLE `"+qualityPatrolTask+"` ADD COLUMN isParallelTask VARCHAR DEFAULT '';");
        executeAlterStatement(MaintainPatrolTask.class, "ALTER TABLE `"+maintainPatrolTask+"` ADD COLUMN isParallelTask VARCHAR DEFAULT '';");
        executeAlterStatement(StartUpPatrolTask.class, "ALTER TABLE `"+startUpPatrolTask+"` ADD COLUMN isParallelTask VARCHAR DEFAULT '';");
        executeAlterStatement(SurveyTask.class, "ALTER TABLE `"+surveyTask+"` ADD COLUMN isParallelTask VARCHAR DEFAULT '';");
        executeAlterStatement(HealthPatrolTask.class, "ALTER TABLE `"+healthPatrolTask+"` ADD COLUMN isParallelTask VARCHAR DEFAULT '';");
        executeAlterStatement(AcceptanceTask.class, "ALTER TABLE `"+acceptanceTask+"` ADD COLUMN submitTime VARCHAR DEFAULT '';");
        executeAlterStatement(QualityPatrolTask.class, "ALTER TABLE `"+qualityPatrolTask+"` ADD COLUMN submitTime VARCHAR DEFAULT '';");
        executeAlterStatement(MaintainPatrolTask.class, "ALTER TABLE `"+maintainPatrolTask+"` ADD COLUMN submitTime VARCHAR DEFAULT '';");
        executeAlterStatement(StartUpPatrolTask.class, "ALTER TABLE `"+startUpPatrolTask+"` ADD COLUMN submitTime VARCHAR DEFAULT '';");
        executeAlterStatement(SurveyTask.class, "ALTER TABLE `"+surveyTask+"` ADD COLUMN submitTime VARCHAR DEFAULT '';");
        executeAlterStatement(HealthPatrolTask.class, "ALTER TABLE `"+healthPatrolTask+"` ADD COLUMN submitTime VARCHAR DEFAULT '';");
        String site="tbl_site";
        // Every column here is VARCHAR with a '' default, so rows that already exist read back as
        // empty strings rather than null.
        executeAlterStatement(Site.class, "ALTER TABLE `"+site+"` ADD COLUMN expireDate VARCHAR DEFAULT '';");
        executeAlterStatement(Site.class, "ALTER TABLE `"+site+"` ADD COLUMN isDelay VARCHAR DEFAULT '';");
        executeAlterStatement(Site.class, "ALTER TABLE `"+site+"` ADD COLUMN category VARCHAR DEFAULT '';");
        // Each table gets its own try block: if ParallelTaskBean's table already exists, the error
        // is logged and FM800SiteStep is still created.
        try {
            TableUtils.createTable(connectionSource, ParallelTaskBean.class);
        } catch (SQLException e) {
            Log.d("",e.getMessage());
        }

        try {
            TableUtils.createTable(connectionSource, FM800SiteStep.class);
        } catch (SQLException e) {
            Log.d("",e.getMessage());
        }
    }

    /**
     * Runs for stored versions up to 115, the last step in onUpgrade; the statements are
     * independent, like those in addCreateSiteColumns.
     */
    private void addNewUpsColumns(ConnectionSource connectionSource) {
        executeAlterStatement(CreateSiteInfo.class, "ALTER TABLE `tbl_createsiteinfo` ADD COLUMN isNewUps VARCHAR DEFAULT '';");
        executeAlterStatement(CreateSiteTwoStep.class, "ALTER TABLE `tbl_createsitetstep` ADD COLUMN upsWiringType VARCHAR DEFAULT '';");
    }

    /**
     * Runs only for stored versions up to 4. A single try covers every statement, so the first
     * SQLException (for example a column that already exists) skips all later statements in the
     * block, and it is dropped without logging.
     */
    private void addDevSnColumnsAndPhotoTables(ConnectionSource connectionSource) {
        try {
            // onCreate makes these two photo tables on a fresh install; here they are added to
            // databases that predate them.
            TableUtils.createTable(connectionSource, AcceptenceStepPhotoInfo.class);

            TableUtils.createTable(connectionSource, HealthSettingPhotoInfo.class);

            getDao(Site.class).executeRaw("ALTER TABLE `tbl_site` ADD COLUMN subContractor VARCHAR DEFAULT '';");
            getDao(Site.class).executeRaw("ALTER TABLE `tbl_site` ADD COLUMN subContractorCompany VARCHAR DEFAULT '';");
            getDao(Site.class).executeRaw("ALTER TABLE `tbl_site` ADD COLUMN userAccount VARCHAR DEFAULT '';");
            getDao(Site.class).executeRaw("ALTER TABLE `tbl_site` ADD COLUMN userName VARCHAR DEFAULT '';");
            getDao(Site.class).executeRaw("ALTER TABLE `tbl_site` ADD COLUMN phoneno VARCHAR DEFAULT '';");

            // The devSN column is added to the generic task table and then, separately, to several
            // per-type task and fault tables.
            getDao(Task.class).executeRaw("ALTER TABLE `tbl_task` ADD COLUMN devSN VARCHAR DEFAULT '';");

            getDao(SurveyTask.class).executeRaw("ALTER TABLE `tbl_surveytask` ADD COLUMN devSN VARCHAR DEFAULT '';");
            getDao(NetColFaultCollection.class).executeRaw("ALTER TABLE `tbl_netcolfaultcollection` ADD COLUMN devSN VARCHAR DEFAULT '';");
            getDao(HealthPatrolTask.class).executeRaw("ALTER TABLE `tbl_healthpatroltask` ADD COLUMN devSN VARCHAR DEFAULT '';");
            getDao(FaultCollection.class).executeRaw("ALTER TABLE `tbl_faultcollection` ADD COLUMN devSN VARCHAR DEFAULT '';");
            getDao(AcceptanceTask.class).executeRaw("ALTER TABLE `tbl_acceptancetask` ADD COLUMN devSN VARCHAR DEFAULT '';");
            getDao(StartUpPatrolTask.class).executeRaw("ALTER TABLE `tbl_startuppatroltask` ADD COLUMN devSN VARCHAR DEFAULT '';");
            getDao(Site.class).executeRaw("ALTER TABLE `tbl_site` ADD COLUMN remark VARCHAR DEFAULT '';");
        } catch (SQLException e) {
        }
    }

    /**
     * Runs for stored versions up to 6. As in addDevSnColumnsAndPhotoTables, one try covers every
     * statement, so an early failure silently skips the rest.
     */
    private void addProtectIdColumnsAndSiteRegion(ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, SiteRegion.class);

            // INT DEFAULT 0 gives existing step rows 0 in the new column. The SQL names
            // tbl_startupdebugstep, and that table is the one altered, whichever DAO carries the
            // statement.
            String sql = "ALTER TABLE `tbl_startupdebugstep` ADD COLUMN isAddOrDeleteInstance INT DEFAULT 0;";
            getDao(StartUpPatrolStep.class).executeRaw(sql);

            sql = "ALTER TABLE `tbl_healthpatrolstep` ADD COLUMN isAddOrDeleteInstance INT DEFAULT 0;";
            getDao(HealthPatrolStep.class).executeRaw(sql);

            sql = "ALTER TABLE `tbl_stock` ADD COLUMN siteRegionName VARCHAR DEFAULT '';";
            getDao(SiteRegion.class).executeRaw(sql);

            // protectId is added to both fault-collection tables, the report table and the
            // stock-export table, each with a '' default.
            sql = "ALTER TABLE `tbl_faultcollection` ADD COLUMN protectId VARCHAR DEFAULT '';";
            getDao(FaultCollection.class).executeRaw(sql);

            sql = "ALTER TABLE `tbl_netcolfaultcollection` ADD COLUMN protectId VARCHAR DEFAULT '';";
            getDao(NetColFaultCollection.class).executeRaw(sql);

            sql = "ALTER TABLE `tbl_report` ADD COLUMN protectId VARCHAR DEFAULT '';";
            getDao(Report.class).executeRaw(sql);

            sql = "ALTER TABLE `tbl_stockExport` ADD COLUMN protectId VARCHAR DEFAULT '';";
            getDao(StockExport.class).executeRaw(sql);
        } catch (SQLException e) {
        }
    }

    @Override
    public void close() {
        // The superclass closes the underlying connection source; daoCache keeps its entries.
        super.close();

        for (String key : daoCache.keySet()) {
            Dao dao = daoCache.get(key);
        }
    }

    /**
     * Overrides ORMLite's lookup so that repeated requests for one entity class return the same
     * cached DAO object. Raw types are used, so callers get an unchecked Dao.
     */
    @Override
    public Dao getDao(Class clz) throws SQLException {
        // This is the same lock getInstance uses. It guards the HashMap, because DAOs are built
        // both on the main thread and on background threads.
        synchronized (lock) {
            Dao dao = null;
            // The cache key is the simple name without the package.
            String className = clz.getSimpleName();

            if (daoCache.containsKey(className)) {
                dao = daoCache.get(className);
            }

            if (dao == null) {
                // If the superclass throws SQLException, nothing is cached and the exception
                // reaches the caller, so a later call tries again.
                dao = super.getDao(clz);
                daoCache.put(className, dao);
            }

            return dao;
        }
    }

    /**
     * Android calls this only for a new database file, and onUpgrade is then skipped. For that
     * reason every table that an upgrade step creates also appears in this list, including
     * SiteRegion, CreateSiteInfoOne, ParallelTaskBean and FM800SiteStep. A single try covers the
     * whole list: if one createTable throws, every later table is left uncreated and the error is
     * dropped without logging.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // The tables are created in this order; a failure partway through leaves only the
            // earlier ones.
            TableUtils.createTable(connectionSource, Site.class);
            TableUtils.createTable(connectionSource, Task.class);
            TableUtils.createTable(connectionSource, Report.class);
            TableUtils.createTable(connectionSource, StockExport.class);
            TableUtils.createTable(connectionSource, NetColFaultCollection.class);
            TableUtils.createTable(connectionSource, FaultCollection.class);
            TableUtils.createTable(connectionSource, SurveyTask.class);
            TableUtils.createTable(connectionSource, Option.class);
            TableUtils.createTable(connectionSource, Survey.class);
            TableUtils.createTable(connectionSource, SurveyStep.class);
            TableUtils.createTable(connectionSource, Device.class);
            TableUtils.createTable(connectionSource, AcceptanceStep.class);
            TableUtils.createTable(connectionSource, AcceptanceTask.class);
            TableUtils.createTable(connectionSource, Counter.class);
            TableUtils.createTable(connectionSource, Counters.class);
            TableUtils.createTable(connectionSource, HealthPatrolTask.class);
            TableUtils.createTable(connectionSource, HealthPatrolStep.class);
            TableUtils.createTable(connectionSource, PhotoInfo.class);
            TableUtils.createTable(connectionSource, AlarmInfo.class);
            TableUtils.createTable(connectionSource, SurveyPhotoInfo.class);
            TableUtils.createTable(connectionSource, DeviceAlarmInfo.class);
            TableUtils.createTable(connectionSource, HealthPhotoInfo.class);
            TableUtils.createTable(connectionSource, AcceptencePhotoInfo.class);
            TableUtils.createTable(connectionSource, HealthCounterPhotoInfo.class);
            TableUtils.createTable(connectionSource, AcceptenceStepPhotoInfo.class);
            TableUtils.createTable(connectionSource, HealthSettingPhotoInfo.class);
            TableUtils.createTable(connectionSource, SiteRegion.class);
            TableUtils.createTable(connectionSource, QualityPatrolTask.class);
            TableUtils.createTable(connectionSource, QualityPatrolStep.class);
            TableUtils.createTable(connectionSource, QualityCounterPhotoInfo.class);
            TableUtils.createTable(connectionSource, QualitySettingPhotoInfo.class);
            TableUtils.createTable(connectionSource, QualityPhotoInfo.class);
            TableUtils.createTable(connectionSource, MaintainPatrolTask.class);
            TableUtils.createTable(connectionSource, MaintainPatrolStep.class);
            TableUtils.createTable(connectionSource, MaintainCounterPhotoInfo.class);
            TableUtils.createTable(connectionSource, MaintainSettingPhotoInfo.class);
            TableUtils.createTable(connectionSource, MaintainPhotoInfo.class);
            TableUtils.createTable(connectionSource, StartUpPatrolTask.class);
            TableUtils.createTable(connectionSource, StartUpPatrolStep.class);
            TableUtils.createTable(connectionSource, StartUpPhotoInfo.class);
            TableUtils.createTable(connectionSource, StartUpSettingPhotoInfo.class);
            TableUtils.createTable(connectionSource, StartUpCounterPhotoInfo.class);
            TableUtils.createTable(connectionSource, CreateSiteInfo.class);
            TableUtils.createTable(connectionSource, CreateSiteTwoStep.class);
            TableUtils.createTable(connectionSource, CreateSitePdf.class);
            TableUtils.createTable(connectionSource, CopySignature.class);
            TableUtils.createTable(connectionSource, CreateSiteInfoOne.class);
            TableUtils.createTable(connectionSource, ParallelTaskBean.class);
            TableUtils.createTable(connectionSource, FM800SiteStep.class);
        } catch (SQLException e) {
        }
    }

    /**
     * Each migration step below runs on the calling thread, so every ALTER and CREATE has run
     * before this method returns. The steps run one after another, in the order
     * listed. The thresholds add up: a database at version 8 runs every step from
     * addDevicesColumns down to addNewUpsColumns, but not addSignaturePswColumns.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase database, final ConnectionSource connectionSource, final int oldVersion, int newVersion) {
        // Schema migrations run on the calling thread, inside the upgrade transaction
        if (oldVersion <= 4) {
            // Runs for a database stored at version 4 or below. Such a database passes every later
            // check except the 106–107 one, so it runs every step but addSignaturePswColumns.
            addDevSnColumnsAndPhotoTables(connectionSource);
        }
        // Versions 5 and 6 start here, skipping the devSN step.
        if (oldVersion <= 6) {
            addProtectIdColumnsAndSiteRegion(connectionSource);
        }
        if (oldVersion <= 7) {
            addStockCreateTimeColumn();
        }
        // A database at version 8 starts here.
        if (oldVersion <= 8) {
            addDevicesColumns();
        }
        if (oldVersion <= 9) {
            addAlarmDeviceColumn();
        }
        // Versions 10 through 105 all start here, since no threshold lies between them; this step
        // creates the four create-site tables.
        if (oldVersion <= 105) {
           createCreateSiteTables(connectionSource);
        }
        // Only stored versions 106 and 107 run this. Databases at 105 or below instead had
        // CopySignature and the other create-site tables created by the step just above.
        if (oldVersion <= 107&&oldVersion>105) {
            addSignaturePswColumns(connectionSource);
        }
        // The remark column on tbl_site is added for every database stored at 107 or below.
        if (oldVersion <= 107) {
            addSiteRemarkColumn();
        }
        // Databases at exactly 108 start here and also run the three steps below.
        if(oldVersion<=108){
            createSiteInfoOneAndServiceName(connectionSource);
        }
        if(oldVersion<=109){
            addCreateSiteColumns();
        }
        // A database stored at 110 to 113 runs only this step and addNewUpsColumns.
        if (oldVersion <= 113) {
            addTaskAndSiteColumns(connectionSource);
        }
        // This is the highest threshold, so a database already at 116 or above runs no step here.
        if (oldVersion <= 115) {
            addNewUpsColumns(connectionSource);
        }
    }

    /**
     * Runs for stored versions up to 105. One try covers all four tables, so a failure creating
     * one skips the tables after it, and the error is not logged.
     */
    private void createCreateSiteTables(ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, CreateSiteInfo.class);
            TableUtils.createTable(connectionSource, CreateSiteTwoStep.class);
            TableUtils.createTable(connectionSource, CreateSitePdf.class);
            TableUtils.createTable(connectionSource, CopySignature.class);
        } catch (SQLException e) {

        }
    }

    /**
     * DEFAULT '--' makes existing alarm rows read "--" in the new column instead of an empty
     * string. Runs for stored versions up to 9.
     */
    private void addAlarmDeviceColumn() {
        try {
            getDao(AlarmInfo.class).executeRaw("ALTER TABLE `tbl_alarminfo` ADD COLUMN device VARCHAR DEFAULT '--';");
        } catch (SQLException e) {
        }
    }

    /**
     * Runs for stored versions up to 108. It creates CreateSiteInfoOne and then adds serviceName
     * to the generic task table, the six per-type task tables and the report table.
     */
    private void createSiteInfoOneAndServiceName(ConnectionSource connectionSource){
        // One try covers all nine statements: the first failure is logged, and every statement
        // after it is skipped.
        try {
            TableUtils.createTable(connectionSource, CreateSiteInfoOne.class);
            getDao(Task.class).executeRaw("ALTER TABLE `tbl_task` ADD COLUMN serviceName VARCHAR DEFAULT '';");
            getDao(AcceptanceTask.class).executeRaw("ALTER TABLE `tbl_acceptancetask` ADD COLUMN serviceName VARCHAR DEFAULT '';");
            getDao(QualityPatrolTask.class).executeRaw("ALTER TABLE `tbl_qualitypatroltask` ADD COLUMN serviceName VARCHAR DEFAULT '';");
            getDao(MaintainPatrolTask.class).executeRaw("ALTER TABLE `tbl_maintainpatroltask` ADD COLUMN serviceName VARCHAR DEFAULT '';");
            getDao(StartUpPatrolTask.class).executeRaw("ALTER TABLE `tbl_startuppatroltask` ADD COLUMN serviceName VARCHAR DEFAULT '';");
            getDao(SurveyTask.class).executeRaw("ALTER TABLE `tbl_surveytask` ADD COLUMN serviceName VARCHAR DEFAULT '';");
            getDao(HealthPatrolTask.class).executeRaw("ALTER TABLE `tbl_healthpatroltask` ADD COLUMN serviceName VARCHAR DEFAULT '';");
            getDao(Report.class).executeRaw("ALTER TABLE `tbl_report` ADD COLUMN serviceName VARCHAR DEFAULT '';");
        }catch (SQLException e){
            Log.d("",e.getMessage());
        }
    }
    /**
     * Runs one raw statement through the DAO for clazz and logs any SQLException, so a caller can
     * issue a series of ALTERs in which each one succeeds or fails alone. A null class or an empty
     * command is logged with both values, and no SQL runs.
     */
    private void executeAlterStatement(Class clazz, String cmd){
        if (clazz==null||TextUtils.isEmpty(cmd)){
            Log.d("","class is null or cmd is null.\n"+"clazz="+clazz+"\n cmd="+cmd);
            return;
        }
        try {
            // Both getDao and executeRaw can throw SQLException, and the catch below covers both.
            getDao(clazz).executeRaw(cmd);
        }catch (SQLException e){
            Log.d("",e.getMessage());
        }
    }

    /**
     * Runs only for stored versions 106 and 107. CopySignature is created after the three ALTERs,
     * so if any ALTER fails (for example because the column exists) the table is not created
     * either.
     */
    private void addSignaturePswColumns(ConnectionSource connectionSource){
        try {
            getDao(CreateSiteTwoStep.class).executeRaw("ALTER TABLE `tbl_createsitetstep` ADD COLUMN signaturePsw VARCHAR DEFAULT '';");
            getDao(CreateSitePdf.class).executeRaw("ALTER TABLE `tbl_createsitetpdf` ADD COLUMN userSignaturePsw VARCHAR DEFAULT '';");
            getDao(CreateSitePdf.class).executeRaw("ALTER TABLE `tbl_createsitetpdf` ADD COLUMN engineerSignaturePsw VARCHAR DEFAULT '';");
            TableUtils.createTable(connectionSource, CopySignature.class);
        }catch (SQLException e){
            Log.d("",e.getMessage());
        }
    }

    /**
     * Runs for stored versions up to 8. The default '--' gives existing fault rows that value; if
     * the first ALTER fails, the second does not run, and nothing is logged.
     */
    private void addDevicesColumns() {
        try {
            getDao(FaultCollection.class).executeRaw("ALTER TABLE `tbl_faultcollection` ADD COLUMN devices VARCHAR DEFAULT '--';");
            getDao(NetColFaultCollection.class).executeRaw("ALTER TABLE `tbl_netcolfaultcollection` ADD COLUMN devices VARCHAR DEFAULT '--';");
        } catch (SQLException e) {
        }
    }

    /**
     * Runs for stored versions up to 7. BIGINT DEFAULT 0 gives existing stock rows a createTime of
     * 0; the statement changes tbl_stock even though it goes through the Device DAO.
     */
    private void addStockCreateTimeColumn() {
        try {
            getDao(Device.class).executeRaw("ALTER TABLE `tbl_stock` ADD COLUMN createTime BIGINT DEFAULT 0;");
        } catch (SQLException e) {
        }
    }
}
