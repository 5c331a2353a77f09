/*
 * Checks put2, get2 and contains on BucketedCache, both when keys share one bucket and when they
 * spread over the default buckets.
 */
package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BucketedCacheTest
{
   @Test
   public void keysInOneBucketStayApart()
   {
      // With one bucket, 1000 and 2000 share it and must still map to their own values. 3000 was
      // never put.
      BucketedCache<Integer, String> cache = new BucketedCache<>(1);
      Integer one = 1000, two = 2000;
      cache.put2(one, "one");
      cache.put2(two, "two");

      assertEquals("one", cache.get2(one));
      assertEquals("two", cache.get2(two));
      assertFalse(cache.contains(3000));
   }

   @Test
   public void keysSpreadOverBuckets()
   {
      // Default buckets with a negative key: -13 and 13 are both found. 0 was never put, so it is
      // absent and get2 gives null.
      BucketedCache<Integer, String> cache = new BucketedCache<>();
      Integer negative = -13, positive = 13, zero = 0;
      cache.put2(negative, "minus");
      cache.put2(positive, "plus");

      assertTrue(cache.contains(negative));
      assertEquals("minus", cache.get2(negative));
      assertEquals("plus", cache.get2(positive));
      assertFalse(cache.contains(zero));
      assertNull(cache.get2(zero));
   }
}
