/*
 * Renders device parameters as rows with a name, a value, a drill-down arrow and a pass or fail
 * icon. Rows with sub-parameters, or of type "option" or "fill", get the shared click listener and
 * the row position as their tag. Option values are turned into display text by looking them up in
 * the parameter's default values. On UPS devices, click binding, the arrow and the background
 * change depend on the stored "Authority" preference, which is read once when the adapter is
 * created. setCheckStates supplies the results behind the right or wrong icon, and both it and
 * setParameters refresh the list.
 */
package com.huawei.idcservice.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.DefaultValue;
import com.huawei.idcservice.domain.Parameter;
import com.huawei.idcservice.global.DeviceConnectStore;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.ui.base.MyBaseAdapter;
import com.huawei.idcservice.util.SharedPreferencesUtil;

import java.util.List;
import java.util.Map;

public class StartupListViewAdapter extends MyBaseAdapter<Parameter> {
    
    /**
     * Keyed by parameter name. A name missing from the map hides that row's state icon.
     */
    private Map<String, Boolean> checkStates;

    /**
     * layoutinflater
     */
    private LayoutInflater inflater;

    /**
     * Holder of the row currently being bound. getView assigns it first, and bindItemClick and
     * updateBackgroundColor act on it, so those two only make sense inside a getView call.
     */
    ViewHolder holder = null;

    /**
     * Used only to read "Authority" while the fields are initialised. A later change to that
     * preference does not reach an adapter that already exists.
     */
    private SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
    /**
     * 默认值为"3"
     */
    private String authority = prefs.getString("Authority", "3");
    
    /**
     * 点击监听
     */
    private View.OnClickListener clickListener;

    /**
     * @param context
     */
    public StartupListViewAdapter(Context context) {
        super(context);
    }
    @SuppressLint("ResourceAsColor")
    private void updateBackgroundColor(){
        // The background changes only on a UPS device whose authority is not "3". In every other
        // case the row keeps the background it already had.
        if (GlobalStore.isUpsDevice() && !"3".equals(authority)) {
            holder.rootLayout.setBackgroundColor(R.color.color_background_greyeee);

        }
    }

    /**
     * 构造函数
     * 
     * @param context 上下文
     * @param paramList 参数对象列表
     */
    public StartupListViewAdapter(Context context, List<Parameter> paramList) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.items = paramList;
    }

    /**
     * 设置点击监听器
     * 
     * @param itemClickListener 点击监听器
     */
    public void setItemClickListener(View.OnClickListener itemClickListener){
        this.clickListener = itemClickListener;
    }
    
    public void setCheckStates(Map<String, Boolean> checkStates) {
        this.checkStates = checkStates;
        notifyDataSetChanged();
    }
    
    public void setParameters(List<Parameter> paramList){
        this.items = paramList;
        notifyDataSetChanged();
    }

    /**
     * 获取视图
     * 
     * @param position 位置
     * @param convertView 视图
     * @param parent 视图
     * @return 返回视图
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflation also records the layout's original background, which the branch for rows with
        // no click binding restores when a recycled row is reused.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.startup_listview_item, null);
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.site_setting_rl_rl);
            holder.conclusionView = (ImageView) convertView.findViewById(R.id.iv_conclusions);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.countView = (TextView) convertView.findViewById(R.id.tv_count);
            holder.stateView = (ImageView) convertView.findViewById(R.id.iv_state);
            Drawable background = holder.rootLayout.getBackground();
            // The constant state is kept instead of the Drawable so that each restore can build a
            // fresh drawable rather than share one instance between views.
            holder.defaultBackground = background == null ? null : background.getConstantState();
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameView.setText(items.get(position).getName());
        holder.countView.setText(items.get(position).getValue());
        
        // The arrow is hidden first, and bindItemClick shows it again whenever it binds the
        // listener. It therefore stays hidden only on UPS devices whose authority is not "3".
        if (items.get(position).getSubParameter().size() > 0) {
            holder.conclusionView.setVisibility(View.GONE);
            holder.rootLayout.setTag(position);
            bindItemClick();
            updateBackgroundColor();
        } else {
            if (items.get(position).getType().equals("option")) {
                bindItemClick();
                updateBackgroundColor();
                holder.rootLayout.setTag(position);
                // On a new-protocol UPS, the value is matched as a key. Otherwise it is read as a
                // numeric index.
                String tvlVal = items.get(position).getValue();
                if (DeviceConnectStore.isNewUps()) {
                    List<DefaultValue> defaultValues = items.get(position).getDefaultValues();
                    if (null == defaultValues || defaultValues.isEmpty()) {
                        // Returning here skips updateStateIcon for this row.
                        return convertView;
                    }
                    for (int i = 0; i < defaultValues.size(); i++) {
                        // Every default whose key equals the value overwrites the text, so with
                        // duplicate keys the last match is shown. With no match, the raw value set
                        // earlier stays.
                        if (defaultValues.get(i).getKey().equals(tvlVal)) {
                            holder.countView.setText(defaultValues.get(i).getValue() + "");
                        }
                    }
                } else {
                    int valueOffset = items.get(position).getValueOffset(); // 选项默认值平移量
                    if (StringUtils.isEmpty(tvlVal)) {
                        tvlVal = "0";
                    }
                    // Example: a value of "5.0" with an offset of 1 parses to 5.0, truncates to 5
                    // and gives index 4. An empty value counts as "0", and text that does not
                    // parse falls back to index 0.
                    int i = 0;
                    try {
                        i = (int) Double.parseDouble(tvlVal) - valueOffset;
                    } catch (NumberFormatException e) {
                        i = 0;
                    }
                    List<DefaultValue> defaultValues = items.get(position).getDefaultValues();
                    if (null == defaultValues || defaultValues.isEmpty()) {
                        return convertView;
                    }
                    // An index outside the list blanks the value text. This includes a negative
                    // result when the offset is larger than the value.
                    if (items.get(position).getDefaultValues().size() > i && i >= 0) {
                        holder.countView.setText(items.get(position).getDefaultValues().get(i).getValue() + "");
                    } else {
                        holder.countView.setText("");
                    }
                }
            } else if (items.get(position).getType().equals("fill")) {
                holder.rootLayout.setTag(position);
                bindItemClick();
                updateBackgroundColor();
            } else {
                // Other types hide the arrow, get no click binding and keep the layout's own
                // background.
                holder.conclusionView.setVisibility(View.GONE);
                // Clearing the listener and the clickable flag removes a binding left on a
                // recycled row from its earlier position.
                holder.rootLayout.setOnClickListener(null);
                holder.rootLayout.setClickable(false);
                holder.rootLayout.setBackgroundDrawable(holder.defaultBackground == null ? null : holder.defaultBackground.newDrawable());
            }
        }
        updateStateIcon(holder, position);

        return convertView;
    }
    
    /**
     * update the icon of right and wrong
     * @param position
     */
    private void updateStateIcon(ViewHolder holder,int position) {
    	// If the map, holder or list is missing, or the position is past the end of the list, the
    	// icon is left as it was.
    	if (checkStates == null || holder == null || items == null) {
    		return;
    	}
    	if (items.size() <= position) {
    		return;
    	}
        String paramName = items.get(position).getName();
        Boolean flag = checkStates.get(paramName);
        
        int resourceId = 0;
        if (flag == null) {
        	resourceId = 0;
        } else if (flag) {
            resourceId = R.drawable.right;
        } else {
            resourceId = R.drawable.wrong;
        }
        
        // A resource id of 0 means there is no result, so the icon turns INVISIBLE and still keeps
        // its space in the layout.
        if (resourceId == 0) {
            holder.stateView.setVisibility(View.INVISIBLE);
        } else {
            holder.stateView.setImageResource(resourceId);
            holder.stateView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * 绑定adapter的点击事件，并显示向下的图标
     */
    private void bindItemClick(){
        // On UPS devices only authority "3" gets the listener and arrow. Other authorities leave
        // the row's current listener and arrow visibility untouched.
        if (GlobalStore.isUpsDevice()) {
            if ("3".equals(authority)) {
                holder.rootLayout.setOnClickListener(clickListener);
                holder.conclusionView.setVisibility(View.VISIBLE);
            } 
        } else {
            holder.rootLayout.setOnClickListener(clickListener);
            holder.conclusionView.setVisibility(View.VISIBLE);
        }
    }
    
    static class ViewHolder {

        /**
         * 名称字段
         */
        private TextView nameView = null;

        /**
         * 单位
         */
        private TextView countView = null;

        /**
         * 向下图标
         */
        public ImageView conclusionView;
        
        /**
         * 项布局
         */
        public RelativeLayout rootLayout;
        
        /**
         * the state before control
         */
        public ImageView stateView;

        /**
         * 项布局的原始背景
         */
        Drawable.ConstantState defaultBackground;
    }
}
