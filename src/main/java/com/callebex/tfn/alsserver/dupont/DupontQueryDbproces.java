/*
 * Builds a one-row DuPont analysis result for the caller's account set, a year, a month and a
 * trade. Each configured item from t_als_dupont_item, taken in ordernum order, has its genlogic
 * formula evaluated through AnalysisProc. The result is normalised and then written into every
 * "amount_" column that an indexed mapping model links to the item's name. The filled model is
 * returned after "+OK".
 */
package com.callebex.tfn.alsserver.dupont;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.als.dupont.dbmodel.DupontDBMode;
import com.callebex.tfn.alsserver.common.AnalysisProc;

import java.sql.Connection;

/**
 * <p>
 * Description:杜邦分析
 * </p>
 */
public class DupontQueryDbproces extends SmartBaseProcessor {

	@Override
	protected String getSmartCommand() {

		return "ALS:查询杜邦分析";
	}

	@Override
	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {

		// Year, month and trade come from request commands 1 to 3; the account set comes from the
		// logged-in user.
		String accyear=((StringCommand)req.commandAt(1)).getString();
		String accmonth=((StringCommand)req.commandAt(2)).getString();
		String acctrade=((StringCommand)req.commandAt(3)).getString();
		String accountsetid=userinfo.getAccountsetid();
		//得到一个手动刷关联字段的分析数据模型
		DBTableModel alsmodel=(new DupontDBMode()).getDupontDBModel(acctrade,false,true);
		// Every value below is written to row 0, so that row must exist before the loop.
		alsmodel.appendRow();  //杜邦分析只需要一行数据
		//读取杜邦分析设置表数据模型
		DBTableModel itemmodel=getDupontConfDbmodel(con, accountsetid);
		//创建一个帮助判断关联字段的数据模型及索引类
		DBTableModel tempmodel=(new DupontDBMode()).getCorrespondRelateDbmodel(acctrade);
		// Indexing on dupontcharname lets searchByindex find the mapping rows by item name.
		tempmodel.createIndex(new String[]{"dupontcharname"});
		//创建分析类的实例
		AnalysisProc proc=new AnalysisProc(con, accountsetid, accyear, accmonth);
		
		String itemname="";
		String colname="";
		String genlogic="";  //公式的逻辑类型
		String alsvalue="";
		// A one-element key array is reused for each lookup; its single slot matches the single
		// indexed column.
		String[] indexvalue=new String[1];
		int []frs=null;
		for ( int row = 0; row < itemmodel.getRowCount(); row++) {
			//获得杜邦分析科目
			itemname=itemmodel.getItemValue(row, "dupontitem");
			genlogic=itemmodel.getItemValue(row, "genlogic");
			alsvalue=proc.getAnslysisvalue(genlogic);
			// A result starting with "info" or "error" is shown as "0.00", and so is any value
			// that comparaDecimal reports equal to "0".
			if(alsvalue.startsWith("info") || alsvalue.startsWith("error")){
				alsvalue="0.00";
			} else  {
				if (DecimalHelper.comparaDecimal(alsvalue, "0")==0) {
					alsvalue="0.00";
				}
			}
			indexvalue[0]=itemname;
			//找到相关联的字段
			frs=tempmodel.searchByindex(indexvalue);
			// Items with no linked column are skipped, so their value is not written anywhere.
			if (frs==null || frs.length==0) {
				continue;
			}   
			// One item may feed several columns, and each gets the same value. If two items map to
			// the same column, the later one in ordernum order overwrites the earlier.
			for (int i = 0; i < frs.length; i++) {
				colname=tempmodel.getItemValue(frs[i], "dupontcolname");
				alsmodel.setItemValue(0,"amount_"+colname, alsvalue);
			}
		}
		//返回结果
		DataCommand dc=new DataCommand();
		dc.setDbmodel(alsmodel);
		resp.addCommand(new StringCommand("+OK"));
		resp.addCommand(dc);
	}
	
	/**获得保存在数据库中的分析数据表数据模型**/
	private DBTableModel getDupontConfDbmodel( Connection con , String accountsetid) throws Exception{
		SqlSelect  select=new SqlSelect("t_als_dupont_item");
		select.addSelectcolumn("*");
		select.where("accountsetid", accountsetid);
		select.orderAsc("ordernum");
		return SqlExecHelper.doSelect(con, select);
	}
	

}
