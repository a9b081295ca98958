/*
 * Drag-and-drop node that forwards drag events to one active descendant, held in child. Enter,
 * exit and drop go straight to that child; drag-end forwards and then clears it.
 * dispatchDragLocation keeps the current child while the pointer stays inside it, otherwise
 * searches the descendants for a target, and sends enter, exit and location events so the old and
 * new targets see the change.
 */
package app.drag;

import android.view.DragEvent;

import callbacks.DragCallback;

import events.ArrayPool;

import geometry.Points;

import nodes.DragNodeBase;

import runtime.Checks;
import runtime.ResultHolder;

import traversal.DragListener;
import traversal.DropTarget;
import traversal.TreeTraversal;

import util.MathUtils;

public final class DragNode extends DragNodeBase implements DropTarget, DragListener {
    /**
     * Descendant currently receiving drag events; null when there is none, after a drag ends, or
     * after reset.
     */
    public DragNode child;
    public final boolean dispatchDragEntered(ArrayPool event) {
        DragNode target = child;
        if (target == null) return false;
        // Returns whether the child reported accepting the entry; false with no child.
        boolean result = target.dispatchDragEntered(event);
        return result;
    }
    public final void dispatchDragExited(ArrayPool event) {
        DragNode target = child;
        if (target == null) return;
        target.dispatchDragExited(event);
    }
    public final void dispatchDragEnded(ArrayPool event) {
        DragNode target = child;
        if (target != null) {
            target.dispatchDragEnded(event);
        }
        // Cleared after forwarding so the next drag starts without a stale target.
        child = null;
    }
    public final void dispatchDragLocation(ArrayPool event) {
        DropTarget match;
        DragNode currentChild = child;
        DragNode nextChild = null;
        // Keep the current child while the pointer is still inside it
        if (currentChild != null) {
            DragEvent dragEvent = (DragEvent) event.platformEvent;
            float x = dragEvent.getX();
            float y = dragEvent.getY();
            // Pointer coordinates come from the underlying platform DragEvent and are packed into
            // one value for the hit test.
            if (MathUtils.containsPoint(currentChild, Points.pack(x, y))) {
                nextChild = currentChild;
            }
        }
        if (nextChild != null) {
            match = nextChild;
        } else if (!node.isAttached) {
            match = null;
        } else {
            ResultHolder result = new ResultHolder();
            DragCallback callback = new DragCallback(result, this, event, 2);
            // The callback writes any matching descendant into the holder; an empty holder means
            // no target.
            TreeTraversal.traverseDescendants(this, callback);
            match = (DropTarget) result.value;
        }
        nextChild = (DragNode) match;

        // Gaining a target sends entered then location; losing one sends exited; switching from A
        // to B sends B entered, B location, then A exited; keeping the same target sends location
        // only.
        if (nextChild != null && currentChild == null) {
            nextChild.dispatchDragEntered(event);
            nextChild.dispatchDragLocation(event);
        } else {
            if (nextChild == null && currentChild != null) {
                currentChild.dispatchDragExited(event);
            } else if (!Checks.areEqual(nextChild, currentChild)) {
                if (nextChild != null) {
                    nextChild.dispatchDragEntered(event);
                    nextChild.dispatchDragLocation(event);
                }
                if (currentChild != null) {
                    currentChild.dispatchDragExited(event);
                }
            } else if (nextChild != null) {
                nextChild.dispatchDragLocation(event);
            }
        }
        child = nextChild;
    }
    public final void dispatchDrop(ArrayPool event) {
        DragNode target = child;
        if (target == null) return;
        target.dispatchDrop(event);
    }
    @Override
    public final Object traversalKey() {
        // Key that groups this node with others of its kind during traversal.
        return StreamTarget.KEY;
    }
    @Override
    public final void onReset() {
        child = null;
    }
}
