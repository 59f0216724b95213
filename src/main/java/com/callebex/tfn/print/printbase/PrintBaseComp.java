/*
 * Hosts a four-tab print-plan editor (data source, data processing, style design, preview) whose
 * panes all work on one shared static Printplan. Toolbar commands arrive in onEventHandle as
 * "命令:发送请求" events, and the "事件名" parameter picks new, open, save, save-as, print, upload or
 * download. Each action that replaces the plan's contents then calls firePlanchanged so every tab
 * rebinds. The update methods fill the plan from a caller's table or panel and bind printplanfile
 * to a same-named file under classes/打印方案. They then go through updateview, which sets the input
 * parameter, renders the preview and prepares the data. The panes and tab pane are static fields
 * assigned only in createComp, so createComp must run before anything that touches them.
 */
package com.callebex.tfn.print.printbase;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.freezetable.CFreezecolTable;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.anyprint.DataprocPane;
import com.callebex.np.anyprint.Datasourcepane;
import com.callebex.np.anyprint.Designpane;
import com.callebex.np.anyprint.NewplanDlg;
import com.callebex.np.anyprint.PreviewPane;
import com.callebex.np.anyprint.Printplan;
import com.callebex.np.anyprint.SetCursorIF;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.CTable;
import com.callebex.np.print.printer.PrintsetupDialog;
import com.callebex.tfn.print.BasePrintPlan;
import com.callebex.tfn.print.printplan.PrintPlanDlg;
import com.callebex.tfn.print.printplan.SetPrintPageDlg;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.CompFactory;
import com.callebex.tpexp.tpclient.component.Compbase;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Category;

/**
 * setCursor, setWaitcursor and setDefaultcursor all act on the design pane's canvas, not on the
 * outer panel.
 */
public class PrintBaseComp extends Compbase implements SetCursorIF{

  public static final String COMPNAME = "系统管理.打印基础元件";
  public static final String COMPDESC = "打印基础元件";
	Category logger = Category.getInstance(PrintBaseComp.class);

  /**
   * These fields are static, so every instance shares one panel, tab pane, plan and set of panes,
   * and each createComp call reassigns the tab pane and panes.
   */
  protected static JPanel cp = new JPanel();
  protected static JTabbedPane tabp = null;

  protected static Designpane designpane = null;

  /**
   * The plan object is never replaced; new, open and update reset it in place, so the panes that
   * received it in createComp keep seeing the current plan.
   */
  protected static Printplan plan = new BasePrintPlan("", "");
  protected static PreviewPane previewpane =null;

  /**
   * Used by the file filter and by save-as, always compared against a lower-cased file name.
   */
  protected String postfix = ".printplan";
  /**
   * A null value means no file is bound yet, which makes the save command fall back to save-as.
   */
  protected File printplanfile = null;
  
  protected static DataprocPane dataprocpane = null;
  protected static Datasourcepane datasourcepane = null;
  /**
   * Exposed through getHanldeMap; only the keys matter here, as every value is empty.
   */
  protected HashMap<String,String> cmdmap = new HashMap<String,String>();
  /**
   * The path is relative to the working directory and matches the folder the update methods look
   * in.
   */
  JFileChooser filechooser = new JFileChooser(new File("./classes/打印方案"));

  public PrintBaseComp() {
    super();
    compname = COMPNAME;
    compdesc = COMPDESC;
    comptype = "卡片";
    title = "打印基础元件";

    this.loadcmdmap();
  }


  /**
   * Tab order is data source, data processing, style design, preview, so index 0 in updateview is
   * the data-source tab.
   */
  public static PrintBaseComp createComp() {
	  PrintBaseComp comp = new PrintBaseComp();

    cp.setLayout(new BorderLayout());

    tabp = new JTabbedPane();
    removeHotkey(tabp);
    cp.add(tabp, BorderLayout.CENTER);

    datasourcepane = new Datasourcepane(comp,plan);
    tabp.add("数据源", datasourcepane);
    
    dataprocpane = new DataprocPane(comp,plan);
    tabp.add("数据处理", dataprocpane);
    
    designpane = new Designpane(comp,plan);
    tabp.add("样式设计", designpane);

    previewpane = new PreviewPane(comp, plan);
    tabp.add("预览", previewpane);
    
    tabp.addChangeListener(new Tablistener());
    
    // The tab pane, not the outer panel, is handed to setEditcomp.
    comp.setEditcomp(tabp);
    return comp;
  }

  /**
   * 加载事件
   */
  protected void loadcmdmap(){
	  	//..工具栏
	  cmdmap.clear();
	  cmdmap.put("新建", "");
	  cmdmap.put("打开", "");
	  cmdmap.put("保存", "");
	  cmdmap.put("另存为", "");
	  cmdmap.put("打印", "");
	  cmdmap.put("上传", "");
	  cmdmap.put("下载", "");
  }
  public HashMap<String,String> getHanldeMap(){
	  return this.cmdmap;
  }
  
  /**
   * 事件处理 将其分发到各元件反应
   */
  public int onEventHandle(CompEventDefine event){
	  String eventname = event.getEventname();
	  if(eventname.equals("命令:发送请求")){
		  String key = event.getParamvalue("事件名");
		  if(key.equals("新建")){
			  this.newPlan();
		  }else if(key.equals("打开")){
			  this.doOpen();
		  }else if(key.equals("保存")){
			  // With no bound file, save behaves like save-as and asks for a location first.
			  if(this.printplanfile==null)
				  this.doSaveas();
			  else
				  this.doSave();
		  }else if(key.equals("另存为")){
			  this.doSaveas();
		  }else if(key.equals("打印")){
			  try {
				this.doPrint();
			} catch (Exception e1) {
				ErrorManager.showError("错误" + e1.getMessage());
				logger.error("error", e1);
			}
		  }else if(key.equals("上传")){
			try {
				// The wait cursor is restored in finally, so it resets even when the upload
				// throws.
				this.setWaitcursor();
				this.doUpload();
			} catch (Exception e1) {
				ErrorManager.showError("错误" + e1.getMessage());
				logger.error("error", e1);
			}finally{
				this.setDefaultcursor();
			}
		  }else if(key.equals("指定所属功能")){
		  	  this.setprintop();
		  }else if(key.equals("下载")){
			 this.download();
		  }
		      return 0;
	  }else{
		  return super.onEventHandle(event);
	  }
  }

  private void download(){
	  PrintPlanDlg dlg = new PrintPlanDlg();
	  dlg.pack();
	  dlg.setVisible(true);
	  if(!dlg.isOk())
		  return;
  }
  
  /**
   * 指定方案所属操作
   */
  void setprintop()
  {
	  // The dialog receives the current plan name, so it applies to whatever plan is loaded.
	  SetPrintPageDlg dlg = new SetPrintPageDlg(null, "设置打印方案所属功能", this.plan.getPlanname());
	  dlg.pack();
	  dlg.setVisible(true);
  }
  
  /**
   * Cancelling leaves the plan untouched. Otherwise clearing printplanfile makes the next save ask
   * for a file instead of overwriting the previous one.
   */
  void newPlan() {    //新建报表

	  NewplanDlg dlg = new NewplanDlg(null);
	  dlg.pack();
	  dlg.setVisible(true);

	  if (!dlg.isOk())
		  return;

	  plan.reset();
	  plan.setPlanname(dlg.getPlanname());
	  plan.setPlantype("表格打印");
	  this.printplanfile = null;

	  this.firePlanchanged();
  }

  void doOpen() {  //打开报表文件
	  filechooser.setFileFilter(new Testplanfilter());

	  int ret = filechooser.showOpenDialog(cp);
	  if (ret != JFileChooser.APPROVE_OPTION)
		  return;

	  File f = filechooser.getSelectedFile();

	  try {
		  // The plan is reset and the file cleared before reading, so a failed read leaves no file
		  // bound and a later save goes through save-as.
		  plan.reset();
		  this.printplanfile = null;
		  plan.read(f);

		  // The plan name is the file name up to ".printplan", so "月报.printplan" becomes "月报".
		  // This match ignores case, like the filter.
		  int eindex = f.getName().toLowerCase().indexOf(".printplan");
		  plan.setPlanname(f.getName().substring(0, eindex));
		  plan.setPlantype("表格打印");
		  this.printplanfile = f;

		plan.getPlanname();

		this.firePlanchanged();
	}
	catch (Exception e) {
		logger.error("error", e);
		JOptionPane.showMessageDialog(cp, "读取失败" + e.getMessage());
	}
	}

	void doSaveas() {
		//另存为报表文件
		filechooser.setFileFilter(new Testplanfilter());
		
		int ret = filechooser.showSaveDialog(cp);
		if (ret != JFileChooser.APPROVE_OPTION)
			return;
		
		this.printplanfile = filechooser.getSelectedFile();
		// The suffix check ignores case: "report" becomes "report.printplan", while
		// "Report.PRINTPLAN" is kept as chosen.
		if (!printplanfile.getName().toLowerCase().endsWith(this.postfix))
			printplanfile = new File(printplanfile.getParentFile(),
					printplanfile.getName() + postfix);
		
		String planname = this.printplanfile.getName();
		// The name is cut at the first dot, so "a.b.printplan" gives the plan name "a".
		planname = planname.substring(0, planname.indexOf("."));
		plan.setPlanname(planname);
		
		this.doSave();
	}

	void doSave() {  //保存报表文件
		try {
			File outf = this.printplanfile;
			// The whole plan is rewritten to the bound file on each save; any failure is logged
			// and shown instead of thrown.
			PrintWriter out = new PrintWriter(new FileWriter(outf));
			plan.write(out);
			out.close();
		} catch (Exception e) {
			logger.error("error", e);
			JOptionPane.showMessageDialog(cp, "保存失败" + e.getMessage());
		}
	}

	public void doPrint() throws Exception {   //打印
		plan.sendPrinter();

	}

	/**
	 * The data is marked dirty and prepared again before sending, so the printout reflects current
	 * data rather than a cached copy.
	 */
	public void doPrint(PrintsetupDialog psetupdlg) throws Exception {

		plan.getParts().setDatadirty(true);
		plan.getParts().prepareData();

		psetupdlg.setStartpage(psetupdlg.getStartpage());
		psetupdlg.setEndpage(psetupdlg.getEndpage());

		plan.sendPrinter(psetupdlg);
	}

	void doUpload() throws Exception {
		filechooser.setFileFilter(new Testplanfilter());
		int ret = filechooser.showOpenDialog(cp);
		if (ret != JFileChooser.APPROVE_OPTION)
			return;

		File planfile = filechooser.getSelectedFile();
		// Only the chosen file is uploaded; the loaded plan and printplanfile are not changed.
		Printplan.uploadPrintplan(planfile);
		CMessageDialog.infoMessage("提示","上传成功");
	}
	/**
	 * Rebinding runs in tab order. Each pane is a static field set in createComp.
	 */
	public void firePlanchanged() {
	    datasourcepane.bind();
	    dataprocpane.bind();
	    designpane.bind();
	    previewpane.bind();
	}

	/**
	 * Mapping the arrow keys to the name "nouse" in the focused input map replaces the tab pane's
	 * own arrow-key bindings for that state.
	 */
	static void removeHotkey(JComponent jcp) { // 去掉方向键切换消息定义

		InputMap im = jcp.getInputMap(JComponent.WHEN_FOCUSED);

		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0, false), "nouse");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0, false), "nouse");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false), "nouse");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false), "nouse");
	}

	public void setCursor(Cursor c){
		this.designpane.canvaspane.setCursor(c);
	}

	public void repaint(){
		this.cp.repaint();
	}

	 public void setWaitcursor(){
	      Cursor c = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
	      this.designpane.canvaspane.setCursor(c);
	  }

	  public void setDefaultcursor(){
	      Cursor c = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	      this.designpane.canvaspane.setCursor(c);
	  }

  /**
   * Unless obj is a CTable, CFreezecolTable or DesignablePanel, the plan stays freshly reset.
   * Exceptions are logged, and updateview still runs afterwards.
   */
  public void update(String filename,String title,Object obj,HashMap<String,String> paramsmap,boolean dmflag){
	  boolean flag = false;
	  this.plan.reset();
	  try {    		
		   if (obj instanceof CTable){
			   this.getPlan().update(filename, title, (CTable) obj,paramsmap,null,dmflag);
		   }else if (obj instanceof CFreezecolTable){
			   this.getPlan().update(filename, title, (CFreezecolTable) obj,paramsmap,null,dmflag);
		   }else if (obj instanceof DesignablePanel){
			   this.getPlan().update(filename, title, (DesignablePanel)obj,paramsmap,dmflag);
		   }

		  this.getPlan().onDateColumnHidetime(true);

		
		  // flag records whether a saved plan file exists for this name. printplanfile is bound
		  // either way, so a later save writes to this path.
		  File file = new File("classes/打印方案/" + filename +".printplan");
		  if(file.exists()){
			  flag = true;
		  }
		  this.printplanfile = file;
		  
		  this.firePlanchanged();
	  }catch (Exception e) {   
		 logger.error("error", e);
	  }
	  this.updateview(obj,flag,dmflag);
	  
  }
  /**
   * When dmflag is true the input parameter is left as it is. Otherwise it becomes the selected
   * keys from obj if a plan file existed, or "" if not.
   */
  public void updateview(Object obj,boolean flag,boolean dmflag){
	  if(!dmflag) {
		  if(flag)
			  this.plan.setInputparam(this.plan.getselectpks(obj));
		  else
			  this.plan.setInputparam("");
	  }
	  this.plan.setDefaultinputparam("1");
	  
	  this.previewpane.render();
	  // The first tab is selected after the preview renders; data preparation errors are only
	  // logged.
	  tabp.setSelectedIndex(0);
	  this.plan.getParts().setDatadirty(true);
	  try {
		this.plan.getParts().prepareData();
	  } catch (Exception e) {
			logger.error("error",e);
	  }
  }
  /**
   * Same flow as the object variant, but the key is passed in as pkid and dmflag is fixed to
   * false.
   */
  public void update(String filename,String title,CTable table,HashMap<String,String> paramsmap,String pkid){
	  boolean flag = false;
	  this.plan.reset();
	  try {    		
		   this.getPlan().update(filename, title, table,paramsmap,null ,false);
		   File file = new File("classes/打印方案/" + filename +".printplan");
		   if(file.exists()){
			   flag = true;
		   }
		   this.printplanfile = file;
		   this.firePlanchanged();
	  }catch (Exception e) {   
		 logger.error("error", e);
	  }
	  this.updateview(pkid,flag);
  }
  public void updateview(String pkid,boolean flag){
		if(flag)
			  this.plan.setInputparam(pkid);
		  else
			  this.plan.setInputparam("");
			  
		  this.plan.setDefaultinputparam("1");
		  
		  this.previewpane.render();
		  tabp.setSelectedIndex(0);
		  this.plan.getParts().setDatadirty(true);
		  try {
			this.plan.getParts().prepareData();
		} catch (Exception e) {
			logger.error("error",e);
		}
  }
  
  /**
   * The cast holds because the plan is created as a BasePrintPlan and never reassigned.
   */
  public BasePrintPlan getPlan(){
	  return (BasePrintPlan)this.plan;
  }
  /**
   * Directories are accepted so the user can navigate folders, and the suffix match ignores case.
   */
  class Testplanfilter extends FileFilter {
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		if (f.getName().toLowerCase().endsWith(postfix)) {
			return true;
		}
		return false;
	}

	public String getDescription() {
		return "打印方案 *.printplan";
	}
}

	static  class Tablistener implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			JTabbedPane tb = (JTabbedPane) e.getSource();
		}
	}

	 /**
	  * Registers this class with the component factory as a card-type component under COMPNAME.
	  */
	 public static void main(String[] args) {
			 CompFactory.registryNewcompinfo(PrintBaseComp.COMPNAME,
					 "卡片",
					 PrintBaseComp.COMPNAME,
					 PrintBaseComp.class.getName()
					 );
	    }
	  
	 /**
	  * Exposes createComp with a Compbase return type.
	  */
	 public static Compbase createComp_2(){
			return createComp();
		}
  

}
