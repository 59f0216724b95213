/*
 * A card component for the opening-period checkout of the general ledger, built on BeginCloseComp.
 * createComp loads the component model registered under COMPNAME and copies its name, description,
 * type, table and view names onto a new instance. It then builds a designable panel from the
 * model's field infos and installs it, inside a scroll pane, as the edit component. The overridden
 * hooks supply fixed process and column names. onBeginCompPage refuses the checkout unless two
 * system parameters are set, and onCheckAuth refuses when the matching button permission is not
 * granted.
 */
package com.callebex.tfn.gl.client.begincheckout;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.base.begin.BeginCloseComp;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.apache.log4j.Category;

/**
 * <p>Title: 总账期初结账</p>
 *
 */
public class GlBeginComp extends BeginCloseComp {
	public final static String COMPNAME = "总账.期初结账_card";
	public final static String COMPDESC = "总账期初结账";
   /**
    * Used only to log a failed parameter query in onBeginCompPage.
    */
   Category logger=Category.getInstance(GlBeginComp.class);
   /**
    * These are fixed defaults; createComp replaces the name, description and type with the values
    * held in the component model.
    */
   public GlBeginComp() {
      compname = COMPNAME;
      comptype = "卡片";
      compdesc = COMPDESC;
      title = "期初结账";
   }
   
   public static GlBeginComp createComp(){
   	 CompModel compmodel=CompModel.create(COMPNAME);
   	 GlBeginComp comp=new GlBeginComp();
      comp.compname = compmodel.getCompname();
      comp.compdesc = compmodel.getCompdesc();
      comp.comptype = compmodel.getComptype();
      comp.dbtablename = compmodel.getDbtablename();
      comp.dbviewname = compmodel.getDbviewname();

      // The panel's fields come from the model's infos wrapped in a DBTableModel, and the scroll
      // pane shows each scroll bar only when the panel outgrows the view.
      DesignablePanel dp = new DesignablePanel(compmodel.getCompname(),comp);
      DBTableModel dm = new DBTableModel(compmodel.getInfos());
      dp.createFromDbmodelNew(dm);
      JScrollPane scollpane = new JScrollPane(dp,
              ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
              ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      comp.setEditcomp(scollpane);
      return comp;
   }

   protected String getProcess() {
      return "GL:总账期初结账";
   }

   protected String getStartcolname() {
      return "glcheckout";
   }

	/**
	 * Returns true unconditionally for this component.
	 */
	protected boolean isCwsys() {
		return true;
	}

   /**
    * Both GL.01 and GL.02 must exist for the current account set and have a non-empty paramvalue.
    * If either is missing or blank, an error is shown and -1 is returned, which blocks the
    * checkout. A query that throws is logged and counts as a missing parameter.
    */
   protected int onBeginCompPage() {
           // 首先检查该帐套启用状态是否正确
           // 即是否在总账启用期间
           // 取总账启用期间
           boolean noStart = false;
           String[] cols = new String[]{"GL.01", "GL.02"};

           DBTableModel dm = null;
           for (int i=0;i<cols.length;i++){

           // Each parameter code is looked up on its own, filtered by the current operator's
           // account set id.
           RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_param");
           rsh.addparam("paramcode", "=", cols[i], RemoteSelectHelper.VARCHAR);
           rsh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
           // Resetting dm here means a select that throws leaves null behind, rather than the
           // previous code's result, so the failure is treated as a missing parameter.
           dm = null;
           try {
              dm = rsh.select();
           } catch (Exception e) {
              logger.error(e);
           }
           if (dm == null || dm.getRowCount() == 0) {
              noStart = true;
              // The loop stops at the first failure, so GL.02 is not queried when GL.01 is already
              // missing.
              break;
           }
           // Only the first matching row's value is checked.
           String value = dm.getItemValue(0, "paramvalue");
           if (value == null || value.length() == 0) {
              noStart = true;
              break;
           }
           }
           if(noStart){
              ErrorManager.showError("没有设置总账启用期间，不能期初结账！");
        	  return -1;
           }
      return 0;
   }

   /**
    * A true checkout argument tests button_canstar and a false one tests button_canfstar. Any
    * nonzero result from isActionAble returns -1, and no message is shown here.
    */
   protected int onCheckAuth(boolean checkout) {
      if (checkout) {
            String authname=AuthConstant.button_canstar;
            if (AuthConstant.isActionAble(authname) != 0) {
                return -1;
            }
        } else {
            String authname=AuthConstant.button_canfstar;
            if (AuthConstant.isActionAble(authname) != 0) {
                return -1;
            }
        }
       return 0;
   }
/**
 * Delegates to createComp and only widens the return type to Compbase.
 */
public static Compbase createComp_2() {
	return GlBeginComp.createComp();
}
}
