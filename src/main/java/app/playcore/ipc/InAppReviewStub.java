/*
 * Abstract receiving-side base for the review service, built with a null descriptor.
 */
package app.playcore.ipc;

public abstract class InAppReviewStub extends BinderStubBase implements InAppReviewService {
    public static final int DEFAULT_VALUE = 0;

    protected InAppReviewStub() {
        super(null);
    }
}
