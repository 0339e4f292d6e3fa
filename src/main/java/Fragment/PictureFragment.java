package Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.rtstvlc.DlvideoActivity;
import com.zenrira.activity.VideoAcy;
import com.landetro.myeoecca.R;

import java.util.ArrayList;

public class PictureFragment extends Fragment implements View.OnClickListener{

	private View picLayout;
	private BroadcastReceiver receiver;
	private ImageView pictureImage,videoImage,download_picture,download_video;
	private ArrayList<String> piclist=new ArrayList<String>();
	private ArrayList<String> videolist=new ArrayList<String>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Only video_image and dlvideo_image are looked up and given listeners. Both ids must exist in
	 * picture_fragment, or setListener throws NullPointerException. The phone media image is also
	 * pictureImage.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		picLayout = inflater.inflate(R.layout.picture_fragment, container, false);
		videoImage=(ImageView) picLayout.findViewById(R.id.video_image);
		download_video=(ImageView) picLayout.findViewById(R.id.dlvideo_image);		
		pictureImage=videoImage;
		setListener();
		return picLayout;
	}
	
	public void setListener()
	{
		videoImage.setOnClickListener(this);
		download_video.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		// Both clickable views share this handler and are told apart by id. Any other id is
		// ignored.
		switch (v.getId()) {
		case R.id.dlvideo_image:
			getActivity().startActivity(new Intent(getActivity(),DlvideoActivity.class));
			break;
		case R.id.video_image:
			getActivity().startActivity(new Intent(getActivity(),VideoAcy.class));
			break;
		default:
			break;
		}
		
	}
	/**
	 * Sets pictureImage to picff on the "com.zenrira.null" broadcast.
	 */
	public class nullReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("接收到删空广播");
			pictureImage.setImageResource(R.drawable.picff);
		}			
	}
	
	/**
	 * Registers on the hosting activity, so the fragment must be attached. Each call builds and
	 * registers a new receiver in place of the one before; onDestroy unregisters it.
	 */
	public void setReceiver(){
		if(receiver!=null)
			getActivity().unregisterReceiver(receiver);
		receiver=new nullReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.zenrira.null");
		getActivity().registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		if(receiver!=null)
			getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}
}
