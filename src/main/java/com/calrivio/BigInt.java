package com.calrivio;

import com.badlogic.gdx.utils.ObjectIntMap;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An integer of any size (gold, hp, attack). add, sub and mul return new values; only setZero
 * changes this one. Text: toString() gives plain digits; toUnit() a short form with a unit of a
 * power of 1000: K, M, B, T, then a..z, then aa, ab, .., zz (so "z" is 1000^30). BigInt(String)
 * reads both, e.g. "1500", "-20", "1.5K", "999z".
 */
public class BigInt {
    static final String[] UNITS;
    private static final ObjectIntMap<String> s_unitPowers = new ObjectIntMap<>();
    private static final Pattern s_pattern = Pattern.compile("\\s*(-?\\d+(?:\\.\\d+)?)\\s*([A-Za-z]*)\\s*");
    private static final BigInteger THOUSAND = BigInteger.valueOf(1000);
    private static final double LONG_LIMIT = 9.0e18;

    static {
        String[] units = new String[1 + 4 + 26 + 26 * 26];
        int n = 0;
        units[n++] = "";
        units[n++] = "K";
        units[n++] = "M";
        units[n++] = "B";
        units[n++] = "T";
        for (char c = 'a'; c <= 'z'; c++)
            units[n++] = String.valueOf(c);
        for (char c1 = 'a'; c1 <= 'z'; c1++)
            for (char c2 = 'a'; c2 <= 'z'; c2++)
                units[n++] = "" + c1 + c2;
        UNITS = units;
        for (int i = 0; i < units.length; i++)
            s_unitPowers.put(units[i], i);
    }

    private BigInteger m_value;

    public BigInt(long value) {
        m_value = BigInteger.valueOf(value);
    }

    /**
     * Digits with an optional fraction and unit ("2.5M"); the value is truncated to an integer.
     * Throws NumberFormatException on other text.
     */
    public BigInt(String text) {
        Matcher m = s_pattern.matcher(text);
        if (!m.matches())
            throw new NumberFormatException("BigInt: " + text);
        int power = s_unitPowers.get(m.group(2), -1);
        if (power < 0)
            throw new NumberFormatException("BigInt unit: " + text);
        m_value = new BigDecimal(m.group(1)).movePointRight(power * 3).setScale(0, RoundingMode.DOWN)
                .toBigIntegerExact();
    }

    private BigInt(BigInteger value) {
        m_value = value;
    }

    public BigInt add(BigInt other) {
        return new BigInt(m_value.add(other.m_value));
    }

    public BigInt sub(BigInt other) {
        return new BigInt(m_value.subtract(other.m_value));
    }

    /**
     * Multiplies by a real factor and truncates toward zero: 10 * 0.55 = 5.
     */
    public BigInt mul(double factor) {
        if (m_value.bitLength() < 53) {
            // Exact in a double: the same result plain long arithmetic would give.
            double r = m_value.longValue() * factor;
            if (Math.abs(r) < LONG_LIMIT)
                return new BigInt((long) r);
        }
        return new BigInt(new BigDecimal(m_value).multiply(BigDecimal.valueOf(factor))
                .setScale(0, RoundingMode.DOWN).toBigInteger());
    }

    public boolean largeThan(BigInt other) {
        return m_value.compareTo(other.m_value) > 0;
    }

    public boolean largeThan(long value) {
        return m_value.compareTo(BigInteger.valueOf(value)) > 0;
    }

    public boolean lessThan(long value) {
        return m_value.compareTo(BigInteger.valueOf(value)) < 0;
    }

    public boolean lessEqual(long value) {
        return m_value.compareTo(BigInteger.valueOf(value)) <= 0;
    }

    public boolean isZero() {
        return m_value.signum() == 0;
    }

    public void setZero() {
        m_value = BigInteger.ZERO;
    }

    /**
     * Short display text: below 1000 the plain number, else 3 significant digits (truncated,
     * trailing zeros dropped) and a unit: 1234 is "1.23K", 12345 "12.3K", 999000 "999K",
     * 1000000 "1M".
     */
    public String toUnit() {
        String digits = m_value.abs().toString();
        String sign = m_value.signum() < 0 ? "-" : "";
        if (digits.length() <= 3)
            return sign + digits;
        int power = Math.min((digits.length() - 1) / 3, UNITS.length - 1);
        int intDigits = digits.length() - power * 3;
        StringBuilder sb = new StringBuilder(sign);
        sb.append(digits, 0, intDigits);
        String fraction = digits.substring(intDigits, Math.max(intDigits, Math.min(3, digits.length())));
        int end = fraction.length();
        while (end > 0 && fraction.charAt(end - 1) == '0')
            end--;
        if (end > 0)
            sb.append('.').append(fraction, 0, end);
        return sb.append(UNITS[power]).toString();
    }

    /** Plain digits, read back by BigInt(String). */
    @Override
    public String toString() {
        return m_value.toString();
    }
}
