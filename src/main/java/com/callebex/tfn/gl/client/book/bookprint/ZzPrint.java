/*
 * Prints a general ledger book in two stages. bookprint(comp, infodm, condm) checks the inputs and
 * two system parameters, then shows a waiting dialog and starts a worker thread that sends the
 * data and print settings to the server for preparation. When the server answers with +OK, the
 * worker stores the returned model in retdm, hides the dialog and calls the no-argument bookprint,
 * which lets the user pick a print plan and opens a print preview. The fields comp, retdm and
 * ptable carry state from the first stage to the second, so a later call on the same instance
 * overwrites them.
 */
package com.callebex.tfn.gl.client.book.bookprint;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.common.print.PrintWaitingDialog;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookBaseComp;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tfn.manager.accountset.TAccountsetManager;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tfn.manager.sysparam.SysparamManager;
import com.callebex.tfn.print.printbase.PrintService;
import com.callebex.tfn.print.printbase.SelectPrintPlan;
import com.callebex.tfn.print.printview.PrintViewComp;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.HashMap;

import org.apache.log4j.Category;

public class ZzPrint
{
    static Category logger = Category.getInstance(ZzPrint.class);
    /**
     * One dialog is made per instance and reused by every bookprint call on it.
     */
    PrintWaitingDialog waitingdlg = new PrintWaitingDialog(TPMainframe.tpframe, "数据处理");
    BookBaseComp comp = null;
    /**
     * Set by the worker from the server reply and read by the no-argument bookprint, which returns
     * at once if it is null or empty.
     */
    DBTableModel retdm = null;
    CTable ptable = null;

    /**
     * Returns 0 when there is nothing to print or when preparation has been started. Returns -1
     * when the rows-per-page parameter GL.37 is missing or the chosen currency is the
     * all-currencies id. The printing itself finishes later on the worker thread, so 0 does not
     * mean it succeeded.
     */
    public int bookprint(BookBaseComp comp, DBTableModel infodm,DBTableModel condm)
    {
        if (infodm.getRowCount() == 0 || condm.getRowCount() == 0) {
        	ErrorManager.showError("提示:没有需要打印的数据！");
            return 0;
        }
        this.comp = comp;
        //获得系统参数GL.36（打印标志）：
        String iftag = SysparamManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getSysParam("GL.36");
        //获得账簿每页打印行数:
        String printrows = SysparamManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getSysParam("GL.37");
        if (printrows == null || printrows.equals("")) {
            ErrorManager.showError("提示:没有维护账簿每页打印行数,请到系统参数中维护！");
            return -1;
        }
        
        // Only the first condition row is read, and its fmid must name a single currency because
        // the all-currencies id from FormoneyManager is rejected.
        String fmid = condm.getItemValue(0, "fmid");
		String allfmid = FormoneyManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getAll_fmid();
		if(fmid.equals(allfmid)){
			ErrorManager.showError("提示:账簿打印只能处理单一币种的打印，请选择单一币种进行打印！");
	        return -1;
		}
        
        //界面等待显示:
        waitingdlg.setCanClose(false);
        // The worker starts once the dialog has been shown, so the request runs while the dialog is up. The
        // dialog stays unclosable until the worker sets it closable on every exit path.
        waitingdlg.pack();
        final dodatatread t;
        t = new dodatatread(infodm,condm,iftag,printrows, false);
        // The listener removes itself before starting the thread, so a later showing of the dialog
        // cannot call start on the same Thread again, which would throw
        // IllegalThreadStateException.
        waitingdlg.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) {
                waitingdlg.removeComponentListener(this);
                t.start();
            }
        });
        waitingdlg.setVisible(true);

        return 0;
    }



    /**
     * Worker that runs the server-side preparation, holding the models and parameter strings that
     * bookprint checked.
     */
    class dodatatread extends Thread
    {
        DBTableModel infodm = null;
        DBTableModel condm = null;
        String iftag = "";
        String printrows = "";
        /**
         * bookprint passes false here, so appendMessage gets true as its second argument for both
         * the failure and the completion message.
         */
        boolean autoclose = true;

        public dodatatread(DBTableModel infodm,DBTableModel condm, String iftag, String printrows, boolean autoclose)
        {
            this.infodm = infodm;
            this.condm=condm;
            this.iftag = iftag;
            this.printrows = printrows;
            this.autoclose = autoclose;
        }

        public void run()
        {
            waitingdlg.appendMessage("正在进行账簿打印前的数据处理,请稍等...........", false);
            ClientRequest req = new ClientRequest("GL:总账账簿打印前处理");
            DataCommand dcmd = new DataCommand();
            dcmd.setDbmodel(infodm);
            DataCommand dcmd1 = new DataCommand();
            dcmd1.setDbmodel(condm);
            //添加单位名称和会计主管:
            String companyname = TAccountsetManager.getInstance().getCurrentAccountsetInfo()
                    .getCompanyname();
            String leader = TAccountsetManager.getInstance().getCurrentAccountsetInfo().
                    getManagername();
            ParamCommand pc=new ParamCommand();
            pc.addParam("companyname",companyname);
            pc.addParam("leader",leader);
            //打印标志（系统参数GL.36）
            pc.addParam("iftag",iftag);
            //添加每页打印行数:
            pc.addParam("printrows",printrows);

            // Commands are added in this order: info model, condition model, then the parameters.
            req.addCommand(dcmd);
            req.addCommand(dcmd1);
            req.addCommand(pc);

            ServerResponse resp;
            try {
                resp = SendHelper.sendRequest(req);
                // Any reply that does not start with +OK is shown as the error text. The worker
                // then ends with the dialog made closable and retdm left unchanged.
                if (!resp.getCommand().startsWith("+OK")) {
                	ErrorManager.showError(resp.getCommand());
                	waitingdlg.setCanClose(true);
                	return;
                }

                // The prepared print data is taken from the reply's command at index 1.
                DataCommand respdcmd = (DataCommand)resp.commandAt(1);
                retdm=respdcmd.getDbmodel();
            } catch (Exception e) {
                logger.error("error", e);
                waitingdlg.appendMessage("导出数据失败", !autoclose);
                waitingdlg.setCanClose(true);
                return;
            }
            waitingdlg.appendMessage("账簿打印前数据处理完成,关闭窗口后继续操作", !autoclose);
            waitingdlg.setCanClose(true);
            waitingdlg.setVisible(false);
            //打印预览窗口:
            bookprint();
            
        }
    }

    /**
     * Called at the end of the worker's run after a successful reply, so it runs on the worker
     * thread. It wraps retdm in a CTable with row 0 selected, then asks for a print plan for the
     * fixed page name before opening the preview.
     */
    protected void bookprint() {
    	if(retdm==null || retdm.getRowCount()==0){
    		return ;
    	}
    	
    	//要打印的单据
    	DBColumnDisplayInfo col = retdm.getColumninfo("seqid");
		// The key flag is moved from seqid to PKID before the model is wrapped in the print table.
		col.setIspk(false);
		DBColumnDisplayInfo col1=retdm.getColumninfo("PKID");
		col1.setIspk(true);
		
		
		ptable = new CTable(retdm);
		//设置单据为第一行：
		ptable.setRow(0);
        //生成打印视图
    	String pagename =  "总账.账簿.总分类账";
    	//选择打印方案
    	SelectPrintPlan splan = new SelectPrintPlan(pagename);
    	// A plan name of noplan cancels printing, an empty name means a simple print, and any
    	// other value names the chosen plan.
    	String filename  = splan.getplanname();
    	if(filename.equals("noplan")){
    		return;
    	}
    	String title = "";
    	if ( filename.equals("") ) { // 在未选择打印方案进行简单打印
    		// The title is the last dot-separated part of the page name, so 总账.账簿.总分类账 gives 总分类账.
    		title = pagename.substring(pagename.lastIndexOf(".") + 1);
    	}else{
    		title = filename;
    	}
    	// This check applies only to a named plan: a negative current row means no bill is
    	// selected, and printing stops with a message.
    	if (!filename.equals("") && !filename.equals("noplan")
    			&& ptable.getRow()<0) {
    		ErrorManager.showError("提示：必须选择要打印的单据!");
    		return;
    	}
		
		// The preview page and its component are looked up under the same name, then passed with
		// the table and the caller's comp to PrintService.
		Pagedefine page = Pagefactory.createPage("系统管理.打印预览");
		PrintViewComp printcomp = (PrintViewComp)(page.getComp("系统管理.打印预览"));
    	PrintService ps = new PrintService(printcomp,filename,title);
    	ps.print(ptable,page, comp, null,true);
	}
    
    
	public static void main(String[] args) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i=0;i<10;i++) {
			map.put("key", i+"");
		}
	
		System.out.println(map.get("key"));
	}

}
