/*
 * Evaluates tokenized expressions, converts numbers between bases and prepares money amounts for
 * AmountConverter. evaluate passes the token array to toPostfix, which reorders it with an
 * operator stack ranked by precedence. It then walks the postfix list with a stack of string
 * operands, and isOperator and isLogicalOp decide whether each operator runs on doubles or bitwise
 * on longs. convertBase calls itself to turn fractional input into IEEE bit patterns, and its base
 * 2, 8 and 16 results go through padToNibble.
 */
package app.calc;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.regex.Pattern;

public class Calculator {
    /**
     * Both values go through Double.toString so the BigDecimals hold the short decimal text rather
     * than the exact binary expansion; the quotient keeps 15 places rounded half up, e.g.
     * divide(1, 3) gives 0.333333333333333, and a zero divisor makes BigDecimal.divide throw
     * ArithmeticException.
     */
    public static double divide(double v1,double v2) {
        BigDecimal bigDecimal1 = new BigDecimal(Double.toString(v1));
        BigDecimal bigDecimal2 = new BigDecimal(Double.toString(v2));
        return bigDecimal1.divide(bigDecimal2, 15, RoundingMode.HALF_UP).doubleValue();
    }
    /**
     * Each operator pops the right operand first, then the left, and pushes its result back as
     * text, e.g. tokens 3 + 4 * 2 become postfix 3 4 2 * +, giving "8.0" and then "11.0"; too few
     * operands makes Stack.pop throw EmptyStackException.
     */
    public String evaluate(String[] expression){
        Stack<String> stack = new Stack<>();
        List<String> postfix = toPostfix(expression);
        for (int i = 0;i < postfix.size();++i){
            // Any token outside the ten operators counts as a number, since toPostfix has already
            // dropped the parentheses.
            if (!isOperator(postfix.get(i)) && !isLogicalOp(postfix.get(i))){
                stack.push(postfix.get(i));
                continue;
            }
            String result = "0";
            if (isOperator(postfix.get(i)) && !isLogicalOp(postfix.get(i))){
                double operand2 = Double.parseDouble(stack.pop());
                double operand1 = Double.parseDouble(stack.pop());
                // Addition and subtraction use BigDecimal built from Double.toString, so 0.1 + 0.2
                // yields 0.3; multiplication and division use plain double arithmetic.
                BigDecimal right = new BigDecimal(Double.toString(operand2));
                BigDecimal left = new BigDecimal(Double.toString(operand1));
                double num = -1;
                switch (postfix.get(i)){
                    case "+":
                        num = left.add(right).doubleValue();
                        break;
                    case "-":
                        num = left.subtract(right).doubleValue();
                        break;
                    case "*":
                        num = operand1 * operand2;
                        break;
                    case "/":
                        num = operand1 / operand2;
                    default:
                        break;
                }
                result = String.valueOf(num);
                stack.push(result);
            }
            if (isLogicalOp(postfix.get(i))) {
                // Bitwise operators truncate both operands toward zero with a long cast, so "5.9"
                // AND "3" computes 5 & 3 = 1, and the result is pushed without a decimal part.
                long operand2 = (long) Double.parseDouble(stack.pop());
                long operand1 = (long) Double.parseDouble(stack.pop());
                long res = -1;
                switch (postfix.get(i)){
                    case "AND":
                        res = operand1 & operand2;
                        break;
                    case "OR":
                        res = operand1 | operand2;
                        break;
                    case "XOR":
                        res = operand1 ^ operand2;
                        break;
                    case "NOT":
                        res = ~(operand2);
                        break;
                    case "<<":
                        res = operand1 << operand2;
                        break;
                    case ">>":
                        res = operand1 >> operand2;
                }
                result = String.valueOf(res);
                stack.push(result);
            }
        }
        return  stack.pop();
    }
    /**
     * With unit16 false it tries int and float first and falls back to long and double when
     * parsing throws; with unit16 true it uses the 64-bit types from the start, and a null unit16
     * throws on unboxing.
     */
    public final String convertBase(String operand,int base,Boolean unit16){
        if (!Pattern.matches("^[0-9.-]*$",operand)){
            return "err";
        }
        if (!unit16){
            try {
                switch (base){
                    case 2:
                        // A value with a dot is replaced by the decimal text of its float bit
                        // pattern and converted again, e.g. "1.5" becomes 1069547520, shown in hex
                        // as "3FC00000"; negative integers come out in 32-bit two's complement.
                        return padToNibble(Pattern.matches(".*[.].*",operand)?this.convertBase(String.valueOf(Float.floatToIntBits(Float.parseFloat(operand))),2,false):Integer.toBinaryString(Integer.parseInt(operand)));

                    case 8:
                        return padToNibble(Pattern.matches(".*[.].*",operand)?this.convertBase(String.valueOf(Float.floatToIntBits(Float.parseFloat(operand))),8,false):Integer.toOctalString(Integer.parseInt(operand)));

                    case 10:
                        // Base 10 only trims leading zeros and restores one zero before a leading
                        // dot, e.g. "000.25" becomes "0.25" while "0" stays "0".
                        while(operand.startsWith("0") && operand.length() > 1) {
                            operand = operand.substring(1);
                        }

                        if (operand.startsWith(".") & operand.length() > 1) {
                            operand = (new StringBuilder(operand)).insert(0, "0").toString();
                        }
                        return operand;
                    case 16:
                        return padToNibble(Pattern.matches(".*[.].*",operand)?this.convertBase(String.valueOf(Float.floatToIntBits(Float.parseFloat(operand))),16,false):Integer.toHexString(Integer.parseInt(operand)).toUpperCase());
                    default:
                        return "-1";
                }
            } catch (Exception e) {
                // the 32-bit conversion failed, retry with 64-bit types
                if (base == 2){
                    // Reached when int parsing overflows, e.g. "3000000000" in base 16 is printed
                    // from a long as "B2D05E00"; malformed text such as "1-2" throws again here
                    // and the exception leaves the method.
                    return padToNibble(Pattern.matches(".*[.].*",operand)?this.convertBase(String.valueOf(Double.doubleToLongBits(Double.parseDouble(operand))),2,false):Long.toBinaryString(Long.parseLong(operand)));
                }
                if (base == 8){
                    return padToNibble(Pattern.matches(".*[.].*",operand)?this.convertBase(String.valueOf(Double.doubleToLongBits(Double.parseDouble(operand))),8,false):Long.toOctalString(Long.parseLong(operand)));
                }
                if (base == 16){
                    return padToNibble(Pattern.matches(".*[.].*",operand)?this.convertBase(String.valueOf(Double.doubleToLongBits(Double.parseDouble(operand))),16,false):Long.toHexString(Long.parseLong(operand)).toUpperCase());
                }
                return "-1";
            }
        }else {
            switch (base){
                case 2:
                    return padToNibble(Pattern.matches(".*[.].*",operand)?this.convertBase(String.valueOf(Double.doubleToLongBits(Double.parseDouble(operand))),2,true):Long.toBinaryString(Long.parseLong(operand)));

                case 8:
                    return padToNibble(Pattern.matches(".*[.].*",operand)?this.convertBase(String.valueOf(Double.doubleToLongBits(Double.parseDouble(operand))),8,true):Long.toOctalString(Long.parseLong(operand)));

                case 10:
                    while(operand.startsWith("0") && operand.length() > 1) {
                        operand = operand.substring(1);
                    }
                    return operand.startsWith(".") & operand.length() > 1
                            ? (new StringBuilder(operand)).insert(0, "0").toString() : operand;
                case 16:
                    return padToNibble(Pattern.matches(".*[.].*",operand)?this.convertBase(String.valueOf(Double.doubleToLongBits(Double.parseDouble(operand))),16,true):Long.toHexString(Long.parseLong(operand)).toUpperCase());
                default:
                    return "-1";
            }
        }
    }
    /**
     * Operands go straight to the output, while operators wait on the stack until one of lower
     * precedence arrives or a group closes; equal precedence pops first, so 8 - 3 - 2 becomes 8 3
     * - 2 - and evaluates left to right.
     */
    public List<String> toPostfix(String[] expression){
        Stack<String> stack = new Stack<>();
        List<String> postfix = new ArrayList<>();
        for (String s : expression){
            if (!isOperator(s) && !s.equals("(") && !s.equals(")")) {
                postfix.add(s);
                continue;
            }
            if (!s.equals("(")) {
                if (isOperator(s)) {
                    // s never changes inside this loop, so it ends only through the break once the
                    // top is empty, "(" or of lower precedence; NOT, at precedence -1, therefore
                    // pops every operator down to the nearest "(".
                    while (isOperator(s)) {
                        if (stack.empty() || stack.peek().equals("(")
                                || precedence(stack.peek()) < precedence(s)) {
                            stack.push(s);
                            break;
                        } else {
                            postfix.add(stack.pop());
                        }
                    }

                    continue;

                }
                if (s.equals(")")) {
                    // A ")" with no matching "(" reaches peek on an empty stack, which throws
                    // EmptyStackException.
                    while(!stack.peek().equals("(")) {
                        postfix.add(stack.pop());
                    }
                    stack.pop();
                    continue;
                }
            }
            stack.push(s);
        }

        while(!stack.empty()){
            postfix.add(stack.pop());
        }
        return postfix;
    }

    public final boolean isOperator(String op){
        return op.equals("-") || op.equals("+") || op.equals("*") || op.equals("/") || op.equals("NOT") || op.equals("AND") || op.equals("OR") || op.equals("XOR") || op.equals(">>") || op.equals("<<");
    }
    public final boolean isLogicalOp(String op){
        return op.equals("NOT") || op.equals("AND") || op.equals("OR") || op.equals("XOR") || op.equals(">>") || op.equals("<<");
    }
    /**
     * Bitwise binary operators bind loosest, then + and -, then * and /; any other token,
     * including NOT and "(", gets -1.
     */
    public final int precedence(String op) {
        switch (op){
            case "AND":
            case "OR":
            case "XOR":
            case "<<":
            case ">>":
                return 0;
            case "+":
            case "-":
                return 1;
            case "*":
            case "/":
                return 2;
            default:
                return -1;
        }
    }
    /**
     * Left-pads with '0' until the length is a multiple of four, e.g. "101" becomes "0101" and hex
     * "FF" becomes "00FF"; a lone "0" returns unpadded and an empty string stays empty.
     */
    public final String padToNibble(String operand){
        while (operand.length() % 4 != 0){
            if (operand.length() == 1 && operand.endsWith("0")){
                break;
            }
            operand = new StringBuilder(operand).insert(0,"0").toString();
        }
        return operand;
    }
    /**
     * Works in rounded cents. Anything beyond 999999999999999 cents, either sign, returns "err".
     * Negative input has its first character dropped, is formatted to two decimals (for example
     * "-12.5" becomes "12.50"), and gets the 负 prefix.
     */
    public String formatAmount(String dec) {
        DecimalFormat formatNumber = new DecimalFormat("0.00");
        double num = Double.parseDouble(dec);
        // Whole cents serve only the range and sign checks, while the text passed on is re-parsed
        // from dec, so "-0.001" rounds to 0 cents and takes the non-negative branch.
        long longNum = Math.round(num*100.0);
        if (longNum > 999999999999999L || longNum < -999999999999999L){
            return "err";
        }

        if (longNum<0) {
            String newNum;
            newNum = formatNumber.format(Double.parseDouble(dec.substring(1)));
            return "负" + AmountConverter.convert(newNum);
        }
        String newNum;
        newNum = formatNumber.format(Double.parseDouble(dec));
        return AmountConverter.convert(newNum);
    }
}
