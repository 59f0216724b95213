/*
 * Links a department tree component with an employee table component on one page. installMethod
 * resolves both from their parameters and subscribes to page init, tree node selection, the
 * employee table's before-add and after-add commands, and send request; onCompevent routes each
 * event. Page init loads the departments into the tree. Selecting a node reloads employees: all,
 * by department code prefix, or by leaf department id. Adding an employee needs a selected,
 * enabled department whose id, code and name are copied into the new row. Send request assigns an
 * operator to the selected employee once no other employee already has it.
 */
package com.callebex.tfn.base.systemop.employee;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.base.hov.OperatorHov;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.TreeComp;
import com.callebex.tpexp.tpclient.component.Treecompbase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;

import java.awt.Frame;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Category;

/**
 * 针对 deptcomp树形元件 empcomp表格元件的通用方法
 * 点击树枝节点
 * 1）未选中部门行时，查询所有职员的记录
 * 2）点击分支节点，查询当结点及其子结点的部门下所有职员的记录
 * 3）点击末结点，查询点击节点下所有职员的记录
 * 
 * 指定用户
 * 1）在操作员中选择操作员
 * 2）将该操作员值指定给选定的职员表格元件
 */
public class EmpMethod extends CompmethodDefine {
    Category logger = Category.getInstance(EmpMethod.class);
    public static final String methodname ="系统:职员管理专属方法";
    public static final String desc ="";
    public static final String param_deptcomp ="部门元件";
    public static final String param_empcomp ="职员元件";
    /**
     * Set by installMethod and null until then; every handler relies on them.
     */
    private ISppaneComponent deptcomp,empcomp;
    public EmpMethod(){
	super(methodname);
	this.addParam(new CompnameParam(param_deptcomp));
	this.addParam(new CompnameParam(param_empcomp));
    }

    public String getDesc() {
	return desc;
    }
    
    public JPanel setupParamUI(SpcompManager compmgr, IParamsetupListener listener,String paramname){    	
        if(paramname.equals(param_deptcomp)
        	|| paramname.equals(param_empcomp)){
            SelectcompnamePane pane =new SelectcompnamePane(compmgr, listener,getParam(paramname), null);
            return pane;
        }
    	return null;
    }
    
    /**
     * The department component is resolved first; if it is missing, -1 is returned before the
     * employee component is looked up or any listener is installed.
     */
    public int installMethod(ISpCompmanager compmgr){
    	super.installMethod(compmgr);
    	deptcomp = compmgr.getComp(getParamvalue(param_deptcomp));
    	if(deptcomp==null){
    		logger.error("找不到元件"+param_deptcomp);
    		return -1;
    	}
    	this.addRelatecomp(deptcomp);
    	empcomp = compmgr.getComp(getParamvalue(param_empcomp));
    	if(empcomp==null){
    		logger.error("找不到元件"+param_empcomp);
    		return -1;
    	}
    	this.addRelatecomp(empcomp);
    	compmgr.installCompeventListener("页面初始化后","",this);
    	// Tree selection and the three employee commands are filtered by component name, and
    	// onCompevent checks the source again by identity.
    	compmgr.installCompeventListener("树形控件结点被选择", deptcomp.getCompname(), this);
    	compmgr.installCompeventListener("命令:新增记录前", empcomp.getCompname(), this);
    	compmgr.installCompeventListener("命令:新增记录后", empcomp.getCompname(), this);
        compmgr.installCompeventListener("命令:发送请求", empcomp.getCompname(), this);

    	return 0;
    }
    
    public int onCompevent(ISppaneComponent eventcomp,CompEventDefine event){
        if(eventcomp==deptcomp&&event.getEventname().equals("树形控件结点被选择")){
            treechanged(event);
        }else if(eventcomp==empcomp&&event.getEventname().equals("命令:新增记录前")){
        	// The check's -1 or 0 is handed back as the event result.
        	return checkdeptusestatus();
        }else if(eventcomp==empcomp&&event.getEventname().equals("命令:新增记录后")){
        	// the new employee belongs to the department chosen in the tree
        	int deptrow = deptcomp.getRow(), row = empcomp.getRow();
        	// Values come from the tree's current row; its companyid, companycode and companyname
        	// columns fill the employee's deptid, deptcode and deptname.
        	empcomp.setItemvalue(row, "deptid", deptcomp.getItemvalue(deptrow, "companyid"));
        	empcomp.setItemvalue(row, "deptcode", deptcomp.getItemvalue(deptrow, "companycode"));
        	empcomp.setItemvalue(row, "deptname", deptcomp.getItemvalue(deptrow, "companyname"));
        	empcomp.dataChanged(row);
        }else if(event.getEventname().equals("命令:发送请求")) pointUser();
        else if(event.getEventname().equals("页面初始化后")){
        	// Loads departments into the tree once the page is initialised.
        	onPage();
        }
        return 0;
    }
 
    /**
     * Flow: permission check, operator lookup dialog, check that no employee in the account set
     * holds that operator, read the selected employee's current operator, optional confirmation,
     * server request, then a local table update.
     */
    private void pointUser(){
    	if(AuthConstant.isActionAble(AuthConstant.bution_pointuser)!=0)
		    return;
    	String[] operator = chooseOperator();
    	if(operator==null) return;
    	//检查该用户是否已经被别的职员指定
    	String operatorid = operator[0], operatorname = operator[1];
    	if(operatorid==null||operatorid.equals("")) return;
    	// Any row returned for this account set and operator id means the operator is taken, so
    	// the assignment stops.
    	RemoteSelectHelper rsh = new RemoteSelectHelper("pub_employee");
    	rsh.addparam("accountsetid",TUserinfo.getCurrentoperator().getAccountsetid());
        rsh.addparam("operatorid", operatorid);
        DBTableModel dm = null;
        try {
            dm = rsh.select();
        } catch (Exception e) {
        	logger.error(e);
        }
        if(dm!=null&&dm.getRowCount()>0){
        	ErrorManager.showError("该用户已经被其他职员指定，请重新选择用户！");
        	return;
        }
    	// The selected row is checked only after the operator check.
    	int row = empcomp.getRow();
    	if(row<0) return;
    	String employeeid = empcomp.getDbmodel().getItemValue(row,"employeeid");
    	// The employee's current operatorid is read from the server by employeeid rather than from
    	// the table row.
    	rsh = new RemoteSelectHelper("pub_employee");
    	rsh.addparam("employeeid", employeeid);
    	DBTableModel empdm = null;
        try {
            empdm = rsh.select();        	
        } catch (Exception e) {
        	logger.error(e);
        }    	
    	if(empdm==null){
    		ErrorManager.showError("查询职员信息失败！");
    		return;
    	}
    	String empoperatorid = empdm.getItemValue(0,"operatorid");
    	if(!(empoperatorid.equals(""))&&empoperatorid.length()>0){
    		int r = JOptionPane.showConfirmDialog(null,"职员已经指定用户,是否重新指定？");
    		// JOptionPane.OK_OPTION equals YES_OPTION, so answering Yes continues; No or Cancel
    		// stops.
    		if(r!=JOptionPane.OK_OPTION) return;
    	}
    	ClientRequest req =new ClientRequest("SYS:职员指定用户");
        ParamCommand pc =new ParamCommand();
        pc.addParam("operatorid", operatorid);
        pc.addParam("employeeid", employeeid);
        req.addCommand(pc);
        ServerResponse resp =null;
        try {
        	resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error(e);
		}
        // resp stays null when sending threw, and that case gets its own message.
        if(resp==null){
        	ErrorManager.showError("指定用户失败！");
        	return;
        }
        String cmd = resp.getCommand();
        if (!cmd.equals("+OK")) {
        	ErrorManager.showError(cmd);
            return;
        }
        // After "+OK" only this row is updated locally, without reloading the table.
        empcomp.getDbmodel().setItemValue(row,"operatorid",operatorid);
        empcomp.getDbmodel().setItemValue(row,"operatorname",operatorname);
        empcomp.dataChanged(row);
        CMessageDialog.infoMessage("提示","指定用户成功！");        
    }
    /**
     * Returns {operatorid, operatorname} from the dialog's first row, or null when the dialog
     * gives no result.
     */
    private String[] chooseOperator(){
        String operatorid = "",operatorname="";
        OperatorHov hov = new OperatorHov();
        DBTableModel dModel = hov.showDialog(null, "选择操作员");
        if (dModel == null) {
                return null;
        }
        operatorid  = dModel.getItemValue(0, "operatorid");
        operatorname  = dModel.getItemValue(0, "operatorname");
        return new String[]{operatorid,operatorname};        
    }
    /**
     * Three checks in order: the tree selection must resolve to a department id, the tree must
     * have rows, and the current department row's usestatus must be "1". Any failure shows a
     * message and returns -1.
     */
    protected int checkdeptusestatus(){
        TreeComp treecomp = (TreeComp) deptcomp;
        Treecompbase.CodeObject co = treecomp.getSelectPathCode();
        String deptid = treecomp.getObjectID(co);
        if (deptid ==null || deptid.length() ==0) {
            ErrorManager.showError("请选择部门后再新增职员！");
            return -1;
        }
        if (deptcomp.getRowcount()==0 || deptcomp==null){
            ErrorManager.showError("提示:暂时没有部门，不能增加职员!");
            return -1;
        }
        // usestatus is read from the tree's current row, not from the selection path.
        String usestatus =deptcomp.getItemvalue(deptcomp.getRow(),"usestatus");         
        if(!usestatus.equals("1")){
                ErrorManager.showError("提示:禁用部门不能增加职员!");
                return -1;
        }
        return 0;     
    }
    /**
     * Unsaved employee edits block the reload with a warning and -1, leaving the table as it is.
     * The finally block restores the cursor even if a query or bind throws.
     */
    protected int treechanged(CompEventDefine event){
    	//预先检查是否修改
        if(empcomp.isModified()){
    		CMessageDialog.warnMessage((Frame)null,"警告", empcomp.getTitle()+"有数据没有保存，请先保存");
    		return -1;
    	}
        try {
    		setWaitcursor();

    		DBTableModel empdm = null;
    		int row = deptcomp.getRow();
    		// No current row gives flag "1" (all employees). isleaf "1" gives flag "3", which
    		// filters on the node's primary key. Any other node gives flag "2", a code-prefix
    		// match: code "01" matches "01", "0102" and "010203".
    		if(row < 0){
    			empdm = onQueryEmp("","","1");
    		}else{
    			String isleaf = deptcomp.getItemvalue(row, "isleaf");
    			if(isleaf.equals("1")){
    				String deptid = event.getParamvalue("主键值");
    				empdm = onQueryEmp(deptid,"","3");
    			}else{
    				String deptcode = event.getParamvalue("分类编码");
    				empdm = onQueryEmp("",deptcode,"2");
    			}
    		}
    		// The employee table's contents are replaced by the query result, and the first row is
    		// selected if any exist.
    		empcomp.getDbmodel().clearAll();
    		empcomp.getDbmodel().bindMemds(empdm);
    		empcomp.dataChanged();
    		if (empcomp.getDbmodel().getRowCount() > 0)
    			empcomp.setRow(0);
    		
    	} finally {
    		setDefaultcursor();
    	}
        return 0;
    }
    /*
     * 按条件查询职员
     */
    private DBTableModel onQueryEmp(String deptid,String deptcode,String flag){
    	// Always limited to the account set and ordered by employeecode. An empty deptcode in mode
    	// "2" or an empty deptid in mode "3" adds no department filter. Returns null if the select
    	// throws.
    	RemoteSelectHelper rsh = new RemoteSelectHelper("pub_employee_v");
        rsh.addparam("accountsetid", this.getAccountsetid());
        if(flag.equals("1")){//查询全部
        	rsh.addparam("1","1");
        }else if(flag.equals("2")){//分支部门
        	if(deptcode.length()>0)
        		rsh.addparam("deptcode","like",deptcode+"%",RemoteSelectHelper.VARCHAR);
        }else if(flag.equals("3")){//叶子部门
        	if(deptid.length()>0)
        		rsh.addparam("deptid",deptid);
        }
        rsh.orderAsc("employeecode");
        DBTableModel dm = null;
        try {
            dm = rsh.select();
        } catch (Exception e) {
        	logger.error(e);
        }        
        return dm;
    }
    /*
     * 加载页面后，查询所有部门
     */
    private void onPage(){
    	// Queries departments for the tree's account set, ordered by companycode. On failure the
    	// error is shown and the tree keeps its old data.
    	RemoteSelectHelper rsh = new RemoteSelectHelper("pub_dept_v");
        rsh.addparam("accountsetid", deptcomp.getAccountsetid());
        rsh.orderAsc("companycode");
        DBTableModel dm = null;
        try {
            dm = rsh.select();
        }catch (Exception e) {
        	e.printStackTrace();
        	ErrorManager.showError("查询部门失败！");
        	return;
        }
        deptcomp.getDbmodel().clearAll();
        deptcomp.getDbmodel().bindMemds(dm);
        deptcomp.dataChanged();
        onQueryEmp(null,null,"1");        
    }
    /**
     * Sets the debug and develop flags, then registers one instance with the method factory.
     */
    public static void main(String[] args) {
    	DefaultNPParam.debug =1;
    	DefaultNPParam.develop=1;
    	EmpMethod m =new EmpMethod();
 	   	CompmethodFactory.registryMethod(m);
    }
}
