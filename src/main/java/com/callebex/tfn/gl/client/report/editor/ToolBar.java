/*
 * Builds the report editor's toolbar of action buttons and a zoom spinner. Buttons created with
 * this toolbar as their listener are dispatched in actionPerformed, which forwards each to the
 * matching DesignerIF method. The function button is created with the designer as its listener
 * instead. The spinner turns a percentage into a scale rate on the designer's report and asks the
 * designer to redraw. update() enables or disables the editing buttons according to whether the
 * report is read-only.
 */
package com.callebex.tfn.gl.client.report.editor;

import com.callebex.ide.swing.JideBoxLayout;
import com.callebex.np.gui.skin.SkinFactory;
import com.callebex.tfn.gl.client.report.ReportUtils;
import com.callebex.tfn.gl.client.report.model.Report;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ToolBar extends JPanel implements ActionListener
{
	private Report report;
	private DesignerIF designer;
	private JButton btnNew,btnOpen,btnSave,print,preview,btnSyle,cut,copy,paste;
	private JButton btnMerge,insertrow,insertcol,delrow,delcol;
	private JSpinner jspscale;
	private JButton btnFunc;
	public ToolBar(Report report,DesignerIF designer)
	{
		this.report=report;
		this.designer=designer;
		setBackground(SkinFactory.getDefault().getColor("designablepanel.background"));
		init();
	}
	
	private void init()
	{
		setOpaque(true);
		JideBoxLayout flayout=new JideBoxLayout(this,2,5);
		setLayout(flayout);
		// Fixes the preferred height at 22 px; the width is read before layout, when it is still
		// 0.
		setPreferredSize(new Dimension(getWidth(),22));
		
		//基本操作
		btnNew=ReportUtils.createButton("新建","new.png","新建",this);
		btnOpen=ReportUtils.createButton("打开","open.png","打开",this);
		btnSave=ReportUtils.createButton("保存","save.png","保存",this);
		add(btnNew,"flexible");
		add(btnOpen,"flexible");
		add(btnSave,"flexible");
		
		//打印与打印预览
		preview=ReportUtils.createButton("打印预览","preview.png","打印预览",this);
		print=ReportUtils.createButton("打印","print.png","打印",this);
		add(preview,"flexible");
		add(print,"flexible");
		//function button
		
		btnFunc=ReportUtils.createButton("输入函数","fx.png","点FX按钮",designer);
		add(btnFunc,"flexible");
		
		cut=ReportUtils.createButton("剪切","cut.gif","剪切",this);
		copy=ReportUtils.createButton("复制","copy.gif","复制",this);
		paste=ReportUtils.createButton("粘贴","paste.gif","粘贴",this);
		add(cut,"flexible");
		add(copy,"flexible");
		add(paste,"flexible");
		btnSyle=ReportUtils.createButton("粘贴","paste.gif","粘贴",this);

		//合并和取消合并
		btnMerge=ReportUtils.createButton("合并或取消合并","merge.png","合并或解除合并单元格",this);
		add(btnMerge,"flexible");
		
		insertrow=ReportUtils.createButton("插入行","insertrow.gif","插入行",this);
		insertcol=ReportUtils.createButton("插入列","insertcol.gif","插入列",this);
		add(insertrow,"flexible");
		add(insertcol,"flexible");
		delrow=ReportUtils.createButton("删除行","delrow.gif","删除行",this);
		delcol=ReportUtils.createButton("删除列","delcol.gif","删除列",this);
		add(delrow,"flexible");
		add(delcol,"flexible");
		
		//加好标签显示比例
		add(new JLabel("显示比例%"),"flexible");
		
		// Starts at 100%, ranges from 50% to 200% in steps of 10.
		SpinnerNumberModel spnm=new SpinnerNumberModel(100, 50, 200, 10);
		
		jspscale=new JSpinner(spnm);
		add(jspscale,"flexible");
		jspscale.addChangeListener(new SpscaleHandler());
		//末尾加一个可伸缩的间隔
		add(Box.createHorizontalStrut(2),"vary");
	}
	
	public Report getReport()
	{
		return report;
	}

	public void setReport(Report report)
	{
		this.report = report;
	}
	
	public void update()
	{
		// Everything is enabled first, so a report that stops being read-only gets its buttons
		// back on the next call.
		btnSave.setEnabled(true);
		btnNew.setEnabled(true);
		btnOpen.setEnabled(true);
		btnMerge.setEnabled(true);
		insertrow.setEnabled(true);
		insertcol.setEnabled(true);
		delrow.setEnabled(true);
		delcol.setEnabled(true);
		if(report.isRead())
		{
			btnSave.setEnabled(false);
			btnNew.setEnabled(false);
			btnOpen.setEnabled(false);
			btnMerge.setEnabled(false);
			insertrow.setEnabled(false);
			insertcol.setEnabled(false);
			delrow.setEnabled(false);
			delcol.setEnabled(false);
		}
	}

	class SpscaleHandler implements ChangeListener
	{

		@Override
		public void stateChanged(ChangeEvent e)
		{
			// Percent becomes a rate, so 120 becomes 1.2; it is stored on the designer's current
			// report, not on this toolbar's report field.
			int scale=(Integer)jspscale.getValue();
			double scalerate=scale/100.0;
			designer.getReport().setScalerate(scalerate);
			designer.updateview();
		}

	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Matches by source identity; any other source is ignored.
		if(e.getSource()==btnSave)
		{
		  designer.save();
		}
		else if(e.getSource()==btnNew)
		{
			designer.donew();
		}
		else if(e.getSource()==btnOpen)
		{
			designer.open();
		}
		else if(e.getSource()==btnMerge)
		{
			designer.mergeorunmerge();
		}
		else if(e.getSource()==cut)
		{
			designer.cut();
		}
		else if(e.getSource()==copy)
		{
			designer.copy();
		}
		else if(e.getSource()==paste)
		{
			designer.paste();
		}
		else if(e.getSource()==preview)
		{
			designer.preview();
		}
		else if(e.getSource()==print)
		{
			designer.print();
		}
		else if(e.getSource()==insertrow)
		{
			designer.insertrow();
		}
		else if(e.getSource()==insertcol)
		{
			designer.insertcol();
		}
		else if(e.getSource()==delrow)
		{
			designer.delrow();
		}
		else if(e.getSource()==delcol)
		{
			designer.delcol();
		}
	}
}
