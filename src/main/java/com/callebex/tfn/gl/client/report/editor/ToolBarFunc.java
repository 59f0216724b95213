/*
 * Formula-bar style strip: a label with the selection info, three buttons and a text field that
 * edits the first selected cell live. update() loads that cell's text into the field and remembers
 * the cell in oldcell. Every later document change to the field calls setvalue, which writes the
 * whole text back into that cell and repaints the grid. The mode decides which text is edited: the
 * plain value in design mode, or the shown value of the current tab in data mode.
 */
package com.callebex.tfn.gl.client.report.editor;

import com.callebex.tfn.gl.client.report.ReportUtils;
import com.callebex.tfn.gl.client.report.model.Cell;
import com.callebex.tfn.gl.client.report.model.Report;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ToolBarFunc extends JPanel {
	private JLabel selectCellLabel;
	private JButton btnFunc,btnCancel,btnOK;
	private JTextField txtValue;
	private String oldvalue;
	private Cell oldcell; 
	private Report report;
	DesignerIF designer;
	
	public ToolBarFunc(Report report,DesignerIF designer)
	{
		this.report=report;
		this.designer=designer;
		init();
	}
	
	private void init() {
		setLayout(new FlowLayout(FlowLayout.LEFT));
		selectCellLabel=new JLabel(report.getSelectedInfoDisplayString());
		selectCellLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		selectCellLabel.setPreferredSize(new Dimension(80,20));
		selectCellLabel.setHorizontalAlignment(SwingConstants.CENTER);
		add(selectCellLabel);
		// The last argument of createButton is the click listener, so these three buttons report
		// to the designer rather than to this panel.
		btnCancel=ReportUtils.createButton("取消输入","cancel.png","点红叉按钮",designer);
		btnOK=ReportUtils.createButton("确定输入","ok.png","点绿勾按钮",designer);
		btnFunc=ReportUtils.createButton("输入函数","fx.png","点FX按钮",designer);
		add(btnCancel);add(btnOK);add(btnFunc);		
		txtValue=new JTextField();
		txtValue.setMinimumSize(new Dimension(400,20));
		txtValue.setPreferredSize(new Dimension(800,20));
		txtValue.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		add(txtValue);
		// All three callbacks go to setvalue. Typing, deleting and any setText (which removes and
		// then inserts) each write the field's full current text into oldcell.
		txtValue.getDocument().addDocumentListener(new DocumentListener() {
			
			@Override
			public void removeUpdate(DocumentEvent e) {
				setvalue();
				
			}
			
			@Override
			public void insertUpdate(DocumentEvent e) {
				setvalue();
				
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {
				setvalue();
				
			}
		});

		
	}
	
	
	private void setvalue()
	{
		
    	// oldcell is null before the first update and while update loads a new cell, so the events
    	// fired by that load write nothing.
    	if(oldcell==null)return;
    	if(report.isDesign())
    	oldcell.setValue(txtValue.getText());
    	else if(report.isData())
    	oldcell.setShowvalue(report.getCurrentTabIndex(),txtValue.getText());		
    	
    	 
    	// The grid is repainted even when the report is in neither mode and nothing was written.
    	designer.getGridView().update();
	}
	
	/**
	 * Shows the first selected cell's value (its shown value for the current tab in data mode) and
	 * records that cell, so that what is typed next is written into it.
	 */
	public void update() {
		// Clearing first turns the setText below into a no-op for setvalue; otherwise the new
		// cell's text would be written into the previously edited cell.
		oldcell=null;
		Cell cell=report.getFirstSelectedCell();
		txtValue.setText(report.isDesign()?cell.getValue():cell.getShowvalue(report.getCurrentTabIndex()));
		oldcell=cell;
	}

	/**
	 * oldvalue is only stored and reset; nothing in this class reads it.
	 */
	public String getOldvalue() {
		return oldvalue;
	}

	public void setOldvalue(String oldvalue) {
		this.oldvalue = oldvalue;
	}

	public String getNowCellValue() {
		return txtValue==null?"":txtValue.getText();
		
	}

	public Report getReport() {
		return report;
	}

	public void setReport(Report report) {
		this.report = report;
		txtValue.setText("");
		oldcell=null;
		oldvalue="";
		
	}



}
