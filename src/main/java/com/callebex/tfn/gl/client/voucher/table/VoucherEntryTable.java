/*
 * Lays out and drives the voucher entry grid: a frozen-column table with a left part (row
 * indicator plus two columns) and a right part exactly 280 px wide, with a one-row totals table,
 * an extension panel and a bottom panel beneath. The custom layout places every child and records
 * sumstarty, which paint then reads to draw separator lines. Each data change recalculates the
 * debit and credit totals into row 0 of the totals table. installActionListener wraps the tables'
 * next/prior-column actions so keyboard navigation wraps between the right table's end and the
 * left table's start.
 */
package com.callebex.tfn.gl.client.voucher.table;

import com.callebex.ide.designpanel.DesignableformChanged;
import com.callebex.ide.freezetable.CFreezecolTable;
import com.callebex.ide.freezetable.LeftTopComponent;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.skin.SkinFactory;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.gl.client.voucher.component.VoucherMainEditor;
import com.callebex.tfn.gl.client.voucher.dbmodel.VoucherLeftDbmodel;
import com.callebex.tfn.gl.client.voucher.dbmodel.VoucherRightDbmodel;
import com.callebex.tfn.gl.client.voucher.panel.ExtendBottomPanel;
import com.callebex.tfn.gl.client.voucher.panel.ExtendTablePanel;
import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JScrollBar;
import javax.swing.JViewport;
import javax.swing.event.TableModelEvent;

public class VoucherEntryTable extends CFreezecolTable {
	private static final long serialVersionUID=1L;
	public static int ROWHEIGHT=32;

	protected ExtendTablePanel exttabpanel;	
	protected ExtendBottomPanel extbotpanel;
	protected JViewport vouchersumviewport=null;
	protected VoucherRightTable vouchersumtable;

	/**
	 * The totals table is a read-only anonymous subclass with one appended row, and calcSum writes
	 * into that row 0. The horizontal scrollbar listener keeps that table scrolled in step with
	 * the grid.
	 */
	public VoucherEntryTable(VoucherMainEditor maineditor){
		super(maineditor.getVoucherObject().getVoucherentrydbmodel(),0);
		setLayout(new VoucherentryTableLayout());
		setOpaque(true);
		setBackground(Color.WHITE);
	
		vouchersumtable=new VoucherRightTable(){
			private static final long serialVersionUID = 1L;
			public boolean isCellEditable(int row, String column){
				return false;
			}
		};
		vouchersumtable.setRowHeight(55);
		DBTableModel dm=(DBTableModel)vouchersumtable.getModel();
		dm.appendRow();		
		
		vouchersumviewport=new JViewport();
		vouchersumviewport.setView(vouchersumtable);
		add(vouchersumviewport);
		
		exttabpanel=new ExtendTablePanel("extendtabpanel",maineditor.getVoucherObject().getVoucherexttabdbmodel());
		exttabpanel.setBackground(Color.WHITE);
		add(exttabpanel);
		
		extbotpanel=new ExtendBottomPanel("extendbotpanel", maineditor.getVoucherObject().getVoucherextbotdbmodel());
		extbotpanel.setBackground(Color.WHITE);
		add(extbotpanel);
		
		hscrollbar.addAdjustmentListener(new Hsblistener());

		TableXUIHelper.updateTableHeaderUI(lefttable);
		TableXUIHelper.updateTableHeaderUI(righttable);
				
	}
	/**
	 * Pending edits in the extension panel are committed and copied into its model before the base
	 * stopEdit runs.
	 */
	public void stopEdit(){		
		exttabpanel.stopEdit();
		exttabpanel.form2dbmodel();
		super.stopEdit();
	}
	/**
	 * Replaces the base init. The right table shares the left table's selection model, so a row is
	 * selected in both at once. The vertical scrollbar is tied to the left viewport.
	 */
	protected void init(){
		lefttopcomp=new LeftTopComponent();
		leftdbmodel=new VoucherLeftDbmodel();
		rightdbmodel=new VoucherRightDbmodel();
		createLefttable();
		createRighttable();
		righttable.setSelectionModel(lefttable.getSelectionModel());
		lefttable.setFreezcoltable(this);
		righttable.setFreezcoltable(this);
		createRowindicate();
		leftheader=lefttable.getTableHeader();
		rightheader=new JViewport();
		rightheader.setView(righttable.getTableHeader());

		leftviewport=new JViewport();
		rightviewport=new JViewport();
		leftviewport.setView(lefttable);
		rightviewport.setView(righttable);
		leftviewport.addChangeListener(new LeftviewportListener(this));
		rightviewport.addChangeListener(new RightviewportListener(this));
		hscrollbar=new JScrollBar(JScrollBar.HORIZONTAL);
		vscrollbar=new MyScrollBar(this,JScrollBar.VERTICAL,leftviewport);
		
		add(lefttopcomp);
		add(leftheader);
		add(rightheader);
		add(vscrollbar);
		add(leftviewport);
		add(rightviewport);
		add(rowindicateviewport);
		vscrollbar.addAdjustmentListener(new Vsblistener(this));

	}

	/**
	 * Only the left model is converted with transKey2title; both models are bound to the shared
	 * dbmodel.
	 */
	protected void createLefttable(){
		lefttable=new VoucherLeftTable();
		leftdbmodel=(DBTableModel)lefttable.getModel();
		leftdbmodel.bindMemds(dbmodel);
		leftdbmodel.transKey2title();
	}
	protected void createRighttable(){
		righttable=new VoucherRightTable();
		rightdbmodel=(DBTableModel)righttable.getModel();
		rightdbmodel.bindMemds(dbmodel);
	}
	//------------------------------------------------------
	// 提供了对凭证中的两个合计数的计算
	// 当表格的数据变化后，相关的两个合计将发生变化
	//------------------------------------------------------
	@Override
	public void dbmodelChanged(){
		super.dbmodelChanged();
		calcSum();
	}
	public void calcSum(){
		calcSum("debit");
		calcSum("credit");		
	}	
	/**
	 * Sums the column over rightdbmodel and passes the plain decimal string through
	 * DecimalHelper.removeZero. The result goes into row 0 of the totals model, followed by a
	 * row-0 update event so the totals table repaints. Nothing happens while rightdbmodel is null.
	 */
	public void calcSum(String colname){
		if(rightdbmodel==null) return;
		String sum=rightdbmodel.sum(colname).toPlainString();
		DBTableModel sumdm=vouchersumtable.getDbmodel();
		sumdm.setItemValue(0,colname,DecimalHelper.removeZero(sum));
		vouchersumtable.tableChanged(new TableModelEvent(sumdm,0));
	}	
	//----------------------------------------------------------------
	// 复写了关于表格大小的方法
	//----------------------------------------------------------------
	@Override
	public Dimension getPreferredSize(){
		// A fixed size is reported whatever the content or column widths.
		return new Dimension(800,400);
	}
	protected Color gridcolor=SkinFactory.getDefault().getColor("table.grid.color");
	@Override
	public void paint(Graphics g){
		// Draws over the children after they are painted. It draws the right edge of the extension
		// panel and horizontal lines at sumstarty and one panel height below it, each reaching
		// linex+280, the end of the fixed 280 px right area. It also draws the outer border down
		// to the bottom of the bottom panel. For example, a panel with x=1 and width=500 gives
		// linex=501, so the lines run to 781.
		super.paint(g);
		g.setColor(gridcolor);
		Dimension size=getSize();
		BasicStroke stroke=new BasicStroke(1);
		((Graphics2D)g).setStroke(stroke);
		Rectangle r=exttabpanel.getBounds();
		int linex=r.x+r.width-1+1;
		g.drawLine(linex,r.y,linex,r.y+r.height-1);		
		g.drawLine(r.x,sumstarty,linex+280,sumstarty);
		g.drawLine(r.x,sumstarty+r.height,linex+280,sumstarty+r.height);
		r=extbotpanel.getBounds();
		g.drawLine(0,0,0,r.y+r.height);
		g.drawLine(0,0,size.width,0);
		g.drawLine(size.width-1,0,size.width-1,r.y+r.height);		
		g.drawLine(r.x,size.height-2,linex+280,size.height-2);
		g.drawLine(linex+280,r.y,linex+280,r.y+r.height);
	}
	
	public int getOtherheight(){
		// Adds 1 for the separator line that the layout leaves above the totals row.
		return extbotpanel.getPreferredSize().height+vouchersumtable.getPreferredSize().height+calcTableheadHeight()+1;
	}
	/**
	 * sumlinewidth is the height of that separator. sumstarty is written by layoutContainer and
	 * read by paint, so paint only has the right value after a layout.
	 */
	int sumlinewidth=1;
	int sumstarty=0;
	class VoucherentryTableLayout extends FreezeLayoutManager{	
		VoucherentryTableLayout(){
			super(VoucherEntryTable.this);
		}
		/**
		 * Uses 1 px insets and a 15 px scrollbar. The left width is chosen so that the right area
		 * comes out at exactly 280 px: with width 1000 and a 30 px row indicator,
		 * leftwidth=1000-280-15-30-2=673, splitx=1+30+673=704, and validwidth=1000-704-1-15=280.
		 */
		public void layoutContainer(Container parent){
			Dimension allsize=parent.getSize();
			Rectangle lefttoprect	= new Rectangle();
			Rectangle rowindicaterect=new Rectangle();
			Rectangle leftheadrect	= new Rectangle();
			Rectangle rightheadrect	= new Rectangle();
			Rectangle leftviewrect	= new Rectangle();
			Rectangle rightviewrect	= new Rectangle();			
			Rectangle sumtablerect=new Rectangle();
			Rectangle sumlabelrect=new Rectangle();
			int scollbarwidth=15;
			Rectangle vsbrect		= new Rectangle();
			vsbrect.width=scollbarwidth;
			Rectangle hsbrect	= new Rectangle();
			// hsbrect holds the bounds given to extbotpanel. hscrollbar itself gets no bounds in
			// this layout.
			hsbrect.height=extbotpanel.getPreferredSize().height;
			
			int leftwidth,titleh,sumtableheight;
			leftwidth=calcLefttablewidth();
			titleh	=calcTableheadHeight();
			sumtableheight=vouchersumtable.getPreferredSize().height;
			
			Insets insets=new Insets(1,1,1,1);
			lefttoprect.x=insets.left;
			lefttoprect.y=insets.top;
			lefttoprect.width=rowindicate.getpreferedWidth();
			lefttoprect.height=titleh;
	
			rowindicaterect.x	= insets.left;
			rowindicaterect.y	= insets.top+titleh;
			rowindicaterect.width=rowindicate.getpreferedWidth();
			// The body height subtracts the header, totals row, separator line and bottom panel,
			// so these stay visible at the bottom.
			rowindicaterect.height=allsize.height-insets.top-insets.bottom-titleh
			-sumtableheight-sumlinewidth-extbotpanel.getPreferredSize().height;//减去底部、合计等的高度
			
			//----------------------------------------------------------------
			// 调整左边表格两列的宽度，设置为一样大
			//----------------------------------------------------------------
			leftwidth=allsize.width-280-scollbarwidth-rowindicate.getpreferedWidth()-1-1;
			// Widths are rewritten only when the two columns no longer add up to leftwidth, so a
			// stable layout leaves them alone.
			if(lefttable.getColumnModel().getColumn(1).getWidth()
				+lefttable.getColumnModel().getColumn(0).getWidth()!=leftwidth
			){			
				// Column 0 gets half the width minus 2 and column 1 the remainder, e.g. leftwidth
				// 673 gives 334 and 339.
				if(lefttable.getColumnModel().getColumn(0).getPreferredWidth()!=leftwidth/2-2)
					lefttable.getColumnModel().getColumn(0).setPreferredWidth(leftwidth/2-2);
				lefttable.getColumnModel().getColumn(1).setPreferredWidth(leftwidth-lefttable.getColumnModel().getColumn(0).getPreferredWidth());
			}
			//----------------------------------------------------------------
			
			leftheadrect.x	= insets.left+rowindicaterect.width;
			leftheadrect.y	= insets.top;
			leftheadrect.width=leftwidth;
			leftheadrect.height=titleh;
	
			int splitx=leftheadrect.x+leftheadrect.width;
			int validwidth=allsize.width-splitx-insets.right-scollbarwidth;

			rightheadrect.x	= splitx;
			rightheadrect.y	= insets.top;
			rightheadrect.width=validwidth;
			rightheadrect.height=titleh;
			
			int y=leftheadrect.y+leftheadrect.height;
			// Same height formula as the row indicator, so both viewports line up row for row.
			int validheight=allsize.height-y-insets.bottom-sumtableheight-sumlinewidth-extbotpanel.getPreferredSize().height;
			
			leftviewrect.x	= leftheadrect.x;
			leftviewrect.y	= y;
			leftviewrect.width=leftheadrect.width;
			leftviewrect.height=validheight;
	
			rightviewrect.x	= rightheadrect.x;
			rightviewrect.y	= y;
			rightviewrect.width=rightheadrect.width;
			rightviewrect.height=validheight;
			
			// The vertical scrollbar spans the full height, including beside the totals row and
			// bottom panel.
			vsbrect.x		= allsize.width-insets.right-vsbrect.width;
			vsbrect.y		= insets.top;
			vsbrect.width	= scollbarwidth;	
			vsbrect.height	= allsize.height-insets.top-insets.bottom;
			
			//-----------------------------------------------------------------------
			// 先留出一条线来分界
			//-----------------------------------------------------------------------
			y=leftviewrect.y+leftviewrect.height;
			// The 1 px line at sumstarty is skipped here and drawn by paint.
			sumstarty=y;y++;
			sumlabelrect.x = insets.left;
			sumlabelrect.y=y;
			// The extension panel sits under the row indicator and left columns, ending 2 px
			// before the split, beside the totals table.
			sumlabelrect.width=leftviewrect.x+leftviewrect.width-2;
			sumlabelrect.height=sumtableheight;
			sumtablerect.x=rightviewrect.x;
			sumtablerect.y=y;
			sumtablerect.width=rightviewrect.width;
			sumtablerect.height=sumtableheight;
			y+=sumtablerect.height;

			
			hsbrect.x	= insets.left;
			hsbrect.y	= y;
			hsbrect.width= leftviewrect.width+rightviewrect.width;
			hsbrect.height=extbotpanel.getPreferredSize().height;		
							
			lefttopcomp.setBounds(lefttoprect);
			rowindicateviewport.setBounds(rowindicaterect);
			leftheader.setBounds(leftheadrect);
			rightheader.setBounds(rightheadrect);
			leftviewport.setBounds(leftviewrect);
			rightviewport.setBounds(rightviewrect);
			vscrollbar.setBounds(vsbrect);
			extbotpanel.setBounds(hsbrect);
			vouchersumviewport.setBounds(sumtablerect);
			exttabpanel.setBounds(sumlabelrect);
			// Called last, after every child has its new bounds.
			calcVScrollbardata();
		}

	}
	class Hsblistener implements AdjustmentListener{
		public void adjustmentValueChanged(AdjustmentEvent e){
			// Only the x position is copied, so the totals columns track the grid's horizontal
			// scroll while y stays put.
			int x=hscrollbar.getValue();
			Point p=vouchersumviewport.getViewPosition();
			p.x=x;
			vouchersumviewport.setViewPosition(p);
		}
	}
	public int getRow(){
		return lefttable.getRow();
	}
	/**
	 * Adds the preferred widths of the four key columns, with a fixed height of 400. Each model
	 * index is converted to a view index, so the lookup still works if columns were moved.
	 */
	public Dimension getMinimumsize(){
		int width=0;
		width+=getLeftColumnwidth("explanation");
		width+=getLeftColumnwidth("accountid");
		width+=getRightColumnwidth("debit");
		width+=getRightColumnwidth("credit");
		return new Dimension(width,400);
	}
	int getLeftColumnwidth(String colname){
		int mindex=leftdbmodel.getColumnindex(colname);
		int	vindex=lefttable.convertColumnIndexToView(mindex);
		return lefttable.getColumnModel().getColumn(vindex).getPreferredWidth();
	}
	int getRightColumnwidth(String colname){
		int mindex=rightdbmodel.getColumnindex(colname);
		int	vindex=righttable.convertColumnIndexToView(mindex);
		return righttable.getColumnModel().getColumn(vindex).getPreferredWidth();
	}
	/**
	 * Locks or unlocks both tables and both panels together.
	 */
	public void lock(boolean b){
		lefttable.setReadonly(b);
		righttable.setReadonly(b);	
		exttabpanel.lock(b);
		extbotpanel.lock(b);
	}
	class RightNextcolAction extends AbstractAction{
		Action oldnextolaction;
		public RightNextcolAction(Action oldnextolaction){
			this.oldnextolaction=oldnextolaction;
		}
		public void actionPerformed(ActionEvent e){
			// When the cursor leaves the last editable right-hand column on a row with an empty
			// accountid, it jumps to the first editable left-hand cell of row 0 instead of
			// advancing. Otherwise it delegates to the previous action.
			int erow=righttable.getRow();
			int ecol=righttable.getCurcol();
			if(ecol == righttable.getLastEditableColumn(erow)){
				
				String accountid=dbmodel.getItemValue(erow,"accountid");
				if(accountid.length()==0){
					erow=0;					
					lefttable.setRow(erow);
					righttable.setRow(erow);
					righttable.stopEdit();
					int col=lefttable.getFirstEditableColumn(erow);
					if(col>=0){
						lefttable.requestFocus();
						lefttable.editCellAt(erow,col);
					}
					return;
				}
			}
			oldnextolaction.actionPerformed(e);
		}
	}
	class LeftPriorcolAction extends AbstractAction{
		Action oldpriorcolaction;
		public LeftPriorcolAction(Action oldpriorcolaction){
			this.oldpriorcolaction=oldpriorcolaction;
		}
		public void actionPerformed(ActionEvent e){
			int erow=lefttable.getRow();
			int ecol=lefttable.getCurcol();
			// Moving back from the first editable cell of row 0 goes to the last row with a
			// non-empty accountid, scanning from the bottom. With accounts in rows 0 to 2 of five
			// rows, that is row 2; if none are found, erow stays 0. There it edits the last
			// editable right-hand column.
			if(ecol == lefttable.getFirstEditableColumn(erow) && erow==0){				
				for(int r=dbmodel.getRowCount()-1;r>=0;r--){
					String accountid=dbmodel.getItemValue(r,"accountid");
					if(accountid.length()>0){
						erow=r;
						break;
					}
				}
				lefttable.stopEdit();
				if(erow<0){
					erow=righttable.getRowCount()-1;
				}
				int col=righttable.getLastEditableColumn(erow);
				righttable.requestFocus();
				if(col>=0)
					righttable.editCellAt(erow,col);
				return;
			}
			oldpriorcolaction.actionPerformed(e);
		}
	}
	/**
	 * The original actions are kept and used as fallbacks, so the wrap-around is added on top of
	 * the default navigation.
	 */
	protected void installActionListener(){
		super.installActionListener();
		Action oldnextcolaction=righttable.getNextcolaction();
		righttable.setNextcolAction(new RightNextcolAction(oldnextcolaction));

		Action oldpriorcolaction=lefttable.getPriorcolaction();
		LeftPriorcolAction lnewpriorcolaction=new LeftPriorcolAction(oldpriorcolaction);
		lefttable.setPriorcolAction(lnewpriorcolaction);
	}
	public void setAccyear(String accyear) {
		((VoucherLeftTable)lefttable).setAccyear(accyear);
	}
	public ExtendTablePanel getExttabPanel() {
		return exttabpanel;
	}
	public ExtendBottomPanel getExtbotPanel() {
		return extbotpanel;
	}
	/**
	 * Swaps in a new bottom panel. The old panel's form-change listeners are copied to the new one
	 * before the old list is cleared, so listeners follow the panel rather than being lost or
	 * duplicated. The layout is then redone.
	 */
	public void setVoucherextendpanelbot(ExtendBottomPanel voucherextendpanelbot) {
		remove(extbotpanel);
		for(DesignableformChanged formchanged : extbotpanel.getChangeListeners()){
			voucherextendpanelbot.addDesignableformChangeListener(formchanged);
		}
		extbotpanel.getChangeListeners().clear();
		extbotpanel = voucherextendpanelbot;
		voucherextendpanelbot.setBackground(Color.WHITE);
		add(voucherextendpanelbot);
		invalidate();
		revalidate();
		doLayout();
	}
}
