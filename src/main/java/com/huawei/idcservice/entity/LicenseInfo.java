/*
 * Parses a JSON string into a LicenseInfo that holds only the expiry date text.
 */
package com.huawei.idcservice.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenseInfo implements Serializable{
    private String expireDate = "";

    /**
     * Returns null when the text is not valid JSON or lacks an "ExpireDate" key, since both raise
     * JSONException. For example, {"ExpireDate":"x"} yields an instance whose getExpireDate
     * returns "x".
     */
    public static LicenseInfo fromJson(String jsonStr) {
        LicenseInfo licenseInfo = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            licenseInfo = new LicenseInfo();
            licenseInfo.setExpireDate(jsonObject.getString("ExpireDate"));
        } catch (JSONException exp) {
            return null;
        }

        return licenseInfo;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getExpireDate() {
        return expireDate;
    }
}
