/*
 * Drives a three-part document editor made of a header card, a detail table and a footer card,
 * which are named at initialisation and each told to send its events back to this controller. Page
 * start-up checks the business start period, prepares the components, marks the header as saved
 * and then issues an add command on the header. Add, item-change, delete and save events are
 * routed by comparing the event's component with the three fields, and the routes call overridable
 * hooks that return 0 to let the operation continue. The header and footer share row 0 and are
 * kept in step by binding one model to the other after edits and saves. Saving, deleting, paging
 * and column permissions go through server requests whose reply command must be +OK, with data
 * read from fixed positions after it.
 */
package com.callebex.smart.controller;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.auth.client.enginer.ClientRegistAuthMenu;
import com.callebex.ide.designpanel.Compinfo;
import com.callebex.ide.designpanel.LableIF;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.RecordTrunk;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.MultileinTableheadcellRender;
import com.callebex.np.gui.editcomp.TextfieldBorder;
import com.callebex.np.gui.uimanager.UIProperties;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.np.utils.YesnoDialog;
import com.callebex.tfn.base.tfnhelper.BusiCheckoutManager;
import com.callebex.tfn.base.tfnhelper.BusiStartHelper;
import com.callebex.tfn.base.tfnhelper.BusidateToAcc;
import com.callebex.tfn.base.tfnhelper.CalculateHelper;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfn.print.printbase.PrintBaseHelper;
import com.callebex.tpexp.tpclient.component.Cardcomp;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.smart.controller.SmartBaseController;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Category;

public class BREditmodeController extends SmartBaseController {
    /**
     * Log4j category for failures in saving, deleting and loading documents; the same errors are
     * also shown to the user.
     */
    Category logger= Category.getInstance(BREditmodeController.class);
    /**
     * Set by onInitController and dereferenced without null checks by the methods here, so
     * onInitController must run before any of them.
     */
    protected Cardcomp comphead=null;
    protected Tablecomp compbody=null;
    protected Cardcomp comptail=null;

    public BREditmodeController()
    {
        super();
    }
    /**
     * compnames holds the header, detail and footer component names separated by '#'. The split
     * limit of 3 keeps any further '#' inside the footer name, e.g. "h#b#t#x" gives footer "t#x",
     * and fewer than three parts makes the array index throw. The casts fail if a name points to
     * another kind of component. Each component gets this controller so its events come back here.
     */
    public void onInitController(String compnames)
    {
        String []comps=compnames.split("#",3);
        this.comphead=(Cardcomp)compmgr.getComp(comps[0]);
        this.compbody=(Tablecomp)compmgr.getComp(comps[1]);
        this.comptail=(Cardcomp)compmgr.getComp(comps[2]);
        this.comphead.setController(this);
        this.compbody.setController(this);
        this.comptail.setController(this);
        //刷新合计
        refreshCalcSum();
    }
    /**
     * Returns -100 when no business start period is set, before any component is initialised;
     * returns -1 when the column-permission query fails, after the page is already built;
     * otherwise 0.
     */
    public int doInitialPage()
    {
        super.doInitialPage();
        if(this.isSetBusiStart()==false)
        {
            CMessageDialog.infoMessage("提示","业务启用期间没有设置，请在系统参数中设置业务启用期间!");
            return -100;
        }
        // Components are initialised before labels, borders and required-column marks are applied,
        // because those steps read the components' models, panes and tables.
        this.comphead.onInitPage();
        this.compbody.onInitPage();
        this.comptail.onInitPage();
        this.onInitPrintAuth();
        if(this.isAddBusiLable())
        {
            this.addBusiLable();
        }
        this.addTitleLable();
        this.setBorder();//设置界面边框
        this.setNotemptyText();//设置非空文字颜色
        //重置表头状态
        this.setHeadDbstatus();
        //设置当前状态为新增状态
        this.doAdded(comphead,new CompEventDefine("命令:新增记录"));
        // Selecting the first detail row is deferred until the events already queued on the Swing
        // thread have run.
        this.threadSetrow();
        // isCheckOut also reports true when the header has no rows, so an empty header leaves
        // every field disabled; unlocking instead re-enables editors according to each column's
        // own read-only flag.
        if(isCheckOut())
        {
            LockHead(true);
            LockBody(true);
            LockTail(true);
        }else
        {
            LockHead(false);
            LockBody(false);
            LockTail(false);
        }
        //检查明细栏位权限
        if(checkColAuth()<0)
            return -1;
        return 0;
    }

    /**
     * System operators and the operator whose id is "-1" see every column. For any other operator
     * the server returns one row per column to hide for this page, detail component and account
     * set, and each named column is removed from the detail table's view. A send failure or a
     * reply other than +OK shows an error and returns -1.
     */
    private int checkColAuth() {
        if(ClientRegistAuthMenu.getInstance().issysoper()  ||
                    TUserinfo.getCurrentoperator().getOperatorid().equals("-1"))
        return 0;
        String pagename=this.compmgr.getPagename();
        String compname=this.compbody.getCompname();
        ClientRequest req=new ClientRequest("SYS:产品显示列授权命令处理");
        ParamCommand pc=new ParamCommand();
        pc.addParam("operatorid", TUserinfo.getCurrentoperator().getOperatorid());
        pc.addParam("pagename", pagename);
        pc.addParam("compname", compname);
        pc.addParam("accountsetid", this.compbody.getAccountsetid());
        pc.addParam("cmd", "查询全部");
        req.addCommand(pc);
        ServerResponse resp=null;
        try{
        resp=SendHelper.sendRequest(req);
        }catch(Exception e)
        {
        	   e.printStackTrace();
        	   ErrorManager.showError(e.getMessage());
        	   return -1;
        }
        String cmd=resp.getCommand();
        if(cmd.equals("+OK"))
        {
            // The hidden-column list is taken from the reply's second command.
            DataCommand dc=(DataCommand)resp.commandAt(1);
            DBTableModel dm=dc.getDbmodel();
            for(int i=0;i<dm.getRowCount();i++)
            {
                String hidecol=dm.getItemValue(i,"hidecol");
                //从表格中将当前列删除
                compbody.getTable().removeColumn(hidecol);

            }
            // The detail component is notified once after all removals rather than once per
            // column.
            compbody.dataChanged();
            return 0;
            
        }else
        {
          ErrorManager.showError("查询隐藏列失败");
          return -1;
        }
    }
    /**
     * compbody is captured in a final local so the anonymous Runnable can use it; setRow(0) then
     * runs later on the event thread.
     */
    private void threadSetrow()
    {
        final Tablecomp c=compbody;
        SwingUtilities.invokeLater(new Runnable(){
           public void run()
           {
               c.setRow(0);
           }
        });

    }
    /**
     * Returns 0 to let an add go ahead and -1 to stop it. For the header, the period of the
     * operator's working date must exist and be open, and if both header and detail hold modified
     * rows the user must answer Yes; No and Cancel both stop. For the detail, a closed period
     * stops the add. Each matched branch then returns its hook's result; any other component
     * passes.
     */
    protected int onAddedBefore(ISppaneComponent eventcomp,
                                           CompEventDefine event) {
    	   if(eventcomp.equals(comphead))
        {
        	  //编辑时判断新增的记录所属期间是否结账。
        	  TAccyearmonthInfo info=BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate());
        	  if(info==null)
        	  {
        		  ErrorManager.showError("当前日期没有找到合法的期间，不能新增!");
        		  return -1;
        	  }
        	  boolean ischeckout=BusiCheckoutManager.isCheckout(TUserinfo.getCurrentoperator().getAccountsetid(), 
        			   info.getAccyear(), info.getAccmonth());
        	  if(ischeckout)
        	  {
        		  ErrorManager.showError("当前业务期间已结账，不能制单,请修改登录日期在未结账月份");
        		  return -1;
        	  }
           //如果主表数据大于0 ，则提示数据未保存是否继续，
           DBTableModel headdm=comphead.getDbmodel();
           // The prompt appears only when header and detail both have modified rows; modified
           // header data alone does not trigger it.
           if(headdm!=null&&headdm.getModifiedData().getRowCount()>0&&
                        compbody.getDbmodel().getModifiedData().getRowCount()>0)
           {
        	   int r=JOptionPane.showConfirmDialog(null, "当前单据尚未保存，是否继续新增？", "询问", JOptionPane.YES_NO_CANCEL_OPTION);
        	   if(r!=JOptionPane.YES_OPTION)
        		   return -1;
          }  
           return this.onAddedHeadBefore();
        }
        else if(eventcomp.equals(compbody))
        {
            if(this.isCheckOut())
            {
                ErrorManager.showError("业务期间已结账，不能制单或新增操作。");
                return -1;
            }
            return this.onAddedBodyBefore();
        }else if(eventcomp.equals(comptail))
        {
            return this.onAddedTailBefore();
        }else
        {
            return 0;
        }

    }

    /**
     * For a new header, the footer and detail models are emptied, the footer gets one row and 19
     * detail rows are built. For a new detail row, only that row is stamped with the header key,
     * hooked and put into edit. A non-zero head or tail hook returns -1 before the detail rows are
     * built; otherwise all three components are unlocked and read-only columns are reapplied.
     */
    protected int onAddedAfter(ISppaneComponent eventcomp,
                                          CompEventDefine event) {
        if(eventcomp.equals(comphead))
        {
            //单据新增清除原来本地有的单据
            comptail.getDbmodel().clearAll();
            //加一行
            comptail.getDbmodel().appendRow();
            //清空原有体行
            compbody.getDbmodel().clearAll();
            // Runs while the detail is still empty, so required header columns are made editable
            // for the new document.
            this.setHeadTickRead();
            if(this.onAddedHeadAfter()!=0) return -1;
            if(this.onAddedTailAfter()!=0) return -1;
            // Index i matches each new row's position only because the detail model was cleared
            // above, so the 19 rows occupy indices 0 to 18; selecting each row fires row-change
            // handling before onAddedBodyAfter runs for it.
            for(int i=0;i<19;i++)
            {
                this.compbody.getDbmodel().getRowCount();
                this.compbody.getDbmodel().appendRow();
                //初始化主表ID
                int mr=this.comphead.getRow();
                String masterid=this.comphead.getDbmodel().getItemValue(mr,this.getMasterPk());
                this.compbody.getDbmodel().setItemValue(i,this.getMasterPk(), masterid);
                this.compbody.setRow(i);//行切换事件
                this.onAddedBodyAfter();
            }
            this.compbody.dataChanged();
            // The loop leaves row 18 selected; the deferred setRow(0) returns the selection to the
            // first row once the queued events have run.
            this.threadSetrow();
            // Binds footer row 0 to header row 0 so the footer row appended above carries the
            // header's values.
            this.synHeadToTail();
            this.cardDataChanged();
            this.comphead.startEdit();
        }
        else if(eventcomp.equals(compbody))
        {
            int mr=this.comphead.getRow();
            String masterid=this.comphead.getDbmodel().getItemValue(mr,this.getMasterPk());
            int dr=this.compbody.getRow();
            this.compbody.getDbmodel().setItemValue(dr,this.getMasterPk(),masterid);//初始化ID
            this.onAddedBodyAfter();
            this.bodyDataChanged(dr);
            this.compbody.startEdit();//激活编辑
        }
        // Unlocking also happens for a component that matches neither branch above.
        LockHead(false);
        LockTail(false);
        LockBody(false);
        setColRead();
        return 0;
    }

    /**
     * Values still in editors are first committed in all three components. A header edit flows to
     * the footer and a footer edit flows back to the header, so the shared row stays identical.
     * Any hook returning non-zero stops with -1 before totals are refreshed.
     */
    protected int onItemchangedAfter(ISppaneComponent eventcomp,
                                                int row, String colname, String value) {
    	stopEdit();//停止编辑
        //总单值改变事件
        if(eventcomp.equals(comphead))
        {
           if(this.onHeadItemchangeAfter(row, colname, value)!=0) return -1;
            this.synHeadToTail();
           this.cardDataChanged();
        }
        //细单值改变事件
        else if(eventcomp.equals(compbody))
        {
            // Only row 0 is checked. A detail edit on a saved document marks header and footer row
            // 0 as modified even though their own fields did not change, while other header
            // statuses are left as they are.
            if(this.comphead.getDbmodel().getdbStatus(0)==DBTableModel.STATUS_SAVED)
            {
                this.comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_MODIFIED);
                this.comptail.getDbmodel().setdbStatus(0, DBTableModel.STATUS_MODIFIED);
            }
            if(this.onBodyItemchangeAfter(row, colname, value)!=0) return -1;
            this.bodyDataChanged(row);//细单编辑事件
        }
        //尾表值改变事件
        else if(eventcomp.equals(this.comptail))
        {
            if(this.onTailItemchangeAfter(row, colname, value)!=0) return -1;
            this.synTailToHead();
            this.cardDataChanged();
        }
    
        this.refreshCalcSum();
        return 0;
    }

    /**
     * A closed period blocks every delete. Detail deletes defer to onDeleteBodyBefore. A header
     * delete needs confirmation, and an empty header returns 0. A header still in new status has
     * never reached the server, so its detail rows are discarded locally, a fresh document is
     * started and -1 is returned, which makes doDelete stop before delRecord and the server
     * request.
     */
    protected int onDeleteBefore(ISppaneComponent eventcomp,
                                            CompEventDefine event) {
        this.comphead.stopEdit();//停止编辑
        //如果业务结账，不能删除
        if(this.isCheckOut())
        {
           ErrorManager.showError("业务期间已结账，不能删除。");
           return -1;
        }
        if(eventcomp.equals(compbody))
        {
            return this.onDeleteBodyBefore();
        }
        //如果为主表删除将会明细全都删掉
        else if(eventcomp.equals(comphead))
        {
            //删除提示
            String msg="删除单据将会删除该单据的所有细单，是否继续？";
            boolean yesno=YesnoDialog.yesno("确认删除",msg);
            if(!yesno) return -1;
            //如果数据集为空，则返回
            if(this.comphead.getDbmodel().getRowCount()==0) return 0;
            //如果状态为新增删除本地新增的数据
            if(this.comphead.getDbmodel().getdbStatus(0)==DBTableModel.STATUS_NEW)
            {
                this.compbody.getDbmodel().clearAll();
                //清空多个界面组件中的结果集
                this.compbody.dataChanged();
                this.ondeleteMasterAfter();
                return -1;
            }//服务器删除
            else
            {
                return this.onDeleteHeadBefore();
            }
        }
        else
        {
            return 0;
        }
    }

    /**
     * Runs the pre-check, marks the record through the component (delRecord for the header,
     * onDeleteData for the others), sends the marked row to the server and then runs onDeleteAfter
     * whatever doDeleteData returned. If the pre-check or the marking step returns non-zero,
     * nothing after it runs.
     */
    public int doDelete(ISppaneComponent eventcomp,
                                   CompEventDefine event) {
        int result=this.onDeleteBefore(eventcomp,event);
        if(result!=0)  return result;
        if(eventcomp.equals(comphead))
        {      
            int row=comphead.getRow();
            result=comphead.delRecord(row);
        }else {
            result=eventcomp.onDeleteData(this);
        }
        if(result!=0)  return result;
        result=this.doDeleteData(eventcomp,event);
        this.onDeleteAfter(eventcomp);
        return result;
    }

    /**
     * Only the current row is handled, and only when its status is deleted; a row of -1 or any
     * other status returns 0 without a request. The master request carries the header key for
     * removing the header with its details. The detail request carries both keys and a flag
     * telling the server whether the header may be left without details. A reply other than +OK
     * puts the row back to saved status.
     */
    protected int doDeleteData(ISppaneComponent eventcomp,
                                                CompEventDefine event) {
        int row=eventcomp.getRow();
        if(row<0)  return 0;

        //只有已标记删除的行才提交到服务器
        if(eventcomp.getDbmodel().getdbStatus(row)!=DBTableModel.STATUS_DELETED)
            return 0;
        boolean isdeletemaster=eventcomp.equals(this.comphead);
        String pkcolname=eventcomp.getPkcolname();
        String pkvalue=eventcomp.getDbmodel().getItemValue(row,pkcolname);
        String deletecommand="";
        ParamCommand pc=new ParamCommand();
        if(isdeletemaster)
        {
            pc.addParam("mastertable",this.getMasterTable());//主表
            pc.addParam("detailtable",this.getDtlTable());//明细表
            pc.addParam("masterpkcolname",pkcolname);//主表主键
            pc.addParam("masterpkid",pkvalue);//主表主键值
            pc.addParam("detailpkcolname",compbody.getPkcolname());//明细表主键
            deletecommand=this.getMasterDeleteCommand();
        }
        else
        {   pc.addParam("mastertable",this.getMasterTable());//主表
            pc.addParam("detailtable",this.getDtlTable());//明细表
            pc.addParam("detailpkcolname",pkcolname);//明细表主键
            pc.addParam("detailpkid",pkvalue);
            pc.addParam("masterpkcolname",this.comphead.getPkcolname());//主表主键
            // The master key comes from header row 0, the only header row this controller edits.
            pc.addParam("masterpkid",this.comphead.getDbmodel().getItemValue(0,this.comphead.getPkcolname()));
            pc.addParam("allownodtl",this.isAllowsaveNodetail()?"1":"0");
            deletecommand=this.getDetailDeleteCommand();
        }
        try {
            //开启等待光标
            this.compmgr.setWaitcursor();
            ClientRequest req = new ClientRequest(deletecommand);
            req.addCommand(pc);

            //向请求中添加其它 动态命令
            this.setOtherDeleteParam(req);

            ServerResponse resp = SendHelper.sendRequest(req);
            String cmd=resp.getCommand();
            if(!cmd.equals("+OK"))
            {
                eventcomp.getDbmodel().setdbStatus(row,DBTableModel.STATUS_SAVED);
                ErrorManager.showError(cmd);
                return -1;
            }
            //如果是删除主表则重置组件
            if(isdeletemaster)
            {
                // After a header delete the screen is reset to a new document instead of removing
                // the row.
                this.ondeleteMasterAfter();
                return 0;
            }
            else
            {
                //从结果集中删除当前行
                eventcomp.getDbmodel().removeRow(row);
                //清空多个界面组件中的结果集
                eventcomp.dataChanged();
                //设置删除之后的当前行
                if(eventcomp.getRowcount()>row)
                {
                    // Example: with 5 rows, deleting row 2 leaves 4 rows and row 2, formerly row
                    // 3, is selected; deleting row 4 leaves 4 rows, so the last row, 3, is
                    // selected instead. If no rows remain, no row is selected.
                    eventcomp.setRow(row);
                }
                else if(eventcomp.getRowcount()>0)
                {
                    eventcomp.setRow(eventcomp.getRowcount()-1);
                }
            }
        }
        catch (Exception e) {
            // Any exception ends with -1, and the finally block restores the cursor on every path,
            // including the early returns.
            this.logger.error("error",e);
            ErrorManager.showError(e.getMessage());
            return -1;
        } finally {
            //设置为默认光标
            this.compmgr.setDefaultcursor();
        }
        return 0;
    }

    /**
     * Totals are refreshed only for detail deletes, after the subclass hook.
     */
    protected int onDeleteAfter(ISppaneComponent eventcomp) {
        if(eventcomp.equals(this.compbody))
        {
            this.onDeleteBodyAfter(eventcomp);
            this.refreshCalcSum();
        }
        return 0;
    }

    protected int onDeleteBodyAfter(ISppaneComponent eventcomp)
    {
        return 0;
    }

    /**
     * The detail hook runs before the superclass handling; its return value is ignored and the
     * superclass result is returned.
     */
    protected int onRowchangedAfter(ISppaneComponent eventcomp, int orirow, int row) {
        if(eventcomp.equals(this.compbody))
            this.onBodyRowchangedAfter(eventcomp,orirow,row);
        return super.onRowchangedAfter(eventcomp, orirow, row);
    }

    protected int onBodyRowchangedAfter(ISppaneComponent eventcomp, int orirow, int row)
    {
        return 0;
    }
    //保存总单和细单
    public int doSave()
    {
       // Saves header and detail in one request that carries only their modified rows. Editor
       // values are committed first so they are in the models. Blank detail rows are then dropped
       // and the checks run in order (header changes present, open period, detail count, required
       // columns, negative values, subclass check, component save hooks), each returning its code
       // on failure. The reply carries header results at index 1 and detail results at index 2,
       // which are written back into the models. Only a fully successful save reaches
       // super.doSave.
       this.stopEdit();
        //master表数据集
        DBTableModel masterdbmodel=this.comphead.getDbmodel().getModifiedData();
        //detail表数据集
        DBTableModel detaildbmodel=this.compbody.getDbmodel().getModifiedData();
        
        String bodynoemptycols=this.getBodyNoEmptyCol();//明细不为空的列，多列用“，”隔开
        
        String[] cols=bodynoemptycols.split(",");
        //整理明细，去掉无内容的记录
        for(int i=detaildbmodel.getRowCount()-1;i>=0;i--)
        {
        	boolean fillflag=false;
        	for(int j=0;j<cols.length;j++)
        	{
            String colname=cols[j];
        		String value=detaildbmodel.getItemValue(i,colname);
        		if(value!=null&&value.length()>0)
        		{
        			fillflag=true;
        			break;
        		}
        	}
        	if(fillflag==false&&bodynoemptycols.length()>0)
        		detaildbmodel.removeRow(i);
        }
        //单据情况
        if(masterdbmodel==null||masterdbmodel.getRowCount()==0) 
        	   return -1;
        // Reaching here needs at least one modified header row; with none, -1 is returned without
        // a message, after blank detail rows were already removed from the modified detail set.
        if(this.isCheckOut())
        {
            ErrorManager.showError("业务期间已结账，不能保存。");
            return -1;
        }
        int result=0;
        //检查子表中数据是否为空
        result=this.onCheckDetailCount(detaildbmodel);
        if(result!=0) return result;
        //检查必输列是否填上数
        result=this.onCheckNoEmptyCol(masterdbmodel,detaildbmodel);
        if(result!=0)  return result;
        result=this.CheckNegative(masterdbmodel,detaildbmodel);
        if(result!=0)  return result;
        if(result!=0)  return result;
        //检查保存的数据
        result=this.onCheckSaveDbmodel(masterdbmodel,detaildbmodel);
        if(result!=0) return result;
        // The components can stop the save through these hooks before the request is built.
        result=comphead.onSaveData(masterdbmodel);
        if(result!=0) return result;
        result=compbody.onSaveData(detaildbmodel);
        if(result!=0) return result;
        //记录当前行
        int orirow=this.compbody.getRow();
        DataCommand mdc=new DataCommand();
        mdc.setDbmodel(masterdbmodel);//主数据集
        DataCommand ddc=new DataCommand();
        ddc.setDbmodel(detaildbmodel);//细数据集
        ParamCommand pc=new ParamCommand();
        pc.addParam("mastertable", this.getMasterTable());//主表
        pc.addParam("masterview", this.getMasterView());//主表视图
        pc.addParam("detailtable", this.getDtlTable());//详表
        pc.addParam("detailview", this.getDtlView());//详表视图
        pc.addParam("masterpkcolname", this.getMasterPk());//主表主键
        try {
            //开启等待光标
            this.compmgr.setWaitcursor();
            // Commands are added in a fixed order (parameters, header data, detail data, then
            // subclass additions), which the server reads by position.
            ClientRequest req = new ClientRequest(getSaveCommand());
            req.addCommand(pc);
            req.addCommand(mdc);
            req.addCommand(ddc);
            //向请求中添加动态命令
            this.setOtherSaveParam(req);
            ServerResponse resp = SendHelper.sendRequest(req);
            String cmd=resp.getCommand();
            if(!cmd.equals("+OK"))
            {
                ErrorManager.showError(cmd);
                return -1;
            }
            // Header results are applied first, and a header error returns before the detail
            // results are read.
            ResultCommand mrs=(ResultCommand)resp.commandAt(1);
            //将当前更新的值，同步到原始集合和修改集合
            comphead.getDbmodel().setResult(mrs.getLineresults());
            //清空存储集合
            comphead.getDbmodel().clearDeleted();
            //同步单号同步到尾表
            Enumeration<RecordTrunk> en=mrs.getLineresults().elements();
            // Each result's temporary id is read as a row number, and the footer row at that
            // position is bound to the same header row so values returned by the server reach the
            // footer. A non-numeric id is printed and that result skipped.
            while(en.hasMoreElements())
            {
                RecordTrunk resultrec=en.nextElement();
                int row=0;

                try{
            	        row=Integer.parseInt(resultrec.getTmppkid());
                    comptail.getDbmodel().bindDbmodel(comphead.getDbmodel(),row,row);
                }catch(Exception e)
                {
                	e.printStackTrace();
                }
            }
            comptail.getDbmodel().clearDeleted();
            // A non-zero overall header result stops here after the line results were already
            // applied, so the models show what the server returned.
            if(mrs.getResult()!=0)
            {
                ErrorManager.showError("总单保存有错误，请查询记录前面的错误提示");
                return -1;
            }
            ResultCommand drs=(ResultCommand)resp.commandAt(2);
            compbody.getDbmodel().setResult(drs.getLineresults());
            //清空存储集合
            compbody.getDbmodel().clearDeleted();
            this.cardDataChanged();
            if(drs.getResult()!=0)
            {
                ErrorManager.showError("细单单保存有错误，请查询记录前面的错误提示");
                return -1;
            }
            // orirow is -1 when nothing was selected; otherwise it is restored if still in range,
            // else row 0 is selected, else the empty table is only refreshed.
            if(orirow!=-1&&this.compbody.getRowcount()>orirow)
            {
                this.compbody.setRow(orirow);
                this.bodyDataChanged(orirow);
            }else if(this.compbody.getRowcount()>0)
            {
                this.compbody.setRow(0);
                this.bodyDataChanged(0);
            }else
            {
                this.compbody.dataChanged();
            }
            this.setColRead();
            if(this.onAfterDoSave()!=0) return -1;
        }
        catch (Exception e)
        {
            this.logger.error("error",e);
            ErrorManager.showError(e.getMessage());
            return -1;
        } finally {
            //设置为默认光标
            this.compmgr.setDefaultcursor();
        }
        // super.doSave runs only after every step above succeeded.
        return super.doSave();
    }

    protected int onAfterDoSave()
    {
        return 0;
    }
    //支持方法命令
    private static String CMD_PRINT="打印";
    public void onInitMethodcmdmap()
    {
        this.methodcmdmap.put(CMD_PRINT,"onPrint");
    }

    /**
     * Printing takes the header component as its source.
     */
    public void onPrint()
    {
        com.callebex.tfn.print.printbase.PrintBaseHelper pb=new PrintBaseHelper(this.compmgr,this.comphead);
        pb.onPrint();
    }

    /**
     *初始化菜单打印授权
     */
    private void onInitPrintAuth()
    {
        // The permission name is the product name, the last dot-separated part of the page name
        // and the print suffix, e.g. page "a.b.OrderEdit" gives opname "OrderEdit". A page name
        // without a dot is used whole, since lastIndexOf returns -1 and the substring starts at 0.
        String pagename=this.compmgr.getPagename();
        String opname=pagename.substring(pagename.lastIndexOf(".")+1);
        String prodname=this.getProdname();
        String authname=prodname+"."+opname+".能否打印";
        methodauthmap.put(CMD_PRINT,authname);
    }
    //支持方法命令结束
    public void onInitAuthmap()
    {
        ;
    }
   
    /**
     * Header editors other than combo boxes get the grid-coloured border and start transparent,
     * turning opaque only while focused; date editors are left with their own border and made
     * opaque. Every footer editor gets the border and focus handling with no type exceptions. One
     * border instance is shared by all editors.
     */
    protected void setBorder()
    {
    	TextfieldBorder border=new TextfieldBorder(UIProperties.getInstance().getColor("table.grid.color"));
        Enumeration<DBColumnDisplayInfo> headen=this.comphead.getDbmodel().getDisplaycolumninfos().elements();
        Enumeration<DBColumnDisplayInfo> tailen=this.comptail.getDbmodel().getDisplaycolumninfos().elements();
        while(headen.hasMoreElements())
        {
             DBColumnDisplayInfo col=headen.nextElement();
             JComponent editcomp=col.getEditComponent();
            if(col.getEditcomptype().equals("combobox")) continue;
            if(col.getColtype().equals("date"))
            {
                editcomp.setOpaque(true);
                continue;
            }
            editcomp.setBorder(border);
           
            editcomp.addFocusListener(new myTextfieldFocushandler(editcomp));
            editcomp.setOpaque(false);
        }

       	while(tailen.hasMoreElements())
       	{
            DBColumnDisplayInfo col=tailen.nextElement();
            JComponent editcomp=col.getEditComponent();
            editcomp.setBorder(border);
            editcomp.addFocusListener(new myTextfieldFocushandler(editcomp));
            editcomp.setOpaque(false);
       	}
    }

    /**
     * Subclass hooks from here on return 0 to continue; another value stops the surrounding
     * operation.
     */
    protected int onAddedHeadBefore()
    {
        return 0;
    }
    protected int onAddedBodyBefore(){
        return 0;
    }
    protected int onAddedTailBefore()
    {
        return 0;
    }
    protected int onAddedHeadAfter()
    {
        return 0;
    }
    protected int onAddedBodyAfter(){
        return 0;
    }
    protected int onAddedTailAfter()
    {
        return 0;
    }

    /**
     * Called after the edited value is in the header; a non-zero result skips the header-to-footer
     * sync.
     */
    protected int onHeadItemchangeAfter(int row, String colname, String value){

        return 0;
    }
    /**
     * A non-zero result skips the detail refresh and the totals.
     */
    protected int onBodyItemchangeAfter(int row, String colname, String value)
    {

        return 0;
    }
    /**
     * A non-zero result skips the footer-to-header sync.
     */
    protected int onTailItemchangeAfter(int row, String colname, String value) {
        return 0;
    }
    /**
     * Runs only for headers already saved on the server, after the user confirmed the delete.
     */
    protected int onDeleteHeadBefore()
    {
        return 0;
    }
    /**
     * Runs after the closed-period check; a non-zero result cancels the detail delete.
     */
    protected int onDeleteBodyBefore()
    {
        return 0;
    }
    /**
     * Table, view and key names default to the components' own settings and are what the save,
     * delete and query requests send.
     */
    protected String getMasterTable()
    {
        return this.comphead.getTablename();
    }
    protected String getDtlTable()
    {
        return this.compbody.getTablename();
    }
    protected String getMasterView()
    {
        return this.comphead.getViewname();
    }
    protected String getDtlView()
    {
        return this.compbody.getViewname();
    }
    protected String getMasterPk()
    {
        return this.comphead.getPkcolname();
    }
    protected String getDtlPk()
    {
        return this.compbody.getPkcolname();
    }
    /**
     * Server command names for the save and for the two kinds of delete.
     */
    protected String getSaveCommand()
    {
        return "Smart:总单细目数据保存";
    }
    protected String getMasterDeleteCommand()
    {
        return "Smart:总单元件数据删除";
    }
    protected String getDetailDeleteCommand()
    {
         return "Smart:细单元件数据删除";
    }
    /**
     * Hooks that append extra commands to the delete and save requests after the standard ones.
     */
    protected void  setOtherDeleteParam(ClientRequest req)
    {
        ;
    }
    /**
     * Last validation before the components' own save hooks; a non-zero result stops the save.
     */
    protected int onCheckSaveDbmodel(DBTableModel masterdm,DBTableModel dtldm)
    {
        return 0;
    }
    protected void setOtherSaveParam(ClientRequest req)
    {
        ;
    }
    /**
     * Empties all three models without refreshing the components.
     */
    protected void clearall()
    {
        this.comphead.getDbmodel().clearAll();
        this.compbody.getDbmodel().clearAll();
        this.comptail.getDbmodel().clearAll();
    }
    /**
     * Both cards show row 0, the single row they share.
     */
    protected void cardDataChanged()
    {
        this.comphead.dataChanged(0);
        this.comptail.dataChanged(0);
    }
    /**
     * Refreshes one detail row and queues a refresh of the totals.
     */
    protected void bodyDataChanged(int row)
    {
         this.compbody.dataChanged(row);
         this.refreshCalcSum();
    }

    /**
     * Commits values still in editors in all three components; callers use it before reading the
     * models.
     */
    protected void stopEdit()
    {
        this.comphead.stopEdit();
        this.comptail.stopEdit();
        this.compbody.stopEdit();
    }
    /**
     * Binds header row 0 to footer row 0, the reverse of synHeadToTail.
     */
    private void synTailToHead()
    {
        comphead.getDbmodel().bindDbmodel(comptail.getDbmodel(),0,0);
    }
    private void synHeadToTail()
    {
    	//相同结构数据集同步
        comptail.getDbmodel().bindDbmodel(comphead.getDbmodel(),0,0);

    }
    /**
     * Only row 0 is touched; an empty header is left alone.
     */
    private void setHeadDbstatus()
    {
        if(comphead.getDbmodel().getRowCount()>0)
           comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
    }
    /**
     * Returns the extra lookup conditions from the hook of whichever component asks, or an empty
     * string for any other component.
     */
    public String getHovOtherWheres(ISppaneComponent wherescomp,String colname)
    {
        if(wherescomp.equals(comphead))
            return this.getHeadHovOtherWheres(wherescomp,colname);
        if(wherescomp.equals(this.compbody))
            return this.getBodyHovOtherWheres(wherescomp,colname);
        if(wherescomp.equals(comptail))
            return this.getTailHovOtherWheres(wherescomp,colname);
        return "";
    }

    protected String getHeadHovOtherWheres(ISppaneComponent wherescomp,String colname)
    {
        return "";
    }
    protected String getBodyHovOtherWheres(ISppaneComponent wherescomp,String colname)
    {
        return "";
    }
    protected String getTailHovOtherWheres(ISppaneComponent wherescomp,String colname)
    {
        return "";
    }
    /**
     * Required columns per part as comma-separated names; an empty string means none.
     */
    protected String getHeadNoEmptyCol()
    {
        return "";
    }
    protected String getBodyNoEmptyCol()
    {
    	  return "";
    }
    protected String getTailNoEmptyCol()
   {
   	return "";
   }
    
    /**
     * Header and footer columns are both read from row 0 of the master set, and detail columns
     * from every detail row. A value is rejected when it is null or empty, or when its column type
     * is number and it equals zero. The first failure shows a message and returns -1. Detail
     * messages number rows by the row's temporary id plus one, so that id must parse as an
     * integer.
     */
    private int onCheckNoEmptyCol(DBTableModel masterdbmodel,DBTableModel detaildbmodel)
    {
    	  String headcols=this.getHeadNoEmptyCol();
    	  String tailcols=this.getTailNoEmptyCol();
    	  String bodycols=this.getBodyNoEmptyCol();
    		  
    	  if(masterdbmodel!=null&&masterdbmodel.getRowCount()>0)
    	  {
    		  //检查表头是否有值
    		  if(headcols!=null&&!headcols.equals(""))
    		   {
    		    String[] headarr=headcols.split(",");
    		    for(int i=0;i<headarr.length;i++)
    		    {
    			    String headcol=headarr[i];
    			    String value=masterdbmodel.getItemValue(0,headcol);
    			    //列标题
    			    String coltitle=masterdbmodel.getColumninfo(headcol).getTitle();
    			    String coltype=masterdbmodel.getDBColumnDisplayInfo(headcol).getColtype();
    			    if(value==null||value.equals(""))
    			    {
    			        ErrorManager.showError("警告:"+coltitle+"列的值不能为空!");
    			        return -1;
    			    }
    			    if(coltype.equals("number"))
    			    {
    			        if(DecimalHelper.comparaDecimal(value, "0")==0)
    			        {
    			           ErrorManager.showError("警告:"+coltitle+"列的值不能为零!");
    			           return -1;
   			        }
    			    }
    		    }
    	     }
            //检查表尾不为空的列
    		  if(tailcols!=null&&!tailcols.equals(""))
    		  {
    		    String[] headarr=tailcols.split(",");
    		    for(int i=0;i<headarr.length;i++)
    		  	{
    			    String headcol=headarr[i];
    			    String value=masterdbmodel.getItemValue(0,headcol);
    			    //列标题
    			    String coltitle=masterdbmodel.getColumninfo(headcol).getTitle();
    			    String coltype=masterdbmodel.getDBColumnDisplayInfo(headcol).getColtype();
    			    if(value==null||value.equals(""))
    			    {
    			        ErrorManager.showError("警告:"+coltitle+"列的值不能为空!");
    			        return -1;
    			    }
    			    if(coltype.equals("number"))
    			    {
    			        if(DecimalHelper.comparaDecimal(value, "0")==0)
    			        {
    			           ErrorManager.showError("警告:"+coltitle+"列的值不能为零!");
    			           return -1;
   			        }
    			    }
    			
    		  	}
    		  }
    	   }
    	   //检查明细不为空的列
    	   if(detaildbmodel!=null&&detaildbmodel.getRowCount()>0)
    	   {
    		   // An empty detail list returns at once; the header and footer checks have already
    		   // run.
    		   if(bodycols==null||bodycols.equals(""))
    		   return  0;
    		   String[] headarr=bodycols.split(",");
    		   for(int i=0;i<headarr.length;i++)
    		   {
   			    String headcol=headarr[i];
   			    for(int j=0;j<detaildbmodel.getRowCount();j++)
	  			 {
   			       String value=detaildbmodel.getItemValue(j,headcol);
   			       //列标题
 			         String coltitle=detaildbmodel.getColumninfo(headcol).getTitle();
 			         String coltype=detaildbmodel.getDBColumnDisplayInfo(headcol).getColtype();
    			    if(value==null||value.equals(""))
    			    {
    			        // Example: a temporary id of "4" is reported as row 5.
    			        ErrorManager.showError("警告:第"+(Integer.parseInt(detaildbmodel.getTmppkid(j))+1)+"行的"+coltitle+"列的值不能为空!");
    			        return -1;
    			    }
    			    if(coltype.equals("number"))
    			    {
    			        if(DecimalHelper.comparaDecimal(value, "0")==0)
    			        {
    			           ErrorManager.showError("警告:第"+(Integer.parseInt(detaildbmodel.getTmppkid(j))+1)+"行的"+coltitle+"列的值不能为零!");
    			           return -1;
   			        }
    			    }
	  			 }
   		   }
   	    }
    	   return 0;
    	
    }
    //检查表头内容不能为空
    protected int  onCheckHeadNoEmptyCol(DBTableModel masterdbmodel)
    {
  	  //检查表头是否有值
	  String headcols=this.getHeadNoEmptyCol();
	  // Applies the header rule from onCheckNoEmptyCol on its own: row 0 of each listed column
	  // must be non-empty and, for number columns, non-zero.
	  if(masterdbmodel!=null&&masterdbmodel.getRowCount()>0)
	  {
		  if(headcols==null||headcols.equals(""))
		  return 0;
		  String[] headarr=headcols.split(",");
		  for(int i=0;i<headarr.length;i++)
		  {
			    String headcol=headarr[i];
			    String value=masterdbmodel.getItemValue(0,headcol);
			    //列标题
			    String coltitle=masterdbmodel.getColumninfo(headcol).getTitle();
			    String coltype=masterdbmodel.getDBColumnDisplayInfo(headcol).getColtype();
			    if(value==null||value.equals(""))
			    {
			        ErrorManager.showError("警告:"+coltitle+"列的值不能为空!");
			        return -1;
			    }
			    if(coltype.equals("number"))
			    {
			        if(DecimalHelper.comparaDecimal(value, "0")==0)
			        {
			           ErrorManager.showError("警告:"+coltitle+"列的值不能为零!");
			           return -1;
			        }
			    }
		
		  }
	  }
	  return 0;
    }
    //检查负值
    private int CheckNegative(DBTableModel masterdbmodel,DBTableModel detaildbmodel)
    {
    	  // Only columns typed number are checked, and only for values below zero. Detail messages
    	  // number rows by their position in the modified set plus one, not by temporary id.
    	  String headcols=this.getHeadNotNegativeCol();
    	  String bodycols=this.getBodyNotNegativeCol();
    	  //检查表头的负值
    	  if(masterdbmodel!=null&&masterdbmodel.getRowCount()>0&&
    			  headcols!=null&&!headcols.equals(""))
    	  {
    		  String[] headarr=headcols.split(",");
    		  for(int i=0;i<headarr.length;i++)
    		  {
    			    String headcol=headarr[i];
    			    String value=masterdbmodel.getItemValue(0,headcol);
    			    //列标题
    			    String coltitle=masterdbmodel.getColumninfo(headcol).getTitle();
    			    String coltype=masterdbmodel.getDBColumnDisplayInfo(headcol).getColtype();
    			    if(coltype.equals("number"))
    			    {
    			        if(DecimalHelper.comparaDecimal(value, "0")<0)
    			        {
    			           ErrorManager.showError("警告:表头"+coltitle+"列的值不能为负数!");
    			           return -1;
   			        }
    			    }
    		 }
    	 }
    	 //检查明细的负值
    	 if(detaildbmodel!=null&&detaildbmodel.getRowCount()>0&&
    			 bodycols!=null&&!bodycols.equals(""))
    	 {
    		  String[] bodyarr=bodycols.split(",");
    		  for(int i=0;i<bodyarr.length;i++)
    		  {
    			    String bodycol=bodyarr[i];
    			    for(int j=0;j<detaildbmodel.getRowCount();j++)
    			    { 
    			        String value=detaildbmodel.getItemValue(j,bodycol);
    			        //列标题
    			        String coltitle=detaildbmodel.getColumninfo(bodycol).getTitle();
    			        String coltype=detaildbmodel.getDBColumnDisplayInfo(bodycol).getColtype();
    			        if(coltype.equals("number"))
    			        {
    			            if(DecimalHelper.comparaDecimal(value, "0")<0)
    			            {
    			                ErrorManager.showError("警告:第"+String.valueOf(j+1)+"行的"+coltitle+"列的值不能为负数!");
    			                return -1;
   			            }
    			        }
    			    }
    		   }
    	    }
    	    return 0; 
    	
    }
    //检查表头内容不能为负数
    protected String getHeadNotNegativeCol(){ 	
    	return "";
    }
    //检查表体内容不能为负数
    protected String getBodyNotNegativeCol(){
    	return "";
    }
    /**
     * 检查子表中数据是否为空
     * @return
     */
    protected int onCheckDetailCount(DBTableModel detaildbmodel) {
    	//如果允许不录明细进行保存，则不进行该项检查
    	if(this.isAllowsaveNodetail()==false)
    	{
	    	   // The count is the modified detail rows plus the component's rows in saved status;
	    	   // e.g. 0 changed rows and 2 saved rows gives 2, so a document whose unchanged
	    	   // details are already saved can still be saved.
	    	   int cnt=detaildbmodel.getRowCount();
	       for(int k=0;k<this.compbody.getRowcount();k++)
	       {
	           if(this.compbody.getDbmodel().getdbStatus(k)==DBTableModel.STATUS_SAVED)
	             cnt++;
	       }
	   	     if( cnt==0) 
	   	     {
	   	    	   ErrorManager.showError("没有明细，单据不能保存！");
	       	    return -1;
	   	     }
    	   return  0;
    	}
    	return 0;
    }
    /**
     * Marks required fields: header labels turn blue, detail column headers get a trailing
     * asterisk with a renderer showing it, and footer labels get an asterisk appended to their
     * text. Each listed header and footer column needs a Compinfo in its pane, since realcomp is
     * read without a null check; editors that are not LableIF are skipped. Detail columns with an
     * empty title stay unmarked.
     */
    private void setNotemptyText() {
    	String colnams="";
    	Compinfo compinfo=null;
    	Component editcomp=null;
    	String[] cols=null;
    	//检查表头内容不能为空
    	colnams=this.getHeadNoEmptyCol();
    	if(colnams==null||colnams.length()<=0)
    		;
    	else {
    		cols=colnams.split(",");
    		for(int i=0;i<cols.length;i++) {
    			compinfo=this.comphead.getPane().getCompinfo(cols[i]);
    	         editcomp=compinfo.realcomp;
    	         if(editcomp instanceof LableIF )
    	         {
    	        		  ((LableIF)editcomp).getLabel().setForeground(Color.BLUE);
    	         }
    		}
    	}
    	//检查明细不为空的列
        colnams=this.getBodyNoEmptyCol();
		if(colnams==null||colnams.length()<=0)
    		;
    	else {
    		cols=colnams.split(",");
    		TableColumnModel cm=this.compbody.getTable().getColumnModel();
    		// Goes through the columns currently in the column model; in doInitialPage this runs
    		// before checkColAuth removes hidden columns.
    		for(int i=0;i<cm.getColumnCount();i++) 
			{
				 String colname=this.compbody.getTable().getColumnName(i);
				 String title=this.compbody.getTable().getDbmodel().getDBColumnDisplayInfo(colname).getTitle();
				 for(int k=0;k<cols.length;k++)
				 {
					  if(colname.equals(cols[k]))
					  {
						  if(title==null||title.length()==0)
						  break;
						  cm.getColumn(i).setHeaderValue(title+"*");
						  cm.getColumn(i).setHeaderRenderer(new MultileinTableheadcellRender(title+"*"));
				       }
				 }
			}
    	}
         colnams=this.getTailNoEmptyCol();
		if(colnams==null||colnams.length()<=0)
    		return;
		cols=colnams.split(",");
    		for(int i=0;i<cols.length;i++) {
    			compinfo=this.comptail.getPane().getCompinfo(cols[i]);
    	         editcomp=compinfo.realcomp;
    	         if(editcomp instanceof LableIF )
    	         {
    	        		  String otext=((LableIF)editcomp).getLabel().getText();
    	        		 ((LableIF)editcomp).getLabel().setText(otext+"*");
    	         }
    		}
    }
    /**
     * Locking disables every header editor; unlocking enables each editor unless its column is
     * marked read-only at that moment.
     */
    protected void LockHead(boolean locked)
    {
       Enumeration<DBColumnDisplayInfo> en=comphead.getDbmodel().getDisplaycolumninfos().elements();
       while(en.hasMoreElements())
       {
           DBColumnDisplayInfo col=en.nextElement();
           JComponent editcomp=col.getEditComponent();
           if(locked)
              editcomp.setEnabled(!locked);
           else
              editcomp.setEnabled(!col.isReadonly());
       }
    }
    protected void LockTail(boolean locked)
    {
       Enumeration<DBColumnDisplayInfo> en=comptail.getDbmodel().getDisplaycolumninfos().elements();
       while(en.hasMoreElements())
       {
           DBColumnDisplayInfo col=en.nextElement();
           JComponent editcomp=col.getEditComponent();
           if(locked)
              editcomp.setEnabled(!locked);
           else
              editcomp.setEnabled(!col.isReadonly());
       }
    }
    /**
     * The detail table is switched as a whole rather than column by column.
     */
    protected void LockBody(boolean locked)
    {
        compbody.getTable().setReadonly(locked);
    }
    //获得焦点时显示背景，失去焦点时透明
    class myTextfieldFocushandler implements FocusListener
    {
        /**
         * Editor this listener belongs to; setBorder creates one listener per editor.
         */
        public JComponent component;
        public myTextfieldFocushandler(JComponent component)
        {
           this.component=component;

        }
        public void focusGained(FocusEvent e)
        {
           component.setOpaque(true);
           component.repaint();

        }
        public void focusLost(FocusEvent e)
        {
            component.setOpaque(false);
            component.repaint();

        }
    }
    //设置主表和尾表相对应的行和列值
    protected void setHeadTailItemValues(int row,String colname,String value)
    {
    	  // Writes the same value into header and footer at the given row, but refreshes only row
    	  // 0 of each.
    	  comphead.setItemvalue(row,colname,value);
        comptail.setItemvalue(row,colname,value);
        comphead.dataChanged(0);
        comptail.dataChanged(0);
    }
    /**
     * The superclass handles the command first; then paging, copy, approve, unapprove and
     * calculator are dispatched by name. Copy, approve and unapprove are refused in a closed
     * period, and onCopyBusi checks the period again itself.
     */
    protected void onKeycmdHandler(String cmd)
    {
    	  super.onKeycmdHandler(cmd);
    	  if(cmd.equals("上一张"))
    	  {
    		  onPrev();
    	  }else if(cmd.equals("下一张"))
    	  {
    		  onNext();
    	  }else if(cmd.equals("复制"))
    	  {
    		  if(isCheckOut())
    		  {
    			  ErrorManager.showError("业务期间已结账，不能进行操作。");
    			  return ;
    		  }
    		  onCopyBusi();
    	  }
    	  else if(cmd.equals("审核"))
    	  {
    		  if(isCheckOut())
    		  {
    			  ErrorManager.showError("业务期间已结账，不能进行操作。");
    			  return ;
    		  }
    		  this.approval();
    	  }else if(cmd.equals("弃审"))
    	  {
    		  if(isCheckOut())
    		  {
    			  ErrorManager.showError("业务期间已结账，不能进行操作。");
    			  return ;
    		  }
    		  this.unapproval();
    	  }else if(cmd.equals("计算器"))
    	  {
    		  onCalc();  
    	  }
    }
    /**
     * The calculator gets the component, columns and return flag from getCalcComp,
     * getCalculateCols and isReturnCalc.
     */
    protected void onCalc(){
    	 CalculateHelper ch=new CalculateHelper();
    	 ch.onCalculate(getCalcComp(), getCalculateCols(),isReturnCalc());
    }
    /**
     * "P" asks for the document before the current number and onNext passes "N" for the one after.
     * Lock and read-only states are reapplied afterwards even when the user cancelled or the query
     * failed.
     */
    protected void onPrev()
    {
    	  compmgr.setWaitcursor();
    	  querSingleBusi("P");
    	  afterPrevNext();
    	  compmgr.setDefaultcursor();
    }
    protected void onNext()
    {
    	  compmgr.setWaitcursor();
    	  querSingleBusi("N");
    	  afterPrevNext();
    	  compmgr.setDefaultcursor();
    }
    //翻页后处理
    protected void afterPrevNext()
    {
	    // Reapplies state for whatever document is shown: everything is locked when the period is
	    // closed or the header is empty, then read-only columns, the header lock from rows with a
	    // source id, and the totals are refreshed.
	    if(isCheckOut())
         {
            LockHead(true);
            LockBody(true);
            LockTail(true);
         }else
         {
            LockHead(false);
            LockBody(false);
            LockTail(false);
         }
	    setColRead();
	    this.setHeadTickRead();
	    this.refreshCalcSum();
    }
    /**
     * Comma-separated header columns that become read-only once a document is no longer new; null
     * means none.
     */
    protected String  getMasterReadcol()
    {
    	   return null;
    }
    /**
     * Each listed column found in the header model is read-only unless row 0 is new; unknown names
     * are skipped.
     */
    protected void  setColRead()
    {
     String colname=this.getMasterReadcol();
     if(colname==null||colname.length()==0)
    	    return;
     String[] colstr=colname.split(",");
     DBColumnDisplayInfo info=null;
     for(int i=0;i<colstr.length;i++)
     {
    	   String col=colstr[i];
        info=comphead.getDbmodel().getDBColumnDisplayInfo(col);
        if(info!=null)
        	  info.setReadonly(this.getReadFlag(col));
     }
    }
    /**
     * Header row 0 must exist, since its status is read directly.
     */
    protected boolean  getReadFlag(String col)
    {
    	 if(comphead.getDbmodel().getdbStatus(0)==DBTableModel.STATUS_NEW)
        	   return false;
    	  return true;
    }
    //查询单张业务单据
    private void querSingleBusi(String flag)
    {
        logger.error("");
        // The info label exists only when isAddBusiLable is true, the same condition under which
        // doInitialPage created it.
        if(this.isAddBusiLable())
        {
          this.getJlb().setText("");
        }
        this.stopEdit();//停止编辑
        // Any status other than 0 asks for confirmation, and Cancel leaves the current document
        // untouched.
        int dbstatus=comphead.getDbmodel().getdbStatus(0);
         if(dbstatus!=0)
         {
        	   int r=JOptionPane.showConfirmDialog(null, "当前单据未保存，是否继续?", "询问", JOptionPane.OK_CANCEL_OPTION);
        	   if(r!=JOptionPane.OK_OPTION)
        		   return ;
         }
        // The current document number is read from the billno column of row 0, so the header model
        // must have that column; it goes to the server with the direction flag and the extra
        // conditions.
        String curbillno=comphead.getDbmodel().getItemValue(0,"billno");
        ClientRequest req=new ClientRequest("BUSI:查询单张单据");
        ParamCommand pc=new ParamCommand();
        //当前单号
        pc.addParam("curbillno", curbillno);
        //表头视图
        pc.addParam("mtable",comphead.getViewname());
        //表体视图
        pc.addParam("dtable", compbody.getViewname());
        //主键列名
        pc.addParam("mpkcol", this.getMasterPk());
        //表体主键列
        pc.addParam("dpkcol", this.getDtlPk());
        //翻页方向
        pc.addParam("flag", flag);
        //其它查询条件
        pc.addParam("wheres", this.getOtherWheres());
        req.addCommand(pc);
        DBTableModel mdm=null;
        DBTableModel ddm=null;
        try
        {
        	  ServerResponse rsp=SendHelper.sendRequest(req);
        	  String cmd=rsp.getCommand();
        	  // Unlike the other requests here, any reply starting with +OK counts as success. The
        	  // models are cleared only then, so a failed query keeps the current document. Header
        	  // data from command 1 fills both header and footer, detail data from command 2 fills
        	  // the body, and a reply with fewer commands leaves the missing parts empty. The
        	  // loaded document is marked saved.
        	  if(cmd.startsWith("+OK"))
        	  {
        		  //清空所有
        		  this.comphead.getDbmodel().clearAll();
        		  this.comptail.getDbmodel().clearAll();
        		  this.compbody.getDbmodel().clearAll();
        		  if(rsp.getCommandcount()>1)
        		  {
        			  DataCommand mdc=(DataCommand)rsp.commandAt(1);
        			  mdm=mdc.getDbmodel();
        		  }
        		  if(rsp.getCommandcount()>2)
        		  {
        			  DataCommand ddc=(DataCommand)rsp.commandAt(2);
        			  ddm=ddc.getDbmodel();
        		  }
        		   if(mdm!=null)
        		   {
        			   comphead.getDbmodel().bindMemds(mdm);
        			   comptail.getDbmodel().bindMemds(mdm);
        		   }
        		   if(ddm!=null)
        		   {
        			   compbody.getDbmodel().bindMemds(ddm);
        		   }
        		   this.cardDataChanged();
        		   compbody.dataChanged();
        		   stopEdit();
        		   comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
        		   comptail.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
        		   if(compbody.getRowcount()>0)
        			    compbody.setRow(0);
        	  }
        	  else
        	  {
        		  CMessageDialog.errorMessage("提示", cmd);
        	  }
        }catch(Exception e)
        {
        	  logger.error("error",e);
        	  CMessageDialog.errorMessage("提示", e.getMessage());
        }
    }
    
    /**
     * Loads the document with the given header key directly from the header and detail views. The
     * three models are cleared before the query, so on failure the screen is left empty rather
     * than showing the previous document. After loading, the same state refresh as paging is
     * applied.
     */
    public void qryBusiByPkid(String masterid)
    {
          logger.error("");
          this.stopEdit();//停止编辑
          DBTableModel mdm=null;
          DBTableModel ddm=null;
          comphead.getDbmodel().clearAll();
          comptail.getDbmodel().clearAll();
          compbody.getDbmodel().clearAll();
          try
          {
        	   RemoteSelectHelper  rs=new RemoteSelectHelper(this.getMasterView());
        	   rs.addparam(this.getMasterPk(), masterid);
        	   mdm=rs.select();
        	   rs=new RemoteSelectHelper(this.getDtlView());
        	   rs.addparam(this.getMasterPk(), masterid);
        	   ddm=rs.select();
        	   if(mdm!=null)
        	   {
      			   comphead.getDbmodel().bindMemds(mdm);
      			   comptail.getDbmodel().bindMemds(mdm);
      	       }
      		   if(ddm!=null)
      		   {
      			   compbody.getDbmodel().bindMemds(ddm);
      		   }
      		   this.cardDataChanged();
      		   compbody.dataChanged();
      		   stopEdit();
      		   comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
      		   comptail.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
      		   if(compbody.getRowcount()>0)
      			    compbody.setRow(0);
      		   this.afterPrevNext();
          }catch(Exception e)
          {
          	  logger.error("error",e);
          	  CMessageDialog.errorMessage("提示", e.getMessage());
          }
    }

    //复制单据
    private void onCopyBusi()
    {
        // Turns the shown document into a new unsaved one with the same content. It needs an open
        // period and the copy permission, whose name is built like the print one; a non-zero
        // permission result returns here. Values still in editors are committed, and any header
        // status other than 0 asks for confirmation first.
        if(this.isCheckOut())
        {
            ErrorManager.showError("业务期间已结账，不能复制。");
            return;
        }
        String pagename=compmgr.getPagename();
    	String opname=pagename.substring(pagename.lastIndexOf(".")+1);
        String prodname=compmgr.getSmartcontroller().getProdname();
        String authname=prodname+"."+opname+"."+"能否复制";
        //一级授权
        if( AuthConstant.isActionAble(authname)!=0)
        	 return;
        this.stopEdit();//停止编辑
        int dbstatus=comphead.getDbmodel().getdbStatus(0);
        
        if(dbstatus!=0)
        {
      	   int r=JOptionPane.showConfirmDialog(null, "当前单据未保存，是否继续?", "询问", JOptionPane.OK_CANCEL_OPTION);
      	   if(r!=JOptionPane.OK_OPTION)
      		   return ;
        }
        // Each model is snapshotted into a copy of its structure, the original is cleared and then
        // refilled from the snapshot, so the originals are reloaded from their own former rows.
        DBTableModel theadm=comphead.getDbmodel().copyStruct();
        theadm.bindMemds(comphead.getDbmodel());//结果集数据同步
        DBTableModel ttaildm=comptail.getDbmodel().copyStruct();
        ttaildm.bindMemds(comptail.getDbmodel());
        DBTableModel tbodydm=compbody.getDbmodel().copyStruct();
        tbodydm.bindMemds(compbody.getDbmodel());
        
        comphead.getDbmodel().clearAll();
        comptail.getDbmodel().clearAll();
        compbody.getDbmodel().clearAll();
        //重新绑定会过去
        comphead.getDbmodel().bindMemds(theadm);
        comptail.getDbmodel().bindMemds(ttaildm);
        compbody.getDbmodel().bindMemds(tbodydm);
        //清空表头主键
        this.setHeadTailItemValues(0,this.getMasterPk(),"");
        //执行一次表头增加事件
        this.onAddedHeadAfter();
        //清空需要清空的数据
        String notcopycols=this.getBodyNotCopyCols();
        // Only when a subclass names columns not to copy is each detail row selected, given
        // onAddedBodyAfter and stripped of those columns; with null the detail rows stay as copied
        // and the body hook does not run.
        if(notcopycols!=null)
        {
        	  String[] cols=notcopycols.split(",");
        	 for(int i=0;i<compbody.getRowcount();i++)
             {
                  compbody.setRow(i);//激活一次行切换事件
                  onAddedBodyAfter();//执行一次明细增加事件
                  for(int j=0;j<cols.length;j++)
                	  compbody.setItemvalue(i, cols[j], "");
                
             }
        }
        //执行一次尾表的增加事件
        this.onAddedTailAfter();
        //改变状态
        this.comphead.getDbmodel().setdbStatus(0,DBTableModel.STATUS_NEW);
        this.comptail.getDbmodel().setdbStatus(0,DBTableModel.STATUS_NEW);
        // Every detail row loses both keys and is marked new, as the header did through
        // setHeadTailItemValues and the status change above, so none of the rows carries the
        // copied document's keys.
        for(int i=0;i<compbody.getDbmodel().getRowCount();i++)
        {
        	   compbody.getDbmodel().setItemValue(i, this.getMasterPk(),"");
        	   compbody.getDbmodel().setItemValue(i, this.getDtlPk(),"");
        	   compbody.getDbmodel().setdbStatus(i,DBTableModel.STATUS_NEW);
        }
        this.refreshCalcSum();
        //钩子事项
        this.onCopyAfter();
        this.cardDataChanged();
        this.compbody.dataChanged();
        if(this.compbody.getRowcount()>0)
             this.compbody.setRow(0);
        LockHead(false);
        LockBody(false);
        LockTail(false);
    }
    //获得复制单据细单不需要复制的列
    protected String getBodyNotCopyCols()
    {
    	   return null;
    }
    //复制单据后的事项
    protected void onCopyAfter()
    {
    }
    //检查是否设置了业务启用期间
    protected boolean isSetBusiStart()
    {
       // A start period with a null or empty year or month counts as unset; the helper's result is
       // dereferenced directly.
       TAccyearmonthInfo info=BusiStartHelper.getBusiStartAcc(TUserinfo.getCurrentoperator().getAccountsetid());
       if(info.getAccyear()==null||info.getAccyear().equals("")||
               info.getAccmonth()==null||info.getAccmonth().equals(""))
             return false;
       return true;
    }
    //是否结账
    protected boolean isCheckOut()
    {
    	// An empty header is reported as closed, so the lock and closed-period checks treat a
    	// screen with no document as closed.
    	if(comphead.getDbmodel().getRowCount()==0)
    	   return true;
    	//根据登录日期计算出当前会期
        TAccyearmonthInfo info=this.getAccyearMonth();
        // The default getAccyearMonth always returns an object, so null can only come from an
        // override.
        if(info==null)  return false;
        return BusiCheckoutManager.isCheckout(TUserinfo.getCurrentoperator().getAccountsetid(), info.getAccyear(), info.getAccmonth());
    }
    //获得当前会期，默认为当前登录操作员的会计年月
    protected TAccyearmonthInfo getAccyearMonth()
    {
        // The default period is the logged-in operator's accounting year and month, not the
        // document's date.
        TAccyearmonthInfo info=new TAccyearmonthInfo();
        info.setAccyear(TUserinfo.getCurrentoperator().getAccyear());
        info.setAccmonth(TUserinfo.getCurrentoperator().getAccmonth());
        return info;
    }
    //审批当前单据
    protected void approval()
    {
    }
   //弃审审批当前单据
    protected void unapproval()
    {
    }
    //在执行了删除主表命令之后执行
    protected void ondeleteMasterAfter()
    {
    	//重置主表的状态
    	this.setHeadDbstatus();
    	//新增一条主表记录
        this.doAdded(comphead,new CompEventDefine("命令:新增记录"));
    }
    /**
     * Subclasses return true to get the info label on the footer pane.
     */
    protected boolean isAddBusiLable()
    {
    	  return false;
    }
    /**
     * Null unless addBusiLable has run.
     */
    JLabel jlb=null;
    public JLabel getJlb()
    {
      return jlb;
    }
    /**
     * Creates the footer info label; moving the mouse over it sets the tooltip to its current text
     * so long messages can be read in full.
     */
    private void addBusiLable()
    {
        jlb= new JLabel(); 
        jlb=new JLabel("显示信息");
        jlb.addMouseMotionListener(new MouseMotionListener()
        {
             public void mouseMoved(MouseEvent e)
             {
            	     jlb.setToolTipText(jlb.getText());
             }
             public void mouseDragged(MouseEvent e)
             {
            	     ;
             }
        });
        jlb.setName("信息");
        jlb.setForeground(Color.BLUE);
        comptail.getPane().add(jlb);
    }
//  加标题显示
    private void addTitleLable()
    {
        // Adds a large title label with the text from getTitleMessage to the header pane.
        JLabel label=new JLabel(this.getTitleMessage());
        label.setName("\u6807\u989811111111111111111111111111111111111111111111111111111");
        label.setForeground(Color.black);
        label.setFont(new Font("宋体",Font.PLAIN,25));
        label.setVisible(true);
        comphead.getPane().add(label);
    }
    /**
     * Uses the header's description, or, when that is empty, its name without the first 5 and last
     * 7 characters; e.g. a 20-character name yields characters 5 to 12. A name shorter than 12
     * characters makes substring throw.
     */
    private String getTitleMessage()//从主表去表名
    {
    	 String title=this.comphead.getCompdesc();
    	 if(title==null||title.equals(""))
    	 {
    		   title=this.comphead.getCompname();
    		   title=title.substring(5,title.length()-7);
    	 }
    	 return title;
    }
    //是否允许不录明细进行保存
    protected boolean isAllowsaveNodetail()
    {
    	   // Default false, so onCheckDetailCount requires details and detail delete requests send
    	   // "0" for allownodtl.
    	   return false;
    }
    //刷新计算框
    protected void refreshCalcSum()
    {
       // Deferred to the event thread so the totals are recomputed after the model changes already
       // under way; each call queues its own refresh.
       SwingUtilities.invokeLater(new Runnable()
       {
           public void run()
           {
               compbody.getsumdm().fireDatachanged();
               compbody.getTable().tableChanged(compbody.getDbmodel().getRowCount());
           }
       });
    	  
    }
    /**
     * Returns -1 to block editing of the limit columns on detail rows that carry a source id.
     * Example: with the default limit "goodscode", a row whose source id is filled cannot have
     * goodscode edited, while its other columns and rows without a source id fall through to the
     * superclass. Whether the column exists is tested with the literal "sourceid", but the value
     * is read through getSourceidCol.
     */
    protected int onBeforeTableEdit(int row,String colname)
    {
    	  DBColumnDisplayInfo info=compbody.getDbmodel().getDBColumnDisplayInfo("sourceid");
    	  //如果明细上没有sourceid,则为普通模式
    	  if(info==null)
    		   return super.onBeforeTableEdit(row, colname);
    	   //如果明细上设置了sourceid,但是没有引入则按普通模式
    	   String sourceid=compbody.getDbmodel().getItemValue(row, this.getSourceidCol());
    	   if(sourceid==null||sourceid.equals(""))
    	   {
    		   return super.onBeforeTableEdit(row, colname);
    	   }
    	   //引入的明细行不允许编辑限制列
    	   String limitmsg=this.getTickLimitCol();
    	   if(limitmsg==null||limitmsg.length()<=0)
    	   {
    		   return super.onBeforeTableEdit(row, colname);
    	   }
		   String[] cols=limitmsg.split(",");
		   for(String s:cols)
		   {
			   if(colname.equals(s))
			   {
				   return -1;
			   }
		   }
    	   return super.onBeforeTableEdit(row, colname);
    }
    /**
     * Default column names for the source id and for the comma-separated columns locked on rows
     * that have one.
     */
    protected String getSourceidCol()
    {
    	    return "sourceid";
    }
    protected String getTickLimitCol()
    {
    	   return "goodscode";
    }
     //设置主表是否允许编辑
    protected void setHeadTickRead()
    {
    	   // Required header columns become read-only when any detail row has a source id and
    	   // editable otherwise, including when the detail is empty. Without a sourceid column in
    	   // a non-empty detail model nothing changes; each required name must exist in the header
    	   // model.
    	   boolean isticked=false;
    	   for(int i=0;i<this.compbody.getRowcount();i++)
    	   {
    		   DBColumnDisplayInfo info=compbody.getDbmodel().getDBColumnDisplayInfo("sourceid");
    		    //如果明细上没有sourceid
    		   if(info==null)
    		   {
    			    return;
    		   }
    		   String sourceid=this.compbody.getDbmodel().getItemValue(i, "sourceid");
    		   if(sourceid!=null&&!sourceid.equals(""))
    		   {
    			    isticked=true;
    		   }
    	   }
    	   String cols=this.getHeadNoEmptyCol();
    	   if(cols==null||cols.length()<=0)
    		   return;
    	   String[] col=cols.split(",");
    	   for(String s:col)
    	   {
    		   this.comphead.getDbmodel().getDBColumnDisplayInfo(s).setReadonly(isticked);
    	   }
    }
}
