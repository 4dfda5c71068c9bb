/*
 * A drop-down menu window that builds, sizes and shows itself from the constructor, anchored under
 * anchorView. Its entries turn taps into fixed Handler message codes, except the export entry,
 * which goes to the supplied click listener when there is one. When hosted by
 * SiteRegionDeviceListActivity, it hides stock_ibat, stock_xml, first_line and second_line and
 * makes the content shorter.
 */
package com.huawei.idcservice.ui.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.huawei.idcservice.R;
import com.huawei.idcservice.mst.MultiScreenTool;
import com.huawei.idcservice.ui.activity.SiteRegionDeviceListActivity;

public class StockPopupWindow extends PopupWindow implements View.OnClickListener
{
    private Context context;
    
    private View anchorView;
    
    /**
     * 屏幕尺寸调整工具
     */
    private MultiScreenTool screenTool = MultiScreenTool.getLandscapeTool();
    
    private View.OnClickListener clickListener;
    
    private Handler handler;
    
    /**
     * Construction has side effects: init shows the window at once, so context and anchorView must
     * be ready for display. handler must be non-null for every entry except export when a listener
     * is given.
     */
    public StockPopupWindow(Context context, View anchorView, Handler handler, View.OnClickListener clickListener)
    {
        this.context = context;
        this.anchorView = anchorView;
        this.handler = handler;
        this.clickListener = clickListener;
        init();
        
    }
    
    @SuppressWarnings("deprecation")
    private void init()
    {
        
        LinearLayout content_linear = (LinearLayout)LayoutInflater.from(context)
            .inflate(R.layout.stock_popupwindow_layout, null);
        this.setContentView(content_linear);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setTouchable(true);
        
        // 设置PopWindow的大小
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // Half the screen height in integer steps: a 1920-pixel height gives 1920 / 10 * 5 = 960.
        @SuppressWarnings("deprecation")
        int screenHigh = windowManager.getDefaultDisplay().getHeight() / 10 * 5;
        @SuppressWarnings("deprecation")
        int screenWeight = windowManager.getDefaultDisplay().getWidth();
        
        // Width is the screen width divided by 2.5 and truncated: 1080 pixels gives 432.
        this.setWidth((int)(screenWeight / 2.5));
        this.setHeight(screenHigh);
        
        // 显示PopUp窗口的位置
        this.showAsDropDown(anchorView, -screenTool.scaleWidth(138), screenTool.scaleHeight(23));
        
        // 对布局进行缩放
        screenTool.scaleViewTree(content_linear, false);
        
        // The window was placed above with an offset of 138 scaled units left and 23 down from the
        // anchor. Scaling runs after that, and update() refreshes the shown window.
        this.update();
        if (context instanceof SiteRegionDeviceListActivity)
        {
            content_linear.findViewById(R.id.stock_ibat).setVisibility(View.GONE);
            content_linear.findViewById(R.id.stock_xml).setVisibility(View.GONE);
            content_linear.findViewById(R.id.first_line).setVisibility(View.GONE);
            content_linear.findViewById(R.id.second_line).setVisibility(View.GONE);
            // PopuWindow高度设置
            ViewGroup.LayoutParams lp = content_linear.getLayoutParams();
            // Content height becomes three fifths of the window height: 960 gives 960 / 5 * 3 =
            // 576.
            lp.height = (screenHigh/5)*3;
            
            content_linear.setLayoutParams(lp);
        }
        // 选择菜单点击事件
        content_linear.findViewById(R.id.stock_camera).setOnClickListener(this);
        content_linear.findViewById(R.id.stock_export).setOnClickListener(this);
        content_linear.findViewById(R.id.stock_file_manage).setOnClickListener(this);
        // Listeners are still set on the hidden entries, but hidden views receive no taps.
        content_linear.findViewById(R.id.stock_xml).setOnClickListener(this);
        content_linear.findViewById(R.id.stock_ibat).setOnClickListener(this);
    }
    
    public void onClick(View v)
    {
        
        int viewId = v.getId();
        // Messages carry only a what code; whatever handles handler's messages decides what each
        // code does.
        if (viewId == R.id.stock_camera)
        {
            // 通过Handler发送通知消息
            handler.sendEmptyMessage(1);
            
        }
        else if (viewId == R.id.stock_export)
        {
            // Export prefers the caller's listener and falls back to message 1154 only when none
            // was given.
            if (null != clickListener)
            {
                clickListener.onClick(v);
            }
            else
            {
                handler.sendEmptyMessage(1154);
            }
            
        }
        else if (viewId == R.id.stock_file_manage)
        {
            // 通过Handler发送通知消息
            handler.sendEmptyMessage(1544);
            
        }
        else if (viewId == R.id.stock_xml)
        {
            // 通过Handler发送通知消息
            handler.sendEmptyMessage(1564);
            
        }
        else if (viewId == R.id.stock_ibat)
        {
            // 通过Handler发送通知消息
            handler.sendEmptyMessage(1574);
            
        }
    }
}
