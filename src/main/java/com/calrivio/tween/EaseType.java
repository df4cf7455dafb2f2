/*
 * Maps linear tween progress onto one of thirty-one easing curves. apply holds no state and picks
 * the formula by switching on the constant. Quad through Quint share powIn, powOut and powInOut
 * and differ only in the exponent. All three Bounce curves are built from bounceOut, either
 * mirrored or run on half the range.
 */
package com.calrivio.tween;

/**
 * Easing curves for tweens, as package data and game code name them.
 */
public enum EaseType {
    Linear,
    SineIn, SineOut, SineInOut,
    QuadIn, QuadOut, QuadInOut,
    CubicIn, CubicOut, CubicInOut,
    QuartIn, QuartOut, QuartInOut,
    QuintIn, QuintOut, QuintInOut,
    ExpoIn, ExpoOut, ExpoInOut,
    CircIn, CircOut, CircInOut,
    ElasticIn, ElasticOut, ElasticInOut,
    BackIn, BackOut, BackInOut,
    BounceIn, BounceOut, BounceInOut;

    private static final float PI = (float) Math.PI;
    // Overshoot of the Back curves.
    private static final float BACK = 1.70158f;

    /**
     * Maps the linear progress t (0..1) onto the curve. Every curve gives 0 at t = 0 and 1 at
     * t = 1; Back and Elastic leave 0..1 in between.
     */
    public float apply(float t) {
        switch (this) {
            case SineIn:
                return 1 - (float) Math.cos(t * PI / 2);
            case SineOut:
                return (float) Math.sin(t * PI / 2);
            case SineInOut:
                return -((float) Math.cos(PI * t) - 1) / 2;
            case QuadIn:
                return powIn(t, 2);
            case QuadOut:
                return powOut(t, 2);
            case QuadInOut:
                return powInOut(t, 2);
            case CubicIn:
                return powIn(t, 3);
            case CubicOut:
                return powOut(t, 3);
            case CubicInOut:
                return powInOut(t, 3);
            case QuartIn:
                return powIn(t, 4);
            case QuartOut:
                return powOut(t, 4);
            case QuartInOut:
                return powInOut(t, 4);
            case QuintIn:
                return powIn(t, 5);
            case QuintOut:
                return powOut(t, 5);
            case QuintInOut:
                return powInOut(t, 5);
            case ExpoIn:
                // 2^(10t - 10) is still 2^-10 at t = 0, so t <= 0 is pinned to 0; at t = 1 it
                // reaches 2^0 = 1.
                return t <= 0 ? 0 : (float) Math.pow(2, 10 * t - 10);
            case ExpoOut:
                return t >= 1 ? 1 : 1 - (float) Math.pow(2, -10 * t);
            case ExpoInOut:
                if (t <= 0)
                    return 0;
                if (t >= 1)
                    return 1;
                // At t = 0.25 the first half gives 2^-5 / 2 = 1/64; both halves give 0.5 at t =
                // 0.5.
                return t < 0.5f ? (float) Math.pow(2, 20 * t - 10) / 2
                        : (2 - (float) Math.pow(2, -20 * t + 10)) / 2;
            case CircIn:
                // Needs t in 0..1: beyond that range 1 - t*t turns negative and sqrt returns NaN.
                return 1 - (float) Math.sqrt(1 - t * t);
            case CircOut:
                return (float) Math.sqrt(1 - (t - 1) * (t - 1));
            case CircInOut:
                return t < 0.5f ? (1 - (float) Math.sqrt(1 - 4 * t * t)) / 2
                        : ((float) Math.sqrt(1 - (2 * t - 2) * (2 * t - 2)) + 1) / 2;
            case ElasticIn:
                if (t <= 0 || t >= 1)
                    return t <= 0 ? 0 : 1;
                // A sine with period 0.3 in t swings around 0 under an envelope that grows from
                // 2^-10 to 1.
                return -(float) (Math.pow(2, 10 * t - 10) * Math.sin((10 * t - 10.75f) * (2 * PI / 3)));
            case ElasticOut:
                if (t <= 0 || t >= 1)
                    return t <= 0 ? 0 : 1;
                return (float) (Math.pow(2, -10 * t) * Math.sin((10 * t - 0.75f) * (2 * PI / 3))) + 1;
            case ElasticInOut:
                if (t <= 0 || t >= 1)
                    return t <= 0 ? 0 : 1;
                if (t < 0.5f)
                    return -(float) (Math.pow(2, 20 * t - 10) * Math.sin((20 * t - 11.125f) * (2 * PI / 4.5f))) / 2;
                return (float) (Math.pow(2, -20 * t + 10) * Math.sin((20 * t - 11.125f) * (2 * PI / 4.5f))) / 2 + 1;
            case BackIn:
                // At t = 0.5: 2.70158 * 0.125 - 1.70158 * 0.25 ≈ -0.088, the dip below 0 before
                // the curve rises to 1.
                return (BACK + 1) * t * t * t - BACK * t * t;
            case BackOut: {
                float u = t - 1;
                return 1 + (BACK + 1) * u * u * u + BACK * u * u;
            }
            case BackInOut: {
                float c = BACK * 1.525f;
                if (t < 0.5f)
                    return (2 * t) * (2 * t) * ((c + 1) * 2 * t - c) / 2;
                // At t = 0.5, u = -1 and the expression becomes (-(c + 1) + c + 2) / 2 = 0.5,
                // which meets the first half.
                float u = 2 * t - 2;
                return (u * u * ((c + 1) * u + c) + 2) / 2;
            }
            case BounceIn:
                return 1 - bounceOut(1 - t);
            case BounceOut:
                return bounceOut(t);
            case BounceInOut:
                return t < 0.5f ? (1 - bounceOut(1 - 2 * t)) / 2 : (1 + bounceOut(2 * t - 1)) / 2;
            // Linear has no case of its own and falls through here, returning t unchanged.
            default:
                return t;
        }
    }

    private static float powIn(float t, int n) {
        return (float) Math.pow(t, n);
    }

    private static float powOut(float t, int n) {
        return 1 - (float) Math.pow(1 - t, n);
    }

    private static float powInOut(float t, int n) {
        // With n = 2, t = 0.25 gives 2 * 0.0625 = 0.125 and t = 0.75 gives 1 - 0.5^2 / 2 = 0.875.
        return t < 0.5f ? (float) Math.pow(2, n - 1) * (float) Math.pow(t, n)
                : 1 - (float) Math.pow(-2 * t + 2, n) / 2;
    }

    // Four parabolic arcs, each lower than the one before.
    private static float bounceOut(float t) {
        final float n = 7.5625f;
        final float d = 2.75f;
        // n is 2.75 squared, so the first arc climbs from 0 to exactly 1 at t = 1/d.
        if (t < 1 / d)
            return n * t * t;
        if (t < 2 / d) {
            t -= 1.5f / d;
            return n * t * t + 0.75f;
        }
        if (t < 2.5f / d) {
            t -= 2.25f / d;
            return n * t * t + 0.9375f;
        }
        // At t = 1 the offset is 0.125/d, and n times its square is 0.015625, so the result is
        // exactly 1.
        t -= 2.625f / d;
        return n * t * t + 0.984375f;
    }
}
