/*
 * A voucher component that sits in a dialog page, maps command names to permission constants and
 * dispatches request events to the inherited handlers. After a save it reports the result to the
 * attached dialog, so setModalityDlg must be called before any save runs. Parameters given through
 * setOtherPc are returned by getOtherParam, and that value stays null until the setter is called.
 */
package com.callebex.tfn.gl.client.voucher.modality;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.tfn.gl.client.voucher.component.VoucherBaseComp;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.CompFactory;
import com.callebex.tpexp.tpclient.component.Compbase;

import java.util.HashMap;

import org.apache.log4j.Category;

public class VoucherModalityComp extends VoucherBaseComp {
	Category logger = Category.getInstance(VoucherModalityComp.class);
	public static final String COMPNAME = "总账.机制凭证元件";
	protected HashMap<String, String> cmdmap = new HashMap<String, String>();
	private VoucherModalityDlg dlg = null;

	public VoucherModalityComp() {
		super();
		compname = VoucherModalityComp.COMPNAME;
		comptype = "表格";
		compdesc = "机制凭证元件";
		initComp();
		loadCmdmap();
	}

	public static VoucherModalityComp createComp() {
		VoucherModalityComp comp = new VoucherModalityComp();
		return comp;
	}

	/**
	 * Only registers this class with the component factory under its name, type and page name, and
	 * opens no window.
	 */
	public static void main(String[] args) {
		CompFactory.registryNewcompinfo(VoucherModalityComp.COMPNAME, "表格",
				"总账.机制凭证", VoucherModalityComp.class.getName());
	}

	/**
	 * Keys are command names and values are permission constants; three entry commands share the
	 * same add permission, and save maps to an empty string.
	 */
	protected void loadCmdmap() {
		cmdmap.clear();
		cmdmap.put("插入分录", AuthConstant.bution_vouadd);
		cmdmap.put("删除分录", AuthConstant.bution_vouadd);
		cmdmap.put("编辑分录", AuthConstant.bution_vouadd);
		cmdmap.put("凭证保存", "");
		cmdmap.put("现金流量", AuthConstant.button_voucash);
		cmdmap.put("由余额表生成", AuthConstant.bution_vouadd);
	}

	/**
	 * Returns the map itself, so a caller that changes it changes this component's mappings.
	 */
	public HashMap<String, String> getHanldeMap() {
		return cmdmap;
	}

	public int onEventHandle(CompEventDefine event) {
		String eventname = event.getEventname();
		// For request commands only save returns its own result, while every other key, including
		// unknown ones, returns 0 after its handler, if any, runs.
		if (eventname.equals("命令:发送请求")) {
			String key = event.getParamvalue("事件名");
			if (key.equals("凭证保存")) {
				return onSave();
			}else if (key.equals("插入分录")) {
				onAddsub();
			} else if (key.equals("删除分录")) {
				onDelsub();
			} else if (key.equals("编辑分录")) {
				onEditsub();
			}  else if (key.equals("现金流量")) {
				onCashflow();
			}  else if (key.equals("暂存")) {
				onTempSave();
			} else if (key.equals("查询暂存")) {
				onQueryTemp();
			} else if (key.equals("首张")) {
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
			}

			return 0;
		} else if (eventname.equals("页面初始化后")) {
			return onPage();
		} else if (eventname.equals("命令:关闭前")) {
			return onClose();
		} 
		// Events other than the three named here are handled by the base class.
		return super.onEventHandle(event);
	}


	protected int onSave() {
		// The base save result is forwarded to the dialog, which closes itself on 0, so a dialog
		// must be attached first or this call throws a NullPointerException.
		int i = super.onSave();
		dlg.setSaveResult(i);
		return i;

	}

	public void setModalityDlg(VoucherModalityDlg _dlg) {
		this.dlg = _dlg;

	}
	//记录外部传入的构成机制凭证元件的参数信息
	ParamCommand pc = null;
	@Override
	public ParamCommand getOtherParam() {
		return pc;
	}

	public void setOtherPc(ParamCommand pc) {
		this.pc = pc;	
		
	}
	
	/**
	 * Builds the same component as createComp but returns it as Compbase.
	 */
	public static Compbase createComp_2() {
		return VoucherModalityComp.createComp();
	}
}
