/*
 * Runs a two-sided currency converter screen: one amount field is selected as the input, keypad
 * presses edit a text buffer, and the other field shows the amount converted between the
 * currencies whose list indices are held in the static fields of CalcSettings. Rates come from a
 * JSON response fetched on a worker thread and cached in SharedPreferences for a day; when no
 * usable rates exist, a built-in table is used. onCreateView must run before onActivityCreated,
 * because the latter looks up every view through rootView. Every display update goes through
 * convertAmount, which strips grouping commas, evaluates the text and formats the ratio of the two
 * per-unit USD values.
 */
package app.convert;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.calculate.R;
import com.example.simplecalculate.tool.DataSelectDialog;

import app.calc.CalcSettings;
import app.calc.ExpressionBuffer;
import c.b.k.AppHelpers;
import net.objecthunter.exp4j.ExpressionBuilder;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrencyConverterFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Inflated in onCreateView and searched for all buttons in onActivityCreated.
     */
    public View rootView;
    /**
     * Display names in the same index order as the built-in rate table and the downloaded list in
     * convertAmount, so one index picks the same currency in all three.
     */
    public ArrayList<String> currencyNames = new ArrayList<>();
    /**
     * Raw typed text for the selected side, without grouping commas; capped at 15 characters by
     * the key handlers.
     */
    public StringBuilder inputBuffer = new StringBuilder();
    public ExpressionBuffer tools = new ExpressionBuffer();
    /**
     * Cached rate JSON; while it is empty, refreshConversion reloads it from preferences.
     */
    public String rateJson = "";
    public TextView hintText;
    public Button leftCurrencyButton, rightCurrencyButton, leftAmountButton, rightAmountButton;

    /**
     * Blocking download meant for a worker thread; a non-empty body is posted to the handler as a
     * message with what == 1, while an empty body or any exception posts nothing.
     */
    public static void fetchRates(Handler handler) {
        try {
            OkHttpClient client = new OkHttpClient(new OkHttpClient.Builder());
            Request.Builder builder = new Request.Builder();
            builder.url("https://api.exchangerate-api.com/v4/latest/USD");
            String response = Objects.requireNonNull(client.newCall(builder.build()).execute().body()).string();
            if (!response.isEmpty()) {
                Message message = new Message();
                message.what = 1;
                message.obj = response;
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Cleared first so that recreating the view does not append the names a second time.
        if (currencyNames.size() > 0) {
            currencyNames.clear();
        }
        currencyNames.add(getString(R.string.money_cny));
        currencyNames.add(getString(R.string.money_usd));
        currencyNames.add(getString(R.string.money_eur));
        currencyNames.add(getString(R.string.money_jpy));
        currencyNames.add(getString(R.string.money_gbp));
        currencyNames.add(getString(R.string.money_krw));
        currencyNames.add(getString(R.string.money_aud));
        currencyNames.add(getString(R.string.money_cad));
        currencyNames.add(getString(R.string.money_twd));
        currencyNames.add(getString(R.string.money_hkd));
        currencyNames.add(getString(R.string.money_aed));
        currencyNames.add(getString(R.string.money_inr));
        currencyNames.add(getString(R.string.money_thb));
        currencyNames.add(getString(R.string.money_chf));
        currencyNames.add(getString(R.string.money_sgd));
        leftCurrencyButton = rootView.findViewById(R.id.convert_money_left);
        rightCurrencyButton = rootView.findViewById(R.id.convert_money_right);
        ImageButton clearButton = rootView.findViewById(R.id.button_money_clear);
        Button dotButton = rootView.findViewById(R.id.button_money_dot);
        Button zeroButton = rootView.findViewById(R.id.button_money_0);
        Button oneButton = rootView.findViewById(R.id.button_money_1);
        Button twoButton = rootView.findViewById(R.id.button_money_2);
        Button threeButton = rootView.findViewById(R.id.button_money_3);
        Button fourButton = rootView.findViewById(R.id.button_money_4);
        Button fiveButton = rootView.findViewById(R.id.button_money_5);
        Button sixButton = rootView.findViewById(R.id.button_money_6);
        Button sevenButton = rootView.findViewById(R.id.button_money_7);
        Button eightButton = rootView.findViewById(R.id.button_money_8);
        Button nineButton = rootView.findViewById(R.id.button_money_9);
        ImageButton swapButton = rootView.findViewById(R.id.button_convert_money);
        hintText = rootView.findViewById(R.id.convert_money_hint_tv);
        leftAmountButton = rootView.findViewById(R.id.text_money_left);
        rightAmountButton = rootView.findViewById(R.id.text_money_right);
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
        leftAmountButton.setOnClickListener(this);
        rightAmountButton.setOnClickListener(this);
        leftCurrencyButton.setOnClickListener(this);
        rightCurrencyButton.setOnClickListener(this);
        swapButton.setOnClickListener(this);
        clearButton.setOnLongClickListener(this);
        // The left field starts as the input side showing 1, so the first display converts one
        // unit; the typed buffer is still empty, so the first key press replaces this 1.
        leftAmountButton.setSelected(true);
        leftAmountButton.setText("1");
        refreshConversion();
        // Shows the hint and rate date only when the cached JSON has a date; otherwise the hint
        // stays blank.
        hintText.setText(AppHelpers.allNotEmpty(getRateDate()) ? getString(R.string.exchange_hint) + getRateDate() : "");
        getRateDate();
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_money_0:
                // Keys are ignored once the buffer reaches 15 characters; after the switch,
                // updateAmountDisplay redraws both sides.
                if (inputBuffer.length() < 15) {
                    tools.insertToken(inputBuffer, "0");
                }
                break;
            case R.id.button_money_1:
                if (inputBuffer.length() < 15) {
                    tools.insertToken(inputBuffer, "1");
                }
                break;
            case R.id.button_money_2:
                if (inputBuffer.length() < 15) {
                    tools.insertToken(inputBuffer, "2");
                }
                break;
            case R.id.button_money_3:
                if (inputBuffer.length() < 15) {
                    tools.insertToken(inputBuffer, "3");
                }
                break;
            case R.id.button_money_4:
                if (inputBuffer.length() < 15) {
                    tools.insertToken(inputBuffer, "4");
                }
                break;
            case R.id.button_money_5:
                if (inputBuffer.length() < 15) {
                    tools.insertToken(inputBuffer, "5");
                }
                break;
            case R.id.button_money_6:
                if (inputBuffer.length() < 15) {
                    tools.insertToken(inputBuffer, "6");
                }
                break;
            case R.id.button_money_7:
                if (inputBuffer.length() < 15) {
                    tools.insertToken(inputBuffer, "7");
                }
                break;
            case R.id.button_money_8:
                if (inputBuffer.length() < 15) {
                    tools.insertToken(inputBuffer, "8");
                }
                break;
            case R.id.button_money_9:
                if (inputBuffer.length() < 15) {
                    tools.insertToken(inputBuffer, "9");
                }
                break;
            case R.id.button_money_dot:
                if (inputBuffer.length() < 15) {
                    tools.insertToken(inputBuffer, ".");
                }
                break;
            case R.id.button_money_clear:
                // Removes only the last character; the break leaves the switch, not the method, so
                // the display is still refreshed below.
                if (inputBuffer.length() != 0) {
                    inputBuffer.delete(inputBuffer.length() - 1, inputBuffer.length());
                    break;
                }
                break;
            // Switching the input side empties the buffer and returns before the display refresh,
            // so both fields keep their text until the next key press.
            case R.id.text_money_left:
                leftAmountButton.setSelected(true);
                rightAmountButton.setSelected(false);
                inputBuffer.delete(0, inputBuffer.length());
                return;
            case R.id.text_money_right:
                leftAmountButton.setSelected(false);
                rightAmountButton.setSelected(true);
                inputBuffer.delete(0, inputBuffer.length());
                return;
            case R.id.convert_money_left:
            case R.id.convert_money_right:
                // Both currency buttons open the same selection activity, passing the names and
                // both current indices.
                Intent intent = new Intent(getActivity(), DataSelectDialog.class);
                intent.putStringArrayListExtra("list_data", currencyNames);
                intent.putExtra("index_Left", CalcSettings.moneyIndexLeft);
                intent.putExtra("index_Right", CalcSettings.moneyIndexRight);
                intent.putExtra("index_Pager", 7);
                startActivity(intent);
                return;
            case R.id.button_convert_money:
                // Swapping equal currencies would change nothing, so it is skipped.
                if (CalcSettings.moneyIndexLeft != CalcSettings.moneyIndexRight) {
                    // Labels and indices are exchanged together so the text on each button keeps
                    // matching its index.
                    CharSequence left = leftCurrencyButton.getText();
                    int leftirdex = CalcSettings.moneyIndexLeft;
                    leftCurrencyButton.setText(rightCurrencyButton.getText());
                    rightCurrencyButton.setText(left);
                    CalcSettings.moneyIndexLeft = CalcSettings.moneyIndexRight;
                    CalcSettings.moneyIndexRight = leftirdex;
                    String s;
                    // The selected side's shown text, which may contain grouping commas, is
                    // converted again under the swapped indices and written to the other side.
                    if (leftAmountButton.isSelected()) {
                        s = convertAmount(leftAmountButton.getText().toString(), CalcSettings.moneyIndexLeft, CalcSettings.moneyIndexRight, true);
                        rightAmountButton.setText(ExpressionBuffer.formatGrouped(s, ",", getContext()));
                    } else {
                        s = convertAmount(rightAmountButton.getText().toString(), CalcSettings.moneyIndexLeft, CalcSettings.moneyIndexRight, false);
                        leftAmountButton.setText(ExpressionBuffer.formatGrouped(s, ",", getContext()));
                    }
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
        updateAmountDisplay();
    }

    /**
     * Converts text from one currency to the other, returning "0000" for empty text or an index of
     * 15 or more and "err" when the text cannot be evaluated. With left2Right false, the amount is
     * read in the right currency and the result is in the left one.
     */
    public String convertAmount(String s, int leftIndex, int rightIndex, boolean left2Right) {
        s = s.replaceAll(",", "");
        // built-in USD value of one unit of each currency, used when no downloaded rates are available
        double[] rates = new double[]{0.1435, 1, 1.1788, 0.0094, 1.3051, 0.0008, 0.7158, 0.7471, 0.03399, 0.129, 0.2722, 0.01333, 0.03202, 1.0961, 0.7287};
        String json_str = rateJson;
        List<Double> list = null;
        // If any code is missing or the JSON is malformed, parseRate throws, list stays null and
        // the whole built-in table is used instead.
        if (!json_str.equals("")) {
            try {
                // downloaded rates are per USD, so invert them to get the USD value of one unit
                List<Double> list2 = new ArrayList<>();
                list2.add(1 / parseRate(json_str, "CNY"));
                list2.add(1 / parseRate(json_str, "USD"));
                list2.add(1 / parseRate(json_str, "EUR"));
                list2.add(1 / parseRate(json_str, "JPY"));
                list2.add(1 / parseRate(json_str, "GBP"));
                list2.add(1 / parseRate(json_str, "KRW"));
                list2.add(1 / parseRate(json_str, "AUD"));
                list2.add(1 / parseRate(json_str, "CAD"));
                list2.add(1 / parseRate(json_str, "TWD"));
                list2.add(1 / parseRate(json_str, "HKD"));
                list2.add(1 / parseRate(json_str, "AED"));
                list2.add(1 / parseRate(json_str, "INR"));
                list2.add(1 / parseRate(json_str, "THB"));
                list2.add(1 / parseRate(json_str, "CHF"));
                list2.add(1 / parseRate(json_str, "SGD"));
                list = list2;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String result = "0000";
        if (!s.isEmpty() && leftIndex < 15 && rightIndex < 15) {
            double left_double, right_double;
            try {
                // The text is evaluated as an expression, so input such as "1.5" or a digit string
                // built by the keypad becomes a double.
                String s2 = s.replaceAll(",", "");
                double mon = new ExpressionBuilder(s2).build().evaluate();
                // Each value is the worth of one unit in USD, so the result is amount times source
                // value divided by target value. Built-in example from index 1 to index 0: 10 * 1
                // / 0.1435 = 69.686411…, rounded half up to 69.6864.
                if (list != null) {
                    if (left2Right) {
                        left_double = mon * list.get(leftIndex);
                        right_double = list.get(rightIndex);
                    } else {
                        left_double = mon * list.get(rightIndex);
                        right_double = list.get(leftIndex);
                    }
                } else {
                    if (left2Right) {
                        left_double = mon * rates[leftIndex];
                        right_double = rates[rightIndex];
                    } else {
                        left_double = mon * rates[rightIndex];
                        right_double = rates[leftIndex];
                    }
                }

                // The pattern drops trailing zeros, so 14.3500 is shown as "14.35", and never
                // switches to exponent form for ten million and more.
                result = new DecimalFormat("0.0###").format(BigDecimal.valueOf(left_double / right_double).setScale(4, RoundingMode.HALF_UP));
            } catch (Exception e3) {
                e3.printStackTrace();
                result = "err";
            }
        }
        return result;
    }

    /**
     * Returns whatever string is cached, possibly empty, and at the same time may start a
     * background refresh; a download started here only reaches preferences and the hint text, not
     * the string returned by this call.
     */
    public String loadRates() {
        SharedPreferences cfg = requireActivity().getSharedPreferences("unitData", Context.MODE_PRIVATE);
        String rateStr = cfg.getString("unit", "");
        // download again when nothing is cached or the cache is older than a day
        if (rateStr.equals("") || Calendar.getInstance().getTimeInMillis() - cfg.getLong("Time", Calendar.getInstance().getTimeInMillis()) > 86400000) {
            // Built with no explicit Looper, so the callback runs on the thread that called
            // loadRates, which here is the one running the fragment's lifecycle and click
            // callbacks.
            Handler handler = new Handler(msg -> {
                if (msg.what == 1) {
                    saveRates((String) msg.obj);
                    try {
                        // The hint shows the time the download arrived, not the date in the JSON.
                        String s = getString(R.string.exchange_hint) + AppHelpers.currentTime();
                        hintText.setText(s);
                        s = "已经保存" + msg.obj + "\n获取时间:" + getRateDate();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                return false;
            });
            // The network call runs off the calling thread, since execute() blocks until the
            // response arrives.
            new Thread(() -> fetchRates(handler)).start();
        }
        return rateStr;
    }

    @Override
    public boolean onLongClick(View view) {
        // Long press on the backspace key clears the whole buffer, and updateAmountDisplay then
        // shows 0; returning true keeps a normal click from also firing.
        if (view.getId() == R.id.button_money_clear) {
            inputBuffer.delete(0, inputBuffer.length());
            updateAmountDisplay();
        }
        return true;
    }

    public void updateAmountDisplay() {
        String s;
        // An empty buffer becomes "0", and a leading zero not followed by a dot is dropped, so
        // "05" becomes "5" while "0.5" stays.
        if (inputBuffer.length() == 0) {
            inputBuffer.append(0);
        } else if (inputBuffer.length() > 1 && inputBuffer.charAt(0) == '0' && inputBuffer.charAt(1) != '.') {
            inputBuffer.delete(0, 1);
        }
        // Writes the buffer to whichever side is selected and the converted amount to the other,
        // both passed through formatGrouped with commas.
        if (leftAmountButton.isSelected()) {
            leftAmountButton.setText(ExpressionBuffer.formatGrouped(inputBuffer.toString(), ",", getContext()));
            s = convertAmount(inputBuffer.toString(), CalcSettings.moneyIndexLeft, CalcSettings.moneyIndexRight, true);
            rightAmountButton.setText(ExpressionBuffer.formatGrouped(s, ",", getContext()));
        } else {
            rightAmountButton.setText(ExpressionBuffer.formatGrouped(inputBuffer.toString(), ",", getContext()));
            s = convertAmount(inputBuffer.toString(), CalcSettings.moneyIndexLeft, CalcSettings.moneyIndexRight, false);
            leftAmountButton.setText(ExpressionBuffer.formatGrouped(s, ",", getContext()));
        }
    }

    /**
     * Sets both currency labels from the stored indices, which must lie within 0 to 14 or get
     * throws, and recomputes the unselected side from the selected side's text.
     */
    public void refreshConversion() {
        leftCurrencyButton.setText(currencyNames.get(CalcSettings.moneyIndexLeft));
        rightCurrencyButton.setText(currencyNames.get(CalcSettings.moneyIndexRight));
        if (rateJson.equals("")) {
            rateJson = loadRates();
        }

        String s;
        if (leftAmountButton.isSelected()) {
            s = leftAmountButton.getText().toString();
            rightAmountButton.setText(ExpressionBuffer.formatGrouped(convertAmount(s, CalcSettings.moneyIndexLeft, CalcSettings.moneyIndexRight, true), ",", getContext()));
        } else {
            s = rightAmountButton.getText().toString();
            leftAmountButton.setText(ExpressionBuffer.formatGrouped(convertAmount(s, CalcSettings.moneyIndexLeft, CalcSettings.moneyIndexRight, false), ",", getContext()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored so onActivityCreated can look up the keypad and fields after this returns.
        rootView = inflater.inflate(R.layout.view_convert_money, container, false);
        return rootView;
    }

    /**
     * A missing code or malformed JSON throws, so convertAmount uses the built-in table.
     */
    public double parseRate(String json, String code) throws JSONException {
        // Expects an object with a "rates" object mapping currency codes to units per USD, as
        // convertAmount assumes when it inverts them.
        return new JSONObject(json).getJSONObject("rates").getDouble(code);
    }

    /**
     * Reads the "date" field of the cached JSON; an empty cache or a missing field yields an empty
     * string. Calling loadRates here can also start a download.
     */
    public String getRateDate() {
        String unit = loadRates();
        try {
            return new JSONObject(unit).getString("date");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public void saveRates(String str) {
        // Null or empty responses are ignored so a good cache is never overwritten with nothing.
        if (str != null && !str.equals("")) {
            try {
                SharedPreferences.Editor editor = requireActivity().getSharedPreferences("unitData", Context.MODE_PRIVATE).edit();
                editor.putString("unit", str);
                // The save time is what loadRates compares against its 24-hour limit; apply writes
                // asynchronously without returning a result.
                editor.putLong("Time", Calendar.getInstance().getTimeInMillis());
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
