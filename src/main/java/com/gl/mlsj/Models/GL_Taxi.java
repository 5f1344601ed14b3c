/*
 * Carries one carpool trip as a flat mutable bean of 34 String fields, each read and written
 * through a Get_/Set_ pair with no checks or conversion. Besides the trip's own times,
 * coordinates, counts and amounts, it holds fields whose comments describe the driver, car,
 * payment method and refund, so one object can carry a combined view of trip and driver. Unset
 * fields stay null.
 */
package com.gl.mlsj.Models;

/**
 * 我的拼车
 *
 */
public class GL_Taxi {
	private String T_ID; 		//拼车ID
    /**
     * M_ID and M_ID2 have the same form, and only their field comments tell passenger from driver,
     * so swapping the two setters still compiles and runs without any error.
     */
    private String M_ID; 		//乘客ID
    private String M_ID2;   	//司机ID
    private String T_Type;   	//拼车类型
    private String T_State; 	//拼车状态
    private String T_OrderTime; //预约时间
    private String T_Location;  //起点位置描述
    private String T_Termini;   //终点位置描述	
    /**
     * The start, end and driver's last position are six separate strings, and nothing keeps a
     * latitude paired with its longitude. Moving the driver's position therefore takes both
     * Set_T_LastLatitude and Set_T_LastLongitude.
     */
    private String T_Latitude;  //起点纬度
    private String T_Longitude; //起点经度
    private String T_EndLatitude;  //终点纬度
    private String T_EndLongitude; //终点经度
    private String T_LastLatitude; //司机最后位置纬度
    private String T_LastLongitude;//司机最后位置经度
    /**
     * Prepayment and total are independent strings; no method derives one from the other or checks
     * that the total covers the prepayment.
     */
    private String T_Money; 	//拼车预付款
    private String T_Sum; 	    //拼车总额
    private String T_Kilometre; //拼送公里数
    private String T_Time; 	    //用车时间（等待时间）
    private String T_EndTime;   //用车结束时间
    private String T_Area; 		//拼车区域
    private String T_TakeTime;  //拼车时间
    /**
     * People count and rental days are text as well, so "0", an empty string and null are all
     * stored exactly as given.
     */
    private String T_PeopleCount;//出行人数
    private String T_MileageType;//里程类型
    private String T_DayCount;   //日租天数
    /**
     * From here down, the fields describe the driver, car, payment and refund rather than the trip
     * itself, yet they sit in the same object and are set independently of T_ID.
     */
    private String D_CarNum; 		//车牌号
    private String M_Name; 		//司机名
    private String M_Tel; 		//司机电话
    private String T_Name; 		//拼车类型名			
    private String D_Fraction; 	//汽车级别
    private String M_Head; 		//司机头像
    private String A_Name; 		//支付方式
    private String Run_Minute; 	//等待超时时间（分钟）
    private String S_PaTime; 	//退款时间
    private String S_PaMoney; 	//退款金额	
	/**
	 * Every accessor below is a direct field read or write and none is synchronized, so an
	 * instance shared between threads needs coordination from outside.
	 */
	public String Get_T_ID() {
		return T_ID;
	}
	public void Set_T_ID(String _T_ID) {
		this.T_ID = _T_ID;
	}
	public String Get_M_ID() {
		return M_ID;
	}
	public void Set_M_ID(String _M_ID) {
		this.M_ID = _M_ID;
	}
	public String Get_M_ID2() {
		return M_ID2;
	}
	public void Set_M_ID2(String _M_ID2) {
		this.M_ID2 = _M_ID2;
	}
	public String Get_T_Type() {
		return T_Type;
	}
	public void Set_T_Type(String _T_Type) {
		this.T_Type = _T_Type;
	}
	/**
	 * T_State is an uninterpreted string; nothing here limits it to known values or enforces an
	 * order of state changes.
	 */
	public String Get_T_State() {
		return T_State;
	}
	public void Set_T_State(String _T_State) {
		this.T_State = _T_State;
	}
	public String Get_T_OrderTime() {
		return T_OrderTime;
	}
	public void Set_T_OrderTime(String _T_OrderTime) {
		this.T_OrderTime = _T_OrderTime;
	}
	public String Get_T_Location() {
		return T_Location;
	}
	public void Set_T_Location(String _T_Location) {
		this.T_Location = _T_Location;
	}
	public String Get_T_Termini() {
		return T_Termini;
	}
	public void Set_T_Termini(String _T_Termini) {
		this.T_Termini = _T_Termini;
	}
	public String Get_T_Latitude() {
		return T_Latitude;
	}
	public void Set_T_Latitude(String _T_Latitude) {
		this.T_Latitude = _T_Latitude;
	}
	public String Get_T_Longitude() {
		return T_Longitude;
	}
	public void Set_T_Longitude(String _T_Longitude) {
		this.T_Longitude = _T_Longitude;
	}
	public String Get_T_EndLatitude() {
		return T_EndLatitude;
	}
	public void Set_T_EndLatitude(String _T_EndLatitude) {
		this.T_EndLatitude = _T_EndLatitude;
	}
	public String Get_T_EndLongitude() {
		return T_EndLongitude;
	}
	public void Set_T_EndLongitude(String _T_EndLongitude) {
		this.T_EndLongitude = _T_EndLongitude;
	}
	public String Get_T_LastLatitude() {
		return T_LastLatitude;
	}
	public void Set_T_LastLatitude(String _T_LastLatitude) {
		this.T_LastLatitude = _T_LastLatitude;
	}
	public String Get_T_LastLongitude() {
		return T_LastLongitude;
	}
	public void Set_T_LastLongitude(String _T_LastLongitude) {
		this.T_LastLongitude = _T_LastLongitude;
	}
	public String Get_T_Money() {
		return T_Money;
	}
	public void Set_T_Money(String _T_Money) {
		this.T_Money = _T_Money;
	}
	public String Get_T_Sum() {
		return T_Sum;
	}
	public void Set_T_Sum(String _T_Sum) {
		this.T_Sum = _T_Sum;
	}	
	public String Get_T_Kilometre() {
		return T_Kilometre;
	}
	public void Set_T_Kilometre(String _T_Kilometre) {
		this.T_Kilometre = _T_Kilometre;
	}
	public String Get_T_Time() {
		return T_Time;
	}
	public void Set_T_Time(String _T_Time) {
		this.T_Time = _T_Time;
	}
	public String Get_T_EndTime() {
		return T_EndTime;
	}
	public void Set_T_EndTime(String _T_EndTime) {
		this.T_EndTime = _T_EndTime;
	}
	public String Get_T_Area() {
		return T_Area;
	}
	public void Set_T_Area(String _T_Area) {
		this.T_Area = _T_Area;
	}
	public String Get_T_TakeTime() {
		return T_TakeTime;
	}
	public void Set_T_TakeTime(String _T_TakeTime) {
		this.T_TakeTime = _T_TakeTime;
	}
	public String Get_T_PeopleCount() {
		return T_PeopleCount;
	}
	public void Set_T_PeopleCount(String _T_PeopleCount) {
		this.T_PeopleCount = _T_PeopleCount;
	}
	public String Get_T_MileageType() {
		return T_MileageType;
	}
	public void Set_T_MileageType(String _T_MileageType) {
		this.T_MileageType = _T_MileageType;
	}
	public String Get_T_DayCount() {
		return T_DayCount;
	}
	public void Set_T_DayCount(String _T_DayCount) {
		this.T_DayCount = _T_DayCount;
	}
	public String Get_D_CarNum() {
		return D_CarNum;
	}
	public void Set_D_CarNum(String _D_CarNum) {
		this.D_CarNum = _D_CarNum;
	}
	public String Get_M_Name() {
		return M_Name;
	}
	public void Set_M_Name(String _M_Name) {
		this.M_Name = _M_Name;
	}
	public String Get_M_Tel() {
		return M_Tel;
	}
	public void Set_M_Tel(String _M_Tel) {
		this.M_Tel = _M_Tel;
	}
	public String Get_T_Name() {
		return T_Name;
	}
	public void Set_T_Name(String _T_Name) {
		this.T_Name = _T_Name;
	}
	public String Get_D_Fraction() {
		return D_Fraction;
	}
	public void Set_D_Fraction(String _D_Fraction) {
		this.D_Fraction = _D_Fraction;
	}
	public String Get_M_Head() {
		return M_Head;
	}
	public void Set_M_Head(String _M_Head) {
		this.M_Head = _M_Head;
	}
	public String Get_A_Name() {
		return A_Name;
	}
	public void Set_A_Name(String _A_Name) {
		this.A_Name = _A_Name;
	}
	public String Get_Run_Minute() {
		return Run_Minute;
	}
	public void Set_Run_Minute(String _Run_Minute) {
		this.Run_Minute = _Run_Minute;
	}
	public String Get_S_PaTime() {
		return S_PaTime;
	}
	public void Set_S_PaTime(String _S_PaTime) {
		this.S_PaTime = _S_PaTime;
	}
	/**
	 * The refund amount is separate from T_Money and T_Sum, and nothing here ties the three
	 * together.
	 */
	public String Get_S_PaMoney() {
		return S_PaMoney;
	}
	public void Set_S_PaMoney(String _S_PaMoney) {
		this.S_PaMoney = _S_PaMoney;
	}
}
