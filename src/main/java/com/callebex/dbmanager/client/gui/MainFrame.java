/*
 * Swing window for viewing and editing the metadata of database tables and views held in
 * MainFrameModel. It has a left list of tables and views, where "kinds" is "1" for a table and "2"
 * for a view, and right-hand tabs for columns, primary keys, indexes, foreign keys and view text.
 * Selecting a left row loads that entry's detail models through DBManager and keeps per-name
 * copies in map, so a later visit rebinds cached data instead of querying again. Toolbar buttons
 * are dispatched by their label text. Saving packs each model's modified rows into one
 * ClientRequest and reselects the saved table; saves, deletes and cache resets clear map and
 * reload the list.
 */
package com.callebex.dbmanager.client.gui;

import com.callebex.dbmanager.client.dbmodel.SysColumnTableModel;
import com.callebex.dbmanager.client.dbmodel.SysForeignKeyTableModel;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CEdittableScrollpane;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.CTableFocuscellListener;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.np.utils.YesnoDialog;
import com.callebex.tpexp.tpclient.compdesign.CompGenGui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;

public class MainFrame extends JFrame implements ActionListener {

	/**
	 * Name of the table whose details are shown. leftClickListener sets it, and
	 * newColumnOrTableSave sets it for a new table; the save methods stamp it into every outgoing
	 * detail row's tablename column.
	 */
	private String tabname = "";
	private MainFrameModel model = new MainFrameModel();
	public MainFrameModel getModel() {
		return model;
	}

	/**
	 * Cache keyed by table or view name. Each vector holds five models in a fixed order: columns,
	 * primary keys, indexes, foreign keys and view text. todelete reads index 0 as the original
	 * column data, so the order set in leftClickListener must not change.
	 */
	public Map<String,Vector<DBTableModel>> map = new HashMap<String, Vector<DBTableModel>>();
	
	/**
	 * Chooses which save path dosave takes. Only doNew sets it.
	 */
	private boolean newornot=false;
	private JPanel jp;
	/**
	 * Left list of tables and views. For a view row (kinds "2") the tablename cell is read-only;
	 * every other cell, and any row index outside the model, stays editable.
	 */
	private CEditTableRowindicate lefttable=new CEditTableRowindicate(model.systablemodel){
		public boolean isCellEditable(int row,String colname){
			if(row > -1 && row < model.systablemodel.getRowCount()){
				String kinds = model.systablemodel.getItemValue(row, "kinds");
				if ("2".equals(kinds)) {
					if(colname.equalsIgnoreCase("tablename")){
						return false;
					}
				}
			}
			return true;
		}
	};

	private CEditTableRowindicate columnTable=null;
	public CEditTableRowindicate getColumnTable() {
		return columnTable;
	}

	private CEditTableRowindicate pktable=null;
	private CEditTableRowindicate indextable=null;
	private CEditTableRowindicate fktable=null;
	   //视图内容
    JTextArea jta = new JTextArea();
    

	public CEditTableRowindicate getFktable() {
		return fktable;
	}
	private AutoSearchTextFiled input=new AutoSearchTextFiled(this,10);
	private JButton button=new JButton();
	private JTabbedPane jtabbedpane  = new JTabbedPane();
	/**
	 * Shares the same MainFrameModel, so its queries fill the models these tables display.
	 */
	DBManager manager = new DBManager(model);
	/**
	 * Builds the components before pack(), then sizes the frame to the full screen width and the
	 * screen height less 20 pixels at the origin; this replaces the size pack() chose.
	 */
	public MainFrame(){
		super("SQL");
		setLayout(new BorderLayout());
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		init();
		pack();
		setFrameSizeAndLocaltion();
	}
	
	
	/**
	 * installCenter must run before anything calls stopEdit, because it creates the four detail
	 * tables that stopEdit uses. The selection listener is added after the list is built, so
	 * building the list does not trigger a detail load.
	 */
	private void init(){
		lefttable.setHighlightselectedrow(true);
		installTop();
		installCenter();
		lefttable.setHighlightselectedrow(true);
		lefttable.getSelectionModel().addListSelectionListener(new RowChangeHander());
		cellAddListener();
	}
	
	/**
	 * Adds a MouseClickListener to the cell editors of the index "cols", primary-key "cols",
	 * foreign-key "col" and foreign-key "refcol" columns. tabname is passed by value here, so each
	 * listener gets the field's value at construction time, not later updates.
	 */
	private void cellAddListener() {
		model.sysindextablemodel.getDBColumnDisplayInfo("cols").getEditComponent().addMouseListener(
				new MouseClickListener(this,(JTextField)model.sysindextablemodel.getDBColumnDisplayInfo("cols").getEditComponent(),tabname,0));
		
		model.syspktablemodel.getDBColumnDisplayInfo("cols").getEditComponent().addMouseListener(
				new MouseClickListener(this,(JTextField)model.syspktablemodel.getDBColumnDisplayInfo("cols").getEditComponent(),tabname,1));
		
		model.sysforeignkeytablemodel.getDBColumnDisplayInfo("col").getEditComponent().addMouseListener(new MouseClickListener(this,(JTextField)model.sysforeignkeytablemodel.getDBColumnDisplayInfo("col").getEditComponent(),tabname,3));
		
		model.sysforeignkeytablemodel.getDBColumnDisplayInfo("refcol").getEditComponent().addMouseListener(new MouseClickListener(this,(JTextField)model.sysforeignkeytablemodel.getDBColumnDisplayInfo("refcol").getEditComponent(),null,"mark"));
		
	}


	public void setFrameSizeAndLocaltion(){
		Toolkit tool=Toolkit.getDefaultToolkit();
		Dimension d=tool.getScreenSize();
		setBounds(0, 0, d.width, d.height-20);
	}
	/**
	 * The tab order is significant: doDeleteDecide treats the selected index 0, 1, 2 and 3 as
	 * columns, primary keys, indexes and foreign keys. Each table's row header is set up after the
	 * table is wrapped in its scroll pane.
	 */
	private void installCenter(){
		JSplitPane jsp=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		jtabbedpane.add("  表列  ",new CEdittableScrollpane(toCreateColumn()));
		columnTable.initRowhead();

		jtabbedpane.add("  主键  ",new CEdittableScrollpane(toCreatePK()));
		pktable.initRowhead();

		jtabbedpane.add("  索引   ",new CEdittableScrollpane(toCreateIndex()));
		indextable.initRowhead();

		jtabbedpane.add("  外键   ",new CEdittableScrollpane(createFK()));
		fktable.initRowhead();
		jtabbedpane.add("视图内容", new JScrollPane(createView()));
		jtabbedpane.setPreferredSize(new Dimension(500, 300));
		jsp.setRightComponent(jtabbedpane);
		CEdittableScrollpane jscp=new CEdittableScrollpane(lefttable);
		lefttable.initRowhead();
		jscp.setPreferredSize(new Dimension(303, 150));
		jsp.setLeftComponent(jscp);
		jsp.setBorder(null);
		this.getContentPane().add(jsp,BorderLayout.CENTER);
	}
	/**
	 * The text area is read-only; leftClickListener fills it with the first cell of the view-text
	 * model.
	 */
	private Component createView() {
		jta.setText("");
		jta.setEditable(false);
		JScrollPane jsp = new JScrollPane(jta);
		return jsp;
	}



	/**
	 * The button field is reused for each button. Each label doubles as its action command, and
	 * actionPerformed matches these exact strings, so renaming a label breaks its action.
	 */
	private void installTop(){
		jp=new JPanel();
		jp.setLayout(new FlowLayout(FlowLayout.LEFT));
		jp.add(input);
		button=new JButton("查询");
		button.addActionListener(this);
		jp.add(button);
		button=new JButton("新建");
		button.addActionListener(this);
		jp.add(button);
		button=new JButton("重建全部表");
		button.addActionListener(this);
		jp.add(button);
		button=new JButton("保存");
		button.addActionListener(this);
		jp.add(button);
		button=new JButton("删除选中列");
		button.addActionListener(this);
		jp.add(button);
		button=new JButton("删除选中表");
		button.addActionListener(this);
		jp.add(button);
		button=new JButton("清空缓存重新查表");
		button.addActionListener(this);
		jp.add(button);
		getContentPane().add(jp,BorderLayout.NORTH);
	}
	
	
	/**
	 * Each branch matches one toolbar label. The cache-reset branch empties map before requerying,
	 * so the next selection fetches details from the server again.
	 */
	public void actionPerformed(ActionEvent ac) {
		String comm=ac.getActionCommand();
		if("查询".equals(comm)){
			doQuery();
		}else if("新建".equals(comm)){
			doNew();
		}else if("保存".equals(comm)){
			dosave();
		}else if("删除选中表".equals(comm)){
			todeleteSelectTable();
		}else if("删除选中列".equals(comm)){
			todeleteSelectColumn();
		}else if("重建全部表".equals(comm)){
			createall();
		}else if("生成元件".equals(comm)){
			doCreatecomp();
		}else if("清空缓存重新查表".equals(comm)){
			map.clear();
			doQuery();
			model.syscolumntablemodel.fireTableDataChanged();
		}
	}
	/**
	 * Mode 0 deletes the selected detail row on the current tab.
	 */
	private void todeleteSelectColumn(){
		todelete(0);
	}
	/**
	 * Mode 1 deletes the whole table or view; the cache is then cleared and the list reloaded.
	 */
	private void todeleteSelectTable(){
		todelete(1);
		map.clear();
		doQuery();
	}
	/**
	 * 重建全部表
	 */
	private void createall(){
		// Sends a bare "createall" request and ignores the response; only a thrown exception is
		// shown to the user.
		ClientRequest req=new ClientRequest("createall");
		try {
			SendHelper.sendRequest(req);
		} catch (Exception e) {
			CMessageDialog.errorMessage("提示 ", e.getMessage());
		}
	}
	/**
	 * Saves first, so a failed send throws out of dosave and no component is generated. The table
	 * and view names are derived from each other: selecting table "emp" gives view "emp_v", and
	 * selecting view "emp_v" strips the last two characters to give table "emp". An empty table
	 * name stops here before CompGenGui.gen.
	 */
	private void doCreatecomp(){
		dosave();
		
		int row=lefttable.getSelectedRow();
		if(row<0||row>lefttable.getDbmodel().getRowCount()){
			CMessageDialog.infoMessage("提示", "请选择一个表或者视图");
			return;
		}
		
		String viewname ="";

		String tablename=lefttable.getDbmodel().getItemValue(lefttable.getSelectedRow(), "tablename");
		String kinds=lefttable.getDbmodel().getItemValue(lefttable.getSelectedRow(), "kinds");
		if(kinds.equals("2")){//如果选择的是视图 则获取viewname
			viewname=tablename;
			//如果表和视图关联   则字符串处理为真是表名
			tablename=tablename.substring(0,tablename.length()-"_v".length());
		}else{
			viewname=tablename+"_v";
		}
		
		String compname=lefttable.getDbmodel().getItemValue(lefttable.getSelectedRow(), "cnname");
		
		
		if(tablename.length()==0){
			return;
		}
		CompGenGui.gen(tablename, viewname,compname);
	}
	/**
	 * In mode 0 a column must be selected, so for a table the first branch below always runs. In
	 * mode 1 all four detail indexes stay -1, so only the whole-table confirmation runs. For
	 * example, mode 0 with column row 2 selected gives columnrow 2 and goes to doDeleteDecide.
	 */
	private void todelete(int r){
		stopEdit();
		int row=lefttable.getSelectedRow();
		int columnrow =-1;
		if(r==0){
			columnrow=columnTable.getSelectedRow();
			if(columnrow==-1){
		        YesnoDialog.yesno("提示", "请选择要删除的列");
				return;
			}
		}
		
		int foreignkeyrow=-1;
		if(r==0){
			foreignkeyrow=fktable.getSelectedRow();
		}
		
		int indexrow=-1;
		if(r==0){
			indexrow=indextable.getSelectedRow();

		}
		int primarykeyrow=-1;
		if(r==0){
			primarykeyrow=pktable.getSelectedRow();

		}
		// Tables and views take different delete paths; kinds "2" marks a view.
		if (!"2".equals(model.systablemodel.getItemValue(row, "kinds"))) {
			String tablename=model.systablemodel.getItemValue(row, "tablename");

			if(foreignkeyrow!=-1||columnrow!=-1||indexrow!=-1||primarykeyrow!=-1){
				String other="";
				// other is empty, and doDeleteDecide overwrites that parameter before using it.
				doDeleteDecide(tablename,other,row,columnrow,foreignkeyrow,indexrow,primarykeyrow);
				map.clear();
				doQuery();
				// Reselecting the row fires RowChangeHander, which reloads that table's details
				// after the cache was cleared.
				lefttable.setRowSelectionInterval(row, row);
			}
			

			if(columnrow==-1&&foreignkeyrow==-1&&indexrow==-1&&primarykeyrow==-1){
				try {
					int re=JOptionPane.showConfirmDialog(this, "你真的要删除整张表吗？", "", JOptionPane.YES_NO_OPTION);
					if(re==JOptionPane.YES_OPTION){
						// Empty column name and metadata table name tell the manager to remove the
						// whole table.
						manager.deleteColumn(tablename,"","");
						map.clear();
						doQuery();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if ("2".equals(model.systablemodel.getItemValue(row, "kinds"))) {
			String tablename=model.systablemodel.getItemValue(row, "tablename");
			// For a view, a column delete removes the row and then reinserts the record at the
			// same index from the cached original column model (vector index 0). That cache entry
			// exists because selecting the view ran leftClickListener, which stored it.
			int rw = columnTable.getSelectedRow();
			if (r == 0 && rw != -1) {
				String colname = model.syscolumntablemodel.getItemValue(rw, "colname");
				columnTable.getDbmodel().removeRow(rw);
				
				//原表
				DBTableModel oldcolumnmodel = map.get(tablename).get(0);
				columnTable.getDbmodel().insertRecord(oldcolumnmodel.getRecordThunk(rw), rw);//不删除记录  而是恢复到设计视图中
				//将原表数据修改
				
				manager.deleteViewColumn(tablename,colname);
				columnTable.getDbmodel().fireTableDataChanged();
			} else if (r == 1) {
				manager.deleteView(tablename);
				map.clear();
				doQuery();
			}
		}
	}
	
	/**
	 * Acts only on the tab currently shown; a selection on another tab is ignored. The third
	 * argument to deleteColumn names the metadata table to delete from. The first branch with a
	 * non-empty name deletes, refreshes and reselects the left row, then returns. The view-text
	 * tab (index 4), no selection or a blank name does nothing.
	 */
	private void doDeleteDecide(String tablename,String colName,int row,int columnrow,int foreignkeyrow,int indexrow,int primarykeyrow) {
		int indx = jtabbedpane.getSelectedIndex();
		if(indx == 0 && columnrow != -1) {
			colName = model.syscolumntablemodel.getItemValue(columnrow, "colname");
			if (colName != null && colName.length() > 0) {
				manager.deleteColumn(tablename,colName, "sys_column_cn");
				model.syscolumntablemodel.fireTableDataChanged();
				map.clear();
				doQuery();
				lefttable.setRowSelectionInterval(row, row);
				return;
			}
		}
		if(indx == 1 && primarykeyrow != -1) {
			colName = model.syspktablemodel.getItemValue(primarykeyrow, "pkname");
			if (colName != null && colName.length() > 0) {
				manager.deleteColumn(tablename,colName, "sys_pk");
				model.syspktablemodel.fireTableDataChanged();
				map.clear();
				doQuery();
				lefttable.setRowSelectionInterval(row, row);
				return;
			}
		}
		if(indx == 2 && indexrow != -1) {
			colName = model.sysindextablemodel.getItemValue(indexrow, "indexname");
			if (colName != null && colName.length() > 0) {
				manager.deleteColumn(tablename,colName, "sys_index");
				model.sysindextablemodel.fireTableDataChanged();
				map.clear();
				doQuery();
				lefttable.setRowSelectionInterval(row, row);
				return;
			}
		}
		if(indx == 3 && foreignkeyrow != -1) {
			colName = model.sysforeignkeytablemodel.getItemValue(foreignkeyrow, "foreignkeyname");
			if (colName != null && colName.length() > 0) {
				manager.deleteColumn(tablename,colName, "sys_foreignkey");
				model.sysforeignkeytablemodel.fireTableDataChanged();
				map.clear();
				doQuery();
				lefttable.setRowSelectionInterval(row, row);
				return;
			}
		}
		
	}

	/*
	 * 在查询框中输入表名   在右边表中显示描述    (仅表名匹配)
	 */
	private void doQuery() {
		// Commits open edits first. The search text is upper-cased, so "emp" queries "EMP"; empty
		// text lists every entry.
		stopEdit();
		String factor = input.getText();
		if (factor == null || factor.length() == 0) {
			loadtables("");
		} else {
			loadtables(factor.toUpperCase());
		}
		
	}
	/**
	 * 新建表
	 */
	private void doNew() {
		// Any exception from saving the current edits is swallowed, so a new entry is always
		// started. toClearModel does not empty the left model, so the new row with kinds "1" is
		// appended after the existing list. Each detail table also gets one blank row; the column
		// row gets defaults VARCHAR2, updateable "1" and nullable "1".
		try {
			dosave();
		} catch (Exception e) {
		}
		toClearModel();
		newornot=true;

		int row = model.systablemodel.getRowCount();
		model.systablemodel.appendRow();
		model.systablemodel.setItemValue(row, "kinds", "1");
		
		row = model.syscolumntablemodel.getRowCount();
		model.syscolumntablemodel.appendRow();
		model.syscolumntablemodel.setItemValue(row, "data_type","VARCHAR2");
		model.syscolumntablemodel.setItemValue(row, "updateable","1");
		model.syscolumntablemodel.setItemValue(row, "nullable","1");

		model.sysforeignkeytablemodel.appendRow();
		model.sysindextablemodel.appendRow();
		
		model.syspktablemodel.appendRow();
		lefttable.tableChanged(new TableModelEvent(model.systablemodel));
	}

	// 清空模型
	private void toClearModel() {
		// Clears the four detail models and the view text. The left list is only refreshed, not
		// emptied. Any failure is printed rather than raised.
		try {
			model.systablemodel.fireTableDataChanged();
			model.syscolumntablemodel.clearAll();
			
			model.syspktablemodel.clearAll();
			model.sysindextablemodel.clearAll();
			model.sysforeignkeytablemodel.clearAll();
			model.viewtext.clearAll();
			fireDataChanged();
		} catch (Exception e) {
			System.out.println("出错");
		}
	}
	/**
	 * 在查询框中输入表名   在右边面板中显示描述    (仅表名匹配)
	 * @param tablename
	 */
	private void loadtables(String tablename) {
		// A query failure is shown, and the list then holds whatever the query left in the model.
		// Selecting row 0 fires RowChangeHander, which loads the first entry's details.
		toClearModel();
		try {
			// Errors are reported; the list then shows whatever the query left in the model.
			manager.querytables(tablename);
		} catch (Exception e) {
			CMessageDialog.errorMessage("提示 ", e.getMessage());
		}
		//默认选中第一行
		if (model.systablemodel.getRowCount() > 0) {
			lefttable.setRowSelectionInterval(0, 0);
		}
		fireDataChanged();
		model.systablemodel.fireTableDataChanged();		
	}

	/**
	 * Called by RowChangeHander. On a cache miss it queries the row's details by name and kind. It
	 * then makes a structural copy of each of the five live models, binds the copy to the live
	 * model with bindMemds, and stores the copies in the fixed order. On a hit, each live model is
	 * instead bound to the cached copy at the same index.
	 */
	void leftClickListener(int row) {
		toClearLeftTableModel();
		String tablename = model.systablemodel.getItemValue(row, "tablename");
		tabname = tablename;
		if (map.get(tablename) == null) {
			Vector<DBTableModel> vector = new Vector<DBTableModel>();
			manager.queryother(tablename,model.systablemodel.getItemValue(row, "kinds"));
            
			DBTableModel dm = model.syscolumntablemodel.copyStruct();
			// A blank name means a newly added row, so the last column row gets the same defaults
			// doNew uses.
			if(tablename==null||tablename.length()==0){
				int r=model.syscolumntablemodel.getRowCount();
				model.syscolumntablemodel.setItemValue(r-1, "nullable","1");
				model.syscolumntablemodel.setItemValue(r-1, "updateable","1");
				model.syscolumntablemodel.setItemValue(r-1, "data_type","VARCHAR2");
			}
			
			dm.bindMemds(model.syscolumntablemodel);
			vector.add(dm);

			dm = model.syspktablemodel.copyStruct();
			dm.bindMemds(model.syspktablemodel);
			vector.add(dm);

			dm = model.sysindextablemodel.copyStruct();
			dm.bindMemds(model.sysindextablemodel);
			vector.add(dm);

			dm = model.sysforeignkeytablemodel.copyStruct();
			dm.bindMemds(model.sysforeignkeytablemodel);
			vector.add(dm);
			
			dm = model.viewtext.copyStruct();
			dm.bindMemds(model.viewtext);
			vector.add(dm);

			map.put(tablename, vector);
			
		} else {
			Vector<DBTableModel> vector = map.get(tablename);
			model.syscolumntablemodel.bindMemds(vector.get(0));
			model.syspktablemodel.bindMemds(vector.get(1));
			model.sysindextablemodel.bindMemds(vector.get(2));
			model.sysforeignkeytablemodel.bindMemds(vector.get(3));
			model.viewtext.bindMemds(vector.get(4));
		}
		// When there is no view text, the text area is cleared.
		if (model.viewtext.getRowCount() > 0) {
			jta.setText(model.viewtext.getItemValue(0,0));
		} else {
			jta.setText("");
		}
		fireDataChanged();
	}



	private void toClearLeftTableModel() {
		model.syscolumntablemodel.clearAll();
		model.syspktablemodel.clearAll();
		model.sysindextablemodel.clearAll();
		model.sysforeignkeytablemodel.clearAll();
		model.viewtext.clearAll();
	}

	/**
	 * Refreshes only the four detail grids; the left list and view text are refreshed elsewhere.
	 */
	public void fireDataChanged() {
		model.syscolumntablemodel.fireTableDataChanged();
		model.syspktablemodel.fireTableDataChanged();
		model.sysindextablemodel.fireTableDataChanged();
		model.sysforeignkeytablemodel.fireTableDataChanged();
	}

	/**
	 * 表列
	 * @return
	 */
	private CEditTableRowindicate toCreateColumn() {
		// The tablename and seqid columns are removed from the grid. tablename is stamped from
		// tabname at save time.
		columnTable = new ColumnTable(model.syscolumntablemodel,this);
		columnTable.removeColumn("tablename");
		columnTable.removeColumn("seqid");
		return columnTable;
	}
	
	/**
	 * 主键
	 * @return
	 */
	private CEditTableRowindicate toCreatePK(){
		// The "cols" cell is read-only when a view is selected. When a table is selected, the
		// colname at the same row index of the column model is checked with manager.isrefcol, and
		// "cols" becomes read-only if that check succeeds. The row bounds check uses the column
		// model's row count.
		pktable=new CEditTableRowindicate(model.syspktablemodel){
			@Override
		    public boolean isCellEditable(int row,String colname){//获取视图表和表信息
				if(row > -1 && row < model.syscolumntablemodel.getRowCount()){
					int lefttableselectrow = getLefttable().getSelectedRow();
					if (lefttableselectrow != -1) {
						if ("2".equals(model.systablemodel.getItemValue(lefttableselectrow, "kinds")) && colname.equals("cols")) {
							return false;
						} else if ("1".equals(model.systablemodel.getItemValue(lefttableselectrow, "kinds")) && colname.equals("cols")) {
							String colnamev = model.syscolumntablemodel.getItemValue(row, "colname");
							String tablename = model.systablemodel.getItemValue(lefttableselectrow, "tablename");
							if (manager.isrefcol(tablename,colnamev)) {
								return false;
							}
						}
					}
				}
		    	return true;
			}
		};
		pktable.removeColumn("tablename");
		return pktable;
	}
	
	
	
	/**
	 * 索引
	 * @return
	 */
	private CEditTableRowindicate toCreateIndex(){
		// Focusing any cell in the last row appends a blank row, so there is always an empty row
		// to type into. saveIndexTable drops blank rows before sending.
		indextable=new CEditTableRowindicate(model.sysindextablemodel); 
		indextable.removeColumn("tablename");
		indextable.removeColumn("seqid");
		indextable.addFocuscellListener(new CTableFocuscellListener(){
			@Override
			public void onFocus(int row, int col) {
				if(row==indextable.getRowCount()-1){
					model.sysindextablemodel.appendRow();
					model.sysindextablemodel.fireTableDataChanged();
				}
			}
		});
		return indextable;
	}

	public SysColumnTableModel getSyscolumntablemodel() {
		return model.syscolumntablemodel;
	}
	
	public SysForeignKeyTableModel getSysForeignKeymodel() {
		return model.sysforeignkeytablemodel;
	}
	
	/**
	 * 外键
	 * @return
	 */
	private CEditTableRowindicate createFK(){
		// Same trailing blank-row behaviour as the index grid; saveFKTable drops incomplete rows.
		fktable=new CEditTableRowindicate(model.sysforeignkeytablemodel); 
		fktable.removeColumn("tablename");
		fktable.removeColumn("seqid");
		fktable.addFocuscellListener(new CTableFocuscellListener(){
			@Override
			public void onFocus(int row, int col) {
				if(row==fktable.getRowCount()-1){
					model.sysforeignkeytablemodel.appendRow();
					model.sysforeignkeytablemodel.fireTableDataChanged();
				}
			}
		});
		return fktable;
	}
	
	/**
	 * The request carries one DataCommand per model in this order: table list, columns, primary
	 * keys, indexes, foreign keys, then the table name as a string. Each save method replaces the
	 * passed DataCommand with its own. A send failure is shown and rethrown as a RuntimeException,
	 * which doNew swallows and doCreatecomp does not.
	 */
	private void dosave() {//获取数据     封装到子面板  。。。。
		stopEdit();
		String tname = ""; // 表名
		ClientRequest req = new ClientRequest("dbmanager-保存表");
		DataCommand dc = new DataCommand();

		if (newornot) {
			tname = newColumnOrTableSave(req, dc);
		} else {
			tname = oldColumnOrTableSave(req, dc);
		}

		req.addCommand(new StringCommand(tname));
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			CMessageDialog.errorMessage("提示 ", e.getMessage());
			throw new RuntimeException(e);
		}
		resultHandler(tname, resp);
	}
	
	/**
	 * 处理返回的结果
	 * @param tname
	 * @param resp
	 */
	private void resultHandler(String tname, ServerResponse resp) {
		// A "+OK" reply also clears the cache and reloads the list before selecting. The reselect
		// then runs for every reply, picking the row whose tablename equals tname, or row 0 if
		// none matches. Selecting fires RowChangeHander and reloads the details.
		String cmd = resp.getCommand();
		if ("+OK".equals(cmd)) {
			map.clear();
			doQuery();
			int r = 0;
			for (int row = 0; row < lefttable.getRowCount(); row++) {
				if (tname.equals(model.systablemodel.getItemValue(row, "tablename"))) {
					r = row;
					break;
				}
			}
			lefttable.setRowSelectionInterval(r, r);
		}
		
		int r = 0;
		for (int row = 0; row < lefttable.getRowCount(); row++) {
			if (tname.equals(model.systablemodel.getItemValue(row, "tablename"))) {
				r = row;
				break;
			}
		}
		lefttable.setRowSelectionInterval(r, r);
	}
	
	/**
	 * 老表老字段保存
	 * @param req
	 * @param dc1
	 * @return
	 */
	private String oldColumnOrTableSave(ClientRequest req, DataCommand dc1) {
		String tname;
		// The name comes from the selected left row, while the detail rows are stamped with
		// tabname from the last selection.
		tname = model.systablemodel.getItemValue(lefttable.getSelectedRow(), "tablename");
		saveLeftTable(req, dc1);
		saveColTable(req, dc1);
		savePKTable(req, dc1);
		saveIndexTable(req, dc1);
		saveFKTable(req, dc1);
		return tname;
	}
	
	/**
	 * 如果是新建  数据库中------获取数据
	 * @param req
	 * @param dc1
	 * @return
	 */
	private String newColumnOrTableSave(ClientRequest req, DataCommand dc1) {
		// Reads model column 1 of the selected row and stores it in tabname first, so the detail
		// rows saved next are stamped with the new table's name.
		tabname=lefttable.getModel().getValueAt(lefttable.getSelectedRow(), 1).toString();
		String tname = tabname;
		saveLeftTable(req, dc1);
		saveColTable(req, dc1);
		savePKTable(req, dc1);
		saveIndexTable(req, dc1);
		saveFKTable(req, dc1);
		return tname;
	}
	
	/**
	 * 停止编辑
	 */
	private void stopEdit(){
		// Commits any cell being edited in all five grids, so the models hold what was typed
		// before they are read or swapped.
		lefttable.stopEdit();
		columnTable.stopEdit();
		pktable.stopEdit();
		indextable.stopEdit();
		fktable.stopEdit();
	}
	
	/**
	 * Every row from getModifiedData is stamped with the current table name. Rows missing any of
	 * foreignkeyname, col, reftable or refcol are then dropped. The row-- after removeRow rechecks
	 * the same index, which now holds the next row: with rows [blank, A], removing index 0 moves A
	 * there, and it is still checked.
	 */
	private void saveFKTable(ClientRequest req, DataCommand dc1) {
		dc1 = new DataCommand();
		DBTableModel dm = model.sysforeignkeytablemodel.getModifiedData();
		int rownum = dm.getRowCount();
		if (rownum > 0) {
			for (int i = 0; i < rownum; i++) {
				dm.setItemValue(i, "tablename", tabname);
			}
		}
		for(int row=0;row < dm.getRowCount();row++){
			if(dm.getItemValue(row, "foreignkeyname").length() == 0
					||dm.getItemValue(row, "col").length() == 0
					||dm.getItemValue(row, "reftable").length() == 0
					||dm.getItemValue(row, "refcol").length() == 0){
				dm.removeRow(row);
				row--;
			}
		}
		dc1.setDbmodel(dm);
		req.addCommand(dc1);
	}

	/**
	 * Same stamping and filtering as the foreign keys; a row needs both indexname and cols.
	 */
	private void saveIndexTable(ClientRequest req, DataCommand dc1) {
		dc1 = new DataCommand();
		DBTableModel dm = model.sysindextablemodel.getModifiedData();
		int rownum = dm.getRowCount();
		if (rownum > 0) {
			for (int i = 0; i < rownum; i++) {
				dm.setItemValue(i, "tablename", tabname);
			}
		}
		for(int row=0;row < dm.getRowCount();row++){
			if(dm.getItemValue(row, "indexname").length()==0
					|| dm.getItemValue(row, "cols").length()==0){
				dm.removeRow(row);
				row--;
			}
		}
		dc1.setDbmodel(dm);
		req.addCommand(dc1);
	}

	/**
	 * Stamping and filtering share one loop; a row needs pkname and cols. A removed row is stamped
	 * but never sent.
	 */
	private void savePKTable(ClientRequest req, DataCommand dc1) {
		dc1 =new DataCommand();
		DBTableModel dm = model.syspktablemodel.getModifiedData();
		
		for(int row=0;row < dm.getRowCount();row++){
			dm.setItemValue(row,"tablename",tabname);
			if(dm.getItemValue(row, "pkname").length() == 0
					||dm.getItemValue(row, "cols").length() == 0){
				dm.removeRow(row);
				row--;
			}
		}
		dc1.setDbmodel(dm);
		req.addCommand(dc1);
	}

	/**
	 * 保存列信息
	 * @param req
	 * @param dc1
	 */
	private void saveColTable(ClientRequest req, DataCommand dc1) {
		// column_id is renumbered on the live model before the modified rows are taken, so the ids
		// follow the current grid order; three rows become 1, 2 and 3. Rows missing colname or
		// data_type are dropped only when the selected entry is a table (kinds "1"); for a view
		// every modified row is sent.
		dc1 = new DataCommand();
		
		//重新设置列Id自动增长为1,2,3...n
		for (int row=0; row<model.syscolumntablemodel.getRowCount(); row++) {
			model.syscolumntablemodel.setItemValue(row, "column_id", ""+(row+1));
		}
		
		DBTableModel dm =model.syscolumntablemodel.getModifiedData();
		int rownum = dm.getRowCount();
		if (rownum > 0) {
			for (int i = 0; i < rownum; i++) {
				dm.setItemValue(i, "tablename", tabname);
			}
		}
		for(int row=0;row <dm.getRowCount();row++){
			if((dm.getItemValue(row, "colname").length()==0
			      || dm.getItemValue(row, "data_type").length()==0)
			      && model.systablemodel.getItemValue(lefttable.getSelectedRow(), "kinds").equals("1")){
				dm.removeRow(row);
				row--;
			}
		}
		dc1.setDbmodel(dm);
		req.addCommand(dc1);
	}
	
	/**
	 * 保存表名字
	 * @param req
	 * @param dc1
	 */
	private void saveLeftTable(ClientRequest req, DataCommand dc1) {
		
		// Rows with a blank tablename are dropped. For every other row the cache entry under that
		// name is removed, so its details are queried again after the save.
		dc1 = new DataCommand();
		DBTableModel dm = model.systablemodel.getModifiedData();
		
		/**
		 * map保存的是未做修改的数据  重头开始拆
		 * dm：表名显示
		 * dm.getItemValue(row,"tablename")：表名
		 */
		for(int row=0;row < dm.getRowCount();row++){
			if (dm.getItemValue(row, "tablename").length() == 0) {
				dm.removeRow(row);
				row--;
			} else {
				map.remove(dm.getItemValue(row, "tablename"));
			}
		}
		dc1.setDbmodel(dm);
		req.addCommand(dc1);
	}
	public CEditTableRowindicate getLefttable() {
		return lefttable;
	}
	
	//选择表---   去查其他表    返回ListSelectionListener接口      内部类可以直接使用外部类的  属性方法 
	private final class RowChangeHander implements ListSelectionListener
	{

		/**
		 * Ignores events while the selection is still changing and out-of-range rows. It commits
		 * pending edits before leftClickListener rebinds the detail models to the new entry.
		 */
		@Override
		public void valueChanged(ListSelectionEvent e) {// 获取lefttable中点击列的行号
            if(e.getValueIsAdjusting()){
            	return;
            }
			int row = lefttable.getSelectedRow();
			if(row > -1 && row < model.systablemodel.getRowCount()){
				stopEdit();
				leftClickListener(row);//查其他表。。。
			}
		}
	}
}
