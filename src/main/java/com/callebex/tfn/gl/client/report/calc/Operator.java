/*
 * Defines the expression operators as a fixed set of identity-compared singletons, each carrying
 * its symbol, a priority, an operand count (opType) and a result type code (retType). check runs
 * before evaluation: it validates operand count and operand types and returns a Constant that
 * carries only the result type. exec dispatches on identity to one private method per operator,
 * and each of those first executes any operand that is a Reference. In every binary method, index
 * 1 of the argument array is the left operand and index 0 is the right. getOperator finds an
 * operator by symbol by scanning OPERATORSET.
 */
package com.callebex.tfn.gl.client.report.calc;

import com.callebex.np.utils.DecimalHelper;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Operator {
    /**
     * Priorities step down from the unary operators (80) through multiplicative (70), additive
     * (60), relational (50) and equality (40) to AND (30) and OR (20).
     */
    public static final Operator NOT = new Operator("!", 80, 1, 3);
    /**
     * NG and MINUS share the symbol "-"; only NG is added to OPERATORSET, so getOperator("-")
     * yields NG.
     */
    public static final Operator NG = new Operator("-", 80, 1, 1);
    public static final Operator MUTI = new Operator("*", 70, 2, 1);
    public static final Operator DIV = new Operator("/", 70, 2, 1);
    public static final Operator MOD = new Operator("%", 70, 2, 1);
    public static final Operator PLUS = new Operator("+", 60, 2, 1);
    public static final Operator MINUS = new Operator("-", 60, 2, 1);
    public static Operator LT = new Operator("<", 50, 2, 3);
    public static Operator LE = new Operator("<=", 50, 2, 3);
    public static Operator GT = new Operator(">", 50, 2, 3);
    public static Operator GE = new Operator(">=", 50, 2, 3);
    public static Operator EQ = new Operator("==", 40, 2, 3);
    public static Operator NEQ = new Operator("!=", 40, 2, 3);
    public static Operator AND = new Operator("&&", 30, 2, 3);
    public static Operator OR = new Operator("||", 20, 2, 3);
    /**
     * Operator does not override equals or hashCode, so membership is by identity.
     */
    public static final Set<Operator> OPERATORSET = new HashSet<Operator>();
    private String name;
    private int priority;
    private int opType;
    private int retType;

    private Operator(String name, int priority, int opType, int retType) {
        this.name = name;
        this.priority = priority;
        this.opType = opType;
        this.retType = retType;
    }

    /**
     * Linear scan needing an exact, case-sensitive symbol match; an unknown or null name returns
     * null.
     */
    public static Operator getOperator(String name) {
        Iterator iterator = OPERATORSET.iterator();

        Operator op;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            op = (Operator)iterator.next();
        } while(!op.getName().equals(name));

        return op;
    }

    public Constant check(Data[] base, int startpos) throws Exception {
        // opType is the operand count, so for example a binary PLUS given one operand fails here;
        // startpos only locates the error in the message.
        if (base.length != this.opType) {
            throw new Exception("操作符参数个数不匹配" + this.getName() + " : " + startpos);
        } else if (NOT == this) {
            Data data = base[0];
            if (data.getDataType() != Data.DATA_TYPE_BOOLEAN) {
                throw new Exception("参数类型不匹配");
            }
        } else if (NG == this) {
            Data data = base[0];
            if (data.getDataType() != Data.DATA_TYPE_NUMBER) {
                throw new Exception("参数类型不匹配");
            }
        } else {
            if (this == MUTI || this == DIV || this == MOD || this == PLUS || this == MINUS) {
                Data right = base[0];
                Data left = base[1];
                // Passes when both operands are numbers, or for PLUS when either side is text or
                // boolean; for example "a"+1 passes, while 1*"a" throws.
                if ((left.getDataType() != Data.DATA_TYPE_NUMBER || right.getDataType() != Data.DATA_TYPE_NUMBER) && (this != PLUS || left.getDataType() != Data.DATA_TYPE_VARCHAR && right.getDataType() != Data.DATA_TYPE_VARCHAR && right.getDataType() != Data.DATA_TYPE_BOOLEAN && left.getDataType() != Data.DATA_TYPE_BOOLEAN)) {
                    throw new Exception("参数类型不匹配");
                }
            } else if (this != LT && this != LE && this != GT && this != GE && this != EQ && this != NEQ) {
                if (this == AND || this == OR) {
                    Data right = base[0];
                    Data left = base[1];
                    // AND and OR need both operands boolean.
                    if (left.getDataType() != Data.DATA_TYPE_BOOLEAN || right.getDataType() != left.getDataType()) {
                        throw new Exception("参数类型不匹配");
                    }
                }
            } else {
                Data right = base[0];
                Data left = base[1];
                // Comparisons need both operands numbers or both text; mixing a number with text
                // throws.
                if ((left.getDataType() != Data.DATA_TYPE_NUMBER || right.getDataType() != left.getDataType()) && (left.getDataType() != Data.DATA_TYPE_VARCHAR || right.getDataType() != left.getDataType())) {
                    throw new Exception("参数类型不匹配");
                }
            }
        }

        // The value is null because only the result type is known before evaluation; Reference
        // stores this type as its own.
        return new Constant(this.retType, null);
    }

    public String getName() {
        return this.name;
    }

    public int getPriority() {
        return this.priority;
    }

    public int getOpType() {
        return this.opType;
    }

    /**
     * Each case is matched by identity, so only the singleton fields above dispatch.
     */
    public static Constant exec(Operator operator, int startpos, Constant[] args) throws Exception {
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
        } else if (operator != LT && operator != LE && operator != GT && operator != GE && operator != EQ && operator != NEQ) {
            if (operator == AND) {
                return and(args);
            } else if (operator == OR) {
                return or(args);
            } else {
                throw new Exception("不支持的操作符");
            }
        } else {
            return execlogic(operator, args);
        }
    }

    private static Constant and(Constant[] args) throws Exception {
        Constant left = args[1];
        Constant right = args[0];
        // Both operands are executed before the left value is tested, so the right side is
        // evaluated even when the left is false.
        if (left.isRef()) {
            Reference ref = (Reference)left.getDatavalue();
            left = ref.execute();
        }

        if (right.isRef()) {
            Reference ref = (Reference)right.getDatavalue();
            right = ref.execute();
        }

        // Boolean.valueOf(String) is true only for "true" in any letter case; every other string,
        // including a number, counts as false.
        Boolean bleft = Boolean.valueOf(left.getValueString());
        if (!bleft) {
            return new Constant(Data.DATA_TYPE_BOOLEAN, Boolean.valueOf(false));
        } else {
            Boolean bright = Boolean.valueOf(right.getValueString());
            if (!bright) {
                return new Constant(Data.DATA_TYPE_BOOLEAN, Boolean.valueOf(false));
            } else {
                return new Constant(Data.DATA_TYPE_BOOLEAN, Boolean.valueOf(true));
            }
        }
    }

    private static Constant or(Constant[] args) throws Exception {
        Constant left = args[1];
        Constant right = args[0];
        if (left.isRef()) {
            Reference ref = (Reference)left.getDatavalue();
            left = ref.execute();
        }

        if (right.isRef()) {
            Reference ref = (Reference)right.getDatavalue();
            right = ref.execute();
        }

        // As in and, both sides are already evaluated; a left "true" makes the result true without
        // reading the right.
        Boolean bleft = Boolean.valueOf(left.getValueString());
        if (bleft) {
            return new Constant(Data.DATA_TYPE_BOOLEAN, Boolean.valueOf(true));
        } else {
            Boolean bright = Boolean.valueOf(right.getValueString());
            if (bright) {
                return new Constant(Data.DATA_TYPE_BOOLEAN, Boolean.valueOf(true));
            } else {
                return new Constant(Data.DATA_TYPE_BOOLEAN, Boolean.valueOf(false));
            }
        }
    }

    private static Constant execlogic(Operator operator, Constant[] args) throws Exception {
        Constant left = args[1];
        Constant right = args[0];
        if (left.isRef()) {
            Reference ref = (Reference)left.getDatavalue();
            left = ref.execute();
        }

        if (right.isRef()) {
            Reference ref = (Reference)right.getDatavalue();
            right = ref.execute();
        }

        // The comparison gives -1, 0 or 1, so the switch covers every outcome. For example,
        // 2 against 10 gives -1, making LT, LE and NEQ true.
        int i;
        // Text is compared lexicographically only when both sides are text; "10" against "9" as
        // text gives LT true, while as numbers it gives GT true.
        if (left.getDataType() == Data.DATA_TYPE_VARCHAR && right.getDataType() == Data.DATA_TYPE_VARCHAR) {
            // signum is needed because String.compareTo can return any negative or positive int,
            // not only -1 and 1.
            i = Integer.signum(left.getValueString().compareTo(right.getValueString()));
        } else {
            BigDecimal b = DecimalHelper.toDec(left.getValueString());
            BigDecimal b2 = DecimalHelper.toDec(right.getValueString());
            // BigDecimal.compareTo ignores scale, so 2.0 and 2 compare equal and EQ is true.
            i = b.compareTo(b2);
        }
        boolean bRet = false;

        switch(i) {
            case -1:
                bRet = operator == LT || operator == LE || operator == NEQ;
                break;
            case 0:
                bRet = operator == GE || operator == LE || operator == EQ;
                break;
            case 1:
                bRet = operator == GT || operator == GE || operator == NEQ;
        }

        return new Constant(Data.DATA_TYPE_BOOLEAN, Boolean.valueOf(bRet));
    }

    private static Constant ng(Constant[] args) throws Exception {
        Constant data = args[0];
        if (data.isRef()) {
            Reference ref = (Reference)data.getDatavalue();
            data = ref.execute();
        }

        return new Constant(Data.DATA_TYPE_NUMBER, DecimalHelper.toNego(data.getValueString()));
    }

    private static Constant not(Constant[] args) throws Exception {
        Constant data = args[0];
        if (data.isRef()) {
            Reference ref = (Reference)data.getDatavalue();
            data = ref.execute();
        }

        boolean b = Boolean.valueOf(data.getJavaObject().toString()).booleanValue();
        return new Constant(Data.DATA_TYPE_BOOLEAN, Boolean.valueOf(b));
    }

    private static Constant muti(Constant[] args) throws Exception {
        // The result is left minus right, so args {3, 5} mean 5 minus 3.
        Constant left = args[1];
        Constant right = args[0];
        if (left.isRef()) {
            Reference ref = (Reference)left.getDatavalue();
            left = ref.execute();
        }

        if (right.isRef()) {
            Reference ref = (Reference)right.getDatavalue();
            right = ref.execute();
        }

        String s = left.getValueString();
        String r = right.getValueString();
        String sss = DecimalHelper.multi(s, r, 10);
        sss = DecimalHelper.trimZero(sss);
        return new Constant(Data.DATA_TYPE_NUMBER, sss);
    }

    private static Constant div(Constant[] args) throws Exception {
        Constant left = args[1];
        Constant right = args[0];
        if (left.isRef()) {
            Reference ref = (Reference)left.getDatavalue();
            left = ref.execute();
        }

        if (right.isRef()) {
            Reference ref = (Reference)right.getDatavalue();
            right = ref.execute();
        }

        String s = left.getValueString();
        String r = right.getValueString();
        BigDecimal d2 = DecimalHelper.toDec(r);
        // division by zero yields 0
        if (d2.compareTo(BigDecimal.ZERO) == 0) {
            return new Constant(Data.DATA_TYPE_NUMBER, 0);
        } else {
            String sss = DecimalHelper.divide(s, r, 10);
            sss = DecimalHelper.trimZero(sss);
            return new Constant(Data.DATA_TYPE_NUMBER, sss);
        }
    }

    private static Constant mod(Constant[] args) throws Exception {
        Constant left = args[1];
        Constant right = args[0];
        if (left.isRef()) {
            Reference ref = (Reference)left.getDatavalue();
            left = ref.execute();
        }

        if (right.isRef()) {
            Reference ref = (Reference)right.getDatavalue();
            right = ref.execute();
        }

        BigDecimal d1 = DecimalHelper.toDec(left.getValueString());
        BigDecimal d2 = DecimalHelper.toDec(right.getValueString());
        // as in div, a zero divisor yields 0
        if (d2.compareTo(BigDecimal.ZERO) == 0) {
            return new Constant(Data.DATA_TYPE_NUMBER, 0);
        }
        // BigDecimal.remainder keeps the sign of the dividend, so -7 % 3 gives -1; toPlainString
        // keeps the result out of exponent notation.
        String sss = DecimalHelper.trimZero(d1.remainder(d2).toPlainString());
        return new Constant(Data.DATA_TYPE_NUMBER, sss);
    }

    private static Constant minus(Constant[] args) throws Exception {
        Constant left = args[1];
        Constant right = args[0];
        if (left.isRef()) {
            Reference ref = (Reference)left.getDatavalue();
            left = ref.execute();
        }

        if (right.isRef()) {
            Reference ref = (Reference)right.getDatavalue();
            right = ref.execute();
        }

        String s = left.getValueString();
        String r = right.getValueString();
        String sss = DecimalHelper.sub(s, r, 10);
        sss = DecimalHelper.trimZero(sss);
        return new Constant(Data.DATA_TYPE_NUMBER, sss);
    }

    private static Constant plus(Constant[] args) throws Exception {
        Constant left = args[1];
        Constant right = args[0];
        if (left.isRef()) {
            Reference ref = (Reference)left.getDatavalue();
            left = ref.execute();
        }

        if (right.isRef()) {
            Reference ref = (Reference)right.getDatavalue();
            right = ref.execute();
        }

        // Numeric addition happens only when both sides are numbers; any other accepted mix is
        // joined as text, so "a"+"b" gives "ab".
        if (left.getDataType() == Data.DATA_TYPE_NUMBER && right.getDataType() == Data.DATA_TYPE_NUMBER) {
            String s = left.getValueString();
            String r = right.getValueString();
            String sss = DecimalHelper.add(s, r, 10);
            sss = DecimalHelper.trimZero(sss);
            return new Constant(Data.DATA_TYPE_NUMBER, sss);
        } else {
            String s = left.getValueString();
            String r = right.getValueString();
            return new Constant(Data.DATA_TYPE_VARCHAR, s + r);
        }
    }

    static {
        // MINUS is the one operator field not registered here.
        OPERATORSET.add(NOT);
        OPERATORSET.add(NG);
        OPERATORSET.add(MUTI);
        OPERATORSET.add(DIV);
        OPERATORSET.add(MOD);
        OPERATORSET.add(PLUS);
        OPERATORSET.add(LT);
        OPERATORSET.add(LE);
        OPERATORSET.add(GT);
        OPERATORSET.add(GE);
        OPERATORSET.add(EQ);
        OPERATORSET.add(NEQ);
        OPERATORSET.add(AND);
        OPERATORSET.add(OR);
    }
}
