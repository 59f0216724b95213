/*
 * Puts the read-only voucher view's commands into a handle map and routes each "命令:发送请求" event, by
 * its "事件名" parameter, to the inherited voucher handlers. The four navigation commands pass flags
 * 1 to 4 (first, previous, next, last) to getSingVoucherid and show the returned id through
 * onSing. Each other command calls one handler. Events with any other name fall through to
 * VoucherComp.
 */
package com.callebex.tfn.gl.client.voucher.component;

import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;

import java.util.HashMap;

import org.apache.log4j.Category;

/**
 *	总账·查看凭证
 */
public class VoucherReadComp extends VoucherComp{
    Category        logger  = Category.getInstance(VoucherReadComp.class);
    
    public static final String COMPNAME           = "总账.凭证查看元件";
    
	protected HashMap<String,String> cmdmap = new HashMap<String,String>();
	
	/**
	 * Field initializers run before this body, so cmdmap already exists when loadCmdmap fills it
	 * after initComp.
	 */
	public VoucherReadComp() {
		compname =COMPNAME;
		comptype = "表格";
		compdesc = "总账.凭证查看元件";
		initComp();
		loadCmdmap();
	}
	
	public static VoucherReadComp createComp(){
		VoucherReadComp comp = new VoucherReadComp();
     return comp;
	}
    
	public HashMap<String,String> getHanldeMap() {
		return cmdmap;
	}
    
	protected void loadCmdmap() {
		cmdmap.clear();
		cmdmap.put("首张", "");
		cmdmap.put("上一张", "");
		cmdmap.put("下一张", "");
		cmdmap.put("末张", "");
		cmdmap.put("核算", "");
		cmdmap.put("现金流量", "");
		cmdmap.put("批注", "");
		cmdmap.put("打印", "");
		cmdmap.put("查看业务单据", "");
	}
	
	public int onEventHandle(CompEventDefine event) {
		String eventname = event.getEventname();
		// Returns 0 for every request event, even one whose key matches no branch, so such events
		// never reach the superclass.
		if (eventname.equals("命令:发送请求")) {
			String key = event.getParamvalue("事件名");
			if (key.equals("首张")) {
				String voucherid = getSingVoucherid(1);
				onSing(voucherid);
			}else if (key.equals("上一张")) {
				String voucherid = getSingVoucherid(2);
				onSing(voucherid);				
			}else if (key.equals("下一张")) {
				String voucherid = getSingVoucherid(3);
				onSing(voucherid);			
			}else if (key.equals("末张")) {
				String voucherid = getSingVoucherid(4);
				onSing(voucherid);				
			}else if (key.equals("核算")) {
				onEditsub();
			}else if (key.equals("现金流量")) {
				onCashflow();
			}else if (key.equals("批注")) {
				onFootNote(false);
			}else if (key.equals("打印")) {
				onPrint();
			}else if (key.equals("查看业务单据")) {
				onReadBusiData();
			}
			return 0 ;
		}
		return super.onEventHandle(event);
	}

	@Override
	public int getVoucherStatus() {
		return VoucherBaseComp.READ_VOUCHER;
	}

	public static Compbase createComp_2() {
		return createComp();
	}
}
