/*
 * Static helpers that build, combine and evaluate two-argument failable predicates. They give
 * constant true and false predicates, and and, or and not either evaluated directly or returned as
 * new predicates through the library's default methods.
 */
package functions;

import java.util.Objects;

import org.apache.commons.lang3.function.FailableBiPredicate;


public final class FailableBiPredicates<T, U, E extends Throwable> {
    public static <T, U, E extends Throwable> FailableBiPredicate<T, U, E> falsePredicate() {
        return FailableBiPredicate.FALSE;
    }

    public static <T, U, E extends Throwable> FailableBiPredicate<T, U, E> truePredicate() {
        return FailableBiPredicate.TRUE;
    }

    /**
     * Short-circuits: second is tested only when first returns true, with the same two arguments,
     * and a throw from either propagates.
     */
    public static boolean testAnd(final FailableBiPredicate biPredicate1, final FailableBiPredicate biPredicate2, final Object object1, final Object object3) throws Throwable {
        return biPredicate1.test(object1, object3) && biPredicate2.test(object1, object3);
    }

    public static boolean testNegated(final FailableBiPredicate biPredicate1, final Object object2, final Object object3) throws Throwable {
        return !biPredicate1.test(object2, object3);
    }

    /**
     * The second predicate runs only when the first returns false.
     */
    public static boolean testOr(final FailableBiPredicate biPredicate1, final FailableBiPredicate biPredicate2, final Object object1, final Object object3) throws Throwable {
        return biPredicate1.test(object1, object3) || biPredicate2.test(object1, object3);
    }

    public static boolean falseTest(final Object object1, final Object object3) {
        return false;
    }

    /**
     * Checks the second predicate for null up front, so a missing operand fails here and not on
     * the first test.
     */
    public static FailableBiPredicate and(final FailableBiPredicate biPredicate1, final FailableBiPredicate biPredicate2) {
        Objects.requireNonNull(biPredicate2);
        return biPredicate1.and(biPredicate2);
    }

    public static FailableBiPredicate negate(final FailableBiPredicate biPredicate1) {
        return biPredicate1.negate();
    }

    public static FailableBiPredicate or(final FailableBiPredicate biPredicate1, final FailableBiPredicate biPredicate2) {
        Objects.requireNonNull(biPredicate2);
        return biPredicate1.or(biPredicate2);
    }

    /**
     * Returns true for any arguments, nulls included.
     */
    public static boolean trueTest(final Object object1, final Object object3) {
        return true;
    }
}
