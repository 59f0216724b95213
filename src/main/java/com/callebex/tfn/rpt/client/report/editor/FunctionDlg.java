/*
 * Modal dialog for editing a cell formula. The top holds an expression text area and operator
 * buttons that insert their text at the caret; the bottom lists each function from
 * ReportFunctionFactory. A left click or F12 on a row inserts "name()", or, when
 * FunctionRefDlgFactory has a reference dialog for the function, opens it with the function's
 * current arguments and inserts its result. pack() loads the report's first selected cell without
 * its leading "=", while onOk() writes to the cell given by setCell and refreshes the designer, so
 * setDesigner and setCell must be called before pack() and OK.
 */
package com.callebex.tfn.rpt.client.report.editor;

import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CEdittableScrollpane;
import com.callebex.np.gui.control.CTextArea;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.rpt.client.report.ReportUtils;
import com.callebex.tfn.rpt.client.report.calc.ReportFunctionFactory;
import com.callebex.tfn.rpt.client.report.functionDlg.FunctionRefDlgFactory;
import com.callebex.tfn.rpt.client.report.functionDlg.FunctionRefDlgIF;
import com.callebex.tfn.rpt.client.report.model.Cell;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.apache.log4j.Category;

public class FunctionDlg extends StandardOKCancelDialog {
  Category logger = Category.getInstance(FunctionDlg.class);
  
  private static final long serialVersionUID = 1L;
  private DesignerIF designer;
  public DesignerIF getDesigner() {
    return designer;
  }

  public void setDesigner(DesignerIF designer) {
    this.designer = designer;
  }
  private Cell cell;

  private JTextField nowcellname; // 当前单元格
  private CTextArea txtExpr;

  public Cell getCell() {
    return cell;
  }

  public void setCell(Cell cell) {
    this.cell = cell;
  }

  public FunctionDlg() {
    super(null, "定义公式", true);
  }

  @Override
    public void onOk() {
	    // Strips one leading "=" and adds it back, so "=SUM(A1)" and "SUM(A1)" both store
	    // "=SUM(A1)". Any other non-blank text, such as "A1", also becomes a formula ("=A1");
	    // blank text stores "".
	    String s = txtExpr.getText().trim();
	    if(s.startsWith("=")){
	    	s = s.substring(1);
	    }
	    if(s.length() > 0)	    	
	    	cell.setValue("=" + s);
	    else
	    	cell.setValue("");
    	// The view is refreshed before the dialog closes so the new cell value shows at once.
    	designer.updateview();
    	super.onOk();
    }

  
  @Override
    public void pack() {
      logger.debug("pack");
      super.pack();
      String value = designer.getReport().getFirstSelectedCell().getValue();
      // A stored "=A1+1" is shown as "A1+1"; a value without "=" is shown unchanged.
      if (value.length()>0 && value.startsWith("="))
          txtExpr.setText(value.substring(1));
      else
          txtExpr.setText(value);
      localCenter();
      // 焦点移到函数列表并选中第一行
      table.requestFocusInWindow();
      table.setRow(0);
      logger.debug("pack end");
    }
  
	
  public JComponent createBannerPanel(){
	  DlgPanel p1 = new DlgPanel("functiongdlg_BannerPanel");
		JLabel label = new JLabel("<html><strong>设置" + designer.getReport().getSelectedInfoDisplayString() + "单元格的公式</strong>");
		label.setName("label");
		label.setAlignmentX(JLabel.LEFT_ALIGNMENT);
		p1.add(label);
	  return p1;
  }
  
  public JComponent createContentPanel(){
	  JPanel jp = new JPanel();
	  jp.setLayout(new BorderLayout());
	  jp.add(createContentTop(),BorderLayout.CENTER);
	  jp.add(createContentBottom(),BorderLayout.SOUTH);
	  this.setPreferredSize(new Dimension(600,630));
	  return jp;
  }
  /**
   * Created in createContentBottom and read by showFuncRefDlg to map the selected row to a
   * function name.
   */
  CEditTableRowindicate table = null;
  DBTableModel tableModel = null;
  private JScrollPane createContentBottom(){
	  table = new CEditTableRowindicate(getTableDm());
	  table.setReadonly(true);
	  // With sorting off, the row from table.getRow() can be used directly as a tableModel row.
	  table.setSortable(false);
	  table.addMouseListener(new TableMouseHander());
	  table.addKeyListener(new TableKeyHander());
	  CEdittableScrollpane csp = new CEdittableScrollpane(table);
	  table.initRowhead();
	  table.setRowHeight(30);
	  csp.setPreferredSize(new Dimension(590, 400));
	  return csp;
  }
  /**
   * Builds a read-only model of three columns (Chinese name, English name, description) with one
   * row per function name under each function class.
   */
  private DBTableModel getTableDm(){
	  DBColumnDisplayInfo col;
	  Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
	  col=new DBColumnDisplayInfo("cnname","varchar","中文名称");
	  cols.add(col);
	  
	  col=new DBColumnDisplayInfo("name","varchar","英文名称");
	  cols.add(col);
	  
	  col=new DBColumnDisplayInfo("desc","varchar","描述");
	  col.setTablecolumnwidth(420);
	  cols.add(col);
	  
	  tableModel = new DBTableModel(cols);
	  
	  int row = 0;
	  for(String type :ReportFunctionFactory.getInstance().getFunctionClass()){
		  for(String functionname : ReportFunctionFactory.getInstance().getFunctionNames(type)){  
			  // The row count is taken before appendRow, so with 3 rows it is 3, the index of the
			  // row just appended.
			  row = tableModel.getRowCount();
			  tableModel.appendRow();
			  tableModel.setItemValue(row, "cnname", functionname);
			  tableModel.setItemValue(row, "name", ReportFunctionFactory.getInstance().getEnglishName(functionname));
			  tableModel.setItemValue(row, "desc", ReportFunctionFactory.getInstance().getFunctionDesc(functionname));   
		  }
	  }
	  return tableModel;
  }
  private DlgPanel createContentTop(){
	  DlgPanel contentPanel = new DlgPanel("FunctionDlg_contentPanel");
	  txtExpr = new CTextArea();
	  txtExpr.setName("txtExpr");
	  contentPanel.add(txtExpr);
	  // All seven operator buttons share one Hander, which inserts the clicked button's text.
	  Hander h = new Hander();
	  JButton btn = new JButton("(");
	  // A non-focusable button leaves focus and the caret in txtExpr, so the inserted text lands
	  // where the user was typing.
	  btn.setFocusable(false);
	  btn.setName(btn.getText());
	  btn.addActionListener(h);
	  contentPanel.add(btn);
	  btn = new JButton(")");
	  btn.setFocusable(false);
	  btn.setName(btn.getText());
	  btn.addActionListener(h);
	  contentPanel.add(btn);
	  btn = new JButton("+");
	  btn.setFocusable(false);
	  btn.setName(btn.getText());
	  btn.addActionListener(h);
	  contentPanel.add(btn);
	  btn = new JButton("-");
	  btn.setFocusable(false);
	  btn.setName(btn.getText());
	  btn.addActionListener(h);
	  contentPanel.add(btn);
	  btn = new JButton("*");
	  btn.setFocusable(false);
	  btn.setName(btn.getText());
	  btn.addActionListener(h);
	  contentPanel.add(btn);
	  btn = new JButton("/");
	  btn.setFocusable(false);
	  btn.setName(btn.getText());
	  btn.addActionListener(h);
	  contentPanel.add(btn);
	  btn = new JButton("%");
	  btn.setFocusable(false);
	  btn.setName(btn.getText());
	  btn.addActionListener(h);
	  contentPanel.add(btn);
	  return contentPanel;
  }
	JButton okButton = null;
  public ButtonPanel createButtonPanel(){
	  ButtonPanel buttonPanel = new ButtonPanel(0);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 6,
				10));

		AbstractAction okAction = new AbstractAction("确定") {
			@Override
			public void actionPerformed(ActionEvent e) {
				onOk();
			}
		};
		AbstractAction cancelAction = new AbstractAction("取消") {
			@Override
			public void actionPerformed(ActionEvent e) {
				onCancel();
			}
		};

		// Kept in a field so showFuncRefDlg can move focus to OK after inserting a function.
		okButton = new JButton(okAction);
		buttonPanel.addButton(okButton, "AFFIRMATIVE");
		buttonPanel.addButton(new JButton(cancelAction), "CANCEL");

		setDefaultCancelAction(cancelAction);
		setDefaultAction(okAction);
		// Enter on the root pane presses OK, and the default cancel action handles dismissal.
		this.getRootPane().setDefaultButton(okButton);
		
		return buttonPanel;
	  
  }
  /**
   * Pulls the current arguments of enname from the selection, or from the whole text if nothing is
   * selected. For "SUM(A1:A3)" and "SUM", start is 0 and end is 9, which gives "A1:A3". Returns ""
   * when no "(" follows the name or it has no matching ")".
   */
  private String getHelpValue(String enname){
	  if(txtExpr.getText().length()>0)
      {
	      String value = txtExpr.getText();
	      String selecttext = txtExpr.getTextarea().getSelectedText();
	      if(selecttext != null && txtExpr.getTextarea().getSelectedText().length() > 0){
	    	  value = txtExpr.getTextarea().getSelectedText();
	      }
	      int start = value.indexOf(enname+"(");
	      int end = start < 0 ? -1 : ReportUtils.matchingParen(value, start + enname.length());
	      if(end > 0){
	    	  String s=value.substring(start,end);
	    	  s = s.substring(enname.length()+1);
	    	  return s;
	      }
      }  
	  return "";
  }
  private void setValue(String value){
	  // Removes the selection and then inserts at the caret, so a selected "SUM(A1)" is replaced
	  // rather than added to.
	  txtExpr.getTextarea().replaceRange("",txtExpr.getTextarea().getSelectionStart(),txtExpr.getTextarea().getSelectionEnd());
	  txtExpr.getTextarea().insert(value, txtExpr.getTextarea().getCaretPosition());
  }
  private void showFuncRefDlg(){
	  int row = table.getRow();
	  // A row index outside the table, such as -1, does nothing.
	  if(row > -1 && row < table.getRowCount()){
		  String enname = tableModel.getItemValue(row, "name");
		  // With no reference dialog, "name()" is inserted with empty parentheses for the user to
		  // fill in.
		  if(FunctionRefDlgFactory.getInstance().getDlg(enname) == null){
			  setValue(enname + "()");
		  }else{
			  try {
				// A new reference dialog is built for each use; if it cannot be created, the error
				// is logged and nothing is inserted.
				FunctionRefDlgIF dlg = (FunctionRefDlgIF)FunctionRefDlgFactory.getInstance().getDlg(enname).newInstance();
				dlg.show(getHelpValue(enname));
				// Inserts only a confirmed, non-empty result: "A1:A3" for SUM becomes
				// "SUM(A1:A3)", replacing any selection.
				if(dlg.isOk() && dlg.getValue() != null && dlg.getValue().length() > 0){
					setValue(enname +"("+ dlg.getValue() + ")");
					okButton.requestFocusInWindow();
				}
			} catch (InstantiationException e1) {
				logger.error("error",e1);
			} catch (IllegalAccessException e1) {
				logger.error("error",e1);
			}
		  }
		  
	  }
	  
  }
  class Hander implements ActionListener{
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() instanceof JButton){
			JButton btn = (JButton)e.getSource();
			// Inserts at the caret without replacing selected text, unlike setValue.
			txtExpr.getTextarea().insert(btn.getText(), txtExpr.getTextarea().getCaretPosition());
		}
	}
	  
  }
  class TableKeyHander extends KeyAdapter{
	@Override
	public void keyPressed(KeyEvent e) {
		if(e.getKeyCode() == KeyEvent.VK_F12)
			showFuncRefDlg();
	}
	  
  }
  class TableMouseHander extends MouseAdapter{
	@Override
	public void mouseClicked(MouseEvent e) {
		// A single left click is enough to trigger the reference.
		if (e.getButton() == MouseEvent.BUTTON1)
			showFuncRefDlg();
	}
	  
  }
}
