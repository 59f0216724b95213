/*
 * Gives a single table component add, insert, delete, save, query-all and close handling.
 * installMethod resolves the table from its parameter, listens for the page's before-close event
 * and registers this method for five commands; onCompevent routes each by name. save sends only
 * the modified rows to the server, tagged with table, view, component and page names, and writes
 * per-line results back. delRecord saves right after deleting unless the row was never stored, and
 * checkCanclose offers to save unsaved changes before closing.
 */
package com.callebex.tfn.method.tpmethod;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.np.utils.YesnoDialog;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.CompmethodParam;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;
import com.callebex.tpexp.tpclient.utils.CancloseDialog;

import javax.swing.JPanel;

import org.apache.log4j.Category;

public class TableeditMethod extends CompmethodDefine {
	
    /**
     * methodname also serves as the target name when checkCanclose fires the save command.
     */
    public static final String methodname = "TP:单表格编辑";
    public static final String desc = "元件1为表格，增删改编辑";	
    public static final String param_comp1 = "元件1" ;

    private ISppaneComponent comp1;   //元件1

    Category logger = Category.getInstance(TableeditMethod.class);
    
    public TableeditMethod()
    {
        super(methodname);
        CompmethodParam p = new CompnameParam(param_comp1);
        p.setDesc("元件1，表格元件，编辑");
        addParam(p);
    }

    /**
     * 安装方法，注册需要监听的事件和命令。
     */
    @Override
    public int installMethod(ISpCompmanager compmgr) {
    	super.installMethod(compmgr);
        //元件1
    	comp1 = compmgr.getComp(this.getParamvalue(param_comp1));
        if (comp1 == null){
        	logger.error("找不到元件" + this.getParamvalue(param_comp1));
            // Returns 1 and registers no listener or command when the table is missing.
            return 1;                  
        }
        this.addRelatecomp(comp1);

        compmgr.installCompeventListener("命令:关闭前","",this);

        //注册table的按钮命令
        compmgr.registryCommandmethod("命令:新增记录",this);
        compmgr.registryCommandmethod("命令:插入记录",this);  
        compmgr.registryCommandmethod("命令:删除记录",this);
        compmgr.registryCommandmethod("命令:保存",this);
        compmgr.registryCommandmethod("命令:查询全部",this);        
        return 0;
    }

    /**
     * 按事件名分派到对应的命令处理。
     */
	@Override
	public int onCompevent(ISppaneComponent eventcomp,CompEventDefine event){
		logger.debug("收到事件:"+event.getEventname());
		if (event.getEventname().equals("停止编辑")){
			//停止编辑，以便控件比如lov值写进去
			comp1.stopEdit();
			return 0;
		}
		if(event.getEventname().equals("命令:新增记录")){
			return this.newRecord();
		}
		if(event.getEventname().equals("命令:插入记录")){
			return this.insertRecord();
		}
		if(event.getEventname().equals("命令:删除记录")){
			return this.delRecord();
		}
		if(event.getEventname().equals("命令:保存")){
			return this.save();
		}
		if(event.getEventname().equals("命令:查询全部")){
			return this.queryAll();
		}		
		if(event.getEventname().equals("命令:关闭前")){
			return this.checkCanclose(comp1);
		}		
		return 0;
	}
	
	/**
	 * Returns 0 to allow closing and -1 to block it. An unmodified table closes at once. The
	 * dialog result 1 saves through the command manager and returns that outcome, and 2 closes
	 * without saving; any other value cancels.
	 */
	protected int checkCanclose(ISppaneComponent comp1){
		comp1.stopEdit();
		if(comp1.isModified()==false){
			return 0;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("\""+comp1.getTitle()+"\"");
		sb.append("没有保存，保存吗？");
		int ret = CancloseDialog.yesnocancel(null, "是否保存",sb.toString());
		if (ret==1){
			//保存
			CompEventDefine event = new CompEventDefine("命令:保存");
			return compmgr.fireCommandEvent(event,"TP:单表格编辑");
		}else if(ret==2){
			//不保存
			for(int i=0;i<comp1.getDbmodel().getRowCount();i++){
	    		if( comp1.getDbmodel().getdbStatus(i)!= DBTableModel.STATUS_SAVED)
	    		{
	    			comp1.getDbmodel().setdbStatus(i,DBTableModel.STATUS_SAVED);
	    		}    		
	    	}
		}else{
			//取消，不能关闭
			return -1;
		}		
		return 0;
	}
	
	int queryAll(){
		 // The query targets the view name plus whatever extra conditions the component adds. The
		 // model is cleared only after select succeeds, so a failed query leaves the rows as they
		 // were.
		 RemoteSelectHelper rs = new RemoteSelectHelper(this.comp1.getViewname());
         comp1.getRemoteOtherWheres(rs);
         try{
	         DBTableModel dm = rs.select();
	         comp1.getDbmodel().clearAll();
	         comp1.getDbmodel().bindMemds(dm);
	         comp1.dataChanged();
         }catch(Exception e){
        	 logger.error("err", e);
        	 return -1;
         }
         return 0;
	}
	
	protected int save(){
		comp1.stopEdit();
    	// The current row is remembered so the selection can be restored after the refresh.
    	int row = comp1.getRow();
    	   //获得修改后的内存表
		DBTableModel savedm = comp1.getModifieddbmodel();
		// With no modified rows, nothing is sent and 0 is returned.
		if (savedm.getRowCount()==0)return 0;
		
		// The request carries the parameters first and the data second; a reply whose command
		// starts with +OK is expected to hold the ResultCommand at position 1.
		ParamCommand pcmd = new ParamCommand();
		pcmd.addParam("tablename",this.comp1.getTablename());	
		pcmd.addParam("viewname",this.comp1.getViewname());
		pcmd.addParam("compname",this.comp1.getCompname());
		pcmd.addParam("pagename",this.compmgr.getPagename());		
		ClientRequest req = new ClientRequest("tp:保存单表");
		req.addCommand(pcmd);
		
   		DataCommand dcmd = new DataCommand();
		dcmd.setDbmodel(savedm);
		req.addCommand(dcmd);
		
		try{
			ServerResponse resp = SendHelper.sendRequest(req);
			if (!resp.getCommand().startsWith("+OK")){
				logger.error(resp.getCommand());
				ErrorManager.showError(resp.getCommand());									
				return -1;
			}
			ResultCommand rs = (ResultCommand)resp.commandAt(1);
			// Per-line results are applied and the table is redrawn before the overall result is
			// checked, so row-level errors show even when -1 is returned.
			this.comp1.getDbmodel().setResult(rs.getLineresults());
			this.comp1.getDbmodel().clearDeleted();//清空被删除的行
			this.comp1.dataChanged();   //重绘gui
			if (rs.getResult()!=0){
				ErrorManager.showError("保存有错误，请查询记录前面的错误提示");									
				return -1;
			}			
		}catch(Exception e){
			logger.error("error",e);
			ErrorManager.showError(e.getMessage());									
			return -1;
		}
		// Example: a row 4 remembered while 4 rows remain is not restored, since 4 < 4 fails.
		if(row<comp1.getRowcount()){
			comp1.setRow(row);
		}
		return 0;
	}
	
	protected int insertRecord(){
		comp1.stopEdit();
		//当前行插入一条记录
		int ret = comp1.insertRecord(comp1.getRow());
		if (ret!=0)return ret;		
		return 0;		
	}
	
	protected int newRecord(){
		comp1.stopEdit();
		//新增一条记录
		int ret = comp1.newRecord();
		if (ret!=0)return ret;		
		// Editing starts only after the record was created.
		comp1.startEdit();		
		return 0;		
	}

	
	protected int delRecord(){
		comp1.stopEdit();
    	//当前行不为空
    	int delrow = comp1.getRow();    	
    	// With no current row, nothing is deleted and no prompt appears.
    	if (delrow<0)return -1;    	
    	//确认删除
		String msg = comp1.getTitle() + 
		             "第"+String.valueOf(delrow+1)+"行记录将被删除，不可恢复，确认要删除吗？";
		if ( ! YesnoDialog.yesno("确认删除",msg)){
			return -1;
		}    	
		//删除当前行
		boolean isNew = false;
		// The status is read before deletion because the row is gone afterwards.
		if (comp1.getDbmodel().getdbStatus(delrow)==DBTableModel.STATUS_NEW){
			//如果是新增的行，则不需要保存
			isNew = true;
		}
    	int ret = comp1.delRecord(delrow);	
    	if (ret!=0){
    		return ret;	
    	}
    	// A row that was never stored needs no server call.
    	if(isNew)return 0;
    	//保存
    	ret = this.save();
    	if (ret!=0){
    		return ret;
    	}
    	//如果有记录则重绘表格
    	if(comp1.getRowcount()==0)return 0;
        comp1.dataChanged();   //重绘gui
        // Example: deleting row 3 of 4 leaves 3 rows, so 3 < 3 fails and the selection is left to
        // the component.
        if(delrow<comp1.getRowcount()){
            comp1.setRow(delrow);
        }
        return 0;	
  	
	}
	
    @Override
    public String getDesc()
    {
        return desc;
    }

    @Override
    public JPanel setupParamUI(SpcompManager compmgr, IParamsetupListener listener, String paramname)
    {
    	// Only the table parameter has a picker; other names get null.
    	if(paramname.equals(param_comp1)){
	        SelectcompnamePane pane = new SelectcompnamePane(compmgr,listener,this.getParam(paramname),null);
	        return pane;                
    	}else{
    		return null;
    	}
    }
   

    public static void main(String[] args)
    {
    	// Registers one instance under methodname with the method factory.
    	TableeditMethod m = new TableeditMethod();
        CompmethodFactory.registryMethod(m);
    }
}
