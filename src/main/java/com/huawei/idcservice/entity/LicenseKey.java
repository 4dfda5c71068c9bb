package com.huawei.idcservice.entity;

import java.util.List;

/**
 * 应用授权key
 * 
 */
public class LicenseKey
{
    /**
     * 应用名称
     */
    private String name;
    
    /**
     * 唯一标识
     */
    private String item;
    
    /**
     * 描述信息
     */
    private String desp;
    
    /**
     * 授权类型
     */
    private String auth;
    
    /**
     * 授权内容
     */
    private String used;
    
    /**
     * License的授权到期时间
     */
    private String endDate;
    
    /**
     * Both lists are stored by reference and returned as is, so a caller's later edits to them
     * show up here.
     */
    private List<SaleInfo> saleInfos;
    
    private List<FeatureInfo> featureInfos;

    public List<FeatureInfo> getFeatureInfos()
    {
        return featureInfos;
    }

    public void setSaleInfos(List<SaleInfo> saleInfos)
    {
        this.saleInfos = saleInfos;
    }

    public String getDesp()
    {
        return desp;
    }

    public void setItem(String item)
    {
        this.item = item;
    }

    public void setName(String name)
    {
        this.name = name;
    }
    
    public void setUsed(String used)
    {
        this.used = used;
    }
    
    public String getUsed()
    {
        return used;
    }
    
    public List<SaleInfo> getSaleInfos()
    {
        return saleInfos;
    }
    
    @Override
    public String toString()
    {
        // Labels each field with a "licKey" prefix and renders both lists through their elements'
        // toString.
        return "LicenseKey [licKeyName=" + name + ", licKeyItem=" + item + ", licKeyDesp=" + desp + ", licKeyAuth="
                + auth + ", licKeyUsed=" + used + ", licKeyEndDate=" + endDate + ", saleInfo=" + saleInfos
                + ", featureInfo=" + featureInfos + "]";
    }

    public void setFeatureInfos(List<FeatureInfo> featureInfos)
    {
        this.featureInfos = featureInfos;
    }
    
    public void setDesp(String desp)
    {
        this.desp = desp;
    }
    
    public void setEndDate(String endDate)
    {
        this.endDate = endDate;
    }
    
    public void setAuth(String auth)
    {
        this.auth = auth;
    }
    
    public String getEndDate()
    {
        return endDate;
    }
    
    public String getItem()
    {
        return item;
    }
    
    public String getName()
    {
        return name;
    }
    
    public String getAuth()
    {
        return auth;
    }

    /**
     * Unlike the other key-prefixed values, this field has no plain-named accessor and is left out
     * of toString.
     */
    private String keyStartDate;

    public String getKeyAuth() {
        return getAuth();
    }

    public String getKeyDesp() {
        return getDesp();
    }

    public String getKeyItem() {
        return getItem();
    }

    public String getKeyName() {
        return getName();
    }

    public String getKeyStartDate() {
        return keyStartDate;
    }

    public String getKeyUsed() {
        return getUsed();
    }

    /**
     * For example, setKeyAuth("A") makes both getAuth and getKeyAuth return "A".
     */
    public void setKeyAuth(String keyAuth) {
        setAuth(keyAuth);
    }

    public void setKeyDesp(String keyDesp) {
        setDesp(keyDesp);
    }

    public void setKeyItem(String keyItem) {
        setItem(keyItem);
    }

    public void setKeyName(String keyName) {
        setName(keyName);
    }

    public void setKeyStartDate(String keyStartDate) {
        this.keyStartDate = keyStartDate;
    }

    public void setKeyUsed(String keyUsed) {
        setUsed(keyUsed);
    }
}
