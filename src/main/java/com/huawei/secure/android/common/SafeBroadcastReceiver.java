/*
 * Filters broadcasts in a final onReceive: a null context or intent, an intent without an action,
 * or one whose extras throw when read is dropped without notice. Any other intent reaches
 * subclasses through onSafeReceive, wrapped in SafeIntent.
 */
package com.huawei.secure.android.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.secure.android.common.intent.SafeIntent;

/**
 * 静态广播接受类
 */
@Deprecated
abstract public class SafeBroadcastReceiver extends BroadcastReceiver
{
    /**
     * True only when both arguments are non-null, the extra read does not throw and an action is
     * present.
     */
    private boolean isValidIntent(Context context, Intent intent)
    {
        if (null == context || null == intent)
        {
            return false;
        }

        try
        {
            // 读取extra以触发解析，畸形数据会在此抛出异常
            intent.getStringExtra("TestIntent");
            // 没有action的intent视为无效
            if (null == intent.getAction())
            {
                return false;
            }
        }
        catch (Exception e)
        {
            // Any exception counts as invalid, so the broadcast is dropped without logging.
            return false;
        }

        return true;
    }

    @Override
    @Deprecated
    public final void onReceive(Context context, Intent intent)
    {
        // onReceive is final, so subclasses cannot skip this check.
        if (!isValidIntent(context, intent))
        {
            return;
        }

        // Subclasses get the SafeIntent wrapper, not the original intent object.
        onSafeReceive(context, new SafeIntent(intent));
    }

    @Deprecated
    abstract public void onSafeReceive(Context context, Intent intent);
}
