package app.sync.codes.model;

/**
 * One group of tokens from the sync service. CodeGenerator xors its key data with a 16-byte seed
 * block, so the key data holds 16 bytes.
 */
public class TokenGroup
{
   private byte[] keyData;

   public TokenGroup(byte[] keyData)
   {
      // The array is kept as given, not copied, and getKeyData returns that same array.
      this.keyData = keyData;
   }

   public byte[] getKeyData()
   {
      return keyData;
   }
}
