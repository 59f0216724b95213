/*
 * Builds a sales margin report for the caller's account set from t_sa_inv_rpt_v. The request's
 * second command carries name-value pairs. Each value becomes a where condition, and its prefix
 * picks which dimension columns are selected and grouped by. After the query, each row gets its
 * margin or a notice. The response then carries "+OK", the table, and flags telling the client
 * which dimensions were grouped.
 */
package com.callebex.tfn.saserver.sagrofit;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class SaGrofitRptProcessor extends SmartBaseProcessor
{
	protected String getSmartCommand()
	{
		return "SA:销售毛利分析";
	}
	
	protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception
	{
		// Assumes the request's command at index 1 is a ParamCommand; any other type fails the
		// cast with a ClassCastException.
		ParamCommand pc=(ParamCommand) req.commandAt(1);
		int size=pc.getNvpairs().size();
		SqlSelect sc=new SqlSelect("t_sa_inv_rpt_v");
		// Sales amount is summed net of tax, with nulls counted as zero, so a row with money 117
		// and taxmoney 17 adds 100.
		sc.addSelectcolumn("sum(nvl(money,0)-nvl(taxmoney,0)) money");
		sc.addSelectcolumn("sum(goodsqty) goodsqty");
		sc.addSelectcolumn(" sum(costmoney) costmoney");
		// taxmoney and summary start as placeholders; the loop after the query fills them per row,
		// and taxmoney then holds the margin, not a tax amount.
		sc.addSelectcolumn(" 0 taxmoney");
		sc.addSelectcolumn(" '' summary");
		// Restricts rows to the caller's account set and to non-initial records, treating a null
		// initflag as 0.
		sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=", userinfo.getAccountsetid(), 0));
		sc.where.addSubcond(new SqlWheresubcond("nvl(initflag,0)", "=", "0", 0));
		// Each flag becomes "1" when some parameter value starts with the matching dimension name,
		// and all of them are sent back to the client at the end.
		String istype="0";
		String isgoods="0";
		String isgoodsclass="0";
		String iscustom="0";
		String iscustomclass="0";
		String isarea="0";
		String[] columns={"customname","customcode","goodscode","customid","customclassname","customclassid","areaname","areaid","goodsclassname","goodsclassid","goodsid","goodsname","goodstype"};
		for(int i=0;i<size;i++)
		{
			String value=pc.getNvpairs().get(i).getValue();
			// billtypes only sets its flag and adds no columns or grouping, but it still becomes a
			// where condition like every other value.
			if(value.startsWith("billtypes"))
			{
				istype="1";
			}
			else if(value.startsWith("goodsname"))
			{
				sc.addSelectcolumn("goodsid");
				sc.addSelectcolumn("goodsname");
				sc.addSelectcolumn("goodstype");
				sc.addSelectcolumn("goodscode");
				sc.group(new String[]{"goodsid","goodsname","goodstype","goodscode"});
				isgoods="1";
			}
			else if(value.startsWith("customname"))
			{
				sc.addSelectcolumn("customid");
				sc.addSelectcolumn("customname");
				sc.addSelectcolumn("customcode");
				sc.group(new String[]{"customid","customname","customcode"});
				iscustom="1";
			}
			else if(value.startsWith("customclassname"))
			{
				sc.addSelectcolumn("customclassid");
				sc.addSelectcolumn("customclassname");
				sc.group(new String[]{"customclassid","customclassname"});
				iscustomclass="1";
			}
			else if(value.startsWith("goodsclassname"))
			{
				sc.addSelectcolumn("goodsclassname");
				sc.addSelectcolumn("goodsclassid");
				sc.group(new String[]{"goodsclassname","goodsclassid"});
				isgoodsclass="1";
			}
			else if(value.startsWith("areaname"))
			{
				sc.addSelectcolumn("areaname");
				sc.addSelectcolumn("areaid");
				sc.group(new String[]{"areaname","areaid"});
				isarea="1";
			}
			// the parameter value is added to the where clause as a condition, its value bound
			sc.where.addSubcond(SqlWheresubcond.parse(value));
		}
		String isnull="0";
		// no conditions given: group by every dimension
		if(size==0){
			// With no parameters, only the account set and initflag filters apply, and all 13
			// columns are grouped, so each result row is one distinct combination.
			for(String col:columns){
				sc.addSelectcolumn(col);
				sc.group(col);
			}
			isnull="1";
		}
		DBTableModel dm=SqlExecHelper.doSelect(con, sc);
		// Per row, an empty or "0.00" cost leaves taxmoney at 0 and writes a notice into summary;
		// otherwise taxmoney is money minus costmoney to two decimals, e.g. 100.00 minus 60.00
		// gives 40.00.
		for(int i=0;i<dm.getRowCount();i++)
		{
			String money=dm.getItemValue(i, "money");
			String costmoney=dm.getItemValue(i, "costmoney");
			if(costmoney.equals("")||costmoney.equals("0.00"))
			{
				String summary="当前没有成本无法计算毛利";
				dm.setItemValue(i, "summary", summary);
			}
			else 
			{
				String taxmoney=DecimalHelper.sub(money, costmoney, 2);
				dm.setItemValue(i, "taxmoney", taxmoney);
			}
		}
		// Response order is status string first, then the data table, then the flag parameters.
		resp.addCommand(new StringCommand("+OK"));
		DataCommand dc=new DataCommand();
		if(dm!=null) {
			dc.setDbmodel(dm);
			resp.addCommand(dc);
		}
		// pc is reused for the outgoing ParamCommand, since the request parameters are no longer
		// needed once the query has run.
		pc=new ParamCommand();
		pc.addParam("istype", istype);
		pc.addParam("isgoods", isgoods);
		pc.addParam("isgoodsclass", isgoodsclass);
		pc.addParam("iscustom", iscustom);
		pc.addParam("iscustomclass", iscustomclass);
		pc.addParam("isarea", isarea);
		pc.addParam("isnull", isnull);
		resp.addCommand(pc);
	}
}
