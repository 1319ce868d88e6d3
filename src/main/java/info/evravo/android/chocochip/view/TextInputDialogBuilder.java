/*
 * Builds an OK/Cancel dialog around a single-line text field and reports the entered text through
 * an OnTextInputListener. Pressing Enter in the field or tapping OK runs commit, which accepts
 * only non-empty text: it stores the text in inputText, dismisses the dialog and then calls
 * onTextInput. Cancel calls onCancel and dismisses. Once a dialog exists, a text watcher enables
 * OK only while the field is non-empty. Titles and other builder settings belong before create or
 * show, which turn the builder into the dialog.
 */
package info.evravo.android.chocochip.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;

public class TextInputDialogBuilder {
	private Context context;
	private AlertDialog dialog;
	private OnTextInputListener onTextInputListener;
	/**
	 * Last committed or explicitly set value; getText returns this, not what is currently typed in
	 * the field.
	 */
	private String inputText;

	private AlertDialog.Builder builder;
	private OneLineEditText text;

	public TextInputDialogBuilder(Context context) {
		this.context = context;
		init();
	}

	public AlertDialog.Builder getBuilder() {
		return this.builder;
	}

	public AlertDialog create() {
		// Always builds a new dialog and replaces the stored one, whereas show reuses an existing
		// one.
		this.dialog = this.builder.create();
		return this.dialog;
	}

	public AlertDialog show() {
		if(this.dialog == null) {
			this.dialog = this.builder.create();
		}

		this.dialog.show();

		return this.dialog;
	}

	public void dismiss() {
		// Needs create or show to have run first, since dialog is only assigned there.
		this.dialog.dismiss();
	}

	public String getText() {
		return this.inputText;
	}

	public void setText(String text) {
		this.inputText = text;
		this.text.setText(text);
	}

	public OneLineEditText getEditText() {
		return this.text;
	}

	public void setTitle(String title) {
		this.builder.setTitle(title);
	}

	public void setTitle(int id) {
		this.builder.setTitle(id);
	}

	public OnTextInputListener getOnTextInputListener() {
		return onTextInputListener;
	}

	public void setOnTextInputListener(OnTextInputListener onTextInputListener) {
		this.onTextInputListener = onTextInputListener;
	}

	private void init() {
		this.text = new OneLineEditText(this.context);
		this.text.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down event commits; returning true consumes it so Enter does not
				// reach the field.
				if(event.getAction() == KeyEvent.ACTION_DOWN) {
					switch(keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						commit();
						return true;
					}
				}
				return false;
			}
		});

		this.text.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// The watcher can fire from setText before any dialog has been created, so it
				// returns early in that case.
				if(dialog == null){
					return;
				}

				if(s != null && !s.toString().equals("")) {
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
				} else {
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
		});

		this.builder = new AlertDialog.Builder(this.context);
		this.builder.setView(this.text);
		this.builder.setPositiveButton(this.context.getText(android.R.string.ok), new OnOkListener());
		this.builder.setNegativeButton(this.context.getText(android.R.string.cancel), new OnCancelListener());
	}

	private class OnCancelListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(TextInputDialogBuilder.this.onTextInputListener != null) {
				TextInputDialogBuilder.this.onTextInputListener.onCancel();
			}
			dialog.dismiss();
		}
	}

	private class OnOkListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			commit();
		}
	}

	private void commit() {
		// For empty text commit does nothing: it neither dismisses nor notifies.
		if(this.text.getText() != null) {
			Editable t = this.text.getText();
			if(!t.toString().equals("")) {
				this.inputText = t.toString();
				// The dialog is dismissed before the listener runs, and inputText is already
				// updated, so getText returns the new value inside the callback.
				dismiss();
				if(this.onTextInputListener != null) {
					this.onTextInputListener.onTextInput(this.inputText);
				}
			}
		}
	}

	public abstract static class OnTextInputListener {
		public abstract void onTextInput(String text);
		/**
		 * The default is a no-op, so subclasses only have to implement onTextInput.
		 */
		public void onCancel(){}
	}
}
