/*
 * Edits permission rows in a table component (tcomp) and derives each row's ordernum from a code
 * in codedm plus a two-digit suffix. codedm is loaded from the t_sys_operate_menu_dtl table when
 * the page is initialised. It is loaded again after the SETCODE dialog closes, so later lookups
 * see any codes set there. Editing authmenuname or a bare ordernum, and every row change, rebuilds
 * ordernum from the row's prodname.modulename.opgroupname key. New rows copy those three fields
 * from the row above.
 */
package com.callebex.tfn.common.funcauth;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.smart.controller.QTEditmodeController;
import com.callebex.tfn.common.VisiablepageDlg;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

import org.apache.log4j.Category;

public class FuncAuthController extends QTEditmodeController {
	Category logger = Category.getInstance(this.getClass());
	private static String SETCODE = "指定编码";

	private DBTableModel codedm;
	/**
	 * For SETCODE, initCodeDm runs after setVisible returns, reloading the codes whether or not
	 * the dialog was affirmed. The superclass only sees the command when the dialog result is
	 * RESULT_AFFIRMED. Every other command goes straight to the superclass.
	 */
	protected void onKeycmdHandler(String cmd) {
		if (cmd.equals(SETCODE)) {
			Pagedefine page = Pagefactory
					.createPage("系统管理.功能授权指定编码");
			VisiablepageDlg dlg = new VisiablepageDlg(page, true);
			dlg.pack();
			dlg.setVisible(true);
			initCodeDm();
			if (dlg.getDialogResult() != VisiablepageDlg.RESULT_AFFIRMED) {
				return;
			} 
		}
		super.onKeycmdHandler(cmd);
	}
	
	/**
	 * Loads codedm before the superclass initialisation, because every handler below searches it.
	 */
	public int doInitialPage() {
		initCodeDm();
		tcomp.filterAccountset(false);
		return super.doInitialPage();
	}

	/**
	 * On failure the error is shown and codedm keeps its previous value, which is null on the
	 * first call.
	 */
	private void initCodeDm() {
		RemoteSelectHelper re= new RemoteSelectHelper("t_sys_operate_menu_dtl");
		try {
			codedm = re.select();
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError(e.getMessage());
		}
	}
	
	
	
	protected int onItemchangedAfter(ISppaneComponent eventcomp,
			int row, String colname, String value) {
		// A chosen action name is normalised to start with 能否 and written back, then mapped to a
		// fixed suffix. For example, 新增 under code 10.02 becomes 能否新增 and ordernum 10.02.02, and a
		// name not in the list gets .11.
		if (colname.equals("authmenuname")) {
			// An empty name returns 0 at once and skips the superclass handler.
			if (value.equals(""))
				return 0;
			if (!value.contains("能否")) {
				value = "能否" + value;
				tcomp.setItemvalue(row, "authmenuname", value);
			}
			// The name index is rebuilt before each search for the row's
			// prodname.modulename.opgroupname key. If nothing matches, ordernum is left unchanged
			// and the superclass is skipped.
			codedm.createIndex(new String[] { "name" });
			String prodname = tcomp.getItemvalue(row, "prodname");
			String modulename = tcomp.getItemvalue(row, "modulename");
			String opgroupname = tcomp.getItemvalue(row, "opgroupname");
			String name = prodname + "." + modulename + "." + opgroupname;
			int[] frs = codedm.searchByindex(new String[] { name });
			if(frs == null || frs.length==0){				
				return 0;
			}
			// Only the first matching code row is used.
			int fr = frs[0];
			String orders = codedm.getItemValue(fr, "code");
			//还需要后面的2级别
			if ("能否查看".equals(value)) {
				orders += ".01";
			} else if ("能否新增".equals(value)) {
				orders += ".02";
			} else if ("能否删除".equals(value)) {
				orders += ".03";
			} else if ("能否修改".equals(value) || "能否编辑".equals(value)) {
				orders += ".04";
			} else if ("能否启用".equals(value)) {
				orders += ".05";
			} else if ("能否停用".equals(value)) {
				orders += ".06"; 
			} else if ("能否导入".equals(value)) {
				orders += ".40";
			} else if ("能否导出".equals(value)) {
				orders += ".41";
			} else if ("能否打印".equals(value)) {
				orders += ".50";
			}

			else if ("能否复制".equals(value)) {
				orders += ".05";
			} else if ("能否审核".equals(value)) {
				orders += ".06";
			} else if ("能否弃审".equals(value)) {
				orders += ".07";
			}

			else {
				orders += ".11";
			}
			tcomp.setItemvalue(row, "ordernum", orders);
			tcomp.dataChanged(row);
		}
		// A typed ordernum without a dot is treated as a bare suffix: it is padded to two digits
		// and prefixed with the group code. For example, 7 under code 10.02 becomes 10.02.07, and
		// an empty entry becomes 10.02.0. Values that already contain a dot are kept as typed.
		if (colname.equals("ordernum") && value.indexOf(".") < 0) {
			codedm.createIndex(new String[] { "name" });
			String prodname = tcomp.getItemvalue(row, "prodname");
			String modulename = tcomp.getItemvalue(row, "modulename");
			String opgroupname = tcomp.getItemvalue(row, "opgroupname");
			String name = prodname + "." + modulename + "." + opgroupname;
			int[] frs = codedm.searchByindex(new String[] { name });
			if(frs == null || frs.length==0){				
				return 0;
			}
			int fr = frs[0];			
			String beforecode = codedm.getItemValue(fr, "code");
			if (value.length() < 2) {
				value = "0" + value;
			}
			String orders = beforecode + "." + value;
			tcomp.setItemvalue(row, "ordernum", orders);
			tcomp.dataChanged(row);
		}
		return super.onItemchangedAfter(eventcomp, row, colname, value);
	}

	@Override
	public boolean isAuthCheck() {
		return false;
	}

	/**
	 * On each row change the ordernum of the newly current row is rebuilt from codedm and its
	 * authmenuname. This recognises a few more names than onItemchangedAfter does.
	 */
	protected int onRowchangedAfter(ISppaneComponent eventcomp,
			int orirow, int row) {
		tcomp.stopEdit();
		String curorders = tcomp.getItemvalue(row, "ordernum");
		
		codedm.createIndex(new String[] { "name" });
		String prodname = tcomp.getItemvalue(row, "prodname");
		String modulename = tcomp.getItemvalue(row, "modulename");
		String opgroupname = tcomp.getItemvalue(row, "opgroupname");
		String name = prodname + "." + modulename + "." + opgroupname;
		int[] frs = codedm.searchByindex(new String[] { name });
		if(frs == null || frs.length==0){				
			return 0;
		}
		int fr = frs[0];		
		String orders = codedm.getItemValue(fr, "code");
		String value = tcomp.getItemvalue(row, "authmenuname");
		if ("能否查看".equals(value)) {
			orders += ".01";
		} else if ("能否新增".equals(value)) {
			orders += ".02";
		} else if ("能否删除".equals(value)) {
			orders += ".03";
		} else if ("能否修改".equals(value) || "能否编辑".equals(value)) {
			orders += ".04";
		} else if ("能否启用".equals(value)) {
			orders += ".05";
		} else if ("能否停用".equals(value)) {
			orders += ".06";
		} else if ("能否禁用".equals(value)) {
			orders += ".06";
		} else if ("能否反启用".equals(value)) {
			orders += ".06";
		} else if ("能否导入".equals(value)) {
			orders += ".40";
		} else if ("能否导出".equals(value)) {
			orders += ".41";
		} else if ("能否打印".equals(value)) {
			orders += ".50";
		} else if ("能否复制".equals(value)) {
			orders += ".05";
		} else if ("能否审核".equals(value)) {
			orders += ".06";
		} else if ("能否弃审".equals(value)) {
			orders += ".07";
		} else if ("能否打印".equals(value)) {
			orders += ".50";
		} else {
			// For a name not in the list, the suffix after the last dot of the current ordernum is
			// kept, 99 is reset to 11, and an empty ordernum gets 11. For example, current
			// 10.02.08 under code 10.03 gives 10.03.08. A value without a dot is taken whole as
			// the suffix.
			if (curorders.length() == 0) {
				orders += ".11";
			} else {
				String num = curorders.substring(curorders.lastIndexOf(".") + 1);
				if (num.equals("99"))
					num = "11";
				orders += "." + num;
			}
		}
		tcomp.setItemvalue(row, "ordernum", orders);
		tcomp.dataChanged(row);
		return super.onRowchangedAfter(eventcomp, orirow, row);
	}

	/**
	 * The row returned by tcomp.getRow() gets checkversion 0. Unless it is row 0, it also takes
	 * the product, module and group of the row before it, so its code lookup key matches that
	 * neighbour.
	 */
	protected int onAddedAfter(ISppaneComponent eventcomp,
			CompEventDefine event) {
		int row = tcomp.getRow();
		tcomp.setItemvalue(row, "checkversion", "0");
		if(row>0){
			String prodname = tcomp.getItemvalue(row-1, "prodname");
			String modulename = tcomp.getItemvalue(row-1, "modulename");
			String opgroupname = tcomp.getItemvalue(row-1, "opgroupname");
			tcomp.setItemvalue(row, "prodname",prodname);
			tcomp.setItemvalue(row, "modulename",modulename);
			tcomp.setItemvalue(row, "opgroupname",opgroupname);
		}
		return super.onAddedAfter(eventcomp, event);
	}

	
}
