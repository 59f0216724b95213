/*
 * Shows a modal dialog of period checkboxes, preselects the periods named in a range string such
 * as "1-3,5", and on OK turns the checked periods back into that compact form. All dialogs share
 * one static vector of 13 checkboxes, so selections carry over between instances until
 * initCheckbox clears them. getResultRange returns the compressed text and getResultRange1 the
 * plain comma list; both stay empty until OK succeeds.
 */
package com.callebex.tfn.gl.client.transfertemplate;

import com.callebex.ide.designpanel.Compinfo;
import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class TransfertemplateRangeDlg extends StandardOKCancelDialog {
	String accyear = "";
	String periodrange = "";
	/**
	 * Number of usable periods. The thirteenth box is hidden unless this is 13, and onSelectAll
	 * checks only this many boxes.
	 */
	static int cnt  = 12;
	public TransfertemplateRangeDlg(String accyear,String periodrange){
		super(null,"选择期间范围",true);
		this.accyear = accyear;
		this.periodrange = periodrange;
		initCheckbox();
	}

	@Override
	public JComponent createBannerPanel() {
		return null;
	}

	@Override
	public JComponent createContentPanel() {
		RangePanel panel = new RangePanel();
		return panel;
	}
	static Vector<JCheckBox> v = new Vector<JCheckBox>();
	static {
		v.add(new JCheckBox("1期"));
		v.add(new JCheckBox("2期"));
		v.add(new JCheckBox("3期"));
		v.add(new JCheckBox("4期"));
		v.add(new JCheckBox("5期"));
		v.add(new JCheckBox("6期"));
		v.add(new JCheckBox("7期"));
		v.add(new JCheckBox("8期"));
		v.add(new JCheckBox("9期"));
		v.add(new JCheckBox("10期"));
		v.add(new JCheckBox("11期"));
		v.add(new JCheckBox("12期"));
		v.add(new JCheckBox("13期"));
	}

	class RangePanel extends DesignablePanel {
		public RangePanel() {
			super("TransferRangePanel");
			// Boxes are named "jcb0" to "jcb12" by position, which lets getCompinfo find the
			// thirteenth box by name.
			for (int i=0;i<v.size();i++) {
				JCheckBox jcb = v.get(i);
				jcb.setName("jcb"+i);
				add(jcb);
			}
			if(cnt!=13){
				Compinfo info = getCompinfo("jcb12");
				info.hidden = true;
				initCheckbox();
			}
			JButton btn = new JButton("全选");
			btn.setName("全选");
			btn.setActionCommand("onselected");
			btn.addActionListener(new MyActionListener());
			add(btn);
			btn = new JButton("全消");
			btn.setName("全消");
			btn.setActionCommand("oncleared");
			btn.addActionListener(new MyActionListener());
			add(btn);
		}
	}
	
	class MyActionListener implements ActionListener{

		public void actionPerformed(ActionEvent e) {
			if(e.getActionCommand().equals("onselected")){
				onSelectAll();
			}else if(e.getActionCommand().equals("oncleared")){
				onClearAll();
			}			
		}		
	}

	/**
	 * Clears every box, then checks each listed period: "2-4" checks 2, 3 and 4, and a lone "7"
	 * checks 7. A null or empty string leaves all boxes clear.
	 */
	private void initCheckbox() {
		onClearAll();
		if(periodrange==null||periodrange.length()==0){
			return;
		}
		String[] ss = periodrange.split(",");
		for(int i=0;i<ss.length;i++){
			String[] sss = ss[i].split("-");
			if(sss.length>1){
				for(int k=Integer.parseInt(sss[0]);k<=Integer.parseInt(sss[1]);k++){						
					setSelected(k);
				}
			}else{
				setSelected(Integer.valueOf(sss[0]));
			}
		}
	}

	/**
	 * key is 1-based, so period k maps to index k-1 and must lie between 1 and 13.
	 */
	private void setSelected(int key) {
		v.get(key-1).setSelected(true);
	}
	private int getPeriodnum() {
		if (accyear==null||accyear.length()==0)
			{
			return 12;
			}
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_period_grp");
		rsh.addparam("accyear", accyear);
		rsh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		DBTableModel dm=null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
		}
		if (dm!=null && dm.getRowCount()!=0)
		{
			String cnt = dm.getItemValue(0, "monthcnt");
			return Integer.parseInt(cnt);
		}
		return 12;
	}
	String result = "";
	String result1 = "";
	@Override
	public void onOk() {
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<v.size(); i++){
			if(v.get(i).isSelected()){
				sb.append((i+1)+",");
			}
		}
		// sb is never null here. An empty buffer means no box was checked, so the method returns
		// before result is set or super.onOk runs.
		if(sb==null||sb.length()==0){
			ErrorManager.showError("必须设置期间范围");
			return;
		}		
		if(sb.length()>0){
			result1 = sb.substring(0, sb.length()-1).toString();
		}		
		String[] tmp = result1.split(",");
		sb = new StringBuffer();
		int lastvalue = 0;
		boolean hide = false;
		// Collapses consecutive runs. For "1,2,3,5": k=0 writes 1; k=1 writes "-" and sets hide;
		// k=2 writes nothing; k=3 sees a gap and writes the pending end 3, a comma and 5, giving
		// "1-3,5".
		for(int k=0;k<tmp.length;k++){
			if(k!=0){
				if(lastvalue+1 == Integer.parseInt(tmp[k])){
					if(!hide)
						sb.append("-");
					hide = true;
				}else{
					if(hide){
						sb.append(lastvalue);     //若上个值是某一组的末尾，则添加末尾到sb
					}										
					sb.append(",");
					hide = false;
				}	
			}				
			// Values inside a run are skipped, so only a run's start and its end are written.
			if (hide==false) sb.append(tmp[k]);				
			lastvalue = Integer.parseInt(tmp[k]);
			// A run still open at the last value is closed with that value, so "4,5" becomes
			// "4-5".
			if(k==tmp.length-1){
				if(hide) sb.append(tmp[k]);   //到了数组尾，若仍处于连续段中，则追加当前值作为末尾值
				}
		}
		result = sb.toString();
		super.onOk();		
	}
	private void onSelectAll() {
		for(int i=0; i<v.size(); i++){
			if(i<cnt){
				v.get(i).setSelected(true);
			}
		}
	}	
	private void onClearAll() {
		for(int i=0; i<v.size(); i++){
			v.get(i).setSelected(false);
		}
	}
	public String getResultRange(){
		return result;
	}
	
	public String getResultRange1(){
		return result1;
	}
}
