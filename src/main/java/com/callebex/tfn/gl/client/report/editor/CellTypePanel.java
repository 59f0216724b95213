/*
 * Swing panel for choosing a cell's type from three list entries and its number format, kept in
 * step with a CellStyleDlgModel. setDlgModel copies the model into the list, checkboxes and
 * decimal spinner. After that, every list selection, checkbox action or spinner change runs
 * onValueChange, which writes all widget values back to the model and redraws a sample number.
 * Format controls are enabled only while the first list entry is selected.
 */
package com.callebex.tfn.gl.client.report.editor;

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

/**
 * 单元类型面板
 *
 */
public class CellTypePanel extends JPanel implements ActionListener,ListSelectionListener,ChangeListener {
	
	public JList typelist=new JList(new String[]{"数值","字符","表样"});
	public CCheckBox cbcomma=new CCheckBox("逗号");
	public CCheckBox cbpercent=new CCheckBox("百分号");
	public CCheckBox cbsymbol=new CCheckBox("货币符号");
	
	/**
	 * Spinner bounds for decimal places: 0 to 7, stepping by 1, starting at 2.
	 */
	int min=0,max=7,step=1,initValue=2;
	SpinnerModel model=new SpinnerNumberModel(initValue, min, max, step);
	JSpinner digits=new JSpinner(model);
	
	public JLabel previewLabel=new JLabel("12345.67");
	
	public CellStyleDlgModel dlgModel=null;
	
	public CellTypePanel() {
		init();
		
	}

	public void init()
	{
		this.setLayout(null);
		JScrollPane jsp=new JScrollPane(typelist);
		jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		jsp.setBounds(5, 3, 90, 150);
		jsp.setBorder(new TitledBorder("单元类型"));
		this.add(jsp);
		
		JPanel panel=new JPanel();
		panel.setBorder(new TitledBorder("格式"));
		panel.setLayout(null);
		panel.setBounds(100, 3, 200, 150);
		this.add(panel);
		
		cbcomma.setBounds(6, 15, 80, 20);
		cbcomma.addActionListener(this);
		panel.add(cbcomma);
		
		cbpercent.setBounds(6, 36, 80, 20);
		cbpercent.addActionListener(this);
		panel.add(cbpercent);
		
		cbsymbol.setBounds(6, 57, 80, 20);
		cbsymbol.addActionListener(this);
		panel.add(cbsymbol);
		
		JLabel label=new JLabel("小数位数");
		label.setBounds(25,80,60,20);
		panel.add(label);
		
		digits.setBounds(85, 80, 30, 20);
		digits.addChangeListener(this);
		panel.add(digits);

		JPanel preview=new JPanel();
		preview.setLayout(null);
		previewLabel.setBounds(5, 15, 80, 25);
		preview.add(previewLabel);
		preview.setBorder(new TitledBorder("预览"));
		preview.setBounds(95, 20, 100, 45);
		panel.add(preview);
		
		typelist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		typelist.addListSelectionListener(this); 
	}
	
	public CellStyleDlgModel getDlgModel() {
		return dlgModel;
	}

	
	/**
	 * dlgModel must be non-null. The list index is the cell type minus one, and any type other
	 * than 2 or 3 falls back to index 0. The field is assigned only after the widgets are set, so
	 * on a first call any listener callbacks fired by those setters see a null model and return
	 * without writing.
	 */
	public void setDlgModel(CellStyleDlgModel dlgModel) throws Exception{
		// 单元类型：1 数值，2 字符，3 表样
		if(dlgModel.getCelltype()==2)
			typelist.setSelectedIndex(1);
		else if(dlgModel.getCelltype()==3)
			typelist.setSelectedIndex(2);
		else
			typelist.setSelectedIndex(0);
		
		cbcomma.setValue(dlgModel.isComma());
		cbpercent.setValue(dlgModel.isPercent());
		cbsymbol.setValue(dlgModel.isSymbol());
		digits.setValue(dlgModel.getDotNum());
		
		this.dlgModel=dlgModel;
		updatePreview();
	}
	public void onValueChange()
	{
		if(dlgModel!=null) {
			// getSelectedIndex is -1 when nothing is selected, and then the stored cell type is
			// left unchanged.
			int index=typelist.getSelectedIndex();
			if(index==1)
				dlgModel.setCelltype(2);
			else if(index==2)
				dlgModel.setCelltype(3);
			else if(index==0)
				dlgModel.setCelltype(1);
			dlgModel.setDotNum((Integer)digits.getValue());
			// The checkbox value is compared with the string "1", and anything else counts as
			// unchecked.
			dlgModel.setComma(cbcomma.getValue().equals("1")?true:false);
			dlgModel.setPercent(cbpercent.getValue().equals("1")?true:false);
			dlgModel.setSymbol(cbsymbol.getValue().equals("1")?true:false);
			
			updatePreview();
		}
		
	}
	/**
	 * Builds the sample from the model, not the widgets. Fractional digits count down from 8, and
	 * the U+FFE5 currency sign is prefixed last. Example: comma, percent and symbol on with 2
	 * decimals gives the sign followed by 12,345.87%. At the spinner maximum of 7 the fraction is
	 * 8765432.
	 */
	private void updatePreview()
	{
		String s="12345";
		if(dlgModel.isComma())
			s="12,345";
		
		int dotnum=dlgModel.getDotNum();
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<dotnum;i++)
		{
			sb.append(8-i);
		}
		if(sb.length()>0)
			s+="."+sb.toString();
		if(dlgModel.isPercent())
			s+="%";
		if(dlgModel.isSymbol())
			s="\uffe5"+s;
		
		previewLabel.setText(s);
		
	}
	public void actionPerformed(ActionEvent e) {
		onValueChange();
	}

	public void valueChanged(ListSelectionEvent e) {
		// Skips the intermediate events fired while a selection is still changing.
		if (!e.getValueIsAdjusting()) {
			// Index 0 is the numeric type. Other types disable the format controls, though their
			// current values are still written back to the model.
			if (typelist.getSelectedIndex() != 0) {
				setRightEnable(false);
			} else {
				setRightEnable(true);
			}
			this.onValueChange();
		}
	}
	private void setRightEnable(boolean b) {
		cbcomma.setEnabled(b);
		cbpercent.setEnabled(b);
		cbsymbol.setEnabled(b);
		digits.setEnabled(b);
	}
	public void stateChanged(ChangeEvent e) {
		this.onValueChange();
	}

}
