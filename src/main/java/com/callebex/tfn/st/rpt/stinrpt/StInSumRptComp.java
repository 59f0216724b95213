/*
 * Table component for the inbound summary report: a checkbox form (bylot, bycompany, bygoodsaux)
 * above a read-only table. The constructor runs initComp, which builds TableEditPane. That pane
 * loads the column model for COMPNAME and wraps it in a Sumdbmodel when any column is summed. It
 * then hides and reorders columns as configured and writes the total label into the first visible
 * column. Checkbox changes go to the controller's infovaluechange, which queries again with the
 * chosen columns.
 */
package com.callebex.tfn.st.rpt.stinrpt;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.designpanel.DesignableformChanged;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CEdittableScrollpane;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.Sumdbmodel;
import com.callebex.tpexp.tpclient.component.CEditabletableUIX;
import com.callebex.tpexp.tpclient.component.CTableheaderUIX;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.TableCol;
import com.callebex.tpexp.tpclient.component.TablecompBase;
import com.callebex.tpexp.tpclient.event.DatachangedEvent;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;

import java.awt.BorderLayout;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Category;

public class StInSumRptComp extends TablecompBase{
	Category logger = Category.getInstance(StInSumRptComp.class);
	public static final String COMPNAME="仓库管理.入库汇总查询报表_table";
	public static final String COMPDESC="入库汇总查询报表";
	/**
	 * Outer panel returned by getEditcomp; building it also sets textpane, dbmodel and table.
	 */
	TableEditPane comp=null;
	protected infopanel textpane;	
	/**
	 * The unwrapped model; dbmodel may be a Sumdbmodel around it, and setSumdbModel looks up
	 * column indexes here.
	 */
	DBTableModel olddm=null;
	String prefix="StInSumRptComppanel";
	protected CompModel compmodel=null;
	public StInSumRptComp() {
		super();
		compname=COMPNAME;
		comptype="表格";
		compdesc=COMPDESC;
		title=COMPDESC;
		initComp();
	}
	/**
	 * The constructor sets the name, description and type from constants; this overwrites them
	 * from the stored model and also copies the table and view names, which the constructor leaves
	 * unset.
	 */
	public static StInSumRptComp createComp() {
		final CompModel compmodel = CompModel.create(COMPNAME);
		StInSumRptComp comp = new StInSumRptComp();
		comp.compname = compmodel.getCompname();
		comp.compdesc = compmodel.getCompdesc();
		comp.comptype = compmodel.getComptype();
		comp.dbtablename = compmodel.getDbtablename();
		comp.dbviewname = compmodel.getDbviewname();
		return comp;
	}
	public JComponent getEditcomp(){
	return comp;
	}	
	public CEditTableRowindicate getTable(){
		return table;
	}
	protected void installListener() {
		table.addTablelistener(this.getTablelistener());
		table.addChangeselecthandle(this.getTableselectchangeHandler());
		table.addMouseListener(this.getMouseHander());
		table.setTablecontrolif(this.getTablecontrolHandle());
	}
	protected void initComp() {
		// The pane must exist before installListener, because table is only created inside the
		// pane's constructor.
		comp=new TableEditPane();
		installListener();
		updateXUI();
	}
	/**
	 * 安装自定义的Table控件UI
	 */
	protected void updateXUI() {
		CTableheaderUIX newheaderui=new CTableheaderUIX();
        table.getTableHeader().setUI(newheaderui);
        CEditabletableUIX tableui=new CEditabletableUIX();
        table.setUI(tableui);
        table.setHighlightselectedrow(true);
	}
	
	/**
	 * 设定StatisticsModel
	 * @param dm 明组DBTableModel对象
	 * @param newdm 汇总DBTableModel对象
	 */
	public void setSumdbModel(DBTableModel dm,DBTableModel newdm){
		// With no summed column, newdm is the same model as dm and there is no total row to label.
		// Otherwise it matches the first visible column's header identifier against column titles
		// in dm and writes the total label into row 0 of newdm at that column's index.
		if(!checkIfaddSumdm(dm)){
            return;
        }else{
        	//获取明组第1列表头列名
        	TableColumn tm = table.getColumnModel().getColumn(0);
        	// Compared with titles below, so the header identifier is expected to be the column's
        	// display title.
        	String coltitle=(String)tm.getIdentifier();
        	String colname="";
        	for(int j=0; j<dm.getDisplaycolumninfos().size(); j++){
        		DBColumnDisplayInfo info = dm.getDisplaycolumninfos().get(j);
        		if(coltitle.equals(info.getTitle())){
        			colname=info.getColname();
        			break;
        		}
        	}
        	int colindex=dm.getColumnindex(colname);
            newdm.getRecordThunk(0).setValueAt(colindex,"合计");
        }
       }
	
	/**
	 * 定义控件属性窗体
	 * @return
	 */
	static DBTableModel getPanelDbmodel() {
		// All three are numeric checkbox fields; infovaluechange treats the value "1" as checked.
		Vector<DBColumnDisplayInfo> v=new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col=new DBColumnDisplayInfo("bylot","number","按批号");
		col.setEditcomptype("checkbox");
		v.add(col);
		col=new DBColumnDisplayInfo("bycompany","number","按往来单位");
		col.setEditcomptype("checkbox");
		v.add(col);
		col=new DBColumnDisplayInfo("bygoodsaux","number","按辅助属性");
		col.setEditcomptype("checkbox");
		v.add(col);
		return new DBTableModel(v);
	}

	protected void createTableCompModel() {
		// The model is created only once. With a null or empty name compmodel stays null, and
		// createCols then returns null columns.
		if (compmodel==null) {
			String compname=getTableCompname();
			if(compname!=null && compname.length()>0){
				compmodel =CompModel.create(compname);
			}
		}
		
	}
	protected DBTableModel createTableDBModel() {
		return new CompHovHelp().SetcompHov(
				new DBTableModel(createCols(compmodel)), compmodel);
	}
	static Vector<DBColumnDisplayInfo> createCols(CompModel compmodel) {
		if (compmodel == null)
			return null;
		return compmodel.getInfos();
	}
	
	/**
	 * 移除显示数据项
	 */
	protected void removeTableColumn(){
	}
    protected String getTableCompname(){
    	return COMPNAME;
    }
	/**
	 * First drops the columns marked hidden. It then indexes the remaining view columns by header
	 * text and walks the configured columns in order, moving each one to position i and setting
	 * its width. Example: configured order [code, name] with name at view index 3 moves name to
	 * index 1.
	 */
	private void onTablecomp() {
		if(compmodel==null)
			return;
		//根据配置设定列次序
		for (DBColumnDisplayInfo info:compmodel.getInfos()){
			if (info.isHide()){
				table.removeColumn(info.getColname());
			}
		}
		HashMap<String, TableColumn> map=new HashMap<String, TableColumn>();
		TableColumnModel tcm = table.getColumnModel();
		Enumeration<TableColumn> e = tcm.getColumns();
		while (e.hasMoreElements()) {
			TableColumn c = e.nextElement();
			// Keyed by header text so that each configured column can be found by its title below.
			map.put(c.getHeaderValue().toString(),c);
		}
		int i=0;
		for (TableCol tabcol : compmodel.getTablecols()) {
			DBColumnDisplayInfo info = table.getDbmodel().getColumninfo(tabcol.colname);
			TableColumn tc=map.get(info.getTitle());
			// A positive configured width applies the column info's table width; otherwise the
			// width is 65.
			if (tabcol.width>0){
				tc.setPreferredWidth(info.getTablecolumnwidth());
			}else{
				tc.setPreferredWidth(65);
			}
			int index = tcm.getColumnIndex(tc.getIdentifier());
			// A column is moved only when its position differs; after step i, positions 0 to i
			// hold the configured columns in order.
			if(index!=i){
				table.moveColumn(index,i);
			}
			i++;
		}
		map.clear();
	}
	private void onModeProcess(){
		//根据配置设定显示模式
		if(compmodel!=null){
			// Applies the configured display mode to the current dbmodel, which may be the
			// Sumdbmodel wrapper.
			compmodel.process(dbmodel);	
		}
	}
	
	public void dataChanged() {
		// Signals a change to the whole model, clears the selected row, then notifies listeners
		// with a DatachangedEvent.
		this.getTable().tableChanged(new TableModelEvent(this.dbmodel));
		this.getTable().clearSelectedrow();
		fireEvent(new DatachangedEvent());
	}
    @Override
    public String getViewname() {
    	return "t_st_insum_rpt_v";
    }
    //获取查询参数表格对象
	public DBTableModel getInfodm(){
	    // The form's on-screen values are copied into its model first, so the caller reads the
	    // current checkbox states.
	    textpane.form2dbmodel();
	    return textpane.getDbmodel();	
	}
	
	/**
	 * 判断控件是否有参与合计的列
	 */
    public boolean checkIfaddSumdm(DBTableModel dm) {
        // Returns true at the first column marked calcsum; a model with no columns gives false.
        boolean sumflag = false;
        Enumeration<DBColumnDisplayInfo> en = dm.getDisplaycolumninfos().elements();
        while (en.hasMoreElements()) {
            DBColumnDisplayInfo col = en.nextElement();
            if (col.isCalcsum()) {
                sumflag = true;
                break;
            }
        }
        if (sumflag) {
            return true;
        }
        return false;
    }

	/**
	 * Constructing this pane does the component's whole setup, in a fixed order: compmodel before
	 * the model, model before table, and table before onTablecomp, which reads the table's
	 * columns.
	 */
	class TableEditPane extends JPanel{
		private static final long serialVersionUID = 1L;
	    public TableEditPane(){
	    	setLayout(new BorderLayout());
	    	textpane=new infopanel(prefix);
	    	textpane.addDesignableformChangeListener(new DesignableformChangeHandler());
	    	add(textpane,BorderLayout.NORTH);
	    	createTableCompModel();
	    	dbmodel=createTableDBModel();	    	
	    	olddm=dbmodel;
	    	// When summing applies, dbmodel becomes a Sumdbmodel over olddm; otherwise both fields
	    	// point to the same model.
	    	if(checkIfaddSumdm(olddm)){
	            dbmodel=new Sumdbmodel(olddm);
	    	}
	    	setssumdm(dbmodel);
	    	table=new CEditTableRowindicate(dbmodel);
	    	removeTableColumn();
	    	table.setReadonly(true);
	    	onTablecomp();
	    	onModeProcess();
	        CEdittableScrollpane csp=new CEdittableScrollpane(table);
	        table.initRowhead();//显示表格行号
	        add(csp,BorderLayout.CENTER);
	        // Runs last, once the column order is final, because it reads view column 0.
	        setSumdbModel(olddm,dbmodel);
	    }
 	 }
	class infopanel extends DesignablePanel{
		private static final long serialVersionUID = 1L;
		public infopanel(String prefix) {
			super(prefix);
			// Builds the form fields from createDbmodel, i.e. the three checkboxes.
			initFromDbmodel();
		}
		protected DBTableModel createDbmodel() {
			return getPanelDbmodel();
		}
		
	}
	class DesignableformChangeHandler implements DesignableformChanged{

		@Override
		public void valueChanged(String colname, String value) {
			
			// Only the three grouping checkboxes trigger a new query. The cast requires this
			// component to be driven by StInSumRptController.
			if (colname.equals("bylot")||colname.equals("bycompany")||colname.equals("bygoodsaux")) {
				StInSumRptController cComp = (StInSumRptController) getController();
				cComp.infovaluechange(colname, value);
			}
		
		}
	}
	/**
	 * Same as createComp, returned as Compbase.
	 */
	public static Compbase createComp_2() {
		return createComp();
	}

}
