/*
 * Applies an account set's extension settings to UI parts: labels, column titles, header text,
 * read-only flags and lookup filters for six fixed extension slots. Most methods get the current
 * account set's ExtManager, look up the bind row for a table/view pair and return -1 when it is
 * negative. Otherwise they map slot k's extname column to the typeN or typenameN value read from
 * that row. onAccountExtcolumn instead queries a bind view for T_GL_ACCOUNT and reads row 0. The
 * slot arrays in each method are index-parallel, so position k in each refers to the same
 * extension.
 */
package com.callebex.tfn.common.extension;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.designpanel.LableIF;
import com.callebex.ide.freezetable.CMultilevelTableheader;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.NVPair;
import com.callebex.np.gui.control.CCheckBox;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.MultileinTableheadcellRender;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.common.InstallHelpListener;
import com.callebex.tfn.manager.extension.ExtManager;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.awt.Component;
import java.util.Vector;

import javax.swing.table.TableColumnModel;

import org.apache.log4j.Category;

public class ExtcolnumHelper {
	static Category logger = Category.getInstance(ExtcolnumHelper.class);
	/**
	 * 显示帐套下的扩展项
	 * @param comp
	 * @return
	 */
	public static int onAccountExtcolumn(ISppaneComponent comp) {
		// Index i ties flag column ext(i+1)flag to the type id and type name columns of the query
		// result.
		String[] cols = {"ext1flag", "ext2flag", "ext3flag", "ext4flag",
				"ext5flag", "ext6flag"};
		String[] types = {"type1", "type2", "type3", "type4", "type5", "type6"};
		String[] names = {"typename1", "typename2", "typename3", "typename4",
				"typename5", "typename6"};

		// Selects bind rows for the current operator's account set and the table T_GL_ACCOUNT.
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_ext_bind_v");
		rsh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		rsh.addparam("tablename", "=", "T_GL_ACCOUNT", RemoteSelectHelper.VARCHAR);
		DBTableModel dm = null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			// A failed select leaves dm null, which falls into the no-extension branch below.
			logger.error(e);
		}
		// With no bind row, all six flag columns become read-only and their checkbox text is left
		// as it was.
		if (dm == null || dm.getRowCount() == 0) { // 不具备任何扩展项
			for (int i = 0; i < cols.length; i++) {
				comp.getDbmodel().getDBColumnDisplayInfo(cols[i]).setReadonly(
						true);
			}
			return 0;
		}
		String typeid = "";
		String typename = "";
		// Only row 0 is read. An empty type id gives a default label, e.g. i=2 with empty type3
		// gives 自定义扩展3; otherwise typename3 is used. Each flag column is made read-only in both
		// cases.
		for (int i = 0; i < types.length; i++) {
			typeid = dm.getItemValue(0, types[i]);
			if (typeid == null || typeid.length() == 0) {
				typename = "自定义扩展" + (i + 1);
			} else {
				typename = dm.getItemValue(0, names[i]);
			}
			DBColumnDisplayInfo info = comp.getDbmodel().getDBColumnDisplayInfo(
					cols[i]);
			// The cast throws ClassCastException if the column's edit component is not a
			// CCheckBox.
			CCheckBox ck = (CCheckBox) info.getEditComponent();
			ck.setText(typename);
			info.setReadonly(true);
		}
		return 0;
	}
	/**
	 * 显示扩展项名称
	 * @param tablename
	 * @param viewname
	 * @param colinfos
	 * @return
	 */
	public static int onExtesionTitle(String tablename,String viewname,Vector<DBColumnDisplayInfo> colinfos){

		ExtManager extmgr = ExtManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid());
		// fr is the bind row index held by the manager; a negative value means the pair has no
		// extension binding, and nothing is changed.
		int fr = extmgr.getBindrow(tablename,viewname);
		if(fr <0){
			return -1;
		}
		String[] cols1 = { "extname1", "extname2", "extname3", "extname4",
				"extname5", "extname6"};
		String[] cols2 = {"typename1","typename2","typename3","typename4",
				"typename5","typename6"};
		String colname ="";
		String title = "";
		// A display info whose column name equals extnameN gets typenameN of the bind row as its
		// title; a null or empty title leaves the existing title untouched.
		for(DBColumnDisplayInfo info : colinfos){
			colname = info.getColname();
			for(int i = 0;i<cols1.length;i++){
				if(colname.equals(cols1[i])){
					title = extmgr.getExtValue(fr,cols2[i]);
					if(title ==null || title.length()==0){
						break;
					}else{
						info.setTitle(title);
					}
				}
			}
		}
		return 0;
	}

	/**
	 * 显示扩展项名称
	 * @param table
	 * @param tablename
	 * @param viewname
	 * @return
	 */
	public static int onExtesionTitle(CEditTableRowindicate table,String tablename,String viewname){
		ExtManager extmgr = ExtManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid());
		int fr = extmgr.getBindrow(tablename,viewname);
		if(fr <0){
			return -1;
		}
		String[] cols1 = { "extname1", "extname2", "extname3", "extname4",
				"extname5", "extname6"};
		String[] cols2 = {"typename1","typename2","typename3","typename4",
				"typename5","typename6"};
		String colname = "";
		String title = "";
		// Walks the view's columns by index and matches table.getColumnName(i) against the slot
		// names.
		TableColumnModel cm = table.getColumnModel();
		for(int i =0; i<cm.getColumnCount();i++){
			colname = table.getColumnName(i);
			title ="";
			for(int k =0; k<cols1.length; k++){
				if(colname.equals(cols1[k])){
					title = extmgr.getExtValue(fr,cols2[k]);
					if(title ==null || title.length()==0){
						break;
					}else{
						cm.getColumn(i).setHeaderValue(title);
						// Besides the header value, the column's header renderer is replaced by a
						// new MultileinTableheadcellRender carrying the title.
						cm.getColumn(i).setHeaderRenderer(new MultileinTableheadcellRender(title));
					}
				}
			}
		}
		return 0;
	}
	/**
	 * 冻结表头显示扩展项
	 * @param table
	 * @param tablename
	 * @param viewname
	 * @return
	 */
	public static int onExtsionMultTitle(CEditTableRowindicate table,String tablename,
			String viewname){
		ExtManager extmgr = ExtManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid());
		int fr = extmgr.getBindrow(tablename,viewname);
		if(fr <0){
			return -1;
		}
		String[] cols1 = { "extname1", "extname2", "extname3", "extname4",
				"extname5", "extname6"};
		String[] cols2 = {"typename1","typename2","typename3","typename4",
				"typename5","typename6"};
		String colname = "";
		String title = "";
		// Same matching as the column-model variant, but the column model comes from the header
		// cast to CMultilevelTableheader (throws if the header is another type), and only the
		// header value is set.
		CMultilevelTableheader multheader = (CMultilevelTableheader)table
			.getTableHeader();
		TableColumnModel cm = multheader.getColumnModel();

		for(int i =0; i<cm.getColumnCount();i++){
			colname = table.getColumnName(i);
			title ="";
			for(int k =0; k<cols1.length; k++){
				if(colname.equals(cols1[k])){
					title = extmgr.getExtValue(fr,cols2[k]);
					if(title ==null || title.length()==0){
						break;
					}else{
						cm.getColumn(i).setHeaderValue(title);
					}
				}
			}
		}

		return 0;
	}
	/**
	 * 显示扩展项名称
	 * @param pane
	 * @param tablename
	 * @param viewname
	 * @return
	 */
	public static int onExtesionTitle(DesignablePanel pane,String tablename,String viewname){
		ExtManager extmgr = ExtManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid());
		int fr = extmgr.getBindrow(tablename,viewname);
		if(fr <0){
			return -1;
		}
		String[] cols1 = { "extname1", "extname2", "extname3", "extname4",
				"extname5", "extname6"};
		String[] cols2 = {"typename1","typename2","typename3","typename4",
				"typename5","typename6"};
		String name = "";
		String title = "";
		Component comp = null;
		LableIF lf = null;
		int cnt = pane.getComponentCount();
		// Only children implementing LableIF are examined. A child's component name is compared
		// with the column name of each extnameN display info in the panel's model, and a match
		// relabels it with typenameN.
		for(int i = 0;i < cnt;i++){
			comp = pane.getComponent(i);
			if(comp instanceof LableIF){
				lf = (LableIF)comp;
				name = comp.getName();
				title ="";
				for(int k =0; k<cols1.length; k++){
					if(name.equals(pane.getDbmodel().getDBColumnDisplayInfo(cols1[k]).getColname())){
						title = extmgr.getExtValue(fr,cols2[k]);
						if(title ==null || title.length()==0){
							break;
						}else{
							lf.getLabel().setText(title);
						}
					}
				}
			}

		}

		return 0;
	}

	/**
	 * 表体扩展项是否可编辑
	 * @param tablename
	 * @param viewname
	 * @param dbmodel
	 * @return
	 */
	public static int onExtesionReadonly(String tablename,String viewname,DBTableModel dbmodel){
		ExtManager extmgr = ExtManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid());
		int fr = extmgr.getBindrow(tablename,viewname);
		if(fr <0){
			return -1;
		}
		String[] cols = {"type1","type2","type3","type4","type5","type6"};
		String[] cols1 = { "extname1", "extname2", "extname3", "extname4",
				"extname5", "extname6" };
		String typeid = "";
		// Each extnameN is editable exactly when typeN of the bind row is non-empty; e.g. an empty
		// type2 makes extname2 read-only, and a set type2 makes it editable again.
		for (int i = 0; i < cols.length; i++) {
			typeid = extmgr.getExtValue(fr, cols[i]);
			if (typeid == null || typeid.length() == 0) {
				dbmodel.getDBColumnDisplayInfo(cols1[i]).setReadonly(true);
			}else{
				dbmodel.getDBColumnDisplayInfo(cols1[i]).setReadonly(false);
			}

		}
		return 0;
	}

	/**
	 * 设置表体扩展项栏位为只读
	 * @param dbmodel
	 * @return
	 */
	public static int onExtesionAllReadonly(DBTableModel dbmodel){
		// Locks all six extname columns without consulting ExtManager.
		String[] cols = {"extname1","extname2","extname3","extname4",
				"extname5","extname6"};
		for(int i =0 ;i<cols.length;i++){
			dbmodel.getDBColumnDisplayInfo(cols[i]).setReadonly(true);
		}
		return 0;
	}

	/**
	 * 表体扩展项参照
	 * @param tablename
	 * @param viewname
	 * @param comp
	 * @return
	 */
	public static int installExtHovWheres(String tablename,String viewname,
			ISppaneComponent comp){
		String[] triggercols = new String[]{"extname1","extname2","extname3","extname4",
				"extname5","extname6"};
		String[] cols = {"type1","type2","type3","type4","type5","type6"};
		ExtManager mgr = ExtManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid());
		int fr = mgr.getBindrow(tablename,viewname);
		if(fr <0){
			return -1;
		}
		String typeid = "";
		// Slots with an empty type id get no filter. Any other slot restricts the lookup on
		// extnameN with the string typeid=<id>, e.g. typeid=12 for a type id of 12.
		for(int k =0 ;k<cols.length;k++){
			typeid = mgr.getExtValue(fr, cols[k]);
			if (typeid == null || typeid.length() == 0) {
				continue;
			}else{
				comp.setHovOtherWheres(triggercols[k], "typeid=" + typeid);
			}
		}

		return 0;
	}
	/**
	 * 安装扩展项的帮助页面
	 * @param pane
	 * @param typecode
	 * @return
	 */
	public static int installCommonExtHov(DesignablePanel pane,String typecode,
			String triggercol,Vector<NVPair> columnmap){
		// The two pairs typecode=<typecode> and isleaf=1 are passed, with this page and cache
		// component name, as the help listener's conditions for triggercol.
		String pagename = "hov.通用扩展项选择帮助页面";
		String compname = "系统管理.通用扩展项缓存";
		NVPair pair1 = new NVPair("typecode",typecode);
		NVPair pair2 = new NVPair("isleaf","1");
		Vector<NVPair> pairs = new Vector<NVPair>();
		pairs.add(pair1);
		pairs.add(pair2);
		InstallHelpListener.installExtPaneHelperListener(pane, triggercol, pagename, 
				compname, columnmap, pairs);
		return 0;
	}
	/**
	 * 该表是否存在扩展表
	 * @param tablename
	 * @param viewname
	 * @return
	 */
	public static boolean isExtbind(String tablename,String viewname){
		ExtManager mgr = ExtManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid());
		// True exactly when the account set's ExtManager has a bind row, index 0 or more, for this
		// table/view pair.
		int fr = mgr.getBindrow(tablename,viewname);
		if(fr <0){
			return false;
		}
		return true;
	}
}
