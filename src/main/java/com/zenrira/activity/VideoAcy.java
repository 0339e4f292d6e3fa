/*
 * Lists the video files in the dashcam movie folder on external storage, showing each one's name,
 * size and thumbnail, and lets the user open, share or delete a file. init_data fills three
 * parallel row lists (name, size, bitmap) that the adapter reads by index, then starts a getnail
 * thread that swaps the placeholder bitmaps for real thumbnails on the UI thread. setVector
 * separately collects .MOV paths and names, which are handed to PlayAcy on a tap. Every change to
 * the row lists must keep the same index in all three and be followed by notifyDataSetChanged
 * through one of the two handlers.
 */
package com.zenrira.activity;

import XML.log;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landetro.myeoecca.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class VideoAcy extends Activity
{
	// 视频名称集合
	public ArrayList<String> video_namelist = new ArrayList<String>();
	// 视频大小集合
	public ArrayList<String> video_sizelist = new ArrayList<String>();

	/**
	 * Thumbnail per row at the same index as the name and size lists; each entry starts as the
	 * shared placeholder icon until getnail replaces it.
	 */
	public ArrayList<Bitmap> video_imagelist = new ArrayList<Bitmap>();

	// 视频文件列表适配器
	public VideoAdapter videoadapter = new VideoAdapter(video_namelist,
			video_sizelist, video_imagelist);

	// 视频文件路径
	public String filepath = Environment.getExternalStorageDirectory()
			+ "/CARDV/MOVIE";

	// 显示界面控件
	private ListView video_listview;
	private TextView tv_res;
	private Button back;
	/**
	 * Full paths and file names of the .MOV files found by setVector; they stay separate from the
	 * row lists and are sent whole to PlayAcy.
	 */
	private ArrayList<String> lstFile = new ArrayList<String>();
	private ArrayList<String> names = new ArrayList<String>();
	/**
	 * Size in megabytes of the last file read by init_data; only used while building the size
	 * text.
	 */
	public double filesize;
	// 提示Dialog
	private Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.video_acy);
		super.onCreate(savedInstanceState);
		// init_data must run before setListView, whose empty check reads video_namelist, and
		// setVector before any tap, since the click handler sends lstFile and names.
		init_data(filepath);
		setVector();
		setListView();
		dialog = new Dialog(this, R.style.Dialog); // 自定义的风格
		dialog.setContentView(R.layout.share_dialog); // 自定义的布局
	}

	/**
	 * Only refreshes the list; used after a delete.
	 */
	Handler listview_updata = new Handler()
	{
		public void handleMessage(Message msg)
		{
			videoadapter.notifyDataSetChanged();
			super.handleMessage(msg);
		}
	};

	/**
	 * what 0 refreshes the list; what 1 swaps the list for the tv_res label, used when there is
	 * nothing to show.
	 */
	Handler listview_refresh = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case (0x0):
				{
					videoadapter.notifyDataSetChanged();
					break;
				}
				case (0x1):
				{
					tv_res.setVisibility(View.VISIBLE);
					video_listview.setVisibility(View.GONE);
					break;
				}
			}

			super.handleMessage(msg);
		}
	};

	// 存放文件路径地址集合
	public void setVector()
	{
		// Creates the movie folder if needed, then searches it and its subfolders for .MOV files.
		isFolderExists(Environment.getExternalStorageDirectory()
				+ "/CARDV/MOVIE");
		GetFiles(Environment.getExternalStorageDirectory() + "/CARDV/MOVIE",
				".MOV", true);
		for (int i = 0; i < this.lstFile.size(); i++)
		{
			String name = this.lstFile.get(i);
			System.out.println(name);
		}
	}

	// 绑定listview
	public void setListView()
	{
		this.video_listview = ((ListView) findViewById(R.id.videoacy_listview));
		this.video_listview.setAdapter(this.videoadapter);
		this.tv_res = ((TextView) findViewById(R.id.video_ressize));
		// With no rows the label replaces the list and no tap listener is set; the long-press
		// listener is still attached.
		if (video_namelist.size() == 0)
		{
			listview_refresh.sendEmptyMessage(0x01);
		}
		else
		{
			// 设置短点击监听 调整播放界面
			this.video_listview
					.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						// 点击监听跳转视频播放界面
						String string;
						String name;
						Uri uri;

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3)
						{
							Intent i = new Intent(VideoAcy.this, PlayAcy.class);
							// The tapped row is the file of that name in the folder, as delete takes it.
							this.name = video_namelist.get(position);
							// Full path of the tapped file, built the same way as in share and
							// delete.
							this.string = filepath + "/" + this.name;
							i.putExtra("position", position);
							i.putExtra("string", this.string);
							i.putExtra("name", this.name);
							// PlayAcy gets the whole .MOV path and name lists; these come from a
							// separate search and their order can differ from the rows.
							i.putExtra("videos", VideoAcy.this.lstFile);
							i.putExtra("names", VideoAcy.this.names);
							VideoAcy.this.startActivity(i);
							this.uri = Uri.parse(this.string);
						}

					});
		}
		back = ((Button) findViewById(R.id.video_back));
		back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});

		// 设置长按监听 弹出按钮
		this.video_listview
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
				{
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, final int position, long arg3)
					{
						// The one dialog is reused: each long press sets new listeners on its
						// three buttons, so they act on the most recently pressed position.
						RelativeLayout share = (RelativeLayout) dialog
								.findViewById(R.id.share);
						RelativeLayout del = (RelativeLayout) dialog
								.findViewById(R.id.del);
						RelativeLayout cancel = (RelativeLayout) dialog
								.findViewById(R.id.cancel);
						share.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View arg0)
							{

								Intent share = new Intent(Intent.ACTION_SEND);
								share.setType("video/*");
								// Shares the tapped file as a file URI, with the activity title as
								// the chooser heading.
								share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filepath
										+ "/" + video_namelist.get(position))));
								share.putExtra(Intent.EXTRA_SUBJECT, "share");
								share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(Intent.createChooser(share, getTitle()));
							}
						});
						del.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View arg0)
							{
								// On success the same position is removed from every row list, and
								// the file from the paths and names, before the refresh. The dialog is
								// dismissed whether or not the file existed.
								File file = new File(filepath + "/"
										+ video_namelist.get(position));
								if (file.exists())
								{
									file.delete();
									video_namelist.remove(position);
									video_imagelist.remove(position);
									video_sizelist.remove(position);
									lstFile.remove(file.getPath());
									names.remove(file.getName());
									listview_updata.sendEmptyMessage(0x0);
								}
								else
								{
									Toast.makeText(getApplicationContext(),
											"文件删除失败", Toast.LENGTH_SHORT)
											.show();
								}
								dialog.dismiss();
							}
						});
						cancel.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View arg0)
							{
								dialog.dismiss();
							}

						});
						dialog.show();
						return true;
					}
				});
	}

	// 读取指定路径文件夹的文件名称存放在文件名集合中
	public void init_data(String Path)
	{
		// listFiles returns every entry, subfolders included, and null if the folder is missing or
		// unreadable, in which case no rows are added.
		File[] files = new File(Path).listFiles();
		Bitmap temp_bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.item_video);
		if (files != null)
		{
			DecimalFormat df = new DecimalFormat();
			df.applyPattern("0.00");
			for (int i = 0; i < files.length; i++)
			{
				File f = files[i];
				this.video_namelist.add(f.getName().toString());
				// Bytes to megabytes, e.g. 5,242,880 bytes / 1024 / 1024 = 5.0, shown as "5.00 Mb"
				// after the string resource text.
				filesize = (f.length() / 1024.0) / 1024.0;
				this.video_sizelist.add(this.getString(R.string.video_acy_videosize) + df.format(filesize) + " Mb");
				this.video_imagelist.add(temp_bitmap);
			}

			// Started only after every row exists, so the thread's index lookups find each name.
			new getnail(files).start();

		}
	}

	// 得到视频缩略图并且调整大小
	private Bitmap getVideoThumbnail(String videoPath, int width, int height,
			int kind)
	{
		Bitmap bitmap = null;
		// createVideoThumbnail grabs a frame; extractThumbnail scales and centre-crops it to width
		// × height, and OPTIONS_RECYCLE_INPUT frees the full-size frame afterwards.
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	// 适配器
	public class VideoAdapter extends BaseAdapter
	{
		/**
		 * Same list objects as the activity's name, size and image lists.
		 */
		ArrayList<String> name;
		ArrayList<String> size;
		ArrayList<Bitmap> mbitmap;

		public VideoAdapter(ArrayList<String> name, ArrayList<String> time,
				ArrayList<Bitmap> mbitmap)
		{

			this.name = name;
			this.size = time;
			this.mbitmap = mbitmap;
		}

		@Override
		public int getCount()
		{
			return name.size();
		}

		@Override
		public Object getItem(int position)
		{
			return name.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Views are inflated only when no recycled view is offered; both branches fill all
			// three fields, so a reused row never keeps an old file's text or image.
			if (convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater) VideoAcy.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.videoacylistview_item, null);
				TextView tv_name = ((TextView) convertView
						.findViewById(R.id.videoitem_name));// 视频名
				tv_name.setText(name.get(position));
				TextView tv_time = ((TextView) convertView
						.findViewById(R.id.videoitem_size));// 视频大小
				tv_time.setText(size.get(position));
				ImageView leftimageview = ((ImageView) convertView
						.findViewById(R.id.videoitem_leftimageview));// 视频缩略图
				leftimageview.setImageBitmap(mbitmap.get(position));
			}
			else
			{
				TextView tv_name = ((TextView) convertView
						.findViewById(R.id.videoitem_name));// 视频名
				tv_name.setText(name.get(position));
				TextView tv_time = ((TextView) convertView
						.findViewById(R.id.videoitem_size));// 视频大小
				tv_time.setText(size.get(position));
				ImageView leftimageview = ((ImageView) convertView
						.findViewById(R.id.videoitem_leftimageview));// 视频缩略图
				leftimageview.setImageBitmap(mbitmap.get(position));
			}
			return convertView;
		}
	}

	// 启动线程获取视频视频缩略图
	public class getnail extends Thread
	{
		/**
		 * The same array init_data built its rows from, so names here match row names.
		 */
		File[] files;

		public getnail(File[] files)
		{
			this.files = files;
		}

		public void run()
		{
			log.log_str("getnail运行");
			// Each thumbnail goes to the row of its file's name, wherever a delete has moved it;
			// the lists change on the UI thread only.
			for (int i = 0; i < this.files.length; i++)
			{
				final String name = this.files[i].getName();
				// Decoding frames is slow, so it runs on this thread; each result is 150 × 120
				// pixels.
				final Bitmap nail = getVideoThumbnail(this.files[i].getAbsolutePath(), 150,
								120, MediaStore.Images.Thumbnails.MICRO_KIND);
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						int row = video_namelist.indexOf(name);
						if (row >= 0)
							video_imagelist.set(row, nail);
					}
				});
				log.log_str("set video_imagelist");
			}
			// Posted after all thumbnail runnables, so it runs once they have been applied.
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					// A row named "temp" is removed from all three lists; if it is the only row,
					// the empty label is shown instead and the row stays.
					if (video_namelist.contains("temp"))
					{
						if (video_namelist.size() == 1)
						{
							listview_refresh.sendEmptyMessage(0x1);
						}
						else
						{
							int posi = video_namelist.indexOf("temp");
							video_namelist.remove(posi);
							video_sizelist.remove(posi);
							video_imagelist.remove(posi);
							listview_refresh.sendEmptyMessage(0x0);
						}
					}
					else
					{
						listview_refresh.sendEmptyMessage(0x0);
					}
				}
			});
			super.run();
		}
	}

	// Vector读取文件名以及子目录下文件夹下的文件
	public void GetFiles(String Path, String Extension, boolean IsIterative)
	{
		// Recursive: subfolders are searched with the same settings, except paths containing "/.",
		// which skips hidden folders and everything under them.
		File[] files = new File(Path).listFiles();
		// 目录不存在或不可读时没有文件可列
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++)
		{
			File f = files[i];
			if (f.isFile())
			{
				// Compares the path's last Extension.length() characters, case-sensitive:
				// "clip.MOV" matches ".MOV", "clip.mov" does not.
				if (f.getPath()
						.substring(f.getPath().length() - Extension.length())
						.equals(Extension))
				{
					this.lstFile.add(f.getPath());
					this.names.add(f.getName());
				}
				// When IsIterative is false the loop stops at the first regular file, whether it
				// matched or not.
				if (!IsIterative)
					break;
			}
			else if ((f.isDirectory()) && (f.getPath().indexOf("/.") == -1))
				GetFiles(f.getPath(), Extension, IsIterative);
		}
	}

	public void isFolderExists(String strFolder)
	{
		// mkdirs also creates any missing parent folders.
		File file = new File(strFolder);

		if (!file.exists())
		{
			file.mkdirs();
			System.out.println("新建文件夹成功");
		}
		else
		{
			System.out.println("文件夹已存在");
		}

	}
}
