/*
 * Abstract base for a parameter-setup panel. initSmartPane builds the layout, then calls the
 * subclass's loadParam to fill the table, then starts listening for cell focus. The layout puts
 * the subclass's top panel in the north and a horizontal split in the centre, with the parameter
 * table on the left. Focusing a cell in column 1 shows an MCompPane on the right, and column 2
 * shows the pane the subclass builds for that row. The constructor only hands its arguments to the
 * superclass, so paramdbmodel, paramtable and toppane stay null until initSmartPane runs.
 */
package com.callebex.smart.parampane;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.CTableFocuscellListener;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ParamsetupbasePane;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import org.apache.log4j.Category;

/**
 * 参数设置界面的基类
 *
 */
public abstract class SmartParamPane extends ParamsetupbasePane {

	private static final long serialVersionUID = 1L;
	Category logger=Category.getInstance(SmartParamPane.class);
	
	protected DBTableModel paramdbmodel;
	
	protected CEditableTable paramtable;

	protected DesignablePanel toppane;
	
	public SmartParamPane(SpcompManager compmgr,
			IParamsetupListener listener, CompmethodParam param,
			ISppaneComponent comp) {
		super(compmgr,listener,param,comp);
	}
	
	/**
	 * The order matters: initPane creates paramdbmodel and paramtable, which loadParam then fills
	 * and the focus listener is attached to.
	 */
	protected void initSmartPane() {
		initPane();
		loadParam();
		paramtable.addFocuscellListener(new Paramtablehandler());
	}
	
	JSplitPane  jspparam=null;
	/**
	 * createToppane is called before createParamDbmodel, so a subclass's top panel is built before
	 * the parameter model exists.
	 */
	private void initPane() {
		this.setLayout(new BorderLayout());
		
		toppane=createToppane();
		this.add(toppane,BorderLayout.NORTH);
		
		// Kept as a field so onParamFocus can swap its right component later.
		jspparam=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		paramdbmodel=createParamDbmodel();
		paramtable=new CEditableTable(paramdbmodel);
		paramtable.setHighlightselectedrow(true);
		
		//编辑属性隐藏看不见的描述字段
		paramtable.removeColumn("classname");
		
		JScrollPane sp1=new JScrollPane(paramtable);
		jspparam.setLeftComponent(sp1);
		jspparam.setDividerLocation(280);
		
		this.add(jspparam,BorderLayout.CENTER);
	}
	
	
	class Paramtablehandler implements CTableFocuscellListener {
		public void onFocus(int row, int col) {
			onParamFocus(row,col);
		}
	}
	/**
	 * Rows outside 0..rowCount-1 are ignored; with an empty model getRowCount()-1 is -1, so every
	 * row is rejected. Other columns, or a null pane from the subclass, leave the right side as it
	 * was; otherwise the new pane is shown and the divider moves from the initial 280 to 400.
	 */
	private void onParamFocus(int row, int col) {
		if (row<0 || row>paramdbmodel.getRowCount()-1) return;
		JPanel editpane=null;
		if (col==1) editpane=getCompParamUIPane();
		else if (col==2) editpane=getDynamicParamUIPane(row);
		if (editpane==null) return;
		jspparam.setRightComponent(editpane);
		jspparam.setDividerLocation(400);
	}
	
	/**
	 * Builds a new MCompPane on each focus and passes it this panel.
	 */
	protected JPanel getCompParamUIPane() {
		return new MCompPane(this);
	}
	
	public DBTableModel getParamdbmodel() {
		return paramdbmodel;
	}

	public CEditableTable getParamtable() {
		return paramtable;
	}

	/**
	 * 子类实现， 读取参数设置，将参数显示到table上
	 */
	protected abstract void loadParam();
	/**
	 * 获取顶部面板
	 * @return
	 */
	protected abstract DesignablePanel createToppane();
	/**
	 * 子类实现，当选择行被选中时，创建对应的面板进行设置
	 * @param selectedrow 被选择的行
	 * @return 子类创建的面板
	 */
	protected abstract JPanel getDynamicParamUIPane(int selectedrow);
	/**
	 * 创建参数的表数据
	 * @return
	 */
	protected abstract  DBTableModel createParamDbmodel();
}
