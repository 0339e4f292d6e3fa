/*
 * Shows one photo thumbnail with an overlay view stacked above it. The checked state lives only in
 * the overlay's visibility, so setChecked, isChecked and toggle all read or write that one flag,
 * and no separate boolean can fall out of step with what is drawn.
 */
package Method;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 照片网格的一格：缩略图，选中时盖上一层半透明的标记。网格（多选模式）通过 Checkable 标记选中的格子
 */
public class GridItem extends FrameLayout implements Checkable {
    private ImageView imageView;
    private View checkMark;

    public GridItem(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setAdjustViewBounds(true);
        // Fills the cell's width and keeps the bitmap's aspect ratio, so the cell's height follows
        // the picture.
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        checkMark = new View(context);
        checkMark.setBackgroundColor(0x882E7D32);
        checkMark.setVisibility(View.GONE);
        // Added after the image so it draws on top, and MATCH_PARENT on both axes makes it cover
        // the whole cell.
        addView(checkMark, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setImgBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void setChecked(boolean checked) {
        checkMark.setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    public boolean isChecked() {
        return checkMark.getVisibility() == View.VISIBLE;
    }

    public void toggle() {
        setChecked(!isChecked());
    }
}
