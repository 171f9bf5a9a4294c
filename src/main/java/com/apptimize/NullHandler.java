/*
 * Forwards Variant nodes to the next filter while the toggle reads false. All other nodes are
 * dropped here.
 */
package com.apptimize;

/**
 * Hands the variants the user is not in to another filter, when there is one.
 */
class NullHandler extends TreeElement {
    private final EventFilter next;
    private RuleEvaluator lookup;
    private KeySet keySet;
    private Toggle toggle;

    NullHandler(EventFilter next) {
        this.next = next;
    }

    @Override
    public void visit(TreeNode node) {
        // The toggle is only read when next is set and the node is a Variant, so setToggle must
        // have run before such a visit.
        if (next != null && node instanceof Variant && !toggle.get()) {
            node.accepts(next);
        }
    }

    /**
     * Each static setter returns the value it stored, so a caller can assign and use it in one
     * expression.
     */
    static RuleEvaluator setLookup(NullHandler handler, RuleEvaluator lookup) {
        handler.lookup = lookup;
        return lookup;
    }

    static KeySet setKeySet(NullHandler handler, KeySet keySet) {
        handler.keySet = keySet;
        return keySet;
    }

    static Toggle setToggle(NullHandler handler, Toggle toggle) {
        handler.toggle = toggle;
        return toggle;
    }
}
