/*
 * Initialises xUtils for the app, which must happen before any x.http or database use, and
 * supplies the local database settings.
 */
package com.gl.mlsj.sql;

import android.app.Application;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * 应用入口：启动xUtils，并给出本地用户库的配置
 */
public class AppApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		x.Ext.init(this);
	}

	/**
	 * 本地用户库（user_info表）的配置
	 */
	public DbManager.DaoConfig getDaoConfig() {
		return new DbManager.DaoConfig().setDbName("mlsj.db").setDbVersion(1);
	}
}
