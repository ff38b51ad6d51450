/*
 * Checks three small view helpers under Robolectric: a CheckGroup that keeps at most one checked
 * compound button anywhere below it, a horizontal scroll view that shifts its content once after
 * its first layout and then returns, and the ChangeNotifier listener base class. The CheckGroup
 * tests record every group listener call as a "label state" string in heard and compare the whole
 * list, so a missing, extra or out-of-order notification fails them.
 */
package com.zenlevel.lib;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ViewsTest extends LibraryTestCase {
    /**
     * JUnit creates a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<String> heard = new ArrayList<String>();

    /**
     * The single group listener appends text and new state, e.g. "a true", for every change the
     * group reports.
     */
    private CheckGroup checkGroup(Activity activity) {
        CheckGroup group = new CheckGroup(activity);
        group.setGroupOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                heard.add(button.getText() + " " + checked);
            }
        });
        return group;
    }

    private static <T extends CompoundButton> T labelled(T button, String label) {
        button.setText(label);
        return button;
    }

    @Test
    public void checkGroupKeepsAtMostOneNestedButtonChecked() {
        Activity activity = startActivity();
        CheckGroup group = checkGroup(activity);
        CheckBox a = labelled(new CheckBox(activity), "a");
        CheckBox b = labelled(new CheckBox(activity), "b");
        // b sits one level down inside inner, so the assertions below show the group also tracks
        // buttons that are not its direct children.
        LinearLayout inner = new LinearLayout(activity);
        inner.addView(b);
        group.addView(a);
        group.addView(inner);

        a.performClick();
        // Checking b unchecks a, yet heard holds no "a false", so the group listener is not told
        // about the button it unchecks.
        b.performClick();
        assertFalse(a.isChecked());
        assertSame(b, group.getCheckedButton());
        // A second click on the checked CheckBox unchecks it and leaves the group with no checked
        // button.
        b.performClick();
        assertFalse(group.hasCheckedButton());
        assertEquals(Arrays.asList("a true", "b true", "b false"), heard);

        // late joins a nested layout after inner is already in the group and is still tracked, so
        // additions deeper in the hierarchy are watched.
        CheckBox late = labelled(new CheckBox(activity), "late");
        inner.addView(late);
        late.performClick();
        assertSame(late, group.getCheckedButton());
    }

    @Test
    public void reclickingIsHeardOnlyWhenEnabled() {
        Activity activity = startActivity();
        CheckGroup group = checkGroup(activity);
        RadioButton radio = labelled(new RadioButton(activity), "r");
        group.addView(radio);

        // Clicking a checked RadioButton does not uncheck it, so the second click reports nothing;
        // only after reclicking is enabled does the same click give a second "r true".
        radio.performClick();
        radio.performClick();
        assertEquals(Arrays.asList("r true"), heard);
        group.setReclickingEnabled(true);
        radio.performClick();
        assertEquals(Arrays.asList("r true", "r true"), heard);
    }

    @Test
    public void scrollViewDemonstratesOnceAfterLayout() {
        Activity activity = startActivity();
        DemonstratingHorizontalScrollView view = new DemonstratingHorizontalScrollView(activity);
        View content = new View(activity);
        // Content 2000 wide in a 320-wide viewport gives room to scroll; straight after the first
        // layout the view sits at 600, and two seconds of main looper time bring it back to 0.
        content.setMinimumWidth(2000);
        view.addView(content);

        layOut(view);
        assertEquals(600, view.getScrollX());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, view.getScrollX());
        // After a manual scroll to 100, a second layout and another two seconds leave the position
        // unchanged, so the shift happens only after the first layout.
        view.scrollTo(100, 0);
        layOut(view);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(100, view.getScrollX());
    }

    /**
     * Measures and lays the view out at exactly 320 by 100, so the scroll positions do not depend
     * on the test display size.
     */
    private static void layOut(View view) {
        view.requestLayout();
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 100);
    }

    /**
     * Minimal subclass that lets the test trigger notifyChanged directly.
     */
    static class Thing extends ChangeNotifier<Thing> {
        void change() {
            notifyChanged();
        }
    }

    @Test
    public void changeListenersGetTheNotifierInOrder() {
        Thing thing = new Thing();
        final List<Object> got = new ArrayList<Object>();
        thing.addListener(changed -> got.add("first"));
        thing.addListener(changed -> got.add(changed));
        thing.change();
        // Listeners run in the order they were added, and each receives the notifier itself as its
        // argument.
        assertEquals(Arrays.asList("first", thing), got);
    }
}
