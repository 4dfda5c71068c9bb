package com.huawei.idcservice.mst;

import android.view.View;
import android.view.ViewGroup;

/**
 * Attached to every ViewGroup the scaler visits, so views added later are scaled; views already
 * tagged are skipped.
 */
public class HierarchyChangeListener implements ViewGroup.OnHierarchyChangeListener
{
    MultiScreenTool tool = null;

    public HierarchyChangeListener(MultiScreenTool tool)
    {
        this.tool = tool;
    }

    @Override
    public void onChildViewAdded(View parent, View child)
    {
        // Rescaling the parent walks its children, so the newly added one is scaled as well
        if (parent != null)
        {
            tool.scaleView(parent);
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child)
    {
    }

}
