/*
 * Adds import and export for a table component as a configurable component method. It also offers
 * template export. installMethod must run first: it resolves the bound component and copies the
 * plan, product and selection parameters into fields, then registers this object for component
 * events. onCompevent reads those fields on a send-request command with an import or export
 * action. It checks permission through AuthConstant, then either uploads a chosen file with
 * ZxUploadHelper and sends an import request, or writes an .xls file through ExportExcelForm or
 * ExportExcelData. Both paths name their target by the plan name, or by the last segment of the
 * page name when no plan is set.
 */
package com.callebex.tfn.common.baseimpemp;

import com.callebex.auth.client.authmethod.AuthCheckProdParamPane;
import com.callebex.auth.client.authmethod.ImpExpPlanParamPane;
import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.np.utils.SendhelpwithThread;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.BoolparamPane;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;
import com.callebex.tpexp.tpclient.method.Stringparam;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Category;

/**
 * Component method with four string parameters: component, import/export plan, export-selected
 * flag and product name.
 */
public class ImpExpcomMethod extends CompmethodDefine {

    Category logger = Category.getInstance(ImpExpcomMethod.class);

    public static final String methodname = "系统:通用导入导出处理方法";
    public static final String desc = "实现功能的模板导出，数据导出，数据导入";
    public static final String param_comp = "元件";
    public static final String param_plan = "导入导出方案";
    public static final String param_sel = "导出选中";
    public static final String param_prodname = "模块名";

    /**
     * The parameter names registered here are the keys that setupParamUI and installMethod look
     * up, so renaming a constant changes both sides together.
     */
    public ImpExpcomMethod() {
        super(methodname);
        addParam(new Stringparam(param_comp));
        addParam(new Stringparam(param_plan));
        addParam(new Stringparam(param_sel));
        addParam(new Stringparam(param_prodname));
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Overwritten from the current page name on every import or export event and used as the
     * fallback target when no plan name is configured.
     */
    String opname = "";
    /**
     * Resolved once in installMethod; exportdata reads its data model and selected rows.
     */
    private ISppaneComponent comp;

    /**
     * Returns the editor pane for one parameter. The product and plan panes need the component
     * parameter to resolve to an existing component, and return null until it does.
     */
    public JPanel setupParamUI(SpcompManager compmgr, IParamsetupListener listener, String paramname) {
        if (paramname.equals(param_comp)) {
            SelectcompnamePane pane = new SelectcompnamePane(compmgr, listener, super.getParam(paramname), null);
            return pane;

        } else if (paramname.equals(param_prodname)) {
            ISppaneComponent comp = compmgr.getComp(this.getParamvalue(param_comp));
            if (comp == null)
                return null;
            AuthCheckProdParamPane pane = new AuthCheckProdParamPane(compmgr, listener, super.getParam(paramname), comp, methodname);
            return pane;
        } else if (paramname.equals(param_plan)) {
            ISppaneComponent comp = compmgr.getComp(this.getParamvalue(param_comp));
            if (comp == null)
                return null;
            ImpExpPlanParamPane pane = new ImpExpPlanParamPane(compmgr, listener, super.getParam(paramname), comp, methodname);
            return pane;
        } else if (paramname.equals(param_sel)) {
            return new BoolparamPane(compmgr, listener, super.getParam(paramname), null);
        } else
            return null;

    }

    /**
     * Copies of parameter values taken at install time, so later parameter edits take effect only
     * after reinstalling.
     */
    String prodname = "";
    String planname = "";
    String selflag = "";

    /**
     * 安装方法，读取参数并注册事件监听.
     *
     * @param compmgr 元件管理器，该方法使用的元件管理器
     * @return 0成功，-1 失败
     */
    public int installMethod(ISpCompmanager compmgr) {
        super.installMethod(compmgr);

        // When the component is missing the method returns -1 before registering any listener, so
        // no import or export events are handled.
        comp = compmgr.getComp(this.getParamvalue(param_comp));
        if (comp == null) {
            logger.error("找不到元件元件");
            return -1;
        }
        prodname = this.getParamvalue(param_prodname);

        planname = this.getParamvalue(param_plan);
        selflag = this.getParamvalue(param_sel);

        // Both events route to onCompevent, but it acts only on the send-request command; the
        // page-initialized event falls through and returns 0.
        compmgr.installCompeventListener("命令:发送请求", "", this);
        compmgr.installCompeventListener("页面初始化后", "", this);

        return 0;
    }

    /**
     * Returns -1 when the permission check denies the action and 0 otherwise, including for
     * unrelated events and actions.
     */
    public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
        String eventname = event.getEventname();
        // 命令:发送请求
        if (eventname.equals("命令:发送请求")) {
            String action = event.getParamvalue("事件名");
            if (action.equals("导入")) {
                String pagename = compmgr.getPagename();

                // Takes the text after the last dot, e.g. page "a.b.Orders" gives "Orders"; with
                // no dot lastIndexOf is -1, so the whole name is kept.
                opname = pagename.substring(pagename.lastIndexOf(".") + 1);

                // Permission key is product, operation and action joined by dots, e.g. product "P"
                // and page "a.Orders" give "P.Orders." plus the import suffix. Any nonzero result
                // blocks the import.
                String authname = prodname + "." + opname + ".能否导入";
                if (AuthConstant.isActionAble(authname) != 0) {
                    return -1;
                }
                onImport();

            } else if (action.equals("导出")) {
                String pagename = compmgr.getPagename();

                opname = pagename.substring(pagename.lastIndexOf(".") + 1);

                // Same key scheme as import, with the export suffix.
                String authname = prodname + "." + opname + ".能否导出";
                if (AuthConstant.isActionAble(authname) != 0) {
                    return -1;
                }
                onExport();

            }

        }
        return 0;
    }

    /**
     * Uploads the chosen file first, and only if that succeeds sends an import request carrying
     * the file name and the target name.
     */
    private void onImport() {

        String imppath = choosefile();

        // choosefile returns an empty string when the dialog is cancelled.
        if (imppath == null || imppath.equals("")) {
            ErrorManager.showError("提示:请选择要导入的文件!");
            return;

        }

        Vector<String> vec = new Vector<String>();
        vec.clear();
        // A configured plan name takes priority over the page-derived operation name.
        if (planname != null && planname.length() > 0)
            vec.add(planname);
        else
            vec.add(opname);
        File zxzipfile = new File(imppath);

        ZxUploadHelper uploadHelper = new ZxUploadHelper();

        try {
            if (uploadHelper.uploadZxfile(zxzipfile, vec)) {
                SendhelpwithThread shwt = new SendhelpwithThread();
                ServerResponse res = null;
                ClientRequest req = new ClientRequest("SYS:导入excel");

                ParamCommand pcmd = new ParamCommand();
                pcmd.addParam("filename", zxzipfile.getName());

                String baseinfo = "";
                // Joins the entries with ":"; with the single entry added above, baseinfo is just
                // that name.
                for (int i = 0; i < vec.size(); i++) {
                    String value = vec.get(i);

                    if (baseinfo.equals(""))
                        baseinfo = value;
                    else
                        baseinfo += ":" + value;

                }

                pcmd.addParam("baseinfo", baseinfo);

                req.addCommand(pcmd);
                try {
                    res = shwt.sendRequestNotClose(req);

                } catch (Exception e) {
                    ErrorManager.showError("提示, 操作失败:" + e.getMessage());
                }

            } else {
                // Upload failure reports the helper's own message and skips the server request.
                ErrorManager.showError("提示, 操作失败:" + uploadHelper.getErrormessage());
                return;
            }

        } catch (Exception e1) {
            // Exceptions thrown by the upload itself are only printed, with no message shown to
            // the user.
            e1.printStackTrace();
        }
    }

    private void onExport() {

        String[] selectvalue = new String[] { "导出数据", "导出模板" };
        // Returns null when the dialog is closed or cancelled, which ends the export.
        String value = (String) JOptionPane.showInputDialog(null, "选择导出类型", "导出", JOptionPane.QUESTION_MESSAGE, null, selectvalue, selectvalue[0]);
        if (value == null)
            return;
        if (value.equals("导出模板")) {
            exportform();
        } else if (value.equals("导出数据")) {
            exportdata();

        }

    }

    private void exportform() {
        String exppath = choosepath();

        // choosepath yields an empty string on cancel or a non-xls extension, and null when the
        // user declines to overwrite; both stop here.
        if (exppath == null || exppath.equals("")) {
            ErrorManager.showError("提示:请选择导出路径!");
            return;

        }

        Vector<String> vec = new Vector<String>();
        vec.clear();
        if (planname != null && planname.length() > 0)
            vec.add(planname);
        else
            vec.add(opname);

        ExportExcelForm expform = new ExportExcelForm(exppath, vec);
        try {
            expform.exportform();
        } catch (IOException e) {
            logger.error(e.getMessage());
            ErrorManager.showError("提示, 操作失败:" + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Builds a parenthesized, comma-separated list of primary-key values and hands it with the
     * path and target name to ExportExcelData.
     */
    private void exportdata() {
        String exppath = choosepath();

        if (exppath == null || exppath.equals("")) {
            ErrorManager.showError("提示:请选择导出路径!");
            return;

        }

        Vector<String> vec = new Vector<String>();
        vec.clear();
        if (planname != null && planname.length() > 0)
            vec.add(planname);
        else
            vec.add(opname);
        String pkcol = comp.getDbmodel().getPkcolname();
        String pkids = "";
        // Flag "1" exports only the selected rows; any other value exports every row in the data
        // model.
        if (selflag.equals("1")) {
            int[] rows = comp.getSelectedrows();
            if (rows == null || rows.length == 0) {
                ErrorManager.showError("提示:请选择记录进行导出!");
                return;
            }
            // E.g. selected rows with keys 7 and 9 give "7,9", later wrapped as "(7,9)".
            for (int i = 0; i < rows.length; i++) {
                String pkid = comp.getDbmodel().getItemValue(rows[i], pkcol);
                if (pkids.equals(""))
                    pkids = pkid;
                else
                    pkids += "," + pkid;
            }

            // The count comes from splitting the joined string, so 501 keys are rejected and 500
            // pass.
            if (pkids.split(",").length > 500) {
                ErrorManager.showError("提示:每次最多只能导出500条记录，请重新选择!");
                return;

            }

            // Parentheses are added only when some key was collected, so an empty list reaches the
            // exporter as an empty string.
            if (!pkids.equals(""))
                pkids = "(" + pkids + ")";
        } else {
            for (int i = 0; i < comp.getDbmodel().getRowCount(); i++) {
                String pkid = comp.getDbmodel().getItemValue(i, pkcol);
                if (pkids.equals(""))
                    pkids = pkid;
                else
                    pkids += "," + pkid;
            }

            if (pkids.split(",").length > 500) {
                ErrorManager.showError("提示:每次最多只能导出500条记录，请重新选择!");
                return;

            }

            if (!pkids.equals(""))
                pkids = "(" + pkids + ")";

        }

        ExportExcelData expdata = new ExportExcelData(exppath, vec, pkids);
        expdata.startexp();

    }

    /**
     * Opens in the working directory. A name without an extension gets ".xls" appended, e.g.
     * "report" becomes "report.xls". Any other extension than "xls" leaves the result empty.
     */
    private String choosepath() {
        JFileChooser filenewchooser = new JFileChooser(new File("."));
        filenewchooser.setFileFilter(new XlsfileFilter());
        int ret = filenewchooser.showDialog(null, "新建导出xls文件");
        if (ret != JFileChooser.APPROVE_OPTION)
            return "";
        File f = filenewchooser.getSelectedFile();
        String file = "";
        if (f.getName().lastIndexOf(".") == -1) {
            file = f.getPath() + ".xls";
            file = checkfile(file);
        } else {
            if ("xls".equals(f.getName().substring(f.getName().lastIndexOf(".") + 1))) {
                file = f.getPath();
                file = checkfile(file);
            }
        }
        return file;

    }

    /**
     * Existing files need explicit confirmation: yes returns the path unchanged, no returns null.
     */
    private String checkfile(String filepath) {
        File test = new File(filepath);
        if (test.exists()) {
            int choice = JOptionPane.showConfirmDialog(null, "您选择的文件已存在，选择是将覆盖，否将退出。", "提示：", JOptionPane.YES_NO_OPTION);
            if (choice == JOptionPane.YES_OPTION) {
                return filepath;

            } else {
                return null;
            }
        } else {
            return filepath;

        }

    }

    /**
     * Accepts directories so the user can navigate, plus files ending in ".xls" in any letter
     * case.
     */
    class XlsfileFilter extends FileFilter {
        @Override
        public boolean accept(File f) {
            if (f.isDirectory()) {
                return true;
            }
            if (f.getName().toLowerCase().endsWith(".xls")) {
                return true;
            }
            return false;
        }

        @Override
        public String getDescription() {
            return "导出文件(*.xls)";
        }
    }

    /**
     * Opens over the main frame and returns the chosen path, or an empty string when cancelled.
     */
    private String choosefile() {
        JFileChooser fDialog = new JFileChooser();
        // 显示打开文件对话框
        int result = fDialog.showOpenDialog(TPMainframe.tpframe);
        String imppath = "";
        if (result == JFileChooser.APPROVE_OPTION) {
            imppath = fDialog.getSelectedFile().getPath();
            fDialog.getSelectedFile().getName();
        }

        return imppath;

    }

    /**
     * Turns on the debug and develop flags, then registers an instance with CompmethodFactory.
     */
    public static void main(String[] args) {
        DefaultNPParam.debug = 1;
        DefaultNPParam.develop = 1;
        ImpExpcomMethod m = new ImpExpcomMethod();
        CompmethodFactory.registryMethod(m);
    }

}
