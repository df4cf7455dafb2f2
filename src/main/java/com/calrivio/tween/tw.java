package com.calrivio.tween;

import com.badlogic.gdx.math.Vector2;

/**
 * Factory of the actions nodes run (node.runAction(tw.MoveTo(...))). Durations and delays are in
 * seconds, angles in degrees; y grows downwards.
 */
public class tw {
    /** A callback that gets the action running it, e.g. to remove a repeating callback. */
    public interface ActionCallback {
        void onAction(Action action);
    }

    public static Action Sequence(Action... actions) {
        return new Sequence(actions);
    }

    public static Action Spawn(Action... actions) {
        return new Spawn(actions);
    }

    public static Action Delay(float duration) {
        return new FiniteAction(duration);
    }

    public static Action Callback(ActionCallback callback) {
        return new CallFunc(callback);
    }

    public static Action Callback(Runnable callback) {
        return new CallFunc(callback);
    }

    public static Action Callback(float delay, ActionCallback callback) {
        return new CallFunc(callback).delay(delay);
    }

    public static Action Callback(float delay, Runnable callback) {
        return new CallFunc(callback).delay(delay);
    }

    /** Disposes the target. */
    public static Action RemoveSelf() {
        return new RemoveSelf();
    }

    public static Action RemoveSelf(float delay) {
        return new RemoveSelf().delay(delay);
    }

    public static Action AlphaTo(float duration, float alpha) {
        return AlphaTo(duration, alpha, EaseType.Linear);
    }

    public static Action AlphaTo(float duration, float alpha, EaseType ease) {
        return new TweenTo(TweenTo.Prop.Alpha, duration, alpha, alpha, ease);
    }

    public static Action ScaleTo(float duration, float scale) {
        return ScaleTo(duration, scale, scale, EaseType.Linear);
    }

    public static Action ScaleTo(float duration, float scale, EaseType ease) {
        return ScaleTo(duration, scale, scale, ease);
    }

    public static Action ScaleTo(float duration, float scaleX, float scaleY, EaseType ease) {
        return new TweenTo(TweenTo.Prop.Scale, duration, scaleX, scaleY, ease);
    }

    /** Adds delta to both scales. */
    public static Action ScaleBy(float duration, float delta) {
        return new TweenTo(TweenTo.Prop.Scale, duration, delta, delta, EaseType.Linear).by();
    }

    /** As ScaleBy (touch feedback). */
    public static Action ScaleByS(float duration, float delta) {
        return ScaleBy(duration, delta);
    }

    public static Action MoveTo(float duration, float x, float y) {
        return MoveTo(duration, x, y, EaseType.Linear);
    }

    public static Action MoveTo(float duration, float x, float y, EaseType ease) {
        return new TweenTo(TweenTo.Prop.XY, duration, x, y, ease);
    }

    public static Action MoveBy(float duration, float dx, float dy) {
        return MoveBy(duration, dx, dy, EaseType.Linear);
    }

    public static Action MoveBy(float duration, float dx, float dy, EaseType ease) {
        return new TweenTo(TweenTo.Prop.XY, duration, dx, dy, ease).by();
    }

    /** As MoveBy (touch feedback). */
    public static Action MoveByS(float duration, float dx, float dy) {
        return MoveBy(duration, dx, dy);
    }

    /** Puts the target at (x0, y0) when the run starts, then moves it to (x1, y1). */
    public static Action MoveFromTo(float duration, float x0, float y0, float x1, float y1) {
        return new TweenTo(TweenTo.Prop.XY, duration, x1, y1, EaseType.Linear).from(x0, y0);
    }

    public static Action RotateTo(float duration, float degrees) {
        return RotateTo(duration, degrees, EaseType.Linear);
    }

    /** Turns straight to the angle, without taking the shorter way round. */
    public static Action RotateTo(float duration, float degrees, EaseType ease) {
        return new TweenTo(TweenTo.Prop.Rotation, duration, degrees, degrees, ease);
    }

    public static Action RotateBy(float duration, float degrees) {
        return new TweenTo(TweenTo.Prop.Rotation, duration, degrees, degrees, EaseType.Linear).by();
    }

    public static Action SizeTo(float duration, float width, float height, EaseType ease) {
        return new TweenTo(TweenTo.Prop.Size, duration, width, height, ease);
    }

    /** The target is a GProgressBar. A duration of 0 sets the percent on the next step. */
    public static Action PercentTo(float duration, float percent) {
        return PercentTo(duration, percent, EaseType.Linear);
    }

    public static Action PercentTo(float duration, float percent, EaseType ease) {
        return new TweenTo(TweenTo.Prop.Percent, duration, percent, percent, ease);
    }

    /** Jitters the target by up to the amplitudes, then puts it back where it was. */
    public static Action Shake(float duration, float amplitudeX, float amplitudeY) {
        return new Shake(duration, amplitudeX, amplitudeY);
    }

    /** Hops to (x, y); a negative height hops upwards. */
    public static Action JumpTo(float duration, float x, float y, float height, int jumps) {
        return JumpTo(duration, x, y, height, jumps, EaseType.Linear);
    }

    public static Action JumpTo(float duration, float x, float y, float height, int jumps, EaseType ease) {
        return new JumpTo(duration, x, y, height, jumps, ease);
    }

    /** Cubic Bezier from the target's position; the points are copied. */
    public static Action BezierTo(float duration, Vector2 control1, Vector2 control2, Vector2 end) {
        return new BezierTo(duration, control1.x, control1.y, control2.x, control2.y, end.x, end.y);
    }

    /**
     * Cubic Bezier from (x0, y0) to (x1, y1). Control point 1 lies k1 of the way along the line
     * and k2 of its length to one side; control point 2 at k3 along and k4 to the side. side (1
     * or -1) picks the side: 1 is the left of the direction of travel as seen on screen.
     */
    public static Action BezierFromTo(float duration, float x0, float y0, float x1, float y1,
            float k1, float k2, float k3, float k4, int side) {
        float dx = x1 - x0;
        float dy = y1 - y0;
        // (dy, -dx) is the line turned a quarter to the left, with y growing downwards.
        float nx = dy * side;
        float ny = -dx * side;
        return new BezierTo(duration, x0 + dx * k1 + nx * k2, y0 + dy * k1 + ny * k2,
                x0 + dx * k3 + nx * k4, y0 + dy * k3 + ny * k4, x1, y1).from(x0, y0);
    }
}
