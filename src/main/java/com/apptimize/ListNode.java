/*
 * Immutable singly linked list; fromList copies a java.util.List into nodes in the same order.
 */
package com.apptimize;

import java.util.List;

public class ListNode<E> {
    private final E value;
    private final ListNode<E> next;

    public ListNode(E value, ListNode<E> next) {
        this.value = value;
        this.next = next;
    }

    /**
     * Recurses once per element, so the call depth equals the list size; an empty list gives null.
     */
    private static <E> ListNode<E> build(List<E> list, int index) {
        if (index == list.size()) {
            return null;
        }
        return new ListNode<E>(list.get(index), build(list, index+1));
    }

    public static <E> ListNode<E> fromList(List<E> list) {
        return build(list, 0);
    }

    public E getValue() {
        return this.value;
    }

    public ListNode<E> getNext() {
        return this.next;
    }
}
