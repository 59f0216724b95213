/*
 * Records the latest price of a goods unit for a supplier or a customer by inserting one new row
 * per call into T_SU_PRICE_LST or T_SA_PRICE_LST; no existing row is changed by this code. Both
 * methods take the caller's connection, so the insert joins the caller's transaction.
 */
package com.callebex.tfn.baseserver.tfnhelperserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.tpexp.tpserver.server.SequenceService;

import java.sql.Connection;

public class GoodsPriceService {
	public static void updateSuLastPrice(Connection con,TUserinfo user,String supplyid,String goodsid,String goodsunitid,String price)throws Exception{
		SqlInsert insert=new SqlInsert();
		insert.table("T_SU_PRICE_LST");
		// The row id comes from SequenceService for the matching sequence and table, so it must be
		// drawn on the same connection before the insert runs.
		String seqid=SequenceService.getSequence(con, "t_su_price_lst_seq", "T_SU_PRICE_LST", "seqid");
		insert.columnvalue("seqid", seqid, 3);
		insert.columnvalue("accountsetid", user.getAccountsetid(), 0);
		insert.columnvalue("supplyid",supplyid, 0);
		insert.columnvalue("goodsid", goodsid, 0);
		insert.columnvalue("goodsunitid",goodsunitid,0);
		insert.columnvalue("price", price, 0);
		// The account set and business date come from the user, not from the arguments.
		insert.columnvalue("busidate", user.getOperatedate(), 2);
		SqlapiFactory.getDefault().execInsert(con, insert);
	}


	/**
	 * Customer counterpart of updateSuLastPrice, with the same column set and sequence use.
	 */
	public static void updateSaLastPrice(Connection con,TUserinfo user,String customid,String goodsid,String goodsunitid,String price)throws Exception{
		SqlInsert insert=new SqlInsert();
		insert.table("T_SA_PRICE_LST");
		String seqid=SequenceService.getSequence(con, "t_sa_price_lst_seq", "T_SA_PRICE_LST", "seqid");
		insert.columnvalue("seqid", seqid, 3);
		insert.columnvalue("accountsetid", user.getAccountsetid(), 0);
		insert.columnvalue("customid",customid, 0);
		insert.columnvalue("goodsid", goodsid, 0);
		insert.columnvalue("goodsunitid",goodsunitid,0);
		insert.columnvalue("price", price, 0);
		insert.columnvalue("busidate", user.getOperatedate(), 2);
		SqlapiFactory.getDefault().execInsert(con, insert);

	}

}
