package com.calrivio;

/**
 * One entry of an EventList: the node it calls and its links.
 */
public class EventNode {
    public GNode m_target;
    public EventNode m_next;
    public EventNode m_prev;
    public boolean m_disposed;
}
