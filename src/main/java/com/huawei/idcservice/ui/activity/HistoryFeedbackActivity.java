/*
 * Shows the user's past feedback in a list, swaps in an empty view when there is none, and opens a
 * detail screen for a tapped entry. initView sets the title, list and adapter and must run before
 * bindListeners, which uses listView. initData creates the controller and starts loading. Results
 * come back through the controller Callback: onParsed sorts by creation time, copies into
 * feedbacks and passes them to the adapter, while onFailed leaves the list unchanged and shows the
 * message. The adapter's data-changed callback toggles list and empty view.
 */
package com.huawei.idcservice.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.Feedback;
import com.huawei.idcservice.ui.activityControl.HistoryFeedbackActivityController;
import com.huawei.idcservice.ui.adapter.HistoryFeedbackListViewAdapter;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryFeedbackActivity extends BaseActivity implements HistoryFeedbackActivityController.Callback,
        HistoryFeedbackListViewAdapter.OnDataChangedListener {
    /**
     * Created on the first click and reused; the feedback_detail extra is overwritten on each
     * click.
     */
    private Intent intent;
    private ListView listView;
    private LinearLayout emptyView;

    private HistoryFeedbackActivityController controller;
    /**
     * The list handed to the adapter, so a clicked row position indexes straight into it.
     */
    private List<Feedback> feedbacks = new ArrayList<>(16);
    private HistoryFeedbackListViewAdapter adapter;

    @Override
    protected int getMainLayoutId() {
        return R.id.main_layout;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history_feedback;
    }

    @Override
    protected void initView() {
        View view = findViewById(R.id.head_layout);
        TextView title_view = view.findViewById(R.id.title_view);
        title_view.setText(R.string.my_feedback);

        listView = findViewById(R.id.lv_history_feedback);
        emptyView = findViewById(R.id.ll_empty);
        initAdapter();
        showLoadingMessage(getString(R.string.loading_msg));
    }

    private void initAdapter() {
        adapter = new HistoryFeedbackListViewAdapter(this);
        adapter.setOnDataChangedListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void bindListeners() {
        View view = findViewById(R.id.back_bt);
        view.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        controller = new HistoryFeedbackActivityController(this);
        loadFeedbacks();
    }

    private void loadFeedbacks() {
        showLoadingDialog();
        // The activity is passed as the callback that receives onParsed or onFailed.
        controller.loadHistory(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        if (intent == null) {
            intent = new Intent(this, FeedbackDetailActivity.class);
        }
        // position matches feedbacks only while the adapter shows this same list, which onParsed
        // ensures.
        intent.putExtra("feedback_detail", feedbacks.get(position));
        startActivity(intent);
    }

    @Override
    public void onSucceeded(String failedFileId) {

    }

    @Override
    public void onDataChanged(List<Feedback> data) {
        // Both null and an empty list show the empty view instead of the list.
        if (data == null || data.isEmpty()) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onParsed(List<Feedback> list) {
        // Cleared first so a reload replaces old entries instead of appending to them.
        feedbacks.clear();
        List<Feedback> data = controller.sortByCreateTime(list);
        feedbacks.addAll(data);
        // The sorted list is emptied once copied; feedbacks holds its own references.
        data.clear();
        adapter.setData(feedbacks);
        showDefaultLoading();
    }

    @Override
    public void onFailed(List<Feedback> list, String msg) {
        // On failure the progress dialog is dismissed and the list is left as it was.
        showDefaultLoading();
        ToastUtil.show(msg);
    }
}
