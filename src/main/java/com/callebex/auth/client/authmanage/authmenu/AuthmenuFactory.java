/*
 * Builds the fixed tree of authorisation menu entries: a label-only root with four children, two
 * of which are groups of leaf entries. Each leaf pairs a display label with the fully qualified
 * name of its handler class, so the tree holds only class names and no handler is instantiated
 * here. Every node gets the same module name held in modulename.
 */
package com.callebex.auth.client.authmanage.authmenu;

import com.callebex.auth.client.authmanage.authdialog.dataauth.account.AccountAuth;
import com.callebex.auth.client.authmanage.authdialog.dataauth.company.CompanyAuth;
import com.callebex.auth.client.authmanage.authdialog.dataauth.dept.DeptAuth;
import com.callebex.auth.client.authmanage.authdialog.dataauth.employee.EmpAuth;
import com.callebex.auth.client.authmanage.authdialog.dataauth.goods.GoodsAuth;
import com.callebex.auth.client.authmanage.authdialog.dataauth.managerreport.ManagerReportAuth;
import com.callebex.auth.client.authmanage.authdialog.dataauth.project.ProjectAuth;
import com.callebex.auth.client.authmanage.authdialog.dataauth.report.ReportAuth;
import com.callebex.auth.client.authmanage.authdialog.operateauth.AlsAuth;
import com.callebex.auth.client.authmanage.authdialog.operateauth.CgAuth;
import com.callebex.auth.client.authmanage.authdialog.operateauth.CmAuth;
import com.callebex.auth.client.authmanage.authdialog.operateauth.FaAuth;
import com.callebex.auth.client.authmanage.authdialog.operateauth.GlAuth;
import com.callebex.auth.client.authmanage.authdialog.operateauth.ScAuth;
import com.callebex.auth.client.authmanage.authdialog.operateauth.SkAuth;
import com.callebex.auth.client.authmanage.authdialog.operateauth.SsAuth;
import com.callebex.auth.client.authmanage.authdialog.operateauth.StAuth;
import com.callebex.auth.client.authmanage.authdialog.operateauth.SysAuth;
import com.callebex.auth.client.authmanage.authdialog.operateauth.XsAuth;
import com.callebex.auth.client.enginer.Authmenuitem;

public class AuthmenuFactory {
	/**
	 * Module name given to every node built below; it is a non-final static, so changing it before
	 * createRootmenu runs changes the tag on every node of the next tree.
	 */
	static String modulename = "总账";

	/**
	 * Builds a fresh tree on each call and caches nothing.
	 */
	public static Authmenuitem createRootmenu() {
		// The root has an empty label and a null class name, and holds the four top-level entries.
		Authmenuitem root = new Authmenuitem("", null, modulename);
		// The operation-authorisation group has no handler class name of its own; its
		// per-subsystem leaves follow.
		Authmenuitem root0 = new Authmenuitem("操作授权", null, modulename);
		// Leaf labels carry four leading spaces, so the indent under the group heading is part of
		// the label text itself; leaves are added in the order listed.
		root0.addSubmenu("    基础数据", SysAuth.class.getName(), modulename);
		root0.addSubmenu("    总账系统", GlAuth.class.getName(), modulename);
		root0.addSubmenu("    固定资产", FaAuth.class.getName(), modulename);
		root0.addSubmenu("    出纳管理", CmAuth.class.getName(), modulename);
		root0.addSubmenu("    采购管理", CgAuth.class.getName(), modulename);
		root0.addSubmenu("    销售管理", XsAuth.class.getName(), modulename);
		root0.addSubmenu("    仓库管理", StAuth.class.getName(), modulename);
		root0.addSubmenu("    应收应付", SsAuth.class.getName(), modulename);
		root0.addSubmenu("    存货核算", SkAuth.class.getName(), modulename);
		root0.addSubmenu("    报表分析", AlsAuth.class.getName(), modulename);
		root0.addSubmenu("    生产管理", ScAuth.class.getName(), modulename);
		// The data-authorisation group has one leaf for each kind of code that data rights are
		// granted by: account, company, department, employee, goods and project.
		Authmenuitem root1 = new Authmenuitem("数据授权", null, modulename);
		root1.addSubmenu("    按科目编码授权", AccountAuth.class.getName(), modulename);
		root1.addSubmenu("    按单位编码授权", CompanyAuth.class.getName(),modulename);
		root1.addSubmenu("    按部门编码授权", DeptAuth.class.getName(), modulename);
		root1.addSubmenu("    按职员编码授权", EmpAuth.class.getName(), modulename);
		root1.addSubmenu("    按货品编码授权", GoodsAuth.class.getName(), modulename);
		root1.addSubmenu("    按项目编码授权", ProjectAuth.class.getName(),	modulename);
		// The two report entries carry their own handler class names and get no children, unlike
		// the two groups above.
		Authmenuitem root2 = new Authmenuitem("财务报表授权",	ReportAuth.class.getName(), modulename);
		Authmenuitem root3 = new Authmenuitem("管理报表授权", ManagerReportAuth.class.getName(), modulename);
		// Children are attached only after both groups are filled, in the order root0, root1,
		// root2, root3.
		root.addSubmenu(root0);
		root.addSubmenu(root1);
		root.addSubmenu(root2);
		root.addSubmenu(root3);
		return root;
	}
}
