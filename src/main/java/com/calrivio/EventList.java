/*
 * Keeps a doubly linked list of EventNodes and broadcasts frame updates and language changes to
 * their targets. While an emit loop runs, m_iterNode and m_iterNext track the current node and the
 * one after it. A target can therefore remove itself or the next node from inside its callback
 * without breaking the walk.
 */
package com.calrivio;

public class EventList {
    private EventNode m_head = null;
    private EventNode m_tail = null;
    private int m_count = 0;
    private EventNode m_iterNode;
    private EventNode m_iterNext;

      public void add( EventNode node) {

        if (m_head == null) {
            m_head = node;
            m_tail = node;
        }
        else {
            node.m_prev = m_tail;
            m_tail.m_next = node;
            m_tail = node;
        }
        ++m_count;
    }

      /**
       * The node must belong to this list. Besides unlinking it, the method clears its links and
       * target and marks it disposed, so any emit loop still holding it skips it.
       */
      public void remove( EventNode node) {

          EventNode prev = node.m_prev;
          EventNode next = node.m_next;

        if (prev != null) {
            prev.m_next = next;
        }
        if (next != null) {
            next.m_prev = prev;
        }

        if (m_head == node) {
            m_head = next;
        }
        if (m_tail == node) {
            m_tail = prev;
        }

        // node.m_next is read here, before the next lines clear it. For example, with A, B, C in
        // the list: removing A during A's callback moves the walk to B, and removing B during A's
        // callback makes the walk go on to C.
        if (m_iterNode == node) {
            m_iterNode = node.m_next;
            m_iterNext = node.m_next;
        }
        else if (m_iterNext == node) {
            m_iterNext = node.m_next;
        }

        node.m_next = null;
        node.m_prev = null;
        node.m_target = null;
        node.m_disposed = (true);
        --m_count;
    }

      /**
       * Nodes marked disposed are skipped rather than called, because their target has been
       * cleared.
       */
      public void emitUpdate(float dt) {
          EventNode node = m_head;
        while (node != null) {
            m_iterNode = node;
            m_iterNext = node.m_next;
            if (!node.m_disposed) {
                node.m_target.update(dt);
            }
            node = m_iterNext;
        }
        // Cleared after the walk, so a later remove outside an emit does not move stale iterator
        // fields.
        m_iterNode = (null);
        m_iterNext = (null);
    }

      public void emitLanguageChange() {
          EventNode node = m_head;
        while (node != null) {
            m_iterNode = node;
            m_iterNext = node.m_next;
            if (!node.m_disposed) {
                node.m_target.handleLanguage(null, false);
            }
            node = m_iterNext;
        }
        m_iterNode = (null);
        m_iterNext = (null);
    }
}
