/*
 * Holds a city's name, ID and pinyin spelling. Every field starts as an empty string, so its
 * getter returns "" rather than null until a setter runs.
 */
package com.gl.mlsj.Models;

/**
 * 城市信息实体
 *
 */
public class Gl_CityModel {		
	/**
	 * 城市名
	 */
	private String city_name="";	
	/**
	 * 城市ID
	 */
	private String city_id="";   
	/**
	 * 拼音
	 */
    private String city_py="";  
       
	public String Get_CityName(){
		return city_name;
	}
	public void Set_CityName(String cityname){
		this.city_name=cityname;
	}	
	public String Get_CityID(){
		return city_id;
	}
	public void Set_CityID(String cityid){
		this.city_id=cityid;
	}	
	public void Set_CityPY(String citypy){
		this.city_py=citypy;
	}
	public String Get_CityPY() {
		return city_py;
	}
	
	
}
