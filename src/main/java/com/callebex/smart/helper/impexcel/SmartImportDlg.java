/*
 * Defines a modal dialog where the user picks a sheet of the Excel file and maps each plan field
 * to one of that sheet's header titles. On construction, the content pane reads every sheet's
 * headers through ExcelSheetHelper and fetches the plan's fields from the server into a
 * three-column table. Choosing a sheet, by hand or automatically when there is only one, clears
 * the old mapping, loads that sheet's titles as combobox choices and pre-fills matches. Matches
 * come first from equal names and then from extended titles. OK is accepted only when a sheet is
 * chosen and every field has a unique title.
 */
package com.callebex.smart.helper.impexcel;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.designpanel.DesignableformChanged;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.common.baseimpemp.exttitle.ExtTitleManager;
import com.callebex.tfn.mainframe.TPMainframe;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;

public class SmartImportDlg extends StandardOKCancelDialog {

	private static final long serialVersionUID = 1L;
	SmartImportPane importpane = null;
	String  planname = null;
	File excelfile = null;
	public SmartImportDlg(File excelfile,String planname){
		super(TPMainframe.tpframe,"通用导入",true);
		this.excelfile = excelfile;
		this.planname = planname;
	}

	public JComponent createBannerPanel() {
		return null;
	}
	public JComponent createContentPanel() {
		importpane = new SmartImportPane();
		return importpane;
	}
	public void onOk(){
		// Pending edits are committed and the form is copied into its model first, so the check
		// reads what the user actually entered.
		excelpane.stopEdit();
		excelpane.form2dbmodel();
		String sheettitle = excelpane.getDbmodel().getItemValue(0, "sheettitle");
		if(sheettitle == null || sheettitle.length() == 0){
			ErrorManager.showError("sheet页标题不能为空！");
			return;
		}
		// 每个方案字段的EXCEL标题不能为空，也不能重复
		columntable.stopEdit();
		String exceltitle = null;
		ArrayList<String> titlelist = new ArrayList<String>();
		// Each plan field must map to a different Excel title. Example: if two rows both map to
		// "Qty", the second row triggers the duplicate error and the dialog stays open.
		for ( int row = 0 ; row < columndbmodel.getRowCount(); row++){
			exceltitle = columndbmodel.getItemValue(row, "exceltitle");
			if(exceltitle == null || exceltitle.length() == 0 ){
				ErrorManager.showError("方案字段:" + columndbmodel.getItemValue(row, "plantitle")+ " EXCEL标题不能为空！");
				return;
			}
			if(titlelist.contains(exceltitle)){
				ErrorManager.showError("Excel标题[" + exceltitle + "]"+"重复设置，无法确定！");
				return;
			}
			titlelist.add(exceltitle);
		}
		// The superclass OK runs only after all checks pass, so ImpExcelHelper sees isOk true only
		// for a complete and unambiguous mapping.
		super.onOk();
	}
	
	/**
	 * These fields are shared by the inner panes and onSheettitleValueChanged. maps holds sheet
	 * name to comma-joined header titles and is null when the workbook could not be read.
	 */
	HashMap<String,String> maps = null;
	SmartExcelPane excelpane = null;
	CEditableTable columntable = null;
	DBTableModel columndbmodel = null;
	
	class SmartImportPane extends JPanel{
		private static final long serialVersionUID = 1L;
		public SmartImportPane(){
			initPane();
			initData();
		}
		private void initPane(){
			this.setLayout(new BorderLayout());
			columndbmodel = creataColumnDBModel();
			columntable = new CEditableTable(columndbmodel);
			// The detail ID column is removed from the view only. It stays in the model, so it
			// still travels with the mapping rows.
			columntable.removeColumn("planseqdtlid");
			columntable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
			JScrollPane jsp = new JScrollPane(columntable);
			this.add(jsp,BorderLayout.CENTER);
			
			// excel基本信息
			excelpane = new SmartExcelPane();
			excelpane.addDesignableformChangeListener(new ExcelHandler());
			this.add(excelpane,BorderLayout.NORTH);
		}
		
		private void initData(){
			// 读取EXECL的sheet页面和字段信息
			maps = ExcelSheetHelper.getSheetColumns(excelfile);
			if(maps == null){
				return;
			}
			DBColumnDisplayInfo col = excelpane.getDbmodel().getDBColumnDisplayInfo("sheettitle");
			String onesheetname = null;
			// HashMap iteration order is unspecified, so both the combobox order and which name
			// ends up in onesheetname are arbitrary. This only matters when there is a single
			// sheet.
			for(String sheetname : maps.keySet()){
				col.addComboxBoxItem(sheetname, sheetname);
				onesheetname = sheetname;
			}
			// 设置标题行为1
			excelpane.getDbmodel().setItemValue(0, "titlerow", "1");
			excelpane.dbmodel2form();
			// 读取方案的字段列表
			ClientRequest req = new ClientRequest("smart:通用导入:查询方案导入字段");
			req.addCommand(new StringCommand(planname));
			ServerResponse resp = null;
			try{
				resp = SendHelper.sendRequest(req);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			String cmd = resp.getCommand();
			if(!cmd.equals("+OK")){
				ErrorManager.showError(cmd);
				return;
			}
			DataCommand dc = (DataCommand)resp.commandAt(1);
			DBTableModel dm = dc.getDbmodel();
			// The plan's fields are bound into the mapping model, one row per field, and the table
			// is refreshed to show them.
			columndbmodel.bindMemds(dm);
			columntable.tableChanged(new TableModelEvent(columndbmodel));
			columntable.autoSize();
			// With exactly one sheet, it is chosen automatically, and the handler is called
			// directly so the title choices and default matches are filled in without user action.
			if(maps.size() == 1){
				excelpane.getDbmodel().setItemValue(0, "sheettitle", onesheetname);
				excelpane.dbmodel2form();
				onSheettitleValueChanged(onesheetname);
			}
		}
		/**
		 * Builds the mapping model. plantitle and the detail ID come from the server and are
		 * read-only, while exceltitle is an editable combobox whose choices depend on the chosen
		 * sheet.
		 */
		private DBTableModel creataColumnDBModel(){
			Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
			DBColumnDisplayInfo col = new DBColumnDisplayInfo("plantitle","varchar","方案标题");
			col.setReadonly(true);
			infos.add(col);
			col = new DBColumnDisplayInfo("planseqdtlid","number","方案细单ID");
			col.setReadonly(true);
			infos.add(col);
			col = new DBColumnDisplayInfo("exceltitle","varchar","EXCEL标题");
			col.setEditcomptype("combobox");
			infos.add(col);
			return new DBTableModel(infos);
		}
	}
	
	class SmartExcelPane extends DesignablePanel {
		private static final long serialVersionUID = 1L;
		public SmartExcelPane(){
			super("smartexcelpane");
			initFromDbmodelNew();
		}
		/**
		 * Holds a single form record: the chosen sheet, the start and end rows to import, and the
		 * read-only title row.
		 */
		protected DBTableModel createDbmodel(){
			Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
			DBColumnDisplayInfo col = new DBColumnDisplayInfo("sheettitle","varchar","Sheet页标题");
			col.setEditcomptype("combobox");
			infos.add(col);
			col = new DBColumnDisplayInfo("beginrow","number","起始行");
			infos.add(col);
			col = new DBColumnDisplayInfo("endrow","number","结束行");
			infos.add(col);
			col = new DBColumnDisplayInfo("titlerow","number","标题行");
			col.setReadonly(true);
			infos.add(col);
			return new DBTableModel(infos);
		}
	}
	class ExcelHandler implements DesignableformChanged {

		@Override
		public void valueChanged(String colname, String newvalue) {
			// Only changes to the sheet field are acted on. Edits to the row numbers need no
			// refresh of the mapping.
			if(colname.equals("sheettitle")){
				onSheettitleValueChanged(newvalue);
			}
		}
	}
	private void onSheettitleValueChanged(String value){
		// 同时动态设置边表的下拉框
		columndbmodel.getDBColumnDisplayInfo("exceltitle").getCbdbmodel().clearAll();
		for ( int row = 0 ; row < columndbmodel.getRowCount(); row++){
			columndbmodel.setItemValue(row, "exceltitle", "");
		}
		columntable.tableChanged(new TableModelEvent(columndbmodel));
		columntable.autoSize();
		// An empty value, or a sheet with no headers, returns here with the mapping cleared. A
		// sheet whose first row was all blank is stored with a null value, so it also stops at the
		// null check.
		if(value == null || value.length() == 0){
			return;
		}
		String colnames = maps.get(value);
		if(colnames == null){
			return;
		}
		String[] exceltitles = colnames.split(",");
		String exceltitle = null;
		for(int i = 0 ; i<exceltitles.length;i++){
			exceltitle = exceltitles[i];
			columndbmodel.getDBColumnDisplayInfo("exceltitle").addComboxBoxItem(exceltitle, exceltitle);
		}
		// 重新设置默认的选中标题
		for(int i = 0 ; i<exceltitles.length;i++){
		    exceltitle=exceltitles[i];
			// 在明细信息中查询此EXCEL的项目是否存在，如果存在，则设置EXCEL字段标题
			int fr = columndbmodel.searchColumnvalue("plantitle", exceltitle);
			if(fr >= 0){
				columndbmodel.setItemValue(fr, "exceltitle", exceltitle);
			}
		}
		// Every row is reset to saved after the defaults are applied, so the automatic matches do
		// not by themselves count as user changes.
		for(int row=0 ;row < columndbmodel.getRowCount();row++){
			columndbmodel.setdbStatus(row, DBTableModel.STATUS_SAVED);
		}
		// 如果存在扩展标题的情况，则设置扩展标题
		ExtTitleManager extmgr = new ExtTitleManager();
		// Extended titles are applied last and replace any exact-name match. A row is changed only
		// when its extended title differs from the plan title and appears among this sheet's
		// headers.
		if(extmgr.isExtTitle(value)){
			String plantitle = null;
			String exttitle = null;
			for ( int row = 0 ; row < columndbmodel.getRowCount(); row++){
				plantitle = columndbmodel.getItemValue(row, "plantitle");
				exttitle = extmgr.getExtTitle(value, plantitle);
				if(exttitle.equals(plantitle)){
					continue;
				}
				for(int i = 0 ; i<exceltitles.length;i++){
				    exceltitle=exceltitles[i];
				    if(exttitle.equals(exceltitle)){
				    	columndbmodel.setItemValue(row, "exceltitle", exttitle);
				    	break;
				    }
				}
			}
		}
		columntable.tableChanged(new TableModelEvent(columndbmodel));
		columntable.autoSize();
	}
	
}
