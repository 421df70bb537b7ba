/*
 * Checks two rules of the navigation types: a NavigationEventHistory's currentIndex must lie
 * inside its event list, or be -1 when the list is empty, and a bad index is named in the error
 * message; InProgress values compare and hash by the event they are given.
 */
package navigation

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class NavigationTest {
	private val first = NavigationEvent()
	private val second = NavigationEvent()

	@Test
	fun historyIndexMustBeInsideOrMinusOneWhenEmpty() {
		assertEquals(-1, NavigationEventHistory().currentIndex)
		assertEquals(1, NavigationEventHistory(1, listOf(first, second)).currentIndex)
		// Each pair is out of range: -1 with one event, 0 with no events, and 2 with two events,
		// whose valid indexes are 0 and 1.
		for ((index, history) in listOf(-1 to listOf(first), 0 to emptyList(), 2 to listOf(first, second))) {
			val error = assertThrows(IllegalArgumentException::class.java) { NavigationEventHistory(index, history) }
			assertTrue(error.message!!.contains("Received: currentIndex = '$index'"))
		}
	}

	@Test
	fun inProgressComparesByLatestEvent() {
		assertEquals(InProgress(first), InProgress(first))
		assertEquals(InProgress(first).hashCode(), InProgress(first).hashCode())
		assertNotEquals(InProgress(first), InProgress(second))
	}
}
