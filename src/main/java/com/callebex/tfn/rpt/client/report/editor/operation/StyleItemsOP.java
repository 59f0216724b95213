/*
 * Changes one property of each target cell's existing style, chosen by the operation name, instead
 * of replacing the CellStyle object. Base supplies the cells and the per-cell values.
 */
package com.callebex.tfn.rpt.client.report.editor.operation;

import com.callebex.tfn.rpt.client.report.model.Cell;

/**
 * 改变单元格样式，字体名称，大小，样式，对齐方式，千分位，百分比，货币符号
 */
class StyleItemsOP extends Base {

    /**
     * The value's type must match the property: a String for the font name, an Integer for font
     * style, font size and horizontal alignment, and a Boolean for the comma, percent and symbol
     * flags. A mismatched type throws ClassCastException.
     */
    @Override
    public void redo(SetCellStyle cellstyleop, Cell cell, Object newvalue) {
        String name = cellstyleop.getName();
        // A name that matches none of the seven constants, including the bare SET_CELLSTYLE,
        // changes nothing.
        if (name.equals(SetCellStyle.SET_CELLSTYLE_FONTNAME)) {
            cell.getCellStyle().setFontName((String) newvalue);
        } else if (name.equals(SetCellStyle.SET_CELLSTYLE_FONTSTYLE)) {
            cell.getCellStyle().setFontStyle((Integer) newvalue);
        } else if (name.equals(SetCellStyle.SET_CELLSTYLE_FONTSIZE)) {
            cell.getCellStyle().setFontSize((Integer) newvalue);
        } else if (name.equals(SetCellStyle.SET_CELLSTYLE_HALIGN)) {
            cell.getCellStyle().setTextHorAlign((Integer) newvalue);
        } else if (name.equals(SetCellStyle.SET_CELLSTYLE_DOUHAO)) {
            cell.getCellStyle().setComma((Boolean) newvalue);
        } else if (name.equals(SetCellStyle.SET_CELLSTYLE_PERCENT)) {
            cell.getCellStyle().setPercent((Boolean) newvalue);
        } else if (name.equals(SetCellStyle.SET_CELLSTYLE_MONEY)) {
            cell.getCellStyle().setSymbol((Boolean) newvalue);
        }

    }

    @Override
    public void undo(SetCellStyle cellstyleop, Cell cell, Object oldvalue) {
        // Undo mirrors redo branch for branch, using each cell's old value. A new property must be
        // added to both chains, or its edits can be redone but not undone.
        String name = cellstyleop.getName();
        if (name.equals(SetCellStyle.SET_CELLSTYLE_FONTNAME)) {
            cell.getCellStyle().setFontName((String) oldvalue);
        } else if (name.equals(SetCellStyle.SET_CELLSTYLE_FONTSTYLE)) {
            cell.getCellStyle().setFontStyle((Integer) oldvalue);
        } else if (name.equals(SetCellStyle.SET_CELLSTYLE_FONTSIZE)) {
            cell.getCellStyle().setFontSize((Integer) oldvalue);
        } else if (name.equals(SetCellStyle.SET_CELLSTYLE_HALIGN)) {
            cell.getCellStyle().setTextHorAlign((Integer) oldvalue);
        } else if (name.equals(SetCellStyle.SET_CELLSTYLE_DOUHAO)) {
            cell.getCellStyle().setComma((Boolean) oldvalue);
        } else if (name.equals(SetCellStyle.SET_CELLSTYLE_PERCENT)) {
            cell.getCellStyle().setPercent((Boolean) oldvalue);
        } else if (name.equals(SetCellStyle.SET_CELLSTYLE_MONEY)) {
            cell.getCellStyle().setSymbol((Boolean) oldvalue);
        }

    }

}
