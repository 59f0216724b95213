/*
 * Builds a read-only report table with a form of four checkbox flags above it. The constructor
 * runs initComp, which first builds TableEditPane. That pane assigns the inherited table and
 * dbmodel, so installListener and updateXUI, which use table, have to come after it. The column
 * model comes from a CompModel looked up by COMPNAME. It is wrapped in a Sumdbmodel when any
 * column is flagged for summing. Hidden columns are then removed and the rest reordered and sized.
 * Edits to the checkbox form are passed to StSumQtyRptController.infovaluechange, which reloads
 * the table.
 */
package com.callebex.tfn.st.rpt.stqtyrpt;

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
import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Category;

public class StSumQtyRptComp extends TablecompBase {
    Category logger = Category.getInstance(this.getClass());
    /**
     * The pane returned by getEditcomp; it holds the form and the scrolling table.
     */
    TableEditPane comp = null;
    protected infopanel textpane;
    public static final String COMPNAME = "仓库管理.可销库存查询报表_table";
    /**
     * The model as built, before any Sumdbmodel wrapping; setSumdbModel reads column infos from it
     * rather than from the wrapper.
     */
    DBTableModel olddm = null;
    /**
     * Passed to the infopanel constructor when the form is built.
     */
    String prefix = "StSumQtyRptComppanel";


    protected CompModel compmodel = null;

    public StSumQtyRptComp() {
        this.compname = COMPNAME;
        this.comptype = "表格";
        this.compdesc = "可销库存查询报表";
        initComp();
    }

    public static StSumQtyRptComp createComp() {
        return new StSumQtyRptComp();
    } 

    public JComponent getEditcomp() {
        return comp;
    }

    public CEditTableRowindicate getTable() {
        return table;
    }

    protected void installListener() {
        table.addTablelistener(this.getTablelistener());
        table.addChangeselecthandle(this.getTableselectchangeHandler());
        table.addMouseListener(getMouseHander());
        table.setTablecontrolif(this.getTablecontrolHandle());
    }

    protected void initComp() {
        // Creating the pane assigns table and dbmodel, so the next two calls depend on it running
        // first.
        comp = new TableEditPane();
        installListener();
        updateXUI();
    }


    protected void updateXUI() {
        CTableheaderUIX newheaderui = new CTableheaderUIX();
        table.getTableHeader().setUI(newheaderui);
        CEditabletableUIX tableui = new CEditabletableUIX();
        table.setUI(tableui);
        table.setHighlightselectedrow(true);
    }
    
    
    /**
     * Returns true on the first display column with calcsum set; an empty column list gives false.
     */
    public boolean checkIfaddSumdm(DBTableModel dm)
    {
    	boolean sumflag = false;	
		Enumeration<DBColumnDisplayInfo> en = dm.getDisplaycolumninfos().elements();		
		while (en.hasMoreElements()) {
			DBColumnDisplayInfo col = en.nextElement();	
			if(col.isCalcsum())
			{
				sumflag = true;
				break;
			}
			
		}
		if(sumflag)
			return true;
		else
			return false;
    	
    }    
    
    /**
     * description  被调方法设置数据包中某个字段的值
     */
    public void setSumdbModel(DBTableModel dm,DBTableModel newdm){
    	
    	// With no summed column, newdm is the unwrapped model and nothing is written.
    	if(!checkIfaddSumdm(dm))
    		return;
    	// View index 0 is the leftmost visible column after onTablecomp has reordered columns, so
    	// the label lands in whatever column the layout puts first.
    	TableColumn tm = table.getColumnModel().getColumn(0);
   	 	String coltitle = (String)tm.getIdentifier();
   	 	String colname = "";
   	 	// Maps the header title back to a column name by matching titles, because the table column
   	 	// identifier is a title, not a column name.
   	 	for(int j=0;j<dm.getDisplaycolumninfos().size();j++)
   	 	{
   	 		DBColumnDisplayInfo info = dm.getDisplaycolumninfos().get(j);
   	 		if(coltitle.equals(info.getTitle()))
   	 		{
   	 			colname = info.getColname();
   	 			break;
   	 		}	
   	 	}
   	 	int colindex = dm.getColumnindex(colname);
   	 	
    	// Writes the label into record 0 of the wrapped model, at the index the column has in the
    	// unwrapped model.
    	newdm.getRecordThunk(0).setValueAt(colindex, "合计");
    }

    /**
     * Four number fields edited as checkboxes; their names are the ones
     * DesignableformChangeHandler forwards and the controller reads from row 0.
     */
    static DBTableModel getPanelDbmodel() {
        Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
        DBColumnDisplayInfo col = new DBColumnDisplayInfo("bylot","number","按批号");
        col.setEditcomptype("checkbox");
         v.add(col);
        col= new DBColumnDisplayInfo("bybatch","number","按批次");
        col.setEditcomptype("checkbox");
        v.add(col);
        col=new DBColumnDisplayInfo("bypos","number","按货位");
        col.setEditcomptype("checkbox");
        v.add(col);
        col=new DBColumnDisplayInfo("bygoodsaux","number","按辅助属性");
        col.setEditcomptype("checkbox");
        v.add(col);
        return new DBTableModel(v);
    }


    protected void createTableCompModel() {
        // Built once only; compmodel stays null when the name is null or empty.
        if (compmodel == null) {
            String compname = getTableCompname();
            if (compname != null && compname.length() > 0)
                compmodel = CompModel.create(compname);

        }
    }

    protected DBTableModel createTableDBModel() {
        // createCols yields null column infos when compmodel is null.
        return new CompHovHelp().SetcompHov(new DBTableModel(createCols(compmodel)), compmodel);
    }

    static Vector<DBColumnDisplayInfo> createCols(CompModel compmodel) {
        if (compmodel == null)
            return null;
        return compmodel.getInfos();
    }

    protected void removeTableColumn(){
    
    }

    protected String getTableCompname() {
        return COMPNAME;
    }


    /**
     * Removes hidden columns, then makes the table's column order follow compmodel's table column
     * list.
     */
    private void onTablecomp() {
        if (compmodel == null)
            return;
        for (DBColumnDisplayInfo info : compmodel.getInfos()) {
            if (info.isHide()) {
                table.removeColumn(info.getColname());
            }
        }

        // Keyed by header text, so the lookup below finds a column by its display title.
        HashMap<String, TableColumn> map = new HashMap<String, TableColumn>();
        TableColumnModel tcm = table.getColumnModel();
        Enumeration<TableColumn> e = tcm.getColumns();
        while (e.hasMoreElements()) {
            TableColumn c = e.nextElement();
            map.put(c.getHeaderValue().toString(), c);
        }
        int i = 0;
        for (TableCol tabcol : compmodel.getTablecols()) {
            DBColumnDisplayInfo info = table.getDbmodel().getColumninfo(tabcol.colname);
            TableColumn tc = map.get(info.getTitle());
            // A positive configured width selects the width stored in the column info, not
            // tabcol.width itself; otherwise 65 is used.
            if (tabcol.width > 0) {
                tc.setPreferredWidth(info.getTablecolumnwidth());
            } else {
                tc.setPreferredWidth(65);
            }
            // Looked up again on each pass because earlier moves shift positions. For example, if
            // the first listed column sits at view index 3, moveColumn(3, 0) brings it to the
            // front and the next listed one goes to 1.
            int index = tcm.getColumnIndex(tc.getIdentifier());
            if (index != i) {
                table.moveColumn(index, i);
            }
            i++;
        }
        map.clear();
    }

    private void onModeProcess() {
        if (compmodel != null) {
            // Runs after the table and columns are set up, on the possibly wrapped model.
            compmodel.process(dbmodel);
        }
    }

    public void dataChanged() {
	     // A whole-table event repaints every row; the selection is cleared because old row
	     // indices may not match the new data.
	     getTable().tableChanged(new TableModelEvent(dbmodel));
	     getTable().clearSelectedrow();
	     fireEvent(new DatachangedEvent());
    }


    public String getViewname() {
        return "T_STQTY_SUM_V";
    }

    public DBTableModel getInfodm(){
    	// Copies the form's current values into its model first, so callers read the checkbox
    	// state as shown.
    	textpane.form2dbmodel();
        return textpane.getDbmodel();
    }

    public static Compbase createComp_2() {
        return StSumQtyRptComp.createComp();
    }
    
    class DesignableformChangeHandler implements DesignableformChanged{
        public void valueChanged(String colname, String value) {
              // Only the four checkbox fields trigger a reload; the controller is assumed to be a
              // StSumQtyRptController.
              if(colname.equals("bylot") || colname.equals("bybatch") || colname.equals("bygoodsaux")||colname.equals("bypos")){
                  ((StSumQtyRptController)getController()).infovaluechange(colname,value);
              }
          }
      }

    class ReconcetableUIX extends CEditabletableUIX {

        public ReconcetableUIX() {
            super();
        }

        /**
         * The cell being edited is painted by positioning its editor component. Other cells are
         * painted through their renderer, with the background forced to the selection color on
         * selected rows.
         */
        protected void paintCell(Graphics g, Rectangle cellRect, int row, int column) {
            boolean rowselected = table.isRowSelected(row);
            if (table.isEditing() && table.getEditingRow() == row && table.getEditingColumn() == column) {
                Component component = table.getEditorComponent();
                component.setBounds(cellRect);
                component.validate();
            } else {
                TableCellRenderer renderer = table.getCellRenderer(row, column);
                Component component = table.prepareRenderer(renderer, row, column);
                if (rowselected)
                    component.setBackground(TableXUIHelper.selectColor);
                rendererPane.paintComponent(g, component, table, cellRect.x, cellRect.y, cellRect.width, cellRect.height, true);
            }
        }

    }

    class TableEditPane extends JPanel {

        private static final long serialVersionUID = 1L;

        public TableEditPane() {
            super();
            setLayout(new java.awt.BorderLayout());
            // The form is added before the table so the change handler is registered when the
            // panel exists.
            textpane = new infopanel(prefix);
            textpane.addDesignableformChangeListener(new DesignableformChangeHandler());
            add(textpane, BorderLayout.NORTH);
            // compmodel must exist before createTableDBModel, which reads its column infos.
            createTableCompModel();
            dbmodel = createTableDBModel();
            olddm = dbmodel;
            if(checkIfaddSumdm(olddm))
             	dbmodel = new Sumdbmodel(olddm);
             setssumdm(dbmodel);
             // The table is built on the wrapped model when summing applies, so it shows the rows
             // that Sumdbmodel provides.
             table = new CEditTableRowindicate(dbmodel);
             removeTableColumn();
             table.setReadonly(true);
             onTablecomp();
             onModeProcess();
            CEdittableScrollpane csp = new CEdittableScrollpane(table);
            table.initRowhead();
            add(csp, BorderLayout.CENTER);
            // Runs last because it reads view column 0 after the columns have been removed and
            // reordered.
            setSumdbModel(olddm,dbmodel);
        }

    }

    /**
     * Form whose fields come from getPanelDbmodel; initFromDbmodel lays them out from that model.
     */
    class infopanel extends DesignablePanel {

        private static final long serialVersionUID = 1L;


        public infopanel(String prefix) {
            super(prefix);
            initFromDbmodel();
        }

        protected DBTableModel createDbmodel() {
            return StSumQtyRptComp.getPanelDbmodel();
        }

    }
}
