/*
 * Mutable carrier of book settings. Callers fill it through setters, and BookBaseEditor.init
 * copies most of its values into editor fields. auxnames and auxids have no setters of their own
 * and are rebuilt from the auxiliary item table each time setAuxdm is called.
 */
package com.callebex.tfn.gl.client.book.accountbooks.bookbase;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.gl.client.book.BookAuxHelper;

/**
 * 总账、明细账 和 余额表接口的信息对象
 */
public class BookObject {
	/** 核算币种id **/
	String curid = null;

	/**
	 * orgdb, like conddm and accdb, is held here but is not among the values BookBaseEditor.init
	 * copies.
	 */
	DBTableModel orgdb = null;

	public String getCurid() {
		return curid;
	}

	public void setCurid(String curid) {
		this.curid = curid;
	}

	public String getComid() {
		return comid;
	}

	public void setComid(String comid) {
		this.comid = comid;
	}

	public String getAllid() {
		return allid;
	}

	public void setAllid(String allid) {
		this.allid = allid;
	}

	public DBTableModel getConddm() {
		return conddm;
	}

	public void setConddm(DBTableModel conddm) {
		this.conddm = conddm;
	}

	public DBTableModel getAuxdm() {
		return auxdm;
	}

	public void setAuxdm(DBTableModel auxdm) {
		// Storing the table also recomputes both column-name arrays through BookAuxHelper, so they
		// follow the last table passed in.
		this.auxdm = auxdm;
		/** 所有核算项目名称列 **/
		this.auxnames = BookAuxHelper.getAuxnameColumn(auxdm);
		/** 所有核算项目id列 **/
		this.auxids = BookAuxHelper.getAuxIDColumn(auxdm);
	}

	public DBTableModel getFmdm_com() {
		return fmdm_com;
	}

	public void setFmdm_com(DBTableModel fmdm_com) {
		this.fmdm_com = fmdm_com;
	}

	public DBTableModel getFmdm_cur() {
		return fmdm_cur;
	}

	public void setFmdm_cur(DBTableModel fmdm_cur) {
		this.fmdm_cur = fmdm_cur;
	}

	public int getQtyscale() {
		return qtyscale;
	}

	public void setQtyscale(int qtyscale) {
		this.qtyscale = qtyscale;
	}

	public String getDcparam() {
		return dcparam;
	}

	public void setDcparam(String dcparam) {
		this.dcparam = dcparam;
	}

	public String[] getAuxnames() {
		return auxnames;
	}

	public String[] getAuxids() {
		return auxids;
	}

	/** 综合核算id **/
	String allid = null;

	/** 单位上收核算id **/
	String comid = null;

	/** 搜索条件参数表 **/
	DBTableModel conddm = null;
	/** 数据库明细帐list **/
	DBTableModel accdb = null;

	/** 所有核算项目 **/
	DBTableModel auxdm = null;

	/** 核算单位 **/
	DBTableModel fmdm_com = null;

	/** 核算币种 **/
	DBTableModel fmdm_cur = null;

	/** 核算数量小数后位数 **/
	int qtyscale = 4;

	/** 借贷处理方式 **/
	String dcparam = "";

	/** 辅助核算代码列名列表 **/
	String auxnames[] = null;

	/** 辅助核算ID列名列表 **/
	String auxids[] = null;

	/**
	 * Plain accessors for the source tables; no copy is made, so callers share the same
	 * DBTableModel instances.
	 */
	public DBTableModel getOrgdb() {
		return orgdb;
	}

	public void setOrgdb(DBTableModel orgdb) {
		this.orgdb = orgdb;
	}

	public DBTableModel getAccdb() {
		return accdb;
	}

	public void setAccdb(DBTableModel accdb) {
		this.accdb = accdb;
	}
}
