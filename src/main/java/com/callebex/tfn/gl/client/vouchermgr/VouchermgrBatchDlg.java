/*
 * Modal OK/Cancel dialog that lets the user pick one batch voucher operation for an accounting
 * period and reports the choice through getOpname. The header text comes from row 0 of conddm:
 * year, period and, if one is found, the voucher type name. typeflag chooses the radio set: "1"
 * shows 记账/反记账 only, "2" shows all six operations, and any other value shows the four 复核/审核 ones.
 * Each button's listener rewrites the shared hint area and records opname. onOk accepts only when
 * opname is non-empty and otherwise cancels.
 */
package com.callebex.tfn.gl.client.vouchermgr;

import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.manager.sysparam.SysparamManager;
import com.callebex.tfn.manager.vouchertype.TVouchertypeManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

/**对话框*/
public class VouchermgrBatchDlg extends StandardOKCancelDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Condition model; only row 0 columns accyear, accmonth and vouchertypeid are read.
	 */
	private DBTableModel conddm = null;
	private String accountsetid = "";
	/**
	 * Compared with equals in the panel constructor, so it must be non-null when the content panel
	 * is built.
	 */
	private String typeflag  = null;

	public VouchermgrBatchDlg(DBTableModel conddm, String typeflag, String accountsetid) {
		super(null, "凭证管理", true);
		this.conddm = conddm;
		this.accountsetid = accountsetid;
		this.typeflag = typeflag;
	}

	public JComponent createBannerPanel() {
		return null;
	}
	VouchermgrBatchPanel panel = null;
	public JComponent createContentPanel() {
		panel = new VouchermgrBatchPanel();
		return panel;
	}
			/**
			 * Stays empty until a radio button fires; onOk uses this to tell whether anything was
			 * chosen.
			 */
			private String opname = ""; //选中的批量操作名称
		private String areatext = "请选择批量操作"; //提示性内容
		/**
		 * Shared by the panel and every listener; each selection replaces its text.
		 */
		JTextArea jta = new JTextArea();
	
	class VouchermgrBatchPanel extends JPanel {
		private static final long serialVersionUID = 1L;

		public VouchermgrBatchPanel() {
			this.setLayout(new BorderLayout());
			// One GridBagLayout instance drives all three sub-panels, and y only increases, so
			// each panel's rows sit at its own y values.
			GridBagLayout layout = new GridBagLayout();
			int y = 0;
			jta.setText(areatext);
			jta.setLineWrap(true);
			jta.setPreferredSize(new Dimension(200,60));
			jta.setEditable(false);
			// Read-only and filled with the panel background, so the hint reads like a label
			// rather than an input field.
			jta.setBackground(this.getBackground());

			JPanel njp = new JPanel();
			
			JLabel jlb = new JLabel(getPeroidMsg()) ;
			njp.setLayout(layout);
			njp.add(jlb, new GridBagConstraints(0, y, 1, 1, 1,1, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(1, 5, 1, 1), 2, 2));
			y++;

			JPanel cjp = new JPanel();
			cjp.setLayout(layout);
			cjp.add(jta, new GridBagConstraints(0, y, 1, 1, 1,1, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(1, 20, 1, 1), 2, 2));
			y++;

			JPanel sjp = new JPanel();
			sjp.setPreferredSize(new Dimension(200,50));
			ButtonGroup bg = new ButtonGroup();
			if(typeflag.equals("1")) {
				sjp.setLayout(layout);
				JRadioButton jrb5 = new JRadioButton("记账");
				JRadioButton jrb6 = new JRadioButton("反记账");
				bg.add(jrb5);
				bg.add(jrb6);
				// Both buttons use the same cell (0, y) and are kept apart only by their WEST
				// versus EAST anchors and insets.
				sjp.add(jrb5, new GridBagConstraints(0, y, 1, 1, 1,1, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(1, 20, 1, 1), 2, 2));
				
				jrb5.addActionListener(new MyActionListener());
				sjp.add(jrb6, new GridBagConstraints(0, y, 1, 1, 1,1, GridBagConstraints.EAST,
						GridBagConstraints.NONE, new Insets(1,1, 1,20), 2, 2));
				jrb6.addActionListener(new MyActionListener());
			}else if (typeflag.equals("2")) {
				sjp.setLayout(layout);
				JRadioButton jrb1 = new JRadioButton("复核");
				JRadioButton jrb2 = new JRadioButton("反复核");
				JRadioButton jrb3 = new JRadioButton("审核");
				JRadioButton jrb4 = new JRadioButton("反审核");
				JRadioButton jrb5 = new JRadioButton("记账");
				JRadioButton jrb6 = new JRadioButton("反记账");
				bg.add(jrb1);
				bg.add(jrb2);
				bg.add(jrb3);
				bg.add(jrb4);
				bg.add(jrb5);
				bg.add(jrb6);
				sjp.add(jrb1, new GridBagConstraints(0, y, 1, 1, 1,1, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(1, 10, 1, 1), 2, 2));
				// Three buttons share cell (0, y) and are spread across it by the WEST, CENTER and
				// EAST anchors.
				sjp.add(jrb3, new GridBagConstraints(0, y, 1, 1, 1,1, GridBagConstraints.CENTER,
						GridBagConstraints.NONE, new Insets(1,1, 1,12), 2, 2));
				sjp.add(jrb5, new GridBagConstraints(0, y, 1, 1, 1,1, GridBagConstraints.EAST,
						GridBagConstraints.NONE, new Insets(1,1, 1,22), 2, 2));
				// Moving to the next grid row puts each reverse operation under its forward one:
				// 复核/审核/记账 on row y, 反复核/反审核/反记账 on row y+1.
				y++;
				jrb1.addActionListener(new MyActionListener());
				jrb3.addActionListener(new MyActionListener());
				jrb5.addActionListener(new MyActionListener());
				sjp.add(jrb2, new GridBagConstraints(0, y, 1, 1, 1,1, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(1, 10, 1, 1), 2, 2));
				sjp.add(jrb4, new GridBagConstraints(0, y, 1, 1, 1,1, GridBagConstraints.CENTER,
						GridBagConstraints.NONE, new Insets(1,1, 1,1), 2, 2));
				sjp.add(jrb6, new GridBagConstraints(0, y, 1, 1, 1,1, GridBagConstraints.EAST,
						GridBagConstraints.NONE, new Insets(1,1, 1,10), 2, 2));
				// Added with no constraints, so GridBagLayout places it with default constraints.
				sjp.add(new JLabel(""));
				jrb2.addActionListener(new MyActionListener());
				jrb4.addActionListener(new MyActionListener());
				jrb6.addActionListener(new MyActionListener());
				// When isForbitBatch is true, only 审核 is disabled; 反审核 and the other buttons stay
				// usable. The "1" branch has no such check.
				if(isForbitBatch()) {
					jrb3.setEnabled(false);
				}
			}else {
				sjp.setLayout(layout);
				JRadioButton jrb1 = new JRadioButton("复核");
				JRadioButton jrb2 = new JRadioButton("反复核");
				JRadioButton jrb3 = new JRadioButton("审核");
				JRadioButton jrb4 = new JRadioButton("反审核");
				bg.add(jrb1);
				bg.add(jrb2);
				bg.add(jrb3);
				bg.add(jrb4);
				sjp.add(jrb1, new GridBagConstraints(0, y, 1, 1, 1,1, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(1, 20, 1, 1), 2, 2));
				sjp.add(jrb3, new GridBagConstraints(0, y, 1, 1, 1,1, GridBagConstraints.EAST,
						GridBagConstraints.NONE, new Insets(1,1, 1,32), 2, 2));
				y++;
				jrb1.addActionListener(new MyActionListener());
				jrb3.addActionListener(new MyActionListener());
				sjp.add(jrb2, new GridBagConstraints(0, y, 1, 1, 1,1, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(1, 20, 1, 1), 2, 2));
				sjp.add(jrb4, new GridBagConstraints(0, y, 1, 1, 1,1, GridBagConstraints.EAST,
						GridBagConstraints.NONE, new Insets(1,1, 1,20), 2, 2));
				sjp.add(new JLabel(""));
				jrb2.addActionListener(new MyActionListener());
				jrb4.addActionListener(new MyActionListener());
				if(isForbitBatch()) {
					jrb3.setEnabled(false);
				}
			}
			
			this.add(njp,BorderLayout.NORTH);
			this.add(cjp,BorderLayout.CENTER);
			this.add(sjp,BorderLayout.SOUTH);
		}


	}
	
	/**
	 * Example: accmonth "3" with a type name found gives "<accyear>年 第3期,凭证字:<name> 批量处理"; an
	 * empty vouchertypeid or an empty or null name drops the voucher-type part.
	 */
	private String getPeroidMsg() {
		
		String    accyear	=	conddm.getItemValue(0,"accyear");
		String    accmonth	=	conddm.getItemValue(0,"accmonth");
		String vouchertypeid = conddm.getItemValue(0, "vouchertypeid");

		String vouchertypename = "";
		if( vouchertypeid!=null && vouchertypeid.length()>0)	{
			vouchertypename	=  getVouchertypename(vouchertypeid, accountsetid);
		}

		if( vouchertypename!=null && vouchertypename.length()>0)	{
			return accyear  +  "年 第"  +  accmonth + "期"  + ",凭证字:"  + vouchertypename +  " 批量处理" ;
			
		}else{
			return accyear  +  "年 第"  +  accmonth + "期    批量处理" ;
		}

	}

	private String getVouchertypename(String vouchertypeid, String accountsetid) {

		// Looks up the vouchertypename field of the type with this id in the given account set.
		return TVouchertypeManager.getInstance(accountsetid).searchVouchertypeByid(vouchertypeid, "vouchertypename");

	}
	
	private boolean isForbitBatch() {
		// Reads GL.20 for the current operator's account set, not for the accountsetid field. Only
		// the exact value "1" forbids batch approval.
		String s = SysparamManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getSysParam("GL.20");
		if(s.equals("1")) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * A new instance is created for every button, but it holds no state of its own, so all
	 * instances behave the same.
	 */
	class MyActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// No action command is set on the buttons, so Swing returns the button text, which is
			// what the comparisons below match.
			String cmd = e.getActionCommand();
			if(cmd.equals("复核")) {
				areatext = "将会计期间内，未复核且符合复核条件的凭证，批量进行复核处理！";
			}else if(cmd.equals("反复核")) {
				areatext = "将会计期间内，已经复核且符合反复核操作条件的凭证，批量进行反复核处理！";
			}else if(cmd.equals("审核")) {
				areatext = "将会计期间内，未审核且符合审核条件的凭证，批量进行审核处理！";
			}else if(cmd.equals("反审核")) {
				areatext = "将会计期间内，已经审核且符合反审核操作条件的凭证，批量进行反审核处理！";
			}else if(cmd.equals("记账")) {
				areatext = "将会计期间内，未记账且符合记账条件的凭证，批量进行记账处理！";
			}else if(cmd.equals("反记账")) {
				areatext = "将会计期间内，已经记账且符合反记账操作条件的凭证，批量进行反记账处理！";
			}
			// A command with no matching branch keeps the previous hint text but is still stored
			// as opname.
			jta.setText(areatext);
			opname = cmd;
		}
	}

	public String getOpname() {
		return opname;
	}
	/**
	 * OK with no selection closes through onCancel instead of confirming, so the caller sees an
	 * empty opname.
	 */
	@Override
	public void onOk() {
		
		if(opname != null && opname.length() != 0) {
		super.onOk();
		return;
		}else {
			onCancel();
		}
	}
	public static void main(String[] args) {
	}
}
