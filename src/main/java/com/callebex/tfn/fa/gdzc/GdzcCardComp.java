/*
 * Card editor for a single record, with every read and write going to row 0 of the component's
 * model. createComp builds the card from the CompModel registered under COMPNAME: it lays out
 * frame lines, a title, a department button and generated editors, then styles them. Each field
 * edit passes through onItemchanged, whose handlers work out dependent values before the edit
 * reaches the superclass. A class change loads class defaults into a new row and asks
 * GdzcCodeHelper for a code. Amount and rate edits recompute netvalue, netmoney and estimatevalue.
 * A depreciation-method change enables or disables three workload fields. deptdm holds the
 * department rows; it is created when the page starts and cleared for each new record.
 */
package com.callebex.tfn.fa.gdzc;

import com.callebex.ide.designpanel.Compinfo;
import com.callebex.ide.designpanel.EditField;
import com.callebex.ide.designpanel.LableIF;
import com.callebex.np.gui.button.SimpleButton;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.editcomp.TextfieldBorder;
import com.callebex.np.gui.uimanager.UIProperties;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tpexp.tpclient.component.Cardcomp;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;
import com.callebex.tpexp.tpclient.smart.editcomp.DesignableHovPanel;
import com.callebex.tpexp.tpclient.smart.interfaced.EventControlIF;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

import org.apache.log4j.Category;

public class GdzcCardComp extends Cardcomp{

	Category logger=Category.getInstance(GdzcCardComp.class);
		
	/**
	 * Key passed to CompModel.create, which loads the component's name, type, tables and field
	 * infos.
	 */
	public static final String COMPNAME ="固定资产.固定资产卡片_card";
	public static final String COMPDESC ="固定资产卡片";
		
	protected DBTableModel deptdm=null;
	boolean isread=false;
	
	
	
	/**
	 * createComp later overwrites compname, compdesc and comptype from the model, but title keeps
	 * the value set here.
	 */
	public GdzcCardComp()
	{
		this.compname=COMPNAME;
		comptype="卡片";
		compdesc=COMPDESC;	
		title="固定资产卡片";
	}	
	
	public static GdzcCardComp createComp()
	{		
		String compname=COMPNAME;
		
		
		CompModel compmodel=CompModel.create(compname);
		GdzcCardComp comp=new GdzcCardComp();
		comp.compname = compmodel.getCompname();
		comp.compdesc = compmodel.getCompdesc();
		comp.comptype = compmodel.getComptype();
		comp.dbtablename = compmodel.getDbtablename();
		comp.dbviewname = compmodel.getDbviewname();
			
		TextfieldBorder border = new TextfieldBorder(UIProperties.getInstance().getColor("table.grid.color"));
		DesignableHovPanel dp=new DesignableHovPanel(comp,compmodel.getCompname(),comp);
		dp.add(new CardLine("top"));
		dp.add(new CardLine("bottom"));				
		
		dp.add(new CardTitle("固 定 资 产 卡 片"));
		
		SimpleButton	deptbtn=new SimpleButton("使用部门");
		deptbtn.setActionCommand("seldept");
		deptbtn.addActionListener(new CardDeptAction(comp));
		deptbtn.setName("使用部门");
		
		dp.add(deptbtn);		
		
		// The HOV lookups are attached and compmodel.process runs before createFromDbmodelNew, so
		// the generated editors are built from the prepared model.
		DBTableModel dm=new DBTableModel(compmodel.getInfos());
		
		
		CompHovHelp hveHelp=new CompHovHelp();
		hveHelp.SetcompHov(dm,compmodel);
		compmodel.process(dm);
		
		dp.createFromDbmodelNew(dm);		
		// Every child gets a white background, but only EditField children get the grid-colored
		// text-field border, on their first component.
		for(int j=0;j<dp.getComponentCount();j++)
		{
			Component editcomp=dp.getComponent(j);
			editcomp.setBackground(Color.white);
			if(editcomp instanceof EditField)
			{
				JComponent jc =((EditField)editcomp).getComp1();
				jc.setBorder((Border)border);		
			}
		}
		// 20 and 30 are Swing's VERTICAL_SCROLLBAR_AS_NEEDED and HORIZONTAL_SCROLLBAR_AS_NEEDED.
		JScrollPane scollpane=new JScrollPane(dp,20,30);
		comp.setEditcomp(scollpane);
		
		return comp;
	}	
		
	public int onInitPage()
	{
		super.onInitPage();		
		deptdm= CardDbmodelHelper.createDeptDbmodel();	
		return 0;
	}
	
	/**
	 * deptdm is created here if onInitPage has not run yet. It is cleared before the superclass
	 * creates the record, and any nonzero result from the superclass is passed back unchanged.
	 */
	public int newRecord()
	{
		if(deptdm==null)
			deptdm=CardDbmodelHelper.createDeptDbmodel();
		deptdm.clearAll();
		int r= super.newRecord();
		if(r !=0)
			return r;
		return 0;		
	}	
	
	/**
	 * Each handler runs before super.onItemchanged, so the derived columns are already updated
	 * when the superclass sees the edit.
	 */
	public int onItemchanged(int row,String colname,String value,EventControlIF controller)
	{
	
		if(colname.equals("classid"))
		{
			onClassChanged(value);
		}
		else if(colname.equals("depremethodid"))
			onDepremethodChanged(value);
		else if(colname.equals("originalvalue"))
			onOriginalvalueChanged(value);
		else if(colname.equals("alreadyvalue"))
			onAlreadyvalueChanged(value);
		else if(colname.equals("todec"))
			onTodecChanged(value);
		else if(colname.equals("remainrate"))
			onRemainrateChanged(value);
		
				
		return super.onItemchanged(row, colname, value, controller);
	}
	/**
	 * An empty class clears gdzccode. A row with status 1 first gets its class defaults, and if
	 * the class query fails or returns no rows it gets an empty code and stops. Any other row
	 * keeps its fields and only gets a new code.
	 */
	private void onClassChanged(String value)
	{
		if(value ==null || value.length()==0)
		{
			this.getDbmodel().setItemValue(0,"gdzccode","");
			this.dataChanged(0);
			return;
		}
		String classid="";
		int status=this.getDbmodel().getdbStatus(0);
		// new row: take the defaults from the asset class
		if(status==1)
		{
			RemoteSelectHelper rsh=new RemoteSelectHelper("t_fa_class_v");
			rsh.addparam("classid", "=", value, RemoteSelectHelper.NUMBER);
			rsh.addparam("accountsetid", getAccountsetid());
			DBTableModel dm=null;
			try
			{
				dm=rsh.select();
			}
			catch(Exception e)
			{
				logger.error(e);
			}
			if(dm==null ||dm.getRowCount() ==0)
			{
				this.getDbmodel().setItemValue(0,"gdzccode","");
				dataChanged(0);
				return;
			}
			// Ten columns are copied from row 0 of the class query result into the card's row 0.
			String[] cols={"estimatemonth","remainrate","measure","depremethodid","gdzcaccountid","gdzcaccountname",
					"depreaccountid","depreaccountname","todecaccountid","todecaccountname"};			
			for(int i=0;i<cols.length;i++)
			{
				this.getDbmodel().setItemValue(0,cols[i],dm.getItemValue(0, cols[i]));				
			}
			// Called directly so the workload fields follow the depreciation method that was just
			// copied.
			this.onDepremethodChanged(dm.getItemValue(0,"depremethodid"));
			
		}
		classid=value;
		// GdzcCodeHelper returns "" when the server call fails or is rejected, so gdzccode is then
		// set empty.
		String currcode =  GdzcCodeHelper.getGdzccode(classid);
		
		this.getDbmodel().setItemValue(0,"gdzccode",currcode);
		this.dataChanged(0);
	}
	
	/**
	 * 切换是否折算附加属性的
	 * @param depremethodid 折旧方法id
	 */
	protected void onDepremethodChanged(String depremethodid)
	{
		// Only the id "50" enables the three workload columns. Any other id makes them read-only,
		// clears their values and turns their labels black. When enabled, the alreadywork label
		// keeps its current color unless initflag is "1".
		boolean isWorkDepre=depremethodid.equals("50");
			
		//	折算屏显
		String initflag = this.getDbmodel().getItemValue(0,"initflag");
		String[] cols={"workunit","estimatework","alreadywork"};
		DBColumnDisplayInfo col=null;
		
		for(int i=0;i<cols.length;i++)
		{
			col=this.getDbmodel().getDBColumnDisplayInfo(cols[i]);
			col.setReadonly(!isWorkDepre);
			if(isWorkDepre)
			{
				// alreadywork is only highlighted when initflag is 1
				if( cols[i].equals("alreadywork") && !initflag.equals("1") )
					;
				else
				{									
					Compinfo compinfo=this.getPane().getCompinfo(cols[i]);
					Component editcomp=compinfo.realcomp;
					if(editcomp instanceof LableIF)
					{
						((LableIF)editcomp).getLabel().setForeground(Color.blue);
					} 
				}
			}
			else
			{
				this.getDbmodel().setItemValue(0,cols[i],"");
				Compinfo compinfo=this.getPane().getCompinfo(cols[i]);
				Component editcomp=compinfo.realcomp;
				if(editcomp instanceof LableIF)
				{
					((LableIF)editcomp).getLabel().setForeground(Color.black);
				}				
			}			
		}			
		// A single refresh without a row argument is sent after all three columns are updated.
		this.dataChanged();
	}

	/**
	 * A change to originalvalue affects all three derived amounts: netvalue, netmoney and
	 * estimatevalue.
	 */
	protected void onOriginalvalueChanged(String originalvalue)
	{
		String alreadyvalue =this.getDbmodel().getItemValue(0,"alreadyvalue");
		this.onCalcNetvalue(originalvalue, alreadyvalue);
		
		String todec = this.getDbmodel().getItemValue(0,"todec");
		this.onCalcNetmoney(originalvalue,alreadyvalue,todec);
		
		String remainrate = this.getDbmodel().getItemValue(0,"remainrate");
		this.onCalcEstimatevalue(originalvalue,remainrate);
			
	}
	
	/**
	 * alreadyvalue does not feed estimatevalue, so only the two net amounts are recomputed.
	 */
	protected void onAlreadyvalueChanged(String alreadyvalue)
	{
		String originalvalue =this.getDbmodel().getItemValue(0,"originalvalue");
		this.onCalcNetvalue(originalvalue, alreadyvalue);
		
		String todec = this.getDbmodel().getItemValue(0,"todec");
		this.onCalcNetmoney(originalvalue,alreadyvalue,todec);
	}
	
	protected void onTodecChanged(String todec)
	{
		
		String alreadyvalue = this.getDbmodel().getItemValue(0,"alreadyvalue");		
		String originalvalue =this.getDbmodel().getItemValue(0,"originalvalue");		
		this.onCalcNetmoney(originalvalue,alreadyvalue,todec);

	}
	protected void onRemainrateChanged(String remainrate)
	{
		String originalvalue =this.getDbmodel().getItemValue(0,"originalvalue");		
		this.onCalcEstimatevalue(originalvalue,remainrate);
	}

	/**
	 * netvalue = originalvalue − alreadyvalue; for example, 1000 − 250 gives 750.
	 */
	private void onCalcNetvalue(String originalvalue,String alreadyvalue)
	{		
		String netvalue=DecimalHelper.sub(originalvalue,alreadyvalue,2);
		this.getDbmodel().setItemValue(0,"netvalue",netvalue);	
		this.dataChanged(0);
		
	}
	/**
	 * netmoney = (originalvalue − alreadyvalue) − todec; for example, (1000 − 250) − 50 gives 700.
	 */
	private void onCalcNetmoney(String originalvalue,String alreadyvalue,String todec)
	{
		String netmoney=DecimalHelper.sub(DecimalHelper.sub(originalvalue,alreadyvalue,2),todec,2);
		this.getDbmodel().setItemValue(0,"netmoney",netmoney);
		this.dataChanged(0);
		
	}
	/**
	 * remainrate is a percentage: originalvalue × remainrate ÷ 100, so 1000 with a rate of 5 gives
	 * 50.
	 */
	private void onCalcEstimatevalue(String originalvalue,String remainrate)
	{	
		String estimatevalue=DecimalHelper.divide(DecimalHelper.multi(originalvalue,remainrate,10),"100",2);
		this.getDbmodel().setItemValue(0,"estimatevalue",estimatevalue);
		this.dataChanged(0);
		
	}
	public DBTableModel getDeptdm() {
		return deptdm;
	}
	public void setDeptdm(DBTableModel deptdm) {
		this.deptdm = deptdm;
	}
	
	public Color getBackColor()
	{
		return Color.white;
	}
	/**
	 * Lookups on the three account-name columns are limited to rows with isleaf=1, and every other
	 * column uses the superclass rule.
	 */
	@Override
	public  String getHovOtherWheres(String colname)
	{	
		if(colname.equals("gdzcaccountname")
				||colname.equals("depreaccountname")
				||colname.equals("todecaccountname")
		)
			return "isleaf=1";
		else
			return super.getHovOtherWheres(colname);
	}
	/**
	 * The flag is only stored here and read back through isRead.
	 */
	public void setIsread(boolean read) {
		this.isread=read;	
		
	}
	public boolean isRead()
	{
		return this.isread;
	}
	
	/**
	 * Returns the same card as createComp, typed as Compbase.
	 */
	public static Compbase createComp_2()
	{
		
		return createComp();
	}
	
}
