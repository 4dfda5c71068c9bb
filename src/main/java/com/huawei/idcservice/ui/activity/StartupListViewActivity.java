/*
 * Shows one level of a device's startup configuration as a list and writes edited values back to
 * the device. initViews takes the last list on GlobalStore's page stack, and initEvents chooses a
 * path by whether the device type name contains "UPS". For UPS devices, loadData fetches the
 * signals over HTTPS and keeps a snapshot copy, and the head button submits every value that
 * differs from that snapshot. For other devices, sendParams reads each register through the
 * NetCol8000Communicator and later writes the queued pendingParams. Worker threads never touch
 * views: they post message 10, which the map given to HandlerUtil ties to refreshData.
 */
package com.huawei.idcservice.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.communicator.NetCol8000Communicator;
import com.huawei.idcservice.domain.BaseData;
import com.huawei.idcservice.domain.DefaultValue;
import com.huawei.idcservice.domain.ParamItem;
import com.huawei.idcservice.domain.Parameter;
import com.huawei.idcservice.domain.netcol8000.NetCol8000Response;
import com.huawei.idcservice.domain.ups5000.OperatingParameter;
import com.huawei.idcservice.global.DeviceConnectStore;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.protocol.Request;
import com.huawei.idcservice.protocol.https.UPSDataRequest;
import com.huawei.idcservice.protocol.https2.UPSDataRequest2;
import com.huawei.idcservice.ui.adapter.StartupListViewAdapter;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.dialog.HandlerUtil;
import com.huawei.idcservice.ui.dialog.IOSDialogUtil;
import com.huawei.idcservice.ui.dialog.ProgressUtil;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 启动配置列表界面
 *
 */
public class StartupListViewActivity extends BaseActivity {

    /**
     * Reassigned from GlobalStore.getPageStack() before each append, so it always points at the
     * shared stack whose last list initViews displays.
     */
    private static LinkedList<List<Parameter>> pageStack = new LinkedList<>();
    /**
     * Message code for list refreshes; initHandler maps this value to the method name
     * "refreshData".
     */
    private static final Integer refreshWhat = 10;
    /**
     * The list from the top of the page stack; for UPS devices displayParams is the same list
     * object, not a copy.
     */
    private List<Parameter> sourceParams;
    private ListView listView;
    /**
     * Kept in the same order as displayParams, because getChangedParams pairs the two lists by
     * index.
     */
    private List<Parameter> snapshotParams = new ArrayList<>();		// 上一次已读取到的配置数据
    private List<Parameter> displayParams = new ArrayList<>();		// 当前已读取到的配置数据
    private NetCol8000Communicator communicator;
    private View headLayout;
    private TextView titleView;
    private Button headButton;
    /**
     * Keyed by register address, so editing the same register twice keeps only the latest
     * Parameter.
     */
    private Map<String, Parameter> pendingParams = new HashMap<>(); 	// 等待提交的配置数据
    /**
     * Value of the item sent to the data entry screen; onRestart ignores a returned value equal to
     * it.
     */
    private String selectedValue = ""; 													// 已选中的值
    /**
     * Once true, readParam skips the network read for parameters that already hold a value.
     */
    private boolean initialLoad = false; 														// 是否已从服务器读取过数据
    /**
     * Parameter name mapped to whether the device answered "0"; handed to the adapter as check
     * states.
     */
    private Map<String, Boolean> writeResults = new HashMap<>(16);				// 写配置的结果
    private StartupListViewAdapter adapter;
    private RelativeLayout noDataLayout;
    private Handler handler;
    private HandlerUtil handlerUtil;
    
    /**
     * Offset of the option item last opened; the dialog adds it to the chosen row, e.g. row 2 with
     * offset 1 stores "3".
     */
    private int valueOffset = 0;

    /**
     * Removes null or unnamed entries from displayParams through the iterator, so removal during
     * the loop is allowed, and appends a detached copy of each survivor to snapshotParams. Later
     * edits to displayParams items therefore do not change the snapshot. Callers clear
     * snapshotParams first because this only appends.
     */
    private void filterDisplayParams() {
        Iterator<Parameter> it = displayParams.iterator();
        while (it.hasNext()) {
            Parameter p = it.next();
            if (p == null || StringUtils.isEmpty(p.getName())) {
                it.remove();
                continue;
            }
            Parameter newObj = new Parameter();
            newObj.setiCoefficient("0");
            newObj.setValue(p.getValue());
            newObj.setDeviceID(p.getDeviceID());
            newObj.setSigalID(p.getSigalID());
            newObj.setName(p.getName());
            snapshotParams.add(newObj);
        }
    }

    /**
     * Runs the fetch on a new single-thread executor. New-style UPS queries monitor info for the
     * global default value's value; an empty reply leaves displayParams as it was. Older UPS
     * fetches all config groups and takes the one at the index parsed from the default value's
     * key, e.g. key "2" needs at least three groups. Both paths rebuild the snapshot and post a
     * refresh.
     */
    private void loadData() {
        Runnable runnable = () -> {
            DefaultValue defaultVaule = GlobalStore.getDefaultValue();
            if (DeviceConnectStore.isNewUps()) {
            	String result = new UPSDataRequest2().getMonitorInfoByParam(defaultVaule.getValue());
            	if (!TextUtils.isEmpty(result)) {
                    displayParams.clear();
                    OperatingParameter operatingParameter = new OperatingParameter(result);
                    List<Parameter> signalsList = operatingParameter.getSignalsList();
                    displayParams.addAll(signalsList);
				}
            } else {
                List<ParamItem> items = new UPSDataRequest(getApplicationContext()).getConfigParams();
                int index = Integer.parseInt(defaultVaule.getKey());
                if (items != null && items.size() > index) {
                    displayParams = items.get(index).getParameters();
                }
            }
            // Cleared before filtering because filterDisplayParams only appends copies.
            snapshotParams.clear();
            filterDisplayParams();

            // The list is redrawn on the UI thread through the handler, not from this worker.
            handler.sendEmptyMessage(refreshWhat);
        };
        
        
        // 使用单线程池执行查询
        ExecutorService cachedThreadPool = Executors.newSingleThreadExecutor();
        cachedThreadPool.submit(runnable);
    }

    /**
     * Must run before loadData or sendParams, since both post to the handler created here;
     * initEvents calls it first.
     */
    private void initHandler() {
        Map<Integer, String> dispathMap = new HashMap<>();
        dispathMap.put(refreshWhat, "refreshData");
        handlerUtil = new HandlerUtil(this, dispathMap);
        handler = handlerUtil.getHandler();
    }

    /**
     * Collects the changes before the snapshot is overwritten with the current values, so the next
     * press only sends edits made after this one. Each changed parameter gets its own
     * single-thread executor, so the requests run side by side and may finish in any order. Each
     * result is reported through handleResponse.
     */
    private void submitChangedParams() {
        UPSDataRequest request = new UPSDataRequest(getApplicationContext());
        List<Parameter> changedParams = new ArrayList<>();
        // Has to happen before snapshotParams is cleared; otherwise nothing would differ.
        changedParams.addAll(getChangedParams());
        snapshotParams.clear();
        // 记录当前值作为快照
        for (int i = 0; i < displayParams.size(); i++) {
            Parameter newObj = new Parameter();
            newObj.setiCoefficient("0");
            newObj.setValue(displayParams.get(i).getValue());
            newObj.setDeviceID(displayParams.get(i).getDeviceID());
            newObj.setSigalID(displayParams.get(i).getSigalID());
            newObj.setName(displayParams.get(i).getName());
            snapshotParams.add(newObj);
        }
        for (Parameter param : changedParams) {
            Runnable runnable = () -> {
                ProgressUtil.showLoading(getResources().getString(R.string.loading_msg), true, handlerUtil.createCancelListener());
                String result = "";
                Map<String, String> params = new HashMap<>();
                params.put("device", param.getDeviceID());
                params.put("signal", param.getSigalID());
                params.put("value", param.getValue());
                // New-style UPS shows option labels as values, so the label is mapped back to its
                // default value's key before sending, e.g. a value equal to an entry's value "On"
                // whose key is "1" sends "1". The signal and value travel as "signal^value~".
                if (DeviceConnectStore.isNewUps()) {
                    UPSDataRequest2 requestData = new UPSDataRequest2();
                    String value = param.getValue();
                    if ("option".equals(param.getType())) {
                    	for (DefaultValue defaultValue : param.getDefaultValues()) {
                    		if (value.equals(defaultValue.getValue())) {
                    			value = defaultValue.getKey();
                    			break;
                    		}
                    	}
                    }
                    result = requestData.setMonitorInfo("3", "1", "1", "32769", param.getSigalID() + "^" + value + "~");
                } else {
                    // Older UPS sends a device, signal and value map through setSystemConfig.
                    result = request.setSystemConfig(params);
                }
                handleResponse(result, param.getName(), param.getSigalID());
            };

            // 使用单线程池执行设置
            ExecutorService cachedThreadPool = Executors.newSingleThreadExecutor();
            cachedThreadPool.submit(runnable);
        }
    }

    /**
     * Compares the snapshot and the current values by index, so displayParams must be at least as
     * long as snapshotParams. A pair is skipped when either value is empty, so clearing a field
     * never counts as a change.
     */
    private List<Parameter> getChangedParams() {
        List<Parameter> changedParams = new ArrayList<>();
        for (int i = 0; i < snapshotParams.size(); i++) {
            if (!StringUtils.isEmpty(snapshotParams.get(i).getValue())
                    && !StringUtils.isEmpty(displayParams.get(i).getValue())) {
                if (!snapshotParams.get(i).getValue().equals(displayParams.get(i).getValue())) {
                    changedParams.add(displayParams.get(i));
                }
            }
        }
        return changedParams;
    }

    @Override
    protected int getScreenViewId() {
        return R.id.startup_lvid;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The head button submits the snapshot diff for UPS devices (case-insensitive "UPS" in the
        // type name). For other devices it writes the queued register edits.
        if (v.getId() == R.id.head_btn) {
            if (GlobalStore.getDeviceTypeName().toUpperCase().contains("UPS")) {
                submitChangedParams();
            } else {
                sendParams(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!GlobalStore.getPageStack().isEmpty()) {
            GlobalStore.getPageStack().clear();
        }

        if (!pendingParams.isEmpty()) {
            pendingParams.clear();
        }
    }

    /**
     * Runs when returning from the data entry screen. The edited parameter comes back through
     * GlobalStore.getBaseData and is queued under its register address only if its value differs
     * from selectedValue, so leaving it unchanged queues nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (adapter != null) {
            adapter.setParameters(displayParams);
        }
        // 获取选中的配置参数 如果发生改变就把参数添加到队列中，等待提交时使用
        BaseData data = GlobalStore.getBaseData();
        if (data == null || data.getValue() == null || data.getValue().equals(selectedValue)) {
            return;
        }
        if (data instanceof Parameter) {
            Parameter param = (Parameter) data;
            pendingParams.put(param.getRegAddr(), param);
        }
    }

    /**
     * Called on the UI thread for message 10. The submit button is shown only when the first entry
     * has no sub-list. It is never hidden here, so once shown it stays visible.
     */
    public void refreshData(Message msg) {
        if (displayParams.isEmpty()) {
            noDataLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.setParameters(displayParams);
        }

        if (!displayParams.isEmpty()) {
            // 有二级子菜单的，不需要显示提交按钮
            if (displayParams.get(0).getSubParameter().size() == 0) {
                headButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs on a worker thread behind a loading dialog. With initRead true it reads the whole
     * sourceParams tree into displayParams, marks the first read done and refreshes. With false it
     * writes pendingParams.
     */
    private void sendParams(boolean initRead) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ProgressUtil.showLoading(getResources().getString(R.string.loading_msg), true, handlerUtil.createCancelListener());
                if (initRead) {
                    loadParams(sourceParams, true);
                    // Set after the first full read, so later re-reads only fetch registers whose
                    // value is still empty.
                    initialLoad = true;
                    handler.sendEmptyMessage(refreshWhat);
                } else {
                    writePendingParams(pendingParams);
                }
            }
        };
        // 使用单线程池执行读写
        ExecutorService cachedThreadPool = Executors.newSingleThreadExecutor();
        cachedThreadPool.submit(runnable);
    }

    @Override
    protected void initEvents() {
        initHandler();
        titleView.setText(GlobalStore.getTitleName());
        if (sourceParams == null) {
            sourceParams = new ArrayList<>();
        }
        // Created without data; refreshData supplies the list once it is loaded.
        adapter = new StartupListViewAdapter(this, null);
        adapter.setItemClickListener(itemClickListener);
        listView.setAdapter(adapter);
        if (GlobalStore.getDeviceTypeName().toUpperCase().contains("UPS")) {
        	displayParams = sourceParams;
            loadData();
        } else {
            communicator = new NetCol8000Communicator();
            //显示之前读取的值，然后重新从后台更新 
            sendParams(true);
            initialLoad = false;
        }
    }

    /**
     * The clicked view's tag holds its position in displayParams. Entries with a sub-list open a
     * new instance of this screen on that sub-list. "fill" entries go to the data entry screen,
     * and "option" entries show a choice dialog.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int p = (Integer) v.getTag();
            final Parameter parameter = displayParams.get(p);

            GlobalStore.setTitleName(parameter.getName());

            // Pushes the sub-list so the new instance's initViews shows it, then finish() removes
            // this instance.
            if (parameter.getSubParameter().size() > 0) {
                List<Parameter> parameters = parameter.getSubParameter();
                pageStack = GlobalStore.getPageStack();
                pageStack.addLast(parameters);
                GlobalStore.setPageStack(pageStack);
                GlobalStore.getContext().startActivity(
                        new Intent(GlobalStore.getContext(),
                                StartupListViewActivity.class));
                finish();
            } else if ("fill".equals(parameter.getType())) {
                GlobalStore.setBaseData(parameter);
                selectedValue = parameter.getValue();
                Intent intent = new Intent(GlobalStore.getContext(), DataSettingActivity.class);
                GlobalStore.getContext().startActivity(intent);
            } else if ("option".equals(parameter.getType())) {
                List<String> showArrays = new ArrayList<String>();
                valueOffset = parameter.getValueOffset();
                for (int i = 0; i < parameter.getDefaultValues().size(); i++) {
                    showArrays.add(parameter.getDefaultValues().get(i).getValue());
                }
                if (parameter.getDefaultValues().size() == 0) {
                    showArrays.add("NA");
                }
                IOSDialogUtil.showListDialog(GlobalStore.getContext(),
                        showArrays,
                        new IOSDialogUtil.OnItemClickListener() {
                            @Override
                            public void onClick(int indexItem) {
                                // Older devices store the register value (row plus offset).
                                // New-style UPS stores the label text, which submitChangedParams
                                // maps back to its key.
                                if (!DeviceConnectStore.isNewUps()) {
	                                parameter.setValue(indexItem + valueOffset + "");
                                } else {
                                	parameter.setValue(showArrays.get(indexItem));
								}

                                // For UPS only the list is refreshed; the change is sent later by
                                // the head button through the snapshot diff.
                                if (GlobalStore.getDeviceTypeName().toUpperCase().contains("UPS")) {
                                    pageStack = GlobalStore.getPageStack();
                                    pageStack.addLast(displayParams);
                                    GlobalStore.setPageStack(pageStack);
                                    handler.sendEmptyMessage(refreshWhat);
                                    IOSDialogUtil.dismissDialog();
                                    return;
                                }
                                // For other devices the edit is queued by register address, and
                                // the list is re-read, but nothing is written until the head
                                // button is pressed.
                                if (!parameter.getRegAddr().isEmpty()) {
                                    pendingParams.put(parameter.getRegAddr(), parameter);
                                }
                                sendParams(true);
                                IOSDialogUtil.dismissDialog();
                            }
                        }
                );
            }
        }
    };

    @Override
    protected void loadScreenData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_startup_listview_layout;
    }

    @Override
    protected void initViews() {
        // getLast() throws NoSuchElementException on an empty LinkedList, so a list must be pushed
        // before this screen starts.
        sourceParams = GlobalStore.getPageStack().getLast();
        if (GlobalStore.getDeviceTypeName().toUpperCase().contains("UPS")) {
            displayParams = sourceParams;
        }

        headLayout = findViewById(R.id.head_layout);
        titleView = headLayout.findViewById(R.id.title_view);
        headLayout.findViewById(R.id.back_bt).setOnClickListener(this);
        headButton = headLayout.findViewById(R.id.head_btn);
        headButton.setOnClickListener(this);
        // 配置参数列表视图
        listView = findViewById(R.id.startup_lv);
        noDataLayout = findViewById(R.id.rl_no_data);
        listView.setDividerHeight(0);

    }

    /**
     * Writes each queued parameter synchronously in the map's iteration order and collects the
     * results. It then closes the loading dialog, shows the results and empties the queue. With
     * nothing queued, showWriteResults closes the screen.
     */
    private void writePendingParams(Map<String, Parameter> pendingParams) {
        Set<Map.Entry<String, Parameter>> entrys = pendingParams.entrySet();
        writeResults.clear();
        for (Map.Entry<String, Parameter> entry : entrys) {
            Parameter param = entry.getValue();
            writeParam(communicator, param);
        }

        ProgressUtil.dismissLoading();
        showWriteResults(writeResults);
        pendingParams.clear();

    }

    /**
     * 加载配置参数数据
     *
     * @param readList   既可以是父列表也可以是二级列表
     * @param firstLevel true,父列表 false,二级列表
     */
    private void loadParams(List<Parameter> readList, boolean firstLevel) {
        // Only the top-level call clears the list, so recursive calls for nested option lists
        // append after their parent.
        if (firstLevel) {
            displayParams.clear();
        }

        if (readList == null) {
            return;
        }

        for (int i = 0; i < readList.size(); i++) {
            Parameter param = readList.get(i);
            if (param == null) {
                continue;
            }

            // 如果包含二级监控列表
            if (param.getSubParameter() != null
                    && !param.getSubParameter().isEmpty()) {
                // Entries with a sub-list are listed without a device read; their children are
                // read when that level is opened.
                displayParams.add(param);
            } else {
                readParam(communicator, param);

                // 如果是枚举，获取二级列表继续读取
                DefaultValue selectedValue = getSelectedDefaultValue(param);
                if (selectedValue != null) {
                    loadParams(selectedValue.getParameterList(), false);
                }
            }
        }
    }

    /**
     * Skips parameters without a register address or count. It uses Modbus function 6 for a single
     * register and 16 for several. The value is multiplied by the coefficient and truncated to an
     * int, e.g. "12.5" times "10" sends "125". The result is true only when the reply value is
     * "0"; no reply records false.
     */
    private void writeParam(NetCol8000Communicator communicator, Parameter param) {
        if (StringUtils.isEmpty(param.getRegAddr())) {
            return;
        }

        Request request = new Request();
        String regNum = param.getRegNum();
        if (StringUtils.isEmpty(regNum)) {
            return;
        }
        int funcID = 6;
        if (Integer.parseInt(regNum) > 1) {
            funcID = 16; // 一次写多个寄存器时，功能号需要设置为16
        }
        request.buildSetRequest(DeviceConnectStore.getModbusDeviceAddress(), funcID + "", param.getRegAddr(),
                regNum, "1", "2", "1", "0",
                (int) (Float.valueOf(param.getValue()) * Float.valueOf(param.getiCoefficient())) + "");

        Log.d("setOneDataByModbusTcp", request.getParams().toString());

        NetCol8000Response response = (NetCol8000Response) communicator.sendRequest(request);
        String result = "";
        if (response != null && response.getResultInfo() != null) {
            result = response.getResultInfo().getValue();
            Log.d("setOneDataByModbusTcp", result);
        }
        writeResults.put(param.getName(), "0".equals(result));
    }

    /**
     * The parameter's value less its value offset is taken as an index into its default values,
     * e.g. "2.0" with offset 0 gives index 2. Indexes below zero or at or past the end, and null
     * entries, give null.
     */
    private DefaultValue getSelectedDefaultValue(Parameter parameterForQuery) {
        // Only "option" parameters have a selected default value.
        if (!"option".equals(parameterForQuery.getType())) {
            return null;
        }

        List<DefaultValue> defaultValues = parameterForQuery.getDefaultValues();
        if (defaultValues == null || defaultValues.isEmpty()
                || StringUtils.isEmpty(parameterForQuery.getValue())) {
            return null;
        }
        // The (int) cast truncates toward zero, so "2.9" with offset 0 still selects index 2.
        int selectedIndex = (int) Double.parseDouble(parameterForQuery.getValue())
                - parameterForQuery.getValueOffset();
        if (selectedIndex < 0 || selectedIndex >= defaultValues.size()) {
            return null;
        }
        if (defaultValues.get(selectedIndex) == null) {
            return null;
        }
        return defaultValues.get(selectedIndex);
    }

    /**
     * Every parameter with a register address is listed, even when it is not re-read. The read
     * uses Modbus function 3, and the last field joins the data type, bit offset and coefficient
     * with dots. If no response comes back, the old value is kept.
     */
    private void readParam(NetCol8000Communicator communicator, Parameter param) {
        if (StringUtils.isEmpty(param.getRegAddr())) {
            return;
        }

        displayParams.add(param);

        if (!StringUtils.isEmpty(param.getValue()) && initialLoad) {
            return;
        }

        Request request = new Request();
        request.buildGetRequest(DeviceConnectStore.getModbusDeviceAddress(), "3",
                param.getRegAddr(), param.getRegNum(), "1", "2", "1", "0",
                "0." + param.getDataType() + ".0." + param.getBitOffset() + "."
                        + param.getiCoefficient());
        NetCol8000Response response = (NetCol8000Response) communicator.sendRequest(request);
        if (response != null && response.getResultInfo() != null) {
            param.setValue(response.getResultInfo().getValue());
        }
    }

    /**
     * With results, the adapter's check marks are updated on the UI thread, since this runs on the
     * writing worker. With none, a toast reports that nothing was submitted and the screen closes.
     */
    private void showWriteResults(final Map<String, Boolean> results) {
        if (!results.isEmpty()) {
            if (adapter == null) {
                adapter = (StartupListViewAdapter) listView.getAdapter();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.setCheckStates(results);
                }
            });
        } else {
            ToastUtil.showShortToastCentered(getString(R.string.no_data_submission_yet));
            finish();
        }
    }

    /**
     * A reply counts only if it contains the signal ID, ignoring case. If it also contains "~0" it
     * is a success, e.g. "1001~0~" for signal "1001", and the success toast is shown without a
     * refresh. Otherwise the text after the first "~" is shown with "|" removed. Any other reply
     * refreshes the list and is shown as "ERR" when empty, as the logout message when it contains
     * "Found", or else as-is.
     */
    protected void handleResponse(String response, String paramName, String sigalID) {
        if (ProgressUtil.isDialogActive()) {
            ProgressUtil.dismissLoading();
        }
        if (response != null && response.toUpperCase().contains(sigalID.toUpperCase())) {
            if (response.contains("~0")) {
                ToastUtil.showShortToast(paramName + ":" + getString(R.string.setting_succeeded));
                return;
            } else {
                String[] results = StringUtils.splitNormalized(response, "~");
                if (results.length > 1) {
                    handler.sendEmptyMessage(refreshWhat);
                    ToastUtil.showShortToast(results[1].replace("|", ""));
                    return;
                }
            }
        }

        if (StringUtils.isEmpty(response)) {
            response = "ERR";
        } else if (response.contains("Found")) {
            response = this.getString(R.string.startup_logout);
        }

        handler.sendEmptyMessage(refreshWhat);
        ToastUtil.showShortToast(response);

    }

}
