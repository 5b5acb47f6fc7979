/*
 * Item subclass with no data that marks a separator entry.
 */
package it.peldatra.meteogiuliacci.holder;

public class SeparatoreItem extends Item {

    public SeparatoreItem() {}
}
