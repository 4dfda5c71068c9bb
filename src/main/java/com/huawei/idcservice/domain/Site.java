/*
 * Serializable ORMLite entity for tbl_site that describes a project site: its project, region and
 * office names, registration status, expiry, terminal name, and the registered user's account,
 * company and contact details. Equality and hashing rest only on projectId, so two Site objects
 * with the same projectId count as the same site in HashSet, HashMap or List.contains, whatever
 * their id or other fields. The isSeleted flag is a persisted selection mark read and written
 * through pullSeleted and fillSeleted.
 */
package com.huawei.idcservice.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tbl_site")
public class Site
    implements Serializable
{
    /**
     * If:序列化
     */
    private static final long serialVersionUID = 4567567671605071010L;

    /**
     * Generated by the database on insert; ORMLite uses it to find the row on update.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Defaults to an empty string, not null, so two newly built Sites are equal to each other
     * until a projectId is set.
     */
    @DatabaseField(columnName = "projectId")
    private String projectId = "";

    @DatabaseField(columnName = "projectName")
    private String projectName;

    @DatabaseField(columnName = "bG")
    private String bG;

    @DatabaseField(columnName = "regionCN")
    private String regionCN;

    @DatabaseField(columnName = "regionEN")
    private String regionEN;

    @DatabaseField(columnName = "representativeOfficeCN")
    private String representativeOfficeCN;

    @DatabaseField(columnName = "representativeOfficeEN")
    private String representativeOfficeEN;

    @DatabaseField(columnName = "businessCoverage")
    private String businessCoverage;//调资方式

    @DatabaseField(columnName = "registerStatus")
    private String registerStatus;

    /**
     * Persisted boolean with a plain getter and setter; nothing in this class reads it.
     */
    @DatabaseField(columnName = "isDelay")
    private boolean isDelay;
    
    /**
     * Stored as a raw long; this class applies no unit or conversion.
     */
    @DatabaseField(columnName = "expireDate")
    private long expireDate;
    
    @DatabaseField(columnName = "terminalName")
    private String terminalName;

    @DatabaseField(columnName = "subContractor")
    private String subContractor;//薪酬关系所在公司类型

    @DatabaseField(columnName = "subContractorCompany")
    private String subContractorCompany;//薪酬关系所在公司

    @DatabaseField(columnName = "userAccount")
    private String userAccount;//员工号
    
    @DatabaseField(columnName = "userName")
    private String userName;//客户姓名

    @DatabaseField(columnName = "phoneno")
    private String phoneno;//客户电话
    
    @DatabaseField(columnName = "category")
    private String category;//策略

    @DatabaseField(columnName = "remark")
    private String remark;//描述

    /**
     * Persisted selection flag, so a chosen site stays chosen across reloads.
     */
    @DatabaseField(columnName = "isSeleted")
    private boolean isSeleted = false;

    /**
     * Named fill rather than set; it pairs with pullSeleted below.
     */
    public void fillSeleted(boolean isSeleted)
    {
        this.isSeleted = isSeleted;
    }

    public String getBusinessCoverage()
    {
        return businessCoverage;
    }

    public String getCategory()
    {
        return category;
    }

    public long getExpireDate()
    {
        return expireDate;
    }

    public int getId()
    {
        return id;
    }

    public String getPhoneno()
    {
        return phoneno;
    }

    public String getProjectId()
    {
        return projectId;
    }

    public String getProjectName()
    {
        return projectName;
    }

    public String getRegionCN()
    {
        return regionCN;
    }

    public String getRegionEN()
    {
        return regionEN;
    }

    public String getRegisterStatus()
    {
        return registerStatus;
    }

    public String getRemark()
    {
        return remark;
    }

    public String getRepresentativeOfficeCN()
    {
        return representativeOfficeCN;
    }

    public String getRepresentativeOfficeEN()
    {
        return representativeOfficeEN;
    }

    public String getSubContractor()
    {
        return subContractor;
    }

    public String getSubContractorCompany()
    {
        return subContractorCompany;
    }

    public String getTerminalName()
    {
        return terminalName;
    }

    public String getUserAccount()
    {
        return userAccount;
    }

    public String getUserName()
    {
        return userName;
    }
    
    public String getbG()
    {
        return bG;
    }

    public boolean isDelay()
    {
        return isDelay;
    }
    
    public boolean pullSeleted()
    {
        return isSeleted;
    }

    public void setBusinessCoverage(String businessCoverage)
    {
        this.businessCoverage = businessCoverage;
    }

    public void setCategory(String category)
    {
        this.category = category;
    }
    
    public void setDelay(boolean isDelay)
    {
        this.isDelay = isDelay;
    }

    public void setExpireDate(long expireDate)
    {
        this.expireDate = expireDate;
    }

    /**
     * Overwriting the generated id changes which row an ORMLite update targets.
     */
    public void setId(int id)
    {
        this.id = id;
    }

    public void setPhoneno(String phoneno)
    {
        this.phoneno = phoneno;
    }

    /**
     * Changing projectId also changes equals and hashCode, so a Site changed while it sits in a
     * HashSet or serves as a HashMap key can no longer be found there.
     */
    public void setProjectId(String projectId)
    {
        this.projectId = projectId;
    }

    public void setProjectName(String projectName)
    {
        this.projectName = projectName;
    }

    public void setRegionCN(String regionCN)
    {
        this.regionCN = regionCN;
    }

    public void setRegionEN(String regionEN)
    {
        this.regionEN = regionEN;
    }

    public void setRegisterStatus(String registerStatus)
    {
        this.registerStatus = registerStatus;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }

    public void setRepresentativeOfficeCN(String representativeOfficeCN)
    {
        this.representativeOfficeCN = representativeOfficeCN;
    }

    public void setRepresentativeOfficeEN(String representativeOfficeEN)
    {
        this.representativeOfficeEN = representativeOfficeEN;
    }

    public void setSubContractor(String subContractor)
    {
        this.subContractor = subContractor;
    }

    public void setSubContractorCompany(String subContractorCompany)
    {
        this.subContractorCompany = subContractorCompany;
    }

    public void setTerminalName(String terminalName)
    {
        this.terminalName = terminalName;
    }

    public void setUserAccount(String userAccount)
    {
        this.userAccount = userAccount;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public void setbG(String bG)
    {
        this.bG = bG;
    }

    /**
     * Omits isDelay, expireDate, category and remark, so those values do not show in logs built
     * from this text.
     */
    @Override
    public String toString()
    {
        return "Site{" +
            "id=" + id +
            ", projectId='" + projectId + '\'' +
            ", projectName='" + projectName + '\'' +
            ", bG='" + bG + '\'' +
            ", regionCN='" + regionCN + '\'' +
            ", regionEN='" + regionEN + '\'' +
            ", representativeOfficeCN='" + representativeOfficeCN + '\'' +
            ", representativeOfficeEN='" + representativeOfficeEN + '\'' +
            ", businessCoverage='" + businessCoverage + '\'' +
            ", registerStatus='" + registerStatus + '\'' +
            ", terminalName='" + terminalName + '\'' +
            ", subContractor='" + subContractor + '\'' +
            ", subContractorCompany='" + subContractorCompany + '\'' +
            ", userAccount='" + userAccount + '\'' +
            ", userName='" + userName + '\'' +
            ", phoneno='" + phoneno + '\'' +
            ", isSeleted=" + isSeleted +
            '}';
    }

    /**
     * Compares projectId alone. For example, a Site with id 3 and one with id 7 are equal when
     * both have projectId "P1". The instanceof check also lets subclasses compare equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if(obj instanceof Site){
            return projectId != null && projectId.equals(((Site)obj).getProjectId());
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // With no projectId, falls back to Object's identity hash.
        if(projectId == null){
            return super.hashCode();
        }
        // Matches equals: Sites with the same projectId always get the same hash.
        return projectId.hashCode();
    }
}
