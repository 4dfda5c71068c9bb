/*
 * Copies the given intent in its constructor and overrides four getters, each of which calls the
 * Intent version inside a try block and logs any exception before falling back.
 */
package com.huawei.secure.android.common.intent;

import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;

/**
 * 安全Intent：读取extra或action时捕获畸形数据引发的异常，返回默认值而不抛出
 */
public class SafeIntent extends Intent
{
    private static final String TAG = "SafeIntent";

    public SafeIntent(Intent intent)
    {
        // A null intent is replaced by an empty one, so the copy always succeeds and yields an
        // intent with no action or extras.
        super(intent == null ? new Intent() : intent);
    }

    @Override
    public String getAction()
    {
        try
        {
            return super.getAction();
        }
        catch (Exception e)
        {
            Log.e(TAG, "getAction exception: " + e.getMessage());
            // On failure the action reads as "", while a missing action still returns null from
            // the normal call.
            return "";
        }
    }

    @Override
    public boolean getBooleanExtra(String name, boolean defaultValue)
    {
        try
        {
            return super.getBooleanExtra(name, defaultValue);
        }
        catch (Exception e)
        {
            Log.e(TAG, "getBooleanExtra exception: " + e.getMessage());
            return defaultValue;
        }
    }

    @Override
    public int getIntExtra(String name, int defaultValue)
    {
        try
        {
            return super.getIntExtra(name, defaultValue);
        }
        catch (Exception e)
        {
            Log.e(TAG, "getIntExtra exception: " + e.getMessage());
            return defaultValue;
        }
    }

    @Override
    public <T extends Parcelable> T getParcelableExtra(String name)
    {
        try
        {
            return super.getParcelableExtra(name);
        }
        catch (Exception e)
        {
            Log.e(TAG, "getParcelableExtra exception: " + e.getMessage());
            // null here matches what the normal call returns for a missing extra.
            return null;
        }
    }
}
