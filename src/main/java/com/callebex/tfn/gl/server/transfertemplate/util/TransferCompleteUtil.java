/*
 * Expands one side of a transfer template's details into a table of entries. Each chosen detail
 * row becomes zero or more output rows, each tagged with an entrymode code and an iserr flag. Leaf
 * accounts map to one plain row or to one row per auxiliary row. Non-leaf accounts are replaced by
 * their matching leaf accounts, looked up by code prefix. Account info comes from the caller's
 * accmap when present, and any lookup result is stored there for later calls.
 */
package com.callebex.tfn.gl.server.transfertemplate.util;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfnserver.common.ForeignMoneyService;
import com.callebex.tfnserver.common.TAccountService;

import java.sql.Connection;
import java.util.HashMap;

/**
 * 转账模板建立完整表辅助类
 */

public class TransferCompleteUtil {
	

	public TransferCompleteUtil() {
	}
	/**
	 * mode "out" selects rows whose transmode is neither 1 nor 2, mode "inn" selects modes 1 and
	 * 2, and any other mode string selects no row, which returns a table with no added rows.
	 */
	public DBTableModel getCompleteTransDbmodel(Connection con, DBTableModel transdtldm, TransferAuxUtil auxutil, TransferFuncUtil funcutil, TUserinfo userinfo, String mode, HashMap<String, TAccountInfo> accmap) throws Exception
	{
		// The output reuses the detail table's columns plus money, quantity, flag and code
		// columns, which are filled per entry by the add methods.
		DBTableModel completetransdm = transdtldm.copyStruct();
		completetransdm.addDisplayColuminfo(new DBColumnDisplayInfo("money", "number"));
		completetransdm.addDisplayColuminfo(new DBColumnDisplayInfo("fmmoney", "number"));
		completetransdm.addDisplayColuminfo(new DBColumnDisplayInfo("qty", "number"));
		completetransdm.addDisplayColuminfo(new DBColumnDisplayInfo("uomid", "number"));
		completetransdm.addDisplayColuminfo(new DBColumnDisplayInfo("iserr", "number"));
		completetransdm.addDisplayColuminfo(new DBColumnDisplayInfo("entrymode", "number"));
		completetransdm.addDisplayColuminfo(new DBColumnDisplayInfo("entrydc", "number"));
		completetransdm.addDisplayColuminfo(new DBColumnDisplayInfo("accountcode", "varchar"));
		String accountid = "";
		String accountcode = "";
		String foreignid = "";
		String transmode = "";
		String accounting = "";
		TAccountInfo accinfo = null;
		DBTableModel auxdm = null;
		// A leaf account whose fmid equals this value is accepted for every detail currency in the
		// non-leaf lookup below.
		String allid = ForeignMoneyService.getAllFmid(con, userinfo.getAccountsetid());
		int row = 0;
		for(;row < transdtldm.getRowCount(); row++)
		{
			transmode = transdtldm.getItemValue(row, "transmode");
			if(mode.equals("out") ? (!transmode.equals("1") && !transmode.equals("2")) : 
				(mode.equals("inn") ? (transmode.equals("1") || transmode.equals("2")) : false))
			{
				accountid = transdtldm.getItemValue(row, "accountid");
				foreignid = transdtldm.getItemValue(row, "fmid");
				accounting = transdtldm.getItemValue(row, "accounting");
				// accmap is read and written, so the same caller-owned map can serve many calls
				// without repeating getAccountinfo.
				if(accmap.containsKey(accountid))
				{
					accinfo = accmap.get(accountid);
				}
				else
				{
					accinfo = TAccountService.getAccountinfo(con, accountid);
					accmap.put(accountid, accinfo);
				}
				accountcode = accinfo.getAccountcode();
				if(accinfo.isLeaf())
				{
					// Rows whose accounting is not "1" get one plain "140" row. Rows whose aux
					// result is 0 get one plain "100" row.
					if(accounting.equals("1"))
					{
						int auxresult = auxutil.getConfirmAuxResult(accinfo, transdtldm, row);
						if(auxresult == 0)
						{
							addCompleteTransferRecord(completetransdm, transdtldm, row, accountcode, false, "100");
						}
						else
						{
							// Formula rows (2 and 6) mark the row as an error with "110" when the
							// aux result is -1 or when getFuncAccount returns anything but 0 or 1.
							// Otherwise they emit one "130" row per formula aux row.
							if(transmode.equals("2") || transmode.equals("6"))
							{
								if(auxresult == -1)
								{
									// 110
									addCompleteTransferRecord(completetransdm, transdtldm, row, accountcode, true, "110");
								}
								else
								{
									int funcresult  = funcutil.getFuncAccount(con, transdtldm, row, accinfo, userinfo.getAccountsetid());
									if(funcresult == 0 || funcresult == 1)
									{
										//130
										auxdm = auxutil.getFuncAuxDbmodel(con, transdtldm, row, userinfo, null);
										// An empty or null aux table adds nothing, so such a
										// detail row produces no entry at all.
										if(auxdm != null && auxdm.getRowCount() != 0)
										{
											for(int auxrow = 0; auxrow < auxdm.getRowCount(); auxrow++)
											{
												addCompleteTransferAux(completetransdm, transdtldm, row, accountcode, auxdm, auxrow, false, "130");
											}
										}										
									}
									else
									{
										//110
										addCompleteTransferRecord(completetransdm, transdtldm, row, accountcode, true, "110");
									}
								}
							}
							else
							{
								// A mode 1 row with a non-zero aux result is always marked as an
								// error. Other out rows emit one "120" row for each row of
								// getBalaAuxDbmodel.
								if(transmode.equals("1"))
								{
									//110
									addCompleteTransferRecord(completetransdm, transdtldm, row, accountcode, true, "110");
								}
								else
								{
									//120
									auxdm = auxutil.getBalaAuxDbmodel(con, transdtldm, row, accinfo, userinfo);
									if(auxdm != null && auxdm.getRowCount() != 0)
									{
										for(int auxrow = 0; auxrow < auxdm.getRowCount(); auxrow++)
										{
											addCompleteTransferAux(completetransdm, transdtldm, row, accountcode, auxdm, auxrow, false, "120");
										}
									}
								}								
							}
						}

					}
					else
					{
						addCompleteTransferRecord(completetransdm, transdtldm, row, accountcode, false, "140");
					}

				}
				else
				{
					// A non-leaf account on a mode 1 row produces no output. For other modes, each
					// leaf below the account whose fmid matches the detail's fmid or allid stands
					// in for it.
					if(!transmode.equals("1"))
					{
						String accountsetid = userinfo.getAccountsetid();
						DBTableModel leafdm = getLeafAccountDbmodel(con, accountcode, accountsetid);
						String leafid = "";
						String fmid = "";
						TAccountInfo leafinfo = null;
						int funcresult = -1;
						boolean ischeck = false;
						for(int lr = 0; lr < leafdm.getRowCount(); lr ++)
						{
							fmid = leafdm.getItemValue(lr, "fmid");
							if(!fmid.equals(foreignid) && !fmid.equals(allid))
							{
								continue;
							}
							leafid = leafdm.getItemValue(lr, "accountid");
							if(accmap.containsKey(leafid))
							{
								leafinfo = accmap.get(leafid);
							}
							else
							{
								leafinfo = TAccountService.getAccountinfo(con, leafid);
								accmap.put(leafid, leafinfo);
							}
							if(auxutil.getLeafAccountAuxResult(leafinfo) == 0)
							{
								if(transmode.equals("2") || transmode.equals("6"))
								{
									// getFuncAccount is called at most once per detail row and its
									// result is reused for every leaf, because it is given the
									// parent account, not the leaf.
									if(!ischeck)
									{
										funcresult = funcutil.getFuncAccount(con, transdtldm, row, accinfo, userinfo.getAccountsetid());
										ischeck = true;
									}
									// Unlike the leaf path, only funcresult 0 yields aux rows here
									// ("230"); any other value gives one "210" error row per leaf.
									if(funcresult == 0)
									{
										auxdm = auxutil.getFuncAuxDbmodel(con, transdtldm, row, userinfo, leafinfo.getAccountcode());
										if(auxdm != null && auxdm.getRowCount() != 0)
										{
											for(int auxrow = 0; auxrow < auxdm.getRowCount(); auxrow++)
											{
												int nr = addCompleteTransferAux(completetransdm, transdtldm, row, accountcode, auxdm, auxrow, false, "230");
												// The shared add methods copy the parent's values,
												// so the leaf's id, code and direction are written
												// over them afterwards.
												completetransdm.setItemValue(nr, "accountid", leafid);
												completetransdm.setItemValue(nr, "accountcode", leafinfo.getAccountcode());
												completetransdm.setItemValue(nr, "direction", leafinfo.getDirection()+"");
											}
										}							
									}
									else
									{
										int nr = addCompleteTransferRecord(completetransdm, transdtldm, row, accountcode, true, "210");
										completetransdm.setItemValue(nr, "accountid", leafid);
										completetransdm.setItemValue(nr, "accountcode", leafinfo.getAccountcode());
										completetransdm.setItemValue(nr, "direction", leafinfo.getDirection()+"");
									}
								}
								else
								{
									auxdm = auxutil.getBalaAuxDbmodel(con, transdtldm, row, leafinfo, userinfo);
									if(auxdm != null && auxdm.getRowCount() != 0)
									{
										for(int auxrow = 0; auxrow < auxdm.getRowCount(); auxrow++)
										{
											int nr = addCompleteTransferAux(completetransdm, transdtldm, row, accountcode, auxdm, auxrow, false, "220");
											completetransdm.setItemValue(nr, "accountid", leafid);
											completetransdm.setItemValue(nr, "accountcode", leafinfo.getAccountcode());
											completetransdm.setItemValue(nr, "direction", leafinfo.getDirection()+"");
										}
									}								
								}
							}
							else
							{
								// A leaf whose getLeafAccountAuxResult is non-zero gets one "240"
								// row without auxiliary detail.
								int nr = addCompleteTransferRecord(completetransdm, transdtldm, row, accountcode, false, "240");
								completetransdm.setItemValue(nr, "accountid", leafid);
								completetransdm.setItemValue(nr, "accountcode", leafinfo.getAccountcode());
								completetransdm.setItemValue(nr, "direction", leafinfo.getDirection()+"");
							}
						}
					}
				}
			}
		}
		return completetransdm;
	}
	/**
	 * Appends at index getRowCount, copies the detail row into it and returns that index, so
	 * callers can overwrite fields afterwards.
	 */
	private int addCompleteTransferRecord(DBTableModel completetransdm, DBTableModel transdtldm, int row, String accountcode, boolean iserr, String mode) throws Exception
	{
		int nr = completetransdm.getRowCount();
		completetransdm.appendRow();
		completetransdm.bindDbmodel(transdtldm, row, nr);
		completetransdm.setItemValue(nr, "iserr", iserr ? "1" : "0");
		completetransdm.setItemValue(nr, "entrymode", mode);
		completetransdm.setItemValue(nr, "accountcode", accountcode);
		return nr;
	}
	/**
	 * Same as addCompleteTransferRecord, but also binds one auxiliary row after the detail row.
	 */
	private int addCompleteTransferAux(DBTableModel completetransdm, DBTableModel transdtldm, int row, String accountcode, DBTableModel auxdm, int auxrow, boolean iserr, String mode) throws Exception
	{
		int nr = completetransdm.getRowCount();
		completetransdm.appendRow();
		completetransdm.bindDbmodel(transdtldm, row, nr);
		completetransdm.bindDbmodel(auxdm, auxrow, nr);
		completetransdm.setItemValue(nr, "iserr", iserr ? "1" : "0");
		completetransdm.setItemValue(nr, "entrymode", mode);
		completetransdm.setItemValue(nr, "accountcode", accountcode);
		return nr;
	}
	/**
	 * Returns every leaf account in the set whose code starts with accountcode plus a dot. For
	 * example, "6602" matches "6602.01" and "6602.01.03" but not "66021". nvl treats a null isleaf
	 * as 0, so those accounts are left out.
	 */
	private DBTableModel getLeafAccountDbmodel(Connection con, String accountcode, String accountsetid) throws Exception
	{
		SqlSelect select = new SqlSelect("t_gl_account");
		select.addSelectcolumn("*");
		select.where("accountsetid", accountsetid);
		select.where("nvl(isleaf,0)", "1");
		select.where.addSubcond(new SqlWheresubcond("accountcode", "like", accountcode + ".%", 1));

		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		return dm;

	}
}
