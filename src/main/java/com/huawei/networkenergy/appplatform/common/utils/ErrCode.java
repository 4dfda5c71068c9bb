/*
 * Defines the numeric result codes used across the platform as plain int constants, with no text
 * or lookup attached, so a code is recognised only by its exact value. OK is zero, and every other
 * code is a positive 24-bit value made of three hexadecimal byte fields: the top byte is the
 * cluster, the middle byte the module and the low byte the error. For example, 0X030105 splits
 * into cluster 03, module 01 and error 05, and its decimal value is 196869. Since each field is a
 * hex byte, decimal values do not show the grouping; the module banners follow the middle byte.
 */
package com.huawei.networkenergy.appplatform.common.utils;

/**
 * 错误码
 *
 */
public class ErrCode {
    /**
     * Zero is the only value whose cluster byte is 00, because all other codes use clusters 01 to
     * 03. Any nonzero code names a specific outcome, and some of those outcomes are successes.
     */
    public static final int OK = 0;

    // 错误号 格式：
    // 聚类（两位）+ 模块（两位）+ 错误（两位）
    // 下面模块错误请保持顺序递增，不要重复错误号，方便查找错误码
    // =============BLUETOOTH MODULE================
    // 0100XX 聚类----------------------
    public static final int BLUETOOTH_CONNECT_PRAR_ERROR = 0X010001;

    /**
     * Shares cluster 01 and module 00 with the code above and has error byte 02, which is 65538 in
     * decimal.
     */
    public static final int BLUETOOTH_IS_CONNECTTING_ERROR = 0X010002;

    // =============TCP MODULE================
    // 0101XX 聚类----------------------
    public static final int TCP_CONNECT_PRAR_ERROR = 0X010101;

    /**
     * Uses module byte 01 of cluster 01, like the TCP parameter code, so its decimal value is
     * 65536 + 256 + 2 = 65794.
     */
    public static final int SEND_DATA_ERROR = 0X010102;

    /**
     * The SSID and network-join codes also carry module byte 01, so by value they fall in the TCP
     * group rather than in a module of their own.
     */
    public static final int INVALID_SSID = 0X010103;

    public static final int ADD_NETWOKR_FAIL = 0X010104;

    public static final int CONNECT_NETWORK_FAIL = 0X010106;

    public static final int SSID_NOT_EXIST = 0X010105;

    /**
     * Taking (value >> 8) & 0xFF gives 01 for every code from 0X010101 through 0X010108.
     */
    public static final int CONNECT_TIME_OUT = 0X010107;

    public static final int CONNECT_WRONG_PWD = 0X010108;

    // =============USB MODULE================
    // 0103XX 聚类----------------------
    public static final int USB_NOT_INIT_ERROR = 0X010301;

    /**
     * USB codes use module byte 03; 0X010302 is 65536 + 768 + 2 = 66306.
     */
    public static final int USB_GET_PERMISSION_ERROR = 0X010302;

    public static final int USB_CHECK_PERMISSION_ERROR = 0X010303;

    /**
     * The name reads as a waiting state, but the code is encoded in the USB range with error byte
     * 04.
     */
    public static final int WAIT_PERMISSION = 0X010304;

    // =============MODBUS COMMON MODULE================
    // 0200XX 聚类----------------------
    public static final int MODBUS_RESPONSE_TIME_ERROR = 0X020001;

    // BTS文件上传
    public static final int MODBUS_UPLOAD_FILE_SIZE_ERR = 0X020100;

    /**
     * Upload codes sit in module byte 01 of cluster 02 and begin at error 00 with the size code,
     * so this code is error 01, or 131329 in decimal.
     */
    public static final int MODBUS_UPLOAD_RESP_FRAME_TOO_SHORT = 0X020101;

    public static final int MODBUS_UPLOAD_FILE_TYPE_NOT_MATCH = 0X020102;

    public static final int MODBUS_UPLOAD_FRAME_INDEX_NOT_MATCH = 0X020103;

    public static final int MODBUS_UPLOAD_FILE_CRC_ERR = 0X020104;

    public static final int MODBUS_UPLOAD_FILE_START_FAIL = 0X020105;

    public static final int MODBUS_UPLOAD_DATA_REQUEST_FAIL = 0X020106;

    public static final int MODBUS_UPLOAD_FILE_END_FAIL = 0X020107;

    public static final int MODBUS_UPLOAD_FILE_FORCE_STOP = 0X020108;

    /**
     * This is error byte 09, the highest upload code; a further code would be 0A, not 10, because
     * the field is hexadecimal.
     */
    public static final int MODBUS_UPLOAD_FRAME_LEN_IS_ZERO = 0X020109;

    // =============LINK_MONTIOR MODULE================
    // 0300XX 聚类----------------------
    public static final int LINK_MONITOR_WIFI_NOT_READY = 0X030001;

    /**
     * Link-monitor codes occupy cluster 03, module 00; this one is 196610.
     */
    public static final int LINK_MONITOR_INVERTER_NOT_FOUNT = 0X030002;

    public static final int LINK_MONITOR_INVERTER_HAS_CONNECTED = 0X030003;

    public static final int LINK_MONITOR_CONNECT_FAIL = 0X030004;

    public static final int LINK_MONITOR_BLUETOOTH_NOT_READY = 0X030005;

    public static final int LINK_MONITOR_TCP_PARA_ERROR = 0X030006;

    /**
     * Its value differs from the USB codes of cluster 01, so the same USB permission topic gets a
     * separate code when the link monitor reports it.
     */
    public static final int LINK_MONITOR_GET_USB_PERMISSION_ERROR = 0X030007;

    public static final int LINK_MONITOR_USB_INSTANCE_NULL_ERROR = 0X030008;

    public static final int LINK_MONITOR_NOT_INIT = 0X030009;

    /**
     * Error byte 0A comes right after 09 because the field is hex; the value is 196618, one more
     * than LINK_MONITOR_NOT_INIT.
     */
    public static final int LINK_MONITOR_NO_MATCH_ESN = 0X03000A;


    // =============PARAMS_MGMR MODULE================
    // 0302XX 聚类----------------------
    public static final int PARAMS_MGMR_DATA_PROTOCOL_ERR = 0X030200;



    // =============FILE_LOAD MODULE================
    // 0303XX 聚类----------------------

    public static final int FILE_LOAD_NOT_IDLE = 0X030300; // 当前状态非空闲状态，不允许加载

    /**
     * File-load codes use module byte 03 and begin at error 00, so this code is 196608 + 768 + 1 =
     * 197377.
     */
    public static final int FILE_LOAD_STATUS_ERR = 0X030301; // 加载模块繁忙

    public static final int FILE_LOAD_START_ERR = 0X030302; // 加载开始分包失败

    public static final int FILE_LOAD_CHECK_FRAME_ERR = 0X030303; // 加载帧校验失败

    public static final int FILE_LOAD_FINISH_ERR = 0X030304; // 加载结束分包失败

    public static final int FILE_LOAD_NO_NEED_LOAD = 0X030305; // 设备不需要加载

    public static final int FILE_LOAD_FILE_CONTENT_ERR = 0X030306; //文件内容错误

    public static final int FILE_LOAD_SEND_DATA_ERR = 0X030307; // 加载数据分包失败

    /**
     * Error byte 0x13 is 19. The file-load codes jump from error 07 to 0x10, and no codes with
     * error bytes 08 to 0F are assigned in this module.
     */
    public static final int FILE_LOAD_EQUIP_BUSY = 0X030313; // 设备端忙

    public static final int FILE_LOAD_REBOOT_ERR = 0X030317; // 设备加载后重启失败

    /**
     * This reports success but is not OK, so a check against OK alone would treat it as a failure.
     */
    public static final int FILE_LOAD_REBOOT_SUCCESS = 0X030318; // 设备加载后重启成功，需要APP用户扫描设备

    public static final int FILE_LOAD_RECOVER_CONFIG_COMPLETE = 0X030319; // 设备恢复出厂配置成功

    public static final int FILE_LOAD_RECOVER_CONFIG_ERROR = 0X03031A; // 设备恢复出厂配置失败

    public static final int FILE_LOAD_SUCCESS_NEED_REBOOT = 0X030315; // 设备加载成功，需要重启

    public static final int FILE_LOAD_COMPLETE = 0X030314; // 设备加载后无需重启且已生效

    public static final int FILE_LOAD_COMPLETE_PROMPT_FORMAT_UNKNOWN = 0X030316; //加载升级包成功，文件格式未知。

    /**
     * Error byte 0x10 is 16, so this value is 197392, above every file-load code from 00 to 07.
     */
    public static final int FILE_LOAD_RESPONSE_DATA_LEN_ERR = 0X030310; // 加载返回数据长度错误

    public static final int FILE_LOAD_PROTOCOL_ERR = 0X030311;  // 文件加载协议解析错误

    /**
     * Error byte 0x12 gives 197394; the only thing separating it from UPGRADE_TIMEOUT is the
     * module byte, 03 against 06.
     */
    public static final int FILE_LOAD_TIMEOUT = 0X030312;  // 文件加载超时



    // =============UPGRADE MODULE================
    // 0306XX 聚类----------------------
    public static final int UPGRADE_CONSULT_ERR = 0X030602; // 升级——协商失败

    /**
     * Upgrade codes use module byte 06; 0X030600 is 196608 + 1536 = 198144.
     */
    public static final int UPGRADE_NOT_IDLE = 0X030600; // 升级——非空闲状态，不允许升级

    public static final int UPGRADE_STATUS_ERR = 0X030601; // 升级状态错误；

    public static final int UPGRADE_ACTIVE_ERR = 0X030603; // 升级激活失败

    public static final int UPGRADE_GET_PROGRESS_ERR = 0X030604; // 升级——请求进度错误

    public static final int UPGRADE_NO_NEED_UPGRADE = 0X030605; // 升级——设备不需要升级

    public static final int UPGRADE_PACKAGE_ERR = 0X030606; // 升级——升级包错误

    public static final int UPGRADE_ERR_ALREADY_UPGRADING = 0X030607; // 升级已经在执行中，且升级包一致

    public static final int UPGRADE_CANNOT_UPGRADE = 0X030608; // 可升级系统集件列表无

    /**
     * Like the file-load codes, the upgrade codes go on at error 0x10 after 0x08; the module byte
     * is what separates 0X030610 from 0X030310.
     */
    public static final int UPGRADE_RESPONSE_DATA_LEN_ERR = 0X030610; // 升级返回数据长度错误

    public static final int UPGRADE_PROTOCOL_ERR = 0X030611;  // 升级协议解析错误

    public static final int UPGRADE_TIMEOUT = 0X030612;  // 升级超时



    public static final int UPGRADE_GET_RESPONSE_CONTENT_ERR = 0X030615; // 升级获取返回内容错误

    public static final int UPGRADE_GET_UPLOAD_STATE_ERR = 0X030616; // 获取升级包上传状态返回内容错误

    public static final int UPGRADE_STATE_BUSY = 0X030617; // 升级包上传状态正在上传.

    /**
     * Error byte 0x18 is 24, so the value is 198168.
     */
    public static final int UPGRADE_FAIL = 0X030618; //升级失败

    public static final int UPGRADE_GET_FILE_LIST_FAIL = 0X030619; //获取文件列表失败

    public static final int UPGRADE_ACTIVATE_FAIL = 0X03061A; //激活升级包失败

    public static final int UPGRADE_DELETE_PACK_FAIL = 0X03061B; //升级包删除失败



    public static final int UPGRADE_NO_EQUIP_NEED_UPGRADE = 0X03061C; //没有待升级的设备

    public static final int UPGRADE_PARAMS_ERR = 0X03061D; //升级参数错误

    public static final int UPGRADE_SUBPACK_OVER_LIMIT = 0X03061E; // 升级失败，分包重传个数超过限制

    /**
     * 0X03061F is the last code with an error byte from 0x10 to 0x1F, in decimal 198175; the codes
     * below go on from 0x20.
     */
    public static final int UPGRADE_PACK_SIGNATURE_FAIL = 0X03061F; // 升级包签名校验失败

    public static final int UPGRADE_SUBPACK_REPEAT = 0X030620; //分包重传

    public static final int UPGRADE_PACK_ABNORMAL = 0X030621; // 升级包异常

    public static final int UPGRADE_SPACE_NOT_ENOUGH = 0X030622; // 设备存储空间不足

    /**
     * Failures and successes share the upgrade range, so success can only be told by the exact
     * value, never by a sub-range.
     */
    public static final int UPGRADE_SUCCESS = 0X030623; // 升级成功

    public static final int UPGRADE_MONITOR_SUCCESS = 0X030624; // 开始监控升级



    public static final int UPGRADE_GET_FILE_LIST_SUCCESS = 0X030625; // 升级文件列表获取成功

    public static final int UPGRADE_DELETE_PACK_SUCCESS = 0X030627; // 升级文件删除成功

    public static final int UPGRADE_UPLOAD_SUCCESS = 0X030626; // 升级文件上传成功

    public static final int UPGRADE_UPLOAD_FAIL = 0X030628; // 升级文件上传失败

    public static final int UPGRADE_GET_UPGRADE_STATE_SUCCESS = 0X03062A; // 获取升级状态返回成功

    /**
     * Error byte 0x2F is 47, the highest upgrade code, in decimal 198191.
     */
    public static final int UPGRADE_GET_UPGRADE_STATE_ERR = 0X03062F; // 获取升级状态返回失败

    public static final int UPGRADE_GET_UPLOAD_STATE_SUCCESS = 0X030629; // 获取文件上传状态成功



    // =============HTTPS MODULE==================
    // 0202XX HTTPS client相关错误码

    public static final int HTTPS_INIT_FAIL = 0X020200;

    /**
     * HTTPS codes reuse cluster 02 with module byte 02, next to the upload codes in module 01;
     * 0X020201 is 131585.
     */
    public static final int HTTPS_REQUEST_NOT_BE_SEND = 0X020201;

    public static final int HTTPS_REQUEST_CANCELED = 0X020202;

    public static final int HTTPS_UPLOAD_FAIL = 0X020203;

    public static final int HTTPS_FILE_NOT_EXIST = 0X020204;

    public static final int HTTPS_WRITE_FILE_EXCEPTION = 0X020205;

    public static final int HTTPS_REQUEST_RESPONSE_FAIL = 0X020206;

    public static final int HTTPS_PARSE_RESPONSE_EXCEPTION = 0X020207;

    public static final int HTTPS_CERTIFICATE_EXPIRED = 0X020208;

    public static final int HTTPS_CERTIFICATE_INVALID = 0X020209;

    /**
     * Error byte 0A follows HTTPS_CERTIFICATE_INVALID at 09, giving 131594.
     */
    public static final int HTTPS_FILE_LIST_EMPTY = 0X02020A;

    public static final int HTTPS_LOAD_CERT_ERROR = 0X02020B;

    // =============ALARM MODULE==================
    // 030AXX 聚类
    public static final int ALARM_MANAGER_INPUT_PARA_ERR = 0X030A01;

    /**
     * Alarm codes take module byte 0A, which is 10, of cluster 03; 0X030A02 is 196608 + 2560 + 2 =
     * 199170.
     */
    public static final int ALARM_MANAGER_GET_RESPONSE_ERR = 0X030A02;

    // =============PARAM_CONFIG MODULE==================
    // 030BXX 聚类
    public static final int PARAMETER_CONFIG_GET_BYTES_ERR = 0X030B00; // 参数配置-获取二进制信息异常（解析配置文件）

    /**
     * Parameter-configuration codes use module byte 0B and begin at error 00, so this code is
     * 199425.
     */
    public static final int PARAMETER_CONFIG_SIG_TYPE_ERR = 0X030B01; // 参数配置信号类型错误

    public static final int PARAMETER_CONFIG_SIG_VALUE_NULL = 0X030B02; // 参数配置信号值为空

    public static final int PARAMETER_CONFIG_DB_QUERY_ERR = 0X030B03;

    // =============USER_MGR MODULE==================
    // 0301XX 聚类
    public static final int USER_MGR_CHALLENGE_EMAP_MAC_CHECK_ERROR = 0X030100;

    /**
     * User-manager codes use module byte 01 of cluster 03, which places them by value between the
     * link-monitor codes (00) and the params codes (02); this code is 196865.
     */
    public static final int USER_MGR_CHALLENGE_APP_MAC_CHECK_ERROR = 0X030101;

    public static final int USER_MGR_RELOGIN_ERROR = 0X030102;

    public static final int USER_MGR_MODIFY_PWD_ERROR = 0X030103;

    public static final int USER_MGR_LOGGING_IN = 0X030104;

    public static final int USER_MGR_LOGIN_ERROR = 0X030105;

    public static final int USER_MGR_LOGIN_CHECK_ERROR = 0X030106;

    public static final int USER_MGR_RECERT_FAIL = 0X030107;

    public static final int USER_MGR_RECERT_PARAM_ERROR = 0X030108;

    public static final int USER_MGR_GET_RECERT_ENABLE_FAIL = 0X030109;

    public static final int USER_MGR_RECERT_PWD_ERR = 0X03010A;

    public static final int USER_MGR_RECERT_USER_LOGOUT_PWD_ERR = 0X03010B;

    public static final int USER_MGR_RECERT_SESSION_INVALID = 0X03010C;

    public static final int USER_MGR_RECERT_GET_SESSION_FAIL = 0X03010D;

    /**
     * No codes with error bytes 0E or 0F are assigned in this module, so numbering resumes at 0x10
     * (16), and this code is 196880.
     */
    public static final int USER_MGR_MOD_INTERNAL_ERROR = 0X030110;

    public static final int USER_MGR_MOD_SOCKET_ERROR = 0X030111;

    public static final int USER_MGR_MOD_DATA_LEN_ERROR = 0X030112;

    public static final int USER_MGR_LOGOUT_ERROR = 0X030113;

    public static final int USER_MGR_LOGOUT_CHECK_ERROR = 0X030114;

    public static final int USER_MGR_GET_VERIFY_STATE_ERROR = 0X030115;

    public static final int USER_MGR_GET_VERIFY_CODE_ERROR = 0X030116;

    public static final int USER_MGR_GET_VERIFY_IMAGE_ERROR = 0X030117;

    public static final int USER_MGR_GET_USER_STATE_ERROR = 0X030119;

    public static final int USER_MGR_CLEAR_USER_STATE_ERROR = 0X03011A;

    public static final int USER_MGR_TOO_MANY_USERS_LOGIN = 0X030118;

    public static final int USER_MGR_USER_TIMEOUT_LOGOUT_ERROR = 0X03011B;

    public static final int USER_MGR_GET_USER_LOGOUT_TIME_ERROR = 0X03011C;

    public static final int USER_MGR_NOTIFY_NOT_PROMPT_CHANGE_PWD_ERROR = 0X03011D;  //通知不再提示修改密码失败

    public static final int USER_MGR_USER_NAME_EMPTY = 0X03011E;   //用户名为空

    public static final int USER_MGR_GET_USER_PRIV_ERROR = 0X03011F;    //用户权限异常

    public static final int USER_MGR_INPUT_PARA_ERROR = 0X030120;  //参数错误

    /**
     * Error byte 0x21 is 33, the highest user-manager code, in decimal 196897.
     */
    public static final int USER_MGR_GET_CSRF_INFO_ERROR = 0X030121;  //获取不到安全信息 CSRF




    // =============TIME MANAGER MODULE==================
    // 0311XX 聚类
    public static final int TIME_MANAGER_GET_TIME_ERROR = 0X031100;

    /**
     * Time-manager codes use module byte 0x11 (17); 0X031101 is 196608 + 4352 + 1 = 200961.
     */
    public static final int TIME_MANAGER_GET_TIMEZONE_ERROR = 0X031101;

    public static final int TIME_MANAGER_GET_NTP_SERVER_PARA_ERROR = 0X031102;

    public static final int TIME_MANAGER_SET_TIME_ERROR = 0X031103;

    public static final int TIME_MANAGER_SET_TIMEZONE_ERROR = 0X031104;

    public static final int TIME_MANAGER_SET_NTP_SERVER_PARA_ERROR = 0X031105;

    // =============OPERATE MODULE==================
    // 0310XX 聚类
    public static final int OPERATE_INPUT_PARAMETER_ERROR = 0X031000;

    /**
     * Operate codes use module byte 0x10, just below the time manager's 0x11, so 0X031001 is
     * 200705.
     */
    public static final int OPERATE_CREATE_DIR_ERROR = 0X031001;

    public static final int OPERATE_CREATE_FILE_ERROR = 0X031002;

    public static final int OPERATE_COPY_NONE_FILE_ERROR = 0X031003;

    public static final int OPERATE_IO_EXCEPTION_ERROR = 0X031004;

    /**
     * The highest operate code, at 200709.
     */
    public static final int OPERATE_ZIP_ERROR = 0X031005;

    // =============FILE UPLOAD MODULE==================
    // 0304XX 聚类
    public static final int FILE_UPLOAD_START_ERR = 0X030400;

    /**
     * File-upload codes use module byte 04 and begin at error 00, so this code is 197633.
     */
    public static final int FILE_UPLOAD_OTHER_USER_DOING = 0X030401;

    public static final int FILE_UPLOAD_CURRENT_USER_UPLOADING_OTHER_FILE = 0X030402;

    public static final int FILE_UPLOAD_GET_PROGRESS_ERR = 0X030403;

    public static final int FILE_UPLOAD_ERR = 0X030404;

    public static final int FILE_UPLOAD_GET_PACK_NAME_ERR = 0X030405;

    public static final int FILE_UPLOAD_PARAM_EMPTY = 0X030406;

    public static final int FILE_UPLOAD_UNKNOWN_REQUEST = 0X030407;

    public static final int FILE_UPLOAD_SAVED_PATH_EMPTY = 0X030408;

    public static final int FILE_UPLOAD_CREATE_DIRECTORY_ERROR = 0X030409;

    public static final int FILE_UPLOAD_CREATE_DIRECTORY_EXCEPTION = 0X03040A;

    public static final int FILE_UPLOAD_UNENCRYPT_CONFIG_FILE_START_ERROR = 0X03040B;

    /**
     * Error byte 0C is 12, the last file-upload code, at 197644.
     */
    public static final int FILE_UPLOAD_UNENCRYPT_CONFIG_FILE_GET_PROGRESS_ERROR = 0X03040C;

    // =============ENCRYPT UTILS MODULE==================
    // 0320XX 聚类
    public static final int ENCRYPT_CONTEXT_IS_NULL = 0X032000;

    /**
     * Encrypt-utility codes use module byte 0x20 (32), the highest module in cluster 03; 0X032001
     * is 204801.
     */
    public static final int ENCRYPT_ALIAS_IS_EMPTY = 0X032001;

    public static final int ENCRYPT_DATA_IS_EMPTY = 0X032002;

    /**
     * Error byte 03 ends the encrypt range at 204803, which is the largest value in this class.
     */
    public static final int ENCRYPT_UNRECOVERABLE_EXCEPTION = 0X032003;

}
