/*
 * Drives a three-pane screen for voucher templates: tcomp lists business types, mcomp holds the
 * templates of the selected type, and dcomp holds the lines of the selected template. Moving to a
 * type row saves pending edits and rebuilds the combo-box choices of mcomp and dcomp. Those
 * choices come from the per-type table in getBusiParam and from the preaccount.txt resource, which
 * is loaded into basemap during init. The templates are then reloaded for that type and for the
 * operator's account set. The add, delete, row-change and edit hooks stamp operator data on new
 * rows and block changes to templates whose sysflag is "1". Key commands either open BusiAuxDlg to
 * pick auxiliary sources for a line, or send a server request that sets or clears a template's
 * default flag.
 */
package com.callebex.tfn.sk.busivoutemplate;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.MDEditmodeController;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.TablecompBase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * Adds a third component, tcomp, to the inherited mcomp and dcomp fields; every hook below
 * compares the event component against these three to decide what to do.
 */
public class BusiVouTemplateController extends MDEditmodeController{
    /**
     * Type list; assigned in onInitController from the third '#'-separated name, and read by every
     * hook that needs the current typeid.
     */
    protected ISppaneComponent tcomp = null;
    Category logger = Category.getInstance(BusiVouTemplateController.class);
    @Override
    public void onInitController(String compnames) {
        
        // Names arrive as mcomp#dcomp#tcomp. With limit 3, any further '#' stays in the third
        // name, e.g. "a#b#c#d" gives "a", "b", "c#d". Fewer than three parts makes comps[1] or
        // comps[2] throw ArrayIndexOutOfBoundsException.
        String[] comps = compnames.split("#",3);
        this.mcomp = this.compmgr.getComp(comps[0]);
        this.dcomp = this.compmgr.getComp(comps[1]);
        this.tcomp = this.compmgr.getComp(comps[2]);
        ((Compbase)this.mcomp).setController(this);
    ((Compbase)this.dcomp).setController(this);
    ((Compbase)this.tcomp).setController(this);
        // Must come after mcomp is assigned, because getMasterpkcolname reads mcomp's model to
        // find the key column.
        this.masterpkcolumn = this.getMasterpkcolname();
        // Fills basemap from preaccount.txt once per init; resetCompModel later looks up each
        // selected typeid in it to build the costsource options.
        Getbaseinfo();
    
    }
    
    @Override
    public int doInitialPage(){
        // The superclass does its own page setup first; tcomp is initialised separately right
        // after.
        super.doInitialPage();
        this.tcomp.onInitPage();
        CEditTableRowindicate table = ((TablecompBase)this.tcomp).getTable();
        table.removeColumn("checkflag");
        // Loads every business type from t_busi_voutemplate_type_v ordered by typeid; no parameter
        // is added, so the list does not depend on the operator's account set.
        RemoteSelectHelper sh = new RemoteSelectHelper("t_busi_voutemplate_type_v");
        DBTableModel dm = null;
        try {
            sh.orderAsc("typeid");
            dm = sh.select();
        }catch(Exception e){
            // On failure the error is logged and shown, and -1 is returned before tcomp's model is
            // touched, so it keeps its earlier rows.
            logger.error(e.getMessage());
            ErrorManager.showError(e.getMessage());
            return -1;
        }
        // Existing rows are cleared first so the query result replaces them rather than being
        // appended; row 0 is then made current so a type is selected from the start.
        this.tcomp.getDbmodel().clearAll();
        this.tcomp.getDbmodel().bindMemds(dm);
        this.tcomp.dataChanged();
        this.tcomp.setRow(0);
        
        return 0;
    }
    
    @Override
    protected int onAddedAfter(ISppaneComponent eventcomp, CompEventDefine event){
        // The superclass adds the row first; this hook then fills defaults into the new current
        // row of whichever component fired the event.
        super.onAddedAfter(eventcomp, event);
        if( eventcomp.equals(this.mcomp) ){
            int row = this.mcomp.getRow();
            // A new template takes its typeid from the type currently selected in tcomp, so
            // templates always belong to the visible type.
            String typeid = this.tcomp.getDbmodel().getItemValue(this.tcomp.getRow(), "typeid");
            this.mcomp.getDbmodel().setItemValue(row, "typeid", typeid);
            // Creator id, creator name, account set and creation date all come from the logged-in
            // operator.
            this.mcomp.getDbmodel().setItemValue(row, "inputmanid", TUserinfo.getCurrentoperator().getOperatorid());
            this.mcomp.getDbmodel().setItemValue(row, "inputmanname", TUserinfo.getCurrentoperator().getOperatorname());
            this.mcomp.getDbmodel().setItemValue(row, "accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
            this.mcomp.getDbmodel().setItemValue(row, "credate", TUserinfo.getCurrentoperator().getOperatedate());
            // Reads the option list behind the vouchertypeid combo box. Only when it has exactly
            // two rows is row 1's key preselected; row 0 is skipped. With one or three options
            // nothing is set and the user must choose; an empty or null key is also skipped.
            DBTableModel db = this.mcomp.getDbmodel().getDBColumnDisplayInfo("vouchertypeid").getCbdbmodel();
            if(db.getRowCount() == 2){
                String key = db.getItemValue(1, "key");
                if(key!=null && !"".equals(key)){
                    this.mcomp.getDbmodel().setItemValue(row, "vouchertypeid", key);
                    this.mcomp.dataChanged(row);    
                }
            }
        }else if( eventcomp.equals(this.dcomp) ){
            // A new line only gets the operator's account set; its other fields are left for the
            // user or for the auxiliary dialog.
            int row = this.dcomp.getRow();
            this.dcomp.getDbmodel().setItemValue(row, "accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
        }
        return 0;
    }
    
    
    @Override
    protected int onAddedBefore(ISppaneComponent eventcomp, CompEventDefine event){
        // The superclass result is ignored; only the sysflag check below decides the outcome.
        super.onAddedBefore(eventcomp, event);
        if( eventcomp.equals(this.dcomp) ){
            // Looks at the currently selected template, not at the line being added: a template
            // with sysflag "1" refuses new lines, and -1 is returned after the message.
            String flag = this.mcomp.getDbmodel().getItemValue(this.mcomp.getRow(), "sysflag");
            if("1".equals(flag)){
                ErrorManager.showError("系统模板，不允许新增细单。");
                return -1;
            }
        }
        
        return 0;
    }

    @Override
    protected int onRowchangedBefore(ISppaneComponent eventcomp, int orirow, int row) {
        // Before leaving a type row, pending template and line edits are saved; a non-zero save
        // result is returned in place of the superclass result.
        if( eventcomp.equals(this.tcomp) ){
            int r = doSave();
            if(r!=0){
                return r;
            }
        }
        return super.onRowchangedBefore(eventcomp, orirow, row);
    }
    @Override
    protected int onRowchangedAfter(ISppaneComponent eventcomp, int orirow,
            int row) {
        if( eventcomp.equals(this.tcomp) ){
            // Saves again after the move. Order then matters: getBusiCompModel sets parammap and
            // busimcompdm, resetCompModel reads both to rebuild the combo options, and
            // refreshMcomp loads the templates that use those options.
            int r = doSave();
            if(r!=0){
                return r;
            }
            // Reads from the new row, not orirow, so the options match the type just selected.
            String typeid = this.tcomp.getDbmodel().getItemValue(row,"typeid");
            String typename = this.tcomp.getDbmodel().getItemValue(row,"typename");
            getBusiCompModel(typeid,typename);
            resetCompModel(typeid,typename);
            refreshMcomp(typeid);
        }else if( eventcomp.equals(this.mcomp) ){
            // A negative row means no template is current, for example after mcomp is emptied;
            // editability is left as it was.
            if(row<0){
                return 0;
            }
            
            // A system template (sysflag "1") makes both mcomp and dcomp read-only; any other
            // value makes both editable again, so the state follows each template row as the user
            // moves.
            String sysflag = this.mcomp.getDbmodel().getItemValue(row,"sysflag");
            if(sysflag.equals("1")){
                this.mcomp.setEditable(false);
                this.dcomp.setEditable(false);
            }else{
                this.mcomp.setEditable(true);
                this.dcomp.setEditable(true);
            }
        }
        
        return super.onRowchangedAfter(eventcomp, orirow, row);
    }
    
    
    /**
     * Reloads the templates of one type for the operator's account set. Both models are cleared
     * first so lines of the previous type do not stay on screen; only mcomp is filled from the
     * query here. Row 0 is selected only when at least one template loaded, so setRow(0) is never
     * called on an empty model.
     */
    private void refreshMcomp(String typeid){
        this.mcomp.getDbmodel().clearAll();
        this.dcomp.getDbmodel().clearAll();
        RemoteSelectHelper sh = new RemoteSelectHelper("t_busi_voutemplate_doc_v");
        DBTableModel dm = null;
        try {
            // Both parameters narrow the view to the selected type within the operator's account
            // set.
            sh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
            sh.addparam("typeid", typeid);
            sh.orderAsc("typeid");
            dm = sh.select();
        }catch(Exception e){
            logger.error(e.getMessage());
        }
        this.mcomp.getDbmodel().bindMemds(dm);
        this.mcomp.dataChanged();
        this.dcomp.dataChanged();
        if(this.mcomp.getDbmodel().getRowCount()>0){
            this.mcomp.setRow(0);
        }
    }


    /**
     * Runs before saving and checks every row of both models, not just the current one. Each mcomp
     * row needs tempno and vouchertypeid; each detail row needs accountsource and costsource. Null
     * and "" count as missing, while a single space passes. The first gap found shows one message
     * and returns -1, so later gaps are reported only on the next try.
     */
    @Override
    protected int onCheckSaveDbmodel(DBTableModel masterdbmodel,DBTableModel detaildbmodel){
        int count = masterdbmodel.getRowCount();
        int dcount = detaildbmodel.getRowCount();
        for(int i=0;i<count;i++){
            String tempno = masterdbmodel.getItemValue(i,"tempno");
            String vouchertypeid = masterdbmodel.getItemValue(i,"vouchertypeid");
            if(tempno == null||tempno.length() == 0){
                ErrorManager.showError("提示:模板编码必须输入");
                return -1;
            }
            if(vouchertypeid == null||vouchertypeid.length() == 0){
                ErrorManager.showError("提示:凭证字必须输入");
                return -1;
            }
        }
        
        
        for(int i=0;i<dcount;i++){
            String accountsource = detaildbmodel.getItemValue(i,"accountsource");
            String costsource = detaildbmodel.getItemValue(i,"costsource");
            if(accountsource == null||accountsource.length() == 0){
                ErrorManager.showError("提示:科目来源必须输入");
                return -1;
            }
            if(costsource==null||costsource.length()==0){
                ErrorManager.showError("提示:金额来源必须输入");
                return -1;
            }
            
        }
        return 0;
    }

    @Override
    public String getMasterpkcolname() {
        // Caches the key column name in masterpkcolumn as well as returning it; mcomp must be set
        // first, as in onInitController.
        this.masterpkcolumn = this.mcomp.getDbmodel().getPkcolname();
        return this.masterpkcolumn;
    }
    
    /**
     * Rebuilds the combo choices for the selected type. costsource options come from
     * basemap[typeid], each label prefixed with typename and 的: typename T with entry 1:X gives
     * key 1, label T的X. Six more columns then take their options from parammap. Each option key is
     * a column of busimcompdm and each label is that column's title prefixed the same way.
     * NOSOURCE is the exception and gets a fixed label instead.
     */
    private void resetCompModel(String typeid,String typename){
        String[] auxcol = {"businocol","companysource","empsource","goodssource","deptsource","projsource"};
        HashMap<String,String> costmap = basemap.get(typeid);
        DBColumnDisplayInfo costinfo = this.dcomp.getDbmodel().getDBColumnDisplayInfo("costsource");
        // Old options are cleared first so choices from the previous type do not pile up.
        if(costinfo.getCbdbmodel()!= null){
            costinfo.getCbdbmodel().clearAll();
        }
        // Options are added in HashMap iteration order, not in the order they appear in
        // preaccount.txt.
        for(Map.Entry<String,String> entry:costmap.entrySet()){
            String key = entry.getKey();
            String value = entry.getValue();
            value = typename+"的"+value;
            costinfo.addComboxBoxItem(key, value);
        }
        ArrayList<String> list= new ArrayList<String>();
        DBColumnDisplayInfo dtlinfo = null;
        for(int i=0;i<auxcol.length;i++){
            // From the second pass on, clear() empties the list used in the previous pass, which
            // is the one held in parammap. After the loop, every source list in parammap except
            // projsource is empty. This is why onKeycmdHandler calls getBusiParam again instead of
            // reading parammap.
            list.clear();
            list = parammap.get(auxcol[i]);
            // businocol belongs to mcomp; the other five columns belong to dcomp.
            if(auxcol[i].equals("businocol"))
                dtlinfo = this.mcomp.getDbmodel().getDBColumnDisplayInfo(auxcol[i]);
            else
                dtlinfo = this.dcomp.getDbmodel().getDBColumnDisplayInfo(auxcol[i]);
            if(dtlinfo.getCbdbmodel()!=null){
                dtlinfo.getCbdbmodel().clearAll();
            }
            for(int j=0;j<list.size();j++){
                String value = list.get(j);
                String colname = value;
                String coltitle = "";
                DBColumnDisplayInfo info = null;
                // NOSOURCE marks a source the document type does not have; it is offered as a
                // choice with a fixed label rather than looked up.
                if(colname.equals("NOSOURCE")){
                    coltitle = "单据上无此资料";
                }else{
                    // Relies on getBusiCompModel having already built busimcompdm for this typeid.
                    // A column missing from it, or one without a title, shows an error and
                    // returns, leaving this and later columns with only the options added so far.
                    info  = busimcompdm.getDBColumnDisplayInfo(colname);
                    if(info == null){
                        ErrorManager.showError(typename+" 对应总单元件中列"+colname+"不存在");
                        return;
                    }
                    coltitle = info.getTitle();
                    if(coltitle == null||coltitle.length()==0){
                        ErrorManager.showError(typename+" 对应细单元件中列"+colname+"的标题没找到");
                        return;
                    }
                    coltitle = typename+"的"+coltitle;    
                }
                
                
                dtlinfo.addComboxBoxItem(colname, coltitle);
            }
        }
        
    }
    /**
     * Model built from the document component named for the current type; replaced on each type
     * change and read by resetCompModel and BusiAuxDlg for column titles.
     */
    DBTableModel busimcompdm = null;
    /**
     * Source lists for the current type, keyed by column name; replaced by getBusiParam on each
     * type change.
     */
    HashMap<String,ArrayList<String>> parammap = new HashMap<String,ArrayList<String>>();
    /**
     * Looks up the component name for typeid and builds a model from that component's column
     * infos. getBusiParam puts a one-entry busimcompname list in every case, so get(0) exists; for
     * an unsupported typeid that entry is the empty string.
     */
    private void getBusiCompModel(String typeid,String typename){
        parammap = getBusiParam(typeid, typename);
        
        String busimcompname = parammap.get("busimcompname").get(0);
        
        busimcompdm = new DBTableModel(CompModel.create(busimcompname).getInfos());
        
    }
    
    
    
    /**
     * Maps a numeric business type to the component that shows its documents and to the column or
     * columns that supply each voucher source. An unknown type shows an error but still returns
     * all eight keys. In that case busimcompname is "" and every other list is empty.
     */
    private HashMap<String,ArrayList<String>> getBusiParam(String typeid,String typename){
        HashMap<String,ArrayList<String>> paramap = new HashMap<String,ArrayList<String>>();
        paramap.clear();
        // Integer.valueOf throws NumberFormatException for a null or non-numeric typeid; "05"
        // parses to 5 and matches case 5.
        int busitype = Integer.valueOf(typeid);
        String busimcompname = "";
        ArrayList<String> busimcompnamelist = new ArrayList<String>();
        // Never filled, so busidcompname always maps to an empty list.
        ArrayList<String> busidcompnamelist = new ArrayList<String>();
        //总单条件参数的 原总单对应列
        ArrayList<String> businocollist = new ArrayList<String>();
        //科目来源的 总单对应列 或者是 客户，供应商、职员
        ArrayList<String> companylist  = new ArrayList<String>();
        //辅助核算项目 职员的 总单对应列  或者是 经办人
        ArrayList<String> emplist  =  new ArrayList<String>();
        //物料
        ArrayList<String> goodslist = new ArrayList<String>();
        //部门
        ArrayList<String> deptlist  =  new ArrayList<String>();
        //项目
        //业务可能没有项目，此时下拉内容为“单据上无此资料”，对应的值为“NOSOURCE”
        ArrayList<String> projlist = new ArrayList<String>();
        // The cases share a few shapes. Types with supplyid as the company source use buyerid as
        // the employee source. Those with customid use salerid. NOSOURCE fills any slot the
        // document lacks.
        switch(busitype){
        case 1 : busimcompname= "存货核算.采购进货生成凭证_table";
                businocollist.add("billno");
                businocollist.add("busidate");
                companylist.add("supplyid");
                emplist.add("buyerid");
                goodslist.add("goodsid");
                deptlist.add("deptid");
                projlist.add("NOSOURCE");
                
            break;
        case 4 : busimcompname = "存货核算.采购进货(货票同行)生成凭证_table";
                businocollist.add("invoiceno");
                businocollist.add("busidate");
                companylist.add("supplyid");
                emplist.add("buyerid");
                goodslist.add("goodsid");
                deptlist.add("deptid");
                projlist.add("NOSOURCE");
                
            break;
        case 5 : busimcompname = "存货核算.采购发票生成凭证_table";
                businocollist.add("invoiceno");
                businocollist.add("busidate");
                companylist.add("supplyid");
                emplist.add("buyerid");
                goodslist.add("goodsid");
                deptlist.add("deptid");
                projlist.add("NOSOURCE");
        
            break;
        case 6 : busimcompname = "存货核算.采购费用生成凭证_table";
                businocollist.add("invoiceno");
                businocollist.add("busidate");
                companylist.add("supplyid");
                emplist.add("buyerid");
                goodslist.add("goodsid");
                deptlist.add("deptid");
                projlist.add("NOSOURCE");
                
            break;
        case 7 : busimcompname = "存货核算.产品入库生成凭证_table";
                businocollist.add("billno");
                businocollist.add("busidate");
                companylist.add("NOSOURCE");
                emplist.add("keeperid");
                goodslist.add("goodsid");
                deptlist.add("deptid");
                projlist.add("NOSOURCE");
                
            break;
        case 9 : busimcompname = "存货核算.销售发货生成凭证_table";
                businocollist.add("billno");
                businocollist.add("busidate");
                companylist.add("customid");
                emplist.add("salerid");
                goodslist.add("goodsid");
                deptlist.add("deptid");
                projlist.add("NOSOURCE");
                
            break; 
        case 13 : busimcompname = "存货核算.销售发票生成凭证_table";
                businocollist.add("invoiceno");
                businocollist.add("busidate");
                companylist.add("customid");
                emplist.add("salerid");
                goodslist.add("goodsid");
                deptlist.add("deptid");
                projlist.add("NOSOURCE");
                
            break;
        case 17 : busimcompname = "存货核算.委托销售发货生成凭证_table";
                businocollist.add("billno");
                businocollist.add("busidate");
                companylist.add("customid");
                emplist.add("salerid");
                goodslist.add("goodsid");
                deptlist.add("deptid");
                projlist.add("NOSOURCE");
            break;
        case 21 : busimcompname = "存货核算.委托销售发票生成凭证_table";
                businocollist.add("invoiceno");
                businocollist.add("busidate");
                companylist.add("customid");
                emplist.add("salerid");
                goodslist.add("goodsid");
                deptlist.add("deptid");
                projlist.add("NOSOURCE");
                break;
        // The only case with a real project column, and the only one that uses materialid as the
        // goods source.
        case 23 : busimcompname = "存货核算.生产领料生成凭证_table";
                businocollist.add("billno");
                businocollist.add("busidate");
                companylist.add("NOSOURCE");
                emplist.add("pickerid");
                goodslist.add("materialid");
                deptlist.add("deptid");
                projlist.add("projectid");
                break;
        case 25 : busimcompname = "存货核算.报损单生成凭证_table";
                businocollist.add("billno");
                businocollist.add("busidate");
                companylist.add("NOSOURCE");
                emplist.add("NOSOURCE");
                goodslist.add("goodsid");
                deptlist.add("NOSOURCE");
                projlist.add("NOSOURCE");
                break;
        case 29 : busimcompname = "存货核算.报溢单生成凭证_table";
                businocollist.add("billno");
                businocollist.add("busidate");
                companylist.add("NOSOURCE");
                emplist.add("NOSOURCE");
                goodslist.add("goodsid");
                deptlist.add("NOSOURCE");
                projlist.add("NOSOURCE");
                break;
        case 33 : busimcompname = "存货核算.其他入库单生成凭证_table";
                businocollist.add("billno");
                businocollist.add("busidate");
                
                companylist.add("companyid");
                emplist.add("employeeid");
                goodslist.add("goodsid");
                deptlist.add("deptid");
                projlist.add("NOSOURCE");
                break;
        case 37 : busimcompname = "存货核算.其他出库单生成凭证_table";
                businocollist.add("billno");
                businocollist.add("busidate");
                
                companylist.add("companyid");
                emplist.add("employeeid");
                goodslist.add("goodsid");
                deptlist.add("deptid");
                projlist.add("NOSOURCE");
                break;
        case 41 : busimcompname = "存货核算.库间调拨单生成凭证_table";
                businocollist.add("billno");
                businocollist.add("busidate");
                companylist.add("NOSOURCE");
                emplist.add("employeeid");
                goodslist.add("goodsid");
                deptlist.add("deptid");
                projlist.add("NOSOURCE");
                break;
        case 45 : busimcompname = "存货核算.入库成本调整生成凭证_table";
                businocollist.add("billno");
                businocollist.add("busidate");
                companylist.add("NOSOURCE");
                emplist.add("salerid");
                goodslist.add("goodsid");
                deptlist.add("deptid");
                projlist.add("NOSOURCE");
                break;
        case 46 : busimcompname = "存货核算.出库成本调整生成凭证_table";
                businocollist.add("billno");
                businocollist.add("busidate");
                companylist.add("NOSOURCE");
                emplist.add("salerid");
                goodslist.add("goodsid");
                deptlist.add("deptid");
                projlist.add("NOSOURCE");
                break;
        case 49 : busimcompname = "存货核算.预收款生成凭证_table";
                businocollist.add("billno");
                businocollist.add("busidate");
                companylist.add("customid");
                emplist.add("salerid");
                goodslist.add("NOSOURCE");
                deptlist.add("deptid");
                projlist.add("NOSOURCE");
                break;
        case 53 : busimcompname = "存货核算.收款单生成凭证_table";
                businocollist.add("billno");
                businocollist.add("busidate");
                companylist.add("customid");
                emplist.add("salerid");
                goodslist.add("NOSOURCE");
                deptlist.add("deptid");
                projlist.add("NOSOURCE");
                break;
        case 54 : busimcompname = "存货核算.预收冲应收生成凭证_table";
                businocollist.add("billno");
                businocollist.add("busidate");
                companylist.add("customid");
                emplist.add("salerid");
                goodslist.add("NOSOURCE");
                deptlist.add("deptid");
                projlist.add("NOSOURCE");
                break;
        case 57 : busimcompname = "存货核算.预付款生成凭证_table";
                businocollist.add("billno");
                businocollist.add("busidate");
                companylist.add("supplyid");
                emplist.add("buyerid");
                goodslist.add("NOSOURCE");
                deptlist.add("deptid");
                projlist.add("NOSOURCE");
                break;
        case 61 : busimcompname = "存货核算.付款单生成凭证_table";
                businocollist.add("billno");
                businocollist.add("busidate");
                companylist.add("supplyid");
                emplist.add("buyerid");
                goodslist.add("NOSOURCE");
                deptlist.add("deptid");
                projlist.add("NOSOURCE");
                break;
        case 62 : busimcompname = "存货核算.预付冲应付生成凭证_table";
                businocollist.add("billno");
                businocollist.add("busidate");
                companylist.add("supplyid");
                emplist.add("buyerid");
                goodslist.add("NOSOURCE");
                deptlist.add("deptid");
                projlist.add("NOSOURCE");
                break;
        case 65 : busimcompname = "存货核算.费用分摊单生成凭证_table";
                businocollist.add("billno");
                businocollist.add("busidate");
                companylist.add("NOSOURCE");
                emplist.add("NOSOURCE");
                goodslist.add("productid");
                deptlist.add("deptid");
                projlist.add("NOSOURCE");
                break;
        // Types 66 to 69 each offer two company columns, tcompanyid and scompanyid, so
        // resetCompModel lists both as companysource options.
        case 66 : busimcompname = "存货核算.核销单应收冲应付生成凭证_table";
                businocollist.add("billno");
                businocollist.add("busidate");
                companylist.add("tcompanyid");
                companylist.add("scompanyid");
                emplist.add("employeeid");
                goodslist.add("goodsid");
                deptlist.add("deptid");
                projlist.add("NOSOURCE");
                break;
        case 67 : busimcompname = "存货核算.核销单应付冲应收生成凭证_table";
                businocollist.add("billno");
                businocollist.add("busidate");
                companylist.add("tcompanyid");
                companylist.add("scompanyid");
                emplist.add("employeeid");
                goodslist.add("goodsid");
                deptlist.add("deptid");
                projlist.add("NOSOURCE");
                break;
        case 68 : busimcompname = "存货核算.核销单应付转应付生成凭证_table";
                businocollist.add("billno");
                businocollist.add("busidate");
                companylist.add("tcompanyid");
                companylist.add("scompanyid");
                emplist.add("employeeid");
                goodslist.add("goodsid");
                deptlist.add("deptid");
                projlist.add("NOSOURCE");
                break;
        case 69 : busimcompname = "存货核算.核销单应收转应收生成凭证_table";
                businocollist.add("billno");
                businocollist.add("busidate");
                companylist.add("tcompanyid");
                companylist.add("scompanyid");
                emplist.add("employeeid");
                goodslist.add("goodsid");
                deptlist.add("deptid");
                projlist.add("NOSOURCE");
                break;

        // Shows the message but falls through to build the map with empty lists.
        default : ErrorManager.showError("提示：不支持此种类型的转财务");
            break;
   
        }
        // Runs for every typeid, including the default case, so the returned map always has the
        // same eight keys.
        busimcompnamelist.add(busimcompname);
        paramap.put("busimcompname", busimcompnamelist);
        paramap.put("busidcompname", busidcompnamelist);
        paramap.put("businocol", businocollist);
        paramap.put("companysource", companylist);
        paramap.put("empsource", emplist);
        paramap.put("goodssource", goodslist);
        paramap.put("deptsource", deptlist);
        paramap.put("projsource", projlist);
        return paramap;
    }
    
    /**
     * typeid to (option key to label), read from preaccount.txt; feeds the costsource options in
     * resetCompModel.
     */
    HashMap<String,HashMap<String,String>> basemap = new HashMap<String,HashMap<String,String>>();
    /**
     * Parses preaccount.txt, found next to this class. Lines starting with # after trimming are
     * skipped. Any other line has the form key=k1:v1,k2:v2 and becomes basemap[key] = {k1:v1,
     * k2:v2}; for example 1=a:X,b:Y gives basemap["1"] = {a:X, b:Y}. A later line with the same
     * key replaces the earlier map. An exception stops reading but keeps the lines already stored.
     */
    protected HashMap<String,HashMap<String,String>> Getbaseinfo(){
        InputStream in = this.getClass().getResourceAsStream("preaccount.txt");
        try {
            BufferedReader rd = new BufferedReader(new InputStreamReader(in));
            String line = null;
            // Cleared before reading so a repeat call rebuilds the map instead of merging into it.
            basemap.clear();
            while ((line = rd.readLine()) != null) {
                HashMap<String,String> valuemap = new HashMap<String,String>();
                line = line.trim();
                if (line.startsWith("#"))
                    continue;
                String[] s1 = line.split("=");
                String key = s1[0];
                String[] ss = s1[1].split(",");
                if (ss.length <= 0) {
                    continue;
                }
                for (int i = 0; i < ss.length; i++) {
                    String[] str = ss[i].split(":");
                    if (str.length > 0) {
                        // str[0] becomes the option key and str[1] the label shown in the combo
                        // box.
                        valuemap.put(str[0], str[1]);
                    }
                }
                this.basemap.put(key,valuemap);
            }
        }
        catch(Exception e){
            // The exception is only logged; the method still returns whatever basemap holds.
            logger.error("error",e);
        }
        finally {
            try {
               // Closed in finally so the stream is released whether parsing succeeds or fails.
               in.close();
            } catch (IOException ex) {
            }
        }
        return basemap;
    }

    @Override
    public void onInitAuthmap() {
        // The keys must match the cmd strings compared in onKeycmdHandler, so each extra command
        // is tied to its own permission constant.
        super.onInitAuthmap();
        this.methodauthmap.put("核算项目",AuthConstant.button_sk_busimode_proj);
        this.methodauthmap.put("设为默认",AuthConstant.button_sk_busimode_moren);
        this.methodauthmap.put("取消默认",AuthConstant.button_sk_busimode_quxiao);
    }
    
    @Override
    protected void onKeycmdHandler(String cmd) {
        // The superclass handler runs first for every command; the three commands below are then
        // matched by exact name.
        super.onKeycmdHandler(cmd);
        if( cmd.equals("核算项目") ){
            //核算项目选择
            int drow = this.dcomp.getRow();
            // Needs a current line in dcomp and a current type in tcomp; without either it returns
            // silently.
            if(drow<0){
                return;
            }
            String accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();
            String accountid = this.dcomp.getDbmodel().getItemValue(drow, "accountid");
            String accountsource = this.dcomp.getDbmodel().getItemValue(drow, "accountsource");
            int trow = this.tcomp.getRow();
            if(trow<0){
                return;
            }
            String typeid= this.tcomp.getDbmodel().getItemValue(trow, "typeid");
            String typename= this.tcomp.getDbmodel().getItemValue(trow, "typename"); 
            // A fresh getBusiParam result is passed because resetCompModel has emptied most lists
            // in parammap.
            HashMap<String,ArrayList<String>> cparammap = getBusiParam(typeid,typename);
            BusiAuxDlg dlg = new BusiAuxDlg(accountsetid,accountid,accountsource,cparammap,busimcompdm,typename,dcomp.getDbmodel(),drow);
            dlg.pack();
            dlg.setVisible(true);
            //赋值
            if(dlg.isOk()){
                // Copies 20 columns from row 0 of the dialog's model into the current line: the
                // five source columns, plus id, code and name for company, employee, goods, dept
                // and project.
                DBTableModel dm = dlg.getDbmodel();
                String[] cols = { "companysource","empsource","goodssource","deptsource","projsource",
                "companyid", "companycode", "companyname", "employeeid", "employeecode", "employeename",
                "goodsid","goodscode","goodsname","deptid","deptcode","deptname","projectid","projectcode","projectname"  };
                boolean hasmodflag = false;
                for(int i=0;i<cols.length;i++){
                    String  value = dm.getItemValue(0,cols[i]);
                    String ovalue = this.dcomp.getDbmodel().getItemValue(drow,cols[i]);
                    // Any differing value sets hasmodflag; every value is written back even when
                    // equal.
                    if(!ovalue.equals(value)){
                        hasmodflag = true;
                    }
                    this.dcomp.getDbmodel().setItemValue(drow,cols[i],value );
                }
                if(hasmodflag){
                    // A changed line moves a SAVED template to MODIFIED; a new or already modified
                    // template keeps its status.
                    if( this.mcomp.getDbmodel().getdbStatus(this.mcomp.getRow())==DBTableModel.STATUS_SAVED )
                       this.mcomp.getDbmodel().setdbStatus(this.mcomp.getRow(),DBTableModel.STATUS_MODIFIED);
                }
                this.dcomp.dataChanged();
                // Selection returns to the first line rather than to drow.
                if(this.dcomp.getRowcount()>0)
                    this.dcomp.setRow(0);
            }
        }else if(cmd.equals("设为默认")){
            //设为默认,其他得表更为非默认
            int mrow = this.mcomp.getRow();
            // Needs a current template in mcomp; without one it returns silently.
            if(mrow<0)
                return;
            // Unsaved or modified templates are refused with a message; the request identifies the
            // template only by its seqid.
            if(this.mcomp.getDbmodel().getdbStatus(mrow)!=DBTableModel.STATUS_SAVED){
                ErrorManager.showError("提示:请先保存模板后再设置");
                return;
            }
            
            int trow = this.tcomp.getRow();
            if(trow<0)
                return;
            String defaultflag = this.mcomp.getDbmodel().getItemValue(mrow, "defaultflag");
            String typeid = this.tcomp.getDbmodel().getItemValue(trow, "typeid");
            // A template that is already default sends nothing.
            if(defaultflag.equals("1")){
                return;
            }
            String seqid = this.mcomp.getDbmodel().getItemValue(mrow, "seqid");
            // Sends typeid, seqid and flag "1" as one command. A reply starting with +OK counts as
            // success; any other reply is shown as the error text.
            ClientRequest req = new ClientRequest("BUSI:设置默认凭证模版");
            ParamCommand pc = new ParamCommand();
            pc.addParam("typeid", typeid);
            pc.addParam("seqid", seqid);
            pc.addParam("flag", "1");
            req.addCommand(pc);
            try {
                ServerResponse rsp = SendHelper.sendRequest(req);
                String rcmd = rsp.getCommand();
                if (rcmd.startsWith("+OK")) {
                    // On success this row becomes "1" and the loop resets any other "1" row to
                    // "0", so afterwards only this row in mcomp is default. Each touched row is
                    // marked SAVED rather than modified.
                    this.mcomp.getDbmodel().setItemValue(mrow, "defaultflag", "1");
                    this.mcomp.getDbmodel().setdbStatus(mrow, DBTableModel.STATUS_SAVED);
                    for(int i=0;i<this.mcomp.getRowcount();i++){
                        if(mrow!=i){
                            String curdefault = this.mcomp.getDbmodel().getItemValue(i, "defaultflag");
                            if(curdefault.equals("1")){
                                this.mcomp.getDbmodel().setItemValue(i, "defaultflag", "0");
                                this.mcomp.getDbmodel().setdbStatus(i, DBTableModel.STATUS_SAVED);
                            }
                                        
                        }
                    }
                    this.mcomp.dataChanged();
                    // Selection is reset to the first template, not kept on mrow.
                    this.mcomp.setRow(0);
                }else{
                    CMessageDialog.errorMessage("提示", rcmd);
                }
            }catch(Exception e){
                logger.error("error", e);
                CMessageDialog.errorMessage("提示", e.getMessage());
            }
            
            
        }else if(cmd.equals("取消默认")){
            
            //取消默认
            int mrow = this.mcomp.getRow();
            if(mrow<0)
                return;
            // Same precondition as setting the default: only a saved template may change its flag.
            if(this.mcomp.getDbmodel().getdbStatus(mrow)!=DBTableModel.STATUS_SAVED){
                ErrorManager.showError("提示:请先保存模板后再设置");
                return;
            }
            int trow = this.tcomp.getRow();
            if(trow<0)
                return;
            
            String defaultflag = this.mcomp.getDbmodel().getItemValue(mrow, "defaultflag");
            String typeid = this.tcomp.getDbmodel().getItemValue(trow, "typeid");
            // A template that is not default sends nothing.
            if(defaultflag.equals("0")){
                return;
            }
            String seqid = this.mcomp.getDbmodel().getItemValue(mrow, "seqid");
            // Same request as 设为默认, differing only in flag "0".
            ClientRequest req = new ClientRequest("BUSI:设置默认凭证模版");
            ParamCommand pc = new ParamCommand();
            pc.addParam("typeid", typeid);
            pc.addParam("seqid", seqid);
            pc.addParam("flag", "0");
            req.addCommand(pc);
            try {
                ServerResponse rsp = SendHelper.sendRequest(req);
                String rcmd = rsp.getCommand();
                if (rcmd.startsWith("+OK")) {
                    // Clears this row's flag, and the loop also clears any other "1", so
                    // afterwards no row in mcomp is default.
                    this.mcomp.getDbmodel().setItemValue(mrow, "defaultflag", "0");
                    this.mcomp.getDbmodel().setdbStatus(mrow, DBTableModel.STATUS_SAVED);
                    for(int i=0;i<this.mcomp.getRowcount();i++){
                        if(mrow!=i){
                            String curdefault = this.mcomp.getDbmodel().getItemValue(i, "defaultflag");
                            if(curdefault.equals("1")){
                                this.mcomp.getDbmodel().setItemValue(i, "defaultflag", "0");
                                this.mcomp.getDbmodel().setdbStatus(i, DBTableModel.STATUS_SAVED);
                            }
                                        
                        }
                    }
                    this.mcomp.dataChanged();
                    this.mcomp.setRow(0);
                }else{
                    CMessageDialog.errorMessage("提示", rcmd);
                }
            }catch(Exception e){
                logger.error("error", e);
                // Both a failed send and an unexpected reply leave the local flags unchanged.
                CMessageDialog.errorMessage("提示", e.getMessage());
            }
            
            
        }

        
    }
    
    @Override
    protected int onBeforeTableEdit(int row, String colname) {
        // accountcode is editable only when the line's accountsource is "1"; any other value
        // returns -1. All other columns go to the superclass.
        if( colname.equals("accountcode") ){
            String accountsource = this.dcomp.getDbmodel().getItemValue(row, "accountsource");
            if( accountsource.equals("1") ){
                return 0;
            }
            return -1;
        }
        return super.onBeforeTableEdit(row, colname);
    }
    
    @Override
    protected int onDeleteBefore(ISppaneComponent eventcomp,CompEventDefine event){
        // Checks the current template whatever component fired the delete, so deleting a line of a
        // system template is refused too. With no current template it returns 0 directly and skips
        // the superclass check.
        int mrow = this.mcomp.getRow();
        if(mrow<0){
            return 0;
        }
        String sysflag = this.mcomp.getDbmodel().getItemValue(mrow, "sysflag");
        if(sysflag.equals("1")){
            ErrorManager.showError("提示:系统模板不能删除");
            return -1;
        }
        return super.onDeleteBefore(eventcomp,event);
    }
    
}
