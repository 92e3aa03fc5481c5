/*
 * Converts an area value between two of thirteen units on a keypad screen. onActivityCreated fills
 * unitNames, wires each key to onClick or onLongClick, and shows 1 in the left field. Each key
 * edits inputBuffer, and refreshDisplay then writes the grouped buffer into whichever value field
 * is selected and fills the other field with convertValue's result. The unit indices are static
 * CalcSettings fields that SettingsWriter also persists, and both refreshUnitLabels and the swap
 * key read or change them. convertValue parses text with exp4j and scales it through a table of
 * square-metre factors whose order must match unitNames.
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
 * Area converter. The selected value field takes input and the other shows the converted result.
 * CalcSettings.areaIndexLeft is the left unit index and CalcSettings.areaIndexRight the right one, both
 * indexing unitNames.
 */
public class ConvertFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Display names in the same order as the ratio table in convertValue; the CalcSettings indices
     * address both, so a new unit must go in at the same position in each.
     */
    public ArrayList<String> unitNames = new ArrayList<String>();
    // 根布局
    public View rootView;
    // 按键成员变量
    public Button leftUnitButton;
    public Button leftValueButton;
    public Button rightUnitButton;
    public Button rightValueButton;
    // 临时变量
    public StringBuilder inputBuffer = new StringBuilder();
    /**
     * Used here for insertToken when a key is pressed and for formatValue when a result is shown.
     */
    public ExpressionBuffer converter = new ExpressionBuffer();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be assigned here, because onActivityCreated looks up every view through
        // it.
        rootView = inflater.inflate(R.layout.view_convert_area, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 添加数据
        if (unitNames.size() > 0) {
            unitNames.clear();
        }

        // The order fixes each unit's index: mm² is 0, m² is 3, ha is 5 and the last name is 12.
        unitNames.add(getString(R.string.convert_mm2));
        unitNames.add(getString(R.string.convert_cm2));
        unitNames.add(getString(R.string.convert_dm2));
        unitNames.add(getString(R.string.convert_m2));
        unitNames.add(getString(R.string.convert_a));
        unitNames.add(getString(R.string.convert_ha));
        unitNames.add(getString(R.string.convert_km2));
        unitNames.add(getString(R.string.convert_ft2));
        unitNames.add(getString(R.string.convert_mile2));
        unitNames.add(getString(R.string.convert_in2));
        unitNames.add(getString(R.string.convert_ac));
        unitNames.add(getString(R.string.convert_mu));
        unitNames.add(getString(R.string.convert_qin));

        leftUnitButton = rootView.findViewById(R.id.convert_area_left);
        rightUnitButton = rootView.findViewById(R.id.convert_area_right);
        ImageButton clearButton = rootView.findViewById(R.id.button_area_clear);
        Button dotButton = rootView.findViewById(R.id.button_area_dot);
        Button zeroButton = rootView.findViewById(R.id.button_area_0);
        Button oneButton = rootView.findViewById(R.id.button_area_1);
        Button twoButton = rootView.findViewById(R.id.button_area_2);
        Button threeButton = rootView.findViewById(R.id.button_area_3);
        Button fourButton = rootView.findViewById(R.id.button_area_4);
        Button fiveButton = rootView.findViewById(R.id.button_area_5);
        Button sixButton = rootView.findViewById(R.id.button_area_6);
        Button sevenButton = rootView.findViewById(R.id.button_area_7);
        Button eightButton = rootView.findViewById(R.id.button_area_8);
        Button nineButton = rootView.findViewById(R.id.button_area_9);
        ImageButton areaButton = rootView.findViewById(R.id.button_convert_area);
        leftValueButton = rootView.findViewById(R.id.text_area_left);
        rightValueButton = rootView.findViewById(R.id.text_area_right);

        clearButton.setOnClickListener(this);
        dotButton.setOnClickListener(this);
        zeroButton.setOnClickListener(this);
        oneButton.setOnClickListener(this);
        twoButton.setOnClickListener(this);
        threeButton.setOnClickListener(this);
        fourButton.setOnClickListener(this);
        fiveButton.setOnClickListener(this);
        sixButton.setOnClickListener(this);
        sevenButton.setOnClickListener(this);
        eightButton.setOnClickListener(this);
        nineButton.setOnClickListener(this);
        leftValueButton.setOnClickListener(this);
        rightValueButton.setOnClickListener(this);
        leftUnitButton.setOnClickListener(this);
        rightUnitButton.setOnClickListener(this);
        areaButton.setOnClickListener(this);
        // Only the clear key has a long-press action, which empties the whole buffer.
        clearButton.setOnLongClickListener(this);

        // The left field starts as the input side. Its text 1 is only displayed, while inputBuffer
        // stays empty, so the first key press builds on the empty buffer rather than on the shown
        // 1.
        leftValueButton.setSelected(true);
        leftValueButton.setText("1");
        // Sets both unit labels from the saved indices and fills the right field with the shown 1
        // converted from the left unit to the right unit.
        refreshUnitLabels();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.convert_area_left:
            case R.id.convert_area_right: {
                // Both unit labels open the same selection screen, passing the name list and both
                // current indices; index_Pager is always 0 here.
                Intent intent = new Intent(getActivity(), DataSelectDialog.class);
                intent.putStringArrayListExtra("list_data", unitNames);
                intent.putExtra("index_Left", CalcSettings.areaIndexLeft);
                intent.putExtra("index_Right", CalcSettings.areaIndexRight);
                intent.putExtra("index_Pager", 0);
                startActivity(intent);
                break;
            }
            case R.id.text_area_left: {
                leftValueButton.setSelected(true);
                rightValueButton.setSelected(false);
                // Switching the input side empties the buffer, so the next key starts a new number
                // in this field; the old text stays until then.
                inputBuffer.delete(0, inputBuffer.length());
                break;
            }
            case R.id.text_area_right: {
                leftValueButton.setSelected(false);
                rightValueButton.setSelected(true);
                inputBuffer.delete(0, inputBuffer.length());
                break;
            }
            case R.id.button_convert_area: {
                // With equal units a swap would change nothing, so it is skipped.
                if (CalcSettings.areaIndexLeft != CalcSettings.areaIndexRight) {
                    // 交换显示位置
                    CharSequence tempString = leftUnitButton.getText();
                    int tempIndex = CalcSettings.areaIndexLeft;
                    leftUnitButton.setText(rightUnitButton.getText());
                    rightUnitButton.setText(tempString);
                    // 交换字面意义
                    CalcSettings.areaIndexLeft = CalcSettings.areaIndexRight;
                    CalcSettings.areaIndexRight = tempIndex;
                    // 刷新显示结果
                    Button tempBtn;
                    String display;
                    // The selected field keeps its text, which is now read in its new unit, and
                    // only the other field is recomputed. Example: left selected showing 1, left
                    // m² and right cm²; after the swap left is cm², so right shows 1 * 0.0001 /
                    // 1.0 = 0.0001 m².
                    if (leftValueButton.isSelected()) {
                        tempBtn = rightValueButton;
                        display = convertValue(leftValueButton.getText().toString(),
                                CalcSettings.areaIndexLeft,
                                CalcSettings.areaIndexRight,
                                true);
                    } else {
                        tempBtn = leftValueButton;
                        display = convertValue(rightValueButton.getText().toString(),
                                CalcSettings.areaIndexLeft,
                                CalcSettings.areaIndexRight,
                                false);
                    }
                    tempBtn.setText(ExpressionBuffer.formatGrouped(display, ",", getContext()));
                }
                break;
            }
            case R.id.button_area_clear: {
                // Backspace drops the last buffered character. Example: 12 becomes 1, and a lone 0
                // becomes empty, which refreshDisplay turns back into 0.
                if (inputBuffer.length() != 0) {
                    inputBuffer.delete(inputBuffer.length()-1, inputBuffer.length());
                }
                refreshDisplay();
                break;
            }
            case R.id.button_area_0: {
                // A key is ignored once the buffer holds 15 or more characters, but the display is
                // still refreshed; every digit key and the dot follow this same pattern.
                if (inputBuffer.length() < 15) {
                    converter.insertToken(inputBuffer, "0");
                }
                refreshDisplay();
                break;
            }
            case R.id.button_area_1: {
                if (inputBuffer.length() < 15) {
                    converter.insertToken(inputBuffer, "1");
                }
                refreshDisplay();
                break;
            }
            case R.id.button_area_2: {
                if (inputBuffer.length() < 15) {
                    converter.insertToken(inputBuffer, "2");
                }
                refreshDisplay();
                break;
            }
            case R.id.button_area_3: {
                if (inputBuffer.length() < 15) {
                    converter.insertToken(inputBuffer, "3");
                }
                refreshDisplay();
                break;
            }
            case R.id.button_area_4: {
                if (inputBuffer.length() < 15) {
                    converter.insertToken(inputBuffer, "4");
                }
                refreshDisplay();
                break;
            }
            case R.id.button_area_5: {
                if (inputBuffer.length() < 15) {
                    converter.insertToken(inputBuffer, "5");
                }
                refreshDisplay();
                break;
            }
            case R.id.button_area_6: {
                if (inputBuffer.length() < 15) {
                    converter.insertToken(inputBuffer, "6");
                }
                refreshDisplay();
                break;
            }
            case R.id.button_area_7: {
                if (inputBuffer.length() < 15) {
                    converter.insertToken(inputBuffer, "7");
                }
                refreshDisplay();
                break;
            }
            case R.id.button_area_8: {
                if (inputBuffer.length() < 15) {
                    converter.insertToken(inputBuffer, "8");
                }
                refreshDisplay();
                break;
            }
            case R.id.button_area_9: {
                if (inputBuffer.length() < 15) {
                    converter.insertToken(inputBuffer, "9");
                }
                refreshDisplay();
                break;
            }
            case R.id.button_area_dot: {
                if (inputBuffer.length() < 15) {
                    converter.insertToken(inputBuffer, ".");
                }
                refreshDisplay();
                break;
            }
            default:
                break;
        }
    }

    /*
     * 刷新显示
     *          展示时按千分位分组显示
     */
    public void refreshDisplay() {
        // (1) 缓存区为空时补0 (2) 第一个字符为0且第二个字符不为.时删去开头的0
        if (inputBuffer.length() == 0) {
            // An empty buffer becomes 0, so clearing shows 0 rather than a blank field. Example of
            // the second rule: 0 then key 7 gives 07, which is trimmed to 7, while 0 then the dot
            // gives 0. and is kept.
            inputBuffer.append(0);
        } else if (inputBuffer.length() > 1 &&
                inputBuffer.charAt(0) == '0' &&
                inputBuffer.charAt(1) != '.' ) {
            // 存在0开头时，则只可能是0.xxx这种情况，只有这样的0才允许存储
            inputBuffer.delete(0, 1);
        }
        // 根据存储结果刷新展示
        Button tempBtn;
        String display;
        // Both branches pass the raw buffer and the same left and right indices; only the flag
        // tells convertValue which side the value belongs to.
        if (leftValueButton.isSelected()) {
            // 左值为输入，刷新左值并换算右值
            leftValueButton.setText(ExpressionBuffer.formatGrouped(inputBuffer.toString(), ",", getContext()));
            tempBtn = rightValueButton;
            display = convertValue(inputBuffer.toString(),
                    CalcSettings.areaIndexLeft,
                    CalcSettings.areaIndexRight,
                    true);
        } else {
            // 右值为输入，刷新右值并换算左值
            rightValueButton.setText(ExpressionBuffer.formatGrouped(inputBuffer.toString(), ",", getContext()));
            tempBtn = leftValueButton;
            display = convertValue(inputBuffer.toString(),
                    CalcSettings.areaIndexLeft,
                    CalcSettings.areaIndexRight,
                    false);
        }
        // The converted text gets the same comma grouping as the input.
        tempBtn.setText(ExpressionBuffer.formatGrouped(display, ",", getContext()));
    }

    /**
     * Both indices must lie within unitNames, because get throws otherwise. The selected field's
     * shown text may carry group separators, which convertValue removes before parsing.
     */
    public void refreshUnitLabels() {
        leftUnitButton.setText(unitNames.get(CalcSettings.areaIndexLeft));
        rightUnitButton.setText(unitNames.get(CalcSettings.areaIndexRight));
        Button tempBtn;
        String display;
        if (leftValueButton.isSelected()) {
            // 左值为输入，换算右值
            tempBtn = rightValueButton;
            display = convertValue(leftValueButton.getText().toString(),
                    CalcSettings.areaIndexLeft,
                    CalcSettings.areaIndexRight,
                    true);
        } else {
            // 右值为输入，换算左值
            tempBtn = leftValueButton;
            display = convertValue(rightValueButton.getText().toString(),
                    CalcSettings.areaIndexLeft,
                    CalcSettings.areaIndexRight,
                    false);
        }
        tempBtn.setText(ExpressionBuffer.formatGrouped(display, ",", getContext()));
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()){
            case R.id.button_area_clear: {
                inputBuffer.delete(0, inputBuffer.length());
                refreshDisplay();
                break;
            }
            default:
                break;
        }
        // Returning true consumes the long press, so the clear key does not also run its
        // single-click backspace.
        return true;
    }

    /**
     * priority is the left unit index and unitGroup is the right one. flag true means the text is
     * in the left unit and the result is in the right unit; false means the reverse. It returns
     * 0000 for empty text or for an index of 13 or more, err when exp4j fails, and otherwise the
     * formatted number.
     */
    public String convertValue(String sOrder, int priority, int unitGroup, boolean flag) {
        // Removes the group separators added by formatGrouped, so a shown value such as 1,234.5 is
        // parsed as 1234.5.
        String order = sOrder.replaceAll(",", "");
        if (order.isEmpty() || priority >= 13 || unitGroup >= 13) {
            return "0000";
        }

        double result;
        // 各单位对应的平方米数: mm², cm², dm², m², a, ha, km², ft², mi², in², ac, mu, qin
        final double[] ratio = new double[]{
                0.000001, 0.0001, 0.01, 1.0,
                100.0, 10000.0, 1000000.0,
                0.09290304, 2589988.11, 0.00064516,
                4046.8564224, 666.66666667, 66666.66666667
        };
        // Any exception from building or evaluating the exp4j expression, such as a malformed
        // number, produces err instead of a result.
        try {
            ExpressionBuilder parser = new ExpressionBuilder(order);
            result = parser.build().evaluate();
            // Both directions pass through square metres. Example with left ha (5) and right a
            // (4): flag true turns 2 into 2 * 10000.0 / 100.0 = 200 ares, and flag false turns 200
            // into 200 * 100.0 / 10000.0 = 2 hectares.
            if (flag) {
                // left
                result = result * ratio[priority] / ratio[unitGroup];
            } else {
                // right
                result = result * ratio[unitGroup] / ratio[priority];
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return "err";
        }
        Double db = result;
        // Values below 1e-11, which includes zero and any negative value, skip formatValue and use
        // Double.toString, so 0 comes back as 0.0 and 1e-12 as 1.0E-12.
        if (result < 0.00000000001) {
            order = db.toString();
        } else {
            order = converter.formatValue(db.toString());
        }

        return order;
    }
}
