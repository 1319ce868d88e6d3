package info.evravo.android.chocochip.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * 子ビューのスイッチング機能を持つビュー向けインタフェース
 */
public interface IChildSwitcherView {
	
	/**
	 * @param child child
	 */
	void addView(View child);

	/**
	 * @param child child
	 * @param index index
	 */
	void addView(View child, int index);

	/**
	 * @param child child
	 * @param params params
	 */
	void addView(View child, ViewGroup.LayoutParams params);

	/**
	 * @param child child
	 * @param index index
	 * @param params params
	 */
	void addView(View child, int index, ViewGroup.LayoutParams params);

	/**
	 * @param child child
	 * @param width width
	 * @param height height
	 */
	void addView(View child, int width, int height);

	/**
	 * @param id viewのid
	 */
	void switchTo(int id);

	/**
	 * @param view view
	 */
	void switchTo(View view);
}
