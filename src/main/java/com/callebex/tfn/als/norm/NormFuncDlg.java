/*
 * Modal dialog for building a value-logic expression as plain text. The upper form holds a period
 * combo, six operator buttons and the text area; the buttons append their symbols to the text
 * area. The table below lists report columns read for the given account set, and a double-click on
 * a row appends a bracketed column token whose form depends on the chosen period.
 * createContentPanel builds the form, which also creates the text area, before it calls
 * onBindItem, which writes the starting logic into that text area; getLogic returns whatever text
 * the area holds.
 */
package com.callebex.tfn.als.norm;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.als.common.dbmodel.RptcncolDBModel;
import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;
import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.TableModelEvent;

public class NormFuncDlg extends StandardOKCancelDialog
{
	
	String accountsetid ="";
	String genlogic ="";
	private static final long serialVersionUID = 1L;
	public NormFuncDlg(String accountsetid,String genlogic)
	{
		super(null, "取值逻辑", true) ;
		this.accountsetid = accountsetid;
		this.genlogic=genlogic;
		
	}

	public JComponent createBannerPanel()
	{
		return null ;
	}
	 /**
	  * Created in createContentPanel and null before it runs; onBindItem and the double-click
	  * handler dereference all three.
	  */
	 JPanel pane = null;
	 CEditableTable table =null;
	 DBTableModel dbmodel =null;
	 public  JComponent createContentPanel()
		{
		 pane =new JPanel();
		 pane.setLayout(new BorderLayout() );
			dbmodel = new RptcncolDBModel();
			table =new CEditableTable(dbmodel);
			JScrollPane jsp = new JScrollPane(table);
		    // Hidden only from the view; the double-click handler reads anaflag and rptcolname
		    // from dbmodel by column name.
		    table.removeColumn("colid");
			table.removeColumn("reportid");
			table.removeColumn("accountsetid");
			table.setReadonly(true);
			TableXUIHelper.updateTableHeaderUI(table);
			TableXUIHelper.updateTableBodyUI(table, true);
			table.addMouseListener(new MouseHander());
			
			// FuncPane's constructor also creates jta, so it must run before onBindItem, which
			// writes to jta.
			fcpane = new FuncPane();
			pane.add(fcpane,BorderLayout.NORTH);
			pane.add(jsp,BorderLayout.CENTER);
			
			// If the period combo's item model holds a row with an empty key, the first such row
			// is removed; the loop stops after one removal, so the shift of later indices never
			// matters.
			DBTableModel dm =fcpane.getDbmodel().getDBColumnDisplayInfo("pm").getCbdbmodel();
			for(int i=0;i<dm.getRowCount();i++)
			{
				if(dm.getItemValue(i, "key").length()==0)
				{
					dm.removeRow(i);	
					break;
				}
			}
			// Starts the period at 1, the first combo item; dbmodel2form pushes that value into
			// the combo.
			fcpane.getDbmodel().setItemValue(0, "pm", "1");
			fcpane.dbmodel2form();
			onBindItem();
			
			return pane; 
	}
	FuncPane fcpane =null;
	JTextArea jta =null;
	
	/**
	 * Designed form built on a one-row model from createDbmodel; each button's action command
	 * tells BtnListener which symbol onText appends.
	 */
	class FuncPane extends DesignablePanel
	{

		private static final long serialVersionUID = 1L;

		public FuncPane()
		{
			super("alsnormfuncpane", new PaneFormsaveHandler("alsnormfuncpane"));

			this.initFromDbmodelNew();
			
			JButton btn1 = new JButton("+");
			btn1.setName("+");
			btn1.setActionCommand("add");
			btn1.addActionListener(new BtnListener());
			
			JButton btn2 = new JButton("-");
			btn2.setName("-");
			btn2.setActionCommand("sub");
			btn2.addActionListener(new BtnListener());
			
			JButton btn3 = new JButton("*");
			btn3.setName("*");
			btn3.setActionCommand("mult");
			btn3.addActionListener(new BtnListener());
			
			JButton btn4 = new JButton("/");
			btn4.setName("/");
			btn4.setActionCommand("divide");
			btn4.addActionListener(new BtnListener());
			
			JButton btn5 = new JButton("(");
			btn5.setName("(");
			btn5.setActionCommand("left");
			btn5.addActionListener(new BtnListener());
			
			JButton btn6 = new JButton(")");
			btn6.setName(")");
			btn6.setActionCommand("right");
			btn6.addActionListener(new BtnListener());
			
			this.add(btn1);
			this.add(btn2);
			this.add(btn3);
			this.add(btn4);
			this.add(btn5);
			this.add(btn6);
			
			jta =new JTextArea();
			jta.setLineWrap(true);
			JScrollPane jsp =new JScrollPane(jta);
		    jsp.setName("jsp");
			this.add(jsp);
			
			JLabel jlb =new JLabel("取值逻辑");
			jlb.setName("txt");
		    this.add(jlb);

		}

		/**
		 * Single column pm: a number shown as a combo whose keys are 1 and 2.
		 */
		@Override
		protected DBTableModel createDbmodel()
		{
			Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>() ;
			DBColumnDisplayInfo col = null;
			{
				col = new DBColumnDisplayInfo("pm", "number", "取值期间");
				col.setEditcomptype("combobox");
				col.addComboxBoxItem("1","本期");
				col.addComboxBoxItem("2","上期");
				infos.add(col);
			}
			return new DBTableModel(infos) ;
		}

	}
   
	/**
	 * Maps action commands to symbols, e.g. "mult" appends "*"; an unrecognised command does
	 * nothing.
	 */
	class BtnListener implements ActionListener
	{

		@Override
		public void actionPerformed(ActionEvent e)
		{
			String cmd =e.getActionCommand();
			if(cmd.equals("add"))
			{
				onText("+");
			}else if(cmd.equals("sub"))
			{
				onText("-");
			}else if(cmd.equals("mult"))
			{
				onText("*");			
			}else if(cmd.equals("divide"))
			{
				onText("/");			
			}else if(cmd.equals("left"))
			{
				onText("(");
			}else if(cmd.equals("right"))
			{
				onText(")");
			}
			
		}
		
	}	
	/**
	 * Appends at the end of the text, not at the caret, then gives focus back to the text area.
	 */
	private void onText(String v)
	{
		String text =jta.getText();
		text =text+v;
		jta.setText(text);
		jta.requestFocus();
	}
	public Dimension getPreferredSize()
	{
		return new Dimension(450,600);
	}
    /**
     * Fills the table with report columns of this account set whose nvl(anaflag,0) is not 0,
     * ordered by colid, then seeds the text area with the logic passed to the constructor. A
     * failed select is only logged.
     */
    private void onBindItem()
    {
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_als_report_col_v");
		rsh.addparam("accountsetid", accountsetid);
		rsh.addparam("nvl(anaflag,0)", "<>", "0", RemoteSelectHelper.NUMBER);
		rsh.orderAsc("colid");
		DBTableModel dm = null;
		try{
			dm =rsh.select();
		}catch(Exception e)
		{
			logger.error(e);
		}
		dbmodel.clearAll();
		dbmodel.bindMemds(dm);
		table.tableChanged(new TableModelEvent(dbmodel));
		table.autoSize();
		jta.setText(genlogic);
		jta.requestFocus();


    }	
    class MouseHander  extends MouseAdapter
    {
    	
    	public void mouseClicked(MouseEvent e)
    	{
        
    		// Only double clicks act; single clicks are ignored by this listener.
    		if(e.getClickCount()==2)
    		{
    		    onMouse2Click();
    		    return ;
            }
    	}
    }
    
	/**
	 * The form is copied to its model first so the period reflects the combo as shown. With pm
	 * "2", anaflag "5" and name "Sales" the token is "[5,0,-1|Sales]"; any other pm gives
	 * "[5|Sales]". With no selected row nothing is appended. The local genlogic shadows the field,
	 * which is left unchanged.
	 */
	private void onMouse2Click()
	{
		int row =table.getRow();
		if(row < 0)
			return ;
		fcpane.form2dbmodel();
		String pm =fcpane.getDbmodel().getItemValue(0, "pm");
		String anaflag =dbmodel.getItemValue(row, "anaflag");
		String genlogic =dbmodel.getItemValue(row, "rptcolname");
		if(pm.equals("2"))
			genlogic ="["+anaflag+",0,-1|"+genlogic+"]";
		else
			genlogic ="["+anaflag+"|"+genlogic+"]";
		onText(genlogic);

	
	}
	public String getLogic()
	{
		
		return jta.getText();
	}
	
}
