/*
 * Static helpers for failable long predicates: constant true and false, short-circuit and, or and
 * not evaluation, and factories that wrap that evaluation in new lambdas. The lambdas capture the
 * given predicates and test them on each call, so a throw from either surfaces only then.
 */
package functions;

import java.util.Objects;

import org.apache.commons.lang3.function.FailableLongPredicate;


public final class FailableLongPredicates<E extends Throwable> {
    public static <E extends Throwable> FailableLongPredicate<E> falsePredicate() {
        return FailableLongPredicate.FALSE;
    }

    public static <E extends Throwable> FailableLongPredicate<E> truePredicate() {
        return FailableLongPredicate.TRUE;
    }

    /**
     * Example: if longPredicate1 rejects 5, this returns false without calling longPredicate2.
     */
    public static boolean testAnd(final FailableLongPredicate longPredicate1, final FailableLongPredicate longPredicate2, final long value) throws Throwable {
        return longPredicate1.test(value) && longPredicate2.test(value);
    }

    public static boolean testNegated(final FailableLongPredicate longPredicate, final long value) throws Throwable {
        return !longPredicate.test(value);
    }

    public static boolean testOr(final FailableLongPredicate longPredicate1, final FailableLongPredicate longPredicate2, final long value) throws Throwable {
        return longPredicate1.test(value) || longPredicate2.test(value);
    }

    public static boolean falseTest(final long value) {
        return false;
    }

    /**
     * A null longPredicate2 fails here, while longPredicate1 is first used when the returned
     * predicate is tested.
     */
    public static FailableLongPredicate and(final FailableLongPredicate longPredicate1, final FailableLongPredicate longPredicate2) {
        Objects.requireNonNull(longPredicate2);
        return value -> testAnd(longPredicate1, longPredicate2, value);
    }

    /**
     * The returned predicate flips each result. With a predicate true only for positive values, it
     * gives true for 0.
     */
    public static FailableLongPredicate negate(final FailableLongPredicate longPredicate1) {
        return value -> testNegated(longPredicate1, value);
    }

    public static FailableLongPredicate or(final FailableLongPredicate longPredicate1, final FailableLongPredicate longPredicate2) {
        Objects.requireNonNull(longPredicate2);
        // Combines the two predicates through testOr.
        return value -> testOr(longPredicate1, longPredicate2, value);
    }

    public static boolean trueTest(final long value) {
        return true;
    }
}
