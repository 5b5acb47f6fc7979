/*
 * Declares no members; three empty types in this package extend it.
 */
package it.peldatra.meteogiuliacci.retrofit;

public class MeteoEstesoBaseClass {}
