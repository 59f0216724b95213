/*
 * Shows and edits the system parameters of one module for the current account set in an editable
 * table. createComp builds the table from the component model: it drops hidden columns, orders and
 * sizes the rest, and installs a custom editor and renderer on the paramvalue column. dbQuery
 * fills the rows from the shared parameter definitions and then lays the stored values over them.
 * Each row's editcomp setting picks how its value is drawn and edited: checkbox, combobox or text
 * field. Before a cell is edited, the edit is checked through the "检查表格列能否编辑" event, and some
 * parameters are disabled by account-set checkout flags.
 */
package com.callebex.tfn.base.systemop.sysparam;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CCheckBox;
import com.callebex.np.gui.control.CComboBox;
import com.callebex.np.gui.control.CComboBoxModel;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.CEdittableScrollpane;
import com.callebex.np.gui.control.CNumberTextField;
import com.callebex.np.gui.control.CPlainTextField;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.PlainTablecellRender;
import com.callebex.np.gui.skin.SkinFactory;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.CompFactory;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.TableCol;
import com.callebex.tpexp.tpclient.component.TableHelper;
import com.callebex.tpexp.tpclient.component.Tablecomp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Category;

public class SystemparamtableComp extends Tablecomp {
    private Category logger=Category.getInstance(SystemparamtableComp.class);
    public static final String COMPNAME="系统管理.系统参数_table";
    /**
     * Key columns for dbmodel's index; dbQuery builds this index and then searches it with
     * one-element arrays, one paramcode per lookup.
     */
    static String[] indexcols=new String[]{"paramcode"};

    /**
     * Sets the component identity and points both the table and the view at t_sys_param.
     */
    public SystemparamtableComp() {
        this.compname=COMPNAME;
        this.comptype="表格";
        this.compdesc="系统参数编辑表";

        this.title="系统参数";
        this.dbtablename="t_sys_param";
        this.dbviewname="t_sys_param";
    }

    /**
     * The table is built before hidden columns are removed, so its constructor finds paramvalue's
     * view index while every model column is still in view. The editor and renderer stay with that
     * TableColumn object when it is later moved.
     */
    public static SystemparamtableComp createComp() {
        CompModel compmodel = CompModel.create(COMPNAME);
        SystemparamtableComp comp=new SystemparamtableComp();
        DBTableModel dm = new DBTableModel(compmodel.getInfos());
        compmodel.process(dm);
        SystemparamTable table = new SystemparamTable(dm);
        CEdittableScrollpane jsp = new CEdittableScrollpane(table);
        table.initRowhead();
        for (DBColumnDisplayInfo info:compmodel.getInfos()){
            if (info.isHide()){
                table.removeColumn(info.getColname());
            }
        }

        // Visible columns are keyed by header text, so a column is found only when its header
        // equals the display info's title; two equal titles would keep only the last one.
        HashMap<String,TableColumn> map=new HashMap<String, TableColumn>();
        TableColumnModel tcm=table.getColumnModel();
        Enumeration<TableColumn> e=tcm.getColumns();
        while(e.hasMoreElements()){
            TableColumn c=e.nextElement();
            map.put(c.getHeaderValue().toString(),c);
        }
        //首先将设应的列移到前面。
        int i=0;
        // Columns are pulled to the front in getTablecols order. i advances only for columns that
        // were found, so skipped entries leave no gaps. For example, if paramvalue sits at view
        // index 4 and is the third entry found, moveColumn(4,2) puts it third.
        for (TableCol tabcol: compmodel.getTablecols()) {
            DBColumnDisplayInfo info = table.getDbmodel().getColumninfo(tabcol.colname);
            TableColumn tc=map.get(info.getTitle());
            if (tc==null){
                continue;
            }
            // A positive width in the table column only enables sizing; the width used comes from
            // the display info. Otherwise the width is 65.
            if (tabcol.width>0){
                tc.setPreferredWidth(info.getTablecolumnwidth());
            }else{
                tc.setPreferredWidth(65);
            }
            int index=tcm.getColumnIndex(tc.getIdentifier());
            if (index!=i){
                table.moveColumn(index,i);
            }
            i++;
        }
        map.clear();
        comp.setEditcomp(jsp);
        return comp;
    }

    /**
     * Two varchar columns, key then value. genComboxModel fills them and CComboBoxModel reads them
     * by name.
     */
    static DBTableModel createCbdbmodel(){
        Vector<DBColumnDisplayInfo> colinfos = new Vector<DBColumnDisplayInfo>();
        colinfos.add(new DBColumnDisplayInfo("key", "varchar", "key"));
        colinfos.add(new DBColumnDisplayInfo("value", "varchar", "value"));
        return new DBTableModel(colinfos);
    }

    @Override
    public int dbQuery(String colname, String value) {
        if (!colname.equalsIgnoreCase("modulename")) {
            return -1;
        }
        // Copies every definition row whose modulename equals value from the shared parameter
        // model; a null value matches none. The index has to be built after the rows are appended
        // so the overlay below can find them.
        dbmodel.clearAll();
        DBTableModel paramsdbmodel = Systemparams.getParamsdbmodel();
        for (int r = 0; r < paramsdbmodel.getRowCount(); r++) {
            String modulename = paramsdbmodel.getItemValue(r, "modulename");
            if (modulename.equals(value)) {
                int newr = dbmodel.getRowCount();
                dbmodel.appendRow();
                dbmodel.bindDbmodel(paramsdbmodel, r, newr);
            }
        }
        dbmodel.createIndex(indexcols);

        // The stored values for the current account set and module are laid over the definition
        // rows by paramcode. A stored row whose paramcode has no definition row is ignored. On
        // failure the table keeps the definition rows loaded above, and -1 is returned. A row laid
        // over is the stored one, so a save updates it.
        RemoteSelectHelper rs = new RemoteSelectHelper("T_SYS_PARAM");
        rs.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
        rs.addparam("modulename", value);
        DBTableModel dm;
        try {
            dm = rs.select();
            String[] indexvalues=new String[1];
            for (int r=0;r<dm.getRowCount();r++){
                String paramcode=dm.getItemValue(r,"paramcode");
                indexvalues[0]=paramcode;
                int[] fr = dbmodel.searchByindex(indexvalues);
                if (fr!=null){
                    dbmodel.bindDbmodel(dm,r,fr[0]);
                    dbmodel.setdbStatus(fr[0], DBTableModel.STATUS_SAVED);
                }
            }
            // Rows are put in serialnum order only after the overlay, and dataChanged then tells
            // the view the rows changed.
            dbmodel.sort("serialnum:asc");
            dataChanged();
            return 0;
        } catch (Exception e) {
            Category.getInstance(Systemparams.class).error("error",e);
            ErrorManager.showError(e.getMessage());
            return -1;
        }

    }

    public boolean isModified() {
        return super.isModified();
    }

    /**
     * The "检查表格列能否编辑" event carries the row as text in 行 and the column in 列名. A negative row is
     * allowed without any check. A non-numeric row throws NumberFormatException from
     * Integer.valueOf.
     */
    public int onEventHandle(CompEventDefine event) {
        String eventname=event.getEventname();

        if (eventname.equals("检查表格列能否编辑")){
            String row=event.getParamvalue("行");
            String colname=event.getParamvalue("列名");
            int irow=Integer.valueOf(row);
            if (irow<0){
                return 0;
            }
            return checkdata(irow,colname);
        }
        return super.onEventHandle(event);

    }

    /**
     * Returns -1 to refuse the edit and 0 to allow it. Any edit in progress is stopped first. Only
     * paramvalue cells of GL.34 and GL.28 are checked, and only while their value is "0" or empty.
     */
    protected int checkdata(int row, String colname){
        stopEdit();
        if (colname.equals("paramvalue")){
            String value=getDbmodel().getItemValue(row,colname);

             String paramcode=getDbmodel().getItemValue(row,"paramcode");
           // GL.34 is refused while GL.28 is "1", or when the account set already has any
           // t_gl_voucher row. If that voucher query throws, the error is logged and the edit is
           // allowed.
           if (paramcode.equals("GL.34")&&(value.equals("0")||value.equals(""))){
               int frt=getDbmodel().searchColumnvalue("paramcode","GL.28");
               if(getDbmodel().getItemValue(frt,"paramvalue").equals("1")){
                   ErrorManager.showError("提示:,参数已经设置自动填补断号,不能同时控制序时");
                   return -1;
               }
               RemoteSelectHelper sh =new RemoteSelectHelper("t_gl_voucher");
               sh.addparam("accountsetid",this.getAccountsetid());
               DBTableModel dm=null;
               try {
                   dm=sh.select();
               } catch (Exception e) {
                   logger.error(e.getMessage());
                   return 0;
               }
               if(dm!=null&&dm.getRowCount()>0){
                   ErrorManager.showError("提示:,已经产生凭证,不能再控制序时");
                   return -1;
               }
           }else if (paramcode.equals("GL.28")&&(value.equals("0")||value.equals(""))){
                int frt=getDbmodel().searchColumnvalue("paramcode","GL.34");
               if(getDbmodel().getItemValue(frt,"paramvalue").equals("1")){
                   ErrorManager.showError("提示:,参数已经设置控制序时,不能同时自动填补断号");
                   return -1;
               }
           }
        }
        return 0;
    }

    /**
     * Registers the component name, the type 表格, the parent 系统管理.系统参数 and this class name with
     * CompFactory.
     */
    public static void main(String[] args) {
        CompFactory.registryNewcompinfo(COMPNAME, "表格", "系统管理.系统参数", SystemparamtableComp.class.getName());
    }

    public static Compbase createComp_2() {
        return SystemparamtableComp.createComp();
    }

    static class SysparamtableHelper extends TableHelper{
        public SysparamtableHelper(CEditableTable table){
            super(table);
        }

    }

    static class SystemparamTable extends CEditTableRowindicate  {

        /**
         * Installs Sysparamvalueeditor and SysparamvalueRender on the paramvalue column. The
         * lookup uses paramvalue's column info and its edit component, which the editor expects to
         * be a JTextField.
         */
        public SystemparamTable(TableModel dm) {
            super(dm);
            int mindex = getDbmodel().getColumnindex("paramvalue");
            DBColumnDisplayInfo col = getDbmodel().getColumninfo("paramvalue");
            int vindex = convertColumnIndexToView(mindex);
            TableColumn tc = getColumnModel().getColumn(vindex);
            tc.setCellEditor(new Sysparamvalueeditor((JTextField) col.getEditComponent(), col));
            tc.setCellRenderer(new SysparamvalueRender(this,col));
            // comboboxmap's initializer runs only after super(dm) returns, so the map is filled
            // here. Until then it is null, which is why the renderer checks for null.
            initComboxMap();
        }


        class SysparamvalueRender extends PlainTablecellRender{
            CEditableTable table=null;
            public SysparamvalueRender(CEditableTable celltable,DBColumnDisplayInfo colinfo) {
                super(celltable, colinfo);
                table=celltable;
            }
                /***********************************************************************
                 *鼠标选择时的颜色
                 ***********************************************************************/
            Color cellbggray=new Color(241, 246, 248);
            Color selectColor = new Color(215, 219, 222);
            Color selectFont = Color.black;
            /**
             * Picks the drawing for each row from that row's editcomp setting; a missing setting
             * counts as "". Rows whose setting is neither checkbox nor combobox use the plain
             * renderer.
             */
            public Component getTableCellRendererComponent(JTable jtable, Object value, boolean isSelected,
                                                 boolean hasFocus, int row, int column) {
                String paramcode=SystemparamTable.this.getDbmodel().getItemValue(row,"paramcode");
                String editcomp=Systemparams.getParaminfo(paramcode,"editcomp");
                if(editcomp==null)editcomp="";
                if (editcomp.equals("checkbox")){
                    // A new label is made on every call. A selected row gets the highlight colours
                    // only when the table highlights the selected row. Odd rows get the grey
                    // background and keep the label's own foreground. Even rows take the table's
                    // colours.
                    CheckboxLabel cb=new CheckboxLabel(row);
                    cb.selected=isSelected;
                    cb.readonly=SystemparamTable.this.readonly;
                    if (isSelected&&table.isHighlightselectedrow()) {
                        cb.setForeground(selectFont);
                        cb.setBackground(selectColor);
                    } else {
                        if (row!=-1&&row % 2 == 1)
                            cb.setBackground(cellbggray);
                        else {
                            cb.setForeground(table.getForeground());
                            cb.setBackground(table.getBackground());
                        }
                    }
                    String newvalue=SystemparamTable.this.getDbmodel().getItemValue(row,"paramvalue");
                    // An empty or null paramvalue leaves the box unticked; otherwise only "1"
                    // ticks it.
                    if (newvalue!=null&&newvalue.length()!=0){
                        cb.checkboxselected=newvalue.equals("1");
                    }
                    return cb;
                }else if(editcomp.equals("combobox")){
                    String newvalue=(String) value;
                    if (comboboxmap==null){
                        return super.getTableCellRendererComponent(jtable, newvalue, isSelected, hasFocus, row, column);
                    }
                    // Without a model for this paramcode, the raw stored value is shown.
                    CComboBoxModel ccbmodel=comboboxmap.get(paramcode);
                    if (ccbmodel==null){
                        return super.getTableCellRendererComponent(jtable, newvalue, isSelected, hasFocus, row, column);
                    }
                    DBTableModel cbdbmodel=ccbmodel.getDbmodel();
                    if (cbdbmodel!=null){
                        boolean bfind=false;
                        // First looks for the stored key in column 0 of the model's rows and shows
                        // column 1. If that fails, it scans the combobox entries by key value. For
                        // example, GL.32 with "2" shows 警告. A value matched nowhere is shown
                        // unchanged.
                        for (int r=0;r<cbdbmodel.getRowCount();r++){
                            if (cbdbmodel.getItemValue(r,0).equals(newvalue)){
                                newvalue=cbdbmodel.getItemValue(r,1);
                                bfind=true;
                                break;
                            }
                        }
                        if (!bfind){
                            for (int i = 0; i < ccbmodel.getSize(); i++) {
                                if (newvalue.equals(ccbmodel.getKeyvalue(i))){
                                    newvalue=(String) ccbmodel.getElementAt(i);
                                }
                            }

                        }

                    }
                    JLabel lab=new JLabel(newvalue);
                    lab.setOpaque(true);
                    return lab;
                }
                return super.getTableCellRendererComponent(jtable,value,isSelected,hasFocus,row,column);
            }



        }

        /**
         * paramcode to its choice list. Codes missing from this map have no combobox model.
         */
        HashMap<String,CComboBoxModel> comboboxmap=new HashMap<String, CComboBoxModel>();
        private void initComboxMap(){
            // The first argument is the number given to the first label, so GL.32 uses keys 1 to 3
            // while PD.05, with the same labels, uses 0 to 2.
            comboboxmap.put("GL.32",
                    genComboxModel(1, new String[]{"不控制","警告","严格控制"}));
            comboboxmap.put("SU.12",
                    genComboxModel(0, new String[]{"不提示，允许保存","提示，允许保存","提示，不允许保存"}));
            comboboxmap.put("SA.03",
                    genComboxModel(0, new String[]{"不提示，允许保存","提示，允许保存","提示，不允许保存"}));
            comboboxmap.put("SA.05",
                    genComboxModel(0, new String[]{"不提示，允许保存","提示，允许保存","提示，不允许保存"}));
            comboboxmap.put("BUSI.04",
                    genComboxModel(1, new String[]{"月底加权","移动加权","先进先出","个别计价"}));
            comboboxmap.put("BUSI.02",
                    genComboxModel(1, new String[]{"01","02","03","04","05","06","07","08","09","10","11","12"}));
            comboboxmap.put("PD.05",
                    genComboxModel(0, new String[]{"不控制","警告","严格控制"}));


        }
        /**
         * The labels keyed by their codes, the first one first, as 系统参数's panes and the readers
         * store and read them: BUSI.04 2 is 移动加权.
         */
        private CComboBoxModel genComboxModel(int first,String[] value){
            DBTableModel dm = SystemparamtableComp.createCbdbmodel();
            for (int i=0;i<value.length;i++){
                dm.appendRow();
                dm.setItemValue(i,"key",String.valueOf(first+i));
                dm.setItemValue(i,"value",value[i]);
            }
            CComboBoxModel cbmodel=new CComboBoxModel(dm,"key","value");
            cbmodel.getDbmodel().removeRow(0);
            return cbmodel;
        }

        /**
         * 已经结帐的参数不能修改
         */
        protected String getAccountsetCheckout(String checkcolname) {
            String accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();
            RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_accountset");
            rsh.addparam("accountsetid", accountsetid);
            DBTableModel dm = null;
            try {
                dm = rsh.select();
            } catch (Exception e) {
                Category.getInstance(SystemparamtableComp.class).error(e);
            }
            if (dm == null || dm.getRowCount() == 0) {
                return "0";
            }
            String checkout = dm.getItemValue(0, checkcolname);
            if (checkout == null || checkout.length() == 0) return "0";
            return checkout;
        }
        class Sysparamvalueeditor extends Tablecelleditor{
            JTextField textField=null;
            public Sysparamvalueeditor(JTextField textField,DBColumnDisplayInfo colinfo) {
                super(SystemparamTable.this,textField, colinfo);
                this.textField=textField;
            }

            /**
             * Builds the editor component for a row from its editcomp setting. textfield becomes a
             * number field for number columns and a plain field otherwise. Any other setting keeps
             * the base component.
             */
            protected Component getComponent(int row,int col){
                String paramcode=getDbmodel().getItemValue(row,"paramcode");
                String editcomp=Systemparams.getParaminfo(paramcode,"editcomp");
                if(editcomp==null)editcomp="";
                Component jeditcomp=super.getComponent();
                if (editcomp.equals("textfield")){
                    if (colinfo.getColtype().equals("number")) {
                        jeditcomp = new CNumberTextField(0);
                    } else {
                        jeditcomp = new CPlainTextField();
                    }
                }else if (editcomp.equals("checkbox")){
                    CCheckBox cb=new CCheckBox();
                    jeditcomp=cb;
                }else if(editcomp.equals("combobox")){

                    CComboBoxModel cbmodel=comboboxmap.get(paramcode);
                    CComboBox ccb=new CComboBox(cbmodel);
                    jeditcomp=ccb;
                }
                // The old delegate is removed before a new one is added, so the shared text field
                // never has more than one Editdelegate listening, however many cells are edited.
                textField.removeActionListener(delegate);
                delegate=new Editdelegate();
                textField.addActionListener(delegate);
                setClickCountToStart(clickcounttostartedit);
                // GL.01 and GL.02 are always disabled. The FA and CM pairs are disabled when
                // facheckout or cmcheckout on the account set row is "1". The BUSI pair is
                // disabled when TAccountsetInfo reports busicheckout "1". Disabling happens after
                // the component is chosen, so it applies to any editor type.
                if(paramcode.equals("GL.01") || paramcode.equals("GL.02")){
                  jeditcomp.setEnabled(false);
                }else if (paramcode.equals("FA.01") || paramcode.equals("FA.02")) {
                  String isFaCheck = getAccountsetCheckout("facheckout");
                  if(isFaCheck.equals("1")){
                    jeditcomp.setEnabled(false);
                  }
                }else if(paramcode.equals("CM.01") || paramcode.equals("CM.02")){
                   String isCmCheck = getAccountsetCheckout("cmcheckout");
                   if(isCmCheck.equals("1")){
                     jeditcomp.setEnabled(false);
                   }
                }else if(paramcode.equals("BUSI.01") || paramcode.equals("BUSI.02")){
                  String code = TAccountsetInfo.getAccountset(TUserinfo.getCurrentoperator().getAccountsetid())
                     .getBusicheckout();
                  if("1".equals(code)){
                    jeditcomp.setEnabled(false);
                  }
                }
                return jeditcomp;
            }

            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                return super.getTableCellEditorComponent(table, value, isSelected, row, column);
            }

            class Editdelegate extends MyDelegate{
                public Editdelegate(){
                    super();
                }

                public Object getCellEditorValue(){
                    return super.getCellEditorValue();
                }
                public void setValue(Object value){
                    super.setValue(value);
                }
                public void actionPerformed(ActionEvent e){
                    super.actionPerformed(e);
                }
            }
        }

        /**
         * Loaded once from the default skin when the class is first used, and shared by all
         * checkbox labels.
         */
        static public Icon iconcheckbox = SkinFactory.getDefault().getIcon("checkbox.png");
        static public Icon iconcheckboxselect=SkinFactory.getDefault().getIcon("checkboxselect.png");

        /**
         * Stands in for a checkbox in a rendered cell; only checkboxselected affects what is
         * drawn.
         */
        class CheckboxLabel extends JLabel {
            boolean selected = false;
            boolean readonly = false;
            boolean checkboxselected=false;
            int lablerow=-1;

            public CheckboxLabel(int row) {
                lablerow=row;
                setOpaque(true);
                setHorizontalAlignment(SwingConstants.CENTER);
            }

            /**
             * The icon is chosen on each paint, so checkboxselected set after construction still
             * shows.
             */
            protected void paintComponent(Graphics g) {
                if (this.checkboxselected) {
                    setIcon(iconcheckboxselect);
                } else {
                    setIcon(iconcheckbox);
                }
                super.paintComponent(g);
            }

        }
    }
}
