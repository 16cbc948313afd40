// Stand-in for the outside library kollections: only the members this project calls.
package kollections

/** Whether any element matches [predicate]. */
fun <T> Iterable<T>.any(predicate: (T) -> Boolean): Boolean {
   for (element in this) if (predicate(element)) return true
   return false
}
