/*
 * Shows an approval history as a RecyclerView of CommonTask entries, using CommonTask getters to
 * fill the history columns. Each row gets a one-based row number, the task name and btsType as the
 * time text, the taskId as operator, an action label chosen from btsId with an optional
 * description chosen from projectName, and projectVersion as the reason. Labels come from the
 * current activity through GlobalStore, so an activity must be current while rows are bound.
 * setItems replaces the list and redraws everything.
 */
package com.huawei.idcservice.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.CommonTask;

import java.util.ArrayList;
import java.util.List;

public class ApprovalRecyclerViewAdapter extends
		RecyclerView.Adapter<ApprovalRecyclerViewAdapter.HistoryViewHolder> {

	/**
	 * Starts empty, so getItemCount is 0 until setItems is called.
	 */
	private List<CommonTask> items = new ArrayList<>();

	public void setItems(List<CommonTask> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.history_audit_log_item, parent, false);
		return new HistoryViewHolder(view);
	}

	@Override
	public void onBindViewHolder(HistoryViewHolder holder, int position) {


		if (items.size() > 0) {
			// Numbers are one-based: position 0 shows 1.
			holder.numberView.setText(String.valueOf((position + 1)));
		}
		
		holder.timeView.setText(items.get(position).getTaskName()+" "+items.get(position).getBtsType());

		holder.operatorView.setText(items.get(position).getTaskId());
		String type = "";
		String btsType = items.get(position).getBtsId();
		// Spaces are removed before matching, so "submit audit" matches submitaudit; matching is
		// case sensitive, and an unmatched value leaves the type empty.
		btsType = btsType.replace(" ", "");

		if(btsType.equals("submitaudit")){
			type = GlobalStore.getCurrentActivity().getString(R.string.submit_for_review);
		}
		if(btsType.equals("revocationoftheaudit")){
			type = GlobalStore.getCurrentActivity().getString(R.string.cancel_review);
		}
		if(btsType.equals("auditpass")){
			type = GlobalStore.getCurrentActivity().getString(R.string.done_approved);
		}
		if(btsType.equals("auditreject")){
			type = GlobalStore.getCurrentActivity().getString(R.string.submit_rejected);
		}


		String desc = "";
		String descriptionType = items.get(position).getProjectName();
		// Example: "Audit Reject" becomes AuditReject and maps to the rejected label; any value
		// other than the three matched here leaves desc empty.
		descriptionType = descriptionType.replace(" ", "");

		if (descriptionType.equals("AuditReject")) {// 审批不通过
			desc = GlobalStore.getCurrentActivity().getString(R.string.submit_rejected);
		}else if (descriptionType.equals("revocationoftheaudit")) {// 撤销审批
			desc = GlobalStore.getCurrentActivity().getString(R.string.cancel_review);
		}  else if (descriptionType.equals("AuditFinish")) {// 审批通过
			desc = GlobalStore.getCurrentActivity().getString(R.string.done_approved);
		}  else{
            if (!TextUtils.isEmpty(desc)) {
                desc = descriptionType;
            }else{
                desc = "";
                
            }
        }

		// Example: a type of Submit with a desc of Rejected shows "Submit(Rejected)"; with no desc
		// only the type is shown, and it may be empty.
		if (TextUtils.isEmpty(desc)) {
			holder.contentView.setText(type);
		} else {
			holder.contentView.setText(type + "(" + desc + ")");
		}

		holder.reasonView.setText(items.get(position).getProjectVersion());

	}

	/**
	 * Looks up the five text views once per holder, so binding only sets text.
	 */
	public static class HistoryViewHolder extends RecyclerView.ViewHolder {
		public final TextView numberView;
		public final TextView timeView;
		public final TextView operatorView;
		public final TextView contentView;
		public final TextView reasonView;

		public HistoryViewHolder(View view) {
			super(view);
			numberView = (TextView) view.findViewById(R.id.tv_number);
			timeView = (TextView) view.findViewById(R.id.tv_time);
			operatorView = (TextView) view.findViewById(R.id.tv_operator);
			contentView = (TextView) view
					.findViewById(R.id.tv_operational_content);
			reasonView = (TextView) view.findViewById(R.id.tv_reason);
		}
	}
}
