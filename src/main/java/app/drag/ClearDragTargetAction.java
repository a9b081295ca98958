/*
 * Traversal step that clears the drag child of each attached DragNode it visits and continues,
 * while skipping the whole subtree under a detached node.
 */
package app.drag;

import functions.Function;

import runtime.AbstractFunction;

import traversal.TraversalResult;

public final class ClearDragTargetAction extends AbstractFunction implements Function {
    public ClearDragTargetAction(int arity) {
        super(arity);
    }
    @Override
    public final Object apply(Object obj) {
        DragNode it = (DragNode) obj;
        if (!it.node.isAttached) {
            return TraversalResult.SkipSubtreeAndContinueTraversal;
        }
        it.child = null;
        return TraversalResult.ContinueTraversal;
    }
}
