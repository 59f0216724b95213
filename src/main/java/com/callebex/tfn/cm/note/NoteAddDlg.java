/*
 * Collects a request to create a batch of notes: a date, a type, a numbering rule with a run of
 * '*' placeholders, and a begin and end number. It replaces the base dialog's full note columns
 * with this smaller one-row input. loadData prefills that row from the current operator, and
 * onCheck validates it; the base onOk calls onCheck before accepting. The constructor passes a
 * null note id, and loadData does not call super.loadData, so no stored note is read.
 */
package com.callebex.tfn.cm.note;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.JTextArea;

public class NoteAddDlg extends NoteBaseDlg {


	private static final long serialVersionUID = 1L;

	public NoteAddDlg() {
		super("票据制单", null);
	}

	@Override
	protected String getPaneName() {
		// This pane name is used by the base NotePane both as the designable panel's name and for
		// its form-save handler.
		return "cmnoteaddpane";
	}

	@Override
	protected DBTableModel createNoteDbmodel() {
		Vector<DBColumnDisplayInfo> columns = new Vector<DBColumnDisplayInfo>();

		DBColumnDisplayInfo col = new DBColumnDisplayInfo("purchasedate","date","制单日期");
		columns.add(col);

		col = new DBColumnDisplayInfo("notetype","number","票据类型");
		col.setEditcomptype("combobox");
		col.setSystemddl("CM_NOTETYPE"); 
		columns.add(col);

		col = new DBColumnDisplayInfo("beginnum","number","起始票据号");
		columns.add(col);

		col = new DBColumnDisplayInfo("endnum","number","结束票据号");
		columns.add(col);

		col = new DBColumnDisplayInfo("noterule","varchar","票据号规则");
		columns.add(col);

		col = new DBColumnDisplayInfo("purchasemanid","number","制单人ID");
		col.setReadonly(true);
		columns.add(col);

		col = new DBColumnDisplayInfo("purchasemanname","varchar","制单人");
		// The employee lookup on the name column maps employeeid and employeename into the
		// read-only id column and this name column.
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("employeeid", "purchasemanid");
		map.put("employeename", "purchasemanname");
		new CompHovHelp().SetColHov(col, "purchasemanname", "com.callebex.tfn.base.hov.EmpHov",map,"table");
		columns.add(col);

		return new DBTableModel(columns);
	}

	@Override
	protected void loadData() {
		// A disabled, non-focusable, transparent text area named tamemo shows the rule help inside
		// the pane.
		JTextArea memoArea = new JTextArea();
		memoArea.setLineWrap(true);
		memoArea.setOpaque(false);
		memoArea.setEnabled(false);
		memoArea.setFocusable(false);
		String memo="规则说明：票号规则可指定前/后缀，票据编号用*号代替。用起始票号至结束票号的范围内的数字逐一替换规则内的*号,位数不足自动补零，但不能超出*号位数。"+
				"例如，票号规则：CWFP***2013，起始号：98，结束号：101。系统自动生成票号：CWFP0982013，CWFP0992013，CWFP1002013，CWFP1012013四个发票号";
		memoArea.setText(memo);
		memoArea.setName("tamemo");
		pane.add(memoArea);

		// Row 0 gets the operator's date, name and id and a range of 1 to 1, then the row is
		// pushed into the form fields.
		pane.getDbmodel().setItemValue(0, "purchasedate", TUserinfo.getCurrentoperator().getOperatedate());
		pane.getDbmodel().setItemValue(0, "beginnum", "1");
		pane.getDbmodel().setItemValue(0, "endnum", "1");
		pane.getDbmodel().setItemValue(0, "purchasemanname", TUserinfo.getCurrentoperator().getOperatorname());
		pane.getDbmodel().setItemValue(0, "purchasemanid", TUserinfo.getCurrentoperator().getOperatorid());
		pane.dbmodel2form();
	}

	@Override
	protected  int onCheck() {
		pane.form2dbmodel();
		String purchasedate = pane.getDbmodel().getItemValue(0,"purchasedate");						
		// A date of 0000-00-00 counts as empty.
		if(purchasedate.equals("0000-00-00") || purchasedate.length()==0){
			ErrorManager.showError("制单日期不能为空！");
			return -1;
		}
		String currentdate = TUserinfo.getCurrentoperator().getOperatedate();//操作日期
		// Both dates are cut to their first ten characters and stripped of dashes, so 2013-05-07
		// becomes 20130507 and they compare as numbers in calendar order. A purchase date later
		// than the operating date is rejected.
		String date1 = purchasedate.substring(0, 10).replace("-", "");
		String date2 = currentdate.substring(0, 10).replace("-", "");
		if(DecimalHelper.comparaDecimal(date1, date2)>0){
			ErrorManager.showError("制单日期不可以大于操作日期！");
			return  -1;
		}
		String noterule = pane.getDbmodel().getItemValue(0, "noterule");	
		if(noterule==null || noterule.length()==0){
			ErrorManager.showError("票据号规则不能为空！");
			return -1;
		}
		else if(noterule.contains("*")==false ){
			ErrorManager.showError("票据号规则必须带有*号，请检查票据号规则！");
			return -1;
		}
		String beginnum = pane.getDbmodel().getItemValue(0,"beginnum");		
		String endnum = pane.getDbmodel().getItemValue(0, "endnum");
		// A begin number greater than the end number is rejected, but equal numbers are allowed.
		if(DecimalHelper.comparaDecimal(beginnum, endnum)>0){
			ErrorManager.showError("结束票据号必须大于起始票据号！");
			return -1;
		}
		//处理,规则数需大于等于票据号最大长度
		int count=0;
		String star ="*";
		// starSpan runs from the first '*' to the last, and the loop counts every '*'; the two
		// lengths match only when the stars are contiguous. For CWFP***2013 both are 3, but for
		// A*B* the span is 3 and the count is 2, so that rule is rejected.
		String starSpan = noterule.substring(noterule.indexOf("*"), noterule.lastIndexOf("*")+1);
		while(noterule.indexOf(star)!=-1){
			int index = noterule.indexOf(star);
			noterule = noterule.substring(index+star.length());
			count++;
		}
		if(starSpan.length()!=count){
			ErrorManager.showError("票据号编码规则不正确！");
			return -1;
		}
		// Each number must have no more digits than the star run: with three stars, 98 passes and
		// 1000 fails.
		if(beginnum.length()>starSpan.length()){
			ErrorManager.showError("起始票据号位数不正确！");
			return -1;
		}
		if(endnum.length()>starSpan.length()){
			ErrorManager.showError("结束票据号位数不正确！");
			return -1;
		}
		// Zero lets the base onOk go on to super.onOk, and any other value stops it there.
		return 0;
	}

}
