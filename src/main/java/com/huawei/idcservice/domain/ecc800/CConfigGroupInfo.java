/*
 * Holds one named group of ECC configuration parameters as a plain bean.
 * ECCconnectUtil.getConfigration returns a list of these, built by the request layer, and callers
 * read each group name together with its CConfigParaData entries.
 */
package com.huawei.idcservice.domain.ecc800;

import java.util.List;

/**
 * <p>
 * ECC设备配置分组类
 * </P>
 *
 */
public class CConfigGroupInfo
{
    private String groupName;

    /**
     * Stored and returned as the same list reference, so changes made through the getter show up
     * in this group; null until setParamInfo is called.
     */
    private List<CConfigParaData> paramInfo;

    /**
     * 获取组名
     * 
     * @return 组名
     */
    public String getGroupName()
    {
        return groupName;
    }

    /**
     * 获取监控配置信息
     * 
     * @return 监控配置信息列表
     */
    public List<CConfigParaData> getParamInfo()
    {
        return paramInfo;
    }

    /**
     * 设置组名
     * 
     * @param groupName
     *            组名
     */
    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }

    /**
     * 设置监控配置信息
     * 
     * @param paramInfo
     *            监控配置信息列表
     */
    public void setParamInfo(List<CConfigParaData> paramInfo)
    {
        this.paramInfo = paramInfo;
    }
    
    public void modifyCiH1() {
    }

    public void modifyCiH2() {
    }

    public void modifyCiH3() {
    }

    public void modifyCiH4() {
    }

    public void modifyCiH5() {
    }

    public void modifyCiH6() {
    }

    public void modifyCiH7() {
    }

    public void modifyCiH8() {
    }
}
