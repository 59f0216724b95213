/*
 * Client-side singleton that prepares the session's module code and authorisation data and keeps
 * registries that the menu and authorisation code fill and query. The first getInstance call does
 * the setup in order. It loads the licence table, the operator's product table and the
 * system-operator flag. It then fetches the server's jar list, downloads any jar whose MD5 differs
 * and builds a class loader over the jars. Last, it registers the root authorisation menu and
 * loads the operator's authorisation groups. A download puts the new jar in lib/cache, schedules
 * it to be copied into lib at exit and causes a restart, because the class loader points at the
 * lib paths. The later methods keep in memory the top-level menus, a map from built-in to plugin
 * edit-model names, and authorisation groups with their query flags.
 */
package com.callebex.auth.client.enginer;

import com.callebex.auth.client.authmanage.authmenu.AuthmenuFactory;
import com.callebex.auth.client.login.AuthitemGroup;
import com.callebex.auth.client.login.EditmodelActionAuth;
import com.callebex.auth.client.login.NavigateitemAuth;
import com.callebex.auth.client.login.RestartnfnThread;
import com.callebex.nfn.utils.TfnParam;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.CurrentdirHelper;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.np.utils.MD5Helper;
import com.callebex.np.utils.SendHelper;
import com.callebex.npclient.download.MThreadDownloadhelper;
import com.callebex.npclient.system.ExitcopyfileProc;
import com.callebex.npclient.system.SystemexitThread;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Category;

public class ClientRegistAuthMenu {
	/**
	 * Created lazily by getInstance, which also runs every load step once.
	 */
	private static ClientRegistAuthMenu instance;
	//系统运行编辑模块名称和插件编辑模块名称的对照关系
	private HashMap<String,String> modulenamemap=new HashMap<String, String>();
	//当前操作员权限菜单列表
	
	private DBTableModel operatemodulelistdm = null;
	
	/**
	 * Licence table from loadmoudlelicense or loadSyslicenseDm; loadalloperatemenu sends it to the
	 * server and does nothing while it is null.
	 */
	private DBTableModel moduledm = null;
	
	/**
	 * Products the current operator may use, filled by loadoperatermodule.
	 */
	private DBTableModel operatermoduledm = null;
	
	/**
	 * True only when setsystemoperflag found a group-0 row for the current operator.
	 */
	private boolean sysoperatorflag = false;
	
  public DBTableModel getOperatermoduledm() {
		return operatermoduledm;
	}

public DBTableModel getModuledm() {
		return moduledm;
	}

public DBTableModel getoperateModulelistdm() {
  	return operatemodulelistdm;
  }

  Vector<Mainmenuitem> toplevelmenus=new Vector<Mainmenuitem>();
  
  Vector<Authmenuitem> toplevelAuthmenus=new Vector<Authmenuitem>();
  
  //是否下载了新的jar文件，需要重新启动
  boolean needrestart = false;

	static Category logger = Category.getInstance(ClientRegistAuthMenu.class);

	/**
	 * The order matters: the licence table must be loaded before loadalloperatemenu, which returns
	 * at once without it. loadAllmodules may end the process when jars were downloaded. Its
	 * exceptions are only logged, so the instance is still returned.
	 */
	public static synchronized ClientRegistAuthMenu getInstance(){
		if(instance==null){
			// The field is set before the load calls, so the nested getInstance call made from
			// loadalloperatemenu returns this same object instead of starting a second setup.
			instance = new ClientRegistAuthMenu();
			//用户先缓存许可的模块数据
			instance.loadmoudlelicense();
			//装载该操作员可以使用的权限存组件数据
			instance.loadoperatermodule();
			//设置该用户是否系统操作员
			instance.setsystemoperflag();
			//初始化模块装载器
			try {
				instance.loadAllmodules();
			} catch (Exception e) {
				logger.error("error", e);
				e.printStackTrace();
			}
			
			
			
			// Applies to every thread without its own handler: the message is shown to the user
			// and the stack trace is logged.
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler(){

				public void uncaughtException(Thread t, Throwable e) {
					ErrorManager.showError(e.getMessage());
					logger.error("error", e);
				}
				
			});
			//获取权限菜单树
			instance.registryAuthmenugroup(AuthmenuFactory.createRootmenu());
			//获取该操作员所有可以使用的权限模块库数据
			instance.loadalloperatemenu(false);
		}
		return instance;
	}
	/**
	 * Used as a set of jar URLs: each key maps to itself, so a jar listed twice enters the class
	 * loader once.
	 */
	private HashMap<URL,URL> classloaderurlmap = new HashMap<URL,URL>();

	/**
	 * needrestart is reset here because only downloadJarfile sets it during this call. A download
	 * in single or normal mode shows a notice, registers a restart and exits. In debug mode the
	 * copy procedure runs directly and execution goes on to build the class loader.
	 */
	public void loadAllmodules() throws Exception{
		 this.needrestart=false;
		 //从服务器获取应该有的模块的jar文件列表信息
		 DBTableModel jarfiledm = this.loadJarlistdm(moduledm);
		 //下载模块jar文件到本地
		 this.downloadJarfile(jarfiledm);
		 //如果有jar文件下载，就需要重新启动
		 if(this.needrestart){
			 if(DefaultNPParam.single==1){
					 CMessageDialog.infoMessage("重新启动", "因为下载更新程序，单机程序需要重新启动。",3);
					 SystemexitThread.addExitproc(new RestartnfnThread());
					 System.exit(0);
				 
			 }else if(DefaultNPParam.debug==1){
				 new ExitcopyfileProc().process();
			 }else{
				 CMessageDialog.infoMessage("重新启动", "因为下载更新程序，现在需要重新启动。",3);
				 SystemexitThread.addExitproc(new RestartnfnThread());
				 System.exit(0);
			 }
		 }
		 //创建新的ClassLoader，把所有的模块文件的地址都加入
		 DefaultNPParam.classloader = this.createNewclassloader();
		 //设置新的ClassLoader为主线程的缺省classloader
		 Thread.currentThread().setContextClassLoader(DefaultNPParam.classloader);

	}
	
	/**
	 * Returns null when the request throws or the reply does not start with "+OK". Otherwise it
	 * returns the table in reply command 1, whose rows carry filename, md5 and modulename.
	 */
	DBTableModel loadJarlistdm(DBTableModel moduledm1){
		 ClientRequest req = new ClientRequest("平台:下载模块插件jar文件清单");
		 ServerResponse resp=null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error("error", e);
			e.printStackTrace();
			return null;
		}
		 if(!resp.getCommand().startsWith("+OK")){
			 ErrorManager.showError(resp.getCommand());
			 return null;
		 }
		 DataCommand dcmd = (DataCommand)resp.commandAt(1);
		 DBTableModel jarfiledm = dcmd.getDbmodel();
		 return jarfiledm;
	}
	/**
	 * A null table (failed listing) leaves the class loader URLs unchanged. A row whose jar could
	 * not be checked or downloaded is skipped, so that module is left out of the loader.
	 */
	private void downloadJarfile(DBTableModel jarfiledm){
		if(jarfiledm==null){
			return;
		}
		jarfiledm.getRowCount();
		for(int r=0;r<jarfiledm.getRowCount();r++){
			String fn = jarfiledm.getItemValue(r, "filename");
			String md5 = jarfiledm.getItemValue(r, "md5");
			String modulename = jarfiledm.getItemValue(r, "modulename");
			File jarfile = this.downloadJarfile(modulename,fn,md5);
			if(jarfile==null){
				continue;
			}
			try {
				URL u = jarfile.toURL();
				// The URL added is always the lib path, even right after a download into cache;
				// the new content only reaches lib through the exit copy, hence the restart.
				if(this.classloaderurlmap.get(u)==null){
					classloaderurlmap.put(u, u); 
				}
			} catch (MalformedURLException e) {
				logger.error("ERROR", e);
			}
		}
		
	}
	/**
	 * Returns the jar's path in lib, or null when the name is rejected or the download fails. An
	 * MD5 mismatch after a download ends the process.
	 */
	private File downloadJarfile(String modulename,String jarfilename,String targetmd5){
		File libdir = CurrentdirHelper.getLibdir();
		File jarfile = new File(libdir,jarfilename);
		// The name must resolve inside both lib and lib/cache: for example "../other.jar" resolves
		// to the parent of lib and is refused.
		if(!isInsideDir(libdir, jarfile)
				|| !isInsideDir(new File(libdir,"cache"), new File(new File(libdir,"cache"),jarfilename))){
			String errmsg = "错误：模块"+modulename+"文件名"+jarfilename+"无效";
			logger.error(errmsg);
			ErrorManager.showError(errmsg);
			return null;
		}
		// A missing local file gets this marker in place of a hash, so it is treated as out of
		// date and downloaded.
		String md5="not exists";
		if(jarfile.exists()){
			md5 = MD5Helper.MD5(jarfile);
			
		}
		if(md5.equals(targetmd5)){
			return jarfile;
		}
		logger.info("!!!模块"+modulename+",文件"+jarfilename+",服务器md5="+targetmd5+",本地="+md5);
		//下载模块
		MThreadDownloadhelper downloader = new MThreadDownloadhelper();
		File cachedir = new File(libdir,"cache");
		cachedir.mkdirs();
		boolean ret = downloader.downloadFile(modulename,jarfilename,md5,cachedir);
		
		if(!ret){
			String errmsg = "错误：下载"+modulename+"文件"+jarfilename+"失败:"+downloader.getErrormessage();
			logger.error(errmsg);
			ErrorManager.showError(errmsg);
			return null;
		}
		// Set before the MD5 check because a file has been downloaded either way; loadAllmodules
		// reads it.
		needrestart=true;
		File cachefile = new File(cachedir,jarfilename);
		String newmd5 = MD5Helper.MD5(cachefile);
		if(!newmd5.equals(targetmd5)){
			ErrorManager.showError("下载模块"+modulename+",jar文件"+jarfilename+",服务器md5="+targetmd5 +",下载后文件md5="+newmd5+",不相同。在服务器更新jar文件后服务器需要重启。");
			System.exit(0);
		}
		//退出时将缓存文件拷贝到lib目录
		File libfile = new File(libdir,jarfilename);
		// The file in lib is not replaced now, so the returned lib path still has the old content
		// (or none) until the copy is done.
		ExitcopyfileProc.addCopyfile(cachefile, libfile, true);
		return jarfile;
		
	}
	/**
	 * Compares canonical paths, so "..", "." and links are resolved first. A separator is appended
	 * to the base so that, with base /app/lib, the path /app/lib2/x.jar is refused while
	 * /app/lib/x.jar is accepted. Any IOException counts as outside.
	 */
	private static boolean isInsideDir(File dir, File f){
		try {
			String base = dir.getCanonicalPath();
			String path = f.getCanonicalPath();
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * The jars are searched in HashMap key order, not in the order the server listed them; the
	 * parent is the launcher's loader.
	 */
	public ClassLoader createNewclassloader(){
		
		URL[] urls= new URL[this.classloaderurlmap.size()];
		Iterator<URL> it =  this.classloaderurlmap.keySet().iterator();
		int i=0;
		while(it.hasNext()){
			URL u = it.next();
			urls[i]=u;
			i++;
		}
		
		return new URLClassLoader(urls,DefaultNPParam.lanucherclassloader); 
	}
	

   
	
	
	
	

	public void registryMainmenugroup(String modulename,Mainmenuitem topmenuitem){
		this.toplevelmenus.add(topmenuitem);
	}
	/**
	 * Searches each top-level tree in turn, depth first, and returns the first leaf whose menu
	 * name and module name both match, or null.
	 */
	public Mainmenuitem findMenuItem(String name,String modulename){
		Mainmenuitem ret = null;
		
		Iterator iterator=this.toplevelmenus.iterator();
	
		while(iterator.hasNext()){
			Mainmenuitem item = (Mainmenuitem)iterator.next();
			ret = findMenuItem(item,name,modulename);
			if(ret!=null){
				return ret;
			}
		
		}
		return null;
	}
	
	/**
	 * A branch node never matches, even if its name and module match; only its children are
	 * searched.
	 */
	private Mainmenuitem findMenuItem(Mainmenuitem root,String name,String modulename){
		Mainmenuitem ret = null;
		if(root.getMenuname().equals(name)&&root.isLeaf() && root.getModulename().equals(modulename)){
			ret = root;
			return ret;
		}
		Iterator iterator=root.getSubmenus().iterator();
		
		while(iterator.hasNext()){
			Mainmenuitem item = (Mainmenuitem)iterator.next();
			ret = findMenuItem(item,name,modulename);
			if(ret!=null){
				return ret;
			}
		}
		return ret;
	}
	
	public Enumeration<Mainmenuitem> getToplevelmainmenus(){
		return this.toplevelmenus.elements();
	}
	public void registryAuthmenugroup(Authmenuitem authmenuitem){
		this.toplevelAuthmenus.add(authmenuitem);
	}
	public Enumeration<Authmenuitem> getToplevelAuthmenus(){
		return this.toplevelAuthmenus.elements();
	}
	public void registryAuthmenu(String modulename,String[] menupath,Authmenuitem authmenuitem){
	}
	/**
	 * A later registration for the same built-in name replaces the earlier plugin name.
	 */
	public void registryMaineditmodel(String orgmodulename,String newmodulename){
		synchronized(this.modulenamemap){
			this.modulenamemap.put(orgmodulename, newmodulename);
		}
	}
	//获取编辑模块的插件名称
	public String getPlugineditmodelname(String orgmodulename){
		
		synchronized(this.modulenamemap){
			return modulenamemap.get(orgmodulename);
		}
	}
	
	//获取编辑模块的插件名称对应的内建名称
	public String getSyseditmodelname(String plugineditmodelname){
		synchronized(this.modulenamemap){
			Iterator iterator = this.modulenamemap.entrySet().iterator();
			while(iterator.hasNext()){
				Map.Entry<String,String> entry = (Map.Entry)iterator.next();
				if(entry.getValue().equals(plugineditmodelname)){
					return entry.getKey();
				}
			}
			return plugineditmodelname ;
		}
	}

	public void registryOperateauthAfter(String orgmodulename, String authname,String authdesc,String beforeauthname) {
		}
	/**
	 * 指定导航按钮权限，暂时不能修改导航按照文字。
	 * @param orgmodulename
	 * @param name
	 * @param authname
	 */
	public void registryNavigateitemAuth(String orgmodulename, String name,String authname) {
		NavigateitemAuth.putAuth(name, getAuthFullName(orgmodulename,authname));
	}
	/**
	 * 指定按钮权限。
	 * @param orgmodulename
	 * @param authname
	 */
	public void registryEditmodelActionAuth(String orgmodulename,String classname, String command,String authname) {
		EditmodelActionAuth.putAuth(classname, command, getAuthFullName(orgmodulename,authname));
	}
	
	/*
	 * 返回模块名称.authitemname 全名
	 */
	public String getAuthFullName(String orgmodulename,String authname){
		if(orgmodulename.length()>0){
			return orgmodulename+"."+authname;
		}else{
			return authname;
		}
	}
	
	/**
	 * 将模块authname.authitemname 全名，变成授权项名称。
	 * 
	 * @param authFullName
	 * @return
	 */
	public String getAuthSimpleName(String authFullName){
		int p = authFullName.indexOf(".");
		if(p>0){
			return authFullName.substring(p+1);
		}else{
			return authFullName;
		}
	}

	/**
	 * Module name to its authorisation groups; a group name may occur under several modules.
	 */
	private final Map<String, List<AuthitemGroup>> authgroup = new HashMap<String, List<AuthitemGroup>>();
	/**
	 * Group names across all modules, so isAuthGroup does not consider which module is asked
	 * about.
	 */
	private final Set<String> groupnames = new HashSet<String>();
	/**
	 * 授权项全名对应的查询权限标志
	 */
	Map<String,String> authnameqry = new HashMap<String,String>();
	/**
	 * Creates the module's list and the named group on first use. The stored item is
	 * prodname.groupname.authname, e.g. "p.g.a", and it is also the key of its query flag.
	 * Registering the same item again overwrites that flag.
	 */
	public void registerAuthGroup(String modulename, String groupname, String authname, String qryflag,String prodname){
		groupnames.add(groupname);
		List<AuthitemGroup> groups = authgroup.get(modulename);
		if(groups==null){
			groups = new ArrayList<AuthitemGroup>();
			authgroup.put(modulename, groups);
		}
		AuthitemGroup group = null;
		for(AuthitemGroup g : groups){
			if(g.groupname.equals(groupname)){
				group = g;
				break;
			}
		}
		if(group==null){
			group = new AuthitemGroup();
			group.groupname=groupname;
			groups.add(group);
		}
		String item = prodname+"."+groupname+"."+authname;
		group.authnames.add(item);
		authnameqry.put(item, qryflag);
	}
	public  boolean isAuthGroup(String groupname){
		return groupnames.contains(groupname);
	}

	/**
	 * Null when the name is not a group in any module, the module has no groups, or this module
	 * lacks the group.
	 */
	public AuthitemGroup getGroup(String modulename, String groupname) {
		if(!this.isAuthGroup(groupname)){
			//如果没有任命为组，就直接判断
			return null;
		}
		List<AuthitemGroup> groups = this.authgroup.get(modulename);
		if(groups==null){
			return null;
		}
		for(AuthitemGroup group : groups){
			if(group.groupname.equals(groupname)){
				return group;
			}
		}
		return null;
	}

	public List<AuthitemGroup> getAuthGroups(String modulename) {
		return this.authgroup.get(modulename);
	}

	/**
	 * The key must be the full prodname.groupname.authname form built by registerAuthGroup.
	 */
	public String getqryflag(String authname) {
		return authnameqry.get(authname);
	}
	
	/**
	 * isToload true skips group registration, so a reload does not add the same items again, but
	 * the module list is still replaced. A version type other than 0 or 1 sends no versiontype
	 * parameter.
	 */
	public void loadalloperatemenu(boolean isToload){
		if(moduledm==null){
			return;
		}
		ClientRequest req = new ClientRequest("SYS:查询全部操作授权");
		DataCommand dc = new DataCommand();
		dc.setDbmodel(moduledm);
		req.addCommand(dc);
		ParamCommand pc = new ParamCommand();//按版本类型传入versiontype参数
		if(TfnParam.getInstance().getVerionType()==0){
			pc.addParam("versiontype","0");
		}else if(TfnParam.getInstance().getVerionType()==1){
			pc.addParam("versiontype","1");
		}
		req.addCommand(pc);
		DBTableModel tmpmodel  = null;
		DBTableModel moudm  = null;
		 try {
			ServerResponse resp = SendHelper.sendRequest(req);
				String respcmd  = resp.getCommand();
				if(!respcmd.startsWith("+OK")){
					ErrorManager.showError(respcmd);
					System.err.print("error"+respcmd);
					return;
				}
				// Reply command 1 holds the authorisation rows and command 2 the module list.
				DataCommand dcmd = (DataCommand)resp.commandAt(1);
				tmpmodel=dcmd.getDbmodel();
				
				DataCommand dcmd1 = (DataCommand)resp.commandAt(2);
				moudm=dcmd1.getDbmodel();
				
		 }catch (Exception e) {
				logger.error("error", e);
				ErrorManager.showError(e.getMessage());
		}
		 // After an exception or an empty result, operatemodulelistdm keeps its previous content.
		 if(tmpmodel==null || tmpmodel.getRowCount()==0){
			return;
		 }
		 for(int i=0;i<tmpmodel.getRowCount();i++){
			 String prodname = tmpmodel.getItemValue(i, "prodname");
			 String modulename = tmpmodel.getItemValue(i, "modulename");
			 String opgroupname = tmpmodel.getItemValue(i, "opgroupname");
			 String authmenuname = tmpmodel.getItemValue(i, "authmenuname");
			 String qryauthflag = tmpmodel.getItemValue(i, "qryauthflag");
			 if(!isToload){
				 getInstance().registerAuthGroup(modulename, opgroupname, authmenuname, qryauthflag,prodname);
			 }
		 }
		 operatemodulelistdm = moudm;
		 
	}

	/**
	 * On a refused reply or an exception, moduledm keeps its previous value.
	 */
	public void loadmoudlelicense() {
		ClientRequest req = new ClientRequest("SYS:查询产品授权");
		ParamCommand pc = new ParamCommand();
		try {
			ServerResponse resp = SendHelper.sendRequest(req);
			String respcmd  = resp.getCommand();
			if(!respcmd.startsWith("+OK")){
				ErrorManager.showError(respcmd);
				System.err.print("error"+respcmd);
				return;
			}else{
				DataCommand dcmd = (DataCommand)resp.commandAt(1);
				moduledm = dcmd.getDbmodel();
				return;
			}
		}catch (Exception e) {
			logger.error("error", e);
			ErrorManager.showError(e.getMessage());
			return;
		}
	}
	
	/**
	 * Same reply handling as loadmoudlelicense but with a different query, and it overwrites the
	 * same moduledm field.
	 */
	public void loadSyslicenseDm(){
		ClientRequest req = new ClientRequest("SYS:系统管理查询产品授权");
		try {
			ServerResponse resp = SendHelper.sendRequest(req);
			String respcmd  = resp.getCommand();
			if(!respcmd.startsWith("+OK")){
				ErrorManager.showError(respcmd);
				System.err.print("error"+respcmd);
				return;
			}else{
				DataCommand dcmd = (DataCommand)resp.commandAt(1);
				moduledm = dcmd.getDbmodel();
				return;
			}
		}catch (Exception e) {
			logger.error("error", e);
			ErrorManager.showError(e.getMessage());
			return;
		}
	}

	public void loadoperatermodule() {
		ClientRequest req = new ClientRequest("查询操作员可使用的产品");
		ParamCommand pc = new ParamCommand();//按当前操作员ID查询
		pc.addParam("operatorid", TUserinfo.getCurrentoperator().getOperatorid());
		req.addCommand(pc);
		try {
			ServerResponse resp = SendHelper.sendRequest(req);
			String respcmd  = resp.getCommand();
			if(!respcmd.startsWith("+OK")){
				ErrorManager.showError(respcmd);
				System.err.print("error"+respcmd);
				return;
			}else{
				DataCommand dcmd = (DataCommand)resp.commandAt(1);
				operatermoduledm = dcmd.getDbmodel();
			}
		}catch (Exception e) {
			logger.error("error", e);
			ErrorManager.showError(e.getMessage());
		}
	}

	/**
	 * The flag is true when at least one t_sys_operator_to_grp row links the current operator to
	 * group "0". A failed select counts as no rows, so the flag is false.
	 */
	public void setsystemoperflag() {
		RemoteSelectHelper sh = new RemoteSelectHelper("t_sys_operator_to_grp");
		sh.addparam("operatorid", TUserinfo.getCurrentoperator().getOperatorid());
		sh.addparam("grpid", "0");
		DBTableModel dm = null;
		try {
			dm = sh.select();
		} catch (Exception e) {
			logger.error("error", e);
			ErrorManager.showError(e.getMessage());
		}
		if(dm==null || dm.getRowCount()==0){
			sysoperatorflag=false;
		}else{
			sysoperatorflag=true;
		}
	}
	public boolean issysoper(){
		return sysoperatorflag;
	}

	/**
	 * Clears the three tables that were loaded before and loads them again. The flag is cleared first so a failed
	 * query leaves it false. true is passed so groups are not registered twice.
	 */
	public void restLoadClientAuthMenu() {
		// a table whose load was refused (the licence) is null
		if (this.moduledm != null)
			this.moduledm.clearAll();
		// When this load fails, moduledm stays the emptied table, not null, so loadalloperatemenu
		// still sends a request.
		loadmoudlelicense();
		if (this.operatermoduledm != null)
			this.operatermoduledm.clearAll();
		loadoperatermodule();
		this.sysoperatorflag=false;
		this.setsystemoperflag();
		if (this.operatemodulelistdm != null)
			this.operatemodulelistdm.clearAll();
		loadalloperatemenu(true);
	}

	
	
	
}
