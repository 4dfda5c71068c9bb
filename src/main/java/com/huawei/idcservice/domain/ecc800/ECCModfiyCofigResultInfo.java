/*
 * Holds the outcome of a request to modify a signal's attributes: the signal id it concerns, a
 * success flag and an error message, each filled through setters by the calling code.
 */
package com.huawei.idcservice.domain.ecc800;

/**
 * <p>
 * ECC修改信号量属性接口返回信息类
 * </P>
 *
 */
public class ECCModfiyCofigResultInfo
{
    /** 错误信息 */
    private String errMessage;
    /** 信号量ID */
    private String sigId;
    /** 是否成功标记 */
    private boolean returnCode;

    public String getErrMessage()
    {
        return errMessage;
    }

    public String getSigId()
    {
        return sigId;
    }

    /**
     * Reads the boolean success flag, which is false until setReturnCode(true) is called.
     */
    public boolean isReturnCode()
    {
        return returnCode;
    }

    public void setErrMessage(String errMessage)
    {
        this.errMessage = errMessage;
    }

    public void setReturnCode(boolean returnCode)
    {
        this.returnCode = returnCode;
    }

    public void setSigId(String sigId)
    {
        this.sigId = sigId;
    }
    
    public void modifyCiR1() {
    }

    public void modifyCiR2() {
    }

    public void modifyCiR3() {
    }

    public void modifyCiR4() {
    }

    public void modifyCiR5() {
    }

    public void modifyCiR6() {
    }

    public void modifyCiR7() {
    }

    public void modifyCiR8() {
    }
}
