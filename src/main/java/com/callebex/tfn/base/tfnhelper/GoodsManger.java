/*
 * Looks up individual goods facts for client forms. It does this through remote selects on the
 * goods, supplier, goods-detail and check views, plus one server request for stock. Each static
 * method builds a RemoteSelectHelper, adds filter params, runs select() and reads the first row of
 * the returned model. Calls share no state apart from the logger. Failures are absorbed: string
 * lookups return an empty string, getSurate falls back to "0.00", boolean checks return false and
 * the GoodsInfo loaders return null, some of them after showing an error through ErrorManager.
 */
package com.callebex.tfn.base.tfnhelper;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;

import org.apache.log4j.Category;

public class GoodsManger {
	static Category logger = Category.getInstance(GoodsManger.class);
	public GoodsManger() {
		
	}
	
	/**
	 * 根据物品id 获得物品结算方式
	 * @param goodsid
	 * @return 
	 */
	public static String getAccmode(String goodsid){
		
		// Filters pub_goods by goodsid. A failed select and an empty result both give an empty
		// string, so callers cannot tell a missing goods row from a lookup error.
		RemoteSelectHelper rs = new RemoteSelectHelper("pub_goods");
		rs.addparam("goodsid",goodsid);
		DBTableModel dm=null;
		try {
			dm = rs.select();
		} catch (Exception e) {
			logger.error("error", e);
			return "";
		}
		if (dm==null||dm.getRowCount()==0){
			return "";
		}
		return dm.getItemValue(0, "accmode");
	}
	/**
	 * 根据goodsid 查询商品的默认价税分离率
	 * @param goodsid
	 * @return
	 */
	public static String getSarate(String goodsid){
		RemoteSelectHelper rs = new RemoteSelectHelper("pub_goods");
		// A null or empty goodsid returns an empty string before any select is sent.
		if ((goodsid==null)||(goodsid.equals(""))){
				return "";
			}
		rs.addparam("goodsid",goodsid);
		
		DBTableModel dm=null;
		try {
			dm = rs.select();
		} catch (Exception e) {
			logger.error("error", e);
			return "";
		}
		if (dm==null||dm.getRowCount()==0){
			return "";
		}
		return dm.getItemValue(0, "sarate");
	}
	
	/**
	 * 首先从供应商中取得税率。没有的话去取物品的税率
	 * @param goodsid
	 * @param supplyid
	 * @return 
	 */
	
	public static String getSurate(String supplyid,String goodsid){
		// Resolves the rate in three steps: the supplier's taxrate, then the goods' surate only
		// while the rate is still empty, then "0.00". Example: an empty supplyid with goods surate
		// "13" gives "13"; a supplier taxrate of "17" gives "17" without querying pub_goods;
		// neither set gives "0.00".
		RemoteSelectHelper rs = null;
		String surate="";
		DBTableModel dm = null;
		// An empty supplyid skips the supplier lookup. A failed supplier select is only logged, so
		// the goods lookup below still runs.
		if ((supplyid==null)||(supplyid.equals(""))){
			
		}else{
			 rs = new RemoteSelectHelper("pub_supplyer");
			rs.addparam("supplyid",supplyid);
			
			try {
				 dm = rs.select();
			} catch (Exception e) {
				logger.error("error", e);
			}
			if (dm!=null&&dm.getRowCount()!=0){
				surate=dm.getItemValue(0, "taxrate");
			}
		}
		if (!(goodsid==null)&&(!goodsid.equals(""))&&(surate==null||surate.equals(""))){
			 rs = new RemoteSelectHelper("pub_goods");
			
			rs.addparam("goodsid",goodsid);
			try {
				dm = rs.select();
			} catch (Exception e) {
				logger.error("error", e);
			}
			if (dm!=null&&dm.getRowCount()!=0){
				surate=dm.getItemValue(0, "surate");
			}
		}
		// Null and empty both end as "0.00", so this method never returns null or an empty string.
		if (surate == null || surate.equals("")) {
			surate="0.00";
		}
		return surate;
	}
	/**
	 * 根据以下信息查询库存量。
	 * @param goodsid
	 * @param goodsname
	 * @param goodscode
	 * @param goodstype
	 * @param goodsauxname
	 * @param storeid
	 * @param storename
	 * @param goodsauxcode
	 * @param lotid
	 * @param lotno
	 * @param batchid
	 * @param batchno
	 * @param posid 
	 * @param posno
	 * @return
	 */
	public static String getStockQty(String goodsid,String goodsname,
			String goodscode,String goodstype,String goodsauxname,String storeid,
			String storename,String goodsauxcode,String lotid,
			String lotno,String batchid,String batchno,
			String posid,String posno
			){
		
			
		// Without a goodsid no request is made, and the result is an empty string rather than a
		// message.
		if ((goodsid==null)||(goodsid.length()==0)){
			
			return "";
		}else {
			// Each optional dimension below follows one rule. When its id is present, the display
			// text gets a label prefix. Otherwise the id is forced to an empty string, so the
			// request never carries null, and the text becomes the label with (无). The aux
			// dimension is tested on goodsauxcode but labels goodsauxname.
			if ((storeid!=null)&&(storeid.length()!=0)){
				storename="仓库："+storename;
			}else {
				storeid="";
				storename="仓库(无)";
			}
			
			if ((goodsauxcode!=null)&&(goodsauxcode.length()!=0)){
				goodsauxname="辅助属性:"+goodsauxname;
			}else {
				goodsauxcode="";
				goodsauxname="辅助属性(无)";
			}
			if ((lotid!=null)&&(lotid.length()!=0)){
				lotno="批号:"+lotno;
			}else {
				lotid="";
				lotno="批号(无)";
			}
			if ((batchid!=null)&&(batchid.length()!=0)){
				batchno="批次:"+batchno;
			}else {
				batchid="";
				batchno="批次(无)";
			}
			if ((posid!=null)&&(posid.length()!=0)){
				posno="货位:"+posno;
			}else {
				posid="";
				posno="货位(无)";
			}
			// The command string selects the stock query, and the six ids travel in one
			// ParamCommand.
			ClientRequest req=new ClientRequest("BUSI:查询货品实时库存和可用库存");
			
			ParamCommand pcmd= new ParamCommand();
			pcmd.addParam("goodsid", goodsid);
			pcmd.addParam("storeid", storeid);
			pcmd.addParam("goodsauxcode", goodsauxcode);
			pcmd.addParam("lotid", lotid);
			pcmd.addParam("batchid", batchid);
			pcmd.addParam("posid", posid);
			req.addCommand(pcmd);
			ServerResponse resp=null;
			String info="";
			String realqty="";
			String realunit="";
			String canuseqty="";
			String  canuseunit="";
			try {
				resp=SendHelper.sendRequest(req);
				// Only a reply starting with +OK is read, from the ParamCommand at index 1. Any
				// other reply leaves the quantities and units empty.
				if (resp.getCommand().startsWith("+OK")){
					ParamCommand pc=(ParamCommand)resp.commandAt(1);
					realqty = pc.getValue("realqty");
					realunit = pc.getValue("realunit");
					canuseqty = pc.getValue("canuseqty");
					canuseunit = pc.getValue("canuseunit");
				}
			} catch (Exception e) {
				// The printed message is the reply command when a reply arrived, otherwise the
				// exception text. Nothing is propagated, and the text below is still built with
				// zero quantities.
				try {
					throw new Exception(resp != null ? resp.getCommand() : e.getMessage());
				} catch (Exception e1) {
					
					e1.printStackTrace();
				}
			}  
			// Missing quantities print as 0, while empty units print as nothing.
			if(realqty == null || realqty.equals(""))
				realqty = "0";
			if(canuseqty == null || canuseqty.equals("")) 
				canuseqty="0";
			 
	
			// Example: code G1, name Bolt, type M6, no aux, store, lot, batch or position, realqty
			// 10 with realunit 个, and empty available values give
			// 货品:G1,Bolt,辅助属性(无),规格:M6,仓库(无),批号(无),批次(无),货位(无);的库存数量为：10个,可用库存数量为:0.
			info = "货品:"+goodscode+","+goodsname+","+goodsauxname+",规格:"+
			goodstype
			+","+storename+","+lotno+","+batchno+","
			+posno
			+";的库存数量为："+realqty+realunit+",可用库存数量为:"+canuseqty+canuseunit;
					
					return info;
		}
		
	}
	
	/**
	 * Generic form of getAccmode: returns any named column of the first pub_goods row for goodsid,
	 * or an empty string on failure or no row.
	 */
	public static String getGoodsColValue(String goodsid,String colname){
		RemoteSelectHelper rs = new RemoteSelectHelper("pub_goods");
		rs.addparam("goodsid",goodsid);
		DBTableModel dm=null;
		try {
			dm = rs.select();
		} catch (Exception e) {
			logger.error("error", e);
			return "";
		}
		if (dm==null||dm.getRowCount()==0){
			return "";
		}
		return dm.getItemValue(0, colname);
		
	}
	
	/**
	 * 判断物品是否已经被辅助属性
	 * @param goodsid
	 * @return 返回true表示已经被辅助属性
	 */
	public static boolean isGoodsAuxed(String goodsid){
		boolean isauxed = false;
		// An empty goodsid answers false without querying pub_goods_dtl.
		if ((goodsid==null)||(goodsid.equals(""))) return isauxed;
		RemoteSelectHelper re = new RemoteSelectHelper("pub_goods_dtl");
		re.addparam("goodsid", goodsid);
		DBTableModel dm =null;
		try {
			dm = re.select();
		} catch (Exception e) {
			logger.error("error", e);
		}
		// The goods counts as auxed as soon as any row has an auxclassid. A
		// failed select counts as not auxed.
		if (dm!=null && dm.getRowCount()>0){
			for (int i = 0 ;i<dm.getRowCount();i++){
				String auxclassid =dm.getItemValue(i, "auxclassid");
				if ("".equals(auxclassid)||auxclassid==null){
					isauxed = false;
				}else {
					isauxed = true;
					break;
				}
			}
		}else {
			isauxed = false;
		}
		return isauxed;
	}
	
	/*
	 * 判断此商品是否已经被引用过了
	 * @param goodsid
	 * @return 为true表示被引用过
	 */
	public static boolean isRefered(String goodsid){
		if ((goodsid==null)||(goodsid.equals("")))return false;
		// Any row in this view for the goods, within the current operator's account set, counts as
		// a reference.
		RemoteSelectHelper re = new RemoteSelectHelper("pub_goods_check_v");
		re.addparam("goodsid",goodsid);
		re.addparam("accountsetid",TUserinfo.getCurrentoperator().getAccountsetid());
		DBTableModel dm =null;
		try {
			dm = re.select();
		} catch (Exception e) {
			e.printStackTrace();

			// A failed select shows the error to the user and returns false, so a lookup error
			// reads as not referenced.
			ErrorManager.showError(e.getMessage());
			return false;
		}
		if (dm!=null&&dm.getRowCount()>0){
			return true;
		}
		return false;
	}
	
	/**
	 *  通过goodsid 得到一个GoodsInfo对象
	 * @param goodsid
	 * @return
	 */
	public static GoodsInfo getInfoById(String goodsid){
		// Returns null for a null id, a failed select or no matching row. Only the first pub_goods
		// row within the current operator's account set is copied into the new GoodsInfo.
		if (goodsid==null) return null;
		GoodsInfo info = new GoodsInfo();
		RemoteSelectHelper re = new RemoteSelectHelper("pub_goods");
		re.addparam("goodsid",goodsid);
		re.addparam("accountsetid",TUserinfo.getCurrentoperator().getAccountsetid());
		DBTableModel dm =null;
		try {
			dm = re.select();
		} catch (Exception e) {
			e.printStackTrace();

			ErrorManager.showError(e.getMessage());
			return null;
		}
		if (dm!=null&&dm.getRowCount()!=0){
			info.setGoodsid(dm.getItemValue(0, "goodsid"));
			info.setAccountsetid(dm.getItemValue(0, "accountsetid"));
			info.setAccmode(dm.getItemValue(0, "accmode"));
			info.setGoodsauxname(dm.getItemValue(0, "auxname"));
			info.setGoodsname(dm.getItemValue(0, "goodsname"));
			info.setUnitid(dm.getItemValue(0, "unitid"));
			info.setUnitsid(dm.getItemValue(0, "unitsid"));
			info.setSarate(dm.getItemValue(0, "sarate"));
			info.setSurate(dm.getItemValue(0, "surate"));
			info.setSupplyid(dm.getItemValue(0, "supplyid"));
			info.setStoreid(dm.getItemValue(0, "storeid"));
			info.setIsbatch(dm.getItemValue(0, "isbatch"));
			info.setIslot(dm.getItemValue(0, "islot"));
		}else {
			return null;
		}
		return info;
		
	}
	/**
	 * Same as getInfoById but matched on goodsname. When several goods share a name, only the
	 * first returned row is used.
	 */
	public static GoodsInfo getInfoByName(String goodsname){
		GoodsInfo info = new GoodsInfo();
		RemoteSelectHelper re = new RemoteSelectHelper("pub_goods");
		re.addparam("goodsname",goodsname);
		re.addparam("accountsetid",TUserinfo.getCurrentoperator().getAccountsetid());
		DBTableModel dm =null;
		try {
			dm = re.select();
		} catch (Exception e) {
			e.printStackTrace();

			ErrorManager.showError(e.getMessage());
			return null;
		}
		if (dm!=null&&dm.getRowCount()!=0){
			info.setGoodsid(dm.getItemValue(0, "goodsid"));
			info.setAccountsetid(dm.getItemValue(0, "accountsetid"));
			info.setAccmode(dm.getItemValue(0, "accmode"));
			info.setGoodsauxname(dm.getItemValue(0, "auxname"));
			info.setGoodsname(dm.getItemValue(0, "goodsname"));
			info.setSarate(dm.getItemValue(0, "sarate"));
			info.setSurate(dm.getItemValue(0, "surate"));
			info.setUnitid(dm.getItemValue(0, "unitid"));
			info.setUnitsid(dm.getItemValue(0, "unitsid"));
			info.setSupplyid(dm.getItemValue(0, "supplyid"));
			info.setStoreid(dm.getItemValue(0, "storeid"));
			info.setIsbatch(dm.getItemValue(0, "isbatch"));
			info.setIslot(dm.getItemValue(0, "islot"));
		}else {
			return null;
		}
		return info;
		
	}
}
