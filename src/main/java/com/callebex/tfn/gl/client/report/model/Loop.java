/*
 * Finds circular references between formula cells. findloop(Report) builds one Node per formula
 * cell, adds an edge to each formula cell whose name appears as a token in its text, and then runs
 * findcycle. findcycle repeatedly removes a node with outdegree 0 and then calls findloop, which
 * starts a depth-first walk from the first remaining node and records each cycle as an "X->Y->X"
 * string in result.
 */
package com.callebex.tfn.gl.client.report.model;

import com.callebex.tfn.gl.client.report.calc.ExprToken;
import com.callebex.tfn.gl.client.report.calc.ReportCalculator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *  计算所有的环
 */

public class Loop {

	ArrayList<Node> nodelist = new ArrayList<Node>();

	Set<Node> visited = new HashSet<Node>();

	Set<String> result = new HashSet<String>();

	/**
	 *  先逐个去掉出度为0的节点，再在剩下的节点中查找环
	 */
	public void findcycle() {
		// Only nodes whose outdegree was 0 from the start get pruned, because removing a node does
		// not lower anyone else's outdegree. The method recurses once per removed node.
		Node now = null;
		if (this.nodelist.size() == 0) {
			return;
		}
		for (Node node : this.nodelist) {
			if (node.outdegree == 0) {
				now = node;
				break;
			}
		}
		if (((now == null) ? 1 : 0) != 0) {
			findloop();
		} else {
			this.nodelist.remove(now);
			findcycle();
		}

	}

	private void findloop() {
		while (this.nodelist.size() != 0) {
			// After each walk, every node it reached is dropped from nodelist, so a node is never
			// a starting point after being visited.
			Node node = this.nodelist.get(0);
			this.visited.add(node);
			LinkedList<Node> history = new LinkedList<Node>();
			history.push(node);
			dfsfind(node, history);
			this.nodelist.removeAll(this.visited);

			this.visited.clear();
		}
	}

	/**
	 * history is the path, used as a stack with index 0 the newest. For the path A1, B1, C1 reaching A1
	 * again, the prepend loop builds "A1->B1->C1->A1->" and the trailing "->" is cut.
	 */
	private void dfsfind(Node node, LinkedList<Node> history) {
		for (Node t : node.next) {
			// history.contains uses Node.equals, so the path check compares names rather than
			// object identity.
			if (!history.contains(t)) {
				this.visited.add(t);
				history.push(t);
				dfsfind(t, history);
				history.pop();
			} else {
				String s = t.value + "->";
				for (int i = history.indexOf(node); i <= history.indexOf(t); i++) {
					s = history.get(i).value + "->" + s;
				}
				s = s.substring(0, s.length() - 2);
				if (s.indexOf("->") > 0) {
					// result is a Set, so the same path string found twice is stored once;
					// rotations of one cycle are different strings.
					this.result.add(s);
				}
			}
		}
	}

	/**
	 *  找到的环
	 * 
	 * @return
	 */
	public Set<String> getResult() {
		return this.result;
	}

	/**
	 *  查找报表中公式单元格之间的循环引用
	 * 
	 * @param report
	 * @return
	 */
	public static Set<String> findloop(Report report) {

		ReportCalculator calculator = new ReportCalculator(report);

		Loop loop = new Loop();

		HashSet<Cell> exprCellSet = new HashSet<Cell>();

		Map<String, Cell> cellmap = report.getCellmap();

		Map<String, Node> nodemap = new HashMap<String, Node>();
		Node n = null;
		// Only formula cells become nodes, so references to plain cells never create edges.
		for (Cell cell : cellmap.values()) {
			if (cell.isExpr()) {
				exprCellSet.add(cell);
				n = new Node(report.getCellName(cell.row, cell.col));
				nodemap.put(n.value, n);
			}
		}
		Node node = null;
		String key = "";
		for (Cell cell : exprCellSet) {
			node = nodemap.get(report.getCellName(cell.row, cell.col));
			for (Cell cell2 : exprCellSet) {
				key = report.getCellName(cell2.row, cell2.col);
				try {
					// The expression is parsed again for every candidate cell2. A parse error
					// prints a trace and skips that pair, so no edge is added for it.
					List<ExprToken> toks = calculator.parse(cell.getValue());
					for (ExprToken t : toks) {
						// Names are compared without regard to case, and a cell that names itself
						// gets a self-edge, which is reported as a cycle such as "A1->A1".
						if (t.getText().equalsIgnoreCase(key)) {
							node.add(nodemap.get(key));
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// exprCellSet is a HashSet, so the order of nodelist, and with it the node each walk
			// starts from, is not fixed.
			loop.nodelist.add(node);
		}

		loop.findcycle();
		return loop.getResult();
	}

	/**
	 *  测试入口
	 * 
	 * @param args
	 */
	public static void main(String args[]) {
		// A1:=B1+D1
		// B1:=C1
		// C1:=A1
		// D1:=E1
		// E1:=F1
		// F1:=D1
		Loop loop = new Loop();
		Node nod1 = new Node("A1");
		Node nod2 = new Node("B1");
		Node nod3 = new Node("C1");
		Node nod4 = new Node("D1");
		Node nod5 = new Node("E1");
		Node nod6 = new Node("F1");
		nod1.add(nod2);
		nod1.add(nod4);
		nod2.add(nod3);
		nod3.add(nod1);
		nod4.add(nod5);
		nod5.add(nod6);
		nod6.add(nod4);

		loop.nodelist.add(nod1);
		loop.nodelist.add(nod2);
		loop.nodelist.add(nod3);
		loop.nodelist.add(nod4);
		loop.nodelist.add(nod5);
		loop.nodelist.add(nod6);

		// Starting from A1, the walk reports "A1->B1->C1->A1" and "D1->E1->F1->D1".
		loop.findcycle();
		for (String s : loop.getResult()) {
			System.out.println(s);

		}
	}
}
