/*
 * Template base activity for screens built from a layout id. onCreate registers the screen in
 * ActivitysPool, inflates layoutResId, records it as GlobalStore's current activity, then calls
 * initViews, initData and initEvents in that order, so views exist before data and listeners are
 * set up. onResume records it as current again and reapplies the status bar color, and onDestroy
 * takes it out of the pool.
 */
package com.huawei.idcservice.ui.base;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.huawei.idcservice.R;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.ui.view.StatusBarCompat;
import com.huawei.idcservice.util.ActivitysPool;

public abstract class SetCurrentSiteBaseActivity extends Activity
    implements View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener
{

    protected abstract int layoutResId();

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract void initEvents();

    /**
     * Overridable; runs on every onResume, so the color is reapplied each time the screen comes
     * back.
     */
    protected void applyStatusBarColor()
    {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#00C854"));
    }

    /**
     * Returns null instead of throwing when the id has no string resource, so callers must handle
     * null.
     */
    public String getResourceString(int id)
    {
        try
        {
            return this.getResources().getString(id);
        }
        catch (Resources.NotFoundException e)
        {
            return null;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back_bt:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        ActivitysPool.addActivity(this);
        setContentView(this.layoutResId());
        GlobalStore.setCurrentActivity(this);
        this.initViews();
        this.initData();
        this.initEvents();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        ActivitysPool.removeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Finishes on the first back press only, ignoring auto-repeat events, and still passes the
        // key on to the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0)
        {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        GlobalStore.setCurrentActivity(this);
        this.applyStatusBarColor();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {

    }
}
