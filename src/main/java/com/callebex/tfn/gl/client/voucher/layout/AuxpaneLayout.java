/*
 * Lays out the auxiliary detail panel of a voucher as four stacked groups: accounting items,
 * foreign currency, quantity and price, and business fields. The constructor reads the account's
 * flags once into accountingcols and computes the row count line. For each group in turn,
 * layoutContainer has showvec and hidevec filled with component names, and calcLayout places the
 * shown ones in two columns and moves the hidden ones past the right edge. The y returned by one
 * group is where the next one starts, and the preferred height reflects the flags as they were at
 * construction.
 */
package com.callebex.tfn.gl.client.voucher.layout;

import com.callebex.ide.designpanel.Compinfo;
import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.designpanel.DesignpanelLayout;
import com.callebex.tfn.manager.account.TAccountInfo;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * 辅助明细的布局信息
 * <p>Description: 辅助明细的布局信息类</p>
 */
public class AuxpaneLayout extends DesignpanelLayout {
	TAccountInfo accinfo = null;
	/**
	 * Names of the components to place in the current group; each get...Infos method refills it
	 * before calcLayout reads it.
	 */
	Vector<String> showvec = new Vector<String>();
	/**
	 * Names of the components in the current group that are moved out of sight.
	 */
	Vector<String> hidevec = new Vector<String>();
	/** 11个核算项目是否显示 */
	boolean[] accountingcols = null;
	/** 实际的布局行数 */
	int line = 0;

	/**
	 * 辅助明细的布局信息构造器
	 * @param prefix String
	 * @param dpanel DesignablePanel
	 * @param accinfo TAccountInfo
	 */
	public AuxpaneLayout(String prefix, DesignablePanel dpanel,
						 TAccountInfo accinfo) {
		super(prefix,dpanel);
		this.accinfo = accinfo;
		//计算刚实际布局应有的行数
		line = calcRealhigh();
	}

	/**
	 * Row count for preferredLayoutSize: 11 accounting items in two columns give 11/2+1 = 6 rows,
	 * plus 2 for foreign currency, 2 for quantity and 2 for business (3 for bank or foreign-currency
	 * accounts); with every flag on that is 13 rows, height 13*45+10 = 595.
	 */
	private int calcRealhigh(){
		int count = 0;
		//计算核算项目的行数
		accountingcols = new boolean[]{
				accinfo.isDeptflag(),
				accinfo.isEmployeeflag(),
				accinfo.isCompanyflag(),
				accinfo.isProjectflag(),
				accinfo.isGoodsflag(),
				accinfo.isExt1flag(),
				accinfo.isExt2flag(),
				accinfo.isExt3flag(),
				accinfo.isExt4flag(),
				accinfo.isExt5flag(),
				accinfo.isExt6flag()
		};
		count = accountingcols.length;
		count = count/2+1;
		//外币行
		if(accinfo.isFmflag())count+=2;
		//数量单价行
		if(accinfo.isQtyflag())count+=2;
		//业务行以及结算方式行
		count+=(accinfo.isBankflag()||accinfo.isFmflag())?3:2;
		return count;
	}

	/**
	 * 计算布局
	 * @param parent Container
	 */
	public void layoutContainer(Container parent) {
		super.layoutContainer(parent);
		//得到实际面板的大小
		Dimension maxsize = parent.getSize();
		int realwidth = maxsize.width;
		// Each column is half the panel width, and calcLayout makes each component w2-10 wide; a
		// 400-wide panel gives columns at x=5 and x=205, each 190 wide.
		int w2 = realwidth/2;

		int x = 5;
		int y = 5;
		//分成2列
		for(int i=0;i<4;i++){
			// The four groups share showvec and hidevec, so each group must be filled and laid out
			// before the next one overwrites them.
			getAuxPanelInfoss(i);
			y = calcLayout(x,y,w2,realwidth);
			// x goes back to the left column for each group, while y carries on from the previous
			// group's last row.
			x = 5;
		}
	}

	//布局  0 核算项目,1 外币信息,2 数量单价信息,3业务信息
	private void getAuxPanelInfoss(int key){
		switch(key){
			case 0:getAccessInfoss();break;
			case 1:getForeignInfos();break;
			case 2:getQtyInfos();break;
			case 3:getBusiInfos();break;
		}
	}

	private int calcLayout(int x,int y,int w2,int realwidth){
		Compinfo info = null;
		Rectangle rect = null;
		int w = w2-10;
		for(int i=0;i<showvec.size();i++){
			info = dpanel.getCompinfo(showvec.get(i));
			rect = info.rect;
			info.realcomp.setBounds(x,y,w,rect.height);
			// Even indices go in the left column and odd ones in the right; y advances only after
			// a right-column item, by that item's design height plus a 5-pixel gap.
			if(i%2==0){
				x=w2+5;
			}else{
				x=5;
				y=y+5+rect.height;
			}
		}
		//补全
		if(showvec.size()%2!=0){
			y = y+5+rect.height;
		}
		for(int i=0;i<hidevec.size();i++){
			info = dpanel.getCompinfo(hidevec.get(i));
			rect = info.rect;
			// Hidden components keep their size but are placed 30 pixels past the right edge, so
			// they stay in the container without being visible.
			info.realcomp.setBounds(realwidth+30,y,w,rect.height);
		}
		return y;
	}

	/**
	 * 核算明细布局信息
	 */
	protected void getAccessInfoss(){
		showvec.clear();
		hidevec.clear();
		String[] namecols = {
			"deptname",
			"employeename",
			"companyname",
			"projectname",
			"goodsname",
			"extname1",
			"extname2",
			"extname3",
			"extname4",
			"extname5",
			"extname6"
		};
		// accountingcols and namecols are matched by index, so both must list the eleven items in
		// the same order.
		for(int i=0;i<accountingcols.length;i++){
			if(accountingcols[i])
				showvec.add(namecols[i]);
			else
				hidevec.add(namecols[i]);
		}
	}

	protected void getForeignInfos(){
		showvec.clear();
		hidevec.clear();
		//外币信息
		if(accinfo.isFmflag()){
			showvec.add("fmid");
			showvec.add("fmmoney");
			showvec.add("exchangerate");
		}else{
			hidevec.add("fmid");
			hidevec.add("fmmoney");
			hidevec.add("exchangerate");
		}
	}

	protected void getQtyInfos(){
		showvec.clear();
		hidevec.clear();
		//数量信息
		if(accinfo.isQtyflag()){
			showvec.add("unitid");
			showvec.add("useunitid");
			showvec.add("useunitqty");
			showvec.add("unitprice");
		}else{
			hidevec.add("unitid");
			hidevec.add("useunitid");
			hidevec.add("useunitqty");
			hidevec.add("unitprice");
		}
	}

	protected void getBusiInfos(){
		showvec.clear();
		hidevec.clear();
		//业务信息
		String[] cols = {
			"businessdate",
			"businessno",
			"handlername",
			"settleno"
		};
		for(int i=0;i<cols.length;i++){
			showvec.add(cols[i]);
		}
		// The settlement-type field is shown under the same bank-or-foreign-currency condition
		// that gives calcRealhigh its third business row.
		if(accinfo.isBankflag()||accinfo.isFmflag())
			showvec.add("settletypeid");
		else
			hidevec.add("settletypeid");
	}


	/**
	 * 取得面板的首选大小
	 * @param parent Container
	 * @return Dimension
	 */
	public Dimension preferredLayoutSize(Container parent) {
		// The width is fixed at 413 and the height allows 45 pixels per row plus 10; with no
		// currency, quantity or bank flag, line is 6+2 = 8 and the height is 370.
		return new Dimension(413, line*45+10);
	}
}
