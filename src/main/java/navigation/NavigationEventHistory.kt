/*
 * Holds a navigation history and the current position in it; construction fails unless the index
 * is -1 for an empty list or a valid index otherwise.
 */
package navigation

data class NavigationEventHistory(
	val currentIndex: Int,
	val mergedHistory: List<NavigationEvent>,
) {
	init {
		// An empty history must use -1; otherwise the index has to point into the history.
		if (mergedHistory.isNotEmpty() || currentIndex != -1) {
			require(mergedHistory.isNotEmpty() && currentIndex in mergedHistory.indices) {
				"Invalid 'NavigationEventHistory' state: " +
					" 'currentIndex' must be within the bounds of 'mergedHistory' (or -1 if empty). " +
					"Received: currentIndex = '$currentIndex', bounds = '${mergedHistory.indices}'."
			}
		}
	}

	/**
	 * Builds the empty history, the one state that accepts index -1.
	 */
	constructor(): this(-1, emptyList())
}
