/*
 * ServiceFactory that returns a new ExtractorConfig on each create call, and ResultSplitter that
 * hands the object, the name makePathElements and the first list to w2_2.c, casting what comes
 * back to Object[].
 */
package app.oblanex;

import app.playcore.ipc.ResultSplitter;
import app.playcore.ipc.ServiceFactory;

import com.google.android.play.core.assetpacks.w2_2;

import java.util.ArrayList;
import java.util.List;

public final class PathElementsFactory implements ServiceFactory, ResultSplitter {
    @Override // app.playcore.ipc.ServiceFactory
    public final Object create() {
        return new ExtractorConfig();
    }

    @Override // app.playcore.ipc.ResultSplitter
    public final Object[] split(Object obj, ArrayList arrayList, ArrayList arrayList2) {
        return (Object[]) w2_2.c(obj, "makePathElements", Object[].class, List.class, arrayList);
    }
}
