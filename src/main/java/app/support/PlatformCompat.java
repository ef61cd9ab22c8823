/*
 * Static wrappers that each make one direct framework call for text precomputation, job scheduling
 * or accessibility. Every call used here exists only from API level 28, so callers must check the
 * device level first.
 */
package app.support;

import android.app.job.JobInfo;
import android.net.NetworkRequest;
import android.text.PrecomputedText;
import android.text.TextPaint;
import android.view.View;

public abstract class PlatformCompat {
    public static PrecomputedText.Params.Builder createParamsBuilder(TextPaint paint) {
        return new PrecomputedText.Params.Builder(paint);
    }

    public static void setImportantWhileForeground(JobInfo.Builder builder) {
        builder.setImportantWhileForeground(true);
    }

    public static void setRequiredNetwork(JobInfo.Builder builder, NetworkRequest request) {
        builder.setRequiredNetwork(request);
    }

    public static void setAccessibilityHeading(View view) {
        view.setAccessibilityHeading(true);
    }
}
