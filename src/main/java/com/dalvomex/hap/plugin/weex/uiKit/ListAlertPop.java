/*
 * Full-window popup with a title, a list of message lines and cancel/ensure buttons, shown at the
 * bottom of the host Activity while that Activity's window is dimmed. The constructor inflates the
 * layout and wires both buttons once. Callers then set the title, messages and listener before
 * calling show(). Either button first dismisses the popup, whose dismiss listener restores full
 * window alpha, and then notifies the listener if one is set.
 */
package com.dalvomex.hap.plugin.weex.uiKit;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 类ListAlertPop.java的实现描述：对提示框的封装
 * 
 */
public class ListAlertPop {
	private TextView tvTitle;
	private MyAdapter adapter;
	private Activity activity;

	private PopupWindow popupWindow;

	public ListAlertPop(final Activity context) {
		activity = context;
		View contentView = LayoutInflater.from(context).inflate(R.layout.list_alert_pop_layout, null);
		adapter = new MyAdapter(context);
		ListView listView = (ListView) contentView.findViewById(R.id.lv);
		Button btCancle = (Button) contentView.findViewById(R.id.btCancle);
		Button btEnsure = (Button) contentView.findViewById(R.id.btEnsure);
		tvTitle = (TextView) contentView.findViewById(R.id.tvAlert);
		listView.setAdapter(adapter);
		popupWindow = new PopupWindow(contentView);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		// Restores alpha on every dismissal, whether it comes from a button or from the window
		// itself.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setBackgroundAlpha(context, 1f);
			}
		});

		btCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				popupWindow.dismiss();
				if (listener != null) {
					listener.onClickCancle();
				}
			}
		});

		btEnsure.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				popupWindow.dismiss();
				if (listener != null) {
					listener.onClickEnsure();
				}
			}
		});

	}

	/**
	 * Shows the popup through VdsAgent.showAtLocation, anchored with Gravity.BOTTOM and zero
	 * offsets on the Activity's decor view. It then sets window alpha to 0.5 until dismissal
	 * restores it to 1.
	 */
	public void show() {
		if (popupWindow != null) {
			View decorView = activity.getWindow().getDecorView();
			VdsAgent.showAtLocation(popupWindow, decorView, Gravity.BOTTOM, 0, 0);
			setBackgroundAlpha(activity, 0.5f);
		}
	}

	/**
	 * The adapter keeps the caller's list itself rather than a copy and refreshes the ListView.
	 */
	public void setMesage(List<String> message) {
		adapter.setMessage(message);
	}

	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	/**
	 * Adapter with one row per string. A null list counts as zero rows, so the ListView asks for
	 * no positions.
	 */
	class MyAdapter extends BaseAdapter {
		private Context context;

		private LayoutInflater inflater;
		private List<String> message = new ArrayList<String>();

		public void setMessage(List<String> message) {
			this.message = message;
			notifyDataSetChanged();
		}

		public MyAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			if(message == null){
				return 0;
			}else {
				return message.size();
			}
		}

		@Override
		public Object getItem(int position) {
			return message.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			ViewHolder holder = null;
			// Recycles row views: a new row inflates the item layout and caches its TextView in a
			// ViewHolder tag, and a recycled row reuses that tag instead of looking the view up
			// again.
			if (view == null) {
				view = inflater.inflate(R.layout.alert_pop_listitem_layout, null);
				holder = new ViewHolder();
				holder.tvMessage = (TextView) view.findViewById(R.id.tvMessage);
				view.setTag(holder);

			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.tvMessage.setText(message.get(position));
			return view;
		}

		class ViewHolder {
			TextView tvMessage;
		}
	}

	/**
	 * Each method is called after the popup has already been dismissed.
	 */
	public interface ClickPopBtnListener {
		public void onClickCancle();

		public void onClickEnsure();
	}

	/**
	 * Holds at most one listener; setting a new one replaces the old.
	 */
	private ClickPopBtnListener listener;

	public void setOnClickPopBtnListener(ClickPopBtnListener listener) {
		this.listener = listener;
	}

	/**
	 * Alpha applies to the whole Activity window, so 0.5 dims everything behind the popup and 1
	 * restores it. The change takes effect only once the attributes are written back.
	 */
	public void setBackgroundAlpha(Activity context, float bgAlpha) {
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		context.getWindow().setAttributes(lp);
	}
}
