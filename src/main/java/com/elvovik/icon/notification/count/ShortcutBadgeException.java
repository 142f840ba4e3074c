/*
 * Checked exception that carries only a message and is marked deprecated.
 */
package com.elvovik.icon.notification.count;

@Deprecated
public class ShortcutBadgeException extends Exception {
    public ShortcutBadgeException(String msg) {
        super(msg);
    }
}
