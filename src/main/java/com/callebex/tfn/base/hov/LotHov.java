/*
 * Lot-number lookup over t_busi_lot for the current account set, ordered by lotno. buildQuerypanel
 * adds two check boxes, stockbox and nostockbox, and any change to either reruns the query.
 * getOtherwheres turns the boxes into an EXISTS or NOT EXISTS test against T_ST_QTY_LST. The grid
 * shows lot number, production date and expiry date, with lotid flagged as the key.
 */
package com.callebex.tfn.base.hov;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CHovBase;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.ste.Querycond;
import com.callebex.np.gui.ste.Querycondline;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

/**
 * 批号Hov
 */
public class LotHov extends CHovBase {


	protected TableModel createTablemodel() {
		 
		Vector<DBColumnDisplayInfo> tablecolumndisplayinfos=new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo editor=null;
		
		editor=new DBColumnDisplayInfo("lotno","varchar","批号" ,false);
		editor.setUppercase(true);
		tablecolumndisplayinfos.add(editor);
		
		editor=new DBColumnDisplayInfo("prodate","date","生产日期" ,false);
		tablecolumndisplayinfos.add(editor);
		editor=new DBColumnDisplayInfo("invaliddate","date","有效期至" ,false);
		tablecolumndisplayinfos.add(editor);
		
		editor=new DBColumnDisplayInfo("lotid","number","批号ID" ,true);
		editor.setIspk(true);
		tablecolumndisplayinfos.add(editor);
		 
		return new DBTableModel(tablecolumndisplayinfos);
	}
	
	public String getDefaultsql() {
		
		// The alias a is required, because the stock subqueries in getOtherwheres refer to a.lotid
		// and a.goodsid.
		return "select * from t_busi_lot  a  where accountsetid = "+TUserinfo.getCurrentoperator().getAccountsetid()+"  order by lotno asc";
	}
	

	/**
	 * stockbox is "有库存" (in stock). nostockbox is "无库存" (out of stock).
	 */
	JCheckBox stockbox=new JCheckBox();
	JCheckBox nostockbox=new JCheckBox();
	@Override
	protected String getOtherwheres() {
		String wheres=super.getOtherwheres();
		// 只勾选其中一个时才按库存过滤
	    if((stockbox.isSelected()||nostockbox.isSelected())&&(!(stockbox.isSelected()&&nostockbox.isSelected()))){
	    	// A non-empty base condition is joined with and before the stock test; length()
	    	// requires it to be non-null.
	    	if(wheres.length()>0)
				wheres+=" and ";
			if(stockbox.isSelected()){
		  
				   // nvl counts a null goodsqty as 0, so such a row does not count as stock.
				   wheres+="    EXISTS (select 1 from T_ST_QTY_LST b where b.lotid=a.lotid and a.goodsid=b.goodsid and  nvl(b.goodsqty,0)>0)  ";
			 }
			 
			if(nostockbox.isSelected()){
			      
				   wheres+=" not    EXISTS (select 1 from T_ST_QTY_LST b where b.lotid=a.lotid and a.goodsid=b.goodsid  and  nvl(b.goodsqty,0)>0)  ";
				 } 
				 }
		return wheres;
	}
@Override
	protected JPanel buildQuerypanel(Querycond querycond) {
		 JPanel jp=super.buildQuerypanel(querycond);
		 jp.add(stockbox);
		 stockbox.addItemListener(new ItemListener(){
			 public void itemStateChanged(ItemEvent e){
				 // Both boxes use the same path: invokeLater defers statechange, and so doQuery,
				 // until the item event has been handled.
				 SwingUtilities.invokeLater(new Runnable(){
					 public void run(){
						 statechange();
					 }
				 });
			 }
		 });
		 jp.add(new JLabel("有库存"));
		 
		 jp.add(nostockbox);
		 nostockbox.addItemListener(new ItemListener(){
			 public void itemStateChanged(ItemEvent e){
				 SwingUtilities.invokeLater(new Runnable(){
					 public void run(){
						 statechange();
					 }
				 });
			 }
		 });
		 jp.add(new JLabel("无库存"));
		return jp;
	}
	private void statechange() {
		doQuery();
	}
	public Querycond getQuerycond() {
		Querycond querycond=new Querycond();
		DBColumnDisplayInfo colinfo=null;
		
		colinfo=new DBColumnDisplayInfo("lotid","number","批号ID" ,true);
		colinfo.setIspk(true);
		colinfo=new DBColumnDisplayInfo("lotno","varchar","批号" ,false);
		colinfo.setUppercase(true);
		querycond.add(new Querycondline(querycond,colinfo));
		
		querycond.add(new Querycondline(querycond,colinfo));
		
		return querycond;
	}

	@Override
	public String[] getColumns() {
		 
		// The values come from select *, so each name listed here must be a column of t_busi_lot.
		return new String[]{"lotid","lotno" ,"prodate","invaliddate"};
	}

	@Override
	public String getDesc() {
		return "选择批号";
	}

	 

}
