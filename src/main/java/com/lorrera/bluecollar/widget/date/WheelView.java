/*
 * Draws a vertical picker of adapter strings, with the selected item held in the middle band
 * between two lines, and turns drags and taps into selection changes. onTouchEvent moves
 * currentItem one row at a time through setCurrentItem. That method clamps the index and notifies
 * every registered OnWheelChangedListener. Meanwhile offset holds the sub-row drag shift, which
 * onDraw adds to each row's position. A row is twice textSize high, and the default measured
 * height fits five rows.
 */
package com.lorrera.bluecollar.widget.date;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：中间一行为选中项，上下拖动换项，点击上下行直接选中该行
 */
public class WheelView extends View {

	/**
	 * 滚轮数据
	 */
	public interface WheelAdapter {
		String getItem(int index);

		int getItemsCount();

		/**
		 * 每项最多显示的字数，-1 不限
		 */
		int getMaximumLength();
	}

	private static final int VISIBLE_ITEMS = 5;

	/**
	 * 文字大小(px)
	 */
	public int textSize;
	private WheelAdapter adapter;
	private int currentItem = 0;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * offset stays within half a row either way; lastY is the previous event's y, and downY is the
	 * press point used to tell a tap from a drag.
	 */
	private float lastY, downY, offset;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With density 2 this gives 36 px text and 72 px rows.
		textSize = (int) (18 * context.getResources().getDisplayMetrics().density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// Clamps without notifying listeners; with an empty or null adapter the index becomes 0.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		offset = 0;
		invalidate();
	}

	/**
	 * 超出范围的索引取最近的一项；选中项变化时通知监听
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemHeight() {
		return textSize * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		paint.setColor(0xFFDDDDDD);
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
		if (adapter == null) {
			return;
		}
		paint.setTextSize(textSize);
		// With five visible rows half is 3, so seven rows (-3 to 3) are drawn; the outer pair
		// fills the edges while a drag shifts everything by up to half a row.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			String text = adapter.getItem(index);
			int maxLength = adapter.getMaximumLength();
			// Keeps maxLength - 1 characters plus an ellipsis, so the shown text is exactly
			// maxLength long.
			if (maxLength > 0 && text.length() > maxLength) {
				text = text.substring(0, maxLength - 1) + "…";
			}
			paint.setColor(i == 0 ? 0xFF222222 : 0xFF999999);
			// Subtracting half of descent plus ascent centres the glyphs on the row's middle
			// rather than on the baseline.
			float y = centerY + i * itemHeight + offset - (paint.descent() + paint.ascent()) / 2f;
			canvas.drawText(text, getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		int itemHeight = getItemHeight();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = downY = event.getY();
				if (getParent() != null) {
					// Keeps a scrolling parent from taking the drag away from the wheel.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// 手指下移显示前面的项，上移显示后面的项
				offset += event.getY() - lastY;
				lastY = event.getY();
				// With 72 px rows, offset 40 passes 36, becomes -32, and the previous item is
				// selected; each step notifies the listeners.
				while (offset > itemHeight / 2f && currentItem > 0) {
					offset -= itemHeight;
					setCurrentItem(currentItem - 1);
				}
				while (offset < -itemHeight / 2f && currentItem < adapter.getItemsCount() - 1) {
					offset += itemHeight;
					setCurrentItem(currentItem + 1);
				}
				// At the first or last item the loops stop, so this clamp limits the overscroll to
				// half a row.
				offset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, offset));
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				// A movement under a quarter row counts as a tap, and the tapped row is found from
				// its distance to the centre. With a height of 360 and y of 300, (300 - 180) / 72
				// ≈ 1.67 rounds to 2, two items on. setCurrentItem clamps a tap beyond the ends.
				if (Math.abs(event.getY() - downY) < itemHeight / 4f) {
					// 点击：选中被点的那一行
					setCurrentItem(currentItem + Math.round((event.getY() - getHeight() / 2f) / itemHeight));
					performClick();
				}
				offset = 0;
				invalidate();
				break;
			case MotionEvent.ACTION_CANCEL:
				offset = 0;
				invalidate();
				break;
		}
		return true;
	}
}
