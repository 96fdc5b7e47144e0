/*
 * Text field that shows a clear icon at its right end while it holds text, and empties itself when
 * a tap ends in its rightmost 70 pixels. After every text change it refreshes the icon and tells
 * an optional listener whether the field counts as filled. A separate optional listener hears
 * about taps on the clear zone.
 */
package com.cysatec.kinggrid.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cysatec.kinggrid.R;

public class EditTextWithDel extends AppCompatEditText {
	private Drawable clearIcon;
	private boolean needDel = true;
	private Context context;
	private OnEditTextChangeListener textChangeListener;
	private OnClickDeleteListener deleteListener;

	public EditTextWithDel(Context context) {
		super(context);
		initView(context);
	}

	public EditTextWithDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public EditTextWithDel(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		initView(context);
	}

	public boolean isNeedDel() {
		return needDel;
	}

	public void setNeedDel(boolean needDel) {
		this.needDel = needDel;
	}
	private void initView(Context context) {
		this.context = context;
		clearIcon = this.context.getResources().getDrawable(R.mipmap.ic_fail_mini);
		// setCompoundDrawables draws with the drawable's own bounds, so without this 40 by 40
		// pixel box the icon would not appear.
		clearIcon
				.setBounds(0, 0, 40, 40);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				updateDeleteIcon();
			}
		});
	}

	/**
	 * With deletion on, an empty field hides the icon and reports false, and any text shows it and
	 * reports true. With deletion off the icon is hidden and true is reported even for an empty
	 * field. Runs only from afterTextChanged, so setNeedDel shows its effect at the next edit.
	 */
	private void updateDeleteIcon() {
		if (needDel) {
			if (length() < 1) {
				setCompoundDrawables(null, null, null, null);
				if (textChangeListener!= null) {
					textChangeListener.onEditTextChange(this, false);
				}
			} else {
				setCompoundDrawables(null, null, clearIcon, null);
				if (textChangeListener!= null) {
					textChangeListener.onEditTextChange(this, true);
				}
			}
		} else {
			setCompoundDrawables(null, null, null, null);
			if (textChangeListener!= null) {
				textChangeListener.onEditTextChange(this, true);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The tap zone works only while deletion is on (setNeedDel); it then responds even while
		// the icon is hidden for an empty field.
		if (needDel && clearIcon!= null && event.getAction() == MotionEvent.ACTION_UP) {
			int x = (int) event.getRawX();
			int y = (int) event.getRawY();

			Rect rect = new Rect();
			getGlobalVisibleRect(rect);
			// The tap zone is the full visible height of the rightmost 70 pixels, compared against
			// raw touch coordinates; for example, a visible right edge of 1000 accepts x from 930
			// up to 999.
			rect.left = rect.right - 70;
			if (rect.contains(x, y)) {
				// Clearing fires afterTextChanged, which hides the icon and reports false before
				// onClickDelete runs.
				setText("");
				if (deleteListener != null) {
					deleteListener.onClickDelete();
				}
			}
		}
		// The event is passed on in every case, so normal touch handling still happens.
		return super.onTouchEvent(event);
	}

	public EditTextWithDel.OnEditTextChangeListener getOnEditTextChanageListener() {
		return textChangeListener;
	}

	public void setOnEditTextChanageListener(
			EditTextWithDel.OnEditTextChangeListener onEditTextChanageListener) {
		this.textChangeListener = onEditTextChanageListener;
	}

	public void setOnClickDeleteListener(OnClickDeleteListener listener) {
		deleteListener = listener;
	}

	public interface OnEditTextChangeListener {
		public void onEditTextChange(View v, boolean isChanage);
	}

	public interface OnClickDeleteListener {
		public void onClickDelete();
	}
}
