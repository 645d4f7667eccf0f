package options;

/** Options a firmware upgrade task is started with; the task keeps them as given. */
public final class FirmwareUpdateOptions {
}
