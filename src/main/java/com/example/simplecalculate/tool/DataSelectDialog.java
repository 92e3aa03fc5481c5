/*
 * Shows a bottom-anchored picker with two wheels over the same string list, used to pick a left
 * and a right entry that are stored for one converter page. The list, the starting left and right
 * indices and the page index arrive as intent extras, and scrolling a wheel updates leftIndex or
 * rightIndex. OK copies the two indices into the CalcSettings pair chosen by the page index and
 * closes, while Cancel closes without writing. Both closes play a slide-down transition.
 */
package com.example.simplecalculate.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.contrarywind.view.WheelView;
import com.example.calculate.R;

import app.picker.gesture.OnItemSelectedListener;
import app.calc.CalcSettings;

import java.util.List;

/**
 * 应用于自定义数据选择器的页面
 */
public class DataSelectDialog extends Activity implements View.OnClickListener {
    /**
     * Starts from the "index_Right" and "index_Left" extras, default 0, and is overwritten by the
     * wheel listeners; onClick reads the indices when OK is pressed.
     */
    public int rightIndex;
    public int leftIndex;
    /**
     * Selects which CalcSettings pair OK writes, 0 to 9 in the order area, speed, temperature,
     * length, memory, power, volume, money, time and weight.
     */
    public int pagerIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the window enters with bottom_in.
        this.overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_select_dialog);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//将窗口背景颜色设置为透明
        //获取两个选择器和两个按钮的实例
        WheelView rightWheel = findViewById(R.id.wheelview2);
        WheelView leftWheel = findViewById(R.id.wheelview1);
        Button okButton = findViewById(R.id.button_ok_data);
        Button cancelButton = findViewById(R.id.button_cancer_data);
        //从上一个页面获取Intent对象
        Intent intent = getIntent();
        //接收上一个页面传来的数据
        List<String> data = intent.getStringArrayListExtra("list_data");
        //检索上一个页面传递来的整数
        rightIndex = intent.getIntExtra("index_Right", 0);
        leftIndex = intent.getIntExtra("index_Left", 0);
        pagerIndex = intent.getIntExtra("index_Pager", 0);
        // Gravity.BOTTOM pins the window to the lower edge of the screen.
        this.getWindow().setGravity(Gravity.BOTTOM);//将窗口位置置于底部
        //初始化选择器
        rightWheel.setTextSize(18f);//设置滚轮文字大小
        // Non-cyclic, so scrolling stops at the first and last items instead of wrapping.
        rightWheel.setCyclic(false);//禁用循环滚动
        rightWheel.setLineSpacingMultiplier(2.5f);//设置条目间距倍数
        rightWheel.setDividerType(WheelView.b.WRAP);//设置分割线的隐藏或显示
        rightWheel.setTextColorCenter(ContextCompat.getColor(this, R.color.font_black));
        leftWheel.setCyclic(false);
        leftWheel.setTextSize(18f);
        leftWheel.setLineSpacingMultiplier(2.5f);
        leftWheel.setDividerType(WheelView.b.WRAP);
        leftWheel.setTextColorCenter(this.getColor(R.color.font_black));
        // Without the "list_data" extra, neither wheel gets items or listeners, and OK writes the
        // starting indices from the extras unchanged.
        if (data != null) {
            rightWheel.setAdapter(new d.b.a.f.a<>(data));//设置适配器
            leftWheel.setAdapter(new d.b.a.f.a<>(data));
            // Both indices must be below the list size for either to be applied. With five items
            // and rightIndex 5, neither wheel's current item is set, though leftIndex and
            // rightIndex keep their extra values.
            if (rightIndex < data.size() && leftIndex < data.size()) {
                leftWheel.setCurrentItem(leftIndex);//设置初值选项
                rightWheel.setCurrentItem(rightIndex);
            }
            //选择器的事件监听
            leftWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    // The choice is kept in the field rather than read from the wheel when OK is
                    // pressed.
                    leftIndex = index;
                }
            });
            //选择器的事件监听
            rightWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    rightIndex = index;
                }
            });
        }
        //两个按钮监听事件
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // Cancel breaks to finish() without writing, OK writes and then finishes, and any other
        // view returns without closing.
        switch (view.getId()) {
            case R.id.button_cancer_data:
                break;
            case R.id.button_ok_data:
                int i = pagerIndex;
                int t1 = leftIndex;
                int t2 = rightIndex;
                //保存对应换算页面的左右单位选项
                switch (i) {
                    case 0:
                        CalcSettings.areaIndexLeft = t1;
                        CalcSettings.areaIndexRight = t2;
                        break;
                    case 1:
                        CalcSettings.speedIndexLeft = t1;
                        CalcSettings.speedIndexRight = t2;
                        break;
                    case 2:
                        CalcSettings.tempIndexLeft = t1;
                        CalcSettings.tempIndexRight = t2;
                        break;
                    case 3:
                        CalcSettings.lengthIndexLeft = t1;
                        CalcSettings.lengthIndexRight = t2;
                        break;
                    case 4:
                        CalcSettings.memoryLeft = t1;
                        CalcSettings.memoryRight = t2;
                        break;
                    case 5:
                        CalcSettings.powerIndexLeft = t1;
                        CalcSettings.powerIndexRight = t2;
                        break;
                    case 6:
                        CalcSettings.volumeIndexLeft = t1;
                        CalcSettings.volumeIndexRight = t2;
                        break;
                    case 7:
                        CalcSettings.moneyIndexLeft = t1;
                        CalcSettings.moneyIndexRight = t2;
                        break;
                    case 8:
                        CalcSettings.timeIndexLeft = t1;
                        CalcSettings.timeIndexRight = t2;
                        break;
                    case 9:
                        CalcSettings.weightIndexLeft = t1;
                        CalcSettings.weightIndexRight = t2;
                        break;
                }
                break;
            default:
                return;
        }
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish, so the closing window plays bottom_out while the screen
        // below plays bottom_silent.
        overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);

    }
}
