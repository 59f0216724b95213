package com.callebex.np.anyprint.impl;

import java.util.Vector;

/** A band of the page (head, table head, body, table foot, foot): its height and its cells. */
public class Part {
	String name;
	int height = 0;
	Vector<Cellbase> cells = new Vector<Cellbase>();

	public Part(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public Vector<Cellbase> getCells() {
		return cells;
	}

	public void addCell(Cellbase cell) {
		cells.add(cell);
	}

	public void removeCell(Cellbase cell) {
		cells.remove(cell);
	}

	/** The right edge of the rightmost cell, 0 when there is none. */
	public int getMaxwidth() {
		int w = 0;
		for (Cellbase c : cells)
			w = Math.max(w, c.getRect().x + c.getRect().width);
		return w;
	}

	public void clear() {
		cells.clear();
		height = 0;
	}
}
