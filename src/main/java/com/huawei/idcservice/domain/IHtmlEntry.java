package com.huawei.idcservice.domain;

/**
 * HTML解析接口
 */
public interface IHtmlEntry {

    /**
     * HTML文本转化
     */
    IHtmlEntry parse();

    /**
     * 校验HTML文本是否有效
     */
    boolean checkHtml();
}
