/*
 * Master-detail edit controller for initial entries of provisional stock receipts, flagged with
 * initflag 1. Opening the page and deleting rows are both blocked once the account set's
 * busicheckout is 1. New master rows get a bill number, a period and a currency. A detail edit
 * chains through recursive onItemchangedAfter calls down to CalculateMoney, which recomputes the
 * line amounts and then the master totals in setTotal. Saving is refused when any busidate falls
 * after the first day of the business start period.
 */
package com.callebex.tfn.su.suinit;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.smart.controller.MDEditmodeController;
import com.callebex.tfn.base.tfnhelper.BillNoHelper;
import com.callebex.tfn.base.tfnhelper.BusiStartHelper;
import com.callebex.tfn.base.tfnhelper.BusidateToAcc;
import com.callebex.tfn.base.tfnhelper.GoodsManger;
import com.callebex.tfn.base.tfnhelper.NotaxCostHelper;
import com.callebex.tfn.base.tfnhelper.UnitDynLoad;
import com.callebex.tfn.base.tfnhelper.pricehelper.PriceHelper;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Category;

public class SuInitController extends MDEditmodeController {

    Category logger = Category.getInstance(SuInitController.class);

    @Override
    public int doInitialPage() {
    	// The base initialization runs here and runs again at the end if both checks pass; a
    	// failed check returns -100 instead.
    	super.doInitialPage();
    	
   	   //业务系统已启用时不能处理初始数据
   	    String busicheckout=TAccountsetInfo.getAccountset(mcomp.getAccountsetid()).getBusicheckout();
   		if(busicheckout.equals("1")){
   			CMessageDialog.infoMessage("提示", "业务系统已经启用，不能进行暂估入库初始数据处理!");
   			return -100;	
   		}
   		
   		
   		 //业务启用期间设置的判断
  		  TAccyearmonthInfo accInfo = BusiStartHelper.getBusiStartAcc(TUserinfo.getCurrentoperator().getAccountsetid());
  		  // Year and month must both be non-null and non-empty; if either is missing, the page is
  		  // rejected with -100.
  		  if(accInfo.getAccyear()==null||accInfo.getAccyear().equals("")||accInfo.getAccmonth()==null||accInfo.getAccmonth().equals("")){
  			  CMessageDialog.infoMessage("提示", "业务启用期间没有设置，请在系统参数中设置业务启用期间!");
  			  return -100;
  		  }
  		
    	return super.doInitialPage();
    }

    @Override
    public String getHovOtherWheres(ISppaneComponent wherescomp, String colname) {
        int row = dcomp.getRow();
    	// With no current detail row, every column gets an empty filter, not only goodsuseunit.
    	if (row < 0) return "";
    	String goodsid = dcomp.getDbmodel().getItemValue(row, "goodsid");
    	if (colname.equals("goodsuseunit")) {
    		if (goodsid!=null&&(!goodsid.equals(""))) {
    			String goodsidnum;
    			try {
    				// The id goes through BigDecimal so that only a number reaches the SQL text;
    				// for example " 0012 " becomes "12". A non-numeric id gives no filter.
    				goodsidnum = new BigDecimal(goodsid.trim()).toPlainString();
    			} catch (NumberFormatException e) {
    				return "";
    			}
    		    // Limits the unit lookup to the unit group of the row's goods, joining
    		    // pub_goods.unitsid to the view's unitsid.
    		    return " exists (select 1 from pub_goods where pub_goods.unitsid=t_busi_units_dtl_v.unitsid and pub_goods.goodsid="+goodsidnum+")";
    		}
    		else return "";
    	} 
    	return super.getHovOtherWheres(wherescomp, colname);
    }

    /**
     * Spreads one cell change through the dependent columns by calling itself again: goodsunitid
     * leads to goodsuseunitid, then goodsuseqty, then useprice, and useprice runs CalculateMoney.
     * It always returns 0.
     */
    protected int onItemchangedAfter(ISppaneComponent eventcomp, int row, String colname, String value) {
        super.onItemchangedAfter(eventcomp,row,colname,value);

        if(eventcomp.equals(mcomp)){
            if(colname.equals("fmid")){
              // Changing the currency copies that currency's exchange rate into the master row.
              String exchange= FormoneyManager.getInstance(mcomp.getAccountsetid()).searchFormoneyByid(value,"exchange");
              mcomp.getDbmodel().setItemValue(row, "exchange", exchange);
            }
            
            if(colname.equals("busidate")){
                // busidate is mapped to an accounting year and month. When no mapping exists, the
                // period is blanked and the bill number uses the operator's current year and month
                // instead.
                TAccyearmonthInfo info= BusidateToAcc.getInitAccYearMonth(value);
                if(info==null){
                	mcomp.setItemvalue(row, "accyear", "");
                	mcomp.setItemvalue(row, "accmonth", "");
                	mcomp.setItemvalue(row, "billno", BillNoHelper.getBillNo("1",TUserinfo.getCurrentoperator().getAccyear(),TUserinfo.getCurrentoperator().getAccmonth()));
                }
                else{
                	String accyear = info.getAccyear();
                	String accmonth = info.getAccmonth();
                	mcomp.setItemvalue(row, "accyear", accyear);
                    mcomp.setItemvalue(row, "accmonth", accmonth);
                    mcomp.setItemvalue(row, "billno", BillNoHelper.getBillNo("1",accyear,accmonth));
                }
              }
            
            mcomp.dataChanged(row);
       }
        
        
        if(eventcomp.equals(dcomp)){
           if(colname.equals("goodsunitid"))
           {
        	   dcomp.getDbmodel().setItemValue(row,"goodsuseunitid",value);
        	   // The recursive call re-enters with goodsuseunitid, which recomputes quantity,
        	   // price and money for the new unit.
        	   onItemchangedAfter(dcomp,row,"goodsuseunitid",value);
           }else if(colname.equals("goodsunit")){
        	   // Unlike goodsunitid, this only copies the display value and starts no
        	   // recalculation.
        	   dcomp.getDbmodel().setItemValue(row,"goodsuseunit",value);
           } else if(colname.equals("goodsuseunitid")){
        	   //设置基本数量系统自动换算
               String goodsuseqty =dcomp.getItemvalue(row,"goodsuseqty");
               // Re-enters with the existing use quantity, so a unit change converts that quantity
               // again in the new unit.
               onItemchangedAfter(dcomp,row,"goodsuseqty",goodsuseqty);  
               
           } else if (colname.equals("goodsuseqty")) {
                // 换算辅助库存数量
        	   String goodsuseunitid =dcomp.getItemvalue(row,"goodsuseunitid");
        	   // Fills goodsqty with the base-unit quantity. This must happen before getPrice,
        	   // which reads goodsqty.
        	   UnitDynLoad.converrateQty(dcomp, row,goodsuseunitid ,value,"goodsqty");
        		String price = getPrice(row);
        		dcomp.getDbmodel().setItemValue(row, "useprice", price);
                onItemchangedAfter(dcomp,row,"useprice",price);  
  
           } else if (colname.equals("useprice")||colname.equals("taxrate")){
        	   CalculateMoney(row);
           }
           
           // This check is separate from the chain above, so a goodsid change also refreshes the
           // tax rate for the current supplier and goods.
           if(colname.equals("goodsid")){
        	   String goodsid = dcomp.getItemvalue(row,"goodsid");
        	   String supplyid = mcomp.getItemvalue(mcomp.getRow(),"supplyid");
        	   String taxrate = GoodsManger.getSurate(supplyid,goodsid);
        	   dcomp.getDbmodel().setItemValue(row, "taxrate", taxrate);
    		}
           
           dcomp.dataChanged(row);
       } 

        return 0;
    }
    
    private String getPrice(int row) {
    	
    	
    	String goodsuseunitid = dcomp.getItemvalue(row,"goodsuseunitid");
    	String goodsid = dcomp.getDbmodel().getItemValue(row, "goodsid");
    	String supplyid = mcomp.getDbmodel().getItemValue(mcomp.getRow(), "supplyid");
    	String busidate = mcomp.getDbmodel().getItemValue(mcomp.getRow(), "busidate");
    	
    	String goodsqty = dcomp.getDbmodel().getItemValue(row,"goodsqty");
    	// The price is looked up by goods, supplier, master busidate, base quantity and unit. A
    	// zero result keeps the current useprice, so a price typed by hand survives a quantity
    	// change.
    	String price = PriceHelper.getSuPrice(goodsid, supplyid, busidate, goodsqty,goodsuseunitid);
    	if (DecimalHelper.comparaDecimal(price, "0")==0) price = dcomp.getDbmodel().getItemValue(row, "useprice");
		return price;
		
	}


    public String getMasterpkcolname() {
        // Reassigns the masterpkcolumn field from the master model on every call.
        masterpkcolumn = mcomp.getDbmodel().getPkcolname();
        return masterpkcolumn;
    }



    protected int onAddedAfter(ISppaneComponent eventcomp, CompEventDefine event) {
        if( eventcomp.equals(mcomp)){
    	    int row = mcomp.getRow();    	  
    	    
    	    // Element 0 of accdatas becomes busidate; elements 1 and 2 are the year and month used
    	    // for the bill number.
    	    String[] accdatas=BusiStartHelper.getAccdate();
    		mcomp.setItemvalue(row, "busidate", accdatas[0]);
    		mcomp.setItemvalue(row, "accyear", "");
            mcomp.setItemvalue(row, "accmonth", "");
            mcomp.setItemvalue(row, "billno", BillNoHelper.getBillNo("1",accdatas[1],accdatas[2]));
            
            mcomp.getDbmodel().setItemValue(row, "accountsetid",mcomp.getAccountsetid());
            mcomp.getDbmodel().setItemValue(row, "usestatus","0");
            mcomp.getDbmodel().setItemValue(row, "billtypes", "1");
            mcomp.getDbmodel().setItemValue(row, "credate", mcomp.getOperatedate());
            mcomp.getDbmodel().setItemValue(row, "inputmanid", mcomp.getOperatorid());
            mcomp.getDbmodel().setItemValue(row, "inputmanname", mcomp.getOperatorname());
            mcomp.getDbmodel().setItemValue(row, "fmid", FormoneyManager.getInstance(mcomp.getAccountsetid()).getCur_fmid());
            
            // initflag 1 is what getOtherWheres filters on, so rows added here show up in this
            // page's queries.
            mcomp.getDbmodel().setItemValue(row, "initflag", "1");
            
            String fmid = FormoneyManager.getInstance(mcomp.getAccountsetid()).getCur_fmid();
            mcomp.getDbmodel().setItemValue(row, "fmid",fmid);
            String exchange= FormoneyManager.getInstance(mcomp.getAccountsetid()).searchFormoneyByid(fmid,"exchange");
            mcomp.getDbmodel().setItemValue(row, "exchange", exchange);
            
            mcomp.dataChanged(row);  	
        }
        
        // Each new detail row takes the master's account set id.
        if(eventcomp.equals(dcomp)){
        	int row = dcomp.getRow();
        	dcomp.getDbmodel().setItemValue(row,"accountsetid",mcomp.getAccountsetid());
        }
    	// The base handler runs after the defaults are set.
    	super.onAddedAfter(eventcomp, event);
    	return 0;
    	
     }
    
    protected int onRowchangedAfter(ISppaneComponent eventcomp, int orirow, int row) {
        
    	 if(eventcomp.equals(mcomp)){

    		 String total = mcomp.getDbmodel().getItemValue(row, "total");
      		
    		 // fmid is editable only while this master row's total compares equal to zero. For
    		 // example, a total of 0 unlocks it and 125.00 locks it.
    		 if (DecimalHelper.comparaDecimal(total, "0") != 0)
    		 {	 
         		mcomp.getDbmodel().getDBColumnDisplayInfo("fmid").setReadonly(true);
         		}
      		 else{
      			mcomp.getDbmodel().getDBColumnDisplayInfo("fmid").setReadonly(false);
      		 }
    		 
    	 }
    	
    	
    	return super.onRowchangedAfter(eventcomp, orirow, row);
    	
    	
    	
    	}

	protected String getSaveCommand() {
    	return "SU:暂估入库初始化保存处理";
    }


	public String getOtherWheres() {
		
    	// nvl turns a null initflag into 0, so only rows with initflag 1 are listed.
    	return "  nvl(initflag,0)=1";
    	
    }
 
	//金额的计算
	public void CalculateMoney(int row)
	{
		
		// For example, with useprice 10, goodsuseqty 3, exchange 1 and taxrate 13: money and
		// curmoney are 30.00 and the rate becomes 0.13. costmoney is NotaxCostHelper's untaxed
		// part of 30.00, and costprice is costmoney divided by goodsqty to 10 places. curtaxmoney
		// is 30.00 minus costmoney, and taxmoney is curtaxmoney divided by exchange.
		int mrow = mcomp.getRow();
		String taxrate = dcomp.getDbmodel().getItemValue(row, "taxrate");
		String useprice = dcomp.getDbmodel().getItemValue(row, "useprice");
		String goodsuseqty = dcomp.getDbmodel().getItemValue(row, "goodsuseqty");
		String exchange = mcomp.getDbmodel().getItemValue(mrow, "exchange");
		
		String goodsqty = dcomp.getDbmodel().getItemValue(row, "goodsqty");
		
        
		// The derived columns are cleared first, so an early return leaves them blank instead of
		// holding values from the old inputs.
		dcomp.getDbmodel().setItemValue(row, "money", "");
		dcomp.getDbmodel().setItemValue(row, "taxmoney", "");
		dcomp.getDbmodel().setItemValue(row, "costprice", "");
		dcomp.getDbmodel().setItemValue(row, "costmoney", "");
		dcomp.getDbmodel().setItemValue(row, "curmoney", "");
		dcomp.getDbmodel().setItemValue(row, "curtaxmoney", "");
		// The string test matches only "0" exactly. A goodsqty such as "0.00" passes here, but the
		// decimal compare below still skips costprice.
		if (useprice==null||goodsuseqty==null||goodsuseqty.equals("")||useprice.equals("")||goodsqty.equals("0")) return;
		// A missing exchange rate is taken as 1, so local-currency amounts equal the entered
		// amounts.
		if (exchange==null||exchange.length()==0) exchange="1";
		
		// An empty rate is fetched for the supplier and goods and written back before use.
		if (taxrate==null||taxrate.equals("")) {
   			String goodsid = dcomp.getItemvalue(row,"goodsid");
	    	String supplyid = mcomp.getItemvalue(mrow,"supplyid");
	    	taxrate = GoodsManger.getSurate(supplyid,goodsid);
	       	 dcomp.getDbmodel().setItemValue(row, "taxrate", taxrate);
    		}
		
		//算含税金额
		taxrate = DecimalHelper.multi(taxrate, "0.01", 6);
		
		String money  = DecimalHelper.multi(useprice, goodsuseqty, 2);
		dcomp.getDbmodel().setItemValue(row, "money", money);
		
		String curmoney = "";
		String costmoney="";
		
		curmoney = DecimalHelper.multi(money, exchange, 2);
		
		dcomp.getDbmodel().setItemValue(row, "curmoney", curmoney);
		costmoney = NotaxCostHelper.getNotaxtmoney(curmoney, taxrate);
		
		dcomp.getDbmodel().setItemValue(row, "costmoney", costmoney);	
		
		// costprice stays blank when goodsqty compares equal to zero, so no division by zero is
		// attempted.
		if (DecimalHelper.comparaDecimal(goodsqty, "0")!=0)
     	{
			 String costprice = DecimalHelper.divide(costmoney, goodsqty, 10);
		
			 dcomp.getDbmodel().setItemValue(row, "costprice", costprice);
		
		}
		 
		 // The tax in local currency is the taxed amount minus the untaxed cost. Dividing by
		 // exchange turns it back into the bill's currency.
		 String curtaxmoney = DecimalHelper.sub(curmoney, costmoney, 2);
		 dcomp.getDbmodel().setItemValue(row, "curtaxmoney", curtaxmoney);
		 dcomp.getDbmodel().setItemValue(row, "taxmoney", DecimalHelper.divide(curtaxmoney, exchange, 2));

		 // The master totals are recomputed after every line calculation, so they stay in step
		 // with the detail rows.
		 setTotal();

		}
	
	private void setTotal() {

		String total = "";
		String curtotal = "";

		int mrow = mcomp.getRow();

		// Without a current master row there is nowhere to store totals, so nothing changes.
		if (mrow < 0)
			return;
		// Sums money and curmoney over every detail row at scale 2.
		for (int i = 0; i < dcomp.getRowcount(); i++) {
			String smoney = dcomp.getDbmodel().getItemValue(i, "money");
			String cursmoney = dcomp.getDbmodel()
					.getItemValue(i, "curmoney");
			
			total = DecimalHelper.add(total, smoney, 2);
			curtotal = DecimalHelper.add(curtotal, cursmoney, 2);
			
	    	
		}

		mcomp.getDbmodel().setItemValue(mrow, "total", total);
		mcomp.getDbmodel().setItemValue(mrow, "curtotal", curtotal);

 		// fmid is locked whenever totals are recomputed, even when the sum is zero.
 		// onRowchangedAfter decides again on the next row change.
 		mcomp.getDbmodel().getDBColumnDisplayInfo("fmid").setReadonly(true);

 		mcomp.dataChanged(mrow);
		
	}
	
	public String getSqlOrderby(){
    	
    	// Rows are ordered by business date, then by supplier code.
    	return " busidate asc,supplycode asc";
    }
    
    protected int onDeleteBefore(ISppaneComponent eventcomp, CompEventDefine event) {
    	//业务系统已启用时不能删除
  	    String busicheckout=TAccountsetInfo.getAccountset(mcomp.getAccountsetid()).getBusicheckout();
  		// Same busicheckout check as in doInitialPage; -100 stops the delete.
  		if(busicheckout.equals("1")){
  			CMessageDialog.infoMessage("提示", "业务系统已经启用，不能进行删除处理!");
  			return -100;	
  		}
  		
    	return super.onDeleteBefore(eventcomp, event);
    }	
    
    
    protected int onDeleteAfter(ISppaneComponent eventcomp) {
    	
    	if(dcomp.equals(eventcomp)){
    		

        	// Recomputing after a detail delete removes the deleted line's amounts from the master
        	// totals.
        	setTotal();
    	
    	}
    	
    	 return super.onDeleteAfter(eventcomp);
    }
    
    protected String getEntryNoEmptyCol() {
        // Detail columns that must be filled before saving.
        return "goodscode,goodsuseunit,goodsuseqty,useprice";
    }
    
    protected String getMasterNoEmptyCol() {
        // Master columns that must be filled before saving.
        return "supplycode,fmid";
    }
    
    protected boolean isAllowsaveNodetail() {
        return false;
    } 
    
    protected int onCheckSaveDbmodel(DBTableModel masterdbmodel, DBTableModel detaildbmodel) {
        
  // firstday is read once and compared with each master row's busidate as yyyy-MM-dd dates. A
  // busidate equal to firstday passes; a day later stops the save with -1.
  String firstday=BusiStartHelper.getAccFirstDay();
		    	
    	 for(int i=0;i<masterdbmodel.getRowCount();i++){
    		 String busidate=masterdbmodel.getItemValue(i, "busidate");
    		  // 校验业务日期不能晚于启用期间首日
                  DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                  try {
	              Date dt1 = df.parse(busidate);
                      Date dt2 = df.parse(firstday);
				
                      if (dt1.getTime()>dt2.getTime()) {
                      	ErrorManager.showError("业务日期不能超过"+firstday);
                      	return -1;
                      }
                      } catch (Exception e) {
                      	e.printStackTrace();
                      	ErrorManager.showError("业务日期为空或格式不正确，应为yyyy-MM-dd");
                      	return -1;
                      }
    	 }
    	return super.onCheckSaveDbmodel(masterdbmodel, detaildbmodel);
	    	}
    
    protected String getEntryNotNegativeCol() {
        // Detail column named for the not-negative check; useprice is the only one.
        return "useprice";
    }
    
   
    
  
    
    
}
