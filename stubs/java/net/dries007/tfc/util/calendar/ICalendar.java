// Stand-in for TFC ICalendar: calendar time derived from the level's game time.
package net.dries007.tfc.util.calendar;

public interface ICalendar {
    int TICKS_IN_DAY = 24000;
    int DAYS_IN_MONTH = 8;
    int MONTHS_IN_YEAR = 12;
    long TICKS_IN_YEAR = (long) TICKS_IN_DAY * DAYS_IN_MONTH * MONTHS_IN_YEAR;
    long FIRST_YEAR = 1000;

    long getCalendarTicks();

    default long getCalendarYear() {
        return FIRST_YEAR + getCalendarTicks() / TICKS_IN_YEAR;
    }

    default float getYearFraction() {
        return (getCalendarTicks() % TICKS_IN_YEAR) / (float) TICKS_IN_YEAR;
    }
}
