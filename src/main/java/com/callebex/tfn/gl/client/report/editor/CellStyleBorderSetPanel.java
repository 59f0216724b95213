/*
 * Edits which border lines of a cell or cell range are drawn and with which line style, and shows
 * the result in a preview. Three preset buttons and six toggles change the six edge codes held by
 * the inner LineSelPreview, using the style currently chosen in lssPane. After every click, all
 * six codes are copied into dlgModel and the panel repaints. mutiCellSelected decides whether the
 * inner lines can be used, loaded and cleared, and whether the preview draws a 2x2 cell sample.
 * lssPane and dlgModel must both be set before any button is clicked.
 */
package com.callebex.tfn.gl.client.report.editor;

import com.callebex.tfn.gl.client.report.ReportUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.border.LineBorder;

/**
 * 边框设置面板
 */
public class CellStyleBorderSetPanel extends JPanel implements ActionListener{
    public CellLineSelectButton btnNone = new CellLineSelectButton(0);
    public CellLineSelectButton btnOutter = new CellLineSelectButton(1);
    public CellLineSelectButton btnInner = new CellLineSelectButton(2);
    public CellLineToggleButton btnTop = new CellLineToggleButton(CellLineToggleButton.LTBS_TOP);
    public CellLineToggleButton btnMiddle = new CellLineToggleButton(CellLineToggleButton.LTBS_MIDDLE);
    public CellLineToggleButton btnBottom = new CellLineToggleButton(CellLineToggleButton.LTBS_BOTTOM);
    public CellLineToggleButton btnLeft = new CellLineToggleButton(CellLineToggleButton.LTBS_LEFT);
    public CellLineToggleButton btnCenter = new CellLineToggleButton(CellLineToggleButton.LTBS_CENTER);
    public CellLineToggleButton btnRight = new CellLineToggleButton(CellLineToggleButton.LTBS_RIGHT);
    /**
     * Read by the preview's paint, by actionPerformed and by setDlgModel; change it through
     * setMutiCellSelected so the inner buttons are enabled or disabled to match.
     */
    public boolean mutiCellSelected = false;

    public CellStyleBorderStyleSelectPanel lssPane =null; 
    
    public CellStyleDlgModel dlgModel = null;
    
    /**
     * An inner class so that paint can read the outer mutiCellSelected. Each edge field holds a
     * line style code passed to ReportUtils.drawStyleLine, with 0 as the value the buttons use for
     * no line.
     */
    class LineSelPreview extends JPanel{
        public int topLine = 0;
        public int middleLine = 0;
        public int bottomLine = 0;
        public int leftLine = 0;
        public int centerLine = 0;
        public int rightLine = 0;
        
        public Stroke lineStroke;
        public String text = "文本";
        {
            this.pvinit();
        }
        
        public void pvinit(){
            this.lineStroke = new BasicStroke();
            this.setBorder(new LineBorder(Color.black));
            this.setBackground(Color.white);
        }
        @Override
        public void paint(Graphics g) {
            super.paint(g);
            int gap = 5;
            int w = this.getWidth() - gap * 2;
            int h = this.getHeight() - gap * 2;
            int c = 5;
            Graphics2D g2d = (Graphics2D)g;
            Stroke oldStroke = g2d.getStroke();
            Color oldColor = g2d.getColor();
            // Drawing goes to a copy inset by 5 pixels on each side, so coordinates start at 0;
            // for the 200x100 bounds set in init, w is 190 and h is 90.
            Graphics2D g2din = (Graphics2D)g2d.create(gap, gap, w, h);
             g2din.setColor(Color.gray);
             
             // Gray L-shaped ticks mark each corner of the sample cell, whose edges lie c pixels
             // in from the drawing area.
             g2din.drawLine(c, 0, c, c);
             g2din.drawLine(0, c, c, c);
             
             g2din.drawLine(w-c-1, 0, w-c-1, c);
             g2din.drawLine(w-c-1, c, w, c);
             
             g2din.drawLine(0, h-c-1, c, h-c-1);
             g2din.drawLine(c, h-c-1, c, h);
             
             g2din.drawLine(w-c-1, h-c-1, w, h-c-1);
             g2din.drawLine(w-c-1, h-c-1, w-c-1, h);
             if(mutiCellSelected){
                 // When several cells are selected, extra ticks mark where the center and middle
                 // lines meet the outer edges.
                 g2din.drawLine(w/2, 0, w/2, c);
                 g2din.drawLine((w-c)/2, c, (w+c)/2, c);
                 
                 g2din.drawLine(w/2, h-c-1, w/2, h-1);
                 g2din.drawLine((w-c)/2, h-c-1, (w+c)/2, h-c-1);
                 
                 g2din.drawLine(0, h/2, c, h/2);
                 
                 g2din.drawLine(c, (h-c)/2, c, (h+c)/2);
                 
                 g2din.drawLine(w-c-1, h/2, w, h/2);
                 g2din.drawLine(w-c-1, (h-c)/2, w-c-1, (h+c)/2);
             }

             g2din.setColor(Color.black);             
             
             // The font size stands in for the text height, so the baseline lands roughly at the
             // vertical centre.
             int textHeight = g2din.getFontMetrics().getFont().getSize();
             int textWidth = g2din.getFontMetrics().stringWidth(text);
             
             if(mutiCellSelected){
                 // Each sample is centred in one quarter: (w/2 - textWidth)/2 equals w/4 -
                 // textWidth/2, so with w = 190 the left samples centre near x 47 and the right
                 // ones near x 142.
                 g2din.drawString(text, (w/2 - textWidth)/2, (h/2+textHeight)/2);
                 g2din.drawString(text, (3* w/2 - textWidth)/2, (h/2+textHeight)/2);                 
                 
                 g2din.drawString(text, (w/2 - textWidth)/2, (3*h/2+textHeight)/2);
                 g2din.drawString(text, (3* w/2 - textWidth)/2, (3*h/2+textHeight)/2);                 
             }
             else{
                 int textX = (w- textWidth)/2;
                 int textY = (h+textHeight)/2;
                 g2din.drawString(text, textX, textY);
             }
             
             // Edge lines are drawn last so they lie over the ticks and text; top, bottom and
             // middle run from c+1 to w-c-2, just inside the left and right edges at x = c and x =
             // w-c-1.
             ReportUtils.drawStyleLine(g2din, this.topLine, c+1, c, w-c-2, c);
             ReportUtils.drawStyleLine(g2din, this.bottomLine, c+1, h-c-1, w-c-2, h-c-1);
             ReportUtils.drawStyleLine(g2din, this.leftLine, c , c, c , h-c-1);
             ReportUtils.drawStyleLine(g2din, this.rightLine, w-c-1 , c, w-c-1 , h-c-1);
             ReportUtils.drawStyleLine(g2din, this.middleLine, c+1 , h/2, w-c-2 , h/2);
             ReportUtils.drawStyleLine(g2din, this.centerLine, w/2 , c, w/2 , h-c-1);
             g2din.dispose();
            

             g2d.setStroke(oldStroke);
             g2d.setColor(oldColor);
             
        }       
        
    }
    
    /**
     * Must be initialised before the instance initializer below, because init adds previewPane to
     * the panel and field and initializer order follows their place in the source.
     */
    public LineSelPreview previewPane = new LineSelPreview();
    {this.init();        
    }
    public void init(){
        this.setLayout(null);
           
        this.btnNone.setBounds(60, 0, 40, 40);
        this.btnOutter.setBounds(105, 0, 40, 40);
        this.btnInner.setBounds(150, 0, 40, 40);
        this.btnTop.setBounds(10, 50, 25, 25);
        this.btnMiddle.setBounds(10, 85, 25, 25);
        this.btnBottom.setBounds(10, 120, 25, 25);
        this.btnLeft.setBounds(80, 150, 25, 25);
        this.btnCenter.setBounds(125, 150, 25, 25);
        this.btnRight.setBounds(170, 150, 25, 25);
        this.previewPane.setBounds(40, 45, 200, 100);
        
        this.add(this.btnNone);
        this.add(this.btnOutter);
        this.add(this.btnInner);
        this.add(this.btnTop);
        this.add(this.btnMiddle);
        
        this.add(this.btnBottom);
        this.add(this.btnLeft);
        this.add(this.btnCenter);
        this.add(this.btnRight);
        this.add(this.previewPane);
        
        this.btnNone.addActionListener(this);
        this.btnOutter.addActionListener(this);
        this.btnInner.addActionListener(this);
        this.btnTop.addActionListener(this);
        this.btnMiddle.addActionListener(this);
        this.btnBottom.addActionListener(this);
        this.btnLeft.addActionListener(this);
        this.btnCenter.addActionListener(this);
        this.btnRight.addActionListener(this);
        // The panel starts with mutiCellSelected false, so inner, middle and center stay disabled
        // until setMutiCellSelected(true) is called.
        this.updateButtons();  
    }

    
    public void updateButtons(){
        this.btnInner.setEnabled(this.mutiCellSelected);
        this.btnMiddle.setEnabled(this.mutiCellSelected);
        this.btnCenter.setEnabled(this.mutiCellSelected);
    }
    
    public boolean isMutiCellSelected() {
        return mutiCellSelected;
    }

    public void setMutiCellSelected(boolean mutiCellSelected) {
        this.mutiCellSelected = mutiCellSelected;
        this.updateButtons();
        
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // Every toggle reads the current list style. Turning a toggle on gives its edge that
        // style, and turning it off gives 0, except that an edge holding -1 keeps -1.
        int ls = this.lssPane.getSelectStyle();
        if(source == this.btnTop){
            this.previewPane.topLine = this.btnTop.isSelected() ? ls : (this.previewPane.topLine == -1 ? -1 : 0);
        }
        if(source == this.btnLeft){
            this.previewPane.leftLine = this.btnLeft.isSelected() ? ls : (this.previewPane.leftLine == -1 ? -1 : 0);
        }
        if(source == this.btnBottom){
            this.previewPane.bottomLine = this.btnBottom.isSelected() ? ls : (this.previewPane.bottomLine == -1 ? -1 : 0);
        }
        if(source == this.btnRight){
            this.previewPane.rightLine = this.btnRight.isSelected() ? ls : (this.previewPane.rightLine == -1 ? -1 : 0);
        }
        if(source == this.btnMiddle){
            this.previewPane.middleLine = this.btnMiddle.isSelected() ? ls : (this.previewPane.middleLine == -1 ? -1 : 0);
        }
        if(source == this.btnCenter){
            this.previewPane.centerLine = this.btnCenter.isSelected() ? ls : (this.previewPane.centerLine == -1 ? -1 : 0);
        }
        // setSelected fires no action event, so the presets set the edge codes here directly
        // instead of relying on the toggles' own handling.
        if(source == this.btnOutter){
            this.btnTop.setSelected(true);
            this.btnBottom.setSelected(true);
            this.btnLeft.setSelected(true);
            this.btnRight.setSelected(true);
            
            this.previewPane.topLine =ls;
            this.previewPane.bottomLine =ls;
            this.previewPane.leftLine =  ls;
            this.previewPane.rightLine = ls;
        }
        if(source== this.btnNone){            
            this.btnTop.setSelected(false);
            this.btnBottom.setSelected(false);
            this.btnLeft.setSelected(false);
            this.btnRight.setSelected(false);
            
            this.previewPane.topLine =0;
            this.previewPane.bottomLine =0;
            this.previewPane.leftLine = 0;
            this.previewPane.rightLine = 0;
            // Middle and center are cleared only when several cells are selected; otherwise they
            // keep their values.
            if(this.mutiCellSelected){
                this.btnCenter.setSelected(false);
                this.btnMiddle.setSelected(false); 
                
                this.previewPane.centerLine = 0;
                this.previewPane.middleLine = 0;
            }
        }
        
        // Sets both inner lines without checking mutiCellSelected; the button is disabled unless
        // that flag is true.
        if(source== this.btnInner){
            this.btnCenter.setSelected(true);
            this.btnMiddle.setSelected(true); 
            
            this.previewPane.centerLine = ls;
            this.previewPane.middleLine = ls;
        }            
        
        // All six codes are copied on every click, so dlgModel matches the preview after each
        // button action.
        dlgModel.topLine =this.previewPane.topLine;
        dlgModel.bottomLine =this.previewPane.bottomLine ;
        dlgModel.leftLine = this.previewPane.leftLine ;
        dlgModel.rightLine = this.previewPane.rightLine ;         
        dlgModel.middleLine = this.previewPane.middleLine ;
        dlgModel.centerLine = this.previewPane.centerLine;
        this.repaint();
    } 
    public CellStyleBorderStyleSelectPanel getLssPane() {
        return lssPane;
    }
    /**
     * actionPerformed reads the style from this pane before anything else, so it must be set
     * before the first click.
     */
    public void setLssPane(CellStyleBorderStyleSelectPanel lssPane) {
        this.lssPane = lssPane;
    }
    public CellStyleDlgModel getDlgModel() {
        return dlgModel;
    }
    /**
     * A toggle is shown as on only for a code above 0, so both 0 and -1 show as off. Middle and
     * center are loaded only when mutiCellSelected is already true, so set that flag first.
     */
    public void setDlgModel(CellStyleDlgModel dlgModel) {
        this.previewPane.topLine = dlgModel.topLine;
        this.previewPane.bottomLine = dlgModel.bottomLine;
        this.previewPane.leftLine = dlgModel.leftLine;
        this.previewPane.rightLine = dlgModel.rightLine;
        this.btnTop.setSelected(dlgModel.topLine > 0);
        this.btnBottom.setSelected(dlgModel.bottomLine > 0);
        this.btnLeft.setSelected(dlgModel.leftLine > 0);
        this.btnRight.setSelected(dlgModel.rightLine > 0); 
        
        if(this.mutiCellSelected){
            this.previewPane.middleLine = dlgModel.middleLine;
            this.btnMiddle.setSelected(dlgModel.middleLine > 0);
            
            this.previewPane.centerLine = dlgModel.centerLine;
            this.btnCenter.setSelected(dlgModel.centerLine > 0);
        }
        this.dlgModel =dlgModel;
    }
  
}
