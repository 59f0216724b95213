/*
 * Drives the inventory accounting opening-balance edit page for the current account set.
 * doInitialPage refuses to open when the business system is already checked out or its start
 * period is missing, otherwise it loads the saved rows. Toolbar commands reach onKeycmdHandler and
 * open a dialog or run a server request: filling rows from ticked stock-initialization data,
 * appointing accounts, the opening check, and generating general ledger opening balances. The
 * item-change and row-change hooks keep quantity and money columns in step and enable the
 * auxiliary-attribute and batch columns per goods. onCheckSaveDbmodel blocks saving rows that lack
 * a required batch or auxiliary attribute.
 */
package com.callebex.tfn.sk.init;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendhelpwithThread;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.base.tfnhelper.BusiStartHelper;
import com.callebex.tfn.base.tfnhelper.GoodsManger;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

import java.math.BigDecimal;
import java.util.HashMap;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;

public class InStinitController extends STEditmodeController {

	Category logger=Category.getInstance(InStinitController.class);
	
	/**
	 * These strings are compared with the incoming command in onKeycmdHandler and serve as keys in
	 * methodauthmap.
	 */
	private static String cmd_creskinit="由库存初始化生成";
	private static String cmd_appointaccount="指定存货核算科目";
	private static String cmd_sk_initcheck="期初检查";
	private static String cmd_sk_genglbalance="生成总账";
	@Override
	public void onInitAuthmap() {
		// Only three commands get a permission entry; the opening-check command has none here.
		methodauthmap.put(cmd_creskinit, AuthConstant.button_st_init_creskinit);
		methodauthmap.put(cmd_appointaccount, AuthConstant.button_sk_appointaccount);
		methodauthmap.put(cmd_sk_genglbalance, AuthConstant.button_sk_genglbalance);
		super.onInitAuthmap();
	}
	
	@Override
	protected void onKeycmdHandler(String cmd) {
		// Matched commands run their handler, and every command, matched or not, is still passed
		// on to the superclass.
		if(cmd.equals(cmd_creskinit)){
			creskinit();
		}else if(cmd.equals(cmd_appointaccount)){
			appointaccount();
		}else if(cmd.equals(cmd_sk_initcheck)){
			onCheckInit();
		}else if(cmd.equals(cmd_sk_genglbalance)){
			onGenGLBalance();
		}
		super.onKeycmdHandler(cmd);
	}

	/**
	 * 期初检查
	 */
	private void onCheckInit() {
		// The dialog loads its own data while being built; nothing is read back from it after it
		// closes.
		CheckInitDlg dlg=new CheckInitDlg();
		dlg.pack();	
		dlg.setVisible(true);
		
		if (!dlg.isOk())return;
	}
	/**
	 * 生成总账期初
	 */
	private void onGenGLBalance() {
		/*存货核算期初明细*/
		
		RemoteSelectHelper rsh=new RemoteSelectHelper("t_sk_rem_init");
		// Loads every opening-balance detail row of the current account set, so that goods without
		// an inventory account can be found before posting.
		rsh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		DBTableModel dm=null;
		try {
			dm=rsh.select();
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError("查询存货核算期初明细失败:"+e.getMessage());
			return;
		}
		
		//通过明细判断是否有科目未指定
		String goodsid="";
		DBTableModel goodsdm=null;
		String goodsname="";
		String goodsaccountid="";
		StringBuffer sb=new StringBuffer();
		HashMap<String,String> map=new HashMap<String ,String>();
		for(int row=0;row<dm.getRowCount();row++){
			goodsid=dm.getItemValue(row, "goodsid");
			// Each goods id is looked up once, even when it appears in several detail rows, for
			// example in several stores.
			if(map.containsKey(goodsid)){
				continue;
			}else{
				map.put(goodsid, goodsid);
			}
			/*得到货品的存货核算科目*/
			rsh=new RemoteSelectHelper("pub_goods");
			rsh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
			rsh.addparam("goodsid", goodsid);
			try {
				goodsdm=rsh.select();
			} catch (Exception e) {
				logger.error(e);
				ErrorManager.showError("查询货品存货核算科目失败:"+e.getMessage());
				return;
			}
			// Only the first returned goods row is read.
			goodsaccountid=goodsdm.getItemValue(0, "goodsaccountid");
			goodsname=goodsdm.getItemValue(0, "goodsname");
			if(goodsaccountid.equals("")||goodsaccountid.length()==0){
				// A comma follows every name except one taken from the last detail row; when that
				// last row is skipped or has an account, a trailing comma stays and is stripped
				// below. For example, goods A lacking an account and goods B, last, having one
				// gives "A," and then "A".
				if(row==dm.getRowCount()-1){
					sb.append(goodsname);	
				}else{
					sb.append(goodsname+",");
				}
			}
		}
		String goodsnames="";
		if(sb.length()>0){
			goodsnames=sb.toString();
			if(goodsnames.endsWith(",")){
				goodsnames=goodsnames.substring(0, goodsnames.length()-1);	
			}
			// Goods without an account only trigger a warning; answering yes continues posting
			// anyway.
			boolean flag=
				ErrorManager.askYesno(null, "提示", "存在未指定存货核算科目的货品("+goodsnames+"),是否继续？");
				if(!flag)return;
		}
		//确认是否覆盖总账中已有的期初余额
		int r = JOptionPane.showConfirmDialog(null, "如果总账已经维护存货核算业务期初余额，会被当期数据覆盖，是否继续？");
		// Any answer other than yes, including cancel or closing the dialog, stops before the
		// server request.
		if(r != JOptionPane.YES_OPTION)return;
		
		ClientRequest req = new ClientRequest("SK:存货核算期初生成总账期初");
		SendhelpwithThread shwt = new SendhelpwithThread();
		ServerResponse resp=null;
		try {
			resp = shwt.sendRequestNotClose(req);
		}catch(Exception e) {
			logger.error(e.getMessage());
			ErrorManager.showError("生成总账期初失败:"+e.getMessage());
			return;
		}
		String cmd=resp.getCommand();
		if(!cmd.equals("+OK"))return;
	}

	/*
	 * 指定存货核算科目
	 */
	private void appointaccount() {
		AppointAccountDlg dlg=new AppointAccountDlg("指定存货核算科目");
		dlg.pack();
		dlg.setVisible(true);
		if (!dlg.isOk())return ;
		
	}
	/**
	 * 由库存初始化生成
	 */
	private void creskinit() {
		Pagedefine page=Pagefactory.createPage("基础数据.由库存初始化生成");
		SkInitTickStDlg dlg=new SkInitTickStDlg(page, true);
		dlg.pack();	
		dlg.setVisible(true);
		
		// Nothing changes on the page unless the tick dialog was affirmed.
		if (dlg.getDialogResult()!=SkInitTickStDlg.RESULT_AFFIRMED)return;
		
		DBTableModel tickdm=dlg.getTickdm();
		tickdm.getRowCount();
		// Existing page rows are discarded, then only ticked rows (isskflag "1") are copied.
		// Several source columns are renamed: goodsunit to goodsunitname, initid to sourceid,
		// goodsqty to beginqty and, as onItemchangedAfter keeps it, to endqty.
		comp.getDbmodel().clearAll();
		for(int i=0;i<tickdm.getRowCount();i++){
			String checkflag = tickdm.getItemValue(i,"isskflag");
			if(checkflag.equals("1")){
				int row=comp.getDbmodel().getRowCount();
				comp.getDbmodel().appendRow();
				comp.getDbmodel().setItemValue(row, "accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
				comp.getDbmodel().setItemValue(row, "goodsid", tickdm.getItemValue(i,"goodsid"));
				comp.getDbmodel().setItemValue(row, "storeid",tickdm.getItemValue(i,"storeid"));
				comp.getDbmodel().setItemValue(row, "storename",tickdm.getItemValue(i,"storename"));
				comp.getDbmodel().setItemValue(row, "goodsname",tickdm.getItemValue(i,"goodsname"));
				comp.getDbmodel().setItemValue(row, "goodscode", tickdm.getItemValue(i,"goodscode"));
				comp.getDbmodel().setItemValue(row, "goodstype",tickdm.getItemValue(i,"goodstype"));
				comp.getDbmodel().setItemValue(row, "goodsunitid", tickdm.getItemValue(i,"goodsunitid"));
				comp.getDbmodel().setItemValue(row, "goodsunitname", tickdm.getItemValue(i,"goodsunit"));
				
				comp.getDbmodel().setItemValue(row, "goodsauxcode",tickdm.getItemValue(i,"goodsauxcode"));
				comp.getDbmodel().setItemValue(row, "goodsauxname", tickdm.getItemValue(i,"goodsauxname"));
				comp.getDbmodel().setItemValue(row, "batchid", tickdm.getItemValue(i,"batchid"));
				comp.getDbmodel().setItemValue(row, "batchno", tickdm.getItemValue(i,"batchno"));
				
				comp.getDbmodel().setItemValue(row, "sourceid",tickdm.getItemValue(i,"initid"));
				
				comp.getDbmodel().setItemValue(row, "beginqty",tickdm.getItemValue(i,"goodsqty"));
				comp.getDbmodel().setItemValue(row, "endqty",tickdm.getItemValue(i,"goodsqty"));
				
				// Copied rows are marked new so that the save command treats them as inserts.
				comp.getDbmodel().setdbStatus(row, DBTableModel.STATUS_NEW);
				// Making each copied row current and signalling its change keeps the page view in
				// step with the model.
				comp.setRow(row);
				comp.dataChanged(row);
				
			}
		}		
	}
	
	
	@Override
	public int doInitialPage() {
		super.doInitialPage();
		// 判断业务系统是否已启用
		String code = TAccountsetInfo.getAccountset(
				TUserinfo.getCurrentoperator().getAccountsetid()).getBusicheckout();
		// A checked-out business system ("1") blocks the page, and so does a start year or month
		// that is null or empty; each case shows a message and returns -100 before any data is
		// queried.
		if ("1".equals(code)) {
			CMessageDialog
					.infoMessage("提示", "业务系统已经启用，不能进行存货初始化处理!");
			return -100;
		} else {
			TAccyearmonthInfo info = BusiStartHelper
					.getBusiStartAcc(TUserinfo.getCurrentoperator()
							.getAccountsetid());
			if (info.getAccyear() == null || info.getAccyear().equals("")
					|| info.getAccmonth() == null
					|| info.getAccmonth().equals("")) {
				CMessageDialog.infoMessage("提示", "业务启用期间没有设置，请在系统参数中设置业务启用期间!");
				return -100;
			}
		}
		// 显示数据
		RemoteSelectHelper rsh = new RemoteSelectHelper(comp.getViewname());
		// 设置查询条件
		rsh.addparam("accountsetid", TUserinfo.getCurrentoperator()
				.getAccountsetid());
		DBTableModel dm = null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError("查询存货初始化数据失败:"+e.getMessage());
			return -100;
		}

		// The queried rows are bound into the page model and the view is refreshed.
		comp.getDbmodel().bindMemds(dm);
		comp.dataChanged();

		// Both columns start disabled; onItemchangedAfter and onRowchangedAfter enable them per
		// goods.
		comp.getDbmodel().getDBColumnDisplayInfo("batchno").setEnable(false);
		
		comp.getDbmodel().getDBColumnDisplayInfo("goodsauxname")
				.setEnable(false);

		return 0;
	}

	@Override
	public int onAddedAfter(ISppaneComponent eventcomp, CompEventDefine event) {
		 // A newly added row inherits the current operator's account set id.
		 eventcomp.setItemvalue(eventcomp.getRow(), "accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		
		 return super.onAddedAfter(eventcomp, event);
	}

	@Override
	protected String getSaveCommand() {
		return "SK:存货初始化保存";
	}

	@Override
	protected String getDeleteCommand() {
		return "SK:存货初始化删除";
	}

	
	@Override
	public int onItemchangedAfter(ISppaneComponent eventcomp, int row,
			String colname, String value) {
		if(eventcomp.equals(comp)){
			if(colname.equals("beginqty")){
				// A positive begin quantity is copied to the end quantity, and the change is
				// re-dispatched so other handlers see ENDQTY change; zero or negative values leave
				// ENDQTY untouched.
				String BEGINQTY = comp.getItemvalue(row,"BEGINQTY");
				if (DecimalHelper.comparaDecimal(BEGINQTY,"0") > 0){
					comp.setItemvalue(row, "ENDQTY", BEGINQTY);
					this.onItemchangedAfter(comp, row, "ENDQTY", BEGINQTY);
				}				
			}			
			
			// A beginqty change runs this block as well, so money is recomputed as quantity times
			// price at scale 2, for example 4 times 12.50 giving 50.00, and written to both begin
			// and end money.
			if(colname.equals("beginqty")||colname.equals("price")){
				String BEGINQTY = comp.getItemvalue(row,"BEGINQTY");
				String price = comp.getItemvalue(row,"price");
				String money = DecimalHelper.multi(BEGINQTY, price, 2);
				comp.setItemvalue(row, "BEGINMONEY", money);
				comp.setItemvalue(row, "ENDMONEY", money);
				this.onItemchangedAfter(comp, row, "BEGINMONEY", money);
				this.onItemchangedAfter(comp, row, "ENDMONEY", money);
			}
			
			// Column enabling is set on the shared column info, not per row, so it follows
			// whichever goods was last chosen or made current.
			if(colname.equals("goodsid")){
				if(!"".equals(value)){
					if(!GoodsManger.isGoodsAuxed(value)){
						comp.getDbmodel().getDBColumnDisplayInfo("goodsauxname")
								.setEnable(false);
						
					} else {
						comp.getDbmodel().getDBColumnDisplayInfo("goodsauxname")
								.setEnable(true);
					}
					String type = GoodsManger.getAccmode(value);
					// Only accounting mode "4" enables batch entry.
					if ("4".equals(type)) {
						comp.getDbmodel().getDBColumnDisplayInfo(
								"batchno").setEnable(true);
					}else{
						comp.getDbmodel().getDBColumnDisplayInfo(
								"batchno").setEnable(false);
					}
				}
				// Clearing the goods also clears its batch and auxiliary values and disables both
				// columns.
				if("".equals(value)){
					comp.setItemvalue(row, "batchno", "");
					comp.setItemvalue(row, "batchid", "");
					comp.setItemvalue(row, "goodsauxcode","");
					comp.setItemvalue(row, "goodsauxname","");
					comp.getDbmodel().getDBColumnDisplayInfo("goodsauxname").setEnable(false);
					comp.getDbmodel().getDBColumnDisplayInfo("batchno").setEnable(false);
				}
			}
		}
		return super.onItemchangedAfter(eventcomp, row, colname, value);
	}

	
	@Override
	protected int onCheckSaveDbmodel(DBTableModel dbmodel) {
		// The superclass checks run first; any failure there stops saving with -1.
		if (super.onCheckSaveDbmodel(dbmodel) != 0)
			return -1;
		if (dbmodel.getRowCount() > 0) {
			// The batch check over all rows runs before any auxiliary-attribute check, so a
			// missing batch is reported first.
			for(int i=0;i<dbmodel.getRowCount();i++){
				String goodsid = dbmodel.getItemValue(i, "goodsid");
				String type = GoodsManger.getAccmode(goodsid);
				if("4".equals(type)){
					String batchno = dbmodel.getItemValue(i,"batchno");
					if("".equals(batchno)||batchno==null){
						ErrorManager.showError("您选择的货品的计价方式是个别计价，批次必填！");
						return -1;
					}
				}
			}
			for (int i = 0; i < dbmodel.getRowCount(); i++) {
				int a = checkGoodsaux(i,dbmodel);
				if(a==-1){
					return -1;
				}
			}
			return 0;
		}

		return 0;
	}
	
	/**
	 * 获得其他查询条件
	 */
	@Override
	public String getHovOtherWheres(ISppaneComponent wherescomp,
			String colname) {
		// With no current row no extra condition is added.
		int row=comp.getRow();
		if(row<0){
			return "";
		}
		String goodsid = comp.getDbmodel().getItemValue(row, "goodsid");
		if (colname.equals("goodsauxname")) {
			// An empty or non-numeric goods id cannot be parsed, so the auxiliary lookup gets the
			// always-false " 1=0" and lists nothing.
			String goodsidLiteral = toNumericLiteral(goodsid);
			if (goodsidLiteral == null) {
				return " 1=0";
			}
			return " exists (select 1 from pub_goods_dtl"+
				" where pub_goods_aux.auxclassid=pub_goods_dtl.auxclassid"+
			     " and pub_goods_dtl.goodsid="+goodsidLiteral+")";
		}
		if (colname.equals("batchno")) {
			// Unlike the auxiliary lookup, an empty goods id here adds no filter and leaves the
			// batch lookup unrestricted.
			if(goodsid==null||goodsid.equals("")){
				return "";
			}
			String goodsidLiteral = toNumericLiteral(goodsid);
			if (goodsidLiteral == null) {
				return " 1=0";
			}
			return " goodsid="+goodsidLiteral;
		}
		return super.getHovOtherWheres(wherescomp, colname);
	}

	/**
	 * Returns the value parsed as a plain decimal, or null when it is null or not a number; for
	 * example " 0012 " gives "12" and "abc" gives null.
	 */
	private String toNumericLiteral(String value) {
		if (value == null) {
			return null;
		}
		try {
			return new BigDecimal(value.trim()).toPlainString();
		} catch (NumberFormatException e) {
			return null;
		}
	}
	
	@Override
	protected String getNotemptyColumn(){
		// Comma-separated column lists read by the superclass's empty and negative checks.
		return "goodsname,price,storename,beginmoney";
	}
	@Override
	protected String getNotNegativeCol() {
		return "price,beginmoney,endmoney";
	}
	
	private int checkGoodsaux(int i,DBTableModel dtldm){
		// 先检查必填的货品辅助属性必须填写
		String goodsid = dtldm.getItemValue(i, "goodsid");
		// An empty goods id fails the check without a message.
		if(goodsid==null||goodsid.equals("")){
			return -1;
		}
		String goodsname=dtldm.getItemValue(i, "goodsname");
		// Goods with auxiliary attributes need one chosen; otherwise the row passes.
		if (GoodsManger.isGoodsAuxed(goodsid)) {
			String goodsauxname = dtldm.getItemValue(i, "goodsauxname");
			if (goodsauxname == null || goodsauxname.equals("")) {
				CMessageDialog.errorMessage(
						"提示",
						"货品"+goodsname+"指定了辅助属性，请选择辅助属性");
				return -1;
			}
		}
		return 0;
	}

	@Override
	public int onRowchangedAfter(ISppaneComponent eventcomp,int orirow, int row) {
		// Moving to another row re-applies the per-goods column enabling, because the column
		// settings are shared by every row; a row without goods returns 0 and skips the superclass
		// handler.
		String goodsid = comp.getItemvalue(row, "goodsid");
		if(goodsid==null||goodsid.equals("")){
			return 0;
		}
		// 判断货品是否指定辅助属性
				if (!goodsid.equals("")) {
					if (!GoodsManger.isGoodsAuxed(goodsid)) {
						comp.getDbmodel().getDBColumnDisplayInfo("goodsauxname")
								.setEnable(false);
					} else {
						comp.getDbmodel().getDBColumnDisplayInfo("goodsauxname")
								.setEnable(true);
					}
					String type = GoodsManger.getAccmode(goodsid);
					if ("4".equals(type)) {
						comp.getDbmodel().getDBColumnDisplayInfo(
								"batchno").setEnable(true);
					}else{
						comp.getDbmodel().getDBColumnDisplayInfo(
								"batchno").setEnable(false);
					}
				}
		return super.onRowchangedAfter(eventcomp, orirow, row);
	}
	
	
	
}
