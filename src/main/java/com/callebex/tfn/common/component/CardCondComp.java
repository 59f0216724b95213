/*
 * Builds a card-style query-condition panel: initComp copies the model's identity onto the
 * component and places a CardCondPane in a scroll pane as its editor. The pane builds a
 * DBTableModel from the model's column infos, applies HOV setup and the model's processing, and
 * adds a 查询 button that calls the controller's doQuery. createFromDbmodelNew appends one row for
 * the condition values and lays out one labelled field per column, with labels padded to a common
 * width. The background is a skin image stretched to the panel's height and tiled across its
 * width.
 */
package com.callebex.tfn.common.component;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.designpanel.EditField;
import com.callebex.np.gui.button.SimpleButton;
import com.callebex.np.gui.control.CCheckBox;
import com.callebex.np.gui.control.CFormatTextField;
import com.callebex.np.gui.control.CLabel;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.editcomp.TextfieldBorder;
import com.callebex.np.gui.editcomp.TextfieldFocushandler;
import com.callebex.np.gui.skin.SkinFactory;
import com.callebex.np.gui.uimanager.UIProperties;
import com.callebex.tfn.common.formhandler.CompFormsaveHandler;
import com.callebex.tpexp.tpclient.component.Cardcomp;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicPanelUI;

import org.apache.log4j.Category;

public class CardCondComp extends Cardcomp{
	Category logger = Category.getInstance(CardCondComp.class);
	/**
	 * Each click runs doQuery on the owning component's controller, with null as the second
	 * argument.
	 */
	static class QueryAbstractAction extends AbstractAction{
		private static final long serialVersionUID = 1L;
		CardCondComp comp = null;
		public QueryAbstractAction(CardCondComp comp, String name) {
			super(name);
			this.comp = comp;
		}
		public void actionPerformed(ActionEvent e) {
			comp.getController().doQuery(comp, null);
		}
	}
	static class CardCondPane extends DesignablePanel{
		private static final long serialVersionUID = 1L;
		DBTableModel compdm = null;
		CardCondComp comp = null;
		CompModel compmodel = null;
		public CardCondPane(CompModel compmodel, CardCondComp comp) {
			super(comp.getCompname(), new CompFormsaveHandler(comp.getCompname()));
			this.compmodel = compmodel;
			this.comp = comp;
			compdm = new DBTableModel(compmodel.getInfos());
			
			new CompHovHelp().SetcompHov(compdm, this.compmodel);
			this.compmodel.process(compdm);
			this.initFromDbmodelNew();
			// The button is added after initFromDbmodelNew, so it comes after the fields in the
			// panel's child order.
			SimpleButton btn = new SimpleButton(new QueryAbstractAction(comp, "查询"));
			btn.setForeground(Color.black);
			btn.setName("btn_查询");
			add(btn);
		}

		protected DBTableModel createDbmodel() {
			return compdm;
		}
		
		/**
		 * Makes two passes over the display columns. The first styles each edit component and
		 * measures the widest title among columns that have compinfo and are not hidden. The
		 * second wraps every column in an EditField and sets each non-checkbox label to that width
		 * so the fields line up.
		 */
		@Override
		public void createFromDbmodelNew(DBTableModel dm) {
			dbmodel=dm;
			dbmodel.appendRow();
			int max=0;
			// One scratch label is reused only to measure each title's preferred width.
			CLabel tc=new CLabel();
			Border textborder = BorderFactory.createLineBorder(UIProperties.getInstance().getColor("table.grid.color"));
			TextfieldBorder border=new TextfieldBorder(UIProperties.getInstance().getColor("table.grid.color"));
			Enumeration<DBColumnDisplayInfo> en = dbmodel.getDisplaycolumninfos().elements();			
			while (en.hasMoreElements()) {
				DBColumnDisplayInfo col = en.nextElement();
				JComponent editcomp = col.getEditComponent();
				if (editcomp instanceof CCheckBox) {
					((CCheckBox) editcomp).setText(col.getTitle());
					((CCheckBox) editcomp).setForeground(SkinFactory.getDefault().getColor("search.font.color"));
				}
				// Every component first gets the grid-coloured line border, and bottom-line
				// columns replace it below.
				editcomp.setBorder(textborder);
				if (col.isReadonly()) {
					// Read-only formatted text fields stay enabled with editing turned off; all
					// other read-only components are disabled.
					if (editcomp instanceof CFormatTextField) {
						((CFormatTextField) editcomp).setCanedit(false);
					} else {
						editcomp.setEnabled(false);
					}
				}
				if (col.isBottomLineBorder()) {
					editcomp.setBorder(border);
					editcomp.addFocusListener(new TextfieldFocushandler(editcomp));
					editcomp.setOpaque(false);
				}
				// If no column qualifies, max stays 0 and every label keeps its own preferred
				// size.
				if(getCompinfo(col.getColname())!=null && !getCompinfo(col.getColname()).hidden){
					tc.setText(col.getTitle());
					int m = tc.getPreferredSize().width;
					if (m > max)
						max = m;
				}
			}
			for(DBColumnDisplayInfo info:dbmodel.getDisplaycolumninfos()){
				EditField compe=null;
				// Checkboxes get an empty label because their title is already set as the checkbox
				// text.
				if (info.getEditComponent() instanceof CCheckBox){
					compe=new EditField("",info);
				}else{
					compe=new EditField(info);
				}
				compe = setUicolor(compe);
				if(max!=0 && !(info.getEditComponent() instanceof CCheckBox)){
					int h=compe.getLabel().getPreferredSize().height;
					compe.getLabel().setPreferredSize(new Dimension(max,h));
				}
				add(compe);
				addEnterkeyTraver(compe.getEditcomp());
			}
			
		}
		/**
		 * Installs QuerypaneUI whenever Swing refreshes the UI, so the skin background is kept
		 * after look-and-feel changes.
		 */
		@Override
		public void updateUI() {
			setUI(new QuerypaneUI());
		}
		class QuerypaneUI extends BasicPanelUI{
			@Override
			public void update(Graphics g, JComponent c) {
				BufferedImage bargm = (BufferedImage)SkinFactory.getDefault().getImage("search-bar_n.png");
				float vrate = (float)(getHeight())/bargm.getHeight();
				AffineTransform xform = new AffineTransform(
						1f, 0, 0,
						vrate, 0, 0);
				AffineTransformOp tranop = new AffineTransformOp(xform, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
							//根据高度 拉伸图片
				BufferedImage targetimg = tranop.filter(bargm, null);
				//画图
				g.drawImage(targetimg, 0, 0, targetimg.getWidth(null), targetimg.getHeight(null), null);
				
				// Adding 1 to the tile count covers the leftover strip: a 250-pixel panel with
				// 100-pixel tiles draws tiles at x = 0, 100 and 200.
				int	count = getWidth() / targetimg.getWidth()+1;
				int x=0;
				for(int i=0;i<count;i++){
					g.drawImage(targetimg, x, 0, targetimg.getWidth(), targetimg.getHeight(), null);
					x=x+targetimg.getWidth();
				}
				paint(g, c);
			}
		}
		/**
		 * Gets extra where conditions for a column's HOV lookup from the component's controller.
		 */
		@Override
		public String getHovOtherWheres(String colname) {
			return comp.getController().getHovOtherWheres(comp, colname);
		}
	}
	/**
	 * Copies the model's name, description, type, table and view onto the component before the
	 * pane is built, because the pane's constructor passes comp.getCompname() to its form-save
	 * handler.
	 */
	public static void initComp(CompModel compmodel, CardCondComp comp){
		comp.compname = compmodel.getCompname();
		comp.compdesc = compmodel.getCompdesc();
		comp.comptype = compmodel.getComptype();
		comp.dbtablename = compmodel.getDbtablename();
		comp.dbviewname = compmodel.getDbviewname();
		CardCondPane dp = new CardCondPane(compmodel,comp);
		JScrollPane scollpane =new JScrollPane(dp, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		comp.setEditcomp(scollpane);
	}
	
	/**
	 * Makes the field transparent so the skin background shows through, and sets its label to the
	 * skin's search font colour; it returns the same instance it was given.
	 */
	protected static EditField setUicolor(EditField compe) {
		compe.setOpaque(false);
		compe.getLabel().setForeground(SkinFactory.getDefault().getColor("search.font.color"));
		return compe;
	}
}
