/*
 * Single-choice variant of the dual-list picker: the left list holds the constructor's strings,
 * and the > button copies the selected one into values, which backs the right list. After each
 * button press actionPerformed edits values, rebuilds the right model and then toggles the arrows
 * so that > is enabled only while the right list is empty and < only while it holds an entry. The
 * caller reads isok and getresult once the modal dialog closes.
 */
package com.callebex.dbmanager.client.gui;

import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SelectTableDialog extends StandardDialog implements ActionListener {
    private JButton sure = new JButton("确定");
    private JButton cancel = new JButton("取消");
    private JList leftlist = null;
    private JList rightlist = new JList();
    private JButton move_single_to_right = new JButton(" > ");
    private JButton move_single_to_left = new JButton(" < ");
    Vector<String> leftmodel = null;
    Vector<String> values = new Vector<String>();

    /**
     * Joins the right-list entries with commas; with the one-entry limit, ["orders"] gives
     * "orders", and an empty list gives "".
     */
    public String getresult() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < rightlist.getModel().getSize(); i++) {
            if (i > 0) sb.append(",");
            sb.append(rightlist.getModel().getElementAt(i).toString());
        }
        return sb.toString();
    }

    public SelectTableDialog(JFrame frame, Vector<String> list) {
        super(frame, true);
        leftmodel = list;
        leftlist = new JList(list);
        sure.addActionListener(this);
        cancel.addActionListener(this);
        this.install();
    }

    /**
     * Centres the dialog and disables resizing as a side effect; on a 1920x1080 screen x =
     * (1920-400)/2 = 760 and y = (1080-300)/2 = 390.
     */
    public Dimension getPreferredSize() {
        Toolkit tool = Toolkit.getDefaultToolkit();
        Dimension d = tool.getScreenSize();
        int x = (d.width - 400) / 2;
        int y = (d.height - 300) / 2;
        this.setLocation(x, y);
        setResizable(false);
        return new Dimension(400, 300);
    }

    boolean isok = false;

    public JPanel install() {
        JPanel jpanel = new JPanel();
        move_single_to_right.addActionListener(this);
        move_single_to_left.addActionListener(this);
        // Starts disabled because the right list starts empty; from then on actionPerformed keeps
        // the two arrows in opposite states.
        move_single_to_left.setEnabled(false);
        jpanel.setLayout(new BorderLayout());
        JPanel allcol = new JPanel(new BorderLayout());
        JPanel keycol = new JPanel();
        JPanel directionbutton = new JPanel();
        JPanel canelOrsure = new JPanel();
        allcol.add(new JLabel("所有列"), BorderLayout.NORTH);
        allcol.add(new JScrollPane(leftlist), BorderLayout.CENTER);
        allcol.setPreferredSize(new Dimension(150, 200));
        keycol.setPreferredSize(new Dimension(150, 200));
        keycol.setLayout(new BorderLayout());
        keycol.add(new JLabel("键列"), BorderLayout.NORTH);
        rightlist.setPreferredSize(new Dimension(150, 200));
        keycol.add(new JScrollPane(rightlist), BorderLayout.CENTER);
        directionbutton.setLayout(new FlowLayout());
        // Blank labels are spacers that take room in the FlowLayout ahead of and between the two
        // arrow buttons.
        directionbutton.add(new JLabel("      "));
        directionbutton.add(new JLabel("      "));
        directionbutton.add(new JLabel("      "));
        directionbutton.add(new JLabel("      "));
        directionbutton.add(new JLabel("      "));
        directionbutton.add(new JLabel("      "));
        directionbutton.add(move_single_to_right);
        directionbutton.add(new JLabel("      "));
        directionbutton.add(new JLabel("      "));
        directionbutton.add(new JLabel("      "));

        directionbutton.add(move_single_to_left);

        canelOrsure.add(sure);
        canelOrsure.add(cancel);

        jpanel.add(allcol, BorderLayout.WEST);
        jpanel.add(keycol, BorderLayout.EAST);
        jpanel.add(directionbutton, BorderLayout.CENTER);
        jpanel.add(canelOrsure, BorderLayout.SOUTH);
        return jpanel;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == move_single_to_right) {
            int i = leftlist.getSelectedIndex();
            // -1 means nothing is selected, so nothing is added.
            if (i > -1 && i < leftlist.getModel().getSize()) {
                String string = leftlist.getModel().getElementAt(i).toString();
                if (!values.contains(string)) values.add(string);
            }
        }
        if (e.getSource() == move_single_to_left) {
            int i = rightlist.getSelectedIndex();
            // The index fits values because the right model reads that vector in order.
            if (i > -1 && i < rightlist.getModel().getSize()) {
                values.remove(i);
            }
        }
        // Cancel instead clears values, so getresult returns "" and isok stays false.
        if (e.getSource() == sure) {
            isok = true;
            this.dispose();

        }
        if (e.getSource() == cancel) {
            values.clear();
            this.dispose();
        }
        // Once any action has run, the right model reads values live, so this size already
        // reflects the edit above; before the first action it is the empty default model. Trace:
        // pressing > with "t1" selected adds it, this check sees 1 and skips, and the check after
        // updateright disables > and enables <; pressing < removes it, this sees 0 and flips them
        // back.
        if (rightlist.getModel().getSize() == 0) {
            move_single_to_right.setEnabled(true);
            move_single_to_left.setEnabled(false);
        }
        updateright();
        if (rightlist.getModel().getSize() > 0) {
            move_single_to_right.setEnabled(false);
            move_single_to_left.setEnabled(true);
        }
    }

    /**
     * A new model is installed because changes to values fire no list events of their own.
     */
    private void updateright() {
        rightlist.setModel(new AbstractListModel() {
            public int getSize() {
                return values.size();
            }

            public Object getElementAt(int i) {
                return values.elementAt(i);
            }
        });
        rightlist.validate();
    }

    @Override
    public JComponent createBannerPanel() {

        return null;
    }

    @Override
    public ButtonPanel createButtonPanel() {

        return null;
    }

    @Override
    public JComponent createContentPanel() {

        return install();
    }
}
