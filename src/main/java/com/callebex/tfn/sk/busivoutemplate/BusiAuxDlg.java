/*
 * Builds a modal dialog that edits the auxiliary accounting setup of one detail row; for company,
 * goods, employee, department and project it offers a source combo box plus a fixed code with a
 * lookup, an id and a name. createContentPanel creates the panel, whose model comes from createdm.
 * It then fills the five source combo boxes from parammap, copies twenty columns from row drow of
 * ddm into row 0 of that model and shows them, and finally applies read-only flags from the
 * account's settings. Every helper reads the model through getDbmodel, which goes through pane, so
 * pane must exist before any of them runs. onOk copies the form values back into the dialog model
 * before the standard OK handling.
 */
package com.callebex.tfn.sk.busivoutemplate;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.designpanel.DesignableformChanged;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.skin.SkinFactory;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfn.manager.account.TAccountManager;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComponent;

public class BusiAuxDlg extends StandardOKCancelDialog{
	String accountid = "";//收集到的辅助核算ID
	String accountsetid = "";//帐套信息
	/**
	 * Only the value "1" locks columns in setInfoReadonly; any other value leaves every code and
	 * source column editable.
	 */
	String accountsource = "";//是否继承源头
	/**
	 * Keys are the five source column names. Each list holds column names of busimcompdm or the
	 * marker NOSOURCE, and these become the combo box items.
	 */
	HashMap<String, ArrayList<String>> parammap = null;//辅助核算的来源信息,采用一个map的方式
	DBTableModel busimcompdm = null;//通过引用 dm 中的 DBColumnDisplayInfo 可以得到控件中对应各个列的信息
	DBTableModel ddm = null;///通过引用 ddm 的一行，通过SetItemValue()来设相应列的值，通过getItemValue()得到相应列的值
	/**
	 * Row of ddm that loaddata reads from.
	 */
	int drow;//明细表的行号
	
	/**
	 * Prefixes combo item titles and error messages in resetComboxModel.
	 */
	String typename = "";
	public BusiAuxDlg(String accountsetid,String accountid, String accountsource, HashMap<String, ArrayList<String>>  parammap, DBTableModel busimcompdm,String typename, DBTableModel ddm, int drow){
		super(null,"核算项目",true);
		this.accountid = accountid;
		this.accountsetid = accountsetid;
		this.accountsource = accountsource;
		this.parammap = parammap;
		this.busimcompdm = busimcompdm;
		this.typename = typename;
				
		this.ddm = ddm;
		this.drow = drow;
	}

	@Override
	public JComponent createBannerPanel() {
		return null;
	}

	BusiAuxPanel pane = null;
	@Override
	public JComponent createContentPanel() {
		// The panel's model is built while the panel is constructed, so getDbmodel works only
		// after this assignment.
		pane = new BusiAuxPanel("busiauxpanel");
		pane.setBackground(SkinFactory.getDefault().getColor("designablepanel.background"));
		
		//更新对照combox的值
		resetComboxModel();
		//加载数据
		loaddata();
		//根据继承情况设置是否read-only
		setInfoReadonly();
		
		return pane;
	}

	/**
	 * 根据继承情况设置是否read-only
	 */
	private void setInfoReadonly() {
		// When inheriting from the source, a dimension the account does not track gets both its
		// fixed code and its source combo locked. Tracked dimensions keep the editable state set
		// in createdm.
		if(accountsource.equals("1")){
			TAccountInfo accinfo = TAccountManager.getInstance(accountsetid).getAccountInfo(accountid);
			//有可能为空
			if(accinfo == null ){
				// With no account info nothing is locked, so the createdm defaults apply and all
				// code and source columns stay editable.
				return;
			}
			//判断辅助核算方式
			//如果不按部门核算，
			if(!accinfo.isDeptflag()){
				getDbmodel().getDBColumnDisplayInfo("deptcode").setReadonly(true);
				getDbmodel().getDBColumnDisplayInfo("deptsource").setReadonly(true);
			}
			//如果不按员工核算，
			if(!accinfo.isEmployeeflag()){
				getDbmodel().getDBColumnDisplayInfo("employeecode").setReadonly(true);
				getDbmodel().getDBColumnDisplayInfo("empsource").setReadonly(true);
			}
			//如果不按单位核算，
			if(!accinfo.isCompanyflag()){
				getDbmodel().getDBColumnDisplayInfo("companycode").setReadonly(true);
				getDbmodel().getDBColumnDisplayInfo("companysource").setReadonly(true);
			}
			//如果不按项目核算，
			if(!accinfo.isProjectflag()){
				getDbmodel().getDBColumnDisplayInfo("projectcode").setReadonly(true);
				getDbmodel().getDBColumnDisplayInfo("projsource").setReadonly(true);
			}
			//如果不按商品核算，
			if(!accinfo.isGoodsflag()){
				getDbmodel().getDBColumnDisplayInfo("goodscode").setReadonly(true);
				getDbmodel().getDBColumnDisplayInfo("goodssource").setReadonly(true);
			}
		}else{
			// Any other source value unlocks all ten code and source columns, which resets locks
			// set by an earlier call.
			getDbmodel().getDBColumnDisplayInfo("deptcode").setReadonly(false);
			getDbmodel().getDBColumnDisplayInfo("employeecode").setReadonly(false);
			getDbmodel().getDBColumnDisplayInfo("companycode").setReadonly(false);
			getDbmodel().getDBColumnDisplayInfo("projectcode").setReadonly(false);
			getDbmodel().getDBColumnDisplayInfo("goodscode").setReadonly(false);
			
			getDbmodel().getDBColumnDisplayInfo("deptsource").setReadonly(false);
			getDbmodel().getDBColumnDisplayInfo("empsource").setReadonly(false);
			getDbmodel().getDBColumnDisplayInfo("companysource").setReadonly(false);
			getDbmodel().getDBColumnDisplayInfo("projsource").setReadonly(false);
			getDbmodel().getDBColumnDisplayInfo("goodssource").setReadonly(false);
		}
	}

	/**
	 * 加载数据
	 */
	private void loaddata() {
		// These are the five source columns, then id, code and name for each of the five
		// dimensions, twenty in all. Values are matched by column name.
		String[] cols = new String[]{"companysource","empsource","goodssource","deptsource","projsource",
				"companyid","companycode","companyname","employeeid","employeecode","employeename","goodsid","goodscode","goodsname","deptid","deptcode","deptname","projectid","projectcode","projectname"};
		for(int i = 0;i<cols.length;i++){
			String value = ddm.getItemValue(drow, cols[i]);
			// Every value goes into row 0 of the dialog's own model, whatever drow is.
			getDbmodel().setItemValue(0, cols[i], value);
		}
		
		//刷新界面
		pane.dbmodel2form();
	}
	private DBTableModel createdm(){
		// Passed as the component type to every lookup set up below.
		String comptype = "card";
		Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = null;	
		//固定单位
		col = new DBColumnDisplayInfo("companysource","varchar","单位对应单据上的项目");
		col.setEditcomptype("combobox");
		col.setReadonly(false);
		v.add(col);
		col = new DBColumnDisplayInfo("companycode","varchar","固定单位编码");
		HashMap<String,String>map = new HashMap<String,String>();
		map.put("companyid", "companyid");
		map.put("companycode", "companycode");
		map.put("companyname", "companyname");
		new CompHovHelp().SetColHov(col,"companycode","com.callebex.tfn.base.hov.ComHov",map,comptype);
		col.setReadonly(false);
		v.add(col);
		col = new DBColumnDisplayInfo("companyname","varchar","固定单位名称");
		col.setReadonly(true);
		v.add(col);
		col = new DBColumnDisplayInfo("companyid","number","固定单位ID");
		col.setReadonly(false);
		v.add(col);
		
		
		//固定货品
		col = new DBColumnDisplayInfo("goodssource","varchar","货品对应单据上的项目");
		col.setEditcomptype("combobox");
		col.setReadonly(false);
		v.add(col);
		col = new DBColumnDisplayInfo("goodsname","varchar","固定货品名称");
		col.setReadonly(true);
		v.add(col);
		col = new DBColumnDisplayInfo("goodsid","number","固定货品ID");
		col.setReadonly(false);
		v.add(col);
		col = new DBColumnDisplayInfo("goodscode","varchar","固定货品编码");
		map = new HashMap<String,String>();
		map.put("goodsid", "goodsid");
		map.put("goodscode", "goodscode");
		map.put("goodsname", "goodsname");
		new CompHovHelp().SetColHov(col,"goodscode","com.callebex.tfn.base.hov.GoodsHov",map,comptype);
		col.setReadonly(false);
		v.add(col);
		
		//固定人员
		col = new DBColumnDisplayInfo("empsource","varchar","人员对应单据上的项目");
		col.setEditcomptype("combobox");
		col.setReadonly(false);
		v.add(col);
		col = new DBColumnDisplayInfo("employeename","varchar","固定人员名称");
		col.setReadonly(true);
		v.add(col);
		col = new DBColumnDisplayInfo("employeeid","number","固定人员ID");
		col.setReadonly(false);
		v.add(col);
		col = new DBColumnDisplayInfo("employeecode","varchar","固定人员编码");
		map = new HashMap<String,String>();
		map.put("employeeid", "employeeid");
		map.put("employeecode", "employeecode");
		map.put("employeename", "employeename");
		new CompHovHelp().SetColHov(col,"employeecode","com.callebex.tfn.base.hov.EmpHov",map,comptype);
		col.setReadonly(false);
		v.add(col);
		
		//固定部门
		col = new DBColumnDisplayInfo("deptsource","varchar","部门对应单据上的项目");
		col.setEditcomptype("combobox");
		col.setReadonly(false);
		v.add(col);
		col = new DBColumnDisplayInfo("deptname","varchar","固定部门名称");
		col.setReadonly(true);
		v.add(col);
		col = new DBColumnDisplayInfo("deptid","number","固定部门ID");
		col.setReadonly(false);
		v.add(col);
		col = new DBColumnDisplayInfo("deptcode","varchar","固定部门编码");		
		map = new HashMap<String,String>();
		// Unlike the other four lookups, this one pairs the names companyid, companycode and
		// companyname with the department columns instead of using matching names.
		map.put("companyid", "deptid");
		map.put("companycode", "deptcode");
		map.put("companyname", "deptname");
		new CompHovHelp().SetColHov(col,"deptcode","com.callebex.tfn.base.hov.DeptHov",map,comptype);
		col.setReadonly(false);
		v.add(col);
		
		
		//固定项目
		col = new DBColumnDisplayInfo("projsource","varchar","项目对应单据上的项目");
		col.setEditcomptype("combobox");
		col.setReadonly(false);
		v.add(col);
		col = new DBColumnDisplayInfo("projectname","varchar","固定项目名称");
		col.setReadonly(true);
		v.add(col);
		col = new DBColumnDisplayInfo("projectid","number","固定项目ID");
		col.setReadonly(false);
		v.add(col);
		col = new DBColumnDisplayInfo("projectcode","varchar","固定项目编码");		
		map = new HashMap<String,String>();
		map.put("projectid", "projectid");
		map.put("projectcode", "projectcode");
		map.put("projectname", "projectname");
		new CompHovHelp().SetColHov(col,"projectcode","com.callebex.tfn.base.hov.ProjHov",map,comptype);
		col.setReadonly(false);
		v.add(col);
		
		// Columns are added in the order company, goods, employee, department, project, which
		// differs from the order of the cols arrays elsewhere.
		return new DBTableModel(v);
	}
/**
 * 更新对照combox的值
 */
	private void resetComboxModel() {
		// Each of these combo boxes is cleared and then refilled from parammap.
		String[] cols = new String[]{"companysource","empsource","goodssource","deptsource","projsource"};
		for(int i=0;i<cols.length;i++){
			DBColumnDisplayInfo dtlinfo = null;			
			dtlinfo = getDbmodel().getDBColumnDisplayInfo(cols[i]);
			if(dtlinfo.getCbdbmodel()!=null){
				dtlinfo.getCbdbmodel().clearAll();
			}
			ArrayList<String> list = new ArrayList<String>();
			list.clear();
			// The list is iterated with no null check, so parammap needs an entry for every one of
			// the five source columns.
			list = parammap.get(cols[i]);
			for(int j=0;j<list.size();j++){
				String value = list.get(j);
				String colname = value;
				String coltitle  = "";
				DBColumnDisplayInfo info = null;
				// NOSOURCE gets a fixed title meaning the document has no such data. Any other
				// value must be a column of busimcompdm; for example, typename X and column title
				// Y give the item title "X的Y".
				if(colname.equals("NOSOURCE")){
					coltitle = "单据上无此资料";
				}else{
					//根据总单元件busimcompdm查询列的标题
					info = busimcompdm.getDBColumnDisplayInfo(colname);
					if(info ==null){
						ErrorManager.showError(typename + " 对应总单元件中列" + colname+"不存在");
						// Returning ends the whole method, so this combo keeps only the items
						// added so far and the later source combos stay cleared and empty.
						return;
					}
					coltitle = info.getTitle();
					if(coltitle==null || coltitle.length()==0){
						ErrorManager.showError(typename+" 对应细单元件中列" + colname +"的标题没找到");
						return;
					}
					coltitle = typename + "的" + coltitle;
				}
				// The stored value is the column name, and the title is what the user sees.
				dtlinfo.addComboxBoxItem(colname, coltitle);
			}
		}
	}

	/**
	 * Goes through pane, so this is valid only after createContentPanel has assigned it.
	 */
	public DBTableModel getDbmodel() {
		return pane.getDbmodel();
	}
	/**
	 * Set by createDbmodel to the model that createdm builds.
	 */
	DBTableModel auxdm = null;//自身dm
	
	 class BusiAuxPanel extends DesignablePanel implements DesignableformChanged{
		 public BusiAuxPanel(String prefix){
			 super("busiauxpanel");
	
			 this.initFromDbmodel();
		 }
			@Override
		protected DBTableModel createDbmodel() {
			// Supplies the column layout from createdm as the panel's model; it also stores the
			// model in auxdm.
			auxdm = createdm();
			return auxdm;
		}

			
		public void valueChanged(String colname, String newvalue) {
		}

	}

	/**
	 * 将窗口的值写入dbmodel
	 */
	public void onOk() {
		
		
		//窗口的值赋给dbmodel，
		pane.form2dbmodel();
		// The form values are written into the model first, so the model holds the edited values
		// when the standard OK handling runs.
		super.onOk();
	}
}
