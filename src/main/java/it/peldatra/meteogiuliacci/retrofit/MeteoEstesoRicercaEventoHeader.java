/*
 * Empty subtype of MeteoEstesoBaseClass that adds no fields or methods.
 */
package it.peldatra.meteogiuliacci.retrofit;

public class MeteoEstesoRicercaEventoHeader extends MeteoEstesoBaseClass {
 }
