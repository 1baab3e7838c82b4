/*
 * Keeps class-wide state built once at class load: a per-thread slot, several shared constant
 * instances, and an int guarded by the class lock.
 */
package com.google.android.gms.dynamite;

import javax.annotation.concurrent.GuardedBy;

public final class DynamiteModule {
   /**
    * Each thread sees its own value here, null until that thread sets one.
    */
   private static final ThreadLocal<Object> f = new ThreadLocal();
   private static final b_2 g = new c();
   public static final a_2 a = new d();
   private static final a_2 h = new e();
   public static final a_2 b = new f();
   public static final a_2 c = new g();
   public static final a_2 d = new h();
   private static final a_2 i = new i();

   /**
    * Read or write this only while synchronized on DynamiteModule.class.
    */
   @GuardedBy("DynamiteModule.class")
   private static int e = -1;

}
