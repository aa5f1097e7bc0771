/*
 * Base fragment that gives subclasses title bar, loading and load-fail views, a loading dialog and
 * keyboard helpers, bound on first use. Subclasses call initTitleBar, initLoadingView and
 * initLoadFailView with their inflated root view. Views bound through findViewClickable send taps
 * to this fragment's onClick, which passes them to the empty onBackClick, onRightClick and
 * onLoadFailClick hooks for subclasses to override. showState switches between the loading and
 * load-fail layouts. pageNo, pageSize and updateFlag hold paging state for subclasses' list
 * requests.
 */
package com.lorrera.bluecollar.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.basic.tools.basic.BasicFragment;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.back.BackPressListener;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.widget.CommonHintDialog;
import com.lorrera.bluecollar.widget.LoadingDialog;

public class BaseFragment extends BasicFragment implements BackPressListener{



	private LoadingDialog loadingDialog;
	protected View titleBottomLine;
	private RelativeLayout loadFailLayout, loadingLayout, titleLayout;
	private TextView loadFailText, titleText, rightText, loadingText;
	private ImageView loadingImage, backButton;


	private InputMethodManager inputMethodManager = null;
    /**
     * Paging state shared with subclasses; pageNo is 1-based and updateFlag starts empty.
     */
    public int pageSize = 10;
    public int pageNo = 1;
    public String updateFlag = "";




	/**
	 * The cast is unchecked: the caller's target type must match the view found under the id, or a
	 * ClassCastException appears where the result is used.
	 */
	protected <T extends View> T findView(View view, int id) {
		return (T) view.findViewById(id);
	}

	/**
	 * Binds only once, because loadingLayout serves as the already-bound flag and later calls do
	 * nothing. Both this and initLoadFailView must have run before showStateWithIcon changes
	 * anything.
	 */
	protected void initLoadingView(View parentView) {
		try {
			if (loadingLayout == null) {
				loadingLayout = (RelativeLayout) findView(parentView, R.id.rl_loadingProgress);
				loadingImage = (ImageView) findView(parentView, R.id.iv_loadingProgress);
				loadingText = (TextView) findView(parentView, R.id.tv_loadingText);
			}
		} catch (Exception e) {
			AppLog.logException(e.getLocalizedMessage());
		}
	}

	/**
	 * titleLayout is assigned first and serves as the bound flag, so a repeated call is skipped.
	 * Any exception, such as a missing view making setVisibility throw, is logged and the
	 * remaining bindings are not made.
	 */
	public void initTitleBar(View parentView) {
		try {
			if (titleLayout == null) {
				titleLayout = (RelativeLayout) findView(parentView, R.id.rl_title);
				titleText = (TextView) findView(parentView, R.id.tv_titleBarName);
				rightText = (TextView) findViewClickable(parentView, R.id.tv_titleBarRight, true);
				backButton = (ImageView) findViewClickable(parentView, R.id.iv_back, true);
				rightText.setVisibility(View.GONE);
				titleBottomLine = findView(parentView,R.id.view_titleBottomLine);
				titleBottomLine.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			AppLog.logException(e.getLocalizedMessage());
		}
	}

	public void showStateWithEmpty(int state) {
		showState(state, "");
	}
	

	/**
	 * Registers this fragment as the click listener so taps reach onClick below. Returns null if
	 * the lookup throws, and otherwise the found view, which may itself be null.
	 */
	protected <T extends View> T findViewClickable(View parentView, int id, boolean clickable) {
		View view = null;
		try {
			view = findView(parentView, id);
			if (clickable && view != null)
				view.setOnClickListener(this);
		} catch (Exception e) {
			AppLog.logException(e.getLocalizedMessage());
			return null;
		}
		return (T) view;
	}

	@Override
	public void onBackPressed() {}


	/**
	 * The message is used only when the dialog is created; while a dialog is held, later calls
	 * re-show it with its first message. dismissLoadingDialog drops the instance, so the next call
	 * builds a new dialog.
	 */
	protected void showLoadingDialog(String msg) {
		if (null == loadingDialog) {
			loadingDialog = new LoadingDialog(getActivity(), msg);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.show();
		} else {
			loadingDialog.show();
		}
	}
	protected void initLoadFailView(View parentView) {
		try {
			if (loadFailText == null) {
				loadFailText = (TextView) findView(parentView, R.id.tv_LoadingFail);
				loadFailLayout = (RelativeLayout) findView(parentView, R.id.rl_LoadingFail);
				loadFailText.setOnClickListener(this);
			}
		} catch (Exception e) {
			AppLog.logException(e.getLocalizedMessage());
		}
	}

	protected void onLoadFailClick() {}

	protected void setBackVisible(boolean isShow) {
		if (backButton != null)
			backButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	protected void showDefaultLoading() {
		showLoadingDialog("");
	}


	public void showTipDialog(String tips) {
		final Dialog dialog = new CommonHintDialog(getActivity(),tips,true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	protected void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}



	/**
	 * The image's drawable must be an AnimationDrawable, since it is cast without a check.
	 */
	protected void toggleAnimation(ImageView loadingImage, boolean isShow) {
		if (loadingImage != null) {
			AnimationDrawable loadingDrawable = (AnimationDrawable) loadingImage.getDrawable();
			if (loadingDrawable != null) {
				if (isShow)
					loadingDrawable.start();
				else
					loadingDrawable.stop();
			}
		}
	}

	protected void onBackClick() {}

	protected void setTitleText(String text) {
		if (titleText != null)
			titleText.setText(text);
	}

	protected void onRightClick() {}

	protected void setRightVisible(boolean isShow) {
		if (rightText != null)
			rightText.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}



	/**
	 * Passes the three ids bound by initTitleBar and initLoadFailView to the overridable hooks;
	 * any other id is ignored here.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_back:
			onBackClick();
			break;
		case R.id.tv_titleBarRight:
			onRightClick();
			break;
			case R.id.tv_LoadingFail:
				onLoadFailClick();
				break;
			default:
				break;
			}
		}

	protected void showState(int state, String tips) {
		showStateWithIcon(state, tips, -1);
	}
	// state 2311 shows the loading view, 2313 the load-fail view
	protected void showStateWithIcon(int state, String tips, int resId) {
			// Nothing happens unless both the loading and load-fail layouts are bound. Any state
			// other than 2311 or 2313, for example 2312, hides both layouts and stops the
			// animation.
			try {
				if (loadingLayout != null && loadFailLayout != null) {
					loadingLayout.setVisibility((state == 2311) ? View.VISIBLE : View.GONE);
					toggleAnimation(loadingImage, state == 2311);
					loadFailLayout.setVisibility((state == 2313) ? View.VISIBLE : View.GONE);
					// The same tips go to both texts; when tips is empty, each text falls back to
					// its own default.
					loadFailText.setText(TextUtils.isEmpty(tips) ? "暂无数据" : tips);
					loadingText.setText(TextUtils.isEmpty(tips)?"努力加载中":tips);
					// -1, which showState always passes, leaves the load-fail text's current top
					// drawable in place.
					if (resId != -1) {
						loadFailText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, resId, 0, 0);
					}
				}
			} catch (Exception e) {
				AppLog.logException(e.getLocalizedMessage());
			}
	}
	protected void dismissPopup(PopupWindow window) {
		if (window != null && window.isShowing()) {
			window.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	protected void hideKeyboard() {
		// The input method manager is fetched on every call. Hiding uses the decor view's window
		// token, not a particular focused view.
		inputMethodManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
		}
	}
}
