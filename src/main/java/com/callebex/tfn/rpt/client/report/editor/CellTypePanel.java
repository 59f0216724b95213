/*
 * Swing panel that picks a cell's type and number format and keeps them in step with a
 * CellStyleDlgModel. setDlgModel copies the model into the list, check boxes and decimal spinner.
 * After that, every list, check-box or spinner event runs onValueChange, which writes all controls
 * back to the model and redraws the sample number. Choosing any type but the first disables the
 * format controls.
 */
package com.callebex.tfn.rpt.client.report.editor;

import com.callebex.np.gui.control.CCheckBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CellTypePanel extends JPanel implements ActionListener,ListSelectionListener,ChangeListener {

	/**
	 * List index and cell type code are offset by one: onValueChange stores types 1, 2 and 3 for
	 * indexes 0, 1 and 2.
	 */
	public JList typelist = new JList(new String[]{"数值","字符","表样"});
	public CCheckBox cbcomma= new CCheckBox("逗号");
	public CCheckBox cbpercent= new CCheckBox("百分号");
	public CCheckBox cbsymbol= new CCheckBox("货币符号");
	int min = 0;
	int max = 7;
	int step = 1;
	int initValue = 2;
	/**
	 * Decimal places run from 0 to 7 in steps of 1, starting at 2. The model yields Integer
	 * values, which onValueChange casts directly.
	 */
	SpinnerModel model = new SpinnerNumberModel(initValue, min, max, step);
	JSpinner digits = new JSpinner(model);;
	public JLabel previewLabel = new JLabel("12345.67");
	public CellStyleDlgModel dlgModel = null;
	
	public CellTypePanel() {
		super();
		init();
	}
	public void init(){
		setLayout(null);
		JScrollPane jsp = new JScrollPane(typelist);
		jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		jsp.setBounds(5,3,90,150);
		jsp.setBorder(new TitledBorder("单元类型"));
		add(jsp);
		
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder("格式"));
		panel.setLayout(null);
		panel.setBounds(100,3,200,150);
		add(panel);
		
		cbcomma.setBounds(6,15,80,20);
		cbcomma.addActionListener(this);
		panel.add(cbcomma);
		
		cbpercent.setBounds(6,36,80,20);
		cbpercent.addActionListener(this);
		panel.add(cbpercent);
		
		cbsymbol.setBounds(6,57,80,20);
		cbsymbol.addActionListener(this);
		panel.add(cbsymbol);
		
		JLabel label = new JLabel("小数位数");
		label.setBounds(25,80,60,20);		
		panel.add(label);
		
		digits.setBounds(85,80,30,20);
		digits.addChangeListener(this);
		panel.add(digits);
		
		JPanel preview = new JPanel();
		preview.setLayout(null);
		previewLabel.setBounds(5,15,80,25);
		preview.add(previewLabel);
		preview.setBorder(new TitledBorder("预览"));
		preview.setBounds(95,20,100,45);
		panel.add(preview);		
		
		typelist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		typelist.addListSelectionListener(this);
	}
	public CellStyleDlgModel getDlgModel() {
		return dlgModel;
	}
	/**
	 * The field is cleared while the controls are filled and assigned afterwards, so listener
	 * callbacks fired here do nothing. Any cell type
	 * other than 2 or 3 shows as the first entry.
	 */
	public void setDlgModel(CellStyleDlgModel dlgModel) throws Exception{
		this.dlgModel = null;
		if(dlgModel.getCelltype() == 2){
			typelist.setSelectedIndex(1);
		} else if(dlgModel.getCelltype() == 3){
			typelist.setSelectedIndex(2);
		} else {
			typelist.setSelectedIndex(0);
		}
		cbcomma.setValue(dlgModel.isComma());
		cbpercent.setValue(dlgModel.isPercent());
		cbsymbol.setValue(dlgModel.isSymbol());
		digits.setValue(dlgModel.getDotNum());
		this.dlgModel = dlgModel;
		updatePreview();
	}
	/**
	 * Does nothing until setDlgModel has assigned the field, so events fired while it fills the
	 * controls are ignored. After that, each event rewrites every format field, not only the one
	 * that changed.
	 */
	public void onValueChange(){
		if(dlgModel != null){
			int index = typelist.getSelectedIndex();
			// With no selection the index is -1, and the stored cell type is left as it was.
			if(index == 1){
				dlgModel.setCelltype(2);
			} else if(index == 2){
				dlgModel.setCelltype(3);
			} else if(index == 0){
				dlgModel.setCelltype(1);
			}
			dlgModel.setDotNum((Integer)digits.getValue());
			// A box counts as ticked only when its value equals the string "1".
			dlgModel.setComma(cbcomma.getValue().equals("1"));
			dlgModel.setPercent(cbpercent.getValue().equals("1"));
			dlgModel.setSymbol(cbsymbol.getValue().equals("1"));
			updatePreview();
		}
	}
	/**
	 * Builds a fixed sample from the model, with decimal digits counting down from 8. For example,
	 * comma on, 3 places, percent and symbol on gives "12,345", then ".876", then "%", and finally
	 * "￥12,345.876%". It reads dlgModel without a null check; both of its callers run only after
	 * the field is set.
	 */
	private void updatePreview(){
		String s = "12345";
		if(dlgModel.isComma()){
			s = "12,345";
		}
		int dotnum = dlgModel.getDotNum();
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<dotnum;i++){
			sb.append(8-i);
		}
		if(sb.length() > 0){
			s = s + "." + sb.toString();
		}
		if(dlgModel.isPercent()){
			s += "%";
		}
		if(dlgModel.isSymbol()){
			s = "￥" + s;
		}
		previewLabel.setText(s);
	}
	@Override
	public void actionPerformed(java.awt.event.ActionEvent e) {
		onValueChange();		
	}
	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Only the final event of a selection change is handled, so dragging across the list does
		// not write the model repeatedly.
		if (e.getValueIsAdjusting()== false){
			// Format options apply only to the first type. Any other choice, including no
			// selection, disables them, but onValueChange still writes their values to the model.
			if(typelist.getSelectedIndex() != 0){
				setRightEnable(false);
			} else {
				setRightEnable(true);
			}
			onValueChange();
		}		
	}
	
	private void setRightEnable(boolean b){
		cbcomma.setEnabled(b);
		cbpercent.setEnabled(b);
		cbsymbol.setEnabled(b);
		digits.setEnabled(b);
	}
	@Override
	public void stateChanged(ChangeEvent e) {
		onValueChange();
	}

}
