/*
 * Looks up active device alarms. An alarm definition XML in the app assets is chosen by device
 * type, and optionally by protocol version and UI language. Then the register of every top-level
 * alarm is read through the communicator, and each set bit becomes an AlarmInfo entry that is also
 * inserted through AlarmInfoDao. The protocol version is cached in SharedPreferences under
 * protocolVersionKey; when it is missing, it is read from the device with a raw Modbus frame.
 * Separately, requestUpsData logs a UPS session out on a background thread.
 */
package com.huawei.idcservice.ui.activityControl;

import android.app.Activity;
import android.text.TextUtils;

import com.huawei.idcservice.communicator.NetCol8000Communicator;
import com.huawei.idcservice.configfile.ConfigFileManager;
import com.huawei.idcservice.dao.AlarmInfoDao;
import com.huawei.idcservice.domain.AlarmInfo;
import com.huawei.idcservice.domain.netcol8000.NetCol8000Response;
import com.huawei.idcservice.global.AppConfig;
import com.huawei.idcservice.global.DeviceConnectStore;
import com.huawei.idcservice.global.GlobalEnum;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.protocol.Request;
import com.huawei.idcservice.protocol.https.UPSDataRequest;
import com.huawei.idcservice.util.modbus.ModbusCheck;
import com.huawei.idcservice.protocol.modbus.ModbusUtil;
import com.huawei.idcservice.util.AppConfigUtil;
import com.huawei.idcservice.util.LanguageUtils;
import com.huawei.idcservice.util.SharedPreferencesUtil;
import com.huawei.idcservice.util.xml.AlarmXMLContentHandler;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 告警查询相关的control
 */
public class OperationAlarmActivityControl {

    private Activity activity;

    private UPSDataRequest upsRequest = null;

    /**
     * This is a shared template. requestProtocolVersion copies it on each call before writing the
     * checksum, so the static bytes are never changed.
     */
    private static final byte[] requestTemplate = new byte[] { 0, // Transaction Identifier High
        0, // Transaction Identifier Low
        0, // Protocol Identifier High
        0, // Protocol Identifier Low
        0, // PDU Length High
        5, // PDU Length Low
        1, // slave ID
        0x2b, // Function Code
        0x0e, // MEI Type
        3, // DeviceIDCode
        (byte) 0x87, // Object Identifier
        0x0d, // 校验码高字节，发送前重新计算
        (byte) 0xc4 // 校验码低字节，发送前重新计算
    };

    public OperationAlarmActivityControl(Activity activity) {
        this.activity = activity;
    }

    /**
     * 获取协议版本号
     *
     * @return String
     */
    private String requestProtocolVersion() {
        String ip = DeviceConnectStore.getDeviceHost();
        int port = DeviceConnectStore.getDevicePort();
        byte[] frame = new byte[requestTemplate.length];
        System.arraycopy(requestTemplate, 0, frame, 0, requestTemplate.length);

        ModbusCheck check = ModbusCheck.getInstance();
        // For the 13-byte frame, checkedLength = 11. The checksum covers bytes 0-10 and is written
        // high byte first into bytes 11 and 12.
        int checkedLength = frame.length - 2;
        int crc = check.computeCheck(1, frame, checkedLength);
        frame[checkedLength] = (byte) ((crc >> 8) & (0xff));
        frame[checkedLength + 1] = (byte) (crc & (0xff));

        // send data and receive data
        byte[] recData = new ModbusUtil().sendAndReceive(ip, port, frame);
        // The reply must hold at least the 19-byte header and the 2-byte checksum. A missing or
        // shorter reply gives null and leaves the cached version unchanged.
        if (recData == null || recData.length < 19 + 2) {
            return null;
        }

        // 跳过接收数据开头的19个byte，并去掉末尾2个byte的校验码
        int infoLength = recData.length - 19 - 2;
        // For a 40-byte reply, infoLength = 40 - 19 - 2 = 19. A missing reply, or one shorter
        // than 21 bytes, returns null above, so infoLength is never negative here.
        String info = new String(recData, 19, infoLength, StandardCharsets.UTF_8);
        String protocolVersion;
        try {
            // The version is the part after '=' in the third ';'-separated field; for example,
            // info "a=1;b=2;ver=P2.02-D1.0" yields "P2.02-D1.0". Fewer than three fields, or no
            // '=', throws an exception that is caught below, so only a parsed value is cached.
            protocolVersion = info.split(";")[2].split("=")[1];
            SharedPreferencesUtil.getInstance().putString("protocolVersionKey",
                    protocolVersion);
        } catch (Exception ex) {
            protocolVersion = null;
        }

        return protocolVersion;
    }

    /**
     * 清除协议版本号缓存
     */
    public void clearProtocolVersion() {
        // Storing null lets getProtocolVersion return null, so the next getAlarmFileName call that
        // needs a version asks the device again.
        SharedPreferencesUtil.getInstance().putString("protocolVersionKey", null);
    }

    /**
     * 获取协议版本号
     *
     * @return String
     */
    public String getProtocolVersion() {
        return SharedPreferencesUtil.getInstance().getString("protocolVersionKey", null);
    }

    /**
     * 退出ups登录: logs the UPS session out when the screen is left
     *
     */
    public void requestUpsData() {
        // Each call submits to a new single-thread executor, so the logout runs off the calling
        // thread. upsRequest is built on first use and reused after that.
        Runnable ups = () -> {
            if (upsRequest == null) {
                upsRequest = new UPSDataRequest(activity);
            }
            upsRequest.logout();
        };
        ExecutorService entry = Executors.newSingleThreadExecutor();
        entry.submit(ups);
    }

    /**
     * 加载告警
     * @param infoDao 告警信息数据库操作
     * @return 告警信息列表
     */
    public List<AlarmInfo> loadAlarmInfos(AlarmInfoDao infoDao) {
        // This uses the alarm file name with no version or language suffix.
        return queryActiveAlarms(infoDao, false);
    }

    /**
     * The name is "alarm" + version code + device + language + ".xml". For example, when a version
     * is needed, the cached value is "P2.02-D2.0", the language index is 1 and the device is D,
     * the name is alarm_P202D00_D_Zh.xml; with no version it is alarmD.xml.
     */
    private String getAlarmFileName(boolean needProtocolVersion) {
        String protocolVersion;
        //Chinese or English language
        String language = "";
        if (needProtocolVersion) {
            String version = getProtocolVersion();
            if (TextUtils.isEmpty(version)) {
                version = requestProtocolVersion();
            }
            // The language suffix is set only when a version was found, so a failed version lookup
            // gives the same name as needProtocolVersion false.
            if (!TextUtils.isEmpty(version)) {
                switch (version) {
                    case "P2.00-D1.0":
                    case "P2.00-D2.0":
                    case "P2.01-D2.0":
                        protocolVersion = "_P200D10_";
                        break;
                    case "P2.02-D1.0":
                    case "P2.02-D2.0":
                        protocolVersion = "_P202D00_";
                        break;
                    // Unlisted versions share the first code, so any non-empty version yields one
                    // of the two codes.
                    default:
                        protocolVersion = "_P200D10_";
                        break;
                }

                switch (LanguageUtils.getLanguageIndex()) {
                    case 0:
                        language = "_En";
                        break;
                    case 1:
                        language = "_Zh";
                        break;
                    default:
                        language = "";
                        break;
                }
                Log.i("", "version: " + version);
            } else {
                protocolVersion = "";
            }
        } else {
            protocolVersion = "";
        }


        // Two device names are mapped to the names their alarm files use; all other names are used
        // as returned.
        String device = GlobalStore.getDeviceTypeName();
        if ("NetCol5000C_3032".equals(device)) {
            device = GlobalEnum.DeviceType.NetCol5000C_30kW32kW.name();
        }
        if ("NetCol8000A".equals(device)) {
            device = "NetCol8000A_90KW";
        }
        final String alarmFileName = "alarm" + protocolVersion + device + language + ".xml";
        Log.i("", "alarm file: " + alarmFileName);
        return alarmFileName;
    }

    /**
     * 查询当前激活的告警
     * @param infoDao 告警信息数据库操作
     * @param needProtocolVersion 是否需要协议版本号
     * @return 告警信息列表
     */
    public List<AlarmInfo> queryActiveAlarms(AlarmInfoDao infoDao, boolean needProtocolVersion) {
        // A null DAO is replaced with one built on the activity, so the inserts in
        // collectActiveAlarms always have a target.
        if (infoDao == null) {
            infoDao = new AlarmInfoDao(activity);
        }

        List<AlarmInfo> deviceAlarmActiveAlarms = new ArrayList<>();
        // 获取alarm.xml文件名
        final String fileName = getAlarmFileName(needProtocolVersion);
        final List<AlarmInfo> alarmInfoList = parseAlarmFile(fileName);
        final NetCol8000Communicator communicator = new NetCol8000Communicator();
        // A missing or unparseable alarm file leaves alarmInfoList null and the result empty.
        if (alarmInfoList != null) {
            for (AlarmInfo alarmInfo : alarmInfoList) {
                // Sends one get request per top-level alarm, reading the register address from its
                // XML definition. The other arguments are the same for every alarm.
                Request request = new Request();
                request.buildGetRequest(DeviceConnectStore.getModbusDeviceAddress(),
                        "3",
                        alarmInfo.getRegAddr(),
                        "1", "1", "2", "1", "0", "0.22.0.0.1");
                NetCol8000Response response = (NetCol8000Response) communicator.sendRequest(request);
                // An alarm with no response, or no result info, is skipped without error.
                if (response != null && response.getResultInfo() != null) {
                    final String data = response.getResultInfo().getValue();
                    // The register value arrives as numeric text; for example, "5.0" gives status
                    // 5. Text that is not numeric throws NumberFormatException out of this method.
                    // When the status is 0, no sub-alarm is checked.
                    int status = (int) Float.valueOf(data).floatValue();
                    if (status != 0) {
                        deviceAlarmActiveAlarms.addAll(collectActiveAlarms(infoDao, alarmInfo, data));
                    }
                }
            }
        }
        return deviceAlarmActiveAlarms;
    }

    private List<AlarmInfo> collectActiveAlarms(AlarmInfoDao infoDao, AlarmInfo baseAlarmInfo, String alarmValue) {
        List<AlarmInfo> baseAlarmInfoList = new ArrayList<>();
        java.util.Collection<AlarmInfo> infoList = baseAlarmInfo.getSubLists();
        // Each sub-alarm whose bit is set is tagged with the current device type name, added in
        // list order and inserted on every call.
        for (AlarmInfo info : infoList)
        {
            if (isBitSet(info.getBitOffset(), alarmValue))
            {
                info.setDevice(GlobalStore.getDeviceTypeName());
                // 添加到列表中
                baseAlarmInfoList.add(info);

                // 插入数据库
                // 这边添加的是告警的具体信息，而不是父告警信息
                infoDao.insert(info);
            }
        }
        return baseAlarmInfoList;
    }

    private boolean isBitSet(int offset, String data) {
        // The float from the text is narrowed to int and then to a 16-bit short. So "5.0" gives
        // binary 101, with offsets 0 and 2 set and offset 1 clear, while "65535" becomes -1, whose
        // sign extension makes every offset from 0 to 31 read as set.
        int value = (short) Float.parseFloat(data);
        return ((value >> offset) & 1) != 0;
    }

    private List<AlarmInfo> parseAlarmFile(String fName) {
        InputStream is = null;
        InputSource inputSource = null;
        try {
            is = activity.getResources().getAssets().open("modbus" + File.separator + fName);
            AlarmXMLContentHandler alarmHandler = new AlarmXMLContentHandler();
            XMLReader xmlParser = null;
            if (ConfigFileManager.createXmlReader() != null) {
                xmlParser = ConfigFileManager.createXmlReader();
            }


            if (null != is && xmlParser != null) {
                AppConfig appConfig = new AppConfigUtil().getAppConfig();
                // External general and parameter entities are turned off before parsing. Each
                // feature name is the configured namespace prefix plus the suffix shown.
                xmlParser.setFeature(appConfig.getDomain().getXmlNameSpace() + "external-general-entities", false);
                xmlParser.setFeature(appConfig.getDomain().getXmlNameSpace() + "external-parameter-entities", false);
                xmlParser.setContentHandler(alarmHandler);
                inputSource = new InputSource(is);
                xmlParser.parse(inputSource);
                // The handler's list is returned only after a full parse. A null stream or parser,
                // a SAX error or an IO error each give null.
                return alarmHandler.getaAlarmInfoList();
            }
        } catch (SAXException saxException) {
            Log.d("", saxException.getMessage());
        } catch (IOException ioException) {
            Log.d("", ioException.getMessage());
        } finally {
            // Runs whether parsing succeeded, failed or was never attempted.
            ConfigFileManager.closeStream(is);
            if (inputSource != null) {
                ConfigFileManager.closeStream(inputSource.getByteStream());
            }
        }
        return null;
    }
}
