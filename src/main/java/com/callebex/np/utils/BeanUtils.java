package com.callebex.np.utils;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

import com.callebex.np.gui.control.DBTableModel;

/**
 * Copies between a bean's properties and a data model's row, by name (the column named as the
 * property, in any case). Booleans are "1"/"0" in the row, as a check box keeps them.
 */
public class BeanUtils {

	/** Row to bean: every writable property with a column takes the row's value. */
	public static void setValue(Object bean, DBTableModel dm, int row) {
		try {
			for (PropertyDescriptor pd : properties(bean)) {
				Method setter = pd.getWriteMethod();
				if (setter == null || dm.getColumnindex(pd.getName()) < 0)
					continue;
				String value = dm.getItemValue(row, pd.getName());
				setter.invoke(bean, toObject(value == null ? "" : value.trim(), pd.getPropertyType()));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Bean to row: every readable property with a column is written into the row. */
	public static void copy(Object bean, DBTableModel dm, int row) {
		try {
			for (PropertyDescriptor pd : properties(bean)) {
				Method getter = pd.getReadMethod();
				if (getter == null || dm.getColumnindex(pd.getName()) < 0)
					continue;
				Object value = getter.invoke(bean);
				String s;
				if (value == null)
					s = "";
				else if (value instanceof Boolean)
					s = ((Boolean) value).booleanValue() ? "1" : "0";
				else
					s = value.toString();
				dm.setItemValue(row, pd.getName(), s);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static PropertyDescriptor[] properties(Object bean) throws Exception {
		BeanInfo info = Introspector.getBeanInfo(bean.getClass(), Object.class);
		return info.getPropertyDescriptors();
	}

	private static Object toObject(String value, Class<?> type) {
		if (type == String.class)
			return value;
		if (type == boolean.class || type == Boolean.class)
			return Boolean.valueOf(value.equals("1") || value.equalsIgnoreCase("true"));
		if (type == int.class || type == Integer.class)
			return Integer.valueOf(value.length() == 0 ? 0 : DecimalHelper.toDec(value).intValue());
		if (type == long.class || type == Long.class)
			return Long.valueOf(value.length() == 0 ? 0 : DecimalHelper.toDec(value).longValue());
		if (type == double.class || type == Double.class)
			return Double.valueOf(DecimalHelper.toDec(value).doubleValue());
		if (type == float.class || type == Float.class)
			return Float.valueOf(DecimalHelper.toDec(value).floatValue());
		if (type == java.math.BigDecimal.class)
			return DecimalHelper.toDec(value);
		return value;
	}
}
