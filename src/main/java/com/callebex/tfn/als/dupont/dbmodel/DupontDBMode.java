package com.callebex.tfn.als.dupont.dbmodel;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class DupontDBMode {
	
	public DupontDBMode(){
		
	}
	
	/**
	 * Builds the column layout in a fixed order: the six ratio columns, then the five
	 * audit-subject columns, then the per-standard subject columns, and for printing the year and
	 * period columns last. isQuery is passed as the flag that drops the name columns, so a query
	 * model holds only the amount_ columns.
	 */
	public  DBTableModel getDupontDBModel(String acctrade,boolean isPrint,boolean isQuery){
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		String[] charnames = null;
		String[] colnames = null;
		charnames = new String[]{"权益净利率","总资产净利率","权益乘数","销售净利率","资金周转率","资产负债率"};
		colnames = new String[]{"a_jzcsyl","b_zzcjll","b_qycs","c_xsjlv","c_zjzzl","c_zcfzl"};
		
		// Only the ratio group is built with isacol true, so only its amount_ columns are varchar;
		// every other amount_ column is numeric.
		createDBColumnDisplayInfo(cols, charnames, colnames, isQuery,true);
		charnames = getDupontAlscharnames(acctrade);
		colnames = getDupontAlscolnames(acctrade);
		createDBColumnDisplayInfo(cols, charnames, colnames, isQuery,false);
		
		charnames = getDupontCharnames(acctrade);
		colnames = getDupontColnames(acctrade);
		// For an acctrade not listed in getDupontColnames this adds nothing, because the helper
		// returns early on null column names.
		createDBColumnDisplayInfo(cols, charnames, colnames, isQuery,false);
		
		// alsyear and alsmonth come after every amount_ column, so they are the last two columns
		// of a print model.
		if(isPrint){
			DBColumnDisplayInfo info = null;
			info = new DBColumnDisplayInfo("alsyear","number","年");
			cols.add(info);
			info = new DBColumnDisplayInfo("alsmonth","number","期");
			cols.add(info);
		}
		return  new DBTableModel(cols);
	}
	
	/**
	 * @param isPrint  为 true 时只生成 amount_ 列
	 * @param isacol   是否是A 列
	 */
	private void createDBColumnDisplayInfo(Vector<DBColumnDisplayInfo> cols,String[] charnames,String[] colnames,boolean isPrint,boolean isacol){
		// Null or empty column names add no columns. charnames is read by the same index as
		// colnames, so it must be at least as long or the loop throws
		// ArrayIndexOutOfBoundsException.
		if(colnames==null || colnames.length==0) return;
		DBColumnDisplayInfo info = null;
		for (int i = 0; i < colnames.length; i++) {
			// The name column is disabled but still focusable.
			if(!isPrint){
				info = new DBColumnDisplayInfo(colnames[i],"varchar",charnames[i]);
				info.setEnable(false);
				info.setFocusable(true);
				cols.add(info);
			}
			
			// Every input entry always yields one amount_ column, named by prefixing both the
			// column name and the display name, e.g. c_zcfzl becomes amount_c_zcfzl.
			if(isacol){
				info = new DBColumnDisplayInfo("amount_"+colnames[i],"varchar","amount_"+charnames[i]);
				info.setReadonly(true);
				cols.add(info);
			}else{
				info = new DBColumnDisplayInfo("amount_"+colnames[i],"number","amount_"+charnames[i]);
				// Two decimals with thousands grouping, e.g. 1234567.5 shows as 1,234,567.50.
				info.setNumberDisplayformat("#,##0.00");
				info.setReadonly(true);
				cols.add(info);
			}
			
		}
	}
	
	/**
	 * 取得杜邦关联 数据模型
	 */
	public DBTableModel getCorrespondRelateDbmodel(String acctrade){
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("dupontcharname","varchar");
		infos.add(col);
		col = new DBColumnDisplayInfo("dupontcolname","varchar");
		infos.add(col);
		
		// Two-column lookup from display name to column name. The rows for the per-standard
		// subjects come first, then the five audit-subject rows.
		DBTableModel dm = new DBTableModel(infos);
		dm.clearAll();
		String[] charnames = getDupontCharnames(acctrade);
		String[] colnames = getDupontColnames(acctrade);
		// getDupontCharnames returns null for an acctrade it does not list, and this loop
		// dereferences the result, so acctrade must be one of the listed standards.
		for (int i = 0; i < charnames.length; i++) {
			dm.appendRow();
			dm.setItemValue(i, "dupontcharname", charnames[i]);
			dm.setItemValue(i, "dupontcolname", colnames[i]);
		}
		
		
		charnames = getDupontAlscharnames(acctrade);
		// getDupontAlscolnames ignores its argument, so passing null still returns the same five
		// names.
		colnames = getDupontAlscolnames(null);
		// The second group of rows is written from offset r. For the 2013 small-enterprise
		// standard, 36 subject rows come first, so the audit-subject rows land at indexes 36 to
		// 40.
		int r = dm.getRowCount();
		for (int i = 0; i < charnames.length; i++) {
			dm.appendRow();
			dm.setItemValue(i+r, "dupontcharname", charnames[i]);
			dm.setItemValue(i+r, "dupontcolname", colnames[i]);
		}
		return dm;
	}
	
	/**
	 * 获取审计科目的名称（用于杜邦分析）
	 */
	private String[] getDupontAlscharnames(String acctrade){
		// acctrade must not be null because equals is called on it. Matching is exact, with no
		// trimming or case folding.
		String[] names = null;
		// Every branch returns five names that line up by position with the five columns from
		// getDupontAlscolnames. Revenue appears twice because both d_yysr_1 and d_yysr_2 are
		// labelled with it.
		if(acctrade.equals("2011年新农保基金核算办法")){
			names = new String[]{"基金结余","基金收入","基金收入","资产总额","负债总额"};
		}else if(acctrade.equals("2011年医院会计制度")){
			names = new String[]{"本期科教项目结转（余）","医疗收入","医疗收入","资产总额","负债总额"};
		}else if(acctrade.equals("高等学校会计制度")){
			names = new String[]{"本期盈余","收入","收入","资产总额","负债总额"};
		}else if(acctrade.equals("个体工商户会计制度")){
			names = new String[]{"本年应税所得","营业收入","营业收入","资产总额","负债总额"};
		}else if(acctrade.equals("基层医疗卫生机构")){
			names = new String[]{"结余分配","收入","收入","资产总额","负债总额"};
		}else{
			// Any standard not named above, including the enterprise standards, falls back to the
			// profit-based labels.
			names = new String[]{"净利润","营业收入","营业收入","资产总额","负债总额"};
		}
		
		return names;
	}
	
	
	/**
	 * Always returns the same five names in the same order, whatever acctrade is. The name arrays
	 * in getDupontAlscharnames depend on that order.
	 */
	private String[] getDupontAlscolnames(String acctrade){
		return new String[]{"d_jlr","d_yysr_1","d_yysr_2","d_zcze","d_fzze"};
	}
	
	/**
	 * 取得杜邦 分析对应的科目名称
	 */
	private String[] getDupontCharnames(String acctrade){
		// Returns null when acctrade matches none of the listed standards. Each branch must match
		// the branch for the same standard in getDupontColnames in both length and order, because
		// callers pair the two arrays by index.
		String[] charnames = null;
		// The first seven names in every branch are the summary items: income, other income,
		// costs, current and non-current assets, and current and non-current liabilities. The
		// detail items follow.
		if(acctrade.equals("2007年新会计准则")){
			charnames = new String[]{"营业收入","其他收益","各项成本费用",
					"流动资产","非流动资产","流动负债","非流动负债",
					"营业成本","销售费用","管理费用","所得税费用","财务费用","营业税金及附加","其他支出",
					"货币资金","交易性金融资产","应收款项","存货","其他流动资产",
					"可供出售金融资产","持有至到期投资","长期应收款","长期股权投资","投资性房地产",
					"固定资产","在建工程","工程物资","固定资产清理","生产性生物资产","油气资产","无形资产",
					"开发支出","商誉","长期待摊费用","递延所得税资产","其他非流动资产",
					"短期借款","交易性金融负债","应付款项","其他流动负债","长期借款","应付债券","长期应付款",
					"专项应付款","预计负债","递延所得税负债","其他非流动负债"};
		}else if(acctrade.equals("2013年小企业会计准则")){
			charnames = new String[]{"营业收入","其他收益","各项成本费用",
					"流动资产","非流动资产","流动负债","非流动负债",
					"营业成本","销售费用","管理费用","所得税费用","财务费用","营业税金及附加","其他支出",
					"货币资金","交易性金融资产","应收款项","存货","其他流动资产",
					"长期投资","固定资产","在建工程","工程物资","固定资产清理","生产性生物资产","无形资产",
					"开发支出","长期待摊费用","其他非流动资产",
					"短期借款","应付款项","其他流动负债","长期借款","长期应付款","递延收益",
					"其他非流动负债"};
		}else if(acctrade.equals("2001年企业会计制度")){
			charnames = new String[]{"营业收入","其他收益","各项成本费用",
					"流动资产","非流动资产","流动负债","非流动负债",
					"主营业务成本","营业费用","管理费用","财务费用","所得税费用",
					"其他支出","货币资金","短期投资","应收款项","待摊费用","存货",
					"其他流动资产","长期投资","固定资产","在建工程","工程物资","固定资产清理","生产性生物资产","无形资产",
					"递延所得税借项","长期待摊费用",
					"其他长期资产","短期借款","应付款项","其他流动负债","预提费用","预计负债","长期借款",
					"应付债券","长期应付款","专项应付款","递延税款贷项","其他长期负债"};
		}else if(acctrade.equals("小企业会计制度")){
			charnames = new String[]{"营业收入","其他收益","各项成本费用",
					"流动资产","非流动资产","流动负债","非流动负债",
					"主营业务成本","营业费用","管理费用","财务费用","所得税费用",
					"其他支出","货币资金","短期投资","应收款项","待摊费用","存货",
					"其他流动资产","长期投资","固定资产","在建工程","工程物资","固定资产清理","生产性生物资产","无形资产",
					"长期待摊费用","其他长期资产","短期借款","应付款项","其他流动负债","预计负债","长期借款",
					"应付债券","长期应付款","其他长期负债"};
		}else if(acctrade.equals("2011年新农保基金核算办法")){
			charnames = new String[]{"基金收入","其他收益","基金支出","流动资产","非流动资产","流动负债","非流动负债",
					"养老金待遇支出","转移支出","补助下级支出","上解上级支出","其他支出","库存现金","财政专户存储","支出户存款","暂付款",
					"债券投资","暂收款"};
		}else if(acctrade.equals("2011年医院会计制度")){
			charnames = new String[]{"医疗收入","其他收益","各项成本费用","流动资产","非流动资产","流动负债","非流动负债",
					"医疗业务成本","财政项目补助支出","科教项目成本","管理费用","货币资金","短期投资","财政应返还额度",
					"应收款项","存货","待摊费用","一年内到期的长期债权投资","长期投资","固定资产","在建工程","固定资产清理",
					"无形资产","长期待摊费用","待处理财产损溢","短期借款","应付款项","预提费用","一年内到期的长期负债",
					"长期借款","长期应付款"};
		}else if(acctrade.equals("典当行业新会计准则")){
			charnames = new String[]{"营业收入","其他收益","各项成本费用","流动资产","非流动资产","流动负债","非流动负债",
					"营业税金及附加","业务及管理费","资产减值损失","营业外支出","所得税费用","货币资金","交易性金融资产",
					"衍生金融资产","买入返售金融资产","应收款项","存货","发放贷款和垫款","可供出售金融资产",
					"持有至到期投资","长期股权投资","固定资产","无形资产","递延所得税资产","其他资产","短期借款",
					"交易性金融负债","衍生金融负债","卖出回购金融资产款","应付账款","长期借款","预计负债",
					"递延所得税负债","其他负债"};
		}else if(acctrade.equals("高等学校会计制度")){
			charnames = new String[]{"收入","其他收益","费用","流动资产","非流动资产","流动负债","非流动负债",
					"教学费用","科研费用","其他业务费用","后勤费用","管理费用","财务费用","其他费用","货币资金",
					"财政应返还额度","应收款项","存货","对外投资","固定资产","无形资产","待处理财产损益","短期借款",
					"应付款项","长期借款","长期应付款"};
		}else if(acctrade.equals("个体工商户会计制度")){
			charnames = new String[]{"营业收入","其他收益","各项成本费用",
					"流动资产","非流动资产","流动负债","非流动负债",
					"营业成本","营业税金","营业费用","营业外收支","现金","银行存款",
					"应收款项","存货","待摊费用","待处理财产损失","固定资产","在建工程","无形资产","借入款项",
					"应付款项","应付工资","未交税金"};
		}else if(acctrade.equals("工会会计制度")){
			charnames = new String[]{"营业收入","其他收益","各项成本费用",
					"流动资产","非流动资产","流动负债","非流动负债",
					"营业成本","销售费用","管理费用","财务费用","营业税金及附加","资产减值损失","所得税费用",
					"营业外支出","货币资金","交易性金融资产","应收款项","存货","一年内到期的非流动资产",
					"其他流动资产","可供出售金融资产","持有至到期投资","长期应收款","长期股权投资",
					"投资性房地产","固定资产","在建工程","工程物资","固定资产清理","生产性生物资产",
					"油气资产","无形资产","开发支出","商誉","长期待摊费用","递延所得税资产","其他非流动资产","短期借款",
					"交易性金融负债","应付款项","一年内到期的非流动负债","其他流动负债","长期借款",
					"应付债券","长期应付款","专项应付款","预计负债","递延所得税负债","其他非流动负债"};
		}else if(acctrade.equals("基层医疗卫生机构")){
			charnames = new String[]{"收入","其他收益","支出","流动资产","非流动资产","流动负债","非流动负债",
					"财政补助收入","上级补助收入","医疗卫生支出","财政基建设备补助支出","其他支出","货币资金","财政应返还额度",
					"应收医疗款","其他应收款","库存物资","待摊支出","固定资产","在建工程","无形资产","借入款","待结算医疗款",
					"应缴款项","应付账款"};
		}
			
			
		return charnames;
	}
	
	/**
	 * Uses the same standards as getDupontCharnames and likewise returns null for any other
	 * acctrade. Reordering, adding or removing a name here needs the same change in the matching
	 * name branch.
	 */
	private String[] getDupontColnames(String acctrade){
		String[] colnames = null;
		// The first seven columns carry the e_ prefix. The detail columns are grouped by the f1_
		// to f5_ prefixes in the order the names list them.
		if(acctrade.equals("2007年新会计准则")){
			colnames = new String[]{
								   "e_yysr",//营业收入
								   "e_qtsy",//其他收益
								   "e_gxcbfy",//各项成本费用
								   "e_ldzc",//流动资产
								   "e_fldzc",//非流动资产
								   "e_ldfz",//流动负债
								   "e_fldfz",//非流动负债
								   "f1_yycb",//营业成本
								   "f1_xsfy",//销售费用
								   "f1_glfy",//管理费用
								   "f1_sdsfy",//所得税费用
								   "f1_cwfy",//财务费用
								   "f1_yysjjfj",//营业税金及附加
								   "f1_qtzc",//其他支出
								   "f2_hbzj",//货币资金
			   					   "f2_jyxjrzc",//交易性金融资产
								   "f2_yskx",//应收款项
								   "f2_ch",//存货
								   "f2_qtldzc",//其他流动资产
								   "f3_kgcsjrzc",//可供出售金融资产
								   "f3_cyzdqtz",//持有至到期投资
								   "f3_cqysk",//长期应收款
								   "f3_cqgqtz",//长期股权投资
								   "f3_tzxfdc",//投资性房地产
								   "f3_gdzc",//固定资产
								   "f3_zjgc",//在建工程
								   "f3_gcwz",//工程物资
								   "f3_gdzcql",//固定资产清理
			   					   "f3_scxswzc",//生产性生物资产
								   "f3_yqzc",//油气资产
								   "f3_wxzc",//无形资产
								   "f3_kfzc",//开发支出
								   "f3_sy",//商誉
								   "f3_cqdtfy",//长期待摊费用
								   "f3_dysdszc",//递延所得税资产
								   "f3_qtfldzc",//其他非流动资产
			   					   "f4_dqjk",//短期借款
								   "f4_jyxjrfz",//交易性金融负债
								   "f4_yfkx",//应付款项
								   "f4_qtldfz",//其他流动负债
								   "f5_cqjk",//长期借款
								   "f5_yfzq",//应付债券
								   "f5_cqyfk",//长期应付款
								   "f5_zxyfk",//专项应付款
								   "f5_yjfz",//预计负债
								   "f5_dysdsfz",//递延所得税负债
								   "f5_qtfldfz",//其他非流动负债
								   };
		}else if(acctrade.equals("2013年小企业会计准则")){
			colnames = new String[]{
					   "e_yysr",//营业收入
					   "e_qtsy",//其他收益
					   "e_gxcbfy",//各项成本费用
					   "e_ldzc",//流动资产
					   "e_fldzc",//非流动资产
					   "e_ldfz",//流动负债
					   "e_fldfz",//非流动负债
					   "f1_yycb",//营业成本
					   "f1_xsfy",//销售费用
					   "f1_glfy",//管理费用
					   "f1_sdsfy",//所得税费用
					   "f1_cwfy",//财务费用
					   "f1_yysjjfj",//营业税金及附加
					   "f1_qtzc",//其他支出
					   "f2_hbzj",//货币资金
   					   "f2_jyxjrzc",//交易性金融资产
					   "f2_yskx",//应收款项
					   "f2_ch",//存货
					   "f2_qtldzc",//其他流动资产
					   "f3_cqtz",//长期投资
					   "f3_gdzc",//固定资产
					   "f3_zjgc",//在建工程
					   "f3_gcwz",//工程物资
					   "f3_gdzcql",//固定资产清理
	   					   "f3_scxswzc",//生产性生物资产
					   "f3_wxzc",//无形资产
					   "f3_kfzc",//开发支出
					   "f3_cqdtfy",//长期待摊费用
					   "f3_qtfldzc",//其他非流动资产
	   					   "f4_dqjk",//短期借款
					   "f4_yfkx",//应付款项
					   "f4_qtldfz",//其他流动负债
					   "f5_cqjk",//长期借款
					   "f5_cqyfk",//长期应付款
					   "f5_dysy",//递延收益
					   "f5_qtfldfz",//其他非流动负债
			};
		}else if(acctrade.equals("2001年企业会计制度")){
			colnames = new String[]{
					   "e_yysr",//营业收入
					   "e_qtsy",//其他收益
					   "e_gxcbfy",//各项成本费用
					   "e_ldzc",//流动资产
					   "e_fldzc",//非流动资产
					   "e_ldfz",//流动负债
					   "e_fldfz",//非流动负债
					   "f1_zyywcb",//主营业务成本
					   "f1_yyfy",//营业费用
					   "f1_glfy",//管理费用
					   "f1_cwfy",//财务费用
					   "f1_sdsfy",//所得税费用
					   "f1_qtzc",//其他支出
					   "f2_hbzj",//货币资金
   					   "f2_dqtz",//短期投资
					   "f2_yskx",//应收款项
					   "f2_dtfy",//待摊费用
					   "f2_ch",//存货
					   "f2_qtldzc",//其他流动资产
					   "f3_cqtz",//长期投资
					   "f3_gdzc",//固定资产
					   "f3_zjgc",//在建工程
					   "f3_gcwz",//工程物资
					   "f3_gdzcql",//固定资产清理
	   					   "f3_scxswzc",//生产性生物资产
					   "f3_wxzc",//无形资产
					   "f3_dysdsjx",//递延所得税借项
					   "f3_cqdtfy",//长期待摊费用
					   "f3_qtcqzc",//其他长期资产
	   					   "f4_dqjk",//短期借款
					   "f4_yfkx",//应付款项
					   "f4_qtldfz",//其他流动负债
					   "f5_ytfy",//预提费用
					   "f5_yjfz",//预计负债
					   "f5_cqjk",//长期借款
					   "f5_yfzq",//应付债券
					   "f5_cqyfk",//长期应付款
					   "f5_zxyfk",//专项应付款
					   "f5_dysdsdx",//递延税款贷项
					   "f5_qtcqfz",//其他长期负债
			};
		}else if(acctrade.equals("小企业会计制度")){
			colnames = new String[]{
					   "e_yysr",//营业收入
					   "e_qtsy",//其他收益
					   "e_gxcbfy",//各项成本费用
					   "e_ldzc",//流动资产
					   "e_fldzc",//非流动资产
					   "e_ldfz",//流动负债
					   "e_fldfz",//非流动负债
					   "f1_zyywcb",//主营业务成本
					   "f1_yyfy",//营业费用
					   "f1_glfy",//管理费用
					   "f1_cwfy",//财务费用
					   "f1_sdsfy",//所得税费用
					   "f1_qtzc",//其他支出
					   "f2_hbzj",//货币资金
  					   "f2_dqtz",//短期投资
					   "f2_yskx",//应收款项
					   "f2_dtfy",//待摊费用
					   "f2_ch",//存货
					   "f2_qtldzc",//其他流动资产
					   "f3_cqtz",//长期投资
					   "f3_gdzc",//固定资产
					   "f3_zjgc",//在建工程
					   "f3_gcwz",//工程物资
					   "f3_gdzcql",//固定资产清理
	   					   "f3_scxswzc",//生产性生物资产
					   "f3_wxzc",//无形资产
					   "f3_cqdtfy",//长期待摊费用
					   "f3_qtcqzc",//其他长期资产
	   					   "f4_dqjk",//短期借款
					   "f4_yfkx",//应付款项
					   "f4_qtldfz",//其他流动负债
					   "f5_yjfz",//预计负债
					   "f5_cqjk",//长期借款
					   "f5_yfzq",//应付债券
					   "f5_cqyfk",//长期应付款
					   "f5_qtcqfz",//其他长期负债
			};
		}else if(acctrade.equals("2011年新农保基金核算办法")){
			colnames = new String[]{
					   "e_jjsr",//基金收入
					   "e_qtsy",//其他收益
					   "e_jjzc",//基金支出
					   "e_ldzc",//流动资产
					   "e_fldzc",//非流动资产
					   "e_ldfz",//流动负债
					   "e_fldfz",//非流动负债
					   "f1_yljdyzc",//养老金待遇支出
					   "f1_zyzc",//转移支出
					   "f1_bzxjzc",//补助下级支出
					   "f1_sjsjzc",//上解上级支出
					   "f1_qtzc",//其他支出
					   "f2_kcxj",//库存现金
					   "f2_czzhcc",//财政专户存储
					   "f2_zchck",//支出户存款
					   "f2_zfk",//暂付款
					   "f3_zqtz",//债券投资
					   "f4_zsk",//暂收款
			};
		}else if(acctrade.equals("2011年医院会计制度")){
			colnames = new String[]{
					   "e_ylsr",//医疗收入
					   "e_qtsy",//其他收益
					   "e_gxcbfy",//各项成本费用
					   "e_ldzc",//流动资产
					   "e_fldzc",//非流动资产
					   "e_ldfz",//流动负债
					   "e_fldfz",//非流动负债
					   "f1_ylywcb",//医疗业务成本
					   "f1_czxmbzzc",//财政项目补助支出
					   "f1_kjxmcb",//科教项目成本
					   "f1_glfy",//管理费用
					   "f2_hbzj",//货币资金
					   "f2_dqtz",//短期投资
					   "f2_czyfhed",//财政应返还额度
					   "f2_yskx",//应收款项
					   "f2_ch",//存货
					   "f2_dtfy",//待摊费用
					   "f2_ynndqdcqzqtz",//一年内到期的长期债权投资
					   "f3_cqtz",//长期投资
					   "f3_gdzc",//固定资产
					   "f3_zjgc",//在建工程
					   "f3_gdzcql",//固定资产清理
					   "f3_wxzc",//无形资产
					   "f3_cqdtfy",//长期待摊费用
					   "f3_dclccsy",//待处理财产损溢
					   "f4_dqjk",//短期借款
					   "f4_yfkx",//应付款项
					   "f4_ytfy",//预提费用
					   "f4_ynndqdcqfz",//一年内到期的长期负债
					   "f5_cqjk",//长期借款
					   "f5_cqyfk",//长期应付款
			};
		}else if(acctrade.equals("典当行业新会计准则")){
			colnames = new String[]{
					   "e_yysr",//营业收入
					   "e_qtsy",//其他收益
					   "e_gxcbfy",//各项成本费用
					   "e_ldzc",//流动资产
					   "e_fldzc",//非流动资产
					   "e_ldfz",//流动负债
					   "e_fldfz",//非流动负债
					   "f1_yysjjfj",//营业税金及附加
					   "f1_ywjglf",//业务及管理费
					   "f1_zcjzss",//资产减值损失
					   "f1_yywzc",//营业外支出
					   "f1_sdsfy",//所得税费用
					   "f2_hbzj",//货币资金
					   "f2_jyxjrzc",//交易性金融资产
					   "f2_ysjrzc",//衍生金融资产
					   "f2_mrfsjrzc",//买入返售金融资产
					   "f2_yskx",//应收款项
					   "f2_ch",//存货
					   "f3_ffdkhdk",//发放贷款和垫款
					   "f3_kgcsjrzc",//可供出售金融资产
					   "f3_cyzdqtz",//持有至到期投资
					   "f3_cqgqtz",//长期股权投资
					   "f3_gdzc",//固定资产
					   "f3_wxzc",//无形资产
					   "f3_dysdszc",//递延所得税资产
					   "f3_qtzc",//其他资产
					   "f4_dqjk",//短期借款
					   "f4_jyxjrfz",//交易性金融负债
					   "f4_ysjrfz",//衍生金融负债
					   "f4_mchgjrzck",//卖出回购金融资产款
					   "f4_yfzk",//应付账款
					   "f5_cqjk",//长期借款
					   "f5_yjfz",//预计负债
					   "f5_dysdsfz",//递延所得税负债
					   "f5_qtfz",//其他负债
			};
		}else if(acctrade.equals("高等学校会计制度")){
			colnames = new String[]{
							   "e_sr",//收入
							   "e_qtsy",//其他收益
							   "e_fy",//费用
							   "e_ldzc",//流动资产
							   "e_fldzc",//非流动资产
							   "e_ldfz",//流动负债
							   "e_fldfz",//非流动负债
							   "f1_jxfy",//教学费用
							   "f1_kyfy",//科研费用
							   "f1_qtywfy",//其他业务费用
							   "f1_hqfy",//后勤费用
							   "f1_glfy",//管理费用
							   "f1_cwfy",//财务费用
							   "f1_qtfy",//其他费用
							   "f2_hbzj",//货币资金
							   "f2_cyfhed",//财政应返还额度
							   "f2_yskx",//应收款项
							   "f2_ch",//存货
							   "f3_dwtz",//对外投资
							   "f3_gdzc",//固定资产
							   "f3_wxzc",//无形资产
							   "f3_dclccsy",//待处理财产损益
							   "f4_dqjk",//短期借款
							   "f4_yfkx",//应付款项
							   "f5_cqjk",//长期借款
							   "f5_cqyfk",//长期应付款
			};
		}else if(acctrade.equals("个体工商户会计制度")){
			colnames = new String[]{"e_yysr",//营业收入
								  "e_qtsy",//其他收益
								  "e_gxcbfy",//各项成本费用
								  "e_ldzc",//流动资产
								  "e_fldzc",//非流动资产
								  "e_ldfz",//流动负债
								  "e_fldfz",//非流动负债
								  "f1_yycb",//营业成本
								  "f1_yysj",//营业税金
								  "f1_yyfy",//营业费用
								  "f1_yywsz",//营业外收支
								  "f2_xj",//现金
								  "f2_yhck",//银行存款
								  "f2_yskx",//应收款项
								  "f2_ch",//存货
								  "f2_dtfy",//待摊费用
								  "f2_dclccss",//待处理财产损失
								  "f3_gdzc",//固定资产
								  "f3_zjgc",//在建工程
								  "f3_wxzc",//无形资产
								  "f4_jrkx",//借入款项
								  "f4_yfkx",//应付款项
								  "f4_yfgz",//应付工资
								  "f4_wjsj",//未交税金
								  };
		}else if(acctrade.equals("工会会计制度")){
			colnames = new String[]{"e_yysr",//营业收入
								  "e_qtsy",//其他收益
								  "e_gxcbfy",//各项成本费用
								  "e_ldzc",//流动资产
								  "e_fldzc",//非流动资产
								  "e_ldfz",//流动负债
								  "e_fldfz",//非流动负债
								  "f1_yycb",//营业成本
								  "f1_xsfy",//销售费用
								  "f1_glfy",//管理费用
								  "f1_cwfy",//财务费用
								  "f1_yysjjfj",//营业税金及附加
								  "f1_zcjzss",//资产减值损失
								  "f1_sdsfy",//所得税费用
								  "f1_yywzc",//营业外支出
								  "f2_hbzj",//货币资金
								  "f2_jyxjrzc",//交易性金融资产
								  "f2_yskx",//应收款项
								  "f2_ch",//存货
								  "f2_ynndqdfldzc",//一年内到期的非流动资产
								  "f2_qtldzc",//其他流动资产
								  "f3_kgcsjrzc",//可供出售金融资产
								  "f3_cyzdqtz",//持有至到期投资
								  "f3_cqysk",//长期应收款
								  "f3_cqgqtz",//长期股权投资
								  "f3_tzxfdc",//投资性房地产
								  "f3_gdzc",//固定资产
								  "f3_zjgc",//在建工程
								  "f3_gcwz",//工程物资
								  "f3_gdzcql",//固定资产清理
								  "f3_scxswzc",//生产性生物资产
								  "f3_yqzc",//油气资产
								  "f3_wxzc",//无形资产
								  "f3_kfzc",//开发支出
								  "f3_sy",//商誉
								  "f3_cqdtfy",//长期待摊费用
								  "f3_dysdszc",//递延所得税资产
								  "f3_qtfldzc",//其他非流动资产
								  "f4_dqjk",//短期借款
								  "f4_jyxjrfz",//交易性金融负债
								  "f4_yfkx",//应付款项
								  "f4_ynndqdfldfz",//一年内到期的非流动负债
								  "f4_qtldfz",//其他流动负债
								  "f5_cqjk",//长期借款
								  "f5_yfzq",//应付债券
								  "f5_cqyfk",//长期应付款
								  "f5_zxyfk",//专项应付款
								  "f5_yjfz",//预计负债
								  "f5_dysdsfz",//递延所得税负债
								  "f5_qtfldfz",//其他非流动负债
								  };
		}else if(acctrade.equals("基层医疗卫生机构")){
			// In this standard the groups shift by one prefix: f1_ holds income items, f2_ holds
			// expenditure, f3_ holds current assets, f4_ holds long-term assets and f5_ holds
			// liabilities. Code must not assume that a given fN_ prefix means the same group in
			// every standard.
			colnames = new String[]{
					              "e_sr",//收入
								  "e_qtsy",//其他收益
								  "e_zc",//支出
								  "e_ldzc",//流动资产
								  "e_fldzc",//非流动资产
								  "e_ldfz",//流动负债
								  "e_fldfz",//非流动负债
								  "f1_czbzsr",//财政补助收入
								  "f1_sjbzsr",//上级补助收入
								  "f2_ylwszc",//医疗卫生支出
								  "f2_czjjsbbzzc",//财政基建设备补助支出
								  "f2_qtzc",//其他支出
								  "f3_hbzj",//货币资金
								  "f3_czyfhed",//财政应返还额度
								  "f3_ysylk",//应收医疗款
								  "f3_qtysk",//其他应收款
								  "f3_kcwz",//库存物资
								  "f3_dtzc",//待摊支出
								  "f4_gdzc",//固定资产
								  "f4_zjgc",//在建工程
								  "f4_wxzc",//无形资产
								  "f5_jrk",//借入款
								  "f5_djsylk",//待结算医疗款
								  "f5_yjkx",//应缴款项
								  "f5_yfzk"//应付账款
								  };
		}
		// null for an unlisted acctrade. getDupontDBModel tolerates that, but
		// getCorrespondRelateDbmodel does not.
		return colnames;
	}
	
	
	
	
}
