// Stand-in for TFC Calendars: the calendar of a level (its game time, starting in spring).
package net.dries007.tfc.util.calendar;

import net.minecraft.world.level.Level;

public final class Calendars {
    /** Calendar ticks start three months in, as a new TFC world does. */
    public static final long START_OFFSET = 3L * ICalendar.DAYS_IN_MONTH * ICalendar.TICKS_IN_DAY;

    private Calendars() {}

    public static ICalendar get(Level level) {
        return () -> START_OFFSET + level.getGameTime();
    }
}
