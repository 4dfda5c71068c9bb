/*
 * Holds the database helper and context that subclass DAOs fill.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

public abstract class BaseDao {
    protected DatabaseHelper databaseHelper;
    protected Context context;
}
