/*
 * Style row that shows and edits the formatting of the selected cells: font name and size combo
 * boxes, bold/italic/underline toggles, alignment, number-format, row-height and column-width
 * buttons. update() copies the first selected cell's style into the controls, and the updating
 * flag keeps the combo listeners from echoing it back. User actions flow the other way: combos and
 * most buttons call setters on Report, while row height and column width go to the designer. Font
 * style is a single code from 0 to 7 that calcFontStyle builds from the three toggles and
 * updateFontStyle decodes.
 */
package com.callebex.tfn.gl.client.report.editor;

import com.callebex.ide.swing.JideBoxLayout;
import com.callebex.np.gui.skin.SkinFactory;
import com.callebex.tfn.gl.client.report.ReportUtils;
import com.callebex.tfn.gl.client.report.model.Report;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * 字体，加粗，左右对齐，行高列宽
 *
 */


public class ToolBarStyle extends JPanel implements ActionListener {
	private Report report;
	private DesignerIF designer;
	private JComboBox cbFontName;
	private JComboBox cbFontSize;
	private JButton bold;
	private JButton italic,derline;
	private JButton left;
	private JButton center;
	private JButton right;
	private JButton douhao;
	private JButton percent;
	private JButton symbol;
	private JButton rowheight,columnwidth;
	/**
	 * true only while update() is pushing cell values into the combo boxes.
	 */
	private boolean updating;
	
    public ToolBarStyle(Report report,DesignerIF designer){	
		this.report=report;
		this.designer=designer;
		setBackground(SkinFactory.getDefault().getColor("designablepanel.background"));
       init();
        
    }
		    
		    
	private void init() {
		setOpaque(true);
		JideBoxLayout flayout=new JideBoxLayout(this,2,3);		
		this.setLayout(flayout);
		this.setPreferredSize(new Dimension(getWidth(),20));
		cbFontName = new JComboBox();
	
		cbFontSize = new JComboBox();
			
		
		
		String[] fontFamilyNames = GraphicsEnvironment
		.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		// The leading null entry means no font is set; selecting it passes null to setFontName.
		cbFontName.addItem(null);
		for (int i = 0; i < fontFamilyNames.length; i++)
		cbFontName.addItem(fontFamilyNames[i]);
		add(cbFontName,"flexible");
		
		// Sizes 1 to 63 follow a null entry. Null stands for -1 in both directions: choosing null
		// calls setFontSize(-1), and a cell size of -1 selects null in update.
		cbFontSize.addItem(null);
		for (int i = 1; i < 64; i++)
		cbFontSize.addItem(new Integer(i));
		// Selecting 12 here writes nothing to the report, because the listeners are added only
		// below.
		cbFontSize.setSelectedItem(new Integer(12));
		add(cbFontSize,"flexible");
		
		// update() calls setSelectedItem, which fires these listeners too; while it runs they
		// write nothing back to the selection.
		cbFontName.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){
			if(updating) return;
			report.setFontName(cbFontName.getSelectedItem()==null?null:cbFontName.getSelectedItem().toString());


		
			}
			});

					cbFontSize.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			if(updating) return;
			report.setFontSize(cbFontSize.getSelectedItem()==null?-1:((Integer)cbFontSize.getSelectedItem()).intValue());
			
				}
		});
					
		
		bold=ReportUtils.createButton("加粗","bold.gif","加粗",this);
		
		italic=ReportUtils.createButton("斜体","italic.gif","斜体",this);
		derline=ReportUtils.createButton("下划线","derline.gif","下划线",this);
		add(bold,"flexible");
		add(italic,"flexible");
		add(derline,"flexible");
		left=ReportUtils.createButton("左对齐","align_left.gif","左对齐",this);
		center=ReportUtils.createButton("居中","align_center.gif","居中",this);		
		right=ReportUtils.createButton("右对齐","align_right.gif","右对齐",this);
		
		douhao=ReportUtils.createButton("逗号分隔","douhao.png","右对齐",this);
		percent=ReportUtils.createButton("百分号","percent.png","右对齐",this);
		symbol=ReportUtils.createButton("货币符号","money2.png","右对齐",this);
		
		// These two buttons do not change the report themselves; actionPerformed hands them to
		// designer.setRowHeight and setColWidth.
		rowheight=ReportUtils.createButton("行高","rowheight.gif","右对齐",this);
		columnwidth=ReportUtils.createButton("列宽","columnwidth.gif","右对齐",this);
		
		add(left,"flexible");
		add(center,"flexible");
		add(right,"flexible");
		add(rowheight,"flexible");
		add(columnwidth,"flexible");
		
		add(douhao,"flexible");add(percent,"flexible");add(symbol,"flexible");
		add(Box.createHorizontalStrut(2),"vary");
		
	}
	
	
	
	/**
	 * Each read goes through report.getFirstSelectedCell(), so the report must have a selection
	 * when this runs.
	 */
	public void update() 
	{
		
		updating=true;
		try {
		cbFontName.setSelectedItem(report.getFirstSelectedCell().getCellStyle().getFontName());
		if(report.getFirstSelectedCell().getCellStyle().getFontSize()==-1)
			cbFontSize.setSelectedItem(null);
		else
		cbFontSize.setSelectedItem(new Integer(report.getFirstSelectedCell().getCellStyle().getFontSize()));
		} finally {
			// Because this sits in finally, the flag is reset even if reading the style throws,
			// and later user choices still reach the report.
			updating=false;
		}
		// Alignment codes are 0 for left, 1 for center and 2 for right. Any other value leaves all
		// three buttons as they were.
		int align=report.getFirstSelectedCell().getCellStyle().getTextHorAlign();
		if (1 == align) 
		{
			center.setSelected(true);
			left.setSelected(false);
			right.setSelected(false);
		}
		else if (align ==0)
		{
			left.setSelected(true);
			center.setSelected(false);
			right.setSelected(false);
		}
		else if (2 == align) 
		{
			right.setSelected(true);
			left.setSelected(false);
			center.setSelected(false);
		}
		updateFontStyle() ;
		
		
	}

	private void updateFontStyle() 
	{
			int style=report.getFirstSelectedCell().getCellStyle().getFontStyle();
		 	// Clearing all three first means code 0 or any unknown code shows no style selected.
		 	bold.setSelected(false);
		 	italic.setSelected(false);
		 	derline.setSelected(false);
		 	// The codes mirror calcFontStyle: 1 bold, 2 italic, 3 underline, 4 bold+italic, 5
		 	// bold+underline, 6 italic+underline, 7 all three.
		 	switch(style)
			{
		 	     case 1:
		 	    	 bold.setSelected(true);
		 	    	 break;
		 	     case 2:
		 	    	 italic.setSelected(true);
		 	    	 break;
		 	     case 3:
		 	    	 derline.setSelected(true);
		  	    	 break;
		 	     case 4:
		  	    	bold.setSelected(true);
				    italic.setSelected(true);
		 	    	 break;
		 	     case 5:
			 	    	bold.setSelected(true);
			 		 	derline.setSelected(true);
			 		    break;
		 	     case 6:
			 	    	italic.setSelected(true);
			 		    derline.setSelected(true);
				 		break;
		 	     case 7:
		 	    	 bold.setSelected(true);
					 italic.setSelected(true);
					 derline.setSelected(true);
		 	    	 break;
		 	     default:
		 	    	 
		 	    	     break;


			}
		
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		// Dispatch is by event source. Alignment and number-format buttons act on the report
		// directly, row height and column width go to the designer, and the three font buttons go
		// to setFontSytle.
		if(e.getSource()==left)
		{
			report.setCellAlign(0);


		}else if(e.getSource()==center)
		{
			report.setCellAlign(1);			
		}else if(e.getSource()==right)
		{
			report.setCellAlign(2);						
		}
		else if(e.getSource()==douhao)
		{
			report.setCellstyleDouhao();			
		}else if(e.getSource()==percent)
		{
			report.setCellstylePercent();			
		}else if(e.getSource()==symbol)
		{
			report.setCellstyleSymbol();			
		}		
		else if( e.getSource()==rowheight)
			designer.setRowHeight();
		else if( e.getSource()==columnwidth)
			designer.setColWidth();
		else if(e.getSource()==bold)
		{
			setFontSytle(e);					
		}else if(e.getSource()==italic)
		{
			setFontSytle(e);			
		}else if(e.getSource()==derline)
		{
			setFontSytle(e);			
		}
		
	}
	
	/**
	 * Flips only the clicked button's selected state, then sends the code for all three. For
	 * example, clicking italic while bold is on sends 4.
	 */
	private void setFontSytle(ActionEvent e)
	{
		Object obj = e.getSource();
		int style;
		boolean isbold=bold.isSelected();
		boolean isitalic=italic.isSelected();
		boolean isderline=derline.isSelected();
		if(obj==bold)
		{
			if(isbold)
			{
				bold.setSelected(false);					

			}else
			{
				bold.setSelected(true);
			} 						
		}else if(obj==italic)
		{
			if(isitalic)
			{
				italic.setSelected(false);					

			}else
			{
				italic.setSelected(true);
			} 						
		}else if(obj==derline)
		{
			if(isderline)
			{
				derline.setSelected(false);					

			}else
			{
				derline.setSelected(true);
			} 						
		}
		style=calcFontStyle();		
		report.setFontStyle(style);
		
		
	}
	/**
	 * Single styles reuse Font.BOLD (1) and Font.ITALIC (2), but the combinations are not OR-ed
	 * Font flags. Font.BOLD|Font.ITALIC would be 3, yet here bold+italic is 4 and 3 means
	 * underline only.
	 */
	private int calcFontStyle()
	{
		int style =Font.PLAIN;
		boolean isbold=bold.isSelected();
		boolean isitalic=italic.isSelected();
		boolean isderline=derline.isSelected();
      if(isbold)
      {
    	  style = Font.BOLD;
    	  if(isitalic&&isderline)
    	  {
    		  style=7;
    	  }
    	  else if(isitalic)
    	  {
    		  style=4;    		  
    	  }else if(isderline)
    	  {
    		  style=5;    		  
    	  }    	  
      }else if(isitalic)    	  
      {
    	  style=Font.ITALIC;
    	  if(isderline)
    		  style=6;
      }else if(isderline)
      {
    	  style=3;
      }
		return style;
	}

	
	public Report getReport() {
		return report;
	}
	public void setReport(Report report) {
		// Only the reference changes; the controls keep showing the old cell until update() runs.
		this.report = report;
	}

}
