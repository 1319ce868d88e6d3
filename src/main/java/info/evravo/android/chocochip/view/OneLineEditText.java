/*
 * Every constructor sets the input type to the plain text class with no multi-line flag, which
 * keeps the EditText's content on one line.
 */
package info.evravo.android.chocochip.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

public class OneLineEditText extends EditText {
	public OneLineEditText(Context context) {
		super(context);
		setOneLine();
	}

	public OneLineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOneLine();
	}

	public OneLineEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOneLine();
	}

	private void setOneLine() {
		this.setInputType(InputType.TYPE_CLASS_TEXT);
	}

}
