/*
 * Declares the application's own C2D_MESSAGE permission name as a constant.
 */
package it.peldatra.meteogiuliacci;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="it.peldatra.meteogiuliacci.permission.C2D_MESSAGE";
  }
}
