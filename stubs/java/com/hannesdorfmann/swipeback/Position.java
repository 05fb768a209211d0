/*
 * Stand-in for com.hannesdorfmann.swipeback.Position of the SwipeBack library
 * (com.hannesdorfmann:swipeback), which no package registry serves. Only the edges the app uses.
 */
package com.hannesdorfmann.swipeback;

public enum Position {
    LEFT,
    TOP
}
