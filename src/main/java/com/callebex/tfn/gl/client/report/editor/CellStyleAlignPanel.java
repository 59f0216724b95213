/*
 * Edits a cell style's horizontal and vertical text alignment with two combo boxes at fixed
 * positions. Each list starts with a null entry meaning no alignment, so a model value maps to
 * combo index value+1, and -1 maps to the null entry. Once a model is set, any selection change
 * writes both values back into dlgModel.
 */
package com.callebex.tfn.gl.client.report.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CellStyleAlignPanel extends JPanel implements ActionListener {

    
    public JLabel lblHorAlign = new JLabel("水平");
    public JLabel lblVerAlign = new JLabel("垂直");
    public JComboBox cbHorAlign = new JComboBox();
    public JComboBox cbVerAlign =new JComboBox();
    
    public static String[] strHorAlign= new String[] { 
            null, 
            "靠左",
            "居中",
            "靠右"
    };
    
    public static String[] strVerAlign= new String[] { 
            null, 
            "居中",
            "靠上",
            "靠下"
    };
    
    public CellStyleDlgModel dlgModel = null;
    
    {
        // This initializer comes after the field declarations, so the labels and combos already
        // exist when init lays them out.
        this.init();
    }
    public void init(){
        this.setLayout(null);
        
        lblHorAlign.setBounds(10, 10, 80, 25);
        cbHorAlign.setBounds(90, 12, 120, 20);
        
        lblVerAlign.setBounds(10, 35, 80, 25);
        cbVerAlign.setBounds(90, 37, 120, 20);
        
        for(int i=0;i<this.strHorAlign.length;i++){
            this.cbHorAlign.addItem(this.strHorAlign[i]);
        }
        
        for(int i=0;i<this.strVerAlign.length;i++){
            this.cbVerAlign.addItem(this.strVerAlign[i]);
        }
        
        this.cbHorAlign.addActionListener(this);
        this.cbVerAlign.addActionListener(this);
        
        this.add(this.lblHorAlign);
        this.add(this.cbHorAlign);
        this.add(this.lblVerAlign);
        this.add(this.cbVerAlign);

    }
    
    public CellStyleDlgModel getDlgModel() {
        return dlgModel;
    }

    /**
     * For example, a horizontal value of 1 selects index 2 and reads back as 2-1=1; a value below
     * -1 or above 2 makes setSelectedIndex throw IllegalArgumentException. The combos are set
     * before dlgModel is assigned, and onValueChange writes nothing while dlgModel is null.
     */
    public void setDlgModel(CellStyleDlgModel dlgModel) throws Exception{
        if(dlgModel.getTextHorAlign()==-1){
            this.cbHorAlign.setSelectedItem(null);
        }
        else{
            this.cbHorAlign.setSelectedIndex(dlgModel.getTextHorAlign()+1);
        }
        
        if(dlgModel.getTextVerAlign()==-1){
            this.cbVerAlign.setSelectedItem(null);
        }
        else{
            this.cbVerAlign.setSelectedIndex(dlgModel.getTextVerAlign()+1);
        }
        this.dlgModel = dlgModel;
        
        
        
        
    }

    public void onValueChange(){
        if(this.dlgModel !=null){
            dlgModel.setTextHorAlign(this.cbHorAlign.getSelectedItem()==null ? -1:this.cbHorAlign.getSelectedIndex()-1);
            dlgModel.setTextVerAlign(this.cbVerAlign.getSelectedItem()==null ? -1:this.cbVerAlign.getSelectedIndex()-1);
        }
       
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        this.onValueChange();
        
    }
    
    
}
