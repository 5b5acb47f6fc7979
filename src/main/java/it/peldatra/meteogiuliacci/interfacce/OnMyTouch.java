/*
 * Listener that pairs an onDown callback with an onUp callback, neither taking arguments.
 */
package it.peldatra.meteogiuliacci.interfacce;

public interface OnMyTouch {
    public void onDown();
    public void  onUp();
}
