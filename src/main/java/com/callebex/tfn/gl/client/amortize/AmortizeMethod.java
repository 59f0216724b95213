/*
 * Runs the client side of general-ledger automatic amortization over three grid components: a
 * query component, a master grid (comp1) and a detail grid (comp2). They are bound by parameter
 * name when the method is installed, and their events are then routed to the handlers here. Each
 * master row carries an amortstats status string that gates what may happen: 0 allows editing,
 * deleting and confirming, 1 and 2 allow voucher generation, 2 allows stopping, and 4 allows
 * reversing a stop. Detail rows hold an account, a currency, auxiliary accounting ids and either
 * an amount or a rate, and they are checked as a set before saving. Confirming, stopping,
 * generating vouchers and reversing them are sent to the server as named requests, and the local
 * row is updated only after a +OK reply.
 */
package com.callebex.tfn.gl.client.amortize;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.np.utils.SendhelpwithThread;
import com.callebex.tfn.common.AccountAuxSingleDlg;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.gl.client.transfertemplate.TransfertemplateMethod;
import com.callebex.tfn.gl.client.voucher.component.VoucherReadmodelComp;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfn.manager.account.TAccountManager;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;

import javax.swing.JPanel;

import org.apache.log4j.Category;

/**
 * The constructor declares three component-name parameters. installMethod turns them into live
 * components, and onCompevent then dispatches the events those components raise.
 */
public class AmortizeMethod extends CompmethodDefine{
	public static final String methodname="总账:自动摊销专属方法";
	public static final String desc="自动摊销相关处理";
	public static final String param_comp0="自动摊销查询元件";
	public static final String param_comp1="自动摊销总单元件";
	public static final String param_comp2="自动摊销细单元件";
    Category logger=Category.getInstance(TransfertemplateMethod.class);
    /**
     * Resolved and added as a related component during install, but no handler in this class reads
     * it afterwards.
     */
    private ISppaneComponent comp0;
    /**
     * Master grid; its current row is the target of every action started by a send-request event.
     */
    private ISppaneComponent comp1;
    /**
     * Detail grid; its columns are made writable or read-only as the master's current row changes.
     */
    private ISppaneComponent comp2;
	public AmortizeMethod() {
		super(methodname);
		this.addParam(new CompnameParam(param_comp0));
		this.addParam(new CompnameParam(param_comp1));
		this.addParam(new CompnameParam(param_comp2));
	}
	public String getDesc(){
		return desc;
	}
	/**
	 * Only the three component parameters get a picker pane bound to that parameter; any other
	 * parameter name gets null.
	 */
	public JPanel setupParamUI(SpcompManager compmgr,IParamsetupListener listener,String paramname){
		if(paramname.equals(param_comp0)	|| 
			paramname.equals(param_comp1)	||
			paramname.equals(param_comp2)	
		){
			SelectcompnamePane pane=new SelectcompnamePane(compmgr,listener,this.getParam(paramname),null);
			return pane;
		}
		return null;
	}
	
	
	
	/**
	 * Resolves the components in a fixed order and stops with -1 at the first one not found,
	 * before any listener is registered. This matters because the listener calls below dereference
	 * comp1 and comp2.
	 */
	public int installMethod(ISpCompmanager compmgr){
		super.installMethod(compmgr);
		this.comp0=compmgr.getComp(this.getParamvalue(param_comp0));
		if(comp0==null){
			logger.error("找不到元件"+param_comp0);
			return -1;
		}
		this.addRelatecomp(comp0);		
		this.comp1=compmgr.getComp(this.getParamvalue(param_comp1));
		if(comp1==null){
			logger.error("找不到元件"+param_comp1);
			return -1;
		}
		this.addRelatecomp(comp1);
		this.comp2=compmgr.getComp(this.getParamvalue(param_comp2));
		if(comp2==null){
			logger.error("找不到元件"+param_comp2);
			return -1;
		}
		this.addRelatecomp(comp2);
		// Master events cover add, delete, save, row change and cell-edit checks. Detail events
		// cover add and insert (before and after), item change, cell-edit checks and save. All of
		// them route back into onCompevent.
		compmgr.installCompeventListener("命令:新增记录后", comp1.getCompname(), this);
		compmgr.installCompeventListener("命令:删除记录前", comp1.getCompname(), this);
		compmgr.installCompeventListener("命令:保存前", comp1.getCompname(), this);
		compmgr.installCompeventListener("当前行变化后", comp1.getCompname(), this);
		compmgr.installCompeventListener("检查表格列能否编辑", comp1.getCompname(), this);
        compmgr.installCompeventListener("命令:新增记录前", comp2.getCompname(), this);
        compmgr.installCompeventListener("命令:插入记录前", comp2.getCompname(), this);
        compmgr.installCompeventListener("数据项已修改后", comp2.getCompname(), this);
        compmgr.installCompeventListener("检查表格列能否编辑", comp2.getCompname(), this);
        compmgr.installCompeventListener("命令:保存前", comp2.getCompname(), this);
        compmgr.installCompeventListener("命令:新增记录后", comp2.getCompname(), this);
        compmgr.installCompeventListener("命令:插入记录后", comp2.getCompname(), this);
		// Registered with an empty component name rather than one of the three bound components,
		// so it is not tied to comp1 or comp2.
		compmgr.installCompeventListener("命令:发送请求", "", this);
		return 0;
	}
    /**
     * Send-request events are handled first, whatever component raised them. Other events are
     * matched against comp1 or comp2, and anything unmatched is passed to the superclass.
     */
    public int onCompevent(ISppaneComponent eventcomp,CompEventDefine event){
        String eventname=event.getEventname();
        if(eventname.equals("命令:发送请求")){
        	// The event's "事件名" (event name) parameter selects the action, such as 确定 (confirm) or
        	// 自动摊销 (automatic amortization). An unknown key does nothing but still returns 0.
        	String key=event.getParamvalue("事件名");
            if(key.equals("确定")){
            	onConfirm();
            }
            else if(key.equals("回退确定")){
            	unConfirm();
            }
            else if(key.equals("自动摊销")){
            	genVoucher();
            }
            else if(key.equals("回退凭证")){
            	onBackVoucher();
            }
            else if(key.equals("查看凭证")){
               	onReadVoucher();
            }
            else if(key.equals("终止")){
               	onStop();
            }
            else if(key.equals("回退终止")){
               	unStop();
            }
            return 0;
            
        }		
        // The equals checks pick the handler by component, so the same event name, such as the
        // cell-edit check, is handled differently on the master and the detail grid.
        if(eventcomp.equals(comp1)){
        	if(eventname.equals("命令:新增记录后")){
        		return this.onMasterAddAfter();          
        	}
        	if(eventname.equals("命令:删除记录前")){
        		return this.onMasterDelBefore();
        	}
        	if(eventname.equals("命令:保存前")){
        		return this.onMasterSaveBefore();
        	}
        	if(eventname.equals("当前行变化后")){
        		return this.onMasterRowAfter(event);
        	}
        	if(eventname.equals("检查表格列能否编辑")){
        		return this.onMasterEditBefore(event);
        	}
        }
        else if(eventcomp.equals(comp2)){
        	if(eventname.equals("数据项已修改后")){
        		return this.onDetailItemAfter(event);
        	}
    		if(eventname.equals("检查表格列能否编辑")){
    			return this.onDetailEditBefore(event);
    		}
    		if(eventname.equals("命令:保存前")){
    			return this.onDetailSaveBefore();
    		}
    		if(eventname.equals("命令:新增记录前")
    		|| eventname.equals("命令:插入记录前")){
    			return this.onDetailAddBefore();
    		}
     		if(eventname.equals("命令:新增记录后")
        	|| eventname.equals("命令:插入记录后")){
        		return this.onDetailAddAfter();
        	}       	
        }
		return super.onCompevent(eventcomp, event);
	}
	/**
	 * All-currency id and base-currency id of the current account set. Both are fetched once, when
	 * the object is built, and used to decide a detail row's currency.
	 */
	String allid=FormoneyManager.getInstance(this.getAccountsetid()).getAll_fmid();//全币ID
	String curid=FormoneyManager.getInstance(this.getAccountsetid()).getCur_fmid();//本位币ID	

	/////////////总单相关事件///////////////////
	private int onMasterAddAfter(){//增行后设定帐套ID与状态
		// A negative row means no current row exists, so nothing is stamped and -1 is returned.
		int row=comp1.getRow();
		if(row<0)
			return -1;
		// A new master row gets the current account set and status 0, the only status in which the
		// other handlers allow editing, deleting and confirming.
		comp1.getDbmodel().setItemValue(row, "accountsetid", this.getAccountsetid());
		comp1.getDbmodel().setItemValue(row, "amortstats", "0");
		comp1.dataChanged(row);
		return 0;
	}	
    private int onMasterDelBefore(){//除临时状态外，禁止删除
    	int row=comp1.getRow();
		if(row<0)
			return -1;
    	// Only status 0 rows may be deleted; for any other status an error is shown and -1 is
    	// returned.
    	String amortstats=comp1.getDbmodel().getItemValue(row, "amortstats");
    	if(!amortstats.equals("0")){
    		ErrorManager.showError("只能删除临时状态的记录！");
        	return -1;
    	}
    	return 0;
    }
    private int onMasterEditBefore(CompEventDefine event){//除临时状态外，禁止修改总单
    	// The row comes from the event's "行" (row) parameter, not from the grid's current row, so
    	// the check applies to whichever row is being edited.
    	int row=Integer.parseInt(event.getParamvalue("行"));
    	String amortstats=comp1.getDbmodel().getItemValue(row,"amortstats");
    	if(!amortstats.equals("0"))
    		return -1;
    	return 0;
    }
    private int onMasterSaveBefore(){//总单必输项检查
    	String amortzatecode="";
    	String vouchertypeid="";
    	String amortmonth="";
    	// Rows already in STATUS_SAVED are skipped, so only new or changed rows are checked. The
    	// first failing row stops the loop and its 1-based row number is shown.
    	for(int i=0;i<comp1.getRowcount();i++){
    		if(comp1.getDbmodel().getdbStatus(i)==DBTableModel.STATUS_SAVED)
    			continue;
    		amortzatecode=comp1.getDbmodel().getItemValue(i,"amortzatecode");
    		if(amortzatecode==null||amortzatecode.length()==0){
    			CMessageDialog.errorMessage("错误", "第"+(i+1)+"行，信息项【编码】不能为空!");
    			return -1;
    		}
    		vouchertypeid=comp1.getDbmodel().getItemValue(i,"vouchertypeid");
    		if(vouchertypeid==null||vouchertypeid.length()==0){
    			CMessageDialog.errorMessage("错误", "第"+(i+1)+"行，信息项【凭证字】不能为空!");
    			return -1;
    		}
    		amortmonth=comp1.getDbmodel().getItemValue(i,"amortmonth");
    		if(amortmonth==null||amortmonth.length()==0){
    			CMessageDialog.errorMessage("错误", "第"+(i+1)+"行，信息项【摊销期间数】不能为空!");
    			return -1;
    		}
    		// For example, "12" passes both checks, "0" and "-3" fail this comparison, and "2.5"
    		// passes it but fails the next check because it contains a decimal point.
    		if(DecimalHelper.comparaDecimal(amortmonth, "0")<=0){
    			CMessageDialog.errorMessage("错误", "第"+(i+1)+"行，信息项【摊销期间数】必须大于0!");
    			return -1;    			
    		}
    		if(amortmonth.contains(".")){
    			CMessageDialog.errorMessage("错误", "第"+(i+1)+"行，信息项【摊销期间数】必须是整数");
    			return -1;        			
    		}
    	}
    	return 0;

    }
    
    /////////细单相关事件///////////////////////
    private int onDetailItemAfter(CompEventDefine event){
    	String colname=event.getParamvalue("列名");
    	int row=Integer.parseInt(event.getParamvalue("行"));
    	String value=event.getParamvalue("值");
    	// Choosing an account rewrites the row's currency, its accounting flag and its auxiliary
    	// columns. An unknown account id is rejected with -1 before anything on the row is
    	// touched.
    	if(colname.equals("accountid")){
    	  	TAccountInfo accinfo=TAccountManager.getInstance(this.getAccountsetid()).getAccountInfo(value);
    	  	if(accinfo==null){
    	  		ErrorManager.showError("科目不合法！");
    	  		return -1;
    	  	}
    		String fmid=accinfo.getForeignid();
    		// An all-currency account stores the base currency, which onDetailEditBefore then lets
    		// the user change. Any other account stores its own fixed currency.
    		if(fmid.equals(allid))
    			comp2.getDbmodel().setItemValue(row, "fmid", curid);
    		else
    			comp2.getDbmodel().setItemValue(row, "fmid", fmid);
    		
        	boolean[] auxs=new boolean[]{
        			accinfo.isDeptflag(),//部门辅助核算 
        			accinfo.isCompanyflag(),//往来辅助核算
        			accinfo.isEmployeeflag(),//职员核算
        			accinfo.isGoodsflag(),//物品核算
        			accinfo.isProjectflag(),//项目核算
        			accinfo.isExt1flag(),//自定义核算1
        			accinfo.isExt2flag(),//自定义核算2
        			accinfo.isExt3flag(),//自定义核算3
        			accinfo.isExt4flag(),//自定义核算4
        			accinfo.isExt5flag(),//自定义核算5
        			accinfo.isExt6flag()//自定义核算6
	   		};
	   		// Reset to "0" first and set to "1" if any of the eleven auxiliary flags is true. For
	   		// example, an account with only the project flag set gives "1".
	   		comp2.getDbmodel().setItemValue(row, "accounting", "0");//重新核算初始化为0            	
	   		for(int i=0;i<auxs.length;i++){
				if(auxs[i])   	 	            		
					comp2.getDbmodel().setItemValue(row, "accounting", "1");   	 	            		
			}  	  	
	   		String[] cols1=new String[]{
	   				 "companyid","employeeid",
	   				 "deptid","goodsid",
	   				 "projectid","ext1id",
	   				 "ext2id","ext3id",
	   				 "ext4id","ext5id",
	   				 "ext6id"    	   				 
	   		};    	   		
	   		// All eleven auxiliary id columns are cleared, so values entered for the previous
	   		// account never carry over; the order of this array does not matter here.
	   		for(int i=0;i<cols1.length;i++)
	   			comp2.getDbmodel().setItemValue(row, cols1[i], "");
	   		comp2.dataChanged(row);
	   		// When the new account needs auxiliary accounting, the entry dialog opens at once so
	   		// the cleared ids can be filled in.
	   		if(comp2.getDbmodel().getItemValue(row, "accounting").equals("1"))
	   			this.onAccounting(row, accinfo);
	   		return 0;

	   	}
    	else if(colname.equals("amortizetype")){
    		// Type 1 (amount) clears the rate and type 2 (rate) clears the amount, so only the
    		// field that matches the type can hold a value.
    		if(value.equals("1"))//按摊销金额摊销
    			comp2.getDbmodel().setItemValue(row, "amortizerate", "");
    		else if(value.equals("2"))//按摊销比例摊销
    		   	comp2.getDbmodel().setItemValue(row, "amortizemoney", "");
    		else
    		{//不分录时两者都为空
    		   	comp2.getDbmodel().setItemValue(row, "amortizerate", "");
    		   	comp2.getDbmodel().setItemValue(row, "amortizemoney", "");   			
    		}
    		comp2.dataChanged(row);
    	}
    	return 0;
    }
    private void onAccounting(int row,TAccountInfo accinfo){//重新核算
		// The dialog works on the detail model and row and is shown modal through setVisible. The
		// result is read only if the user confirmed.
		AccountAuxSingleDlg dlg=new AccountAuxSingleDlg(comp2.getDbmodel(),row,accinfo,true);
		dlg.pack();
		dlg.setVisible(true);
    	if(dlg.isOk()){
    		DBTableModel dm=dlg.getDBModel();
    		// A cancelled dialog, or an empty result, leaves the row unchanged. Otherwise the
    		// dialog's first row is bound into this detail row.
    		if(dm==null||dm.getRowCount()==0)
    			return;
    		comp2.getDbmodel().bindDbmodel(dm, 0, row);
    		comp2.dataChanged(row);
    	}    	
    }

    private int onDetailEditBefore(CompEventDefine event){//编辑明细判断
        String colname=event.getParamvalue("列名");
    	int row=Integer.parseInt(event.getParamvalue("行"));
    	// The accounting cell is never edited in place: when it is "1" and an account is set,
    	// clicking it opens the auxiliary dialog, and -1 is returned. The only case that returns 0
    	// is "1" with no account chosen.
    	if(colname.equals("accounting")){//辅助核算
    		String accounting=comp2.getDbmodel().getItemValue(row, "accounting");
    		if(accounting.equals("1")){
    			String accountid=comp2.getDbmodel().getItemValue(row, "accountid");
    			if(accountid==null||accountid.length()==0)
    				return 0;
    			TAccountInfo accinfo=TAccountManager.getInstance(this.getAccountsetid()).getAccountInfo(accountid);

    			this.onAccounting(row, accinfo);
     		}
    		return -1;
    	}
    	else if(colname.equals("amortizemoney")){
    		// The amount cell is editable only for type 1 and the rate cell only for type 2, in
    		// line with the clearing done in onDetailItemAfter.
    		String amortizetype=comp2.getDbmodel().getItemValue(row, "amortizetype");
    		if(!amortizetype.equals("1"))//摊销金额(1)
    			return -1;
    	}
    	else if(colname.equals("amortizerate")){
    		String amortizetype=comp2.getDbmodel().getItemValue(row, "amortizetype");
    		if(!amortizetype.equals("2"))//摊销比例(2)
    			return -1;    		
    	}
    	else if(colname.equals("fmid")){//只有全币种科目才可以改币别
    		String accountid=comp2.getDbmodel().getItemValue(row, "accountid");
			if(accountid==null||accountid.length()==0)
				return -1;
			TAccountInfo accinfo=TAccountManager.getInstance(this.getAccountsetid()).getAccountInfo(accountid);
			// The currency cell is editable only when the row's account is an all-currency
			// account. For example, an account with a fixed currency yields -1 here.
			if(accinfo.getForeignid().equals(allid))
				return 0;
			return -1;
    	}
    	else if(colname.equals("accountname"))
    		return -1;
    	return 0;

    }
    /**
     * Checks the master's current row, not the detail row. Adding or inserting a detail is refused
     * when there is no master row or its status is not 0.
     */
    private int onDetailAddBefore(){//总单为临时状态才可以增加或插入细单
    	int row=comp1.getRow();
    	if(row<0) 
    		return -1;
		String amortstats=comp1.getDbmodel().getItemValue(row, "amortstats");
		if(!amortstats.equals("0")){
	    	CMessageDialog.errorMessage("错误", "总单非临时状态，不能新增明细!");
	    	return -1;
		}
		return 0;
   
    }    
    private int onMasterRowAfter(CompEventDefine event){//行变化事件，只有临时状态才能进行明细编辑
    	int row=Integer.parseInt(event.getParamvalue("行"));
    	if(row<0)
    		return 0;
		String amortstats=comp1.getDbmodel().getItemValue(row, "amortstats");
		// Status 0 or an empty status unlocks every detail column; any other status locks them
		// all. A negative row leaves the columns as they are.
		if(amortstats.equals("0")||amortstats.equals("")){
			int c=comp2.getColumncount();
			for(int i=0;i<c;i++)
				comp2.getDbmodel().getDBColumnDisplayInfo(comp2.getDbmodel().getColumnDBName(i)).setReadonly(false);			
			return 0;
		}
		
		int c=comp2.getColumncount();
		for(int i=0;i<c;i++)
			comp2.getDbmodel().getDBColumnDisplayInfo(comp2.getDbmodel().getColumnDBName(i)).setReadonly(true);
	   		
		return 0;
    }
    private int onDetailSaveBefore(){
    	// Ends any open cell edit first so the value being typed is in the model before it is
    	// checked.
    	comp2.stopEdit();
    	//明细保存检查，不能无明细
    	//不能无费用科目
    	//所有行进行必输项检查
    	if(comp2.getDbmodel().getRowCount()==0){
    		CMessageDialog.errorMessage("错误", "没有细单不能保存");
    		return -1;
    	}
    	String amortizetype="";
    	String accountid="";
    	String fmid="";
    	String amortizemoney="";
    	String amortizerate="";
    	String sumrate="";
    	TAccountInfo accinfo=null;
    	boolean isDebit=false;
    	boolean isCredit=false;

    	String[] cols=new String[]{
	   				 "deptid","companyid",
	   				 "employeeid","goodsid",
	   				 "projectid","ext1id",
	   				 "ext2id","ext3id",
	   				 "ext4id","ext5id",
	   				 "ext6id"    	   				 
    		};
    			
    	// Rows are checked in order and the first missing field stops the save. In the same pass,
    	// the loop records which amortization types appeared and totals the rates.
    	for(int i=0;i<comp2.getDbmodel().getRowCount();i++){
    		amortizetype=comp2.getDbmodel().getItemValue(i, "amortizetype");
    		if(amortizetype==null||amortizetype.length()==0){
    			CMessageDialog.errorMessage("错误", "第"+(i+1)+"行明细，信息项【摊销类型】不能为空!");
    			return -1;
    		}
    		// Per the messages below, a type 1 (amount) row stands for the prepaid account and a
    		// type 2 (rate) row for an expense account. A save needs at least one of each.
    		if(amortizetype.equals("1")){//按摊销金额摊销
    			amortizemoney=comp2.getDbmodel().getItemValue(i, "amortizemoney");
    			if(amortizemoney==null||amortizemoney.length()==0){
        			CMessageDialog.errorMessage("错误", "第"+(i+1)+"行明细，信息项【摊销金额】不能为空!");
        			return -1;    				
    			}
    			isCredit=true;
    		}
    		else if(amortizetype.equals("2")){//按摊销比例摊销
    			amortizerate=comp2.getDbmodel().getItemValue(i, "amortizerate");
    			if(amortizerate==null||amortizerate.length()==0){
        			CMessageDialog.errorMessage("错误", "第"+(i+1)+"行明细，信息项【摊销比例】不能为空!");
        			return -1;
    			}
    			isDebit=true;
    			// Rates are summed to 2 decimals. For example, rows of 60 and 40 reach 100 and
    			// pass the check after the loop, while 60 and 30 reach 90 and are rejected.
    			sumrate=DecimalHelper.add(sumrate, amortizerate, 2);
    		}
    		//不分录时摊销金额、比例都为空，不考虑
    		
    		accountid=comp2.getDbmodel().getItemValue(i, "accountid");
    		if(accountid==null||accountid.length()==0){
    			CMessageDialog.errorMessage("错误", "第"+(i+1)+"行明细，信息项【科目】不能为空!");
    			return -1;
    		}
    		fmid=comp2.getDbmodel().getItemValue(i, "fmid");
    		if(fmid==null||fmid.length()==0){
    			CMessageDialog.errorMessage("错误", "第"+(i+1)+"行明细，信息项【币别】不能为空!");
    			return -1;
    		}
    		accinfo=TAccountManager.getInstance(this.getAccountsetid()).getAccountInfo(accountid);
	  		// Each flag must line up by index with cols, which lists the auxiliary id columns in
	  		// the same order: dept, company, employee, goods, project, ext1 to ext6. Reordering
	  		// either array would check the wrong column.
	  		boolean[] auxs=new boolean[]{
    			accinfo.isDeptflag(),//部门辅助核算 
    			accinfo.isCompanyflag(),//往来辅助核算
    			accinfo.isEmployeeflag(),//职员核算
    			accinfo.isGoodsflag(),//物品核算
    			accinfo.isProjectflag(),//项目核算
    			accinfo.isExt1flag(),//自定义核算1
    			accinfo.isExt2flag(),//自定义核算2
    			accinfo.isExt3flag(),//自定义核算3
    			accinfo.isExt4flag(),//自定义核算4
    			accinfo.isExt5flag(),//自定义核算5
    			accinfo.isExt6flag()//自定义核算6
	   		};
	   		String auxid="";
	   		for(int j=0;j<auxs.length;j++){
				if(auxs[j]){
					auxid=comp2.getDbmodel().getItemValue(i, cols[j]);
	   				if(auxid==null||auxid.length()==0){
	   	    			CMessageDialog.errorMessage("错误", "第"+(i+1)+"行明细，辅助核算信息不完整!");
	   					return -1;
	   				}
				}
			}   		
	   		// Stamps each row with its 1-based position in the commodityid column as a sort order,
	   		// so saved rows keep the grid order.
	   		comp2.getDbmodel().setItemValue(i, "commodityid", (i+1)+"");//排序
    	}
    	// These whole-set checks run only after every row has passed, so a row-level error is
    	// reported before a missing expense or prepaid line.
    	if(isDebit==false){
			CMessageDialog.errorMessage("错误", "没有【费用科目】明细！");
			return -1;
    	}
    	if(isCredit==false){
			CMessageDialog.errorMessage("错误", "没有【待摊科目】明细！");
			return -1;
    	}
		// The total is checked even though rate rows exist only alongside other lines; any total
		// other than exactly 100 blocks the save.
		if(DecimalHelper.comparaDecimal(sumrate, "100")!=0){//摊销比例合计必须为100
			CMessageDialog.errorMessage("错误", "摊销比例列合计("+sumrate+") 不等于100");
			return -1;        	  					
		}	
    	return 0;
    }
    
    /////////发送相关处理///////////////////////
    private void onConfirm(){//确定
    	//先停止各表编辑
    	comp1.stopEdit();
    	// Both grids stop editing first, so pending cell values reach the models before the saved
    	// and modified checks below.
    	comp2.stopEdit();
    	int row=comp1.getRow();
    	if(row<0)
    		return;
    	// Confirmation needs the master row saved and no unsaved detail changes. Otherwise the
    	// server would act on data that differs from the screen.
    	if(comp1.getDbmodel().getdbStatus(row)!=DBTableModel.STATUS_SAVED){//总单没有保存
    		CMessageDialog.errorMessage("错误", "自动摊销总单没有保存，不能确定！");
			return;   	  		
    	}
    	if(comp2.getDbmodel().getModifiedData().getRowCount()>0){//明细没有保存
    		CMessageDialog.errorMessage("错误", "自动摊销明细没有保存，不能确定！");
			return;   	  		
    	}
    	String masterid=comp1.getDbmodel().getItemValue(row, "masterid");
    	if(masterid==null||masterid.length()==0){//无总单号
    		CMessageDialog.errorMessage("错误", "没有找到总单ID，不能确定！");
			return;    		
    	}
    	String amortstats=comp1.getDbmodel().getItemValue(row, "amortstats");
    	if(!amortstats.equals("0")){//状态非0，不能确定
    		CMessageDialog.errorMessage("错误", "非临时状态，不能确定！");
			return;        	  		
    	}    	
    	
		// The status request carries the master id and an action code: 1 confirm, 2 reverse
		// confirm, 3 stop, 4 reverse stop.
		ClientRequest req=new ClientRequest("GL:自动摊销总单状态处理");
		req.addCommand(new StringCommand(masterid));
		req.addCommand(new StringCommand("1"));//1为确定	
		ServerResponse resp=null;

		try{
			resp=SendHelper.sendRequest(req);
		}
		catch(Exception e){
			logger.error(e);
			ErrorManager.showError(e.getMessage());
			return;
		}
		// Any reply other than +OK is shown as the error text and the local row is left unchanged.
		String cmd=resp.getCommand();

	    if(!cmd.equals("+OK")){
	        ErrorManager.showError(cmd);
	        return;
	    }    
	    //状态更新
	    CMessageDialog.infoMessage("提示", "确定完成！");
	    // The new status is written locally to match the server. The row is then marked
	    // STATUS_SAVED again, so this local write does not look like a pending change.
	    comp1.getDbmodel().setItemValue(row, "amortstats", "1");//状态修改为1
	    comp1.getDbmodel().setdbStatus(row, DBTableModel.STATUS_SAVED);
	    // A confirmed plan's details are locked; unConfirm unlocks them again.
	    comp2.setEditable(false);//锁定细单，不能编辑
	    return;

	 }

    /**
     * Reverses a confirmation: only status 1 is accepted, and on success the row goes back to 0
     * and the details become editable again.
     */
    private void unConfirm(){//回退确定
    	int row=comp1.getRow();
    	if(row<0)
    		return;
    	String masterid=comp1.getDbmodel().getItemValue(row, "masterid");
    	if(masterid==null||masterid.length()==0){//无总单号
    		CMessageDialog.errorMessage("错误", "没有找到总单ID，不能确定！");
			return;    		
    	}
    	String amortstats=comp1.getDbmodel().getItemValue(row, "amortstats");
    	if(!amortstats.equals("1")){//状态非1，不能回退确定
    		CMessageDialog.errorMessage("错误", "非待摊销状态，不能回退确定！");
			return;        	  		
    	}
       	
    	ClientRequest req=new ClientRequest("GL:自动摊销总单状态处理");
		req.addCommand(new StringCommand(masterid));
		req.addCommand(new StringCommand("2"));//2为回退确定	
		ServerResponse resp=null;

		try{
			resp=SendHelper.sendRequest(req);
		}
		catch(Exception e){
			logger.error(e);
			ErrorManager.showError(e.getMessage());
			return;
		}
		String cmd=resp.getCommand();

	    if(!cmd.equals("+OK")){
	        ErrorManager.showError(cmd);
	        return;
	    }    
	    //状态更新
	    CMessageDialog.infoMessage("提示", "回退确定完成！");
	    comp1.getDbmodel().setItemValue(row, "amortstats", "0");//状态修改为0
	    comp1.getDbmodel().setdbStatus(row, DBTableModel.STATUS_SAVED);	 
	    comp2.setEditable(true);
	    return;

    }
    
    private void onStop(){//终止
    	// Stopping needs the stop permission; if the permission check returns non-zero, the method
    	// returns without any message.
    	String authname=AuthConstant.button_zdstop;
    	if(AuthConstant.isActionAble(authname)!=0)
    		return;
    	int row=comp1.getRow();
    	if(row<0)
    		return;
    	String masterid=comp1.getDbmodel().getItemValue(row, "masterid");
    	if(masterid==null||masterid.length()==0){//无总单号
    		CMessageDialog.errorMessage("错误", "没有找到总单ID，不能终止！");
			return;    		
    	}
    	String amortstats=comp1.getDbmodel().getItemValue(row, "amortstats");
    	// Only a row in status 2 can be stopped; on success it becomes 4.
    	if(!amortstats.equals("2")){//状态非2，不能终止
    		CMessageDialog.errorMessage("错误", "非正在摊销状态，不能终止记录！");
			return;        	  		
    	}

    	ClientRequest req=new ClientRequest("GL:自动摊销总单状态处理");
		req.addCommand(new StringCommand(masterid));
		req.addCommand(new StringCommand("3"));//3为终止
		ServerResponse resp=null;

		try{
			resp=SendHelper.sendRequest(req);
		}
		catch(Exception e){
			logger.error(e);
			ErrorManager.showError(e.getMessage());
			return;
		}
		String cmd=resp.getCommand();

	    if(!cmd.equals("+OK")){
	        ErrorManager.showError(cmd);
	        return;
	    }    
	    //状态更新
	    CMessageDialog.infoMessage("提示", "终止完成！");
	    comp1.getDbmodel().setItemValue(row, "amortstats", "4");//状态修改为4
	    comp1.getDbmodel().setdbStatus(row, DBTableModel.STATUS_SAVED);

	    return;

    }
    
    private void unStop(){//回退终止
    	// Reversing a stop needs its own permission and only accepts status 4; on success the row
    	// returns to 2.
    	String authname=AuthConstant.button_zdunstop;
    	if(AuthConstant.isActionAble(authname)!=0)
    		return;

    	int row=comp1.getRow();
    	if(row<0)
    		return;
    	
    	String masterid=comp1.getDbmodel().getItemValue(row, "masterid");
    	if(masterid==null||masterid.length()==0){//无总单号
    		CMessageDialog.errorMessage("错误", "没有找到总单ID，不能回退终止！");
			return;    		
    	}
    	
    	String amortstats=comp1.getDbmodel().getItemValue(row, "amortstats");
    	if(!amortstats.equals("4")){//状态非4，不能回退终止
    		CMessageDialog.errorMessage("错误", "非终止状态记录，不能回退终止！");
			return;        	  		
    	}
       	
    	ClientRequest req=new ClientRequest("GL:自动摊销总单状态处理");
		req.addCommand(new StringCommand(masterid));
		req.addCommand(new StringCommand("4"));//4为回退终止
		ServerResponse resp=null;

		try{
			resp=SendHelper.sendRequest(req);
		}
		catch(Exception e){
			logger.error(e);
			ErrorManager.showError(e.getMessage());
			return;
		}
		String cmd=resp.getCommand();

	    if(!cmd.equals("+OK")){
	        ErrorManager.showError(cmd);
	        return;
	    }    
	    //状态更新
	    CMessageDialog.infoMessage("提示", "回退终止完成！");
	    comp1.getDbmodel().setItemValue(row, "amortstats", "2");//状态修改为2
	    comp1.getDbmodel().setdbStatus(row, DBTableModel.STATUS_SAVED);	
	    return;
    }
    
    private void genVoucher(){//自动摊销
    	// Generates amortization vouchers for the current master row, after the voucher permission
    	// check.
    	String authname=AuthConstant.button_zdhd;
    	if(AuthConstant.isActionAble(authname)!=0)
    		return;

    	int row=comp1.getRow();
    	if(row<0)
    		return;
    	String amortstats=comp1.getDbmodel().getItemValue(row, "amortstats");
    	// Allowed only in status 1 or 2. For example, status 0 (not confirmed) or status 3 is
    	// rejected with the message below.
    	if(!(amortstats.equals("1")||amortstats.equals("2"))){//状态非1且非2，不能自动摊销
    		CMessageDialog.errorMessage("错误", "方案尚未确定或已经摊销完成，不能执行自动摊销！");
			return;        	  		
    	}  
    	String masterid=comp1.getDbmodel().getItemValue(row, "masterid");
    	ClientRequest req=new ClientRequest("GL:自动摊销生成凭证");	
		req.addCommand(new StringCommand(masterid));
		// Sent through SendhelpwithThread with sendRequestNotClose, unlike the other requests,
		// which use SendHelper.sendRequest.
		SendhelpwithThread shwt=new SendhelpwithThread();
		ServerResponse res=null;
		try{
			res=shwt.sendRequestNotClose(req);
		}
		catch(Exception ex){
			ErrorManager.showError(ex.getMessage());
			return;
		}

		String cmd=res.getCommand();
		// A non-+OK reply returns quietly; unlike the other actions, no error text is shown here.
		if(!cmd.equals("+OK")){
			return;
		}
		// The reply's second and third commands hold the new status and the number of periods
		// amortized so far; both are applied to the row as returned.
		String result=((StringCommand)res.commandAt(1)).getString();//状态
		String month=((StringCommand)res.commandAt(2)).getString();//期间
	    //状态更新
	    comp1.getDbmodel().setItemValue(row, "amortstats", result);
	    comp1.getDbmodel().setItemValue(row, "alreadmonth", month);//已摊销期间
	    // Records the current accounting year and month as the last amortization period on the
	    // row.
	    comp1.getDbmodel().setItemValue(row, "lastyear", this.getAccyear());
	    comp1.getDbmodel().setItemValue(row, "lastmonth", this.getAccmonth());
	    comp1.getDbmodel().setdbStatus(row, DBTableModel.STATUS_SAVED);
	    comp1.dataChanged(row);	    
	    return;    
    }

    private void onBackVoucher(){//回退凭证
    	// Reverses the latest vouchers; needs its permission and a row in status 2 or 3.
    	String authname=AuthConstant.button_zdht;
    	if(AuthConstant.isActionAble(authname)!=0)
    		return;

    	int row=comp1.getRow();
    	if(row<0)
    		return;
    	String amortstats=comp1.getDbmodel().getItemValue(row, "amortstats");
    	if(!(amortstats.equals("2")||amortstats.equals("3"))){//状态非2且非3，不能回退凭证
    		CMessageDialog.errorMessage("错误", "尚未生成凭证或已经终止，不能回退凭证！");
			return;        	  		
    	}  
    	
    	String masterid=comp1.getDbmodel().getItemValue(row, "masterid");        	
		ClientRequest req=new ClientRequest("GL:自动摊销回退凭证");
		req.addCommand(new StringCommand(masterid));
		
		ServerResponse resp=null;
		try{
			resp=SendHelper.sendRequest(req);
		}
		catch(Exception e){
			logger.error(e);
			ErrorManager.showError(e.getMessage());
			return;
		}
		String cmd=resp.getCommand();		   
	    if(!cmd.equals("+OK")){
	        ErrorManager.showError(cmd);
	        return;
	    }

	    // Status, amortized periods and last year/month all come back from the server in one
	    // parameter command, replacing the local values.
	    ParamCommand pc=(ParamCommand)resp.commandAt(1);
	    comp1.getDbmodel().setItemValue(row, "amortstats", pc.getValue("amortstats"));//状态
	    comp1.getDbmodel().setItemValue(row, "alreadmonth", pc.getValue("alreadmonth"));//已摊销期间
	    comp1.getDbmodel().setItemValue(row, "lastyear", pc.getValue("lastyear"));
	    comp1.getDbmodel().setItemValue(row, "lastmonth", pc.getValue("lastmonth"));
	    comp1.getDbmodel().setdbStatus(row, DBTableModel.STATUS_SAVED);
	    comp1.dataChanged(row);
	    return;
    	
    }
    /**
     * Opens the vouchers generated for the current master row; a missing row or master id does
     * nothing.
     */
    private void onReadVoucher(){//查看凭证
    	int row=comp1.getRow();
    	if(row<0)
    		return;
    	String masterid=comp1.getDbmodel().getItemValue(row, "masterid");
    	if(masterid==null||masterid.length()==0)
    		return;
    	DBTableModel vouchermdm=null;
    	RemoteSelectHelper rsh=new RemoteSelectHelper("t_gl_voucher");
		rsh.addparam("accountsetid", this.getAccountsetid());
		// Vouchers are matched on account set, internal indicator "4" (automatic amortization) and
		// the master id as their origin id.
		rsh.addparam("internalind", "4");//自动摊销
		rsh.addparam("voucheroriginid", masterid);
		try{
			vouchermdm=rsh.select();
			// Sorted by creation date, then voucher type, then voucher number. The last row is
			// therefore the latest voucher.
			vouchermdm.sort("credate:asc:vouchertypeid:asc:voucherno:asc");
		}
		catch(Exception e){
			logger.error(e);
			ErrorManager.showError(e.getMessage());
			return;			
		}
		if(vouchermdm==null||vouchermdm.getRowCount()==0){
			ErrorManager.showError("期间("+this.getAccyear()+"-"+this.getAccmonth()+") " +
	    			"没有符合条件的可查看凭证");
	    	return;
		}
	    //打开凭证业务查看页面
		SplitpagerunJpane runpage=RunFreepageHelper.onRun("1","CWCL","PZYWCK","总账.凭证业务查看");
		VoucherReadmodelComp readcomp=(VoucherReadmodelComp)runpage.getSplitpane().getCompmanager().getComp("总账.业务凭证查看元件");
	    //设置数据
		readcomp.setVouchermdm(vouchermdm,vouchermdm.getRowCount()-1);
        return;	    
    }
    
    
    /**
     * Stamps a new or inserted detail row with the current account set; a negative current row
     * returns -1.
     */
    private int onDetailAddAfter(){//增行后设定帐套ID

    	int row=comp2.getRow();
		if(row<0)
			return -1;
		comp2.getDbmodel().setItemValue(row, "accountsetid", this.getAccountsetid());
		return 0;

    }
    
}
