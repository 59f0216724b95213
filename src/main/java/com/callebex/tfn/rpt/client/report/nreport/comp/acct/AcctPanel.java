/*
 * Edits the ACCT account-fetch formula of a report designer. A form backed by AcctDBModel collects
 * the account, fetch type, currency and start and end year and period, and onOk() writes them into
 * the report's first selected cell as an ACCT(...) call. bind() runs the other way: it parses an
 * ACCT call already in that cell into the model and refreshes the form. Before writing, onOk()
 * checks the start and end accounts against t_gl_account for the current operator's account set.
 * Pressing F12 in the account field opens an auxiliary dialog seeded from the parsed account, and
 * focusing any field shows that column's hint.
 */
package com.callebex.tfn.rpt.client.report.nreport.comp.acct;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.rpt.client.report.acc.RptAuxDbmodel;
import com.callebex.tfn.rpt.client.report.acc.RptAuxDlg;
import com.callebex.tfn.rpt.client.report.calc.function.AcctParam;
import com.callebex.tfn.rpt.client.report.editor.DlgPanel;
import com.callebex.tfn.rpt.client.report.model.ReportModel;
import com.callebex.tfn.rpt.client.report.nreport.ClientContext;
import com.callebex.tfn.rpt.client.report.nreport.comp.FunctionHelpDlg;
import com.callebex.tfn.rpt.client.report.nreport.comp.FunctionPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.apache.log4j.Category;

public class AcctPanel extends FunctionPanel {

	Category logger=Category.getInstance(AcctPanel.class);
	
	/**
	 * Help text for the panel; the constructor may prepend the current formula to it before
	 * passing it to setDesc.
	 */
	String descvalue="总账科目取数函数:\n" +
			"该公式共7个参数，计算指定科目，类型、币别、年、期的数据。取数出错显示红色的-ERROR;" +
			"科目参数支持通配符的功能，规则：每一个*号匹配一个字符。";

	public AcctPanel(FunctionHelpDlg popup,String desc){
		super(popup);
		// A null or empty desc leaves the general text unchanged; otherwise the current formula is
		// shown first, followed by a blank line.
		if(desc!=null && desc.length()>0)
			descvalue="当前函数公式："+desc+"\n\n"+descvalue;
		this.setDesc(descvalue);
	}
	
	/**
	 * Builds the form from AcctDBModel, adds the expression label, and fills the fields from the
	 * model before wiring listeners to each column's edit component.
	 */
	protected Component center() {
		final DlgPanel dp = new DlgPanel("AcctPanel"){
			private static final long serialVersionUID = 1L;

			protected DBTableModel createDbmodel() {
				return new AcctDBModel();
			}
		};
		dp.init();
		JLabel lable = new JLabel(
				"函数表达式:ACCT(\"\",\"Y,\",\"\",0,0,0)"); // 设置标签
		lable.setName("label");
		dp.add(lable);
		dp.dbmodel2form();
		
		//初始化字段显示，设置不可编辑的字段
		for(DBColumnDisplayInfo info:dp.getDbmodel().getDisplaycolumninfos())
		{
			info.getEditComponent().addFocusListener(new FocusHander(info));
			// These four columns stay visible but cannot be edited.
			if(info.getColname().equals("oper") || info.getColname().equals("xs") || info.getColname().equals("kzxsws") ||info.getColname().equals("xsws"))
				info.getEditComponent().setEnabled(false);
			// Matches the column name case-insensitively, so only the account field gets the F12
			// shortcut.
			if(info.getColname().toLowerCase().equals("accountcode"))
			{
				info.getEditComponent().addKeyListener(new KeyListener(){

					public void keyTyped(KeyEvent e) {	}

					public void keyReleased(KeyEvent e) {}

					public void keyPressed(KeyEvent e) {
						if(e.getKeyCode()==KeyEvent.VK_F12)
						{
							// Copies the form into the model first, so text typed but not yet
							// committed is what gets read from row 0.
							dp.form2dbmodel();
							RptAuxDbmodel dbmodel=new RptAuxDbmodel();
							RptAuxDlg dlg=new RptAuxDlg(dbmodel);
							//打开对话框，初始化参数
							String v=dp.getDbmodel().getItemValue(0, "accountcode");
							// With an empty account the dialog opens with no row seeded.
							if(v.length()>0){
								dbmodel.appendRow();
								dbmodel.setItemValue(0, "accountparam", v);
								//构造科目参数选择器
								String flagcols[]={"deptflag","companyflag","employeeflag","goodsflag","projectflag","ext1flag","ext2flag","ext3flag","ext4flag","ext5flag","ext6flag"};
								String codecols[]={"deptcode","companycode","employeecode","goodscode","projectcode","extcode1","extcode2","extcode3","extcode4","extcode5","extcode6"};
								String titlecols[]={"部门","往来单位","人员","货品","项目","扩展1","扩展2","扩展3","扩展4","扩展5","扩展6"};
								AcctParam param=AcctParam.parse(v);
								List<String> accountids=param.getAllAccount();
								// The first parsed account becomes the range start and the second
								// becomes the range end; any further accounts are ignored.
								if(accountids.size()>0)
									dbmodel.setItemValue(0, "accounts",accountids.get(0));
								if(accountids.size()>1)
									dbmodel.setItemValue(0, "accounte", accountids.get(1));
								//循环设置每一项的参数
								Iterator<String> it=param.getAllAccType();
								while(it.hasNext())
								{
									String code=it.next();
									int i=0;
									//找到列
									boolean found=false;
									for(String s:titlecols)
									{
										if(s.equals(code)){
											found=true;
											break;
										}
										i++;
									}
									// A type that matches no title leaves i equal to the array
									// length, so this guard also keeps the indexing in bounds;
									// such types are skipped.
									if(found)
									{
										List<String> list=param.getAllCode(code);
										dbmodel.setItemValue(0, flagcols[i], "1");
										if(list!=null){
											if(list.size()>0)
												dbmodel.setItemValue(0, "s"+codecols[i], list.get(0));
											if(list.size()>1)
												dbmodel.setItemValue(0, "e"+codecols[i], list.get(1));
										}
									}
								}
							}
							dlg.pack();
							dlg.setVisible(true);
							// Only a confirmed dialog replaces the account text, and the form is
							// then redrawn from the model.
							if(dlg.isOk())
							{
								dp.getDbmodel().setItemValue(0, "accountcode",dlg.getResult() );
								dp.dbmodel2form();
							}
						}
					}});
			}
		}
		return dp;
	}
	
	/**
	 * Each listener is bound to one column, so gaining focus shows the hint for that field.
	 */
	class FocusHander implements FocusListener{
		
		DBColumnDisplayInfo info;
		
		public FocusHander(final DBColumnDisplayInfo info) {
			this.info = info; 
		}

		public void focusGained(FocusEvent e) {
			AcctPanel.this.showTips(info);			
		}

		public void focusLost(FocusEvent e) {
		}
		
	}
	
	protected void onOk()
	{
		// Copies the form into the model so that the edits are what get read below.
		DlgPanel dp =(DlgPanel)center;
		dp.form2dbmodel();
		/* 取出公式 */
		DBTableModel dm = dp.getDbmodel();
		System.out.println("aaa"+((JTextField)dm.getEditComp("accountcode")).getText());
		String account=dm.getItemValue(0,"accountcode");
		String type=dm.getItemValue(0,"type");
		String fm=dm.getItemValue(0,"fm");
		String saccyear=dm.getItemValue(0,"saccyear");
		String accmonthstart=dm.getItemValue(0,"accmonthstart");
		String eaccyear=dm.getItemValue(0,"eaccyear");
		String accmonthend=dm.getItemValue(0,"accmonthend");
		System.out.println(account+"---account");
		System.out.println(type);
		System.out.println(fm);
		// When the check fails, the method returns before the cell is written and before
		// super.onOk() runs, so the panel stays open for correction.
		if(!checkaccount(account)){
			ErrorManager.showError("提示:科目不存在,请检查输入的科目编码!");
			return;
		}
		String curtext=ClientContext.getReport().getFirstSelectedCell().getValue();
		// If the cell text ends in an arithmetic operator, the call is appended without "=", so
		// "=A1+" becomes "=A1+ACCT(...)". Otherwise the whole cell is replaced. Only the account
		// is quoted; the other six values are inserted exactly as entered.
		if(curtext!=null && (curtext.trim().endsWith("+") ||curtext.trim().endsWith("-")  ||curtext.trim().endsWith("*")  ||curtext.trim().endsWith("/")  ))
			ClientContext.getReport().getFirstSelectedCell().setValue( curtext+ "ACCT(\""+account+"\","+type+","+fm+","+saccyear+","+accmonthstart+","+eaccyear+","+accmonthend+")");
		else
			ClientContext.getReport().getFirstSelectedCell().setValue("=ACCT(\""+account+"\","+type+","+fm+","+saccyear+","+accmonthstart+","+eaccyear+","+accmonthend+")");
		super.onOk();
		// The designer view is refreshed after the cell changes, so the new formula is shown.
		ClientContext.getDesigner().updateview();
	}
	
	/**
	 * Splits the account parameter into start and end accounts and looks up each non-empty one,
	 * fetching at most one row. A lookup exception or an empty result gives false. Empty bounds
	 * are not checked, so an empty account passes.
	 */
	private boolean checkaccount(String account) {
		AcctParam param = AcctParam.parse(account);
		String saccount = param.getStartAccount();// 起始科目
		String eaccount = param.getEndAccount(); // 结束科目
		if (saccount != null && saccount.length() > 0) {
			RemoteSelectHelper sh = new RemoteSelectHelper("t_gl_account");
			sh.addparam("accountcode", saccount);
			sh.addparam("accountsetid", TUserinfo.getCurrentoperator()
					.getAccountsetid());
			DBTableModel dm = null;
			try {
				dm = sh.select(0, 1);
			} catch (Exception e) {
				logger.error(e.getMessage());
				return false;
			}
			if (dm == null || dm.getRowCount() == 0) {
				return false;
			}
		}
		if (eaccount != null && eaccount.length() > 0) {
			RemoteSelectHelper sh = new RemoteSelectHelper("t_gl_account");
			sh.addparam("accountcode", eaccount);
			sh.addparam("accountsetid", TUserinfo.getCurrentoperator()
					.getAccountsetid());
			DBTableModel dm = null;
			try {
				dm = sh.select(0, 1);
			} catch (Exception e) {
				logger.error(e.getMessage());
				return false;
			}
			if (dm == null || dm.getRowCount() == 0) {
				return false;
			}
		}
		return true;
	}
	
	public void bind()
	{
		String v=ClientContext.getReport().getFirstSelectedCell().getValue();
		// Accepts only text with at most one "ACCT" occurrence and with a ")" somewhere after
		// "ACCT(", so expressions holding two ACCT calls are not loaded.
		if(v!=null && v.length()>0 && v.split("ACCT").length<=2 && v.indexOf("ACCT(")>=0 && v.indexOf(")", v.indexOf("ACCT("))>0)
		{
			// Keeps only the text between "ACCT(" and the next ")", then strips every quote,
			// so =ACCT("A",t,f,y1,m1,y2,m2) becomes A,t,f,y1,m1,y2,m2.
			v=v.substring(v.indexOf("ACCT(")+5, v.indexOf(")", v.indexOf("ACCT(")));
			v=v.replaceAll("\"","");
			DlgPanel dp =(DlgPanel)center;
			DBTableModel dm=dp.getDbmodel();
			// Arguments are assigned by position. When fewer than seven are present, the remaining
			// columns keep their current model values.
			String args[]=v.split(",");
			if(args.length>0)
				dm.setItemValue(0, "accountcode",args[0]);
			if(args.length>1)
				dm.setItemValue(0, "type",args[1]);
			if(args.length>2)
				dm.setItemValue(0, "fm",args[2]);
			if(args.length>3)
				dm.setItemValue(0, "saccyear",args[3]);
			if(args.length>4)
				dm.setItemValue(0, "accmonthstart",args[4]);
			if(args.length>5)
				dm.setItemValue(0, "eaccyear",args[5]);
			if(args.length>6)
				dm.setItemValue(0, "accmonthend",args[6]);
			dp.dbmodel2form();
		}
	}
	
	/**
	 * Builds the same form as center() outside any panel and starts a ClientContext with an empty
	 * ReportModel. It then shows a 500x500 dialog.
	 */
	public static void main(String[] args)
	{
		final DlgPanel dp = new DlgPanel("AcctPanel"){
			private static final long serialVersionUID = 1L;

			protected DBTableModel createDbmodel() {
				return new AcctDBModel();
			}
		};
		dp.init();
		JLabel lable = new JLabel(
				"函数表达式:ACCT(\"\",\"Y,\",\"\",0,0,0)"); // 设置标签
		lable.setName("label");
		dp.add(lable);
		dp.dbmodel2form();
		ClientContext.begin(new ReportModel());
		JDialog dlg=new JDialog((Frame)null);
		dlg.getContentPane().setLayout(new BorderLayout());
		dlg.pack();
		dlg.setSize(500,500);
		dlg.setVisible(true);
		
	}
	
	public void showTips(DBColumnDisplayInfo info) {
		
		// Column names and hints are parallel arrays. The first name equal to the focused column
		// selects its hint, and any other column leaves the current hint unchanged.
		String[] colnames = new String[] { "accountcode", "type", "fm", "saccyear","accmonthstart", "eaccyear","accmonthend" };
		String[] tooltips = new String[] {
				"科目：起始科目和结束科目必须是同一级科目",
				"取数类型:财务取数类型，默认为期末余额",
				"货币:货币代码,默认为综合本位币",
				"起始年度:取数年度,默认为当前报表年度",
				"起始期间:取数期间，默认为当前报表期间",
				"结束年度:取数年度,默认为当前报表年度", 
				"结束期间:取数期间，默认为当前报表期间"};
		for(int i=0;i<colnames.length;i++)
		{
			if(colnames[i].equals(info.getColname()))
			{
				super.setHits(tooltips[i]);
				break;
			}
		}
		
	}

}
