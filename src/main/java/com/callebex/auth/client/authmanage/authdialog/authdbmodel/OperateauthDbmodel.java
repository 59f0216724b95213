/*
 * Defines the column layout for operator authorization rows: item name, item value, operator id,
 * account-set id and a seqid key. It mirrors the group model, with operatorid in place of groupid.
 */
package com.callebex.auth.client.authmanage.authdialog.authdbmodel;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class OperateauthDbmodel extends DBTableModel{

	public OperateauthDbmodel() {
		super(createCols());		
	}
	
	static Vector<DBColumnDisplayInfo> createCols(){
		Vector<DBColumnDisplayInfo> cols = new Vector<>();
		
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("authitemname","varchar","授权项");
		col.setReadonly(true);
		cols.add(col);
		
		col = new DBColumnDisplayInfo("authitemvalue","varchar","授权值");		
		cols.add(col);
		
		col = new DBColumnDisplayInfo("operatorid","varchar","操作员ID");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("accountsetid","number","账套ID");
		cols.add(col);
		
		// The key column is read-only and tied to t_operator_auth_seq rather than the group
		// sequence, so operator and group rows number independently.
		col = new DBColumnDisplayInfo("seqid","number","序号");
		col.setIspk(true);
		col.setSeqname("t_operator_auth_seq");
		col.setReadonly(true);
		cols.add(col);
		
		return cols;
		
	}

}
