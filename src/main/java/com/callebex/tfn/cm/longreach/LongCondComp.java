/*
 * Condition card for the long-outstanding items query. The constructor fills its name, type,
 * description and title from COMPNAME and COMPDESC.
 */
package com.callebex.tfn.cm.longreach;

import com.callebex.tfn.cm.cashacc.CashaccCardComp;
import com.callebex.tfn.cm.common.CnglCondComp;
import com.callebex.tfn.common.component.CardCondComp;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;

import org.apache.log4j.Category;

/**
 * <b>《CM.长期未达》</b>
 * */
@SuppressWarnings("serial")
public class LongCondComp extends CardCondComp
{
	Category logger = Category.getInstance(CashaccCardComp.class);

	public static final String COMPNAME = "出纳管理.长期未达查询_card";
	public static final String COMPDESC = "长期未达查询";

	public LongCondComp()
	{
		super();
		compname = COMPNAME;
		comptype = "卡片";
		compdesc = COMPDESC;
		title = COMPDESC;
	}

	/**
	 * Builds the component model registered under COMPNAME and initialises a CnglCondComp from it.
	 * The returned object is a CnglCondComp, not an instance of this class.
	 */
	public static CnglCondComp createComp()
	{
		CompModel compmodel = CompModel.create(COMPNAME);
		CnglCondComp comp = new CnglCondComp();
		initComp(compmodel, comp);
		return comp;
	}

	public static Compbase createComp_2()
	{
		return createComp();
	}
}
