/*
 * Shows a scrolling list of titled entries, each built by addItem as an indented title line over a
 * further-indented description line. All rows go into one vertical LinearLayout held in a
 * ScrollView, so long guides scroll.
 */
package info.evravo.android.chocochip.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 箇条書きのガイドを表示するViewクラス
 */
public class ItemizedTextView extends LinearLayout {

	/** 垂直方向スペース */
	private static final int VERTICAL_SPACER_HEIGHT = 10;
	/** タイトル文字サイズ */
	private static final int TITLE_TEXT_SIZE = 20;
	/** 内容文字サイズ */
	private static final int CONTENT_TEXT_SIZE = 15;
	/** タイトル左端の空白幅 */
	private static final int TITLE_SPACER_WIDTH = 10;
	/** 説明文左端の空白幅 */
	private static final int CONTENT_SPACER_WIDTH = 20;
	/** コンテキスト */
	private Context context;
	/** メインのビュー */
	private LinearLayout main;
	/** メインビューのスクロール */
	private ScrollView scroll;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public ItemizedTextView(Context context) {
		super(context);
		this.context = context;
		main = new LinearLayout(this.context);
		main.setOrientation(VERTICAL);
		main.setBaselineAligned(false);
		this.scroll = new ScrollView(this.context);
		scroll.setVerticalScrollBarEnabled(true);
		// Rows go into main, inside the ScrollView, not into this view directly.
		scroll.addView(main);
		this.addView(scroll);
	}

	/**
	 * 項目追加
	 * 
	 * @param titleId
	 *            タイトルの文字列ID
	 * @param contentId
	 *            説明文の文字列ID
	 */
	public void addItem(int titleId, int contentId) {
		// Each call adds three children to main: the title row, the content row and a vertical
		// spacer.
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		row.setBaselineAligned(false);
		LinearLayout spacer = new LinearLayout(context);
		spacer.setMinimumWidth(TITLE_SPACER_WIDTH);
		row.addView(spacer);
		TextView titleView = new TextView(context);
		// setText(int) takes a string resource ID, so both arguments must be resource IDs.
		titleView.setText(titleId);
		titleView.setTextSize(TITLE_TEXT_SIZE);
		row.addView(titleView);
		main.addView(row);

		row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		row.setBaselineAligned(false);
		spacer = new LinearLayout(context);
		spacer.setMinimumWidth(CONTENT_SPACER_WIDTH);
		row.addView(spacer);
		TextView contentView = new TextView(context);
		contentView.setText(contentId);
		contentView.setTextSize(CONTENT_TEXT_SIZE);
		row.addView(contentView);
		main.addView(row);

		// Empty layout with a minimum height, giving a gap before the next item.
		spacer = new LinearLayout(context);
		spacer.setMinimumHeight(VERTICAL_SPACER_HEIGHT);
		main.addView(spacer);
	}
}
