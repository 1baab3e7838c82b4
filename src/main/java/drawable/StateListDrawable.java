/*
 * Picks one child drawable out of a container by matching the current view state against per-child
 * state sets. StateListState keeps the state sets in an array indexed like the container's
 * children. That array grows alongside the children and is shared between drawables built from the
 * same state until mutate copies it. Whenever the state changes or a theme is applied,
 * onStateChange selects the first child whose set matches, falling back to a wildcard lookup.
 * extractStateSet turns XML attributes into the signed state-set form that matching expects.
 */
package drawable;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.StateSet;

@SuppressLint("RestrictedAPI")
class StateListDrawable extends DrawableContainer {

    /**
     * Typed view of the container state, kept in step by setConstantState so state-set lookups see
     * the same state as the superclass.
     */
    private StateListState state;
    /**
     * Set after the first successful mutate, so later calls do not copy the state sets again.
     */
    private boolean mutated;

    StateListDrawable(StateListState state) {
        super();
        if (state != null) {
            setConstantState(state);
        }
    }

    /**
     * Builds a fresh state that shares the given one's state sets, then selects the child for the
     * current state at once so the right child shows before any state change arrives.
     */
    StateListDrawable(StateListState state, Resources res) {
        super();
        setConstantState(new StateListState(state, this, res));
        onStateChange(getState());
    }

    @Override
    public void applyTheme(Resources.Theme t) {
        super.applyTheme(t);
        // Selection is re-run after the theme is applied so the shown child matches the current
        // state again.
        onStateChange(getState());
    }

    @Override
    void setConstantState(DrawableContainerState newState) {
        super.setConstantState(newState);
        // Only a StateListState updates the typed field; any other state type reaches the
        // superclass but leaves the previous field in place.
        if (newState instanceof StateListState) {
            state = (StateListState)newState;
        }
    }

    @Override
    public boolean isStateful() {
        // Always true, because the selected child depends on the state even when no child is
        // itself stateful.
        return true;
    }

    @Override
    StateListState cloneConstantState() {
        return new StateListState(state, this, null);
    }

    /**
     * Each attribute other than id and drawable becomes one entry: its resource id if its boolean
     * value is true, or the negated id if false. For example, state_pressed=true with
     * state_enabled=false gives {pressed, -enabled}. Attributes with no resource id are skipped,
     * and the array is trimmed to the j entries written.
     */
    int[] extractStateSet(AttributeSet attrs) {
        int j = 0;
        int numAttributes = attrs.getAttributeCount();
        int[] states = new int[numAttributes];
        for (int i = 0; i < numAttributes; i++) {
            int attr = attrs.getAttributeNameResource(i);
            if (attr != 0
                    && attr != android.R.attr.id
                    && attr != android.R.attr.drawable) {
                states[j++] = attrs.getAttributeBooleanValue(i, false) ? attr : -attr;
            }
        }
        return StateSet.trimStateSet(states, j);
    }

    @Override
    public Drawable mutate() {
        // The sets are copied only the first time, and only when the superclass mutate returns
        // this drawable, so other drawables sharing the old arrays keep them unchanged.
        if (!mutated && super.mutate() == this) {
            state.mutate();
            mutated = true;
        }
        return this;
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        // The superclass result is kept so that a change it reports still counts even when the
        // same child stays selected.
        boolean changed = super.onStateChange(stateSet);
        int idx = state.findStateIndex(stateSet);
        // When no set matched, the lookup is repeated with the wildcard set; if that also finds
        // nothing, -1 is passed on to selectDrawable.
        if (idx < 0) {
            idx = state.findStateIndex(StateSet.WILD_CARD);
        }
        return selectDrawable(idx) || changed;
    }

    static class StateListState extends DrawableContainerState {

        /**
         * Row i holds the state set for child i; rows from the child count onward are null.
         */
        int[][] stateSets;

        StateListState(StateListState orig, StateListDrawable owner,
                              Resources res) {
            super(orig, owner, res);
            if (orig != null) {
                // A copied state holds the very same array object as the original until mutate
                // replaces it.
                this.stateSets = orig.stateSets;
            } else {
                // Without an original, the array starts at the container's current capacity so
                // that it lines up with the child array.
                this.stateSets = new int[getCapacity()][];
            }
        }

        int addStateSet(int[] stateSet, Drawable drawable) {
            // The state set is stored at the index the new child received, keeping the two arrays
            // aligned.
            int pos = addChild(drawable);
            this.stateSets[pos] = stateSet;
            return pos;
        }

        /**
         * Linear scan in child order, so the first matching set wins and more specific sets must
         * come before general ones. Returns -1 when nothing matches.
         */
        int findStateIndex(int[] stateSet) {
            int[][] stateSets = this.stateSets;
            final int N = getChildCount();
            for (int i = 0; i < N; i++) {
                if (StateSet.stateSetMatches(stateSets[i], stateSet)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public Drawable newDrawable() {
            return new StateListDrawable(this, null);
        }

        @Override
        public Drawable newDrawable(Resources res) {
            return new StateListDrawable(this, res);
        }

        /**
         * Resizes the state-set array alongside the superclass arrays, copying rows below
         * position; rows from position onward start as null.
         */
        @Override
        public void growArray(int position, int total) {
            super.growArray(position, total);
            final int[][] nstates = new int[total][];
            System.arraycopy(stateSets, 0, nstates, 0, position);
            stateSets = nstates;
        }

        /**
         * Each row is cloned so that edits to this drawable's sets cannot reach drawables still
         * sharing the originals; null rows stay null.
         */
        @Override
        void mutate() {
            final int[][] sets = this.stateSets;
            final int[][] nsets = new int[sets.length][];
            for (int i = sets.length - 1; i >= 0; i--) {
                nsets[i] = sets[i] != null ? sets[i].clone() : null;
            }
            this.stateSets = nsets;
        }
    }
}
