/*
 * Builds a US-locale DecimalFormat with pattern ###.## that writes at most two decimal places, for
 * example 3.14159 as 3.14.
 */
package analytics.sensor;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

final class PatternFormatter {

    private static final Locale locale = Locale.US;
    final DecimalFormat decimalFormat;

    PatternFormatter() {
        this.decimalFormat = (DecimalFormat)NumberFormat.getNumberInstance(locale);
        this.decimalFormat.applyPattern("###.##");
    }
}
