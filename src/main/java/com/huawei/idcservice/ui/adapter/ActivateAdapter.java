/*
 * Builds the site activation list. Each row shows a Site's project name, its region and office in
 * one of two language variants, its business coverage, and a localized registration status colored
 * by state. Approved sites whose isDelay flag is false and that expire within seven days show a
 * delay area, and a tap on its extension view passes the Site to the MyBtnClickInterFace callback.
 * Every row is inflated fresh and scaled by MultiScreenTool, with no view reuse, and setSites
 * swaps the whole list and redraws.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.mst.MultiScreenTool;
import com.huawei.idcservice.util.LanguageUtils;

import java.util.Date;
import java.util.List;

/**
 * 站点激活列表adapter
 * 
 */
public class ActivateAdapter extends BaseAdapter {

    /**
     * MyBtnClickInterFace
     */
    public MyBtnClickInterFace clickCallback;
    /**
     * List<Site>
     */
    private List<Site> sites;

    /**
     * MultiScreenTool
     */
    private MultiScreenTool screenTool;

    /**
     * LayoutInflater
     */
    private LayoutInflater inflater;
    
    /**
     * Used in getView to read the status colors.
     */
    private Context context;

    /**
     * 构造方法
     * 
     * @param context
     * @param sites
     * @param screenTool
     */
    public ActivateAdapter(Context context, List<Site> sites, MultiScreenTool screenTool) {
        super();
        inflater = LayoutInflater.from(context);
        this.sites = sites;
        this.screenTool = screenTool;
        this.context = context;
    }

    /**
     * Replaces the list reference and redraws every row.
     */
    public void setSites(List<Site> list) {
        this.sites = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Reads the sites list, so a list must already have been set by the constructor or by
        // setSites.
        return sites.size();
    }

    @Override
    public Object getItem(int i) {
        // getItem always returns null and getItemId always returns 0, so sites must be read by
        // position from the list.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int  position, View convertView, ViewGroup viewGroup) {
        // A new row is inflated on every call and convertView is ignored, so the holder only
        // groups this row's views and is never stored in a tag.
        ViewHolder holder = new ViewHolder();
        View row = inflater.inflate(R.layout.activate_listview_layout, null);
        holder.siteNameView = (TextView) row.findViewById(R.id.site_name_textview);
        TextView siteStatu = (TextView) row.findViewById(R.id.BG_textview);
        holder.areaNameView = (TextView) row.findViewById(R.id.area_name_textview);
        holder.officeView = (TextView) row.findViewById(R.id.representative_office_textview);
        holder.coverageView = (TextView) row.findViewById(R.id.business_coverage_textview);
        holder.statusView = (TextView) row.findViewById(R.id.activate_status_textview);
        holder.extensionView = (TextView) row.findViewById(R.id.extension);
        holder.delayLayout = (LinearLayout) row.findViewById(R.id.ll_delay);
        
        final Site site = sites.get(position);
        holder.siteNameView.setText(site.getProjectName());
        // Language index 1 selects the CN region and office getters; any other index uses the EN
        // ones.
        if(LanguageUtils.getLanguageIndex() == 1){
            holder.areaNameView.setText(site.getRegionCN());
            holder.officeView.setText(site.getRepresentativeOfficeCN());
        }else {
            holder.areaNameView.setText(site.getRegionEN());
            holder.officeView.setText(site.getRepresentativeOfficeEN());
        }
        holder.coverageView.setText(site.getBusinessCoverage());
        holder.statusView.setText(StringUtils.getLocalizedString(site.getRegisterStatus()));
        
        // Only approved sites can show the delay area; for any other status it is hidden.
        if ("project_approved".equals(site.getRegisterStatus())) {
            if (!site.isDelay()) {
                // 试用期快过期
                long date = site.getExpireDate();
                long nowDate = new Date().getTime();
                // Seven days in milliseconds: 7 * 24 * 60 * 60 * 1000 = 604,800,000; the l suffix
                // makes the product a long.
                long sevenDay = 7 * 24 * 60 * 60 * 1000l;
                // Example: an expiry three days away falls inside the window, so the area is
                // shown; one ten days away does not, so visibility stays at the layout default.
                // Dates already past also pass this test.
                if (date - sevenDay < nowDate) {
                    holder.delayLayout.setVisibility(View.VISIBLE);
                }

            }else {
                holder.delayLayout.setVisibility(View.GONE);
            }
        }else {
           holder.delayLayout.setVisibility(View.GONE);
        }
        
        // Each row gets its own listener that captures its Site; clickCallback is read at tap
        // time, so it must be set before a tap.
        holder.extensionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickCallback.setClick(site);
            }
        });

        // Approved is green, the two expired states are yellow, and every other status, including
        // null, is red.
        if ("project_approved".equals(site.getRegisterStatus())) {
            holder.statusView.setTextColor(Color.GREEN);
        } else if("register_status_expired".equals(site.getRegisterStatus()) || "register_status_expired_approving".equals(site.getRegisterStatus())){
            holder.statusView.setTextColor(context.getResources().getColor(R.color.color_guide_no_check_yellow));
        } else {
            holder.statusView.setTextColor(context.getResources().getColor(R.color.color_text_red));
        }
        // A site whose pullSeleted is true gets a gray background; every other site gets white.
        if(sites.get(position).pullSeleted()){
        	row.setBackgroundColor(Color.GRAY);
        }else{
        	row.setBackgroundColor(Color.WHITE);
        }
        
        // Scales the finished row for the current screen before it is returned.
        screenTool.scaleView(row);

        return row;
    }

    /**
     * MyBtnClickInterFace
     */
    public interface MyBtnClickInterFace {

        /**
         * Receives the Site of the row whose extension view was tapped.
         */
        void setClick(Site site);
    }

    /**
     * public void setClickCallback
     * 
     * @param clickCallback
     */
    public void setClickCallback(MyBtnClickInterFace clickCallback) {
        this.clickCallback = clickCallback;
    }

    static class ViewHolder {

        public TextView siteNameView;
        public TextView areaNameView;
        public TextView officeView;
        public TextView coverageView;
        public TextView statusView;
        public TextView extensionView;
        public LinearLayout delayLayout;
        
    }
}
