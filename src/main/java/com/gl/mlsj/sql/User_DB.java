/*
 * Wraps database access for user_info records: save or update one record, delete all, fetch the
 * first, fetch all. Each method catches DbException, prints it and signals failure by returning
 * false or null instead of throwing.
 */
package com.gl.mlsj.sql;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 数据库操作连接类
 */
public class User_DB {
    private AppApplication appApplication = new AppApplication();
    /**
     * A DbManager is opened for each User_DB instance from the configuration that a new
     * AppApplication's getDaoConfig returns.
     */
    private DbManager db = x.getDb(appApplication.getDaoConfig());

    /**
     * 插入和修改操作
     */
    public boolean Add(user_info Entity) {
        boolean Err = false;
        try {
            // Inserts a new row, or updates the row whose user_id matches, since user_id is the id
            // column.
            db.saveOrUpdate(Entity);
            Err = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return Err;
    }

    /**
     * 删除操作
     */
    public boolean Delete() {
        boolean Err = false;
        try {
            // Deletes every user_info row, not a single user.
            db.delete(user_info.class);
            Err = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return Err;
    }

    /**
     * 查询用户信息
     */
    public user_info Query() {
        user_info model = null;
        try {
            // Returns null both when the table is empty and when the query fails.
            model = db.findFirst(user_info.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * 查询所有用户信息
     */
    public List<user_info> QueryAll() {
        List<user_info> model = null;
        try {
            model = db.findAll(user_info.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return model;
    }
}
