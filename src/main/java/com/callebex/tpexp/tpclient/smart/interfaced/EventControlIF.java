package com.callebex.tpexp.tpclient.smart.interfaced;

/**
 * The controller of a page's events as components see it in their hooks (onAddedData,
 * onItemchanged, onMouseClick, onDeleteData).
 */
public interface EventControlIF {
}
