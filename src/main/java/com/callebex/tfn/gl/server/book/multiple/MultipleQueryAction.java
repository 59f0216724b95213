/*
 * Answers a multi-column ledger query. Request commands 1 and 2 carry the query conditions and the
 * auxiliary-item model. The action loads the scheme, its currencies and its column items, then
 * fetches opening balances and detail entries through MulitipleUtil. Scheme type "1" builds
 * columns from accounts, expanded to detail accounts, and type "2" builds them from auxiliary
 * items under the scheme's single account. On success the work is committed and the response
 * returns "+OK" and the models in a fixed order; on any exception it rolls back and returns -1
 * with an error string.
 */
package com.callebex.tfn.gl.server.book.multiple;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

/**
 * 多栏账查询
 * */
public class MultipleQueryAction extends ServerAction {
	Category logger = Category.getInstance(MultipleQueryAction.class);
	private static final String action_name = "GL:多栏账查询"; 
	public MultipleQueryAction() {
		super(action_name);
	}
	@Override
	public int process(Connection con, TUserinfo userinfo, ClientRequest req,
			ServerResponse resp, String tablename, ServerEvent svrevent)
			throws Exception {
		// Commands 1 and 2 must be DataCommands. These casts run outside the try, so a bad request
		// throws out of process without a rollback or an error response.
		DataCommand dc1=(DataCommand)req.commandAt(1);
		DataCommand dc2=(DataCommand)req.commandAt(2);
		
		DBTableModel inputdm=dc1.getDbmodel();
		DBTableModel auxdm=dc2.getDbmodel();
	   try{
		   // Only the first row of the input model is read. A missing or empty caseid stops the
		   // query before any lookup.
		   String masterid=inputdm.getItemValue(0, "caseid");
		   //得到多栏账方案
		    if(masterid==null||masterid.length()==0){
		    	throw new Exception("没有找到多栏账方案，无法查询！");
		    }
		    DBTableModel casedm=MulitipleUtil.getCaseDbmodel(con, masterid);
		    if(casedm==null||casedm.getRowCount()==0){
		    	throw new Exception("没有找到多栏账方案，无法查询！");
		    }
		    //得到多栏账方案 币别
		    DBTableModel fordm=MulitipleUtil.getForeignDbmodel(con, masterid);
		    if(fordm==null||fordm.getRowCount()==0){
		    	throw new Exception("多栏账方案没有设置币别，无法查询！");
		    }
		    //得到多栏账方案项目
		    DBTableModel itemdm=null;
		    // A null type makes equals below throw NullPointerException, and the catch turns it
		    // into an error response.
		    String mulipletype=casedm.getItemValue(0, "mulipletype");
		    // Any type other than "1" or "2" leaves itemdm null, so the check below rejects it.
		    if(mulipletype.equals("1")){//科目
		    	itemdm=MulitipleUtil.getAccItemDbmodel(con, masterid);
		    }else if(mulipletype.equals("2")){//核算项目
		    	itemdm=MulitipleUtil.getAuxItemDbmodel(con, masterid);
		    }
		    if(itemdm==null||itemdm.getRowCount()==0){
		    	throw new Exception("多栏账方案没有设置多栏项目，无法查询！");
		    }
		    //得到币别 科目 核算项目
		    String foreignidvalues=MulitipleUtil.getForeignid(fordm);
		    String accountidvalues=null;
		    String auxidvalues=null;
		    String itemcolname=null;
		    DBTableModel tmpdm=null;
		    DBTableModel begindm=null;
		    DBTableModel entrydm=null;
		    boolean isaux=false;
		    // By this point the type is "1" or "2", so the else branch handles only auxiliary-item
		    // schemes.
		    if(mulipletype.equals("1")){//科目
		    	tmpdm=MulitipleUtil.getDetialAccount(con, itemdm);
		        accountidvalues=MulitipleUtil.getAccountid(tmpdm);
		    }else{
		    	itemcolname=MulitipleUtil.getItemColname(casedm);
		    	auxidvalues=MulitipleUtil.getAuxitemid(itemdm, itemcolname);
		    	accountidvalues=casedm.getItemValue(0, "accountid");
		    	isaux=true;
		    }
		    //得到期初
		    begindm=MulitipleUtil.getBeginBalance(con, inputdm, accountidvalues, auxidvalues, foreignidvalues, itemcolname,auxdm,userinfo,isaux);	    
		    //得到明细分类账
		    entrydm=MulitipleUtil.getEntryDbmodel(con, inputdm, accountidvalues, auxidvalues, foreignidvalues, itemcolname,auxdm,userinfo,isaux);
			// The commit runs only after both balance and entry loads succeed.
			con.commit();
			DataCommand dc11=new DataCommand();
			dc11.setDbmodel(casedm);
			DataCommand dc22=new DataCommand();
			dc22.setDbmodel(fordm);
			DataCommand dc33=new DataCommand();
			dc33.setDbmodel(itemdm);
			DataCommand dc44=new DataCommand();
			dc44.setDbmodel(begindm);
			DataCommand dc55=new DataCommand();
			dc55.setDbmodel(entrydm);
			// The client reads by position: status, scheme, currencies, items, opening balances,
			// entries. Account schemes add a sixth model holding the detail accounts.
			resp.addCommand(new StringCommand("+OK"));
			resp.addCommand(dc11);
			resp.addCommand(dc22);
			resp.addCommand(dc33);
			resp.addCommand(dc44);
			resp.addCommand(dc55);
			if(tmpdm!=null){
				DataCommand dc66=new DataCommand();
				dc66.setDbmodel(tmpdm);
				resp.addCommand(dc66);
			}
	   }catch(Exception e){
		   // Any failure above, including a missing scheme, currency or items, ends here with a
		   // rollback and an error string.
		   con.rollback();
		   resp.addCommand(new StringCommand("-Error："+e.getMessage()));
		   logger.error(e);
		   return -1;
	   }
		return 0;
	}

}
