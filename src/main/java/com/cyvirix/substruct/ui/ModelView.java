package com.cyvirix.substruct.ui;

/**
 * A list row that shows one model.
 */
public interface ModelView {
    void bind(Object model);
}
