/*
 * Carries an upgrade result back as a Response: one ResultNetCol name/value pair plus optional
 * file bytes. Each result setter replaces the previous pair rather than adding to it.
 */
package com.huawei.idcservice.domain.netcol8000;

import com.huawei.idcservice.protocol.Response;

import java.util.Arrays;

/**
 * netcol8000的返回保存信息
 * 
 */
public class NetCol8000Response extends Response {
    /**
     * 保存除文件外的关键字信息描述
     */
    private ResultNetCol resultInfo;
    
    /**
     * 文件数据
     */
    private byte[] fileData;
    
    /**
     * 构造方法
     * 
     * @param result 结果信息
     */
    public NetCol8000Response(ResultNetCol result) {
        super();
        this.resultInfo = result;
    }
    
    /**
     * 构造方法
     */
    public NetCol8000Response() {
        super();
    }

    /**
     * 设置除文件内容外的关键字描述
     * 
     * @param name 关键字
     * @param value 关键字的描述
     */
    public void afferentData(String name, String value) {
        // Wraps the pair in a new ResultNetCol that replaces any earlier result.
        ResultNetCol result = new ResultNetCol();
        result.setName(name);
        result.setValue(value);
        setResultInfo(result);
    }

    /**
     * 获取文件数据
     * 
     * @return 文件数据
     */
    public byte[] getFileData() {
        // fileData starts null and setFileData ignores null, so calling this before any non-null
        // setFileData throws NullPointerException.
        return fileData.clone();
    }

    /**
     * 获取处理成功或者失败的信息
     * 
     * @return 处理成功或者失败的信息
     */
    public ResultNetCol getResultInfo() {
        return resultInfo;
    }

    /**
     * 将处理的结果设置进信息实体类
     * 
     * @param isRight 是否成功
     */
    public void putResultNetCol(boolean isRight) {
        // Success is recorded as result "0" and failure as "-1".
        this.setResultInfo(isRight ? new ResultNetCol("result", "0")
            : new ResultNetCol("result", "-1"));
    }

    /**
     * 设置文件数据
     * 
     * @param fileData 文件数据
     */
    public void setFileData(byte[] fileData) {
        // A null argument keeps the current bytes instead of clearing them.
        if (fileData != null) {
            this.fileData = fileData.clone();
        }
    }

    /**
     * 设置处理成功或者失败的信息
     * 
     * @param resultInfo 处理成功或者失败的信息
     */
    public void setResultInfo(ResultNetCol resultInfo) {
        this.resultInfo = resultInfo;
    }

    @Override
    public String toString() {
        return "NetCol8000Response [result=" + resultInfo + ", fileData="
            + Arrays.toString(fileData) + "]";
    }
}
