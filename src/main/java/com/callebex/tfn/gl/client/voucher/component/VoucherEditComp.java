/*
 * Builds the general-ledger voucher editing component and turns its command requests into calls to
 * the base class's action methods. The constructor sets the component's name, type and
 * description, runs initComp, and then fills cmdmap. getHanldeMap hands cmdmap out as the set of
 * commands to intercept, each paired with its permission constant. onEventHandle picks an action
 * from the 事件名 parameter of a "命令:发送请求" event. Page initialization first checks whether the
 * voucher's accounting period is closed and refuses to open the editor if it is.
 */
package com.callebex.tfn.gl.client.voucher.component;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.CompFactory;
import com.callebex.tpexp.tpclient.component.Compbase;

import java.util.HashMap;

import org.apache.log4j.Category;

public class VoucherEditComp extends VoucherBaseComp {

	Category logger = Category.getInstance(VoucherEditComp.class);

	public static final String COMPNAME = "总账.凭证编辑";

	
	
	/**
	 * Maps each intercepted command name to a permission constant, and is filled by loadCmdmap.
	 */
	protected HashMap<String, String> cmdmap = new HashMap<String, String>();
	public VoucherEditComp(){
		compname = COMPNAME;
		comptype = "表格";
		compdesc = "总账凭证";
		initComp();
		loadCmdmap();
	}
	/**
	 * 创建组件实例
	 * 
	 * @return 新的凭证编辑组件
	 */
	public static VoucherEditComp createComp() {
		VoucherEditComp comp = new VoucherEditComp();
		return comp;
	}

	

	/**
	 * Registers this class with CompFactory under COMPNAME as a 表格 component.
	 */
	public static void main(String args[]) {
		CompFactory.registryNewcompinfo(VoucherEditComp.COMPNAME, "表格",
				"总账.凭证编辑", VoucherEditComp.class.getName());
	}

	protected void loadCmdmap() {
		// Clearing first means a repeated call rebuilds the map instead of adding to what is
		// already there.
		cmdmap.clear();
		cmdmap.put("凭证制单", AuthConstant.bution_vouadd);
		cmdmap.put("调用常用凭证", AuthConstant.bution_vouadd);
		cmdmap.put("生成常用凭证", AuthConstant.bution_vouadd);
		cmdmap.put("插入分录", AuthConstant.bution_vouadd);
		cmdmap.put("删除分录", AuthConstant.bution_vouadd);
		cmdmap.put("编辑分录", AuthConstant.bution_vouadd);
		cmdmap.put("凭证保存", AuthConstant.bution_vouadd);
		cmdmap.put("现金流量", AuthConstant.bution_vouadd);
		cmdmap.put("暂存", AuthConstant.bution_vouadd);
		cmdmap.put("查询暂存", AuthConstant.bution_vouadd);
		cmdmap.put("首张", AuthConstant.button_view);
		cmdmap.put("上一张", AuthConstant.button_view);
		cmdmap.put("下一张", AuthConstant.button_view);
		cmdmap.put("末张", AuthConstant.button_view);
		cmdmap.put("由余额表生成", AuthConstant.bution_vouadd);
		
		// These three commands are intercepted too, but they map to an empty string instead of a
		// permission constant.
		cmdmap.put("批注", "");
		cmdmap.put("打印", "");
		cmdmap.put("计算器", "");
	}

	
	/*
	 * 判断哪些事件需要进行拦截
	 *	该map返回的是命令名称和权限名称的对应
	 */
	@Override
	public HashMap<String, String> getHanldeMap() {
		return cmdmap;
	}

	@Override
	public int onEventHandle(CompEventDefine event) {
		String eventname = event.getEventname();
		// Only 凭证保存 passes its handler's result back. Every other key, including one that matches
		// no branch, returns 0 and never reaches super.
		if (eventname.equals("命令:发送请求")) {
			String key = event.getParamvalue("事件名");
			if (key.equals("凭证制单")) {
				onAdd();
			}else if (key.equals("凭证保存")) {
				return onSave();
			}else if (key.equals("插入分录")) {
				onAddsub();
			} else if (key.equals("删除分录")) {
				onDelsub();
			} else if (key.equals("编辑分录")) {
				onEditsub();
			} else if (key.equals("现金流量")) {
				onCashflow();
			} else if (key.equals("暂存")) {
				onTempSave();
			} else if(key.equals("查询暂存")){
				onQueryTemp();
			}else if (key.equals("首张")) {
				onFirst();
			} else if (key.equals("上一张")) {
				onPrev();
			} else if (key.equals("下一张")) {
				onNext();
			} else if (key.equals("末张")) {
				onLast();
			} else if (key.equals("由余额表生成")) {
				onBalanceToEntry();
			} else if (key.equals("批注")) {
				onFootNote(false);
			} else if (key.equals("打印")) {
				onPrint();
			}else if(key.equals("调用常用凭证")){
				onGetCommon();
			}else if(key.equals("生成常用凭证")){
				onToCommon();
			}else if(key.equals("计算器")){
				onCalc();
			}
			return 0;
		} else if (eventname.equals("页面初始化后")) {
			return onPage();
		} else if (eventname.equals("命令:关闭前")) {
			return onClose();
		}

		return super.onEventHandle(event);
	}


	@Override
	protected int onPage() {
		// Looks up the closing record for the voucher's account set, year and month. If the query
		// throws, dm stays null and the period counts as open.
		RemoteSelectHelper rsh = new RemoteSelectHelper("T_SYS_PERIOD_CHECKOUT");
		rsh.addparam("accountsetid", maineditor.voucherobject.getAccountsetid());
		rsh.addparam("accyear", maineditor.voucherobject.getAccyear());
		rsh.addparam("accmonth", maineditor.voucherobject.getAccmonth());
		DBTableModel dm=null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(dm!=null&&dm.getRowCount()>0){
			String checkout = dm.getItemValue(0,"checkout");
			// A checkout value of "1" means the period is closed. The method shows the error and
			// returns -100 without calling super.onPage.
			if(checkout.equals("1")){
				ErrorManager.showError(
						"期间:"+maineditor.voucherobject.getAccyear()+"-"+maineditor.voucherobject.getAccmonth()+
						" "+"已经结账，不能编辑凭证！");
				return -100;
			}
		}
		return super.onPage();
	}

	/**
	 * Same instance as createComp, returned as the Compbase type.
	 */
	public static Compbase createComp_2() {
		return createComp();
	}
	
}
