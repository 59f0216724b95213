/*
 * Resolves a lot number for one goods item and writes it into pdlotno on row 0 of the given table
 * model. setLotno looks up t_busi_lot by lot number pattern and goods id. When nothing matches, it
 * offers to create the lot on the server; when something matches, it opens the lot picker instead.
 * Declining, cancelling or a failed creation each clear pdlotno. accountProdate works a production
 * date back from an expiry date, and accountLotsortno turns a production date into a digits-only
 * sort number.
 */
package com.callebex.tfn.pd.task;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.base.hov.LotHov;
import com.callebex.tfn.base.tfnhelper.LotHelper.LotnoCreateDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Category;

/**
 * 根据所选的goodsid和表格上的批号用于判断是否生成批号
 */

public class TaskLotHelper {
	
	Category logger = Category.getInstance(TaskLotHelper.class);
	
	private DBTableModel dbmodel = null; //表格对象
	
	private String curlotno = "";  //当前选择的批号
	private String goodsid = ""; //当前选择的货品ID
	
	/**
	 * 构造方法
	 * @param dbmodel
	 * @param curlotno
	 * @param goodsid
	 */
	public TaskLotHelper(DBTableModel dbmodel,String curlotno ,String goodsid){
		this.dbmodel = dbmodel;
		this.curlotno = curlotno;
		this.goodsid = goodsid;
	}
	
	
	/** 批号选择或生成*/
	public  void setLotno() {
		DBTableModel model = null;
		if(goodsid != null && !goodsid.equals("")){
			//批号检测
			RemoteSelectHelper sh = new RemoteSelectHelper("t_busi_lot");
			sh.addparam("lotno", "like ", curlotno, RemoteSelectHelper.VARCHAR);
			sh.addparam("goodsid", "=", goodsid, RemoteSelectHelper.NUMBER);
			try {
				model = sh.select(0,1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(model == null||model.getRowCount() == 0){
				//判断是否新增批号
				LotnoCreateDialog dialog = new LotnoCreateDialog(null,"你输入的批号不存在，是否自动生成批号？",goodsid,curlotno);
				dialog.pack();
				dialog.setVisible(true);
				boolean confirm = dialog.isConfirm();
				if (confirm == false) {
					dbmodel.setItemValue(0, "pdlotno", "");
					return;
				}
				ParamCommand pc = new ParamCommand ();
				// The dialog fills pc first, and it must supply a prodate of at least 10
				// characters for accountLotsortno. goodsid and lotno are added after it.
				dialog.setParamValue(pc);
				ClientRequest req = new ClientRequest();
				req.addCommand(new StringCommand("BASE:自动生成批号"));
				pc.addParam("goodsid",goodsid);
				pc.addParam("lotno", curlotno);
				String lotsortno = accountLotsortno(pc.getValue("prodate"));//生成批号排序
				pc.addParam("lotsortno", lotsortno);
				req.addCommand(pc);
				ServerResponse resp = null;
				try {
					resp = SendHelper.sendRequest(req);
				} catch (Exception e) {
					e.printStackTrace();
					ErrorManager.showError("提示" + e.getMessage());
					dbmodel.setItemValue(0, "pdlotno", "");
					return;
				}
				// Command 0 of the reply is the status text; on "+OK", command 1 carries the
				// generated lotno.
				StringCommand sc = (StringCommand) resp.commandAt(0);
				if (sc.getString().startsWith("+OK")){
					ParamCommand pc1 = (ParamCommand) resp.commandAt(1);
					dbmodel.setItemValue(0, "pdlotno", pc1.getValue("lotno"));
				}else{
					ErrorManager.showError("提示" + sc.getString());
					dbmodel.setItemValue(0, "pdlotno", "");
				}				
			}else{
				onLotHovDlg();
			}			
		 }else{
			  ErrorManager.showError("提示:请先输入货品信息!");
		 }
	}
	
	/**
	 * 以下为调出批号帮助清单窗口
	 */
	
	private void onLotHovDlg() {
		LotHov hov = new LotHov();
		// goodsid is joined directly into the filter text given to the picker.
		DBTableModel result = hov.showDialog(null,"选择批号","lotno",curlotno,"goodsid = "+goodsid);
		if(result == null){
			dbmodel.setItemValue(0, "pdlotno", "");
			return;
		}
		else 
			dbmodel.setItemValue(0, "pdlotno",result.getItemValue(0, "lotno") );
	}
	/**
	 * 由失效日期和有效期限计算商品的生产日期
	 */
	public static String accountProdate(String invaliddate, String validperiod,
			String periodunit) {
		String prodate = "";
		// Only the first 10 characters, yyyy-MM-dd, are used. Shorter input throws, and a parse
		// failure returns "".
		invaliddate = invaliddate.substring(0, 10);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date d = null;
		try {
			d = sdf.parse(invaliddate);
		} catch (Exception e) {
			e.printStackTrace();
			return prodate;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);
		// The period is subtracted, then one day is added. For example, 3 with "日" ends two days
		// before the expiry date. Any other unit returns "", and a non-numeric validperiod throws
		// NumberFormatException.
		if ("年".equals(periodunit)) {
			calendar.add(Calendar.YEAR, -Integer.parseInt(validperiod));
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			Date date = calendar.getTime();
			prodate = sdf.format(date);
		} else if ("月".equals(periodunit)) {
			calendar.add(Calendar.MONTH, -Integer.parseInt(validperiod));
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			Date date = calendar.getTime();
			prodate = sdf.format(date);
		} else if ("日".equals(periodunit)) {
			calendar.add(Calendar.DAY_OF_YEAR, -Integer.parseInt(validperiod));
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			Date date = calendar.getTime();
			prodate = sdf.format(date);
		}
		return prodate;
	}
	/**
	 * 由生产日期去掉分隔符得到批号排序号
	 */
	public String accountLotsortno (String prodate){
		// Keeps the yyyy-MM-dd part and drops the dashes, giving yyyyMMdd.
		prodate = prodate.substring(0,10);
		String[] no = prodate.split("-");
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i<no.length; i++ )
			sb.append(no[i]);
		return sb.toString();
	}
}
