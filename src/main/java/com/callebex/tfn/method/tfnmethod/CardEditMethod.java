/*
 * Keeps a card component's columns read-only or editable in step with a table component's current
 * row. installMethod finds both components and subscribes to page initialisation, to row changes
 * and record addition on the table, and to the edit-record command. Each handler calls
 * setCardEnable, which does nothing until the page-initialised event has set isAfterPage. The
 * first time it runs, the card's original read-only flags are saved in editmap. After that,
 * disabling forces every column read-only, and enabling puts each column back to its saved flag.
 */
package com.callebex.tfn.method.tfnmethod;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;

import java.util.HashMap;

import javax.swing.JPanel;

import org.apache.log4j.Category;
import com.callebex.np.gui.control.DBTableModel;

/**
 * 将卡片设置成可编辑状态
 * 
 * 读取表格数据行  如果当前行是从数据库中读取的设为不可编辑
 * 如果是本地新增的设为可编辑
 */
public class CardEditMethod extends CompmethodDefine {
	Category logger = Category.getInstance(CardEditMethod.class);
	public static final String methodname = "产品:设置卡片编辑方法";
	public static final String desc = "根据表格记录将卡片设置成可编辑状态";
	public static final String param_comp1 = "卡片元件";
	public static final String param_comp2 = "表格元件";
	private ISppaneComponent card_comp;
	private ISppaneComponent table_comp;
	
	public CardEditMethod(){
		super(methodname);
		addParam(new CompnameParam(param_comp1));
		addParam(new CompnameParam(param_comp2));
	}
	
	public String getDesc() {
		return desc;
	}
	public JPanel setupParamUI(SpcompManager compmgr,IParamsetupListener listener,String paramname) 
	{
		if(paramname.equals(param_comp1) || paramname.equals(param_comp2)){
			SelectcompnamePane pane = new SelectcompnamePane(compmgr,listener,getParam(paramname),null);
			return pane;
		}
		return null;
	}
	/**
	 * 安装初始化元件
	 * 1) 查找相关元件
	 * 2) 注册本方法负责事件
	 */
	public int installMethod(ISpCompmanager compmgr){
		super.installMethod(compmgr);
		// Returns -1 when either component name cannot be found, and the event subscriptions below
		// are then never registered.
		card_comp = compmgr.getComp(getParamvalue(param_comp1));
		if(card_comp == null){
			logger.error("找不到元件"+param_comp1);
			return -1;
		}
		table_comp = compmgr.getComp(getParamvalue(param_comp2));
		if(table_comp == null){
			logger.error("找不到元件"+param_comp2);
			return -1;
		}
		addRelatecomp(table_comp);
		//注册本方法负责事件
		compmgr.installCompeventListener("页面初始化后","",this); //注册页面初始化
		compmgr.installCompeventListener("当前行变化后",table_comp.getCompname(),this); //注册表格改变
		compmgr.installCompeventListener("命令:新增记录后",table_comp.getCompname(),this); //注册表格改变
		compmgr.registryCommandmethod("命令:修改记录",this);
		return 0;
	}
	boolean isAfterPage = false;
	/**
	 * 处理元件事件
	 */
	public int onCompevent(ISppaneComponent eventcomp,CompEventDefine event) {
		String eventname = event.getEventname();
		if(eventname.equals("页面初始化后")){
			isAfterPage  = true;
			setCardEnable(false);
		}else if(eventname.equals("命令:修改记录")){
			// Editing an empty table is refused with a message and -1; otherwise the card is
			// enabled and editing starts.
			if(table_comp.getRowcount()==0){
				ErrorManager.showError("没有记录，不能编辑");
				return -1;
			}
			setCardEnable(true);
			card_comp.startEdit();
		}
		
		// Row changes enable the card only for rows the table model marks as new. Records loaded
		// from the database stay read-only until the edit command is used.
		if(eventcomp.equals(table_comp)){
			if(eventname.equals("当前行变化后")){
				// The row index arrives as the string parameter 行; a non-numeric value makes
				// Integer.parseInt throw NumberFormatException.
				int row = Integer.parseInt(event.getParamvalue("行"));
				if(table_comp.getDbmodel().getdbStatus(row)!=DBTableModel.STATUS_NEW){
					setCardEnable(false);
				}else{
					setCardEnable(true);
				}
			}else if(eventname.equals("命令:新增记录后")){
				setCardEnable(true);
			}
		}
		return 0;
	}
	
	
	/**
	 * Maps each card column name to its read-only flag as it was first seen. It stays null until
	 * setCardEnable first runs after page initialisation.
	 */
	HashMap<String,Boolean> editmap = null;
	
	
	/**
	 * 设置卡片使能
	 * @param isenable
	 */
	private void setCardEnable(boolean isenable){
		if(!isAfterPage){
			return ;//元件装载前不处理,防止在装载中就执行了
		}
		// The map must be filled before setEnable changes any flag; otherwise the first disable
		// would save every column as read-only.
		setEditMap();
		setEnable(isenable);
		card_comp.startEdit();
	}
	
	private void setEditMap(){
		// The flags are saved only once, so later toggles never overwrite the original values.
		if(editmap!=null){
			return;
		}
		editmap = new HashMap<String, Boolean>();
		int cnt = card_comp.getDbmodel().getColumnCount();
		String colname = "";
		for(int i=0;i<cnt;i++){
			colname = card_comp.getDbmodel().getColumnDBName(i);
			editmap.put(colname, card_comp.getDbmodel().getDBColumnDisplayInfo(colname).isReadonly());
		}
	}
	
	private void setEnable(boolean isenable){
		int cnt = card_comp.getDbmodel().getColumnCount();
		String colname = "";
		for(int i=0;i<cnt;i++){
			colname = card_comp.getDbmodel().getColumnDBName(i);
			if(!isenable){
				card_comp.getDbmodel().getDBColumnDisplayInfo(colname).setReadonly(true);
			}else{
				// Example: a column that was originally editable was saved as false. A disable
				// sets it to true, and enabling sets it back to false, while a column that was
				// originally read-only stays read-only.
				card_comp.getDbmodel().getDBColumnDisplayInfo(colname).setReadonly(editmap.get(colname));
			}
		}
	}
}
