/*
 * Checks the text against a plain amount pattern, strips leading zeros and pads the decimals. It
 * then walks the integer digits from the left, giving each its numeral, its place in a group of
 * four and, where a group ends, 万 or 亿. Last it appends 角 and 分.
 */
package app.calc;

/**
 * Writes an amount in Chinese capital numerals: "123.45" gives 壹佰贰拾叁元肆角伍分, and a whole
 * amount ends in 元整. Anything that is not a plain non-negative amount of at most 16 integer
 * digits and 2 decimals gives "err".
 */
public class AmountConverter {
    private static final char[] DIGITS = {'零', '壹', '贰', '叁', '肆', '伍', '陆', '柒', '捌', '玖'};
    private static final String[] UNITS = {"", "拾", "佰", "仟"};
    private static final String[] SECTIONS = {"", "万", "亿", "万"};

    public static String convert(String amount) {
        if (amount == null || !amount.matches("[0-9]+([.][0-9]{0,2})?")) {
            return "err";
        }
        String[] parts = amount.split("[.]", 2);
        // The lookahead keeps one digit, so "007" becomes "7" and "000" becomes "0". The 16-digit
        // limit below counts digits after this step.
        String integer = parts[0].replaceFirst("^0+(?=[0-9])", "");
        // Padding with "00" gives two fraction digits for "1", "1." and "1.5" alike: "1.5" gives
        // "500", read as 5 角 0 分.
        String fraction = (parts.length > 1 ? parts[1] : "") + "00";
        if (integer.length() > 16) {
            return "err";
        }
        int jiao = fraction.charAt(0) - '0';
        int fen = fraction.charAt(1) - '0';
        StringBuilder sb = new StringBuilder();
        if (!integer.equals("0")) {
            boolean zero = false;
            boolean sectionUsed = false;
            for (int i = 0; i < integer.length(); i++) {
                int digit = integer.charAt(i) - '0';
                // pos counts from the units digit. pos % 4 picks the place within a group, and pos
                // / 4 picks the group: 1 is 万, 2 is 亿, and 3 is 万 again, giving 万亿.
                int pos = integer.length() - 1 - i;
                if (digit == 0) {
                    zero = true;
                } else {
                    // Zeros between two non-zero digits are written once.
                    if (zero) {
                        sb.append('零');
                    }
                    zero = false;
                    sectionUsed = true;
                    sb.append(DIGITS[digit]).append(UNITS[pos % 4]);
                }
                // 万 follows a group of four only when it holds a digit; 亿 always does.
                if (pos % 4 == 0 && pos > 0 && (sectionUsed || pos == 8)) {
                    sb.append(SECTIONS[pos / 4]);
                    sectionUsed = false;
                }
            }
            sb.append('元');
        } else if (jiao == 0 && fen == 0) {
            sb.append("零元");
        }
        if (jiao == 0 && fen == 0) {
            return sb.append('整').toString();
        }
        if (jiao != 0) {
            sb.append(DIGITS[jiao]).append('角');
        } else if (sb.length() > 0) {
            sb.append('零');
        }
        if (fen != 0) {
            sb.append(DIGITS[fen]).append('分');
        }
        return sb.toString();
    }
}
