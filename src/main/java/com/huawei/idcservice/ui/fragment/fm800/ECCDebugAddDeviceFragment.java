/*
 * Runs one step of a debug wizard in which the user reviews the devices the controller has
 * recognized and adds new ones. When the step becomes visible, it starts three background requests
 * on mExecutor: the recognized devices, the addable device types and the access locations. Each
 * reply is a "|"-separated text that is parsed into the fragment's lists. The device list reaches
 * the adapter only through MSG_DEVICES_LIST_ACQUIRED on mHandler. The add dialog's cascading
 * spinners and address field all write into the shared tempDevice, which is then sent as a connect
 * test or a confirmed addition and followed by polling on the returned equipment number. Next
 * stores the device list as JSON in mStep and saves it.
 */
package com.huawei.idcservice.ui.fragment.fm800;

import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.huawei.idcservice.R;
import com.huawei.idcservice.annotation.NotProguard;
import com.huawei.idcservice.domain.fm800.FM800Device;
import com.huawei.idcservice.protocol.https2.Entity;
import com.huawei.idcservice.protocol.https2.ReqTag;
import com.huawei.idcservice.ui.activity.fm800.CommonDialog;
import com.huawei.idcservice.ui.adapter.fm800.FM800DevicesListViewAdapter;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加设备
 */
@NotProguard
public class ECCDebugAddDeviceFragment extends FM800DebugFragment implements View.OnClickListener, FM800DevicesListViewAdapter.OnDeviceChangedListener {
    /* 进度条*/
    public static int sProgress;
    private static final String TAG = "AddDeviceFragment";
    /**
     * Sent by parseEquip with a List<FM800Device> as obj, and consumed in handleMessage.
     */
    private static final int MSG_DEVICES_LIST_ACQUIRED = 16;
    /*设备地址的最大值*/
    private static final int DEVICE_ADDRESS_NUMBER_MAX = 255;

    /*设备地址的最小值*/
    private static final int DEVICE_ADDRESS_NUMBER_MIN = 1;
    /**
     * Compared with the first reply field after toUpperCase, so a lower-case "ok" is also
     * accepted.
     */
    private static final String RES_OK = "OK";
    private static final String RES_ERR = "ERR";
    /**
     * Single device that the add dialog's listeners fill in and that getEquipNum sends; it is
     * reused for every dialog and reset each time a dialog view is bound.
     */
    final FM800Device tempDevice = new FM800Device();
    /**
     * The polling reply is "OK|status|text": status "100" means success, and status "0" with text
     * "WAITING" means poll again.
     */
    private static final String OPERATE_SUCCESS = "100";
    private static final String OPERATE_FAILED = "0";
    private static final String WAITING = "WAITING";
    /**
     * These two values are passed to the server as the request type and also select the mode of
     * getDeviceTypes.
     */
    private static final int CONNECT_TEST_TYPE = 0;
    private static final int CONFIRM_ADD_EQUIP_TYPE = 1;
    /**
     * Carries the server's message text (third reply field) to be shown as a toast on the handler
     * side.
     */
    private static final int MSG_CONNECT_TEST = 32;
    private Button btn;
    private ImageView ivEdit, ivOk;
    private FM800DevicesListViewAdapter devicesListViewAdapter;
    /**
     * 识别到的设备列表
     */
    private List<FM800Device> fm800Devices = new ArrayList<>();
    /**
     * Number of polls already made for the current equipment number; it is shared between calls
     * and set back to 0 on success or on final failure.
     */
    private int mTryCount = 0;

    /*服务器返回的接入位置信息*/
    private List<AccessLocationInfo> mLocationInfo = new ArrayList<>();
    /**
     * 设备属性名
     */
    private List<String> mDeviceAttrName = new ArrayList<>();
    /**
     * Each entry is "typeId|typeName|attributeName", built by parseDeviceType and split again by
     * getDeviceTypes.
     */
    private List<String> mDeviceInfo = new ArrayList<>();
    /**
     * Type names currently shown in the type spinner, so spinner position i maps to entry i.
     */
    private List<String> mDeviceType = new ArrayList<>();
    /* 连接点*/
    List<String> mConnectedPoint = new ArrayList<>();
    /**
     * Parallel to mConnectedPoint: at each index it holds the location record id for the same
     * spinner position.
     */
    List<String> mConnectedPos = new ArrayList<>();
    /* 通讯端口*/
    List<String> mCommPort = new ArrayList<>();

    @Override
    public boolean handleMessage(Message msg) {
        // Parsing runs on mExecutor. The parsed devices replace the list here, from the handler,
        // where the list is read.
        if (msg.what == MSG_DEVICES_LIST_ACQUIRED) {
            // clear plus addAll keeps the same list instance, because the adapter was built on
            // fm800Devices in onViewsBound.
            fm800Devices.clear();
            fm800Devices.addAll((List<FM800Device>) msg.obj);
            devicesListViewAdapter.notifyDataSetChanged();
        }
        // Both message kinds still fall through to super.handleMessage.
        if (msg.what == MSG_CONNECT_TEST) {
            toast((String) msg.obj);
        }
        return super.handleMessage(msg);
    }

    private void onEdit() {
        devicesListViewAdapter.refresh(true);
    }

    private void onEditEnd() {
        devicesListViewAdapter.refresh(false);
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_fm800_debug_add_device_layout;
    }

    @Override
    protected void onComplete() {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // ivEdit's tag records the mode: null means view mode, and the fragment itself means edit
        // mode. The first click enters edit mode and switches the icon to "add"; a later click
        // opens the add dialog.
        if (id == R.id.iv_edit) {
            if (ivEdit.getTag() == null) {
                ivEdit.setImageResource(R.drawable.fm800_add);
                ivOk.setVisibility(View.VISIBLE);
                ivEdit.setTag(this);
                onEdit();
            } else if (ivEdit.getTag() == this) {
                onAdd();
            }
        }

        // Leaving edit mode clears the tag, so the next ivEdit click enters edit mode again
        // instead of adding.
        if (id == R.id.iv_ok) {
            ivEdit.setImageResource(R.drawable.fm800_edit);
            ivOk.setVisibility(View.GONE);
            ivEdit.setTag(null);
            onEditEnd();
        }
        if (id == R.id.search_btn) {
            getEquip();
        }
    }

    private void onAdd() {
        new CommonDialog.Builder(getActivity())
                .setTitle("添加设备")
                .setMessageView(R.layout.dialog_fm800_add_device_layout)
                .setBtGroupVisibility(View.GONE)
                .setShowCancelButton(true)
                .setOnMessageViewBoundListener((dialog, view) -> {
                    // Clears the selections left by an earlier dialog, since tempDevice outlives
                    // each dialog.
                    tempDevice.reset();
                    final Spinner deviceAttrName = view.findViewById(R.id.sp_device_attr);
                    // mDeviceAttrName is filled asynchronously by getAllDeviceInfo; entry 0 is
                    // "全部", which lists every type.
                    deviceAttrName.setAdapter(getSpinnerAdapter(mDeviceAttrName));
                    final Spinner deviceType = view.findViewById(R.id.sp_device_type);
                    final Spinner connectedPoint = view.findViewById(R.id.sp_connected_point);
                    // getConnectedPoints also rebuilds mConnectedPoint and mConnectedPos, so their
                    // indexes match this spinner's positions.
                    connectedPoint.setAdapter(getSpinnerAdapter(getConnectedPoints()));
                    final Spinner comAndPort = view.findViewById(R.id.et_communication_port);
                    deviceAttrName.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                            // Mode 0 rebuilds mDeviceType for the chosen attribute and returns
                            // that same list, which the type spinner then reads by position.
                            deviceType.setAdapter(getSpinnerAdapter(getDeviceTypes(position, CONNECT_TEST_TYPE)));
                        }

                        @Override
                        public void onNothingSelected(final AdapterView<?> parent) {
                        }
                    });
                    deviceType.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                            // Mode 1 looks up the type id whose name sits at this position;
                            // CONNECT_TEST_TYPE (0) is used here only as index 0 of the returned
                            // list.
                            tempDevice.setDeviceType(Integer.parseInt(getDeviceTypes(position, CONFIRM_ADD_EQUIP_TYPE).get(CONNECT_TEST_TYPE)));
                            tempDevice.setDeviceId("0");

                        }

                        @Override
                        public void onNothingSelected(final AdapterView<?> parent) {
                        }
                    });
                    connectedPoint.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                            // For example, if location entry 1 has accessPosId "7" and id "3",
                            // picking position 1 loads that location's ports and sets connected
                            // point 7 and connected point id "3".
                            comAndPort.setAdapter(getSpinnerAdapter(getCommunicationPort(position)));
                            tempDevice.setConnectedPoint(Integer.parseInt(mConnectedPoint.get(position)));
                            tempDevice.setConnectedPointId(mConnectedPos.get(position));
                        }

                        @Override
                        public void onNothingSelected(final AdapterView<?> parent) {
                        }
                    });

                    comAndPort.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {

                            // The stored port position is 1-based: spinner position 0 is saved as
                            // 1.
                            tempDevice.setCommunicationPort(Integer.parseInt(mCommPort.get(position)));
                            tempDevice.setCommunicationPortPos(position + 1);
                        }

                        @Override
                        public void onNothingSelected(final AdapterView<?> parent) {
                        }
                    });

                    EditText text = view.findViewById(R.id.et_device_address);
                    text.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void afterTextChanged(final Editable editable) {
                            String editableText = editable.toString();
                            // Every edit is converted at once, so tempDevice always holds an
                            // address from 1 to 255.
                            int value = parseAddress(editableText);


                            value = clampDeviceAddress(value, editableText);

                            tempDevice.setDeviceAddress(value);


                        }

                        @Override
                        public void beforeTextChanged(final CharSequence sequence, final int start, final int count, final int after) {
                        }

                        @Override
                        public void onTextChanged(final CharSequence sequence, final int start, final int before, final int count) {
                        }

                        /**
                         * 解析字符串设备地址
                         */
                        private int parseAddress(String value) {
                            int address;
                            try {
                                address = Integer.parseInt(value);
                            } catch (NumberFormatException e) {
                                // Empty or non-numeric text gives 0, which clampDeviceAddress then
                                // raises to 1.
                                Log.d("", e.getMessage());
                                address = 0;
                            }
                            return address;
                        }

                        /**
                         * 限制设备地址的范围
                         */
                        private int clampDeviceAddress(int address, String value) {
                            // For example, "0" becomes 1. "300" is above 255, so the text is cut
                            // to its first two characters, "30", shown again in the field, and the
                            // address becomes 30. Any value above 255 has at least three
                            // characters, so substring(0, 2) stays in range.
                            if (address < DEVICE_ADDRESS_NUMBER_MIN) {
                                address = DEVICE_ADDRESS_NUMBER_MIN;
                            } else if (address > DEVICE_ADDRESS_NUMBER_MAX) {
                                String temp = value.substring(0, 2);
                                toast(R.string.fm800_invalid_device_address_number);
                                resetText(temp);
                                address = parseAddress(temp);
                            }
                            return address;
                        }

                        /**
                         * 重新为EditText设置新的文本
                         */
                        private void resetText(String value) {
                            // The watcher is detached while the text is replaced, so setText does
                            // not trigger afterTextChanged again; the cursor is then moved to the
                            // end.
                            text.removeTextChangedListener(this);
                            text.setText(value);
                            text.setSelection(value.length());
                            text.addTextChangedListener(this);
                        }
                    });

                    // Both actions send tempDevice as filled so far; they differ only in request
                    // type and ReqTag.
                    view.findViewById(R.id.tv_connect_test).setOnClickListener(view1 -> {
                        getEquipNum(text, CONNECT_TEST_TYPE, ReqTag.CONNECT_TEST);
                    });
                    view.findViewById(R.id.tv_confirmed_addition).setOnClickListener(view1 -> {
                        getEquipNum(text, CONFIRM_ADD_EQUIP_TYPE, ReqTag.ADD_EQUIP);
                    });
                })
                .create().show();
    }

    private void getEquipNum(EditText text, int type, ReqTag tag) {
        // Only an empty field is rejected here; the address itself was already clamped into
        // tempDevice by the watcher.
        if (TextUtils.isEmpty(text.getText().toString())) {
            toast(R.string.device_addr_null);
            return;
        }
        mExecutor.submit(() -> {
            if (type == CONNECT_TEST_TYPE) {
                // The loading indicator stays up through polling; it is dismissed in
                // connectOrAddEquip or connFailed.
                showLoading(R.string.connect_test);
            } else {
                showLoading(R.string.add_equip);
            }
            Entity entity = mFm800DataRequest.setFindEquipInfo(type, tempDevice);
            if (entity != null && entity.getStatus() == HttpURLConnection.HTTP_OK) {
                String response = entity.getResponseText();
                if (!TextUtils.isEmpty(response)) {
                    // For example, "OK|12" hands equipment number "12" to the polling step; any
                    // other reply, or an HTTP failure, ends in connFailed.
                    final String[] res = response.split("\\|");
                    if (res.length > 1 && res[0].toUpperCase().equals(RES_OK)) {
                        connectOrAddEquip(type, res[1], tag);
                        return;
                    }
                }
            }
            connFailed(type);
        });
    }

    /**
     * 测试连接设备或确认增加设备
     *
     * @param type 0：连接测试，1：确认添加
     * @param equipNum 设备编号
     */
    private void connectOrAddEquip(int type, String equipNum, ReqTag tag) {
        // Each attempt queries by equipment number and dismisses loading. For example,
        // "OK|100|Done" toasts "Done", and "OK|0|WAITING" resubmits the same query with no delay.
        // Because mTryCount goes 0 to 3, at most three re-polls follow the first attempt, and a
        // fourth WAITING reply counts as failure.
        mExecutor.submit(() -> {
            Entity entity = mFm800DataRequest.getFindEquipInfoByName(equipNum, tag);
            dismissLoading();
            if (entity != null && entity.getStatus() == HttpURLConnection.HTTP_OK) {
                String response = entity.getResponseText();
                if (!TextUtils.isEmpty(response)) {
                    final String[] res = response.split("\\|");
                    if (res.length > 2 && res[0].toUpperCase().equals(RES_OK)) {
                        if (res[1].toUpperCase().equals(OPERATE_SUCCESS)) {
                            // Reset so that the next test or addition starts its own poll count.
                            mTryCount = 0;
                            mHandler.obtainMessage(MSG_CONNECT_TEST, res[2]).sendToTarget();
                            // After a confirmed addition, the recognized device list is fetched
                            // again so the new device appears.
                            if (type == CONFIRM_ADD_EQUIP_TYPE) {
                                getEquip();
                            }
                            return;
                        }
                        if (res[1].toUpperCase().equals(OPERATE_FAILED) && res[2].toUpperCase().equals(WAITING)) {
                            if (mTryCount < 3) {
                                mTryCount += 1;
                                connectOrAddEquip(type, equipNum, tag);
                                return;
                            }
                        }
                    }
                }
            }
            // Every path that neither succeeded nor retried ends here, resetting the count before
            // reporting failure.
            mTryCount = 0;
            connFailed(type);
        });
    }

    private void connFailed(int type) {
        // Also dismisses the loading shown by getEquipNum when that first request fails before any
        // polling starts.
        dismissLoading();
        if (type == CONNECT_TEST_TYPE) {
            toast(R.string.connect_test_fail);
        } else {
            toast(R.string.add_equip_fail);
        }
    }

    /*
     * 获取所有可以添加的设备信息
     */
    private void getAllDeviceInfo() {
        mExecutor.submit(() -> {
            Entity entity = mFm800DataRequest.getAllDeviceTypes();
            if (entity != null && entity.getStatus() == HttpURLConnection.HTTP_OK) {
                parseDeviceType(entity.getResponseText());
            } else {
                toast(R.string.get_equip_fail);
            }
        });
    }

    /*解析所有可以添加的设备信息
     * 获取设备属性名
     */
    private void parseDeviceType(String resp) {
        // Field 0 of the reply is skipped. Each later record is "~"-separated with at least four
        // fields, and records with type id "41000" are dropped. For example, "n|5~UPS~x~Power"
        // gives mDeviceInfo ["5|UPS|Power"] and attribute names ["全部", "Power"], with each
        // attribute added only once.
        mDeviceAttrName.clear();
        mDeviceInfo.clear();
        mDeviceAttrName.add("全部");
        if (!TextUtils.isEmpty(resp)) {
            String[] temp = resp.split("\\|");
            for (int i = 1; i < temp.length; i++) {
                String[] info = temp[i].split("~");
                if (info.length < 4) {
                    continue;
                }
                if ("41000".equals(info[0])) {
                    continue;
                }
                mDeviceInfo.add(info[0] + "|" + info[1] + "|" + info[3]);
                if (!mDeviceAttrName.contains(info[3])) {
                    mDeviceAttrName.add(info[3]);
                }
            }
        }
    }



    /*
     * 获取接入位置
     */
    private void getAccessLocation() {
        mExecutor.submit(() -> {
            Entity entity = mFm800DataRequest.getAllAccessLocation();
            if (entity != null && entity.getStatus() == HttpURLConnection.HTTP_OK) {
                parseAccessLocation(entity.getResponseText());
            } else {
                toast(R.string.get_equip_fail);
            }
        });
    }

    /*解析接入位置
     */
    private void parseAccessLocation(String resp) {
        // Records are "portId~portName=?=id=name^…=accessPosId". A record joins the previous entry
        // only when its accessPosId equals that entry's; otherwise a new entry starts. For
        // example, "h|1~COM1=x=9=Rack^A=5|2~COM2=x=9=Rack^A=5" yields one entry (pos "5", id "9",
        // name "Rack") with ports "1|COM1" and "2|COM2".
        mLocationInfo.clear();
        if (!TextUtils.isEmpty(resp)) {
            String[] temp = resp.split("\\|");
            AccessLocationInfo info = null;
            for (int i = 1; i < temp.length; i++) {
                String[] info1 = temp[i].split("=");
                if (info1.length < 5) {
                    continue;
                }
                String[] id = info1[0].split("~");
                if (id.length < 2) {
                    continue;
                }
                // Only the most recent entry is compared, so records for the same accessPosId that
                // are not adjacent create separate entries.
                if (info == null || !info.accessPosId.equals(info1[4])) {
                    info = new AccessLocationInfo();
                    info.id = info1[2];
                    info.accessPosId = info1[4];
                    // The displayed name keeps only the text before the first "^".
                    info.accessPosName = info1[3].split("\\^")[0];
                    info.comIdAndName.add(id[0] + "|" + id[1]);
                    mLocationInfo.add(info);
                } else {
                    info.comIdAndName.add(id[0] + "|" + id[1]);
                }
            }
        }
    }

    /**
     * One access location and its ports, each port stored as "portId|portName".
     */
    class AccessLocationInfo {
        /** 接入位置ID */
        public String accessPosId;

        /** 接入位置名称 */
        public String accessPosName;

        public String id;

        public List<String> comIdAndName = new ArrayList<>();
    }

     /*获取接入位置名*/

    private List<String> getConnectedPoints() {
        // Fills three lists in the same order, so one spinner position indexes the name, the
        // access position id and the record id alike.
        mConnectedPoint.clear();
        mConnectedPos.clear();
        List<String> accessPointNames = new ArrayList<>();
        for (int i = 0; i < mLocationInfo.size(); i++) {
            mConnectedPoint.add(mLocationInfo.get(i).accessPosId);
            mConnectedPos.add(mLocationInfo.get(i).id);
            accessPointNames.add(mLocationInfo.get(i).accessPosName);
        }
        return accessPointNames;
    }

    /*获取通信端口*/

    final List<String> getCommunicationPort(int pos) {
        // Splits each "portId|portName" pair: ids go to mCommPort and names are returned for the
        // spinner, in the same order.
        mCommPort.clear();
        List<String> accessPointPorts = new ArrayList<>();
        List<String> comIdName;
        comIdName = mLocationInfo.get(pos).comIdAndName;
        for (int i = 0; i < comIdName.size(); i++) {
            mCommPort.add(comIdName.get(i).split("\\|")[0]);
            accessPointPorts.add(comIdName.get(i).split("\\|")[1]);
        }
        return accessPointPorts;
    }

    /* 获取设备类型  type=0：更列设备属性，type1：根据型号名找设备typeID   */

    final List<String> getDeviceTypes(int pos, int type) {
        // Mode 1: returns a new list holding the id of the first type whose name matches the
        // selected entry of mDeviceType.
        if (type == 1) {
            List<String> devices = new ArrayList<>();
            String deviceName = mDeviceType.get(pos);
            for (int i = 0; i < mDeviceInfo.size(); i++) {
                String[] str = mDeviceInfo.get(i).split("\\|");
                if (deviceName.equals(str[1])) {
                    devices.add(str[0]);
                    return devices;
                }
            }
        } else {
            // Mode 0: position 0 ("全部") takes every type name; any other position keeps only the
            // types whose attribute equals the chosen name.
            mDeviceType.clear();
            String devicePos = mDeviceAttrName.get(pos);
            for (int i = 0; i < mDeviceInfo.size(); i++) {
                String[] str = mDeviceInfo.get(i).split("\\|");
                if (pos == 0) {
                    mDeviceType.add(str[1]);
                } else {
                    if (devicePos.equals(str[2])) {
                        mDeviceType.add(str[1]);
                    }
                }
            }
        }
        return mDeviceType;
    }

    @Override
    public void onDeleted(int position, FM800Device device) {
        new CommonDialog.Builder(getActivity())
                .setTitle(R.string.fm800_tips)
                .setMessageText(R.string.fm800_sure_delete_device)
                .setLeftBtnText(R.string.cancel)
                .setRightBtnText(R.string.fm800_confirm)
                .setCenterBtnVisibility(View.GONE)
                .setCanceledOnClickRightButton(true)
                .setRightBtnClickListener(view -> {
                    // After confirmation the device is removed from the in-memory list and the
                    // adapter is refreshed; nothing else happens here.
                    fm800Devices.remove(device);
                    devicesListViewAdapter.notifyDataSetChanged();
                })
                .create().show();
    }

    @Override
    public void onAdded(int position, FM800Device device) {
    }

    @Override
    protected void onViewsBound(View root) {
        super.onViewsBound(root);
        ListView listView = findViewById(R.id.lv_device_lsit);
        btn = findViewById(R.id.search_btn);
        ivEdit = findViewById(R.id.iv_edit);
        ivOk = findViewById(R.id.iv_ok);
        ivEdit.setOnClickListener(this);
        ivOk.setOnClickListener(this);
        btn.setOnClickListener(this);
        // The adapter wraps fm800Devices directly, which is why updates elsewhere change that list
        // in place.
        devicesListViewAdapter = new FM800DevicesListViewAdapter(getActivity(), fm800Devices);
        listView.setAdapter(devicesListViewAdapter);
        devicesListViewAdapter.setOnDeviceChangedListener(this);
    }

    @Override
    protected void setProgress(int progress) {
        // sProgress is static, so every instance of this fragment shares it.
        sProgress = progress;
    }

    @Override
    protected int getProgress() {
        return sProgress;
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
    protected void onDatabaseSaved() {
        super.onDatabaseSaved();
        // Moving on to ECCDebugAIDIFragment waits for the save to complete rather than happening
        // in next.
        startFragment(ECCDebugAIDIFragment.class);
    }

    @Override
    protected void next() {
        super.next();
        // The same JSON of the current device list is stored as both the Chinese and the English
        // data before the step is marked done and saved.
        mStep.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
        mStep.setDataZh(toJson(fm800Devices));
        mStep.setDataEn(toJson(fm800Devices));
        mStep.setDone(true);
        saveData();
    }

    @Override
    protected void previous() {
        super.previous();
        startFragment(ECCDebugIPFragment.class);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // The three requests run independently on mExecutor, so their replies may arrive in any
        // order.
        getEquip();
        getAllDeviceInfo();
        getAccessLocation();
    }

    /**
     * 获取识别到的设备
     */
    public void getEquip() {
        mExecutor.submit(() -> {
            // Loading is dismissed before parsing, whether or not the request succeeded.
            showLoading(R.string.get_equip);
            Entity entity = mFm800DataRequest.getFindEquipInfo();
            dismissLoading();
            if (entity != null && entity.getStatus() == HttpURLConnection.HTTP_OK) {
                parseEquip(entity.getResponseText());
            } else {
                toast(R.string.get_equip_fail);
            }
        });
    }

    /**
     * 解析设备
     */
    private void parseEquip(final String response) {
        // Record fields: [1] name, [2] type id, [3] type name, [4] connection point, [5] its name,
        // [6] port, [7] port name, [8] address, [9] status, where status 1 shows as succeeded.
        // Records with fewer than ten fields are skipped but still count toward the limit. A reply
        // without a "|" posts an empty list, which clears the display.
        List<FM800Device> devices = new ArrayList<>();
        String[] res = response.split("\\|");
        if (res.length > 1) {
            // The leading count is capped by the records actually present: "5|r1|r2" reads only 2
            // records.
            int count = Math.min(Integer.parseInt(res[0]), res.length - 1);
            for (int i = 1; i <= count; i++) {
                FM800Device device = new FM800Device();
                String[] temp = res[i].split("~");
                if (temp.length < 10) {
                    continue;
                }
                device.setDeviceType(Integer.parseInt(temp[2]));
                device.setDeviceTypeName(temp[3]);
                device.setDeviceAddress(Integer.parseInt(temp[8]));
                device.setConnectedPointName(temp[5]);
                device.setConnectedPoint(Integer.parseInt(temp[4]));
                device.setCommunicationPort(Integer.parseInt(temp[6]));
                device.setCommunicationPortName(temp[7]);
                device.setDeviceName(temp[1]);
                device.setCommunicationStatus(Byte.parseByte(temp[9]));
                device.setCommunicationStatusName(getString(Byte.parseByte(temp[9]) == 1 ? R.string.fm800_communication_succeed : R.string.commu_failed));
                device.setDeviceQuantity((byte) 1);
                device.setConnectedType((byte) 1);
                devices.add(device);
            }
        }
        mHandler.obtainMessage(MSG_DEVICES_LIST_ACQUIRED, devices).sendToTarget();
    }
}
