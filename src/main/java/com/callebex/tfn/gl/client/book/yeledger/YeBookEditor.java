/*
 * Builds the data for a report of opening balances, period debits and credits, and end balances,
 * one row per account. onBuildBookDataModel fills the cached bookdb from the original balance
 * model (oridb), either row by row or merged into the book currency. It then rolls each detail row
 * up into the related summary accounts found in accdb. onBuildBookData takes that same bookdb,
 * merges rows that share a key when quantities are off, filters and recalculates them with
 * onFilterBookData, then sorts and appends total rows in onAddSumRecord. All options come from row
 * 0 of the input model, and onBuildBookData reads the bookdb field, so onBuildBookDataModel has to
 * run before it.
 */
package com.callebex.tfn.gl.client.book.yeledger;

import com.callebex.np.communicate.RecordTrunk;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.gl.client.book.BookAccountHelper;
import com.callebex.tfn.gl.client.book.BookAuxHelper;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookBaseEditor;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * 期初余额表编辑器
 */

public class YeBookEditor extends BookBaseEditor {
  
 /**
  * Used only to log a failed sort in onAddSumRecord.
  */
 Category logger = Category.getInstance(YeBookEditor.class);
 //原表和辅助核算
 protected DBTableModel oridb = null;
 /**
  * Relation model of detail and summary accounts. BookAccountHelper.getAccountDbmodel reads it by
  * account code when rows are rolled up.
  */
 protected DBTableModel accdb = null;
 /**
  * Takes the original balance model and the account-relation model from the same book object the
  * base editor was built from.
  */
 public YeBookEditor(BookObject bookobject) {
   super(bookobject);
   this.oridb = bookobject.getOrgdb();
   this.accdb = bookobject.getAccdb();
 }

  /**
   * Created once, then cleared and refilled on every onBuildBookDataModel call. onBuildBookData
   * reads it afterwards, so the two methods share its contents.
   */
  DBTableModel bookdb = null;
  public com.callebex.np.gui.control.DBTableModel onBuildBookDataModel(com.callebex.np.gui.control.DBTableModel inputdm) {
    if(bookdb==null){
      bookdb = new YebookDBModel();
    } 
    // Without this clear, rows from an earlier build would pile up, because both addBalanceRecord
    // variants only append.
    bookdb.clearAll();
    String fmid = inputdm.getItemValue(0,"fmid");
    // cbqty "1" turns on the quantity columns. When cbaccountunit is not "1", quantities and unit
    // come from the base-unit source columns; otherwise they come from the use-unit columns.
    boolean isQty = inputdm.getItemValue(0,"cbqty").equals("1");
    boolean isbase = !inputdm.getItemValue(0,"cbaccountunit").equals("1");
    // comid (inherited from BookBaseEditor) is the book currency. Picking it merges every currency
    // into one book-currency row per key. Any other fmid, including the all-currencies id allid,
    // keeps one row per source row.
    if(fmid.equals(comid)){
      addBalanceRecord(fmid,isQty,isbase,comid);
    }else{
      addBalanceRecord(fmid,isQty,isbase,comid,allid,curid);
    }
    //生成科目辅助关系的dbmodel
    HashMap accountmap = new HashMap();
    int nr = 0;
    // Column names from auxdb for fmid plus auxiliary items; their values in each detail row form
    // the roll-up key.
    String[] indexcolumns = BookAuxHelper.getIndexColumn(auxdb,"fmid","");   
    
    String key = "key";
    String accountcode = "";
    DBTableModel zzaccdb = null;
    
    // The count is fixed before the loop, so only the rows that addBalanceRecord produced are
    // walked as detail rows.
    int rowcount = bookdb.getRowCount();
    for(int row=0;row<rowcount;row++){
      accountcode = bookdb.getItemValue(row,"accountcode");
      // Related summary accounts of this detail account. A null or empty model means the row has
      // nothing to roll up into.
      zzaccdb = BookAccountHelper.getAccountDbmodel(accdb,accountcode);
      if(zzaccdb==null||zzaccdb.getRowCount()==0) continue;//本科目没有辅助核算关系
      for(int k=0;k<zzaccdb.getRowCount();k++){
        //构造key，便于汇总
        key = "key";
        // The key is rebuilt for each summary account. It repeats the summary code before each
        // index value, so with values X and Y for summary 1001 it becomes "key:1001:X:1001:Y".
        // Details with the same summary account and the same index values land in one row.
        accountcode = zzaccdb.getItemValue(k,"accountcode");
        for(int i=0;i<indexcolumns.length;i++){
          key = key+":"+accountcode+":"+bookdb.getItemValue(row,indexcolumns[i]);
        }
        // On a repeat key, the detail amounts are added into the summary row found earlier. On a
        // new key, addZZAccount creates the summary row from this detail row and summary row k;
        // modifyZZAccountBegin then flips its opening balance if the directions differ; finally
        // the row index is stored.
        if(accountmap.containsKey(key)){
          //汇总相同的
          nr = ((Integer)accountmap.get(key)).intValue();
          updataZZAccount(bookdb,isQty,scale,row,nr,fmid,comid,curid);
        }else{
          nr = BookAccountHelper.addZZAccount(bookdb,row,zzaccdb,k);
          modifyZZAccountBegin(bookdb,row,nr,isQty,scale,fmid,comid,curid);
          accountmap.put(key,new Integer(nr));
        }
      }
    }  
    //清除Map里面的对象
    accountmap.clear();
    return bookdb;
  }
  
  /**
   * Turns the bookdb built by onBuildBookDataModel into the display model. Without quantities,
   * rows sharing account, currency and auxiliary key are merged; with quantities, rows are copied
   * as they are. Filtering and totals follow.
   */
  public DBTableModel onBuildBookData(DBTableModel inputdm){
	    DBTableModel bookdm = new YebookDBModel();
	  
	    boolean isQty = inputdm.getItemValue(0,"cbqty").equals("1");
	    if(!isQty){
	      // Descriptive and id columns are kept from the first row of a group. Every other column
	      // of bookdm is summed over the group's rows.
	      String[] othercols =  {"accountsetid","accountid","accountcode","accountname","direction","usestatus",
	                             "isleaf","accountstage","fmid","uomid","unit","deptname","companyname","employeename",
	                             "goodsname","projectname","extname1","extname2","extname3","extname4","extname5","extname6",
	                             "deptid","companyid","employeeid","goodsid","projectid","ext1id","ext2id","ext3id","ext4id",
	                             "ext5id","ext6id"};
	      
	      // createIndex groups bookdb rows by accountid, fmid and the auxiliary columns.
	      // getIndexmap then maps each key to an ArrayList of Integer row numbers.
	      String[] index = BookAuxHelper.getIndexColumn(auxdb,"accountid,fmid","");
	      bookdb.createIndex(index);
	      ArrayList list = null;
	      int nr=0;
	      boolean flag = true;
	      String colname = null;
	      for(Iterator keys=bookdb.getIndexmap().keySet().iterator();keys.hasNext();){
	        list = (ArrayList)bookdb.getIndexmap().get((String)keys.next());
	        // Empty groups would produce a blank row, so they are skipped.
	        if(list.size()==0) continue;
	        nr = bookdm.getRowCount();
	        bookdm.appendRow();
	        // The group's first row is bound into the new row nr. The loop below then adds each
	        // following row's values onto it.
	        bookdm.bindDbmodel(bookdb,((Integer)list.get(0)).intValue(),nr);
          for(int i=1;i<list.size();i++){
	          for(int k=0;k<bookdm.getColumnCount();k++){
	            flag = true;
	            colname = bookdm.getDBColumnName(k);
	            for(int j=0;j<othercols.length;j++){
	              if(colname.equals(othercols[j])){
	                flag = false;
	                break;
	              }
	            }
	            if(flag){
	              // Sums at scale 10, whatever the column's own precision. For example, debit
	              // 100.50 and 20.25 in one group give 120.75 in the merged row.
	              bookdm.setItemValue(nr,colname,DecimalHelper.add(bookdm.getItemValue(nr,colname),bookdb.getItemValue(((Integer)list.get(i)).intValue(),colname),10));
	            }
	          }
	        }
	      }
	    }else{
	      // With quantities on, rows are bound unmerged, so each source row keeps its own unit.
	      bookdm.bindMemds(bookdb);
	    }   
	    // Filtering runs first, so the totals only see the rows that are kept, with end balances
	    // already recalculated by calcEnd.
	    onFilterBookData(bookdm,inputdm);
	    onAddSumRecord(bookdm,inputdm);
	    return bookdm;
	  }
  //只针对一般期初余额表的筛选
  public void onFilterBookData(DBTableModel bookdm,DBTableModel inputdm){
    // Every option is a "1"/other flag in row 0 of the input model.
    String cbnoamount = inputdm.getItemValue(0,"cbnoamount");
    String cbnorem  = inputdm.getItemValue(0,"cbnorem");
    String cbstopaccount = inputdm.getItemValue(0,"cbstopaccount");
    String cbunrec = inputdm.getItemValue(0,"cbunrec");
    String cbqty = inputdm.getItemValue(0,"cbqty");
    String inputfmid =  inputdm.getItemValue(0,"fmid");
    // Shadows the inherited field with the same value.
    String comid = this.comid;
    boolean iscur = inputfmid.equals(curid);     
    boolean iscom = inputfmid.equals(comid); 
    boolean isqty = cbqty.equals("1"); 
    //科目级次范围
    String saccountlevel = inputdm.getItemValue(0,"saccountlevel");
    String eaccountlevel = inputdm.getItemValue(0,"eaccountlevel");
    
    String usestatus = "";
    String balance = "";
    String debit = "";
    String credit = "";
    
    String accountstage = "";
    String[] moneycols = {"beginbalance","debit","credit","endbalance","ytddebit","ytdcredit"};
    String[] urmoneycols = {"urbeginbalance","urdebit","urcredit","urendbalance","ytdurdebit","ytdurcredit"};
    String[] qtycols = {"beginqty","debitqty","creditqty","endqty","ytddebitqty","ytdcreditqty"};
    String[] urqtycols = {"urbeginqty","urdebitqty","urcreditqty","urendqty","ytdurdebitqty","ytdurcreditqty"};
    // After each removeRow the index is stepped back, because the next row shifts into the removed
    // slot and would otherwise be skipped.
    for(int row=0;row<bookdm.getRowCount();row++){
      //是否显示停用科目
      if(!cbstopaccount.equals("1")){
        // Unless cbstopaccount is "1", only rows whose usestatus is "1" are kept.
        usestatus = bookdm.getItemValue(row,"usestatus");
        if(!usestatus.equals("1")){
          bookdm.removeRow(row);
          row--;
          continue;
        }
      }
      //科目级次
      accountstage = bookdm.getItemValue(row,"accountstage");      
      // Empty bounds are ignored; stages are compared as numbers. With levels 2 to 3, rows of
      // stage 1 and stage 4 are removed.
      if(saccountlevel != null && saccountlevel.length()>0 && DecimalHelper.comparaDecimal(accountstage,saccountlevel)<0){
        bookdm.removeRow(row);
        row--;
        continue;
      }
      if(eaccountlevel != null && eaccountlevel.length()>0 && DecimalHelper.comparaDecimal(accountstage,eaccountlevel)>0){
        bookdm.removeRow(row);
        row--;
        continue;
      }
      // End balances are recomputed from begin, debit and credit before unposted amounts are added
      // and before the zero tests below. So cbnorem judges the recomputed end balance.
      calcEnd(bookdm,row,comid,iscom,iscur,isqty);//计算期末的值
      //如果显示未过账的
      if(cbunrec.equals("1")){
        // With cbunrec "1", each of the six posted columns gets its unposted counterpart added at
        // scale 2. Currency columns are skipped when fmid is comid, and book-currency
        // (comid-suffixed) columns are skipped when fmid is curid. Quantities are always added, at
        // the inherited scale.
        if(!inputfmid.equals(comid)){//本币要加上未过账的
          for(int i=0;i<moneycols.length;i++){
            bookdm.setItemValue(row,moneycols[i],DecimalHelper.add(bookdm.getItemValue(row,moneycols[i]),bookdm.getItemValue(row,urmoneycols[i]),2));
          }
        }
        if(!iscur){
          for(int i=0;i<moneycols.length;i++){
            bookdm.setItemValue(row,moneycols[i]+comid,DecimalHelper.add(bookdm.getItemValue(row,moneycols[i]+comid),bookdm.getItemValue(row,urmoneycols[i]+comid),2));
          }
        }
        for(int i=0;i<qtycols.length;i++){
          bookdm.setItemValue(row,qtycols[i],DecimalHelper.add(bookdm.getItemValue(row,qtycols[i]),bookdm.getItemValue(row,urqtycols[i]),scale));
        }
      }
      //不显示余额等于0
      if(cbnorem.equals("1")){
        // The end balance is taken in the selected currency when fmid is curid, and in book
        // currency otherwise. In quantity mode the variable is overwritten with endqty, so only
        // the end quantity decides whether the row is dropped.
        if(iscur)  balance = bookdm.getItemValue(row,"endbalance");
        else  balance = bookdm.getItemValue(row,"endbalance"+comid);
        if(cbqty.equals("1")){
          balance = bookdm.getItemValue(row,"endqty");
          if(DecimalHelper.comparaDecimal(balance,"0")==0){
            bookdm.removeRow(row);
            row--;
            continue;
          }
        }
        if(DecimalHelper.comparaDecimal(balance,"0")==0){
          bookdm.removeRow(row);
          row--;
          continue;
        }
      }
      
      //不显示发生额的
      if(cbnoamount.equals("1")){
        // Drops rows whose debit and credit are both zero. In quantity mode debitqty and creditqty
        // replace the amounts, so the amount check below repeats the quantity check.
        if(iscur){
          debit = bookdm.getItemValue(row,"debit");
          credit = bookdm.getItemValue(row,"credit");
        }else{
          debit = bookdm.getItemValue(row,"debit"+comid);
          credit = bookdm.getItemValue(row,"credit"+comid);
        }
        if(cbqty.equals("1")){
          debit = bookdm.getItemValue(row,"debitqty");
          credit = bookdm.getItemValue(row,"creditqty");
          if(DecimalHelper.comparaDecimal(debit,"0")==0&& DecimalHelper.comparaDecimal(credit,"0")==0){
            bookdm.removeRow(row);
            row--;
            continue;
          }
        }
        if(DecimalHelper.comparaDecimal(debit,"0")==0&& DecimalHelper.comparaDecimal(credit,"0")==0){
          bookdm.removeRow(row);
          row--;
          continue;
        }
      }
    }
  }
  
  /**
   * Appends one bookdb row for each matching source row, without merging. Unless fmid is allid or
   * comid, only source rows of that currency are taken. Currency amounts come from the fm-prefixed
   * source columns, and book-currency amounts from the plain ones; for example, source fmdebit 100
   * and debit 650 give debit 100 and debit+comid 650.
   */
  private void addBalanceRecord(String fmid,boolean isQty,boolean isbase,String comid,
      String allid,String curid){
    boolean iscur = fmid.equals(curid);
    boolean iscom = fmid.equals(comid);
    
    boolean isall = fmid.equals(allid);
    
    String orifmid = "";
    // The arrays are parallel: index i of fmmoneycols feeds moneycols[i], and useqtycols[k] feeds
    // qtycols[k]. Their order must stay aligned.
    String[] othercols = {"accountsetid","accountid","accountcode","accountname","direction","usestatus","isleaf","accountstage","fmid","uomid"};
    String[] moneycols = {"beginbalance","urbeginbalance","debit","urdebit","credit","urcredit","endbalance","urendbalance","ytddebit","ytdurdebit","ytdcredit","ytdurcredit"};
    String[] fmmoneycols = {"fmbeginbalance","urfmbeginbalance","fmdebit","urfmdebit","fmcredit","urfmcredit","fmendbalance","urfmendbalance","ytdfmdebit","ytdurfmdebit","ytdfmcredit","ytdurfmcredit"};
    String[] qtycols = {"beginqty","urbeginqty","debitqty","urdebitqty","creditqty","urcreditqty","endqty","urendqty","ytddebitqty","ytdurdebitqty","ytdcreditqty","ytdurcreditqty"};
    String[] useqtycols = {"beginuseqty","urbeginuseqty","debituseqty","urdebituseqty","credituseqty","urcredituseqty","enduseqty","urenduseqty","ytddebituseqty","ytdurdebituseqty","ytdcredituseqty","ytdurcredituseqty"};
    int nr = 0;
    for(int row=0;row<oridb.getRowCount();row++){
     orifmid = oridb.getItemValue(row,"fmid");
     // Only a selected single currency filters rows. The comid check stays in place even though
     // onBuildBookDataModel calls the other overload for comid.
     if(!(iscom||isall)){
       if(!orifmid.equals(fmid))  continue;
     } 
     nr = bookdb.getRowCount();
     bookdb.appendRow();
     //加入本币的值
      if(!iscom){
       // The selected currency's amounts go into the unsuffixed columns.
       for(int i=0;i<fmmoneycols.length;i++){
         bookdb.setItemValue(nr,moneycols[i],oridb.getItemValue(row,fmmoneycols[i]));
       }
     }
     //加入账簿本位币的值
     if(!iscur){
       // Book-currency amounts go into columns suffixed with comid, for example debit+comid. They
       // are not written when the selected currency is curid.
       for(int i=0;i<fmmoneycols.length;i++){
         bookdb.setItemValue(nr,moneycols[i]+comid,oridb.getItemValue(row,moneycols[i]));
       }
     }
     //如果数量的话
     if(isQty){
       //如果取到是账簿单位的数量
       if(isbase){
         // In base-unit mode, base quantities and baseunit are copied. Otherwise the use-unit
         // quantities are stored under the same qtycols names, together with useunit.
         for(int k=0;k<qtycols.length;k++){
           bookdb.setItemValue(nr,qtycols[k],oridb.getItemValue(row,qtycols[k]));
         }
         bookdb.setItemValue(nr,"unit",oridb.getItemValue(row,"baseunit"));
       }else{
         for(int k=0;k<qtycols.length;k++){
           bookdb.setItemValue(nr,qtycols[k],oridb.getItemValue(row,useqtycols[k]));
         }
         bookdb.setItemValue(nr,"unit",oridb.getItemValue(row,"useunit"));        
       }
     }
     //add other values
     for(int k=0;k<othercols.length;k++){
       bookdb.setItemValue(nr,othercols[k],oridb.getItemValue(row,othercols[k]));
     }
     //add aux itemvalues
     addAuxColumnValue(bookdb,nr,oridb,row);
    }
  }
  
  /**
   * Book-currency variant: source rows with the same accountid and auxiliary values merge into one
   * row, whatever their currency. For example, two rows of one account with debit 300 and 200 in
   * different currencies become one row with debit+comid 500 and fmid set to comid. Only the
   * comid-suffixed amount columns are filled.
   */
  private void addBalanceRecord(String fmid,boolean isQty,boolean isbase,String comid){
    String[] othercols = {"accountsetid","accountid","accountcode","accountname","direction","usestatus","isleaf","accountstage","fmid","uomid"};
    String[] moneycols = {"beginbalance","urbeginbalance","debit","urdebit","credit","urcredit","endbalance","urendbalance","ytddebit","ytdurdebit","ytdcredit","ytdurcredit"};
    String[] fmmoneycols = {"fmbeginbalance","urfmbeginbalance","fmdebit","urfmdebit","fmcredit","urfmcredit","fmendbalance","urfmendbalance","ytdfmdebit","ytdurfmdebit","ytdfmcredit","ytdurfmcredit"};
    String[] qtycols = {"beginqty","urbeginqty","debitqty","urdebitqty","creditqty","urcreditqty","endqty","urendqty","ytddebitqty","ytdurdebitqty","ytdcreditqty","ytdurcreditqty"};
    String[] useqtycols = {"beginuseqty","urbeginuseqty","debituseqty","urdebituseqty","credituseqty","urcredituseqty","enduseqty","urenduseqty","ytddebituseqty","ytdurdebituseqty","ytdcredituseqty","ytdurcredituseqty"};
   
    
    HashMap map = new HashMap();
    String key = "";
    // Unlike the roll-up key, fmid is not among the key columns, which is what lets currencies
    // merge.
    String[] index = BookAuxHelper.getIndexColumn(auxdb,"accountid","");
    int nr = 0;
    for(int row=0;row<oridb.getRowCount();row++){
      key = "key";
      // Example: index values A and B give the key "key:A:B".
      for(int i=0;i<index.length;i++){
        key = key+":"+oridb.getItemValue(row,index[i]);
      }
      
      // A repeat key adds only amounts (scale 2) and quantities (scale) into the stored row.
      // Descriptive columns, unit and auxiliary values stay as the first row set them.
      if(map.containsKey(key)){
        nr = ((Integer)map.get(key)).intValue();
        for(int i=0;i<fmmoneycols.length;i++){
          bookdb.setItemValue(nr,moneycols[i]+comid,DecimalHelper.add(bookdb.getItemValue(nr,moneycols[i]+comid),oridb.getItemValue(row,moneycols[i]),2));
        }
        if(isQty){
          if(isbase){
              for(int k=0;k<qtycols.length;k++){
                bookdb.setItemValue(nr,qtycols[k],DecimalHelper.add(bookdb.getItemValue(nr,qtycols[k]),oridb.getItemValue(row,qtycols[k]),scale));
              }
            }else{
              for(int k=0;k<qtycols.length;k++){
                bookdb.setItemValue(nr,qtycols[k],DecimalHelper.add(bookdb.getItemValue(nr,qtycols[k]),oridb.getItemValue(row,useqtycols[k]),scale));
              }
            }
         }
      }else{
        // The first row for a key creates the target row and fills every column. The fmid copied
        // with the other columns is then overwritten with comid.
        nr = bookdb.getRowCount();
        bookdb.appendRow();
        
        //加入账簿本位币的值
        for(int i=0;i<fmmoneycols.length;i++){
          bookdb.setItemValue(nr,moneycols[i]+comid,oridb.getItemValue(row,moneycols[i]));
        }
        //如果数量的话
        if(isQty){
          //如果取到是账簿单位的数量
          if(isbase){
            for(int k=0;k<qtycols.length;k++){
              bookdb.setItemValue(nr,qtycols[k],oridb.getItemValue(row,qtycols[k]));
            }
            bookdb.setItemValue(nr,"unit",oridb.getItemValue(row,"baseunit"));
          }else{
            for(int k=0;k<qtycols.length;k++){
              bookdb.setItemValue(nr,qtycols[k],oridb.getItemValue(row,useqtycols[k]));
            }
            bookdb.setItemValue(nr,"unit",oridb.getItemValue(row,"useunit"));
          }
        }
        //add other values
        for(int k=0;k<othercols.length;k++){
          bookdb.setItemValue(nr,othercols[k],oridb.getItemValue(row,othercols[k]));
        }
        //折合到账簿货币
        bookdb.setItemValue(nr,"fmid",comid);
        //add aux itemvalues
        addAuxColumnValue(bookdb,nr,oridb,row);
        
        // Holds the row index so later rows with this key are summed into it.
        map.put(key,new Integer(nr));
      }
    }
  }
  
  /**
   * Adds detail row fromrow into summary row torow. Here moneycols, qtycols, dcmoneycols and
   * dcqtycols are the class fields at the end of the class, not the local arrays of the same
   * names. Flows are added as they are, while opening balances are negated when the two rows'
   * directions differ. For example, a summary opening 500 plus an opposite-direction detail
   * opening 80 gives 420. The scale parameter shadows the inherited field.
   */
  private void updataZZAccount(DBTableModel bookdb,boolean isqty,int scale,int fromrow,int torow,String inputfmid,String comid,String curid){  
      //汇总方向和明细方向不同
    String zzdc = bookdb.getItemValue(torow,"direction"); 
    String mxdc = bookdb.getItemValue(fromrow,"direction");
    boolean isanti = !zzdc.equals(mxdc);
    String tmp = "";
      // Currency columns are updated unless fmid is comid. Book-currency columns are updated
      // unless fmid is curid. These are the same conditions the builders used to fill them.
      for(int i=0;i<moneycols.length;i++){
         //加入本币的值
        if(!inputfmid.equals(comid)) bookdb.setItemValue(torow,moneycols[i],DecimalHelper.add(bookdb.getItemValue(torow,moneycols[i]),bookdb.getItemValue(fromrow,moneycols[i]),2));
        //加入账簿本位币的值
        if(!inputfmid.equals(curid)) bookdb.setItemValue(torow,moneycols[i]+comid,DecimalHelper.add(bookdb.getItemValue(torow,moneycols[i]+comid),bookdb.getItemValue(fromrow,moneycols[i]+comid),2));
      }
      for(int i=0;i<dcmoneycols.length;i++){
        //加入本币的值
        if(!inputfmid.equals(comid)){
          tmp = bookdb.getItemValue(fromrow,dcmoneycols[i]);
          // Subtracting from "0" flips the sign of the opposite-direction opening balance before
          // it is added.
          if(isanti) tmp = DecimalHelper.sub("0",tmp,2);
          bookdb.setItemValue(torow,dcmoneycols[i],DecimalHelper.add(bookdb.getItemValue(torow,dcmoneycols[i]),tmp,2));         
        }
        //加入账簿本位币的值
        if(!inputfmid.equals(curid)){
          tmp = bookdb.getItemValue(fromrow,dcmoneycols[i]+comid);
          if(isanti) tmp = DecimalHelper.sub("0",tmp,2);
          bookdb.setItemValue(torow,dcmoneycols[i]+comid,DecimalHelper.add(bookdb.getItemValue(torow,dcmoneycols[i]+comid),tmp,2));
        }
      }
      
      //如果数量的话
      if(isqty){
        // Quantity flows are summed as they are, and opening quantities follow the same sign flip
        // as amounts.
        for(int i=0;i<qtycols.length;i++){
          bookdb.setItemValue(torow,qtycols[i],DecimalHelper.add(bookdb.getItemValue(torow,qtycols[i]),bookdb.getItemValue(fromrow,qtycols[i]),scale));
        }
        for(int i=0;i<dcqtycols.length;i++){
          tmp = bookdb.getItemValue(fromrow,dcqtycols[i]);
          if(isanti) tmp = DecimalHelper.sub("0",tmp,scale);
          bookdb.setItemValue(torow,dcqtycols[i],DecimalHelper.add(bookdb.getItemValue(torow,dcqtycols[i]),tmp,scale));
        }   
      }
  }
  
  //增加汇总行
  private void onAddSumRecord(DBTableModel bookdm,DBTableModel inputdm){
    // Sorts the kept rows, then appends totals: one set for a single currency, or per currency
    // plus a book-currency grand total when fmid is allid.
    String inputfmid = inputdm.getItemValue(0,"fmid");
    String cbqty = inputdm.getItemValue(0,"cbqty");
    String cbytd = inputdm.getItemValue(0,"cbytd");
    String comid = this.comid;     
    boolean isall = inputfmid.equals(allid);         
    boolean iscur = inputfmid.equals(curid);     
    boolean iscom = inputfmid.equals(comid); 
    boolean isqty = cbqty.equals("1"); 
    boolean isytd =  cbytd.equals("1");
        
    String[] sortcolumn = BookAuxHelper.getIndexColumn(auxdb,"accountcode,fmid","");
    String sortasc="";
    for(int i=0;i<sortcolumn.length;i++){
      // Builds a spec such as "accountcode:asc:fmid:asc", one name:asc pair per column, joined by
      // colons.
      if(sortasc.length()==0) sortasc =sortcolumn[i]+":asc";
      else sortasc = sortasc +":"+sortcolumn[i]+":asc";
    }
    // Parent detection in the total methods only works if sub-accounts directly follow their
    // parent. If sorting throws, the error is logged and totals are still computed on the unsorted
    // rows.
    try{
      bookdm.sort(sortasc);
    }catch(Exception e){
    	logger.error(e);
    }
    
    if(isall){
      onMulitForeignRecord(bookdm,isqty,isytd,iscur,iscom,comid);
    }else onSingForeignRecord(bookdm,isqty,isytd,iscur,iscom,comid,inputfmid);
    
  }
  
  /**
   * Splits every row's balances into debit and credit columns, then totals only top-level rows. A
   * row is counted only if its code does not start with the last counted code plus ".". For
   * example, 1001 is counted, 1001.01 is skipped, and 1002 is counted, which keeps sub-accounts
   * from being counted twice. The total row is appended after all rows.
   */
  private void onSingForeignRecord(DBTableModel bookdm,boolean isqty,boolean isytd,boolean iscur,boolean iscom,String comid,String inputfmid){
    // The direction-split balance columns filled by resetBalance plus the period flows.
    // Year-to-date flows are added when cbytd is "1".
    String columns = "beginbalancedebit,beginbalancecredit,debit,credit,endbalancedebit,endbalancecredit";  
    if(isytd) columns = columns+",ytddebit,ytdcredit";
    //包括期初、本期发生额、期末余额
    String[] sums = columns.split(",");
    // Entries start as null and are accumulated with DecimalHelper.add. Only the first sums.length
    // slots are used.
    String[] sumvalues = new String[columns.length()];
    String[] comsumvalues = new String[sums.length];
    // 如果数量
    String qtycolumns = "beginqtydebit,beginqtycredit,debitqty,creditqty,endqtydebit,endqtycredit";
    if(isytd) qtycolumns = qtycolumns+",ytddebitqty,ytdcreditqty";
    String[] qtysums = null;
    String[] qtyvalues = null;
    if(isqty){
      qtysums = qtycolumns.split(",");
      qtyvalues = new String[qtysums.length];
    }
    
    int row=0;
    String accountcode = "";
    
    
    for(row=0;row<bookdm.getRowCount();row++){
      //先判断BEGIN1,END1的方向是否和科目方向一致，如果一致，不需要变更，如果不一致，则变更方向。
      resetBalance(bookdm,row,iscur,iscom,comid,isqty);
     //判断科目是否是上级科目
     if(accountcode==null||accountcode.length()<=0||!bookdm.getItemValue(row,"accountcode").startsWith(accountcode+".")){
        // Becomes the new parent prefix, so its sub-accounts that follow are left out of the
        // total.
        accountcode = bookdm.getItemValue(row,"accountcode");
        for(int i=0;i<sums.length;i++){
          if(!iscom) sumvalues[i] = DecimalHelper.add(sumvalues[i],bookdm.getItemValue(row,sums[i]),2);
          if(!iscur) comsumvalues[i] = DecimalHelper.add(comsumvalues[i],bookdm.getItemValue(row,sums[i]+comid),2);
        }
        if(isqty){
          for(int i=0;i<qtysums.length;i++){
            qtyvalues[i] = DecimalHelper.add(qtyvalues[i],bookdm.getItemValue(row,qtysums[i]),scale);
          }
        }
     }
    }
    // Appended after the last row, so the total row ends the model.
    row = bookdm.getRowCount();
    insertYtdRecord(bookdm,row,sums,sumvalues,comsumvalues,inputfmid,iscur,iscom,comid,isqty,qtysums,qtyvalues); 
  }
  
  /**
   * Totals per currency when all currencies are shown. summap and commap hold, per fmid, the
   * currency and book-currency sums of top-level rows, and qtymap holds the quantities.
   * comtotlevalues and comqtyvalues add up book-currency amounts and quantities across every
   * currency. After sorting by accountcode then fmid, 1001 in two currencies is counted twice,
   * once per currency, because "1001" does not start with "1001.".
   */
  private void onMulitForeignRecord(DBTableModel bookdm,boolean isqty,boolean isytd,boolean iscur,boolean iscom,String comid){
    String accountcode = "";
    String fmid = ""; 
    HashMap summap = new HashMap(); 
    HashMap commap = new HashMap(); 
    String moneycolumns = "beginbalancedebit,beginbalancecredit,debit,credit,endbalancedebit,endbalancecredit";
    if(isytd) moneycolumns = moneycolumns+",ytddebit,ytdcredit";
    String[] sums = moneycolumns.split(",");
    String[] sumvalues = null;
    String[] comsumvalues = new String[sums.length];
    String[] comtotlevalues = new String[sums.length];
    HashMap qtymap = null;
    String[] qtysums = null;
    String[] qtyvalues = null;
    String[] comqtyvalues = null;
    if(isqty){
      qtymap = new HashMap();
      String qtycolumns = "beginqtydebit,beginqtycredit,debitqty,creditqty,endqtydebit,endqtycredit";
      if(isytd) qtycolumns = qtycolumns+",ytddebitqty,ytdcreditqty";
      qtysums = qtycolumns.split(",");
      qtyvalues = new String[qtycolumns.length()];
      comqtyvalues = new String[qtycolumns.length()];
    }
    
    for(int row=0;row<bookdm.getRowCount();row++){
      //先判断BEGIN1,END1的方向是否和科目方向一致，如果一致，不需要变更，如果不一致，则变更方向。
      resetBalance(bookdm,row,iscur,iscom,comid,isqty);
      //判断科目是否是上级科目
      if(accountcode==null||accountcode.length()<=0||!bookdm.getItemValue(row,"accountcode").startsWith(accountcode+".")){
        accountcode = bookdm.getItemValue(row,"accountcode");
        fmid = bookdm.getItemValue(row,"fmid");
        // The arrays stored in the maps are changed in place, so nothing has to be put back after
        // adding.
        if(summap.containsKey(fmid)){
          sumvalues = (String[])summap.get(fmid);
          comsumvalues = (String[])commap.get(fmid);

          for(int i=0;i<sums.length;i++){
            if(!iscom) sumvalues[i] = DecimalHelper.add(sumvalues[i],bookdm.getItemValue(row,sums[i]),2);
            if(!iscur) comsumvalues[i] = DecimalHelper.add(comsumvalues[i],bookdm.getItemValue(row,sums[i]+comid),2);
          }
        }else{
          sumvalues = new String[sums.length];
          comsumvalues = new String[sums.length];
          for(int i=0;i<sums.length;i++){
            if(!iscom) sumvalues[i] = DecimalHelper.add(sumvalues[i],bookdm.getItemValue(row,sums[i]),2);
            if(!iscur) comsumvalues[i] = DecimalHelper.add(comsumvalues[i],bookdm.getItemValue(row,sums[i]+comid),2);
          }
          summap.put(fmid,sumvalues);
          commap.put(fmid,comsumvalues);
        }
       
        
        if(isqty){
          if(qtymap.containsKey(fmid)){
            qtyvalues = (String[])qtymap.get(fmid);
              for(int i=0;i<qtysums.length;i++){
                qtyvalues[i] = DecimalHelper.add(qtyvalues[i],bookdm.getItemValue(row,qtysums[i]),scale);
              }
          }else{
            qtyvalues = new String[qtysums.length];
            for(int i=0;i<qtysums.length;i++){
              qtyvalues[i] = DecimalHelper.add(qtyvalues[i],bookdm.getItemValue(row,qtysums[i]),scale);
            }
            qtymap.put(fmid,qtyvalues);
          }
        }
        // The grand total counts every top-level row in book currency, whatever its fmid.
        for(int i=0;i<sums.length;i++){
         comtotlevalues[i] = DecimalHelper.add(comtotlevalues[i],bookdm.getItemValue(row,sums[i]+comid),2);
        }
        if(isqty){
          for(int i=0;i<qtysums.length;i++){
            comqtyvalues[i] = DecimalHelper.add(comqtyvalues[i],bookdm.getItemValue(row,qtysums[i]),scale);
          }
        }
      }
    }
    // One total row per currency, in HashMap iteration order, with no fixed order. The
    // book-currency grand total comes last.
    Iterator it = summap.keySet().iterator();
    String sumfmid = "";
    int row = bookdm.getRowCount();
    while(it.hasNext()){
      sumfmid = (String)it.next();
      sumvalues = (String[])summap.get(sumfmid);
      comsumvalues = (String[])commap.get(sumfmid);
      if(isqty) qtyvalues = (String[])qtymap.get(sumfmid);
      // iscom is passed as false so both currency and book-currency sums are written, except where
      // iscur leaves the book-currency columns out.
      insertYtdRecord(bookdm,row,sums,sumvalues,comsumvalues,sumfmid,iscur,false,comid,isqty,qtysums,qtyvalues);
      row++;
    }
    //汇总账簿货币
    insertYtdRecord(bookdm,row,sums,null,comtotlevalues,comid,iscur,true,comid,isqty,qtysums,comqtyvalues);
  }
//期初余额按方向汇总才需要调用
  private void resetBalance(DBTableModel bookdm,int row,boolean iscur,boolean iscom,String comid,boolean isqty ){
    // Direction "1" makes debit the normal side. Begin and end balances are copied into the split
    // columns, such as beginbalancedebit or endbalancecredit+comid. Negative amounts may then move
    // to the other side in changeDirection. Quantities go to the normal side with no sign
    // handling.
    String direction = bookdm.getItemValue(row,"direction");
    String begin = "";
    String end = "";
    String dc = "";
    String undc = ""; 
    
    if(direction.equals("1")){
      dc = "debit";
      undc = "credit";
    }else{
      dc = "credit";
      undc = "debit";
    }
    if(!iscom){
      begin = bookdm.getItemValue(row,"beginbalance");
      changeDirection(bookdm,row,begin,dc,undc,"beginbalance","");
      end = bookdm.getItemValue(row,"endbalance");
      changeDirection(bookdm,row,end,dc,undc,"endbalance","");
    }
    if(!iscur){
      begin = bookdm.getItemValue(row,"beginbalance"+comid);
      changeDirection(bookdm,row,begin,dc,undc,"beginbalance",comid);
      end = bookdm.getItemValue(row,"endbalance"+comid);
      changeDirection(bookdm,row,end,dc,undc,"endbalance",comid);
    }
    if(isqty){
      begin = bookdm.getItemValue(row,"beginqty");
      end = bookdm.getItemValue(row,"endqty");
      // Quantities are written to the normal side even when negative.
      bookdm.setItemValue(row,"beginqty"+dc,begin);
      bookdm.setItemValue(row,"endqty"+dc,end);
    }    
  }
  
  /**
   * Writes the balance into the normal-side column. If it is negative and dcparam (inherited) is
   * not "1", that column is cleared and the value negated at scale 2 goes to the opposite side.
   * For example, a credit-side end balance of -30 ends up as endbalancedebit 30.
   */
  private void changeDirection(DBTableModel bookdm,int row,String balance,String dc,String undc,String column,String comid){
    bookdm.setItemValue(row,column+dc+comid,balance);
    if(DecimalHelper.comparaDecimal(balance,"0")<0&&!dcparam.equals("1")){
      bookdm.setItemValue(row,column+dc+comid,"");
      bookdm.setItemValue(row,column+undc+comid,DecimalHelper.sub("0",balance,2));
    }
  }
  
  private void  insertYtdRecord(DBTableModel bookdm,int row,String[] sums,String[] sumvalues,String[] comsumvalues,String fmid,boolean iscur,boolean iscom,String comid,boolean isqty,String[] qtysums,String[] qtyvalues){ 
    // A bare record of the model's width is inserted straight into the data vector at row, which
    // shifts later rows down.
    RecordTrunk rec = new RecordTrunk(bookdm.getColumnCount());
    bookdm.getDataVector().insertElementAt(rec, row);
    bookdm.setItemValue(row,"accountname","合计"); 
    // Sum flag 9999 marks the row as a total, and the caption set just above labels it.
    bookdm.getRecordThunk(row).setSumflag(9999);
    for(int i=0;i<sums.length;i++){
      // Currency sums are skipped when iscom, which is why the grand-total call can pass null for
      // them. Book-currency sums are skipped when iscur.
      if(!iscom) bookdm.setItemValue(row,sums[i],sumvalues[i]);
      if(!iscur) bookdm.setItemValue(row,sums[i]+comid,comsumvalues[i]);
     }
    bookdm.setItemValue(row,"fmid",fmid);
    if(isqty){
      for(int i=0;i<qtysums.length;i++){
        bookdm.setItemValue(row,qtysums[i],qtyvalues[i]);
      }
    }
  }
  
  //如果上下级科目的方向是不同的，需要修该科目期初的方向
  private void modifyZZAccountBegin(DBTableModel bookdb,int row,int zzaccrow,boolean isqty,int scale,String inputfmid,String comid,String curid){
    // Runs right after a summary row is first created from a detail row. If the directions differ,
    // it negates the posted and unposted opening balances in currency, book currency and quantity.
    // Flows keep their sign, because calcEnd applies the direction to them.
    String zzdc = bookdb.getItemValue(zzaccrow,"direction"); 
    String mxdc = bookdb.getItemValue(row,"direction");
    if(zzdc.equals(mxdc)) return;
    //本币
    if(!inputfmid.equals(comid)){
      bookdb.setItemValue(zzaccrow,"beginbalance",DecimalHelper.sub("0",bookdb.getItemValue(zzaccrow,"beginbalance"),2));
      bookdb.setItemValue(zzaccrow,"urbeginbalance",DecimalHelper.sub("0",bookdb.getItemValue(zzaccrow,"urbeginbalance"),2));
    }
    //本位币   
    if(!inputfmid.equals(curid)){
      bookdb.setItemValue(zzaccrow,"beginbalance"+comid,DecimalHelper.sub("0",bookdb.getItemValue(zzaccrow,"beginbalance"+comid),2));
      bookdb.setItemValue(zzaccrow,"urbeginbalance"+comid,DecimalHelper.sub("0",bookdb.getItemValue(zzaccrow,"urbeginbalance"+comid),2));
    }
    if(isqty){
      bookdb.setItemValue(zzaccrow,"beginqty",DecimalHelper.sub("0",bookdb.getItemValue(zzaccrow,"beginqty"),scale));
      bookdb.setItemValue(zzaccrow,"urbeginqty",DecimalHelper.sub("0",bookdb.getItemValue(zzaccrow,"urbeginqty"),scale));
    }
  }
  
  //计算期末余额的值，包括已过账和未过账的期末余额
  private void calcEnd(DBTableModel bookdm,int row,String comid,boolean iscom,boolean iscur,boolean isqty){
    // End = begin + debit − credit when direction is "1", and begin + credit − debit otherwise.
    // For example, begin 100, debit 30 and credit 50 give 80 for direction "1" and 120 for any
    // other direction. Posted and unposted ends each use only their own begin and flows.
    String direction = bookdm.getItemValue(row,"direction");
    String begin = "";
    String debit = "";
    String credit = "";
    String end = "";
    // Which column sets are recalculated follows the same comid/curid rules the builders used when
    // filling them.
    if(!iscom){
      begin = bookdm.getItemValue(row,"beginbalance");
      debit = bookdm.getItemValue(row,"debit");
      credit = bookdm.getItemValue(row,"credit");
      if(direction.equals("1")) end = DecimalHelper.add(begin,DecimalHelper.sub(debit,credit,2),2);
      else end = DecimalHelper.add(begin,DecimalHelper.sub(credit,debit,2),2);
      bookdm.setItemValue(row,"endbalance",end);
      
      begin = bookdm.getItemValue(row,"urbeginbalance");
      debit = bookdm.getItemValue(row,"urdebit");
      credit = bookdm.getItemValue(row,"urcredit");
      if(direction.equals("1")) end = DecimalHelper.add(begin,DecimalHelper.sub(debit,credit,2),2);
      else end = DecimalHelper.add(begin,DecimalHelper.sub(credit,debit,2),2);
      bookdm.setItemValue(row,"urendbalance",end);
    }
    if(!iscur){
      begin = bookdm.getItemValue(row,"beginbalance"+comid);
      debit = bookdm.getItemValue(row,"debit"+comid);
      credit = bookdm.getItemValue(row,"credit"+comid);
      if(direction.equals("1")) end = DecimalHelper.add(begin,DecimalHelper.sub(debit,credit,2),2);
      else end = DecimalHelper.add(begin,DecimalHelper.sub(credit,debit,2),2);
      bookdm.setItemValue(row,"endbalance"+comid,end);
      
      begin = bookdm.getItemValue(row,"urbeginbalance"+comid);
      debit = bookdm.getItemValue(row,"urdebit"+comid);
      credit = bookdm.getItemValue(row,"urcredit"+comid);
      if(direction.equals("1")) end = DecimalHelper.add(begin,DecimalHelper.sub(debit,credit,2),2);
      else end = DecimalHelper.add(begin,DecimalHelper.sub(credit,debit,2),2);
      bookdm.setItemValue(row,"urendbalance"+comid,end);
    }
    
    // Quantities use the inherited scale instead of 2.
    if(isqty){
      begin = bookdm.getItemValue(row,"beginqty");
      debit = bookdm.getItemValue(row,"debitqty");
      credit = bookdm.getItemValue(row,"creditqty");
      if(direction.equals("1")) end = DecimalHelper.add(begin,DecimalHelper.sub(debit,credit,scale),scale);
      else end = DecimalHelper.add(begin,DecimalHelper.sub(credit,debit,scale),scale);
      bookdm.setItemValue(row,"endqty",end);
      
      begin = bookdm.getItemValue(row,"urbeginqty");
      debit = bookdm.getItemValue(row,"urdebitqty");
      credit = bookdm.getItemValue(row,"urcreditqty");
      if(direction.equals("1")) end = DecimalHelper.add(begin,DecimalHelper.sub(debit,credit,scale),scale);
      else end = DecimalHelper.add(begin,DecimalHelper.sub(credit,debit,scale),scale);
      bookdm.setItemValue(row,"urendqty",end);
    }
  }
  //金额列
  String[] moneycols = {"debit","urdebit","credit","urcredit","ytddebit","ytdurdebit","ytdcredit","ytdurcredit"};
  //数量列
  String[] qtycols = {"debitqty","urdebitqty","creditqty","urcreditqty","ytddebitqty","ytdurdebitqty","ytdcreditqty","ytdurcreditqty"};
  //需要判断方向的金额列
  String[] dcmoneycols = {"beginbalance","urbeginbalance"};
  //需要判断方向的数量列
  String[] dcqtycols = {"beginqty","urbeginqty"};
}
