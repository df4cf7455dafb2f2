/*
 * Checks BigInt arithmetic, comparison and text conversion in plain JUnit. add, sub and mul return
 * new values and leave their operands unchanged, while setZero changes the receiver. Values are
 * written as full decimals by toString or as short unit text by toUnit, and the constructor parses
 * both forms back, which the round-trip test ties together.
 */
package com.calrivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BigIntTest {
    /**
     * Spells out big powers of ten in expected values; "15" + zeros(23) is 1.5 times 10^24.
     */
    private static String zeros(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++)
            sb.append('0');
        return sb.toString();
    }

    @Test
    public void addSubMulReturnNewValuesAndKeepOperands() {
        BigInt a = new BigInt(1500);
        BigInt b = new BigInt(700);
        assertEquals("2200", a.add(b).toString());
        assertEquals("800", a.sub(b).toString());
        assertEquals("-800", b.sub(a).toString());
        assertEquals("3000", a.mul(2).toString());
        assertEquals("1500", a.toString());
        assertEquals("700", b.toString());
    }

    @Test
    public void mulTruncatesTowardZero() {
        // A fractional factor truncates toward zero: 10 * 0.55 = 5.5 gives 5, and -11 * 0.5 = -5.5
        // gives -5, not -6.
        assertEquals("5", new BigInt(10).mul(0.55).toString());
        assertEquals("80", new BigInt(100).mul(0.8f).toString());
        assertEquals("-5", new BigInt(-11).mul(0.5).toString());
        // "1d" is 10^24, well past long range, so the product 15 followed by 23 zeros shows mul by
        // a double stays exact at that size.
        assertEquals("15" + zeros(23), new BigInt("1d").mul(1.5).toString());
    }

    @Test
    public void arithmeticBeyondLong() {
        // The sum is 2^64 - 2, which a long cannot hold.
        BigInt big = new BigInt(Long.MAX_VALUE).add(new BigInt(Long.MAX_VALUE));
        assertEquals("18446744073709551614", big.toString());
        assertEquals("0", big.sub(big).toString());
    }

    @Test
    public void comparisons() {
        BigInt five = new BigInt(5);
        assertTrue(five.largeThan(4));
        assertFalse(five.largeThan(5));
        assertTrue(five.largeThan(new BigInt(-5)));
        // "1K" parses to 1000; largeThan is strict, as the check against 5 shows.
        assertFalse(five.largeThan(new BigInt("1K")));
        assertTrue(five.lessThan(6));
        assertFalse(five.lessThan(5));
        assertTrue(five.lessEqual(5));
        assertFalse(five.lessEqual(4));
        assertTrue(new BigInt(-1).lessThan(0));
        assertTrue(new BigInt(0).isZero());
        assertFalse(five.isZero());
    }

    @Test
    public void setZeroChangesInPlace() {
        // The value is -7 here, so setZero clears a negative value in place.
        BigInt hp = new BigInt(3).sub(new BigInt(10));
        hp.setZero();
        assertTrue(hp.isZero());
        assertEquals("0", hp.toString());
    }

    @Test
    public void toUnitText() {
        assertEquals("999", new BigInt(999).toUnit());
        // toUnit keeps three significant digits and drops the rest without rounding: 12345 gives
        // 12.3K, and 999999 gives 999K rather than 1M.
        assertEquals("1.23K", new BigInt(1234).toUnit());
        assertEquals("12.3K", new BigInt(12345).toUnit());
        assertEquals("999K", new BigInt(999999).toUnit());
        assertEquals("1M", new BigInt(1000000).toUnit());
        assertEquals("1.5B", new BigInt(1500000000L).toUnit());
        // Past B the suffixes are letters. a is 10^15, each letter adds three powers of ten, so z
        // is 10^90 and aa is 10^93.
        assertEquals("2a", new BigInt("2" + zeros(15)).toUnit());
        assertEquals("1aa", new BigInt("1" + zeros(93)).toUnit());
        assertEquals("-1.2K", new BigInt(-1200).toUnit());
    }

    @Test
    public void parsesUnitSuffix() {
        assertEquals("999" + zeros(90), new BigInt("999z").toString());
        assertEquals("999z", new BigInt("999z").toUnit());
        assertEquals("1500", new BigInt("1.5K").toString());
        assertEquals("1500", new BigInt("1500").toString());
        assertEquals("-20", new BigInt("-20").toString());
    }

    @Test
    public void toStringRoundTrips() {
        BigInt[] values = {new BigInt(0), new BigInt(-42), new BigInt(123456789), new BigInt("999z"),
                new BigInt("999z").mul(-3)};
        for (BigInt v : values) {
            BigInt copy = new BigInt(v.toString());
            assertEquals(v.toString(), copy.toString());
            // The difference must be zero, so the parsed copy equals the value, not just its text.
            assertTrue(copy.sub(v).isZero());
        }
    }

    @Test(expected = NumberFormatException.class)
    public void rejectsUnknownUnit() {
        // Q is not a known unit, so the constructor throws NumberFormatException.
        new BigInt("12Q");
    }
}
