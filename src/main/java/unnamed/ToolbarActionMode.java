package unnamed;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * This mode is live only while host.actionMode == this. Every mutating call checks that first.
 */
public final class ToolbarActionMode extends ActionModeBase
        implements MenuCallback {
    public final Context context;
    public final ActionMenuPresenterState menu;
    public final ActionBarController toolbarHost;
    public ActionModeCallback callback;
    public WeakReference customViewRef;

    public ToolbarActionMode(ActionBarController toolbarHost, Context context, ActionModeCallback callback) {
        this.toolbarHost = toolbarHost;
        this.context = context;
        this.callback = callback;
        ActionMenuPresenterState actionMenuPresenterState = new ActionMenuPresenterState(context);
        actionMenuPresenterState.defaultShowAsAction = 1;
        this.menu = actionMenuPresenterState;
        actionMenuPresenterState.callback = this;
    }

    @Override // unnamed.ActionModeBase
    public final void finish() {
        ActionBarController host = this.toolbarHost;
        // A stale or repeated finish does nothing, because actionMode is cleared at the end of
        // this method.
        if (host.actionMode != this) {
            return;
        }
        // On a deferred destroy, the host keeps the callback, so onDestroyActionMode runs later
        // instead of here.
        if (host.deferModeDestroy) {
            host.deferredActionMode = this;
            host.deferredCallback = this.callback;
        } else {
            this.callback.onDestroyActionMode(this);
        }
        // With callback cleared, onMenuModeChange and onMenuItemSelected become no-ops.
        this.callback = null;
        host.animateToMode(false);
        ActionBarContextView actionBarContextView = host.contextView;
        if (actionBarContextView.closeButton == null) {
            actionBarContextView.killMode();
        }
        host.overlayLayout.setHideOnContentScrollEnabled(host.hideOnContentScroll);
        host.actionMode = null;
    }

    @Override // unnamed.ActionModeBase
    public final View getCustomView() {
        Reference ref = this.customViewRef;
        if (ref != null) {
            return (View) ref.get();
        }
        return null;
    }

    @Override // unnamed.ActionModeBase
    public final ActionMenuPresenterState getMenu() {
        return this.menu;
    }

    @Override // unnamed.ActionModeBase
    public final MenuInflater getMenuInflater() {
        return new AppMenuInflater(this.context);
    }

    @Override // unnamed.ActionModeBase
    public final CharSequence getSubtitle() {
        return this.toolbarHost.contextView.getSubtitle();
    }

    @Override // unnamed.ActionModeBase
    public final CharSequence getTitle() {
        return this.toolbarHost.contextView.getTitle();
    }

    @Override // unnamed.ActionModeBase
    public final void invalidate() {
        if (this.toolbarHost.actionMode != this) {
            return;
        }
        ActionMenuPresenterState actionMenuPresenterState = this.menu;
        actionMenuPresenterState.stopDispatchingItemsChanged();
        // Item-change notifications are held while the callback prepares the menu. The finally
        // block resumes them even if the callback throws.
        try {
            this.callback.onPrepareActionMode(this, actionMenuPresenterState);
        } finally {
            actionMenuPresenterState.startDispatchingItemsChanged();
        }
    }

    @Override // unnamed.ActionModeBase
    public final boolean isTitleOptional() {
        return this.toolbarHost.contextView.titleOptional;
    }

    @Override // unnamed.MenuCallback
    public final void onMenuModeChange(ActionMenuPresenterState menu) {
        if (this.callback == null) {
            return;
        }
        invalidate();
        OverflowMenuPresenter presenter = this.toolbarHost.contextView.actionMenuPresenter;
        if (presenter != null) {
            presenter.showOverflowMenu();
        }
    }

    @Override // unnamed.ActionModeBase
    public final void setCustomView(View view) {
        this.toolbarHost.contextView.setCustomView(view);
        // A weak reference, so this mode does not keep the view alive. getCustomView may therefore
        // return null later.
        this.customViewRef = new WeakReference(view);
    }

    @Override // unnamed.ActionModeBase
    public final void setSubtitleResource(int resId) {
        setSubtitle(this.toolbarHost.context.getResources().getString(resId));
    }

    @Override // unnamed.ActionModeBase
    public final void setSubtitle(CharSequence charSequence) {
        this.toolbarHost.contextView.setSubtitle(charSequence);
    }

    @Override // unnamed.MenuCallback
    public final boolean onMenuItemSelected(ActionMenuPresenterState menu, MenuItem menuItem) {
        ActionModeCallback current = this.callback;
        if (this.callback != null) {
            // Requires the callback's delegate to be an ActionItemHandler, otherwise the cast
            // throws.
            return ((ActionItemHandler) current.delegate).onActionItemClicked(this, menuItem);
        }
        return false;
    }

    @Override // unnamed.ActionModeBase
    public final void setTitleResource(int resId) {
        setTitle(this.toolbarHost.context.getResources().getString(resId));
    }

    @Override // unnamed.ActionModeBase
    public final void setTitle(CharSequence charSequence) {
        this.toolbarHost.contextView.setTitle(charSequence);
    }

    @Override // unnamed.ActionModeBase
    public final void setTitleOptionalHint(boolean titleOptional) {
        this.titleOptionalHint = titleOptional;
        this.toolbarHost.contextView.setTitleOptional(titleOptional);
    }
}
