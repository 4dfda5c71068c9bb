/*
 * Implements the network step of the wizard. It reads, checks and writes an ECC's WAN address,
 * subnet mask, gateway and two DNS servers. getIp fetches both sets on mExecutor and hands the
 * arrays to mHandler, whose handleMessage fills the fields and remembers the device values. Text
 * watchers mirror each field into mIp and check it as it is typed. On next, all five values get a
 * strict check; changed values are sent to the device, while unchanged ones are only saved into
 * mStep, and onDatabaseSaved then opens ECCDebugAddDeviceFragment. Index order 0 to 4 (address,
 * mask, gateway, primary DNS, secondary DNS) is shared by mIp, mIpName and the watcher indexes.
 */
package com.huawei.idcservice.ui.fragment.fm800;

import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.huawei.idcservice.R;
import com.huawei.idcservice.annotation.NotProguard;
import com.huawei.idcservice.domain.fm800.FM800IPInfo;
import com.huawei.idcservice.util.IP;

import java.util.Locale;
import java.util.regex.Pattern;

@NotProguard
public class ECCDebugIPFragment extends FM800DebugFragment {

    private static final int MSG_UPDATE_WLAN_IP = 0x10;

    /**
     * Number of dotted octets in an IPv4 address.
     */
    private static final int IP_LENGTH = 4;

    private static final int MSG_UPDATE_DNS_IP = 0x20;

    /**
     * Exact array sizes expected from getWanIps and getDnsIps; the handler ignores arrays of any
     * other size.
     */
    private static final int IP_ARRAY_LENGTH_WLAN = 3;

    private static final int IP_ARRAY_LENGTH_DNS = 2;

    public static int sProgress;

    private EditText etIp;

    private EditText etSubnetMask;

    private EditText etGateway;

    private EditText etPrimaryDNS;

    private EditText etSecondaryDNS;

    private FM800IPInfo mFM800IPInfo = new FM800IPInfo();

    /**
     * address through secondaryDNS hold the values last read from or accepted by the device. setIP
     * compares the typed values against them to decide whether a request is needed.
     */
    private IP address = new IP();

    private IP subnetMask = new IP();

    private IP gateway = new IP();

    private IP primaryDNS = new IP();

    private IP secondaryDNS = new IP();

    /**
     * Labels used to prefix the error toasts, kept in the shared index order.
     */
    private int[] mIpName = {R.string.fm800_ip_address, R.string.fm800_sunet_mask, R.string.default_gateway,
            R.string.fm800_primary_dns, R.string.fm800_secondary_dns};

    /**
     * Latest text of each field, updated by onIpChanged and validated by setIP.
     */
    private String[] mIp = {"", "", "", "", ""};


    private void addListener() {
        // The index passed to each watcher tells onIpChanged which slot of mIp and mIpName to use.
        etIp.addTextChangedListener(new EditTextWatcher(etIp,
          onIpTextChangedListener, 0));
        etSubnetMask.addTextChangedListener(new EditTextWatcher(etSubnetMask,
          onIpTextChangedListener, 1));
        etGateway.addTextChangedListener(new EditTextWatcher(etGateway,
          onIpTextChangedListener, 2));
        etPrimaryDNS.addTextChangedListener(new EditTextWatcher(
          etPrimaryDNS, onIpTextChangedListener, 3));
        etSecondaryDNS.addTextChangedListener(new EditTextWatcher(
          etSecondaryDNS, onIpTextChangedListener, 4));
    }

    /**
     * 获取各IP
     */
    private void getIp() {
        // Returns without fetching when the login check fails.
        if (!checkLogin()) {
            return;
        }

        mExecutor.submit(() -> {
            showLoading(R.string.fm800_getting_ip);
            IP[] ipInfo = mFm800DataRequest.getWanIps();
            // Runs on the executor, so the view updates go through mHandler. mFM800IPInfo indexes
            // the arrays directly, assuming at least three WAN and two DNS entries, while the
            // handler checks for exact sizes.
            mHandler.obtainMessage(MSG_UPDATE_WLAN_IP, ipInfo).sendToTarget();
            mFM800IPInfo.setIpAddress(ipInfo[0]);
            mFM800IPInfo.setSubNetCode(ipInfo[1]);
            mFM800IPInfo.setDefaultGateway(ipInfo[2]);

            IP[] ipDNS = mFm800DataRequest.getDnsIps();
            mHandler.obtainMessage(MSG_UPDATE_DNS_IP, ipDNS).sendToTarget();
            mFM800IPInfo.setPrimaryDNS(ipDNS[0]);
            mFM800IPInfo.setSecondaryDNS(ipDNS[1]);
            dismissLoading();
        });
    }

    /**
     * isAll false is the lenient check used while typing. Empty input returns false with no toast;
     * a leading "." or trailing "..", a fifth octet, or four octets followed by "." are rejected;
     * each octet typed so far must be in range. split drops trailing empty strings, so "192.168."
     * yields two octets and passes, while "192.168.01" fails on the leading zero.
     */
    private boolean handleIp(String ip, int index, boolean isAll) {
        String[] ip1Array = ip.split("\\.");

        if (!isAll) {
            if (TextUtils.isEmpty(ip)) {
                return false;
            }
            if (ip.startsWith(".") || ip.endsWith("..")) {
                return showFormatErr(mIpName[index]);
            }

            if (ip1Array.length == IP_LENGTH && ip.endsWith(".")) {
                return showFormatErr(mIpName[index]);
            }
            if (ip1Array.length > IP_LENGTH) {
                return showFormatErr(mIpName[index]);
            }
            for (int i = 0; i < ip1Array.length; i++) {
                if (i == 0) {

                    // The first octet is 1 to 255 with no leading zero, so "0" is rejected here.
                    // The later octets also allow 0.
                    if (!Pattern.matches("(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])", ip1Array[i])) {
                        return showFormatErr(mIpName[index]);
                    }
                } else if (i == 1 || i == 2) {

                    if (!Pattern.matches("(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)", ip1Array[i])) {
                        return showFormatErr(mIpName[index]);
                    }

                } else if (i == 3) {
                    if (!Pattern.matches("(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)", ip1Array[i])) {
                        return showFormatErr(mIpName[index]);
                    }
                }
            }
        } else {

            if (TextUtils.isEmpty(ip)) {
                return showNullErr(mIpName[index]);
            }

            if (!Pattern.matches("^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$",
                    ip)) {
                return showFormatErr(mIpName[index]);
            }
        }
        return true;
    }

    private void initEditText() {
        // Takes a snapshot of the current texts so setIP has values even for fields the watchers
        // have not yet reported.
        mIp[0] = etIp.getText().toString();
        mIp[1] = etSubnetMask.getText().toString();
        mIp[2] = etGateway.getText().toString();
        mIp[3] = etPrimaryDNS.getText().toString();
        mIp[4] = etSecondaryDNS.getText().toString();
    }

    private boolean isValidInput(EditText et) {
        // Reads the tag set by setIp2View; it is true only for a Boolean true tag.
        Object isValid = et.getTag();
        return isValid instanceof Boolean && (Boolean) isValid;
    }

    /**
     * Saves the remembered device values, not the text fields. Those values match the fields when
     * nothing changed, or after setIP has accepted new ones.
     */
    private void saveSetting() {
        mFM800IPInfo.setIpAddress(address);
        mFM800IPInfo.setSubNetCode(subnetMask);
        mFM800IPInfo.setDefaultGateway(gateway);
        mFM800IPInfo.setPrimaryDNS(primaryDNS);
        mFM800IPInfo.setSecondaryDNS(secondaryDNS);
        mStep.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
        mStep.setDataZh(toJson(mFM800IPInfo));
        mStep.setDataEn(toJson(mFM800IPInfo));
        mStep.setDone(true);
        saveData();
    }

    private void setIP() {
        for (int i = 0; i < mIp.length; i++) {
            // Stops at the first invalid field, which has already shown its toast.
            if (!handleIp(mIp[i], i, true)) {
                return;
            }
        }

        IP address1 = new IP(etIp.getText().toString());
        IP subnetMask1 = new IP(etSubnetMask.getText().toString());
        IP gateway1 = new IP(etGateway.getText().toString());
        IP primaryDNS1 = new IP(etPrimaryDNS.getText().toString());
        IP secondaryDNS1 = new IP(etSecondaryDNS.getText().toString());

        // A difference in any one of the five values sends the whole set again.
        boolean isUpdate = !IP.isEqualIp(address1, address) ||
          !IP.isEqualIp(subnetMask1, subnetMask) ||
          !IP.isEqualIp(gateway1, gateway) ||
          !IP.isEqualIp(primaryDNS1, primaryDNS) ||
          !IP.isEqualIp(secondaryDNS1, secondaryDNS);

        if (isUpdate) {
            setIP(address1, subnetMask1, gateway1, primaryDNS1, secondaryDNS1);
        } else {
            saveSetting();
        }
    }

    private void setIp2View(EditText et, IP ip) {
        if (et == null) {
            return;
        }
        // An invalid IP leaves the field text as it is but tags the field false.
        boolean isValid = IP.isValidIp(ip);

        if (isValid) {
            et.setText(ip.toString());
        }
        et.setTag(isValid);
    }

    /**
     * Returns false so that callers can write "return showFormatErr(...)" in a single step.
     */
    private boolean showFormatErr(int nameId) {
        toast(getString(nameId) + getString(R.string.fm800_ip_err));
        return false;
    }

    private boolean showNullErr(int nameId) {
        toast(getString(nameId) + getString(R.string.fm800_ip_null));
        return false;
    }

    private void updateDnsIp(Message msg) {
        Object obj = msg.obj;
        if (!(obj instanceof IP[])) {
            return;
        }

        IP[] ipArray = (IP[]) obj;
        if (ipArray.length != IP_ARRAY_LENGTH_DNS) {
            return;
        }

        // The remembered DNS values are replaced even when they are invalid; setIp2View then
        // decides whether to show them.
        primaryDNS = ipArray[0];
        setIp2View(etPrimaryDNS, primaryDNS);

        secondaryDNS = ipArray[1];
        setIp2View(etSecondaryDNS, secondaryDNS);
    }

    private void updateWanIp(Message msg) {
        Object obj = msg.obj;

        if (!(obj instanceof IP[])) {
            return;
        }

        IP[] ipArray = (IP[]) obj;
        if (ipArray.length != IP_ARRAY_LENGTH_WLAN) {
            return;
        }

        address = ipArray[0];
        setIp2View(etIp, address);

        subnetMask = ipArray[1];
        setIp2View(etSubnetMask, subnetMask);

        gateway = ipArray[2];
        setIp2View(etGateway, gateway);
    }

    @Override
    protected int getProgress() {
        return sProgress;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_fm800_debug_ip_layout;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Handles only the two update codes and still passes every message on to the base class.
        switch (msg.what) {
            case MSG_UPDATE_WLAN_IP:
                updateWanIp(msg);
                break;
            case MSG_UPDATE_DNS_IP:
                updateDnsIp(msg);
                break;
        }

        return super.handleMessage(msg);
    }

    @Override
    protected void next() {
        super.next();
        // Nothing is checked or sent unless the login check passes.
        if (checkLogin()) {
            setIP();
        }
    }

    @Override
    protected void onComplete() {
        initEditText();
        getIp();
    }

    @Override
    protected void onDatabaseSaved() {
        super.onDatabaseSaved();
        startFragment(ECCDebugAddDeviceFragment.class, true);
    }

    @Override
    protected void onIpChanged(EditText et, Editable editable, int i) {
        // Stores the text before checking it, so mIp follows the field even when the input is
        // invalid.
        mIp[i] = editable.toString();
        handleIp(editable.toString(), i, false);
    }

    @Override
    protected void onViewsBound(View v) {
        super.onViewsBound(v);
        etIp = (EditText) findViewById(R.id.et_ip_address);
        etSubnetMask = (EditText) findViewById(R.id.et_subnet_mask);
        etGateway = (EditText) findViewById(R.id.et_default_gateway);
        etPrimaryDNS = (EditText) findViewById(R.id.et_primary_dns);
        etSecondaryDNS = (EditText) findViewById(R.id.et_secondary_nds);

        // setRawInputType only changes the keyboard that is shown, not the key listener, so a "."
        // can still be typed.
        etIp.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        etSubnetMask.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        etGateway.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        etPrimaryDNS.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        etSecondaryDNS.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        addListener();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        getIp();
    }

    @Override
    protected void previous() {
        super.previous();
        startFragment(ECCDebugBasicFragment.class);
    }

    @Override
    protected void setProgress(int progress) {
        sProgress = progress;
    }

    /**
     * Runs on the executor. Success means the reply contains the localized
     * R.string.setting_succeeded text, compared in lower case with Locale.ENGLISH. The result is
     * negated and passed to setLogin.
     */
    private void setIP(final IP address,
                       final IP subnetMask,
                       final IP gateway,
                       final IP primaryDNS,
                       final IP secondaryDNS) {
        mExecutor.submit(() -> {
            showLoading(R.string.fm800_setting_ip);
            String dataZh = mFm800DataRequest.setIpInfo(address, subnetMask, gateway, primaryDNS, secondaryDNS)
                    .getResponseText().toLowerCase(Locale.ENGLISH);

            boolean isSuccess = dataZh.contains(getString(R.string.setting_succeeded).toLowerCase(Locale.ENGLISH));
            setLogin(!isSuccess);

            dismissLoading();

            // On success the parameters replace the remembered values, so saveSetting stores them
            // and later comparisons in setIP start from them.
            if (isSuccess) {
                this.address = address;
                this.subnetMask = subnetMask;
                this.gateway = gateway;
                this.primaryDNS = primaryDNS;
                this.secondaryDNS = secondaryDNS;
                toast(R.string.fm800_set_ip_succeeded);
                saveSetting();
            } else {
                toast(R.string.fm800_set_ip_failed);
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

}
