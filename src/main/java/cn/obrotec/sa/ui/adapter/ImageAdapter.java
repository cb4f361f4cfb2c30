/*
 * Supplies a grid of drawable resource ids as ImageViews. Each cell is sized to a quarter of the
 * grid's width and a third of its height, so four columns by three rows fill the view. getView
 * creates or reuses a CENTER_CROP ImageView and sets the drawable for the position. updataView
 * swaps the drawable of one cell in place when that cell is on screen.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

public class ImageAdapter extends BaseAdapter {
    private Integer[] mImageIds;
    private Context mContext;
    private int screenWidth;
    private int screenHeight;
    private int mode;

    public ImageAdapter(Context c, Integer[] ImageIds, int m) {
        mode = m;
        mImageIds = ImageIds;
        mContext = c;
        WindowManager w1 = ((WindowManager) c
                .getSystemService(Context.WINDOW_SERVICE));
        // 得到屏幕的宽度像素
        screenWidth = w1.getDefaultDisplay().getWidth();
        // 屏幕高度像素减去100后的4/9
        screenHeight = (w1.getDefaultDisplay().getHeight() - 100) * 4 / 9;
    }

    public int getCount() {
        return mImageIds.length;
    }

    /**
     * getItem and getItemId both return the position, not the drawable id.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        int imgWidth = screenWidth / 4 - 10;
        int imgHeight;
        if (mode == 1) {
            imgHeight = screenHeight / 3 - 10;
        } else {
            imgHeight = screenHeight / 3 - 10;
        }
        // Cell size comes from the parent's current size. For example, a 1080 x 900 px grid gives
        // 1080/4-1 = 269 by 900/3-1 = 299 px cells.
        int imageWidth = parent.getWidth() / 4 - 1;// 每个图片宽度
        int imagHeight = parent.getHeight() / 3 - 1; // 每个图片的高度

        ImageView imgView;

        // 将view的标签变为imageview本身，然后可以通过view.getTag()来对每一张图进行独立的修改
        if (convertView == null) {
            imgView = new ImageView(mContext);

            imgView.setLayoutParams(new GridView.LayoutParams(imageWidth,
                    imagHeight));

            imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            imgView.setTag(imgView);
        } else {
            // Layout params are set again on reuse because the parent's size may differ from when
            // the view was created.
            imgView = (ImageView) convertView.getTag();
            imgView.setLayoutParams(new GridView.LayoutParams(imageWidth,
                    imagHeight));
        }

        int showImgId = mImageIds[position];
        imgView.setImageResource(showImgId);

        return imgView;
    }

    /**
     * Child indexes count from the first visible item, so with items 8 to 19 on screen, item 10 is
     * child 2. rid replaces only that cell's drawable and leaves mImageIds unchanged, so a later
     * getView for that position shows the array's id again.
     */
    public void updataView(int iItem, GridView gridView, int rid) {
        // 得到第一个可显示控件的位置，
        int visiblePosition = gridView.getFirstVisiblePosition();
        // 只有当要更新的view在可见的位置时才更新，若不可见时，滑动到该位置时getView()方法自然也会调用更新的。
        if (iItem - visiblePosition >= 0
                && iItem <= gridView.getLastVisiblePosition()) {
            // 得到要更新的item的view
            View view = gridView.getChildAt(iItem - visiblePosition);
            // 更新该item对应的ImageView中的图片
            ((ImageView) view).setImageResource(rid);
        }
    }
}
