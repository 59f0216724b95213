/*
 * The font tab of the cell style dialog: combo boxes for family, style and size plus a preview
 * panel, all placed at fixed pixel positions. Each combo starts with a null item that stands for
 * "mixed, leave unchanged". setDlgModel loads a model into the combos. Every combo change then
 * runs onFontChange, which rebuilds the preview font and writes the current choices back into the
 * shared model.
 */
package com.callebex.tfn.gl.client.report.editor;

import com.callebex.tfn.gl.client.report.ReportUtils;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Category;

public class CellStyleFontPanel extends JPanel{

	Category logger = Category.getInstance(this.getClass());

	public JLabel lblFontName=new JLabel("字体:"),lblFontStyle=new JLabel("字型:")
			,lblFontSize=new JLabel("字号:");
	
	public FontPreviewPanel previewPanel=new FontPreviewPanel();

	public JComboBox cbFontName=new JComboBox(),cbFontStyle=new JComboBox(),cbFontSize=new JComboBox();
	
	public CellStyleDlgModel dlgModel=null;
	
	public CellStyleFontPanel(){
		super();
		init();
	}
	public void init(){
		try{
			// With a null layout, every child needs the explicit bounds set below.
			this.setLayout(null);
			lblFontName.setBounds(10, 10, 35, 25);
			cbFontName.setBounds(45, 12, 100, 20);
			lblFontStyle.setBounds(155, 10, 35, 25);
			cbFontStyle.setBounds(190, 12, 85, 20);
			lblFontSize.setBounds(280, 10, 35, 25);
			cbFontSize.setBounds(310, 12, 50, 20);
			previewPanel.setBounds(160, 50, 220, 100);
			
			this.add(lblFontName);
			this.add(cbFontName);
			this.add(lblFontStyle);
			this.add(cbFontStyle);
			this.add(lblFontSize);
			this.add(cbFontSize);
			this.add(previewPanel);
			
			String[] fontFamilyNames=GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
			// The leading null item is index 0, so each real entry's index is one higher than its
			// value in the model.
			cbFontName.addItem(null);
			for (int i=0; i<fontFamilyNames.length; i++){
				cbFontName.addItem(fontFamilyNames[i]);
			}
			cbFontName.setSelectedItem("宋体");
			cbFontStyle.addItem(null);
			cbFontStyle.addItem("普通");
			cbFontStyle.addItem("加粗");
			cbFontStyle.addItem("斜体");
			cbFontStyle.addItem("下划线");
			cbFontStyle.addItem("粗斜体");
			cbFontStyle.addItem("粗下划线");
			cbFontStyle.addItem("斜下划线");
			cbFontStyle.addItem("粗斜下划线");
			cbFontStyle.setSelectedItem("普通");
			
			cbFontSize.addItem(null);
			// Sizes 1 through 63 are offered as Integer items, which is why the later casts to
			// Integer hold for any non-null selection.
			for (int i=1; i<64; i++){
				cbFontSize.addItem(new Integer(i));
			}
			cbFontSize.setSelectedItem(new Integer(12));
			
			// Listeners are attached only after the defaults are chosen, so building the combos
			// does not trigger onFontChange.
			cbFontName.addActionListener(new ActionListener(){

				public void actionPerformed(ActionEvent e) {
					onFontChange();
				}
				
			});
			cbFontStyle.addActionListener(new ActionListener(){

				public void actionPerformed(ActionEvent e) {
					onFontChange();
				}
				
			});
			cbFontSize.addActionListener(new ActionListener(){

				public void actionPerformed(ActionEvent e) {
					onFontChange();
				}
				
			});

		}catch (Exception e) {
			logger.error("error",e);
		}
	}
	
	public void onFontChange(){
		// 字型下拉项序号(去掉空项)即为样式编号
		int[] styles=new int[8];
		styles[1]=1;
		styles[2]=2;
		styles[3]=3;
		styles[4]=4;
		styles[5]=5;
		styles[6]=6;
		styles[7]=7;

		// Null selections fall back to a fixed family, style 0 and size 12 for the preview only;
		// the model below gets null or -1 for them.
		Font f = ReportUtils.getFont(
				cbFontName.getSelectedItem()==null?"宋体":cbFontName.getSelectedItem().toString(), 
				cbFontStyle.getSelectedItem()==null?0:styles[cbFontStyle.getSelectedIndex()-1], 
				cbFontSize.getSelectedItem()==null?12:((Integer)cbFontSize.getSelectedItem()).intValue());

		previewPanel.setFont(f);
		if (this.dlgModel!=null){
			this.dlgModel.setFontName((cbFontName.getSelectedItem()==null)?null:cbFontName.getSelectedItem().toString());
			// The style is stored as the combo index minus one (plain is 0), and setDlgModel
			// undoes this with +1.
			this.dlgModel.setFontStyle((cbFontStyle.getSelectedItem()==null)?-1:(cbFontStyle.getSelectedIndex()-1));
			this.dlgModel.setFontSize((cbFontSize.getSelectedItem()==null)?-1:((Integer)cbFontSize.getSelectedItem()).intValue());
		}
	}
	public CellStyleDlgModel getDlgModel() {
		return dlgModel;
	}
	public void setDlgModel(CellStyleDlgModel dlgModel) throws Exception{
		// A null font name selects the leading null item and shows the family as mixed.
		this.cbFontName.setSelectedItem(dlgModel.getFontName());
		if (dlgModel.getFontStyle()==-1){
			this.cbFontStyle.setSelectedItem(null);
		}else{
			this.cbFontStyle.setSelectedIndex(dlgModel.getFontStyle()+1);
		}
		if (dlgModel.getFontSize()==-1){
			this.cbFontSize.setSelectedItem(null);
		}else{
			this.cbFontSize.setSelectedItem(new Integer(dlgModel.getFontSize()));
		}
		// The model is assigned last, so the listener callbacks fired while the combos are loaded
		// do not write partial values into this model.
		this.dlgModel = dlgModel;
	}
	
}
