/*
 * Lookup helpers that each read one column from an account table using the caller's connection.
 * Each builds a SqlSelect of equality conditions, runs it with execSelectOne and returns the named
 * column of row 0. A missing row and any exception both give an empty string; exceptions are
 * logged first, so callers cannot tell the two apart.
 */
package com.callebex.tfn.gl.server.report;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlSelect;

import java.sql.Connection;

public class ReportHelperProcessor extends RequestProcessorAdapter 
{
    
    /**
     * Returns the enddate of the period matching the account set, year and month; the three keys
     * are passed unchanged to the where conditions.
     */
    public String getlastday(String accountsetid, String accyear, String accmonth, Connection con)
    {
        SqlSelect select=new SqlSelect("nfn_accountperiod");
        select.where("accountsetid",accountsetid);
        select.where("accyear",accyear);
        select.where("accmonth",accmonth);
        select.column("*");
        try {
            DBTableModel dm=execSelectOne(con,select);
            // Row 0 is only read after this count check, so no match returns "" instead of failing
            // on the index.
            if (dm.getRowCount()<=0) {
                return "";
            }
            return dm.getItemValue(0,"enddate");
        }
        catch(Exception e) {
            logger.error("error",e);
            return "";
        }
    }
    
    public String getCompanyName(String accountsetid,Connection con)
    {
        SqlSelect select=new SqlSelect("nfn_accountset");
        select.where("accountsetid",accountsetid);
        select.column("*");
        try {
            DBTableModel dm=execSelectOne(con,select);
            if (dm.getRowCount()<=0) {
                return "";
            }
            return dm.getItemValue(0,"companyname");
        }
        catch(Exception e) {
            logger.error("error",e);
            return "";
        }
    }
    
    /**
     * Same query as getCompanyName on nfn_accountset, but returns the manager column.
     */
    public String getMangetName(String accountsetid,Connection con)
    {
        SqlSelect select=new SqlSelect("nfn_accountset");
        select.where("accountsetid",accountsetid);
        select.column("*");
        try {
            DBTableModel dm=execSelectOne(con,select);
            if (dm.getRowCount()<=0) {
                return "";
            }
            return dm.getItemValue(0,"manager");
        }
        catch(Exception e) {
            logger.error("error",e);
            return "";
        }
    }
}
