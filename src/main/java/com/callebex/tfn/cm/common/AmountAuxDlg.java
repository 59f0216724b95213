/*
 * Popup for entering accounting auxiliary items for one row of a source table model. onBindData
 * appends a single row and copies the source row into it, either directly or from the "v"-prefixed
 * columns. It then refreshes the table and can lock it read-only.
 */
package com.callebex.tfn.cm.common;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.AccountAuxSingleDlg;
import com.callebex.tfn.manager.account.TAccountInfo;

import java.awt.Dimension;

import javax.swing.event.TableModelEvent;

/**
 * 核算项目录入弹出框组件
 */
public class AmountAuxDlg extends AccountAuxSingleDlg {
	
	private static final long serialVersionUID = 1L;
	boolean isreadonly = false;
	/**
	 * When true, values come from source columns with a leading "v"; for example, deptid is read
	 * from vdeptid.
	 */
	boolean isv = false;

	public AmountAuxDlg(DBTableModel srcdm,int row,TAccountInfo accinfo,boolean ischeck,boolean isv,boolean isreadonly) {
		super(srcdm,row, accinfo,ischeck);
		this.isreadonly = isreadonly;
		this.isv = isv;
	}
	
	/**
	 * 扩展: 增加数据绑定
	 */
	@Override
	protected void onBindData(){
		dbtablemodel.appendRow();
		if(isv){
			String[] cols = {"deptid","companyid","employeeid","goodsid","projectid","deptname","companyname","employeename","goodsname","projectname",
					"ext1id","ext2id","ext3id","ext4id","ext5id","ext6id","extname1","extname2","extname3","extname4","extname5","extname6"};
			for(int i=0; i<cols.length; i++){
				dbtablemodel.setItemValue(0, cols[i], srcdm.getItemValue(row, "v"+cols[i]));
			}
		}else{
			dbtablemodel.bindDbmodel(srcdm, row, 0);
		}
		
		// Fires a change event so the table shows the row that was just bound.
		table.tableChanged(new TableModelEvent(dbtablemodel));
		if(isreadonly){
			table.setReadonly(true);
		}
	}
	
	/**
	 * 扩展: 返回首选尺寸.
	 */
	@Override
	public Dimension getPreferredSize(){
		return new Dimension(800,550);
	}

}
