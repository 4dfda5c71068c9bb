/*
 * Holds only the percent width and height pair used by percent-based layouts.
 */
package com.huawei.idcservice.ui.view.screenadapter;

/**
 * 百分比布局辅助
 */
public class PercentLayoutHelper
{
    /**
     * 百分比尺寸信息；小于0表示未设置
     */
    public static class PercentLayoutInfo
    {
        public float widthPercent = -1f;

        public float heightPercent = -1f;
    }
}
