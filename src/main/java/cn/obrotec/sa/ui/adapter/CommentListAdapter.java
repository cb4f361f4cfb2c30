/*
 * Binds each contact-history record into one list row: customer name and phone, contact time,
 * description, a nested list of child comments, "bravo" names, phase tags in a grid, a text
 * summary of changes and a grid of photos. HolderAdapter supplies the items, context and inflater.
 * The constructor and refreshList rebuild dateTag so that onBindViewHolder shows the MM.dd header
 * only on the first record of each month-day. Tapping the name area resolves the customer by
 * phone, locally or remotely, and opens the customer screen. Tapping a photo opens the image pager
 * with every photo URL of that record.
 */
package cn.obrotec.sa.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.HistoryImage;
import cn.obrotec.sa.dto.contact.history.HistoryChangeDTO;
import cn.obrotec.sa.dto.contact.history.HistoryPhaseTagDTO;
import cn.obrotec.sa.dto.contact.history.HistoryPhotoDTO;
import cn.obrotec.sa.dto.lead.CommentInfoDTO;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.contact.HistoryImageService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.CustomerInfoNewScreen;
import cn.obrotec.sa.ui.fragment.HistoryFormImagePagerFragment;
import cn.obrotec.sa.ui.view.NoScrollGridView;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class CommentListAdapter extends HolderAdapter<CommentInfoDTO, CommentListAdapter.Holder> {
	/**
	 * Shared by the row date header and initDateTag; both must use this same "MM.dd" pattern or
	 * the dedup keys would not match what is displayed.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");
	private SimpleDateFormat sdfTime = new SimpleDateFormat("MM-dd HH:mm");

	/**
	 * One entry per item, at the same index as its adapter position: the formatted month-day for
	 * the first record with that day, null for later ones or records without a contact time.
	 */
	private List<String> dateTag = new ArrayList<>();

	/**
	 * The two popups and flush are not used here directly; they are handed unchanged to every
	 * CommentChildListAdapter built in onBindViewHolder.
	 */
	private PopupWindow window;
	private CommentChildListAdapter.CommentListView flush;
	private PopupWindow editWindow;
	private CommentListStagesGridAdapter gridAdapter;
	private HistoryStagesGridViewImgAdapter gridAdapterImg;
	/**
	 * Static, so it is shared by all instances; each name tap overwrites it and the remote
	 * callback writes the fetched customer back into it.
	 */
	public static Customer customer;

	/**
	 * initDateTag runs after super(...) because it reads the inherited items field.
	 */
	public CommentListAdapter(Context context, List<CommentInfoDTO> items,
			PopupWindow window, PopupWindow editWindow,
			CommentChildListAdapter.CommentListView flush) {
		super(context, items);
		initDateTag();
		this.window = window;
		this.flush = flush;
		this.editWindow = editWindow;
	}

	/**
	 * dateTag is rebuilt after the list is replaced; otherwise onBindViewHolder would read tags
	 * for the old list by position and could index past its end.
	 */
	@Override
	public void refreshList(List<CommentInfoDTO> list) {
		super.refreshList(list);
		initDateTag();
	}

	@Override
	protected Holder onCreateViewHolder(ViewGroup vg, int viewtype) {
		return new Holder(inflater.inflate(R.layout.comment_list_item, null));
	}

	@Override
	protected void onBindViewHolder(Holder holder, final int position) {
		final CommentInfoDTO item = getItem(position);
		// Names longer than 12 characters keep their first 11 plus "..." and are filled to width
		// 6; shorter names are filled to width 12. Example: a 15-character name is shown as 11
		// characters plus "...".
		if (item.getCustomerName() != null
				&& item.getCustomerName().length() > 12) {
			holder.textViewName.setText(StringUtil.stringFill2(item
					.getCustomerName().substring(0, 11) + "...", 6, "\t", false));
		} else {
			holder.textViewName.setText(StringUtil.stringFill2(
					item.getCustomerName(), 12, "\t", false));
		}
		holder.textViewPhone.setText(StringUtil.stringFill2(
				item.getCustomerPhone(), 6, "\t", false));
		// Null or whitespace-only descriptions hide the view so the row collapses.
		if (item.getDescription() == null
				|| "".equals(item.getDescription().trim())) {
			holder.textViewDescription.setVisibility(View.GONE);
		} else {
			holder.textViewDescription.setVisibility(View.VISIBLE);
			holder.textViewDescription.setText(item.getDescription());
		}

		if (item.getContactOn() != null) {
			holder.textViewHistoryTime.setText(sdfTime.format(item
					.getContactOn()));
		} else {
			holder.textViewHistoryTime.setText("");
		}

		// The date header and its marker show only when dateTag holds a string for this position.
		// Example: contact times on 03.05, 03.05, 03.06 give tags "03.05", null, "03.06", so the
		// second row hides its header. Records with no contact time never show it.
		if (item.getContactOn() != null) {
			if (dateTag.get(position) != null) {
				holder.textViewDate.setText(sdf.format(item.getContactOn()));
				holder.textViewDate.setVisibility(View.VISIBLE);
				holder.imageViewTriggle.setVisibility(View.VISIBLE);
			} else {
				holder.textViewDate.setVisibility(View.INVISIBLE);
				holder.imageViewTriggle.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.textViewDate.setVisibility(View.INVISIBLE);
			holder.imageViewTriggle.setVisibility(View.INVISIBLE);
		}

		// A ListView nested in a list row does not size itself, so its height is set by hand: each
		// child view is measured unconstrained, heights are summed with 1 extra pixel each, and
		// divider height times (count - 1) is added. Example: 3 children of 40 px with a 2 px
		// divider give 3*41 + 2*2 = 127.
		if (item.getComment() != null && item.getComment().size() > 0) {
			CommentChildListAdapter listAdapter = new CommentChildListAdapter(
					context, item.getComment(), window, editWindow, flush,
					item.getHistoryId());
			holder.listViewChild.setAdapter(listAdapter);
			int totalHeight = 0;
			for (int i = 0; i < holder.listViewChild.getCount(); i++) {
				View listItem = listAdapter
						.getView(i, null, holder.listViewChild);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight() + 1;
			}
			ViewGroup.LayoutParams params = holder.listViewChild
					.getLayoutParams();
			params.height = totalHeight
					+ (holder.listViewChild.getDividerHeight() * (listAdapter
							.getCount() - 1));
			XLog.d("XXXXXXXXXXXXXXXXXXXXXXXXX " + params.height);
			holder.listViewChild.setLayoutParams(params);
		} else {
			// With no child comments the list height is forced to 0 and its adapter cleared, so a
			// recycled row shows nothing from an earlier record.
			int totalHeight = 0;
			ViewGroup.LayoutParams params = holder.listViewChild
					.getLayoutParams();
			params.height = totalHeight;
			holder.listViewChild.setLayoutParams(params);
			holder.listViewChild.setAdapter(null);
		}

		// Bravo names are joined with commas, e.g. {"A","B"} gives "A,B"; with none, both the
		// names and their label are hidden.
		if (item.getBravo() != null && item.getBravo().length > 0) {
			String bravo = "";
			for (int i = 0; i < item.getBravo().length; i++) {
				if (i != 0) {
					bravo += ",";
				}
				bravo += item.getBravo()[i];
			}
			holder.textViewBravo.setText(bravo);
			holder.textViewBravo.setVisibility(View.VISIBLE);
			holder.textViewBravoComment.setVisibility(View.VISIBLE);
		} else {
			holder.textViewBravo.setVisibility(View.GONE);
			holder.textViewBravoComment.setVisibility(View.GONE);
		}

		// 阶段Tag
		holder.linearLayoutTag.setVisibility(View.GONE);
		// The tag area was hidden just above and is reshown only when the phase carries tags; the
		// phase row itself shows whenever a phase tag object exists.
		if (item.getPhaseTag() != null) {
			holder.tableRowPhase.setVisibility(View.VISIBLE);
			HistoryPhaseTagDTO hpd = item.getPhaseTag();
			String phase = hpd.getPhase();
			holder.textViewPhaseTag.setText(phase);
			if (hpd.getTag() != null && hpd.getTag().length > 0) {
				List<String> params = Arrays.asList(hpd.getTag()); // 标签List内容
				if (params != null) {
					holder.linearLayoutTag.setVisibility(View.VISIBLE);
					if (params.size() > 0) {
						holder.gridViewStages.setVisibility(View.VISIBLE);
						gridAdapter = new CommentListStagesGridAdapter(context,
								params);
						holder.gridViewStages.setAdapter(gridAdapter);
						// 按每行3个标签计算网格高度
						BigDecimal SIZE = new BigDecimal(params.size());
						BigDecimal ROW = new BigDecimal(3);
						BigDecimal result = SIZE.divide(ROW, 0);
						int i = result.intValue();
						if (params.size() > 3) {
							i = i + (params.size() % 3);
						}

						// The grid height is computed the same way as the child list: only the
						// first item of each row of three (j % 3 == 0) adds its measured height
						// plus 15 px. Example: 7 tags of 30 px each count j = 0, 3, 6, giving 3 *
						// 45 = 135.
						int totalHeight2 = 0;
						for (int j = 0; j < holder.gridViewStages.getCount(); j++) {
							View listItem = gridAdapter.getView(j, null,
									holder.gridViewStages);
							listItem.measure(0, 0);
							if ((j % 3 == 0)) {
								totalHeight2 += listItem.getMeasuredHeight()
										+ 12 + 3;
							}
						}
						// Fresh LinearLayout params replace the grid's own params so the computed
						// height takes effect with zero margins.
						LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						tvParams.setMargins(0, 0, 0, 0);
						tvParams.height = totalHeight2;
						holder.gridViewStages.setLayoutParams(tvParams);
					}
				} else {
					holder.linearLayoutTag.setVisibility(View.GONE);
				}
			}
		} else {
			holder.tableRowPhase.setVisibility(View.GONE);
		}
		holder.relativeLayoutNames.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The phone number is the lookup key, first in local storage.
				customer = CustomerService.getInstance().getByPhone(
						item.getCustomerPhone(), null);// by phone

				// Not found locally, so the customer is fetched remotely, saved locally, then
				// opened. If the response or its data is null, nothing is shown.
				if (customer == null) {
					CustomerRemoteService.getInstance().query(
							item.getCustomerPhone(),
							new AsyncCallBack<Response<CustomerDTO>>() {
								@Override
								public void onSuccess(Response<CustomerDTO> response) {
									super.onSuccess(response);
									if (response != null && response.getData() != null) {
										customer = response.getData().toCustomer();
										CustomerService.getInstance().save(customer);
										if (customer != null) {
											Intent intent = new Intent(context, CustomerInfoNewScreen.class);
											intent.putExtra("key_customer_id",customer.getId());
											context.startActivity(intent);
										} else {
											UIUtil.toastLong("获取客户信息失败");
										}
									}
								}
								@Override
								public void onFailure(Throwable t, int errorNo,
													  String strMsg) {
									super.onFailure(t, errorNo, strMsg);
									// Network or server failure only shows a toast; no screen is
									// opened.
									UIUtil.toastLong("获取客户信息失败!");
								}
							});
				} else {
					// The customer screen receives only the id, under "key_customer_id".
					Intent intent = new Intent(context, CustomerInfoNewScreen.class);
					intent.putExtra("key_customer_id",customer.getId());
					context.startActivity(intent);
				}
			}
		});

		// 模块变化
		
		String changes = "";
			// Builds the change summary. Parts are separated by newlines and each ends with six
			// spaces. Willing level uses its first two entries as "old→new"; the car-type arrays
			// use their last entry.
			HistoryChangeDTO hcd = item.getChanges();
			if (hcd != null) {
				if (hcd.getWillingLevel() != null && hcd.getWillingLevel().length > 1) {
					try {
						String[] willingLevels = hcd.getWillingLevel();
						changes += willingLevels[0] + "→" + willingLevels[1]
								+ "      ";
					} catch (Exception e) {
					}
				}
				if (hcd.getDrovenCarType() != null && hcd.getDrovenCarType().length > 0) {
					try {
						String[] carTyps = hcd.getDrovenCarType();
						if (!"".equals(changes)) {
							changes += "\n";
						}
						changes += "试驾车型:" + carTyps[carTyps.length - 1]+ "      ";
					} catch (Exception e) {
					}
				}
				// A lose remark, when present, is appended in parentheses after the reason.
				if (hcd.getLoseReason() != null && !"".equals(hcd.getLoseReason())) {
					if (!"".equals(changes)) {
						changes += "\n";
					}
					if (hcd.getLoseRemark() != null && !"".equals(hcd.getLoseRemark())) {
						changes += "战败原因:" + hcd.getLoseReason() + "(" + hcd.getLoseRemark()
								+ ")" + "      ";
					} else {
						changes += "战败原因:" + hcd.getLoseReason() + "      ";
					}
				}
				if (hcd.getDealCarType() != null && hcd.getDealCarType().length > 0) {
					try {
						String[] carTyps = hcd.getDealCarType();
						if (!"".equals(changes)) {
							changes += "\n";
						}
						changes += "成交车型:" + carTyps[carTyps.length - 1]
								+ "      ";
					} catch (Exception e) {
					}
				}
				// An order replaces everything built so far with the order summary: deposit,
				// booked car type and scheduled delivery date.
				if (hcd.getIsOrder() != null && hcd.getIsOrder() != false) {
					changes = "";
					// "##0" prints the deposit with no decimals, e.g. 2000.0 becomes "2000"; a
					// negative deposit is left out.
					if (hcd.getDeposit() != null && hcd.getDeposit() >= 0) {
						if (!"".equals(changes)) {
							changes += "\n";
						}
						changes += "订金:"
								+ new DecimalFormat("##0")
										.format(hcd.getDeposit()) + "元"
								+ "      ";
					}
					// Only null is checked here, so an empty array throws on index -1; the catch
					// logs it and skips the booked car type.
					if (hcd.getDealCarType() != null) {
						try {
							String[] carTyps = hcd.getDealCarType();
							String carTyp = carTyps[carTyps.length - 1];
							if (!"".equals(changes)) {
								changes += "\n";
							}
							changes += "预订车型:"
									+ carTyp + "      ";
						} catch (Exception e) {
							 XLog.d("预订车型解析失败" + e.getMessage());
						}
					}
					if (hcd.getScheduleDeliveryOn() != null) {
						if (!"".equals(changes)) {
							changes += "\n";
						}
						changes += "预计交车:"
								+ Constants.SDF_YMD.format(
										(hcd.getScheduleDeliveryOn())) + "      ";
					}
				}
			}

		// With no changes the whole row is hidden rather than showing an empty text.
		if (changes.equals("")) {
			holder.tableRowChanges.setVisibility(View.GONE);
		} else {
			holder.tableRowChanges.setVisibility(View.VISIBLE);
			holder.textViewChanges.setText(changes);
		}

		// 图片
		String[] urls = null;
		// Each photo contributes its full-size address when present, else its name. The values are
		// joined with commas and split back into an array. Example: photos named p1 and p2 with no
		// full-size addresses give {"p1", "p2"}.
		if (item.getPhoto() != null && item.getPhoto().size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < item.getPhoto().size(); i++) {
				HistoryPhotoDTO hpd = item.getPhoto().get(i);
				String image;
				// 优先显示原图，若没有获取原图地址时才显示略缩图
				if (hpd.getBig() == null) {
					image = hpd.getName();
				} else {
					image = hpd.getBig();
				}
				sb.append(image + ",");
			}
			// Drops the trailing comma left by the loop so the split yields no empty last entry.
			String str = sb.substring(0, sb.length() - 1);
			urls = str.split(",");
		} else {
			holder.tableRowImages.setVisibility(View.GONE);
		}

		if (urls != null) {
			for (int i = 0; i < urls.length; i++) {
				// Entries without "http" are looked up as locally stored images by name and
				// replaced with their stored URI; entries with no stored image stay as the plain
				// name.
				if (urls[i].indexOf("http") == -1) {
					HistoryImage hi = HistoryImageService.getInstance().getByName(
							urls[i]);
					if (hi != null) {
						hi.getUri();
					}
					if (hi != null) {
						urls[i] = hi.getUri();
					}
				}
			}
			// A final copy is needed for the anonymous click listener; it shares the array already
			// resolved above.
			final String[] finalUrls = urls;
			holder.tableRowImages.setVisibility(View.VISIBLE);
			holder.gridViewImages.setVisibility(View.VISIBLE);
			gridAdapterImg = new HistoryStagesGridViewImgAdapter(urls, context,
					false);
			holder.gridViewImages.setAdapter(gridAdapterImg);
			holder.gridViewImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					imageBrower(position, finalUrls);
				}
			});
		}
	}

	/**
	 * Opens the pager with the full URL array and the tapped index, under the "image_urls" and
	 * "image_index" extras.
	 */
	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(context, HistoryFormImagePagerFragment.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}

	/**
	 * A fresh list is created each time, so entries from a previous list never carry over. The
	 * contains check scans all earlier entries, so repeats of a month-day are tagged null even if
	 * not adjacent. An empty or null items list leaves dateTag empty.
	 */
	private void initDateTag() {
		dateTag = new ArrayList<>();
		if (items != null && items.size() > 0) {
			for (CommentInfoDTO commentInfoDTO : items) {
				if (commentInfoDTO.getContactOn() != null) {
					String date = sdf.format(commentInfoDTO.getContactOn());
					if (dateTag.contains(date)) {
						dateTag.add(null);
					} else {
						dateTag.add(date);
					}
				} else {
					dateTag.add(null);
				}
			}
		}
	}


	/**
	 * Looks up every row view once at creation, so binding only sets content and visibility.
	 */
	class Holder extends ViewHolder {
		public TextView textViewDate;
		public TextView textViewName;
		public ImageView imageViewTriggle;
		public TextView textViewPhone;
		public TextView textViewHistoryTime;
		public TextView textViewDescription;
		public TextView textViewBravo;
		public ListView listViewChild;

		public TextView textViewPhaseTag;
		public GridView gridViewStages;
		public NoScrollGridView gridViewImages;
		public TableRow tableRowPhase;
		public LinearLayout linearLayoutTag;

		public TableRow tableRowChanges;
		public TextView textViewChanges;

		public TableRow tableRowImages;

		public LinearLayout relativeLayoutNames;
		public TextView textViewBravoComment;

		public Holder(View view) {
			super(view);

			textViewDate = (TextView) view
					.findViewById(R.id.text_view_comment_list_item_date);
			textViewName = (TextView) view
					.findViewById(R.id.text_view_comment_list_item_name);
			imageViewTriggle = (ImageView) view
					.findViewById(R.id.text_view_comment_list_item_triggle);
			textViewPhone = (TextView) view
					.findViewById(R.id.text_view_comment_list_item_phone);
			textViewHistoryTime = (TextView) view
					.findViewById(R.id.text_view_comment_list_item_history_time);
			textViewDescription = (TextView) view
					.findViewById(R.id.text_view_comment_list_item_description);
			textViewBravo = (TextView) view
					.findViewById(R.id.text_view_comment_list_item_bravo);
			listViewChild = (ListView) view
					.findViewById(R.id.list_view_comment_list_item_child);

			textViewPhaseTag = (TextView) view
					.findViewById(R.id.text_view_comment_list_item_phase_tag);
			gridViewStages = (GridView) view
					.findViewById(R.id.grid_view_comment_list_item_stages_list);
			gridViewImages = (NoScrollGridView) view
					.findViewById(R.id.grid_View_comment_list_item_img);
			tableRowPhase = (TableRow) view
					.findViewById(R.id.table_row_comment_list_item_phase);
			linearLayoutTag = (LinearLayout) view
					.findViewById(R.id.linear_layout_comment_list_item_tag);

			tableRowChanges = (TableRow) view
					.findViewById(R.id.table_row_comment_list_item_changes);
			textViewChanges = (TextView) view
					.findViewById(R.id.text_view_comment_list_item_changes);

			tableRowImages = (TableRow) view
					.findViewById(R.id.table_row_comment_list_item_tab_img);

			relativeLayoutNames = (LinearLayout) view
					.findViewById(R.id.relative_layout_comment_list_item_name);
			textViewBravoComment = (TextView) view
					.findViewById(R.id.text_view_comment_list_item_bravo_comment);
		}
	}

	/**
	 * Shows each phase tag as a checked checkbox styled by a selector background with a
	 * transparent button, so the tags display as chips. Every getView call appends the returned
	 * checkbox to checkBoxList, including calls made only to measure the grid.
	 */
	public class CommentListStagesGridAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		private List<CheckBox> checkBoxList = new ArrayList<>();

		private List<String> stagesCheckBoxList = new ArrayList<>();

		String stages = "";

		public CommentListStagesGridAdapter(Context context,
				List<String> stagesCheckBoxList) {
			this.mContext = context;
			this.stagesCheckBoxList = stagesCheckBoxList;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public List<CheckBox> getCheckBoxList() {
			return this.checkBoxList;
		}

		public int getCount() {
			return this.stagesCheckBoxList.size();
		}

		public Object getItem(int position) {
			return this.stagesCheckBoxList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			HistoryListStagesGridHolder holder;
			// Reuses a recycled row through its tag holder and inflates a new one only when none
			// is given.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.history_stages_container_item, null);
				holder = new HistoryListStagesGridHolder();
				holder.checkBox = ((CheckBox) convertView
						.findViewById(R.id.check_box_history_stage_grid_item));
				convertView.setTag(holder);
			} else {
				holder = (HistoryListStagesGridHolder) convertView.getTag();
			}

			holder.checkBox.setPadding(4, 4, 4, 4);
			holder.checkBox
					.setBackgroundResource(R.drawable.history_stages_checkbox_selector);
			holder.checkBox
					.setButtonDrawable(android.R.color.transparent);
			String info = this.stagesCheckBoxList.get(position);
			if (info != null) {
				holder.checkBox.setText(info);
			}
			// Every tag is shown checked; nothing here reacts to a change of state.
			holder.checkBox.setChecked(true);
			this.checkBoxList.add(holder.checkBox);

			return convertView;
		}

		private class HistoryListStagesGridHolder {

			public CheckBox checkBox;

			private HistoryListStagesGridHolder() {
			}
		}
	}
}
