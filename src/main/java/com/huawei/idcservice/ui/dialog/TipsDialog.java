/*
 * A one-button notice dialog: it shows the given message, closes on its yes button or the back
 * key, and swallows every other key.
 */
package com.huawei.idcservice.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.mst.MultiScreenTool;

public class TipsDialog extends Dialog implements View.OnClickListener
{
    private String message;
    
    private Context context;
    
    private LinearLayout rootLayout;
    
    private TextView loadingText;
    
    private MultiScreenTool screenTool = MultiScreenTool.getLandscapeTool();
    
    /**
     * <构造函数>
     */
    public TipsDialog(Context context, String message)
    {
        super(context, R.style.DialogStyle);
        
        // message is stored here and applied in onCreate, once the views exist.
        this.context = context;
        this.message = message;
    }
    
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, whose findViewById calls would otherwise find
        // no views.
        setContentView(R.layout.dialog_tips);
        
        // 构建控件
        bindViews(context);
        
        // 获取布局控件
        rootLayout = (LinearLayout)findViewById(R.id.mm_layout);
        // The root layout takes clicks only to consume them; onClick acts on yes_button alone.
        rootLayout.setOnClickListener(this);
        
        // 对布局进行缩放
        screenTool.scaleView(rootLayout);
    }
    
    private void bindViews(Context context)
    {
        loadingText = (TextView)findViewById(R.id.loading_text);
        loadingText.setText(message); // 设置显示文字内容
        
        View yesButtonView = (Button)findViewById(R.id.yes_button);
        yesButtonView.setOnClickListener(this);
    }
    
    @Override
    public void dismiss()
    {
        super.dismiss();
    }
    
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.yes_button:
                dismiss();
                break;
            default:
                break;
        }
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            dismiss();
        }
        // Returning true for every key keeps all keys from reaching the default Dialog handling.
        return true;
    }
    
}
