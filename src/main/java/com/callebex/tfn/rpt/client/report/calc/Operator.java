/*
 * Defines the fixed set of expression operators with their precedence, operand count and result
 * type, and evaluates them. When a sub-expression is built, Reference calls check to reject a
 * wrong operand count or type and to learn the result type. Later it calls exec to compute the
 * value. Operands arrive in an array ordered right first: index 0 holds the right operand and
 * index 1 the left. Each evaluator first runs any operand that is itself a Reference, then works
 * on the operands' value strings, using DecimalHelper for decimal arithmetic.
 */
package com.callebex.tfn.rpt.client.report.calc;

import com.callebex.np.utils.DecimalHelper;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 系统支持的运算符列表(优先级数值越大越先计算)
 */
public class Operator {

    // 逻辑非 !
    public final static Operator NOT = new Operator("!", 80, 1, 3);
    // 负号
    public final static Operator NG = new Operator("-", 80, 1, 1);
    // 乘法 * 除法 / 取模 %
    public final static Operator MUTI = new Operator("*", 70, 2, 1);
    public final static Operator DIV = new Operator("/", 70, 2, 1);
    public final static Operator MOD = new Operator("%", 70, 2, 1);
    
    // 加法
    public final static Operator PLUS = new Operator("+", 60, 2, 1);
    // 减法
    public final static Operator MINUS = new Operator("-", 60, 2, 1);
    // 小于
    public static Operator LT = new Operator("<", 50, 2, 3);
    // 小于等于
    public static Operator LE = new Operator("<=", 50, 2, 3);
    // 大于
    public static Operator GT = new Operator(">", 50, 2, 3);
    // 大于等于
    public static Operator GE = new Operator(">=", 50, 2, 3);
    // 等于
    public static Operator EQ = new Operator("==", 40, 2, 3);
    // 不等于
    public static Operator NEQ = new Operator("!=", 40, 2, 3);
    // 逻辑与
    public static Operator AND = new Operator("&&", 30, 2, 3);
    // 逻辑或
    public static Operator OR = new Operator("||", 20, 2, 3);

    /**
     * Lookup table for getOperator. MINUS is not added, so the only "-" entry is NG, and
     * getOperator("-") returns NG.
     */
    public final static Set<Operator> OPERATORSET = new HashSet<Operator>();

    static {
        OPERATORSET.add(Operator.NOT);
        OPERATORSET.add(Operator.NG);
        OPERATORSET.add(Operator.MUTI);
        OPERATORSET.add(Operator.DIV);
        OPERATORSET.add(Operator.MOD);
        OPERATORSET.add(Operator.PLUS);
        OPERATORSET.add(Operator.LT);
        OPERATORSET.add(Operator.LE);
        OPERATORSET.add(Operator.GT);
        OPERATORSET.add(Operator.GE);
        OPERATORSET.add(Operator.EQ);
        OPERATORSET.add(Operator.NEQ);
        OPERATORSET.add(Operator.AND);
        OPERATORSET.add(Operator.OR);
    }

    private String name;
    private int priority;
    private int opType;
    private int retType;

    /**
     * name is the token text and priority orders binding, with higher values binding first. opType
     * is the operand count that check demands, and retType is the data type code that check
     * reports.
     */
    private Operator(String name, int priority, int opType, int retType) {
        this.name = name;
        this.priority = priority;
        this.opType = opType;
        this.retType = retType;
    }

    /**
     * Linear scan by exact text; it returns null for text that is not an operator, such as "=".
     */
    public static Operator getOperator(String name) {
        for (Operator op : OPERATORSET) {
            if (op.getName().equals(name)) {
                return op;
            }
        }
        return null;
    }

    /**
     * Validates operands without evaluating them. It returns a Constant with this operator's
     * retType and a null value, which serves only as a type probe. startpos appears only in the
     * operand-count error message.
     */
    public Constant check(Data[] base, int startpos) throws Exception {
        // 检查参数个数
        if (base.length != opType) {
            throw new Exception(new StringBuilder("操作符参数个数不匹配")
                    .append(getName()).append(" : ").append(startpos)
                    .toString());
        }
        // 检查参数类型
        if (this.NOT == this) {
            Data data = base[0];
            if (data.getDataType() != Data.DATA_TYPE_BOOLEAN) {
                throw new Exception("参数类型不匹配");
            }
        } else if (this.NG == this) {
            Data data = base[0];
            if (data.getDataType() != Data.DATA_TYPE_NUMBER) {
                throw new Exception("参数类型不匹配");
            }
        } else if (this == MUTI||this == DIV || this == MOD || this == PLUS|| this == MINUS) {
            Data left = base[1];
            Data right = base[0];
            if ((left.getDataType() != Data.DATA_TYPE_NUMBER || right.getDataType() != Data.DATA_TYPE_NUMBER)
            	&&(this != PLUS || !(left.getDataType() == Data.DATA_TYPE_VARCHAR || right.getDataType() == Data.DATA_TYPE_VARCHAR || right.getDataType() == Data.DATA_TYPE_BOOLEAN || left.getDataType()==Data.DATA_TYPE_BOOLEAN ))) {
                throw new Exception("参数类型不匹配");
            }
        } else if (this == LT || this == LE || this == GT || this == GE || this == EQ || this == NEQ ) { 
        	Data left = base[1];
            Data right = base[0];
            if ((left.getDataType() != Data.DATA_TYPE_NUMBER || right.getDataType() != left.getDataType())
            	&&(left.getDataType() != Data.DATA_TYPE_VARCHAR || right.getDataType() != left.getDataType())) {
                throw new Exception("参数类型不匹配");
            }         
        } else if (this == Operator.AND || this == Operator.OR) {
            Data left = base[1];
            Data right = base[0];
            if (left.getDataType() != Data.DATA_TYPE_BOOLEAN
                    || right.getDataType() != left.getDataType()) {
                throw new Exception("参数类型不匹配");
            }
        }
        return new Constant(retType, null);
    }

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }

    public int getOpType() {
        return opType;
    }

    /**
     * Dispatches by identity to the evaluator for the operator, without using startpos. Any
     * operator object not matched in the chain throws.
     */
    public static Constant exec(Operator operator, int startpos, Constant[] args)
            throws Exception {
        if (operator == PLUS) {
            return plus(args);
        } else if (operator == MINUS) {
            return minus(args);
        } else if (operator == MUTI) {
            return muti(args);
        } else if (operator == DIV) {
            return div(args);
        } else if (operator == MOD) {
            return mod(args);
        } else if (operator == NOT) {
            return not(args);
        } else if (operator == NG) {
            return ng(args);
        } else if (operator == LT || operator == LE || operator == GT || operator == GE || operator == EQ || operator == NEQ) {
            return execlogic(operator, args);
        } else if (operator == AND) {
            return and(args);

        } else if (operator == OR) {
            return or(args);
        }
        throw new Exception("不支持的操作符");
    }

    /**
     * Boolean.valueOf yields true only for the text "true" in any letter case, so any other value
     * string counts as false. Both operands are executed before either one is tested, so the right
     * side is always evaluated even when the left is false.
     */
    private static Constant and(Constant[] args) throws Exception {
        Constant left = args[1];
        Constant right = args[0];
        if(left.isRef()){
        	Reference ref = (Reference)left.getDatavalue();
        	left = ref.execute();
        }
        if(right.isRef()){
        	Reference ref = (Reference)right.getDatavalue();
        	right = ref.execute();
        }
        
        Boolean bleft = Boolean.valueOf(left.getValueString());
        if(!bleft.booleanValue()){
        	return new Constant(Data.DATA_TYPE_BOOLEAN, Boolean.valueOf(false));
        }
        
        Boolean bright = Boolean.valueOf(right.getValueString());
        if(!bright.booleanValue()){
        	return new Constant(Data.DATA_TYPE_BOOLEAN, Boolean.valueOf(false));
        }
        return new Constant(Data.DATA_TYPE_BOOLEAN, Boolean.valueOf(true));
    }

    /**
     * Mirrors and: both sides are executed first, then the first true value string decides the
     * result.
     */
    private static Constant or(Constant[] args) throws Exception {
        Constant left = args[1];
        Constant right = args[0];
        if(left.isRef()){
        	Reference ref = (Reference)left.getDatavalue();
        	left = ref.execute();
        }
        if(right.isRef()){
        	Reference ref = (Reference)right.getDatavalue();
        	right = ref.execute();
        }
        Boolean bleft = Boolean.valueOf(left.getValueString());
        if(bleft.booleanValue()){
        	return new Constant(Data.DATA_TYPE_BOOLEAN,Boolean.valueOf(true));
        }
        Boolean bright = Boolean.valueOf(right.getValueString());
        if(bright.booleanValue()){
        	return new Constant(Data.DATA_TYPE_BOOLEAN,Boolean.valueOf(true));
        }
        return new Constant(Data.DATA_TYPE_BOOLEAN, Boolean.valueOf(false));
    }

    private static Constant execlogic(Operator operator, Constant[] args) throws Exception {
    	Constant left = args[1];
        Constant right = args[0];
        if(left.isRef()){
        	Reference ref = (Reference)left.getDatavalue();
        	left = ref.execute();
        }
        if(right.isRef()){
        	Reference ref = (Reference)right.getDatavalue();
        	right = ref.execute();
        }
    	// Two strings compare as text; otherwise as BigDecimal, whose compareTo ignores scale, so
    	// 2.0 and 2 compare equal.
    	int i;
    	if(left.getDataType() == Data.DATA_TYPE_VARCHAR && right.getDataType() == Data.DATA_TYPE_VARCHAR){
    		i = Integer.signum(left.getValueString().compareTo(right.getValueString()));
    	}else{
    		BigDecimal b = DecimalHelper.toDec(left.getValueString());
    		BigDecimal b2 = DecimalHelper.toDec(right.getValueString());
    		i =b.compareTo(b2);
    	}
    	boolean bRet = false;
    	// Both branches give exactly -1, 0 or 1, because the string result goes through signum and
    	// BigDecimal.compareTo already returns those values. For example, 3 against 5 gives -1,
    	// which makes LT, LE and NEQ true.
    	switch (i) {
		case -1:
			bRet = (operator == LT || operator == LE || operator == NEQ);
			break;
		case 0:
			bRet = (operator == GE || operator == LE || operator == EQ);
			break;
		case 1:
			bRet = (operator == GT || operator == GE || operator == NEQ);
			break;
		default: // 基本不可能发生
			break;
		}
        return new Constant(Data.DATA_TYPE_BOOLEAN, Boolean.valueOf(bRet));
    }

    /**
     * Resolves the single operand if it is a Reference and returns a number built by
     * DecimalHelper.toNego from its value string.
     */
    private static Constant ng(Constant[] args) throws Exception {
        Constant data = args[0];
        if(data.isRef()){
        	Reference ref = (Reference)data.getDatavalue();
        	data = ref.execute();
        }
        return new Constant(Data.DATA_TYPE_NUMBER, DecimalHelper.toNego(data.getValueString()));
    }

    /**
     * Reads the operand through getJavaObject rather than getValueString. Only a value whose text
     * is "true", in any letter case, becomes false; everything else becomes true.
     */
    private static Constant not(Constant[] args) throws Exception {
        Constant data = args[0];
        if(data.isRef()){
        	Reference ref = (Reference)data.getDatavalue();
        	data = ref.execute();
        }
        boolean b = Boolean.valueOf(data.getJavaObject().toString()).booleanValue();
        return new Constant(Data.DATA_TYPE_BOOLEAN, Boolean.valueOf(!b));
    }

    private static Constant muti(Constant[] args) throws Exception {
        Constant left = args[1];
        Constant right = args[0];
        if(left.isRef()){
        	Reference ref = (Reference)left.getDatavalue();
        	left = ref.execute();
        }
        if(right.isRef()){
        	Reference ref = (Reference)right.getDatavalue();
        	right = ref.execute();
        }
        
        String s = left.getValueString();
        String r = right.getValueString();
       
        // Every DecimalHelper arithmetic call in this class gets the same third argument, 10. Each
        // result then passes through DecimalHelper.trimZero before it is wrapped as a number.
        String  result = DecimalHelper.multi(s,r,10);
        result = DecimalHelper.trimZero(result);
        return new Constant(Data.DATA_TYPE_NUMBER, result);
    }

    private static Constant div(Constant[] args) throws Exception {
        Constant left = args[1];
        Constant right = args[0];
        if(left.isRef()){
        	Reference ref = (Reference)left.getDatavalue();
        	left = ref.execute();
        }
        if(right.isRef()){
        	Reference ref = (Reference)right.getDatavalue();
        	right = ref.execute();
        }
        String s = left.getValueString();
        String r = right.getValueString();
        // The divisor is parsed before dividing, and compareTo ignores scale, so a zero written
        // with any scale, such as "0.00", is caught.
        BigDecimal d2 = DecimalHelper.toDec(r);
        // 除数为零时结果按 0 处理
        if(d2.compareTo(BigDecimal.ZERO) == 0){
        	// This zero result is an Integer, while the other results are strings.
        	return new Constant(Data.DATA_TYPE_NUMBER,Integer.valueOf(0));
        }
        String  result = DecimalHelper.divide(s, r,10);
        result = DecimalHelper.trimZero(result);
        return new Constant(Data.DATA_TYPE_NUMBER, result);
    }

    private static Constant mod(Constant[] args) throws Exception {
        Constant left = args[1];
        Constant right = args[0];
        if(left.isRef()){
        	Reference ref = (Reference)left.getDatavalue();
        	left = ref.execute();
        }
        if(right.isRef()){
        	Reference ref = (Reference)right.getDatavalue();
        	right = ref.execute();
        }
        // BigDecimal.remainder takes the sign of the dividend: -7 % 3 gives -1, and 7 % -3 gives
        // 1.
        BigDecimal d1 = DecimalHelper.toDec(left.getValueString());
        BigDecimal d2 = DecimalHelper.toDec(right.getValueString());
        // 除数为零时结果按 0 处理
        if(d2.compareTo(BigDecimal.ZERO) == 0){
        	return new Constant(Data.DATA_TYPE_NUMBER,Integer.valueOf(0));
        }
        // toPlainString writes no exponent, so a remainder of 1E+3 is rendered as 1000.
        String result = DecimalHelper.trimZero(d1.remainder(d2).toPlainString());
        return new Constant(Data.DATA_TYPE_NUMBER, result);
    }

    private static Constant minus(Constant[] args) throws Exception {
        Constant left = args[1];
        Constant right = args[0];
        if(left.isRef()){
        	Reference ref = (Reference)left.getDatavalue();
        	left = ref.execute();
        }
        if(right.isRef()){
        	Reference ref = (Reference)right.getDatavalue();
        	right = ref.execute();
        }
        String s = left.getValueString();
        String r = right.getValueString();
        String result = DecimalHelper.sub(s,r,10);
        result = DecimalHelper.trimZero(result);
        return new Constant(Data.DATA_TYPE_NUMBER, result);
    }
  
    private static Constant plus(Constant[] args) throws Exception {
        Constant left = args[1];
        Constant right = args[0];
        // Types are tested after references are executed, so a sub-expression's actual result type
        // decides between addition and concatenation.
        if(left.isRef()){
        	Reference ref = (Reference)left.getDatavalue();
        	left = ref.execute();
        }
        if(right.isRef()){
        	Reference ref = (Reference)right.getDatavalue();
        	right = ref.execute();
        }
        // Only two number operands are added arithmetically. Any other pair, such as text plus a
        // number, concatenates the two value strings into a text result.
        if (left.getDataType() == Data.DATA_TYPE_NUMBER && right.getDataType() == Data.DATA_TYPE_NUMBER) {   
        	String s = left.getValueString();
        	String r = right.getValueString();
        	String result = DecimalHelper.add(s,r,10);
        	result = DecimalHelper.trimZero(result);
        	return new Constant(Data.DATA_TYPE_NUMBER, result);  
        } else {
        	// 非数值相加时按字符串拼接
        	String s = left.getValueString();
        	String r = right.getValueString();
        	return new Constant(Data.DATA_TYPE_VARCHAR, s+r);
        }
    }
}
