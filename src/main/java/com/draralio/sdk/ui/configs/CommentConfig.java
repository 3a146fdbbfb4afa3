/*
 * Two states for a comment area: shown or dismissed.
 */
package com.draralio.sdk.ui.configs;

public class CommentConfig {
    public enum CommentType {
        SHOW_COMMENT, DISMISS_COMMENT
    }
}
