/*
 * Modal dialog for choosing which account sets an operator may access. createContentPanel fetches
 * every account set and the operator's current ones, then preselects the matching rows in a
 * multi-select table where each click toggles a row. On OK, saveOperatoraccset sends one row per
 * selected account set, with the operator id, and the dialog then closes as affirmed. Cancel
 * closes the dialog without sending anything.
 */
package com.callebex.tfn.admin.operator;

import com.callebex.ide.dialog.BannerPanel;
import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardDialog;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.tpexp.tpclient.resource.IconsResource;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.table.TableModel;

import org.apache.log4j.Category;

public class SelectAccsetDialog
    extends StandardDialog{
   Category logger = Category.getInstance(this.getClass());
  String operatorid;
  /**
   * Stays null when the second query fails; the preselection loop checks for that.
   */
  private DBTableModel operatoraccsetdm;
  private ListAccountsetTable table;
  
  /**
   * Created with the dialog and refilled in createContentPanel; the table displays it and the save
   * reads ids from it by row index.
   */
  ListAccsetDbmodel allaccsetdm =new ListAccsetDbmodel();
  public SelectAccsetDialog(Frame owner, String title,String operatorid) throws
      HeadlessException {
    super(owner, title, true);
    this.operatorid =operatorid;
    
  }


  /**
   * 创建带标题面板
   * @return JComponent
   */
  public JComponent createBannerPanel() {
    BannerPanel headerPanel1 = new BannerPanel(
        "选择授权账套", "设置用户可访问的账套",
        IconsResource.newicon);
        headerPanel1.setFont(new Font("宋体", Font.PLAIN, 12));
        headerPanel1.setBackground(Color.WHITE);
        headerPanel1.setBorder(BorderFactory.createBevelBorder(BevelBorder.
            LOWERED));
    return headerPanel1;
  }

  /**
   * 创建按钮面板
   * @return ButtonPanel
   */
  public ButtonPanel createButtonPanel() {
    ButtonPanel buttonPanel = new ButtonPanel();
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 6, 10));

    // OK按钮响应
    AbstractAction okAction = new AbstractAction("确定") {
      public void actionPerformed(ActionEvent e) {

        // The dialog closes as affirmed whatever saveOperatoraccset returns.
        saveOperatoraccset();
        SelectAccsetDialog.this.setDialogResult(RESULT_AFFIRMED);
        SelectAccsetDialog.this.setVisible(false);
     
      }
    };
    // Cancel按钮响应
    AbstractAction cancelAction = new AbstractAction("取消") {
      public void actionPerformed(ActionEvent e) {
        SelectAccsetDialog.this.setDialogResult(RESULT_CANCELLED);
        SelectAccsetDialog.this.setVisible(false);
      }
    };
    JButton okButton = new JButton(okAction);
    buttonPanel.addButton(okButton, "AFFIRMATIVE");
    buttonPanel.addButton(new JButton(cancelAction), "CANCEL");
    this.setDefaultCancelAction(cancelAction);
    this.setDefaultAction(okAction);
    this.getRootPane().setDefaultButton(okButton);

    return buttonPanel;
  }

  /**
   * 内容面板
   * @return JComponent
   */
  public JComponent createContentPanel() {
    // A response not starting with "+OK" makes the method return null before any table is built.
    ClientRequest req = new ClientRequest("tfn:查询所有账套");
    try {
      ServerResponse resp = SendHelper.sendRequest(req);
      String respcmd = resp.getCommand();
      if (!respcmd.startsWith("+OK")) {
        System.err.print("error" + respcmd);
        return null;
      }
      DataCommand dcmd = (DataCommand) resp.commandAt(1); //接收数据
      DBTableModel respdm = dcmd.getDbmodel();
      allaccsetdm.clearAll();
      // Clears the model first so that binding the response does not mix in rows from an earlier
      // load.
      allaccsetdm.bindMemds(respdm);
      //查询操作员的账套
      req =new ClientRequest("tfn:查询操作员的账套");
      ParamCommand pcmd = new ParamCommand();
      pcmd.addParam("operatorid",operatorid);
      pcmd.addParam("source","1");
      req.addCommand(pcmd);
      resp = SendHelper.sendRequest(req);
      respcmd = resp.getCommand();
      if (!respcmd.startsWith("+OK")) {
        System.err.print("error" + respcmd);
        return null;
      }
      dcmd = (DataCommand) resp.commandAt(1); //接收数据
      operatoraccsetdm = dcmd.getDbmodel();
    }
    catch (Exception e1) {
      logger.error("error", e1);
    }
    table = new ListAccountsetTable(allaccsetdm);

    table.setReadonly(true);
    table.removeEnterKeyAction();
    // With sorting off, the selected view rows are the same as the model rows, which
    // saveOperatoraccset relies on.
    table.setSortable(false);
    table.setHighlightselectedrow(true);

    //选中原来的
    ListSelectionModel lsm = table.getSelectionModel();
    lsm.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    // Preselects each current account set by finding its id in the full list. For example, all
    // sets A, B, C and operator sets A, C select rows 0 and 2; an id not found gives a negative
    // index and is skipped.
    for (int r=0;operatoraccsetdm != null && r<operatoraccsetdm.getRowCount();r++)
    {
      String accountsetid = operatoraccsetdm.getItemValue(r,"accountsetid");
      int fr = allaccsetdm.searchColumnvalue("accountsetid", accountsetid);
      if (fr >= 0) { //找到了
       lsm.addSelectionInterval(fr, fr);
      }
    }

    return new JScrollPane(table);
  }

  class ListAccountsetTable extends CEditableTable
  {
    public ListAccountsetTable(TableModel dm)
    {
      super(dm);
    }
    /**
     * 点击时切换行的选中状态，实现多选
     */
    public void changeSelection(int rowIndex, int columnIndex, boolean toggle,
                                boolean extend)
    {
      // Forcing toggle to true makes every plain click add or remove that row, as a ctrl-click
      // would.
      super.changeSelection(rowIndex, columnIndex, true, extend);
    }
  }
  /**
   * 保存操作员的账套
   * return true 成功; false 失败
   */
   boolean saveOperatoraccset()
   {
       // 构造直接请求命令
       ClientRequest req;
       // 构造新的DbModel
       OperatorAccsetDbmodel savedm =new OperatorAccsetDbmodel();
       // 获得选中列表
       int[] rows = this.table.getSelectedRows();
       // Adds one row per selected account set, pairing its accountsetid with this operator; with
       // nothing selected, an empty model is sent.
       for (int i = 0; i < rows.length; i++) 
       {
           // 提取选中账套的ID
           int r = rows[i];
           String accountsetid = allaccsetdm.getItemValue(r,"accountsetid");
           int fr=savedm.getRowCount();
           savedm.appendRow();
           savedm.setItemValue(fr,"accountsetid",accountsetid);
           savedm.setItemValue(fr,"operatorid",operatorid);
       }
       req = new ClientRequest("tfn:保存操作员的账套");
       DataCommand dcmd =new DataCommand();
       req.addCommand(dcmd);
       // 构造用户数据
       dcmd.setDbmodel(savedm);
       ParamCommand pcmd =new ParamCommand();
       // The operator id is also sent as a parameter, so the request still names the operator when
       // the model has no rows.
       pcmd.addParam("operatorid",operatorid);
       req.addCommand(pcmd);
       try
       {
           ServerResponse resp = SendHelper.sendRequest(req);
           String respcmd = resp.getCommand();
           // Any response starting with "+OK" counts as success; anything else is printed and
           // gives false.
           if (respcmd.startsWith("+OK")) {
               return true;
           } else {
               System.err.print("error" + respcmd);
               return false;
           }
       }
       catch (Exception e1)
       {
           logger.error("error", e1);
           return false;
       }
   }
  
  /**
   * 居中
   */
  public void pack(){
	  super.pack();
	  this.localCenter();
  }
}
