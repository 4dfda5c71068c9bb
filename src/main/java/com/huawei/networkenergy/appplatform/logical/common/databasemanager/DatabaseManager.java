/*
 * Keeps a static registry that maps equipment types to database file paths and opens databases
 * from it by path. The SQLiteOpenHelper subclass leaves its create and upgrade hooks empty.
 * regEquipDatabase must run for a type before openDb can open that type's database; otherwise
 * openDb logs an error and returns null. The registry map is static, so every caller shares it.
 */
package com.huawei.networkenergy.appplatform.logical.common.databasemanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.huawei.networkenergy.appplatform.common.log.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据库综合管理类：处理数据库打开、数据库关闭、执行sql语句等。
 *
 */
public class DatabaseManager extends SQLiteOpenHelper {
    private static final int VERSION = 1;
    private static Map<Integer, String> mDbBaseInfo;

    public DatabaseManager(Context context, String name) {
        super(context, name, null, VERSION);
    }

    /**
     * 关闭数据库
     *
     * @param db 要关闭的数据库
     */
    public static void closeDb(SQLiteDatabase db) {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /**
     * Runs the query on the given database and returns the cursor to the caller, who must close
     * it; db must not be null.
     */
    public static Cursor execSql(SQLiteDatabase db, String sql, String[] args) {
        return db.rawQuery(sql, args);
    }

    private static String getDbPath(int equipType) {
        return mDbBaseInfo.get(equipType);
    }

    /**
     * 打开数据库：网元类型
     *
     * @param context 句柄
     * @return 返回创建成功的db。失败NULL
     */
    public static SQLiteDatabase openDb(Context context, int equipType) {
        if (mDbBaseInfo == null) {
            Log.e("", "not reg db base info");
            return null;
        }

        // A type that was never registered gives null here, so openDb fails for that type even
        // when other types are registered.
        String dbName = mDbBaseInfo.get(equipType);
        if (dbName == null) {
            Log.e("", "db name is null :" + equipType);
            return null;
        }

        // Opens the database at the full registered path with no cursor factory, creating the file
        // if it does not exist.
        return SQLiteDatabase.openOrCreateDatabase(dbName,null);
    }

    /**
     * 函数功能描述：注册设备对应的数据库基本信息，调用此接口后openDb才可用
     *
     * @param equipId 网元类型
     * @param dbPath 数据库路径
     * @return 0
     */
    public static int regEquipDatabase(int equipId, String dbPath) {
        if (mDbBaseInfo == null) {
            mDbBaseInfo = new HashMap<Integer, String>();
        }
        // Registering the same id again replaces the earlier path.
        mDbBaseInfo.put(equipId, dbPath);

        return 0;
    }

    @Override
    public void onCreate(SQLiteDatabase arg0) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {

    }
}
