/*
 * Sends voucher lifecycle events to listener classes registered by name. addVoucherSaveif records
 * each class name once, and each fire method walks the names in registration order, gets an
 * instance through getVoucherSaveIF and calls the matching VoucherSaveIF callback. A name whose
 * class cannot be loaded or created is skipped. An exception thrown by a listener reaches the
 * caller and stops the remaining listeners for that event. The static getVoucherMaster reads a
 * voucher header into a model and does not involve the listeners.
 */
package com.callebex.tfn.gl.server.voucherhelper.saveif;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.RecordTrunk;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Category;

public class VoucherSaveIFFacade {

	/**
	 * Class names in registration order, with no duplicates; listeners are called in this order.
	 */
	private Vector<String> vouchersaveIFCls = new Vector<String>();// VoucherSaveIF

	Category logger = Category.getInstance(VoucherSaveIFFacade.class);

	private VoucherSaveIFFacade() {
	}

	private static VoucherSaveIFFacade facade = null;

	/**
	 * Creates the single shared instance on first use; the lock keeps two threads from each
	 * creating one.
	 */
	public static synchronized VoucherSaveIFFacade getInstance() {
		if (facade == null) {
			facade = new VoucherSaveIFFacade();
		}
		return facade;
	}

	public void addVoucherSaveif(String classname) {
		// Holding the vector's lock makes the contains check and the add one step, so a name
		// registered from two threads at once is stored only once.
		synchronized (vouchersaveIFCls) {
			if (!vouchersaveIFCls.contains(classname)) {
				vouchersaveIFCls.add(classname);
			}
		}
	}

	public void fireBeforeModifyStatus(Connection con, String seqid, String command, TUserinfo userinfo) throws Exception {
		for (String clsname : vouchersaveIFCls) {
			VoucherSaveIF vouchersaveif = getVoucherSaveIF(clsname);
			if (vouchersaveif == null) {
				continue;
			}
			vouchersaveif.beforeModifyStatus(con, seqid, command, userinfo);
		}
	}

	/**
	 * Reads the nfn_voucher rows for seqid and marks every row as modified rather than new. A
	 * seqid with no rows gives an empty model.
	 */
	public static DBTableModel getVoucherMaster(Connection con, String seqid) throws Exception {
		SqlSelect select = new SqlSelect("nfn_voucher");
		select.column("*");
		select.where("seqid", seqid);
		ResultSet rs = null;
		try {
			rs = SqlapiFactory.getDefault().execSelect(con, select);
			DBTableModel dm = SqlapiFactory.getDefault().createFromRS(rs);
			for (int row = 0; row < dm.getRowCount(); row++) {
				dm.setdbStatus(row, DBTableModel.STATUS_MODIFIED);
			}
			return dm;
		} finally {
			if (rs != null) {
				rs.close();
				rs = null;
			}
		}
	}

	public void fireAfterSaveVoucher(Connection con, DBTableModel vouchermdm, Vector<RecordTrunk> results, TUserinfo userinfo)
			throws Exception {
		// vouchermdm只含有表头
		DBTableModel saveddm = vouchermdm.copyStruct();
		saveddm.getDataVector().addAll(results);
		for (String clsname : vouchersaveIFCls) {
			VoucherSaveIF vouchersaveif = getVoucherSaveIF(clsname);
			if (vouchersaveif == null) {
				continue;
			}
			vouchersaveif.afterSaveVoucher(con, vouchermdm, saveddm, userinfo);
		}
	}

	public void fireAfterSaveVoucher(Connection con, DBTableModel vouchermdm, DBTableModel saveddm, TUserinfo userinfo)
			throws Exception {
		for (String clsname : vouchersaveIFCls) {
			VoucherSaveIF vouchersaveif = getVoucherSaveIF(clsname);
			if (vouchersaveif == null) {
				continue;
			}
			vouchersaveif.afterSaveVoucher(con, vouchermdm, saveddm, userinfo);
		}
	}

	public void fireAfterSaveVoucherentry(Connection con, DBTableModel voucherddm, Vector<RecordTrunk> results, TUserinfo userinfo)
			throws Exception {
		// voucherddm只含有子表信息
		DBTableModel saveddm = voucherddm.copyStruct();
		saveddm.getDataVector().addAll(results);
		for (String clsname : vouchersaveIFCls) {
			VoucherSaveIF vouchersaveif = getVoucherSaveIF(clsname);
			if (vouchersaveif == null) {
				continue;
			}
			vouchersaveif.afterSaveVoucherentry(con, voucherddm, saveddm, userinfo);
		}
	}

	/**
	 * Sends the entry-deletion event for each dtlseqid stored under seqid, then the
	 * voucher-deletion event. If a listener throws during the entries, the voucher-level listeners
	 * are not called.
	 */
	public void fireBeforeDeleteVoucher(Connection con, String seqid, TUserinfo userinfo) throws Exception {
		// 先删除子表
		SqlSelect select = new SqlSelect("NFN_VOUCHERENTRY");
		select.column("dtlseqid");
		select.where("seqid", seqid);
		ResultSet rs = null;
		try {
			rs = SqlapiFactory.getDefault().execSelect(con, select);
			while (rs.next()) {
				String dtlseqid = rs.getString("dtlseqid");
				fireBeforeDeleteVoucherEntry(con, seqid, dtlseqid, userinfo);
			}
		} finally {
			if (rs != null) {
				rs.close();
				rs = null;
			}
		}
		// 删除主表
		for (String clsname : vouchersaveIFCls) {
			VoucherSaveIF vouchersaveif = getVoucherSaveIF(clsname);
			if (vouchersaveif == null) {
				continue;
			}
			vouchersaveif.beforeDeleteVoucher(con, seqid, userinfo);
		}
	}

	public void fireBeforeDeleteVoucherEntry(Connection con, String seqid, String dtlseqid, TUserinfo userinfo)
			throws Exception {
		for (String clsname : vouchersaveIFCls) {
			VoucherSaveIF vouchersaveif = getVoucherSaveIF(clsname);
			if (vouchersaveif == null) {
				continue;
			}
			vouchersaveif.beforeDeleteVoucherEntry(con, seqid, dtlseqid, userinfo);
		}
	}

	/**
	 * Listener instances keyed by class name. Each is created once and reused for every event.
	 */
	private Hashtable<String, VoucherSaveIF> cache = new Hashtable<String, VoucherSaveIF>();

	/**
	 * Creates the instance through the no-argument constructor. A class that fails to load or
	 * construct is logged and not cached, so each later event tries it again and logs again.
	 */
	private VoucherSaveIF getVoucherSaveIF(String clsname) {
		if (cache.containsKey(clsname)) {
			return cache.get(clsname);
		}
		try {
			Class cls = Class.forName(clsname);
			VoucherSaveIF ret = (VoucherSaveIF) cls.newInstance();
			cache.put(clsname, ret);
			return ret;
		} catch (ClassNotFoundException e) {
			logger.error("error", e);
		} catch (InstantiationException e) {
			logger.error("error", e);
		} catch (IllegalAccessException e) {
			logger.error("error", e);
		}
		return null;
	}

}
