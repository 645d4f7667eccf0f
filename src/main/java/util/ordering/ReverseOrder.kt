/*
 * Swaps the operands of NaturalOrder, and reversed returns NaturalOrder, so reversing twice gives
 * back the same singleton.
 */
package util.ordering

object ReverseOrder : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = b.compareTo(a)

    override fun reversed(): Comparator<Comparable<Any>> = NaturalOrder
}
