/*
 * Turns keypad presses into a speed on whichever of two value buttons is selected, and shows it
 * converted into the unit on the other side. Key presses edit inputBuffer, updateDisplay
 * normalises it and fills both sides, and convertValue evaluates the text with exp4j, then scales
 * it through an eight-entry rate table using Calculator.divide. The unit indices are static fields
 * in CalcSettings shared by the swap button, refreshDisplay and the unit picker launch.
 * onCreateView has to run before onActivityCreated, since all views are found through rootView.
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
import app.calc.Calculator;
import net.objecthunter.exp4j.ExpressionBuilder;

import java.util.ArrayList;

/**
 * Converts a typed speed between two units. The selected side receives keypad input and the other
 * side shows the converted value. The left and right unit indices are the static fields
 * CalcSettings.speedIndexLeft and CalcSettings.speedIndexRight.
 */
public class SpeedConvertFragment extends Fragment implements OnClickListener, OnLongClickListener {

    /**
     * Eight unit labels in index order. Position i pairs with speedRate[i] in convertValue, and
     * the picker and refreshDisplay both index into this list.
     */
    public ArrayList<String> unitNames = new ArrayList<String>();
    /**
     * Set by onCreateView and read by every findViewById call in onActivityCreated.
     */
    public View rootView;
    /**
     * Comma-free text typed for the selected side. It is emptied when a side is tapped and reset
     * to "0" by updateDisplay when empty.
     */
    public StringBuilder inputBuffer = new StringBuilder();
    /**
     * Appends keypad tokens to inputBuffer and formats converted results in convertValue.
     */
    public ExpressionBuffer formatter = new ExpressionBuffer();

    public Button leftUnitButton,rightUnitButton;
    /**
     * Value displays that double as side selectors. Their selected flag decides which side
     * receives input and which shows the conversion.
     */
    public Button leftValueText,rightValueText;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Clearing first keeps the list at exactly eight entries if onActivityCreated runs again
        // on the same instance.
        if (unitNames.size() > 0)
            unitNames.clear();
        unitNames.add(getString(R.string.convert_ms));
        unitNames.add(getString(R.string.convert_kms));
        unitNames.add(getString(R.string.convert_kmh));
        unitNames.add(getString(R.string.convert_ips));
        unitNames.add(getString(R.string.convert_mph));
        unitNames.add(getString(R.string.convert_kn));
        unitNames.add(getString(R.string.convert_ma));
        unitNames.add(getString(R.string.convert_c));


        leftUnitButton = rootView.findViewById(R.id.convert_speed_left);
        rightUnitButton = rootView.findViewById(R.id.convert_speed_right);
        leftValueText = rootView.findViewById(R.id.text_speed_left);
        rightValueText = rootView.findViewById(R.id.text_speed_right);

        //以下为十个数字的初始化
        ImageButton clearButton = rootView.findViewById(R.id.button_speed_clear);
        Button dotButton = rootView.findViewById(R.id.button_speed_dot);
        Button zeroButton = rootView.findViewById(R.id.button_speed_0);
        Button oneButton = rootView.findViewById(R.id.button_speed_1);
        Button twoButton = rootView.findViewById(R.id.button_speed_2);
        Button threeButton = rootView.findViewById(R.id.button_speed_3);
        Button fourButton = rootView.findViewById(R.id.button_speed_4);
        Button fiveButton = rootView.findViewById(R.id.button_speed_5);
        Button sixButton = rootView.findViewById(R.id.button_speed_6);
        Button sevenButton = rootView.findViewById(R.id.button_speed_7);
        Button eightButton = rootView.findViewById(R.id.button_speed_8);
        Button nineButton = rootView.findViewById(R.id.button_speed_9);
        Button swapButton = rootView.findViewById(R.id.button_convert_speed);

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
        leftValueText.setOnClickListener(this);
        rightValueText.setOnClickListener(this);
        leftUnitButton.setOnClickListener(this);
        rightUnitButton.setOnClickListener(this);
        swapButton.setOnClickListener(this);
        clearButton.setOnLongClickListener(this);

        // The left side starts selected with "1", so refreshDisplay fills the right side with 1
        // converted into the right unit. The buffer stays empty, so typing starts fresh rather
        // than after this 1.
        leftValueText.setSelected(true);//默认数值1
        leftValueText.setText("1");
        refreshDisplay();
    }
    public void onClick(View view) {
        switch (view.getId()) {
            // Choosing a side empties inputBuffer without touching the displayed numbers; they
            // change only on the next key press.
            case R.id.text_speed_left:
                leftValueText.setSelected(true);
                rightValueText.setSelected(false);
                inputBuffer.delete(0, inputBuffer.length());
                break;
            case R.id.text_speed_right:
                leftValueText.setSelected(false);
                rightValueText.setSelected(true);
                inputBuffer.delete(0, inputBuffer.length());
                break;
            // Backspace removes one character. When the buffer empties, updateDisplay puts "0"
            // back so both sides show zero.
            case R.id.button_speed_clear:
                if (inputBuffer.length() != 0) {
                    inputBuffer.delete(inputBuffer.length() - 1, inputBuffer.length());
                }
                updateDisplay();
                break;
            case R.id.button_convert_speed:
                // Swaps only when the units differ. The labels and the speedIndexLeft/Right indices
                // are exchanged, and then the unselected side is recomputed from the selected side's
                // comma-grouped text, which convertValue strips first.
                if (CalcSettings.speedIndexLeft != CalcSettings.speedIndexRight) {
                    CharSequence unit = leftUnitButton.getText();
                    int index1 = CalcSettings.speedIndexLeft;
                    leftUnitButton.setText(rightUnitButton.getText());
                    rightUnitButton.setText(unit);
                    CalcSettings.speedIndexLeft = CalcSettings.speedIndexRight;
                    CalcSettings.speedIndexRight = index1;
                    if(leftValueText.isSelected()){
                        rightValueText.setText(convertValue( leftValueText.getText().toString(), CalcSettings.speedIndexLeft, CalcSettings.speedIndexRight, true));
                        rightValueText.setText(ExpressionBuffer.formatGrouped( rightValueText.getText().toString(),",",getContext()));
                    }
                    else {
                        leftValueText.setText(convertValue(rightValueText.getText().toString(), CalcSettings.speedIndexLeft, CalcSettings.speedIndexRight, false));
                        leftValueText.setText(ExpressionBuffer.formatGrouped( leftValueText.getText().toString(),",",getContext()));
                    }
                }
                break;
            // Both unit labels open the same picker with the unit list, both indices and a pager
            // value of 1. No result is read back here, so the labels follow CalcSettings only when
            // refreshDisplay or the swap runs.
            case R.id.convert_speed_right:
            case R.id.convert_speed_left:
                Intent intent = new Intent(getActivity(), DataSelectDialog.class);
                intent.putStringArrayListExtra("list_data", unitNames);
                intent.putExtra("index_Left", CalcSettings.speedIndexLeft);
                intent.putExtra("index_Right", CalcSettings.speedIndexRight);
                intent.putExtra("index_Pager", 1);
                startActivity(intent);
                break;
            // A character is inserted only while the buffer holds fewer than 15 characters.
            // updateDisplay runs even when the key is ignored.
            case R.id.button_speed_0:
                if (inputBuffer.length() < 15)
                    formatter.insertToken(inputBuffer, "0");
                updateDisplay();
                break;
            case R.id.button_speed_1:
                if (inputBuffer.length() < 15)
                    formatter.insertToken(inputBuffer, "1");
                updateDisplay();
                break;
            case R.id.button_speed_2:
                if (inputBuffer.length() < 15)
                    formatter.insertToken(inputBuffer, "2");
                updateDisplay();
                break;
            case R.id.button_speed_3:
                if (inputBuffer.length() < 15)
                    formatter.insertToken(inputBuffer, "3");
                updateDisplay();
                break;
            case R.id.button_speed_4:
                if (inputBuffer.length() < 15)
                    formatter.insertToken(inputBuffer, "4");
                updateDisplay();
                break;
            case R.id.button_speed_5:
                if (inputBuffer.length() < 15)
                    formatter.insertToken(inputBuffer, "5");
                updateDisplay();
                break;
            case R.id.button_speed_6:
                if (inputBuffer.length() < 15)
                    formatter.insertToken(inputBuffer, "6");
                updateDisplay();
                break;
            case R.id.button_speed_7:
                if (inputBuffer.length() < 15)
                    formatter.insertToken(inputBuffer, "7");
                updateDisplay();
                break;
            case R.id.button_speed_8:
                if (inputBuffer.length() < 15)
                    formatter.insertToken(inputBuffer, "8");
                updateDisplay();
                break;
            case R.id.button_speed_9:
                if (inputBuffer.length() < 15)
                    formatter.insertToken(inputBuffer, "9");
                updateDisplay();
                break;
            // The dot uses the same 15-character check. Text that exp4j cannot evaluate later
            // comes back from convertValue as "err".
            case R.id.button_speed_dot:
                if (inputBuffer.length() < 15)
                    formatter.insertToken(inputBuffer, ".");
                updateDisplay();
                break;
        }
    }
    /**
     * Normalises the buffer and writes it grouped to the selected side, with its conversion on the
     * other side. A leading zero is dropped only when the second character is not a dot, so "07"
     * becomes "7" but "0.5" stays. At most one zero is removed per call.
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
            // Converts from the raw buffer rather than the grouped text. The next line adds commas
            // to the result.
            rightValueText.setText(convertValue(inputBuffer.toString(),CalcSettings.speedIndexLeft, CalcSettings.speedIndexRight,true));
            rightValueText.setText(ExpressionBuffer.formatGrouped(rightValueText.getText().toString(),",",getContext()));

        }

        else {
            rightValueText.setText(ExpressionBuffer.formatGrouped(inputBuffer.toString(),",",getContext()));
            // With the right side selected, the buffer holds a right-unit value, and passing false
            // makes convertValue scale from right to left.
            leftValueText.setText(convertValue(inputBuffer.toString(),CalcSettings.speedIndexLeft, CalcSettings.speedIndexRight,false));
            leftValueText.setText(ExpressionBuffer.formatGrouped(leftValueText.getText().toString(),",",getContext()));
        }
    }
    /**
     * Sets both unit labels from CalcSettings.speedIndexLeft and speedIndexRight and recomputes the
     * unselected side from the selected side's current text. An index outside unitNames makes get throw.
     */
    public void refreshDisplay(){
        leftUnitButton.setText(unitNames.get(CalcSettings.speedIndexLeft));
        rightUnitButton.setText(unitNames.get(CalcSettings.speedIndexRight));
        if (leftValueText.isSelected()){
            rightValueText.setText(convertValue(leftValueText.getText().toString(),CalcSettings.speedIndexLeft, CalcSettings.speedIndexRight,true));
            rightValueText.setText(ExpressionBuffer.formatGrouped(rightValueText.getText().toString(),",",getContext()));

        }
        else{
            leftValueText.setText(convertValue(rightValueText.getText().toString(),CalcSettings.speedIndexLeft, CalcSettings.speedIndexRight,false));
            leftValueText.setText(ExpressionBuffer.formatGrouped(leftValueText.getText().toString(),",",getContext()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container. Storing the root in rootView lets
        // onActivityCreated look up the child views afterwards.
        View root = inflater.inflate(R.layout.view_convert_speed, container, false);
        rootView = root;
        return root;
    }
    @Override
    public boolean onLongClick(View view) {
        // A long press on clear empties the whole buffer, and updateDisplay then shows "0" on both
        // sides. Returning true for every view marks the long press as handled.
        if (view.getId() == R.id.button_speed_clear) {
            inputBuffer.delete(0, inputBuffer.length());
            updateDisplay();
        }
        return true;
    }
    /**
     * Converts valueStr between the units at indices left and right: t * rate[left] / rate[right]
     * when the left side is selected, or t * rate[right] / rate[left] otherwise. Example: "36"
     * with left 2 (0.27777778), right 0 (1) and the left side selected gives 36 * 0.27777778 =
     * 10.00000008, divided by 1. With the right side selected, "10" gives 10 / 0.27777778, about
     * 35.9999997.
     */
    public String convertValue(String valueStr,int left,int right,boolean isSelectLeft) {
        String num = valueStr.replaceAll(",",""); //去掉,
        // 各单位对应米每秒的倍率
        double speedRate[] = {1,1000.0,0.27777778,0.0254, 0.44704, 0.51444444,340.3,299792458.0};
        // An empty string or an index of 8 or more returns the text "0000" without any evaluation.
        if (num.isEmpty() || left >=8 || right >=8)
            return "0000";
        double t;
        try {
            // exp4j evaluates the text as an expression. A parse or evaluation exception becomes
            // "err", which callers then pass to formatGrouped like any other result.
            ExpressionBuilder cp = new ExpressionBuilder(num);
            t =cp.build().evaluate();
            if (isSelectLeft)
                t = Calculator.divide(t * speedRate[left], speedRate[right]);
            else
                t = Calculator.divide(t * speedRate[right], speedRate[left]);
        }catch (Exception e){
            e.printStackTrace();
            return "err";
        }
        // Results below 1e-11, zero and negatives included, bypass formatValue and return plain
        // Double.toString text, such as "0.0" or "1.0E-12".
        if(t < 1.0/100000000000.0){
            String a = Double.toString(t);
            return a;
        }
        // Results of 1e-11 and above reach formatValue as the double's default string form.
        return formatter.formatValue(t+"");
    }


}
