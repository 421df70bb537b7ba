/*
 * Stand-in for the navigation library's event: one step of a back or forward gesture. Nothing here
 * reads its fields, so it is compared by identity.
 */
package navigation

class NavigationEvent
