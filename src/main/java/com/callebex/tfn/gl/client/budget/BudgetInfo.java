/*
 * Holds a snapshot of one account row's budget-related settings. The constructor copies the
 * account set, account, currency and each dimension accounting flag from a given row of an account
 * table model. The year is taken from the current operator rather than from the row. The rest of
 * the class is plain getters and setters over string fields, so later edits to the source model do
 * not reach an instance that already exists.
 */
package com.callebex.tfn.gl.client.budget;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;

public class BudgetInfo {
	/**
	 * Every field starts as an empty string. The constructor then overwrites each one with
	 * whatever the model returns for its column.
	 */
	private String accountsetid = "";
	private String accountid = "";
    private String accyear = "";
    private String fmid = "";
    private String deptaccounting = "";
    private String companyaccounting = "";
    private String manaccounting = "";
    private String projectaccounting = "";
    /**
     * The field is spelled goodsccounting, but the constructor fills it from the goodsaccounting
     * column.
     */
    private String goodsccounting = "";
    private String ext1flag = "";
    private String ext2flag = "";
    private String ext3flag = "";
    private String ext4flag = "";
    private String ext5flag = "";
    private String ext6flag = "";
    
    /**
     * row is a zero-based index into accdm. The model must carry every column named below,
     * including the six ext flag columns.
     */
    public BudgetInfo(DBTableModel accdm,int row){
    	this.setAccountsetid(accdm.getItemValue(row, "accountsetid"));
    	this.setAccountid(accdm.getItemValue(row, "accountid"));
    	// accyear is the one value not read from accdm. It comes from the operator's current year
    	// at construction time.
    	this.setAccyear(TUserinfo.getCurrentoperator().getAccyear());
    	this.setFmid(accdm.getItemValue(row, "fmid"));
    	this.setDeptaccounting(accdm.getItemValue(row, "deptaccounting"));
    	this.setCompanyaccounting(accdm.getItemValue(row, "companyaccounting"));
    	this.setManaccounting(accdm.getItemValue(row, "manaccounting"));
    	this.setProjectaccounting(accdm.getItemValue(row, "projectaccounting"));
    	// The getter and setter keep the field's spelling, while the source column name is
    	// goodsaccounting.
    	this.setGoodsccounting(accdm.getItemValue(row, "goodsaccounting"));
    	this.setExt1flag(accdm.getItemValue(row, "ext1flag"));
    	this.setExt2flag(accdm.getItemValue(row, "ext2flag"));
    	this.setExt3flag(accdm.getItemValue(row, "ext3flag"));
    	this.setExt4flag(accdm.getItemValue(row, "ext4flag"));
    	this.setExt5flag(accdm.getItemValue(row, "ext5flag"));
    	this.setExt6flag(accdm.getItemValue(row, "ext6flag"));
    }
    
	public String getAccountsetid() {
		return accountsetid;
	}
	public void setAccountsetid(String accountsetid) {
		this.accountsetid = accountsetid;
	}
	public String getAccountid() {
		return accountid;
	}
	public void setAccountid(String accountid) {
		this.accountid = accountid;
	}
	public String getAccyear() {
		return accyear;
	}
	public void setAccyear(String accyear) {
		this.accyear = accyear;
	}
	public String getFmid() {
		return fmid;
	}
	public void setFmid(String fmid) {
		this.fmid = fmid;
	}
	public String getDeptaccounting() {
		return deptaccounting;
	}
	public String getCompanyaccounting() {
		return companyaccounting;
	}
	public String getManaccounting() {
		return manaccounting;
	}
	public String getProjectaccounting() {
		return projectaccounting;
	}
	public String getGoodsccounting() {
		return goodsccounting;
	}
	public String getExt1flag() {
		return ext1flag;
	}
	public String getExt2flag() {
		return ext2flag;
	}
	public String getExt3flag() {
		return ext3flag;
	}
	public String getExt4flag() {
		return ext4flag;
	}
	public String getExt5flag() {
		return ext5flag;
	}
	public String getExt6flag() {
		return ext6flag;
	}
	public void setDeptaccounting(String deptaccounting) {
		this.deptaccounting = deptaccounting;
	}
	public void setCompanyaccounting(String companyaccounting) {
		this.companyaccounting = companyaccounting;
	}
	public void setManaccounting(String manaccounting) {
		this.manaccounting = manaccounting;
	}
	public void setProjectaccounting(String projectaccounting) {
		this.projectaccounting = projectaccounting;
	}
	public void setGoodsccounting(String goodsccounting) {
		this.goodsccounting = goodsccounting;
	}
	public void setExt1flag(String ext1flag) {
		this.ext1flag = ext1flag;
	}
	public void setExt2flag(String ext2flag) {
		this.ext2flag = ext2flag;
	}
	public void setExt3flag(String ext3flag) {
		this.ext3flag = ext3flag;
	}
	public void setExt4flag(String ext4flag) {
		this.ext4flag = ext4flag;
	}
	public void setExt5flag(String ext5flag) {
		this.ext5flag = ext5flag;
	}
	public void setExt6flag(String ext6flag) {
		this.ext6flag = ext6flag;
	}
	
	
	
}
