/*
 * Shows business vouchers one at a time from a list model handed in by setVouchermdm. It uses the
 * same command dispatch as the plain read view but has no business-document command. The current
 * position lives in voucherrow: getSingVoucherid moves it for first, previous, next and last and
 * returns that row's "voucherid" for onSing to display, while at either end it shows a message and
 * returns an empty id. setVouchermdm must run before any navigation command, since
 * getSingVoucherid reads vouchermdm.
 */
package com.callebex.tfn.gl.client.voucher.component;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;

import java.util.HashMap;

import org.apache.log4j.Category;

/**
 *	总账·业务凭证查看
 */
public class VoucherReadmodelComp extends VoucherComp{
    Category        logger  = Category.getInstance(VoucherReadmodelComp.class);
    
    public static final String COMPNAME           = "总账.业务凭证查看元件";
    
	protected HashMap<String,String> cmdmap = new HashMap<String,String>();
	protected DBTableModel vouchermdm = null;
	/**
	 * Row of vouchermdm now shown; -1 until setVouchermdm sets it.
	 */
	int		voucherrow=-1;
	
	public VoucherReadmodelComp() {
		compname =COMPNAME;
		comptype = "表格";
		compdesc = "总账.业务凭证查看元件";
		initComp();
		loadCmdmap();
	}
	public static VoucherReadmodelComp createComp(){
		VoucherReadmodelComp comp = new VoucherReadmodelComp();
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
	}
	
	public int onEventHandle(CompEventDefine event) {
		String eventname = event.getEventname();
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
			}
			return 0 ;
		}
		return super.onEventHandle(event);
	}
	/***
	 * 初始化业务凭证列表
	 * @param vouchermdm
	 * @param beginrow
	 */
	public void setVouchermdm(DBTableModel vouchermdm, int beginrow) {
		this.vouchermdm = vouchermdm;
		// beginrow is used as a row index of vouchermdm, both to read the first voucherid and as
		// the starting position.
		String voucherid = vouchermdm.getItemValue(beginrow, "voucherid");
		onSing(voucherid);
		voucherrow  =  beginrow;
	}
	/**
	 * flag 1 to 4 selects first, previous, next or last; any other value returns an empty id and
	 * leaves voucherrow unchanged. Example with 5 rows and voucherrow 2: flag 2 reads row 1, flag
	 * 3 row 3, flag 4 row 4; from voucherrow 4, flag 3 or 4 shows the last-voucher message
	 * instead.
	 */
	protected String getSingVoucherid(int flag) {
		String newvoucherid="";
		if(flag ==1 ){//首张
			// Only an exact position of 0 counts as already first.
			if( voucherrow == 0){
				ErrorManager.showError("已经是第一张凭证！");
				return "";
			}
			newvoucherid = vouchermdm.getItemValue(0, "voucherid");
			this.voucherrow = 0; 
			return newvoucherid;
			
		}else if(flag ==2 ){//上一张
			if( voucherrow == 0){
				ErrorManager.showError("已经是第一张凭证！");
				return "";
			}
			int fr = voucherrow - 1;
			newvoucherid = vouchermdm.getItemValue(fr, "voucherid");
			this.voucherrow = fr; 
			return newvoucherid;
			
		}else if(flag ==3 ){//下一张
			int rowcount = vouchermdm.getRowCount();
			if( voucherrow == rowcount-1){
				ErrorManager.showError("已经是最后一张凭证！");
				return "";
			}
			int fr = voucherrow + 1;
			newvoucherid = vouchermdm.getItemValue(fr, "voucherid");
			this.voucherrow = fr; 
			return newvoucherid;
			
		}else if(flag ==4 ){//末张
			//判断是否已经是最后一张了
			int rowcount = vouchermdm.getRowCount();
			if( voucherrow == rowcount-1){
				ErrorManager.showError("已经是最后一张凭证！");
				return "";
			}
			newvoucherid = vouchermdm.getItemValue(rowcount-1, "voucherid");
			this.voucherrow = rowcount-1; 
			return newvoucherid;
			
		}
		return "";
	}
	@Override
	public int getVoucherStatus() {
		return VoucherBaseComp.READ_VOUCHER;
	}
	public static Compbase createComp_2() {
		return createComp();
	}
	
}
