/*
 * Table component for the left side of the hidden-column page, showing page titles with a
 * condition pane above it. The pane holds an account-set combo, whose items the controller adds
 * through getCondDm, and a module combo with a fixed list. Changes in either combo are forwarded
 * to the controller, which saves pending edits and reloads pages or components. main registers the
 * component with the factory under COMPNAME.
 */
package com.callebex.tfn.admin.operator.colauth;

import com.callebex.auth.client.enginer.Products;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.tfn.common.component.CondtableBaseComp;
import com.callebex.tpexp.tpclient.component.CompFactory;

import java.util.Vector;

import org.apache.log4j.Category;

public class OperatorColauthLeftComp extends CondtableBaseComp {
    Category logger = Category.getInstance(OperatorColauthLeftComp.class);

    public static final String COMPNAME = "系统管理.产品显示列授权元件左_table" ;
    /**
     * Kept so the controller can add account-set items to the combo after the model is built.
     */
    DBTableModel conddm;

    public OperatorColauthLeftComp() {
        this.compname = COMPNAME ;
        this.comptype = "表格" ;
        this.initComp() ;
    }
    
    public static OperatorColauthLeftComp createComp() {
    	OperatorColauthLeftComp comp=new OperatorColauthLeftComp();
        return comp;
    }
    
    public DBTableModel getCondDm(){
		return conddm;
	}
    @Override
	protected DBTableModel createCondDBModel() {
    	Vector<DBColumnDisplayInfo> info = new Vector<DBColumnDisplayInfo>();

		DBColumnDisplayInfo col = new DBColumnDisplayInfo("accountsetid","number","帐套");
		col.setEditcomptype("combobox");
		
		info.add(col);
		
		 col = new DBColumnDisplayInfo("prodcode","number","模块");
		col.setEditcomptype("combobox");
		Products.getInstance().getIdNameMapping();
		// Each module name serves as both key and label, so the selected value is the name itself.
		String prodcode[]={"基础数据","总账","固定资产","出纳管理","报表分析","采购管理","销售管理","应收应付","仓库管理","存货核算","生产管理"};
		for(String item:prodcode){
			col.addComboxBoxItem(item,item);			
		}
		info.add(col);		
		conddm = new DBTableModel(info);
		return conddm;
	}

    
    protected String queryCommand(){
		return null;
	}
    protected DBTableModel createTableDBModel(){
    	Vector<DBColumnDisplayInfo> info = new Vector<DBColumnDisplayInfo>();
    	
    	DBColumnDisplayInfo col = new DBColumnDisplayInfo("pagetitle", "varchar", "页面");
    	info.add(col);
    	col.setReadonly(true);
    	
    	col = new DBColumnDisplayInfo("pagename", "varchar", "页面名");
    	col.setReadonly(true);
    	// Zero width keeps pagename out of view while its value stays in the model for lookups by
    	// name.
    	col.setTablecolumnwidth(0);
    	info.add(col);
  
		return new DBTableModel(info);
    }
    
    protected void condValueChanged(String colname,String value){
    	// Ends any table edit before the controller reloads data.
    	this.stopEdit();
    	if(colname.equals("accountsetid")){
    		((OperatorColAuthController)this.getController()).saveData();
    		((OperatorColAuthController)this.getController()).setAccountsetid(value);
    		((OperatorColAuthController)this.getController()).initCompData(0);
    	}else if(colname.equals("prodcode")){
    		// Maps this label to the shorter form that is matched against page names when
    		// filtering.
    		if(value.equals("总账系统")){
    			value="总账";
    		}
    		((OperatorColAuthController)this.getController()).setProdcode(value);
    		((OperatorColAuthController)this.getController()).initData();
    	}
    	
    	// The base handler runs after the controller has reacted.
    	super.condValueChanged(colname, value);
    }
public static void main(String[] args) {
    	
		// Turns on debug and develop flags before registering the component with the factory.
		DefaultNPParam.debug=1;
		DefaultNPParam.develop=1;
		
		CompFactory.registryNewcompinfo(COMPNAME, "表格", 
				"系统管理.产品显示列授权元件左",
				"com.callebex.tfn.admin.operator.colauth.OperatorColauthLeftComp");
		
	}
}
