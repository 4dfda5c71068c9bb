/*
 * One argument-free callback; the implementer reloads its data and redraws itself.
 */
package com.huawei.idcservice.intf;

/**
 * 检索修改或者新增跟进fragment刷新显示数据
 */
public interface FragmentCallBack {
    void refreshDataAndView();
}
