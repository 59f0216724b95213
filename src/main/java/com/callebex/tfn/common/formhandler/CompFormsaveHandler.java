/*
 * Saves and loads a designable panel's layout in a form file that CompFactory locates from the
 * custom component name plus ".form". beforeLoad and beforeSave do the reading and writing
 * themselves and return -1 whether or not it succeeded, while afterLoad and afterSave do nothing
 * and return 0. Loading reads the file line by line and dispatches each line to the panel by its
 * leading tag.
 */
package com.callebex.tfn.common.formhandler;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.designpanel.DpanestoreHelper;
import com.callebex.ide.designpanel.IDesignablepaneSave;
import com.callebex.tfn.common.component.CondtableBaseComp;
import com.callebex.tpexp.tpclient.component.CompFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.apache.log4j.Category;

public class CompFormsaveHandler implements IDesignablepaneSave{

	String compname;
	String postfix = ".form";
	/**
	 * 
	 * @param compname
	 *            自定义组件名称
	 */
	public CompFormsaveHandler(String compname){
		this.compname = compname;
	}
	
	

	public int afterLoad(DesignablePanel dpanel, String prefix) {
		
		return 0;
	}
	public int afterSave(DesignablePanel dpanel, String prefix) {
		
		return 0;
	}
	public int beforeLoad(DesignablePanel dpanel, String prefix) {
		loadComp(dpanel,postfix);
		return -1;
	}
	public int beforeSave(DesignablePanel dpanel, String prefix) {
		saveComp(dpanel,postfix);
		return -1;
	}
	
	/**
	 * Recognised prefixes are <panelsize>, <scale>, <fix> and <comp>; other lines are skipped. Any
	 * exception, a missing file included, is logged and gives false. The finally block closes the
	 * reader.
	 */
	protected boolean loadComp(DesignablePanel dpanel,String postfix){
		if(dpanel==null){
			return false;
		}
		File readfile = CompFactory.getCompsavefile(compname,postfix);
		BufferedReader rd = null;
		String line;
		try{
			rd = new BufferedReader(new FileReader(readfile));
			while ((line = rd.readLine()) != null) {
				if (line.startsWith("<panelsize>")) {
					dpanel.readPanelsize(line);
				} else if (line.startsWith("<scale>")) {
					dpanel.readScale(line);
				} else if (line.startsWith("<fix>")) {
					dpanel.readFix(line);
				} else if (line.startsWith("<comp>")) {
					dpanel.readCreateFromline(line, false);
				}
			}
			return true;
		}catch(Exception e){
			Category.getInstance(CondtableBaseComp.class).error("error", e);
			return false;
		}finally{
			try{
				if(rd!=null){
					rd.close();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Writing is delegated to DpanestoreHelper.savePanel, and true is returned once it returns.
	 */
	protected boolean saveComp(DesignablePanel dpanel,String postfix) {
		if(dpanel==null){
			return false;
		}
		File outf = CompFactory.getCompsavefile(compname,postfix);
		DpanestoreHelper.savePanel(outf, dpanel);
		return true;
	}

}
