/*
 * Implements a JCE CipherSpi that hands single-shot encryption, decryption, key wrapping and key
 * unwrapping to the SKB Engine, and it accepts only SkbSecureKey keys. The constructor fixes the
 * algorithm along with its default mode and padding, and engineSetMode and engineSetPadding may
 * replace those before init. Each engineInit overload first clears or loads the IV. It then calls
 * init, which maps algorithm, mode, padding and key size to an SKB cipher algorithm and checks
 * that combination against the operation mode. For encrypt and decrypt, init also creates an
 * Engine cipher, and it generates an IV for CBC or CTR when none was given. engineDoFinal runs the
 * whole input through that cipher in one call, engineWrap and engineUnwrap use the stored key and
 * the selected SKB algorithm directly, and engineUpdate always throws.
 */
package com.selrifen.skb.provider;

import com.selrifen.skb.Cipher;
import com.selrifen.skb.Engine;
import com.selrifen.skb.SecureData;
import com.selrifen.skb.parameters.AesUnwrapParameters;
import com.selrifen.skb.parameters.AesWrapParameters;
import com.selrifen.skb.parameters.CipherParameters;
import com.selrifen.skb.parameters.WrappingParameters;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.CipherSpi;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

/**
 * One instance serves one algorithm for its lifetime, but mode, padding, key, IV and the selected
 * SKB algorithm can change with each setMode, setPadding and init call, so the instance is
 * stateful and intended for one operation sequence at a time.
 */
final class SkbCipherSpi extends CipherSpi {
    /**
     * Mode names are matched case-insensitively by engineSetMode through valueOf on the
     * upper-cased string, so "cbc" selects CBC and any name outside this list is rejected.
     */
    public enum Mode {
        NONE,
        CBC,
        CTR,
        ECB,
        CMLA
    }

    /**
     * The constructor's algorithm string must upper-case to one of these names, so "DESede"
     * becomes DESEDE and "AESWrap" becomes AESWRAP.
     */
    public enum Algo {
        AES,
        DES,
        DESEDE,
        RSA,
        ECCELGAMAL,
        AESWRAP
    }

    /**
     * Padding strings from engineSetPadding are upper-cased and looked up here, so
     * "OAEPWithSHA-256AndMGF1Padding" with its hyphen does not match any constant and is rejected.
     */
    public enum Pad {
        NOPADDING,
        ISO10126PADDING,
        PKCS1PADDING,
        PKCS5PADDING,
        OAEPWITHMD5ANDMGF1PADDING,
        OAEPWITHSHA1ANDMGF1PADDING,
        OAEPWITHSHA224ANDMGF1PADDING,
        OAEPWITHSHA256ANDMGF1PADDING,
        OAEPWITHSHA384ANDMGF1PADDING,
        OAEPWITHSHA512ANDMGF1PADDING
    }

    // Block ciphers
    private static final Set<Algo> BLOCK_CIPHERS = new HashSet<>(Arrays.asList(Algo.AES, Algo.DES, Algo.DESEDE));

    // Modes with IV
    private static final Set<Mode> MODES_WITH_IV = new HashSet<>(Arrays.asList(Mode.CBC, Mode.CTR));

    // Default modes and paddings
    private static final Map<Algo, Mode> DEFAULT_MODE_MAP = new HashMap<>();
    /**
     * Both default maps cover every Algo value, so the constructor never leaves mode or padding
     * null.
     */
    private static final Map<Algo, Pad> DEFAULT_PADDING_MAP = new HashMap<>();

    static {
        // Block ciphers default to ECB, and RSA, ECCELGAMAL and AESWRAP default to NONE, which
        // setSkbAlgorithm accepts for them.
        DEFAULT_MODE_MAP.put(Algo.AES, Mode.ECB);
        DEFAULT_MODE_MAP.put(Algo.DES, Mode.ECB);
        DEFAULT_MODE_MAP.put(Algo.DESEDE, Mode.ECB);
        DEFAULT_MODE_MAP.put(Algo.ECCELGAMAL, Mode.NONE);
        DEFAULT_MODE_MAP.put(Algo.RSA, Mode.NONE);
        DEFAULT_MODE_MAP.put(Algo.AESWRAP, Mode.NONE);

        // AES defaults to PKCS5PADDING, which setSkbAlgorithm does not map, so an AES cipher must
        // have its padding set to NOPADDING, or to ISO10126PADDING with CBC, before init will
        // succeed.
        DEFAULT_PADDING_MAP.put(Algo.AES, Pad.PKCS5PADDING);
        DEFAULT_PADDING_MAP.put(Algo.DES, Pad.NOPADDING);
        DEFAULT_PADDING_MAP.put(Algo.DESEDE, Pad.NOPADDING);
        DEFAULT_PADDING_MAP.put(Algo.ECCELGAMAL, Pad.NOPADDING);
        DEFAULT_PADDING_MAP.put(Algo.RSA, Pad.PKCS1PADDING);
        DEFAULT_PADDING_MAP.put(Algo.AESWRAP, Pad.NOPADDING);
    }

    /**
     * Sizes are in bits and are compared with the key's byte size times eight.
     */
    private static final List<Integer> AES_KEY_SIZES = Arrays.asList(128, 192, 256);

    /**
     * Lookup is by mode first and key size in bits second; CMLA is absent here and is handled
     * separately in setSkbAlgorithm.
     */
    private static final Map<Mode, Map<Integer,Cipher.CipherAlgorithm>> AES_SKB_ALGORITHM_MAP = new HashMap<>();

    static {
        // Example: a 16-byte key in CBC mode gives 128 bits, which picks the AES_128_CBC entry
        // from cbcMap.
        HashMap<Integer,Cipher.CipherAlgorithm> ecbMap = new HashMap<>();
        ecbMap.put(128, Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_128_ECB);
        ecbMap.put(192, Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_192_ECB);
        ecbMap.put(256, Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_256_ECB);

        HashMap<Integer,Cipher.CipherAlgorithm> cbcMap = new HashMap<>();
        cbcMap.put(128, Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_128_CBC);
        cbcMap.put(192, Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_192_CBC);
        cbcMap.put(256, Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_256_CBC);

        HashMap<Integer,Cipher.CipherAlgorithm> ctrMap = new HashMap<>();
        ctrMap.put(128, Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_128_CTR);
        ctrMap.put(192, Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_192_CTR);
        ctrMap.put(256, Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_256_CTR);

        // Only ECB, CBC and CTR are keys here, and containsKey on this map decides whether the AES
        // branch goes through the key-size lookup.
        AES_SKB_ALGORITHM_MAP.put(Mode.ECB, ecbMap);
        AES_SKB_ALGORITHM_MAP.put(Mode.CBC, cbcMap);
        AES_SKB_ALGORITHM_MAP.put(Mode.CTR, ctrMap);
    }

    // Algorithm
    private final Algo algorithm;

    // Cipher mode
    private Mode mode;

    // Cipher padding
    private Pad padding;

    // Initialized cipher
    private Cipher cipher;

    // Cipher initialization vector
    private byte[] iv;

    // Algorithm parameters
    private AlgorithmParameters params;

    // Key
    private SkbSecureKey key;

    // Operation mode
    private int opmode;

    // Block size
    private int blockSize;

    // Selected SKB algorithm
    private Cipher.CipherAlgorithm skbAlgorithm;

    // SKB parameters
    private CipherParameters skbParameters;

    /**
     * Constructors
     */
    public SkbCipherSpi(String algorithm) {
        // The integrity check runs before any state is set, so construction stops if it throws.
        SkbIntegrity.selfIntegrityChecking();

        // The SKB algorithm stays null until setSkbAlgorithm runs during init. The SKB parameters
        // change only when an SkbEcParameterSpec is passed to engineInit, and they keep that value
        // across later init calls.
        this.skbAlgorithm = null;
        this.skbParameters = null;
        // Upper-casing lets lowercase algorithm names resolve, while an unknown name makes valueOf
        // throw IllegalArgumentException.
        this.algorithm = Algo.valueOf(algorithm.toUpperCase());
        // Mode and padding start from the per-algorithm defaults, and engineSetMode and
        // engineSetPadding may later overwrite them.
        this.mode = DEFAULT_MODE_MAP.get(this.algorithm);
        this.padding = DEFAULT_PADDING_MAP.get(this.algorithm);
    }

    // Get transformation
    private String getTransformation() {
        // Produces strings such as "AES/CBC/NOPADDING", which appear only in exception messages.
        return String.format("%s/%s/%s", this.algorithm, this.mode, this.padding);
    }

    /**
     * Sets the key
     */
    private void init(int opmode, Key key) throws InvalidKeyException {
        // Verify key
        if (key instanceof SkbSecureKey) {
            // The key is stored before any check runs, so a later failure in this method still
            // leaves it in place.
            this.key = (SkbSecureKey) key;
        }
        else {
            // Any other Key class is refused, because every path below needs the SecureData and
            // byte size that only SkbSecureKey provides.
            throw new InvalidKeyException("Unsupported key class: " + key.getClass());
        }

        // The opmode must be stored before the steps below, since each of them switches on it.
        this.opmode = opmode;

        // The order matters: setSkbAlgorithm sets the SKB algorithm and the block size, the
        // verification step reads the SKB algorithm for its RSA CMLA unwrap case, and initCipher
        // passes that algorithm to the Engine.
        try {
            // Set the algorithm
            setSkbAlgorithm();

            // Verify opmode and cipher algorithm
            verifyAlgorithmAndOpmode();
            // Initialize cipher (generate parameters, etc)
            initCipher();

        } catch (Exception e) {
            // Unsupported algorithm, padding, key size and Engine failures all reach the caller as
            // InvalidKeyException, with the original exception as the cause.
            throw new InvalidKeyException(e);
        }

        // This runs after setSkbAlgorithm because the random IV length comes from the block size
        // it sets.
        setRandomIv();
    }

    /**
     * Only encrypt and decrypt build an Engine cipher here; wrap and unwrap only check the key's
     * class and return, so the cipher field is not replaced for them.
     */
    private void initCipher() throws Exception {
        SecureData secureData;
        Cipher.CipherDirection direction;
        // Any opmode other than the first three falls to the default branch, which treats it as
        // unwrap.
        switch (this.opmode) {
            case javax.crypto.Cipher.ENCRYPT_MODE:
                // A secure key that also implements PrivateKey is rejected for encryption, and one
                // that implements PublicKey is rejected for decryption.
                if (this.key instanceof PrivateKey) {
                    throw new InvalidKeyException("Unsupported encryption key class: " + this.key.getClass());
                }
                else {
                    secureData = this.key.getSecureData();
                    direction = Cipher.CipherDirection.SKB_CIPHER_DIRECTION_ENCRYPT;
                }
                break;

            case javax.crypto.Cipher.DECRYPT_MODE:
                if (this.key instanceof PublicKey) {
                    throw new InvalidKeyException("Unsupported decryption key class: " + this.key.getClass());
                }
                else {
                    secureData = this.key.getSecureData();
                    direction = Cipher.CipherDirection.SKB_CIPHER_DIRECTION_DECRYPT;
                }
                break;

            // Wrap and unwrap keep no Engine cipher, because engineWrap and engineUnwrap pass the
            // key's SecureData straight to the Engine calls.
            case javax.crypto.Cipher.WRAP_MODE:
                if (this.key instanceof PrivateKey) {
                    throw new InvalidKeyException("Unsupported wrapping key class: " + this.key.getClass());
                }
                else {
                    return;
                }

            default:
                // UNWRAP_MODE
                if (this.key instanceof PublicKey) {
                    throw new InvalidKeyException("Unsupported unwrapping key class: " + this.key.getClass());
                }
                else {
                    return;
                }
        }
        // The flags argument is always 0, and the SKB parameters may be null unless an
        // SkbEcParameterSpec was given to engineInit.
        cipher = Engine.createCipher(this.skbAlgorithm, direction, 0, this.skbParameters, secureData);
    }

    // Set random IV
    private void setRandomIv() throws InvalidKeyException {
        // The IV is generated or required only for CBC and CTR, and only when no IV came from the
        // engineInit parameters.
        if (iv == null && MODES_WITH_IV.contains(this.mode)) {
            // Decryption cannot invent an IV, and modes with an IV on non-block algorithms are
            // also refused here.
            if (opmode == javax.crypto.Cipher.DECRYPT_MODE || !BLOCK_CIPHERS.contains(this.algorithm))
                throw new InvalidKeyException("No IV specified for decryption");
            else {
                try {
                    // The IV length equals the block size from setSkbAlgorithm, for example 16
                    // bytes for AES and 8 bytes for DES.
                    iv = Engine.getRandomBytes(this.blockSize);
                } catch (Exception e) {
                    throw new RuntimeException("Failed to get Random Bytes from SKB library", e);
                }
            }
        }
    }

    // Convert algorithm, mode and padding to SKB algorithm
    private void setSkbAlgorithm() throws NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException {

        // The SKB algorithm is cleared first, so a combination left unmatched by every branch
        // reaches the null check below and throws instead of reusing an earlier choice.
        this.skbAlgorithm = null;
        // The block size is set only in the AES, DES and DESEDE branches, so for the other
        // algorithms it keeps its earlier value, which is 0 on a new instance.
        switch(this.algorithm) {
            // AES
            case AES:
                // The block size is set before the padding and key checks, so it is already 16
                // even when this branch throws.
                this.blockSize = 16;
                // ECB, CBC and CTR go through the size table, CMLA with no padding has its own
                // mapping, and any other AES mode leaves the SKB algorithm null.
                if (AES_SKB_ALGORITHM_MAP.containsKey(this.mode)) {
                    // AES accepts NOPADDING in ECB, CBC or CTR, and accepts ISO10126PADDING only
                    // with CBC; the wrap path relies on that ISO10126 form.
                    if ((this.padding == Pad.NOPADDING) || (this.mode == Mode.CBC && this.padding == Pad.ISO10126PADDING)) {
                        // The key size is in bytes, so a 24-byte key gives 192 bits and a 20-byte
                        // key gives 160 bits, which the next check rejects.
                        int keySizeBit = key.getSize() * 8;
                        if (!AES_KEY_SIZES.contains(keySizeBit))
                            throw new InvalidKeyException("Invalid AES key size: " + keySizeBit);

                        // Both lookups succeed here, because the mode was checked with containsKey
                        // and the key size against AES_KEY_SIZES.
                        this.skbAlgorithm = AES_SKB_ALGORITHM_MAP.get(this.mode).get(keySizeBit);
                    }
                    else {
                        throw new NoSuchPaddingException("Unsupported padding for AES transformation: " + getTransformation());
                    }
                }
                else if (this.mode == Mode.CMLA && this.padding == Pad.NOPADDING) {
                    // CMLA takes no key-size check, so keys of any length reach the Engine with
                    // this algorithm.
                    this.skbAlgorithm = Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_CMLA;
                }
                break;

            case DES:
                this.blockSize = 8;
                if (this.mode == Mode.ECB && this.padding == Pad.NOPADDING) {
                    this.skbAlgorithm = Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_DES_ECB;
                }
                // DES and DESEDE map only ECB or CBC with no padding; CTR and any padding leave
                // the SKB algorithm null.
                if (this.mode == Mode.CBC && this.padding == Pad.NOPADDING) {
                    this.skbAlgorithm = Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_DES_CBC;
                }
                break;

            case DESEDE:
                this.blockSize = 8;
                if (this.mode == Mode.ECB && this.padding == Pad.NOPADDING) {
                    this.skbAlgorithm = Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_TRIPLE_DES_ECB;
                }
                if (this.mode == Mode.CBC && this.padding == Pad.NOPADDING) {
                    this.skbAlgorithm = Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_TRIPLE_DES_CBC;
                }
                break;

            case RSA:
                // RSA CMLA needs no padding, while NONE and ECB both lead to the same padding
                // table; each unlisted padding falls through to the null check.
                if (this.mode == Mode.CMLA && this.padding == Pad.NOPADDING)
                    this.skbAlgorithm = Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_RSA_CMLA;

                else if ((this.mode == Mode.NONE) || (this.mode == Mode.ECB)) {
                    if (this.padding == Pad.NOPADDING) {
                        this.skbAlgorithm = Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_RSA;
                    }
                    else if (this.padding == Pad.PKCS1PADDING) {
                        this.skbAlgorithm = Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_RSA_1_5;
                    }
                    else if (this.padding == Pad.OAEPWITHMD5ANDMGF1PADDING) {
                        this.skbAlgorithm = Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_RSA_OAEP_MD5;
                    }
                    else if (this.padding == Pad.OAEPWITHSHA1ANDMGF1PADDING) {
                        this.skbAlgorithm = Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_RSA_OAEP;
                    }
                    else if (this.padding == Pad.OAEPWITHSHA224ANDMGF1PADDING) {
                        this.skbAlgorithm = Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA224;
                    }
                    else if (this.padding == Pad.OAEPWITHSHA256ANDMGF1PADDING) {
                        this.skbAlgorithm = Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA256;
                    }
                    else if (this.padding == Pad.OAEPWITHSHA384ANDMGF1PADDING) {
                        this.skbAlgorithm = Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA384;
                    }
                    else if (this.padding == Pad.OAEPWITHSHA512ANDMGF1PADDING) {
                        this.skbAlgorithm = Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA512;
                    }
                }
                break;

            case ECCELGAMAL:
                if (this.mode == Mode.NONE && this.padding == Pad.NOPADDING)
                    this.skbAlgorithm = Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_ECC_ELGAMAL;
                break;

            case AESWRAP:
                if (this.mode == Mode.NONE && this.padding == Pad.NOPADDING)
                    this.skbAlgorithm = Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_NIST_AES;
                break;
            default:
                break;
        }

        // This one exception covers every unmapped algorithm, mode and padding combination,
        // including the fall-through cases above.
        if (this.skbAlgorithm == null)
            throw new NoSuchAlgorithmException("Unsupported cipher transformation: " + getTransformation());
    }

    // Check algorithm, mode and padding against opmode
    private void verifyAlgorithmAndOpmode() throws NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException {
        // Each opmode sets this flag from the allowed algorithms, and because && binds tighter
        // than ||, each padding or mode condition applies only to the AES or RSA term next to it.
        boolean valid = false;

        // For encryption, DES and DESEDE pass with any padding that setSkbAlgorithm already
        // accepted, while AES must be NOPADDING, so the CBC ISO10126 form is left to wrapping.
        switch (this.opmode) {
            case javax.crypto.Cipher.ENCRYPT_MODE:
                // Supported encrypt: DES/DESEDE/AES (NoPadding only)
                valid = algorithm == Algo.DES || algorithm == Algo.DESEDE || algorithm == Algo.AES && padding == Pad.NOPADDING;
                break;

            case javax.crypto.Cipher.DECRYPT_MODE:
                // Supported decrypt: DES/DESEDE/AES (NoPadding only, not CMLA)/RSA (not CMLA)/ECCELGAMAL/AESWRAP
                valid = algorithm == Algo.DES || algorithm == Algo.DESEDE || algorithm == Algo.AES && mode != Mode.CMLA && padding == Pad.NOPADDING || algorithm == Algo.RSA && mode != Mode.CMLA || algorithm == Algo.ECCELGAMAL || algorithm == Algo.AESWRAP;
                break;

            case javax.crypto.Cipher.WRAP_MODE:
                // Supported wrap: AES (ISO10126PADDING only)/AESWRAP
                valid = algorithm == Algo.AES && padding == Pad.ISO10126PADDING || algorithm == Algo.AESWRAP;
                break;

            case javax.crypto.Cipher.UNWRAP_MODE:
                // Supported unwrap: AES/RSA/ECCELGAMAL/Rsa_cmlaunwrap/AESWRAP
                valid = algorithm == Algo.AES || algorithm == Algo.RSA || skbAlgorithm == Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_RSA_CMLA || algorithm == Algo.ECCELGAMAL || algorithm == Algo.AESWRAP;
                break;

            default:
                throw new IllegalStateException("Invalid operation mode: " + opmode);
        }

        // The messages differ only by opmode name; an unknown opmode never gets here, because the
        // switch above throws IllegalStateException first.
        if (!valid) {
            if (this.opmode == javax.crypto.Cipher.ENCRYPT_MODE)
                throw new NoSuchAlgorithmException("Unsupported cipher transformation for ENCRYPT_MODE: " + getTransformation());
            else if (this.opmode == javax.crypto.Cipher.DECRYPT_MODE)
                throw new NoSuchAlgorithmException("Unsupported cipher transformation for DECRYPT_MODE: " + getTransformation());
            else if (this.opmode == javax.crypto.Cipher.WRAP_MODE)
                throw new NoSuchAlgorithmException("Unsupported cipher transformation for WRAP_MODE: " + getTransformation());
            else if (this.opmode == javax.crypto.Cipher.UNWRAP_MODE)
                throw new NoSuchAlgorithmException("Unsupported cipher transformation for UNWRAP_MODE: " + getTransformation());
        }
    }

    /**
     * The caller's key type comes first and the type required by the wrapped key's algorithm
     * second; any mismatch throws before the Engine is called.
     */
    private void verifyCipherType(int opType, int keyType) throws InvalidKeyException {
        if (opType != keyType)
            throw new InvalidKeyException("Invalid unwrap key type: " + keyType);
    }

    /**
     * CipherSpi overrides
     */

    @Override
    public int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) {
        // The whole input is processed in one call, with the current IV passed each time, and the
        // cipher used is the one initCipher built for encrypt or decrypt.
        try {
            // The return value is the byte count the Engine wrote into output, starting at
            // outputOffset.
            return cipher.processBuffer(input, inputOffset, inputLen, iv, output, outputOffset);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) {
        // The buffer is sized from engineGetOutputSize first, because the Engine call below writes
        // into a buffer the caller provides.
        int outputSize = engineGetOutputSize(inputLen);
        byte[] output = new byte[outputSize];

        // Output is written from offset 0 of the new buffer, so the written byte count is also the
        // valid length.
        int dataSize = engineDoFinal(input, inputOffset, inputLen, output, 0);

        // Example: a 2048-bit RSA key gives a 257-byte buffer, and a 256-byte result is copied
        // into an array of exactly 256 bytes.
        if (dataSize < outputSize) {
            byte[] final_output = new byte[dataSize];
            System.arraycopy(output, 0, final_output, 0, dataSize);
            output = final_output;
        }

        return output;
    }

    @Override
    public int engineGetBlockSize() {
        // Returns 0 for RSA, ECCELGAMAL and AESWRAP on a new instance, since only the block-cipher
        // branches of setSkbAlgorithm assign it.
        return blockSize;
    }

    @Override
    public byte[] engineGetIV() {
        // The internal array itself is returned, so changing it changes the IV passed to later
        // doFinal calls.
        return iv;
    }

    @Override
    public int engineGetKeySize(Key key) throws InvalidKeyException {
        // RSA and EC public keys are sized in bits from their public values; secure keys convert
        // their byte size to bits.
        if  (key instanceof RSAPublicKey) {
            RSAPublicKey rsaPubKey = (RSAPublicKey)key;
            // Example: a 2048-bit modulus returns 2048.
            return rsaPubKey.getModulus().bitLength();
        }
        else if (key instanceof ECPublicKey) {
            ECPublicKey eccPubKey = (ECPublicKey)key;
            ECParameterSpec params = eccPubKey.getParams();

            // EC public keys must carry their curve parameters, otherwise no field size can be
            // read.
            if (params == null)
                throw new RuntimeException("No implicitly CA ECC parameters specified in SkbProvider");

            // The key size is the bit size of the curve's field.
            return params.getCurve().getField().getFieldSize();
        }
        else if (key instanceof SkbSecureKey) {
            SkbSecureKey secureKey = (SkbSecureKey)key;
            // A secure key of size 0 or less skips the return and falls through to the exception
            // below.
            int keySize = secureKey.getSize();
            if (keySize > 0)
                return keySize * 8;
        }
        // This also covers private keys and other key classes, which none of the branches above
        // accept.
        throw new InvalidKeyException("Unsupported key class: " + key.getClass());
    }

    @Override
    public int engineGetOutputSize(int inputLen) {
        try {
            // Any exception here, including one from engineGetKeySize, is rethrown as a
            // RuntimeException.
            switch (algorithm) {
                case AES:
                case DES:
                case DESEDE:
                case AESWRAP:
                    // Without padding, or when decrypting, the output is assumed to be at most the
                    // input length; otherwise room is made for a padding block.
                    if (padding == Pad.NOPADDING || opmode == javax.crypto.Cipher.DECRYPT_MODE)
                        return inputLen;

                    else
                        return inputLen + blockSize - (inputLen % blockSize);

                case RSA:
                    // Example: (2048 + 7) / 8 + 1 gives 257 bytes, one more than the modulus
                    // length.
                    return (engineGetKeySize(key) + 7) / 8 + 1;

                case ECCELGAMAL:
                    // This uses the secure key's own size value without any conversion.
                    return key.getSize();
                default:
                    throw new IllegalStateException("Invalid call to engineGetOutputSize(). Please report the issue. " +
                            "Opmode: " + opmode + ", transformation: " + getTransformation());
            }
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public AlgorithmParameters engineGetParameters() {
        return params;
    }

    @Override
    public void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
        // The IV from an earlier init is dropped, so a new init either reads a fresh IV or lets
        // setRandomIv generate one.
        iv = null;

        this.params = params;

        // An IV is read only for block ciphers in CBC or CTR; for other setups the parameters are
        // stored and returned by engineGetParameters but not read.
        if (params != null && BLOCK_CIPHERS.contains(this.algorithm) && MODES_WITH_IV.contains(this.mode)) {
            try {
                // Parameters that cannot be turned into an IvParameterSpec are reported as
                // InvalidAlgorithmParameterException.
                IvParameterSpec ivParams = params.getParameterSpec(IvParameterSpec.class);
                iv = ivParams.getIV();
            } catch (InvalidParameterSpecException e) {
                throw new InvalidAlgorithmParameterException("Failed to find IV parameters");
            }
        }

        // The IV must be set before init, because setRandomIv only generates one when the IV is
        // still null.
        init(opmode, key);
    }

    @Override
    public void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
        // The SecureRandom argument is not used; any IV needed for CBC or CTR comes from
        // Engine.getRandomBytes.
        iv = null;
        this.params = null;

        // Decrypting in CBC or CTR through this overload always fails, because no IV can be
        // supplied.
        init(opmode, key);
    }

    @Override
    public void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
        // Stored AlgorithmParameters are cleared, so engineGetParameters returns null after this
        // overload.
        iv = null;
        this.params = null;

        // The ECC parameters are stored for both createCipher and ECCELGAMAL unwrapping; any other
        // spec leaves the earlier value in place.
        if (params instanceof SkbEcParameterSpec) {
            SkbEcParameterSpec eccParameterSpec = (SkbEcParameterSpec)params;
            skbParameters = eccParameterSpec.getEccParameters();
        }

        // For block ciphers in CBC or CTR, a non-null spec must be an IvParameterSpec; for
        // example, an SkbEcParameterSpec here is rejected.
        if (params != null && this.params == null && BLOCK_CIPHERS.contains(this.algorithm) && MODES_WITH_IV.contains(this.mode)) {
            if (params instanceof IvParameterSpec) {
                IvParameterSpec ivParams = (IvParameterSpec)params;
                iv = ivParams.getIV();
            }
            else {
                throw new InvalidAlgorithmParameterException("Failed to find IV parameters");
            }
        }

        // A null spec leaves the IV unset, so encryption generates a random IV and decryption in
        // CBC or CTR throws.
        init(opmode, key);
    }

    @Override
    public void engineSetMode(String mode) throws NoSuchAlgorithmException {
        try {
            // A null mode string also ends up as NoSuchAlgorithmException, because the catch
            // covers the NullPointerException from toUpperCase.
            this.mode = Mode.valueOf(mode.toUpperCase());
        }
        catch (Exception e) {
            throw new NoSuchAlgorithmException("Unsupported cipher mode: " + mode);
        }
    }

    @Override
    public void engineSetPadding(String padding) throws NoSuchPaddingException {
        try {
            // As with the mode, unknown or null padding names become NoSuchPaddingException.
            this.padding = Pad.valueOf(padding.toUpperCase());
        }
        catch (Exception e) {
            throw new NoSuchPaddingException("Unsupported cipher padding: " + padding);
        }
    }

    @Override
    public Key engineUnwrap(byte[] data, String keyAlgorithm, int keyType) throws InvalidKeyException, NoSuchAlgorithmException {
        SecureData.DataType dataType;
        SecureData.DataFormat dataFormat;
        // The key algorithm name is matched exactly, so an unknown or differently cased name
        // throws IllegalArgumentException before the switch default is reached.
        SkbSlicing.Algo keyAlgorithmEnum = SkbSlicing.Algo.valueOf(keyAlgorithm);
        // The wrapped key's algorithm decides the data type and format the Engine expects and
        // which caller key type is required.
        switch (keyAlgorithmEnum) {
            case AES:
            case AES128:
            case AES192:
            case AES256:
            case DES:
                // Symmetric key algorithms must be requested as SECRET_KEY, and RSA and EC keys as
                // PRIVATE_KEY.
                verifyCipherType(keyType, javax.crypto.Cipher.SECRET_KEY);
                dataType = SecureData.DataType.SKB_DATA_TYPE_BYTES;
                dataFormat = SecureData.DataFormat.SKB_DATA_FORMAT_RAW;
                break;

            case RSA:
                verifyCipherType(keyType, javax.crypto.Cipher.PRIVATE_KEY);
                dataType = SecureData.DataType.SKB_DATA_TYPE_RSA_PRIVATE_KEY;
                dataFormat = SecureData.DataFormat.SKB_DATA_FORMAT_PKCS8;
                break;

            case EC:
            case ECDSA:
            case ECDH:
                verifyCipherType(keyType, javax.crypto.Cipher.PRIVATE_KEY);
                dataType = SecureData.DataType.SKB_DATA_TYPE_ECC_PRIVATE_KEY;
                dataFormat = SecureData.DataFormat.SKB_DATA_FORMAT_ECC_BINARY;
                break;

            default:
                throw new NoSuchAlgorithmException("Unsupported wrapped key algorithm: " + keyAlgorithm);
        }

        // RSA keys are always unwrapped without wrapping parameters, and so are other algorithm
        // setups not matched below.
        WrappingParameters wrappingParameters = null;
        if (!(keyAlgorithmEnum == SkbSlicing.Algo.RSA)) {
            // AES-CBC chooses the Engine CBC padding type from the cipher's padding; AES-CBC with
            // any other padding gets no parameters.
            if (this.algorithm == Algo.AES && this.mode == Mode.CBC) {
                if (this.padding == Pad.ISO10126PADDING) {
                    wrappingParameters = new AesUnwrapParameters(Cipher.CbcPadding.SKB_CBC_PADDING_TYPE_XMLENC);
                } else if (this.padding == Pad.NOPADDING) {
                    wrappingParameters = new AesUnwrapParameters(Cipher.CbcPadding.SKB_CBC_PADDING_TYPE_NONE);
                }
            } else if (this.algorithm == Algo.ECCELGAMAL) {
                // ECCELGAMAL unwrapping uses the parameters from an earlier SkbEcParameterSpec
                // init, cast to WrappingParameters, and they may be null if none were given.
                wrappingParameters = (WrappingParameters)this.skbParameters;
            }
        }

        SecureData secureData;
        try {
            // The unwrapping key's SecureData and the SKB algorithm chosen at init are passed
            // straight to the Engine, since no cipher was built for unwrap mode.
            secureData = Engine.createDataFromWrapped(data, dataType, dataFormat, this.skbAlgorithm, wrappingParameters, this.key.getSecureData());
            // Unwrapped data is adjusted for the key algorithm only when the cipher uses no
            // padding and is not AESWRAP.
            if (this.algorithm != Algo.AESWRAP && this.padding == Pad.NOPADDING) {
                secureData = SkbSlicing.adjustSecureData(keyAlgorithmEnum, secureData);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // RSA and EC keys come back as SkbPrivateKey and all other algorithms as SkbSecretKey,
        // named by SkbSlicing.
        if (keyAlgorithmEnum == SkbSlicing.Algo.RSA || SkbSlicing.isEC(keyAlgorithmEnum))
            return new SkbPrivateKey(SkbSlicing.getAlgoTypeStr(keyAlgorithmEnum), secureData);
        else
            return new SkbSecretKey(SkbSlicing.getAlgoTypeStr(keyAlgorithmEnum), secureData);
    }

    @Override
    public int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException {
        // Only single-shot doFinal is supported, so both update forms always throw.
        throw new UnsupportedOperationException("Multi-part encryption/decryption not supported");
    }

    @Override
    public byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
        throw new UnsupportedOperationException("Multi-part encryption/decryption not supported");
    }

    @Override
    public byte[] engineWrap(Key key) throws InvalidKeyException {
        // The key given to init is the wrapping key, and the argument is the key to be wrapped.
        SkbSecureKey wrappingKey = this.key;
        byte[] wrapped;
        SkbSecureKey wrapKey;

        // Process the key that needs to be wrapped
        if (key instanceof SkbSecureKey) {
            wrapKey = (SkbSecureKey)key;
        } else {
            throw new InvalidKeyException("Unsupported wrapping key class: " + key.getClass());
        }

        // Verify algorithm of the wrapping key
        Algo keyAlgorithm = Algo.valueOf(wrappingKey.getAlgorithm().toUpperCase());
        // The wrapping key must report AES, so an AESWRAP cipher also needs a key whose algorithm
        // is AES; a name outside Algo makes valueOf throw first.
        if (Algo.AES != keyAlgorithm) {
            throw new InvalidKeyException("Unsupported wrapping key algorithm: " +
                        wrappingKey.getAlgorithm());
        }

        // Create wrapping parameters
        AesWrapParameters wrapParams = null;
        // The IV is passed as wrap parameters except in CTR; with no IV, the parameters stay null.
        if (this.iv != null && this.mode != Mode.CTR) {
            wrapParams = new AesWrapParameters(this.iv);
        }

        // Wrap the key
        try {
            // The key to be wrapped wraps itself under the wrapping key's SecureData, using the
            // SKB algorithm chosen during init.
            wrapped = wrapKey.getSecureData().wrap(this.skbAlgorithm, wrapParams, wrappingKey.getSecureData());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return wrapped;
    }
}
