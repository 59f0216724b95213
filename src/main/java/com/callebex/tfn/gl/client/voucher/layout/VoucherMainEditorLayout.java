/*
 * Lays out a voucher editor and its tail pane in a vertical stack. The layout picks one of two
 * arrangements, depending on whether the entry table's rows fit in the height left after the tail,
 * head and table overhead. When the rows overflow, the tail is pinned to the bottom and the editor
 * fills the rest. Otherwise the editor is sized to its rows and the tail sits just below it. The
 * preferred size and the minimum size are the same: the tail's width and the sum of both preferred
 * heights.
 */
package com.callebex.tfn.gl.client.voucher.layout;

import com.callebex.tfn.gl.client.voucher.component.VoucherMainEditor;
import com.callebex.tfn.gl.client.voucher.table.VoucherEntryTable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

public class VoucherMainEditorLayout implements LayoutManager {
	VoucherMainEditor maineditor = null;

	public VoucherMainEditorLayout(VoucherMainEditor maineditor) {
		this.maineditor = maineditor;
	}

	@Override
	public void addLayoutComponent(String name, Component comp) {
	}

	@Override
	public void layoutContainer(Container parent) {
		Dimension size = parent.getSize();
		int maxrowheight = 32;
		//面板的总高度要去掉附属信息的高度和头部的高度，剩余的高是表格显示的，这里得到的是数据表格能显示的最大高度。
		try {
			maxrowheight = size.height
					- maineditor.getTailpane().getPreferredSize().height
					- maineditor.getEditor().getHeadpane().getPreferredSize()
							.height
					- maineditor.getEditor().getVouchertable()
							.getOtherheight();
		} catch (Exception e) {
			return;
		}
		// Example: with a parent height of 600, a tail of 80, a head of 100 and an overhead of 40,
		// maxrowheight is 380, and any row count whose total row height reaches 380 takes this
		// bottom-pinned branch.
		if (maineditor.getEditor().getVouchertable().getRowCount()
				* VoucherEntryTable.ROWHEIGHT >= maxrowheight) {

			Dimension extendsize = maineditor.getTailpane().getPreferredSize();

			// 附属信息显示在底部,高度是它的高度
			Rectangle extendrect = new Rectangle();
			extendrect.x = 0;
			// Subtracting 1 leaves one pixel between the tail's bottom edge and the parent's
			// bottom edge.
			extendrect.y = parent.getSize().height - extendsize.height - 1;
			extendrect.width = size.width;
			extendrect.height = extendsize.height;
			maineditor.getTailpane().setBounds(extendrect);

			// 数据表显示在其余位置
			Rectangle dtltablerect = new Rectangle();
			dtltablerect.x = 0;
			dtltablerect.y = 0;
			dtltablerect.width = parent.getSize().width;
			// The editor starts at the top and gets the full parent height minus the tail's
			// height.
			dtltablerect.height = parent.getSize().height - extendrect.height
					- 0;
			maineditor.getEditor().setBounds(dtltablerect);
		} else {
			Rectangle dtltablerect = new Rectangle();
			dtltablerect.x = 0;
			dtltablerect.y = 0;
			dtltablerect.width = parent.getSize().width;
			// The editor height is exactly what all rows need, plus the table overhead, the head
			// height and one pixel, so the editor grows and shrinks with the row count.
			dtltablerect.height = maineditor.getEditor().getVouchertable()
					.getOtherheight()
					+ maineditor.getEditor().getVouchertable().getRowCount()
					* VoucherEntryTable.ROWHEIGHT
					+ maineditor.getEditor().getHeadpane().getPreferredSize().height
					+ 1;
			maineditor.getEditor().setBounds(dtltablerect);
			Dimension extendsize = maineditor.getTailpane().getPreferredSize();

			// 附属信息显示在底部,高度是它的高度
			Rectangle extendrect = new Rectangle();
			extendrect.x = 0;
			// The tail starts one pixel below the editor, and any height left under the tail stays
			// empty.
			extendrect.y = dtltablerect.y + dtltablerect.height + 1;
			extendrect.width = size.width;
			extendrect.height = extendsize.height;
			maineditor.getTailpane().setBounds(extendrect);

		}
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		// Because minimum equals preferred, the container never reports that it can use less space
		// than both panes prefer.
		return preferredLayoutSize(parent);
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		// The preferred width comes from the tail pane alone, and the editor's preferred width is
		// ignored.
		Dimension extendsize = maineditor.getTailpane().getPreferredSize();
		Dimension dtlsize = maineditor.getEditor().getPreferredSize();
		return new Dimension(extendsize.width, extendsize.height
				+ dtlsize.height);
	}

	@Override
	public void removeLayoutComponent(Component comp) {
	}
}
