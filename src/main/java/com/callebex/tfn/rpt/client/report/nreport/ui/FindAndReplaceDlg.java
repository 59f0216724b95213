/*
 * Runs a find-and-replace dialog over the cells of the report held by ClientContext. The form's
 * find text, replacement, case flag and search range are bound to a one-row DBTableModel whose
 * columns come from createcols, and each button handler first copies the form into that model with
 * form2dbmodel. The find method walks the report's cell map row by row from the first selected
 * cell, selects the first matching cell and returns it. Replace handlers pass that cell to
 * replace, which rewrites the design value or the shown value depending on design mode, and then
 * refresh the designer view. The lastFind field is shared across calls and decides whether a "全部"
 * search starts again from the top-left cell.
 */
package com.callebex.tfn.rpt.client.report.nreport.ui;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.np.gui.control.CDialogOkcancel;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.rpt.client.report.model.Cell;
import com.callebex.tfn.rpt.client.report.model.Report;
import com.callebex.tfn.rpt.client.report.model.SelectedInfo;
import com.callebex.tfn.rpt.client.report.nreport.ClientContext;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FindAndReplaceDlg extends CDialogOkcancel {
	public FindAndReplaceDlg(Frame frame) {
		super(frame, "查找/替换", false);
		init();
		super.localCenter();
	}
	Mypanel panel = null;
	private void init() {
		getContentPane().setLayout(new BorderLayout());
		panel = new Mypanel();
		getContentPane().add(panel,BorderLayout.CENTER);
		getContentPane().add(createOkcancelPane(),BorderLayout.SOUTH);
		// The range defaults to "全部", and dbmodel2form must follow so that the form widgets show
		// the model value.
		panel.getDbmodel().setItemValue(0,"searchrange","全部");
		panel.dbmodel2form();
		// The position label stays hidden until a find succeeds.
		postxt.setVisible(false);
	}
	/**
	 * Builds four buttons in place of a plain OK/Cancel row, and actionPerformed dispatches on
	 * their action commands.
	 */
	protected JPanel createOkcancelPane() {
		JPanel jp = new JPanel();
		// 查找
		JButton btn = new JButton("查找下一个");
		addEnterkeyTraver(btn);
		btn.addActionListener(this);
		btn.setActionCommand("find");
		btn.setName("find");
		jp.add(btn);
		// 替换
		btn = new JButton("替换");
		addEnterkeyTraver(btn);
		btn.addActionListener(this);
		btn.setActionCommand("replace");
		btn.setName("btnreplace");
		jp.add(btn);
		// 替换全部
		btn = new JButton("替换全部");
		addEnterkeyTraver(btn);
		btn.addActionListener(this);
		btn.setActionCommand("replaceall");
		btn.setName("btnreplaceall");
		jp.add(btn);
		// 取消
		btn = new JButton("取消");
		addEnterkeyTraver(btn);
		btn.addActionListener(this);
		btn.setActionCommand("cancel");
		btn.setName("btnCancel");
		jp.add(btn);
		return jp;
	}
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals("find"))
			dofind();
		else if (cmd.equals("replace"))
			doreplace();
		else if (cmd.equals("replaceall"))
			doreplaceAll();
		// Every event, including "cancel" (which no branch here handles), is still passed on to
		// the base handler.
		super.actionPerformed(e);
	}
	
	/**
	 * 全部替换
	 */
	private void doreplaceAll() {
		panel.form2dbmodel();
		// 查找
		lastFind = "";
		String find = panel.getDbmodel().getItemValue(0,"find");
		// An empty search text does nothing.
		if(find.length()==0) return ;
		String notcarecase = panel.getDbmodel().getItemValue(0,"notcarecase");
		String replace = panel.getDbmodel().getItemValue(0,"replace");
		while(true){
			Cell c = find(find,"全部",notcarecase);
			if(c==null)break;
			replace(c,find, replace,notcarecase);
		}
		postxt.setVisible(false);
		ClientContext.getDesigner().updateview();

	}
	
	/**
	 * 替换
	 */
	private void doreplace() {
		panel.form2dbmodel();
		// 查找
		lastFind = "";
		String find = panel.getDbmodel().getItemValue(0,"find");
		if(find.length()==0) return ;
		String range = panel.getDbmodel().getItemValue(0,"searchrange");
		String notcarecase = panel.getDbmodel().getItemValue(0,"notcarecase");
		String replace = panel.getDbmodel().getItemValue(0,"replace");
		Cell c = find(find,range,notcarecase);
		if(c!=null){
			replace( c, find,replace,notcarecase);
		}else{
			postxt.setVisible(false);
		}
		postxt.setVisible(false);
		ClientContext.getDesigner().updateview();
	}
	/**
	 * For the case-insensitive case, take v="AbcABC", find="abc" and replace="x": the first pass
	 * gives t="x", from=1, v="xABC", and the second gives t="xx", from=2, v="xx". When indexOf
	 * returns -1, "xx" is written back. Because from moves past the inserted text, a replacement
	 * that itself contains the find text is not matched again.
	 */
	private void replace(Cell c ,String find,String replace,String notcarecase){
		if(notcarecase.equals("1")){
			String v = "";
			if(ClientContext.getReport().isDesign()){
				v = c.getValue();
			}else{
				v = c.getShowvalue();
			}
			String t = "";
			int numa=0;
			// 从上次替换内容之后继续查找
			int from = 0;
			while(true){
				if(numa>0){
					v.toLowerCase().equals(find.toLowerCase());
				}
				int index = v.toLowerCase().indexOf(find.toLowerCase(), from);
				if(index<0){
					if(ClientContext.getReport().isDesign()){
						c.setValue(t);
					}else{
						c.setShowvalue(t);
					}
					break;
				}
				t=v.substring(0, index);
				t=t+replace;
				from = t.length();
				t=t+ v.substring(index+find.length());
				v=t;
				numa++;
			}
		}else{
			// The case-sensitive path uses String.replace, which replaces every literal occurrence
			// in one call. In design mode the value goes through the designer, while in run mode
			// only the shown value changes.
			if(ClientContext.getReport().isDesign()){
				ClientContext.getDesigner().setReportValue(c,c.getValue().replace(find, replace));
			}else{
				c.setShowvalue(c.getShowvalue().replace(find, replace));
			}
		}
		ClientContext.getReport().addCell(c);
	}

	/**
	 * Holds the text of the previous search; when the new text differs, a "全部" search restarts
	 * from row 0, column 0.
	 */
	private String lastFind = "";
	/**
	 * Holds a copy of the selection after each hit and is set to null when nothing matches.
	 */
	private SelectedInfo lastSelect = null;

	private void dofind() {
		panel.form2dbmodel();
		// 查找
		String find = panel.getDbmodel().getItemValue(0,"find");
		if(find.length()==0) return ;
		String range = panel.getDbmodel().getItemValue(0,"searchrange");
		String notcarecase = panel.getDbmodel().getItemValue(0,"notcarecase");
		ClientContext.getReport();
		Cell c = find(find,range,notcarecase);
		if(c!=null){
			// report.setSelected inside find has already moved the selection to the hit, so the
			// label describes the new position.
			postxt.setText("目标位置:"+ClientContext.getReport().getSelectedInfoDisplayString());
			postxt.setVisible(true);
		}else{
			postxt.setText("");
			postxt.setVisible(false);
		}
	}

	/**
	 * Needs a selected cell, because nowcell is read without a null check. Whenever a match is
	 * returned, the match is also selected in the report.
	 */
	private Cell find(String find ,String range ,String notcarecase ){
		Report report = ClientContext.getReport();
		Cell nowcell = report.getFirstSelectedCell();
		if(range.equals("全部")){
			if(!lastFind.equals(find)){
				lastFind = find;
				// 从头
				for(int row =0 ;row<report.getMaxrow();row++){
					for(int col =0 ;col<report.getMaxcol();col++){
						Cell c = report.getCellmap().get(report.getCellKey(row,col));
						if(c==null) continue;
						if(contains(find,c,notcarecase)){
							report.setSelected(c);
							this.lastSelect = report.getSelectedinfo().copy();
							return c;
						}
					}
				}
			}

			// Scans from the current cell to the end of the report, skipping the columns left of
			// it in its own row.
			for(int row =nowcell.getRow() ;row<report.getMaxrow();row++){
				for(int col =0 ;col<report.getMaxcol();col++){
					if(col<nowcell.getCol()&&row==nowcell.getRow()){
						continue;
					}
					Cell c = report.getCellmap().get(report.getCellKey(row,col));
					if(c==null) continue;
					if(contains(find,c,notcarecase)){
						// Skips the current cell itself so that repeated find-next moves on.
						if(nowcell.getRow()==c.getRow()&&nowcell.getCol()==c.getCol()){
							continue;
						}
						report.setSelected(c);
						this.lastSelect = report.getSelectedinfo().copy();
						return c;
					}
				}
			}
			// 到末尾查找已查找完，回头再来
			for(int row =0 ;row<=nowcell.getRow();row++){
				for(int col =0 ;col<report.getMaxcol();col++){
					if(row==nowcell.getRow()){
						if(col>nowcell.getCol())
							break;
					}
					Cell c = report.getCellmap().get(report.getCellKey(row,col));
					if(c==null) continue;
					if(contains(find,c,notcarecase)){
						if(nowcell.getRow()==c.getRow()&&nowcell.getCol()==c.getCol()){
							continue;
						}
						report.setSelected(c);
						this.lastSelect = report.getSelectedinfo().copy();
						return c;
					}
				}
			}
			
		}else if(range.equals("向下")){
			// Records the text so that a later "全部" search continues from the current cell instead
			// of restarting.
			lastFind = find;
			for(int row =nowcell.getRow() ;row<report.getMaxrow();row++){
				for(int col =0 ;col<report.getMaxcol();col++){
					if(col<nowcell.getCol()&&row==nowcell.getRow()){
						continue;
					}
					Cell c = report.getCellmap().get(report.getCellKey(row,col));
					if(c==null) continue;
					if(contains(find,c,notcarecase)){
						if(nowcell.getRow()==c.getRow()&&nowcell.getCol()==c.getCol()){
							continue;
						}
						report.setSelected(c);
						this.lastSelect = report.getSelectedinfo().copy();
						return c;
					}
				}
			}
		}else if(range.equals("向上")){
			lastFind = find;
			// Scans upward, right to left in each row, and ignores columns to the right of the
			// current cell in its starting row.
			for(int row =nowcell.getRow() ;row>-1;row--){
				for(int col =report.getMaxcol() ;col>-1;col--){
					if(col>nowcell.getCol()&&row==nowcell.getRow()){
						continue;
					}
					Cell c = report.getCellmap().get(report.getCellKey(row,col));
					if(c==null) continue;
					if(contains(find,c,notcarecase)){
						if(nowcell.getRow()==c.getRow()&&nowcell.getCol()==c.getCol()){
							continue;
						}
						report.setSelected(c);
						this.lastSelect = report.getSelectedinfo().copy();
						return c;
					}
				}
			}
		}
		// If no other cell matches, the current cell itself is returned when it contains the text,
		// so a single match is found again each time.
		if(contains(find,nowcell,notcarecase)){
			report.setSelected(nowcell);
			this.lastSelect = report.getSelectedinfo().copy();
			return nowcell;
		}else{
			this.lastSelect =null;
			return null;
		}
	}
	/**
	 * In design mode the raw value is compared; otherwise the shown value is used. The
	 * case-insensitive run-mode check reads the formatted shown value, while the case-sensitive
	 * one reads the unformatted shown value.
	 */
	public boolean contains(String find,Cell c,String notcarecase){
System.out.println(find+":"+c.getValue()+":"+c.getShowvalueWithFormat());
		if("1".equals(notcarecase)){
			if(ClientContext.getReport().isDesign()){
				return c.getValue().toLowerCase().contains(find.toLowerCase());
			}else{
				return c.getShowvalueWithFormat().toLowerCase().contains(find.toLowerCase());
			}
		}else{
			if(ClientContext.getReport().isDesign()){
				return c.getValue().contains(find);
			}else{
				return c.getShowvalue().contains(find);
			}
		}
	}
	/**
	 * This dialog has no OK button; all work goes through the custom buttons.
	 */
	@Override
	protected void onOk() {
	}
	/**
	 * Field initializers run before the constructor body, so the label exists when init builds
	 * Mypanel, which adds it to its layout.
	 */
	JLabel postxt = new JLabel();
	/**
	 * Builds its form fields from the model that createDbmodel supplies.
	 */
	class Mypanel extends DesignablePanel{
		public Mypanel(){
			super("FindAndReplaceDlg");
			initFromDbmodel();
			postxt.setName("postxt");
			add(postxt);
		}
		public Dimension getPreferredSize() {
			return super.getPreferredSize();
		}
		protected DBTableModel createDbmodel() {
			return new Model();
		}

	}
	class Model extends DBTableModel{

		public Model() {
			super(createcols());
		}
		
	}
	/**
	 * Defines the four bound columns. notcarecase is a checkbox whose checked value the code
	 * compares against "1", and searchrange offers three entries whose key equals their label.
	 */
	private static Vector<DBColumnDisplayInfo> createcols(){
		Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo info = new DBColumnDisplayInfo("find","varchar","查找");
		v.add(info);
		info = new DBColumnDisplayInfo("replace","varchar","替换为");
		v.add(info);
		info = new DBColumnDisplayInfo("notcarecase","number","不区分大小写");
		info.setEditcomptype("checkbox");
		v.add(info);

		info = new DBColumnDisplayInfo("searchrange","varchar","搜索范围");
		info.setEditcomptype("combobox");
		info.addComboxBoxItem("全部","全部");
		info.addComboxBoxItem("向下","向下");
		info.addComboxBoxItem("向上","向上");
		v.add(info);
		return v;
	}
	
}
