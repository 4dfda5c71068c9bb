/*
 * Describes one license by serial number, ESN, business model, SWLT, grace period and a list of
 * LicenseKey entries, each field with a plain getter and setter. toString prints every field with
 * a "lic" prefix on the labels and renders the key list through LicenseKey's own toString.
 */
package com.huawei.idcservice.entity;

import java.util.List;

public class License
{
    /**
     * License的序列号
     */
    private String serialNo;
    
    private String esn;
    
    /**
     * 业务模式
     */
    private String businessModel;
    
    private String swlt;
    
    /**
     * 宽展期
     */
    private String graceDay;
    
    /**
     * Stored by reference; getLicenseKeys returns the same list, or null if none was set.
     */
    private List<LicenseKey> licenseKeys;
    
    public String getBusinessModel()
    {
        return businessModel;
    }
    
    public String getEsn()
    {
        return esn;
    }
    
    public String getGraceDay()
    {
        return graceDay;
    }
    
    public String getSwlt()
    {
        return swlt;
    }
    
    public String getSerialNo()
    {
        return serialNo;
    }
    
    public List<LicenseKey> getLicenseKeys()
    {
        return licenseKeys;
    }
    
    @Override
    public String toString()
    {
        return "License [licSerialNo=" + serialNo + ", licESN=" + esn + ", licBusinessModel=" + businessModel
                + ", licSWLT=" + swlt + ", licGraceDay=" + graceDay + ", licenseKey=" + licenseKeys + "]";
    }
    
    public void setBusinessModel(String businessModel)
    {
        this.businessModel = businessModel;
    }
    
    public void setEsn(String esn)
    {
        this.esn = esn;
    }
    
    /**
     * The grace period is kept as text, and nothing here converts it to a number of days.
     */
    public void setGraceDay(String graceDay)
    {
        this.graceDay = graceDay;
    }
    
    public void setSwlt(String swlt)
    {
        this.swlt = swlt;
    }
    
    public void setSerialNo(String serialNo)
    {
        this.serialNo = serialNo;
    }
    
    public void setLicenseKeys(List<LicenseKey> licenseKeys)
    {
        this.licenseKeys = licenseKeys;
    }
}
