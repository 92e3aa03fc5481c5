/*
 * Feeds literal inputs to one ExpressionBuffer and one Calculator, which are made fresh for each
 * test method, and compares the outputs. tokenize feeds both toPostfix and evaluate. backspace and
 * insertToken work on StringBuilders that the helpers copy in and read back. Some cases rest on
 * buffer state: insertTokenCases sets lastAnswer first, and formatting checks how formatWithScale
 * rewrites it.
 */
package app.calc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the calculator screen rests on: tokens, postfix, radix, backspace, insertToken, formatting. */
@RunWith(RobolectricTestRunner.class)
public class CalcRulesTest {
    private final ExpressionBuffer buffer = new ExpressionBuffer();
    private final Calculator calculator = new Calculator();

    private String[] tokens(String expression) {
        return buffer.tokenize(expression);
    }

    @Test
    public void tokenizeSplitsNumbersWordsAndWrapsUnaryOperators() {
        assertArrayEquals(new String[]{"12", "+", "3", "*", "4"}, tokens("12+3*4"));
        assertArrayEquals(new String[]{"1E-5", "+", "1"}, tokens("1E-5+1"));
        assertArrayEquals(new String[]{"6", "AND", "3"}, tokens("6AND3"));
        assertArrayEquals(new String[]{"2", "<<", "1"}, tokens("2<<1"));
        // A leading minus, or one after an operator, becomes a bracketed subtraction from 0, so -5
        // stays a single operand under precedence. NOT is wrapped the same way.
        assertArrayEquals(new String[]{"(", "0", "-", "5", ")", "*", "2"}, tokens("-5*2"));
        assertArrayEquals(new String[]{"3", "*", "(", "0", "-", "2", ")"}, tokens("3*-2"));
        assertArrayEquals(new String[]{"(", "0", "NOT", "5", ")"}, tokens("NOT5"));
    }

    @Test
    public void postfixAndEvaluation() {
        // Left associativity: (8-3)-2 = 3, whereas grouping from the right would give 8-(3-2) = 7.
        assertEquals(Arrays.asList("8", "3", "-", "2", "-"), calculator.toPostfix(tokens("8-3-2")));
        assertEquals(Arrays.asList("12", "3", "4", "*", "+"), calculator.toPostfix(tokens("12+3*4")));
        assertEquals(Arrays.asList("2", "3", "4", "+", "*"), calculator.toPostfix(tokens("2*(3+4)")));
        assertEquals("3.0", calculator.evaluate(tokens("8-3-2")));
        // The expected value is 0.3, not the raw double sum 0.30000000000000004.
        assertEquals("0.3", calculator.evaluate(tokens("0.1+0.2")));
        assertEquals("-10.0", calculator.evaluate(tokens("-5*2")));
        // Bitwise results have no decimal part, unlike -10.0 above. 110 & 011 = 010 = 2, OR gives
        // 111 = 7, XOR gives 101 = 5, and NOT 5 is ~5 = -6.
        assertEquals("2", calculator.evaluate(tokens("6AND3")));
        assertEquals("7", calculator.evaluate(tokens("6OR3")));
        assertEquals("5", calculator.evaluate(tokens("6XOR3")));
        assertEquals("-6", calculator.evaluate(tokens("NOT5")));
        assertEquals("-4", calculator.evaluate(tokens("(0-8)>>1")));
        assertEquals(0.333333333333333, Calculator.divide(1, 3), 0);
    }

    @Test
    public void radixConversion() {
        // Non-negative results are zero-padded to a multiple of four digits: 3 is binary 11, shown
        // as 0011, and 255 is FF, shown as 00FF.
        assertEquals("0011", calculator.convertBase("3", 2, false));
        assertEquals("0010", calculator.convertBase("8", 8, false));
        assertEquals("00FF", calculator.convertBase("255", 16, false));
        // Negatives come out in two's complement, 32 bits wide, or 64 bits when the last argument
        // is true.
        assertEquals("FFFFFFFF", calculator.convertBase("-1", 16, false));
        assertEquals("FFFFFFFFFFFFFFFF", calculator.convertBase("-1", 16, true));
        // A fraction gives its float bit pattern. 1.5 has sign 0, biased exponent 127 and mantissa
        // .1, so 0 01111111 1000… reads as 0x3FC00000.
        assertEquals("3FC00000", calculator.convertBase("1.5", 16, false));
        // past int range the 32-bit conversion falls back to long
        assertEquals("0001" + "00000000000000000000000000000000", calculator.convertBase("4294967296", 2, false));
        assertEquals("7", calculator.convertBase("007", 10, false));
        assertEquals("0", calculator.convertBase("0", 2, false));
        assertEquals("err", calculator.convertBase("12a", 2, false));
        assertEquals("-1", calculator.convertBase("5", 7, false));
    }

    /**
     * Joins both buffers with | after backspace, so one assertion checks that display and
     * expression shrank in step.
     */
    private String backspace(String display, String expression) {
        StringBuilder d = new StringBuilder(display), e = new StringBuilder(expression);
        buffer.backspace(d, e);
        return d + "|" + e;
    }

    @Test
    public void backspaceKeepsDisplayAndExpressionInStep() {
        assertEquals("12+|12+", backspace("12+3", "12+3"));
        assertEquals("2|2", backspace("2π", "2*3.14159265358979323846"));
        assertEquals("50|50", backspace("50%", "50/100*"));
        assertEquals("|", backspace("lg(", "log10("));
        assertEquals("|", backspace("sin(", "Sin("));
        assertEquals("|", backspace("√(", "sqrt("));
        assertEquals("|", backspace("acot(", "atan(1/"));
        assertEquals("2|2", backspace("2cot(", "2*1/tan("));
        // Bitwise words carry spaces on the display but not in the expression, so the two strings
        // lose different numbers of characters.
        assertEquals("6 |6", backspace("6 AND ", "6AND"));
        assertEquals("3|3", backspace("3 XOR", "3XOR"));
        assertEquals("1|1", backspace("1 << ", "1<<"));
        assertEquals("|", backspace("", ""));
    }

    private String insert(String expression, String token) {
        StringBuilder e = new StringBuilder(expression);
        boolean shown = buffer.insertToken(e, token);
        return e + (shown ? "|true" : "");
    }

    @Test
    public void insertTokenCases() {
        // lastAnswer seeds an expression that starts with an operator, as the empty-input cases
        // show with 7.
        buffer.lastAnswer = "7";
        assertEquals("5-", insert("5-", "-"));
        assertEquals("7-", insert("", "-"));
        assertEquals("1.5", insert("1.5", "."));
        assertEquals("1.5+2.", insert("1.5+2", "."));
        assertEquals("(", insert("", "()"));
        // The () key opens a bracket on empty input, closes an open one after a number, and leaves
        // a bare number alone.
        assertEquals("(2)|true", insert("(2", "()"));
        assertEquals("2", insert("2", "()"));
        assertEquals("5*", insert("5+", "*"));
        assertEquals("7*", insert("", "*"));
        assertEquals("(2)|true", insert("(2)", "3"));
        assertEquals("2*3.14159265358979323846", insert("2", "3.14159265358979323846"));
        assertEquals("5OR", insert("5AND", "OR"));
        assertEquals("7AND", insert("", "AND"));
        assertEquals("5", insert("5", "NOT"));
        // = closes open brackets, drops a trailing arithmetic operator, completes 5. to 5.0, and
        // gives a trailing bitwise word the operand 0.
        assertEquals("(2+3)", insert("(2+3", "="));
        assertEquals("5", insert("5+", "="));
        assertEquals("5.0", insert("5.=", "="));
        assertEquals("6AND0", insert("6AND", "="));
        assertTrue(buffer.canTakeOperator("3*"));
        assertFalse(buffer.canTakeOperator("3"));
    }

    @Test
    public void formatting() {
        // formatWithScale rounds to the given decimals and drops .0 for display, but lastAnswer
        // keeps the unrounded digits. A negative scale leaves the text as given, and Infinity
        // resets lastAnswer to 0.
        assertEquals("4", buffer.formatWithScale("4.0", 11));
        assertEquals("4", buffer.lastAnswer);
        assertEquals("0.12345678902", buffer.formatWithScale("0.123456789015", 11));
        assertEquals("0.123456789015", buffer.lastAnswer);
        assertEquals("3.14159", buffer.formatWithScale("3.14159", -1));
        assertEquals("∞", buffer.formatWithScale("Infinity", 11));
        assertEquals("0", buffer.lastAnswer);
        assertEquals("0.33333333333", buffer.formatValue("0.333333333333333"));
        assertEquals("1,234,567.891", ExpressionBuffer.formatGrouped("1234567.891", ",", RuntimeEnvironment.getApplication()));
        assertEquals("-1,234", ExpressionBuffer.formatGrouped("-1234", ",", RuntimeEnvironment.getApplication()));
        assertEquals("123 4567.891", ExpressionBuffer.groupByFour("1234567.891", " "));
        assertEquals("六五", ExpressionBuffer.toChineseNumerals("65").replace('陆', '六'));
        assertEquals("壹佰贰拾叁", ExpressionBuffer.toChineseText("123"));
        // Values with a zero integer part, such as -0.5, and ∞ come back unchanged.
        assertEquals("负壹拾贰点五", ExpressionBuffer.toChineseText("-12.5"));
        assertEquals("-0.5", ExpressionBuffer.toChineseText("-0.5"));
        assertEquals("∞", ExpressionBuffer.toChineseText("∞"));
    }

    @Test
    public void chineseCapitalAmounts() {
        assertEquals("壹佰贰拾叁元肆角伍分", AmountConverter.convert("123.45"));
        assertEquals("壹佰贰拾叁元整", AmountConverter.convert("123.00"));
        assertEquals("零元整", AmountConverter.convert("0.00"));
        assertEquals("伍分", AmountConverter.convert("0.05"));
        assertEquals("壹佰元零伍分", AmountConverter.convert("100.05"));
        assertEquals("壹仟零伍元整", AmountConverter.convert("1005"));
        assertEquals("壹拾万零伍佰元整", AmountConverter.convert("100500"));
        assertEquals("壹仟零壹万元整", AmountConverter.convert("10010000"));
        assertEquals("壹亿零壹元整", AmountConverter.convert("100000001"));
        assertEquals("壹万亿元整", AmountConverter.convert("1000000000000"));
        assertEquals("err", AmountConverter.convert("1.2.3"));
        assertEquals("err", AmountConverter.convert("12345678901234567"));
        // formatAmount writes 负 for a minus and refuses 14 integer digits, short of
        // AmountConverter's 16.
        assertEquals("负壹拾贰元伍角", calculator.formatAmount("-12.5"));
        assertEquals("err", calculator.formatAmount("10000000000000"));
    }
}
