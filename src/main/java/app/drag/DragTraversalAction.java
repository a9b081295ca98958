/*
 * Traversal callback with two behaviours chosen by constructor. The first form skips subtrees
 * under detached nodes and continues otherwise, leaving the shared state value unchanged; its
 * event and node arguments are not kept. The second form clears the state and cancels the whole
 * traversal at the first DragFlags marked to cancel.
 */
package app.drag;

import events.ArrayPool;

import functions.Function;

import input.DragFlags;

import runtime.AbstractFunction;
import runtime.TraversalState;

import traversal.TraversalResult;

public final class DragTraversalAction extends AbstractFunction implements Function {
    public final int variant;
    public final TraversalState state;
    public DragTraversalAction(ArrayPool event, DragNode node, TraversalState state) {
        super(1);
        this.variant = 0;
        this.state = state;
    }
    public DragTraversalAction(TraversalState state) {
        super(1);
        this.variant = 1;
        this.state = state;
    }
    @Override
    public final Object apply(Object obj) {
        // variant is 0 for the three-argument constructor and 1 for the state-only one.
        switch (this.variant) {
            case 0:
                DragNode it = (DragNode) obj;
                if (!it.isAttached) {
                    return TraversalResult.SkipSubtreeAndContinueTraversal;
                } else {
                    TraversalState traversalState = this.state;
                    boolean value = traversalState.value;
                    traversalState.value = value;
                    return TraversalResult.ContinueTraversal;
                }
            default:
                DragFlags it2 = (DragFlags) obj;
                if (it2.cancelsTraversal) {
                    // Setting the state to false before cancelling lets the caller see after the
                    // traversal that it stopped early.
                    this.state.value = false;
                    return TraversalResult.CancelTraversal;
                }
                return TraversalResult.ContinueTraversal;
        }
    }
}
