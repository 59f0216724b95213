package com.callebex.tpexp.tpclient.component;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.queryui.simple.SimpleQueryColumn;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.component.CompCreatBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * Creates the components of pages. A component name registered in comps.reg (a resource beside
 * this class, plus the developer's conf/comps.reg) is made by its class's static createComp_2()
 * (or createComp() where it has no createComp_2);
 * any other is built from its component model as a generic 表格, 卡片, 树, 查询条件卡片 or
 * 搜索表格 (the searchable table of a help page).
 */
public class CompFactory {
	static Category logger = Category.getInstance(CompFactory.class);
	static final String REGISTRY = "comps.reg";
	static LinkedHashMap<String, String> registry = null;

	/**
	 * Reads "名称=类名" lines ("#" starts a comment) of the resource and then of the file.
	 */
	public static LinkedHashMap<String, String> readRegistry(Class<?> owner, String name) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		read(owner.getResourceAsStream(name), map);
		File f = new File("conf", name);
		if (f.exists()) {
			try {
				read(new FileInputStream(f), map);
			} catch (Exception e) {
				logger.error("error", e);
			}
		}
		return map;
	}

	private static void read(InputStream is, LinkedHashMap<String, String> map) {
		if (is == null)
			return;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				int pos = line.lastIndexOf("=");
				if (line.startsWith("#") || pos <= 0)
					continue;
				map.put(line.substring(0, pos).trim(), line.substring(pos + 1).trim());
			}
		} catch (Exception e) {
			logger.error("error", e);
		}
	}

	/**
	 * Adds the pair to the developer's registry file conf/<name>.
	 */
	public static void writeRegistry(String name, String key, String classname) {
		File f = new File("conf", name);
		f.getParentFile().mkdirs();
		try (Writer w = new OutputStreamWriter(new FileOutputStream(f, true), "UTF-8")) {
			w.write(key + "=" + classname + "\n");
		} catch (Exception e) {
			logger.error("error", e);
		}
	}

	static synchronized LinkedHashMap<String, String> getRegistry() {
		if (registry == null)
			registry = readRegistry(CompFactory.class, REGISTRY);
		return registry;
	}

	/**
	 * Registers the component class under its name (type and description are the class's own).
	 */
	public static void registryNewcompinfo(String compname, String comptype, String compdesc, String classname) {
		getRegistry().put(compname, classname);
		writeRegistry(REGISTRY, compname, classname);
	}

	public static String getCompclassname(String compname) {
		return getRegistry().get(compname);
	}

	/**
	 * The registered class's createComp_2(), else a generic component of the model's type; null
	 * when neither can be made.
	 */
	public static Compbase createComp(String compname) {
		String classname = getCompclassname(compname);
		if (classname != null) {
			try {
				Class<?> c = Class.forName(classname);
				Method m;
				try {
					m = c.getDeclaredMethod("createComp_2");
				} catch (NoSuchMethodException e) {
					// a few registered classes have only their own createComp()
					m = c.getMethod("createComp");
				}
				return (Compbase) m.invoke(null);
			} catch (Exception e) {
				logger.error("元件创建失败:" + compname, e);
				return null;
			}
		}
		CompModel model = CompModel.create(compname);
		if (model == null)
			return null;
		String type = model.getComptype();
		Compbase comp;
		if (type.equals("卡片")) {
			Cardcomp card = new Cardcomp();
			CompCreatBase.onCardcompBase(model, card);
			comp = card;
		} else if (type.equals("查询条件卡片")) {
			QuerycondComp qcomp = new QuerycondComp();
			CompCreatBase.onQuerycondBase(model, qcomp);
			comp = qcomp;
		} else if (type.equals("搜索表格")) {
			DbcacheSearchtableComp search = new DbcacheSearchtableComp();
			search.compname = compname;
			search.dbviewname = model.getDbviewname();
			Vector<DBColumnDisplayInfo> condcols = new Vector<DBColumnDisplayInfo>();
			for (SimpleQueryColumn c : model.getQueryConfig().getSimpleQuerycolumns()) {
				if (c.getInfo() != null)
					condcols.add(c.getInfo().copy());
			}
			DesignablePanel condpane = new DesignablePanel(compname + "_cond");
			condpane.createFromDbmodelNew(new DBTableModel(condcols));
			search.setCondpane(condpane);
			CompCreatBase.onTablecompBase(model, search);
			search.getTable().setReadonly(true);
			comp = search;
		} else if (type.equals("树")) {
			TreeComp tree = new TreeComp();
			tree.dbmodel = new DBTableModel(model.getInfos());
			model.process(tree.dbmodel);
			tree.codecolname = model.getCodecolname();
			tree.titlecolname = model.getTitlecolname();
			tree.setEditcomp(new TreecompPane(model, tree));
			comp = tree;
		} else {
			Tablecomp table = new Tablecomp();
			table.compname = compname;
			CompCreatBase.onTablecompBase(model, table);
			table.loadAdvanceprop();
			comp = table;
		}
		comp.compname = model.getCompname();
		comp.comptype = type;
		comp.compdesc = model.getCompdesc();
		comp.title = model.getCompdesc();
		comp.dbtablename = model.getDbtablename();
		comp.dbviewname = model.getDbviewname();
		return comp;
	}

	/**
	 * The file of a component's form layout: comps/paneform/<元件名><postfix>.
	 */
	public static File getCompsavefile(String compname, String postfix) {
		return new File(new File("comps", "paneform"), compname + postfix);
	}
}
