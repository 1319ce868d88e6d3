/*
 * A child controller whose root view is one page of its parent's IChildSwitcherView. bringToFront
 * switches to that page and records this controller on the parent's child stack, which
 * ViewControllerBase.onKey pops when back is pressed.
 */
package info.evravo.android.chocochip.ctrl;

import android.view.ViewGroup;

import info.evravo.android.chocochip.view.IChildSwitcherView;

import java.lang.reflect.Method;
import java.util.Stack;

public abstract class SwitchableChildViewControllerBase extends ChildControllerBase
{
	protected ViewControllerBase parent;

	@Override
	protected boolean isIgnoredMethod(Method m)
	{
		return false;
	}

	public SwitchableChildViewControllerBase(ViewControllerBase parent, IChildSwitcherView childSwitcher)
	{
		this.parent = parent;
		parent.childSwitcher = childSwitcher;

		this.parent.addChild(this);

		// Each new child replaces the parent's switcher and child stack, so constructing a later
		// child discards any history pushed before.
		this.parent.childControllerStack = new Stack<ChildControllerBase>();
		this.parent.childSwitcher.addView(getRootView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void bringToFront()
	{
		parent.childSwitcher.switchTo(getRootView());

		// Pushes only when this controller is not already on top, so repeated calls add no
		// duplicates, though an instance lower in the stack can be pushed again.
		if (parent.childControllerStack.size() == 0 || !parent.childControllerStack.peek().equals(this))
		{
			parent.childControllerStack.push(this);
		}
	}
}
