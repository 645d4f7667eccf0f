/*
 * Abstract receiving-side base for the asset service, built with a null descriptor.
 */
package app.playcore.ipc;

public abstract class AssetModuleStub extends BinderStubBase implements AssetModuleService {
    public static final int DEFAULT_VALUE = 0;

    protected AssetModuleStub() {
        super(null);
    }
}
