/*
 * Automatically pairs bank journal rows with bank statement rows. The request carries three table
 * models: the journal rows, the statement rows and one rule row. The rule row sets the match
 * fields, the cutoff date and the allowed day gap. Statement rows are indexed on the match fields.
 * Each journal row on or before the cutoff looks up statement rows whose field values equal its
 * own. The first candidate that is unverified, within the cutoff and within the day gap gets a
 * fresh verification number. That number is written to both database rows and both models, and
 * both models are returned after "+OK".
 */
package com.callebex.tfn.cmserver.reconce;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.smartserver.processor.SmartBaseProcessor;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;

// 出纳系统银行自动对账处理
public class ReconceAutoDbprocess extends SmartBaseProcessor {

	protected String getSmartCommand() {
		return "CM:出纳银行自动对账处理";
	}

	protected void onProcess(Connection con,	TUserinfo userinfo,	ClientRequest req, ServerResponse resp) throws Exception {

		DataCommand dc1 = (DataCommand) req.commandAt(1);//从日记账中查询出来的需要对账的数据
		DataCommand dc2 = (DataCommand) req.commandAt(2);//从银行对账账中需要对账的数据
		DataCommand dc3 = (DataCommand) req.commandAt(3);//对账规则,包括日界期和自动对账方案

		DBTableModel journalmodel = dc1.getDbmodel();
		DBTableModel statsmodel = dc2.getDbmodel();
		DBTableModel automodel = dc3.getDbmodel();

		String accstandard = automodel.getItemValue(0,"accstandard");//对账标准，1借借相对，2借贷相反
		String enddate = automodel.getItemValue(0,"enddate");
		String days = automodel.getItemValue(0,"days");

		//根据查询规则生产查询字段
		String[] index = getSearchIndex(automodel);
		// Reused for every journal row; position i always holds the journal value for field
		// index[i], in the order that createIndex was given.
		String[] values = new String[index.length];
		//为statsmodel建立索引
		statsmodel.createIndex(index);

		int[] frs = null;
		int fr = -1;
		String journalbusidate = "";
		String statsbusidate = "";
		String statsid = "";
		String journalid = "";
		String verififlag = "";
		String verifinum = "";
		for(int row=0;row<journalmodel.getRowCount();row++){
			journalbusidate = journalmodel.getItemValue(row,"busidate");
			//判断是否在对账期内
			if(!isReconceDate(enddate, journalbusidate)){
				continue;
			}
			//将查询字段及值放入字符串数组values中
			for(int i=0;i<index.length;i++){
				values[i] = journalmodel.getItemValue(row,index[i]);
				// Under standard "2" (debit against credit) the journal debit is searched against
				// the statement credit column and the journal credit against the statement debit,
				// because the key order stays fixed.
				if(index[i].equals("fmdebit")&&accstandard.equals("2")){
					values[i] = journalmodel.getItemValue(row,"fmcredit");
				}else if(index[i].equals("fmcredit")&&accstandard.equals("2")){
					values[i] = journalmodel.getItemValue(row,"fmdebit");
				}
			}
			// A null or empty result means no statement row has all key fields equal, so the
			// journal row stays unpaired.
			frs = statsmodel.searchByindex(values);
			if(frs==null||frs.length==0)
				continue;
			for(int i=0;i<frs.length;i++){
				fr = frs[i];
				statsid = statsmodel.getItemValue(fr, "statsid");
				// The flag is read from the database under a row lock rather than from the model.
				// A statement row paired by an earlier journal row in this same loop was already
				// updated on this connection, so it is skipped here.
				verififlag = ReconceService.getVerififlag(con,statsid,"2");
				//该笔日数账已核销则不进行核销
				if(verififlag.equals("1"))
					continue;
				//判断是否在对账期内
				statsbusidate = statsmodel.getItemValue(fr,"busidate");
				if(!isReconceDate(enddate, statsbusidate))
					continue;
				//判断是否在对账天数范围内
				if(isReconceDays(journalbusidate,statsbusidate,days)){
					//获取业务单据核销号
					verifinum = ReconceService.getVerifinum(con, userinfo.getOperatedate(), userinfo.getAccountsetid());
					//更新日记账核销标志
					journalid = journalmodel.getItemValue(row,"journalid");
					ReconceService.onUpdateVerifi(con,verifinum,journalid,"1");

					//将更新数据放入journalmodel
					journalmodel.setItemValue(row, "verififlag", "1");
					journalmodel.setItemValue(row, "verifinum", verifinum);
					// The database row was already updated above, so the model row is marked as
					// saved for the client.
					journalmodel.setdbStatus(row, DBTableModel.STATUS_SAVED);

					//更新日数账核销标志
					ReconceService.onUpdateVerifi(con,verifinum,statsid,"2");
					statsmodel.setItemValue(fr, "verififlag", "1");
					statsmodel.setItemValue(fr, "verifinum", verifinum);
					statsmodel.setdbStatus(fr, DBTableModel.STATUS_SAVED);
					// A journal row pairs with at most one statement row; the remaining candidates
					// are left for later journal rows.
					break;
				}
			}
		}
		//向resp返回数据
		DataCommand dcx1 = new DataCommand();
		DataCommand dcx2 = new DataCommand();
		dcx1.setDbmodel(journalmodel);
		dcx2.setDbmodel(statsmodel);
		// The client reads the status first, then the updated journal model, then the statement
		// model.
		resp.addCommand(new StringCommand("+OK"));
		resp.addCommand(dcx1);
		resp.addCommand(dcx2);
	}

	//根据查询规则生产查询字段
	private String[] getSearchIndex(DBTableModel automodel) throws Exception{

		// Each flag counts only when it equals "1"; any other value leaves its field out of the
		// key.
		String isbusi = automodel.getItemValue(0,"isbusi");
		String issettle = automodel.getItemValue(0,"issettle");
		String issettno = automodel.getItemValue(0,"issettno");
		String[] index = null;

		if(isbusi.equals("1")){
			if(issettle.equals("1")&&issettno.equals("1")){
				index = new String[] {"busidate","settleid","settleno","fmdebit","fmcredit"};
			}else if(issettle.equals("1")){
				index = new String[] {"busidate","settleid","fmdebit","fmcredit"};
			}else if(issettno.equals("1")){
				index = new String[] {"busidate","settleno","fmdebit","fmcredit"};
			}else{
				index = new String[] {"busidate","fmdebit","fmcredit"};
			}
		}else{
			if(issettle.equals("1")&&issettno.equals("1")){
				index = new String[] {"settleid","settleno","fmdebit","fmcredit"};
			}else if(issettle.equals("1")){
				index = new String[] {"settleid","fmdebit","fmcredit"};
			}else if(issettno.equals("1")){
				index = new String[] {"settleno","fmdebit","fmcredit"};
			}else{
				index = new String[] {"fmdebit","fmcredit"};
			}
		}

		// The amount columns always close the key. For example, isbusi "0", issettle "1" and
		// issettno "0" give {settleid, fmdebit, fmcredit}.
		return index;
	}

	//判断日记帐日期是否在对账日期内
	private boolean isReconceDate(String enddate,String busidate) throws Exception{

		// Both values are cut to the first ten characters and stripped of dashes, so a "yyyy-MM-dd
		// hh:mm:ss" value becomes yyyyMMdd and compares as a number. A business date equal to the
		// cutoff passes.
		if(enddate.length()>10)
			enddate = enddate.substring(0,10);
		if(busidate.length()>10)
			busidate = busidate.substring(0,10);
		String enddatenum = enddate.replace("-","");
		String busidatenum = busidate.replace("-","");
		//比较两个日期字符串的大小。
		if(DecimalHelper.comparaDecimal(busidatenum,enddatenum)>0)
			return false;
		else
			return true;

	}

	//判断日记帐日期与日数账日期的天数差判断是否在对账期内
	private boolean isReconceDays(String journaldate,String statsdate,String days) throws Exception{

		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		Date jdate = myFormatter.parse(journaldate);
		Date sdate = myFormatter.parse(statsdate);

		//计算两个日期之间相隔天数
		long day = (jdate.getTime()-sdate.getTime()) / (24*60*60*1000);
		day = Math.abs(day);
		String balance = String.valueOf(day);

		if(DecimalHelper.comparaDecimal(balance,days)>0)
			return false;
		else
			return true;
	}

}
