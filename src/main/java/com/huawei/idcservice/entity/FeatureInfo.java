/*
 * Holds a feature's id and description plus two separate path strings for those values. The path
 * fields are independent, so setting featureIdPath leaves featureId unchanged and the reverse.
 * toString prints only the id and description, labelling the id "featureID".
 */
package com.huawei.idcservice.entity;

/**
 * 
 * 用来存放特性授权<br/>
 * 
  */
public class FeatureInfo
{
    /**
     * 特性ID
     */
    private String featureId;
    
    /**
     * 特性注释信息
     */
    private String featureDesp;

    public String getFeatureDesp()
    {
        return featureDesp;
    }

    public String getFeatureId()
    {
        return featureId;
    }

    @Override
    public String toString()
    {
        return "FeatureInfo [featureID=" + featureId + ", featureDesp=" + featureDesp + "]";
    }
    
    public void setFeatureDesp(String featureDesp)
    {
        this.featureDesp = featureDesp;
    }
    
    public void setFeatureId(String featureId)
    {
        this.featureId = featureId;
    }

    /**
     * Not included in toString, so printed output omits both path values.
     */
    private String featureDespPath;
    private String featureIdPath;

    public String getFeatureDespPath() {
        return featureDespPath;
    }

    public String getFeatureIdPath() {
        return featureIdPath;
    }

    public void setFeatureDespPath(String featureDespPath) {
        this.featureDespPath = featureDespPath;
    }

    public void setFeatureIdPath(String featureIdPath) {
        this.featureIdPath = featureIdPath;
    }
}
