/*
 * Runs automatic reconciliation of open current-account rows inside one database transaction. It
 * first locks the account set and checks that it is closed, then pairs rows that share the same
 * account and auxiliary dimension values. process offsets negative rows against positive rows
 * inside each client model, then offsets positive rows of the first model against rows of the
 * second. Every pairing goes through onVerificateProc, which draws a new verification number,
 * updates both rows and records one business verification entry per side, while the calling loop
 * tracks how much of the current row remains.
 */
package com.callebex.tfn.gl.server.verificate;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfnserver.common.SysparamHelper;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;
import java.util.Vector;

import org.apache.log4j.Category;

public class VerificateAutoAction extends ServerAction{

	Category logger = Category.getInstance(VerificateAutoAction.class);
	private final static String action_name  = "GL:往来核销自动核销处理";
	
	public VerificateAutoAction(){
		super(action_name);    
	}

	/**
	 * Request layout: command 1 is the verification type, where "2" means quantity, commands 2 and
	 * 3 carry the two row models, and command 4 the rule model. The response is "+OK" plus a flag,
	 * or a single "-Error:" message after a rollback.
	 */
	@Override
	public int process(Connection con, TUserinfo userinfo, ClientRequest req,
			ServerResponse resp, String tablename, ServerEvent svrevent)
			throws Exception {
		String verifitype = ((StringCommand)req.commandAt(1)).getString();
		DataCommand dc1 = (DataCommand)req.commandAt(2);
		DataCommand dc2 = (DataCommand)req.commandAt(3);
		//核销规则
		DataCommand dc3 = (DataCommand)req.commandAt(4);
		DBTableModel sumdm = dc1.getDbmodel();
		DBTableModel veridm = dc2.getDbmodel();
		DBTableModel ruledm = dc3.getDbmodel();
		String flag;
		try{
			// 判断账套期初是否已结账
			SqlSelect select = new SqlSelect("t_sys_accountset");
			// The select is marked for update, so the account-set row stays locked until the
			// commit or rollback below, and concurrent runs on the same account set are held back.
			select.addSelectcolumn("glcheckout");
			select.where.addSubcond(new SqlWheresubcond("accountsetid","=",userinfo.getAccountsetid(),0));
			select.setForupdate(true);
			DBTableModel dm = SqlExecHelper.doSelect(con,select); 
			if(dm==null||dm.getRowCount()==0)
				throw new Exception("没有找到账套信息！");
			String checkout =dm.getItemValue(0,"glcheckout");
			// A missing or empty glcheckout value is treated as "0", so it is rejected the same
			// way as an account set that is not closed.
			if(checkout==null ||checkout.length()==0) checkout="0";
			if (checkout.equals("0")){
				throw new Exception("期初尚未结账！");
			}
			//开始核销处理
			String isbusino = ruledm.getItemValue(0,"isbusino");
			// Only the first row of the rule model is read, and every flag is compared against "1"
			// to switch the matching option on.
			String issort = ruledm.getItemValue(0,"issort");
			String ismoney = ruledm.getItemValue(0,"ismoney");
			// Amount reconciliation always rounds to 2 decimals, while quantity reconciliation
			// uses the account set's quantity scale.
			int scale = 2;
			if(verifitype.equals("2")){//数量核销的小数精度
				scale = Integer.parseInt(SysparamHelper.getQtyScale(con,userinfo.getAccountsetid()));
			}
			//1.同方向数据的核销处理
			int r1=onInnVerificate(con,sumdm,verifitype,isbusino,issort,ismoney,scale,userinfo);
			int r2=onInnVerificate(con,veridm,verifitype,isbusino,issort,ismoney,scale,userinfo);
			//2.异方向数据的核销
			int r3=onOutVerificate(con,sumdm,veridm,verifitype,isbusino,issort,ismoney,scale,userinfo); 
			// Each pass returns 0 once any row's remaining value changed, so the flag is "0" only
			// when none of the three passes matched anything.
			if( (r1!=0) && (r2!=0) && (r3!=0)   )  flag="0";
			else flag="1";
			con.commit();
			resp.addCommand(new StringCommand("+OK")); 
			resp.addCommand(new StringCommand(flag)); 
			return 0;
		}catch(Exception e){
			con.rollback();
			logger.error(e);
			resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
			return -1;
		}
	}
	 
	/**
	 * 同方向数据的核销处理
	 */ 
 	private int onInnVerificate(Connection con, DBTableModel sumdm,String verifitype, 
 			String isbusino,String issort,String ismoney, int scale,TUserinfo userinfo) throws Exception {
 		// Returns 0 if at least one negative row was reduced, otherwise -1.
 		int result = -1;
		String[] indexcols = new String[]{"accountid",//科目代码
				"deptid",//部门代码 
				"companyid",//公司代码
				"employeeid",//个人代码  
				"projectid",//项目代码 
				"goodsid",//物品代码
				"ext1id",//辅助核算1  
				"ext2id",//辅助核算2 
				"ext3id",//辅助核算3 
				"ext4id",//辅助核算4
				"ext5id",//辅助核算5
				"ext6id"//辅助核算6 
		};
		String[] indexvalue = new String[indexcols.length]; 
		// The index over the twelve dimension columns lets searchByindex return every row of this
		// same model with identical values, including the row itself, which the callees skip by
		// row number.
		sumdm.createIndex(indexcols);
		String thisvalue = ""; //当前值
		String orithisvalue = ""; //原当前值
		VerificateObject verobj = null;
		for(int row =0;row<sumdm.getRowCount();row++){
			verobj = VerificateSourceService.getVerificateObject(con,sumdm,row, verifitype,scale,true);
			int rr = VerificateService.onCheckPost(con, sumdm, row);//凭证和辅助核算的过账校验
			if (rr==0&&!verobj.getVerififlag().equals("2")){   //凭证必须过账, 且未核销完成
				thisvalue =  verobj.getThisvalue(); //当前值
				orithisvalue =  thisvalue; //原当前值
				// Only negative rows start a match here, and their positive counterparts are
				// consumed by onNegVerificate.
				if (DecimalHelper.comparaDecimal(thisvalue,"0")<0){//金额小于0
					for(int i=0;i<indexcols.length;i++)
						indexvalue[i] = sumdm.getItemValue(row,indexcols[i]);
					int frs[]=sumdm.searchByindex(  indexvalue);   //多维匹配
					if(frs==null || frs.length==0)
						continue;
					else 
					{  
						int c =DecimalHelper.comparaDecimal(thisvalue,"0");
						if(c<0){
							thisvalue = onNegVerificate(con,verobj, sumdm, verifitype,frs,isbusino,ismoney,issort,scale,userinfo);
						}
						// The result counts as success only when the remaining value moved away
						// from its starting value.
						if(DecimalHelper.comparaDecimal(thisvalue,orithisvalue)!=0){						
							result = 0;
						}
					}
				}
			}
		}
		return result;
	}
 
	/**
	 * 异方向数据的核销
	 */
	private int onOutVerificate(Connection con, DBTableModel sumdm,DBTableModel veridm, String verifitype, 
			String isbusino,String issort,String ismoney, int scale,TUserinfo userinfo) throws Exception {
		// Walks the first model and offsets each of its positive rows against rows of the second
		// model that have the same dimension values, returning 0 if any remaining value changed.
		int result = -1;
		String[] indexcols = new String[]{"accountid",//科目代码
				"deptid",//部门代码
				"companyid",//公司代码 
				"employeeid",//个人代码 
				"projectid",//项目代码
				"goodsid",//物品代码
				"ext1id",//辅助核算1 
				"ext2id",//辅助核算2
				"ext3id",//辅助核算3
				"ext4id",//辅助核算4
				"ext5id",//辅助核算5
				"ext6id"//辅助核算6
		}; 
		String[] indexvalue = new String[indexcols.length]; 
		// The index is built on the second model because the lookup key comes from a first-model
		// row but the matches are searched in the other model.
		veridm.createIndex(indexcols);
		String thisvalue = ""; //当前值
		String orithisvalue = ""; //原当前值
		VerificateObject verobj = null;
		for(int row=0;row<sumdm.getRowCount();row++){//一个一个去做
			verobj = VerificateSourceService.getVerificateObject(con,sumdm,row,verifitype,scale,true);
			int rr = VerificateService.onCheckPost(con, sumdm, row);//凭证和辅助核算的过账校验
			if (rr==0&&!verobj.getVerififlag().equals("2")){  	//凭证必须过账, 且未核销完成
				thisvalue =  verobj.getThisvalue(); //当前值
				orithisvalue =  thisvalue;
				if (DecimalHelper.comparaDecimal(thisvalue,"0")>0){//金额 (借方)
					for(int i=0;i<indexcols.length;i++)
						indexvalue[i] = sumdm.getItemValue(row,indexcols[i]); 
					// The returned row numbers belong to the second model and are passed to the
					// offset methods together with that model.
					int frs[]=veridm.searchByindex(  indexvalue);   //查贷方信息
					if(frs==null || frs.length==0)
						continue;
					else
					{  
						int c =DecimalHelper.comparaDecimal(thisvalue,"0");
						if(c<0){
							thisvalue = onNegVerificate(con,verobj,verifitype, sumdm,veridm,frs,scale,isbusino,userinfo);
						}
						else if(c>0){
							thisvalue = onPosVerificate(con,verobj,verifitype,sumdm,veridm,frs,scale,isbusino,userinfo);
						}
						// The reduced remaining value is written back to the row object before the
						// change is compared.
						verobj.setThisvalue(thisvalue); 
						if(DecimalHelper.comparaDecimal(thisvalue,orithisvalue)!=0){ 
							result = 0;
						}
						if(DecimalHelper.comparaDecimal(thisvalue,"0")==0)
							continue;
					}
				} 
				 
			}
		}
		return result;
	} 
	
	/**
	 * 本行为负,则进行二维匹配处理排序, 
	 */
	private String onNegVerificate(Connection con,
			VerificateObject verobj, DBTableModel sumdm, 
			String verifitype, int[] frs, String isbusino,String ismoney,String issort,int scale,TUserinfo userinfo) throws Exception {
 		// With ismoney "1", an exact amount match is tried first. When it succeeds the row is
 		// fully settled and "0" is returned without any sorted partial matching.
 		String thisvalue = verobj.getThisvalue(); 
		if(ismoney.equals("1")){//如果考虑金额维度
			int result = onAmountVerificate(con,verobj,verifitype,isbusino,scale,thisvalue,sumdm,frs,userinfo);
			if(result ==0 )return "0";
		} 		 
		VerificateObject tmpobj = null;	 
		String posvalue = "";
		String negvalue = "";
		String absvalue = "";  
		String value = ""; 
		// Candidate rows are visited in the order returned by the index search, or by descending
		// row number when issort is "1".
		DBTableModel sortdm = onSortVerificate(issort,frs);   //排个序 
		for (int i=0;i<sortdm.getRowCount();i++){
			int fr = Integer.parseInt(sortdm.getItemValue(i, "rownum"));
			if (fr==verobj.getRow()) continue; //自己    
			tmpobj = VerificateSourceService.getVerificateObject(con,sumdm,fr,verifitype,scale,true); //二维匹配 中的另外一个  
			int rr = VerificateService.onCheckPost(con, sumdm, fr); //凭证和辅助核算的过账校验
			if (rr!=0){ 
				continue;
			} 
			if(isbusino.equals("1")){//如果业务号相同,比较到业务号,		
				if(!verobj.getBusinessno().equals(tmpobj.getBusinessno()))
					continue;
			} 
			if(DecimalHelper.comparaDecimal(tmpobj.getThisvalue(),"0")>0){  //金额> 0
				// Example: with thisvalue -30 and a partner at 50, the absolute value 30 fits, so
				// this row is booked -30, the partner 30, and 0 is returned. With -80 against 50,
				// this row is booked -50, the partner 50, and -30 remains for the next partner.
				absvalue = DecimalHelper.sub("0", thisvalue, scale); //绝对值  absvalue 
				if(DecimalHelper.comparaDecimal(absvalue,tmpobj.getThisvalue())<=0){
					posvalue = DecimalHelper.sub("0", thisvalue, scale);
					negvalue = thisvalue;
					thisvalue = "0";					
				}else{
					posvalue = tmpobj.getThisvalue();
					negvalue = DecimalHelper.sub("0", tmpobj.getThisvalue(), scale);
					thisvalue = DecimalHelper.add(thisvalue, tmpobj.getThisvalue(), scale);
				}
				// negvalue is passed into the posvalue slot, so the current row always receives
				// the negative amount and the partner receives the positive one.
				onVerificateProc(con,verobj, tmpobj, sumdm, sumdm, verifitype, negvalue, posvalue, scale,userinfo);
				if(DecimalHelper.comparaDecimal(thisvalue,"0")==0)
					return thisvalue;
			} 
		}		
		return thisvalue;
	}

	/**
	 * 如果考虑金额维度,则先进行金额匹配
	 * @throws Exception 
	 */
	private int onAmountVerificate(Connection con,
			VerificateObject verobj, String verifitype, String isbusino, 
			int scale, String thisvalue,DBTableModel dbmodel,int[] frs,TUserinfo userinfo) throws Exception {
		// Returns 0 only when one candidate's remaining balance exactly offsets thisvalue. The
		// first candidate that matches settles both rows in full.
		int result = -1;
		String oppvalue = "";
		String negvalue = "";
		VerificateObject tmpobj = null; 
		for(int i=0;i<frs.length;i++){
			int fr = frs[i];
			if (fr==verobj.getRow()) continue; //自己
			tmpobj = VerificateSourceService.getVerificateObject(con,dbmodel,fr, verifitype,scale,true); //二维匹配
			int rr = VerificateService.onCheckPost(con, dbmodel, fr);//凭证和辅助核算的过账校验
			if (rr!=0)	continue; 
			if(isbusino.equals("1")){//如果业务号相同,比较到业务号,		
				if(!verobj.getBusinessno().equals(tmpobj.getBusinessno()))
					continue;
			}
			// The partner's remaining balance is its original value minus what has already been
			// verified. For example, 100 - 0 gives 100, negated -100, which matches a current
			// value of -100.
			negvalue = DecimalHelper.sub(tmpobj.getOrivalue(),tmpobj.getVerivalue(),scale);
			oppvalue = DecimalHelper.sub("0", negvalue, scale);
			if(DecimalHelper.comparaDecimal(oppvalue,thisvalue)==0){
				result = 0;
				onVerificateProc(con, verobj, tmpobj, dbmodel, dbmodel, verifitype, thisvalue, negvalue, scale,userinfo);
				return result ;
			}  
		}		
		return result;
	} 
	
	/**
	 * 根据排序得到行号排序后的DBTableModel
	 * @param issor 是否倒序排序
	 * @param frs 需要排序的行号数组
	 * @return 包含行号的DBTableModel
	 * @throws Exception
	 */
	private DBTableModel onSortVerificate(String issor,int[] frs) throws Exception{
		// Returns null for no rows, but the callers only reach this after a non-empty index
		// search.
		if(frs==null || frs.length == 0) return null;
		DBTableModel sortdm = getSortDbmodel();
		for(int i=0;i<frs.length;i++){
			sortdm.appendRow();
			sortdm.setItemValue(i, "rownum", frs[i]+"");
		}
		// Unless issort is "1", the rows keep the order of the input array.
		if(issor.equals("1"))//如果需要倒序排序
			sortdm.sort("rownum:desc");
		return sortdm;
	}
	
	/**
	 * Builds an empty model with a single "rownum" column, used only as a sort buffer. A new model
	 * is created on each call.
	 */
	static DBTableModel getSortDbmodel()
	{
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("rownum", "number");
		infos.add(col);
		return new DBTableModel(infos); 
	} 
	
	/**
	 * 核销处理过程
	 */
	private void onVerificateProc(Connection con,VerificateObject verobj, VerificateObject tmpobj,
			DBTableModel posdm,DBTableModel negdm,String verifitype,String posvalue, String negvalue,int scale,TUserinfo userinfo) throws Exception {
		// Both sides share one freshly drawn verification number, which is also the number stored
		// in both business verification entries.
		String verifinum = VerificateService.getVerificateNum(con,userinfo.getAccountsetid(),userinfo); 
		String verifinum1 = VerificateService.buildVerificateNum(verobj.getOriverinum(), verifinum);  //拼核销号
		String verifinum2 = VerificateService.buildVerificateNum(tmpobj.getOriverinum(), verifinum);  //拼核销号
	    // The combined number is kept on the row object, so the next match for the same row in the
	    // same loop extends it instead of the older number.
	    verobj.setOriverinum(verifinum1); //设置本次核销号	
		
		String tmpvalue1 = VerificateSourceService.onUpdateVerificate(con,posdm ,verobj.getRow(),verifitype,
				verobj.getOrivalue(),verobj.getVerivalue(),verobj.getVerivalue2(),posvalue,verifinum1,verobj.getSeqid(),scale); //修改核销值
		String tmpvalue2 = VerificateSourceService.onUpdateVerificate(con,negdm ,tmpobj.getRow(),verifitype, tmpobj.getOrivalue(),
				tmpobj.getVerivalue(),tmpobj.getVerivalue2(),negvalue,verifinum2,tmpobj.getSeqid(),scale);
			 
		VerificateService.addBusiVerificate(con,verobj.getComefrom(),verifitype,posvalue,tmpvalue1,verifinum,verobj.getSeqid(),verobj.getSourcedm(), 0,userinfo.getAccountsetid(),userinfo.getOperatedate());
		VerificateService.addBusiVerificate(con,tmpobj.getComefrom(),verifitype,negvalue,tmpvalue2,verifinum,tmpobj.getSeqid(),tmpobj.getSourcedm(), 0,userinfo.getAccountsetid(),userinfo.getOperatedate());
		// Only the current row's object accumulates its verified amounts in memory. Partner
		// objects are re-read through getVerificateObject for each candidate.
		verobj.setVerivalue(DecimalHelper.add(verobj.getVerivalue(), posvalue, scale));
		verobj.setVerivalue2(DecimalHelper.add(verobj.getVerivalue2(), tmpvalue1, scale));
	}

	/**
	 * 本行为正核销处理
	 */
	private String onPosVerificate(Connection con,
			VerificateObject verobj,String verifitype, DBTableModel sumdm, 
			DBTableModel veridm, int[] frs, int scale, String isbusino,TUserinfo userinfo) throws Exception { 
		// Consumes positive second-model rows until this positive row is used up, and returns what
		// remains.
		String thisvalue = verobj.getThisvalue(); 
		VerificateObject tmpobj = null; 
		String posvalue = ""; //核销正值
		String negvalue = "";  //核销负值
		for(int i=0;i<frs.length;i++){
			int fr = frs[i]; 
			tmpobj = VerificateSourceService.getVerificateObject(con,veridm,fr,verifitype,scale,true); 
			int rr = VerificateService.onCheckPost(con, veridm, fr);//凭证和辅助核算的过账校验
			if (rr!=0){ 
				continue;
			} 
			if(isbusino.equals("1")){//如果业务号相同,比较到业务号,		
				if(!verobj.getBusinessno().equals(tmpobj.getBusinessno()))
					continue;
			}  
			if(DecimalHelper.comparaDecimal(tmpobj.getThisvalue(),"0")>0){  //金额> 0
				// Example: 100 against partners of 40 and then 70 books 40 on both sides, leaving
				// 60, then books 60 on both sides and stops at 0.
				if(DecimalHelper.comparaDecimal(thisvalue,tmpobj.getThisvalue())<=0){
					posvalue = thisvalue;
					negvalue = thisvalue; 
					thisvalue = "0";					
				}else{
					posvalue = tmpobj.getThisvalue();
					negvalue = tmpobj.getThisvalue();
					thisvalue = DecimalHelper.sub(thisvalue, tmpobj.getThisvalue(), scale);
				}
				onVerificateProc(con,verobj, tmpobj, sumdm, veridm, verifitype, posvalue, negvalue, scale,userinfo);
				if(DecimalHelper.comparaDecimal(thisvalue,"0")==0) break;
			} 
		}		
		return thisvalue;
	}

	/**
	 * 本行为负核销处理
	 */
	private String onNegVerificate(Connection con,
			VerificateObject verobj,String verifitype, DBTableModel sumdm, 
			DBTableModel veridm, int[] frs, int scale, String isbusino,TUserinfo userinfo) throws Exception { 
		// Mirror of onPosVerificate for a negative row: it consumes negative partner rows and
		// books the same signed amount on both sides.
		String thisvalue = verobj.getThisvalue(); 
		VerificateObject tmpobj = null; 
		String posvalue = "";  //核销正值
		String negvalue = ""; //核销负值
		for(int i=0;i<frs.length;i++){
			int fr = frs[i]; 
			tmpobj = VerificateSourceService.getVerificateObject(con,veridm,fr, verifitype,scale,true);
			int rr = VerificateService.onCheckPost(con, veridm, fr);//凭证和辅助核算的过账校验
			if (rr!=0){ 
				continue;
			}  
			if(isbusino.equals("1")){//如果业务号相同,比较到业务号,		
				if(!verobj.getBusinessno().equals(tmpobj.getBusinessno()))
					continue;
			}
			if(DecimalHelper.comparaDecimal(tmpobj.getThisvalue(),"0")<0){  //金额< 0
				// When this row's value is at least the partner's, for example -30 against -50,
				// both sides are booked -30 and the row is settled.
				if(DecimalHelper.comparaDecimal(thisvalue,tmpobj.getThisvalue())>=0){
					posvalue = thisvalue;
					negvalue = thisvalue; 
					thisvalue = "0";					
				}else{
					posvalue = tmpobj.getThisvalue();
					negvalue = tmpobj.getThisvalue();
					thisvalue = DecimalHelper.sub(tmpobj.getThisvalue(),thisvalue, scale);
				}
				onVerificateProc(con,verobj, tmpobj, sumdm, veridm, verifitype, posvalue, negvalue, scale,userinfo);
				if(DecimalHelper.comparaDecimal(thisvalue,"0")==0) return thisvalue;
			} 
		}		
		return thisvalue;		
	}

}
