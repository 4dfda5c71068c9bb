/*
 * Inflates the first page of the startup PDF report into this LinearLayout, bolds its title,
 * underlines twelve field text views and fills each of them with one shared string resource. Only
 * the XML constructor does this work; the context-only constructor inflates nothing and leaves
 * every field null.
 */
package com.huawei.idcservice.ui.activity.check;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;

public class StartupPDFPageOneView extends LinearLayout
{

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
	}

	/**
	 * These views are only styled and filled inside the XML constructor; nothing else in the class
	 * reads them.
	 */
	private TextView dizhiTv;
	private TextView sblxTv;
	private TextView sbsnmTv;
	private TextView dbcTv;
	private TextView jdownerTv;
	private TextView htbhTv;
	private TextView khTv;
	private TextView lxrTv;
	private TextView dhhmTv;
	private TextView weihuTv;
	private TextView qydqbTv;
	private TextView titleTv;
	private TextView jdmcTv;

	public StartupPDFPageOneView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.startup_pdf_pageone,this);
		//标题
		titleTv=(TextView)findViewById(R.id.tv_title);
		jdmcTv=(TextView)findViewById(R.id.jdmc);
		qydqbTv=(TextView)findViewById(R.id.qydqb);
		dbcTv=(TextView)findViewById(R.id.dbc);
		//客户
		khTv=(TextView)findViewById(R.id.kh);
		jdownerTv=(TextView)findViewById(R.id.jdowner);
		//地址
		dizhiTv=(TextView)findViewById(R.id.dizhi);
		weihuTv=(TextView)findViewById(R.id.weihu);
		sbsnmTv=(TextView)findViewById(R.id.sbsnm);
		//设备类型
		sblxTv=(TextView)findViewById(R.id.sblx);
		//合同编号
		htbhTv=(TextView)findViewById(R.id.htbh);
		//联系人
		lxrTv=(TextView)findViewById(R.id.lxr);
		//电话号码
		dhhmTv=(TextView)findViewById(R.id.dhhm);
		
		// setFakeBoldText makes the paint draw text bolder without changing the typeface.
		titleTv.getPaint().setFakeBoldText(true);
		// setFlags overwrites the paint's whole flag set with just the underline flag rather than
		// adding it to the flags already there.
		jdmcTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		qydqbTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		dbcTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		khTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		jdownerTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		dizhiTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		weihuTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		sbsnmTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		sblxTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		htbhTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		lxrTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		dhhmTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		
		// Every field starts with the same text, the setting_start_debuging_cell_name string
		// resource.
		jdmcTv.setText(R.string.setting_start_debuging_cell_name);
		qydqbTv.setText(R.string.setting_start_debuging_cell_name);
		dbcTv.setText(R.string.setting_start_debuging_cell_name);
		khTv.setText(R.string.setting_start_debuging_cell_name);
		jdownerTv.setText(R.string.setting_start_debuging_cell_name);
		dizhiTv.setText(R.string.setting_start_debuging_cell_name);
		weihuTv.setText(R.string.setting_start_debuging_cell_name);
		sbsnmTv.setText(R.string.setting_start_debuging_cell_name);
		sblxTv.setText(R.string.setting_start_debuging_cell_name);
		htbhTv.setText(R.string.setting_start_debuging_cell_name);
		lxrTv.setText(R.string.setting_start_debuging_cell_name);
		dhhmTv.setText(R.string.setting_start_debuging_cell_name); 
	}

	/**
	 * Creates an empty layout: no inflation, and no field lookups.
	 */
	public StartupPDFPageOneView(Context context)
	{
		super(context);
	}
}
