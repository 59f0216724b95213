/*
 * Builds the column layouts for four detail grids of an asset card: usage departments and
 * equipment for a card, and the same two for a change record. Each method fills a Vector of
 * DBColumnDisplayInfo in the order the columns are added. It marks a primary key tied to a named
 * sequence and returns a new DBTableModel built from that vector. The department layouts also
 * attach lookup pickers through CompHovHelp.SetColHov, whose maps copy fields of the picked record
 * into sibling columns. The methods share no state, so every call returns a separate model.
 */
package com.callebex.tfn.fa.gdzc;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;

import java.util.HashMap;
import java.util.Vector;

public class CardDbmodelHelper {
	/**
	 * Department grid for a card. Code and name columns are marked not updateable while the id
	 * columns keep the default setting. Rows link to the card through cardid, and accountsetid
	 * appears only in this layout, not in the change-record one.
	 */
	public static DBTableModel createDeptDbmodel() {
		//使用方（明细表）
		Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();

		DBColumnDisplayInfo info;

		// The key column seqid takes its values from sequence t_fa_card_dept_seq, so the user does
		// not supply it.
		info = new DBColumnDisplayInfo("seqid", "number", "序号");
		info.setIspk(true);
		info.setSeqname("t_fa_card_dept_seq");
		v.add(info);
		
		info = new DBColumnDisplayInfo("deptcode", "varchar", "部门编码");
		info.setUpdateable(false);
        // The map values name columns of this grid: a picked department's companyid lands in
        // deptid, companycode in deptcode and companyname in deptname. The picker is attached to
        // deptcode.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("companyid", "deptid");
        map.put("companycode", "deptcode");
        map.put("companyname", "deptname");
        new CompHovHelp().SetColHov(info,
            "deptcode", 
            "com.callebex.tfn.base.hov.DeptHov",
            map, "table");
		v.add(info);

		// deptname is read-only here, so it changes only through the deptcode picker.
		info = new DBColumnDisplayInfo("deptname","varchar","部门");
		info.setUpdateable(false);		
		info.setReadonly(true);
		v.add(info);

		// Read as a java.text.DecimalFormat pattern, this keeps two to six decimals and forces no
		// integer digit, so 50 shows as 50.00 and 0.5 as .50.
		info = new DBColumnDisplayInfo("assignscale","number","分配比例(%)");
		info.setNumberDisplayformat("###.00####");
		v.add(info);

		info = new DBColumnDisplayInfo("accountcode", "varchar", "折旧费用科目编码");
		info.setUpdateable(false);
        // Picking an account on accountcode fills depreaccountid, accountcode and accountname. The
        // read-only accountname below depends on this picker.
        map = new HashMap<String, String>();
        map.put("accountid", "depreaccountid");
        map.put("accountcode", "accountcode");
        map.put("accountname", "accountname");
        new CompHovHelp().SetColHov(info,
            "accountcode", 
            "com.callebex.tfn.base.hov.AccountHov",
            map, "table");
		v.add(info);

		info = new DBColumnDisplayInfo("accountname", "varchar", "折旧费用科目");
		info.setUpdateable(false);
		info.setReadonly(true);
		v.add(info);

		// The id columns from here on have no picker of their own and hold the keys that the
		// pickers write.
		info = new DBColumnDisplayInfo("cardid", "number", "卡片ID");
		v.add(info);

		info = new DBColumnDisplayInfo("deptid", "number", "部门ID");
		v.add(info);

		info = new DBColumnDisplayInfo("depreaccountid", "number", "折旧费用科目ID");
		v.add(info);

		info = new DBColumnDisplayInfo("accountsetid", "number", "账套ID");
		v.add(info);
		
		info = new DBColumnDisplayInfo("companyid", "number", "单位ID");
		v.add(info);

		// No picker maps a code into companycode, so the company picker below leaves it unchanged.
		info = new DBColumnDisplayInfo("companycode", "varchar", "单位编码");
		info.setUpdateable(false);
		v.add(info);

		info = new DBColumnDisplayInfo("companyname", "varchar", "单位");
		info.setUpdateable(false);
        // The company picker on companyname fills only companyid and companyname. The employee,
        // goods and project pickers below follow the same id-and-name pattern, each leaving its
        // code column untouched.
        map = new HashMap<String, String>();
        map.put("companyid", "companyid");
        map.put("companyname", "companyname");
        new CompHovHelp().SetColHov(info,
            "companyname", 
            "com.callebex.tfn.base.hov.ComHov",
            map, "table");
		v.add(info);

		info = new DBColumnDisplayInfo("employeeid", "number", "人员ID");
		v.add(info);

		info = new DBColumnDisplayInfo("employeecode", "varchar", "人员编码");
		info.setUpdateable(false);
		v.add(info);

		info = new DBColumnDisplayInfo("employeename", "varchar", "人员");
		info.setUpdateable(false);
        map = new HashMap<String, String>();
        map.put("employeeid", "employeeid");
        map.put("employeename", "employeename");
        new CompHovHelp().SetColHov(info,
            "employeename", 
            "com.callebex.tfn.base.hov.EmpHov",
            map, "table");
		v.add(info);

		info = new DBColumnDisplayInfo("goodsid", "number", "货品ID");
		v.add(info);

		info = new DBColumnDisplayInfo("goodscode", "varchar", "货品编码");
		info.setUpdateable(false);
		v.add(info);

		info = new DBColumnDisplayInfo("goodsname", "varchar", "货品");
		info.setUpdateable(false);
        map = new HashMap<String, String>();
        map.put("goodsid", "goodsid");
        map.put("goodsname", "goodsname");
        new CompHovHelp().SetColHov(info,
            "goodsname", 
            "com.callebex.tfn.base.hov.GoodsHov",
            map, "table");
		v.add(info);

		info = new DBColumnDisplayInfo("projectid", "number", "项目ID");
		v.add(info);

		info = new DBColumnDisplayInfo("projectcode", "varchar", "项目编码");
		info.setUpdateable(false);
		v.add(info);

		info = new DBColumnDisplayInfo("projectname", "varchar", "项目");
		info.setUpdateable(false);
        map = new HashMap<String, String>();
        map.put("projectid", "projectid");
        map.put("projectname", "projectname");
        new CompHovHelp().SetColHov(info,
            "projectname", 
            "com.callebex.tfn.base.hov.ProjHov",
            map, "table");
		v.add(info);

		info = new DBColumnDisplayInfo("memo", "varchar", "备注");
		v.add(info);

		// The vector order becomes the model's column order.
		return new DBTableModel(v);

	}
	
	/**
	 * Equipment grid for a card. The key equipid comes from sequence t_fa_card_equipment_seq, all
	 * other columns are plain with no pickers, and cardid links rows to the card.
	 */
	public static DBTableModel createEquipDbmodel()
	{
		Vector<DBColumnDisplayInfo> v;
		DBColumnDisplayInfo info;
		
		v = new Vector<DBColumnDisplayInfo>();

        info = new DBColumnDisplayInfo("equipid","number","序号");
        info.setIspk(true);
        info.setSeqname("t_fa_card_equipment_seq");
        v.add(info);

        info = new DBColumnDisplayInfo("equipmentno","varchar","设备编号");
        v.add(info);
        
        info = new DBColumnDisplayInfo("equipmentname","varchar","设备名称");
        v.add(info);
        
        info = new DBColumnDisplayInfo("registerdate","date","登记日期");
        v.add(info);
        
        info = new DBColumnDisplayInfo("specification","varchar","规格型号");
        v.add(info);

        info = new DBColumnDisplayInfo("measure","varchar","计量单位");
        v.add(info);

        info = new DBColumnDisplayInfo("qty","number","数量");
        // Grouped thousands with up to eight optional decimals, so 1234.5 shows as 1,234.5.
        info.setNumberDisplayformat("#,##0.########");
        v.add(info);

        info = new DBColumnDisplayInfo("equipmentvalue","number","金额");
        // Always two decimals with grouping, so 1234.5 shows as 1,234.50.
        info.setNumberDisplayformat("#,##0.00");
        v.add(info);
        
        // placeid is a bare number column; this layout attaches no picker to it.
        info = new DBColumnDisplayInfo("placeid","number","存放地点");
        v.add(info);
        
        info = new DBColumnDisplayInfo("memo","varchar","备注");
        v.add(info);
        
        info = new DBColumnDisplayInfo("cardid","number","卡片ID");
        v.add(info);

        return new DBTableModel(v);
	}
	
  /**
   * Change-record version of the department grid. Its key uses sequence t_fa_changed_dept_seq,
   * rows link through changeid and there is no accountsetid column. The pickers sit on the name
   * columns deptname and accountname instead of the code columns, and neither name column is
   * read-only.
   */
  public static DBTableModel createChangeDeptDbmodel() {
    
    Vector<DBColumnDisplayInfo> v;
    DBColumnDisplayInfo info;
    
    //使用方（明细表）
    v=new Vector<DBColumnDisplayInfo>();

    info = new DBColumnDisplayInfo("seqid","number","序号");
    info.setIspk(true);
    //设置序列
    info.setSeqname("t_fa_changed_dept_seq");
    v.add(info);
    
    info = new DBColumnDisplayInfo("deptcode","varchar","部门编码");
    info.setUpdateable(false);
    v.add(info);
    
    info = new DBColumnDisplayInfo("deptname", "varchar", "部门");
    // 部门档案的选择框
    HashMap<String, String> map = new HashMap<String, String>();
    // This map carries no code, so picking a department fills deptid and deptname but leaves
    // deptcode unchanged.
    map.put("companyid", "deptid");
    map.put("companyname", "deptname");
    new CompHovHelp().SetColHov(info,
        "deptname", 
        "com.callebex.tfn.base.hov.DeptHov",
        map, "table");
    info.setUpdateable(false);
    v.add(info);
    
    info = new DBColumnDisplayInfo("assignscale","number","分配比例(%)");
    info.setNumberDisplayformat("###.00####");
    v.add(info);
    
    info = new DBColumnDisplayInfo("accountcode", "varchar", "折旧费用科目编码");
    info.setUpdateable(false);
    v.add(info);
    
    info = new DBColumnDisplayInfo("accountname", "varchar", "折旧费用科目");
    // 折旧费用科目的选择框
    map = new HashMap<String, String>();
    // Unlike the department picker, the account picker fills id, code and name.
    map.put("accountid", "depreaccountid");
    map.put("accountcode", "accountcode");
    map.put("accountname", "accountname");
    new CompHovHelp().SetColHov(info,
        "accountname", 
        "com.callebex.tfn.base.hov.AccountHov",
        map, "table");
    info.setUpdateable(false);
    v.add(info);
    
    // changeid links the rows to the change record, although its caption still reads card ID.
    info = new DBColumnDisplayInfo("changeid","number","卡片ID");
    v.add(info);
    
    info = new DBColumnDisplayInfo("deptid","number","部门ID");
    v.add(info);
    
    info = new DBColumnDisplayInfo("depreaccountid","number","折旧费用科目ID");
    v.add(info);
    
    info = new DBColumnDisplayInfo("companyid","number","单位ID");
    v.add(info);

    info = new DBColumnDisplayInfo("companycode","varchar","单位编码");
    info.setUpdateable(false);
    v.add(info);
    
    info = new DBColumnDisplayInfo("companyname","varchar","单位");
    info.setUpdateable(false);
    // 单位的选择框
    map = new HashMap<String, String>();
    map.put("companyid", "companyid");
    map.put("companyname", "companyname");
    new CompHovHelp().SetColHov(info,
        "companyname", 
        "com.callebex.tfn.base.hov.ComHov",
        map, "table");
    v.add(info);
    
    info = new DBColumnDisplayInfo("employeeid","number","人员ID");
    v.add(info);
    
    info = new DBColumnDisplayInfo("employeecode","varchar","人员编码");
    info.setUpdateable(false);
    v.add(info);
    
    info = new DBColumnDisplayInfo("employeename","varchar","人员");
    info.setUpdateable(false);
    // 人员的选择框
    map = new HashMap<String, String>();
    map.put("employeeid", "employeeid");
    map.put("employeename", "employeename");
    new CompHovHelp().SetColHov(info,
        "employeename", 
        "com.callebex.tfn.base.hov.EmpHov",
        map, "table");
    v.add(info);
    
    info = new DBColumnDisplayInfo("goodsid","number","货品ID");
    v.add(info);
    
    info = new DBColumnDisplayInfo("goodscode","varchar","货品编码");
    info.setUpdateable(false);
    v.add(info);
    
    info = new DBColumnDisplayInfo("goodsname","varchar","货品");
    info.setUpdateable(false);
    // 货品的选择框
    map = new HashMap<String, String>();
    map.put("goodsid", "goodsid");
    map.put("goodsname", "goodsname");
    new CompHovHelp().SetColHov(info,
        "goodsname", 
        "com.callebex.tfn.base.hov.GoodsHov",
        map, "table");
    v.add(info);
    
    info = new DBColumnDisplayInfo("projectid","number","项目ID");
    v.add(info);
    
    info = new DBColumnDisplayInfo("projectcode","varchar","项目编码");
    info.setUpdateable(false);
    v.add(info);
    
    info = new DBColumnDisplayInfo("projectname","varchar","项目");
    info.setUpdateable(false);
    // 项目的选择框
    map = new HashMap<String, String>();
    map.put("projectid", "projectid");
    map.put("projectname", "projectname");
    new CompHovHelp().SetColHov(info,
        "projectname", 
        "com.callebex.tfn.base.hov.ProjHov",
        map, "table");
    v.add(info);
    
    info = new DBColumnDisplayInfo("memo","varchar","备注");
    v.add(info);
    
    return new DBTableModel(v);

  }
  
  /**
   * Change-record version of the equipment grid, with the same columns and formats. The key
   * changeequipid comes from sequence t_fa_card_change_equipment_seq and rows link through
   * changegdzcid.
   */
  public static DBTableModel createChangeEquipDbmodel()
  {
    Vector<DBColumnDisplayInfo> v;
    DBColumnDisplayInfo info;
    
    v = new Vector<DBColumnDisplayInfo>();

        info = new DBColumnDisplayInfo("changeequipid","number","序号");
        info.setIspk(true);
        info.setSeqname("t_fa_card_change_equipment_seq");
        v.add(info);

        info = new DBColumnDisplayInfo("equipmentno","varchar","设备编号");
        v.add(info);
        
        info = new DBColumnDisplayInfo("equipmentname","varchar","设备名称");
        v.add(info);
        
        info = new DBColumnDisplayInfo("registerdate","date","登记日期");
        v.add(info);
        
        info = new DBColumnDisplayInfo("specification","varchar","规格型号");
        v.add(info);

        info = new DBColumnDisplayInfo("measure","varchar","计量单位");
        v.add(info);

        info = new DBColumnDisplayInfo("qty","number","数量");
        info.setNumberDisplayformat("#,##0.########");
        v.add(info);

        info = new DBColumnDisplayInfo("equipmentvalue","number","金额");
        info.setNumberDisplayformat("#,##0.00");
        v.add(info);
        
        info = new DBColumnDisplayInfo("placeid","number","存放地点");
        v.add(info);
        
        info = new DBColumnDisplayInfo("memo","varchar","备注");
        v.add(info);
        
        info = new DBColumnDisplayInfo("changegdzcid","number","卡片ID");
        v.add(info);

        return new DBTableModel(v);
  }
}
