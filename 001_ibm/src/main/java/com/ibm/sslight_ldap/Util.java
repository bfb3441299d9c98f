/*
 * Static helpers for symmetric and public-key cryptography. The byte-order, rotation and
 * comparison helpers at the top feed the algorithms below them: a timer-jitter bit collector and a
 * SecureRandom wrapper, the SHA-1 and MD5 digests, an MD2-structured digest, RC4, RC2 and DES or
 * triple DES with optional CBC chaining, and RSA key generation and padded exponentiation. Class
 * initialization fills seed through trng and util11 and unpacks the tables read by util12, util15,
 * util17 and util18 from packed strings via getBits. Cipher state such as RC4 indices and CBC
 * chaining values lives in caller-owned arrays, so a stream continues across calls only when the
 * same arrays are passed again.
 */
package com.ibm.sslight_ldap;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

final class Util
{
    /**
     * Modulus for the squaring step in trng; the low 64 bits of each remainder refill accu.
     */
    private static final BigInteger P64 = new BigInteger("", 16);
    /**
     * Per-bit counts of one bits over the timing samples of the current trng refill; between
     * refills ones[0] also carries the number of samples to gather before entropy is first
     * estimated.
     */
    private static final int ones[] = new int[16];
    /**
     * Per-bit probability estimates from the previous successful refill, averaged with the new
     * frequencies.
     */
    private static double oldP1s[] = new double[16];
    /**
     * Timing samples of two bytes each, filled from the end backwards; grows by 256 bytes whenever
     * a refill needs more room.
     */
    private static byte sbuf[] = new byte[256];
    /**
     * Pool of generated bits; trng hands them out eight at a time from the top, while bits counts
     * how many are still unread.
     */
    private static long accu;
    private static int bits;
    /**
     * Filled by trng during class initialization and then hashed in place by util11.
     */
    private static byte seed[] = new byte[32];
    /**
     * Source for random.
     */
    private static final SecureRandom rng = new SecureRandom();
    private static int ri;
    static int trMix = 128;
    /**
     * Byte tables for util12 and util15 and the int tables for util17 and util18, all filled
     * during class initialization.
     */
    private static byte Pmd2[] = new byte[256];
    private static byte Prc2[] = new byte[256];
    private static int PC[];
    private static int SP0[];
    private static int SP1[];

    /**
     * Returns true when the len bytes at in1[i] and in2[j] match; a len of zero or less compares
     * nothing and returns true.
     */
    public static boolean cmp(byte in1[], int i, byte in2[], int j, int len)
    {
        while(--len >= 0)
            if(in1[i++] != in2[j++])
                return false;
        return true;
    }

    /**
     * Reads len bytes big-endian into a long, e.g. {0x12, 0x34} with len 2 gives 0x1234; the
     * do-while always reads at least one byte, so len is expected to be 1 to 8.
     */
    public static long msbf(byte in[], int i, int len)
    {
        long l = 0L;
        do
            l |= (long)(in[i++] & 0xff) << --len * 8;
        while(len > 0);
        return l;
    }

    /**
     * Writes the low len bytes of in big-endian, e.g. 0x1234 with len 2 becomes {0x12, 0x34}; len
     * is expected to be 1 to 4.
     */
    public static void msbf(int in, byte out[], int pos, int len)
    {
        do
            out[pos++] = (byte)(in >>> --len * 8);
        while(len > 0);
    }

    /**
     * Same as the int form, for up to 8 bytes of a long.
     */
    public static void msbf(long in, byte out[], int pos, int len)
    {
        do
            out[pos++] = (byte)(int)(in >>> --len * 8);
        while(len > 0);
    }

    /**
     * Little-endian read: {0x34, 0x12} with len 2 gives 0x1234; at least one byte is always read.
     */
    public static int lsbf(byte in[], int pos, int len)
    {
        int l = 0;
        int i = 0;
        do
            l |= (in[pos + i] & 0xff) << i * 8;
        while(++i < len);
        return l;
    }

    /**
     * Fixed four-byte little-endian read, used where words are always full.
     */
    public static int lsbf(byte in[], int pos)
    {
        return (in[pos++] & 0xff) | (in[pos++] & 0xff) << 8 | (in[pos++] & 0xff) << 16 | (in[pos] & 0xff) << 24;
    }

    /**
     * Writes the low len bytes of in little-endian, lowest byte first.
     */
    public static void lsbf(int in, byte out[], int pos, int len)
    {
        int i = 0;
        do
            out[pos + i] = (byte)(in >>> i * 8);
        while(++i < len);
    }

    /**
     * Rotates left by i bits. Java masks int shift counts to five bits, so in >>> -i shifts by 32
     * - i, and an i of 0 returns in unchanged.
     */
    public static int rl(int in, int i)
    {
        return in << i | in >>> -i;
    }

    /**
     * Rotates right by i bits, relying on the same masking of the shift count.
     */
    public static int rr(int in, int i)
    {
        return in >>> i | in << -i;
    }

    /**
     * Fills out[pos..pos+len) with bits drawn from timer jitter, writing from the last byte back
     * to the first. When the pool is empty, it samples how many clock polls fit into one
     * millisecond tick and estimates the entropy of those samples bit by bit. Once at least 128
     * bits are estimated, all samples are squared as one BigInteger modulo P64 to refill 64 bits.
     * The call blocks until enough jitter has accumulated.
     */
    public static void trng(byte out[], int pos, int len)
    {
outer:
        do
        {
            if(len <= 0)
                return;
            // Bytes come from the top of the unread part of accu, so a full pool of 64 bits serves
            // eight bytes before the next refill.
            if(bits >= 8)
            {
                out[--len + pos] = (byte)(int)(accu >>> (bits -= 8));
            } else
            {
                double newP1s[] = new double[16];
                // samples to collect before the first entropy estimate, afterwards the count of zero bits
                int zeros = ones[0];
                int n = 0;
                for(int i = 0; i < 16;)
                    ones[i++] = 0;

                do
                {
                    // Counts tight polls of the millisecond clock until it ticks; a count of zero
                    // means the clock ticked at once, and the sample is taken again.
                    int cycles = 0;
                    do
                    {
                        long l = System.currentTimeMillis();
                        for(; l == System.currentTimeMillis(); cycles++);
                    } while(cycles == 0);
                    // When the sample buffer is full, a buffer 256 bytes larger replaces it and
                    // sampling restarts from the outer loop; the old samples are lost because the
                    // new array starts zeroed.
                    if(++n * 2 > sbuf.length)
                    {
                        byte newSBuf[] = new byte[sbuf.length + 256];
                        sbuf = newSBuf;
                        continue outer;
                    }
                    // Stores the low 16 bits of the count, high byte first, at the front of the
                    // unfilled tail, so sample n occupies sbuf[length - 2n] and the byte after it.
                    int k = sbuf.length - n * 2;
                    for(int i = 2; --i >= 0;)
                        sbuf[k++] = (byte)(cycles >>> i * 8);

                    double entropy = 0;
                    // Entropy is only estimated once n reaches the threshold taken from ones[0];
                    // inside the loop, zeros is reused as the number of samples whose current bit
                    // is zero.
                    if(n >= zeros)
                    {
                        for(int i = 0; i < 16; i++)
                        {
                            int count = ones[i] + (cycles & 1);
                            ones[i] = count;
                            zeros = n - count;
                            cycles >>>= 1;
                            // The estimate averages this refill's frequency with the previous one,
                            // e.g. 30 ones in 100 samples and an old estimate of 0.5 give p = 0.4.
                            double p = ((double)count / n + oldP1s[i]) / 2D;
                            newP1s[i] = p;
                            double q = 1.0D - p;
                            // A bit with p or q of zero adds p*q = 0 and is skipped, which also
                            // keeps Math.log away from zero.
                            if(q * p > 0.0D)
                                entropy += (p * Math.log(p) * count + q * Math.log(q) * zeros) / -Math.log(2.0D);
                        }
                    }
                    if(entropy < 128D)
                        continue;
                    oldP1s = newP1s;
                    // The sample buffer, read as a signed big-endian number, is squared and
                    // reduced modulo P64; the low 64 bits of the remainder become the new pool.
                    BigInteger bi = new BigInteger(sbuf);
                    accu = bi.multiply(bi).remainder(P64).longValue();
                    // The low bit of the new pool picks the next threshold: either zero, so
                    // estimation starts at the first sample, or half of this refill's sample
                    // count, e.g. 150 after 300 samples.
                    ones[0] = (int)((long)(n / 2) * (accu & 1L));
                    bits = 64;
                    continue outer;
                } while(true);
            }
        } while(true);
    }

    /**
     * Fills len bytes at out[pos] from the shared SecureRandom; nothing is written when len is
     * zero or negative.
     */
    static void random(byte out[], int pos, int len)
    {
        if(len <= 0)
            return;
        byte buf[] = new byte[len];
        rng.nextBytes(buf);
        System.arraycopy(buf, 0, out, pos, len);
    }

    /**
     * Computes the SHA-1 digest of in[i..i+len) and writes 20 bytes big-endian at out[j]. Input is
     * read as big-endian words, 16 per block; the last partial word gets the 0x80 marker, and the
     * last block carries the bit length. A non-null state only contributes state[5], which is
     * added to len before the length is encoded; the chaining values always start from the
     * standard initial constants.
     */
    public static void util06(int state[], byte in[], int i, int len, byte out[], int j)
    {
        int h0 = 0x67452301;
        int h1 = 0xefcdab89;
        int h2 = 0x98badcfe;
        int h3 = 0x10325476;
        int h4 = 0xc3d2e1f0;
        int block[] = new int[80];
        int n = len / 4;
        boolean lastBlock = false;
        boolean padded = false;
        do
        {
            if(lastBlock)
                break;
            int k;
            for(k = 0; k < 16 && n > 0; k++)
            {
                block[k] = in[i + 3] & 0xff | (in[i + 2] & 0xff) << 8 | (in[i + 1] & 0xff) << 16 | (in[i] & 0xff) << 24;
                n--;
                i += 4;
            }

            // Fewer than 16 whole words means the input ran out in this block, so padding and the
            // length field are added here or in one more block.
            if(k < 16)
            {
                if(out == null)
                    break;
                if(!padded)
                {
                    // Leftover bytes are placed high with the marker bit just below them, e.g. one
                    // byte 0xAB gives 0xAB800000; with no leftover bytes the word is 0x80000000.
                    int m = len % 4;
                    if(m != 0)
                        block[k] = (int)msbf(in, i, m) << (4 - m) * 8 | 1 << 31 - m * 8;
                    else
                        block[k] = 0x80000000;
                    k++;
                    // A marker at position 14 leaves no room for the 64-bit length, so word 15 is
                    // zeroed and the length goes into an extra block on the next pass. A marker at
                    // position 15 leaves k at 16, and the block is hashed as it is.
                    if(k == 15)
                        block[15] = 0;
                    padded = true;
                }
                if(k <= 14)
                {
                    for(; k < 14; block[k++] = 0);
                    if(state != null)
                        len += state[5];
                    // Bit length as a big-endian 64-bit value split over two words, e.g. 3 bytes
                    // give 0 and 24.
                    block[14] = len >>> 29;
                    block[15] = len << 3;
                    lastBlock = true;
                }
                // Setting k to 16 starts the word expansion after the 16 loaded words.
                k = 16;
            }
            // Expands the block to 80 words, each the XOR of four earlier words rotated left by
            // one.
            for(; k < 80; k++)
            {
                int m = block[k - 3] ^ block[k - 8] ^ block[k - 14] ^ block[k - 16];
                block[k] = m << 1 | m >>> 31;
            }

            // Saves the chaining values; the rounds work directly in h0..h4, and the saved copies
            // are added back afterwards.
            int a = h0;
            int b = h1;
            int c = h2;
            int d = h3;
            int e = h4;
            for(k = 0; k < 20; k++)
            {
                int t = (h0 << 5 | h0 >>> 27) + (h1 & h2 | ~h1 & h3) + h4 + block[k] + 0x5a827999;
                h4 = h3;
                h3 = h2;
                h2 = h1 << 30 | h1 >>> 2;
                h1 = h0;
                h0 = t;
            }

            for(; k < 40; k++)
            {
                int t = (h0 << 5 | h0 >>> 27) + (h1 ^ h2 ^ h3) + h4 + block[k] + 0x6ed9eba1;
                h4 = h3;
                h3 = h2;
                h2 = h1 << 30 | h1 >>> 2;
                h1 = h0;
                h0 = t;
            }

            // Subtracting 0x70e44324 equals adding 0x8f1bbcdc in 32-bit arithmetic; the last group
            // likewise subtracts 0x359d3e2a to add 0xca62c1d6.
            for(; k < 60; k++)
            {
                int t = (h0 << 5 | h0 >>> 27) + (h1 & h2 | h1 & h3 | h2 & h3) + h4 + block[k] - 0x70e44324;
                h4 = h3;
                h3 = h2;
                h2 = h1 << 30 | h1 >>> 2;
                h1 = h0;
                h0 = t;
            }

            for(; k < 80; k++)
            {
                int t = (h0 << 5 | h0 >>> 27) + (h1 ^ h2 ^ h3) + h4 + block[k] - 0x359d3e2a;
                h4 = h3;
                h3 = h2;
                h2 = h1 << 30 | h1 >>> 2;
                h1 = h0;
                h0 = t;
            }

            h0 += a;
            h1 += b;
            h2 += c;
            h3 += d;
            h4 += e;
        } while(true);
        // The five chaining values are written high byte first.
        for(int k = 4; --k >= 0;)
            out[j++] = (byte)(h0 >>> k * 8);

        for(int k = 4; --k >= 0;)
            out[j++] = (byte)(h1 >>> k * 8);

        for(int k = 4; --k >= 0;)
            out[j++] = (byte)(h2 >>> k * 8);

        for(int k = 4; --k >= 0;)
            out[j++] = (byte)(h3 >>> k * 8);

        for(int k = 4; --k >= 0;)
            out[j++] = (byte)(h4 >>> k * 8);

    }

    /**
     * One MD5 step: adds the round function, the message word and the constant to a, rotates left
     * by s and adds b; here b selects between c and d.
     */
    private static int FF(int a, int b, int c, int d, int x, int s, int ac)
    {
        a += (b & c | ~b & d) + x + ac;
        return (a << s | a >>> 32 - s) + b;
    }

    /**
     * Same step with d selecting between b and c.
     */
    private static int GG(int a, int b, int c, int d, int x, int s, int ac)
    {
        a += (b & d | c & ~d) + x + ac;
        return (a << s | a >>> 32 - s) + b;
    }

    /**
     * Same step with the parity of b, c and d.
     */
    private static int HH(int a, int b, int c, int d, int x, int s, int ac)
    {
        a += (b ^ c ^ d) + x + ac;
        return (a << s | a >>> 32 - s) + b;
    }

    /**
     * Same step with c XOR (b OR NOT d).
     */
    private static int II(int a, int b, int c, int d, int x, int s, int ac)
    {
        a += (c ^ (b | ~d)) + x + ac;
        return (a << s | a >>> 32 - s) + b;
    }

    /**
     * Computes the MD5 digest of in[i..i+len) into 16 bytes little-endian at out[j]. It uses the
     * same block loop and the same state[5] length adjustment as util06, but little-endian words
     * and length. All input is read before the digest is written, so the class initializer can
     * hash seed into itself.
     */
    public static void util11(int state[], byte in[], int i, int len, byte out[], int j)
    {
        int a = 0x67452301;
        int b = 0xefcdab89;
        int c = 0x98badcfe;
        int d = 0x10325476;
        int block[] = new int[16];
        int n = len / 4;
        boolean lastBlock = false;
        boolean padded = false;
        do
        {
            if(lastBlock)
                break;
            int k;
            for(k = 0; k < 16 && n > 0; k++)
            {
                block[k] = lsbf(in, i);
                n--;
                i += 4;
            }

            if(k < 16)
            {
                if(out == null)
                    break;
                if(!padded)
                {
                    int m = len % 4;
                    // Leftover bytes fill the low end with the marker above them, e.g. {0x11,
                    // 0x22} gives 0x00802211; with no leftover bytes the word is 0x80.
                    if(m != 0)
                        block[k] = lsbf(in, i, m) | 128 << m * 8;
                    else
                        block[k] = 128;
                    k++;
                    if(k == 15)
                        block[15] = 0;
                    padded = true;
                }
                if(k <= 14)
                {
                    for(; k < 14; block[k++] = 0);
                    if(state != null)
                        len += state[5];
                    // Bit length, low word first, e.g. 3 bytes give block[14] = 24 and block[15] =
                    // 0.
                    block[14] = len << 3;
                    block[15] = len >>> 29;
                    lastBlock = true;
                }
            }
            int aa = a;
            int bb = b;
            int cc = c;
            int dd = d;
            // Sixty-four steps in four groups of sixteen, each group with its own function, word
            // order and rotation amounts; the targets cycle through a, d, c, b, so no values have
            // to be moved between steps.
            a = FF(a, b, c, d, block[0], 7, 0xd76aa478);
            d = FF(d, a, b, c, block[1], 12, 0xe8c7b756);
            c = FF(c, d, a, b, block[2], 17, 0x242070db);
            b = FF(b, c, d, a, block[3], 22, 0xc1bdceee);
            a = FF(a, b, c, d, block[4], 7, 0xf57c0faf);
            d = FF(d, a, b, c, block[5], 12, 0x4787c62a);
            c = FF(c, d, a, b, block[6], 17, 0xa8304613);
            b = FF(b, c, d, a, block[7], 22, 0xfd469501);
            a = FF(a, b, c, d, block[8], 7, 0x698098d8);
            d = FF(d, a, b, c, block[9], 12, 0x8b44f7af);
            c = FF(c, d, a, b, block[10], 17, 0xffff5bb1);
            b = FF(b, c, d, a, block[11], 22, 0x895cd7be);
            a = FF(a, b, c, d, block[12], 7, 0x6b901122);
            d = FF(d, a, b, c, block[13], 12, 0xfd987193);
            c = FF(c, d, a, b, block[14], 17, 0xa679438e);
            b = FF(b, c, d, a, block[15], 22, 0x49b40821);
            a = GG(a, b, c, d, block[1], 5, 0xf61e2562);
            d = GG(d, a, b, c, block[6], 9, 0xc040b340);
            c = GG(c, d, a, b, block[11], 14, 0x265e5a51);
            b = GG(b, c, d, a, block[0], 20, 0xe9b6c7aa);
            a = GG(a, b, c, d, block[5], 5, 0xd62f105d);
            d = GG(d, a, b, c, block[10], 9, 0x02441453);
            c = GG(c, d, a, b, block[15], 14, 0xd8a1e681);
            b = GG(b, c, d, a, block[4], 20, 0xe7d3fbc8);
            a = GG(a, b, c, d, block[9], 5, 0x21e1cde6);
            d = GG(d, a, b, c, block[14], 9, 0xc33707d6);
            c = GG(c, d, a, b, block[3], 14, 0xf4d50d87);
            b = GG(b, c, d, a, block[8], 20, 0x455a14ed);
            a = GG(a, b, c, d, block[13], 5, 0xa9e3e905);
            d = GG(d, a, b, c, block[2], 9, 0xfcefa3f8);
            c = GG(c, d, a, b, block[7], 14, 0x676f02d9);
            b = GG(b, c, d, a, block[12], 20, 0x8d2a4c8a);
            a = HH(a, b, c, d, block[5], 4, 0xfffa3942);
            d = HH(d, a, b, c, block[8], 11, 0x8771f681);
            c = HH(c, d, a, b, block[11], 16, 0x6d9d6122);
            b = HH(b, c, d, a, block[14], 23, 0xfde5380c);
            a = HH(a, b, c, d, block[1], 4, 0xa4beea44);
            d = HH(d, a, b, c, block[4], 11, 0x4bdecfa9);
            c = HH(c, d, a, b, block[7], 16, 0xf6bb4b60);
            b = HH(b, c, d, a, block[10], 23, 0xbebfbc70);
            a = HH(a, b, c, d, block[13], 4, 0x289b7ec6);
            d = HH(d, a, b, c, block[0], 11, 0xeaa127fa);
            c = HH(c, d, a, b, block[3], 16, 0xd4ef3085);
            b = HH(b, c, d, a, block[6], 23, 0x04881d05);
            a = HH(a, b, c, d, block[9], 4, 0xd9d4d039);
            d = HH(d, a, b, c, block[12], 11, 0xe6db99e5);
            c = HH(c, d, a, b, block[15], 16, 0x1fa27cf8);
            b = HH(b, c, d, a, block[2], 23, 0xc4ac5665);
            a = II(a, b, c, d, block[0], 6, 0xf4292244);
            d = II(d, a, b, c, block[7], 10, 0x432aff97);
            c = II(c, d, a, b, block[14], 15, 0xab9423a7);
            b = II(b, c, d, a, block[5], 21, 0xfc93a039);
            a = II(a, b, c, d, block[12], 6, 0x655b59c3);
            d = II(d, a, b, c, block[3], 10, 0x8f0ccc92);
            c = II(c, d, a, b, block[10], 15, 0xffeff47d);
            b = II(b, c, d, a, block[1], 21, 0x85845dd1);
            a = II(a, b, c, d, block[8], 6, 0x6fa87e4f);
            d = II(d, a, b, c, block[15], 10, 0xfe2ce6e0);
            c = II(c, d, a, b, block[6], 15, 0xa3014314);
            b = II(b, c, d, a, block[13], 21, 0x4e0811a1);
            a = II(a, b, c, d, block[4], 6, 0xf7537e82);
            d = II(d, a, b, c, block[11], 10, 0xbd3af235);
            c = II(c, d, a, b, block[2], 15, 0x2ad7d2bb);
            b = II(b, c, d, a, block[9], 21, 0xeb86d391);
            // Adds the block's result to the saved chaining values.
            a += aa;
            b += bb;
            c += cc;
            d += dd;
        } while(true);
        lsbf(a, out, j + 0, 4);
        lsbf(b, out, j + 4, 4);
        lsbf(c, out, j + 8, 4);
        lsbf(d, out, j + 12, 4);
    }

    /**
     * Computes an MD2-structured digest of in2[pos..pos+len) into 16 bytes at out[i], using the
     * table Pmd2. A running checksum is kept in state, and the 48-byte buffer holds the digest
     * state; len also serves as the phase counter that drives input, padding and the final
     * checksum block.
     */
    public static void util12(byte in1[][], byte in2[], int pos, int len, byte out[], int i)
    {
        byte pitab[] = Pmd2;
        if(out != null || len != 0)
        {
            byte state[] = new byte[16];
            byte buffer[] = new byte[48];
            byte c = 0;
            do
            {
                if(len <= -3)
                    break;
                // cs carries the last checksum byte of the previous block into this one, so the
                // checksum chains across blocks.
                int cs = state[15] & 0xff;
                for(int j = 0; j < 16; j++)
                {
                    // Input bytes are fed while len is positive. At 0, padding starts with a byte
                    // equal to the positions left in the block, e.g. 3 when input ends at position
                    // 13; at -1 no branch runs, so the rest of the block repeats that byte. At -2
                    // the block fed is the checksum itself, each byte read before its own update.
                    // Input that fills whole blocks gets a full block of 16s.
                    if(len > 0)
                    {
                        c = in2[pos++];
                        len--;
                    } else
                    if(len == 0)
                    {
                        c = (byte)(16 - j);
                        len--;
                    } else
                    if(len == -2)
                        c = state[j];
                    byte b = buffer[j];
                    // The buffer holds the digest state in bytes 0..15, the block in 16..31 and
                    // their XOR in 32..47. Each checksum byte is updated from the table entry
                    // picked by the block byte XOR the previous checksum byte.
                    buffer[j + 16] = c;
                    buffer[j + 32] = (byte)(b ^ c);
                    state[j] ^= pitab[(buffer[j + 16] ^ cs) & 0xff];
                    cs = state[j] & 0xff;
                }

                if(out == null)
                    return;
                // A negative len moves from the padding phase (-1) to the checksum block (-2),
                // then to -3, which stops the loop.
                if(len < 0)
                    len--;
                // Eighteen passes over all 48 buffer bytes; each byte is XORed with the table
                // entry picked by the previous result, and t starts at 0 and becomes (t + k) mod
                // 256 after pass k.
                int t = 0;
                int k = 0;
                do
                {
                    if(k >= 18)
                        break;
                    for(int j = 0; j < 48;)
                    {
                        buffer[j] ^= pitab[t];
                        t = buffer[j] & 0xff;
                        j++;
                    }

                    t = t + k & 0xff;
                    k++;
                } while(true);
            } while(true);
            // The digest is the first 16 bytes of the buffer.
            for(int j = 0; j < 16;)
                out[i++] = buffer[j++];

        }
    }

    /**
     * Builds an RC4 state from the key bytes in[pos..pos+len): a 256-byte permutation shuffled by
     * the key, plus two bytes at 256 and 257 holding the keystream indices, which start at zero
     * for util14. A len of 0 throws ArithmeticException from i % len.
     */
    static byte[] util13(byte in[], int pos, int len)
    {
        byte state[] = new byte[258];
        int i = 0;
        int j = 0;
        do
        {
            if(i >= 256)
                break;
            state[i] = (byte)i;
            i++;
        } while(true);
        i = 0;
        do
        {
            if(i >= 256)
                break;
            // The sum is masked to 8 bits, so signed key and state bytes still give the right
            // index mod 256.
            j = j + state[i] + in[pos + i % len] & 0xff;
            byte b = state[i];
            state[i] = state[j];
            state[j] = b;
            i++;
        } while(true);
        return state;
    }

    /**
     * XORs len bytes from in2[i] with the RC4 keystream of state in1 into out[j]. The indices are
     * read from positions 256 and 257 and stored back, so successive calls continue one keystream.
     */
    static void util14(byte in1[], byte in2[], int i, int len, byte out[], int j)
    {
        byte state[] = in1;
        byte in[] = in2;
        byte out2[] = out;
        int outPos = j;
        int pos = i;
        int inLen = len;
        int a = state[256] & 0xff;
        int b = state[257] & 0xff;
        int last = inLen + pos;
        // With equal start positions, input and output share the index i, which serves in-place
        // use; otherwise the two positions advance separately.
        if(pos == outPos)
        {
            for(i = pos; i < last;)
            {
                a = a + 1 & 0xff;
                b = b + state[a] & 0xff;
                byte bytea = state[a];
                byte byteb = state[b];
                byte bytei = in[i];
                state[a] = byteb;
                state[b] = bytea;
                // The keystream index uses the pair read before the swap; its sum equals that of
                // the swapped pair.
                out2[i++] = (byte)(bytei ^ state[bytea + byteb & 0xff]);
            }

        } else
        {
            for(i = pos; i < last;)
            {
                a = a + 1 & 0xff;
                b = b + state[a] & 0xff;
                byte bytea = state[a];
                byte byteb = state[b];
                j = outPos++;
                byte bytei = in[i++];
                state[a] = byteb;
                state[b] = bytea;
                out2[j] = (byte)(bytei ^ state[bytea + byteb & 0xff]);
            }

        }
        state[256] = (byte)a;
        state[257] = (byte)b;
    }

    /**
     * Expands an RC2 key of len bytes into 64 16-bit subkeys through the table Prc2, taking the
     * effective key length as len bytes. Both do-while loops run at least once, so len must be 1
     * to 127.
     */
    static int[] util15(boolean flag, byte in[], int pos, int len)
    {
        int key[] = new int[64];
        byte buf[] = new byte[128];
        System.arraycopy(in, pos, buf, 0, len);
        int j = len;
        do
        {
            // Forward fill: each new byte is the table entry for the previous byte plus the byte
            // len positions back, mod 256.
            buf[j] = Prc2[buf[j - 1] + buf[j - len] & 0xff];
            j++;
        } while(j < 128);

        j = 128 - len;
        // Replaces the byte at 128 - len with its table entry, then rebuilds every byte below it,
        // going backwards, from its successor XOR the byte len places ahead.
        buf[j] = Prc2[buf[j] & 0xff];
        j = 127 - len;
        do
        {
            buf[j] = Prc2[(buf[j + 1] ^ buf[j + len]) & 0xff];
            j--;
        } while(j >= 0);

        for(int i = 0; i < 128;)
        {
            // Byte pairs are read little-endian, e.g. 0x34 then 0x12 gives 0x1234.
            key[i / 2] = (buf[i] & 0xff) + 256 * (buf[i + 1] & 0xff);
            i += 2;
        }

        return key;
    }

    /**
     * Encrypts (mode true) or decrypts 8-byte RC2 blocks of pbuf[pos..pos+plength) into cbuf at
     * cpos, using a schedule from util15. A non-null val is an 8-byte CBC chaining value, read at
     * the start and written back at the end, so later calls continue the chain; with a null val,
     * each block is processed on its own. plength is expected to be a multiple of 8.
     */
    static void util16(boolean mode, int key[], byte val[], byte pbuf[], int pos, int plength, byte cbuf[], int cpos)
    {
        int r1 = 0;
        int r2 = 0;
        int r3 = 0;
        int r4 = 0;
        int r1a = 0;
        int r2a = 0;
        int r3a = 0;
        int r4a = 0;
        if(val != null)
        {
            r1 = lsbf(val, 0, 2);
            r2 = lsbf(val, 2, 2);
            r3 = lsbf(val, 4, 2);
            r4 = lsbf(val, 6, 2);
        }
        plength += pos;
        while(pos < plength)
        {
            // Words are 16-bit values held in ints, and only their low 16 bits matter: addition
            // carries only upward, and each rotation masks to 16 bits before shifting right.
            int x0 = lsbf(pbuf, pos, 2);
            int x1 = lsbf(pbuf, pos + 2, 2);
            int x2 = lsbf(pbuf, pos + 4, 2);
            int x3 = lsbf(pbuf, pos + 6, 2);
            pos += 8;
            // Encryption XORs the plaintext with the chaining value; decryption keeps the
            // ciphertext words to become the next chaining value.
            if(val != null)
                if(mode)
                {
                    x0 ^= r1;
                    x1 ^= r2;
                    x2 ^= r3;
                    x3 ^= r4;
                } else
                {
                    r1a = x0;
                    r2a = x1;
                    r3a = x2;
                    r4a = x3;
                }
            // 5, 6 and 5 mixing rounds with a mashing round between each group
            int k = mode ? 0 : 63;
            int round = 0;
            do
            {
                int n = 0;
                if(mode)
                {
                    do
                    {
                        // Mixing step: adds a subkey and the bits of one neighbour selected by
                        // another, then rotates left within 16 bits, by 1, 2, 3 and 5 for the four
                        // words.
                        int t = x0 + key[k] + (x3 & x2) + (~x3 & x1);
                        x0 = t << 1 | (t & 0xffff) >>> 15;
                        t = x1 + key[k + 1] + (x0 & x3) + (~x0 & x2);
                        x1 = t << 2 | (t & 0xffff) >>> 14;
                        t = x2 + key[k + 2] + (x1 & x0) + (~x1 & x3);
                        x2 = t << 3 | (t & 0xffff) >>> 13;
                        t = x3 + key[k + 3] + (x2 & x1) + (~x2 & x0);
                        x3 = t << 5 | (t & 0xffff) >>> 11;
                        k += 4;
                        n++;
                    } while(n < 5 + round);
                    // A key index of 64 means all subkeys are used after the third group, so the
                    // mash that would follow is skipped.
                    if(k == 64)
                        break;
                    // Mashing adds the subkey picked by the low six bits of the neighbouring word.
                    x0 += key[x3 & 0x3f];
                    x1 += key[x0 & 0x3f];
                    x2 += key[x1 & 0x3f];
                    x3 += key[x2 & 0x3f];
                } else
                {
                    do
                    {
                        // Undoes the mixing steps in reverse order: rotates right within 16 bits
                        // by 5, 3, 2 and 1, then subtracts the same subkey and selection.
                        x3 = (x3 << 11 | (x3 & 0xffff) >>> 5) - key[k] - ((x2 & x1) + (~x2 & x0));
                        x2 = (x2 << 13 | (x2 & 0xffff) >>> 3) - key[k - 1] - ((x1 & x0) + (~x1 & x3));
                        x1 = (x1 << 14 | (x1 & 0xffff) >>> 2) - key[k - 2] - ((x0 & x3) + (~x0 & x2));
                        x0 = (x0 << 15 | (x0 & 0xffff) >>> 1) - key[k - 3] - ((x3 & x2) + (~x3 & x1));
                        k -= 4;
                        n++;
                    } while(n < 5 + round);
                    if(k < 0)
                        break;
                    // Undoes the mash in reverse order, subtracting what encryption added.
                    x3 -= key[x2 & 0x3f];
                    x2 -= key[x1 & 0x3f];
                    x1 -= key[x0 & 0x3f];
                    x0 -= key[x3 & 0x3f];
                }
                // round toggles 0, 1, 0, which gives the group sizes 5, 6 and 5.
                round ^= 1;
            } while(true);
            // Encryption keeps the ciphertext as the next chaining value; decryption XORs the
            // chaining value into the output and then moves on to the saved ciphertext.
            if(val != null)
                if(mode)
                {
                    r1 = x0;
                    r2 = x1;
                    r3 = x2;
                    r4 = x3;
                } else
                {
                    x0 ^= r1;
                    x1 ^= r2;
                    x2 ^= r3;
                    x3 ^= r4;
                    r1 = r1a;
                    r2 = r2a;
                    r3 = r3a;
                    r4 = r4a;
                }
            // Packs the low halves little-endian, x0 then x1, then x2 then x3; any high bits of x1
            // and x3 are shifted out.
            lsbf(x1 << 16 | x0 & 0xffff, cbuf, cpos, 4);
            lsbf(x3 << 16 | x2 & 0xffff, cbuf, cpos + 4, 4);
            cpos += 8;
        }
        if(val != null)
        {
            lsbf(r1, val, 0, 2);
            lsbf(r2, val, 2, 2);
            lsbf(r3, val, 4, 2);
            lsbf(r4, val, 6, 2);
        }
    }

    /**
     * Builds the DES key schedule for len bytes of key, 8 bytes per DES key, producing 32 ints per
     * key: two per round, in the layout util18 reads. With flag true, keys are stored in their
     * given order; with flag false, in reverse order with each key's rounds reversed. ff flips for
     * each key, so with three keys the middle one runs in the direction opposite to its
     * neighbours.
     */
    static int[] util17(boolean flag, byte in[], int pos, int len)
    {
        int pc[] = PC;
        boolean ff = flag;
        int key[] = new int[len * 4];
        int pl = 0;
        do
        {
            // The masked swaps below permute the 64 key bits into the two 28-bit halves c3 and d
            // without a lookup table.
            int a = lsbf(in, pos + pl);
            int b = lsbf(in, (pos + pl) + 4);
            int c = (b >>> 4 ^ a) & 0xf0f0f0f;
            a ^= c;
            b ^= c << 4;
            c = (a << 18 ^ a) & 0xcccc0000;
            a ^= c ^ c >>> 18;
            c = (b << 18 ^ b) & 0xcccc0000;
            b ^= c ^ c >>> 18;
            c = (b >>> 1 ^ a) & 0x55555555;
            a ^= c;
            b ^= c << 1;
            c = (a >>> 8 ^ b) & 0xff00ff;
            b ^= c;
            a ^= c << 8;
            c = (b >>> 1 ^ a) & 0x55555555;
            a ^= c;
            b ^= c << 1;
            int d = (b << 16 & 0xff0000 | b & 0xff00 | b >> 16 & 0xff) | a >> 4 & 0xf000000;
            int c3 = a & 0xfffffff;
            for(int i = 0; i < 16;)
            {
                // one bit per round: set for a rotation by two, clear for one
                int shift = (0x7efc >> i & 1) == 1 ? 2 : 1;
                // Rotates within 28 bits; the rotation is to the right because the bits are held
                // in reversed order.
                c3 = (c3 >>> shift | c3 << 28 - shift) & 0xfffffff;
                // Each PC lookup takes a group of up to six bits of the half and ORs in the subkey
                // bits they map to; sections 0..3 serve c3 and sections 4..7 serve d.
                int k0 = pc[c3 & 0x3f] | pc[0x40 | c3 >> 6 & 3 | c3 >> 7 & 0x3c] | pc[0x80 | c3 >> 13 & 0xf | c3 >> 14 & 0x30] | pc[0xc0 | c3 >> 20 & 1 | c3 >> 21 & 6 | c3 >> 22 & 0x38];
                d = (d >>> shift | d << 28 - shift) & 0xfffffff;
                int k1 = pc[0x100 | d & 0x3f] | pc[0x140 | d >> 7 & 3 | d >> 8 & 0x3c] | pc[0x180 | d >> 15 & 0x3f] | pc[0x1c0 | d >> 21 & 0xf | d >> 22 & 0x30];
                // Example for three keys with flag true: key 0 fills words 0..31 forward, key 1
                // fills words 32..63 starting with round 15, and key 2 fills words 64..95 forward;
                // with flag false, key 0 goes to words 64..95 reversed.
                int idx = (flag ? pl : (len - pl) - 8) * 4 + (ff ? i : 15 - i) * 2;
                key[idx] = k1 << 16 | k0 & 0xffff;
                int t = k0 >>> 16 | k1 & 0xffff0000;
                // The second word is rotated left by 4 here and rotated right by 4 in util18,
                // which lines its bits up with the S-box lookups.
                key[idx + 1] = t << 4 | t >>> 28;
                i++;
            }

            ff = !ff;
            pl += 8;
        } while(pl < len);

        return key;
    }

    /**
     * Encrypts (mode true) or decrypts 8-byte blocks with a schedule from util17, running one DES
     * pass per 32 key words, so a 96-word schedule gives triple DES. A non-null val gives CBC
     * chaining as in util16. When cbuf is null no output is written, but val still ends up holding
     * the last chaining value.
     */
    static void util18(boolean mode, int key[], byte val[], byte pbuf[], int pos, int plength, byte cbuf[], int cpos)
    {
        int spa[] = SP0;
        int spb[] = SP1;
        int kslen = key.length;
        int vall = 0;
        int valr = 0;
        if(val != null)
        {
            vall = lsbf(val, 0);
            valr = lsbf(val, 4);
        }
        int r2;
        int r3;
        r2 = r3 = 0;
        int orig2 = 0;
        int orig3 = 0;
        plength += pos;
        while(pos < plength)
        {
            r2 = lsbf(pbuf, pos);
            r3 = lsbf(pbuf, pos + 4);
            pos += 8;
            if(val != null)
                if(mode)
                {
                    r2 ^= vall;
                    r3 ^= valr;
                } else
                {
                    orig2 = r2;
                    orig3 = r3;
                }
            // one pass of initial permutation, 16 rounds and final permutation per 32 key words
            int t = 32;
            do
            {
                // Initial permutation, done as five masked swaps between the two halves.
                int c = (r3 >>> 4 ^ r2) & 0xf0f0f0f;
                r2 ^= c;
                r3 ^= c << 4;
                c = (r2 >>> 16 ^ r3) & 0xffff;
                r3 ^= c;
                r2 ^= c << 16;
                c = (r3 >>> 2 ^ r2) & 0x33333333;
                r2 ^= c;
                r3 ^= c << 2;
                c = (r2 >>> 8 ^ r3) & 0xff00ff;
                r3 ^= c;
                r2 ^= c << 8;
                c = (r3 >>> 1 ^ r2) & 0x55555555;
                r2 ^= c;
                r3 ^= c << 1;
                // Rotating each half left by one lines its bits up with the subkey words.
                int left = r3 << 1 | r3 >>> 31;
                int right = r2 << 1 | r2 >>> 31;
                int k = t - 32;
                do
                {
                    int rawk = right ^ key[k + 1];
                    // The OR constants fix the high index bits, so each of the eight lookups lands
                    // in its own 64-entry quarter: k0 reaches spa 64..127 and 192..255, k1 reaches
                    // spa 0..63 and 128..191, and the same holds in spb.
                    int k0 = rawk >>> 4 | rawk << 28 | 0xc040c040;
                    int k1 = right ^ key[k] | 0x80008000;
                    left ^= spa[k0 & 0x7f] | spa[k0 >>> 8 & 0xff] | spb[k0 >>> 16 & 0x7f] | spb[k0 >>> 24] | spa[k1 & 0x3f] | spa[k1 >>> 8 & 0xbf] | spb[k1 >>> 16 & 0x3f] | spb[k1 >>> 24 & 0xbf];
                    rawk = left ^ key[k + 3];
                    k0 = rawk >>> 4 | rawk << 28 | 0xc040c040;
                    k1 = left ^ key[k + 2] | 0x80008000;
                    right ^= spa[k0 & 0x7f] | spa[k0 >>> 8 & 0xff] | spb[k0 >>> 16 & 0x7f] | spb[k0 >>> 24] | spa[k1 & 0x3f] | spa[k1 >>> 8 & 0xbf] | spb[k1 >>> 16 & 0x3f] | spb[k1 >>> 24 & 0xbf];
                    // Each inner pass does two rounds with four key words, so 32 words give 16
                    // rounds.
                    k += 4;
                } while(k < t);
                // Undoes the one-bit rotation; the final permutation then reverses the initial
                // swaps in the opposite order.
                left = left >>> 1 | left << 31;
                right = right >>> 1 | right << 31;
                c = (right >>> 1 ^ left) & 0x55555555;
                left ^= c;
                right ^= c << 1;
                c = (left >>> 8 ^ right) & 0xff00ff;
                right ^= c;
                left ^= c << 8;
                c = (right >>> 2 ^ left) & 0x33333333;
                left ^= c;
                right ^= c << 2;
                c = (left >>> 16 ^ right) & 0xffff;
                right ^= c;
                left ^= c << 16;
                c = (right >>> 4 ^ left) & 0xf0f0f0f;
                r2 = left ^ c;
                r3 = right ^ c << 4;
                // For triple DES the permutations are repeated between passes; since each undoes
                // the other, the result matches a single outer pair.
                t += 32;
            } while(t <= kslen);

            if(val != null)
            {
                if(mode)
                {
                    vall = r2;
                    valr = r3;
                } else
                {
                    r2 ^= vall;
                    r3 ^= valr;
                    vall = orig2;
                    valr = orig3;
                }
            }
            if(cbuf != null)
            {
                lsbf(r2, cbuf, cpos, 4);
                lsbf(r3, cbuf, cpos + 4, 4);
                cpos += 8;
            }
        }
        if(val != null)
        {
            lsbf(vall, val, 0, 4);
            lsbf(valr, val, 4, 4);
        }
    }

    /**
     * Applies an RSA key to in[pos..pos+len). keys holds three entries, with the modulus in
     * keys[0] and the exponent in keys[1], or eight, with the CRT values in slots 3 to 7. flag
     * with a nonzero i pads the input as block type i before exponentiation. Without flag, a
     * nonzero i other than 3 strips such padding from the result, and i of 0 returns the raw
     * value; null is returned when the type byte or separator does not check out.
     */
    static byte[] util23(boolean flag, int i, byte keys[][], byte in[], int pos, int len)
    {
        BigInteger r[] = new BigInteger[keys.length];
        int num = 2;
        int ff = 0;
        // With eight entries slots 3 to 7 are loaded, with three entries slots 0 and 1.
        if(r.length == 8)
        {
            ff = 3;
            num = r.length;
            if(i == 3)
                r[0] = new BigInteger(keys[0]);
        }
        do
            r[ff] = new BigInteger(keys[ff]);
        while(++ff < num);
        int bits1 = 0;
        if(ff == 2)
            bits1 = r[0].bitLength();
        else
            bits1 = r[3].bitLength() + r[4].bitLength();
        // Modulus length in bytes, e.g. 1024 bits give 128; with eight entries it comes from the
        // bit lengths of the two primes.
        int modulus_bytes = (bits1 + 7) / 8;
        // One extra leading zero keeps the BigInteger positive; the input is right-aligned in the
        // buffer.
        byte buf[] = new byte[modulus_bytes + 1];
        System.arraycopy(in, pos, buf, modulus_bytes + 1 - len, len);
        if(flag && i != 0)
        {
            // Layout: sign byte, zero, type, padding, zero separator, data. For example, a
            // 128-byte modulus and 20 data bytes give 105 pad bytes at 3..107, the zero at 108 and
            // the data at 109..128.
            int padding = modulus_bytes - len - 3;
            Random rand = null;
            // block type follows the leading zero bytes
            buf[2] = (byte)i;
            if(i == 2)
                rand = new SecureRandom();
            // Type 2 draws random nonzero pad bytes; any other type pads with 0xff.
            byte b = -1;
            for(int j = 3; padding-- > 0;)
            {
                if(i == 2)
                    while((b = (byte)rand.nextInt()) == 0);
                buf[j++] = b;
            }

        }
        BigInteger r0 = new BigInteger(buf);
        BigInteger r1;
        if(r.length > 3)
        {
            BigInteger r1a = r0.remainder(r[3]).modPow(r[5], r[3]);
            BigInteger r2 = r0.remainder(r[4]).modPow(r[6], r[4]);
            // CRT recombination: (m1 + p - m2) times the coefficient mod p, times q, plus m2.
            // util28 stores the larger prime first, so m2 < q < p keeps the sum positive; this
            // matters because BigInteger.remainder keeps the sign of a negative dividend.
            r1 = r1a.add(r[3]).subtract(r2).multiply(r[7]).remainder(r[3]).multiply(r[4]).add(r2);
        } else
        {
            r1 = r0.modPow(r[1], r[0]);
        }
        byte putbuf[] = r1.toByteArray();
        byte buf2[];
        int c3;
        int jj;
        int dst = 0;
        // Padded and type-3 results come back at exactly the modulus length: a 129-byte array
        // loses its sign byte, and a 127-byte one gains one leading zero.
        if(flag || i == 3)
        {
            int index = putbuf.length;
            c3 = modulus_bytes;
            jj = index - modulus_bytes;
            if(jj == 0)
                return putbuf;
            if(jj < 0)
            {
                dst = -jj;
                jj = 0;
            }
        } else
        if(i == 0)
        {
            // Raw results drop one leading zero byte, the sign byte that toByteArray adds, but a
            // one-byte result is never shortened.
            jj = putbuf[0] != 0 || putbuf.length <= 1 ? 0 : 1;
            c3 = putbuf.length - jj;
        } else
        {
            // toByteArray drops leading zeros, so a padded block starts with its type byte. The
            // data begins after the first zero byte, and a missing separator or empty data yields
            // null.
            if(putbuf[0] != i)
                return null;
            jj = 1;
            while(jj != putbuf.length)
            {
                if(putbuf[jj++] == 0)
                    break;
            }
            c3 = putbuf.length - jj;
            if(c3 == 0)
                return null;
        }
        buf2 = new byte[c3];
        System.arraycopy(putbuf, jj, buf2, dst, buf2.length - dst);
        return buf2;
    }

    /**
     * Generates an RSA key whose modulus is plength bytes, from two primes of plength/2 bytes
     * each, with public exponent 65537 when bf4 is set and 3 otherwise. It returns {n, d, e}, or
     * with mp set, eight entries with slot 1 null and the CRT values in slots 3 to 7. Each prime
     * is searched upward in steps of 2 from a random odd start.
     */
    static byte[][] util28(int plength, boolean mp, boolean bf4)
    {
        BigInteger so3 = BigInteger.valueOf(bf4 ? 65537 : 3);
        BigInteger bi2 = BigInteger.valueOf(1L);
        BigInteger bi0 = null;
        BigInteger bi1 = null;
        int pBytes = plength / 2;
        byte prngBytes[] = new byte[pBytes + 1];
        do
        {
            if(bi1 == null)
            {
                random(prngBytes, 1, pBytes);
                // Setting the top two bits makes the product reach the full 2 * pBytes * 8 bits,
                // e.g. two primes above 0.75 * 2^512 multiply to more than 2^1023. The low bit
                // makes the start odd, and byte 0 stays zero to keep it positive.
                prngBytes[1] |= 0xc0;
                prngBytes[pBytes] |= 1;
                bi1 = new BigInteger(prngBytes);
            } else
            {
                bi1 = bi1.add(BigInteger.valueOf(2L));
                // A candidate that grows past pBytes * 8 bits is dropped, and a fresh random start
                // is drawn.
                if(bi1.bitLength() > pBytes * 8)
                {
                    bi1 = null;
                    continue;
                }
            }
            // Rejects candidates that fail isProbablePrime with certainty 32, and primes where p -
            // 1 shares a factor with e, for which no d would exist.
            if(!bi1.isProbablePrime(32) || !so3.gcd(bi1.subtract(bi2)).equals(bi2))
                continue;
            // The first prime found is held in bi0 until a second one is found.
            if(bi0 == null)
            {
                bi0 = bi1;
                bi1 = null;
                continue;
            }
            BigInteger n = bi0.multiply(bi1);
            // Both the length check and an encrypt-then-decrypt round trip of bi0 must pass;
            // otherwise both primes are discarded and the search starts again.
            if(n.bitLength() == 2 * pBytes * 8)
            {
                BigInteger p1q1 = bi0.subtract(bi2).multiply(bi1.subtract(bi2));
                BigInteger d = so3.modInverse(p1q1);
                if(bi0.modPow(so3, n).modPow(d, n).equals(bi0))
                {
                    byte key[][] = new byte[mp ? 8 : 3][];
                    key[0] = n.toByteArray();
                    key[1] = mp ? null : d.toByteArray();
                    key[2] = so3.toByteArray();
                    if(mp)
                    {
                        // The larger prime goes first so that the CRT step in util23 stays
                        // positive.
                        if(bi0.compareTo(bi1) < 0)
                        {
                            BigInteger bi = bi0;
                            bi0 = bi1;
                            bi1 = bi;
                        }
                        key[3] = bi0.toByteArray();
                        key[4] = bi1.toByteArray();
                        // Slots 5 to 7 hold d mod (p - 1), d mod (q - 1) and q^-1 mod p.
                        key[5] = d.remainder(bi0.subtract(bi2)).toByteArray();
                        key[6] = d.remainder(bi1.subtract(bi2)).toByteArray();
                        key[7] = bi1.modInverse(bi0).toByteArray();
                    }
                    return key;
                }
            }
            bi0 = null;
            bi1 = null;
        } while(true);
    }

    static 
    {
        // Samples seed from trng and hashes it in place, so its first 16 bytes become the MD5 of
        // the sampled bytes.
        trng(seed, 0, seed.length);
        util11(null, seed, 0, seed.length, seed, 0);
        // Each table entry is the next 8 bits of a packed string, read with getBits.
        for(int i = 0; i < 256; i++)
            Pmd2[i] = getBits("", i * 8, 8);

        for(int i = 0; i < 256; i++)
            Prc2[i] = getBits("", i * 8, 8);

        PC = new int[512];
        int idx = 0;
        int base = 0;
        int i = 0;
        do
        {
            if(i >= 56)
                break;
            // Each 6-bit entry names the subkey bit that one key-half bit maps to. For the entry
            // at position idx of a section, every index j with bit idx set gets that subkey bit in
            // PC[base + j], so one lookup ORs the bits of all set input bits. After six used
            // entries, base moves on to the next 64-entry section of the 512.
            int nbits = getBits("", i * 6, 6);
            // 32 marks an unused position
            if(nbits != 32)
            {
                for(int j = 0; j < 64; j++)
                    if((1 << idx & j) != 0)
                        PC[base + j] |= 1 << nbits;

                idx = (idx + 1) % 6;
                if(idx == 0)
                    base += 64;
            }
            i++;
        } while(true);
        // SP0 and SP1 are built one byte position at a time, from the top byte (state 3) down,
        // each from a stream of commands. A command is a value byte and a 64-bit mask read most
        // significant bit first; each set mask bit ORs the value into that byte of one of 64
        // consecutive entries.
        SP0 = new int[256];
        SP1 = new int[256];
        int destarr[] = SP0;
        String str = "";
        do
        {
            int i3 = 0;
            int bit = 63;
            int repeat = 0;
            int nbits = 0;
            long longw = 0L;
            int state = 3;
            do
            {
                int k = 0;
                do
                {
                    if(longw == 0L)
                    {
                        nbits = getBits(str, i3, 8) & 0xff;
                        i3 += 8;
                        // a zero byte skips a row of 64 entries
                        if(nbits == 0)
                        {
                            k += 64;
                            continue;
                        }
                        // 255 builds the next row from three value and mask pairs
                        if(nbits == 255)
                        {
                            repeat = 2;
                            continue;
                        }
                        for(int j = 0; j < 8; j++)
                        {
                            int bits1 = getBits(str, i3, 8) & 0xff;
                            i3 += 8;
                            longw = longw << 8 | (long)bits1;
                        }

                    }
                    if((longw & 1L << bit) != 0L)
                        destarr[k] |= nbits << state * 8;
                    k++;
                    // After 64 mask bits a new command is read; a pending repeat rewinds k so that
                    // the next pair applies to the same row.
                    if(--bit < 0)
                    {
                        bit = 63;
                        longw = 0L;
                        if(repeat > 0)
                        {
                            repeat--;
                            k -= 64;
                        }
                    }
                } while(k < 256);
            } while(--state >= 0);
            // After SP0 is done, SP1 is built from its own string, and the loop stops after SP1.
            if(destarr != SP0)
                break;
            destarr = SP1;
            str = "";
        } while(true);
    }

    /**
     * Reads len bits, at most 8, starting at bit pos of a string that packs 7 bits into each char;
     * each char's first bit is its 0x40 bit. For example, pos 10 and len 8 take the low 4 bits of
     * char 1 and the top 4 of char 2's seven bits. The result is negative when its top bit is set,
     * which is why the SP code masks it with 0xff.
     */
    static byte getBits(String in, int pos, int len)
    {
        int idx = pos / 7;
        int bit = pos % 7;
        byte out = (byte)in.charAt(idx);
        out = (byte)(out & (byte)(127 >>> bit));
        int hbits = 7 - bit;
        byte b1 = (byte)(len - hbits);
        if(b1 > 0)
        {
            int b2 = (byte)in.charAt(idx + 1) >>> 7 - b1;
            out = (byte)(out << b1 | b2);
        } else
        if(b1 < 0)
            out = (byte)(out >>> -b1);
        return out;
    }
}
