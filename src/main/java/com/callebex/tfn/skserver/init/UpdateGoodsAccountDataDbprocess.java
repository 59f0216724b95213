/*
 * Saves the inventory account chosen for each goods item. The request's second command carries a
 * table of goods rows, and each row's goodsaccountid is written to pub_goods for that goods id
 * within the user's account set. One update runs per row on the request's connection, and "+OK"
 * follows once all of them have run.
 */
package com.callebex.tfn.skserver.init;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;

import java.sql.Connection;

public class UpdateGoodsAccountDataDbprocess extends SmartBaseProcessor{
	protected  String getSmartCommand(){
		return "SK:更新货品存货核算科目";
	}
	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {	
		 // The table is read from the second command of the request; any other command type there
		 // makes this cast throw.
		 DataCommand dc = (DataCommand)req.commandAt(1);
		 DBTableModel dm = dc.getDbmodel();
         String goodsid = "";
         String accountid = "";
         for(int row = 0 ; row < dm.getRowCount(); row ++){
        	 goodsid = dm.getItemValue(row, "goodsid");
        	 accountid = dm.getItemValue(row, "goodsaccountid");
        	 SqlUpdate update = new SqlUpdate();
        	 update.table = new SqlTable("pub_goods");
        	 update.columnvalue("goodsaccountid",accountid , 0);
        	 update.where("accountsetid", userinfo.getAccountsetid());
        	 // Filtering on account set as well as goods id limits each update to the caller's
        	 // account set.
        	 update.where("goodsid", goodsid);
        	 SqlapiFactory.getDefault().execUpdate(con, update);
         }
         
      // An exception from any update leaves onProcess before this line, so "+OK" is sent only when
      // every row's update ran.
      resp.addCommand(new StringCommand("+OK"));
	}
}
