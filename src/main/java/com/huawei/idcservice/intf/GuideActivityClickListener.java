package com.huawei.idcservice.intf;

/**
 * 点击回调接口
 *
 */
public interface GuideActivityClickListener {
    /**
     * 弹出listview 项目的数据
     */
    void clickPopuwindowRefreshView();

    /**
     * 列表项点击事件
     */
    void onItemClick(int index);

    /**
     * 点击生成巡检报告
     */
    void makeReportClick();
}
