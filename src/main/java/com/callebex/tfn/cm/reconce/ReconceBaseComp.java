/*
 * Builds an abstract, read-only table component for reconciliation screens and colours its rows by
 * reconciliation state. initComp creates a TableEditPane. Its constructor builds the info label
 * from getInfoCLabel, loads the column template named by getTableCompname, creates the
 * DBTableModel and the ReconceBaseTable, applies the template's hiding, widths and order, and
 * wraps the table in a scroll pane. installListener and updateXUI run only after that, because
 * both use the table the pane has just assigned. Each column's renderer goes through
 * getReconcetableCellRenderer, which paints rows with a verifinum light yellow, rows with
 * verififlag "1" light green, and all others white.
 */
package com.callebex.tfn.cm.reconce;

import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.CEdittableScrollpane;
import com.callebex.np.gui.control.CLabel;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.PlainTablecellRender;
import com.callebex.np.gui.skin.SkinFactory;
import com.callebex.tpexp.tpclient.component.CEditabletableUIX;
import com.callebex.tpexp.tpclient.component.CTableheaderUIX;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.TableCol;
import com.callebex.tpexp.tpclient.component.TablecompBase;
import com.callebex.tpexp.tpclient.event.DatachangedEvent;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;
import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Category;

public abstract class ReconceBaseComp extends TablecompBase {
	Category logger = Category.getInstance(this.getClass());
	//编辑界面组件
	TableEditPane comp = null;
	//文本提示框
	protected JPanel textpane;
	/**
	 * 获取当前编辑面板组件
	 * @return
	 */
	public JComponent getEditcomp(){
		return comp;
	}	
	/**
	 * 获取当前表格
	 * @return
	 */
	public CEditTableRowindicate getTable(){
		return this.table;
	}
	/**
	 * Attaches the handlers supplied by TablecompBase to the table. It dereferences table, so it
	 * must run after TableEditPane has created it, and initComp keeps that order.
	 */
	protected void installListener(){
		table.addTablelistener(getTablelistener());
		table.addChangeselecthandle(getTableselectchangeHandler());
		table.addMouseListener(getMouseHander());
		table.setTablecontrolif(getTablecontrolHandle());	
	}
	protected void initComp(){
		comp = new TableEditPane();
		installListener();	
		this.updateXUI();
	}
	
	/**
	 * Replaces the header UI each time and picks the table UI by isUpdateTableUIX: ReconcetableUIX
	 * when it returns true, CEditabletableUIX otherwise.
	 */
	protected void updateXUI(){
		CTableheaderUIX newheaderui = new CTableheaderUIX();
		table.getTableHeader().setUI(newheaderui);
		if(isUpdateTableUIX()){
			ReconcetableUIX tableui = new ReconcetableUIX();
			table.setUI(tableui);
		}else{
			CEditabletableUIX tableui = new CEditabletableUIX();
			table.setUI(tableui);
		}
		table.setHighlightselectedrow(true);
	}

	protected boolean isUpdateTableUIX(){
		return true;
	}
		
	class ReconcetableUIX extends CEditabletableUIX {
		
		public ReconcetableUIX() {
		}

		/**
		 * When this cell is being edited, the editor component is only moved onto the cell
		 * rectangle. Otherwise the renderer is prepared first, which applies the reconciliation
		 * colour. A selected row's background is then overwritten with TableXUIHelper.selectColor,
		 * so selection wins over the yellow or green state colour.
		 */
		protected void paintCell(Graphics g, Rectangle cellRect, int row, int column) {
			boolean rowselected = table.isRowSelected(row); //刷新此单元时行的选择状态

			if (table.isEditing() && table.getEditingRow() == row && table.getEditingColumn() == column) { //处于编辑状态
				Component component = table.getEditorComponent(); // 获取编辑组件
				component.setBounds(cellRect);
				component.validate();
			} else {
				TableCellRenderer renderer = table.getCellRenderer(row, column);
				Component component = table.prepareRenderer(renderer, row, column);
				if(rowselected) {
					component.setBackground(TableXUIHelper.selectColor);
				}
				rendererPane.paintComponent(g, component, table, cellRect.x, cellRect.y, cellRect.width, cellRect.height, true);
			}
		}
	}
	
	class TableEditPane extends JPanel{	
		private static final long serialVersionUID = 1L;
		/**
		 * The order matters. createTableCompModel must come before createTableDBModel, which reads
		 * compmodel for its columns, and the table must exist before removeTableColumn,
		 * onTablecomp and onModeProcess touch it. initRowhead is called once the scroll pane wraps
		 * the table.
		 */
		public TableEditPane(){
			setLayout(new BorderLayout());		
			createTextpane();
			this.add(textpane,BorderLayout.NORTH);
			createTableCompModel();
			dbmodel = createTableDBModel();			
			table = new ReconceBaseTable(dbmodel);
			removeTableColumn();
			table.setReadonly(true);
			onTablecomp();
			onModeProcess();			
			CEdittableScrollpane csp = new CEdittableScrollpane(table);
			table.initRowhead();
			add(csp,BorderLayout.CENTER);
		}
	}
	CLabel infolabel = null;
	/**
	 * 创建文本框
	 */
	protected void createTextpane(){		
		textpane = new JPanel();
		textpane.setLayout(new BorderLayout());
		infolabel = getInfoCLabel();
		infolabel.setFont(new Font("宋体", Font.BOLD, 13));		     
		textpane.add(infolabel,BorderLayout.WEST);
	}
	
	/**
	 * 获取信息框对象
	 * @return
	 */
	protected abstract CLabel getInfoCLabel();
	
	//表格组件模版对象
	protected CompModel compmodel = null;
	/**
	 * Loads the template only once. A null or empty name leaves compmodel null, and then
	 * createCols yields null and onTablecomp and onModeProcess do nothing.
	 */
	protected void createTableCompModel(){
		if (compmodel == null) {
			String compname = getTableCompname();
			if (compname != null && compname.length() > 0) {
				compmodel = CompModel.create(compname);
			}
		}
	}
	
	public CLabel getInfolabel(){
		return infolabel;
	}
	
	/**
	 * 创建表格对应的DBTableModel对象
	 * 
	 * @return
	 */
	protected DBTableModel createTableDBModel() {
		return new CompHovHelp().SetcompHov(new DBTableModel(
				createCols(compmodel)), compmodel);
	}
	/**
	 * 根据扩展标识获取数据模版数据列表
	 * 
	 * @param compmodel
	 * @return
	 */
	static Vector<DBColumnDisplayInfo> createCols(CompModel compmodel) {
		if (compmodel == null) {
			return null;
		}
		return compmodel.getInfos();
	}
	/**
	 * 在有模版的情况下，根据模版移出系统默认的列定义，在没有列模版或者列模版不完备的情况下使用系统默认
	 */
	protected void removeTableColumn(){
		
	}
		
	protected abstract String getTableCompname();
	/**
	 * Removes hidden template columns first, then indexes the remaining view columns by header
	 * text. If two columns share a title, only the later one stays in the map.
	 */
	private void onTablecomp(){
		if(compmodel == null)return;	
		for(DBColumnDisplayInfo info:compmodel.getInfos()){
			if(info.isHide()){
				table.removeColumn(info.getColname());
			}
		}
		//处理视图布局
		HashMap<String,TableColumn>map = new HashMap<String,TableColumn>();
		TableColumnModel tcm = table.getColumnModel();
		Enumeration<TableColumn> e = tcm.getColumns();
		while(e.hasMoreElements()){
			TableColumn c = e.nextElement();
			map.put(c.getHeaderValue().toString(), c);
		}
		int i=0;
		// Walks the template columns in order and looks each one up by its title. It sets the
		// preferred width from the column info when the template width is positive, or to 65
		// otherwise, then moves the column to position i. Example: with view [a, b] and template
		// order [b, a], at i=0 b is found at index 1 and moved to 0; at i=1 a is already at 1, so
		// nothing moves.
		for(TableCol tabcol:compmodel.getTablecols()){		
			DBColumnDisplayInfo info = table.getDbmodel().getColumninfo(tabcol.colname);
			TableColumn tc = map.get(info.getTitle());
			if(tabcol.width>0){
				tc.setPreferredWidth(info.getTablecolumnwidth());
			}else{
				tc.setPreferredWidth(65);
			}
			int index = tcm.getColumnIndex(tc.getIdentifier());
			if(index != i){
				table.moveColumn(index, i);
			}
			i++;
		}
		map.clear();
	}
	
	/**
	 * 模式相关的处理
	 */
	private void onModeProcess(){
		if(compmodel!=null){
			compmodel.process(dbmodel);
		}	
	}	
	/**
	 * 刷新表格
	 */
	public void dataChanged(){
		// A TableModelEvent with only the model as source signals that any row may have changed.
		// The selection is then cleared and a DatachangedEvent is sent to this component's
		// listeners.
		this.getTable().tableChanged(new TableModelEvent(dbmodel));
        this.getTable().clearSelectedrow();
        this.fireEvent(new DatachangedEvent());
	}
	class ReconceBaseTable extends CEditTableRowindicate{
		
		private static final long serialVersionUID = 1L;
		public ReconceBaseTable(DBTableModel model){
			super(model);
			this.setColumnCellRender(model);
		}
		/**
		 * Runs in the constructor, before any column is removed or moved, so view index and model
		 * index still match. Each column gets its own renderer bound to its display info.
		 */
		private void setColumnCellRender(DBTableModel model) {
			TableColumnModel cm = getColumnModel();
			for (int i = 0; i < cm.getColumnCount(); i++) {
				TableColumn tc = cm.getColumn(i);
				int mi = tc.getModelIndex();
				DBColumnDisplayInfo colinfo = model.getDisplaycolumninfos().elementAt(mi);
				PlainTablecellRender cellRenderer = new ReconceTableCellrender(this,colinfo,model);
				tc.setCellRenderer(cellRenderer);
			}
		}		
		class ReconceTableCellrender extends PlainTablecellRender{
			private static final long serialVersionUID = 1L;
			DBTableModel model = null;
			public ReconceTableCellrender(CEditableTable editTable,DBColumnDisplayInfo colinfo,DBTableModel model) {
				super(editTable,colinfo);
				this.model = model;
			}
			/**
			 * Lets the base renderer format the value, then hands the result to the outer
			 * getReconcetableCellRenderer, so the colouring can be overridden in one place.
			 */
			public Component getTableCellRendererComponent(JTable table, Object value,
					boolean isSelected, boolean hasFocus, int row, int column) {	
				Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				return getReconcetableCellRenderer(c,table, value, isSelected, hasFocus, row, column,this.model,colinfo);
			}
		}
	}
	
	private Color verificolor = new Color(255,255,180);//未达账项
	private Color verificolor2 = new Color(193,255,193);//未记账项
	public Icon iconcheckboxselect = SkinFactory.getDefault().getIcon("checkboxselect.png");//正确√
	/**
	 * For a checkbox column whose value is "1", returns a fresh JLabel with the tick icon instead
	 * of the renderer component, coloured by the same rule. Every other cell keeps c, and only its
	 * background is set. A non-empty verifinum takes priority over verififlag "1".
	 */
	protected Component getReconcetableCellRenderer(Component c, JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int column, DBTableModel model, DBColumnDisplayInfo colinfo) {
		String verifinum = model.getItemValue(row, "verifinum");
		String verififlag = model.getItemValue(row, "verififlag");
		String newvalue = model.getItemValue(row, colinfo.getColname());
		String editcomp = colinfo.getEditcomptype();
		if(editcomp.equals("checkbox")){
			CLabel cb = new CLabel();
			cb.setOpaque(true);//设置标签不透明。
			if(newvalue.equals("1")){
				JLabel lb = null;
				lb = new JLabel(iconcheckboxselect);
				lb.setOpaque(true);
				lb.setBackground(Color.white);	
				if(verifinum!=null&&verifinum.length()>0){
					lb.setBackground(verificolor);
				}else if(verififlag.equals("1")){
					lb.setBackground(verificolor2);
				}				
				return lb;
			}
		}
		
		/*要处理的项：银行日记账与对账单*/
		if(verifinum!=null&&verifinum.length()>0){//未达项：已核对的日记账和对账单
			c.setBackground(verificolor);
		}else if(verififlag.equals("1")){//未记账-已认领,对于对账单就是未记账项：未核对的事项
			c.setBackground(verificolor2);
		}else{//其他项
			c.setBackground(Color.white);
		}
		return c;
	}
}
