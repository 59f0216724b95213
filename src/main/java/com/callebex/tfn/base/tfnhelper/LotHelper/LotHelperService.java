/*
 * Resolves the lot number typed into one row of a table model for a given goods item and writes
 * lotno, lotid, prodate and invaliddate back into that row. setLotno is the entry point: it opens
 * the lot picker at once, opens it after finding a matching lot, or offers to have the server
 * create a new lot through LotnoCreateDialog. The model, row, goods id and typed lot number are
 * fixed at construction and used by every step. The static and helper date methods turn an expiry
 * date back into a production date and a production date into a digits-only sort key.
 */
package com.callebex.tfn.base.tfnhelper.LotHelper;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.base.hov.LotHov;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Category;

public class LotHelperService {
    Category logger = Category.getInstance(LotHelperService.class);

    //定义变量
    private DBTableModel dbmodel = null;
    private String curlotno = "";//lotno的录入值
    private String goodsid = ""; //用于筛选符合查询条件的批号
    private int row; //dbmodel 行，即选择行
    boolean isShow = false; // 是否强制打开批号窗口

    /**
     * Same as the five-argument constructor with isShow false, so setLotno checks first whether
     * the lot exists.
     */
    public LotHelperService(DBTableModel dbmodel, String curlotno, String goodsid, int row) {
        this.dbmodel = dbmodel;
        this.curlotno = curlotno;
        this.goodsid = goodsid;
        this.row = row;
    }
    public LotHelperService(DBTableModel dbmodel, String curlotno, String goodsid, int row, boolean isShow) {
        this.dbmodel = dbmodel;
        this.curlotno = curlotno;
        this.goodsid = goodsid;
        this.row = row;
        this.isShow = isShow;
    }

    /**
     * With a null or empty goodsid it only shows an error, since both the lookup and the picker
     * filter on the goods id.
     */
    public void setLotno() {
        DBTableModel model = null;
        if (goodsid == null || goodsid.equals("")) {
            ErrorManager.showError("提示:请先输入货品信息!");
        } else {
            if(isShow){
                // 显示Hov 对话框
                onLotHovDlg();
                return;
            }
            //根据填写规则验证lotno是否存在
            RemoteSelectHelper sh = new RemoteSelectHelper("t_busi_lot");
            sh.addparam("lotno", "like ", curlotno, RemoteSelectHelper.VARCHAR);
            sh.addparam("goodsid", "=", goodsid, RemoteSelectHelper.NUMBER);
            try {
                // select(0, 1) fetches at most the first row, enough to tell whether a matching
                // lot exists; a failed query leaves model null and is handled as no match.
                model = sh.select(0, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (model == null || model.getRowCount() == 0) {  //需要自动生成批号
                LotnoCreateDialog dialog = new LotnoCreateDialog(null, "你输入的批号不存在，是否自动生成批号？", goodsid, curlotno);
                dialog.pack();
                dialog.setVisible(true);
                //从对话框里取回结果
                boolean confirm = dialog.isConfirm();
                // Declining clears only lotno and leaves any lotid, prodate or invaliddate already
                // in the row.
                if (!confirm) {
                    dbmodel.setItemValue(row, "lotno", "");          //覆盖被修改的值
                } else {
                    //取回结果
                    ParamCommand pc = new ParamCommand();
                    // The dialog adds prodate, invaliddate and factoryname to pc; goodsid, the
                    // typed lotno and the sort key derived from prodate are added after it.
                    dialog.setParamValue(pc);
                    //向服务器发送请求
                    ClientRequest req = new ClientRequest();
                    // 设置特别的 接口名称
                    req.addCommand(new StringCommand("BASE:自动生成批号"));
                    pc.addParam("goodsid", goodsid);
                    pc.addParam("lotno", curlotno);
                    // prodate must hold at least ten characters in yyyy-MM-dd form, which becomes
                    // yyyyMMdd.
                    String lotsortno = accountLotsortno(pc.getValue("prodate"));
                    pc.addParam("lotsortno", lotsortno);
                    req.addCommand(pc);
                    ServerResponse resp = null;
                    try {
                        resp = SendHelper.sendRequest(req);
                    } catch (Exception e) {
                        e.printStackTrace();
                        clearLot("提示:" + e.getMessage());
                        return;
                    }
                    // The reply is read by position: a status string first, then on success a
                    // parameter command carrying the four lot fields.
                    StringCommand sc = (StringCommand) resp.commandAt(0);
                    if (sc.getString().startsWith("+OK")) {
                        //            逐一取出返回结果
                        ParamCommand pc1 = (ParamCommand) resp.commandAt(1);
                        dbmodel.setItemValue(row, "lotno", pc1.getValue("lotno"));
                        dbmodel.setItemValue(row, "lotid", pc1.getValue("lotid"));
                        dbmodel.setItemValue(row, "prodate", pc1.getValue("prodate"));
                        dbmodel.setItemValue(row, "invaliddate", pc1.getValue("invaliddate"));
                    } else {
                        clearLot("提示"+sc.getString());
                    }
          }
            } else { //不需要自动生成批号
        // A matching lot exists, so the picker opens with curlotno as its starting value.
        onLotHovDlg();
      }
        }
    }

    /**
     * Shows msg and clears all four lot fields, so the row never keeps part of an earlier lot.
     */
    private void clearLot(String msg) {
        ErrorManager.showError(msg);
        dbmodel.setItemValue(row, "lotno", "");
        dbmodel.setItemValue(row, "lotid", "");
        dbmodel.setItemValue(row, "prodate", "");
        dbmodel.setItemValue(row, "invaliddate", "");
    }

    /**
     * Opens the lot picker limited to this goods id; a cancelled picker returns null and clears
     * only lotno, while a pick copies the first selected row's four lot fields.
     */
    private void onLotHovDlg() {
        LotHov hov = new LotHov();
        DBTableModel result = hov.showDialog(null, "选择批号", "lotno", curlotno, "goodsid = " + toSqlLiteral(goodsid));
        if (result == null) {
            dbmodel.setItemValue(row, "lotno", "");
            return;
        }
        dbmodel.setItemValue(row, "lotno", result.getItemValue(0, "lotno"));
        dbmodel.setItemValue(row, "lotid", result.getItemValue(0, "lotid"));
        dbmodel.setItemValue(row, "prodate", result.getItemValue(0, "prodate"));
        dbmodel.setItemValue(row, "invaliddate", result.getItemValue(0, "invaliddate"));
    }

    /**
     * Quotes a value for direct SQL text by doubling embedded single quotes, so a'b becomes
     * 'a''b'; null gives the unquoted keyword null.
     */
    private static String toSqlLiteral(String value) {
        if (value == null) {
            return "null";
        }
        return "'" + value.replace("'", "''") + "'";
    }

    /**
   * 根据失效期，货品有效期，有效期单位自动计算出生产日期
   * @param invaliddate String
   * @param validperiod String
   * @param periodunit String
   * @return String
   */
    public static String accountProdate(String invaliddate,String validperiod, String periodunit){
        String prodate = "";
        // Reverses the expiry calculation in LotnoCreateDialog by stepping back one period and
        // then forward one day; only the leading yyyy-MM-dd part is parsed.
        invaliddate = invaliddate.substring(0,10);
  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
  Date d= null;
  try{
              d = sdf.parse(invaliddate);
  }catch (Exception e){
        e.printStackTrace();
  }
  Calendar calendar = Calendar.getInstance();
  calendar.setTime(d);
  // validperiod must be an integer string; a periodunit other than the year, month or day marker
  // matches no branch and an empty string is returned.
  if("年".equals(periodunit)){
        calendar.add(Calendar.YEAR,  - Integer.parseInt(validperiod));
        calendar.add(Calendar.DATE, 1);
        Date date=calendar.getTime();
        prodate = sdf.format(date);
  }else if("月".equals(periodunit)){
        calendar.add(Calendar.MONTH,  - Integer.parseInt(validperiod));
        calendar.add(Calendar.DATE, 1);
        Date date=calendar.getTime();
        prodate = sdf.format(date);
  }else if("日".equals(periodunit)){
        calendar.add(Calendar.DATE,  - Integer.parseInt(validperiod));
        calendar.add(Calendar.DATE, 1);
        Date date=calendar.getTime();
        prodate = sdf.format(date);
  }
  return prodate;
   }

    /**
     * 根据生产日期，计算lotsortno
     * @param prodate String
     * @return String
     */
    public String accountLotsortno(String prodate) {
        String lotsortno = "";
        // Keeps the yyyy-MM-dd part and drops the dashes, giving an eight-digit yyyyMMdd key; a
        // prodate under ten characters throws.
        prodate = prodate.substring(0,10);
        String[] no = prodate.split("-");
        StringBuffer sb = new StringBuffer();
        for (int i=0;i<no.length;i++){
            sb.append(no[i]);
        }
        lotsortno = sb.toString();
        return lotsortno;
    }
}
