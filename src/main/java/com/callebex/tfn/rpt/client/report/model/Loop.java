/*
 * Finds circular references between formula cells. Each formula cell becomes a Node named by its
 * cell name, with an edge to every formula cell whose name appears as a token in its formula.
 * findcycle first drops nodes whose outdegree is 0, one per call, then findloop runs depth-first
 * searches over the rest and collects each cycle it meets as a string in result. nodelist, visited
 * and result are shared by these steps.
 */
package com.callebex.tfn.rpt.client.report.model;

import com.callebex.tfn.rpt.client.report.calc.ExprToken;
import com.callebex.tfn.rpt.client.report.calc.ReportCalculator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 查找报表公式单元格之间的循环引用，与总账报表设计器的 Loop 同一算法，作用于本包的 Report、Cell、Node。
 */
public class Loop {

	ArrayList<Node> nodelist = new ArrayList<Node>();

	Set<Node> visited = new HashSet<Node>();

	Set<String> result = new HashSet<String>();

	/**
	 * 先逐个去掉出度为0的节点，再在剩下的节点中查找环
	 */
	void findcycle() {
		Node now = null;
		if (nodelist.size() == 0) {
			return;
		}
		for (Node node : nodelist) {
			if (node.outdegree == 0) {
				now = node;
				break;
			}
		}
		if (now == null) {
			findloop();
		} else {
			nodelist.remove(now);
			findcycle();
		}
	}

	private void findloop() {
		while (nodelist.size() != 0) {
			Node node = nodelist.get(0);
			visited.add(node);
			LinkedList<Node> history = new LinkedList<Node>();
			history.push(node);
			dfsfind(node, history);
			// Drops every node reached from this start, so each node starts a search at most once.
			nodelist.removeAll(visited);
			visited.clear();
		}
	}

	/**
	 * history is newest-first, because push adds at the front. For example, with history [C, B,
	 * A], node C and edge to A, the loop prepends C, B and A to "A->", which after trimming gives
	 * "A->B->C->A". A self-reference on A1 gives "A1->A1".
	 */
	private void dfsfind(Node node, LinkedList<Node> history) {
		for (Node t : node.next) {
			if (!history.contains(t)) {
				visited.add(t);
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
					result.add(s);
				}
			}
		}
	}

	/**
	 * 查找报表中公式单元格之间的循环引用，每个环如 "A1->B1->C1->A1"
	 */
	public static Set<String> findloop(Report report) {
		ReportCalculator calculator = new ReportCalculator(report);
		Loop loop = new Loop();
		HashSet<Cell> exprCellSet = new HashSet<Cell>();
		Map<String, Node> nodemap = new HashMap<String, Node>();
		for (Cell cell : report.getCellmap().values()) {
			if (cell.isExpr()) {
				exprCellSet.add(cell);
				Node n = new Node(report.getCellName(cell.row, cell.col));
				nodemap.put(n.value, n);
			}
		}
		for (Cell cell : exprCellSet) {
			Node node = nodemap.get(report.getCellName(cell.row, cell.col));
			for (Cell cell2 : exprCellSet) {
				String key = report.getCellName(cell2.row, cell2.col);
				try {
					List<ExprToken> toks = calculator.parse(cell.getValue());
					for (ExprToken t : toks) {
						if (t.getText().equalsIgnoreCase(key)) {
							node.add(nodemap.get(key));
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Every formula cell joins nodelist, including cells with no edges, which findcycle
			// later removes.
			loop.nodelist.add(node);
		}
		loop.findcycle();
		return loop.result;
	}
}
