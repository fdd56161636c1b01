package com.ixderex.commons.utils;

/**
 * Something that has a text to show, such as a list item.
 */
public interface Texting {

    String getText();
}
