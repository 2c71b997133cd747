/*
 * Channel action that packs the data bus into a message and unpacks the reply back into it through
 * helper classes.
 */
package com.solvodor.iwap.comm.action;

import com.solvodor.iwap.comm.inspkg.InstallPkg;
import com.solvodor.iwap.comm.respkg.ResolvePkg;
import com.solvodor.iwap.databus.DTBHelper;

/**
 * 第三方渠道通讯类
 * 继承CommAction，负责报文组包与解包
 *                  
 */
public class implComm extends CommAction{
	
	@Override
	public String pack(DTBHelper dtb) {
		return InstallPkg.Pack(dtb);
	}

	@Override
	public void unPack(String resv, DTBHelper dtb) {
		ResolvePkg.UnPack(resv, dtb);
	}

	/**
	 * Runs the full exchange, filling dtb from the reply, and ignores the result of actionExecute.
	 */
	public boolean validator(DTBHelper dtb) {	
		//执行通讯后固定返回false
		super.actionExecute(dtb);
		return false;
	}
}
