/*
 * Lists Site objects with a status icon, a coloured localized register status and an action that
 * depends on the status. The action is a register button that opens RegisterSiteActivity, an
 * activate button that opens ActivateSiteActivity, or a validity line for activated sites.
 * Activated sites close to expiry also get a delay button whose clicks go to the
 * MyBtnClickInterFace set by the owner. The row at currentPosition is marked as current only when
 * that site is activated; updateSites replaces list and position and redraws, while setSites and
 * setCurrentPosition only store them.
 */
package com.huawei.idcservice.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.mst.MultiScreenTool;
import com.huawei.idcservice.ui.activity.ActivateSiteActivity;
import com.huawei.idcservice.ui.activity.RegisterSiteActivity;
import com.huawei.idcservice.util.LanguageUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class SiteAdapter extends BaseAdapter {

    private List<Site> sites;

    private Context context;

    private LayoutInflater inflater;

    /**
     * Always the landscape tool, whatever the orientation; every row is scaled with it.
     */
    private MultiScreenTool screenTool;

    /**
     * Position of the current site; defaults to 0.
     */
    private int currentPosition = 0;

    public SiteAdapter(Context context, List<Site> listsites) {
        this.screenTool = MultiScreenTool.getLandscapeTool();
        this.context = context;
        inflater = LayoutInflater.from(context);
        sites = listsites;
    }

    @Override
    public int getCount() {
        return sites.size();
    }

    @Override
    public Object getItem(int position) {
        // A position outside the list throws IndexOutOfBoundsException, as List.get does.
        return sites.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports ID 0.
        return 0;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so each row starts
        // from the layout's own texts and visibilities before the steps below set them.
        ViewHolder holder = new ViewHolder();

        convertView = inflater.inflate(R.layout.project_listview_layout, null);

        holder.siteNameText = (TextView) convertView.findViewById(R.id.site_name_textview);
        TextView BGTextView = (TextView) convertView.findViewById(R.id.BG_textview);
        holder.areaNameText = (TextView) convertView.findViewById(R.id.area_name_textview);
        holder.representativeOfficeText = (TextView) convertView
                .findViewById(R.id.representative_office_textview);
        holder.businessCoverageText = (TextView) convertView
                .findViewById(R.id.business_coverage_textview);
        holder.activateStatusText = (TextView) convertView
                .findViewById(R.id.activate_status_textview);
        holder.registerStatusImage = (ImageView) convertView
                .findViewById(R.id.register_statue_imageview);
        holder.setCurrentImage = (ImageView) convertView.findViewById(R.id.set_current_site_btn);
        holder.setCurrentText = (TextView) convertView.findViewById(R.id.set_current_site_textview);
        holder.validateText = (TextView) convertView.findViewById(R.id.site_validate_textview);
        holder.registerButton = (Button) convertView.findViewById(R.id.register_in_project);
        holder.activateButton = (Button) convertView.findViewById(R.id.activite_in_project);
        holder.registerDelayButton = (Button) convertView.findViewById(R.id.register_delay);

        convertView.setTag(holder);
        final Site site = sites.get(position);
        // These three are hidden first so that only the status branch below decides which of them
        // shows.
        holder.validateText.setVisibility(View.INVISIBLE);
        holder.registerButton.setVisibility(View.INVISIBLE);
        holder.activateButton.setVisibility(View.INVISIBLE);
        holder.siteNameText.setText(site.getProjectName());

        if (LanguageUtils.getLanguageIndex() == 1) {
            holder.areaNameText.setText(site.getRegionCN());
            holder.representativeOfficeText.setText(site.getRepresentativeOfficeCN());
        }
        else {
            holder.areaNameText.setText(site.getRegionEN());
            holder.representativeOfficeText.setText(site.getRepresentativeOfficeEN());
        }

        holder.businessCoverageText.setText(site.getBusinessCoverage());
        holder.activateStatusText.setText(StringUtils
                .getLocalizedString(site.getRegisterStatus()));
        holder.activateStatusText.setTextColor(Color.BLACK);
        // Text colour and icon get defaults here; the branches below override them for known
        // statuses, so an unknown status keeps black text and the first status icon.
        holder.registerStatusImage.setBackgroundResource(R.drawable.project_statue_1);

        // Only activated sites are checked for the delay button; every other status hides it with
        // GONE.
        if ("register_status_activate".equals(site.getRegisterStatus())) {

            // A zero or negative expire date skips the check, and the delay button's visibility is
            // not changed here.
            if (site.getExpireDate() > 0) {

                // show the delay button once the license expires within a week
                if ((site.getExpireDate() - 7 * 24 * 60 * 60 * 1000) < (new Date().getTime())) {

                    // The week is 7*24*60*60*1000 = 604,800,000 ms, which fits in an int, so for
                    // an expire date on day 10 the check is true from day 3 on. A site that is
                    // already delayed shows no button; its status text gets the pending approval
                    // note appended in brackets instead.
                    if (!site.isDelay()) {
                        holder.registerDelayButton.setVisibility(View.VISIBLE);
                    }
                    else {
                        holder.activateStatusText.setText(StringUtils.getLocalizedString(site
                                .getRegisterStatus())
                                + "("
                                + context.getResources().getString(R.string.license_is_about_to_expire_approval)
                                + ")");
                        holder.registerDelayButton.setVisibility(View.GONE);
                    }
                } else {
                    holder.registerDelayButton.setVisibility(View.GONE);
                }
            }
        }
        else {
            holder.registerDelayButton.setVisibility(View.GONE);
        }
        // The listener is set on every row, even when the button is hidden. clickListener is read
        // at click time, not bind time, so setClickListener has to be called before a click.
        holder.registerDelayButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickListener.setClick(site);
            }
        });

        // Sites that are not registered, failed or rejected share the register action; the literal
        // comes first in equals, so a null status falls through instead of throwing.
        if ("no_register_status".equals(site.getRegisterStatus())
                || "register_status_failed".equals(site
                        .getRegisterStatus())
                || "register_status_reject".equals(site
                        .getRegisterStatus())) {
            holder.activateStatusText.setTextColor(context.getResources().getColor(R.color.text_color_project_0));
            holder.registerStatusImage.setBackgroundResource(R.drawable.project_statue_1);
            holder.registerButton.setVisibility(View.VISIBLE);
            holder.activateButton.setVisibility(View.INVISIBLE);
            holder.validateText.setVisibility(View.INVISIBLE);
            holder.registerButton.setText(R.string.site_register);
            holder.registerButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intentToRegister = new Intent();

                    Bundle bundle = new Bundle();
                    // The site is read from the list at click time through the captured position,
                    // so if sites was replaced since binding, the site at that index in the new
                    // list is sent.
                    bundle.putSerializable("siteInfo", (Serializable) sites.get(position));
                    bundle.putString("launchTag", "SiteAdapter");
                    // The key is this literal text, not the value of a constant; -1 >>> 16 shifts
                    // in zeros and gives 65535.
                    bundle.putInt("com.huawei.idcservice.global.GlobalConstant.COMMITMENT_FLAG_KEY_EXPIRE", -1 >>> 16);
                    intentToRegister.putExtras(bundle);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
                    // Activity.
                    intentToRegister.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentToRegister.setClass(context, RegisterSiteActivity.class);
                    context.startActivity(intentToRegister);
                }
            });
        }
        else if ("register_status_success"
                .equals(site.getRegisterStatus()) || "project_approved"
                        .equals(site.getRegisterStatus())) {
            // Successful registration and approved projects both get the activate button; only the
            // icon and text colour differ.
            if ("register_status_success".equals(site
                    .getRegisterStatus())) {
                holder.registerStatusImage.setBackgroundResource(R.drawable.project_statue_2);
                holder.activateStatusText.setTextColor(context.getResources().getColor(R.color.text_color_project_1));
            }
            else {
                holder.registerStatusImage.setBackgroundResource(R.drawable.project_statue_3);
                holder.activateStatusText.setTextColor(context.getResources().getColor(R.color.text_color_project_2));
            }
            holder.registerButton.setVisibility(View.INVISIBLE);
            holder.activateButton.setVisibility(View.VISIBLE);
            holder.validateText.setVisibility(View.INVISIBLE);
            holder.activateButton.setText(R.string.activation);
            holder.activateButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intentToActivate = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("siteInfo", (Serializable) sites.get(position));
                    intentToActivate.putExtras(bundle);
                    intentToActivate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentToActivate.setClass(context, ActivateSiteActivity.class);
                    context.startActivity(intentToActivate);
                }
            });
        }
        else if ("register_status_activate"
                .equals(site.getRegisterStatus())) {
            holder.registerStatusImage.setBackgroundResource(R.drawable.project_statue_4);
            holder.activateStatusText.setTextColor(context.getResources().getColor(R.color.text_color_project_3));
            holder.registerButton.setVisibility(View.INVISIBLE);
            holder.activateButton.setVisibility(View.INVISIBLE);
            holder.validateText.setVisibility(View.VISIBLE);
            holder.validateText.setText(context.getResources().getString(R.string.validate_to)
                    + GlobalStore.getSetting(sites.get(position).getProjectId()));

        }

        // Here the status is dereferenced directly, so it must not be null at this point; a null
        // status passes the checks above but throws here.
        if ((currentPosition == position)
                && site.getRegisterStatus().equals("register_status_activate")) {
            holder.setCurrentImage.setImageResource(R.drawable.project_seleted);
            holder.setCurrentText.setText(context.getResources().getString(R.string.current_site));
        }
        else {
            holder.setCurrentImage.setImageResource(R.drawable.project_unseleted);
            holder.setCurrentText.setText(context.getResources()
                    .getString(R.string.set_as_current_site));
        }

        // Scales the whole row for the landscape layout after all texts and visibilities are set.
        screenTool.scaleView(convertView);
        return convertView;
    }

    /**
     * Replaces the list reference and the current position together, then redraws, so the current
     * mark and the data stay in step.
     */
    public void updateSites(List<Site> sites, int currentPosition) {
        this.currentPosition = currentPosition;
        this.sites = sites;
        notifyDataSetChanged();
    }

    /**
     * Receives delay button clicks with the Site of the clicked row; null until setClickListener
     * is called.
     */
    public MyBtnClickInterFace clickListener;

    public void setClickListener(MyBtnClickInterFace listener) {
        clickListener = listener;
    }

    public static final class ViewHolder {

        public TextView siteNameText;

        public TextView areaNameText;

        public TextView representativeOfficeText;

        public TextView businessCoverageText;

        public TextView activateStatusText;

        public TextView validateText;

        public TextView setCurrentText;

        public ImageView registerStatusImage;

        public ImageView setCurrentImage;

        public Button activateButton;

        public Button registerButton;

        public Button registerDelayButton;
    }

    /**
     * Does not call notifyDataSetChanged; the caller must do that for the list to show the new
     * data.
     */
    public void setSites(List<Site> sites) {
        this.sites = sites;
    }

    /**
     * Like setSites, this only stores the value; the mark moves on the next redraw.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    /**
     * Implemented by the owner to handle a delay request for a given site.
     */
    public interface MyBtnClickInterFace {

        void setClick(Site site);
    }
}
