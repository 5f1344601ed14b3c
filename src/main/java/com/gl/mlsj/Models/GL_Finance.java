/*
 * Holds one finance record as a plain mutable bean. Each of the ten fields is a String with a
 * matching Get_/Set_ pair. No method validates, converts or links values, so a getter returns
 * exactly what its setter last received, and an unset field reads as null.
 */
package com.gl.mlsj.Models;

/**
 * 我的财务
 *
 */
public class GL_Finance {
	private String F_ID; 		//记录ID
    private String M_ID; 		//用户ID
    private String F_FlowNum;   //财务流水号
    /**
     * Income and payout amounts are kept as text, so any sum or comparison needs parsing first,
     * and an empty or non-numeric string is stored unchanged.
     */
    private String F_Income; 	//存入款
    private String F_Pay; 		//支出款
    private String F_Content;   //记录内容
    private String T_ID; 		//拼车ID
    private String F_State; 	//记录状态
    private String F_Type;      //财务类型
    private String F_Date; 		//入款时间
	public String Get_F_ID() {
		return F_ID;
	}
	public void Set_F_ID(String _F_ID) {
		this.F_ID = _F_ID;
	}
	public String Get_M_ID() {
		return M_ID;
	}
	public void Set_M_ID(String _M_ID) {
		this.M_ID = _M_ID;
	}
	public String Get_F_FlowNum() {
		return F_FlowNum;
	}
	public void Set_F_FlowNum(String _F_FlowNum) {
		this.F_FlowNum = _F_FlowNum;
	}
	public String Get_F_Income() {
		return F_Income;
	}
	public void Set_F_Income(String _F_Income) {
		this.F_Income = _F_Income;
	}
	public String Get_F_Pay() {
		return F_Pay;
	}
	public void Set_F_Pay(String _F_Pay) {
		this.F_Pay = _F_Pay;
	}
	public String Get_F_Content() {
		return F_Content;
	}
	public void Set_F_Content(String _F_Content) {
		this.F_Content = _F_Content;
	}
	public String Get_T_ID() {
		return T_ID;
	}
	public void Set_T_ID(String _T_ID) {
		this.T_ID = _T_ID;
	}
	public String Get_F_State() {
		return F_State;
	}
	public void Set_F_State(String _F_State) {
		this.F_State = _F_State;
	}
	public String Get_F_Type() {
		return F_Type;
	}
	public void Set_F_Type(String _F_Type) {
		this.F_Type = _F_Type;
	}
	public String Get_F_Date() {
		return F_Date;
	}
	public void Set_F_Date(String _F_Date) {
		this.F_Date = _F_Date;
	}
}
