/*
 * Wraps a page-list search table component in a Swing panel, with that component's editor filling
 * the center. Each method delegates to the wrapped component to load rows, filter them, or read
 * and move the current row by its "pagename" column.
 */
package com.callebex.tfn.print.printplan;

import com.callebex.tpexp.tpclient.component.HelpdlgSearchtable;
import com.callebex.tpexp.tpclient.component.PagelistSearchtableComp;

import java.awt.BorderLayout;
import java.awt.event.MouseListener;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class SelectPagelistPane extends JPanel
{	

	
	PagelistSearchtableComp pagelisttablecomp = null;
	public SelectPagelistPane()
	{
		super();		
		setLayout(new BorderLayout());
		pagelisttablecomp = (PagelistSearchtableComp)PagelistSearchtableComp.createComp();
		add(pagelisttablecomp.getEditcomp(),BorderLayout.CENTER);
	}
	
	/**
	 * Loads every row, signals the change, then builds the cache, in that order. Until this runs,
	 * lookups by page name find nothing.
	 */
	public void loadData()
	{
		pagelisttablecomp.loadFulldata();
		pagelisttablecomp.dataChanged();
		pagelisttablecomp.buildCache();
	}
	public void search(String searchtext)
	{
		// The empty first argument is passed through unchanged with the search text.
		pagelisttablecomp.search("", searchtext);		
	}
	
	public String getCurrentpagename()
	{
		int row = pagelisttablecomp.getRow();
		// A negative row means nothing is current, so null is returned instead of reading a value.
		if(row<0) return null;
		return pagelisttablecomp.getItemvalue(row, "pagename");
	}
	public int getRow()
	{
		return this.pagelisttablecomp.getRow();
	}
	public void setRow(int row)
	{
		// A row past the end is clamped to the last row; with 10 rows, 15 becomes 9. An empty
		// table returns without change, and smaller values are passed on unchanged.
		if (row>pagelisttablecomp.getRowcount()-1)
		{
			if (this.pagelisttablecomp.getRowcount()<=0)
				return;
			
			row = pagelisttablecomp.getRowcount()-1;
		}
		final HelpdlgSearchtable st = (HelpdlgSearchtable)pagelisttablecomp.getEditcomp();
		final int frow = row;
		// The row is applied later on the event dispatch thread, so it is not yet set when this
		// method returns.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				st.getTable().setRow(frow);
			}
			
		});
	}
	public void localPage(String pagename)
	{
		int fr =pagelisttablecomp.getDbmodel().searchColumnvalue("pagename", pagename);
		// A page name that is not found leaves the current row as it was.
		if (fr<0) return ;
		pagelisttablecomp.setRow(fr);
		
	}
	public void addTablemouseListener(MouseListener ml)
	{
		HelpdlgSearchtable st = (HelpdlgSearchtable)pagelisttablecomp.getEditcomp();
		
		st.getTable().addMouseListener(ml);
	}
	public PagelistSearchtableComp getcomp()
	{
		return this.pagelisttablecomp;
	}
}
