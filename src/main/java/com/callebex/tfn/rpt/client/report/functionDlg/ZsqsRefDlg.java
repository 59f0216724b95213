/*
 * Dialog for the ZSQS function that builds "start,end,typeKey,currency" from two account fields, a
 * value-type list and a currency combo. createContentPanel creates those controls and fills the
 * type list. bind, called from show, needs those controls, so it only works after the content
 * panel has been built. onOk validates the input and assembles value, which getValue returns.
 */
package com.callebex.tfn.rpt.client.report.functionDlg;

import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.CTextField;
import com.callebex.tfn.rpt.client.report.editor.DlgPanel;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class ZsqsRefDlg extends StandardOKCancelDialog implements FunctionRefDlgIF {
	
	/**
	 * Result string returned by getValue. It stays "" until onOk succeeds.
	 */
	String  value = "";
	
	CTextField  startaccountid = null;//开始科目编码
	CTextField  endaccountid = null;//结束科目编码
	JList typelist=null;
	/**
	 * Backing data for typelist, so a list index is also an index into this list.
	 */
	List<Bean> list=new ArrayList<Bean>();
	
	JComboBox currencytype=null;
	
	/**
	 *<p>Description:值的类型</p>
	 */
	private void getTypeList(){
		// The two arrays are parallel, eight entries each: types[i] is the label shown and key[i]
		// is what gets written into value.
		String []types={"期初余额","借方发生额","贷方发生额","期末余额","期初数量","借方发生数量","贷方发生数量","期未数量"};
		String []key="BeginBalance,debit,Credit,EndBalance,BeginQty,DebitQty,CreditQty,EndQty".split(",");
		for(int i=0;i<key.length;i++){
			list.add(new Bean(types[i],key[i]));
		}
	}
	
	public ZsqsRefDlg() {
		super(null, "账上取数",true);
	}

	public void onOk() {
		if(startaccountid.getText()==null||startaccountid.getText().length()==0){
			CMessageDialog.infoMessage("提示","起始科目必须填写");
			return;
		}
		// An empty end account defaults to the start, giving a one-account range such as
		// "1001,1001,debit,".
		if(endaccountid.getText()==null||endaccountid.getText().length()==0)
			endaccountid.setText(startaccountid.getText());
		
    	value=startaccountid.getText() + "," + endaccountid.getText() + ",";
    	if(typelist.getSelectedIndex()<0){
    		CMessageDialog.infoMessage("提示","值类型必须选择");
    		return;
    	}
    	Bean b=list.get(typelist.getSelectedIndex());
    	value=value + b.value + ",";
    	Object currency=this.currencytype.getSelectedItem();
    	// With no currency selected the last field is empty, leaving a trailing comma.
    	value=value + (currency==null?"":currency.toString());
    	super.onOk();
	}

	public String getFunctionName() {
		return "ZSQS";
	}

	public String getValue() {
		return value;
	}

	public void show(String param) {
		this.pack();
		this.bind(param);
		this.localCenter();
		this.setVisible(true);
	}

	/**
	 * An empty param leaves the controls as created. Split drops trailing empties, so
	 * "1001,1001,debit," leaves the currency untouched.
	 */
	private void bind(String param) {
		if(param==null||param.length()==0) return;
		String []args=param.split(",");
		if(args.length>0){
			startaccountid.setText(args[0]);
		}
			
		if(args.length>1){
			endaccountid.setText(args[1]);
		}
		if(args.length>2){
			int size=typelist.getModel().getSize();
			for(int i=0;i<size;i++){
				Bean b=(Bean)typelist.getModel().getElementAt(i);
				// Matches against the key, not the label. An unknown key keeps the previous
				// selection.
				if(args[2].equals(b.value)){
					typelist.setSelectedIndex(i);
					break;
				}
			}
		}
		if(args.length>3){
			currencytype.setSelectedItem(args[3]);
		}

	}

	public JComponent createBannerPanel() {
		return null;
	}

	public JComponent createContentPanel() {
		this.setPreferredSize(new Dimension(450, 280));
		DlgPanel jp = new DlgPanel("ZsqsRefDlg_contentpanel");

		JLabel label = new JLabel("开始科目");
		label.setName("startlabel");
		jp.add(label);
		startaccountid  = new CTextField();
		startaccountid.setName("startaccountid");
		jp.add(startaccountid);
		
		label = new JLabel("结束科目");
		label.setName("endlabel");
		jp.add(label);
		endaccountid = new CTextField();
		endaccountid.setName("endaccountid");
		jp.add(endaccountid);
		
		
		//值类型显示lists
		 getTypeList();
         
		 // The model reads list on each call rather than copying it.
		 typelist=new JList(new AbstractListModel() {
			public Object getElementAt(int index) {
				return list.get(index);
			}
			public int getSize() {
				return list.size();
			}
		});
		// Preselects the first type, so BeginBalance is used unless the user changes it.
		typelist.setSelectedIndex(0);
		typelist.setName("typelist");
		
        JScrollPane jsp=new JScrollPane(typelist);
        jsp.setName("jsp");
		jp.add(jsp);
		
		

		label = new JLabel("币种");
		label.setName("moneytype");
		jp.add(label);
		currencytype  = new JComboBox();
		currencytype.setName("currencytype");
		
		jp.add(currencytype);

		return jp;

	}

}
