/*
 * Derives a keyed 32-bit value from 16-byte blocks with AES-256 in ECB mode and no padding. reset
 * must run first, because it builds the zero key and the zero chain and initializes the cipher.
 * update folds a block into the chain and rewrites the key array from it. getValue draws four more
 * bytes the same way, and encryptInto is the keystream step that both of them share.
 */
package codegen;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesMac implements Mac
{
   public byte[] key;
   public byte[] chain;

   static private final byte[] ZERO_IV = new byte[0];
   private final byte[] block = new byte[16];

   private Cipher cipher;

   static public final void wipe(byte[] data)
   {
      for (int a = data.length; a > 0;)
         data[--a] = 0;
   }

   @Override
   public final int getValue()
   {
      int r0, r1, r2, r3;

      byte[] result = new byte[4];

      encryptInto(result, 0, 4);

      // combine 4 bytes from result into int result
      r0 = (0x000000ff & (int)result[0]);
      r1 = (0x000000ff & (int)result[1]);
      r2 = (0x000000ff & (int)result[2]);
      r3 = (0x000000ff & (int)result[3]);

      // Little-endian assembly: bytes 01 02 03 04 give 0x04030201.
      r0 |= r1 << 8;
      r0 |= r2 << 16;
      r0 |= r3 << 24;

      return r0;
   }

   @Override
   public final void update(byte[] data)
   {
      // Data longer than the 16-byte chain throws, and shorter data leaves the tail of the chain
      // unchanged.
      int length = data.length;

      for (int index = 0; index < length; ++index)
         chain[index] ^= data[index];

      encryptInto(key, 0, key.length);
   }

   public final void encryptInto(byte[] output, int offset, int length)
   {
      int end = offset + length;

      for (int p = offset; p < end; p += 16)
      {
         // block becomes E(0), since the empty ZERO_IV makes the XOR a no-op and the zero block is
         // simply encrypted.
         wipe(block);
         encryptBlock(block, ZERO_IV);
         encryptBlock(chain, block);

         // Only what is left is copied, so length 4 takes one pass of 4 bytes and length 32 takes
         // two full blocks.
         int size = (end - p > 16 ? 16 : end - p);

         System.arraycopy(chain, 0, output, p, size);

         encryptBlock(chain, block);
      }
   }

   final void encryptBlock(byte[] block, byte[] input)
   {
      // The XOR length follows input, so an empty input means plain in-place encryption of the
      // first 16 bytes.
      for (int index = 0; index < input.length; index++)
         block[index] ^= input[index];

      try
      {
         cipher.doFinal(block, 0, 16, block, 0);
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }

   @Override
   public final void reset()
   {
      key = new byte[32];
      wipe(key);

      chain = new byte[16];
      wipe(chain);

      try
      {
         SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

         cipher = Cipher.getInstance("AES/ECB/NoPadding");
         cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }
}
