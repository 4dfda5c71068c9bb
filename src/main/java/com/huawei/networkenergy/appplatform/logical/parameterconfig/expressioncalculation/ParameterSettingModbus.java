package com.huawei.networkenergy.appplatform.logical.parameterconfig.expressioncalculation;

import android.content.Context;
import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.ErrCode;
import com.huawei.networkenergy.appplatform.logical.common.config.PublicConfig;
import com.huawei.networkenergy.appplatform.logical.common.signal.common.Signal;
import com.huawei.networkenergy.appplatform.logical.common.signal.common.SignalReadWriteInterface;
import com.huawei.networkenergy.appplatform.logical.common.signal.modbus.ModbusRegisterlReadWrite;
import com.huawei.networkenergy.appplatform.logical.parameterconfig.common.Common;
import com.huawei.networkenergy.appplatform.logical.parameterconfig.common.DatabaseQuery;
import com.huawei.networkenergy.appplatform.logical.parameterconfig.common.LogicalGetSigValueDelegate;
import com.huawei.networkenergy.appplatform.logical.parameterconfig.common.LogicalSetSigValueDelegate;
import com.huawei.networkenergy.appplatform.logical.parameterconfig.common.ParameterSettingProtocol;
import com.huawei.networkenergy.appplatform.protocol.modbus.Modbus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 参数设置模块外部接口实现类
 */
public class ParameterSettingModbus extends ParameterSettingProtocol {
    /**
     * Lazily created by getInstance; every caller shares this one object and the static caches
     * below.
     */
    private static ParameterSettingModbus mInstance = null;

    /**
     * Language under which mGroupSigList was filled; getSignalList clears that cache when
     * PublicConfig reports a different language.
     */
    private static String currentLanguage = "";
    /**
     * Cache of display group lists keyed "deviceId.equipId.displayGroup"; callers only ever
     * receive copies built by cloneSignalList, because later steps change range and enum fields on
     * the signals they get.
     */
    private static Map<String, List<Signal>> mGroupSigList = new HashMap<>();
    /**
     * Cache of the database properties of signals referenced by expressions, keyed by
     * expressionSigKey; filled by backupExpSigList and read by getSignalPropertyFromDb so repeated
     * requests skip the database.
     */
    private static Map<String, Signal> mExpressionSigList = new HashMap<>();

    /**
     * Maps each DeviceProtocol value to its table names, indexed by Common.SigTableType ordinal;
     * it stays null until init runs, so every query path dereferences it only after init.
     */
    private static Map<Integer, List<String>> mDeviceProtocoList = null;
    /**
     * Selects the row of mDeviceProtocoList used for table names; init resets it to V3 and
     * setDeviceProtocol changes it.
     */
    private static int mDeviceProtocol = DeviceProtocol.DEVICE_PROTOCOL_V3;

    /**
     * Modbus protocol handed to every ModbusRegisterlReadWrite that getSigValue and writeSigValue
     * create.
     */
    private static Modbus mProtocol;

    private static int mEquipTypeId = 0;

    /**
     * Equip id given to every ExpressionSignal built in signalConversion.
     */
    private static int mEquipId = 0;
    private String mTag = "param setting";
    /**
     * Set by init and passed to each DatabaseQuery.
     */
    private Context mContext = null;

    /**
     * Set by init; passed to every internal delegate and to each ModbusRegisterlReadWrite created
     * here.
     */
    private Handler mHandler = null;
    /**
     * Per signal key from rangeEnumKey, one [min expression, max expression] pair for each
     * interval of the range expression, in interval order.
     */
    private Map<String, List<String[]>> mRangeExpressList = new HashMap<>();
    /**
     * Runs parallel to mRangeExpressList: for the same key and index it holds the [left bracket,
     * right bracket] characters of that interval.
     */
    private Map<String, List<String[]>> mRangeExpressSymbolList = new HashMap<>();
    /**
     * Per signal key, maps an enum id (as text) to the expression that decides whether that choice
     * is offered.
     */
    private Map<String, Map<String, String>> mEnumExpressList = new HashMap<>();

    /**
     * Separates enum entries, e.g. "[2:X]/[4:Y]" splits into "[2:X]" and "[4:Y]".
     */
    private final static String ENUM_SEPARATOR = "/";
    private final static String ENUM_LEFT_BRACKET = "[";
    private final static String ENUM_RIGHT_BRACKET = "]";
    /**
     * Separates an enum id from its expression inside one entry, e.g. "2:X" gives id "2" and
     * expression "X".
     */
    private final static String ENUM_EXP_SEPARATOR = ":";
    /**
     * Joins an enum resource and id in the rewritten enum list, producing entries such as "[R=2]".
     */
    private final static String ENUM_ID_VALUE_SEPARATOR = "=";

    /**
     * Keys of mDeviceProtocoList; setDeviceProtocol rejects values above DEVICE_PROTOCOL_PID.
     */
    public interface DeviceProtocol {
        /**
         * 协议设备类型：V1协议
         */
        int DEVICE_PROTOCOL_V1 = 0;
        /**
         * 协议设备类型：V2协议
         */
        int DEVICE_PROTOCOL_V2 = 1;
        /**
         * 协议设备类型：V3协议
         */
        int DEVICE_PROTOCOL_V3 = 2;
        /**
         * 协议设备类型：SmartLogger设备
         */
        int DEVICE_PROTOCOL_SMARTLOGGER = 3;
        /**
         * 协议设备类型：PID控制器
         */
        int DEVICE_PROTOCOL_PID = 4;
    }

    /**
     * 获取ParameterSettingModbus的单例对象
     *
     * @return ParameterSettingModbus类的唯一单例对象
     */
    public static synchronized ParameterSettingModbus getInstance() {
        // The method is synchronized, so concurrent first calls cannot create two instances.
        if (mInstance == null) {
            mInstance = new ParameterSettingModbus();
        }

        return mInstance;
    }

    /**
     * 设置协议
     *
     * @param protocol 协议
     */
    public static void setProtocolType(Modbus protocol) {
        // Static and unsynchronized; every read or write object created after this call uses the
        // new protocol.
        mProtocol = protocol;

    }

    /**
     * 按ID查询信号
     *
     * @param deviceId       设备ID
     * @param equipId        设备对象号
     * @param signalIdList   信号id列表List
     * @param callBackDelegate 信号列表
     * @return 返回错误码
     */
    public synchronized int getAppointSignalList(int deviceId, int equipId, List<Integer> signalIdList,
                                                 LogicalGetSigValueDelegate callBackDelegate) {
        Log.i("", "get signal list. " + deviceId + "." + equipId);
        // Uses the Context stored by init, so init has to be called first.
        DatabaseQuery queryDb = new DatabaseQuery(mContext);

        // Picks the base-signal table name for the current protocol; mDeviceProtocoList is null
        // before init, so this line would throw a NullPointerException.
        String tabelName = ParameterSettingModbus.mDeviceProtocoList.get(mDeviceProtocol).get(
            Common.SigTableType.BASE_SIG_TABLE.ordinal());
        List<Signal> baseSigList = queryDb.queryRecord(deviceId, signalIdList, Common.SigTableType.BASE_SIG_TABLE,
            tabelName);
        // queryRecord reports failure as null, which becomes a DB query error; an empty list is
        // not an error and yields an empty delegate result in getSignalValue.
        if (baseSigList == null) {
            Log.e("", "query sig id error.");
            return ErrCode.PARAMETER_CONFIG_DB_QUERY_ERR;
        }

        // Base-table signals run through the same expression chain as display groups, and the
        // signals their expressions reference are also looked up in the base table.
        return getSignalValue(deviceId, equipId, baseSigList, Common.SigTableType.BASE_SIG_TABLE, callBackDelegate);
    }

    /**
     * @param deviceId      设备ID
     * @param equipId       设备对象号
     * @param displayGroup  显示编号
     * @param callBackDelegate 信号列表
     *                      参数显示模块
     * @return 返回错误码
     */
    public synchronized int getDisplayList(int deviceId, int equipId, int displayGroup,
                                           LogicalGetSigValueDelegate callBackDelegate) {
        Log.i("", "get display list. " + deviceId + "." + equipId + "." + displayGroup);

        // Returns a copy of the cached or freshly queried group, so the range and enum rewriting
        // done later never changes the cache.
        List<Signal> displayList = getSignalList(deviceId, equipId, displayGroup);
        if (displayList == null) {
            Log.e("", "query display list error.");
            return ErrCode.PARAMETER_CONFIG_DB_QUERY_ERR;
        }

        // Returns 0 at once; the filtered signal list arrives later through callBackDelegate.
        return getSignalValue(deviceId, equipId, displayList, Common.SigTableType.SET_SIG_TABLE, callBackDelegate);
    }

    /**
     * @param context Context信息
     * @param handler 消息线程
     * @return 返回错误码
     */
    public synchronized int init(Context context, Handler handler) {
        // Context and handler are replaced and the protocol reset to V3 on every call, while the
        // static table map below is built just once.
        mContext = context;
        mHandler = handler;
        mDeviceProtocol = DeviceProtocol.DEVICE_PROTOCOL_V3;
        if (mDeviceProtocoList != null) {
            return 0;
        }

        mDeviceProtocoList = new HashMap<>();
        // Each list holds the base table name first and the set table name second; lookups index
        // it with SigTableType.ordinal(), so this order must match the enum.
        mDeviceProtocoList.put(DeviceProtocol.DEVICE_PROTOCOL_V1,
            Arrays.asList("BaseSig_V1", "SetSig_V1"));
        mDeviceProtocoList.put(DeviceProtocol.DEVICE_PROTOCOL_V2,
            Arrays.asList("BaseSig_V2", "SetSig_V2"));
        mDeviceProtocoList.put(DeviceProtocol.DEVICE_PROTOCOL_V3,
            Arrays.asList("BaseSig", "SetSig"));
        mDeviceProtocoList.put(DeviceProtocol.DEVICE_PROTOCOL_SMARTLOGGER,
            Arrays.asList("BaseSig_SmartLogger", "SetSig_SmartLogger"));
        mDeviceProtocoList.put(DeviceProtocol.DEVICE_PROTOCOL_PID,
            Arrays.asList("BaseSig_Pid", "SetSig_Pid"));

        return 0;
    }

    /**
     * @param protocol 协议
     * @return 返回错误码
     */
    public synchronized int setDeviceProtocol(int protocol) {
        // Values above DEVICE_PROTOCOL_PID are rejected with ErrCode.PARAMS_MGMR_DATA_PROTOCOL_ERR, and
        // the current protocol is left unchanged.
        if (protocol > DeviceProtocol.DEVICE_PROTOCOL_PID) {
            return ErrCode.PARAMS_MGMR_DATA_PROTOCOL_ERR;
        }
        // Later table lookups in getAppointSignalList, getSignalList and getSignalPropertyFromDb
        // use this value.
        mDeviceProtocol = protocol;
        return 0;
    }

    /**
     * @param deviceId       设备ID
     * @param equipId        设备号
     * @param signalList     信号ID
     * @param callBackDelegate 回调接口
     *                       参数设置模块
     * @return 返回错误码
     */
    public synchronized int setSigValue(int deviceId, int equipId, List<Signal> signalList,
                                        LogicalSetSigValueDelegate callBackDelegate) {
        // A null or empty request completes synchronously with an empty state map.
        if (isEmpty(signalList)) {
            // 回调时返回状态信息
            Map<Integer, Signal> stateList = new HashMap<Integer, Signal>();
            callBackDelegate.procSetSigValueResult(stateList);
            return 0;
        }

        // Collects the non-null set expressions in signal order; this list can be shorter than
        // signalList, and refreshListByExpression depends on that same order to match results to
        // signals.
        List<String> setExpressionList = getExpList(Common.ExpressionType.SET_EXP, signalList);
        List<ExpressionSignal> relatedSigList = ExpressionCalculation.getSigList(setExpressionList);
        // A null result means the expressions reference no signals; then entries classified as
        // DisType.SIG are written directly without evaluating any set expression, and customize or
        // group entries are not written.
        if (relatedSigList == null) {
            Map<Integer, List<Signal>> sigList = signalClassification(signalList);
            writeSigValue(equipId, sigList.get(Common.DisType.SIG), callBackDelegate);
            return 0;
        }

        // Properties of the referenced signals come from mExpressionSigList or, for ids not cached
        // yet, from the set-signal table of the current protocol.
        List<Signal> propertyList = getSignalPropertyFromDb(deviceId, relatedSigList,
            Common.SigTableType.SET_SIG_TABLE);
        // Returns 0 at once. The write outcome arrives later through callBackDelegate, and an empty
        // state map is delivered when every signal is blocked.
        return calculateSetExpression(equipId, propertyList, setExpressionList, signalList, callBackDelegate);
    }

    private void addExpression(Signal signal, int type, String expression, Map<Integer, List<String>> expressionList) {
        // Null or empty expressions add nothing, so a type with no expressions gets no bucket
        // unless another signal creates one.
        if (expression == null || expression.equals("")) {
            return;
        }

        // Each expression type gets its own bucket, created on first use.
        List<String> typeExpressionList = expressionList.get(type);
        if (typeExpressionList == null) {
            typeExpressionList = new ArrayList<String>();
            expressionList.put(type, typeExpressionList);
        }

        // 2: 范围表达式，3: 枚举表达式
        if (Common.ExpressionType.RANGE_EXP == type) {
            // Range and enum expressions are split into their sub-expressions here, and the parse
            // also records them in the member maps that procRange and procEnum read later.
            parseRangeExpression(signal, expression, typeExpressionList);
        } else if (Common.ExpressionType.ENUM_EXP == type) {
            parseEnumExpression(signal, expression, typeExpressionList);
        } else {
            // Display expressions are stored whole.
            typeExpressionList.add(expression);
        }
    }

    /**
     * Key of the range and enum expression maps: the group id followed by the signal id.
     */
    private static String rangeEnumKey(Signal signal) {
        // The two ids are concatenated with no separator, e.g. group 12 and signal 34 give "1234".
        return String.valueOf(signal.getGroupId()) + String.valueOf(signal.getSigId());
    }

    /**
     * Key of mExpressionSigList: the device id and the signal id joined by ".".
     */
    private static String expressionSigKey(int deviceId, int sigId) {
        // Example: deviceId 5 and sigId 301 give "5.301".
        return String.valueOf(deviceId) + "." + String.valueOf(sigId);
    }

    private void backupExpSigList(int equipId, List<Signal> signalList) {
        // The first argument is used as the key prefix; getSignalPropertyFromDb passes the device
        // id so its lookups hit these entries.
        for (int index = 0; index < signalList.size(); index++) {
            String signalIdEquipId = expressionSigKey(equipId, signalList.get(index).getSigId());
            // A new Signal is stored rather than the queried object itself.
            Signal signal = new Signal(signalList.get(index));
            mExpressionSigList.put(signalIdEquipId, signal);
        }
    }

    private List<Signal> calculateDisplayExpression(List<Signal> signalList, List<Signal> relatedSigList, int type) {
        // Only signals whose expression for the given level evaluates to exactly "1" are kept; any
        // other result drops the signal.
        List<Signal> displaySigList = new ArrayList<Signal>();
        // relatedSigList is null when the level has no referenced signals, and signalConversion
        // then passes null to the calculator.
        List<ExpressionSignal> expSignalList = signalConversion(relatedSigList);
        for (int index = 0; index < signalList.size(); index++) {
            String expression = getExpressionContent(type, signalList.get(index));
            String result = ExpressionCalculation.calculate(expression, expSignalList);
            if (result.equals("1")) {
                displaySigList.add(signalList.get(index));
            }
        }

        return displaySigList;
    }

    private void calculateRangeEnumExp(int equipId, List<Signal> signalList, Map<Integer, List<Signal>> expressionList,
                                       LogicalGetSigValueDelegate callBackDelegate) {
        // Range and enum related signals are combined so they can be read in one pass; a signal
        // referenced by both appears twice.
        final List<Signal> rangeEnumExpList = getRangeEnumExpList(expressionList);
        if (isEmpty(rangeEnumExpList)) {
            // Without range or enum dependencies, the surviving signals are read directly and the
            // chain ends here.
            getSigValue(equipId, signalList, callBackDelegate);
            return;
        }

        // Reads the related signals first; procRangeEnumResult then rewrites ranges and enum lists
        // with their values before the final read of signalList.
        getSigValue(equipId, rangeEnumExpList, new LogicalGetSigValueDelegate(mHandler) {
            @Override
            public void getCustomizeSigValue(List<Signal> signalList) {
                // Customize signals met while reading the related signals are forwarded to the
                // caller as they appear.
                callBackDelegate.getCustomizeSigValue(signalList);
            }

            @Override
            public void procGetSigValueResult(List<Signal> result) {
                Log.i("", "recv range exp");
                procRangeEnumResult(equipId, result, signalList, callBackDelegate);
            }
        });
    }

    private int calculateSetExpression(int equipId, List<Signal> relatedSigList,
                                       final List<String> setExpressionList, final List<Signal> signalList,
                                       final LogicalSetSigValueDelegate callBackDelegate) {
        // The referenced signals are read before any write, so set expressions are evaluated
        // against current device values.
        getSigValue(equipId, relatedSigList, new LogicalGetSigValueDelegate(mHandler) {
            @Override
            public void getCustomizeSigValue(List<Signal> signalList) {
                // The parameter signalList here shadows the outer one; the outer list is the one
                // used in procGetSigValueResult below.
                callBackDelegate.getCustomizeSigValue(signalList);
            }

            @Override
            public void procGetSigValueResult(List<Signal> result) {
                // Filters the requested signals by the set-expression results; result holds the
                // values of the referenced signals.
                List<Signal> setSigList = refreshListByExpression(signalList, setExpressionList, result);
                // When every signal is blocked, the caller still gets a callback with an empty
                // state map.
                if (setSigList.size() == 0) {
                    Log.e("", "the expression does not pass and cannot be set");
                    Map<Integer, Signal> stateList = new HashMap<Integer, Signal>();
                    callBackDelegate.procSetSigValueResult(stateList);
                    return;
                }

                writeSigValue(equipId, setSigList, callBackDelegate);
            }
        });

        // 0 only means the read was started; the write outcome is delivered later through
        // callBackDelegate.
        return 0;
    }

    private boolean checkDisplayList(List<Signal> signalList, Map<Integer, List<Signal>> classification,
                                     LogicalGetSigValueDelegate callBackDelegate) {
        // Returns true only when there are DisType.SIG signals to read over Modbus; otherwise it
        // completes the delegate synchronously. Group-only lists, and signals outside the
        // classified display types, fall into this first case.
        if (isEmpty(classification.get(Common.DisType.SIG))
            && isEmpty(classification.get(Common.DisType.CUSTOMIZE))) {
            callBackDelegate.procGetSigValueResult(signalList);
            return false;
        }

        if (isEmpty(classification.get(Common.DisType.SIG))) {
            // With only customize signals, the caller first receives them through
            // getCustomizeSigValue and then the whole list.
            callBackDelegate.getCustomizeSigValue(classification.get(Common.DisType.CUSTOMIZE));
            callBackDelegate.procGetSigValueResult(signalList);
            return false;
        }

        return true;
    }

    /**
     * 深度拷贝信号列表
     *
     * @param sigList 信号列表
     * @return 拷贝后的信号列表
     */
    private List<Signal> cloneSignalList(List<Signal> sigList) {
        List<Signal> cloneList = new ArrayList<>();
        for (int index = 0; index < sigList.size(); index++) {
            // Each element is rebuilt with Signal's copy constructor, so the list returned is
            // separate from the cached one.
            Signal sig = new Signal(sigList.get(index));
            cloneList.add(sig);
        }

        return cloneList;
    }

    private String createRange(List<String[]> rangeExpressList, List<String[]> rangeSymbolList,
                               List<Signal> relatedSigList, int gain) {
        // Evaluates each interval's min and max expressions with the referenced signals' values,
        // formats them with the signal gain through Common.getDecimals, wraps them in the saved
        // bracket characters and joins intervals with "U". For example, stored pairs [0, A] and
        // [B, 100] with brackets "[", "]" and "(", ")" produce "[m1,M1]U(m2,M2)", where each m and
        // M is a formatted result.
        List<ExpressionSignal> expSignalList = signalConversion(relatedSigList);
        String range = "";
        for (int index = 0; index < rangeExpressList.size(); index++) {
            // "U" goes before every interval except the first.
            if (index >= 1) {
                range = range + "U";
            }
            String minValue = ExpressionCalculation.calculate(rangeExpressList.get(index)[0], expSignalList);
            String maxValue = ExpressionCalculation.calculate(rangeExpressList.get(index)[1], expSignalList);
            // rangeSymbolList must have an entry at every index of rangeExpressList;
            // parseRangeExpression fills both lists together so they stay aligned.
            range = range + rangeSymbolList.get(index)[0] + Common.getDecimals(minValue, gain) + "," + Common.getDecimals(maxValue,
                gain) + rangeSymbolList.get(index)[1];
        }

        return range;
    }

    private void delegateEmptyList(LogicalGetSigValueDelegate callBackDelegate) {
        // Completes the delegate synchronously with an empty list.
        List<Signal> emptySigList = new ArrayList<Signal>();
        callBackDelegate.procGetSigValueResult(emptySigList);
    }

    private List<String> getExpList(int type, List<Signal> signalList) {
        List<String> expList = new ArrayList<String>();
        for (int index = 0; index < signalList.size(); index++) {
            // Only null expressions are skipped; an empty string is still collected, so the count
            // stays aligned with the null check in refreshListByExpression.
            String expression = signalList.get(index).getSetExp();
            if (expression == null) {
                continue;
            }
            expList.add(expression);
        }
        return expList;
    }

    private String getExpressionContent(int type, Signal signal) {
        String expressionContent = "";
        // Any type not listed below yields an empty expression.
        switch (type) {
            case Common.ExpressionType.DISPLAY_EXP_LEVEL1:
                expressionContent = signal.getFLevelDisExp();
                break;
            case Common.ExpressionType.DISPLAY_EXP_LEVEL2: {
                expressionContent = signal.getSLevelDisExp();
                break;
            }
            case Common.ExpressionType.RANGE_EXP:
                expressionContent = signal.getRange();
                break;
            case Common.ExpressionType.ENUM_EXP: {
                expressionContent = signal.getEnumExp();
                break;
            }
            case Common.ExpressionType.SET_EXP:
                expressionContent = signal.getSetExp();
                break;
            default:
                break;
        }
        return expressionContent;
    }

    private Map<Integer, List<String>> getExpressionList(List<Signal> relatedSigList) {
        Map<Integer, List<String>> expressionList = new HashMap<Integer, List<String>>();
        // Collects only display, range and enum expressions; set expressions are handled
        // separately by setSigValue.
        for (int index = 0; index < relatedSigList.size(); index++) {
            Signal sig = relatedSigList.get(index);
            addExpression(sig, Common.ExpressionType.DISPLAY_EXP_LEVEL1, sig.getFLevelDisExp(), expressionList);
            addExpression(sig, Common.ExpressionType.DISPLAY_EXP_LEVEL2, sig.getSLevelDisExp(), expressionList);
            addExpression(sig, Common.ExpressionType.RANGE_EXP, sig.getRange(), expressionList);
            addExpression(sig, Common.ExpressionType.ENUM_EXP, sig.getEnumExp(), expressionList);
        }
        return expressionList;
    }

    private Map<Integer, List<Signal>> getExpressionRelatedSignalList(int equipId, List<Signal> signalList,
                                                                      Common.SigTableType sigTableType) {
        // These three maps hold parsed range and enum expressions keyed by group and signal id.
        // Entries for this request's signals are dropped and refilled here, then read again later
        // in procRangeEnumResult from an asynchronous callback.
        for (int index = 0; index < signalList.size(); index++) {
            String sigKey = rangeEnumKey(signalList.get(index));
            mRangeExpressList.remove(sigKey);
            mRangeExpressSymbolList.remove(sigKey);
            mEnumExpressList.remove(sigKey);
        }
        // Parsing here also refills the range and enum maps cleared above.
        Map<Integer, List<String>> expressionList = getExpressionList(signalList);
        Map<Integer, List<Signal>> relatedSigList = new HashMap<Integer, List<Signal>>();
        // A type with no expressions, or whose expressions reference no signals, gets no entry;
        // procDisplayList treats that missing entry as nothing to read and evaluates at once.
        for (int index = 0; index < Common.ExpressionType.EXP_MAX; index++) {
            List<String> expressions = expressionList.get(index);
            if (expressions != null) {
                // The first argument is the device id passed in by getSignalValue, and it is
                // forwarded as the key and query id for the property lookup.
                List<Signal> relatedSigs = parseSigListFromExpression(equipId, expressions, sigTableType);
                if (isEmpty(relatedSigs)) {
                    continue;
                }
                relatedSigList.put(index, relatedSigs);
            }
        }

        return relatedSigList;
    }

    private List<Signal> getRangeEnumExpList(Map<Integer, List<Signal>> expressionList) {
        List<Signal> rangeList = expressionList.get(Common.ExpressionType.RANGE_EXP);
        List<Signal> enumList = expressionList.get(Common.ExpressionType.ENUM_EXP);
        List<Signal> rangeEnumExpList = new ArrayList<Signal>();
        // Range signals come first and enum signals after them.
        if (!isEmpty(rangeList)) {
            rangeEnumExpList.addAll(rangeList);
        }
        if (!isEmpty(enumList)) {
            rangeEnumExpList.addAll(enumList);
        }
        return rangeEnumExpList;
    }

    /**
     * 根据具体参数获取信号值函数入口
     *
     * @param equipId        设备号
     * @param signalList     信号列表
     * @param callBackDelegate 回调接口
     */
    private void getSigValue(final int equipId, final List<Signal> signalList,
                             final LogicalGetSigValueDelegate callBackDelegate) {
        // Empty input completes the delegate synchronously with an empty list.
        if (isEmpty(signalList)) {
            delegateEmptyList(callBackDelegate);
            return;
        }
        final Map<Integer, List<Signal>> classification = signalClassification(signalList);
        // Returns early when there is nothing to read over Modbus; checkDisplayList has then
        // already called the delegate.
        if (!checkDisplayList(signalList, classification, callBackDelegate)) {
            return;
        }
        // A new read object is made for each request and bound to the shared handler and protocol.
        ModbusRegisterlReadWrite sigReadWrite = new ModbusRegisterlReadWrite(mHandler);
        sigReadWrite.setModbusProtocol(mProtocol);
        // Only DisType.SIG signals are read from the device; group and customize entries are not
        // read.
        sigReadWrite.read(equipId, classification.get(Common.DisType.SIG),
            new SignalReadWriteInterface.SignalReadWriteResultDelegate(mHandler) {
                @Override
                public void procResult(List<Signal> result) {
                    // Once the read reports back, customize signals go to getCustomizeSigValue
                    // first, then procGetSigValueResult receives the whole signalList that was
                    // passed in, including entries that were not read.
                    if (!isEmpty(classification.get(Common.DisType.CUSTOMIZE))) {
                        callBackDelegate.getCustomizeSigValue(classification.get(Common.DisType.CUSTOMIZE));
                    }
                    callBackDelegate.procGetSigValueResult(signalList);
                }
            });
    }

    private List<Signal> getSignalList(int deviceId, int equipId, int displayGroup) {
        // A language change discards every cached group, so the entries are reloaded under the new
        // language.
        if (!currentLanguage.equals(PublicConfig.getLanguage())) {
            currentLanguage = PublicConfig.getLanguage();
            mGroupSigList.clear();
        }
        // The cache key is deviceId, equipId and displayGroup as decimal strings joined by ".".
        String signalIdEquipId = String.valueOf(deviceId) + "." + String.valueOf(equipId) + "."
            + String.valueOf(displayGroup);
        List<Signal> signalList = mGroupSigList.get(signalIdEquipId);
        // Cache hit: hand out a copy, never the cached list.
        if (signalList != null) {
            return cloneSignalList(signalList);
        }
        DatabaseQuery queryDb = new DatabaseQuery(mContext);

        String tabelName = ParameterSettingModbus.mDeviceProtocoList.get(mDeviceProtocol).get(
            Common.SigTableType.SET_SIG_TABLE.ordinal());
        // Display groups always come from the set-signal table of the current protocol.
        List<Signal> signalDbList = queryDb.queryDisplayList(deviceId, displayGroup, tabelName);
        // A failed query is not cached, so the next request for this group queries again.
        if (signalDbList == null) {
            Log.i(mTag, "query result is null :" + deviceId + ":" + displayGroup);
            return null;
        }
        // The database list is cached and a copy returned, because procRange and procEnum later
        // call setRange and setEnumList on the returned signals.
        mGroupSigList.put(signalIdEquipId, signalDbList);
        return cloneSignalList(signalDbList);
    }

    private List<Signal> getSignalPropertyFromDb(int deviceId, List<ExpressionSignal> relatedSigList,
                                                 Common.SigTableType expressionType) {
        // getSigList may return null; the caller then gets null and parseSigListFromExpression's
        // callers treat it as empty.
        if (relatedSigList == null) {
            Log.e("", "related sig list is null");
            return null;
        }
        List<Integer> signalIdList = new ArrayList<Integer>();
        List<Signal> signalList = new ArrayList<Signal>();
        // Splits the referenced ids into cached ones, returned as new Signal objects, and ids that
        // still need a database query.
        for (int index = 0; index < relatedSigList.size(); index++) {
            // backupExpSigList stores under the same key, and it receives deviceId for that reason.
            String signalIdEquipId = expressionSigKey(deviceId, relatedSigList.get(index).getSigId());
            Signal sigCopy = mExpressionSigList.get(signalIdEquipId);
            if (sigCopy == null) {
                signalIdList.add(relatedSigList.get(index).getSigId());
            } else {
                signalList.add(new Signal(mExpressionSigList.get(signalIdEquipId)));
            }
        }

        // Every referenced signal was cached, so no database access is needed.
        if (signalIdList.size() == 0) {
            return signalList;
        }

        DatabaseQuery queryDb = new DatabaseQuery(mContext);

        String tabelName = ParameterSettingModbus.mDeviceProtocoList.get(mDeviceProtocol).get(
            expressionType.ordinal());
        // Queries only the missing ids, from the table chosen by expressionType for the current
        // protocol.
        List<Signal> sigList = queryDb.queryRecord(deviceId, signalIdList, expressionType, tabelName);
        // On query failure only the cached part is returned, so the caller can get fewer signals
        // than were referenced.
        if (sigList == null) {
            Log.i("", "query result is null. " + deviceId + ". " + signalIdList.toString());
            return signalList;
        }

        // New results are cached before being added, so later requests for the same device and
        // signal skip the database.
        backupExpSigList(deviceId, sigList);
        // Cached signals come first and queried ones after them, so the output does not follow the
        // input order.
        signalList.addAll(sigList);
        return signalList;
    }

    private int getSignalValue(int deviceId, int equipId, List<Signal> signalList, Common.SigTableType sigTableBase,
                               LogicalGetSigValueDelegate callBackDelegate) {
        // An empty list completes the delegate synchronously with an empty result.
        if (signalList.size() == 0) {
            Log.i("", "query signal list null.");
            delegateEmptyList(callBackDelegate);
            return 0;
        }

        // Groups the signals referenced by each expression type and refills the range and enum
        // maps for these signals.
        Map<Integer, List<Signal>> relatedSigList = getExpressionRelatedSignalList(deviceId, signalList, sigTableBase);
        // Starts the asynchronous chain at display level 1; level 2, range and enum rewriting and
        // the final read follow through callbacks, and the method returns 0 before any of them
        // complete.
        procDisplayList(equipId, signalList, relatedSigList, Common.ExpressionType.DISPLAY_EXP_LEVEL1,
            callBackDelegate);
        return 0;
    }

    private void insertToRangeList(String signalIdEquipId, Map<String, List<String[]>> rangeExpressList,
                                   String min, String max) {
        // Appends one pair to the key's list, creating the list on first use; put stores the new
        // list in the map.
        List<String[]> singleRangeExpList = rangeExpressList.get(signalIdEquipId);
        if (singleRangeExpList == null) {
            singleRangeExpList = new ArrayList<String[]>();
        }
        singleRangeExpList.add(new String[]{min, max});
        rangeExpressList.put(signalIdEquipId, singleRangeExpList);
    }

    private boolean isEmpty(List<Signal> signalList) {
        if (signalList == null || signalList.size() == 0) {
            return true;
        }

        return false;
    }

    private Map<Integer, Signal> list2Map(List<Signal> sigList) {
        Map<Integer, Signal> sigMap = new HashMap<Integer, Signal>();
        for (int index = 0; index < sigList.size(); index++) {
            // Keyed by signal id; when ids repeat, the last signal with that id wins.
            sigMap.put(sigList.get(index).getSigId(), sigList.get(index));
        }

        return sigMap;
    }

    private void parseEnumExpression(Signal signal, String string, List<String> typeExpressionList) {
        // Expected form "[id:expr]/[id:expr]"; for example "[2:X]/[4:Y]" splits into "[2:X]" and
        // "[4:Y]".
        String[] enumArray = string.split(ENUM_SEPARATOR);
        if (enumArray.length == 0) {
            return;
        }

        String signalIdEquipId = rangeEnumKey(signal);
        // Reuses the signal's existing map when present, so entries from an earlier parse stay
        // unless getExpressionRelatedSignalList removed them.
        Map<String, String> expressionList = mEnumExpressList.get(signalIdEquipId);
        if (expressionList == null) {
            expressionList = new HashMap<String, String>();
        }
        for (int index = 0; index < enumArray.length; index++) {
            // Drops the first and last characters (the brackets), so "[2:X]" becomes "2:X".
            String customizeEnum = enumArray[index].substring(1, enumArray[index].length() - 1);
            // An entry without an id and an expression is logged and skipped; the remaining
            // entries are still parsed.
            if (customizeEnum.split(ENUM_EXP_SEPARATOR).length < 2) {
                Log.e("", "db enum exp config error." + signal.getSigId());
                continue;
            }
            // The expression goes to the type bucket so its referenced signals are fetched, and
            // into the map under its id ("2" maps to "X") for procEnum.
            typeExpressionList.add(customizeEnum.split(ENUM_EXP_SEPARATOR)[1]);
            expressionList.put(customizeEnum.split(ENUM_EXP_SEPARATOR)[0], customizeEnum.split(ENUM_EXP_SEPARATOR)[1]);
        }

        mEnumExpressList.put(signalIdEquipId, expressionList);
    }

    private void parseRangeExpression(Signal signal, String string, List<String> typeExpressionList) {
        // Expected form such as "[0,A]U(B,100)": intervals are split on "U" and each interval on
        // ",". Each interval must contain a comma, or minMaxValue[1] does not exist and the parse
        // throws.
        String[] rangeList = string.split("U");
        for (int index = 0; index < rangeList.length; index++) {
            String[] minMaxValue = rangeList[index].split(",");
            // The first character is the left bracket and the rest is the min expression, e.g.
            // "[0" gives "[" and "0".
            String min = minMaxValue[0].substring(1);
            // The last character is the right bracket and the rest is the max expression, e.g.
            // "A]" gives "A" and "]".
            String max = minMaxValue[1].substring(0, minMaxValue[1].length() - 1);
            // Both bounds are added to the bucket so the signals they reference are read before
            // procRange evaluates them.
            typeExpressionList.add(min);
            typeExpressionList.add(max);
            String signalIdEquipId = rangeEnumKey(signal);
            insertToRangeList(signalIdEquipId, mRangeExpressList, min, max);
            insertToRangeList(signalIdEquipId, mRangeExpressSymbolList, minMaxValue[0].substring(0, 1),
                minMaxValue[1].substring(minMaxValue[1].length() - 1, minMaxValue[1].length()));
        }
    }

    private List<Signal> parseSigListFromExpression(int equipId, List<String> isSigList,
                                                    Common.SigTableType tableType) {
        // null means the expressions reference no signals.
        List<ExpressionSignal> relatedSigList = ExpressionCalculation.getSigList(isSigList);
        if (relatedSigList == null) {
            return null;
        }
        List<Signal> propertyList = getSignalPropertyFromDb(equipId, relatedSigList, tableType);
        return propertyList;
    }

    private void procDisplayExpressionResult(int equipId, List<Signal> signalList,
                                             Map<Integer, List<Signal>> expressionList, int type,
                                             List<Signal> relatedSigList, LogicalGetSigValueDelegate callBackDelegate) {
        // Keeps only signals whose expression for this level evaluates to "1".
        List<Signal> displaySigList = calculateDisplayExpression(signalList, relatedSigList, type);

        // Level 1 feeds level 2; after level 2 the survivors go on to range and enum processing.
        if (type == Common.ExpressionType.DISPLAY_EXP_LEVEL1) {
            procDisplayList(equipId, displaySigList, expressionList, Common.ExpressionType.DISPLAY_EXP_LEVEL2,
                callBackDelegate);
        } else {
            calculateRangeEnumExp(equipId, displaySigList, expressionList, callBackDelegate);
        }
    }

    private void procDisplayList(final int equipId, final List<Signal> signalList,
                                 final Map<Integer, List<Signal>> expressionList, final int type,
                                 final LogicalGetSigValueDelegate callBackDelegate) {
        Log.i("", "get exp" + type);
        // No entry means this level references no signals, so the expressions are evaluated at
        // once with a null related list and no device read.
        List<Signal> relatedSigList = expressionList.get(type);
        if (relatedSigList == null) {
            procDisplayExpressionResult(equipId, signalList, expressionList, type, null, callBackDelegate);

            return;
        }
        // Reads the referenced signals first; the expressions are evaluated when their values
        // arrive.
        getSigValue(equipId, relatedSigList, new LogicalGetSigValueDelegate(mHandler) {
            @Override
            public void getCustomizeSigValue(List<Signal> signalList) {
                callBackDelegate.getCustomizeSigValue(signalList);
            }

            @Override
            public void procGetSigValueResult(List<Signal> result) {
                Log.i("", "recv exp" + type);
                // signalList here is the outer list being filtered, and result holds the
                // referenced signals' values.
                procDisplayExpressionResult(equipId, signalList, expressionList, type, result, callBackDelegate);
            }
        });
    }

    private void procEnum(String signalIdEquipId, Signal signal, List<Signal> relatedSigList) {
        // Signals without a parsed enum expression keep their enum list unchanged.
        Map<String, String> expressionList = mEnumExpressList.get(signalIdEquipId);
        if (expressionList == null) {
            return;
        }
        List<String> enumList = new ArrayList<String>();
        List<Signal.EnumAttr> enumAttr = signal.getEnumList();
        List<ExpressionSignal> expSignalList = signalConversion(relatedSigList);
        // Ids without an expression are always kept; ids with one are kept only when it evaluates
        // to "1". Example: id "1" without an expression and id "2" whose expression gives "0"
        // leave only "[R1=1]", where R1 is that entry's getRes().
        for (int index = 0; index < enumAttr.size(); index++) {
            String key = enumAttr.get(index).getId();
            if (expressionList.get(key) == null) {
                String value = "[" + enumAttr.get(index).getRes() + ENUM_ID_VALUE_SEPARATOR
                    + enumAttr.get(index).getId() + "]";
                enumList.add(value);
                continue;
            }

            String result = ExpressionCalculation.calculate(expressionList.get(key), expSignalList);
            if ("1".equals(result)) {
                String value = "[" + enumAttr.get(index).getRes() + ENUM_ID_VALUE_SEPARATOR
                    + enumAttr.get(index).getId() + "]";
                enumList.add(value);
            }
        }

        // Replaces the signal's enum list with the filtered "[res=id]" entries in their original
        // order.
        signal.setEnumList(enumList.toArray(new String[0]));
    }

    private void procRange(String signalIdEquipId, Signal signal, List<Signal> relatedSigList) {
        List<String[]> rangeExpressList = mRangeExpressList.get(signalIdEquipId);
        // Signals without a parsed range keep their database range.
        if (rangeExpressList == null) {
            return;
        }
        // The signal gain controls how the evaluated bounds are formatted.
        String rangeStr = createRange(rangeExpressList, mRangeExpressSymbolList.get(signalIdEquipId), relatedSigList,
            signal.getSigGain());
        signal.setRange(rangeStr);
    }

    private void procRangeEnumResult(int equipId, List<Signal> relatedSigList, List<Signal> signalList,
                                     LogicalGetSigValueDelegate callBackDelegate) {
        // Rewrites the range and enum list of each surviving signal in place, using the maps
        // filled for this request.
        for (int index = 0; index < signalList.size(); index++) {
            String signalIdEquipId = rangeEnumKey(signalList.get(index));
            procRange(signalIdEquipId, signalList.get(index), relatedSigList);
            procEnum(signalIdEquipId, signalList.get(index), relatedSigList);
        }

        // Final stage: reads the adjusted signals and passes them to the caller's delegate.
        getSigValue(equipId, signalList, callBackDelegate);
    }

    /**
     * Expression results are matched in order to the entries of signalList that have a set
     * expression; entries without one are always written. Only a result of exactly "0" blocks a
     * signal; any other result lets it be written.
     */
    private List<Signal> refreshListByExpression(List<Signal> signalList, List<String> setExpressionList,
                                                 List<Signal> result) {
        List<ExpressionSignal> relatedSigList = signalConversion(result);
        // Evaluates all set expressions in one call; the results are expected in the same order as
        // setExpressionList.
        List<String> expResultList = ExpressionCalculation.calculate(setExpressionList, relatedSigList);

        List<Signal> setSigList = new ArrayList<Signal>();

        int expIndex = 0;
        // Example: signals A (with expression), B (none) and C (with expression) and results ["1",
        // "0"]: A is written, B is written without consuming a result, and C is blocked.
        for (int index = 0; index < signalList.size(); index++) {
            // expIndex advances only for signals that have a set expression, mirroring the null
            // check in getExpList.
            if (signalList.get(index).getSetExp() != null && expResultList.get(expIndex++).equals("0")) {
                    Log.i("",
                    "cannot set signal: " + signalList.get(index).getSigId() + "." + signalList.get(index).getGroupId());
                continue;
            }
            setSigList.add(signalList.get(index));
        }

        return setSigList;
    }

    private Map<Integer, List<Signal>> signalClassification(List<Signal> signalList) {
        Map<Integer, List<Signal>> classification = new HashMap<Integer, List<Signal>>();
        // All three buckets are created up front, so later get calls for these keys never return
        // null.
        classification.put(Common.DisType.CUSTOMIZE, new ArrayList<Signal>());
        classification.put(Common.DisType.SIG, new ArrayList<Signal>());
        classification.put(Common.DisType.GROUP, new ArrayList<Signal>());

        for (int index = 0; index < signalList.size(); index++) {
            // 只分类显示类型 0~2 的信号
            if (signalList.get(index).getDisplayType() >= Common.DisType.GROUP
                && Common.DisType.CUSTOMIZE >= signalList.get(index).getDisplayType()) {
                // Signals outside the range are in no bucket, so getSigValue neither reads them
                // nor reports them as customize, though they stay in the list returned to the
                // delegate.
                classification.get(signalList.get(index).getDisplayType()).add(signalList.get(index));
            }
        }

        return classification;
    }

    private List<ExpressionSignal> signalConversion(List<Signal> sigList) {
        // Empty or null input gives null, which the calculate calls receive as the related list.
        if (isEmpty(sigList)) {
            return null;
        }

        List<ExpressionSignal> expSignalList = new ArrayList<ExpressionSignal>();
        for (int index = 0; index < sigList.size(); index++) {
            // Each expression signal is identified by the signal's equip type, mEquipId and its
            // signal id, and carries its type, data, toString() value and operation result.
            ExpressionSignal expSignal = new ExpressionSignal(sigList.get(index).getEquipType(), mEquipId,
                sigList.get(index).getSigId());
            expSignal.setSigType(sigList.get(index).getSigType());
            expSignal.setData(sigList.get(index).getData());
            expSignal.setValue(sigList.get(index).toString());
            expSignal.setOperationResult(sigList.get(index).getOperationResult());
            expSignalList.add(expSignal);
        }

        return expSignalList;
    }

    private void writeSigValue(int equipId, List<Signal> sigList, final LogicalSetSigValueDelegate callBackDelegate) {
        // An empty list completes the delegate synchronously with an empty state map.
        if (isEmpty(sigList)) {
            Map<Integer, Signal> stateList = new HashMap<Integer, Signal>();
            callBackDelegate.procSetSigValueResult(stateList);
            return;
        }

        ModbusRegisterlReadWrite sigWrite = new ModbusRegisterlReadWrite(mHandler);
        sigWrite.setModbusProtocol(mProtocol);
        // A new write object is bound to the shared handler and protocol; the outcome is delivered
        // only through the callback.
        sigWrite.write(equipId, sigList, new SignalReadWriteInterface.SignalReadWriteResultDelegate(mHandler) {
            @Override
            public void procResult(List<Signal> result) {
                // A null result from the write is reported to the caller as an empty state map.
                if (result == null) {
                    Log.e("", "set sig value callback is null");
                    Map<Integer, Signal> stateList = new HashMap<Integer, Signal>();
                    callBackDelegate.procSetSigValueResult(stateList);
                    return;
                }

                // The caller receives write states keyed by signal id.
                Map<Integer, Signal> stateList = list2Map(result);
                callBackDelegate.procSetSigValueResult(stateList);
            }
        });
    }
}
