package com.cyvirix.substruct.ui;

/**
 * A list row that clears what it shows before it is bound again.
 */
public interface RecyclableView {
    void recycle();
}
