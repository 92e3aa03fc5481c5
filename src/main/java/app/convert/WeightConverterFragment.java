/*
 * Keeps a weight converter screen in step with a raw keypad buffer. Key presses edit inputBuffer,
 * refreshDisplay tidies it and shows it on the selected side, and convertValue fills the other
 * side by scaling through a table of factors in grams. The unit indices are the static fields
 * CalcSettings.weightIndexLeft and weightIndexRight, read on every conversion. onCreateView has to
 * have run before onActivityCreated, since every control is found under rootView. Choosing a unit
 * is handed to DataSelectDialog.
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
 * Converts a weight typed on the keypad between a left and a right unit. The selected value view
 * shows the typed digits and the other view shows the converted result. CalcSettings.weightIndexLeft
 * and CalcSettings.weightIndexRight act as the left and right unit indices into unitNames and the rates
 * table.
 */
public class WeightConverterFragment extends Fragment implements View.OnLongClickListener, View.OnClickListener {

    /**
     * Assigned in onCreateView and searched in onActivityCreated.
     */
    public View rootView;
    /**
     * The selected one of the two value views receives typing; the other two buttons carry unit
     * names.
     */
    public Button leftValueView, rightValueView, leftUnitButton, rightUnitButton;
    /**
     * Entry i must name the unit whose factor is rates[i] in convertValue; eleven entries match
     * the eleven factors. The list is also passed whole to the picker.
     */
    public ArrayList<String> unitNames = new ArrayList<>();
    /**
     * Holds only the ungrouped characters typed for the selected side, and is emptied on every
     * side switch.
     */
    public StringBuilder inputBuffer = new StringBuilder();
    public ExpressionBuffer formatter = new ExpressionBuffer();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Clearing before adding keeps the picker from showing every unit twice if this instance's
        // activity is created again.
        if (unitNames.size() > 0) {
            unitNames.clear();
        }
        unitNames.add(getString(R.string.weight_t));
        unitNames.add(getString(R.string.weight_kg));
        unitNames.add(getString(R.string.weight_g));
        unitNames.add(getString(R.string.weight_mg));
        unitNames.add(getString(R.string.weight_ug));
        unitNames.add(getString(R.string.weight_lb));
        unitNames.add(getString(R.string.weight_oz));
        unitNames.add(getString(R.string.weight_ct));
        unitNames.add(getString(R.string.weight_jin));
        unitNames.add(getString(R.string.weight_qian));
        unitNames.add(getString(R.string.weight_liang));
        leftUnitButton = rootView.findViewById(R.id.convert_weight_left);
        rightUnitButton = rootView.findViewById(R.id.convert_weight_right);

        ImageButton clear_btn = rootView.findViewById(R.id.button_weight_clear);
        Button dot_btn = rootView.findViewById(R.id.button_weight_dot);
        Button num0_btn = rootView.findViewById(R.id.button_weight_0);
        Button num1_btn = rootView.findViewById(R.id.button_weight_1);
        Button num2_btn = rootView.findViewById(R.id.button_weight_2);
        Button num3_btn = rootView.findViewById(R.id.button_weight_3);
        Button num4_btn = rootView.findViewById(R.id.button_weight_4);
        Button num5_btn = rootView.findViewById(R.id.button_weight_5);
        Button num6_btn = rootView.findViewById(R.id.button_weight_6);
        Button num7_btn = rootView.findViewById(R.id.button_weight_7);
        Button num8_btn = rootView.findViewById(R.id.button_weight_8);
        Button num9_btn = rootView.findViewById(R.id.button_weight_9);
        ImageButton convert_btn = rootView.findViewById(R.id.button_convert_weight);
        leftValueView = rootView.findViewById(R.id.text_weight_left);
        rightValueView = rootView.findViewById(R.id.text_weight_right);

        clear_btn.setOnClickListener(this);
        dot_btn.setOnClickListener(this);
        num0_btn.setOnClickListener(this);
        num1_btn.setOnClickListener(this);
        num2_btn.setOnClickListener(this);
        num3_btn.setOnClickListener(this);
        num4_btn.setOnClickListener(this);
        num5_btn.setOnClickListener(this);
        num6_btn.setOnClickListener(this);
        num7_btn.setOnClickListener(this);
        num8_btn.setOnClickListener(this);
        num9_btn.setOnClickListener(this);
        leftValueView.setOnClickListener(this);
        rightValueView.setOnClickListener(this);
        leftUnitButton.setOnClickListener(this);
        rightUnitButton.setOnClickListener(this);
        convert_btn.setOnClickListener(this);
        clear_btn.setOnLongClickListener(this);

        // Left starts selected showing "1" with an empty buffer, so refreshUnits converts one left
        // unit; typing then replaces the 1, since only the buffer is redrawn.
        leftValueView.setSelected(true);
        leftValueView.setText("1");
        refreshUnits();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // Each digit or dot is ignored once inputBuffer holds 15 characters, then breaks to
            // refreshDisplay.
            case R.id.button_weight_0:
                if (inputBuffer.length() < 15) {
                    formatter.insertToken(inputBuffer, "0");
                }
                break;
            case R.id.button_weight_1:
                if (inputBuffer.length() < 15) {
                    formatter.insertToken(inputBuffer, "1");
                }
                break;
            case R.id.button_weight_2:
                if (inputBuffer.length() < 15) {
                    formatter.insertToken(inputBuffer, "2");
                }
                break;
            case R.id.button_weight_3:
                if (inputBuffer.length() < 15) {
                    formatter.insertToken(inputBuffer, "3");
                }
                break;
            case R.id.button_weight_4:
                if (inputBuffer.length() < 15) {
                    formatter.insertToken(inputBuffer, "4");
                }
                break;
            case R.id.button_weight_5:
                if (inputBuffer.length() < 15) {
                    formatter.insertToken(inputBuffer, "5");
                }
                break;
            case R.id.button_weight_6:
                if (inputBuffer.length() < 15) {
                    formatter.insertToken(inputBuffer, "6");
                }
                break;
            case R.id.button_weight_7:
                if (inputBuffer.length() < 15) {
                    formatter.insertToken(inputBuffer, "7");
                }
                break;
            case R.id.button_weight_8:
                if (inputBuffer.length() < 15) {
                    formatter.insertToken(inputBuffer, "8");
                }
                break;
            case R.id.button_weight_9:
                if (inputBuffer.length() < 15) {
                    formatter.insertToken(inputBuffer, "9");
                }
                break;
            case R.id.button_weight_dot:
                if (inputBuffer.length() < 15) {
                    formatter.insertToken(inputBuffer, ".");
                }
                break;
            case R.id.button_weight_clear:
                // Deletes one trailing character; when nothing is left refreshDisplay restores
                // "0".
                if (inputBuffer.length() != 0) {
                    inputBuffer.delete(inputBuffer.length() - 1, inputBuffer.length());
                }
                break;
            // Switching sides empties the buffer and returns without refreshing, so the old
            // numbers stay shown until a key is pressed.
            case R.id.text_weight_left:
                leftValueView.setSelected(true);
                rightValueView.setSelected(false);
                inputBuffer.delete(0, inputBuffer.length());
                return;
            case R.id.text_weight_right:
                leftValueView.setSelected(false);
                rightValueView.setSelected(true);
                inputBuffer.delete(0, inputBuffer.length());
                return;
            case R.id.button_convert_weight:
                // With different units, the labels and static indices swap, the selected number
                // stays and the other side is recomputed. With lb on the left, kg on the right and
                // 2 selected on the left, after the swap kg is on the left and the right shows 2 ×
                // 1000 / 453.59237, about 4.409.
                if (CalcSettings.weightIndexLeft != CalcSettings.weightIndexRight) {
                    CharSequence unit = leftUnitButton.getText();
                    // Holds the old left index while the two statics are exchanged.
                    int _temp = CalcSettings.weightIndexLeft;
                    leftUnitButton.setText(rightUnitButton.getText());
                    rightUnitButton.setText(unit);
                    CalcSettings.weightIndexLeft = CalcSettings.weightIndexRight;
                    CalcSettings.weightIndexRight = _temp;

                    if (leftValueView.isSelected()) {
                        rightValueView.setText(ExpressionBuffer.formatGrouped(
                                convertValue(leftValueView.getText().toString(), CalcSettings.weightIndexLeft,
                                        CalcSettings.weightIndexRight, true), ",", getContext()));
                    } else {
                        leftValueView.setText(ExpressionBuffer.formatGrouped(
                                convertValue(rightValueView.getText().toString(), CalcSettings.weightIndexLeft,
                                        CalcSettings.weightIndexRight, false), ",", getContext()));
                    }
                }
                return;
            // Either unit button opens the picker with the unit list, both indices and 9 under
            // "index_Pager"; no result is read here.
            case R.id.convert_weight_left:
            case R.id.convert_weight_right:
                Intent intent = new Intent(getActivity(), DataSelectDialog.class);
                intent.putStringArrayListExtra("list_data", unitNames);
                intent.putExtra("index_Left", CalcSettings.weightIndexLeft);
                intent.putExtra("index_Right", CalcSettings.weightIndexRight);
                intent.putExtra("index_Pager", 9);
                this.startActivity(intent);
                return;
            default:
                return;
        }
        // Reached by the keypad cases only; the others return first.
        refreshDisplay();
    }

    /**
     * Tidies the buffer, then writes it and its conversion to the two views.
     */
    public void refreshDisplay() {
        // Empty becomes "0"; a leading zero is dropped unless a dot follows, so "0" then 3 shows
        // "3" while "0." is kept for decimals.
        if (inputBuffer.length() == 0) {
            inputBuffer.append(0);
        } else if (inputBuffer.length() > 1 && inputBuffer.charAt(0) == '0') {
            if (inputBuffer.charAt(1) != '.') {
                inputBuffer.delete(0, 1);
            }
        }
        // The selected view shows the typed buffer; the other shows the conversion, with isLeft
        // giving the direction.
        if (leftValueView.isSelected()) {
            leftValueView.setText(ExpressionBuffer.formatGrouped(inputBuffer.toString(), ",", getContext()));
            rightValueView.setText(ExpressionBuffer.formatGrouped(
                    convertValue(inputBuffer.toString(), CalcSettings.weightIndexLeft, CalcSettings.weightIndexRight, true), ",", getContext()));
        } else {
            rightValueView.setText(ExpressionBuffer.formatGrouped(inputBuffer.toString(), ",", getContext()));
            leftValueView.setText(ExpressionBuffer.formatGrouped(
                    convertValue(inputBuffer.toString(), CalcSettings.weightIndexLeft, CalcSettings.weightIndexRight, false), ",", getContext()));
        }
    }

    /**
     * Both indices must be valid positions in unitNames (0 to 10) or get throws. It converts the
     * shown text, not inputBuffer, so it works on the initial "1" and on grouped text, whose
     * commas convertValue strips.
     */
    public void refreshUnits() {
        leftUnitButton.setText(unitNames.get(CalcSettings.weightIndexLeft));
        rightUnitButton.setText(unitNames.get(CalcSettings.weightIndexRight));
        if (leftValueView.isSelected()) {
            rightValueView.setText(ExpressionBuffer.formatGrouped(convertValue(leftValueView.getText().toString(),
                    CalcSettings.weightIndexLeft, CalcSettings.weightIndexRight, true), ",", getContext()));
        } else {
            leftValueView.setText(ExpressionBuffer.formatGrouped(convertValue(rightValueView.getText().toString(),
                    CalcSettings.weightIndexLeft, CalcSettings.weightIndexRight, false), ",", getContext()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stores the inflated layout for onActivityCreated to search.
        rootView = inflater.inflate(R.layout.fragment_view_convert_weight, container, false);
        return rootView;
    }

    @Override
    public boolean onLongClick(View view) {
        // A long press on clear resets the selected side to 0. Returning true consumes the press,
        // so onClick's single-character delete does not also fire.
        if (view.getId() == R.id.button_weight_clear) {
            inputBuffer.delete(0, inputBuffer.length());
            refreshDisplay();
        }
        return true;
    }

    /**
     * Callers always pass left as unitBefore and right as unitAfter, with isLeft choosing the
     * direction. Empty text or an index of 11 or more returns "0000", a parse failure returns
     * "err", and anything else returns a formatted value.
     */
    public String convertValue(String originValueStr, int unitBefore, int unitAfter, boolean isLeft) {
        String originValue = originValueStr.replaceAll(",", "");
        String targetValue = "0000";
        // Stays 1 unless the try block assigns the scaled result.
        double divide = 1;
        // conversion factor of each unit, in the order of unitNames
        final double[] rates = new double[]{1000.0 * 1E3, 1000.0, 1.0, 1.0 * 1E-3,
                1.0 * 1E-6, 453.59237, 28.34952310, 0.200,
                500.0, 5.0, 50.0};
        // Factors are grams per unit: g is 1.0, kg 1000, t 1e6, lb 453.59237, ct 0.2.
        if (!originValue.isEmpty() && unitBefore < rates.length && unitAfter < rates.length) {
            try {
                // exp4j parses the comma-free text; any exception here becomes the "err" result.
                double originalValue = new ExpressionBuilder(originValue).build().evaluate();
                if (isLeft) { // 左边->右边
                    // Left to right: 2 lb to kg is 2 × 453.59237 / 1000 = 0.90718474. Right to
                    // left multiplies by the right factor and divides by the left, because the
                    // typed value is in the right unit.
                    divide = originalValue * rates[unitBefore] / rates[unitAfter];
                } else { // 右边->左边
                    divide = originalValue * rates[unitAfter] / rates[unitBefore];
                }
                // Dividing by 1.0 leaves the value unchanged before it is turned into text.
                targetValue = Double.toString(divide / 1.0);

            } catch (Exception e) {
                e.printStackTrace();
                return "err";
            }

            // Values below 1e-11, including 0, stay in Double.toString form such as "0.0" or
            // "1.0E-12"; others go through formatter.formatValue.
            if (Double.parseDouble(targetValue) < 0.00000000001) {
                targetValue = Double.toString(Double.parseDouble(targetValue));
            } else {
                targetValue = formatter.formatValue(targetValue);
            }
        }
        return targetValue;
    }
}
