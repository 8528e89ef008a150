/*
 * Builds object pools on top of androidx Pools.Pool. Each pool made here is an e_2 that wraps a
 * SynchronizedPool of a given size, calls a factory when the pool is empty, and calls a resetter
 * before giving an instance back. List pools clear each list on release; pools of f_2 types use a
 * shared no-op resetter. Objects that implement f_2 also get a().a(false) on acquire and
 * a().a(true) on release.
 */
package com.bumptech.glide.t.l;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FactoryPools {
  /**
   * One shared no-op resetter, cast to any element type by a(), because it never touches its
   * argument.
   */
  private static final g_2<Object> a =
      new g_2<Object>() {
        @Override
        public void a(Object object) {
          // Do nothing.
        }
      };

  // Public API.
  @SuppressWarnings("RedundantTypeArguments")
  public static <T> androidx.core.util.Pools.Pool<List<T>> a(int size) {
    // Acquiring from an empty pool returns a new ArrayList, and each released list is cleared
    // before it is stored.
    return a(
        new androidx.core.util.Pools.SynchronizedPool(size),
        new d_2<List<T>>() {
          @Override
          public List<T> a() {
            return new ArrayList<>();
          }
        },
        new g_2<List<T>>() {
          @Override
          public void a(List<T> object) {
            object.clear();
          }
        });
  }

  public static <T extends f_2> androidx.core.util.Pools.Pool<T> a(
      int size, d_2<T> factory) {
    return a(new androidx.core.util.Pools.SynchronizedPool(size), factory);
  }

  private static <T extends f_2> androidx.core.util.Pools.Pool<T> a(
          androidx.core.util.Pools.Pool<T> pool, d_2<T> factory) {
    return a(pool, factory, FactoryPools.<T>a());
  }

  private static <T> androidx.core.util.Pools.Pool<T> a(
          androidx.core.util.Pools.Pool<T> pool,
          d_2<T> factory,
          g_2<T> resetter) {
    return new e_2<>(pool, factory, resetter);
  }

  /**
   * The unchecked cast is harmless because the shared resetter ignores its argument.
   */
  @SuppressWarnings("unchecked")
  private static <T> g_2<T> a() {
    return (g_2<T>) a;
  }

  /**
   * Default list pool holding up to 20 lists.
   */
  public static <T> androidx.core.util.Pools.Pool<List<T>> b() {
    return a(20);
  }

  /** Creates instances with the factory when the wrapped pool is empty and resets them on release. */
  private static final class e_2<T> implements androidx.core.util.Pools.Pool<T> {

    private final androidx.core.util.Pools.Pool<T> c;
    private final d_2<T> a;
    private final g_2<T> b;

    e_2(
            androidx.core.util.Pools.Pool<T> pool,
            d_2<T> factory,
            g_2<T> resetter) {
      this.c = pool;
      this.a = factory;
      this.b = resetter;
    }

    @Override
    public T acquire() {
      // A null result means the wrapped pool is empty, so the factory supplies a new instance.
      T result = c.acquire();
      if (result == null) {
        result = a.a();
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          Log.v("FactoryPools", "Created new " + result.getClass());
        }
      }
      if (result instanceof f_2) {
        ((f_2) result).a().a(false);
      }
      return result;
    }

    @Override
    public boolean release(T instance) {
      // The f_2 call runs first, then the resetter, and only then is the instance offered to the
      // wrapped pool; the result is whatever that pool reports.
      if (instance instanceof f_2) {
        ((f_2) instance).a().a(true);
      }
      b.a(instance);
      return c.release(instance);
    }
  }

  public interface f_2 {
    c_2 a();
  }

  public interface g_2<T> {
    void a(T object);
  }

  public interface d_2<T> {
    T a();
  }
}
