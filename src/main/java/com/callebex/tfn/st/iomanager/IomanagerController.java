/*
 * Runs a master-detail screen for stock in/out documents: master rows in mcomp carry the document,
 * goods, store and status flags, and detail rows in dcomp carry quantities, batch, lot, position
 * and auxiliary attributes. The edit hooks lock or unlock detail editing from the master row's
 * inoutflag, usestatus and business period, and they check quantities and auxiliary attributes
 * before a save. The keep and unkeep actions check every selected master row and gather inoutids
 * with their inoutflags into a map, which may also pull in related documents for the same goods
 * and store. They join the map into comma lists, send one server command and then refresh.
 * ischeckout is set once in doInitialPage and later guards adding detail rows, while the delete,
 * keep and unkeep actions check the period of each row's own credate.
 */
package com.callebex.tfn.st.iomanager;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.auth.client.enginer.ClientauthManager;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.BREditmodeController;
import com.callebex.smart.controller.MDEditmodeController;
import com.callebex.tfn.base.tfnhelper.BusiCheckoutManager;
import com.callebex.tfn.base.tfnhelper.BusiStartHelper;
import com.callebex.tfn.base.tfnhelper.BusidateToAcc;
import com.callebex.tfn.base.tfnhelper.GoodsManger;
import com.callebex.tfn.base.tfnhelper.ServerDateHelper;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfn.st.init.StInitController;
import com.callebex.tfn.st.ls.StLsController;
import com.callebex.tfn.st.stof.StofController;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * Works on two grids from the base controller: mcomp holds the master documents and dcomp holds
 * the detail rows of the current master row.
 */
public class IomanagerController extends MDEditmodeController {
	/**
	 * Button labels: onKeycmdHandler matches the incoming command against these, and onInitAuthmap
	 * uses them as permission keys, so all three places must hold the same text.
	 */
	private String cmdkeep="记账";
private String cmdunkeep="反记账";
private String cmdvieworg="查看原单";
/**
 * Closed state of the period that contains the operator's operating date, not the period of any
 * document; it is computed once per page start.
 */
boolean ischeckout=false;
	public IomanagerController() { 
		super();
	}

		/**
		 * Returns -100 to stop the page from opening when the business start period is unset or
		 * the business system is not enabled; otherwise it computes ischeckout, locks both grids
		 * when that period is closed, and hands over to the base class.
		 */
		public int doInitialPage() {
		TAccyearmonthInfo info = BusiStartHelper.getBusiStartAcc(TUserinfo
				.getCurrentoperator().getAccountsetid());
		// Both the start year and the start month must be non-empty for the page to open.
		if (info.getAccyear() == null || info.getAccyear().equals("")
				|| info.getAccmonth() == null || info.getAccmonth().equals("")) {
			CMessageDialog.infoMessage("提示",
					"业务启用期间没有设置，请在系统参数中设置业务启用期间!");
			return -100;
		}
		String busicheckout = TAccountsetInfo.getAccountset(
				mcomp.getAccountsetid()).getBusicheckout();
		// Only the value "1" counts as enabled; null or any other value stops the page.
		if (!"1".equals(busicheckout)) {
			CMessageDialog.infoMessage("提示", "业务系统没有启用，不能进行数据处理!");
			return -100;
		}
		// Multi-selection is needed because keep and unkeep act on every selected master row.
		setTableMultSelect(mcomp);
		// info is reused here: it now holds the period of the operator's operating date rather
		// than the business start period.
		info = BusidateToAcc.getBusiAccYearMonth(TUserinfo.getCurrentoperator()
				.getOperatedate());
		ischeckout = BusiCheckoutManager.isCheckout(TUserinfo
				.getCurrentoperator().getAccountsetid(), info.getAccyear(),
				info.getAccmonth());
		if (ischeckout){
			dcomp.setEditable(false);
			mcomp.setEditable(false);
		
		}
		return super.doInitialPage();

	}
	/**
	 * Maps a business date to its accounting year and month and asks whether that period is closed
	 * for the current account set; delete, keep and unkeep call it with each row's credate.
	 */
	private boolean isCheckOut(String busidate){
		TAccyearmonthInfo info = BusidateToAcc.getBusiAccYearMonth(busidate);
		return BusiCheckoutManager.isCheckout(TUserinfo.getCurrentoperator().getAccountsetid(), info.getAccyear(), info.getAccmonth());
	}
	/**
	 * Builds an extra WHERE fragment for a lookup column from the current master row's goodsid or
	 * storeid. It returns "" when the needed key is blank, which adds no filter; for example
	 * goodsid 42 on batchno gives " ( goodsid=42)".
	 */
	public String getHovOtherWheres(ISppaneComponent wherescomp, String colname) {
		String goodsid= mcomp.getItemvalue(mcomp.getRow(), "goodsid");
		if (colname.equals("goodsauxname")){
			if (goodsid.equals("")) return "";
			// Limits auxiliary names to the auxiliary classes that pub_goods_dtl links to this
			// goods.
			return " exists (select 1 from pub_goods_dtl where pub_goods_aux.auxclassid=pub_goods_dtl.auxclassid and pub_goods_dtl.goodsid="+goodsid+")";
		}if (colname.equals("batchno")){
			if (goodsid.equals("")) return "";
			return " ( goodsid="+goodsid+")";
		}
		String storeid= mcomp.getItemvalue(mcomp.getRow(), "storeid");
		if (colname.equals("posno")){
			if (storeid.equals("")) return "";
			return " ( storeid="+storeid+")";
		} if (colname.equals("lotno")){
			// lotno needs both store and goods to be filled, yet the filter only uses goodsid.
			if (storeid.equals("")||goodsid.equals("")) return "";
			return " ( goodsid="+goodsid+")";
		}
		// Any other column gets the base class's condition.
		return super.getHovOtherWheres(wherescomp, colname);
	}
	/**
	 * Sorts by creation date first and then by ascending inoutid, so documents from the same day
	 * appear in id order.
	 */
	public String getSqlOrderby() {
		return " credate asc,inoutid asc,keepdate asc,comefrom,companyname,goodscode asc,storename,inoutflag,usestatus";
	}
	@Override
	protected int onCheckSaveDbmodel(DBTableModel masterdbmodel,
			DBTableModel detaildbmodel) {
		// The master oriqty must equal the sum of dtlgoodsqty over dcomp's detail model; for
		// example oriqty 10 with details 4 and 6 passes, while 4 and 5 gives -1 and the save is
		// cancelled.
		String masterqty= masterdbmodel.getItemValue(0, "oriqty");
		BigDecimal detailqtybig=dcomp.getDbmodel().sum("dtlgoodsqty");
		String detailqty=detailqtybig.toPlainString();
		if (DecimalHelper.comparaDecimal(detailqty,masterqty)!=0){
			ErrorManager.showError("总单细单数量不相等！");
			return -1;
		}
		// Goods data comes from mcomp's current row, not from the masterdbmodel argument; with no
		// current row or a blank goodsid the save is refused without a message.
		int row=mcomp.getRow();
		if (row<0) return -1;
		String goodsid= mcomp.getDbmodel().getItemValue(row, "goodsid");
		String goodsname= mcomp.getDbmodel().getItemValue(row, "goodsname");
		if ((goodsid+"").equals("")) return -1;
		// Goods without auxiliary attributes skip the per-row check below.
		if (!GoodsManger.isGoodsAuxed(goodsid)) return super.onCheckSaveDbmodel(masterdbmodel,detaildbmodel);
		// Every detail row must carry goodsauxname; the first empty row shows an error naming the
		// goods and cancels the save.
		for (int i = 0; i <detaildbmodel .getRowCount(); i++) {
			String goodsauxname=detaildbmodel.getItemValue(i, "goodsauxname");
			if (goodsauxname==null||goodsauxname.equals("")){
				CMessageDialog.errorMessage("提示", "货品"+goodsname+"指定了辅助属性，请选择辅助属性");
				return -1;
			}
		}

		return super.onCheckSaveDbmodel(masterdbmodel,detaildbmodel);
	}
	/**
	 * When dcomp gets a new row, copies the master inoutid and the operator's account set into it
	 * so the row belongs to the current document. It enables batchno and lotno only when the goods
	 * flag is "1", and it always enables the quantity and position columns.
	 */
	protected int onAddedAfter(ISppaneComponent eventcomp, CompEventDefine event) {
		if (eventcomp.equals(dcomp)){
			String inoutid= mcomp.getItemvalue(mcomp.getRow(), "inoutid");
			String goodsid= mcomp.getDbmodel().getItemValue(mcomp.getRow(), "goodsid");
			String isbatch=GoodsManger.getGoodsColValue(goodsid, "isbatch");
			String islot=GoodsManger.getGoodsColValue(goodsid, "islot");
			// Editing is switched back on because doInitialPage or a row change may have locked
			// dcomp.
			dcomp.setEditable(true);
			if ("1".equals(isbatch)){
				dcomp.getDbmodel().getDBColumnDisplayInfo("batchno").setEnable(true);
			}else{
				dcomp.getDbmodel().getDBColumnDisplayInfo("batchno").setEnable(false);
			}
			if ("1".equals(islot)){
				dcomp.getDbmodel().getDBColumnDisplayInfo("lotno").setEnable(true);
			}else{
				dcomp.getDbmodel().getDBColumnDisplayInfo("lotno").setEnable(false);
			}
			dcomp.setItemvalue(dcomp.getRow(), "inoutid", inoutid);
			dcomp.setItemvalue(dcomp.getRow(), "accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
			dcomp.getDbmodel().getDBColumnDisplayInfo("dtlgoodsqty").setEnable(true);
			dcomp.getDbmodel().getDBColumnDisplayInfo("posno").setEnable(true);
		}
		return super.onAddedAfter(eventcomp, event);
	}
	/**
	 * On a master row change, sets detail editing from the new row. Entry documents (inoutflag
	 * "1") and kept documents become read-only, while unkept documents with inoutflag "2" become
	 * editable with batch and lot columns following the goods flags. Any other flag combination
	 * leaves dcomp as it was.
	 */
	protected int onRowchangedAfter(ISppaneComponent eventcomp, int orirow,
			int row) {
		if (eventcomp.equals(mcomp)){
			String inoutflag= mcomp.getItemvalue(row, "inoutflag");//单据标识 1 入库单
			String usestatus=mcomp.getItemvalue(row, "usestatus");//是否记账 0未记账 1已记账
			String goodsid= mcomp.getDbmodel().getItemValue(row, "goodsid");
			if ("1".equals(inoutflag)){
				dcomp.setEditable(false);
			}else if ("1".equals(usestatus)){//记账了
				dcomp.setEditable(false);
			}else if ("0".equals(usestatus)&&"2".equals(inoutflag)){
				dcomp.setEditable(true);
				String isbatch=GoodsManger.getGoodsColValue(goodsid, "isbatch");
				String islot=GoodsManger.getGoodsColValue(goodsid, "islot");
				if ("1".equals(isbatch)){
					dcomp.getDbmodel().getDBColumnDisplayInfo("batchno").setEnable(true);
				}else{
					dcomp.getDbmodel().getDBColumnDisplayInfo("batchno").setEnable(false);
				}
				if ("1".equals(islot)){
					dcomp.getDbmodel().getDBColumnDisplayInfo("lotno").setEnable(true);
				}else{
					dcomp.getDbmodel().getDBColumnDisplayInfo("lotno").setEnable(false);
				}
			}
			// goodsauxname is enabled for auxiliary goods only when the document is not kept, and
			// it is disabled for other goods; auxiliary goods on a kept row keep the column's
			// previous state.
			if (GoodsManger.isGoodsAuxed(goodsid)){
				if (!"1".equals(usestatus))
					dcomp.getDbmodel().getDBColumnDisplayInfo("goodsauxname").setEnable(true);
			}else{
				if (!GoodsManger.isGoodsAuxed(goodsid)) dcomp.getDbmodel().getDBColumnDisplayInfo("goodsauxname").setEnable(false);
			}
		}
		return super.onRowchangedAfter(eventcomp, orirow, row);
	}
	@Override
	public String getMasterpkcolname() {
		// inoutid is the master key; onAddedAfter copies the same column into each new detail row.
		return "inoutid";
	}
	@Override
	protected int onAddedBefore(ISppaneComponent eventcomp, CompEventDefine event) {
		if (ischeckout){
			ErrorManager.showError("本业务期间已结账，不能新增。");
			return -1;
		}
		if (mcomp.getRow()<0){
			ErrorManager.showError("没有指定总单，无法添加细单。");
			return -1;
		}
		if ("1".equals(mcomp.getItemvalue(mcomp.getRow(), "inoutflag"))){
			ErrorManager.showError("总单为入库单，不允许新增细单");
			return -1;
		}
		if ("1".equals(mcomp.getItemvalue(mcomp.getRow(), "usestatus"))){
			ErrorManager.showError("总单已记账，不允许新增细单");
			return -1;
		}
		return super.onAddedBefore(eventcomp, event);
	}
	@Override
	protected int onDeleteBefore(ISppaneComponent eventcomp,
			CompEventDefine event) {
		// Unlike adding, deletion checks the period of the selected master row's own credate, so
		// rows in open periods can be edited even when ischeckout is set. With no master row the
		// method returns -1 without a message.
		int row=mcomp.getRow();
		if (row<0) return -1;
		String busidate=mcomp.getItemvalue(row, "credate");
		if(isCheckOut(busidate)){
			ErrorManager.showError("业务期间已结账，不能删除。");
			return -1;
		}
	
		if (mcomp.getRow()<0){
			ErrorManager.showError("没有指定总单，无法删除细单。");
			return -1;
		}
		if ("1".equals(mcomp.getItemvalue(mcomp.getRow(), "inoutflag"))){
			ErrorManager.showError("总单为入库单，不允许删除细单");
			return -1;
		}
		if ("1".equals(mcomp.getItemvalue(mcomp.getRow(), "usestatus"))){
			ErrorManager.showError("总单已记账，不允许删除细单");
			return -1;
		}
		return super.onDeleteBefore(eventcomp, event);
	}
	
	@Override
	protected void onKeycmdHandler(String cmd) {
		if (cmd.equals(cmdkeep)){
			onkeep();
		}else if (cmd.equals(cmdunkeep)){
			onunkeep();
		}else if (cmd.equals(cmdvieworg)){
			onViewOrg();
		}
		super.onKeycmdHandler(cmd);
	}
	@Override
	public void onInitAuthmap() {
		// Ties each custom button label to its permission constant in the inherited methodauthmap.
		methodauthmap.put(cmdkeep, AuthConstant.button_st_iomanager_keep);
		methodauthmap.put(cmdunkeep, AuthConstant.button_st_iomanager_unkeep);
		methodauthmap.put(cmdvieworg, AuthConstant.button_st_iomanager_vieorg);
	}
	/**
	 * Opens the page of the document this stock row came from, chosen by comefrom, and loads that
	 * document. Most branches turn sourceid, a detail id, into its master id through
	 * getOrgMasterId. comefrom "0", "21" and "23" use sourceid as it is. Branches "0", "9" and
	 * "10" load the page through their own controllers and return; the rest fall through to
	 * qryBusiByPkid at the end.
	 */
	private void onViewOrg() {
		int row=mcomp.getRow();
		if (row<0){
    		ErrorManager.showError("请先选择行！");
    		return;
    	}
		
		String comefrom=mcomp.getItemvalue(row, "comefrom");
		String sourceid=mcomp.getItemvalue(row, "sourceid");
		SplitpagerunJpane runpage=null;
		String pkid=null;
		String pagename="";
		// 按单据来源打开对应的原单页面
		if ("0".equals(comefrom)){
			pagename="基础数据.库存初始化";
			// This branch checks permission through AuthConstant.isActionAble and stops on a
			// negative result; the other branches use ClientauthManager and show their own
			// message.
			int t=AuthConstant.isActionAble(pagename+".能否查看");
			if (t<0) return;
			// onRun returns null when the page does not open, and each branch stops in that case.
			runpage=RunFreepageHelper.onRun("0","JCSJ", "KCCSH", pagename);
			if (runpage==null)return ;
			pkid=sourceid;
		StInitController controller=(StInitController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
		controller.autoRetrieve("initid="+pkid);
		return;
		}else if ("1".equals(comefrom)||"2".equals(comefrom)){
			pagename="采购管理.采购进货";
			if (!ClientauthManager.getInstance().isActionenable(pagename+".能否查看")){
				CMessageDialog.errorMessage("提示:", "您没有“"+pagename+"”的权限");
				return;
			}
			runpage=RunFreepageHelper.onRun("5","CGGL", "CGRK", pagename);
			if (runpage==null)return ;
			pkid=getOrgMasterId(new String[]{"t_su_purchase_dtl","purchasedtlid",sourceid,"purchaseid"});
			
		}if("3".equals(comefrom)||"4".equals(comefrom)){
			// Sales sources resolve in two steps: the detail id gives sellid, then sellid gives
			// billtypes from t_sa_sell. billtypes "1" or "2" opens the sales delivery page and any
			// other value opens the consignment page.
			pkid=getOrgMasterId(new String[]{"t_sa_sell_dtl","selldtlid",sourceid,"sellid"});
			String billtypes=getOrgMasterId(new String[]{"t_sa_sell","sellid",pkid,"billtypes"});
			if ("1".equals(billtypes)||"2".equals(billtypes)){
				pagename="销售管理.销售发货";
				if (!ClientauthManager.getInstance().isActionenable(pagename+".能否查看")){
					CMessageDialog.errorMessage("提示:", "您没有“"+pagename+"”的权限");
					return;
				}
				runpage=RunFreepageHelper.onRun("6","XSGL", "XSFH", pagename);
			}else{
				pagename="销售管理.委托销售";
				if (!ClientauthManager.getInstance().isActionenable(pagename+".能否查看")){
					CMessageDialog.errorMessage("提示:", "您没有“"+pagename+"”的权限");
					return;
				}
				runpage=RunFreepageHelper.onRun("6","XSGL", "WTXS", pagename);
			}
			
		
			if (runpage==null)return ;
		}if("5".equals(comefrom)){//其他入库单ST_IN_DTL
			pagename="仓库管理.其他入库单";
			if (!ClientauthManager.getInstance().isActionenable(pagename+".能否查看")){
				CMessageDialog.errorMessage("提示:", "您没有“"+pagename+"”的权限");
				return;
			}
			runpage=RunFreepageHelper.onRun("8","CKGL", "QTRKD", pagename);
			if (runpage==null)return ;
			pkid=getOrgMasterId(new String[]{"T_ST_IN_DTL","INDTLID",sourceid,"INID"});
			
		}if("6".equals(comefrom)){//其他出库D
			 pagename="仓库管理.其他出库单";
			if (!ClientauthManager.getInstance().isActionenable(pagename+".能否查看")){
				CMessageDialog.errorMessage("提示:", "您没有“"+pagename+"”的权限");
				return;
			}
			runpage=RunFreepageHelper.onRun("8","CKGL", "QTCKD", pagename);
			if (runpage==null)return ;
			pkid=getOrgMasterId(new String[]{"T_ST_OUT_DTL","OUTDTLID",sourceid,"OUTID"});
			}if("7".equals(comefrom)||"8".equals(comefrom)){//调拨单ST_TRAC_DTL
				pagename="仓库管理.调拨单";
				if (!ClientauthManager.getInstance().isActionenable(pagename+".能否查看")){
					CMessageDialog.errorMessage("提示:", "您没有“"+pagename+"”的权限");
					return;
				}
				runpage=RunFreepageHelper.onRun("8","CKGL", "DBD", pagename);
				if (runpage==null)return ;
				pkid=getOrgMasterId(new String[]{"T_ST_TRAC_DTL ","TRACDTLID",sourceid,"TRACID"});
			}if("9".equals(comefrom)){//报溢单
				pagename="仓库管理.报溢单";
				if (!ClientauthManager.getInstance().isActionenable(pagename+".能否查看")){
					CMessageDialog.errorMessage("提示:", "您没有“"+pagename+"”的权限");
					return;
				}
				runpage=RunFreepageHelper.onRun("8","CKGL", "BYD", pagename);
				if (runpage==null)return ;
				pkid=getOrgMasterId(new String[]{"T_ST_OF_DTL  ","OFDTLID",sourceid,"OFID"});
				StofController controller=(StofController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
				controller.autoRetrive("ofid="+pkid);	
				return;
			}if("10".equals(comefrom)){//报损单ST_LS_DTL
				pagename="仓库管理.报损单";
				if (!ClientauthManager.getInstance().isActionenable(pagename+".能否查看")){
					CMessageDialog.errorMessage("提示:", "您没有“"+pagename+"”的权限");
					return;
				}
				runpage=RunFreepageHelper.onRun("8","CKGL", "BSD", pagename);
				if (runpage==null)return ;
				pkid=getOrgMasterId(new String[]{"T_ST_LS_DTL ","LSDTLID",sourceid,"LSID"});
				StLsController controller=(StLsController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
				controller.autoRetrieve("lsid="+pkid);	
				return;
			}if("11".equals(comefrom)||"12".equals(comefrom)){//生产领料单PICK_DTL
				pagename="生产管理.生产领料单";
				if (!ClientauthManager.getInstance().isActionenable(pagename+".能否查看")){
					CMessageDialog.errorMessage("提示:", "您没有“"+pagename+"”的权限");
					return;
				}
				runpage=RunFreepageHelper.onRun("11","SCGL", "SCLLD", pagename);
				if (runpage==null)return ;
				pkid=getOrgMasterId(new String[]{"T_PD_PICK_DTL ","PICKDTLID",sourceid,"PICKID"});
			}if("20".equals(comefrom)||"25".equals(comefrom)){//产品入库单ACCEPT_DTL
				pagename="生产管理.产品入库单";
				if (!ClientauthManager.getInstance().isActionenable(pagename+".能否查看")){
					CMessageDialog.errorMessage("提示:", "您没有“"+pagename+"”的权限");
					return;
				}
				runpage=RunFreepageHelper.onRun("11","SCGL", "CPRKD", pagename);
				if (runpage==null)return ;
				pkid=getOrgMasterId(new String[]{"T_PD_ACCEPT_DTL ","ACCEPTDTLID",sourceid,"ACCEPTID"});
			}if("21".equals(comefrom)||"23".equals(comefrom)){//组装拆卸
				pagename="仓库管理.组装拆卸";
				if (!ClientauthManager.getInstance().isActionenable(pagename+".能否查看")){
					CMessageDialog.errorMessage("提示:", "您没有“"+pagename+"”的权限");
					return;
				}
				runpage=RunFreepageHelper.onRun("8","CKGL", "ZZCX", pagename);
				if (runpage==null)return ;
				pkid=sourceid;
			}if("22".equals(comefrom)||"24".equals(comefrom)){//组装拆卸ASSEMBLY_DTL
				pagename="仓库管理.组装拆卸";
				if (!ClientauthManager.getInstance().isActionenable(pagename+".能否查看")){
					CMessageDialog.errorMessage("提示:", "您没有"+pagename+"的权限");
					return;
				}
				runpage=RunFreepageHelper.onRun("8","CKGL", "ZZCX", pagename);
				if (runpage==null)return ;
				pkid=getOrgMasterId(new String[]{"T_ST_ASSEMBLY_DTL ","ASSEMBLYDTLID",sourceid,"ASSEMBLYID"});
			}
		// Shared ending for the branches that did not return: the opened page's controller queries
		// its document by the master id found above.
		BREditmodeController controller=(BREditmodeController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
		controller.qryBusiByPkid(pkid);
		
	}
	/**
	 * cols holds {table, filter column, filter value, result column}. It selects rows of the table
	 * that match the filter and the current account set and returns the result column of the first
	 * row, or null when the select throws. For example
	 * {"t_su_purchase_dtl","purchasedtlid","77","purchaseid"} gives the purchaseid of detail 77.
	 */
	private String getOrgMasterId(String[] cols){
		RemoteSelectHelper re=new RemoteSelectHelper(cols[0]);
		re.addparam(cols[1], cols[2]);
		re.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		DBTableModel db=null;
		try {
			db=re.select();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
	
		}
		String masterid=db.getItemValue(0, cols[3]);
		return masterid;
	
	}
	/**
	 * Unkeeps the selected documents. Pending edits are committed first, then permission,
	 * selection, source and period are checked for every row. Each row is checked and its inoutid
	 * collected, with later kept documents added for FIFO and moving-average goods. The ids and
	 * flags are sent as one "ST:回退记账" request, after which the grid reloads and the previous row
	 * index is selected again.
	 */
	public void onunkeep(){
		mcomp.stopEdit();
		dcomp.stopEdit();
		String authname=AuthConstant.button_st_iomanager_unkeep;
		// The action goes on only when isActionAble returns exactly 0.
		if (AuthConstant.isActionAble(authname)!=0) return;
		int currow=mcomp.getRow();
		int[] rows=mcomp.getSelectedrows();
		if (rows.length<1){
			ErrorManager.showError("请先选中要反记账的单据。");
			return;
		}
		boolean busicheckoutflag = false;
		String busicheckout = TAccountsetInfo.getAccountset(
				mcomp.getAccountsetid()).getBusicheckout();
		// Once the business system is enabled, documents whose comefrom is "0" (initialization)
		// cannot be unkept.
		if (busicheckout.equals("1")) {
			busicheckoutflag = true;
		}
		// The first pass checks source and closed period for all selected rows before any server
		// query; the first failing row stops the whole action.
		for (Integer t:rows){
			if (busicheckoutflag) {
				String comefrom = mcomp.getItemvalue(t, "comefrom");
				if ("0".equals(comefrom)) {
					ErrorManager.showError("业务系统已经启用，来源为初始化的单据不允许反记账。");
					return;
				}
			}
			String busidate=mcomp.getItemvalue(t, "credate");
			if(isCheckOut(busidate)){
				ErrorManager.showError("第" + (t + 1) + "行的业务日期所在期间已结账，不能反记账。");
				return;
			}
		}
		
		/*
		 * 是否可以反记账
		 * 1,单据是否保存对单据是否已记账条件判断
		 */
		Map<String,String> map=new HashMap<String, String>();
		for (int i=0;i<rows.length;i++){
			int row=rows[i];
			// Only saved rows are accepted, since the server works on stored documents.
			if (mcomp.getDbmodel().getdbStatus(row)!=DBTableModel.STATUS_SAVED ){
				CMessageDialog.errorMessage("提示", "第"+(row+1)+"行单据尚未保存");
				return;
			}
			String usestatus=mcomp.getItemvalue(row, "usestatus");
			String inoutflag=mcomp.getItemvalue(row, "inoutflag");
			String inoutid=mcomp.getItemvalue(row, "inoutid");
			String storeid=mcomp.getItemvalue(row, "storeid");
			String accountsetid=TUserinfo.getCurrentoperator().getAccountsetid();
			/*
			 * 当前行之后该货品已记账的单据需一并反记账
			 */
			//拿到该货品的计价方式
			String goodsid=mcomp.getItemvalue(row, "goodsid");
			String type=GoodsManger.getAccmode(goodsid);
			// Only usestatus "0" is rejected here; any other value, including empty, goes on.
			if ("0".equals(usestatus)) {
				ErrorManager.showError("第"+(row+1)+"行单据未记账，不能反记账");
				return;
			}if ("2".equals(type)||"3".equals(type)){//先进先出、移动加权
					// The document was already added as a later document of an earlier selected
					// row, so it is not checked again.
					if (map.get(inoutid)!=null) continue;
					// First query: kept documents with inoutid at or above this one that still
					// have checkflag "0"; any such row blocks the unkeep.
					RemoteSelectHelper rshs=new RemoteSelectHelper("t_st_io_doc");
					rshs.addparam("accountsetid", accountsetid);
					rshs.addparam("goodsid", goodsid);
					rshs.addparam("storeid", storeid);
					rshs.addparam(" nvl(usestatus,0)", "1");
					rshs.addparam("inoutid", ">=", inoutid,RemoteSelectHelper.NUMBER);
					rshs.orderDesc("inoutid");
					rshs.addparam("checkflag", "0");
					DBTableModel dbs=null;
					
					try {
						dbs= rshs.select();
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					String sysid="";
					// The source name in the message comes from T_SYS_DDL (keyword
					// SYS_ST_COMEFROM) and then T_SYS_DDL_DTL; if the first lookup finds nothing,
					// the name stays empty.
					RemoteSelectHelper rs=new RemoteSelectHelper("T_SYS_DDL");
			    	rs.addparam("keyword", "SYS_ST_COMEFROM");
			    	DBTableModel dbrs=null;
					try {
						dbrs = rs.select();
					} catch (Exception e) {
						e.printStackTrace();
					}
				    if(dbrs!=null&&dbrs.getRowCount()>0){
				    	sysid = dbrs.getItemValue(0, "sysid");
				    }
					if (dbs.getRowCount()>0){
		           
						for (int c = 0; c < dbs.getRowCount(); c++) {
							String credate=dbs.getItemValue(c, "credate");
							String comefrom=dbs.getItemValue(c, "comefrom");

			                 String ddlname="";
			                 
			                 if(sysid.length()>0){
			                	 RemoteSelectHelper rsh = new RemoteSelectHelper("T_SYS_DDL_DTL");
			                	 rsh.addparam("sysid", sysid);
			                	 rsh.addparam("ddlid", comefrom);
			                	 DBTableModel dbm =null;
			                	 try {
									dbm = rsh.select();
								} catch (Exception e) {
									e.printStackTrace();
								}
			                	 if(dbm.getRowCount()>0){
			                		 ddlname=dbm.getItemValue(0, "ddlname");
			                	 }
			                 }
							// Only the first matching document is reported, because the loop
							// returns on its first pass.
							ErrorManager.showError("涉及到的业务日期为"+credate+",来源为"+ddlname+",的单据  \n 未审核，无法反记账，请先审核。");
							return;
						}
					}
					// Second query: all kept documents at or above this inoutid, newest first. The
					// result includes this document, so more than one row means later kept
					// documents exist.
					RemoteSelectHelper rsh=new RemoteSelectHelper("t_st_io_doc");
					rsh.addparam("accountsetid", accountsetid);
					rsh.addparam("goodsid", goodsid);
					rsh.addparam("storeid", storeid);
					rsh.addparam(" nvl(usestatus,0)", "1");
					rsh.addparam("inoutid", ">=", inoutid,RemoteSelectHelper.NUMBER);
					rsh.orderDesc("inoutid");
					DBTableModel db=null;
					
					try {
						db= rsh.select();
					} catch (Exception e) {
						e.printStackTrace();
					}if (db!=null&&db.getRowCount()>1){
						int re=javax.swing.JOptionPane.showConfirmDialog(null
								, "第"+(row+1)+"行货品的核算方式为个别计价或者移动加权，此单据之后存在此货品已记账单据，\n" +
										"系统将自动取消记账是否继续？", "",
	                            javax.swing.JOptionPane.YES_NO_OPTION);
						// On yes, every returned document goes into map, including this one, and
						// the loop moves to the next row. On no, the whole unkeep is abandoned.
						if (re==javax.swing.JOptionPane.YES_OPTION){
							for (int num=0;num<db.getRowCount();num++){
								String curinoutid="";
								String curinoutflag="";
									curinoutid=db.getItemValue(num, "inoutid");
									curinoutflag=db.getItemValue(num, "inoutflag");
									map.put(curinoutid, curinoutflag);
							}
							continue;
						}else {
							return;
						}
						
					}
				} 
			// Reached for other costing modes, when no later kept documents exist, or when the
			// second query fails.
			map.put(inoutid, inoutflag);
		}
		// Joins the map into parallel lists: {101→2, 105→1} gives "101,105" and "2,1". HashMap
		// sets the order, but each flag stays at the same position as its id.
		String inoutidstr="";
		String inoutflagstr="";
		if (map.size()>0){
			Set<String> key=map.keySet();
			Iterator<String> it=key.iterator();
			while(it.hasNext()){
				String id=it.next();
				String flag=map.get(id);
				if (inoutidstr!=null&&inoutidstr.length()!=0){
					inoutidstr+=","+id;
				}else{
					inoutidstr=id;
				}
				if (inoutflagstr!=null&&inoutflagstr.length()!=0){
					inoutflagstr+=","+flag;
				}else{
					inoutflagstr=flag;
				}
			}
		}
		// Every exit path after this point resets the cursor.
		compmgr.setWaitcursor();
		ClientRequest req=new ClientRequest("ST:回退记账");
		ParamCommand pc=new ParamCommand();
		pc.addParam("inoutidstr", inoutidstr);
		pc.addParam("inoutflagstr", inoutflagstr);
		req.addCommand(pc);
		ServerResponse resp=null;
		try {
			resp=SendHelper.sendRequest(req);
		} catch (Exception e) {
			e.printStackTrace();
			compmgr.setDefaultcursor();
			return;
		}
		String cmd=resp.getCommand();
		// The server answers "+OK" on success; any other reply text is shown as the error.
		if (!cmd.equals("+OK")){
			ErrorManager.showError(cmd);
			compmgr.setDefaultcursor();
			return;
		}
		onRefresh();
		compmgr.setDefaultcursor();
		// Selection is restored by row index after the refresh, not by inoutid.
		mcomp.setRow(currow);
		
	}
	/**
	 * Keeps the selected documents: every row must be saved, audited, not yet kept, in an open
	 * period and in the same accounting year and month. checkBytes may pull in earlier unkept
	 * documents. A keep date is then settled, with a dialog when the server date falls outside the
	 * documents' period, and ids, flags and date are sent as "ST:记账".
	 */
	public void onkeep(){
		mcomp.stopEdit();
		dcomp.stopEdit();
		String authname=AuthConstant.button_st_iomanager_keep;
		if (AuthConstant.isActionAble(authname)!=0) return;
		int currow=mcomp.getRow();
		int[] rows=mcomp.getSelectedrows();
		if (rows.length<1){
			ErrorManager.showError("请先选中要记账的单据。");
			return;
		}
		
		// All selected rows are checked for a closed period before any other checks.
		for (Integer t:rows){
			String busidate=mcomp.getItemvalue(t, "credate");
			if(isCheckOut(busidate)){
				ErrorManager.showError("第" + (t + 1) + "行的业务日期所在期间已结账，不能反记账。");
				return;
			}
		}
		/*
		 * 存入存出必须审核并且不能重复记账
		 */
		Map<String,String> map=new LinkedHashMap<String,String>();
		// Collects the 1-based numbers of the accepted rows for CheckAccDateDlg.
		List<Integer> list=new ArrayList<Integer>();
		String accyear = "";
		String accmonth = "";
		for (int i=0;i<rows.length;i++){
		int row=rows[i];
		if (mcomp.getDbmodel().getdbStatus(row)!=DBTableModel.STATUS_SAVED ){
			CMessageDialog.errorMessage("提示", "第"+(row+1)+"行单据尚未保存");
			return;
		}
		// Only checkflag "1" counts as audited.
		if (!mcomp.getDbmodel().getItemValue(row, "checkflag").equals("1")) {
			CMessageDialog.errorMessage("提示", "第"+(row+1)+"行的业务单据尚未审核不能记账!");
			return;
		}
		String inoutid=mcomp.getItemvalue(row, "inoutid");
		String usestatus=mcomp.getItemvalue(row, "usestatus");
		String inoutflag=mcomp.getItemvalue(row, "inoutflag");
		if ("1".equals(usestatus)){
			ErrorManager.showError("第"+(row+1)+"行单据已记账，不能重复记账");
			return;
		}
		// Returns -1 when batch data is missing, when an earlier document is unaudited, or when
		// the user declines the extra documents; it may also add earlier documents to map.
		int t=checkBytes(row,map,inoutid);
		if (t==-1){
			return;
		}
		/*
		 * 是否同一个期间
		 */
		if (accyear.equals("")) {
			// The first row fixes the period and every later row must match it: accmonth "03"
			// followed by "04" stops with an error.
			accyear = mcomp.getDbmodel().getItemValue(row, "accyear");
		} else {
			if (!mcomp.getDbmodel().getItemValue(row, "accyear").equals(accyear)) {
				ErrorManager.showError("请选择业务期间相同的单据");
				return;
			}
		}
		if (accmonth.equals("")) {
			accmonth = mcomp.getDbmodel().getItemValue(row, "accmonth");
		} else {
			if (!mcomp.getDbmodel().getItemValue(row, "accmonth").equals(accmonth)) {
				ErrorManager.showError("请选择业务期间相同的单据");
				return;
			}
		}
		list.add(row+1);
		// If checkBytes already added this inoutid, this put only replaces the flag, and
		// LinkedHashMap keeps the key where it was.
		map.put(inoutid, inoutflag);
		}
		String inoutidstr="";
		String inoutflagstr="";
		if (map.size()>0){
			// Ids go in the order they entered map: each selected document after the earlier ones
			// that checkBytes added for it, oldest first. Each flag is taken from map under the same
			// id. Ids 101 and 105 with flags 2 and 1 give "101,105" and "2,1".
			Iterator<String> it=map.keySet().iterator();
			while(it.hasNext()){
				String id=it.next();
				String flag=map.get(id);
				if (inoutidstr!=null&&inoutidstr.length()!=0){
					inoutidstr+=","+id;
				}else{
					inoutidstr=id;
				}
				if (inoutflagstr!=null&&inoutflagstr.length()!=0){
					inoutflagstr+=","+flag;
				}else{
					inoutflagstr=flag;
				}
			}
		}
		//记账日期
		String keepdate=ServerDateHelper.getServerDate();
		TAccyearmonthInfo keepinfo = BusidateToAcc.getAccYearMonth(keepdate);
		if (keepinfo == null) {
			keepinfo = BusidateToAcc.getAccYearMonth(TUserinfo
					.getCurrentoperator().getOperatedate());
			CheckAccDateDlg dlg = new CheckAccDateDlg(list, accyear, accmonth,
					TUserinfo.getCurrentoperator().getAccountsetid(),
					TUserinfo.getCurrentoperator().getOperatedate());
			dlg.pack();
			dlg.setVisible(true);
			if (dlg.getDialogResult() != JOptionPane.OK_OPTION) {
				return;
			} else {
				keepdate = dlg.getKeepdate();
			}
		} else {
			if (!keepinfo.getAccyear().equals(accyear)
					|| !keepinfo.getAccmonth().equals(accmonth)) {
				CheckAccDateDlg dlg = new CheckAccDateDlg(list, accyear, accmonth,
						TUserinfo.getCurrentoperator().getAccountsetid(), keepdate);
				dlg.pack();
				dlg.setVisible(true);
				if (dlg.getDialogResult() != JOptionPane.OK_OPTION) {
					return;
				} else {
					keepdate = dlg.getKeepdate();
				}
			}
		}
		compmgr.setWaitcursor();
		// The keep request carries the comma lists of ids and flags and the chosen keep date.
		ClientRequest req=new ClientRequest("ST:记账");
		ParamCommand pc=new ParamCommand();
		pc.addParam("inoutidstr", inoutidstr);
		pc.addParam("inoutflagstr", inoutflagstr);
		pc.addParam("keepdate", keepdate);
		req.addCommand(pc);
		ServerResponse resp=null;
		try {
			resp=SendHelper.sendRequest(req);
		} catch (Exception e) {
			e.printStackTrace();
			compmgr.setDefaultcursor();
			return;
		}
		String cmd=resp.getCommand();
		if (!cmd.equals("+OK")){
			compmgr.setDefaultcursor();
			ErrorManager.showError(cmd);
			return;
		}
		onRefresh();
		compmgr.setDefaultcursor();
		mcomp.setRow(currow);
		// Unlike unkeep, the restored row is also marked as changed after the refresh.
		mcomp.dataChanged(currow);
	}
	/*
	 * 是否需要处理
	 */
	private int checkBytes(int row,Map<String,String> map,String inoutid){
		/*
		 * 取得计价方式
		 */
		String accountsetid=TUserinfo.getCurrentoperator().getAccountsetid();
		String goodsid=mcomp.getItemvalue(row, "goodsid");
		String goodsname=mcomp.getItemvalue(row, "goodsname");
		String storeid=mcomp.getItemvalue(row, "storeid");
		String type=GoodsManger.getAccmode(goodsid);
		if ("4".equals(type)){//如果是个别计价，必须指定批次
			// Reads the detail rows stored on the server rather than dcomp, so a detail edit takes
			// part only after it is saved.
			RemoteSelectHelper rem=new RemoteSelectHelper("T_ST_IO_DTL");
			rem.addparam("inoutid", inoutid);
			rem.addparam("accountsetid", accountsetid);
			DBTableModel dbs=null;
			try {
				dbs=rem.select();
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
			if (dbs.getRowCount()>0){
				for (int a=0;a<dbs.getRowCount();a++){
					String batchid=dbs.getItemValue(a, "batchid");
					// The first detail row without a batch stops the keep, and the message gives
					// both the master and the detail row number.
					if("".equals(batchid)||batchid==null){
						ErrorManager.showError("第"+String.valueOf(row+1)+"行的货品"+goodsname+"的计价方式为个别计价，其细单第"+(a+1)+"行必须指定批次信息");
						return -1;
					}
				}
			}
		}else if ("2".equals(type)||"3".equals(type)){//先进先出、移动加权
				String value=map.get(inoutid);
				// An id already in map was added by an earlier selected row, so its earlier
				// documents are already included.
				if (value!=null) return 0;
				// First query: unkept documents at or below this inoutid with checkflag "0",
				// oldest first; any match stops the keep.
				RemoteSelectHelper rshs=new RemoteSelectHelper("t_st_io_doc");
				rshs.addparam("accountsetid", accountsetid);
				rshs.addparam("goodsid", goodsid);
				rshs.addparam("storeid", storeid);
				rshs.addparam(" nvl(usestatus,0)", "0");
				rshs.addparam("checkflag", "0");
				rshs.addparam("inoutid", "<=", inoutid,RemoteSelectHelper.NUMBER);
				rshs.orderAsc("inoutid");
				DBTableModel dbs=null;
				
				try {
					dbs= rshs.select();
				} catch (Exception e) {
					e.printStackTrace();
					return -1;
				}
				String sysid="";
				RemoteSelectHelper rs=new RemoteSelectHelper("T_SYS_DDL");
		    	rs.addparam("keyword", "SYS_ST_COMEFROM");
		    	DBTableModel dbrs=null;
				try {
					dbrs = rs.select();
				} catch (Exception e) {
					e.printStackTrace();
				}
			    if(dbrs!=null&&dbrs.getRowCount()>0){
			    	sysid = dbrs.getItemValue(0, "sysid");
			    }
				if (dbs.getRowCount()>0){
		           
					for (int c = 0; c < dbs.getRowCount(); c++) {
						String credate=dbs.getItemValue(c, "credate");
						// Only the first 11 characters of credate appear in the message.
						String date=credate.substring(0,11);
						String comefrom=dbs.getItemValue(c, "comefrom");
						
		                 String ddlname="";
		                 
		                 if(sysid.length()>0){
		                	 RemoteSelectHelper rsh = new RemoteSelectHelper("T_SYS_DDL_DTL");
		                	 rsh.addparam("sysid", sysid);
		                	 rsh.addparam("ddlid", comefrom);
		                	 DBTableModel dbm =null;
		                	 try {
								dbm = rsh.select();
							} catch (Exception e) {
								e.printStackTrace();
							}
		                	 if(dbm.getRowCount()>0){
		                		 ddlname=dbm.getItemValue(c, "ddlname");
		                	 }
		                 }
						ErrorManager.showError("涉及到的业务日期为"+date+"，来源为"+ddlname+",的单据  \n" +
								"未审核，无法记账，请先审核。");
						return -1;
					}
				}
				// Second query: all unkept documents at or below this inoutid, this one included,
				// oldest first; more than one row means earlier unkept documents exist.
				RemoteSelectHelper rsh=new RemoteSelectHelper("t_st_io_doc");
				rsh.addparam("accountsetid", accountsetid);
				rsh.addparam("goodsid", goodsid);
				rsh.addparam("storeid", storeid);
				rsh.addparam(" nvl(usestatus,0)", "0");
				rsh.addparam("inoutid", "<=", inoutid,RemoteSelectHelper.NUMBER);
				rsh.orderAsc("inoutid");
				DBTableModel db=null;
				
				try {
					db= rsh.select();
				} catch (Exception e) {
					e.printStackTrace();
				}if (db!=null&&db.getRowCount()>1){
					for (int i=0;i<db.getRowCount();i++){
						
					}
					int re=javax.swing.JOptionPane.showConfirmDialog(null
							, "第"+(row+1)+"行货品的核算方式为先进先出或者移动加权，此单据之前存在此货品未记账单据，\n" +
									"系统将自动记账是否继续？", "",
                        javax.swing.JOptionPane.YES_NO_OPTION);
					// On yes, the documents enter map oldest first, so selecting 105 with unkept
					// 101 and 103 before it puts 101, 103 and 105 in that order and sends them in
					// that order. On no, the keep stops.
					if (re==javax.swing.JOptionPane.YES_OPTION){
						int b=0;
						for (b=0;b<db.getRowCount();b++){
							String curinoutid="";
							String curinoutflag="";
								curinoutid=db.getItemValue(b, "inoutid");
								curinoutflag=db.getItemValue(b, "inoutflag");
								map.put(curinoutid, curinoutflag);
						}
					}else {
						return -1;
					}
					
				}
			} 
		return 0;
	}
	@Override
	protected int onBeforeTableEdit(int row, String colname) {
		String goodsid=mcomp.getItemvalue(mcomp.getRow(), "goodsid");
		// When goodsid is edited and the goods has no auxiliary attributes, the detail
		// goodsauxname column is disabled for the whole grid.
		if (colname.equals("goodsid")&&!GoodsManger.isGoodsAuxed(goodsid)){
			if (dcomp.getRowcount()>0){
				for (int i = 0; i <dcomp.getRowcount(); i++) {
					dcomp.getDbmodel().getDBColumnDisplayInfo("goodsauxname").setEnable(false);
				}
			}
		}
		if (colname.equals("lotno")){
			String islot=GoodsManger.getGoodsColValue(goodsid, "islot");
			if ("0".equals(islot)) return -1;
		}else if (colname.equals("batchno")){
			String isbatch=GoodsManger.getGoodsColValue(goodsid, "isbatch");
			if ("0".equals(isbatch)) return -1;
		}
		return super.onBeforeTableEdit(row, colname);
	}
	@Override
	protected String getSaveCommand() {
		return "ST:出入库管理保存命令";
	}

	@Override
	protected String getDetailDeleteCommand() {
		return "ST:出入库管理明细删除命令";
	}
	
}
