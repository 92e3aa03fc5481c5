/*
 * Turns keypad presses into a power value on whichever of two value buttons is selected, and shows
 * that value converted into the other side's unit. Key presses edit inputBuffer. updateDisplay
 * normalises the buffer and writes both sides, and convertValue evaluates the text with exp4j and
 * scales it through a per-index rate table. The unit indices are shared static state in
 * CalcSettings, read by the swap button, refreshDisplay and the unit picker launch. onCreateView
 * must run before onActivityCreated, because every view lookup goes through rootView.
 */
package app.convert;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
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
 * Converts a typed power value between two units. The selected side takes keypad input and the
 * other side shows the result. The unit indices live in the static fields CalcSettings.powerIndexLeft
 * (left) and CalcSettings.powerIndexRight (right).
 */
public class PowerConvertFragment extends Fragment implements OnClickListener, OnLongClickListener {
    /**
     * Unit labels in index order. Position i must line up with powerRate[i] in convertValue, and
     * both the picker list and refreshDisplay read labels by that index.
     */
    public ArrayList<String> unitNames = new ArrayList<String>();

    /**
     * Raw text typed for the selected side, without grouping commas. Tapping a side empties it,
     * and updateDisplay turns an empty buffer into "0".
     */
    public StringBuilder inputBuffer = new StringBuilder();
    /**
     * Appends keypad tokens to inputBuffer and formats converted results in convertValue.
     */
    public ExpressionBuffer formatter = new ExpressionBuffer();

    public Button leftUnitButton,rightUnitButton;
    /**
     * Value displays that are also tapped to choose the input side. Their selected flag decides
     * which side takes input and which shows the conversion.
     */
    public Button leftValueText,rightValueText;

    /**
     * Assigned in onCreateView and used by onActivityCreated for every findViewById call.
     */
    public View rootView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Clearing first keeps the list at seven entries if onActivityCreated runs again on the
        // same instance.
        if (unitNames.size() > 0)
            unitNames.clear();
        unitNames.add(getString(R.string.waat));
        unitNames.add(getString(R.string.Kwaat));
        unitNames.add(getString(R.string.powerhp));
        unitNames.add(getString(R.string.power_footpound));
        unitNames.add(getString(R.string.power_btu));
        unitNames.add(getString(R.string.power_kks));
        unitNames.add(getString(R.string.power_nms));

        leftUnitButton = rootView.findViewById(R.id.convert_power_left);
        rightUnitButton = rootView.findViewById(R.id.convert_power_right);

        //以下为Button的初始化
        ImageButton powerClear = rootView.findViewById(R.id.button_power_clear);
        Button powerPoint = rootView.findViewById(R.id.button_power_dot);
        Button power0 = rootView.findViewById(R.id.button_power_0);
        Button power1 = rootView.findViewById(R.id.button_power_1);
        Button power2 = rootView.findViewById(R.id.button_power_2);
        Button power3 = rootView.findViewById(R.id.button_power_3);
        Button power4 = rootView.findViewById(R.id.button_power_4);
        Button power5 = rootView.findViewById(R.id.button_power_5);
        Button power6 = rootView.findViewById(R.id.button_power_6);
        Button power7 = rootView.findViewById(R.id.button_power_7);
        Button power8 = rootView.findViewById(R.id.button_power_8);
        Button power9 = rootView.findViewById(R.id.button_power_9);
        ImageButton powerConvert = rootView.findViewById(R.id.button_convert_power);
        leftValueText = rootView.findViewById(R.id.text_power_left);
        rightValueText = rootView.findViewById(R.id.text_power_right);

        powerClear.setOnClickListener(this);
        powerPoint.setOnClickListener(this);
        power0.setOnClickListener(this);
        power1.setOnClickListener(this);
        power2.setOnClickListener(this);
        power3.setOnClickListener(this);
        power4.setOnClickListener(this);
        power5.setOnClickListener(this);
        power6.setOnClickListener(this);
        power7.setOnClickListener(this);
        power8.setOnClickListener(this);
        power9.setOnClickListener(this);
        leftValueText.setOnClickListener(this);
        rightValueText.setOnClickListener(this);
        leftUnitButton.setOnClickListener(this);
        rightUnitButton.setOnClickListener(this);
        powerConvert.setOnClickListener(this);

        powerClear.setOnLongClickListener(this);        //长按清除

        // The left side starts selected and showing "1", so refreshDisplay fills the right side
        // with 1 converted from the left unit. inputBuffer stays empty, so typing starts from an
        // empty buffer rather than from this 1.
        leftValueText.setSelected(true);//默认数值1
        leftValueText.setText("1");
        refreshDisplay();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_power_clear:
                // Backspace drops the last character. Once the buffer is empty, updateDisplay puts
                // back "0", so both sides show zero instead of blank text.
                if (inputBuffer.length() != 0) {
                    inputBuffer.delete(inputBuffer.length() - 1, inputBuffer.length());
                }
                updateDisplay();
                break;
            case R.id.button_convert_power:
                // Equal indices are left alone. Otherwise the labels and the CalcSettings indices
                // trade places, and the unselected side is recomputed from the selected side's
                // grouped text, which convertValue strips of commas.
                if (CalcSettings.powerIndexLeft != CalcSettings.powerIndexRight) {
                    CharSequence unit = leftUnitButton.getText();
                    int index1 = CalcSettings.powerIndexLeft;
                    leftUnitButton.setText(rightUnitButton.getText());
                    rightUnitButton.setText(unit);
                    CalcSettings.powerIndexLeft = CalcSettings.powerIndexRight;
                    CalcSettings.powerIndexRight = index1;
                    if(leftValueText.isSelected()){
                        rightValueText.setText(convertValue( leftValueText.getText().toString(), CalcSettings.powerIndexLeft, CalcSettings.powerIndexRight,true));
                        rightValueText.setText(ExpressionBuffer.formatGrouped( rightValueText.getText().toString(),",",getContext()));
                    }
                    else {
                        leftValueText.setText(convertValue(rightValueText.getText().toString(), CalcSettings.powerIndexLeft, CalcSettings.powerIndexRight,false));
                        leftValueText.setText(ExpressionBuffer.formatGrouped( leftValueText.getText().toString(),",",getContext()));
                    }
                }
                break;

            // Tapping a side selects it and empties inputBuffer, but both displayed numbers stay
            // as they are until the next key press overwrites them.
            case R.id.text_power_left:
                leftValueText.setSelected(true);
                rightValueText.setSelected(false);
                inputBuffer.delete(0, inputBuffer.length());
                break;
            case R.id.text_power_right:
                leftValueText.setSelected(false);
                rightValueText.setSelected(true);
                inputBuffer.delete(0, inputBuffer.length());
                break;

            // Both unit labels open the same picker with the unit list, both current indices and a
            // pager value of 5. This fragment reads no result back, so the labels follow
            // CalcSettings only when refreshDisplay or the swap runs.
            case R.id.convert_power_right:
            case R.id.convert_power_left:
                Intent intent = new Intent(getActivity(), DataSelectDialog.class);
                intent.putStringArrayListExtra("list_data", unitNames);
                intent.putExtra("index_Left", CalcSettings.powerIndexLeft);
                intent.putExtra("index_Right", CalcSettings.powerIndexRight);
                intent.putExtra("index_Pager", 5);
                startActivity(intent);
                break;
            case R.id.button_power_0:
                // Insertion is tried only while the buffer holds fewer than 15 characters.
                // updateDisplay runs either way, so the display is refreshed even when the key is
                // ignored.
                if (inputBuffer.length() < 15)
                    formatter.insertToken(inputBuffer, "0");
                updateDisplay();
                break;
            case R.id.button_power_1:
                if (inputBuffer.length() < 15)
                    formatter.insertToken(inputBuffer, "1");
                updateDisplay();
                break;
            case R.id.button_power_2:
                if (inputBuffer.length() < 15)
                    formatter.insertToken(inputBuffer, "2");
                updateDisplay();
                break;
            case R.id.button_power_3:
                if (inputBuffer.length() < 15)
                    formatter.insertToken(inputBuffer, "3");
                updateDisplay();
                break;
            case R.id.button_power_4:
                if (inputBuffer.length() < 15)
                    formatter.insertToken(inputBuffer, "4");
                updateDisplay();
                break;
            case R.id.button_power_5:
                if (inputBuffer.length() < 15)
                    formatter.insertToken(inputBuffer, "5");
                updateDisplay();
                break;
            case R.id.button_power_6:
                if (inputBuffer.length() < 15)
                    formatter.insertToken(inputBuffer, "6");
                updateDisplay();
                break;
            case R.id.button_power_7:
                if (inputBuffer.length() < 15)
                    formatter.insertToken(inputBuffer, "7");
                updateDisplay();
                break;
            case R.id.button_power_8:
                if (inputBuffer.length() < 15)
                    formatter.insertToken(inputBuffer, "8");
                updateDisplay();
                break;
            case R.id.button_power_9:
                if (inputBuffer.length() < 15)
                    formatter.insertToken(inputBuffer, "9");
                updateDisplay();
                break;
            case R.id.button_power_dot:
                // The dot passes the same 15-character check as the digits. Any text exp4j cannot
                // evaluate later comes back from convertValue as "err".
                if (inputBuffer.length() < 15)
                    formatter.insertToken(inputBuffer, ".");
                updateDisplay();
                break;
        }
    }
    /**
     * Normalises inputBuffer, then writes it comma-grouped to the selected side and its conversion
     * to the other side. A leading zero is removed only when the next character is not a dot, so
     * "07" becomes "7" while "0.5" is kept. At most one zero is removed per call.
     */
    public void updateDisplay(){
        if (inputBuffer.length()==0){ //为空时结果为0
            inputBuffer.append(0);
        }
        else if(inputBuffer.length()>1 && inputBuffer.charAt(0) =='0' && inputBuffer.charAt(1) !='.'){//去掉开头多余的0
            inputBuffer.delete(0,1);
        }
        if(leftValueText.isSelected()){
            leftValueText.setText(ExpressionBuffer.formatGrouped(inputBuffer.toString() ,",",getContext()));//加逗号
            // The conversion is taken from the raw buffer rather than the grouped text, and the
            // next line groups the result. With the left side selected, isSelectLeft is true, so
            // the value is read in the left unit.
            rightValueText.setText(convertValue(inputBuffer.toString(),CalcSettings.powerIndexLeft, CalcSettings.powerIndexRight,true));
            rightValueText.setText(ExpressionBuffer.formatGrouped(rightValueText.getText().toString(),",",getContext()));

        }

        else {
            // With the right side selected, the buffer is in the right unit, and passing false
            // makes convertValue scale from right to left.
            rightValueText.setText(ExpressionBuffer.formatGrouped(inputBuffer.toString(),",",getContext()));
            leftValueText.setText(convertValue(inputBuffer.toString(), CalcSettings.powerIndexLeft, CalcSettings.powerIndexRight,false));
            leftValueText.setText(ExpressionBuffer.formatGrouped(leftValueText.getText().toString(),",",getContext()));
        }
    }
    /**
     * Sets both labels from CalcSettings and recomputes the unselected side from the selected
     * side's current displayed text. An index outside 0..6 makes unitNames.get throw.
     */
    public void refreshDisplay(){
        leftUnitButton.setText(unitNames.get(CalcSettings.powerIndexLeft));
        rightUnitButton.setText(unitNames.get(CalcSettings.powerIndexRight));
        if (leftValueText.isSelected()){
            rightValueText.setText(convertValue(leftValueText.getText().toString(), CalcSettings.powerIndexLeft, CalcSettings.powerIndexRight,true));

            rightValueText.setText(ExpressionBuffer.formatGrouped(rightValueText.getText().toString(),",",getContext()));

        }
        else{
            leftValueText.setText(convertValue(rightValueText.getText().toString(), CalcSettings.powerIndexLeft, CalcSettings.powerIndexRight, false));

            leftValueText.setText(ExpressionBuffer.formatGrouped(leftValueText.getText().toString(),",",getContext()));
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container. Keeping the root in rootView
        // is what lets onActivityCreated find the child views afterwards.
        View root = inflater.inflate(R.layout.view_convert_power, container, false);
        rootView = root;
        return root;
    }
    @Override
    public boolean onLongClick(View view) {
        // A long press on clear empties the whole buffer, and updateDisplay then shows "0" on both
        // sides. Returning true for every view marks the long press as handled.
        if (view.getId() == R.id.button_power_clear) {
            inputBuffer.delete(0, inputBuffer.length());
            updateDisplay();
        }
        return true;
    }
    /**
     * Converts valueStr between the units at indices left and right. With isSelectLeft the value
     * is in the left unit and becomes t * rate[left] / rate[right]; otherwise it becomes t *
     * rate[right] / rate[left]. Example: "2" with left 1 (rate 1000), right 0 (rate 1) and the
     * left side selected gives 2 * 1000 / 1 = 2000.
     */
    public String convertValue(String valueStr,int left,int right,boolean isSelectLeft) {
        String num = valueStr.replaceAll(",",""); //去掉,
        // 各单位对应瓦特的倍率
        double powerRate[] = {1,1000.0, 745.699872, 1.3558179,1055.05585, 4184.1004, 1};
        // An empty string or an index of 7 or more returns the text "0000" without any evaluation.
        if (num.isEmpty() || left>=7 || right>=7)
            return "0000";
        double t;
        try {
            // ExpressionBuilder evaluates the text as an expression. Any exception from parsing or
            // evaluating becomes the text "err", and callers then group it like any other result.
            ExpressionBuilder cp = new ExpressionBuilder(num);
            t =cp.build().evaluate();
            if (isSelectLeft)
                t = (t * powerRate[left]) / powerRate[right] ;
            else
                t = (t * powerRate[right]) / powerRate[left];
        }catch (Exception e){
            e.printStackTrace();
            return "err";
        }
        // Results below 1e-11, including zero and negatives, skip formatValue and come back as
        // plain Double.toString text, such as "0.0" or "1.0E-12".
        if (t <1.0/100000000000.0) {
            String a = Double.toString(t);
            return a;
        }
        // Values of 1e-11 and above go to formatValue as the double's default string form.
        return formatter.formatValue(t+"");
    }
}
