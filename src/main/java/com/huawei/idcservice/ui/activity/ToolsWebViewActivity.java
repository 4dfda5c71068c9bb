/*
 * Shows a menu of tools and opens a screen for the one the user taps. Each entry but one starts
 * ToolsWebViewLoadActivity with a "type" extra naming the tool, and that screen uses the extra to
 * decide what to load. The refrigerant check entry starts GenuineRefrigerantValidationActivity
 * instead. initView binds the rows, back button and title, and initListener routes all their
 * clicks to onClick.
 */
package com.huawei.idcservice.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.ui.base.BaseActivity;

/**
 * @Explain 工具集
 */
public class ToolsWebViewActivity extends BaseActivity {

    private TextView titleTv;
    /**
     * One row per tool entry; each row is bound in initView and handled in onClick.
     */
    private RelativeLayout powerRl, batteryRl, airChargingRl, moduleLayoutRl, modulePedestalRl, airPedestalRl, upsWiringRl, batSettingRl, batHolderRl,
            pduToolRl, queryToolRl, checkRefrigerantRl;
    private ImageView backBtn;

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        batteryRl = (RelativeLayout) findViewById(R.id.relative_tools_battery);
        powerRl = (RelativeLayout) findViewById(R.id.relative_tools_power);
        airChargingRl = (RelativeLayout) findViewById(R.id.relative_tools_air_charging);
        moduleLayoutRl = (RelativeLayout) findViewById(R.id.relative_tools_module_layout);
        modulePedestalRl = (RelativeLayout) findViewById(R.id.relative_tools_module_pedestal);
        airPedestalRl = (RelativeLayout) findViewById(R.id.relative_tools_air_pedestal);
        upsWiringRl = (RelativeLayout) findViewById(R.id.relative_tools_ups_wiring);
        batSettingRl = (RelativeLayout) findViewById(R.id.relative_tools_bat_setting);
        batHolderRl = (RelativeLayout) findViewById(R.id.relative_tools_bat_holder);
        pduToolRl = (RelativeLayout) findViewById(R.id.relative_tools_pdu_tool);
        queryToolRl = (RelativeLayout) findViewById(R.id.relative_tools_query_tool);
        checkRefrigerantRl = (RelativeLayout) findViewById(R.id.relative_tools_check_refrigerent);

        backBtn = (ImageView) findViewById(R.id.back_bt);
        titleTv = (TextView) findViewById(R.id.head_tital_tv);
        // The title is set from a string resource here rather than by the layout.
        titleTv.setText(R.string.tools);
    }

    @Override
    protected void initListener() {
        // The back button goes through onClick as well. No tool matches it, so only super.onClick
        // acts on it.
        backBtn.setOnClickListener(this);
        powerRl.setOnClickListener(this);
        batteryRl.setOnClickListener(this);
        airChargingRl.setOnClickListener(this);
        moduleLayoutRl.setOnClickListener(this);
        modulePedestalRl.setOnClickListener(this);
        airPedestalRl.setOnClickListener(this);
        upsWiringRl.setOnClickListener(this);
        batSettingRl.setOnClickListener(this);
        batHolderRl.setOnClickListener(this);
        pduToolRl.setOnClickListener(this);
        queryToolRl.setOnClickListener(this);
        checkRefrigerantRl.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tools_webview;
    }

    @Override
    protected int getRootViewId() {
        return R.id.activity_tools;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A new intent is built on every click, even when the tapped view matches no tool.
        Intent intent = new Intent(ToolsWebViewActivity.this, ToolsWebViewLoadActivity.class);
        // The checks are separate ifs, but view ids differ, so at most one of them starts an
        // activity per click.
        if (v.getId() == R.id.relative_tools_power) {
            // The "type" value is the key the loader screen gets for each tool, so changing one of
            // these strings changes what that screen receives.
            intent.putExtra("type", "power");
            startActivity(intent);
        }
        if (v.getId() == R.id.relative_tools_battery) {
            intent.putExtra("type", "battery");
            startActivity(intent);
        }
        if (v.getId() == R.id.relative_tools_air_charging) {
            intent.putExtra("type", "air_charging");
            startActivity(intent);
        }
        if (v.getId() == R.id.relative_tools_module_layout) {
            intent.putExtra("type", "module_layout");
            startActivity(intent);
        }
        if (v.getId() == R.id.relative_tools_module_pedestal) {
            intent.putExtra("type", "module_pedestal");
            startActivity(intent);
        }
        if (v.getId() == R.id.relative_tools_air_pedestal) {
            intent.putExtra("type", "air_pedestal");
            startActivity(intent);
        }
        if (v.getId() == R.id.relative_tools_ups_wiring) {
            intent.putExtra("type", "ups_wiring");
            startActivity(intent);
        }
        if (v.getId() == R.id.relative_tools_bat_setting) {
            intent.putExtra("type", "bat_setting");
            startActivity(intent);
        }
        if (v.getId() == R.id.relative_tools_bat_holder) {
            intent.putExtra("type", "bat_holder");
            startActivity(intent);
        }
        if (v.getId() == R.id.relative_tools_pdu_tool) {
            intent.putExtra("type", "pdu_tool");
            startActivity(intent);
        }
        if (v.getId() == R.id.relative_tools_query_tool) {
            intent.putExtra("type", "query_tool");
            startActivity(intent);
        }
        if (v.getId() == R.id.relative_tools_check_refrigerent) {
            intent.putExtra("type", "query_tool");
            // The refrigerant check opens its own activity rather than the web view loader.
            intent = new Intent(ToolsWebViewActivity.this, GenuineRefrigerantValidationActivity.class);
            startActivity(intent);
        }

    }

}
