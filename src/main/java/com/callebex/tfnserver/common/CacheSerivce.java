package com.callebex.tfnserver.common;

import java.sql.Connection;

import org.apache.log4j.Category;

/**
 * The synchronisation of the clients' caches of base data (named as the client's components, e.g. 总账.科目缓存)
 * after the server changed that data. The clients load those caches from the database when they open them.
 */
public class CacheSerivce {
	static Category logger = Category.getInstance(CacheSerivce.class);

	public static void synCache(Connection con, String cachename, String accountsetid) throws Exception {
		logger.info("缓存" + cachename + "(账套" + accountsetid + ")的数据已经改变");
	}
}
