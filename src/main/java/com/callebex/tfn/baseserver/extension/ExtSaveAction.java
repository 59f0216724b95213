/*
 * Saves an extension type (master) with its items (detail) and, optionally, an extension
 * assignment model, all in one transaction. A new type is saved first so its generated typeid can
 * be stamped onto new items. Otherwise, deleted types are checked against bindings, then items and
 * type are saved. Items may then be mirrored into an extension table through ExtService, two
 * caches are refreshed for the account set, and the results follow +OK before commit. Any failure
 * rolls back and answers with an -Error message.
 */
package com.callebex.tfn.baseserver.extension;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfnserver.common.CacheSerivce;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

public class ExtSaveAction extends ServerAction {
    Category logger = Category.getInstance(ExtSaveAction.class);
    private static final String action_name = "系统.保存通用扩展";

    public ExtSaveAction() {
        super(action_name);
    }

	@Override
    public int process(Connection con, TUserinfo userinfo, ClientRequest req,
            ServerResponse resp, String tablename, ServerEvent svrevent)
            throws Exception {
        // Commands 1 to 3 are required: the parameters, the master model and the detail model.
        ParamCommand pc = (ParamCommand) req.commandAt(1);
        // 获取master dbm
        DataCommand mdc = (DataCommand) req.commandAt(2);
        // 获取detail dbm
        DataCommand ddc = (DataCommand) req.commandAt(3);
        // 获取扩展dbm
        DataCommand dc1 = null;
        // A fifth command, at index 4, is optional and holds the extension assignment model when
        // present.
        if (req.getCommandcount() >= 5) {
            dc1 = (DataCommand) req.commandAt(4);
        }
        try {
            // 获取dbm 与 表名 与 view名
            DBTableModel mdm = mdc.getDbmodel();
            DBTableModel ddm = ddc.getDbmodel();

            String mtable = pc.getValue("mastertablename");
            String dtable = pc.getValue("detailtablename");

            String mview = pc.getValue("masterview");
            String dview = pc.getValue("detailview");
            // 增加同步更新至扩展项
            String exttable = pc.getValue("exttablename");

            ResultCommand mresult = null;
            ResultCommand dresult = null;
            //如果是保存Master的新增inst状态下有数据
            if (mdm.getRowCount() > 0 && mdm.getdbStatus(0) == DBTableModel.STATUS_NEW) {
                // 保存master
                mresult = SqlExecHelper.doSave(con, mdm, mtable, mview);
                //获取类型ID
                int idx = mdm.getColumnindex("typeid");
                // The generated typeid is read from the first line of the master save result, at
                // the model's typeid column index, which relies on row 0 being the new master row.
                String typeid = (String) mresult.getLineresult(0).elementAt(idx);
                // Only new detail rows receive the typeid; existing rows keep theirs.
                for(int i=0;i<ddm.getRowCount();i++){
                    if(ddm.getdbStatus(i) == DBTableModel.STATUS_NEW){
                        ddm.setItemValue(i, "typeid", typeid);
                    }
                }
                //保存detail前先校验是否有重复编码
                ExtService.onCheckExtcode(con,ddm,userinfo);
                //保存子项
                dresult = SqlExecHelper.doSave(con, ddm, dtable, dview);
            }else{
                //判断该类型是否被使用
                onCheckMasterUsed(con,mdm,userinfo);
                //保存detail前先校验是否有重复编码
                ExtService.onCheckExtcode(con,ddm,userinfo);
                //保存子项
                dresult = SqlExecHelper.doSave(con, ddm, dtable, dview);
                // 保存master
                mresult = SqlExecHelper.doSave(con, mdm, mtable, mview);
            }

            // This result stays null when no assignment model was sent, and is then left out of
            // the response.
            ResultCommand eresult = null;
            // 通用扩展分配
            if (dc1 != null) {
                DBTableModel extdm = dc1.getDbmodel();
                // Before the save, extid is flagged as the primary key and given sequence
                // t_sys_ext_seq on the assignment model; no view name is passed.
                DBColumnDisplayInfo info = extdm.getDBColumnDisplayInfo("extid");
                info.setIspk(true);
                info.setSeqname("t_sys_ext_seq");
                // 保存
                eresult = SqlExecHelper.doSave(con, extdm, exttable, null);
            }
            //数据同步
            if (exttable != null && exttable.length() > 0) {
                // The sync receives the detail model and its save result, so it covers item rows
                // only, not master or assignment rows.
                ExtService.onSynExtension(con,ddm,exttable,dresult);
            }
            // 缓存
            CacheSerivce.synCache(con, "系统管理.通用扩展类型缓存", userinfo.getAccountsetid());
            // If either cache refresh throws, the catch block rolls back every save above.
            CacheSerivce.synCache(con, "系统管理.通用扩展项缓存", userinfo.getAccountsetid());

            resp.addCommand(new StringCommand("+OK"));
            resp.addCommand(mresult);
            resp.addCommand(dresult);
            if(eresult != null){
                resp.addCommand(eresult);
            }
            con.commit();
            return 0;
        } catch (Exception e) {
            con.rollback();
            logger.error(e);
            resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
            return -1;
        }
    }
    
    //判断该类型是否被使用过
    private void onCheckMasterUsed(Connection con,DBTableModel mdm,TUserinfo userinfo) throws Exception{
        // Rejects the save when a master row marked deleted has a typeid that t_sys_ext_bind
        // references for the caller's account set in any of columns type1 to type6; rows with an
        // empty typeid are skipped. For example, typeid 7 found in type3 raises an exception
        // naming that row's typename, and the caller rolls back everything.
        String typeid = null;
        for(int mr=0;mr<mdm.getRowCount();mr++){
            if(mdm.getdbStatus(mr) == DBTableModel.STATUS_DELETED){
                typeid = mdm.getItemValue(mr, "typeid");
                if(typeid == null || typeid.length() ==0){
                    continue;
                }
                SqlSelect select = null;
                DBTableModel dm = null;
                // The method runs one query per column and stops at the first match by throwing.
                for(int i=1;i<=6;i++){
                    select = new SqlSelect("t_sys_ext_bind");
                    select.addSelectcolumn("*");
                    select.where("accountsetid", userinfo.getAccountsetid());
                    select.where("type"+i, typeid);
                    dm = SqlExecHelper.doSelect(con, select);
                    if(dm != null && dm.getRowCount() > 0){
                        throw new Exception("扩展类型："+mdm.getItemValue(mr, "typename")+" 已经被使用，不能删除！");
                    }
                }
            }
        }
    }
    
}
