/*
 * Modal OK/Cancel dialog on the main frame that asks whether to save although an entry has an
 * empty reference. It carries a "don't ask again" checkbox. isResult reports the checkbox, not the
 * choice: it is true only when OK was pressed with the box ticked, and it stays false after
 * Cancel.
 */
package com.callebex.tfn.gl.client.voucher.save;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.mainframe.TPMainframe;

import java.awt.Dimension;
import java.awt.Font;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class ExplainAskDlg extends StandardOKCancelDialog
{
    AskPane pane = null;
    public ExplainAskDlg()
    {
        super(TPMainframe.tpframe, "询问",true);
    }
	public JComponent createContentPanel()
    {
        // The pane is created here, so onOk depends on createContentPanel having run first.
        pane = new AskPane();
        JLabel jlb = new JLabel("存在摘要为空的分录,确定保存吗？");
        jlb.setName("提示");
        jlb.setFont(new Font("宋体", Font.PLAIN, 15));
        pane.add(jlb);
        return pane;
	}

    class AskPane extends DesignablePanel{
		private static final long serialVersionUID = 1L;

		public AskPane(){
    		super("explainaskpanel");
    		initFromDbmodelNew();
    	}

        protected DBTableModel createDbmodel() {
        	Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
        	DBColumnDisplayInfo info;

        	// Checkbox column ccbox, read back by onOk in row 0.
        	info = new DBColumnDisplayInfo("ccbox", "number", "不再提示");
        	info.setEditcomptype("checkbox");
        	v.add(info);

        	return new DBTableModel(v);
        }
    }

	public JComponent createBannerPanel()
    {
        return null;
    }

    @Override
    public Dimension getPreferredSize()
    {
        return new Dimension(280, 180);
    }

    @Override
    public void onCancel() {
        super.onCancel();
        this.dispose();
    }

    @Override
    public void onOk() {
    	pane.form2dbmodel();
    	// form2dbmodel copies the checkbox into the model first. Only the value "1" counts as
    	// ticked, so OK with the box clear gives false.
    	result = pane.getDbmodel().getItemValue(0, "ccbox").equals("1");
        super.onOk();
        this.dispose();
    }

	boolean result = false;
    public boolean isResult() {
		return result;
	}

    public static void main(String[] args)
    {
        ExplainAskDlg dlg = new ExplainAskDlg();
        dlg.pack();
        dlg.setVisible(true);
    }

}
