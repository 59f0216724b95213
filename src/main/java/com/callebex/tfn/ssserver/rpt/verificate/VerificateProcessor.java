/*
 * Builds a reconciliation statement for each customer (itemtype "1") or supplier (any other
 * itemtype) and sends it back to the client. onProcess copies the query row into fields, then
 * setModel walks the companies from getCompanyModel. For each company it appends a heading row,
 * the opening rows and their total from setTitle, the period's documents from getSrcdm, and a
 * subtotal row. The six money fields are running totals shared by these methods: setTitle resets
 * and seeds them per company and setModel keeps adding to them, so setTitle must run before that
 * company's documents.
 */
package com.callebex.tfn.ssserver.rpt.verificate;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class VerificateProcessor extends SmartBaseProcessor
{
   /**
    * Query conditions that onProcess copies from row 0 of the query model; the query methods read
    * these fields instead of taking parameters. startdate, enddate, itemcode and itemcode1 are
    * dereferenced with length(), so they must not be null.
    */
   String itemtype;
   String fmid;
   String itemcode;
   String itemcode1;
   String accountsetid;
   String startdate;
   String enddate;
   // The dialog's checkboxes: 包含预收付款, 包含未审核单据, 包含完全核销, 包含已出入库未开票 ("1" when ticked).
   String flag1, flag2, flag3, flag4;
   
   
   protected String getSmartCommand()
   {
      return "SS.业务往来对账单查询";
   }

   protected void onProcess( Connection con , TUserinfo userinfo ,
                             ClientRequest req , ServerResponse resp )
                             throws Exception
   {  // 获得客户端查询条件
      // Command 1 carries the single row of query conditions, and the same command object is sent
      // back with the result model in it.
      DataCommand dc = (DataCommand)req.commandAt( 1 );
      DBTableModel qdm = dc.getDbmodel();
      // 获得数据
      DataCommand dd = (DataCommand)req.commandAt( 2 );
      DBTableModel tdm = dd.getDbmodel();
      // The result model is cleared first, so only rows built by setModel reach the client.
      tdm.clearAll();   
      startdate = qdm.getItemValue(0, "startdate");
      enddate = qdm.getItemValue(0, "enddate");
      itemtype = qdm.getItemValue(0, "itemtype");
      fmid = qdm.getItemValue(0, "fmid");
      itemcode = qdm.getItemValue(0, "itemcode");
      itemcode1 = qdm.getItemValue(0, "itemcode1"); 
      flag1 = qdm.getItemValue(0, "flag1");
      flag2 = qdm.getItemValue(0, "flag2");
      flag3 = qdm.getItemValue(0, "flag3");
      flag4 = qdm.getItemValue(0, "flag4");
      // The account set comes from the logged-in user, not from the client, and it filters the
      // company, document and settlement queries.
      accountsetid = userinfo.getAccountsetid();
      tdm = this.setModel(con,tdm);
      // The filled model replaces the one in command 1, which is returned after the "+OK" status.
      dc.setDbmodel( tdm );
      resp.addCommand( new StringCommand( "+OK" ) );
      resp.addCommand( dc );
   }
   
   /**
    * Running totals for the company being built: ys and ss are the receivable and received
    * columns, yf and sf the payable and paid ones, and each end field is the balance, charged
    * minus settled.
    */
   private String ysmoney = "";
   private String ssmoney = "";
   private String yfmoney = "";
   private String sfmoney = "";
   private String endyfmoney = "";
   private String endysmoney = "";
   
   /**
    * 按往来单位组装对账明细：单位标题行、期初行、单据明细行及小计行
    * 
    * @param con
    * @param tdm
    * @return 填充后的Model
    * @throws Exception
    */
   private DBTableModel setModel(Connection con, DBTableModel tdm) throws Exception
   {
	  // Columns are aliased to companyid, companyname and companycode, so the loop reads customers
	  // and suppliers the same way.
	  DBTableModel ddm = getCompanyModel(con);
      for( int i=0; i<ddm.getRowCount(); i++ )
      {
    	 String companyid = ddm.getItemValue( i , "companyid" );
    	 String companyname = ddm.getItemValue( i , "companyname" );
    	 String companycode = ddm.getItemValue( i , "companycode" );
    	 // Heading row: the company name goes in billtypes and its code in billno and seqid, so
    	 // they show in the document columns.
    	 int row = tdm.getRowCount();
    	 tdm.appendRow();
    	 tdm.setItemValue( row, "billtypes" , companyname);
    	 tdm.setItemValue( row, "billno" , companycode);
    	 tdm.setItemValue( row, "seqid" , companycode);
    	 row = row + 1;
    	 // setTitle appends the opening rows and their total row and seeds the running totals that
    	 // the document loop below continues.
    	 int t = this.setTitle(con,tdm,companyid);
    	 row = row + t;
    	 //查询源数据，然后和清单模版进行绑定
    	 DBTableModel dtm = this.getSrcdm(con,companyid);  
    	 int rows = dtm.getRowCount();
    	 //单据数据为空时不进行明细累计
    	 if (rows != 0)
    	 {
    	 // Each kept row gets the balance after it. Example: opening ysmoney 150 and ssmoney 30,
    	 // then a sale of 50 and a receipt of 20, give balances 170 and 150.
    	 for( int j=0; j<rows; j++ )
         {
    	   	if ("1".equals(itemtype))
        	{
    	   	   String mssmoney = dtm.getItemValue( j , "ssmoney" );
    	   	   String mysmoney = dtm.getItemValue( j , "ysmoney" );
    	   	   // A row whose two amounts are both zero changes no total and is skipped.
    	   	   if(DecimalHelper.comparaDecimal( mssmoney , "0" ) != 0 || DecimalHelper.comparaDecimal( mysmoney , "0" ) != 0)
    	   	   {
    	   		  int mrow = tdm.getRowCount();
    	   		  tdm.appendRow();    	
    	   		  // Binds row j of the document model to the new row; its balance column is then
    	   		  // overwritten with the running value.
    	   		  tdm.bindDbmodel( dtm, j, mrow);
    	   		  ssmoney =  DecimalHelper.add( ssmoney, mssmoney, 2 );
    	   		  ysmoney =  DecimalHelper.add( ysmoney, mysmoney, 2 ); 
    	   		  endysmoney = DecimalHelper.sub( ysmoney, ssmoney, 2 );
    	   		  tdm.setItemValue(mrow, "endysmoney", endysmoney);
    	   	    }
    		}else{
    		   // Any itemtype other than "1" is treated as the payable side, using the payable and
    		   // paid columns.
    		   String msfmoney = dtm.getItemValue( j , "sfmoney" );
    	   	   String myfmoney = dtm.getItemValue( j , "yfmoney" );
    	   	   if(DecimalHelper.comparaDecimal( msfmoney , "0" ) != 0 || DecimalHelper.comparaDecimal( myfmoney , "0" ) != 0)
    	   	   {
    	   		  int mrow = tdm.getRowCount();
    	   		  tdm.appendRow();    	
    	   		  tdm.bindDbmodel( dtm, j, mrow);
    	   		  sfmoney =  DecimalHelper.add( sfmoney, msfmoney, 2 );
    	   		  yfmoney =  DecimalHelper.add( yfmoney, myfmoney, 2 );
    	   		  endyfmoney = DecimalHelper.sub( yfmoney, sfmoney, 2 );
    	   		  tdm.setItemValue(mrow, "endyfmoney", endyfmoney);
    	   	   }
    		}   	  
         }
    	 }
    	 // The subtotal row carries all six totals, so a company with no kept documents still
    	 // shows its opening totals here.
    	 row = tdm.getRowCount();
  	    tdm.appendRow();
  	    tdm.setItemValue( row, "billtypes" , companyname+"(小计)");
  	    tdm.setItemValue( row, "endysmoney" , endysmoney);
  	    tdm.setItemValue( row, "ysmoney" , ysmoney);
  	    tdm.setItemValue( row, "ssmoney" , ssmoney);
  	    tdm.setItemValue( row, "endyfmoney" , endyfmoney);
  	    tdm.setItemValue( row, "yfmoney" , yfmoney);
  	    tdm.setItemValue( row, "sfmoney" , sfmoney);
	  }
      return tdm;
   }
   
   /**
    * 根据往来类型,查询对应单据数据
    * 
    * */
   private DBTableModel getSrcdm( Connection con , String companyid )throws Exception
   {    
	    // Reads one company's documents from the view; the receivable side takes billtypes below 5
	    // and the payable side above 4.
	    SqlSelect se = new SqlSelect( "t_ss_verificate_rpt_v" );
	    se.addSelectcolumn("*");
	    //查询条件：应收/应付，以及固定字段，期初录入数据不需要重复取值
	    if ("1".equals(itemtype))
	       {
	    	  se.where.addSubcond( new SqlWheresubcond("companyid","=",companyid,0));
	    	  se.where.addSubcond( new SqlWheresubcond("billtypes","<","5",0));
	       }
	   else
	       {
		      se.where.addSubcond( new SqlWheresubcond("companyid","=",companyid,0));
		      se.where.addSubcond( new SqlWheresubcond("billtypes",">","4",0));
	       }
	    se.where.addSubcond( new SqlWheresubcond("accountsetid","=",accountsetid,0));
	    // An empty date leaves that end of the range open.
	    if( startdate.length() > 0 )
	          se.where.addSubcond( new SqlWheresubcond("busidate",">=",startdate,2) );
		if( enddate.length() > 0 )
		      se.where.addSubcond( new SqlWheresubcond("busidate","<=",enddate,2) );
		se.where.addSubcond( new SqlWheresubcond("nvl(initflag,0)","<>","1",0) );
		//判断券种
	    if (null != fmid && !fmid.equals(""))
	          se.where.addSubcond( new SqlWheresubcond("fmid","=",fmid,0) );
	    // An unticked option leaves out the prepayments (4, 8), the unapproved documents, the fully
	    // settled ones (leaveOutSettled) or the deliveries and receipts of goods (1, 5).
	    if (!"1".equals(flag1))
	          se.where.addSubcond( new SqlWheresubcond("billtypes","<>","1".equals(itemtype) ? "4" : "8",0) );
	    // With 包含未审核单据 unticked, only rows whose usestatus is 1 are kept.
	    if (!"1".equals(flag2))
	          se.where.addSubcond( new SqlWheresubcond("nvl(usestatus,0)","=","1",0) );
	    if (!"1".equals(flag4))
	          se.where.addSubcond( new SqlWheresubcond("billtypes","<>","1".equals(itemtype) ? "1" : "5",0) );
	 	//按日期、单据类型、单号排序
	 	se.orderAsc("busidate,billtypes,billno");
	 	// Rows are ordered by date, bill type and number, and the running balance in setModel
	 	// follows this order.
	 	DBTableModel dm = SqlExecHelper.doSelect( con , se );
	 	// This filter runs after the query because it needs both the selected rows and the
	 	// receipt-to-invoice links.
	 	if (!"1".equals(flag3))
	 		dm = leaveOutSettled( con , dm , companyid );
		return dm;
   }

   /**
    * 包含完全核销 unticked: leaves out the invoices and the receipts (payments) that settle each other
    * in full. A document goes when nothing is left of it (remmoney) and the receipts' lines
    * (t_sa_rec_to_inv, t_su_acc_to_inv) settle all of it with documents that go too, so what goes
    * nets to nothing and the balance stays. Example: invoice 40 paid by receipt 40 both go, while
    * invoice 109 and the receipt of 40 set against it both stay.
    */
   private DBTableModel leaveOutSettled( Connection con , DBTableModel dm , String companyid )throws Exception
   {
	   // sa selects the sales-side tables and id columns for customers, and the purchase side
	   // otherwise.
	   boolean sa = "1".equals(itemtype);
	   String recid = sa ? "sarecid" : "supayid";
	   String recdtlid = sa ? "sarecdtlid" : "supaydtlid";
	   // Joins each settlement line to its receipt line, receipt header and invoice line, limited
	   // to this company and account set, then sums the settled money per receipt and invoice
	   // pair. No date range applies here, so a pair may name a document that is not among the
	   // listed rows.
	   SqlJoinSelect se = new SqlJoinSelect();
	   se.addTable( new SqlTable( sa ? "t_sa_rec_to_inv l" : "t_su_acc_to_inv l" ));
	   se.addTable( new SqlTable( sa ? "t_acc_sarec_dtl r" : "t_acc_supay_dtl r" ));
	   se.addTable( new SqlTable( sa ? "t_acc_sarec h" : "t_acc_supay h" ));
	   se.addTable( new SqlTable( sa ? "t_sa_invoice_dtl i" : "t_su_invoice_dtl i" ));
	   se.where.addJoincond( new SqlWhereJoincond( "l." + recdtlid , "r." + recdtlid ));
	   se.where.addJoincond( new SqlWhereJoincond( "h." + recid , "r." + recid ));
	   se.where.addJoincond( new SqlWhereJoincond( "i.invoicedtlid" , "l.invoicedtlid" ));
	   se.where.addSubcond( new SqlWheresubcond( sa ? "h.customid" : "h.supplyid" ,"=",companyid,0) );
	   se.where.addSubcond( new SqlWheresubcond("l.accountsetid","=",accountsetid,0) );
	   se.addSelectcolumn("r." + recid + " recid");
	   se.addSelectcolumn("i.invoiceid invoiceid");
	   se.addSelectcolumn("sum(nvl(l.curmoney,0)) money");
	   se.group("r." + recid + ",i.invoiceid");
	   DBTableModel links = SqlExecHelper.doSelect( con , se );
	   // What the receipts' lines settle of each document: R for a receipt, I for an invoice.
	   java.util.HashMap<String,String> settled = new java.util.HashMap<String,String>();
	   for( int k=0; k<links.getRowCount(); k++ )
		   for( String key : new String[] { "R" + links.getItemValue(k, "recid"), "I" + links.getItemValue(k, "invoiceid") } )
			   settled.put( key , DecimalHelper.add( settled.get(key) , links.getItemValue(k, "money") , 2 ) );
	   java.util.HashSet<String> out = new java.util.HashSet<String>();
	   // A row becomes a candidate to go when it has links, nothing remains of it (remmoney 0),
	   // and its links total its own amount. That amount is the receivable or payable column for
	   // an invoice, and the received or paid column for a receipt. D keys never appear in
	   // settled, so delivery rows always stay.
	   for( int j=0; j<dm.getRowCount(); j++ )
	   {
		   String key = settledKey( dm , j );
		   String money = dm.getItemValue( j , key.startsWith("I") ? (sa ? "ysmoney" : "yfmoney") : (sa ? "ssmoney" : "sfmoney") );
		   if (settled.containsKey(key) && DecimalHelper.comparaDecimal( dm.getItemValue(j, "remmoney") , "0" ) == 0
				   && DecimalHelper.comparaDecimal( settled.get(key) , money ) == 0)
			   out.add( key );
	   }
	   // A document settled with one that stays, stays too.
	   for( boolean changed = true; changed; )
	   {
		   // The loop repeats until a full pass changes nothing; out only shrinks, so it ends.
		   // Example: a receipt of 60 settles invoice A with 40, leaving nothing of A, and invoice
		   // B with 20 of its 50. B stays, so the receipt stays, and then A stays.
		   changed = false;
		   for( int k=0; k<links.getRowCount(); k++ )
		   {
			   String r = "R" + links.getItemValue(k, "recid"), i = "I" + links.getItemValue(k, "invoiceid");
			   // This also holds when one side is not among the listed rows, since such a document
			   // is never in out, so its partner stays.
			   if (out.contains(r) != out.contains(i))
			   {
				   out.remove(r);
				   out.remove(i);
				   changed = true;
			   }
		   }
	   }
	   // Kept rows are appended in their original order to a new model from copyStruct; rows
	   // sharing a key go or stay together.
	   DBTableModel kept = dm.copyStruct();
	   for( int j=0; j<dm.getRowCount(); j++ )
		   if (!out.contains( settledKey( dm , j ) ))
			   kept.appendRecord( dm.getRecordThunk(j) );
	   return kept;
   }

   /** I and the invoice's id for an invoice (2, 6), D and the delivery's or receipt of goods' (1, 5), R and the receipt's or payment's. */
   private String settledKey( DBTableModel dm , int row )
   {
	   // The key ties a listed row to the settlement pairs, so seqid must hold the document's id.
	   // Example: billtypes "6" with seqid "88" gives "I88", and types other than 1, 2, 5 and 6
	   // fall to R.
	   String billtypes = dm.getItemValue( row , "billtypes" );
	   return ("2".equals(billtypes) || "6".equals(billtypes) ? "I" : "1".equals(billtypes) || "5".equals(billtypes) ? "D" : "R")
			   + dm.getItemValue( row , "seqid" );
   }
   /**
    * 根据往来类型,查询对应期初数据,先统一查询，之后再拼接返回
    * 
    * */
   private int setTitle( Connection con , DBTableModel dm, String companyid )throws Exception
   {  
	   // Appends the company's opening rows to the end of dm and returns how many rows it added,
	   // total row included; row always holds the index of the next row to append.
	   int row = dm.getRowCount();
	   int t = 0;
	   // Resetting here stops one company's totals from carrying into the next.
	   ysmoney = "";	
	   endysmoney = "";	
	   ssmoney = "";
	   yfmoney = "";
	   endyfmoney = "";
	   sfmoney = "";
	   String value = "";
	   //10—期初发货，11—期初应收，12-期初预收
	   value = this.getTitleValue( con , "10" , companyid );
	   // Each non-zero opening amount gets its own row, showing the balance after it.
	   if (DecimalHelper.comparaDecimal( value , "0" ) != 0)
	   {
		   dm.appendRow();
		   dm.setItemValue( row, "billtypes" , "期初发货");
		   dm.setItemValue( row, "ysmoney" , value);
		   ysmoney = DecimalHelper.add( ysmoney, value, 2 );
		   endysmoney = DecimalHelper.add( endysmoney, value, 2 );
		   dm.setItemValue( row, "endysmoney" , endysmoney); 
		   row = row + 1;
		   t = t + 1;
	   }
	   value = this.getTitleValue( con , "11" , companyid );
	   if (DecimalHelper.comparaDecimal( value , "0" ) != 0)
	   {
		   dm.appendRow();
		   dm.setItemValue( row, "billtypes" , "期初应收");
		   dm.setItemValue( row, "ysmoney" , value);
		   ysmoney = DecimalHelper.add( ysmoney, value, 2 );
		   endysmoney = DecimalHelper.add( endysmoney, value, 2 );
		   dm.setItemValue( row, "endysmoney" , endysmoney); 
		   row = row + 1;
		   t = t + 1;
	   }
	   value = this.getTitleValue( con , "12" , companyid );
	   if (DecimalHelper.comparaDecimal( value , "0" ) != 0)
	   {
		   dm.appendRow();
		   dm.setItemValue( row, "billtypes" , "期初预收");
		   dm.setItemValue( row, "ssmoney" , value);
		   ssmoney = DecimalHelper.add( ssmoney, value, 2 );
		   // An opening advance is money already received, so it lowers the balance. Example:
		   // delivery 100, receivable 50 and advance 30 give ysmoney 150, ssmoney 30 and a balance
		   // of 120.
		   endysmoney = DecimalHelper.sub( endysmoney, value, 2 );
		   dm.setItemValue( row, "endysmoney" , endysmoney);
		   row = row + 1;
		   t = t + 1;
	   }
	   //20—期初进货，21-期初应付，22-期初预付
	   value = this.getTitleValue( con , "20" , companyid );
	   if (DecimalHelper.comparaDecimal( value , "0" ) != 0)
	   {
		   dm.appendRow();
		   dm.setItemValue( row, "billtypes" , "期初进货");
		   dm.setItemValue( row, "yfmoney" , value);
		   yfmoney = DecimalHelper.add( yfmoney, value, 2 );
		   endyfmoney = DecimalHelper.add( endyfmoney, value, 2 );
		   dm.setItemValue( row, "endyfmoney" , endyfmoney); 
		   row = row + 1;
		   t = t + 1;
	   }
	   value = this.getTitleValue( con , "21" , companyid );
	   if (DecimalHelper.comparaDecimal( value , "0" ) != 0)
	   {
		   dm.appendRow();
		   dm.setItemValue( row, "billtypes" , "期初应付");
		   dm.setItemValue( row, "yfmoney" , value);
		   yfmoney = DecimalHelper.add( yfmoney, value, 2 );
		   endyfmoney = DecimalHelper.add( endyfmoney, value, 2 );
		   dm.setItemValue( row, "endyfmoney" , endyfmoney); 
		   row = row + 1;
		   t = t + 1;
	   }
	   value = this.getTitleValue( con , "22" , companyid );
	   if (DecimalHelper.comparaDecimal( value , "0" ) != 0)
	   {
		   dm.appendRow();
		   dm.setItemValue( row, "billtypes" , "期初预付");
		   dm.setItemValue( row, "sfmoney" , value);
		   sfmoney = DecimalHelper.add( sfmoney, value, 2 );
		   endyfmoney = DecimalHelper.sub( endyfmoney, value, 2 );
		   dm.setItemValue( row, "endyfmoney" , endyfmoney);
		   row = row + 1;
		   t = t + 1;
	   }
	   //追加期初合计行
	   dm.appendRow();
	   // The total row is appended even when no opening row was, and its billtypes is left unset.
	   t = t + 1;
	   dm.setItemValue(row, "ysmoney", ysmoney);
	   dm.setItemValue(row, "ssmoney", ssmoney);
	   dm.setItemValue(row, "endysmoney", endysmoney);
	   dm.setItemValue(row, "yfmoney", yfmoney);
	   dm.setItemValue(row, "sfmoney", sfmoney);
	   dm.setItemValue(row, "endyfmoney", endyfmoney);
	   return t;
   }
   
   /**
    * 取业务往来单位
    * */
   private DBTableModel getCompanyModel( Connection con )throws Exception
   {  
	   // Selects customers for itemtype "1" and suppliers otherwise; the code range is inclusive
	   // at each end that is given.
	   DBTableModel dm = null;
	   //取往来类型
	   if ("1".equals(itemtype))
	      {
	        SqlSelect se = new SqlSelect( "pub_customer" );
		    se.addSelectcolumn("customid companyid");
		    se.addSelectcolumn("customname companyname");
		    se.addSelectcolumn("customcode companycode");
		    if( itemcode.length() > 0 )
			    	se.where.addSubcond( new SqlWheresubcond("customcode",">=",itemcode,1) );
				if( itemcode1.length() > 0 )
			        se.where.addSubcond( new SqlWheresubcond("customcode","<=",itemcode1,1) );
				se.where.addSubcond( new SqlWheresubcond("accountsetid","=",accountsetid,0) );
				dm = SqlExecHelper.doSelect( con , se );
	      }
	   else//2
	      {
	        SqlSelect se = new SqlSelect( "pub_supplyer" );
	    	se.addSelectcolumn("supplyid companyid");
	        se.addSelectcolumn("supplyname companyname");
	        se.addSelectcolumn("supplycode companycode");
	        if( itemcode.length() > 0 )
			    	se.where.addSubcond( new SqlWheresubcond("supplycode",">=",itemcode,1) );
			if( itemcode1.length() > 0 )
			        se.where.addSubcond( new SqlWheresubcond("supplycode","<=",itemcode1,1) );
			se.where.addSubcond( new SqlWheresubcond("accountsetid","=",accountsetid,0) );
			dm = SqlExecHelper.doSelect( con , se );
	      }
	   return dm;
   }  
   
   private String getTitleValue( Connection con , String billtypes, String companyid)throws Exception
   { 
	   // Returns the opening amount for one code, or the starting value when the option for that
	   // code is unticked or nothing is found. Example: "12" ends in 2, so flag1 decides; "11"
	   // falls to the literal "1" and is always queried.
	   String money = "";
	   // The opening advances (12, 22) follow 包含预收付款, the opening deliveries and receipts (10, 20)
	   // 包含已出入库未开票.
	   if (!"1".equals(billtypes.endsWith("2") ? flag1 : billtypes.endsWith("0") ? flag4 : "1"))
		   return money;
	   SqlSelect se = null;
	   DBTableModel dm= null;
	   se = new SqlSelect();  
	   // Only the codes for the chosen side are queried, because codes from the other side match
	   // no branch.
	   if ("1".equals(itemtype))
	     {//10—期初发货
		   if ("10".equals(billtypes))
		   {   
			   SqlJoinSelect sa = new SqlJoinSelect();
			   sa.addTable( new SqlTable( "t_sa_sell a" ));
			   sa.addTable( new SqlTable( "t_sa_sell_dtl b" ));
			   sa.where.addJoincond( new SqlWhereJoincond( "a.sellid" , "b.sellid" ));
			   // Sums the company's opening sale lines as curmoney less curordermoney.
			   sa.addSelectcolumn("sum(nvl(b.curmoney,0))-sum(nvl(b.curordermoney,0)) ysmoney");
			   sa.where.addSubcond( new SqlWheresubcond("nvl(a.initflag,0)","=","1",0) );
			   sa.where.addSubcond( new SqlWheresubcond("a.customid","=",companyid,0) ); 
			   // The filters fix initflag and the company, so grouping yields at most one
			   // row, and no row when there are no opening sales.
			   sa.group("a.initflag,a.customid");
			   if (null != fmid && !fmid.equals(""))
			         sa.where.addSubcond( new SqlWheresubcond("fmid","=",fmid,0));
			   dm = SqlExecHelper.doSelect( con , sa );
			   if (dm.getRowCount() == 0)
				   return "";
			   money = dm.getItemValue( 0 , "ysmoney" );
		   }//11—期初应收
		   else if ("11".equals(billtypes))
		   {  
			   se = new SqlSelect();
			   se.table( "t_sa_invoice" );
			   // Without a GROUP BY, SQL returns one row for this sum, so the value is read from
			   // row 0.
			   se.addSelectcolumn("sum(nvl(curtotal,0)) ysmoney");
			   se.where.addSubcond( new SqlWheresubcond("nvl(initflag,0)","=","1",0) );
			   se.where.addSubcond( new SqlWheresubcond("customid","=",companyid,0) ); 	 
			   if (null != fmid && !fmid.equals(""))
			         se.where.addSubcond( new SqlWheresubcond("fmid","=",fmid,0) ); 
			   dm = SqlExecHelper.doSelect( con , se );
			   if (dm.getRowCount() == 0)
				   return "";
			   money = dm.getItemValue( 0 , "ysmoney" );
		   }
		   else if ("12".equals(billtypes))
		   { 
			   se = new SqlSelect();
			   se.table( "t_acc_sarec" );
			   se.addSelectcolumn("sum(nvl(curtotal,0)) ssmoney");
			   se.where.addSubcond( new SqlWheresubcond("nvl(initflag,0)","=","1",0) );
			   se.where.addSubcond( new SqlWheresubcond("customid","=",companyid,0) ); 
			   if (null != fmid && !fmid.equals(""))
			         se.where.addSubcond( new SqlWheresubcond("fmid","=",fmid,0) ); 
			   dm = SqlExecHelper.doSelect( con , se );
			   if (dm.getRowCount() == 0)
				   return "";
			   money = dm.getItemValue( 0 , "ssmoney" );
		   }
	    }
	  else
	     {
		   if ("20".equals(billtypes))
		   { 
			   SqlJoinSelect sa = new SqlJoinSelect();
			   sa.addTable( new SqlTable( "t_su_purchase a" ));
			   sa.addTable( new SqlTable( "t_su_purchase_dtl b" ));
			   sa.where.addJoincond( new SqlWhereJoincond( "a.purchaseid" , "b.purchaseid" ));
			   // Sums the supplier's opening purchase lines as curmoney less curinvoicemoney.
			   sa.addSelectcolumn("sum(nvl(b.curmoney,0))-sum(nvl(b.curinvoicemoney,0)) yfmoney");
			   sa.where.addSubcond( new SqlWheresubcond("nvl(a.initflag,0)","=","1",0) );
			   sa.where.addSubcond( new SqlWheresubcond("a.supplyid","=",companyid,0) ); 
			   if (null != fmid && !fmid.equals(""))
			         sa.where.addSubcond( new SqlWheresubcond("a.fmid","=",fmid,0) ); 
			   // Grouped as for code 10, so no row comes back when the supplier has no opening
			   // purchases.
			   sa.group("a.initflag,a.supplyid");
			   dm = SqlExecHelper.doSelect( con , sa );
			   if (dm.getRowCount() == 0)
				   return "";
			   money = dm.getItemValue( 0 , "yfmoney" );
		   }
		   else if ("21".equals(billtypes))
		   {
			   se = new SqlSelect();
			   se.table( "t_su_invoice" );
			   se.addSelectcolumn("sum(nvl(curtotal,0)) yfmoney");
			   se.where.addSubcond( new SqlWheresubcond("nvl(initflag,0)","=","1",0) );
			   se.where.addSubcond( new SqlWheresubcond("supplyid","=",companyid,0) ); 
			   if (null != fmid && !fmid.equals(""))
			         se.where.addSubcond( new SqlWheresubcond("fmid","=",fmid,0) ); 
			   dm = SqlExecHelper.doSelect( con , se );
			   if (dm.getRowCount() == 0)
				   return "";
			   money = dm.getItemValue( 0 , "yfmoney" );
		   }
		   else if ("22".equals(billtypes))
		   { 
			   se = new SqlSelect();
			   se.table( "t_acc_supay" );
			   se.addSelectcolumn("sum(nvl(curtotal,0)) sfmoney");
			   se.where.addSubcond( new SqlWheresubcond("nvl(initflag,0)","=","1",0) );
			   se.where.addSubcond( new SqlWheresubcond("supplyid","=",companyid,0) );
			   if (null != fmid && !fmid.equals(""))
			         se.where.addSubcond( new SqlWheresubcond("fmid","=",fmid,0) );
			   dm = SqlExecHelper.doSelect( con , se );
			   if (dm.getRowCount() == 0)
				   return "";
			   money = dm.getItemValue( 0 , "sfmoney" ); 
		   }
	     }
	   // A code that matched no branch returns the starting value unchanged.
	   return money;
   }
   
   
}
