/*
 * Modal dialog that asks for a report name and saves the given ReportModel through the client
 * report store. A table of existing reports fills the centre, and double-clicking a row copies
 * that report's name into the name field built in createOkcancelPane. onOk checks the name against
 * the store and saves the model. For a new report or a save-as, it then reads the id the store
 * assigned back into the model. The saveas flag must be set before the user confirms, because onOk
 * reads it.
 */
package com.callebex.tfn.rpt.client.report.nreport.ui;

import com.callebex.np.gui.control.CDialogOkcancel;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.uimanager.UIFaceManager;
import com.callebex.tfn.rpt.client.report.model.ReportModel;
import com.callebex.tfn.rpt.client.report.nreport.ClientContext;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;

public class SaveDlg extends CDialogOkcancel implements ActionListener{

    private static final long serialVersionUID = 1L;
    
    MyReportTable table;
    
    /**
     * When true, onOk rejects any name already in the store, even the report's own name, and
     * clears the id so the model is stored as a new report.
     */
    boolean saveas=false;
    
    ReportModel model;
    
    JToolBar toolbar;
    
    JTextField txt ;
    
    public SaveDlg(JFrame owner, String title,ReportModel model) {
        super(owner, "保存", true);
        
        // The model must be assigned before init, because createOkcancelPane reads its name to
        // prefill the text field.
        this.model=model;
        
        init();
        
       
    }
    
    private void init(){
        getContentPane().setLayout(new BorderLayout());
        
        table = new MyReportTable();
        
        getContentPane().add(table, BorderLayout.CENTER);

        getContentPane().add(createOkcancelPane(), BorderLayout.SOUTH);
        
        localCenter();
        
        
        // The listener writes to txt, which already exists because createOkcancelPane ran earlier
        // in init.
        table.table.addMouseListener(new MouseAdapter(){
        
            public void mouseClicked(MouseEvent event) {
                if (event.getButton() == MouseEvent.BUTTON1){//左键
                    if (event.getClickCount() == 2){//双击
                        
                        txt.setText(table.getSelectReport());
                    }

                }
            }  
         });
        
    }
    
    
    /**
     * Replaces the base button pane with one row: the name label, a 60-column field prefilled with
     * the model's name, and the OK and Cancel buttons. The buttons send "ok" or "cancel" to this
     * dialog's actionPerformed, which is inherited because the class declares none.
     */
    @Override
    protected JPanel createOkcancelPane(){
        JPanel jp = new JPanel();
        
        JLabel label = new JLabel("报表名：   ");
        jp.add(label);
        txt = new JTextField(60);
        txt.setText(model.getName());
        jp.add(txt);
        
        
        
        JButton btn = new JButton("确定");
        addEnterkeyConfirm(btn);
        btn.addActionListener(this);
        btn.setActionCommand("ok");
        btn.setName("btnOk");
        jp.add(btn);
        
        btn = new JButton("取消");
        addEnterkeyTraver(btn);
        btn.addActionListener(this);
        btn.setActionCommand("cancel");
        btn.setName("btnCancel");
        jp.add(btn);
        
        
        return jp;
    }
    
    @Override
    protected void onOk(){
        
        //确定是修改还是填加
        //同名报表不能存在
        String name = txt.getText();
        
        String oldid = model.getReportId();
        try {
            if(name==null || name.length()==0){
                CMessageDialog.infoMessage("提示", "报表名不能为空");
                txt.requestFocusInWindow();
                return;
            }
            
            String id = ClientContext.getReportStore().getReportId(name);
            
            // A non-empty id means a report with this name exists, and it counts as a duplicate
            // unless it is this model's own id. Example: the store returns "R7" for the name; an
            // oldid of "R3" or "" fails, while "R7" passes as a plain save.
            if(id.length()>0 && (oldid.length()==0 || !id.equals(oldid)))
                throw new Exception("报表名不能重复");
            
            //另存为的
            if (id.length() > 0 && saveas)
                throw new Exception("报表名不能重复");
            
            
            model.setName(name);
            
            // For save-as the id is cleared before saving, so the store receives the model without
            // its old id.
            if(isSaveas())model.setReportId("");
            
            ClientContext.getReportStore().save(model);
            
            // New reports (empty oldid) and save-as copies only learn their id after saving, so it
            // is looked up again by name.
            if(isSaveas() || oldid.length()==0)
            model.setReportId(ClientContext.getReportStore().getReportId(model.getName()));
            
            model.setmodify(false);
            


            super.onOk();

        } catch (Exception e) {
            // Any failure, including the duplicate-name exceptions above, shows the message and
            // restores the old id, which undoes the clear done for save-as. The base onOk is not
            // reached.
            CMessageDialog.errorMessage("error", e.getMessage());
            
            //如果客户端异常，重新赋值
            model.setReportId(oldid);
            
        }

       
        
    }

    public boolean isSaveas() {
        return saveas;
    }

    public void setSaveas(boolean saveas) {
        this.saveas = saveas;
    }
    
    /**
     * Test entry point that initialises the client context and the look-and-feel, then shows the
     * dialog for an empty model.
     */
    public static void main(String[] args) {
        
        Init.init();
        
        ClientContext.begin(new ReportModel());
        
        UIFaceManager.installFace();
        
        /**
         * 测试使用
         */
        SaveDlg dlg = new SaveDlg(null,"保存",new ReportModel());
        
        dlg.pack();
        dlg.setVisible(true);
    }

}
