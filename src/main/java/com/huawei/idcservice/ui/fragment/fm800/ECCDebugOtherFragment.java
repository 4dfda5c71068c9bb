/*
 * Drives the "other settings" step of the FM800 debug wizard. It shows fixed 15 to 35 range hints
 * for temperature and humidity, reads the PUE status and mode from the device when the view
 * completes and each time it becomes visible, and pushes each spinner change back at once on the
 * shared executor. mPueStatus and mPueEnable hold the values on screen, while the mDevice pair
 * holds what the device last reported or accepted, so a failed write can roll the spinners back.
 * Smoke choices and both text fields are only collected into mFM800OtherInfo, which next()
 * serialises into the step record before saving.
 */
package com.huawei.idcservice.ui.fragment.fm800;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.annotation.NotProguard;
import com.huawei.idcservice.domain.fm800.FM800OtherInfo;
import com.huawei.idcservice.protocol.https2.Entity;

import java.net.HttpURLConnection;

/**
 * 功能描述: 其他界面实现类
 */
@NotProguard
public class ECCDebugOtherFragment extends FM800DebugFragment {
    /**
     * Static, so the progress value outlives any single instance of this fragment; it is read and
     * written only through getProgress and setProgress.
     */
    public static int sProgress;
    private TextView tvTemperatureRange;
    private TextView tvHumidityRange;
    private EditText mTempValueEt;
    private EditText mHumValueEt;
    private Spinner mPueSp;
    private Spinner mPueModeSp;
    private Spinner mSmokeSoundSp;
    private Spinner mSmokeSp;
    private ImageView mSmokeTest;
    private TextView mPueEnableTv;
    private FM800OtherInfo mFM800OtherInfo = new FM800OtherInfo();

    /**
     * Both start at -1, which no spinner index equals, so the first selection callback for each
     * spinner always counts as a change and sends the values to the device.
     */
    private int mPueStatus = -1;
    private int mPueEnable = -1;

    /**
     * Last values the device reported or accepted, -1 while unknown.
     */
    private int mDevicePueStatus = -1;
    private int mDevicePueEnable = -1;

    @Override
    protected void onVisible() {
        super.onVisible();
        getPue();
    }

    @Override
    protected void onComplete() {
        mTempValueEt = (EditText) findViewById(R.id.temp_value_et);
        mHumValueEt = (EditText) findViewById(R.id.hum_value_et);
        mPueSp = (Spinner) findViewById(R.id.pue_sp);
        mPueModeSp = (Spinner) findViewById(R.id.pue_mode_sp);
        mSmokeSoundSp = (Spinner) findViewById(R.id.smoke_sound_sp);
        mPueEnableTv = (TextView) findViewById(R.id.pue_enable_mode);
        mSmokeSp = (Spinner) findViewById(R.id.smoke_sp);
        mSmokeTest = (ImageView) findViewById(R.id.bt_smoke_test);
        tvTemperatureRange = (TextView) findViewById(R.id.tv_temperature_range);
        tvHumidityRange = (TextView) findViewById(R.id.tv_humidity_range);
        String strRange = getString(R.string.fm800_data_range);
        // The same 15 to 35 bounds fill the format string for both the temperature hint and the
        // humidity hint.
        Double minValue = 15d;
        Double maxValue = 35d;
        tvTemperatureRange.setText(String.format(strRange, minValue, maxValue));
        tvHumidityRange.setText(String.format(strRange, minValue, maxValue));
        mPueSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The equality check stops a setSelection that matches the stored value, as done
                // in getPue and in the failure path of setPue, from sending another request.
                if (mPueStatus != arg2) {
                    mPueStatus = arg2;
                    // Index 1 shows the mode spinner and its label; any other index hides them
                    // with INVISIBLE, which keeps their space in the layout.
                    if (arg2 == 1) {
                        mPueModeSp.setVisibility(View.VISIBLE);
                        mPueEnableTv.setVisibility(View.VISIBLE);
                    } else {
                        mPueModeSp.setVisibility(View.INVISIBLE);
                        mPueEnableTv.setVisibility(View.INVISIBLE);
                    }
                    setPue();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        mPueModeSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // mPueStatus is sent unchanged alongside the new mode, because setPue always
                // writes both values together.
                if (mPueEnable != i) {
                    mPueEnable = i;
                    setPue();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mSmokeSoundSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Smoke choices are only kept in mFM800OtherInfo and are stored when next()
                // serialises it into the step.
                mFM800OtherInfo.setSmokeSound(arg2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        mSmokeSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                mFM800OtherInfo.setSmoke(arg2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        mSmokeTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPue();
            }
        });
        getPue();
    }

    @Override
    protected void previous() {
        super.previous();
        startFragment(ECCDebugAIDIFragment.class);
    }

    @Override
    protected void next() {
        super.next();
        savePue();
    }

    @Override
    protected void onDatabaseSaved() {
        super.onDatabaseSaved();
        startFragment(ECCDebugMicromoduleFragment.class);
    }

    /**
     * Copies the current PUE fields and the raw text of both edit fields into mFM800OtherInfo,
     * writes the same JSON to both language fields of mStep, stamps it with the current time in
     * milliseconds, marks it done and saves. The text is stored as typed; nothing here checks it
     * against the 15 to 35 hint.
     */
    private void savePue() {
        mFM800OtherInfo.setPueEnable(mPueEnable);
        mFM800OtherInfo.setPueStatus(mPueStatus);
        mFM800OtherInfo.setTemp(mTempValueEt.getText().toString());
        mFM800OtherInfo.setHum(mHumValueEt.getText().toString());
        mStep.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
        mStep.setDataZh(toJson(mFM800OtherInfo));
        mStep.setDataEn(toJson(mFM800OtherInfo));
        mStep.setDone(true);
        saveData();
    }

    /**
     * Runs on mExecutor, so the blocking request stays off the UI thread; view changes are posted
     * back through runOnUiThread.
     */
    private void getPue() {
        mExecutor.submit(() -> {
            showLoading(R.string.get_base_setting);
            Entity rsp = mFm800DataRequest.getPueEnable();
            dismissLoading();
            if (rsp != null && rsp.getStatus() == HttpURLConnection.HTTP_OK) {
                String data = rsp.getResponseText();
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                // The reply is expected as status|mode. For example "1|0" gives status 1 and mode
                // 0, so the mode spinner is shown. Fewer than two parts leaves every field
                // unchanged, and a non-numeric part makes parseInt throw before any field is set.
                String[] pDatas = data.split("\\|");
                if (pDatas.length <= 1) {
                    return;
                }
                final int pueStatus = Integer.parseInt(pDatas[0]);
                final int pueMode = Integer.parseInt(pDatas[1]);
                // The fields are set before the spinners move, so the listeners see equal values
                // and do not write the same settings straight back to the device.
                mPueEnable = pueMode;
                mPueStatus = pueStatus;
                mDevicePueEnable = pueMode;
                mDevicePueStatus = pueStatus;
                runOnUiThread(() -> {
                    mPueSp.setSelection(pueStatus);
                    mPueModeSp.setSelection(pueMode);
                    if (pueStatus == 1) {
                        mPueModeSp.setVisibility(View.VISIBLE);
                        mPueEnableTv.setVisibility(View.VISIBLE);
                    } else {
                        mPueModeSp.setVisibility(View.INVISIBLE);
                        mPueEnableTv.setVisibility(View.INVISIBLE);
                    }
                });
                mFM800OtherInfo.setPueEnable(mPueEnable);
                mFM800OtherInfo.setPueStatus(mPueStatus);
            }
        });
    }

    private void setPue() {
        mExecutor.submit(() -> {
            showLoading(R.string.set_base_setting);
            // The values are captured before the request so that, if the user changes a spinner
            // while it is in flight, only the pair actually sent is recorded as accepted.
            final int sentStatus = mPueStatus;
            final int sentEnable = mPueEnable;
            Entity rsp = mFm800DataRequest.setPueEnable(sentStatus, sentEnable);
            dismissLoading();
            if (rsp != null && rsp.getStatus() == HttpURLConnection.HTTP_OK) {
                mDevicePueStatus = sentStatus;
                mDevicePueEnable = sentEnable;
                toast(R.string.setting_succeeded);
            } else {
                // On failure each value that differs from the last one the device reported or
                // accepted is flipped between 0 and 1, and the spinners are reset to match.
                // Because the fields already hold the new values, the listeners do not send again.
                if (mPueStatus != mDevicePueStatus) {
                    // Example: the device accepted 0, the user picks 1 and the send fails, so 1
                    // differs from 0 and flips back to 0. If getPue never succeeded the device
                    // value is still -1, so whatever value was sent differs and is flipped.
                    mPueStatus = (mPueStatus == 0) ? 1 : 0;
                }
                if (mPueEnable != mDevicePueEnable) {
                    mPueEnable = (mPueEnable == 0) ? 1 : 0;
                }
                final int revertStatus = mPueStatus;
                final int revertEnable = mPueEnable;
                runOnUiThread(() -> {
                    mPueSp.setSelection(revertStatus);
                    mPueModeSp.setSelection(revertEnable);
                });
                toast(R.string.setting_failed);
            }
        });
    }

    @Override
    protected int getNextBtnId() {
        return R.id.btn_next;
    }

    @Override
    protected int getPreviousBtnId() {
        return R.id.btn_previous;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_fm800_debug_other_layout;
    }

    @Override
    protected int getProgress() {
        return sProgress;
    }

    @Override
    protected void setProgress(int progress) {
        sProgress = progress;
    }
}
