/*
 * Before-delete server action for pub_company rows. A row that is marked deleted, has selfflag "1"
 * and comefrom "1" is kept as a modified row with selfflag set to 0 instead of being removed. Any
 * other table name returns -1 and changes nothing.
 */
package com.callebex.tfn.baseserver.company;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

/**
 * 删除部门前的处理：对来自单位的部门，不直接删除单位表里的记录，
 * 而是将selfflag置为0并改为更新状态。
 * 
 */
public class DeleteDeptAction extends ServerAction
{
    Category logger = Category.getInstance(DeleteDeptAction.class);
    private static final String action_name = "系统.部门删除前";
    public DeleteDeptAction()
    {
        super(action_name);
    }

    public int process(Connection con, TUserinfo userinfo,
                       ClientRequest req, ServerResponse resp,
                       String tablename, ServerEvent svrevent) throws Exception
    {
        DBTableModel dm = svrevent.getDbmodel();
        try
        {
            if(!tablename.equalsIgnoreCase("pub_company"))
                return -1;
            //首先判断此部门是否来自于单位
            for(int i = 0;i < dm.getRowCount();i++)
            {
                if(dm.getItemValue(i, "selfflag").equals("1") &&  dm.getdbStatus(i) == DBTableModel.STATUS_DELETED 
                    && dm.getItemValue(i, "comefrom").equals("1"))
                {

                    // Switching the status to modified turns the delete into an update of
                    // selfflag. dbdeleted=1 still records that a delete was requested.
                    dm.setItemValue(i, "selfflag", "0");
                    dm.setdbStatus(i, DBTableModel.STATUS_MODIFIED);
                    dm.getRecordThunk(i).setDbdeleted(1);
                }
                
            }
            return 0;
        } catch (Exception e)
        {
            // Any failure rolls back the connection, logs the error and reports the message to the
            // client as a "-Error" string, then returns -1.
            con.rollback();
            logger.error(e);
            resp.addCommand(new StringCommand("-Error" + e.getMessage()));
            return -1;
        }

    }
}
