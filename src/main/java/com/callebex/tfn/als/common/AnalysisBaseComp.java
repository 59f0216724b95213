/*
 * Runs report analyses of three kinds (structure, comparison and trend) and shows the results in a
 * read-only split table. initComp must run first: it builds AnalysisPane, which creates the model
 * and the table, then fills the command map and reads the period count. onEventHandle routes
 * page-init and command events to onPage or onRptAnalysis. Each of these picks an editor and a
 * condition model and calls onAnalysisQuery, which sends the request; onSwithTable then installs
 * the editor's models and onProcDbmodel lets the editor fill them from the response. The editor
 * field is shared state: each run replaces it, and export later reads its analysis type.
 */
package com.callebex.tfn.als.common;

import com.callebex.auth.client.enginer.ClientauthManager;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.als.common.alscondite.AlsconditeDlg;
import com.callebex.tfn.als.common.alscondite.ComparealsDlg;
import com.callebex.tfn.als.common.alscondite.StrucalsDlg;
import com.callebex.tfn.als.common.alscondite.TrendalsDlg;
import com.callebex.tfn.als.common.dbmodel.AnalysisDBModel;
import com.callebex.tfn.als.common.editor.AnalysisBaseEditor;
import com.callebex.tfn.als.common.editor.CompareEditor;
import com.callebex.tfn.als.common.editor.StructEditor;
import com.callebex.tfn.als.common.editor.TrendEditor;
import com.callebex.tfn.als.config.AnalysisConfigController;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.common.excelmanager.ExportExcelService;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccountsetManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.TablecompBase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.log4j.Category;

public abstract class  AnalysisBaseComp extends TablecompBase {
	Category logger = Category.getInstance(AnalysisBaseComp.class);
	AnalysisPane pane = null;
	protected AnalysisBaseTable alstable;
	protected DBTableModel alsdbmodel;

	
	public JComponent getEditcomp() {
		return pane;
	}
	/**
	 * Period count defaults to "12" and is replaced by the current account set's month count when
	 * one exists; it is passed to every dialog and editor.
	 */
	String	monthcnt = "12";
	protected void initComp() {		
		pane = new AnalysisPane();		
		loadCmdmap();
		TAccountsetInfo accountsetinfo = TAccountsetManager.getInstance().getCurrentAccountsetInfo();
		if(accountsetinfo != null){
			monthcnt = accountsetinfo.getMonthcnt();
		}
	}

   /**
    * The keys are exactly the command names that onEventHandle dispatches on, and the values stay
    * empty; getHanldeMap hands out this same map rather than a copy.
    */
   protected HashMap<String,String>		cmdmap = new HashMap<String,String>();
	protected void loadCmdmap() {
		cmdmap.clear();
		cmdmap.put("\u7ed3\u6784\u5206\u6790", "");
		cmdmap.put("\u6bd4\u8f83\u5206\u6790", "");
		cmdmap.put("\u8d8b\u52bf\u5206\u6790", "");
		cmdmap.put("\u5206\u6790\u8bbe\u7f6e","");
		cmdmap.put("\u5bfc\u51faEXCEL","");//导出EXCEL
	}

	public HashMap<String,String> getHanldeMap() {
		return cmdmap;
	}

	/**
	 * The model must be created before the table, because createTable passes alsdbmodel to the
	 * table constructor; reversing the two calls would give the table a null model.
	 */
	class AnalysisPane extends JPanel {
		private static final long serialVersionUID = 1L;

		public AnalysisPane() {
			setLayout(new LedagerCompLayout());
			createDbmodel();
			createTable();			
			alstable.setReadonly(true);
			add(alstable, BorderLayout.CENTER);
		}
	}

	class LedagerCompLayout extends BorderLayout {

		private static final long serialVersionUID = 1L;

		/**
		 * After the normal border layout, stretches the table to the parent's full width while
		 * keeping its own y position and height.
		 */
		public void layoutContainer(Container parent) {
			super.layoutContainer(parent);
			Dimension d = parent.getSize();
			alstable.setBounds(0, alstable.getBounds().y, d.width,
					alstable.getBounds().height);
		}
	}

	/**
	 * 设置表格
	 */
	protected void createTable() {
		alstable = new AnalysisBaseTable(alsdbmodel);
	}

	/**
	 * 设置数据源
	 */
	protected void createDbmodel() {
		alsdbmodel = new AnalysisDBModel();
	}
	public AnalysisBaseTable getAnalysisTable(){
		return alstable;
	}
	public DBTableModel getAnalysisDBModel(){
		return alsdbmodel;
	}
	/**
	 * 事件处理
	 */
	public int onEventHandle(CompEventDefine event) {
		// The page-init event runs onPage. A command event reads its event-name parameter and maps
		// three names to analysis modes "1" to "3", one to the settings page and one to export. An
		// unknown command name still returns 0, and every other event goes to the superclass.
		if (event.getEventname().equals("\u9875\u9762\u521d\u59cb\u5316\u540e")) {
			return onPage();
		} else if (event.getEventname().equals("\u547d\u4ee4:\u53d1\u9001\u8bf7\u6c42")) {
			String key = event.getParamvalue("\u4e8b\u4ef6\u540d");
			if( key.equals("\u7ed3\u6784\u5206\u6790")){
				onRptAnalysis("1");
			}else if( key.equals("\u6bd4\u8f83\u5206\u6790")){
				onRptAnalysis("2");
			}else if( key.equals("\u8d8b\u52bf\u5206\u6790")){
				onRptAnalysis("3");
			}else if( key.equals("\u5206\u6790\u8bbe\u7f6e")){
				onAnalysisConfig();
			}else if( key.equals("\u5bfc\u51faEXCEL")){//导出
				this.onExpExcel();
			}
			return 0;
		}
		return super.onEventHandle(event);
	}

	/**
	 * 页面初始化
	 * 
	 * @return
	 */
	protected int onPage() {
		// Cases are loaded first so the check below sees them. The default condition row uses
		// period type "1" and the current accounting year and month, so the first view is always a
		// structure analysis. The editor is configured even when the check below fails, so later
		// export still finds type "1".
		this.genAlscaseDbmodel();
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("alssel","number","\u671f\u95f4\u7c7b\u522b");
		cols.add(col);
		col = new DBColumnDisplayInfo("alsyear","number","\u5e74");
		cols.add(col);
		col = new DBColumnDisplayInfo("alsmonth","number","\u671f");
		col.setEditcomptype("combobox");
		cols.add(col);
		col = new DBColumnDisplayInfo("alsquarter","number","\u5b63");
		cols.add(col);	
		
		DBTableModel conditemodel = new DBTableModel(cols);
		conditemodel.appendRow();
		conditemodel.setItemValue(0,"alssel","1");
		conditemodel.setItemValue(0,"alsyear",getAccyear());
		conditemodel.setItemValue(0,"alsmonth",getAccmonth());
		editor = new StructEditor();
		editor.setComp(this);
		editor.setAlscasemodel(alscasemodel);
		editor.setAlstype("1");
		editor.setConditemodel(conditemodel);
		editor.setPeriodcount(monthcnt);
		if(alscasemodel==null ||alscasemodel.getRowCount()==0){
			ErrorManager.showError("\u6ca1\u6709\u5206\u6790\u65b9\u6848\uff0c\u65e0\u6cd5\u67e5\u8be2\u5206\u6790");
			return 0;
		}
		onAnalysisQuery("1",conditemodel);
		return 0;
	}

	DBTableModel alscasemodel = null;
	/**
	 * 查询当前账套的系统分析方案
	 */
	protected void genAlscaseDbmodel(){
		// Selects case rows for the current account set and this subclass's anaflag, keeping only
		// rows whose sysflag is 1, with null treated as 0 by nvl. On failure the error is only
		// logged and alscasemodel keeps its earlier value (null at first), which the callers'
		// checks then report as having no case.
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_als_case_def");
		rsh.addparam("accountsetid",getAccountsetid());
		rsh.addparam("nvl(sysflag,0)","1");
		rsh.addparam("anaflag",getAnaflag());
		try {
			alscasemodel = rsh.select();
		} catch (Exception e) {
			logger.error(e);
		}
		
	}
	/**
	 * One cached condition model per mode, so each dialog is reopened with the conditions last
	 * accepted for that same mode.
	 */
	DBTableModel structConditeDbmodel = null;
	DBTableModel compareConditeDbmodel = null;
	DBTableModel trendConditeDbmodel = null;
	protected void onRptAnalysis(String mode){
		 AlsconditeDlg dlg = null;
		 // The editor is replaced before the dialog opens, so from this point it belongs to the
		 // new run even if the dialog is cancelled.
		 editor=null;
		 if(mode.equals("1")){
			dlg = new StrucalsDlg(monthcnt,getAnaflag(),structConditeDbmodel);
			//结构分析
			editor = new StructEditor();
		}else if(mode.equals("2")){
//			比较分析
			 dlg = new ComparealsDlg(monthcnt,getAnaflag(),compareConditeDbmodel);
			 editor = new CompareEditor();
		}else if(mode.equals("3")){
//			趋势分析
			dlg = new TrendalsDlg(monthcnt,getAnaflag(),trendConditeDbmodel);
			editor = new TrendEditor();
		}
		dlg.pack();
		dlg.setVisible(true);
		// A cancelled dialog stops here and leaves the cached conditions untouched.
		if(!dlg.isOk()) return;
		if(mode.equals("1")){
		 // On the first accepted run only the structure is copied; each time, the cache is then
		 // cleared and bound to the dialog's data.
		 if(structConditeDbmodel==null){
			 structConditeDbmodel = dlg.getConditemodel().copyStruct();
		 }
		 structConditeDbmodel.clearAll();
		 structConditeDbmodel.bindMemds(dlg.getConditemodel());
		}else if(mode.equals("2")){
			 if(compareConditeDbmodel==null){
				 compareConditeDbmodel = dlg.getConditemodel().copyStruct();
			 }
			 compareConditeDbmodel.clearAll();
			 compareConditeDbmodel.bindMemds(dlg.getConditemodel());
		}else if(mode.equals("3")){
			 if(trendConditeDbmodel==null){
				 trendConditeDbmodel = dlg.getConditemodel().copyStruct();
			 }
			 trendConditeDbmodel.clearAll();
			 trendConditeDbmodel.bindMemds(dlg.getConditemodel());
		}
		// The cache is updated before this check, so accepted conditions are kept even when no
		// analysis case exists.
		if(alscasemodel==null ||alscasemodel.getRowCount()==0){
			ErrorManager.showError("\u6ca1\u6709\u5206\u6790\u65b9\u6848\uff0c\u65e0\u6cd5\u67e5\u8be2\u5206\u6790");
			return;
		}
		DBTableModel conditemodel = dlg.getConditemodel();
		editor.setComp(this);
		editor.setAlscasemodel(alscasemodel);
		editor.setAlstype(mode);
		editor.setConditemodel(conditemodel);
		editor.setPeriodcount(monthcnt);
		onAnalysisQuery(mode,conditemodel);	
	}
	/**
	 * 发送分析查询请求  mode 1：结构分析 2：比较分析 3：趋势分析
	 */
	protected void onAnalysisQuery(String mode,DBTableModel conditemodel){
		// The request uses the command name from getQueryCommand and carries the condition rows
		// plus the mode, the reportid and alsid of the first case row only, and anaflag. The wait
		// cursor is always restored in finally.
		try {
			setWaitcursor();

			DataCommand dc = new DataCommand();
			dc.setDbmodel(conditemodel);
			ParamCommand pc = new ParamCommand();
			pc.addParam("alsmode", mode);
			pc.addParam("reportid",alscasemodel.getItemValue(0, "reportid"));
			pc.addParam("alsid", alscasemodel.getItemValue(0, "alsid"));
			pc.addParam("anaflag",getAnaflag());
			ClientRequest req = new ClientRequest(getQueryCommand());
			req.addCommand(dc);
			req.addCommand(pc);
			ServerResponse resp = null;
			try {
				// A send failure is shown and the method returns before the table is touched.
				resp = SendHelper.sendRequest(req);
			} catch (Exception e) {
				logger.error(e);
				ErrorManager.showError(e.getMessage());
				return;
			}
			String cmd = resp.getCommand();
			// Any reply other than "+OK" shows the reply text. The table is still switched, so the
			// earlier results are cleared and not left on screen.
			if (!cmd.equals("+OK")) {
				ErrorManager.showError(cmd);
				onSwithTable();
				return;
			}
			onSwithTable();
			onProcDbmodel(resp);
			// Selects the first row only when the editor produced rows.
			if (alsdbmodel.getRowCount() > 0)
				alstable.setRow(0);
		} catch (Exception e) {
			 ErrorManager.showError(e.getMessage());
			logger.error(e);
			e.printStackTrace();
		}finally{
			setDefaultcursor();
		}
	}


	/**
	 * Command 0 of the response is not read here. Commands 1 to 3 hold report items, report data
	 * and analysis items, and a template model is read only when there are more than four
	 * commands. This must follow onSwithTable, so that alsdbmodel is the editor's model when both
	 * table halves are bound to it and resized.
	 */
	protected void onProcDbmodel(ServerResponse resp) {
		DBTableModel rptitemmodel = ((DataCommand) resp.commandAt(1)).getDbmodel();
		DBTableModel rptdatamodel = ((DataCommand) resp.commandAt(2)).getDbmodel();
		DBTableModel alsitemmodel = ((DataCommand) resp.commandAt(3)).getDbmodel();
		DBTableModel templatemodel = null;
		if(resp.getCommandcount() > 4){
			templatemodel = ((DataCommand) resp.commandAt(4)).getDbmodel();
		}
		editor.genAnalysisDbmodel(rptitemmodel, rptdatamodel, alsitemmodel,templatemodel);
		alstable.getLeftdbmodel().bindMemds(alsdbmodel);
		alstable.getRightdbmodel().bindMemds(alsdbmodel);
		alstable.dbmodelChanged();
		alstable.getLefttable().autoSize();
		alstable.getRighttable().autoSize();
	}

	protected String getQueryCommand() {
		return "ALS:\u67e5\u8be2\u62a5\u8868\u5206\u6790\u6570\u636e";
	}
	
    /*
	 * 打开分析设置页面,并刷新分析项目
	 */ 
    protected void onAnalysisConfig(){
    	// Opens the analysis-settings page through the run helper and finds its item table
    	// component by name. The cast expects that component's controller to be an
    	// AnalysisConfigController; it is given the current case model and told to refresh its
    	// items.
    	SplitpagerunJpane runpage = RunFreepageHelper.onRun("4", "BBFX", "FXSZ", "\u62a5\u8868\u5206\u6790.\u5206\u6790\u8bbe\u7f6e") ;
    	ISppaneComponent comp =  runpage.getSplitpane().getCompmanager().getComp("\u62a5\u8868\u5206\u6790.\u62a5\u8868\u5206\u6790\u9879\u76ee_table");
    	AnalysisConfigController controller = (AnalysisConfigController)comp.getController();
    	controller.setCaseinfo(alscasemodel);
    	controller.onRefreshItem();
    }
	/**
	 * 切换表格
	 */
	protected void onSwithTable() {
		// The old rows are cleared first. If the editor supplies a right-hand model, it is
		// installed read-only in the right table. The editor's analysis model then becomes
		// alsdbmodel and is bound to that right model before the editor merges and removes
		// columns.
		alsdbmodel.clearAll();
		alstable.getLeftdbmodel().clearAll();
		alstable.getRightdbmodel().clearAll();
		DBTableModel rightdm = editor.getRightDBModel();
		if(rightdm != null){
			alstable.setRightdbmodel(rightdm);
			alstable.getRighttable().setModel(rightdm);
			alstable.getRighttable().resetEditprop();
			alstable.getRighttable().setReadonly(true);
		}
		alsdbmodel = editor.getAlsDBModel();
		alstable.setTableModel(alsdbmodel);
		alsdbmodel.bindMemds(rightdm);	
		editor.onMegreTable();
		editor.onRemoveColumn();
	}

	/**
	 * Supplied by each subclass. It filters the case lookup, goes to the dialogs and the request,
	 * and chooses the export name and permission key.
	 */
	protected abstract String getAnaflag();

	AnalysisBaseEditor editor = null;
	
	public AnalysisBaseTable getAlstable() {
		return alstable;
	}
	public DBTableModel getAlsdbmodel() {
		return alsdbmodel;
	}
	
	/**
	 * 导出EXCEL
	 */
	private void onExpExcel(){
		 // The base name depends on anaflag: "1" and "2" each get their own name and any other
		 // value shares one. The same name forms the middle of the export permission key, so a
		 // user without that permission sees a message and nothing is exported.
		 String anaflag = getAnaflag();
		 /**资产负债表，利润表 auth数据名定义为*/
		 String filename = "";
		 if(anaflag.equals("1")){//资产负债表分析
			 filename = "\u8d44\u4ea7\u8d1f\u503a\u8868\u5206\u6790";
		 }else if(anaflag.equals("2")){//利润表分析
			 filename = "\u5229\u6da6\u8868\u5206\u6790";
		 }else{//所有业务统一报表分析--操作权限点
			 filename = "\u62a5\u8868\u5206\u6790";
		 }
		 if(!ClientauthManager.getInstance().isActionenable("\u62a5\u8868\u5206\u6790."+filename+".\u80fd\u5426\u5bfc\u51fa")){
				CMessageDialog.errorMessage("\u63d0\u793a:","\u60a8\u6ca1\u6709\u64cd\u4f5c\u6743\u9650,\u8bf7\u8054\u7cfb\u7cfb\u7edf\u7ba1\u7406\u5458!");
			 return ;
		 }
		// 模板名称 = 任务栏 + 分析结果(+ 各种分析)
		 String tips = "\u5206\u6790\u7ed3\u679c";
		 // A suffix for analysis type "1", "2" or "3" is added when an editor exists; any other
		 // type leaves the base name as it is.
		 if(editor!=null){
			 String mode = editor.getAlstype();
			 if( mode.equals("1")){
				 filename += "-\u7ed3\u6784\u5206\u6790";
			 }else if(mode.equals("2")){
				 filename += "-\u6bd4\u8f83\u5206\u6790";
			 }else if(mode.equals("3")){
				 filename += "-\u8d8b\u52bf\u5206\u6790";
			 }
		 }
		 ExportExcelService ees = new ExportExcelService(filename,tips);
		 ees.export(this.getAlstable());	 
	}
}
