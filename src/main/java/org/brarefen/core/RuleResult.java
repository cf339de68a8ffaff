package org.brarefen.core;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarefen.api.Rule;

/**
 * What one run of a rule did: whether it ran, what its execute methods returned, the exception it
 * raised, how long it took and the lines logged to its YariLogger.
 */
public class RuleResult {

    private final Rule rule;
    /**
     * Only non-null returns are stored, keyed by the execute method's name. A void method leaves
     * no entry.
     */
    private final Map<String, Object> result = new HashMap<>();
    private final List<String> log = new ArrayList<>();
    /**
     * This stays false when evaluate returns false or throws. In the second case ex is set anyway.
     */
    private boolean ran;
    private Instant timeRan;
    private Duration duration;
    /**
     * This holds what evaluate or an execute method threw, including an Action the engine does not
     * handle.
     */
    private Throwable ex;

    public RuleResult(Rule rule) {
        this.rule = rule;
    }

    public Rule getRule() {
        return rule;
    }

    public boolean isRan() {
        return ran;
    }

    public void setRan(boolean ran) {
        this.ran = ran;
    }

    public Instant getTimeRan() {
        return timeRan;
    }

    /**
     * The value is read back through getTimeRan.
     */
    public void setStartTime(Instant startTime) {
        this.timeRan = startTime;
    }

    public Duration getDuration() {
        return duration;
    }

    public void setDuration(Duration duration) {
        this.duration = duration;
    }

    public Throwable getEx() {
        return ex;
    }

    public void setEx(Throwable ex) {
        this.ex = ex;
    }

    public Map<String, Object> getResult() {
        return result;
    }

    public List<String> getLog() {
        return log;
    }
}
