/*
 * Shows operator (user) records in a table and turns "命令:发送请求" events into per-operator actions:
 * assigning or viewing account sets, assigning or viewing products, column grants, and permission
 * management. Each action reads the currently selected table row from dbmodel and returns at once
 * when no row is selected. Most actions then check the row before opening a dialog: usestatus must
 * be "1", and membership in group "0" is looked up remotely through issysoper. hasAuth asks the
 * server which products the operator may use. getRemoteOtherWheres limits the loaded rows to the
 * logged-in operator's account group unless that operator belongs to group "0".
 */
package com.callebex.tfn.admin.operator;

import com.callebex.auth.client.authmanage.AuthManageDialog;
import com.callebex.auth.client.authmanage.authdialog.AuthUtil;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.admin.operator.colauth.OperatorColAuthDlg;
import com.callebex.tfn.common.component.CompCreatBase;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

import java.awt.Dimension;
import java.util.HashMap;

import org.apache.log4j.Category;

public class  OperatorTableComp extends Tablecomp{
	  
  /**
   * Key passed to CompModel.create in createComp; the constructor repeats the same literal, so
   * both must change together.
   */
  public static final String COMPNAME = "系统管理.用户_table";
  public static final String COMPDESC ="用户";

  Category logger =  Category.getInstance(OperatorTableComp.class);
	  
  /**
   * Keys are the command names this component answers in onEventHandle; the values are unused
   * empty strings, and getHanldeMap hands out this same map.
   */
  protected HashMap<String,String> cmdmap = new HashMap<String,String> ();
 
	  public  OperatorTableComp() {
	    
	    compname = "系统管理.用户_table";
	    comptype = "表格";
	    compdesc = "用户";
	    title   ="用户";
	    // Filling the map in the constructor means it is ready before any event can arrive.
	    loadcmdmap();
	 
	  }
  
  /**
   * The constructor's defaults for name, description and type are overwritten with the values from
   * the component model before the shared table setup runs.
   */
  public static OperatorTableComp createComp(){
	  
    CompModel compmodel =CompModel.create(COMPNAME);
    OperatorTableComp comp = new OperatorTableComp();
    comp.compname = compmodel.getCompname();
    comp.compdesc = compmodel.getCompdesc();
    comp.comptype = compmodel.getComptype();
    comp.dbtablename = compmodel.getDbtablename();
    comp.dbviewname =compmodel.getDbviewname();
    CompCreatBase.onTablecompBase(compmodel,comp);
    comp.loadAdvanceprop();
    Tablecomp tcb = (Tablecomp)comp;
    tcb.getTable().setHighlightselectedrow(true);
    
    return comp;
  }
  
  
	  /**
	   * Clearing first means a repeated call, or a subclass override calling it again, cannot
	   * leave stale command names.
	   */
	  protected void loadcmdmap()
	  {
	      cmdmap.clear();

	      cmdmap.put("账套授权", "");
	      cmdmap.put("权限管理", "");
	      cmdmap.put("产品授权", "");
	      cmdmap.put("产品显示列授权", "");
	      cmdmap.put("查询产品授权", "");
	      cmdmap.put("查询帐套授权", "");
	  }

	  public HashMap<String, String> getHanldeMap()
	  {
	      return cmdmap;
	  }
	  

	  /**
	   * Only "命令:发送请求" is consumed here and always returns 0, even when "事件名" matches no branch;
	   * every other event goes to the superclass. The "事件名" parameter must be present, because
	   * equals is called on its value.
	   */
	  public int onEventHandle(CompEventDefine event)
	  {
	    String eventname = event.getEventname();
		if (eventname.equals("命令:发送请求")) {
			String key = event.getParamvalue("事件名");
			if (key.equals("账套授权")) {
				this.onAccountset();
	        } else if (key.equals("查询帐套授权")) {
	            this.onViewAccountset();
	        }else if (key.equals("权限管理")) {
	            this.onAuthmanage();
	        } else if (key.equals("产品授权")) {
	            this.onAuthprod();
	        } else if (key.equals("查询产品授权")) {
	            this.onViewAuthprod();
	        }else if (key.equals("产品显示列授权")) {
	            this.onColAuthprod();
	        }
			    return 0;
	         }
	    return super.onEventHandle(event);
	  }

	  
	  /**
	   * 查询帐套授权
	   */
	  private void onViewAccountset() {
	      // Ends any in-progress cell edit so the values read from dbmodel match what is on
	      // screen.
	      stopEdit();

	      int row = this.table.getRow();
	      // A negative row means nothing is selected, so no dialog opens.
	      if (row <0)
	          return;
	      String operatorid = this.dbmodel.getItemValue(getRow() , "operatorid"); 
	      ViewAccsetDialog dlg = new ViewAccsetDialog(null,this.title,operatorid);
	      dlg.pack();
	      dlg.setVisible(true);
		}
	  
	  private void onViewAuthprod() {
	      stopEdit();
	      int row = this.table.getRow();
	      if (row <0)
	          return ;
	      String operatorid = this.dbmodel.getItemValue(getRow() , "operatorid");
	      //查询所授权产品
	      ViewProductDialog dlg = new ViewProductDialog(null, this.title, operatorid);
	      dlg.pack();
	      dlg.setVisible(true);		
	  }

	  private void onColAuthprod() {
	      stopEdit();
	      int row = this.table.getRow();
	      if (row <0)
	          return;
	      // The grant actions read id, status and name from the same row index, so all three
	      // describe one operator.
	      String operatorid = this.dbmodel.getItemValue(row, "operatorid");

	      //判断当前操作员是不是系统管理员组的，如是则给提示并不判断权限
	      if(this.issysoper(operatorid))
	      {
	    	  ErrorManager.showError("提示!系统管理员组不用设置权限!");
	          return ;
	      }
	      //判断当前选中操作员,如果不是启用状态则不给处理
	      String usestatus = this.dbmodel.getItemValue(row , "usestatus");
	      // Only "1" counts as enabled; any other value, including an empty string, stops the
	      // action with a message.
	      if(!usestatus.equals("1"))
	      {
	    	  ErrorManager.showError("提示!此操作员已经禁用不能进行该操作!");
	          return ;
	      }
	      
	      //获取产品显示列授权权限
	      Pagedefine page = Pagefactory.createPage("系统管理.产品显示列授权");
	      String operatorname = this.dbmodel.getItemValue(row , "operatorname");
	      String title  = operatorname + "产品显示列授权";
	      page.setPagetitle(title);
	      
	      // The page title is built from the operator's name, e.g. operatorname "张三" gives
	      // "张三产品显示列授权".
	      OperatorColAuthDlg dlg = new OperatorColAuthDlg(page,operatorid,"0");
	      dlg.setDimsize(new Dimension(800,600));
	      dlg.pack();
	      dlg.setVisible(true);
	  }
	  
	  /**
	   * 判断是否是系统管理员
	   */
	  private boolean issysoper(String  operatorid)
	  {
		    // Looks for a row linking this operator to group "0"; one or more rows mean true. If
		    // the select throws, the error is logged and shown, dm stays null, and the method
		    // returns false.
		    RemoteSelectHelper  sh  = new RemoteSelectHelper ("t_sys_operator_to_grp");
	        sh.addparam("operatorid", operatorid);
	        sh.addparam("grpid", "0");
	        DBTableModel dm = null;
	        try {
	            dm = sh.select();
	        }
	        // 处理异常情况
	        catch (Exception e) {
	            logger.error("error", e);
	            ErrorManager.showError(e.getMessage()); // 弹出错误窗口
	        }


	        
	        
	        if (dm == null || dm.getRowCount() == 0)
	            return false;
	      
	        return true;
	  }
	  /**
	   * 账套授权
	   */
	  private void onAccountset() {
	      int row = this.table.getRow();
	      if (row <0)
	          return;
	     // 提取操作员ID
	      String operatorid = this.dbmodel.getItemValue(row, "operatorid");

	      //判断当前选中操作员,如果不是启用状态则不给处理
	      String usestatus = this.dbmodel.getItemValue(row , "usestatus");
	      // Same enabled check as the other grant actions: usestatus must equal "1".
	      if(!usestatus.equals("1"))
	      {
	    	  ErrorManager.showError("提示!此操作员已经禁用不能进行该操作!");
	          return ;
	      }
	      
	      /**获取当前操作员名称*/
	      String operatorname = this.dbmodel.getItemValue(row , "operatorname");
	      String title  = operatorname + "账套设置";
	      SelectAccsetDialog dlg = new SelectAccsetDialog(null,title, operatorid);
	      dlg.pack();
	      dlg.setVisible(true);
		}
	  
	  /**
	   *  权限管理
	   */
	  protected void onAuthmanage() {
	      // Checks run in a fixed order: group "0" membership, then product rights via hasAuth,
	      // then enabled status. hasAuth repeats the group lookup, so this path makes two remote
	      // selects for the same operator.
	      int row = table.getRow();
	      if (row <0)
	          return;
	      // 提取操作员ID
	      String operatorid = this.dbmodel.getItemValue(row, "operatorid");
	      //判断当前操作员是不是系统管理员组的，如是则给提示并不判断权限
	      if(this.issysoper(operatorid))
	      {
	    	  ErrorManager.showError("提示!系统管理员组不用设置权限!");
	          return ;
	      }
	      //判断当前是不是操作员有产品权限，如果没有产品权限则不能授权
	      if(!this.hasAuth())
	      {
	    	  ErrorManager.showError("用户没有产品权限，不能授权");
	          return ;
	      }
	      //判断当前选中操作员,如果不是启用状态则不给处理
	      String usestatus = this.dbmodel.getItemValue(row , "usestatus");
	      if(!usestatus.equals("1"))
	      {
	    	  ErrorManager.showError("提示!此操作员已经禁用不能进行该操作!");
	          return ;
	      }
	      String operatorname = this.dbmodel.getItemValue(row , "operatorname");
	      String title  = operatorname + "权限管理";
	      // The dialog is given the table as its parent rather than the operator id.
	      AuthManageDialog dlg = new AuthManageDialog(table,title, "1");
	      dlg.pack();
	      dlg.setVisible(true);  
	      // Runs only after setVisible returns.
	      AuthUtil.clear();
	  }
	  
	  /**
	   * 产品授权
	   */
	  protected void onAuthprod() {
	      int row = table.getRow();
	      if (row <0)
	          return;
	      String operatorid = this.dbmodel.getItemValue(row, "operatorid");
	    //判断当前操作员是不是系统管理员组的，如是则给提示并不判断权限
	      if(this.issysoper(operatorid))
	      {
	    	  ErrorManager.showError("提示!系统管理员组不用设置权限!");
	          return ;
	      }
	      //判断当前选中操作员,如果不是启用状态则不给处理
	      String usestatus = this.dbmodel.getItemValue(row , "usestatus");
	      if(!usestatus.equals("1"))
	      {
	    	  ErrorManager.showError("提示!此操作员已经禁用不能进行该操作!");
	          return ;
	      }
	      /**获取当前操作员名称*/
	      String operatorname = this.dbmodel.getItemValue(row , "operatorname");
	      String title  = operatorname + "产品授权";
	      
	      // Opens the product dialog with the operator id; the title is built from the row's name,
	      // as in the other grant actions.
	      SelectProductDialog dlg = new SelectProductDialog(null, title, operatorid);
	      dlg.pack();
	      dlg.setVisible(true);
	  }

	  /**
	   * 判断当前操作员是否有权限，条件是所属的产品拥有产品权限
	   */
	  private boolean hasAuth(){
	        int row = this.table.getRow();
	        if (row <0)
	            return false;
	        /**获取当前操作员*/
	        String operatorid = this.dbmodel.getItemValue(row, "operatorid");
	      //系统管理员组的操作员直接视为有权限
	        if(this.issysoper(operatorid))
	        {
	            return true;
	        }
	        ClientRequest req = new ClientRequest("查询操作员可使用的产品");
	        ParamCommand pcmd = new ParamCommand();
	        pcmd.addParam("operatorid", operatorid);
	        req.addCommand(pcmd);
	        ServerResponse resp;
	        try {
	            resp = SendHelper.sendRequest(req);
	        } catch (Exception e) {
	            e.printStackTrace();
	            ErrorManager.showError(e.getMessage());
	            return false;
	        }

	        String respcmd = resp.getCommand();

	        //检查应答串的格式。如时出错，显示错误信息。 
	        if (!respcmd.startsWith("+OK")) {
	            System.err.print("error" + respcmd);
	            return false;
	       }    	

	        //查找服务端传来的命令串中的表格构件命令
	       DataCommand dcmd = (DataCommand)resp.commandAt(1);
	       //从表格构件中获得数据集（DBTableModel）
	       DBTableModel dm = dcmd.getDbmodel();
	       if(dm==null ||dm.getRowCount()==0)
	       {
	    	   return false;
	       }else
	       {
	    	   return true;
	       }
	       
	  }
	  
	  public void getRemoteOtherWheres(RemoteSelectHelper rsh) {
	        // A logged-in operator outside account group "0" gets an accgrpid filter, so only
	        // operators of that group are loaded. Group "0" adds no filter and sees all groups;
	        // the superclass conditions are added in both cases.
	        if (!"0".equals(TUserinfo.getCurrentoperator().getAccgrpid())){ //如果不是系统管理员组
	        	rsh.addparam("accgrpid", TUserinfo.getCurrentoperator().getAccgrpid());
	        }
	        super.getRemoteOtherWheres(rsh);
	    }
	
	/**
	 * Same component as createComp, typed as Compbase.
	 */
	public static  Compbase createComp_2() {
		return OperatorTableComp.createComp();
	}
}
