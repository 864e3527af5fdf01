/*
 * Random whose next applies xorshift steps 21, 35 and 4 to a 64-bit seed and returns the low nbits
 * bits.
 */
package com.cynevia.FreeVPN;

import java.util.Random;

/**
 * XorShift 随机数生成器
 */
public class XorShiftRandom extends Random {
  private long seed;
  
  public XorShiftRandom(long seed) {
    this.seed = seed;
  }
  
  @Override
  protected int next(int nbits) {
    // N.B. Not thread-safe!
    long x = this.seed;
    x ^= (x << 21);
    x ^= (x >>> 35);
    x ^= (x << 4);
    this.seed = x;
    x &= ((1L << nbits) -1);
    return (int) x;
  }
}
