/*
 * Collects a rating of the app on four star bars plus a free-text opinion and sends them to the
 * server as an "appraisalInfoCommand" request. Bar changes do not write the score fields directly:
 * each bar's listener posts message 1234 with the star count and a bar code, and initHandler maps
 * 1234 to handleMessage, which stores the score and shows a label. Submission goes the same way,
 * as message 1235 mapped to submitComments, which calls the server on a worker thread. The handler
 * only exists after initEvents has run. isEdited, set by any rating, text change or tap on the
 * text field, decides whether the back button asks for confirmation.
 */
package com.huawei.idcservice.ui.activity;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.global.AppContext;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudentity.Server;
import com.huawei.idcservice.icloudentity.SystemInfoService;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.dialog.ConfirmCommDialog;
import com.huawei.idcservice.ui.dialog.HandlerUtil;
import com.huawei.idcservice.ui.dialog.ProgressUtil;
import com.huawei.idcservice.ui.view.StarRatingBar;
import com.huawei.idcservice.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FeedbackActivity extends BaseActivity
{
    // / 返回键和提交按钮
    private ImageView backButton = null;

    private Button submitButton = null;

    // / 总体评分
    private StarRatingBar totalRatingBar = null;

    // / 三个评分选项
    private StarRatingBar functionRatingBar;

    private StarRatingBar interfaceRatingBar;

    private StarRatingBar operationRatingBar;

    // / 保存三个评分选项的分数
    private float functionScore;

    /**
     * After the first change on a bar, each score holds a whole star count from 1 to 5; it is
     * truncated to int when sent.
     */
    private float interfaceScore;

    private float operationScore;

    // / 需求符合度
    private float demandScore = 0.0f;

    // / 已输入的字符个数
    private TextView wordCountText = null;

    /**
     * Set by a rating change, a text change or a tap on the opinion field; once true it is never
     * reset, so leaving with the back button always asks for confirmation.
     */
    private boolean isEdited = false;

    // / 意见输入框
    private EditText opinionEdit = null;

    // / 意见
    private String opinion = "";

    // / 保存服务信息类
    private Server server = null;

    // / 评价者账号
    private String evaluator = "NA";

    // / 评价账者名称
    private String evaluatorName = "NA";

    // / 显示功能的评分
    private TextView functionText;

    // / 显示接口的评分
    private TextView interfaceText;

    // / 显示操作的评分
    private TextView operationText;

    // / 显示总体的评分
    private TextView totalText;

    // / 最大输入意见的长度
    private int maxOpinionLenth = 200;

    /**
     * Built in initHandler; besides the handler it supplies the cancel listener for the submit
     * progress dialog.
     */
    private HandlerUtil handlerUtil;

    /**
     * Stays null until initEvents calls initHandler, so notifyRatingChanged and the submit dialog
     * rely on initEvents having run first.
     */
    private Handler handler;

    /**
     * True when opinion, as last copied by the text watcher, is not null and not zero length;
     * whitespace-only text counts as an opinion.
     */
    private boolean hasOpinion() {
        return !TextUtils.isEmpty(opinion) ? true : false;
    }

    private void initFeedbackViews() {
        // 设置界面标题
        TextView textView = (TextView) findViewById(R.id.head_layout).findViewById(R.id.title_view);
        textView.setText(getString(R.string.user_comment));

        // 设置初始值
        functionScore = 5;
        interfaceScore = 5;
        operationScore = 5;
        // Twice the five stars set below, matching the doubling for bar code 1004 in
        // handleMessage, so an untouched form sends 5, 5, 5 and 10.
        demandScore = 10;
        functionText = (TextView) findViewById(R.id.function_tv);
        interfaceText = (TextView) findViewById(R.id.interface_tv);
        operationText = (TextView) findViewById(R.id.operation_tv);
        totalText = (TextView) findViewById(R.id.total_tv);
        backButton = (ImageView) findViewById(R.id.head_layout_bg).findViewById(R.id.back_bt);
        backButton.setOnClickListener(this);
        submitButton = (Button) findViewById(R.id.submit_info);
        submitButton.setOnClickListener(this);
        wordCountText = (TextView) findViewById(R.id.tv_num);
        opinionEdit = (EditText) findViewById(R.id.ed_input);

        // 初始化评分条为5颗星
        functionRatingBar = (StarRatingBar) findViewById(R.id.function_rb);
        functionRatingBar.setClickable(true);
        functionRatingBar.setStar(5);
        functionRatingBar.setStepSize(StarRatingBar.StepSize.Full);
        interfaceRatingBar = (StarRatingBar) findViewById(R.id.interface_rb);
        interfaceRatingBar.setClickable(true);
        interfaceRatingBar.setStar(5);
        interfaceRatingBar.setStepSize(StarRatingBar.StepSize.Full);
        operationRatingBar = (StarRatingBar) findViewById(R.id.operation_rb);
        operationRatingBar.setClickable(true);
        operationRatingBar.setStar(5);
        operationRatingBar.setStepSize(StarRatingBar.StepSize.Full);
        totalRatingBar = (StarRatingBar) findViewById(R.id.total_rb);
        totalRatingBar.setClickable(true);
        totalRatingBar.setStar(5);
        totalRatingBar.setStepSize(StarRatingBar.StepSize.Full);
        // The cursor stays hidden until the field is clicked; the click listener in loadScreenData
        // turns it on.
        opinionEdit.setCursorVisible(false);

    }

    /**
     * 
     * 初始化handler
     * 
     */
    private void initHandler()
    {
        // Pairs each message code with the name of the method on this activity that is to handle
        // it: 1234 for rating changes, 1235 for submission.
        Map<Integer, String> funcMap = new HashMap<Integer, String>();
        funcMap.put(1234, "handleMessage");
        funcMap.put(1235, "submitComments");
        handlerUtil = new HandlerUtil(this, funcMap);
        handler = handlerUtil.getHandler();
    }

    /**
     * Runs inside the task from submitComments, not on the thread that delivered message 1235. The
     * progress dialog is dismissed before the result is checked, so it closes on both outcomes.
     * Only a non-null result with code 0 counts as success and closes the screen; otherwise the
     * screen stays open with its input, so the user can submit again.
     */
    private void submitAppraisal()
    {
        Map<String, Object> resultMap = buildAppraisalParams();

        Result result = server.sendCommand("appraisalInfoCommand", resultMap);
        ProgressUtil.dismissProgress();

        if (result != null && result.getResultCode() == 0)
        {
            ToastUtil.showToast(getString(R.string.feedback_succeeded));
            finish();
        }
        else
        {
            ToastUtil.showToast(getString(R.string.submiting_fail));
        }
    }

    /**
     * Builds the request body; each score is truncated to a whole number and sent as a string,
     * e.g. operationScore 3.0f gives "3" and demandScore 8.0f gives "8". opinion is the text last
     * copied by the watcher, not read from the field here.
     */
    private Map<String, Object> buildAppraisalParams()
    {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("cmd", "appraisalInfoCommand");
        resultMap.put("projectId", "");
        resultMap.put("deviceId", GlobalStore.getDeviceId());
        resultMap.put("toolPlatForm", "ISUPCloud");
        resultMap.put("toolId", "T2904");
        resultMap.put("ToolName", "ServiceExpert APP");
        resultMap.put("evaluator", evaluator);
        resultMap.put("evaluatorName", evaluatorName);
        resultMap.put("suitability", String.valueOf((int) functionScore));
        resultMap.put("performance", String.valueOf((int) interfaceScore));
        resultMap.put("easeofUse", String.valueOf((int) operationScore));
        resultMap.put("demandRespone", String.valueOf((int) demandScore));

        resultMap.put("opinion", opinion);
        resultMap.put("realName", "N");
        return resultMap;
    }

    /**
     * 
     * 收到评分
     * 
     */
    public void handleMessage(Message msg)
    {
        // The label is chosen from arg1 before the switch, so every bar shares the same five
        // labels; an arg2 outside 1001 to 1004 changes nothing.
        String score = ratingLabel(msg.arg1);
        switch (msg.arg2)
        {
            case 1001:
                functionScore = msg.arg1;
                functionText.setText(score);
                break;
            case 1002:
                interfaceScore = msg.arg1;
                interfaceText.setText(score);
                break;
            case 1003:
                operationScore = msg.arg1;
                operationText.setText(score);
                break;
            case 1004:
                // The overall bar is scaled to a 2 to 10 range: 4 stars give demandScore 8, 1 star
                // gives 2.
                demandScore = msg.arg1 * 2;
                totalText.setText(score);
                break;
        }
    }

    @Override
    protected void loadScreenData()
    {
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        
        // Each bar forwards its change with its own code, 1001 to 1004, which selects the matching
        // case in handleMessage.
        functionRatingBar.setOnRatingChangeListener(new StarRatingBar.OnRatingChangeListener()
        {
            public void onRatingChange(float ratingCount)
            {
                notifyRatingChanged(ratingCount, 1001);
            }
        });
        
        interfaceRatingBar.setOnRatingChangeListener(new StarRatingBar.OnRatingChangeListener()
        {
            public void onRatingChange(float ratingCount)
            {
                notifyRatingChanged(ratingCount, 1002);
            }
        });
        
        operationRatingBar.setOnRatingChangeListener(new StarRatingBar.OnRatingChangeListener()
        {
            public void onRatingChange(float ratingCount)
            {
                notifyRatingChanged(ratingCount, 1003);
            }
        });
        
        totalRatingBar.setOnRatingChangeListener(new StarRatingBar.OnRatingChangeListener()
        {
            public void onRatingChange(float ratingCount)
            {
                notifyRatingChanged(ratingCount, 1004);
            }
        });
        
        opinionEdit.addTextChangedListener(new TextWatcher()
        {
            private CharSequence temp;

            private int selectionStart;

            private int selectionEnd;

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                temp = s;
                isEdited = true;
            }

            public void afterTextChanged(Editable editStr)
            {
                int number = editStr.length();
                // Copies the text on every edit, so opinion and the count shown always match the
                // field's current content.
                opinion = editStr.toString();
                wordCountText.setText(String.valueOf(number));
                selectionStart = opinionEdit.getSelectionStart();
                selectionEnd = opinionEdit.getSelectionEnd();
                // When over the limit, the character just before the cursor is removed and the
                // cursor moved back one. Example: typing a 201st character at the end gives
                // selectionStart 201, so the range 200 to 201 is deleted and the cursor set to
                // 200.
                if (temp.length() > maxOpinionLenth)
                {
                    editStr.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart - 1;
                    opinionEdit.setText(editStr);
                    opinionEdit.setSelection(tempSelection);
                }
            }
        });
        
        opinionEdit.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                isEdited = true;
                opinionEdit.setCursorVisible(true);
            }
        });
    }

    /**
     * The dialog cannot be closed by touching outside or by the back key, so the user must choose:
     * OK closes this screen and discards the input, cancel only closes the dialog.
     */
    public void showReportDialog(String content)
    {
        Dialog dialog = new ConfirmCommDialog(this, content, true)
        {
            public void cancelClick()
            {
                super.cancelClick();
            }

            public void okClick()
            {
                super.okClick();
                finish();
            }
        };
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.back_bt:
                // Nothing has been touched, so the screen closes without asking.
                if (isEdited)
                {
                    showReportDialog(getResourceString(R.string.goback));
                }
                else
                {
                    finish();
                }
                break;
            case R.id.submit_info:
                // Ratings alone cannot be submitted; a non-empty opinion is required before the
                // confirmation dialog appears.
                if (!hasOpinion())
                {
                    ToastUtil.showToast(getResources().getString(R.string.finish_comments));
                    return;
                }
                Dialog dialog = new ConfirmCommDialog(this, getResources().getString(R.string.is_sure_submit_comments), true)
                {
                    public void cancelClick()
                    {
                        super.cancelClick();
                    }

                    public void okClick()
                    {
                        super.okClick();
                        // The progress dialog is shown before message 1235 is posted, and both
                        // paths of submitComments dismiss it.
                        ProgressUtil.showProgress(getString(R.string.submiting_comments), true, handlerUtil.createCancelListener());
                        
                        handler.sendEmptyMessage(1235);
                    }
                };
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
                
                break;
            default:
        }
    }
    
    /**
     * 提交意见
     * 
     */
    public void submitComments(Message msg)
    {
        // Each call creates its own single-thread executor and submits one task, so the network
        // call runs off the thread that delivered the message. With no server instance, the
        // progress dialog is closed and a network error toast is shown instead of sending.
        Runnable task = new Runnable() {
            public void run() {
                if (server != null)
                    submitAppraisal();
                else
                {
                    ProgressUtil.dismissProgress();
                    ToastUtil.showToast(getString(R.string.network_unusual));
                }

            }
        };
        ExecutorService exec = Executors.newSingleThreadExecutor();
        exec.submit(task);
    }

    /**
     * 根据星数返回评分
     * 
     * @param rating
     *            星数
     * @return 评分
     */
    private String ratingLabel(int rating)
    {
        if (rating == 1)
        {
            return getResources().getString(R.string.very_no_satisfied);
        }
        else if (rating == 2)
        {
            return getResources().getString(R.string.no_satisfied);
        }
        else if (rating == 3)
        {
            return getResources().getString(R.string.more_satisfied);
        }
        else if (rating == 4)
        {
            return getResources().getString(R.string.satisfied);
        }
        else if (rating == 5)
        {
            return getResources().getString(R.string.very_satisfied);
        }
        else
        {
            return "";
        }
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_comments;
    }

    @Override
    protected int getScreenViewId() {
        return R.id.feedback_main_layout;
    }

    @Override
    protected void initEvents()
    {
        
        GlobalStore.setContext(this);
        // The handler is created here, so rating changes and submission can only be posted after
        // this method has run.
        initHandler();
        AppContext.init(this);
        SystemInfoService.loadSystemInfo(this);
        // An existing server instance is kept, so only the first call fetches one.
        if (server == null)
        {
            server = Server.getInstance(this);
        }
    }

    @Override
    protected void initViews()
    {
        initFeedbackViews();
    }
    
    /**
     * Packs the star count, truncated to int, as arg1 and the bar code as arg2 under code 1234.
     * Example: setting the interface bar to 3 sends (1234, 3, 1002), so handleMessage sets
     * interfaceScore to 3 and shows the more_satisfied label.
     */
    private void notifyRatingChanged(float ratingCount, int ratingType)
    {
        isEdited = true;
        // 将评分发送给handler
        Message msg = handler.obtainMessage(1234, (int) ratingCount, ratingType);
        handler.sendMessage(msg);
    }
    
}
