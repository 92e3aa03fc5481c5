/*
 * Edits, tokenizes and formats a calculator's input, which the caller keeps as an expression
 * string and a display string. insertToken applies one key press to the expression, tidying
 * trailing operators, dots and parentheses and adding implicit multiplication before constants.
 * backspace removes the last display item together with the matching, often longer, expression
 * text. tokenize cuts an expression into number, word and symbol tokens and wraps a unary minus or
 * NOT as "(0 op x)". formatWithScale rounds a result for showing and stores lastAnswer, which
 * insertToken places in front of an operator typed into an empty expression. The static helpers
 * group digits with a separator and spell numbers in Chinese.
 */
package app.calc;

import android.content.Context;
import android.util.Log;

import c.b.k.AppHelpers;

import com.example.simplecalculate.MainActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * lastAnswer is the only state; the expression and display builders belong to the caller and are
 * edited in place.
 */
public class ExpressionBuffer {
    /**
     * "0" also acts as "no answer": the "-" key prefixes only a non-"0" value, and canTakeOperator
     * accepts an empty expression only while this is "0". formatWithScale and setLastAnswer
     * overwrite it.
     */
    public String lastAnswer = "0";

    /**
     * Maps each ASCII digit to its Chinese numeral, so "305" gives "三零五". Any string holding
     * another character, such as a sign or dot, comes back unchanged, and an empty string returns
     * empty.
     */
    public static String toChineseNumerals(String string) {
        if (!string.matches("^[0-9]*$")) {
            return string;
        }
        string = string.replace('0', '零').replace('1', '一');
        string = string.replace('2', '二').replace('3', '三');
        string = string.replace('4', '四').replace('5', '五');
        string = string.replace('6', '六').replace('7', '七');
        string = string.replace('8', '八').replace('9', '九');
        return string;
    }

    /**
     * The integer part goes to AmountConverter.convert with ".00" appended, and the last two
     * characters of its result are dropped. Any fraction is read digit by digit after "点", so
     * "12.05" gives the converted "12" followed by "点零五".
     */
    public static String toChineseText(String string) {
        try {
            if (string.matches(".*[E].*")) {
                return string;
            }
            boolean negative = string.startsWith("-");
            if (negative) {
                string = string.substring(1);
            }
            String value;
            if (string.matches(".*[.].*")) {
                String[] temp = string.split("[.]", 2);
                // An integer part over 15 digits, or one equal to zero as in "0.5", is returned as
                // digits with its sign restored.
                if (temp[0].length() > 15 || Double.parseDouble(temp[0]) == 0) {
                    return negative ? "-" + string : string;
                }
                value = AmountConverter.convert(temp[0] + ".00");
                value = value.substring(0, value.length() - 2);
                value += "点" + toChineseNumerals(temp[1]);
            } else {
                value = AmountConverter.convert(string + ".00");
                // An "err" result from the converter keeps the plain digits.
                if (value.equals("err")) {
                    value = string;
                } else {
                    value = value.substring(0, value.length() - 2);
                }
            }
            if (negative) {
                value = "负" + value;
            }
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(" ExpressionTransition", "数字转文字发送错误");
            return string;
        }
    }

    /**
     * Only one trailing character is removed when the string ends with colors, so a separator
     * longer than one character loses just its last character here.
     */
    public static String stripAndReverse(String string, String colors) {
        StringBuilder strBd;
        if (string.endsWith(colors)) {
            strBd = new StringBuilder(string.substring(0, string.length() - 1));
        } else {
            strBd = new StringBuilder(string);
        }
        return strBd.reverse().toString();
    }

    /**
     * Reversing lets the regex count groups from the decimal point leftwards. With "-123456789"
     * and ",", the reversed "987654321" becomes "9876,5432,1", reversing back gives "1,2345,6789",
     * and then "-" is restored.
     */
    public static String groupByFour(String string, String colors) {
        boolean negative = Pattern.matches("^-.*", string);
        if (negative) {
            string = string.substring(1);
        }
        string = stripAndReverse(string, colors);
        if (Pattern.matches(".*[.].*", string)) {
            // In the reversed text the part before the first '.' is the fraction, and temp[1] is
            // the integer part, so only integer digits get separators. "12345.67" reverses to
            // "76.54321", temp[1] "54321" becomes "5432,1", and the result is "1,2345.67".
            String[] temp = string.split("[.]", 2);
            temp[1] = temp[1].replaceAll("(.{4})", "$1" + colors);
            string = temp[0] + "." + temp[1];
        } else {
            string = string.replaceAll("(.{4})", "$1" + colors);
        }
        // A separator added after a final full group, as with eight integer digits, ends the
        // string here and is removed before the last reverse.
        string = stripAndReverse(string, colors);
        if (negative) {
            string = "-" + string;
        }
        return string;
    }

    /**
     * Uses the same reverse, insert and reverse steps as groupByFour. With three-digit groups,
     * "1234567.5" reverses to "5.7654321", the integer part becomes "765,432,1", and the result is
     * "1,234,567.5".
     */
    public static String formatGrouped(String string, String colors, Context context) {
        boolean negative = Pattern.matches("^-.*", string);
        if (negative) {
            string = string.substring(1);
        }
        string = stripAndReverse(string, colors);
        if (Pattern.matches(".*[.].*", string)) {
            String[] temp = string.split("[.]", 2);
            // Groups are three digits; when intervalEnabled is false and the language is Chinese
            // they are four.
            if (CalcSettings.intervalEnabled) {
                temp[1] = temp[1].replaceAll("(.{3})", "$1" + colors);
            } else if (AppHelpers.isChinese(context)) {
                temp[1] = temp[1].replaceAll("(.{4})", "$1" + colors);
            } else {
                temp[1] = temp[1].replaceAll("(.{3})", "$1" + colors);
            }
            string = temp[0] + "." + temp[1];
        } else {
            if (CalcSettings.intervalEnabled) {
                string = string.replaceAll("(.{3})", "$1" + colors);
            } else if (AppHelpers.isChinese(context)) {
                string = string.replaceAll("(.{4})", "$1" + colors);
            } else {
                string = string.replaceAll("(.{3})", "$1" + colors);
            }
        }
        string = stripAndReverse(string, colors);
        if (negative) {
            string = "-" + string;
        }
        return string;
    }

    /**
     * An empty string gives false.
     */
    public final boolean endsWithDigit(final String expr) {
        return Pattern.matches(".*[0-9]$", expr);
    }

    /**
     * "(" counts as an operator here, so insertToken's default case strips a trailing "(" and its
     * "=" case deletes one.
     */
    public final boolean endsWithOperator(final String expr) {
        return expr.endsWith("-") || expr.endsWith("+")
                || expr.endsWith("×") || expr.endsWith("÷")
                || expr.endsWith("*") || expr.endsWith("/")
                || expr.endsWith("(");
    }

    /**
     * True when the expression ends with "-", "*", "/" or "(", or is empty while lastAnswer is
     * still "0". Endings of "+", "×" or "÷" give false.
     */
    public boolean canTakeOperator(String expression) {
        boolean a = expression.endsWith("-");
        boolean b = (expression.length() == 0) && lastAnswer.equals("0");
        boolean c = expression.endsWith("*");
        boolean d = expression.endsWith("/");
        boolean e = expression.endsWith("(");
        return a || b || c || d || e;
    }

    /**
     * Scans once, building a run in buffer and flushing it as a token when the kind of character
     * changes. Other symbols become one-character tokens, so "12+3E-2" gives "12", "+", "3E-2".
     */
    public String[] tokenize(String expression) {
        char[] chars = expression.toCharArray();
        List<String> exp = new ArrayList<String>();
        StringBuilder buffer = new StringBuilder();
        int i;
        for (i = 0; i < chars.length; i++) {
            if (Character.isDigit(chars[i]) || chars[i] == MainActivity.DOT || chars[i] == 'E') {
                // A digit continues the run only when the buffer ends in a digit, 'E', '.', or the
                // '-' after an 'E'. After letters or shift signs it starts a new token.
                if (buffer.length() > 0 && !Pattern.matches(".*[-E.0-9]$", buffer.toString())) {
                    exp.add(buffer.toString());
                    buffer.delete(0, buffer.length());
                }
                buffer.append(chars[i]);
                // A number run that reaches the end of the input is added here, since no flush
                // follows the loop.
                if (i == chars.length - 1 && buffer.length() > 0) {
                    exp.add(buffer.toString());
                    buffer.delete(0, buffer.length());
                }
            } else if (Character.isLowerCase(chars[i]) || Character.isUpperCase(chars[i]) && chars[i] != 'E') {
                // A whole operator word or shift is flushed too, so "5ANDNOT3" gives AND and NOT.
                if (buffer.length() > 0 && (endsWithDigit(buffer.toString())
                        || Pattern.matches("AND|X?OR|NOT|<<|>>", buffer))) {
                    exp.add(buffer.toString());
                    buffer.delete(0, buffer.length());
                }
                buffer.append(chars[i]);
            } else if (chars[i] == '>' || chars[i] == '<') {
                // '<' and '>' end a number but join each other, so "<<" and ">>" each form one
                // token.
                if (buffer.length() > 0 && endsWithDigit(buffer.toString())) {
                    exp.add(buffer.toString());
                    buffer.delete(0, buffer.length());
                }
                buffer.append(chars[i]);
            } else {
                if (buffer.length() > 0) {
                    // A '-' right after 'E' is the exponent sign and stays inside the number.
                    if (buffer.toString().endsWith("E") && chars[i] == '-') {
                        buffer.append(chars[i]);
                    } else {
                        exp.add(buffer.toString());
                        buffer.delete(0, buffer.length());
                        exp.add(String.valueOf(chars[i]));
                    }
                } else {
                    exp.add(String.valueOf(chars[i]));
                }
            }
        }
        // Insertions go into a copy, so exp keeps its original indexes. offset turns an exp index
        // into its position in updatedExp and grows by three for each wrap already made.
        List<String> updatedExp = new LinkedList<String>(exp);

        // Wrap a leading unary minus or NOT with its operand as "(0 op x)"
        int offset = 0;
        for (i = 0; i < exp.size(); i++) {
            // A minus is unary when it comes first or follows a token ending in '-', 'D', 'T',
            // 'R', '(', '+', '/' or '*', which covers AND, NOT, OR and XOR. The ")" lands after
            // the single next token, so "5", "*", "-", "3" becomes "5", "*", "(", "0", "-", "3",
            // ")".
            if (exp.get(i).equals("-") &&
                    (i == 0 || Pattern.matches(".*[-DTR(+/*]$", exp.get(i - 1)))) {
                updatedExp.add(i + offset, "0");
                updatedExp.add(i + offset, "(");
                updatedExp.add((i + offset) + 4, ")");
                offset += 3;
            }
        }
        offset = 0;
        for (i = 0; i < exp.size(); i++) {
            // A minus wrapped above also moves this position three further.
            if (exp.get(i).equals("-") &&
                    (i == 0 || Pattern.matches(".*[-DTR(+/*]$", exp.get(i - 1)))) {
                offset += 3;
            }
            // NOT is wrapped the same way, so "NOT", "5" becomes "(", "0", "NOT", "5", ")".
            if (exp.get(i).equals("NOT") &&
                    (i == 0 || Pattern.matches(".*[-DTR(+/*]$", exp.get(i - 1)))) {
                updatedExp.add(i + offset, "0");
                updatedExp.add(i + offset, "(");
                updatedExp.add((i + offset) + 4, ")");
                offset += 3;
            }
        }
        String[] expArray = new String[updatedExp.size()];
        updatedExp.toArray(expArray);
        return expArray;
    }

    /**
     * Insert character in StringBuilder
     */
    public boolean insertToken(StringBuilder stringExpression, String stringDisplay) {
        // Returns true only when a digit, constant or function key follows ")", "e", "π" or "!"
        // (nothing is appended), when "." follows ")", or when "()" appends a closing parenthesis.
        boolean useAnswer = false;
        // chars is taken after this removal, so every case sees the expression without the
        // trailing "=".
        if (stringExpression.toString().endsWith("=")) {
            stringExpression.deleteCharAt(stringExpression.length() - 1);
        }
        char[] chars = stringExpression.toString().toCharArray();
        switch (stringDisplay) {
            case "0":
            case "1":
            case "2":
            case "3":
            case "4":
            case "5":
            case "6":
            case "7":
            case "8":
            case "9":
            case "e":
            case "e^(":
            case "π":
            case "sin(":
            case "cos(":
            case "tan(":
            case "cot(":
            case "asin(":
            case "acos(":
            case "atan(":
            case "acot(":
            case "atan(1/":
            case "Asin(":
            case "Acos(":
            case "Atan(":
            case "Atan(1/":
            case "Sin(":
            case "Cos(":
            case "Cot(":
            case "Tan(":
            case "lg(":
            case "log10(":
            case "ln(":
            case "log(":
            case "sqrt(":
            case "√(":
                if (stringExpression.toString().endsWith(")") ||
                        stringExpression.toString().endsWith("e") ||
                        stringExpression.toString().endsWith("π") ||
                        stringExpression.toString().endsWith("!")) {
                    useAnswer = true;
                } else {
                    stringExpression.append(stringDisplay);
                }
                break;
            case "-":
                // A second minus replaces the first, leaving the text as it was, so "--" never
                // forms.
                if (stringExpression.toString().endsWith("-")) {
                    stringExpression.deleteCharAt(stringExpression.length() - 1);
                    stringExpression.append(stringDisplay);
                } else if (stringExpression.length() == 0 && !lastAnswer.equals("0")) {
                    stringExpression.append(lastAnswer);
                    stringExpression.append(stringDisplay);
                } else {
                    stringExpression.append(stringDisplay);
                }
                break;
            case ".":
                if (stringExpression.toString().endsWith(")")) {
                    useAnswer = true;
                    break;
                }
                // lIndex records whether the number being typed already has a dot. A dot sets it,
                // and an operator, '^' or a later opening parenthesis clears it. "3.1" keeps it
                // set, so no dot is added, while "1.5+2" clears it and gives "1.5+2.".
                boolean lIndex = false;
                int lResult = 0;
                for (int i = 0; i < chars.length; i++) {
                    if (chars[i] == MainActivity.DOT) {
                        lIndex = true;
                        lResult = i;
                    } else if (chars[i] == MainActivity.PLUS || chars[i] == MainActivity.MINUS || chars[i] == MainActivity.STAR
                            || chars[i] == MainActivity.SLASH || chars[i] == MainActivity.DIVIDE_SIGN || chars[i] == MainActivity.TIMES_SIGN) {
                        lIndex = false;
                    } else if (chars[i] == '^') {
                        lIndex = false;
                    } else if (chars[i] == MainActivity.OPEN_PAREN && lResult < i) {
                        lIndex = false;
                    }
                }
                if (!lIndex) {
                    stringExpression.append(stringDisplay);
                }
                break;
            case "()":
                // Ends as opening minus closing parentheses, the number still unclosed.
                int leftParCount = 0;
                for (Character character : chars) {
                    if (character == MainActivity.OPEN_PAREN) {
                        leftParCount++;
                    }
                    if (character == MainActivity.CLOSE_PAREN) {
                        leftParCount--;
                    }
                }
                // After nothing or an operator the key opens a parenthesis. After an operand it
                // closes one only if one is unclosed, and otherwise changes nothing.
                if (stringExpression.length() == 0 || endsWithOperator(stringExpression.toString())) {
                    stringExpression.append("(");
                } else if (Character.isDigit(chars[chars.length - 1]) ||
                        stringExpression.toString().endsWith("e") ||
                        stringExpression.toString().endsWith("π") ||
                        stringExpression.toString().endsWith(")") ||
                        stringExpression.toString().endsWith("!")) {
                    if (leftParCount > 0) {
                        stringExpression.append(")");
                        useAnswer = true;
                    }
                }
                break;
            case "2.71828182845904523536":
            case "3.14159265358979323846":
            case "10^(":
            case "2.71828182845904523536^(":
            case "1/tan(":
                // Following an operand, these get an implicit "*", so "2" and the π value give
                // "2*3.14159265358979323846".
                if (stringExpression.length() > 0 && !endsWithOperator(stringExpression.toString())) {
                    stringExpression.append("*");
                    stringExpression.append(stringDisplay);
                } else {
                    stringExpression.append(stringDisplay);
                }
                break;
            case "=":
                // An expression ending in a word operator, shift sign or space gets a right
                // operand of 0, so "5AND" becomes "5AND0".
                if (Pattern.matches(".*[A-Z>< ]$", stringExpression.toString())) {
                    stringExpression.append("0");
                }
                // A trailing operator, "(" included, is dropped, and a trailing "." gets a 0: "7+"
                // gives "7" and "7." gives "7.0".
                if (endsWithOperator(stringExpression.toString())) {
                    stringExpression.delete(stringExpression.length() - 1, stringExpression.length());
                } else if (stringExpression.toString().endsWith(".")) {
                    stringExpression.append("0");
                }
                // chars is the snapshot from before these edits. Each "(" in it appends ")" and
                // each ")" removes the last character, so "(2+(3" becomes "(2+(3))" while "(2+3)"
                // stays as it is.
                for (char aChar : chars) {
                    if (aChar == MainActivity.OPEN_PAREN) {
                        stringExpression.append(")");
                    }
                    if (aChar == ')') {
                        stringExpression.deleteCharAt(stringExpression.length() - 1);
                    }
                }
                break;
            // These cases fall through. A trailing operator of this kind or a later-listed kind is
            // removed and replaced by the new one, so "5AND" then "OR" gives "5OR". OR also
            // replaces XOR.
            case "XOR":
                if (stringExpression.toString().endsWith("XOR")) {
                    stringExpression.delete(stringExpression.length() - 3, stringExpression.length());
                }
            case "OR":
                if (stringExpression.toString().endsWith("OR")) {
                    stringExpression.delete(stringExpression.length() - (stringExpression.toString().endsWith("XOR") ? 3 : 2), stringExpression.length());
                }
            case "AND":
                if (stringExpression.toString().endsWith("AND")) {
                    stringExpression.delete(stringExpression.length() - 3, stringExpression.length());
                }
            case "<<":
                if (stringExpression.toString().endsWith("<<")) {
                    stringExpression.delete(stringExpression.length() - 2, stringExpression.length());
                }
            case ">>":
                // Each operator in this fall-through chain follows lastAnswer on an empty
                // expression, so with lastAnswer "0" pressing AND gives "0AND".
                if (stringExpression.length() == 0) {
                    stringExpression.append(lastAnswer);
                    stringExpression.append(stringDisplay);
                } else if (stringExpression.toString().endsWith(">>")) {
                    stringExpression.delete(stringExpression.length() - 2, stringExpression.length());
                    stringExpression.append(stringDisplay);
                } else {
                    stringExpression.append(stringDisplay);
                }
                break;
            case "NOT":
                // NOT is ignored right after a digit, and a trailing NOT is replaced rather than
                // doubled.
                if (endsWithDigit(stringExpression.toString())) {
                    break;
                } else if (stringExpression.toString().endsWith("NOT")) {
                    stringExpression.delete(stringExpression.length() - 3, stringExpression.length());
                }
                stringExpression.append(stringDisplay);
                break;
            default:
                // On an empty expression, other operators also start from lastAnswer. Otherwise
                // every trailing operator character, "(" and "-" included, is removed first, so
                // "5*-" followed by "+" gives "5+".
                if (stringExpression.length() == 0) {
                    stringExpression.append(lastAnswer);
                    stringExpression.append(stringDisplay);
                } else {
                    while (endsWithOperator(stringExpression.toString())) {
                        stringExpression.delete(stringExpression.length() - 1, stringExpression.length());
                    }
                    stringExpression.append(stringDisplay);
                }
        }
        return useAnswer;
    }

    /**
     * The last value calculated
     */
    public String getLastAnswer() {
        return lastAnswer;
    }

    public void setLastAnswer(String cachedLastAnswer) {
        this.lastAnswer = cachedLastAnswer;
    }

    /**
     * Format the given value if decimal places、 Convert to the value of the integer
     */
    public String formatValue(String result) {
        // Rounds to eleven decimal places and updates lastAnswer in the same way as
        // formatWithScale.
        return formatWithScale(result, 11);
    }

    /**
     * For a fractional value, lastAnswer keeps the unrounded input string while the returned
     * display text is rounded.
     */
    public String formatWithScale(String result, int newScale) {
        // A negative scale falls back to 11, the value formatValue passes.
        if (newScale < 0) {
            newScale = 11;
        }
        // Whole values print without ".0", so "4.0" gives "4". "Infinity" and "-Infinity" fail this
        // test, because Math.round gives Long.MAX_VALUE or Long.MIN_VALUE, and are handled next.
        if (Math.round(Double.parseDouble(result)) - Double.parseDouble(result) == 0) {
            result = String.valueOf((long) Double.parseDouble(result));
            lastAnswer = result;
        } else if (result.endsWith("Infinity")) {
            // An infinite result resets lastAnswer to "0" and shows "∞" with its sign kept, so
            // "-Infinity" shows "-∞".
            lastAnswer = "0";
            result = result.replace("Infinity", "∞");
        } else {
            lastAnswer = result;
            // Rounds HALF_UP to newScale places and converts back through double, so
            // "0.1234567890123" at scale 11 shows "0.12345678901". The double's own toString
            // decides the final text.
            result = BigDecimal.valueOf(Double.parseDouble(result))
                    .setScale(newScale, RoundingMode.HALF_UP)
                    .doubleValue() + "";
        }
        return result;
    }

    /**
     * Each case deletes its own count from each builder, because constants, functions and word
     * operators are longer in the expression than on the display. An empty display leaves both
     * builders unchanged.
     */
    public void backspace(StringBuilder stringDisplay, StringBuilder stringExpression) {
        if (stringDisplay.length() > 0) {
            // Trailing spaces are dropped first, so the case is chosen by the last visible
            // character.
            while (stringDisplay.toString().endsWith(" ")) {
                stringDisplay.delete(stringDisplay.length() - 1, stringDisplay.length());
            }
            // Holds only the last character.
            String lastTwoChars = stringDisplay.substring(stringDisplay.length() - 1);
            switch (lastTwoChars) {
                case "e":
                case "π":
                    // 22 is the length of each of the two constant strings insertToken puts into
                    // the expression, while the display holds one character.
                    stringExpression.delete(stringExpression.length() - 22, stringExpression.length());
                    stringDisplay.delete(stringDisplay.length() - 1, stringDisplay.length());
                    if (!Pattern.matches(".*[.0-9]$", stringDisplay)) {
                        return;
                    }
                    break;
                case "%":
                    // Four expression characters go first, then a "/" before them if present. The
                    // display loses the single "%" in both branches.
                    stringExpression.delete(stringExpression.length() - 4, stringExpression.length());
                    if (stringExpression.toString().endsWith("/")) {
                        stringExpression.delete(stringExpression.length() - 1, stringExpression.length());
                        stringDisplay.delete(stringDisplay.length() - 1, stringDisplay.length());
                        return;
                    }
                    stringDisplay.delete(stringDisplay.length() - 1, stringDisplay.length());
                    return;
                case "(":
                    // The expression counts equal the lengths of "log10(", "atan(1/", "1/tan(" and
                    // "sqrt(" from insertToken. "acot(" is tested before "cot(" because it also
                    // ends with "cot(".
                    if (stringDisplay.toString().endsWith("lg(")) {
                        stringExpression.delete(stringExpression.length() - 6, stringExpression.length());
                        stringDisplay.delete(stringDisplay.length() - 3, stringDisplay.length());
                        return;
                    } else if (stringDisplay.toString().endsWith("acot(")) {
                        stringExpression.delete(stringExpression.length() - 7, stringExpression.length());
                        stringDisplay.delete(stringDisplay.length() - 5, stringDisplay.length());
                        return;
                    } else if (stringDisplay.toString().endsWith("cot(")) {
                        stringExpression.delete(stringExpression.length() - 6, stringExpression.length());
                        stringDisplay.delete(stringDisplay.length() - 4, stringDisplay.length());
                        if (!Pattern.matches(".*[.0-9]$", stringDisplay)) {
                            return;
                        }
                        break;
                    } else if (stringDisplay.toString().endsWith("√(")) {
                        stringExpression.delete(stringExpression.length() - 5, stringExpression.length());
                        stringDisplay.delete(stringDisplay.length() - 2, stringDisplay.length());
                        return;
                    } else {
                        // For any other "(", that character goes from both builders, then every
                        // letter before it, so a display of "2+sin(" becomes "2+".
                        stringExpression.delete(stringExpression.length() - 1, stringExpression.length());
                        stringDisplay.delete(stringDisplay.length() - 1, stringDisplay.length());
                        for (int i = stringDisplay.length() - 1; stringDisplay.length() > 0 && i >= 0 && Character.isLetter(stringDisplay.charAt(i)); i--) {
                            stringDisplay.delete(stringDisplay.length() - 1, stringDisplay.length());
                        }
                        for (int i = stringExpression.length() - 1; stringExpression.length() > 0 && i >= 0 && Character.isLetter(stringExpression.charAt(i)); i--) {
                            stringExpression.delete(stringExpression.length() - 1, stringExpression.length());
                        }
                        return;
                    }
                case "D":
                case "T":
                    // Three characters, the length of AND and NOT, go from both builders.
                    stringExpression.delete(stringExpression.length() - 3, stringExpression.length());
                    stringDisplay.delete(stringDisplay.length() - 3, stringDisplay.length());
                    return;
                case "R":
                    // XOR removes 3 expression characters but 4 display characters. Any other 'R'
                    // ending falls through to the shift case.
                    if (stringDisplay.toString().endsWith("XOR")) {
                        stringExpression.delete(stringExpression.length() - 3, stringExpression.length());
                        stringDisplay.delete(stringDisplay.length() - 4, stringDisplay.length());
                        return;
                    }
                case ">":
                case "<":
                    // Two characters go from the expression and three from the display.
                    stringExpression.delete(stringExpression.length() - 2, stringExpression.length());
                    stringDisplay.delete(stringDisplay.length() - 3, stringDisplay.length());
                    return;
                default:
                    stringExpression.delete(stringExpression.length() - 1, stringExpression.length());
                    stringDisplay.delete(stringDisplay.length() - 1, stringDisplay.length());
                    return;
            }
            // The display still ends in a number: also drop the implicit "*" before the removed constant or function
            stringExpression.delete(stringExpression.length() - 1, stringExpression.length());
        }
    }
}
