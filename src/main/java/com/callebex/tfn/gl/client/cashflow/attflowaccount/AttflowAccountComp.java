/*
 * A Swing table component that queries the server for voucher lines carrying attached flow items
 * and shows their amounts grouped by account. doQuery sends the one-row condition model and stores
 * the reply in cashdatadm (line detail) and glaccountdm (account list). reBuildTableDBModel then
 * filters the cached lines by currency, posting and usage state into alldm, one row per account
 * code plus synthesized parent rows, and copies only the top-stage rows into the visible dbmodel.
 * Menu commands and double-clicks insert or remove rows under the selected row: child accounts,
 * to-accounts, auxiliary items or flow items. Two commands send assign or cancel requests to the
 * server. Every expansion reads the cached models and the current condition values, so a
 * successful doQuery must come first.
 */
package com.callebex.tfn.gl.client.cashflow.attflowaccount;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.RecordTrunk;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.common.component.CondtableBaseComp;
import com.callebex.tfn.gl.client.cashflow.TcashAccount.TcashSelectflowitemDlg;
import com.callebex.tfn.gl.client.cashflow.TcashAccount.adjudlg.TcashAuxDbmodel;
import com.callebex.tfn.gl.client.cashflow.TcashAccount.adjudlg.TcashAuxDlg;
import com.callebex.tfn.gl.client.cashflow.cashflowqry.CashFlowQryComp;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.CompFactory;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;

/**
 * The visible rows and their hidden columns (expandflag, isleaf, toaccountflag, auxflag, auxid,
 * cashattflowid, tabbank) are the only record of the tree state. Every expand and collapse step
 * reads and writes those columns on dbmodel.
 */
public class AttflowAccountComp extends CondtableBaseComp{
	Category logger = Category.getInstance(AttflowAccountComp.class);
	
	
	/**
	 * Used both as this component's compname and as the name registered with CompFactory in main.
	 */
	public static final String COMPNAME = "总账.附表项目";
	
	/**
	 * Assigned by doQuery from the response command at index 1. It stays null until a query
	 * succeeds, and reBuildTableDBModel treats null as "no data".
	 */
	protected DBTableModel cashdatadm=null;//附表项目合并数据的数据结构
	/**
	 * Assigned by doQuery from the response command at index 2. Doglaccount indexes it by
	 * accountcode to find parent accounts.
	 */
	protected DBTableModel glaccountdm=null;//存储科目信息
	
	protected FormoneyManager fmmgr = null;
	
	/**
	 * Replaced by a fresh model on every reBuildTableDBModel. It holds one aggregated cost row per
	 * account code: leaf rows built from cashdatadm and parent rows built from glaccountdm.
	 */
	protected DBTableModel alldm=null;
	/**
	 * The values are alldm row indexes stored as strings and parsed back with Integer.valueOf. The
	 * map is cleared together with alldm, so the indexes always refer to the current alldm.
	 */
	Map<String,String> alldmmap = new HashMap<String,String>(); //科目code 和 alldm 中的行对应
	/**
	 * The keys must match the command strings compared in onEventHandle. The values are always
	 * empty. The map is exposed through getHanldeMap.
	 */
	protected HashMap<String,String> cmdmap=new HashMap<String,String>();
	protected JCheckBox cbunrec=null;
	/**
	 * fmmgr is assigned before initComp runs, so code reached from initComp can already use the
	 * currency manager.
	 */
	public AttflowAccountComp()
	{
		compname = COMPNAME;
		comptype = "表格";
		compdesc = "附表项目";
		fmmgr = FormoneyManager.getInstance(getAccountsetid());
		initComp();
	}
	/**
	 * 创建组件的静态方法
	 */
	public static AttflowAccountComp createComp()
	{
		AttflowAccountComp comp = new AttflowAccountComp();
		return comp;
	}
	/**
	 * 重写父的方法
	 */
	protected void initComp()
	{
		// super.initComp must run first: installCblistener reads column info from condpane, and
		// the removeColumn calls need table to exist.
		super.initComp();
		loadCmdmap();
		// These two checkboxes only re-filter the cached data through reBuildTableDBModel. They do
		// not start a new server query.
		installCblistener("unrec");
		installCblistener("stoprec");
		//移掉 不相关列
		table.removeColumn("accountid");
		table.removeColumn("accountcode");
		table.removeColumn("voucherid");
		table.removeColumn("tovoucherdtlid");
		table.removeColumn("toaccountid");
		table.removeColumn("toaccountname");
		table.removeColumn("toaccountcode");
		table.removeColumn("mainaccountstage");
		table.removeColumn("isleaf");
		table.removeColumn("dirc");
		table.removeColumn("expandflag");
		table.removeColumn("auxflag");
		table.removeColumn("auxid");
		table.removeColumn("cashattflowid");
		table.removeColumn("toaccountflag");
		table.removeColumn("tabbank");
		table.setReadonly(true);
		table.setHighlightselectedrow(true);
	}
	/**
	 * Fills cmdmap with the command names that onEventHandle recognises under the send-request
	 * event. clear() first makes repeated calls idempotent.
	 */
	protected void loadCmdmap()
	{
		cmdmap.clear();
		cmdmap.put("按下级科目展开", "");
		cmdmap.put("按对方科目展开", "");
		cmdmap.put("按核算项目展开", "");
		cmdmap.put("按附表项目展开", "");
		cmdmap.put("按币别展开", "");
		
		cmdmap.put("收回展开的项目", "");
		cmdmap.put("选择附表项目", "");
		cmdmap.put("取消所选项目", "");
		cmdmap.put("显示凭证", "");
	}
	public HashMap<String,String> getHanldeMap()
	{
		return cmdmap;
	}
	/**
	 * Builds the one-row filter model. It has two filter-mode checkboxes (by period, by date),
	 * which condValueChanged keeps mutually exclusive, a period range, a date range that starts
	 * read-only, a currency combobox, and the unrec and stoprec checkboxes.
	 */
	protected DBTableModel createCondDBModel()
	{
		Vector<DBColumnDisplayInfo> info = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("byperiod", "number", "按期间筛选");
		col.setEditcomptype("checkbox");
		info.add(col);
		col = new DBColumnDisplayInfo("saccyear", "number", "期间范围");
		info.add(col);
		col = new DBColumnDisplayInfo("saccmonth", "number", "");
		info.add(col);
		col = new DBColumnDisplayInfo("eaccyear", "number", "至");
		info.add(col);
		col = new DBColumnDisplayInfo("eaccmonth", "number", "");
		info.add(col);
		
		col = new DBColumnDisplayInfo("bydate", "number", "按日期筛选");
		col.setEditcomptype("checkbox");
		info.add(col);
		col = new DBColumnDisplayInfo("sdate", "date", "开始日期");
		col.setReadonly(true);
		info.add(col);
		col = new DBColumnDisplayInfo("edate", "date", "至");col.setReadonly(true);
		info.add(col);
		
		col = new DBColumnDisplayInfo("fmid", "number", "币别");
		col.setEditcomptype("combobox");
			DBTableModel dm = fmmgr.getDropdownDBModel(FormoneyManager.FM_DROPDOWN_DEF);
			for(int i=0;i<dm.getRowCount();i++)
			{
				// The entry whose id equals fmmgr.getAll_fmid() is left out of the currency
				// choices.
				if(!fmmgr.getAll_fmid().equals(dm.getItemValue(i, "fmid"))){
					col.addComboxBoxItem(dm.getItemValue(i, "fmid"), dm.getItemValue(i, "fmname"));
				}
			}
		info.add(col);
		col = new DBColumnDisplayInfo("unrec", "number", "含未记账凭证");
		col.setEditcomptype("checkbox");
		info.add(col);
		col = new DBColumnDisplayInfo("stoprec", "number", "显示禁用科目");
		col.setEditcomptype("checkbox");
		info.add(col);
		DBTableModel reportdbmodel = new DBTableModel(info);
		return reportdbmodel;
	}
	/**
	 * Defaults both ends of the period range to the current accounting year and month, turns on
	 * period filtering and stoprec, and selects the current currency. dbmodel2form then pushes
	 * these values into the widgets.
	 */
	protected void afterCondPanel()
	{
		super.afterCondPanel();
		condpane.getDbmodel().setItemValue(0, "saccyear", getAccyear());
		condpane.getDbmodel().setItemValue(0, "saccmonth", getAccmonth());
		condpane.getDbmodel().setItemValue(0, "eaccyear", getAccyear());
		condpane.getDbmodel().setItemValue(0, "eaccmonth", getAccmonth());
		condpane.getDbmodel().setItemValue(0, "byperiod", "1");
		condpane.getDbmodel().setItemValue(0, "stoprec", "1");
		condpane.getDbmodel().setItemValue(0, "fmid", fmmgr.getCur_fmid());
		condpane.dbmodel2form();
	}
	protected boolean isMergerhander()
	{
		return false;
	}
	
	protected Vector<String[]> getMergerColumn()
	{
		return null;
		} 
	protected void installCondHov()
	{
	}
	
	protected DBTableModel createTableDBModel()
	{
		return new AttflowAccountmodel();
	}
	/**
	 * doQuery sends this command name as the request header.
	 */
	protected String queryCommand()
	{
		return "GL:附表项目查询";
	}
	
	/**
	 * Assumes the column's edit component is a JCheckBox. Any other component would make the cast
	 * throw a ClassCastException.
	 */
	protected void installCblistener(String colname)
	{
		DBColumnDisplayInfo col = condpane.getDbmodel().getColumninfo(colname);
		JComponent editcomp = col.getEditComponent();
		((JCheckBox)editcomp).addItemListener(new CheckboxHandler(colname));
	}
	/**
	 * Both recognised names lead to the same rebuild. The handler fires on every item state
	 * change, so a single click triggers one rebuild.
	 */
	class CheckboxHandler implements ItemListener
	{
		String name = "";
		
		public CheckboxHandler(String name)
		{
			this.name = name;
		}
		
		public void itemStateChanged(ItemEvent e)
		{
			if(name.equalsIgnoreCase("unrec"))
			{
			
				reBuildTableDBModel();
			}
			else if(name.equalsIgnoreCase("stoprec"))
			{
			
				reBuildTableDBModel();
			}
		}
	}
	/**
	 * form2dbmodel runs first so the model holds the value just edited. Checking one filter mode
	 * writes "0" into the other and calls this method again with "0". That inner call only marks
	 * the other mode's fields read-only and does not recurse further. Example: checking byperiod
	 * sets bydate to "0", makes sdate and edate read-only and leaves the four period fields
	 * editable.
	 */
	protected void condValueChanged(String colname,String value)
	{
		condpane.form2dbmodel();
		Vector<DBColumnDisplayInfo> info = condpane.getDbmodel().getDisplaycolumninfos();
		boolean readflag = false;
		if(colname.equals("byperiod"))
		{
			//同步另外一个check
			if(value.equals("1"))
			{
				readflag = false;
				condpane.getDbmodel().setItemValue(0, "bydate", "0");
				condpane.dbmodel2form();
				condValueChanged("bydate", "0");
			}	
			else
				readflag = true;		
			for(int i=0;i<info.size();i++)
			{
				DBColumnDisplayInfo col = info.get(i);
				if(col.getColname().equals("saccyear") || col.getColname().equals("saccmonth")||col.getColname().equals("eaccyear") ||col.getColname().equals("eaccmonth"))
					col.setReadonly(readflag);
			}
		}
		else if(colname.equals("bydate"))
		{
			//同步 byperiod
			if(value.equals("1"))
			{
				readflag = false;
				condpane.getDbmodel().setItemValue(0, "byperiod", "0");
				condpane.dbmodel2form();
				condValueChanged("byperiod", "0");
			}	
			else
				readflag = true;
			for(int i=0;i<info.size();i++)
			{
				DBColumnDisplayInfo col = info.get(i);
				if(col.getColname().equals("sdate") || col.getColname().equals("edate") )
					col.setReadonly(readflag);
			}
			
		}else if(colname.equals("fmid"))
		{
			// A currency change re-aggregates the cached lines in the new currency without
			// querying the server again.
			reBuildTableDBModel();
			dataChanged();
		}
		// Pushes the changed values and read-only flags back to the form widgets.
		condpane.dbmodel2form();
	}
	
	/**
	 * A query returns doQuery's status directly. Every other event, including each send-request
	 * command, still falls through to super.onEventHandle. A double-click with no row value skips
	 * the expand/collapse toggle.
	 */
	public int onEventHandle(CompEventDefine event)
	{
		String eventname = event.getEventname();
		if (eventname.equals("命令:查询"))
		{
			return doQuery();
		} 
		else if (eventname.equals("命令:发送请求"))
		{
			String key = event.getParamvalue("事件名");
			if (key.equals("按下级科目展开"))
			{
				expannextaccount();
			} else if (key.equals("收回展开的项目"))
			{
				delexpand();
			} else if (key.equals("按对方科目展开"))
			{
				expanbytoaccount();
			}else if (key.equals("按核算项目展开"))
			{
				showauxdlg();
			}else if (key.equals("按附表项目展开"))
			{
				expanbycash();
				dataChanged();
			}else if (key.equals("按币别展开"))
			{
				
			}else if (key.equals("选择附表项目"))
			{
				showcashflowdlg();
				dataChanged();
			}else if (key.equals("取消所选项目"))
			{
				cancashflow();
				dataChanged();
			}else if (key.equals("显示凭证"))
			{
				
				opencashqry();
			}
		} else if (eventname.equalsIgnoreCase("鼠标双击"))
		{
			String  row = event.getParamvalue("行");
			if(row == null ||row.equals(""))
				return super.onEventHandle(event);
			// Integer.valueOf throws a NumberFormatException if the row parameter is not numeric.
			int r = Integer.valueOf(row);
			mouse2click(r);
		}
		return super.onEventHandle(event);
	} 
	/**
	 * Returns 0 on success and -1 on a failed check, an error reply or an exception. The reply is
	 * expected to carry DataCommands at indexes 1 and 2. A different command type there throws a
	 * ClassCastException, which the catch block reports. The finally block restores the cursor
	 * even on the early return.
	 */
	public int doQuery() //查询
	{
		if(!beforequery())
			return -1;
		ClientRequest req = new ClientRequest(queryCommand());
		DataCommand dcmd = new DataCommand();
		dcmd.setDbmodel(condpane.getDbmodel());
		req.addCommand(dcmd);
		ParamCommand pc = new ParamCommand();
		getOtherParamcommand(pc);
		req.addCommand(pc);
		try
		{
			setWaitcursor();
			ServerResponse resp = SendHelper.sendRequest(req);
			if(!resp.getCommand().startsWith("+OK"))
			{
				ErrorManager.showError(resp.getCommand());
				return -1;
			}
			DataCommand respdcmd = (DataCommand)resp.commandAt(1);
			cashdatadm =  respdcmd.getDbmodel();
			
			DataCommand respdcmd1 = (DataCommand)resp.commandAt(2);
			glaccountdm = respdcmd1.getDbmodel();
			
			// Clears the old visible rows before rebuilding from the new cached data.
			dbmodel.clearAll();
			reBuildTableDBModel();
			dataChanged();
			
		} catch (Exception e)
		{
			logger.error("error", e);
			ErrorManager.showError(e.getMessage());
			return -1;
		}
		finally
		{
			setDefaultcursor();
		}
		return 0;
	}
	/**
	 * Reads every filter from row 0 after form2dbmodel. At least one mode must be checked, the
	 * checked mode's range must be filled, and a currency is required. A date of "0000-00-00"
	 * counts as empty. byperiod and bydate are compared directly, so a null value there would
	 * throw.
	 */
	protected boolean beforequery()
	{
		condpane.form2dbmodel();
		String byperiod = condpane.getDbmodel().getItemValue(0, "byperiod");
		String saccyear = condpane.getDbmodel().getItemValue(0, "saccyear");
		String saccmonth = condpane.getDbmodel().getItemValue(0, "saccmonth");
		String eaccyear = condpane.getDbmodel().getItemValue(0, "eaccyear");
		String eaccmonth = condpane.getDbmodel().getItemValue(0, "eaccmonth");
		String sdate = condpane.getDbmodel().getItemValue(0, "sdate");
		String edate = condpane.getDbmodel().getItemValue(0, "edate");
		String fmid = condpane.getDbmodel().getItemValue(0, "fmid");
		String bydate = condpane.getDbmodel().getItemValue(0, "bydate");
		if(!byperiod.equals("1") && !bydate.equals("1"))
		{
			ErrorManager.showError("提示:请选择筛选方式，按期间或者按日期!");
			return false;
		}
		if(byperiod.equals("1"))
		{
			if(saccyear == null || saccyear.equals("")||saccmonth == null||saccmonth.equals("")||
					eaccyear == null || eaccyear.equals("")||eaccmonth == null|| eaccmonth.equals(""))
			{
				ErrorManager.showError("提示:按期间范围筛选，必须填写起始期间和结束期间!");
				return false;
			}
		}
		if(bydate.equals("1"))
		{
			
			if(sdate == null || sdate.equals("")||sdate.equals("0000-00-00") ||edate == null|| edate.equals("")||edate.equals("0000-00-00"))
			{
				ErrorManager.showError("提示:按日期范围筛选，必须填写起始日期和截止日期!");
				return false;
			}
		}
		if(fmid == null || fmid.equals("") )
		{
			ErrorManager.showError("提示:币别不能为空!");
			return false;
		}
		return true;
	}
	
	/**
	 * Registers this class with CompFactory under COMPNAME so the framework can create it by name.
	 */
	public static void main(String[] args) {
		CompFactory.registryNewcompinfo(COMPNAME, "表格", "总账.附表项目", AttflowAccountComp.class.getName());
	}

	/**
	 * Aggregates cashdatadm into alldm. When the selected currency equals com_fmid, every line is
	 * kept and its attamount is summed. Otherwise only lines whose fmid matches are kept, and
	 * attforamount is summed. A line also needs ispost "1" unless unrec is "1", and usestatus "1"
	 * unless stoprec is "1". Example: unrec "0" drops an unposted line even if its currency
	 * matches.
	 */
	protected void reBuildTableDBModel()
	{
		super.reBuildTableDBModel();
		condpane.form2dbmodel();
		//处理数据结构 
		//把 cashdatadm 的数据 根据合并条件放到 alldm 中
		alldm = new AttflowAccountmodel();
		alldm.clearAll();
		alldmmap.clear();
		dbmodel.clearAll();
		
		String fmid = condpane.getDbmodel().getItemValue(0, "fmid");
		String unrec = condpane.getDbmodel().getItemValue(0, "unrec");
		String stoprec = condpane.getDbmodel().getItemValue(0, "stoprec");
		// The empty-data path returns before glaccountdm is touched, leaving dbmodel cleared.
		if(cashdatadm==null || cashdatadm.getRowCount()==0)
		{
			dataChanged();
			return ;
		}
		boolean comflag = false;
		int cashcount = cashdatadm.getRowCount();
		glaccountdm.getRowCount();
		// This local shadows the field but is fetched for the same account set.
		FormoneyManager fmmgr = FormoneyManager.getInstance(getAccountsetid());
		String com_fmid = fmmgr.getCom_fmid();
		for(int i=0;i<cashcount;i++)
		{
			String tmpfmid = cashdatadm.getItemValue(i, "fmid");
			// fmid does not change inside the loop, so comflag is either set on every pass or on
			// none.
			if(!fmid.equals(com_fmid))
			{
				if (!fmid.equals(tmpfmid))
					continue;
			}
			else
				comflag = true;
			String voucherid = cashdatadm.getItemValue(i, "voucherid");
			String accountid = cashdatadm.getItemValue(i, "accountid");
			String accountcode = cashdatadm.getItemValue(i, "accountcode");
			String accountname = cashdatadm.getItemValue(i, "accountname");
			String tovoucherdtlid = cashdatadm.getItemValue(i, "tovoucherdtlid");
			String toaccountid = cashdatadm.getItemValue(i, "toaccountid");
			String toaccountcode = cashdatadm.getItemValue(i, "toaccountcode");
			String toaccountname = cashdatadm.getItemValue(i, "toaccountname");
			String usestatus = cashdatadm.getItemValue(i, "usestatus");
			String foramount = cashdatadm.getItemValue(i, "attforamount");
			String amount = cashdatadm.getItemValue(i, "attamount");
			String ispost = cashdatadm.getItemValue(i, "ispost");
			String accountstage = cashdatadm.getItemValue(i, "mainaccountstage");
			String todirc = cashdatadm.getItemValue(i, "todirc");
			
			// Lines pass this check only if unposted lines are allowed or the line is posted.
			if((unrec.equals("1") || ispost.equals("1")))
			{
				if((stoprec.equals("1") || usestatus.equals("1")))
				{
					//按科目合并
					String key = accountcode;
					String frt = alldmmap.get(key);
					// frt is the alldm row already holding this account code, or null on the first
					// line for that code.
					appendalldm(todirc,comflag,voucherid,tovoucherdtlid,toaccountid,toaccountcode,toaccountname,foramount,amount,accountstage,frt,accountid,accountcode,accountname);
				}
			}
		}
		Showtablemodel();
		dataChanged();
	}
	/**
	 * When frt names an existing row, the amount is added to that row's cost at 2 decimals.
	 * Otherwise the line's identifiers go into row r, which is marked as a leaf and recorded in
	 * alldmmap under its code. Either way, Doglaccount then adds the same amount to every ancestor
	 * code.
	 */
	protected void appendalldm(String dirc,boolean comflag,String voucherid,String tovoucherdtlid,String toaccountid,String toaccountcode,String toaccountname,String foramount,String amount,String accountstage,String frt,String accountid,String accountcode,String accountname)
	{
		int r= alldm.getRowCount();
		alldm.appendRow();
		alldm.setItemValue(r, "dirc", dirc);
		if(frt!=null && !frt.equals(""))
		{
			//累加
			int tor = Integer.valueOf(frt);
			if(comflag)
				alldm.setItemValue(tor, "cost", DecimalHelper.add(alldm.getItemValue(tor, "cost"), amount, 2));
			else
				alldm.setItemValue(tor, "cost", DecimalHelper.add(alldm.getItemValue(tor, "cost"), foramount, 2));
		}
		else
		{
			alldm.setItemValue(r, "toaccountid", toaccountid);
			alldm.setItemValue(r, "toaccountname", toaccountname);
			alldm.setItemValue(r, "accountid",accountid);
			alldm.setItemValue(r, "accountcode",accountcode);
			alldm.setItemValue(r, "accountname",accountname);
			//本位币 或 原币 金额
			if(comflag)
				alldm.setItemValue(r, "cost", amount);
			else
				alldm.setItemValue(r, "cost", foramount);
			alldm.setItemValue(r, "voucherid", voucherid);
			alldm.setItemValue(r, "tovoucherdtlid", tovoucherdtlid);
			alldm.setItemValue(r, "toaccountcode", toaccountcode);
			alldm.setItemValue(r, "mainaccountstage", accountstage);
			alldm.setItemValue(r, "isleaf", "1");
			String key = accountcode;
			alldmmap.put(key, String.valueOf(r));
		}
		Doglaccount(dirc,comflag,voucherid,tovoucherdtlid,toaccountid,toaccountcode,toaccountname,foramount,amount,accountstage,accountid,accountcode,accountname);
	}
	//补充上级科目行并累加金额
	protected void Doglaccount(String dirc,boolean comflag,String voucherid,String tovoucherdtlid,String toaccountid,String toaccountcode,String toaccountname,String foramount,String amount,String accountstage,String accountid,String accountcode,String accountname)
	{
		// Walks the dotted prefixes of the code, excluding the full code itself. Example: for
		// "1001.01.03" the prefixes are "1001" and then "1001.01", and each gets the amount added.
		// A code without "." has no ancestors and changes nothing. The index is rebuilt on every
		// call, before any lookup.
		String [] glindex = {"accountcode"};
		this.glaccountdm.createIndex(glindex);
		int ldex = accountcode.lastIndexOf(".");
		if(ldex>=0)
		{
			String [] code = accountcode.split("\\.");
			String tmpcode = "";
			for(int i=0;i<code.length-1;i++)
			{
				if(tmpcode.equals(""))
					tmpcode = code[i];
				else
					tmpcode = tmpcode + "." + code[i];
				String key = tmpcode;
				String frt = alldmmap.get(key);
				if(frt!=null && !frt.equals(""))
				{
					//累加
					int tor = Integer.valueOf(frt);
					if(comflag)
						alldm.setItemValue(tor, "cost", DecimalHelper.add(alldm.getItemValue(tor, "cost"), amount, 2));
					else
						alldm.setItemValue(tor, "cost", DecimalHelper.add(alldm.getItemValue(tor, "cost"), foramount, 2));
				}else
				{
					// A prefix seen for the first time gets a new non-leaf row built from the
					// matching glaccountdm account. Its alldmmap entry means later lines only add
					// to that row.
					int [] glt = this.glaccountdm.searchByindex(new String[]{tmpcode});
					if(glt!=null && glt.length>0)
					{
						int r= alldm.getRowCount();
						alldm.appendRow();
						alldm.setItemValue(r, "dirc", dirc);
						alldm.setItemValue(r, "accountid", this.glaccountdm.getItemValue(glt[0], "accountid"));
						alldm.setItemValue(r, "accountname",this.glaccountdm.getItemValue(glt[0], "accountname"));
						
						//本位币 或 原币 金额
						if(comflag)
							alldm.setItemValue(r, "cost", amount);
						else
							alldm.setItemValue(r, "cost", foramount);
						alldm.setItemValue(r, "voucherid", voucherid);
						alldm.setItemValue(r, "tovoucherdtlid", tovoucherdtlid);
						alldm.setItemValue(r, "accountcode", this.glaccountdm.getItemValue(glt[0], "accountcode"));
						alldm.setItemValue(r, "mainaccountstage", this.glaccountdm.getItemValue(glt[0], "accountstage"));
						alldm.setItemValue(r, "isleaf", "0");
						String key0 = this.glaccountdm.getItemValue(glt[0], "accountcode");
						alldmmap.put(key0, String.valueOf(r));
					}
					else
					{
						// Without a matching account, this prefix gets no row and its amount is
						// not accumulated.
						logger.error("没有找到对应的总账科目编码");
					}
				}
				
			}
		}
	
	}

	/**
	 * Only rows whose mainaccountstage is "1" are copied, so the table opens with top-level
	 * accounts. The name column shows "code-name". Deeper rows appear only through
	 * expannextaccount.
	 */
	protected void Showtablemodel()
	{
		dbmodel.clearAll();
		String[] stage = {"mainaccountstage"};
		alldm.createIndex(stage);
		int [] rows = alldm.searchByindex(new String[]{"1"});
		if(rows!=null && rows.length>0)
		{
			for(int i=0;i<rows.length;i++)
			{
				int lr = dbmodel.getRowCount();
				dbmodel.appendRow();
				dbmodel.setItemValue(lr, "accountid", alldm.getItemValue(rows[i], "accountid"));
				dbmodel.setItemValue(lr, "accountcode", alldm.getItemValue(rows[i], "accountcode"));
				dbmodel.setItemValue(lr, "accountname", alldm.getItemValue(rows[i], "accountcode")+"-"+alldm.getItemValue(rows[i], "accountname"));
				dbmodel.setItemValue(lr, "cost", alldm.getItemValue(rows[i], "cost"));
				dbmodel.setItemValue(lr, "voucherid",alldm.getItemValue(rows[i], "voucherid"));
				dbmodel.setItemValue(lr, "mainaccountstage",alldm.getItemValue(rows[i], "mainaccountstage"));
				dbmodel.setItemValue(lr, "isleaf",alldm.getItemValue(rows[i], "isleaf"));
			}
		}
	}
	/**
	 * Inserts the direct children of the selected non-leaf, unexpanded row just below it, in alldm
	 * order. A child is an alldm row whose code contains the selected code and whose stage is one
	 * higher. Example: row 3 with code "1001" and stage "1" receives each stage-"2" row containing
	 * "1001" at rows 4, 5 and so on. expandflag is set only when at least one child is found.
	 */
	protected void expannextaccount()
	{
		int row = table.getRow();
		if(row<0)
			return ;
		String accountcode = dbmodel.getItemValue(row, "accountcode");
		String accountstage=dbmodel.getItemValue(row, "mainaccountstage");
		String isleaf=dbmodel.getItemValue(row, "isleaf");
		String expandflag=dbmodel.getItemValue(row, "expandflag");
		if(expandflag.equals("1"))
			return;
		if(isleaf.equals("1"))
			return;
		int allcount = alldm.getRowCount();
		int j=1;
		for(int i=0;i<allcount;i++)
		{
			String tmaccountcode = alldm.getItemValue(i, "accountcode");
			String tmpaccountstage=alldm.getItemValue(i, "mainaccountstage");
			String tmpisleaf=alldm.getItemValue(i, "isleaf");
			// DecimalHelper.add with 0 decimals turns stage "1" into "2" for a plain string
			// comparison.
			if (!tmaccountcode.equals(accountcode) && tmaccountcode.indexOf(accountcode) >= 0
					&& tmpaccountstage.equals(DecimalHelper.add(accountstage, "1", 0)))
			{
				// 找到下级科目
				dbmodel.setItemValue(row, "expandflag", "1");
				// The new record is sized by alldm's column count, and bindDbmodel then fills it
				// from alldm row i.
				RecordTrunk rec = new RecordTrunk(alldm.getColumnCount());
				dbmodel.getDataVector().insertElementAt(rec, row+j);
				dbmodel.bindDbmodel(alldm, i, row+j);
				// The indent prefix is stored in tabbank so that to-account and auxiliary rows
				// under this child can extend it.
				String bank = tabbank(tmpaccountstage);
				dbmodel.setItemValue(row+j, "accountname", bank+alldm.getItemValue(i, "accountcode")+"-"+alldm.getItemValue(i, "accountname"));
				dbmodel.setItemValue(row+j, "tabbank",bank);
				j++;
			}
		}
		dataChanged();
	}
	/**
	 * Works only on an expanded selected row. It clears that row's expandflag and removes the
	 * following rows whose code contains the selected code.
	 */
	protected void delexpand()
	{
		int row = table.getRow();
		if(row<0)
			return ;
		String expandflag=dbmodel.getItemValue(row, "expandflag");
		String accountcode = dbmodel.getItemValue(row, "accountcode");
		String accountstage=dbmodel.getItemValue(row, "mainaccountstage");
		String isleaf=dbmodel.getItemValue(row, "isleaf");
		String toaccountflag=dbmodel.getItemValue(row, "toaccountflag");
		if(!expandflag.equals("1"))
			return ;
		int rowcount =  dbmodel.getRowCount();
		ArrayList<Integer> allindex = new ArrayList<Integer>();
		dbmodel.setItemValue(row, "expandflag", "0");
		// The bound is re-read on every pass because rows are removed inside the loop.
		for(int i=row+1;i<dbmodel.getRowCount();i++)
		{
			String tmaccountcode = dbmodel.getItemValue(i, "accountcode");
			String tmpaccountstage=dbmodel.getItemValue(i, "mainaccountstage");
			String tmpisleaf=dbmodel.getItemValue(i, "isleaf");
			// Every later row whose accountcode contains the selected code is removed, up to the
			// next to-account row when a to-account row is collapsed. This covers
			// nested child rows, and also the to-account, auxiliary and flow-item rows, because
			// those carry the same accountcode.
			if(toaccountflag.equals("1") && dbmodel.getItemValue(i, "toaccountflag").equals("1") && tmpisleaf.equals("1"))
				break;
			if (tmaccountcode.indexOf(accountcode) >= 0)
			{
				dbmodel.removeRow(i);
				// Stepping back keeps the row that shifted into position i from being skipped.
				i--;
			}
		}
		dataChanged();
	}
	/**
	 * Returns two spaces per stage level, with none for stage 1 or a blank stage. Example: stage
	 * "3" gives six spaces. A non-numeric stage makes Integer.valueOf throw.
	 */
	protected String tabbank( String tmpaccountstage)
	{
		String sb="";
		if(tmpaccountstage==null || tmpaccountstage.equals(""))
			return sb;
		int stage = Integer.valueOf(tmpaccountstage);
		if(stage==1)
			return sb;
		for(int i=0;i<stage;i++)
			sb=sb+"  ";
		return sb;
	}
	/**
	 * The passed row only decides the direction. Both delexpand and expannextaccount act on
	 * table.getRow().
	 */
	protected void mouse2click(int row)
	{
		if(row<0)
			return;
		String expandflag = dbmodel.getItemValue(row, "expandflag");
		if(expandflag.equals("1"))
			delexpand();
		else
			expannextaccount();
	}
	
	/**
	 * Only to-account rows can be expanded by auxiliary item. After setVisible returns, the
	 * dialog's isOk result decides whether its rows are bound into auxdb and passed to extbyaux.
	 */
	protected void showauxdlg()
	{
		int row = table.getRow();
		if(row<0)
			return ;
		
		String toaccountflag=dbmodel.getItemValue(row, "toaccountflag");
		if(!toaccountflag.equals("1")){
			ErrorManager.showError("提示:必须选择对方科目进行核算展开!");
			return;
		}
		
		//弹出核算项目选择界面
		DBTableModel auxdb = new TcashAuxDbmodel();
		TcashAuxDlg dlg = new TcashAuxDlg(auxdb);
		dlg.pack();
		dlg.setVisible(true);
		if(dlg.isOk())
		{
			DBTableModel dm = dlg.getAuxPaneDbmodel();
			auxdb.clearAll();
			auxdb.bindMemds(dm);
			extbyaux(auxdb,row);
			dataChanged();
		}
		
	}
	/**
	 * Exactly one selected auxiliary row is accepted. The first flag set to "1", checked in the
	 * order department, company, employee, goods, project, picks auxflag 1 to 5 and the matching
	 * code range. Any existing expansion of the row is collapsed first.
	 */
	protected void extbyaux(DBTableModel dm ,int row)
	{
		int count = dm.getRowCount();
		
		if(count<=0)
			return;
		if(count>1)
		{
			ErrorManager.showError("提示：选择核算属性错误，只能选择其中一种核算展开！");
			return;
		}
		//删除原来的展开
		delexpand();
		//得到核算类型 生成核算数据
		int auxflag = 0;
		String deptflag =dm.getItemValue(0, "deptflag");
		String companyflag =dm.getItemValue(0, "companyflag");
		String employeeflag =dm.getItemValue(0, "employeeflag");
		String goodsflag =dm.getItemValue(0, "goodsflag");
		String projectflag =dm.getItemValue(0, "projectflag");
		if(deptflag.equals("1"))
		{
			String sdeptcode=dm.getItemValue(0, "sdeptcode");
			String edeptcode=dm.getItemValue(0, "edeptcode");
			auxflag =1;
			auxexpand(auxflag,sdeptcode,edeptcode,row);
		}else if(companyflag.equals("1"))
		{
			String scompanycode=dm.getItemValue(0, "scompanycode");
			String ecompanycode=dm.getItemValue(0, "ecompanycode");
			auxflag =2;
			auxexpand(auxflag,scompanycode,ecompanycode,row);
		}else if(employeeflag.equals("1"))
		{
			String semployeecode=dm.getItemValue(0, "semployeecode");
			String eemployeecode=dm.getItemValue(0, "eemployeecode");
			auxflag =3;
			auxexpand(auxflag,semployeecode,eemployeecode,row);
		}else if(goodsflag.equals("1"))
		{
			String sgoodscode=dm.getItemValue(0, "sgoodscode");
			String egoodscode=dm.getItemValue(0, "egoodscode");
			auxflag =4;
			auxexpand(auxflag,sgoodscode,egoodscode,row);
		}else if(projectflag.equals("1"))
		{
			String sprojectcode=dm.getItemValue(0, "sprojectcode");
			String eprojectcode=dm.getItemValue(0, "eprojectcode");
			auxflag =5;
			auxexpand(auxflag,sprojectcode,eprojectcode,row);
		}
		else
		{
			logger.error("不支持此种核算类型。。");
			return ; 
		}
}
	/**
	 * Looks up the auxiliary ids in the code range and the cashdatadm lines matching the row's
	 * account and to-account. It sums the filtered amounts for each id and inserts a row for each
	 * nonzero sum. Example: two matching lines for id 7 with 12.50 and 7.50 produce one row
	 * costing 20.00. An id whose lines sum to 0 gets no row. The inserted rows follow HashMap
	 * iteration order.
	 */
	protected void auxexpand(int auxflag,String scode,String ecode,int row)
	{
		/*
		 * 1.不显示合计为零的核算
		 * 2.根据核算ID 得到 核算code 在行上面进行递增显示
		*/
		// 得到核算编码
		Map<String,String> auxmap = new HashMap<String,String>();
		auxmap = getcode(auxflag,scode,ecode);
		if(auxmap==null || auxmap.size()==0)
			return;
		String colname="";
		String colid="";
		String colcode="";
		if(auxflag==1)
		{
			//部门
			colid="deptid";
			colname="deptname";
			colcode="deptcode";
		}else if(auxflag==2)
		{
			//单位
			colid="companyid";
			colname="companyname";
			colcode="companycode";
		}else if(auxflag==3)
		{
			//职员
			colid="employeeid";
			colname="employeename";
			colcode="employeecode";
		}else if(auxflag==4)
		{
			//商品
			colid="goodsid";
			colname="goodsname";
			colcode="goodscode";
		}else if(auxflag==5)
		{
			//项目
			colid="projectid";
			colname="projectname";
			colcode="projectcode";
		}else
		{
			logger.error("不支持此种核算类型");
			return ;
		}
		String toaccountcode=table.getDbmodel().getItemValue(row, "toaccountcode");
		String accountcode=table.getDbmodel().getItemValue(row, "accountcode");
		String accountid=table.getDbmodel().getItemValue(row, "accountid");
		String toaccountid=table.getDbmodel().getItemValue(row, "toaccountid");
		String toaccountname=table.getDbmodel().getItemValue(row, "toaccountname");
		String tabbank=table.getDbmodel().getItemValue(row, "tabbank");
		String fmid =condpane.getDbmodel().getItemValue(0, "fmid");
		String unrec = condpane.getDbmodel().getItemValue(0, "unrec");
		String stoprec = condpane.getDbmodel().getItemValue(0, "stoprec");
		String com_fmid = fmmgr.getCom_fmid();
		boolean comflag = false;
		// Same currency rule as reBuildTableDBModel: base-currency selection means every line
		// counts, with attamount.
		if(!fmid.equals(com_fmid))
			comflag=false;
		else
			comflag=true;
		
		//添加
		String[] index={"accountcode","toaccountcode"};
		this.cashdatadm.createIndex(index);
		// Lookup on the account code and to-account code pair. With no matching lines, nothing is
		// inserted and expandflag stays unchanged.
		int [] larr = cashdatadm.searchByindex(new String[]{accountcode,toaccountcode});
		if(larr==null || larr.length==0)
			return ;
		//map 是 核算id和name
		int j =1;
		for (Map.Entry<String, String> entry:auxmap.entrySet())
		{
		    String id = entry.getKey();
		    String name =entry.getValue();
		    
		    String auxsum="0";
		    String tmpfmid="";
		    //计算合并金额
		    for(int i=0;i<larr.length;i++)
		    {
		    	tmpfmid = cashdatadm.getItemValue(larr[i], "fmid");
		    	String foramount = cashdatadm.getItemValue(larr[i], "attforamount");
		    	String amount = cashdatadm.getItemValue(larr[i], "attamount");
		    	String ispost = cashdatadm.getItemValue(larr[i], "ispost");
		    	String usestatus = cashdatadm.getItemValue(larr[i], "usestatus");
		    	// colid names the cashdatadm column holding this auxiliary type's id.
		    	String axid =cashdatadm.getItemValue(larr[i], colid);
		    	if((comflag || fmid.equals(tmpfmid)) && (unrec.equals("1") || ispost.equals("1")))
		    	{
		    		if((stoprec.equals("1") || usestatus.equals("1")))
		    		{
		    			if(id.equals(axid))
		    			{
		    				
		    				if(comflag)
		    					auxsum=DecimalHelper.add(auxsum, amount, 2);
		    				else
		    					auxsum=DecimalHelper.add(auxsum, foramount, 2);
		    			}
		    		}
		    	}
		    }
		    if(DecimalHelper.comparaDecimal(auxsum, "0")!=0)
		    {
		    	// 增加行
				RecordTrunk rec = new RecordTrunk(dbmodel.getColumnCount());
				dbmodel.getDataVector().insertElementAt(rec, row+j);
				//锁定显示同 科目 核算 但是 对方科目和金额显示相应的增加
		    	dbmodel.setItemValue(row+j, "accountid", accountid);
				dbmodel.setItemValue(row+j, "accountcode", accountcode);
				// The label indents two spaces beyond the parent's tabbank. The stored tabbank
				// grows the same way, for any further nesting.
				dbmodel.setItemValue(row+j, "accountname","  "+tabbank+toaccountcode+"-"+toaccountname+"("+name+")");
				dbmodel.setItemValue(row+j, "cost", auxsum);
				dbmodel.setItemValue(row+j, "toaccountcode", toaccountcode);
				dbmodel.setItemValue(row+j, "toaccountid", toaccountid);
				dbmodel.setItemValue(row+j, "auxflag", String.valueOf(auxflag));
				dbmodel.setItemValue(row+j, "auxid", id);
				dbmodel.setItemValue(row+j, "tabbank","  "+tabbank);
				j++;
				dbmodel.setItemValue(row, "expandflag", "1");//标记展开
		    }
		}
			
	}
	/**
	 * 获得核算类的编码id和name
	 */
	protected Map<String, String> getcode(int auxflag,String scode,String ecode)
	{
		String table ="";
		String colname="";
		String colid="";
		String colcode="";
		if(auxflag==1)
		{
			//部门
			table="pub_company";
			colcode="companycode";
			colid="companyid";
			colname="companyname";
		}else if(auxflag==2)
		{
			//单位
			table="pub_company";
			colcode="companycode";
			colid="companyid";
			colname="companyname";
		}else if(auxflag==3)
		{
			//职员
			table="pub_employee";
			colcode="employeecode";
			colid="employeeid";
			colname="employeename";
		}else if(auxflag==4)
		{
			//商品
			table="pub_goods";
			colcode="goodscode";
			colid="goodsid";
			colname="goodsname";
		}else if(auxflag==5)
		{
			//项目
			table="pub_project";
			colcode="projectcode";
			colid="projectid";
			colname="projectname";
		}else
		{
			logger.error("不支持此种核算类型！");
			return null;
		}
		RemoteSelectHelper sh = new RemoteSelectHelper(table);
		if(auxflag == 1)
			sh.addparam("nvl(selfflag,0)", "=", "1",RemoteSelectHelper.NUMBER);
		else if(auxflag == 2)
			sh.addparam("nvl(selfflag,0)", "<>", "1",RemoteSelectHelper.NUMBER);
		sh.addparam(colcode, ">=", scode, RemoteSelectHelper.VARCHAR);
		sh.addparam(colcode, "<=", ecode, RemoteSelectHelper.VARCHAR);
		DBTableModel dm = null;
		try {
			dm = sh.select();
		} catch (Exception e) {
			logger.error(e.getMessage());
			ErrorManager.showError(e.getMessage());
			return null;
		} 
		if(dm==null || dm.getRowCount()==0)
			return null;
		Map<String,String> auxmap = new HashMap<String,String>();
		for(int i=0;i<dm.getRowCount();i++)
		{
			String id = dm.getItemValue(i, colid);
			String name = dm.getItemValue(i, colname);
			String code = dm.getItemValue(i,colcode);
			auxmap.put(id, code+"-"+name);
		}
		return auxmap;
	}
	/**
	 * The row's toaccountflag. Auxiliary rows always belong to one to-account, so they are
	 * filtered by it as well and get "1".
	 */
	private String toAccountFlag(int row)
	{
		String auxflag = dbmodel.getItemValue(row, "auxflag");
		if(!auxflag.equals("") && !auxflag.equals("0"))
			return "1";
		return dbmodel.getItemValue(row, "toaccountflag");
	}
	/**
	 * Groups the selected row's account lines by attached flow item, with blank ids collected
	 * under the key "NOCASH". The currency, posting and usage filters apply, plus a to-account
	 * filter for to-account or auxiliary rows and an aux-id filter for auxiliary rows. The first
	 * pass collects the distinct items and labels, the second sums each item. Only leaf or
	 * auxiliary rows are accepted.
	 */
	protected void expanbycash()
	{
		int row = table.getRow();
		if(row<0)
			return ;
		TAccountInfo info = null;
		String isleaf = dbmodel.getItemValue(row, "isleaf");
		String auxflag = dbmodel.getItemValue(row, "auxflag");
		String auxid = dbmodel.getItemValue(row, "auxid");
		String toaccountcode=table.getDbmodel().getItemValue(row, "toaccountcode");
		String accountcode=table.getDbmodel().getItemValue(row, "accountcode");
		String accountid=table.getDbmodel().getItemValue(row, "accountid");
		String toaccountid=table.getDbmodel().getItemValue(row, "toaccountid");
		String toaccountname=table.getDbmodel().getItemValue(row, "toaccountname");
		String accountname=table.getDbmodel().getItemValue(row, "accountname");
		String tabbank=table.getDbmodel().getItemValue(row, "tabbank");
		String toaccountflag = toAccountFlag(row);
		String tmpname="";
		String cost="";
		
		String fmid =condpane.getDbmodel().getItemValue(0, "fmid");
		String unrec = condpane.getDbmodel().getItemValue(0, "unrec");
		String stoprec = condpane.getDbmodel().getItemValue(0, "stoprec");
		String com_fmid = fmmgr.getCom_fmid();
		String colid ="";
		// For rows without an auxiliary type, colid stays empty, tmpauxid stays "" and the aux-id
		// filter below is never applied.
		if(auxflag.equals("1"))
			colid="deptid";
		else if(auxflag.equals("2"))
			colid="companyid";
		else if(auxflag.equals("3"))
			colid="employeeid";
		else if(auxflag.equals("4"))
			colid="goodsid";
		else if(auxflag.equals("5"))
			colid="projectid";
		else
			logger.error("不支持此种核算类型");
		boolean comflag = false;
		if(!fmid.equals(com_fmid))
			comflag=false;
		else
			comflag=true;
		
		if (!isleaf.equals("1")&&(auxflag==null || auxflag.equals("") || auxflag.equals("0")))
		{
			ErrorManager.showError("提示:必须选择明细科目进行附表项目展开!");
			return;
		}
		// The collapse only removes rows after the selected one, so row still points to the same
		// line afterwards.
		delexpand();
		String[] index={"accountcode"};
		this.cashdatadm.createIndex(index);
		int [] arr = cashdatadm.searchByindex(new String[]{accountcode});
		if(arr==null || arr.length==0)
			return ;
		Map<String,String> cashmap = new HashMap<String,String>();
		for(int i=0;i<arr.length;i++)
		{
			//1.得到附表项目id
			String cashattflowid=cashdatadm.getItemValue(arr[i], "cashattflowid");
			String cashattflowcode=cashdatadm.getItemValue(arr[i], "cashattflowcode");
			String cashattflowname=cashdatadm.getItemValue(arr[i], "cashattflowname");
			String tmpfmid=cashdatadm.getItemValue(arr[i], "fmid");
			String ispost=cashdatadm.getItemValue(arr[i], "ispost");
			String usestatus=cashdatadm.getItemValue(arr[i], "usestatus");
			String tmpauxid="";
			if(colid!=null && !colid.equals(""))
				tmpauxid=cashdatadm.getItemValue(arr[i], colid);
			String tmptoaccountcode=cashdatadm.getItemValue(arr[i], "toaccountcode");
			String tmpaccountcode=cashdatadm.getItemValue(arr[i], "accountcode");
			String  tmpaccountid=cashdatadm.getItemValue(arr[i], "accountid");
			String tmptoaccountid=cashdatadm.getItemValue(arr[i], "toaccountid");
			String tmptoaccountname=cashdatadm.getItemValue(arr[i], "toaccountname");
			//添加条件  统计核算
			if((comflag || fmid.equals(tmpfmid)) && (unrec.equals("1") || ispost.equals("1")))
			{
				if((stoprec.equals("1") || usestatus.equals("1")))
				{
					if(toaccountflag.equals("1"))
					{
						if(!toaccountcode.equals(tmptoaccountcode))
							continue;
					}
					if(auxflag!=null && !auxflag.equals(""))
					{
						if(auxflag.equals("0"))
						{
							
						}else
						{
							if(!auxid.equals(tmpauxid))
								continue;
						}
						
					}
					String value = "";
					if(cashattflowid==null ||cashattflowid.equals(""))
					{
						// The same "NOCASH" substitution in the second pass makes unassigned lines
						// sum under this key. The inserted row carries "NOCASH" as its
						// cashattflowid, which the assign and cancel requests later send.
						cashattflowid = "NOCASH";
						value="未处理附表项目";
					}
					else
					{
						value=cashattflowcode + "-"+cashattflowname;
					}
					if(!cashmap.containsKey(cashattflowid))
					{
						cashmap.put(cashattflowid, value);
					}
					
				}	
			}
		}
		if(cashmap==null ||cashmap.size()==0)
			return ;
		
		int  j=1;
		for (Map.Entry<String, String> entry:cashmap.entrySet())
		{
		    String cashattflowid = entry.getKey();
		    String value =entry.getValue();
		    String sumcost ="";
		    //求和
		    for(int i=0;i<arr.length;i++)
			{
		    	String tmpcashattflowid=cashdatadm.getItemValue(arr[i], "cashattflowid");
		    	String foramount = cashdatadm.getItemValue(arr[i], "attforamount");
		    	String amount = cashdatadm.getItemValue(arr[i], "attamount");
		    	String tmpfmid = cashdatadm.getItemValue(arr[i], "fmid");
		    	String ispost = cashdatadm.getItemValue(arr[i], "ispost");
		    	String usestatus = cashdatadm.getItemValue(arr[i], "usestatus");
		    	String tmpauxid="";
				if(colid!=null && !colid.equals(""))
					tmpauxid=cashdatadm.getItemValue(arr[i], colid);
		    	String tmptoaccountcode=cashdatadm.getItemValue(arr[i], "toaccountcode");
				String tmpaccountcode=cashdatadm.getItemValue(arr[i], "accountcode");
				String  tmpaccountid=cashdatadm.getItemValue(arr[i], "accountid");
				String tmptoaccountid=cashdatadm.getItemValue(arr[i], "toaccountid");
				String tmptoaccountname=cashdatadm.getItemValue(arr[i], "toaccountname");
		    	if((comflag || fmid.equals(tmpfmid)) && (unrec.equals("1") || ispost.equals("1")))
		    	{
		    		if((stoprec.equals("1") || usestatus.equals("1")))
		    		{
		    			if(toaccountflag.equals("1"))
						{
							if(!toaccountcode.equals(tmptoaccountcode))
								continue;
						}
						if(auxflag!=null && !auxflag.equals(""))
						{
							if(auxflag.equals("0"))
							{
								
							}else
							{
								if(!auxid.equals(tmpauxid))
									continue;
							}
							
						}
		    			if(tmpcashattflowid==null || tmpcashattflowid.equals(""))
		    				tmpcashattflowid = "NOCASH";
		    			if(cashattflowid.equals(tmpcashattflowid)){
		    			
		    			if(comflag)
							sumcost=DecimalHelper.add(sumcost, amount, 2);
						else
							sumcost=DecimalHelper.add(sumcost, foramount, 2);
		    			}
		    		}
		    	}
			}
			RecordTrunk rec = new RecordTrunk(dbmodel.getColumnCount());
			dbmodel.getDataVector().insertElementAt(rec, row+j);
			//锁定显示同 科目 核算 但是 对方科目和金额显示相应的增加
			dbmodel.setItemValue(row+j, "toaccountcode", toaccountcode);
			dbmodel.setItemValue(row, "expandflag", "1");//标记展开
			dbmodel.setItemValue(row+j, "cashattflowid", cashattflowid);
	    	dbmodel.setItemValue(row+j, "accountid", accountid);
			dbmodel.setItemValue(row+j, "accountcode", accountcode);
			dbmodel.setItemValue(row+j, "accountname", "  "+accountname+":"+value);
			dbmodel.setItemValue(row+j, "cost", sumcost);
			dbmodel.setItemValue(row+j, "toaccountid", toaccountid);
			dbmodel.setItemValue(row+j, "toaccountname", toaccountname);
			// Flow rows are marked as to-account rows, so toAccountFlag reports "1" for them and
			// the server requests built from them include the to-account filter.
			dbmodel.setItemValue(row+j, "toaccountflag", "1");
			j++;
		}
	}
	/**
	 * 选择附表项目
	 */
	protected void showcashflowdlg()
	{
		int row = table.getRow();
		if(row<0)
			return ;
		String isleaf = this.dbmodel.getItemValue(row, "isleaf");
		String expandflag = this.dbmodel.getItemValue(row, "expandflag");
		String dirc = this.dbmodel.getItemValue(row, "dirc");
		String cashattflowid =this.dbmodel.getItemValue(row, "cashattflowid");
		//字段auxid以及 auxflag
		String  auxid=this.dbmodel.getItemValue(row, "auxid");
		String auxflag=dbmodel.getItemValue(row, "auxflag");
		
		String accountcode=this.table.getDbmodel().getItemValue(row, "accountcode");
		String accountid=this.table.getDbmodel().getItemValue(row, "accountid");
		String toaccountid=this.table.getDbmodel().getItemValue(row, "toaccountid");
		String toaccountname=this.table.getDbmodel().getItemValue(row, "toaccountname");
		String accountname=this.table.getDbmodel().getItemValue(row, "accountname");
		String toaccountflag = toAccountFlag(row);
		// A non-leaf row is accepted only when it is an auxiliary or flow-item row.
		if(!isleaf.equals("1")&&(auxid==null || auxid.equals("")) && (cashattflowid==null || cashattflowid.equals("")))
		{
			ErrorManager.showError("提示:必须选择明细科目进行指定!");
			return ;
		}
		
		// Any answer other than Yes, including closing the dialog, aborts.
		int r =  JOptionPane.showConfirmDialog(null, "此操作将会用所选则的附表项目替换选定行所包含的所有凭证的附表项目，是否继续？", "提示", JOptionPane.YES_NO_OPTION);
		if(r!=JOptionPane.YES_OPTION)
			return;
		Pagedefine page =Pagefactory.createPage("总账.现金流量项目");
		TcashSelectflowitemDlg flowdlg = new TcashSelectflowitemDlg(page,false);
		flowdlg.pack();
		flowdlg.setVisible(true);
		if(!flowdlg.isOk())
			return ;
		// This local table shadows the component's own table field for the rest of the method.
		CEditableTable table = flowdlg.getcoltable();
		table.setReadonly(true);
		DBTableModel dm = table.getDbmodel();
		if(dm==null || dm.getRowCount()==0)
			return;
		if(table.getRow()<0)
			return ;
		int crow=table.getRow();
		String isatt = dm.getItemValue(crow, "isatt");
		if(!isatt.equals("1"))
		{
			ErrorManager.showError("提示:只能选择附表项目!");
			return ;
		}
		String cisleaf = dm.getItemValue(crow, "isleaf");
		if(!cisleaf.equals("1"))
		{
			ErrorManager.showError("提示:必须选择最明细的 项目!");
			return ;
		}
		//选择的现金流量id
		String slectcashflowid = dm.getItemValue(crow, "cashflowid");
		String cashflowcode = dm.getItemValue(crow, "cashflowcode");
		
		ClientRequest req = new ClientRequest("GL:附表项目更新现金流量项目");
		DataCommand dc = new DataCommand();
		dc.setDbmodel(condpane.getDbmodel());
		req.addCommand(dc);
		ParamCommand pc = new ParamCommand();
		pc.addParam("accountcode", accountcode);
		pc.addParam("toaccountid", toaccountid);
		pc.addParam("accountid", accountid);
		pc.addParam("toaccountflag", toaccountflag);
		pc.addParam("cashattflowid", cashattflowid);
		pc.addParam("cashflowcode", cashflowcode);
		pc.addParam("slectcashflowid", slectcashflowid);
		pc.addParam("auxflag", auxflag);
		pc.addParam("auxid", auxid);
		
		req.addCommand(pc);
		try
		{
			setWaitcursor();
			ServerResponse resp = SendHelper.sendRequest(req);
			if(!resp.getCommand().startsWith("+OK"))
			{
				ErrorManager.showError(resp.getCommand());
				return ;
			}
			CMessageDialog.infoMessage("提示", "附表项目指定成功，请重新查询后查看已经指定的项目!");
			
		} catch (Exception e)
		{
			logger.error("error", e);
			ErrorManager.showError(e.getMessage());
			return ;
		}
		finally
		{
			setDefaultcursor();
		}
	}
	/**
	 * Uses the same row check and confirmation as showcashflowdlg, then sends the row's
	 * identifiers without a chosen flow item. The visible data stays unchanged until the user
	 * queries again.
	 */
	protected void cancashflow()
	{
		int row = table.getRow();
		if(row<0)
			return ;
		String isleaf = this.dbmodel.getItemValue(row, "isleaf");
		String expandflag = this.dbmodel.getItemValue(row, "expandflag");
		String cashattflowid =this.dbmodel.getItemValue(row, "cashattflowid");
		//字段auxid以及 auxflag
		String  auxid=this.dbmodel.getItemValue(row, "auxid");
		String auxflag=dbmodel.getItemValue(row, "auxflag");
		if(!isleaf.equals("1")&&(auxid==null || auxid.equals("")) && (cashattflowid==null || cashattflowid.equals("")))
		{
			ErrorManager.showError("提示:必须选择明细科目进行指定!");
			return ;
		}
		
		String toaccountcode=this.table.getDbmodel().getItemValue(row, "toaccountcode");
		String accountcode=this.table.getDbmodel().getItemValue(row, "accountcode");
		String accountid=this.table.getDbmodel().getItemValue(row, "accountid");
		String toaccountid=this.table.getDbmodel().getItemValue(row, "toaccountid");
		String toaccountname=this.table.getDbmodel().getItemValue(row, "toaccountname");
		String accountname=this.table.getDbmodel().getItemValue(row, "accountname");
		String toaccountflag = toAccountFlag(row);
		
		int r =  JOptionPane.showConfirmDialog(null, "此操作将会取消选定行所包含的所有凭证的附表项目，是否继续？", "提示", JOptionPane.YES_NO_OPTION);
		if(r!=JOptionPane.YES_OPTION)
			return;
		ClientRequest req = new ClientRequest("GL:取消附表项目设置");
		DataCommand dc = new DataCommand();
		dc.setDbmodel(condpane.getDbmodel());
		req.addCommand(dc);
		ParamCommand pc = new ParamCommand();
		pc.addParam("accountcode", accountcode);
		pc.addParam("toaccountid", toaccountid);
		pc.addParam("toaccountflag", toaccountflag);
		pc.addParam("cashattflowid", cashattflowid);
		pc.addParam("auxflag", auxflag);
		pc.addParam("auxid", auxid);
		req.addCommand(pc);
		try
		{
			setWaitcursor();
			ServerResponse resp = SendHelper.sendRequest(req);
			if(!resp.getCommand().startsWith("+OK"))
			{
				ErrorManager.showError(resp.getCommand());
				return ;
			}
			CMessageDialog.infoMessage("提示", "附表项目取消成功，请重新查询后查看!");
			
		} catch (Exception e)
		{
			logger.error("error", e);
			ErrorManager.showError(e.getMessage());
			return ;
		}
		finally
		{
			setDefaultcursor();
		}
	}
	/**
	 * Groups the selected leaf account's cashdatadm lines by to-account, keyed as
	 * "accountcode:toaccountcode", and inserts one row per key below the selection. Later lines
	 * with the same key add their amount to that row. Lines with a blank to-account are skipped.
	 * The collapse runs before the to-account and auxiliary checks, so such a row is collapsed but
	 * not re-expanded.
	 */
	protected void expanbytoaccount()
	{
		int row = table.getRow();
		String cost ="";
		String fmid =condpane.getDbmodel().getItemValue(0, "fmid");
		String unrec = condpane.getDbmodel().getItemValue(0, "unrec");
		String stoprec = condpane.getDbmodel().getItemValue(0, "stoprec");
		String com_fmid = fmmgr.getCom_fmid();
		boolean comflag = false;
		Map<String,String> map = new HashMap<String,String>();
		if(row<0)
			return ;
		if(com_fmid.equals(fmid))
			comflag=true;
		else
			comflag=false;
		String isleaf = dbmodel.getItemValue(row, "isleaf");
		if(!isleaf.equals("1"))
		{
			ErrorManager.showError("提示:必须选择明细科目进行对方科目展开!");
			return ;
		}
		delexpand();
		String accountcode = dbmodel.getItemValue(row, "accountcode");
		String accountid = dbmodel.getItemValue(row, "accountid");
		String mainaccountstage = dbmodel.getItemValue(row, "mainaccountstage");
		String toaccountflag = dbmodel.getItemValue(row, "toaccountflag");
		String auxid = dbmodel.getItemValue(row, "auxid");
		if(cashdatadm==null || cashdatadm.getRowCount()==0)
			return;
		if(toaccountflag.equals("1"))
			return;
		if(auxid!=null && !auxid.equals(""))
			return;
		String[] index = {"accountcode"};
		this.cashdatadm.createIndex(index);
		int [] frt = cashdatadm.searchByindex(new String[]{accountcode});
		if(frt==null || frt.length==0)
			return ;
		int j=1;
		for(int i=0;i<frt.length;i++)
		{
			String toaccountcode=cashdatadm.getItemValue(frt[i], "toaccountcode");
			String toaccountname = cashdatadm.getItemValue(frt[i], "toaccountname");
			String toaccountid = cashdatadm.getItemValue(frt[i], "toaccountid");
			String voucherid = cashdatadm.getItemValue(frt[i], "voucherid");
			String tovoucherdtlid= cashdatadm.getItemValue(frt[i], "tovoucherdtlid");
			String attforamount=cashdatadm.getItemValue(frt[i], "attforamount");
			String attamount=cashdatadm.getItemValue(frt[i], "attamount");
			String tmpfmid=cashdatadm.getItemValue(frt[i], "fmid");
			String ispost=cashdatadm.getItemValue(frt[i], "ispost");
			String usestatus=cashdatadm.getItemValue(frt[i], "usestatus");
			//添加条件
			if(toaccountcode!=null && !toaccountcode.equals(""))
			{
				if((comflag || fmid.equals(tmpfmid)) && (unrec.equals("1") || ispost.equals("1")))
				{
					if((stoprec.equals("1") || usestatus.equals("1")))
					{
					
					String key= accountcode+":"+toaccountcode;
					//判断是否有合并 的
					if(map!=null && map.containsKey(key))
					{
						// Rows are always inserted below the earlier ones, at row+j, so an index
						// stored in map keeps pointing at the same row.
						String value =map.get(key);
						int torow =Integer.valueOf(value);
						if(comflag)
							dbmodel.setItemValue(torow, "cost", DecimalHelper.add(dbmodel.getItemValue(torow, "cost"), attamount,2)); 
						else
							dbmodel.setItemValue(torow, "cost", DecimalHelper.add(dbmodel.getItemValue(torow, "cost"), attforamount,2)); 
					}
					else
					{
						RecordTrunk rec = new RecordTrunk(dbmodel.getColumnCount());
						dbmodel.getDataVector().insertElementAt(rec, row+j);
						//锁定显示同 科目 核算 但是 对方科目和金额显示相应的增加
					
							dbmodel.setItemValue(row+j, "accountcode", accountcode);
							dbmodel.setItemValue(row+j, "accountid", accountid);
							dbmodel.setItemValue(row+j, "accountname", "  "+tabbank(mainaccountstage)+toaccountcode+"-"+toaccountname);
						if(comflag)
							dbmodel.setItemValue(row+j, "cost", attamount);
						else
							dbmodel.setItemValue(row+j, "cost", attforamount);
						dbmodel.setItemValue(row+j, "tabbank", "  "+tabbank(mainaccountstage));
						dbmodel.setItemValue(row+j, "toaccountid", toaccountid);
						dbmodel.setItemValue(row+j, "toaccountcode", toaccountcode);
						dbmodel.setItemValue(row+j, "toaccountname", toaccountname);
						dbmodel.setItemValue(row+j, "voucherid", voucherid);
						dbmodel.setItemValue(row+j, "tovoucherdtlid", tovoucherdtlid);
						dbmodel.setItemValue(row+j, "toaccountflag", "1");
						// Marking to-account rows as leaves lets expanbycash accept them. It also
						// lets delexpand stop at the next to-account row when a to-account row is
						// collapsed.
						dbmodel.setItemValue(row+j, "isleaf", "1");//标志叶子
						dbmodel.setItemValue(row, "expandflag", "1");//标记展开
						//map<key,row>
						map.put(key, String.valueOf(row+j));
						j++;
						}
					}
				}
			}
		}
		dataChanged();
	}

    /**
     * Needs a selected row. It opens the cash-flow query page through RunFreepageHelper, casts the
     * named component to CashFlowQryComp and hands it this component and the condition model. A
     * component of another type would make the cast throw.
     */
    private void opencashqry(){
    	int row=this.getRow();if (row<0) return ;
    	SplitpagerunJpane runpage=RunFreepageHelper.onRun("1", "CWBB", "XJLLCX", "总账.现金流量查询");
    	CashFlowQryComp editcomp=(CashFlowQryComp)runpage.getSplitpane().getCompmanager().getComp("总账.现金流量查询");
        editcomp.setrefcomp(this, condpane.getDbmodel(), 2);
    }
	@Override
	public boolean isCalcLabel() {
		return false;
	}
	

}
