/*
 * Runs a two-field time-unit converter page with the same input flow as the temperature page.
 * Keypad presses fill inputBuffer, refreshDisplay shows it with grouping commas in the selected
 * value button, and convertText fills the other button. Conversion is a single ratio through a
 * table of seconds per unit, rather than formulas through a base scale. The unit indices are
 * static CalcSettings fields that the swap key and refreshUnits read and write. Every view lookup
 * relies on onCreateView having set rootView first.
 */
package app.convert;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.example.calculate.R;
import com.example.simplecalculate.tool.DataSelectDialog;

import app.calc.CalcSettings;
import app.calc.ExpressionBuffer;
import net.objecthunter.exp4j.ExpressionBuilder;

import java.util.ArrayList;

/**
 * Converter page for eleven time units. It follows the temperature page but has no sign key.
 * CalcSettings.timeIndexLeft holds the left unit index and CalcSettings.timeIndexRight the right one.
 */
public class TimeFragment extends Fragment  implements View.OnClickListener, View.OnLongClickListener {
    public View rootView;

    /**
     * List position is the index into convertText's seconds table and into the CalcSettings time
     * fields, so the eleven names must stay in the same order as that table.
     */
    public ArrayList<String> unitNames = new ArrayList<>();
    public Button convertLeftButton, convertRightButton;
    public Button textLeftButton, textRightButton;

    /**
     * Holds only digits and dots typed since the last field choice or full clear, capped at 15
     * characters by the keypad.
     */
    public StringBuilder inputBuffer = new StringBuilder();
    public ExpressionBuffer formatter = new ExpressionBuffer();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Emptied first because the list field outlives a recreated view. Refilling without
        // clearing would leave 22 names.
        if (unitNames.size() > 0) {
            unitNames.clear();
        }
        unitNames.add(getString(R.string.time_year));
        unitNames.add(getString(R.string.time_month));
        unitNames.add(getString(R.string.time_week));
        unitNames.add(getString(R.string.time_day));
        unitNames.add(getString(R.string.time_hours));
        unitNames.add(getString(R.string.time_min));
        unitNames.add(getString(R.string.time_second));
        unitNames.add(getString(R.string.time_ms));
        unitNames.add(getString(R.string.time_us));
        unitNames.add(getString(R.string.time_ns));
        unitNames.add(getString(R.string.time_ps));
        convertLeftButton = rootView.findViewById(R.id.convert_time_left);
        convertRightButton = rootView.findViewById(R.id.convert_time_right);
        ImageButton deleteButton = rootView.findViewById(R.id.button_time_clear);
        Button decimalButton = rootView.findViewById(R.id.button_time_dot);
        Button digit0Button = rootView.findViewById(R.id.button_time_0);
        Button digit1Button = rootView.findViewById(R.id.button_time_1);
        Button digit2Button = rootView.findViewById(R.id.button_time_2);
        Button digit3Button = rootView.findViewById(R.id.button_time_3);
        Button digit4Button = rootView.findViewById(R.id.button_time_4);
        Button digit5Button = rootView.findViewById(R.id.button_time_5);
        Button digit6Button = rootView.findViewById(R.id.button_time_6);
        Button digit7Button = rootView.findViewById(R.id.button_time_7);
        Button digit8Button = rootView.findViewById(R.id.button_time_8);
        Button digit9Button = rootView.findViewById(R.id.button_time_9);
        ImageButton convertButton = rootView.findViewById(R.id.button_convert_time);
        textLeftButton = rootView.findViewById(R.id.text_time_left);
        textRightButton = rootView.findViewById(R.id.text_time_right);

        deleteButton.setOnClickListener(this);
        decimalButton.setOnClickListener(this);
        digit0Button.setOnClickListener(this);
        digit1Button.setOnClickListener(this);
        digit2Button.setOnClickListener(this);
        digit3Button.setOnClickListener(this);
        digit4Button.setOnClickListener(this);
        digit5Button.setOnClickListener(this);
        digit6Button.setOnClickListener(this);
        digit7Button.setOnClickListener(this);
        digit8Button.setOnClickListener(this);
        digit9Button.setOnClickListener(this);
        textLeftButton.setOnClickListener(this);
        textRightButton.setOnClickListener(this);
        convertLeftButton.setOnClickListener(this);
        convertRightButton.setOnClickListener(this);
        convertButton.setOnClickListener(this);

        // 长按清除按钮删除所有字符
        deleteButton.setOnLongClickListener(this);

        // 初始化按钮状态
        textLeftButton.setSelected(true);
        // The buffer stays empty here, so the first key press starts a fresh number rather than
        // extending this 1.
        textLeftButton.setText("1");
        refreshUnits();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_view_convert_time, container, false);
        return rootView;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Each digit key and the dot key insert only while the buffer is under 15 characters, and
        // refresh in either case.
        switch (v.getId()) {
            case R.id.button_time_0:
                if (inputBuffer.length() < 15) {
                    formatter.insertToken(inputBuffer, "0");
                }
                refreshDisplay();
                break;
            case R.id.button_time_1:
                if (inputBuffer.length() < 15) {
                    formatter.insertToken(inputBuffer, "1");
                }
                refreshDisplay();
                break;
            case R.id.button_time_2:
                if (inputBuffer.length() < 15) {
                    formatter.insertToken(inputBuffer, "2");
                }
                refreshDisplay();
                break;
            case R.id.button_time_3:
                if (inputBuffer.length() < 15) {
                    formatter.insertToken(inputBuffer, "3");
                }
                refreshDisplay();
                break;
            case R.id.button_time_4:
                if (inputBuffer.length() < 15) {
                    formatter.insertToken(inputBuffer, "4");
                }
                refreshDisplay();
                break;
            case R.id.button_time_5:
                if (inputBuffer.length() < 15) {
                    formatter.insertToken(inputBuffer, "5");
                }
                refreshDisplay();
                break;
            case R.id.button_time_6:
                if (inputBuffer.length() < 15) {
                    formatter.insertToken(inputBuffer, "6");
                }
                refreshDisplay();
                break;
            case R.id.button_time_7:
                if (inputBuffer.length() < 15) {
                    formatter.insertToken(inputBuffer, "7");
                }
                refreshDisplay();
                break;
            case R.id.button_time_8:
                if (inputBuffer.length() < 15) {
                    formatter.insertToken(inputBuffer, "8");
                }
                refreshDisplay();
                break;
            case R.id.button_time_9:
                if (inputBuffer.length() < 15) {
                    formatter.insertToken(inputBuffer, "9");
                }
                refreshDisplay();
                break;
            case R.id.button_time_dot:
                if (inputBuffer.length() < 15) {
                    formatter.insertToken(inputBuffer, ".");
                }
                refreshDisplay();
                break;
            case R.id.button_time_clear:
                // Removing the last character empties the buffer, and refreshDisplay then shows 0.
                if (0 != inputBuffer.length()) {
                    inputBuffer.delete(inputBuffer.length() - 1, inputBuffer.length());
                }
                refreshDisplay();
                break;
            case R.id.convert_time_left:
            case R.id.convert_time_right:
                // Both unit labels open the same picker with the name list and both indices. The
                // index_Pager extra carries the fixed value 8 for this page.
                Intent intent = new Intent(getActivity(), DataSelectDialog.class);
                intent.putStringArrayListExtra("list_data", unitNames);
                intent.putExtra("index_Left", CalcSettings.timeIndexLeft);
                intent.putExtra("index_Right", CalcSettings.timeIndexRight);
                intent.putExtra("index_Pager", 8);
                startActivity(intent);
                break;
            case R.id.button_convert_time:
                // Does nothing when both sides share a unit. Otherwise it swaps labels and stored
                // indices, then recomputes the unselected field so the typed number is read in the
                // new unit. Example: left hours showing 2, right minutes. After the swap, left is
                // minutes and the right field becomes 2 * 60 / 3600 = 0.0333….
                if (CalcSettings.timeIndexLeft != CalcSettings.timeIndexRight) {
                    CharSequence tempText = convertLeftButton.getText();
                    String str;
                    int tempIndex = CalcSettings.timeIndexLeft;
                    convertLeftButton.setText(convertRightButton.getText());
                    convertRightButton.setText(tempText);
                    CalcSettings.timeIndexLeft = CalcSettings.timeIndexRight;
                    CalcSettings.timeIndexRight = tempIndex;
                    if (textLeftButton.isSelected()) {
                        str = convertText(textLeftButton.getText().toString(), CalcSettings.timeIndexLeft, CalcSettings.timeIndexRight, true);
                        textRightButton.setText(ExpressionBuffer.formatGrouped(str,
                                ",", getContext()));
                    } else {
                        str = convertText(textRightButton.getText().toString(), CalcSettings.timeIndexLeft, CalcSettings.timeIndexRight, false);
                        textLeftButton.setText(ExpressionBuffer.formatGrouped(str, ",", getContext()));
                    }
                }
                break;
            // Selecting a field empties the buffer but leaves the shown text until the next key
            // press.
            case R.id.text_time_left:
                textLeftButton.setSelected(true);
                textRightButton.setSelected(false);
                inputBuffer.delete(0, inputBuffer.length());
                break;
            case R.id.text_time_right:
                textLeftButton.setSelected(false);
                textRightButton.setSelected(true);
                inputBuffer.delete(0, inputBuffer.length());
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.button_time_clear) {
            // The refresh puts 0 in the selected field and the converted zero in the other field.
            inputBuffer.delete(0, inputBuffer.length());
            refreshDisplay();
        }
        // True consumes the long press, so the single-character delete does not also run.
        return true;
    }

    public void refreshDisplay() {
        String formatStr;
        // An empty buffer is refilled with "0". A leading zero not followed by a dot is dropped,
        // so "03" becomes "3" while "0.3" stays.
        if (inputBuffer.length() == 0) {
            inputBuffer.append(0);
        } else if ((inputBuffer.length() > 1) && ('0' == inputBuffer.charAt(0))
                && ('.' != inputBuffer.charAt(1))) {
            inputBuffer.delete(0, 1);
        }
        if (textLeftButton.isSelected()) {
            textLeftButton.setText(ExpressionBuffer.formatGrouped(inputBuffer.toString(),
                    ",", getContext()));
            // The left index is always the source argument. Passing false instead makes
            // convertText read the value in the right unit.
            formatStr = convertText(inputBuffer.toString(), CalcSettings.timeIndexLeft,
                    CalcSettings.timeIndexRight, true);
            textRightButton.setText(ExpressionBuffer.formatGrouped(formatStr,
                    ",", getContext()));
        } else {
            textRightButton.setText(ExpressionBuffer.formatGrouped(inputBuffer.toString(),
                    ",", getContext()));
            formatStr = convertText(inputBuffer.toString(), CalcSettings.timeIndexLeft,
                    CalcSettings.timeIndexRight, false);
            textLeftButton.setText(ExpressionBuffer.formatGrouped(formatStr, ",", getContext()));
        }
    }

    /**
     * Reloads both labels from the current CalcSettings indices. It then recomputes the unselected
     * field from the selected field's displayed text, whose commas convertText strips.
     */
    public void refreshUnits() {
        String formatStr;
        convertLeftButton.setText(unitNames.get(CalcSettings.timeIndexLeft));
        convertRightButton.setText(unitNames.get(CalcSettings.timeIndexRight));
        if (textLeftButton.isSelected()) {
            formatStr = convertText(textLeftButton.getText().toString(),
                    CalcSettings.timeIndexLeft, CalcSettings.timeIndexRight, true);
            textRightButton.setText(ExpressionBuffer.formatGrouped(formatStr,
                    ",", getContext()));
        } else {
            formatStr = convertText(textRightButton.getText().toString(),
                    CalcSettings.timeIndexLeft, CalcSettings.timeIndexRight, false);
            textLeftButton.setText(ExpressionBuffer.formatGrouped(formatStr,
                    ",", getContext()));
        }
    }

    /**
     * Parses the text with exp4j, then scales it by the ratio of the two table entries, converting
     * to seconds and then to the target unit. Empty text and indices of 11 or more return "0000"
     * before parsing. A parse or evaluation exception prints the trace and returns "err".
     */
    public String convertText(String refactorString, int srcUnit, int dstUnit, boolean isLeftToRight) {
        // Seconds per unit, in the same order as unitNames, so index 6 is 1.0.
        final double[] timeSecond = new double[]{31536000.0, 2592000.0, 604800.0, 86400.0, 3600.0, 60.0,
                1.0, 1.0e-03, 1.0e-06, 1.0e-09, 1.0e-12};
        final ExpressionBuilder parser;
        refactorString = refactorString.replaceAll(",", "");
        double resultValue;
        // A negative index passes this check, then fails at the array read inside the try, which
        // returns "err".
        if (refactorString.isEmpty() || (srcUnit >= 11) || (dstUnit >= 11)) {
            return "0000";
        }
        try {
            parser = new ExpressionBuilder(refactorString);
            resultValue = parser.build().evaluate();
            if (isLeftToRight) {
                // Example: 2 at index 4 converted to index 5 gives 2 * 3600 / 60 = 120.
                resultValue = resultValue * timeSecond[srcUnit] / timeSecond[dstUnit];
            } else {
                // The source value is read in dstUnit here. Example: 120 at index 5 converted to
                // index 4 gives 120 * 60 / 3600 = 2.
                resultValue = resultValue * timeSecond[dstUnit] / timeSecond[srcUnit];
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "err";
        }
        // Results under 1e-11, including zero and any negative value, skip formatValue and keep
        // raw Double.toString text. Example: 0 gives "0.0", and 1 at index 10 converted to index 6
        // gives "1.0E-12".
        if (resultValue < 1.0e-11) {
            return Double.toString(resultValue);
        } else {
            return formatter.formatValue(Double.toString(resultValue));
        }
    }

}
