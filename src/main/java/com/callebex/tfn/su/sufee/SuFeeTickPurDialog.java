/*
 * Modal dialog that lists receiving bills and refuses OK until at least one row is checked. After
 * initialization it casts the page's smart controller to SuFeeTickPurController and retrieves with
 * a condition on the given fmid. Callers then read the rows and their checkflag values through
 * getTickdm.
 */
package com.callebex.tfn.su.sufee;

import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.VisiablepageDlg;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;

import java.awt.Dimension;
import java.awt.HeadlessException;

import org.apache.log4j.Category;

public class SuFeeTickPurDialog extends VisiablepageDlg {
    
	private static final long serialVersionUID = 4102636447451724637L;
	Category logger = Category.getInstance(this.getClass());

    String supplyid = "";
    String fmid = "";
    
	public SuFeeTickPurDialog(Pagedefine page, boolean istoolbar,String supplyid, String fmid) throws HeadlessException {
		super(page, istoolbar);
		this.comp =   page.getComp("采购管理.采购费用勾兑采购进货_table");
		
		this.supplyid = supplyid;
		this.fmid = fmid;
	}
	ISppaneComponent comp = null;
	
	@Override
	protected void onOK() {
		// Ends any cell edit still in progress, so a checkbox just toggled is already in checkflag
		// when it is read.
		comp.stopEdit();
    	int count = comp.getRowcount();
    	// An empty table returns without a message and without closing the dialog.
    	if (count==0)
    		return ;
    	boolean hasselect = false;
    	for (int i = 0; i < count; i++) {
    		String checkflag = comp.getDbmodel().getItemValue(i, "checkflag");
    		// The loop does not stop at the first match; a single row with checkflag 1 is enough
    		// to reach super.onOK.
    		if (checkflag.equals("1")) {
    			hasselect = true;
    		}
      	}
    	if (!hasselect) {
    		CMessageDialog.errorMessage("提示", "请选择采购进货单");
    		return ;
    	}
		super.onOK();
	}

	@Override
	protected void onAfterInit() {
		super.onAfterInit();
		// This runs after super.onAfterInit, so the page's component manager and controller exist
		// before the query.
		SuFeeTickPurController control = (SuFeeTickPurController)this.page.getCompmanager().getSmartcontroller();
		control.autoRetrieve("  fmid="+fmid);	
	}
	
	public DBTableModel getTickdm() {
    	
    	return comp.getDbmodel();

    }
	


    public Dimension getPreferredSize()
    {
        return new Dimension(900, 680);
    }
	
}
