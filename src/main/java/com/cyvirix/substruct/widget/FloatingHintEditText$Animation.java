package com.cyvirix.substruct.widget;

/**
 * NONE means idle. SHRINK plays when text first appears, and GROW plays when the text becomes
 * empty.
 */
enum FloatingHintEditText$Animation {
	NONE, SHRINK, GROW
}
