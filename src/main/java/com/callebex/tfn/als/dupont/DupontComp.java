/*
 * Builds and drives a DuPont analysis card for the current account set: a static table maps each
 * industry accounting-standard name to a DupontIF that builds the matching pane, with
 * DupontALS0Pane used when the name is not in the table. Page initialisation blanks the display,
 * hides the detail items and queries the server for the current period; the 分析 command lets the
 * user pick another period and queries again. Each server reply is turned into sales margin, asset
 * turnover, debt ratio, equity multiplier and return on equity, written into row 0 of the card's
 * model. Callers set alsyear and alsmonth before each query, and the request carries those fields.
 */
package com.callebex.tfn.als.dupont;

import com.callebex.ide.designpanel.Compinfo;
import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalFormatHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.als.dupont.dupontinterface.DupontALS10Ment;
import com.callebex.tfn.als.dupont.dupontinterface.DupontALS11Ment;
import com.callebex.tfn.als.dupont.dupontinterface.DupontALS1Ment;
import com.callebex.tfn.als.dupont.dupontinterface.DupontALS2Ment;
import com.callebex.tfn.als.dupont.dupontinterface.DupontALS3Ment;
import com.callebex.tfn.als.dupont.dupontinterface.DupontALS4Ment;
import com.callebex.tfn.als.dupont.dupontinterface.DupontALS5Ment;
import com.callebex.tfn.als.dupont.dupontinterface.DupontALS6Ment;
import com.callebex.tfn.als.dupont.dupontinterface.DupontALS7Ment;
import com.callebex.tfn.als.dupont.dupontinterface.DupontALS8Ment;
import com.callebex.tfn.als.dupont.dupontinterface.DupontALS9Ment;
import com.callebex.tfn.als.dupont.dupontinterface.DupontIF;
import com.callebex.tfn.als.dupont.pane.DupontALS0Pane;
import com.callebex.tfn.als.dupont.pane.DupontPane;
import com.callebex.tfn.als.dupont.print.DupontPrint;
import com.callebex.tfn.als.norm.NormconditeDlg;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccountsetManager;
import com.callebex.tpexp.tpclient.component.Cardcomp;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.apache.log4j.Category;

public class DupontComp extends Cardcomp {
	
	Category logger  = Category.getInstance(DupontComp.class);
	
   public static final String COMPNAME="报表分析.杜邦分析元件";
   public static final String COMPDESC="杜邦分析";
  
   protected HashMap<String , String> cmdmap =new HashMap<String, String> ();
   
   private String monthcnt=null;
   String alsyear="";
   String alsmonth="";
   private boolean hidedtl=true;
   
   /**
    * Static and shared by every card; keys must match the acctrade text read from t_sys_accountset
    * exactly, and the DupontIF instances in it are reused for every pane created.
    */
   static HashMap<String , DupontIF> map = new HashMap<String,DupontIF> ();

	
	static{
		map.put("2001年企业会计制度", new DupontALS1Ment());
		map.put("2007年新会计准则", new DupontALS2Ment());
		map.put("2013年小企业会计准则", new DupontALS3Ment());
		map.put("小企业会计制度", new DupontALS4Ment());
		map.put("2011年新农保基金核算办法", new DupontALS5Ment());
		map.put("2011年医院会计制度", new DupontALS6Ment());
		map.put("典当行业新会计准则", new DupontALS7Ment());
		map.put("高等学校会计制度", new DupontALS8Ment());
		map.put("个体工商户会计制度", new DupontALS9Ment());
		map.put("工会会计制度", new DupontALS10Ment());
		map.put("基层医疗卫生机构", new DupontALS11Ment());
	}
	
   /**
    * Looks up the account set's industry once, when the card is created, so the pane layout is
    * fixed for that card's lifetime; an unknown or empty industry name gets the generic
    * DupontALS0Pane.
    */
   public static DupontComp createComp(){
  	   DupontComp comp =new DupontComp();

  	   String acctrade = getAcctrade();
  	   DupontIF dupontif = map.get(acctrade);
  	   DupontPane pane = null;
  	   if ( dupontif == null ){
  	    	 pane = new DupontALS0Pane( acctrade );
  	   } else {
  	    	 pane = dupontif.createDupontPane(acctrade);
  	   }
        JScrollPane scollpane =new JScrollPane(pane,ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
       comp.setEditcomp(scollpane);
        return comp;
    	}
    
    public DupontComp() {
        compname=COMPNAME;
        comptype="卡片";
        compdesc=COMPDESC;
        loadCmdmap();
   }
    
    /**
     * Registers the command names this card answers to; the values are unused empty strings and
     * the map is handed out by getHanldeMap.
     */
    protected void loadCmdmap(){
      cmdmap.clear();
      cmdmap.put("分析", "");
     	cmdmap.put("打印", "");
    	cmdmap.put("明细", "");
    	cmdmap.put("刷新", "");
    }
    
    public HashMap<String , String> getHanldeMap(){
    	return cmdmap;
    }

    /**
     * Only 页面初始化后 and 命令:发送请求 are handled here; for the latter the 事件名 parameter picks the action,
     * and every other event goes to Cardcomp.
     */
    public int onEventHandle(CompEventDefine event){
    	String eventname =event.getEventname();
    	if (eventname.equals("页面初始化后")) { 
   		  return onPage();
    	  
    	} else if (eventname.equals("命令:发送请求")) {
    	  String key =event.getParamvalue("事件名");
    	  if (key.equals("分析")) { 
   	      onDupontAanlysis();
   	   
    	  } else if (key.equals("打印")) { 
    	  	onPrint();
    	  	
    	  } else if (key.equals("明细")) { 
    	  	// Toggles the detail items: when they are hidden (hidedtl true) this passes false and
    	  	// shows them, and the next 明细 hides them again.
    	  	onDetailShow(!hidedtl);
    	  	
    	  } 

    	// Any other command key, including 刷新, ends here with 0 and no action.
    	return 0;
    	} else {
    	  	return super.onEventHandle(event);
    	}
     }
    
    /*	
     * 画面初始化事件处理
     */
   
    private int onPage() {
   	
    	// An empty industry stops initialisation with -100 before any query is sent.
    	String acctrade = ((DupontPane)getPane()).getAcctrade();
    	if ( acctrade == null || acctrade.length() == 0 ){
    	     ErrorManager.showError("不支持该账套行业科目的杜邦分析！");
    	     return  -100;
    	}
    	DBColumnDisplayInfo col = null; 
    	String colname = "";
    	// Puts row 0 into its blank state: every amount_ column shows 0.00 and every other column
    	// shows its own column title as text; row 0 must already exist in the card's model.
    	for ( int i=0; i<getDbmodel().getColumnCount(); i++){
    		colname = getDbmodel().getColumnDBName(i);
    		col = getDbmodel().getDBColumnDisplayInfo(colname);
    		if ( colname.startsWith("amount_") ){
   	           getDbmodel().setItemValue(0, colname, "0.00");
   	        } else {
   	    	  getDbmodel().setItemValue(0, colname,col.getTitle());
   	        }
    	} 
    	dataChanged();
    	//获取账套信息
    	TAccountsetInfo infos = TAccountsetManager.getInstance()
                                .getCurrentAccountsetInfo();
    	
    	// Kept for the period dialog, which is given the account set's month count.
    	monthcnt = infos.getMonthcnt();
        //缺省隐藏明细
	    onDetailShow(true);
	    
	    alsyear = getAccyear();
	    alsmonth = getAccmonth();
		// The first query uses the current accounting year and month; they are stored first
		// because onQuery sends the fields.
		onQuery(alsyear, alsmonth, acctrade);
	    
   	    return 0;
    }

    public Color getBackColor(){ 
    	return Color.white ; 
    	}
 
    private void onDupontAanlysis(){
   	   //先选择分析期间
       NormconditeDlg dlg = new NormconditeDlg(monthcnt);
       dlg.pack();
       dlg.setVisible(true);
       // Cancelling the dialog keeps the previous period and results unchanged.
       if (dlg.isOk() != true ) return;
       
       DBTableModel dm = dlg.getConditeDbmodel();
       alsyear = dm.getItemValue(0, "accyear");
       alsmonth = dm.getItemValue(0, "accmonth");
       String acctrade = ((DupontPane)getPane()).getAcctrade();
   
       onQuery(alsyear, alsmonth, acctrade);
       
    }
    
    
    /**
     * Sends ALS:查询杜邦分析 with three string commands in the order year, month, industry; every
     * failure path clears the display through onBuildDupontData(null) instead of leaving stale
     * figures.
     */
    private void onQuery(String accyear, String accmonth, String acctrade ){
    	//查询杜邦项目基础数据
         ClientRequest req = new ClientRequest("ALS:查询杜邦分析");
         req.addCommand(new StringCommand(alsyear));
         req.addCommand(new StringCommand(alsmonth));
         req.addCommand(new StringCommand(acctrade));
         ServerResponse resp = null;
   	        try {
   	        	resp = SendHelper.sendRequest(req);
   	  		} catch (Exception e) {
   	  			// A transport exception is only logged; resp stays null and the blank display
   	  			// follows.
   	  			logger.error(e);
   	  		}
   	  		if ( resp == null ){
   	  			onBuildDupontData(null);
   	  			return;
   	  		}
   	  		String cmd = resp.getCommand();
   	  		
   	  		// Any reply command other than +OK is treated as an error text and shown to the user
   	  		// as is.
   	  		if ( !cmd.equals("+OK") ){
   	            ErrorManager.showError(cmd);
   	            onBuildDupontData(null);
   	        	return;
   	        }
   	        	
   	        // The base figures are expected as a DataCommand at position 1 of the reply.
   	        DBTableModel datadm = ((DataCommand)resp.commandAt(1)).getDbmodel();
   	    	
   	    	onBuildDupontData( datadm );
    	
    }
    
    /**
     * Shows the wait cursor only for the duration of the DupontPrint call.
     */
    private void onPrint(){
    	this.setWaitcursor();
    	(new DupontPrint()).onPrint(this);
    	this.setDefaultcursor();
    }
    
    /*
     * 构造计算明细
     */
    private void onBuildDupontData( DBTableModel dbmodel ){
    	// A null model means no data, so row 0 is reset to the same blank state onPage sets.
    	if ( dbmodel == null ){
          DBColumnDisplayInfo col = null; 
    	  String colname = "";
    	  for ( int i=0; i<getDbmodel().getColumnCount(); i++){
    	  	colname = getDbmodel().getColumnDBName(i);
    	   	col = getDbmodel().getDBColumnDisplayInfo(colname);
    	   	if ( colname.startsWith("amount_") ){
   	          getDbmodel().setItemValue(0, colname, "0.00");
    		} else {
    	  	    getDbmodel().setItemValue(0, colname,col.getTitle());
    		}
    	  } 
    	  dataChanged();
    	  return;
    	  
    	}

		//1.盈利能力指标  销售净利率
    	String xsjlv = onCalc_XSJLV(dbmodel);

    	//2.营运能力指标  总资产周转率
    	String zczlv = onCalc_ZJZZL(dbmodel);

  
    	//3.偿债能力指标  资产负债率
    	String zcfzl = onCalc_ZCFZL(dbmodel);

    	//4.综合指标   净资产收益率 = 销售净利率*总资产周转率*权益乘数

    	//amount_b_zzcjll
    	String zzcjll = onCalc_ZZCJLL(xsjlv, zczlv);

    	// 权益乘数
        //amount_b_qycs
    	String qycs = onCalc_QYCS(zcfzl); 
   
    	//amount_a_jzcsyl
    	String jzcsyl = onCalc_JZCSYL(zzcjll, qycs);
    	
    	// The percent conversion must come after all ratios are computed, because the chained
    	// products and the equity multiplier use the raw fractions; e.g. 0.05 becomes 5.00 and
    	// then 5.00%.
    	xsjlv = DecimalHelper.multi( xsjlv, "100", 2);
    	xsjlv = xsjlv + "%";
    	zczlv = DecimalHelper.multi( zczlv, "100", 2);
    	zczlv = zczlv + "%";
    	zcfzl = DecimalHelper.multi( zcfzl, "100", 2);
    	zcfzl = zcfzl + "%";
    	zzcjll = DecimalHelper.multi( zzcjll, "100", 2);
    	zzcjll = zzcjll + "%";
    	jzcsyl = DecimalHelper.multi(jzcsyl, "100", 2);
    	jzcsyl = jzcsyl + "%";
    	
    	// The equity multiplier is a plain factor, not a percentage, so it only gets two decimals,
    	// e.g. 2.5000000000 becomes 2.50.
    	qycs = doFormat( qycs, "calcafter");
    	
 
    	
    	// The results go into the server's model first, and that row is then bound into the card's
    	// own model.
    	dbmodel.setItemValue(0, "amount_c_xsjlv", xsjlv);
    	dbmodel.setItemValue(0, "amount_c_zjzzl", zczlv);
    	dbmodel.setItemValue(0, "amount_c_zcfzl", zcfzl);
    	dbmodel.setItemValue(0, "amount_b_zzcjll", zzcjll);
    	dbmodel.setItemValue(0, "amount_b_qycs", qycs);
    	dbmodel.setItemValue(0, "amount_a_jzcsyl", jzcsyl);
    	
    	// Binds row 0 of the received model to row 0 of the card's model, so the base figures and
    	// the computed ratios are displayed together.
    	this.getDbmodel().bindDbmodel(dbmodel, 0, 0);
    	
    	dataChanged();
    	
    }
    
    
    /*
     * 销售净利率
     */
    private String onCalc_XSJLV(DBTableModel dbmodel){
    	String d_jlr = dbmodel.getItemValue(0, "amount_d_jlr");
    	String d_yysr_1 = dbmodel.getItemValue(0, "amount_d_yysr_1");
    	// Zero revenue yields 0 rather than a division; otherwise e.g. net profit 50 over revenue
    	// 1000 gives 0.0500000000.
    	if ( DecimalHelper.comparaDecimal(d_yysr_1, "0")==0 ){
    		return "0";
    	}
    	String xsjll = DecimalHelper.divide(d_jlr, d_yysr_1, 10);
    	
    	return xsjll;
    }
    
    /**
     * Returns null or empty input unchanged; calcbefore gives ten decimals, any other flag two,
     * and a value that does not parse is returned as it came.
     */
    private String doFormat( String value, String flag ){
    	//将数值格式化为两位小数，calcbefore 时为十位小数
    	double v = 0.0;
    	try{
    	    if ( value == null || value.length() == 0 ) return value;
    	    v = Double.parseDouble(value);
    	    if( flag.equals("calcbefore")){
    	       DecimalFormat dfmt = DecimalFormatHelper.create("0.0000000000");
    	       return dfmt.format(v);
    	    } else {
	    	   DecimalFormat dfmt = DecimalFormatHelper.create("0.00");
	    	   return dfmt.format(v);
    	    }
    	} catch( Exception e ){
    		e.printStackTrace();
    		return value;
    	}
    }
    
    
    /*
     * 资产周转率=营业收入/资产总额
     */
    private String onCalc_ZJZZL(DBTableModel dbmodel){
    	String d_yysr_2 = dbmodel.getItemValue(0, "amount_d_yysr_2");
    	String d_zcze = dbmodel.getItemValue(0, "amount_d_zcze");
    	
    	// Zero total assets gives a turnover of 0; e.g. revenue 800 over assets 1000 gives 0.8.
    	if ( DecimalHelper.comparaDecimal(d_zcze, "0") == 0 ){
    		return "0";
    	} 
    	return DecimalHelper.divide(d_yysr_2, d_zcze, 10);
    }
    
    /*
     * 资产负债率 = 负债总额/资产总额
     */
    private String onCalc_ZCFZL(DBTableModel dbmodel){
    	String d_zcze = dbmodel.getItemValue(0,"amount_d_zcze");
    	String d_fzze = dbmodel.getItemValue(0, "amount_d_fzze");
    	// A zero asset total gives a ratio of 0 without dividing.
    	if ( DecimalHelper.comparaDecimal(d_zcze, "0") == 0 ) {
    		return "0";
    	}
    	return DecimalHelper.divide(d_fzze, d_zcze, 10);
    }
    
    /*
     * 销售净利率与总资产周转率的乘积
     */
    private String onCalc_ZZCJLL( String c_xsjll, String c_zczzl ){
    	// Product of the two raw ratios at ten decimals, e.g. 0.05 times 0.8 gives 0.04.
    	return DecimalHelper.multi(c_xsjll, c_zczzl, 10);
    }
    
    /*
     * 权益乘数 = 1/(1-资产负债率)
     */
    private String onCalc_QYCS(String c_zcfzl){
    	// Worked example: a debt ratio of 0.6 gives 1 - 0.6 = 0.4 and a multiplier of 1 / 0.4 =
    	// 2.5; a debt ratio of exactly 1 returns 0 instead of dividing by zero.
    	String d = DecimalHelper.sub("1", c_zcfzl, 10);
    	if ( DecimalHelper.comparaDecimal(d, "0") == 0 ){
    		return "0";
    	}
    	return DecimalHelper.divide("1", d,10);
    }
    
    /*
     * 净资产收益率
     */
    private String onCalc_JZCSYL( String b_zzcjll, String b_qycs ){
    	// Worked example: 0.04 times 2.5 gives 0.1, shown later as 10.00%; a zero multiplier makes
    	// the result 0.
    	return DecimalHelper.multi(b_zzcjll, b_qycs, 10);
    }

    /*
     * 显示/隐藏明细项
     */
	private void onDetailShow(boolean ishide) {
		// Sets the hidden flag only on components whose names carry one of the detail prefixes
		// below; all others keep their current visibility.
		DesignablePanel pane = this.getPane();
		Enumeration<Compinfo> en = pane.getCompinfos();
		Compinfo info = null;
		while (en.hasMoreElements()) {
			info = en.nextElement();
			if (!info.compname.startsWith("e_")
                  && !info.compname.startsWith("f1_")
                  && !info.compname.startsWith("f2_")
                  && !info.compname.startsWith("f3_")
                  && !info.compname.startsWith("f4_")
                  && !info.compname.startsWith("f5_")
                  && !info.compname.startsWith("amount_e_")
                  && !info.compname.startsWith("amount_f1_")
                  && !info.compname.startsWith("amount_f2_")
                  && !info.compname.startsWith("amount_f3_")
                  && !info.compname.startsWith("amount_f4_")
                  && !info.compname.startsWith("amount_f5_")
                  && !info.compname.startsWith("ld_")
                  && !info.compname.startsWith("le_")
                  && !info.compname.startsWith("lf_"))
				continue;
			info.hidden = ishide;
		} 
		// Recorded so the next 明细 command can flip the state.
		hidedtl=ishide;
		// invalidate, revalidate and repaint make the panel lay out again and redraw after the
		// hidden flags change.
		pane.invalidate();
		pane.revalidate();
		pane.repaint();
	}
	
	/**
	 * Year and month of the period used by the last query.
	 */
	public String getAlsyear(){
		return alsyear;
	}
	
	public String getAlsmonth(){
		return alsmonth;
	}
     
  /*
   * 获得账套行业
   */
   private static String getAcctrade(){
	   // Reads the acctrade column of the current operator's account set row; a failed select
	   // returns an empty name, which finds no entry in the map.
	   RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_accountset");
	   rsh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
	   DBTableModel accsetdm = null;
	   try {
		   accsetdm = rsh.select();
	   } catch (Exception e1) {
		   e1.printStackTrace();
		   return "";
	   }
	   return accsetdm.getItemValue(0, "acctrade");
   }

//    杜邦分析元件Bean接口
	public static Compbase createComp_2() {
		
		// Same card as createComp, typed as Compbase.
		return DupontComp.createComp();
	}

}
