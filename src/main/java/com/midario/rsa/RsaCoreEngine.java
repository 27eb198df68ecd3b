package com.midario.rsa;

import com.midario.rsa.CipherParams;
import com.midario.rsa.key.RsaPrivateCrtKey;
import com.midario.rsa.key.RsaPublicKey;
import com.midario.rsa.key.WrappedKey;

import java.math.BigInteger;

/**
 * Raw RSA on single blocks with no padding; use convertInput and convertOutput to move between
 * bytes and numbers.
 */
public class RsaCoreEngine {

    /**
     * this does your basic RSA algorithm.
     */
    public BigInteger processBlock(BigInteger in) {

        BigInteger result = null;
        // A CRT private key runs two half-size exponentiations and joins the results through qInv.
        if (key instanceof RsaPrivateCrtKey) {
            RsaPrivateCrtKey crtkey = (RsaPrivateCrtKey) key;

            BigInteger p = crtkey.getP();
            BigInteger q = crtkey.getQ();
            BigInteger dP = crtkey.getDp();
            BigInteger dQ = crtkey.getDq();
            BigInteger qInv = crtkey.getQInv();
            BigInteger mP, mQ, h, m;

            // mP = ((in mod p) ^ dP)) mod p
            mP = (in.remainder(p)).modPow(dP, p);
            // mQ = ((in mod q) ^ dQ)) mod q
            mQ = (in.remainder(q)).modPow(dQ, q);

            // h = qInv * (mP - mQ) mod p
            h = mP.subtract(mQ);
            h = h.multiply(qInv);
            // mod rather than remainder keeps h in [0, p) even when mP is smaller than mQ.
            h = h.mod(p);

            // m = h * q + mQ
            m = h.multiply(q);
            // Example: p=11, q=13, qInv=6, mP=3, mQ=5 gives h=(-2*6) mod 11=10, so m=135, and 135
            // mod 11=3 and mod 13=5.
            m = m.add(mQ);

            result = m;

        } else {

            // Any other key is a plain modPow with its own exponent and modulus.
            result = in.modPow(key.getExponent(), key.getModulus());
        }

        return result;

    }

    /**
     * return the byte length of an output block: the full modulus length when
     * encrypting, one less when decrypting
     */
    public int getOutputBlockSize() {
        if (forEncryption) {
            // Example: a 1024-bit modulus gives 128 bytes, and a 1025-bit modulus gives 129.
            return (key.getModulus().bitLength() + 7) / 8;
        } else {
            return ((key.getModulus().bitLength() + 7) / 8) - 1;
        }
    }

    /**
     * return the byte length of an input block: one less than the modulus
     * length when encrypting, the full length when decrypting
     */
    public int getInputBlockSize() {
        if (forEncryption) {
            // One byte short of the modulus length, so any block of this size is below the
            // modulus.
            return ((key.getModulus().bitLength() + 7) / 8) - 1;
        } else {
            return (key.getModulus().bitLength() + 7) / 8;
        }
    }

    private RsaPublicKey key;
    private boolean forEncryption;

    /**
     * initialise the RSA engine.
     * 
     * @param forEncryption
     *            true if we are encrypting, false otherwise.
     * @param param
     *            the necessary RSA key parameters.
     */
    public void init(boolean forEncryption, CipherParams param) {
        if (param instanceof WrappedKey) {
            // The key must be an RsaPublicKey or a subclass, or the cast throws
            // ClassCastException.
            key = (RsaPublicKey) ((WrappedKey) param).getKey();
        } else {
            key = (RsaPublicKey) param;
        }

        this.forEncryption = forEncryption;

    }

    /**
     * Convert the passed in BigInteger into an array of type byte.
     */
    public byte[] convertOutput(BigInteger result) {
        byte[] res = result.toByteArray();

        if (forEncryption) {
            // toByteArray adds a sign byte when the top bit is set, so the result can be one byte
            // longer than a block.
            if (res[0] == 0 && res.length > getOutputBlockSize()) // extra
                                                                  // leading
                                                                  // zero byte,
                                                                  // copy down.
            {
                byte[] tmp = new byte[res.length - 1];

                System.arraycopy(res, 1, tmp, 0, tmp.length);

                return tmp;
            }

            // Short results are padded on the left, so encryption output always fills a whole
            // block.
            if (res.length < getOutputBlockSize()) // fewer bytes than a
                                                   // block, pad with
                                                   // leading zeros.
            {
                byte[] tmp = new byte[getOutputBlockSize()];

                System.arraycopy(res, 0, tmp, tmp.length - res.length,
                        res.length);

                return tmp;
            }
        } else {
            // When decrypting, only a sign byte is stripped and short results are not padded; a
            // zero result gives an empty array.
            if (res[0] == 0) // extra leading zero byte,
                             // copy down.
            {
                byte[] tmp = new byte[res.length - 1];

                System.arraycopy(res, 1, tmp, 0, tmp.length);

                return tmp;
            }
        }
        return res;
    }

    public BigInteger convertInput(byte[] buf, int off, int len) {
        // A rejected block gives null rather than an exception, so callers must check for null.
        if (len > (getInputBlockSize() + 1)) {
            return null;
        }

        // When encrypting, a block as long as the modulus is still allowed and is left to the
        // modulus check below.
        if (len == (getInputBlockSize() + 1) && !forEncryption) {
            return null;
        }

        if (off != 0 || len != buf.length) {
            byte[] block = new byte[len];

            System.arraycopy(buf, off, block, 0, len);

            buf = block;
        }

        // Signum 1 reads the bytes as unsigned, so a leading 0x80 byte stays positive.
        BigInteger res = new BigInteger(1, buf);

        // A value at or above the modulus could not be recovered after the operation, so it is
        // refused.
        if (res.compareTo(key.getModulus()) >= 0) {
            return null;
        }

        return res;
    }
}
