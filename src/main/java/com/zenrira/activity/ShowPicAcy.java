/*
 * Full-screen viewer for the .JPG photos found under the CARDV/PHOTO folder of external storage.
 * onCreate scans that folder into two parallel lists, one of paths and one of names, then shows
 * the photo whose index comes in the intent's "position" extra. Each horizontal fling trims the
 * flipper down to the photo on screen, decodes the neighbouring photo into a new PhotoView beside
 * it and animates to it, wrapping at both ends of the list. A confirmed single tap slides the top
 * and bottom menus in or out, and the menu shares or deletes the current photo. While the screen
 * is showing, the system auto-rotate setting is forced on, and the saved value is put back
 * whenever the screen is paused or left.
 */
package com.zenrira.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zenrira.iphotoView.PhotoView;
import com.landetro.myeoecca.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as its own click listener, gesture listener and Handler callback, so every input path runs
 * through the methods of this class.
 */
public class ShowPicAcy extends Activity implements View.OnClickListener,
	GestureDetector.OnGestureListener, Handler.Callback {

    private ViewFlipper flipper;
    private GestureDetector detector;
    /**
     * Holds absolute paths, filled in the same order as picNames, so one index names the same
     * photo in both lists.
     */
    private ArrayList<String> lstFile = new ArrayList<String>();//路径
    private ArrayList<String> picNames = new ArrayList<String>();//名称
    private FrameLayout menuTopFrame, menuButtomFrame;
    private ImageView shareBtn, favorite, delete;
    private LinearLayout shareLayout, favLayout, delLayout;
    private Button back;
    private Animation in, out, topin, topout;
    private TextView picName;

    /**
     * 用来标记menu是否可见
     */
    private boolean isVisible = true;

    /**
     * 用于返回时决定是否向PictureAcy发送刷新广播
     */
    public boolean isDel = true;

    /**
     * Order matters here: the folder scan must fill the lists before initFlipper indexes them, and
     * initView must create the detector and find the views before setListener and setGesture use
     * them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

	super.onCreate(savedInstanceState);
	setContentView(R.layout.showpic_acy);

	// 文件路径
	GetFiles(Environment.getExternalStorageDirectory() + "/CARDV/PHOTO",
		".JPG", true, picNames);// 需要遍历图片的文件夹

	initView();
	initFlipper();
	setListener();
	setGesture();

	// 使之能控制横屏竖屏
	flag = Settings.System.getInt(getContentResolver(),
		Settings.System.ACCELEROMETER_ROTATION, 0);
	// The auto-rotate value read just above is kept in flag so that pause, back and delete can
	// restore it; this call turns rotation on for the viewer.
	Settings.System.putInt(getContentResolver(),
		Settings.System.ACCELEROMETER_ROTATION, 1);
    }

    private void initView() {

	detector = new GestureDetector(this, this, null);
	flipper = (ViewFlipper) findViewById(R.id.ViewFlipper1);
	menuTopFrame = (FrameLayout) findViewById(R.id.pic_menu_top);
	menuButtomFrame = (FrameLayout) findViewById(R.id.pic_menu_buttom);
	shareBtn = (ImageView) findViewById(R.id.pic_menu_share);
	favorite = (ImageView) findViewById(R.id.pic_menu_fav);
	delete = (ImageView) findViewById(R.id.pic_menu_del);
	back = (Button) findViewById(R.id.showPic_back);
	shareLayout = (LinearLayout) findViewById(R.id.shareLayout);
	favLayout = (LinearLayout) findViewById(R.id.favLayout);
	delLayout = (LinearLayout) findViewById(R.id.delLayout);
	picName = (TextView) findViewById(R.id.showpic_acy_name);

    }

    /**
     * Opens at the index passed by the caller, or 0 when there is none. That index must be below
     * the number of scanned photos.
     */
    private void initFlipper() {

	// 获得当前位置
	position = getIntent().getIntExtra("position", 0);
	PhotoView photoView = new PhotoView(this);
	Bitmap bm = BitmapFactory.decodeFile(lstFile.get(position));
	photoView.setImageBitmap(bm);
	flipper.addView(photoView);
	picName.setText(picNames.get(position));
    }

    private View addImageView(String path) {
	ImageView iv = new ImageView(this);
	iv.setImageURI(Uri.parse(path));
	return iv;
    }

    private void setListener() {
	shareLayout.setOnClickListener(this);
	favLayout.setOnClickListener(this);
	delLayout.setOnClickListener(this);
	back.setOnClickListener(this);

    }

    /**
     * Only back, share and delete are handled; clicks on any other view fall through the switch
     * and do nothing.
     */
    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.showPic_back:
	    Settings.System.putInt(getContentResolver(),
		    Settings.System.ACCELEROMETER_ROTATION, flag);

	    finish();
	    // isDel starts true and turns false once a delete dialog is cancelled, so after that no
	    // refresh broadcast is sent on leaving.
	    if (isDel) {
		Intent intent = new Intent("com.zenrira.pictureacy");
		sendBroadcast(intent);
	    }
	    break;
	case R.id.shareLayout:
	    String path = lstFile.get(position);
	    // Shares the file shown through a system chooser, passing it as a file URI with an image
	    // MIME type.
	    Intent intent = new Intent(Intent.ACTION_SEND);// 图片分享
	    intent.setType("image/*");// 分享图片
	    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
	    intent.putExtra(Intent.EXTRA_SUBJECT, "share");
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(Intent.createChooser(intent, getTitle()));
	    break;
	case R.id.delLayout:
	    showDialog();
	    break;

	}

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	switch (keyCode) {
	case KeyEvent.KEYCODE_HOME:
	    System.out.println("按下Home");
	    break;
	case KeyEvent.KEYCODE_BACK:
	    Settings.System.putInt(getContentResolver(),
		    Settings.System.ACCELEROMETER_ROTATION, flag);

	    finish();
	    if (isDel) {
		Intent intent = new Intent("com.zenrira.pictureacy");
		sendBroadcast(intent);
	    }

	    break;

	default:
	    break;
	}
	return super.onKeyDown(keyCode, event);

    }

    /**
     * 以下代码实现手势监听
     */

    @Override
    public boolean onTouchEvent(MotionEvent event) {
	return detector.onTouchEvent(event);
    }

    /**
     * The gesture detector sees each event before the child views do, so flings and taps are still
     * caught while a PhotoView is handling touches for zoom.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
	// 先交给手势检测，再照常分发
	detector.onTouchEvent(ev);
	super.dispatchTouchEvent(ev);
	return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
	    float distanceY) {

	return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
	    float velocityY) {
	boolean ret = false;
	// The threshold is 120 pixels of horizontal travel. For example, going from x=500 to x=300
	// gives 200, so the next photo is shown, and going from 300 to 500 gives -200, so the previous
	// one is shown. Smaller moves are ignored.
	if (e1.getX() - e2.getX() > 120) { // 从 右向左 滑动（左移）
	    showNext();
	    ret = true;
	} else if (e1.getX() - e2.getX() < -120) { // 从左向右滑动（右移）
	    showPrevious();
	    ret = true;
	}
	return ret;
    }

    /**
     * 滑动时显示下张图片，并进行滑动动画设置
     */
    public void showNext() {
	// Going past the last index wraps to 0. Each swipe adds a new PhotoView right after the one
	// shown, so that showNext lands on it.
	keepShownOnly();
	// With 5 photos, position 4 is the last, so the photo at index 0 is decoded and position
	// becomes 0. Otherwise position 2 loads index 3.
	if (position == picNames.size() - 1) {
	    PhotoView photoView = new PhotoView(this);
	    Bitmap bm = BitmapFactory.decodeFile(lstFile.get(0));
	    photoView.setImageBitmap(bm);
	    flipper.addView(photoView, flipper.getDisplayedChild() + 1);
	    picName.setText(picNames.get(0));
	    position = 0;
	} else {
	    PhotoView photoView = new PhotoView(this);
	    Bitmap bm = BitmapFactory.decodeFile(lstFile.get(position + 1));
	    photoView.setImageBitmap(bm);
	    flipper.addView(photoView, flipper.getDisplayedChild() + 1);
	    picName.setText(picNames.get(position + 1));
	    position = position + 1;
	}
	flipper.setInAnimation(AnimationUtils.loadAnimation(this,
		R.anim.push_left_in));
	flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
		R.anim.push_left_out));
	flipper.showNext();
    }

    /**
     * Lets go of the photos swiped past, so only the one shown stays. Removing from the end keeps
     * the flipper's shown index on it.
     */
    private void keepShownOnly() {
	View shown = flipper.getCurrentView();
	// Walking backwards means removing a child never shifts a child that is still to be checked.
	for (int c = flipper.getChildCount() - 1; c >= 0; c--) {
	    if (flipper.getChildAt(c) != shown)
		flipper.removeViewAt(c);
	}
    }

    /**
     * 滑动时显示上张图片，并进行滑动动画设置
     */
    public void showPrevious() {
	// Going back from index 0 wraps to the last index, lstFile.size() - 1. The new PhotoView goes
	// right before the one shown, so that showPrevious lands on it.
	keepShownOnly();
	// With 5 photos, position 0 loads index 4, and position 3 loads index 2.
	if (position == 0) {
	    PhotoView photoView = new PhotoView(this);
	    Bitmap bm = BitmapFactory.decodeFile(lstFile.get(lstFile.size() - 1));
	    photoView.setImageBitmap(bm);
	    flipper.addView(photoView, flipper.getDisplayedChild());
	    picName.setText(picNames.get(lstFile.size() - 1));
	    position = lstFile.size() - 1;
	} else {
	    PhotoView photoView = new PhotoView(this);
	    Bitmap bm = BitmapFactory.decodeFile(lstFile.get(position - 1));
	    photoView.setImageBitmap(bm);
	    flipper.addView(photoView, flipper.getDisplayedChild());
	    picName.setText(picNames.get(position - 1));
	    position = position - 1;
	}

	flipper.setInAnimation(AnimationUtils.loadAnimation(this,
		R.anim.push_right_in));
	flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
		R.anim.push_right_out));
	flipper.showPrevious();
    }

    @Override
    public boolean onDown(MotionEvent e) {

	return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

	return false;
    }

    /**
     * 实现单击时menu的显示和隐藏 注意：这里是单击而不是双击
     */
    public void setGesture() {
	detector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
	    @Override
	    public boolean onSingleTapConfirmed(MotionEvent arg0) {

		// This is called only after the double-tap timeout passes without a second tap, so a
		// double tap does not toggle the menus. isVisible records which way the next tap goes.
		if (isVisible) {
		    setAnimations();
		    menuTopFrame.setAnimation(in);
		    menuButtomFrame.setAnimation(topin);
		    menuTopFrame.setVisibility(View.GONE);
		    menuButtomFrame.setVisibility(View.GONE);
		    isVisible = false;
		} else {

		    setAnimations();
		    menuTopFrame.setAnimation(topout);
		    menuButtomFrame.setAnimation(out);
		    menuTopFrame.setVisibility(View.VISIBLE);
		    menuButtomFrame.setVisibility(View.VISIBLE);
		    isVisible = true;
		}
		return false;
	    }

	    @Override
	    public boolean onDoubleTapEvent(MotionEvent arg0) {
		return false;
	    }

	    @Override
	    public boolean onDoubleTap(MotionEvent arg0) {
		return false;
	    }

	});
    }

    /**
     * 设置进入和淡出的动画效果
     */
    public void setAnimations() {
	in = AnimationUtils.loadAnimation(this, R.anim.in);
	out = AnimationUtils.loadAnimation(this, R.anim.out);
	topin = AnimationUtils.loadAnimation(this, R.anim.topin);
	topout = AnimationUtils.loadAnimation(this, R.anim.topout);
    }

    /**
     * 
     * @param Path
     *            读取的文件夹名称
     * @param Extension
     *            读取的文件的扩展名
     * @param IsIterative
     *            是否查询目录下的所有子目录
     */
    public void GetFiles(String Path, String Extension, boolean IsIterative,
	                 ArrayList<String> picNames) // 搜索目录，扩展名，是否进入子文件夹
    {

	// Adds each file whose path ends exactly with Extension to lstFile and its name to picNames.
	// The match is case-sensitive, so ".jpg" files are not picked up by the ".JPG" scan.
	File[] files = new File(Path).listFiles();

	for (int i = 0; i < files.length; i++) {
	    File f = files[i];
	    if (f.isFile()) {
		if (f.getPath().substring(f.getPath().length() - Extension.length())
			.equals(Extension)) { // 判断扩展名
		    lstFile.add(f.getPath());
		    picNames.add(f.getName());
		}

		// When not iterating, the loop stops after the first plain file it meets, whether or not
		// that file matched.
		if (!IsIterative)
		    break;
	    } else if (f.isDirectory() && f.getPath().indexOf("/.") == -1)
		GetFiles(f.getPath(), Extension, IsIterative, picNames);
	}
    }

    /**
     * 删除SD卡指定文件或文件夹
     * 
     * @param file
     */
    public static void deleteFile(File file) {
	// 如果sd卡存在
	boolean sdCardExist = Environment.getExternalStorageState().equals(
		Environment.MEDIA_MOUNTED);

	// Deletes nothing unless external storage is mounted. A folder's contents are removed
	// recursively before the folder itself, because a folder that is not empty cannot be deleted.
	if (sdCardExist) {
	    // 判断当前文件夹是否存在
	    if (file.exists()) {
		if (file.isFile()) {
		    file.delete();
		} else if (file.isDirectory()) {
		    // 先取出所有文件
		    File files[] = file.listFiles();
		    for (int i = 0; i < files.length; i++) {
			// 再递归删除所有文件
			deleteFile(files[i]);
		    }
		}
		// 后删除所有文件后，删除当前文件夹
		file.delete();
	    }
	}
    }

    /**
     * Holds the auto-rotate setting as it was before this screen forced it on.
     */
    public int flag;

    /**
     * Index into lstFile and picNames of the photo currently shown. It is updated by each swipe.
     */
    public int position;

    /**
     * 提示删除图片文件
     */
    public void showDialog() {
	// The index is captured when the dialog opens, so the photo named in the message is the one
	// deleted even if the user swipes before confirming.
	final int index = position;
	AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	dialog.setTitle(getString(R.string.delete));
	dialog.setMessage(getString(R.string.delete) + " " + picNames.get(index)
		+ " ?");
	dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		File file = new File(lstFile.get(index));
		deleteFile(file);
		lstFile.remove(index);
		flipper.removeViewAt(flipper.getDisplayedChild());
		// When the last photo is gone, the viewer closes and tells the listening screen, with
		// restart set to 0.
		if (lstFile.size() == 0) {
		    Settings.System.putInt(getContentResolver(),
			    Settings.System.ACCELEROMETER_ROTATION, flag);
		    finish();
		    Intent intent = new Intent("com.zenrira.pictureacy");
		    intent.putExtra("restart", 0);
		    sendBroadcast(intent);
		} else {
		    Intent intentt = new Intent("com.zenrira.pictureacy");
		    intentt.putExtra("restart", 1);
		    finish();
		    // Otherwise the viewer restarts itself without a position extra. The new instance
		    // rescans the folder and opens at index 0.
		    Intent intent = new Intent(getApplicationContext(),
			    ShowPicAcy.class);
		    startActivity(intent);
		}
	    }
	});
	dialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		// Cancelling turns off the refresh broadcast for the rest of this screen's life.
		isDel = false;

	    }
	});
	dialog.create().show();
    }

    /**
     * Restoring on pause and forcing on again on resume limits the forced rotation to the time
     * this screen is in the foreground.
     */
    @Override
    protected void onPause() {
	Settings.System.putInt(getContentResolver(),
		Settings.System.ACCELEROMETER_ROTATION, flag);
	super.onPause();
    }

    @Override
    protected void onResume() {
	Settings.System.putInt(getContentResolver(),
		Settings.System.ACCELEROMETER_ROTATION, 1);
	super.onResume();
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();

    }

    /**
     * Message code 1 shows a short "share failed" toast, and other codes are ignored. It always
     * returns false.
     */
    @Override
    public boolean handleMessage(Message msg) {
	if (msg.what == 1) {
	    Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
	}
	return false;
    }

}
