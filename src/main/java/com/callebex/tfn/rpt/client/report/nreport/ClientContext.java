/*
 * Keeps the open report model, the undo and redo command factory, the designer window and the
 * report store in static fields, and drives report calculation against the server. begin must run
 * before most other methods, since they use model without a null check; begin calls end first to
 * free the previous model and clear command history and event listeners. clac decides whether the
 * current tab needs values, and calcRead fetches stored values or falls back to docalc. docalc
 * shows a waiting dialog whose worker thread either asks the server to compute the tab or, for a
 * summary tab, builds it from other tabs through calcSumTab and mergeValueMap. Results go into the
 * model's value map under the tab's name.
 */
package com.callebex.tfn.rpt.client.report.nreport;

import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tfn.rpt.client.report.ReportUtils;
import com.callebex.tfn.rpt.client.report.editor.CalcWaitingDialog;
import com.callebex.tfn.rpt.client.report.editor.Designer;
import com.callebex.tfn.rpt.client.report.model.Cell;
import com.callebex.tfn.rpt.client.report.model.Loop;
import com.callebex.tfn.rpt.client.report.model.Report;
import com.callebex.tfn.rpt.client.report.model.ReportModel;
import com.callebex.tfn.rpt.client.report.model.TabDesc;
import com.callebex.tfn.rpt.client.report.nreport.comp.tabsum.TabSumInfo;
import com.callebex.tfn.rpt.client.report.nreport.event.EventManager;
import com.callebex.tfn.rpt.client.report.nreport.store.DefaultReportStore;
import com.callebex.tfn.rpt.client.report.nreport.store.ReportStore;
import com.callebex.tfn.rpt.client.report.nreport.ui.statusbar.StatusBar;
import com.callebex.tfn.rpt.client.report.nreport.ui.statusbar.StatusDisplay;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 客户端上下文环境
 * 保存了系统当前加载的REPORT对象
 * 执行命令的工厂对象
 * 和显示用户界面
 * 编辑UNDO的对象
 */
public class ClientContext {
    /**当前打开的REPORT对象*/
    private static ReportModel model ;
    /**执行命令工厂*/
    private static CommandFacotry commandFacotry;
    /**显示出来的报表编辑窗口*/
    private static Designer designer = null;
    /*当前的报表存储器*/
    private static ReportStore reportStore = new DefaultReportStore();
    
    /**
     * Assigned from outside this class; while it is null, updateStatus does nothing.
     */
    public static StatusBar statusBar ;
    
    /**
     * 执行
     * 加入一个执行的对象
     * 并初始化相应的变量
     * @param model
     */
    public static synchronized void begin(ReportModel model){
        // end runs first so the old model is freed and its undo history and listeners are dropped;
        // the factory and designer are created once and reused for every later model.
        end();
        ClientContext.model = model;
        
        if(commandFacotry == null){
            commandFacotry = new CommandFacotry();
        }
        // The designer is registered after end has reset the event manager, so it is added again
        // on each begin.
        if (designer == null) {
            designer = new Designer();            
        }        
        /**加入事件监听*/
        EventManager.getInstance().addEventLisener(designer);
    }
    /**
     * 结束
     * 释放当前的报表模型
     * 制空重置命令执行工厂，
     * 制空清空事件监听
     */
    public static synchronized void end(){                
        // The null checks let end run before the first begin; model is not set to null here, so
        // getModel still returns the freed model until the next begin.
        if(model != null){
            model.free();
        }
        if (commandFacotry != null) {
            commandFacotry.reset();
        }                        
        /**重置事件监听*/
        EventManager.getInstance().reset();
    }
    
    
    
    public synchronized static Designer getDesigner() {
        return designer;
    }
    public static void setDesigner(Designer designer) {
        ClientContext.designer = designer;
    }
    /**
     * Throws NullPointerException if called before any begin, since model is still null.
     */
    public synchronized static Report getReport(){
        return model.getCurrentReport() ;
    }
    
    public synchronized static CommandFacotry getCommandFactory(){
        return commandFacotry;
    }
    /**
     * @return the model
     */
    public static ReportModel getModel() {
        return model;
    }
    public static ReportStore getReportStore() {
        return reportStore;
    }

    /**
     * Returns false only when a required save fails or an exception is caught; every other path
     * returns true. A locked current tab always reloads values; a read or read-print report
     * reloads them unless the tab already holds values and nothing was modified; an open-saved
     * report fetches nothing; any other report loads values through calcRead.
     */
    public static boolean clac(boolean isModify){
        Report report = model.getReport();
        try {
            if (isModify){
                if (!designer.save()){
                    CMessageDialog.infoMessage("提示", "报表已修改，必须先保存才能计算");
                    return false;     
                }
            }
            if (model.getCurrentTab().isIslock()){
                calcRead();
                return true;
            }
            

            if (report.isRead() || report.isReadPrint()){
                // For example, an unmodified read report whose current tab already holds 12 cell
                // values returns at once without a server call.
                if (!isModify && model.getValueMap(model.getTabName(model.getCurrentIndex())).size() > 0){
                    return true;
                }
                calcRead();
                return true;
            }
            if (report.isOpenSaved()){
                return true;
            }             
            calcRead();
            return true;
        }
        catch(Exception e){

            String s = e.getMessage() != null ? e.getMessage() : e.toString();
            // A message starting with "-ERROR:" has that prefix removed, so "-ERROR:no data" is
            // shown as "no data".
            if (s.startsWith("-ERROR:")){
                s = s.substring("-ERROR:".length());
            }
            CMessageDialog.infoMessage("提示：", s);
        }


        return false;        
    }
    /**
     * Shared with calcthred, which writes progress to it and hides it; docalc replaces it for the
     * length of one calculation.
     */
    static CalcWaitingDialog waitingdlg ;
  
    public static boolean docalc(){  

        // The thread starts once the dialog has opened, so the calculation runs while the dialog
        // is on screen. The thread hides the dialog itself on success.
        CalcWaitingDialog prev = waitingdlg;
        waitingdlg = new CalcWaitingDialog(TPMainframe.tpframe,"报表计算");
        waitingdlg.setCanClose(true);
        waitingdlg.pack();
        final calcthred t = new calcthred();
        waitingdlg.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                t.start();
            }
        });
        waitingdlg.setVisible(true);
        // After setVisible returns, a dialog that was in the field before this call is put back,
        // so its opener keeps writing to it; when there was none, the new dialog stays in the
        // field.
        if (prev != null) {
            waitingdlg = prev;
        }
        return true;
    }
    
    /**
     * Worker started once per docalc. It reports every error through waitingdlg and does not
     * throw, leaving the dialog visible and closable on failure so the message can be read.
     */
    static class calcthred extends Thread{
        
        public void calccthred(){             
        }   
               
        public void run(){
            
            waitingdlg.appendMessage("正在进行报表计算,请稍等...........", false);
            // A summary tab is not sent to the server; calcSumTab builds its values from other
            // tabs, and its overlap RuntimeException is shown as an error.
            TabDesc desc = model.getTabs().get(model.getCurrentIndex());
            if (desc.isIssum()){
                try {
                    if (!calcSumTab(desc)) {
                        waitingdlg.appendMessage("报表计算错误", true);
                        waitingdlg.setCanClose(true);
                        return ;
                    }
                }
                catch (RuntimeException e) {
                    waitingdlg.appendMessage("报表计算错误,"+e.getMessage(), true);
                    waitingdlg.setCanClose(true);
                    return ;
                }
                waitingdlg.setCanClose(true);
                waitingdlg.setVisible(false);
                return ;
            }
            // Any formula cycle in the report stops the calculation before a request is sent.
            Set<String> set = Loop.findloop(model.getReport());
            if (set.size() > 0){
                String loops = "";
                for (String s:set){
                    loops = loops + s +"\r\n";
                }
                waitingdlg.appendMessage("报表计算错误,公式存在循环依赖", true);                
                waitingdlg.setCanClose(true);
                return ;                
            }                        
            String reportId = model.getReportId();
            String reportName = model.getName();
            String index = model.getCurrentIndex() + "";
            // The request is a command name followed by parameters; the tab index travels as text,
            // so tab 2 is sent as "2".
            ClientRequest request = new ClientRequest("report:报表CMD");
            request.addCommand(new StringCommand("report:计算报表"));
            ParamCommand pc = new ParamCommand();
            pc.addParam("reportId", reportId);                     
            pc.addParam("reportName", reportName);
            pc.addParam("index", index);                       
            request.addCommand(pc);
            try {
                ServerResponse resp = SendHelper.sendRequest(request);
                // A reply not starting with "+OK" counts as failure and its text is shown.
                if (!resp.getCommand().startsWith("+OK")) {
                    waitingdlg.appendMessage("报表计算错误,"+resp.getCommand(), true);
                    waitingdlg.setCanClose(true);
                    return ;
                }
                Map<String, String> map = new HashMap<String, String>();
                // The second command of the reply holds the result table; each row gives a cell's
                // row, column and value, stored under Cell.getMapKey(row, col).
                DataCommand cmd = (DataCommand) resp.commandAt(1);
                DBTableModel dbmodel = cmd.getDbmodel();
                for (int row = 0; row < dbmodel.getRowCount(); row++) {
                    String r = dbmodel.getItemValue(row, "cellrow");
                    String c = dbmodel.getItemValue(row, "cellcol");
                    
                    map.put(Cell.getMapKey(r, c), dbmodel.getItemValue(row,"v"));
                }
                // The new map replaces any earlier values stored for the current tab's name.
                model.getValues().put(model.getTabs().get(model.getCurrentIndex()).getName(), map);
            }
            catch (Exception e) {
                waitingdlg.appendMessage("报表计算错误,"+e.getMessage(), true);                
                waitingdlg.setCanClose(true);
                return ;                 
            }
            waitingdlg.appendMessage("报表计算完成,关闭窗口后继续操作", true);
            waitingdlg.setCanClose(true);  
            waitingdlg.setVisible(false);
        }
        
    }
    /**
     * Checks every other tab for overlapping summary ranges, then clears the summary tab's values
     * and, for each tab to include, switches the current index to it, calculates it through clac
     * and merges its values in. The original index is restored before each return, including the
     * early false return when a tab fails.
     */
    public static boolean calcSumTab(TabDesc desc){
        int index = model.getCurrentIndex();
        TabSumInfo info = desc.getTabSumInfo();

        for (int i=0; i<index; i++){
            checkTabSum(index, info, i);
        }
        for (int i=index + 1; i<model.getTabs().size(); i++){
            checkTabSum(index, info, i);
        }
        // Cleared so that a repeated calculation does not add onto totals from the previous run.
        Map<String,String> target = model.getValueMap(model.getTabName(index));        
        target.clear();
        
        // The loops skip index, so an all-tabs summary never merges its own values into itself.
        if (info.isAll()){
            for (int i=0 ;i<index ;i++){
                model.setCurrentIndex(i);
                if (!clac(model.getReport().isModify())){
                    model.setCurrentIndex(index);
                    return false;
                }
                Map<String,String> map = model.getValueMap(model.getTabName(i));
                mergeValueMap(target, map);
            }
            for (int i=index + 1; i<model.getTabs().size(); i++){
                model.setCurrentIndex(i);
                if (!clac(model.getReport().isModify())){
                    model.setCurrentIndex(index);
                    return false;
                }
                Map<String,String> map = model.getValueMap(model.getTabName(i));
                mergeValueMap(target, map);
            }
        }else{
         
            // Only the listed tab indexes are summed, in list order.
            for (int i: info.getRangs()){
                 model.setCurrentIndex(i);
                 if (!clac(model.getReport().isModify())){
                     model.setCurrentIndex(index);
                     return false;
                 }
                 Map<String,String> map = model.getValueMap(model.getTabName(i));
                 mergeValueMap(target, map);                 
            }
        }
        model.setCurrentIndex(index);
        return true;
    }
    
    /**
     * Keys not yet in target are copied as they are. For a key in both maps, an unlocked cell with
     * a numeric source value is summed with DecimalHelper.add at scale 2, and an unlocked
     * non-numeric one puts the new text before the old, so "ab" then "cd" gives "cdab". Locked
     * cells keep the first value. Every shared key must exist in the report's cell map.
     */
    public static void mergeValueMap(Map<String,String> target,Map<String,String> map ){
        for (String key:map.keySet()){
            if (target.containsKey(key)){
                if (ReportUtils.isNumber(map.get(key)) && !getModel().getReport().getCellmap().get(key).isLocked()){
                    target.put(key, DecimalHelper.add(map.get(key), target.get(key),2));
                }
                else{                    
                    if (!getModel().getReport().getCellmap().get(key).isLocked()){
                       target.put(key, map.get(key)+target.get(key));
                    }
                }
                continue;
            }
            target.put(key, map.get(key));
        }
    }
    
    /**
     * Throws when summary tab i and the current summary tab at index cover each other. An all-tabs
     * tab i clashes if the current summary is all-tabs or lists i; a ranged tab i clashes if it
     * lists index and the current summary is all-tabs or lists i. E.g. tab 0 summing {2} with tab
     * 2 summing {0} throws; tab 2 summing {1} does not. Tabs that are not summaries never throw.
     */
    public static void checkTabSum(int index,TabSumInfo info,int i){
        
        TabDesc tabDesc = model.getTabs().get(i);
        if (tabDesc.isIssum()){
            if (tabDesc.getTabSumInfo().isAll()){
                if (info.isAll() || info.getRangs().contains(i)){ 
                    throw new RuntimeException("error:"+"汇总表页范围存在交叉");
                }
            }
            else{
                if (info.isAll()){
                    if (tabDesc.getTabSumInfo().getRangs().contains(index)){
                        throw new RuntimeException("error:"+"汇总表页范围存在交叉");
                    }
                }
                else{
                    if (tabDesc.getTabSumInfo().getRangs().contains(index) && info.getRangs().contains(i)){
                        throw new RuntimeException("error:"+"汇总表页范围存在交叉");
                    }
                }
            }
        }
    }
    
    
    /**
     * Returns at once for a null or empty report id. A non-empty result replaces the current tab's
     * value map; an empty one leads, after a formula-cycle check, to a full calculation through
     * docalc. Errors are shown in dialogs, not thrown, so clac still returns true after them.
     */
    private static void calcRead(){
        System.out.println("todo 阅读时计算结果");
        String reportId = model.getReportId();
        String reportName = model.getName();
        String index = model.getCurrentIndex() + "";
        if (reportId == null || reportId.length() == 0){
            return ;
        }
        ClientRequest request = new ClientRequest("report:报表CMD");
        request.addCommand(new StringCommand("report:查询报表数据"));
        ParamCommand pc = new ParamCommand();
        pc.addParam("reportId", reportId);                     
        pc.addParam("reportName", reportName);
        pc.addParam("index", index);                       
        request.addCommand(pc);
        try {
            ServerResponse resp = SendHelper.sendRequest(request);
            if (!resp.getCommand().startsWith("+OK")) {
                CMessageDialog.errorMessage("提示", resp.getCommand());
                return ;
            }
            Map<String, String> map = new HashMap<String, String>();
            DataCommand cmd = (DataCommand) resp.commandAt(1);
            DBTableModel dbmodel = cmd.getDbmodel();
            if (dbmodel.getRowCount() >0){
                for (int row = 0; row < dbmodel.getRowCount(); row++) {
                    String r = dbmodel.getItemValue(row, "cellrow");
                    String c = dbmodel.getItemValue(row, "cellcol");
                    
                    map.put(Cell.getMapKey(r, c), dbmodel.getItemValue(row,"v"));
                }
                model.getValues().put(model.getTabs().get(model.getCurrentIndex()).getName(), map);
                return ;
            }
            Set<String> set = Loop.findloop(model.getReport());
            if (set.size() > 0){
                String loops = "";
                for (String s:set){
                    loops = loops + s +"\r\n";
                }
                CMessageDialog.errorMessage("错误", "公式存在循环依赖\r\n"+loops);
                return ;                
            }            
            docalc();            
        }
        catch (Exception e) {
            CMessageDialog.errorMessage("提示", e.getMessage());  
        	
        }

        
    }
    
    /**
     * The cast expects the status bar's "Status" item to be a StatusDisplay.
     */
    public static void updateStatus(String msg){
        if (statusBar!=null){
            StatusDisplay display = (StatusDisplay) statusBar.getItemByName("Status");
            display.setStatus(msg);            
        }
    }
    
    /**
     * 科目校验
     */
    public static void accountcheck(){
        // Sends the account check command with the same id, name and tab-index parameters as a
        // calculation, and reports the result only through dialogs without changing the model.
        String reportId = model.getReportId();
        String reportName = model.getName();
        String index = model.getCurrentIndex() + "";
        ClientRequest request = new ClientRequest("report:报表CMD");
        request.addCommand(new StringCommand("report:检验报表科目"));
        ParamCommand pc = new ParamCommand();
        pc.addParam("reportId", reportId);                     
        pc.addParam("reportName", reportName);
        pc.addParam("index", index);                       
        request.addCommand(pc);
        try {
            ServerResponse resp = SendHelper.sendRequest(request);
            if (!resp.getCommand().startsWith("+OK")) {
                CMessageDialog.errorMessage("科目校验失败:", resp.getCommand());
                return ;
            }             
            CMessageDialog.infoMessage("提示", "报表科目设置检验成功!");
        }
        catch (Exception e) {
            CMessageDialog.errorMessage("提示", e.getMessage());  
        	
        }        
    }
    
}
