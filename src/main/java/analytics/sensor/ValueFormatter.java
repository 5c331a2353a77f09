/*
 * Holds a US-locale DecimalFormat with pattern ###.##, giving a period separator and at most two
 * decimals, so its output parses back with Float.parseFloat.
 */
package analytics.sensor;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

final class ValueFormatter {

    private static final Locale locale = Locale.US;
    final DecimalFormat decimalFormat;

    ValueFormatter(){
        this.decimalFormat = (DecimalFormat)NumberFormat.getNumberInstance(locale);
        this.decimalFormat.applyPattern("###.##");
    }
}
