/*
 * Clears (disposes of) a fixed asset card or undoes that clearing, then sends the card's current
 * row back to the client. onProcess reads the parameters from request command 1 and sends
 * clearflag "1" to onClearGdzc and any other value to unClearGdzc. Both paths lock the rows they
 * will change with a for-update select first. Clearing zeroes the card's values, creates a changed
 * record through ChangedService and stamps the clear date on both. Undoing reverses that record's
 * balance, restores the card, deletes the changed rows and hands the saved keys back to
 * ChangedService.onChangedToCard.
 */
package com.callebex.tfn.faserver.clear;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.faserver.changed.ChangedService;

import java.sql.Connection;

public class GdzcClearDbprocess extends SmartBaseProcessor {



	protected String getSmartCommand() {
		return "FA:固定资产清理";
	}

	protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req,
			ServerResponse resp) throws Exception {
		ParamCommand pc = (ParamCommand) req.commandAt(1);
		String clearflag=pc.getValue("clearflag");
		String cardid=pc.getValue("cardid");
		// Any value other than "1", including an empty string, takes the undo path; if getValue
		// returns null for clearflag, equals throws a NullPointerException here.
		if(clearflag.equals("1")){
			String cleardate=pc.getValue("cleardate");
			String changetypeid=pc.getValue("changetypeid");
			onClearGdzc(con,cardid,changetypeid,cleardate,userinfo);
		}else{
			unClearGdzc(con,cardid);
		}
		
		// The card is read again after the change on the same connection, so the returned row
		// already shows this request's uncommitted updates.
		SqlSelect select=new SqlSelect("t_fa_card");
		select.addSelectcolumn("*");
		select.where("cardid",cardid);
		DBTableModel carddm=SqlExecHelper.doSelect(con, select);
		
		DataCommand dc=new DataCommand();
		dc.setDbmodel(carddm);
		
		// The client receives "+OK" first and then the refreshed card data.
		resp.addCommand(new StringCommand("+OK"));
		resp.addCommand(dc);

	}
	private void onClearGdzc(Connection con,String cardid,String changetypeid,String cleardate,TUserinfo userinfo)throws Exception{
		SqlSelect select=new SqlSelect("t_fa_card");
		select.addSelectcolumn("*");
		select.where("cardid",cardid);
		// Locking the card row means a concurrent clear or undo of the same card waits until this
		// transaction ends, rather than reading the status before it changes.
		select.setForupdate(true);
		DBTableModel dm=SqlExecHelper.doSelect(con, select);
		if(dm!=null&&dm.getRowCount()!=0){
			String usestatus=dm.getItemValue(0, "usestatus");
			// The status checks run in order: "0" or "1" is refused as a card added in the current
			// period, "3" is refused as already cleared, and any other status goes on to the
			// depreciation check.
			if(usestatus.equals("1")||usestatus.equals("0")){
				throw new Exception("当期新增资产卡片，不能清理！");
			}else
			if(usestatus.equals("3")){
				throw new Exception("资产已经清理，不能重复处理！");
			}else{
				String depreflag=dm.getItemValue(0, "depreflag");
				// Only depreflag "1", "3" or "4" may be cleared; for example, a card with
				// depreflag "0" falls to the else branch and is refused until it is depreciated.
				if(depreflag.equals("1")||depreflag.equals("3")||depreflag.equals("4")){
					String[] cols={"originalvalue","alreadyvalue","todec","netvalue","netmoney"};
					SqlUpdate update=new SqlUpdate();
					update.table=new SqlTable("t_fa_card");
					// All five value columns are set to 0, so a cleared card carries no original
					// value, accumulated depreciation or net value.
					for(int i=0;i<cols.length;i++){
						update.columnvalue(cols[i], "0",0);
					}
					update.columnvalue("usestatus", "3", 0);
					update.columnvalue("changetypeid",changetypeid,0);
					update.columnvalue("clearflag","1",0);
					update.where("cardid",cardid);
					SqlapiFactory.getDefault().execUpdate(con, update);
					
					// This runs after the zeroing update on the same connection, so whatever it
					// reads from the card already has status 3 and zero values; the returned
					// changeid identifies the new record.
					String changeid=ChangedService.onCardToChanged(con, cardid, true, userinfo);
					update=new SqlUpdate();
					update.table=new SqlTable("t_fa_card");
					// The clear date goes onto the card in a separate update after the changed
					// record exists.
					update.columnvalue("changedate", cleardate, 2);
					update.where("cardid",cardid);
					SqlapiFactory.getDefault().execUpdate(con, update);
					
					update=new SqlUpdate();
					update.table=new SqlTable("t_fa_changed");
					update.columnvalue("clearflag", "1", 0);
					update.columnvalue("changeflag", "2", 0);
					update.columnvalue("changedate", cleardate, 2);
					// The update is keyed by the changeid just returned, so only the record
					// created for this clearing is marked with clearflag 1 and changeflag 2.
					update.where("changeid", changeid);
					SqlapiFactory.getDefault().execUpdate(con, update);
					
				}else{
					throw new Exception("资产必须计提后，才能清理！");
				}
			}
		}else{
			throw new Exception("没有找到要清理的卡片！");
		}
	}
	
	private void unClearGdzc(Connection con,String cardid)throws Exception{
		SqlSelect select=new SqlSelect("t_fa_changed");
		select.addSelectcolumn("*");
		select.where("cardid", cardid);
		select.where("clearflag", "1");
		select.setForupdate(true);
		DBTableModel dm=SqlExecHelper.doSelect(con, select);
		// If several changed rows match, only the first row returned is undone.
		if(dm!=null&&dm.getRowCount()!=0){
			String voucherflag=dm.getItemValue(0, "voucherflag");
			// A clearing already posted to a voucher (voucherflag "1") cannot be undone.
			if(voucherflag.equals("1")){
				throw new Exception("资产清理已经转凭证，不能回退清理！");
			}else{
				// The keys are captured before the deletes below, because the row they come from
				// no longer exists afterwards.
				String changeid=dm.getItemValue(0, "changeid");
				String accountsetid=dm.getItemValue(0, "accountsetid");
				String accyear=dm.getItemValue(0, "accyear");
				String accmonth=dm.getItemValue(0, "accmonth");
				String changenum=dm.getItemValue(0, "changenum");
				// The balance is reversed while the changed record still exists, before that
				// record is deleted.
				ChangedService.onBackChangedBalance(con, changeid);
				//t_fa_card数据恢复
				SqlUpdate update=new SqlUpdate();
				update.table=new SqlTable("t_fa_card");
				// The card returns to usestatus "2" with an empty clearflag; status 2 passes the
				// status checks in onClearGdzc, so the card can be cleared again.
				update.columnvalue("clearflag", "", 0);
				update.columnvalue("usestatus", "2", 0);
				update.where("cardid", cardid);
				SqlapiFactory.getDefault().execUpdate(con, update);
				//t_fa_changed删除
				SqlDelete delete=new SqlDelete();
				// The department rows for the change are deleted before the changed row itself.
				delete.table=new SqlTable("t_fa_changed_dept");
				delete.where("changeid", changeid);
				SqlapiFactory.getDefault().execDelete(con, delete);
				delete=new SqlDelete();
				delete.table=new SqlTable("t_fa_changed");
				delete.where("changeid", changeid);
				SqlapiFactory.getDefault().execDelete(con, delete);
				
				// The card is rebuilt from the year, month and change number captured before the
				// delete.
				ChangedService.onChangedToCard(con, accountsetid, accyear, accmonth, cardid, changenum);			
			}
		}else{
			throw new Exception("没有找到要清理的变动卡片！");
		}
	}

}
