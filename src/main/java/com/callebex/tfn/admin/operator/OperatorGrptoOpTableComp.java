/*
 * Provides a table component for the mapping between operators and groups, built from its stored
 * CompModel definition. Beyond the base Tablecomp, it only restricts remote queries to the current
 * operator's accgrpid, and only when that value is not "0".
 */
package com.callebex.tfn.admin.operator;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.common.component.CompCreatBase;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.Tablecomp;

import org.apache.log4j.Category;

public class OperatorGrptoOpTableComp extends Tablecomp
{
	public static final String COMPNAME = "系统管理.用户对应组_table";
	public static final String COMPDESC = "用户对应组";;
  Category logger = Category.getInstance(OperatorGrptoOpTableComp.class);

	public OperatorGrptoOpTableComp()
	{
		super();
		this.compname = COMPNAME;
		this.comptype = "表格";
		this.compdesc = COMPDESC;
		this.title = COMPDESC;
	}

	public static 	OperatorGrptoOpTableComp createComp()
	{
		// Values from the stored definition replace the constants set in the constructor before
		// the shared base setup runs on the instance.
		CompModel compmodel = CompModel.create(COMPNAME);
		OperatorGrptoOpTableComp comp = new OperatorGrptoOpTableComp();
		comp.compname = compmodel.getCompname();
		comp.compdesc = compmodel.getCompdesc();
		comp.comptype = compmodel.getComptype();
		comp.dbtablename = compmodel.getDbtablename();
		comp.dbviewname = compmodel.getDbviewname();
	  CompCreatBase.onTablecompBase(compmodel, comp);
		comp.loadAdvanceprop();
		comp.getTable().setHighlightselectedrow(true);
		return comp;
	}
  public void getRemoteOtherWheres(RemoteSelectHelper rsh)
  {
    if(!"0".equals(TUserinfo.getCurrentoperator().getAccgrpid())){
        // Unlike the group component, this is plain equality on accgrpid with no group 0 clause.
        // An operator whose accgrpid is "0" gets no added condition here, though the base
        // conditions still apply.
        rsh.addparam("accgrpid", TUserinfo.getCurrentoperator().getAccgrpid());
    }
    super.getRemoteOtherWheres(rsh);
    
  }

  public static Compbase createComp_2()
  {
    return createComp();
  }

}
