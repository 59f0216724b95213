/*
 * Query card for the cash-count list, identified by a fixed component name. The static factory
 * builds a component model from that name and initialises a new instance with it. The list
 * controller later reads the dates, account set, year and month from this card.
 */
package com.callebex.tfn.cm.cashcheck;

import com.callebex.tfn.common.component.CardCondComp;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;

import org.apache.log4j.Category;

/**
 * <p>Title: 现金盘点表查询卡片</p>
 *
 */
public class CashCheckCondComp extends CardCondComp {
    Category logger = Category.getInstance(CashCheckCondComp.class);

    public static final String COMPNAME = "出纳管理.现金盘点表查询_card";

    public static final String COMPDESC = "现金盘点表";

    public CashCheckCondComp() {
        compname = "出纳管理.现金盘点表查询_card";
        comptype = "卡片";
        compdesc = "现金盘点表";
        title = "现金盘点表";
    }

    public static CashCheckCondComp createComp() {
        CompModel compmodel = CompModel.create("出纳管理.现金盘点表查询_card");
        CashCheckCondComp comp = new CashCheckCondComp();
        initComp(compmodel, comp);
        return comp;
    }

    /**
     * Same as createComp, but typed as the general Compbase.
     */
    public static Compbase createComp_2() {
        return createComp();
    }
}
