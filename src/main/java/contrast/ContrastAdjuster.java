/*
 * Reads contrast settings from the theme once, then recolors one target color according to stroke
 * width. applyContrast returns any color unchanged unless the feature is on and the color's RGB
 * equals the target. A matching color is layered with the contrast value through
 * ThemeColors.layer, by an amount that grows with stroke width in dp, and its own alpha is kept.
 */
package contrast;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import attrs.AttrResolver;
import colors.ThemeColors;
import resids.ThemeAttrs;

public class ContrastAdjuster {
    private final boolean enabled;
    private final int contrastAlpha;
    private final int targetColor;
    private final float density;

    public ContrastAdjuster(Context context) {
        boolean enabledSetting = AttrResolver.resolveBoolean(context, ThemeAttrs.contrastEnabled, false);
        int contrastPercent = ThemeColors.resolve(context, ThemeAttrs.contrastColor, 0);
        int color = ThemeColors.resolve(context, ThemeAttrs.targetColor, 0);
        float density = context.getResources().getDisplayMetrics().density;
        this.enabled = enabledSetting;
        this.contrastAlpha = contrastPercent;
        this.targetColor = color;
        this.density = density;
    }

    private boolean matchesTarget(int argb) {
        // The candidate's alpha is forced to 255 before comparing, so only its RGB has to match.
        return targetColor == ColorUtils.setAlphaComponent(argb, 255);
    }

    public float computeAlpha(float strokeWidthPx) {
        // Zero or negative density or width gives 0.
        if (density <= 0f || strokeWidthPx <= 0f) {
            return 0f;
        }
        // Example: 6 px at density 2 is 3 dp. log1p(3) ≈ 1.386, so alpha = 2 + 4.5 × 1.386 ≈ 8.24,
        // returned as 0.0824. The cap at 1 is reached only for widths of about e^21.8 dp.
        float dp = strokeWidthPx / density;
        float alpha = 2f + (4.5f * (float) Math.log1p(dp));
        return Math.min(alpha / 100f, 1f);
    }

    public int adjustColor(int color, float strokeWidthPx) {
        float alpha = computeAlpha(strokeWidthPx);
        int alpha255 = Color.alpha(color);
        // The original alpha is set aside and restored after layering, so only RGB changes.
        int withJustRgb = ColorUtils.setAlphaComponent(color, 255);
        int contrastColor = ThemeColors.layer(withJustRgb, contrastAlpha, alpha);
        return ColorUtils.setAlphaComponent(contrastColor, alpha255);
    }

    public int applyContrast(int color, float strokeWidthPx) {
        return enabled && matchesTarget(color) ? adjustColor(color, strokeWidthPx) : color;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
