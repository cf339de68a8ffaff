package org.brarefen.core;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/**
 * What one run of a rule set did: when it started, how long it took, its context and the result
 * of each rule, in the order they ran.
 */
public class ExecutionResult {

    /**
     * A rule that runs again after a restart adds another entry, so one rule can appear more than
     * once.
     */
    private final List<RuleResult> ruleResults = new ArrayList<>();
    private Instant startTime;
    private Duration duration;
    /**
     * This is the run's context. When the caller passes a Map, its objects are that very map.
     */
    private Context data;

    public Instant getStartTime() {
        return startTime;
    }

    public void setStartTime(Instant startTime) {
        this.startTime = startTime;
    }

    public Duration getDuration() {
        return duration;
    }

    public void setDuration(Duration duration) {
        this.duration = duration;
    }

    public Context getData() {
        return data;
    }

    public void setData(Context data) {
        this.data = data;
    }

    public void addRuleResult(RuleResult ruleResult) {
        ruleResults.add(ruleResult);
    }

    public List<RuleResult> getRuleResults() {
        return ruleResults;
    }
}
