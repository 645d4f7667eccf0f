package callbacks;

/** Host of ChangeRulesetFrag: its OK and Cancel buttons, and the save of the selection. */
public interface RulesetChangeCallbacks {
    void handleRulesetOkClick();

    void handleRulesetCancelClick();

    /** OK was pressed: checks, prompts, then saves. */
    void onSaveClicked();

    /** Applies the selected rule type and ruleset; false when the combination is not valid. */
    boolean applyRulesetSelection();
}
