/*
 * Holds a shared export directory and two dialogs built around it. One asks before an existing
 * .xls file of the same name is used, the other lets the user pick a new directory. The directory
 * is a mutable static field, so a choice made in creFolder applies to every later check.
 */
package com.callebex.tfn.common.excelmanager;

import java.awt.Frame;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class ExportExcelHelper {
	/**
	 * Starts as a relative path, resolved against the process's working directory.
	 */
	public static String NFN_EXPORT_DIR ="NFNExportExcel"; // 导出到excel文件夹

	/**
	 * 当前导出路径下是否存在该Excel文档
	 * 
	 * @param filename
	 * @return
	 */
	public static boolean isShowConfirmDialog(Frame frame,String filename) {
		// Returns true only when filename plus ".xls" exists in the export directory and the user
		// does not answer Yes; a missing directory gives a null listFiles result and so false.
		boolean isExists = false;
		File file = new File(NFN_EXPORT_DIR);// 看是否存在配置的导出文件夹NFNExportExcel
		File fs[] = file.listFiles();
		if (fs != null && fs.length > 0) {
			for (int i = 0; i < fs.length; i++) {
				// 判断该Excel文件是否存在
				if (fs[i].getName().equals(filename + ".xls")) {
					isExists = true;
					int op = JOptionPane.showConfirmDialog(frame, "在"+fs[i].getParentFile().getAbsolutePath()+"中有相同文件名的Excel("+filename+")，是否继续?", "提示",
							JOptionPane.YES_NO_OPTION);
					if (op == JOptionPane.YES_OPTION)
						isExists = false;
					break;
				}
			}
		}
		return isExists;
	}
	
	/**
	 * 提供用户选择导出保存哪个路径
	 * @return
	 */
	public static boolean creFolder(){
		boolean ibdircrate=true;
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        FileFilter filter = new FileFilter() {
            @Override
			public String getDescription() {
                return "请选择一个文件夹";
            }
            @Override
			public boolean accept(File f) {
                // Only directories pass the filter, so plain files are hidden in the chooser.
                if (f.isDirectory()) {
                    return true;
                }
                return false;
            }        
        };
        chooser.setFileFilter(filter);   
        // Cancelling or closing the dialog returns false and leaves the directory as it was.
        int returnVal = chooser.showSaveDialog(null);
        if (returnVal == JFileChooser.APPROVE_OPTION) {           
            NFN_EXPORT_DIR=chooser.getSelectedFile().getPath();
        }else{
        	ibdircrate=false;
        }
        return ibdircrate;
	}

}
