/*
 * Builds the voucher header form from the voucher object's head form model, and opens a
 * file-attachment dialog when the file label is pressed. The constructor sets the layout, then
 * bindDbmodel adds every display column's label and edit component, and only then does initComp
 * restyle particular columns, since their components must already exist. lock turns all editors on
 * or off, but the voucher number always stays disabled. The mouse handler defers its work with
 * invokeLater, reads filegroupid from row 0 of the master model, loads that file group only for a
 * row that is not new, and then shows the dialog.
 */
package com.callebex.tfn.gl.client.voucher.panel;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.np.gui.control.CFormatTextField;
import com.callebex.np.gui.control.CLabel;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.editcomp.TextfieldBorder;
import com.callebex.np.gui.editcomp.TextfieldFocushandler;
import com.callebex.np.gui.skin.SkinFactory;
import com.callebex.np.gui.ste.FileinfoDialog;
import com.callebex.np.gui.ste.RecordfileUploader;
import com.callebex.tfn.gl.client.voucher.component.VoucherMainEditor;
import com.callebex.tfn.gl.client.voucher.editcomp.TFileLabel;
import com.callebex.tfn.gl.client.voucher.layout.HeadPanelLayout;

import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * 凭证主表信息面板
 */
public class VoucherHeadPanel extends DesignablePanel {
	VoucherMainEditor maineditor ;
	
	
	/**
	 * maineditor must be assigned before initComp runs, because initComp reaches the voucher
	 * object's models through it.
	 */
	public VoucherHeadPanel(VoucherMainEditor maineditor) {
		super("vouchermain");
		this.maineditor = maineditor ;
		initComp();
	}

	private void initComp() {
		HeadPanelLayout layout = new HeadPanelLayout("vouchermain",this);
		setLayout(layout);
		
		// 凭证主表数据的DBModel
		dbmodel = maineditor.getVoucherObject().getVoucherheadformdbmodel();
		// This adds each display column's label and edit component. The lookups below restyle
		// components that this call has already added.
		bindDbmodel();
		TFileLabel filelabel = new TFileLabel();
		filelabel.addMouseListener(new MouseHander());
		add(filelabel);
		
		// Each of these columns is cast to CFormatTextField, so its column info must supply that
		// editor type or a ClassCastException follows.
		DBColumnDisplayInfo col = dbmodel.getColumninfo("voucherno"); //$NON-NLS-1$
		CFormatTextField txt = (CFormatTextField)col.getEditComponent();
		txt.setEditable(false);
		txt.setOpaque(false);
		txt.setHorizontalAlignment(SwingConstants.CENTER);
		
		txt.setOpaque(false);
		txt.setEnabled(false); // 凭证号是不能修改的
		
		col = dbmodel.getColumninfo("vouchertypeid"); //$NON-NLS-1$
		txt = (CFormatTextField)col.getEditComponent();
		txt.setHorizontalAlignment(SwingConstants.CENTER);
		txt.setOpaque(false);
		
		col = dbmodel.getColumninfo("attachments"); //$NON-NLS-1$
		txt = (CFormatTextField)col.getEditComponent();
		txt.setOpaque(false);
		txt.setHorizontalAlignment(SwingConstants.CENTER);
		
		col = dbmodel.getColumninfo("voucherreference"); //$NON-NLS-1$
		txt = (CFormatTextField)col.getEditComponent();
		txt.setOpaque(false);
		
		col = dbmodel.getColumninfo("credate"); //$NON-NLS-1$
		txt = (CFormatTextField)col.getEditComponent();
		txt.setOpaque(false);
		txt.setHorizontalAlignment(SwingConstants.CENTER);
		
		// The title and budget info are shown through their labels rather than through edit
		// components, so they are styled here as plain, non-focusable text.
		CLabel text = dbmodel.getColumninfo("title").getLabel(); //$NON-NLS-1$
		text.setBorder(BorderFactory.createEmptyBorder());
		Font font = new Font("宋体", Font.BOLD, 20); 
		text.setFont(font);
		text.setOpaque(false);
		text.setFocusable(false);
		text.setHorizontalAlignment(SwingConstants.CENTER);
		text = dbmodel.getColumninfo("budgetinfo").getLabel(); //$NON-NLS-1$
		text.setHorizontalAlignment(SwingConstants.LEFT);
		text.setOpaque(false);
		text.setFocusable(false);
		text.setHorizontalAlignment(SwingConstants.LEFT);
		
	}
	protected void bindDbmodel(){
		// A single border built from the skin's table grid colour is shared by every edit
		// component in the loop.
		TextfieldBorder border = new TextfieldBorder(SkinFactory.getDefault().getColor("table.grid.color"));
		//绑定数据视图
		Enumeration<DBColumnDisplayInfo> en = dbmodel.getDisplaycolumninfos().elements();
		while (en.hasMoreElements()){
			DBColumnDisplayInfo col = en.nextElement();
			add(col.getLabel());
			JComponent editcomp = col.getEditComponent();
			editcomp.setBorder(border);
			add(editcomp);
			editcomp.addFocusListener(new TextfieldFocushandler(editcomp));
		}
		
	}
	
	public void lock(boolean locked) {
		Enumeration<DBColumnDisplayInfo> en = dbmodel.getDisplaycolumninfos().elements();
		while (en.hasMoreElements()){
			DBColumnDisplayInfo col = en.nextElement();
			JComponent editcomp = col.getEditComponent();
			// Every display column except the one whose editor is named "title" follows the lock
			// state.
			if (!editcomp.getName().equals("title"))
				editcomp.setEnabled(!locked);
		}
		// Unlocking in the loop above would re-enable the voucher number, so it is disabled again
		// afterwards on every call.
		DBColumnDisplayInfo col = dbmodel.getColumninfo("voucherno");
		col.getEditComponent().setEnabled(false);
	}
	
	class MouseHander implements MouseListener{
		public void mouseClicked(MouseEvent e) {
			

		}
		
		public void mousePressed(MouseEvent e) {
			// The work runs later on the event thread through invokeLater, after the press event
			// has finished.
			Runnable r = new Runnable(){
				public void run() {
					
					form2dbmodel();
					maineditor.getVoucherObject().headFormchanged();
					DBTableModel dbmodel = maineditor.getVoucherObject().getVouchermasterdbmodel();
					final int row = 0;
					String filegroupid = dbmodel.getItemValue(0, "filegroupid"); //$NON-NLS-1$
					// A null group id becomes "" so that the length test below and the dialog
					// always get a non-null value.
					if(filegroupid == null)
						filegroupid = "";//$NON-NLS-1$
					DBTableModel filedbmodel = null;
					RecordfileUploader rfu = new RecordfileUploader();
					// The file group is queried only for a row that is not new and that has a
					// non-empty group id. A new voucher, or one with no attachments, opens the
					// dialog with a null file model.
					if(dbmodel.getdbStatus(row) != DBTableModel.STATUS_NEW && filegroupid.length() > 0 && filedbmodel ==null){
					try {
						    // 查询文件信息
						   filedbmodel = rfu.browserFilegroup(filegroupid);
						   dbmodel.setFiledbmodel(row, filedbmodel);
						} catch (Exception e) {
							logger.error("ERROR",e); //$NON-NLS-1$
							CMessageDialog.errorMessage("查询附件信息失败", e.getMessage());
							// If the query fails, an error message is shown and the dialog is not
							// opened.
							return;
						}
					}
					//显示文件信息对话框
					FileinfoDialog finfodlg = new FileinfoDialog(null, dbmodel, 
							row, filegroupid, filedbmodel, maineditor.isCompedit()&&maineditor.canEdit(false)==0);
					finfodlg.pack();
					
					finfodlg.setVisible(true);	
					
				}};
			SwingUtilities.invokeLater(r);
			
		}
		public void mouseReleased(MouseEvent e) {
			

		}
		public void mouseEntered(MouseEvent e) {
			

		}
		public void mouseExited(MouseEvent e) {
			

		}
		
	}
}
