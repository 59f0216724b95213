/*
 * Relaunches the client as a new process when the system exits, unless the debug flag is nonzero.
 * With single equal to 0 it builds a javaw command from the running JVM, prepends the jars listed
 * in bin/setpath.cmd, and passes operator, account set and date as an autologin argument. It then
 * writes the password to the child's standard input. With single equal to 1 it runs a batch file
 * from the working directory instead, and any other value of single launches nothing.
 */
package com.callebex.auth.client.login;

import com.callebex.nfn.utils.TfnParam;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.npclient.system.SystemexitProcessIF;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Category;

public class RestartnfnThread implements SystemexitProcessIF {

    Category logger = Category.getInstance(RestartnfnThread.class);

    public void process() {
        restartVm();
    }

    void restartVm() {
        // 如果是调试版本, 则不需要自动启动
        if (DefaultNPParam.debug != 0) {
            return;
        }

        // 如果是单机版，重启的cmd也不一样
        if (DefaultNPParam.single == 0) {
            Properties props = System.getProperties();
            // javaw is taken from the directory named by sun.boot.library.path of the running JVM.
            String javawPath = props.getProperty("sun.boot.library.path") + "/javaw";
            String classpath = props.getProperty("java.class.path");
            String strdir = props.getProperty("user.dir");

            boolean haschart = false;
            Enumeration<String> en = getClassPath().elements();
            while (en.hasMoreElements()) {
                String jarname = en.nextElement();
                // Each jar is put in front, so entries a.jar then b.jar give "b.jar;a.jar;<old
                // path>", with the Windows ';' separator.
                classpath = jarname + ";" + classpath;
                if (jarname.indexOf("npbichart") >= 0) {
                    haschart = true;
                }
            }

            // If no listed jar name contains npbichart, a fixed chart jar name, relative to the
            // working directory, goes to the front.
            if (!haschart) {
                String jarname = "npbichart-2.3.1.jar";
                classpath = jarname + ";" + classpath;
            }

            String cmd = "\"" + javawPath
                    + "\" -Xms64M -Xmx1024M -Xincgc -verbose:gc -cp \""
                    + classpath + "\" com.callebex.nfn.StartnfnThread";

            TUserinfo u = TUserinfo.getCurrentoperator();
            // the password is left out here: the new program reads it from its standard input
            String autologin = "autologin=" + u.getOperatorcode() + "ＸＸ";
            autologin += u.getAccountsetid() + "Ｘ";
            autologin += u.getOperatedate();
            cmd += " " + autologin;

            // In install mode the command is rebuilt with the admin jar and admin start class, and
            // the autologin argument is dropped.
            if (DefaultNPParam.isinstall) {
                classpath = "tfnadmin_c.jar;" + classpath;
                cmd = "\"" + javawPath
                        + "\" -Xms64M -Xmx1024M -Xincgc -verbose:gc -cp \""
                        + classpath + "\" "
                        + TfnParam.getInstance().getAdminStartClassname();
            }

            Runtime rt = Runtime.getRuntime();
            try {
                DefaultNPParam.stopping();
                // The child's standard input arrives here as an OutputStream; the password plus a
                // newline is written to it in UTF-8 only in normal mode, and closing it ends the
                // child's input.
                OutputStream in = rt.exec(cmd, null, new File(strdir)).getOutputStream();
                if (!DefaultNPParam.isinstall) {
                    in.write((u.getPassword() + "\n").getBytes("UTF-8"));
                }
                in.close();
                return;
            } catch (Exception ex) {
                logger.error(ex);
            }
        } else {
            if (DefaultNPParam.single == 1) {// 单机版
                Properties props = System.getProperties();
                String strdir = props.getProperty("user.dir");
                String cmd = "";
                if (DefaultNPParam.isinstall) {
                    // Single mode picks tfnadmin.bat or tfn.bat in the working directory and
                    // passes no login data.
                    cmd = strdir + "/tfnadmin.bat";
                } else {
                    cmd = strdir + "/tfn.bat";
                }

                try {
                    DefaultNPParam.stopping();
                    Process ps = Runtime.getRuntime().exec(cmd);

                    System.out.println(ps.getInputStream());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    logger.error(ex);
                }

            }
        }
    }

    /**
     * 通过读取 bin/setpath.cmd 获取 jar 包路径
     *
     * @return Vector<String>
     */
    private static Vector<String> getClassPath() {
        // The path is relative to the working directory; if the file is missing the trace is
        // printed and an empty list is returned.
        File f = new File("bin/setpath.cmd");
        Vector<String> filePath = new Vector<>();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(f));
            String line = "";
            while (line != null) {
                line = br.readLine();
                // Each line containing CP= is reduced to a bare path, so "set CP=lib\a.jar;%CP%"
                // becomes "lib\a.jar"; any other semicolons are removed too.
                if ((line != null) && line.contains("CP=")) {
                    line = line.replace(";%CP%", "");
                    line = line.replace("set CP=", "");
                    line = line.replace(";", "");
                    filePath.add(line);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                    br = null;
                } catch (IOException e) {
                }
            }
        }
        return filePath;
    }
}
