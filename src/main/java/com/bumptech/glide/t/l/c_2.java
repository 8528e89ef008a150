/*
 * Abstract base with one method that takes a boolean recycled flag; subclasses supply what it
 * does.
 */
package com.bumptech.glide.t.l;

/**
 * Recycled-state check of a pooled object. Glide's own StateVerifier cannot serve here: its
 * setRecycled is package-private to com.bumptech.glide.util.pool.
 */
public abstract class c_2 {
  public abstract void a(boolean isRecycled);
}
