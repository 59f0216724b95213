package com.callebex.tfn.faserver.depre;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;
import java.util.HashMap;

public class DepreService
{
	/**
	 * 产生折旧数据
	 * 
	 * @param con 数据连接
	 * @param accountsetid 账簿编号
	 * @param accyear 会计年度
	 * @param accmonth 会计期间
	 * @param isDepre 是否计提，否，主要是显示操作
	 * @return DBTableModel 数据
	 * 
	 * @throws Exception
	 */
	public static DBTableModel genDepreData(Connection con, 
			String accountsetid, String accyear, String accmonth,
			boolean isDepre)
            throws Exception
	{
		SqlSelect select = new SqlSelect("t_fa_depre_v");
		select.addSelectcolumn("*");
		select.where("accountsetid", accountsetid);
		select.where("accyear", accyear);
		select.where("accmonth", accmonth);
		select.where("nvl(depreflag,0)", 
				"<>","4", 0);
		
		if(isDepre)
			// 去掉已经计提的数据
			select.where("nvl(depreflag,0)",
					"0");
		
		return SqlExecHelper.doSelect(con, select);
	}
	
	// 定义方法map
	static HashMap<String,DepreIF> map =new HashMap<String,DepreIF>();
	
	static{
		map.put("10", new DepreMethodNo1());
		map.put("15", new DepreMethodNo6());
		map.put("20", new DepreMethodNo2());
		map.put("30", new DepreMethodNo3());		
		map.put("40", new DepreMethodNo4());		
		map.put("50", new DepreMethodNo5());
	}
	
	/**
	 * 判断折旧方法
	 * @param depremethodid 折旧方法编号
	 * @return 折旧方法实现
	 * 
	 * @throws Exception
	 */
	private static DepreIF getDepreMethod(String depremethodid) throws Exception
	{
		// 按折旧方法编号取实现
		return map.get(depremethodid);
	}

	/**
	 * 计算折旧数据
	 * @param con 数据连接
	 * @param dbmodel 待计提数据
	 * @param row 计提数据当前行
	 * @return DepreResult 计提结果
	 * 
	 * @throws Exception
	 */
	public static DepreResult onDepre(Connection con, 
			DBTableModel dbmodel,int row) throws Exception
	{		
		String depremethodid = dbmodel.getItemValue(row, "depremethodid");
		DepreIF faced = DepreService.getDepreMethod(depremethodid);
		return faced.onDepre(con, dbmodel, row);
	}
	

	/**
	 * 判断当年是否可以折完
	 * @param estimatemonth
	 * @param monthcount
	 * @return
	 */
	public static boolean isYearBalance(Connection con,String estimatemonth,
			String monthcount,String accountsetid) throws Exception
	{
		String periodcnt = getPeriodcnt(con,accountsetid);
		
		String monthbalance = DecimalHelper.sub(estimatemonth, monthcount, 0);
		String yearbalance = DecimalHelper.divide(monthbalance, periodcnt, 2);
		if(DecimalHelper.comparaDecimal(yearbalance, "2")>0)
			return false;
		return true;
	}
	
	public static String getPeriodcnt(Connection con,String accountsetid) throws Exception
	{
		String periodcnt = "12";
		
		SqlSelect select = new SqlSelect("t_sys_accountset");
		select.addSelectcolumn("isthirteenperiod");
		select.where.addSubcond(new SqlWheresubcond(
				"accountsetid", "=", accountsetid, 0));
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		if(dm!=null&&dm.getRowCount()>0)
			periodcnt = dm.getItemValue(0, "isthirteenperiod");	
		return periodcnt;
	}
	
	public static boolean onCheckDepre(DBTableModel gdzcdm) throws Exception
	{
		// 判断，如果已计提到年，就返回不是年折旧
		String monthcount = gdzcdm.getItemValue(0, "monthcount");
		String estimatemonth = gdzcdm.getItemValue(0, "estimatemonth");
		
		String tmp = DecimalHelper.sub(monthcount, "1", 0);
		if(DecimalHelper.comparaDecimal(tmp, estimatemonth)>0)
		{
			// 提示是否重新下一年
			return false;
		}
		
		return true;
	}
	
	// 判断是否需要重新计提
	/**
	 * 
	 * @param gdzcdm 固定资产表数据
	 * @param row 当前行
	 * @param con 连接
	 * @param accountsetid 账簿号
	 * @param nextyear
	 * @return true:需要重新计提，false:不需要
	 * @throws Exception
	 */
	public static boolean onCheck(DBTableModel gdzcdm, int row,
			Connection con,
			String accountsetid,
			int nextyear)
			throws Exception
	{
		String originalvalue = gdzcdm.getItemValue(row, "originalvalue");
		String estimatevalue = gdzcdm.getItemValue(row, "estimatevalue");
		String todec = gdzcdm.getItemValue(row,"todec");
		
		String periodcnt = getPeriodcnt(con,accountsetid);
		
		String estimatemonth = gdzcdm.getItemValue(row,"estimatemonth");
		String estimateyear = DecimalHelper.divide(estimatemonth, periodcnt, 10);
		
		// 年折旧率=2/估计使用年数
		String yearrate = DecimalHelper.divide("2", estimateyear,10);
		String neworiginlvalue = onCalcNetmoney(originalvalue,
				todec,yearrate,nextyear);
		
		if(DecimalHelper.comparaDecimal(neworiginlvalue, estimatevalue)>0)
		{
			// 提示是否重新下一年
			return false;
		}
		
		return true;
	}
	
	/**
	 * 计算下年折旧后的账面净值
	 * @param originalvalue 账面原值
	 * @param todec 累计折旧虚值
	 * @param yearrate 年折旧率
	 * @param nextyear 折旧年数
	 * @return
	 */
	private static String onCalcNetmoney(String originalvalue,String todec,
			String yearrate,int nextyear)
	{
		// (1-年折旧率)的n次方
		double z = nextyear;
		double d = Double.parseDouble(DecimalHelper.sub("1", yearrate,10));
		z = Math.pow(d, z);
		String s1 = DecimalHelper.multi(originalvalue,
				String.valueOf(z),2);
		String neworiginalvalue = DecimalHelper.sub(s1, todec,2);
		return neworiginalvalue;
	}
	
	/**
	 * 判断是否需要计提
	 * @param con 数据连接
	 * @param gdzcdm 固定资产表数据
	 * @return boolean 是否计提
	 * @throws Exception
	 */
	public static boolean isDepre(Connection con,DBTableModel gdzcdm) 
	throws Exception
	{
		return true;
	}
}
