/*
 * Table component for exporting base data to Excel. The table lists base-data kinds, each with a
 * select flag, and the condition panel holds an output path and a checkbox for including disabled
 * records. After the page-initialized event, inittable fills the table from ReadBaseInfo. Buttons
 * on the condition panel are routed by action command through JButtonActionHandler to choosing the
 * path, selecting or clearing every row, exporting a template (ExportExcelForm) or exporting data
 * (ExportExcelData) for the names of the selected rows. Both exports first copy the form into the
 * condition model and stop with a message when no path is set.
 */
package com.callebex.tfn.common.baseimpemp;

import com.callebex.ide.swing.JideButton;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.skin.SkinFactory;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.tfn.common.component.CondtableBaseComp;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.CompFactory;
import com.callebex.tpexp.tpclient.component.Compbase;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Category;

/**
 * 此类用于系统基础资料的引出功能的实现.
 */
public class BaseInfoEmpComp extends CondtableBaseComp {
	Category logger=Category.getInstance(BaseInfoEmpComp.class) ;

	/**
	 * Registry name; also used as compdesc and in main.
	 */
	public final static String COMPNAME = "系统.基础资料引出";

	public BaseInfoEmpComp() {
		// Name, type and description are set before initComp runs.
		this.compname = "系统.基础资料引出";
		this.comptype = "表格";
		this.compdesc = COMPNAME;
		this.initComp();
	}

	protected void initComp() {
		super.initComp(); 
		// Removes baseinfoid from the visible table only; inittable still writes ids into the
		// model and sorts on them.
		this.table.removeColumn("baseinfoid");		
	}

	public static BaseInfoEmpComp createComp() {
		BaseInfoEmpComp comp = new BaseInfoEmpComp();
		return comp;
	}

	protected DBTableModel createCondDBModel() {
		// One path column, filled by checkfile or typed in, and an isstop flag shown as a
		// checkbox.
		Vector<DBColumnDisplayInfo> info = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col;
		col = new DBColumnDisplayInfo("path", "varchar", "指定引出文件路径(*.xls,*.xlsx):");
		info.add(col);
		col = new DBColumnDisplayInfo("isstop", "number", "引出禁用基础资料");
		col.setEditcomptype("checkbox");
		info.add(col);
		return new DBTableModel(info);
	}
	protected void afterCondPanel(){
		super.afterCondPanel();
		//显示标题置空
		JideButton btnChoosepath=new JideButton("");
		btnChoosepath.setName("choosepath");
		btnChoosepath.setIcon(SkinFactory.getDefault().getIcon("folder-opened.png"));
		// Each action command matches a branch of JButtonActionHandler, and each button gets its
		// own handler instance.
		btnChoosepath.setActionCommand("doChoose");
		btnChoosepath.addActionListener(new JButtonActionHandler());
		btnChoosepath.setFocusable(true);
		btnChoosepath.setForeground(SkinFactory.getDefault().getColor("search.font.color"));		
		this.condpane.add(btnChoosepath);

		JideButton btnselectall=new JideButton("全选");
		btnselectall.setIcon(SkinFactory.getDefault().getIcon("quan_xuan.png"));
		btnselectall.setName("selectall");
		btnselectall.setActionCommand("selectall");
		btnselectall.addActionListener(new JButtonActionHandler());
		btnselectall.setFocusable(true);
		btnselectall.setForeground(SkinFactory.getDefault().getColor("search.font.color"));
		this.condpane.add(btnselectall);

		JideButton btncanall=new JideButton("全消");
		btncanall.setIcon(SkinFactory.getDefault().getIcon("quan_quxiao.png"));
		btncanall.setName("canleall");
		btncanall.setActionCommand("canleall");
		btncanall.addActionListener(new JButtonActionHandler());
		btncanall.setFocusable(true);
		btncanall.setForeground(SkinFactory.getDefault().getColor("search.font.color"));
		this.condpane.add(btncanall);

		JideButton btnform=new JideButton("导出模板");
		btnform.setIcon(SkinFactory.getDefault().getIcon("moban.png"));
		btnform.setName("empform");
		btnform.setActionCommand("empform");
		btnform.addActionListener(new JButtonActionHandler());
		btnform.setFocusable(true);
		btnform.setForeground(SkinFactory.getDefault().getColor("search.font.color"));
		this.condpane.add(btnform);

		JideButton btnemp=new JideButton("导出数据");
		btnemp.setIcon(SkinFactory.getDefault().getIcon("export.png"));
		btnemp.setName("empdata");
		btnemp.setActionCommand("empdata");
		btnemp.addActionListener(new JButtonActionHandler());
		btnemp.setFocusable(true);
		btnemp.setForeground(SkinFactory.getDefault().getColor("search.font.color"));
		this.condpane.add(btnemp);
		// Pushes the condition model's values into the panel after the buttons are added.
		this.condpane.dbmodel2form();		
	}
	/**
	 * 选择路径及检查文件名及路径是否存在
	 */
	protected void choosepath() {
		File f;
		// Starts in the working directory, with the chooser filtered to .xls files.
		JFileChooser filenewchooser=new JFileChooser(new File( "." ));
		filenewchooser.setFileFilter(new XlsfileFilter());
		int ret=filenewchooser.showDialog(null, "新建导出xls文件");  

		// Cancelling the chooser leaves the stored path unchanged.
		if(ret!=JFileChooser.APPROVE_OPTION) return;
		f=filenewchooser.getSelectedFile();
		//判断输入的文件名或xls路径是否存在或不存在.
		String lj="";
		// With no dot, ".xls" is appended. The dot is searched in the file name only, so a dot in a
		// folder name does not count. Any extension other than exactly "xls" leaves path unchanged.
		if(f.getName().lastIndexOf(".")==-1){
			lj=f.getPath()+".xls";
			checkfile(lj);
		}else { //{xls}
			String jzm=f.getName().substring(f.getName().lastIndexOf(".")+1);
			if("xls".equals(jzm)){
				lj=f.getPath();
				checkfile(lj);				
			}
		}
		// Refreshes the panel so that a path stored by checkfile appears.
		this.condpane.dbmodel2form();
	}
	/*
	 *检查文件名及路径是否存在 
	 */
	private void checkfile(String filepath) {	
		// An existing file is stored as the path only after the user answers Yes; No or closing
		// the prompt keeps the old path. OK_OPTION and YES_OPTION share the value 0, so Yes
		// matches the first branch. A file that does not exist is stored directly.
		File test = new File(filepath);
		if(test.exists()){
			int answer=JOptionPane.showConfirmDialog(null, "您选择的文件已存在，选择是将覆盖，否将退出。", "提示：", JOptionPane.YES_NO_OPTION);
			if(answer==JOptionPane.OK_OPTION){
				this.condpane.getDbmodel().setItemValue( 0, "path",filepath);
			}else if(answer==JOptionPane.NO_OPTION){
				return ;
			}  
		}else{
			this.condpane.getDbmodel().setItemValue( 0, "path",filepath);
		}
	}
	/**
	 * 全选
	 */
	protected void selectall(){
		// Ends any running cell edit before the select flags are rewritten; "1" marks a row as
		// selected.
		this.table.stopEdit();
		int count=this.dbmodel.getRowCount();
		if(count<=0) return;
		for(int i=0;i<count;i++){
			this.dbmodel.setItemValue(i, "select", "1");
		}
		this.dataChanged();
	}
	/**
	 * 全消
	 */
	protected void canleall(){
		this.table.stopEdit();
		int count=this.dbmodel.getRowCount();
		if(count<=0) return;
		for(int i=0;i<count;i++){
			// Cleared rows get an empty string instead of the "0" inittable sets; the exports
			// treat only "1" as selected.
			this.dbmodel.setItemValue(i, "select","");
		}
		this.dataChanged();		
	}
	/**
	 * 导出模板功能的实现
	 */
	protected void empform(){
		// form2dbmodel runs first so that a path typed by hand is read as well.
		this.condpane.form2dbmodel();
		String exppath=this.condpane.getDbmodel().getItemValue(0, "path");
		if(exppath==null||exppath.equals(""))	{
			ErrorManager.showError("提示:请选择导出路径!");
			return;
		}else{
			int count=this.dbmodel.getRowCount();
			// If rows exist but none is selected, the template export still runs with an empty
			// name list.
			if(count<=0) return;
			Vector<String> vec=new Vector<String>();
			vec.clear();
			for(int i=0;i<count;i++){
				String baseinfoname=this.dbmodel.getItemValue(i,"baseinfoname");//获取基础信息名称
				this.dbmodel.getItemValue(i, "baseinfoid");//获取基础信息ID
				String select=this.dbmodel.getItemValue(i, "select");//判断是否选择该基础信息
				if(select.equals("1")){
					vec.add(baseinfoname);				
				}
			}
			ExportExcelForm expform=new ExportExcelForm(exppath,vec); 
			
			try {
				expform.exportform( );
			} catch (IOException e) {
				logger.error(e.getMessage());
				ErrorManager.showError("提示, 操作失败:" + e.getMessage());
				e.printStackTrace();
			} 
			
		}
	}
	/**
	 * 导出数据功能的实现
	 */
	protected void empdata(){
		this.condpane.form2dbmodel();
		String exppath=this.condpane.getDbmodel().getItemValue(0, "path");
		if(exppath==null||exppath.equals("")){
			ErrorManager.showError("提示:请选择导出路径!");
			return;
		}else{
			int count=this.dbmodel.getRowCount();
			if(count<=0) return;
			Vector<String> vec=new Vector<String>();
			vec.clear();
			for(int i=0;i<count;i++){
				String baseinfoname=this.dbmodel.getItemValue(i,"baseinfoname");//获取基础信息名称
				String select=this.dbmodel.getItemValue(i, "select");//判断是否选择该基础信息
				if(select.equals("1")){
					vec.add(baseinfoname);
				}
			}
			// Stops with a message when no row is selected.
			if(vec==null||vec.size()==0){
				ErrorManager.showError("提示,请选择要导出数据的基础信息");
				return ;
			}
			ExportExcelData expdata=new ExportExcelData(exppath,vec,"");
			expdata.startexp();
		}
	}

	protected DBTableModel createTableDBModel() {
		return new BaseInfoImpEmpmodel();
	}
	protected String queryCommand() {
		// null here; the rows come from inittable instead.
		return null;
	}
	protected void condValueChanged(String colname, String value) {
		// Copies the form into the model and back, so the panel is redrawn after each condition
		// edit.
		this.condpane.form2dbmodel();
		this.condpane.getDbmodel().getDisplaycolumninfos();
		this.condpane.dbmodel2form();
	} 
	/**
	 * 页面初始化事件
	 */
	public int onEventHandle(CompEventDefine event){
		// Reloads the table on the page-initialized event; the base handler always runs after and
		// its result is returned.
		event.getEventname();
		if (event.getEventname().equals("页面初始化后")) {
			inittable();
		}
		return super.onEventHandle(event);
	}
	/**
	 * 在表格中显示基础资料的ID,NAME
	 */
	protected void inittable() {
		// Clearing first keeps repeated calls from duplicating rows.
		table.getDbmodel().clearAll();
		ReadBaseInfo info=new ReadBaseInfo();
		HashMap<String, String> map=info.Getbaseinfo();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			String key=entry.getKey();
			String value=entry.getValue();
			// Each entry is appended at index r, the current row count; with 3 rows present, the
			// next lands at row 3, unselected.
			int r=table.getDbmodel().getRowCount(); 
			table.getDbmodel().appendRow(); 
			table.getDbmodel().setItemValue(r, "select","0");
			table.getDbmodel().setItemValue(r, "baseinfoid",key);
			table.getDbmodel().setItemValue(r, "baseinfoname",value);			 
		}
		dataChanged();
		try {
			// HashMap order is arbitrary, so rows are sorted by id after dataChanged; if the sort
			// throws, it is ignored and rows keep map order.
			table.getDbmodel().sort("baseinfoid:asc");
		}catch(Exception e){
			
		}
		
	}
	/**
	 * Registers the component with CompFactory by name, type and class name; no UI is shown.
	 */
	public static void main(String[] args) {
		DefaultNPParam.debug=1; 
		DefaultNPParam.develop=1;
		CompFactory.registryNewcompinfo("系统.基础资料引出","表格","系统.基础资料引出",BaseInfoEmpComp.class.getName());
	}

	
	/**
	 * xls文件选择过滤器
	 */
	class XlsfileFilter extends FileFilter{
		/**
		 * Folders are accepted so the user can browse; the .xls match is case-insensitive, whereas
		 * choosepath compares the extension case-sensitively.
		 */
		public boolean accept(File f) {
			if (f.isDirectory()) {
				return true;
			}

			if (f.getName().toLowerCase().endsWith(".xls")) {
				return true;
			}

			return false;
		}

		public String getDescription() { 
			return "导出文件(*.xls)"; 
		}
	}

	/**
	 * 按钮事件监听
	 */
	class JButtonActionHandler implements ActionListener{
		public void actionPerformed(ActionEvent e) {
			// Commands that match no branch are ignored.
			if(e.getActionCommand().equals("doChoose")){
				choosepath();
			}else if(e.getActionCommand().equals("selectall")){
				selectall();
			}else if(e.getActionCommand().equals("canleall")){
				canleall();
			}else if(e.getActionCommand().equals("empform")){
				empform();
			}else if(e.getActionCommand().equals("empdata")){
				empdata();
			}
		}
	}

	/**
	 * Returns the same component as createComp, typed as Compbase.
	 */
	public static Compbase createComp_2() {
		return BaseInfoEmpComp.createComp();}



}
