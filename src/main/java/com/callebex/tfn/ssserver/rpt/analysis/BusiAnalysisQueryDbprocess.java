/*
 * Answers the SS:业务账龄分析查询 command with an aging breakdown of outstanding amounts, by customer code
 * over t_ss_recdtl_rpt_v (item type 1) or by supplier code over T_SS_PAYDTL_RPT_V (item type 2).
 * onProcess reads the filters, loads the aging scheme and turns each scheme row into a date range
 * with calcAgingDate. It then sums remmoney per entity up to the end date as the balance.
 * getAnalysisResultDbmodel walks the ranges in commodityid order and sums each one through
 * getAgingSum and getAgingSumDbmodel, writing each sum into that entity's aging<commodityid>
 * column. The isbreak field tells the calls which range is the last to sum.
 */
package com.callebex.tfn.ssserver.rpt.analysis;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlGroupcolumn;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.common.CalendarHelper;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Vector;

import org.apache.log4j.Category;

public class BusiAnalysisQueryDbprocess extends SmartBaseProcessor
{
   Category logger = Category.getInstance(BusiAnalysisQueryDbprocess.class);

   protected String getSmartCommand()
   {
      return "SS:业务账龄分析查询";
   }

   protected void onProcess(Connection con, TUserinfo userinfo,
         ClientRequest req, ServerResponse resp) throws Exception
   {
      // Command 1 carries the query form; every filter comes from its row 0, and
      // getAgingSumDbmodel reads that same row again for each range query.
      DataCommand dc1 = (DataCommand) req.commandAt(1);

      DBTableModel inputdm = dc1.getDbmodel();

      String caseid = inputdm.getItemValue(0,"caseid"); //账龄方案

      String enddate = inputdm.getItemValue(0,"enddate");//分析截止日期

      String accountsetid = userinfo.getAccountsetid(); //账套ID

      String cbunrec = inputdm.getItemValue(0,"cbunrec");//是否包含未生效的业务往来
      
      String itemtype = inputdm.getItemValue(0,"itemtype");//对象类型

      String itemcode = inputdm.getItemValue(0,"itemcode");//开始对象编码

      String itemcode1 = inputdm.getItemValue(0,"itemcode1");//结束对象编码

      String fmid = inputdm.getItemValue(0,"fmid");//核算主体


      //取出账龄方案
      SqlSelect select = new SqlSelect("t_ss_aging_scheme");
      select.addSelectcolumn("*");
      select.where("caseid", caseid );
      // The commodityid order fixes the order of the result's aging columns and of the ranges
      // walked later, so the stop at the last range follows scheme order.
      select.orderAsc("commodityid");
      // Asks for the scheme rows to be read for update; the con.commit() after the result is built
      // ends that transaction.
      select.setForupdate(true);
      //账龄方案
      DBTableModel schemedm = SqlExecHelper.doSelect(con, select);
      //结果表
      DBTableModel resultdm  =  creasultResultDbmodel(schemedm);

      //账龄
      DBTableModel agingdm = calcAgingDate(schemedm,enddate);

      //取账套起始会计期间
      select = new SqlSelect("t_sys_accountset");
      select.addSelectcolumn("startyear");
      select.addSelectcolumn("startmonth");
      select.where("accountsetid", accountsetid);
     
      DBTableModel dm = SqlExecHelper.doSelect(con, select);

      // An account set with no row stops the query here, before any amounts are summed.
      if(dm == null || dm.getRowCount() == 0)
      {
          throw new Exception("没有找到账套信息");
      }  

      String startyear = dm.getItemValue(0,"startyear");

      String startmonth = dm.getItemValue(0,"startmonth");

      DBTableModel enddm = null;


      // Type 1 sums by customer code and name; the type 2 branch below runs the same query over
      // the payables view by supplier code and name.
      if(itemtype.equals("1"))//往来户
      {
          select = new SqlSelect("t_ss_recdtl_rpt_v");
          
          select.addSelectcolumn("customcode code");

          select.addSelectcolumn("customname name");

          select.addSelectcolumn("sum(nvl(remmoney,0)) remoney");

          select.where("accountsetid",accountsetid);

          //对象编码   


		  if(!itemcode.equals("")&&itemcode.length()>0)
		  {
              // An empty start or end code adds no bound on that side, so both empty means every
              // code in the account set.
              select.where("customcode",">=",itemcode,1);

		  }

          if(!itemcode1.equals("")&&itemcode1.length()>0)
		  {
              select.where("customcode","<=",itemcode1,1);

		  }	  
  
        
          // The balance holds all business up to the analysis end date, with no lower date bound.
          select.where("busidate","<=",enddate,2);

          select.where("fmid",fmid);

          // Unless cbunrec is "1", only rows with usestatus 1 count; grouping on usestatus as well
          // still gives one group per code and name, because only that status passes the filter.
          if(!"1".equals(cbunrec))
          {
             select.where("usestatus","1");
          }
		  
          select.groupcolumns.add(new SqlGroupcolumn("customcode"));

          select.groupcolumns.add(new SqlGroupcolumn("customname"));

          if(!"1".equals(cbunrec))
          {
           select.groupcolumns.add(new SqlGroupcolumn("usestatus"));
          }

          enddm = SqlExecHelper.doSelect(con, select);

           



      }
      else if(itemtype.equals("2"))
      {
          select = new SqlSelect("T_SS_PAYDTL_RPT_V");
          
          select.addSelectcolumn("supplycode code");

          select.addSelectcolumn("supplyname name");


          select.addSelectcolumn("sum(nvl(remmoney,0)) remoney");

          select.where("accountsetid",accountsetid);

          


		  if(!itemcode.equals("")&&itemcode.length()>0)
		  {
              select.where("supplycode",">=",itemcode,1);

		  }

          if(!itemcode1.equals("")&&itemcode1.length()>0)
		  {
              select.where("supplycode","<=",itemcode1,1);

		  }	 


          select.where("busidate","<=",enddate,2);

          select.where("fmid",fmid);

          if(!"1".equals(cbunrec))
          {
             select.where("usestatus","1");
          }
		  
          select.groupcolumns.add(new SqlGroupcolumn("supplycode"));

          select.groupcolumns.add(new SqlGroupcolumn("supplyname"));

          

          if(!"1".equals(cbunrec))
          {
           select.groupcolumns.add(new SqlGroupcolumn("usestatus"));
          }

          enddm = SqlExecHelper.doSelect(con, select);

           
      }

     
      //本方法填入分析结果

      resultdm = getAnalysisResultDbmodel(con,resultdm,enddm,agingdm,inputdm,startyear,startmonth,accountsetid);

      // The commit comes only after every range query has run.
      con.commit();

      DataCommand dcx = new DataCommand();
      dcx.setDbmodel(resultdm);
      // The client gets "+OK" first, then the result table as a data command.
      resp.addCommand(new StringCommand("+OK") );
      resp.addCommand(dcx);





   }


   //-----------------------------------------------------------------
  /**
   * 计算账龄
   * 方法：从分析截止日期开始分别用每个账龄区间减相应天数,得出对应账龄区间的起始和结束日期（即账龄）
   * 注意：区间数为0时取分析截止日期，为空时日期为空串
   */
  //-----------------------------------------------------------------
	public static DBTableModel calcAgingDate(DBTableModel schemedm ,String enddate) throws Exception
	{	
		   // Builds one aging row per scheme row. For an end date of 2020-06-30 and a month-type
		   // row with startnum 1 and endnum 3, the start date comes from 2020, 5, 30 and the end
		   // date from 2020, 3, 30. So startdate is the later boundary and enddate the earlier
		   // one.
		   DBTableModel agingdm = createAgingDbmodel(); //生成账龄表

		   String startnum = "";

		   String endnum = "";

           for(int row=0;row<schemedm.getRowCount();row++)
	        {   
			   startnum = schemedm.getItemValue(row,"startnum");

			   endnum =  schemedm.getItemValue(row,"endnum");

               agingdm.appendRow();

               // agingdm starts empty, so each appended row has the same index as its scheme row.
               agingdm.setItemValue(row,"commodityid",schemedm.getItemValue(row,"commodityid"));
               //起始日期
               agingdm.setItemValue(row,"startdate",getAnalysisDate(enddate,startnum,schemedm.getItemValue(row,"periodtype")));

               //结束日期
               agingdm.setItemValue(row,"enddate",getAnalysisDate(enddate,endnum,schemedm.getItemValue(row,"periodtype")));             
	        }
           return agingdm;

	}

 

	//计算某一期间
    static String  getAnalysisDate(String enddate,String num,String type) throws Exception
	{


	   // "0" is checked before the empty case and returns the end date as given; an empty count
	   // returns "", which getAgingSum treats as the last range.
	   if(num.equals("0"))
	   {
		  return enddate;
	   }

	   if(num.length()==0)
	   {
		   return "";
	   }

	   int year;
	   int month;
	   int day;
		//取分析截止日期
	   Calendar endcalendar = CalendarHelper.stringdate2Calendar(enddate);

	   year = endcalendar.get(Calendar.YEAR);//enddate 的年
       // Calendar.MONTH is zero-based, which is why month+1 is passed to
       // CalendarHelper.getCalendar below.
       month = endcalendar.get(Calendar.MONTH);//enddate 的月
       day = endcalendar.get(Calendar.DAY_OF_MONTH);//enddate 的日
       String newdate;
       Calendar c = Calendar.getInstance();

       // Any other type leaves year, month and day unchanged, so the end date itself is rebuilt.
       if(type.equals("1"))//财年
	   {

         // A count that is not an integer makes parseInt throw a NumberFormatException, which ends
         // the whole query.
         year = year-Integer.parseInt(num);
         c.set(Calendar.YEAR, year);

	   }
	   else if(type.equals("2"))//财月
	   {			
			month = month-Integer.parseInt(num);
			c.set(Calendar.MONTH, month);			
						
	   }
	   else if(type.equals("3"))//日
	   {
		 // Only this one field is reduced, so it can reach zero or below. For example, 2020-06-10
		 // minus 15 passes day -5, and the date then depends on how CalendarHelper.getCalendar
		 // treats it.
		 day = day-Integer.parseInt(num);
         c.set(Calendar.DAY_OF_MONTH, day);		 

	   }

       endcalendar = CalendarHelper.getCalendar(year, month+1, day);	  

	   newdate = CalendarHelper.calendar2Stringdate(endcalendar);

	 

	   return newdate;
	}

	// 创建一个账龄表
	static DBTableModel createAgingDbmodel()
	{
		// The column names here are the ones that getAgingSum reads back by name.
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();

        DBColumnDisplayInfo col = null;

        col = new DBColumnDisplayInfo("commodityid", "number");

        infos.add(col);

        col = new DBColumnDisplayInfo("startdate", "date");

        infos.add(col);

	    col = new DBColumnDisplayInfo("enddate", "date");

        infos.add(col);

		return new DBTableModel(infos);
	}

     /**
	  * 创建一个账龄分析的临时数据表
	  */
     //--------------------------------------------------------------------------
     private DBTableModel creasultResultDbmodel(DBTableModel schemedm)
     {
         Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
         
         DBColumnDisplayInfo col = new DBColumnDisplayInfo("balance",
																	  
				"number");

		 cols.add(col);

		 col = new DBColumnDisplayInfo("code", "varchar");

		 cols.add(col);

		 col = new DBColumnDisplayInfo("name", "varchar");

		 cols.add(col);


         for(int row=0;row<schemedm.getRowCount();row++)
		 {
			// For commodityid 3 this makes column aging3; getAnalysisResultDbmodel builds the same
			// name from agingdm to fill it.
			col = new DBColumnDisplayInfo("aging"+schemedm.getItemValue(row,"commodityid"), "number");
          
			cols.add(col);
		 }
         

         return new DBTableModel(cols);
     }

 


	 /**
	  * Shared between getAnalysisResultDbmodel and getAgingSum: set once the current range is the
	  * last to sum, and reset for each entity row.
	  */
	 private boolean isbreak = false;

     private DBTableModel getAnalysisResultDbmodel(Connection con,DBTableModel resultdm , DBTableModel enddm ,DBTableModel agingdm,DBTableModel inputdm,String startyear,String startmonth,String accountsetid)throws Exception
	 {

		 DBTableModel sumdm = null;

         String commodityid = "";

		 // resultdm is new and empty, so each appended row has the same index as its enddm row.
		 for(int row=0;row<enddm.getRowCount();row++)
		 {
			resultdm.appendRow(); //填每一行

            resultdm.setItemValue(row,"balance",enddm.getItemValue(row,"remoney"));

		    resultdm.setItemValue(row,"code",enddm.getItemValue(row,"code"));

			resultdm.setItemValue(row,"name",enddm.getItemValue(row,"name"));
        //需要减去对应账龄的往来金额
            //先判断账龄区间所在月份是否已经启用（最后启用期间不计算）

			isbreak = false;

			// The range that sets isbreak is still summed and written before the loop ends. The
			// range queries do not depend on the entity row, so the same queries run again for
			// every entity.
			for(int k=0;k<agingdm.getRowCount()&&!isbreak;k++)
			{		
					
				commodityid = agingdm.getItemValue(k,"commodityid");//账龄ID
				//取要减的往来额
				sumdm = getAgingSum(con,agingdm,inputdm,k,accountsetid,startyear,startmonth);
				
				if(sumdm != null && sumdm.getRowCount() !=0)
				{
					for(int r=0;r<sumdm.getRowCount();r++)
					{
						// An entity with no sum in this range keeps its aging column unset.
						if(sumdm.getItemValue(r,"code").equals(enddm.getItemValue(row,"code")))
						{
							resultdm.setItemValue(row,"aging"+commodityid,sumdm.getItemValue(r,"remoney"));							
						}
					}				 
				}  
			  
			}

		 }

         return resultdm;
	 }



     private DBTableModel  getAgingSum(Connection con,DBTableModel agingdm,DBTableModel inputdm,int k,String accountsetid,String startyear,String startmonth) throws Exception
	 {

		  String startdate = agingdm.getItemValue(k,"startdate");

		  String enddate =  agingdm.getItemValue(k,"enddate");

          
          // A range with no earlier boundary becomes the last one.
          if(enddate ==null || enddate.length() ==0 || enddate.equals("0000-00-00"))
	      {				
				  
			isbreak = true;
		  }


		  //判断是否最后一期
		   
          if(isbreak == false)
		  {
            SqlSelect select = new SqlSelect("t_sys_period");
       
            select.addSelectcolumn("logicmm");

            select.where("accountsetid", accountsetid );

			// Finds the accounting period whose begin date is on or before the range's later
			// boundary and whose end date is on or after its earlier boundary.
			select.where.addSubcond(new SqlWheresubcond("begindate", "<=", startdate, 2));

	        select.where.addSubcond(new SqlWheresubcond("enddate", ">=", enddate, 2));

            DBTableModel dm = SqlExecHelper.doSelect(con,select);

			if(dm != null && dm.getRowCount() != 0)
			{
			    // Only the first matching period is used.
			    String logicmm = dm.getItemValue(0,"logicmm");

                
				// Builds start year times 100 plus start month, e.g. 2019 and 7 give 201907. A
				// period at or before the account set's start makes this the last range.
				String lm = DecimalHelper.add(DecimalHelper.multi(startyear,"100",0),startmonth,0);

                if(DecimalHelper.comparaDecimal(lm,logicmm)>=0)
				{
                   isbreak = true;
				}
				
			}
			else
			{
				// No matching period also makes this the last range.
				isbreak = true;
			}
		  }

		DBTableModel sumdm = null;

		if(isbreak)
		{
		   sumdm =  getAgingSumDbmodel(con,inputdm,startdate,enddate,accountsetid,true);
		}
		else
		{
		   sumdm =  getAgingSumDbmodel(con,inputdm,startdate,enddate,accountsetid,false);
		}

        return sumdm;
	 }


     /**
      * The isbreak parameter hides the field; true drops the lower date bound, so the last range
      * gets all business up to its later boundary.
      */
     private DBTableModel getAgingSumDbmodel(Connection con,DBTableModel inputdm,String startdate,String enddate,String accountsetid,boolean isbreak)throws Exception
	 {
          String cbunrec = inputdm.getItemValue(0,"cbunrec");//是否包含未生效的业务往来

          String itemtype = inputdm.getItemValue(0,"itemtype");//对象类型

          String itemcode = inputdm.getItemValue(0,"itemcode");//开始对象编码

          String itemcode1 = inputdm.getItemValue(0,"itemcode1");//结束对象编码

          String fmid = inputdm.getItemValue(0,"fmid");//核算主体

          String viewname = "";

		  String code = "";

		  String name = "";

		  String code1 = "";

		  String name1 = "";

          // code and name are the select items with aliases, so both views return columns named
          // code and name. code1 and name1 are the bare columns used for filtering and grouping.
          if(itemtype.equals("1"))//往来户
          {
		      viewname = "t_ss_recdtl_rpt_v";

              code = "customcode code";

		      name = "customname name";

		      code1 = "customcode";

		      name1 = "customname";
		  }
          else if(itemtype.equals("2"))//应付供应商
          {
		      viewname = "T_SS_PAYDTL_RPT_V";

              code = "supplycode code";

		      name = "supplyname name";

              code1 = "supplycode";

		      name1 = "supplyname";
          }

          SqlSelect select = new SqlSelect(viewname);
          
          select.addSelectcolumn(code);

          select.addSelectcolumn(name);


          select.addSelectcolumn("sum(nvl(remmoney,0)) remoney");

          select.where("accountsetid",accountsetid);


		  if(!itemcode.equals("")&&itemcode.length()>0)
		  {
              select.where(code1,">=",itemcode,1);

		  }

          if(!itemcode1.equals("")&&itemcode1.length()>0)
		  {
              select.where(code1,"<=",itemcode1,1);

		  }	  
          
          // startdate is the later boundary of the range, so this is the upper limit on business
          // dates.
          select.where("busidate","<=",startdate,2);


          //非最后区间时只取区间内的往来
          if(!isbreak)
		  {
		    
            // enddate is the earlier boundary, so a range that is not the last covers only
            // business between its two boundaries, both days included.
            select.where("busidate",">=",enddate,2);

		  }

          select.where("fmid",fmid);

          if(!"1".equals(cbunrec))
          {
             select.where("usestatus","1");
          }

      
          select.groupcolumns.add(new SqlGroupcolumn(code1));

          select.groupcolumns.add(new SqlGroupcolumn(name1));

          if(!"1".equals(cbunrec))
          {
            select.groupcolumns.add(new SqlGroupcolumn("usestatus"));
          }

          
          DBTableModel enddm = SqlExecHelper.doSelect(con, select);
		  
		  return enddm;


	 }


}
