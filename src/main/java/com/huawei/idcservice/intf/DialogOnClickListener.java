/*
 * Receives the user's dialog choice as one int status value.
 */
package com.huawei.idcservice.intf;

/**
 * 使用alertDialog用于标示用户确定或者取消操作
 */
public interface DialogOnClickListener
{
	void onClick(int status);
}
