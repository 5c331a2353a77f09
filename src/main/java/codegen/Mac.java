/*
 * Accumulates 16-byte blocks after reset and returns a 32-bit value.
 */
package codegen;

public interface Mac
{
   public int getValue();
   public void update(byte[] block);
   public void reset();
}
