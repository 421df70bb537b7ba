/*
 * Wraps the latest event of a navigation in progress; equality and hashing use only that event, so
 * two instances with equal events compare equal.
 */
package navigation

import support.Closeables

class InProgress(
	val latestEvent: NavigationEvent,
): Closeables() {
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other === null || javaClass != other.javaClass) return false

		other as InProgress

		return latestEvent == other.latestEvent
	}

	override fun hashCode(): Int = latestEvent.hashCode() - 31

	override fun toString(): String =
		"InProgress(latestEvent=$latestEvent, direction=-1)"
}
