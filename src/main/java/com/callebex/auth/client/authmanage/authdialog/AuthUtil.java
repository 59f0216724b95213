/*
 * Loads authorization settings and lookup data from the server for the authorization dialog and
 * reshapes them into table models. loadGroupAuthData fetches every stored authorization item for
 * the current source, source id and account set held by AuthPanelFactory into groupAuthDBModel,
 * then splitAuthDBModel copies the rows of one module or data-authorization kind into its own
 * static model. loadCompanyData does the same for units, filling companyDbmodel and splitting it
 * into outside units or own units. getOperatorAuthDbmodel and getDataAuthDbmodel go the other way
 * and turn the checked rows of a BaseAuthTable into rows for saving. All models sit in static
 * fields shared by every caller, so a split or init method reads whatever the last load stored,
 * and clear drops them all.
 */
package com.callebex.auth.client.authmanage.authdialog;

import com.callebex.auth.client.authmanage.authdialog.authbase.BaseAuthTable;
import com.callebex.auth.client.authmanage.authdialog.authdbmodel.GroupauthDbmodel;
import com.callebex.auth.client.authmanage.authdialog.authdbmodel.OperateauthDbmodel;
import com.callebex.auth.client.authmanage.authdialog.dataauth.company.CompanyDBModel;
import com.callebex.auth.client.authmanage.authdialog.dataauth.dept.DeptDBModel;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.bireport.BiReportHlper;

import org.apache.log4j.Category;

/**
 * All members are static, so the model fields act as one shared cache: each load or init call
 * replaces the field it writes, and a later call for the same section overwrites the model a
 * caller may still hold.
 */
public class AuthUtil {

	/**
	 * Receives the stack traces of exceptions raised by the server calls below; the user sees only
	 * the message text.
	 */
	static Category logger = Category.getInstance(AuthUtil.class);

	/**
	 * Raw reply of the last authorization query. Every init method below reads this field, so
	 * loadGroupAuthData must have filled it first.
	 */
	public static DBTableModel groupAuthDBModel;

	/**
	 * Views of groupAuthDBModel for one module each. Each init method assigns a new model here
	 * rather than appending, so repeated calls do not pile up rows.
	 */
	public static DBTableModel operateSysAuthDBModel;
	
	public static DBTableModel operateGlAuthDBModel;

	public static DBTableModel operateFaAuthDBModel;	

	public static DBTableModel operateCmAuthDBModel;

	public static DBTableModel operateCgAuthDBModel;

	public static DBTableModel operateXsAuthDBModel;

	public static DBTableModel operateStAuthDBModel;

	public static DBTableModel operateSsAuthDBModel;

	public static DBTableModel operateSkAuthDBModel;

	/**
	 * Views for data authorization, where each row pairs one authorization name with one granted
	 * code in authitemvalue.
	 */
	public static DBTableModel accountAuthDBModel;

	public static DBTableModel deptAuthDBModel;

	public static DBTableModel goodsAuthDBModel;

	public static DBTableModel projectAuthDBModel;

	public static DBTableModel empAuthDBModel;

	public static DBTableModel companyAuthDBModel;

	/**
	 * Rows for the labels "财务报表授权" and "管理报表授权", built by exact name match like the other data
	 * views.
	 */
	public static DBTableModel reportAuthDBModel;

	public static DBTableModel managerreportAuthDBModel;

	/**
	 * Every unit returned by the unit query; the source that splitCompanyFromCompanyDBModel and
	 * splitDeptFromCompanyDBModel read.
	 */
	public static DBTableModel companyDbmodel;

	/**
	 * Units whose selfflag is "1", rebuilt on each department split.
	 */
	public static DBTableModel deptDbmodel;

	/**
	 * Units that are not flagged as own, or that are also flagged as customer or supplier.
	 */
	public static DBTableModel othercompanyDbmodel;

	/**
	 * Built by the same prefix filter as the other module views, for "报表分析" and "生产管理".
	 */
	public static DBTableModel operateAlsAuthDBModel;
	
	public static DBTableModel operateScAuthDBModel;
	
	/**
	 * Sets every cached model to null, including the raw groupAuthDBModel and companyDbmodel, so
	 * the load methods must run again before any split or init method, which read those two fields
	 * without checking them.
	 */
	public static void clear() {
		groupAuthDBModel = null;

		operateSysAuthDBModel = null;
		
		operateGlAuthDBModel = null;

		operateFaAuthDBModel = null;
		
		operateCmAuthDBModel = null;

		operateCgAuthDBModel = null;

		operateXsAuthDBModel = null;

		operateStAuthDBModel = null;

		operateSsAuthDBModel = null;

		operateSkAuthDBModel = null;

		accountAuthDBModel = null;

		deptAuthDBModel = null;

		empAuthDBModel = null;

		companyAuthDBModel = null;

		goodsAuthDBModel = null;

		projectAuthDBModel = null;

		reportAuthDBModel = null;

		managerreportAuthDBModel = null;

		companyDbmodel = null;

		deptDbmodel = null;

		othercompanyDbmodel = null;
		
		operateAlsAuthDBModel = null;
		
		operateScAuthDBModel = null;
	}
	
	/**
	 * Returns null without contacting the server when the account set id or source id is null or
	 * empty. Otherwise it sends one request with source, source id and account set id, stores the
	 * reply's data in groupAuthDBModel and returns the part that splitAuthDBModel picks for
	 * authitemname.
	 */
	public static DBTableModel loadGroupAuthData(String authitemname) {
		String sourceid = "";
		String source = AuthPanelFactory.getInstance().getSource();
		sourceid = AuthPanelFactory.getInstance().getSourceid();
		String accountsetid = AuthPanelFactory.getInstance().getAccountsetid();
		// Only the account set id and the source id are checked here; source is sent as it is.
		if (accountsetid == null || "".equals(accountsetid))
			return null;
		if (sourceid == null || sourceid.length() == 0) {
			return null;
		}
		// The command string names the server operation and must match the server exactly.
		ClientRequest req = new ClientRequest("SYS:查询设置的操作授权");
		ParamCommand pcmd = new ParamCommand();
		pcmd.addParam("source", source);
		pcmd.addParam("sourceid", sourceid);
		pcmd.addParam("accountsetid", accountsetid);
		req.addCommand(pcmd);
		try {
			ServerResponse resp = SendHelper.sendRequest(req);
			String respcmd = resp.getCommand();
			// Any reply whose command text does not begin with "+OK" counts as a failure: the text
			// is shown to the user and echoed to stderr, and groupAuthDBModel keeps its previous
			// contents.
			if (!respcmd.startsWith("+OK")) {
				ErrorManager.showError(respcmd);
				System.err.print("error" + respcmd);
				return null;
			}
			// The data is read from command index 1 and cast to DataCommand, so a successful reply
			// must carry it in that place.
			DataCommand dcmd = (DataCommand) resp.commandAt(1);
			groupAuthDBModel = dcmd.getDbmodel();

		} catch (Exception e) {
			// After an exception the error is shown and null is returned.
			logger.error("error", e);
			ErrorManager.showError(e.getMessage());
			return null;
		}

		// The field is passed in, so the split works on the rows just loaded.
		return splitAuthDBModel(authitemname, groupAuthDBModel);
	}

	/**
	 * Unlike loadGroupAuthData, the account set id is not checked before sending. Returns null
	 * after an error reply or exception, and also when companyFlag is neither of the two labels
	 * splitCompanyClassDBModel knows; in that last case companyDbmodel is still updated.
	 */
	public static DBTableModel loadCompanyData(String companyFlag) {

		ClientRequest req = new ClientRequest("SYS:查询所有单位信息");
		ParamCommand pcmd = new ParamCommand();
		pcmd.addParam("accountsetid", AuthPanelFactory.getInstance()
				.getAccountsetid());
		req.addCommand(pcmd);
		try {
			ServerResponse resp = SendHelper.sendRequest(req);
			String respcmd = resp.getCommand();
			if (!respcmd.startsWith("+OK")) {
				ErrorManager.showError(respcmd);
				System.err.print("error" + respcmd);
				return null;
			}
			// As in loadGroupAuthData, the rows are expected in a DataCommand at index 1 of the
			// reply.
			DataCommand dcmd = (DataCommand) resp.commandAt(1);
			companyDbmodel = dcmd.getDbmodel();

		} catch (Exception e) {
			logger.error("error", e);
			ErrorManager.showError(e.getMessage());
			return null;
		}
		return splitCompanyClassDBModel(companyFlag);
	}

	/**
	 * The table name "managerreport" is read through BiReportHlper.listReport for the current
	 * account set; any other name runs a remote select on that table filtered by accountsetid and
	 * sorted ascending by ordercode. tablename must not be null.
	 */
	public static DBTableModel loadDataDBmodel(String tablename,
			String ordercode) {
		DBTableModel dm = null;
		String accountsetid = AuthPanelFactory.getInstance().getAccountsetid();
		if (tablename.equals("managerreport")) {
			dm = BiReportHlper.listReport(false,accountsetid);
		} else {
			RemoteSelectHelper rsh = new RemoteSelectHelper(tablename);
			rsh.addparam("accountsetid",accountsetid);
			rsh.orderAsc(ordercode);
			try {
				dm = rsh.select();
			} catch (Exception e) {
				logger.error("error", e);
				CMessageDialog.infoMessage("提示", e.getMessage());
			}			

		}
		return dm;
	}

	/**
	 * The two labels are the same ones splitAuthDBModel uses for unit and department data
	 * authorization, so the lists line up with the stored items of the same name. Any other flag
	 * yields null.
	 */
	private static DBTableModel splitCompanyClassDBModel(String companyFlag) {
		if (companyFlag.equals("按单位编码授权")) {
			splitCompanyFromCompanyDBModel();
			return othercompanyDbmodel;
		} else if (companyFlag.equals("按部门编码授权")) {
			splitDeptFromCompanyDBModel();
			return deptDbmodel;
		} else {
			return null;
		}

	}

	/**
	 * Builds a new CompanyDBModel from companyDbmodel. A row is kept when selfflag is not "1", or
	 * when it is also a customer or supplier. Example: selfflag "1", customflag "0", supplyflag
	 * "0" is dropped; selfflag "1", customflag "1" is kept with customflag "1"; selfflag "0" is
	 * kept whatever the other flags.
	 */
	private static void splitCompanyFromCompanyDBModel() {
		othercompanyDbmodel = new CompanyDBModel();
		int r;
		for (int i = 0; i < companyDbmodel.getRowCount(); i++) {

			String customflag = companyDbmodel.getItemValue(i, "customflag");
			String supplyflag = companyDbmodel.getItemValue(i, "supplyflag");
			String selfflag = companyDbmodel.getItemValue(i, "selfflag");
			// For rows whose selfflag is not "1" the right side is not evaluated, but lines
			// further down still call equals on customflag and supplyflag for every kept row, so
			// both columns must be non-null there.
			if (!"1".equals(selfflag)
					|| (customflag.equals("1") || supplyflag.equals("1")) ) {
				// The row count is read before appendRow, so r is the index of the row about to be
				// added.
				r = othercompanyDbmodel.getRowCount();
				othercompanyDbmodel.appendRow();
				othercompanyDbmodel.setItemValue(r, "COMPANYNAME",
						companyDbmodel.getItemValue(i, "COMPANYNAME"));
				othercompanyDbmodel.setItemValue(r, "COMPANYCODE",
						companyDbmodel.getItemValue(i, "COMPANYCODE"));

				// Only a "1" is copied; otherwise the flag columns keep the new row's default
				// value.
				if (customflag.equals("1")) {
					othercompanyDbmodel.setItemValue(r, "customflag", "1");
				}
				if (supplyflag.equals("1")) {
					othercompanyDbmodel.setItemValue(r, "supplyflag", "1");
				}
			}

		}
	}

	/**
	 * Keeps only rows with selfflag "1" and copies their name and code. An own unit that is also a
	 * customer or supplier therefore shows up in both the unit list and this list.
	 */
	private static void splitDeptFromCompanyDBModel() {
		deptDbmodel = new DeptDBModel();
		int r;
		for (int i = 0; i < companyDbmodel.getRowCount(); i++) {

			String selfflag = companyDbmodel.getItemValue(i, "selfflag");
			if ("1".equals(selfflag)) {
				r = deptDbmodel.getRowCount();
				deptDbmodel.appendRow();
				deptDbmodel.setItemValue(r, "COMPANYNAME", companyDbmodel
						.getItemValue(i, "COMPANYNAME"));
				deptDbmodel.setItemValue(r, "COMPANYCODE", companyDbmodel
						.getItemValue(i, "COMPANYCODE"));
			}
		}
	}

	/**
	 * Dispatches on the exact label. "操作授权" returns the whole loaded model unchanged, module
	 * labels build a filtered view and return it, and any unknown label returns null. The init
	 * methods read the static field, not this parameter; the two are the same object when called
	 * from loadGroupAuthData.
	 */
	private static DBTableModel splitAuthDBModel(String authitemname,
			DBTableModel groupAuthDBModel) {
		if (authitemname.equals("操作授权")) {
			return groupAuthDBModel;
		} else if (authitemname.equals("基础数据")) {
			initOperateSysAuthDBModel();
			return operateSysAuthDBModel;
		} else if (authitemname.equals("总账系统")) {
			initOperateGlAuthDBModel();
			return operateGlAuthDBModel;
		} else if (authitemname.equals("固定资产")) {
			initOperateFaAuthDBModel();
			return operateFaAuthDBModel;
		} else if (authitemname.equals("出纳管理")) {
			initOperateCmAuthDBModel();
			return operateCmAuthDBModel;
		} else if (authitemname.equals("采购管理")) {
			initOperateCgAuthDBModel();
			return operateCgAuthDBModel;
		} else if (authitemname.equals("销售管理")) {
			initOperateXsAuthDBModel();
			return operateXsAuthDBModel;
		} else if (authitemname.equals("仓库管理")) {
			initOperateStAuthDBModel();
			return operateStAuthDBModel;
		} else if (authitemname.equals("应收应付")) {
			initOperateSsAuthDBModel();
			return operateSsAuthDBModel;
		} else if (authitemname.equals("存货核算")) {
			initOperateSkAuthDBModel();
			return operateSkAuthDBModel;
		} else if (authitemname.equals("按科目编码授权")) {
			initAccountAuthDBModel();
			return accountAuthDBModel;
		} else if (authitemname.equals("按单位编码授权")) {
			initCompanyAuthDBModel();
			return companyAuthDBModel;
		} else if (authitemname.equals("按部门编码授权")) {
			initDeptAuthDBModel();
			return deptAuthDBModel;
		} else if (authitemname.equals("按职员编码授权")) {
			initEmpAuthDBModel();
			return empAuthDBModel;
		} else if (authitemname.equals("按货品编码授权")) {
			initGoodsAuthDBModel();
			return goodsAuthDBModel;
		} else if (authitemname.equals("按项目编码授权")) {
			initProjectAuthDBModel();
			return projectAuthDBModel;
		} else if (authitemname.equals("财务报表授权")){
			initReportAuthDBModel();
			return reportAuthDBModel;
		}else if (authitemname.equals("管理报表授权")){
			initManReportAuthDBModel();
			return managerreportAuthDBModel;
		}else if (authitemname.equals("报表分析")) {
			initOperateAlsAuthDBModel();
			return operateAlsAuthDBModel;
		} else if (authitemname.equals("生产管理")) {
			initOperateScAuthDBModel();
			return operateScAuthDBModel;
		} else {
			return null;
		}
	}

	/**
	 * Pattern shared by every module view: the model class depends on source ("1" gives
	 * OperateauthDbmodel, anything else GroupauthDbmodel). Then each stored row whose name starts
	 * with the module label and also contains ".能否" is copied with its name, value, owner column,
	 * seqid and accountsetid. Example: "基础数据.能否x" is copied, while a bare "基础数据" or a name of
	 * another module is not.
	 */
	private static void initOperateSysAuthDBModel() {
		int i;
		int r;
		String source = AuthPanelFactory.getInstance().getSource();
		String colname = AuthPanelFactory.getInstance().getColname();
		// source must not be null here, since equals is called on it.
		if (source.equals("1"))
			operateSysAuthDBModel = new OperateauthDbmodel();
		else
			operateSysAuthDBModel = new GroupauthDbmodel();

		for (i = 0; i < groupAuthDBModel.getRowCount(); i++) {
			String authitemname = groupAuthDBModel
					.getItemValue(i, "authitemname");

			if (authitemname.startsWith("基础数据")) {
				String str = ".能否";

				// The prefix already matched, so ".能否" cannot sit at index 0; the test just needs
				// it somewhere in the name.
				if (authitemname.indexOf(str) > 0) {

					{
						r = operateSysAuthDBModel.getRowCount();
						operateSysAuthDBModel.appendRow();
						operateSysAuthDBModel.setItemValue(r, "authitemname",
								authitemname);
						operateSysAuthDBModel.setItemValue(r, "authitemvalue",
								groupAuthDBModel.getItemValue(i,
										"authitemvalue"));
						// colname comes from AuthPanelFactory and names the column that holds the
						// owner id, the same column getOperatorAuthDbmodel fills with sourceid.
						operateSysAuthDBModel
								.setItemValue(r, colname, groupAuthDBModel
										.getItemValue(i, colname));
						operateSysAuthDBModel.setItemValue(r, "seqid",
								groupAuthDBModel.getItemValue(i, "seqid"));
						operateSysAuthDBModel.setItemValue(r, "accountsetid",
								groupAuthDBModel.getItemValue(i, "accountsetid"));
						// Copied rows are marked saved so they read as unchanged. In
						// getOperatorAuthDbmodel the first loop skips saved table rows, so only
						// rows the user changes are written back.
						operateSysAuthDBModel.setdbStatus(r, DBTableModel.STATUS_SAVED);
					}
				}
			}

		}
	}
	
	/**
	 * Same filter as initOperateSysAuthDBModel for names starting with "总账系统", into
	 * operateGlAuthDBModel.
	 */
	private static void initOperateGlAuthDBModel() {
		int i;
		int r;
		String source = AuthPanelFactory.getInstance().getSource();
		String colname = AuthPanelFactory.getInstance().getColname();
		if (source.equals("1"))
			operateGlAuthDBModel = new OperateauthDbmodel();
		else
			operateGlAuthDBModel = new GroupauthDbmodel();

		for (i = 0; i < groupAuthDBModel.getRowCount(); i++) {
			String authitemname = groupAuthDBModel
					.getItemValue(i, "authitemname");

			if (authitemname.startsWith("总账系统")) {
				String str = ".能否";

				if (authitemname.indexOf(str) > 0) {

					{
						r = operateGlAuthDBModel.getRowCount();
						operateGlAuthDBModel.appendRow();
						operateGlAuthDBModel.setItemValue(r, "authitemname",
								authitemname);
						operateGlAuthDBModel.setItemValue(r, "authitemvalue",
								groupAuthDBModel.getItemValue(i,
										"authitemvalue"));
						operateGlAuthDBModel
								.setItemValue(r, colname, groupAuthDBModel
										.getItemValue(i, colname));
						operateGlAuthDBModel.setItemValue(r, "seqid",
								groupAuthDBModel.getItemValue(i, "seqid"));
						operateGlAuthDBModel.setItemValue(r, "accountsetid",
								groupAuthDBModel.getItemValue(i, "accountsetid"));
						operateGlAuthDBModel.setdbStatus(r, DBTableModel.STATUS_SAVED);
					}
				}
			}

		}
	}	
	
	/**
	 * Same filter as initOperateSysAuthDBModel for names starting with "固定资产", into
	 * operateFaAuthDBModel.
	 */
	private static void initOperateFaAuthDBModel() {
		int i;
		int r;
		String source = AuthPanelFactory.getInstance().getSource();
		String colname = AuthPanelFactory.getInstance().getColname();
		if (source.equals("1"))
			operateFaAuthDBModel = new OperateauthDbmodel();
		else
			operateFaAuthDBModel = new GroupauthDbmodel();

		for (i = 0; i < groupAuthDBModel.getRowCount(); i++) {
			String authitemname = groupAuthDBModel
					.getItemValue(i, "authitemname");

			if (authitemname.startsWith("固定资产")) {
				String str = ".能否";

				if (authitemname.indexOf(str) > 0) {

					{
						r = operateFaAuthDBModel.getRowCount();
						operateFaAuthDBModel.appendRow();
						operateFaAuthDBModel.setItemValue(r, "authitemname",
								authitemname);
						operateFaAuthDBModel.setItemValue(r, "authitemvalue",
								groupAuthDBModel.getItemValue(i,
										"authitemvalue"));
						operateFaAuthDBModel
								.setItemValue(r, colname, groupAuthDBModel
										.getItemValue(i, colname));
						operateFaAuthDBModel.setItemValue(r, "seqid",
								groupAuthDBModel.getItemValue(i, "seqid"));
						operateFaAuthDBModel.setItemValue(r, "accountsetid",
								groupAuthDBModel.getItemValue(i, "accountsetid"));
						operateFaAuthDBModel.setdbStatus(r, DBTableModel.STATUS_SAVED);
					}
				}
			}

		}
	}
	
	
	/**
	 * Same filter as initOperateSysAuthDBModel for names starting with "出纳管理", into
	 * operateCmAuthDBModel.
	 */
	private static void initOperateCmAuthDBModel() {
		int i;
		int r;
		String source = AuthPanelFactory.getInstance().getSource();
		String colname = AuthPanelFactory.getInstance().getColname();
		if (source.equals("1"))
			operateCmAuthDBModel = new OperateauthDbmodel();
		else
			operateCmAuthDBModel = new GroupauthDbmodel();

		for (i = 0; i < groupAuthDBModel.getRowCount(); i++) {
			String authitemname = groupAuthDBModel
					.getItemValue(i, "authitemname");

			if (authitemname.startsWith("出纳管理")) {
				String str = ".能否";

				if (authitemname.indexOf(str) > 0) {

					{
						r = operateCmAuthDBModel.getRowCount();
						operateCmAuthDBModel.appendRow();
						operateCmAuthDBModel.setItemValue(r, "authitemname",
								authitemname);
						operateCmAuthDBModel.setItemValue(r, "authitemvalue",
								groupAuthDBModel.getItemValue(i,
										"authitemvalue"));
						operateCmAuthDBModel
								.setItemValue(r, colname, groupAuthDBModel
										.getItemValue(i, colname));
						operateCmAuthDBModel.setItemValue(r, "seqid",
								groupAuthDBModel.getItemValue(i, "seqid"));
						operateCmAuthDBModel.setItemValue(r, "accountsetid",
								groupAuthDBModel.getItemValue(i, "accountsetid"));
						operateCmAuthDBModel.setdbStatus(r, DBTableModel.STATUS_SAVED);
					}
				}
			}

		}
	}

	/**
	 * Same filter as initOperateSysAuthDBModel for names starting with "采购管理", into
	 * operateCgAuthDBModel.
	 */
	private static void initOperateCgAuthDBModel() {
		int i;
		int r;
		String source = AuthPanelFactory.getInstance().getSource();
		String colname = AuthPanelFactory.getInstance().getColname();
		if (source.equals("1"))
			operateCgAuthDBModel = new OperateauthDbmodel();
		else
			operateCgAuthDBModel = new GroupauthDbmodel();

		for (i = 0; i < groupAuthDBModel.getRowCount(); i++) {
			String authitemname = groupAuthDBModel
					.getItemValue(i, "authitemname");

			if (authitemname.startsWith("采购管理")) {
				String str = ".能否";

				if (authitemname.indexOf(str) > 0) {

					{
						r = operateCgAuthDBModel.getRowCount();
						operateCgAuthDBModel.appendRow();
						operateCgAuthDBModel.setItemValue(r, "authitemname",
								authitemname);
						operateCgAuthDBModel.setItemValue(r, "authitemvalue",
								groupAuthDBModel.getItemValue(i,
										"authitemvalue"));
						operateCgAuthDBModel
								.setItemValue(r, colname, groupAuthDBModel
										.getItemValue(i, colname));
						operateCgAuthDBModel.setItemValue(r, "seqid",
								groupAuthDBModel.getItemValue(i, "seqid"));
						operateCgAuthDBModel.setItemValue(r, "accountsetid",
								groupAuthDBModel.getItemValue(i, "accountsetid"));
						operateCgAuthDBModel.setdbStatus(r, DBTableModel.STATUS_SAVED);
					}
				}
			}

		}
	}

	/**
	 * Same filter as initOperateSysAuthDBModel for names starting with "销售管理", into
	 * operateXsAuthDBModel.
	 */
	private static void initOperateXsAuthDBModel() {
		int i;
		int r;
		String source = AuthPanelFactory.getInstance().getSource();
		String colname = AuthPanelFactory.getInstance().getColname();
		if (source.equals("1"))
			operateXsAuthDBModel = new OperateauthDbmodel();
		else
			operateXsAuthDBModel = new GroupauthDbmodel();

		for (i = 0; i < groupAuthDBModel.getRowCount(); i++) {
			String authitemname = groupAuthDBModel
					.getItemValue(i, "authitemname");

			if (authitemname.startsWith("销售管理")) {
				String str = ".能否";

				if (authitemname.indexOf(str) > 0) {

					{
						r = operateXsAuthDBModel.getRowCount();
						operateXsAuthDBModel.appendRow();
						operateXsAuthDBModel.setItemValue(r, "authitemname",
								authitemname);
						operateXsAuthDBModel.setItemValue(r, "authitemvalue",
								groupAuthDBModel.getItemValue(i,
										"authitemvalue"));
						operateXsAuthDBModel
								.setItemValue(r, colname, groupAuthDBModel
										.getItemValue(i, colname));
						operateXsAuthDBModel.setItemValue(r, "seqid",
								groupAuthDBModel.getItemValue(i, "seqid"));
						operateXsAuthDBModel.setItemValue(r, "accountsetid",
								groupAuthDBModel.getItemValue(i, "accountsetid"));
						operateXsAuthDBModel.setdbStatus(r, DBTableModel.STATUS_SAVED);
					}
				}
			}

		}
	}
	
	/**
	 * Same filter as initOperateSysAuthDBModel for names starting with "生产管理", into
	 * operateScAuthDBModel.
	 */
	private static void initOperateScAuthDBModel() {
		int i;
		int r;
		String source = AuthPanelFactory.getInstance().getSource();
		String colname = AuthPanelFactory.getInstance().getColname();
		if (source.equals("1"))
			operateScAuthDBModel = new OperateauthDbmodel();
		else
			operateScAuthDBModel = new GroupauthDbmodel();

		for (i = 0; i < groupAuthDBModel.getRowCount(); i++) {
			String authitemname = groupAuthDBModel
					.getItemValue(i, "authitemname");

			if (authitemname.startsWith("生产管理")) {
				String str = ".能否";

				if (authitemname.indexOf(str) > 0) {

					{
						r = operateScAuthDBModel.getRowCount();
						operateScAuthDBModel.appendRow();
						operateScAuthDBModel.setItemValue(r, "authitemname",
								authitemname);
						operateScAuthDBModel.setItemValue(r, "authitemvalue",
								groupAuthDBModel.getItemValue(i,
										"authitemvalue"));
						operateScAuthDBModel
								.setItemValue(r, colname, groupAuthDBModel
										.getItemValue(i, colname));
						operateScAuthDBModel.setItemValue(r, "seqid",
								groupAuthDBModel.getItemValue(i, "seqid"));
						operateScAuthDBModel.setItemValue(r, "accountsetid",
								groupAuthDBModel.getItemValue(i, "accountsetid"));
						operateScAuthDBModel.setdbStatus(r, DBTableModel.STATUS_SAVED);
					}
				}
			}

		}
	}

	/**
	 * Same filter as initOperateSysAuthDBModel for names starting with "仓库管理", into
	 * operateStAuthDBModel.
	 */
	private static void initOperateStAuthDBModel() {
		int i;
		int r;
		String source = AuthPanelFactory.getInstance().getSource();
		String colname = AuthPanelFactory.getInstance().getColname();
		if (source.equals("1"))
			operateStAuthDBModel = new OperateauthDbmodel();
		else
			operateStAuthDBModel = new GroupauthDbmodel();

		for (i = 0; i < groupAuthDBModel.getRowCount(); i++) {
			String authitemname = groupAuthDBModel
					.getItemValue(i, "authitemname");

			if (authitemname.startsWith("仓库管理")) {
				String str = ".能否";

				if (authitemname.indexOf(str) > 0) {

					{
						r = operateStAuthDBModel.getRowCount();
						operateStAuthDBModel.appendRow();
						operateStAuthDBModel.setItemValue(r, "authitemname",
								authitemname);
						operateStAuthDBModel.setItemValue(r, "authitemvalue",
								groupAuthDBModel.getItemValue(i,
										"authitemvalue"));
						operateStAuthDBModel
								.setItemValue(r, colname, groupAuthDBModel
										.getItemValue(i, colname));
						operateStAuthDBModel.setItemValue(r, "seqid",
								groupAuthDBModel.getItemValue(i, "seqid"));
						operateStAuthDBModel.setItemValue(r, "accountsetid",
								groupAuthDBModel.getItemValue(i, "accountsetid"));
						operateStAuthDBModel.setdbStatus(r, DBTableModel.STATUS_SAVED);
					}
				}
			}
		}
	}

	/**
	 * Same filter as initOperateSysAuthDBModel for names starting with "应收应付", into
	 * operateSsAuthDBModel.
	 */
	private static void initOperateSsAuthDBModel() {
		int i;
		int r;
		String source = AuthPanelFactory.getInstance().getSource();
		String colname = AuthPanelFactory.getInstance().getColname();
		if (source.equals("1"))
			operateSsAuthDBModel = new OperateauthDbmodel();
		else
			operateSsAuthDBModel = new GroupauthDbmodel();

		for (i = 0; i < groupAuthDBModel.getRowCount(); i++) {
			String authitemname = groupAuthDBModel
					.getItemValue(i, "authitemname");

			if (authitemname.startsWith("应收应付")) {
				String str = ".能否";

				if (authitemname.indexOf(str) > 0) {

					{
						r = operateSsAuthDBModel.getRowCount();
						operateSsAuthDBModel.appendRow();
						operateSsAuthDBModel.setItemValue(r, "authitemname",
								authitemname);
						operateSsAuthDBModel.setItemValue(r, "authitemvalue",
								groupAuthDBModel.getItemValue(i,
										"authitemvalue"));
						operateSsAuthDBModel
								.setItemValue(r, colname, groupAuthDBModel
										.getItemValue(i, colname));
						operateSsAuthDBModel.setItemValue(r, "seqid",
								groupAuthDBModel.getItemValue(i, "seqid"));
						operateSsAuthDBModel.setItemValue(r, "accountsetid",
								groupAuthDBModel.getItemValue(i, "accountsetid"));
						operateSsAuthDBModel.setdbStatus(r, DBTableModel.STATUS_SAVED);
					}
				}
			}
		}
	}

	/**
	 * Same filter as initOperateSysAuthDBModel for names starting with "存货核算", into
	 * operateSkAuthDBModel.
	 */
	private static void initOperateSkAuthDBModel() {
		int i;
		int r;
		String source = AuthPanelFactory.getInstance().getSource();
		String colname = AuthPanelFactory.getInstance().getColname();
		if (source.equals("1"))
			operateSkAuthDBModel = new OperateauthDbmodel();
		else
			operateSkAuthDBModel = new GroupauthDbmodel();

		for (i = 0; i < groupAuthDBModel.getRowCount(); i++) {
			String authitemname = groupAuthDBModel
					.getItemValue(i, "authitemname");

			if (authitemname.startsWith("存货核算")) {
				String str = ".能否";

				if (authitemname.indexOf(str) > 0) {

					{
						r = operateSkAuthDBModel.getRowCount();
						operateSkAuthDBModel.appendRow();
						operateSkAuthDBModel.setItemValue(r, "authitemname",
								authitemname);
						operateSkAuthDBModel.setItemValue(r, "authitemvalue",
								groupAuthDBModel.getItemValue(i,
										"authitemvalue"));
						operateSkAuthDBModel
								.setItemValue(r, colname, groupAuthDBModel
										.getItemValue(i, colname));
						operateSkAuthDBModel.setItemValue(r, "seqid",
								groupAuthDBModel.getItemValue(i, "seqid"));
						operateSkAuthDBModel.setItemValue(r, "accountsetid",
								groupAuthDBModel.getItemValue(i, "accountsetid"));
						operateSkAuthDBModel.setdbStatus(r, DBTableModel.STATUS_SAVED);
					}
				}
			}

		}
	}

	/**
	 * Data-view pattern: the name must equal the label exactly, and several rows are expected, one
	 * per granted code in authitemvalue, as written by getDataAuthDbmodel. Only name, value and
	 * owner column are copied. Unlike the module views, seqid and accountsetid are not copied and
	 * no row status is set.
	 */
	private static void initAccountAuthDBModel() {
		int i;
		int r;
		String source = AuthPanelFactory.getInstance().getSource();
		String colname = AuthPanelFactory.getInstance().getColname();
		if (source.equals("1"))
			accountAuthDBModel = new OperateauthDbmodel();
		else
			accountAuthDBModel = new GroupauthDbmodel();

		for (i = 0; i < groupAuthDBModel.getRowCount(); i++) {
			String authitemname = groupAuthDBModel
					.getItemValue(i, "authitemname");

			if ("按科目编码授权".equals(authitemname)) {

				{
					r = accountAuthDBModel.getRowCount();
					accountAuthDBModel.appendRow();
					accountAuthDBModel.setItemValue(r, "authitemname",
							authitemname);
					accountAuthDBModel.setItemValue(r, "authitemvalue",
							groupAuthDBModel.getItemValue(i, "authitemvalue"));
					accountAuthDBModel.setItemValue(r, colname,
							groupAuthDBModel.getItemValue(i, colname));

				}
			}

		}
	}

	/**
	 * Same exact-name copy as initAccountAuthDBModel for "按单位编码授权", into companyAuthDBModel.
	 */
	private static void initCompanyAuthDBModel() {
		int i;
		int r;
		String source = AuthPanelFactory.getInstance().getSource();
		String colname = AuthPanelFactory.getInstance().getColname();
		if (source.equals("1"))
			companyAuthDBModel = new OperateauthDbmodel();
		else
			companyAuthDBModel = new GroupauthDbmodel();

		for (i = 0; i < groupAuthDBModel.getRowCount(); i++) {
			String authitemname = groupAuthDBModel
					.getItemValue(i, "authitemname");

			if ("按单位编码授权".equals(authitemname)) {

				{
					r = companyAuthDBModel.getRowCount();
					companyAuthDBModel.appendRow();
					companyAuthDBModel.setItemValue(r, "authitemname",
							authitemname);
					companyAuthDBModel.setItemValue(r, "authitemvalue",
							groupAuthDBModel.getItemValue(i, "authitemvalue"));
					companyAuthDBModel.setItemValue(r, colname,
							groupAuthDBModel.getItemValue(i, colname));
				}
			}
		}
	}

	/**
	 * Same exact-name copy as initAccountAuthDBModel for "按部门编码授权", into deptAuthDBModel.
	 */
	private static void initDeptAuthDBModel() {
		int i;
		int r;
		String source = AuthPanelFactory.getInstance().getSource();
		String colname = AuthPanelFactory.getInstance().getColname();
		if (source.equals("1"))
			deptAuthDBModel = new OperateauthDbmodel();
		else
			deptAuthDBModel = new GroupauthDbmodel();

		for (i = 0; i < groupAuthDBModel.getRowCount(); i++) {
			String authitemname = groupAuthDBModel
					.getItemValue(i, "authitemname");

			if ("按部门编码授权".equals(authitemname)) {

				{
					r = deptAuthDBModel.getRowCount();
					deptAuthDBModel.appendRow();
					deptAuthDBModel.setItemValue(r, "authitemname", authitemname);
					deptAuthDBModel.setItemValue(r, "authitemvalue",
							groupAuthDBModel.getItemValue(i, "authitemvalue"));
					deptAuthDBModel.setItemValue(r, colname, groupAuthDBModel
							.getItemValue(i, colname));

				}
			}
		}
	}

	/**
	 * Same exact-name copy as initAccountAuthDBModel for "按职员编码授权", into empAuthDBModel.
	 */
	private static void initEmpAuthDBModel() {
		int i;
		int r;
		String source = AuthPanelFactory.getInstance().getSource();
		String colname = AuthPanelFactory.getInstance().getColname();
		if (source.equals("1"))
			empAuthDBModel = new OperateauthDbmodel();
		else
			empAuthDBModel = new GroupauthDbmodel();

		for (i = 0; i < groupAuthDBModel.getRowCount(); i++) {
			String authitemname = groupAuthDBModel
					.getItemValue(i, "authitemname");

			if ("按职员编码授权".equals(authitemname)) {

				{
					r = empAuthDBModel.getRowCount();
					empAuthDBModel.appendRow();
					empAuthDBModel.setItemValue(r, "authitemname", authitemname);
					empAuthDBModel.setItemValue(r, "authitemvalue",
							groupAuthDBModel.getItemValue(i, "authitemvalue"));
					empAuthDBModel.setItemValue(r, colname, groupAuthDBModel
							.getItemValue(i, colname));

				}
			}
		}
	}

	/**
	 * Same exact-name copy as initAccountAuthDBModel for "按货品编码授权", into goodsAuthDBModel.
	 */
	private static void initGoodsAuthDBModel() {
		int i;
		int r;
		String source = AuthPanelFactory.getInstance().getSource();
		String colname = AuthPanelFactory.getInstance().getColname();
		if (source.equals("1"))
			goodsAuthDBModel = new OperateauthDbmodel();
		else
			goodsAuthDBModel = new GroupauthDbmodel();

		for (i = 0; i < groupAuthDBModel.getRowCount(); i++) {
			String authitemname = groupAuthDBModel
					.getItemValue(i, "authitemname");

			if ("按货品编码授权".equals(authitemname)) {

				{
					r = goodsAuthDBModel.getRowCount();
					goodsAuthDBModel.appendRow();
					goodsAuthDBModel.setItemValue(r, "authitemname", authitemname);
					goodsAuthDBModel.setItemValue(r, "authitemvalue",
							groupAuthDBModel.getItemValue(i, "authitemvalue"));
					goodsAuthDBModel.setItemValue(r, colname, groupAuthDBModel
							.getItemValue(i, colname));

				}
			}
		}
	}

	/**
	 * Same exact-name copy as initAccountAuthDBModel for "按项目编码授权", into projectAuthDBModel.
	 */
	private static void initProjectAuthDBModel() {
		int i;
		int r;
		String source = AuthPanelFactory.getInstance().getSource();
		String colname = AuthPanelFactory.getInstance().getColname();
		if (source.equals("1"))
			projectAuthDBModel = new OperateauthDbmodel();
		else
			projectAuthDBModel = new GroupauthDbmodel();

		for (i = 0; i < groupAuthDBModel.getRowCount(); i++) {
			String authitemname = groupAuthDBModel
					.getItemValue(i, "authitemname");

			if ("按项目编码授权".equals(authitemname)) {

				{
					r = projectAuthDBModel.getRowCount();
					projectAuthDBModel.appendRow();
					projectAuthDBModel.setItemValue(r, "authitemname",
							authitemname);
					projectAuthDBModel.setItemValue(r, "authitemvalue",
							groupAuthDBModel.getItemValue(i, "authitemvalue"));
					projectAuthDBModel.setItemValue(r, colname, groupAuthDBModel
							.getItemValue(i, colname));

				}
			}
		}	}

	/**
	 * Same exact-name copy as initAccountAuthDBModel for "财务报表授权", into reportAuthDBModel.
	 */
	private static void initReportAuthDBModel() {
		int i;
		int r;
		String source = AuthPanelFactory.getInstance().getSource();
		String colname = AuthPanelFactory.getInstance().getColname();
		if (source.equals("1"))
			reportAuthDBModel = new OperateauthDbmodel();
		else
			reportAuthDBModel = new GroupauthDbmodel();

		for (i = 0; i < groupAuthDBModel.getRowCount(); i++) {
			String authitemname = groupAuthDBModel
					.getItemValue(i, "authitemname");

			if ("财务报表授权".equals(authitemname)) {

				{
					r = reportAuthDBModel.getRowCount();
					reportAuthDBModel.appendRow();
					reportAuthDBModel.setItemValue(r, "authitemname",
							authitemname);
					reportAuthDBModel.setItemValue(r, "authitemvalue",
							groupAuthDBModel.getItemValue(i, "authitemvalue"));
					reportAuthDBModel.setItemValue(r, colname, groupAuthDBModel
							.getItemValue(i, colname));

				}
			}
		}
	}
	
	/**
	 * Same exact-name copy as initAccountAuthDBModel for "管理报表授权", into managerreportAuthDBModel.
	 */
	private static void initManReportAuthDBModel() {
		int i;
		int r;
		String source = AuthPanelFactory.getInstance().getSource();
		String colname = AuthPanelFactory.getInstance().getColname();
		if (source.equals("1"))
			managerreportAuthDBModel = new OperateauthDbmodel();
		else
			managerreportAuthDBModel = new GroupauthDbmodel();

		for (i = 0; i < groupAuthDBModel.getRowCount(); i++) {
			String authitemname = groupAuthDBModel
					.getItemValue(i, "authitemname");

			if ("管理报表授权".equals(authitemname)) {

				{
					r = managerreportAuthDBModel.getRowCount();
					managerreportAuthDBModel.appendRow();
					managerreportAuthDBModel.setItemValue(r, "authitemname",
							authitemname);
					managerreportAuthDBModel.setItemValue(r, "authitemvalue",
							groupAuthDBModel.getItemValue(i, "authitemvalue"));
					managerreportAuthDBModel
							.setItemValue(r, colname, groupAuthDBModel
									.getItemValue(i, colname));

				}
			}
		}
	}

	/**
	 * Merges the check boxes of table into the stored items of section dataauth and binds the
	 * result to authDbmodel. It reloads the stored items first, which also replaces
	 * groupAuthDBModel and that section's static view. Example: stored "A.能否b" = "1", user
	 * unchecks it, giving a changed row, so the stored row becomes "0" and modified. A changed,
	 * checked "A.能否c" with no stored row is appended as new "0" and then set to "1" by the second
	 * loop.
	 */
	public static void getOperatorAuthDbmodel(DBTableModel authDbmodel,
			BaseAuthTable table, String dataauth) {
		String colname = AuthPanelFactory.getInstance().getColname();
		String sourceid = AuthPanelFactory.getInstance().getSourceid();
		String accountsetid = AuthPanelFactory.getInstance().getAccountsetid();
		DBTableModel alreadyAuthDm = loadGroupAuthData(dataauth);
		// Without the stored items (no account set or source, or an error reply, already shown)
		// nothing is merged, so authDbmodel stays empty and nothing is saved.
		if (alreadyAuthDm == null)
			return;
		// The index on authitemname lets searchByindex return every stored row with a given name.
		alreadyAuthDm.createIndex(new String[] { "authitemname" });
		DBTableModel currentTableDm = table.getDbmodel();
		// One key array reused for every lookup; only element 0 changes.
		String[] index = new String[1];
		// Changed rows are reset to "0": existing items are updated, missing ones inserted
		for (int i = 0; i < currentTableDm.getRowCount(); i++) {
			// Rows still marked saved were not changed by the user, so their stored rows are left
			// as they are.
			if (currentTableDm.getdbStatus(i) == DBTableModel.STATUS_SAVED)
				continue;
			boolean needInsert = true;
			String authitemname = currentTableDm
					.getItemValue(i, "authitemname");
			// Names without a dot are never reset or inserted.
			if (authitemname.indexOf(".") < 0)
				continue;
			index[0] = authitemname;
			// frs holds the indexes of all stored rows with this name; null means none exist yet.
			int[] frs = alreadyAuthDm.searchByindex(index);
			if (frs != null) {
				for(int k = 0; k<frs.length; k++){
					int fr = frs[k];
					// Every duplicate with this name is reset and marked modified, so all of them
					// are written back.
					alreadyAuthDm.setItemValue(fr, "authitemvalue", "0");
					alreadyAuthDm.setdbStatus(fr, DBTableModel.STATUS_MODIFIED);
					needInsert = false;
				}

			} else if (authitemname.indexOf(".") < 0)
				needInsert = false;
			// A new stored row takes the current owner id, the account set id and value "0"; the
			// second loop sets it to "1" when the table row is checked.
			if (needInsert) {
				int r = alreadyAuthDm.getRowCount();
				alreadyAuthDm.appendRow();
				alreadyAuthDm.setItemValue(r, colname, sourceid);
				alreadyAuthDm.setItemValue(r, "authitemname", authitemname);
				alreadyAuthDm.setItemValue(r, "authitemvalue", "0");
				alreadyAuthDm.setItemValue(r, "accountsetid", accountsetid);
				alreadyAuthDm.setdbStatus(r, DBTableModel.STATUS_NEW);
			}
		}

		// Runs over all table rows, saved ones too, and for each checked row sets the first stored
		// row with the same name to "1". The break means only that first match is changed. The
		// value changes but the row status does not, so an untouched stored row keeps its status.
		for (int row = 0; row < currentTableDm.getRowCount(); row++) {
			String authitemname = currentTableDm.getItemValue(row,
					"authitemname");
			String select = currentTableDm.getItemValue(row, "select");
			if ("1".equals(select)) {
				for (int i = 0; i < alreadyAuthDm.getRowCount(); i++) {
					String alreadyAuthitemname = alreadyAuthDm.getItemValue(i,
							"authitemname");
					if (authitemname.equals(alreadyAuthitemname)) {
						alreadyAuthDm.setItemValue(i, "authitemvalue", "1");
						break;
					}
				}
			}

		}
		// authDbmodel receives the merged rows only here; the early return above leaves it as the
		// caller passed it.
		authDbmodel.bindMemds(alreadyAuthDm);
	}

	/**
	 * Appends one new row to authDbmodel for each checked table row. The row holds the owner id,
	 * dataauth as the name, the value of column code as authitemvalue, and the account set id.
	 * Example: with code "COMPANYCODE" and checked rows coded "01" and "02", two new rows carry
	 * dataauth with values "01" and "02". Existing rows in authDbmodel are never removed, so
	 * calling twice adds them twice.
	 */
	public static void getDataAuthDbmodel(DBTableModel authDbmodel,
			BaseAuthTable table, String code, String dataauth) {
		// Editing is stopped first, so the selections read below are those shown after the table
		// leaves edit mode.
		table.stopEdit();
		String colname = AuthPanelFactory.getInstance().getColname();
		String sourceid = AuthPanelFactory.getInstance().getSourceid();
		String accountsetid = AuthPanelFactory.getInstance().getAccountsetid();
		DBTableModel curdm = table.getDbmodel();
		for (int i = 0; i < curdm.getRowCount(); i++) {
			String select = curdm.getItemValue(i, "select");
			String datacode = curdm.getItemValue(i, code);
			// select is dereferenced directly, so every table row must carry a non-null select
			// value; only "1" counts as checked.
			if (select.equals("1")) {
				int r = authDbmodel.getRowCount();
				authDbmodel.appendRow();
				authDbmodel.setItemValue(r, colname, sourceid);
				authDbmodel.setItemValue(r, "authitemname", dataauth);
				authDbmodel.setItemValue(r, "authitemvalue", datacode);
				authDbmodel.setItemValue(r, "accountsetid", accountsetid);
				authDbmodel.setdbStatus(r, DBTableModel.STATUS_NEW);
			}

		}
	}

	/**
	 * Same filter as initOperateSysAuthDBModel for names starting with "报表分析", into
	 * operateAlsAuthDBModel.
	 */
	private static void initOperateAlsAuthDBModel() {
		int i;
		int r;
		String source = AuthPanelFactory.getInstance().getSource();
		String colname = AuthPanelFactory.getInstance().getColname();
		if (source.equals("1"))
			operateAlsAuthDBModel = new OperateauthDbmodel();
		else
			operateAlsAuthDBModel = new GroupauthDbmodel();

		for (i = 0; i < groupAuthDBModel.getRowCount(); i++) {
			String authitemname = groupAuthDBModel
					.getItemValue(i, "authitemname");

			if (authitemname.startsWith("报表分析")) {
				String str = ".能否";

				if (authitemname.indexOf(str) > 0) {

					{
						r = operateAlsAuthDBModel.getRowCount();
						operateAlsAuthDBModel.appendRow();
						operateAlsAuthDBModel.setItemValue(r, "authitemname",
								authitemname);
						operateAlsAuthDBModel.setItemValue(r, "authitemvalue",
								groupAuthDBModel.getItemValue(i,
										"authitemvalue"));
						operateAlsAuthDBModel
								.setItemValue(r, colname, groupAuthDBModel
										.getItemValue(i, colname));
						operateAlsAuthDBModel.setItemValue(r, "seqid",
								groupAuthDBModel.getItemValue(i, "seqid"));
						operateAlsAuthDBModel.setItemValue(r, "accountsetid",
								groupAuthDBModel.getItemValue(i, "accountsetid"));
						operateAlsAuthDBModel.setdbStatus(r, DBTableModel.STATUS_SAVED);
					}
				}
			}

		}
	}
}
