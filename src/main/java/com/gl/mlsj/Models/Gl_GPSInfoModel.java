/*
 * Holds one GPS-derived address as six Strings: latitude and longitude plus province, city,
 * district and street. Each accessor drops the D_ prefix of its field, so Get_City reads D_City.
 * Unset fields read as null.
 */
package com.gl.mlsj.Models;

/**
 * 乘客端GPS地址详细信息实体--json反序列化
 *
 */
public class Gl_GPSInfoModel {

	/**
	 * Latitude and longitude stay as text; any distance or map calculation has to parse them, and
	 * a null or malformed value only shows up at that point.
	 */
	public String Get_LatPoint() {
		return D_LatPoint;
	}
	public void Set_LatPoint(String LatPoint) {
		this.D_LatPoint = LatPoint;
	}
	public String Get_LonPoint() {
		return D_LonPoint;
	}
	public void Set_LonPoint(String LonPoint) {
		this.D_LonPoint = LonPoint;
	}
	public String Get_Province() {
		return D_Province;
	}
	public void Set_Province(String Province) {
		this.D_Province = Province;
	}
	public String Get_City() {
		return D_City;
	}
	public void Set_City(String City) {
		this.D_City = City;
	}
	public String Get_District() {
		return D_District;
	}
	public void Set_District(String District) {
		this.D_District = District;
	}
	public String Get_Street() {
		return D_Street;
	}
	public void Set_Street(String Street) {
		this.D_Street = Street;
	}
	
	/*******************属性***********************/
	/**
	 * 纬度点
	 */
    private String D_LatPoint;
    /**
     * 经度点
     */
    private String D_LonPoint;    
    /**
     * 省
     */
    private String D_Province;  
    /**
     * 市
     */
    private String D_City;    
    /**
     * 县（区）
     */
    private String D_District;   
    /**
     * 街道
     */
    private String D_Street;
}
