/*
 * Builds a data-size converter screen with the same structure as the length screen: a keypad edits
 * uInputBuff, the selected value button shows it, and the other shows the result of convertValue.
 * onCreateView must inflate rootView before onActivityCreated looks up and wires the buttons, and
 * it ends by seeding the left side with 1 and calling updateUnitLabels. The unit indices live in
 * the static CalcSettings.memoryLeft and memoryRight, which the picker request, the swap button
 * and every conversion all read. Conversion here uses plain division of unit factors.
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
 * Keeps no unit choice of its own: the pair is the static CalcSettings.memoryLeft and memoryRight,
 * so every instance reads and writes the same indices.
 */
public class MemoryFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Assigned in onCreateView and dereferenced by every findViewById in onActivityCreated.
     */
    public View rootView;
    //转换单位名称的数组
    public ArrayList<String> astrDataSet;
    //组合输入框的字符转换为数据
    public StringBuilder uInputBuff;
    //组合输入框的字符格式化
    public ExpressionBuffer expressionBuffer;

    /**
     * Unit name buttons: either opens the picker, and the swap exchanges their texts.
     */
    public Button customLeftUnit;
    public Button customRightUnit;
    /**
     * Value buttons: the selected one is the input side, and the other displays the conversion.
     */
    public Button leftDataView;
    public Button rightDataView;

    /**
     * Creates the list and buffers before any lifecycle callback; the list is filled only in
     * onActivityCreated.
     */
    public MemoryFragment() {
        astrDataSet = new ArrayList<>();
        uInputBuff = new StringBuilder();
        expressionBuffer = new ExpressionBuffer();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Refilling an emptied list keeps exactly ten names, so a repeated callback on the same
        // instance does not hand the picker a doubled list.
        if (astrDataSet.size() > 0)
            astrDataSet.clear();
        // List position is the unit index and must match the factor at the same position in
        // convertValue's dataUnit table.
        astrDataSet.add(getString(R.string.bit));
        astrDataSet.add(getString(R.string.Byte));
        astrDataSet.add(getString(R.string.word));
        astrDataSet.add(getString(R.string.Dword));
        astrDataSet.add(getString(R.string.KByte));
        astrDataSet.add(getString(R.string.MByte));
        astrDataSet.add(getString(R.string.GByte));
        astrDataSet.add(getString(R.string.TByte));
        astrDataSet.add(getString(R.string.PByte));
        astrDataSet.add(getString(R.string.EByte));
        customLeftUnit = rootView.findViewById(R.id.convert_memory_left);
        customRightUnit = rootView.findViewById(R.id.convert_memory_right);
        ImageButton buttonClear = rootView.findViewById(R.id.button_memory_clear);
        Button buttonDot = rootView.findViewById(R.id.button_memory_dot);
        Button buttonZero = rootView.findViewById(R.id.button_memory_0);
        Button buttonOne = rootView.findViewById(R.id.button_memory_1);
        Button buttonTwo = rootView.findViewById(R.id.button_memory_2);
        Button buttonThree = rootView.findViewById(R.id.button_memory_3);
        Button buttonFour = rootView.findViewById(R.id.button_memory_4);
        Button buttonFive = rootView.findViewById(R.id.button_memory_5);
        Button buttonSix = rootView.findViewById(R.id.button_memory_6);
        Button buttonSeven = rootView.findViewById(R.id.button_memory_7);
        Button buttonEight = rootView.findViewById(R.id.button_memory_8);
        Button buttonNine = rootView.findViewById(R.id.button_memory_9);
        ImageButton buttonConvert = rootView.findViewById(R.id.button_convert_memory);
        leftDataView = rootView.findViewById(R.id.text_memory_left);
        rightDataView = rootView.findViewById(R.id.text_memory_right);
        buttonClear.setOnClickListener(this);
        buttonDot.setOnClickListener(this);
        buttonZero.setOnClickListener(this);
        buttonOne.setOnClickListener(this);
        buttonTwo.setOnClickListener(this);
        buttonThree.setOnClickListener(this);
        buttonFour.setOnClickListener(this);
        buttonFive.setOnClickListener(this);
        buttonSix.setOnClickListener(this);
        buttonSeven.setOnClickListener(this);
        buttonEight.setOnClickListener(this);
        buttonNine.setOnClickListener(this);
        leftDataView.setOnClickListener(this);
        rightDataView.setOnClickListener(this);
        customLeftUnit.setOnClickListener(this);
        customRightUnit.setOnClickListener(this);
        buttonConvert.setOnClickListener(this);
        // Only the clear button has a long-press handler, and onLongClick acts only on that id.
        buttonClear.setOnLongClickListener(this);
        leftDataView.setSelected(true);
        // Seeds the left value with 1 while uInputBuff stays empty, so the first digit typed
        // replaces the 1.
        leftDataView.setText("1");
        updateUnitLabels();
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.convert_memory_left:
            case R.id.convert_memory_right:
                // Sends the name list, both shared indices and the fixed value 4 under
                // "index_Pager"; no result is read here.
                Intent intent = new Intent(this.getActivity(), DataSelectDialog.class);
                intent.putStringArrayListExtra("list_data", astrDataSet);
                intent.putExtra("index_Left", CalcSettings.memoryLeft);
                intent.putExtra("index_Right", CalcSettings.memoryRight);
                intent.putExtra("index_Pager", 4);
                startActivity(intent);
                break;
            case R.id.button_convert_memory:
                // Equal indices mean identical units, so the swap is skipped entirely.
                if (CalcSettings.memoryLeft != CalcSettings.memoryRight) {
                    CharSequence tempName = customLeftUnit.getText();
                    int mIndex = CalcSettings.memoryLeft;
                    customLeftUnit.setText(customRightUnit.getText());
                    customRightUnit.setText(tempName);
                    CalcSettings.memoryLeft = CalcSettings.memoryRight;
                    CalcSettings.memoryRight = mIndex;
                    // Recomputes the unselected side from the selected side's displayed,
                    // comma-grouped text after the indices have been exchanged.
                    if (leftDataView.isSelected()) {
                        rightDataView.setText(ExpressionBuffer.formatGrouped(convertValue(leftDataView.getText().toString(), CalcSettings.memoryLeft, CalcSettings.memoryRight, true), ",", getContext()));
                    } else {
                        leftDataView.setText(ExpressionBuffer.formatGrouped(convertValue(rightDataView.getText().toString(), CalcSettings.memoryLeft, CalcSettings.memoryRight, false), ",", getContext()));
                    }
                }
                break;
            case R.id.button_memory_clear:
                // Deletes the last character when there is one; updateDisplay then turns an empty
                // buffer into "0".
                if (uInputBuff.length() != 0) {
                    uInputBuff.delete(uInputBuff.length() - 1, uInputBuff.length());
                }
                updateDisplay();
                break;
            case R.id.button_memory_dot:
                // Keys are accepted only while the buffer is shorter than 15 characters, dot
                // included; a refused key still redraws.
                if (uInputBuff.length() < 15) {
                    expressionBuffer.insertToken(uInputBuff, ".");
                }
                updateDisplay();
                break;
            case R.id.button_memory_0:
                if (uInputBuff.length() < 15) {
                    expressionBuffer.insertToken(uInputBuff, "0");
                }
                updateDisplay();
                break;
            case R.id.button_memory_1:
                if (uInputBuff.length() < 15) {
                    expressionBuffer.insertToken(uInputBuff, "1");
                }
                updateDisplay();
                break;
            case R.id.button_memory_2:
                if (uInputBuff.length() < 15) {
                    expressionBuffer.insertToken(uInputBuff, "2");
                }
                updateDisplay();
                break;
            case R.id.button_memory_3:
                if (uInputBuff.length() < 15) {
                    expressionBuffer.insertToken(uInputBuff, "3");
                }
                updateDisplay();
                break;
            case R.id.button_memory_4:
                if (uInputBuff.length() < 15) {
                    expressionBuffer.insertToken(uInputBuff, "4");
                }
                updateDisplay();
                break;
            case R.id.button_memory_5:
                if (uInputBuff.length() < 15) {
                    expressionBuffer.insertToken(uInputBuff, "5");
                }
                updateDisplay();
                break;
            case R.id.button_memory_6:
                if (uInputBuff.length() < 15) {
                    expressionBuffer.insertToken(uInputBuff, "6");
                }
                updateDisplay();
                break;
            case R.id.button_memory_7:
                if (uInputBuff.length() < 15) {
                    expressionBuffer.insertToken(uInputBuff, "7");
                }
                updateDisplay();
                break;
            case R.id.button_memory_8:
                if (uInputBuff.length() < 15) {
                    expressionBuffer.insertToken(uInputBuff, "8");
                }
                updateDisplay();
                break;
            case R.id.button_memory_9:
                if (uInputBuff.length() < 15) {
                    expressionBuffer.insertToken(uInputBuff, "9");
                }
                updateDisplay();
                break;
            // Makes the left value the input side and empties the buffer without redrawing, so the
            // old numbers stay visible until the next key.
            case R.id.text_memory_left:
                leftDataView.setSelected(true);
                rightDataView.setSelected(false);
                uInputBuff.delete(0, uInputBuff.length());
                break;
            case R.id.text_memory_right:
                leftDataView.setSelected(false);
                rightDataView.setSelected(true);
                uInputBuff.delete(0, uInputBuff.length());
                break;
        }
    }

    /**
     * An empty buffer becomes "0", and a leading '0' followed by anything but '.' is dropped once,
     * so "03" shows as "3" and "0.2" is kept. The selected side then shows the buffer, and the
     * other shows its conversion.
     */
    public void updateDisplay() {
        if (uInputBuff.length() == 0) {
            uInputBuff.append(0);
        } else if (uInputBuff.length() > 1 && uInputBuff.charAt(0) == '0' && uInputBuff.charAt(1) != '.') {
            uInputBuff.delete(0, 1);
        }
        if (leftDataView.isSelected()) {
            leftDataView.setText(ExpressionBuffer.formatGrouped(uInputBuff.toString(), ",", getContext()));
            // Passes true to convert left to right; the else branch passes false so that the typed
            // right value converts to the left unit.
            rightDataView.setText(ExpressionBuffer.formatGrouped(convertValue(uInputBuff.toString(), CalcSettings.memoryLeft, CalcSettings.memoryRight, true), ",", getContext()));
        } else {
            rightDataView.setText(ExpressionBuffer.formatGrouped(uInputBuff.toString(), ",", getContext()));
            leftDataView.setText(ExpressionBuffer.formatGrouped(convertValue(uInputBuff.toString(), CalcSettings.memoryLeft, CalcSettings.memoryRight, false), ",", getContext()));
        }
    }

    /**
     * Both labels come from astrDataSet by the shared indices, so an index of 10 or more, or a
     * call before the list is filled, throws.
     */
    public void updateUnitLabels() {
        customLeftUnit.setText(astrDataSet.get(CalcSettings.memoryLeft));
        customRightUnit.setText(astrDataSet.get(CalcSettings.memoryRight));
        if (leftDataView.isSelected())
            rightDataView.setText(ExpressionBuffer.formatGrouped(convertValue(leftDataView.getText().toString(), CalcSettings.memoryLeft, CalcSettings.memoryRight, true), ",", getContext()));
        else
            leftDataView.setText(ExpressionBuffer.formatGrouped(convertValue(rightDataView.getText().toString(), CalcSettings.memoryLeft, CalcSettings.memoryRight, false), ",", getContext()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here; the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.view_convert_memory, container, false);
        return rootView;
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.button_memory_clear:
                uInputBuff.delete(0, uInputBuff.length());
                updateDisplay();
                break;
        }
        // Returning true consumes the long press, so releasing it does not also trigger the
        // one-character delete in onClick.
        return true;
    }

    //参数 TO_VALUE 要转换的值
    //from_Type 要装换值的单位序号
    //to_Type 要转换到的单位序号
    //dir 转换方向,true正向,false反向
    public String convertValue(String TO_VALUE, int from_Type, int to_Type, boolean dir) {
        // Strips the "," separators added by formatGrouped so displayed text can be fed back in.
        TO_VALUE = TO_VALUE.replaceAll(",", "");
        // Factors per unit index in astrDataSet order, each step 1024 apart from index 4 upward.
        // For example, 3 from index 1 (1/1024) to index 0 (1/8192) gives 3*(1/1024)/(1/8192) = 24.
        // In the last entry, the int product 1024*1024*1024 is 1073741824, which still fits in an
        // int before it is multiplied by a double.
        final double[] dataUnit = {(double) 1 / 8192,
                (double) 1 / 1024,
                1 / 512d,
                1 / 256d,
                1,
                1024,
                1048576,
                1024 * 1048576d,
                1024 * 1024 * 1048576d,
                1024 * 1024 * 1024 * 1048576d};
        // Empty text or an index beyond the ten factors returns "0000"; a negative index instead
        // fails on the array access inside the try and returns "err".
        if (TO_VALUE.isEmpty() || from_Type >= dataUnit.length || to_Type >= dataUnit.length) {
            return "0000";
        }
        double result = 0;
        try {
            // exp4j evaluates the text as an arithmetic expression, and any parse or evaluation
            // failure falls into the catch.
            ExpressionBuilder parser = new ExpressionBuilder(TO_VALUE);
            double temp = parser.build().evaluate();
            // dir true computes value*factor[from]/factor[to]; false uses factor[to] as the
            // source, so 2 typed on the right side with the right unit at index 5 (1024) and the
            // left at index 4 (1) gives 2048.
            if (dir)
                temp = (temp * dataUnit[from_Type]) / dataUnit[to_Type];
            else
                temp = (temp * dataUnit[to_Type]) / dataUnit[from_Type];
            result = temp;
        } catch (Exception e) {
            e.printStackTrace();
            return "err";
        }
        // Any result under 1E-11, including zero and negatives, is returned by Double.toString
        // without formatValue, which can give text like "0.0" or "1.0E-12".
        if (result < 1E-11)
            return Double.toString(result);
        else
            return expressionBuffer.formatValue(Double.toString(result));
    }

}
