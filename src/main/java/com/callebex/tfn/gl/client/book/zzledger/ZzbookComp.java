/*
 * Query component for the general ledger that connects ZzLedgerTable to the query flow of
 * BookBaseComp. createDbmodel and createTable build the model and the grid. switchColumn rebuilds
 * the right-hand columns from the input pane's cbqty and fmid values. setResultDatamodel creates
 * the ZZBookEditor that rebuildData and reCalcData need; both return early until a result has
 * arrived. Print and detail-ledger commands arrive as events, and a double click on a row also
 * opens the detail ledger.
 */
package com.callebex.tfn.gl.client.book.zzledger;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookBaseComp;
import com.callebex.tfn.gl.client.book.bookprint.ZzPrint;
import com.callebex.tfn.gl.client.book.relational.QueryHelper;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;

import java.awt.Color;
import java.util.HashMap;

import javax.swing.JLabel;

import org.apache.log4j.Category;

/** 总账分类账元件 */
public class ZzbookComp extends BookBaseComp {

	Category logger = Category.getInstance(ZzbookComp.class);

	/********** 常量定义 *********/
	public static final String COMPNAME = "总账.账簿.总分类账查询元件";
	ZZBookEditor editor = null;

	JLabel jlb = null;
	
	/** 输入条件面板所有操作权限相关联 */
	protected HashMap<String, String> cmdmap = new HashMap<String, String>();

	public ZzbookComp() {
		compname = COMPNAME;
		comptype = "表格";
		compdesc = "总分类账查询";

		initComp();

		loadcmdmap();
	}

	public static ZzbookComp createComp() {
		ZzbookComp comp = new ZzbookComp();

		return comp;
	}

	@Override
	protected void createTable() {
		accounttable = new ZzLedgerTable(accountdbmodel);
	}

	/**
	 * 创建归属表字段
	 */
	@Override
	protected void createDbmodel() {
		// The model gets the currency list from the composite dropdown, so fmmgr must already be
		// set when this hook runs.
		accountdbmodel = new ZzbookDBModel(fmmgr.getDropdownDBModel(FormoneyManager.FM_DROPDOWN_COM));
	}

	/**
	 * 查询处理命令
	 */
	@Override
	protected String queryCommand() {
		return "GL:查询总分类账";
	}

	/**
	 * 数量、金额切换
	 */
	@Override
	protected void switchColumn() {

		// Pending edits are committed and copied into the input model before cbqty and fmid are
		// read from it.
		inputcondpane.stopEdit();
		inputcondpane.form2dbmodel();

		accountdbmodel.clearAll();
		this.accounttable.getLeftdbmodel().clearAll();
		this.accounttable.getRightdbmodel().clearAll();
		//数量金额标识
		String cbqty = inputcondpane.getDbmodel().getItemValue(0, "cbqty");
		//获取表格币别
		String fmid = inputcondpane.getDbmodel().getItemValue(0, "fmid");
		// An empty currency choice falls back to all-currency mode.
		if(fmid == null || fmid.length() == 0) {
			fmid = fmmgr.getAll_fmid();
		}

		ZzLedgerTable ztable = (ZzLedgerTable) accounttable;

		// 创建表格
		DBTableModel newdm = ztable.createDyndbmodel(auxdb, cbqty.equals("1"),fmid,fmmgr);
		// The new right model is bound to accountdbmodel before it replaces the old right model
		// and the table's model.
		newdm.bindMemds(accountdbmodel);

		this.accounttable.setRightdbmodel(newdm);
		this.accounttable.getRighttable().setModel(newdm);
		this.accounttable.getRighttable().resetEditprop();
		this.accounttable.getRighttable().setReadonly(true);

		// Hiding the "ur" columns and setting the header groups happen after the new model is
		// installed, because both work on the new column names.
		ztable.removeDyntablecolumn();
		ztable.setBookMergeendcol(cbqty.equals("1"),fmid,fmmgr);
	}

	/**
	 * 根据参数重新生成，最终打印等用的数据（对数据进行单据模板定义）
	 */
	@Override
	protected void rebuildData() {
		// The editor stays null until the first query result, so nothing can be rebuilt before a
		// query.
		if (this.editor == null) return ;
		
		//设置明细模板
		this.editor.onBuildBookDataModel(inputcondpane.getDbmodel());
	}

	/**
	 * 按输入的参数重新计算
	 */
	@Override
	protected void reCalcData() {
		if (this.editor == null) return ;
		
		//生成数据
		DBTableModel dm = editor.onBuildBookData(inputcondpane.getDbmodel());

		//重新设置表格数据和刷新
		accountdbmodel.clearAll();
		// The data is replaced in place, and then both halves are refreshed and resized to fit it.
		accountdbmodel.bindMemds(dm);
		this.accounttable.dbmodelChanged();
		this.accounttable.getLefttable().autoSize();
		this.accounttable.getRighttable().autoSize();
	}
	
	@Override
	protected int onPage() {
		
		// This is the default text; addInfo replaces it whenever the auxiliary selection is
		// confirmed.
		jlb = new JLabel("不过滤辅助核算");
		jlb.setForeground(new Color(230,230,230));
		jlb.setName("信息");
		inputcondpane.add(jlb);
		
		return super.onPage();
	}
	
	@Override
	protected void onBookAuxOK() {
		
		// The label is updated before the base handling runs; for example, rows named 部门 and 项目
		// produce "过滤核算项目：部门,项目".
		this.addInfo();
		super.onBookAuxOK();
	}

	private void addInfo() {
		String infos = "";
		if(auxdb != null && auxdb.getRowCount() > 0) {
			for(int r = 0;r<auxdb.getRowCount();r++) {
				
				if(infos.length() == 0 ) {
					infos = "过滤核算项目：" +  auxdb.getItemValue(r, "auxname");
				}else {
					infos = infos +  ","  + auxdb.getItemValue(r, "auxname");
				}
			}
		}
		
		// infos is never null here; an empty string means no auxiliary rows, so the default text
		// is shown.
		if(infos == null || infos.length() == 0) {
			infos = "不过滤辅助核算";
		}
		
		if(this.jlb != null) {
			this.jlb.setText(infos);
		}
	}

	/**
	 * 设置查询结果记录集
	 */
	@Override
	protected void setResultDatamodel(ServerResponse resp) {
		
		super.setResultDatamodel(resp);

		//数据集
		editor = new ZZBookEditor(this.getBookObject());
	}

	/**
	 * 初始化的时候加载所有需要的操作按钮执行的命令
	 */
	protected void loadcmdmap() {
		cmdmap.clear();

		cmdmap.put("账簿打印", "");
		// The print entry maps to an empty permission code, while the detail view maps to its
		// button constant.
		cmdmap.put("查看明细账", AuthConstant.button_zzrpt_zfl_viewdtl);

	}

	/**
	 * 查询输入框所有操作按钮都与此相关联
	 */
	@Override
	public HashMap<String, String> getHanldeMap() {
		return cmdmap;
	}

	/**
	 * 元件事件处理
	 */
	@Override
	public int onEventHandle(CompEventDefine event) {
		String eventname = event.getEventname();

		// Only the "命令:发送请求" event is handled here, and it returns 0 even for an unmatched key;
		// every other event goes to the base class.
		if (eventname.equals("命令:发送请求")) {
			String key = event.getParamvalue("事件名");
			if (key.equals("账簿打印")) {
				this.setWaitcursor();
				(new ZzPrint()).bookprint(this,accountdbmodel,inputcondpane.getDbmodel());
				this.setDefaultcursor();
			}else if (key.equals("查看明细账")) {
				this.onQueryMXLedger();
			}
			return 0;
		} else {
			
			return super.onEventHandle(event);
		}
	}
	
	/**
	 * 双击展开明细账
	 */
	@Override
	protected void onMouse2Click() {
		
		super.onMouse2Click();
		
		this.onQueryMXLedger();
	}
	
	private void onQueryMXLedger() {
		
		int row = accounttable.getRow();
		// A negative row means no row is selected.
		if(row < 0) return ;
		
		inputcondpane.form2dbmodel();
		
		String accountsetid = this.getAccountsetid();
		String accyear = accountdbmodel.getItemValue(row, "accyear");
		String accmonth = accountdbmodel.getItemValue(row, "accmonth");
		
		// The row's year and month are passed as both the start and end period, so the detail
		// ledger covers that one period.
		QueryHelper.onRelateQueryMXledger(accountdbmodel, row, inputcondpane.getDbmodel(), auxdb, accountsetid, accyear, accmonth, accyear, accmonth);
	}

	public static Compbase createComp_2() {
	
		return ZzbookComp.createComp();
	}

}
