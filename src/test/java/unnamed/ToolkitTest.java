/*
 * Unit tests for the package's assorted helper classes: map iteration, Parcel field cursors, emoji
 * helpers, list anchoring, animation end listeners, popup attach-state listeners, the toolbar
 * action mode, focus-ring state and menu visibility callbacks. Each test builds its objects
 * directly on a Robolectric context instead of going through the app's screens.
 * EmojiCompat.instance is a static that some tests set, so the @After hook clears it to keep the
 * tests independent of each other.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ImageSpan;
import android.util.Pair;
import android.view.ActionProvider;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Transformation;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.google.android.material.focus.FocusRingDrawable;

@RunWith(RobolectricTestRunner.class)
public class ToolkitTest {
    /**
     * One application context serves every view built in these tests.
     */
    final Context context = RuntimeEnvironment.getApplication();

    @After
    public void unloadEmoji() {
        // Without this reset, an instance set by one emoji test would change how the other tests
        // behave.
        EmojiCompat.instance = null;
    }

    @Test
    public void entryIteratorWalksAndEditsTheMap() {
        SimpleMap map = new SimpleMap(0);
        map.put("a", 1);
        map.put("b", 2);
        map.put("c", 3);
        List<Object> keys = new ArrayList<>();
        // Keys come back in insertion order.
        for (EntryIterator it = new EntryIterator(map); it.hasNext(); ) keys.add(((Map.Entry) it.next()).getKey());
        assertEquals(Arrays.asList("a", "b", "c"), keys);

        // EntryIterator is itself the current entry. setValue returns the old value and writes
        // through to the map at index 0.
        EntryIterator it = new EntryIterator(map);
        it.next();
        assertEquals(1, it.setValue(10));
        assertEquals(10, map.valueAt(0));
        // equals and hashCode follow the Map.Entry rules. The hash is the key hash XOR the value
        // hash, and Integer 10 hashes to 10.
        assertTrue(it.equals(Map.entry("a", 10)));
        assertEquals("a".hashCode() ^ 10, it.hashCode());
        // remove drops the current entry and leaves no current key. A second remove before next
        // throws, and next continues with "b".
        it.remove();
        assertEquals(2, map.size);
        assertNull(it.getKey());
        assertThrows(IllegalStateException.class, it::remove);
        assertEquals("b=2", it.next().toString());
    }

    @Test
    public void parcelRecordCursorWritesFieldsAndFindsThemAgain() throws InterruptedException {
        Parcel parcel = Parcel.obtain();
        ParcelRecordCursor writer = new ParcelRecordCursor(parcel);
        // beginField starts field 1, and the int that follows is its payload.
        writer.beginField(1);
        parcel.writeInt(11);
        writer.beginField(2);
        // Fields 7 and 8 are written inside field 2 through the sub-cursor.
        ParcelRecordCursor nested = writer.createSubCursor();
        nested.beginField(7);
        parcel.writeInt(77);
        nested.beginField(8);
        parcel.writeInt(88);
        writer.beginField(3);
        parcel.writeInt(33);
        parcel.setDataPosition(0);
        // 12 is field 1's length: its size word, its id 1 and the int 11, four bytes each.
        assertEquals(12, parcel.readInt());
        assertEquals(1, parcel.readInt());

        parcel.setDataPosition(0);
        ParcelRecordCursor reader = new ParcelRecordCursor(parcel);
        // The reader finds field 2, and the sub-cursor searches only inside it for field 8. The
        // reader then continues to field 3.
        assertTrue(reader.seekField(2));
        ParcelRecordCursor sub = reader.createSubCursor();
        assertTrue(sub.seekField(8));
        assertEquals(88, parcel.readInt());
        assertTrue(reader.seekField(3));
        assertEquals(33, parcel.readInt());
        // A field after the last one is absent; the seek runs apart so that a seek that never
        // returns fails the test.
        boolean[] found = {true};
        Thread seek = new Thread(() -> found[0] = reader.seekField(4));
        seek.setDaemon(true);
        seek.start();
        seek.join(5000);
        assertFalse(seek.isAlive() || found[0]);
        // Once past field 2, seeking it again fails because the cursor only moves forward.
        assertFalse(reader.seekField(2));
        parcel.recycle();
    }

    @Test
    public void pairMapsToMap() {
        // An empty list gives an empty map. For a duplicated key, the first position is kept and
        // the later value wins: x stays first and holds 3.
        assertTrue(PairMaps.toMap(new ArrayList()).isEmpty());
        assertEquals(Map.of("k", 1), PairMaps.toMap(new ArrayList<>(List.of(Pair.create("k", 1)))));
        Map map = PairMaps.toMap(new ArrayList<>(List.of(Pair.create("x", 1), Pair.create("y", 2), Pair.create("x", 3))));
        assertEquals(Arrays.asList("x", "y"), new ArrayList<>(map.keySet()));
        assertEquals(3, map.get("x"));
    }

    @Test
    public void emojiHelpersAddAndRemoveTheFilterAndTheTransformation() {
        TextView view = new TextView(context);
        // The helper appends its filter after the existing LengthFilter. Enabling twice adds it
        // only once, and disabling removes just that filter and clears the transformation.
        view.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        TextEmojiHelper helper = new TextEmojiHelper(view);
        helper.setEnabled(true);
        helper.setEnabled(true);
        assertEquals(2, view.getFilters().length);
        assertSame(helper.emojiFilter, view.getFilters()[1]);
        assertTrue(view.getTransformationMethod() instanceof EmojiTransformationMethod);
        helper.setEnabled(false);
        assertEquals(1, view.getFilters().length);
        assertNull(view.getTransformationMethod());

        TextView password = new TextView(context);
        // An existing password transformation is left in place when emoji support is enabled.
        password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        new TextEmojiHelper(password).setEnabled(true);
        assertSame(PasswordTransformationMethod.getInstance(), password.getTransformationMethod());

        TextView skipped = new TextView(context);
        // SkippingEmojiHelper passes the filter array through unchanged and forwards
        // setEnabled(false) to its inner helper. Once an EmojiCompat instance exists, enabling
        // adds exactly one filter.
        SkippingEmojiHelper skipping = new SkippingEmojiHelper(skipped);
        InputFilter[] filters = new InputFilter[0];
        assertSame(filters, skipping.filterInputs(filters));
        skipping.setEnabled(false);
        assertFalse(skipping.helper.enabled);
        assertNull(skipped.getTransformationMethod());
        EmojiCompat.instance = new EmojiCompat(null, 1);
        skipping.setEnabled(true);
        assertEquals(1, skipped.getFilters().length);
    }

    @Test
    public void emojiInputConnectionDeletesWholeSpansAndReportsTheMetadataVersion() {
        EditText edit = new EditText(context);
        // The two chars at 1..3 carry an ImageSpan, and the cursor sits after them. Deleting one
        // char before the cursor removes the whole span, which leaves "ab".
        edit.setText("a\uD83D\uDE00b");
        Editable text = edit.getEditableText();
        text.setSpan(new ImageSpan(new ColorDrawable()), 1, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Selection.setSelection(text, 3);
        EmojiInputConnection connection = new EmojiInputConnection(new EditorInfo(), new BaseInputConnection(edit, true), edit);
        assertTrue(connection.deleteSurroundingText(1, 0));
        assertEquals("ab", edit.getText().toString());

        ByteBuffer buffer = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(0, 12).putShort(4, (short) 6).putShort(6, (short) 8).putShort(8, (short) 4)
                .putInt(12, 8).putInt(16, 7);
        // The repository's metadata version, 7, must appear in the EditorInfo extras, and
        // replaceAll must be false.
        EmojiCompat.instance = new EmojiCompat(new EmojiMetadataRepo(new EmojiMetadataList(buffer)), 1);
        EditorInfo info = new EditorInfo();
        new EmojiInputConnection(info, new BaseInputConnection(edit, true), edit);
        assertEquals(7, info.extras.getInt("android.support.text.emoji.emojiCompat_metadataVersion"));
        assertFalse(info.extras.getBoolean("android.support.text.emoji.emojiCompat_replaceAll", true));
    }

    @Test
    public void anchorInfoTakesItsCoordinateFromThePaddedEdgesAndTheView() {
        // The parent is 500 tall with padding 10 at the top and 20 at the bottom. That puts the
        // start edge at 10, the end edge at 480 and the usable space at 470.
        FrameLayout parent = new FrameLayout(context);
        parent.setPadding(0, 10, 0, 20);
        parent.layout(0, 0, 100, 500);
        View child = new View(context);
        child.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        child.layout(0, 440, 100, 490);
        AnchorInfo anchor = new AnchorInfo();
        anchor.orientationHelper = new OrientationHelper(new LayoutManager(parent));
        anchor.assignCoordinate();
        assertEquals(10, anchor.coordinate);
        anchor.layoutFromEnd = true;
        anchor.assignCoordinate();
        assertEquals(480, anchor.coordinate);
        // From the end, the anchor is the child's bottom, 490, and the position is stored as
        // given.
        anchor.assignFromView(child, 4);
        assertEquals(490, anchor.coordinate);
        assertEquals(4, anchor.position);
        // The space shrank by 30 since the last layout.
        anchor.orientationHelper.lastTotalSpace = 500;
        anchor.assignFromView(child, 5);
        assertEquals(460, anchor.coordinate);
        anchor.layoutFromEnd = false;
        anchor.assignFromView(child, 6);
        // Laid out from the start, the child whose top is 440 gives 430.
        assertEquals(430, anchor.coordinate);
        anchor.reset();
        // reset returns the position to -1, the coordinate to Integer.MIN_VALUE and both flags to
        // false.
        assertEquals("AnchorInfo{mPosition=-1, mCoordinate=-2147483648, mLayoutFromEnd=false, mValid=false}", anchor.toString());
    }

    @Test
    public void animationEndsDispatchTheHoldersAndReportAllFinishedOnce() {
        // The RecyclerAdapter plays the item animator here. onAllFinished fires only when no
        // animation lists hold holders any more.
        RecyclerAdapter animator = new RecyclerAdapter();
        int[] finished = new int[1];
        animator.onAllFinished = () -> finished[0]++;
        DeviceFrame oldHolder = new DeviceFrame(new View(context)), newHolder = new DeviceFrame(new View(context));
        animator.changeAnimations.addAll(List.of(oldHolder, newHolder));
        View view = new View(context);
        view.setAlpha(0.5f);
        view.setTranslationX(9);
        ChangeInfo change = new ChangeInfo(oldHolder, newHolder);
        // Index 0 ends the old holder's change. It removes only that holder, restores alpha to 1
        // and does not yet report all finished, since the new holder still animates.
        new AnimationEndListener(animator, change, view.animate(), view, 0).onAnimationEnd(null);
        assertFalse(oldHolder.animating);
        assertEquals(List.of(newHolder), animator.changeAnimations);
        assertEquals(0, finished[0]);
        assertEquals(1f, view.getAlpha(), 0f);
        // Index 1 ends the new holder. The change list is now empty, so all finished fires once.
        new AnimationEndListener(animator, change, view.animate(), view, 1).onAnimationEnd(null);
        assertFalse(newHolder.animating);
        assertEquals(1, finished[0]);

        FrameLayout moved = new FrameLayout(context);
        moved.setTranslationY(12);
        DeviceFrame holder = new DeviceFrame(moved);
        animator.moveAnimations.add(holder);
        ItemAnimationEndListener move = new ItemAnimationEndListener(animator, holder, 0, moved, 12, moved.animate());
        // A cancel puts the translation back to 0. The end that follows removes the holder from
        // the move list and reports all finished a second time.
        move.onAnimationCancel(null);
        assertEquals(0f, moved.getTranslationY(), 0f);
        move.onAnimationEnd(null);
        assertFalse(holder.animating);
        assertTrue(animator.moveAnimations.isEmpty());
        assertEquals(2, finished[0]);
    }

    /**
     * Counts listener removals and inset requests. requestApplyInsets does not call super, so only
     * the count changes.
     */
    static class RecordingView extends View {
        int removed, insetRequests;

        RecordingView(Context context) {
            super(context);
        }

        @Override
        public void removeOnAttachStateChangeListener(OnAttachStateChangeListener listener) {
            removed++;
            super.removeOnAttachStateChangeListener(listener);
        }

        @Override
        public void requestApplyInsets() {
            insetRequests++;
        }
    }

    @Test
    public void attachStateListenersCleanUpAfterThemselves() {
        RecordingView view = new RecordingView(context);
        int[] layouts = new int[1];
        CascadingMenuPopup popup = new CascadingMenuPopup();
        popup.treeObserver = view.getViewTreeObserver();
        popup.globalLayoutListener = () -> layouts[0]++;
        popup.treeObserver.addOnGlobalLayoutListener(popup.globalLayoutListener);
        StandardMenuPopup menuPopup = new StandardMenuPopup();
        menuPopup.treeObserver = popup.treeObserver;
        menuPopup.globalLayoutListener = () -> layouts[0] += 10;
        popup.treeObserver.addOnGlobalLayoutListener(menuPopup.globalLayoutListener);
        // Kinds 0 and 2 detach the two popups. Each removes its global layout listener from the
        // shared observer and itself from the view, so the dispatch counts nothing and there are
        // two removals.
        new AttachStateListener(0, popup).onViewDetachedFromWindow(view);
        new AttachStateListener(2, menuPopup).onViewDetachedFromWindow(view);
        popup.treeObserver.dispatchOnGlobalLayout();
        assertEquals(0, layouts[0]);
        assertEquals(2, view.removed);

        RecordingView attached = new RecordingView(context);
        // Kind 1 reacts to attach by removing itself once and requesting insets once.
        new AttachStateListener(1, attached).onViewAttachedToWindow(attached);
        assertEquals(1, attached.removed);
        assertEquals(1, attached.insetRequests);
    }

    @Test
    public void deferredEndAnimationEndsTheTransitionAfterTheAnimation() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout parent = new FrameLayout(activity);
        View child = new View(activity);
        parent.addView(child);
        activity.setContentView(parent);
        // Idling the main looper lets the layout and the window attach finish before the
        // transition starts.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // startViewTransition keeps the child attached after removeView until the transition ends.
        parent.startViewTransition(child);
        parent.removeView(child);
        AlphaAnimation fade = new AlphaAnimation(1f, 0f);
        fade.setDuration(100);
        DeferredEndAnimation animation = new DeferredEndAnimation(fade, parent, child);
        animation.initialize(1, 1, 1, 1);
        Transformation t = new Transformation();
        // Steps 50 ms at a time through the 100 ms fade until the animation reports it ended. The
        // time bound stops the loop if it never ends.
        for (long time = 0; !animation.ended; time += 50) {
            assertTrue(animation.getTransformation(time, t));
            assertTrue(time < 1000);
        }
        // At the end the transition is only posted; the child detaches once the main looper runs.
        // After that, no more transformations are given.
        assertTrue(child.isAttachedToWindow());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(animation.finished);
        assertFalse(child.isAttachedToWindow());
        assertFalse(animation.getTransformation(2000, t));
    }

    @Test
    public void toolbarActionModeDrivesTheContextViewAndEndsOnce() {
        ActionBarController bar = new ActionBarController(context);
        // calls[0] counts presenter updates, calls[1] destroys and calls[2] item clicks.
        int[] calls = new int[3];
        int[] dispatchedDuringPrepare = new int[1];
        ActionItemHandler handler = new ActionItemHandler() {
            public boolean onPrepareActionMode(ActionModeBase mode, ActionMenuPresenterState menu) {
                menu.onItemsChanged(true);
                dispatchedDuringPrepare[0] = calls[0];
                return true;
            }

            public boolean onActionItemClicked(ActionModeBase mode, MenuItem item) {
                calls[2]++;
                return true;
            }

            public void onDestroyActionMode(ActionModeBase mode) {
                calls[1]++;
            }
        };
        ToolbarActionMode mode = new ToolbarActionMode(bar, context, new ActionModeCallback(handler));
        bar.actionMode = mode;
        mode.getMenu().presenters.add(() -> calls[0]++);
        mode.setTitle("Выбрано");
        mode.setSubtitle("2");
        View custom = new View(context);
        mode.setCustomView(custom);
        mode.setTitleOptionalHint(true);
        assertEquals("Выбрано", bar.contextView.getTitle());
        assertEquals("2", mode.getSubtitle());
        assertSame(custom, mode.getCustomView());
        assertSame(bar.contextView, custom.getParent());
        assertTrue(mode.isTitleOptional());

        mode.invalidate();
        // invalidate holds back presenter updates while onPrepareActionMode runs, so none is seen
        // there. The single queued update is delivered afterwards.
        assertEquals(0, dispatchedDuringPrepare[0]);
        assertEquals(1, calls[0]);
        bar.contextView.actionMenuPresenter = new OverflowMenuPresenter();
        // A menu mode change must open the context view's overflow menu.
        mode.onMenuModeChange(mode.getMenu());
        assertTrue(bar.contextView.actionMenuPresenter.overflowShown);
        assertTrue(mode.onMenuItemSelected(mode.getMenu(), null));
        assertEquals(1, calls[2]);

        bar.hideOnContentScroll = true;
        // A second finish must not destroy again. After finishing, the bar has no mode or custom
        // view, the context view is gone, the hide-on-scroll setting has reached the overlay, and
        // item clicks are refused.
        mode.finish();
        mode.finish();
        assertEquals(1, calls[1]);
        assertNull(bar.actionMode);
        assertNull(bar.contextView.customView);
        assertEquals(View.GONE, bar.contextView.getVisibility());
        assertTrue(bar.overlayLayout.hideOnContentScroll);
        assertFalse(mode.onMenuItemSelected(mode.getMenu(), null));

        ToolbarActionMode deferred = new ToolbarActionMode(bar, context, new ActionModeCallback(handler));
        bar.actionMode = deferred;
        // With deferral set, finish parks the mode and its callback on the bar instead of
        // destroying it, so the destroy count stays at 1.
        bar.deferModeDestroy = true;
        deferred.finish();
        assertSame(deferred, bar.deferredActionMode);
        assertNotNull(bar.deferredCallback);
        assertEquals(1, calls[1]);
    }

    @Test
    public void focusRingStateCopiesAndDraws() {
        FocusRingState source = new FocusRingState(null);
        // A null source gives the empty state set.
        assertSame(FocusRingDrawable.EMPTY_STATE_SET, source.stateSet);
        source.insetLeft = 3;
        source.scaleX = 2f;
        source.hasFocus = true;
        source.padding = new Rect(1, 2, 3, 4);
        source.stateSet = new int[]{1, 2};
        source.tintSpec = new ShapeAppearanceModel(6f);
        // The copy takes the scalar fields. It gets its own equal padding Rect and a new tint spec
        // with the same corner radius.
        FocusRingState copy = new FocusRingState(source);
        assertEquals(3, copy.insetLeft);
        assertEquals(2f, copy.scaleX, 0f);
        assertTrue(copy.hasFocus);
        assertEquals(source.padding, copy.padding);
        assertNotSame(source.padding, copy.padding);
        assertArrayEquals(source.stateSet, copy.stateSet);
        assertNotSame(source.tintSpec, copy.tintSpec);
        assertEquals(6f, ((ShapeAppearanceModel) copy.tintSpec).cornerRadius, 0f);

        StateListShapeAppearanceModel.Builder builder = new StateListShapeAppearanceModel.Builder();
        builder.stateCount = 1;
        builder.stateSpecs = new int[][]{{1}, {2}};
        builder.shapeModels = new ShapeAppearanceModel[]{new ShapeAppearanceModel(1f), new ShapeAppearanceModel(2f)};
        source.tintSpec = new StateListShapeAppearanceModel(builder);
        // Only the first stateCount state specs are copied, so the second is null. With a count of
        // 0 the copied tint spec is null.
        StateListShapeAppearanceModel copied = (StateListShapeAppearanceModel) new FocusRingState(source).tintSpec;
        assertArrayEquals(new int[]{1}, copied.stateSpecs[0]);
        assertNull(copied.stateSpecs[1]);
        builder.stateCount = 0;
        source.tintSpec = new StateListShapeAppearanceModel(builder);
        assertNull(new FocusRingState(source).tintSpec);

        source.tintSpec = new ShapeAppearanceModel(0f);
        // Drawn into 20×20 with a zero radius, the ring paints the edge at x=2 and leaves the
        // centre transparent.
        FocusRingDrawable drawable = (FocusRingDrawable) source.newDrawable();
        drawable.setBounds(0, 0, 20, 20);
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        assertTrue(Color.alpha(bitmap.getPixel(2, 10)) > 0);
        assertEquals(0, Color.alpha(bitmap.getPixel(10, 10)));
    }

    @Test
    public void visibilityChangeMarksTheMenuStaleAndTellsIt() {
        ActionMenuPresenterState menu = new ActionMenuPresenterState(context);
        int[] updates = new int[1];
        menu.presenters.add(() -> updates[0]++);
        ActionProvider provider = new ActionProvider(context) {
            @Override
            public View onCreateActionView() {
                return null;
            }
        };
        MenuItemVisibilityListener listener = new MenuItemVisibilityListener(new ActionProviderParent(), provider);
        // With no callback set, a visibility change leaves the menu alone.
        listener.onActionProviderVisibilityChanged(true);
        assertFalse(menu.itemsStale);
        listener.callback = new VisibilityCallbackHolder(new MenuEntry(menu));
        // With a callback, the change marks the items stale and notifies each presenter once.
        listener.onActionProviderVisibilityChanged(false);
        assertTrue(menu.itemsStale);
        assertEquals(1, updates[0]);
    }
}
