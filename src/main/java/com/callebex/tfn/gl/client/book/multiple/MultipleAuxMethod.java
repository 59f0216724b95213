/*
 * Sets up multi-column auxiliary accounting for one account. Row 0 of comp0 holds the account id,
 * the chosen auxiliary item and masterid. setCondEdit offers in the auxitem combo only the
 * dimensions the account enables, restores or defaults the selection, and passes it to
 * onAuxItemChanged. onAuxItemChanged replaces comp2's dimension columns with the code and name
 * columns of the chosen item, then reloads the saved rows for that item. onMultItemAddAfter
 * presets each new row's direction from the account, and onCheck checks direction, item id and
 * item code on every row.
 */
package com.callebex.tfn.gl.client.book.multiple;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.MultileinTableheadcellRender;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfn.manager.account.TAccountManager;
import com.callebex.tfn.manager.extension.ExtManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;

import javax.swing.table.TableColumnModel;

import org.apache.log4j.Category;

/**
 * 多栏目设置：多栏核算设置专属方法
 */
public class MultipleAuxMethod extends MultipleDlgMethod{
    Category logger=Category.getInstance(MultipleAuxMethod.class);
	public static final String methodname = "总账:多栏核算设置专属方法";
	public static final String desc	= "多栏核算设置";
	public MultipleAuxMethod(){
		super(methodname);
	}

	@Override
	public String getDesc() {
		return desc;
	}

	@Override
	protected String getMultipeViewname() {
		return "t_gl_multiple_auxdtl_v";
	}
    //=====查询条件edit控件默认值处理
    @Override
    protected void setCondEdit() {
        super.setCondEdit();
	    String auxitem = comp0.getDbmodel().getItemValue(0, "auxitem");
	    // auxitem is blanked while the combo is rebuilt. When no account is set, the method
	    // returns here, leaving auxitem blank and the combo untouched.
	    comp0.getDbmodel().setItemValue(0, "auxitem", "");

        String accountid = comp0.getDbmodel().getItemValue(0, "accountid");
		if (accountid == null || accountid.length() == 0)return;
		String tmp = "";
		DBColumnDisplayInfo col = comp0.getDbmodel().getDBColumnDisplayInfo("auxitem");
		col.getCbdbmodel().clearAll();
		TAccountManager manager = TAccountManager.getInstance(this.getAccountsetid());
		// This local accinfo hides the cached field of the same name used by onMultItemAddAfter.
		TAccountInfo accinfo = manager.getAccountInfo(accountid);
		//部门
		if (accinfo.isDeptflag()) {
	            col.addComboxBoxItem("11", "部门");
		}
		//往来单位
		if (accinfo.isCompanyflag()) {
	            col.addComboxBoxItem("12", "往来单位");
		}
		if (accinfo.isEmployeeflag()) {
	            col.addComboxBoxItem("13", "人员");
		}
		//货品
		if (accinfo.isGoodsflag()) {
	            col.addComboxBoxItem("14", "货品");
		}
		if (accinfo.isProjectflag()) {
	            col.addComboxBoxItem("15", "项目");
		}
		//扩展项
		ExtManager extmgr = ExtManager.getInstance(this.getAccountsetid());
		// Extension choices 21 to 26 are offered only when getBindrow gives a row of 0 or more.
		// With a negative result, none appear even if the account's extension flags are set.
		int fr = extmgr.getBindrow("T_GL_ACCOUNT", "T_GL_ACCOUNT_V");
		if (fr >= 0) {
	            if(accinfo.isExt1flag())
		col.addComboxBoxItem("21", getExtname(extmgr,fr,1));
		if (accinfo.isExt2flag())
	            col.addComboxBoxItem("22", getExtname(extmgr,fr,2));
		if (accinfo.isExt3flag())
	            col.addComboxBoxItem("23", getExtname(extmgr,fr,3));
		if (accinfo.isExt4flag())
	            col.addComboxBoxItem("24", getExtname(extmgr,fr,4));
		if (accinfo.isExt5flag())
	            col.addComboxBoxItem("25", getExtname(extmgr,fr,5));
		if (accinfo.isExt6flag())
	            col.addComboxBoxItem("26", getExtname(extmgr,fr,6));
		}
        //取消空行（这样有利于编辑）
        for (int r = 0; r < col.getCbdbmodel().getRowCount(); r++) {
           if (col.getCbdbmodel().getItemValue(r, "key").length() == 0) {
               col.getCbdbmodel().removeRow(r);
               break;
           }
        }
        //还是还原原来的内容,希望repaint的时候,新的auxitem控件可以显示
	    comp0.getDbmodel().setItemValue(0, "auxitem", auxitem);
        // The restored value drives onAuxItemChanged, which rebuilds the columns and reloads the
        // rows before the header is marked saved.
        onAuxItemChanged(auxitem);
        comp0.dataChanged();
	    //恢复状态
        comp0.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
	    //如果没有选择，那么默认选择栏目项目第一个
	    if (comp0.getDbmodel().getItemValue(0, "auxitem").length() == 0) {
                // With no selection, the first combo key is used. If the combo is empty, tmp stays
                // "", and onAuxItemChanged only strips the columns and leaves comp2 empty.
                if (col.getCbdbmodel().getRowCount() > 0) {
                    tmp = col.getCbdbmodel().getItemValue(0, "key");
                }else{
                    tmp="";
                }
                comp0.getDbmodel().setItemValue(0, "auxitem", tmp);
                onAuxItemChanged(tmp);
                comp0.dataChanged();
            }
    }
    private String getExtname(ExtManager extmgr,int fr,int idx){
        // The label comes from the "typename" + idx column, e.g. "typename3" for slot 3; a blank
        // label becomes "扩展3".
        String name=extmgr.getExtValue(fr, "typename" + idx);
        if (name == null || name.length() == 0)
            name = "扩展" + idx;
        return name;
    }
    @Override
    protected int onCondItemAfter(CompEventDefine event) {
	//注意!!!停止编辑，使得值可以存储到模型中
	comp0.stopEdit();
	String colname = event.getParamvalue("列名");
        String value=event.getParamvalue("值");
	if(colname.equals("auxitem")){
            // Only a change to auxitem reacts, using the event's value; every other column is
            // ignored, and 0 is returned.
            onAuxItemChanged(value);
	}
	return 0;
    }
    private void onAuxItemChanged(String auxitem){
            comp2.getDbmodel().clearAll();
            comp2.dataChanged();
            //动态确定显示项目
            String[] cols = {"deptcode", "deptname", "companycode", "companyname", "employeecode", "employeename", "goodscode", "goodsname", "projectcode", "projectname", "extcode1", "extname1", "extcode2", "extname2", "extcode3", "extname3", "extcode4", "extname4", "extcode5", "extname5", "extcode6", "extname6"};
            // Every dimension code/name column currently shown is removed, so afterwards only the
            // chosen item's pair remains.
            for (int i = 0; i < cols.length; i++) {
                int idx = comp2.getTable().getColumnviewindex(cols[i]);
                if (idx >= 0) {
                    comp2.getTable().removeColumn(cols[i]);
                }
            }
            if(auxitem==null||auxitem.length()==0)return;

            //处理 核算项
            String[] items = MultipleAuxHelper.getAuxitemColumnNames(auxitem).split(":");
            String colname = items[0];
            String codename = items[1];
            //动态增加
            if(codename.length()>0){
                // The code column is added before the name column, so it shows first.
                comp2.getTable().addColumn(codename);
            }
	    if (colname.length() > 0) {
		comp2.getTable().addColumn(colname);
		int idx = comp2.getTable().getColumnviewindex(colname);

		if (idx >= 0) {
		    // 设置名称列头
		    TableColumnModel cm = comp2.getTable().getColumnModel();
		    // The name column's header is replaced with "栏目名称" whatever the dimension is.
		    cm.getColumn(idx).setHeaderValue("栏目名称");
		    cm.getColumn(idx).setHeaderRenderer(new MultileinTableheadcellRender("栏目名称"));
		}
	    }
		//读取已有的栏目项目
		RemoteSelectHelper rsh = new RemoteSelectHelper(this.getMultipeViewname());
                rsh.addparam("masterid", this.comp0.getItemvalue(0, "masterid"));
		// nvl(col,'0') <> '0' keeps only the rows whose name column for this item is neither null
		// nor '0', so rows stored for other items are excluded.
		rsh.addparam("nvl(" + colname + ",'0')", "<>", "0", RemoteSelectHelper.VARCHAR);
                DBTableModel dm=null;
                try {
                    dm = rsh.select();
                } catch (Exception e) {
                    logger.error(e);
                    ErrorManager.showError("读取栏目项目失败！");
                    return;
                }
                // comp2 was already emptied above, so on a failed read it stays empty; on success
                // it takes the fetched rows.
                comp2.getDbmodel().clearAll();
                comp2.getDbmodel().bindMemds(dm);
                comp2.dataChanged();
    }
    //=====多栏项目编辑
    @Override
    protected String getSaveTable() {
        return "t_gl_multiple_auxdtl";
    }

    @Override
    protected int onMultItemAddAfter(){
        int r=super.onMultItemAddAfter();
        if(r!=0)return r;
        //默认取科目方向
        int row=comp2.getRow();
        // With no current row, or no account in the header, the method returns -1 and sets
        // nothing.
        if(row<0)return -1;
        String accountid=comp0.getDbmodel().getItemValue(0, "accountid");
        if(accountid==null||accountid.length()==0)return -1;

        // The account info is fetched on first use and reused for rows added later while the account stays the same.
        if(accinfo==null||!accountid.equals(accinfoid)){
            accinfo=TAccountManager.getInstance(this.getAccountsetid()).getAccountInfo(accountid);
            accinfoid=accountid;
        }
        // The account's direction number is stored as text in the new row's direction column.
        int dc=accinfo.getDirection();
        // Editing is stopped before the write and restarted after the refresh, so the new row goes
        // back into edit mode.
        comp2.stopEdit();
        comp2.getDbmodel().setItemValue(row, "direction", dc+"");
        comp2.dataChanged();
        comp2.startEdit();
        return 0;
    }
    private TAccountInfo accinfo=null;
    private String accinfoid=null;

    @Override
    protected int onCheck() {
	// The superclass checks run first, and any nonzero result is returned unchanged.
	int re=super.onCheck();
	if(re!=0)return re;
        String dc="";

        String auxitem = comp0.getDbmodel().getItemValue(0, "auxitem");
        String[] items = MultipleAuxHelper.getAuxitemColumnNames(auxitem).split(":");
        // items[2] is the id column and items[1] the code column, e.g. "deptid" and "deptcode" for
        // "11". A blank item gives neither, so only a row added under it fails the check below.
        String seqname=items.length>2?items[2]:"";
        // The length checks cover split(":") on "", which yields a single element rather than
        // three.
        String itemname=items.length>1?items[1]:"";

        String seqid="";
        String item="";
        for(int r=0;r<comp2.getRowcount();r++){
            //检查数据有效性(方向、id、名称)
            dc=comp2.getDbmodel().getItemValue(r, "direction");
            if(dc==null||dc.length()==0){
                ErrorManager.showError("方向不能为空！");
                return -1;
            }
            // The id column is checked first, then the code column, so a row missing both reports
            // the id.
            seqid=comp2.getDbmodel().getItemValue(r, seqname);
            if(seqid==null||seqid.length()==0){
                ErrorManager.showError("核算ID不能为空！");
                return -1;
            }
            item=comp2.getDbmodel().getItemValue(r, itemname);
            if(item==null||item.length()==0){
                ErrorManager.showError("栏目项目不能为空！");
                return -1;
            }
        }
	return 0;
    }
}
