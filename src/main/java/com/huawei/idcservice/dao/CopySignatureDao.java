/*
 * Gets the shared DatabaseHelper for the context and requests its CopySignature DAO once, keeping
 * only the helper; a SQLException sets the helper to null.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.check.CopySignature;

import java.sql.SQLException;

public class CopySignatureDao {
    private DatabaseHelper databaseHelper;
    private Context context;

    public CopySignatureDao(Context context) {
        this.context = context;
        try {
            this.databaseHelper = DatabaseHelper.getInstance(this.context);
            databaseHelper.getDao(CopySignature.class);
        } catch (SQLException e) {
            this.databaseHelper = null;
        }
    }
}
