/*
 * Provides a table component for operator groups that adds two commands, permission management and
 * product column authorisation, and guards group 0, which its messages call the system
 * administrators group. onEventHandle intercepts command requests, the check before a delete and
 * row changes. The command branch always returns 0 without reaching the base handler, while the
 * other two pass on to it once their checks allow. createComp builds the component from its stored
 * CompModel definition, and getRemoteOtherWheres narrows the query for operators whose accgrpid is
 * not "0".
 */
package com.callebex.tfn.admin.operator;

import com.callebex.auth.client.authmanage.AuthManageDialog;
import com.callebex.auth.client.authmanage.authdialog.AuthUtil;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.admin.operator.colauth.OperatorColAuthDlg;
import com.callebex.tfn.common.component.CompCreatBase;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

import java.awt.Dimension;
import java.util.HashMap;

import org.apache.log4j.Category;

public class OperatorGrpTableComp extends Tablecomp
{
	public static final String COMPNAME = "系统管理.用户组_table";
	public static final String COMPDESC = "用户组";;
  Category logger = Category.getInstance(OperatorGrpTableComp.class);

	public OperatorGrpTableComp()
	{
		super();
		this.compname = COMPNAME;
		this.comptype = "表格";
		this.compdesc = COMPDESC;
		this.title = COMPDESC;
		this.loadcmdmap();
	}

	public static 	OperatorGrpTableComp createComp()
	{
		// Values from the stored definition overwrite the constants set in the constructor, and
		// then the shared base setup and the advanced properties are applied to the same instance.
		CompModel compmodel = CompModel.create(COMPNAME);
		OperatorGrpTableComp comp = new OperatorGrpTableComp();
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
  /**
   * Field initialisers run before the constructor body, so this map already exists when loadcmdmap
   * fills it. Its keys are the command names that onEventHandle matches, and every value is empty.
   */
  protected HashMap<String,String> cmdmap = new HashMap();
  protected void loadcmdmap()
  {
    this.cmdmap.clear();
    cmdmap.put("权限管理", "");
    cmdmap.put("产品显示列授权", "");
  }
  
  public HashMap<String,String> getHanldeMap()
  {
    return this.cmdmap;
  }

  public int onEventHandle(com.callebex.tpexp.tpclient.component.CompEventDefine event)
  {
    String eventname = event.getEventname();
    if (eventname.equals("命令:发送请求"))
    {
      // The 事件名 parameter picks the command. A key other than the two registered ones does nothing
      // and still returns 0.
      String key = event.getParamvalue("事件名");
      if(key.equals("权限管理")){
          int row = this.getTable().getRow();
          // With no current row there is nothing to act on, so this returns 0 without showing a
          // message.
          if (row < 0)
              return 0;
          String grpid = this.getDbmodel().getItemValue(row, "grpid");
          if(grpid.equals("0")){
              ErrorManager.showError("提示!系统管理员组不用设置权限!");
              return -1;
          }
          this.onAuthmanage();
      }else if(key.equals("产品显示列授权")){
          this.onColAuthprod();
      }
      return 0;
    } 
    else  if (eventname.equals("命令:删除记录前" ))
    {
        int row = this.getTable().getRow();
        if (row < 0)
            return 0;
        // For group 0 this returns -1 and skips the base handler; for any other group the event
        // falls through to super.onEventHandle.
        String grpid = this.getDbmodel().getItemValue(row, "grpid");
        if(grpid.equals("0")){
            ErrorManager.showError("提示!系统管理员组不能被删除!");
            return -1;
        }
    }
    else if (eventname.equals("当前行变化后"))
    {
      String newrow = event.getParamvalue("行");
      if (newrow==null||newrow.length()<=0)
        return 0;
      // The 行 parameter holds the row index as text, so "3" means row 3. The table becomes
      // editable again as soon as the current row is any group other than 0.
      int row = Integer.valueOf(newrow);
      String grpid = this.getDbmodel().getItemValue(row, "grpid");
      // the administrators group stays read-only
      if(grpid.equals("0")){
          this.getTable().setReadonly(true);
      }else{
          this.getTable().setReadonly(false);
      }
    }
    return super.onEventHandle(event);
  }
  private void onColAuthprod()
  {
      // The 产品显示列授权 branch calls this without the row and group 0 checks, so the method repeats
      // them here.
      int row = this.getTable().getRow();
      if (row < 0)
          return;
      String grpid = this.getDbmodel().getItemValue(row, "grpid");
      if(grpid.equals("0")){
          ErrorManager.showError("提示!系统管理员组不用设置权限!");
          return;
      }
      String groupname = this.dbmodel.getItemValue(row, "groupname");
      String title = groupname + "产品显示列授权";
      Pagedefine page = Pagefactory
      .createPage("系统管理.产品显示列授权");
      page.setPagetitle(title);
      // Opens the column authorisation dialog for this grpid with the mode string "1" at 800 by
      // 600.
      OperatorColAuthDlg dlg = new OperatorColAuthDlg(page,grpid,"1");
      dlg.setDimsize(new Dimension(800,600));
      dlg.pack();
      dlg.setVisible(true);
  }
  protected void onAuthmanage()
  {
    // This relies on onEventHandle having already found a current row that is not group 0. The
    // dialog gets the table and the mode string "2", and AuthUtil.clear runs after setVisible
    // returns.
    int row = this.getTable().getRow();
    String groupname = this.dbmodel.getItemValue(row, "groupname");
    String title = groupname
        + "权限管理";
    AuthManageDialog authPanel
    = new AuthManageDialog(table,title,"2");

    authPanel.pack();
    authPanel.setVisible(true);
    AuthUtil.clear();
  }
  public void getRemoteOtherWheres(RemoteSelectHelper rsh)
  {
      // This applies the same group-0-or-matching-accgrpid filter as the group selection dialog,
      // and the base conditions are added after it.
      if(!"0".equals(TUserinfo.getCurrentoperator().getAccgrpid())){
          rsh.addparam("grpid=0 or accgrpid", "=",TUserinfo.getCurrentoperator().getAccgrpid(),RemoteSelectHelper.NUMBER);
      }
      super.getRemoteOtherWheres(rsh);
  }
  /**
   * Delegates to createComp, so it builds the same component type.
   */
  public static Compbase createComp_2()
  {
    return createComp();
  }

}
