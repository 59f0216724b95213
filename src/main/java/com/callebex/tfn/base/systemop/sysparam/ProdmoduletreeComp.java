/*
 * Defines a tree component of product modules, registered under COMPNAME with t_prod as its table
 * and view. createComp builds the component's dbmodel and its code and title columns from the
 * CompModel of that name, then attaches a TreecompPane. initData lets the superclass run, then
 * clears the model and refills it with rows bound from ProdManager.getProdmoduledm().
 */
package com.callebex.tfn.base.systemop.sysparam;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.manager.prod.ProdManager;
import com.callebex.tpexp.tpclient.component.CompFactory;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.TreeComp;
import com.callebex.tpexp.tpclient.component.TreecompPane;

public class ProdmoduletreeComp extends TreeComp {
	public static final String COMPNAME = "系统管理.产品清单_tree";

	public ProdmoduletreeComp() {
		super();
		compname = COMPNAME;
		comptype = "表格";
		compdesc = "产品模块清单";
		title = "产品模块";
		dbtablename = "t_prod";
		dbviewname = "t_prod";
	}

	/**
	 * 创建树组件
	 */
	public static ProdmoduletreeComp createComp() {
		CompModel treecompmodel = CompModel.create(COMPNAME);
		ProdmoduletreeComp treecomp = new ProdmoduletreeComp();

		// dbmodel创建
		treecomp.dbmodel = new DBTableModel(treecompmodel
				.getInfos());
		// The model is built from the CompModel's column infos and processed by it before the code
		// and title columns are read.
		treecompmodel.process(treecomp.dbmodel);

		// codecolname and titlecolname 辅助列设置
		treecomp.codecolname = treecompmodel.getCodecolname();
		treecomp.titlecolname = treecompmodel.getTitlecolname();

		// treecompent初始化
		TreecompPane treecomppane = new TreecompPane(treecompmodel, treecomp);
		// 赋值
		treecomp.setEditcomp(treecomppane);

		return treecomp;
	}
	
	protected void initData() {
		// The superclass runs first; its rows are then cleared and replaced with one appended row
		// per product-module row.
		super.initData();
		
		DBTableModel proddm = ProdManager.getProdmoduledm();
		
		dbmodel.clearAll();
		for (int r = 0; r < proddm.getRowCount(); r++) {
				int newr = dbmodel.getRowCount();
				dbmodel.appendRow();
				// Binds row r of the product data to the new row newr, whose index was taken
				// before appendRow.
				dbmodel.bindDbmodel(proddm, r, newr);
		} 
		// Notifies the component once, after all rows are in place.
		this.dataChanged();
	}

	public static void main(String[] args) {
		// Run as a program, this registers the class with CompFactory under COMPNAME as a tree.
		CompFactory.registryNewcompinfo(COMPNAME, "树", "产品模块树",
				ProdmoduletreeComp.class.getName());
	}

	public static Compbase createComp_2() {
		// Returns the same component as createComp, typed as Compbase.
		return createComp();
	}
}
