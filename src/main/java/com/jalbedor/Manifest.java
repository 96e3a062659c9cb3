package com.jalbedor;

public final class Manifest {
  public static final class permission {
    /**
     * Permission name scoped to the com.jalbedor package, for C2D messaging.
     */
    public static final String C2D_MESSAGE = "com.jalbedor.permission.C2D_MESSAGE";
    /**
     * Permission name scoped to the com.jalbedor package, for the app's own broadcasts.
     */
    public static final String MULTIPLE_USER = "com.jalbedor.permission.MULTIPLE_USER";
  }
}
