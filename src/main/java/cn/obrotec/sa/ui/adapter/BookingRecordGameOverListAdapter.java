/*
 * Shows finished booking-record entries as rows holding a title and a "共N个" count. The constructor
 * stores a flag alongside the items. onCreateViewHolder inflates the gameover row layout and
 * onBindViewHolder fills both texts.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obrotec.sa.dto.store.BookStoreRecordDTO;

import com.example.myphone.R;

import java.util.List;

public class BookingRecordGameOverListAdapter extends HolderAdapter<BookStoreRecordDTO, BookingRecordGameOverListAdapter.Holder> {
	private int flag = 0;
	
	public BookingRecordGameOverListAdapter(Context context, List<BookStoreRecordDTO> items, int flag) {
		super(context, items);
		this.flag = flag;
	}

	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
			return new Holder(inflater.inflate(R.layout.book_record_gameover_list_fragment_item, null));
	}

    @Override
    protected void onBindViewHolder(Holder holder, int position) {
        BookStoreRecordDTO item = getItem(position);
    	
        // A zero or negative count shows as "共0个", so count 5 gives "共5个" and -2 gives "共0个". The
        // ternary mixes a String and a number, so append receives an Object.
        StringBuffer sb=new StringBuffer("共");//订单个数
        sb.append(item.getCount()<=0?"0":item.getCount()).append("个");
        holder.textViewCount.setText(sb.toString());
        String title = item.getTitle();
        // A null title is shown as an empty string.
        holder.textViewTitle.setText(title==null ? "" : title);
    }
	
	/**
	 * Caches the title and count views of one row.
	 */
	static class Holder extends ViewHolder {
		public TextView textViewTitle;
		public TextView textViewCount;
		
		public Holder(View view) {
			super(view);
			textViewTitle = (TextView) view.findViewById(R.id.textview_book_record_item_title);
			textViewCount = (TextView) view.findViewById(R.id.textview_book_record_item_count);
		}
	}

}
