/*
 * Applies the rules of a common-voucher page that has three components: query, master and entry.
 * installMethod resolves the three components from the method's parameters and subscribes to their
 * events. onCompevent then sends each event to a handler, picked by the component that raised it
 * and by the event name. Master rows get default values when added and are checked before save.
 * Entry rows are renumbered, checked and sorted before save. Edits to entry cells keep the
 * quantity, currency, rate and auxiliary-accounting columns in step with each other.
 */
package com.callebex.tfn.gl.client.comusevou;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfn.manager.account.TAccountManager;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;

import javax.swing.JPanel;

import org.apache.log4j.Category;

public class ComuseMethod extends CompmethodDefine {

	/**
	 * methodname goes to the superclass constructor; the three param_comp names are the keys used
	 * both to declare the parameters and to read their values back.
	 */
	public static final String methodname="总账:常用凭证专属方法";
	public static final String desc="常用凭证逻辑控制";
	public static final String param_comp0="常用凭证查询元件";
	public static final String param_comp1="常用凭证总单元件";
	public static final String param_comp2="常用凭证分录元件";
	Category logger=Category.getInstance(ComuseMethod.class);
	/**
	 * The three component fields stay null until installMethod resolves them, and onCompevent
	 * dereferences comp_master and comp_entry, so installMethod must succeed before any event
	 * arrives.
	 */
	private ISppaneComponent comp_master;
	private ISppaneComponent comp_entry;
	private ISppaneComponent comp_query;

	
	public ComuseMethod()
	{
		super(methodname);
		// Parameters are registered in a fixed order: query, then master, then entry.
		addParam(new CompnameParam(param_comp0));
		addParam(new CompnameParam(param_comp1));
		addParam(new CompnameParam(param_comp2));

	}

	public String getDesc(){
		return desc;
	}

	/**
	 * Each of the three component parameters gets a component-name picker; any other parameter
	 * name returns null.
	 */
	public JPanel setupParamUI(SpcompManager compmgr,IParamsetupListener listener,String paramname)
	{
		if(paramname.equals(param_comp0)||paramname.equals(param_comp1)||paramname.equals(param_comp2))
		{
			SelectcompnamePane pane=new SelectcompnamePane(compmgr,listener,
				this.getParam(paramname),null);
			return pane;
		}
		return null;
	}
	/**
	 * Components are resolved in the order query, master, entry. The first missing one is logged
	 * and returns -1, so later fields stay null and no listener is installed.
	 */
	public int installMethod(ISpCompmanager compmgr)
	{
		super.installMethod(compmgr);
		
		comp_query=compmgr.getComp(getParamvalue(param_comp0));
		if(comp_query==null)
		{
			logger.error("找不到元件"+param_comp0);
			return -1;
		}
		addRelatecomp(comp_query);
		
		comp_master=compmgr.getComp(getParamvalue(param_comp1));
		if(comp_master==null)
		{
			logger.error("找不到元件"+param_comp1);
			return -1;
		}
		addRelatecomp(comp_master);

		comp_entry=compmgr.getComp(getParamvalue(param_comp2));
		if(comp_entry==null)
		{
			logger.error("找不到元件"+param_comp2);
			return -1;
		}
		addRelatecomp(comp_entry);
		
		// The page-initialisation event carries an empty component name, and onCompevent has no
		// branch for it, so it falls through to the final return 0.
		compmgr.installCompeventListener("页面初始化后","",this);
		compmgr.installCompeventListener("命令:新增记录后",comp_master.getCompname(),this);
		compmgr.installCompeventListener("数据项已修改后",comp_entry.getCompname(),this);
		compmgr.installCompeventListener("命令:保存前",comp_master.getCompname(),this);
		compmgr.installCompeventListener("命令:保存前",comp_entry.getCompname(),this);
		compmgr.installCompeventListener("检查表格列能否编辑",comp_entry.getCompname(),this);
		return 0;
	}
	
	/**
	 * An event is matched first by its component and then by its name; any combination without a
	 * handler returns 0.
	 */
	public int onCompevent(ISppaneComponent eventcomp,CompEventDefine event)
	{
		String  eventname=event.getEventname();
		if(comp_master.equals(eventcomp)){
			if(eventname.equals("命令:新增记录后")) return onMasterAfterAdd();
			if(eventname.equals("命令:保存前")) return onMasterBeforeSave();
		}
		else if(comp_entry.equals(eventcomp)){
			if(eventname.equals("数据项已修改后")) return onEntryAfterItem(event);
			if(eventname.equals("命令:保存前")) return this.onEntryBoforeSave(event);
			if(eventname.equals("检查表格列能否编辑")) {
				String colname=event.getParamvalue("列名");
				// Only the fmid and exchangerate columns go through the check; every other column
				// returns 0 at once, and a negative row returns -1.
				if(!colname.equals("fmid")&&!colname.equals("exchangerate"))	return 0;
				int row=Integer.parseInt(event.getParamvalue("行"));
				if(row<0) return -1;
				return Beforetableedit(row);
			}
			
		}
		return 0;
	}
	/**
	 * Returns 0 only when the row has a non-zero accountid, that account exists, and its foreign
	 * id equals the all-currency id from FormoneyManager. For example, accountid "0" gives -1, and
	 * so does an account tied to a single currency.
	 */
	private int Beforetableedit(int row) {
		String allid=FormoneyManager.getInstance(this.getAccountsetid()).getAll_fmid();
		String accountid=comp_entry.getItemvalue(row,"accountid");
		if(DecimalHelper.comparaDecimal(accountid,"0")==0) return -1;
		TAccountInfo accinfo=TAccountManager.getInstance(this.getAccountsetid()).getAccountInfo(accountid);
		if(accinfo==null) return -1;
		String curid=accinfo.getForeignid();
		if(curid.equals(allid))return 0;
		else return -1;
	}

	/**
	 * Checks only master rows whose database status is non-zero, so rows with status 0 are
	 * skipped. Checking stops at the first empty name or voucher type, and the message shows the
	 * row as 1-based, so index 2 is reported as row 3.
	 */
	private int onMasterBeforeSave() {
		String  vouchername="";
		String vouchertypeid="";
		if(comp_master==null||comp_master.getRowcount()==0){
			ErrorManager.showError("没有要保存的数据!");
			return -1;
		}
		for(int row=0;row<comp_master.getRowcount();row++)
		{
			int flag=comp_master.getDbmodel().getdbStatus(row);
			if(flag!=0)
			{
				vouchername=comp_master.getDbmodel().getItemValue(row,"vouchername");
				if(vouchername==null||vouchername.length()==0)
				{
					CMessageDialog.errorMessage("错误","方案 第"+(row+1)+"行，信息项【凭证名称】不能为空!");
					return -1;
				}
				vouchertypeid=comp_master.getDbmodel().getItemValue(row,"vouchertypeid");
				if(vouchertypeid==null||vouchertypeid.length()==0)
				{
					CMessageDialog.errorMessage("错误","方案 第"+(row+1)+"行，信息项【凭证字】不能为空!");
					return -1;
				}
			}
		}
		return 0;
	}


	/**
	 * 分录页面检查
	 */
	private int onEntryBoforeSave(CompEventDefine event) {
		// An entry needs at least two rows; a single row is rejected before any renumbering.
		if(comp_entry.getRowcount()<2){
			CMessageDialog.errorMessage("错误","分录至少要有两条!");
			return -1;
		}	
		for(int row=0;row<comp_entry.getRowcount();row++)
		{
			//分录号修改
			String  rownum=String.valueOf(row);
			// commodityid is overwritten with the row index as text, so row 0 gets "0". The sort
			// below orders rows by this value. Rows before a failing row have already been
			// renumbered and marked changed when -1 is returned.
			comp_entry.getDbmodel().setItemValue(row,"commodityid",rownum);
			comp_entry.dataChanged(row);

			String accountid=comp_entry.getItemvalue(row,"accountid");
			// accountid is compared as a decimal, so "0" means no account is chosen.
			if(DecimalHelper.comparaDecimal(accountid,"0")==0)
			{
				CMessageDialog.errorMessage("错误","分录 第"+(row+1)+"行,科目必须填写!");
				return -1;
			}
			String debit=comp_entry.getDbmodel().getItemValue(row,"debit");
			String credit=comp_entry.getDbmodel().getItemValue(row,"credit");
			// The row is rejected only when both debit and credit are non-zero; a row where both
			// are zero passes.
			if(DecimalHelper.comparaDecimal(debit,"0")!=0&&DecimalHelper.comparaDecimal(credit,"0")!=0)
			{
				CMessageDialog.errorMessage("错误","分录 第"+(row+1)+"行,借贷不能同时有值!");
				return -1;
			}
		}
		
	    // 分录重新排序
		try {
		// A failed sort is only logged, and the save still goes on with 0.
		comp_entry.getDbmodel().sort("commodityid:asc");
		}
		catch (Exception e) {
			logger.error(e);
		}
		return 0;
	}
	private int onMasterAfterAdd() {
		// Defaults are written to the current master row, and then dataChanged refreshes that row.
		int row=comp_master.getRow();
		comp_master.getDbmodel().setItemValue(row,"accountsetid",this.getAccountsetid());
		comp_master.getDbmodel().setItemValue(row,"inputmanid",TUserinfo.getCurrentoperator().getOperatorid());	
		comp_master.getDbmodel().setItemValue(row,"usestatus","1");
		comp_master.getDbmodel().setItemValue(row,"isshare","0");
		comp_master.dataChanged(row);
		return 0;
	}
	private int onEntryAfterItem(CompEventDefine event) {
		
		String colname=event.getParamvalue("列名");
		// The row, column and value come from the event parameters as strings, and the row is
		// parsed with parseInt.
		int row=Integer.parseInt(event.getParamvalue("行"));
		String value=event.getParamvalue("值");
		if(colname.equals("accountid")){
			onAccountidChanged(value,row);
		}
		// Entering a credit or debit quantity copies it into unitqty and clears the quantity on
		// the opposite side.
		if(colname.equals("creditqty")) {
			comp_entry.getDbmodel().setItemValue(row,"unitqty",value);
			comp_entry.getDbmodel().setItemValue(row,"debitqty",null);
		}
		if(colname.equals("debitqty")) {
			comp_entry.getDbmodel().setItemValue(row,"unitqty",value);
			comp_entry.getDbmodel().setItemValue(row,"creditqty",null);
		}
		
		// unitqty is copied to whichever side has a non-zero amount; if both debit and credit are
		// non-zero, both quantities get the value.
		if(colname.equals("unitqty")) {
			String debit=comp_entry.getDbmodel().getItemValue(row,"debit");
			if(DecimalHelper.comparaDecimal(debit,"0")!=0){
				comp_entry.getDbmodel().setItemValue(row,"debitqty",value);
			}
			String credit=comp_entry.getDbmodel().getItemValue(row,"credit");
			if(DecimalHelper.comparaDecimal(credit,"0")!=0){
				comp_entry.getDbmodel().setItemValue(row,"creditqty",value);
			}

		}
		//外币汇率
		if(colname.equals("fmid")){
			// The exchange rate is looked up with the current operator's account set, not with
			// getAccountsetid().
			String fmid=comp_entry.getDbmodel().getItemValue(row,"fmid");
			String exchangerate=
				FormoneyManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).searchFormoneyByid(fmid,"exchange");
			comp_entry.getDbmodel().setItemValue(row,"exchangerate",exchangerate);
		}
		
		return 0;
	}
	
	/**
	 * A null or unknown account clears fmid and accounting and stops there. Otherwise fmid and
	 * exchangerate are set from the account's currency, accounting is set from its flags, and the
	 * auxiliary columns are cleared before the dialog may open.
	 */
	private void onAccountidChanged(String accountid, int row) {
		if(accountid==null)
		{
			//没有科目
			setAccountInfo(row,"","");
			return;
		}
		TAccountInfo accinfo= TAccountManager.getInstance(getAccountsetid()).getAccountInfo(accountid);

		if(accinfo==null)
		{
			//没有科目
			setAccountInfo(row,"","");
			return;
		}
        
		String fmid=accinfo.getForeignid();
		String allid=FormoneyManager.getInstance(this.getAccountsetid()).getAll_fmid();
		String curid=FormoneyManager.getInstance(this.getAccountsetid()).getCur_fmid();
		// For an all-currency account, fmid becomes the current currency id and exchangerate is
		// left as it was. Otherwise the rate is read from row 0 of that currency's model.
		if(fmid.equals(allid)){
			comp_entry.getDbmodel().setItemValue(row,"fmid",curid);
		}
		else {
			comp_entry.getDbmodel().setItemValue(row,"fmid",fmid);
			comp_entry.getDbmodel().setItemValue(row,"exchangerate",
					FormoneyManager.getInstance(getAccountsetid()).getSignForeignDbmodel(fmid).getItemValue(0,"exchange"));
		}
       
		comp_entry.getDbmodel().setItemValue(row,"accounting","0");

		// The order of these eleven flags differs from cols1; they are only tested for whether any
		// is true, and one true flag sets accounting to "1".
		boolean[] flags=new boolean[]{
				accinfo.isDeptflag(),
				accinfo.isCompanyflag(),
				accinfo.isEmployeeflag(),
				accinfo.isGoodsflag(),
				accinfo.isProjectflag(),
				accinfo.isExt1flag(),
				accinfo.isExt2flag(),
				accinfo.isExt3flag(),
				accinfo.isExt4flag(),
				accinfo.isExt5flag(),
				accinfo.isExt6flag(),
		};
		for(int i=0;i<flags.length;i++)
		{
			if(flags[i]){
				comp_entry.getDbmodel().setItemValue(row,"accounting","1");
				break;
			}
		}
		String[] cols1=new String[]{
				"companyid",
				"employeeid",
				"deptid",
				"goodsid",
				"projectid",
				"ext1id",
				"ext2id",
				"ext3id",
				"ext4id",
				"ext5id",
				"ext6id",
		};

		for(int i=0;i<cols1.length;i++)
		{
			// Every auxiliary id column is reset to an empty string, including those the new
			// account does not use.
			comp_entry.getDbmodel().setItemValue(row,cols1[i],"");
		}
		comp_entry.dataChanged(row);
		
		// accounting is read back from the model, which was set to "1" above only when some flag
		// was true.
		if(comp_entry.getDbmodel().getItemValue(row,"accounting").equals("1")){
			onAccounting(accinfo,row);
		}	
	}
	/**
	 * Writes fmid and accounting for the row and refreshes it; both are called with empty strings
	 * when there is no account.
	 */
	private void setAccountInfo(int row,String fmid,String accounting) {
 
		comp_entry.getDbmodel().setItemValue(row,"fmid",fmid);
		comp_entry.getDbmodel().setItemValue(row,"accounting",accounting);
		comp_entry.dataChanged(row);
		
	}
	/**
	 * The dialog gets the entry's data model and row to edit directly. Any exception while packing
	 * or showing it is only printed.
	 */
	private void onAccounting(TAccountInfo accinfo,int row) {
		if(row<0)return;
		AuxPaneDlg dlg=new AuxPaneDlg(accinfo,comp_entry.getDbmodel(),row);
		try {
			dlg.pack();
			dlg.setVisible(true);	
		}	catch(Exception e) {
			e.printStackTrace();
		}
		
	}

}
