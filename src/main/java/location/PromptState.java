/*
 * Pairs a prompt with one of three fixed kinds: granting permissions, enabling GPS or an ELD
 * connection.
 */
package location;

public final class PromptState {

    public enum PromptType {
        GRANT_PERMISSIONS,
        ENABLE_GPS,
        ELD_CONNECTION_PROMPT
    }

    public final PromptType promptType;

    public PromptState(PromptType promptType) {
        this.promptType = promptType;
    }
}
