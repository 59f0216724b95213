/*
 * Builds a typeid filter for the lookup behind an extension column. It uses the extension settings
 * bound to the account table for the current operator's account set. Column names extname1 to
 * extname6 each pick the matching type1 to type6 setting.
 */
package com.callebex.tfn.base.hov;

import com.callebex.np.auth.TUserinfo;
import com.callebex.tfn.manager.extension.ExtManager;

/**
 * 为扩展列提供hov过滤条件的辅助类
 */
public class ExtHovWheresHelper {
	
	public static String getExthovWheres(String colname){
		ExtManager mgr = ExtManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid());
		// A negative row means no binding exists, and no filter is returned.
		int fr = mgr.getBindrow("t_gl_account", "t_gl_account_v");
		if (fr<0){
			return ""; //$NON-NLS-1$
		}
		String typeid =""; //$NON-NLS-1$
		if (colname.equals("extname1")){ //$NON-NLS-1$
			typeid =  mgr.getExtValue(fr, "type1"); //$NON-NLS-1$
			// The value is concatenated unquoted, so a type value of 12 gives "typeid=12".
			return "typeid="+typeid; //$NON-NLS-1$
		}else if(colname.equals("extname2")){ //$NON-NLS-1$
			typeid =  mgr.getExtValue(fr, "type2"); //$NON-NLS-1$			
			return "typeid="+typeid; //$NON-NLS-1$
		}else if(colname.equals("extname3")){ //$NON-NLS-1$
			typeid =  mgr.getExtValue(fr, "type3"); //$NON-NLS-1$
			return "typeid="+typeid; //$NON-NLS-1$
		}else if(colname.equals("extname4")){ //$NON-NLS-1$
			typeid =  mgr.getExtValue(fr, "type4"); //$NON-NLS-1$			
			return "typeid="+typeid; //$NON-NLS-1$
		}else if(colname.equals("extname5")){ //$NON-NLS-1$
			typeid =  mgr.getExtValue(fr, "type5"); //$NON-NLS-1$			
			return "typeid="+typeid; //$NON-NLS-1$
		}else if(colname.equals("extname6")){ //$NON-NLS-1$
			typeid =  mgr.getExtValue(fr, "type6"); //$NON-NLS-1$			
			return "typeid="+typeid; //$NON-NLS-1$
		}		
		// Any other column name gets no filter.
		return ""; //$NON-NLS-1$
	}

}
