/*
 * Base class for designer-panel layouts that scale components to the panel's actual width.
 * layoutContainer runs the inherited layout, computes the ratio v of the parent's real width to
 * the design panel's preferred width, and hands both to the subclass's three-argument
 * layoutContainer. The helpers take component names and place the components from their design
 * rectangles. scale changes only the width, alignright lays components out leftward from the right
 * edge, and aligncenter lays them out rightward from a centred start, keeping the design gaps
 * between neighbours.
 */
package com.callebex.tfn.gl.client.voucher.layout;

import com.callebex.ide.designpanel.Compinfo;
import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.designpanel.DesignpanelLayout;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;

public abstract class BaseLayout extends DesignpanelLayout {
	public BaseLayout(String prefix, DesignablePanel dpanel) {
		super(prefix,dpanel);
	}
	public void layoutContainer(Container parent) {
		super.layoutContainer(parent);
		//得到本面板的最大宽度
		int maxx = dpanel.getPreferredSize().width;
		//得到实际面板的大小
		Dimension maxsize = parent.getSize();
		//计算实际显示的宽度
		int realwidth = maxsize.width;
		// Example: a design width of 800 shown at 600 gives v = 0.75, so a 100-wide component
		// becomes 75 wide.
		double v = realwidth/(double)maxx;
		layoutContainer(parent,realwidth,v);
	}
	public abstract void layoutContainer(Container parent,int realwidth,double v);

	/**
	 * 缩放组件
	 * @param names String
	 * @param v double
	 */
	protected void scale(String[] names,double v){
		for(int i=0;i<names.length;i++){
			String name = names[i];
			Compinfo comp = dpanel.getCompinfo(name);
			Rectangle rec = comp.rect;
			int rwidth = (int)(rec.width*v);
			// Position and height come from the component's current bounds, so scale only resizes
			// a component that has already been placed.
			comp.realcomp.setBounds(
					comp.realcomp.getBounds().x,
					comp.realcomp.getBounds().y,
					rwidth,
					comp.realcomp.getBounds().height);
		}
	}

	/**
	 * 按照实际布局宽度，布置组件的位置（按照右边对齐）
	 * @param realwidth int
	 * @param v double
	 * @param names String
	 */
	protected void alignright(int realwidth,double v,String[] names,int rightgap){
		for(int i=0;i<names.length;i++){
			String name = names[i];
			Compinfo comp = dpanel.getCompinfo(name);
			Rectangle rec = comp.rect;
			int rwidth = (int)(rec.width*v);
			// A component with no real counterpart stops the whole loop, leaving it and every
			// later name unplaced.
			if(comp.realcomp == null){
				return;
			}
			if(i==0){
				// The first name is the rightmost component, with its right edge rightgap pixels
				// from the panel edge.
				comp.realcomp.setBounds(realwidth-rwidth-rightgap,rec.y,rwidth,rec.height);
			}else{
				//需要参考前面的组件
				Compinfo rightcomp = dpanel.getCompinfo(names[i-1]);
				Rectangle rightrec = rightcomp.rect;
				// g is the design gap between this component's right edge and the left edge of the
				// previous name, which lies to its right; the gap is kept unscaled.
				int g = rightrec.x - rec.x - rec.width;
				comp.realcomp.setBounds(
					rightcomp.realcomp.getBounds().x-g-rwidth,
					rec.y,
					rwidth,
					rec.height);
			}
		}
	}

	/**
	 * 按照实际布局长度，布置组件的位置（按照中间对齐）
	 * @param realwidth int
	 * @param v double
	 * @param names String
	 */
	protected void aligncenter(int realwidth,double v,String[] names){

		//计算总共的宽度
		double w = 0;
		for(int i=0;i<names.length;i++){
			String name = names[i];
			Compinfo comp = dpanel.getCompinfo(name);
			Rectangle rec = comp.rect;
			w = w + rec.width*v;
		}
		//出发点
		int wt = (int)w;
		// The start x centres the summed scaled widths only; the design gaps are added afterwards
		// between neighbours.
		int x = (realwidth - wt)/2;
		//开始布局
		for(int i=0;i<names.length;i++){
			String name = names[i];
			Compinfo comp = dpanel.getCompinfo(name);
			Rectangle rec = comp.rect;
			int rwidth = (int)(rec.width*v);
			if(i==0){
				comp.realcomp.setBounds(x,rec.y,rwidth,rec.height);
			}else{
				//需要参考前面的组件
				Compinfo leftcomp = dpanel.getCompinfo(names[i-1]);
				Rectangle leftrec = leftcomp.rect;
				// g is the design gap between the previous component's right edge and this one's
				// left edge; each component starts that far after the previous one's real right
				// edge.
				int g = rec.x - leftrec.width - leftrec.x;
				comp.realcomp.setBounds(
					leftcomp.realcomp.getBounds().x+g+leftcomp.realcomp.getBounds().width,
					rec.y,
					rwidth,
					rec.height);
			}
		}
	}
}
