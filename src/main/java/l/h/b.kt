/*
 * Implements CoroutineContext as a left-leaning chain in which each b adds one element on top of
 * its left part. Lookup, removal and equality walk from the newest element toward the innermost
 * left. fold visits the left part first, so elements come out in the order they were added, and
 * toString prints them that way, for example "[x, y, z]".
 */
package l.h

import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

// Context built from a left part and one element; nested instances form a chain
public class b(
    private val left: CoroutineContext,
    private val element: CoroutineContext.Element
) : CoroutineContext, Serializable {

    // Number of elements held by this chain
    fun a(): Int {
        var cur = this
        // The count starts at 2 for this element plus the innermost left, which is treated as a
        // single element. For b(b(x, y), z) the loop steps once and returns 3.
        var size = 2
        while (true) {
            cur = (cur.left as? b) ?: return size
            size++
        }
    }

    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        var cur = this
        while (true) {
            // The newest element is checked first, so a match here hides any older element with
            // the same key.
            cur.element.get(key)?.let { return it }
            val next = cur.left
            if (next is b) {
                cur = next
            } else {
                return next.get(key)
            }
        }
    }

    /**
     * The left part is folded first, so for b(b(x, y), z) operation sees x, then y, then z.
     */
    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R =
        operation(left.fold(initial, operation), element)

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        // With b(b(x, y), z), removing z's key returns b(x, y). Removing y's key rebuilds the
        // chain as b(x, z), and removing x's key collapses the inner chain to y, giving b(y, z).
        element.get(key)?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            // If nothing was removed, the same instance comes back and nothing is allocated.
            newLeft === left -> this
            newLeft === EmptyCoroutineContext -> element
            else -> b(newLeft, element)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Because the sizes are compared first, finding each of this chain's elements in other is
        // enough to show that both hold the same elements.
        if (other !is b || other.a() != a()) return false
        // Every element of this chain must be found in the other one
        var cur = this
        while (true) {
            if (other.get(cur.element.key) != cur.element) return false
            val next = cur.left
            if (next is b) {
                cur = next
            } else {
                next as CoroutineContext.Element
                return other.get(next.key) == next
            }
        }
    }

    /**
     * Recursion through left makes the hash cover every element of the chain.
     */
    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    override fun toString(): String =
        "[" + fold("") { acc, element ->
            if (acc.isEmpty()) element.toString() else "$acc, $element"
        } + "]"

}
