/*
 * Lists car series grouped by the first pinyin letter of their names. Whenever the items are set,
 * sortLetter sorts them with PinyinComparator and rebuilds letterTag, a list parallel to items.
 * letterTag holds a letter only at the first item of each letter group and null elsewhere.
 * onBindViewHolder shows a letter header wherever a tag exists, and getPositionForSection maps a
 * letter back to that first index.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.XLog;

import com.example.myphone.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 车系 Adapter
 *
 */
public class SerialListAdapter extends HolderAdapter<Serial, SerialListAdapter.Holder> {

    /**
     * Index-aligned with items: each entry is a header letter or null.
     */
    protected List<String> letterTag = new ArrayList<String>();

    /**
     * 构造函数
     */
    public SerialListAdapter(Context context, List<Serial> items) {
        super(context, items);
        sortLetter();
    }

    @Override
    public void refreshList(List<Serial> items) {
        super.refreshList(items);
        // Re-sorting and rebuilding the tags on every refresh keeps letterTag aligned with the new
        // items.
        sortLetter();
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        return new Holder(inflater.inflate(R.layout.serial_list_item, null));
    }

    @Override
    protected void onBindViewHolder(Holder holder, int position) {
        final Serial item = getItem(position);

        // 首字母
        if (letterTag.get(position) != null) {
            holder.textViewLetter.setText(letterTag.get(position));
            holder.textViewLetter.setVisibility(View.VISIBLE);
        } else {
            holder.textViewLetter.setVisibility(View.GONE);
        }

        // 名称
        holder.textViewSerial.setText(item.getName());

        // Logo
        Picasso.with(context).load(item.getIcon()).placeholder(R.drawable.common_brand_image).into(holder.imageViewIcon);
    }

    /**
     * 排序
     */
    private void sortLetter() {
        if (items != null && items.size() > 0) {
            // Rebuilt from empty and filled only after sorting, so the tags follow the sorted
            // order.
            letterTag = new ArrayList<String>(items.size());
            Collections.sort(items, new PinyinComparator());

            for (Serial serial : items) {
                try {
                    String name = StringUtil.getFirstPinYin(serial.getName());
                    String letter = name.substring(0, 1);
                    // Adds a letter only the first time it appears. For example, sorted names
                    // starting B, B, C yield ["B", null, "C"]. A failed pinyin lookup also adds
                    // null, so the sizes of both lists stay equal.
                    if (letterTag.contains(letter)) {
                        letterTag.add(null);
                    } else {
                        letterTag.add(letter);
                    }
                } catch (Exception e) {
                    XLog.d("车型名称转拼音失败" + e.getMessage());
                    letterTag.add(null);
                }
            }
        }
    }


    /**
     * 按首字母排序
     */
    public class PinyinComparator implements Comparator<Serial> {
        @Override
        public int compare(Serial lhs, Serial rhs) {
            int res = -1;
            try {
                String lhsLetter = StringUtil.getFirstPinYin(lhs.getName());
                String rhsLetter = StringUtil.getFirstPinYin(rhs.getName());
                // Equal letters compare as 0. "#" sorts before every other letter and "@" after
                // every other letter; all remaining letters use plain string order.
                if (lhsLetter.equals(rhsLetter)) {
                    res = 0;
                } else if (lhsLetter.equals("@") || rhsLetter.equals("#")) {
                    res = 1;
                } else if (lhsLetter.equals("#") || rhsLetter.equals("@")) {
                    res = -1;
                } else {
                    res = lhsLetter.compareTo(rhsLetter);
                }
            } catch (Exception e) {
            }
            return res;
        }
    }

    /**
     * Finds the Items position from the letter tag list
     */
    public int getPositionForSection(String section) {
        // Returns the index of the first tag equal to section, which is the head of that letter
        // group, or -1 when no group matches.
        if (letterTag != null && letterTag.size() > 0) {
            for (int i = 0; i < letterTag.size(); i++) {
                if (section.equals(letterTag.get(i))) {
                    return i;
                }
            }
        }
        return -1;
    }

    static class Holder extends ViewHolder {

        public TextView textViewLetter;
        public TextView textViewSerial;
        public ImageView imageViewIcon;

        public Holder(View itemView) {
            super(itemView);
            textViewLetter = (TextView) itemView.findViewById(R.id.text_view_serial_list_item_letter);
            textViewSerial = (TextView) itemView.findViewById(R.id.text_view_serial_list_item_serial);
            imageViewIcon = (ImageView) itemView.findViewById(R.id.image_view_serial_list_item_icon);
        }
    }
}
