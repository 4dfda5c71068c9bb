/*
 * Shows a read-only list of audit log entries that arrive in the intent extra "log" as a
 * serialized list of CommonTask. The inner adapter turns each entry into one row and reuses
 * CommonTask fields as log columns: taskName plus btsType fill the time column, taskId the
 * operator, btsId an action code, projectName a status code and projectVersion the reason. Rows
 * are numbered from 1 in list order. The activity adds itself to ActivitysPool when created and
 * removes itself when destroyed.
 */
package com.huawei.idcservice.ui.activity.check;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.huawei.idcservice.R;
import com.huawei.idcservice.icloudentity.CommonTask;
import com.huawei.idcservice.util.ActivitysPool;

import java.util.List;

public class AuditLogActivity extends Activity {
	private MyAdapter logAdapter;
	private ListView logListView;
	private TextView titleView;

	protected void initViews() {
		logListView = findViewById(R.id.lv_log);
		titleView = findViewById(R.id.title_view);
	}

	protected void initListeners() {
		findViewById(R.id.back_layout).setOnClickListener(view -> finish());
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the removeActivity call in onDestroy, so the pool holds this activity only
		// while it is alive.
		ActivitysPool.addActivity(this);
		setContentView(R.layout.activity_audit_log);
		initViews();
		initListeners();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivitysPool.removeActivity(this);
	}

	protected void initData() {
		// The adapter is installed only for a non-null, non-empty list. Otherwise the list view
		// gets no adapter and only the title is set.
		if (getIntent().getSerializableExtra("log") != null
				&& ((List) getIntent().getSerializableExtra("log")).size() > 0) {
			List<CommonTask> logs = (List) getIntent().getSerializableExtra("log");
			// The adapter is built once, so a repeated initData call keeps the list it was first
			// given.
			if (logAdapter == null) {
				logAdapter = new MyAdapter(logs, this);
			}

			logListView.setAdapter(this.logAdapter);
		}

		titleView.setText(getResources().getString(R.string.approval_status));
	}

	class MyAdapter extends BaseAdapter {
		private List<CommonTask> logs;
		private LayoutInflater inflater;

		public MyAdapter(List<CommonTask> logs, Context context) {
			this.logs = logs;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return logs == null ? 0 : logs.size();
		}

		@Override
		public Object getItem(int position) {
			return logs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		@SuppressLint({"SetTextI18n"})
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so each row's views
			// are looked up again.
			View view = inflater.inflate(R.layout.audit_log_item, null);
			TextView tvNumber = view.findViewById(R.id.tv_number);
			TextView tvTime = view.findViewById(R.id.tv_time);
			TextView tvOperator = view.findViewById(R.id.tv_operator);
			TextView tvOperationalContent = view.findViewById(R.id.tv_operational_content);
			TextView tvReason = view.findViewById(R.id.tv_reason);
			String describe = "";
			String status = "";
			// The row number is 1-based, so position 0 shows "1".
			if (logs.size() > 0) tvNumber.setText(String.valueOf(position + 1));

			tvTime.setText(logs.get(position).getTaskName() + " " + logs.get(position).getBtsType());
			tvOperator.setText(logs.get(position).getTaskId());
			// The action code is matched after removing spaces and is case-sensitive. For example,
			// "audit pass" becomes "auditpass" and shows done_approved. Any unmatched code leaves
			// describe empty.
			if (logs.get(position).getBtsId().replace(" ", "").equals("submitaudit")) {
				describe = getString(R.string.submit_for_review);
			}

			if ("revocationoftheaudit".equals(logs.get(position).getBtsId().replace(" ", ""))) {
				describe = getString(R.string.cancel_review);
			}

			if ("auditpass".equals(logs.get(position).getBtsId().replace(" ", ""))) {
				describe = getString(R.string.done_approved);
			}

			if ("auditreject".equals(logs.get(position).getBtsId().replace(" ", ""))) {
				describe = getString(R.string.submit_rejected);
			}

			// The status code also has its spaces removed, but it is compared in different letter
			// case from the action codes, for example "AuditReject" rather than "auditreject".
			String remarks = logs.get(position).getProjectName();
			remarks = remarks.replace(" ", "");
			if ("AuditReject".equals(remarks)) {
				status = getString(R.string.submit_rejected);
			} else if ("revocationoftheaudit".equals(remarks)) {
				status = getString(R.string.cancel_review);
			} else if ("AuditFinish".equals(remarks)) {
				status = getString(R.string.done_approved);
			} else if (!TextUtils.isEmpty("")) {
				status = remarks;
			}

			// With a status the cell reads describe followed by the status in parentheses; without
			// one it shows describe alone.
			if (TextUtils.isEmpty(status)) {
				tvOperationalContent.setText(describe);
			} else {
				tvOperationalContent.setText(describe + "(" + status + ")");
			}

			tvReason.setText(logs.get(position).getProjectVersion());
			return view;
		}
	}
}
