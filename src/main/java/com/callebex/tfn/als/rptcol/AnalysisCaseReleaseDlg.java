/*
 * Modal dialog that asks the user to pick a default account scheme from a fixed list, and will not
 * accept OK while the choice is empty. createContentPanel builds the inner form pane, whose data
 * model is the one-column model from genAnalysiscaseDbmodel. Callers read the chosen value from
 * row 0, column accountmode, of that pane's model once isOk is true.
 */
package com.callebex.tfn.als.rptcol;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;

import java.util.Vector;

import javax.swing.JComponent;

import org.apache.log4j.Category;

public class AnalysisCaseReleaseDlg extends StandardOKCancelDialog{
	Category logger = Category.getInstance(
			AnalysisCaseReleaseDlg.class.getName());
	private static final long serialVersionUID = 1L;
	
	/**
	 * Stays null until createContentPanel runs; both onOk and RptcolController.onRelease
	 * dereference it.
	 */
	AnalysiscasePane pane = null;
	public AnalysisCaseReleaseDlg(){
		super(null,"重置方案",true);
	}
	
	public JComponent createBannerPanel() {
		return null;
	}

	public JComponent createContentPanel() {
		 pane= new AnalysiscasePane();
		return pane;
	}
	
	class AnalysiscasePane extends DesignablePanel {
		private static final long serialVersionUID = 1L;

		/**
		 * 构造函数
		 */
		public AnalysiscasePane() {
			super("analysiscasereleasepane",new PaneFormsaveHandler("analysiscasereleasepane"));
			this.initFromDbmodelNew();
		}
		
		/**
		 * Because the pane is a non-static inner class, it can call the outer
		 * genAnalysiscaseDbmodel to supply its model.
		 */
		protected DBTableModel createDbmodel(){
			return genAnalysiscaseDbmodel();
		}
	}
	
	private DBTableModel genAnalysiscaseDbmodel() {
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = null;
		
		// 缺省科目
		col = new DBColumnDisplayInfo("accountmode", "varchar", "缺省科目");
		col.setUpdateable(false);
		// Both arguments of each item are identical, so the stored accountmode is exactly the
		// scheme name the user sees.
		col.setEditcomptype("combobox");
				
		col.addComboxBoxItem("2007年新会计准则","2007年新会计准则");
		col.addComboxBoxItem("2001年企业会计制度","2001年企业会计制度");
		col.addComboxBoxItem("2013年小企业会计准则","2013年小企业会计准则");
		col.addComboxBoxItem("小企业会计制度","小企业会计制度");
		col.addComboxBoxItem("工会会计制度","工会会计制度");
		col.addComboxBoxItem("个体工商户会计制度","个体工商户会计制度");
		col.addComboxBoxItem("典当行业新会计准则","典当行业新会计准则");
		col.addComboxBoxItem("农村集体经济组织会计制度","农村集体经济组织会计制度");
		col.addComboxBoxItem("事业单位会计制度","事业单位会计制度");
		col.addComboxBoxItem("民间非盈利组织会计制度","民间非盈利组织会计制度");
		col.addComboxBoxItem("基层医疗卫生机构","基层医疗卫生机构");
		col.addComboxBoxItem("行政单位会计制度","行政单位会计制度");
		col.addComboxBoxItem("高等学校会计制度","高等学校会计制度");
		col.addComboxBoxItem("2011年医院会计制度","2011年医院会计制度");
		col.addComboxBoxItem("2011年新农保基金核算办法","2011年新农保基金核算办法");
		infos.add(col);
		
		return new DBTableModel(infos);
	}
	
	
	public void onOk(){
		// The form must be copied into the model first; otherwise getItemValue would return the
		// value from before the user's edit.
		pane.form2dbmodel();
		String accountmode = pane.getDbmodel().getItemValue(0, "accountmode");
		// A null or empty choice shows an error and returns without calling super.onOk, so the
		// base OK handling is skipped and the dialog stays open.
		if(accountmode==null||accountmode.length()==0){
			ErrorManager.showError("缺省科目方案为空，无法设置缺省发布");
			return ;
		}
		
		super.onOk();
	}
}
