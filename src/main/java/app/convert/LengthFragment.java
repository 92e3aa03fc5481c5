/*
 * Builds a two-sided length converter screen: a keypad edits a digit buffer, and whichever value
 * button is selected shows that buffer while the other shows it converted. onCreateView inflates
 * the layout into rootView, and onActivityCreated, which depends on that rootView, fills the unit
 * name list, wires the buttons to onClick and onLongClick, and seeds the left side with 1. Each
 * keypress changes uInputBuff and then calls updateDisplay, which formats the buffer and runs
 * convertValue in the direction of the selected side. Unit picking is handed to DataSelectDialog
 * through an Intent, and the swap button exchanges the shared index pair and recomputes the
 * unselected side.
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
import app.calc.Calculator;
import app.calc.ExpressionBuffer;
import net.objecthunter.exp4j.ExpressionBuilder;

import java.util.ArrayList;

/**
 * Converts a typed length between two units chosen from astrDataSet. The left and right unit
 * indices are the static fields CalcSettings.lengthIndexLeft and CalcSettings.lengthIndexRight, so every
 * instance reads and writes the same pair.
 */
public class LengthFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Set only in onCreateView; every findViewById in onActivityCreated reads it, so it must be
     * inflated before that callback runs.
     */
    public View rootView;
    //转换单位名称的数组
    public ArrayList<String> astrDataSet;
    //组合输入框的字符转换为数据
    public StringBuilder uInputBuff;
    //组合输入框的字符格式化
    public ExpressionBuffer expressionBuffer;

    /**
     * Unit name buttons: tapping either opens the unit picker, and the convert button swaps their
     * texts.
     */
    public Button customLeftUnit;
    public Button customRightUnit;
    /**
     * Value buttons: the one whose isSelected is true receives keypad input, and the other shows
     * the converted result.
     */
    public Button leftDataView;
    public Button rightDataView;


    /**
     * Allocates the list and both buffers up front so they exist before any lifecycle callback;
     * the list stays empty until onActivityCreated fills it.
     */
    public LengthFragment() {
        astrDataSet = new ArrayList<>();
        uInputBuff = new StringBuilder();
        expressionBuffer = new ExpressionBuffer();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clearing before refilling keeps the list at exactly these sixteen names if this callback
        // runs again on the same instance, so the picker never receives a doubled list.
        if (astrDataSet.size() > 0) {
            astrDataSet.clear();
        }
        // Position in this list is the unit index used by CalcSettings and must line up with the
        // factor at the same position in convertValue's dataUnit table.
        astrDataSet.add(getString(R.string.Nanometer));
        astrDataSet.add(getString(R.string.Micrometer));
        astrDataSet.add(getString(R.string.Millimeter));
        astrDataSet.add(getString(R.string.Centimeter));
        astrDataSet.add(getString(R.string.Dectimeter));
        astrDataSet.add(getString(R.string.Meter));
        astrDataSet.add(getString(R.string.Kilometer));
        astrDataSet.add(getString(R.string.inch));
        astrDataSet.add(getString(R.string.Foot));
        astrDataSet.add(getString(R.string.Mile));
        astrDataSet.add(getString(R.string.Nauticalmile));
        astrDataSet.add(getString(R.string.cun));
        astrDataSet.add(getString(R.string.ci));
        astrDataSet.add(getString(R.string.li));
        astrDataSet.add(getString(R.string.km));
        astrDataSet.add(getString(R.string.Lightyear));
        customLeftUnit = this.rootView.findViewById(R.id.convert_length_left);
        customRightUnit = this.rootView.findViewById(R.id.convert_length_right);
        ImageButton clearButton = this.rootView.findViewById(R.id.button_length_clear);
        Button dotButton = this.rootView.findViewById(R.id.button_length_dot);
        Button zeroButton = this.rootView.findViewById(R.id.button_length_0);
        Button oneButton = this.rootView.findViewById(R.id.button_length_1);
        Button twoButton = this.rootView.findViewById(R.id.button_length_2);
        Button threeButton = this.rootView.findViewById(R.id.button_length_3);
        Button fourButton = this.rootView.findViewById(R.id.button_length_4);
        Button fiveButton = this.rootView.findViewById(R.id.button_length_5);
        Button sixButton = this.rootView.findViewById(R.id.button_length_6);
        Button sevenButton = this.rootView.findViewById(R.id.button_length_7);
        Button eightButton = this.rootView.findViewById(R.id.button_length_8);
        Button nineButton = this.rootView.findViewById(R.id.button_length_9);
        Button buttonConvert = this.rootView.findViewById(R.id.button_convert_length);
        leftDataView = this.rootView.findViewById(R.id.text_length_left);
        rightDataView = this.rootView.findViewById(R.id.text_length_right);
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
        leftDataView.setOnClickListener(this);
        rightDataView.setOnClickListener(this);
        customLeftUnit.setOnClickListener(this);
        customRightUnit.setOnClickListener(this);
        buttonConvert.setOnClickListener(this);
        // Only the clear button gets a long-click handler; onLongClick ignores every other view.
        clearButton.setOnLongClickListener(this);
        // The left side starts as the input side showing 1, and updateUnitLabels then fills the
        // right side. uInputBuff is still empty, so the first digit pressed replaces the 1 rather
        // than appending to it.
        leftDataView.setSelected(true);
        leftDataView.setText("1");//默认左的参考值为1
        updateUnitLabels();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.convert_length_left:
            case R.id.convert_length_right:
                // The picker receives the name list, both current indices and the fixed value 3
                // under "index_Pager"; this method reads no result back.
                Intent intent = new Intent(this.getActivity(), DataSelectDialog.class);
                intent.putStringArrayListExtra("list_data", astrDataSet);
                intent.putExtra("index_Left", CalcSettings.lengthIndexLeft);
                intent.putExtra("index_Right", CalcSettings.lengthIndexRight);
                intent.putExtra("index_Pager", 3);
                startActivity(intent);
                break;
            case R.id.button_convert_length://左右交换
                // With the same unit on both sides a swap would change nothing, so the labels,
                // indices and values are left untouched.
                if (CalcSettings.lengthIndexLeft != CalcSettings.lengthIndexRight) {
                    CharSequence tempName = customLeftUnit.getText();
                    int mIndex = CalcSettings.lengthIndexLeft;
                    customLeftUnit.setText(customRightUnit.getText());
                    customRightUnit.setText(tempName);                                                  //数据交换
                    CalcSettings.lengthIndexLeft = CalcSettings.lengthIndexRight;
                    CalcSettings.lengthIndexRight = mIndex;
                    // After the indices are exchanged, the unselected side is recomputed from the
                    // selected side's displayed text. That text may hold "," group separators,
                    // which convertValue strips before parsing.
                    if (leftDataView.isSelected()) {
                        rightDataView.setText(ExpressionBuffer.formatGrouped(convertValue(leftDataView.getText().toString(), CalcSettings.lengthIndexLeft, CalcSettings.lengthIndexRight, true), ",", getContext()));
                    } else {
                        leftDataView.setText(ExpressionBuffer.formatGrouped(convertValue(rightDataView.getText().toString(), CalcSettings.lengthIndexLeft, CalcSettings.lengthIndexRight, false), ",", getContext()));
                    }
                }
                break;
            case R.id.button_length_clear:
                // Backspace removes one character. On an already empty buffer it does nothing, and
                // updateDisplay then shows "0".
                if (uInputBuff.length() != 0) {
                    uInputBuff.delete(uInputBuff.length() - 1, uInputBuff.length());
                }
                updateDisplay();
                break;
            case R.id.button_length_dot:
                // Input is capped at 15 characters, with the dot counting as one; a key pressed at
                // the cap still calls updateDisplay, which only redraws.
                if (uInputBuff.length() < 15) {
                    expressionBuffer.insertToken(uInputBuff, ".");
                }
                updateDisplay();
                break;
            case R.id.button_length_0:
                if (uInputBuff.length() < 15) {
                    expressionBuffer.insertToken(uInputBuff, "0");
                }
                updateDisplay();
                break;
            case R.id.button_length_1:
                if (uInputBuff.length() < 15) {
                    expressionBuffer.insertToken(uInputBuff, "1");
                }
                updateDisplay();
                break;
            case R.id.button_length_2:
                if (uInputBuff.length() < 15) {
                    expressionBuffer.insertToken(uInputBuff, "2");
                }
                updateDisplay();
                break;
            case R.id.button_length_3:
                if (uInputBuff.length() < 15) {
                    expressionBuffer.insertToken(uInputBuff, "3");
                }
                updateDisplay();
                break;
            case R.id.button_length_4:
                if (uInputBuff.length() < 15) {
                    expressionBuffer.insertToken(uInputBuff, "4");
                }
                updateDisplay();
                break;
            case R.id.button_length_5:
                if (uInputBuff.length() < 15) {
                    expressionBuffer.insertToken(uInputBuff, "5");
                }
                updateDisplay();
                break;
            case R.id.button_length_6:
                if (uInputBuff.length() < 15) {
                    expressionBuffer.insertToken(uInputBuff, "6");
                }
                updateDisplay();
                break;
            case R.id.button_length_7:
                if (uInputBuff.length() < 15) {
                    expressionBuffer.insertToken(uInputBuff, "7");
                }
                updateDisplay();
                break;
            case R.id.button_length_8:
                if (uInputBuff.length() < 15) {
                    expressionBuffer.insertToken(uInputBuff, "8");
                }
                updateDisplay();
                break;
            case R.id.button_length_9:
                if (uInputBuff.length() < 15) {
                    expressionBuffer.insertToken(uInputBuff, "9");
                }
                updateDisplay();
                break;
            // Tapping a value button makes it the input side and empties the buffer, so the next
            // key starts a new number; the displayed texts stay as they are until then.
            case R.id.text_length_left:
                leftDataView.setSelected(true);
                rightDataView.setSelected(false);
                uInputBuff.delete(0, uInputBuff.length());
                break;
            case R.id.text_length_right:
                leftDataView.setSelected(false);
                rightDataView.setSelected(true);
                uInputBuff.delete(0, uInputBuff.length());
                break;
            default:
                break;
        }
    }

    /**
     * Normalizes the buffer and then redraws both sides. An empty buffer becomes "0", and a
     * leading '0' not followed by '.' is dropped, so "07" becomes "7" while "0.5" stays; one
     * character is removed per call.
     */
    public void updateDisplay() {
        if (uInputBuff.length() == 0) {
            uInputBuff.append(0);
        } else if (uInputBuff.length() > 1 && uInputBuff.charAt(0) == '0' && uInputBuff.charAt(1) != '.') {
            uInputBuff.delete(0, 1);
        }
        if (leftDataView.isSelected()) {
            leftDataView.setText(ExpressionBuffer.formatGrouped(uInputBuff.toString(), ",", getContext()));
            // The direction flag is true when the left side is the input, converting left to
            // right; false reuses the same index pair but makes convertValue convert from the
            // right unit to the left.
            rightDataView.setText(ExpressionBuffer.formatGrouped(convertValue(uInputBuff.toString(), CalcSettings.lengthIndexLeft, CalcSettings.lengthIndexRight, true), ",", getContext()));
        } else {
            rightDataView.setText(ExpressionBuffer.formatGrouped(uInputBuff.toString(), ",", getContext()));
            leftDataView.setText(ExpressionBuffer.formatGrouped(convertValue(uInputBuff.toString(), CalcSettings.lengthIndexLeft, CalcSettings.lengthIndexRight, false), ",", getContext()));
        }
    }

    /**
     * Looks up both labels from the shared indices; astrDataSet.get throws if an index is 16 or
     * more or the list is still empty, so this must run after onActivityCreated fills the list.
     */
    public void updateUnitLabels() {
        customLeftUnit.setText(astrDataSet.get(CalcSettings.lengthIndexLeft));
        customRightUnit.setText(astrDataSet.get(CalcSettings.lengthIndexRight));
        if (leftDataView.isSelected()) {
            rightDataView.setText(ExpressionBuffer.formatGrouped(convertValue(leftDataView.getText().toString(), CalcSettings.lengthIndexLeft, CalcSettings.lengthIndexRight, true), ",", getContext()));
        } else {
            leftDataView.setText(ExpressionBuffer.formatGrouped(convertValue(rightDataView.getText().toString(), CalcSettings.lengthIndexLeft, CalcSettings.lengthIndexRight, false), ",", getContext()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.view_convert_length, container, false);
        return rootView;
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.button_length_clear:
                uInputBuff.delete(0, uInputBuff.length());
                updateDisplay();
                break;
        }
        // Returning true consumes the long press, so the clear button's ordinary click does not
        // also fire and delete one more character.
        return true;
    }

    //参数 TO_VALUE 要转换的值
    //from_Type 要装换值的单位序号
    //to_Type 要转换到的单位序号
    //dir 转换方向,true正向,false反向
    public String convertValue(String TO_VALUE, int from_Type, int to_Type, boolean dir) {
        // Removes the "," separators that formatGrouped adds, so a value read back from a display
        // button parses as a plain number.
        TO_VALUE = TO_VALUE.replaceAll(",", "");
        // One factor per unit index, in astrDataSet order. The value is multiplied by the source
        // factor and divided by the target factor, so only ratios matter; for example, 2 from
        // index 6 (1000) to index 2 (1E-3) gives 2*1000/1E-3 = 2,000,000.
        final double[] dataUnit = {1E-9,//长度类型
                1E-6,
                1E-3,
                1E-2,
                1E-1,
                1,
                1000,
                0.0254,
                0.3048,
                1609.344,
                1852,
                1 / 30d,
                1 / 3d,
                500,
                1000,
                9.4607E15};
        // Empty text or an index past the table returns "0000" instead of converting. A negative
        // index passes this check, fails on the array access inside the try, and comes back as
        // "err".
        if (TO_VALUE.isEmpty() || from_Type >= dataUnit.length || to_Type >= dataUnit.length) {
            return "0000";
        }
        double result = 0;
        try {
            // exp4j parses the text as an arithmetic expression and evaluates it to a double; text
            // it cannot parse throws and ends as "err".
            ExpressionBuilder parser = new ExpressionBuilder(TO_VALUE);
            double temp = parser.build().evaluate();
            // dir true gives value*factor[from]/factor[to]; false swaps the factors' roles, giving
            // value*factor[to]/factor[from].
            if (dir)
                result = Calculator.divide(temp * dataUnit[from_Type], dataUnit[to_Type]);
            else
                result = Calculator.divide(temp * dataUnit[to_Type], dataUnit[from_Type]);
        } catch (Exception e) {
            e.printStackTrace();
            return "err";
        }
        // Results below 1E-11, which includes zero and every negative, skip formatValue and use
        // Double.toString, which can yield forms such as "0.0" or "1.0E-12".
        if (result < 1E-11)
            return Double.toString(result);
        else
            return expressionBuffer.formatValue(Double.toString(result));
    }

}
