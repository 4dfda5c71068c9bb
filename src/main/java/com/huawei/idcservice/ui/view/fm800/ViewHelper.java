/*
 * Static helpers that place equipment views inside a MicromoduleView and read placements back from
 * it. LayoutDeviceBean lists become child views through createEquipmentView, whose ViewParams
 * carry span, row, column, id, type id and sub flag. Removal finds children again either through
 * MicromoduleView.findView with rebuilt ViewParams or by scanning children for id, row and column.
 * compareLayout splits two layouts into added and removed devices, which callers can pass on to
 * addDevices and removeDevices. The getEquips methods turn child views back into EquipUploadBean
 * entries, taking each father id from the matching Equipment.
 */
package com.huawei.idcservice.ui.view.fm800;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.fm800.AbstractEquipment;
import com.huawei.idcservice.domain.fm800.EquipUploadBean;
import com.huawei.idcservice.domain.fm800.Equipment;
import com.huawei.idcservice.domain.fm800.LayoutDeviceBean;
import com.huawei.idcservice.domain.fm800.LayoutInfo;
import com.huawei.idcservice.functiontools.FM800LayoutConfig;
import com.huawei.idcservice.global.FM800GlobalConstant;
import com.huawei.idcservice.util.ImageCache;
import com.huawei.idcservice.util.UtilTools;

import java.util.ArrayList;
import java.util.List;

public class ViewHelper
{
	
	/**
	 * Each device is inflated and added at once; with fromZero the stored row and column are
	 * shifted up by one, so a device at row 0, column 2 is placed at position {1, 3}, otherwise
	 * the values pass unchanged.
	 */
	public static void addDevices(Activity activity, MicromoduleView view, List<LayoutDeviceBean> devices,  boolean fromZero) 
	{
		UtilTools.removeNulls(devices);
		for (LayoutDeviceBean device : devices) 
		{
			int row = device.getRow();
			int col = device.getCol();
			int[] position;
			position = new int[] {fromZero ? row + 1 : row, fromZero ? col + 1 : col};
			view.addView(createEquipmentView(activity,view, device, position));
		}
	}
	
	/**
	 * Gives back a new list when given null and otherwise empties the given list, so an output
	 * list passed in holds only this call's results.
	 */
	private static <T> List<T> checkAndInitList(List<T> tHolder)
	{
		if (tHolder == null)
		{
			return new ArrayList<T>(16);
		}
		tHolder.clear();
		return tHolder;
	}
	
	/**
	 * Devices are compared with equals through retainAll and removeAll. Example: layout1 {A, B}
	 * and layout2 {B, C} give common {B}, so addOut gets {C} and removeOut gets {A}. layout2 is
	 * tested for emptiness first, so when it is empty every device of layout1 counts as removed
	 * and addOut stays empty.
	 */
	public static void compareLayout(List<LayoutDeviceBean> layout1 , List<LayoutDeviceBean> layout2 , 
			List<LayoutDeviceBean> removeOut , List<LayoutDeviceBean> addOut)
	{
		removeOut = checkAndInitList(removeOut);
		addOut = checkAndInitList(addOut);
		UtilTools.removeNulls(layout1);
		UtilTools.removeNulls(layout2);
		if(isEmpty(layout2))
		{
			removeOut.addAll(layout1);
			return;
		}
		if(isEmpty(layout1))
		{
			addOut.addAll(layout2);
			return;
		}
		List<LayoutDeviceBean> common = new ArrayList<>(layout2);
		common.retainAll(layout1);
		//新增的
		addOut.addAll(layout2);
		addOut.removeAll(common);
		//删除的
		removeOut.addAll(layout1);
		removeOut.removeAll(common);
	}
	
	public static void configMicromoduleView(MicromoduleView view, LayoutInfo info)
	{
		// The mode is looked up by the layout mode and room monitor of the info; when none
		// matches, the view keeps its current configuration.
		FM800LayoutConfig.Config.LayoutMode mode = FM800LayoutConfig.getConfig().findMode(info.getLayoutMode(), info.getRoomMonitor());
		if(mode == null)
		{
			return;
		}
		AbstractMicromoduleView.ViewConfig viewConfig = view.getViewConfig();
		viewConfig.setOutLeftSpan(mode.getOutLeftSpan()).setOutRightSpan(mode.getOutRightSpan())
				.setChannelLeftSpan(mode.getChannelLeftSpan()).setChannelMiddleSpan(mode.getChannelMiddleSpan())
				.setChannelRightSpan(mode.getChannelRightSpan()).setGroupLeftSpan(mode.getGroupLeftSpan())
				.setGroupRightSpan(mode.getGroupRightSpan()).setSurroundSpan(mode.getSurroundSpan());
		// Group size comes from the number of devices per row in the info, not from the mode.
		viewConfig.setGroupSize(info.getNumberPerRow());
		view.setViewConfig(viewConfig);
	}
	
	/**
	 * Old devices are removed at once, but new ones are added from a Runnable posted to the view,
	 * so they appear only after the current message finishes. newDevices is read when that
	 * Runnable runs, so changes made to the list in between change what is added. Positions use
	 * the same fromZero shift as addDevices.
	 */
	public static void updateDevices(final Activity activity, final MicromoduleView view, List<LayoutDeviceBean> oldDevices,  final List<LayoutDeviceBean> newDevices, final boolean fromZero) 
	{
		UtilTools.removeNulls(oldDevices);
		//首先清除原来的
		for (LayoutDeviceBean device : oldDevices) 
		{
			int row = device.getRow();
			int col = device.getCol();
			int[] position;
			position = new int[] {fromZero ? row + 1 : row, fromZero ? col + 1 : col};
			// Must use the same shifted position as when the view was created, since the lookup
			// rebuilds the ViewParams from it.
			View child = findEquipmentView(view,device, position);
			if(child != null)
			{
				view.removeView(child);
			}
		}
		//增加新的
		UtilTools.removeNulls(newDevices);
		view.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				for (LayoutDeviceBean device : newDevices) 
				{
					int row = device.getRow();
					int col = device.getCol();
					int[] position;
					position = new int[] {fromZero ? row + 1 : row, fromZero ? col + 1 : col};
					view.addView(createEquipmentView(activity, view,device, position));
				}
			}
		});
	}
	
	public static void removeDevices(MicromoduleView view , List<LayoutDeviceBean> devices, boolean fromZero) 
	{
		UtilTools.removeNulls(devices);
		for (LayoutDeviceBean device : devices) 
		{
			int row = device.getRow();
			int col = device.getCol();
			int[] position;
			position = new int[] {fromZero ? row + 1 : row, fromZero ? col + 1 : col};
			View child = findEquipmentView(view,device, position);
			if(child != null)
			{
				view.removeView(child);
			}
		}
	}
	
	/**
	 * The ViewParams are built with zero for both constructor arguments and then filled field by
	 * field; span, position and identity together describe one placed device.
	 */
	public static AbstractMicromoduleView.ViewParams newViewParams(int w , int h , int row , int col , String id , String equipTypeId, String subFlag)
	{
		AbstractMicromoduleView.ViewParams viewParams = new AbstractMicromoduleView.ViewParams(0, 0);
		viewParams.wSpan = w;
		viewParams.hSpan = h;
		viewParams.row = row;
		viewParams.col = col;
		viewParams.equipId = id;
		viewParams.equipTypeId = equipTypeId;
		viewParams.subEquipFlag = subFlag;
		return viewParams;
	}
	
	
	/**
	 * Returns null for any parent that is not a MicromoduleView; otherwise the match is left to
	 * MicromoduleView.findView with params rebuilt from the equipment and the given origin. The
	 * sub flag becomes a string by concatenation.
	 */
	private static View findEquipmentView(ViewGroup viewGroup , AbstractEquipment equip , int[] origin )
	{
		if(!(viewGroup instanceof MicromoduleView))
		{
			return null;
		}
		return ((MicromoduleView) viewGroup).findView(
				newViewParams(equip.getWidthSpan(), equip.getHeightSpan(), 
						origin[0], origin[1], equip.getId(), equip.getEquipTypeId(), equip.getSubEquipFlag() + ""));
	}
	
	/**
	 * Same placement as addDevices, but the views are returned in device order and not added to
	 * the parent; the parent is used only for inflation.
	 */
	public static List<View> device2View(Activity activity, MicromoduleView view,List<LayoutDeviceBean> devices, boolean fromZero)
	{
		UtilTools.removeNulls(devices);
		List<View> viewList = new ArrayList<View>(devices.size());
		for (LayoutDeviceBean device : devices) 
		{
			int row = device.getRow();
			int col = device.getCol();
			int[] position;
			position = new int[] {fromZero ? row + 1 : row, fromZero ? col + 1 : col};
			viewList.add(createEquipmentView(activity,view, device, position));
		}
		return viewList;
	}
	
	
	public static View createEquipmentView(Activity activity,ViewGroup parent , AbstractEquipment equip,  int[] origin )
	{
		// Inflated with attachToRoot false, so the caller decides when the view joins the parent.
		View v = LayoutInflater.from(activity).inflate(R.layout.item_fm800_micromodule_device, parent, false);
		ImageView iconView = (ImageView) v.findViewById(R.id.iv);
		TextView nameView = (TextView) v.findViewById(R.id.tv);
		// Equal width and height spans use the normal image, others the horizontal one: a 2 by 2
		// device takes getImageName, a 2 by 1 device getHorizontalImageName.
		String imageName = equip.getWidthSpan() == equip.getHeightSpan() ?
				equip.getImageName() : equip.getHorizontalImageName();
		String eachImagePath = FM800GlobalConstant.imagePath + imageName;
		Bitmap bm = ImageCache.withApplication(activity.getApplication()).getBitmap(eachImagePath);
		// When the cache returns no bitmap, the icon keeps whatever the item layout sets.
		if(bm != null)
		{
			iconView.setImageBitmap(bm);
		}
		nameView.setText(equip.getName());
		nameView.setText("");
		// These params are what findEquipmentView and the getEquips methods later read back to
		// identify the child.
		v.setLayoutParams(newViewParams(
				equip.getWidthSpan(), equip.getHeightSpan(), 
				origin[0], origin[1], equip.getId(),equip.getEquipTypeId(), equip.getSubEquipFlag() + ""));
		return v;
	}
	
	public static void removeDevices(MicromoduleView viewGroup , List<EquipUploadBean> equips)
	{
		UtilTools.removeNulls(equips);
		for (EquipUploadBean equip : equips) 
		{
			View child = findEquipmentView(viewGroup, equip);
			if(child != null)
			{
				viewGroup.removeView(child);
			}
		}
	}
	
	
	/**
	 * Scans children in order and returns the first whose equip id, row and column all equal the
	 * bean's, or null. A null equip id counts as an empty string. Row and column are compared as
	 * stored, with no fromZero shift. Every child is cast to ViewParams, so a child without them
	 * ends the scan with a ClassCastException.
	 */
	public static View findEquipmentView(ViewGroup viewGroup , EquipUploadBean equip)
	{
		if(!(viewGroup instanceof MicromoduleView))
		{
			return null;
		}
		MicromoduleView md = (MicromoduleView) viewGroup;
		int childCount = md.getChildCount();
	    View child = null;
		for( int i = 0 ; i < childCount ; i++ )
		{
			View candidate = md.getChildAt(i);
			AbstractMicromoduleView.ViewParams vp = (AbstractMicromoduleView.ViewParams) candidate.getLayoutParams();
			String id = vp.equipId;
			id = id == null ? "" : id;
			int row = vp.row;
			int col = vp.col;
			boolean eqauls = id.equals(equip.getEquipId()) && row == equip.getRow() && col == equip.getColumn();
			if(eqauls)
			{
				child = candidate;
				break;
			}
		}
		return child;
	}
	
	/**
	 * Views that are null or whose params are not ViewParams are left out, so the result may be
	 * shorter than the array; a null or empty array or equipment list gives an empty list.
	 */
	public static List<EquipUploadBean> getEquips(View[] views, List<Equipment> equipments) 
	{
		List<EquipUploadBean> equips = new ArrayList<EquipUploadBean>(16);
		if(views == null || views.length == 0 || equipments == null || equipments.isEmpty())
		{
			return equips;
		}
		for (View view : views) 
		{
			EquipUploadBean euBean = getEquip(view, equipments);
			if(euBean != null)
			{
				equips.add(euBean);
			}
		}
		return equips;
	}
	
	/**
	 * Returns the first equipment whose id equals equipId, or null when the id is empty, the list
	 * is null or empty, or nothing matches.
	 */
	public static Equipment findEquipment(List<Equipment> equips , String equipId,String equipTypeId)
	{
		boolean flag = !TextUtils.isEmpty(equipId) && equips != null && !equips.isEmpty();
		if(!flag)
		{
			return null;
		}
		for (Equipment equipment : equips) 
		{
			if(!equipId.equals(equipment.getId()))
			{
				continue;
			}
			return equipment;
		}
		return null;
	}
	
	private static String getFatherId(Equipment eq)
	{
		// Without a matching equipment the father id falls back to "0".
		return eq == null ? "0" : eq.getFatherId();
	}
	
	/**
	 * One bean per child in child order, including children whose equipment is not found, which
	 * get father id "0"; a null view or a null or empty equipment list gives an empty list.
	 */
	public static List<EquipUploadBean> getEquips(MicromoduleView md , List<Equipment> equipments)
	{
		List<EquipUploadBean> equips = new ArrayList<EquipUploadBean>(16);
		if(md == null || equipments == null || equipments.isEmpty())
		{
			return equips;
		}
		List<Equipment> fakeEquipments = UtilTools.copyAll(equipments);
		int childCount = md.getChildCount();
		for( int i = 0 ; i < childCount ; i++ )
		{
			View child = md.getChildAt(i);
			AbstractMicromoduleView.ViewParams vp = (AbstractMicromoduleView.ViewParams) child.getLayoutParams();
			String equipId = vp.equipId;
			String equipTypeId = vp.equipTypeId;
			Equipment eq = findEquipment(fakeEquipments, equipId,equipTypeId);
			String fatherId = getFatherId(eq);
			equips.add(new EquipUploadBean(equipId, vp.row, vp.col, fatherId));
		}
		fakeEquipments.clear();
		return equips;
	}
	
	
	private static EquipUploadBean getEquip(View view, List<Equipment> equipments)
	{
		if(view == null || equipments == null || equipments.isEmpty())
		{
			return null;
		}
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if(!(params instanceof AbstractMicromoduleView.ViewParams))
		{
			return null;
		}
		List<Equipment> defenseEquipList = UtilTools.copyAll(equipments);
		AbstractMicromoduleView.ViewParams vp = (AbstractMicromoduleView.ViewParams) params;
		String equipId = vp.equipId;
		String equipTypeId = vp.equipTypeId;
		Equipment eq = findEquipment(defenseEquipList, equipId, equipTypeId);
		String fatherId = getFatherId(eq);
		defenseEquipList.clear();
		return new EquipUploadBean(equipId, vp.row, vp.col, fatherId);
	}
	
	private static boolean isEmpty(List<?> layout)
	{
		return layout == null ? true : layout.isEmpty();
	}
}
