/*
 * Login panel whose editors come from TpLoginDbmodel through createDbmodel. It disables the
 * accounting year and period fields, paints a skin background under its children and asks for a
 * fixed size of 550 by 352.
 */
package com.callebex.auth.client.login;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.np.gui.control.CFormatTextField;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.skin.SkinFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Enumeration;

import javax.swing.JComponent;

public class TpLoginpanel extends DesignablePanel {
	private static final long serialVersionUID = 1L;
  
	
	
    Color bordercolor=new Color(67,123,179);
    
	public TpLoginpanel(){
		super("tploginpanel");
		setOpaque(false);
		initFromDbmodel();
		DBColumnDisplayInfo col=dbmodel.getColumninfo("accyear");
		// The cast requires the accyear and accmonth editors to be CFormatTextField; any other
		// editor type throws ClassCastException.
		CFormatTextField tf=(CFormatTextField)col.getEditComponent();
		tf.setEnabled(false);
		col=dbmodel.getColumninfo("accmonth");
		tf=(CFormatTextField)col.getEditComponent();
		tf.setEnabled(false);
		
		Enumeration<DBColumnDisplayInfo> en=getDbmodel().getDisplaycolumninfos().elements();
		while(en.hasMoreElements()){
			col=en.nextElement();
			JComponent editcomp=col.getEditComponent();
			editcomp.getBorder();
		}
				
	}
	@Override
	public void paint(Graphics g) {
		 // The background is drawn first, 30 pixels above the top edge, and super.paint then draws
		 // the panel's contents over it, which the non-opaque setting leaves visible.
		 g.drawImage(SkinFactory.getDefault().getImage("login_background.png"), 0,-30, this); 

		super.paint(g);
	}
	
	protected DBTableModel createDbmodel(){
		return new TpLoginDbmodel();
	}
	
	@Override
	public Dimension getPreferredSize() {
		return new Dimension(550,352);
	}

	
}
