/*
 * Lays out the border editor and the line style list side by side inside titled containers at
 * fixed bounds. init hands lssPane to bsPane so that border button clicks pick up the style chosen
 * in the list. setDlgModel forwards the model to bsPane, which does the editing.
 */
package com.callebex.tfn.gl.client.report.editor;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class CellStyleBorderPanel extends JPanel{
    public CellStyleBorderStyleSelectPanel lssPane = new CellStyleBorderStyleSelectPanel();
    public JPanel lssContainer = new JPanel();
    public CellStyleBorderSetPanel bsPane = new CellStyleBorderSetPanel();
    public JPanel bsContainer = new JPanel();
    public CellStyleDlgModel dlgModel = null;
    {
        this.init();
    }

    public void init(){
        
        this.setLayout(null);
        this.bsPane.setLssPane(lssPane);
        this.bsContainer.setBounds(10, 3, 265, 200);
        this.bsContainer.setLayout(new BorderLayout());
        this.bsContainer.add(this.bsPane, BorderLayout.CENTER);
        this.bsContainer.setBorder(new TitledBorder("边框设置"));
        this.lssContainer.setBounds(280, 3, 100, 200);
        this.lssContainer.setLayout(new BorderLayout());
        this.lssContainer.add(this.lssPane, BorderLayout.CENTER);
        this.lssContainer.setBorder(new TitledBorder("样式"));
        
        this.add(this.bsContainer);
        this.add(this.lssContainer);
    }
    public CellStyleDlgModel getDlgModel() {
        return dlgModel;
    }

    /**
     * bsPane receives the model first; this panel only keeps a reference to it.
     */
    public void setDlgModel(CellStyleDlgModel dlgModel) {
        this.bsPane.setDlgModel(dlgModel);
        this.dlgModel =dlgModel;
    }
    
    
}
