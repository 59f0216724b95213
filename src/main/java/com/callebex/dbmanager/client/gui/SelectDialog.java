/*
 * Modal dual-list picker: the left list shows the strings passed to the constructor, and the arrow
 * buttons copy entries into, or drop them from, the values vector that backs the right list. Each
 * button press goes through actionPerformed, which edits values and then rebuilds the right list's
 * model. After the dialog closes, the caller reads isok for whether confirm was pressed and
 * getresult for the chosen entries.
 */
package com.callebex.dbmanager.client.gui;

import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardDialog;
import com.callebex.ide.swing.SimpleScrollPane;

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

public class SelectDialog extends StandardDialog implements ActionListener {
    private JButton sure = new JButton("确定");
    private JButton cancel = new JButton("取消");
    private JList leftlist = null;
    private JList rightlist = new JList();
    private JButton move_single_to_right = new JButton(" > ");
    private JButton move_all_to_right = new JButton("> >");
    private JButton move_single_to_left = new JButton(" < ");
    private JButton move_all_to_left = new JButton("< <");
    Vector<String> leftmodel = null;
    /**
     * Holds the right-hand selection in insertion order; the contains checks in actionPerformed
     * keep it free of duplicates.
     */
    Vector<String> values = new Vector<String>();

    /**
     * Reads the right list's model, which mirrors values once any button has run; ["id","name"]
     * gives "id,name", and an empty list, as after cancel, gives "".
     */
    public String getresult() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < rightlist.getModel().getSize(); i++) {
            if (i > 0)
                sb.append(",");
            sb.append(rightlist.getModel().getElementAt(i).toString());
        }
        return sb.toString();
    }

    public SelectDialog(JFrame frame, Vector<String> list) {
        super(frame, true);
        leftmodel = list;
        leftlist = new JList(list);
        sure.addActionListener(this);
        cancel.addActionListener(this);
    }

    /**
     * Besides a fixed 400x300 size, this centres the dialog and turns off resizing whenever the
     * size is asked for; on a 1920x1080 screen x = (1920-400)/2 = 760 and y = (1080-300)/2 = 390.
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

    /**
     * Set to true only by the confirm button; cancel leaves it false.
     */
    boolean isok = false;

    public JPanel install() {
        JPanel jpanel = new JPanel();
        move_single_to_right.addActionListener(this);
        move_all_to_right.addActionListener(this);
        move_single_to_left.addActionListener(this);
        move_all_to_left.addActionListener(this);
        jpanel.setLayout(new BorderLayout());
        JPanel allcol = new JPanel(new BorderLayout());
        JPanel keycol = new JPanel();
        JPanel directionbutton = new JPanel();
        JPanel canelOrsure = new JPanel();
        allcol.add(new JLabel("所有列"), BorderLayout.NORTH);
        allcol.add(new SimpleScrollPane(leftlist), BorderLayout.CENTER);
        allcol.setPreferredSize(new Dimension(150, 200));
        keycol.setPreferredSize(new Dimension(150, 200));
        keycol.setLayout(new BorderLayout());
        keycol.add(new JLabel("键列"), BorderLayout.NORTH);
        keycol.add(new SimpleScrollPane(rightlist), BorderLayout.CENTER);
        directionbutton.setLayout(new FlowLayout());
        directionbutton.add(move_single_to_right);
        directionbutton.add(move_all_to_right);
        directionbutton.add(move_single_to_left);
        directionbutton.add(move_all_to_left);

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
            // getSelectedIndex returns -1 with no selection, so nothing is added then.
            if (i > -1 && i < leftlist.getModel().getSize()) {
                String string = leftlist.getModel().getElementAt(i).toString();
                if (!values.contains(string))
                    values.add(string);
            }
        }
        if (e.getSource() == move_all_to_right) {
            for (int i = 0; i < leftlist.getModel().getSize(); i++) {
                String string = leftlist.getModel().getElementAt(i).toString();
                if (!values.contains(string))
                    values.add(string);
            }
        }
        if (e.getSource() == move_single_to_left) {
            int i = rightlist.getSelectedIndex();
            // The row index can be used on values directly because the right model reads that
            // vector in the same order.
            if (i > -1 && i < rightlist.getModel().getSize()) {
                values.remove(i);
            }
        }
        if (e.getSource() == move_all_to_left) {
            values.clear();
        }
        if (e.getSource() == sure) {
            this.dispose();
            isok = true;
        }
        // Clearing before dispose is what makes getresult return "" after a cancel.
        if (e.getSource() == cancel) {
            values.clear();
            this.dispose();
        }
        // Runs after every button, confirm and cancel included, so the right list matches values
        // before the caller reads it.
        updateright();
    }

    /**
     * Edits to values fire no list events, so installing a fresh model over the same vector is how
     * the JList picks up the new contents.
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
