/*
 * Left table of a verification document, built on the shared verification-document table; its info
 * label reads 第一次是应收单据 unless a name is set.
 */
package com.callebex.tfn.ss.verificate;

import com.callebex.np.gui.control.CLabel;
import com.callebex.tpexp.tpclient.component.Compbase;

import org.apache.log4j.Category;

public class VerificateLeftComp extends VerificateBaseComp {

	Category logger = Category.getInstance(VerificateLeftComp.class);

	public static final String COMPNAME = "应收应付.核销单表体元件1";

	private String labelname = "";

	public VerificateLeftComp() {
		// Name, type and description are set before initComp, which builds the table.
		this.compname = COMPNAME;
		this.comptype = "表格";
		this.compdesc = "核销单表体元件1";
		initComp();
	}

	/**
	 * 产生元件
	 * 
	 * @return 元件对象
	 */
	public static VerificateLeftComp createComp() {
		return new VerificateLeftComp();
	}

	/**
	 * Empty names are ignored. The label is built once during construction, so a later name only
	 * affects later getInfoCLabel calls.
	 */
	public void setInfoCLabel(String name) {
		if (!("" + name).equals("")) {
			 labelname = name;
		}
	}

	protected CLabel getInfoCLabel() {
		if ("".equals(labelname)) {
			return new CLabel("第一次是应收单据");
		} else {
			return new CLabel(labelname);
		}
	}

	protected String getTableCompname() {
		return "应收应付.核销单表体_table";
	}

	public static Compbase createComp_2() {
		return createComp();
	}

}
