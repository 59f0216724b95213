/*
 * Defines the column layout of the cash flow rows that TcashflowSplit fills and TcashflowQryAction
 * saves to t_gl_cashflow.
 */
package com.callebex.tfn.gl.server.cashflow.tcashflow;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class TcashflowSpitModel  extends DBTableModel{
	public TcashflowSpitModel() {
    	super( createCols() );
    }

    /**
     * Builds a new column list on every call, so each model gets its own Vector. Gencashdata
     * writes to these columns by name. CASHFLOWID, CASHATTFLOWID, ATTAMOUNT, ATTFORAMOUNT and
     * attflag are declared but never set by Gencashdata.
     */
    public static Vector<DBColumnDisplayInfo> createCols(){
    	Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
    	DBColumnDisplayInfo col = null;
    	
    	// seqid is the only primary key column, and it is tied to the sequence t_gl_cashflow_seq.
    	col = new DBColumnDisplayInfo( "seqid","number","主键ID" );
    	col.setIspk( true );
    	col.setSeqname( "t_gl_cashflow_seq" );  
    	cols.add( col );    
    	
        col = new DBColumnDisplayInfo( "VOUCHERID","number","凭证总单ID" );
        cols.add( col );
        
        col = new DBColumnDisplayInfo( "ACCOUNTID","number","现金流量科目ID" );
        cols.add( col );
        
        col = new DBColumnDisplayInfo( "TOVOUCHERDTLID","number","对方科目对应的凭证分录ID" );
        cols.add( col );
        
        col = new DBColumnDisplayInfo( "FMID","number","外币ID" );
        cols.add( col );
        
        col = new DBColumnDisplayInfo( "CASHFLOWID","number","现金流量项目主表ID" );
        cols.add( col );
        
        col = new DBColumnDisplayInfo( "CASHATTFLOWID","number","现金流量附表项目ID" );
        cols.add( col );
        
        col = new DBColumnDisplayInfo( "AMOUNT","number","转入主表的本位币" );
        cols.add( col );
        
        col = new DBColumnDisplayInfo( "FORAMOUNT","number","转入主表的原币" );
        cols.add( col );
        
        col = new DBColumnDisplayInfo( "ACCOUNTSETID","number","帐套ID" );
        cols.add( col );
        
        col = new DBColumnDisplayInfo( "ATTFORAMOUNT","number","转入附表的原币" );
        cols.add( col );
        
        col = new DBColumnDisplayInfo( "ATTAMOUNT","number","转入附表的本位币" );
        cols.add( col );
        
        col = new DBColumnDisplayInfo( "VOUCHERDTLID","number","现金流量科目对应的凭证分录ID" );
        cols.add( col );
        
        col = new DBColumnDisplayInfo( "ACCYEAR","number","会计年" );
        cols.add( col );
        
        col = new DBColumnDisplayInfo( "ACCMONTH","number","会计月" );
        cols.add( col );
        
        col = new DBColumnDisplayInfo( "attflag","number","转附表的标记" );
        cols.add( col );
        
        ////对方科目的方向
        col = new DBColumnDisplayInfo( "todirc","number","对方科目的方向" );
        cols.add( col );
        
        // Gencashdata sets mainflag to 1 on every row it builds. The data view query in
        // TcashflowQryAction filters on that value.
        col = new DBColumnDisplayInfo( "mainflag","number","转主表标记" );
        cols.add( col );
        
        return cols;
    }
    
    
}
