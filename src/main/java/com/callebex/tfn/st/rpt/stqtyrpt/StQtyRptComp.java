/*
 * Builds the on-hand stock report component: a panel with a four-checkbox form above a read-only
 * table. Construction runs initComp, whose TableEditPane builds the form and creates the comp
 * model and table model. It wraps the model in a Sumdbmodel when any column is summed, applies the
 * comp model's hidden columns, widths and column order, and writes a total label into the model's
 * first record. Checkbox edits go to the controller's infovaluechange, which reads them back
 * through getInfodm.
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

public class StQtyRptComp extends TablecompBase {

    Category logger = Category.getInstance(getClass());

    /**
     * The outer panel handed out by getEditcomp; built in initComp.
     */
    TableEditPane comp = null;

    /**
     * Assigned inside the TableEditPane constructor, so it is null until initComp has run.
     */
    protected infopanel textpane;

    public static final String COMPNAME = "仓库管理.即时库存查询报表_table";

    /**
     * The unwrapped model, kept after dbmodel may have been replaced by a Sumdbmodel;
     * setSumdbModel reads its column infos.
     */
    DBTableModel olddm = null;

    String prefix = "StQtyRptComppanel";

    protected CompModel compmodel = null;

    /**
     * initComp builds the whole panel and table here, so the component is complete once
     * construction returns.
     */
    public StQtyRptComp() {
        super();

        compname = COMPNAME;
        comptype = "表格";
        compdesc = "即时库存查询报表";
        initComp();
    }

    public static StQtyRptComp createComp() {
        return new StQtyRptComp();
    }

    public JComponent getEditcomp() {
        return comp;
    }

    @Override
    public CEditTableRowindicate getTable() {
        return table;
    }

    protected void installListener() {
        getTable().addTablelistener(this.getTablelistener());
        getTable().addChangeselecthandle(this.getTableselectchangeHandler());
        getTable().addMouseListener(this.getMouseHander());
        getTable().setTablecontrolif(this.getTablecontrolHandle());
    }

    /**
     * The pane must exist first: its constructor assigns table, which installListener and
     * updateXUI reach through getTable.
     */
    protected void initComp() {
        comp = new TableEditPane();
        installListener();
        updateXUI();
    }

    protected void updateXUI() {
        CTableheaderUIX newheaderui = new CTableheaderUIX();
        getTable().getTableHeader().setUI(newheaderui);
        CEditabletableUIX tableui = new CEditabletableUIX();
        getTable().setUI(tableui);
        getTable().setHighlightselectedrow(true);
    }

    /**
     * Returns true as soon as one display column is flagged for summing, and false when none is or
     * the list is empty.
     */
    public boolean checkIfaddSumdm(DBTableModel dm) {
        boolean sumflag = false;
        Enumeration<DBColumnDisplayInfo> en = dm.getDisplaycolumninfos().elements();
        while (en.hasMoreElements()) {
            DBColumnDisplayInfo col = en.nextElement();
            if (col.isCalcsum()) {
                sumflag = true;
                break;
            }
        }
        if (sumflag)
            return true;
        return false;
    }

    /**
     * Finds the model column whose title equals the identifier of the view's first column and
     * writes the total label into record 0 of newdm. Nothing happens unless dm has a summed
     * column. The index is taken from dm but applied to newdm, so both must share column
     * positions.
     */
    public void setSumdbModel(DBTableModel dm, DBTableModel newdm) {
        if (!checkIfaddSumdm(dm))
            return;
        TableColumn firstColumn = getTable().getColumnModel().getColumn(0);
        String firstTitle = (String) firstColumn.getIdentifier();
        String colname = "";
        for (int j = 0; j < dm.getDisplaycolumninfos().size(); j++) {
            DBColumnDisplayInfo info = dm.getDisplaycolumninfos()
                    .get(
                            j);
            if (firstTitle.equals(info.getTitle())) {
                colname = info.getColname();
                break;
            }
        }
        int index = dm.getColumnindex(colname);
        newdm.getRecordThunk(0).setValueAt(index, "合计");
    }

    /**
     * Form model for the query panel: four number columns edited as checkboxes, whose names are
     * the keys the controller reads from row 0.
     */
    static DBTableModel getPanelDbmodel() {
        Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
        DBColumnDisplayInfo col = new DBColumnDisplayInfo("bylot", "number", "按批号");
        col.setEditcomptype("checkbox");
        v.add(col);

        col = new DBColumnDisplayInfo("bybatch", "number", "按批次");
        col.setEditcomptype("checkbox");
        v.add(col);

        col = new DBColumnDisplayInfo("bypos", "number", "按货位");
        col.setEditcomptype("checkbox");
        v.add(col);

        col = new DBColumnDisplayInfo("bygoodsaux", "number", "按辅助属性");
        col.setEditcomptype("checkbox");
        v.add(col);

        return new DBTableModel(v);
    }

    /**
     * Creates the comp model once, and only for a non-empty name; otherwise compmodel stays null.
     */
    protected void createTableCompModel() {
        if (this.compmodel == null) {
            String compname = getTableCompname();
            if (compname != null && compname.length() > 0) {
                this.compmodel = CompModel.create(compname);
            }
        }
    }

    /**
     * Column definitions are taken from compmodel through createCols.
     */
    protected DBTableModel createTableDBModel() {
        return new CompHovHelp().SetcompHov(
                new DBTableModel(createCols(compmodel)), compmodel);
    }

    static Vector<DBColumnDisplayInfo> createCols(CompModel compmodel) {
        if (compmodel == null)
            return null;
        return compmodel.getInfos();
    }

    protected void removeTableColumn() {
    }

    protected String getTableCompname() {
        return COMPNAME;
    }

    /**
     * 根据模式配置及列顺序配置，处理表格
     */
    private void onTablecomp() {
        if (compmodel == null)
            return;

        // step1 处理列的显示或移出
        for (DBColumnDisplayInfo info : compmodel.getInfos()) {
            if (info.isHide()) {
                getTable().removeColumn(info.getColname());
            }
        }

        // View columns keyed by header text; when two share a title, the later one wins.
        HashMap<String, TableColumn> map = new HashMap<String, TableColumn>();
        TableColumnModel tcm = this.getTable().getColumnModel();
        Enumeration<TableColumn> e = tcm.getColumns();
        while (e.hasMoreElements()) {
            TableColumn c = e.nextElement();
            map.put(c.getHeaderValue().toString(), c);
        }

        // step2 处理各列的宽度和列位置
        int i = 0;
        // Walks the configured columns in order, so the i-th entry ends at view position i. For
        // example, a column configured second but shown at index 4 is moved with moveColumn(4, 1).
        // Each configured column must still be in the view with a header equal to its title.
        for (TableCol tabcol : compmodel.getTablecols()) {
            DBColumnDisplayInfo info = getTable().getDbmodel().getColumninfo(
                    tabcol.colname);
            TableColumn tc = map.get(info.getTitle());
            // A positive configured width applies the column info's width; otherwise 65 is used.
            if (tabcol.width > 0) {
                tc.setPreferredWidth(info.getTablecolumnwidth());
            } else {
                tc.setPreferredWidth(65);
            }

            int index = tcm.getColumnIndex(tc.getIdentifier());
            if (index != i) {
                getTable().moveColumn(index, i);
            }

            i++;
        }

        map.clear();
    }

    // 针对模式做表格后台处理
    private void onModeProcess() {
        // Runs after the columns are arranged, letting the comp model process the table model.
        if (compmodel != null)
            compmodel.process(dbmodel);
    }

    /**
     * Signals a full-model change so every row is redrawn, clears the selection, whose row indexes
     * may no longer match, and notifies this component's listeners.
     */
    public void dataChanged() {
        getTable().tableChanged(new TableModelEvent(dbmodel));
        getTable().clearSelectedrow();
        fireEvent(new DatachangedEvent());
    }

    public String getViewname() {
        return "T_ST_QTY_LST_V";
    }

    /**
     * 将查询面板的表单值写回后，返回查询面板对应的单行DBTableModel
     */

    public DBTableModel getInfodm() {
        textpane.form2dbmodel();
        return textpane.getDbmodel();
    }

    /**
     * Builds its form from getPanelDbmodel during construction through initFromDbmodel.
     */
    class infopanel extends DesignablePanel {
        private static final long serialVersionUID = 1L;
        public infopanel(String prefix) {
            super(prefix);
            initFromDbmodel();
        }

        protected DBTableModel createDbmodel() {
            return getPanelDbmodel();
        }
    }

    class TableEditPane extends JPanel {
        private static final long serialVersionUID = 1L;
        /**
         * Order matters here. The form is built before the table, and the comp model before the
         * table model that reads its columns. The table comes before onTablecomp and
         * onModeProcess. setSumdbModel runs last because it reads the view's first column after
         * onTablecomp may have moved it.
         */
        public TableEditPane() {
            setLayout(new BorderLayout());

            textpane = new infopanel(prefix);
            textpane.addDesignableformChangeListener(new DesignableformChangeHandler());
            this.add(textpane, BorderLayout.NORTH);

            // 创建表
            createTableCompModel();
            dbmodel = createTableDBModel();

            // olddm keeps the plain model; dbmodel is swapped for a Sumdbmodel only when a column
            // is summed.
            olddm = dbmodel;
            if (checkIfaddSumdm(olddm))
                dbmodel = new Sumdbmodel(olddm);
            setssumdm(dbmodel);
            table = new CEditTableRowindicate(dbmodel);
            removeTableColumn();
            
            //设置表状态为只读
            getTable().setReadonly(true);

            onTablecomp();
            onModeProcess();

            CEdittableScrollpane csp = new CEdittableScrollpane(table);
            table.initRowhead();
            this.add(csp, BorderLayout.CENTER);
            
            setSumdbModel(olddm, dbmodel);
        }

    }

    /**
     * 小的查询面板变更事件 即时库存查询：按货位等
     */

    class DesignableformChangeHandler implements DesignableformChanged {

        /**
         * Only the four flag columns reach the controller, which re-runs the report with the new
         * flags; the controller must be a StNowQtyRptController.
         */
        public void valueChanged(String colname, String value) {

            if (colname.equals("bylot") || colname.equals("bybatch")
                    || colname.equals("bypos") || colname.equals("bygoodsaux")) {
                ((StNowQtyRptController) getController()).infovaluechange(colname, value);
            }
        }
    }

    /**
     * 绘制单元格，选中行使用高亮背景色
     */

    class ReconcetableUIX extends CEditabletableUIX {
        public ReconcetableUIX() {
        }

        /**
         * The cell being edited just has its editor component sized to the cell. Other cells are
         * painted from their renderer, with the select color as background on selected rows.
         */
        protected void paintCell(Graphics g, Rectangle cellRect, int row, int column) {
            boolean rowselected = table.isRowSelected(row);

            if ((table.isEditing() && table.getEditingRow() == row)
                    && table.getEditingColumn() == column) {

                Component component = table.getEditorComponent();
                component.setBounds(cellRect);
                component.validate();

            } else {
                TableCellRenderer renderer = table.getCellRenderer(row, column);
                Component component = table.prepareRenderer(renderer, row, column);

                if (rowselected) {
                    component.setBackground(TableXUIHelper.selectColor);
                }
                rendererPane.paintComponent(g, component, table, cellRect.x,
                        cellRect.y, cellRect.width, cellRect.height, true);
            }
        }
    }

    /**
     * Same instance as createComp, returned as Compbase.
     */
    public static Compbase createComp_2() {
        return createComp();
    }
}
