/*
 * Shows the settings screen: it inflates setting_fragment, keeps its four option rows in static
 * fields, and routes each row's click through onClick. onClick starts the matching storage,
 * general, language or about activity from the hosting activity.
 */
package Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenrira.activity.Aboutacy;
import com.zenrira.activity.GeneralActivity;
import com.zenrira.activity.LanguageAcy;
import com.zenrira.activity.StorageAcy;
import com.landetro.myeoecca.R;

public class SetFragment extends Fragment implements View.OnClickListener {

	/**
	 * These fields are static, so each new view creation overwrites them, and they outlive the
	 * fragment instance that set them.
	 */
	public static View setLayout;
	public static LinearLayout stoLayout, lanLayout, generallayout, aboutLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setLayout = inflater.inflate(R.layout.setting_fragment, container,
				false);
		stoLayout = (LinearLayout) setLayout.findViewById(R.id.sdcard_layout);
		generallayout = (LinearLayout) setLayout
				.findViewById(R.id.general_layout);
		aboutLayout = (LinearLayout) setLayout.findViewById(R.id.about_layout);
		lanLayout = (LinearLayout) setLayout.findViewById(R.id.language_layout);

		// This must run after the four findViewById lookups. A missing id would leave a field
		// null, and setListener would then throw NullPointerException.
		setListener();

		return setLayout;
	}

	public void setListener() {
		stoLayout.setOnClickListener(this);
		lanLayout.setOnClickListener(this);
		generallayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The clicked view's id picks the target activity. Ids other than the four rows fall
		// through to default and do nothing.
		switch (v.getId()) {
		case R.id.sdcard_layout:
			getActivity().startActivity(
					new Intent(getActivity(), StorageAcy.class));
			break;
		case R.id.general_layout:
			getActivity().startActivity(
					new Intent(getActivity(), GeneralActivity.class));
			break;
		case R.id.language_layout:
			getActivity().startActivity(
					new Intent(getActivity(), LanguageAcy.class));
			break;
		case R.id.about_layout:
			getActivity().startActivity(
					new Intent(getActivity(), Aboutacy.class));
			break;
		default:
			break;
		}
	}
}
