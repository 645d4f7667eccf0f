package solretix;

/** Which rulesets a change notification concerns. */
public enum RulesetScope {
    Both,
    CDOnly,
    USOnly
}
