/*
 * Finds the voucher linked to a business document from the ID of one of its detail rows. The
 * request supplies that ID, a comefrom code and a sourcetable code. addSelectInfo maps the codes
 * to a master/detail table pair, joins them on the master key, filters by the detail key and
 * selects the master's voucherid. process runs that query and replies "+OK" with a voucherid
 * parameter. On any failure, including an unsupported code, it replies "-Error:" with the message.
 */
package com.callebex.tfn.baseserver.tfnhelperserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlSelectColumn;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

import org.apache.log4j.Category;

/**
 * 
 *查询
 *用于查询业务的记录对应的凭证
 */

public class BusiViewVoucherByIO extends RequestProcessorAdapter {
    Category logger = Category.getInstance(BusiViewVoucherByIO.class);

    @Override
    public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
        String cmd = req.getCommand();
        if (cmd.equals("SK:根据出入库单查询业务单的凭证")) {
            // The cast runs outside the try block, so a request without a parameter command at
            // index 1 throws out of process rather than producing an -Error reply.
            ParamCommand pc = (ParamCommand) req.commandAt(1);
            String busidtlid=pc.getValue("dtlid");//单据从表主键ID
            String comefrom=pc.getValue("comefrom");//来源
            String sourcetable=pc.getValue("sourcetable");//来源表
            
            Connection con=null;
            String voucherid=null;
            SqlJoinSelect sqlselect=null;
            try {
                con = getConnection();
                sqlselect=new SqlJoinSelect();
                sqlselect=addSelectInfo(sqlselect, comefrom, sourcetable,busidtlid);
                DBTableModel dbmodel=SqlExecHelper.doSelect(con, sqlselect);
                // Only the first matching row is used. With no match, voucherid stays null and is
                // still sent with +OK.
                if(dbmodel!=null&&dbmodel.getRowCount()>0){
                	voucherid=dbmodel.getItemValue(0, "voucherid");
                }
                con.commit();
                resp.addCommand(new StringCommand("+OK"));
                
            	ParamCommand paramresp=new ParamCommand();
                paramresp.addParam("voucherid", voucherid);
                resp.addCommand(paramresp);
            } catch (Exception e) {
                if (con != null)
                    con.rollback();
                logger.error(e);
                resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
            } finally {
                if (con != null)
                    con.close();
            }
        }
        return 0;
    }

	/**
	 * The tests run in a fixed order and the first match wins: comefrom "0" is rejected first,
	 * then each branch checks a sourcetable code, and some also accept a comefrom code. For
	 * example, sourcetable "2" with comefrom "10" takes the sale branch, not retail, because
	 * sourcetable "2" is tested earlier. Both codes must be non-null because equals is called on
	 * them.
	 */
	private SqlJoinSelect addSelectInfo(SqlJoinSelect sqlselect, String comefrom,String sourcetable, String dtlid) throws Exception{
		if(comefrom.equals("0")){
			throw new Exception("库存初始化是不生成凭证的.");
		}else if(sourcetable.equals("1")){//采购进货
			// The aliases a and b are written inside each table string, and the join condition,
			// the detail filter and the selected column all rely on them.
			sqlselect.addTable(new SqlTable("t_su_purchase a"));
			sqlselect.addTable(new SqlTable("t_su_purchase_dtl b"));
			sqlselect.where.addJoincond(new SqlWhereJoincond("a.purchaseid","b.purchaseid"));
			sqlselect.where("b.purchasedtlid",dtlid);
		}else if(sourcetable.equals("2")){//销售出货
			sqlselect.addTable(new SqlTable("t_sa_sell a"));
			sqlselect.addTable(new SqlTable("t_sa_sell_dtl b"));
			sqlselect.where.addJoincond(new SqlWhereJoincond("a.sellid","b.sellid"));
			sqlselect.where("b.selldtlid",dtlid);			
		}else if(sourcetable.equals("3")){//二次加工
			sqlselect.addTable(new SqlTable("t_st_trac a"));
			sqlselect.addTable(new SqlTable("t_st_trac_dtl b"));
			sqlselect.where.addJoincond(new SqlWhereJoincond("a.tracid","b.tracid"));
			sqlselect.where("b.tracdtlid",dtlid);			
		}else if(sourcetable.equals("4") || comefrom.equals("10")){//零售
			sqlselect.addTable(new SqlTable("t_st_ls a"));
			sqlselect.addTable(new SqlTable("t_st_ls_dtl b"));
			sqlselect.where.addJoincond(new SqlWhereJoincond("a.lsid","b.lsid"));
			sqlselect.where("b.lsdtlid",dtlid);			
		}else if(sourcetable.equals("5") || comefrom.equals("9")){
			sqlselect.addTable(new SqlTable("t_st_of a"));
			sqlselect.addTable(new SqlTable("t_st_of_dtl b"));
			sqlselect.where.addJoincond(new SqlWhereJoincond("a.ofid","b.ofid"));
			sqlselect.where("b.ofdtlid",dtlid);			
		}else if(sourcetable.equals("6")){//商品收货
			sqlselect.addTable(new SqlTable("t_pd_accept a"));
			sqlselect.addTable(new SqlTable("t_pd_accept_dtl b"));
			sqlselect.where.addJoincond(new SqlWhereJoincond("a.acceptid","b.acceptid"));
			sqlselect.where("b.acceptdtlid",dtlid); 			
		}else if(sourcetable.equals("7")){//商品发货
			sqlselect.addTable(new SqlTable("t_pd_pick a"));
			sqlselect.addTable(new SqlTable("t_pd_pick_dtl b"));
			sqlselect.where.addJoincond(new SqlWhereJoincond("a.pickid","b.pickid"));
			sqlselect.where("b.pickdtlid",dtlid);			
		}else if(sourcetable.equals("8")||comefrom.equals("5")){// 采购入仓
			sqlselect.addTable(new SqlTable("t_st_in a"));
			sqlselect.addTable(new SqlTable("t_st_in_dtl b"));
			sqlselect.where.addJoincond(new SqlWhereJoincond("a.inid","b.inid"));
			sqlselect.where("b.indtlid",dtlid); 			
		}else if(sourcetable.equals("9")||comefrom.equals("6")){//采购退货
			sqlselect.addTable(new SqlTable("t_st_out a"));
			sqlselect.addTable(new SqlTable("t_st_out_dtl b"));
			sqlselect.where.addJoincond(new SqlWhereJoincond("a.outid","b.outid"));
			sqlselect.where("b.outdtlid",dtlid);			
		}else if(sourcetable.equals("10")||comefrom.equals("21")||comefrom.equals("22")||comefrom.equals("23")||comefrom.equals("24")){//组装拆卸
			sqlselect.addTable(new SqlTable("t_st_assembly a"));
			sqlselect.addTable(new SqlTable("t_st_assembly_dtl b"));
			sqlselect.where.addJoincond(new SqlWhereJoincond("a.assemblyid","b.assemblyid"));
			sqlselect.where("b.assemblydtlid",dtlid);			
		}else{
			throw new Exception("不支持的类型");
		}
		// The voucher ID is taken from the master row; the detail table only serves to find that
		// master row from the detail ID.
		sqlselect.addSelectcolumn(new SqlSelectColumn("a.voucherid"));
		return sqlselect;
	}
}
