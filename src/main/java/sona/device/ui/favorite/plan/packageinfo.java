/*
 * Declares an empty package-private class with no members.
 */
package sona.device.ui.favorite.plan;

class packageinfo {}
