/*
 * A table component for the business reconciliation statement with customers or suppliers. Its
 * condition pane holds a date range, a customer-or-supplier item type, a code range chosen through
 * company lookups, a currency and four flags, and afterCondPanel fills in their defaults. doQuery
 * sends the condition model and the table model to the server and binds the rows it gets back. The
 * item type decides which money columns are shown and which companies the lookups offer. The
 * "查看原单" command opens the source bill behind the selected row, choosing the page by its bill-type
 * code.
 */
package com.callebex.tfn.ss.rpt.verificate;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.TablecontrolIF;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.BREditmodeController;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.common.component.CondtableBaseComp;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;

import java.awt.Color;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * 业务往来对账单单控制类
 */
public class BusiVerificateComp extends CondtableBaseComp implements TablecontrolIF {

	Category logger = Category.getInstance(BusiVerificateComp.class); // 日志记录器
	/**
	 * Currency manager for the current account set; afterCondPanel takes the default currency from
	 * it.
	 */
	protected FormoneyManager fmmgr = null; // 外币对象
	public final static String COMPNAME = "应收应付.业务往来对账单单元件";
	/**
	 * Command names exposed through getHanldeMap and filled by loadCmdmap.
	 */
	protected HashMap<String, String> cmdmap = new HashMap<String, String>();

	public BusiVerificateComp() {
		this.compname = COMPNAME;
		this.comptype = "表格";
		this.compdesc = "业务往来对账单";
		// Initialisation runs inside the constructor, so the component is ready as soon as
		// createComp returns.
		this.initComp();
	}

	public static BusiVerificateComp createComp() {
		return new BusiVerificateComp();
	}
	
	@Override
	protected String queryCommand() {
		return "SS.业务往来对账单查询";
	}

	@Override
	protected void initComp() {		
		// fmmgr is assigned before base initialisation, so it is already set if that
		// initialisation reaches afterCondPanel, which reads getCur_fmid.
		this.fmmgr = FormoneyManager.getInstance(getAccountsetid());
		super.initComp();
		this.loadCmdmap();
		this.table.setReadonly(true);
		// Registering itself as TablecontrolIF lets the table ask getCellcolor and the other
		// callbacks for each cell.
		this.table.setTablecontrolif(this);
		this.table.setHighlightselectedrow(true);
	}
	
	
	@Override
	protected DBTableModel createCondDBModel() {
		Vector<DBColumnDisplayInfo> info = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("startdate", "date",
				"起始日期");
		info.add(col);
		col = new DBColumnDisplayInfo("enddate", "date", "截止日期");
		info.add(col);
		col = new DBColumnDisplayInfo("itemtype", "number", "项目类别");
		col.setEditcomptype("combobox");
		col.addComboxBoxItem("1", "客户");
		col.addComboxBoxItem("2", "供应商");
		info.add(col);
		
		// itemid and itemid1 hold the ids behind the start and end codes; the lookup mappings
		// below fill them.
		col = new DBColumnDisplayInfo("itemid", "number", "开始");
		info.add(col);

		col = new DBColumnDisplayInfo("itemcode", "varchar", "核算项目范围");
		// The mapping copies the lookup's companyid into itemid and its companycode into itemcode,
		// so picking a company sets both id and code.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("companyid", "itemid");
		map.put("companycode", "itemcode");
		new CompHovHelp().SetColHov(col, "itemcode",
				"com.callebex.tfn.base.hov.ComHov", map, "card");
		info.add(col);
		
		col = new DBColumnDisplayInfo("itemid1", "number", "结束");
		info.add(col);
		
		col = new DBColumnDisplayInfo("itemcode1", "varchar", "至");
		map = new HashMap<String, String>();
		map.put("companyid", "itemid1");
		map.put("companycode", "itemcode1");
		new CompHovHelp().SetColHov(col, "itemcode1",
				"com.callebex.tfn.base.hov.ComHov", map, "card");
		info.add(col);
		
		col = new DBColumnDisplayInfo("fmid", "number", "币    别");
		col.setEditcomptype("combobox");
		// The currency list is limited to the current account set with fmflag below 2, sorted by
		// fmflag.
		StringBuilder sb = new StringBuilder();
		sb
				.append(
						"select fmid,fmname from pub_formoney where accountsetid = ")
				.append(getAccountsetid()).append(
						" and fmflag<2 order by fmflag");
		col.setSqlDdl(sb.toString(), "fmid", "fmname");
		info.add(col);
		
		// The flags are number columns shown as checkboxes; afterCondPanel ticks only flag1 by
		// default.
		col = new DBColumnDisplayInfo("flag1", "number", "包含预收付款");
		col.setEditcomptype("checkbox");
		info.add(col);
		
		col = new DBColumnDisplayInfo("flag2", "number", "包含未审核单据");
		col.setEditcomptype("checkbox");
		info.add(col);
		col = new DBColumnDisplayInfo("flag3", "number", "包含完全核销");
		col.setEditcomptype("checkbox");
		info.add(col);
		
		col = new DBColumnDisplayInfo("flag4", "number", "包含已出入库未开票");
		col.setEditcomptype("checkbox");
		info.add(col);
		
		return new DBTableModel(info);
	}

	@Override
	protected DBTableModel createTableDBModel() {
		return new VerificateDbmodel();
	}
	
	@Override
	protected void condValueChanged(String colname, String value) {
		// Copying the form into the model first lets removeTableColumn read the itemtype just
		// chosen.
		this.condpane.form2dbmodel();
		if(colname.equals("itemtype")){
			// Switching to 1 or 2 reshapes the columns and empties the table, so rows of the other
			// type never show under the new headings; other values are only passed on to the base
			// class.
			if(value.equals("1")){
				removeTableColumn();
				this.table.getDbmodel().clearAll();
				this.dataChanged();
			}else if(value.equals("2")){
				removeTableColumn();
				this.table.getDbmodel().clearAll();
				this.dataChanged();
			}
		}
		super.condValueChanged(colname, value);
	}
	
	/**
	 * disaccountmoney and seqid are always taken out of view. Type 1 shows the receivable columns
	 * and hides the payable ones, and type 2 does the opposite. With any other type, the money
	 * columns are left as they are.
	 */
	@Override
	protected void removeTableColumn() {
		this.table.removeColumn("disaccountmoney");
		if(this.condpane.getDbmodel().getItemValue(0, "itemtype").equals("1")){
			this.table.addColumn("ysmoney");
			this.table.addColumn("ssmoney");
			this.table.addColumn("endysmoney");
			this.table.removeColumn("seqid");
			this.table.removeColumn("yfmoney");
			this.table.removeColumn("sfmoney");
			this.table.removeColumn("endyfmoney");
		}else if(this.condpane.getDbmodel().getItemValue(0, "itemtype").equals("2")){
			this.table.addColumn("yfmoney");
			this.table.addColumn("sfmoney");
			this.table.addColumn("endyfmoney");
			this.table.removeColumn("seqid");
			this.table.removeColumn("ysmoney");
			this.table.removeColumn("ssmoney");
			this.table.removeColumn("endysmoney");
		}
	}
	
	@Override
	protected void afterCondPanel() {
		super.afterCondPanel();
		// The start date is getAccyear() followed by "-01-01", and the end date is the operating
		// date.
		this.condpane.getDbmodel().setItemValue(0, "startdate", getAccyear()+"-01-01");
		this.condpane.getDbmodel().setItemValue(0, "enddate", getOperatedate());
		this.condpane.getDbmodel().setItemValue(0, "fmid", this.fmmgr.getCur_fmid());
		this.condpane.getDbmodel().setItemValue(0, "flag1", "1");
		// itemtype defaults to customers, so lookups and columns have a type before the first
		// query.
		this.condpane.getDbmodel().setItemValue(0, "itemtype", "1");
	}
	
	/**
	 * Both ends of the code range get the same filter: type 1 limits the company lookup to
	 * customers, and any other non-null type limits it to suppliers.
	 */
	@Override
	protected String getCondHovOtherWheres(String colname) {
		this.condpane.form2dbmodel();
		String itemtype = this.condpane.getDbmodel().getItemValue(0, "itemtype");
		if(colname.equals("itemcode")){
			if(itemtype.equals("1")){
				return "customflag = 1";
			}else{
				return "supplyflag = 1";
			}
		}else if(colname.equals("itemcode1")){
			if(itemtype.equals("1")){
				return "customflag = 1";
			}else{
				return "supplyflag = 1";
			}
		}
		return super.getCondHovOtherWheres(colname);
	}
	
	
	@Override
	public int doQuery() {
		// stopEdit and form2dbmodel come first so that a value still being typed is part of the
		// request.
		this.condpane.stopEdit();
		this.condpane.form2dbmodel();
		int r = this.onBeforeQuery();
		if (r != 0)
			return r;
		// The request carries two DataCommands: the condition model, then the current table model.
		ClientRequest req = new ClientRequest(this.queryCommand()); //queryCommand()--->"SS.业务往来对账单查询";
		DataCommand dcmd = new DataCommand();
		dcmd.setDbmodel(this.condpane.getDbmodel());
		req.addCommand(dcmd);

		DataCommand ddm = new DataCommand();
		ddm.setDbmodel(this.getDbmodel());
		req.addCommand(ddm);

		try {
			this.setWaitcursor();
			ServerResponse resp = SendHelper.sendRequest(req);

			if (!resp.getCommand().startsWith("+OK")) {
				ErrorManager.showError(resp.getCommand());
				// The return codes are the value from onBeforeQuery, -100 when the server refuses,
				// -1 on an exception and 0 on success; the finally block restores the cursor in
				// every case.
				return -100;				
			}

			// The rows come from the second reply command, and clearAll before bindMemds replaces
			// the old table content rather than adding to it.
			DataCommand dc1 = (DataCommand) resp.commandAt(1);
			DBTableModel balancedbmodel = dc1.getDbmodel();
			this.getDbmodel().clearAll();
			this.getDbmodel().bindMemds(balancedbmodel);

			this.dataChanged();			
		}  catch(Exception e) {
			logger.error("error", e);
			ErrorManager.showError(e.getMessage());
			return -1;
		}finally{
			this.setDefaultcursor();
		}
		
		return 0;
	}
	
	@Override
	protected int onBeforeQuery() {
		String itemtype = this.condpane.getDbmodel().getItemValue(0, "itemtype");
		if(itemtype == null || itemtype.length() == 0){
			ErrorManager.showError("项目类别不能为空!");
			return -1;
		}
		return super.onBeforeQuery();
	}

	@Override
	public boolean isCelleditable(int row, String colname) {
		return true;
	}

	/**
	 * Rows with a busidate keep the default colour. Rows without one are summary rows: a bill type
	 * ending in "(小计)" turns red and any other turns blue. For example, a billtypes value of
	 * "X(小计)" with an empty busidate is shown in red. Both summary cases set negflag 1 on the
	 * row's record.
	 */
	@Override
	public Color getCellcolor(int row, String colname) {
		String busidate = this.getDbmodel().getItemValue(row, "busidate");
		String billtypes = this.getDbmodel().getItemValue(row, "billtypes");
		if(busidate != null && !busidate.equals("")){ 
			return null;
		}
		if(billtypes.endsWith("(小计)") ){
			this.table.getDbmodel().getRecordThunk(row).setNegflag(1);
			return Color.RED;
		}else{
			this.table.getDbmodel().getRecordThunk(row).setNegflag(1);
			return Color.BLUE;
		}		
	}

	@Override
	public Color getCellbgcolor(int row, String colname) {
		return null;
	}
	
	@Override
	public HashMap<String, String> getHanldeMap() {		
		// Hands the command map to the framework.
		return this.cmdmap;
	}
	
	/**
	 * 加载命令映射表
	 */
	protected void loadCmdmap() {
		// Only one command is registered, with an empty value.
		this.cmdmap.clear();
		this.cmdmap.put("查看原单", "");
	}
	
	/**
	 * For "命令:发送请求" events, the parameter "事件名" selects the action: "查看原单" opens the source bill,
	 * and any other name reruns the query. Other events are ignored, and 0 is always returned.
	 */
	public int onEventHandle(CompEventDefine event) {
		String eventname = event.getEventname();
		if (eventname.equals("命令:发送请求")) {
			String  key = event.getParamvalue("事件名");
			if( key.equals("查看原单"))
				onVieworg();
			else{
				doQuery();
			}		
		}
		return 0;
	}

	private void onVieworg() {
		// Editing is stopped first, then the permission is checked; a negative result aborts
		// silently.
		this.stopEdit();
		int t = AuthConstant.isActionAble("应收应付.业务往来对账单.能否查看原单");
		if (t < 0)
			return;

		int row =this.getRow();
		if (row < 0) {
			ErrorManager.showError("请先选中行！");
			return;
		}
		// seqid is the bill id passed to qryBusiByPkid, and billtypes is its raw code.
		String seqid = this.getDbmodel().getItemValue(row, "seqid");
		String billtypes = this.getDbmodel().getItemValue(row, "billtypes");
		
		SplitpagerunJpane runpage=null;//应用模块框架面板对象
		BREditmodeController controller=null;//应用主组件控制类
		// Codes map to page titles: 1 sales delivery, 2 sales invoice, 3 or 4 receipt, 5 purchase
		// receipt, 6 purchase invoice, and 7 or 8 payment. Any other code opens nothing.
		if("1".equals(billtypes)){		
	    runpage = RunFreepageHelper.onRun(
				"6", "XSGL", "XSFH", "销售管理.销售发货");
		controller = (BREditmodeController) runpage.getSplitpane()
				.getCompmanager().getSmartcontroller();
		controller.qryBusiByPkid(seqid);
		}else if("2".equals(billtypes)){
			 runpage = RunFreepageHelper.onRun(
						"6", "XSGL", "XSFP", "销售管理.销售发票");
				controller = (BREditmodeController) runpage.getSplitpane()
						.getCompmanager().getSmartcontroller();
				controller.qryBusiByPkid(seqid);
		}else if("3".equals(billtypes)||"4".equals(billtypes)){
			 runpage = RunFreepageHelper.onRun(
						"7", "YSYF", "SKD", "应收应付.收款单");
				controller = (BREditmodeController) runpage.getSplitpane()
						.getCompmanager().getSmartcontroller();
				controller.qryBusiByPkid(seqid);
		}else if("5".equals(billtypes)){
			runpage = RunFreepageHelper.onRun(
					"5", "CGGL", "CGRK", "采购管理.采购进货");
			controller = (BREditmodeController) runpage.getSplitpane()
					.getCompmanager().getSmartcontroller();
			controller.qryBusiByPkid(seqid);
		
		}else if("6".equals(billtypes)){
			runpage = RunFreepageHelper.onRun(
					"5", "CGGL", "CGFP", "采购管理.采购发票");
			controller = (BREditmodeController) runpage.getSplitpane()
					.getCompmanager().getSmartcontroller();
			controller.qryBusiByPkid(seqid);
		}else if("7".equals(billtypes)||"8".equals(billtypes)){
			 runpage = RunFreepageHelper.onRun(
						"7", "YSYF", "FKD", "应收应付.付款单");
				controller = (BREditmodeController) runpage.getSplitpane()
						.getCompmanager().getSmartcontroller();
				controller.qryBusiByPkid(seqid);
		}
		
	}

	/**
	 * Same factory, typed as Compbase.
	 */
	public static Compbase createComp_2() {
		return BusiVerificateComp.createComp();
	}
	
}
