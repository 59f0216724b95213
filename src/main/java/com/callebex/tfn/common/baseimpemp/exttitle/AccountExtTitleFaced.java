/*
 * Rewrites column titles that start with 自定义核算 for table T_GL_ACCOUNT: the title's last character,
 * after any trailing 编码 is dropped, selects a type slot in the first binding row, and that type's
 * name replaces the title.
 */
package com.callebex.tfn.common.baseimpemp.exttitle;

public class AccountExtTitleFaced extends ExtTitleBaseFaced {
	@Override
	public String getTablename() {
		return "T_GL_ACCOUNT";
	}

	@Override
	public String onChangeExtTitlename(String pagename, String titlename) {
		String typeid;
		String typename;
		//只有自定义核算的才替换名字
		if (!titlename.startsWith("自定义核算")) {
			return titlename;
		}
		if (extmodel == null || extmodel.getRowCount() == 0) {
			return titlename;
		}
		typename = titlename;
		//如果是 自定核算编码 则把名称 也提出来
		if (titlename.endsWith("编码")) {
			typename = typename.substring(0, typename.length() - 2);
		}
		// Example: 自定义核算3编码 is cut to 自定义核算3, so idx is "3" and the type id is read from column
		// type3.
		String idx = typename.substring(typename.length() - 1);
		
		typeid = extmodel.getItemValue(0, "type" + idx);
		if (typeid == null || typeid.length() == 0) {
			return titlename;
		}
		typename = getTypeTitle(typeid);
		if(typename==null || typename.length()==0){
			return titlename;
		}
		//如果是 自定核算编码 则既要名称 也有 编码
		if (titlename.endsWith("编码")) {
			typename = typename + "编码";
		}
		return typename;
	}
}
