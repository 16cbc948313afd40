// Stand-in for the outside library cinematic: only the members this project calls.
package cinematic

/** A value that can be read and replaced. */
interface MutableLive<T> {
   var value: T
}
