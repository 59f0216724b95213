/*
 * Holds a value together with one of the DATA_TYPE codes and converts it into Java objects on
 * demand. getJavaObject interprets the raw value by its declared type. getJavaObject(Class) builds
 * on that to coerce toward a requested class, and getValueString renders the result as text. Type
 * and value are both mutable, which CalculatorBase.compile uses to blank a variable's value while
 * keeping its type.
 */
package com.callebex.tfn.gl.client.report.calc;

import com.callebex.np.utils.DecimalHelper;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>Title: 表达式中代表数据的一些方法</p>
 * <p>
 * Description: 抽象出一个数据，这个数据可以是变量，也可以是常量，也可以是一个表达式的计算结果
 * </p>
 */
public abstract class Data {
    public static final int DATA_TYPE_NULL = 0;
    public static final int DATA_TYPE_NUMBER = 1;
    public static final int DATA_TYPE_VARCHAR = 2;
    public static final int DATA_TYPE_BOOLEAN = 3;
    public static final int DATA_TYPE_DATE = 4;
    public static final int DATA_TYPE_OBJECT = 5; //对象类型


    /**
     * The constructor always overwrites this; a code outside the DATA_TYPE constants makes
     * getJavaObject return the raw value.
     */
    int dataType = -1;
    Object datavalue = null;

    /**
     * Set by Constant's constructors; true means datavalue is a Reference that exec must execute
     * to get the real value.
     */
    private boolean isRef = false;


    public Data(int dataType, Object value) {
        this.dataType = dataType;
        datavalue = value;
    }

    public static void main(String[] args) {
        System.out.println(0);
        System.out.println(5);
    }

    public int getDataType() {
        return dataType;
    }

    /**
     * 获得Data中保存的原始数据
     * @return Object
     */
    public Object getDatavalue()
     {
         return this.datavalue;
     }

    /**
     * 将数据转换称为Java类型，如果是日期，字符串，数字类型，则返回java中对应的日期类型，字符串类型，数字类型
     * 如果无法识别字符串内容，则抛出异常
     *
     * @return Object
     */
    public Object getJavaObject() throws ParseException {
        // Conversion follows the declared type, not the runtime class of the value.
        switch (dataType) {
        case DATA_TYPE_NULL:
            return null;
        case DATA_TYPE_NUMBER:
            if (datavalue == null) return null;
            Class cls = datavalue.getClass();
            // A Number is returned unchanged; anything else, such as the string "3.50", is
            // converted from its string form by DecimalHelper.toDec.
            if ( (datavalue != null && (datavalue instanceof Number))
                ||
                datavalue.getClass() == int.class
                ||
                cls == long.class
                ||
                datavalue.getClass() == float.class ||
                datavalue.getClass() == double.class
                ) {
                return datavalue;
            }
            else return DecimalHelper.toDec(String.valueOf(datavalue));
        case DATA_TYPE_VARCHAR:
            return datavalue == null ? "" : datavalue.toString();
        case DATA_TYPE_BOOLEAN:
            if (datavalue == null)
                return Boolean.FALSE;
            else if (datavalue instanceof Boolean) {
                return datavalue;
            }
            else {
                // Only the exact strings "true" and "1" count as true here; "TRUE" or "yes" give
                // false.
                return (
                      datavalue.toString().equals("true") ||
                      datavalue.toString().equals("1") ?
                      Boolean.TRUE : Boolean.FALSE
                      );
            }
        case Data.DATA_TYPE_DATE:
             if (datavalue == null) {
                 return null;
             }
             else if (datavalue instanceof java.util.Date) {
                 return datavalue;
             }
             else if (datavalue instanceof String &&
                      datavalue.toString().length() == 10) {
                 // The pattern is chosen by string length: 10 characters means a date alone and 19
                 // means date and time. Other lengths or types give null, and a malformed string
                 // of the right length throws ParseException.
                 return new SimpleDateFormat("yyyy-MM-dd").parse(datavalue.
                     toString());
             }
             else if (datavalue instanceof String &&
                      datavalue.toString().length() == 19) {
                 SimpleDateFormat f = new SimpleDateFormat(
                     "yyyy-MM-dd HH:mm:ss");
                 return f.parse(datavalue.toString());
             }
             else {
                 return null;
             }
        default:
            return this.datavalue;
        }
    }

    /**
     * 将数据转换称为指定的Java类型，如果是日期，字符串，数字类型，则返回java中对应的日期类型，字符串类型，数字类型
     * 如果无法识别字符串内容，则抛出异常
     *
     * @param provideType Class
     * @return Object
     */
    public Object getJavaObject(Class provideType) throws Exception {
        // Starts from the type-based conversion, so NULL-typed data and dates of unrecognized
        // length return null before any coercion.
        Object dob = this.getJavaObject();
        if (dob == null)
            return null;
        if ( (dob.getClass() == provideType) || provideType == Object.class)
            return dob;
        else {
            Object rtn = null;
            // A value that is not yet a decimal, bound for a numeric target, is parsed to a
            // decimal first, so the narrowing below applies.
            if (!(dob instanceof BigDecimal) &&
                (provideType == int.class
                 || provideType == long.class
                 || provideType == float.class
                 || provideType == double.class
                 || Number.class.isAssignableFrom(provideType))) {

                dob = DecimalHelper.toDec(dob.toString());
            }
            // Only an exact BigDecimal reaches the narrowing. intValue and longValue drop the
            // fraction, so 12.7 becomes 12 for an int target, and targets other than the listed
            // numbers or String receive the BigDecimal itself.
            if (dob.getClass() == BigDecimal.class
                ) {
                BigDecimal dec = (BigDecimal) dob;
                if (provideType == int.class || provideType == Integer.class) {
                    rtn = dec.intValue();
                }
                else
                if (provideType == long.class || provideType == Long.class) {
                    rtn = dec.longValue();
                }
                else
                if (provideType == float.class || provideType == Float.class) {
                    rtn = dec.floatValue();
                }
                else
                if (provideType == double.class || provideType == Double.class) {
                    rtn = dec.doubleValue();
                }
                else
                if (provideType == String.class) {
                    return dec.toPlainString();
                }
                else {
                    rtn = dob;
                }

                return rtn;
            }

            // From here the value is not a BigDecimal, for example an Integer held in a NUMBER
            // datum and asked for as a String.
            if ( (this.getDataType() == Data.DATA_TYPE_NUMBER
                 && provideType == String.class)) {
                return new String(dob.toString());
            }
            else
            if (this.getDataType() != Data.DATA_TYPE_BOOLEAN &&
                (provideType == boolean.class || provideType == Boolean.class)) {

                // Case is ignored here, unlike the BOOLEAN branch of getJavaObject, so "TRUE" and
                // "1" map to true and everything else to false.
                if (dob.toString().toLowerCase().equals("true")
                    ||
                    dob.toString().toLowerCase().equals("1"))
                { //可以转换成boolean型
                    rtn = true;
                }else{
                    rtn = false;
                }

                return rtn;
            }
            else if (provideType == Date.class) {
                try {
                    // Length decides the pattern: 19 characters is read with time and anything
                    // else as date only; any parse failure is rethrown with the offending text.
                    if (dob.toString().length() == 19) {
                        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").
                            parse(dob.toString());
                    }
                    else {
                        return new SimpleDateFormat("yyyy-MM-dd").
                            parse(dob.toString());
                    }
                }
                catch (Exception e) {
                    //error 无法转换成日期类型
                    throw new Exception("自动转换到日期型出错：" + dob.toString());
                }
            }
            else {
                // Targets not matched above get the converted object as is, without checking that
                // it fits provideType.
                return dob;
            }
        }
    }

    /**
     * 返回相应的值，但是如果是日期的话，返回 yyyy-MM-dd 或 yyyy-MM-dd HH:mm:ss这样的格式
     * @return String
     */
    public String getValueString() throws ParseException
    {
        // A date keeps the precision of its source: a 10-character string is printed as a date
        // alone, while a Date object or a 19-character string is printed with time. A BigDecimal
        // uses toPlainString, so 1E+3 prints as 1000.
        Object obj = this.getJavaObject();
        if(obj==null) return "";
        if(obj instanceof java.util.Date){
            if (this.datavalue instanceof String &&
                this.datavalue.toString().length() == 10) {
              return new SimpleDateFormat("yyyy-MM-dd").format((Date)obj);
            }
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date)obj);
        }else if(obj.getClass() == BigDecimal.class ){
            BigDecimal dec = (BigDecimal) obj;
            return dec.toPlainString();
        }else{
           return obj.toString();
        }
    }

    /**
     * 注意，这里可能被外部修改数据的值.
     * @param datavalue Object
     */
    public void setDatavalue(Object datavalue) {
        this.datavalue = datavalue;
    }


    public boolean isRef() {
        return isRef;
    }

    public void setRef(boolean isRef) {
        this.isRef = isRef;
    }

    /**
     * Changing the type changes how the same value is converted on the next getJavaObject call.
     */
    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

}
