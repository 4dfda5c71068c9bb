/*
 * Lists Site objects so that one can be chosen as the current site, showing name, localized region
 * and office, coverage, localized register status and a validity line. One position is marked as
 * selected: setSelectedPosition moves the mark and asks the list to redraw, and getView compares
 * each row with it. Views are recycled through a ViewHolder kept in the row tag.
 */
package com.huawei.idcservice.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.ui.base.MyBaseAdapter;
import com.huawei.idcservice.util.LanguageUtils;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class SetCurrentAdapter extends MyBaseAdapter<Site> {

    private LayoutInflater inflater;

    /**
     * Defaults to 0, so the first row is marked until setSelectedPosition is called; a value
     * outside the list marks no row.
     */
    private int selectedPosition = 0;

    /**
     * Sets the inherited context and items fields right after the base constructor, so both are
     * ready before the first getView.
     */
    public SetCurrentAdapter(Context context, List<Site> listsites) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = listsites;
    }

    /**
     * notifyDataSetChanged makes the list call getView again, and that is what moves the selected
     * image; setting the field alone would not repaint.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.set_current_listview_layout, null);

            holder.siteNameText = (TextView) convertView.findViewById(R.id.site_name_textview);
            TextView BGTextView = (TextView) convertView.findViewById(R.id.BG_textview);

            holder.areaNameText = (TextView) convertView.findViewById(R.id.area_name_textview);

            holder.representativeOfficeText = (TextView) convertView
                    .findViewById(R.id.representative_office_textview);

            holder.businessCoverageText = (TextView) convertView
                    .findViewById(R.id.business_coverage_textview);

            holder.activateStatusText = (TextView) convertView
                    .findViewById(R.id.activate_status_textview);

            holder.activateStatusImage = (ImageView) convertView
                    .findViewById(R.id.activate_status_imageview);

            holder.validateText = (TextView) convertView.findViewById(R.id.site_validate_textview);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.siteNameText.setText(items.get(position).getProjectName());

        // Index 1 picks the CN region and office getters; any other index picks the EN ones.
        if (LanguageUtils.getLanguageIndex() == 1) {
            holder.areaNameText.setText(items.get(position).getRegionCN());
            holder.representativeOfficeText.setText(items.get(position).getRepresentativeOfficeCN());
        }
        else {
            holder.areaNameText.setText(items.get(position).getRegionEN());
            holder.representativeOfficeText.setText(items.get(position).getRepresentativeOfficeEN());
        }
        holder.businessCoverageText.setText(items.get(position).getBusinessCoverage());
        // The raw register status goes through StringUtils.getLocalizedString instead of being
        // shown as is.
        holder.activateStatusText
                .setText(StringUtils.getLocalizedString(items.get(position).getRegisterStatus()));

        // The text is the localized validate_to string followed directly by the setting
        // GlobalStore keeps under this site's project ID, with no separator added.
        holder.validateText.setText(context.getResources().getString(R.string.validate_to)
                + GlobalStore.getSetting(items.get(position).getProjectId()));

        if (selectedPosition == position) {

            // Context.getDrawable(int) exists from API 21; below that the image is left as it is.
            if (Build.VERSION.SDK_INT >= 21) {

                holder.activateStatusImage.setImageDrawable(context
                        .getDrawable(R.drawable.project_seleted));
            }

        } else {

            if (Build.VERSION.SDK_INT >= 21) {

                holder.activateStatusImage.setImageDrawable(context
                        .getDrawable(R.drawable.project_unseleted));
            }
        }
        return convertView;
    }

    static class ViewHolder {

        public TextView siteNameText;

        public TextView areaNameText;

        public TextView representativeOfficeText;

        public TextView businessCoverageText;

        public TextView activateStatusText;

        public ImageView activateStatusImage;

        public TextView validateText;
    }
}
