/*
 * Runs a two-field temperature converter page. Keypad presses build a number in inputBuffer, and
 * refreshDisplay writes it with grouping commas into whichever value button is selected.
 * convertText then fills the other button by converting through Celsius, first with toCelsius and
 * then with fromCelsius. The unit indices are static CalcSettings fields, which the swap key and
 * refreshUnits both read and write. Every view lookup goes through rootView, so onCreateView must
 * have run before onActivityCreated.
 */
package app.convert;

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
 * Converter page for four temperature scales. The user types into whichever value button is
 * selected, and the other button shows the converted value. CalcSettings.tempIndexLeft holds the left unit
 * index and CalcSettings.tempIndexRight the right one.
 */
public class TemperatureFragment extends Fragment  implements View.OnClickListener, View.OnLongClickListener {
    public View rootView;

    /**
     * Position in this list is the unit index used by toCelsius, fromCelsius and the CalcSettings
     * fields, so the order of the four names must match the switch cases 0 to 3.
     */
    public ArrayList<String> unitNames = new ArrayList<>();
    public Button convertLeftButton, convertRightButton;
    public Button textLeftButton, textRightButton;

    /**
     * Holds only what was typed since the last field choice or full clear, with no grouping
     * commas. The keypad stops inserting once it reaches 15 characters.
     */
    public StringBuilder inputBuffer = new StringBuilder();
    /**
     * Inserts key tokens into inputBuffer and formats converted numbers in convertText.
     */
    public ExpressionBuffer formatter = new ExpressionBuffer();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list field outlives a recreated view, so it is emptied before refilling. Without
        // this, a second call would leave eight names.
        if (unitNames.size() > 0) {
            unitNames.clear();
        }
        unitNames.add(getString(R.string.Celsius));
        unitNames.add(getString(R.string.Fahrenheit));
        unitNames.add(getString(R.string.Kelvin));
        unitNames.add(getString(R.string.Reaumr));
        convertLeftButton = rootView.findViewById(R.id.convert_temp_left);
        convertRightButton = rootView.findViewById(R.id.convert_temp_right);
        ImageButton deleteButton = rootView.findViewById(R.id.button_temp_clear);
        Button decimalButton = rootView.findViewById(R.id.button_temp_dot);
        Button digit0Button = rootView.findViewById(R.id.button_temp_0);
        Button digit1Button = rootView.findViewById(R.id.button_temp_1);
        Button digit2Button = rootView.findViewById(R.id.button_temp_2);
        Button digit3Button = rootView.findViewById(R.id.button_temp_3);
        Button digit4Button = rootView.findViewById(R.id.button_temp_4);
        Button digit5Button = rootView.findViewById(R.id.button_temp_5);
        Button digit6Button = rootView.findViewById(R.id.button_temp_6);
        Button digit7Button = rootView.findViewById(R.id.button_temp_7);
        Button digit8Button = rootView.findViewById(R.id.button_temp_8);
        Button digit9Button = rootView.findViewById(R.id.button_temp_9);
        Button signButton = rootView.findViewById(R.id.button_temp_sub);
        Button convertButton = rootView.findViewById(R.id.button_convert_temp);
        textLeftButton = rootView.findViewById(R.id.text_temp_left);
        textRightButton = rootView.findViewById(R.id.text_temp_right);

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
        signButton.setOnClickListener(this);
        textLeftButton.setOnClickListener(this);
        textRightButton.setOnClickListener(this);
        convertLeftButton.setOnClickListener(this);
        convertRightButton.setOnClickListener(this);
        convertButton.setOnClickListener(this);

        // 长按清除按钮删除所有字符
        deleteButton.setOnLongClickListener(this);

        // 初始化按钮状态
        textLeftButton.setSelected(true);
        // The starting value is written straight to the button while inputBuffer stays empty, so
        // the first key press starts a fresh number instead of extending this 1.
        textLeftButton.setText("1");
        // Fills both unit labels from the stored indices and computes the right field from the 1
        // just shown.
        refreshUnits();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.view_convert_temp, container, false);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Every digit key and the dot key follow one pattern: insert only while the buffer is
        // under 15 characters, then refresh anyway, so the display is rewritten even when the key
        // was ignored.
        switch (v.getId()) {
            case R.id.button_temp_0:
                if (inputBuffer.length() < 15) {
                    formatter.insertToken(inputBuffer, "0");
                }
                refreshDisplay();
                break;
            case R.id.button_temp_1:
                if (inputBuffer.length() < 15) {
                    formatter.insertToken(inputBuffer, "1");
                }
                refreshDisplay();
                break;
            case R.id.button_temp_2:
                if (inputBuffer.length() < 15) {
                    formatter.insertToken(inputBuffer, "2");
                }
                refreshDisplay();
                break;
            case R.id.button_temp_3:
                if (inputBuffer.length() < 15) {
                    formatter.insertToken(inputBuffer, "3");
                }
                refreshDisplay();
                break;
            case R.id.button_temp_4:
                if (inputBuffer.length() < 15) {
                    formatter.insertToken(inputBuffer, "4");
                }
                refreshDisplay();
                break;
            case R.id.button_temp_5:
                if (inputBuffer.length() < 15) {
                    formatter.insertToken(inputBuffer, "5");
                }
                refreshDisplay();
                break;
            case R.id.button_temp_6:
                if (inputBuffer.length() < 15) {
                    formatter.insertToken(inputBuffer, "6");
                }
                refreshDisplay();
                break;
            case R.id.button_temp_7:
                if (inputBuffer.length() < 15) {
                    formatter.insertToken(inputBuffer, "7");
                }
                refreshDisplay();
                break;
            case R.id.button_temp_8:
                if (inputBuffer.length() < 15) {
                    formatter.insertToken(inputBuffer, "8");
                }
                refreshDisplay();
                break;
            case R.id.button_temp_9:
                if (inputBuffer.length() < 15) {
                    formatter.insertToken(inputBuffer, "9");
                }
                refreshDisplay();
                break;
            case R.id.button_temp_dot:
                if (inputBuffer.length() < 15) {
                    formatter.insertToken(inputBuffer, ".");
                }
                refreshDisplay();
                break;
            case R.id.button_temp_sub:
                // With nothing typed yet, the sign applies to the value already shown in the
                // selected field, so it is copied in first, without its grouping commas. That also
                // gives charAt(0) below a character to read.
                if (0 == inputBuffer.length()) {
                    if (textLeftButton.isSelected()) {
                        inputBuffer.append(textLeftButton.getText().toString().replace(",", ""));
                    } else {
                        inputBuffer.append(textRightButton.getText().toString().replace(",", ""));
                    }
                }
                // Only the first character is examined, so "-12" becomes "12" and "12" becomes
                // "-12".
                if ('-' == inputBuffer.charAt(0)) {
                    inputBuffer.delete(0, 1);
                } else {
                    inputBuffer.insert(0, '-');
                }
                refreshDisplay();
                break;
            case R.id.button_temp_clear:
                // Backspace removes one character. Removing the last one leaves the buffer empty,
                // and refreshDisplay turns that back into 0.
                if (0 != inputBuffer.length()) {
                    inputBuffer.delete(inputBuffer.length() - 1, inputBuffer.length());
                }
                refreshDisplay();
                break;
            case R.id.convert_temp_left:
            case R.id.convert_temp_right:
                // Both unit labels open the same picker, passing the name list and both current
                // indices. The index_Pager extra carries the fixed value 2 for this page.
                Intent intent = new Intent(getActivity(), DataSelectDialog.class);
                intent.putStringArrayListExtra("list_data", unitNames);
                intent.putExtra("index_Left", CalcSettings.tempIndexLeft);
                intent.putExtra("index_Right", CalcSettings.tempIndexRight);
                intent.putExtra("index_Pager", 2);
                startActivity(intent);
                break;
            case R.id.button_convert_temp:
                // When both sides use the same unit, the swap key does nothing. Otherwise it
                // exchanges the labels and the stored indices, then recomputes only the unselected
                // field from the selected field's text, so the typed number stays and is read in
                // the new unit. Example: left Celsius showing 100, right Fahrenheit. After the
                // swap, left is Fahrenheit and the right field becomes (100 - 32) / 1.8 = 37.77…
                // before formatting.
                if (CalcSettings.tempIndexLeft != CalcSettings.tempIndexRight) {
                    CharSequence tempText = convertLeftButton.getText();
                    String str;
                    int tempIndex = CalcSettings.tempIndexLeft;
                    convertLeftButton.setText(convertRightButton.getText());
                    convertRightButton.setText(tempText);
                    CalcSettings.tempIndexLeft = CalcSettings.tempIndexRight;
                    CalcSettings.tempIndexRight = tempIndex;
                    if (textLeftButton.isSelected()) {
                        str = convertText(textLeftButton.getText().toString(), CalcSettings.tempIndexLeft,
                                CalcSettings.tempIndexRight, true);
                        textRightButton.setText(ExpressionBuffer.formatGrouped(str,
                                ",", getContext()));
                    } else {
                        str = convertText(textRightButton.getText().toString(),
                                CalcSettings.tempIndexLeft, CalcSettings.tempIndexRight, false);
                        textLeftButton.setText(ExpressionBuffer.formatGrouped(str,
                                ",", getContext()));
                    }
                }
                break;
            // Choosing a field only moves the selection and empties the buffer. The shown text
            // stays until the next key press, which then starts a new number in this field.
            case R.id.text_temp_left:
                textLeftButton.setSelected(true);
                textRightButton.setSelected(false);
                inputBuffer.delete(0, inputBuffer.length());
                break;
            case R.id.text_temp_right:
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
        if (v.getId() == R.id.button_temp_clear) {
            // The refresh that follows puts 0 in the selected field and its converted value in the
            // other field.
            inputBuffer.delete(0, inputBuffer.length());
            refreshDisplay();
        }
        // Returning true consumes the long press, so the short-click backspace does not also run.
        return true;
    }

    public void refreshDisplay() {
        String formatStr;
        // An empty buffer is refilled with "0", so the selected field shows 0 rather than blank
        // text.
        if (inputBuffer.length() == 0) {
            inputBuffer.append(0);
        } else if (inputBuffer.length() > 1 && '0' == inputBuffer.charAt(0) && '.' != inputBuffer.charAt(1)) {
            inputBuffer.delete(0, 1);
        }
        if (textLeftButton.isSelected()) {
            textLeftButton.setText(ExpressionBuffer.formatGrouped(inputBuffer.toString(),
                    ",", getContext()));
            // The left index is always passed as source and the right as destination. The flag
            // alone sets the direction, with true meaning left field to right field.
            formatStr = convertText(inputBuffer.toString(), CalcSettings.tempIndexLeft,
                    CalcSettings.tempIndexRight, true);
            textRightButton.setText(ExpressionBuffer.formatGrouped(formatStr,
                    ",", getContext()));
        } else {
            textRightButton.setText(ExpressionBuffer.formatGrouped(inputBuffer.toString(),
                    ",", getContext()));
            formatStr = convertText(inputBuffer.toString(), CalcSettings.tempIndexLeft,
                    CalcSettings.tempIndexRight, false);

            textLeftButton.setText(ExpressionBuffer.formatGrouped(formatStr,
                    ",", getContext()));
        }
    }

    /**
     * Reloads both labels from unitNames using the current CalcSettings indices. It then
     * recomputes the unselected field from the selected field's displayed text, commas included,
     * which convertText strips.
     */
    public void refreshUnits() {
        String formatStr;
        convertLeftButton.setText(unitNames.get(CalcSettings.tempIndexLeft));
        convertRightButton.setText(unitNames.get(CalcSettings.tempIndexRight));
        if (textLeftButton.isSelected()) {
            formatStr = convertText(textLeftButton.getText().toString(),
                    CalcSettings.tempIndexLeft, CalcSettings.tempIndexRight, true);
            textRightButton.setText(ExpressionBuffer.formatGrouped(formatStr, ",", getContext()));
        } else {
            formatStr = convertText(textRightButton.getText().toString(),
                    CalcSettings.tempIndexLeft, CalcSettings.tempIndexRight, false);
            textLeftButton.setText(ExpressionBuffer.formatGrouped(formatStr, ",", getContext()));
        }
    }

    /**
     * Index 0 passes through unchanged, and any index outside 0..3 yields 0.0. Example: 212 with
     * index 1 gives (212 - 32) / 1.8 = 100.
     */
    public double toCelsius(double srcValue, int srcUnit) {
        switch (srcUnit) {
            default:
                srcValue = 0.0;
                break;
            case 0:

                break;
            case 1:                                                 //fahrenheit to Celsius
                srcValue = (srcValue - 32.0) / 1.8;
                break;
            case 2:                                                 //kelvin to Celsius
                srcValue = srcValue - 273.15;
                break;
            case 3:                                                 //reaumr to Celsius
                srcValue = srcValue / 0.8;
                break;
        }
        return srcValue;
    }

    /**
     * Inverse of toCelsius, with the same passthrough for 0 and 0.0 for unknown indices. Example:
     * 100 with index 2 gives 373.15, and with index 3 gives 80.
     */
    public double fromCelsius(double srcValue, int dstUnit) {
        switch (dstUnit) {
            default:
                srcValue = 0.0;
                break;
            case 0:

                break;
            case 1:                                                 // Celsius to Fahrenheit
                srcValue = srcValue * 1.8 + 32.0;
                break;
            case 2:                                                 // Celsius to Kelvin
                srcValue = srcValue + 273.15;
                break;
            case 3:                                                 // Celsius to Reaumr
                srcValue = srcValue * 0.8;
                break;
        }
        return srcValue;
    }

    /**
     * The text is evaluated by exp4j as an expression, so a leading minus works as unary negation.
     * With isLeftToRight false the roles reverse: the value is read in dstUnitIndex and converted
     * to srcUnitIndex. Example: "50" with indices 0 and 1 gives 122 when true, and (50 - 32) / 1.8
     * = 10 when false. Empty text returns "0000" without parsing. Any parse or evaluation
     * exception is printed and returns "err".
     */
    public String convertText(String refactorString, int srcUnitIndex, int dstUnitIndex, boolean isLeftToRight) {
        final ExpressionBuilder parser;
        // Grouping commas added for display must be removed before the text reaches ExpressionBuilder.
        refactorString = refactorString.replaceAll(",", "");
        if (refactorString.isEmpty()) {
            return "0000";
        }
        double resultValue;
        try {
            parser = new ExpressionBuilder(refactorString);
            resultValue = parser.build().evaluate();
            if (isLeftToRight) {
                resultValue = fromCelsius(toCelsius(resultValue, srcUnitIndex), dstUnitIndex);
            } else {
                resultValue = fromCelsius(toCelsius(resultValue, dstUnitIndex), srcUnitIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "err";
        }
        // Double.toString switches to exponent form for very large or very small magnitudes, and
        // formatValue receives that text unchanged.
        return formatter.formatValue(Double.toString(resultValue));
    }

}
