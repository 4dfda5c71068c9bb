/*
 * Shows a drop-down list of device types under a touched view. createPopupWindow and its two
 * aliases return null for a null or empty list. Otherwise createPopupView inflates the list
 * layout, sorts the list in place by code, binds it to an adapter and forwards item clicks by
 * position. showPopupWindow then sets up and shows the window and connects its dismissal to the
 * listener's cancleClick. MultiScreenTool scales the layout in both steps.
 */
package com.huawei.idcservice.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.huawei.idcservice.R;
import com.huawei.idcservice.global.GlobalEnum.DeviceType;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.intf.PopuWindowListViewItemClickListener;
import com.huawei.idcservice.mst.MultiScreenTool;
import com.huawei.idcservice.ui.adapter.PopupWindowInnerAdapterCompat;
import com.huawei.idcservice.ui.dialog.MyPopupWindow;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PopupWindowUtil {
    private static MyPopupWindow showPopupWindow(Context context, View touchedView, View popupView,
                    MultiScreenTool mMultiScreenTool, final PopuWindowListViewItemClickListener listViewItemClickListener) {
        
        LinearLayout mainLayout = (LinearLayout) popupView.findViewById(R.id.main_layout);
        MyPopupWindow window = new MyPopupWindow(context);
        // A background together with the outside-touchable and focusable settings lets a touch
        // outside the window or the back key dismiss it.
        window.setBackgroundDrawable(new BitmapDrawable()); // 设置背景
        window.setTouchable(true);
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.setWidth(LayoutParams.MATCH_PARENT);
        window.setHeight(LayoutParams.WRAP_CONTENT);
        window.setContentView(popupView);
        window.showAsDropDown(touchedView);
        
        // The layout is scaled after the window is shown, and update() then applies the window
        // state again.
        mMultiScreenTool.scaleView(mainLayout);
        window.update();
        
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            
            @Override
            public void onDismiss() {
                // Runs on every dismissal, whether or not an item was chosen, so cancleClick can
                // follow an onItemClick.
                listViewItemClickListener.cancleClick();
            }
        });
        
        // Sets the shared busy flag each time a window is shown.
        GlobalStore.setBusy(true);
        return window;
    }
    
    /**
     * @param context Context
     * @param view View
     * @param datas List Data
     * @param mMultiScreenTool MultiScreenTool
     * @param listViewItemClickListener PopuWindowListViewItemClickListener
     * @return PopupWindow
     */
    public static MyPopupWindow createPopupWindow(Context context, View view, List<DeviceType> datas, 
                    MultiScreenTool mMultiScreenTool, final PopuWindowListViewItemClickListener listViewItemClickListener) {
        View popupView;
        if (datas != null && datas.size() > 0) {
            popupView = createPopupView(context, view, datas, listViewItemClickListener, mMultiScreenTool);
            return showPopupWindow(context, view, popupView, mMultiScreenTool, listViewItemClickListener);
        } else {
            return null;
        }
    }
    
    /**
     * @param context Context
     * @param view View
     * @param l  List Data
     * @param listViewItemClickListener PopuWindowListViewItemClickListener
     * @param mMultiScreenTool MultiScreenTool
     * @return popupView
     */
    private static View createPopupView(Context context, View view, List<DeviceType> l,
                    final PopuWindowListViewItemClickListener listViewItemClickListener, 
                    MultiScreenTool mMultiScreenTool) {
        View popupView = LayoutInflater.from(context).inflate(R.layout.popupwindow_list_layout, null);
        LinearLayout mainLayout = (LinearLayout) popupView.findViewById(R.id.main_layout);
        mMultiScreenTool.scaleView(mainLayout);
        ListView listView = (ListView) popupView.findViewById(R.id.list_popupwindow);
        listView.setDividerHeight(0);
        // Sorts the caller's list in place before the adapter reads it. The positions later passed
        // to onItemClick therefore index this sorted order, and the caller's list is reordered as
        // well.
        sortDeviceTypes(l);
        PopupWindowInnerAdapterCompat adapterCompat = new PopupWindowInnerAdapterCompat(context, l);
        listView.setAdapter(adapterCompat);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                listViewItemClickListener.onItemClick(position);
            }
        });
        mMultiScreenTool.scaleViewHierarchy(listView);
        SetListViewHeight.setListViewHeight(view, listView);
        return popupView;
    }
    
    /**
     * @param l List Data
     * @note 功能: 按设备类型编码升序排序
     */
    private static void sortDeviceTypes(List<DeviceType> l) {
        if (l != null && l.size() > 0) {
            Collections.sort(l, new Comparator<DeviceType>() {
                
                @Override
                public int compare(DeviceType object1, DeviceType object2) {
                    // Sorts in ascending order of code. For example, codes 5 and 2 give 3, so 2
                    // comes first.
                    return object1.getCode() - object2.getCode();
                }
            });
        }
    }

    /**
     * Same as createPopupWindow.
     */
    public static MyPopupWindow createListPopup(Context context, View view, List<DeviceType> datas,
                    MultiScreenTool mMultiScreenTool, final PopuWindowListViewItemClickListener listViewItemClickListener) {
        return createPopupWindow(context, view, datas, mMultiScreenTool, listViewItemClickListener);
    }

    /**
     * Same as createPopupWindow.
     */
    public static MyPopupWindow createListPopupWindow(Context context, View view, List<DeviceType> datas,
                    MultiScreenTool mMultiScreenTool, final PopuWindowListViewItemClickListener listViewItemClickListener) {
        return createPopupWindow(context, view, datas, mMultiScreenTool, listViewItemClickListener);
    }
}
