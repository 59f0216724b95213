/*
 * Modal OK/Cancel dialog that collects a date, a type id and a generation mode through a one-row
 * form model. createContentPanel builds the inner pane, seeds row 0 with the constructor's date,
 * mode "1" and a default type id when the manager returns one, then shows those values in the
 * form. onOk copies the form back into the model, checks the three values in order, stores them in
 * fields and closes only when all are present. Callers read the results through the getters.
 */
package com.callebex.tfn.cm.voucher;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tfn.manager.vouchertype.TVouchertypeManager;

import java.util.Vector;

import javax.swing.JComponent;

import org.apache.log4j.Category;

/**
 * <p>Title: 日记账凭证属性界面</p>
 *
 */
public class CmvoucherDlg extends StandardOKCancelDialog {

    private static final long serialVersionUID = 1L;
    //日志
    Category logger = Category.getInstance(CmvoucherDlg.class);

    public CmvoucherDlg(String credate) {
        super(TPMainframe.tpframe, "日记账凭证设置", true);
        this.credate = credate;
    }

    public JComponent createBannerPanel() {
        return null;
    }


    public void pack() {
        // Centering runs after super.pack() so it uses the dialog's final size.
        super.pack();
        localCenter();
    }

    private VoucherPane panel = null;

    public JComponent createContentPanel() {
        panel = new VoucherPane();
        // The model holds a single row, so every read and write uses row 0.
        panel.getDbmodel().setItemValue(0, "credate", credate);
        // "1" is the key of the first combobox item added in createDbmodel, so the first
        // generation mode is preselected.
        panel.getDbmodel().setItemValue(0, "genmode", "1");
        //默认凭证字
        String vouchertypeid = TVouchertypeManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getOneVouchertypeid();
        // When no default type id comes back, the combobox stays empty and onOk rejects the dialog
        // until the user picks one.
        if (vouchertypeid != null && vouchertypeid.length() > 0) {
            panel.getDbmodel().setItemValue(0, "vouchertypeid", vouchertypeid);
        }
        // Pushes the seeded row into the editors; without it the form would open blank.
        panel.dbmodel2form();
        return panel;
    }

    class VoucherPane extends DesignablePanel {
        private static final long serialVersionUID = 1L;

        public VoucherPane() {
            super("cmvoucherpane", new PaneFormsaveHandler("cmvoucherpane"));
            this.initFromDbmodelNew();
        }

        protected DBTableModel createDbmodel() {
            Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
            DBColumnDisplayInfo col = new DBColumnDisplayInfo("credate", "date", "凭证日期");
            cols.add(col);
            col = new DBColumnDisplayInfo("vouchertypeid", "number", "凭证字");
            col.setEditcomptype("combobox");
            // Options come from this SQL: the stored value is vouchertypeid and the shown text is
            // vouchertypename, limited to the current operator's account set.
            col.setSqlDdl("select vouchertypeid,vouchertypename from t_gl_vouchertype where accountsetid = " +
                          TUserinfo.getCurrentoperator().getAccountsetid(),
                          "vouchertypeid", "vouchertypename");
            cols.add(col);
            col = new DBColumnDisplayInfo("genmode", "number", "生成方式");
            col.setEditcomptype("combobox");
            col.addComboxBoxItem("1", "单张生成");
            col.addComboxBoxItem("2", "汇总生成");
            cols.add(col);
            return new DBTableModel(cols);
        }

    }

    public void onOk(){
        // Takes the user's edits first; otherwise validation would see only the seeded values.
        panel.form2dbmodel();
        credate = panel.getDbmodel().getItemValue(0, "credate");
        // "0000-00-00" is rejected like an empty date.
        if(credate == null || credate.length() == 0 || credate.equals("0000-00-00")){
            ErrorManager.showError("凭证日期不能为空！");
            return;
        }
        vouchertypeid = panel.getDbmodel().getItemValue(0, "vouchertypeid");
        if(vouchertypeid == null || vouchertypeid.length() == 0 ){
            ErrorManager.showError("凭证字不能为空！");
            return;
        }
        genmode = panel.getDbmodel().getItemValue(0, "genmode");
        if(genmode == null || genmode.length() == 0 ){
            ErrorManager.showError("生成方式不能为空！");
            return;
        }
        // Each failed check returns before this call, so the dialog stays open, although fields
        // already read keep their new values.
        super.onOk();
    }

    String credate = "";
    String vouchertypeid = "";
    String genmode = "";

    public String getCredate() {
        return credate;
    }

    public String getVouchertypeid() {
        return vouchertypeid;
    }

    public String getGenmode() {
        return genmode;
    }
}
