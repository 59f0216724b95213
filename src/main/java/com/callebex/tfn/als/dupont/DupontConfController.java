/*
 * Drives a table component listing the account set's DuPont items from t_als_dupont_item: the rows
 * are loaded when the page initialises and on the 刷新 command. A double click on a row opens
 * NormFuncDlg on that row's genlogic and writes the confirmed logic back into the row.
 */
package com.callebex.tfn.als.dupont;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.als.norm.NormFuncDlg;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import org.apache.log4j.Category;

public class DupontConfController extends STEditmodeController {
    
	Category logger  = Category.getInstance(DupontConfController.class);
	
	  public void onInitController(String compnames) {
          // With a limit of 1 the split returns the whole string as its only element, so comps[0]
          // is compnames itself.
          String[] comps = compnames.split("#",1);
          comp = (Tablecomp)compmgr.getComp(comps[0]);
          ((Compbase) comp).setController(this);
    } 
     
    public int doInitialPage(){
    	int r = super.doInitialPage();
    	if ( r != 0 ){
    		return r;
    	}
    	
    	// Loads rows only after the base controller's initialisation returned 0; any nonzero code
    	// is passed back unchanged.
    	onRefresh();
    	
    	return 0;
    }
	
	 protected void onKeycmdHandler(String cmd) {
		   if (cmd.equals("刷新")) { 
			   onRefresh();
			  
		   } else {
			   super.onKeycmdHandler(cmd);
		   }
		   
	  }
	
    public void onRefresh() {
    	// Selects the items of this component's account set.
    	RemoteSelectHelper rsh = new RemoteSelectHelper("t_als_dupont_item");
    	rsh.addparam("accountsetid", comp.getAccountsetid());
    	DBTableModel dm = null;
    	try{
    		dm = rsh.select();
    	} catch( Exception e ){
    		logger.error( e.getMessage() );
    		// A failed select only logs and keeps the rows already shown.
    		return;
    	}
    	// The model is cleared before binding, so rows from earlier loads do not remain; the first
    	// row is then selected if any came back.
    	comp.getDbmodel().clearAll();
    	comp.getDbmodel().bindMemds(dm);
      	comp.dataChanged();
      	if ( comp.getDbmodel().getRowCount() > 0 ){ 
           comp.setRow(0);
       }

    }
    
    public void doMouse2Click(ISppaneComponent eventcomp,
            CompEventDefine event) {
         
        if (eventcomp.equals(comp)) {
        	int row = comp.getRow();
        	// Nothing is done when no row is selected.
        	if ( row < 0 ) return;
        	String genlogic = comp.getDbmodel().getItemValue(row, "genlogic");
            NormFuncDlg dlg = new NormFuncDlg(this.comp.getAccountsetid(),genlogic);
            dlg.pack();
            dlg.setVisible(true);
            // A cancelled dialog leaves genlogic as it was.
            if (dlg.isOk ()!=true)
                return;
            String logic=dlg.getLogic();
            comp.getDbmodel().setItemValue(row, "genlogic", logic);
            // Only the edited row is refreshed.
            comp.dataChanged(row);
        } else {
            super.doMouse2Click(eventcomp, event);
        }
         
    }


}
