/*
 * Serializable carrier for a terminal user's registration details: user name, phone number,
 * status, expiry date and subcontractor company. Callers fill it through the setters and read it
 * through the getters. Every value, including the expiry date, is kept as a plain string, and
 * nothing is checked or converted, so any field may be null.
 */
package com.huawei.idcservice.domain;

import java.io.Serializable;

/**
 * If:注册完毕之后用来返回的值
 */
public class RegisterInfo
implements Serializable
{
    /**
     * Fixed serialization id; if it changes, instances serialized under the old value fail to
     * deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = -5193761343361498475L;
    
    private String terminalUserName;
    
    private String terminalPhoneNo;
    
    private String terminalStatus;
    
    /**
     * Held as text rather than a timestamp, so any date comparison needs the caller to parse it.
     */
    private String terminalExpiredDate;
    
    private String terminalSubContractorCompany;

    public String getTerminalExpiredDate()
    {
        return terminalExpiredDate;
    }

    public String getTerminalPhoneNo()
    {
        return terminalPhoneNo;
    }

    public String getTerminalStatus()
    {
        return terminalStatus;
    }

    public String getTerminalSubContractorCompany()
    {
        return terminalSubContractorCompany;
    }

    public String getTerminalUserName()
    {
        return terminalUserName;
    }

    public void setTerminalExpiredDate(String terminalExpiredDate)
    {
        this.terminalExpiredDate = terminalExpiredDate;
    }

    public void setTerminalPhoneNo(String terminalPhoneNo)
    {
        this.terminalPhoneNo = terminalPhoneNo;
    }

    public void setTerminalStatus(String terminalStatus)
    {
        this.terminalStatus = terminalStatus;
    }

    public void setTerminalSubContractorCompany(String terminalSubContractorCompany)
    {
        this.terminalSubContractorCompany = terminalSubContractorCompany;
    }

    public void setTerminalUserName(String terminalUserName)
    {
        this.terminalUserName = terminalUserName;
    }

    @Override
    public String toString()
    {
        // String concatenation prints null fields as the text null instead of throwing.
        return "RegisterInfo [terminalUserName=" + terminalUserName + ", terminalPhoneNo=" + terminalPhoneNo
            + ", terminalStatus=" + terminalStatus + ", terminalExpiredDate="
            + terminalExpiredDate + ", terminalSubContractorCompany=" + terminalSubContractorCompany
            + "]";
    }
    
}
