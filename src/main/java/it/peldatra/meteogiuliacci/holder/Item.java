/*
 * Abstract base with no members, extended by location and separator entries.
 */
package it.peldatra.meteogiuliacci.holder;

public abstract class Item {
}
