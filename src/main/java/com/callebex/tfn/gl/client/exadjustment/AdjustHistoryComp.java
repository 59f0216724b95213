/*
 * Builds a query screen that lists recorded period-end exchange-adjustment results for the current
 * account set. The screen has a condition panel for an account range, a start and end year/month
 * and a currency, and a result table with subtotal rows added. `afterCondPanel` loads the account
 * set's start year, start month and month count, then fills the month combo boxes from them.
 * `condValueChanged` keeps the paired fields in step while the user edits. A query command reaches
 * `doQuery` through `onEventHandle`, is vetted by `onBeforeQuery`, and the returned rows are
 * regrouped by `reBuildTableDBModel`.
 */
package com.callebex.tfn.gl.client.exadjustment;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.RecordTrunk;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.common.component.CondtableBaseComp;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccountsetManager;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.apache.log4j.Category;

public class AdjustHistoryComp extends CondtableBaseComp{
	Category logger = Category.getInstance(AdjustHistoryComp.class.getName());
	public  static final String COMPNAME = "总账.期末调汇历史记录元件";

	/**
	 * Account-set period bounds, kept as strings and empty until `initAccountsetInfo` runs;
	 * `Integer.parseInt` on the empty value would throw, so the year checks depend on that call
	 * having happened first.
	 */
	private String monthcount = "";
	private String startyear = "";
	private String startmonth = "";


	public static AdjustHistoryComp createComp(){
		AdjustHistoryComp comp = new AdjustHistoryComp();
		return comp;
	}

	public AdjustHistoryComp(){
		compname = COMPNAME;
		comptype = "表格";
		compdesc = "期末调汇历史记录元件";
		initComp();
	}



	/**
	 * Defaults both ends of the period to the current year and month, then limits the month
	 * choices for that year. `initAccountsetInfo` must come before `onChangedMonthCombox`, because
	 * the month list is built by comparing against `startyear`.
	 */
	@Override
	protected void afterCondPanel()
	{
		super.afterCondPanel();
		initAccountsetInfo();
		condpane.getDbmodel().setItemValue(0,"accyear1", getAccyear());
		condpane.getDbmodel().setItemValue(0,"accyear2", getAccyear());
		condpane.getDbmodel().setItemValue(0,"accmonth1", getAccmonth());
		condpane.getDbmodel().setItemValue(0,"accmonth2", getAccmonth());
		condpane.dbmodel2form();
		onChangedMonthCombox(getAccyear(), getStartAccmonthColname());
		onChangedMonthCombox(getAccyear(), getEndAccmonthColname());

	}

	private String getStartAccmonthColname()
	{
		return "accmonth1";
	}
	private String getEndAccmonthColname()
	{
		return "accmonth2";
	}
	protected void initAccountsetInfo()
	{
		TAccountsetInfo info = TAccountsetManager.getInstance().getCurrentAccountsetInfo();
		monthcount = info.getMonthcnt();
		startyear = info.getStartyear();
		startmonth = info.getStartmonth();
	}
	/**
	 * Rebuilds the month choices for one end of the period and keeps its selected value valid. The
	 * current month is read before the list is cleared so it can be written back. For example,
	 * with start month 4 and 12 months, the start year offers 1, 4, 5, …, 12, and a selected 2 is
	 * raised to 4. Other years offer 1 through the month count. If the column has no display info,
	 * nothing changes.
	 */
	private void setComboxMonth(String accyear, String monthcolname){
		String accmonth = condpane.getDbmodel().getItemValue(0, monthcolname);

		DBColumnDisplayInfo col = condpane.getDbmodel().getDBColumnDisplayInfo(monthcolname);
		if(col == null)
			return;
		col.getCbdbmodel().clearAll();
		//如果选择的年是建帐的年，需要过滤掉建帐前的月份
		if(accyear.equals(startyear)){
			if(!startmonth.equals("1"))
				col.addComboxBoxItem("1","1");
			for(int i = Integer.parseInt(startmonth);i <= Integer.parseInt(monthcount);i++)
				col.addComboxBoxItem(i+"",i+"");
			if(DecimalHelper.comparaDecimal(accmonth,startmonth) < 0)
				accmonth = startmonth;
		}else{
			for(int i = 1; i <= Integer.parseInt(monthcount);i++)
				col.addComboxBoxItem(i+"",i+"");
		}
		condpane.getDbmodel().setItemValue(0, monthcolname, accmonth);
	}
	/**
	 * Pushes the rebuilt model value back to the form so the combo box shows it.
	 */
	private void onChangedMonthCombox(String accyear, String column){
		setComboxMonth(accyear, column);
		condpane.dbmodel2form();
	}
	/**
	 * `form2dbmodel` runs first so the checks below read what the user just typed, and
	 * `dbmodel2form` at the end shows every derived change at once.
	 */
	protected void condValueChanged(String colname, final String value){
		condpane.form2dbmodel();
		condpane.stopEdit();
		setDefaultcursor();
		if(colname.equals("accyear1")){
			String accyear1 = condpane.getDbmodel().getItemValue(0, "accyear1");
			if(accyear1!=null&&accyear1.length()>0&&Integer.parseInt(accyear1) < Integer.parseInt(startyear)){
				CMessageDialog.errorMessage("提示", "输入年份不能小于起始年");
				condpane.getDbmodel().setItemValue(0, "accyear1", startyear);

				// The focus request is queued with `invokeLater` so it runs after the current
				// event and the error dialog have been handled.
				SwingUtilities.invokeLater(new Runnable(){

					public void run() {
				        condpane.getDbmodel().getEditComp("accyear1").requestFocusInWindow();
					}});
			}else{
				String eaccyear = condpane.getDbmodel().getItemValue(0, "accyear2");
				if(eaccyear == null || eaccyear.equals(""))
					condpane.getDbmodel().setItemValue(0, "accyear2", value);

			}
			// The end year is always overwritten with the start year kept in the model after the
			// check above.
			String keptyear = condpane.getDbmodel().getItemValue(0, "accyear1");
			condpane.getDbmodel().setItemValue(0, "accyear2", keptyear);
			onChangedMonthCombox(keptyear, getStartAccmonthColname());
		}else if(colname.equals("accyear2")){
			String accyear2 = condpane.getDbmodel().getItemValue(0, "accyear2");
			if(accyear2!=null&&accyear2.length()>0&&Integer.parseInt(accyear2) < Integer.parseInt(startyear)){
				CMessageDialog.errorMessage("提示", "输入年份不能小于起始年");
				condpane.getDbmodel().setItemValue(0, "accyear2", startyear);
				SwingUtilities.invokeLater(new Runnable(){
					public void run() {
				        condpane.getDbmodel().getEditComp("accyear2").requestFocusInWindow();
					}});
			}
			onChangedMonthCombox(condpane.getDbmodel().getItemValue(0, "accyear2"), getEndAccmonthColname());
		}else if(colname.equals("accmonth1")){
			condpane.getDbmodel().setItemValue(0, "accmonth2", value);
		}else if(colname.equals("accountcode1")){
			String accountid1 = condpane.getDbmodel().getItemValue(0, "accountid1");
			condpane.getDbmodel().setItemValue(0, "accountid2", accountid1);
			condpane.getDbmodel().setItemValue(0, "accountcode2", value);
		}
		condpane.dbmodel2form();
	}
	/**
	 * Returns -1 after showing an error when the start year or start month is empty, which stops
	 * the query, and 0 otherwise. The end fields are not checked here.
	 */
	@Override
	protected int onBeforeQuery()
	{
		String accyear = condpane.getDbmodel().getItemValue(0, "accyear1");
		if(accyear==null || accyear.length()==0){
			ErrorManager.showError("会计年不能为空！");
			return -1;
		}
		String accmonth = condpane.getDbmodel().getItemValue(0, "accmonth1");
		if(accmonth==null || accmonth.length()==0){
			ErrorManager.showError("会计期不能为空！");
			return -1;
		}
		return 0;
	}
	/**
	 * Walks the result rows in order, grouping consecutive rows that share the key
	 * year:month:accountid:fmid. Each member row adds its four balances to running sums and gets
	 * its non-empty dimension names appended to its account name, for example "name:Sales/P1".
	 */
	@Override
	protected void reBuildTableDBModel(){
		String orisum = "";
		String beforsum = "";
		String aftersum = "";
		String balancesum = "";
		String[] cols  = {"deptname","companyname","employeename","projectname","goodsname",
				 "extname1","extname2","extname3","extname4","extname5","extname6"};
		String name = "";
		String value = "";
		String unid = "";
		String tempid = "";
		// The row count is re-read on each pass because subtotal rows are inserted while looping.
		for(int r=0;r<dbmodel.getRowCount();r++){
			unid = dbmodel.getItemValue(r, "accyear")+":"+dbmodel.getItemValue(r, "accmonth")
					+":"+dbmodel.getItemValue(r, "accountid")+":"+dbmodel.getItemValue(r, "fmid");
			if(tempid.length()==0)
				tempid = unid;

			if(tempid.equals(unid)){
				orisum = DecimalHelper.add(orisum, dbmodel.getItemValue(r, "oribalance"),2);
				beforsum = DecimalHelper.add(beforsum, dbmodel.getItemValue(r, "beforebalance"),2);
				aftersum = DecimalHelper.add(aftersum, dbmodel.getItemValue(r, "afterbalance"),2);
				balancesum = DecimalHelper.add(balancesum, dbmodel.getItemValue(r, "balance"),2);
				value = "";
				for(int i=0;i<cols.length;i++){
					name = dbmodel.getItemValue(r, cols[i]);
					if(name!=null && name.length()!=0){
						value += name+"/";
					}
				}
				if(value.length()>0){
					value = value.substring(0, value.length()-1);
					dbmodel.setItemValue(r, "accountname", dbmodel.getItemValue(r, "accountname")+":"+value);
				}
			}else{
				RecordTrunk rec = new RecordTrunk(dbmodel.getColumnCount());
				dbmodel.getDataVector().insertElementAt(rec, r);
				dbmodel.setItemValue(r, "accountname", "小计");
				dbmodel.setItemValue(r, "oribalance", orisum);
				dbmodel.setItemValue(r, "beforebalance", beforsum);
				dbmodel.setItemValue(r, "afterbalance", aftersum);
				dbmodel.setItemValue(r, "balance", balancesum);
				// Subtotal rows carry sumflag 9999, as does the final one.
				dbmodel.getRecordThunk(r).setSumflag(9999);
				orisum = "";
				beforsum = "";
				aftersum = "";
				balancesum = "";
				tempid = unid;
			}
		}
		// Closes the last group. It is skipped for an empty result, so no subtotal appears without
		// data.
		if(dbmodel.getRowCount()>0){
			int r = dbmodel.getRowCount();
			RecordTrunk rec = new RecordTrunk(dbmodel.getColumnCount());
			dbmodel.getDataVector().insertElementAt(rec, r);
			dbmodel.setItemValue(r, "accountname", "小计");
			dbmodel.setItemValue(r, "oribalance", orisum);
			dbmodel.setItemValue(r, "beforebalance", beforsum);
			dbmodel.setItemValue(r, "afterbalance", aftersum);
			dbmodel.setItemValue(r, "balance", balancesum);
			dbmodel.getRecordThunk(r).setSumflag(9999);
		}
	}
	/**
	 * Each hov map links the lookup's `accountid` and `accountcode` outputs to the id and code
	 * columns of one end of the range. The currency choices come from the current account set's
	 * dropdown model, passing `fmid` and `fmname` for each row.
	 */
	@Override
	protected DBTableModel createCondDBModel() {
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col;
		col = new DBColumnDisplayInfo("accountid1","number","科目ID");
		infos.add(col);
		col = new DBColumnDisplayInfo("accountid2","number","科目ID2");
		infos.add(col);
		col = new DBColumnDisplayInfo("accountcode1","varchar","科目范围");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accountid", "accountid1");
		map.put("accountcode", "accountcode1");
		new CompHovHelp().SetColHov(col, "accountcode1", "com.callebex.tfn.base.hov.AccountHov", map, "card");
		infos.add(col);
		col = new DBColumnDisplayInfo("accountcode2","varchar","至");
		map = new HashMap<String, String>();
		map.put("accountid", "accountid2");
		map.put("accountcode", "accountcode2");
		new CompHovHelp().SetColHov(col, "accountcode2", "com.callebex.tfn.base.hov.AccountHov", map, "card");
		infos.add(col);
		col = new DBColumnDisplayInfo("accyear1","number","开始期间");
		infos.add(col);
		col = new DBColumnDisplayInfo("accyear2","number","结束期间");
		infos.add(col);

		col = new DBColumnDisplayInfo("accmonth1","number","期间");
		col.setEditcomptype("combobox");
		infos.add(col);
		col = new DBColumnDisplayInfo("accmonth2","number","至2");
		col.setEditcomptype("combobox");
		infos.add(col);
		col = new DBColumnDisplayInfo("fmid","number","币别");
		col.setEditcomptype("combobox");
		FormoneyManager mgr = FormoneyManager.getInstance(getAccountsetid());
		DBTableModel dm  = mgr.getDropdownDBModel(FormoneyManager.FM_DROPDOWN_CUR);
		for (int i = 0; i < dm.getRowCount(); i++)
			col.addComboxBoxItem(dm.getItemValue(i,"fmid"),dm.getItemValue(i,"fmname"));
		infos.add(col);

		return new DBTableModel(infos);
	}
	/**
	 * Names the table component and the server command that the base class uses for the query.
	 */
	@Override
	protected String getTableCompname() {
		return "总账.期末调汇历史记录_table";
	}
	@Override
	protected String queryCommand() {
		return "GL:查询期末调汇表";
	}

	/**
	 * Only the query command is handled here; every other event goes to the base class.
	 */
	public int onEventHandle(CompEventDefine event)
	{
		String eventname = event.getEventname();
		if (eventname.equals("命令:查询"))
			return this.doQuery();
		else
			return super.onEventHandle(event);
	}

	/**
	 * Same instance as `createComp`, returned as `Compbase`.
	 */
	public static Compbase createComp_2() {
		return createComp();
	}
}
