/*
 * Collects the production date, expiry date and factory name needed to create a new lot for one
 * goods item, as a simple-mode query dialog whose action button generates rather than searches.
 * The inner condition class builds the three input lines while the dialog is being constructed,
 * prefilling them from the typed lot number and from goods data fetched by SQL. After the user
 * confirms, setParamValue copies the three values into a ParamCommand for the server request.
 * Because prefilling happens in the constructor, goodsid and lotno must be set before the
 * condition object is built.
 */
package com.callebex.tfn.base.tfnhelper.LotHelper;

import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.RemotesqlHelper;
import com.callebex.np.gui.control.CQueryDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.ste.Hovdefine;
import com.callebex.np.gui.ste.Querycond;
import com.callebex.np.gui.ste.Querycondline;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;

import java.awt.Frame;
import java.awt.HeadlessException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.JTextField;

public class LotnoCreateDialog extends CQueryDialog {
    /**
     * Built by the constructor; its lines are what setParamValue later reads.
     */
    GenerateBusiGoodscond querycond = null;
    /**
     * These column definitions are assigned by GenerateBusiGoodscond as it builds each line.
     */
    DBColumnDisplayInfo prodatecol = null;
    DBColumnDisplayInfo invaliddatecol = null;
    DBColumnDisplayInfo factorynamecol = null;
    private String goodsid; //货品ID，用于取生产厂家及有效期信息
    private String lotno; //录入的批号，用于推算生产日期
    JTextField txtedate;
    public LotnoCreateDialog(Frame owner, String title, String goodsid, String lotno) throws HeadlessException {
        super(owner, title);
        this.setSimplemode(true);
        this.goodsid = goodsid;
        this.lotno = lotno;
        // goodsid and lotno are assigned first because GenerateBusiGoodscond's constructor reads
        // them through setProdate, setInvaliddate and getFactoryname.
        querycond = new GenerateBusiGoodscond();
        initControl(querycond);
    }

    /**
     * With no goods id or lot number, both dates start empty and the factory lookup runs with the
     * literal null.
     */
    public LotnoCreateDialog(Frame owner, String title ) throws HeadlessException {
        super(owner, title);
        this.setSimplemode(true);
        querycond = new GenerateBusiGoodscond();
        initControl(querycond);
    }

    protected String getQuerybuttontext(){
        return "生成";
    }

    /**
     * An inner class so it can set the outer column fields and call the outer lookups while it
     * adds its lines in a fixed order: prodate, invaliddate, factoryname.
     */
    public class GenerateBusiGoodscond extends Querycond {
        Hovdefine hovdef = null;
        public GenerateBusiGoodscond() {
            //添加字段
            prodatecol = new DBColumnDisplayInfo("prodate", "date", "生产日期");
            Querycondline qcl = new Querycondline(this, prodatecol);
            String prodates = setProdate();
            if(!"".equals(prodates)){
                qcl.setValue(prodates);
            }
            add(qcl);
            invaliddatecol = new DBColumnDisplayInfo("invaliddate", "date", "有效期至");
            qcl = new Querycondline(this, invaliddatecol);
            // Passing null makes setInvaliddate derive prodate again from lotno rather than reuse
            // prodates; the result is only written when a production date was found.
            String invaliddate = setInvaliddate(null);
            if(!"".equals(prodates)){
                qcl.setValue(invaliddate);
            }
            add(qcl);
            factorynamecol= new DBColumnDisplayInfo("factoryname","varchar","生产厂家");
            // 设置厂商的Hov
            HashMap<String, String> map = new HashMap<String, String>();
                map.put("factorycode", "factorycode");
                map.put("factoryid", "factoryid");
                map.put("factoryname", "factoryname");
            new CompHovHelp().SetColHov(factorynamecol, "factoryname",
                                    "com.callebex.tfn.base.hov.FactoryHov", map,"factoryid");
            qcl = new Querycondline(this, factorynamecol);
             String factoryname =  getFactoryname(goodsid);
            // Set unconditionally, so an empty name from a missing goods row or a failed query
            // shows as a blank field.
            qcl.setValue(factoryname);
            add(qcl);
        }
    }
    /**
   *  通过GOODSID取出关联的生产厂家名称
   * @param goodsid String
   * @return String
   */
    private String getFactoryname(String goodsid){
        // Reads the first column of the first row from the goods view; any query exception is
        // printed and an empty name returned.
        String factoryname = "";
        String sql = "select factoryname from pub_goods_v  where goodsid = " + toSqlLiteral(goodsid);
        RemotesqlHelper rh = new RemotesqlHelper();
        DBTableModel sqlmodel;
        try {
            sqlmodel = rh.doSelect(sql, 0, 1);
            if(sqlmodel != null && sqlmodel.getRowCount()>0){
                factoryname = sqlmodel.getItemValue(0,0);
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
        return factoryname;
    }

    /**
     * Walks every condition line and forwards only prodate, invaliddate and factoryname, matched
     * case-insensitively, with the values as the user left them.
     */
    public void setParamValue(ParamCommand param){
        Enumeration<Querycondline> en = querycond.elements();
        while (en.hasMoreElements()){
            Querycondline querycondline = en.nextElement();
            String name = querycondline.getColname();
            String value = querycondline.getValue();
            if(name.equalsIgnoreCase("prodate")){
                param.addParam(name,value);
            }
            if(name.equalsIgnoreCase("invaliddate")){
                param.addParam(name,value);
            }
            if(name.equalsIgnoreCase("factoryname")){
                param.addParam(name,value);
            }
        }
    }
/**
     * 根据原批号判断批号是否符合 yyyyMMdd 或 yyMMdd 的日期格式
     * 批号符合其中一种日期格式的，取该日期为prodate
     * 否则取当前日期为prodate
     */
    private String setProdate() {
        // An empty lot number gives an empty prodate, so the dialog leaves both date fields blank.
        if (lotno==null || "".equals(lotno)) {
            return "";
        }else{
            String strdate = "";
            boolean isDateFormat1 = true ;
            boolean isDateFormat2 = true ;
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyMMdd");
            Date date = null;
            try {
                date = sdf1.parse(lotno);
                // Formatting the parsed date back and comparing it with the input rejects lot
                // numbers that lenient parsing would roll over, such as month 13, or that carry
                // trailing characters parse ignores.
                if (!lotno.equals(sdf1.format(date))) {
                    System.out.println("录入批号不符合日期格式");
                    throw new Exception("不符合日期格式");
                }
            } catch (Exception e) {
                System.out.println("录入批号不符合日期格式");
                isDateFormat1 = false;
                try {

                    // Tried only after the four-digit-year form fails; a six-digit lot that
                    // round-trips here supplies date from the two-digit-year pattern.
                    date = sdf2.parse(lotno);
                    if (!lotno.equals(sdf2.format(date))) {
                        System.out.println("录入批号不符合日期格式");
                        throw new Exception("不符合日期格式");
                    }
                } catch (Exception ee) {
                    System.out.println("录入批号不符合日期格式");
                    isDateFormat2 = false;
                }
            }

            // If neither pattern fits, today's date is used, so a lot number that is not a date
            // still gets a prodate.
            if(!isDateFormat1 && !isDateFormat2){
                 Date date1 = Calendar.getInstance().getTime();
                sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                strdate = sdf1.format(date1);
            }else{
                sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                strdate = sdf1.format(date);
            }
            return strdate;
        }
    }

    /**
   * 通过有效期，效期单位，prodate计算出invaliddate
   * @param prodate String
   * @return String
   */
    private String setInvaliddate(String prodate) {
        // Returns empty whenever the goods id, the production date, the goods row, its period or
        // its unit is missing, or prodate cannot be parsed, leaving the field blank.
        if (goodsid==null || "".equals(goodsid)) {
            return "";
        }else{
            String invaliddate = "";
            if(prodate == null){
                prodate = setProdate();
            }
            if(!"".equals(prodate)){
                // 通过goodsid取出货品有效期信息
                DBTableModel tmpmodel = null;
                RemotesqlHelper sqlh = new RemotesqlHelper();
                String sql = "select validperiod,periodunit from pub_goods where goodsid = " + toSqlLiteral(goodsid);

                try {
                    tmpmodel = sqlh.doSelect(sql, 0, 1);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                if (tmpmodel == null || tmpmodel.getRowCount() <= 0) {
                    return "";
                }
                String validperiod =   tmpmodel.getItemValue(0, "validperiod");
                String periodunit = tmpmodel.getItemValue(0, "periodunit");
                if(validperiod.equals("")||periodunit.equals("")){ //未设置有效期或有效期单位，不能自动取值
                    return "";
                }
                // 生产日期加上有效期，再减去一天，即为有效期至
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar calendar = Calendar.getInstance();
                try {
                    calendar.setTime(sdf.parse(prodate.substring(0, 10)));
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
                // Any unit other than the year, month or day marker gives -1 and an empty result.
                int field = "年".equals(periodunit) ? Calendar.YEAR
                        : "月".equals(periodunit) ? Calendar.MONTH
                        : "日".equals(periodunit) ? Calendar.DATE : -1;
                if (field < 0) {
                    return "";
                }
                // Adds the period and then steps back one day, so a day unit with period 30 gives
                // prodate plus 29 days; Calendar clamps a month or year step to the last valid day
                // of the month, and a non-integer validperiod makes parseInt throw.
                calendar.add(field, Integer.parseInt(validperiod));
                calendar.add(Calendar.DATE, -1);
                invaliddate = sdf.format(calendar.getTime());
            }
            return invaliddate;
        }
    }

    /**
     * Same quoting as LotHelperService: single quotes doubled and the value wrapped in quotes, or
     * unquoted null for null.
     */
    private static String toSqlLiteral(String value) {
        if (value == null) {
            return "null";
        }
        return "'" + value.replace("'", "''") + "'";
    }

    public String getGoodsid() {
        return goodsid;
    }

    /**
     * Changes only the field; the prefilled lines were computed in the constructor and are not
     * refreshed.
     */
    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid;
    }
}
