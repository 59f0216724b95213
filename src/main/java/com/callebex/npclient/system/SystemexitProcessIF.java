package com.callebex.npclient.system;

/**
 * 程序退出时要做的一件事，登记在 SystemexitThread 上，JVM 关闭时依次执行。
 */
public interface SystemexitProcessIF {
	void process();
}
