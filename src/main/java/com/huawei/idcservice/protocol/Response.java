/*
 * Base reply of a device request, holding one result string that subclasses such as
 * ECCLoginResponse extend with more fields.
 */
package com.huawei.idcservice.protocol;

/**
 * 设备应答基类，保存应答结果
 */
public class Response
{
    private String result;

    public String getResult()
    {
        return result;
    }

    public void setResult(String result)
    {
        this.result = result;
    }

    @Override
    public String toString()
    {
        return "Response [result=" + result + "]";
    }
}
