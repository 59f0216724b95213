/*
 * Static lookups against the goods table pub_goods, its view pub_goods_v and two stock views. Each
 * method builds a SqlSelect, runs it with SqlExecHelper.doSelect on the caller's Connection and
 * reads only row 0 of the result. Single-column lookups throw an Exception with a message when no
 * row matches. getInfoByName, getInfoById and getBusiStockQty return null instead, and
 * isGoodsAuxed returns false. The methods share only the class logger, and none calls commit or
 * close on the connection.
 */
package com.callebex.tfn.baseserver.tfnhelperserver;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.base.tfnhelper.GoodsInfo;

import java.sql.Connection;

import org.apache.log4j.Category;

/*
 * 商品服务
 */
public class GoodsService {
	/**
	 * Shared log4j category; only getInfoByName, getInfoById and isGoodsAuxed write to it, and
	 * only when the query throws.
	 */
	static Category logger = Category.getInstance(GoodsService.class);
	
	/**
	 * Filters on goodsid alone, with no account set condition, and returns the first row's
	 * accmode. A null result or zero rows leads to the throw, so the "" default is never returned.
	 */
	public static String getAccmode(Connection con,String goodsid) throws Exception{
		SqlSelect select = new SqlSelect("pub_goods");
		select.addSelectcolumn("accmode");
		SqlWheresubcond subcond = new SqlWheresubcond("goodsid","=",goodsid,0);
		select.where.addSubcond(subcond);
		
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		
		String accmode = "";
		if(dm != null && dm.getRowCount() > 0){
			accmode = dm.getItemValue(0, "accmode");
			return accmode;
		}else{
			throw new Exception("没有找到货品" + goodsid + "的核算方式");
		}
	}
	
	/**
	 * Sums goodsqty per goodsunit for one goods in one account set, narrowed by each optional
	 * filter that is non-null and non-empty. qtyflag "1" selects t_st_qty_lst_v and any other
	 * value selects t_stqty_sum_v. qtyflag must not be null, because equals is called on it. The
	 * method returns {goodsqty, goodsunit}, or null when nothing matches.
	 */
	public static String[] getBusiStockQty(Connection con, String accountsetid,
			String goodsid, String storeid, String goodsauxcode, String lotid,
			String batchid, String posid,String qtyflag) throws Exception {
		String tablename="";
		if(qtyflag.equals("1")){
			tablename="t_st_qty_lst_v";            //状态流计算库存
		}else{
			tablename="t_stqty_sum_v";             //累计值计算库存
		}
		SqlSelect sc = new SqlSelect(tablename);
		// nvl counts null quantities as 0, so a row without a quantity does not make the sum null.
		sc.addSelectcolumn("sum(nvl(goodsqty,0)) goodsqty");
		sc.addSelectcolumn("goodsunit");
		sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=",
				accountsetid, 0));
		sc.where.addSubcond(new SqlWheresubcond("goodsid", "=", goodsid,
				0));
		// An empty string is treated like null: the storeid condition is left out and the sum
		// spans all stores; the same holds for each optional filter below.
		if (storeid != null && !storeid.equals(""))
			sc.where.addSubcond(new SqlWheresubcond("storeid", "=", storeid,
					0));

		if (goodsauxcode != null && !goodsauxcode.equals(""))
			sc.where.addSubcond(new SqlWheresubcond("goodsauxcode", "=",
					goodsauxcode, 1));

		if (lotid != null && !lotid.equals(""))
			sc.where.addSubcond(new SqlWheresubcond("lotid", "=", lotid,
					0));

		if (batchid != null && !batchid.equals(""))
			sc.where.addSubcond(new SqlWheresubcond("batchid", "=", batchid,
					0));

		if (posid != null && !posid.equals(""))
			sc.where.addSubcond(new SqlWheresubcond("posid", "=", posid,
					0));

		// Grouping by unit gives one row per unit, and only row 0 is read. No ORDER BY is set
		// here, so which unit's total is returned is not fixed when several exist.
		sc.group("goodsunit");

		DBTableModel dm = SqlExecHelper.doSelect(con, sc);
		if (dm == null || dm.getRowCount() == 0)
			return null;
		String goodsqty = dm.getItemValue(0, "goodsqty");
		String goodsunit = dm.getItemValue(0, "goodsunit");
		return new String[] { goodsqty, goodsunit };
	}
	/**
	 * 返回货品具体某一列的值
	 * @param con
	 * @param goodsid
	 * @param msgcolname
	 * @return
	 * @throws Exception
	 */
	public static String getGoodsColValue(Connection con,String goodsid,String msgcolname) throws Exception{
		// msgcolname serves both as the selected column and as the key for reading row 0, so it
		// must match the column name in the result.
		SqlSelect select = new SqlSelect("pub_goods");
		select.addSelectcolumn(msgcolname);
		SqlWheresubcond subcond = new SqlWheresubcond("goodsid","=",goodsid,0);
		select.where.addSubcond(subcond);
		
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		
		String value = "";
		if(dm != null && dm.getRowCount() > 0){
			value = dm.getItemValue(0,msgcolname);
			return value;
		}else{
			throw new Exception("没有找到货品" + goodsid + "的" + msgcolname +"信息");
		}
	}
	
	/**
	 * Matches on both goodsid and accountsetid and joins two columns with a comma. For example,
	 * periodunit "M" and validperiod "12" give "M,12", which callers must split. Throws when no
	 * row matches.
	 */
	public static String getinvaliddate(Connection con,String accountsetid,String goodsid) throws Exception{
		SqlSelect select = new SqlSelect("pub_goods");
		select.addSelectcolumn("periodunit");
		select.addSelectcolumn("validperiod");
		SqlWheresubcond subcond = new SqlWheresubcond("goodsid","=",goodsid,0);
		select.where.addSubcond(subcond);
		SqlWheresubcond subcond1 = new SqlWheresubcond("accountsetid","=",accountsetid,0);
		select.where.addSubcond(subcond1);
		
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		
		String value = "";
		if(dm != null && dm.getRowCount() > 0){
			value = dm.getItemValue(0,"periodunit") + "," +dm.getItemValue(0,"validperiod");
			return value;
		}else{
			throw new Exception("没有找到货品" + goodsid + "的信息");
		}
	}
	
	/**
	 * 根据商品名称，得到商品的相关信息
	 * @param con
	 * @param accountsetid
	 * @param goodsname
	 * @return
	 */
	public static GoodsInfo getInfoByName(Connection con,String accountsetid,String goodsname){
		// Matches goodsname exactly within the account set; if several goods share the name, only
		// the first returned row is mapped. A failing query is logged and yields null, the same
		// result as no match.
		GoodsInfo info = new GoodsInfo();
		SqlSelect select = new SqlSelect("pub_goods_v");
		select.addSelectcolumn("*");
		select.where.addSubcond(new SqlWheresubcond("goodsname", "=", goodsname, 0));
		select.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));	
		DBTableModel dm = null;
		try {
			dm = SqlExecHelper.doSelect(con, select);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("error:" +e.getMessage());
			return null;
		}
		if(dm == null || dm.getRowCount() ==0)
			return null;
		
		info.setGoodsid(dm.getItemValue(0,"goodsid"));
		info.setAccountsetid(dm.getItemValue(0,"accountsetid"));
		info.setAccmode(dm.getItemValue(0,"accmode"));
		// The view's auxname column fills goodsauxname; the other setters read columns of the same
		// name as their field.
		info.setGoodsauxname(dm.getItemValue(0,"auxname"));
		info.setGoodsname(dm.getItemValue(0,"goodsname"));
		info.setUnitid(dm.getItemValue(0,"unitid"));
		info.setUnitsid(dm.getItemValue(0,"unitsid"));
		info.setSarate(dm.getItemValue(0,"sarate"));
		info.setSurate(dm.getItemValue(0,"surate"));
		info.setSupplyid(dm.getItemValue(0,"supplyid"));
		info.setStoreid(dm.getItemValue(0,"storeid"));
		info.setIsbatch(dm.getItemValue(0,"isbatch"));
		info.setIslot(dm.getItemValue(0,"islot"));
		return info;
	}
	
	/**
	 * 根据商品id，得到商品的相关信息
	 * @param con
	 * @param accountsetid
	 * @param goodsid
	 * @return
	 */
	public static GoodsInfo getInfoById(Connection con,String accountsetid,String goodsid){
		// Same column-to-field mapping as getInfoByName, but keyed on goodsid; the two mappings
		// must be changed together when GoodsInfo gains fields.
		GoodsInfo info = new GoodsInfo();
		SqlSelect select = new SqlSelect("pub_goods_v");
		select.addSelectcolumn("*");
		select.where.addSubcond(new SqlWheresubcond("goodsid", "=", goodsid, 0));
		select.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));	
		DBTableModel dm = null;
		try {
			dm = SqlExecHelper.doSelect(con, select);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("error:" +e.getMessage());
			return null;
		}
		if(dm == null || dm.getRowCount() ==0)
			return null;
		
		info.setGoodsid(dm.getItemValue(0,"goodsid"));
		info.setAccountsetid(dm.getItemValue(0,"accountsetid"));
		info.setAccmode(dm.getItemValue(0,"accmode"));
		info.setGoodsauxname(dm.getItemValue(0,"auxname"));
		info.setGoodsname(dm.getItemValue(0,"goodsname"));
		info.setUnitid(dm.getItemValue(0,"unitid"));
		info.setUnitsid(dm.getItemValue(0,"unitsid"));
		info.setSarate(dm.getItemValue(0,"sarate"));
		info.setSurate(dm.getItemValue(0,"surate"));
		info.setSupplyid(dm.getItemValue(0,"supplyid"));
		info.setStoreid(dm.getItemValue(0,"storeid"));
		info.setIsbatch(dm.getItemValue(0,"isbatch"));
		info.setIslot(dm.getItemValue(0,"islot"));
		return info;
	}
	/**
	 * 根据商品id,账套号查询商品是否有辅助属性信息
	 * @param con
	 * @param accountsetid
	 * @param goodsid
	 * @return
	 */
	public static boolean isGoodsAuxed(Connection con,String accountsetid,String goodsid){
		// A null or empty goodsid returns false without querying; otherwise the result depends on
		// the auxclassid of the matching rows.
		boolean isauxed=false;
		 if(goodsid==null||goodsid.equals("")||goodsid.length()==0){
			 return isauxed;
		 }else{
		SqlSelect select = new SqlSelect("pub_goods_v");
		select.addSelectcolumn("*");
		select.where.addSubcond(new SqlWheresubcond("goodsid", "=", goodsid, 0));
		select.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));	
		DBTableModel dm = null;
		try {
			dm = SqlExecHelper.doSelect(con, select);
		} catch (Exception e) {
			logger.error("error",e);
			return isauxed;
		}
		
		if(dm.getRowCount()>0)
		{
			// Each row overwrites isauxed, so with several matching rows the result reflects only
			// the last row's auxclassid.
			for(int i=0;i<dm.getRowCount();i++)
			{
				String auxclassid = dm.getItemValue(i,"auxclassid");
				if(!"".equals(auxclassid)&&auxclassid!=null)
				{
					isauxed=true;
				}else
				{
					isauxed=false;
				}					
			}
			 return isauxed;
		}else
		{
			isauxed=false;
			return isauxed;
		}
		
		 }//end for if(goodsid==null||goodsid.equals("")||goodsid.length()==0)			
	}
}
