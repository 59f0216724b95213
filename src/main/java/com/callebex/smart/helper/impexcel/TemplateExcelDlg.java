/*
 * A modal dialog that shows Excel rows held in a DBTableModel in an editable table, sends edited
 * rows to the server as temporary data, asks the server to validate and import them for a named
 * plan, and exports the results. The constructor stores the plan name, the plan's column model and
 * the data model. The content pane reads these to hide and relabel columns, so they must be set
 * before the pane is built. Save and import both stop the cell editor, talk to the server and then
 * refresh the shared table. Closing by button or by the window frame sends a request to drop the
 * server's temporary table.
 */
package com.callebex.smart.helper.impexcel;

import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardDialog;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.MultileinTableheadcellRender;
import com.callebex.np.utils.SendHelper;
import com.callebex.np.utils.SendhelpwithThread;
import com.callebex.tfn.base.tfnhelper.ExpResultToExcelHelper;
import com.callebex.tfn.common.baseimpemp.exttitle.ExtTitleManager;
import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumnModel;

/**
 * EXCEL表模版测试
 *
 */

public class TemplateExcelDlg extends StandardDialog {
    private static final long serialVersionUID = 1L;
        
    /**
     * Plan key: sent with the import request and used to look up extended column titles.
     */
    String planname=null;
    /**
     * Plan rows read by exceltitle and initvalue; each row with a non-empty initvalue hides the
     * table column named by its exceltitle.
     */
    DBTableModel plandm=null;
    /**
     * The dialog has no owner frame and is modal; dbmodel becomes exceldbmodel, the single model
     * shared by the table, save, import and export.
     */
    public TemplateExcelDlg(String planname,DBTableModel plandm,DBTableModel dbmodel) {
        super((Frame) null, "Excel数据", true);
        this.planname=planname;  
        this.plandm=plandm;
        exceldbmodel=dbmodel;
       
    }

    public JComponent createBannerPanel() {
        return null;
    }

    public JComponent createContentPanel() {
        TemplateExcelPane pane = new TemplateExcelPane();
        return pane;
    }

    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = new ButtonPanel(4);        
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 6, 10));

        AbstractAction saveAction = new AbstractAction("保存") {
            public void actionPerformed(ActionEvent e) {
                onExcelSave();
            }
        };
        
        AbstractAction impAction = new AbstractAction("导入") {
            public void actionPerformed(ActionEvent e) {
                onExcelImport();
            }
        };
        
        AbstractAction resultAction = new AbstractAction("结果导出") {
            public void actionPerformed(ActionEvent e) {
                try {
                    // Exports the whole current model, including the 校验信息 and 导入标记 values written
                    // by import; any failure is printed and its message shown.
                    ExpResultToExcelHelper.onExpResult(exceldbmodel);
                } catch (Exception c) {
                    c.printStackTrace();
                    ErrorManager.showError(c.getMessage());
                }
            }
        };

        
        AbstractAction closeAction = new AbstractAction("关闭") {        
            public void actionPerformed(ActionEvent e){
              onExcelClose();
            }
        };        
        

        buttonPanel.addButton(new JButton(resultAction));
        buttonPanel.addButton(new JButton(saveAction));
        buttonPanel.addButton(new JButton(impAction));
        buttonPanel.addButton(new JButton(closeAction));        
        return buttonPanel;
    }

    /**
     * Centering runs after pack, and it uses the fixed preferred size rather than the packed size.
     */
    public void pack(){
        super.pack();
        localCenter();
    }

    /**
     * Example: on a 1920x1080 screen with the 800x600 size, x=(1920-800)/2=560 and
     * y=(1080-600)/2=240; a screen smaller than the dialog gives negative coordinates.
     */
    public void localCenter(){
        Dimension  screensize =Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size=getPreferredSize();
        double x=(screensize.getWidth() - size.getWidth())/2;
        double y=(screensize.getHeight() - size.getHeight())/2;
        setLocation((int)x,(int)y);
    }
    
    /**
     * Fixed 800x600, whatever the table holds.
     */
    public Dimension getPreferredSize(){
        return new Dimension(800,600);
    }
    
   
    /**
     * Only WINDOW_CLOSING triggers the drop request, and it is sent before the superclass handles
     * the event.
     */
    protected void processWindowEvent(WindowEvent e){
        if(e.getID()==WindowEvent.WINDOW_CLOSING){
            onDropTemplateTable();
         }
         super.processWindowEvent(e);
        
 
    }
    
    /**
     * Drops the temporary table, then hides and disposes; dispose fires a closed event, not a
     * closing one, so the drop is not sent twice.
     */
    private void onExcelClose(){
        onDropTemplateTable();
        this.setVisible(false);
        this.dispose();
    }
  
    /**
     * Created in initPane; save and import call stopEdit on it, so they need the content pane to
     * have been built.
     */
    CEditTableRowindicate exceltable=null;
    DBTableModel exceldbmodel=null;
    class TemplateExcelPane extends JPanel {
        private static final long serialVersionUID = 1L;

        public TemplateExcelPane() {

            initPane();
        }

        private void initPane() {

            setLayout(new BorderLayout());
            exceltable = new CEditTableRowindicate(exceldbmodel);
            JScrollPane jsp = new JScrollPane(exceltable);
            exceltable.initRowhead();
            add(jsp,BorderLayout.CENTER);
 
            TableXUIHelper.updateTableBodyUI(exceltable,true);
            
            String initvalue=null;
            String exceltitle=null;
            // Example: a plan row with exceltitle 部门 and initvalue A removes the 部门 column; rows
            // whose initvalue is null or empty keep their column.
            for(int i=0;i<plandm.getRowCount();i++){
            	initvalue=plandm.getItemValue(i, "initvalue");
            	if(initvalue==null||initvalue.length()==0)
            		continue;
            	exceltitle=plandm.getItemValue(i, "exceltitle");
            	exceltable.removeColumn(exceltitle);
            }
            
            // pkid is hidden from view but still identifies rows; import matches server results to
            // rows by it.
            exceltable.removeColumn("pkid");
           
            // These three columns are filled by the server, so the user cannot edit them.
            exceldbmodel.getDBColumnDisplayInfo("导入标记").setReadonly(true);
            exceldbmodel.getDBColumnDisplayInfo("校验信息").setReadonly(true);
            exceldbmodel.getDBColumnDisplayInfo("EXCEL行号").setReadonly(true);

            exceldbmodel.getDBColumnDisplayInfo("pkid").setIspk(true);
            
            ExtTitleManager extmgr=new ExtTitleManager();
            // Plans without extended titles keep the model's own headers and stop here.
            if(!extmgr.isExtTitle(planname))
                return; 
            
            TableColumnModel cm = exceltable.getColumnModel();
            int cnt = cm.getColumnCount();

            String colname=null;
            String newtitle=null;
            // A column whose extended title equals its name is left alone; any other column gets
            // the new title and a multi-line header renderer.
            for (int i = 0; i < cnt; i++) {
                colname = exceltable.getColumnName(i);

                newtitle = extmgr.getExtTitle(planname, colname);
                if (colname.equals(newtitle))
                    continue;

                cm.getColumn(i).setHeaderValue(newtitle);
                cm.getColumn(i).setHeaderRenderer(new MultileinTableheadcellRender(newtitle));
            }
            
        }

    }

    


    /**
     * stopEdit comes first so that a cell still being edited is counted in getModifiedData; with
     * no modified rows nothing is sent and no message appears.
     */
    private void onExcelSave(){
        exceltable.stopEdit();
        
        DBTableModel dbmodel=exceldbmodel.getModifiedData();
        if(dbmodel.getRowCount()==0)
            return;
        
        DataCommand dc=new DataCommand();
        dc.setDbmodel(dbmodel);

        ClientRequest req = new ClientRequest("smart:通用导入:保存临时数据");
        req.addCommand(dc);        

        ServerResponse resp=null;
        try {            
            // A send exception is printed and shown, and leaves resp null, so the method returns.
            resp=SendHelper.sendRequest(req);
        } catch(Exception e) {
            e.printStackTrace();
            ErrorManager.showError(e.getMessage());
        }
        if(resp==null)
            return;
        String cmd=resp.getCommand();
        // Any reply other than +OK is treated as an error text and shown as is.
        if(!cmd.equals("+OK")) {
            ErrorManager.showError(cmd);
            return;
        }
        // The per-line results are expected as the second command of the reply.
        ResultCommand rc=(ResultCommand)resp.commandAt(1);
        
        exceldbmodel.setResult(rc.getLineresults());
        
        // A whole-table change event repaints every row after setResult, then columns are resized
        // to the new content.
        exceltable.tableChanged(new TableModelEvent(exceldbmodel));
        exceltable.autoSize();     
        CMessageDialog.infoMessage("提示", "保存成功");
        
        // Starts editing the first cell only when rows exist, since cell 0,0 needs at least one
        // row.
        if(exceldbmodel.getRowCount()>0)
            exceltable.editCellAt(0,0);
    }

    
    /**
     * Import is refused while any modified row remains, so the user must save first; the server is
     * asked to validate by plan name alone.
     */
    private void onExcelImport(){
        exceltable.stopEdit();
        if(exceldbmodel.getModifiedData().getRowCount()>0) {
            ErrorManager.showError("存在未保存的数据，无法导入，请先执行保存！");
            return;
        }
        
        ClientRequest req = new ClientRequest("smart:通用导入:校验导入数据");
        req.addCommand(new StringCommand(planname));
        
        
        SendhelpwithThread shwt=new SendhelpwithThread();
        ServerResponse res=null;
        try{
            // Unlike save, a send exception here is only printed; the user sees no message and the
            // method returns.
            res=shwt.sendRequestNotClose(req);
        }catch(Exception e){
            e.printStackTrace();
        }
        if(res==null)
            return;
        String cmd=res.getCommand();
        // A non-OK reply is shown to the user and the method returns.
        if(!cmd.equals("+OK")) {
            ErrorManager.showError(cmd);
            return;
        }
        
        // The second command carries a model whose rows hold pkid, message and flag.
        DataCommand dc=(DataCommand)res.commandAt(1);
        DBTableModel returndm=dc.getDbmodel();
        
        // The pkid index is rebuilt on each import so searchByindex can find rows by key.
        exceldbmodel.createIndex(new String[]{"pkid"});
        
        String pkid=null;
        int[] frs=null;
        int fr=0;
        String message=null;
        String flag=null;
        // Example: a returned row with pkid 7 that matches model row 3 writes its message and flag
        // into row 3; a pkid with no match is skipped, and only the first match is updated.
        for(int row=0;row<returndm.getRowCount();row++){
            pkid=returndm.getItemValue(row, "pkid");
            frs=exceldbmodel.searchByindex(new String[]{pkid});
            if(frs==null||frs.length==0)
                continue;
            fr=frs[0];
            
            message=returndm.getItemValue(row,"message");
            flag=returndm.getItemValue(row, "flag");
            
            exceldbmodel.setItemValue(fr,"校验信息",message);
            exceldbmodel.setItemValue(fr,"导入标记",flag);
            // After writing the server's values, the row is marked saved rather than left with an
            // edited status.
            exceldbmodel.setdbStatus(fr, DBTableModel.STATUS_SAVED);
        }
        
        
        exceltable.tableChanged(new TableModelEvent(exceldbmodel));
        exceltable.autoSize();
        
        if(exceldbmodel.getRowCount()>0)
            exceltable.editCellAt(0,0);
    }


    /**
     * The request carries no commands; a send exception is only printed, while a non-OK reply is
     * shown.
     */
    private void onDropTemplateTable(){
        ClientRequest req = new ClientRequest("smart:通用导入:删除临时表");
        
        ServerResponse resp=null;
        try {
            resp=SendHelper.sendRequest(req);
        } catch(Exception e) {
            e.printStackTrace();
        }
        if(resp==null)
            return;
        String cmd=resp.getCommand();
        if(!cmd.equals("+OK")) {
            ErrorManager.showError(cmd);
        }
    }

}
