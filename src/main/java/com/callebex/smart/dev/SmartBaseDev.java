package com.callebex.smart.dev;

import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.smart.interfaced.DevControlIF;

/**
 * 智能控制基类
 */
public abstract class SmartBaseDev implements DevControlIF {

	/**
	 * 绑定控制组件实例
	 * @param comp
	 */
	public abstract void installDev(ISppaneComponent[] comp);

	/**
	 * 开发过程方法描述
	 * @param comp
	 * @param e
	 * @return
	 */
	public abstract int onDevelop(ISppaneComponent comp,CompEventDefine e);
	

}
