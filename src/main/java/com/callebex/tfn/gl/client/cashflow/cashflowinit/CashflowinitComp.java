/*
 * Runs the grid where cash-flow opening amounts are entered for one currency. The condition panel
 * holds the currency (fmid) and the ifexchange flag. Changing either calls dosetitem, which builds
 * the row structure with CashflowreportFormat and then merges the server's stored amounts into it
 * by cashflowcode. setitemchangeevent then re-fires item-changed events so calcsum rebuilds the
 * totals, and setdbstatus marks every row as saved. The check command compares the main totals
 * against the attached totals, and the save command sends those totals together with all rows.
 * Rows for the com_fmid currency are read-only, and onsave skips them.
 */
package com.callebex.tfn.gl.client.cashflow.cashflowinit;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.ide.designpanel.EditField;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.editcomp.TextfieldBorder;
import com.callebex.np.gui.uimanager.UIProperties;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.common.component.CondtableBaseComp;
import com.callebex.tfn.gl.client.cashflow.cashflowreport.CashflowreportFormat;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.CompFactory;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.event.ItemchangedEvent;

import java.awt.Component;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.event.TableModelEvent;

import org.apache.log4j.Category;

public class CashflowinitComp extends CondtableBaseComp{

	Category logger=Category.getInstance(this.getClass());
	public final static String  COMPNAME="总账.现金流量初始化";
	/**
	 * These stay empty strings until afterCondPanel fills them. dosetitem and onsave compare fmid
	 * against com_fmid.
	 */
	private String cur_fmid = "";
	private String all_fmid = "";
	private String com_fmid = "";
	/**
	 * Filled in the constructor. It supplies the default current currency and the exchange-rate
	 * lookup in onItemchange.
	 */
	FormoneyManager fmmgr = null;

	public static CashflowinitComp createComp(){
		CashflowinitComp comp=new CashflowinitComp();
		return comp;
	}

	/**
	 * Maps command labels to permission constants. Check uses AuthConstant.button_cashinit, and
	 * save uses an empty string.
	 */
	protected HashMap<String,String> cmdmap=new HashMap<String,String>();
	protected void loadcmd(){
		cmdmap.put("检查",AuthConstant.button_cashinit);
		cmdmap.put("保存", "");
	}
	public HashMap<String,String> getHanldeMap(){
		return cmdmap;
	}
	boolean ischeckout = false;

	@Override
	protected void afterCondPanel() {
		super.afterCondPanel();
		TextfieldBorder border=new TextfieldBorder(UIProperties.getInstance().getColor("table.grid.color"));
		// Gives each EditField's edit component a grid-coloured border. Other components in the
		// panel are skipped.
		for (int j = 0; j < condpane.getComponentCount(); j++) {
			Component editcomp = condpane.getComponent(j);
			if(!(editcomp instanceof EditField)){
				continue;
			}
			JComponent jc = ((EditField) editcomp).getComp1();
			jc.setBorder(border);
		}
		// Reads the account set's three currency ids. com_fmid must be set before dosetitem or
		// onsave compare against it.
		FormoneyManager fmmgr = FormoneyManager.getInstance(getAccountsetid());
		cur_fmid = fmmgr.getCur_fmid();
		all_fmid = fmmgr.getAll_fmid();
		com_fmid = fmmgr.getCom_fmid();
	}
	public CashflowinitComp() {
			compname = COMPNAME;
			comptype = "表格";
			compdesc = "现金流量初始化";
			dbtablename = "t_gl_cashflow_init";
			dbviewname = "t_gl_cashflow_init_v";
			fmmgr= FormoneyManager.getInstance(getAccountsetid());
			initComp();
			loadcmd();
			// Runs after initComp and drops the "fuc" column that createTableDBModel appended to
			// the model.
			table.removeColumn("fuc");
		}

	@Override
	protected void condValueChanged(String colname, String value) {
		super.condValueChanged(colname, value);
		if(colname.equals("fmid")){
			if(value==null || value.equals("")){
				return;
			}
			onItemchange(value);
			dosetitem();
			this.setitemchangeevent();
			setdbstatus();
			this.getTable().tableChanged(new TableModelEvent(dbmodel));
		}else if(colname.equals("ifexchange")){
			dosetitem();
			setitemchangeevent();
			setdbstatus();
		}
	}

	protected void calcsum(CompEventDefine event){
		Cashflowtableformat calcclass = new Cashflowtableformat();
		calcclass.calcsumcost(event, condpane, table);
	}

	/**
	 * Copies the chosen currency's "exchange" value into row 0 of the condition model.
	 * form2dbmodel runs first so the panel's other entries survive when dbmodel2form writes the
	 * model back to the form.
	 */
	protected void onItemchange(String value){

		condpane.stopEdit();
		String fmid = value;
		if(fmid == null || fmid.equals(""))
			return;
		String exchange = "";
		exchange = fmmgr.searchFormoneyByid(fmid,"exchange");
		condpane.form2dbmodel();
		condpane.getDbmodel().setItemValue(0, "exchange", exchange);
		condpane.getDbmodel().fireDatachanged();
		condpane.dbmodel2form();
	}

	@Override
	protected DBTableModel createCondDBModel() {
		return new Cashflowinitquerymodel();
	}
	/**
	 * Edit checks and the check and save commands return here without reaching super. Item-changed
	 * events recalculate the sums and then still fall through to super.
	 */
	@Override
	public int onEventHandle(CompEventDefine event) {
		String eventname=event.getEventname();
		if(eventname.equals("检查表格列能否编辑")){
			return onBeforeEdit(event);
		}
		if(eventname.equals("数据项已修改后")){
			calcsum(event);
		}
		if (event.getEventname().equals("页面初始化后")) {
			// On page load the defaults are ifexchange "1" and the current currency.
			// condValueChanged is called directly so the rows load for that currency. The grid
			// becomes read-only if the ledger is checked out or the start month is "1".
			condpane.getDbmodel().setItemValue(0, "ifexchange", "1");
			condpane.getDbmodel().setItemValue(0, "fmid", fmmgr.getCur_fmid());
			condpane.getDbmodel().fireDatachanged();
			condpane.stopEdit();
			condpane.dbmodel2form();
			this.condValueChanged("fmid", fmmgr.getCur_fmid());
			setdbstatus();
			ischeckout = onCheckout();
			if (ischeckout) {
				this.getTable().setReadonly(true);
			}
			if(onCheckStart()){
				this.getTable().setReadonly(true);
			}
		}
		if (eventname.equals("命令:发送请求")) {
			String key = event.getParamvalue("事件名");
			if (key.equals("检查")) {
				if(this.oncheckrem()<0){
					ErrorManager.showError("检查结果不正确，请重新录入");
					return -1;
				}
				CMessageDialog.infoMessage("提示", "检查结果正确,可以保存");
				return 0;
			}
			if (key.equals("保存")) {
				onsave();
				return 0;
			}

		}
		return super.onEventHandle(event);
	}
	/**
	 * Looks up the operator's account-set row. The result is true only when glcheckout is "1". A
	 * missing row or a failed query gives false, and an empty value counts as "0".
	 */
	private boolean onCheckout(){
		RemoteSelectHelper rsh = new RemoteSelectHelper(
				"t_sys_accountset");
		rsh.addparam("accountsetid", "=", TUserinfo.getCurrentoperator()
				.getAccountsetid(), RemoteSelectHelper.NUMBER);
		DBTableModel dm = null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);

		}
		if(dm==null || dm.getRowCount()==0){
			return false;
		}
		String checkout = dm.getItemValue(0, "glcheckout");
		if(checkout==null || checkout.length()==0){
			checkout="0";
		}
		return checkout.equals("1");
	}
	/**
	 * True only when the account set's startmonth is exactly "1". A failed query or a missing row
	 * gives false.
	 */
	private boolean onCheckStart(){
		RemoteSelectHelper rsh = new RemoteSelectHelper(
				"t_sys_accountset");
		rsh.addparam("accountsetid", "=", TUserinfo.getCurrentoperator()
				.getAccountsetid(), RemoteSelectHelper.NUMBER);
		DBTableModel dm = null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);

		}
		if(dm==null || dm.getRowCount()==0){
			return false;
		}
		String startmonth= dm.getItemValue(0, "startmonth");
		if(startmonth!=null && startmonth.equals("1")){
			return true;
		}
		else
			return false;
	}
	/**
	 * Resets each row's status to saved after a reload and recalculation, so those values are not
	 * held as pending edits.
	 */
	private void setdbstatus(){
		int count = dbmodel.getRowCount();
		if(count <= 0)
			return;
		for (int i = 0; i < count; i++) {
			dbmodel.setdbStatus(i, DBTableModel.STATUS_SAVED);
		}

	}
	/**
	 * Returns without a message when fmid equals com_fmid or there are no rows. Each total starts
	 * at "0" and is taken from a row matched by cashflowfullname and isatt, and a later matching
	 * row overwrites an earlier one. The request carries a ParamCommand with the totals and ids,
	 * followed by a DataCommand holding every row.
	 */
	protected void onsave(){
		condpane.form2dbmodel();
		String fmid = condpane.getDbmodel().getItemValue(0, "fmid");
		if (fmid.equals(this.com_fmid)) {
			return;
		}
		stopEdit();
		DBTableModel savedm = dbmodel;
		if(savedm.getRowCount()==0){
			return ;
		}
		int count  =table.getDbmodel().getRowCount();
		String mairem="0";
		String attrem="0";
		String maiadd="0";
		String attadd="0";
		for(int i=0;i<count;i++){
			String fullname=table.getDbmodel().getItemValue(i, "cashflowfullname");
			String isatt=table.getDbmodel().getItemValue(i, "isatt");
			if(fullname.equals("经营活动产生的现金流量净额") && !isatt.equals("1")){
				mairem=table.getDbmodel().getItemValue(i, "foramount");
			}
			if(fullname.equals("现金及现金等价物净增加额") && !isatt.equals("1")){
				maiadd=table.getDbmodel().getItemValue(i, "foramount");
			}
			if(fullname.equals("经营活动产生的现金流量净额") && isatt.equals("1")){
				attrem=table.getDbmodel().getItemValue(i, "foramount");
			}
			if(fullname.equals("现金及现金等价物的净增加额") && isatt.equals("1")){
				attadd=table.getDbmodel().getItemValue(i, "foramount");
			}
		}
		ParamCommand pcmd = new ParamCommand();
		pcmd.addParam("mairem",mairem);
		pcmd.addParam("attrem",attrem);
		pcmd.addParam("maiadd",maiadd);
		pcmd.addParam("attadd",attadd);
		pcmd.addParam("fmid", fmid);
		pcmd.addParam("accountsetid",getAccountsetid());
		ClientRequest req = new ClientRequest("GL:保存现金流量初始化");
		req.addCommand(pcmd);

		DataCommand dcmd = new DataCommand();
		dcmd.setDbmodel(savedm);		req.addCommand(dcmd);
		try{
			ServerResponse resp = SendHelper.sendRequest(req);
			// The server signals success with a command that starts with "+OK". Any other reply is
			// logged and shown, and the rows keep their status.
			if(!resp.getCommand().startsWith("+OK")){
				logger.error(resp.getCommand());
				ErrorManager.showError(resp.getCommand());
				return;
			}
			for(int i=0;i<this.dbmodel.getRowCount();i++){
				dbmodel.setdbStatus(i,DBTableModel.STATUS_SAVED);
			}
			dataChanged();
			CMessageDialog.infoMessage("提示","保存成功");

		}
		catch(Exception e){
			logger.error("error",e);
			ErrorManager.showError(e.getMessage());
			return;
		}
	}
	/**
	 * Unlike onsave, this matches rows by the trimmed cashflowname. It returns 0 only when
	 * DecimalHelper.comparaDecimal finds both pairs (main and attached net amount, main and
	 * attached net increase) equal. With no matching rows all four values stay "0", so it returns
	 * 0.
	 */
	protected int oncheckrem(){
		this.table.stopEdit();
		int count  =table.getDbmodel().getRowCount();
		String mairem="0";
		String attrem="0";
		String maiadd="0";
		String attadd="0";
		for(int i=0;i<count;i++){
			String fullname=table.getDbmodel().getItemValue(i, "cashflowname").trim();
			String isatt=table.getDbmodel().getItemValue(i, "isatt");
			if(fullname.equals("经营活动产生的现金流量净额") && !isatt.equals("1")){
				mairem=table.getDbmodel().getItemValue(i, "foramount");
			}
			if(fullname.equals("现金及现金等价物净增加额") && !isatt.equals("1"))
				maiadd=table.getDbmodel().getItemValue(i, "foramount");
			if(fullname.equals("经营活动产生的现金流量净额") && isatt.equals("1"))
				attrem=table.getDbmodel().getItemValue(i, "foramount");
			if(fullname.equals("现金及现金等价物的净增加额") && isatt.equals("1"))
				attadd=table.getDbmodel().getItemValue(i, "foramount");
		}
		if(DecimalHelper.comparaDecimal(mairem, attrem)==0 && DecimalHelper.comparaDecimal(maiadd, attadd)==0){
			return 0;
		}
		return -1;
	}
	/**
	 * Allows editing only on rows whose isleaf is "1". A return of -1 vetoes the edit, so parent
	 * rows, which calcsum fills, cannot be typed into.
	 */
	private int onBeforeEdit(CompEventDefine event){
		int row= Integer.valueOf(event.getParamvalue("行"));
		event.getParamvalue("列名");
		String isleaf = dbmodel.getItemValue(row, "isleaf");
		if(!isleaf.equals("1")){
			return -1;
		}
		return 0;
	}
	@Override
	protected String queryCommand() {
		return "GL:现金流量初始化查询项目";
	}

	@Override
	public int doQuery() {
		return this.dosetitem();
	}
	/**
	 * The row structure comes from CashflowreportFormat, built from the exchange flag and the
	 * current model. That result is bound into a cleared dbmodel before the query. Response
	 * command 1 holds the stored amounts, and codes with no matching row are ignored. On an error
	 * it returns -1 before re-firing the sums.
	 */
	public int dosetitem(){
		condpane.stopEdit();
		condpane.form2dbmodel();
		String exchageflag=condpane.getDbmodel().getItemValue(0, "ifexchange");
		String fmid=condpane.getDbmodel().getItemValue(0, "fmid");
		CashflowreportFormat infoformat = new CashflowreportFormat(exchageflag,dbmodel);
		DBTableModel dm = infoformat.formatinfo();
		dbmodel.clearAll();
		dbmodel.bindMemds(dm);
		
		ClientRequest req = new ClientRequest(queryCommand());
		ParamCommand pc = new ParamCommand();
		pc.addParam("fmid",fmid);
		pc.addParam("com_fmid", this.com_fmid);
		req.addCommand(pc);
		try{
			setWaitcursor();
			ServerResponse resp=SendHelper.sendRequest(req);
			if(!resp.getCommand().startsWith("+OK")){
				ErrorManager.showError(resp.getCommand());
				return -1;
			}
			DataCommand respdcmd=(DataCommand)resp.commandAt(1);
			DBTableModel itemmodel= respdcmd.getDbmodel();
			condpane.form2dbmodel();
			if(exchageflag==null || exchageflag.equals(""))
				exchageflag="0";
			if(itemmodel!=null && itemmodel.getRowCount()>0){
				for(int i=0;i<itemmodel.getRowCount();i++){
					String cashflowcode=itemmodel.getItemValue(i, "cashflowcode");
					String foramount=itemmodel.getItemValue(i, "foramount");
					String amount=itemmodel.getItemValue(i, "amount");
					// The stored rows are matched by cashflowcode. A row found at index 3 gets
					// both foramount and amount.
					int fr = dbmodel.searchColumnvalue("cashflowcode", cashflowcode);
					if (fr >= 0) {
						dbmodel.setItemValue(fr, "foramount", foramount);
						dbmodel.setItemValue(fr, "amount", amount);
					}
				}
			}
			// Rows for the com_fmid currency can only be viewed. Every other currency is editable.
			if(com_fmid.equals(fmid)){
				table.setReadonly(true);
			}
			else{
				table.setReadonly(false);
			}
		}
		catch(Exception e){
			logger.error("error",e);
			ErrorManager.showError(e.getMessage());
			return -1;
		}
		finally {
			// Restores the cursor whether the request succeeds, fails or throws.
			setDefaultcursor();
		}
		this.setitemchangeevent();
		return 0;
	}
	/**
	 * Registers the component under COMPNAME as a table type with the component factory.
	 */
	public static void main(String[] args) {
		CompFactory.registryNewcompinfo(COMPNAME, "表格", "总账.现金流量初始化",CashflowinitComp.class.getName());
	}
	public static Compbase createComp_2(){
		return  createComp();
	}

	@Override
	protected String getCondCompname() {
		return "";
	}
	/**
	 * Fires one item-changed event per leaf row whose foramount is neither "" nor "0".
	 * onEventHandle sends each event to calcsum. For example, row 5 with foramount "200" fires
	 * 行=5, 列名=foramount, 值=200. A value such as "0.00" is not equal to "0" and still fires.
	 */
	protected void setitemchangeevent(){
		ItemchangedEvent ic = new ItemchangedEvent();
		ic.setEventname("数据项已修改后");
		for(int i=0;i<dbmodel.getRowCount();i++){
			String foramount = this.dbmodel.getItemValue(i,"foramount");
			String isleaf = this.dbmodel.getItemValue(i,"isleaf");
			
			if(!isleaf.equals("1"))
				continue;
			if(foramount.equals("") || foramount.equals("0"))
				continue;
			ic.setParamvalue("行",String.valueOf(i));
			ic.setParamvalue("列名","foramount");
			ic.setParamvalue("值", foramount);
			this.fireEvent(ic);
		}
	}
	/**
	 * Appends "fuc" as a column that is neither updatable nor stored in the database, then keeps
	 * the new model in the dbmodel field.
	 */
	protected DBTableModel createTableDBModel(){
       Vector<DBColumnDisplayInfo> infos=super.createTableDBModel().getDisplaycolumninfos();
		DBColumnDisplayInfo col=new DBColumnDisplayInfo("fuc","varchar");
		col.setUpdateable(false);
		col.setDbcolumn(false);
		infos.add(col);
		dbmodel= new DBTableModel(infos);
		return dbmodel;
	}

	@Override
	protected String getTableCompname() {
		return "总账.现金流量初始化_table";
	}

}
