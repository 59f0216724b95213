/*
 * Header card of a verification document. createComp builds the card and fills it from the
 * component model named COMPNAME. The constructor alone does not load that model, so instances
 * should come from createComp or createComp_2.
 */
package com.callebex.tfn.ss.verificate;

import com.callebex.tfn.common.component.CardCondComp;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;

import org.apache.log4j.Category;

/**
 * 核销单表头卡片元件
 */
public class VerificateQueryComp extends CardCondComp {

	Category logger = Category.getInstance(VerificateQueryComp.class);

	public VerificateQueryComp() {
		this.compname = COMPNAME;
		this.comptype = "卡片";
		this.compdesc = COMPDESC;
		this.title = COMPDESC;
	}

	/**
	 * 产生元件
	 * 
	 * @return 元件对象
	 */
	public static VerificateQueryComp createComp() {
		VerificateQueryComp comp = new VerificateQueryComp();
		CompModel compmodel = CompModel.create(COMPNAME);
		// Loads the card's fields from the model; a card built with new alone lacks them.
		initComp(compmodel, comp);
		return comp;
	}

	/**
	 * Same card, typed as Compbase.
	 */
	public static Compbase createComp_2() {
		return createComp();
	}

	public static final String COMPNAME = "应收应付.核销单表头_card";

	public final static String COMPDESC = "核销单表头";

}
