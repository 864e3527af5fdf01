/*
 * Two-way transform over a span of bytes: each method takes size bytes from the buffer's position
 * and returns the result as a buffer. AesCipher implements it with AES.
 */
package com.cynevia.FreeVPN.crypto;

import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public interface CipherTransform {
  ByteBuffer decrypt(ByteBuffer buffer, int size)
      throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException,
          IllegalBlockSizeException;

  ByteBuffer encrypt(ByteBuffer buffer, int size)
      throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException,
          IllegalBlockSizeException;
}
