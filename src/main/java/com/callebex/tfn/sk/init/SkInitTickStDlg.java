/*
 * Dialog over the stock-initialization selection table: after initialization it has the page's
 * controller load the table, and OK is accepted only when at least one row carries isskflag "1".
 * The table component is looked up by name in the constructor and kept in comp, which onOK,
 * getTickdm and the row check all read.
 */
package com.callebex.tfn.sk.init;

import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.VisiablepageDlg;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;

import java.awt.Dimension;
import java.awt.HeadlessException;

import org.apache.log4j.Category;

public class SkInitTickStDlg extends VisiablepageDlg {
    private static final long serialVersionUID = 1689775925876058953L;
    Category logger =   Category.getInstance(getClass());
    public SkInitTickStDlg(Pagedefine page, boolean istoolbar) throws HeadlessException {
        super(page,istoolbar);
        comp=page.getComp("基础数据.选择库存初始化_table");
    }
    ISppaneComponent comp=null;
    
    protected void onOK() {
        // Commits any cell still being edited so the flag check reads the latest value.
        comp.stopEdit();
        int count = comp.getRowcount();
        // With no rows the dialog stays open and no message is shown.
        if(count==0){
            return ;
        }
        boolean hasselect=false;
        for(int i=0;i<count;i++){
            String checkflag = comp.getDbmodel().getItemValue(i,"isskflag");
            if (checkflag.equals("1")){
                hasselect=true;
            }
        }
        if(!hasselect){
            CMessageDialog.errorMessage("提示", "请选择库存初始化数据");
            return ;
        }
        super.onOK();        
    }
    
    protected void onAfterInit() {
        super.onAfterInit();
        // The cast requires the page's controller to be SkinitTickStinitController; the empty
        // argument leaves only its fixed filter in the query.
        SkinitTickStinitController control = (SkinitTickStinitController) page.getCompmanager().getSmartcontroller();
        control.autoRetrieve("");
    }

    public DBTableModel getTickdm() {
        return comp.getDbmodel();
    }
    @Override
    public Dimension getPreferredSize() {
        return new Dimension(900, 680);
    }



}
