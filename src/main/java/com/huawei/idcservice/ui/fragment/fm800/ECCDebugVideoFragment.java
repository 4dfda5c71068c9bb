/*
 * Shows the controller's video devices in a list and lets the user search, add, edit and delete
 * them through a modal dialog, then saves the list as this step's data. Each network call runs on
 * mExecutor, and results reach the UI as mHandler messages that handleMessage turns into adapter
 * refreshes. The videoDevices list is shared by the worker tasks, the handler and the adapter,
 * which was built on the same instance. The dialog's field references are assigned in its
 * message-view-bound callback, so onAddVideo and onEditVideo fill fields only after
 * createVideoDialog has shown the dialog. checkVideoPara then copies validated input into
 * mTempDevice, which addVideo or editVideo sends.
 */
package com.huawei.idcservice.ui.fragment.fm800;

import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.huawei.idcservice.R;
import com.huawei.idcservice.annotation.NotProguard;
import com.huawei.idcservice.domain.fm800.FM800VideoDevice;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.protocol.https2.Entity;
import com.huawei.idcservice.ui.activity.fm800.CommonDialog;
import com.huawei.idcservice.ui.adapter.fm800.FM800VideoDevicesListViewAdapter;
import com.huawei.idcservice.util.ViewUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

@NotProguard
public class ECCDebugVideoFragment extends FM800DebugFragment implements View.OnClickListener, FM800VideoDevicesListViewAdapter.OnVideoDeviceChangedListener {

    private static final String TAG = "ECCDebugVideoFragment";

    /**
     * Message codes posted to mHandler; handleMessage redraws the adapter for each of them.
     */
    private static final int MSG_DEVICES_LIST_ACQUIRED = 0x10;
    private static final int MSG_DELETE_VIDEO = 0x20;
    private static final int MSG_ADD_VIDEO = 0x30;
    private static final int MSG_EDIT_VIDEO = 0x40;

    /**
     * Tags given to VideoTextWatcher so that afterTextChanged picks which field validator to run.
     */
    private static final int TYPE_EXTERNAL_IP = 0x00;
    private static final int TYPE_INTRANET_IP = 0x01;
    private static final int TYPE_NAME = 0x02;
    private static final int TYPE_PWD = 0x03;

    /**
     * Static, so the saved progress is shared by every instance of this fragment; setProgress and
     * getProgress read and write it.
     */
    public static int sProgress;

    private Spinner mDeviceTypeSpinner;
    private CheckBox mPwdCb;

    private EditText mNameEt;
    private EditText mExternalIpEt;
    private EditText mIntranetIpEt;
    private EditText mLinkAddressEt;
    private EditText mPwdEt;

    private ImageView mNameIv;
    private ImageView mExternalIv;
    private ImageView mIntranetIv;
    private ImageView mPwdIv;

    /**
     * Dialog modes passed to LeftBtnClickListener and checkVideoPara; edit mode skips the row
     * being edited in the duplicate check.
     */
    private static final int TYPE_EDIT_VIDEO = 0x04;
    private static final int TYPE_ADD_VIDEO = 0x05;
    private CommonDialog mVideoDialog;

    /**
     * Single scratch device reused by every dialog: reset when the dialog view binds, given an id
     * by onAddVideo or onEditVideo, filled by checkVideoPara and sent by addVideo or editVideo.
     */
    private final FM800VideoDevice mTempDevice = new FM800VideoDevice();

    private FM800VideoDevicesListViewAdapter devicesListViewAdapter;
    /**
     * Backing list handed to the adapter in onViewsBound, so it is changed in place and never
     * reassigned; changes show after notifyDataSetChanged.
     */
    private List<FM800VideoDevice> videoDevices = new ArrayList<>();
    private ImageView ivEdit;
    private ImageView ivOk;

    private static final int IP_LENGTH = 4;
    /**
     * Last intranet-IP text that began with the required prefix resource; handleIntranetIp puts it
     * back when an edit removes that prefix.
     */
    private String mOldIntranelIp = "";
    /**
     * Index of the row open in the edit dialog, set by onEditVideo; -1 means none.
     */
    private int mEditPosition = -1;
    /**
     * Serves both as the id of a device being added and as the reply text that marks success for
     * add, delete and edit.
     */
    private static final String ADD_VIDEO_ID = "0";
    /**
     * Camera user name stored on every device that passes checkVideoPara.
     */
    private static final String USERNAME = "default";


    class VideoFocusChangeListener implements View.OnFocusChangeListener {

        public VideoFocusChangeListener(EditText editText, int type) {

        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

        }

    }

    /**
     * Runs the live (paraCheck false) validator for its field after each edit; the EditText
     * argument is not kept. In live mode name and password always pass, the external IP may
     * rewrite the link address, and the intranet IP keeps its prefix and partial format.
     */
    class VideoTextWatcher implements TextWatcher {

        int type;

        public VideoTextWatcher(EditText editText, int type) {
            this.type = type;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            switch (type) {
                case TYPE_EXTERNAL_IP:
                    handleExternalIp(s.toString(), false);
                    break;
                case TYPE_INTRANET_IP:
                    handleIntranetIp(s.toString(), false);
                    break;
                case TYPE_NAME:
                    handleName(s.toString(), false);
                    break;
                case TYPE_PWD:
                    handlePwd(s.toString(), false);
                    break;
            }
        }
    }

    /**
     * Each type change unchecks the change-password box and clears the password; only the first
     * type (position 0) lets the box be enabled. Since the box was just unchecked, the password
     * field ends up disabled until the box is checked again.
     */
    class VideoTypeSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            mPwdCb.setChecked(false);
            mPwdEt.setText("");
            boolean isFixedVideo = position == 0 ? true : false;
            mPwdCb.setEnabled(isFixedVideo);
            if (mPwdCb.isChecked()) {
                mPwdEt.setEnabled(true);
            } else {
                mPwdEt.setEnabled(false);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    }

    /**
     * Clears the password on every toggle and records the choice in mTempDevice as 1 (change) or
     * -1 (keep), swapping the field's background between the focused and unfocused shapes.
     */
    class PwdCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mPwdEt.setEnabled(isChecked);
            mPwdEt.setText("");
            mTempDevice.setChangePwd(isChecked ? 1 : -1);
            if (isChecked) {
                mPwdEt.setEnabled(true);
                mPwdEt.setBackground(getResources().getDrawable(R.drawable.input_edittext_shape));
            } else {
                mPwdEt.setEnabled(false);
                mPwdEt.setBackground(getResources().getDrawable(R.drawable.input_edittext_nofocus_shape));
            }
        }

    }

    /**
     * Confirm button of the add or edit dialog. On success checkVideoPara has already filled
     * mTempDevice and dismissed the dialog; on failure the dialog stays open because the builder
     * disables closing on this button.
     */
    class LeftBtnClickListener implements CommonDialog.OnLeftBtnClickListener {
        int type;

        public LeftBtnClickListener(int type) {
            this.type = type;
        }

        @Override
        public void onLeftButtonClick(View view) {
            if (type == TYPE_ADD_VIDEO) {
                boolean isSuccess = checkVideoPara(type);
                if (isSuccess) {
                    addVideo();
                }
            } else {
                boolean isSuccess = checkVideoPara(type);
                if (isSuccess) {
                    editVideo();
                }
            }

        }
    }


    /**
     * Success needs HTTP 200 and reply text "0"; the whole list is then fetched again through
     * getVideo instead of inserting a row locally, so the new row shows the id the list reply
     * carries.
     */
    private void addVideo() {

        mExecutor.submit(() -> {
            showLoading(R.string.add_equip);

            Entity data = mFm800DataRequest.addVideo(mTempDevice);

            dismissLoading();

            if(data != null && data.getStatus() == HttpURLConnection.HTTP_OK){
                String text = data.getResponseText();
                if(text.toUpperCase().equals(ADD_VIDEO_ID)){
                    getVideo();
                } else{
                    toast(getString(R.string.add_equip_fail));
                }
            } else {
                toast(getString(R.string.add_equip_fail));
            }

        });
    }

    /**
     * Checks name, external IP and intranet IP in that order, plus the password only when its box
     * is checked; the first failure returns false with the dialog left open.
     */
    private boolean checkVideoPara(int type) {
        String name = mNameEt.getText().toString().trim();
        String externalIp = mExternalIpEt.getText().toString().trim();
        String intranetIp = mIntranetIpEt.getText().toString().trim();
        String linkAddress = mLinkAddressEt.getText().toString().trim();
        String pwd = mPwdEt.getText().toString().trim();
        // Spinner position is stored one higher, e.g. position 0 becomes type 1; onEditVideo
        // subtracts 1 to restore it.
        int type1 = mDeviceTypeSpinner.getSelectedItemPosition() + 1;

        if (!handleName(name, true)) {
            return false;
        }
        if (!handleExternalIp(externalIp, true)) {
            return false;
        }
        if (!handleIntranetIp(intranetIp, true)) {
            return false;
        }
        if (mPwdCb.isChecked()) {
            if (!handlePwd(pwd, true)) {
                return false;
            }
        }

        // Each existing device is compared on name, external IP and intranet IP, and the first
        // match toasts and rejects. In edit mode the row at mEditPosition is skipped, so editing
        // row 2 while keeping its own name passes, but taking row 0's intranet IP fails.
        for (int i = 0; i < videoDevices.size(); i++) {
            if (type == TYPE_EDIT_VIDEO) {
                if (i == mEditPosition) {
                    continue;
                }
            }
            if (videoDevices.get(i).getName().equals(name)) {
                toast(getString(R.string.fm800_video_device_name_added));
                return false;
            }

            if (videoDevices.get(i).getExternalIp().equals(externalIp)) {
                toast(getString(R.string.fm800_video_device_externalip_added));
                return false;
            }

            if (videoDevices.get(i).getIntranetIp().equals(intranetIp)) {
                toast(getString(R.string.fm800_video_device_intranetip_added));
                return false;
            }
        }

        // mTempDevice is written only after every check passes; the id set earlier by onAddVideo
        // or onEditVideo is kept.
        mTempDevice.setName(name);
        mTempDevice.setExternalIp(externalIp);
        mTempDevice.setIntranetIp(intranetIp);
        mTempDevice.setLinkedAddress(linkAddress);
        mTempDevice.setType(type1);
        mTempDevice.setPwd(pwd);
        mTempDevice.setCameraUserName(USERNAME);
        mVideoDialog.dismiss();
        return true;
    }


    /**
     * An empty list is posted first so the view clears before the request. The reply is
     * '|'-separated: field 1 is the device count and each following field is one '^'-separated
     * record, e.g. "x|2|r1|r2" gives records results1[2] and results1[3]. A non-200 or empty reply
     * leaves the list empty with no toast; a count of 0 toasts instead.
     */
    private void getVideo() {
        mHandler.obtainMessage(MSG_DEVICES_LIST_ACQUIRED, new ArrayList<FM800VideoDevice>()).sendToTarget();
        mExecutor.submit(() -> {
            showLoading(R.string.search_equip);

            Entity data = mFm800DataRequest.getVideoInfo();

            dismissLoading();

            if(data != null && data.getStatus() == HttpURLConnection.HTTP_OK){
                String videoResult = data.getResponseText();
                Log.d("video: ", videoResult);
                if (TextUtils.isEmpty(videoResult)){
                    return;
                }
                String[] results1 = videoResult.split("\\|");
                if (results1.length > 1){
                    int deviceNumber = Integer.parseInt(results1[1]);
                    if (deviceNumber == 0){
                        toast(R.string.fm800_video_search_device);
                        return;
                    }
                    List<FM800VideoDevice> devices = new ArrayList<>();
                    for (int i = 0; i < deviceNumber; i++){
                        String deviceInfo = results1[i + 2];
                        String[] deviceInfos = deviceInfo.split("\\^");
                        FM800VideoDevice videoDevice = new FM800VideoDevice();
                        // Record fields used: 0 id, 1 name, 2 external IP, 3 intranet IP, 4 link
                        // address, 6 type, 7 status; field 5 is not read.
                        videoDevice.setId(deviceInfos[0]);
                        videoDevice.setName(deviceInfos[1]);
                        videoDevice.setExternalIp(deviceInfos[2]);
                        videoDevice.setIntranetIp(deviceInfos[3]);
                        videoDevice.setLinkedAddress(deviceInfos[4]);
                        videoDevice.setType((byte) Integer.parseInt(deviceInfos[6]));
                        // Status "0" maps to 0 and any other text to 1.
                        if (deviceInfos[7].equals("0")) {
                            videoDevice.setCommunicationStatus((byte) 0);
                        } else {
                            videoDevice.setCommunicationStatus((byte) 1);
                        }
                        devices.add(videoDevice);
                    }
                    toast(R.string.fm800_video_search_success);
                    // The parsed devices are handed to the handler message, which replaces the list
                    // and notifies the adapter.
                    mHandler.obtainMessage(MSG_DEVICES_LIST_ACQUIRED, devices).sendToTarget();
                } else{
                    toast(R.string.fm800_video_search_failed);
                }

            }
        });
    }

    /**
     * The device is removed from the list only after the reply is "0", then MSG_DELETE_VIDEO
     * redraws the list.
     */
    private void deleteVideo(FM800VideoDevice device) {
        mExecutor.submit(() -> {
            showLoading(R.string.fm800_video_delete_device);

            Entity data = mFm800DataRequest.deleteVideo(device);

            dismissLoading();

            if(data != null && data.getStatus() == HttpURLConnection.HTTP_OK){
                String text = data.getResponseText();
                if(text.toUpperCase().equals(ADD_VIDEO_ID)){
                    toast(getString(R.string.success_delete));
                    videoDevices.remove(device);
                    mHandler.obtainMessage(MSG_DELETE_VIDEO).sendToTarget();
                } else{
                    toast(getString(R.string.delete_failed));
                }
            } else {
                toast(getString(R.string.delete_failed));
            }



        });
    }

    /**
     * On reply "0" the row whose id matches mTempDevice is replaced by a copy, because mTempDevice
     * itself is reset and reused by the next dialog.
     */
    private void editVideo() {
        mExecutor.submit(() -> {
            showLoading(R.string.fm800_video_edit_device);

            Entity data = mFm800DataRequest.editVideo(mTempDevice);

            dismissLoading();

            if(data != null && data.getStatus() == HttpURLConnection.HTTP_OK){
                String text = data.getResponseText();
                if(text.toUpperCase().equals(ADD_VIDEO_ID)){
                    toast(getString(R.string.fm800_video_edit_success));
                    int position = 0;
                    for (int i = 0; i < videoDevices.size(); i++) {
                        if (videoDevices.get(i).getId().toUpperCase().equals(mTempDevice.getId())) {
                            position = i;
                            break;
                        }
                    }
                    videoDevices.remove(position);
                    videoDevices.add(position, mTempDevice.copy());
                    mHandler.obtainMessage(MSG_EDIT_VIDEO).sendToTarget();
                } else{
                    toast(getString(R.string.fm800_video_edit_failed));
                }
            } else {
                toast(getString(R.string.fm800_video_edit_failed));
            }



        });
    }



    /**
     * The edit icon's tag is the mode flag: null means view mode, this means edit mode. The first
     * tap shows the add icon, the OK icon and the row actions; a tap in edit mode opens the add
     * dialog; the OK icon returns to view mode.
     */
    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.iv_edit) {
            if (ivEdit.getTag() == null) {
                ivEdit.setImageResource(R.drawable.fm800_add);
                ivOk.setVisibility(View.VISIBLE);
                ivEdit.setTag(this);
                onEditVideoEnable(true);
            } else if (ivEdit.getTag() == this) {
                onAddVideo(TYPE_ADD_VIDEO, R.string.fm800_video_add_title, -1);
            }
        }
        if (id == R.id.iv_ok) {
            ivEdit.setImageResource(R.drawable.fm800_edit);
            ivOk.setVisibility(View.GONE);
            ivEdit.setTag(null);
            onEditVideoEnable(false);
        }
    }

    public void onAdded(int position, FM800VideoDevice device) {
    }

    /**
     * Adapter callback for a row's edit action; opens the dialog filled with that device.
     */
    @Override
    public void onEdit(int position, FM800VideoDevice device) {
        onEditVideo(TYPE_EDIT_VIDEO, R.string.fm800_video_edit_title, position, device);
    }

    /**
     * Asks for confirmation first; deleteVideo runs only from the right (confirm) button.
     */
    @Override
    public void onDeleted(int position, FM800VideoDevice device) {

        CommonDialog.Builder mBuilder = new CommonDialog
                .Builder(getActivity())
                .setTitle(R.string.fm800_tips)
                .setMessageText(getString(R.string.fm800_sure_delete_device))
                .setCanceledOnClickLeftButton(false)
                .setLeftBtnText(R.string.cancel)
                .setCanceledOnClickRightButton(true)
                .setRightBtnText(R.string.fm800_confirm)
                .setCenterBtnVisibility(View.GONE)
                .setRightBtnClickListener(view -> deleteVideo(device))
                ;

        mBuilder.create().show();
    }



    /**
     * The adapter receives the same videoDevices instance, so later in-place changes show; this
     * fragment is registered for row actions, and the search button fetches the list again.
     */
    @Override
    protected void onViewsBound(View view) {
        super.onViewsBound(view);

        ListView mVideoList = (ListView) findViewById(R.id.lv_video_device_list);
        ivEdit = (ImageView) findViewById(R.id.iv_edit);
        ivOk = (ImageView) findViewById(R.id.iv_ok);

        ivEdit.setOnClickListener(this);
        ivOk.setOnClickListener(this);

        devicesListViewAdapter = new FM800VideoDevicesListViewAdapter(getActivity(), videoDevices);
        mVideoList.setAdapter(devicesListViewAdapter);
        devicesListViewAdapter.setOnVideoDeviceChangedListener(this);

        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVideo();
            }
        });

    }

    /**
     * Fetches the list each time the page becomes visible.
     */
    @Override
    protected void onVisible() {
        super.onVisible();
        getVideo();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // An acquired list replaces the shown one. Every list-changing message then redraws the
        // adapter before the base class handles it too.
        switch (msg.what) {
            case MSG_DEVICES_LIST_ACQUIRED:
                videoDevices.clear();
                videoDevices.addAll((List<FM800VideoDevice>) msg.obj);
            case MSG_DELETE_VIDEO:
            case MSG_ADD_VIDEO:
            case MSG_EDIT_VIDEO:
                devicesListViewAdapter.notifyDataSetChanged();
                break;
        }

        return super.handleMessage(msg);
    }

    @Override
    protected void onComplete() {
    }

    /**
     * After the step's data is saved, moves forward to the refrigeration debug page.
     */
    @Override
    protected void onDatabaseSaved() {
        super.onDatabaseSaved();
        startFragment(ECCDebugRefrigerationFragment.class);
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_fm800_debug_video_layout;
    }

    @Override
    protected int getNextBtnId() {
        return R.id.btn_next;
    }

    @Override
    protected int getPreviousBtnId() {
        return R.id.btn_previous;
    }

    private void showErr(boolean isCorrect, ImageView imageView) {

        if (isCorrect) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setProgress(int progress) {
        sProgress = progress;
    }

    @Override
    protected int getProgress() {
        return sProgress;
    }

    /**
     * Goes back to the micromodule page without writing the step data.
     */
    @Override
    protected void previous() {
        super.previous();
        startFragment(ECCDebugMicromoduleFragment.class);
    }

    /**
     * Stores a timestamp, the same JSON of the device list in both language fields and the done
     * flag, then saves.
     */
    @Override
    protected void next() {
        super.next();

        mStep.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
        mStep.setDataZh(toJson(videoDevices));
        mStep.setDataEn(toJson(videoDevices));
        mStep.setDone(true);
        saveData();
    }

    /**
     * Sets mEditPosition for the duplicate check and copies the id so editVideo can find the row.
     * The link address is set after the external IP on purpose: setting the external IP fires its
     * watcher, which may overwrite the link address.
     */
    private void onEditVideo(int type, int titleId, int position, FM800VideoDevice edittingDevice) {
        createVideoDialog(type, titleId, position);
        mEditPosition = position;
        mNameEt.setText(edittingDevice.getName());
        mExternalIpEt.setText(edittingDevice.getExternalIp());
        mIntranetIpEt.setText(edittingDevice.getIntranetIp());
        mDeviceTypeSpinner.setSelection(edittingDevice.getType() - 1);
        mLinkAddressEt.setText(edittingDevice.getLinkedAddress());
        mTempDevice.setId(edittingDevice.getId());
    }

    /**
     * Seeds mOldIntranelIp with the prefix itself, so an intranet entry lacking it is reset to the
     * bare prefix; the link field starts with the scheme and id "0" marks the device as new.
     */
    private void onAddVideo(int type, int titleId, int position) {
        createVideoDialog(type, titleId, position);
        mOldIntranelIp = GlobalStore.getCurrentActivity().getString(R.string.fm800_ecc_video);
        mLinkAddressEt.setText("https://");
        mTempDevice.setId(ADD_VIDEO_ID);
    }

    private void onEditVideoEnable(boolean enable) {
        devicesListViewAdapter.setShowActions(enable);
    }


    /**
     * Leaves full screen while the dialog is open and restores it on dismiss. The left button
     * confirms and does not close on its own, the center button cancels and the right button is
     * hidden.
     */
    private void createVideoDialog(int type, int titleId, int position) {

        ViewUtil.setFullScreen(false, getActivity());

        CommonDialog.Builder mBuilder = new CommonDialog
                .Builder(getActivity())
                .setTitle(titleId)
                .setCenterBtnText(R.string.cancel)
                .setCanceledOnClickLeftButton(false)
                .setMessageView(R.layout.dialog_fm800_add_video_device_layout)
                .setLeftBtnVisibility(View.VISIBLE)
                .setLeftBtnText(R.string.fm800_confirm)
                .setCenterBtnVisibility(View.VISIBLE)
                .setRightBtnVisibility(View.GONE);

        mBuilder.setOnMessageViewBoundListener((dialog, view) -> {
            // Clears values left from an earlier dialog before the fields are rebound to this
            // dialog's views and given fresh watchers and listeners.
            mTempDevice.reset();
            mNameEt = view.findViewById(R.id.et_device_name);
            mExternalIpEt = view.findViewById(R.id.et_external_ip);
            mIntranetIpEt = view.findViewById(R.id.et_intranet_ip);
            mLinkAddressEt = view.findViewById(R.id.et_inked_address);
            mPwdEt = view.findViewById(R.id.pwd_et);
            mDeviceTypeSpinner = view.findViewById(R.id.sp_video_type);
            mPwdCb = view.findViewById(R.id.change_pwd_cb);

            mNameIv = view.findViewById(R.id.name_err_iv);
            mExternalIv = view.findViewById(R.id.external_err_iv);
            mIntranetIv = view.findViewById(R.id.intranet_err_iv);
            mPwdIv = view.findViewById(R.id.pwd_err_iv);

            mExternalIpEt.addTextChangedListener(new VideoTextWatcher(mExternalIpEt, TYPE_EXTERNAL_IP));
            mIntranetIpEt.addTextChangedListener(new VideoTextWatcher(mIntranetIpEt, TYPE_INTRANET_IP));
            mNameEt.addTextChangedListener(new VideoTextWatcher(mNameEt, TYPE_NAME));
            mPwdEt.addTextChangedListener(new VideoTextWatcher(mPwdEt, TYPE_PWD));

            //设备类型列表
            mDeviceTypeSpinner.setAdapter(getSpinnerAdapter(getStringsList(R.array.array_video_type)));
            mDeviceTypeSpinner.setOnItemSelectedListener(new VideoTypeSelectedListener());

            // 是否修改密码
            mPwdCb.setOnCheckedChangeListener(new PwdCheckedChangeListener());


        });
        mBuilder.setLeftBtnClickListener(new LeftBtnClickListener(type));
        mBuilder.setOnDismissListener(dialogInterface -> ViewUtil.setFullScreen(true, getActivity()));
        mVideoDialog = mBuilder.create();
        mVideoDialog.show();
    }

    /**
     * Live mode always passes. The full check needs 8 to 20 non-whitespace characters that are not
     * all uppercase, all lowercase, all digits or all non-word characters, e.g. "abcdefgh" fails
     * and "abcdefg1" passes.
     */
    private boolean handlePwd(String newPwd, boolean paraCheck) {
        if (paraCheck) {
            if (TextUtils.isEmpty(newPwd)) {
                return showErr(R.string.fm800_video_pwd_null);
            }
            if (!Pattern.matches("^(?![A-Z]+$)(?![a-z]+$)(?!\\d+$)(?![\\W]+$)\\S{8,20}$", newPwd)) {
                return showErr(R.string.fm800_video_pwd_err);
            }
        }
        return true;
    }

    private boolean handleName(String newName, boolean paraCheck) {
        if (paraCheck) {
            if (TextUtils.isEmpty(newName)) {
                return showErr(R.string.fm800_video_name_null);
            }
            if (!Pattern.matches("([A-Za-z0-9#" + "@_.*-]|[\\u4e00-\\u9fa5]){1,50}", newName)) {
                return showErr(R.string.fm800_video_name_err);
            }
        }


        return true;
    }

    private boolean handleIntranetIp(String newIp, boolean paraCheck) {

        if (newIp.startsWith(GlobalStore.getCurrentActivity().getString(R.string.fm800_ecc_video))) {
            mOldIntranelIp = newIp;
        } else {
            mIntranetIpEt.setText(mOldIntranelIp);
            mIntranetIpEt.setSelection(mOldIntranelIp.length());
        }
        // split drops trailing empty parts, so "1.2.3.4." gives 4 parts; the endsWith checks below
        // catch such trailing dots.
        String[] split = newIp.split("\\.");
        if (!paraCheck) {
            if (newIp.endsWith("..")) {
                return showErr(R.string.fm800_video_intranet_ip_err);
            }
            if ((split.length == IP_LENGTH) && newIp.endsWith(".")) {
                return showErr(R.string.fm800_video_intranet_ip_err);
            }
            if (split.length > IP_LENGTH) {
                return showErr(R.string.fm800_video_intranet_ip_err);
            }
            if ((split.length == IP_LENGTH) && !Pattern.matches("([5-9][0-9]|1[0-9][0-9])", split[3])) {
                return showErr(R.string.fm800_video_intranet_ip_err);
            }
        } else {
            if (!Pattern.matches("192\\.168\\.248\\.([5-9][0-9]|1[0-9][0-9])", newIp)) {
                return showErr(R.string.fm800_video_intranet_ip_err);
            }
        }

        return true;
    }

    private boolean handleExternalIp(String newIp, boolean paraCheck) {

        String[] split = newIp.split("\\.");
        if (!paraCheck) {
            if (verifyIp(newIp) && (split.length == IP_LENGTH)) {
                setLinkAddress(newIp);
            }
        } else {
            if (TextUtils.isEmpty(newIp)) {
                return showErr(R.string.fm800_video_external_null);
            }

            if (!Pattern.matches("^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$", newIp)) {
                return showErr(R.string.fm800_video_external_ip_err);
            }
        }

        return true;
    }

    /**
     * Replaces whatever link address was typed before.
     */
    private void setLinkAddress(String newIp) {
        String newAddress = "https://" + newIp;
        mLinkAddressEt.setText(newAddress);
    }


    /**
     * Wraps each string in a map under the key "type", bound to tv_item of the row layout; order
     * is kept, so a spinner position matches its array index.
     */
    @Override
    protected SimpleAdapter getSpinnerAdapter(List<String> stringsList) {
        String[] from = new String[]{"type"};
        int[] to = new int[]{R.id.tv_item};
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        for (String str : stringsList) {
            Map<String, String> item = new HashMap<String, String>();
            item.put("type", str);
            data.add(item);
        }
        return new SimpleAdapter(getActivity(), data, R.layout.spinner_time_zone_selector, from, to);
    }
}
