/*
 * Builds the general ledger page that carries period profit and loss forward, with a one-row
 * condition form above a detail table of accounts. After the form is built, afterCondPanel fills
 * its defaults from any saved carry-forward setting for the account set, and the page-initialised
 * event runs the query named by queryCommand. The "结转损益" command checks the form and every detail
 * row, asks for confirmation, sends both models to the server in one request, and queries again on
 * success. The "查看凭证" command loads the current period's vouchers into a viewer page.
 * condValueChanged keeps the three generation-mode checkboxes consistent, and onItemChanged copies
 * a chosen destination account down to the later rows.
 */
package com.callebex.tfn.gl.client.profitloss;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendhelpwithThread;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.common.component.CondtableBaseComp;
import com.callebex.tfn.gl.client.voucher.component.VoucherReadmodelComp;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.manager.vouchertype.TVouchertypeManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.event.ItemchangedEvent;
import com.callebex.tpexp.tpclient.listener.CellValueHovSetListener;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;

/**
 * 总帐.程序定义结转损益页面控件
 */
public class ProfitlossComp
extends CondtableBaseComp
{	
	/**
	 * Records failures from the settings lookup in afterCondPanel and from the voucher lookup in
	 * onVoucher.
	 */
	Category				logger			= Category.getInstance(ProfitlossComp.class);
	
	/** 控件名称 */
	public final static String	COMPNAME	= "总账.结转损益元件";
	
	/**
	 * Maps the command keys used in events to authority button constants. loadCmdmap fills it and
	 * getHanldeMap returns this same map.
	 */
	protected HashMap<String, String>	cmdmap	= new HashMap<String, String>();

	/**
	 * 创建结转损益页面控件
	 * @return
	 */
	public static ProfitlossComp createComp()
	{
		ProfitlossComp comp = new ProfitlossComp();
		return comp;
	}

	/**
	 * 构造方法,设置控件基本属性
	 */
	public ProfitlossComp()
	{
		compname = COMPNAME;
		comptype = "表格";
		compdesc = "结转损益";
		initComp();
		
		// loadCmdmap clears the map before filling it, so calling it again does not leave stale
		// entries.
		loadCmdmap();
	}
	
	/**
	 * 加载完成后,查询结转设置,设置缺省的过滤条件
	 */
	protected void afterCondPanel()
	{
		super.afterCondPanel();
		
		DBTableModel dm = null;
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_gl_transferprofitloss");
		rsh.addparam("accountsetid", getAccountsetid());
		try
		{
			// If the select throws, dm stays null and the default branch below is taken.
			dm = rsh.select();
		}
		catch (Exception e)
		{
			logger.error(e);
		}
		
		// The account set and the operate date are written in both branches, so they are set
		// before the early return.
		condpane.getDbmodel().setItemValue(0, "accountsetid", getAccountsetid());
		condpane.getDbmodel().setItemValue(0, "credate", getOperatedate());

		// When no setting is saved, only the loss/profit mode, the direction flag and a default
		// summary are set. vouchertypeid and busitype stay unset, so onProfitloss will reject the
		// form until the user picks them.
		if (dm == null || dm.getRowCount() == 0)
		{
			condpane.getDbmodel().setItemValue(0, "type1", "1");
			condpane.getDbmodel().setItemValue(0, "type2", "");
			condpane.getDbmodel().setItemValue(0, "type3", "");
			condpane.getDbmodel().setItemValue(0, "summary", "结转期间损益");
			condpane.getDbmodel().setItemValue(0, "anti", "1");
			condpane.dbmodel2form();
			return;
		}
		
		condpane.getDbmodel().setItemValue(0, "vouchertypeid", dm.getItemValue(0, "vouchertypeid"));
		condpane.getDbmodel().setItemValue(0, "summary", dm.getItemValue(0, "summary"));
		condpane.getDbmodel().setItemValue(0, "anti", dm.getItemValue(0, "anti"));
        condpane.getDbmodel().setItemValue(0, "busitype", dm.getItemValue(0, "busitype"));
		
		// genmode selects the checkboxes. "1" or empty checks type1 only, "2" checks type2, "3"
		// checks type3, and "4" checks both type2 and type3. Any other value leaves the type
		// fields as they were.
		String genmode = dm.getItemValue(0, "genmode");
		if (genmode.equals("1") || genmode.length() == 0)
		{
			condpane.getDbmodel().setItemValue(0, "type1", "1");
			condpane.getDbmodel().setItemValue(0, "type2", "");
			condpane.getDbmodel().setItemValue(0, "type3", "");
		}
		else if (genmode.equals("2"))
		{
			condpane.getDbmodel().setItemValue(0, "type1", "");
			condpane.getDbmodel().setItemValue(0, "type2", "1");
			condpane.getDbmodel().setItemValue(0, "type3", "");
		}
		else if (genmode.equals("3"))
		{
			condpane.getDbmodel().setItemValue(0, "type1", "");
			condpane.getDbmodel().setItemValue(0, "type2", "");
			condpane.getDbmodel().setItemValue(0, "type3", "1");
		}
		else if (genmode.equals("4"))
		{
			condpane.getDbmodel().setItemValue(0, "type1", "");
			condpane.getDbmodel().setItemValue(0, "type2", "1");
			condpane.getDbmodel().setItemValue(0, "type3", "1");
		}
		// Copies the model values into the visible form, so the user sees the defaults.
		condpane.dbmodel2form();
	}

	/**
	 * 事件处理
	 */
	public int onEventHandle(CompEventDefine event)
	{
		String eventname = event.getEventname();
		
		// A command event is consumed here and returns 0 even when the key matches neither action,
		// so it never reaches the superclass.
		if (eventname.equals("命令:发送请求"))
		{
			String key = event.getParamvalue("事件名");
			if( key.equals("结转损益") )
				onProfitloss();
			else if( key.equals("查看凭证") )
				onVoucher();
			
			return 0;
		}
		
		// 初始化后,执行查询
		if (eventname.equals("页面初始化后"))
		{
			return doQuery();
		}
		//数据项已修改后
		else if (eventname.equals("数据项已修改后"))
		{
			return onItemChanged( event );
		}

		return super.onEventHandle(event);
	}
	
	/**
	 * 执行结转损益
	 */
	private void onProfitloss()
	{
		// Ending the table and form edits, then copying the form into its model, makes the checks
		// below read what the user last typed.
		table.stopEdit();
		condpane.stopEdit();
		condpane.form2dbmodel();

		// 校验
		String vouchertypeid = condpane.getDbmodel().getItemValue(0, "vouchertypeid");
		if( vouchertypeid == null || vouchertypeid.length() == 0 )
		{
			ErrorManager.showError( "凭证字不能为空!" );
			return;
		}
		String credate = condpane.getDbmodel().getItemValue(0, "credate");
		// "0000-00-00" is treated as an empty date as well.
		if( credate == null || credate.length() == 0 || credate.equals( "0000-00-00" ) )
		{
			ErrorManager.showError( "凭证日期不能为空!" );
			return;
		}
		// The value checked here is busitype, the carry-forward method combobox, held in a
		// variable named genmode.
		String genmode = condpane.getDbmodel().getItemValue(0, "busitype");
		if( genmode == null || genmode.length() == 0 )
		{
			ErrorManager.showError( "结转方式不能为空!" );
			return;
		}
		// 校验目标科目
		String accountid = "";
		// Each detail row needs a destination account. The first empty one shows an error and
		// stops the request.
		for( int i = 0; i < dbmodel.getRowCount(); i++ )
		{
			accountid = dbmodel.getItemValue(i, "destaccountid");
			if( accountid == null || accountid.length() == 0 )
			{
				ErrorManager.showError( "本年利润或利润分配科目不能为空！" );
				return;
			}
		}
		// 确认提示
		int response = JOptionPane.showConfirmDialog(TPMainframe.tpframe,
				"确认进行结转吗?", "自动结转确认", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		// Any answer other than Yes, including closing the dialog, cancels without contacting the
		// server.
		if (response != JOptionPane.YES_OPTION)
			return;

		// 发送请求
		ClientRequest req = new ClientRequest("GL:期间损益自动结转");
		// The condition row goes as the first command and the detail rows as the second.
		DataCommand dc1 = new DataCommand();
		dc1.setDbmodel(condpane.getDbmodel());
		req.addCommand(dc1);
		DataCommand dc2 = new DataCommand();
		dc2.setDbmodel(dbmodel);
		req.addCommand(dc2);
		
		SendhelpwithThread shwt = new SendhelpwithThread();
		ServerResponse res = null;
      try
      {
        // A send failure shows the exception message and returns, so res is never read while null.
        res = shwt.sendRequestNotClose(req);
      }
      catch(Exception e)
      {
         ErrorManager.showError(e.getMessage());
         return;
      }
      String command = res.getCommand();
      // Success is judged only by the response command starting with "+OK". Otherwise the whole
      // command text is shown as the error.
      if( !command.startsWith("+OK") )
      {
         ErrorManager.showError( command );
         return;
      }
      CMessageDialog.infoMessage("提示", "结转成功!");
      // Queries again so the table shows the state after the carry-forward.
      doQuery();
			
	}

	/**
	 * 查看结转后的凭证
	 */
	private void onVoucher()
	{
		DBTableModel vouchermdm = null;
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_gl_voucher");
		rsh.addparam("accountsetid", getAccountsetid());
		rsh.addparam("accyear",getAccyear());
		rsh.addparam("accmonth",getAccmonth());
		// Only vouchers of the current account set, year and month are fetched, with internalind
		// passed as "2".
		rsh.addparam("internalind","2");
		try
		{
			vouchermdm = rsh.select();
			// Sorting by date, then voucher type, then number sets the order the viewer pages
			// through.
			vouchermdm.sort("credate:asc:vouchertypeid:asc:voucherno:asc");
		}
		catch (Exception e)
		{
			logger.error(e);
			ErrorManager.showError(e.getMessage());
			return;
		}

		if (vouchermdm == null || vouchermdm.getRowCount() == 0)
		{
			ErrorManager.showError("期间(" + getAccyear() + "-" + getAccmonth() + ") 没有符合条件的可查看凭证");
			return;
		}

		// Opens the voucher viewing page, finds its viewer component by name, and hands it the
		// vouchers starting at index 0.
		SplitpagerunJpane runpage = RunFreepageHelper.onRun("1", "CWCL", "PZYWCK", "总账.凭证业务查看");
		VoucherReadmodelComp readcomp = (VoucherReadmodelComp) runpage.getSplitpane().getCompmanager().getComp("总账.业务凭证查看元件");
		readcomp.setVouchermdm(vouchermdm, 0);
	}
	
	/**
	 * 装载命令
	 */
	protected void loadCmdmap()
	{
		cmdmap.clear();
		cmdmap.put("结转损益", AuthConstant.button_zdjiezhuan);
		cmdmap.put("查看凭证", AuthConstant.button_jiezhuansyview);
	}

	/**
	 * 获取命令map
	 */
	public HashMap<String, String> getHanldeMap()
	{
		return cmdmap;
	}

	/**
	 * 获取查询命令代码
	 */
	protected String queryCommand()
	{
		return "GL:查询损益结转数据";
	}

	/**
	 * 定制过滤面板
	 */
	protected DBTableModel createCondDBModel()
	{
		// The condition model has one row. Row 0 is read and written throughout this class.
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col;
		
		// 凭证字
		col = new DBColumnDisplayInfo("vouchertypeid", "number", "凭证字");
		col.setEditcomptype("combobox");
		// The voucher type choices are read from the current account set's manager once, when this
		// model is created.
		TVouchertypeManager mgr = TVouchertypeManager.getInstance(getAccountsetid());
		DBTableModel dm = mgr.getManagerDbmodel();
		for (int i = 0; i < dm.getRowCount(); i++)
			col.addComboxBoxItem(dm.getItemValue(i, "vouchertypeid"), dm.getItemValue(i, "vouchertypename"));
		infos.add(col);
		
		// 摘要信息
		col = new DBColumnDisplayInfo("summary", "varchar", "摘要");
		infos.add(col);

		// 凭证日期
		col = new DBColumnDisplayInfo("credate", "date", "凭证日期");
		infos.add(col);

		// 生成方式
		col = new DBColumnDisplayInfo("type1", "number", "结转损益");
		col.setEditcomptype("checkbox");
		infos.add(col);
		col = new DBColumnDisplayInfo("type2", "number", "结转损失");
		col.setEditcomptype("checkbox");
		infos.add(col);
		col = new DBColumnDisplayInfo("type3", "number", "结转收益");
		col.setEditcomptype("checkbox");
		infos.add(col);

		// 结转方式
		col = new DBColumnDisplayInfo("busitype", "number", "结转方式");
		col.setEditcomptype( "combobox" );
		col.addComboxBoxItem( "1", "按普通方式结转" );
		col.addComboxBoxItem( "2", "按损益科目类别结转" );
		infos.add(col);
		
		// 是否按科目方向结转
		col = new DBColumnDisplayInfo("anti", "number", "按科目方向结转");
		col.setEditcomptype("checkbox");
		infos.add(col);
		// 账套id
		col = new DBColumnDisplayInfo("accountsetid", "number", "账套");
		// Shown but not editable, because afterCondPanel fills it from the current account set.
		col.setReadonly(true);
		infos.add(col);

		return new DBTableModel(infos);
	}
	
	/**
	 * 定义编辑表格
	 */
	protected String getTableCompname()
	{
		return "总账.结转损益细单_table";
	}
	
	/**
	 * 处理过滤面板事件
	 */
	protected void condValueChanged( String colname, String value )
	{
		// Checking loss or profit clears type1. Unchecking one re-checks type1 only if the other
		// is also unchecked. For example, type2="", type3="1", then unchecking type3 sets type1 to
		// "1".
		if( colname.equals("type2") || colname.equals("type3") )
		{
			// Pulls the form first, so the model holds the other checkbox's current state before
			// it is tested.
			condpane.form2dbmodel();
			if( value.equals("1") )
			{
				condpane.getDbmodel().setItemValue( 0, "type1", "" );
			}
			else
			{
				if( !condpane.getDbmodel().getItemValue( 0, "type2" ).equals("1")
                    && !condpane.getDbmodel().getItemValue( 0, "type3" ).equals("1") )
					condpane.getDbmodel().setItemValue( 0, "type1", "1" );
			}
			condpane.dbmodel2form();
		}
		else if( colname.equals("type1") )
		{
			condpane.form2dbmodel();
			// Checking type1 clears both of the others. Unchecking it checks type2, so some mode
			// always stays selected.
			if( value.equals("1") )
			{
				condpane.getDbmodel().setItemValue( 0, "type2", "" );
				condpane.getDbmodel().setItemValue( 0, "type3", "" );
			}
			else
			{
				condpane.getDbmodel().setItemValue( 0, "type2", "1" );
			}
			condpane.dbmodel2form();
		}
	}
	
	/**
     * 监听到单据项修改事件
     * @param event
     * @return
     */
    private int onItemChanged( CompEventDefine event )
    {
    	String colname = event.getParamvalue("列名") ;
    	
    	// Only destination account changes are handled. Every other column is ignored and returns
    	// 0.
    	if( !colname.equals("destaccountid") )
    		return 0;
    	
    	String value = event.getParamvalue("值");
    	// The row arrives as text, and Integer.parseInt throws if it is not a number.
    	int row = Integer.parseInt(event.getParamvalue("行")) ;
    	
    	// Clearing the account copies nothing.
    	if( value == null || value.length()==0 )
    	{
    		return 0;
    	}
    	
    	// A row whose typeflag is "606" keeps its own account and nothing is copied from it.
    	String typeflag = getDbmodel().getItemValue(row, "typeflag");
    	if( typeflag.equals( "606" ))
    		return 0;
    	
        // Copies the id, code and name from the edited row to it and every row below, leaving rows
        // above unchanged. For example, editing row 2 of 5 sets rows 2, 3 and 4 to the same
        // account.
        for( int i = row; i < getDbmodel().getRowCount(); i++ )
        {
            getDbmodel().setItemValue( i , "destaccountid" , getDbmodel().getItemValue( row , "destaccountid" ) );
            getDbmodel().setItemValue( i , "destaccountcode" , getDbmodel().getItemValue( row , "destaccountcode" ) );
            getDbmodel().setItemValue( i , "destaccountname" , getDbmodel().getItemValue( row , "destaccountname" ) );
        }
        
    	return 0;
    }
    
    /**
     * 获取附加查询条件
     */
    public String getHovOtherWheres(String colname)
    {
        // The lookup on destaccountcode is limited to accounts whose isleaf is 1. nvl counts a
        // null isleaf as 0, which excludes it.
        if (colname.equals("destaccountcode"))
        {
        	return "nvl(isleaf,0)=1";
        }
        return super.getHovOtherWheres(colname);
    }

    /**
     * Returns the same new component as createComp, typed as the base class Compbase.
     */
    public static Compbase createComp_2()
    {
        return createComp();
    }
    
    /**
     * 增加监听表格单元修改事件
     */
    class CellValueHovHander implements CellValueHovSetListener
    {
        public void fireCellvalueChg( CEditableTable table, int row)
        {
            ItemchangedEvent ic = new ItemchangedEvent();
            ic.setParamvalue("列名", "destaccountid");
            ic.setParamvalue("行", String.valueOf(row));       
            ic.setParamvalue( "值",  getDbmodel().getItemValue(row, "destaccountid") );
            fireEvent(ic);
        }
    }
}
