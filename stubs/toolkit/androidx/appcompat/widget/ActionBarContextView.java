// Stand-in for the UI toolkit's action mode bar (the toolkit is not part of this project).
package androidx.appcompat.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import unnamed.OverflowMenuPresenter;

/** Shows an action mode's title, subtitle or custom view, with its close button and menu presenter. */
public class ActionBarContextView extends LinearLayout {
    public View closeButton;
    public boolean titleOptional;
    public OverflowMenuPresenter actionMenuPresenter;
    public View customView;
    private CharSequence title;
    private CharSequence subtitle;

    public ActionBarContextView(Context context) {
        super(context);
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        // Only stored here; androidx's view also builds a text view and shows the title in it.
        this.title = title;
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitleOptional(boolean titleOptional) {
        this.titleOptional = titleOptional;
    }

    public void setCustomView(View view) {
        if (customView != null) removeView(customView);
        customView = view;
        if (view != null) addView(view);
    }

    /** Ends the mode's views at once. */
    public void killMode() {
        removeAllViews();
        customView = null;
    }
}
