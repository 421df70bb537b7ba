/*
 * Stand-in for the navigation library's base of transition states, which InProgress extends.
 */
package support

abstract class Closeables
