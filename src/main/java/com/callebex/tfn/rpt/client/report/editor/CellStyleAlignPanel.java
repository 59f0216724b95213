/*
 * Two combo boxes edit the horizontal and vertical text alignment of a CellStyleDlgModel.
 * setDlgModel copies the model's values into the boxes. Any later selection writes both values
 * back through onValueChange.
 */
package com.callebex.tfn.rpt.client.report.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CellStyleAlignPanel extends JPanel implements ActionListener {
	public JLabel lblHorAlign = new JLabel("水平");
	public JLabel lblVerAlign = new JLabel("垂直");
	public JComboBox cbHorAlign = new JComboBox();
	public JComboBox cbVerAlign = new JComboBox();

	/**
	 * Entry 0 is null and stands for -1, "no value" in the model. Entry i maps to model value i-1,
	 * so "居中" is horizontal value 1 but vertical value 0.
	 */
	public static String[] strHorAlign = {null,"靠左","居中","靠右"};
	public static String[] strVerAlign = {null,"居中","靠上","靠下"};
	
	public CellStyleDlgModel dlgModel = null;

	public CellStyleAlignPanel() {
		init();
	}

	public void init() {
		this.setLayout(null);
		this.lblHorAlign.setBounds(10, 10, 80, 25);
		this.cbHorAlign.setBounds(90, 12, 120, 20);
		this.lblVerAlign.setBounds(10, 35, 80, 25);
		this.cbVerAlign.setBounds(90, 37, 120, 20);
		for (int i=0; i<strHorAlign.length; i++) {
			cbHorAlign.addItem(strHorAlign[i]);
		}
		for (int i=0; i<strVerAlign.length; i++) {
			cbVerAlign.addItem(strVerAlign[i]);
		}
		cbHorAlign.addActionListener(this);
		cbVerAlign.addActionListener(this);
		this.add(lblHorAlign);
		this.add(cbHorAlign);
		this.add(lblVerAlign);
		this.add(cbVerAlign);
	}

	public CellStyleDlgModel getDlgModel() {
		return dlgModel;
	}

	public void setDlgModel(CellStyleDlgModel dlgModel) throws Exception {
		if (dlgModel.getTextHorAlign()==-1) {
			cbHorAlign.setSelectedItem(null);
		}
		else {
			// A model value above 2 gives an index past the end of the list, which
			// JComboBox.setSelectedIndex rejects with IllegalArgumentException.
			cbHorAlign.setSelectedIndex(dlgModel.getTextHorAlign()+1);
		}
		if (dlgModel.getTextVerAlign()==-1) {
			cbVerAlign.setSelectedItem(null);
		}
		else {
			cbVerAlign.setSelectedIndex(dlgModel.getTextVerAlign()+1);
		}
		// The field is set last. On the first call, the selection events fired above find dlgModel
		// null and write nothing back.
		this.dlgModel = dlgModel;
	}

	public void onValueChange() {
		if (this.dlgModel!=null) {
			// Both alignments are written on every action, whichever box changed.
			dlgModel.setTextHorAlign(cbHorAlign.getSelectedItem()==null ? -1 : cbHorAlign.getSelectedIndex()-1);
			dlgModel.setTextVerAlign(cbVerAlign.getSelectedItem()==null ? -1 : cbVerAlign.getSelectedIndex()-1);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		this.onValueChange();
	}

}
