/*
 * A one-button warning dialog that shows a message and closes on its yes button. Whether the back
 * key closes it is fixed per instance by closeOnBack, and every key is consumed either way.
 */
package com.huawei.idcservice.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.mst.MultiScreenTool;

public class WarnDialog extends Dialog implements View.OnClickListener
{
    private boolean closeOnBack;
    
    private String message;
    
    private Context context;
    
    private LinearLayout rootLayout;
    
    private TextView messageText;
    
    private MultiScreenTool screenTool = MultiScreenTool.getPortraitTool();
    
    /**
     * <构造函数>
     * 
     * @param context
     *            上下文
     * @param msg
     *            消息
     * @param closeOnBack
     *            按返回键后是否关闭
     */
    public WarnDialog(Context context, String msg, boolean closeOnBack)
    {
        super(context, R.style.loaddialog);
        this.context = context;
        this.closeOnBack = closeOnBack;
        this.message = msg;
    }
    
    /**
     * bindViews needs the layout set first. Until onCreate runs messageText is null, so setText
     * works only after the dialog has been created.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.warn_dialog);
        bindViews(context);
        
        rootLayout = (LinearLayout)findViewById(R.id.mm_layout);
        // Root clicks reach onClick but match no case, so they do nothing.
        rootLayout.setOnClickListener(this);
        
        screenTool.scaleView(rootLayout);
    }
    
    private void bindViews(Context context)
    {
        messageText = (TextView)findViewById(R.id.loading_text);
        messageText.setText(message);
        View btn = (Button)findViewById(R.id.yes_button);
        btn.setOnClickListener(this);
    }
    
    /**
     * Does the same as tapping yes.
     */
    public void okClick()
    {
        dismiss();
    }
    
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.yes_button:
                okClick();
                break;
        
        }
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // With closeOnBack false, the back key is swallowed and the dialog stays open.
            if (!closeOnBack)
            {
                return true;
            }
            
            dismiss();
        }
        
        // true is returned for every key, so none fall through to the default Dialog handling.
        return true;
    }
    
    public void setText(String str)
    {
        messageText.setText(str);
    }
    
    public void setOnClick(DialogInterface.OnClickListener onClickListener)
    {
    }
    
}
