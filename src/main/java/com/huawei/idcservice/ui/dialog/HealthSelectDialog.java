/*
 * Builds a dialog with a vertical column of three buttons and sends each press to one of three
 * abstract callbacks, so each subclass decides what every choice does.
 */
package com.huawei.idcservice.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.huawei.idcservice.R;

/**
 * 健康巡检方式选择框：三个选项分别回调switchToOne/Two/Three
 */
public abstract class HealthSelectDialog extends Dialog
{
    public HealthSelectDialog(Context context, String title, boolean cancelable)
    {
        super(context);
        // Controls whether Back and outside taps can close the dialog.
        setCancelable(cancelable);
        // With an empty or null title the dialog keeps its default title.
        if (!TextUtils.isEmpty(title))
        {
            setTitle(title);
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < 3; i++)
        {
            // Each button keeps its own index through this final copy of the loop variable.
            final int which = i;
            Button button = new Button(context);
            // the first opens the health check list, the other two only close the dialog
            button.setText(i == 0 ? R.string.title_health_patrol : R.string.cancel);
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The buttons do not dismiss the dialog themselves; the callbacks must do it
                    // if needed.
                    if (which == 0)
                    {
                        switchToOne();
                    }
                    else if (which == 1)
                    {
                        switchToTwo();
                    }
                    else
                    {
                        switchToThree();
                    }
                }
            });
            layout.addView(button);
        }
        setContentView(layout);
    }

    public abstract void switchToOne();

    public abstract void switchToTwo();

    public abstract void switchToThree();
}
