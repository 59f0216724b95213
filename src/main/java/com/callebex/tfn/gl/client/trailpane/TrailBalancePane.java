/*
 * Shows a trial balance summary as a read-only form whose layout depends on the accounting
 * standard passed in. The constructor maps the standard to one of three layout prefixes, uses the
 * prefix in the pane name given to both the panel and its form-save handler, builds the fields,
 * then right-aligns numeric text fields. The column list comes from createDbmodel, which relabels
 * two category columns for some standards.
 */
package com.callebex.tfn.gl.client.trailpane;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;

import java.util.Vector;

import javax.swing.JTextField;

public class TrailBalancePane extends DesignablePanel{
	private static final long serialVersionUID = 1L;
	
	String acctrade=null;	
	/**
	 * A null acctrade throws NullPointerException in getAcctradePrefix before the panel is built.
	 */
	public TrailBalancePane(String acctrade)
	{
		// getAcctradePrefix must be static because it runs inside the super(...) argument, before
		// any instance field exists.
		super("GL_Trail_BalancePane"+getAcctradePrefix(acctrade),new PaneFormsaveHandler("GL_Trail_BalancePane"+getAcctradePrefix(acctrade)));
		this.acctrade=acctrade;	
		
		// createDbmodel reads acctrade, so this call must stay after the field is assigned.
		initFromDbmodelNew();	
		
		//数值列右对齐
		for(int j=0;j<this.getComponentCount();j++)
		{
			// Component index j is used as a column index to find the matching display info by
			// column name.
			DBColumnDisplayInfo info=this.getDbmodel().getDBColumnDisplayInfo(this.getDbmodel().getDBColumnName(j));
			if(info!=null)
			{
				if (info.getColtype().equals("number")) {
					if(info.getEditComponent() instanceof JTextField)
						((JTextField)info.getEditComponent()).setHorizontalAlignment(JTextField.RIGHT);
				}
			}
		}
	}
	
	/**
	 * Sorts the standard into group A, B or C; any name not listed falls back to acctrade_B. For
	 * example, "工会会计制度" gives "acctrade_B", so the pane name becomes
	 * "GL_Trail_BalancePaneacctrade_B".
	 */
	private static String getAcctradePrefix(String acctrade) {
		if(acctrade.equals("2001年企业会计制度")||
				acctrade.equals("2013年小企业会计准则")||
				acctrade.equals("个体工商户会计制度")||
				acctrade.equals("农村集体经济组织会计制度")||
				acctrade.equals("小企业会计制度")
				)
			return "acctrade_A";
		else if(acctrade.equals("2007年新会计准则")||
				acctrade.equals("典当行业新会计准则")||
				acctrade.equals("工会会计制度")
				)
			return "acctrade_B";
		else if(acctrade.equals("2011年新农保基金核算办法")||
				acctrade.equals("2011年医院会计制度")||
				acctrade.equals("高等学校会计制度")||
				acctrade.equals("行政单位会计制度")||
				acctrade.equals("基层医疗卫生机构")||
				acctrade.equals("民间非盈利组织会计制度")||
				acctrade.equals("事业单位会计制度")
				)
			return "acctrade_C";
		else
			return "acctrade_B";
	}
	
	/**
	 * Builds 11 numeric columns in a fixed order: the two totals, six category columns and three
	 * read-write filler columns (other1 to other3).
	 */
	protected DBTableModel createDbmodel()
	{
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = null;		
		col = new DBColumnDisplayInfo("debit_sum", "number", "合计");
		col.setNumberDisplayformat("#,##0.00");
		col.setReadonly(true);
		infos.add(col);	
		
		col = new DBColumnDisplayInfo("credit_sum", "number", "合计");
		col.setNumberDisplayformat("#,##0.00");
		col.setReadonly(true);
		infos.add(col);	
		
		String[] colnames={"assets","cost","liability","jointly","interest","profitloss"};
		String[] charnames={"资产","成本","负债","共同","权益","损益"};
		// This list matches the acctrade_C group in getAcctradePrefix; keep the two in step.
		if(acctrade.equals("2011年新农保基金核算办法")||
				acctrade.equals("2011年医院会计制度")||
				acctrade.equals("高等学校会计制度")||
				acctrade.equals("行政单位会计制度")||
				acctrade.equals("基层医疗卫生机构")||
				acctrade.equals("民间非盈利组织会计制度")||
				acctrade.equals("事业单位会计制度")
				){
			charnames[4]="净资产";
			charnames[5]="收入-支出";
		}
		// Must run after the previous check: "高等学校会计制度" matches both, so the profitloss label ends
		// as "收入-费用" instead of "收入-支出".
		if(acctrade.equals("2011年医院会计制度")||
				acctrade.equals("高等学校会计制度")||
				acctrade.equals("民间非盈利组织会计制度")){
			charnames[5]="收入-费用";
		}
		
		
		if(colnames!=null&&charnames!=null)
		{
			for(int i=0;i<colnames.length;i++){
				col = new DBColumnDisplayInfo(colnames[i], "number", charnames[i]);
				col.setNumberDisplayformat("#,##0.00");
				col.setReadonly(true);
				infos.add(col);	
			}

		}
		
		col = new DBColumnDisplayInfo("other1", "number", "补位1");
		infos.add(col);	
		
		col = new DBColumnDisplayInfo("other2", "number", "补位2");
		infos.add(col);	
		
		col = new DBColumnDisplayInfo("other3", "number", "补位3");
		infos.add(col);
		
		return new DBTableModel(infos);
	}

	
}
