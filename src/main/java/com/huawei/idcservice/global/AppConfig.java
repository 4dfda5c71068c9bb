/*
 * Holds app configuration: a version code and a bean of domain strings. The validity checks
 * require a positive version code and every domain string non-empty. AppConfig.isValid delegates
 * to DomainBean.isValid, so one empty domain field makes the whole configuration invalid.
 */
package com.huawei.idcservice.global;

import android.text.TextUtils;

import com.huawei.idcservice.annotation.NotProguard;

@NotProguard
public class AppConfig {
    /**
     * Every string starts empty, so a freshly created bean fails isValid until all nine fields
     * hold non-empty values.
     */
    @NotProguard
    public static class DomainBean {
        private String cn = "";
        private String de = "";
        private String test = "";
        private String huaWei = "";
        private String europa = "";
        private String support = "";

        private String xmlNameSpace = "";
        private String apaNameSpace = "";
        private String fbMail = "";
        public String getApaNameSpace() {
            return apaNameSpace;
        }

        public void setApaNameSpace(String apaNameSpace) {
            this.apaNameSpace = apaNameSpace;
        }

        public String getCn() {
            return cn;
        }

        public void setCn(String cn) {
            this.cn = cn;
        }

        public String getDe() {
            return de;
        }

        public void setDe(String de) {
            this.de = de;
        }

        public String getTest() {
            return test;
        }

        public void setTest(String test) {
            this.test = test;
        }

        public String getHuawei() {
            return huaWei;
        }

        public void setHuawei(String huaWei) {
            this.huaWei = huaWei;
        }

        public String getEuropa() {
            return europa;
        }

        public void setEuropa(String europa) {
            this.europa = europa;
        }

        public String getSupport() {
            return support;
        }

        public void setSupport(String support) {
            this.support = support;
        }

        public String getXmlNameSpace() {
            return xmlNameSpace;
        }

        public void setXmlNameSpace(String xmlNameSpace) {
            this.xmlNameSpace = xmlNameSpace;
        }

        /**
         * TextUtils.isEmpty treats both null and "" as empty, so a field set to null also fails
         * the check. For example, a bean with every field filled except fbMail returns false.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(cn) && !TextUtils.isEmpty(de) && !TextUtils.isEmpty(test) && !TextUtils.isEmpty(huaWei)
                    && !TextUtils.isEmpty(europa) && !TextUtils.isEmpty(support) && !TextUtils.isEmpty(xmlNameSpace)
                    && !TextUtils.isEmpty(apaNameSpace) && !TextUtils.isEmpty(fbMail);
        }

        /**
         * Stores the value passed as mailSuffix into fbMail, which isValid also requires.
         */
        public void setFbMail(String mailSuffix)
        {
            fbMail = mailSuffix;
        }

        public String getFbMail()
        {
            return fbMail;
        }
    }

    /**
     * This class has no setter for it. isValid requires it to be above zero, so the default 0
     * fails.
     */
    private int versionCode;
    private DomainBean domain;

    public int getVersionCode() {
        return versionCode;
    }

    public DomainBean getDomain() {
        return domain;
    }

    public void setDomain(DomainBean domain) {
        this.domain = domain;
    }

    /**
     * domain is checked for null before its own isValid is called, so a missing bean yields false
     * rather than an exception.
     */
    public boolean isValid() {
        return versionCode > 0 && domain != null && domain.isValid();
    }
}
