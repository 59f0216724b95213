package com.callebex.dbmanager.client.gui;

public class Stater {
    public Stater() {

    }

    /**
     * Builds and shows the main window; construction errors propagate to the caller.
     */
    public void startrun() throws Exception {
        final MainFrame frame = new MainFrame();
        frame.setVisible(true);
    }
}
