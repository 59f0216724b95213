/*
 * Shows the stored print plans as a table and opens the selected plan for editing. On the
 * "命令:发送请求" event with 事件名 "方案设置", it takes the plan name from the first selected row and
 * downloads that plan to a local file. It then passes the file to the component registered as
 * "系统管理.打印方案设置". createComp builds the table from the CompModel registered under COMPNAME.
 */
package com.callebex.tfn.print.printplan;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.anyprint.Printplan;
import com.callebex.tfn.common.component.CompCreatBase;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.Tablecomp;

import java.io.File;
import java.util.HashMap;

import org.apache.log4j.Category;

/**
 * 查看打印方案列表
 */
public class PrintPlanViewComp extends Tablecomp
{
	Category logger = Category.getInstance(PrintPlanViewComp.class);
	
	public final static String COMPNAME = "系统管理.打印方案查询_table";
	public final static String COMPDESC = "查询功能设置的打印方案";
	
	public PrintPlanViewComp() 
	{
		super();
		compname = COMPNAME;
		comptype = "表格";
		compdesc = COMPDESC;
		title = COMPDESC;
		loadCmdmap();
	}
	/**
	 * The constructor has already set the name, type and description and filled cmdmap. The
	 * model's values then replace those fields before the base table setup and the advanced
	 * properties are applied.
	 */
	public static PrintPlanViewComp createComp()
	{
		CompModel compmodel = CompModel.create(COMPNAME);
		PrintPlanViewComp comp = new PrintPlanViewComp();
		comp.compname = compmodel.getCompname();
		comp.compdesc = compmodel.getCompdesc();
		comp.comptype = compmodel.getComptype();
		comp.dbtablename = compmodel.getDbtablename();
		comp.dbviewname = compmodel.getDbviewname();
		
		CompCreatBase.onTablecompBase(compmodel, comp);
		comp.loadAdvanceprop();
		return comp;
	}
	public int onEventHandle(CompEventDefine compevent)
	{
		// Any other event, or any other 事件名, falls through to the superclass handler.
		if(compevent.getEventname().equals("命令:发送请求"))
		{
			String cmd = compevent.getParamvalue("事件名");
			if(cmd.equals("方案设置"))
			{
				onPrintPlan();
				return 0;
			}
		}
		return super.onEventHandle(compevent);
	}
	/**
	 * Field initializers run after super() returns, so this map exists by the time the constructor
	 * calls loadCmdmap.
	 */
	protected HashMap<String, String> cmdmap = new HashMap<String, String>();
	protected void loadCmdmap()
	{
		cmdmap.clear();
		cmdmap.put("方案设置", "");
	}
	public HashMap<String, String> getHanldeMap()
	{
		// Returns the live map, not a copy.
		return cmdmap;
	}
	private void onPrintPlan()
	{
		logger.info("1");
		// Only t[0] is used, even when several rows are selected.
		int t[] = getSelectedrows();
		if(t.length==0)
		{
			ErrorManager.showError("请先选中行");
			return;
		}
		logger.info("2");
		String filename = getItemvalue(t[0], "planname");
		// The path is relative to the working directory; plan name "A" gives
		// classes/打印方案/A.printplan.
		File file = new File("classes/打印方案/"+filename+".printplan");
		logger.info(file.getAbsolutePath());
		file.getParentFile().mkdirs();
		
		
		File planfile =null;
		try
		{
			// If the download throws, the message is shown and the designer is never opened.
			planfile = Printplan.downloadPrintplan(file);
		}catch(Exception e)
		{
			logger.debug(e.getMessage());
		     ErrorManager.showError(e.getMessage());
			return;
		}

		logger.info("3");
		//到打印方案设置页面: the plan designer beside this list
		PrintPlanComp comp = (PrintPlanComp) getCompmanager().getComp("系统管理.打印方案设置");
		logger.info(comp.getCompdesc());
		comp.Open(planfile);
	}
	public static Compbase createComp_2()
	{
		return createComp();
	}
}
