/*
 * Appends data-permission conditions to a SQL WHERE fragment. Each public method picks a
 * permission name and a column and delegates to addauth. addauth reads the permission value from
 * the ClientauthManager singleton and turns its colon-separated code prefixes into LIKE conditions
 * joined by OR.
 */
package com.callebex.auth.client.enginer;

/**
 * 客户端授权工具类
 * 
 *
 */
public class ClientAuthUtils {

	/**
	 * 添加按部门授权条件
	 * 
	 * @param otherwheres
	 * @return 追加授权条件后的查询条件
	 */
	public static String addDeptAuth(String otherwheres) {
		return addauth(otherwheres, "按部门编码授权", "companycode");
	}

	/**
	 * 添加按货品编码授权条件
	 * 
	 * @param otherwheres
	 * @return 追加授权条件后的查询条件
	 */
	public static String addGoodsAuth(String otherwheres) {
		return addauth(otherwheres, "按货品编码授权", "goodscode");
	}

	/**
	 * 添加按项目编码授权条件
	 * 
	 * @param otherwheres
	 * @return 追加授权条件后的查询条件
	 */
	public static String addProjectAuth(String otherwheres) {
		return addauth(otherwheres, "按项目编码授权", "projectcode");
	}

	/**
	 * 添加按科目编码授权条件
	 * 
	 * @param otherwheres
	 * @return 追加授权条件后的查询条件
	 */
	public static String addAccountAuth(String otherwheres) {
		return addauth(otherwheres, "按科目编码授权", "accountcode");
	}
	
	
	/**
	 * 添加按单位授权条件
	 * 
	 * @param otherwheres
	 * @return 追加授权条件后的查询条件
	 */
	public static String addcompanyauth(String otherwheres) {
		return addauth(otherwheres, "按单位编码授权", "companycode");		
	}
	

	/**
	 * 添加按员工编码授权条件
	 * 
	 * @param otherwheres
	 * @return 追加授权条件后的查询条件
	 */
	public static String addemployeeauth(String otherwheres) {
		return addauth(otherwheres, "按职员编码授权", "employeecode");
	}
	
	
	

	private static String addauth(String otherwheres, String authname,
			String columnname) {
		ClientauthManager authengineer = ClientauthManager.getInstance();
		String authitemvalue = authengineer.getDataAuth(authname);

		// A null value, the text "null", or an empty value means no restriction, so the input is
		// returned unchanged.
		if (authitemvalue == null || "null".equals(authitemvalue)
				|| authitemvalue.length() == 0)
			return otherwheres;
		// NOAUTH 表示没有任何数据权限
		if (authitemvalue.equals("NOAUTH"))
			return " 1=2";    

		// An empty input becomes an always-true condition, so the appended "and" has a left-hand
		// side.
		if (otherwheres == null || otherwheres.length() == 0)
			otherwheres = " 1=1 ";
		otherwheres += " and (";

		// 每个编码前缀生成一个 like 条件，用 or 连接
		StringBuffer sb = new StringBuffer();
		// For example, a value of "01:02" with column goodscode and input "a=1" yields "a=1 and
		// (goodscode like '01%' or goodscode like '02%')". Empty segments, such as the one in
		// "01::02", are skipped.
		for (String s : authitemvalue.split(":")) {
			if (s.length() == 0)
				continue;

			if (sb.length() > 0)
				sb.append(" or ");
			sb.append(columnname).append(" like '");
			// Single quotes in a code are doubled, so the code cannot end the SQL string literal
			// early.
			sb.append(s.replace("'", "''")).append("%").append("'");
		}
		otherwheres += sb.toString();
		otherwheres += ")";

		return otherwheres;
	}

}
