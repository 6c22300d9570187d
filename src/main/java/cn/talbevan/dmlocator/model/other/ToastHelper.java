/*
 * Shows short text messages, with the text interpreted as HTML. With an Activity context the
 * toast's view is added straight into the activity's content view and removed by a delayed
 * runnable; with any other context Toast.show is used. The static toast and lastText fields let a
 * repeat of the same text cancel the previous toast before the new one is made.
 */
package cn.talbevan.dmlocator.model.other;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseApplication;
import cn.talbevan.utils.LogOut;
import cn.talbevan.utils.NetworkUtils;

public class ToastHelper {

	private static Toast toast = null;
	private static String lastText = null;

	/**
	 * Substitutes the network_error string resource when no text is given or the network is down,
	 * so an offline user sees that message instead of the caller's text.
	 */
	public static void showNetworkError(String text) {
		if (text == null || !NetworkUtils.isNetworkAvailable()) {
			text = BaseApplication.getInstance().getResources()
					.getString(R.string.network_error);
		}
		show(text);
	}

	/**
	 * Uses the application context, no click listener, gravity 0 (Gravity.NO_GRAVITY, so no
	 * setGravity call) and the short duration.
	 */
	public static boolean show(String text) {
		if (text == null) {
			return false;
		}
		return show(BaseApplication.getInstance(), text, null, 0, -1, -1,
				Toast.LENGTH_SHORT);
	}

	private static boolean show(Context context, String text,
                                View.OnClickListener listener, int gravity, int x, int y, int duration) {
		// Only a repeat of the last text cancels the old toast; a different text does not cancel
		// it.
		if (toast != null) {
			if (text.equals(lastText)) {
				toast.cancel();
			}
		}
		toast = Toast.makeText(context, Html.fromHtml(text), duration);
		if (gravity!=Gravity.NO_GRAVITY) {
			toast.setGravity(gravity, x, y);
		}
		toast.setDuration(duration);
		lastText = text;
		if (context instanceof Activity) {
			if (null != listener) {
				toast.getView().setOnClickListener(listener);
			}
			showToast((Activity) context, toast, x, y, duration);
		} else {
			toast.show();
		}
		if (text.equals(lastText)) {
			return true;
		}
		return false;
	}

	/**
	 * Places the toast view at the top centre of a FrameLayout content root with x and y as
	 * margins, or as a plain margin child under any other root.
	 */
	private static void showToast(final Activity act, final Toast toast, int x,
			int y, int duration) {
		ViewGroup rootView = act
				.findViewById(android.R.id.content);
		if (rootView instanceof FrameLayout) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			lp.leftMargin = x;
			lp.topMargin = y;
			rootView.addView(toast.getView(), lp);
		} else {
			ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = x;
			lp.topMargin = y;
			rootView.addView(toast.getView(), lp);
		}
		// 设置view的ViewGroup
		toast.getView().setTag(rootView);

		// LENGTH_LONG keeps the view for 3500 ms; every other duration, including LENGTH_SHORT,
		// for 2000 ms.
		int durDelay = 2000;
		switch (duration) {
		case Toast.LENGTH_LONG:
			durDelay = 3500;
			break;

		default:
			durDelay = 2000;
			break;
		}

		rootView.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					// Skipped once the activity is finishing, since its views are being torn down.
					if (!act.isFinishing()) {
						cancel(toast);
					}
				} catch (Exception e) {
					LogOut.err(e);
				}
			}
		}, durDelay);

	}

	private static void cancel(Toast toast) {
		try {
			// Reads the parent that showToast stored in the view's tag, so removal needs no other
			// reference to the activity.
			ViewGroup rootView = (ViewGroup) toast.getView().getTag();
			if (rootView != null) {
				rootView.removeView(toast.getView());
			}
		} catch (Exception e) {
			LogOut.err(e);
		}
	}
}
