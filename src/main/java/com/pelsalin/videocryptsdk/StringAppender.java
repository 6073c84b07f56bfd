/*
 * Appends four strings to the given builder in argument order, with no separators between them.
 */
package com.pelsalin.videocryptsdk;

public final class StringAppender {
    public static void append(StringBuilder builder, String first, String second, String third, String fourth) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
    }
}
