/*
 * Shows the JPG photos found under CARDV/PHOTO on external storage as a grid of square thumbnails,
 * with long-press multi-select and deletion. onCreate builds the adapter over bitmaplist and
 * starts load_thread. That thread fills lstFile with paths and then posts thumbnails one by one to
 * the UI thread, so each bitmap sits at the same index as its path. During selection,
 * onItemCheckedStateChanged keeps selectMap (drawn by the adapter) and delPaths (the files to
 * delete) in step with the grid's checks. The delete dialog removes files and matching entries,
 * then updateHandler resets the selection.
 */
package com.zenrira.activity;

import Method.GridItem;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landetro.myeoecca.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("Recycle")
public class PicturesAcy extends Activity implements AbsListView.MultiChoiceModeListener {
    /**
     * The adapter is handed this same list object, so thumbnails added here appear once
     * notifyDataSetChanged runs.
     */
    public ArrayList<Bitmap> bitmaplist = new ArrayList<Bitmap>();
    public ArrayList<String> lstFile = new ArrayList<String>();
    private GridView gridView;
    private TextView textview, countTx;
    public PicGridviewAdapter adapter;
    private Button back;
    /**
     * Maps grid position to checked state for getView to draw; a position with no entry is shown
     * unchecked.
     */
    private Map<Integer, Boolean> selectMap = new HashMap<Integer, Boolean>();
    private BroadcastReceiver receiver;
    /**
     * Paths of the checked photos, kept free of duplicates by add2List; the delete dialog removes
     * exactly these files.
     */
    public ArrayList<String> delPaths = new ArrayList<String>();
    public int w, width;
    private Dialog delDialog;
    private LinearLayout titleLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.pictures_acy);
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        adapter = new PicGridviewAdapter(bitmaplist,
                PicturesAcy.this);
        width = dm.widthPixels;
        // Thumbnail side in pixels: a quarter of the screen width less 20 pixels, e.g. 1080 wide
        // gives (1080 - 20) / 4 = 265.
        w = (width - 20) / 4;
        setReceiver();
        initView();
        setView();
        new load_thread().start();
    }

    private void initView() {
        gridView = (GridView) findViewById(R.id.pic_gridview);
        textview = (TextView) findViewById(R.id.pictureacy_tv1);
        back = (Button) findViewById(R.id.pic_back);
        titleLayout = (LinearLayout) findViewById(R.id.titleLayout);
    }

    @SuppressWarnings("deprecation")
    public void setView() {
        // In modal multi-choice mode a long press starts the action mode handled by this class's
        // callbacks.
        gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        gridView.setMultiChoiceModeListener(this);
        adapter = new PicGridviewAdapter(bitmaplist,
                PicturesAcy.this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(l);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Opens the full-size viewer at the tapped position; while the action mode is active, taps
     * toggle checks instead.
     */
    AdapterView.OnItemClickListener l = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(PicturesAcy.this, ShowPicAcy.class);
            intent.putExtra("position", position);
            startActivity(intent);
        }
    };

    /**
     * Registered with the app-wide broadcast system in onCreate and unregistered in onDestroy, so
     * it only listens while this screen exists.
     */
    public void setReceiver() {
        receiver = new PicReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenrira.pictureacy");
        PicturesAcy.this.registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        titleLayout.setVisibility(View.GONE);
        // A custom bar view replaces the hidden title and shows the number of checked items.
        View v = LayoutInflater.from(this).inflate(R.layout.bar_layout, null);
        countTx = (TextView) v.findViewById(R.id.action_text);
        countTx.setText(formatString(gridView.getCheckedItemCount()));
        mode.setCustomView(v);
        getMenuInflater().inflate(R.menu.action_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The second action menu item is disabled once every grid item is checked. mode.invalidate
        // in onItemCheckedStateChanged reruns this on each change.
        menu.getItem(1).setEnabled(gridView.getCheckedItemCount() != gridView.getCount());
        return true;
    }

    @SuppressLint("InlinedApi")
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_delete:
                int count = gridView.getCheckedItemCount();
                String delTxStr;
                delDialog = new Dialog(PicturesAcy.this, R.style.Dialog);
                delDialog.setContentView(R.layout.del_dialog);
                TextView delTx = (TextView) delDialog.findViewById(R.id.delTx);
                TextView cancelTx = (TextView) delDialog.findViewById(R.id.cancelTx);
                TextView okTx = (TextView) delDialog.findViewById(R.id.okTx);
                // One selected photo uses the singular message; otherwise the count is formatted
                // into the plural one, e.g. 3 gives deldialog_strs with 3.
                if (count == 1) {
                    delTxStr = getString(R.string.deldialog_str);
                } else {
                    delTxStr = String.format(getString(R.string.deldialog_strs), count);
                }
                delTx.setText(delTxStr);
                cancelTx.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        delDialog.dismiss();
                    }
                });
                okTx.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int index;
                        String path;
                        // Partial delete: each path's index is looked up before removal, so the
                        // bitmap at that same index goes too. For example, deleting b from [a, b,
                        // c] finds index 1 and removes bitmap 1, keeping both lists aligned.
                        if (delPaths.size() != gridView.getCount()) {
                            for (int i = 0; i < delPaths.size(); i++) {
                                path = delPaths.get(i);
                                File file = new File(path);
                                file.delete();
                                index = lstFile.indexOf(path);
                                lstFile.remove(path);
                                bitmaplist.remove(index);
                            }
                        } else {
                            for (int i = 0; i < delPaths.size(); i++) {
                                for (String path1 : delPaths) {
                                    File file = new File(path1);
                                    file.delete();
                                }
                            }
                            delPaths.clear();
                            lstFile.clear();
                            bitmaplist.clear();
                        }

                        // The reset runs as a separate message on the UI thread, after this click
                        // handler returns.
                        updateHandler.sendEmptyMessage(0);
                        delDialog.dismiss();
                    }
                });
                delDialog.show();
                break;

            case R.id.menu_select:
                // Checks every photo; add2List skips paths already added by the check callback, so
                // delPaths gets each path once.
                for (int i = 0; i < lstFile.size(); i++) {
                    gridView.setItemChecked(i, true);
                    selectMap.put(i, true);
                    add2List(delPaths, lstFile.get(i));
                }
                break;

            case R.id.menu_unselect:
                // Unchecks each item, then empties both selection records so nothing stays marked
                // for deletion.
                for (int i = 0; i < gridView.getCount(); i++) {
                    gridView.setItemChecked(i, false);
                }
                selectMap.clear();
                delPaths.clear();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Runs after a delete to drop the old selection and redraw the grid from the shortened lists.
     */
    Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            delPaths.clear();
            // switching the choice mode away and back resets the checked items
            gridView.setChoiceMode(1);
            gridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
            adapter.notifyDataSetChanged();
            super.handleMessage(msg);
        };
    };

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Leaving selection, by Back or after a delete, forgets what was selected.
        selectMap.clear();
        delPaths.clear();
        // Redraws so every cell reads the now-empty selectMap and loses its check mark.
        adapter.notifyDataSetChanged();
        titleLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // Keeps the bar count, the drawn check state and the delete list in line with the grid
        // after each toggle.
        countTx.setText(formatString(gridView.getCheckedItemCount()));
        selectMap.put(position, checked);
        if (checked) {
            add2List(delPaths, lstFile.get(position));
        } else {
            if (delPaths.contains((lstFile.get(position)))) {
                delPaths.remove(lstFile.get(position));
            }
        }
        // Makes the framework call onPrepareActionMode again so the menu state follows the new
        // count.
        mode.invalidate();
    }

    private String formatString(int count) {
        return String.format(getString(R.string.selection), count);
    }

    public class PicReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "restart" extra counts as 0. Both 0 and 1 close this screen and open a
            // fresh one, which reloads the photos from disk. Value 1 also opens the full-size
            // viewer on top, and any other value is ignored.
            int msg = intent.getIntExtra("restart", 0);
            switch (msg) {
                case 0:
                    PicturesAcy.this.finish();
                    PicturesAcy.this.startActivity(new Intent(PicturesAcy.this
                            .getApplicationContext(), PicturesAcy.class));
                    break;

                case 1:
                    PicturesAcy.this.finish();
                    PicturesAcy.this.startActivity(new Intent(PicturesAcy.this
                            .getApplicationContext(), PicturesAcy.class));
                    PicturesAcy.this.startActivity(new Intent(PicturesAcy.this
                            .getApplicationContext(), ShowPicAcy.class));
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Created with the activity on the UI thread, so runnables the loader posts to it run there.
     */
    Handler listview_refresh = new Handler() {
        public void handleMessage(android.os.Message msg) {
            adapter.notifyDataSetChanged();
            super.handleMessage(msg);
        }

        ;
    };

    public class load_thread extends Thread {

        @Override
        public void run() {
            // Creates the photo folder if it is missing, then collects .JPG paths from it and its
            // subfolders into lstFile before any thumbnail is decoded.
            isFolderExists(Environment.getExternalStorageDirectory()
                    + "/CARDV/PHOTO");
            GetFiles(Environment.getExternalStorageDirectory()
                    + "/CARDV/PHOTO", ".JPG", true);

            for (int i = 0; i < lstFile.size(); i++) {
                // Square w by w thumbnails fill one grid cell. The grid's list grows on the UI
                // thread, where the adapter reads it.
                final Bitmap nail = adapter.getImageThumbnail(lstFile.get(i), w, w);
                listview_refresh.post(new Runnable() {
                    public void run() {
                        bitmaplist.add(nail);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            super.run();
        }

    }

    public class PicGridviewAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * Replaced in the constructor by the activity's list, so both refer to one list.
         */
        private ArrayList<Bitmap> bitmaplist = new ArrayList<Bitmap>();

        public PicGridviewAdapter(ArrayList<Bitmap> bitmaplist, Context c) {
            this.bitmaplist = bitmaplist;
            mContext = c;
        }

        @Override
        public int getCount() {
            return bitmaplist.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridItem item;
            // A recycled cell is reused as is; only a new one needs its grid layout params.
            if (convertView == null) {
                item = new GridItem(mContext);
                item.setLayoutParams(new GridView.LayoutParams(
                        GridView.LayoutParams.MATCH_PARENT, GridView.LayoutParams.MATCH_PARENT));

            } else {
                item = (GridItem) convertView;
            }
            item.setImgBitmap(bitmaplist.get(position));

            selectMap.get(position);
            item.setChecked(selectMap.get(position) == null ? false : selectMap.get(position));
            return item;

        }

        /**
         * Decodes a small bitmap and crops it to width by height. The first pass reads only the
         * image size. The sample factor is the smaller of the two integer size ratios, at least 1,
         * so both sides stay at or above the target. For example, a 4000 by 3000 image at 265
         * gives 15 and 11, so 11 is used. extractThumbnail then center-crops to exactly width by
         * height and frees the intermediate bitmap.
         */
        public Bitmap getImageThumbnail(String imagePath, int width, int height) {
            Bitmap bitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            options.inJustDecodeBounds = false;
            int h = options.outHeight;
            int w = options.outWidth;
            int beWidth = w / width;
            int beHeight = h / height;
            int be = 0;
            if (beWidth < beHeight) {
                be = beWidth;
            } else {
                be = beHeight;
            }
            if (be <= 0) {
                be = 1;
            }
            options.inSampleSize = be;

            bitmap = BitmapFactory.decodeFile(imagePath, options);
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            return bitmap;
        }
    }

    /**
     * Adds to lstFile the paths ending with Extension; the match is case-sensitive, so ".JPG"
     * skips "a.jpg". listFiles returns null for a missing folder or a non-folder, and the method
     * then adds nothing.
     */
    public void GetFiles(String Path, String Extension, boolean IsIterative) {
        File[] files = new File(Path).listFiles();
        if (files == null)
            return;

        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            if (f.isFile()) {
                if (f.getPath().substring(f.getPath().length() - Extension.length()).equals(Extension)) // 判断扩展名
                    lstFile.add(f.getPath());

                // With IsIterative false, the loop stops at the first plain file met, whether it
                // matched or not.
                if (!IsIterative)
                    break;
            } else if (f.isDirectory() && f.getPath().indexOf("/.") == -1)
                GetFiles(f.getPath(), Extension, IsIterative);

        }
    }

    /**
     * Creates the folder and any missing parents when it does not exist yet; the printed lines
     * only log which case happened.
     */
    public void isFolderExists(String strFolder) {
        File file = new File(strFolder);

        if (!file.exists()) {
            file.mkdirs();
            System.out.println("新建文件夹成功");
        } else {
            System.out.println("文件夹已存在");
        }

    }

    /**
     * Appends only when the string is absent, using a linear contains check.
     */
    public void add2List(ArrayList<String> list, String addStr) {
        if (list.contains(addStr)) {
            return;
        } else {
            list.add(addStr);
        }
    }

}
