/*
 * Pairs a city category ID with its name. Both fields start null, and the setters store their
 * arguments as given, without checking or trimming.
 */
package com.gl.mlsj.Models;

/**
 * 城市类别
 *
 */
public class Gl_CityTypeModel {
   /**
    * 类别ID
    */
   private String type_id;
   /**
    * 类别名称
    */
   private String type_name;
	public String Get_TypeName() {
		return type_name;
	}
	public void Set_TypeName(String type_name) {
		this.type_name = type_name;
	}
	public String Get_TypeID() {
		return type_id;
	}
	public void Set_TypeID(String id) {
		this.type_id = id;
	}
   
}
