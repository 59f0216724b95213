/*
 * Shows a TreeComp's rows as a JTree and reports user choices back to it. rebuild turns the
 * model's rows into nodes linked by code prefix and keeps a row-to-node map; selectRow uses that
 * map when the component picks a row; the selection listener passes user picks to onNodeselected.
 * The selecting flag keeps a selection made for the component from coming back to it as a user
 * pick.
 */
package com.callebex.tpexp.tpclient.component;

import com.callebex.np.gui.control.DBTableModel;

import java.util.HashMap;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The tree of a TreeComp, built from its model's code and title columns.
 */
public class TreecompPane extends JScrollPane {
	protected TreeComp treecomp;
	protected JTree tree;
	/**
	 * Filled by rebuild only; the root (row -1) is never in it, so selectRow(-1) finds no node and
	 * clears the selection.
	 */
	protected HashMap<Integer, DefaultMutableTreeNode> rownodes = new HashMap<Integer, DefaultMutableTreeNode>();
	private boolean selecting = false;

	public TreecompPane(CompModel compmodel, TreeComp treecomp) {
		this.treecomp = treecomp;
		tree = new JTree();
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				if (selecting)
					return;
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
				if (node == null)
					return;
				// The root carries a CodeObject too, so choosing it sends row -1.
				TreecompPane.this.treecomp.onNodeselected(((Treecompbase.CodeObject) node.getUserObject()).row);
			}
		});
		setViewportView(tree);
		rebuild();
	}

	public JTree getTree() {
		return tree;
	}

	/**
	 * Rebuilds the nodes from the rows: each row hangs under the row of its code's prefix up to
	 * the last ".", or under the root.
	 */
	public void rebuild() {
		DBTableModel dm = treecomp.getDbmodel();
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(new Treecompbase.CodeObject(-1, "", treecomp.getTitle()));
		rownodes.clear();
		HashMap<String, DefaultMutableTreeNode> codes = new HashMap<String, DefaultMutableTreeNode>();
		int n = dm == null ? 0 : dm.getRowCount();
		// All nodes are made before any is linked, so a child row may come before its parent row;
		// with duplicate codes the later row owns the code.
		for (int r = 0; r < n; r++) {
			String code = dm.getItemValue(r, treecomp.codecolname);
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(new Treecompbase.CodeObject(r, code,
					dm.getItemValue(r, treecomp.titlecolname)));
			rownodes.put(r, node);
			codes.put(code, node);
		}
		for (int r = 0; r < n; r++) {
			DefaultMutableTreeNode node = rownodes.get(r);
			String code = ((Treecompbase.CodeObject) node.getUserObject()).code;
			DefaultMutableTreeNode parent = null;
			int pos = code == null ? -1 : code.lastIndexOf(".");
			// pos > 0 sends a code with no "." or a leading "." to the root; "01.02.03" goes under
			// "01.02", and a node whose prefix no row has stays at the root.
			if (pos > 0)
				parent = codes.get(code.substring(0, pos));
			(parent == null ? root : parent).add(node);
		}
		tree.setModel(new DefaultTreeModel(root));
	}

	/**
	 * Selects the row's node without firing the selection events.
	 */
	public void selectRow(int row) {
		DefaultMutableTreeNode node = rownodes.get(row);
		selecting = true;
		try {
			if (node == null)
				tree.clearSelection();
			else
				tree.setSelectionPath(new TreePath(node.getPath()));
		} finally {
			selecting = false;
		}
	}
}
