package org.brarefen.core;

/**
 * How much the rules engine logs into each rule's log: ALL rules, only rules that evaluated to
 * true (TRUEEVALS), or NONE.
 */
public enum TrackingLevel {
    /**
     * ALL also logs the not-executed line for rules that evaluated to false. TRUEEVALS logs only
     * the triggered line.
     */
    ALL, TRUEEVALS, NONE
}
