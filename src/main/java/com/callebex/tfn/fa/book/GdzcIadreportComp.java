/*
 * Builds the fixed-asset increase and decrease report as a span table for one accounting year and
 * month. A stage column on each row drives both layout and look. addSpanModel counts increase and
 * decrease rows to merge the first column over each block, and the cell renderer draws stage -1
 * rows as bold labels. onCondpaneInitData presets the earliest open period, the page-initialised
 * event rejects the page when there is none, and onQuery checks both fields before querying.
 */
package com.callebex.tfn.fa.book;

import com.callebex.ide.grid.Span;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.component.SpanBaseComp;
import com.callebex.tfn.fa.common.FaHelper;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.awt.Component;
import java.awt.Font;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

import org.apache.log4j.Category;

public class GdzcIadreportComp extends SpanBaseComp
{
    Category logger = Category.getInstance(this.getClass());
    public final static String COMPNAME = "固定资产.资产增减表元件";

    /**
     * Row heights of the increase and decrease blocks, built up by addSpanModel and zeroed by
     * removeSpanModel.
     */
    int inrow = 0;
    int derow = 0;

    public GdzcIadreportComp()
    {
        compname = COMPNAME;
        comptype = "表格";
        compdesc = "固定资产增减表";
        initComp();
    }

    public static GdzcIadreportComp createComp()
    {
        return new GdzcIadreportComp();
    }

    protected DBTableModel createCondDbmodel()
    {
        Vector<DBColumnDisplayInfo> info =new Vector<DBColumnDisplayInfo>();
        DBColumnDisplayInfo col=null;
        col =new DBColumnDisplayInfo("accyear","number","会计年");
        info.add(col);

        col =new DBColumnDisplayInfo("accmonth","number","会计期");
        info.add(col);

        return new DBTableModel(info);
    }

    protected DBTableModel createDbmodel()
    {
        return BookDbmodelHelper.getGdzcIadDbmodel();
    }

    protected void removeTableColumn()
    {
        super.removeTableColumn();
        // stage is hidden from the view only; the renderer and addSpanModel still read it from the
        // model.
        spantable.removeColumn("stage");
    }

    protected String queryCommand()
    {
        return "FA:查询资产增减表";
    }

    protected void onCondpaneInitData()
    {
        super.onCondpaneInitData();

        //找出最小的查询日期:
        //search from the unchecked
        TAccyearmonthInfo info = FaHelper.
                                 getMinUncheckoutYM(getAccountsetid());

        if (info == null)
            return;
        condpane.getDbmodel().setItemValue(0, "accyear", info.getAccyear());
        condpane.getDbmodel().setItemValue(0, "accmonth", info.getAccmonth());
    }

    protected Component getSpantableCellRenderer(Component c,
                                                 JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 boolean hasFocus,
                                                 int row,
                                                 int column,
                                                 DBTableModel model, DBColumnDisplayInfo colinfo)
    {
        String stage = model.getItemValue(row, "stage");
        // The item column always keeps the default renderer's component.
        if(colinfo.getColname().equals("item"))
            return c;
        // Stage -1 rows get a fresh bold label holding the column's formatted value, right-aligned
        // for number columns and left-aligned otherwise, with no border.
        if(stage.equals("-1")){
            String newvalue = "";
            newvalue = colinfo.getFormatvalue(value.toString());

            JLabel lb = new JLabel();
            if(colinfo.getColtype().equals("number"))
                lb.setHorizontalAlignment(SwingConstants.RIGHT);
            else
                lb.setHorizontalAlignment(SwingConstants.LEFT);
            lb.setFont(new Font("宋体", Font.BOLD, 12));
            lb.setText(newvalue);
            lb.setBorder(null);
            return lb;
        }
        else
            return super.getSpantableCellRenderer(c,table,value,isSelected,hasFocus,row,column,model, colinfo);
    }

    protected void removeSpanModel()
    {
        // The counters only grow in addSpanModel, so without this reset a rebuilt span model would
        // start from the previous counts.
        super.removeSpanModel();
        inrow = 0;
        derow = 0;
    }

    protected void addSpanModel()
    {
        super.addSpanModel();
        // Stage 2 rows count toward the increase block and stage 3 rows toward the decrease block.
        // Any other row except stage -1 gets a one-row, two-column span from column 0.
        for(int i = 0; i < spandbmodel.getRowCount(); i++)
        {
            String stage = spandbmodel.getItemValue(i,"stage");
            if(stage.equals("2"))
                ++inrow;
            else if(stage.equals("3"))
                ++derow;
            else if(!stage.equals("-1"))
                spandbmodel.addSpan(new Span(1,2),i,0);
        }
        // Each block is one row taller than its count, and spans are placed by position, with the
        // increase block starting at row 1 and the decrease block right after it. Example: three
        // stage-2 and two stage-3 rows give inrow 4 and derow 3, spanning rows 1 to 4 and 5 to 7
        // in column 0.
        ++inrow;
        ++derow;
        spandbmodel.addSpan(new Span(inrow,1),1,0);
        spandbmodel.addSpan(new Span(derow,1),inrow + 1,0);
    }

    public int onEventHandle(CompEventDefine event)
    {
        // An empty year after page start means onCondpaneInitData found no open period, so -100 is
        // returned instead of passing the event on.
        if (event.getEventname().equals("页面初始化后"))
        {
            String accyear = condpane.getDbmodel().getItemValue(0, "accyear");
            if (accyear.length() == 0)
            {
                ErrorManager.showError("没有找到总账期间，请启用总账后，再进行操作！");
                return -100;
            }
        }
        return super.onEventHandle(event);
    }

    protected int getAutoResize()
    {
        return JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS;
    }

    protected int onQuery()
    {
        // Returning -1 stops before the parent query runs.
        String accyear = condpane.getDbmodel().getItemValue(0, "accyear");
        if (accyear.length() == 0)
        {
            ErrorManager.showError("会计年不能为空！");
            return -1;
        }

        String accmonth = condpane.getDbmodel().getItemValue(0, "accmonth");
        if (accmonth.length() == 0)
        {
            ErrorManager.showError("会计期不能为空！");
            return -1;
        }

        return super.onQuery();
    }

    protected void onQueryAction(ISppaneComponent comp)
    {
        doQuery();
    }

    /**
     * Same as createComp, returned as the Compbase type.
     */
    public static Compbase createComp_2()
    {
        return GdzcIadreportComp.createComp();
    }
}
