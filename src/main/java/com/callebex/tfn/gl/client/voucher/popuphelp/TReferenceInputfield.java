/*
 * Text field for a voucher reference, backed by a TReferencePopup search list. The list opens on
 * the right mouse button instead of opening on its own. Every text set on the field is then passed
 * to at most one registered listener.
 */
package com.callebex.tfn.gl.client.voucher.popuphelp;

import com.callebex.np.gui.editcomp.CTextfieldwithHelper;
import com.callebex.np.gui.uimanager.UIFaceManager;
import com.callebex.np.utils.DefaultNPParam;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JFrame;

public class TReferenceInputfield extends CTextfieldwithHelper{
	private static final long serialVersionUID = 1L;

	/**
	 * Created once per field and kept as its help popup for the field's whole life.
	 */
	private TReferencePopup accsearchpopup;

	public TReferenceInputfield(){
		super();
		setHelptext("输入摘要或摘要编码.上下选择后按回车.");
		accsearchpopup = new TReferencePopup();
		setHelppopup(accsearchpopup);
		setWillpopuphelp(true);
		setAutopopup(false);
		setMouseRightButtonpop(true);
	}

	public void setValue(Object value) {
		super.setValue(value);
	}

	/**
	 * The listener is told after the text is set, so it sees the field already holding t.
	 */
	public void setText(String t) {
		super.setText(t);
		firechange(t);
	}

	/**
	 * Only one listener is held. Setting another replaces it, and setting null turns notification
	 * off.
	 */
	TReferenceChangeLisenter l = null;

	private void firechange(String t) {
		if(l == null)return;
		l.changed(t);
	}

	public void setLisenter(TReferenceChangeLisenter l) {
		this.l = l;
	}

	/**
	 * 本方法仅用于测试使用.
	 */
	public static void main(String[] args) {
		DefaultNPParam.debug = 1;
		DefaultNPParam.develop = 1;
		UIFaceManager.installFace();
		JFrame frm = new JFrame();
		frm.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		Container cp = frm.getContentPane();
		cp.setLayout(new BorderLayout());
		TReferenceInputfield textcomp = new TReferenceInputfield();
		cp.add(textcomp,BorderLayout.CENTER);
		frm.pack();
		frm.setVisible(true);
	}
}
