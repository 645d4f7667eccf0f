package callbacks;

import java.util.Map;
import java.util.function.Supplier;

/**
 * Hands a value to the listener made for its class. The factory for a class is looked up first by
 * the class, then by its name; a value whose class has no factory is rejected.
 */
public final class TypeRegistry<T> implements ValueListener<T> {

    public final Map<Class<?>, Supplier<ValueListener.ValueListenerFactory<?>>> classKeyed;
    public final Map<String, Supplier<ValueListener.ValueListenerFactory<?>>> nameKeyed;

    public TypeRegistry(Map classKeyed, Map nameKeyed) {
        this.classKeyed = classKeyed;
        this.nameKeyed = nameKeyed;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onValue(T value) {
        Supplier<ValueListener.ValueListenerFactory<?>> supplier = classKeyed.get(value.getClass());
        if (supplier == null) {
            supplier = nameKeyed.get(value.getClass().getName());
        }
        if (supplier == null) {
            throw new IllegalArgumentException("No listener factory bound for " + value.getClass().getName());
        }
        ValueListener.ValueListenerFactory<T> factory = (ValueListener.ValueListenerFactory<T>) supplier.get();
        factory.create(value).onValue(value);
    }
}
