/*
 * Lets subclasses receive broadcasts through onReceiveIntent; onSafeReceive is final, so it cannot
 * be overridden, and it passes context and intent on unchanged.
 */
package com.huawei.secure.android.common.intent;

import android.content.Context;
import android.content.Intent;

/**
 * 广播接收基类：无效广播被父类丢弃，子类在onReceiveIntent中收到包装为SafeIntent的intent
 */
public abstract class SafeBroadcastReceiver extends com.huawei.secure.android.common.SafeBroadcastReceiver
{
    @Override
    public final void onSafeReceive(Context context, Intent intent)
    {
        onReceiveIntent(context, intent);
    }

    public abstract void onReceiveIntent(Context context, Intent intent);
}
