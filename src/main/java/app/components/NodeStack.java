/*
 * Keeps a stack of StepAction objects for one entity, and only the top action is updated each
 * frame. push makes this stack the action's target and chains it after the previous top.
 * markForRemoval and savePending queue actions for deferred removal. The next update calls
 * onComplete and release on each queued action and drops it from the stack before updating the new
 * top. pop and reset release actions as they leave the stack.
 */
package app.components;

import java.util.ArrayList;
import java.util.Stack;

import ecs.Entity;
import app.ecs.Poolable;
import ecs.Stage2;
import app.scene.action.StepAction;
import app.game.system.DepthSortSystem;

public class NodeStack implements Poolable {
    public int index;
    private Stack<StepAction> stack = new Stack<StepAction>();
    /**
     * Created lazily on first use. Holds actions to be finished at the start of the next update.
     */
    private ArrayList<StepAction> pendingRemoval;

    public void update(Stage2 screen, DepthSortSystem system, Entity node, float delta) {
        // Removal is deferred to here so actions can be marked while the top one is running. Each
        // queued action completes and is released before any removal happens.
        if (pendingRemoval != null && pendingRemoval.size() > 0) {
            int count = pendingRemoval.size();
            for (int i = 0; i < count; ++i) {
                StepAction action = pendingRemoval.get(i);
                action.onComplete(screen, system, node, delta);
                action.release();
            }
            // removeAll drops every stack entry equal to a queued action, not just one occurrence.
            stack.removeAll(pendingRemoval);
            pendingRemoval.clear();
        }
        if (stack.size() > 0) {
            stack.peek().update(screen, system, node, delta);
        }
    }

    public StepAction peek() {
        return stack.isEmpty() ? null : stack.peek();
    }

    /**
     * Scans from the bottom of the stack and queues only the first action with the id. The
     * contains check keeps repeated calls from queueing it twice.
     */
    public void markForRemoval(int actionId) {
        int count = stack.size();
        for (int i = 0; i < count; ++i) {
            StepAction action = stack.get(i);
            if (action.getActionId() == actionId) {
                if (pendingRemoval == null) {
                    pendingRemoval = new ArrayList<StepAction>();
                }
                if (pendingRemoval.contains(action) == false) {
                    pendingRemoval.add(action);
                }
                break;
            }
        }
    }

    @Override
    public void reset() {
        index = 0;
        // Each pop releases the action, so after reset the stack is empty and every removed action
        // has been released.
        while (stack.size() > 0) {
            pop();
        }
        if (pendingRemoval != null) {
            pendingRemoval.clear();
        }
    }

    public boolean containsId(int actionId) {
        int count = stack.size();
        for (int i = 0; i < count; ++i) {
            StepAction action = stack.get(i);
            if (action.getActionId() == actionId) {
                return true;
            }
        }
        return false;
    }

    public StepAction pop() {
        StepAction action = stack.pop();
        action.release();
        return action;
    }

    /**
     * Replaces any earlier pending entries with the whole stack, so the next update completes,
     * releases and removes every action.
     */
    public void savePending() {
        if (pendingRemoval == null) {
            pendingRemoval = new ArrayList<StepAction>();
        }
        pendingRemoval.clear();
        pendingRemoval.addAll(stack);
    }

    public StepAction find(int actionId) {
        int count = stack.size();
        for (int i = 0; i < count; ++i) {
            StepAction action = stack.get(i);
            if (action.getActionId() == actionId) {
                return action;
            }
        }
        return null;
    }

    /**
     * The target is set before chaining, and the previous top is linked to the new action before
     * the push makes it the new top.
     */
    public void push(StepAction action) {
        action.setTarget(this);
        if (!stack.isEmpty()) {
            StepAction last = stack.peek();
            if (last != null) {
                last.chain(action);
            }
        }
        stack.push(action);
    }
}
