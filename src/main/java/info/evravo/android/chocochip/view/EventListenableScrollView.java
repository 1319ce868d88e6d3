package info.evravo.android.chocochip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollViewのイベントを取得できるようにするためのクラス
 */
public class EventListenableScrollView extends ScrollView {
	/**
	 * スクロールイベント・リスナ
	 */
	public interface OnScrollChangedEventListener {
		/**
		 * スクロールイベント処理
		 * 
		 * @param l
		 *            左
		 * @param t
		 *            上
		 * @param oldl
		 *            古い左
		 * @param oldt
		 *            古い上
		 */
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	/**
	 * リスナ
	 */
	private OnScrollChangedEventListener listener;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param attrs
	 *            attribute
	 * @param defStyle
	 *            style
	 */
	public EventListenableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param attrs
	 *            attribute
	 */
	public EventListenableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public EventListenableScrollView(Context context) {
		super(context);
	}

	/**
	 * イベントリスナーセッター
	 * 
	 * @param listener
	 *            スクロールイベントを受け取るリスナ
	 */
	public void setOnScrollChangedEventListener(OnScrollChangedEventListener listener) {
		// Only one listener is kept. A new one replaces the old, and null stops notifications.
		this.listener = listener;
	}

	/**
	 * @see android.view.View#onScrollChanged(int, int, int, int)
	 */
	@Override
	protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
		// The superclass runs first, so the scroll state is already updated when the listener is
		// called.
		super.onScrollChanged(left, top, oldLeft, oldTop);
		if (listener != null) {
			listener.onScrollChanged(left, top, oldLeft, oldTop);
		}
	}
}
