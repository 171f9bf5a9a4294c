/*
 * Computes a RuleResult for a Targeted item from its exclusion and inclusion conditions, each
 * evaluated against one SettingsSnapshot; the is* accessors read the flags of the RuleResult
 * returned by the ValueProvider base's value().
 */
package com.apptimize;

import java.util.List;

public class RuleEvaluator extends ValueProvider<Targeted, RuleResult> {

  private final SettingsSnapshot settings;

  public RuleEvaluator(SettingsSnapshot settings) {
    super(Targeted.class, RuleResult.defaults());
    this.settings = settings;
  }

  @Override
  protected RuleResult compute(Targeted targeted) {
    int mode = ValueProvider.mode;
    // A condition counts only when it evaluates to Boolean true, so null counts as false in both
    // checks; a null inclusion list counts as all true.
    boolean excluded = anyTrue(targeted.getExclusionRules(), settings);
    boolean included = allTrue(targeted.getInclusionRules(), settings);

    // Starts from the activation that value() reports, which is kept when neither rule decides;
    // excluded and included both true gives OFF, EXCLUDED, INCLUDED.
    boolean activated = isActivated();

    // exclude takes precedence over include rules
    if (excluded) {
      activated = false;
    }
    if (!excluded && included)  {
      activated = true;
    }

    RuleResult result = new RuleResult(activated
        ? ActivationState.ON
        : ActivationState.OFF,
        excluded
            ? ExclusionState.EXCLUDED
            : ExclusionState.NOT_EXCLUDED,
        included
            ? InclusionState.INCLUDED
            : InclusionState.NOT_INCLUDED);
    // With ValueProvider.mode nonzero, FlagState.flipped toggles on every compute and both rule
    // loops stop after their first condition.
    if (mode != 0) {
      FlagState.flipped = !FlagState.flipped;
    }
    return result;
  }

  private static boolean anyTrue(List<TargetingCondition> expressions, SettingsSnapshot settings) {
    int mode = ValueProvider.mode;
    for (TargetingCondition expression : expressions) {
      Boolean result = expression.evaluate(settings);
      if (result != null && result) {
        return true;
      }
      if (mode != 0) {
        break;
      }
    }

    return false;
  }

  private static boolean allTrue(List<TargetingCondition> expressions, SettingsSnapshot settings) {
    int mode = ValueProvider.mode;
    if (expressions == null) {
      return true;
    }

    for (TargetingCondition expression : expressions) {
      Boolean result = expression.evaluate(settings);
      if (result == null || !result) {
        return false;
      }
      if (mode != 0) {
        break;
      }
    }

    return true;
  }

  SettingsSnapshot getSettings() {
    return settings;
  }

  public boolean isActivated() {
    return value().activated;
  }

  public boolean isExcluded() {
    return value().excluded;
  }

  public boolean isIncluded() {
    return value().included;
  }
}
