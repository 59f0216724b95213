/*
 * Answers one request by gathering stock figures for a material. process reads the material id and
 * an optional auxiliary name from the request's second and third commands, then runs six aggregate
 * queries on one connection. It replies +OK followed by a single qty parameter that joins the six
 * results with commas in a fixed order: on-hand, safety stock, on order, unshipped sales,
 * unfinished picking tasks and unreturned picking. Each helper filters by the user's account set,
 * the material, and the auxiliary name or its absence, and maps its result's row count to a
 * string. A failure in any helper rolls back and produces a -Error reply instead.
 */
package com.callebex.tfn.pdserver.taskserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlGroupcolumn;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class PdTaskToSuplanHandleProcess extends RequestProcessorAdapter{

	/**
	 * Whatever the command, the request is then passed to the base processor and its return value
	 * is returned, so a matched command is answered here and still reaches super.process.
	 */
	public int process(TUserinfo userinfo,ClientRequest req,ServerResponse resp ) throws Exception{

		String cmd=req.getCommand();
		Connection con=null;
		if (cmd.equals("PD:生产任务单生成采购建议")){
			//返回现存量、安全存量、在途量、销售未出货量、需拣货量、已拣货量，逗号分隔
			
			//ParamCommand 参数一
			ParamCommand pc=(ParamCommand) req.commandAt(1);
			String materialid = pc.getValue("materialid");
			
			//ParamCommand 参数二
			ParamCommand auxpc=(ParamCommand) req.commandAt(2);
			String matauxname = auxpc.getValue("matauxname");
			
			try{
				
				con=getConnection();
				
				
				//查找当前现存量
				String nowstqty=nowstqty(materialid,matauxname,userinfo,con);
				//安全存量
				String safeqty=safeqty(materialid,matauxname,userinfo,con);
				
				//已订购在途量
				String suonway=suonway(materialid,matauxname,userinfo,con);
				
				//在销售订单未出货量
				String salnoout=sanoout(materialid,matauxname,userinfo,con);
				
				//拣货任务未完成量
				String pdunpick=pdunpick(materialid,matauxname,userinfo,con);
				
				//拣货单未收回量
				String pdpick=pdpick(materialid,matauxname,userinfo,con);
				
				// Only selects ran on this connection; the commit ends its transaction before the
				// reply is built.
				con.commit();
				
				resp.addCommand(new StringCommand("+OK"));
				
				ParamCommand back1=new ParamCommand();
				// For example, 12 on hand, safety stock 5 and nothing else outstanding give qty
				// "12,5,0,0,0,0"; a helper that returned an empty string leaves an empty field
				// between two commas.
				back1.addParam("qty", nowstqty+","+safeqty+","+suonway+","+salnoout+","+pdunpick+","+pdpick);
				resp.addCommand(back1);
			
			}catch (Exception e){
				// The rollback runs only if a connection was obtained; the exception's message
				// goes back in the -Error reply, and the finally block closes the connection on
				// both paths.
				if(con!=null)con.rollback();
				logger.error(e);
				resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
			}finally{
				if(con!=null)con.close();
			}
			
		}
		
		return super.process(userinfo,req,resp);
	}

	//拣货任务未完成量
	private String pdunpick(String materialid, String matauxname,
			TUserinfo userinfo, Connection con) {
		SqlSelect sc=new SqlSelect("T_PD_TASK_DTL_V");
		sc.addSelectcolumn("materialid");
		sc.addSelectcolumn("matauxname");
		// nvl turns a missing realqty or pickqty into 0 before subtracting, so rows (10,4) and
		// (5,null) sum to 6 + 5 = 11.
		sc.addSelectcolumn("sum(nvl(realqty,0) - nvl(pickqty,0)) matqty");
		String groupcolumns[]=new String[]{"materialid","matauxname"};
		for(int i=0;i<groupcolumns.length;i++){
			sc.groupcolumns.add(new SqlGroupcolumn(groupcolumns[i]));
		}
		sc.where.addSubcond(new SqlWheresubcond("accountsetid","=",userinfo.getAccountsetid(),0));
		sc.where.addSubcond(new SqlWheresubcond("materialid","=",materialid,0));
		
		if(matauxname!=null&&matauxname.length()!=0){
			
			sc.where.addSubcond(new SqlWheresubcond("matauxname","=",matauxname,1));
		}else{
			// With no auxiliary name, the column text itself carries the null test on matauxname,
			// and the comparison with 1 only completes the condition, limiting the sum to rows
			// without an auxiliary name.
			sc.where.addSubcond(new SqlWheresubcond("matauxname is null and 1","=","1",1));
		}
		
		
		DBTableModel dm = null;
		try{
			dm = SqlExecHelper.doSelect(con,sc);
		}catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}
		
		//一行时取其数量，无记录时填0
		String goodsqty = "";
		// If the query failed, its error is thrown on to process, which reports it as
		// -Error. Grouping by materialid and matauxname gives at most one row; any other count
		// returns "".
		if(dm.getRowCount()==1){
			goodsqty = dm.getItemValue(0, "matqty");
		}else if(dm.getRowCount()==0){
			goodsqty = "0";
		}

		return goodsqty;
	}

	//拣货单未收回量
	private String pdpick(String materialid, String matauxname,
			TUserinfo userinfo, Connection con) {
		SqlSelect sc=new SqlSelect("T_PD_PICK_DTL_V");
		sc.addSelectcolumn("materialid");
		sc.addSelectcolumn("matauxname");
		sc.addSelectcolumn("recflag");
		sc.addSelectcolumn("sum(nvl(matqty,0)) matqty");
		String groupcolumns[]=new String[]{"materialid","matauxname","recflag"};
		for(int i=0;i<groupcolumns.length;i++){
			sc.groupcolumns.add(new SqlGroupcolumn(groupcolumns[i]));
		}
		sc.where.addSubcond(new SqlWheresubcond("accountsetid","=",userinfo.getAccountsetid(),0));
		sc.where.addSubcond(new SqlWheresubcond("materialid","=",materialid,0));
		
		if(matauxname!=null&&matauxname.length()!=0){
			
			sc.where.addSubcond(new SqlWheresubcond("matauxname","=",matauxname,1));
		}else{
			sc.where.addSubcond(new SqlWheresubcond("matauxname is null and 1","=","1",1));
		}
		
		// nvl makes a missing recflag count as 0, so rows with recflag 1 are left out and rows
		// with no flag are kept.
		sc.where.addSubcond(new SqlWheresubcond("nvl(recflag,0)","!=","1",1));
		
		DBTableModel dm = null;
		try{
			dm = SqlExecHelper.doSelect(con,sc);
		}catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}
		
		//一行时取其数量，无记录时填0
		String goodsqty = "";
		// Grouping also by recflag can split the sum over several rows; one row, none or two
		// (added together) yield a number, and other counts return "".
		if(dm.getRowCount()==1){
			goodsqty = dm.getItemValue(0, "matqty");
		}else if(dm.getRowCount()==0){
			goodsqty = "0";
		}else if(dm.getRowCount()==2){
			goodsqty=DecimalHelper.add(dm.getItemValue(0, "matqty"),dm.getItemValue(1, "matqty"),6);
		}

		return goodsqty;
	}
	
	//在销售订单中未出货量
	private String sanoout(String materialid, String matauxname,
			TUserinfo userinfo, Connection con) {
		
		SqlSelect sc=new SqlSelect("T_SA_SELL_DTL_V");
		sc.addSelectcolumn("goodsid");
		sc.addSelectcolumn("goodsauxname");
		sc.addSelectcolumn("recflag");
		sc.addSelectcolumn("sum(nvl(goodsqty,0)) goodsqty");
		String groupcolumns[]=new String[]{"goodsid","goodsauxname","recflag"};
		for(int i=0;i<groupcolumns.length;i++){
			sc.groupcolumns.add(new SqlGroupcolumn(groupcolumns[i]));
		}
		sc.where.addSubcond(new SqlWheresubcond("accountsetid","=",userinfo.getAccountsetid(),0));
		sc.where.addSubcond(new SqlWheresubcond("goodsid","=",materialid,0));
		
		if(matauxname!=null&&matauxname.length()!=0){
			
			sc.where.addSubcond(new SqlWheresubcond("goodsauxname","=",matauxname,1));
		}else{
			sc.where.addSubcond(new SqlWheresubcond("goodsauxname is null and 1","=","1",1));
		}
		// nvl(recflag,0) = 0 keeps rows whose recflag is 0 or null. Because recflag is also
		// grouped, those two cases come back as separate rows, which is why a count of two is
		// added together.
		sc.where.addSubcond(new SqlWheresubcond("nvl(recflag,0)","=","0",1));
		
		
		DBTableModel dm = null;
		try{
			dm = SqlExecHelper.doSelect(con,sc);
		}catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}
		
		//一行时取其数量，两行时相加，无记录时填0
		String goodsqty = "";
		if(dm.getRowCount()==1){
			goodsqty = dm.getItemValue(0, "goodsqty");
		}else if(dm.getRowCount()==0){
			goodsqty = "0";
		}else if(dm.getRowCount()==2){
			goodsqty=DecimalHelper.add(dm.getItemValue(0, "goodsqty"),dm.getItemValue(1, "goodsqty"),6);
		}

		return goodsqty;
	}
	
	//已订购在途量,按照采购单中未收货量
	private String suonway(String materialid, String matauxname,
			TUserinfo userinfo, Connection con) {
		
		SqlSelect sc=new SqlSelect("T_SU_PURCHASE_DTL_V");
		sc.addSelectcolumn("goodsid");
		sc.addSelectcolumn("goodsauxname");
		sc.addSelectcolumn("recflag");
		sc.addSelectcolumn("sum(nvl(goodsqty,0)) goodsqty");
		String groupcolumns[]=new String[]{"goodsid","goodsauxname","recflag"};
		for(int i=0;i<groupcolumns.length;i++){
			sc.groupcolumns.add(new SqlGroupcolumn(groupcolumns[i]));
		}
		sc.where.addSubcond(new SqlWheresubcond("accountsetid","=",userinfo.getAccountsetid(),0));
		sc.where.addSubcond(new SqlWheresubcond("goodsid","=",materialid,0));
		
		if(matauxname!=null&&matauxname.length()!=0){
			
			sc.where.addSubcond(new SqlWheresubcond("goodsauxname","=",matauxname,1));
		}else{
			sc.where.addSubcond(new SqlWheresubcond("goodsauxname is null and 1","=","1",1));
		}
		// The same recflag rule as the sales query applies: rows flagged 0 or with no flag count
		// as still on order, giving at most two grouped rows.
		sc.where.addSubcond(new SqlWheresubcond("nvl(recflag,0)","=","0",1));
		
		
		DBTableModel dm = null;
		try{
			dm = SqlExecHelper.doSelect(con,sc);
		}catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}
		
		//一行时取其数量，两行时相加，无记录时填0
		String goodsqty = "";
		if(dm.getRowCount()==1){
			goodsqty = dm.getItemValue(0, "goodsqty");
		}else if(dm.getRowCount()==0){
			goodsqty = "0";
		}else if(dm.getRowCount()==2){
			goodsqty=DecimalHelper.add(dm.getItemValue(0, "goodsqty"),dm.getItemValue(1, "goodsqty"),6);
		}

		return goodsqty;
	}
	
	//安全存量
	private String safeqty(String materialid, String matauxname,
			TUserinfo userinfo, Connection con) {
		// Safety stock is read from the goods record alone, and the auxiliary name is not used;
		// more than one matching goods row yields an empty string.
		SqlSelect sc=new SqlSelect("pub_goods_v");
		sc.addSelectcolumn("goodsid");
		sc.addSelectcolumn("saveqty");
		
		sc.where.addSubcond(new SqlWheresubcond("accountsetid","=",userinfo.getAccountsetid(),0));
		sc.where.addSubcond(new SqlWheresubcond("goodsid","=",materialid,0));
		DBTableModel dm = null;
		try{
			dm = SqlExecHelper.doSelect(con,sc);
		}catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}
		
		//一行时取其数量，无记录时填0
		String saveqty="";
		if(dm.getRowCount()==1){
			saveqty = dm.getItemValue(0, "saveqty");
		}else if(dm.getRowCount()==0){
			saveqty = "0";
		}
		return saveqty;	
	}
	
	//当前现存量
	private String nowstqty(String materialid, String matauxname,TUserinfo userinfo, Connection con) {
		SqlSelect sc=new SqlSelect("T_ST_QTY_LST_V");
		sc.addSelectcolumn("goodsid");
		sc.addSelectcolumn("goodsauxname");
		// Quantities are summed across every row of the view for the material and auxiliary name,
		// with missing quantities counting as 0.
		sc.addSelectcolumn("sum(nvl(goodsqty,0)) goodsqty");
		String groupcolumns[]=new String[]{"goodsid","goodsauxname"};
		for(int i=0;i<groupcolumns.length;i++){
			sc.groupcolumns.add(new SqlGroupcolumn(groupcolumns[i]));
		}
		sc.where.addSubcond(new SqlWheresubcond("accountsetid","=",userinfo.getAccountsetid(),0));
		sc.where.addSubcond(new SqlWheresubcond("goodsid","=",materialid,0));
		
		if(matauxname!=null&&matauxname.length()!=0){
			
			sc.where.addSubcond(new SqlWheresubcond("goodsauxname","=",matauxname,1));
		}else{
			sc.where.addSubcond(new SqlWheresubcond("goodsauxname is null and 1","=","1",1));
		}
		
		DBTableModel dm = null;
		try{
			dm = SqlExecHelper.doSelect(con,sc);
		}catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}
		
		//一行时取其数量，无记录时填0
		String nowstqty="";
		// Both grouped columns are fixed by the filters, so at most one row comes back and only
		// the one-row and empty cases occur.
		if(dm.getRowCount()==1){
			nowstqty = dm.getItemValue(0, "goodsqty");
		}else if(dm.getRowCount()==0){
			nowstqty = "0";
		}
		return nowstqty;	
	}
		

}
