/*
 * Builds an abstract query screen: an optional condition form on top, with fields generated from a
 * condition CompModel plus a query button, and an editable result table below. The table is built
 * from a table CompModel, optionally wrapped in a Sumdbmodel total row and given a multilevel
 * merged header. initComp creates the panel first and only then wires listeners and UI delegates,
 * because both need the table that the panel constructor creates. Pressing the button runs
 * doQuery, which sends the form's model and extra parameters to the server under queryCommand and
 * binds the returned rows into the table model. Subclasses choose the component names, the command
 * and the hooks.
 */
package com.callebex.tfn.common.component;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.designpanel.DesignableformChanged;
import com.callebex.ide.designpanel.EditField;
import com.callebex.ide.freezetable.CMultilevelTableheader;
import com.callebex.ide.freezetable.ColumnMergeInfo;
import com.callebex.ide.freezetable.LevelMerger;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.button.SimpleButton;
import com.callebex.np.gui.control.CCheckBox;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.CEdittableScrollpane;
import com.callebex.np.gui.control.CFormatTextField;
import com.callebex.np.gui.control.CLabel;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.PlainTablecellRender;
import com.callebex.np.gui.control.Sumdbmodel;
import com.callebex.np.gui.editcomp.TextfieldBorder;
import com.callebex.np.gui.editcomp.TextfieldFocushandler;
import com.callebex.np.gui.skin.SkinFactory;
import com.callebex.np.gui.uimanager.UIProperties;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.common.formhandler.CompFormsaveHandler;
import com.callebex.tpexp.tpclient.component.CEditabletableUIX;
import com.callebex.tpexp.tpclient.component.CTableheaderUIX;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.TableCol;
import com.callebex.tpexp.tpclient.component.TablecompBase;
import com.callebex.tpexp.tpclient.event.DatachangedEvent;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;
import com.callebex.tpexp.tpclient.smart.editcomp.CEditHovTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.basic.BasicPanelUI;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Category;

public abstract class CondtableBaseComp extends TablecompBase  {
	/**
	 * Logger is obtained for the runtime subclass, so errors are reported under the concrete
	 * screen's class name.
	 */
	Category logger=Category.getInstance(this.getClass());
	TableEditPane comp=null;
	protected DesignablePanel condpane;
	
	public JComponent getEditcomp() {
		return comp;
	}
    public CEditTableRowindicate getTable(){
    	return super.table;
    }
	protected void installListener(){
		table.addTablelistener(getTablelistener());	
		table.addChangeselecthandle(getTableselectchangeHandler());
		table.addMouseListener(getMouseHander());
		table.setTablecontrolif(getTablecontrolHandle());
	}
	/**
	 * Listeners and UI delegates are installed after the pane exists because TableEditPane is what
	 * assigns table. With a merged header only the body UI is replaced, so the
	 * CMultilevelTableheader set by onMergerSpanTable keeps its own UI.
	 */
	protected void initComp() {
		comp=new TableEditPane();
		installListener();
		if(!isMerger)
			updateXUI();
		else
			updateTableBodyXUI();
	}
	
	protected void updateXUI()
    {          
		CTableheaderUIX newheaderui=new CTableheaderUIX();
		table.getTableHeader().setUI(newheaderui);
	    CEditabletableUIX tableui=new CEditabletableUIX();
        table.setUI(tableui);		
    }
	//多表头时只更新表体的UI
	protected void updateTableBodyXUI() {
		CEditabletableUIX tableui=new CEditabletableUIX();
        table.setUI(tableui);		
	}
	/**
	 * Unwrapped table model, kept because dbmodel may be replaced by a Sumdbmodel wrapper and the
	 * sum checks and column lookups need the original columns.
	 */
	DBTableModel olddm=null;
	class TableEditPane extends JPanel{
		/**
		 * Construction order matters: the condition model and form come before onModeProcess,
		 * which processes condpanedbmodel. The table CompModel must exist before
		 * createTableDBModel builds columns from it. Columns are pruned and reordered by
		 * onTablecomp before the scroll pane and row header are created.
		 */
		public TableEditPane() {
			setLayout(new BorderLayout());
			if(isAddConPanel()){
			  createCondCompModel();
			  condpane=createCondpane();
			  if(condpane!=null)
			   add(condpane,BorderLayout.NORTH);
			  this.setOpaque(true);
			  condpane.addDesignableformChangeListener(new FormchangeHanlder());
			  installCondHov();
			}
			createTableCompModel();
			dbmodel=createTableDBModel();
			olddm=dbmodel;
			//如果新数据库模型需要添加合计行
			if(checkIfaddSumdm(olddm))
			    dbmodel=new Sumdbmodel(olddm);
			setssumdm(dbmodel);
			table=createCondTable();
			installTableHov();
			removeTableColumn();
			table.setSortable(false);
			onTablecomp();
			onModeProcess();
			if(isMerger)
				onMergerSpanTable();
			
			CEdittableScrollpane csp=new CEdittableScrollpane(table);
			table.initRowhead();
			add(csp,BorderLayout.CENTER);
			setSumdbModel(olddm, dbmodel);
		}
		
	}
	/**
	 * Returns true as soon as any display column is flagged isCalcsum, so a single summed column
	 * is enough to add a total row.
	 */
	public boolean checkIfaddSumdm(DBTableModel dm){
		boolean sumflag=false;
		DBColumnDisplayInfo col;	
	    Enumeration<DBColumnDisplayInfo> en=dm.getDisplaycolumninfos().elements();//获取模型中的所有列
	    while(en.hasMoreElements()){
	     col=en.nextElement();
	     if(col.isCalcsum()){
				sumflag=true;
				break;
	     }
		}
	    if(sumflag)
         return true;
	    else
		  return false;
	}
	/**
	 * Writes the total label into record 0 of the wrapped model, under the first visible column.
	 * Example: if view column 0 has the title "Name" and that title belongs to column "name" at
	 * index 2 of dm, then record 0 gets "合计" at index 2.
	 */
	public void setSumdbModel(DBTableModel dm,DBTableModel newdm){
		if(!checkIfaddSumdm(dm))
			return ;
		TableColumn firstColumn=table.getColumnModel().getColumn(0);
		String title=(String) firstColumn.getIdentifier();
		String colname="";
		for(int j=0;j<dm.getDisplaycolumninfos().size();j++){
			DBColumnDisplayInfo info=dm.getDisplaycolumninfos().get(j);
			if(title.equals(info.getTitle())){
				colname=info.getColname();
				break;
			}
		}	
		int dex=dm.getColumnindex(colname);
		newdm.getRecordThunk(0).setValueAt(dex, "合计");
		
	}
	DBTableModel condpanedbmodel=null;
	/**
	 * The form is created once and cached. afterCondPanel runs before dbmodel2form, so changes
	 * made in the hook are shown when the form is first filled from the model.
	 */
	protected DesignablePanel createCondpane() {
		if(condpane==null){
		 condpane= new Condpanel(this);
		 afterCondPanel();
	     condpane.dbmodel2form();
		}
		return condpane;
	}
	class Condpanel extends DesignablePanel{
		private static final long serialVersionUID = 1L;
		ISppaneComponent comp;
		public Condpanel(ISppaneComponent component) {
			super(component.getCompname(),new CompFormsaveHandler(component.getCompname()));
			comp=component;
			initFromDbmodelNew();
			// The button's action calls the outer component's doQuery. It is named so that it can
			// be found by name.
			SimpleButton btn=new SimpleButton(new QueryAbstractAction(component,"查询"));
			btn.setName("btn_查询");
			add(btn);
		}
		/**
		 * Also stores the returned model in condpanedbmodel, which onModeProcess later passes to
		 * condmodel.process.
		 */
		protected DBTableModel createDbmodel() {
			condpanedbmodel=createCondDBModel();
			return condpanedbmodel;
		}
		

		public String getHovOtherWheres(String colname){
			return getCondHovOtherWheres( colname);
		}
		
  
		/**
		 * Appends one row to hold the condition values. It then measures the widest label among
		 * visible, non-checkbox fields that have compinfo, and gives every non-checkbox label that
		 * width so the labels line up. Example: labels of 40, 72 and 55 px all become 72 px wide.
		 */
		public void createFromDbmodelNew(DBTableModel dm) {
			dbmodel=dm;
		    dbmodel.appendRow();
		    int max=0;
			CLabel tc=new CLabel();
			Border textborder=BorderFactory.createLineBorder(UIProperties.getInstance().getColor("table.grid.color"));
			TextfieldBorder border=new TextfieldBorder(UIProperties.getInstance().getColor("table.grid.color"));
			Enumeration<DBColumnDisplayInfo> en=dbmodel.getDisplaycolumninfos().elements();
			while(en.hasMoreElements()){
				DBColumnDisplayInfo col=en.nextElement();
				JComponent editcomp=col.getEditComponent();
				// A checkbox shows its title as its own text, so it is later given an empty
				// EditField label and is left out of the width alignment.
				if(editcomp instanceof CCheckBox)
				{
					((CCheckBox)editcomp).setText(col.getTitle());
					((CCheckBox)editcomp).setForeground(SkinFactory.getDefault().getColor("search.font.color"));
						
					
				}
				editcomp.setBorder(textborder);
				// A read-only CFormatTextField is blocked with setCanedit(false) rather than being
				// disabled.
				if(col.isReadonly()){
					if(editcomp instanceof CFormatTextField)
						((CFormatTextField)editcomp).setCanedit(false);
					else
						editcomp.setEnabled(false);
				}
				// The bottom-line style replaces the full line border set just above. The field
				// becomes transparent and gets a focus handler for that border.
				if(col.isBottomLineBorder()){
					editcomp.setBorder(border);
					editcomp.addFocusListener(new TextfieldFocushandler(editcomp));
					editcomp.setOpaque(false);
				}
			
				if(getCompinfo(col.getColname())!=null
					&&!col.getEditcomptype().equals("checkbox")
					&&!getCompinfo(col.getColname()).hidden){
					  tc.setText(col.getTitle());
					  int m=tc.getPreferredSize().width;
					  if(m>max)
						 max=m;
				}
			
			}
			for (DBColumnDisplayInfo info:dbmodel.getDisplaycolumninfos()) {
				EditField compe = null;
				if(info.getEditComponent() instanceof CCheckBox)
					compe=new EditField("",info);			
				else
					compe=new EditField(info);
				compe=setUicolor(compe);
			if(max!=0&&isCalcLabel()&&!(info.getEditComponent() instanceof CCheckBox)){
			     int h=compe.getLabel().getPreferredSize().height;
				 compe.getLabel().setPreferredSize(new Dimension(max,h));
			}
			    add(compe);
			    addEnterkeyTraver(compe.getEditcomp());
			}
		}	
		 /**
		  * When ifsetUicolor returns 0, which is the default, the panel paints the skin's search
		  * bar image instead of the standard panel UI.
		  */
		 public void updateUI() {
			 if(ifsetUicolor()!=0)
			   super.updateUI();
			 else
				setUI(new QuerypaneUI());
		 }
		 
		 class QuerypaneUI extends BasicPanelUI
		 {
		 /**
		  * Scales the bar image vertically to the panel height and tiles it across the width.
		  * Example: with a 10x30 image on a 95x45 panel, vrate is 1.5, so each tile is 10x45, and
		  * count 95/10+1=10 tiles cover x from 0 to 100.
		  */
		 public void update(Graphics g,JComponent c)
		   {
		    BufferedImage bargm=(BufferedImage)SkinFactory.getDefault().getImage("search-bar_n.png");
		    float vrate=(float)getHeight()/bargm.getHeight();
		    AffineTransform xform=new AffineTransform(1f,0f,0f,vrate,0f,0f);
		    AffineTransformOp tranop=new AffineTransformOp(xform,AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
		    BufferedImage targetimg = tranop.filter(bargm, null);
		    g.drawImage(targetimg,0,0,targetimg.getWidth(null),targetimg.getHeight(null),null);
		    
		    int count=getWidth()/targetimg.getWidth()+1;
		    int x=0;
		    for(int i=0;i<count;i++)
		       {
		        g.drawImage(targetimg,x,0,targetimg.getWidth(),targetimg.getHeight(),null);
		        x+=targetimg.getWidth();
		       }
		      // Children are painted after the background so the fields appear on top of the bar.
		      paint(g,c);
		   }
		 }
		}
	public boolean isCalcLabel(){
		return true;
	}
	protected String getCondHovOtherWheres(String colname){
		return "";
	}
	
	class QueryAbstractAction extends AbstractAction{
		ISppaneComponent comp=null;	
		public QueryAbstractAction(ISppaneComponent component,String name) {
			super(name);
			comp=component;
		}

		public void actionPerformed(ActionEvent e) {
			doQuery();
		}
		
	}
	
	
	/**
	 * Columns come from condmodel, which stays null unless getCondCompname returns a non-empty
	 * name.
	 */
	protected DBTableModel createCondDBModel() {
		return new DBTableModel(createCols(condmodel));
	}
	
	protected DBTableModel createTableDBModel() {
		
		// Table columns are passed through CompHovHelp together with compmodel before use.
		return new CompHovHelp().SetcompHov(new DBTableModel(createCols(compmodel)),compmodel);
		       
	}
	protected CompModel condmodel=null;
	/**
	 * Created only once, and only when a subclass supplies a non-empty condition component name.
	 * Otherwise condmodel stays null and onModeProcess skips it.
	 */
	protected void createCondCompModel(){
	  if(condmodel==null){
	   String compname=getCondCompname();
	   if(compname!=null&&compname.length()>0){
		   condmodel=CompModel.create(compname);
	   }
	  }
	  
	}
	protected CompModel compmodel=null;
	protected void createTableCompModel(){
		if(compmodel==null){
		 String compname=getTableCompname();
		 if(compname!=null&&compname.length()>0){
			 compmodel=CompModel.create(compname);
		 }
		}
	}

	static Vector<DBColumnDisplayInfo> createCols(CompModel compmodel) {
		if(compmodel==null)
			return null;
		return compmodel.getInfos();
	}
	protected  CEditHovTable createCondTable() {
		return new CondBaseTable(this,dbmodel);
	}
protected void afterCondPanel(){
		
	}
	
	class FormchangeHanlder implements DesignableformChanged{

		public void valueChanged(String colname, String value) {
			condValueChanged(colname, value);
		}
		
	}
	protected void condValueChanged(String colname, String value) {
		
	}
	protected String getTableCompname(){
		return null;
	}
	protected String getCondCompname(){
		return null;
	}
	//多表头动态样式
	protected 	boolean isMerger=isMergerhander();	
	protected 	boolean isMergerhander() {
		return false;
	}
	private Vector<String[]> mergercolinfo = getMergerColumn();

	protected Vector<String[]> getMergerColumn() {
		return null;
	}
	
	
	/**
	 * Each String[] entry must hold at least three values, which are passed in order to
	 * ColumnMergeInfo. Column reordering is turned off on the new header.
	 */
	protected void onMergerSpanTable() {
		LevelMerger levelmerger=new LevelMerger();
		for(int i=0;i<mergercolinfo.size();i++)
		  {
	         String[] mergers = mergercolinfo.get(i);
	         ColumnMergeInfo mergeinfo=new ColumnMergeInfo(mergers[0],mergers[1],mergers[2]);
	         levelmerger.addMergerinfo(mergeinfo);
		  }
		CMultilevelTableheader mtablehead=new CMultilevelTableheader(table.getColumnModel());
		mtablehead.setReorderingAllowed(false);

        table.setTableHeader(mtablehead);
        mtablehead.addLevelMerger(levelmerger);
	}
	
	/**
	 * Most recent result model returned by the server, whose rows are bound into dbmodel.
	 */
	protected DBTableModel oridbmodel=null;
	
	/**
	 * Commits any cell being edited and copies the form into its model before sending. A nonzero
	 * onBeforeQuery result aborts the query and is returned. The request carries the condition
	 * DataCommand and then the ParamCommand. The reply must start with "+OK", and its data is read
	 * from command index 1. Returns 0 on success and -1 on a server error or exception, and the
	 * cursor is reset in finally in every case.
	 */
	public int doQuery(){
		condpane.stopEdit();
		condpane.form2dbmodel();
		
		int r=onBeforeQuery();
	    if(r!=0)
	       return r;
		ClientRequest req=new ClientRequest(queryCommand());
		DataCommand dcmd=new DataCommand();
		dcmd.setDbmodel(condpane.getDbmodel());
		req.addCommand(dcmd);
		ParamCommand pc=new ParamCommand();
		getOtherParamcommand(pc);
		req.addCommand(pc);
		try {
			setWaitcursor();
			ServerResponse resp=SendHelper.sendRequest(req);
			if(!resp.getCommand().startsWith("+OK")){
				ErrorManager.showError(resp.getCommand());
				return -1;
			}
			DataCommand respdcmd=(DataCommand)resp.commandAt(1);
			oridbmodel=respdcmd.getDbmodel();
			// Existing rows are cleared before the new result is bound, so a query replaces the
			// previous contents instead of appending to them.
			dbmodel.clearAll();
			dbmodel.bindMemds(oridbmodel);
		    reBuildTableDBModel();
		    this.dataChanged();
		    //合计行的数据刷新
		    SwingUtilities.invokeLater(new Runnable (){

				public void run() {
					getsumdm().fireDatachanged();
					getTable().tableChanged(getDbmodel().getRowCount());
				}
		    	
		    });
		} catch (Exception e) {
			logger.error("error",e);
			ErrorManager.showError(e.getMessage());
			return -1;
		}finally{
			setDefaultcursor();
		}
		return 0;
	}
	protected int onBeforeQuery() {
		return 0;
	}
	protected abstract String queryCommand();
	
	protected void getOtherParamcommand(ParamCommand pc){
		
	}
	protected void reBuildTableDBModel() {
		
	}
	/**
	 * Drops hidden columns and then maps the remaining columns by header text. Each TableCol in
	 * compmodel order is moved to position i and given a width. Columns without a positive width
	 * get 65 px. Two columns with the same title map to a single entry.
	 */
	private void onTablecomp() {
		if(compmodel==null)
			return;
		for(DBColumnDisplayInfo info:compmodel.getInfos()){
			if(info.isHide()){
				table.removeColumn(info.getColname());
			}
		}
		
		HashMap<String,TableColumn> map=new HashMap<String,TableColumn>(); 
		TableColumnModel tcm=table.getColumnModel();
		Enumeration<TableColumn> e=tcm.getColumns();
		while(e.hasMoreElements()){
			TableColumn c=e.nextElement();
			map.put(c.getHeaderValue().toString(),c);
		}
		
		int i=0;
		for(TableCol tabcol:compmodel.getTablecols()){
			DBColumnDisplayInfo info=table.getDbmodel().getColumninfo(tabcol.colname);
			TableColumn tc=map.get(info.getTitle());
			if(tabcol.width>0)
			tc.setPreferredWidth(info.getTablecolumnwidth());
			else
				tc.setPreferredWidth(65);
			int index=tcm.getColumnIndex(tc.getIdentifier());
			if(index!=i){
				table.moveColumn(index, i);
			}
			i++;
		}
		map.clear();
		
	
	}
	private void onModeProcess() {
		if(condmodel!=null)
		condmodel.process(condpanedbmodel);
		if(compmodel!=null)
		compmodel.process(dbmodel);	
		
	}
	
	
	
	/**
	 * Repaints from dbmodel, clears the row selection and notifies listeners with a
	 * DatachangedEvent.
	 */
	public void dataChanged() {
		getTable().tableChanged(new TableModelEvent(dbmodel));
		getTable().clearSelectedrow();
		fireEvent(new DatachangedEvent());
	}

	
	
    class CondBaseTable extends CEditHovTable{
		public CondBaseTable(CondtableBaseComp basecomp,DBTableModel model) {
			super(basecomp,model);	
	    setColumnCellRender(model);
		}

		/**
		 * Uses each view column's model index to find its display info, so the renderer matches
		 * the correct column even when view and model order differ.
		 */
		private void setColumnCellRender(DBTableModel model) {
			TableColumnModel cm = getColumnModel();
			for(int i = 0; i < cm.getColumnCount(); i++) {
				TableColumn tc = cm.getColumn(i);
				int mi = tc.getModelIndex();
				DBColumnDisplayInfo colinfo = model.getDisplaycolumninfos().elementAt(mi);
				PlainTablecellRender cellRenderer = new ReportTableCellrender(this,colinfo,model);
				tc.setCellRenderer(cellRenderer);
			}
		}
		
		class ReportTableCellrender extends PlainTablecellRender{
			DBTableModel model=null;
			public ReportTableCellrender(CEditableTable table, DBColumnDisplayInfo colinfo,DBTableModel model) {
				super(table, colinfo);
				this.model=model;
			}
			/**
			 * The base renderer's result goes through the getReporttableCellRenderer hook, which
			 * by default returns it unchanged.
			 */
			public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int	column){
				Component c=super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				return getReporttableCellRenderer(c,table,value, isSelected, hasFocus, row, column,model,colinfo);
				
			}
			
		}
		
	}
	protected Component getReporttableCellRenderer(Component c,
			JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column,DBTableModel model,DBColumnDisplayInfo colinfo) {
		return c;
	}
	protected void removeTableColumn(){
		
	}
	protected void installCondHov(){
		
	}
	protected void installTableHov(){
		
	}
	protected int ifsetUicolor() {
		return 0;
	}
	//为0时，设置了界面风格
	protected EditField setUicolor(EditField compe) {
		if(ifsetUicolor()!=0)
			return compe;
		compe.setOpaque(false);
		compe.getLabel().setForeground(SkinFactory.getDefault().getColor("search.font.color"));
		return compe;
	}
	protected boolean isAddConPanel() {
		return true;
	}
	public DesignablePanel getCondpane() {
		return condpane;
	}
	@Override
	public String getHovOtherWheres(String colname) {
		return super.getHovOtherWheres(colname);
	}
	
}
