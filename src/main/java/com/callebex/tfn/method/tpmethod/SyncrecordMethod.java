/*
 * Keeps a table component and a card component showing the same record in step, one row to one
 * row. installMethod looks up both components by their parameter values and subscribes this method
 * to the table's row, item and command events, the card's item events and page initialisation.
 * onCompevent picks a branch by event name and source. It copies the table's current row into the
 * card through table2form, and pushes each card edit back to the table through form2table. comp1
 * and comp2 are only set by installMethod, so it must succeed before any event is handled. The
 * card is editable only while the table holds at least one row.
 */
package com.callebex.tfn.method.tpmethod;

import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.event.Checkevent;
import com.callebex.tpexp.tpclient.event.ItemchangedEvent;
import com.callebex.tpexp.tpclient.event.RowchangedEvent;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.CompmethodParam;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;

import javax.swing.JPanel;

import org.apache.log4j.Category;

/**
 * 元件1为表格，当前行改变时，将当前行数据同步到元件2中 <p>
 * 参数: 元件1 元件2
 */
public class SyncrecordMethod extends CompmethodDefine {
	
    /**
     * methodname is passed to the base constructor; the param_ constants are the keys later read
     * back with getParamvalue.
     */
    public static final String methodname = "TP:表格卡片一对一同步";
    public static final String desc = "元件1为表格，元件2为卡片，一行对一行同步字段值。";	
    public static final String param_comp1 = "元件1" ;
    public static final String param_comp2 = "元件2" ;
    public static final String memo = "将元件1的当前行数据同步到元件2卡片当前行。";

    Category logger = Category.getInstance(SyncrecordMethod.class);
    
    /**
     * Both stay null until installMethod resolves them; comp1 must be the table and comp2 the
     * card.
     */
    private ISppaneComponent comp1;   //元件1
    private ISppaneComponent comp2;   //元件2
    
    public SyncrecordMethod()
    {
        super(methodname);
        // Parameters are added in a fixed order, table first and card second, each as a
        // component-name parameter.
        CompmethodParam p = new CompnameParam(param_comp1);
        p.setDesc("元件1，表格元件，用于和元件2同步");
        addParam(p);

        p = new CompnameParam(param_comp2);
        p.setDesc("元件2，卡片元件，用于和元件1同步");
        addParam(p);        
    }

    /**
     * 安装方法，注册需要监听的事件，
     */
    @Override
    public int installMethod(ISpCompmanager compmgr) {
    	// The base installation runs before the components are looked up.
    	super.installMethod(compmgr);
        //元件1
    	comp1 = compmgr.getComp(this.getParamvalue(param_comp1));
        // On a missing component the method returns -1 before any listener is registered, so the
        // method stays inert; if comp1 is missing, comp2 is never looked up.
        if (comp1 == null){
        	logger.error("找不到元件" + this.getParamvalue(param_comp1));
            return -1;                  
        }
        this.addRelatecomp(comp1);
        //元件2
    	comp2 = compmgr.getComp(this.getParamvalue(param_comp2));
        if (comp2 == null){
        	logger.error("找不到元件" + this.getParamvalue(param_comp2));
            return -1;                  
        }
        this.addRelatecomp(comp2);
        
        // The before-change hook lets the card commit pending edits while the table still points
        // at the old row.
        compmgr.installCompeventListener("当前行变化前",comp1.getCompname(),this);
        compmgr.installCompeventListener("当前行变化",comp1.getCompname(),this);
        compmgr.installCompeventListener("数据项已修改",comp1.getCompname(),this);        
        compmgr.installCompeventListener("数据项已修改",comp2.getCompname(),this);
        // An empty component name subscribes to the page-level initialisation event rather than a
        // component.
        compmgr.installCompeventListener("页面初始化后","",this);//窗口初始化后
        
        //按钮和form是同步的,注册table的按钮
        compmgr.installCompeventListener("命令:新增记录前",comp1.getCompname(),this);
        compmgr.installCompeventListener("命令:插入记录前",comp1.getCompname(),this);
        compmgr.installCompeventListener("命令:新增记录后",comp1.getCompname(),this);
        compmgr.installCompeventListener("命令:插入记录后",comp1.getCompname(),this);
        compmgr.installCompeventListener("命令:删除记录后",comp1.getCompname(),this);
        compmgr.installCompeventListener("命令:保存前",comp1.getCompname(),this);
		compmgr.installCompeventListener("命令:保存后",comp1.getCompname(),this);

        // This after-modified event on the card drives creation of the first table record when the
        // table is still empty.
        compmgr.installCompeventListener("数据项已修改后", comp2.getCompname(),this);
        return 0;
    }
    
	@Override
	public int onCompevent(ISppaneComponent eventcomp,CompEventDefine event){
		if (event.getEventname().equals("停止编辑")){
			//两个元件都停止编辑
			comp1.stopEdit();
			comp2.stopEdit();
			return 0;
		}
		// Stopping card editing here flushes the typed value into the card before table2form
		// overwrites the card with the new row.
		if(eventcomp==comp1&&event.getEventname().equals("当前行变化前")){
			//卡片元件停止编辑
			comp2.stopEdit();
			return 0;
		}
		// Editability is recomputed first, so an empty table leaves the card read-only even as it
		// is refreshed.
		if(eventcomp==comp1&&
			(event.getEventname().equals("当前行变化")
			||event.getEventname().equals("数据项已修改"))){
			setDetaileditable(comp1,comp2,event);
			return this.table2form(comp1,comp2,event);
		}
		if(eventcomp==comp2&&event.getEventname().equals("数据项已修改")){
			return this.form2table(comp1,comp2,event);
		}	
		
		//其他事件
		if (event.getEventname().equals("命令:保存前")){
			//保存前，停止编辑
			comp2.stopEdit();
		}else if(event.getEventname().equals("命令:保存后")
				 || event.getEventname().equals("命令:删除记录后")){
			//保存或删除后，清空卡片的内容
			comp2.getDbmodel().clearAll();
			comp2.getDbmodel().appendRow();	//插入一个空行

			//同步卡片
			int row = comp1.getRow();
			if (row >=0 ){
				RowchangedEvent rowevent = new RowchangedEvent();
				// The row goes in as a string because table2form reads it back with
				// Integer.parseInt.
				rowevent.setParamvalue("行",row+"");
				return this.table2form(comp1, comp2,rowevent);
			}
		}else if(event.getEventname().equals("页面初始化后")){
			//页面打开后，设置卡片可编辑，启动卡片编辑状态
			setDetaileditable(comp1,comp2,event);
			comp2.startEdit();
		}else if(eventcomp==comp1 
				&& (event.getEventname().equals("命令:插入记录后")
						|| event.getEventname().equals("命令:新增记录后"))){
			setDetaileditable(comp1,comp2,event);
			comp2.startEdit();
		}else if(eventcomp==comp1 
				&& event.getEventname().equals("命令:插入记录前")
					|| event.getEventname().equals("命令:新增记录前")){
		    //插入时停止元件编辑
			comp1.stopEdit();
			comp2.stopEdit();
		}else if(eventcomp==comp2  && event.getEventname().equals("数据项已修改后")){
			//初次新增时，卡片修改后，通知表格新增一行记录
			if(comp1.getRowcount()<=0){
				String colname = event.getParamvalue("列名");
				String v = event.getParamvalue("值");
				if (v==null||v.length()==0) return 0;								
				int r = comp1.newRecord();
				compmgr.fireCompEvent(comp1,new Checkevent("命令:新增记录后"));
				comp1.setItemvalue(0,colname,v);
				this.table2form(comp1,comp2,event);
				if (r!=0) return r;
			}			
		}
		return 0;
	}
    void setDetaileditable(ISppaneComponent comp1,ISppaneComponent comp2,CompEventDefine event){
    	// Example: getRowcount 0 gives a read-only card; 3 gives an editable one.
    	if(comp1.getRowcount()==0){
    		//无主表记录，不能修改从表的事件，不能保存
    		comp2.setEditable(false);
    	}else{
    		comp2.setEditable(true);
    	}    	    	
    }
    
	/**
	 * 表格中的当前行数据同步到卡片中
	 */
	protected int table2form(ISppaneComponent comp1,ISppaneComponent comp2,CompEventDefine event){
		int srcrow=0;
		// The source row comes from the event's row parameter; a negative row returns -1 and
		// leaves the card untouched.
		srcrow = Integer.parseInt(event.getParamvalue("行"));
		 if (srcrow<0) return -1;
		// Values land in the card's own current row, not at srcrow, because the card holds a
		// single record.
		int targetrow = comp2.getRow();
		comp2.stopEdit();		
		//同步列值到卡片
		ISppaneComponent dtcomp = comp2;
		// Columns are matched by name. For example, if the table has code, name and qty and the
		// card has code and qty, only those two are copied and name is skipped.
		for(int c=0;c<comp1.getColumncount();c++){
			String cname = comp1.getColumnnames()[c];
			int targetindex = dtcomp.getColumnindex(cname);		//检查从表中是否有这个列
			if (targetindex<0) continue;	//从表中不存在此列
			String v = "";
			// If srcrow is beyond the table model's rows, each matching card column is set to an
			// empty string.
			if(comp1.getDbmodel().getRowCount()>srcrow){
				v = comp1.getItemvalue(srcrow,cname);
			} 			
			dtcomp.setItemvalue(targetrow,cname,v);
		}
		// One redraw after all columns is enough.
		dtcomp.dataChanged(targetrow);
		return 0;
	}
	
	/**
	 * 卡片中的当前行数据同步到表格中
	 */
	protected int form2table(ISppaneComponent comp1,ISppaneComponent comp2,CompEventDefine event){
		int srcrow=0;
		srcrow = Integer.parseInt(event.getParamvalue("行"));
		String srccolname = event.getParamvalue("列名");
		String value = event.getParamvalue("值");

		//同步列值到表格
		int targetrow = comp1.getRow();
		// The value is written only when the table has a current row, but the item event is fired
		// even without one, carrying row -1.
		if (targetrow>=0){
			comp1.stopEdit();
			comp1.setItemvalue(targetrow,srccolname,value);
			comp1.dataChanged(targetrow);
		}
		//发出表格数据项修改事件
		ItemchangedEvent itemevent = new ItemchangedEvent();
    	itemevent.setParamvalue("列名",srccolname);
    	itemevent.setParamvalue("行",targetrow+"");
    	itemevent.setParamvalue("值",value);
		compmgr.fireCompEvent(comp1,itemevent);
		return 0;
	}	

    @Override
    public String getDesc()
    {
        return desc;
    }

    @Override
    public JPanel setupParamUI(SpcompManager compmgr, IParamsetupListener listener, String paramname)
    {
        // The same component picker is offered for both parameters.
        SelectcompnamePane pane = new SelectcompnamePane(compmgr,listener,this.getParam(paramname),null);
        return pane;                
    }

    public static void main(String[] args)
    {
        // Registers one instance under methodname with the method factory.
        SyncrecordMethod m = new SyncrecordMethod();
        CompmethodFactory.registryMethod(m);
    }
}
