/*
 * Shows the balance adjustment table (余额调节表) for one cashier account as a grid with merged cells.
 * The condition pane supplies the account, an end date and an opening-table flag (initflag).
 * onQueryAction checks these and, for a non-opening query, finds the accounting period in
 * t_sys_period and its cashier closing row in t_cm_checkout, which may move the end date to the
 * period's last day. It then calls onQuery, which sends the "CM:查询余额调节表" command and fills a
 * CnglAdjustDbmodel. The span methods and the cell renderer format the header and footer rows, and
 * the print command is handed to AdjustablePrint.
 */
package com.callebex.tfn.cm.book;

import com.callebex.ide.grid.Span;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.cm.book.print.AdjustablePrint;
import com.callebex.tfn.cm.common.CnglHelper;
import com.callebex.tfn.common.component.SpanBaseComp;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.awt.Component;
import java.awt.Font;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;

import org.apache.log4j.Category;

/**
 * 余额调节表对应的组件
 */

public class AdjustableComp extends SpanBaseComp {
	Category logger = Category.getInstance(AdjustableComp.class);
	public static final String COMPNAME = "出纳管理.余额调节表元件";

	/**
	 * The only entry, "打印调节表", has an empty method name because onEventHandle handles that command
	 * directly; getHanldeMap exposes this map.
	 */
	protected HashMap<String, String> cmdmap = new HashMap<String, String>(); // 命令与方法名的对应关系
	public String tablecashaccid = "";	// 最近一次查询的出纳账户ID
	/**
	 * Holds the date read from the pane before any adjustment, so after a query on a closed period
	 * it is the typed date while the pane shows the period's last day; for an opening query it is
	 * empty.
	 */
	public String tableenddate = "";// 最近一次查询的截止日期
	
	public AdjustableComp(){
		super();
		this.compname = COMPNAME;
		this.comptype = "表格";
		this.compdesc = "余额调节表";
		initComp();
		loadCmdmap();
	}

	protected void loadCmdmap() {
        cmdmap.clear();
        cmdmap.put("打印调节表", "");
        
    }

	public HashMap<String, String> getHanldeMap() {
        return cmdmap;
    }

	static public AdjustableComp createComp() {
		return new AdjustableComp();
	}
	
	protected DBTableModel createCondDbmodel() {
		return new QueryDBModel();
	}
	
	/**
	 * Result grid model with eleven fixed columns, which the span positions in setSpanModelHeader
	 * and setSpanModelTail depend on.
	 */
	protected DBTableModel createDbmodel() {
		return new CnglAdjustDbmodel();
	}
	
	protected String queryCommand() {
		return "CM:查询余额调节表";
	}
	
	@Override
	protected void onCondpaneInitData() {
		// When cashier closing is not "1", only the opening table can be queried: initflag is
		// forced to "1" and locked, and the end date is cleared and locked; otherwise the end date
		// defaults to the operating date.
		String checkout = CnglHelper.getCmcheckout(getAccountsetid());
		if(!checkout.equals("1")){// 未出纳结账
			condpane.getDbmodel().setItemValue(0, "initflag", "1");
			condpane.getDbmodel().getDBColumnDisplayInfo("initflag").setReadonly(true);
			condpane.getDbmodel().getDBColumnDisplayInfo("enddate").setReadonly(true);
			condpane.getDbmodel().setItemValue(0, "enddate", "");
		}else{// 已经出纳结账
			condpane.getDbmodel().setItemValue(0, "enddate", getOperatedate());
		}
		condpane.dbmodel2form();
	}
	
	/**
	 * Row 0 and the last row become centred bold labels, and columns 0 and 6 of the second-to-last
	 * row become centred plain labels; these are the first cells of the spans set in
	 * setSpanModelTail. Any other cell keeps the default component c. Cells in the restyled
	 * positions call toString on value, so value must not be null there.
	 */
	@Override
	protected Component getSpantableCellRenderer(Component c, JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row,
            int column, DBTableModel model, DBColumnDisplayInfo colinfo) {
		JLabel lb = new JLabel();
		lb.setHorizontalAlignment(JLabel.CENTER);
		lb.setFont(new Font("宋体", Font.BOLD, 12));
		if(row ==0){
			String newvalue = "";
			newvalue = colinfo.getFormatvalue(value.toString());
			lb.setText(newvalue);
			lb.setBorder(null);
			return lb;
		}
		int rowcount = table.getRowCount();
		if(row == rowcount-1){
			String newvalue = "";
			newvalue = colinfo.getFormatvalue(value.toString());
			lb.setText(newvalue);
			lb.setBorder(null);
			return lb;
		}
		if(row == rowcount - 2 && (column == 0 || column == 6)){
			JLabel slb = new JLabel();
			slb.setHorizontalAlignment(JLabel.CENTER);
			slb.setFont(new Font("宋体", Font.PLAIN, 12));
			slb.setText(colinfo.getFormatvalue(value.toString()));
			slb.setBorder(null);
			return slb;
		}
		return c;
	}
	
	
	/**
	 * Clears the span model and rebinds it to dm; tableChanged makes the table re-read its
	 * structure and row count.
	 */
	public void bind(DBTableModel dm) {
		spandbmodel.clearAll();
		spandbmodel.bindMemds(dm); 
		spandbmodel.getRowCount();
		spantable.tableChanged(new TableModelEvent(spandbmodel));
		spantable.repaint();// 强制刷新表格，否则显示的仍是绑定前的数据
	}
	
	public DBTableModel getSpanDbmodel(){
		return spandbmodel;
	}

	public void removeSpanModel() {
		spandbmodel.removeSpan();
	}
	
	// 合并表头和表尾的单元格
	protected void addSpanModel() {
		setSpanModelHeader();
		setSpanModelTail();
	}
	
	/**
	 * Each Span's second argument equals the gap to the next start column (4, 2, 3, 2 from columns
	 * 0, 4, 6, 9), so the four spans tile columns 0 to 10, the eleven columns of
	 * CnglAdjustDbmodel.
	 */
	private void setSpanModelHeader(){
		spandbmodel.addSpan(new Span(1, 4), 0, 0);  // 第一行
		spandbmodel.addSpan(new Span(1, 2), 0, 4);
		spandbmodel.addSpan(new Span(1, 3), 0, 6);
		spandbmodel.addSpan(new Span(1, 2), 0, 9); 
	}
	
	private void setSpanModelTail(){
		// Needs at least two rows: with one row, row-1 is -1, and with none both indices are
		// negative.
		int row = spandbmodel.getRowCount()-1;
		spandbmodel.addSpan(new Span(1, 4), row, 0);  // 最后一行
		spandbmodel.addSpan(new Span(1, 2), row, 4);
		spandbmodel.addSpan(new Span(1, 3), row, 6);
		spandbmodel.addSpan(new Span(1, 2), row, 9); 

		// The second-to-last row only merges columns 0 to 3 and 6 to 8, leaving its amount cells
		// separate.
		spandbmodel.addSpan(new Span(1, 4), row-1, 0);  // 倒数第二行
		spandbmodel.addSpan(new Span(1, 3), row-1, 6);
	}
	
	@Override
	public int onEventHandle(CompEventDefine event) {
		// Opening the page runs a query at once; a "打印调节表" request prints and returns 0, and every
		// other event goes to the superclass.
		if(event.getEventname().equals("页面初始化后")){
			return onQuery();
		}else if(event.getEventname().equals("命令:发送请求")){
			String cmd = event.getParamvalue("事件名");
			if(cmd.equals("打印调节表")){
				onPrintAdjustable();
				return 0;
			}
		}
		return super.onEventHandle(event);
	}
	
	@Override
	protected int getAutoResize() {
		return JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS;
	}
	
	@Override
	protected boolean isMergerhander() {
		return true;
	}
	
	@Override
	protected Vector<String[]> getMergerColumn() {
		// Each entry is a group title followed by the first and last column it covers, so the
		// journal columns (0 to 5) and the statement columns (6 to 10) each get one header above
		// them.
		Vector<String[]> mergervec = new Vector<String[]>();
		mergervec.add(new String[]{"银行对账单未达项","journaldate","journalcredit"});
		mergervec.add(new String[]{"银行日记账未达项","statsdate","statscredit"});
		return mergervec;
	}
	
	@Override
	protected void onQueryAction(ISppaneComponent comp) {
		// Edits are committed and copied from the form into the model first, so the checks below
		// read what the user typed.
		condpane.stopEdit();
		condpane.form2dbmodel();
		String enddate = condpane.getDbmodel().getItemValue(0, "enddate");
		String initflag = condpane.getDbmodel().getItemValue(0, "initflag");
		String cashaccid = condpane.getDbmodel().getItemValue(0, "cashaccid");
		if (!initflag.equals("1")) {
			// Only a non-opening query needs an end date; "0000-00-00" counts as empty.
			if (enddate.equals("0000-00-00") || enddate.length() == 0) {
				ErrorManager.showError("截止日期不能为空!");
				return;
			}
		}

		if (cashaccid == null || cashaccid.length() == 0) {
			ErrorManager.showError("出纳账户不能为空!");
			return;
		}
		
		// Period fields from an earlier query are cleared so they are not sent again when this
		// query uses none.
		condpane.getDbmodel().setItemValue(0, "accyear", "");
		condpane.getDbmodel().setItemValue(0, "accmonth", "");
		condpane.getDbmodel().setItemValue(0, "iscmcheckout", "");
		condpane.dbmodel2form();
		if (!initflag.equals("1")) {
			RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_period");
			rsh.addparam("accountsetid", getAccountsetid());
			// Picks the period whose range contains enddate; a failed select is logged and treated
			// like no rows.
			rsh.addparam("begindate", "<=", enddate, RemoteSelectHelper.DATE);
			rsh.addparam("enddate", ">=", enddate, RemoteSelectHelper.DATE);
			DBTableModel dm = null;
			try {
				dm = rsh.select();
			} catch (Exception e) {
				logger.error(e);
			}
			if (dm == null || dm.getRowCount() == 0) {
				ErrorManager.showError("没有找到截止日期所在期间！");
				return;
			}
			String accyear = dm.getItemValue(0, "accyear");
			String accmonth = dm.getItemValue(0, "accmonth");
			String gldate = dm.getItemValue(0, "enddate");
			rsh = new RemoteSelectHelper("t_cm_checkout");
			rsh.addparam("accountsetid", getAccountsetid());
			rsh.addparam("accyear", accyear);
			rsh.addparam("accmonth", accmonth);
			dm = null;
			try {
				dm = rsh.select();
			} catch (Exception e) {
				logger.error(e);
			}
			// With no cashier row for that period, the earliest unclosed period (checkout "0",
			// ascending logicmm) is only looked up to name it in the error; the query stops. If
			// none is found, the message shows empty year and month.
			if (dm == null || dm.getRowCount() == 0) {
				// 没有该期间的数据，查找最早一个未结账期间
				rsh = new RemoteSelectHelper("t_cm_checkout");
				rsh.addparam("accountsetid", getAccountsetid());
				rsh.addparam("checkout", "0");
				rsh.orderAsc("logicmm");
				try {
					dm = rsh.select();
				} catch (Exception e) {
					logger.error(e);
				}
				String saccyear = "";
				String saccmonth = "";
				if (dm != null && dm.getRowCount() > 0) {
					saccyear = dm.getItemValue(0, "accyear");
					saccmonth = dm.getItemValue(0, "accmonth");
				}
				ErrorManager.showError("出纳没有找到截止日期所对应的期间（" + accyear
				        + "-" + accmonth + "），最接近的期间为" + saccyear + "年"
				        + saccmonth + "月！");
				return;
			}
			String checkout = dm.getItemValue(0, "checkout");// 出纳期间结账
			// A closed period can only be shown as at its last day (gldate): after OK the pane
			// gets iscmcheckout "1", the period's year and month, and enddate replaced by gldate;
			// Cancel stops the query.
			if (checkout.equals("1")) {
				int r = JOptionPane.showConfirmDialog(null, "截止日期("
				        + enddate + ")所在期间(" + accyear + "-" + accmonth
				        + ")已经出纳结账，只能显示期间最后一天(" + gldate
				        + ")的余额调节表，是否继续？", "询问",
				        JOptionPane.OK_CANCEL_OPTION);
				if (r != JOptionPane.OK_OPTION) {
					return;
				}
				condpane.getDbmodel().setItemValue(0, "iscmcheckout", "1");
				condpane.getDbmodel().setItemValue(0, "accyear", accyear);
				condpane.getDbmodel().setItemValue(0, "accmonth", accmonth);
				condpane.getDbmodel().setItemValue(0, "enddate", gldate);
				condpane.dbmodel2form();
			}

		}
		// tablecashaccid and tableenddate are set only after onQuery returns, and only when every
		// check above passed.
		onQuery();
		tablecashaccid = cashaccid;
		tableenddate = enddate;
	}
	
	@Override
	protected String getCondHovOtherWheres(String colname){
		// Limits the account lookup to acctype=2, the same filter BankbookComp uses.
		if(colname.equals("cashacccode")){
			return "acctype=2";
		}
		return super.getCondHovOtherWheres(colname);
	}
	
	/**
	 * Fills in the account, switches to locked opening mode and runs the query at once; the null
	 * argument is never read by onQueryAction.
	 */
	public void bindInitCashaccInfo(String cashaccid,String cashacccode,String cashaccname){
		condpane.getDbmodel().setItemValue(0, "cashaccid", cashaccid);
		condpane.getDbmodel().setItemValue(0, "cashacccode", cashacccode);
		condpane.getDbmodel().setItemValue(0, "cashaccname", cashaccname);
		condpane.getDbmodel().setItemValue(0, "enddate", "");
		condpane.getDbmodel().setItemValue(0, "initflag", "1");
		condpane.getDbmodel().getDBColumnDisplayInfo("enddate").setReadonly(true);
		condpane.getDbmodel().getDBColumnDisplayInfo("initflag").setReadonly(true);
		condpane.dbmodel2form();
		onQueryAction(null);
	}
	
	@Override
	protected void onCondpaneItemvaluechanged(String colname, String value) {
		if(colname.equals("initflag")){
			// Checking initflag clears and locks the end date; unchecking it unlocks the date and
			// fills in the operating date.
			condpane.getDbmodel().getDBColumnDisplayInfo("enddate").setReadonly(value.equals("1"));//是期初还是期末
			if(value.equals("1")){
				condpane.getDbmodel().setItemValue(0, "enddate", "");
			}else{
				condpane.getDbmodel().setItemValue(0, "enddate", getOperatedate());
			}
			condpane.dbmodel2form();
		}else{
			super.onCondpaneItemvaluechanged(colname, value);
		}
		
	}

	private void onPrintAdjustable(){
		setWaitcursor();
		new AdjustablePrint().onPrint(this);
		setDefaultcursor();
	}
	
	public static Compbase createComp_2(){
		return createComp();
	}

}
