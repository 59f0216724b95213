/*
 * A named vertex for cycle detection: add appends an edge and counts it in outdegree, and equality
 * depends only on the name.
 */
package com.callebex.tfn.gl.client.report.model;

import java.util.ArrayList;

/**
 *     环检测用的图节点
 */

public class Node {
	/**
	 * 此节点的值
	 */
	String value;
	/**
	 * 出度
	 */
	int outdegree = 0;
	/**
	 * 下一个节点的集合
	 */
	ArrayList<Node> next = new ArrayList<Node>();

	/**
	 * 设置此节点的值
	 * @param value
	 */
	public Node(String value) {
		this.value = value;
	}

	public void add(Node t) {
		// outdegree always equals the size of next, because edges are only added here.
		this.next.add(t);
		this.outdegree += 1;
	}

	@Override
	public String toString() {
		return this.value.toString();
	}
	public boolean equals(Object obj){
		if(obj instanceof Node){
			Node t=(Node)obj;
			return t.value.equals(this.value);
		}else{
			return false;
		}
	}
}
