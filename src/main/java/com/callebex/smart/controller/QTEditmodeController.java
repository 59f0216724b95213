/*
 * Runs a page where a query-condition component supplies the criteria and a table component shows
 * the results. onInitController must run first to bind both components, since every later method
 * uses them. doInitialPage then sets up the print permission and the query form. doQuery turns
 * each filled-in number, varchar or date condition into a remote select parameter, adds the
 * optional sort, and replaces the table's rows with the result. Keyboard commands send the
 * calculator command to onCalc.
 */
package com.callebex.smart.controller;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.datepanel.JDatePicker;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.base.tfnhelper.CalculateHelper;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.QuerycondComp;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import org.apache.log4j.Category;

public class QTEditmodeController extends STEditmodeController{
	Category logger = Category.getInstance(QTEditmodeController.class);
	
    protected QuerycondComp qcomp = null;
    protected Tablecomp tcomp = null;
    
    /**
     * compnames must hold the query component name and the table component name, split at the
     * first "#", so any later "#" stays part of the table name; without a "#", comps[1] does not
     * exist and the call throws.
     */
    public void onInitController(String compnames){
    	String[] comps = compnames.split("#",2);
    	qcomp = (QuerycondComp)compmgr.getComp(comps[0]);
    	qcomp.setController(this);
    	tcomp = (Tablecomp)compmgr.getComp(comps[1]);
    	tcomp.setController(this);
    	// The inherited comp points at the table, so base-class logic that works on comp acts on
    	// the result table.
    	comp = tcomp;
    }
    
    /*--初始化打印权限--*/
    private void onInitPrintAuth(){
    	String pagename = this.compmgr.getPagename();
    	// For pagename "x.y.Orders" opname is "Orders", giving prodname + ".Orders.能否打印"; a name
    	// with no dot is used whole, because lastIndexOf returns -1.
    	String opname = pagename.substring(pagename.lastIndexOf(".")+1);
    	String prodname = this.getProdname();
    	String authname = prodname+"."+opname+".能否打印";
    	methodauthmap.put("打印", authname);
    }

    /*--初始化页面。 */
    public int doInitialPage(){
    	super.doInitialPage();
    	onInitPrintAuth();
        qcomp.onInitPage();
        return 0;
    }

    /*--查询。--*/
    public void doQuery(ISppaneComponent eventcomp,CompEventDefine event){
        // Ends any edit in progress so the values read below include the last typed input.
        qcomp.stopEdit();
    	
        RemoteSelectHelper rmts = new RemoteSelectHelper(tcomp.getViewname());
        // The table's own extra where conditions go in first, and the form's conditions are added
        // on top of them.
        tcomp.getRemoteOtherWheres(rmts);
        
        int condcount = 0;
        for (int i=0;i<qcomp.getColumncount();i++){
            String colname = qcomp.getDbmodel().getColumnDBName(i);
            String value = qcomp.getItemvalue(0,colname);
            // A blank field adds no condition; columns of any other type are skipped as well.
            if(value.trim().length()==0){
                continue;
            }
            DBColumnDisplayInfo colinfo = qcomp.getDbmodel().getDBColumnDisplayInfo(colname);
            String coltype = colinfo.getColtype();

            if (coltype.equals("number")){
                rmts.addparam(colname,"=",value,RemoteSelectHelper.NUMBER);
                condcount++;
            }else if (coltype.equals("varchar")){
                // Text matches as a prefix, so "AB" becomes like "AB%".
                rmts.addparam(colname,"like",value+"%",RemoteSelectHelper.VARCHAR);
                condcount++;
            }else if (coltype.equals("date")){
                // With the second editor visible, the field is a range: the item value is the
                // start and the JDatePicker gives an optional end. A 10-character date is padded
                // to cover the whole day.
                if(colinfo.getEditComponent1().isVisible()){
                    if (value.length()==10){
                    	value += " 00:00:00";
                    }
                    rmts.addparam(colname,">=",value,RemoteSelectHelper.DATE);
                    
                    JDatePicker datepicker = (JDatePicker)colinfo.getEditComponent1();
                    String endValue = datepicker.getValue();
                    if (endValue.trim().length()>0){
                        if (endValue.length()==10){
                        	endValue += " 23:59:59";
                        }
                        rmts.addparam(colname,"<=",endValue,RemoteSelectHelper.DATE);
                    }
                }else{
                	// A single date with 10 characters matches the whole day, from 00:00:00 to
                	// 23:59:59; a longer value becomes both bounds, so it matches that exact time.
                	String endValue = value;
                    if (value.length()==10){
                        value += " 00:00:00";
                        endValue += " 23:59:59";
                    }
                    rmts.addparam(colname,">=",value,RemoteSelectHelper.DATE);
                    rmts.addparam(colname,"<=",endValue,RemoteSelectHelper.DATE);
                }
                condcount++;
            }
        }

        // The default onSortColumn returns "", so nothing is sorted; if orderAsc fails, it is
        // logged and the query runs unsorted.
        String sort = onSortColumn();
        if (sort!=null && sort.length()>0){
        	try {
				rmts.orderAsc(sort);
			} catch (Exception e) {
				logger.error(e);
			}
        }

        try{
            compmgr.setWaitcursor();
            DBTableModel dm = rmts.select(0,10000);
            // Clearing happens only after select returns, so a failed select leaves the old rows
            // in place; the finally block restores the cursor even after that early return.
            tcomp.getDbmodel().clearAll();
            tcomp.getDbmodel().bindMemds(dm);
            tcomp.dataChanged();
            if (tcomp.getRowcount()>0)
                tcomp.setRow(0);
        }catch(Exception e){
        	logger.error("err", e);
            ErrorManager.showError(e.getMessage());
            return;
        }finally{
            compmgr.setDefaultcursor();
        }
    }

    protected String onSortColumn(){
    	return "";
    }

	public QuerycondComp getQcomp() {
		return qcomp;
	}
	public Tablecomp getTcomp() {
		return tcomp;
	}
	
	/**
     * 捕获传递过来的命令.
     * */
    private static String CMD_CALCULATE = "计算器";      //计算器.
	/**
	 * Only the calculator command is handled; any other command is ignored.
	 */
	protected void onKeycmdHandler(String cmd) {
		if(cmd.equals(CMD_CALCULATE)){
			onCalc();
		}
	}
	
	public void onCalc(){
		CalculateHelper ch = new CalculateHelper();
		ch.onCalculate(this.getCalcComp(), this.getCalculateCols(), this.isReturnCalc());
	}
}
