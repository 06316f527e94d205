// Stand-in for the outside XListView widget: a ListView with pull-down refresh and a "load more" footer.
package com.daldeto.benkeinfosys.external.XListView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daldeto.benkeinfosys.R;

/**
 * Adds no header row, so the positions an OnItemClickListener gets are the adapter's own; the
 * refresh hint is drawn in the list's top padding instead. The footer is not selectable, so it is
 * never handed to the OnItemClickListener.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;

	private View footerView;
	private View footerProgressBar;
	private TextView footerHintTextView;
	private boolean footerAdded;
	private boolean pullLoading;
	private boolean pullRefreshing;
	private String refreshTime;

	// Pull distance (px) past which letting go refreshes or loads more.
	private int threshold;
	private int topPadding;
	private float downY;
	private boolean pullFromTop;
	private boolean pullFromBottom;
	private boolean ready;
	private Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		threshold = (int) (60 * density);
		topPadding = getPaddingTop();
		hintPaint.setTextSize(14 * density);
		hintPaint.setColor(0xFF808080);
		hintPaint.setTextAlign(Paint.Align.CENTER);

		footerView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		footerProgressBar = footerView.findViewById(R.id.xlistview_footer_progressbar);
		footerHintTextView = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows or removes the "load more" footer.
	 */
	public void setPullLoadEnable(boolean enable) {
		// Disabling removes the footer row, so getCount drops by one, unlike XListView, which
		// keeps the footer and only hides it. Enabling also leaves a load in progress as it is,
		// where XListView resets it to not loading.
		if (enable && !footerAdded) {
			addFooterView(footerView, null, false);
			footerAdded = true;
		} else if (!enable && footerAdded) {
			removeFooterView(footerView);
			footerAdded = false;
		}
	}

	public void stopRefresh() {
		pullRefreshing = false;
		setHintHeight(0);
	}

	public void stopLoadMore() {
		pullLoading = false;
		footerProgressBar.setVisibility(View.GONE);
		footerHintTextView.setVisibility(View.VISIBLE);
		footerHintTextView.setText(R.string.xlistview_footer_hint_normal);
	}

	public void setRefreshTime(String time) {
		refreshTime = time;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pullFromTop = !pullRefreshing && getFirstVisiblePosition() == 0
					&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
			pullFromBottom = footerAdded && !pullLoading && getLastVisiblePosition() == getCount() - 1;
			ready = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			if (pullFromTop && dy > 0) {
				// Half the finger's way, up to the threshold.
				int pulled = (int) (dy / 2);
				ready = pulled >= threshold;
				setHintHeight(Math.min(pulled, threshold));
			} else if (pullFromBottom && dy < 0) {
				ready = -dy / 2 >= threshold;
				footerHintTextView.setText(ready ? R.string.xlistview_footer_hint_ready
						: R.string.xlistview_footer_hint_normal);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean up = ev.getAction() == MotionEvent.ACTION_UP;
			if (pullFromTop) {
				if (up && ready) {
					pullRefreshing = true;
					invalidate();
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setHintHeight(0);
				}
			} else if (pullFromBottom) {
				if (up && ready) {
					startLoadMore();
				} else {
					footerHintTextView.setText(R.string.xlistview_footer_hint_normal);
				}
			}
			pullFromTop = false;
			pullFromBottom = false;
			ready = false;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		if (pullLoading) {
			return;
		}
		pullLoading = true;
		footerHintTextView.setVisibility(View.GONE);
		footerProgressBar.setVisibility(View.VISIBLE);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	/**
	 * Opens a band of the given height above the first row, where dispatchDraw writes the hint.
	 */
	private void setHintHeight(int height) {
		setPadding(getPaddingLeft(), topPadding + height, getPaddingRight(), getPaddingBottom());
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int band = getPaddingTop() - topPadding;
		if (band <= 0) {
			return;
		}
		int hint = pullRefreshing ? R.string.xlistview_header_hint_loading
				: ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal;
		float x = getWidth() / 2f;
		float line = hintPaint.getTextSize() * 1.3f;
		float y = topPadding + band / 2f;
		if (refreshTime != null) {
			canvas.drawText(getContext().getString(R.string.xlistview_header_last_time) + refreshTime, x, y + line, hintPaint);
		}
		canvas.drawText(getContext().getString(hint), x, y, hintPaint);
	}
}
