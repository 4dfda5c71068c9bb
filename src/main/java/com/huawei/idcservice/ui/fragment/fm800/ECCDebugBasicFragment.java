/*
 * Implements the basic-settings step of an FM800 debug wizard. It reads and writes an ECC's site
 * name, time zone, daylight-saving flag and system date/time through mFm800DataRequest. onComplete
 * first fills the time-zone spinner from a string-array resource, then syncData runs the device
 * reads on mExecutor and posts view updates with runOnUiThread. On next, a valid name starts a
 * chain: setSiteName, then setTimeZoom, then setSysTime, each started only after the previous
 * request succeeds, with one loading dialog kept open across all three. The last step writes
 * mFM800BaseInfo as JSON into mStep and saves it, and onDatabaseSaved then opens
 * ECCDebugIPFragment.
 */
package com.huawei.idcservice.ui.fragment.fm800;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.annotation.NotProguard;
import com.huawei.idcservice.domain.fm800.FM800BaseInfo;
import com.huawei.idcservice.protocol.https2.Entity;
import com.huawei.idcservice.util.DateUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

@NotProguard
public class ECCDebugBasicFragment extends FM800DebugFragment {

    /**
     * Static, so the value outlives any one instance of this fragment; the base class reads and
     * writes it through getProgress and setProgress.
     */
    public static int sProgress;

    private static final String TAG = "ECCDebugBasicFragment";

    /**
     * Raw entries of R.array.time_zone, split on "~". Field 0 is the device zone index, field 2 is
     * the spinner label and field 3 is the daylight-saving flag, where "0" hides the
     * daylight-saving spinner. Spinner positions index this array directly, so they line up only
     * while every entry has a non-empty label, because requestTimeZonesData drops empty labels
     * from the spinner list.
     */
    private String[] mTimeZoomArray;

    /**
     * Daylight-saving value sent by setTimeZoom. It comes from the device reply, from the
     * daylight-saving spinner position, or is forced to "0" when the selected zone has no daylight
     * saving.
     */
    private String mSummerEnable;

    private Spinner mSummerEnableSp;

    /**
     * Label of the selected zone; setTimeZoom sends only the part between its first "(" and ")".
     */
    private String mTimeZoomText;

    private String mTimeZoomIndex;

    /**
     * Date and time last read from the device, restored into the views when the use-system-time
     * box is unchecked.
     */
    private String date;

    private String dateTime;

    private Spinner spinnerTimeZone;

    private EditText etName;

    private TextView tvDate;

    private TextView tvDatetime;

    /**
     * Collects the values that each request confirms, so saveSetting can serialize them in one go.
     */
    private FM800BaseInfo mFM800BaseInfo = new FM800BaseInfo();


    /**
     * Runs on the executor inside syncData and passes the electronic-label barcode to
     * setEquipmentSn.
     */
    private void acquireEquipmentSn() {
        String equipmentSn = mFm800DataRequest.getElectronicLabelBarCode();
        setEquipmentSn(equipmentSn);
        Log.e(TAG, "acquireEquipmentSn: " + equipmentSn);
    }

    private String findTimeZone(String targetStr) {
        // Returns the third "~" field, e.g. "a~b~c~d" gives "c". An entry with fewer than three
        // fields throws ArrayIndexOutOfBoundsException.
        return targetStr.split("~")[2];
    }

    private String getLocalDate() {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence +1. There is no zero padding, so the ninth day of
        // the third month becomes "Y-3-9".
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    private String getLocalDatetime() {
        return DateUtil.currentTime();
    }

    /**
     * Called on the executor. The reply is split on "|" and the name is the second field; with
     * only one field the name is set to "". A null or non-200 reply changes nothing.
     */
    private void getSiteName() {
        Entity entity = mFm800DataRequest.getSiteNameInfo();

        if (entity == null || entity.getStatus() != HttpURLConnection.HTTP_OK) {
            return;
        }

        String[] info = entity.getResponseText().split("\\|");
        String name = "";

        if (info.length > 1) {
            name = info[1];
        }

        mFM800BaseInfo.setModuleName(name);

        // name is reassigned above and so is not effectively final; this copy lets the lambda
        // capture it.
        final String siteName = name;
        runOnUiThread(() -> etName.setText(siteName));
    }


    /**
     * 校验ECC名称
     */
    private boolean handleName() {
        String name = etName.getText().toString();

        if (TextUtils.isEmpty(name)) {
            toast(R.string.input_micromodule_name);
            return false;
        }

        // Accepts 1 to 50 characters taken from ASCII letters, digits, the symbols #@_.*- and CJK
        // ideographs U+4E00 to U+9FA5. For example "Room_1" passes but "Room 1" fails on the
        // space.
        if (!Pattern.matches("([A-Za-z0-9#@_.*-]|[\\u4e00-\\u9fa5]){1,50}", name)) {
            toast(R.string.fm800_base_setting_name_err);
            return false;
        }

        return true;
    }

    public interface OnTimeZoneRequestListener {
        void onResponse(List<String> timezoneList);
    }

    /**
     * Reads from resources rather than the network, so the listener runs before this method
     * returns. mTimeZoomArray is set first so that the spinner listener can index it during the
     * callback.
     */
    private void requestTimeZonesData(OnTimeZoneRequestListener onResponseListener) {
        String[] data = getResources().getStringArray(R.array.time_zone);
        List<String> timeZoneList = new ArrayList<>(data.length);

        for (String datum : data) {
            String timeZone = findTimeZone(datum);
            if (!TextUtils.isEmpty(timeZone)) {
                timeZoneList.add(timeZone);
            }
        }
        mTimeZoomArray = data;
        onResponseListener.onResponse(timeZoneList);
    }

    /**
     * Last link of the save chain. It marks the step done and stores the same JSON for both
     * languages.
     */
    private void saveSetting() {
        mStep.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
        mStep.setDataZh(toJson(mFM800BaseInfo));
        mStep.setDataEn(toJson(mFM800BaseInfo));
        mStep.setDone(true);
        saveData();
    }

    private void setSiteName() {
        // The loading dialog opened here stays up through setTimeZoom and setSysTime. Every
        // failure path dismisses it and shows a toast, and success passes control on to
        // setTimeZoom.
        mExecutor.submit(() -> {
            showLoading(R.string.set_base_setting);
            String siteName = etName.getText().toString();
            Entity entity = mFm800DataRequest.setSiteName(siteName);

            if (entity == null || entity.getStatus() != HttpURLConnection.HTTP_OK) {
                dismissLoading();
                toast(R.string.setting_failed);
                return;
            }

            mFM800BaseInfo.setModuleName(siteName);
            setTimeZoom();
        });
    }

    private void showSpinner(final List<String> timeZones) {
        SimpleAdapter adapter = getSpinnerAdapter(timeZones);
        spinnerTimeZone.setAdapter(adapter);
        // On selection, records the label and the device index. A zone whose field 3 is "0" hides
        // the daylight-saving spinner and forces "0". Otherwise mSummerEnable keeps its value from
        // the device or from the daylight-saving spinner.
        spinnerTimeZone.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                mTimeZoomText = timeZones.get(position);
                String[] zoomInifo = mTimeZoomArray[position].split("~");
                mTimeZoomIndex = zoomInifo[0];
                if ("0".equals(zoomInifo[3])) {
                    mSummerEnableSp.setVisibility(View.GONE);
                    mSummerEnable = "0";
                } else {
                    mSummerEnableSp.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void syncData() {
        // Runs the three reads one after another in a single executor task, so the loading dialog
        // covers all of them.
        mExecutor.submit(() -> {
            showLoading(R.string.get_base_setting);
            getSiteName();
            getTimeZoom();
            acquireEquipmentSn();
            dismissLoading();
        });
    }

    @Override
    protected int getProgress() {
        return sProgress;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_fm800_debug_basic_layout;
    }

    /**
     * Expects a reply of the form "date time|zoneIndex|dst" and ignores replies with fewer than
     * three fields. info[0] must contain a space, or datetime[1] throws.
     */
    public void getTimeZoom() {
        Entity entity = mFm800DataRequest.getTimeInfo();
        if (entity == null || entity.getStatus() != HttpURLConnection.HTTP_OK) {
            return;
        }
        // 响应格式：日期 时间|时区索引|夏令时
        String[] info = entity.getResponseText().split("\\|");
        if (info.length <= 2) {
            return;
        }
        runOnUiThread(() -> {
            String[] datetime = info[0].split(" ");
            date = datetime[0];
            dateTime = datetime[1];

            tvDate.setText(datetime[0]);
            tvDatetime.setText(datetime[1]);

            mTimeZoomIndex = info[1];
            mSummerEnable = info[2];
            // Finds the spinner row whose field 0 equals the device zone index. If no row matches,
            // the current selection stays. Changing the selection fires the spinner listener,
            // which may reset mSummerEnable to "0".
            for (int i = 0; i < mTimeZoomArray.length; i++) {
                if (mTimeZoomArray[i].split("~")[0].equals(info[1])) {
                    spinnerTimeZone.setSelection(i);
                    break;
                }
            }

            if ("0".equals(info[2])) {
                mSummerEnableSp.setVisibility(View.GONE);
            } else {
                // The daylight-saving value doubles as the spinner position, e.g. "1" selects the
                // second item. A non-numeric value throws NumberFormatException.
                mSummerEnableSp.setSelection(Integer.parseInt(info[2]));
                mSummerEnableSp.setVisibility(View.VISIBLE);
            }

            mFM800BaseInfo.setDate(datetime[0]);
            mFM800BaseInfo.setTime(datetime[1]);
            mFM800BaseInfo.setZoneIndex(info[1]);
            mFM800BaseInfo.setSummerEnable(info[2]);
        });
    }

    @Override
    protected void next() {
        super.next();
        // Only a name that passes validation starts the chain of three requests.
        if (!handleName()) {
            return;
        }
        setSiteName();
    }

    @Override
    protected void onComplete() {
        // The spinner must be filled before syncData so that getTimeZoom can search
        // mTimeZoomArray.
        requestTimeZonesData(timeZoneList -> showSpinner(timeZoneList));
        syncData();
    }

    @Override
    protected void onDatabaseSaved() {
        super.onDatabaseSaved();
        startFragment(ECCDebugIPFragment.class);
    }

    @Override
    protected void onViewsBound(View v) {
        super.onViewsBound(v);
        etName = (EditText) findViewById(R.id.et_micromodule_name_value);
        spinnerTimeZone = (Spinner) findViewById(R.id.spinner_time_zone);
        mSummerEnableSp = (Spinner) findViewById(R.id.spinner_summer_enable);

        tvDate = (TextView) findViewById(R.id.tv_date);
        tvDatetime = (TextView) findViewById(R.id.tv_datetime);

        CheckBox cbUseSystemTime = (CheckBox) findViewById(R.id.cb_use_system_time);
        // Checking the box shows the phone's current date and time; unchecking it restores the
        // last values read from the device.
        cbUseSystemTime.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                tvDate.setText(getLocalDate());
                tvDatetime.setText(getLocalDatetime());
            } else {
                tvDate.setText(date);
                tvDatetime.setText(dateTime);
            }
        });

        tvDate.setOnClickListener(v1 -> DateUtil.showDatePicker(getActivity(), (view, year, month, day) -> {
            // The picker's month is zero-based, so +1 gives the calendar month.
            String date = year + "-" + (month + 1) + "-" + day;
            tvDate.setText(date);
        }));

        tvDatetime.setOnClickListener(v2 -> DateUtil.showTimePicker(getActivity(), (view, hourOfDay, minute) -> {
            // Pads the minute to two digits and fixes the seconds at 00. The hour is not padded,
            // so 9 and 5 give "9:05:00".
            String min = minute + "";
            if (minute >= 0 && minute <= 9) {
                min = "0" + minute;
            }
            String time = hourOfDay + ":" + min + ":00";
            tvDatetime.setText(time);
        }, true));

        mSummerEnableSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is stored as the value, so the third item gives "2".
                mSummerEnable = position + "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Refetches the device values each time the step becomes visible.
        syncData();
    }

    @Override
    protected void previous() {
        super.previous();
        startFragment(PowerDebugFragment.class);
    }

    @Override
    protected void setProgress(int progress) {
        sProgress = progress;
    }

    public void setSysTime() {
        // Reads the shown date and time and sends them. Success means the reply contains the
        // localized R.string.setting_succeeded text, compared case-insensitively. Only then are
        // the values recorded and saveSetting run on the UI thread; otherwise the task returns
        // with loading dismissed.
        mExecutor.submit(() -> {
            String date = tvDate.getText().toString().trim();
            String time = tvDatetime.getText().toString().trim();
            Entity entity = mFm800DataRequest.setSysTime(date, time);

            dismissLoading();

            if (entity == null || entity.getStatus() != HttpURLConnection.HTTP_OK) {
                return;
            }

            if (getActivity() != null && entity.getResponseText().toLowerCase().contains(
              getActivity().getResources().getString(R.string.setting_succeeded).toLowerCase())) {
                // 设置系统时间成功
                mFM800BaseInfo.setDate(date);
                mFM800BaseInfo.setTime(time);

                runOnUiThread(() -> {
                    toast(R.string.operation_sussess);
                    saveSetting();
                });
            }
        });
    }

    public void setTimeZoom() {
        mExecutor.submit(() -> {

            // Takes the text between the first "(" and ")", so a label "(UTC+08:00) X" sends
            // "UTC+08:00". This throws if no zone has been selected or the label lacks either
            // bracket.
            String zoomText = mTimeZoomText.substring(mTimeZoomText.indexOf("(") + 1, mTimeZoomText.indexOf(")"));
            Entity entity = mFm800DataRequest.setTimeZone(mTimeZoomIndex, zoomText, mSummerEnable);

            // Applies the same success test as setSysTime. On success the zone values are recorded
            // and setSysTime continues the chain; any other outcome ends with the failure toast.
            if (entity != null && entity.getStatus() == HttpURLConnection.HTTP_OK) {
                String str = getResources().getString(R.string.setting_succeeded).toLowerCase();
                String data = entity.getResponseText().toLowerCase();
                if (data.contains(str)) {
                    mFM800BaseInfo.setZoneIndex(mTimeZoomIndex);
                    mFM800BaseInfo.setTimeZone(zoomText);
                    mFM800BaseInfo.setSummerEnable(mSummerEnable);
                    setSysTime();
                    return;
                }
            }

            dismissLoading();
            toast(R.string.setting_failed);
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

}
