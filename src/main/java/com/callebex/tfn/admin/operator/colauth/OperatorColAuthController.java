/*
 * Lets a user choose, for each page, which columns of its table components are hidden, per account
 * set. The left component lists pages, the upper table lists the table components of the selected
 * page, and the lower table lists that component's columns with their hidden flags, each level
 * reloading the next on row change. Hidden columns are fetched from and saved to the server
 * through the same command name, differing only in the cmd parameter. Edits in the lower table are
 * saved before any selection or account-set change, because the save uses the page, component and
 * account set that are current at the moment it runs.
 */
package com.callebex.tfn.admin.operator.colauth;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.common.component.CondtableBaseComp;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.component.TablecompBase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;
import com.callebex.tpexp.tpclient.page.Pageinfo;
import com.callebex.tpexp.tpclient.smart.controller.SmartBaseController;

import java.util.Vector;

import javax.swing.event.TableModelEvent;

import org.apache.log4j.Category;

public class OperatorColAuthController extends SmartBaseController   {
	Category logger = Category.getInstance(this.getClass());
	/**
	 * Left, upper and lower components, bound by onInitController; every other method assumes they
	 * are set.
	 */
	protected CondtableBaseComp compleft=null;
	protected Tablecomp compupper=null;
	protected Tablecomp compdown=null;
	private String authid="";
	private String isgrp="";
	private String accountsetid="";
	private String prodcode="";
	/**
	 * Page and component whose columns the lower table shows, recorded by initColData and used by
	 * saveData as the save target.
	 */
	private String colpagename="";
	private String colcompname="";
	public void setProdcode(String prodcode) {
		this.prodcode = prodcode;
	}
	public void setAccountsetid(String accountsetid) {
		this.accountsetid = accountsetid;
	}
	public void setAuthid(String authid) {
		this.authid = authid;
	}
	public void setIsgrp(String isgrp) {
		this.isgrp = isgrp;
	}

	public void onInitController(String compnames){
		// Names arrive as one string split on "#" into left, upper and lower in that order, e.g.
		// "L#U#D".
		String[] comps = compnames.split("#",3);
		this.compleft = (OperatorColauthLeftComp)this.compmgr.getComp(comps[0]);
		this.compupper = (Tablecomp)this.compmgr.getComp(comps[1]);
		this.compdown = (Tablecomp)this.compmgr.getComp(comps[2]);
	
		compleft.setController(this);
		compupper.setController(this);
		compdown.setController(this);
	}
	
	public int doInitialPage(){
		return super.doInitialPage();
	}
	
	protected int onItemchangedAfter(ISppaneComponent eventcomp,int row,String colname,String value){
		
		if(eventcomp.equals(this.compleft)){
			if(colname.equals("accountsetid")){
				// Saves pending edits under the old account set before switching, then reloads the
				// current page for the new one.
				saveData();
				this.accountsetid = value;
				onRowchangedAfter(compleft, -1, this.compleft.getTable().getSelectedRow());
			}
		}
		return super.onItemchangedAfter(eventcomp, row, colname, value);
	}
	
	public void initData(){
		Vector<Pageinfo> vec = Pagefactory.getPageinfos();
		
		compleft.getTable().getDbmodel().clearAll();
		
		int row=0;
		for(Pageinfo page:vec){
			
			String pagename = page.getPagename();
			
			// An empty or null product code shows every page; otherwise a page is kept only if its
			// name contains the code as a substring.
			if(this.prodcode!=null&&!this.prodcode.equals("")){
				if(!pagename.contains(this.prodcode)){
					continue;
				}
			}
			compleft.getTable().getDbmodel().appendRow();
			compleft.getTable().getDbmodel().setItemValue(row, "pagename", page.getPagename());
			compleft.getTable().getDbmodel().setItemValue(row, "pagetitle", page.getPagetitle());
			compleft.getTable().removeColumn("pagename");
			compleft.dataChanged(row);
			// row counts only kept pages, so it stays equal to the index of the row just appended.
			row++;
			
		}
		compleft.getTable().setHighlightselectedrow(true);
		compleft.setRow(0);
		// Selects the first page and loads its components.
		initCompData(0);
	}
	public void initAccountsetDBModel(){
		try{
			String querycommand=null;
			
			// isgrp "0" asks only for the operator's account sets, sending authid as operatorid;
			// any other value asks for all account sets.
			if(this.isgrp.equals("0")){
				querycommand="tfn:查询操作员的账套";
			}else{
				querycommand="tfn:查询所有账套";
			}
			DBTableModel dm = null;
			StringCommand sc = new StringCommand( querycommand );
			ClientRequest req = new ClientRequest();
			req.addCommand(sc);
			
			if(this.isgrp.equals("0")){
				ParamCommand pc = new ParamCommand();
				pc.addParam("operatorid",this.authid);
				pc.addParam("source","1");
				req.addCommand(pc);
			}
			ServerResponse resp = null;
			try{
				resp = SendHelper.sendRequest(req);
				
				sc = (StringCommand) resp.commandAt(0);
				// The data model is read from the second response command only when the status
				// string starts with "+OK".
				if(sc.getString().startsWith("+OK")){
					DataCommand dc = (DataCommand) resp.commandAt(1);
					dm = dc.getDbmodel();
				}
			}
			catch(Exception e){
				logger.error("error",e);
				CMessageDialog.errorMessage("ERROR", e.getMessage());
				return ;
			}
			
			DBColumnDisplayInfo accountsetid = ((OperatorColauthLeftComp)this.compleft).getCondDm().getDBColumnDisplayInfo("accountsetid");
			String key = "";
			String value = "";
			for(int row=0;row<dm.getRowCount();row++){
				key = dm.getItemValue(row, "accountsetid");
				value = dm.getItemValue(row, "accountsetname");
				accountsetid.addComboxBoxItem(key, value);
			}
			// After the loop key holds the last row's id, so the last listed account set becomes
			// the selected one and is pushed to both the condition form and the controller.
			this.compleft.getCondpane().getDbmodel().setItemValue(0, "accountsetid", key);
			this.setAccountsetid(key);
			this.compleft.getCondpane().dbmodel2form();
			this.compleft.dataChanged();
		}catch(Exception e){
			logger.error("error",e);
			CMessageDialog.infoMessage("错误",e.getMessage());
		}
	}
	protected int onRowchangedAfter(ISppaneComponent eventcomp,int orirow,int row){
		
		//页面选择
		if(eventcomp.equals(this.compleft)){
			try {
				saveData();
				initCompData(row);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(e.getMessage());
			}
			
		}
		
		//控件选择
		if(eventcomp.equals(this.compupper)){
			try {
				saveData();
				String compname = this.compupper.getItemvalue(row, "compname");
				// Returns -1 without calling the base handler when no page is selected on the
				// left.
				if(this.compleft.getRow()<0) return -1;
				String pagename=this.compleft.getItemvalue(this.compleft.getRow(),"pagename");
				
				initColData(pagename, compname);
			} catch (Exception e) {
				e.printStackTrace();
                logger.error(e.getMessage());
			}
			
		}
		
		return super.onRowchangedAfter(eventcomp, orirow, row);
	}
	public void saveData(){
		// Only rows changed since the last save are sent; with none, no request is made.
		DBTableModel dm = this.compdown.getDbmodel().getModifiedData();
		
		if(dm.getRowCount()==0){
			return;
		}
		if(this.accountsetid==null||this.accountsetid.equals("")){
			ErrorManager.showError("请选择帐套！");
			return;
		}
		// Needs a selected component row in the upper table, even though the request targets
		// colpagename and colcompname.
		int row = this.compupper.getRow();
		if(row<0){
			return;
		}
		
		ClientRequest req = new ClientRequest("SYS:产品显示列授权命令处理");
		ParamCommand pc = new ParamCommand();
		pc.addParam("authid",this.authid);
		pc.addParam("isgrp",this.isgrp);
		pc.addParam("pagename",this.colpagename);
		pc.addParam("compname",this.colcompname);
		pc.addParam("accountsetid",this.accountsetid);
		
		pc.addParam("cmd","保存");
		
		req.addCommand(pc);
		
		DataCommand dc = new DataCommand();

		dc.setDbmodel(dm);
		req.addCommand(dc);
		
		try {
			SendHelper.sendRequest(req);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError(e.getMessage());
			return;
		}
		// Marks every lower row saved after a successful send, so the next call finds no modified
		// rows; on failure the statuses are left unchanged.
		for(int row1=0;row1<this.compdown.getDbmodel().getRowCount();row1++){
			this.compdown.getDbmodel().setdbStatus(row1, DBTableModel.STATUS_SAVED);
			
		}
		
	}
	/**
	 * Components of the page last built by initCompData; loadCols looks up column names here, so
	 * initCompData must run first.
	 */
	Vector<ISppaneComponent> comps = null;
	public void initCompData(int row){
		// Without an account set nothing is loaded and the upper and lower tables keep their
		// contents.
		if(this.accountsetid==null||this.accountsetid.equals("")){
			return;
		}
		Pagedefine page = null;
		String pagename = this.compleft.getTable().getDbmodel().getItemValue(row, "pagename");	
		
	
		try{
			page = Pagefactory.createPage(pagename);
		}catch(Exception e) {
			ErrorManager.showError(e.getMessage());
			e.printStackTrace();
			return;
		}
		comps = page.getCompmanager().getComps();	
		if(comps==null) return;
		int rowcount=0;
		this.compupper.getDbmodel().clearAll();
		// Only TablecompBase components get a row, and rowcount counts them while also serving as
		// the row index.
		for(ISppaneComponent comp:comps){
			// Only TablecompBase components get a row, and rowcount counts them while also serving
			// as the row index.
			if(comp instanceof TablecompBase){
				this.compupper.getDbmodel().appendRow();
				this.compupper.getDbmodel().setItemValue(rowcount, "compname", comp.getCompname());
				this.compupper.getDbmodel().setItemValue(rowcount, "compdesc", ((TablecompBase)comp).getCompdesc());
				this.compupper.dataChanged(rowcount);
				rowcount++;
			}
		}
		// With at least one table component the first is selected and its columns loaded;
		// otherwise the lower table is emptied.
		if(rowcount>0){
			this.compupper.setRow(0);
			initColData(pagename,this.compupper.getItemvalue(0, "compname"));
		}else{
			this.compdown.getDbmodel().clearAll();
			this.compdown.getTable().tableChanged(new TableModelEvent(this.compdown.getDbmodel()));
		}
		this.compupper.getTable().tableChanged(new TableModelEvent(this.compupper.getDbmodel()));
		this.compdown.getTable().tableChanged(new TableModelEvent(this.compdown.getDbmodel()));
	}
	
	public boolean isAuthCheck() {
		return false;
	}
	private void initColData(String pagename,String compname){
		this.colpagename = pagename;
		this.colcompname = compname;
		// Ends any cell edit before the lower model is cleared and refilled.
		this.compdown.stopEdit();
		
		this.compdown.getDbmodel().clearAll();
		
		this.compdown.dataChanged();
		
		// Fills the lower table with every column of the component, none marked hidden yet; the
		// server result then marks the hidden ones.
		loadCols(compname);
		
		if(this.accountsetid==null||this.accountsetid.equals("")){
			return;
		}
		
		ClientRequest req = new ClientRequest("SYS:产品显示列授权命令处理");
		ParamCommand pc = new ParamCommand();
		pc.addParam("authid",this.authid);
		pc.addParam("isgrp",this.isgrp);
		pc.addParam("pagename",pagename);
		pc.addParam("compname",compname);
		pc.addParam("accountsetid",this.accountsetid);
		
		pc.addParam("cmd","查询");
		
		req.addCommand(pc);
		
		DBTableModel dm = null;
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError(e.getMessage());
			return;
		}
		
		// The second response command carries one row per hidden column.
		DataCommand dc = (DataCommand)resp.commandAt(1);
		dm = dc.getDbmodel();
		
		if(dm==null||dm.getRowCount()==0){
			return;
		}
		
		for(int i=0;i<dm.getRowCount();i++){
			String  hidecol= dm.getItemValue(i, "hidecol");
			String  seqid= dm.getItemValue(i, "seqid");
			
			for(int j=0;j<this.compdown.getRowcount();j++){
				String colname = this.compdown.getItemvalue(j, "colname");
				// Matches a returned hidecol to a lower row by colname; e.g. a returned "amount"
				// sets ishide and isdbdata to "1" on the "amount" row and copies its seqid.
				if(hidecol.equals(colname)){
					this.compdown.setItemvalue(j, "ishide", "1");
					this.compdown.setItemvalue(j, "isdbdata", "1");
					this.compdown.setItemvalue(j, "seqid", seqid);
					this.compdown.dataChanged(j);
					break;
				}
			}
		}
		
		this.compdown.getTable().tableChanged(new TableModelEvent(this.compdown.getDbmodel()));
	}
	
	private void loadCols(String compname){
		String[] colnames=null;
		String[] coltitles=null;
		for(ISppaneComponent comp:comps){
			// Takes the first component whose name matches.
			if(comp.getCompname().equals(compname)){
				colnames = comp.getColumnnames();
				coltitles = comp.getColumntitles();
				break;
			}
		}
		for(int i=0;i<colnames.length;i++){
			this.compdown.getDbmodel().appendRow();
			// Column names and titles are paired by index, and row i is valid because initColData
			// cleared the model first.
			this.compdown.getDbmodel().setItemValue(i, "colname", colnames[i]);
			this.compdown.getDbmodel().setItemValue(i, "coltitle", coltitles[i]);
		}
		
		this.compdown.dataChanged();
		
	}
	
	
	protected void onKeycmdHandler(String cmd){
        super.onKeycmdHandler(cmd);
        // After the base handler runs, the save command stores pending edits and reports success.
        if(cmd.equals("保存")){
            saveData();
            CMessageDialog.infoMessage("提示", "保存成功!");
        }
    }
}
