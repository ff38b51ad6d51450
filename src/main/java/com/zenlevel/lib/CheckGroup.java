package com.zenlevel.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * Custom group of checked components where 0 to 1 can be checked at any one
 * time. Checking one unchecks the previously checked one. Clicking a checked component
 * has no effect unless reclicking is enabled.
 *
 * Can manage checking only those components directly contained within as well as
 * those contained within inner layouts.
 *
 * Can listen for selections on individual components as well as those made within
 * the whole group.
 *
 */
public class CheckGroup extends LinearLayout {

    private boolean reclickingEnabled;

    // Handle clicks by waiting for checked status change
    private CompoundButton lastClickedButton;
    /**
     * Checked state of lastClickedButton right after its last click, used to spot a click that
     * changed nothing.
     */
    private boolean lastClickedButtonCheckedStatus;

    // Handlers for checked/unchecked status change and button clicks
    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            processButtonClick(view);
        }
    };
    /**
     * Fires on any checked-state change, including those made in code.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            processCheckedStatus(buttonView, isChecked);
        }
    };
    /**
     * Set on this group and on every nested ViewGroup, so buttons inside inner layouts are tracked
     * too.
     */
    private OnHierarchyChangeListener hierarchyChangeListener = new OnHierarchyChangeListener() {
        @Override
        public void onChildViewAdded(View parent, View child) {
            processViewAdded(child);
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            processViewRemoved(child);
        }
    };

    // Checked components
    private CompoundButton checkedButton;

    // Listener for checking and unchecking component(s) within the group
    private CompoundButton.OnCheckedChangeListener groupOnCheckedChangeListener;

    public CheckGroup(Context context) {
        super(context);
        init();
    }

    public CheckGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Initialises the check group.
     */
    private void init() {
        // Set initial options
        updateOnHierarchyChangeListener(this, true);
        // At most one button is checked at a time; null means none.
        checkedButton = null;
        lastClickedButton = null;
        lastClickedButtonCheckedStatus = false;
        groupOnCheckedChangeListener = null;
        setReclickingEnabled(false);
    }

    /**
     * Sets whether selected items can be reselected.
     * @param reclickingEnabled  If true, will fire events for reselected items.
     */
    public void setReclickingEnabled(boolean reclickingEnabled) {
        this.reclickingEnabled = reclickingEnabled;
    }

    /**
     * Returns whether an item is checked.
     */
    public boolean hasCheckedButton() {
        return checkedButton != null;
    }

    /**
     * Returns the checked button.
     */
    public CompoundButton getCheckedButton() {
        return checkedButton;
    }

    /**
     * Sets a listener that listens for checked/unchecked events within
     * the group.
     */
    public void setGroupOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.groupOnCheckedChangeListener = listener;
    }

    /**
     * Updates the OnHierarchyChangeListener for the group.
     */
    private void updateOnHierarchyChangeListener(ViewGroup viewGroup, boolean set) {
        viewGroup.setOnHierarchyChangeListener(set ? hierarchyChangeListener : null);
    }

    /**
     * When a view is added to the hierarchy.
     */
    private void processViewAdded(View view) {
        processView(view, true);
    }

    /**
     * When a view is removed from the hierarchy.
     */
    private void processViewRemoved(View view) {
        processView(view, false);
    }

    /**
     * Processes a view based on whether it's been added to or removed
     * from the hierarchy.
     *
     * Adds or clears listeners for the view depending on the boolean passed.
     * If a view group is passed, then processes all of the group's child
     * views as well.
     *
     * @param view The view to process
     * @param added Whether the view is being added to or removed from the hierarchy
     */
    private void processView(View view, boolean added) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int childIndex = 0; childIndex < childCount; childIndex++) {
                View child = viewGroup.getChildAt(childIndex);
                processView(child, added);
            }
            // Nested groups get the same hierarchy listener, so buttons added to them later are
            // picked up; on removal it is cleared.
            updateOnHierarchyChangeListener(viewGroup, added);
        } else if (view instanceof CompoundButton) {
            CompoundButton checkableView = (CompoundButton) view;
            // Replaces any click or checked-change listener already set on the button, and clears
            // it to null on removal.
            checkableView.setOnClickListener(added ? buttonListener : null);
            checkableView.setOnCheckedChangeListener(added ? onCheckedChangeListener : null);
        }
    }

    /**
     * Processes a view's button click
     */
    private void processButtonClick(View view) {
        if (view instanceof CompoundButton) {
            CompoundButton button = (CompoundButton) view;
            boolean checkedStatus = button.isChecked();

            // Handle re-clicking an item, if that's enabled
            if (reclickingEnabled && (button == lastClickedButton) && (checkedStatus == lastClickedButtonCheckedStatus)) {
                // Notify that the button has been reselected
                processCheckedStatus(button, checkedStatus);
            }

            // Stored after the check, so the first click on a button never counts as a reclick.
            lastClickedButton = button;
            lastClickedButtonCheckedStatus = checkedStatus;
        }
    }

    /**
     * Processes the checked status of a button. Checks or unchecks
     * as necessary.
     *
     * @param button The button whose checked status has changed
     * @param checked Its new checked status
     */
    protected void processCheckedStatus(CompoundButton button, boolean checked) {
        if (checked == false) {
            // Handle an uncheck
            if (button == checkedButton) {
                checkedButton = null;
                fireOnCheckedChanged(button, checked);
            }
        } else {
            // Handle a check
            CompoundButton oldButton = checkedButton;
            // Assigned before the old button is unchecked, so the uncheck callback sees a
            // different checkedButton and does not fire.
            checkedButton = button;

            // Ensure old check has been removed
            if (oldButton != null) {
                // Skipped when the same button is checked again, so a reclick does not uncheck it.
                if (checkedButton != oldButton) {
                    oldButton.setChecked(false);
                }
            }

            // Notify of checked status
            fireOnCheckedChanged(button, checked);
        }
    }

    /**
     * Fires group checked/unchecked event if applicable.
     */
    private void fireOnCheckedChanged(CompoundButton button, boolean checked) {
        if (groupOnCheckedChangeListener != null) {
            groupOnCheckedChangeListener.onCheckedChanged(button, checked);
        }
    }
}
