/*
 * Serves as the general-ledger voucher management table: it lists voucher rows and runs the
 * commands offered on them. createComp builds the component from its CompModel and turns the
 * currency and settlement-type columns into combo boxes limited to the current account set.
 * onEventHandle sends command requests, double clicks and page initialisation to private handlers,
 * which read the selected row from the dbmodel. Viewing and editing open a voucher page and give
 * it this component; viewing business data picks a source page by internalind; deleting filters
 * vouchers by owner, status and source before removing them. setEditcomp installs the custom table
 * UI, and page initialisation installs cell renderers and makes the table read-only.
 */
package com.callebex.tfn.gl.client.vouchermgr;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.cm.common.ListBankController;
import com.callebex.tfn.cm.common.ListCashController;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.common.component.CompCreatBase;
import com.callebex.tfn.fa.book.ChangedToCWQryController;
import com.callebex.tfn.fa.book.DepreToCWQryController;
import com.callebex.tfn.gl.client.qrybusidatahelp.QryBusiDataHelper;
import com.callebex.tfn.gl.client.voucher.component.VoucherMainEditor;
import com.callebex.tfn.gl.client.voucher.component.VoucherModifyComp;
import com.callebex.tfn.gl.client.voucher.component.VoucherReadComp;
import com.callebex.tfn.gl.client.voucher.save.VoucherSaveHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.manager.sysparam.SysparamManager;
import com.callebex.tfn.pd.rpt.PdAcceptRptController;
import com.callebex.tfn.pd.rpt.PdFeesharRptController;
import com.callebex.tfn.pd.rpt.PdPickRptController;
import com.callebex.tfn.sa.sainvoicerpt.SaInvRptController;
import com.callebex.tfn.sa.sasellrpt.SaSellRptController;
import com.callebex.tfn.sk.skadjust.SkAdjustController;
import com.callebex.tfn.ss.rpt.sarecdtl.SarecdtlRptController;
import com.callebex.tfn.ss.rpt.sarecxs.SarecxsRptController;
import com.callebex.tfn.ss.rpt.supaydtl.SupayDtlRptController;
import com.callebex.tfn.ss.rpt.supayxs.SupayxsRptController;
import com.callebex.tfn.su.suinvoicerpt.SuInvRptController;
import com.callebex.tfn.su.supurrpt.SupurRptController;
import com.callebex.tpexp.tpclient.component.CEditabletableUIX;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.table.TableColumn;

import org.apache.log4j.Category;

public class VouchermgrTableComp  extends Tablecomp {	
	
	/**
	 * Used both as the constructor's default compname and as the key passed to CompModel.create in
	 * createComp.
	 */
	public static final String COMPNAME     = "总账.凭证管理_table";

	public static final String COMPDESC     = "凭证管理";
	
	/**
	 * Used only to record a failed cash/bank journal query when opening business data for type 20
	 * vouchers.
	 */
	Category logger = Category.getInstance(VouchermgrTableComp.class);
	
	/**
	 * Maps each command name that onEventHandle recognises to the AuthConstant button code for
	 * that command; the two viewing commands map to an empty string.
	 */
	protected HashMap<String,String> cmdmap = new HashMap<String,String>();

	/**
	 * Sets default name, type, description and title; createComp later overwrites name,
	 * description and type with the values from the CompModel.
	 */
	public VouchermgrTableComp () {
		super();
		compname = COMPNAME;
		comptype = "表格";
		compdesc = COMPDESC;
		title = COMPDESC;
		loadcmdmap();
	}
	
	/**
	 * Order matters: the model's names and tables are copied before CompCreatBase.onTablecompBase
	 * builds the table, and the column tweaks come last because they fetch column display info
	 * from the dbmodel that this setup produces.
	 */
	public static VouchermgrTableComp createComp ()
	{
		CompModel compmodel = CompModel.create(COMPNAME);
		VouchermgrTableComp comp = new VouchermgrTableComp();
		comp.compname = compmodel.getCompname();
		comp.compdesc = compmodel.getCompdesc();
		comp.comptype = compmodel.getComptype();
		comp.dbtablename = compmodel.getDbtablename();
		comp.dbviewname = compmodel.getDbviewname();
		
		CompCreatBase.onTablecompBase(compmodel,comp);
		
		comp.loadAdvanceprop();
		VouchermgrTableComp tcb = comp;
		tcb.getTable().setHighlightselectedrow(true);
		tcb.getTable().setSortable(false);
		DBColumnDisplayInfo  col = comp.getDbmodel().getDBColumnDisplayInfo("fmid");
		col.setEditcomptype("combobox"); //币别
		// The option list comes from an SQL query with the current account set id appended; the
		// fmid value is stored in the cell and fmname is shown.
		col.setSqlDdl("select fmid,fmname from pub_formoney where accountsetid = "+comp.getAccountsetid(), "fmid", "fmname");

		col = comp.getDbmodel().getDBColumnDisplayInfo("settletypeid");
		col.setEditcomptype("combobox"); //结算方式
		col.setSqlDdl("select extid,extname from t_sys_ext_settle where accountsetid =" +
				comp.getAccountsetid(), "extid", "extname");
		return comp;
	}
	
	/**
	 * Returns 0 for the three events handled here and defers every other event to the superclass;
	 * a command request whose key matches none of the four names still returns 0 without doing
	 * anything.
	 */
	public int onEventHandle (CompEventDefine event)
	{
		String eventname = event.getEventname();
		if (eventname.equals("命令:发送请求")) {
			 String key = event.getParamvalue("事件名");
			 if (key.equals("查看凭证")) {
				onReadVoucher();
			 }
			 else if (key.equals("编辑凭证")) {
				onEditVoucher();
				
			 }else if (key.equals("删除凭证")) {
				onDeleteVoucher();
			 }else if (key.equals("查看业务单据")) {
					onReadBusiData();
			}
			return 0;
		} else if (eventname.equals("鼠标双击")) {
			onReadVoucher();
			return 0;
		}else if (eventname.equals("页面初始化后")) {
			onPage();
		    return 0;
		}else
			return super.onEventHandle(event);
	}
	

	
	
	
	/**
	 * 查看业务单据
	 * 根据凭证的来源类型 internalind 定位到 相应的业务单据
	 * 本方法中没有采用反射
	 */
	private void onReadBusiData(){
		// getRow gives the current row; a negative value means nothing is selected.
		int row=getRow();
		if(row<0){
			CMessageDialog.infoMessage("提示", "没有选中记录！");
			return ;
		}
		String internalind=getDbmodel().getItemValue(row, "internalind");
		String accyear=getDbmodel().getItemValue(row, "accyear");
		String accmonth=getDbmodel().getItemValue(row, "accmonth");
		// The voucher number is passed as serialnum to most target pages, while store documents
		// and the receipt/payment summary pages are looked up by voucherid instead.
		String serialnum=getDbmodel().getItemValue(row, "voucherno");
		String voucherid = getDbmodel().getItemValue(row, "voucherid");
		// Created on every call but used only by the store-document branches 34 to 38.
		QryBusiDataHelper helper=new QryBusiDataHelper();
		// Each page branch opens a page through RunFreepageHelper.onRun, casts the page's smart
		// controller to the type that page provides, and calls getBusiData to filter it. The last
		// argument varies: "1" for fixed assets, "2" for most reports, internalind itself for cost
		// adjustment, and "41" for both summary reports.
		if(internalind.equals("11")){ 
			SplitpagerunJpane runpage = RunFreepageHelper.onRun("2", "GDZC", "JTZCWCX","固定资产.计提转财务查询");
			DepreToCWQryController controller = (DepreToCWQryController)(runpage.getSplitpane().getCompmanager().getSmartcontroller());
			controller.getBusiData(accyear, accmonth, serialnum, "1");
		}else if(internalind.equals("10")||internalind.equals("12")){
			SplitpagerunJpane runpage = RunFreepageHelper.onRun("2", "GDZC", "BDZCWCX","固定资产.变动转财务查询");
			ChangedToCWQryController controller = (ChangedToCWQryController)(runpage.getSplitpane().getCompmanager().getSmartcontroller());
			controller.getBusiData(accyear, accmonth, serialnum, "1");
		}else if(internalind.equals("20")){ //20:凭证 类型 （带单据：为，现金日记账；银行日记账）
			RemoteSelectHelper rsh=new RemoteSelectHelper("t_cm_journal_v");
			// The leading % makes this a suffix match, so voucher number "15" also matches serial
			// numbers such as "115"; only the first returned row decides the journal type.
			rsh.addparam("serialnum", "like", "%"+serialnum, RemoteSelectHelper.VARCHAR);  //按凭证号后缀模糊匹配
			rsh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
			DBTableModel dm = null;
			try {
				dm = rsh.select();
			} catch (Exception e) {
				logger.error(e);
			} 
			// Starting from "" means a failed or empty query opens no page and shows no message.
			String journaltype = "";
			if(dm!=null&&dm.getRowCount()>0){  //有记录返回
				journaltype = dm.getItemValue(0, "journaltype");
			}
			if(journaltype.equals("1")){ //1:现金
				SplitpagerunJpane runpage = RunFreepageHelper.onRun("3", "CNGL", "XJRJZ","出纳管理.现金日记账");
				ListCashController controller = (ListCashController)(runpage.getSplitpane().getCompmanager().getSmartcontroller());
				controller.getBusiData(accyear, accmonth, serialnum);
				
			}else if(journaltype.equals("2")){//2:银行
				SplitpagerunJpane runpage = RunFreepageHelper.onRun("3", "CNGL", "YHRJZ","出纳管理.银行日记账");
				ListBankController controller = (ListBankController)(runpage.getSplitpane().getCompmanager().getSmartcontroller());
				controller.getBusiData(accyear, accmonth, serialnum);
			}
		}else if(internalind.equals("30")){  //采购进货生成凭证 （采购管理）
			SplitpagerunJpane runpage = RunFreepageHelper.onRun("5", "CGGL", "CGJHMX1","采购管理.采购进货明细");
			SupurRptController controller = (SupurRptController)(runpage.getSplitpane().getCompmanager().getSmartcontroller());
			controller.getBusiData(accyear, accmonth, serialnum, "2");
		}else if(internalind.equals("31")){
			SplitpagerunJpane runpage = RunFreepageHelper.onRun("5", "CGGL", "CGFPMX","采购管理.采购发票明细");
			SuInvRptController controller = (SuInvRptController)(runpage.getSplitpane().getCompmanager().getSmartcontroller());
			controller.getBusiData(accyear, accmonth, serialnum, "2");
		}else if(internalind.equals("32")){
			SplitpagerunJpane runpage = RunFreepageHelper.onRun("6", "XSGL", "XSFHWTXSMX","销售管理.销售发货(委托销售)明细");
			SaSellRptController controller = (SaSellRptController)(runpage.getSplitpane().getCompmanager().getSmartcontroller());
			controller.getBusiData(accyear, accmonth, serialnum, "2");
		}else if(internalind.equals("33")){
			SplitpagerunJpane runpage = RunFreepageHelper.onRun("6", "XSGL", "XSFPMX","销售管理.销售发票明细");
			SaInvRptController controller = (SaInvRptController)(runpage.getSplitpane().getCompmanager().getSmartcontroller());
			controller.getBusiData(accyear, accmonth, serialnum, "2");
		}else if(internalind.equals("34")){
			// Store documents go through the helper with the header table, the detail table, a
			// document type code and the two key column names; the transfer branch passes two type
			// codes, "7,8", in one string.
			helper.getStoreData(accyear, accmonth, voucherid, "t_st_ls", "t_st_ls_dtl", "10", "lsid", "lsdtlid");
		}else if(internalind.equals("35")){
			helper.getStoreData(accyear, accmonth, voucherid, "t_st_of", "t_st_of_dtl", "9", "ofid", "ofdtlid");
		}else if(internalind.equals("36")){
			helper.getStoreData(accyear, accmonth, voucherid, "t_st_in", "t_st_in_dtl", "5", "inid", "indtlid");
		}else if(internalind.equals("37")){
			helper.getStoreData(accyear, accmonth, voucherid, "t_st_out", "t_st_out_dtl", "6", "outid", "outdtlid");
		}else if(internalind.equals("38")){
			helper.getStoreData(accyear, accmonth, voucherid, "t_st_trac", "t_st_trac_dtl", "7,8", "tracid", "tracdtlid");
		}else if(internalind.equals("39")||internalind.equals("47")){ //成本凭证
			SplitpagerunJpane runpage = RunFreepageHelper.onRun("9", "CHHS", "CBTZ","存货核算.成本调整");
			SkAdjustController controller = (SkAdjustController)(runpage.getSplitpane().getCompmanager().getSmartcontroller());
			controller.getBusiData(accyear, accmonth, serialnum, internalind);
		}else if(internalind.equals("41")){  //收款单汇总表
			SplitpagerunJpane runpage = RunFreepageHelper.onRun("7", "YSYF", "SKDCX", "应收应付.收款单查询");
			SarecxsRptController controller = (SarecxsRptController)(runpage.getSplitpane().getCompmanager().getSmartcontroller());
			controller.getBusiData(accyear, accmonth, voucherid, "41");
		}else if(internalind.equals("43")){ //付款单汇总表
			SplitpagerunJpane runpage = RunFreepageHelper.onRun("7", "YSYF", "FKDCX","应收应付.付款单查询");
			SupayxsRptController controller=( SupayxsRptController)(runpage.getSplitpane().getCompmanager().getSmartcontroller());
			controller.getBusiData(accyear, accmonth, voucherid,"41");
		}else if(internalind.equals("46")){
			//不提供查看
		}else if(internalind.equals("48")){//收款单明细表
			SplitpagerunJpane runpage = RunFreepageHelper.onRun("7", "YSYF", "SKDMX", "应收应付.收款单明细");
			SarecdtlRptController controller = (SarecdtlRptController)(runpage.getSplitpane().getCompmanager().getSmartcontroller());
			controller.getBusiData(accyear, accmonth, serialnum, "2");
		}else if(internalind.equals("49")){ //付款单明细表
			SplitpagerunJpane runpage = RunFreepageHelper.onRun("7", "YSYF", "FKDMX", "应收应付.付款单明细");
			SupayDtlRptController controller = (SupayDtlRptController)(runpage.getSplitpane().getCompmanager().getSmartcontroller());
			controller.getBusiData(accyear, accmonth, serialnum, "2");
		}else if(internalind.equals("51")){  //产品入库单
			SplitpagerunJpane runpage = RunFreepageHelper.onRun("11", "SCGL", "CPRKDXSB", "生产管理.产品入库单序时簿");
			PdAcceptRptController controller = (PdAcceptRptController)(runpage.getSplitpane().getCompmanager().getSmartcontroller());
			controller.getBusiData(accyear, accmonth, serialnum, "2"); 
		}else if(internalind.equals("52")){ //生产领料单
			SplitpagerunJpane runpage = RunFreepageHelper.onRun("11", "SCGL", "SCLLDXSB", "生产管理.生产领料单序时簿");
			PdPickRptController controller = (PdPickRptController)(runpage.getSplitpane().getCompmanager().getSmartcontroller());
			controller.getBusiData(accyear, accmonth, serialnum, "2"); 
		}else if(internalind.equals("53")){  //费用分摊单
			SplitpagerunJpane runpage = RunFreepageHelper.onRun("11", "SCGL", "FYFTDXSB", "生产管理.费用分摊单序时簿");
			PdFeesharRptController controller = (PdFeesharRptController)(runpage.getSplitpane().getCompmanager().getSmartcontroller());
			controller.getBusiData(accyear, accmonth, serialnum, "2"); 
		}
		else {
			// Reached for any internalind not listed above, including ordinary ledger vouchers
			// with no source document.
			CMessageDialog.infoMessage("提示", "该凭证不存在业务单据，不能查看！");
			return ;
		}
		
	}
	
	protected void loadcmdmap () {
		// Clearing first means a repeated call rebuilds the map rather than keeping stale entries.
		cmdmap.clear();
		cmdmap.put("查看凭证", "");
		cmdmap.put("编辑凭证", AuthConstant.button_bjpz);
		cmdmap.put("删除凭证", AuthConstant.button_delpingzh);
		cmdmap.put("查看业务单据", "");
	}
	
	public  HashMap<String,String> getHanldeMap () {
		// Returns the field itself, so a caller that changes the map changes this component's
		// command table.
		return cmdmap;
	}
	
	private void onReadVoucher()
	{
		int row=getRow();
		if(row<0)return;
		// Passes no row index; the read component only receives this table component through
		// setVoucherMgrcomp.
		SplitpagerunJpane runpage = RunFreepageHelper.onRun("1", "CWCL", "PZCK", "总账.凭证查看");
		VoucherReadComp readcomp = (VoucherReadComp)(runpage.getSplitpane().getCompmanager().getComp("总账.凭证查看元件"));
		readcomp.setVoucherMgrcomp(this);
		
	}

	/**
	 * 删除凭证
	 * 业务模块生成的凭证不准在这里删除
	 */
	private void onDeleteVoucher()
	{
		// Uses the full multi-row selection, unlike the other handlers, which use only the current
		// row.
		int[] rows = getSelectedrows ();
		if (rows.length <= 0) {
			ErrorManager.showError("请选择凭证后，再做删除");
			return;
		}
		int r = JOptionPane.showConfirmDialog(null,"删除后不可恢复，是否继续?","询问",JOptionPane.OK_CANCEL_OPTION);
		// In JOptionPane, OK_OPTION and YES_OPTION are both 0, so pressing OK proceeds; Cancel or
		// closing the dialog returns.
		if (r != JOptionPane.YES_OPTION) return;
		
		// Keyed by voucherid, so a voucher that shows up on several selected rows is checked and
		// deleted once. HashMap order is unspecified, so vouchers are processed and their errors
		// shown in no fixed order.
		HashMap<String,Integer> voumap = new HashMap<String,Integer>();
		for (int i = 0; i < rows.length; i++) {
			String voucherid = getDbmodel().getItemValue(rows[i], "voucherid");
			if (!voumap.containsKey(voucherid))	{
				voumap.put(voucherid, rows[i]);
			}
		}
		String operatorid = TUserinfo.getCurrentoperator().getOperatorid(); //制单人与 现在登陆操作员是否有效
		SysparamManager sm = SysparamManager.getInstance(this.getAccountsetid());//是否控制登陆人与制单人相同
		// Any value other than "1" turns on the rule that only the preparer may delete a voucher.
		String pvalue = sm.getSysParam("GL.35");
		int delflag = 0; //0-未删除，1-全部删除，-1-无法删除，-2-部分删除
		// Each rejected voucher shows its message and continues without touching delflag, so if
		// every voucher is rejected delflag stays 0 and no summary appears. Example: success, then
		// failure gives 1 then -2; failure first gives -1. Either failure stops the loop.
		for (Map.Entry<String, Integer> entry : voumap.entrySet()) {
		    String key = entry.getKey();
		    // The row is searched again rather than taken from the map because earlier deletions
		    // in this loop remove rows and shift later indices; rownum+1 gives the one-based row
		    // number used in the messages.
		    int rownum = getDbmodel().searchColumnvalue("voucherid", key); //取得选中凭证的当前表格的位置
			if(!pvalue.equals("1")){ //控制判断
				if (!operatorid.equals(getDbmodel().getItemValue(rownum, "preparerid"))){
					ErrorManager.showError("第"+String.valueOf(rownum+1)+"行不是本人制作凭证,没有权限删除他人"+"的凭证！");
					continue; //处理所有数据
				}
			}
			// Status checks run in order: reviewed, approved, posted; the first flag equal to "1"
			// rejects the voucher.
			String iscash = getDbmodel().getItemValue(rownum, "iscash");
			if (iscash.equals("1")){
				ErrorManager.showError("第"+String.valueOf(rownum+1)+"行该凭证已复核,不能删除!");
				continue;
			}
			String isapprove = getDbmodel().getItemValue(rownum, "isapprove");
			if (isapprove.equals("1")){
				ErrorManager.showError("第"+String.valueOf(rownum+1)+"行该凭证已审核,不能删除!");
				continue;
			}		    	
			String ispost = getDbmodel().getItemValue(rownum, "ispost");
			if (ispost.equals("1")){
				ErrorManager.showError("第"+String.valueOf(rownum+1)+"行该凭证已记账,不能删除!");
				continue;
			}		    	
			// Only vouchers whose internalind matches none of the values below reach the delete
			// call, for example 1, 2, 44 or an empty value.
			String internalind = getDbmodel().getItemValue(rownum, "internalind");
			if (internalind.equals("4")){ 
				ErrorManager.showError("第"+String.valueOf(rownum+1)+"行 自动摊销生成凭证,不能删除。。必须在自动摊销功能找到业务单据，执行删除对应凭证的操作！");
				continue;
			}else if (internalind.equals("3")){
				ErrorManager.showError("第"+String.valueOf(rownum+1)+"行 自动转账生成凭证,不能删除。。必须在自动转账找到业务单据，执行删除对应凭证的操作！");
				continue;
			}else if (internalind.equals("10")||internalind.equals("11")||internalind.equals("12")){
				ErrorManager.showError("第"+String.valueOf(rownum+1)+"行 固定资产生成凭证,不能删除。必须在固定资产模块找到业务单据，执行删除对应凭证的操作！");
				continue;
			}else if (internalind.equals("20")){  //凭证 类型 （带单据：为，现金日记账；银行日记账）
				ErrorManager.showError("第"+String.valueOf(rownum+1)+"行 出纳管理生成凭证,不能删除。必须在出纳管理模块找到业务单据，执行删除对应凭证的操作！");
				continue;
			} else if (internalind.equals("21")){
				ErrorManager.showError("第"+String.valueOf(rownum+1)+"行 已经转入出纳管理日记账,不能删除。必须在银行日记账功能，执行删除日记账分录的操作。然后再删除这张凭证！");
				continue;
			} else if(internalind.equals("30")){  //采购进货生成凭证 （采购管理）总账 不能删除
				ErrorManager.showError("第"+String.valueOf(rownum+1)+"行 采购进货生成凭证,不能删除。必须在来源子系统找到业务单据，执行删除对应凭证的操作！");
				continue;
			}else if(internalind.equals("31")){
				ErrorManager.showError("第"+String.valueOf(rownum+1)+"行 采购发票生成凭证,不能删除。必须在来源子系统找到业务单据，执行删除对应凭证的操作！");
				continue;
			}else if(internalind.equals("32")){
				ErrorManager.showError("第"+String.valueOf(rownum+1)+"行 销售发货生成凭证,不能删除。必须在来源子系统找到业务单据，执行删除对应凭证的操作！");
				continue;
			}else if(internalind.equals("33")){
				ErrorManager.showError("第"+String.valueOf(rownum+1)+"行 销售发票生成凭证,不能删除。必须在来源子系统找到业务单据，执行删除对应凭证的操作！");
				continue;
			}else if(internalind.equals("34")){  //总账不能删除
				ErrorManager.showError("第"+String.valueOf(rownum+1)+"行 报损单生成凭证,不能删除。必须在来源子系统找到业务单据，执行删除对应凭证的操作！");
				continue;
			}else if(internalind.equals("35")){  //总账不能删除
				ErrorManager.showError("第"+String.valueOf(rownum+1)+"行 报溢单生成凭证,不能删除。必须在来源子系统找到业务单据，执行删除对应凭证的操作！");
				continue;
			}else if(internalind.equals("36")){
				ErrorManager.showError("第"+String.valueOf(rownum+1)+"行 其他入库单生成凭证,不能删除。必须在来源子系统找到业务单据，执行删除对应凭证的操作！");
				continue;
			}else if(internalind.equals("37")){  //总账不能删除
				ErrorManager.showError("第"+String.valueOf(rownum+1)+"行 其他出库单生成凭证,不能删除。必须在来源子系统找到业务单据，执行删除对应凭证的操作！");
				continue;
			}else if(internalind.equals("38")){ //总账不能删除
				ErrorManager.showError("第"+String.valueOf(rownum+1)+"行 仓库调拨单生成凭证,不能删除。必须在来源子系统找到业务单据，执行删除对应凭证的操作！");
				continue;
			}else if(internalind.equals("39")){
				ErrorManager.showError("第"+String.valueOf(rownum+1)+"行 成本调整生成凭证,不能删除。必须在来源子系统找到业务单据，执行删除对应凭证的操作！");
				continue;
			}else if(internalind.equals("40")){
				ErrorManager.showError("第"+String.valueOf(rownum+1)+"行 预收款生成凭证,不能删除。必须在来源子系统找到业务单据，执行删除对应凭证的操作！");
				continue;
			}else if(internalind.equals("41")){
				ErrorManager.showError("第"+String.valueOf(rownum+1)+"行 收款单生成凭证,不能删除。必须在来源子系统找到业务单据，执行删除对应凭证的操作！");
				continue;
			}else if(internalind.equals("42")){
				ErrorManager.showError("第"+String.valueOf(rownum+1)+"行 预付款生成凭证,不能删除。必须在来源子系统找到业务单据，执行删除对应凭证的操作！");
				continue;
			}else if(internalind.equals("43")){
				ErrorManager.showError("第"+String.valueOf(rownum+1)+"行 付款单生成凭证,不能删除。必须在来源子系统找到业务单据，执行删除对应凭证的操作！");
				continue;
			}else if(internalind.equals("51")){  //生产管理
				ErrorManager.showError("第"+String.valueOf(rownum+1)+"行 产品入库单生成凭证,不能删除。必须在来源子系统找到业务单据，执行删除对应凭证的操作！");
				continue;
			}else if(internalind.equals("52")){ 
				ErrorManager.showError("第"+String.valueOf(rownum+1)+"行 生产领料单生成凭证,不能删除。必须在来源子系统找到业务单据，执行删除对应凭证的操作！");
				continue;
			}else if(internalind.equals("53")){ 
				ErrorManager.showError("第"+String.valueOf(rownum+1)+"行 费用分摊单生成凭证,不能删除。必须在来源子系统找到业务单据，执行删除对应凭证的操作！");
				continue;
			}else if(internalind.equals("66")){ //应收冲应付生成凭证
		        ErrorManager.showError("第"+String.valueOf(rownum+1)+"行 应收冲应付生成凭证,不能删除。必须在来源子系统找到业务单据，执行删除对应凭证的操作！");
		        continue;
		    }else if(internalind.equals("67")){
		        ErrorManager.showError("第"+String.valueOf(rownum+1)+"行 应付冲应收生成凭证,不能删除。必须在来源子系统找到业务单据，执行删除对应凭证的操作！");
		        continue;
		    }else if(internalind.equals("69")){
		        ErrorManager.showError("第"+String.valueOf(rownum+1)+"行 应收转应收生成凭证,不能删除。必须在来源子系统找到业务单据，执行删除对应凭证的操作！");
		        continue;
		    }else if(internalind.equals("68")){
		        ErrorManager.showError("第"+String.valueOf(rownum+1)+"行 应付转应付生成凭证,不能删除。必须在来源子系统找到业务单据，执行删除对应凭证的操作！");
		        continue;
		    }else if(internalind.equals("70")){  //采购进货(货票同行)生成凭证 总账 不能删除
                ErrorManager.showError("第"+String.valueOf(rownum+1)+"行 采购进货(货票同行)生成凭证,不能删除!");
                continue;
		    }else{
			String voucherid = getDbmodel().getItemValue(rownum, "voucherid");
			// The helper's result is compared with YES_OPTION to tell whether the delete
			// succeeded.
			r = VoucherSaveHelper.onDeleteVoucher(voucherid, false);
			if (r == JOptionPane.YES_OPTION) {
				// Removes every row carrying this voucherid. The j-- is needed because removeRow
				// shifts the next row into index j; for example, with matches at rows 3 and 4,
				// removing 3 moves the old row 4 to 3, and j-- makes the loop check index 3 again.
				for (int j = 0; j < getDbmodel().getRowCount(); j++) {
					if (!voucherid.equals(getDbmodel().getItemValue(j, "voucherid")))
						continue;
					getDbmodel().removeRow(j);
					j--;
				}
				delflag = 1;
			}else{
				if (delflag == 0) delflag = -1;
				else if (delflag == 1) delflag = -2;
				break;
			}
		    }
		}
		// After rows are removed the view is refreshed and the first row is selected again, so
		// later handlers do not read a stale row index.
		dataChanged();
		if (getRowcount() > 0 ) {
			setRow(0);
			this.getTable().getSelectionModel().addSelectionInterval(0, 0);
		}
		// A -1 result shows nothing here beyond whatever the delete helper itself displayed.
		if (delflag == 1) CMessageDialog.infoMessage("提示", "删除完成");
		else if (delflag == -2) CMessageDialog.infoMessage("提示", "部分删除成功，请刷新");
	}
	
	
	private void onEditVoucher()
	{
		int row=getRow();
		if(row<0)return;
		// The modify page is opened before internalind is checked, so it appears in every case and
		// is only locked afterwards where needed.
		SplitpagerunJpane runpage = RunFreepageHelper.onRun("1", "CWCL", "PZXG","总账.凭证修改");
		VoucherModifyComp editcomp = (VoucherModifyComp)(runpage.getSplitpane().getCompmanager().getComp("总账.凭证修改元件"));
		editcomp.setVoucherMgrcomp(this);
		
		String internalind = getDbmodel().getItemValue(row, "internalind");
		// An empty or missing source type, like types 1 to 4 below, leaves the modify page
		// unlocked.
		if(internalind==null||internalind.length()==0){
			return ;
		}
		//来源为 1~4 的凭证不加锁
		if(internalind.equals("1")||internalind.equals("2")||internalind.equals("3")||internalind.equals("4")){
			return ;
		}
		else if(internalind.equals("21")){  //凭证引入银行日记账,不能修改。必须在银行日记账，执行删除日记账分录的操作。然后再修改这张凭证。
			ErrorManager.showError("凭证引入银行日记账，不能修改。必须在银行日记账，执行删除日记账分录的操作。然后再修改这张凭证。");
			((VoucherMainEditor)editcomp.getEditcomp()).lock(true); //界面锁定
			editcomp.lockvoucher(); //明细表格锁定
		}
		else {
			// With GL.17 equal to "1", vouchers from business modules are always locked; any other
			// value asks the user.
			String param = SysparamManager.getInstance(getAccountsetid()).getSysParam("GL.17");

			if(param.equals("1")){
				CMessageDialog.infoMessage("提示", "不允许修改业务系统凭证！");
				((VoucherMainEditor)editcomp.getEditcomp()).lock(true); //界面锁定
				editcomp.lockvoucher(); //明细表格锁定
			}else{
				int r = JOptionPane.showConfirmDialog(null,"业务模块生成的凭证确认要修改吗？","询问",JOptionPane.OK_CANCEL_OPTION);
				// Confirming with OK leaves the voucher editable; Cancel or closing the dialog
				// falls through and locks it.
				if (r == JOptionPane.OK_OPTION) {
					return;
				}
				((VoucherMainEditor)editcomp.getEditcomp()).lock(true); //界面锁定
				editcomp.lockvoucher(); //明细表格锁定
			}
		}
	}

	
	
	
	/**
	 * 页面初始化后安装单元格渲染器并设为只读
	 */
	private void onPage()
	{
		installCellRender();
		CEditTableRowindicate table = this.getTable ();
		// The grid is read-only; changes go only through the modify page opened by onEditVoucher.
		table.setReadonly(true);
		
	}
	
	
	
	protected boolean isUpdateXUI () {
		// Returns false, while setEditcomp installs this component's own table UI.
		return false;
	}
	
	/**
	 * Each time an editor is set, the header UI is refreshed and a new VouchermgrUIX is installed;
	 * row highlighting is switched on again after setUI.
	 */
	public void setEditcomp(JComponent editcomp) {
		super.setEditcomp(editcomp);
		updateVouchermgrXUI();
	}
	
	private void updateVouchermgrXUI () {
		TableXUIHelper.updateTableHeaderUI(this.table);
		VouchermgrUIX tableui = new VouchermgrUIX();
		this.table.setUI(tableui);
		this.table.setHighlightselectedrow(true);
	}

	/*
	 * 为每个可见列安装凭证管理单元格渲染器
	 */
	private void installCellRender(){
		CEditTableRowindicate table = this.getTable();
		DBTableModel dm = table.getDbmodel();
		String column = "";
		int cnt = dm.getColumnCount();
		// Walks model columns by DB name and converts each model index to its view index; a column
		// not in the view gives -1 and gets no renderer.
		for(int k=0;k<cnt;k++){
			column = dm.getColumnDBName(k);
			DBColumnDisplayInfo colinfo = dm.getDBColumnDisplayInfo(column);
			int modelindex = dm.getColumnindex(column);
			int colindex = table.convertColumnIndexToView(modelindex);
			if(colindex>-1&&colindex<cnt){
				TableColumn tc = table.getColumnModel().getColumn(colindex);
				// Each visible column gets its own renderer built with that column's display info.
				tc.setCellRenderer(new VouchermgrTableCellrender(table,colinfo));
			}
		}
	}
	
	
	/**
	 * Table UI that hands the painting of each cell to TableXUIHelper.paintCell, passing the table
	 * and the inherited rendererPane.
	 */
	class VouchermgrUIX extends CEditabletableUIX
	{
		public VouchermgrUIX () {
			super();
		}
		
		protected void paintCell (Graphics g, Rectangle cellRect,
				int row, int column) {
			TableXUIHelper.paintCell(table,g,cellRect,row,column,rendererPane);
		}
	}

	
	/**
	 * Same component as createComp, returned as the Compbase type.
	 */
	public static Compbase createComp_2 ()
	{
		return createComp();
	}
}
