/*
 * Turns one row of a business document (stock initialisation, purchase, sale, transfer, overflow,
 * loss, material pick, finished goods or assembly) into a stock document: a header in t_st_io_doc
 * and detail rows in t_st_io_dtl. genStin and genStout pick the source query by comefrom, replace
 * any earlier unposted document for that source and insert a fresh one; outbound details may be
 * split over stock rows by autoFixGoods and doFix. keepin and keepout post a document to the stock
 * list t_st_qty_lst, run value and FIFO hooks by accounting mode, mark the header and flag the
 * source row through updaterecflag; unkeepin and unkeepout reverse this. All work shares the
 * caller's Connection, and only delstin commits.
 */
package com.callebex.tfn.baseserver.tfnhelperserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlInsertColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfnserver.common.DbGetServerDate;
import com.callebex.tfnserver.common.SysparamHelper;
import com.callebex.tpexp.tpserver.server.SequenceService;

import java.math.BigDecimal;
import java.sql.Connection;

import org.apache.log4j.Category;

public class StioDbHelper {

	public StioDbHelper() {
	}

	/**
	 * Shared log4j category; every catch block in this class logs to it at error level before it
	 * rolls back, rethrows or carries on.
	 */
	static Category logger = Category.getInstance(StioDbHelper.class);

	/** 生成出入库总单
	 *-- 检查是否已经生成
	 *-- 增加总单记录
	 *-- 增加一条明细记录
	 * @param con
	 * @param comefrom
	 * @param sourceid
	 * @param userinfo
	 * @return
	 * @throws Exception
	 */
	public static String genStin(Connection con, String comefrom,
			String sourceid, TUserinfo userinfo) throws Exception {
		// sourcetable is resolved before the try block, so a comefrom that getsourcetable rejects,
		// or one that is not a number and makes Integer.parseInt throw, fails before the rollback
		// in the catch below can run. A code that getsourcetable accepts but that has no branch
		// here, such as "2", reaches the final else and throws inside the try.
		String sourcetable = getsourcetable(comefrom);
		// These defaults are all replaced from row 0 of the source query before either insert uses
		// them; only tablename is set earlier, by the branch, for the not-found message.
		String companyid = "";
		String companyname = "";
		String storeid = "";
		String goodsid = "";
		String goodsunitid = "";
		String goodsauxcode = "";
		String goodsauxname = "";
		String batchid = "";
		String lotid = "";
		String posid = "";
		String goodsqty = "";
		String tablename = "";
		String accyear = "";
		String accmonth = "";
		String busidate = "";
		String billno = "";

		//取源单记录
		SqlJoinSelect sh = new SqlJoinSelect();
		// Every branch selects the same fifteen aliased columns, companyid through billno, so the
		// reads after the query use one set of names whatever the source; sources without a
		// partner company select null for companyid and companyname.
		try {
            String inoutid = "";
			// comefrom 0 reads one stock-initialisation row keyed by initid; it has no partner and
			// no bill number, so constants are selected for them and credate is aliased as
			// busidate.
			if (comefrom.equals("0")) {
				sh.addTable(new SqlTable("t_st_io_init"));
				sh.addSelectcolumn(" null companyid");
				sh.addSelectcolumn(" null companyname");
				sh.addSelectcolumn("storeid");
				sh.addSelectcolumn("goodsid");
				sh.addSelectcolumn("goodsunitid");
				sh.addSelectcolumn("goodsauxcode");
				sh.addSelectcolumn("goodsauxname");
				sh.addSelectcolumn("lotid");
				sh.addSelectcolumn("batchid");
				sh.addSelectcolumn("posid");
				sh.addSelectcolumn("goodsqty");
				sh.addSelectcolumn("accyear");
				sh.addSelectcolumn("accmonth");
				sh.addSelectcolumn("credate busidate");
				sh.addSelectcolumn(" '' billno");
				sh.where.
				addSubcond(new SqlWheresubcond("initid", "=", sourceid, 0));
				tablename = "库存初始化";
			} else if (comefrom.equals("1")) {
				// comefrom 1 joins the purchase header a to its detail b; sourceid is a purchase
				// detail id, so the result holds one detail line with its header's supplier,
				// period and bill number.
				sh.addTable(new SqlTable("t_su_purchase a"));
				sh.addTable(new SqlTable("t_su_purchase_dtl b"));
				sh.addSelectcolumn("a.supplyid companyid");
				sh.addSelectcolumn("a.supplyname companyname");
				sh.addSelectcolumn("b.storeid");
				sh.addSelectcolumn("b.goodsid");
				sh.addSelectcolumn("b.goodsunitid");
				sh.addSelectcolumn("b.goodsauxcode");
				sh.addSelectcolumn("b.goodsauxname");
				sh.addSelectcolumn("b.lotid");
				sh.addSelectcolumn("b.batchid");
				sh.addSelectcolumn("b.posid");
				sh.addSelectcolumn("b.goodsqty");
				sh.addSelectcolumn("a.accyear");
				sh.addSelectcolumn("a.accmonth");
				sh.addSelectcolumn("a.busidate");
				sh.addSelectcolumn("a.billno");
				sh.where.addJoincond(new SqlWhereJoincond(
						"a.purchaseid", "b.purchaseid"));
				sh.where.addSubcond(new SqlWheresubcond(
						"b.purchasedtlid", "=", sourceid, 0));
				tablename = "采购进货";
            } else if (comefrom.equals("4")) {
                // comefrom 4 reads the same sales tables as genStout's comefrom 3 but negates
                // goodsqty in the SQL, so a detail quantity of 3 is stored as inqty -3 and -3 is
                // stored as 3.
                sh.addTable(new SqlTable("t_sa_sell a"));
                sh.addTable(new SqlTable("t_sa_sell_dtl b"));
                sh.addSelectcolumn("a.customid companyid");
                sh.addSelectcolumn("a.customname companyname");
                sh.addSelectcolumn("b.storeid");
                sh.addSelectcolumn("b.goodsid");
                sh.addSelectcolumn("b.goodsunitid");
                sh.addSelectcolumn("b.goodsauxcode");
                sh.addSelectcolumn("b.goodsauxname");
                sh.addSelectcolumn("b.lotid");
                sh.addSelectcolumn("b.batchid");
                sh.addSelectcolumn("b.posid");
                sh.addSelectcolumn("b.goodsqty*-1 goodsqty");
                sh.addSelectcolumn("a.accyear");
                sh.addSelectcolumn("a.accmonth");
                sh.addSelectcolumn("a.busidate");
                sh.addSelectcolumn("a.billno");
                sh.where.addJoincond(new SqlWhereJoincond(
                    "a.sellid", "b.sellid"));
                sh.where.addSubcond(new SqlWheresubcond(
                    "b.selldtlid", "=", sourceid, 0));
                tablename = "销售退货";
            }  else if (comefrom.equals("5")) {
				// comefrom 5 takes storeid from the header a, not from the detail, so all lines of
				// one document go to the header's store.
				sh.addTable(new SqlTable("t_st_in a"));
				sh.addTable(new SqlTable("t_st_in_dtl b"));
				sh.addSelectcolumn("a.companyid");
				sh.addSelectcolumn("a.companyname");
				sh.addSelectcolumn("a.storeid");
				sh.addSelectcolumn("b.goodsid");
				sh.addSelectcolumn("b.goodsunitid");
				sh.addSelectcolumn("b.goodsauxcode");
				sh.addSelectcolumn("b.goodsauxname");
				sh.addSelectcolumn("b.lotid");
				sh.addSelectcolumn("b.batchid");
				sh.addSelectcolumn("b.posid");
				sh.addSelectcolumn("b.goodsqty");
				sh.addSelectcolumn("a.accyear");
				sh.addSelectcolumn("a.accmonth");
				sh.addSelectcolumn("a.busidate");
				sh.addSelectcolumn("a.billno");
				sh.where.addJoincond(new SqlWhereJoincond("a.inid",
						"b.inid"));
				sh.where.addSubcond(new SqlWheresubcond(
						"b.indtlid", "=", sourceid, 0));
				tablename = "其他入库";
			} else if (comefrom.equals("8")) { //调拨
				// comefrom 8 uses the destination side of a transfer, tostoreid and toposid;
				// pub_store c adds no selected column, it only requires a pub_store row for
				// tostoreid, and without one the query finds nothing and the not-found error is
				// thrown.
				sh.addTable(new SqlTable("t_st_trac a"));				
				sh.addTable(new SqlTable("t_st_trac_dtl b"));
				sh.addTable(new SqlTable("pub_store c"));
				sh.addSelectcolumn("null companyid");
				sh.addSelectcolumn("null companyname");
				sh.addSelectcolumn("a.tostoreid storeid");
				sh.addSelectcolumn("b.goodsid");
				sh.addSelectcolumn("b.goodsunitid");
				sh.addSelectcolumn("b.goodsauxcode");
				sh.addSelectcolumn("b.goodsauxname");
				sh.addSelectcolumn("b.lotid");
				sh.addSelectcolumn("b.batchid");
				sh.addSelectcolumn("b.toposid posid");
				sh.addSelectcolumn("b.goodsqty");
				sh.addSelectcolumn("a.accyear");
				sh.addSelectcolumn("a.accmonth");
				sh.addSelectcolumn("a.busidate");
				sh.addSelectcolumn("a.billno");
				sh.where.addJoincond(new SqlWhereJoincond("a.tracid",
					"b.tracid"));
				sh.where.addJoincond(new SqlWhereJoincond("a.tostoreid",
					"c.storeid"));
				sh.where.addSubcond(new SqlWheresubcond(
						"b.tracdtlid", "=", sourceid, 0));
				tablename = "调拨入";
			} else if (comefrom.equals("9")) {
				// comefrom 9 reads an overflow document and its detail keyed by ofdtlid; the
				// quantity keeps its sign.
				sh.addTable(new SqlTable("t_st_of a"));
				sh.addTable(new SqlTable("t_st_of_dtl b"));
				sh.addSelectcolumn(" null companyid");
				sh.addSelectcolumn(" null companyname");
				sh.addSelectcolumn("a.storeid");
				sh.addSelectcolumn("b.goodsid");
				sh.addSelectcolumn("b.goodsunitid");
				sh.addSelectcolumn("b.goodsauxcode");
				sh.addSelectcolumn("b.goodsauxname");
				sh.addSelectcolumn("b.lotid");
				sh.addSelectcolumn("b.batchid");
				sh.addSelectcolumn("b.posid");
				sh.addSelectcolumn("b.goodsqty");
				sh.addSelectcolumn("a.accyear");
				sh.addSelectcolumn("a.accmonth");
				sh.addSelectcolumn("a.busidate");
				sh.addSelectcolumn("a.billno");
				sh.where.addJoincond(new SqlWhereJoincond("a.ofid",
						"b.ofid"));
				sh.where.addSubcond(new SqlWheresubcond(
						"b.ofdtlid", "=", sourceid, 0));
				tablename = "报溢";
			} else if (comefrom.equals("12")) { //退料
				// comefrom 12 maps the material columns of a pick detail onto the goods names and
				// negates matqty, while genStout's comefrom 11 reads the same row without
				// negation; posid is selected unqualified.
				sh.addTable(new SqlTable("t_pd_pick a"));				
				sh.addTable(new SqlTable("t_pd_pick_dtl b"));
				sh.addSelectcolumn(" null companyid");
				sh.addSelectcolumn(" null companyname");
				sh.addSelectcolumn("b.storeid");
				sh.addSelectcolumn("b.materialid goodsid");
				sh.addSelectcolumn("b.matunitid goodsunitid");
				sh.addSelectcolumn("b.matauxcode goodsauxcode");
				sh.addSelectcolumn("b.matauxname goodsauxname");
				sh.addSelectcolumn("b.lotid");
				sh.addSelectcolumn("b.batchid");
				sh.addSelectcolumn("posid");
				sh.addSelectcolumn("b.matqty*-1 goodsqty");
				sh.addSelectcolumn("a.accyear");
				sh.addSelectcolumn("a.accmonth");
				sh.addSelectcolumn("a.busidate");
				sh.addSelectcolumn("a.billno");
				sh.where.addJoincond(new SqlWhereJoincond("a.pickid",
					"b.pickid"));
				sh.where.addSubcond(new SqlWheresubcond(
						"b.pickdtlid", "=", sourceid, 0));
				tablename = "退料";
            } else if (comefrom.equals("20")) { //当comefrom=20时，就是产成品入库
				// comefrom 20 reads a finished-goods acceptance detail; its store comes from the
				// header a and its quantity keeps its sign.
				sh.addTable(new SqlTable("t_pd_accept a"));				
				sh.addTable(new SqlTable("t_pd_accept_dtl b"));
				sh.addSelectcolumn(" null companyid");
				sh.addSelectcolumn(" null companyname");
				sh.addSelectcolumn("a.storeid");
				sh.addSelectcolumn("b.goodsid");
				sh.addSelectcolumn("b.goodsunitid");
				sh.addSelectcolumn("b.goodsauxcode");
				sh.addSelectcolumn("b.goodsauxname");
				sh.addSelectcolumn("b.lotid");
				sh.addSelectcolumn("b.batchid");
				sh.addSelectcolumn("b.posid");
				sh.addSelectcolumn("b.goodsqty");
				sh.addSelectcolumn("a.accyear");
				sh.addSelectcolumn("a.accmonth");
				sh.addSelectcolumn("a.busidate");
				sh.addSelectcolumn("a.billno");
				sh.where.addJoincond(new SqlWhereJoincond("a.acceptid",
					"b.acceptid"));
				sh.where.addSubcond(new SqlWheresubcond(
						"b.acceptdtlid", "=", sourceid, 0));
				tablename = "产成品入";
            } else if (comefrom.equals("21")) { //组装拆卸产品出入库表
                //21--组装产成品入库
                sh.addTable(new SqlTable("t_st_assembly a"));
                // comefrom 21 reads the assembly header alone: the product's doc-level lot, batch
                // and position become the detail values, and sourceid is an assemblyid, not a
                // detail id.
                sh.addSelectcolumn(" null companyid");
                sh.addSelectcolumn(" null companyname");
                sh.addSelectcolumn("a.storeid");
                sh.addSelectcolumn("a.goodsid");
                sh.addSelectcolumn("a.goodsunitid");
                sh.addSelectcolumn("a.goodsauxcode");
                sh.addSelectcolumn("a.goodsauxname");
                sh.addSelectcolumn("a.doclotid lotid");
                sh.addSelectcolumn("a.docbatchid  batchid");
                sh.addSelectcolumn("a.docposid posid");
                sh.addSelectcolumn("a.goodsqty");
                sh.addSelectcolumn("a.accyear");
                sh.addSelectcolumn("a.accmonth");
                sh.addSelectcolumn("a.busidate");
                sh.addSelectcolumn("a.billno");
                sh.where.addSubcond(new SqlWheresubcond("a.assemblyid", "=",
                        sourceid, 0));
                tablename = "组装产品入库";
            } else if (comefrom.equals("24")) { //comefrom=24,拆卸材料入库
                // comefrom 24 reads assembly detail rows keyed by assemblydtlid; the store is the
                // material store matstoreid and matqty is taken unnegated.
                sh.addTable(new SqlTable("t_st_assembly a"));
                sh.addTable(new SqlTable("t_st_assembly_dtl b"));
                sh.addSelectcolumn(" null companyid");
                sh.addSelectcolumn(" null companyname");
                sh.addSelectcolumn("b.matstoreid storeid");
                sh.addSelectcolumn("b.goodsid");
                sh.addSelectcolumn("b.matunitid goodsunitid");
                sh.addSelectcolumn("b.matauxcode  goodsauxcode");
                sh.addSelectcolumn("b.matauxname goodsauxname");
                sh.addSelectcolumn("b.lotid");
                sh.addSelectcolumn(" b.posid");
                sh.addSelectcolumn("b.batchid");
                sh.addSelectcolumn("b.matqty goodsqty");
                sh.addSelectcolumn("a.accyear");
                sh.addSelectcolumn("a.accmonth");
                sh.addSelectcolumn("a.busidate");
                sh.addSelectcolumn("a.billno");
                sh.where.addJoincond(new SqlWhereJoincond(
                        "a.assemblyid", "b.assemblyid"));
                sh.where.addSubcond(new SqlWheresubcond(
                        "b.assemblydtlid", "=", sourceid, 0));
                tablename = "拆卸材料入库";
            } else {
				// Reached for any comefrom without a branch; the message is raised inside the try,
				// so the connection is rolled back.
				throw new Exception("不支持的单据类型");
			}
			DBTableModel sourcedm = null;
			sourcedm = SqlExecHelper.doSelect(con, sh);
			// Only row 0 of the result is used. A null or empty result stops here, before any
			// earlier document is deleted.
			if (sourcedm == null || sourcedm.getRowCount() == 0) {
				throw new Exception("ID为" + sourceid + "的" + tablename
                                    + "没有找到！");
			}

			//#删除已生成的出入库单
			delstin(con, comefrom, sourceid);
			//#取得源单记录
			companyid = sourcedm.getItemValue(0, "companyid");
			// By this point delstin has removed any earlier unposted document for the same source
			// and committed if it found one; an earlier posted document makes delstin throw, so a
			// posted source cannot be regenerated.
			companyname = sourcedm.getItemValue(0, "companyname");
			storeid = sourcedm.getItemValue(0, "storeid");
			goodsid = sourcedm.getItemValue(0, "goodsid");
			goodsunitid = sourcedm.getItemValue(0, "goodsunitid");
            goodsauxcode = sourcedm.getItemValue(0, "goodsauxcode");
            goodsauxname = sourcedm.getItemValue(0, "goodsauxname");
			lotid = sourcedm.getItemValue(0, "lotid");
			batchid = sourcedm.getItemValue(0, "batchid"); 
			posid = sourcedm.getItemValue(0, "posid");
			// An empty position becomes "0"; queryStqtysum applies no position filter for "0", and
			// genStout's direct path treats "0" as having no position.
			if ((posid == null) || (posid.equals(""))) posid = "0";
			goodsqty = sourcedm.getItemValue(0, "goodsqty");
			accyear = sourcedm.getItemValue(0, "accyear");
			accmonth = sourcedm.getItemValue(0, "accmonth");
			busidate = sourcedm.getItemValue(0, "busidate");
			billno = sourcedm.getItemValue(0, "billno");

			//# 生成出入库总单
			inoutid = SequenceService.getSequence(con, "t_st_io_doc_seq",
					"t_st_io_doc", "inoutid");

			// The header id is taken from SequenceService before the insert so it can be written
			// as the header key, reused as the foreign key of the detail row and returned to the
			// caller.
			SqlInsert si = null;
			si = new SqlInsert();
			si.table("t_st_io_doc");
			si.addColumnvalue(new SqlInsertColumnvalue("inoutid", inoutid, 3));
			si.addColumnvalue(new SqlInsertColumnvalue("accountsetid", userinfo
					.getAccountsetid(), 0));
			si.addColumnvalue(new SqlInsertColumnvalue("credate", busidate, 2));
 			//# 制单人
			si.addColumnvalue(new SqlInsertColumnvalue("inputmanid", userinfo
					.getOperatorid(), 0));
			// # 单据来源
			si.addColumnvalue(new SqlInsertColumnvalue("comefrom", comefrom, 0));
			si.addColumnvalue(new SqlInsertColumnvalue("sourcetable",
					sourcetable, 0));
			si.addColumnvalue(new SqlInsertColumnvalue("sourceid", sourceid, 0));
			//  # 往来单位
			si.addColumnvalue(new SqlInsertColumnvalue("companyid", companyid,
					0));
			si.addColumnvalue(new SqlInsertColumnvalue("companyname",
					companyname, 1));
			//  # 商品
			si.addColumnvalue(new SqlInsertColumnvalue("goodsid", goodsid, 0));
			si.addColumnvalue(new SqlInsertColumnvalue("goodsunitid",
					goodsunitid, 0));
			si.addColumnvalue(new SqlInsertColumnvalue("storeid", storeid, 0));
			//	# 出入标志
			si.addColumnvalue(new SqlInsertColumnvalue("inoutflag", "1", 0));
			//# 商品数量
			si.addColumnvalue(new SqlInsertColumnvalue("inqty", goodsqty, 0));
			// inqty and oriqty both start as the source quantity; keepin later refuses to post
			// unless the detail rows sum exactly to inqty.
			si.addColumnvalue(new SqlInsertColumnvalue("oriqty", goodsqty, 0));
			// # 核对标志
			si.addColumnvalue(new SqlInsertColumnvalue("checkflag", "0", 0));
			// # 使用状态
			si.addColumnvalue(new SqlInsertColumnvalue("usestatus", "0", 0));
			//  # 会计年度、月度
			si.addColumnvalue(new SqlInsertColumnvalue("accyear", accyear, 0));
			si.addColumnvalue(new SqlInsertColumnvalue("accmonth", accmonth, 0));
			si.addColumnvalue(new SqlInsertColumnvalue("sourcebillno", billno,1));
			// The header goes in unposted (usestatus 0) and unchecked (checkflag 0); keepin and
			// unkeepin change usestatus, AppStIo changes checkflag.
			SqlapiFactory.getDefault().execInsert(con, si);
			
			// genStin writes exactly one detail row, holding the source's aux code, aux name, lot,
			// batch and position with the full quantity, so the detail sum equals inqty.
			si = new SqlInsert();
			si.table("t_st_io_dtl");
			si.addColumnvalue(new SqlInsertColumnvalue("inoutdtlid","t_st_io_dtl_seq",3));
			si.addColumnvalue(new SqlInsertColumnvalue("inoutid", inoutid, 0));
			si.addColumnvalue(new SqlInsertColumnvalue("accountsetid", userinfo.getAccountsetid(), 0));
			si.addColumnvalue(new SqlInsertColumnvalue("goodsauxcode", goodsauxcode, 1));
			si.addColumnvalue(new SqlInsertColumnvalue("goodsauxname", goodsauxname, 1));
			si.addColumnvalue(new SqlInsertColumnvalue("lotid", lotid, 0));
			si.addColumnvalue(new SqlInsertColumnvalue("batchid", batchid, 0));
			si.addColumnvalue(new SqlInsertColumnvalue("posid", posid, 0));
			si.addColumnvalue(new SqlInsertColumnvalue("dtlgoodsqty", goodsqty, 0));
			SqlapiFactory.getDefault().execInsert(con, si);


			// Nothing is committed here; the new document stays in the caller's transaction.
			return inoutid;
		} catch (Exception e) {
			logger.error("error", e);
			// Rollback undoes all uncommitted work on the shared connection, including work the
			// caller did before this call, and the original exception is then rethrown.
			con.rollback();
			throw e;
		}
	}

	/**
	 * Removes the unposted stock document generated from one source row, if there is one, together
	 * with the batch recorded on its first detail. The header lookup matches sourcetable, comefrom
	 * and sourceid and locks the row with FOR UPDATE; only the first match is handled. A posted
	 * document (usestatus 1) is refused with an exception. When a document is deleted the
	 * connection is committed, so a later rollback by the caller cannot restore it; when none is
	 * found nothing is changed or committed.
	 */
	public static void delstin(Connection con, String comefrom,
			String sourceid) throws Exception {
		SqlSelect sc = new SqlSelect("t_st_io_doc");
		String sourcetable = getsourcetable(comefrom);
		String inoutid = "";
		String oldbatchid = "";
		SqlDelete sd = null;
		try {
			sc.addSelectcolumn("*");
			sc.where.addSubcond(new SqlWheresubcond("sourcetable", "=",
						sourcetable, 0));
			sc.where.addSubcond(new SqlWheresubcond("comefrom", "=", comefrom, 0));
			sc.where.addSubcond(new SqlWheresubcond("sourceid", "=", sourceid, 0));
			sc.setForupdate(true);

			DBTableModel iodm = null;
			iodm = SqlExecHelper.doSelect(con, sc);
			if ((iodm != null) && (iodm.getRowCount() > 0)) {
				String usestatus = iodm.getItemValue(0, "usestatus");
				inoutid = iodm.getItemValue(0, "inoutid");
				// usestatus "1" is the posted state that keepin sets; deleting such a document
				// would leave stock already changed by it, so it is refused.
				if (usestatus.equals("1")) {//#检查是否已经进行记帐处理
					throw new Exception("对应的入库单正在记账！");
				}
				//记录批次ID用于后续删除批次
				SqlSelect se = new SqlSelect();
				// Only the batch id of the first detail row is kept; genStin writes a single
				// detail row per document.
				se.addSelectcolumn("*");
				se.table("t_st_io_dtl");
				se.where("inoutid",inoutid);
				DBTableModel dm =  SqlExecHelper.doSelect(con,se);
				if (dm.getRowCount()>0){
				oldbatchid = dm.getItemValue(0,"batchid");
				}
				//#删除出入库单
				sd = new SqlDelete();
				// All detail rows are deleted before the header, so no detail is left referring to
				// a removed inoutid.
				sd.table("t_st_io_dtl");
				sd.where.addSubcond(new SqlWheresubcond("inoutid", "=",
						inoutid, 0));
				SqlapiFactory.getDefault().execDelete(con, sd);

				sd = new SqlDelete();
				sd.table("t_st_io_doc");
				sd.where.addSubcond(new SqlWheresubcond("inoutid", "=",
						inoutid, 0));
				SqlapiFactory.getDefault().execDelete(con, sd);

				// The batch is removed through NpbusiCreateBatchHlp only when the detail had a
				// batch id and the source is not comefrom 20; for comefrom 20 the batch is left in
				// place.
				if ((oldbatchid.length()>0)&&(!comefrom.equals("20"))) {
		            NpbusiCreateBatchHlp.delBatch(con, oldbatchid);
				}				
				// Commits all pending work on the connection, including anything the caller did
				// before this call.
				con.commit();
			}

		} catch (Exception e) {
			logger.error("error", e);
			con.rollback();
			throw e;
		}
	}

	/**
	 * Outbound counterpart of genStin: the same flow, but the header gets inoutflag 2 and the
	 * quantity goes into outqty. comefrom 0, 2 and 25 negate the source quantity in SQL. Detail
	 * rows are then either written directly from the source's lot, batch and position, or
	 * allocated over stock rows by autoFixGoods. On failure the connection is rolled back and the
	 * exception rethrown.
	 */
	public static String genStout(Connection con, String comefrom,
			String sourceid, TUserinfo userinfo) throws Exception {
		String sourcetable = getsourcetable(comefrom);
		String companyid = "";
		String companyname = "";
		String storeid = "";
		String goodsid = "";
		String goodsunitid = "";
		String goodsauxcode = "";
		String goodsauxname = "";
		String batchid = "";
		String lotid = "";
		String posid = "";
		String goodsqty = "";
		String tablename = "";
		String accyear = "";
		String accmonth = "";
		String busidate = "";
		String billno = "";

		//取源单记录
		SqlJoinSelect sh = new SqlJoinSelect();
		try {
            String inoutid = "";
			// comefrom 0 reads the same initialisation row as genStin's comefrom 0 but negates
			// goodsqty.
			if (comefrom.equals("0")) {
				sh.addTable(new SqlTable("t_st_io_init"));
				sh.addSelectcolumn(" null companyid");
				sh.addSelectcolumn(" null companyname");
                sh.addSelectcolumn("storeid");
                sh.addSelectcolumn("goodsid");
                sh.addSelectcolumn("goodsunitid");
                sh.addSelectcolumn("goodsauxcode");
                sh.addSelectcolumn("goodsauxname");
                sh.addSelectcolumn("lotid");
                sh.addSelectcolumn("batchid");
                sh.addSelectcolumn("posid");
				sh.addSelectcolumn("goodsqty*-1 goodsqty");
				sh.addSelectcolumn("accyear");
				sh.addSelectcolumn("accmonth");
				sh.addSelectcolumn("credate busidate");
				sh.addSelectcolumn(" '' billno");
				sh.where.
				addSubcond(new SqlWheresubcond("initid", "=", sourceid, 0));
				tablename = "库存初始化退库";
			} else if (comefrom.equals("2")) {
				// comefrom 2 reads the same purchase detail as genStin's comefrom 1 but negates
				// goodsqty, so the stock document carries the opposite sign of the detail.
				sh.addTable(new SqlTable("t_su_purchase a"));
				sh.addTable(new SqlTable("t_su_purchase_dtl b"));
				sh.addSelectcolumn("a.supplyid companyid");
				sh.addSelectcolumn("a.supplyname companyname");
				sh.addSelectcolumn("b.storeid");
				sh.addSelectcolumn("b.goodsid");
				sh.addSelectcolumn("b.goodsunitid");
				sh.addSelectcolumn("b.goodsauxcode");
				sh.addSelectcolumn("b.goodsauxname");
				sh.addSelectcolumn("b.lotid");
				sh.addSelectcolumn("b.batchid");
				sh.addSelectcolumn("b.posid");
				sh.addSelectcolumn("b.goodsqty*-1 goodsqty");
				sh.addSelectcolumn("a.accyear");
				sh.addSelectcolumn("a.accmonth");
				sh.addSelectcolumn("a.busidate");
				sh.addSelectcolumn("a.billno");
				sh.where.addJoincond(new SqlWhereJoincond(
						"a.purchaseid", "b.purchaseid"));
				sh.where.addSubcond(new SqlWheresubcond(
						"b.purchasedtlid", "=", sourceid, 0));
				tablename = "采购退货";
			} else if (comefrom.equals("3")) {
                // comefrom 3 reads a sales detail with its quantity unchanged; genStin's comefrom
                // 4 reads the same tables with the sign flipped.
                sh.addTable(new SqlTable("t_sa_sell a"));
                sh.addTable(new SqlTable("t_sa_sell_dtl b"));
                sh.addSelectcolumn("a.customid companyid");
                sh.addSelectcolumn("a.customname companyname");
                sh.addSelectcolumn("b.storeid");
                sh.addSelectcolumn("b.goodsid");
                sh.addSelectcolumn("b.goodsunitid");
                sh.addSelectcolumn("b.goodsauxcode");
                sh.addSelectcolumn("b.goodsauxname");
                sh.addSelectcolumn("b.lotid");
                sh.addSelectcolumn("b.batchid");
                sh.addSelectcolumn("b.posid");
                sh.addSelectcolumn("b.goodsqty");
                sh.addSelectcolumn("a.accyear");
                sh.addSelectcolumn("a.accmonth");
                sh.addSelectcolumn("a.busidate");
                sh.addSelectcolumn("a.billno");
                sh.where.addJoincond(new SqlWhereJoincond(
					"a.sellid", "b.sellid"));
                sh.where.addSubcond(new SqlWheresubcond(
					"b.selldtlid", "=", sourceid, 0));
                tablename = "销售发货";
            } else if (comefrom.equals("6")) {
                // comefrom 6 reads an outbound document and its detail keyed by outdtlid; the
                // store comes from the header.
                sh.addTable(new SqlTable("t_st_out a"));
                sh.addTable(new SqlTable("t_st_out_dtl b"));
                sh.addSelectcolumn("a.companyid");
				sh.addSelectcolumn("a.companyname");
                sh.addSelectcolumn("a.storeid");
                sh.addSelectcolumn("b.goodsid");
                sh.addSelectcolumn("b.goodsunitid");
                sh.addSelectcolumn("b.goodsauxcode");
                sh.addSelectcolumn("b.goodsauxname");
                sh.addSelectcolumn("b.lotid");
                sh.addSelectcolumn("b.batchid");
                sh.addSelectcolumn("b.posid");
                sh.addSelectcolumn("b.goodsqty");
                sh.addSelectcolumn("a.accyear");
                sh.addSelectcolumn("a.accmonth");
                sh.addSelectcolumn("a.busidate");
                sh.addSelectcolumn("a.billno");
                sh.where.addJoincond(new SqlWhereJoincond("a.outid",
									 "b.outid"));
                sh.where.addSubcond(new SqlWheresubcond("b.outdtlid", "=",
						sourceid, 0));
				tablename = "其他出库";
			} else if (comefrom.equals("7")) { //调拨
				// comefrom 7 uses the source side of a transfer, fromstoreid and fromposid, and
				// requires a pub_store row for fromstoreid; genStin's comefrom 8 handles the
				// destination side of the same detail.
				sh.addTable(new SqlTable("t_st_trac a"));				
				sh.addTable(new SqlTable("t_st_trac_dtl b"));
				sh.addTable(new SqlTable("pub_store c"));				
				sh.addSelectcolumn("null companyid");
				sh.addSelectcolumn("null companyname");
				sh.addSelectcolumn("a.fromstoreid storeid");
				sh.addSelectcolumn("b.goodsid");
				sh.addSelectcolumn("b.goodsunitid");
				sh.addSelectcolumn("b.goodsauxcode");
				sh.addSelectcolumn("b.goodsauxname");
				sh.addSelectcolumn("b.lotid");
				sh.addSelectcolumn("b.batchid");
				sh.addSelectcolumn("b.fromposid posid");
				sh.addSelectcolumn("b.goodsqty");
				sh.addSelectcolumn("a.accyear");
				sh.addSelectcolumn("a.accmonth");
				sh.addSelectcolumn("a.busidate");
				sh.addSelectcolumn("a.billno");
				sh.where.addJoincond(new SqlWhereJoincond("a.tracid",
														  "b.tracid"));
				sh.where.addJoincond(new SqlWhereJoincond("a.fromstoreid",
					"c.storeid"));
				sh.where.addSubcond(new SqlWheresubcond(
						"b.tracdtlid", "=", sourceid, 0));
				tablename = "调拨出";
			} else if (comefrom.equals("10")) {
				// comefrom 10 reads a loss report and its detail keyed by lsdtlid, with the
				// quantity unchanged.
				sh.addTable(new SqlTable("t_st_ls a"));
				sh.addTable(new SqlTable("t_st_ls_dtl b"));
				sh.addSelectcolumn(" null companyid");
				sh.addSelectcolumn(" null companyname");
				sh.addSelectcolumn("a.storeid");
				sh.addSelectcolumn("b.goodsid");
				sh.addSelectcolumn("b.goodsunitid");
				sh.addSelectcolumn("b.goodsauxcode");
				sh.addSelectcolumn("b.goodsauxname");
				sh.addSelectcolumn("b.lotid");
				sh.addSelectcolumn("b.batchid");
				sh.addSelectcolumn("b.posid");
				sh.addSelectcolumn("b.goodsqty");
				sh.addSelectcolumn("a.accyear");
				sh.addSelectcolumn("a.accmonth");
				sh.addSelectcolumn("a.busidate");
				sh.addSelectcolumn("a.billno");
				sh.where.addJoincond(new SqlWhereJoincond("a.lsid",
						"b.lsid"));
				sh.where.addSubcond(new SqlWheresubcond(
						"b.lsdtlid", "=", sourceid, 0));
				tablename = "报损";
			} else if (comefrom.equals("11")) { //领料
				// comefrom 11 maps a pick detail's material columns onto the goods names and takes
				// matqty unnegated.
				sh.addTable(new SqlTable("t_pd_pick a"));				
				sh.addTable(new SqlTable("t_pd_pick_dtl b"));
				sh.addSelectcolumn(" null companyid");
				sh.addSelectcolumn(" null companyname");
                sh.addSelectcolumn("b.storeid");
                sh.addSelectcolumn("b.materialid goodsid");
                sh.addSelectcolumn("b.matunitid goodsunitid");
                sh.addSelectcolumn("b.matauxcode goodsauxcode");
                sh.addSelectcolumn("b.matauxname goodsauxname");
				sh.addSelectcolumn("b.lotid");
				sh.addSelectcolumn("b.batchid");
				sh.addSelectcolumn("posid");
				sh.addSelectcolumn("b.matqty goodsqty");
				sh.addSelectcolumn("a.accyear");
				sh.addSelectcolumn("a.accmonth");
				sh.addSelectcolumn("a.busidate");
				sh.addSelectcolumn("a.billno");
				sh.where.addJoincond(new SqlWhereJoincond("a.pickid",
					"b.pickid"));
				sh.where.addSubcond(new SqlWheresubcond(
						"b.pickdtlid", "=", sourceid, 0));
				tablename = "领料";
            } else if (comefrom.equals("23")) { //拆卸产品出库
                //23—拆卸产成品出库
                sh.addTable(new SqlTable("t_st_assembly a"));
                // comefrom 23 reads the assembly header alone, as genStin's comefrom 21 does, so
                // sourceid is an assemblyid and the doc-level lot, batch and position are used.
                sh.addSelectcolumn(" null companyid");
                sh.addSelectcolumn(" null companyname");
                sh.addSelectcolumn("a.storeid");
                sh.addSelectcolumn("a.goodsid");
                sh.addSelectcolumn("a.goodsunitid");
                sh.addSelectcolumn("a.goodsauxcode");
                sh.addSelectcolumn("a.goodsauxname");
                sh.addSelectcolumn("a.doclotid lotid");
                sh.addSelectcolumn("a.docbatchid  batchid");
                sh.addSelectcolumn("a.docposid posid");
                sh.addSelectcolumn("a.goodsqty");
                sh.addSelectcolumn("a.accyear");
                sh.addSelectcolumn("a.accmonth");
                sh.addSelectcolumn("a.busidate");
                sh.addSelectcolumn("a.billno");
                sh.where.addSubcond(new SqlWheresubcond("a.assemblyid", "=",
                        sourceid, 0));
                tablename = "拆卸产品出库";
            } else if (comefrom.equals("22")) { //22—组装材料出库
                // comefrom 22 reads assembly detail rows from the material store, with matqty
                // unnegated; genStin's comefrom 24 reads the same rows.
                sh.addTable(new SqlTable("t_st_assembly a"));
                sh.addTable(new SqlTable("t_st_assembly_dtl b"));
                sh.addSelectcolumn(" null companyid");
                sh.addSelectcolumn(" null companyname");
                sh.addSelectcolumn("b.matstoreid storeid");
                sh.addSelectcolumn("b.goodsid");
                sh.addSelectcolumn("b.matunitid goodsunitid");
                sh.addSelectcolumn("b.matauxcode  goodsauxcode");
                sh.addSelectcolumn("b.matauxname goodsauxname");
                sh.addSelectcolumn("b.lotid");
                sh.addSelectcolumn("b.posid");
                sh.addSelectcolumn("b.batchid");
                sh.addSelectcolumn("b.matqty goodsqty");
                sh.addSelectcolumn("a.accyear");
                sh.addSelectcolumn("a.accmonth");
                sh.addSelectcolumn("a.busidate");
                sh.addSelectcolumn("a.billno");
                sh.where.addJoincond(new SqlWhereJoincond(
                        "a.assemblyid", "b.assemblyid"));
                sh.where.addSubcond(new SqlWheresubcond(
                        "b.assemblydtlid", "=", sourceid, 0));
                tablename = "组装材料出库";
            }else if (comefrom.equals("25")) { //产成品退
				// comefrom 25 reads the same acceptance detail as genStin's comefrom 20 but
				// negates goodsqty.
				sh.addTable(new SqlTable("t_pd_accept a"));				
				sh.addTable(new SqlTable("t_pd_accept_dtl b"));
				sh.addSelectcolumn(" null companyid");
				sh.addSelectcolumn(" null companyname");
				sh.addSelectcolumn("a.storeid");
				sh.addSelectcolumn("b.goodsid");
				sh.addSelectcolumn("b.goodsunitid");
				sh.addSelectcolumn("b.goodsauxcode");
				sh.addSelectcolumn("b.goodsauxname");
				sh.addSelectcolumn("b.lotid");
				sh.addSelectcolumn("b.batchid");
				sh.addSelectcolumn("b.posid");
				sh.addSelectcolumn("b.goodsqty*-1 goodsqty");
				sh.addSelectcolumn("a.accyear");
				sh.addSelectcolumn("a.accmonth");
				sh.addSelectcolumn("a.busidate");
				sh.addSelectcolumn("a.billno");
				sh.where.addJoincond(new SqlWhereJoincond("a.acceptid",
					"b.acceptid"));
				sh.where.addSubcond(new SqlWheresubcond(
						"b.acceptdtlid", "=", sourceid, 0));
				tablename = "产成品退";
			}
			DBTableModel sourcedm = null;
			sourcedm = SqlExecHelper.doSelect(con, sh);
			// As in genStin, only row 0 is used, and a missing source stops here before the
			// earlier document is removed.
			if (sourcedm == null || sourcedm.getRowCount() == 0) {
				throw new Exception("ID为" + sourceid + "的" + tablename
						+ "没有找到！");
			}

			//#删除已生成的出入库单
			delstout(con, comefrom, sourceid);
			//#取得源单记录
			companyid = sourcedm.getItemValue(0, "companyid");
			// delstout has removed any earlier unposted document for this source; unlike delstin
			// it neither deletes a batch nor commits, so the removal stays in this transaction.
			companyname = sourcedm.getItemValue(0, "companyname");
			storeid = sourcedm.getItemValue(0, "storeid");
			goodsid = sourcedm.getItemValue(0, "goodsid");
			goodsunitid = sourcedm.getItemValue(0, "goodsunitid");
            goodsauxcode = sourcedm.getItemValue(0, "goodsauxcode");
            goodsauxname = sourcedm.getItemValue(0, "goodsauxname");
			lotid = sourcedm.getItemValue(0, "lotid");
			batchid = sourcedm.getItemValue(0, "batchid");
			posid = sourcedm.getItemValue(0, "posid");
			// An empty position becomes "0", which the direct-detail test below treats as having
			// no position.
			if ((posid == null) || (posid.equals(""))) posid = "0";
			goodsqty = sourcedm.getItemValue(0, "goodsqty");
			accyear = sourcedm.getItemValue(0, "accyear");
			accmonth = sourcedm.getItemValue(0, "accmonth");
			busidate = sourcedm.getItemValue(0, "busidate");
			billno = sourcedm.getItemValue(0, "billno");

			//# 生成出入库总单
			inoutid = SequenceService.getSequence(con,"t_st_io_doc_seq","t_st_io_doc","inoutid");

			// The header must be inserted before autoFixGoods runs, because autoFixGoods reads
			// store, goods, comefrom and outqty back from this row by inoutid.
			SqlInsert si = new SqlInsert();
          
			
			si.table("t_st_io_doc");
			si.addColumnvalue(new SqlInsertColumnvalue("inoutid", inoutid, 3));
			si.addColumnvalue(new SqlInsertColumnvalue("accountsetid", userinfo
					.getAccountsetid(), 0));
			si.addColumnvalue(new SqlInsertColumnvalue("credate", busidate, 2));
			//# 制单人
			si.addColumnvalue(new SqlInsertColumnvalue("inputmanid", userinfo
					.getOperatorid(), 0));
			// # 单据来源
			si.addColumnvalue(new SqlInsertColumnvalue("comefrom", comefrom, 0));
			si.addColumnvalue(new SqlInsertColumnvalue("sourcetable", sourcetable, 0));
			si.addColumnvalue(new SqlInsertColumnvalue("sourceid", sourceid, 0));
			//  # 往来单位
			si.addColumnvalue(new SqlInsertColumnvalue("companyid", companyid,0));
			si.addColumnvalue(new SqlInsertColumnvalue("companyname",companyname, 1));
			//  # 商品
			si.addColumnvalue(new SqlInsertColumnvalue("goodsid", goodsid, 0));
			si.addColumnvalue(new SqlInsertColumnvalue("goodsunitid",goodsunitid, 0));
			si.addColumnvalue(new SqlInsertColumnvalue("storeid", storeid, 0));
			//	# 出入标志
			si.addColumnvalue(new SqlInsertColumnvalue("inoutflag", "2", 0));
			//# 商品数量
			si.addColumnvalue(new SqlInsertColumnvalue("outqty", goodsqty, 0));
			// outqty and oriqty start equal; keepout later refuses to post unless the detail rows
			// sum exactly to outqty.
			si.addColumnvalue(new SqlInsertColumnvalue("oriqty", goodsqty, 0));
			// # 核对标志
			si.addColumnvalue(new SqlInsertColumnvalue("checkflag", "0", 0));
			// # 使用状态
			si.addColumnvalue(new SqlInsertColumnvalue("usestatus", "0", 0));
			//  # 会计年度、月度
			si.addColumnvalue(new SqlInsertColumnvalue("accyear", accyear, 0));
			si.addColumnvalue(new SqlInsertColumnvalue("accmonth", accmonth, 0));
			si.addColumnvalue(new SqlInsertColumnvalue("sourcebillno", billno,1));
			SqlapiFactory.getDefault().execInsert(con, si);
            // The direct path needs the goods to have both islot and isbatch set to "1" and the
            // source to give a lot, a batch and a real position (not "0"); every other case goes
            // to automatic allocation over stock rows.
            String islot = GoodsService.getGoodsColValue(con, goodsid, "islot");
            String isbatch = GoodsService.getGoodsColValue(con, goodsid, "isbatch");
            if(islot.equals("1")&&isbatch.equals("1"))
            {
                if(lotid != null && lotid.length() > 0
                && batchid != null && batchid.length() > 0
                && posid != null && posid.length() > 0 && !posid.equals("0"))
                {
                    /** @todo 核查可用库存是否足够
                        参数SA.01:销售单据无库存是否允许保存, “是”:允许; 非“是”: 不允许
                     */
                    if (!SysparamHelper.getParamValue(con, "SA.01",
                            userinfo.getAccountsetid()).equals("1")) {
                        // Unless parameter SA.01 is "1", the stock matching this exact lot, batch
                        // and position must total at least goodsqty. For example, matching rows of
                        // 3 and 4 give 7, so a goodsqty of 5 passes and 8 throws; with no matching
                        // row checkqty returns false and the method throws.
                        DBTableModel dm = StioDbHelper.queryStqtysum(con,
                                comefrom, storeid, goodsid, goodsauxcode,
                                batchid, lotid, posid,
                                userinfo.getAccountsetid());
                        boolean flag = StioDbHelper.checkqty(goodsqty, dm,
                                true);
                        //取货品名称用于库存不足提示
                        SqlSelect ss = new SqlSelect();
                        // The goods name is read whatever the check result, but it is used only in
                        // the shortage message.
                        ss.table("pub_goods");
                        ss.addSelectcolumn("goodsname");
                        ss.where("goodsid", goodsid);
                        dm = SqlExecHelper.doSelect(con,ss);
                        String goodsname = dm.getItemValue(0,"goodsname");
                        if (flag) {
                            ;
                        } else {
                            throw new Exception("货品"+ goodsname +"的可用库存不足!");
                        }
                    }
                    
                    // The direct path writes one detail row with the source's lot, batch and
                    // position and the whole quantity.
                    si = new SqlInsert();
                    si.table("t_st_io_dtl");
                    si.addColumnvalue(new SqlInsertColumnvalue("inoutdtlid",
                            "t_st_io_dtl_seq", 3));
                    si.addColumnvalue(new SqlInsertColumnvalue("inoutid", inoutid,
                            0));
                    si.addColumnvalue(new SqlInsertColumnvalue("accountsetid",
                            userinfo.getAccountsetid(), 0));
                    si.addColumnvalue(new SqlInsertColumnvalue("goodsauxcode",
                            goodsauxcode, 1));
                    si.addColumnvalue(new SqlInsertColumnvalue("goodsauxname",
                            goodsauxname, 1));
                    si.addColumnvalue(new SqlInsertColumnvalue("lotid", lotid, 0));
                    si.addColumnvalue(new SqlInsertColumnvalue("batchid", batchid,
                                                               0));
                    si.addColumnvalue(new SqlInsertColumnvalue("posid", posid, 0));
                    si.addColumnvalue(new SqlInsertColumnvalue("dtlgoodsqty",
                            goodsqty, 0));
                    SqlapiFactory.getDefault().execInsert(con, si);
                }
                else
                {
                    // A lot, batch or position is missing, so the quantity is allocated over stock
                    // rows; the same call is made below for goods that are not both lot- and
                    // batch-managed.
                    autoFixGoods(con, userinfo, inoutid, goodsauxcode,
                                 goodsauxname, batchid, lotid, posid);
                }
            } else
            {
                //自动配货
                autoFixGoods(con, userinfo, inoutid,goodsauxcode,goodsauxname,batchid,lotid,posid);
            }
            
			// The document is returned uncommitted, with its detail rows already written.
			return inoutid;
		} catch (Exception e) {
			logger.error("error", e);
			con.rollback();
			throw e;
		}
	}

	/**
	 * Deletes the unposted stock document for one source row, matched by sourcetable, comefrom and
	 * sourceid and locked FOR UPDATE; only the first match is handled. A posted document is
	 * refused. Nothing is committed here, so genStout's regeneration and this deletion succeed or
	 * roll back together.
	 */
	public static void delstout(Connection con, String comefrom,
			String sourceid) throws Exception {
		SqlSelect sc = new SqlSelect("t_st_io_doc");
		String sourcetable = getsourcetable(comefrom);
		String inoutid = "";
		SqlDelete sd = null;
		try {
			sc.addSelectcolumn("*");
			sc.where.addSubcond(new SqlWheresubcond("sourcetable", "=",
						sourcetable, 0));
			sc.where.addSubcond(new SqlWheresubcond("comefrom", "=", comefrom, 0));
			sc.where.addSubcond(new SqlWheresubcond("sourceid", "=", sourceid, 0));
			sc.setForupdate(true);

			DBTableModel iodm = null;
			iodm = SqlExecHelper.doSelect(con, sc);
			if ((iodm != null) && (iodm.getRowCount() > 0)) {
				String usestatus = iodm.getItemValue(0, "usestatus");
				inoutid = iodm.getItemValue(0, "inoutid");
				// usestatus "1" means keepout has posted this document; deleting it would leave
				// the stock reduction without a document.
				if (usestatus.equals("1")) { //#检查是否已经进行记帐处理
					throw new Exception("对应的出库单正在记账！");
				}
				//#删除出入库单
				sd = new SqlDelete();
				// All detail rows of the document are removed first, including the several rows
				// doFix may have written, and then the header.
				sd.table("t_st_io_dtl");
				sd.where.addSubcond(new SqlWheresubcond("inoutid", "=",
						inoutid, 0));
				SqlapiFactory.getDefault().execDelete(con, sd);

				sd = new SqlDelete();
				sd.table("t_st_io_doc");
				sd.where.addSubcond(new SqlWheresubcond("inoutid", "=", inoutid, 0));
				SqlapiFactory.getDefault().execDelete(con,sd);
			}
		} catch (Exception e) {
			logger.error("error", e);
			con.rollback();
			throw e;
		}
	}

	/**
	 *auxCode 处理
	 *
	 */
	String goodsauxcode = "";
	String goodsauxname = "";
	String batchid = "";
	String lotid = "";
	String posid = "";
	/**
	 * Builds outbound detail rows for document inoutid by allocating its outqty over matching
	 * stock rows. It re-reads the header, locks the goods' stock-list rows for this store and
	 * account set, checks availability unless SA.01 is "1", sorts the candidates by lot number
	 * then batch number, and hands them to doFix. The aux code, lot, batch and position passed in
	 * narrow the stock query; aux code and name are also used by doFix when no stock row matches.
	 * Failures are thrown; the return value is always true.
	 */
	private static boolean autoFixGoods(Connection con,TUserinfo userinfo,
		String inoutid, String goodsauxcode, String goodsauxname,
		String batchid, String lotid, String posid
		) throws Exception {
		SqlSelect sc = null;
		DBTableModel dm = null;
		String accountsetid = userinfo.getAccountsetid();
		sc = new SqlSelect("t_st_io_doc");
		sc.addSelectcolumn("*");
		sc.where.addSubcond(new SqlWheresubcond("inoutid", "=", inoutid, 0));
		// A failing header query is logged and swallowed; dm then stays null and the not-found
		// exception below is thrown in its place.
		try {
			dm = SqlExecHelper.doSelect(con, sc);
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
		}
		if (dm == null || dm.getRowCount() == 0) {
			throw new Exception("配货失败，没有找到出入库总单inoutid=" + inoutid);
		}
		String storeid = dm.getItemValue(0, "storeid");
		String goodsid = dm.getItemValue(0, "goodsid");
		String comefrom = dm.getItemValue(0, "comefrom");
		String goodsqty = dm.getItemValue(0, "outqty");

		//#加锁
		sc = new SqlSelect("t_st_qty_lst");
		// The result is discarded: the query exists to lock all of this goods' stock-list rows in
		// the store with FOR UPDATE until the transaction ends, so a second allocation for the
		// same goods waits here. Availability is then read from the view t_stqty_sum_v.
		sc.addSelectcolumn("*");
		sc.where.addSubcond(new SqlWheresubcond("goodsid", "=", goodsid, 0));
		sc.where.addSubcond(new SqlWheresubcond("storeid", "=", storeid, 0));
		sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid,
				0));
		sc.setForupdate(true);
		SqlExecHelper.doSelect(con, sc);
        //取货品名称用于库存不足提示
        SqlSelect ss = new SqlSelect();
        ss.table("pub_goods");
        ss.addSelectcolumn("goodsname");
        ss.where("goodsid", goodsid);
        DBTableModel ddm = SqlExecHelper.doSelect(con,ss);
        // The goods name is read only for the shortage messages below; row 0 of the pub_goods
        // result is read without a check.
        String goodsname = ddm.getItemValue(0,"goodsname");

        /** @todo 检查库存账，看看库存是否够用 */
        DBTableModel qtydm = queryStqtysum(con, comefrom, storeid,
            goodsid, goodsauxcode, batchid, lotid,
			posid, userinfo.getAccountsetid());
        // With SA.01 set to "1" neither check runs, so qtydm may be empty or hold less than outqty
        // and doFix must cope; otherwise an empty result or a total below outqty throws.
        if (!SysparamHelper.getParamValue(con, "SA.01",
				userinfo.getAccountsetid()).equals("1")) {
			if (qtydm == null || qtydm.getRowCount() == 0) {
                throw new Exception("货品"+goodsname+"的可用库存不足!");
			}
			/** @todo 检查总量是否够用 */
			boolean flag = checkqty(goodsqty, qtydm, true);
			if (!flag) {
				throw new Exception("货品"+ goodsname+"的可用库存不足!");
			}
		}

		// Sorting fixes which stock is consumed first: the lowest lot number, and within it the
		// lowest batch number.
		sortStqty(qtydm);

		// doFix receives the header model so it reads outqty again from the same row this method
		// checked.
		doFix(con,comefrom,userinfo,inoutid,dm,qtydm,goodsauxcode,goodsauxname);

		return true;
	}

	/**
	 * Writes detail rows for inoutid by taking stock greedily from qtydm in its current order
	 * until outqty is covered. For example, outqty 10 over rows of 4, 0 and 8 writes 4, skips the
	 * zero row, writes 6 and stops with wantqty 0. If all rows together hold less than outqty, the
	 * loop ends with the rest unallocated, and keepout will refuse the document because its
	 * details no longer sum to outqty.
	 */
	protected static boolean doFix(Connection con,String comefrom, TUserinfo userinfo,
		String inoutid, DBTableModel iodm, DBTableModel qtydm
		,String goodsauxcode,String goodsauxname)
		throws Exception {
		String storeid = iodm.getItemValue(0, "storeid");
		String goodsid = iodm.getItemValue(0, "goodsid");
		String goodsqty = iodm.getItemValue(0, "outqty");
		String wantqty = goodsqty;

		// With no stock rows, one detail with empty lot, batch and position takes the whole
		// quantity; from autoFixGoods this is reached only when SA.01 is "1", since otherwise an
		// empty result has already thrown.
		if (qtydm == null || qtydm.getRowCount() <= 0) {
			insertIodtl(con, userinfo.getAccountsetid(),inoutid,goodsauxcode,goodsauxname,"","","",wantqty);
			return true;
		}
		// The loop stops at the last row or as soon as wantqty is no longer above zero, so rows
		// after the one that completes the quantity are not touched.
		for (int r = 0;
			 r < qtydm.getRowCount()
			 && DecimalHelper.comparaDecimal(wantqty, "0") > 0;
			 r++) {
			// The aux code and name are replaced by the stock row's own values, so each detail
			// records the variant it actually draws from.
			goodsauxcode = qtydm.getItemValue(r, "goodsauxcode");
			goodsauxname = qtydm.getItemValue(r, "goodsauxname");
			String batchid = qtydm.getItemValue(r, "batchid");
			String lotid = qtydm.getItemValue(r, "lotid");
			String posid = qtydm.getItemValue(r, "posid");
			String stqty = qtydm.getItemValue(r, "goodsqty");
			String thisqty = "";
			// Rows holding exactly zero are skipped and write no detail.
			if (DecimalHelper.comparaDecimal(stqty, "0") != 0) {
				// Takes the smaller of what the row holds and what is still wanted: a row of 8
				// against a remaining 6 gives 6, a row of 4 against 10 gives 4.
				if (DecimalHelper.comparaDecimal(stqty, wantqty) >= 0) {
					thisqty = wantqty;
				} else {
					thisqty = stqty;
				}
				insertIodtl(con, userinfo.getAccountsetid(), inoutid,
							goodsauxcode, goodsauxname,
								batchid, lotid, posid, thisqty);
				// The remaining quantity is reduced at six decimal places, matching the scale used
				// for stock quantities elsewhere in this class.
				wantqty = DecimalHelper.sub(wantqty, thisqty, 6);
			}
		}
		return true;
	}

    /**
     * Reads available stock rows from the view t_stqty_sum_v for one goods in one store and
     * account set. Aux code, lot and batch filters are added only when non-empty, and the position
     * only when non-empty and not "0", so blank keys widen the match to every row of that goods in
     * the store. Callers either sum the rows (checkqty) or walk them in order (doFix).
     */
    public static DBTableModel queryStqtysum(Connection con, String comefrom,
                                           String storeid, String goodsid,
                                           String goodsauxcode, String batchid,
                                           String lotid, String posid,
                                           String accountsetid) throws
            Exception {
        SqlSelect sc = new SqlSelect("t_stqty_sum_v");
        sc.addSelectcolumn("storeid");
        sc.addSelectcolumn("goodsid");
        sc.addSelectcolumn("goodsname");
        sc.addSelectcolumn("goodsauxcode");
        sc.addSelectcolumn("goodsauxname");
        sc.addSelectcolumn("batchid");
        sc.addSelectcolumn("batchno");
        sc.addSelectcolumn("lotid");
        sc.addSelectcolumn("lotno");
        sc.addSelectcolumn("posid");
        sc.addSelectcolumn("posno");
        sc.addSelectcolumn("goodsqty");

        sc.where.addSubcond(new SqlWheresubcond("storeid", "=", storeid, 0));
        sc.where.addSubcond(new SqlWheresubcond("goodsid", "=", goodsid, 0));
        if (goodsauxcode != null && goodsauxcode.length() > 0) {
            sc.where.addSubcond(new SqlWheresubcond("goodsauxcode", "=",
                    goodsauxcode, 1));
        }
        if (lotid != null && lotid.length() > 0) {
            sc.where.addSubcond(new SqlWheresubcond("lotid", "=", lotid, 0));
        }
        if (batchid != null && batchid.length() > 0) {
            sc.where.addSubcond(new SqlWheresubcond("batchid", "=", batchid, 0));
        }
        // "0" is the value genStin and genStout put in for an empty position, so it is treated as
        // no position filter.
        if (posid != null && posid.length() > 0 && !posid.equals("0")) {
            sc.where.addSubcond(new SqlWheresubcond("posid", "=", posid, 0));
        }
        sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=",
                                                accountsetid, 0));
        return SqlExecHelper.doSelect(con, sc);

    }

    /**
     * Sums goodsqty over all rows of stmodel and compares. An empty model gives false. With
     * unsaveflag true the result is whether tmpqty fits: rows of 3 and 5 sum to 8, so 6 gives true
     * and 9 false. With unsaveflag false tmpqty is not compared at all; the result is only whether
     * the summed stock is zero or more, and the real guard against going negative is updateStqty.
     */
    public static boolean checkqty(String tmpqty, DBTableModel stmodel,
								   boolean unsaveflag) {
		BigDecimal qty = DecimalHelper.toDec(tmpqty);
		BigDecimal stqty = new BigDecimal(0);
		for (int r = 0; r < stmodel.getRowCount(); r++) {
			stqty = stqty.
					add(DecimalHelper.toDec(stmodel.getItemValue(r, "goodsqty")));
		}
		if (stmodel == null || stmodel.getRowCount() == 0) {
			return false;
		} else {
			if (unsaveflag) {
				if (qty.compareTo(stqty) <= 0) {
					return true;
				} else {
					return false;
				}
			} else {
				if (stqty.compareTo(new BigDecimal(0)) >= 0) {
					return true;
				} else {
					return false;
				}
			}
		}
	}

	/**
	 * Orders stock rows in place by lotno then batchno, both ascending, which is the order doFix
	 * consumes them in. A null model is left alone; a sort failure is logged and rethrown.
	 */
	protected static void sortStqty(DBTableModel stqtydbmodel) throws
			Exception {
		String sortexpr = "lotno:asc:batchno:asc";
		if (stqtydbmodel == null) {
			return;
		}
		try {
			stqtydbmodel.sort(sortexpr);
		} catch (Exception e) {
			logger.error("error", e);
			throw e;
		}
	}

	/**
	 * Inserts one t_st_io_dtl row for inoutid with the given aux code, aux name, lot, batch,
	 * position and quantity; empty strings are passed on as given. For inoutdtlid the value passed
	 * is the sequence name t_st_io_dtl_seq with kind 3, not a literal id.
	 */
	private static void insertIodtl(Connection con, String accountsetid,
								String inoutid, String goodsauxcode,
								String goodsauxname,
								 String batchid, String lotid, String posid,
								 String thisqty) throws Exception {
		SqlInsert si = new SqlInsert();
		si.table("t_st_io_dtl");
		si.addColumnvalue(new SqlInsertColumnvalue("inoutdtlid",
				"t_st_io_dtl_seq", 3));
		si.addColumnvalue(new SqlInsertColumnvalue("inoutid", inoutid, 0));
		si.addColumnvalue(new SqlInsertColumnvalue("accountsetid", accountsetid, 0));

		si.addColumnvalue(new SqlInsertColumnvalue("goodsauxcode", goodsauxcode, 1));
		si.addColumnvalue(new SqlInsertColumnvalue("goodsauxname", goodsauxname, 1));

		si.addColumnvalue(new SqlInsertColumnvalue("lotid", lotid, 0));
		si.addColumnvalue(new SqlInsertColumnvalue("batchid", batchid, 0));
		si.addColumnvalue(new SqlInsertColumnvalue("posid", posid, 0));
		si.addColumnvalue(new SqlInsertColumnvalue("dtlgoodsqty", thisqty, 0));
		SqlapiFactory.getDefault().execInsert(con,si);
	}

	//对应t_st_io_doc.sourcetable
	private static String getsourcetable(String comefrom) throws Exception {
		// Maps a comefrom code to the sourcetable code stored on the header, which updaterecflag
		// uses to pick the source table to flag. Paired directions share a code: 1 and 2 give "1",
		// 3 and 4 give "2", 7 and 8 give "3", 11 and 12 give "7", 20 and 25 give "6", 21 to 24
		// give "10"; 0, 5, 6, 9 and 10 each map alone. For example, comefrom "4" gives "2", so
		// posting updates t_sa_sell_dtl.
		String sourcetable = "";
		switch (Integer.parseInt(comefrom)) {
			case 0: sourcetable = "0";
				break;
			case 1: sourcetable = "1";
				break;
			case 2: sourcetable = "1";
				break;
			case 3: sourcetable = "2";
				break;
			case 4: sourcetable = "2";
				break;
			case 5: sourcetable = "8";
				break;
			case 6: sourcetable = "9";
				break;
			case 7: sourcetable = "3";
				break;
			case 8: sourcetable = "3";
				break;
			case 9: sourcetable = "5";
				break;
			case 10: sourcetable = "4";
				break;
			case 11: sourcetable = "7";
				break;
			case 12: sourcetable = "7";
				break;
            case 20: sourcetable = "6";
                break;
            case 21: sourcetable = "10";
                break;
            case 22: sourcetable = "10";
                break;
            case 23: sourcetable = "10";
                break;
            case 24: sourcetable = "10";
                break;

            case 25: sourcetable = "6";
                break;
            default:
				// An unlisted number throws here; a code that is not a number has already failed
				// in Integer.parseInt with NumberFormatException.
				throw new Exception("comefrom = " + comefrom + "是错误的单据类型！");
		}

		return sourcetable;
	}

	/**
	 * Posts an unposted inbound document: it locks the header, settles the keep date and
	 * accounting period, checks that the details add up, adds each detail's quantity to the stock
	 * list, runs the value and FIFO hooks by the goods' accounting mode, marks the header posted
	 * with keep date, operator and period, and finally flags the source row through updaterecflag.
	 * Nothing is committed here; any failure rolls back and rethrows.
	 */
	public static void keepin(Connection con, TUserinfo userinfo,
							  String inoutid,
							  String keepdate
							 ) throws Exception {
		String goodsid = "";
		String storeid = "";
		String goodsauxcode = "";
		String goodsauxname = "";
		String batchid = "";
		String lotid = "";
		String posid = "";
		String goodsqty = "";
		String goodsunitid = "";
		String sourcetable = "";
		String sourceid = "";
		String comefrom = "";
		String inqty = "";
		String accyear = "";
		String accmonth = "";
		SqlSelect sc = null;

		String accountsetid = "";

	try {

		accountsetid = userinfo.getAccountsetid();

		//检查单据
		sc = new SqlSelect();
		sc.table("t_st_io_doc");
		sc.addSelectcolumn("*");
		sc.where.addSubcond(new SqlWheresubcond("inoutid", "=",inoutid, 0));
		// FOR UPDATE holds the header row until the transaction ends, so two postings of the same
		// document run one after the other and the second sees usestatus "1".
		sc.setForupdate(true);
		DBTableModel iodocdm = null;
		iodocdm = SqlExecHelper.doSelect(con, sc);
		if (iodocdm == null || iodocdm.getRowCount() == 0) {
				throw new Exception("没有找到总单ID为" + inoutid + "的入库总单！");
		}

		// "1" is the posted state this method sets at the end, so a second posting of the same
		// document is refused.
		String usestatus = iodocdm.getItemValue(0, "usestatus");
		if (usestatus.equals("1")) {
			throw new Exception("总单ID为" + inoutid + "的入库总单正在记账！");
		}
		goodsid = iodocdm.getItemValue(0, "goodsid");
		storeid = iodocdm.getItemValue(0,"storeid");
		goodsunitid = iodocdm.getItemValue( 0, "goodsunitid");

		sourcetable = iodocdm.getItemValue(0, "sourcetable");
		sourceid = iodocdm.getItemValue(0, "sourceid");
		comefrom = iodocdm.getItemValue(0, "comefrom");
		inqty = iodocdm.getItemValue(0, "inqty");
		// updateStqty and the stock list key on the store, so a header without one cannot be
		// posted.
		if (storeid == null || storeid.length() == 0) {
			throw new Exception("仓库信息不能为空!");
		}
		//取得帐务期间
		if (keepdate == null||keepdate.equals("") || keepdate.equals("0000-00-00")) {
			keepdate = DbGetServerDate.GetDbServerdate(con);
		}
		// The accounting year and month come from keepdate, and the logical month for keepdate is
		// checked before any stock row changes.
		TAccyearmonthInfo info = LogicmmHelper.getAccYearMonth(con,keepdate,accountsetid);
		accyear = info.getAccyear();
		accmonth = info.getAccmonth();

		//检查逻辑期间
		String logicmm = LogicmmHelper.getLogiCmm(con,keepdate,accountsetid);
		LogicmmHelper.checkLogicmm(con,logicmm,accountsetid);

		sc = new SqlSelect("t_st_io_dtl");
		sc.addSelectcolumn("*");
		sc.where.addSubcond(new SqlWheresubcond("inoutid", "=", inoutid, 0));
		DBTableModel iodtldm = null;
		iodtldm = SqlExecHelper.doSelect(con, sc);
		if (iodtldm == null || iodtldm.getRowCount() == 0) {
				throw new Exception("没有找到总单ID为" + inoutid +"的入库细单！");
		}
		// The detail quantities must sum to inqty exactly, compared as decimals: inqty 10 with
		// details of 4 and 6 posts, with 4 and 5 it throws.
		String dtlsumqty = iodtldm.sum("dtlgoodsqty").toPlainString();
		if (DecimalHelper.comparaDecimal(inqty,dtlsumqty) != 0) {
			throw new Exception("总单ID" + inoutid + " 的细单合计数量不等于总单数量，不能记账");
		}
		/** @todo 在这里开始处理批号、批次的问题
		 * 注意并发时应该先对库存记录加锁
		 */
		for (int i =0;i < iodtldm.getRowCount();i++) {
			goodsauxcode = iodtldm.getItemValue(i, "goodsauxcode");
			goodsauxname = iodtldm.getItemValue(i, "goodsauxname");
			lotid = iodtldm.getItemValue(i, "lotid");
			batchid = iodtldm.getItemValue(i, "batchid");
			posid = iodtldm.getItemValue(i, "posid");
			goodsqty = iodtldm.getItemValue(i, "dtlgoodsqty");

			// Each detail's quantity is added with its own sign; updateStqty throws if the result
			// for any stock row would be negative, which rolls back the whole posting.
			StioDbHelper.updateStqty(con, accountsetid, storeid, goodsid,
					goodsunitid, goodsauxcode, goodsauxname, lotid, batchid, posid, goodsqty);

			// 针对存货按金额核算的商品，更新本期收入库存
			if (GoodsService.getAccmode(con, goodsid).equals("2")) {
				// For accounting mode "2" the value record is updated per detail, with direction
				// flag "1" for posting.
				SkioDbHelper.stRecUpdateSkRem(con, accountsetid, accyear, accmonth,
						comefrom, sourceid, storeid, goodsid, goodsunitid, goodsauxcode, goodsauxname,
						batchid, goodsqty, "1");
			}
		}

		// 对存货按先进先出方式核算的商品，记录先进先出

		if (GoodsService.getAccmode(con, goodsid).equals("3")) {
			// For accounting mode "3" one FIFO entry is made per document after the loop; the
			// goodsqty passed is the value left by the loop's last detail, which equals inqty when
			// the document has one detail row, as genStin writes.
			SkioDbHelper.stGenFiFoEntry(con, accountsetid, inoutid, accyear, accmonth,
					goodsid, goodsqty, "1", "1", storeid,
					comefrom, sourceid);
		}
			/** @todo 更新总单usestatus=1，keepdate */
		SqlUpdate su = new SqlUpdate();
		// The header is marked posted only after every stock change has succeeded, all in the same
		// transaction.
		su.table("t_st_io_doc");
		su.addColumnvalue(new SqlUpdateColumnvalue("usestatus", "1", 0));
		su.addColumnvalue(new SqlUpdateColumnvalue("keepmanid", userinfo.getOperatorid(), 0));
		su.addColumnvalue(new SqlUpdateColumnvalue("keepdate", keepdate, 2));
		su.addColumnvalue(new SqlUpdateColumnvalue("keepaccyear", accyear, 0));
		su.addColumnvalue(new SqlUpdateColumnvalue("keepaccmonth", accmonth, 0));
		su.where.addSubcond(new SqlWheresubcond("inoutid", "=", inoutid, 0));
		SqlapiFactory.getDefault().execUpdate(con, su);

		// inoutflag "1" selects the in-side columns for transfers, and keepflag "1" records a
		// posting; inqty is the quantity added to purchase or sales totals on the source row.
		StioDbHelper.updaterecflag(con, sourcetable, comefrom, sourceid, "1", "1", inqty, inoutid,
				keepdate, accyear, accmonth);
		}
		catch (Exception e) {
			logger.error("error", e);
			con.rollback();
			throw e;
		}
	}

	/*更新库存*/
	public static void updateStqty(Connection con,
					 String accountsetid, String storeid, String goodsid,
                 String goodsunitid,String goodsauxcode, String goodsauxname,
					String lotid,
					String batchid, String posid, String goodsqty) throws
			Exception {
		// Applies a signed change to one stock-list row keyed by account set, goods, store, aux
		// code, aux name, lot, batch and, when given, position. An empty key is matched against a
		// null column, by putting an "is null" test into the condition's column text, so a blank
		// lot only matches rows whose lot is null. Only the first matching row is changed: a
		// positive result updates it, zero deletes it, a negative result throws. With no row, a
		// negative change throws and any other change inserts a new row.
		SqlSelect sc = new SqlSelect();
		sc.table("t_st_qty_lst");
		sc.addSelectcolumn("*");
		sc.where.addSubcond( new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
		sc.where.addSubcond( new SqlWheresubcond("goodsid", "=", goodsid, 0));
		sc.where.addSubcond( new SqlWheresubcond("storeid", "=", storeid, 0));

        if (goodsauxcode != null && goodsauxcode.length() > 0){
            sc.where.addSubcond( new SqlWheresubcond(
                "goodsauxcode", "=", goodsauxcode, 1));
        }
        else{
            sc.where.addSubcond( new SqlWheresubcond(
                    "goodsauxcode is null and 1", "=", "1"
                    , 1));
        }
        if (goodsauxname != null && goodsauxname.length() > 0){
            sc.where.addSubcond( new SqlWheresubcond(
                "goodsauxname", "=", goodsauxname, 1));
        }
        else{
            sc.where.addSubcond( new SqlWheresubcond(
                    "goodsauxname is null and 1", "=", "1"
                    , 1));
        }
		if (lotid != null && lotid.length() > 0) {
				sc.where.addSubcond( new SqlWheresubcond(
									"lotid", "=", lotid, 0));
		} else {
		   sc.where.addSubcond( new SqlWheresubcond(
									"lotid is null and 1", "=", "1", 1));
		}

		if (batchid != null && batchid.length() > 0) {
				sc.where.addSubcond( new SqlWheresubcond(
			            "batchid", "=", batchid, 0));
		} else {
		   sc.where.addSubcond( new SqlWheresubcond(
				"batchid is null and 1", "=", "1", 1));
		}

		// An empty position adds no condition at all, unlike the other keys, so every position
		// matches and the first row returned is the one changed.
		if (posid != null && posid.length()>0) {
			sc.where.addSubcond( new SqlWheresubcond("posid", "=", posid, 0));
		}
		DBTableModel stdm = null;
		stdm = SqlExecHelper.doSelect(con, sc);
		String oldgoodsqty = "";
		if (stdm != null && stdm.getRowCount( ) > 0) {
			oldgoodsqty = stdm.getItemValue(0, "goodsqty");
			String seqid = stdm.getItemValue(0, "seqid");
			// The new quantity is computed at six decimal places. For example, an old 5 plus -5
			// gives 0 and the row is deleted, plus -7 gives -2 and the method throws, plus 3 gives
			// 8 and the row is updated.
			String qty = DecimalHelper.add(goodsqty, oldgoodsqty, 6);
			if (DecimalHelper.comparaDecimal(qty, "0") > 0) {
				SqlUpdate su = new SqlUpdate();
				su.table("t_st_qty_lst");
				su.addColumnvalue(new SqlUpdateColumnvalue("goodsqty", qty, 0));
				su.where.addSubcond(new SqlWheresubcond("seqid","=",seqid,0));
				SqlapiFactory.getDefault().execUpdate(con, su);
			} else if (DecimalHelper.comparaDecimal( qty, "0") == 0) {
				SqlDelete sd = new SqlDelete();
				sd.table("t_st_qty_lst");
				sd.where.addSubcond(new SqlWheresubcond("seqid", "=",seqid, 0));
				SqlapiFactory.getDefault().execDelete(con,sd);
			} else {
				throw new Exception("有记账失败的出入库单，货品ID："+goodsid
									+" 货品："
									+" 该操作会使库存变为负数,不允许该操作！"
						);
			}
		} else {
			// With no matching row, a negative change throws; a zero change still inserts a new
			// row holding 0.
			if (DecimalHelper.comparaDecimal(goodsqty,"0") < 0) {
				throw new Exception("有记账失败的出入库单，货品ID："+goodsid
									+" 货品："
									+" 该操作会使库存变为负数,不允许该操作！"
						);
			} else {
				// A new row gets its seqid from t_st_qty_lst_seq in the same way as detail rows;
				// this seqid is the key later updates and deletes use.
				SqlInsert si = new SqlInsert();
				si.table("t_st_qty_lst");
				si.addColumnvalue(new SqlInsertColumnvalue("seqid",
														   "t_st_qty_lst_seq", 3));
				si.addColumnvalue(new SqlInsertColumnvalue("accountsetid",
						accountsetid, 0));
				si.addColumnvalue(new SqlInsertColumnvalue("goodsid", goodsid, 0));
				si.addColumnvalue(new SqlInsertColumnvalue("goodsunitid",
															   goodsunitid, 0));
				si.addColumnvalue(new SqlInsertColumnvalue("storeid",
														   storeid, 0));

                si.addColumnvalue(new SqlInsertColumnvalue(
                        "goodsauxcode", goodsauxcode, 1));
                si.addColumnvalue(new SqlInsertColumnvalue(
                        "goodsauxname", goodsauxname, 1));

				si.addColumnvalue(new SqlInsertColumnvalue("lotid",
														   lotid, 0));
				si.addColumnvalue(new SqlInsertColumnvalue("batchid",
															   batchid, 0));
				si.addColumnvalue(new SqlInsertColumnvalue("posid",
															   posid, 0));
				si.addColumnvalue(new SqlInsertColumnvalue("goodsqty", goodsqty, 0));
				SqlapiFactory.getDefault().execInsert(con, si);

			}
		}
	}

	/**
	 * Records posting (keepflag "1") or unposting (any other keepflag) on the source row a stock
	 * document came from, picking the table by sourcetable. For purchases and sales it also moves
	 * a quantity on that source row by goodsqty and, when that row's own sourcetable is "12" or
	 * "22", on the t_su_con_dtl or t_sa_con_dtl row named by its sourceid. Transfers use inoutflag
	 * for the in or out columns; assembly uses comefrom for header or detail columns. One UPDATE
	 * runs at the end; sourcetable "0" returns first.
	 */
	private static void updaterecflag(Connection con, String sourcetable,String
									  comefrom,
									  String sourceid, String inoutflag,
									  String keepflag, String goodsqty,
									  String inoutid, String keepdate,
									  String keepaccyear, String keepaccmonth
									  ) throws Exception {

		SqlSelect sc = new SqlSelect();
		SqlUpdate su = new SqlUpdate();
		//# 采购入库、进货退货、营销入库、营销退货、调拨入（调拨出一起）、其他入库、其他出库、业务报损, 库存初始化
		String psourcetable = "";
		String psourceid = "";
		DBTableModel dm = null;

		try {
		// Stock initialisation has no source row to flag, so nothing is updated for it.
		if (sourcetable.equals("0")) {
			return;
		} else if (sourcetable.equals("1")) {
				su.table("t_su_purchase_dtl");
				sc.table("t_su_purchase_dtl");
				sc.addSelectcolumn("*");
				sc.where.addSubcond(new SqlWheresubcond("purchasedtlid", "=",
						sourceid, 0));
				dm = SqlExecHelper.doSelect(con, sc);
				if (dm == null || dm.getRowCount() == 0) {
					throw new Exception("ID为" + sourceid + "的进货细单没有找到，不能记账！");
				}
				// The purchase detail's own sourcetable and sourceid identify the row it was
				// created from; they are used only to reach t_su_con_dtl below.
				psourcetable = dm.getItemValue(0, "sourcetable");
				psourceid = dm.getItemValue(0,"sourceid");
				String realqty = dm.getItemValue(0, "realqty");
				// The update on t_su_con_dtl is built here for both branches but runs only when
				// the purchase detail's sourcetable is "12".
				SqlUpdate sucon = new SqlUpdate();
				sucon.table("t_su_con_dtl");
				sucon.where.addSubcond(new SqlWheresubcond("condtlid","=",psourceid,0));

				if (keepflag.equals("1")) { //# 记帐
							su.addColumnvalue(new SqlUpdateColumnvalue("recflag", "1", 0));
							su.addColumnvalue(new SqlUpdateColumnvalue("keepdate", keepdate, 2));
							su.addColumnvalue(new SqlUpdateColumnvalue("keepaccyear", keepaccyear, 0));
							su.addColumnvalue(new SqlUpdateColumnvalue("keepaccmonth", keepaccmonth, 0));
							su.addColumnvalue(new SqlUpdateColumnvalue("inoutid", inoutid, 0));
							// realqty moves by goodsqty in both directions, so a post followed by
							// an unpost restores it: 10 plus 4 gives 14 on posting, and 14 minus 4
							// gives 10 again on unposting.
							su.addColumnvalue(new SqlUpdateColumnvalue("realqty", DecimalHelper.
																add(goodsqty, realqty, 6), 0));
                            if (psourcetable.equals("12")) {
                                // nvl makes a null storageqty count as 0 in the SQL expression
                                // built from goodsqty.
                                sucon.addColumnvalue(new SqlUpdateColumnvalue("storageqty","nvl(storageqty,0)+"+goodsqty+"",5));
                                SqlapiFactory.getDefault().execUpdate(con,sucon);

                            }
						} else {
							su.addColumnvalue(new SqlUpdateColumnvalue("recflag", "0", 0));
							// Unposting clears the keep date, period and inoutid with empty values
							// and sets recflag back to "0".
							su.addColumnvalue(new SqlUpdateColumnvalue("keepdate", "", 2));
							su.addColumnvalue(new SqlUpdateColumnvalue("keepaccyear", "", 0));
							su.addColumnvalue(new SqlUpdateColumnvalue("keepaccmonth", "", 0));
							su.addColumnvalue(new SqlUpdateColumnvalue("inoutid", "", 0));
							su.addColumnvalue(new SqlUpdateColumnvalue("realqty", DecimalHelper.
												 sub(realqty, goodsqty, 6), 0));
                            if (psourcetable.equals("12")) {
                                sucon.addColumnvalue(new SqlUpdateColumnvalue("storageqty","nvl(storageqty,0)-"+goodsqty+"",5));
                                SqlapiFactory.getDefault().execUpdate(con,sucon);
                        }
						}
	            su.where.addSubcond(new SqlWheresubcond("purchasedtlid", "=", sourceid, 0));
			} else if (sourcetable.equals("2")) { //销售发货、销售退货
                su.table("t_sa_sell_dtl");
                sc.table("t_sa_sell_dtl");
                sc.addSelectcolumn("*");
                sc.where.addSubcond(new SqlWheresubcond("selldtlid", "=",
					sourceid, 0));
				dm = SqlExecHelper.doSelect(con, sc);
				if (dm == null || dm.getRowCount() == 0) {
                    throw new Exception("ID为" + sourceid + "的销售细单没有找到，不能记账！");
				}
				psourcetable = dm.getItemValue(0, "sourcetable");
				psourceid = dm.getItemValue(0,"sourceid");
                // For sales the stored quantity is storageqty rather than realqty; it moves by
                // goodsqty in the same add-on-post, subtract-on-unpost way.
                String storageqty = dm.getItemValue(0, "storageqty");
                SqlUpdate sucon = new SqlUpdate();
                sucon.table("t_sa_con_dtl");
                sucon.where.addSubcond(new SqlWheresubcond("condtlid","=",psourceid,0));
                if (keepflag.equals("1")) {     //# 记帐
                    su.addColumnvalue(new SqlUpdateColumnvalue("recflag", "1", 0));
                    su.addColumnvalue(new SqlUpdateColumnvalue("keepdate", keepdate, 2));
                    su.addColumnvalue(new SqlUpdateColumnvalue("keepaccyear", keepaccyear, 0));
                    su.addColumnvalue(new SqlUpdateColumnvalue("keepaccmonth", keepaccmonth, 0));
                    su.addColumnvalue(new SqlUpdateColumnvalue("inoutid", inoutid, 0));
                    su.addColumnvalue(new SqlUpdateColumnvalue("storageqty", DecimalHelper.
                            add(goodsqty, storageqty, 6), 0));
                    if (psourcetable.equals("22")) {
                        sucon.addColumnvalue(new SqlUpdateColumnvalue("storageqty","nvl(storageqty,0)+"+goodsqty+"",5));
                        SqlapiFactory.getDefault().execUpdate(con,sucon);
                    }

                } else {
                    su.addColumnvalue(new SqlUpdateColumnvalue("recflag", "0", 0));
                    su.addColumnvalue(new SqlUpdateColumnvalue("keepdate", "", 2));
                    su.addColumnvalue(new SqlUpdateColumnvalue("keepaccyear", "", 0));
                    su.addColumnvalue(new SqlUpdateColumnvalue("keepaccmonth", "", 0));
                    su.addColumnvalue(new SqlUpdateColumnvalue("inoutid", "", 0));
                    su.addColumnvalue(new SqlUpdateColumnvalue("storageqty", DecimalHelper.
                                         sub(storageqty, goodsqty, 6), 0));
                    if (psourcetable.equals("22")) {
                        sucon.addColumnvalue(new SqlUpdateColumnvalue("storageqty","nvl(storageqty,0)-"+goodsqty+"",5));
                        SqlapiFactory.getDefault().execUpdate(con,sucon);
                    }
                }
                su.where.addSubcond(
                    new SqlWheresubcond("selldtlid", "=", sourceid, 0));
			} else if (sourcetable.equals("3")) { //调拨出、调拨入
				su.table("t_st_trac_dtl");
				// One transfer detail is flagged twice, once from the inbound document (comefrom
				// 8) and once from the outbound one (comefrom 7), so inoutflag chooses the recin
				// or recout columns and neither overwrites the other.
				if (inoutflag.equals("1")) { //入库
					if (keepflag.equals("1")) {
						su.addColumnvalue(new SqlUpdateColumnvalue("recinflag", "1", 0));
						su.addColumnvalue(new SqlUpdateColumnvalue("keepindate", keepdate, 2));
						su.addColumnvalue(new SqlUpdateColumnvalue("keepinaccyear", keepaccyear, 0));
						su.addColumnvalue(new SqlUpdateColumnvalue("keepinaccmonth",	keepaccmonth, 0));
					} else {
						su.addColumnvalue(new SqlUpdateColumnvalue("recinflag", "0", 0));
						su.addColumnvalue(new SqlUpdateColumnvalue("keepindate", "", 2));
						su.addColumnvalue(new SqlUpdateColumnvalue("keepinaccyear", "", 0));
						su.addColumnvalue(new SqlUpdateColumnvalue("keepinaccmonth", "", 0));
					}
				} else {
					if (keepflag.equals("1")) {
						su.addColumnvalue(new SqlUpdateColumnvalue("recoutflag", "1", 0));
						su.addColumnvalue(new SqlUpdateColumnvalue("keepoutdate", keepdate, 2));
						su.addColumnvalue(new SqlUpdateColumnvalue("keepoutaccyear", keepaccyear, 0));
						su.addColumnvalue(new SqlUpdateColumnvalue("keepoutaccmonth", keepaccmonth, 0));
					} else {
						su.addColumnvalue(new SqlUpdateColumnvalue("recoutflag", "0", 0));
						su.addColumnvalue(new SqlUpdateColumnvalue("keepoutdate", "", 2));
						su.addColumnvalue(new SqlUpdateColumnvalue("keepoutaccyear", "", 0));
						su.addColumnvalue(new SqlUpdateColumnvalue("keepoutaccmonth", "", 0));
					}
				}
	            su.where.addSubcond(new SqlWheresubcond(
	                        "tracdtlid", "=", sourceid, 0));
			} else if (sourcetable.equals("4")) { //业务报损 更新
				// Loss, overflow, other inbound, other outbound, finished goods and pick details
				// only get the flag, keep date and period set or cleared; no quantity moves.
				su.table("t_st_ls_dtl");
				if (keepflag.equals("1")) {
					su.addColumnvalue(new SqlUpdateColumnvalue("recflag", "1", 0));
					su.addColumnvalue(new SqlUpdateColumnvalue("keepdate", keepdate, 2));
					su.addColumnvalue(new SqlUpdateColumnvalue("keepaccyear", keepaccyear, 0));
					su.addColumnvalue(new SqlUpdateColumnvalue("keepaccmonth", keepaccmonth, 0));
				} else {
					su.addColumnvalue(new SqlUpdateColumnvalue("recflag", "0", 0));
					su.addColumnvalue(new SqlUpdateColumnvalue("keepdate", "", 2));
					su.addColumnvalue(new SqlUpdateColumnvalue("keepaccyear", "", 0));
					su.addColumnvalue(new SqlUpdateColumnvalue("keepaccmonth", "", 0));
				}
				su.where.addSubcond(new SqlWheresubcond("lsdtlid", "=", sourceid, 0));
			} else if (sourcetable.equals("5")) { //报溢
				su.table("t_st_of_dtl");
				if (keepflag.equals("1")) {
					su.addColumnvalue(new SqlUpdateColumnvalue("recflag", "1", 0));
					su.addColumnvalue(new SqlUpdateColumnvalue("keepdate", keepdate, 2));
					su.addColumnvalue(new SqlUpdateColumnvalue("keepaccyear", keepaccyear, 0));
					su.addColumnvalue(new SqlUpdateColumnvalue("keepaccmonth", keepaccmonth, 0));
				} else {
					su.addColumnvalue(new SqlUpdateColumnvalue("recflag", "0", 0));
					su.addColumnvalue(new SqlUpdateColumnvalue("keepdate", "", 2));
					su.addColumnvalue(new SqlUpdateColumnvalue("keepaccyear", "", 0));
					su.addColumnvalue(new SqlUpdateColumnvalue("keepaccmonth", "", 0));
				}
				su.where.addSubcond(new SqlWheresubcond("ofdtlid", "=", sourceid, 0));
			} else if (sourcetable.equals("8")) {  //入库——其它入库
				su.table("t_st_in_dtl");
				if (keepflag.equals("1")) {
					su.addColumnvalue(new SqlUpdateColumnvalue("recflag", "1", 0));
					su.addColumnvalue(new SqlUpdateColumnvalue("keepdate", keepdate, 2));
					su.addColumnvalue(new SqlUpdateColumnvalue("keepaccyear", keepaccyear, 0));
					su.addColumnvalue(new SqlUpdateColumnvalue("keepaccmonth", keepaccmonth, 0));
				} else {
					su.addColumnvalue(new SqlUpdateColumnvalue("recflag", "0", 0));
					su.addColumnvalue(new SqlUpdateColumnvalue("keepdate", "", 2));
					su.addColumnvalue(new SqlUpdateColumnvalue("keepaccyear", "", 0));
					su.addColumnvalue(new SqlUpdateColumnvalue("keepaccmonth", "", 0));
				}
				su.where.addSubcond(new SqlWheresubcond("indtlid", "=", sourceid, 0));
			} else if (sourcetable.equals("9")) {  //出库——其它出库
				su.table("t_st_out_dtl");
				if (keepflag.equals("1")) {
					su.addColumnvalue(new SqlUpdateColumnvalue("recflag", "1", 0));
					su.addColumnvalue(new SqlUpdateColumnvalue("keepdate", keepdate, 2));
					su.addColumnvalue(new SqlUpdateColumnvalue("keepaccyear", keepaccyear, 0));
					su.addColumnvalue(new SqlUpdateColumnvalue("keepaccmonth", keepaccmonth, 0));
				} else {
					su.addColumnvalue(new SqlUpdateColumnvalue("recflag", "0", 0));
					su.addColumnvalue(new SqlUpdateColumnvalue("keepdate", "", 2));
					su.addColumnvalue(new SqlUpdateColumnvalue("keepaccyear", "", 0));
					su.addColumnvalue(new SqlUpdateColumnvalue("keepaccmonth", "", 0));
				}
				su.where.addSubcond(new SqlWheresubcond("outdtlid", "=", sourceid, 0));
			} else if (sourcetable.equals("6")) { // 当sourcetable = '6'时是产成品入库的细单
				su.table("t_pd_accept_dtl");
				if (keepflag.equals("1")) {
					su.addColumnvalue(new SqlUpdateColumnvalue("recflag", "1", 0));
					su.addColumnvalue(new SqlUpdateColumnvalue("keepdate", keepdate, 2));
					su.addColumnvalue(new SqlUpdateColumnvalue("keepaccyear", keepaccyear, 0));
					su.addColumnvalue(new SqlUpdateColumnvalue("keepaccmonth", keepaccmonth, 0));
				} else {
					su.addColumnvalue(new SqlUpdateColumnvalue("recflag", "0", 0));
					su.addColumnvalue(new SqlUpdateColumnvalue("keepdate", "", 2));
					su.addColumnvalue(new SqlUpdateColumnvalue("keepaccyear", "", 0));
					su.addColumnvalue(new SqlUpdateColumnvalue("keepaccmonth", "", 0));
				}
				su.where.addSubcond(new SqlWheresubcond("acceptdtlid", "=", sourceid, 0));
				} else if (sourcetable.equals("7")) { // 当sourcetable = '7'时是领料出库的细单
					su.table("t_pd_pick_dtl");
					if (keepflag.equals("1")) {
						su.addColumnvalue(new SqlUpdateColumnvalue("recflag", "1", 0));
						su.addColumnvalue(new SqlUpdateColumnvalue("keepdate", keepdate, 2));
						su.addColumnvalue(new SqlUpdateColumnvalue("keepaccyear", keepaccyear, 0));
						su.addColumnvalue(new SqlUpdateColumnvalue("keepaccmonth", keepaccmonth, 0));
					} else {
						su.addColumnvalue(new SqlUpdateColumnvalue("recflag", "0", 0));
						su.addColumnvalue(new SqlUpdateColumnvalue("keepdate", "", 2));
						su.addColumnvalue(new SqlUpdateColumnvalue("keepaccyear", "", 0));
						su.addColumnvalue(new SqlUpdateColumnvalue("keepaccmonth", "", 0));
					}
					su.where.addSubcond(new SqlWheresubcond("pickdtlid", "=", sourceid, 0));
                } else if (sourcetable.equals("10")) { // 组装材料出入库  ——根据comefrom区分入库还是出库
					// comefrom 21 and 23 come from the assembly header, so sourceid is an
					// assemblyid and the doc-level columns are set; 22 and 24 come from assembly
					// details and set the detail's dtl columns.
					if ("21".equals(comefrom) || "23".equals(comefrom)) {//组装产成品入,拆卸产成品出  存总单
                        su.table("t_st_assembly");
                        su.where.addSubcond(new SqlWheresubcond("assemblyid", "=", sourceid, 0));
                        if (keepflag.equals("1")) {
                            su.addColumnvalue(new SqlUpdateColumnvalue("docrecflag", "1", 0));
                            su.addColumnvalue(new SqlUpdateColumnvalue("dockeepdate",
                                    keepdate, 2));
                            su.addColumnvalue(new SqlUpdateColumnvalue("dockeepaccyear",
                                    keepaccyear, 0));
                            su.addColumnvalue(new SqlUpdateColumnvalue("dockeepaccmonth",
                                    keepaccmonth, 0));
                        } else {
                            su.addColumnvalue(new SqlUpdateColumnvalue("docrecflag", "0", 0));
                            su.addColumnvalue(new SqlUpdateColumnvalue("dockeepdate", "", 2));
                            su.addColumnvalue(new SqlUpdateColumnvalue("dockeepaccyear", "", 0));
                            su.addColumnvalue(new SqlUpdateColumnvalue("dockeepaccmonth", "", 0));
                        }
                    } else { //其它情况所有入出登记细单
    					su.table("t_st_assembly_dtl");
    					su.where.addSubcond(new SqlWheresubcond("assemblydtlid", "=", sourceid, 0));
	    				if (keepflag.equals("1")) {
		    				su.addColumnvalue(new SqlUpdateColumnvalue("dtlrecflag", "1", 0));
			    			su.addColumnvalue(new SqlUpdateColumnvalue("dtlkeepdate", keepdate, 2));
				    		su.addColumnvalue(new SqlUpdateColumnvalue("dtlkeepaccyear", keepaccyear, 0));
					    	su.addColumnvalue(new SqlUpdateColumnvalue("dtlkeepaccmonth", keepaccmonth, 0));
    					} else {
	    					su.addColumnvalue(new SqlUpdateColumnvalue("dtlrecflag", "0", 0));
		    				su.addColumnvalue(new SqlUpdateColumnvalue("dtlkeepdate", "", 2));
			    			su.addColumnvalue(new SqlUpdateColumnvalue("dtlkeepaccyear", "", 0));
				    		su.addColumnvalue(new SqlUpdateColumnvalue("dtlkeepaccmonth", "", 0));
					    }
					}
				}		
				else {
				// Any sourcetable not handled above throws before an UPDATE is run.
				throw new Exception("sourcetable = " + sourcetable +
									"是错误的单据类型！");
			   }
				// The single UPDATE carries whatever columns and condition the chosen branch
				// added.
				SqlapiFactory.getDefault().execUpdate(con,su);
		}
		catch (Exception e) {
			logger.error("error", e);
			// The caller's catch block rolls back and rethrows again; both rollbacks act on the
			// same connection.
			con.rollback();
			throw e;
		}
	}

	/**
	 * Reverses keepin for a posted inbound document. It uses the keep date stored on the header,
	 * not today's, for the period check, so the reversal is refused if that check fails. Each
	 * detail's quantity is taken out of the stock list again, which throws if any stock row would
	 * drop below zero, for example when a row now holds 2 and the detail added 5. The source row
	 * is then flagged unposted and the header's posting fields are cleared.
	 */
	public static void unkeepin(Connection con, TUserinfo userinfo,
								String inoutid
							) throws Exception {
		String sourcetable = "";
		String sourceid = "";
		String goodsid = "";
		String goodsauxcode = "";
		String goodsauxname = "";
		String storeid = "";
		String batchid = "";
		String lotid = "";
		String posid = "";
		String goodsunitid = "";
		String goodsqty = "";
		String comefrom = "";
		String keepdate = "";
		String inqty = "";
		String accyear = "";
		String accmonth = "";
	try {
		String accountsetid = userinfo.getAccountsetid();
		//检查单据
		SqlSelect sc = new SqlSelect();
		sc.table("t_st_io_doc");
		sc.addSelectcolumn("*");
		sc.where.addSubcond(
			new SqlWheresubcond("inoutid", "=",	inoutid, 0)
		);
		sc.setForupdate(true);
		DBTableModel iodocdm = null;
		iodocdm = SqlExecHelper.doSelect(con, sc);
		if (iodocdm == null || iodocdm.getRowCount() == 0) {
			throw new Exception("没有找到总单ID" + inoutid +
								"的入库总单！");
		}
		String usestatus = iodocdm.getItemValue(0, "usestatus");
		// Only a posted document (usestatus "1") can be reversed.
		if (!usestatus.equals("1")) {
			throw new Exception("总单ID为" + inoutid + "的入库总单不是记账状态！");
		}
		sourcetable = iodocdm.getItemValue(0, "sourcetable");
		sourceid = iodocdm.getItemValue(0, "sourceid");
		goodsid = iodocdm.getItemValue(0, "goodsid");
		storeid = iodocdm.getItemValue(0, "storeid");
		keepdate = iodocdm.getItemValue(0, "keepdate");
		inqty = iodocdm.getItemValue(0, "inqty");
		goodsunitid = iodocdm.getItemValue(0, "goodsunitid");
		comefrom = iodocdm.getItemValue(0, "comefrom");

		//检查逻辑期间
		String logicmm = LogicmmHelper.getLogiCmm(con,keepdate,accountsetid);
		LogicmmHelper.checkLogicmm(con, logicmm, accountsetid);
		TAccyearmonthInfo info = LogicmmHelper.getAccYearMonth(con,keepdate,
				accountsetid);
		accyear = info.getAccyear();
		accmonth = info.getAccmonth();
		SqlSelect scdtl = new SqlSelect();
		scdtl.table("t_st_io_dtl");
		scdtl.addSelectcolumn("*");
		scdtl.where.addSubcond(new SqlWheresubcond("inoutid", "=", inoutid, 0));
		DBTableModel iodtldm = null;
		iodtldm = SqlExecHelper.doSelect(con, scdtl);
		if (iodtldm == null || iodtldm.getRowCount() == 0) {
			throw new Exception("没有找到总单ID" + inoutid + "为的入库细单！");
		}
		for (int i = 0;i < iodtldm.getRowCount();i++) {
			goodsauxcode = iodtldm.getItemValue(i,"goodsauxcode");
			goodsauxname = iodtldm.getItemValue(i,"goodsauxname");
			lotid = iodtldm.getItemValue(i, "lotid");
			batchid = iodtldm.getItemValue(i, "batchid");
			posid = iodtldm.getItemValue(i, "posid");
			goodsqty = iodtldm.getItemValue(i, "dtlgoodsqty");
			// The detail quantity is negated for updateStqty: a detail of 6 becomes -6.
			String newgoodsqty = DecimalHelper.multi(goodsqty,"-1",6);
			DBTableModel qtydm = queryStqtysum(con, comefrom, storeid,
                                                goodsid, goodsauxcode,
                                                batchid, lotid,
				posid, userinfo.getAccountsetid());
			// With unsaveflag false, checkqty only requires matching stock rows with a
			// non-negative total; the detail quantity itself is compared later, when updateStqty
			// refuses a negative result.
			if (!StioDbHelper.checkqty(goodsqty, qtydm, false)) {
				throw new Exception("该库存已被占用");
			}
			updateStqty(con, accountsetid, storeid, goodsid,
					goodsunitid, goodsauxcode, goodsauxname, lotid, batchid,
						posid, newgoodsqty);

			// 针对存货按金额核算的商品，更新本期收入库存
			if (GoodsService.getAccmode(con, goodsid).equals("2")) {
				// Value records for accounting mode "2" get the negated quantity with direction
				// flag "0".
				SkioDbHelper.stRecUpdateSkRem(con, accountsetid, accyear, accmonth,
						comefrom, sourceid, storeid, goodsid, goodsunitid,
						goodsauxcode, goodsauxname,batchid, newgoodsqty, "0");
			}

		}

		// 对存货按先进先出方式核算的商品，记录先进先出
		if (GoodsService.getAccmode(con, goodsid).equals("3")) {
			// As in keepin, the FIFO call gets the last detail's goodsqty, now with flags "0" and
			// "1".
			SkioDbHelper.stGenFiFoEntry(con, accountsetid, inoutid, accyear, accmonth,
					goodsid, goodsqty, "0", "1", storeid,
					comefrom, sourceid);
		}

		//#记录细单的记帐情况
		StioDbHelper.updaterecflag(con, sourcetable, comefrom,sourceid, "1", "0", inqty,
						 inoutid, keepdate, accyear, accmonth);
		// Here the source row is flagged unposted before the header is reset; unkeepout does these
		// two steps in the other order, and in both the steps share one transaction.
		SqlUpdate su = new SqlUpdate();
		su.table("t_st_io_doc");
		su.addColumnvalue(new SqlUpdateColumnvalue("usestatus", "0", 0));
		su.addColumnvalue(new SqlUpdateColumnvalue("keepmanid", "", 0));
		su.addColumnvalue(new SqlUpdateColumnvalue("keepdate", "", 2));
		su.addColumnvalue(new SqlUpdateColumnvalue("keepaccyear", "", 0));
		su.addColumnvalue(new SqlUpdateColumnvalue("keepaccmonth", "", 0));
		su.where.addSubcond(new SqlWheresubcond("inoutid", "=", inoutid, 0));
		SqlapiFactory.getDefault().execUpdate(con, su);
	}
	catch (Exception e) {
		logger.error("error", e);
		con.rollback();
		throw e;
	}

	}

	/**
	 * Posts an unposted outbound document. The steps are those of keepin, but each detail's
	 * quantity is subtracted from the stock list, the FIFO hook gets the header's outqty with
	 * flags "1" and "2", and updaterecflag gets inoutflag "2" so transfers set their out-side
	 * columns.
	 */
	public static void keepout(Connection con, TUserinfo userinfo,
							   String inoutid, String keepdate
							  ) throws Exception {
		String sourcetable = "";
		String comefrom = "";
		String outqty = "";
		String sourceid = "";
		String goodsid = "";
		String goodsauxcode = "";
		String goodsauxname = "";
		String storeid = "";
		String batchid = "";
		String lotid = "";
		String posid = "";
		String goodsunitid = "";
		String goodsqty = "";
		String accountsetid = "";
		String accyear = "";
		String accmonth = "";
	try {

		accountsetid = userinfo.getAccountsetid();
		SqlSelect scdoc = new SqlSelect();
		scdoc.table("t_st_io_doc");
		scdoc.addSelectcolumn("*");
		scdoc.where.addSubcond(
			new SqlWheresubcond("inoutid", "=",	inoutid, 0));
		scdoc.setForupdate(true);
		DBTableModel iodocdm = null;
		iodocdm = SqlExecHelper.doSelect(con, scdoc);
		if (iodocdm == null || iodocdm.getRowCount() == 0) {
			throw new Exception("没有找到总单ID" + inoutid +
								"为的出库总单！");
		}
		String usestatus = iodocdm.getItemValue(0, "usestatus");
		// A posted document is refused, so one stock reduction cannot be applied twice.
		if (usestatus.equals("1")) {
			throw new Exception("总单ID" + inoutid + "的出库总单已经记账！");
		}
		sourcetable = iodocdm.getItemValue(0, "sourcetable");
		sourceid = iodocdm.getItemValue(0, "sourceid");
		goodsid = iodocdm.getItemValue(0, "goodsid");
		storeid = iodocdm.getItemValue(0, "storeid");
		outqty = iodocdm.getItemValue(0, "outqty");
		goodsunitid = iodocdm.getItemValue(0, "goodsunitid");
		comefrom = iodocdm.getItemValue(0, "comefrom");
		//取得帐务期间
		if (keepdate == null||keepdate.equals("") || keepdate.equals("0000-00-00")) {
			keepdate = DbGetServerDate.GetDbServerdate(con);
		}

		//检查逻辑期间
		String logicmm = LogicmmHelper.getLogiCmm(con,keepdate,accountsetid);
			// Here the period is read before checkLogicmm runs; both happen before any stock row
			// is touched.
			TAccyearmonthInfo info = LogicmmHelper.getAccYearMonth(con,keepdate,
				accountsetid);
			accyear = info.getAccyear();
			accmonth = info.getAccmonth();
			LogicmmHelper.checkLogicmm(con, logicmm, accountsetid);
		SqlSelect scdtl = new SqlSelect();
		scdtl.table("t_st_io_dtl");
		scdtl.addSelectcolumn("*");
		scdtl.where.addSubcond(new SqlWheresubcond("inoutid", "=", inoutid, 0));
		DBTableModel iodtldm = null;
		iodtldm = SqlExecHelper.doSelect(con, scdtl);
		if (iodtldm == null || iodtldm.getRowCount() == 0) {
			throw new Exception("没有找到总单ID" + inoutid + "为的出库细单！");
		}
		// The details must sum exactly to outqty; a doFix allocation that ran short, such as
		// details of 4 and 5 against an outqty of 10, is refused here.
		String dtlsumqty = iodtldm.sum("dtlgoodsqty").toPlainString();
		if (DecimalHelper.comparaDecimal(outqty,dtlsumqty) != 0) {
			throw new Exception("总单ID" + inoutid + " 的细单合计数量不等于总单数量，不能记账");
		}
		for (int i = 0;i < iodtldm.getRowCount();i++) {
			goodsauxcode = iodtldm.getItemValue(i,"goodsauxcode");
			goodsauxname = iodtldm.getItemValue(i,"goodsauxname");
			lotid = iodtldm.getItemValue(i, "lotid");
			batchid = iodtldm.getItemValue(i, "batchid");
			posid = iodtldm.getItemValue(i, "posid");
			goodsqty = iodtldm.getItemValue(i, "dtlgoodsqty");
			// The detail quantity is negated so updateStqty reduces stock: a detail of 5 becomes
			// -5.
			String newgoodsqty = DecimalHelper.multi(goodsqty, "-1", 6);
			DBTableModel qtydm = queryStqtysum(con, comefrom,
						storeid, goodsid, goodsauxcode, batchid, lotid, posid, accountsetid);
			// This only requires matching stock rows with a non-negative total; the per-row
			// shortage is caught by updateStqty.
			if (!StioDbHelper.checkqty(goodsqty, qtydm, false)) {
				throw new Exception("货品库存不足");
			}
			// A stock row holding 3 against a detail of 5 gives -2, so updateStqty throws and the
			// whole posting rolls back.
			updateStqty(con, accountsetid, storeid, goodsid,
					  		goodsunitid, goodsauxcode,goodsauxname,
							lotid, batchid, posid, newgoodsqty);

			// 针对存货按金额核算的商品，更新本期收入库存
			if (GoodsService.getAccmode(con, goodsid).equals("2")) {
				// Value records for accounting mode "2" get the negated quantity with direction
				// flag "1".
				SkioDbHelper.stRecUpdateSkRem(con, accountsetid, accyear, accmonth,
						comefrom, sourceid, storeid, goodsid, goodsunitid,
						goodsauxcode, goodsauxname, batchid, newgoodsqty,
						"1");
			}
		}

		// 对存货按先进先出方式核算的商品，记录先进先出
			if (GoodsService.getAccmode(con, goodsid).equals("3")) {
				// Unlike keepin, the FIFO entry gets the header's outqty, the total of all detail
				// rows.
				SkioDbHelper.stGenFiFoEntry(con, accountsetid, inoutid, accyear, accmonth,
						goodsid, outqty, "1", "2", storeid,
						comefrom, sourceid);
			}

	   //#记录出入库单的记帐情况
			StioDbHelper.updaterecflag(con, sourcetable, comefrom, sourceid,
							"2", "1", outqty, inoutid, keepdate, accyear, accmonth);
	   // The source row is flagged before the header is marked posted; both run in the same
	   // transaction, so a failure in either rolls back the other.
	   SqlUpdate su = new SqlUpdate();
	   su.table("t_st_io_doc");
	   su.addColumnvalue(new SqlUpdateColumnvalue("usestatus", "1", 0));
	   su.addColumnvalue(new SqlUpdateColumnvalue("keepmanid",
				 userinfo.getOperatorid(), 0));
		   su.addColumnvalue(new SqlUpdateColumnvalue("keepdate", keepdate, 2));
		   su.addColumnvalue(new SqlUpdateColumnvalue("keepaccyear", accyear, 0));
		   su.addColumnvalue(new SqlUpdateColumnvalue("keepaccmonth", accmonth, 0));
		   su.where.addSubcond(
			new SqlWheresubcond("inoutid", "=", inoutid, 0));
	   SqlapiFactory.getDefault().execUpdate(con, su);
	}
	catch (Exception e) {
		logger.error("error", e);
		con.rollback();
		throw e;
	}
	}

	/**
	 * Reverses keepout: each detail's positive quantity is added back through updateStqty, which
	 * inserts a new stock row when keepout had deleted one at zero. The value and FIFO hooks are
	 * reversed with flag "0", the header's posting fields are cleared, and the source row is then
	 * marked unposted with inoutflag "2". No availability check is made, as every stock change
	 * here is an increase.
	 */
	public static void unkeepout(Connection con, TUserinfo userinfo,
								 String inoutid
								) throws Exception {
		String goodsid = "";
		String storeid = "";
		String goodsauxcode = "";
		String goodsauxname = "";
		String batchid = "";
		String lotid = "";
		String posid = "";
		String goodsqty = "";
		String goodsunitid = "";
		String sourcetable = "";
		String sourceid = "";
		String comefrom = "";
		String outqty = "";
		String keepdate = "";
		SqlSelect sc = null;
		String accountsetid = "";
		String accyear = "";
		String accmonth = "";

	try {

		accountsetid = userinfo.getAccountsetid();
		//检查单据
		sc = new SqlSelect();
		sc.table("t_st_io_doc");
		sc.addSelectcolumn("*");
		sc.where.addSubcond(new SqlWheresubcond("inoutid", "=", inoutid, 0));
		sc.setForupdate(true);
		DBTableModel iodocdm = null;
		iodocdm = SqlExecHelper.doSelect(con, sc);
		if (iodocdm == null || iodocdm.getRowCount() == 0) {
			throw new Exception("没有找到总单ID为" + inoutid + "的出库总单！");
		}
		String usestatus = iodocdm.getItemValue(0, "usestatus");
		// Only a posted document can be reversed.
		if (!usestatus.equals("1")) {
			throw new Exception("总单ID为" + inoutid + "的出库总单未记账！");
		}
		goodsid = iodocdm.getItemValue(0, "goodsid");
		storeid = iodocdm.getItemValue(0, "storeid");
		goodsunitid = iodocdm.getItemValue(0, "goodsunitid");
		sourcetable = iodocdm.getItemValue(0, "sourcetable");
		sourceid = iodocdm.getItemValue(0, "sourceid");
		comefrom = iodocdm.getItemValue(0, "comefrom");
		outqty = iodocdm.getItemValue(0, "outqty");
		keepdate = iodocdm.getItemValue(0, "keepdate");
		// The period comes from the keep date stored on the header, so the reversal is checked
		// against the period it was posted in.
		TAccyearmonthInfo info = LogicmmHelper.getAccYearMonth(con,keepdate,accountsetid);
		accyear = info.getAccyear();
		accmonth = info.getAccmonth();

		//检查逻辑期间
		String logicmm = LogicmmHelper.getLogiCmm(con,keepdate,accountsetid);
		LogicmmHelper.checkLogicmm(con, logicmm, accountsetid);
		sc = new SqlSelect("t_st_io_dtl");
		sc.addSelectcolumn("*");
		sc.where.addSubcond(new SqlWheresubcond("inoutid", "=", inoutid, 0));
		DBTableModel iodtldm = null;
		iodtldm = SqlExecHelper.doSelect(con, sc);
		if (iodtldm == null || iodtldm.getRowCount() == 0) {
			throw new Exception("没有找到总单ID为" + inoutid + "的出库细单！");
		}
		for (int i =0;i < iodtldm.getRowCount();i++) {
			goodsauxcode = iodtldm.getItemValue(i,"goodsauxcode");
			goodsauxname = iodtldm.getItemValue(i,"goodsauxname");
			lotid = iodtldm.getItemValue(i, "lotid");
			batchid = iodtldm.getItemValue(i, "batchid");
			posid = iodtldm.getItemValue(i, "posid");
			goodsqty = iodtldm.getItemValue(i, "dtlgoodsqty");
			// The detail quantity is added back with its stored sign, undoing keepout's negated
			// change.
			StioDbHelper.updateStqty(con, accountsetid, storeid,
					goodsid, goodsunitid, goodsauxcode,goodsauxname, lotid,
							batchid, posid, goodsqty);

			if (GoodsService.getAccmode(con, goodsid).equals("2")) {
				SkioDbHelper.stRecUpdateSkRem(con,accountsetid,
						accyear,accmonth,comefrom,sourceid,storeid,goodsid,
						goodsunitid,goodsauxcode,goodsauxname,batchid,goodsqty,"0");
			}
		}

		// 对存货按先进先出方式核算的商品，记录先进先出
		if (GoodsService.getAccmode(con, goodsid).equals("3")) {
			// As in keepout, the FIFO reversal gets the header's outqty.
			SkioDbHelper.stGenFiFoEntry(con, accountsetid, inoutid, accyear, accmonth,
					goodsid, outqty, "0", "2", storeid,
					comefrom, sourceid);

		}
		// The header is reset before updaterecflag runs; a failure there still rolls back this
		// reset, as both share the transaction.
		SqlUpdate su = new SqlUpdate();
		su.table("t_st_io_doc");
		su.addColumnvalue(new SqlUpdateColumnvalue("usestatus", "0", 0));
		su.addColumnvalue(new SqlUpdateColumnvalue("keepmanid", "", 0));
		su.addColumnvalue(new SqlUpdateColumnvalue("keepdate", "", 2));
		su.addColumnvalue(new SqlUpdateColumnvalue("keepaccyear", "", 0));
		su.addColumnvalue(new SqlUpdateColumnvalue("keepaccmonth", "", 0));
		su.where.addSubcond( new SqlWheresubcond("inoutid", "=", inoutid, 0));
		SqlapiFactory.getDefault().execUpdate(con, su);

		StioDbHelper.updaterecflag(con, sourcetable, comefrom, sourceid, "2", "0",
						 outqty, inoutid, keepdate, accyear, accmonth);
	}
	catch (Exception e) {
		logger.error("error", e);
		con.rollback();
		throw e;
	}

	}
	/**
	 * Sets checkflag on the stock document of a source row: "1" when appflag is true, "0"
	 * otherwise. usestatus is not read, so a posted document can also have its checkflag changed.
	 * There is no catch block, so an exception from getInoutid or the update reaches the caller
	 * without a rollback here.
	 */
	public static void AppStIo(Connection con, String comefrom, String sourceid,
							   boolean appflag) throws
			Exception {
		String checkflag = "0";
		if (appflag) {
			checkflag = "1";
		} else {
			checkflag = "0";

		}
		String inoutid = getInoutid(con, comefrom, sourceid);
		SqlUpdate su = new SqlUpdate();
		su.table("t_st_io_doc");
		su.addColumnvalue(new SqlUpdateColumnvalue("checkflag", checkflag, 0));
		su.where.addSubcond( new SqlWheresubcond(
			"inoutid", "=", inoutid, 0));
		SqlapiFactory.getDefault().execUpdate(con,su);
	}
	/**
	 * Finds the stock document of a source row by comefrom and sourceid and returns its inoutid;
	 * sourcetable is not part of the filter, but for documents written by genStin and genStout it
	 * follows from comefrom through getsourcetable. Throws when no document matches.
	 */
	public static String getInoutid(Connection con, String comefrom, String
									sourceid) throws
			Exception {
		SqlSelect sc = new SqlSelect();
		sc.table("t_st_io_doc");
		sc.addSelectcolumn("*");
		sc.where.addSubcond(new SqlWheresubcond("comefrom", "=",
												comefrom, 0));

		sc.where.addSubcond(new SqlWheresubcond("sourceid", "=",
			sourceid, 0));

		DBTableModel dm = null;
		String inoutid ;
			dm = SqlExecHelper.doSelectOne(con, sc);
			if (dm == null || dm.getRowCount() == 0) {
				throw new Exception("没找到出入库单");
			} else {
				inoutid = dm.getItemValue(0, "inoutid");
			}
			return inoutid;

	}

}
