/*
 * Holds one account set's settings as strings, filled by getAccountset from a remote select on
 * t_sys_accountset for the given id. Every field starts as an empty string, so an object made by
 * either constructor returns "" rather than null until a setter runs. getAccyear does not read a
 * field: it asks the current operator, so it needs a logged-in operator.
 */
package com.callebex.tfn.manager.accountset;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;

import org.apache.log4j.Category;

public class TAccountsetInfo {
	static Category logger = Category.getInstance(TAccountsetInfo.class);

	public TAccountsetInfo(String accountsetid, String accountsetname) {
		this.accountsetid = accountsetid;
		this.accountsetname = accountsetname;
	}

	public TAccountsetInfo(String accountsetid) {
		this.accountsetid = accountsetid;
	}

	String accountsetid = "";
	String accountsetname = "";
	String companyname = "";
	String cipcompanyname = "";
	String managername = "";
	String startyear = "";
	String startmonth = "";
	String glcheckout = "";
	String facheckout = "";
	String cmcheckout = "";
	String usestatus = "";
	String iscommon  = "";
	String monthcnt = "";
	String busicheckout = "";

	String acctrade = "";

	//查询账套信息
	public static TAccountsetInfo getAccountset(String accountsetid) {
		// Asks for at most one row starting at row 0, and returns null unless exactly one row
		// comes back. Some column names differ from the setters they feed: manager fills
		// managername, iscommonperiod fills iscommon, and isthirteenperiod fills monthcnt.
		TAccountsetInfo info = null;
		RemoteSelectHelper rh = new RemoteSelectHelper("t_sys_accountset");
		rh.addparam("accountsetid", accountsetid);
		try {
			DBTableModel dm = rh.select(0, 1);

			if (dm == null || dm.getRowCount() != 1)
				return null;

			info = new TAccountsetInfo(dm.getItemValue(0, "accountsetid"), dm
					.getItemValue(0, "accountsetname"));
			info.setStartyear(dm.getItemValue(0, "startyear"));
			info.setStartmonth(dm.getItemValue(0, "startmonth"));
			info.setCompanyname(dm.getItemValue(0, "companyname"));
			info.setCipcompanyname(dm.getItemValue(0, "cipcompanyname"));
			info.setManagername(dm.getItemValue(0, "manager"));
			info.setGlcheckout(dm.getItemValue(0, "glcheckout"));
			info.setFacheckout(dm.getItemValue(0, "facheckout"));
			info.setCmcheckout(dm.getItemValue(0, "cmcheckout"));
			info.setUsestatus(dm.getItemValue(0, "usestatus"));
			info.setIscommon(dm.getItemValue(0, "iscommonperiod"));
			info.setMonthcnt(dm.getItemValue(0, "isthirteenperiod"));
			info.setBusicheckout(dm.getItemValue(0, "busicheckout"));
			info.setAcctrade(dm.getItemValue(0, "acctrade"));
			return info;
		} catch (Exception e) {
			logger.error("error", e);
		}
		// Reached only after an exception. info is null unless the failure came after the object
		// was created, and then a partly filled object is returned.
		return info;
	}

	public String getStartyear() {
		return startyear;
	}

	public void setStartyear(String startyear) {
		this.startyear = startyear;
	}

	public String getStartmonth() {
		return startmonth;
	}

	public void setStartmonth(String startmonth) {
		this.startmonth = startmonth;
	}

	public String getCompanyname() {
		return companyname;
	}

	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}

	public String getGlcheckout() {
		return glcheckout;
	}

	public String getFacheckout() {
		return facheckout;
	}

	public String getCmcheckout() {
		return cmcheckout;
	}

	public String getAccountsetid() {
		return accountsetid;
	}

	public String getAccountsetname() {
		return accountsetname;
	}

	public void setGlcheckout(String glcheckout) {
		this.glcheckout = glcheckout;
	}

	public void setFacheckout(String facheckout) {
		this.facheckout = facheckout;
	}

	public void setCmcheckout(String cmcheckout) {
		this.cmcheckout = cmcheckout;
	}

	public String getManagername() {
		return managername;
	}

	public void setManagername(String managername) {
		this.managername = managername;
	}

	public String getUsestatus() {
		return usestatus;
	}

	public void setUsestatus(String usestatus) {
		this.usestatus = usestatus;
	}

	public String getIscommon() {
		return iscommon;
	}

	public void setIscommon(String iscommon) {
		this.iscommon = iscommon;
	}

	public String getMonthcnt() {
		return monthcnt;
	}

	public void setMonthcnt(String monthcnt) {
		this.monthcnt = monthcnt;
	}

	public String getBusicheckout() {
		return busicheckout;
	}

	public void setBusicheckout(String busicheckout) {
		this.busicheckout = busicheckout;
	}

	public String getAcctrade() {
		return acctrade;
	}

	public void setAcctrade(String acctrade) {
		this.acctrade = acctrade;
	}

	public String getCipcompanyname() {
		return cipcompanyname;
	}

	public void setCipcompanyname(String cipcompanyname) {
		this.cipcompanyname = cipcompanyname;
	}
	public String getAccyear(){
		String accyear = TUserinfo.getCurrentoperator().getAccyear();
		return accyear;
	}


}
