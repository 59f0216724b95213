/*
 * Reverses the depreciation of the earliest open period for the user's account set. The period
 * comes from GdzcService.getGLMinCheckoutYM, and DepreService.genDepreData returns one row per
 * card. The first pass checks every depreciated card (depreflag "1" or "3") and refuses the whole
 * request if any one has a voucher or has been cleared. The second pass undoes each such card in
 * four places: the card itself, its earliest and latest changed records, and its balance row for
 * the period. getChangeid supplies the changed record ids, in ascending or descending changenum
 * order.
 */
package com.callebex.tfn.faserver.depre;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.faserver.gdzc.GdzcService;

import java.sql.Connection;

import org.apache.log4j.Category;

public class DepreBackDbprocess extends SmartBaseProcessor {
	Category logger=Category.getInstance(DepreBackDbprocess.class);

	protected String getSmartCommand() {
		return "FA:固定资产计提折旧回退";
	}

	protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
		// ym[0] holds the year and ym[1] the month; both also key the balance update below.
		String[] ym=GdzcService.getGLMinCheckoutYM(con, userinfo.getAccountsetid());
		String accyear=ym[0];
		String accmonth=ym[1];
		DBTableModel dm=DepreService.genDepreData(con, userinfo.getAccountsetid(), accyear, accmonth, false);
		String depreflag="";
		String deprevoucherflag="";
		String clearflag="";
		// Validation finishes before any update is issued, so a single blocked card stops the
		// request with nothing written.
		for(int row=0;row<dm.getRowCount();row++){
			depreflag=dm.getItemValue(row, "depreflag");
			if(depreflag.equals("1")||depreflag.equals("3")){
				deprevoucherflag=dm.getItemValue(row, "deprevoucherflag");
				if(deprevoucherflag.equals("1")){
					throw new Exception("计提折旧已经生成凭证，不能回退！");
				}
				clearflag=dm.getItemValue(row, "clearflag");
				if(clearflag.equals("1")){
					throw new Exception("资产已经清理，不能回退计提！");
				}
			}
		}
		String cardid="";
		String changeid="";
		String monthdeprevalue="";
		String localmonthwork="";
		for(int row=0;row<dm.getRowCount();row++){
			depreflag=dm.getItemValue(row, "depreflag");
			if(depreflag.equals("1")||depreflag.equals("3")){
				cardid=dm.getItemValue(row, "cardid");
				monthdeprevalue=dm.getItemValue(row, "monthdeprevalue");
				localmonthwork=dm.getItemValue(row, "localmonthwork");
				
				SqlUpdate update=new SqlUpdate();
				update.table=new SqlTable("t_fa_card");
				// columnaddvalue is given negated amounts built with sub("0", x). For example,
				// with monthdeprevalue 150 and localmonthwork 8, netvalue and netmoney each rise
				// by 150, alreadyvalue falls by 150.00, alreadywork falls by 8 and monthcount
				// falls by 1.
				update.columnvalue("depreflag", "0",0);
				update.columnvalue("monthdeprevalue", "0", 0);
				update.columnaddvalue("monthcount",DecimalHelper.sub("0", "1",0),0 );
				update.columnaddvalue("netvalue",monthdeprevalue,0);
				update.columnaddvalue("netmoney",monthdeprevalue,0);
				update.columnaddvalue("alreadywork", DecimalHelper.sub("0", localmonthwork,0),0);
				update.columnaddvalue("alreadyvalue",DecimalHelper.sub("0", monthdeprevalue,2) ,0);
				update.where("cardid", cardid);
				SqlapiFactory.getDefault().execUpdate(con, update);
				
				// false orders by changenum ascending, so this is the card's earliest changed
				// record; when the card has none, that update is skipped.
				changeid=getChangeid(con,cardid,false);
				if(changeid!=null&&changeid.length()>0){
					update=new SqlUpdate();
					update.table=new SqlTable("t_fa_changed");
					update.columnvalue("monthdeprevalue", "",0);
					update.columnaddvalue("netvalue",monthdeprevalue,0);
					update.columnaddvalue("netmoney",monthdeprevalue,0);
					update.columnaddvalue("monthcount",DecimalHelper.sub("0", "1",0),0);
					update.columnaddvalue("alreadyvalue",DecimalHelper.sub("0", monthdeprevalue,2) ,0);
					update.columnaddvalue("alreadywork", DecimalHelper.sub("0", localmonthwork,0),0);
					update.where("changeid",changeid);
					SqlapiFactory.getDefault().execUpdate(con, update);
				}
				
				// true orders descending, giving the latest record. If the card has only one
				// changed record, both ids are equal and the check below keeps the reversal from
				// being applied twice.
				String xchangeid=getChangeid(con,cardid,true);
				if(xchangeid!=null&&xchangeid.length()>0){
					if(!xchangeid.equals(changeid)){
						update=new SqlUpdate();
						update.table=new SqlTable("t_fa_changed");
						update.columnvalue("monthdeprevalue", "", 0);
						update.columnaddvalue("netvalue",monthdeprevalue,0);
						update.columnaddvalue("netmoney",monthdeprevalue,0);
						update.columnaddvalue("monthcount",DecimalHelper.sub("0", "1", 0),0);
						update.columnaddvalue("alreadyvalue",DecimalHelper.sub("0", monthdeprevalue,2) ,0);
						update.columnaddvalue("alreadywork", DecimalHelper.sub("0", localmonthwork,0),0);
						update.where("changeid",xchangeid);
						SqlapiFactory.getDefault().execUpdate(con, update);
					}
				}
				
				update=new SqlUpdate();
				update.table=new SqlTable("t_fa_balance");
				// Only the period's monthdeprevalue on the balance row is blanked; the other
				// balance columns are not touched.
				update.columnvalue("monthdeprevalue", "",0);
				update.where("accountsetid",userinfo.getAccountsetid());
				update.where("accyear",accyear);
				update.where("accmonth",accmonth);
				update.where("cardid",cardid);
				SqlapiFactory.getDefault().execUpdate(con, update);
			}
		}
		resp.addCommand(new StringCommand("+OK"));

	}
	
	/**
	 * Returns the changeid of the first row in changenum order: descending when sort is true,
	 * ascending when false. Returns null when the card has no changed record. The row is selected
	 * for update, so it stays locked.
	 */
	private String getChangeid(Connection con,String cardid,boolean sort) throws Exception{
		SqlSelect select=new SqlSelect("t_fa_changed");
		select.addSelectcolumn("changeid");
		select.where("cardid", cardid);
		if(sort){
			select.orderDesc("changenum");
		}else{
			select.orderAsc("changenum");
		}	
		select.setForupdate(true);
		DBTableModel dm=SqlExecHelper.doSelectOne(con, select);
		if(dm!=null&&dm.getRowCount()!=0){
			return dm.getItemValue(0, "changeid");

		}else{
			return null;
		}
	}

}
