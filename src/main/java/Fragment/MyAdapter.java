/*
 * Supplies rows for a list view from parallel lists. The row count and each item come from
 * itemtitles, and getView fills an inflated item layout's title and content text from itemtitles
 * and itemtexts at the same position.
 */
package Fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.landetro.myeoecca.R;

import java.util.ArrayList;

public class MyAdapter extends BaseAdapter {
	public ArrayList<Integer> itemimage;
	public ArrayList<Integer> itemimagebtn;
	public ArrayList<String> itemtitles;
	public ArrayList<String> itemtexts;
	private Context context;
	private boolean setnative=false;

	public MyAdapter(Context context, ArrayList<Integer> itemimage,
			ArrayList<Integer> itemimagebtn, ArrayList<String> itemtitles,
			ArrayList<String> itemtexts) {
		this.context = context;
		this.itemimage = itemimage;
		this.itemimagebtn = itemimagebtn;
		this.itemtitles = itemtitles;
		this.itemtexts = itemtexts;
	}

	@Override
	public int getCount() {
		// itemtexts must hold at least as many entries as itemtitles, because getView reads both
		// lists at every position below this count.
		return itemtitles.size();
	}

	@Override
	public Object getItem(int position) {
		return itemtitles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id stays tied to an entry only while the lists
		// keep their order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View root;
		// A null convertView means there is no recycled row, so a new item layout is inflated.
		// Otherwise the old row is reused and only its texts are rewritten, which is why both
		// branches set title and content.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			root = inflater.inflate(R.layout.item, null);
			ImageView view = (ImageView) root.findViewById(R.id.item_imageview);
			ImageButton bt = (ImageButton) root.findViewById(R.id.item_imagebtn);
			TextView itemtitle=(TextView) root.findViewById(R.id.item_title);
			itemtitle.setText(itemtitles.get(position));
			TextView itemcontent=(TextView) root.findViewById(R.id.item_content);
			itemcontent.setText(itemtexts.get(position));
		} else {
			root=convertView;
			ImageView view = (ImageView) root.findViewById(R.id.item_imageview);
			TextView itemtitle=(TextView) root.findViewById(R.id.item_title);
			itemtitle.setText(itemtitles.get(position));
			TextView itemcontent=(TextView) root.findViewById(R.id.item_content);
			itemcontent.setText(itemtexts.get(position));
			ImageButton bt = (ImageButton) root.findViewById(R.id.item_imagebtn);			
		}
		return root;
	}

}
