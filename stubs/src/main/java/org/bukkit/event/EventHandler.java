// Stand-in for the Paper API (stubs/): marks a listener method.
package org.bukkit.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A method that takes one event.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventHandler {

    /**
     * @return when the method runs among the event's handlers
     */
    EventPriority priority() default EventPriority.NORMAL;

    /**
     * @return whether a cancelled event is passed over
     */
    boolean ignoreCancelled() default false;
}
