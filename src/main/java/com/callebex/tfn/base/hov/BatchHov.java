/*
 * Builds a selection dialog for batches from t_busi_batch in the operator's account set, showing
 * id and batch number. Two query-panel checkboxes, "有库存" and "无库存", make getOtherwheres add an
 * EXISTS or NOT EXISTS subquery on T_ST_QTY_LST that looks for a positive quantity for the same
 * batch and goods. Toggling either box reruns the query.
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
 * 批次
 */
public class BatchHov extends CHovBase {

	protected TableModel createTablemodel() {
		Vector<DBColumnDisplayInfo> colinfos = new Vector();
		DBColumnDisplayInfo col =null;		
		col = new DBColumnDisplayInfo("batchid", "number", "ID",true);
		colinfos.addElement(col);
		col = new DBColumnDisplayInfo("batchno", "varchar", "名称",true);
		colinfos.addElement(col);		
		return new DBTableModel(colinfos);		
	}

	public String getDefaultsql() { 
		
		// goodsid and the alias a are what the stock subqueries in getOtherwheres refer to
		// (a.goodsid, a.batchid), even though goodsid is not displayed.
		return "select batchid,batchno,goodsid from t_busi_batch a  where accountsetid = "+TUserinfo.getCurrentoperator().getAccountsetid()+" order by batchno asc";
	}
	
	
	  
	protected String getOtherwheres() {
		String wheres =  super.getOtherwheres();
		 
		  // stockbox is labelled "有库存" and nostockbox "无库存". When both or neither are checked, no
		  // stock filter is added and wheres is returned unchanged.
		  if (stockbox.isSelected()||nostockbox.isSelected()){
			  if (stockbox.isSelected() &&nostockbox.isSelected()){
				  
			  }else{
				  if(wheres.length()>0)
		                wheres += " and ";
		            // With only stockbox checked, batches with at least one T_ST_QTY_LST row of
		            // quantity above 0 are kept. nvl counts a null goodsqty as 0, so such a row
		            // does not count as stock.
		            if ( stockbox.isSelected() && !nostockbox.isSelected() ){		               
		                wheres +="    EXISTS (select 1 from T_ST_QTY_LST b where b.batchid=a.batchid and a.goodsid=b.goodsid and  nvl(b.goodsqty,0)>0)  ";
		             }
		             // With only nostockbox checked, the same subquery is negated, keeping batches
		             // with no positive-quantity row, including batches with no stock rows at all.
		             if ( nostockbox.isSelected() && !stockbox.isSelected()   ){		             	
		            	 wheres +="  not    EXISTS (select 1 from T_ST_QTY_LST b where b.batchid=a.batchid and a.goodsid=b.goodsid  and  nvl(b.goodsqty,0)>0)  ";		                
		             } 
			  }
		         
		  }
		  return wheres;
	}

	public String[] getColumns() { 
		return new String[]{"batchid","batchno"};
	}

	public String getDesc() { 
		return "选择批次";
	}
	

	JCheckBox stockbox = new JCheckBox();
	JCheckBox nostockbox = new JCheckBox();
	
	protected JPanel buildQuerypanel(Querycond querycond) {
		JPanel  jp = super.buildQuerypanel(querycond);
		jp.add(stockbox);
		 // ItemListener fires on both selection and deselection, so every toggle requeries.
		 // invokeLater defers doQuery until after the current event has been dispatched.
		 stockbox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {  
				SwingUtilities.invokeLater(new Runnable(){
					public void run(){
						statechange();
					}
				});
			}
			});
		jp.add(new JLabel("有库存"));
		jp.add(nostockbox);
		 nostockbox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {  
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
	
	
	
	/**
	 * Reruns the query, which calls getOtherwheres again and so picks up the new checkbox states.
	 */
	private void statechange(){
		doQuery();
	}

	public Querycond getQuerycond() {
		Querycond cond = new Querycond();
		Querycondline ql = null;
		DBColumnDisplayInfo col = null;
		
		// The query panel offers batch id and batch number conditions, with all-match on the
		// number.
		col = new DBColumnDisplayInfo("batchid", "number", "ID");
		col.setUppercase(true);
		ql = new Querycondline(cond, col);
		cond.add(ql);
		
		col = new DBColumnDisplayInfo("batchno", "varchar", "名称");
		col.setIsAllmatch(true);
		ql = new Querycondline(cond, col);
		cond.add(ql);
		
 
		
		return cond;
	}
	
	/**
	 * Opens the dialog with no parent component.
	 */
	public static void main(String [] args){
		BatchHov hov = new BatchHov();
		hov.showDialog(null, "select Batch");
	}

}
