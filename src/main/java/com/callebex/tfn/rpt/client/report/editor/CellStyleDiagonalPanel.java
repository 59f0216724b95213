/*
 * Edits a cell's type and number format. A list chooses among three cell types, and checkboxes
 * plus a decimal-digit spinner set the comma, percent and currency options. Each change is written
 * straight into the shared CellStyleDlgModel and shown in a sample label. Until setDlgModel
 * assigns the model, onValueChange does nothing. Choosing any type except the first disables the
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

/**
 * 单元类型及数字格式的设置面板。
 * celltype: 1 数值, 2 字符, 3 表样
 * isComma isPercent isSymbol 表示数值的格式前后缀
 * dotNum 表示小数点位数
 */

public class CellStyleDiagonalPanel extends JPanel implements ActionListener, ListSelectionListener, ChangeListener
{
	/**
	 * List index i corresponds to celltype i + 1 in both setDlgModel and onValueChange.
	 */
	public JList typelist = new JList(new String[] {"数值","字符","表样"});
	public CCheckBox cbcomma = new CCheckBox("逗号");
	public CCheckBox cbpercent = new CCheckBox("百分号");
	public CCheckBox cbsymbol = new CCheckBox("货币符号");
	int min = 0;
	int max = 7;
	int step = 1;
	int initValue = 2;
	/**
	 * Decimal places range from 0 to 7 in steps of 1, starting at 2.
	 */
	SpinnerModel model = new SpinnerNumberModel(initValue,min,max,step);
	JSpinner digits = new JSpinner(model);
    public JLabel previewLabel = new JLabel("12345.67");
    public CellStyleDlgModel dlgModel = null;
    public CellStyleDiagonalPanel()
    {
       init();
    }


    public void init()
    {
    	// Null layout: every child is placed by the absolute bounds set below.
    	this.setLayout(null);
        JScrollPane jsp = new JScrollPane(typelist);
    	jsp.setVerticalScrollBarPolicy(jsp.VERTICAL_SCROLLBAR_NEVER);
    	jsp.setHorizontalScrollBarPolicy(jsp.HORIZONTAL_SCROLLBAR_NEVER);
    	jsp.setBounds(5,3,90,150);
    	jsp.setBorder(new TitledBorder("单元类型"));
    	this.add(jsp);

    	JPanel panel = new JPanel();
    	panel.setBorder(new TitledBorder("格式"));
    	panel.setLayout(null);
    	panel.setBounds(100,3,200,150);
    	this.add(panel);
    	cbcomma.setBounds(6,15,80,20);
        cbcomma.addActionListener(this);
    	panel.add(cbcomma);
    	cbpercent.setBounds(6,36,80,20);
        cbpercent.addActionListener(this);
    	panel.add(cbpercent);
    	cbsymbol.setBounds(6,57,80,20);
        cbsymbol.addActionListener(this);
    	panel.add(cbsymbol);
    	JLabel label = new  JLabel("小数位数");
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

    public CellStyleDlgModel getDlgModel()
    {
        return dlgModel;
    }

    /**
     * The widgets are filled before the field is assigned. On a first call, any change events they
     * fire reach onValueChange while dlgModel is still null and are ignored. Any celltype other
     * than 2 or 3 selects the first entry.
     */
    public void setDlgModel(CellStyleDlgModel dlgModel) throws Exception
    {
        if (dlgModel.getCelltype() == 2)
        {
            typelist.setSelectedIndex(1);
        }else if (dlgModel.getCelltype() == 3)
        {
            typelist.setSelectedIndex(2);
        }else
        {
            typelist.setSelectedIndex(0);
        }
        cbcomma.setValue(dlgModel.isComma());
        cbpercent.setValue(dlgModel.isPercent());
        cbsymbol.setValue(dlgModel.isSymbol());
        digits.setValue(dlgModel.getDotNum());
        this.dlgModel = dlgModel;
        updatePreview();
    }

    public void onValueChange()
    {
        if (dlgModel != null)
        {
            int index = typelist.getSelectedIndex();
            if (index == 1)
            {
                dlgModel.setCelltype(2);
            }else if (index == 2)
            {
                dlgModel.setCelltype(3);
            }else if (index == 0)
            {
                dlgModel.setCelltype(1);
            }
            // The spinner model was built from int values, so it holds Integer objects and the
            // cast matches.
            dlgModel.setDotNum((Integer) this.digits.getValue());
            // Each flag is true only when the checkbox value equals "1".
            dlgModel.setComma(cbcomma.getValue().equals("1"));
            dlgModel.setPercent(cbpercent.getValue().equals("1"));
            dlgModel.setSymbol(cbsymbol.getValue().equals("1"));
            updatePreview();
        }
    }

    /**
     * 界面上的项目变化了，需要更新预览中的值
     */
    private void updatePreview()
    {
        // Builds the sample from the model, not the widgets, with decimals counting down from 8.
        // dotNum 3 with comma, percent and symbol gives "￥12,345.876%", and dotNum 0 adds no
        // decimal point.
        String s = "12345";
        if (dlgModel.isComma())
        {
            s = "12,345";
        }
        int dotnum = dlgModel.getDotNum();
        StringBuffer sb = new StringBuffer();
        for (int i=0 ; i<dotnum ; i++)
        {
            sb.append(8-i);
        }

        if (sb.length()>0)
        {
            s += "."+sb.toString();
        }
        if (dlgModel.isPercent())
        {
            s +="%";
        }
        if (dlgModel.isSymbol())
        {
            s ="￥"+s;
        }
        previewLabel.setText(s);
    }


    public void actionPerformed(ActionEvent e)
    {
        onValueChange();
    }

    public void valueChanged(ListSelectionEvent e)
{
    // Acts only once the selection settles, skipping the intermediate events fired while it is
    // still adjusting.
    if (e.getValueIsAdjusting() == false)
    {
          // Only the first type keeps the comma, percent, currency and digit controls enabled.
          if (typelist.getSelectedIndex() != 0)
          {
              setRightEnable(false);
          }else
          {
              setRightEnable(true);
          }
                onValueChange();
    }
}

    private void setRightEnable(boolean b)
    {
        cbcomma.setEnabled(b);
        cbpercent.setEnabled(b);
        cbsymbol.setEnabled(b);
        digits.setEnabled(b);
    }

    public void stateChanged(ChangeEvent e)
    {
        onValueChange();
    }

}
