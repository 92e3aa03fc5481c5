package com.example.simplecalculate;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatActivity;
import c.b.k.AppHelpers;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.contrarywind.view.WheelView;
import com.example.calculate.R;
import com.example.simplecalculate.setting.SettingsActivity;
import com.example.simplecalculate.tool.GuideActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.calc.ArcCosFunction;
import app.calc.ArcSinFunction;
import app.calc.ArcTangentFunction;
import app.calc.CalcSettings;
import app.calc.Calculator;
import app.calc.CosFunction;
import app.calc.ExpressionBuffer;
import app.calc.FactorialFunction;
import app.calc.SinFunction;
import app.calc.TanDegFunction;
import app.calc.TanRadFunction;
import app.calc.TopMenuFragment;
import app.calc.ViewPagerAdapter;
import app.prefs.SettingsWriter;

import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.function.Function;
import net.objecthunter.exp4j.operator.Operator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

import org.litepal.LitePal;

/**
 * Implements the click, long-click and TextToSpeech init listeners itself, so every key registered
 * in onCreate is routed by view id to the single onClick and onLongClick below, and onInit
 * receives the status of each TextToSpeech that onResume creates.
 */
@SuppressWarnings({"deprecation", "SpellCheckingInspection"})
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener,
        TextToSpeech.OnInitListener {
    // Boxed operator characters; TIMES_SIGN and DIVIDE_SIGN are the glyphs onClick writes into the
    // display string where STAR and SLASH go into the machine string.
    public static final Character PLUS = '+';
    public static final Character MINUS = '-';
    public static final Character STAR = '*';
    public static final Character SLASH = '/';
    public static final Character TIMES_SIGN = '×';
    public static final Character DOT = '.';
    public static final Character DIVIDE_SIGN = '÷';
    public static final Character OPEN_PAREN = '(';
    public static final Character CLOSE_PAREN = ')';
    // onResume and onStop reset this sheet to expanded, and the top menu key toggles it between
    // expanded and collapsed.
    public BottomSheetBehavior<LinearLayout> bottomSheetBehavior;
    public SharedPreferences preferences;
    // One-based position in the history lists: 0 means nothing selected and n means entry n-1. The
    // wheel listener stores index+1, equals sets it to the row count, and onStop hands it to
    // SettingsWriter.
    public int historyIndex;
    // Holds the ringer mode read in onCreate and onResume; the 100 ms vibrations on long presses,
    // unit and mode toggles and errors fire only while it equals RINGER_MODE_NORMAL, independent
    // of the vibrator setting.
    public int ringerMode = -1;        //用于响铃/震动提示
    public int nightMode = -1;            //夜间模式开启/关闭
    public Vibrator vibrator;
    // Read from the guideEnable preference; while it is false, onCreate opens GuideActivity.
    public boolean guideEnabled;
    public ViewPager viewPager;
    public AudioManager audioManager;
    public TextToSpeech textToSpeech;                                                          //本地TTS对象
    // Set on the UI thread before the speaking thread starts and cleared by that thread once the
    // buffer is empty; speakInput checks it so a second thread is not started.
    public boolean isSpeaking;                                                                 //TTS是否正在播放
    // A StringBuffer because the UI thread appends to it while the speaking thread reads and
    // deletes from it.
    public StringBuffer speechBuffer = new StringBuffer();                                             //TTS播报缓冲
    // Holds the machine form that computing and applyRadixResult evaluate, e.g. '/' where the
    // display shows '÷' and '/100*' where it shows '%'. On the decimal pages both strings grow
    // together, but digits typed on the programmer page go only to the display string.
    public StringBuilder expressionStringSpeech = new StringBuilder()                          //用于计算的表达式
            , expressionStringDisplay = new StringBuilder();                                   //用于显示表达式
    // Each wheel line is the stored display string, a newline, then the stored result.
    public ArrayList<String> itemListCalculate = new ArrayList<>();                            //历史记录滚轮显示项
    // Parallel to itemListCalculate: loadHistory fills all five lists from the same query in the
    // same order, so one index selects the result, machine expression, display expression and time
    // of one record.
    public List<String> resultItem = new ArrayList<>()
            , expressionItem = new ArrayList<>()
            , displayItem = new ArrayList<>();
    public ArrayList<String> timeItem = new ArrayList<>();
    // Last query result; tapping the result view opens HistoryActivity only when this list is
    // non-empty.
    public List<DataBaseCalculate> listCalculateDataBase = new ArrayList<>();                   //历史记录数据
    // Shared tokenizer and formatter; its lastAnswer keeps the decimal form of the last value,
    // which radix switches and the amount key convert.
    public ExpressionBuffer expressionBuffer = new ExpressionBuffer();                                                 //表达式存储
    public Calculator calculator = new Calculator();                                      //计算器实例
    // Pager pages in order: 0 is the programmer keypad, 1 the basic keypad whose operator keys
    // double as bitwise operators, 2 the scientific keypad. Every viewList.get in onCreate depends
    // on this order.
    public ArrayList<View> viewList = new ArrayList<>(); // 定一个ArrayList来保存我们增加的界面ViewPage.add()
    // Fields hold keys that are relabeled, enabled or disabled after creation; keys that never
    // change stay locals in onCreate. The hex-prefixed digits sit on the programmer page, the
    // plain digit fields on the basic page.
    public Button dotButton, decButton, binButton, hexButton, octButton, lgButton,
            lnButton, notButton, shiftRightButton, shiftLeftButton, xorButton, orButton, andButton,
            digit0Button, digit1Button, digit2Button, digit3Button, digit4Button, digit5Button, digit6Button, digit7Button, digit8Button, digit9Button,
            hexDotButton, hex2Button, hex3Button, hex4Button, hex5Button, hex6Button, hex7Button, hex8Button, hex9Button,
            hexAButton, hexBButton, hexCButton, hexDButton, hexEButton, hexFButton,
            sinButton, cosButton, tanButton, cotButton, powerButton, square2Button;
    public TextView resultTextView, modeHintView, modeHintView2;  //顯示計算結果
    public TextView expressionTextView;
    public LinearLayout blankHeightView;
    public WheelView historyWheelView;
    // Grey used for disabled programmer digits; set in onCreate before onResume can call
    // switchToBin or switchToDec.
    public int disabledColor;

    //按键之后的字符串处理(直接进行了字符串的拼接)
    public void appendInput(String s2) {
        //如果expressionStringSpeech有东西就先清空expressionStringDisplay和expressionStringSpeech中之前的数字
        if (!expressionStringSpeech.toString().isEmpty()) {
            // Whenever the machine string holds anything, such as decimal-page input or a history
            // entry loaded for editing, the typed digit starts a fresh display string instead of
            // extending the old one.
            expressionStringDisplay.delete(0, expressionStringDisplay.length());
            expressionStringSpeech.delete(0, expressionStringSpeech.length());
            modeHintView.setText("");
        }
        //在字符串expressionStringDisplay后面加上传过来的s2
        expressionStringDisplay.append(s2);
        //选中十进制  底部的进制提示清空
        if (decButton.isSelected()) {
            modeHintView.setText("");
        //二进制
        } else if (binButton.isSelected()) {
            modeHintView.setText(R.string.Bin);
            modeHintView2.setText(R.string.Bin);
        //同上
        } else if (hexButton.isSelected()) {
            modeHintView.setText(R.string.Hex);
            modeHintView2.setText(R.string.Hex);
        } else if (octButton.isSelected()) {
            modeHintView.setText(R.string.Oct);
            modeHintView2.setText(R.string.Oct);
        }
        //字符串结果
        String result = convertToDecimal(expressionStringDisplay, CalcSettings.x64);
        // lastAnswer always holds the decimal form, e.g. hex 1F stores "31". applyRadixResult and the
        // amount key read it later.
        expressionBuffer.lastAnswer = result;
        // Decimal shows comma-grouped text in both views; other radixes show the typed digits in
        // space-separated groups of four in both, so the result view keeps the typed radix until a
        // radix switch converts it. An error marker such as 'BinErr' from convertToDecimal also
        // lands in lastAnswer.
        if (decButton.isSelected()) {
            expressionTextView.setText(ExpressionBuffer.formatGrouped(expressionStringDisplay.toString(), ",", this));
            resultTextView.setText(ExpressionBuffer.formatGrouped(result, ",", this));
        } else {
            expressionTextView.setText(ExpressionBuffer.groupByFour(expressionStringDisplay.toString(), " "));
            resultTextView.setText(ExpressionBuffer.groupByFour(expressionStringDisplay.toString(), " "));
        }
    }
    //进制的转化
    public String convertToDecimal(StringBuilder Exception64bit, Boolean x64) {
        //返回的结果字符串
        String result, r, h;
        // The radix comes from which radix button is selected, not from an argument, so callers
        // must keep one selected; with none selected the method returns 'errButton'.
        if (decButton.isSelected()) {
            //十进制 只去掉多余的前导0
            r = Exception64bit.toString();
            // Strips leading zeros but keeps one character: '007' becomes '7' and '000' becomes
            // '0'. '0.5' first becomes '.5', which the next step turns back into '0.5'.
            while (r.startsWith("0") && r.length() > 1) {
                r = r.substring(1);
            }
            // A value left starting with '.' gets a leading zero, e.g. '00.25' becomes '.25' and
            // then '0.25'.
            if (r.startsWith(".") & r.length() > 1) {
                StringBuilder sb = new StringBuilder(r);
                sb.insert(0, "0");
                r = sb.toString();
            }
            result = r;
        } else if (binButton.isSelected()) {
            // In 32-bit mode the digits are tried as an int first; the else below belongs to the
            // outer if, so in 64-bit mode only the digit check runs before the long parse.
            r = Exception64bit.toString();
            //32位先按int解析，超出范围时按long解析
            if (!x64)
                try {
                    if (!Pattern.matches("^[01]*$", r))
                        return "BinErr";
                    // Integer.valueOf accepts at most 31 ones; 32 ones overflow, the exception is
                    // swallowed and control falls through to the long parse below, giving
                    // 4294967295.
                    return Integer.valueOf(r, 2).toString();
                } catch (Exception n) {
                }
            else if (!Pattern.matches("^[01]*$", r))
                return "x64binERr";
            // Reached after a 32-bit overflow or in 64-bit mode; a string longer than a long can
            // hold makes parseLong throw out of this method, to onClick's catch.
            result = String.valueOf(Long.parseLong(r, 2));
        } else if (hexButton.isSelected()) {
            h = Exception64bit.toString();
            if (!x64)
                try {
                    if (!Pattern.matches("^[0-9A-F]*$", h))
                        return "HexErr";
                    // Up to 8 digits are parsed as a long and narrowed to int, so 'FFFFFFFF' gives
                    // -1 as a signed 32-bit value; 9 or more keep the full long value, e.g.
                    // '100000000' gives 4294967296.
                    if (h.length() > 8) {
                        result = String.valueOf(Long.parseLong(h, 16));
                    } else {
                        result = String.valueOf((int) Long.parseLong(h, 16));
                    }
                } catch (Exception hexException) {
                    // Any parse failure in 32-bit hex, such as more than 16 digits, yields the
                    // string '-1'.
                    return "-1";
                }
            else if (Pattern.matches("^[0-9A-F]*$", h))
                result = String.valueOf(Long.parseLong(h, 16));
            else
                return "x64HexErr";
        } else if (octButton.isSelected()) {
            result = Exception64bit.toString();
            if (!x64)
                try {
                    if (!Pattern.matches("^[0-7]*$", result))
                        return "OctErr";
                    // Same int-then-long scheme as binary: '20000000000' exceeds
                    // Integer.MAX_VALUE, falls through and becomes 2147483648.
                    return Integer.valueOf(result, 8).toString();
                } catch (Exception outRang) {
                }
            else if (!Pattern.matches("^[0-7]*$", result))
                return "x64OctErr";
            result = String.valueOf(Long.parseLong(result, 8));
        } else
            result = "errButton";
        return result;
    }
    //自动计算器方法
    public String computing(StringBuilder expressionStringParameter) {
        // Empty input gives an empty result, which autoDisplayResult shows as a blank preview.
        ExpressionBuffer util = expressionBuffer;
        Calculator calc = this.calculator;
        String result;
        if (expressionStringParameter.length() == 0) {
            result = "";
        } else {
            // Works on a copy so the caller's string does not receive the '=' that insertToken
            // adds here.
            StringBuilder expressionCopy = new StringBuilder();
            expressionCopy.append(expressionStringParameter);
            util.insertToken(expressionCopy, "=");
            // Only when the expression has no lower-case function name, '!' or '^' is it first
            // tokenized and run through the Calculator; an exception from that pass propagates to
            // the caller before evaluateString runs.
            if (!Pattern.matches(".*[a-z!^].*", expressionCopy.toString())) {
                String[] tokens = util.tokenize(expressionCopy.toString());
                calc.evaluate(tokens);
            }
            // The final value always comes from evaluateString, whichever path ran before.
            result = evaluateString(util, calc, expressionCopy.toString());
        }
        return result;
    }
    //点击历史记录之后的显示
    public void showHistoryItem() {
        // Any failure, including an index past the end of the lists, is printed and swallowed.
        try {
            //获得当前路径的高度
            blankHeightView.getLayoutParams().height = ((viewPager.getCurrentItem() == 1) ?
                    ((CalcSettings.autoHeight == 0) ? 0 : getResources().getDisplayMetrics().heightPixels / 5) : 0);

            // Applies a wheel selection once: the wheel listener's setHistorySelected(true) arms
            // it and the end of this block disarms it. historyIndex is one-based, hence the -1 on
            // every lookup.
            if (CalcSettings.historySelected && resultItem.size() > 0 && historyIndex > 0) {
                expressionStringSpeech.delete(0, expressionStringSpeech.length());
                expressionStringDisplay.delete(0, expressionStringDisplay.length());
                String s = displayItem.get(historyIndex - 1);       //歷史索引
                // Stored display strings end in '=' because equals appends one, so on pages 1 and
                // 2 the last character is dropped to make the expression editable, e.g. '1+2='
                // becomes '1+2'; page 0 keeps it.
                expressionStringDisplay.append(viewPager.getCurrentItem() > 0 ? s.substring(0, s.length() - 1) : s);
                expressionStringSpeech.append(expressionItem.get(historyIndex - 1));
                // With fromHistory set, the entry is shown as a finished result: '=' is ensured,
                // lastAnswer takes the stored result and both strings are emptied, so the next key
                // starts a new expression. Otherwise the strings stay loaded and the next key
                // extends the recalled expression.
                if (CalcSettings.fromHistory) {
                    expressionTextView.setText(expressionStringDisplay.toString().endsWith("=") ? expressionStringDisplay.toString() : expressionStringDisplay.append("=").toString());
                    resultTextView.setText(resultItem.get(historyIndex - 1));        //历史结果
                    expressionBuffer.lastAnswer = resultItem.get(historyIndex - 1);
                    expressionStringDisplay.delete(0, expressionStringDisplay.length());
                    expressionStringSpeech.delete(0, expressionStringSpeech.length());
                } else {
                    expressionTextView.setText(expressionStringDisplay.toString());
                    resultTextView.setText(resultItem.get(historyIndex - 1));        //历史结果
                }
                modeHintView.setText("");
                modeHintView2.setText("");
                CalcSettings.historySelected = false;
            }
            // fromHistory is reset on every call, whether or not a selection was applied.
            CalcSettings.fromHistory = false;
        } catch (Exception showHistoryItemException) {
            showHistoryItemException.printStackTrace();
        }
    }
    //读取历史记录并显示在滚轮上
    @SuppressLint("RtlHardcoded")
    public void loadHistory() {
        // Re-reads every record and rebuilds all five lists from scratch, keeping them the same
        // length and order.
        listCalculateDataBase = LitePal.findAll(DataBaseCalculate.class);                //取数据库存记录
        itemListCalculate.clear();
        expressionItem.clear();
        displayItem.clear();
        resultItem.clear();
        timeItem.clear();
        for (final DataBaseCalculate dataBaseCalculate : listCalculateDataBase) {
            itemListCalculate.add(dataBaseCalculate.getCalculateDisplay() + "\n" + dataBaseCalculate.getCalculateResult());
            expressionItem.add(dataBaseCalculate.getCalculateExpression());
            displayItem.add(dataBaseCalculate.getCalculateDisplay());
            resultItem.add(dataBaseCalculate.getCalculateResult());
            timeItem.add(dataBaseCalculate.getCalculateTime());
        }
        // The wheel is configured only while the blank area above the keys is visible and has
        // height, which on page 1 needs a nonzero autoHeight.
        if (blankHeightView.getLayoutParams().height > 0 && blankHeightView.getVisibility() == View.VISIBLE && itemListCalculate != null) {
            historyWheelView.setTextSize(22.0f);      //滚轮文字大小
            historyWheelView.setCyclic(false);          //不循环滚动
            historyWheelView.setItemsVisibleCount(5);//设置每页的个数
            historyWheelView.setLineSpacingMultiplier(2.5f);
            historyWheelView.setDividerColor(ContextCompat.getColor(this, R.color.background_gray));
            historyWheelView.setTextColorCenter(getColor(R.color.font_hint_gray));
            final d.b.a.f.a<String> mAdapter = new d.b.a.f.a<>(itemListCalculate);
            historyWheelView.setAdapter(mAdapter);//设置适配器
            historyWheelView.setGravity(Gravity.RIGHT);
            // Starts at the selected entry, else at the newest: with 5 records and historyIndex 0
            // it shows item 4.
            historyWheelView.setCurrentItem(historyIndex > 0 ? (historyIndex - 1) : (itemListCalculate.size() > 0 ? itemListCalculate.size() - 1 : 0));  //历史位置
            historyWheelView.setOnItemSelectedListener(index -> {
                // Stores index+1 so that 0 keeps meaning 'nothing selected'.
                historyIndex = (index + 1);//保存歷史索引
                CalcSettings.setHistorySelected(true);
                showHistoryItem();
            });
        }
    }
    //触摸音效
    public final void playTouchSound() {
        // Nothing plays unless the voice setting is on; speakInput and speak use this as their
        // fallback.
        if (CalcSettings.voiceEnabled) {
            // Each press gets its own player, released once its sound has played.
            MediaPlayer player = MediaPlayer.create(this, R.raw.touch_effect);
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }
    //二进制切换按钮被点击
    public void switchToBin() {
        // Order matters: resetModeButtons re-enables every digit, the three disable calls then
        // leave only 0 and 1, and applyRadixResult converts the current value to base 2 once
        // binary is selected.
        CalcSettings.programmerMode = true;
        resetModeButtons();
        binButton.setSelected(true);
        binButton.setTextColor(Color.WHITE);
        setHexLettersEnabled(false, disabledColor);
        setHexDigitsEnabled(false, disabledColor);
        setOctalDigitsEnabled(false, disabledColor);
        applyRadixResult(2, " ");
        setOperatorLabels(true);
        modeHintView2.setText(R.string.Bin);
    }
    //十进制切换按钮被点击
    public void switchToDec() {
        // Only the hex letters are disabled, leaving 0–9 and the dot that resetModeButtons
        // enabled; the current value is redrawn with comma grouping.
        CalcSettings.programmerMode = false;
        resetModeButtons();
        decButton.setSelected(true);
        decButton.setTextColor(Color.WHITE);
        setHexLettersEnabled(false, disabledColor);
        applyRadixResult(10, ",");
        setOperatorLabels(false);
        modeHintView2.setText("");
    }
    //顶部按钮重置
    public void resetModeButtons() {
        // Clears every radix selection and enables every programmer digit; each caller then
        // selects one radix and disables the digits it cannot use.
        int blackColor = ContextCompat.getColor(this, R.color.font_black);
        int orangeColor = getColor(R.color.font_colorOrange);
        hexButton.setSelected(false);
        hexButton.setTextColor(orangeColor);
        octButton.setSelected(false);
        octButton.setTextColor(orangeColor);
        binButton.setSelected(false);
        binButton.setTextColor(orangeColor);
        decButton.setSelected(false);
        decButton.setTextColor(orangeColor);
        setHexLettersEnabled(true, blackColor);
        setOctalDigitsEnabled(true, blackColor);
        setHexDigitsEnabled(true, blackColor);
    }
    //点击触发震动效果
    public final void vibrateAndClick() {
        //开关震动
        if (vibrator != null && CalcSettings.vibratorEnabled) {
            // This 50 ms vibration follows the vibrator setting, unlike the 100 ms ones elsewhere,
            // which follow the ringer mode.
            vibrator.vibrate(50);
        }
        //开关音效
        playTouchSound();
    }

    // Vibrates for 50 ms whenever vibration is on, whatever the ringer mode. It speaks only when
    // the text is not empty, voice is on and the text doesn't start with "e"; otherwise only
    // the touch sound plays.
    public final void speakInput(String string) {
        if (vibrator != null && CalcSettings.vibratorEnabled)
            vibrator.vibrate(50);
        //可播报时加入播报缓冲，否则只播放触摸音效
        if (!AppHelpers.allNotEmpty(string) || string.startsWith("e") || !CalcSettings.voiceEnabled) {
            playTouchSound();
        } else {
            // Digits are spelled as Chinese numerals first; the formal numeral for six is then
            // swapped for the plain one.
            speechBuffer.append(ExpressionBuffer.toChineseNumerals(string).replace('陆', '六'));
            // One background thread drains the buffer. It speaks all pending text, clears it, and
            // polls every 50 ms until the engine is idle. It repeats if more text arrived
            // meanwhile. isSpeaking is set before the thread starts, so no second one starts, and
            // only the text spoken is taken out of the buffer.
            if (!isSpeaking) {
                isSpeaking = true;
                new Thread(() -> {
                    try {
                        while (speechBuffer.length() > 0) {
                            String text = speechBuffer.toString();
                            speak(text);
                            speechBuffer.delete(0, text.length());
                            while (textToSpeech.isSpeaking()) {
                                Thread.sleep(50);
                            }
                        }
                        isSpeaking = false;
                    } catch (InterruptedException throwable) {
                        throwable.printStackTrace();
                    }
                }).start();
            }
        }
    }

    @SuppressLint({"SourceLockedOrientationActivity", "InflateParams"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 创建数据库
        LitePal.getDatabase();
        // Settings live in the 'main_parameter' preferences and are copied into CalcSettings
        // statics that the rest of the app reads; onStop passes the page and history index to
        // SettingsWriter.
        preferences = getSharedPreferences("main_parameter", MODE_PRIVATE);
        CalcSettings.x64 = preferences.getBoolean("x64", false); //设置x64的否
        CalcSettings.deg = preferences.getBoolean("deg", true);
        // pageIndex defaults to 1, the basic keypad.
        CalcSettings.pageIndex = preferences.getInt("pager", 1);            //保存用户上次浏览的主页
        CalcSettings.intervalEnabled = preferences.getBoolean("intervalEnable", false);
        CalcSettings.longShortcutEnabled = preferences.getBoolean("longShortcutEnable", true);
        CalcSettings.inverseEnabled = preferences.getBoolean("inverseEnable", false);      //反三角函数符号
        CalcSettings.autoHeight = preferences.getInt("autoHeight", 0);                    //label高度
        CalcSettings.themeMode = preferences.getInt("themeMode", 2);               //夜间模式切换
        guideEnabled = preferences.getBoolean("guideEnable", false);
        historyIndex = preferences.getInt("historyID", 0);   //浏览历史位置
        CalcSettings.areaIndexLeft = preferences.getInt("convertAreaIndexL", 6);
        CalcSettings.areaIndexRight = preferences.getInt("convertAreaIndexR", 3);
        CalcSettings.speedIndexLeft = preferences.getInt("convertSpeedIndexL", 7);
        CalcSettings.speedIndexRight = preferences.getInt("convertSpeedIndexR", 0);
        CalcSettings.lengthIndexLeft = preferences.getInt("convertLengthIndexL", 6);
        CalcSettings.lengthIndexRight = preferences.getInt("convertLengthIndexR", 5);
        CalcSettings.tempIndexLeft = preferences.getInt("convertTempIndexL", 0);
        CalcSettings.tempIndexRight = preferences.getInt("convertTempIndexR", 2);
        CalcSettings.memoryLeft = preferences.getInt("convertMemoryIndexL", 3);
        CalcSettings.memoryRight = preferences.getInt("convertMemoryIndexR", 0);
        CalcSettings.powerIndexLeft = preferences.getInt("convertPowerIndexL", 1);
        CalcSettings.powerIndexRight = preferences.getInt("convertPowerIndexR", 0);
        CalcSettings.volumeIndexLeft = preferences.getInt("convertVolumeIndexL", 3);
        CalcSettings.volumeIndexRight = preferences.getInt("convertVolumeIndexR", 11);
        CalcSettings.moneyIndexLeft = preferences.getInt("convertMoneyIndexL", 1);
        CalcSettings.moneyIndexRight = preferences.getInt("convertMoneyIndexR", 0);
        CalcSettings.scale = preferences.getInt("scale", 11);
        CalcSettings.voiceEnabled = preferences.getBoolean("voice", false);   //语音
        CalcSettings.vibratorEnabled = preferences.getBoolean("vibrator", false);   //震动
        SettingsActivity.applyThemeMode();                                                      //引用外部类SettingsActivity
        setContentView(R.layout.activity_main);
        //动态添加快捷方式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // Dynamic shortcuts exist from API 25 (N_MR1). The calculator shortcut reopens this
            // activity with action LOCATION_SHORTCUT1 and startPager 2, which onNewIntent and
            // onResume turn into a jump to the scientific page.
            ShortcutManager shortcutManager = (ShortcutManager) getSystemService(Context.SHORTCUT_SERVICE);
            //创建动态快捷方式集合
            ArrayList<ShortcutInfo> shortcutInfoList = new ArrayList<>();
            //计算器快捷
            Intent intentCalculate = new Intent(this, MainActivity.class);
            intentCalculate.putExtra("startPager", 2);
            intentCalculate.setAction("LOCATION_SHORTCUT1");
            //历史记录快捷
            Intent intentHistory = new Intent(this, HistoryActivity.class);
            intentHistory.setAction("LOCATION_SHORTCUT2");
            ShortcutInfo shortcutInfoCalculate = new ShortcutInfo.Builder(this, "shortcut_id1")
                    .setShortLabel(getString(R.string.scientific_calculator))
                    .setLongLabel(getString(R.string.scientific_calculator))
                    .setIcon(Icon.createWithResource(this, R.drawable.ic_calculate_log))
                    .setIntent(intentCalculate)
                    .build();
            ShortcutInfo shortcutInfoHistory = new ShortcutInfo.Builder(this, "shortcut_id2")
                    .setShortLabel(getString(R.string.history))
                    .setLongLabel(getString(R.string.history))
                    .setIcon(Icon.createWithResource(this, R.drawable.ic_history_log))
                    .setIntent(intentHistory)
                    .build();
            //将两个快捷方式生成动态快捷组合
            shortcutInfoList.add(shortcutInfoHistory);
            // History is added first, so it comes first in the list passed to setDynamicShortcuts.
            shortcutInfoList.add(shortcutInfoCalculate);
            shortcutManager.setDynamicShortcuts(shortcutInfoList);
        }
        // 初始化顶部菜单
        final TopMenuFragment topMenuFragment = new TopMenuFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.top_menu_fragment, topMenuFragment);
        fragmentTransaction.commit();
        // 初始化[资源工具]抽屉效果
        LinearLayout bottomSheet = findViewById(R.id.bottom_menu_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // The peek height is the screen height minus 403 dp as converted by AppHelpers.dpToPx, and
        // setHideable(false) keeps the sheet from being swiped away entirely.
        int peekHeight = getResources().getDisplayMetrics().heightPixels - AppHelpers.dpToPx(this, 403.0f);
        bottomSheetBehavior.setPeekHeight(peekHeight);  // 设置高度
        bottomSheetBehavior.setHideable(false);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        BottomSheetBehavior<LinearLayout> behavior = bottomSheetBehavior;
        BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override public void onStateChanged(View view, int i) {}
            @Override public void onSlide(View view, float v) {}
        };
        behavior.addBottomSheetCallback(bottomSheetCallback);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 音效
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            ringerMode = audioManager.getRingerMode();                 //手机响铃模式
        }
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // In light mode the status bar is switched to dark icons.
        nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightMode == Configuration.UI_MODE_NIGHT_NO) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        viewPager = findViewById(R.id.viewPager1);
        // 获取xml文件中的布局实例
        LayoutInflater layoutInflater = getLayoutInflater();
        // 引入xml文件布局并添加到视图
        viewList.add(layoutInflater.inflate(R.layout.view_calculate3, null, false));
        // Inflated in pager order 0, 1, 2; the layout resource numbers differ from the page
        // indexes.
        viewList.add(layoutInflater.inflate(R.layout.view_calculate1, null, false));
        viewList.add(layoutInflater.inflate(R.layout.view_calculate2, null, false));
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(viewList);  // 定义一个ViewPagerAdapter
        //绑定Adapter
        viewPager.setAdapter(viewPagerAdapter);
        //直接跳主页
        viewPager.setCurrentItem(CalcSettings.pageIndex);
        //初始化TextView
        expressionTextView = findViewById(R.id.textView1);        //等式
        resultTextView = findViewById(R.id.textView2);              //结果
        modeHintView2 = findViewById(R.id.textViewHint2);           //2nd模式提示
        modeHintView = findViewById(R.id.textViewHint1);           //模式提示
        blankHeightView = findViewById(R.id.view_blank_height);
        historyWheelView = findViewById(R.id.wheelview_history);
        //头部选择Button
        Button blank_menu_Btn = findViewById(R.id.blank_menu_Btn);
        //字符串显示的方式设置为滚动
        expressionTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // 添加监听器
        expressionTextView.setClickable(true);
        resultTextView.setClickable(true);
        //页面跳转监听事件
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            //当你成功选择了一个界面执行这个方法,按页面调整空白区域高度
            @Override
            public void onPageSelected(int i) {
                // With autoHeight 1 the blank area grows from 0 to a fifth of the screen height
                // over 300 ms when page 1 is selected and shrinks from that height to 0 when
                // another page is, e.g. between 0 and 400 px on a 2000 px screen.
                if (CalcSettings.autoHeight == 1) {
                    View view = blankHeightView;
                    int blankviewUpHeight = getResources().getDisplayMetrics().heightPixels / 5;
                    ValueAnimator animator = i == 1 ? ValueAnimator.ofInt(0, blankviewUpHeight) : ValueAnimator.ofInt(blankviewUpHeight, 0);
                    animator.addUpdateListener(animation -> MainActivity.setAnimatedHeight(view, animation));
                    animator.setDuration(300L);
                    animator.start();
                }
            }

            //当你滑动界面就执行这个方法
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);

        // Keys of the basic page; its operator keys are fields because setOperatorLabels relabels
        // them for programmer mode.
        Button AcButton1 = viewList.get(1).findViewById(R.id.button011_ac);
        notButton = viewList.get(1).findViewById(R.id.button012_b);
        shiftRightButton = viewList.get(1).findViewById(R.id.button013_p);
        shiftLeftButton = viewList.get(1).findViewById(R.id.button014_d);
        digit7Button = viewList.get(1).findViewById(R.id.button021_7);
        digit8Button = viewList.get(1).findViewById(R.id.button022_8);
        digit9Button = viewList.get(1).findViewById(R.id.button023_9);
        xorButton = viewList.get(1).findViewById(R.id.button024_m);
        digit4Button = viewList.get(1).findViewById(R.id.button031_4);
        digit5Button = viewList.get(1).findViewById(R.id.button032_5);
        digit6Button = viewList.get(1).findViewById(R.id.button033_6);
        orButton = viewList.get(1).findViewById(R.id.button034_s);
        digit1Button = viewList.get(1).findViewById(R.id.button041_1);
        digit2Button = viewList.get(1).findViewById(R.id.button042_2);
        digit3Button = viewList.get(1).findViewById(R.id.button043_3);
        andButton = viewList.get(1).findViewById(R.id.button044_a);
        digit0Button = viewList.get(1).findViewById(R.id.button051_0);
        dotButton = viewList.get(1).findViewById(R.id.button052_d);
        ImageButton backButton1 = viewList.get(1).findViewById(R.id.button053_c);
        Button equalButton1 = viewList.get(1).findViewById(R.id.button054_q);

        // Keys of the scientific page; its digit and operator cases in onClick insert decimal
        // tokens in every mode.
        Button AcButton2 = viewList.get(2).findViewById(R.id.button111_ac),
                ButtonLeft = viewList.get(2).findViewById(R.id.button112_b),
                ButtonPer = viewList.get(2).findViewById(R.id.button113_p),
                ButtonDiv = viewList.get(2).findViewById(R.id.button114_d),
                digit7Button2 = viewList.get(2).findViewById(R.id.button121_7),
                digit8Button2 = viewList.get(2).findViewById(R.id.button122_8),
                digit9Button2 = viewList.get(2).findViewById(R.id.button123_9),
                ButtonMul = viewList.get(2).findViewById(R.id.button124_m),
                digit4Button2 = viewList.get(2).findViewById(R.id.button131_4),
                digit5Button2 = viewList.get(2).findViewById(R.id.button132_5),
                digit6Button2 = viewList.get(2).findViewById(R.id.button133_6),
                ButtonSub = viewList.get(2).findViewById(R.id.button134_s),
                digit1Button2 = viewList.get(2).findViewById(R.id.button141_1),
                digit2Button2 = viewList.get(2).findViewById(R.id.button142_2),
                digit3Button2 = viewList.get(2).findViewById(R.id.button143_3),
                ButtonPlus = viewList.get(2).findViewById(R.id.button144_a),
                digit0Button2 = viewList.get(2).findViewById(R.id.button151_0),
                button5 = viewList.get(2).findViewById(R.id.button152_d);
        ImageButton ButtonC = viewList.get(2).findViewById(R.id.button153_c);
        Button ButtonEqual = viewList.get(2).findViewById(R.id.button154_q);

        // The trig and power keys are fields because toggleTrigonometric flips their selection and
        // labels.
        cotButton = viewList.get(2).findViewById(R.id.button211_cot);
        tanButton = viewList.get(2).findViewById(R.id.button212_tan);
        cosButton = viewList.get(2).findViewById(R.id.button213_cos);
        sinButton = viewList.get(2).findViewById(R.id.button214_sin);
        Button button_221 = viewList.get(2).findViewById(R.id.button221_1x),
                button_222 = viewList.get(2).findViewById(R.id.button222_qx);
        square2Button = viewList.get(2).findViewById(R.id.button223_x2);
        powerButton = viewList.get(2).findViewById(R.id.button224_xy);
        lnButton = viewList.get(2).findViewById(R.id.button231_ln);
        lgButton = viewList.get(2).findViewById(R.id.button232_lg);
        Button constButton1 = viewList.get(2).findViewById(R.id.button233_e),
                constButton2 = viewList.get(2).findViewById(R.id.button234_pi);

        // Programmer page: radix keys, hex letters and digits 2–9, which the radix switches enable
        // or disable; 0 and 1 stay enabled in every radix.
        Button AcButton0 = viewList.get(0).findViewById(R.id.button304_ac),
                upperCaseButton0 = viewList.get(0).findViewById(R.id.button314_big),
                Bin1Button = viewList.get(0).findViewById(R.id.button341_1),
                Bin0Button = viewList.get(0).findViewById(R.id.button351_0);
        ImageButton backButton0 = viewList.get(0).findViewById(R.id.button353_c);
        decButton = viewList.get(0).findViewById(R.id.button354_dec);
        binButton = viewList.get(0).findViewById(R.id.button344_bin);
        octButton = viewList.get(0).findViewById(R.id.button334_oct);
        hexButton = viewList.get(0).findViewById(R.id.button324_hex);
        hexDButton = viewList.get(0).findViewById(R.id.button301_D);
        hexEButton = viewList.get(0).findViewById(R.id.button302_E);
        hexFButton = viewList.get(0).findViewById(R.id.button303_F);
        hexAButton = viewList.get(0).findViewById(R.id.button311_A);
        hexBButton = viewList.get(0).findViewById(R.id.button312_B);
        hexCButton = viewList.get(0).findViewById(R.id.button313_C);
        hex7Button = viewList.get(0).findViewById(R.id.button321_7);
        hex8Button = viewList.get(0).findViewById(R.id.button322_8);
        hex9Button = viewList.get(0).findViewById(R.id.button323_9);
        hex4Button = viewList.get(0).findViewById(R.id.button331_4);
        hex5Button = viewList.get(0).findViewById(R.id.button332_5);
        hex6Button = viewList.get(0).findViewById(R.id.button333_6);
        hex2Button = viewList.get(0).findViewById(R.id.button342_2);
        hex3Button = viewList.get(0).findViewById(R.id.button343_3);
        hexDotButton = viewList.get(0).findViewById(R.id.button352_d);

        //按钮的点击方法
        AcButton2.setOnClickListener(this);
        ButtonLeft.setOnClickListener(this);
        ButtonPer.setOnClickListener(this);
        ButtonDiv.setOnClickListener(this);
        digit7Button2.setOnClickListener(this);
        digit8Button2.setOnClickListener(this);
        digit9Button2.setOnClickListener(this);
        ButtonMul.setOnClickListener(this);
        digit4Button2.setOnClickListener(this);
        digit5Button2.setOnClickListener(this);
        digit6Button2.setOnClickListener(this);
        ButtonSub.setOnClickListener(this);
        digit1Button2.setOnClickListener(this);
        digit2Button2.setOnClickListener(this);
        digit3Button2.setOnClickListener(this);
        ButtonPlus.setOnClickListener(this);
        digit0Button2.setOnClickListener(this);
        button5.setOnClickListener(this);
        ButtonC.setOnClickListener(this);
        ButtonEqual.setOnClickListener(this);
        cotButton.setOnClickListener(this);
        tanButton.setOnClickListener(this);
        cosButton.setOnClickListener(this);
        sinButton.setOnClickListener(this);
        button_221.setOnClickListener(this);
        button_222.setOnClickListener(this);
        square2Button.setOnClickListener(this);
        powerButton.setOnClickListener(this);
        lnButton.setOnClickListener(this);
        lgButton.setOnClickListener(this);
        constButton1.setOnClickListener(this);
        constButton2.setOnClickListener(this);
        AcButton1.setOnClickListener(this);
        notButton.setOnClickListener(this);
        shiftRightButton.setOnClickListener(this);
        shiftLeftButton.setOnClickListener(this);
        digit7Button.setOnClickListener(this);
        digit8Button.setOnClickListener(this);
        digit9Button.setOnClickListener(this);
        xorButton.setOnClickListener(this);
        digit4Button.setOnClickListener(this);
        digit5Button.setOnClickListener(this);
        digit6Button.setOnClickListener(this);
        orButton.setOnClickListener(this);
        digit1Button.setOnClickListener(this);
        digit2Button.setOnClickListener(this);
        digit3Button.setOnClickListener(this);
        andButton.setOnClickListener(this);
        digit0Button.setOnClickListener(this);
        dotButton.setOnClickListener(this);
        backButton1.setOnClickListener(this);
        equalButton1.setOnClickListener(this);
        hexDButton.setOnClickListener(this);
        hexEButton.setOnClickListener(this);
        hexFButton.setOnClickListener(this);
        AcButton0.setOnClickListener(this);
        hexAButton.setOnClickListener(this);
        hexBButton.setOnClickListener(this);
        hexCButton.setOnClickListener(this);
        upperCaseButton0.setOnClickListener(this);
        hex7Button.setOnClickListener(this);
        hex8Button.setOnClickListener(this);
        hex9Button.setOnClickListener(this);
        hexButton.setOnClickListener(this);
        hex4Button.setOnClickListener(this);
        hex5Button.setOnClickListener(this);
        hex6Button.setOnClickListener(this);
        octButton.setOnClickListener(this);
        Bin1Button.setOnClickListener(this);
        hex2Button.setOnClickListener(this);
        hex3Button.setOnClickListener(this);
        binButton.setOnClickListener(this);
        Bin0Button.setOnClickListener(this);
        hexDotButton.setOnClickListener(this);
        backButton0.setOnClickListener(this);
        decButton.setOnClickListener(this);
        expressionTextView.setOnClickListener(this);
        resultTextView.setOnClickListener(this);
        modeHintView.setOnClickListener(this);
        blank_menu_Btn.setOnClickListener(this);
        //默认十进制
        resetModeButtons();
        decButton.setSelected(true);
        decButton.setTextColor(Color.WHITE);
        // The 64-bit label appears only when x64 was loaded as true; otherwise the layout's own
        // label stays.
        if (CalcSettings.x64) {
            decButton.setText(R.string.x64dec);
        }
        disabledColor = getColor(R.color.fonts_invalid_gray);
        setHexLettersEnabled(false, disabledColor);
        setOperatorLabels(false);

        //长按监听
        resultTextView.setOnLongClickListener(this);
        expressionTextView.setOnLongClickListener(this);
        ButtonEqual.setOnLongClickListener(this);
        decButton.setOnLongClickListener(this);                 //十进制
        backButton1.setOnLongClickListener(this);
        equalButton1.setOnLongClickListener(this);
        ButtonC.setOnLongClickListener(this);
        backButton0.setOnLongClickListener(this);          //退格键
        Bin1Button.setOnLongClickListener(this);
        Bin0Button.setOnLongClickListener(this);
        cotButton.setOnLongClickListener(this);
        tanButton.setOnLongClickListener(this);
        cosButton.setOnLongClickListener(this);
        sinButton.setOnLongClickListener(this);
        square2Button.setOnLongClickListener(this);
        powerButton.setOnLongClickListener(this);
        lnButton.setOnLongClickListener(this);
        lgButton.setOnLongClickListener(this);
        //首次启动打开引导页
        if (!guideEnabled) {
            // The current history index and page are handed to SettingsWriter before the guide
            // opens on top.
            CalcSettings.historyIndex = historyIndex;
            SettingsWriter.SettingsHolder.INSTANCE.saveSettings(this, CalcSettings.historyIndex, viewPager.getCurrentItem());
            startActivity(new Intent(this, GuideActivity.class));
        }
    }

    // 长按事件处理
    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onLongClick(View v) {
        int id = v.getId();
        // A long press on 1 or 0 enters the digit twice, but only in binary; in other radixes the
        // press is consumed with no input.
        if (id == R.id.button341_1) {
            //二进制下长按输入两位
            if (binButton.isSelected()) {
                appendInput("11");
            }
            return true;
        } else if (id == R.id.button351_0) {
            if (binButton.isSelected()) {
                appendInput("00");
            }
            return true;
        } else if (id == R.id.textView2) {
            //结果区域  复制
            if (!resultTextView.getText().equals("")) {
                ClipboardManager cmb = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText(null, resultTextView.getText().toString().trim().replaceAll(",", "")));
                if (cmb.hasPrimaryClip()) {
                    Objects.requireNonNull(cmb.getPrimaryClip()).getItemAt(0).getText();
                }
                Toast.makeText(this, R.string.copy, Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if (id == R.id.button054_q) {
            // With long shortcuts on, equals on the basic page opens AboutActivity and equals on
            // the scientific page toggles the inverse functions; the eight scientific function
            // keys toggle regardless of that setting.
            if (CalcSettings.longShortcutEnabled) {
                //跳出关于的界面
                startActivity(new Intent(this, AboutActivity.class));
                if (vibrator != null && ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                    vibrator.vibrate(100);
                }
            }
            return true;
        } else if (id == R.id.button154_q) {
            if (CalcSettings.longShortcutEnabled) {
                toggleTrigonometric();
            }
            return true;
        } else if (id == R.id.button211_cot || id == R.id.button212_tan || id == R.id.button213_cos
                || id == R.id.button214_sin || id == R.id.button223_x2 || id == R.id.button224_xy
                || id == R.id.button231_ln || id == R.id.button232_lg) {
            toggleTrigonometric();
            return true;
        } else if (id == R.id.button053_c || id == R.id.button153_c || id == R.id.button353_c) {
            //长按退格清空
            expressionStringSpeech.delete(0, expressionStringSpeech.length());
            expressionStringDisplay.delete(0, expressionStringDisplay.length());
            expressionTextView.setText(expressionStringDisplay.toString());
            resultTextView.setText(expressionStringSpeech.toString());
            expressionBuffer.lastAnswer = "0";
            if (vibrator != null && ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                vibrator.vibrate(100);
            }
            return true;
        } else if (id == R.id.button354_dec) {                     //十进制按钮
            // Toggles 64-bit mode, which convertToDecimal and convertBase read; the dec label is
            // set to 20 sp in 64-bit mode and 24 sp in 32-bit mode.
            if (CalcSettings.x64) {
                CalcSettings.x64 = false;
                decButton.setText(R.string.dec);
                Toast.makeText(this, R.string.x32, Toast.LENGTH_SHORT).show();
                decButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            } else {
                CalcSettings.x64 = true;
                //十进制
                decButton.setText(R.string.x64dec);
                //x64位
                Toast.makeText(this, R.string.x64, Toast.LENGTH_SHORT).show();
                decButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            }
            //震动
            if (vibrator != null && ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                vibrator.vibrate(100);
            }
            return true;
        }
        // Any other registered view is consumed too.
        return true;
    }

    // 创建一个新的Intent
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces getIntent so that onResume, which runs after this, reads it too.
        // A History_index extra overrides the selected entry; without it the current index stays.
        setIntent(intent);
        if (getIntent() != null)
            historyIndex = getIntent().getIntExtra("History_index", historyIndex);
        // The shortcut page is set here and again in onResume, which first restores pageIndex,
        // then re-applies the shortcut page and clears the action.
        if (getIntent() != null && "LOCATION_SHORTCUT1".equals(getIntent().getAction())) {
            int index1 = getIntent().getIntExtra("startPager", CalcSettings.pageIndex);
            viewPager.setCurrentItem(index1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Digit text is 32 sp, or 28 sp when autoHeight is 1 and the blank area above the keys
        // takes a fifth of the screen on page 1.
        float statusheight = CalcSettings.autoHeight != 1 ? 32f : 28f;
        digit7Button.setTextSize(TypedValue.COMPLEX_UNIT_SP, statusheight);
        digit8Button.setTextSize(TypedValue.COMPLEX_UNIT_SP, statusheight);
        digit9Button.setTextSize(TypedValue.COMPLEX_UNIT_SP, statusheight);
        digit4Button.setTextSize(TypedValue.COMPLEX_UNIT_SP, statusheight);
        digit5Button.setTextSize(TypedValue.COMPLEX_UNIT_SP, statusheight);
        digit6Button.setTextSize(TypedValue.COMPLEX_UNIT_SP, statusheight);
        digit1Button.setTextSize(TypedValue.COMPLEX_UNIT_SP, statusheight);
        digit2Button.setTextSize(TypedValue.COMPLEX_UNIT_SP, statusheight);
        digit3Button.setTextSize(TypedValue.COMPLEX_UNIT_SP, statusheight);
        digit0Button.setTextSize(TypedValue.COMPLEX_UNIT_SP, statusheight);
        // A new TextToSpeech is created on every resume and shut down in onStop, or here when
        // only a pause came between; onInit receives its status.
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        textToSpeech = new TextToSpeech(this, this);
        // The saved page is restored on every resume.
        viewPager.setCurrentItem(CalcSettings.pageIndex);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // Brings the scientific keys in line with the inverse setting: the XOR is true only when
        // they differ, e.g. inverseEnabled true with cot unselected toggles to the inverse labels,
        // along with the toast and vibration toggleTrigonometric gives.
        if (CalcSettings.inverseEnabled ^ cotButton.isSelected()) {
            toggleTrigonometric();
        }
        if (audioManager != null) {
            // Re-read on every resume because the ringer may have changed while the activity was
            // in the background.
            ringerMode = audioManager.getRingerMode();
        }
        // Brings the radix selection in line with programmerMode. With decimal selected it switches
        // to binary; without it, any other selected radix, hex and octal included, returns to
        // decimal.
        if (CalcSettings.programmerMode && decButton.isSelected()) {
            switchToBin();
        }
        if (!CalcSettings.programmerMode && !decButton.isSelected()) {
            switchToDec();
        }
        if (getIntent() != null && "LOCATION_SHORTCUT1".equals(getIntent().getAction())) {
            int index1 = getIntent().getIntExtra("startPager", CalcSettings.pageIndex);
            viewPager.setCurrentItem(index1);
            // Applied once, so a later resume keeps the page the user moved to.
            getIntent().setAction(null);
        }
        // History must be loaded before showHistoryItem indexes into the lists.
        loadHistory();
        showHistoryItem();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The engine is released here and a new one is built in onResume.
        textToSpeech.stop();
        textToSpeech.shutdown();
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // Copies the current page and history index into CalcSettings and hands them to
        // SettingsWriter.
        CalcSettings.pageIndex = viewPager.getCurrentItem();
        CalcSettings.historyIndex = historyIndex;
        SettingsWriter.SettingsHolder.INSTANCE.saveSettings(this, CalcSettings.historyIndex, viewPager.getCurrentItem());
    }

    public void autoDisplayResult() {
        // Grey marks a live preview; the equals case switches the colour to black for a final
        // result.
        resultTextView.setTextColor(ContextCompat.getColor(this, R.color.font_hint_gray));
        try {
            // Any exception from computing or formatting is caught here and shown as result_err
            // instead of reaching onClick.
            this.resultTextView.setText(ExpressionBuffer.formatGrouped(this.computing(expressionStringSpeech), ",", this));
        } catch (Exception ex1) {
            ex1.printStackTrace();
            Log.e("MainActivity", "autoDisplayResult()自动计算异常出现 ");
            this.resultTextView.setText(R.string.result_err);
        }
    }

    // 使用传递的参数添加运算符，然后根据十进制或其他进制的设置更新输入和显示
    public void appendOperator(String string1, String string2, String string3, String string4) {
        // Decimal mode inserts string1 into the display and string2 into the machine string; other
        // radixes use string3 and string4.
        if (decButton.isSelected()) {
            // Percent is stored as '/100*', so an operator after it first drops that trailing '*':
            // '50/100*' followed by '+' becomes '50/100+'.
            if (expressionStringDisplay.length() > 0 && expressionStringDisplay.toString().endsWith("%")
                    && expressionStringSpeech.toString().endsWith("*")) {
                expressionStringSpeech.deleteCharAt(expressionStringSpeech.length() - 1);
            }
            expressionBuffer.insertToken(expressionStringDisplay, string1);
            expressionBuffer.insertToken(expressionStringSpeech, string2);
            // Only the percent sign refreshes the preview; other operators leave the previous
            // preview shown.
            if (string1.equals("%")) {
                autoDisplayResult();
            }
        } else {
            expressionBuffer.insertToken(expressionStringDisplay, string3);
            expressionBuffer.insertToken(expressionStringSpeech, string4);
            //在数字和非数字之间插入空格
            StringB2Spacing:
            {
                StringBuilder StringB2 = expressionStringDisplay;
                // Rebuilds the display with a space at each boundary between a digit and a
                // non-digit. A display reading '1010AND' becomes '1010 AND', and the trailing D
                // adds a final space: '1010 AND '.
                char[] chars = StringB2.toString().toCharArray();
                StringB2.delete(0, StringB2.length());
                for (int i = 0; i < chars.length; i++) {
                    if (i > 0) {
                        int previous = i - 1;
                        if (Character.isDigit(chars[previous]) && !Character.isDigit(chars[i])
                                || Character.isDigit(chars[i]) && !Character.isDigit(chars[previous])) {
                            StringB2.append(" ");
                        }
                    }
                    StringB2.append(chars[i]);
                }
                // A trailing T, R, D, >, < or + means an operator ends the text (NOT, OR, XOR,
                // AND, >>, <<, +), so one space separates it from the next digits.
                if (Pattern.matches(".*[TRD><+]$", StringB2.toString()))
                    StringB2.append(" ");
            }
        }
        expressionTextView.setText(expressionStringDisplay.toString());
    }

    public String evaluateString(ExpressionBuffer buffer, Calculator evaluator, String expression) {
        // scale is passed to formatWithScale; onCreate loads it with a default of 11.
        int scale = CalcSettings.scale;
        // Strings containing <, >, R, N or D carry bitwise tokens (<<, >>, OR, XOR, NOT, AND),
        // skip exp4j and go straight to the Calculator.
        if (!Pattern.matches(".*[<>RND].*", expression)) {
            Operator factorial = new FactorialFunction(this, "!", 1, true, 10001);
            // Every other expression is first reduced to one double by exp4j. The capitalised Sin,
            // Cos, Tan, Asin, Acos and Atan are the names onClick writes in degree mode;
            // lower-case names come from radian mode, with 'tan' registered to TanRadFunction and
            // the rest left to exp4j's built-ins.
            ExpressionBuilder calculate = new ExpressionBuilder(expression);
            calculate.function(new SinFunction(this, "Sin"));
            Function cosFunction = new CosFunction(this, "Cos");
            calculate.function(cosFunction);
            calculate.function(new TanDegFunction(this, "Tan"));
            calculate.function(new TanRadFunction(this, "tan"));
            calculate.function(new ArcSinFunction(this, "Asin"));
            calculate.function(new ArcCosFunction(this, "Acos"));
            calculate.function(new ArcTangentFunction(this, "Atan"));
            //检查阶乘运算符的符号是否合法，然后注册
            final String symbol = factorial.getSymbol();
            for (char ch : symbol.toCharArray()) {
                if (!Operator.isAllowedOperatorChar(ch)) {
                    throw new IllegalArgumentException("The operator symbol '" + symbol + "' is invalid");
                }
            }
            calculate.operator(factorial);
            // The double becomes text such as '3.0' or 'Infinity', which is then tokenized and
            // evaluated again by the Calculator before formatting.
            expression = String.valueOf(calculate.build().evaluate());
        }
        // "Infinity" is passed on as "1.0/0.0" ("-Infinity" as "-1.0/0.0"), so the tokenizer
        // receives numbers and an operator rather than a word.
        String[] tokens = buffer.tokenize(expression.endsWith("Infinity") ? expression.replace("Infinity", "1.0/0.0") : expression);
        //按保留位数格式化结果
        return buffer.formatWithScale(evaluator.evaluate(tokens), scale);
    }

    // Converts the current value into the chosen radix for the result view. An unfinished machine
    // string is evaluated first, e.g. '12+3' is replaced in both strings by its value; with an
    // empty machine string lastAnswer is used; with neither, the method returns and leaves the
    // views untouched.
    public void applyRadixResult(int radix, String separator) {
        String result;
        if (expressionStringSpeech.length() > 0) {
            // Any letter, arithmetic operator or bitwise token means the string is an expression
            // rather than a plain number and must be evaluated before convertBase can read it.
            if (Pattern.matches(".*[TRD><a-z^+*/-].*", expressionStringSpeech.toString())) {
                expressionBuffer.insertToken(expressionStringSpeech, "=");
                result = this.evaluateString(this.expressionBuffer, this.calculator, expressionStringSpeech.toString());
                expressionStringDisplay.delete(0, expressionStringDisplay.length());
                expressionStringSpeech.delete(0, expressionStringSpeech.length());
                expressionStringSpeech.append(result);
                expressionStringDisplay.append(result);
                expressionBuffer.lastAnswer = result;
            }
            // Only decimal, where separator is ',', keeps comma grouping in the expression view;
            // other radixes group by four.
            expressionTextView.setText(separator.equals(",") ? ExpressionBuffer.formatGrouped(
                    expressionStringDisplay.toString(), separator, this) : ExpressionBuffer.groupByFour(expressionStringDisplay.toString(), separator));
            resultTextView.setText(ExpressionBuffer.groupByFour(calculator.convertBase(expressionStringSpeech.toString(),
                    radix, Boolean.valueOf(CalcSettings.x64)), separator));
            // Both strings are emptied below, so lastAnswer is where the decimal value survives
            // for the next radix switch.
            expressionBuffer.lastAnswer = expressionStringSpeech.toString();
            result = expressionBuffer.lastAnswer;
        } else if (expressionTextView.getText().toString().length() > 0 && (!expressionBuffer.lastAnswer.equals("0") || resultTextView.getText().toString().equals("0"))) {
            result = expressionBuffer.lastAnswer;
            if (resultTextView.getText().toString().equals("0")) {
                expressionTextView.setText(expressionBuffer.lastAnswer);
            }
            resultTextView.setText(ExpressionBuffer.groupByFour(calculator.convertBase(expressionBuffer.lastAnswer,
                    radix, Boolean.valueOf(CalcSettings.x64)), separator));
        } else {
            return;
        }
        expressionStringDisplay.delete(0, expressionStringDisplay.length());
        expressionStringSpeech.delete(0, expressionStringSpeech.length());
    }

    // Called on every animation frame; writing the layout height alone does not change the screen
    // until requestLayout runs.
    public static void setAnimatedHeight(View view, ValueAnimator valueAnimator) {
        int _status = (Integer) valueAnimator.getAnimatedValue();
        view.getLayoutParams().height = _status;
        view.requestLayout();
    }

    // QUEUE_FLUSH drops any utterance still queued. When the language is not Chinese, the touch
    // sound plays instead.
    public final void speak(String text) {
        // textToSpeech is null until the first onResume creates it.
        if (AppHelpers.isChinese(this)) {
            TextToSpeech tts = this.textToSpeech;
            if (tts != null) {
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "textId");
            }
        } else {
            playTouchSound();
        }
    }

    public void setOperatorLabels(Boolean zhengshu) {
        // In programmer mode the basic page's keys read NOT, >>, <<, XOR, OR and AND and the dot
        // key reads minus, matching the tokens onClick inserts through appendOperator's string3
        // and string4 and the dot key's programmer minus.
        if (zhengshu) {  //位运算符
            this.notButton.setText(R.string.not);  //non(!)
            this.notButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f);
            this.shiftRightButton.setText(R.string.rightShift);    //rightShift(>>)
            this.shiftLeftButton.setText(R.string.leftShift);    //leftShift(<<)
            this.xorButton.setText(R.string.xor);    //XOR
            this.xorButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f);
            this.orButton.setText(R.string.or);    //OR
            this.orButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f);
            this.andButton.setText(R.string.and);    //AND
            this.andButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f);
            this.dotButton.setText(R.string.subtract);    //负号
        } else {
            this.notButton.setText(R.string.symbol);    //
            this.notButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28.0f);
            this.shiftRightButton.setText(R.string.percent);    //
            this.shiftLeftButton.setText(R.string.division);    //(/)
            this.xorButton.setText(R.string.mul);    //(×)
            this.xorButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32.0f);
            this.orButton.setText(R.string.subtract);    //(-)
            this.orButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32.0f);
            this.andButton.setText(R.string.add);    //(+)
            this.andButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32.0f);
            this.dotButton.setText(R.string.dot);    //(.)
        }
    }

    public void setOctalDigitsEnabled(Boolean zhengshu, int Color) {
        // Covers programmer keys 2–7; together with setHexDigitsEnabled (8, 9, dot) and
        // setHexLettersEnabled (A–F) it covers every programmer digit key except 0 and 1.
        this.hex7Button.setEnabled(zhengshu);
        this.hex7Button.setTextColor(Color);
        this.hex4Button.setEnabled(zhengshu);
        this.hex4Button.setTextColor(Color);
        this.hex5Button.setEnabled(zhengshu);
        this.hex5Button.setTextColor(Color);
        this.hex6Button.setEnabled(zhengshu);
        this.hex6Button.setTextColor(Color);
        this.hex2Button.setEnabled(zhengshu);
        this.hex2Button.setTextColor(Color);
        this.hex3Button.setEnabled(zhengshu);
        this.hex3Button.setTextColor(Color);
    }

    public void setHexLettersEnabled(Boolean zhengshu, int Color) {       //字母可用
        // Binary, octal and decimal disable these letters; only hexadecimal leaves them enabled
        // after resetModeButtons.
        this.hexDButton.setEnabled(zhengshu);
        this.hexDButton.setTextColor(Color);
        this.hexEButton.setEnabled(zhengshu);
        this.hexEButton.setTextColor(Color);
        this.hexFButton.setEnabled(zhengshu);
        this.hexFButton.setTextColor(Color);
        this.hexAButton.setEnabled(zhengshu);
        this.hexAButton.setTextColor(Color);
        this.hexBButton.setEnabled(zhengshu);
        this.hexBButton.setTextColor(Color);
        this.hexCButton.setEnabled(zhengshu);
        this.hexCButton.setTextColor(Color);
    }

    public void setHexDigitsEnabled(Boolean zhengshu, int Color) {   //数字可用
        // Binary and octal disable all three; hexadecimal disables only the dot, in its own
        // onClick case.
        this.hex9Button.setEnabled(zhengshu);
        this.hex9Button.setTextColor(Color);
        this.hex8Button.setEnabled(zhengshu);
        this.hex8Button.setTextColor(Color);
        this.hexDotButton.setEnabled(zhengshu);
        this.hexDotButton.setTextColor(Color);
    }

    //切换三角函数
    public void toggleTrigonometric() {
        int msgResId;
        //判断是否选中
        if (!cotButton.isSelected()) {
            cotButton.setSelected(true);
            tanButton.setSelected(true);
            cosButton.setSelected(true);
            sinButton.setSelected(true);
            cotButton.setText(R.string.arccot);
            tanButton.setText(R.string.arctan);
            cosButton.setText(R.string.arccos);
            sinButton.setText(R.string.arcsin);
            square2Button.setSelected(true);
            powerButton.setSelected(true);
            lnButton.setSelected(true);
            lgButton.setSelected(true);
            square2Button.setText(R.string.No_x1);
            powerButton.setText(R.string.No_xx);
            lnButton.setText(R.string.No_en);
            lgButton.setText(R.string.No_10n);
            msgResId = R.string.inverseTrigonometry;
        } else {
            cotButton.setSelected(false);
            tanButton.setSelected(false);
            cosButton.setSelected(false);
            sinButton.setSelected(false);
            cotButton.setText(R.string.cot);
            tanButton.setText(R.string.tan);
            cosButton.setText(R.string.cos);
            sinButton.setText(R.string.sin);
            square2Button.setSelected(false);
            powerButton.setSelected(false);
            lnButton.setSelected(false);
            lgButton.setSelected(false);
            square2Button.setText(R.string.pow);
            powerButton.setText(R.string.xy);
            lnButton.setText(R.string.ln);
            lgButton.setText(R.string.lg);
            msgResId = R.string.trigonometry;
        }
        //吐司显示文案
        Toast.makeText(this, msgResId, Toast.LENGTH_SHORT).show();
        if (vibrator != null && ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            vibrator.vibrate(100);   //震动
        }
    }

    //接口监听器
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        int id;
        //id赋值
        id = view.getId();
        // Cases that end in return call speakInput, which gives its own vibration and sound; cases
        // that break fall through to vibrateAndClick after the switch.
        try {
            String nOr;
            switch (id) {
                case R.id.blank_menu_Btn://顶部下拉选择
                    // Toggles the bottom sheet: expanded collapses, any other state expands.
                    if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    } else {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                    break;
                case R.id.textView1:
                    break;
                case R.id.textView2:
                    if (listCalculateDataBase.size() > 0) {
                        startActivity(new Intent(this, HistoryActivity.class));
                    }
                    break;
                case R.id.textViewHint1:
                    //角度/弧度切换
                    if (modeHintView.getText().equals("Rad")) {
                        Toast.makeText(this, R.string.degHint, Toast.LENGTH_SHORT).show();
                        modeHintView.setText(R.string.Deg);
                        CalcSettings.setDeg(true);
                    } else if (modeHintView.getText().equals("Deg")) {
                        Toast.makeText(this, R.string.radHint, Toast.LENGTH_SHORT).show();
                        CalcSettings.setDeg(false);
                        modeHintView.setText(R.string.Rad);
                    }
                    //震动
                    if (vibrator != null && ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                        vibrator.vibrate(100);
                    }
                    expressionTextView.setText("");
                    resultTextView.setText("");
                    expressionStringDisplay.delete(0, expressionStringDisplay.length());
                    expressionStringSpeech.delete(0, expressionStringSpeech.length());
                    break;
                // Fall-through: the basic and programmer AC keys also clear the mode hint, then
                // all three share the full reset, including historyIndex back to 0.
                case R.id.button011_ac:
                case R.id.button304_ac:
                    modeHintView.setText("");
                case R.id.button111_ac:
                    //清空
                    expressionStringSpeech.delete(0, expressionStringSpeech.length());
                    expressionStringDisplay.delete(0, expressionStringDisplay.length());
                    expressionTextView.setText(expressionStringDisplay.toString());
                    resultTextView.setText(expressionStringSpeech.toString());
                    expressionBuffer.setLastAnswer("0");
                    modeHintView2.setText("");
                    historyIndex = 0;
                    speakInput("清空");
                    return;
                case R.id.button012_b://( )
                    // Brackets on the decimal pages, NOT in programmer mode; the spoken word
                    // follows the mode.
                    appendOperator("()", "()", "NOT", "NOT");
                    nOr = CalcSettings.isProgrammerMode() ? "非" : "括号";
                    speakInput(nOr);
                    return;
                case R.id.button112_b://( )
                    expressionBuffer.insertToken(expressionStringDisplay, "()");
                    expressionBuffer.insertToken(expressionStringSpeech, "()");
                    expressionTextView.setText(expressionStringDisplay.toString());
                    speakInput("括号");
                    return;
                case R.id.button013_p://(%)
                    // Percent is shown as '%' but evaluated as '/100*', so '50%' then 3 computes
                    // 50/100*3 = 1.5; in programmer mode the same key is a right shift.
                    appendOperator("%", "/100*", ">>", ">>");
                    nOr = CalcSettings.isProgrammerMode() ? "右移" : "百分号";
                    speakInput(nOr);
                    return;
                case R.id.button113_p://(%)
                    // appendToExpression takes the machine form first and the display form second.
                    appendToExpression("/100*", "%");
                    speakInput("百分号");
                    return;
                case R.id.button014_d://(÷)
                    appendOperator("÷", "/", "<<", "<<");
                    nOr = CalcSettings.isProgrammerMode() ? "左移" : "除";
                    speakInput(nOr);
                    return;
                case R.id.button114_d://(/)
                    expressionBuffer.insertToken(expressionStringDisplay, "÷");
                    expressionBuffer.insertToken(expressionStringSpeech, "/");
                    expressionTextView.setText(expressionStringDisplay.toString());
                    speakInput("除");
                    return;
                case R.id.button021_7://7
                case R.id.button121_7:
                    appendToExpression("7", "7");
                    speakInput("7");
                    return;
                case R.id.button022_8://8
                case R.id.button122_8:
                    appendToExpression("8", "8");
                    speakInput("8");
                    return;
                case R.id.button023_9://9
                case R.id.button123_9:
                    appendToExpression("9", "9");
                    speakInput("9");
                    return;
                case R.id.button024_m: //(*)
                    appendOperator("×", "*", "XOR", "XOR");
                    nOr = CalcSettings.isProgrammerMode() ? "异或" : "乘以";
                    speakInput(nOr);
                    return;
                case R.id.button124_m://(*)
                    expressionBuffer.insertToken(expressionStringDisplay, "×");
                    expressionBuffer.insertToken(expressionStringSpeech, "*");
                    expressionTextView.setText(expressionStringDisplay.toString());
                    speakInput("乘以");
                    return;
                case R.id.button031_4://4
                case R.id.button131_4:
                    appendToExpression("4", "4");
                    speakInput("4");
                    return;
                case R.id.button032_5://5
                case R.id.button132_5:
                    appendToExpression("5", "5");
                    speakInput("5");
                    return;
                case R.id.button033_6://6
                case R.id.button133_6:
                    appendToExpression("6", "6");
                    speakInput("6");
                    return;
                case R.id.button034_s://(-)
                    // The spoken word is chosen before the minus is inserted, because
                    // canTakeOperator inspects the string as it was: when it returns true the key
                    // is read as a negative sign, otherwise as subtraction.
                    if (CalcSettings.isProgrammerMode())
                        nOr = "或";
                    else if (expressionBuffer.canTakeOperator(expressionStringSpeech.toString()))
                        nOr = "负";   //负号
                    else
                        nOr = "减";
                    speakInput(nOr);
                    appendOperator("-", "-", "OR", "OR");
                    return;
                case R.id.button134_s://(-)
                    // Same trailing-'*' removal as appendOperator: after '50%' the machine string
                    // '50/100*' loses its '*' before '-' is added.
                    if (expressionStringDisplay.length() > 0 && expressionStringDisplay.toString().endsWith("%")) {
                        expressionStringSpeech.deleteCharAt(expressionStringSpeech.length() - 1);
                    }
                    nOr = expressionBuffer.canTakeOperator(expressionStringSpeech.toString()) ? "负" : "减";
                    speakInput(nOr);
                    expressionBuffer.insertToken(expressionStringDisplay, "-");
                    expressionBuffer.insertToken(expressionStringSpeech, "-");
                    expressionTextView.setText(expressionStringDisplay.toString());
                    return;
                case R.id.button041_1://1
                case R.id.button141_1:
                    appendToExpression("1", "1");
                    speakInput("1");
                    return;
                case R.id.button042_2://2
                case R.id.button142_2:
                    appendToExpression("2", "2");
                    speakInput("2");
                    return;
                case R.id.button043_3://3
                case R.id.button143_3:
                    appendToExpression("3", "3");
                    speakInput("3");
                    return;
                case R.id.button044_a://(+)
                    appendOperator("+", "+", "AND", "AND");
                    nOr = CalcSettings.isProgrammerMode() ? "与" : "加";
                    speakInput(nOr);
                    return;
                case R.id.button144_a://(+)
                    expressionBuffer.insertToken(expressionStringDisplay, "+");
                    expressionBuffer.insertToken(expressionStringSpeech, "+");
                    expressionTextView.setText(expressionStringDisplay.toString());
                    speakInput("加");
                    return;
                case R.id.button051_0://0
                case R.id.button151_0:
                    appendToExpression("0", "0");
                    speakInput("0");
                    return;
                case R.id.button052_d://(.)
                    // In programmer mode the dot key becomes a minus sign, matching the label
                    // setOperatorLabels gives it.
                    if (decButton.isSelected()) {
                        expressionBuffer.insertToken(expressionStringDisplay, ".");
                        expressionBuffer.insertToken(expressionStringSpeech, ".");
                    } else {  //负数
                        expressionBuffer.insertToken(expressionStringDisplay, "-");
                        expressionBuffer.insertToken(expressionStringSpeech, "-");
                    }
                    expressionTextView.setText(expressionStringDisplay.toString());
                    nOr = CalcSettings.isProgrammerMode() ? "负" : "点";
                    speakInput(nOr);
                    return;
                case R.id.button152_d://(.)
                    expressionBuffer.insertToken(expressionStringDisplay, ".");
                    expressionBuffer.insertToken(expressionStringSpeech, ".");
                    expressionTextView.setText(expressionStringDisplay.toString());
                    speakInput("点");
                    return;
                case R.id.button053_c://退格键
                case R.id.button153_c:
                    // ExpressionBuffer.backspace trims both strings together so they stay in step,
                    // then the preview is recomputed.
                    expressionBuffer.backspace(expressionStringDisplay, expressionStringSpeech);
                    expressionTextView.setText(expressionStringDisplay.toString());
                    autoDisplayResult();
                    speakInput("退格");
                    return;
                // Fall-through: the basic equals also clears the mode hint; both then finish the
                // calculation, and an empty machine string does nothing.
                case R.id.button054_q://等于
                    modeHintView.setText("");
                case R.id.button154_q://等于
                    modeHintView2.setText("");
                    if (expressionStringSpeech.length() == 0)
                        return;
                    // The result is computed before '=' is inserted, so computing sees the open
                    // expression and adds its own '=' to a copy.
                    String outputToShow = computing(expressionStringSpeech);
                    speakInput("等于" + ExpressionBuffer.toChineseText(outputToShow));
                    expressionBuffer.insertToken(expressionStringDisplay, "=");
                    expressionBuffer.insertToken(expressionStringSpeech, "=");
                    // Ensures the stored display string ends in '=', which showHistoryItem strips
                    // again on pages 1 and 2.
                    if (!expressionStringDisplay.toString().endsWith("=")) {
                        expressionStringDisplay.append("=");
                    }
                    resultTextView.setTextColor(ContextCompat.getColor(this, R.color.font_view_black));
                    expressionTextView.setText(expressionStringDisplay.toString());
                    resultTextView.setText(ExpressionBuffer.formatGrouped(outputToShow, ",", this));
                    //保存到数据库
                    AppHelpers.saveRecord(new DataBaseCalculate(), expressionStringSpeech.toString(), expressionStringDisplay.toString(), outputToShow
                            , AppHelpers.currentDate() + "\n" + AppHelpers.currentTime());
                    //获取当前数据库存的个数
                    listCalculateDataBase = LitePal.findAll(DataBaseCalculate.class);
                    // historyIndex is one-based, so the row count points at the last entry of the
                    // lists loadHistory builds.
                    if (listCalculateDataBase.size() > 0) {
                        //设置历史的下标
                        historyIndex = listCalculateDataBase.size();
                    }
                    // Past 800 rows the row with the smallest id is deleted and the index moves
                    // back one: 801 rows leave historyIndex 800 after the delete.
                    if (listCalculateDataBase.size() > 800) {
                        //超过800条时删除id最小的一条
                        LitePal.deleteAll(DataBaseCalculate.class, "id = ?",
                                Integer.toString(LitePal.min(DataBaseCalculate.class, "id", int.class)));
                        historyIndex--;
                    }
                    expressionStringDisplay.delete(0, expressionStringDisplay.length());
                    expressionStringSpeech.delete(0, expressionStringSpeech.length());
                    // The update service starts after a saved calculation only when auto-update is
                    // on.
                    if (CalcSettings.isAutoUpdate()) {
                        startUpdateService();
                    }
                    loadHistory();
                    return;
                case R.id.button211_cot:
                    // In degrees the machine string gets the capitalised names that evaluateString
                    // binds to the degree functions, in radians the lower-case ones. Cotangent has
                    // no function of its own: cot(x) is written as 1/tan(x) and acot(x) as
                    // atan(1/x).
                    if (tanButton.isSelected()) {
                        expressionBuffer.insertToken(expressionStringDisplay, "acot(");
                        if (!CalcSettings.isDeg()) {
                            expressionBuffer.insertToken(expressionStringSpeech, "atan(1/");
                        } else {
                            expressionBuffer.insertToken(expressionStringSpeech, "Atan(1/");
                        }
                    } else {
                        expressionBuffer.insertToken(expressionStringDisplay, "cot(");
                        if (!CalcSettings.isDeg()) {
                            expressionBuffer.insertToken(expressionStringSpeech, "1/tan(");
                        } else {
                            expressionBuffer.insertToken(expressionStringSpeech, "1/Tan(");
                        }
                    }
                    expressionTextView.setText(expressionStringDisplay.toString());
                    // Once the hint reads Deg or Rad, tapping it switches units.
                    modeHintView.setText(CalcSettings.isDeg() ? R.string.Deg : R.string.Rad);
                    break;
                case R.id.button212_tan:
                    if (tanButton.isSelected()) {
                        expressionBuffer.insertToken(expressionStringDisplay, "atan(");
                        if (!CalcSettings.isDeg()) {
                            expressionBuffer.insertToken(expressionStringSpeech, "atan(");
                        } else {
                            expressionBuffer.insertToken(expressionStringSpeech, "Atan(");
                        }
                    } else {
                        expressionBuffer.insertToken(expressionStringDisplay, "tan(");
                        if (!CalcSettings.isDeg()) {
                            expressionBuffer.insertToken(expressionStringSpeech, "tan(");
                        } else {
                            expressionBuffer.insertToken(expressionStringSpeech, "Tan(");
                        }
                    }
                    expressionTextView.setText(expressionStringDisplay.toString());
                    modeHintView.setText(CalcSettings.isDeg() ? R.string.Deg : R.string.Rad);
                    break;
                case R.id.button213_cos:
                    if (cosButton.isSelected()) {
                        expressionBuffer.insertToken(expressionStringDisplay, "acos(");
                        if (!CalcSettings.isDeg()) {
                            expressionBuffer.insertToken(expressionStringSpeech, "acos(");
                        } else {
                            expressionBuffer.insertToken(expressionStringSpeech, "Acos(");
                        }
                    } else {
                        expressionBuffer.insertToken(expressionStringDisplay, "cos(");
                        if (!CalcSettings.isDeg()) {
                            expressionBuffer.insertToken(expressionStringSpeech, "cos(");
                        } else {
                            expressionBuffer.insertToken(expressionStringSpeech, "Cos(");
                        }
                    }
                    expressionTextView.setText(expressionStringDisplay.toString());
                    modeHintView.setText(CalcSettings.isDeg() ? R.string.Deg : R.string.Rad);
                    break;
                case R.id.button214_sin:
                    if (sinButton.isSelected()) {
                        expressionBuffer.insertToken(expressionStringDisplay, "asin(");
                        if (!CalcSettings.isDeg()) {
                            expressionBuffer.insertToken(expressionStringSpeech, "asin(");
                        } else {
                            expressionBuffer.insertToken(expressionStringSpeech, "Asin(");
                        }
                    } else {
                        expressionBuffer.insertToken(expressionStringDisplay, "sin(");
                        if (!CalcSettings.isDeg()) {
                            expressionBuffer.insertToken(expressionStringSpeech, "sin(");
                        } else {
                            expressionBuffer.insertToken(expressionStringSpeech, "Sin(");
                        }
                    }
                    expressionTextView.setText(expressionStringDisplay.toString());
                    modeHintView.setText(CalcSettings.isDeg() ? R.string.Deg : R.string.Rad);
                    break;
                case R.id.button221_1x:
                    // x-th root: the display gets '^(1÷' and the machine string '^(1/', so the
                    // next number typed becomes the exponent's denominator.
                    appendToExpression("^(1/", "^(1÷");
                    break;
                case R.id.button222_qx:
                    expressionBuffer.insertToken(expressionStringDisplay, "√(");
                    expressionBuffer.insertToken(expressionStringSpeech, "sqrt(");
                    expressionTextView.setText(expressionStringDisplay.toString());
                    break;
                case R.id.button223_x2:
                    // x² when not inverted, x to the power -1 when inverted.
                    appendToExpression(!square2Button.isSelected() ? "^(2)" : "^(-1)"
                            , !square2Button.isSelected() ? "^(2)" : "^(-1)");
                    break;
                case R.id.button224_xy:
                    //反选状态下为阶乘
                    if (!powerButton.isSelected()) {
                        expressionBuffer.insertToken(expressionStringDisplay, "^(");
                        expressionBuffer.insertToken(expressionStringSpeech, "^(");
                        expressionTextView.setText(expressionStringDisplay.toString());
                    } else {
                        appendToExpression("!", "!");
                    }
                    break;
                case R.id.button231_ln:  //ln
                    if (!lnButton.isSelected()) {
                        expressionBuffer.insertToken(expressionStringDisplay, "ln(");
                        // exp4j's log is the natural logarithm and log10 the common one; the
                        // inverse of ln is written with e's decimal digits so no function is
                        // needed.
                        expressionBuffer.insertToken(expressionStringSpeech, "log(");
                    } else {
                        expressionBuffer.insertToken(expressionStringDisplay, "e^(");
                        expressionBuffer.insertToken(expressionStringSpeech, "2.71828182845904523536^(");
                    }
                    expressionTextView.setText(expressionStringDisplay.toString());
                    break;
                case R.id.button232_lg:
                    if (!lgButton.isSelected()) {
                        expressionBuffer.insertToken(expressionStringDisplay, "lg(");
                        expressionBuffer.insertToken(expressionStringSpeech, "log10(");
                    } else {
                        expressionBuffer.insertToken(expressionStringDisplay, "10^(");
                        expressionBuffer.insertToken(expressionStringSpeech, "10^(");
                    }
                    expressionTextView.setText(expressionStringDisplay.toString());
                    break;
                case R.id.button233_e:
                    // The numeric constant goes into the machine string only when insertToken
                    // returns false for the display; π below follows the same rule.
                    if (!expressionBuffer.insertToken(expressionStringDisplay, "e")) {
                        expressionBuffer.insertToken(expressionStringSpeech, "2.71828182845904523536");
                    }
                    expressionTextView.setText(expressionStringDisplay.toString());
                    autoDisplayResult();          //经过运算显示
                    break;
                case R.id.button234_pi:
                    if (!expressionBuffer.insertToken(expressionStringDisplay, "π")) {
                        expressionBuffer.insertToken(expressionStringSpeech, "3.14159265358979323846");
                    }
                    expressionTextView.setText(expressionStringDisplay.toString());
                    autoDisplayResult();
                    break;
                case R.id.button301_D:
                    // Hex letters go through appendInput and break, so they get vibrateAndClick
                    // instead of speech.
                    appendInput("D");
                    break;
                case R.id.button302_E:
                    appendInput("E");
                    break;
                case R.id.button303_F:
                    appendInput("F");
                    break;
                case R.id.button311_A:
                    appendInput("A");
                    break;
                case R.id.button312_B:
                    appendInput("B");
                    break;
                case R.id.button313_C:
                    appendInput("C");
                    break;
                case R.id.button314_big:
                    //切回十进制并显示金额大写
                    resetModeButtons();
                    decButton.setSelected(true);
                    decButton.setTextColor(Color.WHITE);
                    CalcSettings.setProgrammerMode(false);
                    setHexLettersEnabled(false, disabledColor);
                    applyRadixResult(10, ",");
                    setOperatorLabels(false);
                    modeHintView2.setText(R.string.Rmb);
                    modeHintView.setText("");
                    if (expressionStringSpeech.length() == 0) {
                        // Mirrors applyRadixResult's fallback test: an empty expression view, or a
                        // lastAnswer of '0' with an expression other than '0', shows nothing.
                        if (expressionTextView.getText().toString().length() > 0 && (!expressionBuffer.getLastAnswer().equals("0") || expressionTextView.getText().toString().equals("0"))) {
                            expressionTextView.setText(ExpressionBuffer.formatGrouped(expressionBuffer.getLastAnswer(), ",", this));
                            String str = calculator.formatAmount(expressionBuffer.getLastAnswer());
                            resultTextView.setText(str);
                            speakInput("大写" + str);
                        }
                        break;
                    }
                    expressionTextView.setText(ExpressionBuffer.formatGrouped(expressionStringDisplay.toString(), ",", this));
                    String resultAmount = calculator.formatAmount(expressionStringSpeech.toString());
                    resultTextView.setText(resultAmount);
                    expressionStringDisplay.delete(0, expressionStringDisplay.length());
                    expressionStringSpeech.delete(0, expressionStringSpeech.length());
                    speakInput("大写" + resultAmount);
                    return;
                case R.id.button321_7:
                    appendInput("7");
                    speakInput("7");
                    return;
                case R.id.button322_8:
                    appendInput("8");
                    speakInput("8");
                    return;
                case R.id.button323_9:
                    appendInput("9");
                    speakInput("9");
                    return;
                case R.id.button324_hex:  //16
                    // resetModeButtons leaves every digit and letter enabled, and only the dot is
                    // turned off here.
                    resetModeButtons();
                    hexButton.setSelected(true);
                    hexButton.setTextColor(Color.WHITE);
                    hexDotButton.setEnabled(false);
                    hexDotButton.setTextColor(Color.GRAY);
                    applyRadixResult(16, " ");
                    setOperatorLabels(true);
                    modeHintView2.setText(R.string.Hex);
                    break;
                case R.id.button331_4:
                    appendInput("4");
                    speakInput("4");
                    return;
                case R.id.button332_5:
                    appendInput("5");
                    speakInput("5");
                    return;
                case R.id.button333_6:
                    appendInput("6");
                    speakInput("6");
                    return;
                case R.id.button334_oct: //8
                    // Octal keeps 0–7: the letters and 8, 9 and the dot are disabled after the
                    // reset.
                    resetModeButtons();
                    octButton.setSelected(true);
                    octButton.setTextColor(Color.WHITE);
                    setHexLettersEnabled(false, disabledColor);
                    setHexDigitsEnabled(false, disabledColor);
                    applyRadixResult(8, " ");
                    setOperatorLabels(true);
                    modeHintView2.setText(R.string.Oct);
                    break;
                case R.id.button341_1:
                    appendInput("1");
                    speakInput("1");
                    return;
                case R.id.button342_2:
                    appendInput("2");
                    speakInput("2");
                    return;
                case R.id.button343_3:
                    appendInput("3");
                    speakInput("3");
                    return;
                case R.id.button344_bin: //2
                    switchToBin();
                    break;
                case R.id.button351_0:
                    appendInput("0");
                    speakInput("0");
                    return;
                case R.id.button352_d:
                    // The programmer dot writes only to the display string.
                    expressionBuffer.insertToken(expressionStringDisplay, ".");
                    expressionTextView.setText(expressionStringDisplay.toString());
                    speakInput("点");
                    return;
                case R.id.button353_c://进制页退格
                    // Drops the last display character; if the machine string held anything, both
                    // strings are emptied instead. What remains is converted again, e.g. binary
                    // '1011' becomes '101' and lastAnswer becomes '5'.
                    if (expressionStringDisplay.length() != 0) {
                        expressionStringDisplay.delete(expressionStringDisplay.length() - 1, expressionStringDisplay.length());
                        if (expressionStringSpeech.length() > 0) {
                            expressionStringDisplay.delete(0, expressionStringDisplay.length());
                            expressionStringSpeech.delete(0, expressionStringSpeech.length());
                        }
                        if (expressionStringDisplay.length() != 0) {
                            String converted = convertToDecimal(expressionStringDisplay, CalcSettings.isX64());
                            expressionBuffer.setLastAnswer(converted);
                            expressionTextView.setText(ExpressionBuffer.formatGrouped(expressionStringDisplay.toString(), ",", this));
                            resultTextView.setText(ExpressionBuffer.groupByFour(expressionStringDisplay.toString(), " "));
                        } else {
                            expressionTextView.setText(expressionStringDisplay.toString());
                            resultTextView.setText(expressionStringDisplay.toString());
                        }
                        speakInput("退格");
                        return;
                    }
                    expressionTextView.setText(expressionStringDisplay.toString());
                    speakInput("退格");
                    return;
                case R.id.button354_dec://十进制切换
                    switchToDec();
                    break;
                default:
                    // Registered views without a case show 'err' and reset lastAnswer.
                    resultTextView.setText("err");
                    expressionBuffer.setLastAnswer("0");
                    return;
            }
            vibrateAndClick();
        } catch (Exception mainERR) {
            //异常打印
            mainERR.printStackTrace();
            //结果显示err
            Log.e("MainActivity", "mainERR");
            // Any exception from a key's handling shows result_err, resets lastAnswer to '0' and
            // vibrates in normal ringer mode.
            resultTextView.setText(getString(R.string.result_err));
            expressionBuffer.setLastAnswer("0");
            if (vibrator != null && ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                vibrator.vibrate(100);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        nightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // recreate rebuilds the activity, so onCreate reads the preferences again and the new
        // night mode applies to fresh views.
        recreate();
    }

    @Override
    public void onInit(int status) {
        // On success the engine is set to Chinese at normal pitch and rate; on failure it is left
        // as created.
        if (status == TextToSpeech.SUCCESS) {
            textToSpeech.setLanguage(Locale.CHINESE);
            textToSpeech.setPitch(1.0f);
            textToSpeech.setSpeechRate(1.0f);
        }
    }

    // 启动更新服务
    public void startUpdateService() {
        // Called from the equals case after a calculation is saved, when auto-update is on.
        startService(new Intent(this, UpdateService.class));
    }

    //添加数据: 第一个参数加入计算表达式，第二个参数加入显示表达式
    public void appendToExpression(String expressionStringSpeech, String expressionStringDisplay) {
        // The parameters shadow the fields, so this. selects the fields: the first argument goes
        // to the machine string, the second to the display.
        expressionBuffer.insertToken(this.expressionStringSpeech, expressionStringSpeech);
        expressionBuffer.insertToken(this.expressionStringDisplay, expressionStringDisplay);
        expressionTextView.setText(this.expressionStringDisplay.toString());
        autoDisplayResult();          //经过运算显示
    }
}
