package info.evravo.android.amedes.common.view.parts;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.evravo.android.amedes.common.model.pref.ManualInputLocationPreferenceModel;
import info.evravo.android.amedes.common.view.misc.OnManualLocationInputListener;
import info.evravo.android.chocochip.util.SoftKeyboardUtil;

/**
 * A one-line place name field with a search button. The field offers the recent manual inputs
 * kept by ManualInputLocationPreferenceModel as suggestions. The children are built in code, so no
 * layout resource is needed.
 */
public class ManualLocationInput extends LinearLayout {
    private AutoCompleteTextView editText;
    private OnManualLocationInputListener listener;

    public ManualLocationInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupChildren();
    }

    private void setupChildren() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        editText = new AutoCompleteTextView(getContext());
        editText.setLayoutParams(new LinearLayout.LayoutParams(0,
                                                               LayoutParams.WRAP_CONTENT,
                                                               1));
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setThreshold(1);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter arrives as IME_NULL with a key event, once for down and once
                // for up; only the down submits, but both are consumed.
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                submit();
                return true;
            }
        });
        // Picking a recent input submits it at once.
        editText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                submit();
            }
        });
        // The history may have grown since the adapter was built, e.g. on the long-lived main
        // view, so it is reloaded whenever the field gets focus.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    loadHistory();
                }
            }
        });
        loadHistory();
        addView(editText);

        ImageButton button = new ImageButton(getContext());
        button.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                                             LayoutParams.WRAP_CONTENT));
        button.setImageResource(android.R.drawable.ic_menu_search);
        button.setContentDescription(getContext().getString(android.R.string.search_go));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        addView(button);
    }

    private void loadHistory() {
        editText.setAdapter(new ArrayAdapter<String>(getContext(),
                                                     android.R.layout.simple_dropdown_item_1line,
                                                     ManualInputLocationPreferenceModel.get(getContext())));
    }

    /**
     * Passes the trimmed text to the listener. Empty input, or no listener, does nothing.
     */
    private void submit() {
        String input = editText.getText().toString().trim();
        if (input.length() == 0 || listener == null) {
            return;
        }
        editText.dismissDropDown();
        SoftKeyboardUtil.hide(editText, getContext());
        listener.onInput(input);
    }

    /**
     * Only the last listener set is called.
     */
    public void setOnManualLocationInputListener(OnManualLocationInputListener listener) {
        this.listener = listener;
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Sets the text without filtering the suggestions, so a following showContentsAssist still
     * offers every recent input. The cursor goes to the end.
     */
    public void setText(String text) {
        editText.setText(text, false);
        editText.setSelection(editText.getText().length());
    }

    /**
     * Opens the drop-down of recent inputs, reloaded first. Does nothing when there are none or
     * when the field is not on screen, e.g. the dialog was closed before this ran.
     */
    public void showContentsAssist() {
        loadHistory();
        if (editText.getAdapter().getCount() > 0 && editText.isShown() && editText.getWindowToken() != null) {
            editText.showDropDown();
        }
    }
}
