/*
 * Shows one of its tracked children at a time and hides the rest with GONE, so the hidden ones
 * take no space. Each addView overload passes the child to FrameLayout and then records it in the
 * children list. A newly recorded child becomes the visible one.
 */
package info.evravo.android.chocochip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class MultiViewSwitcher extends FrameLayout implements IChildSwitcherView {
	private ArrayList<View> children = new ArrayList<View>();

	public MultiViewSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void addChild(View child) {
		// ViewGroup's addView overloads call one another, so one add can reach here several times;
		// the check keeps a single entry and stops repeat switches.
		if(this.children.contains(child)) {
			return;
		}
		this.children.add(child);
		switchTo(child);
	}

	@Override
	public void switchTo(View child) {
		// A view not in the list leaves every tracked child hidden.
		for(View v : this.children) {
			if(!v.equals(child)) {
				v.setVisibility(View.GONE);
			} else {
				v.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void switchTo(int i) {
		// The index counts in the order children were recorded, which can differ from their layout
		// index when addView got an explicit index; an out-of-range value hides them all.
		for(int j = 0; j < this.children.size(); j++) {
			if(j == i) {
				this.children.get(j).setVisibility(View.VISIBLE);
			} else {
				this.children.get(j).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void addView(View child) {
		super.addView(child);
		addChild(child);
	}

	@Override
	public void addView(View child, int index) {
		super.addView(child, index);
		addChild(child);
	}

	@Override
	public void addView(View child, int width, int height) {
		super.addView(child, width, height);
		addChild(child);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		super.addView(child, params);
		addChild(child);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		addChild(child);
	}
}
