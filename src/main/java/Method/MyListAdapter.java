/*
 * List adapter that shows one row per entry of a string array. Each row holds a label and a radio
 * button whose checked state comes from a parallel boolean array at the same index. Both arrays
 * are kept by reference, so changes the caller makes to them show up the next time rows are drawn.
 */
package Method;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landetro.myeoecca.R;

import java.util.HashMap;

public class MyListAdapter extends BaseAdapter {
	/** 声明上下文 */
	private Context mContext;
	private String[] data = null;
	private boolean[] size = null;

	HashMap<String, Boolean> states = new HashMap<String, Boolean>();

	private class ViewHolder { // 相当于结构数组
		RelativeLayout layout;
		TextView text;
		RadioButton radioButton;
	}

	/** 创建适配器类的构造器函数(构造函数) */
	public MyListAdapter(Context context, String[] data,boolean[] size) {
		/** 通过参数获得上下文 */
		this.mContext = context;
		/** 通过参数获得各项显示的名称 */
		this.data = data;
		// size needs at least as many entries as data, because getView reads both arrays with the
		// same position.
		this.size = size;
	}

	@Override
	public int getCount() {
		/** 返回数据项的总个数 */
		return data.length;
	}

	@Override
	public Object getItem(int position) {
		/**
		 * 以名称数组作为该适配器的数据对象，通过位置position获取该对象
		 */
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		/** 用position索引作为标识符ID */
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup group) {
		// A new row is inflated on every call and convertView is not reused.
		View view = LayoutInflater.from(mContext).inflate(R.layout.videolist, null);
			/** 得到各个控件的对象 */
			TextView text = (TextView) view.findViewById(R.id.video_selectName);
			String selectName = data[position];
			text.setText(selectName);

			RadioButton radioButton = (RadioButton) view.findViewById(R.id.video_selectButton);
			radioButton.setChecked(size[position]);

		return view;
	}

}
