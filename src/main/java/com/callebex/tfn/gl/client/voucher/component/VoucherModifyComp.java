/*
 * Defines the general-ledger voucher modification component and routes its request commands to the
 * inherited voucher actions. The constructor sets the name, type and description, runs initComp,
 * fills the command map and marks the component editable. onEventHandle dispatches "send request"
 * events on their "事件名" parameter, returns onClose for the before-close event, and passes every
 * other event to the superclass. getVoucherStatus always reports modify status, and main registers
 * the class with CompFactory under COMPNAME.
 */
package com.callebex.tfn.gl.client.voucher.component;

import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.CompFactory;
import com.callebex.tpexp.tpclient.component.Compbase;

import java.util.HashMap;

import org.apache.log4j.Category;

/**
 * 总账管理的凭证修改元件
 */

public class VoucherModifyComp extends VoucherComp {

	Category logger = Category.getInstance(VoucherEditComp.class);

	// 组件的名字
	public static final String COMPNAME = "总账.凭证修改元件";

	// 事件-命令对应映像
	protected HashMap<String, String> cmdmap = new HashMap<String, String>();

	public VoucherModifyComp() {
		compname = COMPNAME;
		comptype = "表格";
		compdesc = "总账凭证修改";
		// initComp runs before the command map is loaded and before the editor flag is set.
		initComp();
		loadCmdmap();
		setCompEditor(true);
	}

	public static VoucherModifyComp createComp() {
		VoucherModifyComp comp = new VoucherModifyComp();
		return comp;
	}

	protected void loadCmdmap() {
		cmdmap.clear();
		cmdmap.put("插入分录", "");
		cmdmap.put("删除分录", "");
		cmdmap.put("编辑分录", "");
		cmdmap.put("凭证保存", "");
		cmdmap.put("现金流量", "");
		cmdmap.put("首张", "");
		cmdmap.put("上一张", "");
		cmdmap.put("下一张", "");
		cmdmap.put("末张", "");
		cmdmap.put("批注", "");
		cmdmap.put("打印", "");
		cmdmap.put("生成常用凭证", "");
	}

	@Override
	public HashMap<String, String> getHanldeMap() {
		return cmdmap;
	}

	/**
	 * 命令入口
	 */
	@Override
	public int onEventHandle(CompEventDefine event) {
		String eventname = event.getEventname();
		if (eventname.equals("命令:发送请求")) {
			String key = event.getParamvalue("事件名");
			if (key.equals("凭证保存")) { // 保存
				// A nonzero save result is returned at once, so the synchronisation step only runs
				// after a successful save.
				int r =  onSave();
				if (r != 0) return r;
				onSynMgrcomp();
			} else if (key.equals("插入分录")) { // 插入分录
				onAddsub();
			} else if (key.equals("删除分录")) { // 删除分录
				onDelsub();
			} else if (key.equals("编辑分录")) { // 编辑分录
				onEditsub();
			} else if (key.equals("现金流量")) {// 录入或关联现金流量
				onCashflow();
			} else if (key.equals("首张")) { // 首张
				// getSingVoucherid takes 1 to 4 for first, previous, next and last.
				String voucherid = getSingVoucherid(1);
				onSing(voucherid);
			} else if (key.equals("上一张")) { // 上一张
				String voucherid = getSingVoucherid(2);
				onSing(voucherid);
			} else if (key.equals("下一张")) { // 下一张
				String voucherid = getSingVoucherid(3);
				onSing(voucherid);
			} else if (key.equals("末张")) { // 末张
				String voucherid = getSingVoucherid(4);
				onSing(voucherid);
			}  else if (key.equals("批注")) { // 批注
				onFootNote(false);
			} else if (key.equals("打印")) { // 打印
				onPrint();
			} else if (key.equals("生成常用凭证")) { // 生成常用凭证
				onToCommon();
			}
			// Every request except a failed save returns 0, including keys that match no branch.
			return 0;
		} else if (eventname.equals("命令:关闭前")) {
			return onClose();
		}
		return super.onEventHandle(event);
	}
	
	@Override
	public int getVoucherStatus(){
		return VoucherBaseComp.MODIFY_VOUCHER;
	}

	public static void main(String[] args) {
		// Registers the component's display name, type and class name with CompFactory.
		CompFactory.registryNewcompinfo(COMPNAME, "表格", "总账.凭证修改元件",
				"com.callebex.tfn.gl.client.voucher.component.VoucherModifyComp");
	}

	public static Compbase createComp_2() {
		return createComp();
	}
}
