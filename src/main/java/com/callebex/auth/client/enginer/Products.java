/*
 * Catalogue of product modules for the client: product id constants, jar lists to load, and
 * lookups between product ids, display names and module names. The static block picks clientjars
 * from DefaultNPParam.single and the TfnParam version type. The single instance, built at class
 * load, fills its maps in init using the same two switches, and leaves out ids "4" and "11" when
 * the version type is 1. canuse checks whether a module belongs to a product and falls back to
 * per-product module and menu pairs.
 */
package com.callebex.auth.client.enginer;

import com.callebex.nfn.utils.TfnParam;
import com.callebex.np.utils.DefaultNPParam;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * A private constructor and a static instance mean getInstance is the only way to reach these
 * maps.
 */
public final class Products {
	/**
	 * These ids are the string keys shared by idNameMapping, modjar and idModulesMapping; modjar
	 * is filled with the same literal values.
	 */
	public static final String ZZ = "1";
	public static final String GDZC = "2";
	public static final String CNGL = "3";
	public static final String JCSJ = "0";
	public static final String BBFX = "4";
	public static final String CGGL = "5";
	public static final String XSGL = "6";
	public static final String YSYF = "7";
	public static final String CKGL = "8";
	public static final String CHHS = "9";
	public static final String SCGL = "11";
	public static final String GLBB = "12";

	// 产品的版本
	public static final String version="3.0.00.jar";

	/**
	 * Jar base names per product id, without the version suffix that coreclientjars carries.
	 */
	public HashMap<String, String[]> modjar = new HashMap<String, String[]>();
	// 产品核心client jar
	public static final String[] coreclientjars = { "ndbi-1.0.00.jar",// np
			"tfntp_c-3.0.00.jar", "tfntp_s-3.0.00.jar",
			"tfncore_s-3.0.00.jar", "tfncore_c-3.0.00.jar",// tfn
			"tfnuispt-3.0.00.jar",// ui
			"tfnrpt_c-3.0.00.jar",// rpt
			"tfnadmin_c-3.0.00.jar"
	};
	/**
	 * Stays null when single is not 1 and the version type is none of 0, 1 or 2.
	 */
	public static String[] clientjars = null;


	static{
		//  根据不同的版本，加载的包不同
		if(DefaultNPParam.single==1){
			// With single equal to 1 both client (_c) and server (_s) jars are listed, plus tfnals
			// and tfnpd.
			clientjars = new String[] { 
					"tfncore_c", "tfngl_c", "tfnfa_c", "tfncm_c","tfnbase_c", "tfnsa_c","tfnsk_c","tfnss_c","tfnst_c", "tfnsu_c",
					"tfnals_c",

					"tfngl_s","tfnfa_s", "tfncm_s", "tfnbase_s","tfnsa_s", "tfnsk_s", "tfnss_s", "tfnst_s", "tfnsu_s", 

					"tfnpd_c","tfnpd_s"
			};
		}else if(TfnParam.getInstance().getVerionType() == 0 || TfnParam.getInstance().getVerionType() == 2){
			// Version types 0 and 2 share this client-only list.
			clientjars = new String[] { 
					"tfncore_c", "tfngl_c", "tfnfa_c",	"tfncm_c", 	"tfnbase_c", "tfnsa_c",	"tfnsk_c", "tfnss_c", "tfnst_c", "tfnsu_c",
					"tfnals_c",
					"tfnpd_c"
			};
		}else if(TfnParam.getInstance().getVerionType() == 1){
			// Version type 1 leaves out tfnals_c and tfnpd_c.
			clientjars = new String[] { 
					"tfncore_c", "tfngl_c", "tfnfa_c", "tfncm_c","tfnbase_c", "tfnsa_c","tfnsk_c","tfnss_c","tfnst_c", "tfnsu_c",
			};
		}

	};

	/**
	 * 产品ID和产品名称映射
	 */
	public Map<String, String> idNameMapping = new HashMap<String, String>();

	public Map<String, String> getIdNameMapping() {
		return idNameMapping;
	}

	private Map<String, String[]> idModulesMapping = new HashMap<String, String[]>();

	private Map<String, HashSet<ExcludeOP>> idExcludeopMapping = new HashMap<String, HashSet<ExcludeOP>>();

	/**
	 * Static initializers run in textual order, so clientjars is already set when this constructor
	 * runs init.
	 */
	private static final Products instance = new Products();

	private Products() {
		init();
	}

	private void init() {
		idNameMapping.put(JCSJ, "基础数据");
		idNameMapping.put(ZZ, "总账系统");
		idNameMapping.put(GDZC, "固定资产");
		idNameMapping.put(CNGL, "出纳管理");
		idNameMapping.put(CGGL, "采购管理");
		idNameMapping.put(XSGL, "销售管理");
		idNameMapping.put(YSYF, "应收应付");
		idNameMapping.put(CKGL, "仓库管理");
		idNameMapping.put(CHHS, "存货核算");
		idNameMapping.put(GLBB, "管理报表");

		// The same version-type test recurs for modjar and idModulesMapping, so none of the three
		// maps has ids "4" and "11" under type 1.
		if(TfnParam.getInstance().getVerionType() != 1){  
			idNameMapping.put(BBFX, "报表分析");
			idNameMapping.put(SCGL, "生产管理");
		}

		// With single equal to 1 each product maps to client and server jars, and product "1" also
		// gets tfnrpt_s; otherwise only client jars are mapped.
		if (DefaultNPParam.single == 1) {
			modjar.put("0", new String[] { "tfncore_c", "tfnbase_c",// tfn
					"tfncore_s", "tfnbase_s",// tfn
			});
			modjar.put("1", new String[] { "tfngl_c", "tfngl_s", "tfnrpt_s" });
			modjar.put("2", new String[] { "tfnfa_c", "tfnfa_s" });
			modjar.put("3", new String[] { "tfncm_c", "tfncm_s" });
			modjar.put("5", new String[] { "tfnsu_c", "tfnsu_s" });
			modjar.put("6", new String[] { "tfnsa_c", "tfnsa_s" });
			modjar.put("7", new String[] { "tfnss_c", "tfnss_s" });
			modjar.put("8", new String[] { "tfnst_c", "tfnst_s" });
			modjar.put("9", new String[] { "tfnsk_c", "tfnsk_s" });

			if(TfnParam.getInstance().getVerionType() != 1){
				modjar.put("4", new String[] { "tfnals_c", "tfnals_s" });
				modjar.put("11", new String[] { "tfnpd_c", "tfnpd_s" });
			}
		} else {
			modjar.put("0", new String[] { "tfncore_c", "tfnbase_c" });
			modjar.put("1", new String[] { "tfngl_c", });
			modjar.put("2", new String[] { "tfnfa_c", });
			modjar.put("3", new String[] { "tfncm_c" });
			modjar.put("5", new String[] { "tfnsu_c" });
			modjar.put("6", new String[] { "tfnsa_c" });
			modjar.put("7", new String[] { "tfnss_c" });
			modjar.put("8", new String[] { "tfnst_c" });
			modjar.put("9", new String[] { "tfnsk_c" });
			if(TfnParam.getInstance().getVerionType() != 1){
				modjar.put("4", new String[] { "tfnals_c" });
				modjar.put("11", new String[] { "tfnpd_c" });
			}
		}
		idModulesMapping.put(ZZ, new String[] { "财务处理", "财务报表" });
		idModulesMapping.put(GDZC, new String[] { "固定资产" });
		idModulesMapping.put(CNGL, new String[] { "出纳管理" });
		idModulesMapping.put(JCSJ, new String[] { "基础设置", "初始化" });
		idModulesMapping.put(CGGL, new String[] { "采购管理", });
		idModulesMapping.put(XSGL, new String[] { "销售管理", });
		idModulesMapping.put(YSYF, new String[] { "应收应付", });
		idModulesMapping.put(CKGL, new String[] { "仓库管理", });
		idModulesMapping.put(CHHS, new String[] { "存货核算", });
		idModulesMapping.put(GLBB, new String[] { "管理报表", });

		if(TfnParam.getInstance().getVerionType() != 1){  
			idModulesMapping.put(BBFX, new String[] { "报表分析", });
			idModulesMapping.put(SCGL, new String[] { "生产管理", });
		}
	}

	/**
	 * Returns null for ids with no entry, including "4" and "11" under version type 1.
	 */
	public String[] getjarname(String productid) {
		return modjar.get(productid);
	}

	public String getProductName(String productId) {
		return idNameMapping.get(productId);
	}

	/**
	 * Scans names linearly and returns the first id whose name matches, or "" when none matches.
	 */
	public String getproductid(String productName) {
		for (Iterator<String> iter = idNameMapping.keySet().iterator(); iter
		.hasNext();) {
			String element = iter.next();
			if (idNameMapping.get(element).equals(productName)) {
				return element;
			}
		}
		return "";
	}

	/**
	 * Looks up which product lists the module name; "财务报表" gives "总账系统", and an unknown module
	 * gives "".
	 */
	public String getprodnamebymoud(String modname) {
		for (Iterator<String> iter = idModulesMapping.keySet().iterator(); iter
		.hasNext();) {
			String element = iter.next();
			String[] modset = idModulesMapping.get(element);
			for (int i = 0; i < modset.length; i++) {
				if (modset[i].equals(modname)) {
					return idNameMapping.get(element);
				}
			}
		}
		return "";
	}

	/**
	 * True only when the module name is listed for the product; an unknown product id gives false.
	 */
	public boolean canuse(String modulename, String productId) {
		String[] modules = idModulesMapping.get(productId);
		if (modules == null)
			return false;
		for (String s : modules) {
			if (s.equals(modulename))
				return true;
		}
		return false;
	}

	/**
	 * If the module is not part of the product, the call can still succeed through an ExcludeOP
	 * entry matching both module and menu name.
	 */
	public boolean canuse(String modulename, String menuname, String productId) {
		if (this.canuse(modulename, productId))
			return true;
		HashSet<ExcludeOP> set = this.idExcludeopMapping
		.get(productId);
		if (set == null)
			return false;
		for (Iterator iterator = set.iterator(); iterator.hasNext();) {
			ExcludeOP op = (ExcludeOP) iterator.next();
			if (op.modulename.equals(modulename)
					&& op.menuname.equals(menuname)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Pairs a module name with a single menu name for the fallback check in canuse.
	 */
	class ExcludeOP {

		String modulename = "";

		String menuname = "";

		public ExcludeOP(String modulename, String menuname) {
			this.modulename = modulename;
			this.menuname = menuname;
		}
	}

	public static Products getInstance() {
		return instance;
	}

	/**
	 * Rewrites the same three keys on every call and returns the live map, so changes made by a
	 * caller remain on the instance.
	 */
	public Map<String,String> getAboutmap() {
		aboutmap.put("version", "版本信息: V3.0.0");
		aboutmap.put("forpc", "For Windows XP/2003/2008/Windows Vista/Windows7/Windows8");
		aboutmap.put("comright", "版权所有: Example Corp");
		return aboutmap;
	}

	private Map<String,String> aboutmap = new HashMap<String,String>();
}
