/*
 * Encrypts and decrypts byte spans with AES in CBC mode with PKCS5 padding, using a key and IV
 * given as Base64 text. Each call re-initialises its Cipher with the same key and IV, so every
 * call stands alone and no state carries over between calls.
 */
package com.cynevia.FreeVPN.crypto;

import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher implements CipherTransform {
  private Cipher encryptor;
  private Cipher decryptor;
  private SecretKeySpec keySpec;
  private AlgorithmParameterSpec ivSpec;

  /**
   * Consumes size bytes from the buffer's current position, advancing it; if fewer bytes remain,
   * it throws BufferUnderflowException.
   */
  private static byte[] readBytes(ByteBuffer buffer, int size) {
    byte[] b = new byte[size];
    buffer.get(b, 0, size);
    return b;
  }

  public AesCipher(String base64Key, String base64Iv)
      throws NoSuchAlgorithmException, NoSuchPaddingException {
    byte[] iv = android.util.Base64.decode(base64Iv, android.util.Base64.DEFAULT);
    byte[] key = android.util.Base64.decode(base64Key, android.util.Base64.DEFAULT);
    ivSpec = new IvParameterSpec(iv);
    // The key length is checked only when a Cipher is initialised, so a key that is not 16, 24 or
    // 32 bytes fails in encrypt or decrypt with InvalidKeyException, not here.
    keySpec = new SecretKeySpec(key, "AES");
    encryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
    decryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
  }

  @Override
  public ByteBuffer decrypt(ByteBuffer buffer, int size)
      throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException,
          IllegalBlockSizeException {
    // size must be a multiple of 16, or doFinal throws IllegalBlockSizeException; bad padding
    // after decryption throws BadPaddingException.
    decryptor.init(Cipher.DECRYPT_MODE, this.keySpec, this.ivSpec);
    return ByteBuffer.wrap(decryptor.doFinal(readBytes(buffer, size)));
  }

  @Override
  public ByteBuffer encrypt(ByteBuffer buffer, int size)
      throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException,
          IllegalBlockSizeException {
    encryptor.init(Cipher.ENCRYPT_MODE, this.keySpec, this.ivSpec);
    // Padding always adds 1 to 16 bytes, so 20 input bytes give 32, and 16 bytes also give 32.
    return ByteBuffer.wrap(encryptor.doFinal(readBytes(buffer, size)));
  }
}
