/*
 * Persists FM800SiteStep records and looks them up by sn plus stepId, by a single column, or by a
 * map of column-to-value equalities. The constructor gets the DAO once. If that fails, it clears
 * all three fields and logs the message. Lookups return the first matching row or null, and most
 * SQL errors are logged instead of thrown, so null can mean either no match or a failed query.
 * buildWhere is the shared helper that turns a condition map into one AND-joined filter, and
 * findStepByConditions and queryFirst go through it.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.fm800.FM800SiteStep;
import com.huawei.networkenergy.appplatform.common.log.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class FM800SiteDao {
    private DatabaseHelper databaseHelper;

    private Dao<FM800SiteStep, Integer> stepDao;

    private Context context;

    public FM800SiteDao(Context context) {
        this.context = context;
        databaseHelper = DatabaseHelper.getInstance(this.context);
        try {
            stepDao = databaseHelper.getDao(FM800SiteStep.class);
        } catch (SQLException e) {
            databaseHelper = null;
            stepDao = null;
            this.context = null;
            Log.d("", e.getMessage());
        }
    }

    public void addStep(FM800SiteStep step) {
        try {
            stepDao.create(step);
        } catch (SQLException e) {
            Log.d("", e.getMessage());
        }
    }

    /**
     * Returns true only when exactly one row has this sn and stepId. Zero rows, duplicate rows or
     * a SQL error all give false.
     */
    public boolean hasStep(FM800SiteStep step) {
        try {
            List<FM800SiteStep> list = stepDao.queryBuilder().where().eq("sn", step.getSn())
                    .and().eq("stepId", step.getStepId()).query();
            if (1 == list.size()) {
                return true;
            }
        } catch (SQLException e) {
            return false;
        }
        return false;
    }

    public void updateStep(FM800SiteStep step) {
        try {
            stepDao.update(step);
        } catch (SQLException e) {
            Log.d("", e.getMessage());
        }
    }

    /**
     * A null map returns null before any query is built.
     */
    public FM800SiteStep findStepByConditions(Map<String, Object> conditions) {
        FM800SiteStep result = null;

        if (null == conditions) {
            return null;
        }

        Where<FM800SiteStep, Integer> where = buildWhere(conditions);
        try {
            List<FM800SiteStep> list = where.query();
            // No ordering is set, so "first" is whichever matching row the database returns first.
            if (!list.isEmpty()) {
                result = list.get(0);
            }
        } catch (SQLException e) {
            Log.d("", e.getMessage());
        }

        return result;
    }

    public FM800SiteStep findStepByField(String fieldName, Object value) {
        FM800SiteStep result = null;

        // A null or empty column name, or a null value, returns null without touching the
        // database.
        if (null == fieldName || 0 == fieldName.length() || null == value) {
            return result;
        }

        try {
            List<FM800SiteStep> list = stepDao.queryForEq(fieldName, value);
            if (!list.isEmpty()) {
                result = list.get(0);
            }
        } catch (SQLException e) {
            Log.d("", e.getMessage());
        }

        return result;
    }

    /**
     * Chains one eq per map entry with and() between them. For example, a map {sn, stepId} gives
     * count 0 < 1, so and() is added after sn. At count 1 nothing is added, and the result is sn =
     * ? AND stepId = ?. The clauses follow the map's iteration order.
     */
    private Where<FM800SiteStep, Integer> buildWhere(Map<String, Object> conditions) {
        Where<FM800SiteStep, Integer> where = stepDao.queryBuilder().where();

        Set<Entry<String, Object>> entrys = conditions.entrySet();
        int len = entrys.size();
        int count = 0;
        for (Entry<String, Object> entry : entrys) {
            try {
                where.eq(entry.getKey(), entry.getValue());
                // and() goes only between terms, never after the last one, because a trailing AND
                // would leave the WHERE clause incomplete.
                if (count < len - 1) {
                    where.and();
                }
            } catch (SQLException e) {
                Log.d("", e.getMessage());
            }
            // count advances even when eq threw, so the last-entry test still lines up with the
            // entry set size.
            count++;
        }

        return where;
    }

    /**
     * Unlike the other lookups, a SQL error here is not logged; the method just returns null.
     */
    public FM800SiteStep findStepBySnAndStepId(String sn, int stepId) {
        FM800SiteStep result = null;
        try {
            List<FM800SiteStep> fmlist = stepDao.queryBuilder().where().eq("sn", sn).and().eq("stepId", stepId).query();
            if (!fmlist.isEmpty()) {
                result = fmlist.get(0);
            }

        } catch (SQLException e) {
        }
        return result;
    }

    /**
     * Same as findStepByConditions.
     */
    public FM800SiteStep queryFirst(Map<String, Object> conditions) {
        return findStepByConditions(conditions);
    }
}
