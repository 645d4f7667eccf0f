/*
 * Pairs two predicates as both a double predicate and an object predicate. Each test form hands
 * first and second to its helper's testOr, and the combinators wrap this pair through the matching
 * helper class. The fields are Object and are cast at test time, so they must implement the
 * interface of the form being tested.
 */
package functions;

import org.apache.commons.lang3.function.FailableDoublePredicate;
import org.apache.commons.lang3.function.FailablePredicate;

public final class PredicatePair implements FailableDoublePredicate, FailablePredicate {
    public final Object first;
    public final Object second;

    public PredicatePair(final Object first, final Object second) {
        this.first = first;
        this.second = second;
    }

    /**
     * The overload is chosen by the argument's static type: a double predicate builds a
     * double-predicate conjunction, and an object predicate builds an object one.
     */
    @Override
    public final FailableDoublePredicate and(final FailableDoublePredicate failableDoublePredicate1) {
        return FailableDoublePredicates.and(this, failableDoublePredicate1);
    }

    @Override
    public final FailablePredicate and(final FailablePredicate failablePredicate1) {
        return FailablePredicates.and(this, failablePredicate1);
    }

    // negation as a double predicate
    public final FailableDoublePredicate negateDouble() {
        return FailableDoublePredicates.negate(this);
    }

    @Override
    public final FailablePredicate negate() {
        return FailablePredicates.negate(this);
    }

    @Override
    public final FailableDoublePredicate or(final FailableDoublePredicate failableDoublePredicate1) {
        return FailableDoublePredicates.or(this, failableDoublePredicate1);
    }

    @Override
    public final FailablePredicate or(final FailablePredicate failablePredicate1) {
        return FailablePredicates.or(this, failablePredicate1);
    }

    @Override
    public final boolean test(final double d) throws Throwable {
        return FailableDoublePredicates.testOr((FailableDoublePredicate) first, (FailableDoublePredicate) second, d);
    }

    @Override
    public final boolean test(final Object object) throws Throwable {
        return FailablePredicates.testOr((FailablePredicate) first, (FailablePredicate) second, object);
    }
}
