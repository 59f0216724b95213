/*
 * Dialog where the user ticks rows in a table component and enters a tick quantity before
 * confirming. onAfterInit builds a condition from the customid, fmid and optional salerid it was
 * given. It passes that condition to the page's SaSellTickBackController, which runs the query.
 * onOK checks the ticked rows before the parent closes the dialog, and getSrcdm hands the table's
 * data model to callers.
 */
package com.callebex.tfn.sa.sasell;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.common.VisiablepageDlg;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;

import java.awt.Dimension;
import java.awt.HeadlessException;

import org.apache.log4j.Category;

public class SaSellTickBackDialog extends VisiablepageDlg {
    public SaSellTickBackDialog(Pagedefine page, boolean istoolbar) throws HeadlessException {
        super(page, istoolbar);
        // This constructor leaves customid, fmid and salerid as empty strings, so the condition
        // built in onAfterInit has empty values.
        comp=page.getComp("销售管理.选择销售发货_table");
    }

    String customid="";
    String fmid="";
    String salerid = "";
    private static final long serialVersionUID = 74483380824876654L;

    public SaSellTickBackDialog(Pagedefine page, boolean istoolbar,String customid,String fmid,String salerid) throws HeadlessException {
        super(page, istoolbar);
        comp=page.getComp("销售管理.选择销售发货_table");        
        this.customid=customid;
        this.fmid=fmid;
        this.salerid=salerid;
    }
    Category logger = Category.getInstance(this.getClass());

    ISppaneComponent comp =null;

    protected void onCancel() {
        super.onCancel();
    }

    protected void onOK() {
        comp.stopEdit();
        // An empty table returns without a message, and the dialog stays open.
        int count=comp.getRowcount();
        if(count==0) return;
        boolean hasselect=false;
        for (int i = 0; i <count; i++) {
            String checkflag= comp.getDbmodel().getItemValue(i, "checkflag");
            if(checkflag.equals("1")){
                hasselect = true;
                String remuseqty = comp.getDbmodel().getItemValue(i, "remuseqty");
                String tickuseqty = comp.getDbmodel().getItemValue(i, "tickuseqty");
                // A ticked row fails when tickuseqty is greater than remuseqty, for example 8
                // against 5. The first failing row stops the check and is reported by its 1-based
                // number, so index 2 shows as row 3.
                if(DecimalHelper.comparaDecimal(tickuseqty, remuseqty)>0){
                    ErrorManager.showError("第 "+ String.valueOf(i+1)+"行的勾兑数量不能超过可勾兑数量！");
                    return;
                }
                
            }
        }
        // This is reached only when no ticked row failed; rows present but none ticked keep the
        // dialog open.
        if(!hasselect){
            CMessageDialog.errorMessage("提示", "请选择委托销售发货单");
            return;
        }
        super.onOK();
    }

    
    public Dimension getPreferredSize() {
        return  new Dimension(900,680);        
    }

    protected void onAfterInit() {
        super.onAfterInit();
        // The cast needs the page's smart controller to be a SaSellTickBackController.
        SaSellTickBackController control = (SaSellTickBackController)page.getCompmanager().getSmartcontroller();
        // salerid joins the condition only when it is non-null and non-empty; the ids are placed
        // into the text unquoted.
        if(salerid != null && !salerid.equals("")){
            control.autoRetrieve(" customid="+customid+" and fmid= "+fmid+" and salerid="+salerid);
        }else{
            control.autoRetrieve(" customid="+customid+" and fmid= "+fmid);
        }
    }

    public DBTableModel getSrcdm() {
       return comp.getDbmodel();
    }
    
}
