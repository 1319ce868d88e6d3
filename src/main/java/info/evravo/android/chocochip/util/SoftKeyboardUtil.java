/*
 * Shows and hides the on-screen keyboard for an EditText through the InputMethodManager system
 * service. Each action has an overload that takes a Context and a shorter one that takes the
 * context from GlobalContextHolder's current ChocoChip context, so the shorter forms need that
 * holder set up first. showOnDialogOpen waits for the dialog's show listener before showing the
 * keyboard.
 */
package info.evravo.android.chocochip.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import info.evravo.android.chocochip.ctx.GlobalContextHolder;

public class SoftKeyboardUtil {
	
    public static void hide(EditText editText) {
    	hide(editText, GlobalContextHolder.getInstance().getChocochipContext().getContext());
    }
    
    public static void hide(final EditText editText, Context context) {
        InputMethodManager inputMethodManager = ReflectionUtil.cast(context.getSystemService(Context.INPUT_METHOD_SERVICE), InputMethodManager.class, context);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
    
    public static void showOnDialogOpen(Dialog dialog, final EditText editText) {
    	showOnDialogOpen(dialog, editText, GlobalContextHolder.getInstance().getChocochipContext().getContext());
    }
    
    public static void showOnDialogOpen(Dialog dialog, final EditText editText, final Context context) {
    	// setOnShowListener replaces any show listener already set on this dialog, so calling this
    	// overrides an earlier one.
    	dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				show(editText, context);
			}
		});
    }
    
    public static void show(EditText editText){
    	show(editText, GlobalContextHolder.getInstance().getChocochipContext().getContext());
    }
    
  //ソフトキーボードを表示する
    public static void show(final EditText editText, Context context) {
    	InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }
}
