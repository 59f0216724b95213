/*
 * Reads the auxiliary dimension values that transfer templates use and queries account balances
 * filtered by them. Eleven dimensions travel as String arrays in one fixed order: dept, company,
 * employee, goods and project, then extension slots 1 to 6. The arrays are filled in one of two
 * ways: from a table row, according to the account's dimension flags, or by parsing a
 * '|'-separated expression into code ranges. getBalanceData matches exact ids and getFuncData
 * matches code ranges. Both first call genJSelect on a new query, which joins the balance table to
 * every lookup table and fixes the set, year, month, account and fmid, then add their own
 * conditions to the same where clause before running it.
 */
package com.callebex.tfn.gl.server.transfertemplate.service;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWherecolumn;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.manager.account.TAccountInfo;

import java.sql.Connection;

/**
 * Has no fields, so calls share nothing but the connection passed in.
 */
public class TransferAuxService {
	
	/**
	 * Returns the ids of the dimensions the account uses, read from the given row of dbmodel by
	 * fixed column names. The array positions match the second overload and the argument order of
	 * getBalanceData; for example, index 5 is ext1id.
	 */
	public static String[] getAuxinfos(TAccountInfo accinfo,DBTableModel dbmodel,int row,TUserinfo userinfo)throws Exception{
		//辅助核算信息
		String deptid=null;
		String companyid=null;
		String employeeid=null;
		String goodsid=null;	
		String projectid=null;
		String ext1id=null;
		String ext2id=null;
		String ext3id=null;
		String ext4id=null;
		String ext5id=null;
		String ext6id=null;
		// A dimension whose flag is off stays null even if the row holds a value for it, and
		// getBalanceData adds no filter for a null id.
		if(accinfo.isDeptflag()){
			deptid=dbmodel.getItemValue(row,"deptid");
		}
		if(accinfo.isCompanyflag()){
			companyid=dbmodel.getItemValue(row,"companyid");
		}
		if(accinfo.isEmployeeflag()){
			employeeid=dbmodel.getItemValue(row,"employeeid");
		}
		if(accinfo.isGoodsflag()){
			goodsid=dbmodel.getItemValue(row,"goodsid");
		}
		if(accinfo.isProjectflag()){
			projectid=dbmodel.getItemValue(row,"projectid");
		}
		if(accinfo.isExt1flag()){
			ext1id=dbmodel.getItemValue(row,"ext1id");
		}
		if(accinfo.isExt2flag()){
			ext2id=dbmodel.getItemValue(row,"ext2id");
		}
		if(accinfo.isExt3flag()){
			ext3id=dbmodel.getItemValue(row,"ext3id");
		}
		if(accinfo.isExt4flag()){
			ext4id=dbmodel.getItemValue(row,"ext4id");
		}
		if(accinfo.isExt5flag()){
			ext5id=dbmodel.getItemValue(row,"ext5id");
		}
		if(accinfo.isExt6flag()){
			ext6id=dbmodel.getItemValue(row,"ext6id");
		}
		return new String[]{deptid,companyid,employeeid,goodsid,projectid,
				ext1id,ext2id,ext3id,ext4id,ext5id,ext6id};
	}
	
	/**
	 * Parses a template expression into per-dimension code-range strings. Items are separated by
	 * '|', and each starts with a label and a colon. The five built-in labels are fixed, and the
	 * six extension labels are the type names bound to this account set. For the item
	 * '<label>:01:09' the stored value is '01:09', which getFuncData later splits. Dimensions
	 * without an item stay null.
	 */
	public static String[] getAuxinfos(Connection con,String expr,
			String accountsetid)throws Exception{		
		//辅助核算信息编码
		String deptcodes=null;
		String companycodes=null;		
		String employeecodes=null;
		String goodscodes=null;
		String projectcodes=null;
		String ext1codes=null;
		String ext2codes=null;	
		String ext3codes=null;
		String ext4codes=null;
		String ext5codes=null;
		String ext6codes=null;
		
		// Empty defaults keep extension items from matching when the account set has no binding
		// row, because the guards below then skip every extension branch.
		String typename1="";
		String typename2="";
		String typename3="";
		String typename4="";
		String typename5="";
		String typename6="";
		
		// Only the first row is read; any further binding rows for the account set are ignored.
		DBTableModel exttypedm=TransferFuncService.getExtTypeDbmodel(con,accountsetid);
		if(exttypedm!=null&&exttypedm.getRowCount()>0){
			typename1=exttypedm.getItemValue(0,"typename1");
			typename2=exttypedm.getItemValue(0,"typename2");
			typename3=exttypedm.getItemValue(0,"typename3");
			typename4=exttypedm.getItemValue(0,"typename4");
			typename5=exttypedm.getItemValue(0,"typename5");
			typename6=exttypedm.getItemValue(0,"typename6");
		}		
		
		// split takes a regex, so the pipe must be escaped; an unescaped '|' would split between
		// every character.
		String[] items=expr.split("\\|");
		// Branch order decides ties. Built-in labels are tested first, then extension slots 1 to
		// 6, so a type name that begins with a built-in label, or with an earlier type name, is
		// taken by the earlier branch. A repeated label overwrites the earlier value, and an item
		// that matches no label is dropped.
		for(int i=0;i<items.length;i++){
			if(items[i].startsWith("部门")){
				// Each item must carry a colon after its label, because startsWith checks the
				// label alone while substring also skips the colon; a bare label makes substring
				// throw.
				deptcodes=items[i].substring("部门:".length());
			}else if(items[i].startsWith("往来单位")){
				companycodes=items[i].substring("往来单位:".length());
			}else if(items[i].startsWith("人员")){
				employeecodes=items[i].substring("人员:".length());
			}else if(items[i].startsWith("货品")){
				goodscodes=items[i].substring("货品:".length());
			}else if(items[i].startsWith("项目")){
				projectcodes=items[i].substring("项目:".length());
			}else if(typename1!=null&&typename1.length()>0&&
					items[i].startsWith(typename1)){
				// The null and length guards on these branches keep an unbound slot from matching
				// every item, since startsWith with an empty string is true for any string.
				ext1codes=items[i].substring((typename1+":").length());
			}else if(typename2!=null&&typename2.length()>0&&
					items[i].startsWith(typename2)){
				ext2codes=items[i].substring((typename2+":").length());
			}else if(typename3!=null&&typename3.length()>0&&
					items[i].startsWith(typename3)){
				ext3codes=items[i].substring((typename3+":").length());
			}else if(typename4!=null&&typename4.length()>0&&
					items[i].startsWith(typename4)){
				ext4codes=items[i].substring((typename4+":").length());
			}else if(typename5!=null&&typename5.length()>0&&
					items[i].startsWith(typename5)){
				ext5codes=items[i].substring((typename5+":").length());
			}else if(typename6!=null&&typename6.length()>0&&
					items[i].startsWith(typename6)){
				ext6codes=items[i].substring((typename6+":").length());
			}
		}	
		return new String[]{deptcodes,companycodes,employeecodes,goodscodes,projectcodes,
				ext1codes,ext2codes,ext3codes,ext4codes,ext5codes,ext6codes};
	}

	/**
	 * Queries the balance rows for one account and period, narrowed by exact ids from the first
	 * getAuxinfos overload. A null id adds no condition. The value '0' requires the dimension to
	 * be set: nvl maps a null column to 0, so '<> 0' keeps only rows with a non-zero id. Any other
	 * value must equal the column. For example, companyid '0' keeps every row that has a company,
	 * while '12' keeps only company 12.
	 */
	public static DBTableModel getBalanceData(Connection con,String accountsetid,
			String accyear,String accmonth,String accountid,String fmid,
			String deptid,String companyid,String employeeid,String goodsid,
			String projectid,String ext1id,String ext2id,String ext3id,
			String ext4id,String ext5id,String ext6id)throws Exception{

		SqlJoinSelect jselect=new SqlJoinSelect();		
		genJSelect(jselect,accyear,accmonth,accountid,fmid,accountsetid);
		
		//0表示!=整个部门 《》表示不等于
		if(deptid!=null){
			// Unlike the other dimensions, an empty deptid is not screened out first, so it takes
			// the else branch and acts like '0'.
			if(deptid.length()!=0&&!deptid.equals("0")){
				jselect.where("nvl(a.deptid,0)",deptid);
			}else{
				jselect.where.addSubcond(new SqlWheresubcond("nvl(a.deptid,0)","<>","0",0));
			}
		}
		// For this and the later dimensions an empty string adds no condition, so only '0' selects
		// the "any value set" case.
		if(companyid!=null&&companyid.length()>0){
			if(companyid.length()!=0&&!companyid.equals("0")){
				jselect.where("nvl(a.companyid,0)",companyid);
			}else{
				jselect.where.addSubcond(new SqlWheresubcond("nvl(a.companyid,0)","<>","0",0));
			}
		}
		if(employeeid!=null&&employeeid.length()>0){
			if(employeeid.length()!=0&&!employeeid.equals("0")){
				jselect.where("nvl(a.employeeid,0)",employeeid);
			}else{
				jselect.where.addSubcond(new SqlWheresubcond("nvl(a.employeeid,0)","<>","0",0));
			}
		}
		if(goodsid!=null&&goodsid.length()>0){
			if(goodsid.length()!=0&&!goodsid.equals("0")){
				jselect.where("nvl(a.goodsid,0)",goodsid);
			}else{
				jselect.where.addSubcond(new SqlWheresubcond("nvl(a.goodsid,0)","<>","0",0));
			}
		}
		if(projectid!=null&&projectid.length()>0){
			if(projectid.length()!=0&&!projectid.equals("0")){
				jselect.where("nvl(a.projectid,0)",projectid);
			}else{
				jselect.where.addSubcond(new SqlWheresubcond("nvl(a.projectid,0)","<>","0",0));
			}
		}
		if(ext1id!=null&&ext1id.length()>0){
			if(ext1id.length()!=0&&!ext1id.equals("0")){
				jselect.where("nvl(a.ext1id,0)",ext1id);
			}else{
				jselect.where.addSubcond(new SqlWheresubcond("nvl(a.ext1id,0)","<>","0",0));
			}
		}
		if(ext2id!=null&&ext2id.length()>0){
			if(ext2id.length()!=0&&!ext2id.equals("0")){
				jselect.where("nvl(a.ext2id,0)",ext2id);
			}else{
				jselect.where.addSubcond(new SqlWheresubcond("nvl(a.ext2id,0)","<>","0",0));
			}
		}
		if(ext3id!=null&&ext3id.length()>0){
			if(ext3id.length()!=0&&!ext3id.equals("0")){
				jselect.where("nvl(a.ext3id,0)",ext3id);
			}else{
				jselect.where.addSubcond(new SqlWheresubcond("nvl(a.ext3id,0)","<>","0",0));
			}
		}
		if(ext4id!=null&&ext4id.length()>0){
			if(ext4id.length()!=0&&!ext4id.equals("0")){
				jselect.where("nvl(a.ext4id,0)",ext4id);
			}else{
				jselect.where.addSubcond(new SqlWheresubcond("nvl(a.ext4id,0)","<>","0",0));
			}
		}
		if(ext5id!=null&&ext5id.length()>0){
			if(ext5id.length()!=0&&!ext5id.equals("0")){
				jselect.where("nvl(a.ext5id,0)",ext5id);
			}else{
				jselect.where.addSubcond(new SqlWheresubcond("nvl(a.ext5id,0)","<>","0",0));
			}
		}
		if(ext6id!=null&&ext6id.length()>0){
			if(ext6id.length()!=0&&!ext6id.equals("0")){
				jselect.where("nvl(a.ext6id,0)",ext6id);
			}else{
				jselect.where.addSubcond(new SqlWheresubcond("nvl(a.ext6id,0)","<>","0",0));
			}
		}	
					
		// The result carries the id and name columns chosen in genJSelect.
		DBTableModel auxdm=SqlExecHelper.doSelect(con,jselect);
		return auxdm;
	}
	
	/**
	 * Queries the same balance rows as getBalanceData but narrows each dimension by an inclusive
	 * range on the lookup table's code column instead of by id. Each argument is a 'start:end'
	 * string from the second getAuxinfos overload. A null argument adds no condition, and an empty
	 * side leaves that end of the range open.
	 */
	public static DBTableModel getFuncData(Connection con,String accountsetid,
			String accyear,String accmonth,String accountid,String fmid,
			String deptcodes,String companycodes,String employeecodes,
			String goodscodes,String projectcodes,String ext1codes,
			String ext2codes,String ext3codes,String ext4codes,
			String ext5codes,String ext6codes)throws Exception{

		SqlJoinSelect jselect=new SqlJoinSelect();		
		genJSelect(jselect,accyear,accmonth,accountid,fmid,accountsetid);
		
		String[] codes=null;
		String scode ="";
		String ecode ="";
		
		if(deptcodes!=null){
			// The -1 limit keeps an empty trailing part, so '01:' gives ['01',''] and only the
			// lower bound is added. The string must contain a colon, or codes[1] throws
			// ArrayIndexOutOfBoundsException. Parts after the second are ignored.
			codes=deptcodes.split(":",-1);
			scode =codes[0];
			ecode =codes[1];
			if(scode.length()>0){
				// Department codes are compared on c1, the pub_company alias that genJSelect joins
				// to a.deptid.
				jselect.where.addSubcond(new SqlWheresubcond("c1.companycode",">=",
						scode,1));
			}
			if(ecode.length()>0){
				jselect.where.addSubcond(new SqlWheresubcond("c1.companycode","<=",
						ecode,1));				
			}
		}
		if(companycodes!=null){
			codes=companycodes.split(":",-1);
			scode =codes[0];
			ecode =codes[1];
			if(scode.length()>0){
				jselect.where.addSubcond(new SqlWheresubcond("c2.companycode",">=",
						scode,1));
			}
			if(ecode.length()>0){
				jselect.where.addSubcond(new SqlWheresubcond("c2.companycode","<=",
						ecode,1));				
			}
		}
		if(employeecodes!=null){
			codes=employeecodes.split(":",-1);
			scode =codes[0];
			ecode =codes[1];
			if(scode.length()>0){
				jselect.where.addSubcond(new SqlWheresubcond("c3.employeecode",">=",
						scode,1));
			}
			if(ecode.length()>0){
				jselect.where.addSubcond(new SqlWheresubcond("c3.employeecode","<=",
						ecode,1));				
			}
		}
		if(goodscodes!=null){
			codes=goodscodes.split(":",-1);
			scode =codes[0];
			ecode =codes[1];
			if(scode.length()>0){
				jselect.where.addSubcond(new SqlWheresubcond("c4.goodscode",">=",
						scode,1));
			}
			if(ecode.length()>0){
				jselect.where.addSubcond(new SqlWheresubcond("c4.goodscode","<=",
						ecode,1));				
			}
		}
		if(projectcodes!=null){
			codes=projectcodes.split(":",-1);
			scode =codes[0];
			ecode =codes[1];
			if(scode.length()>0){
				jselect.where.addSubcond(new SqlWheresubcond("c5.projectcode",">=",
						scode,1));
			}
			if(ecode.length()>0){
				jselect.where.addSubcond(new SqlWheresubcond("c5.projectcode","<=",
						ecode,1));				
			}
		}
		// Extension ranges use the extcode of the t_sys_ext alias joined to that slot, e1 for ext1
		// through e6 for ext6.
		if(ext1codes!=null){
			codes=ext1codes.split(":",-1);
			scode =codes[0];
			ecode =codes[1];
			if(scode.length()>0){
				jselect.where.addSubcond(new SqlWheresubcond("e1.extcode",">=",
						scode,1));
			}
			if(ecode.length()>0){
				jselect.where.addSubcond(new SqlWheresubcond("e1.extcode","<=",
						ecode,1));				
			}
		}
		if(ext2codes!=null){
			codes=ext2codes.split(":",-1);
			scode =codes[0];
			ecode =codes[1];
			if(scode.length()>0){
				jselect.where.addSubcond(new SqlWheresubcond("e2.extcode",">=",
						scode,1));
			}
			if(ecode.length()>0){
				jselect.where.addSubcond(new SqlWheresubcond("e2.extcode","<=",
						ecode,1));				
			}
		}
		if(ext3codes!=null){
			codes=ext3codes.split(":",-1);
			scode =codes[0];
			ecode =codes[1];
			if(scode.length()>0){
				jselect.where.addSubcond(new SqlWheresubcond("e3.extcode",">=",
						scode,1));
			}
			if(ecode.length()>0){
				jselect.where.addSubcond(new SqlWheresubcond("e3.extcode","<=",
						ecode,1));				
			}
		}
		if(ext4codes!=null){
			codes=ext4codes.split(":",-1);
			scode =codes[0];
			ecode =codes[1];
			if(scode.length()>0){
				jselect.where.addSubcond(new SqlWheresubcond("e4.extcode",">=",
						scode,1));
			}
			if(ecode.length()>0){
				jselect.where.addSubcond(new SqlWheresubcond("e4.extcode","<=",
						ecode,1));				
			}
		}
		if(ext5codes!=null){
			codes=ext5codes.split(":",-1);
			scode =codes[0];
			ecode =codes[1];
			if(scode.length()>0){
				jselect.where.addSubcond(new SqlWheresubcond("e5.extcode",">=",
						scode,1));
			}
			if(ecode.length()>0){
				jselect.where.addSubcond(new SqlWheresubcond("e5.extcode","<=",
						ecode,1));				
			}
		}
		if(ext6codes!=null){
			codes=ext6codes.split(":",-1);
			scode =codes[0];
			ecode =codes[1];
			if(scode.length()>0){
				jselect.where.addSubcond(new SqlWheresubcond("e6.extcode",">=",
						scode,1));
			}
			if(ecode.length()>0){
				jselect.where.addSubcond(new SqlWheresubcond("e6.extcode","<=",
						ecode,1));				
			}
		}
					
		DBTableModel auxdm=SqlExecHelper.doSelect(con,jselect);
		return auxdm;
	}

	//Private Function
	private static void genJSelect(SqlJoinSelect jselect,
			String accyear,String accmonth,String accountid,String fmid,
			String accountsetid)throws Exception{
		
		// Must run on a fresh SqlJoinSelect before any caller conditions, since it adds the tables
		// and the aliases (a, c1 to c5, e1 to e6) that those conditions name.
		jselect.addTable(new SqlTable("t_gl_accountbalance a"));
		
		jselect.addTable(new SqlTable("pub_company c1"));
		// Each lookup table gets its own alias joined to one id column of a, with true passed on
		// every join. The department id is matched against pub_company as c1, separate from c2 for
		// the company id.
		jselect.where.addJoincond(
			new SqlWhereJoincond(
					new SqlWherecolumn("a.deptid"),
					new SqlWherecolumn("c1.companyid"),true));
		jselect.addTable(new SqlTable("pub_company c2"));
		jselect.where.addJoincond(
				new SqlWhereJoincond(
					new SqlWherecolumn("a.companyid"),
					new SqlWherecolumn("c2.companyid"),true));
		jselect.addTable(new SqlTable("pub_employee c3"));
		jselect.where.addJoincond(
				new SqlWhereJoincond(
					new SqlWherecolumn("a.employeeid"),
					new SqlWherecolumn("c3.employeeid"),true));
		jselect.addTable(new SqlTable("pub_goods c4"));
		jselect.where.addJoincond(
				new SqlWhereJoincond(
					new SqlWherecolumn("a.goodsid"),
					new SqlWherecolumn("c4.goodsid"),true));
		jselect.addTable(new SqlTable("pub_project c5"));
		jselect.where.addJoincond(
				new SqlWhereJoincond(
					new SqlWherecolumn("a.projectid"),
					new SqlWherecolumn("c5.projectid"),true));
		
		jselect.addTable(new SqlTable("t_sys_ext e1"));
		jselect.where.addJoincond(
				new SqlWhereJoincond(
					new SqlWherecolumn("a.ext1id"),
					new SqlWherecolumn("e1.extid"),true));
		jselect.addTable(new SqlTable("t_sys_ext e2"));
		jselect.where.addJoincond(
				new SqlWhereJoincond(
					new SqlWherecolumn("a.ext2id"),
					new SqlWherecolumn("e2.extid"),true));
		jselect.addTable(new SqlTable("t_sys_ext e3"));
		jselect.where.addJoincond(
				new SqlWhereJoincond(
					new SqlWherecolumn("a.ext3id"),
					new SqlWherecolumn("e3.extid"),true));
		jselect.addTable(new SqlTable("t_sys_ext e4"));
		jselect.where.addJoincond(
				new SqlWhereJoincond(
					new SqlWherecolumn("a.ext4id"),
					new SqlWherecolumn("e4.extid"),true));
		jselect.addTable(new SqlTable("t_sys_ext e5"));
		jselect.where.addJoincond(
				new SqlWhereJoincond(
					new SqlWherecolumn("a.ext5id"),
					new SqlWherecolumn("e5.extid"),true));
		jselect.addTable(new SqlTable("t_sys_ext e6"));
		jselect.where.addJoincond(
				new SqlWhereJoincond(
					new SqlWherecolumn("a.ext6id"),
					new SqlWherecolumn("e6.extid"),true));
			
		// Each dimension yields an id and a name. Department and extension names get aliases
		// because they would otherwise clash with c2.companyname and with each other as extname.
		// The other names keep their column names.
		jselect.addSelectcolumn("a.deptid");
		jselect.addSelectcolumn("c1.companyname deptname");
		
		jselect.addSelectcolumn("a.companyid");
		jselect.addSelectcolumn("c2.companyname");
		
		jselect.addSelectcolumn("a.employeeid");
		jselect.addSelectcolumn("c3.employeename");
		
		jselect.addSelectcolumn("a.goodsid");
		jselect.addSelectcolumn("c4.goodsname");
		
		jselect.addSelectcolumn("a.projectid");
		jselect.addSelectcolumn("c5.projectname");
		
		jselect.addSelectcolumn("a.ext1id");
		jselect.addSelectcolumn("e1.extname extname1");
		
		jselect.addSelectcolumn("a.ext2id");
		jselect.addSelectcolumn("e2.extname extname2");
		
		jselect.addSelectcolumn("a.ext3id");
		jselect.addSelectcolumn("e3.extname extname3");
		
		jselect.addSelectcolumn("a.ext4id");
		jselect.addSelectcolumn("e4.extname extname4");
		
		jselect.addSelectcolumn("a.ext5id");
		jselect.addSelectcolumn("e5.extname extname5");
		
		jselect.addSelectcolumn("a.ext6id");
		jselect.addSelectcolumn("e6.extname extname6");
				
		// These equality conditions fix the account set, year, month, account and fmid, so every
		// row returned belongs to one account in one period.
		jselect.where("a.accountsetid",accountsetid);
		jselect.where("a.accyear",accyear);
		jselect.where("a.accmonth",accmonth);
		jselect.where("a.accountid",accountid);
		jselect.where("a.fmid",fmid);
		
	}
}
