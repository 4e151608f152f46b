/*
 * Holds the app's C2D_MESSAGE permission name as a compile-time constant.
 */
package kr.co.sysabex;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="kr.co.sysabex.permission.C2D_MESSAGE";
  }
}
