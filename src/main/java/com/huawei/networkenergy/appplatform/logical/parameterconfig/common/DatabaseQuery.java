/*
 * Reads signal definitions from a per-equipment SQLite database and turns each row into a Signal
 * with localized names, tips and enum labels. Both public queries open the database through
 * DatabaseManager, run one select on a caller-named table, pass the cursor to a row parser and
 * close the cursor and database in finally. Both row parsers share parseCommonInfo, which resolves
 * text ids through getNameByResId on the same open connection, so every name lookup happens before
 * the database is closed. Enum strings go through procEnumList, which rewrites each item's id into
 * its resource name.
 */
package com.huawei.networkenergy.appplatform.logical.parameterconfig.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.logical.common.config.PublicConfig;
import com.huawei.networkenergy.appplatform.logical.common.databasemanager.DatabaseManager;
import com.huawei.networkenergy.appplatform.logical.common.signal.common.Signal;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库查询
 */
public class DatabaseQuery
{
    /**
     * Enum items look like [id=value] and are joined by '/'; these constants give the item
     * delimiters checked by isEnumFormat and the id/value split used in procEnumList.
     */
    private static final String ENUM_FORMAT_LEFT_BRACKETS = "[";
    
    private static final String ENUM_FORMAT_RIGHT_BRACKETS = "]";
    
    private static final String ENUM_FORMAT_SEPARATOR_EQUAL = "=";
    
    /**
     * context
     */
    private Context mContext;
    
    /**
     * @param context
     *            context
     */
    public DatabaseQuery(Context context)
    {
        // Used only to open the equipment database in each public query.
        mContext = context;
    }
    
    /**
     * @param sql
     *            数据库
     * @param table
     *            查询表
     * @param field
     *            查询字段
     * @param id
     *            id
     * @return String(查询的结果)
     */
    private String getNameByResId(SQLiteDatabase sql, String table,
            String field, int id)
    {
        // A null language makes the lookup use the current language column, or NameEn when none is
        // configured.
        return this.getNameByResId(sql, table, field, id, null);
    }
    
    /**
     * @param str
     *            入参
     * @return 入参是否为空
     */
    private boolean isEmpty(String str)
    {
        return (null == str) || (str.isEmpty());
    }
    
    /**
     * @param item
     *            item.length>2,且格式为[xxx]
     * @return 格式正确:true 错误:false
     */
    private boolean isEnumFormat(String item)
    {
        int length = item.length();
        // Example: "[3=1]" passes; "[]" is rejected by this length check even though it is
        // bracketed, and "3=1" fails the first-character test.
        if (length <= 2) {
            return false;
        }
        
        return (ENUM_FORMAT_LEFT_BRACKETS.charAt(0) == item.charAt(0))
                && (ENUM_FORMAT_RIGHT_BRACKETS.charAt(0) == item.charAt(length
                        - 1));
    }
    
    /**
     * Builds one Signal per remaining cursor row for base signal tables, which carry only the
     * common columns; the cursor is consumed here but closed by the caller.
     */
    private List<Signal> parseBaseTableResult(SQLiteDatabase sql, Cursor cur,
            int equipType)
    {
        List<Signal> listSig = new ArrayList<Signal>();
        
        while (cur.moveToNext()) {
            Signal sig = new Signal();
            
            // Display type is fixed to SIG before parseCommonInfo, because that call chooses
            // SigRes/SigId over GroupRes/GroupId from it.
            sig.setDisplayType(Common.DisType.SIG);
            
            parseCommonInfo(sql, cur, sig);
            
            sig.setEquipType(equipType);
            
            listSig.add(sig);
        }
        
        return listSig;
    }
    
    /**
     * Fills the columns common to both table kinds; the signal's display type must already be set,
     * since it selects the resource table used for the name.
     */
    private void parseCommonInfo(SQLiteDatabase sql, Cursor cur, Signal sig)
    {
        // ReadWrite字段
        sig.setReadWrite(cur.getInt(cur
                .getColumnIndex("ReadWrite")));
        
        // SigId字段
        sig.setSigId(cur.getInt(cur.getColumnIndex("SigId")));
        
        // 显示类型为0时取组资源，否则取信号资源
        String resTable = (sig.getDisplayType() == Common.DisType.GROUP) ? "GroupRes"
                : "SigRes";
        // Example: a GROUP signal with SigId 5 gets its name from GroupRes where GroupId = 5; any
        // other display type reads SigRes where SigId = 5.
        String field = (sig.getDisplayType() == Common.DisType.GROUP) ? "GroupId"
                : "SigId";
        
        // SigName
        sig.setSigName(getNameByResId(sql, resTable, field, sig.getSigId()));
        // The English name is always read from the NameEn column, whatever language is used for
        // SigName.
        sig.setSigNameEn(getNameByResId(sql, resTable, field, sig.getSigId(),
                "NameEn"));
        
        // SigLen字段
        sig.setSigLen(cur.getInt(cur.getColumnIndex("DataLength")));
        
        // SigGain字段
        sig.setSigGain(cur.getInt(cur.getColumnIndex("DataGain")));
        
        // SigType字段
        int sigType = cur.getInt(cur.getColumnIndex("DataType"));
        
        // DataType values in the group id range, 65536 to 67000 inclusive, are stored as type 0. All
        // other values are kept as read.
        if ((sigType >= Common.GROUP_ID_RANGE_MIN) && (sigType <= Common.GROUP_ID_RANGE_MAX)) {
            sig.setSigType(0);
        }
        else {
            sig.setSigType(sigType);
        }
        
        // Unit字段
        sig.setSigUnit(cur.getString(cur.getColumnIndex("Unit")));
        
        // Enum字段
        String enumStrTmp = cur.getString(cur.getColumnIndex("Enum"));
        
        // A null or empty Enum value leaves the signal's enum list unset.
        procEnumList(sql, sig, enumStrTmp);
        
        // Range字段
        sig.setRange(cur.getString(cur.getColumnIndex("Range")));
    }
    
    /**
     * Parses full signal-table rows: the display type comes from the row itself, then the common
     * fields, then the display and set expressions, privilege, group and refresh flag.
     */
    private List<Signal> parseResult(SQLiteDatabase sql, Cursor cur,
            int equipType)
    {
        List<Signal> listSig = new ArrayList<Signal>();
        
        while (cur.moveToNext()) {
            Signal sig = new Signal();
            
            // 公共内容
            sig.setDisplayType(cur.getInt(cur
                    .getColumnIndex("DisplayType")));
            
            parseCommonInfo(sql, cur, sig);
            
            // 其他内容
            // FLevelDisplayExp字段, SLevelDisplayExp字段
            sig.setFLevelDisExp(cur.getString(cur.getColumnIndex("FLevelDisplayExp")));
            
            sig.setSLevelDisExp(cur.getString(cur.getColumnIndex("SLevelDisplayExp")));
            
            // Tip字段
            sig.setPrompt(getNameByResId(sql, "TipRes",
                    "TipId",
                    cur.getInt(cur.getColumnIndex("Tip"))));
            
            // EnumExp字段
            sig.setEnumExp(cur.getString(cur.getColumnIndex("EnumExp")));
            
            // Priv字段
            sig.setPriv(cur.getString(cur.getColumnIndex("Priv")));
            
            // GroupId字段
            sig.setGroupId(cur.getInt(cur.getColumnIndex("GroupId")));
            
            // IsRefresh字段
            sig.setRefreshFlag(cur.getInt(cur.getColumnIndex("IsRefresh")));
            
            // SetExp字段
            sig.setSetExp(cur.getString(cur.getColumnIndex("SetExp")));
            
            // Sensitive字段
            try {
                // Any failure reading the Sensitive column, such as a table without it, leaves the
                // flag at 0.
                sig.setSensitive(cur.getInt(cur.getColumnIndex("Sensitive")));
            }
            catch (Exception e) {
                sig.setSensitive(0);
            }
            
            sig.setEquipType(equipType);
            
            listSig.add(sig);
        }
        return listSig;
    }
    
    /**
     * Converts an Enum string such as "[12=1]/[13=2]" into an array with one slot per
     * '/'-separated item, each id replaced by its EnumRes name, giving "[<name of EnumId 12>=1]"
     * for the first item.
     */
    private void procEnumList(SQLiteDatabase sql, Signal sig, String enumStrTmp)
    {
        // 需要解析枚举
        if (isEmpty(enumStrTmp)) {
            // 枚举为空表示没有枚举值
            return;
        }
        
        String[] arrEnumItem = enumStrTmp.split("/");
        
        // Same length as the split items, so skipped empty or malformed items leave null slots and
        // every item keeps its position.
        String[] enumList = new String[arrEnumItem.length];
        
        for (int i = 0; i < arrEnumItem.length; i++) {
            if (isEmpty(arrEnumItem[i])) {
                continue;
            }
            
            // 枚举项不为空
            if (!isEnumFormat(arrEnumItem[i])) {
                // 格式不对
                Log.e("", "enum format error." + sig.getSigId());
                continue;
            }
            
            // 去掉[]
            String strTmp = arrEnumItem[i].substring(1,
                    arrEnumItem[i].length() - 1);
            
            // The default split drops trailing empty parts and keeps extra ones: "5=a=b" yields
            // three parts and only "a" is used as the value, while "5=" yields one part and takes
            // the branch below.
            String[] tmp = strTmp.split(ENUM_FORMAT_SEPARATOR_EQUAL);
            
            if (tmp.length < 2) {
                // 格式有问题
                Log.e("", "enum item num error.");
                
                // An item without a value is kept with its raw text and its id is not resolved.
                enumList[i] = "[" + strTmp + "]";
                continue;
            }
            
            // An empty id gives an empty name, so "[=2]" stays "[=2]"; the id must otherwise be a
            // decimal integer, or Integer.parseInt throws out of this method.
            String enumRes = (isEmpty(tmp[0])) ? "" : getNameByResId(sql,
                    "EnumRes",
                    "EnumId", Integer.parseInt(tmp[0]));
            
            enumList[i] = "[" + enumRes + "=" + tmp[1] + "]";
        }
        
        sig.setEnumList(enumList);
    }
    
    /**
     * @param equipType
     *            设备类型
     * @param groupId
     *            组号
     * @param sigTableName
     *            sig表名
     * @return List<Signal>
     */
    public List<Signal> queryDisplayList(int equipType, int groupId,
            String sigTableName)
    {
        List<Signal> listSig = null;
        // 打开网元数据库
        String priv = PublicConfig.getUserName();
        
        SQLiteDatabase sql = DatabaseManager.openDb(mContext, equipType);
        // A failed open returns null rather than an empty list, so callers treat null as failure.
        if (null == sql) {
            // DB为空
            return null;
        }
        
        Cursor cur = null;
        // Priv is matched against the current user name read above, so only rows whose Priv equals
        // it exactly are returned for the group.
        try {
            // 读取数据
            cur = sql.rawQuery("select * from " + sigTableName
                    + " where GroupId = ? AND Priv = ?",
                    new String[] { groupId + "", priv });
            if (null == cur) {
                // 查询结果为空
                DatabaseManager.closeDb(sql);
                Log.e("", "db query content null.");
                return null;
            }
            
            listSig = parseResult(sql, cur, equipType);
        }
        finally {
            if (null != cur) {
                cur.close();
            }
            // The database is closed only after parsing, because the row parser reuses the same
            // connection for resource lookups.
            DatabaseManager.closeDb(sql);
        }
        
        return listSig;
    }
    
    /**
     * @param equipType
     *            设备类型
     * @param lstSigId
     *            信号id列表
     * @param sigTableType
     *            表类型
     * @param sigTableName
     *            sig 表名
     * @return List<Signal>
     */
    public List<Signal> queryRecord(int equipType, List<Integer> lstSigId,
            Common.SigTableType sigTableType, String sigTableName)
    {
        List<Signal> listSig = null;
        // 打开网元数据库
        SQLiteDatabase sql = DatabaseManager.openDb(mContext, equipType);
        if (null == sql) {
            // DB打开失败
            return null;
        }
        
        // Builds one placeholder per id: ids [3, 7, 9] give "where SigId = ? or SigId = ? or SigId
        // = ?" with arguments {"3", "7", "9"}; the first placeholder is in the fixed query text,
        // so the loop appends only from the second id on.
        StringBuilder strCondition = new StringBuilder();
        String[] arrSigId = new String[lstSigId.size()];
        for (int i = 0; i < lstSigId.size(); i++) {
            if (i >= 1) {
                strCondition.append(" or SigId = ?");
            }
            arrSigId[i] = lstSigId.get(i) + "";
        }
        
        Cursor cur = null;
        try {
            // 读取数据
            cur = sql.rawQuery("select * from " + sigTableName
                    + " where SigId = ?"
                    + strCondition.toString(), arrSigId);
            if (null == cur) {
                // 查询结果为空
                DatabaseManager.closeDb(sql);
                return null;
            }
            
            // Base tables lack the extra columns, so they get the common-fields parser with
            // display type SIG; every other table type uses the full parser.
            listSig = (Common.SigTableType.BASE_SIG_TABLE == sigTableType) ? parseBaseTableResult(sql,
                    cur,
                    equipType)
                    : parseResult(sql, cur, equipType);
        }
        finally {
            if (null != cur) {
                cur.close();
            }
            DatabaseManager.closeDb(sql);
        }
        
        return listSig;
    }
    
    /**
     * Looks up a resource row by id and returns the requested language column, or the current
     * language column when none is given. Returns "" when no row matches or on any exception, such
     * as a missing column or a null value; only the cursor is closed here, and the database stays
     * open for the caller.
     */
    private String getNameByResId(SQLiteDatabase sql, String table,
            String field, int id, String language)
    {
        String res = "";
        Cursor cur = null;
        
        try {
            String klindex = language;
            if (null == klindex) {
                // 未指定语言列时使用当前语言，缺省为英文
                klindex = PublicConfig.getLanguage();
                if (TextUtils.isEmpty(klindex)) {
                    klindex = "NameEn";
                }
            }
            
            cur = sql.rawQuery("select * from " + table
                    + " where " + field
                    + " = ?",
                    new String[] { id + "" });
            
            // Only the first matching row is used.
            if ((cur != null) && cur.moveToNext()) {
                res = cur.getString(cur.getColumnIndex(klindex)).toString();
            }
        }
        catch (Exception e) {
            Log.e("", "get res. " + e);
        }
        finally {
            if (null != cur) {
                cur.close();
            }
        }
        return res;
    }
}
