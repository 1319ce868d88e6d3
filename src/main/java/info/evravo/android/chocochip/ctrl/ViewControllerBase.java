/*
 * An activity-level controller that sets its root view as the activity content and pushes itself
 * on a global controller stack, so the back key can return to the previous screen. onKey first
 * unwinds the per-controller stack of switched child pages. Only when that stack holds one entry
 * or fewer does it pop the global stack, and at the bottom it shows a confirmation to terminate.
 * setRootContentView also refreshes focus and the options menu, and loads an AdMob banner when
 * both an ad view id and an app id are present.
 */
package info.evravo.android.chocochip.ctrl;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import info.evravo.android.chocochip.ctx.GlobalContextHolder;
import info.evravo.android.chocochip.util.ApplicationTerminateUtil;
import info.evravo.android.chocochip.view.IChildSwitcherView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public abstract class ViewControllerBase extends ActivityControllerBase
{
	/**
	 * Returned by getAdViewId unless a subclass overrides it, and means no banner is loaded.
	 */
	private static final int INVALID_ADD_VIEW_ID = -1;

	private List<SwitchableChildViewControllerBase> children = new ArrayList<SwitchableChildViewControllerBase>();

	protected IChildSwitcherView childSwitcher;
	protected Stack<ChildControllerBase> childControllerStack;

	@Override
	protected boolean isIgnoredMethod(Method m)
	{
		return false;
	}

	@Override
	public final View getRootView()
	{
		return super.getRootView();
	}

	@Override
	public void setRootContentView()
	{
    	// Root view id 0 means there is no layout, so nothing is shown, pushed or refreshed.
    	if (getRootViewId() == 0) return;

		getActivity().setContentView(getRootView());

		// コントローラのスタックに積まれていなければ積む
		if (getControllerStack().size() == 0 || !this.equals(getControllerStack().peek()))
		{
			getControllerStack().push(this);
		}

		// フォーカス設定
		requestFocus();

		// オプションメニュー再設定用
		invalidateOptionsMenu();

		// AdMob
		String admobAppId = getChocochipContext().getAdmobAppId();
		// Both conditions are needed, and MobileAds.initialize runs again on every call that
		// passes them.
		if (getAdViewId() != INVALID_ADD_VIEW_ID && admobAppId != null)
		{
			MobileAds.initialize(getContext(), admobAppId);
			AdView adView = findViewById(getAdViewId(), AdView.class);
			// When findViewById returns null, no ad is requested.
			if (adView != null)
			{
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			}
		}
	}

	protected Stack<ViewControllerBase> getControllerStack()
	{
		return GlobalContextHolder.getInstance().getChocochipContext().getControllerStack();
	}

	public void addChild(SwitchableChildViewControllerBase child)
	{
		children.add(child);
	}

	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		boolean retval = false;

		// Only back key-down is handled, so any other key returns false and keeps its default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))
		{
			// Requiring more than one entry keeps the first child page on the stack; the top page
			// is hidden and the page beneath is shown and notified.
			if (childControllerStack != null && childControllerStack.size() > 1)
			{
				// 表示中のビューがスイッチングされている場合
				childControllerStack.pop().onMoveToBackground();
				ChildControllerBase newController = childControllerStack.peek();
				childSwitcher.switchTo(newController.getRootView());
				newController.onMoveToForeground();
				retval = true;
			}
			else
			{
				// スタック１つ消去して、ひとつ下のコントローラの View を表示する
				Stack<ViewControllerBase> controllerStack = getControllerStack();
				// The same unwinding at screen level: the lower controller's view becomes the
				// activity content, gets focus, and the options menu is refreshed.
				if (controllerStack.size() > 1)
				{
					controllerStack.pop().onMoveToBackground();
					ViewControllerBase newController = controllerStack.peek();
					getActivity().setContentView(newController.getRootView());
					requestFocus(newController.getRootView());
					newController.onMoveToForeground();

					invalidateOptionsMenu();
					retval = true;
				}
				else
				{
                    // At the bottom of the stack, back is still consumed and a termination
                    // confirmation is shown instead.
                    ApplicationTerminateUtil.showTerminateConfirmDialog();
					retval = true;
				}
			}
		}

		return retval;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		return false;
	}

	protected int getAdViewId()
	{
		return INVALID_ADD_VIEW_ID;
	}

	protected Integer getOptionsMenuResourceId()
	{
		return null;
	}

	/**
	 * The menu is cleared before inflating so items do not pile up over repeated calls; the result
	 * is true only when a menu resource id is given.
	 */
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		Integer menuId = getOptionsMenuResourceId();
		if (menuId != null)
		{
			// リソースからメニューを生成
			menu.clear();
			GlobalContextHolder.getInstance().getChocochipContext().getActivity().getMenuInflater().inflate(menuId, menu);
			return true;
		}

		return false;
	}

	/**
	 * Calls Activity.invalidateOptionsMenu by reflection; if lookup or invocation fails with the
	 * caught exceptions, the menu simply stays as it was.
	 */
	private void invalidateOptionsMenu()
	{
		try
		{
			Method invalidateOptionsMenuMethod = Activity.class.getDeclaredMethod("invalidateOptionsMenu");
			invalidateOptionsMenuMethod.invoke(GlobalContextHolder.getInstance().getChocochipContext().getActivity());
		}
		catch (NoSuchMethodException e)
		{
			return;
		}
		catch (IllegalArgumentException e)
		{
			return;
		}
		catch (IllegalAccessException e)
		{
			return;
		}
		catch (InvocationTargetException e)
		{
			return;
		}
	}
}
