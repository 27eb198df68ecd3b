package com.midario.rsa;

/**
 * Marks what RsaCoreEngine.init accepts: a key, or a WrappedKey around one.
 */
public interface CipherParams {
}
