package com.callebex.dbmanager.client.gui;

import com.callebex.np.gui.uimanager.UIFaceManager;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.tpmain.tpexp.DBConfHelper;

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

    /**
     * Single-user start, run from app/: the server runs in this JVM on the database that
     * WEB-INF/dbcp/dbcp_主连接.properties names.
     */
    public static void main(String[] args) throws Exception {
        DefaultNPParam.single = 1;
        DBConfHelper.loadconfig();
        UIFaceManager.installFace();
        new Stater().startrun();
    }
}
