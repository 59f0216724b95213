/*
 * Runs the assembly/disassembly bill screen on top of the edit-mode base controller. The head row
 * holds the finished product, the body rows hold its materials, and the tail row records who
 * entered the bill and when. Changing the head product reloads the body from the product's BOM,
 * and the head quantity is spread over the lines through each line's bomrate. Quantity and price
 * edits recompute money and unit-converted quantities, and the head's billtypes decides whether
 * the head or the lines carry the price and batch. Approval and withdrawal send a named command to
 * the server, then reload the bill and lock all three panes.
 */
package com.callebex.tfn.st.assembly;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.BREditmodeController;
import com.callebex.tfn.base.tfnhelper.BillNoHelper;
import com.callebex.tfn.base.tfnhelper.BomManager;
import com.callebex.tfn.base.tfnhelper.BusidateToAcc;
import com.callebex.tfn.base.tfnhelper.GoodsInfo;
import com.callebex.tfn.base.tfnhelper.GoodsManger;
import com.callebex.tfn.base.tfnhelper.UnitDynLoad;
import com.callebex.tfn.base.tfnhelper.UnitManager;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import org.apache.log4j.Category;

/**
 * 组装拆卸的控制类
 */

public class StAssemblyController extends BREditmodeController {
	Category logger = Category.getInstance(this.getClass());
	/**
	 * Sent as the first command of the request in onUpdate, which also compares against
	 * CMD_APPROVE to decide whether a data command may be attached.
	 */
	private static String CMD_APPROVE = "审核";
	private static String CMD_UNAPPROVE = "弃审";

	/**
	 * Returns -100 without running the base initialisation when the operate date has no accounting
	 * period (it falls before the business system's start) or when the account set's busicheckout
	 * flag is not "1". Only when both checks pass does super.doInitialPage run.
	 */
	@Override
	public int doInitialPage() {
		TAccyearmonthInfo amo = BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate());
		if (amo == null) {
			CMessageDialog.infoMessage("提示", "当前登录日期在业务系统启用期间之前，不能打开业务系统!");
			return -100;
		}
		String busicheckout = TAccountsetInfo.getAccountset(comphead.getAccountsetid()).getBusicheckout();
		if (!"1".equals(busicheckout)) {
			CMessageDialog.infoMessage("提示", "业务系统没有启用，不能进行数据处理!");
			return -100;
		}
		return super.doInitialPage();
	}

	/** 初始化head表里新增的信息 */
	protected int onAddedHeadAfter() {
		// Fills a new head from the current operator: account set, business date, and the year and
		// month of that date's period. Those year and month values also feed BillNoHelper, so the
		// bill number follows the period. usestatus "0" is the temporary status, the only one that
		// approval and deletion accept. billtypes starts at "1", which is why the head useprice
		// column is opened here.
		setHeadTailItemValues(0, "accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		setHeadTailItemValues(0, "busidate", TUserinfo.getCurrentoperator().getOperatedate());
		// Relies on the operate date mapping to a period, which doInitialPage already required
		// before the page opened.
		String accyear = BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate()).getAccyear();
		String accmonth = BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate()).getAccmonth();
		setHeadTailItemValues(0, "accyear", accyear);
		setHeadTailItemValues(0, "accmonth", accmonth);
		setHeadTailItemValues(0, "usestatus", "0");
		setHeadTailItemValues(0, "billno", BillNoHelper.getBillNo("15",accyear,accmonth));
		setHeadTailItemValues(0, "billtypes", "1");
		super.comphead.getDbmodel().getDBColumnDisplayInfo("useprice").setReadonly(false);
		return 0;
	}

	/** 为新增的tail表里新增的信息赋上初始值 */
	protected int onAddedTailAfter() {
		// Stamps the tail with the entering operator's id, name and date; it runs for the tail
		// only, separately from the head.
		setHeadTailItemValues(0, "inputmanid", TUserinfo.getCurrentoperator().getOperatorid());
		setHeadTailItemValues(0, "inputmanname", TUserinfo.getCurrentoperator().getOperatorname());
		setHeadTailItemValues(0, "credate", TUserinfo.getCurrentoperator().getOperatedate());
		return 0;
	}

	/** 在新增一条明细前判断是否可以新增 */
	protected int onAddedBodyBefore() {
		// A blank usestatus means there is no usable head yet, so the line is refused without a
		// message. Status "1" (approved) is refused with a message, and any other status is left
		// to the base check.
		String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
		if (usestatus == null || usestatus.equals("")) {
			return -1;
		}
		if (usestatus.equals("1")) {
			ErrorManager.showError("该单据已经审核，不能新增！");
			return -1;
		}
		return super.onAddedBodyBefore();
	}

	/** 为新增的明细赋上账套 */
	@Override
	protected int onAddedBodyAfter() {
		// A negative current row means no line was actually added, so nothing is stamped.
		int row = compbody.getRow();
		if (row < 0)
			return 0;
		compbody.setItemvalue(row, "accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		return super.onAddedBodyAfter();
	}

	/** 表头栏位改变后的联动处理 */
	@Override
	protected int onHeadItemchangeAfter(int row, String colname, String value) {
		// Every head edit arrives here, and some branches call this method again to chain the
		// updates: goodsunitid → goodsuseunitid → goodsuseqty. The last step converts to base
		// quantity, rescales the lines and recomputes money. For busidate, a date with no period
		// is replaced by the operator's date before year, month and bill number are regenerated.
		// Example: an out-of-range date is reset to the operate date, and the bill number is
		// rebuilt for that date's year and month.
		if (colname.equals("busidate")) {
			TAccyearmonthInfo amo = BusidateToAcc.getAccYearMonth(value);
			if (amo == null) {
				value = TUserinfo.getCurrentoperator().getOperatedate();
				setHeadTailItemValues(0, "busidate", value);
				amo = BusidateToAcc.getAccYearMonth(value);
			}
			String accyear = amo.getAccyear();
			String accmonth = amo.getAccmonth();
			setHeadTailItemValues(0, "accyear", accyear);
			setHeadTailItemValues(0, "accmonth", accmonth);
			setHeadTailItemValues(0, "billno", BillNoHelper.getBillNo("15",accyear,accmonth));
		}
		if (colname.equals("goodsunitid")) {
			// Keeps the use unit equal to the base unit, then re-runs the handler so the quantity
			// chain fires for the new unit.
			comphead.getDbmodel().setItemValue(0, "goodsuseunitid", value);
			onHeadItemchangeAfter(0, "goodsuseunitid", value);
		} else if (colname.equals("goodsunit")) {
			comphead.getDbmodel().setItemValue(0, "goodsuseunit", value);
		} else if (colname.equals("goodsuseunitid")) {
			String goodsuseqty = comphead.getItemvalue(0, "goodsuseqty");
			// Re-processes the current use quantity under the newly chosen unit, so goodsqty and
			// money are recomputed.
			onHeadItemchangeAfter(row, "goodsuseqty", goodsuseqty);
		} else if (colname.equals("goodsuseqty")) {
			String goodsuseunitid = comphead.getItemvalue(0, "goodsuseunitid");
			// converrateQty writes the base-unit quantity into goodsqty, and setDtlQty then
			// rescales every line carrying a bomrate from that value.
			UnitDynLoad.converrateQty(comphead, 0, goodsuseunitid, value, "goodsqty");
			setDtlQty(comphead.getItemvalue(0, "goodsqty"));
		}else if (colname.equals("goodsid")) {
			// The aux, lot, batch and position values belonged to the previous product, so they
			// are blanked before autoGenMat replaces the body with the new product's BOM.
			comphead.getDbmodel().setItemValue(0, "goodsauxcode", "");
			comphead.getDbmodel().setItemValue(0, "goodsauxname", "");
			comphead.getDbmodel().setItemValue(0, "doclotid", "");
			comphead.getDbmodel().setItemValue(0, "doclotno", "");
			comphead.getDbmodel().setItemValue(0, "docbatchid", "");
			comphead.getDbmodel().setItemValue(0, "docbatchno", "");
			comphead.getDbmodel().setItemValue(0, "docposid", "");
			comphead.getDbmodel().setItemValue(0, "docposno", "");
			autoGenMat(value,"");
			setDtlQty(comphead.getItemvalue(0, "goodsqty"));
			// Passes the head row index (0), so the stock label shows the first material line when
			// one exists.
			setLableInfo(row);
			//控制辅助属性、批次、批号字段的编辑性
			String goodsid = comphead.getItemvalue(0, "goodsid");
			// Aux name is editable only for aux-managed goods. Head batch is editable only for
			// bill type "2" with a batch-managed product, and head lot only for a lot-managed
			// product; an unknown product locks both.
			comphead.getDbmodel().getDBColumnDisplayInfo("goodsauxname").setReadonly(!GoodsManger.isGoodsAuxed(goodsid));
			GoodsInfo info = GoodsManger.getInfoById(goodsid);
			String billtypes = comphead.getItemvalue(0, "billtypes");
			if("2".equals(billtypes))
				comphead.getDbmodel().getDBColumnDisplayInfo("docbatchno").setReadonly(info != null && "1".equals(info.getIsbatch())?false:true);
			else
				comphead.getDbmodel().getDBColumnDisplayInfo("docbatchno").setReadonly(true);
			comphead.getDbmodel().getDBColumnDisplayInfo("doclotno").setReadonly(info != null && "1".equals(info.getIslot())?false:true);
		}
		if (colname.equals("goodsuseqty") || colname.equals("useprice")) {
			String goodsuseqty = comphead.getItemvalue(0, "goodsuseqty");
			String useprice = comphead.getItemvalue(0, "useprice");
			// money = goodsuseqty × useprice at 2 decimals, e.g. 3 × 12.50 = 37.50. This is also
			// reached through the recursive call from a use-unit change.
			comphead.getDbmodel().setItemValue(0, "money", DecimalHelper.multi(goodsuseqty, useprice, 2));
			
		}
		else if(colname.equals("billtypes")){
			// Type "1" takes the price on the head: head batch is cleared and locked, head price
			// is opened, and price and money are blanked on every line that has goods. Any other
			// type locks and clears the head price and money, and opens the head batch only for a
			// batch-managed product.
			if("1".equals(value)){
				comphead.getDbmodel().getDBColumnDisplayInfo("docbatchno").setReadonly(true);
				comphead.setItemvalue(0, "docbatchno", "");
				comphead.setItemvalue(0, "docbatchid", "");
				comphead.getDbmodel().getDBColumnDisplayInfo("useprice").setReadonly(false);
				String goodsid;
				for(int i=0;i<compbody.getRowcount();i++) {
					goodsid = compbody.getItemvalue(i, "goodsid");
					if (goodsid != null && !goodsid.equals("")) {
						compbody.setItemvalue(i, "matuseprice", "");
						compbody.setItemvalue(i, "dtlmoney", "");
						compbody.dataChanged(i);
					}
				}
			}else{
				comphead.getDbmodel().getDBColumnDisplayInfo("useprice").setReadonly(true);
				comphead.setItemvalue(0, "useprice", "");
				comphead.setItemvalue(0, "money", "");
				String goodsid = comphead.getItemvalue(0, "goodsid");
				GoodsInfo info = GoodsManger.getInfoById(goodsid);
				if (info != null && info.getIsbatch().equals("1")) {
					comphead.getDbmodel().getDBColumnDisplayInfo("docbatchno").setReadonly(false);
				} else {
					comphead.getDbmodel().getDBColumnDisplayInfo("docbatchno").setReadonly(true);
				}
			}
		}
		// Refreshes the head display after the model writes above, then lets the base class finish
		// the change.
		this.comphead.dataChanged();
		return super.onHeadItemchangeAfter(row, colname, value);
	}

	/**
	 * 根据bom自动载入物料明细
	 * 
	 * @param goodsid
	 * @param goodsauxname
	 */
	private void autoGenMat(String goodsid, String goodsauxname) {
		// The body is cleared before the null check, so a product with no BOM ends with an empty
		// body. Each BOM row becomes a line that takes the head's assemblyid and accountsetid. Its
		// quantities are the head goodsqty times the BOM materialqty and materialuseqty at 6
		// decimals; e.g. goodsqty 4 and materialqty 0.5 give matqty 2.
		DBTableModel bomdm = BomManager.getBom(goodsid, goodsauxname);
		compbody.getDbmodel().clearAll();
		if (bomdm == null)
			return;
		String mgoodsqty = comphead.getItemvalue(0, "goodsqty");
		for (int i = 0; i < bomdm.getRowCount(); i++) {
			compbody.getDbmodel().appendRow();
			compbody.setItemvalue(i, "assemblyid", comphead.getItemvalue(0, "assemblyid"));
			compbody.setItemvalue(i, "accountsetid", comphead.getItemvalue(0, "accountsetid"));
			compbody.setItemvalue(i, "goodsname", bomdm.getItemValue(i, "materialname"));
			compbody.setItemvalue(i, "goodscode", bomdm.getItemValue(i, "materialcode"));
			compbody.setItemvalue(i, "goodsid", bomdm.getItemValue(i, "materialid"));
			compbody.setItemvalue(i, "goodstype", bomdm.getItemValue(i, "materialtype"));
			compbody.setItemvalue(i, "matauxcode", bomdm.getItemValue(i, "materialauxcode"));
			compbody.setItemvalue(i, "matauxname", bomdm.getItemValue(i, "materialauxname"));
			compbody.setItemvalue(i, "matunitid", bomdm.getItemValue(i, "materialunitid"));
			compbody.setItemvalue(i, "matunit", bomdm.getItemValue(i, "materialunit"));
			compbody.setItemvalue(i, "matuseunitid", bomdm.getItemValue(i, "materialuseunitid"));
			compbody.setItemvalue(i, "matuseunit", bomdm.getItemValue(i, "materialuseunit"));
			compbody.setItemvalue(i, "matqty", bomdm.getItemValue(i, "materialuseunit"));
			compbody.setItemvalue(i, "matuseqty", bomdm.getItemValue(i, "materialuseunit"));
			compbody.setItemvalue(i, "matstoreid", bomdm.getItemValue(i, "storeid"));
			compbody.setItemvalue(i, "matstorename", bomdm.getItemValue(i, "storename"));
			compbody.setItemvalue(i, "bomrate", bomdm.getItemValue(i, "bomrate"));
			compbody.setItemvalue(i, "posid", "");
			compbody.setItemvalue(i, "posno", "");
			compbody.setItemvalue(i, "matqty", DecimalHelper.multi(mgoodsqty, bomdm.getItemValue(i, "materialqty"), 6));
			compbody.setItemvalue(i, "matuseqty",
					DecimalHelper.multi(mgoodsqty, bomdm.getItemValue(i, "materialuseqty"), 6));
			compbody.dataChanged(i);
			
			// Runs after every appended line, so any line with a bomrate ends with goodsqty ×
			// bomrate and a unit-converted use quantity rather than the BOM's own quantities.
			setDtlQty(comphead.getItemvalue(0, "goodsqty"));
		}
		
	}

	/**
	 * Lines with a blank bomrate keep their quantities. Otherwise matqty = goodsqty × bomrate and
	 * matuseqty = matqty ÷ the conversion rate of the line's use unit, both at 6 decimals.
	 * Example: goodsqty 10, bomrate 2 and rate 4 give matqty 20 and matuseqty 5. When no rate is
	 * found, matuseqty keeps its old value and the line is not refreshed.
	 */
	private void setDtlQty(String goodsqty) {
		for (int i = 0; i < compbody.getRowcount(); i++) {
			String bomrate = compbody.getItemvalue(i, "bomrate");
			if (bomrate == null || bomrate.equals(""))
				continue;
			String matqty = DecimalHelper.multi(goodsqty, bomrate, 6);
			compbody.setItemvalue(i, "matqty", matqty);
			String converate = UnitManager.getInstance(compbody.getAccountsetid()).getConverrate(compbody.getItemvalue(i, "matuseunitid"));
			if (converate == null || converate.equals(""))
				continue;
			compbody.setItemvalue(i, "matuseqty", DecimalHelper.divide(matqty, converate, 6));
			compbody.dataChanged(i);
		}
	}

	/** 明细栏位改变后的联动处理 */
	@Override
	protected int onBodyItemchangeAfter(int row, String colname, String value) {
		// Mirrors the head chain for a line: matunitid → matuseunitid → matuseqty, with
		// converrateQty writing matqty. A new goodsid clears that line's aux, batch, lot and
		// position. The method returns 0 itself instead of the base class's result.
		if (colname.equals("matunitid")) {
			compbody.getDbmodel().setItemValue(row, "matuseunitid", value);
			onBodyItemchangeAfter(row, "matuseunitid", value);
		} else if (colname.equals("matunit")) {
			compbody.getDbmodel().setItemValue(row, "matuseunit", value);
		} else if (colname.equals("matuseunitid")) {
			String goodsuseqty = compbody.getItemvalue(row, "matuseqty");
			onBodyItemchangeAfter(row, "matuseqty", goodsuseqty);
		} else if (colname.equals("matuseqty")) {
			String goodsuseunitid = compbody.getItemvalue(row, "matuseunitid");
			UnitDynLoad.converrateQty(compbody, row, goodsuseunitid, value, "matqty");
		}else if (colname.equals("goodsid")) {
			compbody.getDbmodel().setItemValue(row, "matauxcode", "");
			compbody.getDbmodel().setItemValue(row, "matauxname", "");
			compbody.getDbmodel().setItemValue(row, "batchid", "");
			compbody.getDbmodel().setItemValue(row, "batchno", "");
			compbody.getDbmodel().setItemValue(row, "lotid", "");
			compbody.getDbmodel().setItemValue(row, "lotno", "");
			compbody.getDbmodel().setItemValue(row, "posid", "");
			compbody.getDbmodel().setItemValue(row, "posno", "");
		}
		if (colname.equals("matuseqty") || colname.equals("matuseprice")) {
			String matuseqty = compbody.getItemvalue(row, "matuseqty");
			String matuseprice = compbody.getItemvalue(row, "matuseprice");
			// dtlmoney = matuseqty × matuseprice at 2 decimals, e.g. 2.5 × 8 = 20.00.
			compbody.getDbmodel().setItemValue(row, "dtlmoney", DecimalHelper.multi(matuseqty, matuseprice, 2));
		}
		//自带标签的特殊处理 
		if (colname.equals("goodsid") 
				||colname.equals("goodsname") 
				||colname.equals("matauxname") 
				||colname.equals("matauxcode")
				||colname.equals("matstoreid")  
				||colname.equals("matstorename")  
				||colname.equals("lotno") 
				||colname.equals("lotid") 
				||colname.equals("batchno") 
				||colname.equals("batchid") 
				||colname.equals("posid") 
				||colname.equals("posno") 
			) {
			// These columns are inputs to the stock query, so the label is rebuilt whenever any of
			// them changes.
			setLableInfo(row);
		}
		
		
		return 0;
	}
	/**获得表头其它wheres参数*/
	protected String getHeadHovOtherWheres(ISppaneComponent wherescomp,
			String colname) {
		// Builds extra filter text for head lookup popups from the head goodsid and storeid.
		// Because goodsid+"" turns null into "null", only an empty string gives the empty filter.
		// Units are limited to the product's unit set, aux names to its aux classes, and lot and
		// batch to the product. The position filter is the pair "goodsid=…;storeid=…" with no
		// blank check.
		String storeid=comphead.getDbmodel().getItemValue(0, "storeid");
		String goodsid=comphead.getDbmodel().getItemValue(0, "goodsid");
	    if(colname.equals("goodsuseunit") ) {
	    	if((goodsid+"").length()==0) {
	    		return "";
	    	}
	    	return	" exists (select 1 from pub_goods where pub_goods.unitsid=t_busi_units_dtl_v.unitsid and pub_goods.goodsid="+goodsid+")";
	    }
	    else if(colname.equals("goodsauxname")) {
	    	if((goodsid+"").length()==0) {
	    		return "";
	    	}
	    	return	" exists (select 1 from pub_goods_dtl where pub_goods_aux.auxclassid=pub_goods_dtl.auxclassid and pub_goods_dtl.goodsid="+goodsid+")";
	    }
	    else if(colname.equals("docposno")) {
	    	return "goodsid="+goodsid+";"+"storeid="+storeid;
	    }  
	    else if(colname.equals("doclotno")) {
	    	if((goodsid+"").length()==0) {
	    		return "";
	    	}
	    	return		" goodsid = "+goodsid ;
	    } 
	    else if(colname.equals("docbatchno")) {
	    	if((goodsid+"").length()==0) {
	    		return "";
	    	}
	    	return		" goodsid = "+goodsid ;
	    } 
		return super.getHeadHovOtherWheres(wherescomp, colname);
	}
	 

	/**获得表体其它wheres参数*/
	protected String getBodyHovOtherWheres(ISppaneComponent wherescomp,
			String colname) {
		// Same filters for the current body line, using its matstoreid for positions; with no
		// current line every lookup gets "". The batch and lot filters check both null and empty
		// before using goodsid.
		int row=compbody.getRow();
		if(row<0)return "";
		String goodsid=compbody.getDbmodel().getItemValue(row, "goodsid");
		String matstoreid=compbody.getDbmodel().getItemValue(row, "matstoreid");
	    if(colname.equals("matuseunit") ) {
	    	if((goodsid+"").length()==0) {
	    		return "";
	    	}
	    	return	" exists (select 1 from pub_goods where pub_goods.unitsid=t_busi_units_dtl_v.unitsid and pub_goods.goodsid="+goodsid+")";
	    }
	    else if(colname.equals("matauxname")) {
	    	if((goodsid+"").length()==0) {
	    		return "";
	    	}
	    	return	" exists (select 1 from pub_goods_dtl where pub_goods_aux.auxclassid=pub_goods_dtl.auxclassid and pub_goods_dtl.goodsid="+goodsid+")";
	    }
	    else if(colname.equals("batchno")) {
	    	if(goodsid!=null&&goodsid.length()>0) {
	    		return	" goodsid="+goodsid;
	    	}
	    	return "";
	    }
	    else if(colname.equals("posno")) {
	    	return "goodsid="+goodsid+";"+"storeid="+matstoreid;
	    } 
	    else if(colname.equals("lotno")) {
	    	if(goodsid!=null&&goodsid.length()>0) {
	    		return	" goodsid="+goodsid;
	    	}
	    	return "";
	    }
		return super.getBodyHovOtherWheres(wherescomp, colname);
	}
	/**得到表头非空列*/
	protected String getHeadNoEmptyCol() {
		// Comma-separated head columns returned to the base controller as the ones that must not
		// be empty.
		return "busidate,billtypes,storename,goodscode,goodsuseqty,goodsuseunit";
	}
	/**得到表体非空列*/
	protected String getBodyNoEmptyCol() {
		// Body columns that must not be empty, in the same comma-separated form.
		return "goodscode,matuseunit,matuseqty,matstorename";
	}
	/**得到表体非负数列*/
	protected String getBodyNotNegativeCol() {
		return "matuseprice";
	}
	/**得到表头非负数列*/
	protected String getHeadNotNegativeCol() {
		return "useprice";
	}
	/**在删除一条明细之前验证该状态下是否可以删除*/
	protected int onDeleteBodyBefore() {
		// A null status lets the deletion through, and only a non-null status other than "0" is
		// refused.
		String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
		if (usestatus != null && !usestatus.equals("0")) {
			ErrorManager.showError("该单据不是临时状态，不能删除！");
			return -1;
		}
		return super.onDeleteBodyBefore();
	}
	/**审核过程*/
	protected void approval() {
		// Ends any cell edit before reading the model. A null status returns silently, and the
		// bill must be temporary ("0") and already saved. Any reply other than "+OK", including
		// exception text from onUpdate, is shown as the failure reason. On success the bill is
		// reloaded by assemblyid so the server's status is shown, and all panes are locked.
		stopEdit();
		String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
		if (usestatus == null)
			return;
		if (!usestatus.equals("0")) {
			if (usestatus.equals("1")) {
				ErrorManager.showError("该单据已经审核，不需要再审核！");
			} else
				ErrorManager.showError("该单据不是临时状态，无法审核！");
			return;
		}
		if (comphead.getDbmodel().getdbStatus(0) != DBTableModel.STATUS_SAVED) {
			ErrorManager.showError("该单据还没有保存，请先保存！");
			return;
		}
		String assemblyid = comphead.getDbmodel().getItemValue(0, "assemblyid");
		String  billtypes = comphead.getDbmodel().getItemValue(0,"billtypes");
		String accyear = comphead.getDbmodel().getItemValue(0,"accyear");
		String accmonth = comphead.getDbmodel().getItemValue(0,"accmonth");
		ParamCommand pc = new ParamCommand();
		pc.addParam("assemblyid", assemblyid);
		pc.addParam("billtypes", billtypes);
		pc.addParam("accyear", accyear);
		pc.addParam("accmonth", accmonth);
		String cmd = onUpdate(CMD_APPROVE, pc, null);
		if (!cmd.equals("+OK")) {
			ErrorManager.showError("审核失败:" + cmd);
			return;
		}
		qryBusiByPkid(assemblyid);
		LockHead(true);
		LockBody(true);
		LockTail(true);
	}
	
	/**弃审过程*/
	@Override
	protected void unapproval() {
		// Checks run in order, and the first that fails ends the call: voucher generated, status
		// not "1", head unsaved, head posted (docrecflag), then any line posted (dtlrecflag "1").
		// The request carries the same four parameters as approval, and success reloads and locks
		// the bill the same way.
		stopEdit();
		String voucherflag = comphead.getDbmodel().getItemValue(0,"voucherflag");
		if("1".equals(voucherflag)){
			ErrorManager.showError("该单据已经生成凭证，无法弃审！");
			return;
		}
		String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
		String  billtypes = comphead.getDbmodel().getItemValue(0,"billtypes");
		if(usestatus==null)
			return;
		if(!usestatus.equals("1")){
			ErrorManager.showError("该单据不是审核状态，无法弃审！");
			return;
		}
		if (comphead.getDbmodel().getdbStatus(0) != DBTableModel.STATUS_SAVED) {
			ErrorManager.showError("该单据还没有保存，请先保存！");
			return ;
		}
		int rowcount = compbody.getDbmodel().getRowCount();
		String docrecflag = comphead.getDbmodel().getItemValue(0,"docrecflag");
		if("1".equals(docrecflag)){
			ErrorManager.showError("该单据有已经记账，不能弃审！");
			return;
		}
		boolean isfee = false;
		String dtlrecflag ;
		for (int i = 0; i < rowcount; i++) {
			dtlrecflag = compbody.getDbmodel().getItemValue(i,"dtlrecflag");
			if("1".equals(dtlrecflag)){
				isfee = true;
				break;
			}
		}
		if(isfee){
			ErrorManager.showError("该单据有明细已经记账，不能弃审！");
			return;
		}
		String assemblyid = comphead.getDbmodel().getItemValue(0, "assemblyid");
		String accyear = comphead.getDbmodel().getItemValue(0,"accyear");
		String accmonth = comphead.getDbmodel().getItemValue(0,"accmonth");
		ParamCommand pc = new ParamCommand();
		pc.addParam("assemblyid", assemblyid);
		pc.addParam("billtypes", billtypes);
		pc.addParam("accyear", accyear);
		pc.addParam("accmonth", accmonth);
		String cmd = onUpdate(CMD_UNAPPROVE, pc, null);
		if (!cmd.equals("+OK")) {
			ErrorManager.showError("弃审失败:" + cmd);
			return;
		}
		qryBusiByPkid(assemblyid);
		LockHead(true);
		LockBody(true);
		LockTail(true);
	}
	/** 特殊处理其他命令--审核 */
	public String onUpdate(String cmd, ParamCommand pc, DataCommand dc) {
		// Builds one request under a fixed handler name: the command word, then the parameters,
		// and a data command only for approval when it carries a model. A send exception is
		// printed and its toString returned; callers treat that as failure because it is not
		// "+OK". Otherwise the response's command string is the result.
		ClientRequest req = new ClientRequest("ST:组装拆卸命令处理");
		req.addCommand(new StringCommand(cmd));
		req.addCommand(pc);
		if (cmd.equals(CMD_APPROVE) && dc != null && dc.getDbmodel() != null)
			req.addCommand(dc);
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			e.printStackTrace();
			return e.toString();
		}
		cmd = resp.getCommand();
		return cmd;
	}
	@Override
	protected String getDetailDeleteCommand() {
		// Handler names the base controller sends for line deletion, whole-bill deletion and save.
		return "ST:组装拆卸删除处理";
	}

	@Override
	protected String getMasterDeleteCommand() {
		return "ST:组装拆卸总单删除处理";
	}

	@Override
	protected String getSaveCommand() {
		return "ST:组装拆卸保存处理";
	}

	/**
	 * After moving to another bill, a non-temporary bill is fully locked. A temporary one is
	 * unlocked and its aux, batch and lot editability is recomputed from the head product, which
	 * is skipped when the product is empty.
	 */
	protected void afterPrevNext() {
		super.afterPrevNext();
		// 初始化单据状态
		String usestatus = comphead.getItemvalue(0, "usestatus");
		if (!usestatus.equals("0")) {
			LockHead(true);
			LockBody(true);
			LockTail(true);
		} else {
			LockHead(false);
			LockBody(false);
			LockTail(false);
			String goodsid = comphead.getItemvalue(0, "goodsid");
			if(goodsid.equals("")){
				return ;
			}
			comphead.getDbmodel().getDBColumnDisplayInfo("goodsauxname").setReadonly(
					GoodsManger.isGoodsAuxed(goodsid) ? false : true);
				GoodsInfo info = GoodsManger.getInfoById(goodsid);
				comphead.getDbmodel().getDBColumnDisplayInfo("docbatchno").setReadonly("1".equals(info.getIsbatch())?false:true);
				comphead.getDbmodel().getDBColumnDisplayInfo("doclotno").setReadonly("1".equals(info.getIslot())?false:true);
		}
	}
	@Override
	protected void onCopyAfter() {
		// A copied bill must not show the source bill's approver or approval date, so those head
		// and tail fields are blanked after the base copy.
		super.onCopyAfter();
		setHeadTailItemValues(0, "appmanid", "");
		setHeadTailItemValues(0, "appmanname", "");
		setHeadTailItemValues(0, "appdate","");
	}
	protected String getNotCopyCols() {
		return "fee";
	}

	/**删除总单之前判断在当前状态是否可以删除*/
	@Override
	protected int onDeleteHeadBefore() {
		String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
		// Appending to a StringBuilder turns null into "null", so a missing status is refused here
		// too, unlike line deletion.
		if (!(new StringBuilder()).append(usestatus).toString().equals("0")) {
			ErrorManager.showError("该单据不是临时状态，无法删除！");
			return -1;
		} else {
			return super.onDeleteHeadBefore();
		}
	}
	/**获得会计年月*/
	protected TAccyearmonthInfo getAccyearMonth(){
		// A blank busidate falls back to the operator's date, so a period lookup is made even
		// before a date is entered.
		String busidate = comphead.getDbmodel().getItemValue(0, "busidate");
		if(busidate == null || busidate.length() == 0){
			busidate = TUserinfo.getCurrentoperator().getOperatedate();
		}
		return BusidateToAcc.getAccYearMonth(busidate);
	}
	/** 保存前校验 */
	protected int onCheckSaveDbmodel(DBTableModel masterdm, DBTableModel dtldm) {
		// The first failure returns -1, and a blank head goodsid fails without a message. Type "1"
		// needs a non-zero head useprice, and type "2" needs a head batch for batch-managed goods.
		// The head then needs a lot when the product is lot-managed and an aux name when it has
		// one. Each line then passes checkGoodsaux, and it needs a non-zero price under type "2",
		// a batch under type "1" when batch-managed, and a lot when lot-managed.
		int count = dtldm.getRowCount();
		String billtypes = masterdm.getItemValue(0,"billtypes");
		String goodsid = masterdm.getItemValue(0, "goodsid");
		GoodsInfo info = GoodsManger.getInfoById(goodsid);
		if(goodsid == null ||goodsid.equals("")){
			return -1;
		}
		if("1".equals(billtypes)){
			String useprice = masterdm.getItemValue(0, "useprice");
			if(DecimalHelper.comparaDecimal(useprice, "0") == 0){
				ErrorManager.showError("该单据的单据类型为组装，请填写总单单价");
				return -1;
			}
		}else if("2".equals(billtypes)){
			String docbatchid=masterdm.getItemValue(0, "docbatchid");
			if(info.getIsbatch().equals("1") && docbatchid.length() == 0){
				ErrorManager.showError("总单货品为批次管理，批次必填");
				return -1;
			}
		}
		String doclotid=masterdm.getItemValue(0, "doclotid");		
		if(info.getIslot().equals("1") && doclotid.length()==0){
			ErrorManager.showError("总单货品为批号管理，批号必填");
			return -1;
		}
		//辅助属性字段判断是否为空
		String goodsname = masterdm.getItemValue(0, "goodsname");
		if (info.getGoodsauxname().length() > 0) {
			String matauxname = masterdm.getItemValue(0, "goodsauxname");
			if (matauxname == null || matauxname.equals("")) {
				CMessageDialog.errorMessage("提示", "产品" + goodsname + "指定了辅助属性，请选择辅助属性");
				return -1;
				}
		}
		for (int i = 0; i < count; i++) {
			String materialid = dtldm.getItemValue(i, "goodsid");
			info = GoodsManger.getInfoById(materialid);
			if(checkGoodsaux(i, dtldm) == -1)//检查物料是否设置了辅助属性
				return -1;
			if("2".equals(billtypes)){
				String matuseprice=dtldm.getItemValue(i, "matuseprice");
				if(DecimalHelper.comparaDecimal(matuseprice, "0") == 0){
					ErrorManager.showError("该单据的单据类型为拆卸，请填写细单单价");
					return -1;
				}
			}else if("1".equals(billtypes)){
				String batchid=dtldm.getItemValue(i, "batchid");	
				if(info.getIsbatch().equals("1") && batchid.length() == 0){
					ErrorManager.showError("明细货品为批次管理，批次必填");
					return -1;
				}
			}
			String lotid=dtldm.getItemValue(i, "lotid");	
			if(info.getIslot().equals("1") && lotid.length() == 0){
				ErrorManager.showError("明细货品为批号管理，批号必填");
				return -1;
			}			
		}		
		return super.onCheckSaveDbmodel(masterdm, dtldm);
	}
	protected boolean isAddBusiLable() {		
		return true;
	}
	
	private void setLableInfo(int row) {
		// The label is cleared first, so a row outside the body (e.g. after a product with no BOM)
		// leaves it empty.
		getJlb().setText("");
		// the head's row is handed on when the product changes, and a product of no BOM leaves no line
		if (row<0 || row>=compbody.getRowcount()) return;
		String goodsid=compbody.getItemvalue(row, "goodsid");
		String goodsname=compbody.getItemvalue(row, "goodsname");
		String goodstype=compbody.getItemvalue(row, "goodstype");
		String goodsauxcode=compbody.getItemvalue(row, "matauxcode");
		String goodsauxname=compbody.getItemvalue(row, "matauxname");
		String storeid=compbody.getItemvalue(row, "matstoreid");
		String storename=compbody.getItemvalue(row, "matstorename");
		String lotid=compbody.getItemvalue(row, "lotid");
		String lotno=compbody.getItemvalue(row, "lotno");
		String batchid=compbody.getItemvalue(row, "batchid");
		String batchno=compbody.getItemvalue(row, "batchno");
		String posid=compbody.getItemvalue(row, "posid");
		String posno=compbody.getItemvalue(row, "posno");
		// The stock text is built from the line's goods, aux, store, lot, batch and position; the
		// third argument is always passed as "".
		String info=GoodsManger.getStockQty(goodsid, goodsname,"",goodstype,goodsauxname,storeid,storename,goodsauxcode,lotid,lotno,batchid,batchno,posid,posno);
		getJlb().setText(info);
	}

	protected int onBodyRowchangedAfter(
			ISppaneComponent eventcomp, int orirow, int row) {
		// Only row moves in the body pane refresh the stock label.
		if (eventcomp.equals(this.compbody)) {
			setLableInfo(row);
		}
		return super.onBodyRowchangedAfter(eventcomp, orirow, row);
	}
	
	@Override
	protected String getCalculateCols() {
		// With no current column in the body table, the head quantity and price columns are used;
		// otherwise the line's columns are. This must match getCalcComp so the columns are read
		// from the right component.
		int idx = this.compbody.getTable().getCurcol();
		if (idx == -1)
			return "goodsuseqty,useprice";
		else
			return "matuseqty,matuseprice";
	}
    /** 获取表头或表体的计算组件 */
	@Override
	protected Compbase getCalcComp() {
		int idx = this.compbody.getTable().getCurcol();
		if (idx == -1)
			return this.comphead;
		else
			return this.compbody;
	}
	
	@Override
	protected boolean isReturnCalc() {
		return true;
	}
    
	/**检查当前物料是否存在辅助属性*/
	private int checkGoodsaux(int i,DBTableModel dtldm) {
		// A line with no goods passes. A line whose goods are aux-managed must have matauxname,
		// and the message uses a dialog naming the material.
		String goodsid = dtldm.getItemValue(i, "goodsid");
		if (goodsid == null || goodsid.equals("")) {
			return 0;
		}
		String goodsname = dtldm.getItemValue(i,"goodsname");
		if (GoodsManger.isGoodsAuxed(goodsid)) {
			String matauxname = dtldm.getItemValue(i, "matauxname");
			if (matauxname == null || matauxname.equals("")) {
				CMessageDialog.errorMessage("提示", "物料" + goodsname + "指定了辅助属性，请选择辅助属性");
				return -1;
			}
		}
		return 0;
	}
	/**控制表格可编辑性*/
	@Override
	protected int onBeforeTableEdit(int i, String colname) {
		// Returning -1 blocks the cell. matauxname opens only for aux goods, and matuseprice only
		// when billtypes is not "1". lotno is blocked only when islot is exactly "0". batchno
		// opens only for batch-managed goods under billtypes "1", and other columns go to the base
		// check.
		String goodsid = compbody.getItemvalue(i, "goodsid");
		String billtypes = comphead.getItemvalue(0,"billtypes");
		if(colname.equals("matauxname")){
			if (!GoodsManger.isGoodsAuxed(goodsid)){
				return -1;
			}
		}else if(colname.equals("matuseprice")){
			if("1".equals(billtypes)){
				return -1;
			}else
				return 0;
		}if (colname.equals("lotno")) {
			String islot = GoodsManger.getGoodsColValue(goodsid, "islot");
			if("0".equals(islot)){
				return -1;
			}
		}else if(colname.equals("batchno")){
			String isbatch = GoodsManger.getGoodsColValue(goodsid, "isbatch");
			if("1".equals(isbatch) && billtypes.equals("1")){
				return 0;
			}else{
				return -1;
			}
		}
		return super.onBeforeTableEdit(i, colname);
	}

	/**控制表头某些栏位的可编辑性*/
	private void canCardEdit(){
		/**
		 * 控制表头物料辅助属性的可输入性
		 * */
		String value = comphead.getItemvalue(0, "goodsid");
		// A blank head product leaves every setting unchanged. Otherwise aux name is enabled per
		// the product's aux flag, and head lot is made writable when islot is "1" and only enabled
		// otherwise. For billtypes "1" the head price is disabled, and otherwise the lot field is
		// enabled.
		if(value == null || value.equals("")){
			return;
		}
		if (!GoodsManger.isGoodsAuxed(value)) {
			comphead.getDbmodel().getDBColumnDisplayInfo("goodsauxname").setEnable(false);
		} else 
			comphead.getDbmodel().getDBColumnDisplayInfo("goodsauxname").setEnable(true);
		/**
		 * 控制表头是否可输入批号
		 */
		String islot=GoodsManger.getGoodsColValue(value,"islot");
		if("1".equals(islot)) {
			comphead.getDbmodel().getDBColumnDisplayInfo("doclotno").setReadonly(false);
		}else
			comphead.getDbmodel().getDBColumnDisplayInfo("doclotno").setEnable(true);
		/**
		 * 按单据类型控制表头单价的可输入性
		 */
		String billtypes = comphead.getDbmodel().getItemValue(0,"billtypes");
		if("1".equals(billtypes)){
			comphead.getDbmodel().getDBColumnDisplayInfo("useprice").setEnable(false);
		}else
			comphead.getDbmodel().getDBColumnDisplayInfo("doclotno").setEnable(true);
		
	}
}
