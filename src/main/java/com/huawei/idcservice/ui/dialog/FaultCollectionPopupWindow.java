/*
 * A drop-down menu whose only wired item is stock file management. The constructor builds the
 * window, sizes it from the display, and shows it under the anchor at once. A tap on that item is
 * reported by sending message 1544 to the caller's Handler. The window does not dismiss itself on
 * the click.
 */
package com.huawei.idcservice.ui.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.huawei.idcservice.R;
import com.huawei.idcservice.mst.MultiScreenTool;

/**
 * @ClassName: FaultCollectionPopupWindow Description: 故障收集弹出菜单.
 */
public class FaultCollectionPopupWindow extends PopupWindow implements View.OnClickListener {
    private Context context;

    private Handler handler;

    private View anchorView;

    private MultiScreenTool multiScreenTool = MultiScreenTool.getLandscapeTool();

    /**
     * @param context 上下文.
     * @param anchorView 锚点View.
     * @param handler 接收点击消息的Handler.
     */
    public FaultCollectionPopupWindow(Context context, View anchorView, Handler handler) {
        super();
        this.context = context;
        this.anchorView = anchorView;
        this.handler = handler;
        setupView();
    }

    /**
     * 
     * 初始化菜单样式.
     */
    private void setupView() {
        LinearLayout popuLayout = (LinearLayout) LayoutInflater.from(context).inflate(
            R.layout.fault_collection_popupwindow_layout, null);
        setContentView(popuLayout);
        setOutsideTouchable(true);
        setFocusable(true);
        // A non-null background is set together with outside-touchable, so taps outside the window
        // can close it.
        setBackgroundDrawable(new BitmapDrawable());
        // 设置PopupWindow可触摸
        setTouchable(true);
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        // Sized from the display. Example: a 1080 by 1920 display gives width 360 and height 192.
        int height = wm.getDefaultDisplay().getHeight() / 10;
        setWidth(wm.getDefaultDisplay().getWidth() / 3);
        setHeight(height);
        // Shown right away, shifted left by the scaled 138 and down by the scaled 26 relative to
        // the anchor. The view tree is scaled afterwards, and update() applies the change to the
        // visible window.
        showAsDropDown(anchorView, -multiScreenTool.scaleWidth(138), multiScreenTool.scaleHeight(26));

        multiScreenTool.scaleViewTree(popuLayout, false);

        update();

        // 库存文件管理监听事件
        popuLayout.findViewById(R.id.stock_file_manage).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // 库存文件管理点击事件
        if (viewId == R.id.stock_file_manage) {
            // Only the message id is sent, with no payload; the Handler's owner decides what 1544
            // does.
            handler.sendEmptyMessage(1544);
        }
    }
}
