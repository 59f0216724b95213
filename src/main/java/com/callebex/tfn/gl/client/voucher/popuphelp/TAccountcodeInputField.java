/*
 * Text field whose help popup is a TAccountSearchPopup, created once in the constructor. The leaf,
 * bank and cash setters pass straight to that popup. freeMemory releases the popup once and nulls
 * it, so a later call skips it. main opens a debug window with one field.
 */
package com.callebex.tfn.gl.client.voucher.popuphelp;

import com.callebex.np.gui.editcomp.CTextfieldwithHelper;
import com.callebex.np.gui.uimanager.UIFaceManager;
import com.callebex.np.utils.DefaultNPParam;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JFrame;

/**
 * 科目搜索输入框
 * 		搜索功能有：
 * 				1.根据accountcode   编码开头搜索
 * 				2.根据accountcode   条件搜索子科目
 * 				3.根据accountcode   条件搜索祖父科目
 * 				4.根据accountname   科目名称的任意位置搜索
 * 				5.根据科目名称拼音首字母查找科目
 */
public class TAccountcodeInputField extends CTextfieldwithHelper {
	private static final long serialVersionUID = 1L;

	private TAccountSearchPopup accsearchpopup;

	/**
	 * Auto-popup is off and help popup is on, so the search popup is registered with the field but
	 * not opened automatically.
	 */
	public TAccountcodeInputField() {
		setHelptext("输入科目数字代码,科目名称或科目名称汉语拼音第一个字母.上下选择后按回车.");
		accsearchpopup = new TAccountSearchPopup();
		setHelppopup(accsearchpopup);
		setWillpopuphelp(true);
		setAutopopup(false);
	}

	public void setAccountleafonly(boolean leafonley) {
		accsearchpopup.setAccountleafonly(leafonley);
	}

	public void setShowBankonly(boolean showbankonly) {
		accsearchpopup.setShowbankonly(showbankonly);
	}

	public void setShowcashonly(boolean showcashonly) {
		accsearchpopup.setShowcashonly(showcashonly);
	}

	public TAccountSearchPopup getAccountSearchPopup() {
		return accsearchpopup;
	}

	@Override
	public void setValue(Object value) {
		super.setValue(value);
	}

	@Override
	public void setText(String t) {
		super.setText(t);
	}
	@Override
	public void freeMemory(){
		super.freeMemory();
		if (accsearchpopup != null){
			accsearchpopup.freeMemory();
			accsearchpopup = null;
		}
	}
	

	/**
	 * Sets debug and develop mode, installs the UI face and shows the field alone in a frame.
	 */
	public static void main(String[] argx) {
		DefaultNPParam.debug = 1;
		DefaultNPParam.develop = 1;
		UIFaceManager.installFace();

		JFrame frm = new JFrame();
		frm.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		Container cp = frm.getContentPane();
		cp.setLayout(new BorderLayout());
		TAccountcodeInputField textcomp = new TAccountcodeInputField();

		cp.add(textcomp, BorderLayout.CENTER);

		frm.pack();
		frm.setVisible(true);
	}
}
