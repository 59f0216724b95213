/*
 * Creates the ledger verification table component: it sets its name, type and description, then
 * fills a map whose keys are the command names of its handling menu.
 */
package com.callebex.tfn.gl.client.verificate;

import com.callebex.tpexp.tpclient.component.Compbase;

import java.util.HashMap;

import org.apache.log4j.Category;

public class VerificateComp extends VerificateBaseComp {
	Category logger = Category.getInstance(VerificateComp.class);
	public static final String COMPNAME="总账.往来核销元件";
	protected HashMap <String,String> cmdmap = new HashMap <String,String>();

	public VerificateComp(){
		super();
		compname = COMPNAME;
		comptype = "表格";
		compdesc = "往来核销";
		initComp();
		loadCmdmap();
	}
	
	public static VerificateComp createComp(){
		VerificateComp comp = new VerificateComp();
		return comp;
	}
	
	/**
	 * 加载处理菜单
	 * 
	 * */
	protected void loadCmdmap(){
		// Clearing first lets a repeated call rebuild the map without stale entries. Every command
		// maps to an empty string, so only the keys carry information.
		cmdmap.clear();
		cmdmap.put("手工核销","");
		cmdmap.put("自动核销","");
		cmdmap.put("反核销","");
		cmdmap.put("全选","");
		cmdmap.put("全消","");
		cmdmap.put("查看发生凭证","");
		cmdmap.put("查看核销凭证","");
	}
	public HashMap <String,String> getHanldeMap(){
		return cmdmap;
	}
	/**
	 * A static factory equivalent to createComp, returned under the Compbase type.
	 */
	public static Compbase createComp_2() {
		return VerificateComp.createComp();
	}
}
