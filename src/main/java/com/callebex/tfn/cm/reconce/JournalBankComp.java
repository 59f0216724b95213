/*
 * Builds a bank-journal reconciliation table that compares general-ledger totals with cashier
 * totals for one accounting year and period. doQuery validates the condition panel, sends its row
 * and extra parameters to the server, and folds the returned per-row figures into a three-row
 * model kept in oridbmodel: ledger, cashier and difference. reBuildTableDBModel binds that model
 * to the displayed dbmodel, and calcEndvalue derives closing balances and differences, optionally
 * counting unposted ledger amounts. Toggling the unposted checkbox reruns only that local step,
 * and the renderer paints the difference row red when its flag is set.
 */
package com.callebex.tfn.cm.reconce;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.common.component.CondtableBaseComp;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;

import java.awt.Color;
import java.awt.Component;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;

import org.apache.log4j.Category;

/**
 * 出纳银行对账元件
 */
public class JournalBankComp
    extends CondtableBaseComp {

	/**
	 * 标准日志输出类
	 */
	Category logger = Category.getInstance(JournalBankComp.class);

    /**
     * Assigned to compname in the constructor; createComp and createComp_2 build instances of this
     * class.
     */
    public static final String COMPNAME = "出纳管理.出纳银行对账元件";

    /**
     * 构造函数
     */
    public JournalBankComp() {
        // The descriptive fields are set before initComp, and initComp is the overridden version
        // below, so the table must already exist once super.initComp returns.
        this.compname = COMPNAME;
        comptype = "表格";
        compdesc = "出纳银行对账表";
        initComp();
    }

    /**
     * 创建元件
     * @return
     */
    public static JournalBankComp createComp() {
        return new JournalBankComp();
    }

    /**
     * 初始化元件
     */
    protected void initComp(){
        super.initComp();

        //设置明细查询表格为只读,并且高亮显示选择行
        this.table.setReadonly(true);
        this.table.setHighlightselectedrow(true);
    }

    /**
     * 创建条件面板数据模型
     * @return
     */
    protected DBTableModel createCondDBModel(){
        // The condition panel has one row with three columns; onBeforeQuery, afterCondPanel and
        // reBuildTableDBModel all read or write row 0.
        Vector info = new Vector();
        DBColumnDisplayInfo col = new DBColumnDisplayInfo("accyear",
            "number", "会计年");
        info.add(col);
        col = new DBColumnDisplayInfo("accmonth",
            "number", "会计期");
        info.add(col);

        // unrec is a checkbox, and calcEndvalue counts unposted amounts only when its value is
        // exactly "1".
        col = new DBColumnDisplayInfo("unrec",
            "number", "含未记账凭证");
        col.setEditcomptype("checkbox");
        info.add(col);
        return new DBTableModel(info);
    }
    /**
     * 获取主表格的model
     * @return
     */
    protected DBTableModel createTableDBModel(){
        // The cash component builds its display model with this same class, so both tables share
        // one column layout.
        return new JournalCashDbmodel();
    }

    /**
     * This command string is the only thing that sets the bank query apart from the cash
     * component's query.
     */
    protected String queryCommand() {
        return "CM:查询银行日记账对账表";
    }

    /**
     * 覆盖父类的doQuery方法
     * @return int
     */
    public int doQuery(){
        //将条件面板值写回到dbmodel中
        condpane.stopEdit();
        // Values still being typed are written into the condition model first, so the validation
        // and the request both see them.
        condpane.form2dbmodel();

        // A nonzero result from validation is passed straight back, and no request is sent.
        int r = onBeforeQuery();
        if (r != 0) {
            return r;
        }

        ClientRequest req = new ClientRequest(queryCommand());

        //增加数据命令
        DataCommand dcmd = new DataCommand();
        // The whole condition model (year, period, unrec) goes to the server as the data command.
        dcmd.setDbmodel(condpane.getDbmodel());
        req.addCommand(dcmd);

        //增加参数命令
        ParamCommand pc = new ParamCommand();
        this.getOtherParamcommand(pc);
        req.addCommand(pc);

        try {
            //设置等待光标
            setWaitcursor();
            ServerResponse resp = SendHelper.sendRequest(req);
            // Any reply not starting with "+OK" is shown as an error, and -100 tells it apart from
            // the -1 that validation failures and exceptions return.
            if (!resp.getCommand().startsWith("+OK")) {
                ErrorManager.showError(resp.getCommand());
                return -100;
            }
            //获取差异表数据
            DataCommand dc1 = (DataCommand)resp.commandAt(1);
            // Command index 1 is taken to be a DataCommand holding the per-row balances; if it is
            // not, the cast throws and ends up in the catch below with -1.
            DBTableModel balancedbmodel = dc1.getDbmodel();

            //由差异表数据生成合计后的原生dbmodel
            oridbmodel = this.getOridbmodel(balancedbmodel);
            //重构可显示的表格数据
            this.reBuildTableDBModel();
            //刷新表格
            table.tableChanged(new TableModelEvent(balancedbmodel));
        }
        catch (Exception e) {
            // Network, cast or null errors are all logged and shown, and the finally block still
            // restores the cursor.
            logger.error("error", e);
            ErrorManager.showError(e.getMessage());
            return -1;
        }finally{
            //设置默认光标
            setDefaultcursor();
        }

        return 0;
    }

    /**
     * 生成原生dbmodel,包含财务总账、出纳管理、差异三行合计
     * @param dbmodel
     * @return
     */
    private DBTableModel getOridbmodel(DBTableModel dbmodel){
        //设置model
        oridbmodel = new JournalCashDbmodel();
        // Rows are placed by index, and calcEndvalue and the renderer rely on that order: 0 is the
        // ledger, 1 is the cashier and 2 is the difference.
        oridbmodel.clearAll();
        //增加一行财务总帐合计
        oridbmodel.appendRow();
        oridbmodel.setItemValue(0, "item", "财务总账");
        //增加一行出纳管理合计
        oridbmodel.appendRow();
        oridbmodel.setItemValue(1, "item", "出纳管理");
        //增加一行差异合计
        oridbmodel.appendRow();
        oridbmodel.setItemValue(2, "item", "差异");

        // Row 2 gets only its label here; its amounts are worked out later in calcEndvalue.
        setOridbmodelValue(dbmodel);

        return oridbmodel;
    }

    /**
     * 设置原生dbmodel的合计值
     * @param dbmodel DBTableModel
     */
    private void setOridbmodelValue(DBTableModel dbmodel){
        // The accumulators start as empty strings, and DecimalHelper.add folds in one row's value
        // at a time at 2 decimal places; with no server rows they are stored unchanged.
        String cm_beginsum = "";
        String cm_debitsum = "";
        String cm_creditsum = "";
        String gl_beginsum = "";
        String gl_debitsum = "";
        String gl_creditsum = "";
        String gl_urdebitsum = "";
        String gl_urcreditsum = "";

        //开始计算合计项
        for(int i=0; i<dbmodel.getRowCount(); i++){
            // beginbalance, debit and credit carry the cashier side, while the gl* columns carry
            // the ledger side, including its unposted debit and credit.
            cm_beginsum = DecimalHelper.add(cm_beginsum,
                dbmodel.getItemValue(i, "beginbalance"), 2);
            cm_debitsum = DecimalHelper.add(cm_debitsum,
                dbmodel.getItemValue(i, "debit"), 2);
            cm_creditsum = DecimalHelper.add(cm_creditsum,
                dbmodel.getItemValue(i, "credit"), 2);
            gl_beginsum = DecimalHelper.add(gl_beginsum,
                dbmodel.getItemValue(i, "glbalance"), 2);
            gl_debitsum = DecimalHelper.add(gl_debitsum,
                dbmodel.getItemValue(i, "gldebit"), 2);
            gl_creditsum = DecimalHelper.add(gl_creditsum,
                dbmodel.getItemValue(i, "glcredit"), 2);
            gl_urdebitsum = DecimalHelper.add(gl_urdebitsum,
                dbmodel.getItemValue(i, "glurdebit"), 2);
            gl_urcreditsum = DecimalHelper.add(gl_urcreditsum,
                dbmodel.getItemValue(i, "glurcredit"), 2);
        }

        //将合计项赋值
        oridbmodel.setItemValue(0, "beginbalance", gl_beginsum);
        // Only the ledger row gets the unposted totals, in the hidden urdebit and urcredit
        // columns. Closing balances are blanked because calcEndvalue computes them.
        oridbmodel.setItemValue(0, "debit", gl_debitsum);
        oridbmodel.setItemValue(0, "credit", gl_creditsum);
        oridbmodel.setItemValue(0, "endbalance", "");
        oridbmodel.setItemValue(0, "urdebit", gl_urdebitsum);
        oridbmodel.setItemValue(0, "urcredit", gl_urcreditsum);
        oridbmodel.setItemValue(1, "beginbalance", cm_beginsum);
        oridbmodel.setItemValue(1, "debit", cm_debitsum);
        oridbmodel.setItemValue(1, "credit", cm_creditsum);
        oridbmodel.setItemValue(1, "endbalance", "");
    }


    /**
     * 重构可显示的表格数据
     */
    protected void reBuildTableDBModel(){
        // The display is rebuilt from the stored totals without calling the server, which lets
        // condValueChanged react to the checkbox locally.
        dbmodel.clearAll();
        dbmodel.bindMemds(oridbmodel);

        //计算期末余额并显示
        String unrec = this.condpane.getDbmodel().getItemValue(0, "unrec");
        calcEndvalue(unrec);
    }

    /**
     * 计算期末余额并显示
     */
    private void calcEndvalue(String unrec){
        String beginbalance = dbmodel.getItemValue(0, "beginbalance");
        String debit = dbmodel.getItemValue(0, "debit");
        String credit = dbmodel.getItemValue(0, "credit");

        //如果含未记账凭证则加上未记账金额
        if(unrec.equals("1")){
            String urdebit = dbmodel.getItemValue(0, "urdebit");
            String urcredit = dbmodel.getItemValue(0, "urcredit");
            debit = DecimalHelper.add(debit, urdebit, 2);
            credit = DecimalHelper.add(credit, urcredit, 2);
        }

        // The closing balance is begin + debit - credit, each step rounded to 2 places.
        String endvalue = DecimalHelper.sub(DecimalHelper.add(beginbalance, debit, 2), credit, 2);
        // The adjusted debit and credit are written back so the ledger row shows the figures used
        // for its end balance.
        dbmodel.setItemValue(0, "beginbalance", beginbalance);
        dbmodel.setItemValue(0, "debit", debit);
        dbmodel.setItemValue(0, "credit", credit);
        dbmodel.setItemValue(0, "endbalance", endvalue);

        String cm_beginvalue = dbmodel.getItemValue(1, "beginbalance");
        String cm_debitvalue = dbmodel.getItemValue(1, "debit");
        String cm_creditvalue = dbmodel.getItemValue(1, "credit");
        String cm_endvalue = DecimalHelper.sub(DecimalHelper.add(cm_beginvalue, cm_debitvalue, 2), cm_creditvalue, 2);
        dbmodel.setItemValue(1, "endbalance", cm_endvalue);

        //对于差异也填入值
        String balance_begin = DecimalHelper.sub(beginbalance, cm_beginvalue, 2);
        String balance_debit = DecimalHelper.sub(debit, cm_debitvalue, 2);
        String balance_credit = DecimalHelper.sub(credit, cm_creditvalue, 2);
        String balance_end = DecimalHelper.sub(endvalue, cm_endvalue, 2);

        // iserr is written only when at least one of the four differences is nonzero, and the
        // renderer reads it to colour row 2.
        if(DecimalHelper.comparaDecimal(balance_credit, "0") != 0 ||
            DecimalHelper.comparaDecimal(balance_debit, "0") != 0 ||
            DecimalHelper.comparaDecimal(balance_begin, "0") != 0 ||
            DecimalHelper.comparaDecimal(balance_end, "0") != 0 )
            dbmodel.setItemValue(2, "iserr", "1");
        dbmodel.setItemValue(2, "beginbalance", balance_begin);
        dbmodel.setItemValue(2, "debit", balance_debit);
        dbmodel.setItemValue(2, "credit", balance_credit);
        dbmodel.setItemValue(2, "endbalance", balance_end);

        //刷新表格
        this.table.tableChanged(new TableModelEvent(dbmodel));
    }

    /**
     * 条件面板初始化后把当前年期作为默认值
     */
    protected void afterCondPanel() {
        super.afterCondPanel();
        // Defaults the query period to the values that getAccyear and getAccmonth return, so the
        // automatic query on page init has a period to use.
        condpane.getDbmodel().setItemValue(0, "accyear", getAccyear());
        condpane.getDbmodel().setItemValue(0, "accmonth", getAccmonth());
    }

    /**
     * 辅助列urdebit、urcredit和iserr不在表格中显示
     */
    protected void removeTableColumn(){
        // The hidden columns stay in the model because calcEndvalue and the renderer still read
        // them.
        String[] cols = new String[]{"urdebit", "urcredit", "iserr"};
        for(int i=0; i<cols.length; i++)
            table.removeColumn(cols[i]);
    }

    public int onEventHandle(CompEventDefine event) {
        // The query runs by itself once the page finishes initializing; every other event goes to
        // the parent handler.
        if (event.getEventname().equals("页面初始化后")) {
            return doQuery();
        }
        else
            return super.onEventHandle(event);
    }

    /**
     * 获取报表的时候定制表格显示
     * 覆盖这个方法,差异行存在不为零的差额时把背景设置为红色
     */
    protected Component getReporttableCellRenderer(Component c,
                                            JTable table,
                                            Object value,
                                            boolean isSelected,
                                            boolean hasFocus,
                                            int row, int column,
                                            DBTableModel model,
                                            DBColumnDisplayInfo colinfo) {
       // Rows other than the difference row come back as given, without the parent renderer being
       // called.
       if(row != 2) return c;
       String iserr = model.getItemValue(row, "iserr");
       if(iserr.equals("1"))
           c.setBackground(Color.red);
       else
           return super.getReporttableCellRenderer(c,
                table,
                value,
                isSelected,
                hasFocus,
                row, column,
                model,
                colinfo);
       return c;
   }

    protected void condValueChanged(String colname, String value) {
        // A change to the checkbox is written into the model first, so reBuildTableDBModel reads
        // the new unrec value; the parent is still told about every change.
        if(colname.equals("unrec")){
            condpane.stopEdit();
            condpane.form2dbmodel();
            this.reBuildTableDBModel();
        }
        super.condValueChanged(colname, value);
    }

    /**
     * 覆盖父类的方法,校验查询的会计期间是否为空
     * @return int
     */
    protected int onBeforeQuery(){
        String accyear = condpane.getDbmodel().getItemValue(0, "accyear");
        String accmonth = condpane.getDbmodel().getItemValue(0, "accmonth");
        // The year is checked before the month, so only the first missing field is reported, and
        // the parent's checks run only when both are set.
        if(accyear == null || accyear.length() == 0){
            ErrorManager.showError("会计年不能为空!");
            return -1;
        } if(accmonth == null || accmonth.length() == 0){
            ErrorManager.showError("会计期不能为空!");
            return -1;
        }
        return super.onBeforeQuery();
    }

    /**
     * Returns the same new component as createComp, but typed as Compbase.
     */
    public static Compbase createComp_2() {
        return createComp();
    }
}
