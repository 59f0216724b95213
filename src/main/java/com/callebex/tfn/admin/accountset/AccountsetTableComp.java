/*
 * Builds the account-set table component and limits its remote queries by account group.
 * createComp loads a CompModel by COMPNAME, copies the names and the table and view names onto a
 * new instance, applies the shared table setup, loads the advanced properties and turns on
 * selected-row highlighting. Remote queries add an accgrpid condition unless the operator's group
 * id is "0".
 */
package com.callebex.tfn.admin.accountset;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.common.component.CompCreatBase;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.Tablecomp;

import org.apache.log4j.Category;

/**
 *  系统管理.账套 表格元件
 */
public class AccountsetTableComp
        extends Tablecomp {
    public static final String COMPNAME = "系统管理.账套_table";
    public static final String COMPDESC = "帐套";
    Category logger = Category.getInstance(AccountsetTableComp.class);
    public AccountsetTableComp() {
        compname = "系统管理.账套_table";
        comptype = "表格";
        compdesc = "帐套";
        title = "帐套";
    }
    public static AccountsetTableComp createComp(){
        CompModel compmodel = CompModel.create(COMPNAME);
        AccountsetTableComp comp = new AccountsetTableComp();
        comp.compname = compmodel.getCompname();
        comp.compdesc = compmodel.getCompdesc();
        comp.comptype = compmodel.getComptype();
        comp.dbtablename = compmodel.getDbtablename();
        comp.dbviewname = compmodel.getDbviewname();

        CompCreatBase.onTablecompBase(compmodel, comp);

        comp.loadAdvanceprop();
        Tablecomp tcb = comp;
        tcb.getTable().setHighlightselectedrow(true); //显示选中行
        return comp;
    }
    @Override
    public void getRemoteOtherWheres(RemoteSelectHelper rsh) {
        // 非"0"帐套组的操作员只查询本组帐套
        if (!"0".equals(TUserinfo.getCurrentoperator().getAccgrpid())) {
            rsh.addparam("accgrpid",
                         TUserinfo.getCurrentoperator().getAccgrpid());
        }

        // The group condition is added before the base class adds its own conditions.
        super.getRemoteOtherWheres(rsh);
    }
    /**
     * Returns the same component that createComp builds, typed as Compbase.
     */
    public static Compbase createComp_2(){
        return createComp();
    }

}
