/*
 * Typed value holder made of an integer type code, a raw Object value and a reference flag.
 * getJavaObject normalizes the raw value by type code, and getJavaObject(Class) further converts
 * that result to a requested Java class. getValueString formats the normalized value as text
 * without scientific notation.
 */
package com.callebex.tfn.rpt.client.report.calc;

import com.callebex.np.utils.DecimalHelper;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class Data {
	public static final int DATA_TYPE_NULL = 0;
	public static final int DATA_TYPE_NUMBER = 1;
	public static final int DATA_TYPE_VARCHAR = 2;
	public static final int DATA_TYPE_BOOLEAN = 3;
	public static final int DATA_TYPE_DATE = 4;
	public static final int DATA_TYPE_OBJECT = 5;
	
	/**
	 * -1 means no type is set. getJavaObject then matches no case and returns the raw value.
	 */
	int dataType = -1;
	Object datavalue = null;
	private boolean isRef = false;
	
	public static void main(String[] args) {
		System.out.println(DATA_TYPE_NULL);
		System.out.println(DATA_TYPE_OBJECT);
	}
	
	public Data(int dataType, Object datavalue) {
		super();
		this.dataType = dataType;
		this.datavalue = datavalue;
	}

	public int getDataType() {
		return dataType;
	}


	public Object getDatavalue() {
		return datavalue;
	}
	/**
	 * 将本对象的值转换为java对象
	 * @return 转换后的java对象
	 * @throws ParseException 
	 */
	public Object getJavaObject() throws ParseException{
		switch(dataType){
			case DATA_TYPE_BOOLEAN : 
				// A null boolean yields false rather than null. Strings are compared exactly, so
				// "TRUE" gives false here.
				if (datavalue == null) return false;
				if (datavalue instanceof Boolean) return datavalue;
						
				if(datavalue.toString().equals("true") || datavalue.toString().equals("1")) {
							return true;
				}
				else{
						return false;
				}
			case DATA_TYPE_DATE : 
				if (datavalue == null) return null;
				if (datavalue instanceof Date) return datavalue;
				// A 10-character string is parsed as date only and a 19-character one as date and
				// time. Other lengths or types yield null, and a mismatched pattern throws
				// ParseException.
				if (datavalue instanceof String && datavalue.toString().length() == 10) {
					return new SimpleDateFormat("yyyy-MM-dd").parse(datavalue.toString());
				}
				else if (datavalue instanceof String && datavalue.toString().length() == 19) {
					return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(datavalue.toString());
				}
				return null;
			case DATA_TYPE_NUMBER :
				if (datavalue == null) return null;
				Class<?> cls = datavalue.getClass();
			// Number instances are returned unchanged; any other value goes through
			// DecimalHelper.toDec on its string form.
			if ((datavalue != null && datavalue instanceof Number) || (cls == int.class || cls == long.class || cls == float.class || cls == double.class)) {
							return datavalue;
			}
					else{
				return DecimalHelper.toDec(String.valueOf(datavalue));
			}
			case DATA_TYPE_VARCHAR :
				return datavalue == null ? "" : datavalue.toString();
			case DATA_TYPE_NULL :
				return null;
			case DATA_TYPE_OBJECT :
				return datavalue;
		}
		return datavalue;
	}
	/**
	 * 将本对象的值转换为指定类型的java对象
	 * @return 转换后的java对象
	 * @throws Exception 
	 */
	public Object getJavaObject(Class<?> cls) throws Exception{
		//尝试返回Java对象
		Object obj = getJavaObject();
		// A null normalized value stays null whatever class is requested.
		if (obj == null) return null;
		if (obj.getClass() == cls || cls == Object.class) return obj;
		// Non-number data asked for a numeric class is converted to a decimal first. If that
		// yields a BigDecimal, the branch below narrows it, so "12.5" requested as int becomes 12.
		if (getDataType() != Data.DATA_TYPE_NUMBER && (cls == int.class || cls == long.class || cls == float.class ||
				cls == double.class || Number.class.isAssignableFrom(cls))) {
			//先将字符串转化成数字类型
			obj =DecimalHelper.toDec(obj.toString());
		}
		//尝试转换到数字类型 
		if (obj.getClass() == BigDecimal.class) {
			BigDecimal d = (BigDecimal)obj;
			if (cls == int.class || cls == Integer.class) {
				return d.intValue();
			}
			else if (cls == long.class || cls == Long.class) {
				return d.longValue();
			}
			else if (cls == float.class || cls == Float.class) {
				return d.floatValue();
			}
			else if (cls == double.class || cls == Double.class) {
				return d.doubleValue();
			}
			else if (cls == String.class) {
				return d.toPlainString();
			}
		}
		else {
			//数字转换为字符串
			if (getDataType() == Data.DATA_TYPE_NUMBER && cls == String.class) {
				return new String(obj.toString());
			}
			//只要转换到，布尔类型， 就是true和false 
			if (getDataType() != Data.DATA_TYPE_BOOLEAN && (cls == boolean.class || cls == Boolean.class)) {
				if(obj.toString().toLowerCase().equals("true") || obj.toString().toLowerCase().equals("1")) {
						return true;
				}
				else{
						return false;
				}
			}
			// Picks the pattern by length, 19 characters for date and time and anything else date
			// only. A parse failure is rethrown with the offending text.
			if (cls == Date.class) {
				try{
					if (obj.toString().length() == 19) {
						return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(obj.toString());
					}
					else {
						return new SimpleDateFormat("yyyy-MM-dd").parse(obj.toString());
					}
				}
				catch(Exception e){
					throw new Exception("自动转换到日期型出错："+obj.toString());
				}
			}
		}

		
		// Combinations with no conversion above return the normalized value unchanged.
		return obj;
	}

	/**
	 * 转换为对应的字符串，小数转换为BigDecimal后不会输出科学计算式
	 * @return 值对应的字符串
	 * @throws ParseException
	 */
	public  String getValueString() throws ParseException  {
		Object obj = getJavaObject();
		if (obj == null) return "";
		if (obj instanceof Date) {
			// The source string's length decides the format: a 10-character original stays date
			// only, anything else prints the time too.
			if (this.datavalue instanceof String && datavalue.toString().length() == 10) {
				return new SimpleDateFormat("yyyy-MM-dd").format((Date)obj);
			}
			else {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date)obj);
			}
		}
		if (obj.getClass()==BigDecimal.class){
			BigDecimal d=(BigDecimal)obj;
			// toPlainString avoids exponent form, so a BigDecimal of 1E+3 prints as 1000.
			return d.toPlainString();
		}
		return obj.toString();
	}
	
	public void setDatavalue(Object datavalue) {
		this.datavalue = datavalue;
	}
	public boolean isRef() {
		return isRef;
	}
	public void setRef(boolean isRef) {
		this.isRef = isRef;
	}
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}
}
