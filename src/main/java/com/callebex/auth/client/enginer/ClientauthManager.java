/*
 * Singleton that fetches every operation authorisation of the current user once and answers
 * lookups by name. It also asks the server for data authorisations one name at a time. getInstance
 * loads the table on first use and indexes it by authitemname. isActionenable lets system
 * operators and operator id "-1" do anything; for others it requires the value "1". Data
 * authorisation values are cached until freeDataauth clears them.
 */
package com.callebex.auth.client.enginer;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * 功能:客户端授权管理管理类
 * 
 * 主要功能: 1.在系统登录后初始化纯操作权限，并保存到DBTableModel中
 *         2.提供方法取出指定操作权的值
 * 
 */
public class ClientauthManager {
	
	Category logger = Category.getInstance(ClientauthManager.class);
	
	private static ClientauthManager instance = null;
	
	/**
	 * 获取单态的本类型实例
	 * 
	 * @return
	 */
	public static synchronized ClientauthManager getInstance() {
		if (instance == null) {
			instance = new ClientauthManager();
			// 初始化操作权限
			instance.load();
		}
		return instance;
	}

	/**
	 * 本类型的构造方法
	 */
	private ClientauthManager() {

	}

	/**
	 * Stays null when load fails or the reply has no table, and getAuthvalue then returns "".
	 */
	DBTableModel allauthdm;

	/**
	 * 初始化操作权限
	 * 
	 * 
	 */
	public void load() {
		ClientRequest req = new ClientRequest("平台:查询一个用户所有操作授权");
		try {
			ServerResponse resp = SendHelper.sendRequest(req);
			if (!resp.getCommand().startsWith("+OK")) {
				ErrorManager.showError(resp.getCommand());
				return;
			}
			DataCommand dcmd = new DataCommand();
			// A reply with only the status command is read through an empty DataCommand instead of
			// failing on commandAt(1).
			if (resp.getCommandcount() > 1) {
				dcmd = (DataCommand) resp.commandAt(1);
			}
			synchronized (this) {
				allauthdm = dcmd.getDbmodel();
				if (allauthdm == null) {
					return;
				}
				allauthdm.createIndex(keycolnames);
			}
		} catch (Exception e) {
			logger.error("error", e);
		}
	}

	/**
	 * 查询某个操作权限的值
	 * 
	 */
	public String getAuthvalue(String authname) {
		// Three outcomes: "" when no table was loaded, null when the name is absent, otherwise
		// authitemvalue from the first indexed row that matches.
		String[] keyvalues = new String[1];
		keyvalues[0] = authname;
		if (allauthdm == null) {
			return "";
		}
		int[] fr = allauthdm.searchByindex(keyvalues);
		if (fr == null || fr.length == 0) {
			return null;
		}
		int row = fr[0];
		return allauthdm.getItemValue(row, "authitemvalue");
	}

	static String[] keycolnames = { "authitemname" };

	/**
	 * <BR>
	 * @function 判断当前操作员对某个功能操作授权是否有权限. <BR>
	 * <BR>
	 * @param String
	 *            authname 操作授权的名称. <BR>
	 * @return boolean 如果返回为true,表示操作员有权; 如果返回false,表示操作员无权; <BR>
	 */
	public boolean isActionenable(String authname) {
        // The first call here may trigger the whole ClientRegistAuthMenu setup, including jar
        // downloads.
        if(ClientRegistAuthMenu.getInstance().issysoper() || TUserinfo.getCurrentoperator().getOperatorid().equals("-1")){
        	return true;
        }
        
		String authvalue = this.getAuthvalue(authname);
		if (authvalue == null) {
			return false;
		}
		// Only "1" grants; "" from an unloaded table and any other value deny.
		return "1".equals(authvalue);
	}
	/**
	 * Caches values by name, including null. Failed queries return "" without caching, so they are
	 * asked again next time.
	 */
	Map<String,String> dataauthmap = new HashMap<String,String>();
	public String getDataAuth(String authname) {
		if(dataauthmap.containsKey(authname)){
			return dataauthmap.get(authname);
		}
		ClientRequest req = new ClientRequest( "平台:查询数据授权");
		ParamCommand pcmd = new ParamCommand();
		pcmd.addParam("authname", authname);
		req.addCommand(pcmd);
		try {
			ServerResponse resp = SendHelper.sendRequest(req);
			String rcmd = resp.getCommand();
			if (!rcmd.startsWith("+OK")) {
				ErrorManager.showError(rcmd);
				return "";
			}
			pcmd = (ParamCommand) resp.commandAt(1);
			String authitemvalue = pcmd.getValue("authitemvalue");
			dataauthmap.put(authname, authitemvalue);
			return authitemvalue;
		} catch (Exception e) {
			logger.error("error", e);
			ErrorManager.showError(e.getMessage());
			return "";
		}
	}
	/**
	 * Empties the cache, so each name is queried again on its next use.
	 */
	public void freeDataauth(){
		dataauthmap.clear();
	}
	
	
}
