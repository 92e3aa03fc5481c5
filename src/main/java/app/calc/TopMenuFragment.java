/*
 * Shows the top menu and turns each of its sixteen button taps into navigation. onCreateView
 * inflates the layout into rootView, and onActivityCreated then looks up the buttons in rootView
 * and registers this fragment as their single click listener, so it must run after the view
 * exists. onClick chooses a target activity by button id. For the converter buttons it first
 * writes CalcSettings.convertMode, and for home and programmer it writes pageIndex and
 * programmerMode, so the opened screen can read its mode from those shared statics. The history
 * button opens its screen only when stored records exist; otherwise it shows a toast.
 */
package app.calc;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.example.calculate.R;
import com.example.simplecalculate.AboutActivity;
import com.example.simplecalculate.DataBaseCalculate;
import com.example.simplecalculate.HistoryActivity;
import com.example.simplecalculate.MainActivity;
import com.example.simplecalculate.setting.SettingsActivity;
import com.example.simplecalculate.tool.ConvertActivity;
import com.example.simplecalculate.tool.DateActivity;

import java.util.ArrayList;

import org.litepal.LitePal;

public class TopMenuFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set only in onCreateView. Reading it before that call returns null.
	 */
	public View rootView;
	/**
	 * This relies on onCreateView having already set rootView, which the framework calls earlier
	 * in the fragment's lifecycle.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Button buttonMain = rootView.findViewById(R.id.button_home);
		Button buttonHistory = rootView.findViewById(R.id.button_history);
		Button buttonDate = rootView.findViewById(R.id.button_date);
		Button buttonLength = rootView.findViewById(R.id.button_length);
		Button buttonArea = rootView.findViewById(R.id.button_area);
		Button buttonAbout = rootView.findViewById(R.id.button_about);
		Button buttonSpeed = rootView.findViewById(R.id.button_speed);
		Button buttonTemp = rootView.findViewById(R.id.button_temp);
		Button buttonMemory = rootView.findViewById(R.id.button_memory);
		Button buttonPower = rootView.findViewById(R.id.button_power);
		Button buttonVolume = rootView.findViewById(R.id.button_volume);
		Button buttonMoney = rootView.findViewById(R.id.button_money);
		Button buttonTime = rootView.findViewById(R.id.button_time);
		Button buttonWeight = rootView.findViewById(R.id.button_weight);
		Button buttonSetting = rootView.findViewById(R.id.button_setting);
		Button buttonBit = rootView.findViewById(R.id.top_menu_bit_Btn);
		// All sixteen buttons share this one listener, so onClick tells them apart only by view
		// id.
		buttonDate.setOnClickListener(this);
		buttonLength.setOnClickListener(this);
		buttonArea.setOnClickListener(this);
		buttonAbout.setOnClickListener(this);
		buttonSpeed.setOnClickListener(this);
		buttonTemp.setOnClickListener(this);
		buttonMain.setOnClickListener(this);
		buttonHistory.setOnClickListener(this);
		buttonMemory.setOnClickListener(this);
		buttonPower.setOnClickListener(this);
		buttonVolume.setOnClickListener(this);
		buttonMoney.setOnClickListener(this);
		buttonTime.setOnClickListener(this);
		buttonWeight.setOnClickListener(this);
		buttonSetting.setOnClickListener(this);
		buttonBit.setOnClickListener(this);
	}

	@Override
	@SuppressLint("NonConstantResourceId")
	public void onClick(View view) {
		Intent intent;
		// Resource ids are not compile-time constants in library modules, which is why the switch
		// carries the NonConstantResourceId suppression.
		switch (view.getId()) {
			case R.id.button_length:
			// convertMode is written before the Intent is built and started, so ConvertActivity
			// can read the chosen category when it starts.
			CalcSettings.convertMode = 3;
			intent = new Intent(getActivity(), ConvertActivity.class);
			break;
			case R.id.button_speed:
			CalcSettings.convertMode = 1;
			intent = new Intent(getActivity(), ConvertActivity.class);
			break;
			case R.id.button_date:
			intent = new Intent(getActivity(), DateActivity.class);
			break;
			case R.id.button_temp:
			CalcSettings.convertMode = 2;
			intent = new Intent(getActivity(), ConvertActivity.class);
			break;
			case R.id.button_area:
			CalcSettings.convertMode = 0;
			intent = new Intent(getActivity(), ConvertActivity.class);
			break;
			case R.id.button_about:
			intent = new Intent(getActivity(), AboutActivity.class);
			break;
			case R.id.button_home:
			// The home button resets the page to 1 and turns programmer mode off, then opens
			// MainActivity with a plain Intent.
			CalcSettings.pageIndex = 1;
			CalcSettings.programmerMode = false;
			intent = new Intent(getContext(), MainActivity.class);
			break;
			case R.id.button_history:
			// This loads every stored DataBaseCalculate row just to test for emptiness, so the
			// cost grows with the size of the history.
			if (LitePal.findAll(DataBaseCalculate.class).size() > 0) {
				intent = new Intent(getContext(), HistoryActivity.class);
				break;
			}
			// With no records the method returns here without starting anything. The user sees
			// only the toast.
			Toast.makeText(getContext(), getString(R.string.hint_noHistory), Toast.LENGTH_SHORT).show();
			return;
			case R.id.button_memory:
			CalcSettings.convertMode = 4;
			intent = new Intent(getActivity(), ConvertActivity.class);
			break;
			case R.id.button_power:
			CalcSettings.convertMode = 5;
			intent = new Intent(getActivity(), ConvertActivity.class);
			break;
			case R.id.button_volume:
			CalcSettings.convertMode = 6;
			intent = new Intent(getActivity(), ConvertActivity.class);
			break;
			case R.id.button_money:
			CalcSettings.convertMode = 7;
			intent = new Intent(getActivity(), ConvertActivity.class);
			break;
			case R.id.button_time:
			CalcSettings.convertMode = 8;
			intent = new Intent(getActivity(), ConvertActivity.class);
			break;
			case R.id.button_weight:
			CalcSettings.convertMode = 9;
			intent = new Intent(getActivity(), ConvertActivity.class);
			break;
			case R.id.button_setting:
			intent = new Intent(getActivity(), SettingsActivity.class);
			// These flags start SettingsActivity as the root of a fresh task and clear the current
			// task's activities.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			break;
			case R.id.top_menu_bit_Btn:
			// The statics are written after startActivity but still inside this main-thread click
			// handler, so they are set before the new activity's lifecycle callbacks can run.
			startActivity(new Intent(getContext(), MainActivity.class));
			CalcSettings.pageIndex = 1;
			CalcSettings.programmerMode = true;
			return;
			default:
			return;
		}
		// Every case that breaks out of the switch reaches this line. The cases that return handle
		// their own navigation, or none.
		startActivity(intent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The third argument, false, leaves attaching to the framework. The inflated view is kept
		// in rootView for onActivityCreated.
		rootView = inflater.inflate(R.layout.view_topmenu, container, false);
		return rootView;
	}

	/**
	 * The framework recreates fragments through this public no-argument constructor.
	 */
	public TopMenuFragment() {
		new ArrayList<>();
		new ArrayList<>();
	}
}
