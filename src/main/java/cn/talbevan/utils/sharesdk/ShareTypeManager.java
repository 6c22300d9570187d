/*
 * Holds OnCallBack, through which ShareDialog reports the outcome of one share along with itself.
 */
package cn.talbevan.utils.sharesdk;

/**
 * Outcome of a ShareDialog share, on the main thread.
 */
public class ShareTypeManager {

    public interface OnCallBack {
        void onSuccess(ShareDialog dialog);

        void onFail(ShareDialog dialog);

        void onCancel(ShareDialog dialog);
    }
}
