/*
 * A graph node identified by its string value: add appends a neighbour to next and increments
 * outdegree, so duplicate additions each count as an edge.
 */
package com.callebex.tfn.rpt.client.report.model;

import java.util.ArrayList;

public class Node {
	String value;

	int outdegree = 0;
	ArrayList<Node> next = new ArrayList<Node>();

	public Node(String value) {
		this.value = value;
	}

	public void add(Node t) {
		next.add(t);
		outdegree++;
	}

	public String toString() {
		return value.toString();
	}

	public boolean equals(Object obj) {
		if (obj instanceof Node) {
			Node t = (Node) obj;
			return t.value.equals(this.value);
		}
		return false;
	}
}
