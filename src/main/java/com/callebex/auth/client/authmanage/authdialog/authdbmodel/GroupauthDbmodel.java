/*
 * Defines the column layout for group authorization rows: item name, item value, group id,
 * account-set id and a numeric seqid key. createCols builds a fresh list for each instance and
 * passes it to the DBTableModel constructor.
 */
package com.callebex.auth.client.authmanage.authdialog.authdbmodel;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class GroupauthDbmodel extends DBTableModel{
	public GroupauthDbmodel() {
		super(createCols());		
	}
	
	/**
	 * The order of the adds sets the column order. Only authitemname and seqid are marked
	 * read-only, so the item value, group id and account-set id stay editable.
	 */
	static Vector<DBColumnDisplayInfo> createCols(){
		Vector<DBColumnDisplayInfo> cols = new Vector<>();
		
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("authitemname","varchar","授权项");
		col.setReadonly(true);
		cols.add(col);
		
		col = new DBColumnDisplayInfo("authitemvalue","varchar","授权值");
				
		cols.add(col);
		
		col = new DBColumnDisplayInfo("groupid","varchar","组ID");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("accountsetid","number","账套ID");
		cols.add(col);
		
		// seqid is the primary key. It names the nfn_group_auth_seq sequence and is read-only, so
		// the user never types it.
		col = new DBColumnDisplayInfo("seqid","number","序号");
		col.setIspk(true);
		col.setSeqname("nfn_group_auth_seq");
		col.setReadonly(true);
		cols.add(col);
		
		return cols;
		
	}
}
