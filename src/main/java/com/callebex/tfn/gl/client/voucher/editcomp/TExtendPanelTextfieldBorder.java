/*
 * Takes only a colour and passes it to TextfieldBorder, adding no behaviour of its own.
 */
package com.callebex.tfn.gl.client.voucher.editcomp;

import com.callebex.np.gui.editcomp.TextfieldBorder;

import java.awt.Color;

/**
 * 凭证扩展面板(表尾、扩展表格)中录入框的边框，与表单录入框的边框相同：下划线。
 */
public class TExtendPanelTextfieldBorder extends TextfieldBorder {

	public TExtendPanelTextfieldBorder(Color color) {
		super(color);
	}
}
