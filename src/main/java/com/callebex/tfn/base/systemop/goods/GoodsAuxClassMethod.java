/*
 * Adds a goods-table method that, on the send-request command event, saves auxiliary classes
 * chosen for the selected goods row. The installMethod call resolves the configured table
 * component and subscribes to that event. On each event the handler reads the row's goodsid, gets
 * the chosen classes from a multi-select dialog and sends both to the server in one request. On a
 * "+OK" reply it writes the returned auxnames into the row's auxname column and refreshes that
 * row.
 */
package com.callebex.tfn.base.systemop.goods;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.base.hov.GoodsAuxClassMultHov;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;

import javax.swing.JPanel;

import org.apache.log4j.Category;

/**
 * 指定某种商品辅助大类的方法
 * 
 */
public class GoodsAuxClassMethod extends CompmethodDefine {
	Category logger = Category.getInstance(GoodsAuxClassMethod.class);
	private static final String method_name = "系统:指定货品辅助大类方法";
	private static final String param_tablecomp = "货品表格元件";
	public GoodsAuxClassMethod() { 
		super(method_name);
		// The one parameter holds the name of the goods table component, which installMethod looks
		// up.
		addParam(new CompnameParam(param_tablecomp));
	}
	public String getDesc() {
		return "指定货品辅助大类";
	} 
	public JPanel setupParamUI(SpcompManager compmgr,
			IParamsetupListener listener, String paramname) {
		// Only the table-component parameter has a setup pane; any other name returns null.
		if (paramname.equals(param_tablecomp)) {
			SelectcompnamePane pane=new SelectcompnamePane(compmgr,listener,
					getParam(paramname), null);
			 
			return pane;
		}
		return null;
	}
	/**
	 * Set by installMethod, and onCompevent dereferences it, so a successful install must come
	 * first.
	 */
	private ISppaneComponent comp = null;

	public int installMethod(ISpCompmanager compmgr) {
		comp = compmgr.getComp(getParamvalue(param_tablecomp));
		if (comp == null) {
			logger.error("找不到元件" + param_tablecomp);
			// On -1 no related component is added and no event listener is installed.
			return -1;
		}
		addRelatecomp(comp);
		compmgr.installCompeventListener("命令:发送请求",
				"", this);
		return 0;
	}

	public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
		String eventname = event.getEventname();
		if (eventname.equals("命令:发送请求")) {
			int row=comp.getRow();
			// A negative row means no goods is selected, so no dialog is shown and no request is
			// sent.
			if (row<0){
				ErrorManager.showError("请先指定货品再指定货品属性");
				return -1;
			}
			 
			String goodsid = comp.getItemvalue(comp.getRow(), "goodsid");

			DBTableModel dbtable = onaddGoodsAuxClass(goodsid);
			// A dialog result with zero rows stops here, and nothing is sent to the server.
			if (dbtable.getRowCount() == 0)
				return -1;
			ParamCommand pc = new ParamCommand();
			pc.addParam("goodsid", goodsid);

			DataCommand dc = new DataCommand();
			dc.setDbmodel(dbtable);

			ClientRequest req = new ClientRequest(
					"Base:保存货品辅助属性明细");
			// The request carries the goodsid parameters first and the chosen rows second.
			req.addCommand(pc);
			req.addCommand(dc);

			ServerResponse resp = null;
			try {
				resp = SendHelper.sendRequest(req);
				String cmd = resp.getCommand();
				if (cmd.startsWith("+OK")) {
					// The reply's command at index 1 is expected to be a ParamCommand with
					// auxnames, which goes into the row read before the dialog opened.
					ParamCommand pc2= (ParamCommand)resp.commandAt(1);
					String auxnames=pc2.getValue("auxnames");
					comp.setItemvalue(row, "auxname", auxnames);
					comp.dataChanged(row);
					return 0;
				} else {
					ErrorManager.showError(resp.getCommand());
					return -1;
				}
			} catch (Exception e) {
				e.printStackTrace();
				ErrorManager.showError("保存货品辅助属性明细失败:" + e.getMessage());
				return -1;
			}
		
		 
		}
		// Events other than the send request are ignored.
		return 0;
 
	}
	private DBTableModel onaddGoodsAuxClass(String goodsid) {
	 
		GoodsAuxClassMultHov goodhov = new GoodsAuxClassMultHov();
		goodhov.setOtherwheres("");
		goodhov.showDialog(null, "选择货品辅助大类");
		DBTableModel dbmodel = goodhov.getResult();
		return dbmodel;
	}
	public static void main(String[] args) {
		 GoodsAuxClassMethod m=new GoodsAuxClassMethod();
		 CompmethodFactory.registryMethod(m);
	}

}
