// Stand-in for SuperToasts' com.github.johnpersano.supertoasts.library.Style (library not served here).
// The app only passes a new Style() to SuperActivityToast.create and sets everything on the toast
// itself, so this stand-in carries no style options.
package com.github.johnpersano.supertoasts.library;

public class Style {
}
