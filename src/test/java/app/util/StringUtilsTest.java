package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {
    @Test
    public void firstNonEmptySkipsNullAndEmpty() {
        assertEquals("b", StringUtils.firstNonEmpty(null, "", "b", "c"));
        assertEquals("", StringUtils.firstNonEmpty(null, ""));
    }

    @Test
    public void joinNonEmptyDropsEmptyParts() {
        assertEquals("a, b", StringUtils.joinNonEmpty(", ", "a", "", null, "b"));
    }
}
