/*
 * Right table of a verification document, built on the shared verification-document table with the
 * same table definition as the left one. Its info label reads 第一次是应付单据 unless a name is set.
 */
package com.callebex.tfn.ss.verificate;

import com.callebex.np.gui.control.CLabel;
import com.callebex.tpexp.tpclient.component.Compbase;

import org.apache.log4j.Category;

public class VerificateRightComp extends VerificateBaseComp {

	Category logger = Category.getInstance(VerificateRightComp.class);

	public static final String COMPNAME = "应收应付.核销单表体元件2";

	private String labelname = "";

	public VerificateRightComp() {
		this.compname = COMPNAME;
		this.comptype = "表格";
		this.compdesc = "核销单表体元件2";
		initComp();
	}

	/**
	 * 产生元件
	 * 
	 * @return 元件对象
	 */
	public static VerificateRightComp createComp() {
		return new VerificateRightComp();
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
			return new CLabel("第一次是应付单据");
		} else {
			return new CLabel(labelname);
		}
	}

	@Override
	protected String getTableCompname() {
		return "应收应付.核销单表体_table";
	}

	public static Compbase createComp_2() {
		return createComp();
	}
}
