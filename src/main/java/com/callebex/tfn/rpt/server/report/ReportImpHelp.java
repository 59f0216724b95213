/*
 * Maps a chart-of-accounts template name to a pacname code and to the list of report names that
 * belong to that template, using fixed string comparisons. The constructor takes one template
 * name, resolves its pacname through getPacName and stores the report list in rptmap under that
 * pacname, so an instance holds at most one entry. Callers then pass a pacname to getRptList,
 * normally the one getPacName returns for the same template name.
 */
package com.callebex.tfn.rpt.server.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Category;

/**
 * 根据新模板编号，决定导入哪些表的报表。
 * 事实上这些表的导入全部是在代码中写死的，每一个模板和这个模板对应的报表，只能参照这个方法里写的修改
 */
public class ReportImpHelp {
	/**
	 * Records template names that neither if-chain recognises.
	 */
	Category logger = Category.getInstance(ReportImpHelp.class);
	HashMap<String, List<String>> rptmap = new HashMap<String, List<String>>();
	
	public ReportImpHelp(String acctmpname){
		rptmap.clear();
		loadRptMap(acctmpname);
	}
	
	/**
	 *  acctmpname 新模板种类名称，不同的模板有不同的报表
	 */
	private void loadRptMap(String acctmpname){

		// The pacname is resolved first so the list is stored under the same key that getPacName
		// gives callers. A null name throws NullPointerException inside getPacName, before
		// anything is stored.
		String pacname =getPacName(acctmpname);
		
		// The list stays empty when the name matches no branch, and it is still stored below.
		List<String> lis=new ArrayList<String>();

		// Matching uses equals on the exact string, so any difference in wording, spacing or
		// full-width brackets falls through to the else branch.
		if(acctmpname.equals("2001年企业会计制度")){//2001
			lis.add("利润表");
			lis.add("利润分配表");
			lis.add("所有者权益（或股东权益）增加变动表");
			lis.add("资产负债表");
		}else if(acctmpname.equals("2007年新会计准则")){//2007新准则
			lis.add("利润表");
			lis.add("所有者权益变动表");
			lis.add("资产负债表");
		}else if(acctmpname.equals("2011年新农保基金核算办法")){
			lis.add("收支表");
			lis.add("资产负债表");
		}else if(acctmpname.equals("2011年医院会计制度")){
			lis.add("财政补助收支情况表（2001年医疗会计制度）");
			lis.add("临床服务类科室全成本表");
			lis.add("收入费用明细表（2001年医疗会计制度）");
			lis.add("收入费用总表（2001年医院会计制度）");
			lis.add("医院各科室直接成本表");
			lis.add("医院临床服务类科室全成本构成分析表");
			lis.add("资产负债表");
		} else if(acctmpname.equals("2013年小企业会计准则")){
			lis.add("存货披露");
			lis.add("短期投资披露");
			lis.add("利润表");
			lis.add("利润分配表");
			lis.add("应付职工薪酬明明细表");
			lis.add("应交税费明细表");
			lis.add("应收账款披露");
			lis.add("资产负债表");
		} else if (acctmpname.equals("典当行业新会计准则")) { 	
			lis.add("利润表");
			lis.add("所有者权益变动表");
			lis.add("资产负债表");
		}else if (acctmpname.equals("高等学校会计制度")) {
			lis.add("基建投资表");
			lis.add("收入费用表");
			lis.add("预算支出表");
			lis.add("资产负债表");
		}else if (acctmpname.equals("个体工商户会计制度")) {
			lis.add("留存利润表");
			lis.add("应税所得表");
			lis.add("资产负债表");
		} else if(acctmpname.equals("工会会计制度")){
			lis.add("利润表");
			lis.add("所有者权益变动表");
			lis.add("资产负债表");
		} else if(acctmpname.equals("行政单位会计制度")){
			lis.add("比较资产负债表");
			lis.add("汇总资产负债表工作底稿");
			lis.add("经营支出明细表");
			lis.add("往来款项明细表");
			lis.add("行政基金冲减情况表");
			lis.add("行政账户发生额余额");
			lis.add("资产负债表");
		} else if (acctmpname.equals("基层医疗卫生机构")) {
			lis.add("财政补助明细表");
			lis.add("净资产变动表");
			lis.add("收入支出总表");
			lis.add("业务收支明细表");
			lis.add("资产负债表");
		} else if(acctmpname.equals("民间非盈利组织会计制度")){
			lis.add("业务活动表");
			lis.add("资产负债表");
		} else if (acctmpname.equals("农村集体经济组织会计制度")) {
			lis.add("收益及收益分配表");
			lis.add("资产负债表");
		} else if(acctmpname.equals("事业单位会计制度")){
			lis.add("经营支出明细表");
			lis.add("事业单位科目余额表");
			lis.add("事业基金增减情况表");
			lis.add("事业计划完成情况分析表");
			lis.add("事业收支分析情况表（事业单位会计制度）");
			lis.add("事业预算支出执行情况分析表");
			lis.add("事业支出明细表");
			lis.add("事业专项资金收支表");
			lis.add("专项资金收支分析表");
			lis.add("资产负债表");
		} else if(acctmpname.equals("小企业会计制度")){
			lis.add("利润表");
			lis.add("资产负债表");
		} else {
			// An unrecognised name is logged here and again in getPacName, and the empty list ends
			// up mapped under the empty pacname.
			logger.error("不支持的科目模板类型"+acctmpname);
		}


		rptmap.put(pacname, lis);
		
	}
	
	
	/**
	 * 由会计科目模板类型，查询会计科目模板名称
	 * @param acctmpname
	 */
	public String getPacName(String acctmpname){
		// Returns the empty string after logging for any name without a branch. The branches must
		// stay in step with loadRptMap so that each template's report list is stored under its
		// pacname.
		String pacname="";
		
		if(acctmpname.equals("2001年企业会计制度")){
			pacname="erpacc2001";
		}else if(acctmpname.equals("2007年新会计准则")){//2007新准则
			pacname="newerpacc2007";
		}else if(acctmpname.equals("2011年新农保基金核算办法")){
			pacname="newagrinsacc2011";
		}else if(acctmpname.equals("2011年医院会计制度")){
			pacname="hospacc2011";
		}else if(acctmpname.equals("2013年小企业会计准则")){
			pacname="smaerpacc2013";
		} else if (acctmpname.equals("典当行业新会计准则")) {
			pacname = "newpawnacc";
		} else if (acctmpname.equals("高等学校会计制度")) {
			pacname = "highschacc";
		}else if (acctmpname.equals("个体工商户会计制度")) {
			pacname = "indivbusacc";
		} else if(acctmpname.equals("工会会计制度")){
			pacname="traduniacc";
		} else if(acctmpname.equals("行政单位会计制度")){
			pacname="adminunitacc";
		} else if (acctmpname.equals("基层医疗卫生机构")) {
			pacname="basichealinstacc";
		} else if(acctmpname.equals("民间非盈利组织会计制度")){
			pacname="folknoproorgacc";
		} else if (acctmpname.equals("农村集体经济组织会计制度")) {
			pacname="rceoacc";
		} else if(acctmpname.equals("事业单位会计制度")){
			pacname="busiunitacc";
		} else if(acctmpname.equals("小企业会计制度")){
			pacname="smaerpacc";
		} else {
			logger.error("不支持的科目模板类型"+acctmpname);
		}
		
		return pacname;
	}
	
	/**
	 * HashMap.get returns null for any pacname other than the one loaded by the constructor. For
	 * an unrecognised template, the empty pacname returns an empty list.
	 */
	public List<String> getRptList(String pacname){
		return rptmap.get(pacname);
	}
}
