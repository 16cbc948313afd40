// Stand-in for the outside library cinematic: only the members this project calls.
package cinematic.internal

import cinematic.MutableLive

/** This stand-in keeps no history. */
const val DEFAULT_HISTORY_CAPACITY = 0

/** Holds the value it is given and set to; [historyCapacity] is taken and unused. */
class MutableLiveImpl<T>(initial: T, historyCapacity: Int) : MutableLive<T> {
   override var value: T = initial
}
