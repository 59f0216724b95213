/*
 * Static helpers that turn an auxiliary item table into arrays of column names. Each one joins a
 * single field from every row with commas and then splits the result, returning null when nothing
 * was collected. A value that itself holds a comma therefore becomes several elements. getExtname
 * returns a configured extension name or a default built from its index.
 */
package com.callebex.tfn.gl.client.book;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.manager.extension.ExtManager;

/**
 * 科目辅助帮助类
 *
 */
public class BookAuxHelper {
	/**
	 * 取账簿注册表主键
	 * @param auxdb 辅助项表
	 * @param idx1 需要返回的主键
	 * @param idx2 需要加入的主键
	 * @return String[] 返回主键的数组
	 */
	public static String[] getIndexColumn(DBTableModel auxdb,String idx1,String idx2){
		// Each row's idcolumn is appended after idx1, and idx2 goes last. With idx1 "a", rows "x"
		// and "y", and idx2 "b", the result is ["a","x","y","b"].
		if (auxdb!=null && auxdb.getRowCount()>0){
			String auxid="";
			for (int r=0;r<auxdb.getRowCount();r++){
				auxid=auxdb.getItemValue(r, "idcolumn");
				if (idx1!=null && idx1.length()!=0){
					idx1+=","+auxid;
				} else {
					idx1=auxid;
				}
			}
		}
		if (idx2!=null && idx2.length()>0){
			if (idx1!=null && idx1.length()!=0){
				idx1+=","+idx2;
			} else {
				idx1=idx2;
			}
		}
		// Null is returned only when idx1, every row value and idx2 are all empty or absent.
		if (idx1!=null && idx1.length()!=0){
			return idx1.split(",");
		} else {
			return null;
		}
	}
	/**
	 * 取辅助项名称列
	 * @param auxdb 辅助项表
	 * @return String[] 辅助项名称的数组
	 */
	public static String[] getAuxnameColumn(DBTableModel auxdb){
		String names="";
		if (auxdb!=null && auxdb.getRowCount()>0){
			for (int r=0;r<auxdb.getRowCount();r++){
				if (names!=null && names.length()!=0){
					names+=","+auxdb.getItemValue(r, "namecolumn");
				} else {
					names=auxdb.getItemValue(r, "namecolumn");
				}
			}
		}
		if (names!=null && names.length()!=0){
			return names.split(",");
		} else {
			return null;
		}
	}	
	/**
	 * 取辅助项编码列
	 * @param auxdb 辅助项表
	 * @return String[] 辅助项编码的数组
	 */
	public static String[] getAuxcodeColumn(DBTableModel auxdb){
		String codes="";
		if (auxdb!=null && auxdb.getRowCount()>0){
			for (int r=0;r<auxdb.getRowCount();r++){
				if (codes!=null && codes.length()!=0){
					codes+=","+auxdb.getItemValue(r, "codecolumn");
				} else {
					codes=auxdb.getItemValue(r, "codecolumn");
				}
			}
		}
		if (codes!=null && codes.length()!=0){
			return codes.split(",");
		} else {
			return null;
		}
	}	
	/**
	 * 取辅助项主键列
	 * @param auxdb 辅助项表
	 * @return String[] 辅助项主键的数组
	 */
	public static String[] getAuxIDColumn(DBTableModel auxdb){
		String ids="";
		if (auxdb!=null && auxdb.getRowCount()>0){
			if (auxdb!=null && auxdb.getRowCount()>0){
				for (int r=0;r<auxdb.getRowCount();r++){
					if (ids!=null && ids.length()!=0){
						ids+=","+auxdb.getItemValue(r, "idcolumn");
					} else {
						ids=auxdb.getItemValue(r, "idcolumn");
					}
				}
			}
		}
		if (ids!=null && ids.length()!=0){
			return ids.split(",");
		} else {
			return null;
		}
	}
	
	/**
	 * 取扩展数名称，未设置时返回默认名称
	 */
	public static String getExtname(ExtManager extmgr,int extfr,String idx){
		// The name is read from the column "typename" plus idx in row extfr. If it is null or
		// empty, the fixed prefix followed by idx is used instead.
		String name=extmgr.getExtValue(extfr, "typename"+idx);
		if (name==null || name.length()==0){
			name="扩展"+idx;
		}
		return name;
	}	
}
