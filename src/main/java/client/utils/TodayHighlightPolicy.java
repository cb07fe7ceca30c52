/*
 * Tells the date picker to colour the current day and give it a tooltip text, leaving every other
 * day plain.
 */
package client.utils;

import com.github.lgooddatepicker.optionalusertools.DateHighlightPolicy;
import com.github.lgooddatepicker.zinternaltools.HighlightInformation;

import java.awt.Color;
import java.time.LocalDate;

/**
 * Highlights today in the date pickers' calendars.
 */
public class TodayHighlightPolicy implements DateHighlightPolicy {
    private static final Color TODAY_COLOR = new Color(255, 220, 150);

    @Override
    public HighlightInformation getHighlightInformationOrNull(LocalDate date) {
        // LocalDate.now() is read on each call, so the highlight follows the system clock; null
        // means no highlight.
        return date.equals(LocalDate.now()) ? new HighlightInformation(TODAY_COLOR, null, "Сегодня") : null;
    }
}
