/*
 * Shows car brands sorted by the pinyin of their names, each row holding an icon loaded by
 * Picasso. letterTag runs parallel to items and holds a letter only at the first brand of each
 * initial. It drives the row letter headers and getPositionForSection. Both the constructor and
 * refreshList call sortLetter, so the tags line up with the reordered items.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obrotec.sa.dao.Brand;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.XLog;

import com.example.myphone.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BrandListAdapter extends HolderAdapter<Brand, BrandListAdapter.Holder> {
	/**
	 * After sortLetter this list has one entry per item in item order. When items are null or
	 * empty, sortLetter leaves it as it was.
	 */
	protected List<String> letterTag = new ArrayList<String>();

	public BrandListAdapter(Context context, List<Brand> items) {
		super(context, items);
		// 设置排序的项
		sortLetter();
	}

	@Override
	public void refreshList(List<Brand> items) {
		super.refreshList(items);
		// 设置排序的项
		sortLetter();
	}

	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
			return new Holder(inflater.inflate(R.layout.brand_list_item, null));
	}

    @Override
    protected void onBindViewHolder(Holder holder, int position) {
        Brand item = getItem(position);

        // Assumes letterTag holds an entry for every position, which sortLetter provides by adding
        // exactly one per brand.
        if (letterTag.get(position) != null) {
            holder.textViewLetter.setText(letterTag.get(position));
            holder.textViewLetter.setVisibility(View.VISIBLE);
        } else {
            holder.textViewLetter.setVisibility(View.GONE);
        }

        holder.textViewBrand.setText(item.getName());

        // The placeholder shows until the icon loads.
        Picasso.with(context).load(item.getIcon())
        .placeholder(R.drawable.common_brand_image).into(
        holder.imageViewIcon);
    }

    /**
     * 设置排序的项 按拼音排序
     */
    private void sortLetter() {
        // Sorts items in place, then tags each brand with its initial the first time that initial
        // appears and null after. For example, names whose pinyin starts with A, A, B give the
        // tags "A", null, "B". A failed conversion also adds null, so the list stays aligned.
        if (items != null && items.size() > 0) {
            letterTag = new ArrayList<String>(items.size());

            Collections.sort(items, new PinyinComparator());

            for (Brand item : items) {
                try {
                    String first = StringUtil.getFirstPinYin(item.getName())
                            .substring(0, 1);
                    if (letterTag.contains(first)) {
                        letterTag.add(null);
                    } else {
                        letterTag.add(first);
                    }
                } catch (Exception e) {
                    XLog.d("品牌名称转拼音失败：" + e.getMessage());
                    letterTag.add(null);
                }
            }
        }
    }

	/**
	 * 按品牌名称的拼音首字母比较
	 */
	public class PinyinComparator implements Comparator<Brand> {
		@Override
		public int compare(Brand o1, Brand o2) {
			// Equal pinyin gives 0. A "@" value sorts after the others and a "#" value sorts
			// before them. Any other pair falls back to String.compareTo. A conversion failure
			// returns -1 for the pair.
			int flag = -1;
			String str1;
			String str2;

			try {
				str1 = StringUtil.getFirstPinYin(o1.getName());
				str2 = StringUtil.getFirstPinYin(o2.getName());
			} catch (Exception e) {
				return flag;
			}

			if (str1.equals(str2)) {
				flag = 0;
			} else if (str1.equals("@")) {
				flag = 1;
			} else if (str2.equals("#")) {
				flag = 1;
			} else {
				if (str1.equals("#")) {
					flag = -1;
				} else if (str2.equals("@")) {
					flag = -1;
				} else {
					flag = str1.compareTo(str2);
				}
			}

			return flag;
		}
	}

	/**
	 * 根据首字母获取其第一次出现的位置
	 */
	public int getPositionForSection(String str) {
		// Returns the first index whose tag equals str, or -1 when none matches or letterTag is
		// empty. str must be non-null.
		if (letterTag != null && letterTag.size() > 0) {
			for (int i = 0; i < letterTag.size(); i++) {
				if (str.equals(letterTag.get(i))) {
					return i;
				}
			}
		}
		return -1;
	}

	static class Holder extends ViewHolder {
		public TextView textViewLetter;
		public TextView textViewBrand;
		public ImageView imageViewIcon;

		public Holder(View view) {
			super(view);
			textViewLetter = (TextView) view
					.findViewById(R.id.text_view_brand_list_item_letter);
			textViewBrand = (TextView) view
					.findViewById(R.id.text_view_brand_list_item_brand);
			imageViewIcon = (ImageView) view
					.findViewById(R.id.image_view_brand_list_item_icon);
		}
	}
}
