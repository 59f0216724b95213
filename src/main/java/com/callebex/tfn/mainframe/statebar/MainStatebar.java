/*
 * Builds a transparent status strip that shows the current operator's account set name, company
 * name, login period and operator name. All four values are read once, in init, from the current
 * operator and the account set lookup. The inner layout manager places the labels on each layout
 * pass. The account set label is pinned left, the company is centred, the operator is pinned
 * right, and the period sits just left of the operator. Every label keeps its preferred size and
 * is centred vertically.
 */
package com.callebex.tfn.mainframe.statebar;

import com.callebex.np.auth.TUserinfo;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MainStatebar extends JPanel
{
	private static final long serialVersionUID = 8437962481243742646L;
	private JLabel accountset = null;// 帐套信息
	private JLabel company = null;// 公司信息
	private JLabel function = null;// 登录期间信息
	private JLabel handler = null;// 操作员信息
	
	/**
	 * Installed as this panel's layout in init; it ignores add and remove notifications and
	 * positions the four label fields directly.
	 */
	private StatebarLayout bottompanellayout = null;

	/**
	 * psize becomes this panel's preferred size; init then reads session data, so a current
	 * operator and its account set must already be available.
	 */
	public MainStatebar(Dimension psize)
	{
		super();
		this.setOpaque(false);
		this.setPreferredSize(psize);
		init();
	}

	private void init()
	{
		// The account set is looked up twice, once for its name and once for its company name,
		// both keyed by the operator's account set id.
		String accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();
		String accountsetname = TAccountsetInfo.getAccountset(accountsetid).getAccountsetname();
		String companyname = TAccountsetInfo.getAccountset(accountsetid).getCompanyname();
		String accyear = TUserinfo.getCurrentoperator().getAccyear();
		String accmonth = TUserinfo.getCurrentoperator().getAccmonth();

		accountset = new JLabel(accountsetname);
		accountset.setForeground(Color.white);
		company = new JLabel(companyname);
		company.setFont(new Font("宋体", Font.BOLD, 14));
		company.setForeground(Color.white);
		String moduname = "登录期间";
		// Period text is the caption, two spaces, then year and month joined by a hyphen, exactly
		// as the operator object stores them.
		moduname += "  "+accyear + "-" + accmonth;
		function = new JLabel(moduname);
		function.setForeground(Color.white);
		
		handler = new JLabel(TUserinfo.getCurrentoperator().getOperatorname());
		handler.setForeground(Color.white);
		// Because addLayoutComponent does nothing, add order has no effect on placement; positions
		// come only from the label fields.
		bottompanellayout = new StatebarLayout();
		this.setLayout(bottompanellayout);
		this.add(accountset);
		this.add(company);
		this.add(function);
		this.add(handler);
	}

	/**
	 * Reads the enclosing MainStatebar's label fields instead of the container's children, so it
	 * only fits this panel.
	 */
	class StatebarLayout implements LayoutManager
	{
		private Dimension minsize = new Dimension(320, 32);;

		private Dimension prefersize = new Dimension(800, 32);

		public void layoutContainer(Container parent)
		{
			// Example: with a 1024x32 bar and a label 16 high, y = (32-16)/2 = 8; a company label
			// 200 wide gets x = (1024-200)/2 = 412.
			Dimension parentsize = parent.getSize();
			int px = parentsize.width;
			int py = parentsize.height;
			Dimension accountsetsize = null;
			Dimension companysize = null;
			Dimension functionsize = null;
			Dimension handlersize = null;

			if(MainStatebar.this.accountset != null)
			{
				accountsetsize = MainStatebar.this.accountset.getPreferredSize();
				MainStatebar.this.accountset.setBounds(15,(py-accountsetsize.height)/2,accountsetsize.width,accountsetsize.height); 				
			}
			
			if(MainStatebar.this.company != null)
			{
				companysize = MainStatebar.this.company.getPreferredSize();
				MainStatebar.this.company.setBounds((px -companysize.width)/2,(py-companysize.height)/2,companysize.width,companysize.height); 				
			}
			
			if(MainStatebar.this.handler != null)
			{
				handlersize = MainStatebar.this.handler.getPreferredSize();
				MainStatebar.this.handler.setBounds(px-20-handlersize.width,(py-handlersize.height)/2,handlersize.width,handlersize.height); 				
			}
			
			if(MainStatebar.this.function != null)
			{
				functionsize = MainStatebar.this.function.getPreferredSize();
				// The period is anchored to the operator label: with handler width 60, x =
				// 1024-20-60 = 944; a period 120 wide gets 944-120-30 = 794, leaving 30 px between
				// them.
				MainStatebar.this.function.setBounds(px-20-handlersize.width-functionsize.width-30,(py-functionsize.height)/2,functionsize.width,functionsize.height); 				
			}
		}

		public Dimension minimumLayoutSize(Container parent)
		{
			return minsize;
		}

		/**
		 * Swing consults this only when no preferred size was set on the panel; the constructor
		 * always sets one.
		 */
		public Dimension preferredLayoutSize(Container parent)
		{
			return prefersize;
		}

		public void removeLayoutComponent(Component comp)
		{
		}

		public void addLayoutComponent(String name, Component comp)
		{
		}
	}
	
	/**
	 * Exposes the login-period label so callers can replace its text after construction.
	 */
	public JLabel getFunction(){
		return function;
	}
	/**
	 * Shows the bar alone in a 1024x32 frame; it needs the same session data as any other
	 * construction.
	 */
	public static void main(String args[])
	{
		JFrame frame = new JFrame();
		Dimension framesize = new Dimension(1024, 32);
		frame.add(new MainStatebar(framesize));
		frame.setPreferredSize(framesize);
		frame.setVisible(true);		
	}
}
