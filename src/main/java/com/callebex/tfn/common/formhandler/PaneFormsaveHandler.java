/*
 * Same load and save hooks as the component-name handler, but the form file is
 * comps/paneform/<prefixname>.form, resolved by getFormfile. beforeLoad and beforeSave run
 * loadComp and saveComp and return -1 whatever those report; the after hooks do nothing and return
 * 0. A loaded file is parsed line by line by its leading tag.
 */
package com.callebex.tfn.common.formhandler;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.designpanel.DpanestoreHelper;
import com.callebex.ide.designpanel.IDesignablepaneSave;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.tfn.common.component.CondtableBaseComp;
import com.callebex.tpexp.tpclient.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.apache.log4j.Category;

public class PaneFormsaveHandler implements IDesignablepaneSave{

	String postfix = ".form";
	String prefixname = "";
	
	public PaneFormsaveHandler(String prefixname){
		this.prefixname = prefixname;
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
	
	protected boolean loadComp(DesignablePanel dpanel,String postfix){
		if(dpanel==null){
			return false;
		}
		File readfile = getFormfile();
		BufferedReader rd = null;
		String line;
		try{
			rd = new BufferedReader(new FileReader(readfile));
			// Only lines starting with <panelsize>, <scale>, <fix> or <comp> are applied;
			// exceptions are logged and give false, and the reader is closed in finally.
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
	
	protected boolean saveComp(DesignablePanel dpanel,String postfix) {
		if(dpanel==null){
			return false;
		}
		File outf = getFormfile();
		DpanestoreHelper.savePanel(outf, dpanel);
		return true;
	}
	
	/**
	 * For prefixname "order" the name is comps/paneform/order.form. When DefaultNPParam.debug is
	 * not 1, the file comes from FileUtils.getFileFromJar and, if non-null, is marked for deletion
	 * at JVM exit. With debug equal to 1 it is that relative path under the working directory.
	 */
	private File getFormfile(){
		File f = null;
		if(DefaultNPParam.debug!=1){
			f = FileUtils.getFileFromJar("comps/paneform/"+prefixname+postfix);
			if(f!=null){
				f.deleteOnExit();
			}
		}else{
			File dir = new File("comps/paneform/");
			f = new File(dir,prefixname+postfix);
		}
		return f;
	}

}
