/*
 * Supplies red packet images for a grid or list, with three or four cells depending on how many
 * flags the filter list holds. Each cell reuses the recycled view when one is given. It gets the
 * closed red packet background where its flag is 0.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.myphone.R;

import java.util.ArrayList;

public class RedPacketImageAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * A shared field that is reassigned on each getView call, so it holds only the most recent
     * view.
     */
    ImageView imageView;

    private Integer[] mImageIds = {
            R.drawable.red_packet,
            R.drawable.red_packet,
            R.drawable.red_packet,
            R.drawable.red_packet
    };

    private Integer[] changeimageid = {
            R.drawable.red_packet_open,
            R.drawable.red_packet_open,
            R.drawable.red_packet_open,
            R.drawable.red_packet_open
    };
    private ArrayList<Integer> filter = new ArrayList<>();


    public RedPacketImageAdapter(Context c, ArrayList<Integer> filter) {
        mContext = c;
        this.filter = filter;
    }

    @Override
    public int getCount() {
        // Four flags give four cells, and any other size gives three.
        if (filter.size() != 4) {
            return 3;
        } else {
            return 4;
        }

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

        if (convertView == null) {
            imageView = new ImageView(mContext);
        } else {
            imageView = (ImageView) convertView;
        }

        // Example: filter [0, 1, 0] gives three cells. Positions 0 and 2 get the red_packet
        // background, and position 1 keeps whatever background its view already had.
        if ((filter.get(position) == 0) && filter.size() == 4) {
            imageView.setBackgroundResource(mImageIds[position]);
        }
        else if ((filter.get(position) == 0) && filter.size() == 3) {
            imageView.setBackgroundResource(mImageIds[position]);
        }


        return imageView;
    }

}
