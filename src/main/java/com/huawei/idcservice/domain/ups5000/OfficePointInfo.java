/*
 * Gson fills this office and its nested auditors from JSON by writing the private fields directly,
 * so the fields need no setters.
 */
package com.huawei.idcservice.domain.ups5000;

import java.util.List;

/**
 * 办事处信息（Gson解析），含该办事处的审核人列表
 */
public class OfficePointInfo {
    /**
     * Left null, not an empty list, when the JSON has no matching key.
     */
    private List<HuaWeiAuditorsBean> huaWeiAuditors;

    public List<HuaWeiAuditorsBean> getHuaWeiAuditors() {
        return huaWeiAuditors;
    }

    /**
     * 审核人
     */
    public static class HuaWeiAuditorsBean {
        /**
         * The nested class is static, so Gson can create it without an outer OfficePointInfo
         * instance.
         */
        private String userName;
        private String userAccount;

        public String getUserName() {
            return userName;
        }

        public String getUserAccount() {
            return userAccount;
        }
    }
}
