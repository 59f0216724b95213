/*
 * Deletes one general-ledger voucher and its dependent data on a connection the caller supplies.
 * onDeleteAction loads the voucher row and refuses system-generated vouchers when asked to. It
 * also refuses vouchers imported into the cashier journal, then calls check for ownership and
 * status. After that it writes a delete log, registers the freed voucher number as a gap, and
 * finally calls deleteSubTable. Every refusal is an Exception thrown before any write, and no step
 * commits, so the caller decides whether the whole sequence is committed or rolled back.
 */
package com.callebex.tfn.gl.server.voucherhelper.action;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.fileserver.FileServer;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhere;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.tfn.gl.server.glhelper.TAccountBalanceService;
import com.callebex.tfn.gl.server.voucherhelper.service.TSerialnumService;
import com.callebex.tfn.gl.server.voucherhelper.service.TVoucherLogService;
import com.callebex.tfn.gl.server.voucherhelper.service.TVoucherService;
import com.callebex.tfnserver.common.SysparamHelper;

import java.sql.Connection;

public class VoucherDeleteUtil 
{
	/*
	 * isvalidate是否验证是机制凭证
	 */
	public void onDeleteAction(Connection con, String voucherid, TUserinfo userinfo, boolean isvalidate)
		throws Exception
	{
		DBTableModel voucherdm = TVoucherService.getVoucherDbmodel(con , voucherid);
		// A null or empty model means the voucher id matches no row, for example because it was
		// already deleted; only row 0 is read after this point.
		if(voucherdm == null || voucherdm.getRowCount() == 0)
		{
			throw new Exception("该凭证已经被删除,voucherid:"+voucherid);
		}
		
		// When isvalidate is true, internalind is compared against a fixed list of codes, and each
		// listed code throws with a message that sends the user to the generating function. Codes
		// 10 and 12 share one message, and 21 marks a voucher moved into the cashier journal. Any
		// code not listed, such as 0, falls through to the next check.
		if(isvalidate)
		{
			String internalind = voucherdm.getItemValue(0 ,"internalind");
			if(internalind.equals("3"))
			{
				throw new Exception("机制凭证(自动转账生成)不能直接删除，请到对应功能中回退！");
			}
			else if(internalind.equals("4"))
			{
				throw new Exception("机制凭证(自动摊销生成)不能直接删除，请到对应功能中回退！");
			}
			else if(internalind.equals("11"))
			{
				throw new Exception("机制凭证(计提折旧生成)不能直接删除，请到对应功能中回退！");
			}
			else if(internalind.equals("10") || internalind.equals("12"))
			{
				throw new Exception("机制凭证(固定资产生成)不能直接删除，请到对应功能中回退！");
			}
			else if(internalind.equals("20"))
			{
				throw new Exception("机制凭证(出纳管理生成)不能直接删除，请到对应功能中回退！");
			}
			else if(internalind.equals("21"))
			{
				throw new Exception("总账凭证已经转入出纳管理日记账，不能直接删除，请到对应功能中删除日记账！");
			}
			else if(internalind.equals("30"))
			{
				throw new Exception("机制凭证(采购进货生成)不能直接删除，请到对应功能中回退！");
			}
			else if(internalind.equals("31"))
			{
				throw new Exception("机制凭证(采购发票生成)不能直接删除，请到对应功能中回退！");
			}
			else if(internalind.equals("32"))
			{
				throw new Exception("机制凭证(销售发货生成)不能直接删除，请到对应功能中回退！");
			}
			else if(internalind.equals("33"))
			{
				throw new Exception("机制凭证(销售发票生成)不能直接删除，请到对应功能中回退！");
			}
			else if(internalind.equals("34"))
			{
				throw new Exception("机制凭证(报损单生成)不能直接删除，请到对应功能中回退！");
			}
			else if(internalind.equals("35"))
			{
				throw new Exception("机制凭证(报溢单生成)不能直接删除，请到对应功能中回退！");
			}
			else if(internalind.equals("36"))
			{
				throw new Exception("机制凭证(其他入库单生成)不能直接删除，请到对应功能中回退！");
			}
			else if(internalind.equals("37"))
			{
				throw new Exception("机制凭证(其他出库单生成)不能直接删除，请到对应功能中回退！");
			}
			else if(internalind.equals("38"))
			{
				throw new Exception("机制凭证(仓库调拨单生成)不能直接删除，请到对应功能中回退！");
			}
			else if(internalind.equals("39"))
			{
				throw new Exception("机制凭证(成本调整单生成)不能直接删除，请到对应功能中回退！");
			}
			else if(internalind.equals("40"))
			{
				throw new Exception("机制凭证(预收款生成)不能直接删除，请到对应功能中回退！");
			}
			else if(internalind.equals("41"))
			{
				throw new Exception("机制凭证(收款单生成)不能直接删除，请到对应功能中回退！");
			}
			else if(internalind.equals("42"))
			{
				throw new Exception("机制凭证(预付款生成)不能直接删除，请到对应功能中回退！");
			}
			else if(internalind.equals("43"))
			{
				throw new Exception("机制凭证(付款单生成)不能直接删除，请到对应功能中回退！");
			}
			else if(internalind.equals("44"))
			{
				throw new Exception("机制凭证(委托销售单生成)不能直接删除，请到对应功能中回退！");
			}
			else if(internalind.equals("45"))
			{
				throw new Exception("机制凭证(委托销售发票生成)不能直接删除，请到对应功能中回退！");
			}
			else if(internalind.equals("46"))
			{
				throw new Exception("机制凭证(采购费用生成)不能直接删除，请到对应功能中回退！");
			}
			else if(internalind.equals("47"))
			{
				throw new Exception("机制凭证(出库成本调整单生成)不能直接删除，请到对应功能中回退！");
			}
			else if(internalind.equals("48"))
			{
				throw new Exception("机制凭证(预收冲应收生成)不能直接删除，请到对应功能中回退！");
			}
			else if(internalind.equals("51"))
			{
				throw new Exception("机制凭证(产品入库)不能直接删除，请到对应功能中回退！");
			}
			else if(internalind.equals("52"))
			{
				throw new Exception("机制凭证(生产领料)不能直接删除，请到对应功能中回退！");
			}
			else if(internalind.equals("53"))
			{
				throw new Exception("机制凭证(费用分摊单)不能直接删除，请到对应功能中回退！");
			}
			else if(internalind.equals("66"))
			{
				throw new Exception("机制凭证(应收冲应付)不能直接删除，请到对应功能中回退！");
			}
			else if(internalind.equals("67"))
			{
				throw new Exception("机制凭证(应付冲应收)不能直接删除，请到对应功能中回退！");
			}
			else if(internalind.equals("68"))
			{
				throw new Exception("机制凭证(应付转应付)不能直接删除，请到对应功能中回退！");
			}
			else if(internalind.equals("69"))
			{
				throw new Exception("机制凭证(应收转应收)不能直接删除，请到对应功能中回退！");
			}
			else if(internalind.equals("70"))
			{
				throw new Exception("机制凭证(采购进货(货票同行))不能直接删除，请到对应功能中回退！");
			}
		}
		
		// Runs whether or not isvalidate is set: any non-empty cmimpflag means the voucher was
		// imported into the cashier journal, and that blocks deletion.
		String cmimpflag = voucherdm.getItemValue(0, "cmimpflag");
		if(!cmimpflag.equals(""))
		{
			throw new Exception("凭证已经引入到出纳日记账，请在出纳日记账功能中回退引入后再删除凭证！");
		}
		
		/**
		 * 检查
		 */
		check(con , voucherdm , userinfo);
		/**
		 * 生成凭证删除日志
		 */
		TVoucherLogService.genVoucherDeleteLogs(con, voucherdm , userinfo);
		/**
		 * 登记凭证号断号
		 */
		TSerialnumService.insertHyphen(con , voucherdm , null);
		/**
		 * 数据库操作
		 */
		deleteSubTable(con , voucherid , voucherdm , userinfo);
	}
	
	/**
	 * 删除前检查：
	 * 按系统参数GL.35检查制作人是否为当前登录操作员；
	 * 只能删除未复核、未审核、未记账的凭证。
	 * 
	 * @param con
	 * @param voucherdm
	 * @param userinfo
	 */
	private void check(Connection con , DBTableModel voucherdm , 
			TUserinfo userinfo)
		throws Exception
	{
		//		凭证账套
		String accountsetid = voucherdm.getItemValue(0,"accountsetid");
		//		系统参数：	GL.35
		String param =  SysparamHelper.getParamValue(con, 
				"GL.35",accountsetid);
		// Any GL.35 value other than "1" restricts deletion to the voucher's preparer, so operator
		// "A" may delete only when preparerid is also "A". With "1", anyone who passes the status
		// checks below may delete.
		if(!param.equals("1"))
		{
			//		当前用户
			String operatorid = userinfo.getOperatorid();
			if(!operatorid.equals(voucherdm.getItemValue(0, "preparerid")))
			{
				throw new Exception("本人制作凭证,没有权限删除他人的凭证！");
			}
		}
		
		//		是否复核
		String iscash = voucherdm.getItemValue(0, "iscash");
		// The three status flags are tested in the order reviewed, approved, posted, so the first
		// flag equal to "1" decides the message; any other value, including empty, lets deletion
		// continue.
		if(iscash.equals("1"))
			throw new Exception("该凭证已复核,不能删除!");
		
		//		是否审核
		String isapprove = voucherdm.getItemValue(0, "isapprove");
		if(isapprove.equals("1"))
			throw new Exception("该凭证已审核,不能删除!");
		
		//		是否记账
		String ispost = voucherdm.getItemValue(0, "ispost");
		if(ispost.equals("1"))
			throw new Exception("该凭证已记账,不能删除!");
	}
	
	/**
	 * Removes the voucher's data in a fixed order. The balance update runs first, while the entry
	 * rows still exist. Then the cashflow rows, the entry rows and the header row are each deleted
	 * by voucherid, and the attachment group goes last.
	 */
	private void deleteSubTable(Connection con , String voucherid , 
			DBTableModel voucherdm , TUserinfo userinfo) throws Exception
	{
		//更新余额表
		TAccountBalanceService.deleteVoucher(con, voucherid);
		//删除t_gl_cashflow里面关联了该张凭证的记录
		SqlDelete delete = new SqlDelete();
		delete.table = new SqlTable("t_gl_cashflow");
		delete.where = new SqlWhere();
		delete.where.addSubcond(new SqlWheresubcond("voucherid","=",voucherid,0));
		SqlapiFactory.getDefault().execDelete(con, delete);
		
		//		删除分录
		delete = new SqlDelete();
		delete.table = new SqlTable("t_gl_voucherentry");
		delete.where = new SqlWhere();
		delete.where.addSubcond(new SqlWheresubcond("voucherid","=",voucherid,0));
		SqlapiFactory.getDefault().execDelete(con, delete);
		
		//		删除主表
		delete = new SqlDelete();
		delete.table = new SqlTable("t_gl_voucher");
		delete.where = new SqlWhere();
		delete.where.addSubcond(new SqlWheresubcond("voucherid","=",voucherid,0));
		SqlapiFactory.getDefault().execDelete(con, delete);
		
		/**
		 * 删除附件
		 */
		String  filegroupid = voucherdm.getItemValue(0, "filegroupid");
		// An empty filegroupid means there are no attachments. The file server call comes only
		// after all three table deletes succeed, and it does not go through con.
		if(filegroupid.length() > 0)
		{
			FileServer.getInstance().delete(filegroupid);
		}
	}
   
}
