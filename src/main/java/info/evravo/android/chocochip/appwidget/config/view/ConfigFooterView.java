/*
 * Builds a footer view meant to be placed in a list: a vertical container holding one horizontal
 * row with an OK button and a Cancel button that split the width equally. The buttons are created
 * once in the constructor, and callers attach their click handling afterwards through the two
 * setter methods.
 */
package info.evravo.android.chocochip.appwidget.config.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;

public class ConfigFooterView extends LinearLayout {

    /** View for positive button. */
    private Button okButton;
    /** View for negative button. */
    private Button cancelButton;

    /**
     * Constructor for Activity.
     * 
     * @param activity application activity
     */
    public ConfigFooterView(Activity activity) {
        super(activity);
        // The buttons are created here, so both setters below work on non-null buttons only after
        // construction has finished.
        init(activity);
    }

    private void init(Context context) {
        // Layout params for being placed in a list
        AbsListView.LayoutParams layout =
                new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
        super.setLayoutParams(layout);
        // Vertical orientation stacks rows, and the single button row added below is its only
        // child.
        super.setOrientation(LinearLayout.VERTICAL);

        // create Layout for this view
        LinearLayout footerLayout = new LinearLayout(context);
        // The inner layout keeps LinearLayout's default horizontal orientation, which puts the two
        // buttons side by side.
        LinearLayout.LayoutParams footerLayoutParams =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
        footerLayout.setLayoutParams(footerLayoutParams);
        // Padding values are raw pixels, not density-independent units, so the spacing looks
        // smaller on denser screens.
        footerLayout.setPadding(10, 15, 10, 10);
        super.addView(footerLayout);

        // OK button
        okButton = new Button(context);
        okButton.setText(android.R.string.ok);
        // Zero width with weight 1 on both buttons splits the row evenly. For example, a 300px row
        // minus 20px of side padding gives each button 140px.
        LinearLayout.LayoutParams okButtonLayoutParams =
                new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        okButton.setLayoutParams(okButtonLayoutParams);
        footerLayout.addView(okButton);

        // Cancel button
        cancelButton = new Button(context);
        cancelButton.setText(android.R.string.cancel);
        LinearLayout.LayoutParams cancelButtonLayoutParams =
                new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        cancelButton.setLayoutParams(cancelButtonLayoutParams);
        footerLayout.addView(cancelButton);
    }

    /**
     * Setting a new listener replaces the previous one on the OK button.
     */
    public void setOnOkListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }
}
