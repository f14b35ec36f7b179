package app.camera

/**
 * Callbacks chosen by kind. Kind 5 is the set DialogHelper's dialogs report to.
 */
class Callbacks(val kind: Int)
