/*
 * Controller for the norm analysis settings table. It binds the first named table component and
 * loads that account set's rows from t_als_norm_item in ordernum order. New rows default to
 * genmode "1". doSave checks every row, renumbers ordernum by row position and sends the whole
 * model with the save command. Deleting sends the normid of a row marked deleted, and a
 * double-click edits genlogic through NormFuncDlg. The "刷新设置" command reloads the rows.
 */
package com.callebex.tfn.als.norm;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.smart.controller.SmartBaseController;

import org.apache.log4j.Category;

/**
 * 指标分析设置
 */
public class NormController extends SmartBaseController {

	Category logger = Category.getInstance(NormController.class);
	
    Tablecomp comp1 = null;

	/**
	 * 控件名称必须以#分隔
	 * @param compnames   
	 */
	protected void onInitController(String compnames) {
		//控件初始化
		String[] comps = compnames.split("#", 2);

        comp1 = (Tablecomp) compmgr.getComp(comps[0]);
        ((Compbase)comp1).setController(this);  //控制权交给控制器
		
	}

	public int doInitialPage() {

		comp1.getTable().setSortable(false);
		
		onRefreshItem();
		return super.doInitialPage();
	}
	
	protected int onAddedAfter(ISppaneComponent eventcomp, CompEventDefine event)
	{
		if (eventcomp.equals(comp1))
		{
			int nr = comp1.getRow();
			// A genmode other than "0" makes genlogic required at save time, so new rows need a
			// logic entered.
			comp1.getDbmodel().setItemValue(nr, "genmode", "1");
			comp1.getDbmodel().setItemValue(nr, "accountsetid", comp1.getAccountsetid());
			comp1.dataChanged(nr);
		}
		return super.onAddedAfter(eventcomp, event);
	}
	
	/**
	 * 保存删除后的数据
	 * @return int
	 */
	public int doSave() {

		comp1.stopEdit();  //停止表格的编辑状态
		// The modified-data set only decides whether anything needs saving; -1 means there is
		// nothing to send.
		DBTableModel dm = comp1.getDbmodel().getModifiedData();
        if (dm.getRowCount() == 0)  //没有被修改的数据
            return -1;
        
        String normtype = null;
        String normname = null;
        String genmode = null;
        String genlogic = null;
        // Every row is checked, not just changed ones, and the first failure stops the save; a
        // failure at row index 2 is reported as "第3行".
        for(int row=0;row<comp1.getRowcount();row++)
        {
        	normtype = comp1.getDbmodel().getItemValue(row, "normtype");
        	if (normtype == null || normtype.length() == 0)
        	{
        		ErrorManager.showError("第" + (row + 1) + "行，指标类型不能为空！");
        		return -1;
        	}
        	
        	normname = comp1.getDbmodel().getItemValue(row, "normname");
        	if (normname == null || normname.length() == 0)
        	{
        		ErrorManager.showError("第" + (row + 1) + "行，指标名称不能为空！");
        		return -1;
        	}
        	genmode = comp1.getDbmodel().getItemValue(row, "genmode");
        	if (genmode == null || genmode.length() == 0)
        	{
        		ErrorManager.showError("第" + (row + 1) + "行，取值方式不能为空！");
        		return -1;
        	}
        	// Only genmode "0" skips the genlogic check; any other value, including the default
        	// "1", requires it.
        	if (!genmode.equals("0"))  //如果是直接取数，取值逻辑可以为空
        	{
	        	genlogic = comp1.getDbmodel().getItemValue(row, "genlogic");
	        	if (genlogic == null || genlogic.length() == 0)
	        	{
	        		ErrorManager.showError("第" + (row + 1) + "行，取值逻辑不能为空！");
	        		return -1;
	        	}
        	}
        	// ordernum becomes the row index as a string, for example "2" for the third row, so
        	// the refresh's ascending sort reproduces this order.
        	comp1.getDbmodel().setItemValue(row , "ordernum", row + "");  //按顺序设置一个序号，为了便于查询的时候排序
        }

        DataCommand dc = new DataCommand();
        dc.setDbmodel(comp1.getDbmodel());
        ClientRequest req = new ClientRequest(getSaveCommand());
        req.addCommand(dc);

        ServerResponse resp = null;
        try {
            // A send exception is only logged, which leaves resp null and returns -1 without a
            // message.
            resp = SendHelper.sendRequest(req);
        } catch (Exception e) {
            logger.error(e);
        }
        if (resp == null)
            return -1;

        String cmd = resp.getCommand();
        // Any response other than "+OK" is shown to the user as the error text.
        if (!cmd.equals("+OK")) {
            ErrorManager.showError(cmd);
            return -1;
        }

        // The response's command at index 1 is expected to be a ResultCommand. Its line results
        // are applied, then deleted rows are cleared from the model.
        ResultCommand rs = (ResultCommand) resp.commandAt(1);

        comp1.getDbmodel().setResult(rs.getLineresults());
        comp1.getDbmodel().clearDeleted();
        comp1.dataChanged();

		return 0;
	}
	

    protected int doDeleteData(ISppaneComponent eventcomp, CompEventDefine  event) {
        comp1.stopEdit();

        int row = comp1.getRow();

        if (row < 0)
            return 0;

        // The server is only called when the current row is already marked deleted; otherwise the
        // method returns 0 and does nothing.
        if (eventcomp.getDbmodel().getdbStatus(row) != DBTableModel.STATUS_DELETED) {
            return 0;
        }
        String normid = comp1.getItemvalue(row, "normid");
        
        ClientRequest req = new ClientRequest(getDeleteCommand());
        req.addCommand(new StringCommand(normid));

        ServerResponse resp = null;
        try {
            resp = SendHelper.sendRequest(req);  //发送请求
        } catch (Exception e) {
            logger.error(e);
        }
        if (resp == null)
            return -1;

        String cmd = resp.getCommand();
        if (!cmd.equals("+OK")) {
        	ErrorManager.showError(cmd);
            return -1;

        } else {
            // After removal the same index selects the next row, or the last row if the deleted
            // one was at the end; for example, deleting index 4 of 5 rows selects index 3.
            comp1.getDbmodel().removeRow(row);
            comp1.dataChanged();
            //删除完毕要初始化焦点
            if (comp1.getRowcount() > row)
                comp1.setRow(row);
            else if (comp1.getRowcount() > 0)
                comp1.setRow(comp1.getRowcount() - 1);
            return 0;
        }
    }
    
    public void doMouse2Click(ISppaneComponent eventcomp, CompEventDefine  event)
    {
    	if (eventcomp.equals(comp1))
    	{
    		int row = comp1.getRow();
    		if (row < 0) return;  //没有选中行
    		
    		// The row's current logic is passed to the dialog as its starting value; if the dialog
    		// is not confirmed, the row is left unchanged.
    		String genlogic = comp1.getDbmodel().getItemValue(row, "genlogic");
			NormFuncDlg dlg = new NormFuncDlg(comp1.getAccountsetid(),genlogic);
			dlg.pack();
			dlg.setVisible(true);
			if (!dlg.isOk()) return;
			
			String logic = dlg.getLogic();
			
			comp1.getDbmodel().setItemValue(row, "genlogic", logic);
        	comp1.dataChanged(row);
    	}
    	else
    		super.doMouse2Click(eventcomp, event);
    }
    
    /**
     * 处理控件的命令消息
     * 
     * @param cmd
     *            String
     */
    protected void onKeycmdHandler(String cmd) {
    	// The refresh runs first, and the command is then still passed to the base handler.
    	if (cmd.equals("刷新设置"))   //刷新设置
    	{
    		onRefreshItem();
    	}
    	super.onKeycmdHandler(cmd);
    }
    
    private void onRefreshItem()
    {
    	comp1.stopEdit();
    	
    	// Selects the whole settings table for this account set, sorted ascending by ordernum.
    	RemoteSelectHelper rsh = new RemoteSelectHelper("t_als_norm_item");
        rsh.addparam("accountsetid", comp1.getAccountsetid());
        rsh.orderAsc("ordernum");

        DBTableModel dm = null;
        try {
        	dm = rsh.select();
        }
        catch(Exception e)
        {
        	// On failure the existing rows stay as they are.
        	logger.error(e);
        	ErrorManager.showError("刷新指标设置失败：" + e.getMessage());
        	return;
        }
        
        // Clearing before binding replaces the rows rather than appending to them.
        comp1.getDbmodel().clearAll();
        comp1.getDbmodel().bindMemds(dm);
        comp1.dataChanged();
        if(comp1.getDbmodel().getRowCount()>0)
        {
        	comp1.setRow(0);
        }
    }
    
    /**
     * The command name doSave puts on its request; it is protected, so a subclass can override it.
     */
    protected String getSaveCommand()
    {
    	return "ALS:保存指标分析设置";
    }
   

    /**
     * The command name doDeleteData puts on its request, together with the row's normid.
     */
    protected String getDeleteCommand()
    {
    	return "ALS:删除指标分析设置";
    }
}
