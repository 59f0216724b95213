/*
 * Builds and checks the cash flow split of one voucher in a master-detail pair of tables.
 * initcheck turns the voucher's entry rows into master rows, fills the to-account choice list and
 * loads stored split rows into dball, which holds the detail rows of every master row. On each
 * master row change, docrowchangeBefore checks the shown detail rows against the master amounts
 * with checkdocdtl and writes them back into dball, and setdtlmodel then shows the new row's part
 * of dball. Detail edits go through onitemchange, which fills account ids, default items, amounts
 * and their signs, while checkread decides whether an attached item may be set. obj and voucomp
 * must be set before initcheck, and onOkCashflow finally hands dball to the voucher object.
 */
package com.callebex.tfn.gl.client.voucher.cashflowset;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.MDEditmodeController;
import com.callebex.tfn.gl.client.voucher.component.VoucherBaseComp;
import com.callebex.tfn.gl.client.voucher.component.VoucherMainEditor;
import com.callebex.tfn.gl.client.voucher.component.VoucherObject;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfn.manager.account.TAccountManager;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tpexp.tpclient.component.TablecompBase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;

/**凭证现金流量设置控制器
 */
public class VoucherCashflowController extends MDEditmodeController{
	/**
	 * Failed remote queries are logged here, and the calling method then carries on with what it
	 * already has.
	 */
	Category logger=Category.getInstance(VoucherCashflowController.class);
	
	/**
	 * Voucher data object, set with setObj. Its entry model supplies the rows, accounts and
	 * amounts that master rows and the to-account list are built from, and onOkCashflow hands
	 * dball back to it.
	 */
	VoucherObject obj=null;                //bo
	/**
	 * Voucher component, set with setvouComp. It gives the account set id, the editor whose
	 * voucher model says whether editing is allowed, and the voucher status.
	 */
	VoucherBaseComp voucomp=null;          //comp
	/**
	 * When true, initcheck builds a single master row from the entry at entrycurrow and hides the
	 * to-account and main item columns, and onNewRecord prefills new detail rows with the master
	 * amounts.
	 */
	boolean rowflag;                 //影响分录行才走流程
	/**
	 * In cash mode setdoccommodel leaves out profit-and-loss accounts, and onitemchange applies a
	 * to-account's default main item even when profitflag is also set.
	 */
	boolean cashflag;                //现金帐户
	/**
	 * With cashflag false this is profit-only mode: setdtlaccountlist drops profit-and-loss
	 * accounts, initcheck removes the main item column, and default main items are not applied.
	 */
	boolean profitflag;              //损益类科目
	
	/**
	 * Entry row index, read by initcheck only in rowflag mode.
	 */
	int entrycurrow;//分录表所打开第几行
	
	/**
	 * The detail table only ever shows the part of this model that belongs to the current master
	 * row, so edits reach dball only through docrowchangeBefore.
	 */
	DBTableModel dball=null;               //现金流量信息表
	
	
	   /**
	    * Forwards each detail table edit to onitemchange after the base handling; edits in the
	    * master table go no further. Always returns 0.
	    */
	   @Override
	    protected int onItemchangedAfter(ISppaneComponent eventcomp, int row, String colname,
	            String value) {
	        super.onItemchangedAfter(eventcomp, row, colname, value);
	        if (eventcomp.equals(dcomp)){
	        	onitemchange(colname,value,row);
	        }
	        return 0;
	    }
	
	/**
	 * Loads the voucher's stored split rows into dball and reshapes them for display. Each
	 * to-account name becomes the same "entryrow@accountid@entryid" key the choice list uses, and
	 * item names get their codes in front. An empty id leaves dball untouched; a failed query is
	 * logged, and the loop then runs over whatever dball already held.
	 */
	protected void getCashFromdb(String voucherid){
	
		if(voucherid==null||voucherid.equals("")){
			return;
		}
		RemoteSelectHelper rh=new RemoteSelectHelper("t_gl_voucash_dtl_v");
		rh.addparam("voucherid",voucherid);
		DBTableModel qrydm=null;
		try {
			qrydm = rh.select();
			dball.bindMemds(qrydm);
		} catch (Exception e) {
			logger.error("查询凭证分录 对应的现金流量异常 ，凭证ID："+voucherid,e);
			
		}
		for(int i=0;i<dball.getRowCount();i++){
			dball.getItemValue(i, "toaccountcode");
			dball.getItemValue(i, "toaccountname");
			String cashflowcode=dball.getItemValue(i, "cashflowcode");
			String cashflowname=dball.getItemValue(i, "cashflowname");
			String cashattflowcode=dball.getItemValue(i, "cashattflowcode");
			String cashattflowname=dball.getItemValue(i, "cashattflowname");
			String tovoucherdtlid=dball.getItemValue(i, "tovoucherdtlid");
			String toaccountid=dball.getItemValue(i, "toaccountid");
			// The entry row is found by searching the entry model for the stored entry id, so the
			// key points at that entry's position in the current voucher.
			int r=getObj().getVoucherentrydbmodel().searchColumnvalue("voucherentryid", tovoucherdtlid);
			String toaccountvalue=r+"@"+toaccountid+"@"+tovoucherdtlid;
			dball.setItemValue(i, "toaccountname", toaccountvalue);
			dball.setItemValue(i, "cashflowname", cashflowcode+cashflowname);
			dball.setItemValue(i, "cashattflowname", cashattflowcode+cashattflowname);
			// Every loaded row gets the tmpid of the master row that is current at call time;
			// initcheck selects row 0 before calling.
			dball.setItemValue(i, "tmpid", mcomp.getDbmodel().getItemValue(mcomp.getRow(), "tmpid"));
			// Marked saved so that onDelRecord treats these as stored rows: it asks for
			// confirmation and deletes them on the server instead of just dropping them.
			dball.setdbStatus(i, DBTableModel.STATUS_SAVED);
		}
	}
	
	
	
	
	
	
	
	/**
	 * checkread decides before a detail cell is edited; only the attached item name column can get
	 * a nonzero answer.
	 */
	@Override
	protected int onBeforeTableEdit(int row, String colname) {
		return checkread(row, colname);
	}
	/**
	 * Reacts to one detail cell change. A to-account or main item change parses the chosen entry,
	 * may apply the to-account's default items, copies that entry's amount capped by the master
	 * amount, signs it by the main item and sets the attached amounts. A change of "cashattflowid"
	 * or "foramount" only recomputes the attached amounts from the row's own amounts; "foramount"
	 * first derives the local amount from the currency rate. Any other column only stops the edit.
	 */
	protected void onitemchange(String colname,String value,int currow){
		dcomp.stopEdit();
		//获得主表信息
		int mrow=mcomp.getRow();
		// The cash, bank, cash-equivalent and profit-and-loss flags of this master account choose
		// the attached amount rules in every branch below.
		String accountid=mcomp.getDbmodel().getItemValue(mrow, "accountid");
		
		//明细信息
		String toaccountid="";
		String cashflowcode="";
		String tovoucherdtlid="";
		String foramount="";
		String amount="";
		
		TAccountInfo info=TAccountManager.getInstance(mcomp.getAccountsetid()).getAccountInfo(accountid);
		TAccountInfo infodtl=null;
		
		dcomp.getDbmodel().getDBColumnDisplayInfo("cashattflowname");
		dcomp.getDbmodel().getDBColumnDisplayInfo("cashflowname");
		
		
		
		
		//如果是现金流量影响分录
		String dirc=mcomp.getDbmodel().getItemValue(mrow, "dirc");
		// Main item code as it stands before any change; the to-account branch replaces it when it
		// applies a default main item.
		cashflowcode=dcomp.getDbmodel().getItemValue(currow, "cashflowcode");
		if(colname.equals("toaccountname")||colname.equals("cashflowcode")){
			String toaccountname=dcomp.getDbmodel().getItemValue(currow, "toaccountname");
			// With no to-account chosen yet there is no entry to take the amounts from; choosing
			// one later runs these steps with the main code already picked.
			if(toaccountname==null||toaccountname.equals("")){
				return;
			}
			
			// The to-account value has the form "entryrow@accountid@voucherentryid", built in
			// setdtlaccountlist and getCashFromdb. The entry row is the text before the first "@"
			// and must parse as an int. The entry id is everything after the last "@", and the
			// account id is whatever lies between.
			String sentryrow=toaccountname.substring(0,toaccountname.indexOf("@"));
			int entryrow=Integer.valueOf(sentryrow);
			toaccountid= toaccountname.substring(toaccountname.indexOf("@")+1,toaccountname.lastIndexOf("@"));
			tovoucherdtlid = toaccountname.substring(toaccountname.lastIndexOf("@")+1);
			dcomp.getDbmodel().setItemValue(currow, "toaccountid", toaccountid);
			dcomp.getDbmodel().setItemValue(currow, "tovoucherdtlid", tovoucherdtlid);
			dcomp.getDbmodel().setItemValue(currow, "totmpid", sentryrow);
			
			dcomp.getDbmodel().getItemValue(currow, "fmid");
			
		    infodtl=TAccountManager.getInstance(mcomp.getAccountsetid()).getAccountInfo(toaccountid);
		   
			//如果是现金流量影响分录 处理现金流量对分录
			String todirc="";
			if(colname.equals("toaccountname")){
				//获得现金流量对分录现金流量项目
				String cashflowid=infodtl.getCashflowid();
				String attcashflowid=infodtl.getAttcashflowid();
				DBTableModel maindm=getcashflowinfo(cashflowid);
				DBTableModel attdm=getcashflowinfo(attcashflowid);
				if(maindm!=null&&maindm.getRowCount()>0){
					// The default main item is applied in cash mode or whenever profit-only mode
					// is off; in profit-only mode the main item column is removed and the item is
					// left empty.
					if(this.isCashflag()||(!this.isProfitflag())){
						dcomp.getDbmodel().setItemValue(currow, "cashflowid", cashflowid);
						dcomp.getDbmodel().setItemValue(currow, "cashflowcode", maindm.getItemValue(0, "cashflowcode"));
						dcomp.getDbmodel().setItemValue(currow, "cashflowname", maindm.getItemValue(0, "cashflowname"));
						// Re-enters with colname "cashflowcode" so the amount and sign steps below
						// run for the new main item. That call skips the default lookup block, so
						// the recursion is one level deep. The outer call then goes on with the
						// new main code too, so the amounts it writes again take its sign.
						onitemchange("cashflowcode",maindm.getItemValue(0, "cashflowcode"),currow);
						cashflowcode=maindm.getItemValue(0, "cashflowcode");
					}
						
				}
				if(attdm!=null&&attdm.getRowCount()>0){
					// checkread may clear the attached fields and answer -1. Only on 0 is the
					// default attached item set and passed through the "cashattflowid" branch,
					// which also sets attflag.
					int r=this.checkread(currow, "cashattflowname");
					if(r==0){
						dcomp.getDbmodel().setItemValue(currow, "cashattflowid", attcashflowid);
						dcomp.getDbmodel().setItemValue(currow, "cashattflowcode", attdm.getItemValue(0, "cashflowcode"));
						dcomp.getDbmodel().setItemValue(currow, "cashattflowname", attdm.getItemValue(0, "cashflowname"));
						onitemchange("cashattflowid",attcashflowid,currow);
					}
						
				}
			}
		
			
			
			
			
			 //从分录获得借贷方向及金额
			 String debit= obj.getVoucherentrydbmodel().getItemValue(entryrow, "debit");
			 String credit=obj.getVoucherentrydbmodel().getItemValue(entryrow, "credit");
			 String fmdebit= obj.getVoucherentrydbmodel().getItemValue(entryrow,"fmdebit");
			 String fmcredit=obj.getVoucherentrydbmodel().getItemValue(entryrow, "fmcredit");
			 if(debit!=null&&!debit.equals("")&&DecimalHelper.comparaDecimal(debit, "0")!=0){
				    foramount=fmdebit;
				    amount=debit;
				    todirc="1";
			 }else{
				 	foramount=fmcredit;
				    amount=credit;
				    todirc="2";
			 }
			 
			 //判断金额 如果主表信息小于分录表中的信息 则取主表信息金额
			 String damount=mcomp.getDbmodel().getItemValue(mcomp.getRow(), "amount");
			 String dforamount=mcomp.getDbmodel().getItemValue(mcomp.getRow(), "foramount");
			 // The split row may not exceed the master row's amount. An entry credit of 300
			 // against a master amount of 200 gives 200, while an entry of 150 stays 150. The
			 // comparison is signed, so a negative master amount caps any non-negative entry
			 // amount.
			 int r=DecimalHelper.comparaDecimal(foramount, dforamount);
			 if(r>0){
				 foramount=dforamount;
			 }
			  r=DecimalHelper.comparaDecimal(amount, damount);
			 if(r>0){
				 amount=damount;
			 }
			 
			 dcomp.getDbmodel().setItemValue(currow, "foramount", foramount);
			 dcomp.getDbmodel().setItemValue(currow, "amount", amount);
			 dcomp.getDbmodel().setItemValue(currow, "todirc", todirc);
			 
			 // With a main item the sign follows the master direction and the item's flow. For a
			 // debit master (dirc "1") an inflow item gets the positive value and an outflow item
			 // the negative one; for a credit master it is the reverse. A credit master with an
			 // inflow item and amount 80 gives -80.
			 if(cashflowcode!=null&&!cashflowcode.equals("")){//如果指定了现金流量主表项目
				 dcomp.getDbmodel().setItemValue(currow, "mainflag", "1");
				 if(dirc.equals("1")){//  初始掺入方向
					 //流入转换成正数
					 if(cashflowcode.substring(cashflowcode.indexOf(".")+1,cashflowcode.indexOf(".")+3).equals("01")){//流入
						 dcomp.getDbmodel().setItemValue(currow, "foramount", DecimalHelper.toDec(foramount).abs().toString());
						 dcomp.getDbmodel().setItemValue(currow, "amount", DecimalHelper.toDec(amount).abs().toString());
					 }else{
						//流出转换成负数
							 dcomp.getDbmodel().setItemValue(currow, "foramount", DecimalHelper.multi(DecimalHelper.toDec(foramount).abs().toString(),"-1",2));
							 dcomp.getDbmodel().setItemValue(currow, "amount", DecimalHelper.multi(DecimalHelper.toDec(amount).abs().toString(),"-1",2));
					 }
				 }else{
					 if(cashflowcode.substring(cashflowcode.indexOf(".")+1,cashflowcode.indexOf(".")+3).equals("01")){//流入
						 dcomp.getDbmodel().setItemValue(currow, "foramount", DecimalHelper.multi(DecimalHelper.toDec(foramount).abs().toString(),"-1",2));
						 dcomp.getDbmodel().setItemValue(currow, "amount", DecimalHelper.multi(DecimalHelper.toDec(amount).abs().toString(),"-1",2));
					 }else{
						//流出转换成正数
							 dcomp.getDbmodel().setItemValue(currow, "foramount", DecimalHelper.toDec(foramount).abs().toString());
							 dcomp.getDbmodel().setItemValue(currow, "amount", DecimalHelper.toDec(amount).abs().toString());
					 }
				 }
				 // Called for its side effect: an attached item that the new main item no longer
				 // allows is cleared.
				 this.checkread(currow, "cashattflowname");
			 }
			 
			 // The attached amounts use the capped but unsigned local amounts, not the signed
			 // values just written. For a non-cash master only profit-and-loss accounts get
			 // attached amounts here, following the master direction. For a cash master a
			 // profit-and-loss to-account needs a main code without "CI1" and is negated for
			 // inflow items; any other to-account needs "CI1" and is negated for outflow items.
			 String cashattflowid=dcomp.getDbmodel().getItemValue(currow, "cashattflowid");
			 if(cashattflowid!=null&&!cashattflowid.equals("")){
				 if((!info.isBankflag()&&!info.isCashflag()&&!info.isCashequflag())){
					 if(info.isProfitlossflag()){
						 if(dirc.equals("1")){//  初始掺入方向
							 dcomp.getDbmodel().setItemValue(currow, "attforamount", foramount);
							 dcomp.getDbmodel().setItemValue(currow, "attamount", amount);
						 }else{
							 dcomp.getDbmodel().setItemValue(currow, "attforamount", DecimalHelper.multi(foramount, "-1", 2));
							 dcomp.getDbmodel().setItemValue(currow, "attamount", DecimalHelper.multi(amount, "-1", 2));
						 }
					 }
				 }else{//现金或是现金等价物
					 if(infodtl.isProfitlossflag()){//如果对方科目为损益类
						 if(cashflowcode!=null&&!cashflowcode.equals("")&&cashflowcode.indexOf("CI1")<0){//如果主表有
							 if(cashflowcode.substring(cashflowcode.indexOf(".")+1,cashflowcode.indexOf(".")+3).equals("01")){//流入,流入分录为负
								 dcomp.getDbmodel().setItemValue(currow, "attforamount", DecimalHelper.multi(foramount, "-1", 2));
								 dcomp.getDbmodel().setItemValue(currow, "attamount", DecimalHelper.multi(amount, "-1", 2));
							 }else{//流出
								 dcomp.getDbmodel().setItemValue(currow, "attforamount",foramount);
								 dcomp.getDbmodel().setItemValue(currow, "attamount", amount);
							 }
						 }
					 }else{
						 if(cashflowcode!=null&&!cashflowcode.equals("")&&(cashflowcode.indexOf("CI1")>=0)){//如果主表无
							 if(cashflowcode.substring(cashflowcode.indexOf(".")+1,cashflowcode.indexOf(".")+3).equals("01")){//流入
								 dcomp.getDbmodel().setItemValue(currow, "attforamount", foramount);
								 dcomp.getDbmodel().setItemValue(currow, "attamount", amount);
							 }else{//流出，流出分录为负
								 dcomp.getDbmodel().setItemValue(currow, "attforamount",DecimalHelper.multi(foramount, "-1", 2));
								 dcomp.getDbmodel().setItemValue(currow, "attamount", DecimalHelper.multi(amount, "-1", 2));
							 }
						 }
					 }
				 }
			 }
		}else if(colname.equals("cashattflowid")){//如果是附表现金流量影响分录
			// This branch works from the amounts already stored on the row, which the main item
			// step has signed, not from the voucher entry.
			String fmid=dcomp.getDbmodel().getItemValue(currow, "fmid");//附表现金分录行币种id
			FormoneyManager.getInstance(mcomp.getAccountsetid()).searchFormoneyByid(fmid,"exchange");
			toaccountid= dcomp.getDbmodel().getItemValue(currow, "toaccountid");
			
			foramount=dcomp.getDbmodel().getItemValue(currow, "foramount");
			amount=dcomp.getDbmodel().getItemValue(currow, "amount");
			
			infodtl=TAccountManager.getInstance(mcomp.getAccountsetid()).getAccountInfo(toaccountid);
			
			String cashattflowid=dcomp.getDbmodel().getItemValue(currow, "cashattflowid");
			
			if(cashattflowid!=null&&!cashattflowid.equals("")){
				
				 // Unlike the to-account path, a non-cash master account that is not
				 // profit-and-loss here copies the row amounts unchanged into the attached
				 // amounts.
				 dcomp.getDbmodel().setItemValue(currow, "attflag", "1");
				 if((!info.isBankflag()&&!info.isCashflag()&&!info.isCashequflag())){
					 if(info.isProfitlossflag()){
						 if(dirc.equals("1")){//  初始掺入方向
							 dcomp.getDbmodel().setItemValue(currow, "attforamount", foramount);
							 dcomp.getDbmodel().setItemValue(currow, "attamount", amount);
						 }else{
							 dcomp.getDbmodel().setItemValue(currow, "attforamount", DecimalHelper.multi(foramount, "-1", 2));
							 dcomp.getDbmodel().setItemValue(currow, "attamount", DecimalHelper.multi(amount, "-1", 2));
						 }
					 }else{
						 dcomp.getDbmodel().setItemValue(currow, "attforamount", foramount);
						 dcomp.getDbmodel().setItemValue(currow, "attamount", amount);
					 }
					 
				 }else{//现金或是现金等价物
					 if(infodtl.isProfitlossflag()){//如果对方科目为损益类
						 if(cashflowcode!=null&&!cashflowcode.equals("")&&cashflowcode.indexOf("CI1")<0){//如果主表有
							 if(cashflowcode.substring(cashflowcode.indexOf(".")+1,cashflowcode.indexOf(".")+3).equals("01")){//流入,流入分录为负
								 dcomp.getDbmodel().setItemValue(currow, "attforamount", DecimalHelper.multi(foramount, "-1", 2));
								 dcomp.getDbmodel().setItemValue(currow, "attamount", DecimalHelper.multi(amount, "-1", 2));
							 }else{//流出
								 dcomp.getDbmodel().setItemValue(currow, "attforamount",foramount);
								 dcomp.getDbmodel().setItemValue(currow, "attamount", amount);
							 }
						 }
					 }else{
						
						 if(cashflowcode!=null&&!cashflowcode.equals("")&&(cashflowcode.indexOf("CI1")>=0)){//如果主表无
							 if(cashflowcode.substring(cashflowcode.indexOf(".")+1,cashflowcode.indexOf(".")+3).equals("01")){//流入
								 dcomp.getDbmodel().setItemValue(currow, "attforamount", foramount);
								 dcomp.getDbmodel().setItemValue(currow, "attamount", amount);
							 }else{//流出，流出分录为负
								 dcomp.getDbmodel().setItemValue(currow, "attforamount",DecimalHelper.multi(foramount, "-1", 2));
								 dcomp.getDbmodel().setItemValue(currow, "attamount", DecimalHelper.multi(amount, "-1", 2));
							 }
						 }
					 }
				 }
			}
			
			
		
		}else if(colname.equals("foramount")){//如果是修改附表现金流量金额影响分录
			String fmid=dcomp.getDbmodel().getItemValue(currow, "fmid");//附表现金分录行币种id
			String exchange=FormoneyManager.getInstance(mcomp.getAccountsetid()).searchFormoneyByid(fmid,"exchange");
			// The local amount is the typed original-currency amount times the rate of the row's
			// currency, kept to 2 places: 12.50 at rate 7 gives 87.50. Only the attached amounts
			// follow, and the main item sign rule is not applied again.
			dcomp.getDbmodel().setItemValue(currow, "amount", DecimalHelper.multi(value, exchange, 2));
			
			toaccountid= dcomp.getDbmodel().getItemValue(currow, "toaccountid");
			foramount=dcomp.getDbmodel().getItemValue(currow, "foramount");
			amount=dcomp.getDbmodel().getItemValue(currow, "amount");
			infodtl=TAccountManager.getInstance(mcomp.getAccountsetid()).getAccountInfo(toaccountid);
			
			
			// Same attached amount rules as the "cashattflowid" branch, except that attflag is not
			// set here.
			String cashattflowid=dcomp.getDbmodel().getItemValue(currow, "cashattflowid");
			if(cashattflowid!=null&&!cashattflowid.equals("")){
				
				 if((!info.isBankflag()&&!info.isCashflag()&&!info.isCashequflag())){
					 if(info.isProfitlossflag()){
						 if(dirc.equals("1")){//  初始掺入方向
							 dcomp.getDbmodel().setItemValue(currow, "attforamount",foramount);
							 dcomp.getDbmodel().setItemValue(currow, "attamount", amount);
						 }else{
							 dcomp.getDbmodel().setItemValue(currow, "attforamount", DecimalHelper.multi(foramount, "-1", 2));
							 dcomp.getDbmodel().setItemValue(currow, "attamount", DecimalHelper.multi(amount, "-1", 2));
						 }
					 }else{
						 dcomp.getDbmodel().setItemValue(currow, "attforamount", foramount);
						 dcomp.getDbmodel().setItemValue(currow, "attamount", amount);
					 }
					 
				 }else{//现金或是现金等价物
					 if(infodtl.isProfitlossflag()){//如果对方科目为损益类
						 if(cashflowcode!=null&&!cashflowcode.equals("")&&cashflowcode.indexOf("CI1")<0){//如果主表有
							 if(cashflowcode.substring(cashflowcode.indexOf(".")+1,cashflowcode.indexOf(".")+3).equals("01")){//流入,流入分录为负
								 dcomp.getDbmodel().setItemValue(currow, "attforamount", DecimalHelper.multi(foramount, "-1", 2));
								 dcomp.getDbmodel().setItemValue(currow, "attamount", DecimalHelper.multi(amount, "-1", 2));
							 }else{
								 dcomp.getDbmodel().setItemValue(currow, "attforamount",foramount);
								 dcomp.getDbmodel().setItemValue(currow, "attamount", amount);
							 }
								
						 }
					 }else{
						 if(cashflowcode!=null&&!cashflowcode.equals("")&&(cashflowcode.indexOf("CI1")>=0)){//如果主表无
							 if(cashflowcode.substring(cashflowcode.indexOf(".")+1,cashflowcode.indexOf(".")+3).equals("01")){//流入
								 dcomp.getDbmodel().setItemValue(currow, "attforamount", foramount);
								 dcomp.getDbmodel().setItemValue(currow, "attamount", amount);
							 }else{
								 dcomp.getDbmodel().setItemValue(currow, "attforamount",DecimalHelper.multi(foramount, "-1", 2));
								 dcomp.getDbmodel().setItemValue(currow, "attamount", DecimalHelper.multi(amount, "-1", 2));
							 }
						 }
					 }
				
					 
				 }
			}
		}
		
		
	}
	
	/**
	 * Decides whether a row may carry an attached item, answering 0 to allow and -1 to refuse. It
	 * acts only for "cashattflowname", and only when the master account is bank, cash or
	 * cash-equivalent and the row has both a main code and a to-account; every other case answers
	 * 0. A refusal also clears the row's attached item and amounts.
	 */
	protected int checkread(int row,String colname){
		if(colname.equals("cashattflowname")){
			dcomp.stopEdit();
			//获得主表信息
			int mrow=mcomp.getRow();
			String accountid=mcomp.getDbmodel().getItemValue(mrow, "accountid");
			TAccountInfo info=TAccountManager.getInstance(mcomp.getAccountsetid()).getAccountInfo(accountid);
			String cashflowcode=dcomp.getDbmodel().getItemValue(row, "cashflowcode");
			String toaccountid=dcomp.getDbmodel().getItemValue(row, "toaccountid");
			if(cashflowcode==null||cashflowcode.equals("")){
				return 0;
			}
			if(toaccountid==null||toaccountid.equals("")){
				return 0;
			}
			TAccountInfo infodtl=TAccountManager.getInstance(mcomp.getAccountsetid()).getAccountInfo(toaccountid);
			
			
			// For a cash master, a profit-and-loss to-account allows an attached item only with a
			// main code lacking "CI1", and any other to-account only with a code containing it;
			// these are the cases in which onitemchange computes attached amounts.
			if((info.isBankflag()||info.isCashflag()||info.isCashequflag())){//如果本方科目为现金项目 
				if(infodtl.isProfitlossflag()){//如果对方科目为损益类
					if(cashflowcode!=null&&!cashflowcode.equals("")&&cashflowcode.indexOf("CI1")<0){//如果主表有
						return 0;
					}else{
						dcomp.getDbmodel().setItemValue(row, "cashattflowid", "");
						dcomp.getDbmodel().setItemValue(row, "cashattflowcode", "");
						dcomp.getDbmodel().setItemValue(row, "cashattflowname", "");
						dcomp.getDbmodel().setItemValue(row, "attforamount", "");
						dcomp.getDbmodel().setItemValue(row, "attamount", "");
						return -1;
					}
					
				}else{//如果对方科目为业务相关项目		 
					if(cashflowcode!=null&&!cashflowcode.equals("")&&(cashflowcode.indexOf("CI1")>=0)){//如果主表无
						return 0;
					}else{
						dcomp.getDbmodel().setItemValue(row, "cashattflowid", "");
						dcomp.getDbmodel().setItemValue(row, "cashattflowcode", "");
						dcomp.getDbmodel().setItemValue(row, "cashattflowname", "");
						dcomp.getDbmodel().setItemValue(row, "attforamount", "");
						dcomp.getDbmodel().setItemValue(row, "attamount", "");
						return -1;
					}
				}
			}
			
			
			
		}
		
		return 0;
	}
	
	/**
	 * Reads one cash flow item by id. It gives null for an empty id or a failed query, so callers
	 * test both null and row count before they use row 0.
	 */
	protected DBTableModel getcashflowinfo(String cashflowid){
		
		if(cashflowid!=null&&!cashflowid.equals("")){
			RemoteSelectHelper sh=new RemoteSelectHelper("t_gl_cashflowitem");
			sh.addparam("cashflowid", cashflowid);
			DBTableModel dm=null;
		    try {
				dm = sh.select();
			} catch (Exception e) {
				logger.error("查询凭证现金流量项目信息异常项目ID："+cashflowid,e);
			}
			return dm;
		}else{
			return null;
		}
	}
	
	/**
	 * Prepares the screen. It locks the master table when editing is barred and the detail table
	 * too when the period is checked out, builds master rows for the mode, loads stored rows into
	 * dball only while it is empty, and then shows the details of row 0.
	 */
	public void initcheck(){
		
		getObj().getVouchermasterdbmodel().getdbStatus(0);
    	getObj().getVoucherheadformdbmodel().getdbStatus(0);
    	// Editing is barred when the voucher editor is off, when the voucher model's canedit check
    	// gives a nonzero result, or when the voucher is opened read-only.
    	if(!voucomp.getCompEditor()||((VoucherMainEditor)voucomp.getEditcomp()).getVoucherModel().canedit(false)!=0||voucomp.getVoucherStatus()==VoucherBaseComp.READ_VOUCHER){
			((VouchercashflowdocComp)mcomp).onLock();
			
			if(checkout()){
				((VouchercashflowdtlComp)dcomp).onLock();
			}
			
		}
		// rowflag gives one master row for entry entrycurrow, with the to-account and main item
		// columns hidden. Profit-only mode lists all entries and drops the main item column, and
		// any other mode lists all entries with both columns.
		if(rowflag){
			setrowdoccommodel(this.entrycurrow);
			setdtlcolhide();
		}else if(!cashflag&&profitflag){
			//获取主表
			setdoccommodel();
			setdtlaccountlist();
			((TablecompBase)dcomp).getTable().removeColumn("cashflowname");
		}else{
			//获取主表
			setdoccommodel();
			setdtlaccountlist();
		}
		
		
		
		
		getObj().isLb_delete();
		
		// Row 0 is selected before loading, so getCashFromdb stamps the loaded rows with the tmpid
		// of row 0.
		mcomp.setRow(0);
		
		String voucherid=obj.getVouchermasterdbmodel().getItemValue(0, "voucherid");
		// dball starts as an empty copy of the detail table's structure. A dball that already
		// holds rows, for instance one passed to setCashDm, is kept and not reloaded.
		if(dball==null){
			dball=dcomp.getDbmodel().copyStruct();
		}
		if(voucherid!=null&&!voucherid.equals("")&&(dball==null||dball.getRowCount()==0)){
			getCashFromdb(voucherid);
		}
		
		
		
		// Called directly because no row change event happens on first display; it fills the
		// detail table for master row 0.
		onRowchangedAfter(mcomp,0,0);
		
		
	}
	
	/**
	 * Rebuilds the detail table's to-account choice list from the voucher entries. Entries without
	 * an account and bank, cash or cash-equivalent accounts are left out, as are profit-and-loss
	 * accounts in profit-only mode. Each key is "entryrow@accountid@entryid", which onitemchange
	 * parses, and each label starts with the 1-based row, so entry row 2 shows as "3:" followed by
	 * code and name.
	 */
	protected void setdtlaccountlist(){
		
		DBColumnDisplayInfo col=dcomp.getDbmodel().getDBColumnDisplayInfo("toaccountname");
		col.getCbdbmodel().clearAll();
		TAccountInfo info=null;
		String accountname="";
		String accountcode="";
		for(int i=0;i<obj.getVoucherentrydbmodel().getRowCount();i++){
			String accountid=obj.getVoucherentrydbmodel().getItemValue(i, "accountid");
			accountcode=obj.getVoucherentrydbmodel().getItemValue(i, "accountcode");
			obj.getVoucherentrydbmodel().getItemValue(i, "voucherid");
			String voucherentryid=obj.getVoucherentrydbmodel().getItemValue(i, "voucherentryid");
			if(accountid==null||accountid.equals("")){
				continue;
			}
			info=TAccountManager.getInstance(voucomp.getAccountsetid()).getAccountInfo(accountid);
			if((info.isBankflag()||info.isCashflag()||info.isCashequflag())){//如果此科目是现金帐户及现金等价物
				continue;
			}
			
			if(!this.cashflag&&profitflag&&info.isProfitlossflag()){//损益类设置时 对方分录帐户不能是损益类
				continue;
			}
			
			accountname=info.getAccountname();
			String entryrow=String.valueOf(i);
			col.addComboxBoxItem(entryrow+"@"+accountid+"@"+voucherentryid, String.valueOf(i+1)+":"+accountcode+"-"+accountname);
		}
				
	}
	
	
	/**
	 * Appends one master row per voucher entry whose account needs a cash flow split: bank, cash,
	 * cash-equivalent and profit-and-loss accounts, except profit-and-loss accounts in cash mode.
	 * Same-side entries of one account and currency are merged into one row with summed amounts
	 * and voucherdtlid "-1", which setdtlmodel and docrowchangeBefore read as covering all of
	 * them. tmpid is the index of the entry the row was built from, and existing master rows are
	 * not cleared.
	 */
	public void setdoccommodel(){
		
		//获取分录表数
		int entrycount=obj.getVoucherentrydbmodel().getRowCount();
		//获取主表帐户信息
		String accountid="";
		String accountcode="";
		String fmid="";
		String fmname="";
		String symbol="";
		String foramount="";
		String amount="";
		TAccountInfo info=null;
		String dirc="";//借贷方向
		String accyear=obj.getVouchermasterdbmodel().getItemValue(0, "accyear");
		String accmonth=obj.getVouchermasterdbmodel().getItemValue(0, "accmonth");
		//hashmap 存放accountid->fmid
		//主表信息登记时。为了避免重复指定 获取同一accountid下fmid是否相等
		Map<String,String> accfmmap=new HashMap<String, String>();
		for(int i=0;i<entrycount;i++){
			accountid=obj.getVoucherentrydbmodel().getItemValue(i, "accountid");
			//如果帐户标识为空 ，则跳过
			if(accountid==null||accountid.equals("")){
				continue;
			}
			accountcode=obj.getVoucherentrydbmodel().getItemValue(i, "accountcode");
			fmid=obj.getVoucherentrydbmodel().getItemValue(i, "fmid");
			symbol=FormoneyManager.getInstance(voucomp.getAccountsetid()).searchFormoneyByid(fmid,"symbol");
			fmname=FormoneyManager.getInstance(voucomp.getAccountsetid()).searchFormoneynameByid(fmid);
			foramount=obj.getVoucherentrydbmodel().getItemValue(i, "fmdebit");
			amount=obj.getVoucherentrydbmodel().getItemValue(i, "debit");
			
			info=TAccountManager.getInstance(voucomp.getAccountsetid()).getAccountInfo(accountid);
			//同账户同币种已合并登记过则跳过该分录行
			if(accfmmap!=null){
				String mappedfmid=accfmmap.get(accountid);
				if(mappedfmid!=null&&!mappedfmid.equals("")){
					if(mappedfmid.equals(fmid)){
						continue;
					}
				}
			}
			
			// Only a null, empty or exactly "0" debit counts as the credit side, so a debit
			// written as "0.00" is still taken as a debit.
			if(amount==null||amount.equals("")||amount.equals("0")){
				dirc="2";
				amount=obj.getVoucherentrydbmodel().getItemValue(i, "credit");
				foramount=obj.getVoucherentrydbmodel().getItemValue(i, "fmcredit");
			}else{
				dirc="1";
			}
			String voucherid=obj.getVoucherentrydbmodel().getItemValue(i, "voucherid");
			String voucherentryid=obj.getVoucherentrydbmodel().getItemValue(i, "voucherentryid");
			String tmpid=String.valueOf(i);
			
			String[] idx={"accountid","fmid"};
			// The index is rebuilt for every entry, so that searchByindex finds all entry rows
			// with this account and currency.
			getObj().getVoucherentrydbmodel().createIndex(idx);
			
			if((info.isBankflag()||info.isCashflag()||info.isCashequflag()||info.isProfitlossflag())
					&&(!cashflag||!info.isProfitlossflag())){
				//现金流量状态下不启用 损益类科目。
				//处理方案：对分录表进行缩减 即如果借方科目有重复的 则将金额相加 对应当前分录。
				//将相加后的金额 在表体中记录
				
				int[] frs=	getObj().getVoucherentrydbmodel().searchByindex(new String[]{accountid,fmid});
				// Merging happens only when every matching entry is on the same side as this one;
				// one entry on the other side stops the loop, and each matching entry then gets
				// its own row. Debits of 100 and 50 on one cash account in one currency give a
				// single row of 150 with voucherdtlid "-1" and the first entry's tmpid.
				if(frs!=null&&frs.length>1){
					String sumdebit="0";
					String sumcredit="0";
					String sumfmdebit="0";
					String sumfmcredit="0";
					boolean dupflag=true;
					for(int j=0;j<frs.length;j++){
						String debit=getObj().getVoucherentrydbmodel().getItemValue(frs[j], "debit");
						String credit=getObj().getVoucherentrydbmodel().getItemValue(frs[j], "credit");
						String fmdebit=getObj().getVoucherentrydbmodel().getItemValue(frs[j], "fmdebit");
						String fmcredit=getObj().getVoucherentrydbmodel().getItemValue(frs[j], "fmcredit");
						if(dirc.equals("1")){//如果是借方发生额
							
							if(credit!=null&&!credit.equals("")&&!credit.equals("0")){
								dupflag=false;
								break;
							}
							
						}else{//如果是贷方发生额
							if(debit!=null&&!debit.equals("")&&!debit.equals("0")){
								dupflag=false;
								break;
							}
						}
						sumdebit=DecimalHelper.add(sumdebit, debit, 2);
						sumcredit=DecimalHelper.add(sumcredit, credit, 2);
						sumfmdebit=DecimalHelper.add(sumfmdebit, fmdebit, 2);
						sumfmcredit=DecimalHelper.add(sumfmcredit, fmcredit, 2);
					}
					//如果存在重复为需要对金额进行重新计算 并且由于计算后只需要存放一笔所以将voucherentryid 为-1
					if(dupflag){
						if(dirc.equals("1")){//如果是借方发生额
							foramount=sumfmdebit;
							amount=sumdebit;
						}else{//如果是贷方发生额
							foramount=sumfmcredit;
							amount=sumcredit;
						}
						voucherentryid="-1";
						for(int m=0;m<frs.length;m++){
							String dupaccountid=getObj().getVoucherentrydbmodel().getItemValue(frs[m], "accountid");
							String dupfmid=getObj().getVoucherentrydbmodel().getItemValue(frs[m], "fmid");
							// Recording these accounts makes the later entries of the merged group
							// be skipped at the map check. The map keeps one currency per account,
							// the last one put.
							accfmmap.put(dupaccountid, dupfmid);
						}
					}
				}
				
				
				mcomp.getDbmodel().appendRow();
				int count=mcomp.getRowcount();
				mcomp.getDbmodel().setItemValue(count-1, "accountid", accountid);
				mcomp.getDbmodel().setItemValue(count-1, "accountname", accountcode+"-"+info.getAccountname());
				mcomp.getDbmodel().setItemValue(count-1, "fmid", fmid);
				mcomp.getDbmodel().setItemValue(count-1, "fmname", symbol+"-"+fmname);
				mcomp.getDbmodel().setItemValue(count-1, "foramount", foramount);
				mcomp.getDbmodel().setItemValue(count-1, "amount", amount);
				mcomp.getDbmodel().setItemValue(count-1, "voucherid", voucherid);
				mcomp.getDbmodel().setItemValue(count-1, "voucherdtlid", voucherentryid);
				mcomp.getDbmodel().setItemValue(count-1, "tmpid", tmpid);
				mcomp.getDbmodel().setItemValue(count-1, "dirc", dirc);
				mcomp.getDbmodel().setItemValue(count-1, "accyear", accyear);
				mcomp.getDbmodel().setItemValue(count-1, "accmonth", accmonth);
			}
		}
		mcomp.setRow(0);
		
		mcomp.stopEdit();
		mcomp.dataChanged();
	}
	
	protected void setdtlcolhide(){
		
		((TablecompBase)dcomp).getTable().removeColumn("toaccountname");
		((TablecompBase)dcomp).getTable().removeColumn("cashflowname");
	}
	/**
	 * Single-entry mode: it appends a master row for the given entry only when its account is none
	 * of bank, cash, cash-equivalent or profit-and-loss; otherwise, or when the entry has no
	 * account, no row is added. Direction and amounts follow the same debit-then-credit rule as
	 * setdoccommodel, and voucherdtlid is the entry's own id.
	 */
	public void setrowdoccommodel(int row){
		String accountid="";
		String accountcode="";
		String fmid="";
		String fmname="";
		String symbol="";
		String foramount="";
		String amount="";
		TAccountInfo info=null;
		String dirc="";//借贷方向
		accountid=obj.getVoucherentrydbmodel().getItemValue(row, "accountid");
			//如果帐户标识为空 ，则跳过
			if(accountid==null||accountid.equals("")){
				return;
			}
			accountcode=obj.getVoucherentrydbmodel().getItemValue(row, "accountcode");
			fmid=obj.getVoucherentrydbmodel().getItemValue(row, "fmid");
			symbol=FormoneyManager.getInstance(voucomp.getAccountsetid()).searchFormoneyByid(fmid,"symbol");
			fmname=FormoneyManager.getInstance(voucomp.getAccountsetid()).searchFormoneynameByid(fmid);
			amount=obj.getVoucherentrydbmodel().getItemValue(row, "debit");
			foramount=obj.getVoucherentrydbmodel().getItemValue(row, "fmdebit");
			
			info=TAccountManager.getInstance(voucomp.getAccountsetid()).getAccountInfo(accountid);
			
			String accyear=obj.getVouchermasterdbmodel().getItemValue(0, "accyear");
			String accmonth=obj.getVouchermasterdbmodel().getItemValue(0, "accmonth");
			
			if(amount==null||amount.equals("")||amount.equals("0")){
					dirc="2";
					foramount=obj.getVoucherentrydbmodel().getItemValue(row, "fmcredit");
					amount=obj.getVoucherentrydbmodel().getItemValue(row, "credit");
			}else{
				dirc="1";
			}
			String voucherid=obj.getVoucherentrydbmodel().getItemValue(row, "voucherid");
			String voucherentryid=obj.getVoucherentrydbmodel().getItemValue(row, "voucherentryid");
			String tmpid=String.valueOf(row);
			if(!info.isBankflag()&&!info.isCashflag()&&!info.isCashequflag()&&!info.isProfitlossflag()){//非现金、等价物及损益类科目时登记主表
				mcomp.getDbmodel().appendRow();
				int count=mcomp.getRowcount();
				mcomp.getDbmodel().setItemValue(count-1, "accountid", accountid);
				mcomp.getDbmodel().setItemValue(count-1, "accountname", accountcode+"-"+info.getAccountname());
				mcomp.getDbmodel().setItemValue(count-1, "fmid", fmid);
				mcomp.getDbmodel().setItemValue(count-1, "fmname", symbol+"-"+fmname);
				mcomp.getDbmodel().setItemValue(count-1, "foramount", foramount);
				mcomp.getDbmodel().setItemValue(count-1, "amount", amount);
				mcomp.getDbmodel().setItemValue(count-1, "voucherid", voucherid);
				mcomp.getDbmodel().setItemValue(count-1, "dirc", dirc);
				mcomp.getDbmodel().setItemValue(count-1, "voucherdtlid", voucherentryid);
				mcomp.getDbmodel().setItemValue(count-1, "tmpid", tmpid);
				mcomp.getDbmodel().setItemValue(count-1, "accyear", accyear);
				mcomp.getDbmodel().setItemValue(count-1, "accmonth", accmonth);
			}
		
		mcomp.stopEdit();
		mcomp.dataChanged();
	}
	
	/**
	 * Tells whether the voucher's accounting year and month are checked out for the current
	 * operator's account set. It is true only when the first row found has checkout "1"; a failed
	 * query or no row counts as not checked out.
	 */
	private boolean checkout(){
		String yearf = null;
		String monthf = null;
		yearf = voucomp.getVoucherObject().getVouchermasterdbmodel().getItemValue(0,"accyear");
		monthf = voucomp.getVoucherObject().getVouchermasterdbmodel().getItemValue(0, "accmonth");
	
		RemoteSelectHelper sec = null;
		sec = new RemoteSelectHelper("T_SYS_PERIOD_CHECKOUT");
		sec.addparam("accyear", yearf);
		sec.addparam("accmonth", monthf);
		sec.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		DBTableModel mod = null;
		try {
			mod = sec.select();
		} catch (Exception e) {
			logger.error(e.getMessage());
			return false;
		}
		
		if(mod==null||mod.getRowCount()==0){
			
			return false;
		}else{
			if("1".equals(mod.getItemValue(0, "checkout"))){
				
				return true;
			}else{
				return false;
			}
		}
	
	}
	
	/**
	 * Adds an empty detail row for the selected master row, unless the period is checked out or
	 * the master table has no rows. The row takes the master row's voucher, account, entry id,
	 * tmpid, currency, year and month, so that setdtlmodel and docrowchangeBefore match it later.
	 * In rowflag mode its amounts and attached amounts start as the master amounts.
	 */
	public void onNewRecord() {
		
		
		if(checkout()){
			CMessageDialog.errorMessage("提示：", "该凭证已经结账，不可再新增现金流量操作");
			return;
		}
		
		//校验主表是否有键信息
		int mrowcount=((TablecompBase)mcomp).getTable().getRowCount();
		if(mrowcount<=0){
			return;
		}
		//获取表体当前帐户信息
		int mrow=((TablecompBase)mcomp).getTable().getRow();
		String fmid=mcomp.getDbmodel().getItemValue(mrow,"fmid");
		String voucherid=mcomp.getDbmodel().getItemValue(mrow,"voucherid");
		String accountid=mcomp.getDbmodel().getItemValue(mrow,"accountid");
		String voucherdtlid=mcomp.getDbmodel().getItemValue(mrow,"voucherdtlid");
		String tmpid=mcomp.getDbmodel().getItemValue(mrow,"tmpid");
		String accyear=mcomp.getDbmodel().getItemValue(mrow,"accyear");
		String accmonth=mcomp.getDbmodel().getItemValue(mrow,"accmonth");
		
		String foramount="";
		String amount="";
		foramount=mcomp.getDbmodel().getItemValue(mrow,"foramount");
		amount=mcomp.getDbmodel().getItemValue(mrow,"amount");
		
		dcomp.getDbmodel().appendRow();
		int count=dcomp.getDbmodel().getRowCount();
		dcomp.getDbmodel().setItemValue(count-1,"voucherid",voucherid);
		dcomp.getDbmodel().setItemValue(count-1,"accountid",accountid);
		dcomp.getDbmodel().setItemValue(count-1,"voucherdtlid",voucherdtlid);
		dcomp.getDbmodel().setItemValue(count-1,"tmpid",tmpid);
		dcomp.getDbmodel().setItemValue(count-1,"fmid",fmid);
		dcomp.getDbmodel().setItemValue(count-1,"accountsetid",voucomp.getAccountsetid());
		dcomp.getDbmodel().setItemValue(count-1, "accyear", accyear);
		dcomp.getDbmodel().setItemValue(count-1, "accmonth", accmonth);
		if(rowflag){
			//从当前帐户获得金额
			
			dcomp.getDbmodel().setItemValue(count-1, "foramount", foramount);
			dcomp.getDbmodel().setItemValue(count-1, "amount", amount);
			dcomp.getDbmodel().setItemValue(count-1, "attforamount", foramount);
			dcomp.getDbmodel().setItemValue(count-1, "attamount", amount);
		}
		// STATUS_NEW lets onDelRecord drop the row locally without a server call.
		dcomp.getDbmodel().setdbStatus(count-1, DBTableModel.STATUS_NEW);
		dcomp.dataChanged();
	}

	/**
	 * Deletes the selected detail row unless the period is checked out. A new row is only removed
	 * from the table; a stored row is deleted on the server after confirmation and removed only
	 * when the reply starts with "+OK". A missing seqid or voucherid, a failed send or an error
	 * reply leaves the table as it was. dball keeps the row until docrowchangeBefore rewrites this
	 * master row's part.
	 */
	public void onDelRecord() {
		if(checkout()){
			CMessageDialog.errorMessage("提示：", "该凭证已经结账，不可再删除现金流量操作");
			return;
		}
		//获得细单当前选中行的细单行索引
		int row=((TablecompBase)dcomp).getTable().getRow();
		if(row<0){
			return;
		}
		//如果为新增行
		if(dcomp.getDbmodel().getdbStatus(row)==DBTableModel.STATUS_NEW){
			dcomp.getDbmodel().removeRow(row);
		}else{//如果是库里的数据
			// Option type 2 is OK/Cancel, and OK returns the same value as YES_OPTION.
			int ret=JOptionPane.showConfirmDialog(null, "删除后将不可恢复，是否确认要删除此现金流量项目?", "提示", 2);
			if(ret==JOptionPane.YES_OPTION){
				String seqid=dcomp.getDbmodel().getItemValue(row, "seqid");
				String voucherid=dcomp.getDbmodel().getItemValue(row, "voucherid");
				if(seqid!=null&&!seqid.equals("")&&voucherid!=null&&!voucherid.equals("")){
			    	ClientRequest req = new ClientRequest("GL:删除现金流量项目设置");
					
					ParamCommand pc = new ParamCommand();
					pc.addParam("seqid", seqid);
					pc.addParam("voucherid", voucherid);
					
					req.addCommand(pc);
				
					ServerResponse resp = null;
					
					try {
						resp = SendHelper.sendRequest(req);
					} catch (Exception e) {
						logger.error("error",e);
					}
					
					if(resp==null){
						return;
					}
					
					if (!resp.getCommand().startsWith("+OK")) {
						
						ErrorManager.showError(resp.getCommand());
						
						return;
					}
					dcomp.getDbmodel().removeRow(row);
				}
				
			}
		}
		
		dcomp.getDbmodel().fireTableDataChanged();
		dcomp.dataChanged();
	}

	
	/**
	 * 重载 主表行变更前处理过程 表体保存
	 */
	@Override
	protected int onRowchangedBefore(ISppaneComponent eventcomp, int orirow,
			int row) {
		// A failed check of the row being left refuses the move, so its detail rows stay on screen;
		// with no row left (-1) there is nothing to keep.
		int r=docrowchangeBefore(orirow);
		return orirow<0?0:r;
	}

	/**
	 * Shows the detail rows of the new master row; always returns 0.
	 */
	@Override
	protected int onRowchangedAfter(ISppaneComponent eventcomp, int orirow,
			int row) {
	    setdtlmodel(row);
	    
	    
		return 0;
	}
	
	/**
	 * Shows in the detail table the dball rows of the given master row, matched by accountid and
	 * voucherdtlid, each with its status, so stored rows stay stored. A merged master row ("-1")
	 * gets every row of its account in its currency, whatever the entry. Returns whether any row
	 * was found.
	 */
	protected boolean setdtlmodel(int row){
		// The detail table is cleared before dball is checked, so with an empty or missing dball
		// it ends up empty.
		boolean findflag=false;
    	String voucherdtlid=mcomp.getDbmodel().getItemValue(row, "voucherdtlid");
    	String accountid=mcomp.getDbmodel().getItemValue(row, "accountid");
    	String fmid=mcomp.getDbmodel().getItemValue(row, "fmid");
    	//获取表体对应数据
    	dcomp.getDbmodel().clearAll();
    	if(dball==null){
			return false;
		}
    	
    	int count=dball.getRowCount();
    	if(count<=0){
    		return false;
    	}
		
		for(int i=0;i<count;i++){
			String curvoucherdtlid=dball.getItemValue(i,"voucherdtlid");
			String curaccountid=dball.getItemValue(i, "accountid");
			// Rows of another account are never shown. For an ordinary master row the entry id
			// must match too, so the split rows of one entry stay with the master row built from
			// it.
			if(accountid.equals(curaccountid)){
				if(voucherdtlid.equals("-1")){
					// Rows of another currency belong to that currency's master row.
					if(!fmid.equals(dball.getItemValue(i, "fmid")))continue;
					dcomp.getDbmodel().appendRow();
					int dtlcount=dcomp.getRowcount();
					dcomp.getDbmodel().bindDbmodel(dball, i, dtlcount-1);
					dcomp.getDbmodel().setdbStatus(dtlcount-1, dball.getdbStatus(i));
					findflag=true;
				}else if(voucherdtlid.equals(curvoucherdtlid)){
					dcomp.getDbmodel().appendRow();
					int dtlcount=dcomp.getRowcount();
					dcomp.getDbmodel().bindDbmodel(dball, i, dtlcount-1);
					dcomp.getDbmodel().setdbStatus(dtlcount-1, dball.getdbStatus(i));
					findflag=true;
				}
			}
		}

		dcomp.dataChanged();
		return findflag;
	}
	
	
	/**
	 * Checks the detail rows of the master row being left and writes them back into dball. On a
	 * failed check it returns -1 and changes nothing. Otherwise it removes that master row's rows
	 * from dball and binds the detail table's rows into dball with bindMemds. A negative row also
	 * returns -1. It is called by onRowchangedBefore before each row change and by onOkCashflow
	 * for the current row.
	 */
	protected int docrowchangeBefore(int oldrow){
		
		dcomp.stopEdit();
		if(checkdocdtl(oldrow)!=0){
			return -1;
		}
		if(oldrow<0){
			return -1;
		}
		List<Integer> list=new ArrayList<Integer>();
		
		String voucherdtlid=mcomp.getDbmodel().getItemValue(oldrow,"voucherdtlid");
		String tmpid=mcomp.getDbmodel().getItemValue(oldrow, "tmpid");
		String accountid=mcomp.getDbmodel().getItemValue(oldrow, "accountid");
		String fmid=mcomp.getDbmodel().getItemValue(oldrow, "fmid");
		String key=voucherdtlid+":"+tmpid+":"+accountid;
		
		
		int count=dball.getRowCount();
		if(count>0){
			for(int i=0;i<count;i++){
				String curvoucherdtlid=dball.getItemValue(i,"voucherdtlid");
				// curtmpid is also read from the master row, so it always equals tmpid, and only
				// the entry id and the account decide the match.
				String curtmpid=mcomp.getDbmodel().getItemValue(oldrow,"tmpid");
				String curaccountid=dball.getItemValue(i,"accountid");
				String curkey=curvoucherdtlid+":"+curtmpid+":"+curaccountid;
				// A merged row ("-1") drops the rows setdtlmodel showed under it: those of its
				// account and currency, whatever their entry.
				if(voucherdtlid.equals("-1")?accountid.equals(curaccountid)&&fmid.equals(dball.getItemValue(i, "fmid")):key.equals(curkey)){
					list.add(i);
				}
			}
		}
		if(list.size()>0){
			//从后往前删除，避免行号前移
			for(int i=list.size()-1;i>=0;i--){
					dball.removeRow(list.get(i).intValue());
			}
		}
		dball.bindMemds(dcomp.getDbmodel());
		dball.fireDatachanged();
		return 0;
	}
	
	
	
	/**
	 * Returns 0 when the master row's detail rows fit its amounts; otherwise it shows a message
	 * and returns -1. A negative row or an empty detail table always passes. For a non-cash
	 * master, profit-and-loss accounts need the signed detail sums to equal the master amounts,
	 * and other accounts need the sums of absolute values to equal the absolute master amounts.
	 * For a cash master every row needs a main item, and the net flow must equal the absolute
	 * master amount.
	 */
	protected int checkdocdtl(int row){
		if(row<0){
			return 0;
		}
		//判断金额，判断部分，如果指定则是损益类科目，则正负方向以主表借贷方向一致，如果主表指定是现金  则流入流出严格认定
		int dtlcount=dcomp.getDbmodel().getRowCount();
		if(dtlcount<=0){
			return 0;
		}
		
		boolean inoutflag=false;//true 流入 false 流出;
		
		//将数据累加明细表
		String dtlforinsum="";
		String dtlforoutsum="";
		String dtlinsum="";
		String dtloutsum="";
		
		String docforamount=mcomp.getDbmodel().getItemValue(row, "foramount");
		String docamount=mcomp.getDbmodel().getItemValue(row, "amount");
		String absdocforamount=DecimalHelper.toDec(docforamount).abs().toString();
		String absdocamount=DecimalHelper.toDec(docamount).abs().toString();
		
		
		
		
		String dirc=mcomp.getDbmodel().getItemValue(row, "dirc");
		String accountid=mcomp.getDbmodel().getItemValue(row, "accountid");
		TAccountInfo info=TAccountManager.getInstance(mcomp.getAccountsetid()).getAccountInfo(accountid);
		
		// Cash direction: a debit master with a non-negative original amount, or a credit master
		// with a negative one, is an inflow; the other two cases are outflows.
		if(info.isBankflag()||info.isCashequflag()||info.isCashflag()){
			
			if(DecimalHelper.comparaDecimal(docforamount, "0")>=0){
				if(dirc.equals("1")){
					inoutflag=true;
				}else{
					inoutflag=false;
				}
			}else{
				if(dirc.equals("1")){
					inoutflag=false;
				}else{
					inoutflag=true;
				}
			}
			
		}else{
			String sumfordtlattcost="";
			String sumabsfordtlattcost="";
			String sumdtlattcost="";
			String sumabsdtlattcost="";
			//计算当前流量总额
			for(int i=0;i<dtlcount;i++){
				String foramount =dcomp.getDbmodel().getItemValue(i,"foramount");
				String amount =dcomp.getDbmodel().getItemValue(i,"amount");
				sumfordtlattcost=DecimalHelper.add(sumfordtlattcost, foramount, 2);
				sumabsfordtlattcost=DecimalHelper.add(sumabsfordtlattcost, DecimalHelper.toDec(foramount).abs().toString(), 2);
				sumdtlattcost=DecimalHelper.add(sumdtlattcost, amount, 2);
				sumabsdtlattcost=DecimalHelper.add(sumabsdtlattcost, DecimalHelper.toDec(amount).abs().toString(), 2);
			}
		
			// For a profit-and-loss master of -100, rows of -60 and -40 pass, while -60 and 40 sum
			// to -20 and fail. For another account of 100, rows of 60 and -40 pass, because their
			// absolute values sum to 100.
			if(info.isProfitlossflag()){
				if(DecimalHelper.comparaDecimal(docforamount, sumfordtlattcost)!=0){
					ErrorManager.showError("提示:现金流量表指定科目的原币金额不等于细单合计!");
					return -1;
				}
				if(DecimalHelper.comparaDecimal(docamount, sumdtlattcost)!=0){
					ErrorManager.showError("提示:现金流量表指定科目的本位币金额不等于细单合计!");
					return -1;
				}
			}else{
				if(DecimalHelper.comparaDecimal(absdocforamount, sumabsfordtlattcost)!=0){
					ErrorManager.showError("提示:现金流量表指定科目的原币金额不等于细单合计!");
					return -1;
				}
				if(DecimalHelper.comparaDecimal(absdocamount, sumabsdtlattcost)!=0){
					ErrorManager.showError("提示:现金流量表指定科目的本位币金额不等于细单合计!");
					return -1;
				}
			}
			
			
			return 0;
		}
		
		
		//计算当前流量总额
		for(int i=0;i<dtlcount;i++){
			
			
			String cashflowcode=dcomp.getDbmodel().getItemValue(i, "cashflowcode");
			
			String foramount =dcomp.getDbmodel().getItemValue(i,"foramount");
			String amount =dcomp.getDbmodel().getItemValue(i,"amount");
				//根据流量表中的方向转换成流入流出两种标识  如果是流入
			if(cashflowcode==null||cashflowcode.equals("")){
				ErrorManager.showError("细单第"+String.valueOf(i+1)+"行没有指定主表项目!");
				return -1;
			}
			// Each row is sorted by its item. Under an inflow item a non-negative value adds to
			// the inflow sum and a negative one adds its size to the outflow sum; under an outflow
			// item it is the other way round.
			if(cashflowcode.substring(cashflowcode.indexOf(".")+1,cashflowcode.indexOf(".")+3).equals("01")){
				if(DecimalHelper.comparaDecimal(foramount, "0")>=0){
					dtlforinsum=DecimalHelper.add(dtlforinsum, foramount, 2);
				}else{
					dtlforoutsum=DecimalHelper.add(dtlforoutsum, DecimalHelper.multi(foramount, "-1", 2), 2);
				}
				
				if(DecimalHelper.comparaDecimal(amount, "0")>=0){
					dtlinsum=DecimalHelper.add(dtlinsum, amount, 2);
				}else{
					dtloutsum=DecimalHelper.add(dtloutsum, DecimalHelper.multi(amount, "-1", 2), 2);
				}
				
				
			}else{
				if(DecimalHelper.comparaDecimal(foramount, "0")>=0){
					dtlforoutsum=DecimalHelper.add(dtlforoutsum, foramount, 2);
				}else{
					dtlforinsum=DecimalHelper.add(dtlforinsum, DecimalHelper.multi(foramount, "-1", 2), 2);
				}
				
				if(DecimalHelper.comparaDecimal(amount, "0")>=0){
					dtloutsum=DecimalHelper.add(dtloutsum, amount, 2);
				}else{
					dtlinsum=DecimalHelper.add(dtlinsum, DecimalHelper.multi(amount, "-1", 2), 2);
				}
			}
		}
		
		
		
		// For an inflow master of 100, an inflow row of 150 and an outflow row of 50 give 150 - 50
		// = 100 and pass. The same rows under an outflow master give -100 and fail.
		String forsub1=DecimalHelper.sub(dtlforinsum, dtlforoutsum, 2);
		String forsub2=DecimalHelper.sub(dtlforoutsum, dtlforinsum, 2);
		String sub1=DecimalHelper.sub(dtlinsum, dtloutsum, 2);
		String sub2=DecimalHelper.sub(dtloutsum, dtlinsum, 2);
		
		if(inoutflag){
			if(DecimalHelper.comparaDecimal(absdocforamount, forsub1)!=0){
				ErrorManager.showError("提示:现金流量表指定科目的原币金额不等于细单合计!");
				return -1;
			}
			if(DecimalHelper.comparaDecimal(absdocamount, sub1)!=0){
				ErrorManager.showError("提示:现金流量表指定科目的本位币金额不等于细单合计!");
				return -1;
			}
		}else{
			if(DecimalHelper.comparaDecimal(absdocforamount, forsub2)!=0){
				ErrorManager.showError("提示:现金流量表指定科目的原币金额不等于细单合计!");
				return -1;
			}
			if(DecimalHelper.comparaDecimal(absdocamount, sub2)!=0){
				ErrorManager.showError("提示:现金流量表指定科目的本位币金额不等于细单合计!");
				return -1;
			}
		}
		
		return 0;
	}
	
	
	/**
	 * Confirms the split. It checks and flushes the current master row and returns that check's -1
	 * on failure or when no row is current. Then it gives dball to the voucher object and tells
	 * the voucher model "1" when dball has any row, "0" when it is empty. With no dball it returns
	 * 0 and hands nothing over.
	 */
	public int onOkCashflow(){
		getObj().getVouchermasterdbmodel().getdbStatus(0);
		getObj().getVoucherheadformdbmodel().getdbStatus(0);
		
		
		//触发表头切换 以保存其他已经填写信息
		int mrow=mcomp.getRow();
		int r=this.docrowchangeBefore(mrow);
		if(r!=0){
			return r;
		}
		
		if(dball==null){
			return 0;
		}
		
		int count=dball.getRowCount();
		// This local shadows the cashflag field; it only carries the flag passed to the voucher
		// model.
		String cashflag="0";//凭证状态 0为不影响现金流量
		if(count==0){
			cashflag="0";
		}else{
			cashflag="1";
		}
		getObj().setCashflowDm(dball);
		((VoucherMainEditor)getvouComp().getEditcomp()).getVoucherModel().setCashflowChanged(cashflag);
		return 0;
	}
	
	
	
	
	/**
	 * 分录表数据变化是否影响现金流量
	 */
	public boolean isRowflag() {
		return rowflag;
	}

	/**
	 * 分录表数据变化是否影响现金流量
	 * @param rowflag
	 */
	public void setRowflag(boolean rowflag) {
		this.rowflag = rowflag;
	}
	
	public boolean isCashflag() {
		return cashflag;
	}
	/**
	 * 是否现金状态设置
	 * @param cashflag 是否现金状态设置
	 */
	public void setCashflag(boolean cashflag) {
		this.cashflag = cashflag;
	}
	
	
	public boolean isProfitflag() {
		return profitflag;
	}

	public void setProfitflag(boolean profitflag) {
		this.profitflag = profitflag;
	}

	/**
	 * 获取 凭证数据源BO
	 */
	public VoucherObject getObj() {
		return obj;
	}

	/**
	 * 设置 凭证数据元BO
	 */
	public void setObj(VoucherObject obj) {
		this.obj = obj;
	}

	public VoucherBaseComp getvouComp() {
		return voucomp;
	}

	public void setvouComp(VoucherBaseComp comp) {
		this.voucomp = comp;
	}

	/**
	 * 获取 分录界面当前被打开的是第几行，只针对影响分录的现金流量修改下状态。
	 */
	public int getEntrycurrow() {
		return entrycurrow;
	}

	/**
	 * 现金流量设计打开时确认当前 分录界面被打开的是第几行，只针对影响分录的现金流量修改下状态。
	 */
	public void setEntrycurrow(int entrycurrow) {
		this.entrycurrow = entrycurrow;
	}

	/**
	 * Returns the dball reference itself, the same model that onOkCashflow hands to the voucher
	 * object.
	 */
	public DBTableModel getCashDm() {
		return dball;
	}

	/**
	 * A non-empty model set before initcheck keeps initcheck from loading the stored rows from the
	 * database.
	 */
	public void setCashDm(DBTableModel cashdm) {
		dball=cashdm;
	}

	@Override
	public boolean isAuthCheck() {
	    return false;
	}
	
	
}
