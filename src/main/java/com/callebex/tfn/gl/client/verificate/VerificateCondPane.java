/*
 * A query-condition form for verification. It is a designable panel whose model holds date,
 * business-number and amount ranges plus account, currency, sort, type and status filters. Once
 * installed, the query and 核算 buttons call onQueryVerificate and onAuxItem on the shared comp.
 * createFromDbmodelNew appends one row and lays out one EditField per column. While ifsetUicolor
 * returns 0, updateUI and setUicolor install QuerypaneUI, which paints a stretched, tiled
 * background image, and recolor the labels.
 */
package com.callebex.tfn.gl.client.verificate;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.designpanel.EditField;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.button.SimpleButton;
import com.callebex.np.gui.control.CCheckBox;
import com.callebex.np.gui.control.CFormatTextField;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.editcomp.TextfieldBorder;
import com.callebex.np.gui.editcomp.TextfieldFocushandler;
import com.callebex.np.gui.skin.SkinFactory;
import com.callebex.np.gui.uimanager.UIProperties;
import com.callebex.tfn.common.formhandler.CompFormsaveHandler;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicPanelUI;

public class VerificateCondPane extends DesignablePanel {

	private static final long serialVersionUID = 1L;
	/**
	 * The owning component, which both button handlers forward to; the constructor already
	 * dereferences it to get the form name.
	 */
	VerificateBaseComp comp;

	public VerificateCondPane(VerificateBaseComp comp) {
		super(comp.getCompname(), new CompFormsaveHandler(comp.getCompname()));
		this.comp=comp;
		initFromDbmodelNew();
		
	}
	public void installQueryButton(){
		SimpleButton btn=new SimpleButton(new QueryAbstractAction("查询"));
		btn.setName("btn_查询");
		add(btn);
	}
	public void installAuxButton(){
		SimpleButton jbtn=new SimpleButton("核算");
		jbtn.setName("核算");
		jbtn.setActionCommand("核算");
		jbtn.addActionListener(new JButtonActionHandler());
		add(jbtn);
	}
	/** 处理静态Combox中空的数据 */
	public void unstallEmptyCombox(){
		// For each of these three combobox columns, each column must have a combobox model at this
		// point.
		String []cols={"fmid","sorttype","verifitype"};
		DBColumnDisplayInfo col=null;
		DBTableModel cbdm=null;
		String key="";
		for(int i=0;i<cols.length;i++){
			col=this.getDbmodel().getDBColumnDisplayInfo(cols[i]);
			cbdm=col.getCbdbmodel();
			for(int r=0;r<cbdm.getRowCount();r++){
				key=cbdm.getItemValue(r, "key");
				if(key==null || key.length()==0){
					// Only the first row with an empty key is removed per column. The break also
					// avoids stepping past the row that shifts into position r after removeRow.
					cbdm.removeRow(r);
					break;
				}
			}
		}
	}
	protected DBTableModel createDbmodel() {
		return creatVericatecondDbmodel();
	}

	class QueryAbstractAction extends AbstractAction{

		private static final long serialVersionUID = 1L;

		public QueryAbstractAction(String name){
			super(name);
		}
		public void actionPerformed(ActionEvent e) {
			comp.onQueryVerificate();
		}
	}
	class JButtonActionHandler implements ActionListener{
		public void actionPerformed(ActionEvent e) {
			if(e.getActionCommand().equals("核算")){
				comp.onAuxItem();
			}
		}
	}
	
	static DBTableModel creatVericatecondDbmodel() {
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col=null;
		
		col=new DBColumnDisplayInfo("sbusidate","date","业务日期");
		infos.add(col);
		col=new DBColumnDisplayInfo("ebusidate","date","业务日期至");
		infos.add(col);
		
		col = new DBColumnDisplayInfo("accountcode", "varchar", "科目");
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("accountid","accountid");
		map.put("accountcode","accountcode");
		// Attaches a lookup help to accountcode. The map pairs the keys accountid and accountcode,
		// and both exist as columns in this model.
		new CompHovHelp()
		.SetColHov(col, "accountcode", "com.callebex.tfn.base.hov.AccountHov", map,"card");
		infos.add(col);
		col=new DBColumnDisplayInfo("accountid","number","科目ID");
		infos.add(col);
		
		
		col=new DBColumnDisplayInfo("sbusinessno","varchar","业务编号");
		infos.add(col);
		col=new DBColumnDisplayInfo("ebusinessno","varchar","业务编码至");
		infos.add(col);
		
		col=new DBColumnDisplayInfo("fmid","number","币别");
		col.setEditcomptype("combobox");
		// The currency query embeds the current operator's account set id at the moment the model
		// is built, so it reflects whoever is logged in then.
		col.setSqlDdl("select fmid,fmname from pub_formoney where accountsetid = "
				+ TUserinfo.getCurrentoperator().getAccountsetid()+ " and fmflag in(0,1)", "fmid", "fmname");
		infos.add(col);
		
		col=new DBColumnDisplayInfo("sverifivalue","number","核销金额");
		infos.add(col);
		col=new DBColumnDisplayInfo("everifivalue","number","核销金额至");
		infos.add(col);
		col=new DBColumnDisplayInfo("sorttype","number","排序方式");
		col.setEditcomptype("combobox");
		col.setSystemddl("GL_VERI_SORT");
		infos.add(col);
		col=new DBColumnDisplayInfo("verifitype","number","核销方式");
		col.setEditcomptype("combobox");
		col.setSystemddl("GL_VERI_TYPE");
		infos.add(col);
		
		col=new DBColumnDisplayInfo("verififlag","number","核销标记");
		col.setEditcomptype("combobox");
		col.setSystemddl("GL_VERI_STATUS");
		infos.add(col);
		return new DBTableModel(infos);
	}
	
	
	public  void createFromDbmodelNew(DBTableModel dm){
		// Adopts dm as the panel's model and appends the single row the form binds to. A first
		// pass styles every column's edit component, and a second pass wraps each one in an
		// EditField, so the wrappers receive controls that are already styled.
		this.dbmodel=dm;
		super.dbmodel.appendRow();
		Border  textborder=BorderFactory.createLineBorder(UIProperties.getInstance().getColor("table.grid.color"));
		TextfieldBorder border=new TextfieldBorder(UIProperties.getInstance().getColor("table.grid.color"));
		Enumeration<DBColumnDisplayInfo> en=super.dbmodel.getDisplaycolumninfos().elements();
		while(en.hasMoreElements()){
			DBColumnDisplayInfo col=en.nextElement();
			JComponent editcomp=col.getEditComponent();
			if(editcomp instanceof CCheckBox){
				((CCheckBox)editcomp).setText(col.getTitle());
				((CCheckBox)editcomp).setForeground(SkinFactory.getDefault().getColor("search.font.color"));
			}
			// For columns that ask for a bottom-line border, this line border is replaced just
			// below.
			editcomp.setBorder(textborder);
			if(col.isReadonly()){
				// Read-only formatted text fields are made non-editable instead of disabled, while
				// other read-only controls are disabled.
				if(editcomp instanceof CFormatTextField){
					((CFormatTextField)editcomp).setCanedit(false);
				}else{
					editcomp.setEnabled(false);
				}
			}
			if (col.isBottomLineBorder()) {
				editcomp.setBorder(border);
				editcomp.addFocusListener(new TextfieldFocushandler(editcomp));
				editcomp.setOpaque(false);
			}
		}
		for (DBColumnDisplayInfo info : super.dbmodel.getDisplaycolumninfos()) {
			EditField compe = null;
	
			if (info.getEditComponent() instanceof CCheckBox) {
				// A checkbox gets an empty label because its title was already placed on the
				// checkbox text above, so the title does not appear twice.
				compe = new EditField("", info);
			} else {
				compe = new EditField(info);
			}
			compe=setUicolor(compe);
			this.add(compe);
			addEnterkeyTraver(compe.getEditcomp());
		}
		
		
		

	}
	@Override
	public void updateUI() {
		// With ifsetUicolor at its default 0, the panel installs QuerypaneUI instead of the
		// look-and-feel UI. A subclass returning non-zero gets the standard UI and also skips
		// setUicolor's styling.
		if(ifsetUicolor()!=0){
			super.updateUI();
		}else{
			setUI(new QuerypaneUI());
		}
	}

	/** 控制元件的颜色 */
	protected EditField setUicolor(EditField compe) {
		// A non-zero style returns the field untouched. Otherwise the field is made transparent
		// and its label is given the search font color.
		if(ifsetUicolor()!=0){
			return compe;
		}
		compe.setOpaque(false);
		compe.getLabel().setForeground(
				SkinFactory.getDefault().getColor("search.font.color"));
		return compe;
	}
	/** 控制风格 0为默认 */
	protected int ifsetUicolor() {
		// Subclasses override this value; 0 selects the custom background and label color.
		return 0;
	}
	
	class QuerypaneUI extends BasicPanelUI {
		public void update(Graphics g, JComponent c) {
			// 设置查询面板图片的拉伸
			BufferedImage bargm = (BufferedImage) SkinFactory.getDefault()
					.getImage("search-bar_n.png");
			// vrate scales the image height to the panel height and keeps the width at 1:1. For
			// example, a 30 px image on a 60 px panel gives vrate 2.0.
			float vrate = (float) (VerificateCondPane.this.getHeight()) / (float) (bargm.getHeight());
			AffineTransform xform = new AffineTransform(1.0f, 0.0f, 0.0f, vrate,
					0.0f, 0.0f);
			AffineTransformOp tranop = new AffineTransformOp(xform,
					AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
			BufferedImage targetimg = tranop.filter(bargm, null);
			g.drawImage(targetimg, 0, 0, targetimg.getWidth(null), targetimg
					.getHeight(null), null);
			// The count includes one extra tile so the last partial strip is covered. For example,
			// width 250 with 100 px tiles gives 3 tiles, drawn at x 0, 100 and 200.
			int count = VerificateCondPane.this.getWidth()
					/ targetimg.getWidth() + 1;
			int x = 0;
			for (int i = 0; i < count; i++) {
				g.drawImage(targetimg, x, 0, targetimg.getWidth(), targetimg
						.getHeight(), null);
				x += targetimg.getWidth();
			}
			// paint is called after the background is drawn, so anything it draws lies on top.
			// Because super.update is not called, no background color is filled first.
			paint(g, c);
		}

	}
}
