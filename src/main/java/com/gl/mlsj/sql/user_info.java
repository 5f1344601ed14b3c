/*
 * Maps one row of the user_info table, with each field bound to its column by annotation. user_id
 * is the primary key, so saving a record with an existing id updates that row, and user_pwd
 * carries the UNIQUE column property. The getters and setters only copy values.
 */
package com.gl.mlsj.sql;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "user_info")
public class user_info {

    @Column(name = "user_id", isId = true)
    private String user_id;

    @Column(name = "user_name")
    private String user_name;

    @Column(name = "user_pwd", property = "UNIQUE")
    private String user_pwd;

    @Column(name = "user_time")
    private long user_time;

    public void setUser_Name(String userName) {
        this.user_name = userName;
    }

    public String getUser_Name() {
        return this.user_name;
    }

    public void setUser_Pwd(String userPwd) {
        this.user_pwd = userPwd;
    }

    public String getUser_Pwd() {
        return this.user_pwd;
    }

    public void setUser_Time(long userTime) {
        this.user_time = userTime;
    }

    public long getUser_Time() {
        return this.user_time;
    }

    public void setUser_ID(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_ID() {
        return this.user_id;
    }

    @Override
    public String toString() {

        // Null strings print as 'null', so a fresh record shows user_name='null'.
        return "user_info{user_id='" + user_id + "',user_name='" + user_name + "', user_pwd='" + user_pwd + "', user_time='" + user_time + "'}";

    }

}
