package com.callebex.tpexp.tpclient.hov;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.ste.Hovdefine;
import com.callebex.tpexp.tpclient.component.CompModel;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Attaches help look-ups (hov) to columns.
 */
public class CompHovHelp {

	/**
	 * The column's look-up is the class hovclassname on its column colname; map pairs each
	 * look-up column with the model column its value fills. comptype ("table" or "card") is the
	 * kind of component the column is shown in.
	 */
	public void SetColHov(DBColumnDisplayInfo col, String colname, String hovclassname, HashMap<String, String> map,
			String comptype) {
		Hovdefine hovdef = new Hovdefine(hovclassname, colname);
		if (map != null) {
			for (Map.Entry<String, String> e : map.entrySet())
				hovdef.putColpair(e.getKey(), e.getValue());
		}
		col.setHovdefine(hovdef);
	}

	/**
	 * Attaches the look-ups the component model declares ("帮助=类:帮助列:帮助列>列;...") to the
	 * columns of dm, and returns dm.
	 */
	public DBTableModel SetcompHov(DBTableModel dm, CompModel compmodel) {
		if (dm == null || compmodel == null)
			return dm;
		String comptype = compmodel.getComptype().equals("卡片") ? "card" : "table";
		for (Map.Entry<String, String> e : compmodel.getHovs().entrySet()) {
			DBColumnDisplayInfo col = dm.getColumninfo(e.getKey());
			if (col == null)
				continue;
			String[] parts = e.getValue().split(":", 3);
			// in the order written: a look-up fills and announces its columns in that order
			HashMap<String, String> map = new LinkedHashMap<String, String>();
			if (parts.length > 2) {
				for (String pair : parts[2].split(";")) {
					int p = pair.indexOf(">");
					if (p > 0)
						map.put(pair.substring(0, p).trim(), pair.substring(p + 1).trim());
				}
			}
			SetColHov(col, parts.length > 1 ? parts[1] : e.getKey(), parts[0], map, comptype);
		}
		return dm;
	}
}
