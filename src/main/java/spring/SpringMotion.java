package spring;

/**
 * A critically damped spring from a start value to its rest value, advanced by the seconds since
 * it started.
 */
public class SpringMotion {
    public final State state = new State();
    public final float start;
    public final float end;
    public final float stiffness;

    public static class State {
        public float value;
    }

    public SpringMotion(float start, float end, float stiffness) {
        this.start = start;
        this.end = end;
        this.stiffness = stiffness;
        state.value = start;
    }

    public void update(float seconds) {
        float omega = (float) Math.sqrt(stiffness);
        state.value = end + (start - end) * (1 + omega * seconds) * (float) Math.exp(-omega * seconds);
    }

    public boolean isSettled() {
        return Math.abs(state.value - end) < 0.5f;
    }
}
