/*
 * Auxiliary accounting helpers for transfer detail rows. They work over eleven dimensions in a
 * fixed order: department, company, employee, goods, project and ext1 to ext6. Two methods read an
 * account's flags, one to check which of a row's enabled items are filled and one to see whether
 * any dimension is on at all. The other two gather the eleven auxiliary values through
 * TransferAuxService and pass them, with the account set, year, month, account and currency, to a
 * balance or function data query. The class has no fields.
 */
package com.callebex.tfn.gl.server.transfertemplate.util;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.gl.server.transfertemplate.service.TransferAuxService;
import com.callebex.tfn.gl.server.transfertemplate.service.TransferFuncService;
import com.callebex.tfn.manager.account.TAccountInfo;

import java.sql.Connection;

public class TransferAuxUtil {
	
	// 检查辅助核算项目是否填充
	public int getConfirmAuxResult(TAccountInfo accinfo,DBTableModel dbmodel,int row) throws Exception{
		int result = 0; // 没有缺失
		int unauxcnt = 0; //缺失辅助核算项计数器
		int noauxcnt = 0; //没有辅助核算项计数器
		// The flags array and the column names must keep the same order and length, because index
		// i of one names the row column for the other.
		boolean[] auxs = {accinfo.isDeptflag(),accinfo.isCompanyflag(),accinfo.isEmployeeflag(),
				accinfo.isGoodsflag(),accinfo.isProjectflag(),accinfo.isExt1flag(),
				accinfo.isExt2flag(),accinfo.isExt3flag(),accinfo.isExt4flag(),accinfo.isExt5flag(),accinfo.isExt6flag()};
		String[] items={"deptid","companyid","employeeid","goodsid","projectid","ext1id","ext2id","ext3id","ext4id","ext5id","ext6id"};
		String itemid="";
		for(int i=0;i<auxs.length;i++){
			if(auxs[i]){
				itemid = dbmodel.getItemValue(row, items[i]);
				if(itemid==null||itemid.length()==0){
					unauxcnt++;
					result=-1;
				}
			}else{
				noauxcnt++;
			}
		}
		// 所有启用的辅助核算项都缺失
		if(result==-1&&(unauxcnt+noauxcnt)==11){
			result=1;
		}
		return result;
	}
	
	// 获取科目余额统计的辅助核算数据集
	public DBTableModel getBalaAuxDbmodel(Connection con,DBTableModel transdtldm,int row,TAccountInfo accinfo,TUserinfo userinfo) throws Exception{
		String accountsetid = accinfo.getAccountsetid();
		String accountid = accinfo.getAccountid();
		String accyear = userinfo.getAccyear();
		String accmonth = userinfo.getAccmonth();
		String fmid = transdtldm.getItemValue(row, "fmid");
		// infos is read at indexes 0 to 10, so getAuxinfos must return at least eleven values in
		// the same dimension order.
		String[] infos = TransferAuxService.getAuxinfos(accinfo, transdtldm, row, userinfo);
		DBTableModel auxdm = TransferAuxService.getBalanceData(con, accountsetid, accyear, accmonth, accountid, fmid, 
				infos[0], infos[1], infos[2], infos[3], infos[4], infos[5], infos[6], infos[7], infos[8], infos[9], infos[10]);
		return auxdm;
	}
	
	public DBTableModel getFuncAuxDbmodel(Connection con,DBTableModel transdtldm,int row,TUserinfo userinfo,String accountcode) throws Exception{
		String expr = transdtldm.getItemValue(row, "oritransexp");
		// 解析QS(...)中的参数：科目编码、...、辅助核算值
		int sl = expr.indexOf("QS");
		if(sl<0){
			return null;
		}
		// For example, given "QS(1001,x,d01)", sl moves onto "(" and the substring up to the first
		// ")" is "1001,x,d01". values[0] is the account code and values[2] holds the auxiliary
		// values. A ")" and at least three comma parts must be present, or substring or the index
		// throws.
		sl=sl+2;
		int kl = expr.indexOf(")",sl);
		String codeexpr = expr.substring(sl+1, kl);
		String[] values = codeexpr.split(",");
		String auxvalues = values[2];
		String accountsetid = userinfo.getAccountsetid();
		String accyear = userinfo.getAccyear();
		String accmonth = userinfo.getAccmonth();
		// An accountcode passed by the caller wins. The code parsed from the expression is used
		// only when that argument is null or empty.
		if(accountcode==null||accountcode.length()==0){
			accountcode = values[0];
		}
		String accountid = "";
		DBTableModel accdm = TransferFuncService.getFuncAccountDbmodel(con, accountcode, accountsetid);
		// If no account row is found, accountid stays an empty string and is still passed to the
		// query.
		if(accdm!=null&&accdm.getRowCount()>0){
			accountid = accdm.getItemValue(0, "accountid");
		}
		
		String fmid = transdtldm.getItemValue(row, "fmid");
		String[] infos = TransferAuxService.getAuxinfos(con,auxvalues,accountsetid);
		 
		DBTableModel auxdm = TransferAuxService.getFuncData(con, accountsetid, accyear, accmonth, accountid, fmid, 
				infos[0], infos[1], infos[2], infos[3], infos[4], infos[5], infos[6], infos[7], infos[8], infos[9], infos[10]);
		return auxdm;
		
	}
	
	// 获取叶子科目辅助核算状态
	public int getLeafAccountAuxResult(TAccountInfo leafinfo) throws Exception{
		boolean[] auxs = {leafinfo.isDeptflag(),leafinfo.isCompanyflag(),leafinfo.isEmployeeflag(),
				leafinfo.isGoodsflag(),leafinfo.isProjectflag(),leafinfo.isExt1flag(),
				leafinfo.isExt2flag(),leafinfo.isExt3flag(),leafinfo.isExt4flag(),
				leafinfo.isExt5flag(),leafinfo.isExt6flag()};
		// The result is 0 as soon as any one of the eleven flags is set, and -1 when none is.
		int result =-1;
		for(int i=0;i<auxs.length;i++){
			if(auxs[i]){
				result=0;
				break;
			}
		}
		return result;
	}

}
