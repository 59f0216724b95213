/*
 * Builds the outbound summary report panel: a form of three grouping checkboxes (by lot, by
 * company, by auxiliary attribute) sits above a read-only table whose columns, widths and order
 * come from the CompModel registered under COMPNAME. When any column is flagged for summing, the
 * table's model is wrapped in a Sumdbmodel, and the cell in the first visible column is labelled
 * "合计". Each checkbox change is forwarded to the StOutSumRptController, which reloads the rows.
 * The table, dbmodel, olddm, compmodel and textpane fields are shared across these methods, and
 * all of them are set while TableEditPane is being built.
 */
package com.callebex.tfn.st.rpt.stoutrpt;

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

public class StOutSumRptComp extends TablecompBase {
     Category logger = Category.getInstance(StOutSumRptComp.class);
     /**
      * The whole panel (form plus table) that getEditcomp hands out.
      */
     TableEditPane comp = null;
     /**
      * The checkbox form; getInfodm reads the grouping choices from it.
      */
     protected infopanel textpane;

     /**
      * The TableEditPane constructor is what assigns table, so the listener and UI steps must come
      * after it or they would hit a missing table.
      */
     protected void initComp() {
             comp = new TableEditPane();
             this.installListener();
             updateXUI();
     }

     /**
      * Swaps in the custom header and body UI delegates, then turns on highlighting of the
      * selected row.
      */
     protected void updateXUI() {

             CTableheaderUIX newheaderui = new CTableheaderUIX();
             table.getTableHeader().setUI(newheaderui);

             CEditabletableUIX tableui = new CEditabletableUIX();

             table.setUI(tableui);
             //高亮显示选中行
             table.setHighlightselectedrow(true);

     }

     /**
      * The constructor has already built the UI; this then copies the name, description, type,
      * table and view names from the registered CompModel over the defaults.
      */
     public static StOutSumRptComp createComp() {
             CompModel compmodel = CompModel.
                                                             create(StOutSumRptComp.
                             COMPNAME);
             StOutSumRptComp comp = new StOutSumRptComp();
             comp.compname = compmodel.getCompname();
             comp.compdesc = compmodel.getCompdesc();
             comp.comptype = compmodel.getComptype();
             comp.dbtablename = compmodel.getDbtablename();
             comp.dbviewname = compmodel.getDbviewname();
             return comp;
     }

     public JComponent getEditcomp() {
             return this.comp;
     }

     public CEditTableRowindicate getTable() {
             return table;
     }

     /**
      * Serves both as the component's name and as the key used to look up its CompModel in
      * getTableCompname.
      */
     public static final String COMPNAME = "仓库管理.出库汇总查询报表_table";
     public static final String COMPDESC = "出库汇总查询报表";

     /**
      * The identity fields are set before initComp, which builds the panel and table.
      */
     public StOutSumRptComp() {
             super();
             compname = COMPNAME;
             comptype = "表格";
             compdesc = COMPDESC;
             title = COMPDESC;
             initComp();
     }

     /**
      * Wires the base class's table, selection, mouse and control handlers to the table, which
      * must already exist.
      */
     protected void installListener() {
             table.addTablelistener(getTablelistener());
             table.addChangeselecthandle(getTableselectchangeHandler());
             table.addMouseListener(this.getMouseHander());
             table.setTablecontrolif(getTablecontrolHandle());

     }

     /**
      * Does nothing when no CompModel could be created; otherwise it lets the model process
      * dbmodel.
      */
     private void onModeProcess() {
             if (compmodel == null)
                     return;
             compmodel.process(dbmodel);
     }

     /**
      * Finds the column currently shown first (index 0 of the column model, after onTablecomp
      * reordering) and maps its header title back to a column name through dm's display infos. It
      * then writes "合计" into record 0 of newdm at that column's index. For example, if the first
      * visible column's title matches an info whose colname is c, the label goes into column c of
      * the record. It returns early in exactly the cases where no Sumdbmodel was built.
      */
     public void setSumdbModel(DBTableModel dm, DBTableModel newdm) {
             if (!checkIfaddSumdm(dm))
                      return;
             TableColumn tm = table.getColumnModel().getColumn(0);
             String coltitle = (String) tm.getIdentifier();
             String colname = "";
             for (int j = 0; j < dm.getDisplaycolumninfos().size(); j++) {
                     DBColumnDisplayInfo info = dm.
                             getDisplaycolumninfos().get(j);
                     if (coltitle.equals(info.getTitle())) {
                             colname = info.getColname();
                             break;
                     }
             }
             int colindex = dm.getColumnindex(colname);
             newdm.getRecordThunk(0).setValueAt(colindex, "合计");

     }

     /**
      * Returns true as soon as one display column has calcsum set; an empty column list gives
      * false.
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
      * Passed to infopanel as its DesignablePanel prefix.
      */
     String prefix = "StInSumRptComppanel";

     /**
      * Only the three grouping checkboxes trigger a reload. The cast requires the component's
      * controller to be a StOutSumRptController.
      */
     class DesignableformChangeHandler implements DesignableformChanged {
             public void valueChanged(String colname, String v) {
                     if (colname.equals("bylot") || colname.equals("bycompany") || colname.equals("bygoodsaux"))
                             ((StOutSumRptController) getController()).infovaluechange(colname, v);
             }

     }

     /**
      * Form panel whose fields are built in its constructor from the three-column model in
      * getPanelDbmodel.
      */
     class infopanel extends DesignablePanel {

             private static final long serialVersionUID = 1L;

             public infopanel(String prefix) {
                     super(prefix);
                     this.initFromDbmodel();
             }

             protected DBTableModel createDbmodel() {
                     return getPanelDbmodel();
             }


     }

     /**
      * Three number columns edited as checkboxes; the controller treats a value of "1" as ticked.
      */
     static DBTableModel getPanelDbmodel() {
             Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo> ();
             DBColumnDisplayInfo col = new DBColumnDisplayInfo("bylot", "number", "按批号");
             col.setEditcomptype("checkbox");
             v.add(col);
             col = new DBColumnDisplayInfo("bycompany", "number", "按往来单位");
             col.setEditcomptype("checkbox");
             v.add(col);
             col = new DBColumnDisplayInfo("bygoodsaux", "number", "按辅助属性");
             col.setEditcomptype("checkbox");
             v.add(col);
             return new DBTableModel(v);
     }

     /**
      * 初始化table的一些属性
      */


     class TableEditPane extends JPanel {
             private static final long serialVersionUID = 1L;

             /**
              * Order matters here. The form is added first, then compmodel and dbmodel are
              * created. The table is built on the final (possibly wrapped) model, and its hidden
              * columns are removed and the rest reordered before it goes into the scroll pane. The
              * total label is written last because it depends on that column order.
              */
             public TableEditPane() {
                     this.setLayout(new BorderLayout());
                     textpane = new infopanel(prefix);
                     textpane.addDesignableformChangeListener(new DesignableformChangeHandler());

                     this.add(textpane, BorderLayout.NORTH);
                     createTableCompModel();
                     dbmodel = createTableDBModel();
                     // Keeps the unwrapped model, because setSumdbModel reads display infos and
                     // column indexes from it.
                     olddm=dbmodel;
                     // Wraps the model only when at least one column sums.
                     if (checkIfaddSumdm(olddm))
                         dbmodel = new Sumdbmodel(olddm); //给明细添加一行做合计


                     setssumdm(dbmodel);
                     table = new CEditTableRowindicate(dbmodel);

                     removeTableColumn();
                     table.setReadonly(true);
                     onTablecomp();
                     onModeProcess();
                     CEdittableScrollpane csp = new CEdittableScrollpane(table);
                     table.initRowhead();
                     add(csp, BorderLayout.CENTER);
                     setSumdbModel(olddm, dbmodel);
             }

     }

     /**
      * The detail model before any Sumdbmodel wrapping.
      */
     DBTableModel olddm = null;
     protected CompModel compmodel = null;

     /**
      * Creates the CompModel only once. If getTableCompname yields null or an empty string,
      * compmodel stays null, and onModeProcess and onTablecomp then skip their work.
      */
     protected void createTableCompModel() {
             if (compmodel == null) {
                     String compname = getTableCompname();
                     if (compname == null || compname.length() <= 0) {
                             return;
                     } else {
                             this.compmodel = CompModel.create(compname);
                     }
             }
     }

     protected DBTableModel createTableDBModel() {
             return new CompHovHelp().SetcompHov(
                             new DBTableModel(createCols(compmodel)), compmodel);
     }

     /**
      * Yields null when there is no CompModel; otherwise the model's column infos.
      */
     static Vector<DBColumnDisplayInfo> createCols(CompModel compmodel) {
             if (compmodel == null) {
                     return null;
             } else
                     return compmodel.getInfos();
     }

     /**
      * 移除某些不需要的列
      */
     protected void removeTableColumn() {
     }

     /**
      * Name used for the CompModel lookup; subclasses can return another.
      */
     protected String getTableCompname() {
             return COMPNAME;
     }

     /**
      * First removes every column marked hidden, then indexes the remaining columns by header
      * text. Then, for each TableCol in order, it sets the preferred width (the info's width when
      * tabcol.width is positive, else 65) and moves the column to position i, so the view order
      * follows getTablecols. For example, if the first TableCol's column sits at view index 2,
      * moveColumn(2, 0) brings it to the front.
      */
     private void onTablecomp() {
             if (compmodel == null) {
                     return;
             }
             for (DBColumnDisplayInfo info : compmodel.getInfos()) {
                     if (info.isHide()) {
                             table.removeColumn(info.getColname());
                     }
             }

             HashMap<String, TableColumn> map = new HashMap<String, TableColumn>();
             TableColumnModel tcm = table.getColumnModel();
             Enumeration<TableColumn> e = tcm.getColumns();
             while (e.hasMoreElements()) {
                     TableColumn c = e.nextElement();
                     // Columns are keyed by header text, so two columns with the same title keep
                     // only the later one.
                     map.put(c.getHeaderValue().toString(), c);
             }

             int i = 0;
             for (TableCol tabcol : compmodel.getTablecols()) {
                     DBColumnDisplayInfo info = table.getDbmodel().getColumninfo(tabcol.
                                     colname);
                     TableColumn tc = map.get(info.getTitle());

                     if (tabcol.width > 0) {
                             tc.setPreferredWidth(info.getTablecolumnwidth());
                     } else {
                             tc.setPreferredWidth(65);
                     }

                     int index = tcm.getColumnIndex(tc.getIdentifier());
                     if (index != i) {

                             table.moveColumn(index, i);
                     }
                     i++;
             }
             map.clear();
     }

     /**
      * Tells the table the whole model changed and drops the selection, then fires
      * DatachangedEvent to the component's listeners; the controller calls this before and after
      * each reload.
      */
     public void dataChanged(){
         getTable().tableChanged(new TableModelEvent(dbmodel));

         getTable().clearSelectedrow();

         this.fireEvent(new DatachangedEvent());
     }

     /**
      * The database view this report reads from.
      */
     public String getViewname() {
             return "t_st_outsum_rpt_v";
     }



     /**
      * Copies the form's current values into its model first, so the ticked state read afterwards
      * is up to date.
      */
     public DBTableModel getInfodm() {
             textpane.form2dbmodel();
             return textpane.getDbmodel();
     }

     /**
      * Same as createComp, typed as Compbase.
      */
     public static Compbase createComp_2() {
             return createComp();
     }

}
