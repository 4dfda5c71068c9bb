/*
 * Runs a user login against the device over the Modbus TCP socket and records the outcome.
 * loginByModbusTcp points the shared SocketManager at the host and port held in
 * DeviceConnectStore, reconnects if needed, sends the frame built by parseBytes and hands the
 * reply to parseData. parseData fills checkResult and permissionsAging and updates the locked flag
 * in GlobalStore. On a rejected login it sets functionCode to FUN_ERROR and a localized
 * exceptionInfo. Callers construct the object, may set custom data, call loginByModbusTcp, then
 * read isException, getExceptionInfo and getPermissionsAgingTime.
 */
package com.huawei.idcservice.domain.netcol8000;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.Target;
import com.huawei.idcservice.global.DeviceConnectStore;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.protocol.Request;
import com.huawei.idcservice.protocol.modbus.SocketManager;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * 串口登录数据领域
 * 
 */
public class LoginData {
    /**
     * 正常收发数据的头长度
     */
    public static final int NORMAL_HEAD_LEN = 6;

    /**
     * 异常的头长度
     */
    public static final int ERROR_HEAD_LEN = 3;

    /**
     * 功能码,文件传输 16进制：41
     */
    public static final byte FUN_FILE_TRANS = 0X41;

    /**
     * 功能码,异常标识 16进制：C1
     */
    public static final byte FUN_ERROR = (byte)0xc1;

    /**
     * 验证码成功
     */
    private static final byte SUCCESS = (byte)0x00;

    /**
     * 非法用户或者密码错误
     */
    private static final byte INVALID = (byte)0x01;

    /**
     * 密码错误
     */
    private static final byte WRONG_PSD = (byte)0x02;

    /**
     * 用户被锁
     */
    private static final byte USER_LOCKED = (byte)0x03;

    /**
     * 工厂设置
     */
    private static final byte FACTORY_SETTING = (byte)0x04;

    /**
     * 一分钟
     */
    private static final byte EFFECTIVE_TIME_ONE = (byte)0x01;

    /**
     * 十分钟
     */
    private static final byte EFFECTIVE_TIME_TWO = (byte)0x02;

    /**
     * 三十分钟
     */
    private static final byte EFFECTIVE_TIME_THREE = (byte)0x03;

    /**
     * 六十分钟
     */
    private static final byte EFFECTIVE_TIME_FOUR = (byte)0x04;

    /**
     * 用户名
     */
    public String name;

    /**
     * 用户密码
     */
    public String password;

   /**
     * 地址
     */
    protected byte deviceAddress;

    /**
     * 功能码
     */
    protected byte functionCode = FUN_FILE_TRANS;

    /**
     * 子功能码 登录功能，16进制：0B
     */
    protected byte subFunctionCode = 0x0b;

    /**
     * 用户自定义数据
     */
    private byte[] customData;

    /**
     * 数据领域的长度
     */
    private byte dataLength;

    /**
     * 验证码返回的值 0X00/0X01/0X02/0X03/0X04
     */
    private byte checkResult;

    /**
     * 权限期限 0X01/0X02/0X03/0X04
     */
    private byte permissionsAging;

    /**
     * 异常信息
     */
    private String exceptionInfo = "";

    /**
     * 权限变更时间
     */
    private int permissionsAgingTime;

    /**
     * 构造方法
     * 
     * @param name 用户名
     * @param password 用户密码
     * @param deviceAddress 设备地址
     */
    public LoginData(String name, String password, byte deviceAddress) {
        // subFunctionCode keeps its default login value 0x0b, and functionCode stays
        // FUN_FILE_TRANS.
        super();
        this.name = name;
        this.password = password;
        this.deviceAddress = deviceAddress;
    }

    /**
     * 构造方法
     * @param deviceAddress 设备地址
     * @param subFunctionCode 子功能码
     */
    public LoginData(byte deviceAddress, byte subFunctionCode) {
        // Leaves name and password null, so parseBytes throws NullPointerException unless both
        // public fields are assigned first.
        super();
        this.deviceAddress = deviceAddress;
        this.functionCode = FUN_FILE_TRANS;
        this.subFunctionCode = subFunctionCode;
    }

    /**
     * 验证码自定义数据
     * 
     * @return 验证码的数据
     */
    public byte[] getCustomData() {
        return customData == null ? null : customData.clone();
    }

    /**
     * 获取异常信息
     * 
     * @return 异常信息
     */
    public String getExceptionInfo() {
        return exceptionInfo;
    }

    /**
     * Seconds derived from the permission code of the last accepted reply; 0 before any reply or
     * for an unknown code.
     */
    public int getPermissionsAgingTime() {
        return permissionsAgingTime;
    }

    /**
     * 是否返回异常
     * 
     * @return 是否返回异常
     */
    public boolean isException() {
        // True when the device answered with FUN_ERROR, and also when parseData set functionCode
        // to FUN_ERROR after a rejected check result.
        return functionCode == FUN_ERROR;
    }

    /**
     * 通过modbus的tcp登录
     */
    public void loginByModbusTcp() {
        // exceptionInfo is assigned only on failure paths, so its initial empty value means
        // success for an instance used once.
        Request request = new Request();
        request.setTarget(new Target(DeviceConnectStore.getDeviceHost(),
            DeviceConnectStore.getDevicePort()));
        SocketManager.getInstance().setTarget(request);
        // One reconnect attempt is made; if the socket is still down, the method stops before
        // building a frame.
        boolean bl = SocketManager.getInstance().isConnected();
        if (!bl) {
            bl = SocketManager.getInstance().reconnect();
        }
        if (!bl) {
            exceptionInfo = GlobalStore.getCurrentActivity().getResources()
                .getString(R.string.connection_fail);
            return;
        }
        // parseBytes returns null only when UTF-8 encoding is unavailable; in that case nothing is
        // sent, but a reply is still awaited.
        ModbusTcpData requestData = parseBytes();
        ModbusTcpData responseData;
        try {
            if (requestData != null) {
                SocketManager.getInstance().sendData(requestData);
            }
            responseData = SocketManager.getInstance().receiveData();
            if (responseData == null) {
                exceptionInfo = GlobalStore.getCurrentActivity().getResources()
                    .getString(R.string.login_fail);
                return;
            }
            // 解析返回的信息
            bl = parseData(responseData.getFrameData());
            if (!bl) {
                exceptionInfo = GlobalStore.getCurrentActivity().getResources()
                    .getString(R.string.login_fail);
            }
        } catch (Exception e) {
            exceptionInfo = GlobalStore.getCurrentActivity().getResources()
                .getString(R.string.login_fail);
        }

    }

    /**
     * 组帧
     * 
     * @return 生成的请求帧信息
     */
    public ModbusTcpData parseBytes() {
        // NORMAL_HEAD_LEN counts the four header bytes plus the two length prefixes. The sizes
        // count the UTF-8 encoded bytes of each field. Example: name "ab" and password "123"
        // give len 11 and dataLength 7, that is, len - 4.
        byte[] nameBytes;
        byte[] passwordBytes;
        try {
            nameBytes = name.getBytes("UTF-8");
            passwordBytes = password.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        int len = NORMAL_HEAD_LEN + nameBytes.length + passwordBytes.length;
        len += customData == null ? 0 : customData.length;
        dataLength = (byte)(len - NORMAL_HEAD_LEN + 2);
        ByteBuffer buffer = ByteBuffer.allocate(len);
        buffer.put(deviceAddress);
        buffer.put(functionCode);
        buffer.put(subFunctionCode);
        buffer.put(dataLength);
        // Each length prefix is a single byte, so the cast keeps only the low 8 bits of the
        // encoded length.
        buffer.put((byte)nameBytes.length);
        buffer.put(nameBytes);
        buffer.put((byte)passwordBytes.length);
        buffer.put(passwordBytes);

        // The custom bytes follow the password without a prefix and are already counted in len and
        // dataLength.
        if (customData != null) {
            buffer.put(customData);
        }
        // 传送具体组织的信息
        return new ModbusTcpData(buffer.array());
    }

    /**
     * 解析返回的信息
     * 
     * @param data 返回的byte数组
     * @return 解析后的数据
     */
    public boolean parseData(byte[] data) {
        if (data == null || data.length < ERROR_HEAD_LEN) {
            return false;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data);

        // 设备地址
        deviceAddress = buffer.get();
        functionCode = buffer.get();
        // 异常标识
        if (functionCode == FUN_ERROR) {
            // An exception reply carries no check result, so parsing stops after the function
            // code.
            exceptionInfo = GlobalStore.getCurrentActivity().getResources()
                .getString(R.string.request_exception);
            return true;
        }
        // 表示子功能吗
        subFunctionCode = buffer.get();
        // 表示数据领域长度
        dataLength = buffer.get();
        // 返回验证码结果 0X00/0X01/0X02/0X03/0X04
        checkResult = buffer.get();
        // Any result other than SUCCESS or FACTORY_SETTING is a rejection: functionCode becomes
        // FUN_ERROR so isException reports it, the message is chosen from the code, and
        // permissionsAging is not read. A code with no case, such as 0x05, sets FUN_ERROR but
        // leaves exceptionInfo unchanged.
        if (checkResult != SUCCESS && checkResult != FACTORY_SETTING) {
            functionCode = FUN_ERROR;
            dealWithCheckResult();
            return true;
        } else {
            // FACTORY_SETTING still counts as a login but sets the global locked flag; SUCCESS
            // clears it.
            if (checkResult == FACTORY_SETTING) {
                GlobalStore.setLocked(true);
            } else {
                GlobalStore.setLocked(false);
            }
        }
        // 权限期限 0X01/0X02/0X03/0X04
        permissionsAging = buffer.get();
        // Reads a sixth byte, so a five-byte accepted reply makes buffer.get throw
        // BufferUnderflowException.
        permissionsAgingTime = dealWithPermissionsAging();
        return true;
    }

    /**
     * Maps the permission code to 1, 10, 30 or 60 minutes and returns seconds; code 0x03 gives 30
     * * 60 = 1800, and any other code gives 0.
     */
    private int dealWithPermissionsAging() {
        byte afterChangeTime = 0;
        switch (permissionsAging) {
        case EFFECTIVE_TIME_ONE:
            afterChangeTime = 1;
            break;
        case EFFECTIVE_TIME_TWO:
            afterChangeTime = 10;
            break;
        case EFFECTIVE_TIME_THREE:
            afterChangeTime = 30;
            break;
        case EFFECTIVE_TIME_FOUR:
            afterChangeTime = 60;
            break;
        default:
            afterChangeTime = 0;
            break;
        }
        // The byte is widened to int before the multiplication, so 60 * 60 = 3600 does not wrap.
        return afterChangeTime * 60;
    }

    /**
     * 对验证码结果进行操作
     */
    private void dealWithCheckResult() {
        // INVALID and WRONG_PSD map to the same message; any other code leaves exceptionInfo
        // unchanged.
        switch (checkResult) {
        case INVALID:
            // 无效用户或者密码错误
            exceptionInfo = GlobalStore.getCurrentActivity().getResources()
                .getString(R.string.invalid_user_or_wrong_password);
            break;
        case WRONG_PSD:
            // 密码错误
            exceptionInfo = GlobalStore.getCurrentActivity().getResources()
                .getString(R.string.invalid_user_or_wrong_password);
            break;
        case USER_LOCKED:
            // 用户锁定
            exceptionInfo = GlobalStore.getCurrentActivity().getResources().getString(R.string.locked_user);
            break;
        default:
            break;
        }
    }

    /**
     * 设置自定义数据
     * 
     * @param customData 自定义数据
     */
    public void setCustomData(byte[] customData) {
        // Stores a copy; parseBytes appends these bytes after the password.
        this.customData = customData == null ? null : customData.clone();
    }
}
