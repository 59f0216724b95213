/*
 * Supplies an outbound position picker over t_busi_pos for the current account set, filtered by
 * whether each position holds stock. The filter text from the base class is parsed into goods and
 * store IDs. Two checkboxes choose between positions with stock, positions without stock, or no
 * stock test, and each toggle re-runs doQuery on the event thread. Results are fetched through
 * RemotesqlHelper in pages of at most 500 rows.
 */
package com.callebex.tfn.base.hov;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.RemotesqlHelper;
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

public class BusiPosHov extends CHovBase{
	/**
	 * The alias a is needed because the stock subquery built in getOtherwheres refers to a.posid
	 * and a.storeid.
	 */
	public String getDefaultsql() {
		return "select a.posno,a.posid,a.posmemo from t_busi_pos a   where accountsetid="+TUserinfo.getCurrentoperator().getAccountsetid() +"  order by a.posno asc " ;
}
	/**
	 * The incoming wheres carries "goods=...;store=..." parts; builds a filter
	 * on stock existence per position, restricted by goods and store.
	 * */
	protected String getOtherwheres(){
		   String otherwheres = "";
		   String goodsid = "";
		   String storeid = "";
	       String wheres =  super.getOtherwheres();
	       // An empty base filter carries no goods or store context, so no restriction is added at
	       // all.
	       if (wheres.length() == 0)
	    	   return "";
	       // Expects the goods part before the first ';' and the store part after it; text without
	       // a ';' makes tt[1] throw.
	       String[] tt = wheres.split(";");
	       String[] goo = tt[0].split("=");
	       if (goo.length > 1)
	    	   goodsid = numericValue(goo[1]);
	       String[] sto = tt[1].split("=");
	       if (sto.length > 1)
	    	   storeid = numericValue(sto[1]);
	       // When neither box or both boxes are checked, no stock test is applied and only the
	       // store filter, if any, remains.
	       if (!stockbox.isSelected() && !nostockbox.isSelected() || (stockbox.isSelected() && nostockbox.isSelected())){
	    	   if (storeid.length() > 0)
	    		   return "storeid="+storeid ;
	    	  else return ""; 
	       }
	       // The EXISTS clause is left open here so the goods test can be added inside the
	       // subquery; both branches below close it.
	       if (stockbox.isSelected() && !nostockbox.isSelected() )			       
	    	   otherwheres = otherwheres + "    EXISTS (select 1 from T_ST_QTY_LST b where b.posid=a.posid and  nvl(b.goodsqty,0)>0  " ;			   
	       if (nostockbox.isSelected() && !stockbox.isSelected()  )
	    	   otherwheres =otherwheres + " not    EXISTS (select 1 from T_ST_QTY_LST b where b.posid=a.posid and  nvl(b.goodsqty,0)>0  " ;	
	       // Example: "goods=12;store=3" with only the stock box checked gives EXISTS (...
	       // nvl(b.goodsqty,0)>0 and b.goodsid=12) and (a.storeid=3).
	       if (goodsid.length() > 0) {
	    	   otherwheres = otherwheres + " and  b.goodsid="+goodsid+")";
	    	   if (storeid.length() > 0)
	    		   otherwheres =  otherwheres +" and  (a.storeid="+storeid+")" ;
	    	   }
	       else {
	    	   otherwheres = otherwheres +")";
	    	   if (storeid.length() > 0)
	    	       otherwheres =  otherwheres +" and (a.storeid="+storeid+" )" ;
	       }
	           	       	       	   
		return otherwheres ;
	}
	/**
	 * Keeps a trimmed value only if it is an optional minus sign, then digits, then an optional
	 * decimal part: " 12 " gives "12", "-1.5" stays, "12a" gives "".
	 */
	private static String numericValue(String s) {
		String v = s.trim();
		return v.matches("-?\\d+(\\.\\d+)?") ? v : "";
	}
	public String[] getColumns(){
		return new String[] { "posid", "posno","posmemo"};
	}

	public Querycond getQuerycond() {
	       Querycond cond = new Querycond();	       	       
	       DBColumnDisplayInfo col = new  DBColumnDisplayInfo("posno","varchar", "编码");
	       col.setUppercase(true);
	       Querycondline ql = new Querycondline(cond,col);
	       cond.add(ql);	       
	       col = new  DBColumnDisplayInfo("posid","number", "ID");
	       ql = new Querycondline(cond,col);
	       cond.add(ql);
	       return cond;
	}

	protected TableModel createTablemodel() {		
		Vector colinfos = new Vector();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("posno","varchar","编码");
		colinfos.addElement(col);
		col = new DBColumnDisplayInfo("posmemo","varchar","说明");
		colinfos.addElement(col);
		col = new DBColumnDisplayInfo("posid","number","ID");
		colinfos.addElement(col);
		return new DBTableModel(colinfos);
	}
	public String getDesc() {
		return "选择出库货位";
	}
	protected boolean autoReturn() {
		return false ;
	}
	/**
	 * stockbox is "有库存" and nostockbox is "无库存". Each toggle re-runs the query.
	 */
	JCheckBox stockbox = new JCheckBox();
	JCheckBox nostockbox = new JCheckBox();
	protected JPanel buildQuerypanel(Querycond querycond) {
		JPanel jp =  super.buildQuerypanel(querycond);
		jp.add(stockbox);
		// invokeLater defers the re-query until the current item event has finished dispatching.
		stockbox.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {	
		        SwingUtilities.invokeLater(new Runnable(){
		        	public void run(){
		        		statechange();
		        	}});
			}
		});
		jp.add(new JLabel("有库存"));
		jp.add(nostockbox);
		nostockbox.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {	
		        SwingUtilities.invokeLater(new Runnable(){
		        	public void run(){
		        		statechange();
		        	}});
			}
		});
		jp.add(new JLabel("无库存"));
		return jp;
	}
	private void statechange(){
		doQuery();
	}
	/**
	 * Fetches at most 500 rows, starting at the inherited startrow.
	 */
	protected DBTableModel fetchDB(String sql) throws Exception{
	RemotesqlHelper sqlhelper = new RemotesqlHelper();
	DBTableModel dbtm = sqlhelper.doSelect(getSvrCommand(), sql,
		startrow, 500);
		return dbtm;
	}
	public static void main(String args[]){
		BusiPosHov hov = new BusiPosHov();
		hov.showDialog(null,"select busip");		

	}
}
