/*
 * Dialog that edits the auxiliary items of an existing voucher entry row. It binds the pane's
 * single-row model to that entry row, fills in a default currency, rate and units where they are
 * empty, copies the row's status, loads the goods' unit group when the account uses goods, and
 * then refreshes the form. The pane is locked when the main editor does not allow editing.
 */
package com.callebex.tfn.gl.client.voucher.auxiliary;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.gl.client.voucher.component.VoucherMainEditor;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tfn.manager.unit.UomManager;

import javax.swing.JComponent;

/**
 * 凭证录入辅助项修改对话框
 */
public class AuxInputmodiyDlg extends AuxInputBaseDlg
{
    private static final long serialVersionUID = 1L;
    public  AuxInputmodiyDlg(VoucherMainEditor editor, TAccountInfo accinfo, DBTableModel entrydm, int row)
    {
       super(editor,accinfo,entrydm,row);
    }
    
    @Override
    public JComponent createContentPanel()
    {
        super.createContentPanel();
        // Row 0 of the pane model is bound to the entry row before anything else, so the defaults
        // below are applied to that row's values.
        pane.getDbmodel().bindDbmodel(entrydm,row, 0);
        setForeign();
        setUom();
        // The row's status is copied so the pane model is in the same state as the entry row.
        pane.getDbmodel().setdbStatus(0,entrydm.getdbStatus(row) );
        setGoodsUom();//商品的计量单位
        // The form is refreshed last so it shows the defaults and units set by the steps above.
        pane.dbmodel2form();
        
        return pane;
        
    }
    
    @Override
    protected void setInfoReadonly()
    {
        // The panel is locked when the main editor's component is not editable or canEdit(false)
        // returns a nonzero value.
        super.setInfoReadonly();
        // 不可编辑时锁定面板
        if( (!maineditor.isCompedit())||
        	maineditor.canEdit(false)!=0)
        pane.lock(true);
        
    }
    //填入外币数据
    private void setForeign()
    {
        
        // An empty currency falls back to the account's foreign currency. If that is the
        // all-currencies id, the current currency is used instead. Whatever currency results, the
        // exchange-rate column is editable only when that currency's extype is "1".
        String fmid=pane.getDbmodel().getItemValue(0, "fmid");
        if(fmid==null||fmid.length()==0)
        {
            fmid=getAccinfo().getForeignid();
            FormoneyManager mgr=FormoneyManager.getInstance(getAccinfo().getAccountsetid());
            String all_fmid=mgr.getAll_fmid();
            if(fmid.equals(all_fmid))
            {
                fmid=mgr.getCur_fmid();
            }
            String exchange=mgr.searchFormoneyByid(fmid, "exchange");
            // The rate is only filled together with a defaulted currency, so a row that already
            // has a currency keeps its stored rate.
            pane.getDbmodel().setItemValue(0, "fmid", fmid);
            pane.getDbmodel().setItemValue(0, "exchangerate", exchange);
        }
        //汇率可录入标记
        String exttype=FormoneyManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).searchFormoneyByid(fmid, "extype");
        //汇率类型为1时汇率可改，否则只读
        pane.getDbmodel().getDBColumnDisplayInfo("exchangerate").setReadonly(!exttype.equals("1"));
        
    }
    /**
     * 商品的使用单位来自商品的计量单位，而且只限基本单位和使用单位
     */
    private void setGoodsUom()
    {
        // This applies only to accounts with both the quantity and goods flags, the reverse of
        // setUom, so at most one of the two fills units.
        if(!this.getAccinfo().isQtyflag())
            return;
        if(!this.getAccinfo().isGoodsflag())
            return;
        String goodsid=pane.getDbmodel().getItemValue(0,"goodsid");
        if(goodsid==null||goodsid.length()==0)
            return ;
        //这里得到商品定义中的计量单位所在的计量单位组
        //这里要用到商品计量单位组
        RemoteSelectHelper rsh=new RemoteSelectHelper("pub_goods");
       // The first lookup gets the goods row to find its unit group, and the second gets that
       // group's units. Either one returning no rows, or failing, leaves the units unchanged.
       rsh.addparam("goodsid", goodsid);
       DBTableModel dm=null;
        try {
            dm = rsh.select();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(dm==null||dm.getRowCount()==0)
        	return ;
        String unitsid=dm.getItemValue(0,"unitsid");
        if(unitsid==null||unitsid.length()==0)//无计量单位不用再作
        	return ;
        //得到计量单位组的明细
        rsh=new RemoteSelectHelper("t_busi_units_dtl");
        rsh.addparam("unitsid", unitsid);
        // Sorting by isbasic in descending order puts basic units first in the use-unit combo.
        rsh.orderDesc("isbasic");
        dm=null;
        try {
            dm = rsh.select();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(dm==null||dm.getRowCount()==0)
        	return ;//无换算率不再作
        String isbasic="";
        String unitid="";
        
        DBColumnDisplayInfo col1=pane.getDbmodel().getDBColumnDisplayInfo("unitid");
        DBColumnDisplayInfo col2=pane.getDbmodel().getDBColumnDisplayInfo("useunitid");
        // Every unit goes into the use-unit combo, but only basic units go into the base-unit
        // combo. unitid keeps the last basic unit seen, or stays "" if there is none.
        for(int r=0;r<dm.getRowCount();r++)
           {
               isbasic=dm.getItemValue(r, "isbasic");
               if(isbasic.equals("1"))
               {
                   unitid=dm.getItemValue(r, "unitid");
                   col1.addComboxBoxItem(unitid, dm.getItemValue(r,"unit"));
               }
               col2.addComboxBoxItem(dm.getItemValue(r,"unitid"),dm.getItemValue(r,"unit"));
           }
        // Both unit columns default to the basic unit. The model is then bound again and the form
        // refreshed so the new combo items and values show.
        pane.getDbmodel().setItemValue(0,"unitid", unitid);
        pane.getDbmodel().setItemValue(0,"useunitid", unitid);
        pane.getDbmodel().bindDbmodel(entrydm,row, 0);
        pane.dbmodel2form();
        
        
        
    }
    
    private void setUom()
    {
        if(!this.getAccinfo().isQtyflag())
            return;
        if(getAccinfo().isGoodsflag())
            return;//使用商品的计量单位
        // Defaults are filled only when empty: the unit set's basic unit for unitid and the
        // account's unit for useunitid. Values already stored on the row are kept.
        String unitid=pane.getDbmodel().getItemValue(0,"unitid");
        if(unitid==null||unitid.length()==0)
        {
            pane.getDbmodel().setItemValue(0, "unitid", UomManager.getInstance(this.getAccinfo().getUnitsid()).getBasicUnit());
        }
        String useunitid=pane.getDbmodel().getItemValue(0,"useunitid");
        if(useunitid==null||useunitid.length()==0)
        {
            pane.getDbmodel().setItemValue(0, "useunitid", this.getAccinfo().getUomid());
        }
        
    }
}
