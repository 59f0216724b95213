/*
 * Builds a query component: a condition form above a read-only table whose header can span several
 * levels, filled from a server query. The inner panel's constructor creates the condition pane,
 * then the record model, then the table, in that order. The query button only fires a QueryEvent.
 * A "命令:查询" event runs onQuery, which removes spans, sends the condition model and extra
 * parameters under queryCommand(), rebinds the returned model into the span model and refreshes
 * the table. Subclasses shape it through the abstract model and command factories and through
 * empty hooks called at fixed points of this flow.
 */
package com.callebex.tfn.common.component;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.designpanel.DesignableformChanged;
import com.callebex.ide.freezetable.CMultilevelTableheader;
import com.callebex.ide.freezetable.ColumnMergeInfo;
import com.callebex.ide.freezetable.LevelMerger;
import com.callebex.ide.grid.SpanTable;
import com.callebex.ide.grid.SpanTableModel;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.button.SimpleButton;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.PlainTablecellRender;
import com.callebex.np.gui.skin.SkinFactory;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.common.formhandler.CompFormsaveHandler;
import com.callebex.tpexp.tpclient.component.CTableheaderUIX;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.event.QueryEvent;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Category;

/**
 * 可多层级表头的表模板
 *
 */
public abstract class SpanBaseComp extends Compbase {
	Category logger = Category.getInstance(SpanBaseComp.class);
	//一张可以多层级的表
	protected SpanTable spantable = null;
	//spandbmodel
	protected SpanTableModel spandbmodel = null;
	//原始的没有考虑层级的流水
	protected DBTableModel oridbmodel =null;
	/**
	 * Condition form shown above the table; createCondpane assigns it and doQuery reads it.
	 */
	protected DesignablePanel condpane;
	@Override
	public JComponent getEditcomp() {
		// Null until initComp has run.
		return spantablepane;
	}
	SpantablePanel spantablepane = null;
	/**
	 * Building the panel builds the whole UI, so the models and the table exist only after this
	 * call.
	 */
	protected void initComp() {
		spantablepane = new SpantablePanel();
	}
	protected void updateTUI() {
		// Installs a new CTableheaderUIX on whatever header the table has when this is called.
		CTableheaderUIX newheaderui = new CTableheaderUIX();
		spantable.getTableHeader().setUI(newheaderui);
	}
	protected abstract DBTableModel createDbmodel();
	protected abstract DBTableModel createCondDbmodel();
	class SpantablePanel extends JPanel {
		public SpantablePanel() {
			this.setLayout(new BorderLayout());
			// The condition pane comes first; if it is null, only the table is shown and no change
			// listener is attached.
			condpane=createCondpane();
			if(condpane!=null) {
				this.add(condpane,BorderLayout.NORTH);
				condpane.addDesignableformChangeListener(new CondPaneItemHandler());
			}
			this.setOpaque(true);
			this.setBackground(SkinFactory.getDefault().getColor("designablepanel.background"));
			// The span model takes the record model's column layout and rows, so createTable,
			// which reads spandbmodel, must run after these lines.
			oridbmodel=createDbmodel();
			spandbmodel = new SpanTableModel(oridbmodel.getDisplaycolumninfos()); // 行列模型
			spandbmodel.bindMemds(oridbmodel);
			spantable = createTable(); 
			// Header merging is applied before removeTableColumn, so that hook sees the final
			// header.
			if(isMerger) {
				onMergerSpanTable();
			}
			spantable.setSortable(false);
			spantable.setReadonly(true);
			removeTableColumn();
			
			
			JScrollPane csp = new JScrollPane(spantable);
			// With the default AUTO_RESIZE_OFF, columns keep their widths and the scroll pane
			// scrolls horizontally.
			spantable.setAutoResizeMode(getAutoResize());
			this.add(csp, BorderLayout.CENTER);
		}
	}
	protected int getAutoResize() {
		return JTable.AUTO_RESIZE_OFF;
	}
	/**
	 * Evaluated once, as a field initializer of this class, before a subclass's own fields are
	 * set, so an override cannot rely on them.
	 */
	protected boolean isMerger=isMergerhander();
	protected boolean isMergerhander() {
		return false;
	}
	/**
	 * Same timing as isMerger. When isMerger is true this must be non-null, since
	 * onMergerSpanTable iterates over it.
	 */
	private Vector<String[]> mergercolinfo = getMergerColumn();
	/**
	 * {	{"0","1/","1"}			"$title"	列合并
	 *   	{"1/","1/1","7"}	
	 *   	{"1/1","1/1/1","2"}		
	 *      "$title1"		
	  	}
	 * @return
	 */
	protected Vector<String[]> getMergerColumn() {
		return null;
	}
	/*
	 * 表头列的相同值合并成一行
	 */
	protected void onMergerSpanTable() {
		//定义列合并1  
		LevelMerger levelmerger=new LevelMerger();
		// Each entry needs at least three strings, passed to ColumnMergeInfo in order.
		for(int i=0;i<mergercolinfo.size();i++) {
			String[] mergers=mergercolinfo.get(i);
			ColumnMergeInfo mergeinfo=new ColumnMergeInfo(mergers[0],mergers[1],mergers[2]);
			levelmerger.addMergerinfo(mergeinfo);
		}
		
		//替换spantable的头
		CMultilevelTableheader mtablehead=new CMultilevelTableheader(spantable.getColumnModel());
		mtablehead.setReorderingAllowed(false);
		spantable.setTableHeader(mtablehead);
		//设置合并列信息
		mtablehead.addLevelMerger(levelmerger);
	}
	
	protected DesignablePanel createCondpane() {
		// An existing pane is returned as is, so a second call does not rebuild the form.
		if(condpane==null) {
			condpane=new Spantablecondpanel(this);
			// The init hook runs before dbmodel2form, so whatever it sets in the condition model
			// is in place before the form is filled.
			onCondpaneInitData();
			condpane.dbmodel2form();
		}
		return condpane;
	}
	protected void onCondpaneInitData() {
		
	}
	protected SpanTable createTable() {		
		return new SpanBaseTable(spandbmodel);
	}
	protected void removeTableColumn() {
		
	}
	class SpanBaseTable extends SpanTable{
		public SpanBaseTable(SpanTableModel model) {
			super(model);
			setColumnCellRender(model);
		}
		/**
		 * Display info is looked up by model index, not by view position, so each renderer matches
		 * its data column.
		 */
		private void setColumnCellRender(DBTableModel model) {
			TableColumnModel cm=this.getColumnModel();
			for(int i=0;i<cm.getColumnCount();i++) {
				TableColumn tc=cm.getColumn(i);
				int mi=tc.getModelIndex();
				DBColumnDisplayInfo colinfo=model.getDisplaycolumninfos().elementAt(mi);		
				PlainTablecellRender cellRenderer = new SpanTableCellrender(this,colinfo,model);
				tc.setCellRenderer(cellRenderer);
			}
		}
		
		@Override
		public void changeSelection(int rowIndex, int columnIndex, boolean toggle,
				boolean extend) {
			// Returning at once means clicks and keys never select cells or rows in this table.
			return;
		}
		
		@Override
		public void updateUI() {
			super.updateUI();
			// Runs after the default UI is installed, so subclass styling is reapplied on every UI
			// refresh.
			updateSpantableUI(SpanBaseTable.this);
		}
		@Override
		protected void processMouseEvent(MouseEvent e) {
			super.processMouseEvent(e);

		}
		class SpanTableCellrender extends PlainTablecellRender{
			DBTableModel model=null;
			public SpanTableCellrender(CEditableTable table,	DBColumnDisplayInfo colinfo,DBTableModel model) {
				super(table, colinfo);
				this.model=model;
			}		

			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus, int row,
					int column) {
				// The base renderer formats the cell first; the outer hook may then restyle or
				// replace the component, and by default returns it unchanged.
				Component c=super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				
				return getSpantableCellRenderer(c,table,value,isSelected,hasFocus,row,column,model,colinfo);
			}
		}
	}
	protected Component getSpantableCellRenderer(Component c,JTable table,Object value, boolean isSelected, boolean hasFocus, int row,
			int column,DBTableModel model,DBColumnDisplayInfo colinfo) {
		
		return c;
	}
	protected void updateSpantableUI(SpanBaseTable table) {
		
	}
	protected class Spantablecondpanel extends DesignablePanel{
		ISppaneComponent comp;
		public Spantablecondpanel(ISppaneComponent component) {
			// The form is named after the component and is saved through a CompFormsaveHandler for
			// that same name.
			super(component.getCompname(), new CompFormsaveHandler(component.getCompname()));
			this.comp=component;
			this.initFromDbmodelNew();
			// The button runs QueryAbstractAction, which calls onQueryAction with the owning
			// component.
			SimpleButton btn=new SimpleButton(new QueryAbstractAction(component,"查询"));
			btn.setName("btn_查询");
			this.add(btn);
		}

		protected DBTableModel createDbmodel() {
			// The condition fields come from the outer class's abstract createCondDbmodel.
			return createCondDbmodel();
		}
		public String getHovOtherWheres(String colname) {
			
			// Extra where-clause text for a lookup on colname comes from the outer hook; the
			// default returns an empty string.
			return getCondHovOtherWheres(colname);
		}
	}
	protected String getCondHovOtherWheres(String colname) {
		return "";
	}
	class QueryAbstractAction extends AbstractAction{
		ISppaneComponent comp=null;
		public QueryAbstractAction(ISppaneComponent component,String name) {
			super(name);
			this.comp=component;
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			onQueryAction(comp);
		}
		
	}
	protected void onQueryAction(ISppaneComponent comp) {
		// Only fires a QueryEvent on the component; no request is sent here.
		QueryEvent queryevent=new QueryEvent();
		comp.fireEvent(queryevent);
	}
	@Override
	public int onEventHandle(CompEventDefine event) {
		// Only the exact event name "命令:查询" runs onQuery; every other event goes to the base
		// handler.
		if(event.getEventname().equals("命令:查询")) {
			return onQuery();
		}
		return super.onEventHandle(event);
	}
	protected int onQuery() {
		// Spans are removed before querying. On a non-zero result addSpanModel is skipped, the
		// table stays without spans, and the code is passed back.
		removeSpanModel();
		int r=doQuery();
		if(r!=0) 
			return r;
		addSpanModel();
		return 0;
	}
	protected int doQuery() {
		// Ending the edit first lets a value still being typed reach the condition model before
		// form2dbmodel copies the form into it.
		condpane.stopEdit();
		condpane.form2dbmodel();
		int r=onQueryCheck();
		// Any non-zero check result becomes -1, and nothing is sent.
		if(r!=0) return -1;
		// 按钮查询;
		ClientRequest req = new ClientRequest(this.queryCommand());
		DataCommand dcmd = new DataCommand(); // 1.流水命令;
		dcmd.setDbmodel(condpane.getDbmodel());
		req.addCommand(dcmd);
		ParamCommand pc = new ParamCommand();
		getOtherParamcommand(pc);
		req.addCommand(pc);
		DataCommand respdcmd = null;
		try {
			setWaitcursor();
			ServerResponse resp = SendHelper.sendRequest(req);
			// A response whose command text does not start with +OK counts as an error, and that
			// text is shown to the user.
			if (!resp.getCommand().startsWith("+OK")) {
				ErrorManager.showError(resp.getCommand());
				return -1;
			}
			// The result model is read from the response's command at index 1.
			respdcmd = (DataCommand) resp.commandAt(1);
			oridbmodel=respdcmd.getDbmodel();
			// Clearing before rebinding leaves no rows of the previous result.
			// reBuildReportDbmodel may reshape the data before the table is told that the whole
			// model changed.
			spandbmodel.clearAll();
			spandbmodel.bindMemds(oridbmodel);
			reBuildReportDbmodel();
			spantable.tableChanged(new TableModelEvent(spandbmodel));
			spantable.autoSize();
		} catch (Exception e) {
			logger.error("error", e);
			ErrorManager.showError(e.getMessage());
			return -1;
		} finally {
			// Runs on every exit after the wait cursor is set, including the early -1 return and
			// exceptions.
			setDefaultcursor();
		}
		return 0;
	}
	protected void getOtherParamcommand(ParamCommand pc) {
		
	}
	protected int onQueryCheck() {
		return 0;
	}
	protected void removeSpanModel() {
		spandbmodel.removeSpan();
	}
	protected void addSpanModel() {
		
	}

	public DesignablePanel getQuerycondpane() {
		return condpane;
	}
	protected abstract String queryCommand();
	protected void reBuildReportDbmodel() {
		
	}
	class CondPaneItemHandler implements DesignableformChanged{

		@Override
		public void valueChanged(String colname, String newvalue) {
			// Forwards each condition-field change, with its column name, to the subclass hook.
			onCondpaneItemvaluechanged(colname,newvalue);
		}
		
	}
	protected void onCondpaneItemvaluechanged(String colname, String value) {
		
	}
}
