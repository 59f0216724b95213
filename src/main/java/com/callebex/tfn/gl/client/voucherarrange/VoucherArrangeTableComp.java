/*
 * Runs a Swing table for general-ledger voucher arrangement, renumbering vouchers on the server
 * and redrawing the table with the result. Events enter through onEventHandle. Page initialisation
 * installs a renderer that paints the voucher-number cell red for rows whose iserror is "1", and
 * record changes recolor rows through VoucherAdjustHelper. Command events dispatch on their "事件名"
 * parameter to automatic arrangement, dialog-driven manual arrangement, or moving selected voucher
 * numbers forward or back. Each server call sends a ClientRequest led by a ParamCommand and
 * expects "+OK". On success it replaces the whole local DBTableModel with the DataCommand at
 * response index 1 and then calls dataChanged.
 */
package com.callebex.tfn.gl.client.voucherarrange;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.NVPair;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.PlainTablecellRender;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.common.component.CompCreatBase;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.utils.TableCompHelper;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

import org.apache.log4j.Category;

public class VoucherArrangeTableComp extends Tablecomp{

    /**
     * Serves as the default compname and as the key passed to CompModel.create, which supplies the
     * stored name, description, type and table names in createComp.
     */
    public static final String COMPNAME = "总账.凭证整理_table";
    public static final String COMPDESC = "凭证整理";

    Category logger = Category.getInstance(VoucherArrangeTableComp.class);
    
    /**
     * Maps each of the four command names to the permission constant checked for it. All four
     * share the same button constant. Filled by loadcmdmap and handed out as-is by getHanldeMap.
     */
    protected HashMap<String,String> cmdmap = new HashMap<String,String>();

    /**
     * Values set here are overwritten with the CompModel values when the component is built
     * through createComp.
     */
    public VoucherArrangeTableComp(){
        compname = COMPNAME;
        comptype = "表格";
        compdesc = COMPDESC;
        title = "凭证整理";
        loadcmdmap();
    }

    /**
     * Order matters: the model values are copied first, then CompCreatBase applies the base table
     * properties, then loadAdvanceprop runs. Selected-row highlighting is switched on last, on the
     * table those steps configured.
     */
    public static VoucherArrangeTableComp createComp(){

        CompModel compmodel = CompModel.create(COMPNAME);

        VoucherArrangeTableComp comp = new VoucherArrangeTableComp();
        comp.compname = compmodel.getCompname();
        comp.compdesc = compmodel.getCompdesc();
        comp.comptype = compmodel.getComptype();
        comp.dbtablename = compmodel.getDbtablename();
        comp.dbviewname = compmodel.getDbviewname();

        //生成基本属性
        CompCreatBase.onTablecompBase(compmodel, comp);

        comp.loadAdvanceprop();

        Tablecomp tcb= (Tablecomp)comp;
        tcb.getTable().setHighlightselectedrow(true);

        return comp;
    }

    /**
     * The superclass sees every event first; only the three named events get extra handling here,
     * and the method returns 0 in every case.
     */
    public int onEventHandle(CompEventDefine event) {
        super.onEventHandle(event);

        String eventname = event.getEventname();
        if(eventname.equals("页面初始化后")){
            onPage();
        }else if(eventname.equals("命令:发送请求")){
            onAction(event);
        }else if(eventname.equals("数据记录已修改后")){
            onChanged();
        }

        return 0;
    }

    /**
     * Clears before filling, so after each call the map holds exactly these four entries.
     */
    protected void loadcmdmap() {
        cmdmap.clear();
        cmdmap.put("自动整理", AuthConstant.button_pzzl);
        cmdmap.put("手工整理", AuthConstant.button_pzzl);
        cmdmap.put("凭证前移", AuthConstant.button_pzzl);
        cmdmap.put("凭证后移", AuthConstant.button_pzzl);
    }

    public HashMap<String, String> getHanldeMap() {
        return cmdmap;
    }

    /**
     * The model index of "voucherno" is converted to a view index because view columns can differ
     * from model columns. When the column is not shown, the index is -1 and no renderer is
     * installed.
     */
    private void onPage(){

        CEditTableRowindicate table = TableCompHelper.getCEditTableRowindicate(this);
        DBTableModel dm = table.getDbmodel();
        DBColumnDisplayInfo colinfo = dm.getColumninfo("voucherno");
        int modelindex = dm.getColumnindex("voucherno");
        int colindex = table.convertColumnIndexToView(modelindex);
        if(colindex > -1){
            TableColumn tc = table.getColumnModel().getColumn(colindex);
            tc.setCellRenderer(new MyTableCellrender(table,colinfo));
        }


    }

    /**
     * Runs after every record modification so row colors follow the current data.
     */
    private void onChanged(){
        VoucherAdjustHelper.changDBModelRowColor(getDbmodel());
    }

    /**
     * Renders the voucher-number column with the plain look and then overrides only the foreground
     * for error rows. It reads iserror from the owning table's model at render time.
     */
    class MyTableCellrender extends PlainTablecellRender{

        public MyTableCellrender(CEditableTable table,DBColumnDisplayInfo colinfo){
            super(table,colinfo);
            this.colinfo = colinfo;
            this.table = table;
        }

        protected DBColumnDisplayInfo colinfo =null;
        protected CEditableTable table = null;

        public Component getTableCellRendererComponent(JTable renderTable,
                Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {

           Component c = super.getTableCellRendererComponent(renderTable, value, isSelected, hasFocus, row, column);

           DBTableModel dm = table.getDbmodel();

           // Rows whose iserror is not "1" keep whatever foreground the superclass renderer set.
           String iserror = dm.getItemValue(row, "iserror");

           if(iserror.equals("1")){
               c.setForeground(Color.RED);
           }


           return c;
        }

    }

    /**
     * "凭证前移" passes "1", which makes getVoucherno subtract one, and "凭证后移" passes "0", which makes
     * it add one. Any other key is ignored.
     */
    private void onAction(CompEventDefine event){
        String key = event.getParamvalue("事件名");

        if(key.equals("自动整理")){
            onAutoArrange();//自动整理
        }else if(key.equals("手工整理")){
            onHumanArrange();//手工整理
        }else if(key.equals("凭证前移")){
            onMove("1");
        }else if(key.equals("凭证后移")){
            onMove("0");
        }


    }

    /**
     * Does nothing on a missing or empty model. It asks for confirmation because the server-side
     * arrangement cannot be undone. Year, month and voucher type are read from row 0 only.
     */
    private void onAutoArrange(){

        DBTableModel dm = this.getDbmodel();

        if(dm == null)return;

        if(dm.getRowCount() == 0)return;

        int response = JOptionPane.showConfirmDialog(null,
                      "确认进行凭证整理？整理后不可恢复！", "整理确认",
                      JOptionPane.YES_NO_OPTION,             // 一次性是或否
                      JOptionPane.QUESTION_MESSAGE);       // 提问型的
        if(response != JOptionPane.YES_OPTION)return;

        ParamCommand pc = new ParamCommand();
        pc.addParam("vouchertypeid", getItemvalue(0, "vouchertypeid"));
        pc.addParam("accyear", getItemvalue(0, "accyear"));
        pc.addParam("accmonth", getItemvalue(0, "accmonth"));

        ClientRequest req = new ClientRequest(getArrangeProcessCommand());
        req.addCommand(pc);
        // The arrange command carries the string "1" here, whereas onManaulAdjust sends "0" to the
        // same server command.
        req.addCommand(new StringCommand("1"));
        ServerResponse resp = null;
        // A failed send is logged and reported to the user. The null response then ends the action.
        try {
            resp = SendHelper.sendRequest(req);
        } catch (Exception e) {
            logger.error(e);
            ErrorManager.showError(e.toString());
        }
        if(resp == null)return;
        String result = resp.getCommand();
        if(!result.equals("+OK")){
            ErrorManager.showError(result);
            return ;
        }
        // On "+OK", the command at index 1 must be a DataCommand. The local model is emptied and
        // rebound to its rows, then dataChanged refreshes the view.
        DataCommand dc = (DataCommand)resp.commandAt(1);
        DBTableModel dbmodel = dc.getDbmodel();
        this.getDbmodel().clearAll();
        this.getDbmodel().bindMemds(dbmodel);
        this.dataChanged();

    }

    /**
     * With no current row nothing happens. A posted voucher (ispost "1") is rejected with a
     * message before any dialog opens. isOk is read as soon as setVisible returns, and only a
     * confirmed dialog leads to a server call.
     */
    private void onHumanArrange() {

        int row = this.getRow();

        if(row < 0)return;
        String serialnum = getDbmodel().getItemValue(row, "voucherno");
        String ispost = getDbmodel().getItemValue(row, "ispost");
        if(ispost.equals("1")){
        	ErrorManager.showError(new StringBuilder("凭证号").append(serialnum).append("已记账不能手工整理").toString());
        	return;
        }
        VoucherAdjustDialog vadialog = new VoucherAdjustDialog(this, row);
        vadialog.pack();
        vadialog.setVisible(true);

        //处理结果
        if(vadialog.isOk()){
            DBTableModel dm = vadialog.getPanelDbmodel();
            onManaulAdjust(dm);//调整当前行
        }

    }

	/**
	 * Takes the voucher id from the table's current row, and the new number and date from row 0 of
	 * the dialog's model. The period and voucher type come from row 0 of the table. The request
	 * and response handling mirror onAutoArrange.
	 */
	private void onManaulAdjust(DBTableModel dm) {

        String voucherid = getDbmodel().getItemValue(this.getRow(), "voucherid");
        String serialnum = dm.getItemValue(0, "newvoucherno");
        String credate = dm.getItemValue(0, "newdate");

        ClientRequest req = new ClientRequest(getArrangeProcessCommand());

        ParamCommand pc = new ParamCommand();
        pc.addParam("voucherid", voucherid);
        pc.addParam("voucherno", serialnum);
        pc.addParam("credate", credate);
        pc.addParam("vouchertypeid", getItemvalue(0, "vouchertypeid"));
        pc.addParam("accyear", getItemvalue(0, "accyear"));
        pc.addParam("accmonth", getItemvalue(0, "accmonth"));

        req.addCommand(pc);
        req.addCommand(new StringCommand("0"));
        ServerResponse resp = null;
        try {
            resp = SendHelper.sendRequest(req);
        } catch (Exception e) {
            logger.error(e);
            ErrorManager.showError(e.toString());
        }
        if(resp == null)return;
        String result = resp.getCommand();
        if(!result.equals("+OK")){

            ErrorManager.showError(result);
            return ;
        }
        DataCommand dc = (DataCommand)resp.commandAt(1);
        DBTableModel dbmodel = dc.getDbmodel();
        this.getDbmodel().clearAll();
        this.getDbmodel().bindMemds(dbmodel);
        this.dataChanged();

    }

    /**
     * Builds one pair per movable selected row, mapping voucherid to the new number. A posted
     * voucher anywhere in the selection aborts the whole move before anything is sent. Voucher 1
     * cannot move forward and only that row is skipped; numbers below 1 are skipped silently.
     * Year, month and type are taken from the first row that supplies a non-empty value.
     */
    private void onMove(String direction){//0后移,1前移

        int[] rows = this.getSelectedrows();
        if(rows.length == 0){
            return;
        }
        ParamCommand pc = new ParamCommand();
        String accyear = "";
        String accmonth = "";
        String vouchertypeid = "";
        for(int k = 0; k < rows.length; k ++){

            String voucherid = this.getDbmodel().getItemValue(rows[k], "voucherid");
            String voucherno = this.getDbmodel().getItemValue(rows[k], "voucherno");
            String ispost = getDbmodel().getItemValue(rows[k], "ispost");
            if(ispost.equals("1")){
            	ErrorManager.showError(new StringBuilder("凭证号").append(voucherno).append("已记账不能移动").toString());
            	return;
            }
            // The original length is kept so the new number can be zero-padded back to it.
            int oldlen = voucherno.length();
            int tl = new Integer(voucherno);
            if(tl == 1 && direction.equals("1")){
                ErrorManager.showError("凭证号为1的不可以前移");
                continue;
            }

            if(tl < 1){
                continue;
            }
            String strValue = getVoucherno(voucherno, oldlen, direction);
            pc.addParam(voucherid, strValue);
            if(accyear == null || accyear.length() == 0){
                accyear = this.getDbmodel().getItemValue(rows[k], "accyear");
            }
            if(accmonth == null || accmonth.length() == 0){
                accmonth = this.getDbmodel().getItemValue(rows[k], "accmonth");
            }
            if(vouchertypeid == null || vouchertypeid.length() == 0){
                vouchertypeid = this.getDbmodel().getItemValue(rows[k], "vouchertypeid");
            }

        }

        // Sends nothing when every selected row was skipped.
        if(pc.getNvpairs().size() <= 0){
            return;
        }

        ParamCommand pc2 = new ParamCommand();
        pc2.addParam("accyear", accyear);
        pc2.addParam("accmonth", accmonth);
        pc2.addParam("vouchertypeid",vouchertypeid);

        updateSerialNum(pc,pc2);
    }

    /**
     * Shifts the number by one and left-pads it with zeros to the old length. For example, "010"
     * moved forward gives 9 and then "009", and "0005" moved back gives "0006". "999" moved back
     * gives "1000", which is longer than the old length and stays unpadded.
     */
    private String getVoucherno(String voucherno, int oldlen, String direction) {

        int newValue = -1;
        if(direction.equals("1")){
            newValue = new Integer(voucherno).intValue() - 1;
        }else{
            newValue = new Integer(voucherno).intValue() + 1;
        }
        String strValue = String.valueOf(newValue);
        while(strValue.length() < oldlen){
            strValue = "0"+strValue;
        }
        return strValue;
    }

    /**
     * Sends the voucherid-to-number pairs followed by the period parameters. On "+OK" it reloads
     * the table from the response, then looks up each moved voucher by voucherid and adds its row
     * to the selection.
     */
    private void updateSerialNum(ParamCommand paramCommand,ParamCommand pc2) {

        ClientRequest req = new ClientRequest(getMoveProcessCommand());
        req.addCommand(paramCommand);
        req.addCommand(pc2);
        ServerResponse resp = null;
        try {
            resp = SendHelper.sendRequest(req);
        } catch (Exception e) {
            logger.error(e);
            ErrorManager.showError(e.toString());
        }
        if(resp == null)return;
        String result = resp.getCommand();
        if(!result.equals("+OK")){
            ErrorManager.showError(result);
        }else{
            DataCommand dc = (DataCommand)resp.commandAt(1);
            DBTableModel dm = dc.getDbmodel();
            this.getDbmodel().clearAll();
            this.getDbmodel().bindMemds(dm);
            this.dataChanged();

            int beginrow = -1;
            for(int i =0 ; i < paramCommand.getNvpairs().size() ; i ++){
                NVPair nvpair = paramCommand.getNvpairs().get(i);
                String seqid = nvpair.getName();
                // Rows are found again by id because the reloaded model may order them differently
                // than before the move.
                int fr = this.getDbmodel().searchColumnvalue("voucherid", seqid);
                if(fr >= 0){
                    if(i == 0){
                        beginrow = fr;
                    }
                    this.setRow(fr);
                    table.getSelectionModel().addSelectionInterval(fr, fr);
                }
            }
            // After the loop the current row sits on the last voucher found. With several pairs it
            // is moved back to the row of the first pair.
            if(paramCommand.getNvpairs().size() > 1){
                this.setRow(beginrow);//回到第一行
                table.getSelectionModel().addSelectionInterval(beginrow,beginrow);
            }

        }

    }

	/**
	 * The server command name for both automatic and manual arrangement; it is protected, so
	 * subclasses can override it.
	 */
	protected String getArrangeProcessCommand() {
		return "GL:凭证整理处理";
	}

	/**
	 * The server command name used by updateSerialNum for voucher-number moves.
	 */
	protected String getMoveProcessCommand() {
		return "GL:凭证号移动处理";
	}

	/**
	 * Returns the same component as createComp, typed as Compbase.
	 */
	public static Compbase createComp_2() {
		return createComp();
	}
}
